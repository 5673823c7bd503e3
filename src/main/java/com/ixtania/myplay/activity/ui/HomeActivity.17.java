package com.ixtania.myplay.activity.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.AdManager;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus;
import com.ixtania.myplay.activity.data.audiocaching.DownloadStateManager;
import com.ixtania.myplay.activity.data.dao.ixtania.ArtistFollow;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.DiscoverSearchResultIndexer;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.NewVersionCheckResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.PlayerOption;
import com.ixtania.myplay.activity.data.dao.ixtania.PromoUnit;
import com.ixtania.myplay.activity.data.dao.ixtania.SubscriptionStatusResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.ixtania.VersionCheckResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.player.VideoQueueManager;
import com.ixtania.myplay.activity.services.ReloadTracksDataService;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment2;
import com.ixtania.myplay.activity.ui.fragments.HomeContentFragment;
import com.ixtania.myplay.activity.ui.fragments.MainSearchResultsFragment;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.ui.listeners.ContinueListeningActionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.VideoActivityView;
import com.ixtania.myplay.activity.util.AnalyticsHelper2;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AppConstants;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppboyTracker;
import com.ixtania.myplay.activity.util.ConnectivityCallbacks;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.Logger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

/**
 * This is the main screen. It receives API results, ad, content-click, search, fragment and
 * connectivity callbacks, and routes playback to the player bar and the cast device.
 */
public class HomeActivity extends MainActivity implements ResponseListener, AdManager.AdListener, ContentClickListener, MediaItemOptionListener, ContinueListeningActionListener, MainSearchResultsFragment.SearchItemListener, BaseFragment2.FragmentListener, ConnectivityCallbacks.ConnectivityListener {

	/**
	 * This is a static handle to the running instance. It is read elsewhere in this class to check
	 * the video view.
	 */
	public static HomeActivity instance = null;
	public MediaItem currentMediaItem;
	public int selectedPosition;
	private String subSectionDescription;
	private ExitReceiver exitReceiver;
	private VideoActivityView videoActivityView;
	private Context appContext;
	private AppPreferences mPreferences;
	private PlayerBarFragment playerBar;
	public MediaItem selectedMediaItem;
	private DiscoverSearchResultIndexer searchResultIndexer;
	private RefreshFlagReceiver refreshFlagReceiver;
	private boolean hasPendingSync;
	private LocalBroadcastManager broadcastManager;
	private PromoUnit promoUnit;
	private PromoUnit promoUnit2;
	public Video currentVideo;
	ViewPager viewPager;
	private int openedTabPosition;
	private List<Integer> failedCodes;
	private boolean isLoading;
	boolean promoLoaded;
	private boolean awaitingQueueAdd;
	private int selectedIndex;
	public boolean playRequested;
	public List<MediaItem> mediaQueue;
	private List<ContinueListeningItem> cachedContinueItems;

	public interface VisibilityListener {
		void onShow();

		void onHide();
	}

