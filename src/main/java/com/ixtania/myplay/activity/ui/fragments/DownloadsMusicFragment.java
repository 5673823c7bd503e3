/*
 * Shows the downloaded songs page: a background thread loads the tracks, filters them by the
 * search box text, sorts and tags them, then the UI thread rebuilds the list adapter, keeps the
 * scroll position and, when online, asks for recommendations whose listings onSuccess passes to an
 * adapter. The item lists and sort flags are shared by that thread, the UI callbacks and the sort
 * menu, which take loadLock for their filter, sort and rebuild steps. A broadcast receiver
 * registered in initViews and removed in onDestroyView reloads the list when a track-cached
 * broadcast arrives. The sort menu switches among latest, album and A to Z order.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.ixtania.myplay.activity.api.ApiClient.ErrorType;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.SettingsActivity;
import com.ixtania.myplay.activity.ui.adapters.MediaTilesAdapter;
import com.ixtania.myplay.activity.ui.dialog.CreatePlaylistDialog;
import com.ixtania.myplay.activity.util.AnalyticsKeys.ScreenSource;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.OptionsPopup;
import com.ixtania.myplay.activity.util.OptionsPopup.OptionSelectionListener;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DownloadsMusicFragment extends OfflineMediaFragment implements ResponseListener {

	private final String logTag = "DownloadsMusicFragment";
	private AppPreferences appPreferences;
	/**
	 * Two flags encode three orders: latest (true, false), album (false, true) and A to Z (both
	 * false); the sort menu never sets both.
	 */
	private boolean sortByLatest = true;
	private boolean sortByAlbum = false;
	private TrackCachedReceiver receiver;

	private class TrackCachedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads when the track-cached action arrives with no extras, no current_tab, or
			// current_tab 0; a broadcast with current_tab 3, for example, is ignored by this page.
			if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.track_cached")) {
				Bundle extras = intent.getExtras();
				if (extras == null || !extras.containsKey("current_tab") || extras.getInt("current_tab") == 0) {
					loadMediaItems();
				}
			}
		}
	}

	/**
	 * Registers the receiver only while it is null; on API 33 and above it is registered as not
	 * exported, so broadcasts from other apps do not reach it. Then sets the search hint, shows
	 * the create-playlist row, where an offline user gets a message instead of the dialog, and
	 * starts the first load.
	 */
	@Override
	void initViews(View rootView) {
		appPreferences = AppPreferences.getInstance(getContext());
		if (receiver == null) {
			receiver = new TrackCachedReceiver();
			IntentFilter filters = new IntentFilter();
			filters.addAction("com.ixtania.myplay.activity.intent.action.track_cached");
			if (Build.VERSION.SDK_INT >= 33) {
				getActivity().registerReceiver(receiver, filters, Context.RECEIVER_NOT_EXPORTED);
			} else {
				getActivity().registerReceiver(receiver, filters);
			}
		}

		searchBox.setHint(getActivity().getResources().getString(R.string.download_search_hint_song));
		setupSearchBox();

		if (createPlaylistView != null) {
			showCreatePlaylist = true;
			createPlaylistView.setVisibility(View.VISIBLE);
			createPlaylistView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (!AppUtils.isOnline()) {
						AppUtils.showOfflineMessage(getActivity());
					} else {
						CreatePlaylistDialog playlistDialog = new CreatePlaylistDialog(getActivity());
						playlistDialog.show();
					}
				}
			});
		}
		loadMediaItems();
	}

	/**
	 * Reapplies the current order to the shared list under loadLock, with the same three-way
	 * choice as the load thread.
	 */
	@Override
	void onDataLoaded(ArrayList<MediaItem> mediaItems, ArrayList<MediaSetDetails> mediaSets) {
		synchronized (loadLock) {
		if (!sortByLatest && !sortByAlbum) {
			sortByName();
		} else if (sortByAlbum) {
			sortByAlbumName();
		} else if (sortByLatest && !AudioCacheHelper.isCachingEnabled(getActivity()) && this.mediaItems.size() <= appPreferences.getFreeCacheLimit()) {
			Collections.reverse(this.mediaItems);
		}
		}
	}

	/**
	 * Only sets the sort label to match the current order.
	 */
	@Override
	void loadData() {
		if (sortByLatest) {
			sortOption.setText(R.string.sort_by_latest);
		} else if (sortByAlbum) {
			sortOption.setText(R.string.sort_by_album);
		} else {
			sortOption.setText(R.string.sort_by_a_z);
		}
	}

	/**
	 * Asynchronously loads the media items to be shown in the media items
	 * list view.
	 */
	private void loadMediaItems() {
		// Each call starts a new thread; when loads overlap, loadLock keeps their filter-and-sort
		// steps and UI rebuilds from interleaving.
		new Thread(loadRunnable).start();

	}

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
				Logger.logMessage("Media items :::::::::::::::: 2");
				// Cached tracks when caching is enabled, saved tracks otherwise; this unfiltered
				// list is what the latest option later restores from.
				if (AudioCacheHelper.isCachingEnabled(getActivity())) {
					sourceMediaItems = AudioCacheManager.loadCachedTracks(getActivity());
				} else {
					sourceMediaItems = AudioCacheManager.loadSavedTracks(getActivity());
				}

				synchronized (loadLock) {
				// Filters by the trimmed search text, or by an empty string when there is no
				// search box.
				String filter = "";
				if (searchBox != null) {
					filter = searchBox.getText().toString().trim();
				}

				mediaItems = filterMediaItems(sourceMediaItems, filter);

				Logger.logMessage("Media items :::::::::::::::: 3");
				if (!sortByLatest && !sortByAlbum) {
					sortByName();
				} else if (sortByAlbum) {
					sortByAlbumName();
				} else if (sortByLatest && !AudioCacheHelper.isCachingEnabled(getActivity()) && mediaItems.size() <= appPreferences.getFreeCacheLimit()) {
					Collections.reverse(mediaItems);
				}
				// Marks every item with the offline-song screen source and the download_songs
				// source.
				if (mediaItems != null && mediaItems.size() > 0) {
					for (MediaItem item : mediaItems) {
						item.screensource = ScreenSource.offlinesong.toString();
						item.setSource("download_songs");
					}
				}

				Logger.logMessage("Media items :::::::::::::::: 4");

				Logger.logMessage("Media items :::::::::::::::: " + mediaItems.size());
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						synchronized (loadLock) {
						if (mediaItems.size() == 0) {
							onCountChanged(0);
							showEmptyMessage(R.string.search_results_layout_bottom_text_for_track);
						} else {
							
							// Reads the first fully visible row before the adapter is replaced and
							// scrolls back to it afterwards, so a reload keeps the user's place;
							// position 0 or a failed lookup needs no scroll.
							int currentPos = 0;
							try {
								currentPos = ((LinearLayoutManager) getListView().getLayoutManager()).findFirstCompletelyVisibleItemPosition();
								Logger.logMessage("Media items :::::::::::::::: 50 " + currentPos);
							} catch (Exception e) {
								Logger.logException(e);
							}
							
							
							onCountChanged(mediaItems.size());

							adapter = new MediaTilesAdapter(getActivity(), mediaItems, getPlayerBar(), 0);
							adapter.setSourceType(0); 
							adapter.setSelectionListener(adapterListener);
							getListView().setAdapter(adapter);

							updateSelectionUi(0);
							
							if(currentPos > 0){
								try {
									((LinearLayoutManager) getListView().getLayoutManager()).scrollToPosition(currentPos);
								} catch (Exception e) {
									Logger.logException(e);
								}
							}
							Logger.logMessage("Media items :::::::::::::::: 51");
							
						}
						// Sends the comma-joined ids of the shown tracks, an empty string when
						// none are shown, with this fragment as listener; the answer arrives in
						// onSuccess.
						if (AppUtils.isOnline()) {
							String ids = buildTrackIds();
							dataManager.getRecommendations(DownloadsMusicFragment.this, 30, 1, ids);
						}

						// Progress is hidden whether or not the list is empty.
						hideProgress();
						}
					}
				});

			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	};

	/**
	 * The menu offers the two orders not in use plus settings, with settings always last; in album
	 * order, for example, it offers A to Z, latest, settings. A choice is matched by its label,
	 * not its index.
	 */
	@Override
	void showSortOptions(View anchor) {
		String[] OPTIONS = null;
		if (sortByLatest) {
			OPTIONS = new String[] { getString(R.string.go_offline_option_sort_a_to_z), getString(R.string.go_offline_option_sort_album), getString(R.string.go_offline_option_settings) };
		} else if (sortByAlbum) {
			OPTIONS = new String[] { getString(R.string.go_offline_option_sort_a_to_z), getString(R.string.go_offline_option_sort_latest), getString(R.string.go_offline_option_settings) };
		} else {
			OPTIONS = new String[] { getString(R.string.go_offline_option_sort_latest), getString(R.string.go_offline_option_sort_album), getString(R.string.go_offline_option_settings) };
		}

		final String[] options = OPTIONS;
		try {
			OptionsPopup optiosnPopup = new OptionsPopup(getActivity(), options, null, true);
			optiosnPopup.setOptionListener(new OptionSelectionListener() {
				@Override
				public void onOptionSelected(String option) {
				}

				@Override
				public void onOptionIndexSelected(int position) {
					synchronized (loadLock) {
					try {
						if (options[position].equals(getString(R.string.go_offline_option_sort_latest))) {
							sortByAlbum = false;
							sortByLatest = true;
							sortOption.setText(R.string.sort_by_latest);
							// Latest restores the full source list and hands off to startSearch
							// instead of sorting in place like the other two choices.
							mediaItems.clear();
							mediaItems.addAll(new ArrayList<MediaItem>(sourceMediaItems));
							startSearch();
						} else if (options[position].equals(getString(R.string.go_offline_option_sort_a_to_z))) {
							sortByLatest = false;
							sortByAlbum = false;
							sortOption.setText(R.string.sort_by_a_z);
							// On an empty list the in-place sort is skipped, but the flags and
							// label still change.
							if (mediaItems != null && mediaItems.size() > 0) {
								sortByName();
								refreshAdapter();
							}
						} else if (options[position].equals(getString(R.string.go_offline_option_sort_album))) {
							sortByLatest = false;
							sortByAlbum = true;
							sortOption.setText(R.string.sort_by_album);
							if (mediaItems != null && mediaItems.size() > 0) {
								sortByAlbumName();
								refreshAdapter();
							}
						} else if (options[position].equals(getString(R.string.go_offline_option_settings))) {
							// Opens settings with load_save_offline set to true.
							Intent intent = new Intent(getActivity(), SettingsActivity.class);
							intent.putExtra("load_save_offline", true);
							startActivity(intent);
						}
					} catch (Exception e) {
						Logger.logException(e);
					}
					}
				}
			});
			optiosnPopup.showAt(anchor);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Sorts by title, ignoring case; a comparison that throws, such as on a null title, is logged
	 * and treated as equal, and since Collections.sort is stable those items keep their relative
	 * order.
	 */
	private void sortByName() {
		Collections.sort(mediaItems, new Comparator<MediaItem>() {
			@Override
			public int compare(MediaItem lhs, MediaItem rhs) {
				try {
					return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
				} catch (Exception e) {
					Logger.logException(e);
				}
				return 0;
			}
		});
	}
	/**
	 * Same scheme as sortByName, keyed on album name.
	 */
	private void sortByAlbumName() {
		Collections.sort(mediaItems, new Comparator<MediaItem>() {
			@Override
			public int compare(MediaItem lhs, MediaItem rhs) {
				try {
					return lhs.getAlbumName().compareToIgnoreCase(rhs.getAlbumName());
				} catch (Exception e) {
					Logger.logException(e);
				}
				return 0;
			}
		});
	}

	/**
	 * Unregisters and clears the receiver so a later initViews registers a fresh one.
	 */
	@Override
	public void onDestroyView() {
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroyView();
	}

	/**
	 * Joins the ids from a snapshot of mediaItems with commas and no trailing comma: ids 5, 9 and
	 * 12 give "5,9,12", and an empty list gives an empty string.
	 */
	private String buildTrackIds() {
		List<MediaItem> items = new ArrayList<MediaItem>(mediaItems);
		String reqIds = "";
		for (int i = 0; i < items.size(); i++) {
			MediaItem obj = items.get(i);
			long tid = obj.getId();
			if (TextUtils.isEmpty(reqIds)) reqIds = reqIds + tid;
			else reqIds = reqIds + "," + tid;
		}
		return reqIds;
	}

	@Override
	public void onFailure(int arg0, ErrorType arg1, String arg2) {
	
	}

	@Override
	public void onStart() {
		super.onStart();
		
	}
	
	@Override
	public void onStart(int arg0) {
		
	}

	/**
	 * Handles only the request id it checks: the listings go to messageAdapter when it exists,
	 * otherwise to the main adapter, with the host cast to HomeActivity as listener. A missing
	 * adapter or a host of another type throws, and the exception is logged.
	 */
	@Override
	public void onSuccess(int requestId, Map<String, Object> dataMap) {
		if (requestId == 200455) {
			try {
				HomeListingResponse mResponse = (HomeListingResponse) dataMap.get("response");
				if (messageAdapter != null) {
					messageAdapter.setClickListener((HomeActivity) getActivity());
					messageAdapter.setListings(mResponse.getListings());
				} else {
					adapter.setContentListener((HomeActivity) getActivity());
					adapter.setHomeListings(mResponse.getListings());

				}
			} catch (Exception e) {
				Logger.logException(e);
			}

		}

	}
}
