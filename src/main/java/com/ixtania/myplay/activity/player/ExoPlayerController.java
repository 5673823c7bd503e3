/*
 * Drives one SimpleExoPlayer for streamed or local audio and turns its events into MediaSession
 * metadata and PlaybackStateCompat updates sent to a PlaybackCallback. loadAndPlay is the entry
 * point: for a new URL it releases any old player, initPlayer builds the player, track selector
 * and data sources, createMediaSource picks an HLS or extractor source, and playback starts
 * through the base class play(), which calls onPlay. The player listener reacts to READY by
 * publishing the duration and starting a one-second buffered-percentage poll, and to ENDED by
 * releasing the player. savedPosition, pendingSeek and resetPending carry position and reload
 * decisions across releases, and PlayerService.instance supplies the current track and play mode.
 */
package com.ixtania.myplay.activity.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.ixtania.myplay.activity.model.ContentType;
import com.ixtania.myplay.activity.playlist.Playlist;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.content.ContentQuery;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.BandwidthEstimator;
import com.ixtania.myplay.activity.util.Callbacks;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Wraps an ExoPlayer instance used for audio playback and reports its state
 * and metadata to a {@link PlaybackCallback}.
 */
public final class ExoPlayerController extends FocusAwarePlayer {

	/**
	 * Last known position in ms, captured on pause and whenever the player is released;
	 * getPosition and loadAndPlay fall back to it while no player exists.
	 */
	long savedPosition = 0;
	/**
	 * True once startListener has fired for the current source; cleared when a new player is built
	 * or playback ends, so the start callback fires once per load.
	 */
	boolean playbackStarted = false;
	private BandwidthEstimator bandwidthEstimator;
	long seekTarget = 0;
	/**
	 * Seek target in ms that updatePlaybackState reports while the player is not playing; -1 means
	 * none.
	 */
	private int pendingSeek = -1;

	private Handler mainHandler;
	private PlayerEventLogger eventLogger;
	String sourceUrl;
	private boolean hasError;
	private Callbacks.ItemCheckCallback errorListener;

	private Handler progressHandler = new Handler();
	/**
	 * Polls the buffered percentage once per second while both a player and progressListener
	 * exist, and stops itself otherwise. It also puts the shared cookieManager back as the default
	 * CookieHandler if something replaced it, so HTTP loads keep using its cookies.
	 */
	Runnable progressRunnable = new Runnable() {
		@Override
		public void run () {
			if (exoPlayer != null && progressListener != null) {
				int progress = exoPlayer.getBufferedPercentage();
				progressListener.onProgress(ExoPlayerController.this, progress);
				boolean state = CookieHandler.getDefault() == cookieManager;
				if (!state) {
					CookieHandler.setDefault(cookieManager);
				}
				// At 100 percent the whole source is buffered, so polling ends.
				if (progress == 100) {
					stopProgressUpdates();
				} else {
					// Reposts itself; only one chain runs because startProgressUpdates removes
					// pending posts first.
					progressHandler.postDelayed(progressRunnable, 1000);
				}
			} else {
				stopProgressUpdates();
			}
		}
	};

	/**
	 * Builds the action mask for the session: search, media-id, rating and skip actions always,
	 * plus actions by playbackState. For example STATE_PAUSED adds PLAY and STOP, STATE_PLAYING
	 * adds SEEK_TO, PAUSE and STOP, and any other state, such as buffering or none, gets
	 * PLAY_PAUSE, PLAY, PAUSE and STOP.
	 */
	private long getAvailableActions () {
		long actions = PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
				| PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
				| PlaybackStateCompat.ACTION_SET_RATING
				| PlaybackStateCompat.ACTION_SKIP_TO_NEXT
				| PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
		switch (playbackState) {
			case PlaybackStateCompat.STATE_STOPPED:
				actions |= PlaybackStateCompat.ACTION_PLAY
						| PlaybackStateCompat.ACTION_PAUSE;
				break;
			case PlaybackStateCompat.STATE_PAUSED:
				actions |= PlaybackStateCompat.ACTION_PLAY
						| PlaybackStateCompat.ACTION_STOP;
				break;
			case PlaybackStateCompat.STATE_PLAYING:
				actions |= PlaybackStateCompat.ACTION_SEEK_TO
						| PlaybackStateCompat.ACTION_PAUSE
						| PlaybackStateCompat.ACTION_STOP;
				break;
			default:
				actions |= PlaybackStateCompat.ACTION_PLAY_PAUSE
						| PlaybackStateCompat.ACTION_PLAY
						| PlaybackStateCompat.ACTION_PAUSE
						| PlaybackStateCompat.ACTION_STOP;
		}
		return actions;
	}

