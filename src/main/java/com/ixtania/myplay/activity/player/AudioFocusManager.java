/*
 * Holds one process-wide audio focus request for music and turns a loss of focus into a pause.
 * getInstance(Context) must run before the no-argument getInstance returns anything.
 * MediaSessionHelper then calls requestFocus and abandonFocus as playback starts and stops, and
 * hasFocus keeps those calls from asking or giving back twice. When the system reports a change,
 * onAudioFocusChange passes it to the home screen first. On a loss it then broadcasts a media
 * pause key through sendMediaButton, so the pause reaches the player the same way a headset button
 * would.
 */
package com.ixtania.myplay.activity.player;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.media.session.MediaButtonReceiver;
import android.view.KeyEvent;

import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.util.Logger;

/**
 * Holds the app's audio focus for music. When another app takes the focus (for good or for a
 * while), playback is paused with a media-button pause sent to the app's MediaButtonReceiver,
 * which hands it to the player's media session, and the home screen pauses its video. MusicService
 * makes it as music starts.
 */
public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Set once by getInstance(Context) and never cleared, so every later caller shares the same
     * manager and the same focus state.
     */
    private static AudioFocusManager instance;

    private final Context context;
    private final AudioManager audioManager;
    /**
     * True only while the last request was granted and has not been given back; requestFocus and
     * abandonFocus check it so the system is called only when the state would change.
     */
    private boolean hasFocus = false;

    private AudioFocusManager(Context context) {
        // Only the application context is kept, so the static instance does not hold on to
        // whatever context (an activity, say) was passed in.
        this.context = context.getApplicationContext();
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The manager, made on the first call with the application context of the given one.
     */
    public static AudioFocusManager getInstance(Context context) {
        if (instance == null) {
            instance = new AudioFocusManager(context);
        }
        return instance;
    }

    /**
     * The manager, or null while getInstance(Context) has not run.
     */
    public static AudioFocusManager getInstance() {
        return instance;
    }

    /**
     * Asks for lasting music focus; true when it is granted (or already held).
     */
    public boolean requestFocus() {
        if (!hasFocus) {
            int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            // A denied result leaves hasFocus false, so the next call asks the system again.
            hasFocus = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        return hasFocus;
    }

    /**
     * Gives the focus back, if held.
     */
    public void abandonFocus() {
        if (hasFocus) {
            audioManager.abandonAudioFocus(this);
            hasFocus = false;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Logger.logWarning("AudioFocusManager", "onAudioFocusChange:" + focusChange);
        // A lost focus pauses the video and the cast player too.
        if (HomeActivity.instance != null) {
            HomeActivity.instance.handleAudioFocusChange(focusChange);
        }
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Regaining focus after a transient loss only marks it as held; the paused
                // playback is not resumed here.
                hasFocus = true;
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Any other change, such as a loss that allows ducking, falls to the default
                // branch: focus counts as held and nothing is paused.
                hasFocus = false;
                sendMediaButton(context, KeyEvent.KEYCODE_MEDIA_PAUSE);
                break;
            default:
                break;
        }
    }

    /**
     * Sends a media key press to the app's MediaButtonReceiver, which passes it to the media
     * session of the app's media browser service.
     */
    public static void sendMediaButton(Context context, int keyCode) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setClass(context, MediaButtonReceiver.class);
        // Only an ACTION_DOWN event is built, carrying the given key code, for example
        // KEYCODE_MEDIA_PAUSE when focus is lost.
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        context.sendBroadcast(intent);
    }
}
