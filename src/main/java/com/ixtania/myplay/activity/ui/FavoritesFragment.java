/*
 * Each tab switch goes through selectTab, which clears the list state and sets a fresh adapter;
 * for a logged-in user it then calls loadPage, and the server answers in onSuccess or onFailure on
 * this fragment. onEndOfList asks for the next page only while no request is running and fewer
 * items are held than the server's total. Removal is a two-step exchange:
 * onMediaItemOptionRemoveSelected keeps the item in pendingRemoveItem until the removal answer
 * arrives. The other row options fix up the item in host() and are forwarded to the activity.
 */
package com.ixtania.myplay.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.social.ProfileFavoriteMediaItems;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.adapters.HomeListingAdapter3;
import com.ixtania.myplay.activity.ui.adapters.SearchResultAdapter;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment2;
import com.ixtania.myplay.activity.ui.listeners.EndOfListListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AppUtils;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user's favourites, one media type at a time: songs, albums, playlists, videos, artists and
 * video playlists, picked on a row of tabs. The page is fetched from the server 30 at a time as the
 * list reaches its end. The deep link's "fav_*" flag in the arguments picks the first tab (songs
 * otherwise). Users who are not logged in are sent to the login screen.
 */
public class FavoritesFragment extends BaseFragment2 implements ResponseListener, MediaItemOptionListener, EndOfListListener {

    private static final int PAGE_SIZE = 30;
    /**
     * TAB_FLAGS, TAB_TYPES and TAB_TITLES are parallel arrays: one index names a tab's argument
     * flag, the media type requested for it and its label, so all three must keep the same order
     * and length.
     */
    private static final String[] TAB_FLAGS = {"fav_songs", "fav_albums", "fav_playlists", "fav_videos", "fav_artists", "fav_video_playlist"};
    private static final MediaType[] TAB_TYPES = {MediaType.TRACK, MediaType.ALBUM, MediaType.PLAYLIST, MediaType.VIDEO, MediaType.ARTIST, MediaType.VIDEO_PLAYLIST};
    private static final int[] TAB_TITLES = {R.string.favorites_tab_songs, R.string.favorites_tab_albums, R.string.favorites_tab_playlists,
            R.string.favorites_tab_videos, R.string.favorites_tab_artists, R.string.favorites_tab_video_playlists};

    private DataManager dataManager;
    private AppPreferences preferences;
    private LinearLayout tabsLayout;
    private RecyclerView recyclerView;
    private View progressView;
    private SearchResultAdapter adapter;
    /**
     * Every item loaded so far for the current tab, in server order; its size gives the next
     * page's offset.
     */
    private final List<MediaItem> favorites = new ArrayList<>();
    private int selectedTab = 0;
    /**
     * The server's count of favourites for the tab, taken from the latest page.
     */
    private int totalCount = 0;
    /**
     * Set while a page request is out, so the end-of-list callback does not send a second one.
     */
    private boolean isLoading = false;
    /**
     * The item whose removal awaits the server's answer; only one is held at a time.
     */
    private MediaItem pendingRemoveItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = DataManager.getInstance(getActivity().getApplicationContext());
        preferences = dataManager.getAppPreferences();
        Bundle arguments = getArguments();
        // The first flag found true in TAB_FLAGS order wins; with no arguments or no flag set, the
        // songs tab (0) stays.
        if (arguments != null) {
            for (int i = 0; i < TAB_FLAGS.length; i++) {
                if (arguments.getBoolean(TAB_FLAGS[i], false)) {
                    selectedTab = i;
                    break;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorites, container, false);
        tabsLayout = (LinearLayout) rootView.findViewById(R.id.favorites_tabs);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.favorites_list);
        progressView = rootView.findViewById(R.id.favorites_progress);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The tab views are added in TAB_TITLES order, so a child's index in tabsLayout is the tab
        // index used by selectTab.
        for (int i = 0; i < TAB_TITLES.length; i++) {
            TextView tab = (TextView) inflater.inflate(R.layout.item_favorites_tab, tabsLayout, false);
            tab.setText(TAB_TITLES[i]);
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            tabsLayout.addView(tab);
        }
        setupToolbar(false, true);
        // Runs on every view creation, so coming back to this page reloads the chosen tab from its
        // first page.
        selectTab(selectedTab);
        return rootView;
    }