	private void startProgressUpdates () {
		// Cancels any queued run first so repeated READY events don't stack polling chains.
		stopProgressUpdates();
		// Buffer progress is polled only in MUSIC mode.
		if (PlayerService.instance != null
				&& PlayerService.instance.getPlayMode() == PlayerMode.MUSIC) {
			if (progressHandler != null) {
				progressHandler.post(progressRunnable);
			}
		}

	}

	private void stopProgressUpdates () {
		if (progressHandler != null) {
			progressHandler.removeCallbacks(progressRunnable);
		}
	}

	private DefaultDataSourceFactory dataSourceFactory;

	/**
	 * Chooses the source class from the file type: with no extension the URI's last path segment
	 * is used, so ".../song.m3u8" gives TYPE_HLS and ".../song.mp3" gives TYPE_OTHER for the
	 * extractor source. DASH and SmoothStreaming types throw IllegalStateException. Both sources
	 * need dataSourceFactory, so initPlayer must have run first.
	 */
	private MediaSource createMediaSource (Uri uri, String extension) {

		int type = TextUtils.isEmpty(extension) ? Util
				.inferContentType(uri.getLastPathSegment()) : Util
				.inferContentType("." + extension);

		MediaSource sourceRef;
		switch (type) {
			case C.TYPE_HLS:
				sourceRef = new HlsMediaSource(uri, dataSourceFactory,
						mainHandler, eventLogger);
				break;
			case C.TYPE_OTHER:
				sourceRef = new ExtractorMediaSource(uri, dataSourceFactory,
						new DefaultExtractorsFactory(), mainHandler, eventLogger);
				break;
			default: {
				throw new IllegalStateException("Unsupported type: " + type);
			}
		}
		return sourceRef;
	}

	private SimpleExoPlayer exoPlayer;
	private boolean pausedByUser;

