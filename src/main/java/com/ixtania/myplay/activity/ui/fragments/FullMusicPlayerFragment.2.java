package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStationDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.MusicCategoriesResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.player.audio.AudioEffectsManager;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.dialog.EqualiserAlertDialog;
import com.ixtania.myplay.activity.ui.dialog.TrendNowDialog;
import com.ixtania.myplay.activity.ui.listener.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.ActiveButton;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtilsHost;
import com.ixtania.myplay.activity.util.FullPlayerOptionsPopup2;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.MediaDetailsLauncher;
import com.ixtania.myplay.activity.util.MediaOptionsPopup;
import com.ixtania.myplay.activity.util.PlayerSettingsPopup;
import com.ixtania.myplay.activity.util.constants.TrackSource;
import com.vvproduction.jiosaavn.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FullMusicPlayerFragment extends BaseFragment implements ServiceConnection, View.OnClickListener, SeekBar.OnSeekBarChangeListener, ResponseListener, PlayerService.PlayerEventListener, PlayerService.PlayerStateListener, PlayerService.PlayerProgressListener, GymModeFragment.GymModeListener, AppUtilsHost.ActivityListener, MediaOptionsPopup.OptionSelectionListener, PlayerSettingsPopup.MenuListener, FullPlayerOptionsPopup2.OnOptionSelectedListener {

	private DataManager dataManager;
	
	private View rootView;
	
	// UI
	private ViewPager viewPager;
	private ActiveButton nextButton;
	private TextView albumText;
	private TextView totalTimeText;

	static int createCount=0;
	private final boolean isFirstLaunch=true; 
	private final long createdAt=500;	
	private boolean isFirstLoad=false;
	private boolean isShuffled=false;
	private ActiveButton likeButton ;
	
	Handler handler = new Handler();
	
	/**
	 * These static flags are shared by every instance of the fragment and outlive any single
	 * instance.
	 */
	public static boolean isFullPlayerShown = false;
	
	public static boolean isDragging=false;
	
	/**
	 * This is compared with pagerAdapter.getPageType(0) to check whether page 0 is the now-playing
	 * page.
	 */
	public static int PAGE_NOW_PLAYING = 0;

	private RelativeLayout adBannerLayout;
	
	private AudioEffectsManager  mPlayerListener = null;
	/**
	 * The PlayerService running.
	 */
	public PlayerService playerService = null;
	
	private MediaTrackDetails trackDetails = null;
	
	private String mLastSearchQuery = null;
	
	public Track currentTrack = null;
	
	private EqualiserAlertDialog dialogHelper;

	private FragmentManager fragmentManager;
	private FragmentActivity activity;

	int currentTrackIndex = 0;
	
	Track mPendingTrack = null;
	
	private MusicCategoriesResponse categoriesResponse;

	boolean isPaused;

	ProgressBar progressBar;
	
	String mSearchTerm;
	
	private String backgroundText = "No search action selected";
	
	public boolean isPlayerReady = false;
	
	boolean isLoading = false;
	
	CustomCacheStateProgressBar cacheProgressBar;

	Handler adRefreshHandler = new Handler() {
    };

	Runnable progressRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (adBannerLayout != null) {
				try {
					// The direct parent is hidden only while rootView exists, but the grandparent
					// is always hidden. A parent that is null or not a RelativeLayout throws, and
					// that is logged instead of propagating.
					if (rootView != null) {
						((RelativeLayout)adBannerLayout.getParent()).setVisibility(View.INVISIBLE);
					}				
					((RelativeLayout)adBannerLayout.getParent().getParent()).setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
			
			if(getActivity()!=null){
				int adRefreshInterval = AppUtils.getAdRefreshInterval(getActivity());
				Logger.logMessage("adRefreshInterval ::::::: " + adRefreshInterval);
				// Removing any pending cacheTask first keeps at most one banner refresh queued on
				// adRefreshHandler. The interval is in seconds, so 30 becomes 30000 ms.
				adRefreshHandler.removeCallbacks(cacheTask);
				adRefreshHandler.postDelayed(cacheTask, adRefreshInterval * 1000);
			}
		}
	}; 
	
	int autoRotateDelay = -1;

	Handler autoRotateHandler = new Handler();
	
	Runnable cacheTask = new Runnable() {
		@Override
		public void run() {
			try {
				// The banner refreshes only while the fragment is visible. Any exception here is
				// swallowed, so the refresh silently stops being scheduled from this task.
				if(isVisible())updateAdBanner(true);
			} catch (Exception e) {
				// ignored
			}
		}
	};
	
	boolean isAdShowing = false;
	
	boolean isGymMode=false;
	
	TrendNowDialog bottomSheet ;
	
	boolean isExpandHandleHidden = false;
	
	boolean isDragging2 = false;
	boolean isCached = false;
	boolean isCompleted = false;
	boolean isError = false;
	
	boolean isDownloadable = true;
	boolean isAddToPlaylistAllowed = false;
	
	/**
	 * Refreshes the play/pause icon and shows a toast when a headset is unplugged; a plug-in is
	 * only logged.
	 */
	private class HeadsetPlugReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				// ACTION_HEADSET_PLUG is a sticky broadcast, so registering the receiver replays
				// the last state at once. Skipping the initial sticky delivery avoids a false
				// "Headset unplugged" toast on registration.
				if (!isInitialStickyBroadcast()) {
					// The state is 0 for unplugged and 1 for plugged. A missing extra yields -1,
					// which falls to default and does nothing.
					int state = intent.getIntExtra("state", -1);
					switch (state) {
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
						break;
					}
				}
			}
		}
	}
	
	boolean isLyricsShown = false;
	
	boolean shouldRefreshUi = true;
	
	boolean isRefreshPending = false;
	
	boolean actionButtonClicked = false;
	
	// GYM
	GymModeFragment gymModeFragment ;

	// LiveStation
	LiveStationDetails liveStationDetails ;
	LiveStationDetails liveStationDetails2 ;
	
	
	Runnable hideControlsRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				
				updatePlayCountInfo();
				
				// Removing itself before the repost leaves at most one pending copy. The loop
				// repeats every 6000 ms only in MUSIC or DISCOVERY_MUSIC mode with a non-empty
				// queue that is playing; otherwise it ends here.
				handler.removeCallbacks(this);
				
				if(getPlaybackMode()==PlayerMode.MUSIC || getPlaybackMode()==PlayerMode.DISCOVERY_MUSIC){
					if (playerService != null && playerService.getQueueSize() > 0 && playerService.isPlaying()) {
						isDragging2 = true;
						handler.postDelayed(this, 6000);
					} 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private Bitmap albumBitmap;
	
	private boolean isTrackLoaded = false;
	long gymModeStartTime=0;

    float progressFraction = 0.3f;

	
	String currentAlbumUrl = "";
	
	private int dominantColor = 0;
	
	public MediaItem currentMediaItem = null;
	
	private MediaItemOptionListener mMediaItemOptionListener = new MediaItemOptionListener() {
		
		@Override
		public void onMediaItemOptionViewAlubmSelected(MediaItem selectedItem, int position) {
		}

		@Override
		public void onMediaItemOptionShowVideoSelected(MediaItem selectedItem, int position) {
		}

		@Override
		public void onMediaItemOptionShowDetailsSelected(MediaItem selectedItem, int position) {
			try {
				if (HomeActivity.instance != null && getActivity() != null) {
					playerService.getCurrentTrack();
					
					// An activity implementing DetailsHost shows the details itself; otherwise the
					// request goes through HomeActivity.instance. Both use -1 as the position.
					if (getActivity() instanceof MediaDetailsLauncher.DetailsHost) {
						((MediaDetailsLauncher.DetailsHost) getActivity()).showMediaDetails(-1, selectedItem, getString(R.string.media_details_custom_dialog_long_click_view_details));
					} else {
						HomeActivity.instance.handleItemMenuAction(-1, selectedItem, getString(R.string.media_details_custom_dialog_long_click_view_details));
					}

					AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsCategory.Player.toString(),
							AnalyticsKeys.AnalyticsAction.ThreeDotsBottom.toString(),
							AnalyticsKeys.AnalyticsAction2.ViewDetails.toString(), 0L);
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
		
		@Override
		public void onMediaItemOptionSaveOfflineSelected(MediaItem selectedItem, int position) {

			Logger.logWarning("PlayerBarFragment", "Save Offline: " + selectedItem.getId());

			// Music tracks are cached with a Track built from the item. Albums and playlists are
			// cached without a track, and other music types are ignored. All non-music content is
			// cached and tracked as video.
			if (selectedItem.getContentType() == MediaContentType.MUSIC) {
				if (selectedItem.getType() == MediaType.TRACK) {
					Track track = new Track(selectedItem.getId(), selectedItem.getTitle(), selectedItem.getSubtitle(), selectedItem.getImageUrl(), selectedItem.getAlbumName(), selectedItem.getArtistName(), selectedItem.getDuration(), selectedItem.getContentId(), selectedItem.getLanguage());
					AudioCacheHelper.cacheItem(activity, selectedItem, track);
					AppUtils.trackLongPressEvent(activity, AnalyticsKeys.LongPressSource.LongPressMenuSong.toString(), selectedItem);
				} else if (selectedItem.getType() == MediaType.ALBUM || selectedItem.getType() == MediaType.PLAYLIST) {
					AudioCacheHelper.cacheItem(activity, selectedItem, null);
					
					if (selectedItem.getType() == MediaType.ALBUM) {
						AppUtils.trackLongPressEvent(activity, AnalyticsKeys.LongPressSource.LongPressMenuAlbum.toString(), selectedItem);
					} else {
						AppUtils.trackLongPressEvent(activity, AnalyticsKeys.LongPressSource.LongPressMenuPlaylist.toString(), selectedItem);
					}
				}
			} else {
				AudioCacheHelper.cacheItem(activity, selectedItem, null);
				AppUtils.trackLongPressEvent(activity, AnalyticsKeys.LongPressSource.LongPressMenuVideo.toString(), selectedItem);
			}

		}
		
		@Override
		public void onMediaItemOptionShareSelected(MediaItem selectedItem, int position) {
		}
		
		@Override
		public void onMediaItemOptionRemoveSelected(MediaItem selectedItem, int position) {
		}
		
		@Override
		public void onMediaItemOptionPlayNowSelected(final MediaItem selectedItem, int position) {
			if (selectedItem.getType() == MediaType.TRACK) {
				// The fragment under this tag decides where the queue comes from. For
				// SimilarSongsFragment the album is fetched; for AlbumTracksFragment its list is
				// reused. Under any other fragment nothing is played.
				Fragment lastVisibleFragment = fragmentManager.findFragmentByTag("drawer_content_action_button_fragment_tag");
				if (lastVisibleFragment instanceof SimilarSongsFragment) {
					MediaType mediaType = MediaType.ALBUM;
					// This is an ALBUM item keyed by the selected track's content id, so the
					// details request returns a whole set whose tracks become the new queue.
					MediaItem albumItem = new MediaItem(selectedItem.getContentId(), "", "", "", "", "", mediaType.toString(), 0, 0L,
							AnalyticsKeys.ScreenSource.playersimilar.toString());
					albumItem.setSourceId("similar_player");
					albumItem.setContentType(MediaContentType.MUSIC);
					if (TextUtils.isEmpty(null)) {
						dataManager.getMediaDetails(albumItem, null, new ResponseListener() {

							// Index of the track with the given id, or 0 when it is not in the list
							private int findTrackPosition(List<Track> tracks, long trackId) {
								int i;
								for (i = 0; i < tracks.size(); i++) {
									if (trackId == tracks.get(i).getId()) {
										return i;
									}
								}
								i = 0;
								return i;
							}

							@Override
							public void onFailure(int operationId, ApiClient.ErrorType errorType, String errorMessage) {
							}

							@Override
							public void onStart(int operationId) {
								if (isAdded()) {
									AppUtils.makeToast(getActivity(), getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onSuccess(int operationId, Map<String, Object> responseObjects) {
								MediaItem mediaItem = (MediaItem) responseObjects.get("response_key_media_item");
								String sourceSection = AnalyticsKeys.ScreenSource.playersimilar.toString();
								// Only ALBUM or PLAYLIST responses start playback. Any other
								// response type, or missing set details, is ignored without a
								// message.
								if (mediaItem != null && (mediaItem.getType() == MediaType.ALBUM || mediaItem.getType() == MediaType.PLAYLIST)) {
									try {
										MediaSetDetails setDetails = (MediaSetDetails) responseObjects.get("response_key_media_details");
										if (setDetails != null) {
											List<Track> tracks = setDetails.getTracks(sourceSection);
											if (mediaItem.getType() == MediaType.PLAYLIST) {
												for (Track track : tracks) {
													track.setMediaItem(mediaItem);
													track.setTrackSource(TrackSource.SIMILAR_PLAYER);
												}
											} else if (mediaItem.getType() == MediaType.ALBUM) {
												for (Track track : tracks) {
													track.setMediaItem(mediaItem);
													// Album tracks also get the album id and source
													// section. Playlist tracks only get the media item
													// and source.
													track.setAlbumId(setDetails.getAlbumId());
													track.setTrackSource(TrackSource.SIMILAR_PLAYER);
													track.setSourceSection("similar_player");
												}
											}
											// Playback starts at the tapped track. If its id is
											// not in the set, playback starts at the first track.
											FullMusicPlayerFragment.this.playTracksFrom(tracks, null, sourceSection, findTrackPosition(tracks, selectedItem.getId()));
										}
									} catch (Exception e) {
										e.printStackTrace();
										FullMusicPlayerFragment.this.showLoadError();
									}
								}
							}
						});
					}
				} else if (lastVisibleFragment instanceof AlbumTracksFragment) {
					AlbumTracksFragment albumTracksFragment = (AlbumTracksFragment) lastVisibleFragment;
					List<MediaItem> mediaItems = albumTracksFragment.mediaItems;
					if (mediaItems != null && mediaItems.size() != 0) {
						List<Track> tracks = new ArrayList<Track>();
						// Tracks are built one per media item in list order, so the tapped
						// position still indexes the same song in the new queue.
						for (int i = 0; i < mediaItems.size(); i++) {
							MediaItem mediaItem = mediaItems.get(i);
							Track track = new Track(mediaItem.getId(), mediaItem.getTitle(),
									mediaItem.getSubtitle(), mediaItem.getImageUrl(),
									mediaItem.getAlbumName(), mediaItem.getArtistName(),
									mediaItem.getDuration(),
									mediaItem.getContentId(),
									mediaItem.getLanguage());
							track.setSourceSection(mediaItem.getSourceId());
							tracks.add(track);
						}
						if (tracks.size() > 0) {
							FullMusicPlayerFragment.this.playTracksFrom(tracks, null, AnalyticsKeys.SourceType.FullPlayer.toString(), position);
							if (albumTracksFragment.albumDetails != null) {
								// Album details are stored as default-Gson JSON keyed by the album
								// id string, and only when the fragment holds them.
								AudioCacheManager.saveMediaDetails(getActivity(),
										"" + albumTracksFragment.albumDetails.getAlbumId(), MediaType.ALBUM.toString(),
										GsonProvider.getInstance().getGson(GsonProvider.GSON_DEFAULT).toJson(albumTracksFragment.albumDetails));
							}
						}
					}
				}
			}
		}
		
		@Override
		public void onMediaItemOptionPlayNextSelected(MediaItem selectedItem, int position) {
			if (selectedItem.getType() == MediaType.TRACK) {
				Track track = new Track(selectedItem.getId(), selectedItem.getTitle(), 
						selectedItem.getSubtitle(), selectedItem.getImageUrl(), 
						selectedItem.getAlbumName(), selectedItem.getArtistName(), 
						selectedItem.getDuration(), 
						selectedItem.getContentId(), 
						selectedItem.getLanguage());
				track.setSourceSection(selectedItem.getSourceId());
				List<Track> tracks = new ArrayList<Track>();
				tracks.add(track);

				FullMusicPlayerFragment.this.playTracks(tracks, AnalyticsKeys.SourceType.FullPlayer.toString());
			}
		}
		
		@Override
		public void onMediaItemOptionAddToQueueSelected(MediaItem selectedItem, int position) {

			if (selectedItem.getType() == MediaType.TRACK) {
				Track track = new Track(selectedItem.getId(), selectedItem.getTitle(),
						selectedItem.getSubtitle(), 
						selectedItem.getImageUrl(),
						selectedItem.getAlbumName(), 
						selectedItem.getArtistName(), 
						selectedItem.getDuration(), 
						selectedItem.getContentId(), 
						selectedItem.getLanguage());
				track.setSourceSection(selectedItem.getSourceId());
				List<Track> tracks = new ArrayList<Track>();
				tracks.add(track);

				FullMusicPlayerFragment.this.addTracksToQueue(tracks, null, AnalyticsKeys.SourceType.FullPlayer.toString());
			}
		}
	};
	
	
	
	private MediaItemOptionListener mVideoOptionListener = new MediaItemOptionListener() {
		
		@Override
		public void onMediaItemOptionViewAlubmSelected(MediaItem selectedItem, int position) {
		}

		@Override
		public void onMediaItemOptionShowVideoSelected(MediaItem selectedItem, int position) {
		}

		// SHOW VIDEOS
		@Override
		public void onMediaItemOptionShowDetailsSelected(MediaItem selectedItem, int position) {
			
			if (selectedItem.getContentType() == MediaContentType.VIDEO) {
				try {
					activity.findViewById(R.id.full_music_player).setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}

				refreshPlayerState();

				Fragment lastVisibleFragment = fragmentManager.findFragmentByTag("drawer_content_action_button_fragment_tag");
				List<MediaItem> allVideos = new ArrayList<MediaItem>();
				
				// allVideos stays empty unless the visible fragment is VideoListFragment.
				if (lastVisibleFragment instanceof VideoListFragment) {
					allVideos = ((VideoListFragment) lastVisibleFragment).items;
				}
			
				// When Logger.canUseNetwork reports a usable network, the position is shifted down
				// by one before it indexes allVideos or is sent as extra_media_pos_video. For
				// example, tapping position 3 plays item 2. Both playback paths below receive the
				// shifted value.
				if (Logger.canUseNetwork(getActivity())){
					position -= 1;
				}			

				// Playback goes to the home player when it is visible. Otherwise PlayerService is
				// started with the selected item, the list and the position as extras.
				if (HomeActivity.instance != null && HomeActivity.instance.isPlayerVisible()) {
					HomeActivity.instance.playItemAt(allVideos, position);
				} else {
					Intent intent = new Intent();
					intent.putExtra("extra_media_item_video", selectedItem);
					intent.putExtra("extra_media_list_video", (Serializable) allVideos);
					intent.putExtra("ixtania_source_section", AnalyticsKeys.ScreenSource.playervideos.toString());
					intent.putExtra("flurry_source_section", AnalyticsKeys.ScreenSource.playervideos.toString());
					intent.putExtra("extra_media_pos_video", position);
					PlayerService.startWithIntent(activity, intent);
				}
			}
		}
		
		@Override
		public void onMediaItemOptionSaveOfflineSelected(MediaItem selectedItem, int position) {

			if (selectedItem.getContentType() == MediaContentType.VIDEO) {
				AudioCacheHelper.cacheItem(activity, selectedItem, null);
				AppUtils.trackLongPressEvent(activity, AnalyticsKeys.LongPressSource.LongPressMenuVideo.toString(), selectedItem);
			}

		}
		
		@Override
		public void onMediaItemOptionShareSelected(MediaItem selectedItem, int position) {
		}
		
		@Override
		public void onMediaItemOptionRemoveSelected(MediaItem selectedItem, int position) {
		}
		
		@Override
		public void onMediaItemOptionPlayNowSelected(MediaItem selectedItem, int position) {
		}
		
		@Override
		public void onMediaItemOptionPlayNextSelected(MediaItem selectedItem, int position) {
		}
		
		@Override
		public void onMediaItemOptionAddToQueueSelected(MediaItem selectedItem, int position) {
		}
	};

	private boolean isTrackLoading = false;

	private PlayerPagerAdapter pagerAdapter;

	PlayerMode currentPlayerType = null;
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			Logger.logWarning("openConentFor", "Info call: onCreateView");
			// The checks run in a fixed order: a playing ad, then an initializing player, an ad
			// showing or gym mode, then a network check. Actions run only when the current track
			// is not a live stream.
			if(playerService!=null && playerService.isAdPlaying()){
				AppUtils.makeToast(getActivity(),getString(R.string.txt_playing_advertisement), Toast.LENGTH_SHORT).show();
			}else if((PlayerService.instance!=null && PlayerService.instance.getPlaybackState()==PlayerService.PlaybackState.INTIALIZED) || isAdShowing || isGymMode ){
				AppUtils.makeToast(getActivity(),"Please wait...", Toast.LENGTH_SHORT).show();
			} else if((playerService==null || playerService.getCurrentTrack()==null || !playerService.getCurrentTrack().isLiveStream()) && !handleNoNetwork(1015)){
				isGymMode=false;
				if (view.getId() == R.id.main_player_content_actions_bar_button_more) {
					if(!handleNoNetwork(1015)) showThreeDotsBottomMenu(view);
				} else {
					
					actionButtonClicked = true;
					
					if(dataManager.isUserLoggedIn()){
						actionButtonClicked = false;
						showFragment((Integer) view.getTag());
					} else {
						// For a logged-out user, the tapped button's fragment opens only after a
						// login succeeds. This assumes the view is a LinearLayout and the host is
						// MainActivity.
						final LinearLayout tappedButton = (LinearLayout) view;
						((MainActivity) activity).setActivityCallback(new MainActivity.ActivityCallback() {

							@Override
							public void onSuccessFullLoginLogoutPerformed(boolean isLoggedIn) {
								if (isLoggedIn) {
									showFragment((Integer) tappedButton.getTag());
								}
							}
						});
					}
					
					actionButtonClicked = true;
				}
			}
		}
		
	};

    private int mLastPlayerState = 0;
	
	private Runnable showNowPlayingPageRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				// The pager returns to page 0 only when all of these hold: playback is PLAYING,
				// page 0 is the now-playing page, the user is on page 1, and no track is loading.
				// A null playerService throws and is caught below.
				if (playerService.getPlaybackState() == PlayerService.PlaybackState.PLAYING
						&& viewPager != null && pagerAdapter != null
						&& pagerAdapter.getPageType(0) == PAGE_NOW_PLAYING
						&& viewPager.getCurrentItem() == 1 && !isTrackLoading) {
					viewPager.setCurrentItem(0, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	Runnable transitDelayRunnable = new Runnable() {

		@Override
		public void run() {
			Logger.logWarning("setTransitForMuysicDelay", "setTransitForMuysicDelay");
			setMusicTransition(false);
			// The flag is cleared after the transition is reset so other code can tell whether
			// this delayed run is still pending.
			isTransitDelayPending = false;
		}
	};
	
	boolean isTransitDelayPending = false;
	
	boolean isCollapsed = false;
	
	Runnable updateRunnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				// The loop stops itself as soon as the service is gone or the mode leaves
				// TOP_ARTISTS_RADIO, so posting it in another mode is harmless.
				if (playerService==null || playerService.getPlayerMode()!=PlayerMode.TOP_ARTISTS_RADIO) {
					handler.removeCallbacks(updateRunnable);
					return;
				}
				
				// isCollapsed is shared with animateRunnable. The two loops alternate the same
				// flag, showing the next track and then the current track every 10000 ms.
				if (isCollapsed) {
					isCollapsed = false;
					updateTrackInfo(playerService.getNextTrack(), false);
				} else {
					isCollapsed = true;
					updateTrackInfo(playerService.getCurrentTrack(), true);
				}
				
				handler.postDelayed(updateRunnable,10000);
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	};
	
	boolean isAnimating = false;
	
	Runnable animateRunnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				// This cycle only runs in LIVE_STATION_RADIO mode and otherwise removes itself
				// without reposting.
				if (playerService==null || playerService.getPlayerMode()!=PlayerMode.LIVE_STATION_RADIO) {
					handler.removeCallbacks(animateRunnable);
				} else {
					
					if (isCollapsed) {
						try {
							isCollapsed = false;
							isAnimating=false;
							
							// liveStationDetails2's nested details take priority. The code falls
							// back to those of liveStationDetails only when the former are absent,
							// and skips the update if neither exists.
							if(liveStationDetails2!=null && liveStationDetails2.getLiveStationDetails()!=null ){
								updateLiveStationInfo(liveStationDetails2.getLiveStationDetails(), false);
							}else{
								LiveStationDetails ch = liveStationDetails.getLiveStationDetails();
								if(ch!=null){
									updateLiveStationInfo(ch, false);
								}
							}
						} catch (Exception e) {
							Logger.logException(e);
						}
						
					} else {
						try {
							isCollapsed = true;
							updateLiveStationInfo(liveStationDetails, true); 
						} catch (Exception e) {
							Logger.logException(e);
						}
						
					}
					
					handler.postDelayed(animateRunnable,10000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
