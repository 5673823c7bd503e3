package com.ixtania.myplay.activity.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.AdProvider;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus;
import com.ixtania.myplay.activity.data.config.AppPreferences;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaCategoryType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.PlayerOption;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.player.PlayerManager;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.services.ReloadTracksDataService;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment2;
import com.ixtania.myplay.activity.ui.fragments.HomeContentFragment;
import com.ixtania.myplay.activity.ui.fragments.MainSearchResultsFragment;
import com.ixtania.myplay.activity.ui.fragments.MoreBucketFragment;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.ui.listeners.ContinueListeningActionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ConnectivityCallbacks;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.vvproduction.jiosaavn.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home screen that routes taps on listing content to details screens, radio, tabs or playback. It
 * also reacts to the restart, logout and playlist-update broadcasts.
 */
public class HomeActivity extends MainActivity implements ResponseListener, AdProvider.AdListener, ContentClickListener, MediaItemOptionListener,
        ContinueListeningActionListener, MainSearchResultsFragment.SearchItemListener, BaseFragment2.FragmentListener, ConnectivityCallbacks.Callback {

    public interface ActionCallback {
        void onActionStarted();

        void onActionFinished();
    }

    /**
     * Clears every cached listing response so that the relaunched activity loads fresh lists
     * instead of the stored ones.
     */
    private class RestartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // clear the cached listing responses.
            preferences.setHomeListingResponse(null);
            preferences.setRadioStationsResponse(null);
            preferences.setVideoListingResponse(null);
            preferences.setArtistDetailResponse(null);
            preferences.setAlbumDetailResponse(null);
            preferences.setPlaylistDetailResponse(null);
            // The reload runs in a service so it can keep going after this instance releases its
            // resources below.
            startService(new Intent(HomeActivity.this, ReloadTracksDataService.class));
            // relaunch the activity on top of the stack.
            Intent i = new Intent(HomeActivity.this, HomeActivity.class);
            // With CLEAR_TOP, an existing HomeActivity is brought forward and activities above it
            // are removed. The extra marks this launch as a restart.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("finish_restart", true);
            HomeActivity.this.startActivity(i);
            HomeActivity.this.releaseResources();
        }
    }

    /**
     * Receiver that stops the player, clears the login flags and finishes the activity.
     */
    private class LogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Playback stops before the login and subscription flags are cleared, so nothing keeps
            // playing after logout.
            playerBar.stopPlayback();
            preferences.setUserLoggedIn(false);
            preferences.setSocialLoggedIn(false);
            preferences.setSubscriptionActive(false);
            // Calls the superclass back handling directly, bypassing any override in this class,
            // and then finishes explicitly.
            HomeActivity.super.onBackPressed();
            HomeActivity.this.finish();
            HomeActivity.this.releaseResources();
        }
    }

    private class PlaylistUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logMessage("========================= cachestateupdatereceived ========" + intent.getAction());
            // Only these two actions refresh playlists; any other action delivered here is just
            // logged.
            if (intent.getAction().equals("action_user_playlist_update")
                    || intent.getAction().equals("action_playlist_edited")) {

                List<HomeContentFragment> playLists = getPlaylistFragments();
                // A null result is treated as having nothing to refresh.
                if (playLists != null) {
                    for (HomeContentFragment fragment : playLists) {
                        fragment.refresh();
                    }
                }
            }
        }
    }
    public static HomeActivity instance = null;
    public int selectedIndex;
    private Context appContext;
    private AppPreferences preferences;
    public MediaItem selectedMediaItem;
    private HomeActivity.ResumeReceiver resumeReceiver;
    public Video currentVideo;
    public BaseFragment2 currentFragment2;
    ViewPager viewPager;
    /**
     * When true, the next call to openDetails or openMediaItemInList attributes the open to a
     * notification and resets this to false. That way a single alert is counted once.
     */
    private boolean alertHandled = false;
    /**
     * Holds a bottom-tab view id such as R.id.home_bottom_tab_video, not a tab index.
     */
    private int openedTabPosition;
    float dragOffset;

    @Override
    public void handleContentClick(Object object) {
        try {
            // This offline check ignores the offline-alert preference, unlike openDetails. If
            // showing the alert throws, the exception is logged and the tap is handled as though
            // online.
            if (!AppUtils.isOnline()) {
                try {
                    showOfflineAlert(new ActivityCallback() {});
                    return;
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }

            if (object instanceof HomeListingContent) {
                boolean shouldOpen = true;
                HomeListingContent content = (HomeListingContent) object;
                if (content != null) {

                    if (!TextUtils.isEmpty(content.getBucketTitle())) {
                        AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.MusicPage.toString(), AnalyticsKeys.AnalyticsAction.BucketTapped.toString(), content.getBucketTitle().toString(), 0);
                    }

                    String id = content.getSectionId();
                    if (!TextUtils.isEmpty(id)) {
                        if (id.equals("section_playlists")) {
                            shouldOpen = false;
                            CommonAnalytics.trackPageView(this, "playlists");
                            showCategoryPlaylist();
                        } else if (id.equals("section_videos")) {
                            shouldOpen = false;
                            CommonAnalytics.trackPageView(this, "videos");
                            openedTabPosition = R.id.home_bottom_tab_video;
                            selectBottomTab(openedTabPosition);
                        } else if (id.equals("section_radio")) {
                            shouldOpen = false;
                            CommonAnalytics.trackPageView(this, "Radio");
                            openedTabPosition = R.id.home_bottom_tab_radio;
                            selectBottomTab(openedTabPosition);
                        } else if (id.equals("section_linear_tv")) {
                            shouldOpen = false;
                            CommonAnalytics.trackPageView(this, "music_tv");
                            AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.LinearTV.toString(), AnalyticsKeys.AnalyticsAction.HomeTopNavigation.toString(), null, 0);
                            Intent intent = new Intent(this, LinearTvActivity.class);
                            startActivity(intent);
                        }

                        if (shouldOpen) {
                            MediaItem mediaItem = AppUtils.toMediaItem(content);

                            // For "21" and "userMydownload", an empty bucket goes to openDetails
                            // with fromListing true, which plays the item. Otherwise the bucket is
                            // played from the tapped item's position in its own bucket; indexOf
                            // gives -1 when the content is not an element of that bucket.
                            if (id.equals("21")) {
                                if (AppUtils.isListEmpty(content.getBucketItems())) {
                                    openDetails(mediaItem, true);
                                } else {
                                    playHomeListingItem(content.getBucketItems().indexOf(content), content.getBucketItems(), mediaItem);
                                }
                            } else if (id.equals("userMydownload")) {
                                if (AppUtils.isListEmpty(content.getBucketItems())) {
                                    openDetails(mediaItem, true);
                                } else {
                                    playHomeListingItem(content.getBucketItems().indexOf(content), content.getBucketItems(), mediaItem);
                                }
                            } else if (id.equals("1")) {
                                openDetails(mediaItem, false);
                            } else if (id.equals("live_radio")) {
                                AppUtils.trackLiveRadio(content);
                                startRadio(mediaItem, MediaCategoryType.LIVE_STATIONS);
                            } else if (id.equals("artist_detail")) {
                                openArtistDetail(mediaItem);
                            } else if (id.equals("playlist") || id.equals("userMyplaylist")) {
                                openDetails(mediaItem, false);
                            } else if (id.equals("22")) {
                                openDetails(mediaItem, false);
                            } else if (id.equals("tp_link")) {
                                AppUtils.openLink(this , content.getLinkUrl());
                            } else if (id.equals("genreBucketList")) {
                                showCategoryBucket(content);
                                AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Playlists.toString(), AnalyticsKeys.AnalyticsAction.Genre.toString(), content.getContentName(), 0);
                            } else if (id.equals("browseBucketList")) {
                                showCategoryBucket(content);
                                AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Playlists.toString(), AnalyticsKeys.AnalyticsAction.Browse.toString(), content.getContentName(), 0);
                            } else if (id.equals("radio")) {
                                // Forcing the type to ARTIST makes startRadio take the
                                // artist-radio branch instead of opening the artist detail.
                                mediaItem.setMediaType(MediaType.ARTIST);
                                mediaItem.setArtistRadio(true);
                                startRadio(mediaItem, MediaCategoryType.TOP_ARTISTS_RADIO);
                            } else if (id.equals("mood")) {
                                openDiscoverMood(mediaItem);
                            } else if (id.equals("video_pl")) {
                                showPlaylistDetails(content, mediaItem, false);
                            }
                        }
                    }
                }

            } else if (object instanceof MediaItem) {
                openDetails((MediaItem) object, false);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Handles the click on a content item.
     *
     * @param index Item position
     */
    public void handleContentClickInList(Object object, List<HomeListingContent> contentList, int index) {
        try {

            if (viewPager != null) {
                viewPager.setCurrentItem(1);
            }

            if (!AppUtils.isOnline()) {
                try {
                    showOfflineAlert(new ActivityCallback() {});
                    return;
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }

            if (object instanceof HomeListingContent) {
                boolean shouldOpen = true;
                HomeListingContent content = (HomeListingContent) object;
                if (content != null) {

                    if (!TextUtils.isEmpty(content.getBucketTitle())) {
                        AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.MusicPage.toString(), AnalyticsKeys.AnalyticsAction.BucketTapped.toString(), content.getBucketTitle().toString(), 0);
                    }

                    String id = content.getSectionId();
                    if (!TextUtils.isEmpty(id)) {
                        if (id.equals("section_playlists")) {
                            shouldOpen = false;
                            showCategoryPlaylist();
                        } else if (id.equals("section_videos")) {
                            shouldOpen = false;
                            openedTabPosition = R.id.home_bottom_tab_video;
                            selectBottomTab(openedTabPosition);
                        } else if (id.equals("section_radio")) {
                            shouldOpen = false;
                            openedTabPosition = R.id.home_bottom_tab_radio;
                            selectBottomTab(openedTabPosition);
                        } else if (id.equals("section_linear_tv")) {
                            shouldOpen = false;
                            AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.LinearTV.toString(), AnalyticsKeys.AnalyticsAction.HomeTopNavigation.toString(), null, 0);
                            Intent intent = new Intent(this, LinearTvActivity.class);
                            startActivity(intent);
                        }

                        if (shouldOpen) {
                            // Every entry is converted in order, so mediaItems lines up position
                            // by position with contentList, and index refers to that list. A null
                            // contentList gives an empty list.
                            ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
                            if (contentList != null) {
                                for (int i = 0; i < contentList.size(); i++) {
                                    mediaItems.add(AppUtils.toMediaItem(contentList.get(i)));
                                }
                            }

                            MediaItem mediaItem = AppUtils.toMediaItem(content);

                            if (id.equals("21")) {
                                if (AppUtils.isListEmpty(content.getBucketItems())) {
                                    openDetails(mediaItem, true);
                                } else {
                                    playHomeListingItem(content.getBucketItems().indexOf(content), content.getBucketItems(), mediaItem);
                                }
                            } else if (id.equals("userMydownload")) {
                                if (AppUtils.isListEmpty(content.getBucketItems())) {
                                    openDetails(mediaItem, true);
                                } else {
                                    playHomeListingItem(content.getBucketItems().indexOf(content), content.getBucketItems(), mediaItem);
                                }
                            } else if (id.equals("1")) {
                                openMediaItemInList(mediaItem, false, mediaItems, index);

                            } else if (id.equals("live_radio")) {
                                AppUtils.trackLiveRadio(content); //Analytics.
                                startRadio(mediaItem, MediaCategoryType.LIVE_STATIONS);
                            } else if (id.equals("artist_detail")) {
                                openArtistDetail(mediaItem);
                            } else if (id.equals("playlist") || id.equals("userMyplaylist")) {
                                openMediaItemInList(mediaItem, false, mediaItems, index);
                            } else if (id.equals("22")) {
                                openDetails(mediaItem, false);
                            } else if (id.equals("tp_link")) {
                                AppUtils.openLink(this, content.getLinkUrl());
                            } else if (id.equals("genreBucketList")) {
                                showCategoryBucket(content);
                                AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Playlists.toString(), AnalyticsKeys.AnalyticsAction.Genre.toString(), content.getContentName(), 0);
                            } else if (id.equals("browseBucketList")) {
                                showCategoryBucket(content);
                                AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Playlists.toString(), AnalyticsKeys.AnalyticsAction.Browse.toString(), content.getContentName(), 0);
                            } else if (id.equals("radio")) {
                                mediaItem.setMediaType(MediaType.ARTIST);
                                mediaItem.setArtistRadio(true);
                                startRadio(mediaItem, MediaCategoryType.TOP_ARTISTS_RADIO);
                            } else if (id.equals("mood")) {
                                openDiscoverMood(mediaItem);
                            } else if (id.equals("video_pl")) {
                                showPlaylistDetails(content, mediaItem, false);
                            }
                        }
                    }
                }
            } else if (object instanceof MediaItem) {
                openDetails((MediaItem) object, false);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }



    /**
     * Radio starts when online or when offline alerts are disabled. Only TOP_ARTISTS_RADIO and
     * LIVE_STATIONS are handled, so any other category does nothing.
     */
    public void startRadio(MediaItem mediaItem, MediaCategoryType mediaCategoryType) {
            if (AppUtils.isOnline() || !preferences.isOfflineAlertEnabled()) {
                if (mediaCategoryType == MediaCategoryType.TOP_ARTISTS_RADIO) {

                    Map<String, String> params = new HashMap<>();
                    params.put(AnalyticsKeys.AnalyticsAttributeKey.ArtistName.toString(), mediaItem.getTitle());
                    AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsEvent.TopArtistRadio.toString(), params);

                    // An artist-radio item not typed ARTIST opens the artist detail instead of the
                    // radio.
                    if (mediaItem.getMediaType() == MediaType.ARTIST) {
                        mediaItem.setArtistRadio(true);
                        openCategoryItem(mediaItem, mediaCategoryType);
                    } else {
                        openArtistDetail(mediaItem);
                    }

                } else if (mediaCategoryType == MediaCategoryType.LIVE_STATIONS) {

                    Map<String, String> params = new HashMap<>();
                    params.put(AnalyticsKeys.AnalyticsAttributeKey.Title.toString(), mediaItem.getTitle());
                    AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsEvent.LiveRadio.toString(), params);

                    openCategoryItem(mediaItem, mediaCategoryType);
                }

            }else{
                try {
                    showOfflineAlert(new ActivityCallback() {});
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }

    }

    @Override
    public void playMediaWithQueue(MediaItem mediaItem, List<MediaItem> queue, boolean fromTopTracks) {
    }

    @Override
    public void openDetails(MediaItem item, boolean fromListing) {
        if (!AppUtils.isOnline() && preferences.isOfflineAlertEnabled()) {
            try {
                showOfflineAlert(new ActivityCallback() {});
                return;
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
        if (item.getMediaContentType() == MediaContentType.VIDEO) {
            Intent intent = new Intent();
            intent.putExtra("extra_media_item_video", item);
            if (alertHandled) {
                intent.putExtra("flurry_source_section", AnalyticsKeys.ScreenSource.notification.toString());
                alertHandled = false;
            } else {
                intent.putExtra("flurry_source_section",
                        item.getSourceSection());
            }
            intent.putExtra("ixtania_source_section",
                    AnalyticsKeys.ScreenSource.video.toString());
            PlayerService.sendCommand(this, intent);
        } else {
            // If showing the offline alert throws, the exception is logged and the open continues
            // as though online.
            if(fromListing && item.getMediaType() == MediaType.TRACK){
                Logger.logTagged("Track Click","Just Play Song");

            }else {
                MediaDetailsFragment detailsFragment = new MediaDetailsFragment();
                Bundle args = new Bundle();
                args.putSerializable("EXTRA_MEDIA_ITEM", item);
                if (alertHandled) {
                    args.putString("flurry_source_section",
                            AnalyticsKeys.ScreenSource.notification.toString());
                    alertHandled = false;
                } else {
                    args.putString("flurry_source_section",
                            item.getSourceSection());
                }
                detailsFragment.setArguments(args);
                FragmentTransaction editor = getSupportFragmentManager().a();
                editor.a(
                        R.id.home_browse_by_fragmant_container,
                        detailsFragment, "MediaDetailsActivity");
                // alertHandled is consumed by the first details or video open after it is set.
                // Only that one open reports the notification as its source section; later opens
                // fall back to the item's own section.
                editor.a("MediaDetailsActivity");
                editor.e();
                findViewById(R.id.progressbar).setVisibility(View.GONE);
                onBrowseFragmentAdded();
                notifyAllTabsRefresh();
            }
            if(fromListing) {
                playItem(item);
                // hide the progress bar once the track is played.
                try {
                    findViewById(R.id.progressbar).setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }

        }
    }

    /**
     * Same flow as openDetails, but the details screen also receives the sibling list and the
     * tapped position.
     */
    public void openMediaItemInList(MediaItem item ,boolean fromListing ,  ArrayList<MediaItem> mediaItems , int index) {
        if (!AppUtils.isOnline() && preferences.isOfflineAlertEnabled()) {
            try {
                showOfflineAlert(new ActivityCallback() {});
                return;
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
        if (item.getMediaContentType() == MediaContentType.VIDEO) {
            Intent intent = new Intent();
            intent.putExtra("extra_media_item_video", item);
            if (alertHandled) {
                intent.putExtra("flurry_source_section", AnalyticsKeys.ScreenSource.notification.toString());
                alertHandled = false;
            } else {
                intent.putExtra("flurry_source_section",
                        item.getSourceSection());
            }
            intent.putExtra("ixtania_source_section",
                    AnalyticsKeys.ScreenSource.video.toString());
            PlayerService.sendCommand(this, intent);
        } else {
            if(fromListing && item.getMediaType() == MediaType.TRACK){
                Logger.logTagged("Track Click","Just Play Song");

            }else {
                MediaDetailsFragment detailsFragment = new MediaDetailsFragment();
                Bundle args = new Bundle();
                args.putSerializable("EXTRA_MEDIA_ITEM", item);
                args.putSerializable("EXTRA_MEDIA_ITEM_ARRAY", mediaItems);
                // The index is autoboxed to an Integer and stored as a Serializable, not as an int
                // extra, so the details screen has to read it back with getSerializable rather
                // than getInt.
                args.putSerializable("EXTRA_MEDIA_ITEM_POS", index);
                if (alertHandled) {
                    args.putString("flurry_source_section",
                            AnalyticsKeys.ScreenSource.notification.toString());
                    alertHandled = false;
                } else {
                    args.putString("flurry_source_section",
                            item.getSourceSection());
                }
                detailsFragment.setArguments(args);
                FragmentTransaction editor = getSupportFragmentManager().a();
                editor.a(
                        R.id.home_browse_by_fragmant_container,
                        detailsFragment, "MediaDetailsActivity");
                editor.a("MediaDetailsActivity");
                editor.e();
                findViewById(R.id.progressbar).setVisibility(View.GONE);
                onBrowseFragmentAdded();
                notifyAllTabsRefresh();
            }
            if(fromListing) {
                playItem(item);
                // hide the progress bar once the track is played.
                try {
                    findViewById(R.id.progressbar).setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }

        }
    }

    @Override
    public void onFragmentAttached(BaseFragment2 fragment) {
        // The most recently attached fragment replaces any earlier one.
        currentFragment2 = fragment;
    }

    private List<ContinueListeningItem> continueListeningItems;
    public void setContinueListeningItems(List<ContinueListeningItem> items) {
        this.continueListeningItems = items;
    }

    /**
     * Offline, playback is blocked only when the checked track is not CACHED. A position above 0
     * checks that item, and 0 or below checks the first item. For example, position 3 offline with
     * item 3 uncached shows the alert and returns, leaving the queue untouched. Exceptions from
     * the check are printed and the queue is still replaced.
     */
    public void playTrackList(ArrayList<MediaItem> queue,int position) {
        try {
            MediaItem item = null;
            if (position > 0) {
                item = queue.get(position);
            } else {
                item = queue.get(0);
            }
            if (item != null && !AppUtils.isOnline()) {
                if (AudioCacheManager.getTrackCacheState(getApplicationContext(),
                        item.getId() + "") != CacheStatus.CacheState.CACHED) {
                    try {
                        showOfflineAlert(new ActivityCallback() {});
                        return;
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PlayerManager.clearQueue();
        PlayerManager.setQueue(queue);

        // A negative position still replaces the queue but sends no play command.
        if (position >= 0) {
            PlayerManager.getInstance().setCurrentPosition(position);

            // Send command to the player service to start the media play.
            Intent intent = new Intent();
            intent.putExtra("extra_media_item_video", PlayerManager.getCurrentItem());
            intent.putExtra("play_from_position", true);
            // Both source sections come from the first queue item, not from the item being played.
            intent.putExtra("flurry_source_section",
                    queue.get(0).getSourceSection());
            intent.putExtra("ixtania_source_section",
                    queue.get(0).getSourceSection());
            PlayerService.sendCommand(this, intent);
        }
    }


    public void showMessage(String message) {

        // String concatenation makes a null message display as the text "null".
        actionHelper.showToast(this , message+"" , "" , 4);
    }


    /**
     * The offline check ignores the offline-alert preference. Opening from a recommended bucket
     * first smooth-scrolls the pager to page 1.
     */
    public void showMoreBucket(HomeListingData homeListingData , boolean isFromRecommended) {
        if (!AppUtils.isOnline()) {
            try {
                showOfflineAlert(new ActivityCallback() {});
                return;
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        if (isFromRecommended && viewPager != null) {
            viewPager.setCurrentItem(1, true);
        }

        AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.MusicPage.toString(), AnalyticsKeys.AnalyticsAction.MoreButtonTapped.toString(), homeListingData.getTitle().toString(), 0);

        MoreBucketFragment frag = new MoreBucketFragment();
        frag.setListener(this);
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_HOME_LISTING_DATA", homeListingData);
        args.putBoolean("EXTRA_IS_FROM_RECOMMENDED", isFromRecommended);
        frag.setArguments(args);
        FragmentTransaction ft = getSupportFragmentManager().a();
        ft.a(R.id.home_browse_by_fragmant_container, frag, "MoreBucketFragment");
        ft.a("MoreBucketFragment");
        ft.e();
        findViewById(R.id.progressbar).setVisibility(View.GONE);
        // The container is made visible only after the fragment is added to it.
        findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
        notifyAllTabsRefresh();
    }

    @Override
    public void playItem(MediaItem mediaItem) {
        // Only MUSIC content is played, and anything else is ignored without notice. A single
        // track is wrapped in a one-item list and played at once, while other music types go
        // through the action helper with PLAY_NOW.
        try {
            if (mediaItem.getMediaContentType() == MediaContentType.MUSIC) {

                if(mediaItem.getMediaType() == MediaType.TRACK){
                    Track track = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(),
                            mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(),
                            mediaItem.getImages(), mediaItem.getAlbumId(), mediaItem.getSourceSection());
                    // The Track constructor takes no metadata, so it is copied separately.
                    track.setMetadata(mediaItem.getMetadata());
                    List<Track> trackList = new ArrayList<>();
                    trackList.add(track);
                    try {
                        // The progress bar shown here is hidden again by openDetails right after
                        // playItem returns.
                        findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                    playbackHelper.playNow(trackList ,null, mediaItem.getSourceSection());
                }else {
                    actionHelper.playMediaItem(mediaItem, PlayerOption.OPTION_PLAY_NOW, HomeActivity.this);
                }
            }
        } catch (Exception e) {
            Logger.logInfo(this.getClass().getName() + ":1076", e.toString());
        }

    }

    /**
     * A true isFollowing sends "set" through followArtist and a false one sends "del" through
     * unfollowArtist. Only the follow path logs analytics.
     */
    public void toggleArtistFollow(MediaItem artist, int position) {
        if (artist.isFollowing()) {
            actionHelper.followArtist(artist, position, "set",
                    this);
            AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Artist.toString(), AnalyticsKeys.AnalyticsAction.FollowArtist.toString(), null, 0);
        } else {
            actionHelper.unfollowArtist(artist, position,
                    "del", this);
        }
    }
    /**
     * A long-press source moves the pager to page 1 before the tap is routed exactly as a normal
     * tap.
     */
    public void openContentAndSelectTab(Object object, boolean isFromLong) {

        if(viewPager != null && isFromLong){
            viewPager.setCurrentItem(1);
        }
        handleContentClick(object);


    }

}
