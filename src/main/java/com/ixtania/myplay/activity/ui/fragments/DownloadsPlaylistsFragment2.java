/*
 * Shows the downloaded video playlists in a RecyclerView on an offline-media screen, with a sort
 * toggle between recent order and A–Z and a go-pro footer for users who are not pro. onStart reads
 * the cached playlists on a background thread, then on the UI thread swaps in the list, refreshes
 * the adapter and reports the count to the parent DownloadSwipeFragment. A broadcast receiver is
 * registered in initViews and unregistered in onDestroyView. On each playlist-cached or
 * track-cached broadcast it reloads the list, sorting it again by name if A–Z is chosen. Tapping a
 * row opens the playlist details, and the more button opens an options popup. The playlists and
 * cachedIds fields are read and written from the UI thread and from background threads.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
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
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.request.ChannelRequest;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.PlaylistVideo;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.SettingsActivity;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.MediaOptionsPopup4;
import com.ixtania.myplay.activity.util.OptionsPopup;
import com.ixtania.myplay.activity.util.ScreenTracker;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class DownloadsPlaylistsFragment2 extends
        OfflineMediaFragment
{
    private final String TAG = "DownloadsPlaylistsFragment";
    /**
     * Null until initViews runs. refreshAdapter and the UI-thread callbacks check it or catch the
     * failure before they use it.
     */
    private PlaylistsAdapter playlistsAdapter;
    
    /**
     * Non-null only while the receiver is registered with the context. initViews and onDestroyView
     * keep this pairing.
     */
    private PlaylistCacheReceiver cacheReceiver;
    
    /**
     * True means the list keeps the order getCachedVideoPlaylists returned, and false means it is
     * sorted by name with case ignored. It sets the sort label in loadData, the first entry of the
     * sort popup, and whether the receiver sorts a reloaded list.
     */
    private boolean sortRecent = true;
    
    @Override
    public void refreshAdapter()
    {
        // This can be called before initViews has created the adapter, so the null check is
        // required.
        if(playlistsAdapter != null)
        {
            Logger.logWarning("DownloadMusicFragment", "DownloadsPlaylistsFragment playlistsAdapter");
            playlistsAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * The adapter reads this list directly for its counts and rows. onStart and the receiver
     * replace it with a whole new list on the UI thread, while the A–Z option sorts the current
     * list in place.
     */
    private List<PlaylistVideo> playlists = new ArrayList<PlaylistVideo>();
    
    /**
     * Cleared and passed to getCachedVideoPlaylists before every load. The receiver then checks it
     * for a broadcast id as a decimal string and reloads only when that id is absent.
     */
    private ArrayList<String>   cachedIds = new ArrayList<String>();
    
    @Override
    void initViews(View v)
    {
        // The adapter starts on an empty list, so it shows the empty heading until the load begun
        // in onStart replaces the list.
        playlists = new ArrayList<PlaylistVideo>();
        playlistsAdapter = new PlaylistsAdapter();
        getListView().setAdapter(playlistsAdapter);
        // The receiver is registered at most once per view. onDestroyView unregisters it and nulls
        // it, so the next initViews registers it again.
        if(cacheReceiver == null)
        {
            cacheReceiver = new PlaylistCacheReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.ixtania.myplay.activity.intent.action.video_playlist_cached");
            filter.addAction("com.ixtania.myplay.activity.intent.action.video_track_cached");
            // On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so it
            // gets only broadcasts sent from within this app. Older versions use the two-argument
            // form, which has no export flag.
            if (Build.VERSION.SDK_INT >= 33) {
                getContext().registerReceiver(cacheReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getContext().registerReceiver(cacheReceiver, filter);
            }
        }
    }
    
    @Override
    void onDataLoaded(ArrayList<MediaItem> songs,
            ArrayList<MediaSetDetails> results)
    {}
    
    /**
     * Updates only the sort button label to match sortRecent. The data itself is loaded by
     * onStart, by the receiver and by the sort option.
     */
    @Override
    void loadData()
    {
        if(sortRecent)
        {
            sortOption.setText(R.string.sort_by_recent);
        }
        else sortOption.setText(R.string.sort_by_a_z);
    }
    
    @Override
    void showSortOptions(View v)
    {
        // The first option is always the opposite of the current mode, and the second always opens
        // settings. Index 0 therefore means toggle the sort, whichever label it shows.
        String[] options = new String[] {
                getString(R.string.go_offline_option_sort_a_to_z),
                getString(R.string.go_offline_option_settings)
        };
        
        if(!sortRecent)
        {
            options = new String[] {
                    getString(R.string.go_offline_option_sort_recent),
                    getString(R.string.go_offline_option_settings)
            };
        }
        try
        {
            final OptionsPopup popup = new OptionsPopup(getActivity(), options, null, true);
            popup.setOptionListener(new OptionsPopup.OptionSelectionListener() {
                
                @Override
                public void onOptionIndexSelected(int position)
                {
                    if(position == 0)
                    {
                        if(sortRecent)
                        {
                            // Switching to A–Z sorts the list in place. If a name is null, the
                            // comparator catches the exception and returns 0, so that entry counts
                            // as equal. Collections.sort is stable, so equal entries keep their
                            // recent order.
                            sortRecent = false;
                            if(playlists.size() > 0)
                            {
                                Collections.sort(playlists,
                                        new Comparator<PlaylistVideo>() {
                                            
                                            @Override
                                            public int compare(
                                                    PlaylistVideo lhs,
                                                    PlaylistVideo rhs)
                                            {
                                                int compare = 0;
                                                try
                                                {
                                                    compare = lhs.getName().compareToIgnoreCase(rhs.getName());
                                                }
                                                catch(Exception e)
                                                {
                                                    Logger.logException(e);
                                                }
                                                return compare;
                                            }
                                        });
                            }
                        }
                        else
                        {
                            // The in-place name sort lost the recent order, so going back reloads
                            // the list from the cache. This reload runs synchronously on the UI
                            // thread inside the popup callback.
                            sortRecent = true;
                            cachedIds.clear();
                            playlists = AudioCacheManager.getCachedVideoPlaylists(getContext(), cachedIds);
                        }
                        if(playlists.size() > 0)
                        {
                            playlistsAdapter.notifyDataSetChanged();
                            
                        }
                        // Called after sortRecent flips so the button label shows the new mode.
                        loadData();
                    }
                    else
                    {
                        // Opens settings with the load_save_offline extra set to true.
                        Intent intent = new Intent(getActivity(),
                                SettingsActivity.class);
                        intent.putExtra("load_save_offline", true);
                        startActivity(intent);
                    }
                }
                
                @Override
                public void onOptionSelected(String string)
                {}
            });
            popup.showAt(v);
        }
        catch(Exception e)
        {
            Logger.logException(e);
        }
    }
    
    /**
     * Shows three view types: 0 for the empty-list heading, 1 for a playlist row and 2 for the
     * go-pro footer. The adapter is also the click listener for row containers and more buttons,
     * and onClick tells them apart by view id.
     */
    private class PlaylistsAdapter extends
            RecyclerView.Adapter<RecyclerView.ViewHolder> implements
            View.OnClickListener
    {
        /**
         * Fetched again from ImageLoader.getInstance on each thumbnail load, not created once.
         */
        private ImageLoader imageLoader;
        
        /**
         * Passed to the options popup and also called straight from a row tap. Of all its
         * callbacks, only show-details and add-to-queue do any work.
         */
        private MediaItemOptionListener menuListener = new MediaItemOptionListener() {
            
            @Override
            public void onMediaItemOptionViewAlubmSelected(MediaItem mediaItem,
                    int position)
            {}
            
            @Override
            public void onMediaItemOptionShowVideoSelected(MediaItem mediaItem,
                    int position)
            {}
            
            @Override
            public void onMediaItemOptionShowDetailsSelected(MediaItem mediaItem,
                    int position)
            {
                // A minimal listing card with the playlist id, an empty name and type video_pl is
                // built. HomeActivity uses it together with the media item to open the playlist
                // details.
                HomeListingContent card = new HomeListingContent();
                card.setId(mediaItem.getId());
                card.setName("");
                card.setTypeId("video_pl");
                // The static HomeActivity.instance may be null when that activity is not alive,
                // and then the tap does nothing.
                if(HomeActivity.instance != null)
                {
                    HomeActivity.instance.showVideoPlaylistDetails(card,mediaItem,false);
                }
            }
            
            @Override
            public void onMediaItemOptionShareSelected(MediaItem mediaItem,
                    int position)
            {}
            
            @Override
            public void onMediaItemOptionSaveOfflineSelected(
                    MediaItem mediaItem, int position)
            {

            }
            
            @Override
            public void onMediaItemOptionRemoveSelected(MediaItem mediaItem,
                    int position)
            {


            }
            
            @Override
            public void onMediaItemOptionPlayNowSelected(MediaItem mediaItem,
                    int position)
            {
            }
            
            @Override
            public void onMediaItemOptionPlayNextSelected(MediaItem mediaItem,
                    int position)
            {}
            
            @Override
            public void onMediaItemOptionAddToQueueSelected(MediaItem mediaItem,
                    int position)
            {
                // The position comes from the popup, which got it from the row's position tag when
                // onClick opened it. It indexes playlists directly, so the list must not have
                // changed since that row was bound.
                PlaylistVideo playlist = playlists.get(position);
                HashMap<String, Object> data = new HashMap<String, Object>();
                ChannelRequest channel = new ChannelRequest();
                channel.setAction(2);
                // The playlist's saved answer fills the map as a network answer would.
                try
                {
                    channel.parse(AudioCacheManager.getVideoPlaylistResponse(getContext(), playlist.getContentId()), data);
                }
                catch(Exception e)
                {
                    Logger.logException(e);
                }
                // The map parsed from the playlist's saved response is handed to
                // HomeActivity.onSuccess with a fixed request code, which lets the saved data take
                // the same path as a live answer.
                if(HomeActivity.instance != null)
                    HomeActivity.instance.onSuccess(200422, data);
            }
        };
        
        /**
         * Examples: no playlists for a pro user gives 1 (the heading only), and no playlists for a
         * user who is not pro gives 2 (the heading and the footer). Three playlists give 3 for a
         * pro user, and 4 for a user who is not pro, with the footer last.
         */
        @Override
        public int getItemCount()
        {
            int size = 0;
            if(playlists.size() == 0)
            {
                size = AudioCacheHelper.isProUser(getActivity()) ? 1 : 2;
            }
            else
            {
                if(AudioCacheHelper.isProUser(getActivity()))
                {
                    size = playlists.size();
                }
                else
                {
                    if(playlists != null && playlists.size() > 0)
                    {
                        size = playlists.size() + 1;
                    }
                }
            }
            return size;
        }
        
        /**
         * Positions below playlists.size() are rows and any later position is the footer. With
         * three playlists, positions 0 to 2 return 1 and position 3 returns 2. With none, position
         * 0 is the heading and position 1 is the footer.
         */
        @Override
        public int getItemViewType(int position)
        {
            if(playlists.size() == 0 && position == 0)
            {
                return 0;
            }
            else if(playlists.size() > position)
            {
                return 1;
            }
            return 2;
        };
        
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            if(holder instanceof HeadingViewHolder)
            {
                HeadingViewHolder headHolder = (HeadingViewHolder)holder;
                // Fills the empty-result message with the playlist label string.
                headHolder.headingText.setText(getString(R.string.txt_no_search_result_alert_msg, getString(R.string.download_text_playlist)));
            }
            else if(holder instanceof PlaylistItemViewHolder)
            {
                PlaylistItemViewHolder playlistHolder = (PlaylistItemViewHolder)holder;
                
                // Holders are recycled, so every state a row can carry is reset on each bind. The
                // shared row layout's delete, play, cache-state and disable views are all hidden
                // for downloaded playlists.
                playlistHolder.deleteButton.setVisibility(View.GONE);
                playlistHolder.mediaImage.setVisibility(View.VISIBLE);
                
                playlistHolder.container.setBackgroundColor(AppUtils.getThemeColor(getActivity(), R.attr.bgColor, R.color.application_background_grey));
                playlistHolder.playButton.setImageResource(R.drawable.icon_circle_play_blue_outline);
                playlistHolder.playButton.setSelected(false);
                
                final PlaylistVideo playlist = playlists.get(position);
                
                // The holder, playlist and bind-time position are stored as tags on the container,
                // so onClick can recover them from the clicked view alone.
                playlistHolder.container.setTag(R.id.view_tag_view_holder,
                        playlistHolder);
                playlistHolder.container.setTag(R.id.view_tag_object, playlist);
                playlistHolder.container.setTag(R.id.view_tag_position, position);
                playlistHolder.container.setOnClickListener(this);
                try
                {
                    if(playlist != null && playlist.getName() != null)
                    {
                        playlistHolder.topText.setText(playlist.getName());
                        // Highlights the part of the name that matches searchQuery, which is kept
                        // by the parent class.
                        AppUtils.highlightSearchText(playlistHolder.topText, searchQuery, getContext());
                    }
                }
                catch(Exception e)
                {
                    Logger.logException(e);
                }
                
                // The count label comes from the videos list, so 12 videos show as "12 Videos" and
                // a null list shows as "0 Videos".
                int size = 0;
                if(playlist != null && playlist.getVideos() != null)
                    size = playlist.getVideos().size();
                playlistHolder.typeAndName.setText(size + " Videos");
                
                // The placeholder is set first, so a recycled row never shows the previous
                // playlist's thumbnail while the new one loads.
                playlistHolder.mediaImage.setImageResource(R.drawable.background_media_details_playlist_inside_thumb);
                loadThumbnail(playlist, playlistHolder.mediaImage);
                playlistHolder.moreButton.setVisibility(View.VISIBLE);
                playlistHolder.moreButton.setOnClickListener(this);
                playlistHolder.mediaImage.setTag(R.id.view_tag_position,
                        position);
                if(PlayerService.instance != null)
                    PlayerService.instance.getState();
                playlistHolder.playButton.setVisibility(View.GONE);
                playlistHolder.cacheStateBar.setVisibility(View.GONE);
                playlistHolder.container.setEnabled(true);
                playlistHolder.disableView.setVisibility(View.GONE);
            }
            else
            {
                // The footer button is looked up on the stored root view, and a new listener is
                // set on every bind. The listener forwards to messageListener.onProClick from the
                // parent class.
                View showAllLayout = ((FooterViewHolder)holder).footerView.findViewById(R.id.btn_pro);
                showAllLayout.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v)
                    {
                        messageListener.onProClick();
                    }
                });
            }
        }
        
        /**
         * A null playlist leaves the image as bind set it. An empty URL or a detached fragment
         * gets the placeholder, and otherwise ImageLoader loads the URL with the same placeholder.
         */
        private void loadThumbnail(PlaylistVideo playlist, ImageView targetView)
        {
            if(playlist != null)
            {
                imageLoader = ImageLoader.getInstance(getActivity());
                String thumb = playlist.getThumbnailUrl();
                if(getActivity() != null && !TextUtils.isEmpty(thumb))
                {
                    imageLoader.loadImage(null, thumb, targetView,
                            R.drawable.background_media_details_playlist_inside_thumb);
                }
                else
                {
                    targetView.setImageResource(R.drawable.background_media_details_playlist_inside_thumb);
                }
            }
        }
        
        @Override
        public void onClick(final View v)
        {
            // Clicks from the more button and from the row container both land here and are told
            // apart by view id.
            int viewId = v.getId();
            if(viewId == R.id.player_queue_line_button_more)
            {
                    // The row container is found by going three parents up from the more button.
                    // This depends on how deeply the button is nested in the row layout, so
                    // changing that layout breaks the cast.
                    RelativeLayout container = (RelativeLayout)v.getParent()
                            .getParent().getParent();
                    int pos = (Integer)container.getTag(R.id.view_tag_position);
                    
                    PlaylistVideo playlist = (PlaylistVideo)container.getTag(R.id.view_tag_object);
                    int size = 0;
                    if(playlist != null && playlist.getVideos() != null)
                        size = playlist.getVideos().size();
                    // The playlist id is parsed as a decimal long to build the MediaItem. A
                    // non-numeric id throws NumberFormatException.
                    MediaItem item = new MediaItem(Long.parseLong(playlist.getId()), playlist.getName(), "", "",
                            playlist.getThumbnailUrl(),
                            playlist.getThumbnailUrl(),

                            MediaContentType.MUSIC.toString(), size, 0,
                            null, 0L, AnalyticsKeys.ScreenSource.offlineplaylist.toString());
                    item.setSource("download_playlists");
                    item.setMediaType(MediaType.PLAYLIST);
                    // The popup gets the bind-time position and menuListener, so its show-details
                    // and add-to-queue choices act on this playlist.
                    final MediaOptionsPopup4 menu = new MediaOptionsPopup4(getActivity(), 1, 
                                     item, pos, menuListener, getActivity(), AnalyticsKeys.ScreenSource.offlineplaylist.toString(), true, false);
                    menu.showPopup(v);
                    
                    // The more button stays disabled while the popup is open and is enabled again
                    // on dismiss. This stops a second tap from opening a second popup.
                    v.setEnabled(false);
                    menu.setDismissListener(new MediaOptionsPopup4.DismissListener() {
                        
                        @Override
                        public void onDismiss()
                        {
                            v.setEnabled(true);
                        }
                    });
            }
            else if(viewId == R.id.relativelayout_player_queue_line)
            {
                    // This is the position tag set at bind time on the row container, the same
                    // value the popup path uses.
                    int position = (Integer)v.getTag(R.id.view_tag_position);
                    
                    PlaylistVideo playlist2 = (PlaylistVideo)v.getTag(R.id.view_tag_object);
                    int size2 = 0;
                    if(playlist2 != null && playlist2.getVideos() != null)
                        size2 = playlist2.getVideos().size();
                    MediaItem item2 = new MediaItem(Long.parseLong(playlist2.getId()), playlist2.getName(), "", "",
                            playlist2.getThumbnailUrl(),
                            playlist2.getThumbnailUrl(),

                            MediaContentType.MUSIC.toString(), size2, 0,
                            null, 0L, AnalyticsKeys.ScreenSource.offlineplaylist.toString());
                    item2.setSource("download_playlists");
                    item2.setMediaType(MediaType.PLAYLIST);
                    // Analytics takes a 1-based position, so the first row is reported as 1.
                    CommonAnalytics.trackArtworkTapped(ScreenTracker.getCurrentScreen(), "Video Playlists", "Video Playlist", (position + 1));
                    // A row tap goes through the same show-details path as the popup's details
                    // option.
                    menuListener.onMediaItemOptionShowDetailsSelected(
                            item2, position);
            }
        }
        
        /**
         * Inflates a layout for each view type. Any type other than 0 or 1 gets the footer, which
         * matches getItemViewType's fallback of 2.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                int mViewType)
        {
            RecyclerView.ViewHolder viewHolder = null;
            View itemView;
            if(mViewType == 0)
            {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_layout, parent,
                        false);
                viewHolder = new HeadingViewHolder(itemView);
            }
            else if(mViewType == 1)
            {
                itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_video_playlist_downloads, parent,
                        false);
                viewHolder = new PlaylistItemViewHolder(itemView);
            }
            else
            {
                itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_footer_go_pro, parent,
                        false);
                viewHolder = new FooterViewHolder(itemView);
            }
            
            return viewHolder;
        }
        
    }
    
    /**
     * Looks up the row's subviews once when the row is inflated, so binds reuse them instead of
     * searching the layout each time.
     */
    private class PlaylistItemViewHolder extends RecyclerView.ViewHolder
    {
        RelativeLayout           container;
        ImageView                playButton;
        TextView                 topText;
        TextView                 typeAndName;
        ImageButton              deleteButton;
        ImageView                mediaImage;
        ImageButton              moreButton;
        ProgressBar              loadingIndicator;
        CustomCacheStateProgressBar cacheStateBar;
        public View              disableView;
        public PlaylistItemViewHolder(View v)
        {
            super(v);
            container = (RelativeLayout)v.findViewById(R.id.relativelayout_player_queue_line);
            playButton = (ImageView)v.findViewById(R.id.media_details_track_button_play);
            topText = (TextView)v.findViewById(R.id.player_queue_line_top_text);
            typeAndName = (TextView)v.findViewById(R.id.player_queue_text_media_type_and_name);
            deleteButton = (ImageButton)v.findViewById(R.id.player_queue_line_button_delete);
            mediaImage = (ImageView)v.findViewById(R.id.player_queue_media_image);
            moreButton = (ImageButton)v.findViewById(R.id.player_queue_line_button_more);
            loadingIndicator = (ProgressBar)v.findViewById(R.id.player_queu_loading_indicator_handle);
            cacheStateBar = (CustomCacheStateProgressBar)v.findViewById(R.id.player_queue_progress_cache_state);
            disableView = (View)v.findViewById(R.id.view_disable);
        }
    }
    
    /**
     * Keeps the footer's root view so bind can find the go-pro button inside it.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder
    {
        public FooterViewHolder(View v)
        {
            super(v);
            footerView = v;
        }
        
        public View footerView;
    }
    
    /**
     * Holds the text view that shows the empty-list message at position 0.
     */
    public class HeadingViewHolder extends RecyclerView.ViewHolder
    {
        public final TextView headingText;
        
        public HeadingViewHolder(View v)
        {
            super(v);
            headingText = (TextView)v.findViewById(R.id.txt_heading);
        }
    }
    
    @Override
    public void onDestroyView()
    {
        if(cacheReceiver != null)
        {
            // Unregistering here pairs with the registration in initViews. Nulling the field
            // lets a recreated view register again.
            getContext().unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        super.onDestroyView();
    }
    
    /**
     * Each start loads the cached playlists again on a new thread. The results reach the fields
     * and the adapter only through runOnUiThread.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        Thread t = new Thread(){
            @Override
            public void run()
            {
                super.run();
                cachedIds.clear();
                final List<PlaylistVideo> loaded = AudioCacheManager.getCachedVideoPlaylists(getContext(), cachedIds);
                if(getActivity() != null)
                {
                    getActivity().runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run()
                        {
                            // The list is replaced on the UI thread, so the adapter never sees it
                            // change while it is laying out rows.
                            playlists = loaded;
                            if(playlistsAdapter != null)
                                playlistsAdapter.notifyDataSetChanged();
                        }
                    });
                }
                // A fresh load is in cache order, so the mode is reset to recent to match it.
                sortRecent = true;
                if(getActivity() != null)
                {
                    getActivity().runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run()
                        {
                            // Reports the new count to the parent fragment. If the parent is
                            // missing or of another type, the cast fails and the exception is
                            // logged.
                            try
                            {
                                ((DownloadSwipeFragment)getParentFragment()).onSizeChanged(5, playlists.size());
                            }
                            catch(Exception e)
                            {
                                Logger.logException(e);
                            }
                        }
                    });
                    
                }
            }
        };
        t.start();
    }
    
    /**
     * Runs on the main thread when a playlist or a video track finishes caching. The reload is
     * moved onto BackgroundExecutor.
     */
    private class PlaylistCacheReceiver extends BroadcastReceiver
    {
        
        @Override
        public void onReceive(Context context, final Intent intent)
        {
            // Repeats the registered filter's two actions, so other actions are ignored.
            if(intent.getAction().equals("com.ixtania.myplay.activity.intent.action.video_playlist_cached") || intent.getAction().equals("com.ixtania.myplay.activity.intent.action.video_track_cached"))
            {
                BackgroundExecutor.execute(new Runnable() {
                    
                    @Override
                    public void run()
                    {
                        // Only broadcasts with a playlistId extra lead to a reload.
                        Bundle bundle = intent.getExtras();
                        if(bundle != null && bundle.containsKey("playlistId"))
                        {
                            long id = bundle.getLong("playlistId");
                            // An id of 0 is ignored, and so is an id already in cachedIds. For
                            // example, playlistId 42 with "42" already in cachedIds causes no
                            // reload.
                            if(id != 0 && !cachedIds.contains(""+id))
                            {
                                cachedIds.clear();
                                final List<PlaylistVideo> loaded = AudioCacheManager.getCachedVideoPlaylists(getContext(), cachedIds);
                                // If the user chose A–Z, the new list is sorted by name before it
                                // is shown, so a reload keeps that order.
                                if(!sortRecent && loaded.size() > 0)
                                {
                                    Collections.sort(loaded,
                                            new Comparator<PlaylistVideo>() {
                                                
                                                @Override
                                                public int compare(
                                                        PlaylistVideo lhs,
                                                        PlaylistVideo rhs)
                                                {
                                                    int compare = 0;
                                                    try
                                                    {
                                                        compare = lhs.getName().compareToIgnoreCase(rhs.getName());
                                                    }
                                                    catch(Exception e)
                                                    {
                                                        Logger.logException(e);
                                                    }
                                                    return compare;
                                                }
                                            });
                                }
                                
                                // If the fragment is detached and getActivity returns null, the
                                // reloaded list is dropped.
                                if(getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run()
                                        {
                                            try
                                            {
                                                // Swaps the list, refreshes the adapter and reports
                                                // the new count. Any failure here, such as a null
                                                // adapter or a parent of another type, is caught and
                                                // printed.
                                                playlists = loaded;
                                                playlistsAdapter.notifyDataSetChanged();
                                                ((DownloadSwipeFragment)getParentFragment()).onSizeChanged(5, playlists.size());
                                            }
                                            catch(Exception e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
            }
        }
    }
}
