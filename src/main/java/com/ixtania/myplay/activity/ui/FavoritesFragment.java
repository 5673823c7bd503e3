package com.ixtania.myplay.activity.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.ixtania.social.ProfileFavoriteMediaItems;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.adapters.HomeListingAdapter3;
import com.ixtania.myplay.activity.ui.adapters.SearchResultAdapter;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment2;
import com.ixtania.myplay.activity.ui.listeners.EndOfListListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.Logger;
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
    private final List<MediaItem> favorites = new ArrayList<>();
    private int selectedTab = 0;
    private int totalCount = 0;
    private boolean isLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = DataManager.getInstance(getActivity().getApplicationContext());
        preferences = dataManager.getAppPreferences();
        Bundle arguments = getArguments();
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
        favorites.clear();
        totalCount = 0;
        isLoading = false;
        adapter = new SearchResultAdapter(new ArrayList<MediaItem>(), getActivity(), null, null, null, false, "");
        adapter.setMediaItemListener(this);
        adapter.setEndOfListListener(this);
        recyclerView.setAdapter(adapter);
        if (!preferences.isUserLoggedIn()) {
            showEmpty();
            AppUtils.openLoginScreen(getActivity());
            return;
        }
        loadPage(1);
    }

    private void loadPage(int start) {
        isLoading = true;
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
        if (requestId != 200097 || recyclerView == null) {
            return;
        }
        isLoading = false;
        // An answer for a tab the user has already left is dropped.
        if (response.get("result_key_profile_leaderboard") != TAB_TYPES[selectedTab]) {
            return;
        }
        ProfileFavoriteMediaItems page = (ProfileFavoriteMediaItems) response.get("result_key_profile_favorite_media_items");
        favorites.addAll(page.mediaItems);
        totalCount = page.totalCount;
        if (favorites.isEmpty()) {
            showEmpty();
        } else {
            adapter.appendItems(new ArrayList<MediaItem>(favorites));
        }
    }

    @Override
    public void onFailure(int requestId, ApiClient.ErrorType errorType, String errorMessage) {
        isLoading = false;
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (recyclerView != null && favorites.isEmpty()) {
            showEmpty();
        }
    }

    private Track toTrack(MediaItem item) {
        return new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(), item.getImageUrl(),
                item.getBigImageUrl(), item.getImages(), item.getAlbumId(), AnalyticsKeys.PlayerSection.MyFavorite.toString());
    }

    private List<Track> singleTrack(MediaItem item) {
        List<Track> tracks = new ArrayList<>();
        tracks.add(toTrack(item));
        return tracks;
    }

    @Override
    public void onMediaItemOptionPlayNowSelected(MediaItem mediaItem, int position) {
        if (mediaItem.getMediaType() == MediaType.TRACK && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).playerBar.playNow(singleTrack(mediaItem), null, AnalyticsKeys.PlayerSection.MyFavorite.toString());
        } else {
            onMediaItemOptionShowDetailsSelected(mediaItem, position);
        }
    }

    @Override
    public void onMediaItemOptionPlayNextSelected(MediaItem mediaItem, int position) {
        if (mediaItem.getMediaType() == MediaType.TRACK && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).playerBar.playNext(singleTrack(mediaItem), AnalyticsKeys.PlayerSection.MyFavorite.toString());
        }
    }

    @Override
    public void onMediaItemOptionAddToQueueSelected(MediaItem mediaItem, int position) {
        if (mediaItem.getMediaType() == MediaType.TRACK && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).playerBar.addToQueue(singleTrack(mediaItem), null, AnalyticsKeys.PlayerSection.MyFavorite.toString());
        }
    }

    /**
     * A tap on a row: an artist opens the artist page, a video plays, anything else opens its
     * details page.
     */
    @Override
    public void onMediaItemOptionShowDetailsSelected(MediaItem mediaItem, int position) {
        if (!(getActivity() instanceof HomeActivity)) {
            return;
        }
        HomeActivity activity = (HomeActivity) getActivity();
        if (mediaItem.getMediaType() == MediaType.ARTIST || mediaItem.getMediaType() == MediaType.ARTIST_OLD) {
            activity.openArtistDetail(mediaItem);
        } else if (mediaItem.getMediaType() == MediaType.VIDEO) {
            List<MediaItem> videos = new ArrayList<>();
            videos.add(mediaItem);
            activity.playVideoList(videos, 0);
        } else {
            if (mediaItem.getMediaContentType() == null) {
                mediaItem.setMediaContentType(MediaContentType.MUSIC);
            }
            MediaDetailsFragment details = new MediaDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("EXTRA_MEDIA_ITEM", mediaItem);
            bundle.putString("flurry_source_section", AnalyticsKeys.PlayerSection.MyFavorite.toString());
            details.setArguments(bundle);
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.home_browse_by_fragmant_container, details, "MediaDetailsActivity");
            transaction.addToBackStack("MediaDetailsActivity");
            transaction.commitAllowingStateLoss();
        }
    }

    /** Removes the favourite on the server and drops the row. */
    @Override
    public void onMediaItemOptionRemoveSelected(MediaItem mediaItem, int position) {
        dataManager.removeFavorite(String.valueOf(mediaItem.getId()), mediaItem.getMediaType().toString(), this);
        favorites.remove(mediaItem);
        totalCount--;
        if (favorites.isEmpty()) {
            showEmpty();
        } else {
            adapter.appendItems(new ArrayList<MediaItem>(favorites));
        }
    }

    /** Saves a song or a video offline. */
    @Override
    public void onMediaItemOptionSaveOfflineSelected(MediaItem mediaItem, int position) {
        if (mediaItem.getMediaType() == MediaType.TRACK) {
            AudioCacheHelper.saveOffline(getActivity(), mediaItem, toTrack(mediaItem));
        } else if (mediaItem.getMediaType() == MediaType.VIDEO) {
            mediaItem.setMediaContentType(MediaContentType.VIDEO);
            AudioCacheHelper.saveOffline(getActivity(), mediaItem, null);
        }
    }

    @Override
    public void onMediaItemOptionShareSelected(MediaItem mediaItem, int position) {
    }

    @Override
    public void onMediaItemOptionShowVideoSelected(MediaItem mediaItem, int position) {
    }

    @Override
    public void onMediaItemOptionViewAlubmSelected(MediaItem mediaItem, int position) {
    }

    @Override
    public boolean handleBackPress() {
        FragmentManager manager = getFragmentManager();
        if (manager != null && manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
            return true;
        }
        return false;
    }
}
