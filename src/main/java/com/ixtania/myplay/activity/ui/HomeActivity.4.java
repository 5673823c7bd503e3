package com.ixtania.myplay.activity.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.google.android.gms.cast.framework.media.widget.MiniControllerFragment;
import com.google.gson.Gson;
import com.ixtania.myplay.activity.data.AdManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ads.AdUnits;
import com.ixtania.myplay.activity.data.dao.ixtania.AppTheme;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.data.prefs.AppPreferences;
import com.ixtania.myplay.activity.services.ReloadTracksDataService;
import com.ixtania.myplay.activity.tasks.BackgroundExecutor;
import com.ixtania.myplay.activity.tasks.ResponseListener;
import com.ixtania.myplay.activity.ui.dialog.MiLoginDialog;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment2;
import com.ixtania.myplay.activity.ui.fragments.HomeContentFragment;
import com.ixtania.myplay.activity.ui.fragments.MainSearchResultsFragment;
import com.ixtania.myplay.activity.ui.fragments.MyMusicFragment;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.ui.listeners.ContinueListeningActionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.HomeBottomTabBar;
import com.ixtania.myplay.activity.ui.widgets.VideoActivityView;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ConnectivityCallbacks;
import com.ixtania.myplay.activity.util.GooeyMenu.GooeyMenuHelper;
import com.ixtania.myplay.activity.util.GooeyMenu.RadialButtonLayout;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.common.CommonHelper;
import com.vvproduction.jiosaavn.R;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class HomeActivity extends MainActivity implements ResponseListener,
        AdManager.AdListener, ContentClickListener, MediaItemOptionListener, ContinueListeningActionListener, MainSearchResultsFragment.SearchItemListener, BaseFragment2.FragmentListener, ConnectivityCallbacks.Callback {


    public static HomeActivity instance = null;
    public int currentTab;
    private PlayerBarFragment playerBar;
    private VideoActivityView videoView;
    private AppPreferences preferences;
    private AdManager dataManager;
    private HomeBottomTabBar bottomTabBar;
    private Bundle savedState;
    private boolean alertHandled;
    private boolean isFirstLaunch;
    public Video currentVideo;
    private MyMusicFragment contentFragment;
    private RadialButtonLayout radialButtonLayout;
    LinearLayout miniCastPlayerBar;
    public float dragOffset;
    private View overlayView;
    private ResumeReceiver resumeReceiver;
    public MediaItem currentMediaItem;
    private WifiReceiver wifiReceiver;
    private boolean hasPendingSync;
    private boolean isPaused;
    private final Handler handler;
    private Runnable pendingAction;
    private Fragment currentFragment;
    public BaseFragment2 baseFragment;
    private MediaContentType mediaContentType;
    private List<ContinueListeningItem> continueListeningItems;
    private List<ContinueListeningItem> cachedContinueItems;
    private BroadcastReceiver appReceiver;
    private ArrayList<Integer> idList;
    private GooeyMenuHelper.MenuListener menuListener;
    CommonHelper commonHelper;


    private class ResumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver only sets a flag and does no other work when it fires.
            contentChanged = true;
        }
    }

    private class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Queue updates stop before the session flags are cleared and the activity leaves.
            playerBar.stopQueueUpdates();
            preferences.setLoggedIn(false);
            preferences.setSessionActive(false);
            preferences.setProfileSynced(false);
            HomeActivity.super.onBackPressed();
            HomeActivity.this.finish();
            cleanUp();
        }
    }

    private class RestartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every cached screen payload is cleared before the restart, so the new instance
            // cannot show stale data.
            preferences.setCachedHomeData(null);
            preferences.setCachedVideoData(null);
            preferences.setCachedRadioData(null);
            preferences.setCachedDiscoverData(null);
            preferences.setCachedMusicData(null);
            preferences.setCachedPlaylistData(null);
            HomeActivity.this.startService(new Intent(HomeActivity.this,
                    ReloadTracksDataService.class));

            Intent intentNew = new Intent(HomeActivity.this, HomeActivity.class);
            // CLEAR_TOP removes activities above the existing home instance, and the extra marks
            // this start as a restart.
            intentNew.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentNew.putExtra("finish_restart", true);
            HomeActivity.this.startActivity(intentNew);
            cleanUp();
        }
    }

    private void refreshTabs() {
        // This is a no-op while instance is null.
        if (instance == null) {
            return;
        }
        List<HomeContentFragment> list = getPlaylistFragments();
        if (list != null) {
            for (HomeContentFragment fragment : list) {
                fragment.startAdapter();
            }
        }
    }

    private enum OrientationState {
        WATCH_FOR_LANDSCAPE_CHANGES,
        SWITCH_FROM_LANDSCAPE_TO_STANDARD,

        WATCH_FOR_POTRAIT_CHANGES,
        SWITCH_FROM_POTRAIT_TO_STANDARD,

    }

    private int lastTabId, lastSubTabId;
    private boolean isCastActive;

    public interface HomeCallback {
        void onActionStarted();

        void onActionFinished();
    }
    private void loadCachedItems() {
        // The swipe flag is read once and cleared straight away, so the reload path is taken for
        // only one load per swipe.
        boolean isSwipeRefreging = preferences.isSwipeRefreshing();
        if (isSwipeRefreging) {
            preferences.setSwipeRefreshing(false);
        }
        // Only a logged-in user after a swipe reloads through isScrollingBack. Every other case
        // reads the cached items on a background thread.
        if (isSwipeRefreging && preferences.isUserLoggedIn()) {
            isScrollingBack.loadContinueListening(this);
        } else {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    cachedContinueItems = AudioCacheManager.getContinueListeningItems();
                    // The cached items are handed to the fragments through the handler, on the
                    // thread that owns it, not on the background thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            List<HomeContentFragment> list = getPlaylistFragments();
                            if (list != null) {
                                for (HomeContentFragment fragment : list) {
                                    fragment.setContinueListening(cachedContinueItems);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    private void handleHomeMoreIntent() {
        // The 1000 ms delay runs the check after the activity has finished setting up.
        bottomTabBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getIntent().getBooleanExtra("home_more", false)) {
                    String contentType = "";
                    String bucketId = "";
                    String bucketTitle = "";
                    // getExtras() is non-null here because the boolean extra was just found. A
                    // missing title stays empty and does not stop the listing.
                    if (getIntent().getExtras().containsKey("content_type")) {
                        contentType = getIntent().getStringExtra("content_type");
                    }
                    if (getIntent().getExtras().containsKey("bucket_id")) {
                        bucketId = getIntent().getStringExtra("bucket_id");
                    }
                    if (getIntent().getExtras().containsKey("bucket_title")) {
                        bucketTitle = getIntent().getStringExtra("bucket_title");
                    }
                    // An empty content type or bucket id opens nothing, but the flag is still
                    // removed below.
                    if (TextUtils.isEmpty(contentType) || TextUtils.isEmpty(bucketId)) {
                        // no-op.
                    } else {
                        HomeListingData listing = new HomeListingData();
                        listing.setBucketId(bucketId);
                        listing.setBucketTitle(bucketTitle);
                        listing.setContentType(contentType);

                        onListingSelected(listing);
                    }
                    // The flag is removed so that a later pass over the same intent does nothing.
                    getIntent().removeExtra("home_more");
                    alertHandled = false;
                }
            }
        }, 1000L);
    }

    private void handleVideoMoreIntent() {
        bottomTabBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This is the same flow as the home variant, but it opens the listing as "video".
                if (getIntent().getBooleanExtra("video_more", false)) {
                    String contentType = "";
                    String bucketId = "";
                    String bucketTitle = "";
                    if (getIntent().getExtras().containsKey("content_type")) {
                        contentType = getIntent().getStringExtra("content_type");
                    }
                    if (getIntent().getExtras().containsKey("bucket_id")) {
                        bucketId = getIntent().getStringExtra("bucket_id");
                    }
                    if (getIntent().getExtras().containsKey("bucket_title")) {
                        bucketTitle = getIntent().getStringExtra("bucket_title");
                    }
                    if (TextUtils.isEmpty(contentType) || TextUtils.isEmpty(bucketId)) {
                        // no-op.
                    } else {
                        HomeListingData listing = new HomeListingData();
                        listing.setBucketId(bucketId);
                        listing.setBucketTitle(bucketTitle);
                        listing.setContentType(contentType);

                        openListing(listing, "video");
                    }
                    getIntent().removeExtra("video_more");
                    alertHandled = false;
                }
            }
        }, 1000L);
    }

    private void releaseLayoutHooks() {
    }

    private void releaseListeners() {
    }

    private void popBackStackRecursively() {
        try {
            if (getSupportFragmentManager().e() > 1) {
                String tag = getSupportFragmentManager().b(getSupportFragmentManager().e() - 1).j();
                Logger.logWarning("HomeActivity", "back stack name " + tag);
                // Only an entry whose tag resolves to a FragmentHost schedules a pop. The first
                // entry that is not one ends the walk, so entries below it are left alone.
                if (getSupportFragmentManager().a(tag) instanceof FragmentHost) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This runs later, outside the outer try, so it needs its own catch.
                            // Each step waits 200 ms before c() and 500 ms before checking again,
                            // so a step takes at least 700 ms.
                            try {
                                getSupportFragmentManager().c();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        popBackStackRecursively();
                                    }
                                }, 500);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    }, 200);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void captureCastButtonPosition() {
        final View touchView = MOOD_PAGE.findViewById(R.id.rlTouchView);
        final View bottomView = MOOD_PAGE.findViewById(R.id.ivBottom);
        bottomView.post(new Runnable() {
            @Override
            public void run() {
                int[] loc = new int[2];
                bottomView.getLocationOnScreen(loc);
                // Posting makes this run after layout, so the sizes are real. The centre is in
                // screen coordinates: x 100 and width 41 give 100 + 20 = 120, since integer
                // division drops the half.
                scrollOffset = loc[0] + bottomView.getWidth() / 2;
                castButtonCenterY = loc[1] + bottomView.getHeight() / 2;
                lastSubTabId = touchView.getLeft();
                // The view is hidden only after it has been measured. Hiding it first would lose
                // its size and position.
                bottomView.setVisibility(View.GONE);
            }
        });
        touchView.post(new Runnable() {
            @Override
            public void run() {
                // lastTabId is captured once, from the first positive top while it is still 0.
                // Later layouts never overwrite it.
                if (touchView.getTop() > 0 && lastTabId == 0) {
                    lastTabId = touchView.getTop();
                }
            }
        });
    }

    float scrollOffset, castButtonCenterY;

    private void setupStickyBanner() {
        try {
            RelativeLayout rlBanner = (RelativeLayout) MOOD_PAGE.findViewById(R.id.rl_ad_banner_sticky);
            AdManager adManager = AdManager.getInstance((Context) this);
            // With ads off the banner is hidden. Either way the video view's bottom margin is
            // recomputed, because the banner changes the space below it.
            if (Logger.isAdsEnabled(this)) {
                rlBanner.setVisibility(View.VISIBLE);
                adManager.loadBanner(this, rlBanner, AdUnits.AdSlot.Home_Sticky_Banner, new AdManager.AdLoadListener() {
                    @Override
                    public void onloadcomplete(AdUnits.AdSlot slot, RelativeLayout bannerView) {
                        // The margin is refreshed on success and on failure, since either outcome
                        // can change the banner's height.
                        if (videoView != null) {
                            videoView.updateDragableViewBottomMargin();
                        }
                    }

                    @Override
                    public void onloadfail(AdUnits.AdSlot slot, RelativeLayout bannerView) {
                        if (videoView != null) {
                            videoView.updateDragableViewBottomMargin();
                        }
                    }
                });
            } else {
                rlBanner.setVisibility(View.GONE);
            }

            if (videoView != null) {
                videoView.updateDragableViewBottomMargin();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Set the theme background image using the saved theme
     */
    private void loadThemeBackground() {
        try {
            final ImageView imgTheme = (ImageView) MOOD_PAGE.findViewById(R.id.img_theme);
            String json = isScrollingBack.getPreferences().getAppThemeJson();
            // Without a saved theme the image is hidden. Any parse or load exception is printed
            // and leaves the view as laid out.
            if (!TextUtils.isEmpty(json)) {
                Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
                AppTheme theme = gson.fromJson(json, AppTheme.class);

                // The dark or light choice is read through isScrollingBack, and the placeholder
                // through the preferences field.
                String imgUrl;
                if (isScrollingBack.getPreferences().isDarkTheme())
                    imgUrl = theme.getDarkImageUrl(); // Dark Theme
                else
                    imgUrl = theme.getLightImageUrl(); // Light Theme
                int resId = preferences.isDarkTheme()?
                        R.drawable.bg_home_default_dark : R.drawable.bg_home_default;
                ImageLoader.getInstance(this).loadImage(null, imgUrl, imgTheme, resId, ImageLoader.TAG_THEME);
            } else {
                imgTheme.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupCastPlayerBar() {
        boolean isSupported=false;
        try {
             miniCastPlayerBar = (LinearLayout) findViewById(R.id.llMiniCastPlayerBar);
            // Old children are removed so that repeated calls do not stack cast bars.
            miniCastPlayerBar.removeAllViews();
            View view = LayoutInflater.from(this).inflate(R.layout.include_mini_video_cast_player, miniCastPlayerBar, false);
            miniCastPlayerBar.addView(view);
            tintMiniPlayerText();
            isSupported=true;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        // Support is recorded only when nothing is saved yet. Later results never overwrite it.
        if(!preferences.isCastingSupportSaved()) {
            preferences.setCastingSupported(isSupported);
        }
        updateCastViews();
        Logger.logWarning("isCastingSupport","IxtaniaApplication isCastingSupport:"+isSupported);

    }
    private void tintMiniPlayerText() {
        currentFragment = getMiniControllerFragment();
        // Text is tinted only when the fragment is a MiniControllerFragment. A missing view throws
        // and is logged.
        if(currentFragment instanceof MiniControllerFragment) {
            try {
             ImageView iconView = (ImageView) currentFragment.getView().findViewById(com.facebook.accountkit.R.id.icon_view);
            AppCompatTextView titleView = (AppCompatTextView) currentFragment.getView().findViewById(com.facebook.accountkit.R.id.title_view);
            AppCompatTextView subtitleView = (AppCompatTextView) currentFragment.getView().findViewById(com.facebook.accountkit.R.id.subtitle_view);
            titleView.setTextColor(Color.BLACK);
            subtitleView.setTextColor(Color.GRAY);
            Logger.logWarning("MiniPlayerArtwork","Image not already available");
        }catch(Exception e){
            Logger.logException(e);
        }
        }
    }

    private void showMiLoginDialog() {
        String singinResponseJson = getSharedPreferences("oem", Context.MODE_PRIVATE)
                .getString("MI", "");
        // An empty stored string skips the dialog entirely.
        boolean isSigninSuccess = TextUtils.isEmpty(singinResponseJson);
        if (!isSigninSuccess) {
            try {
                JSONObject miJsonObject = new JSONObject(singinResponseJson);
                // getString throws when a key is absent, so all eight keys must exist or no dialog
                // is shown.
                String silentUser = miJsonObject.getString("silent_user");
                String popup = miJsonObject.getString("popup");
                String topText = miJsonObject.getString("top_text");
                String bottomText = miJsonObject.getString("bottom_text");
                String buttonColor = miJsonObject.getString("button_color");
                String type = miJsonObject.getString("type");
                String buttonText = miJsonObject.getString("button_text");
                String miIcon = miJsonObject.getString("mi_icon");

                // The dialog is suppressed only when silent_user is "true" and the stored
                // silent-user flag is also set.
                if (TextUtils.isEmpty(silentUser) || (!silentUser.equalsIgnoreCase("true") || !preferences.isSilentUser())) {
                    // popup must be "true", and the dialog shows at most once because of the shown
                    // flag.
                    if (!TextUtils.isEmpty(popup) && popup.equalsIgnoreCase("true") && !preferences.isMiPopupShown()) {
                        // A user who is already logged in sees it only when type is not "0".
                        if (!preferences.isMiLoggedIn() || (!type.equalsIgnoreCase("0"))) {
                            MiLoginDialog miLoginDialog = MiLoginDialog.newInstance();
                            miLoginDialog.setDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                            miLoginDialog.setParams(this, topText, bottomText, buttonColor, type, buttonText, miIcon);
                            miLoginDialog.show(getSupportFragmentManager(), "MiLoginDialog");
                            // The shown flag is set right after show(), so the dialog is never
                            // offered twice.
                            preferences.setMiPopupShown(true);
                        }
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void resetHomeScreen() {
        resetToolbar();
        AppUtils.setInnerScreenOpen(false);
        resetTitle();
        resetSearchView();
        resetBottomBar();
        resetNavigationState();
        resetHome();
        showBackButton(false);

        // The broadcast is sent after all resets, so receivers observe the reset state.
        sendBroadcast(new Intent("com.ixtania.myplay.activity.HOME_TAB_CHANGE"));
        Logger.logWarning("HomeActivity", "back stack resetHomeScreen");
    }

    private void popAllBackStack() {
        int count = getSupportFragmentManager().e();

        // The loop runs count - 1 times and stops once loop reaches 1; with a count of 0 or 1 the
        // body never runs. For example, a count of 4 gives loop values 4, 3 and 2, so b() receives
        // 3, 2 and 1.
        for (int loop = count; loop > 1; loop--) {
            // This logs the count taken before the loop, not the value left after each pass.
            Logger.logInfo("backCount", count + "");
            try {
                int id = getSupportFragmentManager().b(loop - 1).a();
                // 1 = POP_BACK_STACK_INCLUSIVE
                getSupportFragmentManager().b(id, 1);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
