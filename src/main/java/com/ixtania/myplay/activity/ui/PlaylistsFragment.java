/*
 * Shows the user's playlists in a four-tab pager (all, by me, favorites, downloads) and keeps
 * those tab fragments in step with outside events. setupViewPager builds the adapter, switches to
 * the start tab after a short delay and requests the playlist home listing; onSuccess stores that
 * listing in a static field and tells each tab that already exists to redraw. A page change, a
 * playlist-cached broadcast and a playlist-edited broadcast all reach the tab fragments through
 * the adapter's fragment cache, which holds only tabs that have been created or reattached. Login,
 * logout and subscription changes detach the adapter and run setupViewPager again.
 */
package com.ixtania.myplay.activity.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.PageIndicator.MagicIndicator;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.FavoritesCache;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment2;
import com.ixtania.myplay.activity.ui.fragments.PlaylistAllFragment;
import com.ixtania.myplay.activity.ui.fragments.PlaylistDownloadFragment;
import com.ixtania.myplay.activity.ui.fragments.PlaylistFavoriteFragment;
import com.ixtania.myplay.activity.ui.fragments.PlaylistsByMeFragment;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.ScreenTracker;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.Stack;

public class PlaylistsFragment extends BaseFragment2 implements ResponseListener {

    /**
     * Tab positions. They must follow the order of the titles array in PlaylistsPagerAdapter,
     * because getItem picks each fragment class by the title at its position.
     */
    public static int ALL_TAB = 0;
    public static int BY_ME_TAB = 1;
    public static int FAVORITES_TAB = 2;
    public static int DOWNLOADS_TAB = 3;
    /**
     * Argument key. If present, its int value is the tab that setupViewPager switches to first.
     */
    public static String REDIRECT_KEY = "redirect_to";
    /**
     * Static, so tab fragments can read the latest listing through getListingResponse without
     * holding this fragment. It outlives the view and is replaced on each successful listing
     * request.
     */
    private static HomeListingResponse listingResponse;
    private View rootView;
    private IndicatorController indicatorController;
    private ViewPager viewPager;
    private PlaylistsPagerAdapter pagerAdapter;
    private Stack<String> tabHistory = new Stack<String>();
    /**
     * Written by onPageSelected before refreshCurrentTab reads it; starts at ALL_TAB.
     */
    private int currentTab = 0;
    private DataManager dataManager;
    private FavoritesCache playlistManager;
    private CacheStateReceiver cacheStateReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private PlaylistEditedReceiver playlistEditedReceiver;
    /**
     * Screen currently timed by ScreenTracker. trackPage ends it before starting the next one, and
     * onDestroyView ends it through endPageTracking.
     */
    private String currentPageName = null;
    private MagicIndicator magicIndicator;

    public final static HomeListingResponse getListingResponse() {
        return listingResponse;
    }

    /**
     * Ends the previous screen first, so only one screen is timed at a time. An empty name is
     * stored, but no timing starts.
     */
    private void trackPage(String pageName) {
        endPageTracking();
        currentPageName = pageName;
        if (!TextUtils.isEmpty(currentPageName)) {
            ScreenTracker.startScreen(currentPageName);
        }
    }

