/*
 * Takes the item from the intent and then does one of two things: it asks DataManager for a
 * download link, with this screen as the ResponseListener, or it opens IxtaniaPayActivity for a
 * result and runs startDownload again on return. The server's answer arrives in onSuccess, which
 * hands the URL and the item to DataManager.downloadItem, or in onFailure. Both end the screen, so
 * it lives only as long as one request. handleBackStackChange and showFragment serve fragments
 * shown on top of this screen.
 */
package com.ixtania.myplay.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.util.AppUtils;
import com.vvproduction.jiosaavn.R;

import java.util.Map;

/**
 * Downloads one song (MP3) or video (MP4) to the device: extra "extra_media_item" (the item).
 * A user with a subscription plan gets the item's download link from the server, and Android's
 * DownloadManager fetches it (FileDownloadReceiver sees it finish). Any other user is sent to
 * the payment page first; the download starts only if the plan is in place on return.
 */
public class DownloadConnectingActivity extends AppCompatActivity implements ResponseListener {

    /**
     * Request code for the payment page; onActivityResult reacts only to this code.
     */
    private static final int REQUEST_PAYMENT = 1001;

    private MediaItem mediaItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_connecting);
        // Without the item there is nothing to download, so the screen closes at once.
        mediaItem = (MediaItem) getIntent().getSerializableExtra("extra_media_item");
        if (mediaItem == null) {
            finish();
            return;
        }
        // Only a fresh start sends the request; a screen re-created after a configuration change
        // does not ask again.
        if (savedInstanceState == null) {
            startDownload();
        }
    }

    /**
     * Asks for the download link when the user has a plan, else opens the payment page.
     */
    private void startDownload() {
        // Offline, the user gets the offline message and the screen closes without calling the
        // server.
        if (!AppUtils.isOnline()) {
            AppUtils.showOfflineMessage(this);
            finish();
            return;
        }
        if (AudioCacheHelper.isProUser(this)) {
            AppPreferences preferences = AppPreferences.getInstance(this);
            // Video items use the video download quality setting, and every other content type,
            // including null, uses the audio one; both the id and the quality go to the server as
            // strings.
            int quality = mediaItem.getMediaContentType() == MediaContentType.VIDEO
                    ? preferences.getVideoDownloadQuality() : preferences.getAudioDownloadQuality();
            DataManager.getInstance(getApplicationContext()).requestDownloadLink(
                    String.valueOf(mediaItem.getId()), String.valueOf(quality), this);
        } else {
            Intent intent = new Intent(this, IxtaniaPayActivity.class);
            intent.putExtra("Source", "Download Page");
            // With is_trial set, the payment page adds a trial parameter to its address.
            intent.putExtra("is_trial", true);
            startActivityForResult(intent, REQUEST_PAYMENT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not read. The plan is checked again directly, so a user who became
        // pro still gets the download, and startDownload repeats the online check before asking
        // for the link.
        if (requestCode == REQUEST_PAYMENT) {
            if (AudioCacheHelper.isProUser(this)) {
                startDownload();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onStart(int requestId) {
    }

    @Override
    public void onSuccess(int requestId, Map<String, Object> responseObjects) {
        // Answers with any other request id are ignored and leave the screen open.
        if (requestId == 200037) {
            String url = (String) responseObjects.get("result_key_download_url");
            DataManager.getInstance(getApplicationContext()).downloadItem(url, mediaItem);
            AppUtils.makeToast(this, getString(R.string.download_started, mediaItem.getTitle()),
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onFailure(int requestId, ApiClient.ErrorType errorType, String errorMessage) {
        // Every failure closes the screen, showing the server's message, or a generic one when
        // that message is empty or null.
        AppUtils.makeToast(this, TextUtils.isEmpty(errorMessage) ? getString(R.string.download_failed)
                : errorMessage, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Called by a details page shown here when its own back stack empties: with nothing left on
     * this screen's stack the screen closes.
     */
    public void handleBackStackChange(boolean isFromResume) {
        // isFromResume is not read; only an empty back stack closes the screen.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        }
    }

    /**
     * Brings a fragment of this screen back to the front after a back-stack pop.
     */
    public void showFragment(Fragment fragment) {
        // Only a hidden fragment is shown; null or visible ones are left alone, and
        // commitAllowingStateLoss lets this run even after the state is saved.
        if (fragment != null && fragment.isHidden()) {
            getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
        }
    }
}
