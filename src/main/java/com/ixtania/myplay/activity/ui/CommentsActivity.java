/*
 * Posting goes through DataManager.sendShare with this activity as the ResponseListener, so the
 * outcome arrives in onStart, onSuccess and onFailure, which drive the progress bar and the
 * result. The click handler only checks input and connectivity; nothing is sent for an empty
 * comment, a missing item or no network. Only a success with request id 200034 ends the screen;
 * any other id only hides the progress bar.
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
 * Lets the user comment on a media item. Extras: "extra_data_media_item" (the item),
 * "extra_data_do_show_title" (show the item's title), "flurry_source_section" (the screen it
 * came from). A posted comment ends the screen with RESULT_OK.
 */
public class CommentsActivity extends AppCompatActivity implements ResponseListener {

    private MediaItem mediaItem;
    private EditText commentInput;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        // Null when the extra is missing; the title is then hidden and postComment sends nothing.
        mediaItem = (MediaItem) getIntent().getSerializableExtra("extra_data_media_item");

        TextView titleText = (TextView) findViewById(R.id.comments_title);
        if (mediaItem != null && getIntent().getBooleanExtra("extra_data_do_show_title", false)) {
            titleText.setText(mediaItem.getTitle());
        } else {
            titleText.setVisibility(View.GONE);
        }
        commentInput = (EditText) findViewById(R.id.comments_input);
        progressBar = (ProgressBar) findViewById(R.id.comments_progress);
        Button postButton = (Button) findViewById(R.id.comments_post);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment();
            }
        });
    }

    private void postComment() {
        // Trimmed, so a comment of only spaces counts as empty and is not sent.
        String text = commentInput.getText().toString().trim();
        if (mediaItem == null || TextUtils.isEmpty(text)) {
            return;
        }
        // Checked before the call, so when offline no request starts and the progress bar never
        // shows.
        if (!AppUtils.isOnline()) {
            AppUtils.showOfflineMessage(this);
            return;
        }
        // An item without a media type is sent as a track.
        MediaType type = mediaItem.getMediaType() == null ? MediaType.TRACK : mediaItem.getMediaType();
        // The long id is cast to int for the call; the type name is lowercased with Locale.ROOT,
        // so TRACK becomes "track" whatever the device language.
        DataManager.getInstance(getApplicationContext()).sendShare((int) mediaItem.getId(),
                type.name().toLowerCase(Locale.ROOT), "comment", text, this);
    }

    @Override
    public void onStart(int requestId) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(int requestId, Map<String, Object> responseObjects) {
        progressBar.setVisibility(View.GONE);
        // A success for any other request id reaching this listener only hides the progress bar.
        if (requestId == 200034) {
            AppUtils.makeToast(this, getString(R.string.comments_posted), Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onFailure(int requestId, ApiClient.ErrorType errorType, String errorMessage) {
        progressBar.setVisibility(View.GONE);
        // Shows the server's message when there is one, otherwise the generic failure text; the
        // screen stays open so the user can try again.
        AppUtils.makeToast(this, TextUtils.isEmpty(errorMessage) ? getString(R.string.comments_failed)
                : errorMessage, Toast.LENGTH_SHORT).show();
    }
}