    /**
     * Records the page view and reloads the selected tab. With isSubOrFav true (page change), the
     * By Me and Favorites rows are cleared and the Downloads ad views dropped before reloading,
     * and a tab that is not yet cached is skipped. With false (cache broadcast), the tab reloads
     * on top of its current rows. Both callers catch exceptions, so a null tab in the other paths
     * ends the refresh after trackPage has already run.
     */
    private void refreshCurrentTab(boolean isSubOrFav) {
        if (currentTab == ALL_TAB) {
            trackPage("my_playlist_all");
            ((PlaylistAllFragment) pagerAdapter.getCachedFragment(currentTab)).loadContent();
        } else if (currentTab == BY_ME_TAB) {
            trackPage("my_playlist_me");
            PlaylistsByMeFragment playlistsByMeFragment = (PlaylistsByMeFragment) pagerAdapter.getCachedFragment(currentTab);
            if (isSubOrFav) {
                if (playlistsByMeFragment != null && playlistsByMeFragment.getPlaylistAdapter() != null) {
                    playlistsByMeFragment.getPlaylistAdapter().clearItems();
                    playlistsByMeFragment.loadPlaylists();
                }
            } else {
                playlistsByMeFragment.loadPlaylists();
            }
        } else if (currentTab == FAVORITES_TAB) {
            trackPage("my_playlist_favorites");
            PlaylistFavoriteFragment playlistFavoriteFragment = (PlaylistFavoriteFragment) pagerAdapter.getCachedFragment(currentTab);
            if (isSubOrFav) {
                if (playlistFavoriteFragment != null && playlistFavoriteFragment.getAdapter() != null) {
                    playlistFavoriteFragment.getAdapter().clearItems();
                    // the cached favourites go with the rows, so loadMoreItems fetches them again from the first page
                    playlistManager.items = new ArrayList<>();
                    playlistFavoriteFragment.loadMoreItems();
                }
            } else {
                playlistFavoriteFragment.loadMoreItems();
            }
        } else {
            trackPage("my_playlist_downloads");
            PlaylistDownloadFragment playlistDownloadFragment = (PlaylistDownloadFragment) pagerAdapter.getCachedFragment(currentTab);
            if (isSubOrFav) {
                if (playlistDownloadFragment != null) {
                    // The Downloads tab clears its ad views rather than its rows before reloading.
                    playlistDownloadFragment.clearAdViews();
                    playlistDownloadFragment.loadPlaylists();
                }
            } else {
                playlistDownloadFragment.loadPlaylists();
            }
        }
    }

