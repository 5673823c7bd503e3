package com.ixtania.myplay.activity.data;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.BackgroundExecutor;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.operations.request.RequestMethod;
import com.ixtania.myplay.activity.request.ActivityDeleteRequest;
import com.ixtania.myplay.activity.request.ActivityLogRequest;
import com.ixtania.myplay.activity.request.AddFavoriteRequest;
import com.ixtania.myplay.activity.request.AppUpdateRequest;
import com.ixtania.myplay.activity.request.ArtistListRequest;
import com.ixtania.myplay.activity.request.ArtistProfileRequest;
import com.ixtania.myplay.activity.request.ArtistRequest;
import com.ixtania.myplay.activity.request.AutoSuggestRequest;
import com.ixtania.myplay.activity.request.BookmarkRequest;
import com.ixtania.myplay.activity.operations.requests.BrowseRequest;
import com.ixtania.myplay.activity.operations.requests.BucketListRequest;
import com.ixtania.myplay.activity.request.BucketViewRequest;
import com.ixtania.myplay.activity.request.CallbackRequest;
import com.ixtania.myplay.activity.request.CategoryRequest;
import com.ixtania.myplay.activity.request.ChannelRequest;
import com.ixtania.myplay.activity.request.ContentCountRequest;
import com.ixtania.myplay.activity.request.ContentListRequest;
import com.ixtania.myplay.activity.request.ContinueListeningRequest;
import com.ixtania.myplay.activity.request.ContinueListeningSaveRequest;
import com.ixtania.myplay.activity.request.DeviceIdentity;
import com.ixtania.myplay.activity.request.DiscoverRequest;
import com.ixtania.myplay.activity.request.DiscoverResultRequest;
import com.ixtania.myplay.activity.request.DiscoverSearchRequest;
import com.ixtania.myplay.activity.request.DownloadRequest;
import com.ixtania.myplay.activity.request.DownloadTaskRequest;
import com.ixtania.myplay.activity.request.FavoriteStatusRequest;
import com.ixtania.myplay.activity.request.FavoritesRequest;
import com.ixtania.myplay.activity.request.FeedbackRequest;
import com.ixtania.myplay.activity.request.ForgotPasswordRequest;
import com.ixtania.myplay.activity.request.GenreBucketRequest;
import com.ixtania.myplay.activity.request.HomeListingRequest;
import com.ixtania.myplay.activity.request.HomeRequest;
import com.ixtania.myplay.activity.request.HomeSectionRequest;
import com.ixtania.myplay.activity.request.ItemDeleteRequest;
import com.ixtania.myplay.activity.request.ItemListRequest;
import com.ixtania.myplay.activity.request.LeaderboardRequest;
import com.ixtania.myplay.activity.request.LiveRadioRequest;
import com.ixtania.myplay.activity.operations.requests.LoginRequest;
import com.ixtania.myplay.activity.request.MediaDetailsParser;
import com.ixtania.myplay.activity.request.MediaSearchRequest;
import com.ixtania.myplay.activity.request.MoodRequest;
import com.ixtania.myplay.activity.request.MusicCategoriesRequest;
import com.ixtania.myplay.activity.request.PaymentRequest;
import com.ixtania.myplay.activity.request.PhoneLoginRequest;
import com.ixtania.myplay.activity.operations.requests.PlayHistoryRequest;
import com.ixtania.myplay.activity.request.PlaylistAddRequest;
import com.ixtania.myplay.activity.request.PlaylistRequest;
import com.ixtania.myplay.activity.request.PreferencesSaveRequest;
import com.ixtania.myplay.activity.request.ProfileUpdateRequest;
import com.ixtania.myplay.activity.request.PromoUnitRequest;
import com.ixtania.myplay.activity.request.RadioRequest;
import com.ixtania.myplay.activity.request.RechargeRequest;
import com.ixtania.myplay.activity.request.RecentlyPlayedRequest;
import com.ixtania.myplay.activity.request.RecommendationRequest;
import com.ixtania.myplay.activity.request.RecommendedArtistsRequest;
import com.ixtania.myplay.activity.request.RedeemCouponRequest;
import com.ixtania.myplay.activity.request.RelatedContentRequest;
import com.ixtania.myplay.activity.request.RemoveFavoriteRequest;
import com.ixtania.myplay.activity.request.SearchHistoryRequest;
import com.ixtania.myplay.activity.request.SearchRequest;
import com.ixtania.myplay.activity.request.SearchResultsRequest;
import com.ixtania.myplay.activity.request.SearchSuggestRequest;
import com.ixtania.myplay.activity.request.SettingsListRequest;
import com.ixtania.myplay.activity.request.SettingsRequest;
import com.ixtania.myplay.activity.request.ShareMediaRequest;
import com.ixtania.myplay.activity.request.ShareLyricsBgRequest;
import com.ixtania.myplay.activity.request.ShareRequest;
import com.ixtania.myplay.activity.request.SilentUserRequest;
import com.ixtania.myplay.activity.request.SimilarContentRequest;
import com.ixtania.myplay.activity.request.SimilarTracksRequest;
import com.ixtania.myplay.activity.request.SocialLoginRequest;
import com.ixtania.myplay.activity.request.SongSearchRequest;
import com.ixtania.myplay.activity.request.StreamEventRequest;
import com.ixtania.myplay.activity.request.SubscribeRequest;
import com.ixtania.myplay.activity.request.SubscriptionPingRequest;
import com.ixtania.myplay.activity.request.SubscriptionStatusRequest;
import com.ixtania.myplay.activity.request.TelcoApiRequest;
import com.ixtania.myplay.activity.request.TelcoSubscribeRequest;
import com.ixtania.myplay.activity.request.TrackDetailsRequest;
import com.ixtania.myplay.activity.request.TrackInfoRequest;
import com.ixtania.myplay.activity.request.TrackPlayRequest;
import com.ixtania.myplay.activity.request.TrackSaveRequest;
import com.ixtania.myplay.activity.request.TrackStatsRequest;
import com.ixtania.myplay.activity.request.TrackUpdateRequest;
import com.ixtania.myplay.activity.request.UserPlaylistRequest;
import com.ixtania.myplay.activity.request.UserPlaylistsRequest;
import com.ixtania.myplay.activity.request.UserProfileRequest;
import com.ixtania.myplay.activity.request.ArtistContentRequest;
import com.ixtania.myplay.activity.request.ArtistFollowRequest;
import com.ixtania.myplay.activity.request.ArtistItemsRequest;
import com.ixtania.myplay.activity.request.LanguageUpdateRequest;
import com.ixtania.myplay.activity.request.LanguagesRequest;
import com.ixtania.myplay.activity.request.LeftMenuRequest;
import com.ixtania.myplay.activity.request.LiveStationRequest;
import com.ixtania.myplay.activity.request.MediaListingRequest;
import com.ixtania.myplay.activity.request.PlaylistListingRequest;
import com.ixtania.myplay.activity.request.ProfileFavoritesRequest;
import com.ixtania.myplay.activity.request.PushTokenRequest;
import com.ixtania.myplay.activity.request.RadioListingRequest;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.content.ContentQuery;
import com.ixtania.myplay.activity.data.dao.ixtania.Category;
import com.ixtania.myplay.activity.data.dao.ixtania.ContentPingIxtania;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.DiscoverSearchResultIndexer;
import com.ixtania.myplay.activity.data.dao.ixtania.DownloadOperationType;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaLoginType;
import com.ixtania.myplay.activity.data.dao.ixtania.MIActivityType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaCategoryType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Mood;
import com.ixtania.myplay.activity.data.dao.ixtania.MusicCategoriesResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.PlayerOption;
import com.ixtania.myplay.activity.data.dao.ixtania.RedeemCouponType;
import com.ixtania.myplay.activity.data.dao.ixtania.SubscriptionAutoRenewal;
import com.ixtania.myplay.activity.data.dao.ixtania.SubscriptionStatusResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.SubscriptionType;
import com.ixtania.myplay.activity.data.dao.ixtania.Tempo;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.ixtania.social.ProfileLeaderboard;
import com.ixtania.myplay.activity.data.preferences.AppConfig;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.model.ContentType;
import com.ixtania.myplay.activity.playlist.Playlist;
import com.ixtania.myplay.activity.player.PlayQueue;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.services.FavoriteArtistService;
import com.ixtania.myplay.activity.services.ImagePrefetchingService;
import com.ixtania.myplay.activity.services.Stream_History_Service;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.util.Analytics;
import com.ixtania.myplay.activity.util.AnalyticsHelper2;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppConstants;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppboyTracker;
import com.ixtania.myplay.activity.util.FileManager;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.ShareHelper;
import com.ixtania.myplay.activity.util.analytics.AppsFlyerTracker;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.ixtania.myplay.activity.util.analytics.IxtaniaTracker;
import com.vvproduction.jiosaavn.R;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Central data manager object for the application. <br />
 * The object is able to operate against the remote Api web gateway and a cache
 * data storage. <br />
 * Pattern for this class follows Singleton.
 */
public class DataManager {

	/**
	 * Current MediaItem manipulated.
	 */
	public static MediaItem currentMediaItem;

	/**
	 * Current PlayerOption selected.
	 */
	public static PlayerOption currentPlayerOption;

	/**
	 * Current callback to API responses.
	 */
	public static ResponseListener currentCallback;

	/**
	 * Single instance of this class.
	 */
	private static DataManager instance;

	/**
	 * Save the screen density.
	 */
	private static String screenClass;

	/**
	 * Handler used to post ping events.
	 */
	private Handler handler;

	/**
	 * Token to signal initialization completed.
	 */
	private boolean initialized;

	/**
	 * The device's filesystem directory to place downloaded files.
	 */
	private File downloadFolder;

	/**
	 * Request handler for home and media details requests.
	 */
	private ApiClient mainRequest = null;

	/**
	 * Request handler for continue listening requests.
	 */
	private ApiClient queueRequest = null;

	/**
	 * Request handler for home section requests.
	 */
	private ApiClient sectionRequest = null;

	/**
	 * Request handler for track update and search suggest requests.
	 */
	private ApiClient streamRequest = null;

	/**
	 * Request handler for track save requests.
	 */
	private ApiClient trackRequest = null;

	/**
	 * Request handler for track play requests.
	 */
	private ApiClient infoRequest = null;

	/**
	 * Request handler for auto suggest requests.
	 */
	private ApiClient autoSuggestRequest = null;

	/**
	 * Request handler for discover search and radio requests.
	 */
	private ApiClient searchRequest = null;

	/**
	 * Request handler for similar media requests.
	 */
	private ApiClient similarRequest = null;

	/**
	 * Request handler for payment/subscription requests.
	 */
	private ApiClient payRequest = null;

	/**
	 * Request handler for subscription coupon requests.
	 */
	private ApiClient couponRequest = null;

	/**
	 * Request handler for bookmark and playlist add requests.
	 */
	private ApiClient bookmarkRequest = null;

	int pendingCount = 0;

	private ApiClient eventRequest = null;

	/**
	 * Request handler for leaderboard requests.
	 */
	private ApiClient leaderboardRequest = null;

	/**
	 * Request handler for live radio requests.
	 */
	private ApiClient liveRadioRequest = null;

	/**
	 * Control whether a ping in currently in progress.
	 */
	volatile boolean pingInProgress = false;

	/**
	 * Ixtania application context.
	 */
	private Context context;

	/**
	 * Android's service used for downloading purposes.
	 */
	private DownloadManager downloadManager;

	/**
	 * Control application configurations data.
	 */
	private AppConfig appConfig;

	/**
	 * Getting application settings and other related data
	 */
	private final AppPreferences settings;

	/**
	 * Getting device specific details.
	 */
	private final DeviceInfo deviceInfo;

	/**
	 * The helper class for handling low-level mechanics of storing cached data.
	 */
	private CacheStore cacheStore;

	/**
	 * The filesystem manager.
	 */
	private FileManager fileManager;

	/**
	 * Private constructor for data manager singleton class.
	 * 
	 * @param context
	 *            Ixtania application context.
	 */
	private DataManager(Context context) {

		this.context = context;
		downloadManager = (DownloadManager) this.context
				.getSystemService(Context.DOWNLOAD_SERVICE);

		this.appConfig = AppConfig.getInstance(this.context);
		this.settings = AppPreferences.getInstance(this.context);
		this.deviceInfo = DeviceInfo.getInstance(this.context);
		this.cacheStore = new CacheStore(this.context);
		this.fileManager = new FileManager(getContext());
		screenClass = getScreenDensity();

		setInitialized(false);
	}

	synchronized public void flush() {
	}

	/**
	 * Clear the instance held.
	 */
	private void clearInstance() {
		instance = null;
	}

