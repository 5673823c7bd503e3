package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.AdManager;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.model.Playlist;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.MediaDetailsListener;
import com.ixtania.myplay.activity.util.OptionListener;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.RecyclerScrollListener;
import com.ixtania.myplay.activity.util.ScreenTracker;
import com.ixtania.myplay.activity.util.TrackOptionsPopup;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.vvproduction.jiosaavn.R;
import java.util.ArrayList;
import java.util.List;

public class MediaDetailsFragment extends BaseFragment implements ResponseListener, PlayerService.PlaybackListener {

    private Playlist playlist;
    private Handler handler;

    private DataManager dataManager;
    public MediaDetailsListener listener;
    private OptionListener detailListener;
    private TrackOptionsPopup.OptionListener artworkCallback;
    private String sourceName;
    private View contentView;
    View footerContainer;
    private View headerView;
    private View bottomPaddingView;
    private View contentPanel;
    private TextView titleView;
    private LinearLayout containerLayout;
    private ImageLoader imageLoader;
    private ViewGroup topContainer;
    private ViewGroup bottomContainer;
    private Drawable backgroundDrawable2;
    private Drawable backgroundDrawable;
    Drawable blurredBackground;
    private ImageView iconView;
    private ImageView artworkView;
    private Track currentTrack;
    private LinearLayout addToPlaylistButton;
    private LinearLayout favoriteButton;
    private ImageView favoriteIcon;
    private Drawable favoriteDrawable;
    private Context appContext;
    private android.support.v4.app.i fragmentManager;
    private ColorDrawable placeholderDrawable;
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastHandler broadcastHandler;
    private PlayStateReceiver playStateReceiver;
    RecyclerView detailsRecyclerView;

    private BlurArtworkTask blurredBackgroundEvent;
    private final int DEFAULT_ITEM_COUNT;
    public MediaItem mediaItem;
    private String itemId2;
    private boolean isEditable;
    public MediaSetDetails mediaSetDetails;
    public int position;
    public int albumPosition;

    String cacheKey;


    public int currentIndex;
    private boolean isLoading;
    boolean isLoading2;
    private boolean isLocalMode;
    Runnable pendingRunnable;

    int pageIndex;

    long elapsedTime;

    org.a.a.k dataSource;
    List<Track> trackList;
    private MediaDetailsAdapter adapter;

    long loadStartTime;

    private ClearQueueReceiver clearQueueReceiver;
    boolean isVisible;
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onCreateView Start---------------------");
        // contentView, headerView and bottomPaddingView are inflated only for MUSIC content, and
        // everything below reads contentView and headerView, so this method relies on the item
        // being MUSIC content.
        if (mediaItem.getMediaContentType() == MediaContentType.MUSIC) {
            contentView = inflater.inflate(R.layout.fragment_media_details_new, container, false);
            // attachToRoot is false, so the header and footer are not attached here.
            // detailsRecyclerView is assigned further down, so the parent passed here is the
            // field's value at this point.
            headerView = inflater.inflate(R.layout.detail_header_new, detailsRecyclerView, false);
            bottomPaddingView = inflater.inflate(R.layout.music_detail_footer,detailsRecyclerView,false);

            ((ImageView) contentView.findViewById(R.id.ivBackBtn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });

            initHeaderActions();
        }

        View iv_item_main_actionbar_share = contentView.findViewById(R.id.iv_item_main_actionbar_share);

        // Editable items hide the share button.
        if (isEditable == true) {
            iv_item_main_actionbar_share.setVisibility(View.GONE);
        } else {
            iv_item_main_actionbar_share.setVisibility(View.VISIBLE);
        }

        isLoading = false;
        Logger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onCreateView 0---------------------");
        updateTitleTextColor(0);