	private class RefreshFlagReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// This only raises the flag, and the refresh itself happens later.
			HomeActivity.this.refreshPending = true;
		}
	}

	// Stops the player, resets the session flags and closes the app.
	private class ExitReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			HomeActivity.this.playerBar.closePlayer();
			HomeActivity.this.mPreferences.setPlayerOpened(false);
			HomeActivity.this.mPreferences.setAppRunning(false);
			HomeActivity.this.mPreferences.setSessionActive(false);
			// This calls MainActivity's onBackPressed and skips any override in this class.
			HomeActivity.super.onBackPressed();
			HomeActivity.this.finish();
			HomeActivity.this.hideProgress();
		}
	}

	// Clears the cached home data, reloads the tracks and restarts the activity.
	private class RestartReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The cached home sections are cleared before the reload service and the restart, so
			// the new instance starts without stale data.
			HomeActivity.this.mPreferences.setCachedMusicTracks(null);
			HomeActivity.this.mPreferences.setCachedVideoTracks(null);
			HomeActivity.this.mPreferences.setCachedRadioData(null);
			HomeActivity.this.mPreferences.setCachedMusicNew(null);
			HomeActivity.this.mPreferences.setCachedMusicPopular(null);
			HomeActivity.this.mPreferences.setCachedPlaylists(null);
			HomeActivity.this.startService(new Intent(HomeActivity.this, ReloadTracksDataService.class));
			Intent restartIntent = new Intent(HomeActivity.this, HomeActivity.class);
			// 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP. It brings an existing HomeActivity to
			// the top and clears the activities above it, rather than stacking another copy.
			restartIntent.addFlags(67108864);
			// This extra tells the restarted instance that it came from a forced restart.
			restartIntent.putExtra("finish_restart", true);
			HomeActivity.this.startActivity(restartIntent);
			HomeActivity.this.hideProgress();
		}
	}

	/**
	 * This dispatches on the API action code. Each branch catches its own errors, and an outer
	 * catch protects the rest. Afterwards the action is always removed from failedCodes.
	 */
	@Override
	public void onSuccess(final int action, final Map<String, Object> data) {
		try {
			Logger.logMessage("1 HomeTime:   onSuccess" + action);
			// Action 200075 is the version check answered by a plain version string.
			if (action == 200075) {
				VersionCheckResponse mResponse = (VersionCheckResponse) data
						.get("response_key_version_check");
				if (mResponse != null) {
					mPreferences.setVersionChecked(true);
					// The upgrade dialog is offered only when the server version differs from the
					// installed one, ignoring case, and the activity wasn't started with the
					// "mail" extra.
					if (!mResponse.getVersion().equalsIgnoreCase(mDataManager.getApplicationConfigurations().getVersionName())
							&& !getIntent().getBooleanExtra(
									"mail", false)) {
						if (AppUtils.canShowDialog()) {
							showUpgradeDialog();
						}
					}
				}
			} else if (action == 200076) {
				NewVersionCheckResponse mResponse = (NewVersionCheckResponse) data.get("response_key_version_check");
				if (mResponse != null) {
					// Only a non-mandatory update marks the version as checked. A mandatory one
					// leaves the flag unset, but the dialog is still offered.
					if (mResponse.isMandatory() == false) {
						mPreferences.setVersionChecked(true);
					}
					if (!getIntent().getBooleanExtra("mail", false)) {
						if (AppUtils.canShowDialog()) {
							showUpdateDialog(mResponse);
						}
					}
				}
			} else if (action == 200015) {
				try {
					// 8 is View.GONE. The progress bar may be absent from the current layout, so
					// the lookup failure is ignored.
					findViewById(com.vvproduction.jiosaavn.R.id.progressbar)
							.setVisibility(8);
				} catch (Exception e) {
				}

				try {
					Logger.logWarning("MediaTilesAdapter",
							"Play button click: Media detail OnSuccess 4");
					MediaItem mediaItem = (MediaItem) data
							.get("response_key_media_item");
					if (mediaItem != null) {
						if (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST) {
							MediaSetDetails mediaDetails = (MediaSetDetails) data.get("response_key_media_details");
							PlayerOption playerOption = (PlayerOption) data.get("response_key_player_option");
							List<Track> tracks = null;
							Logger.logWarning("MediaTilesAdapter",
									"Play button click: Media detail OnSuccess 5");
							// Tracks opened from Recently Played are read under that section key.
							// All others are read under the music key.
							if (!TextUtils.isEmpty(mediaItem.getSourceSection()) && mediaItem.getSourceSection().equals(AnalyticsKeys.AnalyticsScreen.RecentlyPlayed.toString())) {
								tracks = mediaDetails.getTracks(AnalyticsKeys.AnalyticsScreen.RecentlyPlayed.toString());
							} else {
								tracks = mediaDetails
										.getTracks(AnalyticsKeys.ScreenSource.music.toString());
							}

							// Playlists take their image from the details. Albums stamp the album
							// id on each track.
							if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
								mediaItem.setPlaylistImage(mediaDetails.getPlaylistImage());
								for (Track track : tracks) {
									track.setMediaItem(mediaItem);
									track.setSubSection("music_home");
									track.setParentTitle(mediaDetails.getTitle());
								}
							} else if (mediaItem.getMediaType() == MediaType.ALBUM) {

								for (Track track : tracks) {
									track.setMediaItem(mediaItem);
									track.setAlbumId(mediaDetails.getAlbumId());
									track.setSubSection("music_home");
									track.setParentTitle(mediaDetails.getTitle());
								}
							}

							Logger.logWarning("MediaTilesAdapter",
									"Play button click: Media detail OnSuccess 6");
							String playerManagerType = AnalyticsKeys.PlayerSection.MusicNew
									.toString();
							if (!TextUtils.isEmpty(mediaItem.getSourceSection()) && mediaItem.getSourceSection().equals(AnalyticsKeys.AnalyticsScreen.RecentlyPlayed.toString())) {
								playerManagerType = AnalyticsKeys.AnalyticsScreen.RecentlyPlayed
										.toString();
							}

							if (playerOption == PlayerOption.OPTION_PLAY_NOW) {
								Logger.logWarning(
										"MediaTilesAdapter",
										"Play button click: Media detail OnSuccess OPTION_PLAY_NOW");
								playerBar.playTracksWithSource(tracks, null,
										playerManagerType);
								// The details JSON is saved after playback is handed to the player
								// bar, for every play option.
								AudioCacheManager.saveMediaDetailsJson(this, "" + mediaItem.getId(), mediaItem.getMediaType().toString(), GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(mediaDetails));
							} else if (playerOption == PlayerOption.OPTION_PLAY_NOW_AND_OPEN) {
								Logger.logWarning(
										"MediaTilesAdapter",
										"Play button click: Media detail OnSuccess OPTION_PLAY_NOW_AND_OPEN");
								playerBar.playTracksWithSource(tracks, null,
										playerManagerType);
								// -5 means no details screen is waiting to open. It is reset after
								// use so the details screen opens only once per request.
								if (selectedIndex != -5) {
									onMediaItemOptionShowDetailsSelected(mediaItem,
											selectedIndex);
									selectedIndex = -5;
								}
								AudioCacheManager.saveMediaDetailsJson(this, "" + mediaItem.getId(), mediaItem.getMediaType().toString(), GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(mediaDetails));
							} else if (playerOption == PlayerOption.OPTION_PLAY_NEXT) {
								Logger.logWarning(
										"MediaTilesAdapter",
										"Play button click: Media detail OnSuccess OPTION_PLAY_NEXT");
								playerBar.playTracksFromSection(tracks,
										subSectionDescription);
								AudioCacheManager.saveMediaDetailsJson(this, "" + mediaItem.getId(), mediaItem.getMediaType().toString(), GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(mediaDetails));
							} else if (playerOption == PlayerOption.OPTION_ADD_TO_QUEUE) {
								Logger.logWarning(
										"MediaTilesAdapter",
										"Play button click: Media detail OnSuccess OPTION_ADD_TO_QUEUE");
								// When set, the tracks are added and the first one starts at once.
								// The flag is then cleared so later adds only append.
								if (awaitingQueueAdd) {
									Logger.logWarning(
											"MediaTilesAdapter",
											"Play button click: Media detail OnSuccess "
													+ PlayerService.service
															.getQueueSize());
									playerBar.playTracksFromSection(tracks,
											playerManagerType);
									PlayerService.service.playTrack(tracks.get(0));
									Logger.logWarning(
											"MediaTilesAdapter",
											"Play button click: Media detail OnSuccess "
													+ PlayerService.service
															.getQueueSize());

									awaitingQueueAdd = false;
								} else {
									playerBar.playListAndSource(tracks, null,
											playerManagerType);
								}
								AudioCacheManager.saveMediaDetailsJson(this, "" + mediaItem.getId(), mediaItem.getMediaType().toString(), GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(mediaDetails));
							} else if (playerOption == PlayerOption.OPTION_SAVE_OFFLINE) {

								// Offline saving goes ahead only if at least one track is
								// NOT_CACHED. An empty track list or a fully cached one leads to
								// the "already offline" toast and nothing is saved.
								boolean hasRight = false;
								for (Track track : tracks) {
									CacheStatus.CacheState state = DownloadStateManager
											.getDownloadState("" + track.getId());
									if (state == CacheStatus.CacheState.NOT_CACHED) {
										hasRight = true;
										break;
									}
								}
								if (!hasRight) {
									if (mediaItem.getMediaType() == MediaType.ALBUM)
										AppUtils.makeToast(appContext, getResources().getString(
														com.vvproduction.jiosaavn.R.string.already_offline_message_album), 0).show();
									else if (mediaItem.getMediaType() == MediaType.PLAYLIST)
										AppUtils.makeToast(appContext,
														getResources().getString(com.vvproduction.jiosaavn.R.string.already_offline_message_playlist),
														0).show();
								} else {

									if (mediaItem.getMediaType() == MediaType.ALBUM) {
										for (Track track : tracks) {
											track.setMediaItem(mediaItem);
										}
									}
									// A source id on the item is copied to every track only when
									// it's non-empty.
									if (!TextUtils.isEmpty(mediaItem.getSourceId())) {
										for (Track track : tracks) {
											track.setSourceId(mediaItem.getSourceId());
										}
									}
									// The media type is set on the details before saving, so the
									// offline record matches the item.
									mediaDetails.setMediaType(mediaItem.getMediaType());

									AudioCacheHelper.saveTracksOffline(HomeActivity.this, tracks,
											mediaDetails);

								}
							}

						}
					}
				} catch (Exception e) {
					Logger.logInfo(this.getClass().getName() + ":438",
							e.toString());
				}

				// A load still in progress keeps the spinner visible.
				if (!isLoading)
					hideProgress();

			} else if (action == 200073) {

				final SubscriptionStatusResponse response = (SubscriptionStatusResponse) data
						.get("response_key_subscription_check");
				// Only a real user with subscription status 1 sets the pending sync, and the flag
				// is never cleared here.
				if (response != null && response.getSubscription() != null
						&& response.getSubscription().getStatus() == 1 && !hasPendingSync
						&& mPreferences.isRealUser()) {
					hasPendingSync = true;
				}
			} else if (action == 200063) {
				try {
					List<Track> tracks = (List<Track>) data
							.get("result_key_object_tracks");
					MediaItem newArtistItem = (MediaItem) data
							.get("result_key_object_media_item");
					// The (int) cast unboxes the value. A missing key throws NullPointerException,
					// which the catch below absorbs, so no radio starts, but the progress is still
					// hidden.
					int is_favorite = (int) data.get("result_key_object_user_favorite");
					Map<String, List<String>> mImageMap = newArtistItem.getImageMap();
					// A missing image map is rebuilt from the image URL, or failing that from the
					// thumbnail, under "image_100x100". If both are empty the map stays null.
					if (mImageMap == null) {
						if (mImageMap == null
								&& !TextUtils.isEmpty(newArtistItem.getImageUrl())) {
							List<String> mImages = new ArrayList<String>();
							mImages.add(newArtistItem.getImageUrl());
							mImageMap = new HashMap<String, List<String>>();
							mImageMap.put("image_100x100",
											mImages);
							newArtistItem.setImageMap(mImageMap);
						} else if (mImageMap == null
								&& !TextUtils.isEmpty(newArtistItem.getThumbnailUrl())) {
							List<String> mImages = new ArrayList<String>();
							mImages.add(newArtistItem.getThumbnailUrl());
							mImageMap = new HashMap<String, List<String>>();
							mImageMap.put("image_100x100",
											mImages);
							newArtistItem.setImageMap(mImageMap);
						}
					}
					String sourc_secion = newArtistItem.getSourceSection();
					for (Track track : tracks) {
						track.setMediaItem(newArtistItem);
						track.sourcesection = sourc_secion;
						track.setSubSection(newArtistItem.getSubSection());
					}
					// The radio artist and favourite state are set before playRadioTracks, so the
					// player starts with them in place.
					PlayerBarFragment.setRadioArtistId(newArtistItem.getId());
					PlayerBarFragment.setRadioFavorite(is_favorite);
					getPlayerBar().playRadioTracks(tracks, PlayerMode.TOP_ARTISTS_RADIO);
					openedTabPosition = com.vvproduction.jiosaavn.R.id.home_bottom_tab_radio;
					AudioCacheManager.saveMediaDetailsJson(this, "" + newArtistItem.getId(), newArtistItem.getMediaType().toString(), GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(newArtistItem));
					AudioCacheManager
							.saveMediaItem(this, "" + newArtistItem.getId(),
									newArtistItem.getMediaType().toString(),
									newArtistItem.getTitle(), mImageMap, null, null);

				} catch (Exception e) {
				}
				hideProgress();
			} else if (action == 200064) {
				try {
					MediaItem newArtistItem = (MediaItem) data
							.get("result_key_object_media_item");
					if (newArtistItem != null)
						playLiveStation(newArtistItem);
				} catch (Exception e) {
					e.printStackTrace();
				}
				hideProgress();
			} else if (action == 200019) {
				// This is set before parsing, so the promo counts as loaded even if the cast or
				// applyPromoUnit throws.
				promoLoaded = true;
				try {
					promoUnit = (PromoUnit) data.get("response_key_user_detail");
					promoUnit2 = (PromoUnit) data.get("response_key_user_detail");
					applyPromoUnit(promoUnit);
				} catch (Exception e) {
				}

			}

			else if (action == 200043) {
				Logger.logWarning("API Call", "API call3");
				Video vitem = (Video) data
						.get("response_key_video_streaming_adp");
				// The image is picked in order: the first sized image URL, then the item's image
				// URL, then its thumbnail.
				String[] images = ImageUrlHelper.getImageUrls(currentMediaItem.getImages(), 1, DataManager.getDisplayDensity());
				String image = "";
				if (images != null && images.length > 0) {
					image = images[0];
				}
				if (TextUtils.isEmpty(image)) {
					image = currentMediaItem.getImageUrl();
				}
				if (TextUtils.isEmpty(image)) {
					image = currentMediaItem.getThumbnailUrl();
				}
				// The queue position comes from indexOf, which gives -1 when the current item
				// isn't in mediaQueue.
				MediaInfo media = AppUtils.buildMediaInfo(mediaQueue.indexOf(currentMediaItem), currentMediaItem.getTitle(), currentMediaItem.getAlbumName(), 0, vitem.getUrl(), AppUtils.getUserId(), image, currentMediaItem.getId(), this,
						vitem.getContentType());
				hideProgress();
				// A pending play request starts the video on the cast device right away and is
				// then consumed. Otherwise the item is appended to the cast queue.
				if (playRequested) {
					playVideoCast(0, true, media);
					playRequested = false;
				} else {
					try {
						JSONObject dObj = new JSONObject();
						dObj.put("itemId", "" + currentMediaItem.getId());
						dObj.put("isVideo", "1");
						dObj.put("videoPos", mediaQueue.indexOf(currentMediaItem));
						MediaQueueItem.Builder item = new MediaQueueItem.Builder(media);
						MediaQueueItem qItem = item.build();
						getCastMediaClient().queueAppendItem(qItem, null);
						setCurrentPlayerType(AppConstants.secondType);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The next stream is requested whether the item was played or queued.
				requestVideoStream();
			}

			else if (action == 200068) {
				Logger.logWarning("API Call", "API call3");
				Video vitem = (Video) data
						.get("response_key_video_streaming_adp_ixtania");
				String[] images = ImageUrlHelper.getImageUrls(currentMediaItem.getImages(), 1, DataManager.getDisplayDensity());
				String image = "";
				if (images != null && images.length > 0) {
					image = images[0];
				}
				if (TextUtils.isEmpty(image)) {
					image = currentMediaItem.getImageUrl();
				}
				if (TextUtils.isEmpty(image)) {
					image = currentMediaItem.getThumbnailUrl();
				}
				MediaInfo media = AppUtils.buildMediaInfo(mediaQueue.indexOf(currentMediaItem), currentMediaItem.getTitle(), currentMediaItem.getAlbumName(), 0, vitem.getUrl(), AppUtils.getUserId(), image, currentMediaItem.getId(), this,
						vitem.getContentType());
				hideProgress();
				if (playRequested) {
					playVideoCast(0, true, media);
					playRequested = false;
				} else {
					try {
						JSONObject dObj = new JSONObject();
						dObj.put("itemId", "" + currentMediaItem.getId());
						dObj.put("isVideo", "1");
						dObj.put("videoPos", mediaQueue.indexOf(currentMediaItem));
						MediaQueueItem.Builder item = new MediaQueueItem.Builder(media);
						MediaQueueItem qItem = item.build();
						getCastMediaClient().queueAppendItem(qItem, null);
						setCurrentPlayerType(AppConstants.secondType);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				requestVideoStream();
			}

			else if (action == 200070) {
				// The history is stored so fragments created later can be given the same list.
				cachedContinueItems = (List<ContinueListeningItem>) data
						.get("result_key_stream_history");

				final List<HomeContentFragment> fragmentList = getPlaylistFragments();
				if (fragmentList != null) {
					for (HomeContentFragment fragment : fragmentList) {
						fragment.updateContinueListening(cachedContinueItems);
					}
				}

			} else if (action == 200421) {
				try {
					searchResultIndexer = (DiscoverSearchResultIndexer) data
							.get("result_key_discover_search_result_indexer");
					Discover mDiscover = (Discover) data.get("result_key_discover_items");
					List<MediaItem> discoverList = (List<MediaItem>) data.get("result_key_media_items");
					if (!AppUtils.isNullOrEmpty(discoverList)) {
						// The current discover state is kept as the previous one before it is
						// overwritten by the new result.
						if (PlayerService.service != null && PlayerService.service.currentDiscover != null) {
							PlayerService.service.previousDiscover = PlayerService.service.currentDiscover.copy();
						}

						if (PlayerService.service != null) {
							PlayerService.service.currentDiscover = mDiscover.copy();
						}

						QUEUE_PAGE.setDiscover(mDiscover);
						QUEUE_PAGE.playDiscoverTracks(HomeActivity.toTracks(discoverList), PlayerMode.DISCOVERY_MUSIC);
					} else {
						AppUtils.makeToast(
								this,
								getString(com.vvproduction.jiosaavn.R.string.discovery_results_error_message_no_results),
								0).show();
					}
				} catch (Exception e) {
					Logger.logException(e);
				}
			} else if (action == 200422) {
				try {
					// A missing "success" entry unboxes null and throws. The outer catch logs it
					// and nothing in this branch runs.
					if ((Boolean) data.get("success")) {
						ArrayList<MediaItem> videoList = (ArrayList<MediaItem>) data.get("video_list");
						int videoAction = (Integer) data.get("action");
						String contentId = "";
						// A content_id that isn't a String fails the cast here. contentId then
						// stays empty and the items keep their own content id.
						try {
							contentId = (String) data.get("content_id");
						} catch (Exception e) {
							e.printStackTrace();
						}
						for (MediaItem videoItem : videoList) {
							if (!TextUtils.isEmpty(contentId)) {
								videoItem.setContentId(contentId);
							}
							videoItem.screensource = AnalyticsKeys.ScreenSource.video_playlist.toString();
							videoItem.setSource("video_playlist");
						}
						// Action 4 saves the videos offline, 1 replaces the queue and plays from
						// play_pos, and 2 appends to the queue and may resume the current
						// position.
						if (videoAction == 4) {
							String response = (String) data.get("response");
							if (!TextUtils.isEmpty(response)) {
								try {
									AudioCacheHelper.saveVideosOffline(this, videoList, response);
								} catch (Exception e) {
									Logger.logException(e);
								}
							}
						} else if (videoAction == 1) {
							int playPosition = (Integer) data.get("play_pos");
							// The queue is cleared first, so the new list fully replaces it.
							VideoQueueManager.clearQueue();
							VideoQueueManager.addVideos(videoList);
							// A negative play position only fills the queue and starts no
							// playback.
							if (playPosition >= 0) {
								VideoQueueManager.getInstance().setCurrentPosition(playPosition);
								Intent intent = new Intent();
								intent.putExtra("extra_media_item_video",
										VideoQueueManager.getVideo(playPosition));
								intent.putExtra("play_from_position", true);
								intent.putExtra("flurry_source_section", AnalyticsKeys.ScreenSource.video_playlist.toString());
								intent.putExtra("ixtania_source_section", AnalyticsKeys.ScreenSource.video_playlist.toString());
								PlayerService.startWithIntent(this, intent);
							}
						} else if (videoAction == 2) {
							VideoQueueManager.addVideos(videoList);
							AppUtils.makeToast(this, getString(com.vvproduction.jiosaavn.R.string.video_add_to_queue_msg), 0)
									.show();
							int position = VideoQueueManager.getInstance().getCurrentPosition();
							// Playback resumes only when there is a valid current position and the
							// video view exists but isn't opened.
							if (position >= 0 && instance != null && instance.getVideoActivityView() != null
									&& !instance.getVideoActivityView().isDraggableOpened()) {
								// Casting takes over the playback, so nothing is started here.
								if (isCastAvailable() && isCastSessionActive()) {
									return;
								}
								VideoQueueManager.getInstance().setCurrentPosition(position);
								Intent intent = new Intent();
								intent.putExtra("extra_media_item_video",
										VideoQueueManager.getQueuedVideo(position));
								intent.putExtra("play_from_position", true);
								intent.putExtra("flurry_source_section", AnalyticsKeys.ScreenSource.video_playlist.toString());
								intent.putExtra("ixtania_source_section", AnalyticsKeys.ScreenSource.video_playlist.toString());
								PlayerService.startWithIntent(this, intent);
							}
						}
					}
				} catch (Exception e) {
					Logger.logException(e);
				}
			} else if (200414 == action) {
				try {
					ArtistFollow follow = (ArtistFollow) data.get("key_follow");
					String operation = (String) data.get("key_operation");
					MediaItem mediaItem = (MediaItem) data.get("key_media_item");
					int position = (int) data.get("key_position");
					// Code 200 confirms the follow. Any other result reverts the flag and shows
					// the save error.
					if (follow != null && follow.getCode() == 200) {
						mediaItem.setFollowing(true);

						AppboyTracker.logEvent(this, AppboyTracker.Favourited, mediaItem.getMediaType(), null, mediaItem, null);
						String artistName = mediaItem.getArtistName();
						if (TextUtils.isEmpty(artistName))
							artistName = mediaItem.getTitle();
						// The artist name falls back to the title when it is empty.
						AppUtils.makeToast(
								this,
								this.getResources().getString(com.vvproduction.jiosaavn.R.string.follow_artist_toast_new)
										+ " " + artistName, 1).show();
						Intent intent = new Intent("action_media_item__favorite_state_changed");
						Bundle extras = new Bundle();
						extras.putSerializable("extra_media_item", mediaItem);
						extras.putSerializable("extra_media_item_artist", mediaItem);
						extras.putBoolean("extra_media_item_favorite_is_favorite", true);
						// The count is sent as 0, and only the favourite state is meaningful to
						// receivers.
						extras.putInt("extra_media_item_favorite_count", 0);
						intent.putExtras(extras);
						broadcastManager.a(intent);

						// A confirmed follow also adds the artist to favourites as
						// "ondemandradio".
						mDataManager.addToFavorites("" + mediaItem.getId(), "ondemandradio", "favorite", this);

						HashMap<String, String> params = new HashMap<String, String>();
						params.put("artist_name", mediaItem.getTitle());
						AnalyticsHelper2.logEventWithParams("follow_artist", params);
					} else {
						mediaItem.setFollowing(false);
						AppUtils.makeToast(
								this,
								getResources().getString(
										com.vvproduction.jiosaavn.R.string.follow_error_saving),
								1).show();
					}
				} catch (Exception ex) {
					Logger.logException(ex);
				}
			} else if (200417 == action) {
				try {
					ArtistFollow follow = (ArtistFollow) data
							.get("key_follow");
					String operation = (String) data
							.get("key_operation");
					MediaItem mediaItem = (MediaItem) data
							.get("key_media_item");
					int position = (int) data.get("key_position");
					if (follow != null && follow.getCode() == 200) {
						// Code 200 confirms the unfollow. Any other result restores the following
						// flag.
						mediaItem.setFollowing(false);
						AppboyTracker.logSimpleEvent(this, AppboyTracker.Favourited,
								mediaItem.getMediaType(), null, mediaItem);
						String artistName = mediaItem.getArtistName();
						if (TextUtils.isEmpty(artistName)) {
							artistName = mediaItem.getTitle();
						}
						AppUtils.makeToast(
								this,
								this.getResources().getString(com.vvproduction.jiosaavn.R.string.unfollow_artist_toast_new) + " "
										+ artistName, 1).show();
						Intent intent = new Intent("action_media_item__favorite_state_changed");
						Bundle extras = new Bundle();
						extras.putSerializable("extra_media_item", mediaItem);
						extras.putSerializable("extra_media_item_artist", mediaItem);
						extras.putBoolean("extra_media_item_favorite_is_favorite", false);
						extras.putInt("extra_media_item_favorite_count", 0);
						intent.putExtras(extras);
						broadcastManager.a(intent);
					} else {
						mediaItem.setFollowing(true);
						AppUtils.makeToast(
								this,
								getResources().getString(
										com.vvproduction.jiosaavn.R.string.follow_error_removing),
								1).show();
					}
				} catch (Exception ex) {
					Logger.logException(ex);
				}
			}
		} catch (Exception e) {
			Logger.logException(e);

		}

		if (failedCodes != null) {
			// Integer.valueOf makes this call List.remove(Object), which removes the action code
			// itself. With a bare int it would call remove(int) and drop whatever entry sits at
			// that index.
			failedCodes.remove(Integer.valueOf(action));
			// The spinner is hidden only once every failed request code has been answered and no
			// load is still running.
			if (failedCodes.isEmpty() && !isLoading) {
				hideProgress();
			}
		}
	}
}
