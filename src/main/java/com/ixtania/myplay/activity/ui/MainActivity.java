package com.ixtania.myplay.activity.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.fragments.ForYouFragment;
import com.ixtania.myplay.activity.ui.fragments.HomeContentFragment;
import com.ixtania.myplay.activity.ui.fragments.HomeScreenFragment;
import com.ixtania.myplay.activity.ui.fragments.MenuFragment;
import com.ixtania.myplay.activity.ui.fragments.NewsFeedFragment;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.ui.fragments.RecommendedArtistFragment;
import com.ixtania.myplay.activity.ui.fragments.social.LeaderboardFragment;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.VideoActivityView;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;

/**
 * Base of the home screen: the toolbar, the menu drawer, the options menu, the mini player
 * (PlayerBarFragment), the cast session, and the shared prompts (offline alert, login, loading
 * dialog) that screens reach through their host activity.
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG_PLAYER_BAR = "PlayerBarFragment";
    private static final String TAG_MENU = "MenuFragment";

    /**
     * Handed to the prompts; the overridden hook runs when the prompt ends that way.
     */
    public static abstract class ActivityCallback {

        /** The user signed in (true) or out (false) through the login screen the prompt opened. */
        public void onSuccessFullLoginLogoutPerformed(boolean isLoggedIn) {
        }

        /** The item should be played once the prompt is done. */
        public void onPlayMedia(MediaItem mediaItem) {
        }

        /** The prompt was left with back or its cancel button. */
        public void onBackPressed() {
        }
    }

    /** Told each time the toolbar has been set up again for the screen in front. */
    public interface ActionBarListener {
        void onActionBarUpdated();
    }

    /** What the screen shows: music or videos. */
    public enum ContentCategory {
        MUSIC, VIDEOS
    }

    public PlayerBarFragment playerBar;
    public Toolbar toolbar;
    protected DataManager dataManager;
    protected AppPreferences preferences;
    protected DrawerLayout drawerLayout;
    protected ActionBarDrawerToggle drawerToggle;
    protected MenuFragment menuFragment;
    protected Menu menu;
    protected CastContext castContext;
    protected HomeScreenFragment homeScreenFragment;
    protected ForYouFragment forYouFragment;
    protected HomeContentFragment homeContentFragment;
    /** Set by screens while they wait for a page they asked the host to load. */
    public boolean progressBarLayout;
    /** True between onStop and the next onStart. */
    public boolean isInBackground;
    /** When set, destroying the screen leaves the player running (read once, then cleared). */
    protected boolean skipPlayerStop;

    private boolean contentSet;
    private ActivityCallback loginCallback;
    private ProgressDialog loadingDialog;
    private boolean searchEnabled = true;
    private Fragment activeFragment;
    private boolean backButtonShown;
    private RemoteMediaClient listenedClient;
    private ActionBarListener actionBarListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (dataManager == null) {
            dataManager = DataManager.getInstance(getApplicationContext());
        }
        if (preferences == null) {
            preferences = dataManager.getAppPreferences();
        }
    }

    /**
     * Sets the layout, then binds the toolbar, the drawer and the cast context it holds.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        contentSet = true;
        setupDrawers();
    }

    /**
     * Binds the toolbar and the menu drawer of the current layout. Before a layout is set there
     * is nothing to bind, and nothing happens.
     */
    public void setupDrawers() {
        if (!contentSet) {
            // Looking views up before the layout (HomeActivity calls this before onCreate) would
            // make the window's decor too early.
            return;
        }
        View toolbarView = findViewById(R.id.toolbar);
        if (toolbarView instanceof Toolbar && toolbar != toolbarView) {
            toolbar = (Toolbar) toolbarView;
            setSupportActionBar(toolbar);
            getSupportActionBar().setCustomView(R.layout.actionbar_title);
            toolbar.setNavigationOnClickListener(navigationListener);
        }
        View drawerView = findViewById(R.id.drawer_layout);
        if (drawerView instanceof DrawerLayout && drawerLayout != drawerView) {
            drawerLayout = (DrawerLayout) drawerView;
            if (toolbar != null) {
                drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                        R.string.drawer_open, R.string.drawer_close);
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.setToolbarNavigationClickListener(navigationListener);
                drawerLayout.addDrawerListener(drawerToggle);
                drawerToggle.syncState();
            }
        }
        if (drawerLayout != null && findViewById(R.id.right_drawer) != null) {
            createMenuFragment();
        }
        prepareCastSession();
    }

    /** Takes up the cast framework, when the device supports casting. */
    public void prepareCastSession() {
        if (castContext == null && AppUtils.isCastEnabled(this)) {
            try {
                castContext = CastContext.getSharedInstance(this);
            } catch (RuntimeException e) {
                Logger.logException(e);
            }
        }
    }

    /** Shows the cast button only where casting is available. */
    public void updateCastViews() {
        invalidateOptionsMenu();
    }

    /**
     * The toolbar's arrow: closes an open drawer, otherwise acts as back while a sub-screen is
     * shown.
     */
    private final View.OnClickListener navigationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.END)) {
                drawerLayout.closeDrawer(GravityCompat.END);
            } else if (activeFragment != null) {
                onBackPressed();
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem search = menu.findItem(R.id.menu_item_search);
        if (search != null) {
            search.setVisible(searchEnabled);
        }
        MenuItem cast = menu.findItem(R.id.media_route_menu_item);
        if (cast != null) {
            cast.setVisible(isCastAvailable());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_search) {
            openSearch(true, true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isInBackground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the login screen that requestLogin opened: report how it ended.
        if (loginCallback != null && preferences != null) {
            ActivityCallback callback = loginCallback;
            loginCallback = null;
            callback.onSuccessFullLoginLogoutPerformed(preferences.isUserLoggedIn());
        }
        RemoteMediaClient client = getRemoteClient();
        if (client != null && client != listenedClient) {
            client.addListener(castStatusListener);
            listenedClient = client;
        }
    }

    @Override
    protected void onPause() {
        if (listenedClient != null) {
            listenedClient.removeListener(castStatusListener);
            listenedClient = null;
        }
        super.onPause();
    }

    /** True from onStart until the next onStop: the screen is in front. */
    public boolean isInForeground() {
        return !isInBackground;
    }

    @Override
    protected void onStop() {
        isInBackground = true;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        clearAdListener();
        hideLoadingDialog();
        super.onDestroy();
    }

    // ---- mini player

    /**
     * The mini player: the one already attached (after a re-creation) or a new one added to the
     * player bar container.
     */
    public PlayerBarFragment createPlayerBarFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment existing = fm.findFragmentByTag(TAG_PLAYER_BAR);
        if (existing instanceof PlayerBarFragment) {
            playerBar = (PlayerBarFragment) existing;
        } else {
            playerBar = new PlayerBarFragment();
            fm.beginTransaction().add(R.id.player_bar_container, playerBar, TAG_PLAYER_BAR)
                    .commitAllowingStateLoss();
        }
        return playerBar;
    }

    public PlayerBarFragment getPlayerBarFragment() {
        return playerBar;
    }

    /** The video panel of the screen, if it has one (HomeActivity does). */
    public VideoActivityView getVideoView() {
        return null;
    }

    /** True while the screen's video panel plays a video. */
    public boolean isVideoPlaying() {
        VideoActivityView videoView = getVideoView();
        return videoView != null && videoView.isVideoPlaying();
    }

    // ---- drawer, toolbar, options menu

    /**
     * The drawer menu in the end drawer: the one attached already, or a new one added there.
     */
    public MenuFragment createMenuFragment() {
        if (menuFragment == null) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment existing = fm.findFragmentByTag(TAG_MENU);
            if (existing instanceof MenuFragment) {
                menuFragment = (MenuFragment) existing;
            } else {
                menuFragment = new MenuFragment();
                fm.beginTransaction().replace(R.id.right_drawer, menuFragment, TAG_MENU)
                        .commitAllowingStateLoss();
            }
        }
        return menuFragment;
    }

    /**
     * An entry of the drawer menu was picked: the drawer closes and the entry opens its screen.
     * The leaderboard, recommended artists and news feed show over the home's content; any other
     * navigation name goes to the home screen's routes for links and pushes (the boolean extra of
     * that name with "from_alert", as AlertActivity sends it); an entry without one opens its web
     * page.
     */
    public void onMenuItemSelected(MenuFragment.MenuItemData item, Object source) {
        closeDrawers();
        if (item == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment screen = null;
        if ("leaderboard".equals(item.navigation)) {
            LeaderboardFragment leaderboard = new LeaderboardFragment();
            Bundle arguments = new Bundle();
            // empty: the signed-in user's board
            arguments.putString("fragment_argument_user_id", "");
            leaderboard.setArguments(arguments);
            FragmentHost navigator = new FragmentHost();
            leaderboard.setNavigator(navigator);
            transaction.add(navigator, null);
            screen = leaderboard;
        } else if ("recommended_artists".equals(item.navigation)) {
            screen = new RecommendedArtistFragment();
        } else if ("news_feed".equals(item.navigation)) {
            screen = new NewsFeedFragment();
        }
        if (screen != null) {
            String tag = screen.getClass().getSimpleName();
            transaction.add(R.id.home_browse_by_fragmant_container, screen, tag).addToBackStack(tag)
                    .commitAllowingStateLoss();
            if (this instanceof HomeActivity) {
                // the home sets its toolbar and back for the screen it shows (the leaderboard's
                // navigator becomes the current screen)
                getSupportFragmentManager().executePendingTransactions();
                ((HomeActivity) this).showFragment(screen);
            }
        } else if (!TextUtils.isEmpty(item.navigation)) {
            startActivity(new Intent(this, HomeActivity.class).putExtra("from_alert", true)
                    .putExtra(item.navigation, true)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        } else if (!TextUtils.isEmpty(item.webUrl)) {
            AppUtils.openLink(this, item.webUrl);
        }
    }

    /**
     * A menu link from a notification or deep link: its web page opens, or else its message shows.
     */
    public void openGlobalMenu(MenuFragment.GlobalMenuItem item, Object source) {
        if (item == null) {
            return;
        }
        if (!TextUtils.isEmpty(item.htmlUrl)) {
            AppUtils.openLink(this, item.htmlUrl);
        } else if (!TextUtils.isEmpty(item.popupMessage)) {
            showMessage(item.popupMessage);
        }
    }

    /** Closes the drawer; true if it was open. */
    private boolean closeDrawers() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
            return true;
        }
        return false;
    }

    /** Lets the menu drawer open by swipe (true) or keeps it shut (false). */
    public void setLeftMenuEnabled(boolean enabled) {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED
                    : DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
        }
    }

    /** Shows or hides the search action of the options menu; the menu is rebuilt only when that changes. */
    public void setSearchEnabled(boolean enabled) {
        if (searchEnabled == enabled) {
            return;
        }
        searchEnabled = enabled;
        invalidateOptionsMenu();
    }

    /**
     * Before a sub-screen is shown over home: drawers closed, toolbar shown with a back arrow.
     */
    public void prepareFragmentSwitch() {
        closeDrawers();
        setToolbarVisible(true);
        showBackButton(true);
    }

    /**
     * Sets the toolbar up again for the screen in front: the back arrow while a sub-screen is
     * shown, the drawer toggle's state, the options menu.
     */
    public void updateToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(activeFragment != null);
        }
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
        invalidateOptionsMenu();
        if (actionBarListener != null) {
            actionBarListener.onActionBarUpdated();
        }
    }

    public void setActionBarListener(ActionBarListener listener) {
        actionBarListener = listener;
    }

    /**
     * With overlay on, the content (a details page with its own bar: back, share, more) lies over
     * the toolbar's place and the toolbar is hidden, so it covers none of the page's controls; off,
     * the toolbar shows in its own band above the content.
     */
    public void setToolbarOverlay(boolean overlay) {
        if (toolbar == null) {
            return;
        }
        setToolbarVisible(!overlay);
        View pager = findViewById(R.id.home_viewpager);
        if (pager != null && pager.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pager.getLayoutParams();
            if (overlay) {
                params.removeRule(RelativeLayout.BELOW);
            } else {
                params.addRule(RelativeLayout.BELOW, R.id.toolbar_shadow);
            }
            pager.setLayoutParams(params);
        }
    }

    /** The sub-screen now in front; the toolbar's arrow acts as back while one is set. */
    public void setCurrentFragment(Fragment fragment) {
        activeFragment = fragment;
    }

    public void showBackButton(boolean show) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(show);
        }
        backButtonShown = show;
        if (!show) {
            activeFragment = null;
        }
    }

    public void setToolbarTitle(String title, String subtitle) {
        if (toolbar != null) {
            toolbar.setTitle(title);
            toolbar.setSubtitle(TextUtils.isEmpty(subtitle) ? null : subtitle);
        }
    }

    public void setToolbarVisible(boolean visible) {
        if (toolbar != null) {
            toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Closes an expanded search field and offers search again. */
    public void resetSearchView() {
        if (menu != null) {
            MenuItem search = menu.findItem(R.id.menu_item_search);
            if (search != null && search.isActionViewExpanded()) {
                search.collapseActionView();
            }
        }
        setSearchEnabled(true);
    }

    /** The toolbar for the search screen: a back arrow, no search action of its own. */
    public void showSearchActionBar() {
        prepareFragmentSwitch();
        setToolbarTitle("", "");
        setSearchEnabled(false);
    }

    /** Brings the bottom tab bar back into view. */
    public void resetBottomBar() {
        View bar = findViewById(R.id.home_bottom_tab_bar);
        if (bar != null) {
            bar.setTranslationY(0);
            bar.setVisibility(View.VISIBLE);
        }
    }

    /** Home again: no sub-screen in front, the drawer closed and free to open. */
    public void resetNavigationState() {
        activeFragment = null;
        backButtonShown = false;
        closeDrawers();
        setLeftMenuEnabled(true);
    }

    /** True while a sub-screen is shown over home (its back arrow is shown). */
    public boolean isSubScreenOpen() {
        return backButtonShown || activeFragment != null;
    }

    public void setProgressVisible(boolean visible) {
        View progress = findViewById(R.id.progressbar);
        if (progress != null) {
            progress.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** True while a loading dialog is up or the player panel is moving: taps on tabs wait. */
    public boolean isBusy() {
        return loadingDialog != null && loadingDialog.isShowing()
                || playerBar != null && playerBar.isAnimating();
    }

    /** Back to the home toolbar: no title, no back arrow, search and drawer available. */
    public void resetToolbar() {
        setToolbarTitle("", "");
        setToolbarOverlay(false);
        showBackButton(false);
        setSearchEnabled(true);
        setLeftMenuEnabled(true);
    }

    /** Opens the search screen through the search tab. */
    public void openSearch(boolean fromToolbar, boolean showKeyboard) {
        View tab = findViewById(R.id.home_bottom_tab_search);
        if (tab != null) {
            tab.performClick();
        }
    }

    public Menu getMenu() {
        return menu;
    }

    /** What the screen shows; the home screen follows its selected tab. */
    protected ContentCategory getContentCategory() {
        return ContentCategory.MUSIC;
    }

    /** Drops the screen's ad listener; called when the screen is destroyed. */
    public void clearAdListener() {
    }

    /** Called once the home content is ready. */
    protected void onHomeReady() {
    }

    public int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    public int getActionBarHeight() {
        TypedValue value = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
        }
        return 0;
    }

    public void lockOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void unlockOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    // ---- cast (no device: the session manager never has a session)

    private CastSession getCastSession() {
        return castContext == null ? null : castContext.getSessionManager().getCurrentCastSession();
    }

    /** The remote player of the current cast session, or null when none is connected. */
    public RemoteMediaClient getRemoteClient() {
        CastSession session = getCastSession();
        return session == null ? null : session.getRemoteMediaClient();
    }

    /** True when the cast framework is in use on this device. */
    public boolean isCastAvailable() {
        return castContext != null;
    }

    /** True while there is a cast session, connected or not yet. */
    public boolean isCastSessionActive() {
        return getCastSession() != null;
    }

    /** True when a cast player is there to show in the mini cast bar. */
    public boolean isPlayerReady() {
        return getRemoteClient() != null;
    }

    /** Audio focus lost (headphones out): pauses the cast player if it plays. */
    public void handlePlaybackInterruption() {
        RemoteMediaClient client = getRemoteClient();
        if (client != null && client.isPlaying()) {
            client.pause();
        }
    }

    public boolean isCastConnected() {
        CastSession session = getCastSession();
        return session != null && session.isConnected();
    }

    public boolean isRemoteMediaLoaded() {
        RemoteMediaClient client = getRemoteClient();
        return client != null && client.getMediaInfo() != null;
    }

    public boolean isCastPlaying() {
        RemoteMediaClient client = getRemoteClient();
        return client != null && client.isPlaying();
    }

    /** The cast player's state changed (HomeActivity follows it with its mini cast bar). */
    public void onRemoteMediaPlayerStatusUpdated() {
    }

    private final RemoteMediaClient.Listener castStatusListener = new RemoteMediaClient.Listener() {
        @Override
        public void onStatusUpdated() {
            onRemoteMediaPlayerStatusUpdated();
        }

        @Override
        public void onMetadataUpdated() {
        }

        @Override
        public void onQueueStatusUpdated() {
        }

        @Override
        public void onPreloadStatusUpdated() {
        }

        @Override
        public void onSendingRemoteMediaRequest() {
        }

        @Override
        public void onAdBreakStatusUpdated() {
        }
    };

    /** Ends the cast session, if any, leaving playback on the device. */
    public void endCastSession() {
        if (castContext != null) {
            castContext.getSessionManager().endCurrentSession(true);
        }
    }

    // ---- prompts

    /**
     * Tells the user there is no connection. OK closes the alert; leaving it by back reports
     * onBackPressed to the callback.
     */
    public void showOfflineAlert(final ActivityCallback callback) {
        if (isFinishing()) {
            return;
        }
        CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setTitle(R.string.offline_alert_title);
        dialog.setMessage(R.string.offline_alert_message);
        dialog.setCancelable(true);
        dialog.setPositiveButton(R.string.ok, null);
        dialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface d) {
                if (callback != null) {
                    callback.onBackPressed();
                }
            }
        });
        dialog.show();
    }

    /**
     * Opens the login screen; when the user comes back, the callback hears whether a user is now
     * signed in.
     */
    public void requestLogin(ActivityCallback callback) {
        loginCallback = callback;
        AppUtils.openLoginScreen(this);
    }

    /**
     * A request of the screen failed: without a connection the offline alert, otherwise a short
     * "could not load" message.
     */
    public void handleRequestFailure(ActivityCallback callback) {
        if (!AppUtils.isOnline()) {
            showOfflineAlert(callback);
        } else {
            showMessage(getString(R.string.request_failed_message));
        }
    }

    public void showMessage(String message) {
        AppUtils.makeToast(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showLoadingDialog() {
        showLoadingDialog(getString(R.string.application_dialog_loading_content));
    }

    public void showLoadingDialog(int messageId) {
        showLoadingDialog(getString(messageId));
    }

    public void showLoadingDialog(String message) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.setMessage(message);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    /**
     * Leaves the app and starts it again from its launcher screen.
     */
    public void restartApp() {
        android.content.Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        finish();
    }

    /** Shows or hides the bottom tab bar (details screens hide it; resetBottomBar shows it again). */
    public void setBottomBarVisible(boolean visible) {
        View bar = findViewById(R.id.home_bottom_tab_bar);
        if (bar != null) {
            bar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** True while the comments screen opened from a details page is in front. */
    public boolean commentsOpen;
}