	/**
	 * Builds the player, track selector, event logger and data source factory only when no player
	 * exists; later calls reuse them. Precondition: PlayerService.instance and its current track
	 * are non-null. The rest gathers tracking parameters for non-local tracks and ends by
	 * registering playerListener.
	 */
	private void initPlayer () {

		if (exoPlayer == null) {
			if (CookieHandler.getDefault() != cookieManager) {
				CookieHandler.setDefault(cookieManager);
			}
			playbackStarted = false;

			// Allocates in 65536-byte units, trimmed when the allocator resets.
			DefaultAllocator mainAllocator = new DefaultAllocator(true, 65536);

			// Buffers at least 60000 ms and at most 120000 ms ahead; the start and rebuffer
			// thresholds keep the library defaults.
			DefaultLoadControl defaultLoadControl = new DefaultLoadControl(mainAllocator,
					60000,
					120000,
					DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS,
					DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS);
			trackSelector = createTrackSelector();

			eventLogger = new PlayerEventLogger(trackSelector);

			exoPlayer = ExoPlayerFactory.newSimpleInstance(context2,
					trackSelector, defaultLoadControl);

			DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

			// HTTP loads carry a user agent built from the app name, and both data source layers
			// share one bandwidth meter.
			dataSourceFactory = new DefaultDataSourceFactory(context2, bandwidthMeter,
					new DefaultHttpDataSourceFactory(Util.getUserAgent(context2,
							context2.getString(R.string.app_name)),
							bandwidthMeter));
		}

		// Removing first keeps playerListener registered only once when initPlayer runs on an
		// existing player; both branches below add it back.
		exoPlayer.removeListener(playerListener);

		com.ixtania.myplay.activity.data.dao.ixtania.Track track = PlayerService.instance.getCurrentTrack();

		if (track.isLocal()) {
			exoPlayer.addListener(playerListener);
		} else {
			String id = String.valueOf(track.getId());
			ContentType type = ContentType.track;
			HashMap<String, String> param = new HashMap<>();
			AppPreferences appPreferences = AppPreferences.getInstance(
					context2.getApplicationContext());
			PlayerMode playerMode = PlayerService.instance.getPlayMode();
			// Live radio contributes only station fields; the other modes use album, tag, cache
			// and source data below.
			if (playerMode == PlayerMode.LIVE_STATION_RADIO) {
				ContentType ccType = ContentType.track;
				if (PlayerService.instance.liveStation != null) {
					String ccInpexId = String.valueOf(PlayerService.instance.liveStation
							.getId());
					param.put("channel_index", ccInpexId);
					param.put("channel_name", PlayerService.instance.liveStation.getName());
					param.put("source", PlayerService.instance.liveStation.getSource());
				}
			} else {
				if (track.getAlbumId() != 0) {
					param.put("album_id", String.valueOf(track.getAlbumId()));
				}

				try {
					if (playerMode == PlayerMode.MUSIC) {
						if (null != track.getTag()
								&& track.getTag() instanceof ContentQuery) {
							param.put(
									"user_playlist_name",
									((ContentQuery) track.getTag()).getName());
						} else if (track.getTag() instanceof Playlist) {
							param.put(
									"user_playlist_name",
									((Playlist) track.getTag()).getName());
						} else {
							// Any tag that isn't a ContentQuery or Playlist is cast to MediaItem;
							// a ClassCastException here is caught below and logged, keeping the
							// params gathered so far.
							MediaItem playlist = (MediaItem) track.getTag();
							if (playlist != null
									&& playlist.getMediaType() == MediaType.PLAYLIST) {
								param.put("playlist_id",
										String.valueOf(playlist.getId()));
								param.put("playlist_name",
										playlist.getTitle());
							} else if (playlist != null
									&& playlist.getMediaType() == MediaType.ALBUM
									&& playlist.getId() != 0) {
								/* Entity == Album */
								param.put("album_id",
										String.valueOf(playlist.getId()));
							}
						}
					} else if (playerMode == PlayerMode.TOP_ARTISTS_RADIO) {

						MediaItem item = (MediaItem) track
								.getTag();
						if (item != null) {
							Logger.logMessage("Media type :::::::::::::::::: " + item.getMediaType());
							if (item.getMediaType() == MediaType.ARTIST_OLD) {
								param.put(
										"artist_id",
										String.valueOf(item.getId()));
							} else {
								param.put(
										"on_demand_radio_id",
										String.valueOf(item.getId()));
								if (!TextUtils.isEmpty(item.getTitle())) {
									param.put("on_demand_radio_name",
											item.getTitle());
								}
							}
						}

					} else if (playerMode == PlayerMode.DISCOVERY_MUSIC) {
						if (PlayerService.instance.currentHashTag != null) {
							param.put("type",
									"Discover_hashtag");
							param.put(
									"name",
									PlayerService.instance.currentHashTag
											.getName());
						} else {
							if (PlayerService.instance.discoverHashTag != null) {
								param.put(
										"type",
										"Discover_hashtag");
								param.put(
										"name",
										PlayerService.instance.discoverHashTag
												.getName());
							} else {
								param.put(
										"type",
										"Discover");
							}
						}

					}
				} catch (Exception e) {
					Logger.logException(e);
				}

				// With caching enabled, the cache manager's state for the track id decides
				// "cached"; otherwise the track's own flag does.
				if (appPreferences.isCachingEnabled()) {
					if (AudioCacheManager
							.getTrackCacheState(
									context2,
									track.getId()
											+ "") == CacheStatus.CacheState.CACHED) {
						param.put("playing_source_type",
								"cached");
					}
				} else {
					if (track.isCached()) {
						param.put(
								"playing_source_type",
								"cached");
					}
				}
				// Source precedence: the track source, then the alternate source if the source is
				// empty; DISCOVERY_MUSIC overrides with "discovery", and TOP_ARTISTS_RADIO uses
				// the track source or else "on_demand_radio". E.g. an empty source with alternate
				// "x" gives "x" in MUSIC mode and "discovery" in discovery mode.
				String platformSource = "";
				if (!TextUtils.isEmpty(track.getSource())) {
					platformSource = track.getSource();
				}
				if (TextUtils.isEmpty(platformSource)
						&& !TextUtils.isEmpty(track.getAlternateSource())) {
					platformSource = track.getAlternateSource();
				}
				if (playerMode == PlayerMode.DISCOVERY_MUSIC) {
					platformSource = "discovery";
				} else if (playerMode == PlayerMode.TOP_ARTISTS_RADIO) {

					if (!TextUtils.isEmpty(track.getSource())) {
						platformSource = track.getSource();
					} else {
						platformSource = "on_demand_radio";
					}

				}
				if (!TextUtils.isEmpty(platformSource)) {
					param.put("source",
							platformSource);
				}

			}

			String networkType = AppUtils
					.getNetworkType(context2.getApplicationContext());
			if (!TextUtils.isEmpty(networkType)) {
				param.put("network_type", networkType);
			}
			param.put("user_type",
					AudioCacheHelper.isProUser(context2) ? "subscribed" : "free");

			if (!TextUtils.isEmpty(appPreferences.getHubMean())) {
				param.put("hub_mean", appPreferences.getHubMean());
			}

			if (appPreferences.getHubType() != null && appPreferences.getHubType().equals("free")) {
				param.put("hub_type_active", "fta");
			} else if (appPreferences.getHubType() != null
					&& (appPreferences.getHubType().equals("renew") || appPreferences.getHubType().equals("new"))) {
				param.put("hub_type_active", "r");
			}

			String phoneNo = appPreferences.getPhone();
			if (!TextUtils.isEmpty(phoneNo)) {
				param.put("hun_phone", phoneNo);
			}

			Logger.logMessage("onPlayerStateChanged :::::::::: Listener");
			exoPlayer.addListener(playerListener);
			Logger.logMessage("onPlayerStateChanged :::::::::: Listener registered");
		}
	}


