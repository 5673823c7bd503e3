/*
 * Lists the albums cached for offline listening, inside a tabbed downloads screen, with sorting,
 * ad rows, a continue-listening strip and a go-pro footer. onStart reads the cached albums on a
 * background thread into sourceMediaSetDetails, copies them into the inherited mediaSetDetails
 * list on the UI thread and hands that list to AlbumsAdapter. When online, it also requests a home
 * listing with this fragment as the ResponseListener, and onSuccess passes that listing to the
 * adapter for its continue-listening row. A broadcast receiver registered in initViews repeats the
 * reload whenever an album is cached or updated. onDestroyView unregisters that receiver.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.api.BackgroundExecutor;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.AdManager;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus;
import com.ixtania.myplay.activity.data.dao.ads.AdUnits;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MediaDetailsFragment;
import com.ixtania.myplay.activity.ui.SettingsActivity;
import com.ixtania.myplay.activity.ui.adapters.HomeListingAdapter5;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.MediaOptionsPopup4;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.OptionsPopup;
import com.ixtania.myplay.activity.util.RecyclerScrollListener;
import com.ixtania.myplay.activity.util.ScreenTracker;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the albums saved for offline listening.
 */
public class DownloadAlbumsFragment extends OfflineMediaFragment  implements ResponseListener {

    private final String logTag = "DownloadsAlbumsFragment";
    /**
     * Registered once in initViews and unregistered in onDestroyView; the null check in both
     * places keeps the pairing balanced across repeated view creation.
     */
    private AlbumCacheReceiver cacheReceiver;
    /**
     * True shows albums in the order the cache returned them. False keeps mediaSetDetails sorted
     * by title, ignoring case. onStart resets it to true on every start.
     */
    private boolean sortByRecent = true;
    /**
     * Built in initViews over the freshly created mediaSetDetails list; every later refresh goes
     * through updateAlbums, which rebuilds the adapter's own row list.
     */
    private AlbumsAdapter albumsAdapter;

    /**
     * Pushes the current mediaSetDetails into the adapter, which copies them and re-inserts ad
     * rows. The null check covers calls made before initViews has built the adapter.
     */
    @Override
    public void refreshAdapter() {
        if (albumsAdapter != null) {
            Logger.logWarning("DownloadMusicFragment", "DownloadsPlaylistsFragment " + "playlistsAdapter");

            albumsAdapter.updateAlbums(mediaSetDetails);
        }
    }


