// Stands in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served: playback goes through android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Plays one MediaSource through a MediaPlayer. State changes, errors and processed seeks reach the
 * listeners on the thread that built the player, never from inside the call that caused them.
 * A seek made before prepare is where playback starts.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private final Context context;
    private final Handler eventHandler;
    /**
     * Only state changes, errors and processed seeks are ever posted to these listeners. ExoPlayer
     * also reports timeline, track, loading and position discontinuity changes, which listeners
     * here never get.
     */
    private final CopyOnWriteArraySet<Player.EventListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * The track selector and load control are only held here. MediaPlayer picks tracks and buffers
     * on its own, while ExoPlayer's player selects tracks and buffers by them.
     */
    final MappingTrackSelector trackSelector;
    final DefaultLoadControl loadControl;

    private MediaPlayer mediaPlayer;
    private MediaSource mediaSource;
    private boolean prepared;
    private boolean released;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private long startPositionMs;
    private int bufferedPercentage;
    private float volume = 1f;
    private SurfaceHolder surfaceHolder;

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
        }
    };

    SimpleExoPlayer(Context context, MappingTrackSelector trackSelector, DefaultLoadControl loadControl) {
        this.context = context.getApplicationContext();
        this.trackSelector = trackSelector;
        this.loadControl = loadControl;
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        this.eventHandler = new Handler(looper);
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    /** Drops any source played before and starts loading this one: STATE_BUFFERING, then READY (or IDLE with an error). */
    public void prepare(MediaSource source) {
        // Preparing again resumes at the last position, which releaseMediaPlayer saves in
        // startPositionMs. ExoPlayer's prepare(MediaSource) starts at the source's default
        // position instead.
        releaseMediaPlayer();
        mediaSource = source;
        prepared = false;
        bufferedPercentage = 0;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setVolume(volume, volume);
        if (surfaceHolder != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
        final MediaPlayer player = mediaPlayer;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mediaPlayer) {
                    return;
                }
                prepared = true;
                if (!isHttp(mediaSource.getUri())) {
                    bufferedPercentage = 100;
                }
                if (startPositionMs > 0) {
                    mp.seekTo((int) startPositionMs);
                }
                if (playWhenReady) {
                    mp.start();
                }
                setPlaybackState(STATE_READY);
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mp == mediaPlayer) {
                    bufferedPercentage = percent;
                }
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer && prepared) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        setPlaybackState(STATE_BUFFERING);
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        setPlaybackState(STATE_READY);
                    }
                }
                return false;
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (mp != mediaPlayer) {
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (Player.EventListener listener : listeners) {
                            listener.onSeekProcessed();
                        }
                    }
                });
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mediaPlayer) {
                    bufferedPercentage = 100;
                    setPlaybackState(STATE_ENDED);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer) {
                    if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                        fail(ExoPlaybackException.createForRenderer(
                                new IllegalStateException("Media server died (" + extra + ")")));
                    } else {
                        failToLoad(new IOException("MediaPlayer error " + what + ", " + extra));
                    }
                }
                return true;
            }
        });
        setPlaybackState(STATE_BUFFERING);
        try {
            Map<String, String> headers = new HashMap<>();
            String userAgent = source.getUserAgent();
            if (userAgent != null) {
                headers.put("User-Agent", userAgent);
            }
            player.setDataSource(context, source.getUri(), headers);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            failToLoad(e instanceof IOException ? (IOException) e : new IOException(e));
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (prepared && playbackState != STATE_ENDED) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
        notifyStateChanged();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /** Before prepare, or before the source is ready, the position playback starts at. An ended source can be seeked and plays again. */
    public void seekTo(long positionMs) {
        startPositionMs = positionMs;
        if (prepared) {
            mediaPlayer.seekTo((int) positionMs);
            if (playbackState == STATE_ENDED) {
                if (playWhenReady) {
                    mediaPlayer.start();
                }
                setPlaybackState(STATE_READY);
            }
        }
    }

    /** A MediaPlayer source has no live window: its default position is its start. */
    public void seekToDefaultPosition() {
        seekTo(0);
    }

    public long getCurrentPosition() {
        if (!prepared) {
            return startPositionMs;
        }
        if (playbackState == STATE_ENDED) {
            return getDuration();
        }
        return mediaPlayer.getCurrentPosition();
    }

    /** In ms; TIME_UNSET (Long.MIN_VALUE + 1) while unknown, e.g. before the source is ready or for a live stream. */
    public long getDuration() {
        if (!prepared) {
            return C.TIME_UNSET;
        }
        int duration = mediaPlayer.getDuration();
        return duration < 0 ? C.TIME_UNSET : duration;
    }

    /** 0 to 100; local files count as fully buffered once ready. */
    public int getBufferedPercentage() {
        // This comes from MediaPlayer's buffering updates, or is 100 for sources that are not
        // http. ExoPlayer computes it from the buffered position instead.
        return prepared || playbackState == STATE_ENDED ? bufferedPercentage : 0;
    }

    /** 0 until a source is prepared. */
    public int getAudioSessionId() {
        return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
    }

    /** 0.0 to 1.0. */
    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /** Video goes to this view's surface; null for none. */
    public void setVideoSurfaceView(SurfaceView surfaceView) {
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
        }
        surfaceHolder = surfaceView != null ? surfaceView.getHolder() : null;
        if (surfaceHolder != null) {
            surfaceHolder.addCallback(surfaceCallback);
            if (mediaPlayer != null && surfaceHolder.getSurface() != null
                    && surfaceHolder.getSurface().isValid()) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
        } else if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    /** Frees the MediaPlayer; the listeners hear nothing more. */
    public void release() {
        released = true;
        releaseMediaPlayer();
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
            surfaceHolder = null;
        }
        eventHandler.removeCallbacksAndMessages(null);
        listeners.clear();
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            if (prepared) {
                startPositionMs = mediaPlayer.getCurrentPosition();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    private static boolean isHttp(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private void failToLoad(IOException error) {
        if (mediaSource != null) {
            mediaSource.reportLoadError(error);
        }
        fail(ExoPlaybackException.createForSource(error));
    }

    /** The player stops (STATE_IDLE) and the listeners get the error; prepare again to retry. */
    private void fail(final ExoPlaybackException error) {
        releaseMediaPlayer();
        setPlaybackState(STATE_IDLE);
        post(new Runnable() {
            @Override
            public void run() {
                for (Player.EventListener listener : listeners) {
                    listener.onPlayerError(error);
                }
            }
        });
    }

    private void setPlaybackState(int state) {
        if (playbackState != state) {
            playbackState = state;
            notifyStateChanged();
        }
    }

    private void notifyStateChanged() {
        final boolean playWhenReady = this.playWhenReady;
        final int state = this.playbackState;
        post(new Runnable() {
            @Override
            public void run() {
                for (Player.EventListener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
            }
        });
    }

    private void post(Runnable event) {
        if (!released) {
            eventHandler.post(event);
        }
    }
}
