/*
 * Attaches an equalizer, a bass boost and a virtualizer to the music player's audio session and
 * ties their lifetime to one fragment. create reads the session id from the running PlayerService
 * and enables all three effects. It then registers a fragment lifecycle callback that releases the
 * effects and removes itself when that fragment is destroyed.
 */
package com.ixtania.myplay.activity.player.effects;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.ixtania.myplay.activity.player.PlayerService;

/**
 * Equalizer, bass boost and virtualizer on the audio session of the music player, for as long as
 * the player screen that made them lives.
 */
public class AudioEffectsManager {

    private final Equalizer equalizer;
    private final BassBoost bassBoost;
    private final Virtualizer virtualizer;

    /**
     * Each effect is created with priority 0 on the given session and is enabled at once, so it
     * acts on the sound as soon as the manager exists.
     */
    private AudioEffectsManager(int audioSessionId) {
        equalizer = new Equalizer(0, audioSessionId);
        equalizer.setEnabled(true);
        bassBoost = new BassBoost(0, audioSessionId);
        bassBoost.setEnabled(true);
        virtualizer = new Virtualizer(0, audioSessionId);
        virtualizer.setEnabled(true);
    }

    /**
     * Attaches the effects to the player's audio session; they are released when the given
     * fragment of the activity is destroyed.
     */
    public static AudioEffectsManager create(FragmentActivity activity, final Fragment fragment) {
        // PlayerService.instance has to be set before this call, or reading the session id throws
        // NullPointerException.
        final AudioEffectsManager manager = new AudioEffectsManager(PlayerService.instance.getAudioSessionId());
        // Because the recursive flag is false, only fragments that the activity's own fragment
        // manager holds are reported, so the fragment must be a direct child of the activity.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                        // Destroyed fragments other than the given one are ignored.
                        if (f == fragment) {
                            // The callback removes itself before releasing, so the effects are
                            // released once and the callback does not keep the manager alive.
                            fm.unregisterFragmentLifecycleCallbacks(this);
                            manager.release();
                        }
                    }
                }, false);
        return manager;
    }

    /**
     * After release the effect objects cannot be used again, so a new manager is needed for the
     * next player screen.
     */
    private void release() {
        equalizer.release();
        bassBoost.release();
        virtualizer.release();
    }
}
