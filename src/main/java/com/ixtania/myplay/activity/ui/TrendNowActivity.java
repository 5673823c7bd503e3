/*
 * Lets the user post a message about one song to the trending feed. onCreate reads the song and an
 * optional hashtag from the intent, shows the song's title and album, and prefills the message
 * box. The post button calls postTrend, which hands a share request to DataManager with this
 * activity as its ResponseListener. onStart, onSuccess and onFailure then drive the progress bar.
 * A success for request id 200034 shows a toast and closes the screen.
 */
package com.ixtania.myplay.activity.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.util.AppUtils;
import com.vvproduction.jiosaavn.R;

import java.util.Locale;
import java.util.Map;

/**
 * "Trend this": posts a message about a song to the trending feed. Extras: "extra_data_media_item"
 * (the song) and, in discovery mode, "hashTag", which starts the message.
 */
public class TrendNowActivity extends AppCompatActivity implements ResponseListener {

    private MediaItem mediaItem;
    private EditText messageInput;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trend_now);
        mediaItem = (MediaItem) getIntent().getSerializableExtra("extra_data_media_item");

        TextView titleText = (TextView) findViewById(R.id.trend_title);
        TextView subtitleText = (TextView) findViewById(R.id.trend_subtitle);
        messageInput = (EditText) findViewById(R.id.trend_message);
        progressBar = (ProgressBar) findViewById(R.id.trend_progress);
        if (mediaItem != null) {
            titleText.setText(mediaItem.getTitle());
            subtitleText.setText(mediaItem.getAlbumName());
        }
        String hashTag = getIntent().getStringExtra("hashTag");
        if (!TextUtils.isEmpty(hashTag)) {
            // A "#" is added only when the tag lacks one, and a trailing space follows it, so
            // "music" becomes "#music " and "#music" becomes "#music ".
            messageInput.setText(hashTag.startsWith("#") ? hashTag + " " : "#" + hashTag + " ");
            // Moves the cursor past the prefilled tag so the user's typing follows it instead of
            // landing before it.
            messageInput.setSelection(messageInput.getText().length());
        }
        Button trendButton = (Button) findViewById(R.id.trend_post);
        trendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postTrend();
            }
        });
    }

    private void postTrend() {
        // Without a song there is nothing to share, so the tap does nothing and gives no message.
        if (mediaItem == null) {
            return;
        }
        if (!AppUtils.isOnline()) {
            AppUtils.showOfflineMessage(this);
            return;
        }
        // A song with no media type is sent as a track. The enum name is lower-cased with
        // Locale.ROOT so the device language can't change the letters; TRACK is always sent as
        // "track".
        MediaType type = mediaItem.getMediaType() == null ? MediaType.TRACK : mediaItem.getMediaType();
        // The message is trimmed before sending, and "trend" is passed as the kind of share.
        DataManager.getInstance(getApplicationContext()).sendShare((int) mediaItem.getId(),
                type.name().toLowerCase(Locale.ROOT), "trend", messageInput.getText().toString().trim(), this);
    }

    @Override
    public void onStart(int requestId) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(int requestId, Map<String, Object> responseObjects) {
        progressBar.setVisibility(View.GONE);
        // Only the trend request's id closes the screen; a success for any other id only hides the
        // progress bar.
        if (requestId == 200034) {
            AppUtils.makeToast(this, getString(R.string.trend_posted), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onFailure(int requestId, ApiClient.ErrorType errorType, String errorMessage) {
        progressBar.setVisibility(View.GONE);
        // The server's error text is shown when there is one; otherwise the generic failure string
        // is shown.
        AppUtils.makeToast(this, TextUtils.isEmpty(errorMessage) ? getString(R.string.trend_failed)
                : errorMessage, Toast.LENGTH_SHORT).show();
    }
}
