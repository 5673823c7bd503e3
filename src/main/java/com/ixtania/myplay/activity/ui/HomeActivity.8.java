package com.ixtania.myplay.activity.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewConfiguration;
import com.ixtania.myplay.activity.common.ResponseListener;
import com.ixtania.myplay.activity.data.AdLoader;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.services.ReloadTracksDataService;
import com.ixtania.myplay.activity.ui.callbacks.ContentClickListener;
import com.ixtania.myplay.activity.ui.callbacks.ContinueListeningActionListener;
import com.ixtania.myplay.activity.ui.callbacks.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment2;
import com.ixtania.myplay.activity.ui.fragments.DownloadSwipeFragment;
import com.ixtania.myplay.activity.ui.fragments.DownloadsOnDeviceFragment;
import com.ixtania.myplay.activity.ui.fragments.HomeContentFragment;
import com.ixtania.myplay.activity.ui.fragments.HomeListFragment;
import com.ixtania.myplay.activity.ui.fragments.MainSearchResultsFragment;
import com.ixtania.myplay.activity.ui.fragments.MoreVideoBucketFragment;
import com.ixtania.myplay.activity.ui.fragments.RadioListingFragment;
import com.ixtania.myplay.activity.ui.fragments.SearchFragment;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.HomeBottomTabBar;
import com.ixtania.myplay.activity.ui.widgets.VideoActivityView;
import com.ixtania.myplay.activity.util.Analytics;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ConnectivityCallbacks;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.GooeyMenu.RadialButtonLayout;
import com.ixtania.myplay.activity.util.GooeyMenu.SwipeGestureListener;
import com.ixtania.myplay.activity.util.GooeyMenu.SwipeGestureListener.SwipeDirection;
import com.ixtania.myplay.activity.util.cast.CastEventTracker;
import com.vvproduction.jiosaavn.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends MainActivity implements ResponseListener, AdLoader.AdListener, ContentClickListener,
        MediaItemOptionListener, ContinueListeningActionListener, MainSearchResultsFragment.SearchItemListener,
        BaseFragment2.FragmentListener, ConnectivityCallbacks.ConnectivityListener {

    public interface HomeCallback {
        void onActionStarted();
        void onActionFinished();
    }

    private HomeBottomTabBar bottomTabBar;
    public Video currentVideo;
    public MediaItem currentItem;
    public MediaItem currentItem2;
    public Object currentItemHolder;
    public int playerType;
    public BaseFragment2 currentFragment2;

    private enum OrientationState {
        WATCH_FOR_LANDSCAPE_CHANGES,
        SWITCH_FROM_LANDSCAPE_TO_STANDARD,
        WATCH_FOR_POTRAIT_CHANGES,
        SWITCH_FROM_POTRAIT_TO_STANDARD
    }

    ViewPager viewPager;
    OrientationEventListener orientationListener;
    private VideoActivityView videoView;
    private final Handler handler;

    private boolean adPending;
    public boolean isPaused;
    private OrientationState orientationState;
    private Context appContext;
    private AppPreferences preferences;
    public int selectedIndex;
    private MediaContentType contentType;
    private RadialButtonLayout radialButtonLayout;
    private int lastTabId;
    private int lastSubTabId;
    public static com.github.a.a.a_2 backPressHandler1;
    private ResumeReceiver resumeReceiver;
    CastEventTracker adHelper;

    public MediaItem currentMediaItem;
    public List<MediaItem> mediaQueue;
    public int loadedCount;

    public static HomeActivity instance = null;
    boolean castActive;

    boolean adShown;

    private int currentTabId;
    boolean isDragging;
    String savedText;
    int savedPosition;
    Runnable pendingRunnable;
    Runnable longPressRunnable;

    private class CloseAppReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Playback stops and the app, player and video session flags are cleared before the
            // activity finishes.
            playerBar.stopPlayback();
            preferences.setAppSessionStarted(false);
            preferences.setPlayerSessionStarted(false);
            preferences.setVideoSessionStarted(false);
            // Calls the parent's back handling directly, skipping any back handling in this class.
            HomeActivity.super.onBackPressed();
            finish();
            clearSessionState();
        }
    }

    private class RestartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All cached section data is dropped so the restarted screen and
            // ReloadTracksDataService fetch fresh content.
            preferences.setCachedMusicData(null);
            preferences.setCachedVideoData(null);
            preferences.setCachedRadioData(null);
            preferences.setCachedTracksData(null);
            preferences.setCachedPlaylistsData(null);
            preferences.setCachedDownloadsData(null);
            startService(new Intent(HomeActivity.this, ReloadTracksDataService.class));
            Intent restartIntent = new Intent(HomeActivity.this, HomeActivity.class);
            // CLEAR_TOP brings an existing HomeActivity to the front instead of stacking a new
            // one. The "finish_restart" extra marks the launch.
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            restartIntent.putExtra("finish_restart", true);
            startActivity(restartIntent);
            clearSessionState();
        }
    }

    private class PlaylistUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logMessage("========================= cachestateupdatereceived ========"
                    + intent.getAction());
            // Only user-playlist updates and playlist edits refresh the playlist fragments. Other
            // actions are logged and ignored.
            if (intent.getAction().equals("action_user_playlist_update")
                    || intent.getAction().equals("action_playlist_edited")) {
                List<HomeContentFragment> fragments = getPlaylistFragments();
                if (fragments != null) {
                    for (HomeContentFragment fragment : fragments) {
                        fragment.refreshData();
                    }
                }
            }
        }
    }

    public boolean isBottomPanelShown() {
        // The panel counts as shown at translation 0 or below its resting position. Any negative
        // offset counts as hidden.
        return liveStationCache.getTranslationY() >= 0;
    }

    public void resetVideoTransit() {
        Logger.logWarning("resetVideoTransit", "resetVideoTransit:::" + isVideoTransitDone());
    }

    public void selectFirstTab() {
        setTranslationOffset(0);
    }

    public void onHomeReset() {

    }

    public void dismissTransition() {
        updateTabForBackStack();
    }

    public void refreshCurrentFragment() {
        // Failures while updating padding are printed and swallowed so a refresh never crashes the
        // screen.
        try {
            if (currentFragment2 != null && currentFragment2 instanceof SearchFragment) {
                ((SearchFragment) currentFragment2).updatePadding();
            } else if (currentFragment2 != null && currentFragment2 instanceof SearchResultsFragment) {
                ((SearchResultsFragment) currentFragment2).updatePadding();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearPendingItem() {
        this.currentItem = null;
    }

    public void checkVideoTransit() {
        if (isDragging) return;
    }

    public boolean isVideoTransitDone() {
        return adShown;
    }

    public void clearTransitFlag() {
        if (isDragging)
            isDragging = false;
    }

    public int getDefaultIndex() {
        return 0;
    }

    // true while the storage permission explanation dialog is showing
    private boolean castReady;

    public void showOfflineMusicOrRequestPermission() {
        if (AppUtils.isMarshmallowOrAbove() && !AppUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            // castReady prevents a second explanation dialog while one is showing. Only cancelling
            // the dialog resets it here.
            if (!castReady) {
                try {
                    // The explanation is shown once. After the flag is stored, later calls go
                    // straight to the system request with code 10001.
                    if (preferences.isStoragePermissionExplained()) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10001);

                    } else {
                        if (!isFinishing()) {
                            CustomAlertDialog mCustomAlertDialog = new CustomAlertDialog(HomeActivity.this);
                            mCustomAlertDialog.setTitle(R.string.text_permission_required);
                            mCustomAlertDialog.setMessage(getString(R.string.permission_storage_title) + ": "
                                    + getString(R.string.permission_storage_message));
                            mCustomAlertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                @TargetApi(Build.VERSION_CODES.M)
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            10001);
                                }
                            });
                            mCustomAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(final DialogInterface dialog) {
                                    // Cancelling reselects the tab that was current, since the
                                    // offline tab was not opened.
                                    bottomTabBar.selectTab(currentTabId);
                                    castReady = false;
                                }
                            });
                            mCustomAlertDialog.show();
                            // The flag is stored as soon as the dialog is shown, whatever button
                            // the user picks.
                            preferences.setStoragePermissionExplained(true);
                            castReady = true;
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        } else {
            if (!isFinishing()) {
                // Without a runtime permission check (below Marshmallow) or once the permission is
                // granted, the container is shown and the on-device downloads fragment is placed
                // with selected tab 4.
                findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
                notifyAllTabsRefresh();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.a();
                DownloadsOnDeviceFragment swipeFragment = new DownloadsOnDeviceFragment();
                swipeFragment.setSelectedTab(4);
                Bundle bundle = new Bundle();
                bundle.putString("flurry_source_section", AnalyticsKeys.PlayerSection.OfflineMusic.toString());
                swipeFragment.setArguments(bundle);
                fragmentTransaction.a(R.id.home_browse_by_fragmant_container, swipeFragment, "on_device");
                fragmentTransaction.a("on_device");
                fragmentTransaction.e();
            }
        }
    }

    public void showOfflineFragment() {
        refreshHome(this);
        findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
        notifyAllTabsRefresh();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.a();
        DownloadSwipeFragment swipeFragment = new DownloadSwipeFragment();
        // The fragment receives this activity's launching extras as its arguments.
        swipeFragment.setArguments(getIntent().getExtras());
        fragmentTransaction.a(R.id.home_browse_by_fragmant_container, swipeFragment, "Offline");
        fragmentTransaction.a("Offline");
        showFragment(swipeFragment);
        fragmentTransaction.e();
        onFragmentAdded();
    }

    void popBottomTab() {
        int tabIndex = getSupportFragmentManager().e() - 1;
        Logger.logMessage("BottomNavigation Set ::::::: 0 " + tabIndex);
        // The tab at the last back-stack index is reselected and the entry after it is dropped.
        // For example, 3 entries select position 2 and remove position 3.
        if (tabIndex >= 0 && selectedPositions.size() > tabIndex) {
            bottomTabBar.selectTab(selectedPositions.get(tabIndex));
            selectedPositions.remove(tabIndex + 1);
        }
        Logger.logMessage("BottomNavigation Set ::::::: 1 " + selectedPositions.size());
    }


    private ArrayList<Integer> selectedPositions;

    void restoreLastTab() {
        if (!AppUtils.isEmpty(selectedPositions)) {
            bottomTabBar.selectTab(selectedPositions.get(selectedPositions.size() - 1));
        }

        Logger.logMessage("BottomNavigation Set ::::::: 1 " + selectedPositions.size());
    }

    /**
     * The result is never null. It is empty when no fragment of this type is attached. The same
     * holds for the two lookups below.
     */
    List<HomeContentFragment> getPlaylistFragments() {
        List<HomeContentFragment> result = new ArrayList<>();
        List<Fragment> fragments = getSupportFragmentManager().f();
        if (!AppUtils.isEmpty(fragments)) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof HomeContentFragment) {
                    result.add((HomeContentFragment) fragment);
                }
            }
        }
        return result;
    }

    List<HomeListFragment> getHomeListFragments() {
        List<HomeListFragment> result = new ArrayList<>();
        List<Fragment> fragments = getSupportFragmentManager().f();
        if (!AppUtils.isEmpty(fragments)) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof HomeListFragment) {
                    result.add((HomeListFragment) fragment);
                }
            }
        }
        return result;
    }

    List<RadioListingFragment> getRadioListingFragments() {
        List<RadioListingFragment> result = new ArrayList<>();
        List<Fragment> fragments = getSupportFragmentManager().f();
        if (!AppUtils.isEmpty(fragments)) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof RadioListingFragment) {
                    result.add((RadioListingFragment) fragment);
                }
            }
        }
        return result;
    }

    public void openUpgrade() {
        // Without a connection only the no-connection dialog is shown and nothing is logged.
        if (!AppUtils.isConnected()) {
            AppUtils.showNoConnectionDialog(this);
        } else {
            Boolean loggedIn = AppPreferences.getInstance(this).isLoggedIn();
            Map<String, String> params = new HashMap<>();
            params.put(AnalyticsKeys.EventParameter.SourcePage.toString(), AnalyticsKeys.SourceSection.OfflineMusic.toString());
            params.put(AnalyticsKeys.EventParameter.LoggedIn.toString(), loggedIn.toString());
            Analytics.logEvent(AnalyticsKeys.EventParameter.TapsOnUpgrade.toString(), params);
            Intent intent = new Intent(this, IxtaniaPayActivity.class);
            intent.putExtra("Source", "Download Page");
            int flags = 0 | 1;
            intent.putExtra("is_trial", true);
            // Result comes back with request code 1001.
            startActivityForResult(intent, 1001);
        }
    }

    private void initOrientationListener(boolean enabled) {

        // Rate 3 is the sensor delay passed through to the sensor framework. The listener is
        // always built but only enabled when asked, so callers can enable it later.
        orientationListener = new OrientationEventListener(this, 3) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Two-step state machine. After the screen is forced to one orientation, the lock
                // is released only once the device has been physically turned to match it and then
                // turned back. A single reading cannot undo the forced rotation.
                if (orientationState != null && (orientationState == OrientationState.WATCH_FOR_LANDSCAPE_CHANGES)
                        && ((orientation >= 60 && orientation <= 120) || (orientation >= 240 && orientation <= 300))) {
                    orientationState = OrientationState.SWITCH_FROM_LANDSCAPE_TO_STANDARD;
                } else if (orientationState != null
                        && orientationState == OrientationState.SWITCH_FROM_LANDSCAPE_TO_STANDARD
                        && (orientation <= 40 || orientation >= 320)) {
                    // With system auto-rotate off, the state stays at
                    // SWITCH_FROM_LANDSCAPE_TO_STANDARD and the listener keeps running. It
                    // releases on a later upright reading if auto-rotate has been turned on by
                    // then.
                    if (AppUtils.isAutoRotateEnabled(HomeActivity.this)) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        // Clearing the state and disabling the listener makes the release
                        // one-shot. A new lock needs orientationState set again and the listener
                        // re-enabled.
                        orientationState = null;
                        orientationListener.disable();
                    }
                } else if (orientationState != null && (orientationState == OrientationState.WATCH_FOR_POTRAIT_CHANGES)
                        && ((orientation >= 300 && orientation <= 359) || (orientation >= 0 && orientation <= 45))) {
                    orientationState = OrientationState.SWITCH_FROM_POTRAIT_TO_STANDARD;
                } else if (orientationState != null && (orientationState == OrientationState.SWITCH_FROM_POTRAIT_TO_STANDARD)) {
                    if (AppUtils.isAutoRotateEnabled(HomeActivity.this)) {
                        // Sideways again. The upper band reaches 130 here, wider than the 120 used
                        // for landscape detection.
                        if ((orientation <= 300 && orientation >= 240) || (orientation <= 130 && orientation >= 60)) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            orientationState = null;
                            orientationListener.disable();
                        }
                    }
                }
            }
        };

        if (enabled)
            orientationListener.enable();
    }

    public void unlockOrientationForPanel() {
        // Rotation is freed only while the draggable video panel is open. Otherwise any lock
        // already in place is kept.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED && videoView != null && videoView.isDraggablePanelOpen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public void lockPortraitOrientation() {
        // The listener is disabled so a pending state-machine step cannot switch the orientation
        // back to unspecified after this lock.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (orientationListener != null)
                orientationListener.disable();
        }
    }

    private float dragStartX, dragStartY;
    private SwipeDirection gooeyMenuItem;
    float scrollOffset;
    float castButtonCenterY;

    public void setupRadialMenuTouch() {
        lastTabId = 0;
        radialButtonLayout = (RadialButtonLayout) MOOD_PAGE.findView(R.id.radialButtonLayout);
        final View rlMain = MOOD_PAGE.findView(R.id.rlTouchView);
        final View ivBottom = MOOD_PAGE.findView(R.id.ivBottom);

        captureCastButtonPosition();
        final int distanceMini = radialButtonLayout.getDistanceBetweenButtons1();
        final int distanceEdge = getResources().getDimensionPixelSize(R.dimen.mini_player_menu_detect1);
        // Diagonal of a square with side distanceMini, e.g. 100 px gives 141 px.
        final int distCornerMini = (int) Math.sqrt((distanceMini * distanceMini) + (distanceMini * distanceMini));
        // Horizontal reach allowed for the diagonal swipes, e.g. 300 px gives 200 px.
        final int distCornerEdge = (int) (distanceEdge / 1.5);

        rlMain.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                final int action = event.getAction();
                boolean isTouch = true;
                Logger.logWarning("SWIPE", "onTouch:::::: " + event.getAction()
                        + " " + radialButtonLayout.isExpanded() + " isTouch: " + adPending);
                // Three cases. A touch on ivBottom while the menu is collapsed handles tap and
                // long press. Other touches while collapsed are passed through. Any touch while
                // expanded drives the radial menu.
                if (!radialButtonLayout.isExpanded()
                        && isTouchInside(ivBottom, event, rlMain)) {
                    Logger.logWarning("SWIPE", "onTouch:::: ivBottom");
                    switch (action) {
                        case MotionEvent.ACTION_DOWN: {
                            adPending = true;
                            // Long-press detection uses the system timeout. ACTION_UP removes the
                            // pending runnable, so a release before the timeout is a plain tap.
                            handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                            break;
                        }
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_UP: {

                            adPending = false;
                            Logger.logWarning("SWIPE", "onTouch:::::: 1 " + event.getAction() + " " + radialButtonLayout.isExpanded() + " isTouch: " + adPending);
                            // A tap opens the player panel only while the radial menu is still
                            // collapsed.
                            if (!radialButtonLayout.isExpanded())
                                if (playerPanel != null) {
                                    playerPanel.expand(false);
                                }

                            handler.removeCallbacks(longPressRunnable);
                            break;
                        }
                        // Unhandled actions return false so the event is not consumed.
                        default:
                            isTouch = false;
                            break;

                    }

                } else if (!radialButtonLayout.isExpanded()) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        adPending = false;
                    }
                    Logger.logWarning("SWIPE", "onTouch:::::: 2 " + event.getAction() + "  isTouch: " + adPending);
                    // Returning false lets touches outside ivBottom reach the views underneath.
                    isTouch = false;
                } else {
                    Logger.logWarning("SWIPE", "onTouch:::: rlMain");
                    switch (action) {
                        case MotionEvent.ACTION_DOWN: {
                            adPending = true;
                            Logger.logWarning("SWIPE", "onTouch:::::: " + event.getAction() + " Open From Down");
                            expandRadialMenu();
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            // Both origin coordinates at -1 mean no origin was captured, so moves
                            // are ignored and not consumed.
                            if (scrollOffset == -1 && castButtonCenterY == -1) {
                                isTouch = false;
                                break;
                            }
                            // Event coordinates are shifted by lastSubTabId and lastTabId before
                            // being compared with the origin (scrollOffset, castButtonCenterY).
                            float x1 = event.getX() + lastSubTabId;
                            float y1 = event.getY() + lastTabId;
                            SwipeDirection swipeDirection = SwipeGestureListener
                                    .directionFromPoints(scrollOffset,
                                            castButtonCenterY, x1,
                                            y1);

                            boolean swipePerformed = false;
                            // A swipe counts only inside a band. Straight up needs a vertical
                            // distance above distanceMini and below distanceEdge. The diagonals
                            // need a horizontal distance above distanceMini and below
                            // distCornerEdge. Too short or too far selects nothing.
                            if (swipeDirection == SwipeDirection.up) {
                                swipePerformed = castButtonCenterY - y1 > distanceMini
                                        && (castButtonCenterY - y1) < distanceEdge;
                            } else if (swipeDirection == SwipeDirection.up_left) {
                                swipePerformed = (scrollOffset - x1) > distanceMini
                                        && (scrollOffset - x1) < distCornerEdge;
                            } else if (swipeDirection == SwipeDirection.up_right) {
                                swipePerformed = (x1 - scrollOffset) > distanceMini
                                        && (x1 - scrollOffset) < distCornerEdge;
                            }

                            // Leaving the band drops the current selection and resets button
                            // scale. Returning to the same direction then selects it again.
                            if (!swipePerformed) {
                                gooeyMenuItem = null;
                                radialButtonLayout.resetScale();
                                Logger.logWarning("SWIPE",
                                        "onSwipe:::: R x1 : " + scrollOffset + " :: x2 :" + x1
                                                + " y1 : " + castButtonCenterY + " :: y2 :"
                                                + y1 + " :: " + (distanceEdge));
                                isTouch = false;
                                break;
                            }
                            if (swipeDirection == SwipeDirection.up) {
                                // A select call fires only when the direction changes, not on
                                // every move event in the same direction.
                                if (gooeyMenuItem != null && gooeyMenuItem == swipeDirection) {
                                    Logger.logWarning("SWIPE", "onSwipe: up");
                                } else {
                                    Logger.logWarning("SWIPE", "onSwipe: Selected : up");
                                    gooeyMenuItem = swipeDirection;
                                    radialButtonLayout.selectPlayPause();
                                }

                            } else if (swipeDirection == SwipeDirection.up_left) {
                                if (gooeyMenuItem != null && gooeyMenuItem == swipeDirection) {
                                    Logger.logWarning("SWIPE", "onSwipe: up_left");
                                } else {
                                    Logger.logWarning("SWIPE", "onSwipe: Selected : up_left");
                                    gooeyMenuItem = swipeDirection;
                                    radialButtonLayout.selectFavorite();
                                }

                            } else if (swipeDirection == SwipeDirection.up_right) {
                                if (gooeyMenuItem != null && gooeyMenuItem == swipeDirection) {
                                    Logger.logWarning("SWIPE", "onSwipe: up_right");
                                } else {
                                    Logger.logWarning("SWIPE", "onSwipe: Selected : up_right");
                                    gooeyMenuItem = swipeDirection;
                                    radialButtonLayout.selectNext();
                                }

                            } else {
                                // Any other direction inside the band is logged only and keeps the
                                // previous selection.
                                Logger.logWarning("SWIPE", "onSwipe: " + swipeDirection.name());
                            }

                            Logger.logWarning("SWIPE",
                                    "onSwipe:::: x1 : " + scrollOffset + " :: x2 :" + x1
                                            + " y1 : " + castButtonCenterY + " :: y2 :"
                                            + y1 + " :: " + swipeDirection.name());
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            adPending = false;
                            Logger.logWarning("SWIPE", "onTouch:::::: 3 " + event.getAction() + "  isTouch: " + adPending);
                            if (radialButtonLayout.isExpanded()) {
                                // The action runs for the last selected direction, which is null
                                // when the finger ended outside every band. The selection is
                                // cleared afterwards so it never carries into the next gesture.
                                handleGooeyAction(gooeyMenuItem);
                            }
                            gooeyMenuItem = null;
                            collapseRadialMenu();
                            break;
                        }
                        default:
                            break;

                    }
                }

                // true consumes the event, false hands it on to the views below.
                return isTouch;
            }

        });
    }

    public void closeRadialMenu() {
        this.collapseRadialMenu();
    }

    public void openRadialMenu() {
        this.expandRadialMenu();
    }

    @Override
    protected MainActivity.ContentCategory getContentCategory() {
        // Any content type other than MUSIC, including null, maps to VIDEOS.
        return contentType == MediaContentType.MUSIC ? MainActivity.ContentCategory.MUSIC : MainActivity.ContentCategory.VIDEOS;
    }

    @Override
    public MoreVideoBucketFragment showMoreBucket(HomeListingData bucketData, String title) {
        // Same as the three-argument overload with its flag set to false.
        return showMoreBucket(bucketData, title, false);
    }

}