        containerLayout = (LinearLayout) contentView.findViewById(R.id.progressBarLayout);
        containerLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).setActionBarOverlay(true);
        ((MainActivity) getActivity()).setStatusBarOverlay(true);
        detailsRecyclerView= (RecyclerView) contentView.findViewById(R.id.text_view_media_details_list);
        detailsRecyclerView.setLayoutManager(new LinearLayoutManager(appContext));
        if (isEditable == true) {
            headerView.findViewById(R.id.llfavcount).setVisibility(View.GONE);
        } else {
            headerView.findViewById(R.id.llfavcount).setVisibility(View.GONE);
        }

        topContainer = (ViewGroup)contentView.findViewById(R.id.ll_TabsTop);
        bottomContainer =(ViewGroup)contentView.findViewById(R.id.rl_TabsTop);
        bottomContainer.setVisibility(View.GONE);


        // The adapter starts with no data and a footer; rows arrive later through onItemsLoaded.
        adapter = new MediaDetailsAdapter(null);
        adapter.setHasFooter(true);
        detailsRecyclerView.setAdapter(adapter);

        detailsRecyclerView.setVisibility(View.VISIBLE);
        Logger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onCreateView 1---------------------");

        Logger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onCreateView 2---------------------");

        // sets the header background to the theme's primary colour.
        placeholderDrawable = new ColorDrawable(AppUtils.getThemeColor(getActivity(), R.attr.colorPrimary_attr, R.color.myPrimaryColor));
        setHeaderBackground(placeholderDrawable, true);


        Logger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onCreateView 3---------------------");

        // The header bar and the top bar are set up identically and both start as NOT_CACHED, so
        // the two icons show the same state.
        CustomCacheStateProgressBar topCustomCacheStateProgressBar = (CustomCacheStateProgressBar) headerView.findViewById(R.id.media_details_progress_cache_state);
        topCustomCacheStateProgressBar.setBlackIconOnly(true);
        topCustomCacheStateProgressBar.setData(mediaItem.getId(),-1,-1,false,mediaItem.getMediaType());
        topCustomCacheStateProgressBar.setNotCachedStateVisibility(true);
        topCustomCacheStateProgressBar.setisDefualtImageGray(true);
        topCustomCacheStateProgressBar.setCacheState(CacheStatus.CacheState.NOT_CACHED);

        CustomCacheStateProgressBar topCustomCacheStateProgressBaR = (CustomCacheStateProgressBar) topContainer.findViewById(R.id.media_details_progress_cache_state_top);
        topCustomCacheStateProgressBaR.setBlackIconOnly(true);
        topCustomCacheStateProgressBaR.setData(mediaItem.getId(),-1,-1,false,mediaItem.getMediaType());
        topCustomCacheStateProgressBaR.setNotCachedStateVisibility(true);
        topCustomCacheStateProgressBaR.setisDefualtImageGray(true);
        topCustomCacheStateProgressBaR.setCacheState(CacheStatus.CacheState.NOT_CACHED);

        // tracks the scroll offset for the toolbar and reports how far the user scrolled the list.
        detailsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Holds the last position sent to analytics, so returning to the same spot does not
            // send it again.
            private int lastPosition;
            private int scrollOffset;
            // Set only by a finger drag and cleared only on idle, so a fling that settles after a
            // drag is still reported, but idle events without a prior drag are not.
            boolean wasDragging = false;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // On idle the toolbar alpha is recomputed from the accumulated offset, so its
                // final state matches where the list stopped.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateToolbarAlpha(scrollOffset);
                }
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        System.out.println(ScreenTracker.getLogPrefix() + " HidingScrollListenerTab SCROLL_STATE_IDLE ::::" + wasDragging);


                        if (wasDragging && mediaItem != null) {
                            // The value comes from lastVisibleIndex, so it is the last visible row
                            // of the list.
                            int firstVisiblePosition = RecyclerScrollListener.lastVisibleIndex(recyclerView.getLayoutManager());
                            // Position 0 is never reported, and the same position is not reported
                            // twice in a row. The reported value is one-based: a last visible
                            // index of 4 is sent as 5.
                            if (lastPosition != firstVisiblePosition && firstVisiblePosition > 0) {
                                String section = null;
                                if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                    section = "playlist_detail";
                                } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
                                    section = "album_detail";
                                }
                                // Only playlists and albums are reported; for any other type the
                                // section stays null and lastPosition is left unchanged.
                                if (!TextUtils.isEmpty(section)) {
                                    CommonAnalytics.trackPageScrolled(section, firstVisiblePosition + 1);
                                    lastPosition = firstVisiblePosition;
                                }
                            }
                        }
                        wasDragging = false;
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        wasDragging = true;
                        System.out.println(ScreenTracker.getLogPrefix() + " HidingScrollListenerTab SCROLL_STATE_DRAGGING ::::" + wasDragging);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        System.out.println(ScreenTracker.getLogPrefix() + " HidingScrollListenerTab SCROLL_STATE_SETTLING ::::" + wasDragging);
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A negative offset is reset to 0 and that event's dy is dropped; otherwise dy
                // accumulates. For example, offset 10 with dy -30 gives -20, and the next event
                // resets it to 0 without adding its own dy.
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                } else {
                    scrollOffset +=dy;
                }



                updateToolbarAlpha(scrollOffset);
            }
        });

        Logger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onCreateView 4---------------------");
        try {
            // The null check registers the receiver once per fragment instance, even if the view
            // is created again. It stays registered with the activity until onDestroy, and any
            // exception during registration is ignored.
            if (clearQueueReceiver == null) {
                clearQueueReceiver = new ClearQueueReceiver();
                this.getActivity().registerReceiver(clearQueueReceiver, new IntentFilter("TrackRemoved"));
            }
        } catch (Exception ex) {

        } catch (Error error) {
            AppUtils.handleError();
        }

        Logger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onCreateView 5---------------------");

        setupHeaderLayout();

        // shows three placeholder rows for albums and playlists.
        if (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST) {
            List<MediaItem> items = new ArrayList<>();
            // A single placeholder item with id 0 and title "predisplay" is added three times. Its
            // type string is the lower-cased enum name, so it is "album" for albums and "playlist"
            // otherwise.
            MediaItem defaultItem = new MediaItem(0, "predisplay", "", "", "", "",
                    mediaItem.getMediaType() == MediaType.ALBUM ? MediaType.ALBUM.name().toLowerCase() : MediaType.PLAYLIST.name().toLowerCase(), 0, 0, "");

            items.add(defaultItem);
            items.add(defaultItem);
            items.add(defaultItem);
            onItemsLoaded(items);
        }

        // The two positions are copied from HomeActivity's swipeStartX and dragOffset and
        // truncated to int; when HomeActivity is not the host, they keep their previous values.
        if (getActivity() != null && getActivity() instanceof HomeActivity && HomeActivity.instance != null) {
            position = (int) HomeActivity.instance.swipeStartX;
            albumPosition = (int) HomeActivity.instance.dragOffset;
        }

        ((MainActivity) getActivity()).setActionBarListener(new MainActivity.ActionBarListener() {
            @Override
            public void onActionBarUpdated() {
                updateCastButtonColor();
            }
        });

        sendSectionAnalytics();

        registerCacheReceiver();

        Logger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onCreateView Finish---------------------");

        // Loading starts last, after the adapter, scroll listener, receivers and placeholder rows
        // are in place.
        startLoadingContent();

        return contentView;
    }

    @Override
    public void onDestroy() {

        // The banner is destroyed before super.onDestroy while headerView is still available; it
        // is nulled further down.
        if (headerView != null) {
            AdManager.destroyAd(MediaDetailsFragment.class, (RelativeLayout) headerView.findViewById(R.id.rl_ad_banner));
        }

        super.onDestroy();

        // removes the callback previously set by this fragment.
        if (PlayerService.service != null) {
            PlayerService.service.removePlaybackListener(this);
        }

        // unregisters the receiver previously attached to this activity.
        try {
            if (playStateReceiver != null) {
                getActivity().unregisterReceiver(playStateReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (clearQueueReceiver != null) {
                this.getActivity().unregisterReceiver(clearQueueReceiver);
            }
        } catch (Exception ex) {

        }

        if (contentView != null) {
            try {
                // The SDK level is turned into a string and parsed back, so apiVerison equals
                // Build.VERSION.SDK_INT.
                String api = Build.VERSION.SDK_INT + "";
                int apiVerison = Integer.parseInt(api);
                AppUtils.unbindDrawables(contentView, apiVerison);
                AppUtils.releaseMemory();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        // This is guarded because detailsRecyclerView is assigned only in onCreateView.
        try {
            detailsRecyclerView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Views, context, listeners and data are released so the fragment holds nothing after
        // destruction; callbacks that arrive later see null fields, which is why the receivers
        // check the adapter before using it.
        contentView = null;
        contentPanel = null;
        headerView = null;
        bottomPaddingView = null;
        blurredBackgroundEvent = null;
        backgroundDrawable2 = null;
        detailsRecyclerView = null;
        dataManager = null;
        listener = null;
        detailListener = null;
        artworkCallback = null;
        backgroundDrawable = null;
        favoriteDrawable = null;
        titleView = null;
        localBroadcastManager = null;
        favoriteButton = null;
        addToPlaylistButton = null;
        footerContainer = null;
        blurredBackground = null;
        artworkView = null;
        mediaItem = null;
        mediaSetDetails = null;
        favoriteIcon = null;
        fragmentManager = null;
        imageLoader = null;
        appContext = null;
        placeholderDrawable = null;
        adapter = null;
        broadcastHandler = null;
    }



    @Override
    public void onDestroyView() {
        ScreenTracker.stopTracking();
        ScreenTracker.clearScreen();
        ((MainActivity)getActivity()).getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        ((MainActivity) getActivity()).setActionBarListener((MainActivity.ActionBarListener) null);
        unregisterCacheReceiver();
        // Only the loaded track list and playlist are dropped with the view; the other fields are
        // kept until onDestroy.
        trackList = null;
        playlist = null;
        super.onDestroyView();
    }

    @Override
    public void onFailure(final int requestId, ApiClient.ErrorType errorType, String responseMessage) {
        // Stays empty unless the playlist delete error needs a toast text.
        String message = "";
        try {

            // Removing pendingRunnable here cancels the delayed post made in onStart for the same
            // request, so it does not run after the failure.
            if (requestId == 200015) {
                Logger.logWarning("MediaDetailsFragment", "Failed loading media details");
                handler.removeCallbacks(pendingRunnable);
                headerView.findViewById(R.id.search_results_loading_bar_progress).setVisibility(View.GONE);
                ((MainActivity) getActivity()).setActivityCallback(new MainActivity.ActivityCallback() {
                });
                showNoContent();
                if(bottomPaddingView!=null){
                    ((LinearLayout) bottomPaddingView).removeAllViews();
                }
            } else if (requestId == 200041) {
                Logger.logWarning("MediaDetailsFragment", "Failed loading video streaming");
                ((MainActivity) getActivity()).setActivityCallback(new MainActivity.ActivityCallback() {
                });
            } else if (requestId == 200042) {
                Logger.logWarning("MediaDetailsFragment", "Failed loading video related");
            } else if (requestId == 200201) {
                // Both buttons are enabled again after a failed favourite change so the action can
                // be retried.
                favoriteButton.setEnabled(true);
                addToPlaylistButton.setEnabled(true);
                Logger.logWarning("MediaDetailsFragment", "Failed add to favorite");
            } else if (requestId == 200202) {
                favoriteButton.setEnabled(true);
                addToPlaylistButton.setEnabled(true);
                Logger.logWarning("MediaDetailsFragment", "Failed remove from favorite");
            } else if (requestId == 200067) {
                ((LinearLayout) bottomPaddingView).removeAllViews();
            } else if(requestId == 200423) {
                setFavouriteState(0);
            } else if (requestId == 200400) {
                Logger.logWarning("MediaDetailsFragment", "Failed loading media details");
                isLoading2 = false;
                handler.removeCallbacks(pendingRunnable);
                headerView.findViewById(R.id.search_results_loading_bar_progress).setVisibility(View.GONE);
                hidePromoLayout();

                // The server message is matched as exact text, ignoring case; any other message
                // for this request shows the empty state.
                if (responseMessage.equalsIgnoreCase("Problem while updating to playlist.")) {
                    updateHeader(playlist.getDetails(), "");
                    updateTitleTextColor(currentIndex);
                } else if (responseMessage.equalsIgnoreCase("Unable to delete playlist.")) {
                    message = getResources().getString(R.string.playlist_item_error_removing, currentTrack.getTitle());
                    Toast toast = AppUtils.makeToast(getActivity(), message, Toast.LENGTH_LONG);
                    toast.show();
                    // The current track is cleared after its title has been used in the error
                    // toast.
                    currentTrack = null;
                } else {
                    showNoContent();
                }

                ((MainActivity) getActivity()).setActivityCallback(new MainActivity.ActivityCallback() {
                });
            }
        }  catch (Exception e) {
            // Any exception in a branch is only logged, so refreshAfterFailure below still runs
            // for every request id.
            Logger.logException(e);
        }

        refreshAfterFailure();
    }

    @Override
    public void onPause() {
        super.onPause();

        cancelPendingHide();

        if (headerView != null) {
            AdManager.pauseAd(MediaDetailsFragment.class, (RelativeLayout) headerView.findViewById(R.id.rl_ad_banner));
        }
    }


    @Override
    public void onResume() {
        Logger.logInfo("onResume:*", "count**");
        super.onResume();
        Logger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment Resume Start---------------------");
        if (headerView != null) {
            AdManager.resumeAd(MediaDetailsFragment.class, (RelativeLayout) headerView.findViewById(R.id.rl_ad_banner));
        }

        Logger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment Resume Finish---------------------");

        scheduleStatsUpdate();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStart(int requestId) {
        // This marks the request start time used for timing the load.
        elapsedTime = System.currentTimeMillis();
        dataSource = org.a.a.k.a();
        if (requestId == 200015) {
            isLocalMode = true;
            // The pending runnable runs after 2000 ms unless onFailure removes it first.
            handler.postDelayed(pendingRunnable, 2000);
        } else if (requestId == 200041) {
            ((MainActivity)getActivity()).showCloseOnlyActionBar(R.string.application_dialog_loading_content);
            isLocalMode = true;
        } else if (requestId == 200042) {
            ((MainActivity)getActivity()).showCloseOnlyActionBar(R.string.application_dialog_loading_content);
        } else if (requestId == 200400) {
            isLocalMode = true;
            // The 1000 ms post is skipped while isLoading2 is set; onFailure clears it for this
            // request, so a later start posts again.
            if (!isLoading2)
                handler.postDelayed(pendingRunnable, 1000);
        }
    }

    @Override
    public void onStop() {
        // unregisters the broadcast Handler from the LocalBroadcastManager.
        localBroadcastManager.unregisterReceiver(broadcastHandler);

        super.onStop();
        // Runs after super.onStop, once the broadcast handler has been removed.
        AnalyticsTracker.stopSession(getActivity());
    }

    /**
     * Receiver used to catch broadcasts about the player state changing and
     * update the UI.
     */
    class PlayStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // refreshes the list when the music playback state changes.
            if (PlayerService.service != null && PlayerService.service.getPlayMode() == PlayerMode.MUSIC) {
                // Only the play_state_changed action in MUSIC mode is handled. PLAYING, PAUSED and
                // STOPPED all refresh the list, and other states are ignored.
                if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.play_state_changed")) {
                    if (PlayerService.service.getState() == PlayerService.PlaybackState.PLAYING) {
                        // The adapter is null after onDestroy, so a late broadcast is ignored.
                        if(adapter!=null)
                            adapter.notifyDataSetChanged();


                    } else if (PlayerService.service.getState() == PlayerService.PlaybackState.PAUSED || PlayerService.service.getState() == PlayerService.PlaybackState.STOPPED) {
                        if(adapter!=null)
                            adapter.notifyDataSetChanged();

                    }
                }
            }
        }
    }

    /**
     * Registered for the "TrackRemoved" action. It refreshes the list only when the clearQueue
     * extra is present and true; a missing or false extra is ignored.
     */
    class ClearQueueReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logWarning("Notify", "Notify:::::::::: PlayerClearQueuReceiver");

            if (intent != null && intent.hasExtra("clearQueue")) {
                if (intent.getBooleanExtra("clearQueue", false)) {
                    if(adapter!=null)
                        adapter.notifyDataSetChanged();

                }
            }
        }
    }
}