	/**
	 * One cookie store shared by all instances, accepting cookies only from the server that set
	 * them; installed as the JVM default before loads.
	 */
	private static final CookieManager cookieManager = new CookieManager();
	static {
		cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
	}

	/**
	 * Created lazily; unregisterNoisyReceiver drops it, so the next player gets a fresh estimator.
	 */
	private BandwidthEstimator getBandwidthEstimator () {
		if (bandwidthEstimator == null) {
			bandwidthEstimator = new BandwidthEstimator();
		}
		return bandwidthEstimator;
	}

	private MappingTrackSelector trackSelector;

	/**
	 * Adaptive selection is driven by the bandwidth estimator; the final 0.75 lets it use three
	 * quarters of the measured bandwidth when choosing a track.
	 */
	private DefaultTrackSelector createTrackSelector () {
		DefaultTrackSelector trackSelector;
		AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(getBandwidthEstimator(),
				30000,
				10000,
				25000,
				25000,
				0.75F);
		trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
		return trackSelector;
	}


	private Player.EventListener playerListener = new Player.EventListener() {

		@Override
		public void onLoadingChanged (boolean isLoading) {

		}

		@Override
		public void onPositionDiscontinuity (int reason) {

		}

		@Override
		public void onTimelineChanged (Timeline timeline, Object manifest) {

		}

		@Override
		public void onTracksChanged (TrackGroupArray trackGroups,
									 TrackSelectionArray trackSelections) {

		}

		// Every exception in here is caught and ignored, so a failure at any step just ends
		// handling of that event.
		@Override
		public void onPlayerStateChanged (boolean playWhenReady, int playbackState) {
			try {
				System.out.println("onPlayerStateChanged :::::::::: "
						+ playbackState);
				// On READY the stored metadata is copied with the real duration added, sent to
				// playbackCallback, and buffer polling starts.
				if (playbackState == Player.STATE_READY) {
					if (exoPlayer != null) {
						System.out.println("onPlayerStateChanged :::::::::: "
								+ exoPlayer.getDuration());
					}
					MediaMetadataCompat.Builder metaBuilder = new MediaMetadataCompat.Builder(
							metadata);
					if (exoPlayer != null) {
						metaBuilder.putLong(
								MediaMetadataCompat.METADATA_KEY_DURATION,
								exoPlayer.getDuration());
					}
					metadata = metaBuilder.build();
					if (exoPlayer != null) {
						playbackCallback.onMetadataChanged2(metadata,
								exoPlayer.getDuration());
					}

					startProgressUpdates();

					// The start listener fires on the first READY with playWhenReady for each
					// source. If video is playing in the service or the draggable video view is
					// open, audio is paused right after, so only one of them plays.
					if (playWhenReady) {
						if (startListener != null && !playbackStarted) {
							boolean isVideoPlaying = false;
							try {
								isVideoPlaying = PlayerService.instance.isVideoPlaying();
							}catch (Exception e){
								e.printStackTrace();
							}
							Logger.logWarning("IsVideo", "Is VideoPlaying:" + isVideoPlaying);
							if (!isVideoPlaying && HomeActivity.instance != null && HomeActivity.instance.getVideoView() != null) {
								isVideoPlaying = HomeActivity.instance.getVideoView().isDraggableOpened();
							}
							Logger.logWarning("ExoPlayer", " ::::::::::::::; Time2:");
							Logger.logWarning("IsVideo", "Is VideoPlaying:" + isVideoPlaying);
							startListener.onComplete(ExoPlayerController.this);
							playbackStarted = true;

							if (isVideoPlaying && PlayerService.instance != null) {

								Logger.logWarning("IsVideo", "Is VideoPlaying: Audio Paused");
								PlayerService.instance.pause();
							}

						}
					}

				} else if (playbackState == Player.STATE_ENDED) {
					// End of track: resets the start flag, reports the release, shows PAUSED,
					// clears sourceUrl so the next loadAndPlay builds a new source even for the
					// same URL, notifies completionListener with this listener object rather than
					// the controller, then releases the player.
					playbackStarted = false;
					playbackCallback.onPlayerReleased();
					stopProgressUpdates();
					updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
					sourceUrl = null;
					AppUtils.setPlaybackEnded(true);
					if (completionListener != null) {
						completionListener.onResult(this);
					}
					unregisterNoisyReceiver();
				} else if(playbackState == Player.STATE_IDLE){
					// IDLE, as after a release or an error, has nothing left to buffer.
					stopProgressUpdates();
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onRepeatModeChanged (int repeatMode) {

		}

		@Override
		public void onShuffleModeEnabledChanged (boolean shuffleModeEnabled) {

		}

		@Override
		public void onPlayerError (ExoPlaybackException error) {
			// Stops polling and reports the ExoPlaybackException type to errorListener together
			// with the player instance and a 0.
			stopProgressUpdates();
			hasError = true;
			if (errorListener != null) {
				errorListener.check(exoPlayer, error.type, 0);

			}
		}

		@Override
		public void onPlaybackParametersChanged (
				PlaybackParameters playbackParameters) {

		}

		@Override
		public void onSeekProcessed () {

		}

	};

	private PlaybackCallback playbackCallback;
	/**
	 * Current track metadata; replaced by a copy that carries the duration on each READY.
	 */
	private MediaMetadataCompat metadata;
	/**
	 * Last state passed to updatePlaybackState; it drives getAvailableActions.
	 */
	private int playbackState;
	private Callbacks.ProgressCallback progressListener;

	/**
	 * Set when the state becomes STOPPED, so the next loadAndPlay rebuilds the player even for the
	 * same URL.
	 */
	private boolean resetPending;
    private Callbacks.CompletionCallback startListener;
	private Callbacks.ResultCallback completionListener;

    private final Context context2;

	/**
	 * Handler() binds to the constructing thread's Looper, so the controller must be created on a
	 * Looper thread, normally the main one; the progressHandler field is bound the same way.
	 */
	public ExoPlayerController (Context ctx, PlaybackCallback playbackCallback) {
		super(ctx);
		this.context2 = ctx.getApplicationContext();
		this.playbackCallback = playbackCallback;
		mainHandler = new Handler();
	}

	/**
	 * Built lazily from the service's current track; it stays null if no service exists or
	 * building fails.
	 */
	public MediaMetadataCompat getMetadata () {
		if (metadata == null) {
			metadata = buildMetadata();
		}
		return metadata;
	}

	/**
	 * Duration is 0 here; the real one is added when the player reaches READY. Exceptions, such as
	 * a null current track, are logged and yield null.
	 */
	private MediaMetadataCompat buildMetadata () {
		try {
			if (PlayerService.instance != null) {
				Track track = PlayerService.instance.getCurrentTrack();
				String mediaPath = track.getStreamUrl();
				String title = TextUtils.isEmpty("") ? track.getTitle() : "";
				String album = TextUtils.isEmpty("") ? track.getAlbumName() : "";
				return MetadataFactory.createMetadata("" + track.getId(), title, "", album,
						"Genre", 0, TimeUnit.SECONDS, mediaPath, -1, "");
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return null;
	}

	/**
	 * Returns 0 when no player exists.
	 */
	public int getAudioSessionId () {
		return exoPlayer != null ? exoPlayer.getAudioSessionId() : 0;
	}

    public void logTime () {
        try {
            Logger.logWarning("ExoPlayer", " ::::::::::::::; Time1:");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public int getPlaybackProgress () {
		if (hasPlayer()) {
			return 0;
		}
		return 0;
	}

	/**
	 * Called on Stop overridden from {@link FocusAwarePlayer}.
	 */
	@Override
	public void onStop () {
		// Reports STOPPED first, which sets resetPending, then releases the player, saving its
		// position.
		updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
		releasePlayer();
	}

	public void refreshPlaybackState () {
		updatePlaybackState(playbackState);
	}

	public void resume () {
		if (!hasPlayer()) {

		}

		try {
			resumeIfPaused();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Acts only after onPause set pausedByUser; since that pause cleared playWhenReady, flipping
	 * it resumes playback.
	 */
	public void resumeIfPaused () {
		if (pausedByUser) {
			if (exoPlayer != null) {
				requestAudioFocus();
				boolean playing = exoPlayer.getPlayWhenReady();
				exoPlayer.setPlayWhenReady(!playing);
				pausedByUser = false;
				updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
			}
		}
	}

	public void checkPlayerState () {
		if (hasPlayer()) {

		}
	}

	/**
	 * Position in ms, cast to int; savedPosition is used while no player exists.
	 */
	public int getPosition () {
		int position;
		if (exoPlayer == null) {
			position = (int) savedPosition;
		} else {
			position = (int) exoPlayer.getCurrentPosition();
		}
		return position;
	}

	/**
	 * The called method releases the ExoPlayer after saving its position; the becoming-noisy
	 * receiver itself is unregistered only by the base class stop().
	 */
	public void releasePlayer () {
		if (hasPlayer()) {
			try {
				unregisterNoisyReceiver();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public int getDuration () {
		if (hasPlayer()) {
			try {
				return (int) exoPlayer.getDuration();
			} catch (Exception e) {
			}
		} else if ((int) savedPosition > 0) {
			return (int) savedPosition;
		}
		return 0;
	}

	/**
	 * @return true if the player is playing, false otherwise
	 */
	public boolean isPlaying () {

		// Playing means READY or BUFFERING with playWhenReady set, so a paused or idle player
		// reports false.
		return exoPlayer != null
				&& (exoPlayer != null && (exoPlayer.getPlaybackState() == Player.STATE_READY
						|| exoPlayer.getPlaybackState() == Player.STATE_BUFFERING) && exoPlayer
						.getPlayWhenReady());

	}

	private boolean hasPlayer () {
		return exoPlayer != null;
	}

	/**
	 * Saves the position, releases and drops the player, discards the estimator and cancels
	 * polling; afterwards hasPlayer() is false until initPlayer runs again.
	 */
	public void unregisterNoisyReceiver () {
		if (exoPlayer != null) {
			savedPosition = exoPlayer.getCurrentPosition();
			exoPlayer.release();

			exoPlayer = null;
		}

		bandwidthEstimator = null;
		progressHandler.removeCallbacks(progressRunnable);
	}

	/**
	 *
	 * @param volume 0.0 to 1.0
	 */
	public void setVolume (float volume) {
		if (hasPlayer()) {
			exoPlayer.setVolume(volume);
		}
	}

	public void onFocusChanged (int focusChange) {

	}

	public void setSeekTarget (long msec) {
		if (hasPlayer()) {

			try {
				seekTarget = msec;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores the metadata and loads its media URI from position 0; both the metadata and its media
	 * URI must be non-null.
	 */
	public void setMetadata (MediaMetadataCompat metadata) {
		this.metadata = metadata;
		metadata.getDescription().getMediaId();

		loadAndPlay(metadata.getDescription().getMediaUri().toString(), true);
	}

	public void setProgressListener (Callbacks.ProgressCallback progressListener) {
		this.progressListener = progressListener;
	}

	public void setCompletionListener (Callbacks.ResultCallback completionListener) {
		this.completionListener = completionListener;
	}

	public void setErrorListener (Callbacks.ItemCheckCallback errorListener) {
		this.errorListener = errorListener;
	}

	public void setStartListener (Callbacks.CompletionCallback startListener) {
		this.startListener = startListener;
	}

	public void setSourceUrl (String dataSource) {

		if (!dataSource.contains("http") && !dataSource.contains("file://")) {
			dataSource = "file://" + dataSource;
		}
		this.sourceUrl = dataSource;
	}

	/**
	 * The same URL with a live player and no pending reset just resumes if needed. Otherwise the
	 * old player is released (saving its position), a new one is built, seeked to savedPosition or
	 * to 0 when resetPosition is true, prepared and started. E.g. after onStop,
	 * loadAndPlay(sameUrl, false) rebuilds and resumes where the released player stopped.
	 */
	public void loadAndPlay (String url, boolean resetPosition) {
		boolean isNewSource = !(sourceUrl != null && url.equals(sourceUrl));
		if (resetPending) {
			resetPending = false;
			isNewSource = true;
		}
		pausedByUser = false;
		if (!isNewSource && exoPlayer != null) {
			if (!isPlaying()) {
				play();
			}
		} else {
			releasePlayer();
			sourceUrl = url;
			initPlayer();
			if (resetPosition) {
				savedPosition = 0;
			}
			// Seeking before prepare makes the new source start at this position.
			exoPlayer.seekTo(savedPosition);
			MediaSource mediaSource = createMediaSource(Uri.parse(sourceUrl), null);
			// prepare runs on every rebuild, and hasError ends up false.
			hasError = true;
			if (hasError) {
				exoPlayer.prepare(mediaSource);
				hasError = false;
			}
			exoPlayer.setPlayWhenReady(true);
			// play() in the base class registers the becoming-noisy receiver and then calls
			// onPlay.
			play();
			System.out.println("Total Duration :::::::: " + exoPlayer.getDuration());
		}
	}

	public void updateStartListener (Callbacks.CompletionCallback startListener) {
		this.startListener = startListener;
	}

	/**
	 * Precondition: a player exists, which loadAndPlay ensures before it calls play().
	 */
	@Override
	protected void onPlay () {
		if (!isPlaying()) {
			exoPlayer.setPlayWhenReady(true);
			updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
		}
	}

	@Override
	protected void onPause() {
		// Only a playing player is paused; the position is saved so it survives a later release.
		if (isPlaying()) {
			pausedByUser = true;
			savedPosition = exoPlayer.getCurrentPosition();
			exoPlayer.setPlayWhenReady(false);
			updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
		}
	}

    /**
     * While not playing, the target is kept in pendingSeek so updatePlaybackState reports it
     * instead of the player's position until the state becomes PLAYING.
     */
    public void seekTo (long time) {
        if (exoPlayer != null) {
            if (!isPlaying()) {
                pendingSeek = (int) time;
            }
            exoPlayer.seekTo((int) time);
            updatePlaybackState(playbackState);
        }
    }

	/**
	 * STOPPED marks a reload as pending. The reported position is pendingSeek if set, otherwise
	 * the player's position, or 0 without a player. It is sent with speed 1.0 and the
	 * elapsedRealtime timestamp so session clients can extrapolate the position. E.g.
	 * seekTo(30000) while paused reports 30000 with PAUSED, and the next PLAYING update reports
	 * 30000 and clears it.
	 */
	public void updatePlaybackState (int state) {
		// Update our current state
		this.playbackState = state;
		if (playbackState == PlaybackStateCompat.STATE_STOPPED) {
			resetPending = true;
		}
		long position;
		if (pendingSeek >= 0) {
			position = pendingSeek;
			if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
				pendingSeek = -1;
			}
		} else {
			position = exoPlayer == null ? 0 : exoPlayer.getCurrentPosition();
		}

		if (playbackState == PlaybackStateCompat.STATE_PAUSED || playbackState == PlaybackStateCompat.STATE_PLAYING) {
			if (PlayerService.instance != null
					&& PlayerService.instance.getState() != PlayerService.PlaybackState.PLAYING) {
				// The service state is only queried here; nothing else is done.
			}
		}

		PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
		stateBuilder.setActions(getAvailableActions());
		stateBuilder.setState(playbackState, position, 1.0f,
				SystemClock.elapsedRealtime());
		playbackCallback.onPlaybackStateChanged2(stateBuilder.build());

	}

}