    private MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    /**
     * Uses the child fragment manager, so the tab fragments belong to this fragment. Runs from
     * onCreateView and again after login, logout or a subscription change. Any exception is logged
     * and can leave the pager only partly set up.
     */
    private void setupViewPager() {
        try {
            viewPager = (ViewPager) rootView.findViewById(R.id.pager);
            magicIndicator = (MagicIndicator) rootView.findViewById(R.id.indicator);
            pagerAdapter = new PlaylistsPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Must be set before refreshCurrentTab, which reads currentTab to choose the
                    // tab.
                    currentTab = position;
                    try {
                        refreshCurrentTab(true);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

            });
            // With four tabs, a limit of 3 keeps every other page alive. Once the pager lays out,
            // all four tab fragments exist and the cache lookups in onSuccess and the receivers
            // can find them.
            viewPager.setOffscreenPageLimit(3);
            Bundle bundle = getArguments();
            if (bundle != null && bundle.containsKey(REDIRECT_KEY)) {
                final int startTab = bundle.getInt(REDIRECT_KEY, 0);
                // The redirect switch waits 500 ms and the default one 200 ms, so the pager has
                // laid out first. When the switch changes the page, it fires onPageSelected and so
                // refreshCurrentTab(true).
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            viewPager.setCurrentItem(startTab);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }, 500);
            } else {
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            viewPager.setCurrentItem(ALL_TAB);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }, 200);
            }
            // The first page is tracked here directly, because showing it does not go through a
            // page change.
            trackPage("my_playlist_all");
            indicatorController = new IndicatorController(getActivity());
            indicatorController.bindViewPager(viewPager, magicIndicator);
            // onDestroyView nulls dataManager, so a rebuilt view fetches it again here.
            if (dataManager == null)
                dataManager = DataManager.getInstance(getActivity().getApplicationContext());

            // The reply arrives in onSuccess under the request id checked there.
            dataManager.getHomeListing(this, MediaType.PLAYLIST, null);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Casts the host to MainActivity to set up its shared toolbar and turn off its left menu, then
     * gets the shared data, favorites and broadcast singletons. Any other host type throws on the
     * cast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).prepareFragmentSwitch();
        ((MainActivity) getActivity()).updateToolbar();
        ((MainActivity) getActivity()).setLeftMenuEnabled(false);
        dataManager = DataManager.getInstance(getActivity().getApplicationContext());
        playlistManager = FavoritesCache.getInstance(getActivity());
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        ((MainActivity) getActivity()).setToolbarTitle("My Playlists", "");

        com.ixtania.myplay.activity.util.AppUtils.applyToolbarStyle((MainActivity) getActivity());
        ((MainActivity) getActivity()).updateToolbar();
        // refreshHomeToolbar casts the host to HomeActivity and ignores the failure if it is not
        // one.
        this.refreshHomeToolbar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppPreferences.getInstance(getMainActivity());
        rootView = inflater.inflate(R.layout.activity_playlists_new, container, false);
        // onDestroyView nulls and releases playlistManager, so a view rebuilt on the same fragment
        // instance gets it again here.
        if (playlistManager == null)
            playlistManager = FavoritesCache.getInstance(getActivity());
        // Registered on the activity, and only once per view; it is unregistered in
        // onDestroyView.
        if (cacheStateReceiver == null) {
            cacheStateReceiver = new CacheStateReceiver();
            IntentFilter intentFilterUpdated = new IntentFilter();
            // All four actions are received, but CacheStateReceiver reacts only to the two
            // playlist-cached ones; the others are only logged.
            intentFilterUpdated.addAction("com.ixtania.myplay.activity.intent.action.cache_state_updated");
            intentFilterUpdated.addAction("com.ixtania.myplay.activity.intent.action.user_playlist_cached");
            intentFilterUpdated.addAction("com.ixtania.myplay.activity.intent.action.playlist_cached");
            intentFilterUpdated.addAction("com.ixtania.myplay.activity.intent.action.updated_cache");
            // From API 33, a receiver registered at runtime must state its export flag.
            // RECEIVER_NOT_EXPORTED accepts only broadcasts from this app.
            if (Build.VERSION.SDK_INT >= 33) {
                getActivity().registerReceiver(cacheStateReceiver, intentFilterUpdated, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(cacheStateReceiver, intentFilterUpdated);
            }
        }
        registerPlaylistReceiver();
        // The receivers are registered before the pager exists; they check for a missing adapter
        // or a missing tab before using it.
        setupViewPager();
        return rootView;
    }

    /**
     * Reverses onCreateView. It ends screen timing, unregisters both receivers, releases the
     * favorites cache and drops references so the next onCreateView gets them again. pagerAdapter
     * and the static listing are kept.
     */
    @Override
    public void onDestroyView() {
        endPageTracking();
        super.onDestroyView();
        if (cacheStateReceiver != null) {
            getActivity().unregisterReceiver(cacheStateReceiver);
        }
        unregisterPlaylistReceiver();
        // Clearing the field lets the next onCreateView register a new receiver, since
        // registration is guarded by a null check.
        cacheStateReceiver = null;
        playlistManager.release();
        playlistManager = null;
        dataManager = null;
        indicatorController = null;
        viewPager = null;
    }

    /**
     * The null guard means repeated calls register only once. The same API 33 export flag applies
     * as for the cache receiver.
     */
    private void registerPlaylistReceiver() {
        if (playlistEditedReceiver == null) {
            playlistEditedReceiver = new PlaylistEditedReceiver();
            if (Build.VERSION.SDK_INT >= 33) {
                getActivity().registerReceiver(playlistEditedReceiver, new IntentFilter("action_playlist_edited"),
                        Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(playlistEditedReceiver, new IntentFilter("action_playlist_edited"));
            }
        }
    }

    private void unregisterPlaylistReceiver() {
        if (playlistEditedReceiver != null) {
            getActivity().unregisterReceiver(playlistEditedReceiver);
            playlistEditedReceiver = null;
        }
    }

    /**
     * trackPage calls this before each new screen, and onDestroyView calls it on teardown.
     */
    private void endPageTracking() {
        if (!TextUtils.isEmpty(currentPageName)) {
            ScreenTracker.endScreen(currentPageName);
        }
    }

    @Override
    public void onFailure(int requestId, ApiClient.ErrorType errorType, String errorDescription) {
    }

    @Override
    public void onStart(int requestId) {
    }

    /**
     * Only the home listing request id is handled; other ids are ignored. The listing is stored
     * before the tabs refresh, so tabs that read getListingResponse see the new data. Each tab is
     * told to redraw only if the adapter has cached it.
     */
    @Override
    public void onSuccess(int requestId, Map<String, Object> map) {
        //Home request succeeded
        if (requestId == 200457) {
            try {
                listingResponse = (HomeListingResponse) map.get("response");
                if (pagerAdapter != null) {
                    Fragment tab = pagerAdapter.getCachedFragment(ALL_TAB);
                    if (tab != null) {
                        ((PlaylistAllFragment) tab).updateAdapterState();
                    }
                    tab = pagerAdapter.getCachedFragment(BY_ME_TAB);
                    if (tab != null) {
                        ((PlaylistsByMeFragment) tab).refreshAdapter();
                    }
                    tab = pagerAdapter.getCachedFragment(FAVORITES_TAB);
                    if (tab != null) {
                        ((PlaylistFavoriteFragment) tab).refreshAdapter();
                    }
                    tab = pagerAdapter.getCachedFragment(DOWNLOADS_TAB);
                    if (tab != null) {
                        ((PlaylistDownloadFragment) tab).refreshAdapter();
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Returns null for a tab the adapter has not created or reattached.
     */
    public Fragment getFragment(int index) {
        return pagerAdapter.getCachedFragment(index);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar belongs to the activity, so its navigation listener is set again each time
        // this fragment resumes.
        setupToolbarNavigation();
    }

    /**
     * Restores the title, style, toolbar state and back navigation on the shared toolbar.
     */
    public void refreshMainActivity(boolean b, boolean b1) {
        ((MainActivity) getActivity()).setToolbarTitle("My Playlists", "");
        AppUtils.applyToolbarStyle((MainActivity) getActivity());
        refreshHomeToolbar();
        setupToolbarNavigation();
    }

    /**
     * Checks in order. An expanded player bar collapses and the press is consumed. If the player
     * bar then declines the press, the activity back stack is popped, or this fragment is removed
     * when the stack is empty. Returns false when playerBar is null, when the player bar handles
     * the press itself, or on any exception.
     */
    @Override
    public boolean handleBackPress() {
        try {
            if ((((MainActivity) this.getActivity()).playerBar != null)
                    && (((MainActivity) this.getActivity()).playerBar.isExpanded())) {
                // While the bar is animating, the press is still consumed but no new collapse
                // starts.
                if (!((MainActivity) this.getActivity()).playerBar.isAnimating()) {
                    ((MainActivity) this.getActivity()).playerBar.collapse();
                }
                return true;
            }
            if (((((MainActivity) this.getActivity()).playerBar != null)
                    && (!((MainActivity) this.getActivity()).playerBar.handleBackPress()))) {
                if (this.getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    this.getActivity().getSupportFragmentManager().popBackStack();
                    return true;
                } else {
                    this.getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    /**
     * Errors here are printed and ignored, so a host that is not a HomeActivity just skips the
     * update.
     */
    public void refreshHomeToolbar() {
        try {
            ((HomeActivity) this.getActivity()).updateToolbar();
        } catch (Exception t) {
            t.printStackTrace();
        }
    }

    /**
     * Detaching the old adapter first lets setupViewPager install a new adapter with an empty
     * fragment cache. That cache refills as instantiateItem reattaches or creates each tab. It
     * also requests the listing again and rebinds the indicator.
     */
    @Override
    protected void onSubscriptionChanged() {
        super.onSubscriptionChanged();
        if (viewPager != null)
            viewPager.setAdapter(null);
        setupViewPager();
    }

    public void setupToolbarNavigation() {
        ((MainActivity) getActivity()).toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getActivity().onBackPressed();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * The analytics session runs only while this fragment is started; onStop closes it.
     */
    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker.startSession(this.getActivity(), this);
        AnalyticsTracker.setScreenName("My Playlists");
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsTracker.stopSession(this.getActivity());
    }

    /**
     * Login rebuilds the pager the same way as a subscription change.
     */
    @Override
    protected void onLogin() {
        super.onLogin();
        if (viewPager != null)
            viewPager.setAdapter(null);
        setupViewPager();
    }

    /**
     * Logout rebuilds the pager the same way as login.
     */
    @Override
    protected void onLogout() {
        super.onLogout();
        if (viewPager != null)
            viewPager.setAdapter(null);
        setupViewPager();
    }

    /**
     * Only the user-playlist and playlist cached actions trigger a refresh. They pass false, so
     * the selected tab reloads without first clearing its rows; the other registered actions are
     * only logged.
     */
    class CacheStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logMessage("========================= cachestateupdatereceived ========" + intent.getAction());
            if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.user_playlist_cached")
                    || intent.getAction().equals("com.ixtania.myplay.activity.intent.action.playlist_cached")) {
                try {
                    refreshCurrentTab(false);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }

    /**
     * fragmentCache is filled in getItem and instantiateItem, so getCachedFragment returns null for
     * any tab this adapter instance has not created or reattached.
     */
    private class PlaylistsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Built from string resources when the adapter is constructed, so the adapter can only be
         * created while the fragment is attached to a context.
         */
        private final String[] titles = new String[]{
                getString(R.string.myplaylist_title_all),
                getString(R.string.myplaylist_title_byme),
                getString(R.string.myplaylist_title_favorite),
                getString(R.string.myplaylist_title_download)};
        SparseArray<Fragment> fragmentCache = new SparseArray<Fragment>();

        public PlaylistsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        /**
         * Chooses the class by comparing the page title text, not the position, so the order of
         * titles decides which fragment sits at each tab index. FragmentPagerAdapter calls this
         * only when its fragment manager has no fragment stored for that position.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (getPageTitle(position).equals(getString(R.string.myplaylist_title_all))) {
                fragment = new PlaylistAllFragment();
                fragmentCache.put(position, fragment);
            } else if (getPageTitle(position).equals(getString(R.string.myplaylist_title_byme))) {
                fragment = new PlaylistsByMeFragment();
                ((PlaylistsByMeFragment) fragment).setMediaDetails(MediaType.PLAYLIST, null);
                fragmentCache.put(position, fragment);
            } else if (getPageTitle(position).equals(getString(R.string.myplaylist_title_favorite))) {
                fragment = new PlaylistFavoriteFragment();
                fragmentCache.put(position, fragment);
            } else {
                fragment = new PlaylistDownloadFragment();
                fragmentCache.put(position, fragment);
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super either reattaches a fragment found in the fragment manager or creates one
            // through getItem. Caching here covers the reattached case that getItem never sees.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentCache.put(position, fragment);
            return fragment;
        }

        private Fragment getCachedFragment(int position) {
            // Returns null for positions that were never instantiated.
            return fragmentCache.get(position, null);
        }
    }

    /**
     * Renames one playlist in place in the All, By Me and Downloads tabs; the Favorites tab is not
     * touched. For example, id 42 with name "Road trip" calls the rename on each of those three
     * tabs that is cached, passing (42, "Road trip").
     */
    private class PlaylistEditedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_playlist_edited")) {
                // 0 is the fallback when the extra is missing, and the check below treats it as no
                // id.
                long playlistId = intent.getLongExtra("extra_playlist_id", 0);
                String playlistName = intent.getStringExtra("extra_playlist_name");
                if (playlistId != 0 && !TextUtils.isEmpty(playlistName) && pagerAdapter != null) {

                    Fragment tabFragment = pagerAdapter.getCachedFragment(ALL_TAB);
                    if (tabFragment != null) {
                        ((PlaylistAllFragment) tabFragment).updateItemTitle(playlistId, playlistName);
                    }

                    tabFragment = pagerAdapter.getCachedFragment(BY_ME_TAB);
                    if (tabFragment != null) {
                        ((PlaylistsByMeFragment) tabFragment).updateItemTitle(playlistId, playlistName);
                    }

                    tabFragment = pagerAdapter.getCachedFragment(DOWNLOADS_TAB);
                    if (tabFragment != null) {
                        ((PlaylistDownloadFragment) tabFragment).updateItemName(playlistId, playlistName);
                    }
                }
            }
        }
    }
}
