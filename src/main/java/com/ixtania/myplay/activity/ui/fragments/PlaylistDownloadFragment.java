/*
 * Shows the user's downloaded playlists in a list. A background task rebuilds the shared
 * FavoritesCache list from two sources: offline media sets kept by AudioCacheManager, and
 * user-created playlists whose cache state is CACHED. The UI thread then hands that list to the
 * inner adapter. While online, the adapter copies the list and inserts ad placeholder rows; it
 * also adds a final "continue listening" row built from PlaylistsFragment's listing response.
 * Tapping a row opens MediaDetailsFragment, and the row's more button opens a popup whose
 * add-to-queue option sends the playlist's tracks to the player bar.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.ixtania.myplay.activity.api.BackgroundExecutor;
import com.ixtania.myplay.activity.data.AdManager;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.FavoritesCache;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheDatabase;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus;
import com.ixtania.myplay.activity.data.dao.ads.AdUnits;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.playlist.Playlist;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.IxtaniaPayActivity;
import com.ixtania.myplay.activity.ui.MediaDetailsFragment;
import com.ixtania.myplay.activity.ui.PlaylistsFragment;
import com.ixtania.myplay.activity.ui.adapters.HomeListingAdapter4;
import com.ixtania.myplay.activity.ui.adapters.HomeListingAdapter5;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.MediaOptionsPopup4;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.RecyclerScrollListener;
import com.ixtania.myplay.activity.util.ScreenTracker;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lifecycle order matters here: onCreate fills playlistData and playerBarFragment, onCreateView
 * builds the adapter from playlistData, and onStart reloads the downloads each time the fragment
 * becomes visible. onDestroy drops every reference, so code running after it must check for null.
 */
public class PlaylistDownloadFragment extends Fragment {

    private final String tag = "PlaylistDownloadFragment";
    private View rootView;
    private RecyclerView recyclerView;
    private PlaylistDownloadAdapter adapter;
    /**
     * Resolved once in onCreate from the host activity; the add-to-queue option reaches it through
     * getPlayerBarFragment.
     */
    private PlayerBarFragment playerBarFragment;
    /**
     * Shared singleton cache; its playlistItems list holds only real playlists, while ad
     * placeholders live in the adapter's own copy.
     */
    private FavoritesCache playlistData;

