package com.ixtania.myplay.activity.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.ixtania.myplay.activity.util.AppConstants;
import com.ixtania.myplay.activity.util.Logger;

/**
 * Base class for players. Holds an audio focus listener and a receiver for
 * the becoming-noisy broadcast, and delegates play, pause and stop to its
 * subclasses.
 */
public abstract class FocusAwarePlayer {

	private final AudioFocusHelper audioFocusHelper;
	private boolean receiverRegistered = false;
	private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive (Context context, Intent intent) {
			// Headphones unplugged: the music pauses.
			if (PlayerService.instance != null) {
				PlayerService.instance.pause();
			}
		}
	};

	private final AudioManager audioManager;

	/**
	 * This method is private, so stop() always runs this one. A subclass method with the same name
	 * does not override it.
	 */
	private void unregisterNoisyReceiver () {
		if (receiverRegistered) {
			context.unregisterReceiver(noisyReceiver);
			receiverRegistered = false;
		}
	}
	public static final IntentFilter becomingNoisyFilter = new IntentFilter(
			AudioManager.ACTION_AUDIO_BECOMING_NOISY);

	/**
	 * Keeps only the application context, so registering receivers does not retain an activity.
	 */
	public FocusAwarePlayer (Context ctx) {
		this.context = ctx.getApplicationContext();
		audioManager = (AudioManager) this.context
				.getSystemService(Context.AUDIO_SERVICE);
		audioFocusHelper = new AudioFocusHelper();
	}

	protected abstract void onPlay ();

	protected abstract void onPause ();

	/**
	 * Initiates or resumes playback of the audio track. Delegates to
	 * {@link #onPlay()}.
	 */
	public final void play () {

		// The media session is updated before the subclass starts playback.
		if (MediaSessionHelper.getInstance() != null) {
			MediaSessionHelper.getInstance().updatePlaybackState(
					AppConstants.firstType, true);
		}
		// Until stop(), the becoming-noisy broadcast (headphones unplugged) pauses the music.
		if (!receiverRegistered) {
			context.registerReceiver(noisyReceiver, becomingNoisyFilter);
			receiverRegistered = true;
		}

		onPlay();
	}

	/**
	 * Only updates the media session; no AudioManager request is made here.
	 */
	public void requestAudioFocus(){
		if (MediaSessionHelper.getInstance() != null) {
			MediaSessionHelper.getInstance().updatePlaybackState(
					AppConstants.firstType, true);
		}
	}

	protected abstract void onStop ();

	/**
	 * Stops the audio output. Unregisters the noisy receiver and delegates to
	 * {@link #onStop()}.
	 */
	public final void stop () {
		unregisterNoisyReceiver();
		onStop();
	}

	/**
	 * Suspends playback of the audio track. Delegates to {@link #onPause()}.
	 */
	public final void pause () {

		// The media session is cleared before the subclass pauses.
		if (MediaSessionHelper.getInstance() != null) {
			MediaSessionHelper.getInstance().clearSession();
		}
		onPause();
	}

	private final Context context;

	/**
	 * Listener for audio focus changes, forwarded to the player service.
	 */
	private final class AudioFocusHelper implements
			AudioManager.OnAudioFocusChangeListener {

		@Override
		public void onAudioFocusChange (int focusChange) {

			Logger.logWarning("AudioFocusHelper",
					"requestAudioFocus::: onAudioFocusChange:" + focusChange);

			// Focus changes are dropped while no service instance exists.
			if (PlayerService.instance != null) {
				PlayerService.instance
						.onAudioFocusChanged(focusChange);
			}

		}
	}

	private boolean hasFocus = false;
}