    /**
     * Creates a new, empty mediaSetDetails list before the adapter so both start out sharing that
     * list; the rows appear once onStart or the receiver fills it.
     */
    @Override
    void initViews(View v) {
        mediaSetDetails = new ArrayList<>();
        albumsAdapter = new AlbumsAdapter(mediaSetDetails);
        getListView().setAdapter(albumsAdapter);
        // The receiver survives until onDestroyView clears it, so a second initViews call without
        // a destroy does not register a duplicate.
        if (cacheReceiver == null) {
            cacheReceiver = new AlbumCacheReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.ixtania.myplay.activity.intent.action.album_cached");
            filter.addAction("com.ixtania.myplay.activity.intent.action.album_updated");
            // From API 33 the flagged overload marks the receiver as not exported, so broadcasts
            // sent by other apps are not delivered to it; older levels use the plain overload.
            if (android.os.Build.VERSION.SDK_INT >= 33) {
                getContext().registerReceiver(cacheReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getContext().registerReceiver(cacheReceiver, filter);
            }
        }
        // The hint is read through the activity's resources, so the fragment must be attached when
        // initViews runs.
        searchBox.setHint(getActivity().getResources().getString(R.string.download_search_hint_album));
        setupSearchBox();
    }

    /**
     * Both parameters go unused; the method only re-applies the A-Z order to mediaSetDetails when
     * sortByRecent is false. In recent mode the loaded order is left untouched.
     */
    @Override
    void onDataLoaded(ArrayList<MediaItem> mediaItems, final ArrayList<MediaSetDetails> PlayLists) {

        if (!sortByRecent) {
            if (mediaSetDetails.size() > 0) {
                Collections.sort(mediaSetDetails, new Comparator<MediaSetDetails>() {
                    @Override
                    public int compare(MediaSetDetails o1, MediaSetDetails o2) {
                        // A title that throws, for example a null first title, is logged and
                        // counted as equal to the other instead of aborting the sort.
                        int r = 0;
                        try {
                            r = o1.getTitle().compareToIgnoreCase(o2.getTitle());
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                        return r;
                    }
                });
            }

        }
    }

    /**
     * Despite its name, this only sets the sort label to match sortByRecent. showSortOptions calls
     * it after each toggle so the label follows the new mode.
     */
    @Override
    void loadData() {
        if (sortByRecent) {
            sortOption.setText(R.string.sort_by_recent);
        } else {
            sortOption.setText(R.string.sort_by_a_z);
        }
    }


    /**
     * The first popup entry always offers the mode not currently in use. While sorting by recent
     * it offers A-Z, and otherwise it offers recent. The second entry is always settings, so index
     * 0 toggles the mode and any other index opens settings.
     */
    @Override
    void showSortOptions(View view) {
        final String[] goOfflineSortByList = {getString(R.string.go_offline_option_sort_a_to_z), getString
                (R.string.go_offline_option_settings)};
        // Starts as the A-Z list and is replaced only in A-Z mode, giving exactly two entries in
        // either case.
        String[] goOfflineSortListRecent = goOfflineSortByList;
        if (!sortByRecent) {
            goOfflineSortListRecent = new String[]{getString(R.string.go_offline_option_sort_recent), getString
                    (R.string.go_offline_option_settings)};
        }

        try {
            OptionsPopup optionsPopup = new OptionsPopup(getActivity(), goOfflineSortListRecent, null, true);
            optionsPopup.setOptionListener(new OptionsPopup.OptionSelectionListener() {
                @Override
                public void onOptionIndexSelected(int selected) {
                    //User Clicked on the item.
                    if (selected == 0) {
                        // Switching to A-Z sorts mediaSetDetails in place with the same
                        // case-insensitive title comparator that onDataLoaded uses.
                        if (sortByRecent) {
                            sortByRecent = false;
                            if (mediaSetDetails.size() > 0) {
                                Collections.sort(mediaSetDetails, new Comparator<MediaSetDetails>() {
                                    @Override
                                    public int compare(MediaSetDetails o1, MediaSetDetails o2) {
                                        int r = 0;
                                        try {
                                            r = o1.getTitle().compareToIgnoreCase(o2.getTitle());
                                        } catch (Exception e) {
                                            Logger.logException(e);
                                        }
                                        return r;
                                    }
                                });
                            }
                            // An empty list skips the adapter update, so the adapter keeps
                            // whatever rows it last had.
                            if (mediaSetDetails.size() > 0) {
                                albumsAdapter.updateAlbums(mediaSetDetails);
                            }
                        } else {
                            // Switching back to recent cannot reverse the sort in place. It
                            // restores the cached order by copying sourceMediaSetDetails back into
                            // mediaSetDetails and then calls the inherited startSearch.
                            sortByRecent = true;
                            mediaSetDetails.clear();
                            mediaSetDetails.addAll(new ArrayList<>(sourceMediaSetDetails));
                            startSearch();
                        }
                        // Runs after either branch so the visible sort label matches the flag just
                        // changed.
                        loadData();
                    } else {
                        // Any index other than 0 opens settings, with an extra asking it to show
                        // the offline-saving section.
                        Intent intent = new Intent(getActivity(), SettingsActivity.class);
                        intent.putExtra("load_save_offline", true);
                        startActivity(intent);
                    }
                }

                @Override
                public void onOptionSelected(String option) {
                }
            });
            optionsPopup.showAt(view);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }


    /**
     * Unregisters before calling super, while getContext still returns the context used for
     * registering; nulling the field lets a later initViews register again.
     */
    @Override
    public void onDestroyView() {
        if (cacheReceiver != null) {
            getContext().unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        super.onDestroyView();
    }

    /**
     * Failed home-listing requests are ignored, so the continue-listening row keeps its previous
     * listings or stays hidden.
     */
    @Override
    public void onFailure(int requestCode, ApiClient.ErrorType errorType, String errorMessage) {

    }

    /**
     * The cache read happens off the UI thread. The list swap, adapter update and listing request
     * are then posted back to the UI thread, since they touch views and shared lists.
     */
    @Override
    public void onStart() {
        super.onStart();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Replaces the whole source list; mediaSetDetails is rebuilt from it rather than
                // shared, so sorting mediaSetDetails never reorders the source.
                sourceMediaSetDetails = AudioCacheManager.getCachedAlbums(getContext());

                // The fragment may have been detached while the cache was read; without an
                // activity there is no UI thread to post to, so the refresh is skipped.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mediaSetDetails.clear();
                            mediaSetDetails.addAll(new ArrayList<>(sourceMediaSetDetails));
                            if (albumsAdapter != null) {
                                albumsAdapter.updateAlbums(mediaSetDetails);
                            }
                            // The home listing feeds only the continue-listening row, so it is
                            // requested only when online; the answer comes back through onSuccess.
                            if (AppUtils.isOnline()) {
                                dataManager.getHomeListing(DownloadAlbumsFragment.this, MediaType.ALBUM, null);
                            }
                        }
                    });
                }
                sortByRecent = true;
                if (getActivity() != null) {
                    // Both runnables are posted from the same background thread, so the UI thread
                    // runs them in that order. The size reported here is the one after the list
                    // refresh above.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The parent is expected to be a DownloadSwipeFragment, and 2 is the
                            // tab index passed for albums. A different parent makes the cast
                            // throw, which is logged.
                            try {
                                ((DownloadSwipeFragment) getParentFragment()).onSizeChanged(2, mediaSetDetails.size());
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Nothing is shown while a request starts; the list stays as it is until onSuccess.
     */
    @Override
    public void onStart(int requestCode) {

    }

    /**
     * Only request code 200457 is handled here. Every other code falls through to the empty
     * default branch.
     */
    @Override
    public void onSuccess(int requestCode, Map<String, Object> response) {
        switch (requestCode) {
            case 200457:
                try {
                    // The response map is expected to hold a HomeListingResponse under the
                    // "response" key. A missing value or a different type ends up in the catch
                    // block below.
                    HomeListingResponse homeListingResponse = (HomeListingResponse) response.get("response");
                    if (albumsAdapter != null) {
                        // The host activity becomes the click listener for the continue-listening
                        // items; a host that is not a HomeActivity throws, and the listings are
                        // then not set.
                        albumsAdapter.setListener((HomeActivity) getActivity());
                        albumsAdapter.setHomeListings(homeListingResponse.getListings());
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
                break;

            default:
                break;
        }

    }


    /**
     * This is the ViewHolder containing the corresponding views in each row.
     */
    private class AlbumViewHolder extends RecyclerView.ViewHolder {
        /**
         * queueLine is the row's root. Binding stores the holder, the album and the adapter
         * position on it as tags, and onClick reads them back.
         */
        RelativeLayout queueLine;
        ImageView playButton;
        TextView topText;
        TextView subtitleText;
        ImageButton deleteButton;
        ImageView thumbnail;
        ImageButton moreButton;
        ProgressBar loadingIndicator;
        CustomCacheStateProgressBar cacheStateBar;
        /**
         * Binding always hides this overlay, so album rows here are never shown as disabled.
         */
        public View disableOverlay;

        /**
         * Looks up each child of the list_item_downloads row once, so later binds avoid repeated
         * findViewById calls.
         */
        public AlbumViewHolder(View v) {
            super(v);
            this.queueLine = (RelativeLayout) v.findViewById(R.id.relativelayout_player_queue_line);
            this.playButton = (ImageView) v.findViewById(R.id.media_details_track_button_play);
            this.topText = (TextView) v.findViewById(R.id.player_queue_line_top_text);

            this.subtitleText = (TextView) v.findViewById(R.id.player_queue_text_media_type_and_name);
            this.deleteButton = (ImageButton) v.findViewById(R.id.player_queue_line_button_delete);
            this.thumbnail = (ImageView) v.findViewById(R.id.player_queue_media_image);
            this.moreButton = (ImageButton) v.findViewById(R.id.player_queue_line_button_more);
            this.loadingIndicator = (ProgressBar) v.findViewById(R.id.player_queu_loading_indicator_handle);
            this.cacheStateBar = (CustomCacheStateProgressBar) v.findViewById(R.id.player_queue_progress_cache_state);
            this.disableOverlay = (View) v.findViewById(R.id.view_disable);
        }


    }

    /**
     * Wraps the container that receives an ad layout during binding; the container is emptied and
     * refilled on each bind.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout adContainer;

        public AdViewHolder(View v) {
            super(v);
            this.adContainer = (RelativeLayout) v.findViewById(R.id.rl_common_ad);
        }
    }

    /**
     * Used for row 0 when mediaSetDetails is empty, showing the "no downloaded albums" text.
     */
    public class HeadingViewHolder extends RecyclerView.ViewHolder {
        public final TextView headingText;

        public HeadingViewHolder(View itemView) {
            super(itemView);
            this.headingText = (TextView) itemView.findViewById(R.id.txt_heading);
        }
    }

    /**
     * Holds the go-pro footer row; binding wires its btn_pro button to the inherited
     * messageListener.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public View footerView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            // The whole inflated row is kept so binding can find the button inside it.
            this.footerView = itemView;
        }
    }

    /**
     * Keeps its own row list, albums, holding the cached albums plus ad placeholder entries. Extra
     * rows for the empty heading, continue listening and the go-pro footer are derived from
     * positions. View types are 0 heading, 1 album, 2 footer, 3 ad and 4 continue listening. The
     * adapter also handles row and more-button clicks itself.
     */
    private class AlbumsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        /**
         * Callbacks from the more-button popup and from row taps. Only show-details and
         * add-to-queue act; every other option is left empty.
         */
        private MediaItemOptionListener optionListener = new MediaItemOptionListener() {


            @Override
            public void onMediaItemOptionShowVideoSelected(MediaItem contentItem, int position) {
            }

            @Override
            public void onMediaItemOptionViewAlubmSelected(MediaItem contentItem, int position) {
            }

            // The tapped item's position counts ad rows, but the details screen pages through
            // albums only. The loop therefore rebuilds an ad-free list and recomputes the position
            // inside it.
            @Override
            public void onMediaItemOptionShowDetailsSelected(MediaItem contentItem, int position) {
                ArrayList<MediaItem> contentItemList = new ArrayList<>();

                for (int i = 0; i < albums.size(); i++) {
                    // Type 1 filters out ad placeholders. Each real album becomes a MediaItem the
                    // same way onClick builds one.
                    if (getItemViewType(i) == 1) { // AlbumViewHolder
                        MediaSetDetails details = albums.get(i);
                        MediaItem mediaItem = new MediaItem(details.getId(), details.getTitle(), "", "",
                                details.getImageUrl(), details.getArtworkUrl(), MediaContentType.MUSIC.toString(),
                                details.getTrackCount(), details.getNumberOfVideos(),
                                details.getImages(), 0, AnalyticsKeys.ScreenSource.offlinealbum.toString());
                        mediaItem.setScreenSource("download_albums");
                        mediaItem.setMediaType(MediaType.ALBUM);
                        contentItemList.add(mediaItem);
                        // For example, with rows [ad, A, B], tapping B arrives as position 2; the
                        // rebuilt list is [A, B], so position becomes 1.
                        if (mediaItem.getId() == contentItem.getId()) {
                            position = contentItemList.size() - 1;
                        }
                    }
                }


                // The details screen is told it was opened from offline content and receives the
                // whole album list and the index, so it can move between albums.
                MediaDetailsFragment fragment = new MediaDetailsFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("EXTRA_MEDIA_ITEM", contentItem);
                bundle.putBoolean("EXTRA_IS_FROM_OFFLINE", true);
                bundle.putString("flurry_source_section", contentItem.getSourceSection());
                bundle.putSerializable("EXTRA_MEDIA_ITEM_ARRAY", contentItemList);
                bundle.putSerializable("EXTRA_MEDIA_ITEM_POS", position);
                fragment.setArguments(bundle);
                try {
                    if (getActivity().isFinishing() || this == null) {
                        return;
                    }
                    // The details fragment is added over the current content with a back-stack
                    // entry, so Back returns to this list. commitAllowingStateLoss lets the commit
                    // go ahead even after the activity has saved its state.
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                            .beginTransaction();
                    fragmentTransaction.add(R.id.home_browse_by_fragmant_container,
                            fragment, "MediaDetailsActivity");
                    fragmentTransaction.addToBackStack("MediaDetailsActivity");
                    fragmentTransaction.commitAllowingStateLoss();
                    // The container is made visible here because adding a fragment to it does not
                    // change its visibility.
                    getActivity().findViewById(R.id.home_browse_by_fragmant_container)
                            .setVisibility(View.VISIBLE);
                    HomeActivity.notifyAllTabsRefresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMediaItemOptionSaveOfflineSelected(MediaItem contentItem, int position) {
            }

            @Override
            public void onMediaItemOptionShareSelected(MediaItem contentItem, int position) {
            }

            // Appends every track of the chosen album to the player queue. Nothing happens if the
            // album has no tracks.
            @Override
            public void onMediaItemOptionAddToQueueSelected(MediaItem contentItem, int position) {
                Logger.logWarning("DownloadsAlbumsFragment", "Add to queue: " + contentItem.getId());

                // Here the position indexes the adapter's own list, ad rows included, which
                // matches the adapter position that onClick gives the popup.
                MediaSetDetails details = albums.get(position);
                if (details != null) {
                    List<Track> albumTracks = details.getTracks(AnalyticsKeys.ScreenSource.offlinealbum.toString());

                    if (albumTracks != null && albumTracks.size() > 0) {
                        // Album items get the artwork URL as their image, and each track is tagged
                        // with the item, the "download_albums" source and the album title before
                        // queuing.
                        if (contentItem.getMediaType() == MediaType.ALBUM) {
                            contentItem.setImageUrl(details.getArtworkUrl());
                            for (Track t : albumTracks) {
                                t.setMediaItem(contentItem);
                                t.setSourceSection("download_albums");
                                t.setAlbumName(details.getTitle());
                            }
                        }

                        // getPlayerBar comes from the parent class. Tracks are queued with a null
                        // second argument and the offline-album source.
                        getPlayerBar().addToQueue(albumTracks, null, AnalyticsKeys.ScreenSource.offlinealbum.toString());

                        // Stores the album's details as default-Gson JSON, keyed by the item id as
                        // text and its media type.
                        AudioCacheManager.saveMediaDetails(getActivity(), contentItem.getId() + "",
                                contentItem.getMediaType().toString(), GsonProvider.getInstance().getGson(GsonProvider
                                        .TYPE_DEFAULT)
                                        .toJson(details));
                    }
                }
            }

            @Override
            public void onMediaItemOptionPlayNowSelected(MediaItem contentItem, int position) {
            }

            @Override
            public void onMediaItemOptionRemoveSelected(MediaItem contentItem, int position) {
            }

            @Override
            public void onMediaItemOptionPlayNextSelected(MediaItem contentItem, int position) {
            }
        };
        /**
         * Obtained once in the constructor and used by ad rows to load each slot.
         */
        private AdManager adManager;
        /**
         * Caches one ad layout per adapter position, so rebinding or scrolling reuses an already
         * loaded ad instead of loading a new one.
         */
        private HashMap<Integer, RelativeLayout> adLayouts = null;
        /**
         * The adapter's own copy, filled by populateAlbums; the list passed in is never modified
         * by the ad insertion.
         */
        private List<MediaSetDetails> albums = new ArrayList<>();
        private ImageLoader imageLoader;
        final int continueListeningRow = 4;
        /**
         * Ad placeholder titles start with this prefix followed by slot 1, 2 or 3; getItemViewType
         * uses the prefix to pick the ad view type.
         */
        private String adUnitPrefix = "ad_unit_id_";

        /**
         * Maps album id to the number of its tracks found cached. It is filled by worker threads
         * and cleared by AlbumCacheReceiver, so counts are recomputed after the cache changes.
         */
        private HashMap<Long, Integer> offlineCounts = new HashMap<>();

        /**
         * Rows are populated before adLayouts and adManager are set, since populateAlbums only
         * touches the albums list.
         */
        AlbumsAdapter(List<MediaSetDetails> albums) {
            populateAlbums(albums);
            adLayouts = new HashMap<>();
            adManager = AdManager.getInstance(getActivity());
        }

        // Position of the continue listening row.
        private int getAlbumCount(int position) {
            // The argument is not read. The result is the continue-listening row index, which is
            // albums.size() when albums exist and 1 otherwise, matching the view-type rules in
            // getItemViewType.
            return albums != null && albums.size() > 0 ? albums.size() : 1;
        }

        /**
         * Called from a worker thread, so the text change is posted to the UI thread.
         */
        private void showOfflineCount(final TextView textView, final MediaSetDetails details, final int offlineCount) {
            // If the fragment is detached by then, getActivity returns null and this call throws
            // inside the worker, where the exception is logged.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A row rebound to another album keeps its own subtitle.
                        if (textView.getTag() == details)
                            textView.setText(details.getTrackCount() + " Songs - " + offlineCount + " Offline");
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        }

        /**
         * Prefers the artwork URL and falls back to the first URL chosen for the album's images.
         * Binding sets a placeholder drawable first, so a row with no usable URL keeps it.
         */
        private void loadThumbnail(MediaSetDetails details, ImageView imageView) {
            if (details == null) {
                return;
            }
            // Fetches the loader instance on each call rather than caching it at construction.
            this.imageLoader = ImageLoader.getInstance(getActivity());

            // Asks for image URLs with the value 2 for the current screen class; if none come
            // back, the fallback variant is tried with 0.
            String[] contentImages = ImageUrlHelper
                    .getImageUrls(details.getImages(),
                            2, DataManager.getScreenClass());

            if (contentImages == null || contentImages.length == 0) {
                contentImages = ImageUrlHelper.getFallbackImageUrls(details.getImages(), 0,
                        DataManager
                                .getScreenClass());
            }
            // The artwork URL wins whenever it is non-empty; the image list is used only when it
            // is empty.
            if (getActivity() != null && !TextUtils.isEmpty(details.getArtworkUrl())) {
                imageLoader.loadImage(null, details.getArtworkUrl(), imageView, R.drawable.background_media_details_playlist_inside_thumb);
            } else if (contentImages != null && contentImages.length > 0 && !TextUtils.isEmpty(contentImages[0])) {
                imageLoader.loadImage(null, contentImages[0], imageView, R.drawable.background_media_details_playlist_inside_thumb);
            }
        }

        /**
         * Shows "N Songs - M Offline" in the subtitle, either from the offlineCounts cache or by
         * counting cached tracks on a new thread. Rows with no cached tracks keep the plain "N
         * Songs" text set during binding.
         */
        private void loadOfflineCount(final MediaSetDetails details, final TextView tvOffline) {
            // Tags the subtitle with the album it now shows, so showOfflineCount can tell whether
            // the row has been rebound by the time the count is ready.
            tvOffline.setTag(details);
            if (offlineCounts.containsKey(details.getId())) {
                int count = offlineCounts.get(details.getId());
                // A cached zero leaves the subtitle as "N Songs".
                if (count > 0) {
                    tvOffline.setText(details.getTrackCount() + " Songs - " + String.valueOf(offlineCounts.get(details.getId()))
                            + " Offline");
                }
            } else {
                new Thread() { // Counts the album's tracks that are cached
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Logger.logMessage("getDownloadCount ::: " + details.getTitle());
                            List<Track> tracks = details.getTracks(AnalyticsKeys.ScreenSource.offlinealbum
                                    .toString());
                            int downloadCount = 0;
                            // Each track's cache state is looked up by its id as text; only the
                            // CACHED state adds to the count.
                            if (tracks != null && tracks.size() > 0) {
                                for (Track t : tracks) {
                                    CacheStatus.CacheState audioCached = AudioCacheManager.getTrackCacheState(getContext(), String
                                            .valueOf(t.getId()));
                                    if (audioCached == CacheStatus.CacheState.CACHED) {
                                        downloadCount++;
                                    }
                                }
                            }
                            Logger.logMessage("getDownloadCount ::: " + details.getTitle() + " ::: " + downloadCount);
                            // A zero count produces no UI update, but it is still stored below so
                            // the next bind skips the thread.
                            if (downloadCount > 0) {
                                showOfflineCount(tvOffline, details, downloadCount);
                            }
                            // The count is stored after posting the update; until it lands,
                            // another bind of the same album starts a second count.
                            offlineCounts.put(details.getId(), downloadCount);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }

                    }
                }.start();
            }

        }

        /**
         * Rebuilds the adapter's row list from the given albums. Without network use or
         * connectivity, it copies the albums as they are and adds no ad rows. Otherwise it inserts
         * an ad placeholder at index 0 and then every seventh index, so each ad is followed by up
         * to six albums.
         */
        private void populateAlbums(List<MediaSetDetails> albums) {
            // The offline path calls addAll directly, so it expects a non-null list.
            if (!Logger.canUseNetwork(getActivity()) || !AppUtils.isOnline()) {
                {
                    this.albums.clear();
                    this.albums.addAll(albums);
                    return;
                }
            }
            this.albums.clear();
            // An empty or null list leaves albums empty, and the empty-state rows are then derived
            // from positions.
            if (albums != null && albums.size() > 0) {
                this.albums.addAll(albums);

                // Inserts an ad placeholder every 7 rows
                for (int i = 0; i <= this.albums.size(); i += 7) {
                    // The loop bound grows as ads are inserted. With 6 albums, an ad goes in at 0
                    // (size 7), then at 7, the end (size 8), and i = 14 stops. With 10 albums, ads
                    // go in at 0 and 7, giving ad, six albums, ad, four albums.
                    if (i == 0) {
                        // The first placeholder is marked for slot 1. It has id 0 and a PLAYLIST
                        // media type, and it is never treated as an album because of its prefixed
                        // title.
                        MediaSetDetails details = new MediaSetDetails(0, "", "", adUnitPrefix + "1", "", "", "", 0, 0, "", 0, 0, 0, 0,
                                null, null, MediaType.PLAYLIST, "", null, "");
                        this.albums.add(i, details);
                    } else if (i <= 7) {
                        MediaSetDetails details = new MediaSetDetails(0, "", "", adUnitPrefix + "2", "", "", "", 0, 0, "", 0, 0, 0, 0,
                                null, null, MediaType.PLAYLIST, "", null, "");

                        this.albums.add(i, details);
                    } else {
                        MediaSetDetails details = new MediaSetDetails(0, "", "", adUnitPrefix + "3", "", "", "", 0, 0, "", 0, 0, 0, 0,
                                null, null, MediaType.PLAYLIST, "", null, "");

                        this.albums.add(i, details);
                    }
                }
            }
        }


        private ContentClickListener itemListener;

        /**
         * Set from onSuccess with the host activity; it is passed to the continue-listening
         * adapter at bind time.
         */
        public void setListener(ContentClickListener listener) {
            this.itemListener = listener;
        }

        private List<HomeListingData> homeListings = new ArrayList<>();

        /**
         * Copies the listings, then refreshes only the continue-listening row.
         */
        public void setHomeListings(List<HomeListingData> listings) {
            this.homeListings = new ArrayList<>(listings);
            // getAlbumCount always returns at least 1, so the single-row notify is the path taken.
            int position = getAlbumCount(continueListeningRow);
            if (position != -1) {
                notifyItemChanged(position);
            } else {
                notifyDataSetChanged();
            }
        }

        /**
         * Rebuilds rows, ad placeholders included, and redraws everything. Cached ad layouts stay
         * keyed by position.
         */
        public void updateAlbums(List<MediaSetDetails> albums) {

            populateAlbums(albums);
            notifyDataSetChanged();
        }

        /**
         * With no rows there are 3 items for free users (heading, continue listening, footer) and
         * 2 for pro users (no footer). Otherwise there is one extra row for pro users and two for
         * free users.
         */
        @Override
        public int getItemCount() {
            int itemCount;
            if (albums.size() == 0) {
                itemCount = AudioCacheHelper.isProUser(getActivity()) ? 2 : 3;
            } else if (AudioCacheHelper.isProUser(getActivity())) {
                itemCount = albums.size() + 1;
            } else {
                // Reached only when albums is non-empty, so this yields albums.size() + 2, with
                // the footer one row after continue listening.
                itemCount = 0;
                if (albums != null && albums.size() > 0) {
                    itemCount = albums.size() + 2;
                }
            }
            return itemCount;
        }

        /**
         * Maps a position to one of the five row kinds using the adapter list size, so it must
         * agree with getItemCount.
         */
        @Override
        public int getItemViewType(int position) {
            int type;
            // The heading test reads the fragment's mediaSetDetails, not the adapter's albums, so
            // it depends on the two lists being updated together.
            if (DownloadAlbumsFragment.this.mediaSetDetails.size() == 0 && position == 0) {
                type = 0; // HeadingViewHolder

            } else if (albums.size() > position) {
                // Placeholder rows are recognised only by the prefix on their title; an album
                // title starting with the same prefix would be drawn as an ad.
                if (albums.get(position).getTitle().startsWith(adUnitPrefix)) {
                    type = 3; // AdViewHolder;
                } else
                    type = 1; // AlbumViewHolder;
            } else if ((albums.size() == 0 && position == 1) || albums.size() == position) { //ContinueListeningViewHolder
                // Continue listening sits directly after the last album row, or at position 1 in
                // the empty state. Any later position, such as albums.size() + 1, falls through to
                // the footer.
                type = 4;
            } else {
                type = 2; // FooterViewHolder;

            }
            return type;
        }

        /**
         * Dispatches on the holder's class, not on the view type, and falls back to treating any
         * other holder as the footer.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HeadingViewHolder) {
                ((HeadingViewHolder) holder).headingText.setText(DownloadAlbumsFragment.this.getString(R.string.download_no_content_album));
            } else if (holder instanceof AlbumViewHolder) {
                AlbumViewHolder viewHolder = (AlbumViewHolder) holder;
                // Every field is reset on each bind because holders are recycled across albums,
                // ad-free rows included.
                viewHolder.deleteButton.setVisibility(View.GONE);
                viewHolder.thumbnail.setVisibility(View.VISIBLE);
                viewHolder.queueLine.setBackgroundColor(AppUtils.getThemeColor(getActivity(), R.attr.bgColor,
                        R.color.application_background_grey));
                viewHolder.playButton.setImageResource(R.drawable.icon_circle_play_blue_outline);
                viewHolder.playButton.setSelected(false);
                MediaSetDetails playlist = albums.get(position);

                // These tags are what onClick reads back for both the row and its more button.
                viewHolder.queueLine.setTag(R.id.view_tag_view_holder, viewHolder);
                viewHolder.queueLine.setTag(R.id.view_tag_object, playlist);
                viewHolder.queueLine.setTag(R.id.view_tag_position, position);
                viewHolder.queueLine.setOnClickListener(this);
                if (playlist != null) {
                    try {
                        if (playlist.getTitle() != null) {
                            viewHolder.topText.setText(playlist.getTitle());
                            AppUtils.highlightSearchText(viewHolder.topText, DownloadAlbumsFragment.this
                                    .searchQuery, DownloadAlbumsFragment.this.getContext());

                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                }
                // The plain song count is set first and highlighted for the search query;
                // loadOfflineCount may replace it later with the offline count.
                viewHolder.subtitleText.setText(playlist.getTrackCount() + " Songs");
                AppUtils.highlightSearchText(viewHolder.subtitleText, DownloadAlbumsFragment.this
                        .searchQuery, DownloadAlbumsFragment.this.getContext());
                // The subtitle's tag is overwritten here for the new album, so a pending count for
                // the previous album is ignored when it arrives.
                loadOfflineCount(playlist, viewHolder.subtitleText);

                // Clears any image left over from a recycled row before the async load starts.
                viewHolder.thumbnail.setImageResource(R.drawable.background_media_details_playlist_inside_thumb);
                loadThumbnail(playlist, viewHolder.thumbnail);

                viewHolder.moreButton.setVisibility(View.VISIBLE);
                viewHolder.moreButton.setOnClickListener(this);

                viewHolder.thumbnail.setTag(R.id.view_tag_position, position);
                if (PlayerService.instance != null) {
                    PlayerService.instance.getCurrentTrack();
                }

                // Album rows here never show a play button or cache-state bar; only the title,
                // subtitle, thumbnail and more button are shown.
                viewHolder.playButton.setVisibility(View.GONE);
                viewHolder.cacheStateBar.setVisibility(View.GONE);
                viewHolder.queueLine.setEnabled(true);
                viewHolder.disableOverlay.setVisibility(View.GONE);
            } else if (holder instanceof AdViewHolder) {
                // Ad rows hold a placeholder entry whose prefixed title selects the ad slot.
                MediaSetDetails currentAlbum = albums.get(position);

                AdViewHolder adHolder = (AdViewHolder) holder;
                adHolder.adContainer.setVisibility(View.VISIBLE);
                RelativeLayout adLayout = null;
                // Ad layouts are cached by adapter position, and the first bind at a position
                // loads the ad.
                if (adLayouts.containsKey(position)) {
                    adLayout = adLayouts.get(position);
                }
                //Load the ad if it is not cached yet
                if (adLayout == null) {
                    // The ad is loaded into a new layout chosen by the placeholder's slot number
                    // 1, 2 or 3; a title matching none of them leaves the layout empty but still
                    // cached.
                    adLayout = new RelativeLayout(getActivity());
                    if (!TextUtils.isEmpty(currentAlbum.getTitle()) && currentAlbum.getTitle().equals(adUnitPrefix
                            + "1")) {
                        adManager.loadAd(getActivity(), adLayout, AdUnits.AdSlot.My_Playlist_Spot1);
                    } else if (!TextUtils.isEmpty(currentAlbum.getTitle()) && currentAlbum.getTitle().equals
                            (adUnitPrefix + "2")) {
                        adManager.loadAd(getActivity(), adLayout, AdUnits.AdSlot.My_Playlist_Spot2);
                    } else if (!TextUtils.isEmpty(currentAlbum.getTitle()) && currentAlbum.getTitle().equals
                            (adUnitPrefix + "3")) {
                        adManager.loadAd(getActivity(), adLayout, AdUnits.AdSlot.My_Playlist_Spot3);
                    }
                    // Caches the layout even when no slot matched, so later binds at this position
                    // reuse it.
                    adLayouts.put(position, adLayout);
                }
                // An Android view can have only one parent, so a cached ad still attached to a
                // recycled container is detached before it is added here.
                if (adLayout.getParent() != null) {
                    ((RelativeLayout) adLayout.getParent()).removeView(adLayout);
                }
                // Empties the container first so it never holds two ads.
                adHolder.adContainer.removeAllViews();
                adHolder.adContainer.addView(adLayout);
            }else if (holder instanceof ContinueListeningViewHolder) {
                ContinueListeningViewHolder viewHolder = (ContinueListeningViewHolder) holder;
                // Without listings the whole continue-listening block is hidden, but the row still
                // takes its position in the list.
                if (AppUtils.isListEmpty(homeListings)) {
                    viewHolder.itemView.findViewById(R.id.ll_continue_listening).setVisibility(View.GONE);
                } else {
                    // Only the first listing is shown; its title heads the row, and the more
                    // option is hidden in both branches.
                    HomeListingData listingData = homeListings.get(0);
                    viewHolder.itemView.findViewById(R.id.ll_continue_listening).setVisibility(View.VISIBLE);
                    viewHolder.setTitle(listingData.getTitle());
                    RecyclerView recyclerView = (RecyclerView) viewHolder.itemView.findViewById
                            (R.id.recycler_view_continue_listening);
                    TextView moreOption = (TextView) viewHolder.itemView.findViewById(R.id.text_more);
                    if (listingData.isMoreHidden()) {
                        moreOption.setVisibility(View.GONE);
                    } else {
                        List listing = listingData.getContent();
                        Logger.logWarning("HomeListingAdapter", "Name:" + listingData.getTitle() + " :: Content Size:" +
                                "" + listing.size());
                        moreOption.setVisibility(View.GONE);
                    }


                    // A new horizontal layout manager is set on every bind.
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                    // A holder without an existing inner adapter gets a new HomeListingAdapter5 in
                    // download mode; otherwise the existing one is given the new listing and click
                    // listener.
                    if (viewHolder.innerAdapter == null || !(viewHolder.innerAdapter instanceof HomeListingAdapter5)) {
                        HomeListingAdapter5 listAdapter = new HomeListingAdapter5(getActivity(), listingData);
                        listAdapter.setDownloadMode(true);
                        listAdapter.setItemClickListener(itemListener);
                        recyclerView.setAdapter(listAdapter);
                    } else {
                        HomeListingAdapter5 viewAdapter = (HomeListingAdapter5) viewHolder.innerAdapter;
                        Logger.logWarning("HomeContentListingAdapter", "HomeContentListingAdapter: Available :: ");
                        viewAdapter.setItemClickListener(itemListener);
                        viewAdapter.setListingData(listingData);
                    }
                    // Attaches the scroll listener, labelled with the listing title, on each bind.
                    RecyclerScrollListener.attachTo(getActivity(), recyclerView, listingData.getTitle());
                }
            } else {
                FooterViewHolder defaultViewHolder = (FooterViewHolder) holder;
                View footer = defaultViewHolder.footerView;
                // The footer button hands the pro upgrade to the inherited messageListener.
                footer.findViewById(R.id.btn_pro).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageListener.onProClick();
                    }
                });
            }
        }

        /**
         * Handles taps on album rows and on their more buttons. Both rebuild a MediaItem from the
         * tags that onBindViewHolder stored on the row.
         */
        @Override
        public void onClick(final View v) {
            // The keyboard may be open from the search box, so it is hidden before any navigation
            // or popup.
            AppUtils.hideKeyboard(getActivity());
            int viewId = v.getId();
            if (viewId == R.id.relativelayout_player_queue_line) {
                {
                    // The position includes ad rows; the details callback maps it to the ad-free
                    // index.
                    int position = (int) v.getTag(R.id.view_tag_position);
                    MediaSetDetails details = (MediaSetDetails) v.getTag(R.id.view_tag_object);

                    MediaItem item = new MediaItem(details.getId(), details.getTitle(), "", "",
                            details.getImageUrl(), details.getArtworkUrl(), MediaContentType.MUSIC.toString(),
                            details.getTrackCount(), details.getNumberOfVideos(),
                            details.getImages(), 0, AnalyticsKeys.ScreenSource.offlinealbum.toString());
                    item.setScreenSource("download_albums");
                    item.setMediaType(MediaType.ALBUM);

                    // Reports the tap with a 1-based position, which includes any ad rows above.
                    CommonAnalytics.trackArtworkTapped(ScreenTracker.getCurrentScreen(), AppUtils.getAnalyticsContentType
                            (item), AppUtils.getAnalyticsContentName(item), position + 1);
                    optionListener.onMediaItemOptionShowDetailsSelected(item, position);
                }
            } else if (viewId == R.id.player_queue_line_button_more) {
                {
                    // The tags live on the row root, and the code relies on the more button
                    // sitting three parents below it in list_item_downloads.
                    RelativeLayout rl = (RelativeLayout) v.getParent().getParent().getParent();
                    final int position = (int) rl.getTag(R.id.view_tag_position);
                    MediaSetDetails details = (MediaSetDetails) rl.getTag(R.id.view_tag_object);
                    MediaItem item = new MediaItem(details.getId(), details.getTitle(), "", "",
                            details.getImageUrl(), details.getArtworkUrl(), MediaContentType.MUSIC.toString(),
                            details.getTrackCount(), details.getNumberOfVideos(),
                            details.getImages(), 0, AnalyticsKeys.ScreenSource.offlinealbum.toString());
                    item.setScreenSource("download_albums");
                    item.setMediaType(MediaType.ALBUM);

                    MediaOptionsPopup4 menu = new MediaOptionsPopup4(getActivity(),
                            1, item,
                            position, optionListener, getActivity(),
                            AnalyticsKeys.ScreenSource.offlinealbum
                                    .toString(), true);

                    menu.showPopup(v);
                    // Disabling the button while its popup is open stops a second popup from being
                    // opened by another tap.
                    v.setEnabled(false);
                    // The dismiss listener restores the button whichever way the popup closes.
                    menu.setDismissListener(new MediaOptionsPopup4.DismissListener() {
                        @Override
                        public void onDismiss() {
                            v.setEnabled(true);
                        }
                    });
                }
            }
        }


        /**
         * Builds a holder for each view type from getItemViewType. Type 2 and any unknown type get
         * the footer.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            if (viewType == 0) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .text_layout, parent, false);
                viewHolder = new HeadingViewHolder(itemView);
            } else if (viewType == 1) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .list_item_downloads, parent, false);
                viewHolder = new AlbumViewHolder(itemView);
            } else if (viewType == 3) {
                // Ad and continue-listening rows are inflated without a parent, so their layout
                // params do not come from the RecyclerView.
                View itemView = LayoutInflater.from(getActivity()).inflate(R.layout
                        .include_common_ads, null);
                viewHolder = new AdViewHolder(itemView);
            } else if (viewType == 4) {

                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .list_item_home_content_listing, null);
                viewHolder = new ContinueListeningViewHolder(itemView);
                // Because that inflation had no parent, full width and wrap-content height are set
                // here.
                itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            } else {
                // The footer offers the pro upgrade; for pro users getItemCount leaves no position
                // for it.
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .list_item_footer_go_pro, parent, false);
                viewHolder = new FooterViewHolder(itemView);

            }
            return viewHolder;
        }


    }

    /**
     * Holds the continue-listening row; the nested RecyclerView and more text are looked up at
     * bind time rather than here.
     */
    private class ContinueListeningViewHolder extends RecyclerView.ViewHolder {
        /**
         * Checked at bind time to decide whether a HomeListingAdapter5 can be reused.
         */
        public RecyclerView.Adapter innerAdapter;

        public ContinueListeningViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Looks up the title view on each call instead of keeping a reference.
         */
        public void setTitle(String title) {
            TextView textTitle = (TextView) itemView.findViewById(R.id.text_title);
            textTitle.setText(title);
        }
    }

    /**
     * Reloads the cached albums whenever one of the two album actions arrives, registered in
     * initViews for exactly these actions.
     */
    private class AlbumCacheReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Repeats the action check even though the filter already limits delivery to these two
            // actions.
            if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.album_cached") || intent.getAction().equals(
                    "com.ixtania.myplay.activity.intent.action.album_updated")) {
                // onReceive runs on the main thread for this registration, so this cache read
                // blocks the UI while it runs, unlike the one in onStart.
                sourceMediaSetDetails = AudioCacheManager.getCachedAlbums(getContext());

                mediaSetDetails.clear();
                // Cached offline counts are dropped so each row recounts its cached tracks on its
                // next bind.
                albumsAdapter.offlineCounts.clear();
                mediaSetDetails.addAll(new ArrayList<>(sourceMediaSetDetails));
                // Unlike the sort menu, this reload does not reset sortByRecent. The restored
                // cached order is passed to the inherited startSearch, and the adapter is not
                // updated directly here.
                startSearch();
                // The continue-listening listing is requested again when online, so its row can
                // change along with the album list.
                if (AppUtils.isOnline()) {
                    dataManager.getHomeListing(DownloadAlbumsFragment.this, MediaType.ALBUM, null);
                }

            }
        }
    }
}