    /**
     * Needs rootView and playlistData already set, so it must run after onCreate and inside
     * onCreateView.
     */
    private void setupRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.download_playlist_recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The scroll to the top is delayed 100 ms so it runs after the first layout pass; if the
        // fragment is destroyed first, recyclerView is null and the exception is logged instead of
        // crashing.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    recyclerView.scrollToPosition(0);
                }catch (Exception e){
                    Logger.logException(e);
                }
            }
        }, 100);
        // Lets rows scroll through the RecyclerView's padding instead of being clipped at it.
        recyclerView.setClipToPadding(false);
        adapter = new PlaylistDownloadAdapter();
        // Shows whatever the cache already holds until loadPlaylists in onStart publishes a fresh
        // list.
        adapter.setMediaItems(playlistData.playlistItems);
        // Must come after the adapter exists, because refreshAdapter does nothing while adapter is
        // null.
        refreshAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Invoked from the footer's Pro button through downloadListener; when offline it only shows
     * the offline message and starts nothing.
     */
    private void showUpgradePrompt() {
        boolean isInternetAvailable = AppUtils.isOnline();
        if (!isInternetAvailable) {
            AppUtils.showOfflineMessage(getActivity());
        } else {
            AppPreferences appPreferences = AppPreferences.getInstance(getContext());
            Boolean LoggedInuser = appPreferences.isUserLoggedIn();

            Map<String, String> map = new HashMap<String, String>();
            map.put(AnalyticsKeys.AnalyticsParam.SourcePage.toString(),
                    AnalyticsKeys.AnalyticsKey2.OfflineMusic.toString());
            map.put(AnalyticsKeys.AnalyticsParam.LoggedIn.toString(), LoggedInuser.toString());
            // Records the upgrade tap with this page as the source and the current login state
            // before the payment screen opens.
            AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsParam.TapsOnUpgrade.toString(), map);

            Intent openUpgradePrompt = new Intent(getActivity(), IxtaniaPayActivity.class);
            openUpgradePrompt.putExtra("Source", "Download Page");
            openUpgradePrompt.putExtra("is_trial", true);
            // Request code 1001 identifies this launch in the result callback; the extras mark the
            // source page and ask for the trial offer.
            startActivityForResult(openUpgradePrompt, 1001);
        }
    }

    /**
     * Does nothing until the adapter exists and PlaylistsFragment has a listing response; callers
     * can repeat it once that response arrives.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            if (PlaylistsFragment.getListingResponse() != null) {
                // The cast requires the host activity to be a HomeActivity, which then receives
                // clicks from the continue-listening row.
                adapter.setOptionListener((HomeActivity) getActivity());
                adapter.setHomeListings(PlaylistsFragment.getListingResponse().getListings());
            }
        }
    }

    /**
     * Searches the adapter's own list, ads included, for the first row whose id matches. It
     * renames that row and redraws only that position, leaving the shared cache's item untouched
     * only if the two lists hold different objects.
     */
    public void updateItemName(long playlistId, String name) {
        if (adapter != null && adapter.mediaItems != null) {
            for (int i = 0; i < adapter.mediaItems.size(); i++) {
                if (adapter.mediaItems.get(i).getId() == playlistId) {
                    adapter.mediaItems.get(i).setTitle(name);
                    if (adapter != null) {
                        adapter.notifyItemChanged(i);
                    }
                    break;
                }
            }
        }
    }
    /**
     * Drops the cached ad views; the next bind of an ad row rebuilds the map and loads a fresh ad
     * for that position.
     */
    public void clearAdViews() {
        if (adapter != null) {
            adapter.clearAdLayouts();
        }
    }

    /**
     * Runs the disk reads on BackgroundExecutor and posts the result back to the UI thread,
     * because adapter updates must happen on the main thread.
     */
    public void loadPlaylists() {
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // Clearing first makes each call replace the list rather than append to it, so
                    // repeated onStart calls do not duplicate rows.
                    playlistData.playlistItems.clear();
                    Logger.logMessage("0 PlaylistDownloads::::::: " + playlistData.playlistItems.size());
                    List<MediaSetDetails> list = AudioCacheManager.getCachedMediaSets(getContext());
                    for (MediaSetDetails obj : list) {
                        MediaItem item = new MediaItem(obj);
                        item.screensource =
                                AnalyticsKeys.ScreenSource.my_playlist_downloads.toString();
                        item.setScreenSource("my_playlist_downloads");
                        // Media sets are tagged USER_OFFLINE_PLAYLIST; this type later sends the
                        // details screen the offline flag and makes the popup treat the item as an
                        // offline playlist.
                        item.setPlaylistType(MediaItem.USER_OFFLINE_PLAYLIST.intValue());
                        item.setMediaType(MediaType.PLAYLIST);
                        playlistData.playlistItems.add(item);
                    }
                    Logger.logMessage("1 PlaylistDownloads::::::: " + list.size() + " :: " +
                            playlistData.playlistItems.size());

                    // The query text is a SQL condition that keeps only user playlists whose
                    // stored cache-state column equals CACHED, so partly downloaded playlists are
                    // left out.
                    ArrayList<Playlist> myPlaylists =  AudioCacheManager.getUserPlaylists(getContext(),
                            AudioCacheDatabase.tableColumns[3][6]+"='"+CacheStatus.CacheState.CACHED.toString()+"'");
                    for (Playlist obj : myPlaylists) {
                        MediaItem item = new MediaItem(obj);
                        // User playlists are tagged USER_CREATE_PLAYLIST, which later selects the
                        // user-playlist flag for the details screen.
                        item.setPlaylistType(MediaItem.USER_CREATE_PLAYLIST.intValue());
                        item.screensource = AnalyticsKeys.ScreenSource.my_playlist_downloads.toString();
                        item.setScreenSource("my_playlist_downloads");
                        item.setMediaType(MediaType.PLAYLIST);
                        playlistData.playlistItems.add(item);
                    }
                    Logger.logMessage("PlaylistDownloads::::::: " + list.size() + " :: " +
                            myPlaylists.size() + " ::: " + playlistData.playlistItems.size());
                } catch (Exception e) {
                    // A failure part-way is only logged; whatever items were added before it are
                    // still published below.
                    Logger.logInfo("DPF", e.toString() + "");
                }
                // A detached fragment has no activity, so the result is dropped instead of being
                // posted.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // adapter is null after onDestroy, so a load that finishes late
                            // publishes nothing.
                            if (adapter != null){
                                adapter.setMediaItems(playlistData.playlistItems);
                                // Refreshes the adapter with a copy of the new items, then tells
                                // the cache's other observers that its list changed.
                                playlistData.notifyChanged();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Bridges the footer's Pro button to showUpgradePrompt.
     */
    HomeListingAdapter4.ProClickListener downloadListener = new HomeListingAdapter4.ProClickListener() {
        @Override
        public void onProClick() {
            showUpgradePrompt();
        }
    };

    /**
     * Row layout is derived from mediaItems. When that list is empty, the rows are a heading at 0
     * and the listing row at 1. Otherwise each playlist or ad placeholder takes one row and the
     * listing row follows last. The class implements OnClickListener for row and more-button taps.
     */
    private class PlaylistDownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

        private ImageLoader imageLoader;
        /**
         * Despite the name, this is the view type number for ad rows (3), shared by
         * getItemViewType and onCreateViewHolder.
         */
        int adCount = 3;
        private AdManager adManager;
        /**
         * Maps an adapter position to the ad view loaded for it, so scrolling back to an ad row
         * reuses that ad instead of requesting a new one.
         */
        private HashMap<Integer, RelativeLayout> adLayouts;
        /**
         * Title prefix that marks a placeholder item as an ad row; the digit after it picks the ad
         * slot.
         */
        private String adUnitPrefix = "ad_unit_id_";
        private ContentClickListener itemClickListener;

        public PlaylistDownloadAdapter() {
            adLayouts = new HashMap<Integer, RelativeLayout>();
            adManager = AdManager.getInstance(getActivity());
        }

        /**
         * The result equals the listing row's position: mediaItems.size() when items exist, or 1
         * when the list is empty and the heading sits at 0. The itemType argument is not read.
         */
        private int getContentCount(int itemType) {
            if (mediaItems != null && mediaItems.size() > 0)
                return mediaItems.size();
            return 1;
        }

        /**
         * Prefers the item's own image URL; without one it uses the first URL from ImageUrlHelper,
         * asking for the primary set and then the fallback set. If neither gives a URL, the
         * placeholder already set by the caller stays.
         */
        private void loadThumbnail(final MediaItem track, final ImageView img) {
            if (track != null) {
                imageLoader = ImageLoader.getInstance(getActivity());
                String track_imgs_url[] = ImageUrlHelper
                        .getImageUrls(track.getImages(), 2, DataManager.getScreenClass());
                if (track_imgs_url == null || track_imgs_url.length == 0) {
                    track_imgs_url = ImageUrlHelper.getFallbackImageUrls(track.getImages(), 0, DataManager.getScreenClass());
                }
                if (getActivity() != null && !TextUtils.isEmpty(track.getImageUrl())) {
                    imageLoader.loadImage(null, track.getImageUrl(), img,
                            R.drawable.background_media_details_playlist_inside_thumb);
                } else if (track_imgs_url != null && track_imgs_url.length > 0 && !TextUtils.isEmpty(track_imgs_url[0])) {
                    imageLoader.loadImage(null, track_imgs_url[0], img,
                            R.drawable.background_media_details_playlist_inside_thumb);
                }
            }
        }


        /**
         * Only the add-to-queue and show-details options do anything; every other option is
         * accepted and ignored.
         */
        MediaItemOptionListener optionListener = new MediaItemOptionListener() {
            @Override
            public void onMediaItemOptionPlayNowSelected(MediaItem mediaItem, int position) {

            }

            @Override
            public void onMediaItemOptionPlayNextSelected(MediaItem mediaItem, int position) {

            }
            @Override
            public void onMediaItemOptionSaveOfflineSelected(MediaItem mediaItem, int position) {

            }

            @Override
            public void onMediaItemOptionShareSelected(MediaItem mediaItem, int position) {

            }

            @Override
            public void onMediaItemOptionViewAlubmSelected(MediaItem mediaItem, int position) {

            }

            @Override
            public void onMediaItemOptionShowVideoSelected(MediaItem mediaItem, int position) {

            }

            // Turns the tapped playlist into queue entries. It loads the offline copy and, if that
            // copy has tracks, tags each track with the tapped item, the download source and the
            // playlist name. It then appends the tracks to the player bar queue and saves the
            // item's JSON under its id and media type.
            @Override
            public void onMediaItemOptionAddToQueueSelected(MediaItem item, int position) {
                Logger.logWarning("PlaylistDownloadFragment", "Add to queue: " + item.getId());
                MediaItem playlistItem = AppUtils.getOfflinePlaylist(item);
                if (playlistItem != null) {
                    List<Track> queueList = playlistItem.getTracks(AnalyticsKeys.ScreenSource.offlineplaylist.toString());
                    if(queueList != null && queueList.size() > 0) {
                        if (playlistItem.getMediaType() == MediaType.PLAYLIST) {
                            // The track list is taken off the playlist item after copying it out,
                            // and the playlist's image is recorded for the queue.
                            playlistItem.setTracks(null);
                            playlistItem.setPlaylistImage(playlistItem.getImageUrl());
                            for (Track t : queueList) {
                                t.setMediaItem(item);
                                t.setSource("download_playlists");
                                t.setPlaylistName(playlistItem.getTitle());
                            }
                        }
                        // The second argument is passed as null; the screen source goes with the
                        // tracks for analytics.
                        getPlayerBarFragment().addToQueue(queueList, null, AnalyticsKeys.ScreenSource.offlineplaylist.toString());
                        // Serialised with the default Gson setup so the cached media details can
                        // be read back later by id and media type.
                        String jsonData = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(item);
                        AudioCacheManager.saveMediaDetails(getActivity(), item.getId()+"",item.getMediaType().toString(), jsonData);
                    }

                }
            }
            @Override
            public void onMediaItemOptionRemoveSelected(MediaItem mediaItem, int position) {

            }

            // Builds the list and position the details screen uses to move between playlists, then
            // pushes MediaDetailsFragment onto the back stack.
            @Override
            public void onMediaItemOptionShowDetailsSelected(MediaItem item, int position) {
                // Only playlist rows count for the position passed to the details screen
                ArrayList<MediaItem> mediaItems = new ArrayList<>();
                // Example: rows [ad1, A, B, C] and a tap on B at position 2 give the list [A, B,
                // C] and position 1. Without a matching id, the passed position is kept.
                for (int i = 0; i < PlaylistDownloadAdapter.this.mediaItems.size(); i++) {
                    if (adapter.getItemViewType(i) == 1) {
                        mediaItems.add(PlaylistDownloadAdapter.this.mediaItems.get(i));
                        if (PlaylistDownloadAdapter.this.mediaItems.get(i).getId() == item.getId()){
                            position = mediaItems.size()-1;
                        }
                    }
                }
                MediaDetailsFragment details = new MediaDetailsFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("EXTRA_MEDIA_ITEM", item);
                // User-created playlists open in user-playlist mode; every other type is marked as
                // coming from offline storage.
                if (item.getPlaylistType() == MediaItem.USER_CREATE_PLAYLIST.intValue())
                    bundle.putBoolean("isfrom_user_playlist", true);
                else
                    bundle.putBoolean("EXTRA_IS_FROM_OFFLINE", true);
                bundle.putString("flurry_source_section",item.getSourceSection());
                bundle.putSerializable("EXTRA_MEDIA_ITEM_ARRAY", mediaItems);
                bundle.putSerializable("EXTRA_MEDIA_ITEM_POS", position);
                details.setArguments(bundle);
                // Any exception from the transaction is printed and the tap simply opens nothing.
                try {
                    if (!getActivity().isFinishing() && this != null) {
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.add(R.id.home_browse_by_fragmant_container, details, "MediaDetailsActivity");
                        transaction.addToBackStack("MediaDetailsActivity");
                        // Allowing state loss keeps the commit from throwing if the activity has
                        // already saved its state.
                        transaction.commitAllowingStateLoss();
                        // The details fragment lives in this container, which has to be made
                        // visible for the screen to show.
                        getActivity().findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
                        HomeActivity.notifyAllTabsRefresh();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };

        /**
         * Both targets read the position and item from view tags set in onBindViewHolder, so those
         * tags must be in place before a click arrives.
         */
        @Override
        public void onClick(View buttonView) {

            int viewId = buttonView.getId();
            if (viewId == R.id.player_queue_line_button_more) {
                // The more button sits three levels below the row container that holds the tags; a
                // change to that nesting in list_item_downloads breaks this cast.
                RelativeLayout value = (RelativeLayout) buttonView.getParent().getParent().getParent();
                int position = (Integer) value.getTag(R.id.view_tag_position);
                MediaItem item = (MediaItem) value.getTag(R.id.view_tag_object);
                item.setMediaType(MediaType.PLAYLIST);

                // Anything that is not user-created, including downloaded media sets, is shown
                // with the offline-playlist menu.
                boolean isOfflinePlaylist = item.getPlaylistType() != MediaItem.USER_CREATE_PLAYLIST.intValue();

                MediaOptionsPopup4 menu = new MediaOptionsPopup4(getActivity(), 1, item, position, optionListener, getActivity(), AnalyticsKeys.ScreenSource.offlineplaylist.toString(),true,isOfflinePlaylist);
                menu.showPopup(buttonView);
                // The button stays disabled while the popup is open, so a second tap cannot open
                // another popup; the dismiss listener turns it back on.
                buttonView.setEnabled(false);
                menu.setDismissListener(new MediaOptionsPopup4.DismissListener() {
                    @Override
                    public void onDismiss() {
                        buttonView.setEnabled(true);
                    }
                });
            } else if (viewId == R.id.relativelayout_player_queue_line) {
                int position = (Integer) buttonView.getTag(R.id.view_tag_position);
                MediaItem item = (MediaItem) buttonView.getTag(R.id.view_tag_object);
                item.setMediaType(MediaType.PLAYLIST);

                // Analytics counts positions from 1, so adapter position 0 is reported as 1.
                CommonAnalytics.trackItemClick(ScreenTracker.getCurrentScreen(),
                        AppUtils.getAnalyticsContentType(item), AppUtils.getAnalyticsContentName(item),(position + 1));
                optionListener.onMediaItemOptionShowDetailsSelected(item, position);
            }

        }

        /**
         * Types 0, 1, 3 (adCount) and 4 map to the heading, playlist row, ad row and listing row;
         * any other type gets the go-pro footer.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view;
            RecyclerView.ViewHolder viewHolder;
            if (viewType == 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_layout, parent, false);
                viewHolder = new HeadingViewHolder(view);
            } else if (viewType == 1) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_downloads, parent, false);
                viewHolder = new DownloadItemViewHolder(view);
            } else if (viewType == adCount) {
                // Inflated with no parent, so the layout's root parameters are not applied here.
                view = LayoutInflater.from(getActivity()).inflate(R.layout.include_common_ads, null);
                viewHolder = new AdViewHolder(view);
            } else if (viewType == 4) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_content_listing, null);
                viewHolder = new ContinueListeningViewHolder(view);
                // This row is also inflated without a parent, so full-width and wrap-content
                // parameters are set by hand to stretch it across the list.
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.list_item_footer_go_pro, parent, false);
                viewHolder = new FooterViewHolder(view);
            }
            return viewHolder;
        }

        /**
         * Holders are recycled, so each branch resets every view state it uses instead of relying
         * on what the holder showed before.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HeadingViewHolder ){
                ((HeadingViewHolder) holder).heading.setText(getString(R.string.playlist_no_content_download));
            } else if (holder instanceof AdViewHolder) {
                MediaItem mediaItem = mediaItems.get(position);
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                adViewHolder.adContainer.setVisibility(View.VISIBLE);
                RelativeLayout adLayout = null;
                // The map is null after clearAdLayouts and is recreated here, which starts a fresh
                // set of ad loads.
                if (adLayouts == null)
                    adLayouts = new HashMap<Integer, RelativeLayout>();
                if (adLayouts.containsKey(position)) {
                    adLayout = adLayouts.get(position);
                }

                // Titles ending in 1, 2 or 3 choose ad slots Spot1, Spot2 and Spot3. A title with
                // another ending gets an empty layout, which is still cached for that position.
                if (adLayout == null) {
                    adLayout = new RelativeLayout(getActivity());
                    if (!TextUtils.isEmpty(mediaItem.getTitle())&& mediaItem.getTitle().equals(adUnitPrefix+"1")){
                        adManager.loadAd(getActivity(), adLayout,
                                AdUnits.AdSlot.My_Playlist_Spot1);
                    }else if (!TextUtils.isEmpty(mediaItem.getTitle()) && mediaItem.getTitle().equals(adUnitPrefix+"2")){
                        adManager.loadAd(getActivity(), adLayout,
                                AdUnits.AdSlot.My_Playlist_Spot2);
                    }else if (!TextUtils.isEmpty(mediaItem.getTitle()) && mediaItem.getTitle().equals(adUnitPrefix+"3")){
                        adManager.loadAd(getActivity(), adLayout,
                                AdUnits.AdSlot.My_Playlist_Spot3);
                    }
                    adLayouts.put(position, adLayout);
                }

                // A view can have only one parent, and adding one that is still attached throws;
                // the cached ad is detached from any earlier holder first.
                if (adLayout.getParent() != null) {
                    RelativeLayout rr = (RelativeLayout) adLayout.getParent();
                    rr.removeView(adLayout);
                }
                adViewHolder.adContainer.removeAllViews();
                adViewHolder.adContainer.addView(adLayout);
            } else if (holder instanceof DownloadItemViewHolder) {
                final DownloadItemViewHolder mediaItemViewHolder = (DownloadItemViewHolder) holder;
                // Resets the per-row state a recycled holder may carry: divider shown; delete,
                // play, cache bar and disable overlay hidden; row enabled.
                mediaItemViewHolder.divider.setVisibility(View.VISIBLE);
                mediaItemViewHolder.deleteButton.setVisibility(View.GONE);
                mediaItemViewHolder.thumbnail.setVisibility(View.VISIBLE);
                mediaItemViewHolder.container.setBackgroundColor(AppUtils.getThemeColor(getActivity(),
                        R.attr.bgColor, R.color.application_background_grey));
                mediaItemViewHolder.playButton.setImageResource(R.drawable.icon_circle_play_blue_outline);
                mediaItemViewHolder.playButton.setSelected(false);
                final MediaItem item = mediaItems.get(position);
                // These tags are what onClick reads back; the position tag is the raw adapter
                // position, which counts ad rows.
                mediaItemViewHolder.container.setTag(R.id.view_tag_view_holder, mediaItemViewHolder);
                mediaItemViewHolder.container.setTag(R.id.view_tag_object, item);
                mediaItemViewHolder.container.setTag(R.id.view_tag_position, position);
                mediaItemViewHolder.container.setOnClickListener(this);
                if (item != null) {
                    try {
                        if(item.getTitle() != null)
                            mediaItemViewHolder.topText.setText(item.getTitle());
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
                // The subtitle is the track count followed by " Songs", for example "12 Songs".
                mediaItemViewHolder.typeAndName.setText(item.getTrackCount() + " Songs");
                // The placeholder is set first so a recycled row does not keep showing the
                // previous playlist's art while the new image loads.
                mediaItemViewHolder.thumbnail.setImageResource(R.drawable.background_media_details_playlist_inside_thumb);
                loadThumbnail(item, mediaItemViewHolder.thumbnail);

                mediaItemViewHolder.moreButton.setVisibility(View.VISIBLE);
                mediaItemViewHolder.moreButton.setOnClickListener(this);
                mediaItemViewHolder.thumbnail.setTag(R.id.view_tag_position, position);

                if (PlayerService.instance != null) {
                    PlayerService.instance.getCurrentTrack();
                }
                mediaItemViewHolder.playButton.setVisibility(View.GONE);
                mediaItemViewHolder.cacheStateBar.setVisibility(View.GONE);
                mediaItemViewHolder.container.setEnabled(true);
                mediaItemViewHolder.disableView.setVisibility(View.GONE);
            }else if (holder instanceof ContinueListeningViewHolder) {
                ContinueListeningViewHolder contentListingViewHolder = (ContinueListeningViewHolder) holder;
                // Only the first listing is shown; with no listings the section is hidden but the
                // row still takes its place in the list.
                if (AppUtils.isListEmpty(homeListings)) {
                    contentListingViewHolder.itemView.findViewById(R.id.ll_continue_listening).setVisibility(View.GONE);
                } else {
                    HomeListingData homeListingData = homeListings.get(0);
                    contentListingViewHolder.itemView.findViewById(R.id.ll_continue_listening).setVisibility(View.VISIBLE);
                    contentListingViewHolder.setTitle(homeListingData.getTitle());

                    RecyclerView contentRecyclerView = (RecyclerView) contentListingViewHolder.itemView.findViewById(R.id.recycler_view_continue_listening);
                    TextView textMore = (TextView) contentListingViewHolder.itemView.findViewById(R.id.text_more);
                    if (!homeListingData.isMoreHidden()) {
                        List contentList = homeListingData.getContent();
                        Logger.logWarning("HomeListingAdapter", "Name:" + homeListingData.getTitle() + " :: Content Size:" + contentList.size());
                        textMore.setVisibility(View.GONE);
                    }else {
                        textMore.setVisibility(View.GONE);
                    }
                    contentRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                    // A HomeListingAdapter5 already on the holder is reused and given the new
                    // data; otherwise a new one in download mode is created and attached.
                    if (contentListingViewHolder.adapter != null && contentListingViewHolder.adapter instanceof HomeListingAdapter5) {
                        HomeListingAdapter5 adapter = ((HomeListingAdapter5) contentListingViewHolder.adapter);
                        Logger.logWarning("HomeContentListingAdapter", "HomeContentListingAdapter: Available :: ");
                        adapter.setItemClickListener(itemClickListener);
                        adapter.setListingData(homeListingData);
                    } else {
                        HomeListingAdapter5 adapter = new HomeListingAdapter5(getActivity(), homeListingData);
                        adapter.setDownloadMode(true);
                        adapter.setItemClickListener(itemClickListener);
                        contentRecyclerView.setAdapter(adapter);
                    }
                    // Attaches the scroll listener to the horizontal list, keyed by the listing
                    // title.
                    RecyclerScrollListener.attachTo(getActivity(), contentRecyclerView, homeListingData.getTitle());
                }
            }else {
                // Any holder not matched above is taken to be the footer, whose Pro button leads
                // to the upgrade prompt.
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                footerViewHolder.view.findViewById(R.id.btn_pro).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadListener.onProClick();
                    }
                });
            }
        }

        /**
         * Copies result into the adapter's own mediaItems, so the ads inserted here never reach
         * the caller's list. Ads are added only when network use is allowed and the device is
         * online.
         */
        private void setItems(List<MediaItem> result) {
            if (Logger.canUseNetwork(getActivity()) && AppUtils.isOnline()) {
                // While online, an empty or null result leaves no rows, so the empty-state heading
                // shows.
                mediaItems.clear();
                if (result != null && result.size() > 0) {
                    mediaItems.addAll(result);
                    // Insert an ad placeholder before every block of seven items
                    MediaItem mediaItem = null;
                    // The bound is read again after each insert. For 10 items: an ad goes in at 0
                    // (size 11), another at 7 (size 12), and the loop stops at 14. Each ad is then
                    // followed by up to six playlists, and ads past the second use the third slot.
                    for (int i = 0; i <= mediaItems.size(); i = i + 7) {
                        if (i == 0) {
                            mediaItem = new MediaItem(0, adUnitPrefix + "1", "no", "no", "0", "0", "no", 0, 0, AnalyticsKeys.ScreenSource.myplaylist.toString());
                            mediaItems.add(i, mediaItem);
                        } else if (i <= 7) {
                            mediaItem = new MediaItem(0, adUnitPrefix + "2", "no", "no", "0", "0", "no", 0, 0, AnalyticsKeys.ScreenSource.myplaylist.toString());
                            mediaItems.add(i, mediaItem);
                        } else {
                            mediaItem = new MediaItem(0, adUnitPrefix + "3", "no", "no", "0", "0", "no", 0, 0, AnalyticsKeys.ScreenSource.myplaylist.toString());
                            mediaItems.add(i, mediaItem);
                        }
                    }
                }
            } else {
                // When offline, no ads are added; a null result makes addAll throw, which is
                // logged and leaves the list empty.
                try {
                    mediaItems.clear();
                    mediaItems.addAll(result);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }

        /**
         * Setting the map to null releases the cached ad views; onBindViewHolder recreates the map
         * when the next ad row binds.
         */
        public void clearAdLayouts() {
            adLayouts = null;
        }

        @Override
        public int getItemCount() {
            // One row more than the items, for the listing row. When empty, two rows: the heading
            // and the listing row.
            return (playlistData == null || mediaItems == null || mediaItems.size() == 0) ? 2 : mediaItems.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if(mediaItems.size() == 0 && position == 0){
                return 0;
            }else if((mediaItems.size() == 0 && position == 1) || mediaItems.size()== position){
                return 4;
            }
            else {
                MediaItem item = mediaItems.get(position);
                // Placeholder items are recognised only by their title prefix, so every item needs
                // a non-null title.
                if(item.getTitle().startsWith(adUnitPrefix)) {
                    return adCount;
                }else {
                    return 1;
                }
            }
        }

        /**
         * Stores the listener passed to each HomeListingAdapter5 in the listing row.
         */
        public void setOptionListener(ContentClickListener listener) {
            this.itemClickListener = listener;
        }

        /**
         * Copies the listings, so later changes to the caller's list do not affect this adapter,
         * and then redraws only the listing row.
         */
        public void setHomeListings(List<HomeListingData> homeListings) {
            this.homeListings = new ArrayList<>(homeListings);
            int contentPosition = getContentCount(4);
            if (contentPosition != -1) {
                notifyItemChanged(contentPosition);
            } else {
                notifyDataSetChanged();
            }
        }

        private List<HomeListingData> homeListings = new ArrayList<>();

        /**
         * Rebuilds the rows from the given list and redraws the whole list, since ad insertion
         * shifts every position.
         */
        public void setMediaItems(List<MediaItem> mediaItems) {
            setItems(mediaItems);
            notifyDataSetChanged();
        }

        /**
         * The adapter's own rows: real playlists plus any ad placeholders. The fragment reads it
         * directly in updateItemName.
         */
        public List<MediaItem> mediaItems = new ArrayList<MediaItem>();

        /**
         * Holds the views of one downloaded-playlist row in list_item_downloads.
         */
        private class DownloadItemViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout container;
            ImageView playButton;
            TextView topText;
            TextView typeAndName;
            ImageButton deleteButton;
            ImageView thumbnail;
            ImageButton moreButton;
            ProgressBar loadingIndicator;
            CustomCacheStateProgressBar cacheStateBar;
            public View disableView;
            View divider;

            public DownloadItemViewHolder(View itemViewHolder) {
                super(itemViewHolder);
                container = (RelativeLayout) itemViewHolder.findViewById(R.id.relativelayout_player_queue_line);
                playButton = (ImageView) itemViewHolder.findViewById(R.id.media_details_track_button_play);
                topText = (TextView) itemViewHolder.findViewById(R.id.player_queue_line_top_text);
                typeAndName = (TextView) itemViewHolder.findViewById(R.id.player_queue_text_media_type_and_name);
                deleteButton = (ImageButton) itemViewHolder.findViewById(R.id.player_queue_line_button_delete);
                thumbnail = (ImageView) itemViewHolder.findViewById(R.id.player_queue_media_image);
                moreButton = (ImageButton) itemViewHolder.findViewById(R.id.player_queue_line_button_more);
                loadingIndicator = (ProgressBar) itemViewHolder.findViewById(R.id.player_queu_loading_indicator_handle);
                cacheStateBar = (CustomCacheStateProgressBar) itemViewHolder.findViewById(R.id.player_queue_progress_cache_state);
                disableView = itemViewHolder.findViewById(R.id.view_disable);
                divider = itemViewHolder.findViewById(R.id.divider);
            }
        }

        /**
         * Holder for the horizontal listing row; its title is set through setTitle on each bind.
         */
        private class ContinueListeningViewHolder extends RecyclerView.ViewHolder {
            public RecyclerView.Adapter adapter;

            public ContinueListeningViewHolder(View view) {
                super(view);
            }

            public void setTitle(String title) {
                ((TextView) itemView.findViewById(R.id.text_title)).setText(title);
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {

            public View view;

            public FooterViewHolder(View view) {
                super(view);
                this.view = view;
            }
        }

        /**
         * adContainer receives the cached ad layout for the bound position.
         */
        public class AdViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout adContainer;

            public AdViewHolder(View view) {
                super(view);
                adContainer = (RelativeLayout) view.findViewById(R.id.rl_common_ad);
            }
        }

        /**
         * Shows the empty-state text when no downloads exist.
         */
        public class HeadingViewHolder extends RecyclerView.ViewHolder {
            public final TextView heading;

            public HeadingViewHolder(View itemView) {
                super(itemView);
                heading = (TextView) itemView.findViewById(R.id.txt_heading);
            }
        }
    }


    /**
     * The player bar is taken from the host activity when it is a HomeActivity, or else from the
     * static HomeActivity instance; if neither is available it stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(playerBarFragment == null ) {
            if (getActivity() instanceof HomeActivity) {
                playerBarFragment = ((HomeActivity) getActivity()).playerBar;
            } else if (HomeActivity.instance != null) {
                playerBarFragment = HomeActivity.instance.playerBar;
            }
        }
        // Must be set here, before onCreateView, because setupRecyclerView reads
        // playlistData.playlistItems.
        playlistData = FavoritesCache.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_playlist_download, container, false);
        setupRecyclerView();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        loadPlaylists();
    }

    PlayerBarFragment getPlayerBarFragment() {
        return playerBarFragment;
    }

    /**
     * The shared cache gets a fresh empty list instead of a cleared one, so any other holder of
     * the old list keeps its contents.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        playlistData.playlistItems = new ArrayList<>();
        playlistData = null;
        adapter = null;
        recyclerView = null;
        rootView = null;
        playerBarFragment = null;
    }
}
