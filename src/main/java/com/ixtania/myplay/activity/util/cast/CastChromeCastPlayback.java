/*
 * Plays Tracks on a Cast receiver through a RemoteMediaClient taken from PlayerService.instance.
 * It also turns the receiver's status into PlaybackStateCompat states, which it reports through
 * CastPlayback.Callback. registerRemoteListener has to run before load, play, seek or pause,
 * because those use the remoteMediaClient field directly. Tracks become MediaInfo through
 * toMediaInfo and buildMediaInfo, which put the item id into the custom data; syncItemId reads
 * that id back to notice when the receiver changes track. currentMediaId and currentPosition are
 * shared between callers and listener callbacks.
 */
package com.ixtania.myplay.activity.util.cast;

import android.net.Uri;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.Logger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CastChromeCastPlayback implements CastPlayback {

	private String TAG = "CastChromeCastPlayback";
	/**
	 * Holds the last PlaybackStateCompat state set here; getPlayerState returns it.
	 */
	private int playerState;
	private RemoteMediaClient remoteMediaClient;
	private RemoteMediaClient.Listener remoteListener;
	private CastPlayback.Callback callback;
	/**
	 * The position is in milliseconds, as passed to RemoteMediaClient.load and read from
	 * getApproximateStreamPosition. It becomes the start offset of the next load when the media id
	 * does not change.
	 */
	private volatile int currentPosition;
	/**
	 * Holds the Track id as a string. loadMedia compares it with the requested id to decide
	 * whether to restart at 0.
	 */
	private volatile String currentMediaId;
	/**
	 * buildMediaInfo overwrites this on every call, so it reflects the most recently built item.
	 */
	private String mimeType = "audio/mp3";
	private String itemIdKey = "itemId";
	/**
	 * Set by play. When true, non-mp3 streams are sent as live audio, and live BUFFERING or IDLE
	 * reports are treated as PLAYING.
	 */
	boolean isVideo = false;
	boolean playNextPending = false;
	boolean isPaused = false;

	/**
	 * The old listener is removed from the old client before both are replaced by PlayerService's
	 * client and a new listener. Failures in either step are only printed.
	 */
	public void registerRemoteListener() {

		try {
			if (remoteMediaClient != null && remoteListener != null) {
				remoteMediaClient.removeListener(remoteListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Without a running PlayerService, the old client stays in the field but its listener has
		// already been detached, so no status updates arrive.
		if (PlayerService.instance != null) {
			try {
				remoteMediaClient = PlayerService.instance.getRemoteMediaClient();

				int flag = 4 & 0;
				remoteListener = new RemoteMediaListener();
				remoteMediaClient.addListener(remoteListener);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setPosition(int position) {
		this.currentPosition = position;
	}

	/**
	 * Appends one track to the receiver's queue, but only when PlayerService has no local queue or
	 * an empty one. Any non-empty local queue makes this a no-op.
	 */
	public void loadTrack(Track track) {
		try {
			if (PlayerService.instance != null) {
				List<Track> tracks = PlayerService.instance.getQueue();
				if (tracks != null && tracks.size() > 0) {
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		JSONObject jsonObj = new JSONObject();
		try {
			String id = "" + track.getId();
			jsonObj.put(itemIdKey, id);
			jsonObj.put("isVideo", "0");
			
			
			try {
				MediaInfo mediaInfo = toMediaInfo(track, false, id);
				MediaQueueItem.Builder builder = new MediaQueueItem.Builder(mediaInfo);
				
				remoteMediaClient.queueAppendItem(builder.build(), jsonObj);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When PlayerService's handler exists, the load is posted to run 1500 ms later on it;
	 * otherwise it runs at once on the calling thread. On both paths, load failures are reported
	 * through callback.onError instead of being thrown. A null track fails while the id argument
	 * is built and ends in the generic catch.
	 */
	public void play(final Track track, boolean isVideo) {
		if (PlayerService.instance != null && PlayerService.instance.handler != null) {
			this.isVideo = isVideo;
			Logger.logSevere(TAG,
					" Cast::::::::::::::::::::::::::: CastPlayBack play:");
			PlayerService.instance.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						loadMedia(track, true, "" + track.getId());
						// BUFFERING is reported as soon as the load request is sent; PLAYING
						// arrives later from handlePlayerStatus.
						playerState = PlaybackStateCompat.STATE_BUFFERING;
						if (callback != null) {
							callback.onStateChanged(playerState);
						}

					} catch (JSONException | IllegalArgumentException e) {

						Logger.logSevere(TAG, "Exception loading media ");
						if (callback != null) {
							callback.onError(e.getMessage());
						}

					} catch (Exception e) {
						Logger.logSevere(TAG, "Exception loading media ");
						if (callback != null) {
							callback.onError(e.getMessage());
						}
					}

				}
			}, 1500);
		} else {
			try {
				this.isVideo = isVideo;
				Logger.logSevere(TAG,
						" Cast::::::::::::::::::::::::::: CastPlayBack play:");
				loadMedia(track, true, "" + track.getId());
				playerState = PlaybackStateCompat.STATE_BUFFERING;
				if (callback != null) {
					callback.onStateChanged(playerState);
				}

			} catch (JSONException | IllegalArgumentException e) {

				Logger.logSevere(TAG, "Exception loading media ");
				if (callback != null) {
					callback.onError(e.getMessage());
				}

			} catch (Exception e) {
				Logger.logSevere(TAG, "Exception loading media ");
				if (callback != null) {
					callback.onError(e.getMessage());
				}
			}
		}

	}

	/**
	 * Sends a load request after choosing the start position. With a pending resume (both resume
	 * fields not -1, not radio mode) and the same id, it starts at resumePosition: resumeTrackId
	 * 42, resumePosition 30000, mediaId "42" gives 30000. A different id starts at 0. The same id
	 * while PlayerService is INTIALIZED with repeat on also restarts at 0. Otherwise the stored
	 * currentPosition is kept.
	 */
	public void loadMedia(Track track, boolean autoPlay, String mediaId)
			throws JSONException {
		if (track == null) {
			throw new IllegalArgumentException("Invalid mediaId " + mediaId);
		}
		
		// Resume from the position stored by the player service when the same track is cast.
		if(PlayerService.instance != null && PlayerService.instance.resumeTrackId!=-1 && PlayerService.instance.resumePosition!=-1 && !PlayerService.instance.isRadioMode()){
			if(PlayerService.instance.getCurrentTrack() != null && TextUtils.equals(mediaId, "" + PlayerService.instance.resumeTrackId)){
				currentMediaId = "" + track.getId();
				currentPosition = PlayerService.instance.resumePosition;
			}else if (!TextUtils.equals(mediaId, currentMediaId)) {
				Logger.logSevere(TAG, " Cast::::::::::::::::::::::::::: StartMediaToCast1:");
				currentMediaId = mediaId;
				currentPosition = 0;
			}else if (PlayerService.instance != null
					&& PlayerService.instance.getState() == PlayerService.PlaybackState.INTIALIZED
					&& PlayerService.instance.getRepeatMode() != PlayerService.RepeatMode.OFF) {
				currentMediaId = mediaId;
				currentPosition = 0;
				Logger.logSevere(TAG,
						" Cast::::::::::::::::::::::::::: StartMediaToCast2:");
			}
			// Clearing both resume fields makes a stored resume point apply to one load only,
			// whichever branch ran.
			PlayerService.instance.resumeTrackId = -1;
			PlayerService.instance.resumePosition = -1;
		}else if (!TextUtils.equals(mediaId, currentMediaId)) {
			Logger.logSevere(TAG, " Cast::::::::::::::::::::::::::: StartMediaToCast1:");
			currentMediaId = mediaId;
			currentPosition = 0;
		} else if (PlayerService.instance != null
				&& PlayerService.instance.getState() == PlayerService.PlaybackState.INTIALIZED
				&& PlayerService.instance.getRepeatMode() != PlayerService.RepeatMode.OFF) {
			currentMediaId = mediaId;
			currentPosition = 0;
			Logger.logSevere(TAG,
					" Cast::::::::::::::::::::::::::: StartMediaToCast2:");
		}

		Logger.logSevere(TAG,
				" Cast::::::::::::::::::::::::::: StartMediaToCast3: mCurrentPosition:"
						+ currentPosition);
		// This custom data goes with the load request itself; the MediaInfo built below carries
		// its own copy of the item id.
		JSONObject jsonObj = new JSONObject();
		jsonObj.put(itemIdKey, mediaId);
		jsonObj.put("isVideo", "0");

		MediaInfo mediaInfo = toMediaInfo(track, autoPlay, mediaId);

		remoteMediaClient.load(mediaInfo, autoPlay, currentPosition, jsonObj);

	}

	/**
	 * The custom data maps itemIdKey to mediaId; syncItemId later reads that key to match receiver
	 * updates to a track.
	 */
	public MediaInfo toMediaInfo(Track track, boolean autoPlay, String mediaId)
			throws JSONException {

		JSONObject jsonObj = new JSONObject();
		jsonObj.put(itemIdKey, mediaId);
		jsonObj.put("isVideo", "0");

		MediaInfo mediaInfo = buildMediaInfo(track, jsonObj);

		return mediaInfo;
	}

	/**
	 * Returns null when the track has no stream URL. The album name fills the subtitle, album
	 * artist and album title, and a null title becomes an empty string. Extras also get the tag
	 * and the device id; failures while adding them are ignored.
	 */
	private MediaInfo buildMediaInfo(Track track, JSONObject extras) {

		MediaMetadata mediaMetadata = new MediaMetadata(
				MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);

		mediaMetadata.putString(MediaMetadata.KEY_TITLE, track.getTitle() == null ? ""
				: track.getTitle().toString());
		mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, track.getAlbumName());
		mediaMetadata.putString(MediaMetadata.KEY_ALBUM_ARTIST, track.getAlbumName());
		mediaMetadata.putString(MediaMetadata.KEY_ALBUM_TITLE, track.getAlbumName());

		String imageUrl;
		
		// In radio mode the track's artwork URL is used directly; otherwise the URL comes from the
		// image source through getImageUrl.
		if(PlayerService.instance != null){
			if (PlayerService.instance.isRadioMode()) {
				imageUrl = track.getArtworkUrl();
			}else{
				imageUrl = getImageUrl(track);
			}
		}else{
			imageUrl = getImageUrl(track);
		}
		Logger.logMessage("Cast Image :::::::::::::::::::::::: "+imageUrl);
		if(imageUrl != null){
			mediaMetadata.addImage(new WebImage(Uri.parse(imageUrl)));
			mediaMetadata.addImage(new WebImage(Uri.parse(imageUrl)));
			mediaMetadata.addImage(new WebImage(Uri.parse(imageUrl)));
		}
		
		
		if (extras != null) {
			try {
				extras.put("isVideo", "0");
				extras.put("tag", "Music");
				extras.put("DeviceId", AppUtils
						.getDeviceId(IxtaniaApplication.getAppContext()));
			} catch (Exception e) {
			}
		}

		String url = track.getStreamUrl();
		Logger.logSevere(TAG,
				" Cast::::::::::::::::::::::::::: toCastMediaMetadata :" + url);
		
		MediaInfo mediaInfo = null;
		if (!TextUtils.isEmpty(url)) {

			int streamType = 0;
			// Mp3 streams are always sent buffered as audio/mp3, whatever isVideo is.
			if (track.isMp3Stream()) {
				mimeType = "audio/mp3";
				streamType = MediaInfo.STREAM_TYPE_BUFFERED;
			} else {
				mimeType = getMimeType();
				if(isVideo){
					// The suffix is added only once: a URL that already contains ";listen.mp3" is
					// left unchanged.
					if (!url.contains(";listen.mp3")) {
						url = url + ";listen.mp3";
					}
					mimeType = "audio/mpeg";
					streamType = MediaInfo.STREAM_TYPE_LIVE;
				}else{
					streamType = MediaInfo.STREAM_TYPE_BUFFERED;
				}
			}

			Logger.logSevere(TAG,
					" Cast::::::::::::::::::::::::::: toCastMediaMetadata :"
							+ url);
			Logger.logSevere(TAG,
					" Cast::::::::::::::::::::::::::: stream_type :"
							+ streamType);

			mediaInfo = new MediaInfo.Builder(url)
					.setContentType(mimeType).setStreamType(streamType).setMetadata(mediaMetadata)
					.setCustomData(extras).build();
		}
		return mediaInfo;

	}

	/**
	 * Replaces the receiver's queue with all given tracks, starting at index 0 at position 0. It
	 * keeps the same early return as loadTrack when a local queue exists.
	 */
	public void loadQueue(List<Track> tracks) {

		try {
			if (PlayerService.instance != null) {
				List<Track> localTracks = PlayerService.instance.getQueue();

				if (localTracks != null && localTracks.size() > 0) {
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		MediaQueueItem[] queueItems = buildQueueItems(tracks);
		try {
			remoteMediaClient.queueLoad(queueItems, 0, 0, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null list gives an empty array. If building any item throws, the array is returned with
	 * that slot and every later slot left null.
	 */
	private MediaQueueItem[] buildQueueItems(List<Track> list) {

		MediaQueueItem[] queueItems = new MediaQueueItem[0];
		try {
			queueItems = new MediaQueueItem[list.size()];
			for (int i = 0; i < list.size(); i++) {
				JSONObject json = new JSONObject();

				json.put(itemIdKey, list.get(i).getId());
				json.put("isVideo", "0");

				MediaInfo mediaInfo = buildMediaInfo(list.get(i), json);

				MediaQueueItem queueItem = new MediaQueueItem.Builder(mediaInfo)
						.build();
				queueItems[i] = queueItem;
			}
		} catch (Exception e) {

		}
		return queueItems;
	}

	/**
	 * Maps the receiver's player state onto PlaybackStateCompat and reports it. PLAYING and PAUSED
	 * also sync the item id. FINISHED raises onPlaybackCompleted unless PlayerService is absent or
	 * INTIALIZED. Idle reasons other than FINISHED and NONE are ignored.
	 */
	private void handlePlayerStatus() {

		boolean isPlaying = false;
		boolean isLive = false;
		int mediaStatus = remoteMediaClient.getPlayerState();
		int idleReason = remoteMediaClient.getIdleReason();

		Logger.logSevere(
				TAG,
				"onRemoteMediaPlayerStatusUpdatedNew " + mediaStatus
						+ " ::idleReason:" + idleReason + " ::IsPlaying::"
						+ remoteMediaClient.isPlaying() + " ::Next:"
						+ remoteMediaClient.isLoadingNextItem() + "  ::PlayState:"
						+ (PlayerService.instance != null ? PlayerService.instance.getState() : null));
		
		// The flag is set whenever isLoadingNextItem() is true and cleared only where the delayed
		// PLAYING report is posted.
		if(remoteMediaClient.isLoadingNextItem()){
			playNextPending = true;
		}

		switch (mediaStatus) {
		case MediaStatus.PLAYER_STATE_PLAYING:
			playerState = PlaybackStateCompat.STATE_PLAYING;
			syncItemId();
			if (callback != null) {
				callback.onStateChanged(playerState);
			}
			break;
		case MediaStatus.PLAYER_STATE_PAUSED:

			playerState = PlaybackStateCompat.STATE_PAUSED;
			syncItemId();
			if (callback != null) {
				callback.onStateChanged(playerState);
			}

			break;
		case MediaStatus.PLAYER_STATE_BUFFERING:

			try {
				isLive = remoteMediaClient.isLiveStream();

			} catch (Exception e) {
				e.printStackTrace();
			}

			// For live video, buffering is shown as PLAYING and reported only on the transition
			// into PLAYING; for everything else, BUFFERING is reported on every update.
			if (isLive && isVideo) {
				if (playerState != PlaybackStateCompat.STATE_PLAYING) {
					playerState = PlaybackStateCompat.STATE_PLAYING;
					syncItemId();
					if (callback != null) {
						callback.onStateChanged(playerState);
					}
				}
			} else {
				playerState = PlaybackStateCompat.STATE_BUFFERING;
				if (callback != null) {
					callback.onStateChanged(playerState);
				}
			}

			break;
		case MediaStatus.PLAYER_STATE_IDLE:

			switch (idleReason) {
			case MediaStatus.IDLE_REASON_FINISHED:
				if (callback != null && PlayerService.instance != null
						&& PlayerService.instance.getState() != PlayerService.PlaybackState.INTIALIZED) {
					Logger.logSevere(TAG,
							"onRemoteMediaPlayerStatusUpdatedNew onComplete Called");
					callback.onPlaybackCompleted();
				}
				break;
			case MediaStatus.IDLE_REASON_NONE:

				// For video, an idle state with reason NONE is treated as playing only when the
				// receiver reports a live stream.
				if (isVideo) {
					try {
						isPlaying = remoteMediaClient.isPlaying();
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						isLive = remoteMediaClient.isLiveStream();

					} catch (Exception e) {
						e.printStackTrace();
					}
					if (isLive) {

						playerState = PlaybackStateCompat.STATE_PLAYING;
						syncItemId();
						if (callback != null) {
							callback.onStateChanged(playerState);
						}

					}
					Logger.logSevere(TAG,
							"onRemoteMediaPlayerStatusUpdatedNew "
									+ mediaStatus + " :: idleReason:"
									+ idleReason + " :: IsPlaying:" + isPlaying
									+ " ::  IsLive:" + isLive);
				} else {
					// For audio, an idle NONE that follows a next-item load is turned into a
					// PLAYING report posted 1000 ms later. The runnable does not re-check the
					// receiver state when it runs.
					if (playNextPending && PlayerService.instance != null
							&& PlayerService.instance.handler != null) {
						PlayerService.instance.handler.postDelayed(new Runnable() {

							@Override
							public void run() {

								playerState = PlaybackStateCompat.STATE_PLAYING;
								Logger.logSevere(TAG,
										"onRemoteMediaPlayerStatusUpdatedNew ::: State::: Playing");
								syncItemId();
								if (callback != null) {
									callback.onStateChanged(playerState);
								}

							}
						}, 1000);

						// Clearing the flag right after posting means later idle NONE updates
						// schedule nothing, until isLoadingNextItem is seen again.
						playNextPending = false;
					}
				}
				break;

			default:
				break;
			}

			break;
		default:
			Logger.logSevere(TAG, "State default : " + mediaStatus);
			break;
		}

	}

	/**
	 * Reads the item id from the custom data of the receiver's current MediaInfo. If it differs
	 * from currentMediaId, the field is updated, onMediaIdChanged is fired, and currentPosition is
	 * then refreshed from getStreamPosition. JSON errors are only logged.
	 */
	private void syncItemId() {
		try {
			MediaInfo mediaInfo = remoteMediaClient.getMediaInfo();
			if(mediaInfo != null){
				JSONObject json = mediaInfo.getCustomData();
				if (json != null && json.has(itemIdKey)) {
					String itemId = json.getString(itemIdKey);
					if (!TextUtils.equals(currentMediaId, itemId)) {
						currentMediaId = itemId;
						if (callback != null) {
							callback.onMediaIdChanged(itemId);
						}
						currentPosition = getStreamPosition();
					}
				}
				
			}
			
		} catch (JSONException e) {
			Logger.logSevere(TAG, "Exception processing update metadata");
		}
	}

	public void setCallback(CastPlayback.Callback callback) {
		Logger.logWarning("PlayerService", "Player Service Casting: callback : "+callback);
		this.callback = callback;
	}

	public void setMediaId(String mediaId) {
		this.currentMediaId = mediaId;
	}

	/**
	 * Acts only on metadata and status updates; queue, preload, ad-break and request-sent events
	 * are ignored.
	 */
	private class RemoteMediaListener implements RemoteMediaClient.Listener {

		@Override
		public void onMetadataUpdated() {
			Log.d(TAG, "RemoteMediaClient.onMetadataUpdated");
			syncItemId();
		}

		@Override
		public void onStatusUpdated() {
			Log.d(TAG, "RemoteMediaClient.onStatusUpdated");
			handlePlayerStatus();
		}

		@Override
		public void onSendingRemoteMediaRequest() {
		}

		@Override
		public void onQueueStatusUpdated() {
		}

		@Override
		public void onPreloadStatusUpdated() {
		}

		@Override
		public void onAdBreakStatusUpdated() {
		}
	}

	/**
	 * Only detaches the listener and records STOPPED locally; no request is sent to the receiver.
	 * Status updates stop until registerRemoteListener runs again.
	 */
	public void stop(boolean notifyListeners) {

		remoteMediaClient.removeListener(remoteListener);
		playerState = PlaybackStateCompat.STATE_STOPPED;
		if (notifyListeners && callback != null) {
			callback.onStateChanged(playerState);
		}
	}

	/**
	 * Without a media session on the receiver, the position is stored and the current track is
	 * reloaded paused, so loadMedia starts it there. For example, with currentMediaId "42" and
	 * current track 42, seek(60000) loads at 60000. A different current track restarts at 0.
	 */
	public void seek(int position) {
		if (currentMediaId == null) {
			if (callback != null) {
				callback.onError("seekTo cannot be calling in the absence of mediaId.");
			}
			return;
		}
		try {
			if (remoteMediaClient.hasMediaSession()) {
				remoteMediaClient.seek(position);
				currentPosition = position;
			} else {
				currentPosition = position;
				Track track = getCurrentTrack();
				if (track != null) {
					loadMedia(track, false, "" + track.getId());
				}
			}
		} catch (JSONException | IllegalArgumentException e) {
			if (callback != null) {
				callback.onError(e.getMessage());
			}
		}
	}

	/**
	 * Reports false for every track and flag.
	 */
	public boolean supportsTrack(Track track, boolean isVideo) {
		return false;
	}

	/**
	 * With a session, the receiver is paused and its approximate position is recorded. Without
	 * one, the current track is loaded with autoPlay off at the stored position.
	 */
	public void pause() {

		try {
			if (remoteMediaClient.hasMediaSession()) {
				remoteMediaClient.pause();
				currentPosition = (int) remoteMediaClient.getApproximateStreamPosition();

			} else {
				Track track = getCurrentTrack();
				if (track != null) {
					loadMedia(track, false, "" + track.getId());
				}
			}
		} catch (JSONException | IllegalArgumentException e) {
			Logger.logSevere(TAG, "Exception pausing cast playback");
			if (callback != null) {
				callback.onError(e.getMessage());
			}
		}
	}

	private Track getCurrentTrack() {
		if (PlayerService.instance != null && PlayerService.instance.hasCurrentTrack()) {
			return PlayerService.instance.getCurrentTrack();
		}
		return null;
	}

	/**
	 * While connected, this reads the receiver's approximate position; otherwise it returns the
	 * cached value.
	 */
	public int getStreamPosition() {
		if (!isConnected()) {
			return currentPosition;
		}
		return (int) remoteMediaClient.getApproximateStreamPosition();
	}

	/**
	 * Checks the shared CastContext's current session, not the remoteMediaClient field.
	 */
	public boolean isConnected() {

		CastSession castSession = CastContext.getSharedInstance(IxtaniaApplication.getAppContext())
				.getSessionManager().getCurrentCastSession();
		return (castSession != null && castSession.isConnected());
	}

	public int getPlayerState() {
		return playerState;
	}

	/**
	 * The track's own image source wins; details' image source is used only when the track has
	 * none and details exists.
	 */
	public String getImageUrl(Track track) {
		if (track.details != null
				&& track.getImageSource() == null) {
			return ImageUrlHelper.getImageUrl(track
					.details.getImageSource());
		}

		return ImageUrlHelper.getImageUrl(track
				.getImageSource());
	}

	/**
	 * Returns the HLS type when AppUtils reports HLS support, otherwise audio/mp3.
	 */
	public String getMimeType() {
		String mimeType = "audio/mp3";
		if (AppUtils.isHlsSupported()) {
			mimeType = "application/x-mpegURL";
		} else {
			mimeType = "audio/mp3";
		}
		return mimeType;
	}

}
