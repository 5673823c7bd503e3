package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ads.AdData;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItemDetail;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.network.ResponseListener;
import com.ixtania.myplay.activity.network.exceptions.ApiException;
import com.ixtania.myplay.activity.network.exceptions.ApiTimeoutException;
import com.ixtania.myplay.activity.network.exceptions.NetworkException;
import com.ixtania.myplay.activity.network.exceptions.NetworkRequestException;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.playlist.ContentType;
import com.ixtania.myplay.activity.playlist.Playlist;
import com.ixtania.myplay.activity.request.MediaDetailsParser;
import com.ixtania.myplay.activity.ui.CommentsActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.MediaDetailsHost;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.TrackOptionsPopup;
import java.util.ArrayList;
import java.util.List;

public class MediaDetailsFragment extends BaseFragment implements ResponseListener, PlayerService.PlayerListener {

	private LinearLayout contentLayout;
	private DataManager dataManager;
	private Video video;
	private ClearQueueReceiver clearQueueReceiver;
	private Drawable backgroundDrawable;
	private Drawable favoriteDrawable;
	private String sourceName;
	private LocalBroadcastManager localBroadcastManager;
	private BroadcastHandler broadcastHandler;
	public MediaItem mediaItem;
	private View backgroundView;
	private String cacheKey;
	private TrackOptionsPopup.OptionListener artworkCallback;
	private View contentPanel;
	private Playlist detailsListener;
	private MediaItemOptionListener detailListener;
	private boolean hasLoaded;
	private MediaDetailsAdapter adapter;
	public MediaSetDetails mediaSetDetails;
	public int position;
	public int scrollPosition;
	public MediaDetailsHost listener;
	long loadStartTime;
	public MediaTrackDetails trackDetails;
	String headerTitle;
	private final int minHeaderAlpha;
	private final int maxHeaderAlpha;
	public int currentIndex;
	boolean isLoading2;
	Runnable pendingRunnable;
	private List<MediaItemDetail> mediaItemDetails;
	private boolean isLoading;
	private boolean isLocalMode;
	private int currentTab;
	private int maxTrackCount;
	private String sourceSection;
	private String albumId;
	String itemId2;
	private boolean isEditable;
	private Handler handler;
	boolean isVisible;

