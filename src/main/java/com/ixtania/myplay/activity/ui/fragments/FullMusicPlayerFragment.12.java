package com.ixtania.myplay.activity.ui.fragments;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus;
import com.ixtania.myplay.activity.data.dao.ixtania.ArtistFollow;
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.DiscoverSearchResultIndexer;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.network.ResponseListener;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.SettingsActivity;
import com.ixtania.myplay.activity.ui.dialog.TrendNowDialog;
import com.ixtania.myplay.activity.ui.widgets.ActiveButton;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.TwoStatesActiveButton;
import com.ixtania.myplay.activity.util.AnalyticsHelper2;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppboyTracker;
import com.ixtania.myplay.activity.util.FullPlayerOptionsPopup2;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.MediaOptionsPopup;
import com.ixtania.myplay.activity.util.PlayerBarEvents;
import com.ixtania.myplay.activity.util.PlayerSettingsPopup;
import com.vvproduction.jiosaavn.R;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Full-screen player fragment. It reacts to player service events and to network replies, which
 * onSuccess routes by response code. Each branch touches views only while the fragment is attached
 * and its activity is not finishing.
 */
public class FullMusicPlayerFragment extends BaseFragment
		implements ServiceConnection, View.OnClickListener, SeekBar.OnSeekBarChangeListener, ResponseListener,
		PlayerService.PlayerEventListener, PlayerService.PlayerStateListener, PlayerService.PlayerProgressListener,
		GymModeFragment.GymModeListener, PlayerBarEvents.PlayerbarEventListener,
		MediaOptionsPopup.OptionSelectionListener, PlayerSettingsPopup.MenuListener, FullPlayerOptionsPopup2.OnOptionSelectedListener {

	/**
	 * Static, so the flag is shared by every instance of this fragment and outlives any single
	 * one.
	 */
	public static boolean isFullPlayerShown = false;
	/**
	 * Used as the content id when a favourite is logged in TOP_ARTISTS_RADIO mode, in place of the
	 * track id.
	 */
	private static long radioContentId = 0L;
	private static int currentPageIndex = 0;
	private ActiveButton likeButton;
	private ActiveButton nextButton;
	private DiscoverSearchResultIndexer searchIndexer;
	private DetailsListener detailsListener;
	boolean isPaused;
	private boolean isAdShowing;
	boolean isDragging2;
	boolean isDownloadable;
	boolean mAudioFocus;
	boolean isGymMode;
	boolean isTrackChanged;
	boolean isRefreshPending;
	CustomCacheStateProgressBar cacheProgressBar;
	TrendNowDialog bottomSheet;
	Handler handler;
	Runnable progressRunnable;

	public PlayerService playerService;

	private MediaTrackDetails trackDetails;


	private View rootView;
	private FragmentActivity activity;
	private ImageView artworkImage;
	private ImageView favoriteImage;
	private Discover discover;
	private Button closeButton;

	private String currentSongTitle;
	private String backgroundText;

	private DataManager dataManager;

	private ViewPager viewPager;
	private LocalBroadcastManager localBroadcastManager;
	private RelativeLayout cacheContainer;
	private TwoStatesActiveButton equalizerToggle;

	private AppPreferences appSettings;

	/**
	 * On unplug it refreshes the play/pause icon and shows a toast. A plug-in is only logged. A
	 * missing "state" extra reads as -1, which falls to default and does nothing.
	 */
	private class HeadsetPlugReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(android.media.AudioManager.ACTION_HEADSET_PLUG)) {
				if (!isInitialStickyBroadcast()) { // the first delivery of a sticky broadcast carries the old state, so it is skipped
					switch (intent.getIntExtra("state", -1)) {
					case 0:
						Logger.logSevere("PlayerBarFragment", "Headset unplugged");
						try {
							updatePlayPauseIcon();
							Toast.makeText(context, "Headset unplugged", Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							Logger.logException(e);
						}
						break;
					case 1:
						Logger.logSevere("PlayerBarFragment", "Headset plugged");
						break;
					default:
					}
				}
			}
		}
	}

	/**
	 * One entry point for several requests, told apart by responseCode. Each branch catches its
	 * own failures where it has a try. Anything that reaches the outer catch is dropped silently
	 * and skips refreshUi.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onSuccess(int responseCode, Map<String, Object> map) {
		try {
			// Hidden for every reply, before any branching, so the spinner goes away whatever the
			// request was. A missing view is only printed.
			activity.findViewById(R.id.progressbar).setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (responseCode == 200015) {
				Logger.logSevere("PlayerBarFragment", "Success loading media details");
				// With the service bound and the playlist at position 0, it restarts the service
				// and returns. The new details are then never stored, so the cache mark and the
				// lyrics listener keep their previous state.
				if (playerService != null && getPlaylistPosition() == 0){
					restartPlayerService();
					return;
				}
				try {
					trackDetails = (MediaTrackDetails) map.get("response_key_media_details");

					saveTrackDetails();

					trackDetails.init();

					if (playerService.getCurrentTrack().details == null && playerService.getCurrentTrack() != null
							&& playerService.getCurrentTrack().getId() == trackDetails.getId()) {
						playerService.getCurrentTrack().details = trackDetails;
					}

					if (trackDetails != null) {
						// Artwork is copied from the details only when the current track has no
						// image URL and the details have one. An existing image is never replaced.
						if (TextUtils.isEmpty(ImageUrlHelper.getImageUrl(playerService.getCurrentTrack().getImageUrls()))) {
							if (!TextUtils.isEmpty(ImageUrlHelper.getImageUrl(trackDetails.getImageUrls()))) {
								playerService.getCurrentTrack().setImages(trackDetails.getImages());
								updateArtwork();
							}
						}
						if (detailsListener != null) {
							detailsListener.onDetailsLoaded(trackDetails);
						}
					} else {
						if (detailsListener != null) {
							refreshPlayerState();
							detailsListener = null;
						}
					}
					// Replies can arrive after the fragment has left the screen. From here on the
					// UI is touched only while it is attached and the activity is alive.
					if (!isDetached() && !isRemoving() && activity != null && !activity.isFinishing()) {

						// Track flags apply only in MUSIC mode. The cache indicator below is also
						// shown in DISCOVERY_MUSIC mode.
						if (playerService.getMode() == PlayerMode.MUSIC) {
							applyTrackFlags(trackDetails);
						}
						updateFavoriteButton();
						// queued shows the queued clock, caching shows the progress, cached shows the cached mark
						CacheStatus.CacheState cacheState = AudioCacheManager.getCacheState(activity, "" + trackDetails.getId());

						if (playerService.getMode() == PlayerMode.MUSIC || playerService.getMode() == PlayerMode.DISCOVERY_MUSIC) {
							cacheProgressBar.setNotCachedStateVisibility(true);
							if (cacheState == CacheStatus.CacheState.CACHED) {
								// In this method the container tag is true for a cached track and
								// null in every other state.
								cacheContainer.setTag(true);
							} else if (cacheState == CacheStatus.CacheState.QUEUED) {
								cacheProgressBar.showProgressOnly(true);
								cacheContainer.setTag(null);
								cacheProgressBar.setProgress(AudioCacheManager.getCacheProgress(activity, "" + trackDetails.getId()));
							} else if (cacheState == CacheStatus.CacheState.CACHING) {
								cacheContainer.setTag(null);
								cacheProgressBar.setProgress(AudioCacheManager.getCacheProgress(activity, "" + trackDetails.getId()));
							} else {
								cacheProgressBar.showProgressOnly(false);
								cacheContainer.setTag(null);
							}
							cacheProgressBar.setCacheState(cacheState);
						}
					}
					registerLyricsListener();
				} catch (Exception e) {
					Logger.logInfo("PlayerBarFragment:2955", e.toString());
				} catch (Error e) {
					Logger.logInfo("PlayerBarFragment:2955", e.toString());
				}
			} else if (responseCode == 200201) {
				try {
					BaseIxtaniaResponse addtoFavoritesResponse = (BaseIxtaniaResponse) map.get("result_key_add_to_favorite");
					Track track = playerService.getCurrentTrack();

					if (!isDetached() && !isRemoving() && activity != null && !activity.isFinishing()) {
						if (addtoFavoritesResponse.getCode() == 1) {
							AppUtils.showToast(activity, addtoFavoritesResponse.getMessage(), Toast.LENGTH_LONG).show();

							// Source type for the favourite event: "mood_radio" gives radio_mood.
							// "radio", or "Recently Played" with a tag, gives radio_era for an
							// era-radio item and radio_artist for an ARTIST_OLD item. Anything
							// else leaves it null.
							String sourceType = null;
							if (track.getSource().equals("mood_radio")) {
								sourceType = "radio_mood";
							} else if (track.getSource().equals("radio")) {
								MediaItem m = (MediaItem) track.getTag();
								if (m != null && m.isEraRadio()) {
									sourceType = "radio_era";
								} else if (m != null && m.getMediaType() == MediaType.ARTIST_OLD) {
									sourceType = "radio_artist";
								}
							} else if (track.getTag() != null && track.getSource().equals("Recently Played")) {
								MediaItem m = (MediaItem) track.getTag();
								if (m != null && m.isEraRadio()) {
									sourceType = "radio_era";
								} else if (m != null && m.getMediaType() == MediaType.ARTIST_OLD) {
									sourceType = "radio_artist";
								}
							}
							if (track.isLocal()) {
								if (trackDetails != null)
									AppboyTracker.logMediaEvent(getActivity(), AppboyTracker.Favourited, MediaType.TRACK, trackDetails, track.getTag(), sourceType);
							} else {
								// For remote tracks, an artist, album or playlist type is reported
								// as TRACK, because the item favourited is the single track.
								if (trackDetails != null)
									AppboyTracker.logMediaEvent(getActivity(), AppboyTracker.Favourited,
											(track.getMediaType() == MediaType.ARTIST_OLD || track.getMediaType() == MediaType.ALBUM || track.getMediaType() == MediaType.PLAYLIST) ? MediaType.TRACK : track.getMediaType(), trackDetails, track.getTag(), sourceType);
							}
							// Local count, flag and broadcast are updated only when the loaded
							// details belong to the current track. Otherwise the change would land
							// on a different track.
							if (trackDetails != null && trackDetails.getId() == track.getId()) {
								MediaItem mediaItem = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(),
										getTrackDisplayName(track), track.getImageUrl(), "" + MediaType.TRACK.toString().toLowerCase(),
										0, 0, track.getAlbumId(), track.getTrackNumber(), track.getSource());
								mediaItem.setLocal(track.isLocal());
								try {
									// Mirrors the server change locally. A count of 41 becomes 42,
									// and that value goes out in the broadcast.
									trackDetails.setFavoriteCount(trackDetails.getFavoriteCount() + 1);
									trackDetails.setFavorite(true);
									playerService.getCurrentTrack().setFavorite(true);
									playTrack(true, playerService.getCurrentTrack());
								} catch (Exception e) {
									Logger.logInfo(getClass().getName() + ":3029", e.toString());
								}

								// Sent through LocalBroadcastManager, so only receivers in this
								// process get it. The count extra is present only when details are
								// loaded.
								Intent broadcastIntent = new Intent("action_media_item__favorite_state_changed");
								Bundle broadcastExtras = new Bundle();
								broadcastExtras.putSerializable("extra_media_item", mediaItem);
								broadcastExtras.putBoolean("extra_media_item_favorite_is_favorite", true);
								if (trackDetails != null)
									broadcastExtras.putInt("extra_media_item_favorite_count", trackDetails.getFavoriteCount());
								broadcastIntent.putExtras(broadcastExtras);
								localBroadcastManager.sendBroadcast(broadcastIntent);
								if (playerService != null)
									playerService.refreshState();
							}
							// Passing this sends the logging reply back into onSuccess. In
							// top-artists radio the radio content id is logged as "ondemandradio",
							// otherwise the track id as "song".
							if (getPlaybackMode() == PlayerMode.TOP_ARTISTS_RADIO) {
								dataManager.logFavorite("" + radioContentId, "ondemandradio", "favorite", this);
							} else {
								dataManager.logFavorite("" + track.getId(), "song", "favorite", this);
							}
						} else {
							if (track != null && track.getTitle() != null)
								AppUtils.showToast(
										activity, getResources().getString(R.string.favorite_error_saving, track.getTitle()), Toast.LENGTH_LONG)
										.show();
						}
					}
				} catch (Exception e) {
				}
				// Both controls are made clickable again whatever the outcome, since failures
				// above are swallowed before this point.
				closeButton.setClickable(true);
				favoriteImage.setClickable(true);
			} else if (responseCode == 200202) {

				BaseIxtaniaResponse removefromFavoritesResponse = (BaseIxtaniaResponse) map
						.get("result_key_remove_from_favorite");
				Track track = playerService.getCurrentTrack();
				if (!isRemoving() && activity != null && !activity.isFinishing()) {
					if (removefromFavoritesResponse.getCode() == 1) {
						AppUtils.showToast(activity, removefromFavoritesResponse.getMessage(), Toast.LENGTH_LONG)
								.show();
						MediaItem mediaItem = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(),
								getTrackDisplayName(track), track.getImageUrl(), "" + MediaType.TRACK.toString().toLowerCase(), 0, 0, track.getAlbumId(), track.getTrackNumber(),track.sourcesection);
						mediaItem.setLocal(track.isLocal());

						if (track.isLocal()) {
							if (trackDetails != null)
								AppboyTracker.logMediaEventWithoutSource(getActivity(), AppboyTracker.Favourited, MediaType.TRACK, trackDetails, track.getTag());
						} else {
							if (trackDetails != null)
								AppboyTracker.logMediaEventWithoutSource(getActivity(), AppboyTracker.Favourited,
										(track.getMediaType() == MediaType.ALBUM || track.getMediaType() == MediaType.PLAYLIST) ? MediaType.TRACK : track.getMediaType(), trackDetails, track.getTag());
						}
						if (trackDetails != null) {
							// Local count goes down by one, for example 42 becomes 41, and only
							// when details are loaded.
							trackDetails.setFavoriteCount(trackDetails.getFavoriteCount() - 1);
						}
						playerService.getCurrentTrack().setFavorite(false);
						playTrack(false, playerService.getCurrentTrack());
						Intent broadcastIntent = new Intent("action_media_item__favorite_state_changed");
						Bundle broadcastExtras = new Bundle();
						broadcastExtras.putSerializable("extra_media_item", mediaItem);
						broadcastExtras.putBoolean("extra_media_item_favorite_is_favorite", false);
						if (trackDetails != null)
							broadcastExtras.putInt("extra_media_item_favorite_count", trackDetails.getFavoriteCount());
						broadcastIntent.putExtras(broadcastExtras);
						localBroadcastManager.sendBroadcast(broadcastIntent);
						if (playerService != null)
							playerService.refreshState();

					} else {
						if (track != null && track.getTitle() != null)
							AppUtils.showToast(
									activity, getResources().getString(R.string.favorite_error_removing, track.getTitle()),
									Toast.LENGTH_LONG).show();
					}
				}
				closeButton.setClickable(true);
				favoriteImage.setClickable(true);
			} else if (responseCode == 200414) {
				try {
					ArtistFollow aFollow = (ArtistFollow) map.get("key_follow");
					Track track = playerService.getCurrentTrack();

					if (!isDetached() && !isRemoving() && activity != null && !activity.isFinishing()) {
						// Follow replies count as successful on code 200, while favourite replies
						// use code 1.
						if (aFollow != null && aFollow.getCode() == 200) {
							AppUtils.showToast(
									activity,
									getResources().getString(R.string.follow_artist_toast_new) + " " + track.getArtistName(),
									Toast.LENGTH_LONG).show();

							// A follow is reported as a Favourited event of type ARTIST_OLD, with
							// no track details and no source.
							AppboyTracker.logMediaEvent(getActivity(), AppboyTracker.Favourited, MediaType.ARTIST_OLD,
									null, track.getTag(), null);

							if (trackDetails != null && trackDetails.getId() == track.getId()) {
								MediaItem artistMediaItem = null;
								// The artist item is taken from the tag only when the track came
								// from an artist source and the tag is a MediaItem.
								if (track.getMediaType() == MediaType.ARTIST_OLD && track.getTag() != null && track.getTag() instanceof MediaItem) {
									artistMediaItem = (MediaItem) track.getTag();
								}

								MediaItem mediaItem = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(),
										getTrackDisplayName(track), track.getImageUrl(), "" + MediaType.TRACK.toString().toLowerCase(), 0, 0, track.getAlbumId(), track.getTrackNumber(),track.getSource());
								try {
									trackDetails.setFavoriteCount(trackDetails.getFavoriteCount() + 1);
									trackDetails.setFavorite(true);
									playerService.getCurrentTrack().setFavorite(true);
									playTrack(true, playerService.getCurrentTrack());
								} catch (Exception e) {
									Logger.logInfo(getClass().getName() + ":3029", e.toString());
								}

								Intent broadcastIntent = new Intent("action_media_item__favorite_state_changed");
								Bundle broadcastExtras = new Bundle();
								broadcastExtras.putSerializable("extra_media_item", mediaItem);
								if (artistMediaItem != null) {
									broadcastExtras.putSerializable("extra_media_item_artist", artistMediaItem);
								}
								broadcastExtras.putBoolean("extra_media_item_favorite_is_favorite", true);
								if (trackDetails != null)
									broadcastExtras.putInt("extra_media_item_favorite_count", trackDetails.getFavoriteCount());
								broadcastIntent.putExtras(broadcastExtras);
								localBroadcastManager.sendBroadcast(broadcastIntent);

								// The follow_artist analytics event needs the artist name, so it
								// fires only when the artist item is known.
								if (artistMediaItem != null) {
									HashMap<String, String> eventvalue = new HashMap<>();
									eventvalue.put("artist_name", artistMediaItem.getTitle());
									AnalyticsHelper2.logEventWithParams(
											"follow_artist", eventvalue);
								}
							}

							if (getPlaybackMode() == PlayerMode.TOP_ARTISTS_RADIO) {
								dataManager.logFavorite("" + radioContentId, "ondemandradio", "favorite", this);
							} else {
								dataManager.logFavorite("" + track.getId(), "song", "favorite", this);
							}
						} else if (track != null && track.getTitle() != null) {
							AppUtils.showToast(
									activity, getResources().getString(R.string.follow_error_saving), Toast.LENGTH_LONG)
									.show();
						}
					}
				} catch (Exception e) {
				}
				closeButton.setClickable(true);
				favoriteImage.setClickable(true);
			} else if (responseCode == 200417) {

				try {
					ArtistFollow removefromFavoritesResponse = (ArtistFollow) map.get("key_follow");
					Track track = playerService.getCurrentTrack();
					if (!isRemoving() && activity != null && !activity.isFinishing()) {
						if (removefromFavoritesResponse != null && removefromFavoritesResponse.getCode() == 200) {
							AppUtils.showToast(
									activity,
									getResources().getString(R.string.unfollow_artist_toast_new) + " " + track.getArtistName(),
									Toast.LENGTH_LONG).show();

							MediaItem artistMediaItem = null;
							if (track.getMediaType() == MediaType.ARTIST_OLD && track.getTag() != null && track.getTag() instanceof MediaItem) {
								artistMediaItem = (MediaItem) track.getTag();
							}

							MediaItem mediaItem = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(),
									getTrackDisplayName(track), track.getImageUrl(), "" + MediaType.TRACK.toString().toLowerCase(), 0, 0, track.getAlbumId(), track.getTrackNumber(),track.sourcesection);

							AppboyTracker.logMediaEventWithoutSource(getActivity(), AppboyTracker.Favourited, MediaType.ARTIST_OLD,
									null, track.getTag());

							if (trackDetails != null) {
								trackDetails.setFavoriteCount(trackDetails.getFavoriteCount() - 1);
							}
							playerService.getCurrentTrack().setFavorite(false);
							playTrack(false, playerService.getCurrentTrack());
							Intent broadcastIntent = new Intent("action_media_item__favorite_state_changed");
							Bundle broadcastExtras = new Bundle();
							broadcastExtras.putSerializable("extra_media_item", mediaItem);
							if (artistMediaItem != null) {
								broadcastExtras.putSerializable("extra_media_item_artist", artistMediaItem);
							}
							broadcastExtras.putBoolean("extra_media_item_favorite_is_favorite", false);
							if (trackDetails != null)
								broadcastExtras.putInt("extra_media_item_favorite_count", trackDetails.getFavoriteCount());
							broadcastIntent.putExtras(broadcastExtras);
							localBroadcastManager.sendBroadcast(broadcastIntent);
						} else {

							if (track != null && track.getTitle() != null)
								AppUtils.showToast(
										activity, getResources().getString(R.string.follow_error_removing),
										Toast.LENGTH_LONG).show();

						}
					}
				} catch (Exception e) {
					Logger.logException(e);
				}
				closeButton.setClickable(true);
				favoriteImage.setClickable(true);
			} else if (responseCode == 200032) {
				try {
					searchIndexer = (DiscoverSearchResultIndexer) map
							.get("result_key_discover_search_result_indexer");

					List listMediaItem = (List) map.get("result_key_media_items");
					Set<String> storedSet = AppUtils.getStoredSet();
					// The "discover_used" marker is added once. The stored set is rewritten only
					// when the marker is new.
					if (!storedSet.contains("discover_used")) {
						storedSet.add("discover_used");
						AppUtils.saveStoredSet(storedSet);
					}

					// The service's current discover is kept as previousDiscover before it is
					// replaced.
					if (PlayerService.instance != null && PlayerService.instance.discover != null) {
						PlayerService.instance.previousDiscover = PlayerService.instance.discover.copy();
					}
					if (PlayerService.instance != null) {
						PlayerService.instance.discover = discover.copy();
					}
					// Assumes the host is MainActivity. With any other host the cast fails, and
					// the exception is caught and logged.
					PlayerBarFragment playerBarFragment = ((MainActivity)activity).getPlayerBarFragment();
					if (playerBarFragment != null) {
						playerBarFragment.setDiscover(discover);
						// Only items for the "discover_player_right" section are played, and they
						// play in DISCOVERY_MUSIC mode.
						playerBarFragment.playListWithMode(AppUtils.getItemsForSection(listMediaItem, "discover_player_right"), PlayerMode.DISCOVERY_MUSIC);
					}
				} catch (Exception e) {
					Logger.logException(e);
				}
			} else if (responseCode == 200423) {
				try {
					// Made clickable before any parsing, so the button comes back even when the
					// reply is malformed.
					favoriteImage.setClickable(true);
					// A missing key fails on unboxing with NullPointerException. That is caught
					// below, and the reply is ignored.
					boolean success = (Boolean) map.get("success");
					long content_id = (Long) map.get("content_id");
					if (success) {
						int userFav = (Integer) map.get("user_fav");
						boolean isLiked;
						// 1 means liked. 0 and any other value mean not liked.
						if (userFav == 0) {
							isLiked = false;
						} else if (userFav == 1) {
							isLiked = true;
						} else {
							isLiked = false;
						}
						// Applied only when the reply's content id matches the track now playing.
						// A late reply for an earlier track changes nothing.
						if (playerService.getCurrentTrack().getId() == content_id){
							playerService.getCurrentTrack().setFavorite(isLiked);
							updateFavoriteIcon();
							playTrack(isLiked, playerService.getCurrentTrack());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Runs after every branch unless an exception escapes to the outer catch.
			refreshUi();
		} catch (Exception exception) {
			// failures while handling a response are ignored
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Opens the top menu anchored on the settings button. Failures, such as calling this before
	 * the view exists, are only printed.
	 */
	public void bindSettingsButton() {
		try {
			View view = rootView.findViewById(R.id.main_player_bar_button_settings);
			showThreeDotsTopMenu(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void reportSleepMode() {
		Map<String, String> sleepModeEvent = new HashMap<>();
		sleepModeEvent.put(AnalyticsKeys.AnalyticsType.SleepMode.toString(), "Sleep Mode");
		AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsType.SleepMode.toString(), sleepModeEvent);
	}

	/**
	 * Logs the event first, then shows the gym mode screen.
	 */
	public void reportGymMode() {
		Map<String, String> gymModeEvent = new HashMap<>();
		gymModeEvent.put(AnalyticsKeys.AnalyticsType.SleepMode.toString(), "Gym Mode");
		AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsEvent.FullPlayerTrivia.toString(), gymModeEvent);
		showGymModeFragment();
	}

	public void openAudioSettings() {
		Intent i = new Intent(activity, SettingsActivity.class);
		i.putExtra("isAudioSetting", true);
		startActivity(i);
	}

	/**
	 * performClick runs the toggle's own click handling, exactly as a user tap would.
	 */
	public void triggerToggleButton() {
		equalizerToggle.performClick();
	}

	/**
	 * Any playback update closes gym mode.
	 */
	@Override
	public void onPlaybackUpdated() {
		closeGymMode();
	}

	public void pausePlayback() {
		if (playerService != null) {
			playerService.pause();
		}
	}

	/**
	 * Refreshes the cache indicator for the loaded track, but only in MUSIC, DISCOVERY_MUSIC or
	 * TOP_ARTISTS_RADIO mode. The container tag is true when cached, false when not cached, and
	 * null while queued or caching.
	 */
	public void refreshCacheState() {
		try {
			if (trackDetails != null && (
					getPlaybackMode() == PlayerMode.MUSIC ||
							getPlaybackMode() == PlayerMode.DISCOVERY_MUSIC ||
							getPlaybackMode() == PlayerMode.TOP_ARTISTS_RADIO)) {
				CacheStatus.CacheState cacheState = AudioCacheManager.getCacheState(activity, "" + trackDetails.getId());
				Logger.logMessage("-------SaveOffline-------- " + cacheState);
				// An unknown cache state leaves the indicator as it was.
				if (cacheState != null) {
					cacheProgressBar.setCacheState(cacheState);
					if (cacheState == CacheStatus.CacheState.CACHED) {
						cacheContainer.setTag(true);
					} else if (cacheState == CacheStatus.CacheState.QUEUED) {
						cacheProgressBar.showProgressOnly(true);
						cacheContainer.setTag(null);
						cacheProgressBar.setProgress(AudioCacheManager.getCacheProgress(activity, "" + trackDetails.getId()));
					} else if (cacheState == CacheStatus.CacheState.CACHING) {
						cacheContainer.setTag(null);
						cacheProgressBar.setProgress(AudioCacheManager.getCacheProgress(activity, "" + trackDetails.getId()));
					} else {
						cacheProgressBar.showProgressOnly(false);
						cacheContainer.setTag(false);
					}
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
}
