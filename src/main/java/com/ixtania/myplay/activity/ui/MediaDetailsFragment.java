/*
 * Shows a swipeable set of detail pages, one per media item, inside a MainActivity host. onCreate
 * takes the item list and start index from the arguments. onCreateView builds a shared header view
 * and a ViewPager whose adapter makes one inner details fragment per item; each page change
 * reports the swipe direction and refreshes the title. A broadcast receiver, registered in
 * onCreateView and unregistered in onDestroyView, redraws the save-offline row when cache actions
 * arrive. Track options picked from popups are matched by their label text, and nested screens go
 * onto the child back stack, which handleBackPress and handleBackStackChange unwind.
 */
package com.ixtania.myplay.activity.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.dialogs.ShareDialog;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.dialog.PlaylistDialog;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment2;
import com.ixtania.myplay.activity.ui.fragments.MediaListFragment;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.ScreenTracker;
import com.ixtania.myplay.activity.util.TrackOptionsPopup;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaDetailsFragment extends BaseFragment2 implements MediaItemOptionListener, TrackOptionsPopup.OptionListener {

	/**
	 * Kept as this default when the arguments carry no "flurry_source_section". It is copied into
	 * every page's arguments and into the analytics and queue calls made here.
	 */
	private String flurrySourceSection = "No Flurry Source Section";
	/**
	 * An empty value means there is no sub-section, and pages then get no
	 * "flurry_sub_source_section" key at all.
	 */
	private String flurrySubSourceSection = "";
	/**
	 * Copied from flurrySourceSection once in onCreateView. It is reported as SourceSection or
	 * SubSection in analytics events.
	 */
	private String analyticsSection;
	/**
	 * Null until onCreateView registers a receiver. onDestroyView unregisters it and nulls it, so
	 * the next onCreateView registers a fresh one instead of reusing an unregistered instance.
	 */
	private CacheStateReceiver cacheStateReceiver;
	/**
	 * Set by showDetailsFragment to the item shown in the inner details page, and cleared by
	 * handleBackPress when it leaves. While it is set, the cache receiver draws this item's state
	 * instead of the pager's item.
	 */
	private MediaItem currentMediaItem;
	private TextView titleView;
	private ViewPager viewPager;
	private MediaDetailsPagerAdapter pagerAdapter;
	/**
	 * Backs the pager, so index i is page i, and getCurrentMediaItem reads it at the pager's
	 * current index. onCreate either replaces it with the arguments array or appends the single
	 * argument item.
	 */
	public ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
	/**
	 * Read from "EXTRA_MEDIA_ITEM_POS" in onCreate and used only when onCreateView first wires the
	 * pager.
	 */
	private int initialPosition = 0;
	/**
	 * Stays -1 until setPosition is called; onSelected hands it back unchanged.
	 */
	private int position = -1;
	/**
	 * Snapshot of getArguments() taken in onCreateView. The adapter's getItem reads "code",
	 * "extra" and two flags from it, so pages can only be built after onCreateView has set it.
	 */
	private Bundle arguments;
	/**
	 * Page index used to tell the swipe direction. onCreateView sets it to the start page before
	 * any selection arrives, so the first swipe is already reported.
	 */
	private int lastSelectedPage = -1;
	/**
	 * Screen name captured in onCreate and passed with every swipe event.
	 */
	private String sessionId = null;
	/**
	 * Child back stack depth last recorded by handleBackStackChange. Example: pushes take the
	 * count to 1 and then 2, and both are stored. A pop to 1 sees 2 > 1, so it counts as a return,
	 * and the stored value stays 2.
	 */
	public int backStackCount = 0;
	/**
	 * Cached from getChildFragmentManager() in onCreateView and nulled in onDestroy. The playlist
	 * dialog, the inner details page, the video list and the cache receiver all use it.
	 */
	private FragmentManager childFragmentManager;

	/**
	 * Each arrow moves the pager one page. Both are hidden on creation and again on every page
	 * selection.
	 */
	private ImageView sliderNextButton;
	private ImageView sliderPrevButton;

	/**
	 * Inflated once per fragment instance and reused by later onCreateView calls. Every page and
	 * the inner details fragment get it as their header view.
	 */
	private View rootView;
	/**
	 * Cleared in onDestroy; nothing else sets it.
	 */
	private Context hostContext;

	/**
	 * Opens the share dialog for the given track.
	 */
	private void shareTrack(final Track track) {
		// Wraps the track in a throwaway TRACK MediaItem so the share dialog gets the same keys it
		// takes for other media.
		DataManager dataManager = DataManager.getInstance(getActivity());
		MediaItem mediaItem = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(), track.getImageUrl(), null, MediaType.TRACK.toString(), 0, 0, track.getImages(), track.getAlbumId(), null);
		mediaItem.setSubtitle(track.getSubtitle());

		Map<String, Object> extras = new HashMap<String, Object>();
		extras.put("title_data", mediaItem.getTitle());
		extras.put("sub_title_data", mediaItem.getSubtitle());
		if (mediaItem.getMediaType() == MediaType.TRACK) {
			// Asks the helper for image URLs using the argument 2 and the device screen class.
			// Only the first URL is used as the thumbnail, and the key is left out when the helper
			// returns no URLs.
			String[] trackImagesUrls = ImageUrlHelper.getImageUrls(mediaItem.getImages(), 2, DataManager.getScreenClass());
			if ((trackImagesUrls != null) && (trackImagesUrls.length > 0)) {
				extras.put("thumb_url_data", trackImagesUrls[0]);
			}
		}
		extras.put("media_type_data", mediaItem.getMediaType());
		extras.put("track_number_data", mediaItem.getTrackCount());
		extras.put("content_id_data", mediaItem.getId());
		// The share dialog goes on the activity's fragment manager, while the playlist dialog
		// below uses this fragment's child manager.
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		ShareDialog dialog = ShareDialog.newInstance(extras, "");
		dialog.show(fragmentManager, "ShareDialogFragment");
	}

	/**
	 * Tags each item in place with the music-videos screen source before the list is handed to
	 * playTrackList. A null or empty list is left as it is.
	 */
	private void applyMusicVideoSource(List<MediaItem> mediaItems){
		if(mediaItems!=null && mediaItems.size() > 0){
			for(MediaItem mediaItem :mediaItems){
				mediaItem.setScreenSource(AnalyticsKeys.ScreenSource.musicvideos.toString());
			}
		}
	}
	
	/**
	 * Wraps one track in a list for the playlist dialog. Any exception while showing the dialog is
	 * logged with a fixed location tag and not rethrown.
	 */
	private void addToPlaylist(Track track) {

		try {
			List<Track> tracks = new ArrayList<Track>();
			tracks.add(track);
			showPlaylistDialog(tracks);

		} catch (Exception e) {
			Logger.logSevere(getClass().getName() + ":1316", e.toString());
		}
	}

	private void showPlaylistDialog(List<Track> tracks) {

		// Opens the add-to-playlist dialog.
		if (getActivity() == null || getActivity().isFinishing())
			return;
		// Using the child fragment manager ties the dialog to this fragment. It needs onCreateView
		// to have set childFragmentManager.
		PlaylistDialog.newInstance(tracks, false, "").show(childFragmentManager, "PlaylistDialogFragment");
	}

	/**
	 * Only MUSIC items update the title bar: the title, or the subtitle when there is no title.
	 * The current item is also pushed into its page fragment.
	 */
	private void updateTitle() {
		try {
			MediaItem item = getCurrentMediaItem();
			if (item != null && item.getMediaContentType() == MediaContentType.MUSIC) {
				// Looked up from rootView on every call. If rootView is null this throws, and the
				// catch below absorbs it.
				titleView = (TextView) rootView
						.findViewById(R.id.main_title_bar_text);
				titleView.setSelected(true);
				
				// When both title and subtitle are null, the title bar gets a null text and shows
				// nothing.
				String title = null;
				if (item.getTitle() != null) {
					title = item.getTitle();
				} else if (item.getSubtitle() != null) {
					title = item.getSubtitle();
				}
				titleView.setText(title);
				// The page can be null when the pager has not built the current position yet. In
				// that case only the title changes.
				if (getCurrentDetailsFragment() != null) {
					getCurrentDetailsFragment().updateMediaItem(item);
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
	/**
	 * Receives the four cache actions registered in onCreateView. It drops album or playlist
	 * broadcasts that belong to another item, then redraws up to three places: the header's
	 * save-offline row, the current pager page, and the inner details fragment. Each place has its
	 * own try block, so a failure in one does not stop the next. Last, it refreshes the player bar
	 * queue.
	 */
	class CacheStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			MediaItem mediaItem = getCurrentMediaItem();
			Bundle bundle = intent.getExtras();
			if (mediaItem != null) {
				if (bundle != null && bundle.containsKey("id")) {
					// A broadcast that carries "id" must also carry "albumId" and "playlistId" as
					// Long extras, because all three are unboxed straight to long.
					long trackId = (Long) bundle.get("id");
					long albumId = (Long) bundle.get("albumId");
					long playlistId = (Long) bundle.get("playlistId");

					// Example: the current page is album 42 and the broadcast names album 7, so
					// nothing is redrawn. Track pages are not filtered, and broadcasts without
					// "id" always pass.
					if ((mediaItem.getMediaType() == MediaType.ALBUM)
							&& (albumId != mediaItem.getId())) {
						Logger.logMessage("=========== cachestate Album SKIP");
						return;
					}

					if ((mediaItem.getMediaType() == MediaType.PLAYLIST)
							&& (playlistId != mediaItem.getId())) {
						Logger.logMessage("=========== cachestate Playlist SKIP");
						return;
					}

				}

				// Displays the cache state according to the current details
				// source item.
				Logger.logMessage("=========== cachestate =="
						+ intent.getAction());
				// Three of the four registered actions lead to a redraw. The "updated_cache"
				// action reaches the empty branch at the end and changes nothing.
				if (intent.getAction().equals(
						"com.ixtania.myplay.activity.intent.action.cache_state_updated")
						|| intent
								.getAction()
								.equals("com.ixtania.myplay.activity.intent.action.track_cached")
						|| intent
								.getAction()
								.equals("com.ixtania.myplay.activity.intent.action.user_playlist_cached")) {
					MediaItem currentItem = null;
					try {
						LinearLayout saveOfflineLayout = (LinearLayout) rootView
								.findViewById(R.id.rl_media_details_save_offline);

						TextView cacheStateText = (TextView) saveOfflineLayout
								.findViewById(R.id.media_details_text_cache_state);
						

						CustomCacheStateProgressBar cacheStateProgress = (CustomCacheStateProgressBar) saveOfflineLayout
								.findViewById(R.id.media_details_progress_cache_state);

						// The inner details item wins over the pager item, so while an inner page
						// is open the header row shows that item's state.
						if (currentMediaItem != null) 
							currentItem = currentMediaItem;
						else {
							currentItem = getCurrentMediaItem();
						}
						if (saveOfflineLayout != null && currentItem != null) {
							Logger.logMessage("MediaType ::::::::::::: "
									+ currentItem.getMediaType() + " ::: "
									+ currentItem.getTitle());

							// Media types other than album, playlist and track leave cacheState
							// null. The header row is then left alone, but the later page and
							// player-bar refreshes still run.
							CacheState cacheState = null;
							if (currentItem.getMediaType() == MediaType.ALBUM) {
								cacheStateProgress
										.setCacheCountVisibility(true);
								cacheState = AudioCacheManager
										.getAlbumCacheState(getActivity(), ""
												+ currentItem.getId());
							} else if (currentItem.getMediaType() == MediaType.PLAYLIST) {
								cacheStateProgress
										.setCacheCountVisibility(true);
								cacheState = AudioCacheManager
										.getPlaylistCacheState(getActivity(),
												"" + currentItem.getId());
							} else if (currentItem.getMediaType() == MediaType.TRACK) {

								cacheState = AudioCacheManager
										.getTrackCacheState(getActivity(), ""
												+ currentItem.getId());
							}
							
							if (cacheState != null) {
								Logger.logMessage("cacheState :::: " + cacheState);
								// Re-read from the pager, so it can be a different item from
								// currentItem when currentMediaItem is set. The CACHED check below
								// uses this item's type, id and track count.
								final MediaItem finalCurrentItem = getCurrentMediaItem();
								// The layout tag holds three states: true means fully saved, false
								// means not saved or only partly saved, and null means saving is
								// in progress. Example: an album with 12 tracks reports CACHED,
								// but only 9 are counted as cached, so the tag becomes false and
								// the state becomes PARTIAL. With 12 counted, the tag is true.
								if (cacheState == CacheState.CACHED) {
									if (finalCurrentItem.getMediaType() == MediaType.ALBUM) {
										
										int cachedCount = AudioCacheManager.getCachedAlbumCount(
												getActivity(), finalCurrentItem.getId()+"");
										if(cachedCount >= finalCurrentItem.getTrackCount()){
											saveOfflineLayout.setTag(true);
										}else{
											saveOfflineLayout.setTag(false);
											cacheState = CacheState.PARTIAL;
										}
									}else if (finalCurrentItem.getMediaType() == MediaType.PLAYLIST) {
										int cachedCount = AudioCacheManager.getCachedPlaylistCount(
												getActivity(), finalCurrentItem.getId()+"");
										if(cachedCount >= finalCurrentItem.getTrackCount()){
											saveOfflineLayout.setTag(true);
										}else{
											saveOfflineLayout.setTag(false);
											cacheState = CacheState.PARTIAL;
										}
									}else{
										saveOfflineLayout.setTag(true);
									}
									cacheStateText.setText(getResources().getString(R.string.caching_text_play_offline_capital));
									
								} else if (cacheState == CacheState.CACHING || cacheState == CacheState.QUEUED) {
									// A receiver registered without a handler runs onReceive on
									// the main thread, so runOnUiThread runs these bodies at once,
									// before setCacheState below.
									getActivity().runOnUiThread(new Runnable() {
										public void run() {
											try {
												saveOfflineLayout.setTag(null);
												cacheStateText.setText(getResources().getString(R.string.caching_text_saving_capital));
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
								}
								else {
									getActivity().runOnUiThread(new Runnable() {
										public void run() {
											try {
												saveOfflineLayout.setTag(false);
												cacheStateText
														.setText(getResources()
																.getString(
																		R.string.media_details_custom_dialog_long_click_general_save_offline_caps));
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
								}

								// The progress bar gets the state after any downgrade to PARTIAL
								// above.
								cacheStateProgress.setCacheState(cacheState);

								// Counts cached album tracks only when an album reports
								// NOT_CACHED, so that partly saved albums can be told apart from
								// unsaved ones.
								int cachedAlbumCount = 0;
								if((cacheState == CacheState.NOT_CACHED) && (currentItem.getMediaType() == MediaType.ALBUM || finalCurrentItem.getMediaType() == MediaType.ALBUM)){
									cachedAlbumCount = AudioCacheManager.getCachedAlbumCount(
											getActivity(), finalCurrentItem.getId()+"");
								}
								
								// Example: an album with 10 tracks reports NOT_CACHED. With 10
								// tracks counted it shows CACHED and the tag is true; with 3
								// counted it shows PARTIAL and the tag is false. With 0 under both
								// ids it stays NOT_CACHED. Both non-zero cases use the
								// play-offline label.
								if ( (currentItem.getMediaType() == MediaType.ALBUM || finalCurrentItem.getMediaType() == MediaType.ALBUM) && ( cacheState == CacheState.NOT_CACHED ) &&
										(AudioCacheManager.getCachedAlbumCount(getActivity(), currentItem.getId()+"") > 0 || cachedAlbumCount > 0) ) {

									if(cachedAlbumCount >= finalCurrentItem.getTrackCount()){
										cacheState = CacheState.CACHED;
										saveOfflineLayout.setTag(true);
									}else{
										cacheState = CacheState.PARTIAL;
										saveOfflineLayout.setTag(false);
									}
									cacheStateProgress
									.setCacheState(cacheState);
									cacheStateText.setText(getResources()
											.getString(
													R.string.caching_text_play_offline_capital));
								}

								// Fine-grained download progress is fed to the bar only for single
								// tracks.
								if (currentItem.getMediaType() == MediaType.TRACK) {
									cacheStateProgress
											.setProgress(AudioCacheManager
													.getTrackCacheProgress(
															getActivity(),
															"" + currentItem.getId()));
								}
							}
						} else
							Logger.logMessage(" :::: cacheState is null :::: ");
					} catch (Exception e) {
						Logger.logException(e);
					}

					// Asks the visible pager page to redraw its own offline state. This runs even
					// if the header block above threw, and it also catches Errors.
					try {
						if (pagerAdapter != null && currentItem != null) {
							com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragment mediaDetailsFragment = getCurrentDetailsFragment();
							if (mediaDetailsFragment != null) {
								mediaDetailsFragment.refreshOfflineState();
							}
						}
					} catch (Exception e) {
						Logger.logException(e);
					} catch (Error er) {
						Logger.logError(er);
					}

					// Redraws the inner details fragment found by its tag, but only while
					// currentMediaItem is set. It uses the same classification as above, applied
					// to currentMediaItem alone and to that fragment's own content view.
					try {
						com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragment fragment = (com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragment) childFragmentManager
								.findFragmentByTag("MediaDetailsFragment_inner");
						if (currentMediaItem != null && fragment != null) {
							LinearLayout saveOfflineLayout = (LinearLayout) fragment
									.getContentView().findViewById(R.id.rl_media_details_save_offline);

							TextView cacheStateText = (TextView) saveOfflineLayout
									.findViewById(R.id.media_details_text_cache_state);

							CustomCacheStateProgressBar cacheStateProgress = (CustomCacheStateProgressBar) saveOfflineLayout
									.findViewById(R.id.media_details_progress_cache_state);

							MediaItem detailsItem = currentMediaItem;

							if (saveOfflineLayout != null && detailsItem != null) {
								Logger.logMessage("MediaType ::::::::::::: "
										+ detailsItem.getMediaType() + " ::: "
										+ detailsItem.getTitle());

								CacheState cacheState = null;

								if (detailsItem.getMediaType() == MediaType.ALBUM) {
									cacheStateProgress
											.setCacheCountVisibility(true);
									cacheState = AudioCacheManager
											.getAlbumCacheState(getActivity(),
													"" + detailsItem.getId());
								} else if (detailsItem.getMediaType() == MediaType.PLAYLIST) {
									cacheStateProgress
											.setCacheCountVisibility(true);
									cacheState = AudioCacheManager
											.getPlaylistCacheState(
													getActivity(), ""
															+ detailsItem.getId());
								} else if (detailsItem.getMediaType() == MediaType.TRACK) {

									cacheState = AudioCacheManager
											.getTrackCacheState(getActivity(),
													"" + detailsItem.getId());
								}

								if (cacheState != null) {
									Logger.logMessage("cacheState :::: " + cacheState);

									if (cacheState == CacheState.CACHED) {
										if (detailsItem.getMediaType() == MediaType.ALBUM) {
											
											int cachedCount = AudioCacheManager.getCachedAlbumCount(
													getActivity(), detailsItem.getId()+"");
											if(cachedCount >= detailsItem.getTrackCount()){
												saveOfflineLayout.setTag(true);
											}else{
												saveOfflineLayout.setTag(false);
												cacheState = CacheState.PARTIAL;
											}
										}else if (detailsItem.getMediaType() == MediaType.PLAYLIST) {
											int cachedCount = AudioCacheManager.getCachedPlaylistCount(
													getActivity(), detailsItem.getId()+"");
											if(cachedCount >= detailsItem.getTrackCount()){
												saveOfflineLayout.setTag(true);
											}else{
												saveOfflineLayout.setTag(false);
												cacheState = CacheState.PARTIAL;
											}
										}else{
											saveOfflineLayout.setTag(true);
										}

									cacheStateText.setText(getResources().getString(R.string.caching_text_play_offline_capital));

									} else if (cacheState == CacheState.CACHING || cacheState == CacheState.QUEUED ) {
										getActivity().runOnUiThread(new Runnable() {
										public void run() {
												try {
													saveOfflineLayout.setTag(null);
													cacheStateText.setText(getResources().getString(R.string.caching_text_saving_capital));
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});

										} else {
											getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												try {
													saveOfflineLayout.setTag(false);
													cacheStateText.setText(getResources().getString(R.string.media_details_custom_dialog_long_click_general_save_offline_caps));
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});
									}

									cacheStateProgress
											.setCacheState(cacheState);

									// Unlike the header block, a NOT_CACHED album with any cached
									// track is shown as CACHED with the play-offline label. The
									// layout tag stays false, as set just above.
									if (detailsItem.getMediaType() == MediaType.ALBUM && cacheState == CacheState.NOT_CACHED && AudioCacheManager.getCachedAlbumCount(getActivity(), 
											detailsItem.getId()+"") > 0 ) {

										cacheStateProgress.setCacheState(CacheState.CACHED);
										cacheStateText.setText(getResources().getString(R.string.caching_text_play_offline_capital));

									}
									
									// As in the header block, only tracks get a numeric progress
									// value.
									if (detailsItem.getMediaType() == MediaType.TRACK) {
										cacheStateProgress.setProgress(
												AudioCacheManager.getTrackCacheProgress(getActivity(),
														"" + detailsItem.getId()));
									}
								}
							} else
								Logger.logMessage(" :::: cacheState is null :::: ");
						}
					} catch (Exception e) {
						Logger.logException(e);
					}

					// After every handled action the player bar refreshes its queue. This requires a
					// MainActivity host.
					if(((MainActivity) getActivity()).playerBar != null){
						((MainActivity) getActivity()).playerBar.refreshQueue();
					}
					
				} else if (intent
						.getAction()
						.equals("com.ixtania.myplay.activity.intent.action.updated_cache")) {
				}
			}

		}

	}

	/**
	 * Routes the toolbar's navigation button to handleBackPress. Failures are only printed.
	 */
	private void setupToolbarNavigation() {
		// Needs a MainActivity host with a toolbar. Any failure is printed, and the navigation
		// button then keeps its earlier listener.
		try {
			((MainActivity) getActivity()).toolbar
					.setNavigationOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							handleBackPress();
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the page fragment at the pager's current position, as recorded by the adapter when
	 * it built or restored that page. Positions not yet instantiated return null here, as do
	 * non-page fragments.
	 */
	private com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragment getCurrentDetailsFragment() {
		// Needs onCreateView to have created pagerAdapter and viewPager; before that, this call
		// throws.
		Fragment fragment = pagerAdapter
				.getCachedFragment(viewPager.getCurrentItem());
		if (fragment != null
				&& fragment instanceof com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragment) {
			return (com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragment) fragment;
		} else {
			return null;
		}
	}

	/**
	 * Returns the index last given to setPosition, or -1 if setPosition has never been called.
	 */
	public int onSelected() {

		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Pushes an embedded MediaListFragment in details mode with this fragment as its host. The tag
	 * and the back stack name are both "video", so handleBackStackChange can find it by the entry
	 * name.
	 */
	public void showVideoDetails(Bundle bundle,
			MediaItemOptionListener mediaItemOptionListener) {
		MediaListFragment mediaList = new MediaListFragment();
		mediaList.setMediaItemOptionListener(mediaItemOptionListener);
		mediaList.setArguments(bundle);
		mediaList.setEmbedded(true);
		mediaList.setDetailsMode(true);
		mediaList.setDetailsHost(this);

		FragmentManager fragmentManager = childFragmentManager;
		
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		fragmentTransaction
				.setCustomAnimations(R.anim.slide_left_enter,
						R.anim.slide_left_exit, R.anim.slide_right_enter,
						R.anim.slide_right_exit);

		fragmentTransaction.replace(
				R.id.main_fragmant_container_media_detail, mediaList,
				"video");
		fragmentTransaction.addToBackStack("video");
		fragmentTransaction.commit();

		// After the transaction, the toolbar is restyled, given a black back arrow, and hidden.
		AppUtils.applyToolbarStyle((MainActivity) getActivity());

		try {
			Drawable drawable = getResources().getDrawable(
					R.drawable.back_material_btn);
			// mutate() gives this drawable its own state, so the black tint does not change other
			// users of the same back icon.
			drawable.mutate().setColorFilter(
					getResources().getColor(R.color.black),
					PorterDuff.Mode.SRC_ATOP);
			((MainActivity) getActivity()).getSupportActionBar()
					.setHomeAsUpIndicator(drawable);

			((MainActivity) getActivity()).setToolbarVisible(false);

		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Needs the current pager page to exist, because it is marked isDetailsLoaded. That flag makes
	 * handleBackPress pop this inner page instead of leaving the screen. Setting currentMediaItem
	 * first makes the cache receiver follow the inner item.
	 */
	public void showDetailsFragment(MediaItem mediaItem) {

		if (getActivity() != null) {

			currentMediaItem = mediaItem;
			getCurrentDetailsFragment().isDetailsLoaded = true;
			titleView.setText(mediaItem.getTitle());
			Bundle arguments = new Bundle();
			arguments.putSerializable("argument_mediaitem", mediaItem);
			com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragment fragment = new com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragment();
			fragment.setArguments(arguments);
			fragment.setListener(MediaDetailsFragment.this);
			fragment.setPlayerController(MediaDetailsFragment.this);
			fragment.setHeaderView(rootView);

			fragment.setArtworkCallback(MediaDetailsFragment.this);

			// These keys are added after setArguments. The fragment holds the same Bundle object,
			// so it still sees them when it reads its arguments.
			arguments.putString("flurry_source_section", flurrySourceSection);
			if (!TextUtils.isEmpty(flurrySubSourceSection)) {
				arguments.putString("flurry_sub_source_section",
						flurrySubSourceSection);
			}

			
			FragmentTransaction fragmentTransaction = childFragmentManager
					.beginTransaction();

			fragmentTransaction
					.setCustomAnimations(R.anim.slide_left_enter,
							R.anim.slide_left_exit, R.anim.slide_right_enter,
							R.anim.slide_right_exit);

			// handleBackPress and the cache receiver look this fragment up by this tag, and
			// handleBackStackChange looks it up by the entry name.
			fragmentTransaction.replace(
					R.id.main_fragmant_container_media_detail, fragment,
					"MediaDetailsFragment_inner");
			fragmentTransaction
					.addToBackStack("MediaDetailsFragment_inner");
			fragmentTransaction.commit();

		}

	}

	
	/**
	 * Opens the album of the given item as a new instance of this outer fragment. The item carries
	 * only the album id, label and MUSIC content type. It is committed to the activity's fragment
	 * manager, not the child one, under the detail container id.
	 */
	public void showAlbumDetails(MediaItem item,MediaItemOptionListener listener) {
		
		MediaItem mediaItem = new MediaItem(item.getAlbumId(), "", "", "", "", "",
				MediaType.ALBUM.toString(), 0, 0L, flurrySourceSection);
		

		mediaItem.setLabel(item.getLabel());
		
		mediaItem.setMediaContentType(MediaContentType.MUSIC);
		
		Bundle arguments = new Bundle();
		arguments.putBoolean("add_to_queue", false);
		arguments.putSerializable("EXTRA_MEDIA_ITEM",
				mediaItem);


		// Both branches pass the current source and sub-source on in the same way.
		if (flurrySourceSection != null
				&& flurrySourceSection
						.equals(AnalyticsKeys.FlurrySection.Search.toString())) {
			
			
			arguments.putString("flurry_source_section",flurrySourceSection);
			arguments.putString("flurry_sub_source_section",flurrySubSourceSection);
		} else {
			arguments.putString("flurry_source_section",flurrySourceSection);
			arguments.putString("flurry_sub_source_section",flurrySubSourceSection);
		}

		// The new instance gets no "EXTRA_MEDIA_ITEM_ARRAY", so its onCreate builds a one-page
		// list from "EXTRA_MEDIA_ITEM".
		MediaDetailsFragment mediaDetailsFragment = new MediaDetailsFragment();

		try {

			mediaDetailsFragment.setArguments(arguments);
			FragmentManager fragmentManager = getActivity()
					.getSupportFragmentManager();
			FragmentTransaction trans = fragmentManager.beginTransaction();
			trans.replace(R.id.main_fragmant_container_media_detail,
					mediaDetailsFragment, "MediaDetailsActivitySearch111");
			trans.addToBackStack("MediaDetailsActivitySearch111");
			trans.commit();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Requires a current media item. Tracks are tied to it only for albums and playlists. Queueing
	 * is skipped when there is no activity or player bar.
	 */
	public void addTracksToQueue(List<Track> tracksToQueue,
			String flurrySourceSection, String sourceSectionDetails) {

		// associate
		MediaItem itemPlayed = getCurrentMediaItem();
		// Tracks are changed in place. For any other media type they keep whatever media item they
		// already had.
		if (itemPlayed.getMediaType() == MediaType.PLAYLIST) {
			for (Track track : tracksToQueue) {
				track.setMediaItem(itemPlayed);
			}
		} else if (itemPlayed.getMediaType() == MediaType.ALBUM) {
			for (Track track : tracksToQueue) {
				track.setMediaItem(itemPlayed);
			}
		}
		if (getActivity() != null && ((MainActivity) getActivity()).playerBar != null) {
			((MainActivity) getActivity()).playerBar.addToQueue(
					tracksToQueue, flurrySourceSection, sourceSectionDetails);
		}
	
	}

	/**
	 * Left empty. This fragment acts on option labels through onOptionNameSelected instead.
	 */
	@Override
	public void onOptionIndexSelected(Track track, int position) {
		
		
	}

	/**
	 * Picks the action by comparing eventName with localized string resources, so eventName must
	 * not be null. The first matching branch wins: if two resources have the same text, the
	 * earlier branch handles it. Any exception from an action is logged and swallowed.
	 */
	@Override
	public void onOptionNameSelected(Track track, String eventName) {
		try {

			String play_next = getResources().getString(R.string.general_download);
			String play_queue = getResources().getString(R.string.music_detial_3dot_for_playnext);
			String add_to_queue_custom = getString(R.string.media_details_custom_dialog_long_click_add_to_queue);
			String add_to_playlist = getResources().getString(R.string.more_menu_add_to_playlist);
			String video = getResources().getString(R.string.music_detial_3dot_for_video);
			String share_trend = getResources().getString(R.string.full_player_setting_menu_Trend_This);
			String share_this = getResources().getString(R.string.video_player_setting_menu_share);
			String details = getResources().getString(R.string.media_details_custom_dialog_long_click_view_details);
			String delete = getResources().getString(R.string.media_details_custom_dialog_long_click_delete);

			// Search results are marked on the track before any action runs, so every branch below
			// sees the flag.
			if (flurrySourceSection != null
					&& flurrySourceSection.equals(AnalyticsKeys.FlurrySection.Search
							.toString())) {
				track.setSearchResult(1);
			}

			// The label matched here is the general download string. It opens
			// DownloadConnectingActivity with a TRACK item carrying album name, content id and
			// label (empty when missing), then logs a Download event. Nothing happens when the
			// fragment is detached.
			if (eventName.equals(play_next)) {

				if(getActivity() != null) {
					((MainActivity) getActivity()).progressBarLayout = true;
					MediaItem mediaItem = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(), track.getImageUrl(), null, MediaType.TRACK.toString(), 0, 0, track.getImages(), track.getAlbumId(), null);
					mediaItem.setAlbumName(track.getAlbumName());
					mediaItem.setContentId(track.getContentId());
					mediaItem.setLabel(!TextUtils.isEmpty(track.getLabel())?track.getLabel():"");
					Intent intent = new Intent(getActivity().getBaseContext(), DownloadConnectingActivity.class);
					intent.putExtra("extra_media_item",mediaItem);
					startActivity(intent);

					Map<String, String> map = new HashMap<String, String>();
					map.put(AnalyticsKeys.AnalyticsKey2.TitleOfTheSong.toString(),track.getTitle());
					map.put(AnalyticsKeys.AnalyticsKey2.SourceSection.toString(),analyticsSection);
					AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsEvent.Download.toString(),map);
				}
			}else if (eventName.equals(play_queue)) {

				// Needs a MainActivity host whose playerBar is set. The single track is queued to
				// play next with the current source section.
				List<Track> tracks = new ArrayList<Track>();
				tracks.add(track);
				((MainActivity) getActivity()).playerBar.playNext(tracks,flurrySourceSection);

			}else if (eventName.equals(add_to_queue_custom)) {
				// The analytics map uses the current item's media type name as a key, mapped to
				// its analytics content name. There must be a current item.
				List<Track> tracks = new ArrayList<Track>();
				tracks.add(track);

				addTracksToQueue(tracks, null, flurrySourceSection);

				MediaItem mediaItem = getCurrentMediaItem();
				Map<String, String> map = new HashMap<String, String>();
				map.put(AnalyticsKeys.AnalyticsKey2.TitleOfTheSong.toString(),
						track.getTitle());
				map.put(mediaItem.getMediaType().toString(),
						AppUtils.getAnalyticsContentName(mediaItem));
				map.put(AnalyticsKeys.AnalyticsKey2.Source.toString(),
						AnalyticsKeys.SourceType.TapOnAddToQueueInContextualMenu.toString());
				map.put(AnalyticsKeys.AnalyticsKey2.SubSection.toString(),
						analyticsSection);

				AnalyticsTracker.logEventData(
						AnalyticsKeys.AnalyticsEvent.SongSelectedForPlay.toString(), map);

			}else if (eventName.equals(add_to_playlist)) {
				// Adding to a playlist, video, trend, sharing and details all send a logged-out
				// user to the login screen. Play next, queue, download and delete do not check
				// login.
				if (!AppUtils.isLoggedIn()) {
					AppUtils.openLoginScreen(getActivity());
				} else {
					addToPlaylist(track);
				}
			}else if(eventName.equals(video)) {
				
				if((!AppUtils.isLoggedIn())){
					AppUtils.openLoginScreen(getActivity());
				}else{
					// For the video label, the current page only reports that details were viewed.
					if(getCurrentDetailsFragment() != null){
						getCurrentDetailsFragment().reportDetailsViewed();
					}	
				}

				} else if(eventName.equals(share_trend)){
				
				if((!AppUtils.isLoggedIn())){
					AppUtils.openLoginScreen(getActivity());
				}else{
					// Opens TrendNowActivity with a throwaway TRACK item built from the track.
					MediaItem item = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(), track.getImageUrl(), null, MediaType.TRACK.toString(), 0, 0, track.getImages(), track.getAlbumId(), null);
					Intent intent = new Intent(getActivity(), TrendNowActivity.class);
					intent.putExtra("extra_data_media_item", item);
					startActivity(intent);
				}

			}else if(eventName.equals(share_this)){
				if (!AppUtils.isLoggedIn()) {
					AppUtils.openLoginScreen(getActivity());
				} else {
					shareTrack(track);
				}

			}else if(eventName.equals(details)){
				if(!AppUtils.isLoggedIn()){
					AppUtils.openLoginScreen(getActivity());
				}else{

					// Builds a MUSIC/TRACK item from the track's fields and opens it through
					// showDetailsFragment, which pushes the inner details page.
					MediaItem mediaItem = new MediaItem(track.getId(), track.getTitle(), null, null, null, null, MediaType.TRACK.toString(), 0, track.getAlbumId(), null);
					mediaItem.setContentId(track.getContentId());
					mediaItem.setDuration(track.getDuration());
					mediaItem.setMediaContentType(MediaContentType.MUSIC);
					mediaItem.setMediaType(MediaType.TRACK);
					mediaItem.setSubtitle(track.getSubtitle());
					mediaItem.setAlbumName(track.getAlbumName());
					mediaItem.setContentId(track.getContentId());
					mediaItem.setLabel(!TextUtils.isEmpty(track.getLabel())?track.getLabel():"");
					track.setStreamUrl(track.getStreamUrl());
					showDetailsFragment(mediaItem);
				}
			}else if(eventName.equals(delete)){

				// The current page does the delete itself; nothing happens when no page has been
				// built yet.
				if (getCurrentDetailsFragment() != null) {
					getCurrentDetailsFragment().deleteTrack(track);
				}
			}

		} catch (Exception e) {
			Logger.logException(e);
		}

	}

	/**
	 * Neither parameter is used. It only asks the MainActivity host to refresh its toolbar, and
	 * failures are printed.
	 */
	public void refreshMainActivity(boolean updateObject, boolean anim) {
		try {

			((MainActivity) getActivity()).updateToolbar();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from the child back stack listener with false and by other callers with true. Returns
	 * true only when the top entry's fragment was handed to the host to show. Example: with the
	 * stored count at 2, a pop to 1 finds the top entry and shows it. A push from 1 to 2 only
	 * stores 2. When the count reaches 0, the host is told that the stack is empty.
	 */
	public boolean handleBackStackChange(boolean isFromResume) {
		int backStackCount = getChildFragmentManager()
				.getBackStackEntryCount();

		Logger.logFine("MediaDetailsActivity", "back stack changed " + backStackCount);
		if (backStackCount == 0) {
			if (!isFromResume && getActivity() != null) {
				if (getActivity() instanceof HomeActivity) {
					((HomeActivity) getActivity())
							.handleBackStackChange(true);
				} else if (getActivity() instanceof DownloadConnectingActivity) {
					((DownloadConnectingActivity) getActivity()).handleBackStackChange(true);
				}
			}
			return false;
		} else if (this.backStackCount > backStackCount || isFromResume) {
			// Entry names are used as fragment tags. This works because every push in this
			// fragment uses the same string for both.
			String fragmentName = getChildFragmentManager().getBackStackEntryAt(
					getChildFragmentManager().getBackStackEntryCount() - 1).getName();
			Logger.logFine("MediaDetailsActivity", "back stack name " + fragmentName);
			Fragment fragment = getChildFragmentManager()
					.findFragmentByTag(fragmentName);
			
			if (getActivity() != null) {
				if (getActivity() instanceof HomeActivity) {
					((HomeActivity) getActivity()).showFragment(fragment);
				} else if (getActivity() instanceof DownloadConnectingActivity) {
					((DownloadConnectingActivity) getActivity()).showFragment(fragment);
				}
			}
			return true;
		} else {
			this.backStackCount = backStackCount;
			return false;
		}
	}

	@Override
	public boolean handleBackPress() {
		if (getActivity() == null)
			return false;

		if (((MainActivity) getActivity()).playerBar != null && ((MainActivity) getActivity()).playerBar.isExpanded()) {
			return false;
		}

		// Orientation is locked and then unlocked straight away. Each call only logs its own
		// failure.
		try {
			((MainActivity) getActivity()).lockOrientation();
		} catch (Exception e) {
			Logger.logException(e);
		}

		try {
			((MainActivity) getActivity()).unlockOrientation();
		} catch (Exception e) {
			Logger.logException(e);
		}

		// An open secondary view uses up the back press. The bar is collapsed when it reports that
		// it is not expanded.
		if (((MainActivity) getActivity()).playerBar != null
				&& ((MainActivity) getActivity()).playerBar
						.isSecondaryViewOpen()) {
			if (!((MainActivity) getActivity()).playerBar
					.isExpanded()) {
				((MainActivity) getActivity()).playerBar
						.collapse();
			}
			return true;
		}

		try {

			if (getCurrentDetailsFragment() != null) {
				// A page that is loading more pushed a child entry. Back pops it, clears the flag
				// and resets the detail container's margins to zero.
				if (getCurrentDetailsFragment().isLoadingMore) {
					getChildFragmentManager().popBackStack();
					try {
						getCurrentDetailsFragment().isLoadingMore = false;
						FrameLayout layout = (FrameLayout) rootView
								.findViewById(R.id.main_fragmant_container_media_detail);

						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout
								.getLayoutParams();
						params.setMargins(0, 0, 0, 0);
					} catch (Exception e) {
					}
					return true;
				} else if (getCurrentDetailsFragment().isDetailsLoaded) {

					// An inner details page is open. A loading-more state inside it is unwound the
					// same way. Otherwise the inner page is popped, the title goes back to the
					// section title or the item title, and the page's isDetailsLoaded flag is
					// cleared.
					com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragment innerFragment = (com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragment) childFragmentManager
							.findFragmentByTag("MediaDetailsFragment_inner");

					if (innerFragment != null && innerFragment.isLoadingMore) {
						getChildFragmentManager().popBackStack();
						try {
							innerFragment.isLoadingMore = false;
							FrameLayout layout = (FrameLayout) rootView
									.findViewById(R.id.main_fragmant_container_media_detail);

							ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout
									.getLayoutParams();
							params.setMargins(0, 0, 0, 0);
						} catch (Exception e) {
						}
					} else {
						try {
							getChildFragmentManager().popBackStack();
						} catch (Exception e) {
							Logger.logException(e);
						}
						try {

							String mainTitle = getCurrentSectionTitle();
							if (!TextUtils.isEmpty(mainTitle)) {
								titleView.setText(mainTitle);
							} else {
								titleView.setText(getCurrentMediaItem().getTitle());
							}

							getCurrentDetailsFragment().isDetailsLoaded = false;

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					return true;
				}
			}

			// Leaving the screen clears the inner item, so the cache receiver goes back to the
			// pager item.
			if (currentMediaItem != null) {
				currentMediaItem = null;
			}

			String mainTitle = getCurrentSectionTitle();
			if (titleView != null && !TextUtils.isEmpty(mainTitle)) {
				titleView.setText(mainTitle);
			} else if (titleView != null) {
				titleView.setText(getCurrentMediaItem().getTitle());
			}

			HomeActivity.sIsVisible = false;

			// Remaining child entries are popped first. Only with an empty child stack does the
			// activity's own stack pop; both host branches below do the same.
			if (getChildFragmentManager().getBackStackEntryCount() > 0) {
				getChildFragmentManager().popBackStack();
			} else {

				if (getActivity() != null
						&& getCurrentDetailsFragment() != null) {

					if (getActivity() instanceof HomeActivity
							&& (getCurrentDetailsFragment().position > 0 || getCurrentDetailsFragment().albumPosition > 0)) {
						getActivity().getSupportFragmentManager()
								.popBackStack();
					} else {
						getActivity().getSupportFragmentManager()
								.popBackStack();
					}

				} else {
					getActivity().getSupportFragmentManager().popBackStack();
				}
			}

		} catch (Exception e) {
			// Any exception during unwinding still counts as handled.
			return true;
		}
		return true;
	}

	/**
	 * Returns "" when the page has no section title, and null when the lookup throws, for example
	 * when no page exists. Callers test with isEmpty, so both cases fall back to the item title.
	 */
	public String getCurrentSectionTitle() {

		String mainTitle = null;
		try {

			mainTitle = getCurrentDetailsFragment().getSectionTitle();

			if (TextUtils.isEmpty(mainTitle)) {
				mainTitle = "";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mainTitle;
	}

	/**
	 * Despite the name, this opens the current page's more menu.
	 */
	public void refreshCurrentFragment() {
		if (getCurrentDetailsFragment() != null) {
			getCurrentDetailsFragment()
					.openMoreMenu();
		}
	}

	/**
	 * Returns null, and logs the exception, when the index is out of range, for example with an
	 * empty list or before the pager exists.
	 */
	public MediaItem getCurrentMediaItem() {
		try {
			int currentIndex = viewPager.getCurrentItem();
			return mediaItems.get(currentIndex);
		} catch (Exception e) {
			Logger.logException(e);
			return null;
		}
	}

	/**
	 * Runs the current page's share action when a page exists.
	 */
	public void onCacheRefresh() {
		if (getCurrentDetailsFragment() != null) {
			getCurrentDetailsFragment().share();
		}
	}

	/**
	 * Builds one com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragment per entry of mediaItems, matched by index.
	 */
	private class MediaDetailsPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Maps pager positions to their fragments so getCurrentDetailsFragment can reach the
		 * visible page.
		 */
		SparseArray<Fragment> fragments = new SparseArray<Fragment>();

		public MediaDetailsPagerAdapter(FragmentManager fm) {
			super(fm);
			fragments = new SparseArray<Fragment>();
		}

		private Fragment getCachedFragment(int position) {
			return fragments.get(position, null);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// When the fragment manager already holds the page, for example after a restore, the
			// superclass returns it without calling getItem. Recording it here keeps the cache
			// complete in that case.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments.put(position, fragment);
			return fragment;
		}

		@Override
		public Fragment getItem(int position) {

			// Each page gets its own item plus the source sections and the "code", "extra",
			// user-playlist and offline values copied from the outer arguments.
			Bundle arguments = new Bundle();
			arguments.putSerializable("argument_mediaitem",
					mediaItems.get(position));
			arguments.putString("flurry_source_section", flurrySourceSection);
			arguments.putString("code", MediaDetailsFragment.this.arguments.getString("code"));
			if (MediaDetailsFragment.this.arguments.containsKey("extra")) {
				arguments.putString("extra", MediaDetailsFragment.this.arguments.getString("extra"));
			}
			arguments.putBoolean("isfrom_user_playlist", MediaDetailsFragment.this.arguments.getBoolean("isfrom_user_playlist", false));
			arguments.putBoolean("EXTRA_IS_FROM_OFFLINE", MediaDetailsFragment.this.arguments.getBoolean("EXTRA_IS_FROM_OFFLINE", false));

			if (!TextUtils.isEmpty(flurrySubSourceSection)) {
				arguments.putString("flurry_sub_source_section",
						flurrySubSourceSection);
			}

			com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragment fragment = new com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragment();
			fragment.setHeaderView(rootView);
			fragment.setListener(MediaDetailsFragment.this);
			fragment.setPlayerController(MediaDetailsFragment.this);
			fragment.setHeaderView(rootView);
			fragment.setArguments(arguments);
			fragment.setArtworkCallback(MediaDetailsFragment.this);
			// instantiateItem also fills the position cache, including for restored pages.
			fragments.put(position, fragment);

			return fragment;
		}

		@Override
		public int getCount() {
			// The page count follows mediaItems, so changing the list changes how many pages the
			// pager reports.
			return mediaItems.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Every page reports the same fixed title.
			String pageTitle = "sd";

			return pageTitle;
		}

	}

	// ------------------------------- LIFE CYCLE METHODS ------------------------------//

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a successful result for request code 100 resets the title, and only when the
		// current item has one.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 100) {
				if (getCurrentMediaItem().getTitle() != null) {
					titleView.setText(getCurrentMediaItem().getTitle());
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MediaItem mediaItem = null;

		try {
			/**
			 * the current screen, the source the swipe analytics report
			 */
			sessionId = ScreenTracker.getCurrentScreen();

			// All setup, including loading the item list, happens only when the host is a
			// MainActivity with a toolbar. With any other host, mediaItems stays empty.
			if (getActivity() != null && getActivity() instanceof MainActivity
					&& ((MainActivity) getActivity()).toolbar != null) {

				((MainActivity) getActivity()).showBackButton(false);
				((MainActivity) getActivity()).showBackButton(true);

				((MainActivity) getActivity()).setBottomBarVisible(false);

				((MainActivity) getActivity()).updateToolbar();

				try {
					((MainActivity) getActivity()).lockOrientation();
				} catch (Exception e) {
					Logger.logException(e);
				}

				try {
					((MainActivity) getActivity()).unlockOrientation();
				} catch (Exception e) {
					Logger.logException(e);
				}

				// The screen is logged for analytics, and the toolbar's click listener is then
				// cleared, so tapping it here does nothing.
				AnalyticsTracker.logFragmentScreen(getActivity(),
						MediaDetailsFragment.class.getName());

				((MainActivity) getActivity()).toolbar
						.setOnClickListener(null);

				try {
					// --- setting up media items ---//
					if ((mediaItems.size() == 0) || mediaItems == null) {
						Bundle bundle = getArguments();
						if (bundle != null
								&& bundle
										.containsKey("EXTRA_MEDIA_ITEM")) {
							mediaItem = (MediaItem) bundle
									.getSerializable("EXTRA_MEDIA_ITEM");
						}
						if (bundle != null
								&& bundle
										.containsKey("EXTRA_MEDIA_ITEM_POS")) {
							// The position must have been stored as an Integer, because the value
							// is cast directly.
							initialPosition = (Integer) bundle
									.getSerializable("EXTRA_MEDIA_ITEM_POS");
						}
						if (bundle != null
								&& bundle
										.containsKey("EXTRA_MEDIA_ITEM_ARRAY")) {
							// An array in the arguments takes priority, and the single item is
							// then ignored. Example: an array of 5 with position 3 opens on the
							// fourth page.
							mediaItems = (ArrayList<MediaItem>) bundle
									.getSerializable("EXTRA_MEDIA_ITEM_ARRAY");
						} else if (mediaItem != null) {
							mediaItems.add(mediaItem);
						}
						// --- setting up media items ---//
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.logMessage("-------------------MediaDetailsActivity onCreate---------------------");

		super.onCreate(savedInstanceState);

		// Must run before the pager is wired, because the adapter's getItem reads from this
		// snapshot.
		arguments = getArguments();

		// The view is built and wired only the first time. Later calls reuse rootView and take the
		// else branch.
		if (rootView == null) {
			try {
				rootView = inflater.inflate(R.layout.activity_main_with_title_transparent_new, container, false);
				AppUtils.applyTheme(rootView, getActivity());
			} catch (Error e) {
				// If inflation throws an Error, a garbage collection is requested and rootView
				// stays null. The findViewById calls that follow then throw.
				System.gc();
				System.runFinalization();
				System.gc();
			}

			if (arguments != null
					&& arguments.containsKey("flurry_sub_source_section")) {
				flurrySubSourceSection = arguments
						.getString("flurry_sub_source_section");
			}

			if (arguments != null
					&& arguments.containsKey("flurry_source_section")) {
				flurrySourceSection = (String) arguments
						.get("flurry_source_section");
			}

			analyticsSection = flurrySourceSection;
			childFragmentManager = getChildFragmentManager();
			sliderNextButton = (ImageView) rootView
					.findViewById(R.id.view_recommended_slider);
			sliderNextButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ViewPager limits setCurrentItem to the valid range, so the arrows cannot
					// move past the first or last page.
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1,
							true);
				}
			});

			sliderPrevButton = (ImageView) rootView
					.findViewById(R.id.view_recommended_slider_left);
			sliderPrevButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
				}
			});

			viewPager = (ViewPager) rootView.findViewById(R.id.pager);
			pagerAdapter = new MediaDetailsPagerAdapter(
					getChildFragmentManager());

			viewPager.setAdapter(pagerAdapter);
			viewPager.setCurrentItem(initialPosition);
			// Seeding this with the start page means the first swipe is already reported with a
			// direction.
			lastSelectedPage = new Integer(initialPosition);
			sliderNextButton.setVisibility(View.GONE);
			sliderPrevButton.setVisibility(View.GONE);

			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {

					// Example: moving from page 2 to page 3 reports "right", and moving from 3 to
					// 2 reports "left".
					if (lastSelectedPage != -1) {
						if (lastSelectedPage < position) {
							CommonAnalytics.trackDetailPageSwipe(sessionId, "right");
						} else {
							CommonAnalytics.trackDetailPageSwipe(sessionId, "left");
						}
					}

					lastSelectedPage = position;
					sliderNextButton.setVisibility(View.GONE);
					sliderPrevButton.setVisibility(View.GONE);

					updateTitle();
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});

			// Sets the title for the start page, because onPageSelected does not fire for the
			// first page shown.
			updateTitle();

			rootView.findViewById(R.id.main_title_bar).setVisibility(View.GONE);
			// Every child push or pop goes through handleBackStackChange(false), which tells the
			// host to show the new top fragment or reports that the stack is empty.
			getChildFragmentManager()
					.addOnBackStackChangedListener(
							new FragmentManager.OnBackStackChangedListener() {
								@Override
								public void onBackStackChanged() {
									handleBackStackChange(false);
								}
							});

		} else {
			// Logs a message, then detaches the reused rootView from its previous parent so that
			// the new container can attach it again.
			Logger.logSevere("MediaDetailsActivity", "No MediaItem set for the given Activity.");
			((ViewGroup) AppUtils.getParentView(rootView)).removeView(rootView);
		}

		// Registered only when no receiver is held, so there is one registration for each
		// onCreateView/onDestroyView pair. From API 33 it is registered as not exported, so other
		// apps cannot deliver these actions to it.
		if (cacheStateReceiver == null) {
			cacheStateReceiver = new CacheStateReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter
					.addAction("com.ixtania.myplay.activity.intent.action.cache_state_updated");
			intentFilter
					.addAction("com.ixtania.myplay.activity.intent.action.track_cached");
			intentFilter
					.addAction("com.ixtania.myplay.activity.intent.action.updated_cache");
			// handled by the receiver as well (a user playlist saved offline)
			intentFilter
					.addAction("com.ixtania.myplay.activity.intent.action.user_playlist_cached");
			if (Build.VERSION.SDK_INT >= 33) {
				getActivity().registerReceiver(cacheStateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				getActivity().registerReceiver(cacheStateReceiver, intentFilter);
			}
		}

		((MainActivity) getActivity()).setToolbarVisible(true);
		setupToolbarNavigation();

		HomeActivity.refreshHome(getActivity());

		return rootView;

	}

	@Override
	public void onDestroy() {
		// The receiver has already been unregistered in onDestroyView. This step drops the view
		// and manager references, and a later onCreateView on a new instance inflates again.
		hostContext = null;

		try {
			((MainActivity) getActivity()).updateToolbar();
		} catch (Exception e) {
			e.printStackTrace();
		}

		rootView = null;
		titleView = null;
		childFragmentManager = null;

		super.onDestroy();
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();

		// Unregistered against the same activity it was registered with in onCreateView.
		if (cacheStateReceiver != null) {
			getActivity().unregisterReceiver(cacheStateReceiver);
		}

		cacheStateReceiver = null;
	}

	/**
	 * This and the other empty option callbacks here do nothing for this screen.
	 */
	@Override
	public void onMediaItemOptionAddToQueueSelected(MediaItem mediaItem,
			int position) {
		
		
	}

	@Override
	public void onMediaItemOptionPlayNextSelected(MediaItem mediaItem,
			int position) {
		
		
	}

	@Override
	public void onMediaItemOptionPlayNowSelected(MediaItem mediaItem,
			int position) {
		
		
	}

	@Override
	public void onMediaItemOptionRemoveSelected(MediaItem mediaItem,
			int position) {
		
		
	}

	/**
	 * The chosen item is tagged with the current page item, or else with the inner details item.
	 * Only VIDEO content is then saved offline and logged as a long-press event.
	 */
	@Override
	public void onMediaItemOptionSaveOfflineSelected(MediaItem mediaItem,
			int position) {

		
		if(getCurrentMediaItem() != null){
			mediaItem.tag = getCurrentMediaItem();
		}else if(currentMediaItem != null){
			mediaItem.tag = currentMediaItem;
		}

		if(mediaItem.getMediaContentType() == MediaContentType.VIDEO){
			AudioCacheHelper.saveOffline(getActivity(), mediaItem, null);
			AppUtils.logLongPressEvent(getActivity(), AnalyticsKeys.LongPressSource.LongPressMenuVideo.toString(), mediaItem);
		}
	}

	@Override
	public void onMediaItemOptionShareSelected(MediaItem mediaItem, int position) {
		
		
	}

	@Override
	public void onMediaItemOptionShowVideoSelected(MediaItem mediaItem, int position) {
		
		
	}

	/**
	 * When online and the home screen is active and not suspended, the page's media set list is
	 * played as videos. If that list is empty, the list from the page's track details is used
	 * instead. Otherwise the same lists are tagged as music videos and played as tracks. position
	 * indexes into the chosen list, and the cast needs it to be an ArrayList.
	 */
	@Override
	public void onMediaItemOptionShowDetailsSelected(MediaItem mediaItem, int position) {

		((MainActivity) getActivity()).progressBarLayout = true;
		if (!AppPreferences.getInstance(getActivity()).isOfflineMode() && HomeActivity.instance != null && !HomeActivity.instance.isSuspended()) {
			if(getCurrentDetailsFragment() != null && getCurrentDetailsFragment().mediaSetDetails != null && getCurrentDetailsFragment().mediaSetDetails.getMediaItems() != null && getCurrentDetailsFragment().mediaSetDetails.getMediaItems().size() > 0){
				HomeActivity.instance.playVideoList(getCurrentDetailsFragment().mediaSetDetails.getMediaItems(), position);
			}else if(getCurrentDetailsFragment() != null && getCurrentDetailsFragment().trackDetails != null && getCurrentDetailsFragment().getMediaItems() != null && getCurrentDetailsFragment().getMediaItems().size() > 0){
				HomeActivity.instance.playVideoList(getCurrentDetailsFragment().getMediaItems(), position);
			}
		}else if(HomeActivity.instance != null){
			if(getCurrentDetailsFragment() != null && getCurrentDetailsFragment().mediaSetDetails != null && getCurrentDetailsFragment().mediaSetDetails.getMediaItems() != null && getCurrentDetailsFragment().mediaSetDetails.getMediaItems().size() > 0){
					applyMusicVideoSource(getCurrentDetailsFragment().mediaSetDetails.getMediaItems());
					HomeActivity.instance.playTrackList((ArrayList<MediaItem>) getCurrentDetailsFragment().mediaSetDetails.getMediaItems(), position);
			}else if(getCurrentDetailsFragment() != null && getCurrentDetailsFragment().trackDetails != null && getCurrentDetailsFragment().getMediaItems() != null && getCurrentDetailsFragment().getMediaItems().size() > 0){
				applyMusicVideoSource(getCurrentDetailsFragment().getMediaItems());
				HomeActivity.instance.playTrackList((ArrayList<MediaItem>) getCurrentDetailsFragment().getMediaItems(), position);
			}
		}
	}

	@Override
	public void onMediaItemOptionViewAlubmSelected(MediaItem mediaItem, int position) {
		
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// R ids are not constants here, so this is an if chain rather than a switch.
		if (item.getItemId() == android.R.id.home) {
			// The home button takes the same path as a back press and is always reported as
			// handled.
			handleBackPress();
			return true;

		} else if (item.getItemId() == R.id.media_route_menu_item) {
			// The media route item is consumed here, so nothing else handles it.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		Logger.logMessage("onPause MediaDetailsActivity");

		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();

		Logger.logMessage("onResume MediaDetailsActivity");

		// Cast controls are refreshed only while a cast session is connected.
		if (((MainActivity) getActivity()).isCastConnected()) {
			((MainActivity) getActivity()).updateCastViews();
		}

		// Clears the flag that the download and show-details paths set before leaving this screen.
		if (((MainActivity) getActivity()).progressBarLayout) {
			((MainActivity) getActivity()).progressBarLayout = false;
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts the analytics session; onStop ends it.
		AnalyticsTracker.startSession(getActivity(), this);

		((MainActivity) getActivity()).toolbar
				.setNavigationOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checks for a host before handling back, because a click can arrive after
						// the fragment has been detached.
						if (getActivity() != null) {
							handleBackPress();
						}
					}
				});
	}

	@Override
	public void onStop() {
		super.onStop();

		Logger.logMessage("onStop MediaDetailsActivity");
		// Ends the analytics session that onStart began.
		AnalyticsTracker.stopSession(getActivity());
	}
}