	/**
	 * Refreshes the list only when the broadcast carries a true "clearQueue" extra and the adapter
	 * exists; other intents on this receiver are ignored.
	 */
	class ClearQueueReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.logWarning("Notify", "Notify:::::::::: PlayerClearQueuReceiver");
			if(intent != null && intent.hasExtra("clearQueue") && intent.getBooleanExtra("clearQueue", false) && adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Picks one source for the details. Local mode binds data already set on the fragment, an
	 * offline launch reads the cached response, an editable playlist uses saved details or asks
	 * the server, and otherwise a cached response is tried before the server.
	 */
	public void startLoadingContent() { 
		Logger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onStart Start---------------------");
		int errorFlow = 0;
		
		AnalyticsTracker.startSession(getActivity(), this);
		AnalyticsTracker.release();
		bindFavoriteViews();
		prepareViews();
		
		// Registered every time loading starts, so favorite-state broadcasts reach
		// broadcastHandler while this screen is active.
		IntentFilter intentFilter = new IntentFilter("action_media_item__favorite_state_changed");
		localBroadcastManager.registerReceiver(broadcastHandler, intentFilter);
		
		// The MainActivity cast runs only when listener is null. With no listener, nothing loads
		// while the comments screen opened by openComments is still flagged open.
		if(listener!=null || (!((MainActivity) getActivity()).commentsOpen)){

			hasLoaded = true;	
			
			backgroundDrawable = getResources().getDrawable(com.vvproduction.jiosaavn.R.drawable.ic_favourite);
			favoriteDrawable = getResources().getDrawable(com.vvproduction.jiosaavn.R.drawable.ic_favourite_feel_count);
		
			// Editable items skip the state and stats requests. The media type is sent lowercased.
			if (!isEditable) {
				dataManager.requestMediaItemState(this, mediaItem.getId() + "", mediaItem.getMediaType().toString().toLowerCase());
				dataManager.requestMediaItemStats(this, mediaItem.getId() + "", mediaItem.getMediaType().toString().toLowerCase());
			}
			
			if (!isLocalMode) {
				
				if (mediaItem.getMediaContentType() == MediaContentType.VIDEO) {
					sourceName = MediaContentType.VIDEO.toString();
					
				} else {
					loadStartTime = System.currentTimeMillis();
					if (getLaunchBundle() != null && getLaunchBundle().getBoolean("EXTRA_IS_FROM_OFFLINE", false)) {
						String cachedResult = null;
						if (mediaItem.getMediaType() == MediaType.TRACK) {
							cachedResult = AudioCacheManager.getCachedTrackResponse(IxtaniaApplication.getAppContext(), mediaItem.getId() + "");
							
						} else if (mediaItem.getMediaType() == MediaType.ALBUM) {
							cachedResult = AudioCacheManager.getCachedAlbumResponse(IxtaniaApplication.getAppContext(), mediaItem.getId() + "");
							
						} else if (!isEditable) {
							cachedResult = AudioCacheManager.getCachedPlaylistResponse(IxtaniaApplication.getAppContext(), mediaItem.getId() + "");
							
						}
						
						if (!TextUtils.isEmpty(cachedResult)) {
							MediaDetailsParser parser = new MediaDetailsParser(mediaItem, null, false);
							try {
								// Cached data goes to onSuccess, the same callback the data
								// manager requests report to, so binding follows one path for
								// both.
								onSuccess(200015, parser.parseOfflineResponse(cachedResult));
								errorFlow = 0;
								
						    } catch (ApiTimeoutException e) {
						    	e.printStackTrace();
						    	errorFlow = 1;
						    } catch (NetworkException e) {
						    	e.printStackTrace();
						    	errorFlow = 1;
						    } catch (ApiException e) {
						    	e.printStackTrace();
						    	errorFlow = 1;
						    } catch (NetworkRequestException e) {
						    	e.printStackTrace();
						    	errorFlow = 0;
						    }
						} else {
							errorFlow = 1;
						}
						
						// cached data missing or unreadable: load from the saved playlist or the server
						if (errorFlow != 0) {
							if (mediaItem.getMediaType() == MediaType.PLAYLIST && isEditable) {
								MediaSetDetails details = AudioCacheManager.getCachedPlaylistDetails(getContext(), mediaItem.getId() + "");
								if (details != null) {
									detailsListener = new Playlist(mediaItem.getId(), mediaItem.getTitle(), ContentType.playlist);
									bindMediaSet(details, detailsListener);
									
								} else {
									detailsListener = new Playlist(mediaItem.getId(), mediaItem.getTitle(), ContentType.playlist);
									// No saved copy, so the first page of tracks is fetched.
									// loadNextPage later asks for more pages with the same last
									// argument of 10.
									dataManager.getPlaylistTracks(this, detailsListener, 0, 1, 10);
								}
							} else {
								dataManager.getMediaItemDetails(mediaItem, null, this);
							}
						}
						
					} else if (getLaunchBundle() != null && isEditable) {
						if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
							MediaSetDetails details = AudioCacheManager.getCachedPlaylistDetails(getContext(), mediaItem.getId() + "");
							if (details != null) {
								detailsListener = new Playlist(mediaItem.getId(), mediaItem.getTitle(), ContentType.playlist);
								bindMediaSet(details, detailsListener);
								
							} else {
								detailsListener = new Playlist(mediaItem.getId(), mediaItem.getTitle(), ContentType.playlist);
								dataManager.getPlaylistTracks(this, detailsListener, 0, 1, 10);
							}
							
							// The header shows the playlist title at once, with an empty subtitle,
							// before any tracks arrive.
							updateTitleSubtitle(mediaItem.getTitle(), "",currentIndex);
							updateTitleTextColor(currentIndex);
						}
						
					} else {
						String cachedResult = null;
						if (TextUtils.isEmpty(null)) {
							if (mediaItem.getMediaType() == MediaType.TRACK || mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST) {
								cachedResult = AudioCacheManager.getCachedResponse(IxtaniaApplication.getAppContext(), mediaItem.getId() + "", mediaItem.getMediaType());
							}
						}
						
						if (TextUtils.isEmpty(cachedResult)) {
							dataManager.getMediaItemDetails(mediaItem, null, this);
						} else {
							MediaDetailsParser parser = new MediaDetailsParser(mediaItem, null, false);
							try {
								onSuccess(200015, parser.parseResponse(cachedResult));
								errorFlow = 0;
								
						    } catch (ApiTimeoutException e) {
						    	e.printStackTrace();
						    	errorFlow = 1;
						    } catch (NetworkException e) {
						    	e.printStackTrace();
						    	errorFlow = 1;
						    } catch (ApiException e) {
						    	e.printStackTrace();
						    	errorFlow = 1;
						    } catch (NetworkRequestException e) {
						    	e.printStackTrace();
						    	errorFlow = 0;
						    }
							
							if (errorFlow != 0) {
								dataManager.getMediaItemDetails(mediaItem, null, this);
							}
						}
					}
					
					// Tracks are reported under the source name "song". Every other type uses its
					// media type name.
					if (mediaItem.getMediaType() == MediaType.TRACK) {
						sourceName = "song";
					} else {
						sourceName = mediaItem.getMediaType().toString();
					}			
				}
			} else {
				// Local mode makes no request. It binds the video, set details or track details
				// assigned before this call.
				if(mediaItem.getMediaType() == MediaType.VIDEO){
					sourceName = MediaType.VIDEO.toString();
					showItemTitle(video);
				}
				else{
					if (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST) {
						sourceName = mediaItem.getMediaType().toString();

						if(mediaSetDetails != null) {
							bindDetails(mediaSetDetails);
						}
						
						refreshOfflineState();
						
					} else if (mediaItem.getMediaType() == MediaType.TRACK) {
						sourceName = "song";
						populateTrackDetails(trackDetails);
						refreshOfflineState();
					}
				}
			}
			AnalyticsTracker.logEvent(sourceSection);
			Logger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onStart Finish---------------------");

		 }
	}

