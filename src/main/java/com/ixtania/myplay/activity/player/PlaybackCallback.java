/*
 * Receives the controller's events: end-of-track release (a no-op unless overridden), metadata
 * with its duration, and each built playback state.
 */
package com.ixtania.myplay.activity.player;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

public  abstract class PlaybackCallback {

	public  void onPlayerReleased(){};

	public abstract void onMetadataChanged2(MediaMetadataCompat metadata, long duration);

	public abstract void onPlaybackStateChanged2(PlaybackStateCompat build);
}
