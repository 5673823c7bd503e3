/*
 * The send button's listener checks the text and hands a MediaItem built from it to
 * DataManager.sendFeedback, with this activity as the listener. onStart disables the button,
 * onSuccess closes the screen with a toast, and onFailure enables the button again for another
 * try.
 */
package com.ixtania.myplay.activity.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.util.AppUtils;
import com.vvproduction.jiosaavn.R;

import java.util.Map;

/**
 * The feedback form: the user's text goes to the server's feedback report (DataManager
 * sendFeedback) as the title of a report on no media item (id 0).
 */
public class FeedbackActivity extends SecondaryActivity implements ResponseListener {

    private EditText messageText;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setUpActionBar();
        setActionBarTitle(getString(R.string.feedback_title));
        messageText = (EditText) findViewById(R.id.feedback_message);
        sendButton = (Button) findViewById(R.id.feedback_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing whitespace is cut, so a message of spaces only counts as
                // empty and never reaches the server.
                String message = messageText.getText().toString().trim();
                if (TextUtils.isEmpty(message)) {
                    AppUtils.makeToast(FeedbackActivity.this, getString(R.string.feedback_empty),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                MediaItem report = new MediaItem(0, message, null, null, null, null,
                        MediaType.TRACK.toString(), 0, 0, "Feedback");
                DataManager.getInstance(getApplicationContext()).sendFeedback(report,
                        FeedbackActivity.this);
            }
        });
    }

    @Override
    public void onStart(int requestId) {
        // Disabling the button on start keeps a second tap from sending the same feedback twice
        // while the request runs.
        sendButton.setEnabled(false);
    }

    @Override
    public void onSuccess(int requestId, Map<String, Object> responseObjects) {
        // Only this answer id finishes the screen; other ids leave it open with the button still
        // disabled.
        if (requestId == 200036) {
            BaseIxtaniaResponse response = (BaseIxtaniaResponse) responseObjects.get("result_key_feedback");
            // The server's own message is shown when it has one; a missing response or an empty
            // message falls back to the local text.
            String message = response == null || TextUtils.isEmpty(response.getMessage())
                    ? getString(R.string.feedback_sent) : response.getMessage();
            AppUtils.makeToast(this, message, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onFailure(int requestId, ApiClient.ErrorType errorType, String errorMessage) {
        sendButton.setEnabled(true);
        // The server's error text is preferred; when it is empty or null, the generic failure text
        // shows.
        AppUtils.makeToast(this, TextUtils.isEmpty(errorMessage) ? getString(R.string.feedback_failed)
                : errorMessage, Toast.LENGTH_SHORT).show();
    }
}
