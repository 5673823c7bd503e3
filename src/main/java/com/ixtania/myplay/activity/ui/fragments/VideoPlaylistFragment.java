/*
 * Shows a video playlist's detail screen: a header with thumbnails, favourite toggle, play-all and
 * save-offline controls, then a list of videos with ad rows between them. initViews reads the
 * playlist from the arguments. It either replays a cached response or asks DataManager for the
 * channel, and it always requests the favourite status. Every reply arrives in onSuccess,
 * dispatched by request code, which fills the shared items list, inserts the header marker and ad
 * placeholders, and hands the list to PlaylistAdapter. Play queues, offline saving and the
 * background cache refresh all rebuild their queue from that same items list. A broadcast receiver
 * reruns the cache refresh whenever a video finishes caching.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.BackgroundExecutor;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.AdManager;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus;
import com.ixtania.myplay.activity.data.dao.ads.AdUnits;
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.request.ChannelRequest;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppboyTracker;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.MediaOptionsPopup4;
import com.ixtania.myplay.activity.util.MediaOptionsPopup5;
import com.ixtania.myplay.activity.util.ScreenTracker;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoPlaylistFragment extends BaseFragment2 implements ResponseListener {

	private View rootView;
	private Activity activity;
	private RecyclerView recyclerView;
	private PlaylistAdapter adapter;
	private ContentClickListener playlistListener;
	private DataManager contentManager;
	private String sectionId;
	private ProgressBar progressBar;

	boolean isFirstLoad = true;
	private View headerView;
	/**
	 * Inserted at index 0 of items as the header row's placeholder; the adapter treats position 0
	 * as the header whatever object sits there.
	 */
	String headerTitle = "DetailHeader";
	private String subtitle = "";
	private String sourceSection = "";
	private boolean fromNotification = false;
	/**
	 * Mixed rows: the header marker, MediaItem videos and HomeListingData ad placeholders.
	 * onSuccess replaces the whole list with the response's list.
	 */
	private ArrayList<Object> items = new ArrayList<>();
	private HomeListingContent playlist;
	private AdManager adManager;
	/**
	 * Loaded ad views keyed by ad tag, so rebinding a recycled ad row reuses the same view instead
	 * of loading a new ad.
	 */
	private HashMap<String, RelativeLayout> adViews = new HashMap<String, RelativeLayout>();
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Queue position of the item searched for by collectMediaItems, or -1 when none matched;
	 * callers read it right after that call.
	 */
	int playingIndex = -1;

	/**
	 * Collects the media items of the list and remembers the queue position of the item with the given id.
	 */
	private ArrayList<MediaItem> collectMediaItems(long currentItemId) {
		// Reset first so a match from an earlier call cannot leak into this result.
		playingIndex = -1;
		ArrayList<MediaItem> queue = new ArrayList<MediaItem>();
		for (int index = 0; index < items.size(); index++) {
			if (items.get(index) instanceof MediaItem) {
				MediaItem item = (MediaItem) items.get(index);
				// Stamps the source fields onto the shared items in place, so every queue built
				// here carries this playlist as its source.
				item.setSourceId(playlist.getContentId() + "");
				item.screensource = sourceSection;
				item.setMediaContentType(MediaContentType.VIDEO);
				item.setSourceTitle(playlist.getName());
				queue.add(item);
				// Only the first match counts, and the index is taken in the queue, not in items.
				// Header and ad rows are skipped. Example: items [header, A, B, ad, C] with C's id
				// gives queue [A, B, C] and playingIndex 2.
				if (currentItemId != -1 && playingIndex == -1) {
					if (items.get(index) instanceof MediaItem && ((MediaItem) items.get(index)).getId() == currentItemId) {
						playingIndex = queue.size() - 1;
					}
				}
			}
		}
		return queue;
	}

	/**
	 * 0 means not a favourite and 1 means favourite, as set by the toggle or the status reply's
	 * user_fav value.
	 */
	private int favouriteState = 0;
	/**
	 * Starts true so taps on the heart are ignored until updateFavouriteIcon first clears it.
	 */
	private boolean favouriteBusy = true;

	/**
	 * Initialize the views of this screen.
	 */
	private void initViews(LayoutInflater inflater) {
		progressBar = (ProgressBar) rootView.findViewById(R.id.pbDetailList);
		Bundle extras = getArguments();
		// Without the playlist extra nothing below runs except registering the cache receiver.
		if (extras != null && extras.containsKey("EXTRA_HOME_LISTING_DATA")) {
			playlist = (HomeListingContent) extras.getSerializable("EXTRA_HOME_LISTING_DATA");
			if (extras.containsKey("flurry_source_section")) {
				sourceSection = (String) extras.get("flurry_source_section");
			}
			if (extras.containsKey("isnotification")) {
				fromNotification = (Boolean) extras.get("isnotification");
			}
			// Used as the toolbar title. When it is empty here, onSuccess fills it from the
			// response's content details.
			sectionId = playlist.getName();
			if (TextUtils.isEmpty(playlist.getTypeId()))
				playlist.setTypeId("video_pl");
			recyclerView = (RecyclerView) rootView.findViewById(R.id.rvDetailList);
			LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent because it becomes the itemView of the adapter's header
			// row.
			headerView = inflater1.inflate(R.layout.video_playlist_detail_header, null);

			ImageView favBtn = (ImageView) headerView.findViewById(R.id.iv_media_fav);
			favBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleFavourite();
				}
			});

			headerView.findViewById(R.id.ivMore).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View view) {
					MediaItem mediaItem = AppUtils.toMediaItem(playlist);
					mediaItem.screensource = sourceSection;
					MediaOptionsPopup5 popup = new MediaOptionsPopup5(activity, 1, mediaItem, playlist, 0, (HomeActivity) activity, (HomeActivity) activity, AnalyticsKeys.ScreenSource.video_playlist.toString(), false, false);
					popup.showPopup(view);
					// Disabled while the popup is open so a second tap cannot open another; the
					// dismiss listener enables it again.
					view.setEnabled(false);
					popup.setDismissListener(new MediaOptionsPopup5.DismissListener() {
						@Override
						public void onDismissed() {
							view.setEnabled(true);
						}
					});
				}
			});

			View playButton = headerView.findViewById(R.id.image_play);
			// Hidden until onSuccess has a non-empty list to play.
			playButton.setVisibility(View.GONE);
			playButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (VideoPlaylistFragment.this.items != null && VideoPlaylistFragment.this.items.size() > 0) {
						// -1 searches for no item, so playback starts at the first video.
						ArrayList<MediaItem> list = collectMediaItems(-1);
						if (HomeActivity.instance != null) {
							HomeActivity.instance.playTrackList(list, 0);
						}
					}
				}
			});
			RelativeLayout headerLayout = (RelativeLayout) headerView.findViewById(R.id.rl_header);
			int width = AppUtils.getScreenWidth(getActivity());
			headerLayout.getLayoutParams().width = width;
			// A 16:9 header: a 1080 px wide screen gives (int)(1080 / 1.7778) = 607 px tall.
			headerLayout.getLayoutParams().height = (int) (width / 1.7778);
			LinearLayoutManager manager = new LinearLayoutManager(activity);
			recyclerView.setLayoutManager(manager);
			// Starts empty; onSuccess appends the rows once the playlist loads.
			adapter = new PlaylistAdapter(activity, new ArrayList<Object>());
			adapter.setListener(playlistListener);
			recyclerView.setAdapter(adapter);
			recyclerView.setClipToPadding(false);

			// Posted so it runs after the current layout pass rather than inside initViews.
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					VideoPlaylistFragment.this.onSelected();
				}
			});

			// Use the cached playlist response when available, otherwise request it
			boolean apiCallNeeded=true;
	        try {
	            String offlineData = AudioCacheManager.getVideoPlaylistResponse(getActivity(), playlist.getContentId()+"");

	            if(!TextUtils.isEmpty(offlineData)){
    				HashMap<String,Object> resultMap = new HashMap<String,Object>();
    				ChannelRequest mapper = new ChannelRequest();
    				// Action 3 is the same action the network request below uses, and onSuccess
    				// builds the list only for action 3.
    				mapper.setAction(3);
    				mapper.parse(offlineData, resultMap);
					// Replayed under the same code as a network reply, so cached and fresh data go
					// through one handler.
					onSuccess(200422, resultMap);
    				apiCallNeeded = false;
	            }
	        }catch (Exception e){
	        	e.printStackTrace();
	        }

			if (apiCallNeeded) {
				contentManager.getChannel(this, playlist.getContentId()+"", "", 3);
			}
			contentManager.getFavoriteStatus(playlist.getContentId()+"", "vplaylist", this);
		}

		// onSubscriptionChanged calls initViews again; this guard keeps the receiver from being
		// registered twice.
		if (cacheReceiver == null) {
			cacheReceiver = new CacheStateReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.ixtania.myplay.activity.intent.action.cache_state_updated");
			intentFilter.addAction("com.ixtania.myplay.activity.intent.action.video_track_cached");
			intentFilter.addAction("com.ixtania.myplay.activity.intent.action.playlist_cached");
			// From Android 14 (targetSdk 34) a receiver of app broadcasts must say it is not exported,
			// else registering it throws.
			if (android.os.Build.VERSION.SDK_INT >= 33) {
				getActivity().registerReceiver(cacheReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				getActivity().registerReceiver(cacheReceiver, intentFilter);
			}
		}

	}

	private Handler handler = new Handler();

	/**
	 * Loads the image at the given URL into the given view.
	 */
	private void loadImage(String Url, ImageView imagView) {
		try {
			if (!TextUtils.isEmpty(Url)) {
				// Called with no callback and a placeholder id of -1; empty URLs are skipped.
				ImageLoader.getInstance(getActivity()).loadImage(null, Url, imagView, -1);
			}
		} catch (Exception e) {
			Logger.logSevere(String.valueOf(getClass()) + ":701", e.toString());
		} catch (Error e) {
			// Error is caught as well, so a failure such as running out of memory while decoding
			// is only logged.
			Logger.logSevere(String.valueOf(getClass()) + ":701", e.toString());
		}
	}

	/**
	 * Flips the state and the icon before the request is sent. The add and remove replies arrive
	 * in onSuccess under codes 200201 and 200202.
	 */
	private void toggleFavourite() {
		if (!favouriteBusy) {
			favouriteBusy = true;
			if (favouriteState == 1) {
				favouriteState = 0;
				updateFavouriteIcon();
				this.contentManager.removeFavorite(String.valueOf(playlist.getContentId()), "vplaylist", this);
			} else {
				favouriteState = 1;
				updateFavouriteIcon();
				this.contentManager.addFavorite(String.valueOf(playlist.getContentId()), "vplaylist", this);
			}
		}
	}

	/**
	 * The tag on the offline layout records the state for the click handler. true means every
	 * video is cached, false means none or only some are, and null means caching or queued, so
	 * taps do nothing.
	 */
	private void updateOfflineState() {
		try {
			LinearLayout layoutOfflineMedia = (LinearLayout) headerView.findViewById(R.id.rl_media_details_save_offline);
			layoutOfflineMedia.setTag(false);
			CustomCacheStateProgressBar cacheProgress = (CustomCacheStateProgressBar) layoutOfflineMedia.findViewById(R.id.media_details_progress_cache_state);
			cacheProgress.setNotCachedStateVisibility(true);
			CacheStatus.CacheState cacheState = CacheStatus.CacheState.NOT_CACHED;
			cacheProgress.setWhiteIconOnly(true);
			cacheProgress.setCacheCountVisibility(true);
			cacheProgress.setCacheState(cacheState);
			cacheState = AudioCacheManager.getVideoPlaylistCacheState(activity, playlist.getContentId() + "");
			if (cacheState == CacheStatus.CacheState.CACHED) {

				long trackCount = AudioCacheManager.getVideoPlaylistCachedCount(activity, playlist.getContentId() + "");
				// A playlist marked cached but short of videos is shown as partial. For example, 8
				// cached of 10 videos becomes PARTIAL with tag false.
				if (trackCount >= collectMediaItems(-1).size()) {
					layoutOfflineMedia.setTag(true);
				} else {
					cacheState = CacheStatus.CacheState.PARTIAL;
					layoutOfflineMedia.setTag(false);
				}
			} else if (cacheState == CacheStatus.CacheState.CACHING || cacheState == CacheStatus.CacheState.QUEUED) {
				layoutOfflineMedia.setTag(null);
			}
			cacheProgress.setCacheCountVisibility(true);
			cacheProgress.setCacheState(cacheState);

			layoutOfflineMedia.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!AppUtils.isOfflineAllowed()) {
						AppUtils.showOfflineNotAllowed(getActivity());
						return;
					}
					try {
						if (v.getTag() != null) {
							if ((Boolean) v.getTag()) {
								CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
								dialog.setMessage(R.string.already_offline_message_playlist);
								dialog.setNegativeButton(R.string.ok, null);
								dialog.show();
							} else {
								// Saving needs the token from a successful load; before one
								// arrives the tap does nothing.
								if (!TextUtils.isEmpty(responseToken)) {
									try {
										ArrayList<MediaItem> queue = collectMediaItems(-1);
										AudioCacheHelper.saveVideosOffline(activity, queue, responseToken);
									} catch (Exception e) {
										Logger.logException(e);
									}
								}

							}
						}
					} catch (Exception e) {
						Logger.logException(e);
					}

				}
			});
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	private void updateFavouriteIcon() {
		if (headerView != null) {
			ImageView view = (ImageView) headerView.findViewById(R.id.iv_media_fav);
			if (favouriteState == 0)
				view.setImageResource(R.drawable.ic_favourite_white);
			else
				view.setImageResource(R.drawable.ic_favourite_outline_feel);
		}
		// Cleared even when no header exists, so the toggle is never left blocked.
		favouriteBusy = false;
	}

	private void addAdsToList() {
		// The header marker goes in first, so the index checks below count it as a row.
		this.items.add(0, headerTitle);
		if (Logger.canUseNetwork(getActivity())) {
			HomeListingData item = new HomeListingData();
			item.setId("ad_unit_banner");
			item.setViewType("banner_ad");
			// Needs at least two videos after the header. For example, [header, A, B, C] puts the
			// banner at index 3, between B and C.
			if (items.size() > 2)
				items.add(3, item);

			HomeListingData item1 = new HomeListingData();
			item1.setId("ad_unit_large");
			item1.setViewType("banner_ad");
			// Appended after the last row. With exactly two videos, both ad rows end up adjacent
			// at the end.
			if (items.size() > 2)
				items.add(items.size(), item1);
		}

	}

	private void loadThumbnails() {
		ArrayList<MediaItem> collectMediaItems = collectMediaItems(-1);
		// Four or more videos fill the four-tile header grid from the first four; fewer fall back
		// to the playlist's own image.
		if (collectMediaItems.size() >= 4) {
			ImageView imageView1 = (ImageView) headerView.findViewById(R.id.iv1);
			ImageView imageView2 = (ImageView) headerView.findViewById(R.id.iv2);
			ImageView imageView3 = (ImageView) headerView.findViewById(R.id.iv3);
			ImageView imageView4 = (ImageView) headerView.findViewById(R.id.iv4);

			loadImage(collectMediaItems.get(0).getImageUrl(), imageView1);
			loadImage(collectMediaItems.get(1).getImageUrl(), imageView2);
			loadImage(collectMediaItems.get(2).getImageUrl(), imageView3);
			loadImage(collectMediaItems.get(3).getImageUrl(), imageView4);
		} else {
			ImageView imageView = (ImageView) rootView.findViewById(R.id.image);
			loadImage(playlist.getImageUrl(), imageView);
		}
	}

	/**
	 * Builds the same queue as collectMediaItems(-1), and also resets playingIndex to -1.
	 */
	private ArrayList<MediaItem> collectPlayableItems() {
		playingIndex = -1;
		ArrayList<MediaItem> queue = new ArrayList<MediaItem>();
		for (int index = 0; index < items.size(); index++) {
			if (items.get(index) instanceof MediaItem) {
				MediaItem item = (MediaItem) items.get(index);
				item.setSourceId(playlist.getContentId() + "");
				item.screensource = sourceSection;
				item.setMediaContentType(MediaContentType.VIDEO);
				item.setSourceTitle(playlist.getName());
				queue.add(item);
			}
		}
		return queue;
	}

	/**
	 * Token from the last playlist response, passed along when the cache is updated or videos are
	 * saved offline.
	 */
	private String responseToken;

	/**
	 * Each call starts a new thread. That thread rebuilds the queue, updates the stored playlist
	 * cache, then posts updateOfflineState through handler so the header widgets change on the
	 * handler's thread.
	 */
	private void cacheTracksInBackground() {

		try {

			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					try {
						ArrayList<MediaItem> queue = collectMediaItems(-1);
						AudioCacheManager.updateVideoPlaylistCache(activity, queue, playlist.getContentId() + "", responseToken);
						handler.post(new Runnable() {

							@Override
							public void run() {
								updateOfflineState();
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			Thread thread = new Thread(runnable);
			thread.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onSelected() {
	}

	public void setPlaylistListener(ContentClickListener playlistListener) {
		this.playlistListener = playlistListener;
	}

	/**
	 * Subtitle holds the video count set in onSuccess; the navigation button is routed to
	 * handleBackPress.
	 */
	public void updateActionBar(boolean backEnabled, boolean homeAsUp) {
		((MainActivity) getActivity()).setToolbarTitle(AppUtils.formatTitle(activity, AppUtils.getLocalizedText(activity, sectionId)), subtitle);
		((MainActivity) getActivity()).toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handleBackPress();
			}
		});
		AppUtils.applyToolbarStyle((MainActivity) getActivity());
		onSelected();
	}

	@Override
	protected void onSubscriptionChanged() {
		super.onSubscriptionChanged();
		// Reruns the whole setup: a new header and adapter, the list reload or cache replay, and
		// the favourite status request.
		initViews(null);
	}

	@Override
	public boolean handleBackPress() {
		try {
			// An expanded player bar takes the back press first and always consumes it, even while
			// it is animating.
			if ((((MainActivity) getActivity()).playerBar != null && ((MainActivity) getActivity()).playerBar.isExpanded())) {
				if (!((MainActivity) getActivity()).playerBar.isAnimating()) {
					((MainActivity) getActivity()).playerBar.collapse();
				}
				return true;
			} else if ((((MainActivity) getActivity()).playerBar != null && !((MainActivity) getActivity()).playerBar.handleBackPress())) {
				if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
					getActivity().getSupportFragmentManager().popBackStack();
					isFirstLoad = true;
					return true;
				} else {
					// With nothing on the back stack the fragment removes itself instead.
					getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
					return true;
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MainActivity) getActivity()).setLeftMenuEnabled(false);
		((MainActivity) getActivity()).showBackButton(true);
		((MainActivity) getActivity()).setSearchEnabled(false);
		// Arriving here resets the home screen's transit flag and selects its first tab.
		if (getActivity() != null && getActivity() instanceof HomeActivity) {
			((HomeActivity) getActivity()).clearTransitFlag();
			((HomeActivity) getActivity()).selectFirstTab();
		}
		localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		AnalyticsTracker.logFragmentScreen(getActivity(), VideoPlaylistFragment.class.getName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_video_playlist_details, container, false);
		// These fields are set before initViews because it uses activity and contentManager
		// straight away.
		activity = getActivity();
		adManager = AdManager.getInstance(activity);
		contentManager = DataManager.getInstance(activity);
		initViews(inflater);
		ScreenTracker.startScreen("video_playlist_details");
		return rootView;
	}

	@Override
	public void onDestroy() {
		try {
			// Unregistering throws if the receiver is not registered; the exception is only
			// printed.
			if (cacheReceiver != null)
				getActivity().unregisterReceiver(cacheReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		cacheReceiver = null;
		this.contentManager = null;
		sectionId = null;
		rootView = null;
		activity = null;
		if (adapter != null)
			adapter.clear();
		adapter = null;
		progressBar = null;
		recyclerView = null;
		playlistListener = null;
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		ScreenTracker.endScreen();
		super.onDestroyView();
	}

	/**
	 * Codes 200422 and 200405 hide the progress bar. Any failure cancels a pending autoplay from a
	 * notification.
	 */
	@Override
	public void onFailure(int requestCode, ApiClient.ErrorType errorType, String errorMessage) {
		switch (requestCode) {
		case 200422:
		case 200405:
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
			break;
		}
		fromNotification = false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			// Both are set only after a successful setup, so the toolbar is restored only then.
			if (sectionId != null && activity != null) {
				((MainActivity) getActivity()).setToolbarTitle(AppUtils.formatTitle(activity, AppUtils.getLocalizedText(activity, sectionId)), subtitle);
				((MainActivity) getActivity()).toolbar.setNavigationOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						handleBackPress();
					}
				});
				((MainActivity) getActivity()).setToolbarOverlay(false);
			}
			onSelected();
		} catch (Exception e) {
			Logger.logException(e);
		}
		AnalyticsTracker.release();
	}

	@Override
	public void onStart(int requestCode) {
		switch (requestCode) {
		// Only the playlist request shows the progress bar; onSuccess and onFailure hide it.
		case 200422:
			try {
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				Logger.logException(e);
			}
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(int requestCode, Map<String, Object> responseObjects) {

		switch (requestCode) {
		case 200422:
			try {
				// After onDestroy the adapter is null, so a late playlist reply is dropped.
				if (adapter != null) {
					progressBar.setVisibility(View.GONE);

					if ((Boolean) responseObjects.get("success")) {
						// The response's list itself becomes the shared items list that later
						// calls modify.
						this.items = (ArrayList<Object>) responseObjects.get("video_list");
						if (TextUtils.isEmpty(sectionId)) {
							HomeListingContent pl1 = (HomeListingContent) responseObjects.get("contentDetails");
							playlist = playlist.merge(playlist, pl1);
							sectionId = playlist.getName();
						}

						// Counted before the header and ad rows are added. A response with 12
						// entries gives "12 Videos".
						subtitle = items.size() + " Videos";
						updateActionBar(false, false);

						int action = (Integer) responseObjects.get("action");
						responseToken = (String) responseObjects.get("response");
						if (action == 3) {
							if (items != null && items.size() > 0) {
								addAdsToList();
								adapter.addItems(items);
								loadThumbnails();
								headerView.findViewById(R.id.image_play).setVisibility(View.VISIBLE);
								cacheTracksInBackground();
								// When opened from a notification, the whole list starts playing
								// from the first video 500 ms after loading.
								if (fromNotification) {
									fromNotification = false;
									handler.postDelayed(new Runnable() {
										public void run() {
											ArrayList<MediaItem> queue = collectPlayableItems();
											if (HomeActivity.instance != null) {
												HomeActivity.instance.playTrackList(queue, 0);
											}
										}
									}, 500);
								}
							}
						}
						// Cleared on every successful reply, so only the first load can trigger
						// autoplay.
						fromNotification = false;

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 200423:
			try {
				if ((Boolean) responseObjects.get("success")) {
					// The status reply sets the state directly and, through updateFavouriteIcon,
					// clears favouriteBusy.
					favouriteState = (Integer) responseObjects.get("user_fav");
					updateFavouriteIcon();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 200201:
			BaseIxtaniaResponse result = (BaseIxtaniaResponse) responseObjects.get("result_key_add_to_favorite");
			// A code of 1 means the add succeeded. The local broadcast carries the item and true
			// so other screens can update their favourite state.
			if (result.getCode() == 1) {

				AppUtils.makeToast(getActivity(), result.getMessage(), 1).show();

				MediaItem mediaItem = AppUtils.toMediaItem(playlist);

				AppboyTracker.logMediaEvent(getActivity(), AppboyTracker.Favourited, mediaItem.getMediaType(), mediaItem, null, null);

				if (mediaItem != null) {
					Intent intent = new Intent("action_media_item__favorite_state_changed");
					Bundle extras = new Bundle();
					extras.putSerializable("extra_media_item", mediaItem);
					extras.putBoolean("extra_media_item_favorite_is_favorite", true);
					intent.putExtras(extras);
					localBroadcastManager.sendBroadcast(intent);
				}

			} else {
				AppUtils.makeToast(getActivity(), getResources().getString(R.string.favorite_error_saving, playlist.getName()), 1).show();
			}
			// Cleared whatever the result, so the heart can be tapped again.
			favouriteBusy = false;
			break;

		case 200202:
			try {
				BaseIxtaniaResponse result1 = (BaseIxtaniaResponse) responseObjects.get("result_key_remove_from_favorite");
				// Same flow as adding, but the broadcast carries false. A failure here is only
				// logged.
				if (result1.getCode() == 1) {

					AppUtils.makeToast(getActivity(), result1.getMessage(), 1).show();
					MediaItem mediaItem = AppUtils.toMediaItem(playlist);

					if (mediaItem != null) {
						Intent intent = new Intent("action_media_item__favorite_state_changed");
						Bundle extras = new Bundle();
						extras.putSerializable("extra_media_item", mediaItem);
						extras.putBoolean("extra_media_item_favorite_is_favorite", false);
						intent.putExtras(extras);
						localBroadcastManager.sendBroadcast(intent);
					}
					AppboyTracker.setFavouritedAttribute(getActivity(), AppboyTracker.Favourited, mediaItem.getMediaType(), mediaItem, null);
				} else {
					AppUtils.makeToast(getActivity(), getResources().getString(R.string.favorite_error_removing, playlist.getName()), 1).show();
				}

			} catch (Exception e) {
				Logger.logSevere(getClass().getName() + ":601", e.toString());

			}
			favouriteBusy = false;
			break;

		}

	}

	/**
	 * Row types come from getItemViewType: position 0 is the header, HomeListingData rows are ads
	 * and everything else is a video. The adapter keeps its own copy of the rows.
	 */
	public class PlaylistAdapter extends RecyclerView.Adapter {
		private ContentClickListener listener;

		private ArrayList<Object> items = new ArrayList<>();

		private Object getItem(int position) {
			return items != null ? items.get(position) : null;
		}

		private ImageLoader imageLoader;
		private String imageCacheKey;

		private void bindTrackViewHolder(final TrackViewHolder holder, final int position) {
			final MediaItem item = (MediaItem) getItem(position);
			// The row's item gets the fragment's source section before it is shown.
			item.screensource = VideoPlaylistFragment.this.sourceSection;

			if (item != null) {
				holder.titleView.setText(item.getTitle());
				String artist = item.getSubtitle();
				if (!TextUtils.isEmpty(artist)) {
					holder.subtitleView.setText(artist);
				}
				try {
					String poster = item.getImageUrl();
					// Cleared first so a recycled row never shows the previous video's poster
					// while the new one loads.
					holder.posterView.setImageBitmap(null);
					final String url = poster;
					final int placeholderId = R.drawable.background_home_tile_video_default;
					if (context != null && !TextUtils.isEmpty(url)) {

						imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {

							@Override
							public void onSuccess() {

							}

							@Override
							public void onError() {

							}
						}, url, holder.posterView, placeholderId, imageCacheKey);
					} else {
						// With no URL or no context, only the placeholder is shown.
						imageLoader.loadImage(null, null, holder.posterView, placeholderId, null);
					}
				} catch (Error e) {
					Logger.logSevere(String.valueOf(getClass()) + ":701", e.toString());
				}
				holder.selectorView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// This call also sets playingIndex to the clicked video's queue position,
						// which is read right after.
						ArrayList<MediaItem> queue = VideoPlaylistFragment.this.collectMediaItems(item.getId());
						if (HomeActivity.instance != null) {
							HomeActivity.instance.playTrackList(queue, VideoPlaylistFragment.this.playingIndex);
						}
					}
				});

				holder.optionsView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						MediaOptionsPopup4 popup = new MediaOptionsPopup4(context, 1, item, position, (HomeActivity) context, (HomeActivity) context, AnalyticsKeys.ScreenSource.video_bucket.toString(), false);
						popup.showPopup(v);
						v.setEnabled(false);
						popup.setDismissListener(new MediaOptionsPopup4.DismissListener() {
							@Override
							public void onDismiss() {
								v.setEnabled(true);
							}
						});
					}
				});

				// The divider is hidden when an ad row follows this item
				boolean hasDivider = false;
				try {
					// For the last row, position + 1 is past the end, so the lookup throws. The
					// exception is caught and the divider stays visible.
					hasDivider = getItemViewType(position + 1) == TYPE_AD;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (hasDivider) {
					holder.dividerView.setVisibility(View.INVISIBLE);
				} else {
					holder.dividerView.setVisibility(View.VISIBLE);
				}
				// The cache state is looked up off the main thread. The widget state and click
				// listener are applied through the fragment's handler, unless the row shows
				// another item by then.
				holder.boundItem = item;
				BackgroundExecutor.execute(new Runnable() {

					@Override
					public void run() {
						try {
							if (VideoPlaylistFragment.this.getActivity() != null) {
								// Runs on the background executor; the application context is used
								// for the cache lookup.
								final CacheStatus.CacheState cacheState = AudioCacheManager.getVideoCacheState(VideoPlaylistFragment.this.getActivity().getApplicationContext(), item.getId() + "");
								VideoPlaylistFragment.this.handler.post(new Runnable() {
									@Override
									public void run() {
										if (holder.boundItem != item) {
											return;
										}
										holder.cacheProgress.setNotCachedStateVisibility(true);
										holder.cacheProgress.setisDefualtImageGray(true);
										holder.cacheProgress.setData(item.getId(), item.getTitle(), 0L, false, MediaType.TRACK);
										holder.cacheProgress.showProgressOnly(true);
										holder.cacheProgress.setCacheState(cacheState);
										holder.cacheProgress.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// The playlist name becomes the item's source title
												// before it is handed to the offline save.
												if (VideoPlaylistFragment.this.playlist != null && !TextUtils.isEmpty(VideoPlaylistFragment.this.playlist.getName()))
													item.setSourceTitle(VideoPlaylistFragment.this.playlist.getName());
												if (HomeActivity.instance != null) {
													HomeActivity.instance.onMediaItemOptionSaveOfflineSelected(item, -1);
												}
											}

										});
									}
								});
							}
						} catch (Exception e) {
							Logger.logException(e);
						}
					}
				});
			}
		}

		private Activity context;

		/**
		 * Copies the given list, so later changes to the caller's list do not reach the adapter.
		 */
		public PlaylistAdapter(Activity context1, List<Object> channels) {
			context = context1;
			items = new ArrayList<>(channels);
			imageLoader = ImageLoader.getInstance(context1);
			imageCacheKey = ImageLoader.DEFAULT_TAG;
		}

		/**
		 * Called from the fragment's onDestroy; empties the rows and drops the context and image
		 * loader.
		 */
		public void clear() {
			context = null;
			if (items != null) {
				items.clear();
				notifyDataSetChanged();
			}
			imageLoader = null;
			imageCacheKey = null;
		}

		public void setListener(ContentClickListener listener) {
			this.listener = listener;
		}

		public void addItems(List<Object> items) {
			// Appends rather than replaces; each adapter receives one list per load.
			this.items.addAll(new ArrayList<>(items));
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		private final int TYPE_HEADER = 1;
		private final int TYPE_TRACK = 2;
		private final int TYPE_AD = 3;

		@Override
		public int getItemViewType(int position) {
			// Position 0 is always the header, even when another object sits there.
			return (position == 0 ? TYPE_HEADER : (items.get(position) instanceof HomeListingData ? TYPE_AD : TYPE_TRACK));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			switch (getItemViewType(position)) {
			case TYPE_HEADER:
				break;
			case TYPE_TRACK:
				bindTrackViewHolder((TrackViewHolder) holder, position);
				break;
			case TYPE_AD:
				HomeListingData item = (HomeListingData) items.get(position);
				// The ad slot is filled only when getViewType() returns 4; otherwise the row is
				// bound as it is.
				if (item.getViewType() == 4) {
					AdViewHolder AdHolder = (AdViewHolder) holder;
					AdHolder.adContainer.setVisibility(View.VISIBLE);
					final String adTag = item.getId();
					RelativeLayout adView = null;

					// A cached view for the tag is reused, so scrolling back does not request a
					// new ad.
					if (VideoPlaylistFragment.this.adViews.containsKey(adTag)) {
						adView = VideoPlaylistFragment.this.adViews.get(adTag);
					}
					Logger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: " + (adView == null) + " :: " + adTag);
					if (adView == null) {
						adView = new RelativeLayout(context);

						AdUnits.AdSlot slot = AdUnits.AdSlot.Video_Playlist_page_Banner;
						// "ad_unit_banner" maps to the first banner slot and any other tag to the
						// second.
						if (adTag.equals("ad_unit_banner")) {
							slot = AdUnits.AdSlot.Video_Playlist_page_Banner;
						} else {
							slot = AdUnits.AdSlot.Video_Playlist_page_Banner1;
						}
						Logger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: " + adTag + " :: " + slot.get_ad_unit_id());
						VideoPlaylistFragment.this.adManager.loadAd(context, adView, slot, new AdManager.AdLoadListener() {

							@Override
							public void onloadcomplete(AdUnits.AdSlot slot, RelativeLayout loadedAd) {
								Logger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: onloadcomplete");
							}

							@Override
							public void onloadfail(AdUnits.AdSlot slot, RelativeLayout loadedAd) {
								Logger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: onloadfail");
							}

						});
						VideoPlaylistFragment.this.adViews.put(adTag, adView);

					}
					// A view can have only one parent, so it is detached from the row it last sat
					// in before this container takes it.
					if (adView.getParent() != null) {
						((RelativeLayout) adView.getParent()).removeView(adView);
					}
					AdHolder.adContainer.removeAllViews();
					AdHolder.adContainer.addView(adView);
				}
				break;
			}

		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
			RecyclerView.ViewHolder holder;
			switch (i) {
			case TYPE_HEADER:
				// Every header row reuses the single header view built in initViews.
				holder = new HeaderViewHolder(VideoPlaylistFragment.this.headerView);
				break;
			case TYPE_TRACK:
				holder = new TrackViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video_playlist_details, parent, false));
				break;
			case TYPE_AD:
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_listing_banner_ad, null);
				holder = new AdViewHolder(v);
				// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, set here because the
				// row was inflated without a parent.
				v.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
				break;
			default:
				holder = new TrackViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video_playlist_details, parent, false));
				break;
			}
			return holder;

		}

		private class HeaderViewHolder extends RecyclerView.ViewHolder {

			public HeaderViewHolder(View itemView) {
				super(itemView);
			}
		}

		public class AdViewHolder extends RecyclerView.ViewHolder {

			public RelativeLayout adContainer;

			public AdViewHolder(View itemView) {
				super(itemView);
				adContainer = (RelativeLayout) itemView.findViewById(R.id.rl_promo_ad);
			}
		}

		private class TrackViewHolder extends RecyclerView.ViewHolder {

			LanguageTextView titleView;
			ImageView posterView;
			ImageView optionsView;
			ImageView selectorView;
			RelativeLayout parentLayout;
			LanguageTextView subtitleView;
			public CustomCacheStateProgressBar cacheProgress;
			/**
			 * The last item bound to this row; async cache-state callbacks compare against it
			 * before touching the row.
			 */
			MediaItem boundItem;
			View dividerView;

			public TrackViewHolder(View v) {
				super(v);
				titleView = (LanguageTextView) v.findViewById(R.id.text_title);
				posterView = (ImageView) v.findViewById(R.id.iv_poster);
				optionsView = (ImageView) v.findViewById(R.id.iv_options);
				selectorView = (ImageView) v.findViewById(R.id.iv_selector);
				parentLayout = (RelativeLayout) v.findViewById(R.id.rlParent);
				subtitleView = (LanguageTextView) v.findViewById(R.id.text_sub_title);
				dividerView = v.findViewById(R.id.viewDivider);
				cacheProgress = (CustomCacheStateProgressBar) v.findViewById(R.id.player_queue_progress_cache_state);

			}

		}

	}

	CacheStateReceiver cacheReceiver;

	/**
	 * Registered for three actions, but only video_track_cached does any work: it reruns the
	 * background cache update, which then refreshes the header's offline state.
	 */
	class CacheStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.logMessage("========================= VideoPlaylist CacheStateReceiver ========" + intent.getAction());

			if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.video_track_cached")) {
				cacheTracksInBackground();
			}
		}
	}

	@Override
	protected void onLogin() {
		super.onLogin();
		// Favourite status depends on the signed-in user, so it is requested again on login and on
		// logout.
		contentManager.getFavoriteStatus(playlist.getContentId()+"", "vplaylist", this);
	}

	@Override
	protected void onLogout() {
		super.onLogout();
		contentManager.getFavoriteStatus(playlist.getContentId()+"", "vplaylist", this);
	}

}
