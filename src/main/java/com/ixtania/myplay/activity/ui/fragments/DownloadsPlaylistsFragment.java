/*
 * Shows downloaded playlists in a RecyclerView: cached media sets plus user playlists whose cache
 * state is CACHED, with ad placeholder rows, a continue-listening row and, for users who are not
 * pro, a go-pro footer. onStart and two broadcast receivers call updateListPadding. That method
 * reads the cache on a background thread, then on the UI thread replaces sourceMediaSetDetails and
 * mediaSetDetails, calls startSearch and, when online, requests the playlist home listing. The
 * reply reaches onSuccess and fills the continue-listening row. sourceMediaSetDetails keeps load
 * order so the recent sort can be restored, while mediaSetDetails is the list that gets sorted and
 * shown. PlaylistsAdapter copies that list, inserts ad rows and turns each tapped entry into a
 * MediaItem, which opens a details fragment or an options popup.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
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
import com.ixtania.myplay.activity.api.BackgroundExecutor;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.AdManager;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheDatabase;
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
import com.ixtania.myplay.activity.playlist.Playlist;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MediaDetailsFragment;
import com.ixtania.myplay.activity.ui.SettingsActivity;
import com.ixtania.myplay.activity.ui.adapters.HomeListingAdapter5;
import com.ixtania.myplay.activity.ui.dialog.CreatePlaylistDialog;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.MediaOptionsPopup4;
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
 * Fragment displaying list of cached playlists summarized.
 */
public class DownloadsPlaylistsFragment extends OfflineMediaFragment implements ResponseListener {

    /**
     * Log tag used by the add-to-queue handler of the options menu.
     */
    private final String TAG = "DownloadsPlaylistsFragment";
    /**
     * Created once in initViews; refreshAdapter and onSuccess check it for null before using it.
     */
    private PlaylistsAdapter playlistsAdapter;
    /**
     * Registered on the Context in initViews and unregistered and nulled in onDestroyView; the
     * null check in initViews stops a second registration while one is live.
     */
    private PlaylistCachedReceiver playlistCachedReceiver;
    /**
     * Kept so that onDestroyView unregisters playlistCreateReceiver through the same
     * LocalBroadcastManager that registered it.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Registered with LocalBroadcastManager in initViews, under the same null-check rule as
     * playlistCachedReceiver.
     */
    private PlaylistCreateReceiver playlistCreateReceiver;

    /**
     * True keeps playlists in load order and labels the sort as recent; false sorts them by title
     * A to Z. It is read by onDataLoaded, loadData and showSortOptions.
     */
    private boolean sortRecent = true;
    /**
     * Marks ad placeholder rows. setItems builds placeholders from it plus slot digit 1, 2 or 3,
     * getItemViewType treats any title starting with it as an ad row, and onBindViewHolder maps
     * the digit to an AdSlot.
     */
    private String adUnitPrefix = "ad_unit_id_";

