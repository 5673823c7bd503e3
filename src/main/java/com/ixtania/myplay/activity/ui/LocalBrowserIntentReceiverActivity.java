package com.ixtania.myplay.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.ui.dialog.LocalPlayerDialog;
import com.ixtania.myplay.activity.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plays a local audio file opened from another app (VIEW audio/*) in LocalPlayerDialog, and
 * closes with the dialog. A file link is played where it is; a content link is copied to the
 * cache first, as the dialog plays a file path. Playing takes the audio focus, which pauses the
 * app's main player; losing it pauses the dialog, getting it back resumes it.
 */
public class LocalBrowserIntentReceiverActivity extends Activity implements AudioManager.OnAudioFocusChangeListener {

    private LocalPlayerDialog dialog;
    private AudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        Uri uri = getIntent().getData();
        String path = uri == null ? null : getLocalPath(uri);
        if (path == null) {
            finish();
            return;
        }
        String title = null;
        String album = null;
        String artist = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        if (TextUtils.isEmpty(title)) {
            title = getDisplayName(uri);
        }
        MediaItem item = new MediaItem(0, title, album == null ? "" : album, artist == null ? "" : artist,
                "", "", MediaType.TRACK.name().toLowerCase(), 0, 0, "local_file");
        item.setLocalPath(path);
        dialog = new LocalPlayerDialog(this, uri, item);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dialog = null;
                finish();
            }
        });
        pauseMainPlayer();
        dialog.show();
    }

    /**
     * Takes the audio focus for the local file, so the app's main player (and any other player)
     * pauses.
     */
    public void pauseMainPlayer() {
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (dialog == null) {
            return;
        }
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            dialog.resumePlayback();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            dialog.pausePlayback();
        }
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            LocalPlayerDialog showing = dialog;
            dialog = null;
            showing.setOnDismissListener(null);
            showing.dismiss();
        }
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
        super.onDestroy();
    }

    /** The file's path: a file link's own, a content link's copy in the cache; null when unreadable. */
    private String getLocalPath(Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        File copy = new File(getCacheDir(), "local_player_audio");
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            OutputStream out = new FileOutputStream(copy);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
            return copy.getPath();
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /** The name the link shows for its file, else its last path segment. */
    private String getDisplayName(Uri uri) {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME},
                        null, null, null);
                if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                Logger.logException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        String name = uri.getLastPathSegment();
        return name == null ? "" : name;
    }
}
