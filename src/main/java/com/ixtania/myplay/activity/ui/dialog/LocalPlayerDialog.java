/*
 * Plays one local audio file in a small dialog with a play/pause button, a seek bar and the
 * track's title, album and artwork. onCreate builds a file URL from the media item's local path,
 * creates a MediaPlayer and starts playback. A Runnable posted on the handler every 100 ms copies
 * the position into the seek bar as a 0 to 100 percentage, and seek bar drags convert it back.
 * pausePlayback and resumePlayback let the host pause and resume playback around an interruption.
 * dismiss stops the updater, releases the player and clears the fields; completion of the track
 * also dismisses.
 */
package com.ixtania.myplay.activity.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.ui.LocalBrowserIntentReceiverActivity;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;

import java.io.IOException;

public class LocalPlayerDialog extends Dialog implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {

    private Context context;
    private Uri mediaUri;
    private MediaItem mediaItem;
    private String mediaUrl;

    private ImageView trackImage;
    private ImageView playPauseButton;
    private TextView songNameText;
    private TextView albumText;
    private SeekBar seekBar;
    private Handler handler = new Handler();
    private MediaPlayer mediaPlayer;
    /**
     * Set when the user pauses and used as the seek target when play is pressed again;
     * resumePlayback acts only when it is above 0.
     */
    private int resumePosition;

    /**
     * Set by pausePlayback so that resumePlayback restarts only playback that pausePlayback itself
     * paused.
     */
    boolean resumeAfterInterrupt = false;

    public LocalPlayerDialog(Context context, Uri mediaUri, MediaItem item) {
        super(context);
        this.context = context;
        this.mediaUri = mediaUri;
        this.mediaItem = item;
    }

    /**
     * reset comes first so the player accepts a new data source. prepare is synchronous and blocks
     * until the file is ready. The seek bar max is 100, so its progress is a percentage. Errors
     * are only printed, leaving the player idle and the updater not started.
     */
    private void startPlayback() {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(mediaUrl);
            mediaPlayer.prepare();
            mediaPlayer.start();
            playPauseButton.setImageResource(R.drawable.ic_video_pause_new);
            seekBar.setProgress(0);
            seekBar.setMax(100);
            startProgressUpdates();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Truncates to whole seconds before converting to milliseconds: progress 50 with duration
     * 181000 gives 181 × 0.5 = 90.5, cast to 90, so the result is 90000 ms.
     */
    public int progressToPosition(int progress, int duration) {

        int size = duration / 1000;
        double percent = progress / 100.0;

        return (int) (size * percent) * 1000;
    }

    /**
     * Works in whole seconds: position 90500 and duration 181000 give 90 / 181 ≈ 0.497, times 100
     * = 49.7, and intValue returns 49.
     */
    public int positionToProgress(long position, long duration) {

        int size = (int) (position / 1000);
        int total = (int) (duration / 1000);

        double percent = (double) size / total;
        Double d = (percent * 100.00);
        return d.intValue();
    }

    public void pausePlayback() {
        if (mediaPlayer.isPlaying()) {
            resumeAfterInterrupt = true;
            // Reuses the button's click handler, which saves the position and pauses.
            playPauseButton.performClick();
        }
    }

    /**
     * Returns true only when the package has a launch intent and the activity was started, in
     * which case the dialog is dismissed. Any exception is swallowed and gives false.
     */
    public boolean launchApp(Context context, String pkgName) {
        boolean launched = false;
        PackageManager mPackageManager = context.getPackageManager();
        try {
            Intent appStartIntent = mPackageManager.getLaunchIntentForPackage(pkgName);
            if (null != appStartIntent) {
                appStartIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                appStartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                context.startActivity(appStartIntent);
                dismiss();
                launched = true;
            }
        } catch (Exception e) {

        }

        return launched;
    }

    public void resumePlayback() {
        if (!mediaPlayer.isPlaying()) {
            if (resumeAfterInterrupt && resumePosition > 0) {
                resumeAfterInterrupt = false;
                // The click handler first calls pauseMainPlayer on the context, so the context
                // must be a LocalBrowserIntentReceiverActivity or the cast throws.
                playPauseButton.performClick();
            }
        }
    }

    public void startProgressUpdates() {
        handler.postDelayed(progressUpdater, 100);
    }

    @Override
    public void dismiss() {
        // Callbacks are removed before the handler and player are cleared, so the pending updater
        // does not run against a released player.
        handler.removeCallbacks(progressUpdater);
        this.mediaUri = null;
        this.mediaUrl = null;
        this.trackImage = null;
        this.playPauseButton = null;
        this.songNameText = null;
        this.albumText = null;

        try {
            if (null != mediaPlayer) {
                mediaPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.mediaPlayer = null;
        this.seekBar = null;
        this.handler = null;
        super.dismiss();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        this.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.custom_dialog_local_player);

        trackImage = (ImageView) this.findViewById(R.id.ivTrack);
        playPauseButton = (ImageView) this.findViewById(R.id.ivPlayPause);
        songNameText = (TextView) this.findViewById(R.id.tvSongName);
        albumText = (TextView) this.findViewById(R.id.tvAlbum);
        seekBar = (SeekBar) this.findViewById(R.id.seekbar_audio);

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Play casts the context to LocalBrowserIntentReceiverActivity and pauses its main
                // player, then seeks to the saved position and starts this one.
                if (mediaPlayer.isPlaying()) {
                    if (mediaPlayer != null) {
                        resumePosition = mediaPlayer.getCurrentPosition();
                        mediaPlayer.pause();
                        playPauseButton.setImageResource(R.drawable.ic_video_play_new);
                    }

                } else {
                    if (mediaPlayer != null) {
                        ((LocalBrowserIntentReceiverActivity) context).pauseMainPlayer();
                        mediaPlayer.seekTo(resumePosition);
                        mediaPlayer.start();
                        playPauseButton.setImageResource(R.drawable.ic_video_pause_new);

                    }
                }

            }
        });

        findViewById(R.id.ivLogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this app's own launcher activity and closes the dialog when that succeeds.
                launchApp(context, context.getPackageName());
            }
        });

        mediaUrl = "file://" + mediaItem.getLocalPath();

        String songName = mediaItem.getTitle();
        songNameText.setText(songName);
        String albumName = mediaItem.getAlbumName();
        albumText.setText(albumName);

        // Posted so the artwork loads after the view is attached; the null check skips it if
        // dismiss has already cleared the image view.
        albumText.post(new Runnable() {

            @Override
            public void run() {
                if (trackImage != null) {
                    AppUtils.loadLocalArtwork(mediaItem.getLocalPath(), trackImage);
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        startPlayback();

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops updates while the user drags, so the updater does not move the thumb under their
        // finger.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            // Removing before restarting keeps only one updater posted. An IllegalStateException
            // from the player is logged, and the updater is then not restarted.
            handler.removeCallbacks(progressUpdater);
            int totalDuration = mediaPlayer.getDuration();
            int currentPosition = progressToPosition(seekBar.getProgress(), totalDuration);
            mediaPlayer.seekTo(currentPosition);
            startProgressUpdates();
        } catch (IllegalStateException e) {
            Logger.logException(e);
        }
    }

    /**
     * Reposts itself every 100 ms, so it runs until removeCallbacks is called in
     * onStartTrackingTouch, onStopTrackingTouch or dismiss.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {

            long totalduration = mediaPlayer.getDuration();
            long currentPosition = mediaPlayer.getCurrentPosition();
            int progress = positionToProgress(currentPosition, totalduration);
            seekBar.setProgress(progress);

            handler.postDelayed(this, 100);

        }
    };
}
