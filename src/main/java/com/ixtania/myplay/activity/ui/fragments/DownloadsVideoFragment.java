/*
 * Shows the videos cached for offline playback as a searchable, sortable list of tiles. Loading
 * runs on a background executor: it reads the cached items, filters them by the search box text
 * and sorts them, then rebuilds the adapter on the UI thread. A broadcast receiver registered in
 * initViews triggers the same reload whenever a video finishes caching, and onDestroyView
 * unregisters it. The background load, the UI rebuild and the sort menu all hold loadLock while
 * they touch mediaItems. When online, a video home listing is also requested, and onSuccess hands
 * it to whichever adapter exists.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.BackgroundExecutor;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.SettingsActivity;
import com.ixtania.myplay.activity.ui.adapters.MediaTilesAdapter;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.OptionsPopup;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class DownloadsVideoFragment extends OfflineMediaFragment implements ResponseListener {

	private final String tag = "DownloadsVideoFragment";

	private VideoCachedReceiver cachedReceiver;

	/**
	 * Sort mode: sortByLatest keeps the order the cache manager returns, sortByAlbum sorts by
	 * album name, and both false means A to Z by title.
	 */
	private boolean sortByLatest = true, sortByAlbum = false;

	@Override
	public void onFailure(int requestId, ApiClient.ErrorType errorType, String errorMessage) {

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStart(int requestId) {

	}

	@Override
	public void onSuccess(int requestId, Map<String, Object> response) {
		// Only the response to this one request id is handled; the listing goes to messageAdapter
		// if it exists, otherwise to adapter.
		if (requestId == 200457) {
			try {

				final HomeListingResponse listingResponse = (HomeListingResponse) response.get("response");
				if (messageAdapter != null) {
					HomeActivity mHomeActivity = (HomeActivity) getActivity();
					messageAdapter.setClickListener(mHomeActivity);
					messageAdapter.setListings(listingResponse.getListings());
				} else {
					final HomeActivity mHomeActivity = (HomeActivity) getActivity();
					adapter.setContentListener(mHomeActivity);
					adapter.setHomeListings(listingResponse.getListings());
				}

			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	private void loadCachedVideos() {
		// Every reload runs the same shared runnable, whether it comes from initial setup, a cache
		// broadcast or refreshAdapter without an adapter.
		BackgroundExecutor.execute(loadRunnable);
	}

	// Loads the cached videos in the background, then rebuilds the list on the UI thread.
	Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {

			try {

				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showProgress();
					}
				});

				// If the fragment is detached, getActivity() returns null, so the calls here and
				// on the UI thread throw; the outer catch logs this.
				sourceMediaItems = AudioCacheManager.getCachedVideoItems(getActivity());

				// Filtering and sorting replace mediaItems while holding the lock, so the
				// UI-thread rebuild and the sort menu never see it half-built.
				synchronized (loadLock) {
				String mCurrentQuery = null;

				if (searchBox != null) {
					mCurrentQuery = searchBox.getText().toString().trim();
				} else {
					mCurrentQuery = "";
				}
				mediaItems = filterMediaItems(sourceMediaItems, mCurrentQuery);
				// The latest mode applies no sort, so the cache manager's order stands.
				if (sortByLatest || sortByAlbum) {
					if (sortByAlbum) {
						sortByAlbumName();
					}
				} else {
					sortByName();
				}
				if (mediaItems != null && mediaItems.size() > 0) {
					for (MediaItem mediaItem : mediaItems) {
						// Tags every item with the offline video screen source so that later
						// playback events report where they started.
						mediaItem.screensource = AnalyticsKeys.ScreenSource.offlinevideo.toString();
					}
				}
				}

				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Reads mediaItems under the same lock that the background step used to
						// build it.
						synchronized (loadLock) {
						Logger.logMessage("Media items :::::::::::::::: " + mediaItems.size()); 
						if (mediaItems.size() == 0) {
							 onCountChanged(0);
							showEmptyMessage(R.string.search_results_layout_bottom_text_for_video);
						} else {
							int position = 0;
							try {
								// Saves the first fully visible row before the adapter is
								// replaced, because a new adapter resets the scroll; if this
								// fails, the position stays 0.
								position = ((LinearLayoutManager) getListView().getLayoutManager()).findFirstCompletelyVisibleItemPosition();
								Logger.logMessage("Media items :::::::::::::::: 50 " + position);
							} catch (Exception e) {
								Logger.logException(e);
							}
							onCountChanged(mediaItems.size());
							// A fresh adapter is built on each load, and the selection count is
							// reset to 0 just below.
							adapter = new MediaTilesAdapter(getActivity(), mediaItems, getPlayerBar(), 3);
							adapter.setSourceType(3);
							adapter.setSelectionListener(adapterListener);
							getListView().setAdapter(adapter);
							updateSelectionUi(0);
							
							// Restores the saved row, so if row 7 was at the top, the rebuilt list
							// scrolls back to row 7; at 0 the list is already at the top.
							if(position>0){
								try {
									((LinearLayoutManager) getListView().getLayoutManager()).scrollToPosition(position);
								} catch (Exception e) {
									Logger.logException(e);
								}
							}
						}

						// The listing reply arrives in onSuccess.
						if (AppUtils.isOnline()) {
							dataManager.getHomeListing(DownloadsVideoFragment.this, MediaType.VIDEO, null);
						}
						hideProgress();
						}
					}
				});
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	};

	@Override
	public void refreshAdapter() {

		// With an adapter in place, only the highlight and item list are pushed; with no adapter
		// yet, a full background load is run.
		if (adapter != null) {
			Logger.logWarning("DownloadMusicFragment", "DownloadMusicFragment onResume downloadsAdapter");
			adapter.setHighlightText(searchQuery);
			adapter.updateMediaList(mediaItems);
		} else {
			loadCachedVideos();
		}
	}

	/**
	 * Android recreates fragments through a public no-argument constructor.
	 */
	public DownloadsVideoFragment() {
	}

	@Override
	void initViews(View view) {

		// Registers only once; onDestroyView clears the field so the next initViews registers
		// again.
		if (cachedReceiver == null) {
			cachedReceiver = new VideoCachedReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.ixtania.myplay.activity.intent.action.video_track_cached");
			// From API 33 the not-exported flag is passed, so only broadcasts from within the app
			// reach the receiver.
			if (Build.VERSION.SDK_INT >= 33) {
				getActivity().registerReceiver(cachedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				getActivity().registerReceiver(cachedReceiver, filter);
			}
		}

		searchBox.setHint(getActivity().getResources().getString(R.string.download_search_hint_video));

		setupSearchBox();

		loadCachedVideos();

		if (createPlaylistView !=null) {
			createPlaylistView.setVisibility(View.GONE);
		}
	}

	/**
	 * Reloads the list when a video has been cached.
	 */
	private class VideoCachedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks the action string before reloading.
			if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.video_track_cached")) {
				loadCachedVideos();
			}
		}
	}
	
	@Override
	void onDataLoaded(ArrayList<MediaItem> mediaItems, ArrayList<MediaSetDetails> mediaSets) {
		
		// Reapplies the current sort mode to the fragment's mediaItems under loadLock, with the
		// same choice the background load makes.
		synchronized (loadLock) {
		if (sortByLatest || sortByAlbum) {
			if (sortByAlbum) {
				sortByAlbumName();
			}
		} else {
			sortByName();
		}
		}
	}

	@Override
	void loadData() {
		
		// Sets the label to match the current mode, checking latest first, then album, then A to
		// Z.
		if (sortByLatest) {
			sortOption.setText(R.string.sort_by_latest);
		} else if (sortByAlbum) {
			sortOption.setText(R.string.sort_by_album);
		} else {
			sortOption.setText(R.string.sort_by_a_z);
		}
	}

	@Override
	void showSortOptions(View v) {
		
		String[] sortOptions;
		// The menu leaves out the current mode, so each menu lists two sort choices plus settings.
		if (sortByLatest) {
			sortOptions = new String[] { getString(R.string.go_offline_option_sort_a_to_z), getString(R.string.go_offline_option_sort_album), getString(R.string.go_offline_option_settings) };
		} else if (sortByAlbum) {
			sortOptions = new String[] { getString(R.string.go_offline_option_sort_a_to_z), getString(R.string.go_offline_option_sort_latest), getString(R.string.go_offline_option_settings) };
		} else {
			sortOptions = new String[] { getString(R.string.go_offline_option_sort_latest), getString(R.string.go_offline_option_sort_album), getString(R.string.go_offline_option_settings) };
		}

		final String[] options = sortOptions;
		try {
			final OptionsPopup optionsPopup = new OptionsPopup(getActivity(), sortOptions, null, true);
			optionsPopup.setOptionListener(new OptionsPopup.OptionSelectionListener() {
				@Override
				public void onOptionIndexSelected(int position) {

					// A choice is matched by its label text, since its index shifts with the
					// current mode.
					synchronized (loadLock) {
					if (options[position].equals(getString(R.string.go_offline_option_sort_latest))) {

						sortByAlbum = false;
						sortByLatest = true;
						sortOption.setText(R.string.sort_by_latest);
						// Latest restores the unsorted cache order by copying sourceMediaItems
						// back, then reruns the search.
						mediaItems.clear();
						mediaItems.addAll(new ArrayList<MediaItem>(sourceMediaItems));
						startSearch();
					} else if (options[position].equals(getString(R.string.go_offline_option_sort_a_to_z))) {

						sortByLatest = false;
						sortByAlbum = false;
						sortOption.setText(R.string.sort_by_a_z);

						// With an empty list, only the mode and label change; nothing is sorted or
						// refreshed.
						if (mediaItems == null || mediaItems.size() <= 0) {
							return;
						}
						sortByName();
						refreshAdapter();
					} else if (options[position].equals(getString(R.string.go_offline_option_sort_album))) {

						sortByLatest = false;
						sortByAlbum = true;
						sortOption.setText(R.string.sort_by_album);

						if (mediaItems == null || mediaItems.size() <= 0) {
							return;
						}
						sortByAlbumName();
						refreshAdapter();
					}

					else if (options[position].equals(getString(R.string.go_offline_option_settings))) {
						Intent intent = new Intent(getActivity(), SettingsActivity.class);
						// This extra is passed to the settings screen together with the request to
						// open it.
						intent.putExtra("load_save_offline", true);
						startActivity(intent);
					}
					}
				}

				@Override
				public void onOptionSelected(String option) {

				}

			});
			optionsPopup.showAt(v);
		} catch (Exception e) {
			Logger.logException(e);
		}
	
	}
	
	private void sortByName() {
		// Sorts by title, ignoring case, so "beta", "Alpha" becomes "Alpha", "beta";
		// Collections.sort is stable, so equal titles keep their earlier order.
		Collections.sort(mediaItems, new Comparator<MediaItem>() {

			public int compareItems(MediaItem item1, MediaItem item2) {

				int result = 0;
				// If a title access throws, the exception is logged and the pair compares as
				// equal.
				try {
					result = item1.getTitle().compareToIgnoreCase(item2.getTitle());
				} catch (Exception e) {
					Logger.logException(e);
				}
				return result;
			}

			@Override
			public int compare(MediaItem lhs, MediaItem rhs) {

				return compareItems(lhs, rhs);
			}
		});
	}

	private void sortByAlbumName() {
		// Sorts by album name, ignoring case, in the same way; an exception makes the pair compare
		// as equal.
		Collections.sort(mediaItems, new Comparator<MediaItem>() {

			public int compareItems(MediaItem item1, MediaItem item2) {

				int result = 0;
				try {
					result = item1.getAlbumName().compareToIgnoreCase(item2.getAlbumName());
				} catch (Exception e) {
					Logger.logException(e);
				}
				return result;
			}

			@Override
			public int compare(MediaItem lhs, MediaItem rhs) {

				return compareItems(lhs, rhs);
			}
		});
	}

	@Override
	public void onDestroyView() {
		// Unregisters before the view goes away so no cache broadcast triggers a reload after it,
		// and clears the field so that initViews registers again.
		if (cachedReceiver != null) {
			getActivity().unregisterReceiver(cachedReceiver);
			cachedReceiver = null;
		}
		super.onDestroyView();
	}

}