	/**
	 * Only editable playlists page. isLoading2 blocks a second request while set, and no request
	 * is made once currentPosition reaches maxTrackCount.
	 */
	public void loadNextPage(int currentPosition) {		
		if(!isLoading2 && isEditable && currentPosition < maxTrackCount) {
			dataManager.getPlaylistTracks(this, detailsListener, 0, currentTab + currentPosition, 10);
			isLoading2 = true;
			showPromoLayout();
		}
	}

	/**
	 * With force the drawable is made fully opaque (alpha 255) and the title colour is taken for
	 * index 0 instead of currentIndex. The caller's drawable itself is changed.
	 */
	public void setHeaderBackground(ColorDrawable drawable, boolean force) {
		if(force) {
			drawable.setAlpha(255);
		}
		backgroundView.setBackgroundDrawable(drawable);
		updateTitleTextColor(force ? 0 : currentIndex);
	}

	public void setHeaderView(View headerView) {
		this.contentPanel = headerView;
	}

	/**
	 * Does nothing when isActionExecuted is true. Track details, when given, become a single Track
	 * tagged "Song Detail". The tag otherwise starts as itemId2.
	 */
	public void handleItemClick(View itemView, MediaItem item, MediaSetDetails setDetails, 
			MediaTrackDetails details, boolean isActionExecuted) {
		String GIGYA_TAG = itemId2;
		Track track = null;
		if(details != null) {
			track = new Track(details.getId(), details.getTitle(), details.getAlbumName(), details.getArtistName(), details.getImageUrl(), details.getBigImageUrl(), details.getImages(), details.getAlbumId(), "Song Detail");
			GIGYA_TAG = "Song Detail";
		}
		
		if (!isActionExecuted) {
			if (item.getMediaType() == MediaType.PLAYLIST || item.getMediaType() == MediaType.ALBUM) {
				String trackType = null;
				try {
					if ( item.getMediaType() == MediaType.PLAYLIST) {
						GIGYA_TAG = "Complete Playlist";
						trackType = "complete_playlist";
					} else if (item.getMediaType() == MediaType.ALBUM) {
						GIGYA_TAG = "Complete Album";
						trackType = "complete_album";
					}
	
					// The screen source overrides the playlist or album track type and tag.
					// recently_played also takes this fragment's media type into account.
					if(!TextUtils.isEmpty(sourceSection)) {
						if (sourceSection.equals(AnalyticsKeys.ScreenSource.spotlight.toString())) {
							if (mediaItem.getMediaType() == MediaType.ALBUM) {
								trackType = "spotlight";
								GIGYA_TAG = "Spotlight";
							} else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
								trackType = "spotlight";
								GIGYA_TAG = "Spotlight";
							} else {
								trackType = "spotlight";
								GIGYA_TAG = "Spotlight";
							}

						} else if (sourceSection.equals(AnalyticsKeys.ScreenSource.recently_played.toString())) {
							if (mediaItem.getMediaType() == MediaType.ALBUM) {
								trackType = "Recently_played_album";
								GIGYA_TAG = "Recently Played";
							} else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
								trackType = "Recently_played_playlist";
								GIGYA_TAG = "Recently Played";	
							} else {
								trackType = "recently_played";
								GIGYA_TAG = "Recently Played";
							}
						}
					}
				
				// Every track gets the clicked item, this fragment's source id, albumId and the
				// chosen track type before caching. Any failure, including a null setDetails, is
				// logged and the tap does not crash.
				List<Track> list = setDetails.createTracks(GIGYA_TAG);
				if(list != null && list.size() > 0) {
					for(int i = 0; i < list.size(); i++) {
						list.get(i).setMediaItem(item);
						list.get(i).setSourceId(mediaItem.getSourceId());
						list.get(i).setAlbumId(albumId);
						list.get(i).setTrackType(trackType);
					}
					setDetails.setMediaType(item.getMediaType());
					AudioCacheHelper.cacheTracks(getActivity(), list, setDetails);
				}
				
				} catch (Exception e) {
					Logger.logException(e);
				} 
			} else {
				 AudioCacheHelper.cacheMediaItem(getActivity(), item, track);
			}
		
