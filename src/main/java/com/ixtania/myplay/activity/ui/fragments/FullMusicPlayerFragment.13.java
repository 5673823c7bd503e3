package com.ixtania.myplay.activity.ui.fragments;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.cast.CastDevice;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStationDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.dialogs.ShareDialog;
import com.ixtania.myplay.activity.player.PlayQueue;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.dialog.TrendNowDialog;
import com.ixtania.myplay.activity.ui.widgets.ActiveButton;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtilsHost;
import com.ixtania.myplay.activity.util.FullPlayerOptionsPopup2;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.MediaOptionsPopup;
import com.ixtania.myplay.activity.util.PlayerSettingsPopup;
import com.vvproduction.jiosaavn.R;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FullMusicPlayerFragment extends BaseFragment implements ServiceConnection, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, ResponseListener, PlayerService.PlayerEventListener,
        PlayerService.PlaybackListener, PlayerService.PlayerProgressListener, PlayerStateHandler.PlayerStateListener,
        AppUtilsHost.ActivityListener, FullPlayerOptionsPopup2.OptionSelectionListener,
        MediaOptionsPopup.MenuListener, PlayerSettingsPopup.OnOptionSelectedListener {
    private static boolean isLyricsVisible;
    private static long defaultArtistId = 0;
    /**
     * Page type codes as returned by getPageType: 0 is lyrics, 1 Now Playing, 2 the queue, 3
     * discover options.
     */
    public static int PAGE_TYPE_FIRST = 0;
    public static int PAGE_TYPE_SECOND = 1;
    public static int PAGE_TYPE_THIRD = 2;
    public static int PAGE_TYPE_FOURTH = 3;
    public static boolean isPlayerVisible;
    private MediaTrackDetails trackDetails;
    private FragmentActivity activity;
    private DataManager dataManager;
    private boolean isFirstLoad;
    public PlayerService playerService;
    private String backgroundText;
    // Number of media routes currently available for casting.
    private int routeCount;
    private FragmentManager fragmentManager;
    private Button closeButton;
    private ActiveButton nextButton,favoriteButton;
    private ImageView favoriteImage;
    private TextView albumText;
    private View rootView;
    private Object pendingTaskD;
    private ViewPager viewPager;
    private Discover discover;
    boolean isPaused;
    TrendNowDialog bottomSheet;
    CustomCacheStateProgressBar cacheProgressBar;
    static int createCount = 0;
    boolean isAdded;
    public static boolean isDragging = false;
    ProgressBar progressBar;
    Handler handler;

    LiveStationDetails liveStationDetails;
    boolean isDragging2, isDownloadable, isAddToPlaylistAllowed;
    boolean isPending;
    int autoRotateDelay;
    float progressFraction;
    String currentAlbumUrl;
    Runnable pendingRunnable;

    /**
     * Returns true whenever the current track is a local song, even if the alert was skipped
     * because the activity is finishing. Returns false otherwise, including when there is no
     * service or no current track. The dialog-open flag is cleared only when the dialog is
     * cancelled.
     */
    public boolean showLocalSongAlert() {
        boolean isLocalSong = true;
        if (playerService != null && playerService.getCurrentPlayingTrack() != null
                && playerService.getCurrentPlayingTrack().isLocalSong()) {
            try {
                if (!getActivity().isFinishing()) {
                    CustomAlertDialog alertDialog = new CustomAlertDialog(activity);
                    String title = getResources().getString(R.string.local_song_message);
                    alertDialog.setMessage(AppUtils.getLocalizedText(activity, title));
                    alertDialog.setNegativeButton(AppUtils.getLocalizedText(activity, getResources().getString(R.string.ok)), null);
                    alertDialog.show();
                    setDialogOpen(true);
                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            setDialogOpen(false);
                        }
                    });
                }
            }catch(Exception e){
                Logger.logException(e);
            }
        } else {
            isLocalSong = false;
        }
        return isLocalSong;
    }

    /**
     * Sharing needs handleNoNetwork(1013) to return false and the device to report online. Without
     * connectivity a toast is shown instead.
     */
    public void shareCurrentTrack(){
        if(!handleNoNetwork(1013) && playerService!=null){
            boolean hasConnectivity = dataManager.isDeviceOnline();
            if (hasConnectivity) {
                try {
                    Track currentTrack = playerService.getCurrentPlayingTrack();
                    //show share dialog
                    Map<String, Object> shareData = new HashMap<String, Object>();
                    shareData.put("title_data", currentTrack.getTitle());
                    shareData.put("sub_title_data", currentTrack.getSubtitle());
                    shareData.put("thumb_url_data", ImageUrlHelper.getThumbnailUrl(currentTrack.getImages()));
                    shareData.put("media_type_data", MediaType.TRACK);
                    shareData.put("content_id_data", currentTrack.getId());
                    ShareDialog shareDialog = ShareDialog.newInstance(shareData,AnalyticsKeys.AnalyticsSource.FullPlayer.toString());
                    shareDialog.show(fragmentManager, "ShareDialogFragment");

                    //track analytics
                    Map<String, String> sheetOptionData = new HashMap<String, String>();
                    sheetOptionData.put(AnalyticsKeys.AnalyticsType.OptionSelected.toString(), AnalyticsKeys.AnalyticsType.Share.toString());
                    AnalyticsTracker.logEvent(AnalyticsKeys.AnalyticsType.FullPlayerMore.toString(), sheetOptionData);
                    AnalyticsTracker.trackEvent(AnalyticsKeys.AnalyticsScreen.Player.toString(), AnalyticsKeys.AnalyticsAction.ThreeDotsBottom.toString(), AnalyticsKeys.AnalyticsAction2.Share.toString(), 0l);
                } catch (Exception e) {

                }
            } else {

                AppUtils.makeToast(activity, getResources().getString(R.string.player_error_no_connectivity), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Analytics are logged before the similar-tracks screen is shown.
     */
    public void openSimilarTracks(){
        Map<String, String> sheetOptionData = new HashMap<String, String>();
        sheetOptionData.put(AnalyticsKeys.AnalyticsType.OptionSelected.toString(), AnalyticsKeys.AnalyticsType.Similar.toString());
        AnalyticsTracker.logEvent(AnalyticsKeys.AnalyticsType.FullPlayerMore.toString(), sheetOptionData);
        AnalyticsTracker.trackEvent(AnalyticsKeys.AnalyticsScreen.Player.toString(), AnalyticsKeys.AnalyticsAction.ThreeDotsBottom.toString(), AnalyticsKeys.AnalyticsAction2.Similar.toString(), 0l);
        showFragment(1001);
    }


    class PlayerPagerAdapter extends android.support.v4.app.m {
        private List<Fragment> pages = new ArrayList<Fragment>();
        private LyricsFragment lyricsFragment;
        private NowPlayingFragment nowPlayingFragment;
        private PlayerQueueFragment queueFragment;
        private DiscoverOptionsFragment discoverOptionsFragment;

        public PlayerPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        private void addPage(Fragment fragment) {
            pages.add(fragment);
        }

        /**
         * Hands the pager the page at the given position; the position must be below getCount().
         */
        @Override
        public Fragment a(int position) {
            return pages.get(position);
        }


        /**
         * Lyrics can sit only at index 0. Returns null when that page is something else or the
         * list is empty.
         */
        public LyricsFragment getLyricsFragment(){
            try{
                if(pages.get(0) instanceof LyricsFragment){
                    return (LyricsFragment) pages.get(0);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Old pages are released and their fields nulled before the list is rebuilt, so the
         * getters return null for pages not created this time. The order is fixed: optional
         * lyrics, then Now Playing, then the queue in MUSIC mode or discover options in
         * DISCOVERY_MUSIC mode. Other modes get no third page.
         */
        public void setPages(boolean showLyricsFragment) {
            releaseDiscoverOptions();
            removeLyricsPage(false);
            releaseQueue();
            releaseNowPlaying();
            pages.clear();
            if (showLyricsFragment) {
                lyricsFragment = new LyricsFragment();
                addPage(lyricsFragment);
            }
            nowPlayingFragment = new NowPlayingFragment();
            addPage(nowPlayingFragment);
            if (getPlaybackMode() == PlayerMode.MUSIC) {
                queueFragment = new PlayerQueueFragment();
                addPage(queueFragment);
            }else if(getPlaybackMode() == PlayerMode.DISCOVERY_MUSIC){
                //discover music
                if(discover!=null && discover.i()==null){
                    discoverOptionsFragment = new DiscoverOptionsFragment();
                    addPage(discoverOptionsFragment);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Unknown page types and out-of-range positions give false; the index exception is caught
         * here.
         */
        public boolean isPageOfType(int pagePosition, int pageType) {
            boolean isPageOfType = false;
            try {
                if(pageType == PAGE_TYPE_FIRST){
                    isPageOfType = pages.get(pagePosition) instanceof LyricsFragment;
                } else if(pageType == PAGE_TYPE_SECOND){
                    isPageOfType = pages.get(pagePosition) instanceof NowPlayingFragment;
                } else if(pageType == PAGE_TYPE_THIRD){
                    isPageOfType = pages.get(pagePosition) instanceof PlayerQueueFragment;
                }else if(pageType == PAGE_TYPE_FOURTH){
                    isPageOfType = pages.get(pagePosition) instanceof DiscoverOptionsFragment;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return isPageOfType;
        }

        /**
         * Returns 0 when no Now Playing page exists, which is also the index of the first page.
         */
        public int findNowPlayingIndex() {
            if (pages != null) {
                for (int i = 0; i < pages.size(); i++) {
                    if (pages.get(i) instanceof NowPlayingFragment) {
                        return i;
                    }
                }
            }
            return 0;
        }

        /**
         * Returns -1 for a position past the end, or for a page of none of the four types.
         */
        public int getPageType(int pagePosition) {
            if (pages.size() > pagePosition) {
                if (pages.get(pagePosition) instanceof LyricsFragment) {
                    return PAGE_TYPE_FIRST;
                } else if (pages.get(pagePosition) instanceof NowPlayingFragment) {
                    return PAGE_TYPE_SECOND;
                } else if (pages.get(pagePosition) instanceof PlayerQueueFragment) {
                    return PAGE_TYPE_THIRD;
                }else if (pages.get(pagePosition) instanceof DiscoverOptionsFragment) {
                    return PAGE_TYPE_FOURTH;
                }
            }
            return -1;
        }

        public void addLyricsPage(boolean shouldSetDisplayedChild) {
            // The lyrics page is only ever placed at index 0. It is never added twice, and never
            // into an empty list.
            if (!isPageOfType(0, PAGE_TYPE_FIRST)) {
                if (pages.size() > 0) {
                    lyricsFragment = new LyricsFragment();
                    pages.add(0, lyricsFragment);
                    if (shouldSetDisplayedChild) {
                        int position = viewPager.getCurrentItem();
                        notifyDataSetChanged();
                        // Inserting at index 0 shifts every existing page one place to the right.
                        // The pager is therefore moved on by one to keep the same page on screen;
                        // for example, Now Playing at 0 moves to 1.
                        viewPager.setCurrentItem(position + 1, false);
                    }
                }
            }
        }

        public void removeLyricsPage(boolean shouldSetDisplayedChild) {
            try {
                if (isPageOfType(0, PAGE_TYPE_FIRST)) {
                    if (lyricsFragment != null) {
                        lyricsFragment.onDestroyView();
                        lyricsFragment = null;
                    }
                    pages.remove(0);


                    if (shouldSetDisplayedChild) {
                        int position = viewPager.getCurrentItem();
                        notifyDataSetChanged();
                        // Removing index 0 shifts every page one place to the left. The pager
                        // therefore moves back by one to stay on the same page; for example, the
                        // queue at 2 becomes 1.
                        viewPager.setCurrentItem(position - 1, false);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Checks if there are multiple pages in the ViewPager.
         */
        public boolean hasMultiplePages() {
            boolean hasMultiplePages = false;
            if (pages != null) {
                hasMultiplePages = pages.size() > 1;
            }
            return hasMultiplePages;
        }

        public void releaseNowPlaying() {
            if (nowPlayingFragment != null) {
                nowPlayingFragment.onDestroy();
                nowPlayingFragment = null;
            }
        }

        public void releaseDiscoverOptions() {
            if (discoverOptionsFragment != null) {
                discoverOptionsFragment.onDestroy();
                discoverOptionsFragment = null;
            }
        }

        public void releaseQueue() {
            if (queueFragment != null) {
                queueFragment.onDestroy();
                queueFragment = null;
            }
        }

        /**
         * Calls onDestroyView on lyrics, queue and discover options pages, leaves Now Playing to
         * releaseNowPlaying, then empties the list.
         */
        public void releaseAll() {
            if (pages != null) {
                for (int i = 0; i < pages.size(); i++) {
                    Fragment f = pages.get(i);
                    if (f instanceof LyricsFragment) {
                        ((LyricsFragment) f).onDestroyView();
                    } else if (f instanceof PlayerQueueFragment) {
                        ((PlayerQueueFragment) f).onDestroyView();
                    } else if (f instanceof DiscoverOptionsFragment) {
                        ((DiscoverOptionsFragment) f).onDestroyView();
                    }
                }
                pages.clear();
            }
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the ViewPager drop and rebuild every page on each
            // notifyDataSetChanged. This is needed because pages can be inserted or removed at
            // index 0, which moves every later page to a new position.
            return PagerAdapter.POSITION_NONE;
        }

        /**
         * Null when no queue page was created for the current playback mode.
         */
        public PlayerQueueFragment getQueueFragment() {
            return queueFragment != null ? queueFragment : null;
        }

        public NowPlayingFragment getNowPlayingFragment() {
            return nowPlayingFragment != null ? nowPlayingFragment : null;
        }



        /**
         * The tab strip shows only with two or more pages. The left marker shows when the first
         * page is lyrics, and the right marker shows when the last page is the queue or discover
         * options. Visibility is set before super so the views match the new page list.
         */
        @Override
        public void notifyDataSetChanged() {
            if (rootView != null) {
                if (pages.size() > 1) {
                    rootView.findViewById(R.id.tab_layout).setVisibility(View.VISIBLE);
                    if (getPageType(0) == PAGE_TYPE_FIRST) {
                        rootView.findViewById(R.id.viewLeft).setVisibility(View.VISIBLE);
                    } else {
                        rootView.findViewById(R.id.viewLeft).setVisibility(View.INVISIBLE);
                    }
                    if (getPageType(getCount() - 1) == PAGE_TYPE_FOURTH || getPageType(getCount() - 1) == PAGE_TYPE_THIRD) {
                        rootView.findViewById(R.id.viewRight).setVisibility(View.VISIBLE);
                    } else {
                        rootView.findViewById(R.id.viewRight).setVisibility(View.INVISIBLE);
                    }
                } else {
                    rootView.findViewById(R.id.tab_layout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.viewRight).setVisibility(View.INVISIBLE);
                    rootView.findViewById(R.id.viewLeft).setVisibility(View.INVISIBLE);
                }
            }
            super.notifyDataSetChanged();
        }
    }

    private class MediaRouterCallback extends MediaRouter.Callback {

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            Logger.logSevere("PlayerBarFragment", "MyMediaRouterCallback onRouteAdded");
            if (++routeCount != 1) {

            }
            showMediaRouteButton();
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            Logger.logSevere("PlayerBarFragment", "MyMediaRouterCallback onRouteRemoved");
            if (--routeCount != 0) {

            }
            hideMediaRouteButton();
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            Logger.logSevere("PlayerBarFragment", "MyMediaRouterCallback onRouteSelected");
            // The selected route's cast device is kept in pendingTaskD until the route is
            // unselected.
            pendingTaskD = CastDevice.getFromBundle(route.getExtras());
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
            Logger.logSevere("PlayerBarFragment", "MyMediaRouterCallback onRouteUnselected: info=" + info);
            pendingTaskD = null;
        }

    }
    /**
     * Pushes the refreshed track into the play queue. This screen is refreshed only when the
     * update is for the track whose details are currently shown.
     */
    public class TrackReloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                MediaTrackDetails updatedTrackDetails = (MediaTrackDetails)intent.getSerializableExtra("response_key_media_details");
                if(updatedTrackDetails != null){
                    Track track = new Track(updatedTrackDetails.getId(), updatedTrackDetails.getTitle(), updatedTrackDetails.getAlbumName(), updatedTrackDetails.getArtistName(), updatedTrackDetails.getImageUrl(), updatedTrackDetails.getBigImageUrl(), updatedTrackDetails.getImages(), updatedTrackDetails.getAlbumId(), updatedTrackDetails.source);
                    try{
                    if(PlayerService.instance != null){
                        PlayQueue playQueue = PlayerService.instance.getPlayQueue();
                        playQueue.updateTrack(track);
                    }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    if(trackDetails!=null && updatedTrackDetails.getId() == trackDetails.getId()){
                        trackDetails = updatedTrackDetails;
                        refreshTrackDetails();
                    }
                }
            }catch(Exception e){
                Logger.logException(e);
            }
        }

    }

    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!action.equals(Intent.ACTION_HEADSET_PLUG)) {
                return;
            }
            // Do not care on the initial sticky event at startup that we receive
            // with the current state of the device.

            if (isInitialStickyBroadcast())
                return;


            // A missing extra yields -1, which falls to the default branch and is ignored. State 0
            // means unplugged and 1 means plugged.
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
            }

        }
    }

    class PlayStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only play state changes act; the video start and end actions are accepted and
            // ignored.
            if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.play_state_changed")) {
                updatePlayPauseIcon();
            } else if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.video_player_start")) {

            } else if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.video_player_end")) {

            }
        }

    }

    /**
     * Static and holding only a WeakReference, so a registered receiver does not keep the fragment
     * alive. Every use of the fragment goes through fragmentRef.get().
     */
    private static final class FavoriteStateReceiver extends BroadcastReceiver {

        private final WeakReference<FullMusicPlayerFragment> fragmentRef;

        FavoriteStateReceiver(FullMusicPlayerFragment fragment) {
            fragmentRef = new WeakReference<FullMusicPlayerFragment>(fragment);
        }

        /**
         * Cached details come in one of two shapes: the content object under catalog, or a
         * top-level response object. user_fav is written as 1 or 0 only when that key already
         * exists, but the object is saved back either way. Any failure is printed and the method
         * returns without rethrowing.
         */
        private void updateCachedFavorite(Context context,MediaItem mediaItem,boolean value){
            try{
                String cacheString = AudioCacheManager.getCachedDetails(context, "" + mediaItem.getId());
                JSONObject cacheObject = new JSONObject(cacheString);
                JSONObject response;
                if(cacheObject.has("catalog")){
                    response = cacheObject.getJSONObject("catalog").getJSONObject("content");
                } else{
                    response =cacheObject.getJSONObject("response");
                }
                if(response.has("user_fav")){
                    response.put("user_fav",value?1:0);
                }
                //save to cache
                AudioCacheManager.saveDetails(context,"" + mediaItem.getId(),null,cacheObject.toString(),null);
            }catch(Exception e){
                e.printStackTrace();
            }

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The action is compared ignoring case, and a missing media item makes the handler
                // stop at the first use of item, with the exception logged.
                if ("action_media_item__favorite_state_changed".equalsIgnoreCase(intent.getAction())) {
                    Bundle extras = intent.getExtras();
                    MediaItem item = (MediaItem) extras.getSerializable("extra_media_item");
                    boolean isFavorite = extras.getBoolean("extra_media_item_favorite_is_favorite");
                    int count = extras.getInt("extra_media_item_favorite_count");
                    //save into cache
                    updateCachedFavorite(context,item,isFavorite);
                    //update ui
                    FullMusicPlayerFragment fragment = fragmentRef.get();
                    if (fragment == null) {
                        return;
                    }
                    long playerTrackId = 0;
                    // Items of type ARTIST_OLD are matched against defaultArtistId rather than
                    // against the current track id.
                    if(item!=null && item.getMediaType() == MediaType.ARTIST_OLD){
                        playerTrackId = defaultArtistId;
                    }else
                        playerTrackId = fragment.trackDetails.getId();
                    if(fragment.trackDetails!=null && playerTrackId == item.getId()){
                        Resources resources = fragment.getResources();
                        // A count of 0 means the broadcast carried no count, so the count is
                        // derived from the current total. With 41 favourites, marking gives 42 and
                        // unmarking gives 40.
                        if(count==0){
                            //means this fav not retrieved from fav/appearences
                            count = isFavorite?fragment.trackDetails.getFavoriteCount()+1:fragment.trackDetails.getFavoriteCount()-1;
                        }
                        fragment.trackDetails.setFavoriteCount(count);
                        if(isFavorite){
                            Drawable drawableFav = resources.getDrawable(R.drawable.icon_media_details_fav_blue);
                            fragment.closeButton.setCompoundDrawablesWithIntrinsicBounds(null, drawableFav, null, null);
                            fragment.closeButton.setSelected(true);
                            fragment.closeButton.setText(AppUtils.formatCount(count));
                            fragment.favoriteImage.setSelected(true);
                            fragment.favoriteImage.setImageDrawable(resources.getDrawable(R.drawable.icon_main_player_favorites_blue));
                            fragment.trackDetails.setFavorite(true);
                            // The player-wide favourite flag is set only outside MUSIC mode and
                            // only for items that are not external.
                            if(fragment.getPlaybackMode() != PlayerMode.MUSIC && !item.isExternalItem()){
                                FullMusicPlayerFragment.setPlayerFavorite(1);
                            }
                            try{
                                if (PlayerService.instance != null) {
                                    PlayerService.instance.getCurrentPlayingTrack().setFavorite(true);
                                    if(PlayerService.instance.getCurrentPlayingTrack().details!=null){
                                        PlayerService.instance.getCurrentPlayingTrack().details.setFavorite(true);
                                    }
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }else{
                            Drawable drawableFav = resources.getDrawable(R.drawable.icon_media_details_fav_white);
                            fragment.closeButton.setCompoundDrawablesWithIntrinsicBounds(null, drawableFav, null, null);
                            fragment.closeButton.setText(AppUtils.formatCount(count));
                            fragment.closeButton.setSelected(false);
                            fragment.favoriteImage.setImageDrawable(resources.getDrawable(R.drawable.icon_main_player_favorites_white));
                            fragment.favoriteImage.setSelected(false);
                            fragment.trackDetails.setFavorite(false);
                            if(fragment.getPlaybackMode() != PlayerMode.MUSIC && !item.isExternalItem()){
                                FullMusicPlayerFragment.setPlayerFavorite(0);
                            }
                            try{
                                if (PlayerService.instance != null) {
                                    PlayerService.instance.getCurrentPlayingTrack().setFavorite(false);
                                    if(PlayerService.instance.getCurrentPlayingTrack().details!=null){
                                        PlayerService.instance.getCurrentPlayingTrack().details.setFavorite(false);
                                    }
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        // Both favourite controls are made clickable again after any update that
                        // matched the current track.
                        fragment.closeButton.setClickable(true);
                        fragment.favoriteImage.setClickable(true);
                    }

                    // The Track built from the item is used only to find its index in
                    // getTrackList(). The flag is then set on the play queue's own Track at that
                    // index, which relies on both lists sharing the same order.
                    Track track = null;
                    track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(), item.getImageUrl(), item.getBigImageUrl(), item.getImages(), item.getAlbumId(), item.getSource());
                    PlayQueue queue = fragment.playerService.getPlayQueue();
                    List<Track> trackList = fragment.getTrackList();
                    if(trackList!=null && trackList.indexOf(track)!=-1){
                        track = queue.getTrack(trackList.indexOf(track));
                        if(isFavorite){
                            track.setFavorite(true);
                            if(track.details!=null){
                                track.details.setFavorite(true);
                            }
                        } else{
                            track.setFavorite(false);
                            if(track.details!=null){
                                track.details.setFavorite(false);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }


}