    /** Sets the activity's toolbar for this page: back arrow and the page title. */
    public void setupToolbar(boolean activeSearch, boolean clearSearch) {
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.showBackButton(true);
            activity.setToolbarTitle(AppUtils.formatTitle(activity, getString(R.string.favorites_title)), "");
        }
    }

    /** Marks the tab and loads the first page of its media type. */
    private void selectTab(int index) {
        selectedTab = index;
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            tabsLayout.getChildAt(i).setSelected(i == index);
        }
        // The previous tab's state is dropped; resetting isLoading also lets the new tab page even
        // while an older request is still out.
        favorites.clear();
        totalCount = 0;
        isLoading = false;
        // A new empty adapter for each tab, wired to this fragment for row options and end-of-list
        // paging.
        adapter = new SearchResultAdapter(new ArrayList<MediaItem>(), getActivity(), null, null, null, false, "");
        adapter.setMediaItemListener(this);
        adapter.setEndOfListListener(this);
        recyclerView.setAdapter(adapter);
        // Checked on every tab switch: a logged-out user sees the empty view and is sent to login
        // without any request.
        if (!preferences.isUserLoggedIn()) {
            showEmpty();
            AppUtils.openLoginScreen(getActivity());
            return;
        }
        loadPage(1);
    }

    private void loadPage(int start) {
        isLoading = true;
        // The request carries the type of the tab selected now; onSuccess compares the answer's
        // type with the tab selected when the answer comes in.
        dataManager.fetchProfileFavorites(getActivity(), TAB_TYPES[selectedTab], preferences.getUserId(), start, PAGE_SIZE, this);
    }

    private void showEmpty() {
        recyclerView.setAdapter(new HomeListingAdapter3(getActivity(), getString(R.string.favorites_empty)));
    }

    @Override
    public void onEndOfList() {
        // Offsets are 1-based: with 30 of 75 loaded the next page starts at 31.
        if (!isLoading && favorites.size() > 0 && favorites.size() < totalCount) {
            loadPage(favorites.size() + 1);
        }
    }

    @Override
    public void onStart(int requestId) {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess(int requestId, Map<String, Object> response) {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        // After the view is gone, the answer is not applied.
        if (recyclerView == null) {
            return;
        }
        // The removal answer shares this listener with the page answers and is told apart by its
        // request id.
        if (requestId == 200202) {
            onFavoriteRemoved((BaseIxtaniaResponse) response.get("result_key_remove_from_favorite"));
            return;
        }
        if (requestId != 200097) {
            return;
        }
        // The flag is cleared before the tab check, so a dropped answer for an old tab still frees
        // paging for the current one.
        isLoading = false;
        // An answer for a tab the user has already left is dropped.
        if (response.get("result_key_profile_leaderboard") != TAB_TYPES[selectedTab]) {
            return;
        }
        ProfileFavoriteMediaItems page = (ProfileFavoriteMediaItems) response.get("result_key_profile_favorite_media_items");
        // Pages accumulate. With 30 held and a page of 30 arriving, 60 are held and totalCount
        // takes the server's latest figure, for example 75, so one more page is requested at the
        // end of the list.
        favorites.addAll(page.mediaItems);
        totalCount = page.totalCount;
        // An empty first page swaps in the empty-message adapter; paging then stops, since
        // onEndOfList needs at least one item.
        if (favorites.isEmpty()) {
            showEmpty();
        } else {
            // The adapter is handed a copy of the whole list so far, not only the new page.
            adapter.appendItems(new ArrayList<MediaItem>(favorites));
        }
    }

    @Override
    public void onFailure(int requestId, ApiClient.ErrorType errorType, String errorMessage) {
        isLoading = false;
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        // Items already shown stay on a failure; only a tab with nothing loaded shows the empty
        // message.
        if (recyclerView != null && favorites.isEmpty()) {
            showEmpty();
        }
    }

    /**
     * The row's options go to the activity's own handlers (HomeActivity), as on the other lists.
     * Items of the favourites answer may come without a content type: videos and video playlists
     * are marked video, the rest music.
     */
    private MediaItemOptionListener host(MediaItem mediaItem) {
        // The missing content type is written into the item itself, so it stays set for later uses
        // of the same object.
        if (mediaItem.getMediaContentType() == null) {
            boolean video = mediaItem.getMediaType() == MediaType.VIDEO || mediaItem.getMediaType() == MediaType.VIDEO_PLAYLIST;
            mediaItem.setMediaContentType(video ? MediaContentType.VIDEO : MediaContentType.MUSIC);
        }
        mediaItem.setScreenSource(AnalyticsKeys.PlayerSection.MyFavorite.toString());
        // Null when the activity does not take row options; each forwarding method then does
        // nothing.
        return getActivity() instanceof MediaItemOptionListener ? (MediaItemOptionListener) getActivity() : null;
    }

    @Override
    public void onMediaItemOptionPlayNowSelected(MediaItem mediaItem, int position) {
        MediaItemOptionListener host = host(mediaItem);
        if (host != null) {
            host.onMediaItemOptionPlayNowSelected(mediaItem, position);
        }
    }

    @Override
    public void onMediaItemOptionPlayNextSelected(MediaItem mediaItem, int position) {
        MediaItemOptionListener host = host(mediaItem);
        if (host != null) {
            host.onMediaItemOptionPlayNextSelected(mediaItem, position);
        }
    }

    @Override
    public void onMediaItemOptionAddToQueueSelected(MediaItem mediaItem, int position) {
        MediaItemOptionListener host = host(mediaItem);
        if (host != null) {
            host.onMediaItemOptionAddToQueueSelected(mediaItem, position);
        }
    }

    /** A tap on a row: an artist opens the artist page, anything else opens as the activity opens it. */
    @Override
    public void onMediaItemOptionShowDetailsSelected(MediaItem mediaItem, int position) {
        // host() runs even for artists, for its side effects on the item (content type and screen
        // source).
        MediaItemOptionListener host = host(mediaItem);
        // Both artist types open the artist page only inside HomeActivity; elsewhere the tap does
        // nothing.
        if (mediaItem.getMediaType() == MediaType.ARTIST || mediaItem.getMediaType() == MediaType.ARTIST_OLD) {
            if (getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).openArtistDetail(mediaItem);
            }
        } else if (host != null) {
            host.onMediaItemOptionShowDetailsSelected(mediaItem, position);
        }
    }

    /** Asks the server to remove the favourite; the row goes once the server has removed it. */
    @Override
    public void onMediaItemOptionRemoveSelected(MediaItem mediaItem, int position) {
        pendingRemoveItem = mediaItem;
        // Nothing changes on screen yet; the answer with request id 200202 completes the removal
        // in onFavoriteRemoved.
        dataManager.removeFavorite(String.valueOf(mediaItem.getId()), mediaItem.getMediaType().toString(), this);
    }

    /** Drops the removed favourite's row and tells the other screens it is no longer a favourite. */
    private void onFavoriteRemoved(BaseIxtaniaResponse result) {
        MediaItem item = pendingRemoveItem;
        pendingRemoveItem = null;
        // Clearing the pending item first means a repeated answer finds nothing pending and is
        // ignored.
        if (item == null) {
            return;
        }
        // Only status 1 counts as removed; anything else, or no response at all, keeps the row and
        // shows an error toast.
        if (result == null || result.getStatus() != 1) {
            AppUtils.makeToast(getActivity(), getString(R.string.favorite_error_removing), Toast.LENGTH_LONG).show();
            return;
        }
        // List.remove matches by equals, and totalCount drops with it so the end-of-list bound
        // follows: 75 becomes 74.
        favorites.remove(item);
        totalCount--;
        if (favorites.isEmpty()) {
            showEmpty();
        } else {
            adapter.appendItems(new ArrayList<MediaItem>(favorites));
        }
        // The broadcast goes through LocalBroadcastManager, so it stays inside the app; it reports
        // the item as no longer a favourite, with a count of 0.
        Intent intent = new Intent("action_media_item__favorite_state_changed");
        intent.putExtra("extra_media_item", item);
        intent.putExtra("extra_media_item_favorite_is_favorite", false);
        intent.putExtra("extra_media_item_favorite_count", 0);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    @Override
    public void onMediaItemOptionSaveOfflineSelected(MediaItem mediaItem, int position) {
        MediaItemOptionListener host = host(mediaItem);
        if (host != null) {
            host.onMediaItemOptionSaveOfflineSelected(mediaItem, position);
        }
    }

    @Override
    public void onMediaItemOptionShareSelected(MediaItem mediaItem, int position) {
        MediaItemOptionListener host = host(mediaItem);
        if (host != null) {
            host.onMediaItemOptionShareSelected(mediaItem, position);
        }
    }

    @Override
    public void onMediaItemOptionShowVideoSelected(MediaItem mediaItem, int position) {
        MediaItemOptionListener host = host(mediaItem);
        if (host != null) {
            host.onMediaItemOptionShowVideoSelected(mediaItem, position);
        }
    }

    @Override
    public void onMediaItemOptionViewAlubmSelected(MediaItem mediaItem, int position) {
        MediaItemOptionListener host = host(mediaItem);
        if (host != null) {
            host.onMediaItemOptionViewAlubmSelected(mediaItem, position);
        }
    }

    @Override
    public boolean handleBackPress() {
        FragmentManager manager = getFragmentManager();
        // Pops the back stack of the manager that holds this fragment, if it has entries;
        // returning false lets the caller handle the back press.
        if (manager != null && manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
            return true;
        }
        return false;
    }
}