			if(track != null) {
				AppUtils.logMediaItemAction(getActivity(), sourceSection, item);
			} else {
				AppUtils.logMediaItemAction(getActivity(), sourceSection, item);
			}
		}
	}

	@Override
	public void onAdData(AdData data) {}

	/**
	 * Albums fall back from album name to title to the set title. A null mediaSetDetails or launch
	 * bundle throws, which is caught, and the header stays as it was.
	 */
	public void showItemTitle(MediaItem mediaItem) {
		try {
			String title;
			if(mediaItem.getMediaType() == MediaType.ALBUM) {
				title = mediaItem.getAlbumName();
				if(TextUtils.isEmpty(title)) {
					title = mediaItem.getTitle();
				}
				if(TextUtils.isEmpty(title)) {
					title = mediaSetDetails.getTitle();
				}
			} else {
				title = mediaItem.getTitle();
			}
			
			if(TextUtils.isEmpty(title)) {
				title = mediaSetDetails.getTitle();
			}
			
			if(listener!=null){
				headerTitle=title;
			}
			
			// A launch with "video_in_audio_content_id" gets the fixed subtitle, for example
			// "Singer | 2010 | 12 songs".
			if(getLaunchBundle().getString("video_in_audio_content_id")!=null){
				updateTitleSubtitle(title, mediaSetDetails.getSingers() + " | " + mediaSetDetails.getReleaseYear() + " | " + mediaSetDetails.getTrackCount() + " songs",currentIndex);
			}else{
				updateTitleSubtitle(title, buildSetSubtitle(mediaSetDetails),currentIndex);
			}

			updateTitleTextColor(currentIndex);			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * commentsOpen is set before CommentsActivity starts (request code 100), which holds back
	 * startLoadingContent when no listener is set.
	 */
	public void openComments(MediaItem mediaItem,int position){

		Bundle bundle=new Bundle();
		bundle.putSerializable("extra_data_media_item", mediaItem);

		bundle.putBoolean("extra_data_do_show_title", false);
		bundle.putString("flurry_source_section", sourceSection);
		((MainActivity)getActivity()).commentsOpen=true;
		Intent intent = new Intent(getActivity().getApplicationContext(), CommentsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtras(bundle);
		((MainActivity)getActivity()).startActivityForResult(intent, 100);
	}

	/**
	 * A null setDetails resets the list to empty.
	 */
	public void appendDetailItems(MediaSetDetails setDetails) {
		if(setDetails == null) {
			mediaItemDetails = new ArrayList<MediaItemDetail>();
		} else {
			try {
				// If the list already holds more rows than the set has tracks, nothing is
				// appended, videos included. A failed size check is only logged and filling
				// continues.
				if(mediaItemDetails.size() > setDetails.getTracks().size()) {
					return;
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
			setDetails.fillMediaItemDetails(itemId2, mediaItemDetails);
		}

		// Every track row gets the item's transfer URL, and only when that URL is non-empty.
		if(mediaItem != null && !TextUtils.isEmpty(mediaItem.getTransferUrl())) {
			for(MediaItemDetail detail : mediaItemDetails) {
				if(detail.track != null) {
					detail.track.setTransferUrl(!TextUtils.isEmpty(mediaItem.getTransferUrl()) ? mediaItem.getTransferUrl() : "");
				}
			}
		}
		
		if(setDetails != null) {
			List<MediaItem> list = setDetails.getVideos();
			if(list != null && list.size() > 0) {
				// each row holds up to two videos
				for(int i = 0; i < list.size(); i++) {
					MediaItemDetail songDetail = new MediaItemDetail();
					boolean itemAdded = false;
					try {
						MediaItem item = list.get(i);
						item.setMediaType(MediaType.VIDEO);
						songDetail.setFirstItem(item);
						songDetail.setMediaType(item.getMediaType());
						itemAdded = true;
						// The extra increment makes the loop step by two. For 5 videos the rows
						// are [0,1], [2,3], [4].
						i++;
					} catch (Exception e) {
						Logger.logException(e);
					}
					try {
						if(list != null && i < list.size()) {
							MediaItem item = list.get(i);
							item.setMediaType(MediaType.VIDEO);
							songDetail.setSecondItem(item);
							itemAdded = true;
						}
					} catch (Exception e) {
						Logger.logException(e);
					}
					if(itemAdded) {
						// After the first row's increment i is 1 (or 0 if that row failed early),
						// so only the first video row shows the "Music Videos" header.
						if(i == 0 || i == 1) {
							songDetail.setHeaderTitle("Music Videos");
							songDetail.setShowHeader(true);
						}
						mediaItemDetails.add(songDetail);
					}
				}
			}
		}
	}

	public void playTrackDetails(MediaTrackDetails details) {
		final List<Track> track;
		
		if(details!=null && mediaItem.getMediaContentType() == MediaContentType.MUSIC){
			// mediaItem is replaced by one built from the track details, so later calls see the
			// played track, not the opened item.
			mediaItem=new MediaItem(details.getId(), details.getTitle(), details.getAlbumName(), "", details.getImageUrl(), details.getBigImageUrl(), MediaContentType.MUSIC.toString(),0,details.getAlbumId(),sourceSection);
			String subTitle = details.getSingers() + " | " + details.getReleaseYear() + " | " + details.getTrackCount() + " songs";
			if(mediaItem.getMediaType() == MediaType.PLAYLIST) {
				subTitle = details.getReleaseYear() + " | " + details.getTrackCount() + " songs";
			}
			if(mediaItem.getMediaType() == MediaType.ALBUM && !TextUtils.isEmpty(mediaItem.getAlbumName())) {
				updateHeader(mediaItem.getAlbumName(), subTitle);
			} else {
				updateHeader(mediaItem.getTitle(), subTitle);
			}
			showMessage("detailpage");
			Track track2=new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(), mediaItem.getArtistName(),mediaItem.getImageUrl(),    mediaItem.getBigImageUrl(), mediaItem.getImages(), mediaItem.getAlbumId(), mediaItem.getScreenSource());
			// The details' images are copied only when the new item has none and the ids match.
			if(details != null && mediaItem.getImages() == null && mediaItem.getId() == details.getId()) {
				track2.setImages(details.getImages());
			}
			track=new ArrayList<Track>();
			track.add(track2);
			if(getLaunchBundle().getBoolean("add_to_queue", false)) {
				
				if(((MainActivity)getActivity()).playerBarFragment.isPlayerReady()) {
					((MainActivity)getActivity()).playerBarFragment.addToQueue(track, null, sourceSection);
					// 400 ms after queueing, the queue is refreshed once, and only if cacheKey is
					// non-empty. It is cleared so the refresh does not repeat.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(cacheKey != null && !TextUtils.isEmpty(cacheKey)) {
								cacheKey = null;
								((MainActivity)getActivity()).playerBarFragment.refreshQueue();
							}
						}
					}, 400);
				} else {
					// retry every second until the player bar is ready
					final Handler delayHandler = new Handler();
					// Polls every 1000 ms until the player is ready. An exception, for example
					// once the activity is gone, is swallowed and ends the polling because nothing
					// is posted again.
					delayHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								if(((MainActivity)getActivity()).playerBarFragment.isPlayerReady()) {
									((MainActivity)getActivity()).playerBarFragment.addToQueue(track, null, sourceSection);
									delayHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											if(cacheKey != null && !TextUtils.isEmpty(cacheKey)) {
												cacheKey = null;
												((MainActivity)getActivity()).playerBarFragment.refreshQueue();
											}
										}
									}, 400);
								} else {
									delayHandler.postDelayed(this, 1000);
								}
							} catch (Exception e) {
							}
						}
					}, 1000);
				}
				// Removed at once, even while polling, so a reload of this fragment does not queue
				// the track again.
				getLaunchBundle().remove("add_to_queue");
			} else {
				((MainActivity)getActivity()).playerBarFragment.playNow(track, null, sourceSection);
			}
			
		}else if(details!=null && mediaItem.getMediaContentType() == MediaContentType.MUSIC){
			mediaItem=new MediaItem(details.getId(), details.getTitle(), details.getAlbumName(), "", details.getImageUrl(), details.getBigImageUrl(), MediaContentType.MUSIC.toString(),0,details.getAlbumId(),sourceSection);
			
			Track track2=new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(), mediaItem.getArtistName(),mediaItem.getImageUrl(),    mediaItem.getBigImageUrl(), mediaItem.getImages(), mediaItem.getAlbumId(), mediaItem.getScreenSource());
			track=new ArrayList<Track>();
			track.add(track2);
			if(getLaunchBundle().getBoolean("add_to_queue", false)) {
				
				if(((MainActivity)getActivity()).playerBarFragment.isPlayerReady()) {
					((MainActivity)getActivity()).playerBarFragment.addToQueue(track, null, sourceSection);
				} else {
					final Handler delayHandler = new Handler();
					delayHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								if(((MainActivity)getActivity()).playerBarFragment.isPlayerReady()) {
									((MainActivity)getActivity()).playerBarFragment.addToQueue(track, null, sourceSection);
								} else {
									delayHandler.postDelayed(this, 1000);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 1000);
				}
			} else {
				((MainActivity)getActivity()).playerBarFragment.playNow(track, null, sourceSection);
			}
			getLaunchBundle().remove("add_to_queue");
		}
	}

	@Override
	public void onTrackChanged(Track track) {
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onTrackPositionChanged(Track track, int position) {}

	@Override
	public void onPlaybackError(PlayerService.PlaybackError error) {}
	
	public void setListener(MediaDetailsHost fragment) {
		listener = fragment;
	}

	public void setPlayerController(MediaItemOptionListener listener) {
		detailListener = listener;
	}

	public void setArtworkCallback(TrackOptionsPopup.OptionListener callback) {
		artworkCallback = callback;
	}
	
	/**
	 * A null title is ignored. With exactly one back stack entry the header is left alone. If the
	 * back stack lookup fails, this is only logged and the header still updates.
	 */
	public void updateTitleSubtitle(String title,String subTitle,int position){
		if (title != null) {
			try {
				int backStackCount = ((MainActivity)getActivity()).getSupportFragmentManager().getBackStackEntryCount();
				if (backStackCount == 1) {
					Logger.logWarning("MediaDetailsFragment", "back stack MediaDetailsActivity::: updateTitleSubtitle Skip");
					return;
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}

			Logger.logWarning("MediaDetailsFragment", "back stack MediaDetailsActivity::: updateTitleSubtitle");
			updateHeader(title, subTitle);
			showMessage("detailpage");
		}
	}
		
	/**
	 * Looks up the player bar fragment again so later playerBarFragment calls use the current
	 * instance.
	 */
	public void resetPlayerBar(List<Track> tracks) {
		((MainActivity)getActivity()).playerBarFragment = ((MainActivity)getActivity()).findPlayerBarFragment();
	}

}
