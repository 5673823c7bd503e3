/*
 * Opens LocalBrowserIntentReceiverActivity with a VIEW intent for an audio Uri and checks the
 * LocalPlayerDialog it shows. A file Uri plays from its own path: ShadowMediaPlayer is told that
 * path's media info first. The test then checks the dialog's song name, the GAIN focus request,
 * and that dismissing the dialog finishes the activity. A content Uri is played from a copy named
 * local_player_audio in the cache dir, so the media info is registered for the copy's path and the
 * copy's length is checked.
 */
package com.ixtania.myplay.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.ixtania.myplay.activity.ui.dialog.LocalPlayerDialog;
import com.vvproduction.jiosaavn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * An audio file opened from another app plays in the local player dialog over this screen, which
 * takes the audio focus (the main player pauses) and closes with the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFilePlayerTest {

    private ActivityController<LocalBrowserIntentReceiverActivity> open(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ActivityController<LocalBrowserIntentReceiverActivity> controller =
                Robolectric.buildActivity(LocalBrowserIntentReceiverActivity.class, intent).setup();
        // idle runs the work posted to the main looper during setup before a test looks at the
        // dialogs.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void aFileLinkPlaysInTheDialogAndClosingItClosesTheScreen() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "My Song.mp3");
        new FileOutputStream(file).close();
        // ShadowMediaPlayer plays only data sources it has info for. This one is 1000 ms long with
        // no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + file.getPath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        LocalBrowserIntentReceiverActivity activity = open(Uri.fromFile(file)).get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LocalPlayerDialog);
        assertEquals("My Song.mp3", ((TextView) dialog.findViewById(R.id.tvSongName)).getText().toString());
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // durationHint is AUDIOFOCUS_GAIN, a lasting focus request, not a transient one.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowOf(audio).getLastAudioFocusRequest().durationHint);

        dialog.dismiss();
        // The dismissal's follow-up work is posted, so the looper runs before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aContentLinkIsPlayedFromACopy() {
        Uri uri = Uri.parse("content://some.files/audio/42");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        File copy = new File(RuntimeEnvironment.getApplication().getCacheDir(), "local_player_audio");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + copy.getPath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        open(uri);

        assertEquals(3, copy.length());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's name for the content Uri is its last path segment, "42".
        assertEquals("42", ((TextView) dialog.findViewById(R.id.tvSongName)).getText().toString());
    }
}