	/**
	 * Post a Runnable that sends the next pending ping event.
	 */
	private void schedulePingSend() {

		final ContentPingIxtania head = AudioCacheManager.getNextPendingEvent(context);

		if (isNetworkConnected() && context != null && head != null) {

			if (handler == null) {

				handler = new Handler(Looper.getMainLooper());
			}
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (isNetworkConnected() && context != null) {
						sendPing(context, head);

					}
				}
			});
		}
	}

	/**
	 * Fetch and convert the media type to the category type.
	 * 
	 * @param category
	 *            The category name.
	 * @return the parsed integer.
	 */
	public static int getCategoryId(MediaCategoryType category) {

		return category == MediaCategoryType.LATEST ? 200012
				: category == MediaCategoryType.POPULAR ? 200014 : 200013;
	}

	/**
	 * Get instance of the DataManager object. If none exists one is initialized
	 * and returned.
	 * 
	 * @param context
	 *            application context.
	 * @return DataManager instance object.
	 */
	public static final DataManager getInstance(Context context) {

		DataManager dataManager;
		synchronized (DataManager.class) {
			if (instance == null) {
				instance = new DataManager(context);
			}
			dataManager = instance;
		}
		return dataManager;
	}

	/**
	 * Fetch the application version name from the package manager.
	 * 
	 * @param context
	 *            application context.
	 * @return the version name, or null if the package is not found
	 */
	public static String getAppVersion(Context context) {
		String versionName = null;
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	/**
	 * Construct parameter for tempo as a string.
	 * 
	 * @param tempos
	 *            List of the Tempo type to include with the returning string
	 *            path.
	 * @return String representation of the tempo names as a single string.
	 */
	private String buildTempoParam(List<Tempo> tempos) {
		String tempo = Tempo.AUTO.toString();
		if (!AppUtils.isListEmpty(tempos)) {
			StringBuilder opt = new StringBuilder();
			int last = tempos.size() - 1;
			for (int i = 0; i <= last; i++) {
				opt.append(tempos.get(i).toString().toLowerCase());
				if (i < last) {
					opt.append(",");
				}
			}
			tempo = opt.toString();
		}
		return tempo;
	}

	/**
	 * Get a string representing a flag used by the version quality.
	 * 
	 * @param context
	 *            Application context
	 * @return the string as a flag
	 */
	public static String getDensityParam(Context context) {

		String density = null;
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		if (displayMetrics != null) {
			try {

				if (displayMetrics.widthPixels <= 240) {
					String widthClass = "pidl";
					density = "";

				} else if (displayMetrics.widthPixels <= 320) {
					String widthClass = "mpid";
					density = "";

				} else if (displayMetrics.widthPixels <= 480) {
					String widthClass = "";
					density = "";

				} else {
					String widthClass = "";
					density = "";

				}
			} catch (Exception e) {
			}
		}

		// Fall back to the display density.
		if (TextUtils.isEmpty(density)) {
			int displayDensity = context.getResources().getDisplayMetrics().densityDpi;
			switch (displayDensity) {
			case DisplayMetrics.DENSITY_LOW:
				density = "";
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				density = "";
				break;
			case DisplayMetrics.DENSITY_HIGH:
				density = "";
				break;
			case DisplayMetrics.DENSITY_XHIGH:
			case 480:
				density = "";
				break;
			default:
				density = "";
				break;
			}
		}

		return density;
	}

	/**
	 * Send playback events to the analytics trackers. Offline, stream and radio
	 * events are addressed.
	 * 
	 * @param context
	 *            Application context.
	 * @param pl
	 *            The object containing the required information about the
	 *            streaming.
	 */
	private void logPlaybackEvent(Context context, ContentPingIxtania pl) {
		Track track = pl.getTrack();
		if (track != null) {

			if (pl.getStreamType().equals("offline_stream")) {

				if (pl.getContentType().equals("video")) {
					AppboyTracker.logTrackEvent(context,
							AppboyTracker.PlayedVideoOffline, track);
					Logger.logEvent(
							"Appboy Event posted. Offline" + pl.getContentType(), true);
					AppsFlyerTracker.trackMediaPlay(getContext(), "video",
							pl.getContentId(), "offline", pl.getDuration());
					CommonAnalytics.trackStreamEvent(this.context,
							CommonAnalytics.eventStream, track, pl.getDuration(),
							pl.getTotalDuration(), CommonAnalytics.valueVideo,
							CommonAnalytics.valueOffline);
					IxtaniaTracker.sendPlaybackPing(pl);

				} else {
					if (pl.getDuration() >= 1) {
						CommonAnalytics.trackStreamEvent(this.context,
								CommonAnalytics.eventStream, track,
								pl.getDuration(), pl.getTotalDuration(),
								CommonAnalytics.valueAudio,
								CommonAnalytics.valueOffline);
						IxtaniaTracker.sendPlaybackPing(pl);
					}
					if (pl.getDuration() > 10) {

						Logger.logEvent(
								"Appboy Event posted. Offline" + pl.getContentType(), true);
						AppboyTracker.logTrackEvent(context,
								AppboyTracker.PlayedSongOffline, track);

						AppsFlyerTracker.trackMediaPlay(getContext(), "audio",
								String.valueOf(track.getId()), "offline",
								pl.getDuration());
					}
				}

			} else if (pl.getStreamType().equals("stream")) {

				if (pl.getContentType().equals("video")) {
					// Video
					AppboyTracker.logTrackEvent(context,
							AppboyTracker.PlayedVideoOnline, track);
					CommonAnalytics.trackStreamEvent(this.context,
							CommonAnalytics.eventStream, track, pl.getDuration(),
							pl.getTotalDuration(), CommonAnalytics.valueVideo,
							CommonAnalytics.valueOnline);
					Logger.logEvent("Appboy Event posted." + pl.getContentType(),
							false);
					IxtaniaTracker.sendPlaybackPing(pl);

					if (pl.getDuration() > 10) {
						// Apsalar Event
						AppsFlyerTracker.trackMediaPlay(getContext(), "video",
								pl.getContentId(), "online", pl.getDuration());

						settings.incrementStreamCount();
						if (pl.getDuration() >= 30 && !settings.isFirstStreamSent()) {
							AppsFlyerTracker.trackContentEvent(getContext(),
									"first_stream", pl.getContentId());
							settings.setFirstStreamSent(true);
						}
						if (settings.getStreamCount() == 20) {
							AppsFlyerTracker.trackSimpleEvent(getContext(),
									"stream_20");
						}

					}

				} else if (!TextUtils.isEmpty(pl.getSourceScreen())) {

					if (!pl.getSourceScreen().equals("discovery")
							&& !pl.getSourceScreen().equals(
									AnalyticsKeys.ScreenSource.mood_radio
											.toString())) {

						if (track.getMediaType() != null
								&& (track.getMediaType() == MediaType.ARTIST
										|| track.getMediaType() == MediaType.ARTIST_OLD)) {
							if (track.getDetails() != null
									&& track.getDetails() instanceof MediaItem) {
								track.setArtistName(((MediaItem) track.getDetails())
										.getTitle());
							}
							if (pl.getDuration() >= 1) {
								CommonAnalytics.trackStreamEvent(this.context,
										CommonAnalytics.eventStream, track,
										pl.getDuration(), pl.getTotalDuration(),
										CommonAnalytics.valueRadio,
										CommonAnalytics.valueOnline);
								IxtaniaTracker.sendPlaybackPing(pl);
							}
							if (pl.getDuration() > 10) {

								Logger.logEvent(
										"Appboy Event posted. Recent on_demand_radio",
										false);

								if (track.isEraRadio()) {
									AppboyTracker.logTrackEvent(context,
											AppboyTracker.PlayedEraRadio, track);
								} else if (track.getMediaType() == MediaType.ARTIST_OLD) {
									AppboyTracker.logTrackEvent(context,
											AppboyTracker.PlayedArtistRadio, track);
								} else {
									AppboyTracker.logTrackEvent(context,
											AppboyTracker.PlayedOnDemandRadio, track);
								}

								AppsFlyerTracker.trackMediaPlay(getContext(),
										"radio", String.valueOf(track.getId()),
										"online", pl.getDuration());
							}

						}

					} else {
						if (pl.getDuration() >= 1) {
							CommonAnalytics.trackStreamEvent(this.context,
									CommonAnalytics.eventStream, track,
									pl.getDuration(), pl.getTotalDuration(),
									CommonAnalytics.valueRadio,
									CommonAnalytics.valueOnline);
							IxtaniaTracker.sendPlaybackPing(pl);
						}

						if (pl.getDuration() > 10) {

							Logger.logEvent("Appboy Event posted. discovery",
									false);
							AppboyTracker.logTrackEvent(context,
									AppboyTracker.PlayedDiscover, track);
							AppsFlyerTracker.trackMediaPlay(getContext(),
									"radio", String.valueOf(track.getId()),
									"online", pl.getDuration());
						}
					}
				}
			}

		}

	}

	/**
	 * Get the screen density param.
	 * 
	 * @return The screenClass parameter.
	 */
	public static String getScreenClass() {

		return screenClass;
	}

	/**
	 * Prefetch the images using the service.
	 */
	public void startImagePrefetch() {
		Map<String, Object> cachedResponse = cacheStore.getPrefetchResponse();
		boolean sucess = this.settings.isImagePrefetchCompleted()
				&& this.settings.isImagePrefetchEnabled();

		Logger.logMessage("set date:" + this.settings.getImagePrefetchDate());
		Logger.logMessage("current date:"
				+ AppUtils.formatDate(System.currentTimeMillis(), ""));
		if (!settings.getImagePrefetchDate().equals(
				AppUtils.formatDate(System.currentTimeMillis(), "")))

			sucess = false;

		if (cachedResponse == null || sucess == false) {
			Intent imageService = new Intent(getContext(),
					ImagePrefetchingService.class);
			context.startService(imageService);
		}

	}

	/**
	 * Get the cached store object.
	 * 
	 * @return The CacheStore object.
	 */
	public CacheStore getCacheStore() {
		return cacheStore;
	}

	/**
	 * Send the stored pending subscription stream event, then clear it.
	 */
	public void sendSubscriptionEvent() {

		try {

			String subscriptionUpdate = getAppPreferences().getPendingSubscriptionEvent();

			if (!TextUtils.isEmpty(subscriptionUpdate)) {
				JSONObject obj = new JSONObject(subscriptionUpdate);
				HashMap<String, Object> params = new HashMap<>();
				params.put(CommonAnalytics.keySource,
						obj.getString(CommonAnalytics.keySource));
				params.put(CommonAnalytics.keyLastSource,
						obj.getString(CommonAnalytics.keyLastSource));
				params.put(CommonAnalytics.keyContentId,
						obj.getLong(CommonAnalytics.keyContentId));
				params.put(CommonAnalytics.keyLanguage,
						obj.getString(CommonAnalytics.keyLanguage));
				params.put(CommonAnalytics.keySourceName,
						obj.getString(CommonAnalytics.keySourceName));

				params.put(CommonAnalytics.keySubscriptionStatus,
						obj.getString(CommonAnalytics.keySubscriptionStatus));
				if (obj.has(CommonAnalytics.keyConnectionType))
					params.put(CommonAnalytics.keyConnectionType,
							obj.getString(CommonAnalytics.keyConnectionType));

				params.put(CommonAnalytics.keyLoginStatus,
						obj.getString(CommonAnalytics.keyLoginStatus));

				params.put(CommonAnalytics.keyConsumptionType,
						obj.getString(CommonAnalytics.keyConsumptionType));

				if (obj.has(CommonAnalytics.keyDeviceModel))
					params.put(CommonAnalytics.keyDeviceModel,
							obj.getString(CommonAnalytics.keyDeviceModel));

				params.put(CommonAnalytics.keyDeviceBrand,
						obj.getString(CommonAnalytics.keyDeviceBrand));

				params.put(CommonAnalytics.keyContentType,
						obj.getString(CommonAnalytics.keyContentType));
				params.put(CommonAnalytics.keyDuration,
						obj.getInt(CommonAnalytics.keyDuration));
				CommonAnalytics.trackEvent(getContext(),
						CommonAnalytics.eventStream, params);
				IxtaniaTracker.sendMediaStreamEvent(String.valueOf(obj.getLong(CommonAnalytics.keyContentId)),"","108","","1",obj.getInt(CommonAnalytics.keyDuration),obj.getInt(CommonAnalytics.keyBufferTime),obj.getString(CommonAnalytics.keySource));
				getAppPreferences().setPendingSubscriptionEvent(null);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}

	}

	/**
	 * Send the stream events for the last played song, unless it is the song
	 * currently playing.
	 */
	public void sendLastPlayedStreamEvent() {
		try {

			// current playing same song
			ContentPingIxtania resumePlayM = settings.getLastPlayedStream();
			if (resumePlayM != null
					&& !TextUtils.isEmpty(resumePlayM.getContentId())) {

				String songId = resumePlayM.getContentId();
				if (PlayerService.instance != null
						&& PlayerService.instance.getPlayMode() == PlayerMode.MUSIC) {

					if (PlayerService.instance.getCurrentTrack() != null
							&& PlayerService.instance.isPlaying() == true
							&& (("" + PlayerService.instance.getCurrentTrack()
									.getId()).equals(songId))) {

						return;
					}
				}

				PlayerMode playerMode = PlayerMode.MUSIC;

				String songFlag = resumePlayM.getContentType();

				if (songFlag.equals("music")) {
					playerMode = PlayerMode.MUSIC;
				} else if (songFlag.equals("demand_radio")) {
					playerMode = PlayerMode.TOP_ARTISTS_RADIO;
				} else if (songFlag.equals("radio")) {
					return;
				}

				settings.setLastPlayedStream("");
				int playedDuration = resumePlayM.getDuration();
				Track track = resumePlayM.getTrack();
				int j = resumePlayM.getTotalDuration();

				try {
					Object ob = track.getDetails();
					if (ob != null) {
						if (ob instanceof LinkedTreeMap) {
							LinkedTreeMap<?, ?> re = (LinkedTreeMap<?, ?>) ob;
							JsonObject jsonObject = GsonProvider
									.getInstance()
									.getGson(
											GsonProvider.TYPE_DEFAULT)
									.toJsonTree(re).getAsJsonObject();
							MediaItem bu = GsonProvider
									.getInstance()
									.getGson(
											GsonProvider.TYPE_DEFAULT)
									.fromJson(jsonObject, MediaItem.class);
							track.setDetails(bu);

						}

					}
				} catch (Exception e) {
					Logger.logException(e);
				}

				if (playerMode != PlayerMode.TOP_ARTISTS_RADIO) {

					if (playerMode != PlayerMode.DISCOVERY_MUSIC) {

						if (playedDuration >= 1) {

							CommonAnalytics.trackStreamEvent(context,
									CommonAnalytics.eventStream, track,
									playedDuration, j,
									CommonAnalytics.valueAudio,
									CommonAnalytics.valueOnline);
							IxtaniaTracker.sendPlaybackPing(resumePlayM);
						}
					}
					if (playerMode != PlayerMode.DISCOVERY_MUSIC) {

						if (playedDuration > 10) {

							AppboyTracker.logTrackEvent(context,
									AppboyTracker.PlayedSongOnline, track);
							Logger.logEvent(
									"Appboy Event posted." + resumePlayM.getContentType(),
									false);
							AppsFlyerTracker.trackMediaPlay(getContext(),
									"audio", String.valueOf(track.getId()),
									"online", playedDuration);
							settings.incrementStreamCount();
							if (resumePlayM.getDuration() >= 30
									&& !settings.isFirstStreamSent()) {
								AppsFlyerTracker.trackContentEvent(
										getContext(), "first_stream",
										String.valueOf(track.getId()));
								settings.setFirstStreamSent(true);
							}
							if (settings.getStreamCount() == 20) {
								AppsFlyerTracker.trackSimpleEvent(
										getContext(), "stream_20");
							}
						}
					}
				} else {
					addEvent(context, resumePlayM);
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Send the events for the last played video, unless it is the video
	 * currently playing. The latest played record is retrieved from the
	 * application settings.
	 */
	public void sendLastVideoPlayedEvent() {
		ContentPingIxtania resumePlayM = settings.getLastPlayedVideo();
		if (resumePlayM != null && !TextUtils.isEmpty(resumePlayM.getContentId())) {

			try {
				String startTime = resumePlayM.getEventStartTimestamp();
				if (!TextUtils.isEmpty(startTime)
						&& HomeActivity.instance != null
						&& HomeActivity.instance.getVideoView() != null) {
					String currentPlayerTime = HomeActivity.instance
							.getVideoView().getEventStartTimestamp();

					if (!TextUtils.isEmpty(currentPlayerTime)
							&& currentPlayerTime.equals(startTime)) {
						Logger.logWarning("sendLastVideoPlayedStreamEvent",
								"sendLastVideoPlayedStreamEvent :: Video Already Playing");
						return;
					}
				}
			} catch (Exception e) {
				Logger.logException(e);
			}

			settings.setLastPlayedVideo("");

			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put(AnalyticsKeys.AnalyticsKey2.Title.toString(),
						resumePlayM.getTitle());
				Logger.logWarning("DataManager",
						"playCurrentPostion Duration: 1 "
								+ resumePlayM.getDuration());

				params.put(AnalyticsKeys.AnalyticsKey2.Duration.toString(),
						String.valueOf(resumePlayM.getDuration()));
				AnalyticsTracker.logEventData(
						AnalyticsKeys.AnalyticsKey.VideoPlayed.toString(), params);
			} catch (Exception e) {
				Logger.logException(e);
			}

			try {
				AppConstants.PlaybackMode playbackMode = AppConstants.PlaybackMode.STREAM;
				if (resumePlayM.getStreamType().equals("offline_stream")) {
					playbackMode = AppConstants.PlaybackMode.CACHED;
				}

				addEvent(getContext(), resumePlayM);
				AudioCacheManager.updateVideoPlayStats(getContext(),
						resumePlayM.getDuration(), 1);
				if (playbackMode == AppConstants.PlaybackMode.CACHED) {
					Logger.logInfo("DataManager",
							"Play Apsalar event posted");
					if (resumePlayM.getDuration() > 10) {
						ShareHelper.shareTextWithSubject(getContext(), "",
								"Offline");
						ShareHelper.shareText(getContext(),
								"");
					}
					Set<String> params = AppUtils.getUserTags();
					if (!params.contains("offline_videoplayed")) {
						params.add("offline_videoplayed");
						AppUtils.saveUserTags(params);
					}
				} else {
					Logger.logInfo("DataManager",
							"Play Apsalar event posted");
					if (resumePlayM.getDuration() > 10) {
						ShareHelper.shareTextWithSubject(getContext(), "",
								"Online");
						ShareHelper.shareText(getContext(),
								"");
					}
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	/**
	 * Send the events for the last played live radio channel.
	 */
	public void sendLiveRadioPlayedEvent() {

		try {

			// current playing same song
			ContentPingIxtania resumePlayM = settings.getLastPlayedStream();
			if (resumePlayM == null
					|| TextUtils.isEmpty(resumePlayM.getContentId())) {
				return;
			}

			String songId = resumePlayM.getContentId();
			if (PlayerService.instance != null
					&& PlayerService.instance.getPlayMode() == PlayerMode.MUSIC
					&& PlayerService.instance.getCurrentTrack() != null
					&& PlayerService.instance.isPlaying()
					&& ("" + PlayerService.instance.getCurrentTrack().getId())
							.equals(songId)) {
				return;
			}

			settings.setLastPlayedStream("");

			Map<String, String> params = new HashMap<String, String>();
			params.put(AnalyticsKeys.AnalyticsKey2.Title.toString(),
					resumePlayM.getTitle());
			params.put(AnalyticsKeys.AnalyticsKey2.Duration.toString(), String.valueOf(0));
			params.put(AnalyticsKeys.AnalyticsKey2.Type.toString(), AnalyticsKeys.PlayType.LiveRadio
					.toString());

			AnalyticsTracker
					.logEventData(AnalyticsKeys.AnalyticsKey.SongPlayed.toString(), params);
			Logger.logEvent("GA Event posted.", false);

			AppConstants.PlaybackMode playbackMode = AppConstants.PlaybackMode.STREAM;
			Track resumeTrack = PlayerService.instance.getCurrentTrack();

			if (playbackMode == AppConstants.PlaybackMode.CAST) {

				HashMap<String, String> attributes = new HashMap<String, String>();
				attributes.put("channel_index",
						String.valueOf(resumePlayM.getContentId()));
				attributes.put("channel_name", resumePlayM.getTitle());
				attributes.put("source", resumeTrack.getSource());

				AnalyticsHelper2
						.addUserProperties(getContext(), attributes);

				attributes.put("cast_device", "chromecast");
				AnalyticsHelper2.logMediaEvent(
						Long.parseLong(resumePlayM.getContentId()),
						ContentType.track, String.valueOf(0), attributes,
						0L, false);
			}

			Bundle initialParams = new Bundle();
			initialParams.putString("stream_type", "online");
			initialParams.putString("content_type", "song");
			initialParams.putString("subscription_type",
					settings.getSubscriptionPlanType());
			initialParams.putString("app_version", getAppVersion(context));
			initialParams.putString("content_id", resumePlayM.getContentId());

			initialParams.putString("source" + 1, "radio_live");
			if (resumeTrack.getSourceSection() != null
					&& resumeTrack.getSourceSection().contains(
							"Recently_played_radio_live")) {
				Analytics.putSources(initialParams, resumeTrack.getSourceSection(), null);

			} else {
				Analytics.putSources(initialParams, resumeTrack.getSourceSection(),
						"radio_live");
			}

			if (settings.isUserLoggedIn()) {
				initialParams.putString("login_type", "logged_in");
			} else {

				if (settings.getLoginStatus().equalsIgnoreCase(
						AppboyTracker.LoggedOut)) {
					initialParams.putString("login_type", "logged_out");
				} else {
					initialParams.putString("login_type", "silent");
				}

			}

			Analytics.logStreamEvent(context, initialParams);

			CommonAnalytics.trackStreamStart(context, "Radio", resumePlayM.getContentId());
			String albumId = "";
			String hasAlbum = "";
			if (resumeTrack.getAlbumId() != 0L) {
				albumId = "" + resumeTrack.getAlbumId();
				hasAlbum = "1";
			}
			IxtaniaTracker.sendMediaStreamStartEvent(String.valueOf(resumeTrack.getId()), albumId, "21", hasAlbum, "1", (int) (PlayerBarFragment.getPlayDuration() / 1000L), "radio_live");
			resumePlayM.setPlayDurationMillis(PlayerBarFragment.getPlayDuration());
			addEvent(context, resumePlayM);

			ShareHelper.shareText(getContext(),
					"");
			ShareHelper.shareText(getContext(), "");
			final MediaItem mediaItem = new MediaItem(
					Long.parseLong(resumePlayM.getContentId()), resumeTrack
							.getTitle().toString(), "", "", "", "",
					MediaType.TRACK.toString(), 0, 0L, resumeTrack.getSource());
			if (handler == null) {

				handler = new Handler(Looper.getMainLooper());
			}
			handler.post(new Runnable() {

				@Override
				public void run() {

					AppboyTracker.playLiveRadio(getContext(), mediaItem);
					Logger.logWarning("LiveRadioPlayedStreamEvent",
							"LiveRadioPlayedStreamEvent::::: Send 2");
				}
			});

			Logger.logWarning("LiveRadioPlayedStreamEvent",
					"LiveRadioPlayedStreamEvent::::: Send");
			Logger.logEvent("Apsalar Event posted.RPO", false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Logger.logWarning("LiveRadioPlayedStreamEvent",
				"LiveRadioPlayedStreamEvent::::: 2");

	}

	/**
	 * Get the application context.
	 * 
	 * @return The application context as a Context object.
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * Create a PlayQueue object, initialized with available queue data for
	 * Music.
	 * 
	 * @param settings
	 *            The application preferences used for parsing.
	 * @return An instance of the PlayQueue object.
	 */
	public PlayQueue getStoredPlayingQueue(AppPreferences settings) {

		Logger.logWarning("DataManager",
				"DataManager getStoredPlayingQueueMusic:: Start");

		PlayQueue playQueue;
		try {

			if (settings.getPlayingQueueJson() == null) {
				playQueue = new PlayQueue(null, 0, PlayerService.instance);

			} else {

				List<Track> playingQueue = parseTracksFromQueue(settings);

				Logger.logWarning("DataManager",
						"DataManager getStoredPlayingQueueMusic:: End");
				playQueue = new PlayQueue(playingQueue, 0,
						PlayerService.instance);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.logException(e);
			playQueue = new PlayQueue(null, 0, PlayerService.instance);
		}

		return playQueue;
	}

	/**
	 * Build a download payment url as a string.
	 * 
	 * @param contentId
	 *            The content id to download.
	 * @param albumId
	 *            The album id of the content.
	 * @return The URL as a string.
	 */
	public String buildDownloadUrl(long contentId, long albumId) {
		String authToken = AppUtils.getAuthToken("" + settings.getUserId());

		String url = appConfig.getPaymentServerUrl() + "?auth=" + authToken
				+ "&identity=" + settings.getUserId()
				+ "&product=samplemusic&platform=android"
				+ DeviceInfo.getDeviceParams(context)
				+ "&billing=download&aff_code=" + settings.getAffiliateCode()
				+ "&content_id=" + contentId + "&album_id=" + albumId;

		if (!TextUtils.isEmpty(settings.getSourceParam())) {
			url = url + "&source=" + settings.getSourceParam();
		}
		if (!TextUtils.isEmpty(settings.getDisplayLanguage())) {
			url = url + "&dlang=" + settings.getDisplayLanguage();
		}
		return !TextUtils.isEmpty(settings.getDeeplink()) ? url + "&deeplink="
				+ settings.getDeeplink() : url;
	}

	/**
	 * Send a download REST/Web request, for an item.
	 * 
	 * @param albumId
	 *            The id of the item to download.
	 * @param operationType
	 *            The type of operation.
	 * @param fileType
	 *            The file type to download, e.g. mp4
	 * @param fileQuality
	 *            The file quality for the download operation.
	 */
	public void enqueueDownload(int durationInMinutes, long albumId,
			String cost, String type, DownloadOperationType operationType,
			ResponseListener callback, String contentTypeParam,
			String resourceTypeParam, String fileType, String fileQuality) {
		String serverUrl = appConfig.getDownloadServerUrl();
		ApiClient downloadRequest = new ApiClient();

		if (operationType == DownloadOperationType.CONTENT_DELIVERY) {
			serverUrl = appConfig.getPaymentServerUrl();
		}

		DownloadTaskRequest r = new DownloadTaskRequest(serverUrl,
				settings.getUserId(), String.valueOf(albumId), operationType,
				fileType, fileQuality);
		CallbackRequest callbackRequest = new CallbackRequest(callback, context,
				r);
		downloadRequest.execute(callbackRequest, callback, context);
	}

	/**
	 * Send a share web/REST request
	 * 
	 * @param contentId
	 *            The id of the media item.
	 * @param mediaType
	 *            The type of the media item.
	 */
	public void sendShare(int contentId, String mediaType, String provider,
			String text, ResponseListener callback) {

		ApiClient shareRequest = new ApiClient();

		// A track is sent to the server as a song.
		String typeParam = MediaType.getMediaItemByName(mediaType) == MediaType.TRACK ? "song"
				: mediaType;

		ShareRequest request = new ShareRequest(appConfig.getSocialServerUrl(),
				appConfig.getAuthKey(), String.valueOf(contentId),
				typeParam, settings.getUserId(), provider, text);
		CallbackRequest callbackRequest = new CallbackRequest(callback, context,
				request);
		shareRequest.execute(callbackRequest, callback, context);
	}

	/**
	 * Send a platform user's count for a media item.
	 * 
	 * @param mediaId
	 *            The id of the media item.
	 * @param type
	 *            The type of the media item.
	 */
	public void getTrackStats(long mediaId, MediaType type, int page, int size,
			ResponseListener callback) {

		ApiClient v = new ApiClient();
		String mediaType = type.toString().toLowerCase();
		if (type == MediaType.TRACK)
			mediaType = "song";
		TrackStatsRequest request = new TrackStatsRequest(
				appConfig.getSocialServerUrl(), appConfig.getAuthKey(),
				String.valueOf(mediaId), mediaType, String.valueOf(page),
				String.valueOf(size), settings.getUserId());
		CallbackRequest callbackRequest = new CallbackRequest(callback, context,
				request);
		v.execute(callbackRequest, callback, context);
	}

	/**
	 * Send a REST request for fetching related content.
	 * 
	 * @param mediaId
	 *            The id of the item.
	 * @param type
	 *            The type of the item.
	 * @param language
	 *            The language as a string.
	 * @param genre
	 *            The name of the genre.
	 */
	public void getRelatedContent(long mediaId, MediaType type,
			String language, String genre, ResponseListener callback) {

		ApiClient v = new ApiClient();
		String mediaType = type.toString().toLowerCase();
		if (type == MediaType.TRACK)
			mediaType = "song";
		RelatedContentRequest request = new RelatedContentRequest(context,
				appConfig.getSocialServerUrl(), appConfig.getAuthKey(),
				String.valueOf(mediaId), mediaType, settings.getUserId(),
				language, genre);
		CallbackRequest callbackRequest = new CallbackRequest(callback, context,
				request);
		v.execute(callbackRequest, callback, context);
	}

	/**
	 * Send a continue listening REST request.
	 * 
	 * @param mediaId
	 *            The id of the item.
	 * @param continueListeningItems
	 *            The list of continue listening items; built from the other
	 *            parameters when empty.
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void saveContinueListening(long mediaId, String ContentQuery,
			String mediaType, Map<String, List<String>> ContentQueryOptions,
			ArrayList<ContinueListeningItem> continueListeningItems,
			ResponseListener callback, String imageUrl) {

		ArrayList<ContinueListeningItem> arrayList = continueListeningItems;
		if (!((continueListeningItems != null && continueListeningItems.size() > 0))) {
			if (!TextUtils.isEmpty(imageUrl)) {
				ArrayList<String> temp = new ArrayList<String>();
				temp.add(imageUrl);
				ContentQueryOptions.put("playlist_artwork", temp);
			}

			arrayList = new ArrayList<ContinueListeningItem>();
			arrayList.add(new ContinueListeningItem(mediaId, mediaType,
					ContentQuery, ContentQueryOptions));

		}
		AudioCacheManager.saveContinueListening(context, arrayList);
		if (queueRequest == null)
			queueRequest = new ApiClient();
		ContinueListeningRequest request = new ContinueListeningRequest(
				appConfig.getServerUrl(), settings.getUserId(), mediaId, ContentQuery,
				mediaType, ContentQueryOptions, arrayList);
		CallbackRequest callbackRequest = new CallbackRequest(callback, context,
				request);
		queueRequest.execute(callbackRequest, callback, context);
	}

	/**
	 * Send a home section REST request.
	 * 
	 * @param context
	 *            The Application context.
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void getHomeSections(Context context, ResponseListener callback) {
		if (mainRequest == null)
			mainRequest = new ApiClient();

		CallbackRequest callbackRequest = new CallbackRequest(callback, context,
				new HomeSectionRequest(context, settings.getHomeSectionsUrl()));

		mainRequest.execute(callbackRequest, callback, context);

	}

	/**
	 * Send a user playlist REST request.
	 * 
	 * @param context
	 *            The Application context.
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void getUserPlaylists(Context context, ResponseListener callback,
			String mediatype) {
		ApiClient request = new ApiClient();
		CallbackRequest callbackRequest = new CallbackRequest(callback,
				this.context, new UserPlaylistRequest(context, appConfig.getServerUrl(),
						settings.getUserId(), settings.getUserPlaylistFilter()));
		request.execute(callbackRequest, callback, this.context);
	}

	/**
	 * Store a playback event, log it and send it when allowed.
	 * 
	 * @param plEvent
	 *            streaming data used for ixtania events
	 */
	public void addEvent(Context context, ContentPingIxtania plEvent) {
		synchronized (this) {

			Logger.logInfo("PingSampleEventTrack", "DM :addEvent ");
			this.context = context;
			Logger.logWarning("set Name ::::::::", getClass().getSimpleName());
			if (plEvent != null) {

				plEvent.setTimestamp(System.currentTimeMillis());
				AudioCacheManager.savePendingEvent(this.context, plEvent);
				logPlaybackEvent(this.context, plEvent);

				if (AppUtils.isPingEnabled()) {
					sendPing(this.context, plEvent);

				}
			}
		}
	}

	/**
	 * Call for a search results REST request to the ixtania server.
	 * 
	 * @param context
	 *            The Application context.
	 * @param mediaType
	 *            The type of the required type.
	 * @param page
	 *            The page number to load.
	 * @param size
	 *            Number of items per page.
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void searchResults(Context context, MediaType mediaType, String Query,
			int page, int size, ResponseListener callback) {
		ApiClient request = new ApiClient();

		String densityParam = mediaType != MediaType.VIDEO
				&& mediaType != MediaType.VIDEO_PLAYLIST ? ImageUrlHelper
				.buildImageRule(0, getScreenDensity()) : ImageUrlHelper
				.buildImageRule(1, getScreenDensity());

		String section = "";

		if (mediaType == MediaType.ALBUM)
			section = settings.getAlbumSearchSection();
		else if (mediaType == MediaType.TRACK)
			section = settings.getTrackSearchSection();
		else if (mediaType == MediaType.PLAYLIST)
			section = settings.getPlaylistSearchSection();
		else if (mediaType == MediaType.VIDEO)
			section = settings.getVideoSearchSection();
		else if (mediaType == MediaType.ARTIST)
			section = settings.getArtistSearchSection();

		SearchResultsRequest r = new SearchResultsRequest(context,
				appConfig.getSocialServerUrl(), appConfig.getAuthKey(), Query,
				mediaType, section,
				densityParam, String.valueOf(page), String.valueOf(size));
		CallbackRequest callbackRequest = new CallbackRequest(callback,
				this.context, r);
		request.execute(callbackRequest, callback, this.context);

	}

	/**
	 * Call a user playlist REST request for a specific Ixtania user.
	 * 
	 * @param context
	 *            The Application context.
	 * @param platformIdentity
	 *            The id of the platform user; the current user when empty.
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void getUserPlaylistsFor(Context context,
			String platformIdentity, ResponseListener callback) {
		if (TextUtils.isEmpty(platformIdentity)) {
			platformIdentity = settings.getUserId();
		}
		UserPlaylistsRequest request = new UserPlaylistsRequest(context,
				appConfig.getSocialServerUrl(), appConfig.getAuthKey(),
				platformIdentity, settings.getUserPlaylistsFilter());
		ApiClient userPlaylistRequest = new ApiClient();
		CallbackRequest callbackRequest = new CallbackRequest(callback, this.context,
				request);
		userPlaylistRequest.execute(callbackRequest, callback, this.context);
	}

	/**
	 * Send a sign up or login request to the ixtania server.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void signUpOrLogin(ResponseListener callback) {
		login(callback, null, IxtaniaLoginType.signup_login_field);
	}

	/**
	 * Call a home listing REST request.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 * @param itemSize
	 *            the size of the column for the grid view.
	 */
	public void getHomeListing(ResponseListener callback,
			int itemSize) {
		if (sectionRequest == null) sectionRequest = new ApiClient();
		HomeListingRequest request = new HomeListingRequest(
				settings.getHomeListingUrl(), itemSize,
				settings.getContentLanguageParam());
		CallbackRequest callbackRequest = new CallbackRequest(callback, context,
				request);
		sectionRequest.execute(callbackRequest, callback, context);
	}

	/**
	 * Call a REST request for an item list, when the network is connected.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void getItemList(ResponseListener callback, int itemCode,
			int mediaCategoryId) {

		if (isNetworkConnected()) {
			ApiClient request = new ApiClient();
			CallbackRequest callbackRequest = new CallbackRequest(callback,
					context, new ItemListRequest(appConfig.getServerUrl(),
							itemCode, mediaCategoryId, settings.getUserId()));
			request.execute(callbackRequest, callback, context);
		}
	}

	/**
	 * Call a REST request for recommendations.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void getRecommendations(ResponseListener callback,
			int size, int page, String id) {

		try {
			ApiClient request = new ApiClient();
			CallbackRequest callbackRequest = new CallbackRequest(callback,
					context, new RecommendationRequest(context,
							settings.getUserId(), settings.getRecommendationUrl(), String.valueOf(size),
							String.valueOf(page), id));
			request.execute(callbackRequest, callback, context);
		} catch (Exception e) {
			Logger.logException(e);
		}

	}

	/**
	 * Call a bucket view REST request.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 * @param itemSize
	 *            The size of the column for the grid view.
	 * @param bucketId
	 *            the reference id of the bucket
	 */
	public void getBucketView(ResponseListener callback,
			int itemSize, String bucketId) {

		if (sectionRequest == null) sectionRequest = new ApiClient();

		BucketViewRequest request = new BucketViewRequest(
				settings.getBucketViewUrl(), itemSize, bucketId);
		CallbackRequest callbackRequest = new CallbackRequest(callback, context,
				request);
		sectionRequest.execute(callbackRequest, callback, context);
	}

	/**
	 * Call a genre or contribution bucket REST request.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 * @param itemSize
	 *            The size of the column for the grid view.
	 * @param bucketName
	 *            "genreBucketList" selects the genre bucket endpoint.
	 */
	public void getGenreBucket(ResponseListener callback,
			int itemSize, String bucketName, String GenresRequest) {

		if (sectionRequest == null) sectionRequest = new ApiClient();

		String endpoint = bucketName.equals("genreBucketList") ? settings
				.getGenreBucketUrl() : (settings.getContributionBucketUrl());

		GenreBucketRequest request = new GenreBucketRequest(endpoint,
				itemSize, GenresRequest);
		CallbackRequest callbackRequest = new CallbackRequest(callback, context,
				request);
		sectionRequest.execute(callbackRequest, callback, context);
	}

	/**
	 * Call an item list REST request with the given request method.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 * @param mediaType
	 *            the content types to request; spaces are replaced by commas.
	 * @param method
	 *            request method, to control whatever the method is POST or GET.
	 */
	public void getItemListByMethod(ResponseListener callback,
			long synchronizeItems, String requestSymbol, String mediaType,
			RequestMethod method) {

		if (isNetworkConnected()) {

			String uniqueMediaType = (mediaType == null || TextUtils
					.isEmpty(mediaType)) ? mediaType : (mediaType
					.contains(" ") && mediaType != null) ? mediaType.replace(
					" ", ",") : mediaType;

			ApiClient request = new ApiClient();
			CallbackRequest callbackRequest = new CallbackRequest(callback,
					context, new ItemListRequest(appConfig.getServerUrl(),
							synchronizeItems, requestSymbol, uniqueMediaType,
							method, settings.getUserId()));
			request.execute(callbackRequest, callback, context);
		}
	}

	/**
	 * Create, rename or change the tracks of a user playlist, or delete it.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 * @param playlistId
	 *            The id of the playlist; 0 to create one.
	 * @param playlistName
	 *            The name of the playlist.
	 * @param trackIds
	 *            The ids of the tracks to add or remove, joined with commas;
	 *            empty for none.
	 * @param method
	 *            The operation: CREATE, UPDATE or DELETE.
	 */
	public void sendPlaylistRequest(ResponseListener callback, long playlistId,
			String playlistName, String trackIds, RequestMethod method) {
		ApiClient request = new ApiClient();
		CallbackRequest callbackRequest = new CallbackRequest(callback,
				context, new ItemListRequest(appConfig.getServerUrl(),
						playlistId, playlistName, trackIds, method,
						settings.getUserId()));
		request.execute(callbackRequest, callback, context);
	}

	/**
	 * Call a media search REST request.
	 * 
	 * @param mediaType
	 *            The content type.
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void searchMedia(ResponseListener callback,
			MediaType mediaType, String name) {

		try {
			ApiClient searchRequest = new ApiClient();
			CallbackRequest callbackRequest = new CallbackRequest(callback,
					context, new MediaSearchRequest(context, settings.getUserId(),
							settings.getMediaSearchUrl(), mediaType, name));
			searchRequest.execute(callbackRequest, callback, context);
		} catch (Exception e) {
			Logger.logException(e);
		}

	}

	/**
	 * Call a playlist items REST request, when the network is connected.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 * @param playlist
	 *            The playlist object to handle.
	 */
	public void getPlaylistItems(ResponseListener callback,
			Playlist playlist, int mediaType, int page, int itemSize) {
		if (isNetworkConnected()) {
			ApiClient request = new ApiClient();
			CallbackRequest callbackRequest = new CallbackRequest(callback,
					context, new ItemListRequest(appConfig.getServerUrl(),
							playlist, settings.getUserId(), mediaType, page, itemSize));
			request.execute(callbackRequest, callback, context);
		}
	}

	/**
	 * Subscribe via Telco provider with the payment server url.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void fetchUrl(ResponseListener callback,
			String url) {
		fetchUrlAt(callback, url, 0L);
	}

	/**
	 * Call a paged media search request.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void searchMediaPaged(ResponseListener callback,
			String name, int type, int page, String subType) {
		try {
			ApiClient searchRequest = new ApiClient();
			CallbackRequest callbackRequest = new CallbackRequest(callback,
					context, new MediaSearchRequest(context, settings.getUserId(),
							settings.getMediaSearchUrl(), name, type, page, subType));
			searchRequest.execute(callbackRequest, callback, context);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Subscribe via Telco provider with the payment server url.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void fetchUrlAt(ResponseListener callback,
			String url, long startTimestamp) {
		subscribeViaTelco(appConfig.getPaymentServerUrl(), callback, url, startTimestamp);
	}

	/**
	 * Call a payment request to the Ixtania server.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void requestPayment(ResponseListener callback,
			String orderId, String email) {
		payRequest = new ApiClient();
		CallbackRequest callbackRequest = new CallbackRequest(callback, context,
				new PaymentRequest(context, appConfig.getPaymentServerUrl(), orderId, email));
		payRequest.execute(callbackRequest, callback, context);
	}

	/**
	 * Open a channel REST based request call.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 * @param mediaType
	 *            The requested content type.
	 * @param language
	 *            The content language.
	 * @param requestLimit
	 *            The limit of items per page.
	 */
	public void getChannel(ResponseListener callback,
			String mediaType, String language, int requestLimit) {
		if (sectionRequest == null) sectionRequest = new ApiClient();
		String screendensity = ImageUrlHelper.buildImageRule(1, getScreenDensity());
		ChannelRequest r = new ChannelRequest(
				settings.getChannelUrl(), mediaType, screendensity, language, requestLimit);
		sectionRequest.execute(new CallbackRequest(callback, context, r), callback, context);
	}

	/**
	 * Perform social login REST request.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 * @param type
	 *            The type of the provider for the social network.
	 */
	public void socialLogin(ResponseListener callback,
			String type, boolean isLogin) {
		if (sectionRequest == null) sectionRequest = new ApiClient();

		SocialLoginRequest x = new SocialLoginRequest(appConfig.getServerUrl(),
				settings.getUserId(), type, isLogin);
		CallbackRequest cbr = new CallbackRequest(callback, context, x);
		sectionRequest.execute(cbr, callback, context);
	}

	/**
	 * Perform a user login REST request.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 * @param params
	 *            Building variables for the request.
	 * @param ixtaniaLoginType
	 *            The type of login to perform.
	 */
	public void login(ResponseListener callback,
			Map<String, Object> params, IxtaniaLoginType ixtaniaLoginType) {

		if ((ixtaniaLoginType == IxtaniaLoginType.myplay_login)
				|| (ixtaniaLoginType == IxtaniaLoginType.myplay_signup)
				|| (ixtaniaLoginType == IxtaniaLoginType.myplay_signup_validation)
				|| (ixtaniaLoginType == IxtaniaLoginType.gigya_login)
				|| (ixtaniaLoginType == IxtaniaLoginType.mobile_login)
				|| (ixtaniaLoginType == IxtaniaLoginType.forgot_password)) {
			if (!params.containsKey("hardware_id")) {
				params.put("hardware_id", getDeviceInfo()
						.getHardwareId());
			}

			if(ixtaniaLoginType != IxtaniaLoginType.forgot_password){
				if (!params.containsKey("silent_user_id")) {
					params.put("silent_user_id", settings.getUserId());
				}
			}
		}
		ApiClient apiClient = new ApiClient();
		apiClient.execute(new LoginRequest(context, params,
				ixtaniaLoginType), callback, context);
	}

	/**
	 * Open a user subscription status REST request.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void getSubscriptionStatus(ResponseListener callback,
			boolean useCache, String token, Integer type) {
		ApiClient subscriptionRequest = new ApiClient();
		SubscriptionStatusRequest r = new SubscriptionStatusRequest(
				appConfig.getServerUrl(), appConfig.getAuthKey(),
				settings.getUserId(), useCache, token, type);
		CallbackRequest cbr = new CallbackRequest(callback, context, r);
		subscriptionRequest.execute(cbr, callback, context);
	}

	/**
	 * Send discover results REST request to the Ixtania server, after setting
	 * the discover attributes for analytics.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 * @param discover
	 *            The discover object holding the discover parameters.
	 * @param indexer
	 *            The search indexed for paging resolution.
	 */
	public void sendDiscoverResult(Discover discover,
			DiscoverSearchResultIndexer indexer, ResponseListener callback) {

		if (discover != null) {
			try {

				String str = discover.getMood().getName();
				if (!TextUtils.isEmpty(str)) {
					CommonAnalytics.setAttribute(context,
							AppboyTracker.LastDiscoverMood, str);
				}

				str = discover.getPreference();
				if (!TextUtils.isEmpty(str)) {
					CommonAnalytics.setAttribute(context,
							AppboyTracker.LastDiscoverPreference, str);
				}

				str = String.valueOf(discover.getEra().getStart());
				if (!TextUtils.isEmpty(str)) {
					CommonAnalytics.setAttribute(context,
							AppboyTracker.LastDiscoverEraStart, str);
				}

				str = String.valueOf(discover.getEra().getEnd());
				if (!TextUtils.isEmpty(str)) {
					CommonAnalytics.setAttribute(context,
							AppboyTracker.LastDiscoverEraEnd, str);
				}

				str = buildTempoParam(discover.getTempos());
				if (!TextUtils.isEmpty(str)) {
					CommonAnalytics.setAttribute(context,
							AppboyTracker.LastDiscoverTempo, str);
				}

				str = discover.getGenre();
				if (!TextUtils.isEmpty(str)) {
					CommonAnalytics
							.setAttribute(context,
									AppboyTracker.LastDiscoverEnglishGenre, str);
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}

		String densityParam = ImageUrlHelper
				.buildImageRule(2, getScreenDensity())
				+ ","
				+ ImageUrlHelper.buildImageRule(3, getScreenDensity());

		ApiClient discoverResultRequest = new ApiClient();

		DiscoverResultRequest r = new DiscoverResultRequest(
				appConfig.getServerUrl(), appConfig.getAuthKey(),
				settings.getUserId(), discover, indexer,
				densityParam);
		CallbackRequest cbr = new CallbackRequest(callback, context, r);
		discoverResultRequest.execute(cbr, callback, context);
	}

	/**
	 * Send a content list REST request to the Ixtania web service.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 * @param mediaContentType
	 *            The requested content type
	 * @param categoryType
	 *            The category to filter by.
	 * @param categoryObject
	 *            The Category object as the category.
	 */
	public void getContentList(MediaContentType mediaContentType,
			MediaCategoryType categoryType, Category categoryObject,
			String categoryId, String lastUpdateTimestamp,
			ResponseListener callback, String artistId) {
		String densityParam = null;
		if (mediaContentType == MediaContentType.MUSIC) {
			densityParam = ImageUrlHelper.buildImageRule(0, getScreenDensity()) + "";
		} else if (mediaContentType == MediaContentType.VIDEO) {
			densityParam = ImageUrlHelper.buildImageRule(1, getScreenDensity());
		}
		String endpoinUrl = appConfig.getServerUrl();

		if (mediaContentType == MediaContentType.VIDEO) {
			endpoinUrl = settings.getVideoContentListUrl();
		}

		ContentListRequest r = new ContentListRequest(context, endpoinUrl,
				appConfig.getAuthKey(), mediaContentType, categoryType,
				categoryObject, settings.getUserId(), categoryId,
				lastUpdateTimestamp, artistId, densityParam);
		ApiClient contentListRequest = new ApiClient();
		CallbackRequest cbr = new CallbackRequest(callback, context, r);
		contentListRequest.execute(cbr, callback, context);
	}

	/**
	 * Cache the content list result.
	 * 
	 * @param mediaContentType
	 *            The media content type requested.
	 * @param type
	 *            The requested media category type.
	 * @param items
	 *            The items to save.
	 */
	public void cacheContentList(MediaContentType mediaContentType,
			MediaCategoryType type, List<MediaItem> items) {
		cacheStore.storeMediaItems(mediaContentType, type, items);

	}

	/**
	 * Send a stream event for Ixtania server.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 * @param mediaItem
	 *            The item to create a stream event with.
	 */
	public void sendStreamEvent(MediaItem mediaItem, int streamPosition,
			String packageType, ResponseListener callback) {
		try {
			ApiClient addToPlaylistRequest = new ApiClient();
			StreamEventRequest r = new StreamEventRequest(
					context, packageType, String.valueOf(mediaItem.getId()),
					settings.getUserId(), settings.getStreamEventUrl(), mediaItem, streamPosition);
			CallbackRequest cbr = new CallbackRequest(callback, context, r);
			addToPlaylistRequest.execute(cbr, callback, context);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Delete an item. The required item id is read from the MediaItem
	 * instance.
	 * 
	 * @param media
	 *            The item needed for the operation.
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void deleteItem(MediaItem media, int deviceScreen, String itemId,
			String mediaType, ResponseListener callback, String MIActivityType) {
		if (media != null) {
			ItemDeleteRequest itemDeleteRequest = new ItemDeleteRequest(
					String.valueOf(media.getId()), false);
			ApiClient categoryRequest = new ApiClient();
			CallbackRequest cbr = new CallbackRequest(callback, context,
					itemDeleteRequest);
			categoryRequest.execute(cbr, callback, context);
		}
	}

	/**
	 * Get track information like stream URL's needed for the playback/caching
	 * from server.
	 * 
	 * @param mediaItem
	 *            The track to get information about.
	 * @param currentCallback
	 *            The reference for the response listener.
	 */
	public void getTrackInfo(MediaItem mediaItem,
			ResponseListener currentCallback) {
		String needRule = ImageUrlHelper.buildImageRule(2, getScreenDensity()) + ","
				+ ImageUrlHelper.buildImageRule(3, getScreenDensity()) + ","
				+ ImageUrlHelper.buildImageRule(1, getScreenDensity());
		if (mediaItem.getMediaType() == MediaType.ALBUM) {
			needRule = ImageUrlHelper.buildImageRule(2, getScreenDensity()) + ","
					+ ImageUrlHelper.buildImageRule(1, getScreenDensity());
		} else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
			needRule = "" + ImageUrlHelper.buildImageRule(2, getScreenDensity());
		}

		DataManager.currentMediaItem = mediaItem;
		DataManager.currentCallback = currentCallback;
		if (mainRequest == null) {
			mainRequest = new ApiClient();
		}
		TrackInfoRequest trackInfoRequest = new TrackInfoRequest(
				appConfig.getServerUrl(), settings.getUserId(), mediaItem, needRule);
		CallbackRequest cbr = new CallbackRequest(currentCallback, context,
				trackInfoRequest);
		mainRequest.execute(cbr, currentCallback, context);
	}

	/**
	 * Send a REST request to Ixtania server to get media details for player
	 * operation.
	 * 
	 * @param mediaItem
	 *            The track to get information about.
	 * @param playerOptionSelected
	 *            Reference for selected player options.
	 * @param currentCallback
	 *            The reference for the response listener.
	 */
	public void getMediaDetails(MediaItem mediaItem,
			PlayerOption playerOptionSelected, ResponseListener currentCallback) {
		String densityRule = ImageUrlHelper.buildImageRule(2, getScreenDensity()) + ","
				+ ImageUrlHelper.buildImageRule(3, getScreenDensity()) + ","
				+ ImageUrlHelper.buildImageRule(1, getScreenDensity());
		if (mediaItem.getMediaType() == MediaType.ALBUM) {
			densityRule = ImageUrlHelper.buildImageRule(2, getScreenDensity()) + ","
					+ ImageUrlHelper.buildImageRule(1, getScreenDensity());
		} else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
			densityRule = "" + ImageUrlHelper.buildImageRule(2, getScreenDensity());
		} else if ((mediaItem.getMediaContentType() == MediaContentType.VIDEO)
				&& (mediaItem.getMediaType() == MediaType.TRACK)) {
			densityRule = ImageUrlHelper.buildImageRule(1, getScreenDensity());
		} else if (mediaItem.getMediaType() == MediaType.TRACK) {
			densityRule = ImageUrlHelper.buildImageRule(2, getScreenDensity()) + ","
					+ ImageUrlHelper.buildImageRule(3, getScreenDensity()) + ","
					+ ImageUrlHelper.buildImageRule(1, getScreenDensity());
		} else if (mediaItem.getMediaContentType() == MediaContentType.VIDEO
				&& mediaItem.getMediaType() == MediaType.VIDEO) {
			densityRule = ImageUrlHelper.buildImageRule(1, getScreenDensity());
		}
		DataManager.currentMediaItem = mediaItem;
		DataManager.currentPlayerOption = playerOptionSelected;
		DataManager.currentCallback = currentCallback;

		if (mainRequest == null) {
			mainRequest = new ApiClient();
		}
		String endpoint = appConfig.getServerUrl();
		if (mediaItem.getMediaContentType() == MediaContentType.VIDEO) {
			endpoint = settings.getVideoDetailsUrl();
		}
		MediaDetailsParser r = new MediaDetailsParser(endpoint,
				appConfig.getAuthKey(), settings.getUserId(),
				mediaItem, playerOptionSelected, densityRule);
		CallbackRequest cbr = new CallbackRequest(currentCallback, context, r);
		mainRequest.execute(cbr, currentCallback, context);
	}

	/**
	 * Send a REST request to Ixtania server to get the details and the stream
	 * of a video for playback.
	 * 
	 * @param mediaItem
	 *            The video to get information about.
	 * @param mediaMode
	 *            The play mode of the video queue (not used by the request).
	 * @param listingId
	 *            The listing the video was opened from (not used by the
	 *            request).
	 * @param mediaLanguage
	 *            The language of the listing (not used by the request).
	 * @param callback
	 *            The reference for the response listener.
	 * @param source
	 *            The screen source of the play (not used by the request).
	 */
	public void getVideoDetails(MediaItem mediaItem, int mediaMode,
			String listingId, String mediaLanguage, ResponseListener callback,
			String source) {
		String densityRule = ImageUrlHelper.buildImageRule(1, getScreenDensity());
		ApiClient videoRequest = new ApiClient();
		MediaDetailsParser r = new MediaDetailsParser(
				settings.getVideoDetailsUrl(), appConfig.getAuthKey(),
				settings.getUserId(), mediaItem, null, densityRule);
		CallbackRequest cbr = new CallbackRequest(callback, context, r);
		videoRequest.execute(cbr, callback, context);
	}

	/**
	 * Send a REST request for track details of a media item.
	 * 
	 * @param item
	 *            The media item to get details about.
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void getTrackDetails(MediaTrackDetails trackDetails, MediaItem item,
			ResponseListener callback) {
		String densityRule = ImageUrlHelper.buildImageRule(1, getScreenDensity());
		similarRequest = new ApiClient();
		similarRequest.execute(new CallbackRequest(callback, context,
				new TrackDetailsRequest(appConfig.getServerUrl(),
						String.valueOf(item.getParentId()),
						item.getMediaContentType(), item.getMediaType(),
						appConfig.getAuthKey(), densityRule,
						settings.getUserId())), callback, context);
	}

	/**
	 * Send a REST request for content similar to a media item.
	 * 
	 * @param item
	 *            The media item to find similar content for.
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void getSimilarContent(MediaTrackDetails trackDetails,
			MediaItem item, ResponseListener callback, int size, String filter) {
		Logger.logWarning("Similar API", "Similar API Call start");
		String densityRule = ImageUrlHelper.buildImageRule(1, getScreenDensity());
		similarRequest = new ApiClient();
		similarRequest.execute(new CallbackRequest(callback, context,
				new SimilarContentRequest(appConfig.getServerUrl(),
						String.valueOf(item.getId()),
						item.getMediaContentType(), item.getMediaType(),
						appConfig.getAuthKey(), densityRule,
						settings.getUserId(), size, filter)), callback, context);
	}

	/**
	 * Send a REST request to Ixtania server to get media details for the given
	 * track details.
	 * 
	 * @param trackDetails
	 *            Object including track specifics.
	 * @param playerOptionSelected
	 *            Reference for selected player options.
	 * @param currentCallback
	 *            The reference for the response listener.
	 */
	public void getMediaDetailsWithOption(MediaTrackDetails trackDetails,
			PlayerOption playerOptionSelected, ResponseListener currentCallback,
			boolean isSubscribed) {
		String densityRule = ImageUrlHelper.buildImageRule(2, getScreenDensity());

		if (mainRequest == null) {
			mainRequest = new ApiClient();
		}
		MediaDetailsParser mediaDetailsRequest = new MediaDetailsParser(
				appConfig.getServerUrl(), appConfig.getAuthKey(), settings.getUserId(),
				trackDetails, playerOptionSelected, isSubscribed,
				densityRule);
		CallbackRequest cbr = new CallbackRequest(currentCallback, context,
				mediaDetailsRequest);
		mainRequest.execute(cbr, currentCallback, context);
	}

	/**
	 * Apply the subscription status as a result of a server request, saving it
	 * to the preferences and the analytics attributes.
	 * 
	 * @param subscriptionStatus
	 *            The subscription status response.
	 */
	public void applySubscriptionStatus(
			SubscriptionStatusResponse subscriptionStatus) {
		// An active subscription is saved in the cache.
		if (subscriptionStatus != null
				&& subscriptionStatus.getPlan() != null
				&& subscriptionStatus.getPlan().getStatus() == 1) {
			cacheStore.storeSubscriptionStatus(subscriptionStatus);

			settings.setIsUserHasSubscriptionPlan(true);
			settings.setIsUserHasTrialSubscriptionPlan(subscriptionStatus.getPlan().isTrial());
			settings.setSubscriptionExpired(subscriptionStatus.getPlan().isExpired());
			settings.setSubscriptionDaysLeft(subscriptionStatus.getPlan()
					.getDaysLeft());
			settings.setSubscriptionEndDate(subscriptionStatus.getPlan().getEndDate());
			settings.setSubscriptionStartDate(subscriptionStatus.getPlan().getStartDate());
			settings.setSubscriptionPlanName(subscriptionStatus.getPlan().getPlanName());
			settings.setSubscriptionPlanId(subscriptionStatus.getPlan().getPlanId());
			settings.setSubscriptionCheckCount(0);
		} else {
			settings.setIsUserHasSubscriptionPlan(false);

			settings.setIsUserHasTrialSubscriptionPlan(false);

			settings.setSubscriptionDaysLeft(0);

			settings.setSubscriptionExpired(true);
		}
		SubscriptionAutoRenewal autoRenewData = subscriptionStatus != null ? subscriptionStatus
				.getAutoRenewal() : null;
		if (autoRenewData != null) {

			if (autoRenewData.getStatus() == 1) {
				settings
						.setSubscriptionAutoRenewal(true);

			} else {
				settings
						.setSubscriptionAutoRenewal(false);

			}
			settings.setAutoRenewalMessage(autoRenewData.getMessage());

		} else {
			settings
					.setSubscriptionAutoRenewal(false);

			settings.setAutoRenewalMessage("");
		}


		try {

			if (settings.isUserHasSubscriptionPlan()
					&& !settings.isUserHasTrialSubscriptionPlan()) {
			}

			Set<String> params = AppUtils.getUserTags();
			if (!params.contains("paid-user")) {

				if (params.contains("paid-user"))
					params.remove("paid-user");

				params.add("paid-user");

				AppUtils.saveUserTags(params);
			}

		} catch (Exception e2) {
			Logger.logException(e2);
		}
		try {

			Set<String> params = AppUtils.getUserTags();
			settings
					.setFreeTrialStatus(subscriptionStatus.getPlan().getFreeTrialStatus());
			settings
					.setFreeTrialDetail(subscriptionStatus.getPlan().getFreeTrialDetail());

			if (subscriptionStatus.getPlan().getFreeTrialStatus() != null) {
				if (subscriptionStatus.getPlan().getFreeTrialStatus()
						.equals("free")) {

					if (!params.contains("Free_Trial_Active")) {
						params.add("Free_Trial_Active");
						AppUtils.saveUserTags(params);

						if (!settings
								.isFreeTrialEventSent()) {
							ShareHelper.shareText(IxtaniaApplication.getAppContext(),
									"Free_Trial");

							settings.setFreeTrialEventSent(
									true);
						}
					}
				} else {
					if (params.contains("Free_Trial_Active")) {
						params.remove("Free_Trial_Active");
						AppUtils.saveUserTags(params);

					}
				}

			} else {
				if (params.contains("Free_Trial_Active")) {
					params.remove("Free_Trial_Active");
					AppUtils.saveUserTags(params);

				}
			}

			if (subscriptionStatus.getPlan().getFreeTrialTaken() == 1) {

				AppboyTracker.setAttribute(context,
						AppboyTracker.FreeTrialTaken, "TRUE");
				CommonAnalytics.setAttribute(context,
						"Free Trial Taken", true);
			}

			else if (subscriptionStatus.getPlan().getFreeTrialTaken() == 0) {

				AppboyTracker.setAttribute(context,
						AppboyTracker.FreeTrialTaken, "FALSE");

				CommonAnalytics.setAttribute(context,
						"Free Trial Taken", false);
			}

			if (subscriptionStatus.getPlan().getFreeTrialTaken() == 1) {
				if (!params.contains("Free_Trial_Taken")) {
					params.add("Free_Trial_Taken");

					AppUtils.saveUserTags(params);

				}
			} else if (subscriptionStatus.getPlan().getFreeTrialTaken() == 0) {
				if (params.contains("Free_Trial_Taken")) {
					params.remove("Free_Trial_Taken");
					AppUtils.saveUserTags(params);

				}
			}

		} catch (Exception e2) {
			Logger.logException(e2);
		}

		try {

			if (subscriptionStatus != null&& subscriptionStatus.getPlan() != null&& subscriptionStatus.getPlan().isTrial()) {

				Set<String> params = AppUtils.getUserTags();
				if (!params.contains("Trial")) {
					if (params.contains("Trial_expired")) {
						params.remove("Trial_expired");
					}
					params.add("Trial");
					AppUtils.saveUserTags(params);

				}

			}

			if (subscriptionStatus != null && subscriptionStatus.getPlan() != null) {
				String userType = "";

				if ((settings != null) & settings.isUserHasTrialSubscriptionPlan()) {
					userType = "";
				} else if (settings != null && settings.isUserHasSubscriptionPlan()) {
					userType = "";
				}
				if (settings != null) {

					settings.setSubscriptionStatus(userType);
				}

				AppboyTracker.setAttribute(context, AppboyTracker.SubscriptionStatus, userType);

				CommonAnalytics.setAttribute(context,
						"Subscription Status", userType);
				if (!userType.equals("Free")) {
					String SubscriptionPlanType = subscriptionStatus.getPlan().getPlanType();
					String SubscriptionPaymentSource = subscriptionStatus.getPlan().getPaymentSource();

					String SubscriptionPaymentSourceDetail = subscriptionStatus.getPlan().getPaymentSourceDetail();

					String SubscriptionEndDate = subscriptionStatus.getPlan().getEndDate();
					String SubscriptionStartDate = subscriptionStatus.getPlan().getStartDate();
					if (!TextUtils.isEmpty(SubscriptionPlanType)) {
						AppboyTracker.setAttribute(context, AppboyTracker.SubscriptionPlanType, SubscriptionPlanType);

						CommonAnalytics.setAttribute(context,
								"Subscription Plan Type",
								SubscriptionPlanType);

						settings.setSubscriptionPlanType("" + SubscriptionPlanType.toLowerCase());
						Analytics.setUserProperty(context, "subscription_type", "" + SubscriptionPlanType.toLowerCase());
					}
					if (!TextUtils.isEmpty(SubscriptionPaymentSource)) {
						AppboyTracker.setAttribute(context,
								AppboyTracker.SubscriptionPaymentSource,
								SubscriptionPaymentSource);

						CommonAnalytics
								.setAttribute(
										context,
										"Subscription Payment Source",
										SubscriptionPaymentSource);
					}

					if (!TextUtils.isEmpty(SubscriptionPaymentSourceDetail))
					{
						AppboyTracker
								.setAttribute(
										context,
										AppboyTracker.SubscriptionPaymentSourceDetail,
										SubscriptionPaymentSourceDetail);
						CommonAnalytics
								.setAttribute(
										context,
										"Subscription Payment Source Detail",
										SubscriptionPaymentSourceDetail);

					}

					if (!TextUtils.isEmpty(SubscriptionEndDate))
					{
						AppboyTracker.setAttribute(context,
								AppboyTracker.SubscriptionEndDate, AppUtils
										.convertDate(SubscriptionEndDate));
						CommonAnalytics
								.setAttribute(
										context,
										"Subscription End Date",
										AppUtils.convertDate(SubscriptionEndDate));
					}

					if (!TextUtils.isEmpty(SubscriptionStartDate))
					{
						AppboyTracker
								.setAttribute(
										context,
										AppboyTracker.SubscriptionStartDate,
										AppUtils.convertDate(SubscriptionStartDate));
						CommonAnalytics
								.setAttribute(
										context,
										"Subscription Start Date",
										AppUtils.convertDate(SubscriptionStartDate));
					}

				} else {
					settings.setSubscriptionPlanType("free");

					Analytics.setUserProperty(context, "subscription_type", "free");
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}

	}

	/**
	 * Send a track save request.
	 * 
	 * @param track
	 *            Object including track specifics.
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void saveTrack(Track track, ResponseListener callback) {
		trackRequest = new ApiClient();
		CallbackRequest callbackRequest = new CallbackRequest(callback, context,
				new TrackSaveRequest(appConfig.getServerUrl(), appConfig.getAuthKey(),
						track, settings.getUserId()));
		trackRequest.execute(callbackRequest, callback, context);
	}

	/**
	 * Update the Track.
	 * 
	 * @param track
	 *            Object including track specifics.
	 * @param listener
	 *            The reference for the response listener.
	 */
	public void updateTrack(Track track, String trackTitle,
			String albumTitle, String originalTitle, ResponseListener listener) {
		String densityRule = "";
		densityRule = ImageUrlHelper.buildImageRule(2, getScreenDensity());
		streamRequest = new ApiClient();
		CallbackRequest callbackRequest = new CallbackRequest(listener, context,
				new TrackUpdateRequest(appConfig.getServerUrl(),
						appConfig.getAuthKey(), settings.getUserId(), track,
						trackTitle, albumTitle, densityRule, originalTitle));
		streamRequest.execute(callbackRequest, listener, context);
	}

	public void logStatus(String adId) {
	}

	/**
	 * Send a forget password request to Ixtania Server.
	 * 
	 * @param mail
	 *            The mail of the account.
	 * @param listener
	 *            The reference for the response listener.
	 */
	public void forgotPassword(String mail, ResponseListener listener) {
		String serverUrl = context.getResources().getString(
				R.string.ixtania_forgot_password_server_url);
		String key = context.getResources().getString(
				R.string.ixtania_forgot_password_key);
		ForgotPasswordRequest req = new ForgotPasswordRequest(serverUrl, key,
				mail);
		ApiClient httpRequestHandlerForgot = new ApiClient();
		httpRequestHandlerForgot.execute(
				req, listener, context);
	}

	/**
	 * Subscribe user via Telco provider. The Telco API is called first, and
	 * its msisdn and imsi are passed to the subscribe request.
	 * 
	 * @param serverUrl
	 *            The payment server url.
	 * @param callback
	 *            The reference for the response listener.
	 * @param pin
	 *            The PIN if it was sent.
	 * @param albumId
	 *            The album id.
	 */
	public void subscribeViaTelco(final String serverUrl,
			final ResponseListener callback, final String pin,
			final long albumId) {
		ResponseListener listener = new ResponseListener() {

			@Override
			public void onFailure(int requestCode, ApiClient.ErrorType type,
					String errorMessage) {
				callback.onFailure(200073, type, errorMessage);
			}

			@Override
			public void onStart(int requestCode) {
			}

			@Override
			public void onSuccess(int requestCode,
					Map<String, Object> responseObject) {
				String msisdn = null;
				String imsi = null;

				if (responseObject != null) {
					if (responseObject.containsKey("response_key_msisdn")) {
						msisdn = (String) responseObject
								.get("response_key_msisdn");
					}

					if (responseObject.containsKey("response_key_imsi")) {
						imsi = (String) responseObject
								.get("response_key_imsi");
					}
				}

				payRequest = new ApiClient();
				CallbackRequest r = new CallbackRequest(callback, context,
						new TelcoSubscribeRequest(context, serverUrl,
								settings.getUserId(), appConfig.getAuthKey(),
								pin, "" + albumId, msisdn, imsi));

				payRequest.execute(r, callback, context);

			}

		};

		payRequest = new ApiClient();
		ForwardingCallback cb = new ForwardingCallback(listener);
		CallbackRequest r = new CallbackRequest(
				listener,
				context,
				new TelcoApiRequest(
						context,
						context.getResources().getString(
								R.string.ixtania_pay_url_telco_api)));

		payRequest.execute(r, cb, context);

	}

	/**
	 * Send a song search REST request, when the network is connected.
	 * 
	 * @param mediaItemType
	 *            The type of the media item to search.
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void searchSongs(String mediaItemType,ResponseListener callback,String ContentQuery,String discoverType) {
		if (isNetworkConnected()) {
			ApiClient apiClient = new ApiClient();
			CallbackRequest cbRequest = new CallbackRequest(callback, context,
					new SongSearchRequest(appConfig.getServerUrl(), appConfig.getAuthKey(),
							settings.getUserId(), mediaItemType, MediaContentType.MUSIC,
							URLEncoder.encode(ContentQuery), URLEncoder.encode(discoverType)));
			apiClient.execute(cbRequest, callback, context);
		}
	}

	/**
	 * Send a discover REST request for discover results.
	 * 
	 * @param Query
	 *            The search term.
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void getDiscoverResults(String Query,
			DiscoverSearchResultIndexer DiscoverSearchResultIndexer,
			ResponseListener callback, Discover MoodType) {

		String densityParam = ImageUrlHelper
				.buildImageRule(2, getScreenDensity())
				+ ","
				+ ImageUrlHelper.buildImageRule(3, getScreenDensity());

		ApiClient apiClient = new ApiClient();
		CallbackRequest cbRequest = new CallbackRequest(callback, context,
				new DiscoverRequest(settings.getDiscoverUrl(), Query,
						DiscoverSearchResultIndexer, MoodType));
		apiClient.execute(cbRequest, callback, context);
	}

	/**
	 * Enqueue a download of the media item with the Android download manager.
	 * 
	 * @param trackPath
	 *            The path of the track to download.
	 * @param mediaItem
	 *            The item to download.
	 */
	public void downloadItem(String trackPath, MediaItem mediaItem) {
		if (mediaItem != null) {
			String title = mediaItem.getTitle();
			long mediaId = mediaItem.getId();
			downloadFolder = fileManager.getDownloadFolder(mediaItem.getMediaContentType());
			if (downloadFolder == null) {
				// No external storage: the download manager has nowhere to write.
				return;
			}
			String downloadName;
			if (mediaItem.getMediaContentType() == MediaContentType.VIDEO) {
				downloadName = title + '_' + String.valueOf(mediaId)
						+ "";
			} else {
				downloadName = title + '_' + String.valueOf(mediaId)
						+ "";
			}

			String filename = IxtaniaApplication.encode(downloadName);
			DownloadManager.Request request = new DownloadManager.Request(
					Uri.parse(trackPath));
			Logger.logMessage("FileName :::::::::::: "
					+ filename);
			request.setDescription(downloadFolder.getName());
			request.setTitle("Downloading " + downloadName);

			try {
				request.setDestinationUri(Uri.fromFile(new File(downloadFolder,
						filename)));
			} catch (Exception ex) {
				Logger.logException(ex);
				request.setDestinationInExternalPublicDir(
						Environment.DIRECTORY_MUSIC, filename);
			}

			request.setVisibleInDownloadsUi(false);

			// get download service and enqueue file
			downloadManager.enqueue(request);
		}
	}

	/**
	 * Request a leaderboard REST request. This is specific to a time period.
	 * 
	 * @param period
	 *            The specific period to load leaderboard from.
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void getLeaderboard(String scoreType,
			ProfileLeaderboard.TYPE type, ProfileLeaderboard.PERIOD period,
			ResponseListener callback) {
		LeaderboardRequest leaderboardRequest = new LeaderboardRequest(context,
				appConfig.getSocialServerUrl(), appConfig.getAuthKey(),
				scoreType, type, period, settings.getLeaderboardFilter());
		this.leaderboardRequest = new ApiClient();
		CallbackRequest r = new CallbackRequest(callback, context,
				leaderboardRequest);
		this.leaderboardRequest.execute(r, callback, context);
	}

	/**
	 * Add user's favorite to the Ixtania server for a specific type and id.
	 * 
	 * @param mediaItemId
	 *            The Id of the requested item.
	 * @param mediaType
	 *            The type of the requested item.
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void addFavorite(String mediaItemId, String mediaType,
			ResponseListener callback) {
		try {

			Set<String> params = AppUtils.getUserTags();
			if (mediaType.equals(MediaType.VIDEO.toString())) {

				if (!params.contains("favourited_video")) {
					params.add("favourited_video");
					AppUtils.saveUserTags(params);
				}
			} else {
				if (!params.contains("favourited_song")) {
					params.add("favourited_song");
					AppUtils.saveUserTags(params);
				}
			}
			ApiClient bookmarkRequest = new ApiClient();
			CallbackRequest r = new CallbackRequest(callback, context,
					new AddFavoriteRequest(appConfig.getServerUrl(), appConfig
							.getAuthKey(), settings.getUserId(), mediaType, mediaItemId));
			bookmarkRequest.execute(r, callback, context);

			ContentType contenttype = ContentType.track;
			MediaType itemType = MediaType.getMediaItemByName(mediaType);
			if (itemType == MediaType.ALBUM) {
				contenttype = ContentType.album;
			} else if (itemType == MediaType.PLAYLIST) {
				contenttype = ContentType.playlist;
			} else if (itemType == MediaType.ARTIST
					|| itemType == MediaType.ARTIST_OLD) {
				contenttype = ContentType.artist;
			} else if (itemType == MediaType.VIDEO) {
				contenttype = ContentType.video;
			}

			AnalyticsHelper2.logEventWithType(mediaItemId, contenttype);

		} catch (Exception e) {
			Logger.logException(e);
		}

	}

	/**
	 * Remove user's favorite from the Ixtania server for a specific type and id.
	 * 
	 * @param mediaItemId
	 *            The Id of the item.
	 * @param mediaType
	 *            The type of the item.
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void removeFavorite(String mediaItemId, String mediaType,
			ResponseListener callback) {
		ApiClient favoriteRequest = new ApiClient();
		CallbackRequest r = new CallbackRequest(callback, context,
				new RemoveFavoriteRequest(appConfig.getServerUrl(),
						settings.getUserId(), mediaType, mediaItemId));
		favoriteRequest.execute(r, callback, context);
	}

	/**
	 * Get a page of the user's favorite (followed) artists.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 * @param page
	 *            The page number to load, from 1.
	 * @param size
	 *            Number of items per page.
	 */
	public void getFavorites(ResponseListener callback, int page, int size) {
		ApiClient favoritesRequest = new ApiClient();
		CallbackRequest r = new CallbackRequest(callback, context,
				new FavoritesRequest(context, appConfig.getServerUrl(),
						settings.getUserId(), page, size));
		favoritesRequest.execute(r, callback, context);
	}

	/**
	 * Get a page of the artists recommended to the user.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 * @param page
	 *            The page number to load, from 1.
	 * @param size
	 *            Number of items per page.
	 */
	public void getRecommendedArtists(ResponseListener callback, int page, int size) {
		ApiClient recommendedRequest = new ApiClient();
		CallbackRequest r = new CallbackRequest(callback, context,
				new RecommendedArtistsRequest(appConfig.getServerUrl(),
						settings.getUserId(), page, size));
		recommendedRequest.execute(r, callback, context);
	}

	/**
	 * Request to get auto suggest from Ixtania server.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 * @param searchTerm
	 *            The searched term.
	 * @param fullCategoryId
	 *            The reference category.
	 */
	public void getAutoSuggest(String searchTerm, String fullCategoryId,
			ResponseListener callback,
			boolean isCacheable, boolean isStopAutoFollowCall) {

		if (autoSuggestRequest == null) {
			autoSuggestRequest = new ApiClient();
		}

		AutoSuggestRequest request = new AutoSuggestRequest(
				appConfig.getServerUrl(), searchTerm, fullCategoryId,
				appConfig.getAuthKey(), settings.getUserId());
		request.setStopAutoFollowCall(isStopAutoFollowCall);
		request.setExtraParam("");
		request.setCacheable(isCacheable);
		CallbackRequest cbr = new CallbackRequest(callback, context,
				request);
		autoSuggestRequest.execute(cbr, callback, context);
	}

	/**
	 * Start the subscription process from Ixtania server.
	 * 
	 * @param orderId
	 *            The order id specific to the local application.
	 * @param handler
	 *            The reference for the response listener.
	 * @param email
	 *            The user email.
	 * @param type
	 *            The subscription type.
	 */
	public void subscribe(String orderId, String email,
			SubscriptionType type, ResponseListener handler,
			String subscriptionOptions, String autoRenewal,
			String subscriptionAmount, boolean freeTrialEnabled,
			String paymentModeId, String payMode, String paymentToken,
			String gtl) {
		payRequest = new ApiClient();
		CallbackRequest r = new CallbackRequest(
				handler,
				context,
				new SubscribeRequest(context, appConfig
						.getPaymentServerUrl(), orderId,
						email.toLowerCase(), settings.getUserId(), type,
						appConfig.getAuthKey(), subscriptionOptions,
						autoRenewal, subscriptionAmount, freeTrialEnabled,
						paymentModeId, payMode, paymentToken, gtl));
		payRequest.execute(r, handler, context);
	}

	/**
	 * Send a subscription ping request without a response listener. Nothing
	 * is sent if any of the parameters is empty.
	 */
	public void pingSubscription(String orderId, String pin, String email) {
		if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(pin)
				|| TextUtils.isEmpty(email)) {
			return;
		}
		try {
			ApiClient httpRequestHandler = new ApiClient();
			SubscriptionPingRequest pingRequest = new SubscriptionPingRequest(
					appConfig.getServerUrl(), orderId, pin, email);
			CallbackRequest callbackRequest = new CallbackRequest(null, getContext(), pingRequest);
			httpRequestHandler.executeWithoutListener(callbackRequest, getContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Send a search REST request.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void search(String responseBlock, String queryScope,
			String mediaItemType, ResponseListener callback) {
		String densityParam = ImageUrlHelper
				.buildImageRule(5, getScreenDensity())
				+ ","
				+ ImageUrlHelper.buildImageRule(2, getScreenDensity());

		CallbackRequest r = new CallbackRequest(
				callback,
				context,
				new SearchRequest(appConfig.getServerUrl(), appConfig
						.getAuthKey(), settings.getUserId(), responseBlock, densityParam,
						queryScope, mediaItemType));
		new ApiClient().execute(r, callback, context);
	}

	/**
	 * Send a search REST request for one page of results of a type.
	 * 
	 * @param query
	 *            The search term, as the request sends it.
	 * @param type
	 *            The result type ("Song", "Album", "Playlist", "Videos"), or
	 *            empty for every type.
	 * @param start
	 *            The 1-based position of the first result.
	 * @param length
	 *            The number of results.
	 * @param callback
	 *            The reference for the response listener.
	 * @param typeId
	 *            The keyword type id.
	 * @param fromResultList
	 *            Whether a result list tab asks (not used by the request).
	 */
	public void search(String query, String type, String start, String length,
			ResponseListener callback, String typeId, boolean fromResultList) {
		String densityParam = ImageUrlHelper
				.buildImageRule(5, getScreenDensity())
				+ ","
				+ ImageUrlHelper.buildImageRule(2, getScreenDensity());

		CallbackRequest r = new CallbackRequest(callback, context,
				new SearchRequest(appConfig.getServerUrl(),
						appConfig.getAuthKey(), settings.getUserId(), query,
						densityParam, type, typeId, start, length));
		new ApiClient().execute(r, callback, context);
	}

	/**
	 * Send a discover search REST request.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void discoverSearch(String type, String language, String genre,
			ResponseListener callback, String itemPerPageSize,
			String currentPage) {
		ImageUrlHelper.buildImageRule(0, getScreenDensity());
		DiscoverSearchRequest r = new DiscoverSearchRequest(
				settings.getDiscoverSearchUrl(), type, language, genre, settings.getUserId(),
				currentPage);
		this.searchRequest = new ApiClient();
		CallbackRequest cb = new CallbackRequest(callback, context, r);
		this.searchRequest.execute(cb, callback, context);
	}

	/**
	 * Send a radio REST request. Video types also request the video image rule.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void getRadio(String radioId, String type,
			String language, String genre, ResponseListener callback,
			String pageParam, boolean country) {
		String densityParam = ImageUrlHelper.buildImageRule(0, getScreenDensity());
		densityParam = !TextUtils.isEmpty(type)
				&& type.toLowerCase().contains("video") ? (densityParam + ","
				+ ImageUrlHelper.RULES[0]) : densityParam;
		RadioRequest r = new RadioRequest(appConfig.getServerUrl(),
				radioId, type, language, genre, appConfig
						.getAuthKey(), settings.getUserId(), densityParam, pageParam);
		r.setCountrySpecific(country);

		searchRequest = new ApiClient();
		CallbackRequest cb = new CallbackRequest(callback, context, r);
		searchRequest.execute(cb, callback, context);
	}

	/**
	 * Save queue items to the home screen's continue listening section.
	 * 
	 * @param ContentQueryItems
	 *            The list continue listening items to save.
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void saveContinueListeningItems(
			ArrayList<ContentQuery> ContentQueryItems,
			ResponseListener callback) {
		if (queueRequest == null)
			queueRequest = new ApiClient();
		ContinueListeningSaveRequest continueListeningRequest = new ContinueListeningSaveRequest(
				ContentQueryItems, appConfig.getServerUrl(), settings.getUserId(),
				settings.getContinueListeningFilter());
		CallbackRequest r = new CallbackRequest(callback, context,
				continueListeningRequest);
		queueRequest.execute(r, callback, context);
	}

	/**
	 * Save the preferred languages in the preferences as JSON.
	 * 
	 * @param languages
	 *            Language key/value.
	 */
	public void saveLanguages(HashMap<String, String> languages) {
		String selectedLanguageList = "";

		for (String key : languages.keySet()) {

			if (TextUtils.isEmpty(selectedLanguageList)) {
				selectedLanguageList = languages.get(key);
			} else {
				selectedLanguageList = selectedLanguageList + ","
						+ languages.get(key);
			}

		}

		if (!TextUtils.isEmpty(selectedLanguageList)) {
			AnalyticsHelper2.saveLanguagePrefs(selectedLanguageList);
		}
		Gson gson = GsonProvider.getInstance().getGson(
				GsonProvider.TYPE_DEFAULT);
		String json = gson.toJson(languages);
		settings.setLanguagesJson(json);
	}

	/**
	 * Send an activity log REST request.
	 * 
	 * @param getParams
	 *            Parameters for the REST request.
	 * @param responseListener
	 *            The reference for the response listener.
	 */
	public void sendActivityLog(Map<String, String> getParams,
			ResponseListener responseListener) {
		ApiClient httpRequestHandlerActivityLog = new ApiClient();
		ActivityLogRequest logRequest = new ActivityLogRequest(appConfig.getServerUrl(),
				settings.getUserId(), getParams);
		CallbackRequest callbackRequest = new CallbackRequest(responseListener, context, logRequest);
		httpRequestHandlerActivityLog.execute(callbackRequest, responseListener, context);
	}

	/**
	 * Caches ContentQuery objects.
	 * 
	 * @param ContentQueries
	 *            ContentQuery objects to save, mapped by time.
	 * @param listener
	 *            The reference for the cache listener.
	 */
	public void cacheQueries(Map<Long, ContentQuery> ContentQueries,
			CacheStore.CacheListener listener) {
		cacheStore.storeContentQueries(ContentQueries, listener);
	}

	/**
	 * Set the initialized flag.
	 * 
	 * @param initialized
	 *            Flag indicating whether the cached data was initialized.
	 */
	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	/**
	 * Store moods. The moods are stored into local cache.
	 * 
	 * @param moods
	 *            The moods list to save.
	 * @return Boolean with store status.
	 */
	public boolean storeMoods(List<Mood> moods) {
		return this.cacheStore.storeMoods(moods);
	}

	/**
	 * Store ping event objects in the cache.
	 * 
	 * @param events
	 *            The event objects.
	 * @param needResycle
	 *            Only used for logging.
	 * @return boolean
	 */
	public boolean storeEvents(List<ContentPingIxtania> events, boolean needResycle) {
		if (events != null)
			Logger.logInfo("EventTrack DM.storeEvents fromPost"
					+ needResycle, "" + events.size());
		return cacheStore.storeEvents(events);
	}

	/**
	 * Get the application config.
	 * 
	 * @return The AppConfig instance
	 */
	public AppConfig getAppConfig() {
		return appConfig;
	}

	/**
	 * Parse the persisted playing queue data.
	 * 
	 * @param settings
	 *            The settings uses for the operation.
	 * @return The list of track objects, or null.
	 */
	public List<Track> parseTracksFromQueue(AppPreferences settings) {
		Logger.logWarning("DataManager",
				"DataManager getStoredPlayingQueueMusic:: Start");
		try {

			String ttx = settings.getPlayingQueueJson();
			if (ttx == null) {

				return null;
			}
			Logger.logWarning("DataManager",
					"DataManager getStoredPlayingQueueMusic:: 1");
			JSONArray list = new JSONArray(ttx);
			Track save = null;
			List<Track> queue = new ArrayList<Track>();
			Gson gson = GsonProvider.getInstance().getGson(
					GsonProvider.TYPE_DEFAULT);
			for (int i = 0; i < list.length(); i++) {
				Logger.logWarning("DataManager",
						"DataManager getStoredPlayingQueueMusic:: i : " + i);
				try {
					save = gson
							.fromJson(list.getString(i), Track.class);
					try {
						MediaItem bu = gson.fromJson(
								gson.toJsonTree(save.getDetails()),
								MediaItem.class);
						save.setDetails(bu);

					} catch (Exception e) {
					}
					queue.add(save);
				} catch (Exception e) {

				} catch (Error e2) {
				}

			}

			Logger.logWarning("DataManager",
					"DataManager getStoredPlayingQueueMusic:: End");
			return queue;

		} catch (Exception e) {
			e.printStackTrace();
			Logger.logException(e);
		}

		return null;
	}

	/**
	 * Call a REST request to get the home page data.
	 * 
	 * @param context
	 *            The Application context.
	 * @param callback
	 *            The reference for the response handler.
	 */
	public void getHomeData(Context context, ResponseListener callback) {

		if (mainRequest == null)
			this.mainRequest = new ApiClient();

		CallbackRequest cbr = new CallbackRequest(callback, context,
				new HomeRequest(context, appConfig.getServerUrl()));
		mainRequest.execute(cbr, callback, context);
	}

	/**
	 * Get the artist data from the server for the given artist.
	 * 
	 * @param context
	 *            The Application context.
	 * @param callback
	 *            The reference for the response handler.
	 * @param artistId
	 *            The Artist identifier to load.
	 */
	public void getArtist(Context context, ResponseListener callback,
			String artistId) {

		CallbackRequest cbr = new CallbackRequest(callback, this.context,
				new ArtistRequest(context, settings.getArtistUrl(),
						appConfig.getAuthKey(), settings.getUserId(), artistId));
		ApiClient userPlaylistRequest = new ApiClient();
		userPlaylistRequest.execute(cbr, callback, this.context);
	}

	/**
	 * Send a stream event to the ping service on a background thread, unless a
	 * ping is already in progress. On success the next pending event is
	 * scheduled.
	 * 
	 * @param eventContext
	 *            The Application context.
	 * @param ixtaniaEvent
	 *            The stream event data.
	 */
	public void sendPing(final Context eventContext, final ContentPingIxtania ixtaniaEvent) {

		if (!pingInProgress) {

			Logger.logWarning("PingSampleEventTrack",
					"4");
			BackgroundExecutor.execute(new Runnable() {

				@Override
				public void run() {

					pingInProgress = true;
					String androidId = Settings.Secure.getString(eventContext
							.getContentResolver(), Settings.Secure.ANDROID_ID);

					String advId = "";
					String installedFromMarket = AudioCacheHelper.isProUser(eventContext)
							&& settings.isUserLoggedIn() ? "yes" : "";
					try {

						advId = AdvertisingIdClient
								.getAdvertisingIdInfo(eventContext).getId();
					} catch (Exception exception) {
						Logger.logException(exception);

					}

					String lat = "", lon = "";

					Location location = AppUtils.getLastLocation(eventContext);

					if (location != null) {
						lat = "" + location.getLatitude();
						lon = "" + location.getLongitude();
					}

					try{
						JSONObject json = new JSONObject();
						json.put("dmodel",
								AppUtils.getDeviceModel());
						json.put("build_product",
								DeviceInfo.getBuildProduct()
						);
						json.put("build_device",
								DeviceInfo.getBuildDevice()
						);
						json.put("build_model",
								DeviceInfo.getBuildModel()
						);
						json.put("build_id",
								"" + Build.ID);
						json.put("build_manu",
								DeviceInfo.getBuildManufacturer());

						// URL-encoded: its braces and quotes are not allowed in a URL.
						String device = IxtaniaApplication.encode(json.toString());

						String url = appConfig.getPingUrl() + "?property=music&ver="
								+ getAppVersion(eventContext) + ""
								+ appConfig.getPingParams() + "&uid="
								+ settings.getUserId() + "&uevent=play"
								+ "&an_id=" + androidId + "" + advId
								+ "&lat=" + lat + "&long=" + lon + "&device="
								+ device + "" + ixtaniaEvent.getContentId()
								+ "&ctype=" + ixtaniaEvent.getContentType() + ""
								+ ixtaniaEvent.getPlaybackType()
								+ "&playlist_id=" + ixtaniaEvent.getPlaylistId()
								+ "&stype=" + ixtaniaEvent.getStreamType() + ""
								+ ixtaniaEvent.getDuration()
								+ "&paid=" + installedFromMarket;

						if (!TextUtils.isEmpty(ixtaniaEvent.getSourceScreen())) {
							url = url + "&source_screen="
									+ IxtaniaApplication.encode(ixtaniaEvent.getSourceScreen());
						}
						if (!TextUtils.isEmpty(settings.getSourceParam())) {
							url = url + "&source=" + settings.getSourceParam();
						}
						if (!TextUtils.isEmpty(settings.getDisplayLanguage())) {
							url = url + "&dlang=" + settings.getDisplayLanguage();
						}

						Logger.logMessage("Ping Sample :::: Request :: " + url);
						OkHttpClient client = ApiClient.getHttpClient();

						URL pingUrl = new URL(url);

						Response response = client.newCall(
								ApiClient.newRequestBuilder(eventContext, pingUrl.toString()).build())
								.execute();
						if (response.code() == 200) {

							Logger.logMessage("Ping Sample :::: Response :: " + response.body().string());
							AudioCacheManager.removePendingEvent(context,
									String.valueOf(ixtaniaEvent.getEventId()));

							Logger.logEvent(
									"PING Event posted."
											+ ixtaniaEvent.getContentType(),
									ixtaniaEvent.getStreamType()
											.equals("offline_stream"));
							pingInProgress = false;
							schedulePingSend();
						}

					}catch(MalformedURLException e){
						Logger.logException(e);
					}catch(Exception e){
						Logger.logException(e);
					}catch(Error e){
						Logger.logError(e);
					}

					pingInProgress = false;
				}
			});
		}

	}

	/**
	 * Perform a silent login with the device's hardware id.
	 * 
	 * @param listener
	 *            Response handler
	 */
	public void silentLogin(ResponseListener listener) {
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("hardware_id", getDeviceInfo()
				.getHardwareId());

		parameters.put("is_mobilelogin", 0);

		login(listener, parameters, IxtaniaLoginType.silent_login);
	}

	/**
	 * Request the settings list.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void getSettingsList(ResponseListener callback,
			int requestLimit) {
		if (sectionRequest == null) sectionRequest = new ApiClient();

		SettingsListRequest settingsRequest = new SettingsListRequest(
				settings.getSettingsListUrl(), requestLimit, settings.getSettingsListFilter());
		CallbackRequest cbr = new CallbackRequest(callback, context,
				settingsRequest);
		sectionRequest.execute(cbr, callback, context);
	}

	/**
	 * Get search query history data from the Ixtania server.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void getSearchHistory(ResponseListener callback, int from,
			int number) {
		try {
			ApiClient searchHistoryRequest = new ApiClient();
			SearchHistoryRequest r = new SearchHistoryRequest(
					context, settings.getUserId(), settings.getSearchHistoryUrl(), String
							.valueOf(from), String.valueOf(number));
			CallbackRequest cbr = new CallbackRequest(callback, context, r);
			searchHistoryRequest.execute(cbr, callback, context);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Get a bucket section from server with the given request method.
	 * 
	 * @param handler
	 *            Response handler
	 */
	public void getBucketSection(ResponseListener handler,
			int requested_size, String bucketid,
			String method) {
		if (sectionRequest == null) sectionRequest = new ApiClient();

		BucketViewRequest bucketViewRequest = new BucketViewRequest(
				settings.getBucketViewUrl(), requested_size, bucketid);
		bucketViewRequest.setSection(method);
		CallbackRequest cbr = new CallbackRequest(handler, context,
				bucketViewRequest);
		sectionRequest.execute(cbr, handler, context);
	}

	/**
	 * Search of specific media type in the remote Ixtania server.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 * @param mediaType
	 *            The type of the media to search for.
	 * @param Query
	 *            The search term.
	 */
	public void searchMediaByType(ResponseListener callback,
			MediaType mediaType, String Query) {
		try {
			ApiClient searchRequest = new ApiClient();
			CallbackRequest callbackRequest = new CallbackRequest(callback,
					context, new MediaSearchRequest(context, settings
							.getUserId(), settings.getMediaSearchByTypeUrl(), mediaType, Query));
			searchRequest.execute(callbackRequest, callback, context);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Open a request to get an artist list from the Ixtania server, for audio
	 * or video.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void getArtistList(ResponseListener callback, String Query) {
		String densityParam = ImageUrlHelper.buildImageRule(
				Query.equalsIgnoreCase("video") ? 1 : 0, getScreenDensity());
		ApiClient requestArtist = new ApiClient();
		ArtistListRequest r = new ArtistListRequest(
				appConfig.getSocialServerUrl(), appConfig.getAuthKey(),
				settings.getUserId(), densityParam, Query);
		CallbackRequest cbr = new CallbackRequest(callback, context, r);
		requestArtist.execute(cbr, callback, context);
	}

	/**
	 * Add media item to bookmarks.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 * @param id
	 *            The identifier of the item to bookmark.
	 * @param type
	 *            The type of the media to mark.
	 */
	public void saveBookmark(ResponseListener callback, String id, String type) {
		if (bookmarkRequest == null) {
			bookmarkRequest = new ApiClient();
		}
		BookmarkRequest r = new BookmarkRequest(
				settings.getBookmarkUrl(), id, type);
		CallbackRequest cbr = new CallbackRequest(callback, context, r);
		bookmarkRequest.execute(cbr, callback, context);
	}

	/**
	 * Phone login.
	 * 
	 * @param callback
	 *            Response handler.
	 */
	public void phoneLogin(final ResponseListener callback, boolean isLogin,
			String imsi, Integer operator) {
		ApiClient mApiClient = new ApiClient();
		PhoneLoginRequest r = new PhoneLoginRequest(
				appConfig.getServerUrl(), settings.getUserId(), isLogin, imsi,
				operator);
		CallbackRequest cbr = new CallbackRequest(callback, context, r);
		mApiClient.execute(cbr, callback, context);
	}

	/**
	 * Open a download media REST request.
	 * 
	 * @param item
	 *            The media item to download.
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void requestDownload(MediaItem item, int page, String mediaType,
			ResponseListener callback) {
		try {
			ApiClient httpRequestHandlerDownload = new ApiClient();
			DownloadRequest r = new DownloadRequest(
					context, mediaType, String.valueOf(item
							.getId()), settings.getUserId(), settings.getDownloadUrl(),
					item, page);
			CallbackRequest cbr = new CallbackRequest(callback, context, r);
			httpRequestHandlerDownload.execute(cbr, callback, context);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Get similar tracks to a given item.
	 * 
	 * @param media
	 *            The media item needed to extract the search details.
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void getSimilarTracks(MediaItem media, ResponseListener callback) {

		String densityRule = ImageUrlHelper
				.buildImageRule(2, getScreenDensity())
				+ ","
				+ ImageUrlHelper.buildImageRule(3, getScreenDensity());

		if (media.getMediaType() == MediaType.ARTIST_OLD) {
			densityRule = densityRule + "";
		}
		ApiClient apiClient = new ApiClient();
		SimilarTracksRequest similarTracksRequest = new SimilarTracksRequest(
				appConfig.getServerUrl(), appConfig.getAuthKey(),
				settings.getUserId(), media, densityRule);
		CallbackRequest cbr = new CallbackRequest(callback, context,
				similarTracksRequest);
		apiClient.execute(cbr, callback, context);
	}

	/**
	 * Send a track play REST request.
	 * 
	 * @param track
	 *            The track object.
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void trackPlay(Track track, ResponseListener callback) {

		infoRequest = new ApiClient();
		TrackPlayRequest trackPlayRequest = new TrackPlayRequest(
				appConfig.getServerUrl(), appConfig.getAuthKey(),
				track, settings.getUserId());
		CallbackRequest cbr = new CallbackRequest(callback, context,
				trackPlayRequest);
		infoRequest.execute(cbr, callback, context);
	}

	/**
	 * Open a request to Ixtania server to get Live Radio list.
	 * 
	 * @param typeLive
	 *            The type of live radio.
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void getLiveRadio(String typeLive, ResponseListener callback) {
		liveRadioRequest = new ApiClient();
		LiveRadioRequest request = new LiveRadioRequest(
				context, appConfig.getSocialServerUrl(), appConfig
						.getAuthKey(), typeLive, settings.getLiveRadioFilter());
		CallbackRequest cbr = new CallbackRequest(callback, context, request);
		liveRadioRequest.execute(cbr, callback, context);
	}

	/**
	 * Send a stream event REST request for the given item id.
	 * 
	 * @param contentId
	 *            The id of the streamed item.
	 * @param mediaType
	 *            The type of stream.
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void sendStreamEventForId(String contentId, String mediaType,
			ResponseListener callback) {
		try {
			ApiClient streamEvent = new ApiClient();
			StreamEventRequest r = new StreamEventRequest(
					context, mediaType, contentId, settings
							.getUserId(), settings.getStreamEventUrl());

			CallbackRequest cbr = new CallbackRequest(callback, context, r);
			streamEvent.execute(cbr, callback, context);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Request a content count REST request.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void getContentCount(String typeFlag, String language,
			String contentFlag, ResponseListener callback) {
		ContentCountRequest contentCount = new ContentCountRequest(
				appConfig.getServerUrl(), appConfig.getAuthKey(),
				settings.getUserId(), typeFlag, language, contentFlag);
		ApiClient apiCount = new ApiClient();
		CallbackRequest cbr = new CallbackRequest(callback, context,
				contentCount);
		apiCount.execute(cbr, callback, context);
	}

	/**
	 * Get the application settings preferences object.
	 * 
	 * @return The preferences object.
	 */
	public AppPreferences getAppPreferences() {
		return settings;
	}

	/**
	 * Parse cached queue items from persisted data.
	 * 
	 * @param settings
	 *            The settings use for parsing operation.
	 * @return The list of track objects; empty if nothing could be parsed.
	 */
	public List<Track> parseTracksFromCache(AppPreferences settings) {

		List<Track> cacheQueue = new ArrayList<Track>();
		try {

			String ttx = settings.getCachedQueueJson();
			if (ttx == null) {

				return cacheQueue;
			}

			JSONArray list = new JSONArray(ttx);
			Track save = null;
			Gson gson = GsonProvider.getInstance().getGson(
					GsonProvider.TYPE_DEFAULT);
			for (int i = 0; i < list.length(); i++) {

				try {
					save = gson
							.fromJson(list.getString(i), Track.class);
					try {
						MediaItem bu = gson.fromJson(
								gson.toJsonTree(save.getDetails()),
								MediaItem.class);
						save.setDetails(bu);

					} catch (Exception e) {
					}
					cacheQueue.add(save);
				} catch (Exception e) {

				} catch (Error e2) {
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.logException(e);
		}
		return cacheQueue;
	}

	/**
	 * Request the artist profile.
	 * 
	 * @param context
	 *            The Application context.
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void getArtistProfile(Context context, ResponseListener callback) {

		CallbackRequest cbr = new CallbackRequest(callback, this.context,
				new ArtistProfileRequest(context, appConfig
						.getServerUrl(), settings.getUserId(),
						settings.getArtistProfileFilter()));
		new ApiClient().execute(cbr, callback, this.context);
	}

	/**
	 * Request the version check for the installed application.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void checkAppUpdate(ResponseListener callback) {
		new ApiClient().execute(new CallbackRequest(callback, context,
				new AppUpdateRequest(appConfig.getVersionCheckUrl(),
						context.getPackageName(), getAppVersion(context))),
				callback, context);
	}

	/**
	 * Request browse items for the home section.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void getBrowseItems(ResponseListener callback, int itemSize) {
		if (sectionRequest == null) sectionRequest = new ApiClient();
		sectionRequest.execute(new CallbackRequest(callback, context,
				new BrowseRequest(settings.getBrowseUrl(), itemSize,
						settings.getContentLanguageParam())), callback, context);
	}

	/**
	 * Request the play history.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void getPlayHistory(ResponseListener callback, int from, int number) {
		try {
			new ApiClient().execute(new CallbackRequest(callback, context,
					new PlayHistoryRequest(context, settings.getUserId(),
							settings.getPlayHistoryUrl(), String.valueOf(from),
							String.valueOf(number))), callback, context);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Request a bucket list with the given request method.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void getBucketList(ResponseListener callback, int itemSize,
			String bucketId, String method) {
		if (sectionRequest == null) sectionRequest = new ApiClient();
		BucketListRequest bucketListRequest = new BucketListRequest(
				settings.getBucketListUrl(), itemSize, bucketId);
		bucketListRequest.setMethod(method);
		sectionRequest.execute(new CallbackRequest(callback, context,
				bucketListRequest), callback, context);
	}

	/**
	 * Validate coupon key REST request.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 * @param key
	 *            The coupon key to validate.
	 */
	public void validateCoupon(ResponseListener callback, String key) {

		if (couponRequest == null) {
			couponRequest = new ApiClient();
		}
		CallbackRequest cbr = new CallbackRequest(callback, context,
				new RedeemCouponRequest(context, appConfig
						.getCouponUrl(), settings.getUserId(),
						RedeemCouponType.VALIDATE_COUPON, key, "", ""));
		couponRequest.execute(cbr, callback, context);
	}

	/**
	 * Add to play list library
	 */
	public void addToPlaylist(ResponseListener callback, String id, String type) {
		if (bookmarkRequest == null) {
			bookmarkRequest = new ApiClient();
		}

		PlaylistAddRequest addRequest = new PlaylistAddRequest(
				settings.getPlaylistAddUrl(), id, type);
		CallbackRequest cbr = new CallbackRequest(callback, context, addRequest);
		bookmarkRequest.execute(cbr, callback, context);

	}

	/**
	 * Open a share media REST request.
	 * 
	 * @param item
	 *            The media item to share.
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void shareMedia(MediaItem item, ResponseListener callback) {

		ApiClient httpRequestHandlerShareMedia = new ApiClient();

		ShareMediaRequest shareRequest = new ShareMediaRequest(
				context, item, settings.getUserId(), settings.getShareMediaUrl());
		CallbackRequest cbr = new CallbackRequest(callback, context, shareRequest);
		httpRequestHandlerShareMedia.execute(cbr, callback, context);

	}

	/**
	 * Open a request for getting category information.
	 * 
	 * @param category
	 *            The reference category.
	 * @param handler
	 *            The response object for the event.
	 */
	public void getCategory(String category, ResponseListener handler) {
		CallbackRequest callbackRequest = new CallbackRequest(handler, context,
				new CategoryRequest(appConfig.getServerUrl(),
						appConfig.getAuthKey(), settings.getUserId(), category));
		ApiClient categoryRequest = new ApiClient();
		categoryRequest.execute(callbackRequest, handler, context);
	}

	/**
	 * Open a REST request to load download information.
	 * 
	 * @param itemId
	 *            The ID of the item to download.
	 * @param fileQuality
	 *            The quality chosen for the download.
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void requestDownloadLink(String itemId,
			String fileQuality, ResponseListener callback) {
		try {
			ApiClient httpRequestHandlerDownload = new ApiClient();
			CallbackRequest callbackRequest = new CallbackRequest(callback,
					context, new DownloadRequest(context, fileQuality,
							itemId, settings.getUserId(), settings.getDownloadUrl()));
			httpRequestHandlerDownload.execute(callbackRequest, callback, context);

		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Get the device information object.
	 * 
	 * @return The device information object.
	 */
	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	/**
	 * Start the service that keeps track the stream history.
	 * 
	 * @param context
	 *            The application context.
	 */
	public void startStreamHistoryService(Context context) {
		try {
			Intent intentSavedData = new Intent(context,
					Stream_History_Service.class);
			context.startService(intentSavedData);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Get the drawer menu for the user; the request stores it for CacheStore.getLeftMenuCache.
	 */
	public void getLeftMenu(ResponseListener callback) {
		ApiClient apiClient = new ApiClient();
		apiClient.execute(new CallbackRequest(callback, context, new LeftMenuRequest(context,
				appConfig.getServerUrl(), appConfig.getAuthKey(), settings.getUserId())), callback, context);
	}

	/**
	 * Get the music categories, caching the result.
	 * 
	 * @param callback
	 *            The response listener to set.
	 */
	public void getMusicCategories(final ResponseListener callback) {
		if (isNetworkConnected()) {
			ApiClient request = new ApiClient();
			CallbackRequest callbackRequest = new CallbackRequest(callback,
					context, new MusicCategoriesRequest(context,
							appConfig.getServerUrl(), appConfig.getAuthKey(),
							MediaContentType.MUSIC, settings.getUserId(),
							settings.getMusicCategoriesFilter()));
			request.execute(callbackRequest,
					new ResponseListener() {
						@Override
						public void onSuccess(int requestCode, Map<String, Object> responseData) {
							if (responseData
									.containsKey("result_key_object_categories")) {
								MusicCategoriesResponse data = (MusicCategoriesResponse) responseData.get("result_key_object_categories");
								cacheStore.storeMusicCategories(data, null);
							}
							callback
									.onSuccess(
											200017,
											responseData);
						}

						@Override
						public void onFailure(int requestCode,
								ApiClient.ErrorType errorType, String errorMessage) {
							callback
									.onFailure(
											200017,
											errorType, errorMessage);
						}

						@Override
						public void onStart(int requestCode) {
							callback.onStart(200017);
						}
					}, context);
		}
	}

	/**
	 * Open the application's REST settings request.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void getSettings(ResponseListener callback,
			int mediaType) {
		if (sectionRequest == null) sectionRequest = new ApiClient();

		CallbackRequest cbr = new CallbackRequest(callback, context,
				new SettingsRequest(settings.getSettingsUrl(), mediaType,
						settings.getSettingsParam()));
		sectionRequest.execute(cbr, callback, context);

	}

	/**
	 * Get a mood list from a Ixtania remote web service.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void getMood(ResponseListener callback,
			int mediaType, String query, String s) {
		if (sectionRequest == null) sectionRequest = new ApiClient();

		MoodRequest moodRequest = new MoodRequest(
				settings.getMoodUrl(), mediaType, settings.getContentLanguageParam(),
				query);

		CallbackRequest cbr = new CallbackRequest(callback, context,
				moodRequest);
		sectionRequest.execute(cbr, callback, context);
	}

	/**
	 * Submit feedback of the user for a specific media item.
	 * 
	 * @param media
	 *            The media item to report upon.
	 * @param handle
	 *            The reference for the response listener.
	 */
	public void sendFeedback(MediaItem media, ResponseListener handle) {
		try {

			ApiClient apiClient = new ApiClient();
			CallbackRequest callbackRequest = new CallbackRequest(handle,
					context, new FeedbackRequest(context, media,
							settings.getUserId(), settings.getFeedbackUrl()));
			apiClient.execute(callbackRequest, handle, context);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Get a search suggestion REST request, for partial search term.
	 * 
	 * @param Query
	 *            The partial query term.
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void getSearchSuggest(String Query, ResponseListener callback) {
		String densityParam = ImageUrlHelper
				.buildImageRule(2, getScreenDensity())
				+ ","
				+ ImageUrlHelper.buildImageRule(2, getScreenDensity());

		streamRequest = new ApiClient();
		SearchSuggestRequest r = new SearchSuggestRequest(
				appConfig.getServerUrl(), appConfig.getAuthKey(),
				settings.getUserId(), Query, getScreenDensity(), densityParam);
		CallbackRequest cbr = new CallbackRequest(callback, context, r);
		streamRequest.execute(cbr, callback, context);
	}

	/**
	 * Open a request to get playlist tracks.
	 * 
	 * @param Query
	 *            Specific query criteria.
	 * @param callback
	 *            The reference for the response listener.
	 * @param mediaType
	 *            The media type to load.
	 */
	public void getPlaylist(String Query, String mediaType,
			ResponseListener callback) {
		if (mediaType.equals(MediaType.TRACK.toString())) {
			mediaType = "song";
		}
		if (mediaType.equals(MediaType.VIDEO_PLAYLIST.toString())) {
			mediaType = "vplaylist";
		}

		PlaylistRequest r = new PlaylistRequest(
				appConfig.getServerUrl(), appConfig.getAuthKey(),
				settings.getUserId(), mediaType, Query);
		CallbackRequest cbr = new CallbackRequest(callback, context, r);
		ApiClient apiClient = new ApiClient();
		apiClient.execute(cbr, callback, context);
	}

	/**
	 * Start the favorite artist service.
	 * 
	 * @param context
	 *            The application context.
	 */
	public void startFavoriteArtistService(Context context) {
		try {
			Intent service = new Intent(context, FavoriteArtistService.class);
			context.startService(service);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Get the user profile data from the Ixtania server.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void getUserProfile(ResponseListener callback) {

		ApiClient apiClient = new ApiClient();
		CallbackRequest callbackRequest = new CallbackRequest(callback, context,
				new UserProfileRequest(appConfig.getUserProfileUrl(),
						settings.getUserId()));
		apiClient.execute(callbackRequest, callback, context);

	}

	/**
	 * Get favorite status REST request.
	 * 
	 * @param Id
	 *            The ID of the requested item.
	 * @param mediaType
	 *            The type of the item.
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void getFavoriteStatus(String Id, String mediaType,
			ResponseListener callback) {
		ApiClient favoriteRequest = new ApiClient();
		if (MediaType.getMediaItemByName(mediaType) == MediaType.TRACK) {
			mediaType = "song";
		}
		CallbackRequest cbr = new CallbackRequest(callback, context,
				new FavoriteStatusRequest(appConfig.getSocialServerUrl(),
						appConfig.getAuthKey(), settings.getUserId(), Id, mediaType));
		favoriteRequest.execute(cbr, callback, context);
	}

	public void updateProfile(ResponseListener callback) {

		ApiClient apiClient = new ApiClient();
		CallbackRequest cbr = new CallbackRequest(callback, context,
				new ProfileUpdateRequest(appConfig.getServerUrl(),
						settings.getUserId()));
		apiClient.execute(cbr, callback, context);

	}

	/**
	 * Move stored events to the pending ping queue and send the first one, or
	 * send the next pending event if none are stored.
	 */
	public void notifyPingApplicationStarts() {

		synchronized (this) {
			Logger.logWarning("PingSampleEventTrack",
					"DM :notifyPingApplicationStarts ");

			List<ContentPingIxtania> savedEvents = this.getStoredEvents();
			if (savedEvents != null && savedEvents.size() > 0) {
				Logger.logWarning("PingSampleEventTrack",
						"1");
				Logger.logWarning("PingSampleEventTrack",
						"2");
				for (int i = 0; i < savedEvents.size(); i++) {
					savedEvents.get(i).setTimestamp(System.currentTimeMillis());
					AudioCacheManager
							.savePendingEvent(context, savedEvents.get(i));
				}
				if (isNetworkConnected()) {
					sendPing(context, savedEvents.get(0));
				}

				savedEvents.clear();
				storeEvents(savedEvents, true);
			} else {
				if (isNetworkConnected() && context != null) {
					final ContentPingIxtania head = AudioCacheManager
							.getNextPendingEvent(context);
					if (head != null) {
						sendPing(context, head);

					}
				}

			}

			Logger.logWarning("PingSampleEventTrack",
					"Event Size :::" + (savedEvents == null ? 0 : savedEvents.size()));

		}

	}

	/**
	 * Delete the user activity from the remote Ixtania server.
	 * 
	 * @param handler
	 *            The reference for the response listener.
	 */
	public void deleteActivity(ResponseListener handler) {
		CallbackRequest callbackRequest = new CallbackRequest(handler, context,
				new ActivityDeleteRequest(appConfig.getActivityUrl(),
						settings.getUserId(), MIActivityType.DEL));
		ApiClient apiClient = new ApiClient();
		apiClient.execute(callbackRequest, handler, context);
	}

	public void notifyApplicationExits() {

		Logger.logInfo("EventTrack", "DM :notifyApplicationExits ");
		clearInstance();

	}

	/**
	 * Send the cached playlists as continue listening items.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void sendCachedItems(ResponseListener callback) {
		ArrayList<Playlist> items = AudioCacheManager.getUserPlaylists(
				context, null);
		ArrayList<ContentQuery> ContentQueryItems = new ArrayList<ContentQuery>();
		if (items != null) {
			for (Playlist playlist : items) {
				ContentQuery continueListeningItem = new ContentQuery(
						playlist);
				ContentQueryItems.add(continueListeningItem);
			}
		}

		saveContinueListeningItems(ContentQueryItems,
				callback);

	}

	public void onAppBackground() {
	}

	/**
	 * Perform a REST request for recently played media items.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void getRecentlyPlayed(ResponseListener callback) {
		if (sectionRequest == null) sectionRequest = new ApiClient();

		RecentlyPlayedRequest request = new RecentlyPlayedRequest(
				appConfig.getServerUrl(), settings.getLanguageParam());
		CallbackRequest cbr = new CallbackRequest(callback, context, request);
		sectionRequest.execute(cbr, callback, context);

	}

	/**
	 * Request the promo unit (200019), the banner the home and radio tabs show to its targets.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void getPromoUnit(ResponseListener callback) {
		new ApiClient().execute(new CallbackRequest(callback, context,
				new PromoUnitRequest(appConfig.getServerUrl())), callback, context);
	}

	/**
	 * Cancel a currently active request for an auto suggest request.
	 */
	public void cancelSearchAutoSuggest() {

		Logger.logMessage("cancelGetSearchAutoSuggest :::::::::::: ");
		if (autoSuggestRequest != null && autoSuggestRequest.isRunning()) {
			Logger.logMessage("cancelGetSearchAutoSuggest :::::::::::: 1");
			autoSuggestRequest.cancel();
			autoSuggestRequest = null;
		}

	}

	/**
	 * Get device identity details.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void getDeviceIdentity(ResponseListener callback) {
		if (sectionRequest == null) sectionRequest = new ApiClient();

		DeviceIdentity deviceId = new DeviceIdentity(settings
				.getDeviceIdentityUrl());
		CallbackRequest cbr = new CallbackRequest(callback, context, deviceId);
		sectionRequest.execute(cbr, callback, context);
	}

	/**
	 * Send a silent user request.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void silentUser(ResponseListener callback) {

		if (sectionRequest == null) {
			sectionRequest = new ApiClient();
		}

		CallbackRequest cbr = new CallbackRequest(callback, context,
				new SilentUserRequest(appConfig.getServerUrl(),
						settings.getUserId()));
		sectionRequest.execute(cbr, callback, context);
	}

	/**
	 * Test whether the cached subscription status is available.
	 * 
	 * @return true if data is cached, false otherwise.
	 */
	public boolean isCacheAvailable() {
		return cacheStore.isSubscriptionStatusCached();
	}

	/**
	 * Get the cached subscription response.
	 * 
	 * @return The loaded SubscriptionStatusResponse object.
	 */
	public SubscriptionStatusResponse getCachedSubscriptionStatus() {
		return cacheStore.getSubscriptionStatus();
	}

	/**
	 * Send a REST request holding the preferences.
	 * 
	 * @param handler
	 *            The reference for the response listener.
	 */
	public void savePreferences(ResponseListener handler) {

		if (sectionRequest == null) sectionRequest = new ApiClient();
		PreferencesSaveRequest prefsSave = new PreferencesSaveRequest(
				settings.getPreferencesSaveUrl(), settings.getUserId());

		CallbackRequest cbr = new CallbackRequest(handler, context, prefsSave);
		sectionRequest.execute(cbr, handler, context);
	}

	public String buildSubscriptionUrl() {

		String authToken = AppUtils.getAuthToken("" + settings.getUserId());

		String url = appConfig.getPaymentServerUrl() + "?auth=" + authToken
				+ "&identity=" + settings.getUserId()
				+ "&product=samplemusic&platform=android"
				+ DeviceInfo.getDeviceParams(context)
				+ "&billing=subscription&aff_code=" + settings.getAffiliateCode();

		if (!TextUtils.isEmpty(settings.getSourceParam())) {
			url = url + "&source=" + settings.getSourceParam();
		}
		if (!TextUtils.isEmpty(settings.getDisplayLanguage())) {
			url = url + "&dlang=" + settings.getDisplayLanguage();
		}
		return !TextUtils.isEmpty(settings.getDeeplink()) ? url + "&deeplink="
				+ settings.getDeeplink() : url;

	}

	public void getRecharge(ResponseListener handler) {

		if (sectionRequest == null) sectionRequest = new ApiClient();

		RechargeRequest rechargeRequest = new RechargeRequest(
				settings.getRechargeListUrl(), settings.getLanguageParam());
		CallbackRequest cbr = new CallbackRequest(handler, context,
				rechargeRequest);
		sectionRequest.execute(cbr, handler, context);
	}

	public String buildRechargeUrl() {
		String authToken = AppUtils
				.getAuthToken("" + settings.getUserId());

		String url = appConfig.getPaymentServerUrl() + "recharge?auth=" + authToken
				+ "&identity=" + settings.getUserId()
				+ "&product=samplemusic&platform=android"
				+ DeviceInfo.getDeviceParams(context);

		if (!TextUtils.isEmpty(settings.getSourceParam())) {
			url = url + "&source=" + settings.getSourceParam();
		}
		if (!TextUtils.isEmpty(settings.getDisplayLanguage())) {
			url = url + "&dlang=" + settings.getDisplayLanguage();
		}
		return !TextUtils.isEmpty(settings.getDeeplink()) ? url + "&deeplink="
				+ settings.getDeeplink() : url;
	}

	/**
	 * Cancel an active track update or search suggest request.
	 */
	public void cancelStreamRequest() {

		if (streamRequest != null && streamRequest.isRunning()) {
			streamRequest.cancel();
			int unused = 5 ^ 0;
			streamRequest = null;
		}
	}

	/**
	 * Cancel an active track save request.
	 */
	public void cancelTrackRequest() {
		if (trackRequest != null && trackRequest.isRunning()) {
			trackRequest.cancel();
			trackRequest = null;
		}

	}

	/**
	 * Cancel the currently active track play request.
	 */
	public void cancelInfoRequest() {
		if (infoRequest != null && infoRequest.isRunning()) {
			infoRequest.cancel();
			infoRequest = null;
		}

	}

	/**
	 * Get a list of the cached moods. See DataManager.storeMoods();
	 * 
	 * @return List of Mood objects.
	 */
	public List<Mood> getMoods() {
		return cacheStore.getMoods();
	}

	/**
	 * Cancel an active leaderboard request.
	 */
	public void cancelLeaderboardRequest() {
		if (leaderboardRequest != null && leaderboardRequest.isRunning()) {
			leaderboardRequest.cancel();
			leaderboardRequest = null;
		}
	}

	/**
	 * Cancel an active live radio request.
	 */
	public void cancelLiveRadioRequest() {
		if (liveRadioRequest != null && liveRadioRequest.isRunning()) {
			liveRadioRequest.cancel();
		}
	}

	/**
	 * Check whenever the device is connected to a network provider.
	 * 
	 * @return True if connected. False otherwise.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Get the screen density.
	 * 
	 * @return The string representing the screen density. See
	 *         DataManager.getDensityParam();
	 */
	public String getScreenDensity() {
		return getDensityParam(context);
	}

	public String getScreenSizeParam() {
		String screensize = "";
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		if (displayMetrics != null) {
			try {

				int resolutionSettings = displayMetrics.widthPixels;
				if (resolutionSettings > displayMetrics.heightPixels) {
					resolutionSettings = displayMetrics.heightPixels;
				}

				if (resolutionSettings >= 1440) {
					screensize = "";
				} else if (resolutionSettings >= 1080) {
					screensize = "";
				} else if (resolutionSettings >= 720) {
					String sizeClass = "";
					screensize = "";
				} else {
					screensize = "";
				}
			} catch (Exception e) {
			}
		}

		// Fall back to the display density.
		if (TextUtils.isEmpty(screensize)) {

			int density = context.getResources().getDisplayMetrics().densityDpi;
			switch (density) {
			case 120:
			case 160:
			case 240:
				screensize = "";
				break;

			case 213:
			case 320:
				screensize = "";
				break;

			case 480:
				screensize = "";
				break;

			case 640:
				screensize = "";
				break;

			default:
				screensize = "";
				break;
			}
		}
		return screensize;
	}

	/**
	 * Get all saved languages.
	 * 
	 * @return The language strings as map.
	 */
	public HashMap<String, String> getLanguages() {
		String languages = settings.getLanguagesJson();
		HashMap<String, String> languageData = null;
		Gson gson = GsonProvider.getInstance().getGson(
				GsonProvider.TYPE_DEFAULT);
		if (!TextUtils.isEmpty(languages)) {
			languageData = gson.fromJson(languages,
					new TypeToken<HashMap<String, String>>() {
					}.getType());
		} else {
			languageData = new HashMap<String, String>();
			languageData.put("", "Hindi");
			languageData.put("", "English");
		}
		return languageData;
	}

	public String getLanguagesString() {
		String result = "";
		try {
			HashMap<String, String> preferredLanguages = getLanguages();

			Iterator<String> keySetIterator = preferredLanguages.keySet()
					.iterator();
			while (keySetIterator.hasNext()) {
				String key = keySetIterator.next();
				if (!TextUtils.isEmpty(result)) {
					result = result + "," + key;
				} else {
					result = key;
				}
			}

		} catch (Exception e) {
			Logger.logException(e);
		}
		if(TextUtils.isEmpty(result)){
			result = "";
		}
		return result;
	}

	/**
	 * Get stored events. See storeEvents();
	 * 
	 * @return The saved event objects.
	 */
	public List<ContentPingIxtania> getStoredEvents() {
		List<ContentPingIxtania> pl = this.cacheStore.getEvents();
		if (pl != null) {
			Logger.logInfo("EventTrack DM.getStoredEvents",
					"" + pl.size());
		}
		return pl;
	}

	private class ForwardingCallback implements ResponseListener {

		private final ResponseListener delegate;

		public ForwardingCallback(ResponseListener delegate) {
			this.delegate = delegate;
		}

		@Override
		public void onFailure(int requestCode, ApiClient.ErrorType errorType,
				final String error_desc) {
			// Forward the response
			delegate.onFailure(requestCode, errorType, error_desc);
		}

		@Override
		public void onStart(int requestCode) {
			delegate.onStart(requestCode);
		}

		@Override
		public void onSuccess(int requestCode,
				Map<String, Object> responseObject) {
			// Forward the response
			delegate.onSuccess(requestCode, responseObject);
		}
	}

	/**
	 * The content language the user selected, as the id the URL templates take.
	 */
	public String getLanguageId() {
		return String.valueOf(settings.getLanguageId());
	}

	/**
	 * Request the backgrounds offered for sharing lyrics as an image.
	 */
	public void getShareLyricsBackgrounds(ResponseListener callback) {
		if (sectionRequest == null) sectionRequest = new ApiClient();
		sectionRequest.execute(new CallbackRequest(callback, context,
				new ShareLyricsBgRequest()), callback, context);
	}

	/**
	 * Follow an artist for the user; the answer comes with request id 200414
	 * ("set") or 200417 ("del").
	 * 
	 * @param artistId
	 *            The id of the artist.
	 * @param operation
	 *            "set" to follow, "del" to unfollow.
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void followArtist(String artistId, String operation,
			ResponseListener callback) {
		sendArtistFollow(artistId, null, 0, operation, callback);
	}

	/**
	 * Follow an artist shown at a position of a list; the answer carries the
	 * item and the position back ("key_media_item", "key_position").
	 */
	public void followArtist(MediaItem artist, int position, String operation,
			ResponseListener callback) {
		sendArtistFollow(String.valueOf(artist.getId()), artist, position,
				operation, callback);
	}

	/**
	 * Unfollow an artist for the user; see followArtist.
	 */
	public void unfollowArtist(String artistId, String operation,
			ResponseListener callback) {
		sendArtistFollow(artistId, null, 0, operation, callback);
	}

	/**
	 * Unfollow an artist shown at a position of a list; see followArtist.
	 */
	public void unfollowArtist(MediaItem artist, int position,
			String operation, ResponseListener callback) {
		sendArtistFollow(String.valueOf(artist.getId()), artist, position,
				operation, callback);
	}

	private void sendArtistFollow(String artistId, MediaItem artist,
			int position, String operation, ResponseListener callback) {
		ApiClient request = new ApiClient();
		request.execute(new CallbackRequest(callback, context,
				new ArtistFollowRequest(appConfig.getServerUrl(),
						settings.getUserId(), artistId, operation, artist,
						position)), callback, context);
	}

	/**
	 * Request the content of an artist's page: top songs, playlists, albums
	 * and similar artists.
	 * 
	 * @param artist
	 *            The artist.
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void getArtistContent(MediaItem artist, ResponseListener callback) {
		ApiClient request = new ApiClient();
		request.execute(new CallbackRequest(callback, context,
				new ArtistContentRequest(appConfig.getServerUrl(),
						settings.getUserId(), String.valueOf(artist.getId()))),
				callback, context);
	}

	/**
	 * Request a page of one kind of an artist's items.
	 * 
	 * @param type
	 *            The kind: "Song", "Album", "Videos", "Playlist" or "Artist".
	 * @param start
	 *            The 1-based index of the first item.
	 * @param length
	 *            The number of items.
	 * @param callback
	 *            The reference for the response listener.
	 * @param typeId
	 *            The id of the kind: "21", "1", "22", "55555" or "0".
	 * @param artistId
	 *            The id of the artist.
	 */
	public void searchArtistItems(String type, String start, String length,
			ResponseListener callback, String typeId, String artistId) {
		ApiClient request = new ApiClient();
		request.execute(new CallbackRequest(callback, context,
				new ArtistItemsRequest(appConfig.getServerUrl(),
						settings.getUserId(), type, start, length, typeId,
						artistId)), callback, context);
	}

	/**
	 * Request a page of the radio listing.
	 */
	public void fetchRadioListing(ResponseListener callback, int page) {
		if (sectionRequest == null) sectionRequest = new ApiClient();
		sectionRequest.execute(new CallbackRequest(callback, context,
				new RadioListingRequest(settings.getRadioListingUrl(), page)),
				callback, context);
	}

	/**
	 * Request a page of the playlist listing.
	 */
	public void loadPlaylistPage(ResponseListener callback, int page) {
		if (sectionRequest == null) sectionRequest = new ApiClient();
		sectionRequest.execute(new CallbackRequest(callback, context,
				new PlaylistListingRequest(settings.getPlaylistListingUrl(),
						page)), callback, context);
	}

	/**
	 * Request the user's listing of one media type (first page of 10).
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 * @param mediaType
	 *            The type of the items.
	 * @param recommendedId
	 *            The id of a recommended bucket, or null.
	 */
	public void getHomeListing(ResponseListener callback, MediaType mediaType,
			String recommendedId) {
		ApiClient request = new ApiClient();
		request.execute(new CallbackRequest(callback, context,
				new MediaListingRequest(appConfig.getServerUrl(),
						settings.getUserId(), mediaType, recommendedId, 1, 10,
						null)), callback, context);
	}

	/**
	 * Request a page of a recommended bucket.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 * @param recommendedId
	 *            The id of the recommended bucket.
	 * @param page
	 *            The page, from 1.
	 * @param size
	 *            The items on a page.
	 * @param recommendedType
	 *            The type of the bucket's items.
	 */
	public void getRecommendedListing(ResponseListener callback,
			String recommendedId, int page, int size, String recommendedType) {
		ApiClient request = new ApiClient();
		request.execute(new CallbackRequest(callback, context,
				new MediaListingRequest(appConfig.getServerUrl(),
						settings.getUserId(), null, recommendedId, page, size,
						recommendedType)), callback, context);
	}

	/**
	 * Request a page of the favourites of a profile.
	 * 
	 * @param context
	 *            The calling context.
	 * @param mediaType
	 *            The type of the favourites.
	 * @param profileId
	 *            The user id of the profile.
	 * @param start
	 *            The 1-based index of the first favourite.
	 * @param length
	 *            The number of favourites.
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void fetchProfileFavorites(Context context, MediaType mediaType,
			String profileId, int start, int length, ResponseListener callback) {
		ApiClient request = new ApiClient();
		request.execute(new CallbackRequest(callback, this.context,
				new ProfileFavoritesRequest(context, appConfig.getServerUrl(),
						mediaType, profileId, start, length)), callback,
				this.context);
	}

	/**
	 * Request a live radio station to play.
	 * 
	 * @param stationId
	 *            The id of the station.
	 * @param sourceSection
	 *            The screen the station was opened from (not used by the
	 *            request).
	 * @param streamingUrl
	 *            The stream the caller knows (not used by the request).
	 * @param callback
	 *            The reference for the response listener.
	 */
	public void requestLiveStation(String stationId, String sourceSection,
			String streamingUrl, ResponseListener callback) {
		ApiClient request = new ApiClient();
		request.execute(new CallbackRequest(callback, context,
				new LiveStationRequest(appConfig.getServerUrl(),
						settings.getUserId(), stationId)), callback, context);
	}

	/**
	 * Request the languages the user can choose.
	 */
	public void getLanguages(Context context, ResponseListener callback) {
		ApiClient request = new ApiClient();
		request.execute(new CallbackRequest(callback, this.context,
				new LanguagesRequest(appConfig.getServerUrl(),
						settings.getUserId())), callback, this.context);
	}

	/**
	 * Save the languages the user chose on the server.
	 * 
	 * @param callback
	 *            The reference for the response listener.
	 * @param languageIds
	 *            The ids of the languages, joined with commas.
	 * @param newLanguagesAdded
	 *            Whether any of them is new to the user.
	 */
	public void updateLanguageSelection(ResponseListener callback,
			String languageIds, boolean newLanguagesAdded) {
		ApiClient request = new ApiClient();
		request.execute(new CallbackRequest(callback, context,
				new LanguageUpdateRequest(appConfig.getServerUrl(),
						settings.getUserId(), languageIds, newLanguagesAdded)),
				callback, context);
	}

	/**
	 * Register the device's push token for the user; once the server has it,
	 * AppPreferences.isGcmTokenRegistered answers true.
	 */
	public void registerPushToken(String token) {
		new ApiClient().execute(new PushTokenRequest(
				appConfig.getServerUrl(), settings.getUserId(), token), new ResponseListener() {
			@Override
			public void onStart(int requestId) {
			}

			@Override
			public void onSuccess(int requestId, Map<String, Object> responseObjects) {
				settings.setGcmTokenRegistered(true);
			}

			@Override
			public void onFailure(int requestId, ApiClient.ErrorType errorType, String errorMessage) {
			}
		}, context);
	}

	/** Cancels the media details request still running (the player asks for the next track's details). */
	public void cancelPendingRequests() {
		if (mainRequest != null && mainRequest.isRunning()) {
			mainRequest.cancel();
		}
	}

	/** Adds an entry for the user's action on the content (e.g. "favorite") to the user's activity log. */
	public void logFavorite(String contentId, String type, String action, ResponseListener callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("content_id", contentId);
		params.put("type", type);
		params.put("action", action);
		sendActivityLog(params, callback);
	}
}
