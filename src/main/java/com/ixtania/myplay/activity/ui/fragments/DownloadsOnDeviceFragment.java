/*
 * Lists the music files found on the device, loading them off the UI thread and ordering them by
 * recent, album, artist or title. One Runnable, submitted through BackgroundExecutor, fetches
 * items when a reload is flagged or nothing is loaded yet. It then applies the current sort flags,
 * tags each item's screen source, and switches to the UI thread to bind a new MediaTilesAdapter or
 * show an empty message. The loader and the sort popup share the three sort flags and
 * reloadRequired. Picking recent or refresh reloads from the device, while the other choices
 * reorder displayedItems in place and refresh the adapter.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.Intent;
import android.view.View;

import com.ixtania.myplay.activity.api.BackgroundExecutor;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.ui.SettingsActivity;
import com.ixtania.myplay.activity.ui.adapters.MediaTilesAdapter;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppboyTracker;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.OptionsPopup;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Works on displayedItems, allItems, adapter and sortOptionView, which it uses without declaring
 * them here.
 */
public class DownloadsOnDeviceFragment extends BaseDownloadFragment {

    private final String tag = "DownloadsOnDeviceFragment";
    
    /**
     * At most one sort flag is true at a time, and all three false means A–Z by title.
     * reloadRequired makes loadTask query the device again even when a list is already loaded.
     */
    private boolean sortByRecent = true, sortByAlbum = false, sortByArtist = false, reloadRequired = false;
    
    // Loads the device media items in the background, sorts them and binds them to the list.
    Runnable loadTask = new Runnable() {
        
        @Override
        public void run() {
            
            try {
                
                getActivity().runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        // loadTask is submitted through BackgroundExecutor, so every view change
                        // is posted to the UI thread with runOnUiThread.
                        showProgress();
                    }
                });
                
                
                // The current list is reused unless a reload was asked for or nothing is loaded.
                // allItems keeps its own copy of the list in the order the device query returned.
                if (reloadRequired || displayedItems == null || displayedItems.size() == 0) {
                    displayedItems = AppUtils.getDeviceMediaItems(getActivity());
                    allItems = new ArrayList<MediaItem>(displayedItems);
                }
                
                // Cleared here so that later sort-only loads reuse the list instead of querying
                // the device again.
                reloadRequired = false;
                
                // Recent needs no sort call because it is the order getDeviceMediaItems returns.
                // With sortByAlbum true the album comparator runs; with all three flags false the
                // title comparator runs.
                if (sortByRecent || sortByAlbum || sortByArtist) {
                    
                    if (sortByAlbum) {
                        sortByAlbumName();
                    } else if (sortByArtist) {
                        sortByArtistName();
                    }
                } else {
                    sortByTitle();
                }
                
                
                // Every item is stamped with the offline-music screen source before it reaches the
                // adapter.
                if (displayedItems != null && displayedItems.size() > 0) {
                    for (MediaItem mediaItem : displayedItems) {
                        mediaItem.screensource = AnalyticsKeys.ScreenSource.offlinemusic.toString();
                    }
                }
                
                
                getActivity().runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        
                        Logger.logMessage("Media items :::::::::::::::: " + displayedItems.size());
                        // An empty result reports a count of 0 to the parent and shows the empty
                        // message instead of building an adapter.
                        if (displayedItems.size() == 0) {
                            notifyParentCount(0);
                            showEmptyMessage(R.string.main_actionbar_settings_menu_item_local_songs);
                        } else {
                            notifyParentCount(displayedItems.size());
                            CommonAnalytics.setAttribute(getActivity(),AppboyTracker.NumberOfLocalSongs,""+displayedItems.size());
                            // A fresh adapter is built on each load, and its selection listener is
                            // attached before it is bound. Selection state is then reset with
                            // updateSelectionState(0).
                            adapter = new MediaTilesAdapter(getActivity(), displayedItems, getPlayerBar(), 4);
                            adapter.setSourceType(4);
                            adapter.setSelectionListener(adapterCallback);
                            getListView().setAdapter(adapter);
                            updateSelectionState(0);
                        }
                        