    @Override
    void initViews(View view) {
        // mediaSetDetails starts empty. The adapter copies it into its own list, so later changes
        // to mediaSetDetails reach the screen only through updateItems.
        mediaSetDetails = new ArrayList<MediaSetDetails>();
        playlistsAdapter = new PlaylistsAdapter(mediaSetDetails);
        getListView().setAdapter(playlistsAdapter);

        if (playlistCachedReceiver == null) {
            playlistCachedReceiver = new PlaylistCachedReceiver();
            // Either cache action, for store playlists or user playlists, makes
            // PlaylistCachedReceiver reload the list.
            IntentFilter intentFilter = new IntentFilter("com.ixtania.myplay.activity.intent.action.playlist_cached");
            intentFilter.addAction("com.ixtania.myplay.activity.intent.action.user_playlist_cached");
            // From API 33 an export flag can be passed. RECEIVER_NOT_EXPORTED keeps broadcasts
            // from other apps away from this receiver, and older versions fall back to the
            // two-argument form.
            if (Build.VERSION.SDK_INT >= 33) {
                getContext().registerReceiver(playlistCachedReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getContext().registerReceiver(playlistCachedReceiver, intentFilter);
            }
        }

        searchBox.setHint(getActivity().getResources().getString(R.string.download_search_hint_playlist));

        setupSearchBox();

        // Creating a playlist is allowed only online, so an offline tap shows the offline message
        // instead of opening CreatePlaylistDialog.
        if (createPlaylistView != null) {
            createPlaylistView.setVisibility(View.VISIBLE);
            createPlaylistView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AppUtils.isOnline()) {
                        AppUtils.showOfflineMessage(getActivity());
                    } else {
                        new CreatePlaylistDialog(DownloadsPlaylistsFragment.this.getActivity()).show();
                    }
                }
            });
        }

        // The instance is stored in a field so onDestroyView can unregister through it. The filter
        // here holds only the create-state action.
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        if (playlistCreateReceiver == null) {
            playlistCreateReceiver = new PlaylistCreateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_playlist_item_create_state_changed");
            localBroadcastManager.registerReceiver(playlistCreateReceiver, intentFilter);
        }
    }

    @Override
    void onDataLoaded(ArrayList<MediaItem> items, ArrayList<MediaSetDetails> setDetails) {
        // Only the A to Z mode sorts; in recent mode the list keeps load order. Titles are
        // compared ignoring case, so apple, Banana, cherry stay in that order. A comparison that
        // throws, for example on a null title, is logged and counts as equal.
        if (!sortRecent) {
            if (mediaSetDetails.size() > 0) {
                Collections.sort(mediaSetDetails, new Comparator<MediaSetDetails>() {
                    @Override
                    public int compare(MediaSetDetails s1, MediaSetDetails s2) {
                        int res = 0;
                        try {
                            res = s1.getTitle().compareToIgnoreCase(s2.getTitle());
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                        return res;
                    }
                });
            }
        }
    }

    @Override
    void loadData() {
        // Only sets the sort label to match sortRecent; no data is read here.
        if (sortRecent) {
            sortOption.setText(R.string.sort_by_recent);
        } else {
            sortOption.setText(R.string.sort_by_a_z);
        }
    }

    @Override
    void showSortOptions(View v) {
        // Each array has two entries. Index 0 switches to the other sort mode and index 1 opens
        // settings, so the listener below acts on the index alone and not on the title.
        String[] sortRecentNames = {getString(R.string.go_offline_option_sort_a_to_z), getString(R.string.go_offline_option_settings)};
        String[] sortAtoZNames = {getString(R.string.go_offline_option_sort_recent), getString(R.string.go_offline_option_settings)};
        String[] _sortNames = sortRecentNames;
        if (!sortRecent) {
            _sortNames = sortAtoZNames;
        }

        // A failure while building or showing the popup is logged, and no popup appears.
        try {
            OptionsPopup optionsPopup = new OptionsPopup(getActivity(), _sortNames, null, true);
            optionsPopup.setOptionListener(new OptionsPopup.OptionSelectionListener() {
                @Override
                public void onOptionIndexSelected(int position) {
                    // Position 0 toggles the sort mode, whichever label it carries.
                    if (position == 0) {
                        if (sortRecent) {
                            // Switching to A to Z sorts mediaSetDetails in place and pushes it to
                            // the adapter, which rebuilds its copy and re-inserts ad rows. An
                            // empty list is left as it is.
                            sortRecent = false;
                            if (mediaSetDetails.size() > 0) {
                                Collections.sort(mediaSetDetails, new Comparator<MediaSetDetails>() {

                                    @Override
                                    public int compare(MediaSetDetails s1, MediaSetDetails s2) {
                                        int res = 0;
                                        try {
                                            res = s1.getTitle().compareToIgnoreCase(s2.getTitle());
                                        } catch (Exception e) {
                                            Logger.logException(e);
                                        }
                                        return res;
                                    }
                                });
                            }

                            if (mediaSetDetails.size() > 0) {
                                playlistsAdapter.updateItems(mediaSetDetails);
                            }
                        } else {
                            // Switching back to recent refills mediaSetDetails from a copy of
                            // sourceMediaSetDetails, which still holds load order, and then calls
                            // startSearch.
                            sortRecent = true;
                            mediaSetDetails.clear();
                            mediaSetDetails.addAll(new ArrayList<MediaSetDetails>(sourceMediaSetDetails));
                            startSearch();
                        }

                        // Refreshes the sort label after either switch, so the label always
                        // matches the new value of sortRecent.
                        loadData();

                    } else {
                        // go to settings
                        Intent intent = new Intent(getActivity(), SettingsActivity.class);
                        // Extra passed to SettingsActivity along with the intent for the settings
                        // option.
                        intent.putExtra("load_save_offline", true);
                        startActivity(intent);
                    }
                }

                @Override
                public void onOptionSelected(String title) {
                }
            });
            // The popup is anchored to the view that was tapped.
            optionsPopup.showAt(v);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /*
     * Adapter displaying the playlists that are cached.
     */
    private class PlaylistsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

        /**
         * Looked up again through ImageLoader.getInstance on every loadThumbnail call.
         */
        private ImageLoader imageLoader;
        /**
         * Click listener handed to the inner continue-listening adapter. onSuccess sets it to the
         * hosting HomeActivity.
         */
        private ContentClickListener listener;
        /**
         * View type of the continue-listening row, which sits right after the last entry of items.
         * The same value is also passed to getSafeCount.
         */
        final int contentViewType = 4;
        /**
         * Ad views keyed by adapter position. Each ad is requested once and then moved between
         * recycled holders instead of being loaded again.
         */
        private HashMap<Integer, RelativeLayout> adLayouts = null;

        /**
         * The adapter's own copy of the playlists, with ad placeholders inserted. Every adapter
         * position below indexes this list, not mediaSetDetails.
         */
        private List<MediaSetDetails> items = new ArrayList<MediaSetDetails>();
        /**
         * Listings from the home-listing reply. Only the first one is shown, in the
         * continue-listening row.
         */
        private List<HomeListingData> homeListings = new ArrayList<>();
        private AdManager adManager;

        /**
         * Handler for the options popup. Only show-details and add-to-queue do anything; the other
         * callbacks are empty.
         */
        private MediaItemOptionListener itemOptionListener = new MediaItemOptionListener() {

            @Override
            public void onMediaItemOptionShowVideoSelected(MediaItem mediaItem, int position) {
            }

            @Override
            public void onMediaItemOptionShowDetailsSelected(MediaItem mediaItem, int position) {
                // Builds a list of playlist rows only (view type 1), skipping ads, and finds the
                // tapped item in it by id so ads do not shift the index. For rows ad, A, B,
                // tapping B at adapter position 2 gives [A, B] and _position 1. If no id matches,
                // the passed position is kept.
                ArrayList<MediaItem> mediaItemList = new ArrayList<MediaItem>();
                int _position = position;
                for (int i = 0; i < items.size(); i++) {
                    if (getItemViewType(i) == 1) {
                        MediaSetDetails details = items.get(i);
                        // Each entry is converted the same way as in onClick, so ids compared
                        // below match the tapped item.
                        MediaItem item = new MediaItem(details.getId(), details.getTitle(), details.getAlbumName(), details.getSingers(), "", "",
                                MediaContentType.MUSIC.toString(),
                                details.getTrackCount(), details.getFavoriteCount(), details.getImages(), 0l, AnalyticsKeys.ScreenSource.offlineplaylist.toString());
                        item.setScreenSource("download_playlists");
                        if (details.getMediaType() == MediaType.MY_PLAYLIST) {
                            item.setPlaylistType(MediaItem.USER_CREATE_PLAYLIST);
                        }
                        item.setMediaType(MediaType.PLAYLIST);
                        mediaItemList.add(item);
                        if (item.getId() == mediaItem.getId()) {
                            _position = mediaItemList.size() - 1;
                        }
                    }
                }

                // The details fragment receives the tapped item, the filtered list and the index,
                // and is flagged as opened from offline content.
                MediaDetailsFragment mediaFragment = new MediaDetailsFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("EXTRA_MEDIA_ITEM", mediaItem);
                bundle.putBoolean("EXTRA_IS_FROM_OFFLINE", true);
                bundle.putString("flurry_source_section", mediaItem.getSourceSection());
                bundle.putSerializable("EXTRA_MEDIA_ITEM_ARRAY", mediaItemList);
                bundle.putSerializable("EXTRA_MEDIA_ITEM_POS", _position);
                mediaFragment.setArguments(bundle);
                try {
                    // Nothing is added while the activity is finishing. The transaction goes on
                    // the back stack so Back returns here, and commitAllowingStateLoss lets it run
                    // even after state is saved, at the cost of losing it on restore.
                    if (!getActivity().isFinishing() && this != null) {
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.add(R.id.home_browse_by_fragmant_container, mediaFragment, "MediaDetailsActivity");
                        ft.addToBackStack("MediaDetailsActivity");
                        ft.commitAllowingStateLoss();
                        // The container that receives the details fragment is made visible along
                        // with it.
                        getActivity().findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
                        HomeActivity.notifyAllTabsRefresh();
                    }
                } catch (Exception e) {
                    // Failures while adding the fragment are printed, and the list stays on
                    // screen.
                    e.printStackTrace();
                }

            }

            @Override
            public void onMediaItemOptionViewAlubmSelected(MediaItem mediaItem, int position) {
            }

            @Override
            public void onMediaItemOptionShareSelected(MediaItem mediaItem, int position) {
            }

            @Override
            public void onMediaItemOptionRemoveSelected(MediaItem mediaItem, int position) {
            }

            @Override
            public void onMediaItemOptionSaveOfflineSelected(MediaItem mediaItem, int position) {
            }

            @Override
            public void onMediaItemOptionPlayNowSelected(MediaItem mediaItem, int position) {
            }

            @Override
            public void onMediaItemOptionPlayNextSelected(MediaItem mediaItem, int position) {
            }

            @Override
            public void onMediaItemOptionAddToQueueSelected(MediaItem mediaItem, int position) {
                Logger.logWarning(TAG, "Add to queue: " + mediaItem.getId());
                // position is the adapter position that onClick gave to MediaOptionsPopup4, so it
                // indexes items, ad rows included.
                MediaSetDetails details = items.get(position);
                if (details != null) {
                    // Nothing is queued or saved when the entry has no tracks for this source.
                    List<Track> tracks = details.getTracks(AnalyticsKeys.ScreenSource.offlineplaylist.toString());
                    if (tracks != null && tracks.size() > 0) {
                        // For playlists, each track is tagged with the playlist item, the download
                        // source and the playlist title, and the item takes the playlist image.
                        if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                            mediaItem.setImageUrl(details.getImageUrl());
                            for (Track track : tracks) {
                                track.setMediaItem(mediaItem);
                                track.setSourceSection("download_playlists");
                                track.setPlaylistName(details.getTitle());
                            }
                        }
                        getPlayerBar().addToQueue(tracks, null, AnalyticsKeys.ScreenSource.offlineplaylist.toString());
                        // After queueing, the details are stored as JSON under the item id and
                        // media type through AudioCacheManager.saveMediaDetails.
                        String jsonString = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(details);
                        AudioCacheManager.saveMediaDetails(getActivity(), "" + mediaItem.getId(), mediaItem.getMediaType().toString(), jsonString);
                    }
                }
            }
        };

        /*
         * Construct a new adapter.
         */
        PlaylistsAdapter(List<MediaSetDetails> items) {
            // The list is passed through setItems so ad rows exist from the first layout;
            // adManager is fetched once here for later ad loads.
            super();

            setItems(items);
            adLayouts = new HashMap<Integer, RelativeLayout>();
            adManager = AdManager.getInstance(getActivity());
        }

        /**
         * The argument is ignored. The result is the size of items, or 1 when items is empty, and
         * that is the position of the continue-listening row in getItemViewType. For example, 5
         * entries give 5, and an empty list gives 1.
         */
        private int getSafeCount(int count) {
            return items != null && items.size() > 0 ? items.size() : 1;
        }

        /**
         * A non-empty getImageUrl is preferred while the fragment is attached. Otherwise the first
         * URL from getImageUrls with 2 is used, falling back to 0 when that gives none. With no
         * URL at all, the placeholder set in onBindViewHolder stays.
         */
        private void loadThumbnail(MediaSetDetails details, ImageView view) {
            if (details != null) {
                imageLoader = ImageLoader.getInstance(getActivity());

                String[] imageUrlPng = ImageUrlHelper.getImageUrls(details.getImages(), 2, DataManager.getScreenClass());
                if (imageUrlPng == null || imageUrlPng.length == 0) {
                    imageUrlPng = ImageUrlHelper.getImageUrls(details.getImages(), 0, DataManager.getScreenClass());
                }

                if (getActivity() != null && !TextUtils.isEmpty(details.getImageUrl())) {
                    imageLoader.loadImage(null, details.getImageUrl(), view, R.drawable.background_media_details_playlist_inside_thumb);
                } else if (imageUrlPng != null && imageUrlPng.length > 0 && !TextUtils.isEmpty(imageUrlPng[0])) {
                    imageLoader.loadImage(null, imageUrlPng[0], view, R.drawable.background_media_details_playlist_inside_thumb);
                }
            }
        }

        private void setItems(List<MediaSetDetails> items) {
            // Ad rows are added only when network use is allowed and the device is online;
            // otherwise the list is copied as it is. An empty list gets no ad rows.
            if (Logger.canUseNetwork(getActivity()) && AppUtils.isOnline()) {
                this.items.clear();
                if (items != null && items.size() > 0) {
                    this.items.addAll(items);
                    // every seventh row is an ad placeholder
                    for (int index = 0; index <= this.items.size(); index += 7) {
                        // Index 0 uses slot 1, index 7 uses slot 2, and every later placeholder
                        // uses slot 3.
                        if (index == 0) {
                            MediaSetDetails details = new MediaSetDetails(0, "", "", adUnitPrefix + "1", "", "", "", 0, 0, "", 0, 0, 0, 0, null, null, MediaType.PLAYLIST, "", null, "");
                            this.items.add(index, details);
                        } else if (index <= 7) {
                            MediaSetDetails details = new MediaSetDetails(0, "", "", adUnitPrefix + "2", "", "", "", 0, 0, "", 0, 0, 0, 0, null, null, MediaType.PLAYLIST, "", null, "");
                            this.items.add(index, details);
                        } else {
                            MediaSetDetails details = new MediaSetDetails(0, "", "", adUnitPrefix + "3", "", "", "", 0, 0, "", 0, 0, 0, 0, null, null, MediaType.PLAYLIST, "", null, "");
                            this.items.add(index, details);
                        }
                    }
                }
            } else {
                this.items.clear();
                this.items.addAll(items);
            }
        }

        /**
         * Stored for the continue-listening row, where each bind passes it to the inner adapter.
         */
        public void setListener(ContentClickListener listener) {
            this.listener = listener;
        }

        /**
         * The listings are copied into a new list, and only the continue-listening row is redrawn;
         * getSafeCount returns its position.
         */
        public void setHomeListings(List<HomeListingData> homeListings) {
            this.homeListings = new ArrayList<>(homeListings);
            int index = getSafeCount(contentViewType);
            if (index != -1) {
                notifyItemChanged(index);
            } else {
                notifyDataSetChanged();
            }
        }

        /**
         * A full refresh is needed because inserting ad rows shifts the positions of every row.
         */
        public void updateItems(List<MediaSetDetails> mediaSetDetails) {
            setItems(mediaSetDetails);
            notifyDataSetChanged();
        }

        /**
         * Non-empty: pro users get items plus one continue-listening row, others also get a
         * footer. Empty: pro users get a heading and the listing row (2), others 3. For example, 4
         * entries for a user who is not pro give 6 rows: 0 to 3 entries, 4 the listing row, 5 the
         * footer.
         */
        @Override
        public int getItemCount() {
            int count = 0;
            if (items.size() == 0) {
                count = (AudioCacheHelper.isProUser(getActivity()) ? 2 : 3);
            } else {
                if (AudioCacheHelper.isProUser(getActivity())) {
                    count = items.size() + 1;
                } else {
                    if (items != null && items.size() > 0) {
                        count = items.size() + 2;
                    }
                }
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // 0 is the no-content heading at position 0 of an empty list. 3 is an ad, 1 is a
            // playlist, and 4 is the listing row at position items.size() (or 1 when empty). 2,
            // the footer, is any later position.
            return items.size() == 0 && position == 0 ? 0
                    : (items.size() > position ?
                    (items.get(position) != null && !TextUtils.isEmpty(items.get(position).getTitle()) && items.get(position).getTitle().startsWith(adUnitPrefix) ? 3
                            : 1)
                    : ((items.size() == 0 && position == 1) || items.size() == position ? contentViewType
                    : 2));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder recyHolder, int position) {
            try {
                // The heading row appears only for an empty list and shows the no-playlists text.
                if (recyHolder instanceof TextHeadingHolder) {
                    TextHeadingHolder holder = (TextHeadingHolder) recyHolder;
                    holder.headingText.setText(getString(R.string.download_no_content_playlist));
                } else if (recyHolder instanceof DownloadItemHolder) {
                    DownloadItemHolder holder = (DownloadItemHolder) recyHolder;

                    // Holders are recycled, so the delete button, background, play icon and its
                    // selection are reset on every bind.
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.thumbnail.setVisibility(View.VISIBLE);

                    holder.row.setBackgroundColor(AppUtils.getThemeColor(getActivity(), R.attr.bgColor,
                            R.color.application_background_grey));
                    holder.playButton.setImageResource(R.drawable.icon_circle_play_blue_outline);
                    holder.playButton.setSelected(false);

                    MediaSetDetails details = items.get(position);
                    // These tags are read back in onClick, by the row tap directly and by the more
                    // button through the row.
                    holder.row.setTag(R.id.view_tag_view_holder, holder);
                    holder.row.setTag(R.id.view_tag_object, details);
                    holder.row.setTag(R.id.view_tag_position, position);
                    holder.row.setOnClickListener(this);

                    if (details != null) {
                        try {
                            if (details.getTitle() != null) {
                                holder.titleText.setText(details.getTitle());
                                // Matches of the current search query are highlighted in the title
                                // and, below, in the subtitle.
                                AppUtils.highlightSearchText(holder.titleText, searchQuery, getContext());
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }

                    // The subtitle is the track count followed by " Songs".
                    holder.subtitleText.setText(details.getTrackCount() + " Songs");
                    AppUtils.highlightSearchText(holder.subtitleText, searchQuery, getContext());
                    holder.thumbnail.setImageResource(R.drawable.background_media_details_playlist_inside_thumb);

                    loadThumbnail(details, holder.thumbnail);
                    holder.moreButton.setVisibility(View.VISIBLE);
                    holder.moreButton.setOnClickListener(this);
                    holder.thumbnail.setTag(R.id.view_tag_position, position);
                    if (PlayerService.instance != null) {
                        PlayerService.instance.getState();
                    }

                    // Play button and cache-state bar stay hidden in this list, and a recycled row
                    // is re-enabled with its overlay hidden.
                    holder.playButton.setVisibility(View.GONE);
                    holder.cacheStateBar.setVisibility(View.GONE);
                    holder.row.setEnabled(true);
                    holder.disabledOverlay.setVisibility(View.GONE);
                } else if (recyHolder instanceof AdHolder) {
                    MediaSetDetails details = items.get(position);
                    AdHolder adHolder = (AdHolder) recyHolder;
                    adHolder.adContainer.setVisibility(View.VISIBLE);
                    RelativeLayout adLayout = null;
                    // A layout cached for this position is reused, so scrolling back to an ad does
                    // not request it again.
                    if (adLayouts.containsKey(position)) {
                        adLayout = adLayouts.get(position);
                    }
                    if (adLayout == null) {
                        adLayout = new RelativeLayout(getActivity());
                        // The slot digit in the title picks the AdSlot. The layout is cached even
                        // when no title matches, and then it stays empty.
                        if (!TextUtils.isEmpty(details.getTitle()) && details.getTitle().equals(adUnitPrefix + "1")) {
                            adManager.loadAd(getActivity(), adLayout, AdUnits.AdSlot.My_Playlist_Spot1);
                        } else if (!TextUtils.isEmpty(details.getTitle()) && details.getTitle().equals(adUnitPrefix + "2")) {
                            adManager.loadAd(getActivity(), adLayout, AdUnits.AdSlot.My_Playlist_Spot2);
                        } else if (!TextUtils.isEmpty(details.getTitle()) && details.getTitle().equals(adUnitPrefix + "3")) {
                            adManager.loadAd(getActivity(), adLayout, AdUnits.AdSlot.My_Playlist_Spot3);
                        }
                        adLayouts.put(position, adLayout);
                    }
                    // A view can have only one parent, so a cached ad still attached to another
                    // recycled holder is detached before it is added here.
                    if (adLayout.getParent() != null) {
                        ((RelativeLayout) adLayout.getParent()).removeView(adLayout);
                    }
                    adHolder.adContainer.removeAllViews();
                    adHolder.adContainer.addView(adLayout);
                } else if (recyHolder instanceof ContinueListeningHolder) {
                    ContinueListeningHolder holder = (ContinueListeningHolder) recyHolder;
                    // With no listings, for example before onSuccess or when offline, the
                    // continue-listening section is hidden.
                    if (AppUtils.isListEmpty(homeListings)) {
                        holder.itemView.findViewById(R.id.ll_continue_listening).setVisibility(View.GONE);
                    } else {
                        // Only the first listing is shown, with its title set on the row header.
                        HomeListingData data = homeListings.get(0);
                        holder.itemView.findViewById(R.id.ll_continue_listening).setVisibility(View.VISIBLE);
                        holder.setTitle(data.getTitle());

                        RecyclerView recyclerViewHomeListingContent = (RecyclerView) holder.itemView.findViewById(R.id.recycler_view_continue_listening);
                        final TextView viewAll = (TextView) holder.itemView.findViewById(R.id.text_more);

                        // The more link ends up hidden in both branches; the content size is only
                        // logged.
                        if (data.isMoreHidden()) {
                            viewAll.setVisibility(View.GONE);
                        } else {
                            List contents = data.getContent();
                            Logger.logWarning("HomeListingAdapter", "Name:" + data.getTitle() + " :: Content Size:" + contents.size());
                            viewAll.setVisibility(View.GONE);
                        }

                        // A horizontal LinearLayoutManager is set anew on each bind.
                        recyclerViewHomeListingContent.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                        // A HomeListingAdapter5 already held by the holder is refreshed with the
                        // listener and data. Otherwise a new one in download mode is attached to
                        // the inner list.
                        if (holder.innerAdapter != null && holder.innerAdapter instanceof HomeListingAdapter5) {
                            HomeListingAdapter5 listingAdapter = (HomeListingAdapter5) holder.innerAdapter;
                            Logger.logWarning("HomeContentListingAdapter", "HomeContentListingAdapter: Available :: ");
                            listingAdapter.setItemClickListener(listener);
                            listingAdapter.setListingData(data);
                        } else {
                            HomeListingAdapter5 innerAdapter = new HomeListingAdapter5(getActivity(), data);
                            innerAdapter.setDownloadMode(true);
                            innerAdapter.setItemClickListener(listener);
                            recyclerViewHomeListingContent.setAdapter(innerAdapter);
                        }

                        // A scroll listener is attached to the inner list with the listing title
                        // on each bind.
                        RecyclerScrollListener.attachTo(getActivity(), recyclerViewHomeListingContent, data.getTitle());
                    }
                } else {
                    // Any other holder is the go-pro footer, whose button forwards to
                    // messageListener.onProClick.
                    FooterHolder holder = (FooterHolder) recyHolder;

                    View footer = holder.root.findViewById(R.id.btn_pro);
                    footer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageListener.onProClick();
                        }
                    });
                }
            } catch (Exception e) {
                // A failing bind is printed, and the row keeps whatever it showed before.
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            try {
                // Any tap hides the keyboard first, so a search keyboard does not cover the next
                // screen.
                AppUtils.hideKeyboard(getActivity());
                int viewId = v.getId();
                // A tap on the row itself opens details for the entry stored in the row tags.
                if (viewId == R.id.relativelayout_player_queue_line) {
                    int itemPosition = (int) v.getTag(R.id.view_tag_position);
                    MediaSetDetails details = (MediaSetDetails) v.getTag(R.id.view_tag_object);
                    // MY_PLAYLIST entries are marked as user-created, and every entry gets media
                    // type PLAYLIST so details and queueing treat it as a playlist.
                    MediaItem item = new MediaItem(details.getId(), details.getTitle(), details.getAlbumName(), details.getSingers(), "", "",
                            MediaContentType.MUSIC.toString(),
                            details.getTrackCount(), details.getFavoriteCount(), details.getImages(), 0l, AnalyticsKeys.ScreenSource.offlineplaylist.toString());
                    item.setScreenSource("download_playlists");
                    if (details.getMediaType() == MediaType.MY_PLAYLIST) {
                        item.setPlaylistType(MediaItem.USER_CREATE_PLAYLIST);
                    }
                    item.setMediaType(MediaType.PLAYLIST);
                    // Analytics receives a one-based position, which counts ad rows because it is
                    // the adapter position.
                    CommonAnalytics.trackArtworkTapped(ScreenTracker.getCurrentScreen(), AppUtils.getAnalyticsContentType(item),
                            AppUtils.getAnalyticsContentName(item), itemPosition + 1);
                    itemOptionListener.onMediaItemOptionShowDetailsSelected(item, itemPosition);
                } else if (viewId == R.id.player_queue_line_button_more) {
                    // The more button is three parents below the row, so the row tags set in
                    // onBindViewHolder supply the position and entry.
                    RelativeLayout row = (RelativeLayout) v.getParent().getParent().getParent();
                    int position = (int) row.getTag(R.id.view_tag_position);
                    MediaSetDetails details2 = (MediaSetDetails) row.getTag(R.id.view_tag_object);

                    MediaItem item2 = new MediaItem(details2.getId(), details2.getTitle(), details2.getAlbumName(), details2.getSingers(), "", "",
                            MediaContentType.MUSIC.toString(),
                            details2.getTrackCount(), details2.getFavoriteCount(), details2.getImages(), 0l, AnalyticsKeys.ScreenSource.offlineplaylist.toString());
                    item2.setScreenSource("download_playlists");
                    if (details2.getMediaType() == MediaType.MY_PLAYLIST) {
                        item2.setPlaylistType(MediaItem.USER_CREATE_PLAYLIST);
                    }
                    item2.setMediaType(MediaType.PLAYLIST);

                    // The popup receives the adapter position, which add-to-queue later uses to
                    // index items.
                    MediaOptionsPopup4 menu = new MediaOptionsPopup4(getActivity(),
                            1, item2, position, itemOptionListener,
                            getActivity(), AnalyticsKeys.ScreenSource.offlineplaylist.toString(), true);
                    menu.showPopup(v);
                    final View view = v;
                    // The button is disabled while the popup is open so repeated taps cannot open
                    // a second menu. It is enabled again on dismiss.
                    view.setEnabled(false);
                    menu.setDismissListener(new MediaOptionsPopup4.DismissListener() {
                       @Override
                       public void onDismiss() {
                           view.setEnabled(true);
                       }
                    });
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            RecyclerView.ViewHolder holder = null;
            // View types come from getItemViewType: 0 heading, 1 playlist, 3 ad, 4 listing row,
            // and anything else the footer.
            if (viewType == 0) {
                View createView = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_layout, parent, false);
                holder = new TextHeadingHolder(createView);
            } else if (viewType == 1) {
                View createView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_downloads, parent, false);
                holder = new DownloadItemHolder(createView);
            } else if (viewType == 3) {
                // The ad and listing layouts are inflated without a parent, so the XML root layout
                // params are dropped.
                View createView = LayoutInflater.from(getActivity()).inflate(R.layout.include_common_ads, null);
                holder = new AdHolder(createView);
            } else if (viewType == contentViewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_content_listing, null);
                holder = new ContinueListeningHolder(view);
                // Full-width, wrap-content params are set because the layout was inflated without
                // a root.
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_footer_go_pro, parent, false);
                holder = new FooterHolder(view);
            }
            return holder;
        }
    }

    /**
     * Holds the single text view of the empty-list heading.
     */
    public class TextHeadingHolder extends RecyclerView.ViewHolder {
        public final TextView headingText;

        public TextHeadingHolder(View itemView) {
            super(itemView);
            headingText = (TextView) itemView.findViewById(R.id.txt_heading);
        }
    }

    /**
     * Keeps the root view so onBindViewHolder can find the pro button in it.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {
        public View root;

        public FooterHolder(View itemView) {
            super(itemView);
            root = itemView;
        }
    }

    /**
     * adContainer is emptied and given the cached ad layout on each bind.
     */
    public class AdHolder extends RecyclerView.ViewHolder {
        RelativeLayout adContainer;

        public AdHolder(View itemView) {
            super(itemView);
            adContainer = (RelativeLayout) itemView.findViewById(R.id.rl_common_ad);
        }
    }

    private class ContinueListeningHolder extends RecyclerView.ViewHolder {
        /**
         * Checked in onBindViewHolder to decide between refreshing an inner adapter and creating
         * one.
         */
        public RecyclerView.Adapter innerAdapter;

        public ContinueListeningHolder(View itemView) {
            super(itemView);
        }

        /**
         * Looks up the title view on each call instead of caching it.
         */
        public void setTitle(String name) {
            TextView titleText = (TextView) itemView.findViewById(R.id.text_title);
            titleText.setText(name);
        }
    }

    /**
     * Caches the row views of list_item_downloads. row carries the id that onClick matches for row
     * taps.
     */
    private class DownloadItemHolder extends RecyclerView.ViewHolder {
        RelativeLayout row;
        ImageButton deleteButton, moreButton;
        ImageView thumbnail, playButton;
        TextView titleText, subtitleText;
        ProgressBar loadingIndicator;
        CustomCacheStateProgressBar cacheStateBar;
        public View disabledOverlay;

        public DownloadItemHolder(View convertView) {
            super(convertView);
            row = (RelativeLayout) convertView.findViewById(R.id.relativelayout_player_queue_line);
            playButton = (ImageView) convertView.findViewById(R.id.media_details_track_button_play);
            titleText = (TextView) convertView.findViewById(R.id.player_queue_line_top_text);
            subtitleText = (TextView) convertView.findViewById(R.id.player_queue_text_media_type_and_name);
            deleteButton = (ImageButton) convertView.findViewById(R.id.player_queue_line_button_delete);
            thumbnail = (ImageView) convertView.findViewById(R.id.player_queue_media_image);
            moreButton = (ImageButton) convertView.findViewById(R.id.player_queue_line_button_more);
            loadingIndicator = (ProgressBar) convertView.findViewById(R.id.player_queu_loading_indicator_handle);
            cacheStateBar = (CustomCacheStateProgressBar) convertView.findViewById(R.id.player_queue_progress_cache_state);
            disabledOverlay = convertView.findViewById(R.id.view_disable);
        }
    }

    /*
     * Receiver listening to currently cached items.
     */
    private class PlaylistCachedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both cache actions from the filter set up in initViews lead to a full reload.
            if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.playlist_cached") || intent.getAction().equals("com.ixtania.myplay.activity.intent.action.user_playlist_cached")) {
                updateListPadding();
            }
        }
    }

    /**
     * Reloads the list when a playlist is created, via the local broadcast registered in
     * initViews.
     */
    private class PlaylistCreateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The reload is started here, and an exception while checking the intent is
                // printed instead of leaving the receiver.
                if (intent.getAction().equals("action_playlist_item_create_state_changed") || intent.getAction().equals("action_playlist_item_update_state_changed")) {
                    Logger.logWarning("PlaylistReceiver", ":::::::Receiver Playlist Create");
                    updateListPadding();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pushes the current mediaSetDetails into the adapter, which rebuilds its copy with ad rows
     * and redraws.
     */
    @Override
    public void refreshAdapter() {
        if (playlistsAdapter != null) {
            Logger.logWarning("DownloadMusicFragment", "DownloadsPlaylistsFragment playlistsAdapter");
            playlistsAdapter.updateItems(mediaSetDetails);
        }
    }

    public void updateListPadding() {
        // Database reads run on BackgroundExecutor, and the lists and adapter are changed only
        // inside runOnUiThread below.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<Playlist> cachedPlaylist = null;

                // The source list is built anew from the cached media sets plus user playlists whose
                // cache-state column equals CACHED. If reading the user playlists fails, the
                // failure is logged and the media sets alone are shown.
                final List<MediaSetDetails> sets = AudioCacheManager.getCachedMediaSets(getContext());

                try {
                    cachedPlaylist = AudioCacheManager.getUserPlaylists(getContext(), AudioCacheDatabase.tableColumns[3][6]
                            + "='" + CacheStatus.CacheState.CACHED.toString() + "'");

                    // Each cached user playlist becomes a MediaSetDetails and is appended after
                    // the cached media sets.
                    for (Playlist item : cachedPlaylist) {
                        MediaSetDetails details = new MediaSetDetails(item, true);
                        sets.add(details);
                    }
                } catch (Exception e) {
                    Logger.logInfo("DPF", "" + e.toString());
                }

                // A separate copy is made so that sorting or clearing mediaSetDetails leaves sets,
                // now sourceMediaSetDetails, in load order for the recent sort option.
                final ArrayList<MediaSetDetails> loaded = new ArrayList<MediaSetDetails>(sets);

                // If the fragment has been detached by now, the loaded result is dropped.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sourceMediaSetDetails = sets;
                            mediaSetDetails.clear();
                            mediaSetDetails.addAll(loaded);
                            startSearch();

                            // The listing is requested only online; its reply arrives in onSuccess
                            // and fills the continue-listening row.
                            if (AppUtils.isOnline()) {
                                dataManager.getHomeListing(DownloadsPlaylistsFragment.this, MediaType.PLAYLIST, null);
                            }
                        }
                    });
                }

            }
        });

    }

    @Override
    public void onDestroyView() {
        // The cached receiver is registered on the context and the create receiver on
        // LocalBroadcastManager, so each must be unregistered through the same one. Both fields
        // are nulled so initViews registers them again.
        if (playlistCachedReceiver != null) {
            getContext().unregisterReceiver(playlistCachedReceiver);
            playlistCachedReceiver = null;
        }
        if (playlistCreateReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistCreateReceiver);
        }

        playlistCreateReceiver = null;
        localBroadcastManager = null;

        // The parent teardown runs after both receivers are released.
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        updateListPadding();
    }

    /**
     * ResponseListener callback for a request starting; nothing is needed here.
     */
    @Override
    public void onStart(int requestId) {

    }

    @Override
    public void onSuccess(int requestId, Map<String, Object> userData) {
        // Only replies with request id 200457 are handled, and the response is read from the
        // "response" key of userData.
        if (requestId == 200457) {
            try {
                HomeListingResponse response = (HomeListingResponse) userData.get("response");

                if (playlistsAdapter != null) {
                    // The host is cast to HomeActivity to serve as the click listener. Any other
                    // host throws, and the error is logged without updating the row.
                    playlistsAdapter.setListener(((HomeActivity) getActivity()));
                    playlistsAdapter.setHomeListings(response.getListings());
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Failures are ignored, and the continue-listening row keeps what it had, hidden when there
     * are no listings.
     */
    @Override
    public void onFailure(int requestId, ApiClient.ErrorType error, String description) {

    }
}