                        hideProgress();
                    }
                });
                
            } catch (Exception e) {
                // Any failure here is only logged, so the list keeps whatever it was showing
                // before.
                Logger.logException(e);
            }
        }
    };
    

    
    
    /**
     * Each call submits the same loadTask instance again; what it does depends on the flags at the
     * moment it runs.
     */
    private void startLoad() {
        BackgroundExecutor.execute(loadTask);
    }
    
    
    private void sortByTitle() {
        // Sorts in place, comparing titles without regard to case. If reading a title throws, the
        // pair compares as 0. Collections.sort is stable, so such ties keep their earlier relative
        // order.
        Collections.sort(displayedItems, new Comparator<MediaItem>() {
            
            @Override
            public int compare(MediaItem a, MediaItem b) {
                int comp = 0;
                try {
                    comp = a.getTitle().compareToIgnoreCase(b.getTitle());
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return comp;
            }
        });
    }
    
    
    
    /**
     * Same scheme as sortByTitle but keyed on album name. Items from one album stay in their
     * previous relative order because the sort is stable.
     */
    private void sortByAlbumName() {
        Collections.sort(displayedItems, new Comparator<MediaItem>() {

            @Override
            public int compare(MediaItem a, MediaItem b) {
                int comp = 0;
                try {
                    comp = a.getAlbumName().compareToIgnoreCase(b.getAlbumName());
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return comp;
            }
        });
    }
    
    /**
     * Same scheme keyed on artist name; a failure while comparing yields 0 and is logged.
     */
    private void sortByArtistName() {
        Collections.sort(displayedItems, new Comparator<MediaItem>() {

            @Override
            public int compare(MediaItem a, MediaItem b) {
                int comp = 0;
                try {
                    comp = a.getArtistName().compareToIgnoreCase(b.getArtistName());
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return comp;
            }
        });
    }
    
    
    /**
     * Picks the sort label with the same priority the loader uses: recent, then album, then
     * artist, else A–Z.
     */
    @Override
    void onSelected() {
        if (sortByRecent) { 
            sortOptionView.setText(R.string.sort_by_recent);
        } else if (sortByAlbum) {
            sortOptionView.setText(R.string.sort_by_album);
        } else if (sortByArtist) {
            sortOptionView.setText(R.string.sort_by_artist);
        } else {
            sortOptionView.setText(R.string.sort_by_a_z);
        }
    }

    @Override
    void setupViews(View root) {
        // The only setup here is starting the first load, which runs with sortByRecent true.
        startLoad();
    }

    @Override
    void showSortOptions(final View anchorView) {
        
        // The popup always offers five entries: the three sorts not currently active, then refresh
        // and settings. For example, with album active the entries are recent, A–Z, artist,
        // refresh, settings.
        final String[] lables;
        if (sortByRecent) {
                lables = new String[] { 
                        getString(R.string.go_offline_option_sort_a_to_z),
                        getString(R.string.go_offline_option_sort_album),
                        getString(R.string.go_offline_option_sort_artist),
                        getString(R.string.go_offline_option_refresh),
                        getString(R.string.go_offline_option_settings),
                };
        } else if (sortByAlbum) {
            lables = new String[] { 
                    getString(R.string.go_offline_option_sort_recent),
                    getString(R.string.go_offline_option_sort_a_to_z),
                    getString(R.string.go_offline_option_sort_artist),
                    getString(R.string.go_offline_option_refresh),
                    getString(R.string.go_offline_option_settings),
            };
        } else if (sortByArtist) {
            lables = new String[] { 
                    getString(R.string.go_offline_option_sort_recent),
                    getString(R.string.go_offline_option_sort_a_to_z),
                    getString(R.string.go_offline_option_sort_album),
                    getString(R.string.go_offline_option_refresh),
                    getString(R.string.go_offline_option_settings),
            };
        } else {
            lables = new String[] { 
                    getString(R.string.go_offline_option_sort_recent),
                    getString(R.string.go_offline_option_sort_album),
                    getString(R.string.go_offline_option_sort_artist),
                    getString(R.string.go_offline_option_refresh),
                    getString(R.string.go_offline_option_settings),
            };
        }
        
        try {
            OptionsPopup popup = new OptionsPopup(getActivity(), lables , null,true);
            popup.setOptionListener(new OptionsPopup.OptionSelectionListener() {
                
                @Override
                public void onOptionSelected(String text) {}

                @Override
                public void onOptionIndexSelected(int position) {
                    
                    // The choice is matched by label text, not by index, because positions shift
                    // with the active sort. For example, index 0 is A–Z when recent is active but
                    // recent otherwise.
                    if (lables[position].equals(getString(R.string.go_offline_option_sort_recent))) {
                        
                        sortByAlbum = false;
                        sortByArtist = false;
                        sortByRecent = true;
                        
                        sortOptionView.setText(R.string.sort_by_recent);
                        
                        // Recent order exists only as the order of the device query, so it is
                        // restored by reloading rather than by sorting.
                        reloadRequired = true;
                        startLoad();
                        
                    } else if (lables[position].equals(getString(R.string.go_offline_option_sort_a_to_z))) {
                        sortByRecent = false;
                        sortByAlbum = false;
                        sortByArtist = false;
                        
                        sortOptionView.setText(R.string.sort_by_a_z);
                        
                        // Reorders the loaded list in place and notifies the existing adapter,
                        // with no device query. When nothing is loaded, only the flags and the
                        // label change.
                        if (displayedItems != null && displayedItems.size() > 0) {
                            sortByTitle();
                            adapter.notifyDataSetChanged();
                        }
                    } else if (lables[position].equals(getString(R.string.go_offline_option_sort_album))) {
                        sortByRecent = false;
                        sortByArtist = false;
                        sortByAlbum = true;
                        
                        sortOptionView.setText(R.string.sort_by_album);

                        if (displayedItems != null && displayedItems.size() > 0) {
                            sortByAlbumName();
                            adapter.notifyDataSetChanged();
                        }
                        
                    } else if (lables[position].equals(getString(R.string.go_offline_option_sort_artist))) {
                        sortByRecent = false;
                        sortByArtist = true;
                        sortByAlbum = false;
                        
                        sortOptionView.setText(R.string.sort_by_artist);

                        if (displayedItems != null && displayedItems.size() > 0) {
                            sortByArtistName();
                            adapter.notifyDataSetChanged();
                        }
                        
                    } else if (lables[position].equals(getString(R.string.go_offline_option_refresh))) {
                        // Refresh keeps the current sort flags, so the loader reapplies the active
                        // sort to the newly queried list.
                        reloadRequired = true;
                        startLoad();
                    } else if (lables[position].equals(getString(R.string.go_offline_option_settings))) {
                        Intent intent = new Intent(getActivity(), SettingsActivity.class);
                        // The boolean extra tells SettingsActivity it was opened from this
                        // screen's settings option.
                        intent.putExtra("load_save_offline", true);
                        startActivity(intent);
                    }
                   
                }
            });
            
            popup.showAt(anchorView);
        } catch (Exception e) {
            Logger.logException(e);
        }
        
    }
    
    
    @Override
    public void onStart() {
        // Logs the lifecycle event before delegating. Loading is started from setupViews, not
        // here.
        Logger.logMessage("DownloadsOnDeviceFragment :::::::::::::::::::::::::::::::::::::: onStart");
        super.onStart();
    }
    
}
