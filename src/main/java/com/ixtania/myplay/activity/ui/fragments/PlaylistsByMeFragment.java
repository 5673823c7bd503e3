/*
 * Lists the user's own playlists in a RecyclerView and keeps FavoritesCache's copy of them
 * current. onCreateView builds the adapter and calls loadPlaylists. The answer arrives in
 * onSuccess, is turned into playlist MediaItems and goes through showItems, which switches between
 * the row adapter and an empty-state adapter. A remove sets pendingRemoveItem and sends a DELETE;
 * the matching answer either drops that row or shows a toast, and in both cases clears the pending
 * item. Queue and offline options are handed to the sibling All tab, found through the parent
 * PlaylistsFragment.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixtania.myplay.activity.api.ApiClient.ErrorType;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.FavoritesCache;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.operations.request.RequestMethod;
import com.ixtania.myplay.activity.playlist.PlaylistData;
import com.ixtania.myplay.activity.playlist.PlaylistResponse;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MediaDetailsFragment;
import com.ixtania.myplay.activity.ui.PlaylistsFragment;
import com.ixtania.myplay.activity.ui.adapters.HomeListingAdapter3;
import com.ixtania.myplay.activity.ui.adapters.SearchResultAdapter;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The "By me" tab of the playlists screen: the playlists the user made, from the server's list of
 * the user's playlists. Remove deletes the playlist on the server; add to queue and save offline
 * go to the All tab, which plays and saves user playlists.
 */
public class PlaylistsByMeFragment extends Fragment implements ResponseListener, MediaItemOptionListener {

    private View rootView;
    private RecyclerView recyclerView;
    private SearchResultAdapter adapter;
    private DataManager dataManager;
    /**
     * Defaults to playlists; setMediaDetails can change it before loadPlaylists sends its name
     * with the request.
     */
    private MediaType mediaType = MediaType.PLAYLIST;
    private String screenSource;
    /**
     * The rows last shown. The DELETE answer copies it to drop a row, and the details option
     * builds its list from it. It starts empty, so details asked for before the first answer list
     * nothing.
     */
    private List<MediaItem> mediaItems = new ArrayList<>();
    /**
     * Only one remove is tracked at a time; a DELETE answer or a failed request 200400 clears it.
     */
    private MediaItem pendingRemoveItem;

    /**
     * The type of the listed items and the screen source their rows carry (may be null).
     */
    public void setMediaDetails(MediaType mediaType, String screenSource) {
        this.mediaType = mediaType;
        this.screenSource = screenSource;
    }

    public SearchResultAdapter getPlaylistAdapter() {
        return adapter;
    }

    /** Asks the server for the user's playlists; the answer replaces the rows. */
    public void loadPlaylists() {
        // dataManager is set in onCreate, so a call before then sends nothing.
        if (dataManager != null) {
            dataManager.getUserPlaylists(getActivity(), this, mediaType.toString());
        }
    }

    /** Hands the playlists screen's listings to whichever adapter is shown. */
    public void refreshAdapter() {
        // Both the view and the listings must exist; before the view is made or after
        // onDestroyView this does nothing.
        HomeListingResponse listing = PlaylistsFragment.getListingResponse();
        if (recyclerView == null || listing == null) {
            return;
        }
        // showItems attaches a HomeListingAdapter3 when the user has no playlists, so the listings
        // go to whichever of the two adapters is attached.
        if (recyclerView.getAdapter() instanceof HomeListingAdapter3) {
            HomeListingAdapter3 emptyAdapter = (HomeListingAdapter3) recyclerView.getAdapter();
            emptyAdapter.setListener((HomeActivity) getActivity());
            emptyAdapter.setListingData(listing.getListings());
        } else if (adapter != null) {
            adapter.setHomeListingListener((HomeActivity) getActivity());
            adapter.setHomeListings(listing.getListings());
        }
    }

    /** Renames the first row with the id. */
    public void updateItemTitle(long id, String title) {
        if (adapter != null) {
            // Ids are compared by value and only the first match is renamed and redrawn. Before
            // the view exists adapter is null and nothing happens.
            for (int i = 0; i < adapter.items.size(); i++) {
                if (adapter.items.get(i).getId() == id) {
                    adapter.items.get(i).setTitle(title);
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, before onCreateView, so the loadPlaylists call there finds it.
        dataManager = DataManager.getInstance(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_playlist_all, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.all_playlist_recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setClipToPadding(false);
        // Starts with no rows, which answers fill through showItems; the row options of each item
        // call back into this fragment.
        adapter = new SearchResultAdapter(new ArrayList<MediaItem>(), getActivity(), null, null, null, true, "");
        adapter.setMediaItemListener(this);
        recyclerView.setAdapter(adapter);
        // Every new view asks the server again, so coming back to the tab re-reads the list.
        loadPlaylists();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared with the view, so a late answer only updates mediaItems and the cache; showItems
        // and refreshAdapter check recyclerView before touching views.
        adapter = null;
        recyclerView = null;
        rootView = null;
    }

    private void showItems(List<MediaItem> items) {
        mediaItems = items;
        // the "All" tab lists them too
        FavoritesCache playlists = FavoritesCache.getInstance(getActivity());
        playlists.userPlaylistItems = items;
        playlists.notifyChanged();
        if (recyclerView == null) {
            return;
        }
        // No playlists: an adapter showing the no-content message replaces the rows until a
        // non-empty list brings adapter back.
        if (items.isEmpty()) {
            recyclerView.setAdapter(new HomeListingAdapter3(getActivity(), getString(R.string.playlist_no_content_byme)));
        } else {
            // Reattaches the row adapter only when the empty-state one is showing.
            if (recyclerView.getAdapter() != adapter) {
                recyclerView.setAdapter(adapter);
            }
            adapter.appendItems(items);
        }
        // Runs last, so the listings reach whichever adapter is now attached.
        refreshAdapter();
    }

    @Override
    public void onStart(int requestId) {
    }

    @Override
    public void onSuccess(int requestId, Map<String, Object> response) {
        // Request 200463 carries the list read under response_key_user_playlists. A missing list
        // gives zero rows and so the empty-state screen.
        if (requestId == 200463) {
            List<PlaylistData> playlists = (List<PlaylistData>) response.get("response_key_user_playlists");
            List<MediaItem> items = new ArrayList<>();
            if (playlists != null) {
                for (PlaylistData data : playlists) {
                    // A playlist with no member list counts as zero songs.
                    int count = data.getMembers() != null ? data.getMembers().size() : 0;
                    // Ids arrive as strings and must be numeric, since Long.parseLong throws on
                    // anything else. Example: id "42", name "Road" and three members become item
                    // 42 titled Road with count 3.
                    MediaItem item = new MediaItem(Long.parseLong(data.getId()), data.getName(), "", "", "", "",
                            MediaType.PLAYLIST.toString(), count, 0, screenSource);
                    item.setMediaType(MediaType.PLAYLIST);
                    // Type and playlist kind are set the same on every item, whatever mediaType
                    // holds.
                    item.setPlaylistType(MediaItem.USER_CREATE_PLAYLIST);
                    items.add(item);
                }
            }
            showItems(items);
        } else if (requestId == 200400 && response.get("method") == RequestMethod.DELETE) {
            PlaylistResponse result = (PlaylistResponse) response.get("response_key_playist");
            // Success needs code 200 and a pending item. A null result, a null code, any other
            // code or no pending item all end in the failure toast when attached.
            if (result != null && result.getCode() != null && result.getCode() == 200 && pendingRemoveItem != null) {
                // Works on a copy because mediaItems is the same list the cache holds; showItems
                // then publishes the new one. Example: rows [7, 9, 12] with pending 9 give [7,
                // 12]; if 9 is absent, the list is shown unchanged.
                List<MediaItem> items = new ArrayList<>(mediaItems);
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getId() == pendingRemoveItem.getId()) {
                        items.remove(i);
                        break;
                    }
                }
                showItems(items);
            } else if (getActivity() != null) {
                AppUtils.makeToast(getActivity(), getString(R.string.playlist_remove_failed), Toast.LENGTH_SHORT).show();
            }
            // Cleared on every DELETE answer, whether it succeeded or not.
            pendingRemoveItem = null;
        }
    }

    @Override
    public void onFailure(int requestId, ErrorType errorType, String message) {
        // A failed remove only clears the pending item: no toast, and the row stays. A failed list
        // load leaves the rows as they were.
        if (requestId == 200400) {
            pendingRemoveItem = null;
        }
    }

    /** Deletes the user's playlist on the server; the row goes once the server agrees. */
    @Override
    public void onMediaItemOptionRemoveSelected(MediaItem mediaItem, int position) {
        pendingRemoveItem = mediaItem;
        // The row stays until onSuccess sees the server agree. dataManager must already be set, so
        // this needs onCreate to have run.
        dataManager.sendPlaylistRequest(this, mediaItem.getId(), mediaItem.getTitle(), "", RequestMethod.DELETE);
    }

    @Override
    public void onMediaItemOptionAddToQueueSelected(MediaItem mediaItem, int position) {
        // Null when the All tab can't be found; the option then does nothing.
        PlaylistAllFragment all = getAllTab();
        if (all != null) {
            all.onMediaItemOptionAddToQueueSelected(mediaItem, position);
        }
    }

    @Override
    public void onMediaItemOptionSaveOfflineSelected(MediaItem mediaItem, int position) {
        PlaylistAllFragment all = getAllTab();
        if (all != null) {
            all.onMediaItemOptionSaveOfflineSelected(mediaItem, position);
        }
    }

    @Override
    public void onMediaItemOptionShowDetailsSelected(MediaItem mediaItem, int position) {
        ArrayList<MediaItem> items = new ArrayList<>();
        // Rows whose title starts with the ad unit prefix are left out, and the position is
        // recomputed within the filtered list. Example: rows [A, ad, B] with B tapped at 2 give
        // [A, B] and position 1. If the tapped item isn't found, the passed position stays.
        for (MediaItem item : mediaItems) {
            if (TextUtils.isEmpty(item.getTitle()) || !item.getTitle().startsWith(SearchResultAdapter.adUnitIdPrefix)) {
                items.add(item);
                if (item.getId() == mediaItem.getId()) {
                    position = items.size() - 1;
                }
            }
        }
        MediaDetailsFragment fragment = new MediaDetailsFragment();
        Bundle extras = new Bundle();
        extras.putSerializable("EXTRA_MEDIA_ITEM", mediaItem);
        extras.putBoolean("isfrom_user_playlist", true);
        extras.putSerializable("EXTRA_MEDIA_ITEM_ARRAY", items);
        extras.putSerializable("EXTRA_MEDIA_ITEM_POS", position);
        extras.putString("flurry_source_section", AnalyticsKeys.ScreenSource.myplaylist.toString());
        fragment.setArguments(extras);
        // Skipped when detached or finishing. commitAllowingStateLoss lets the transaction run
        // even after the state was saved, and the container is made visible because the details
        // are added to it.
        if (getActivity() != null && !getActivity().isFinishing()) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.home_browse_by_fragmant_container, fragment, "MediaDetailsActivity");
            transaction.addToBackStack("MediaDetailsActivity");
            transaction.commitAllowingStateLoss();
            getActivity().findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
        }
    }

    private PlaylistAllFragment getAllTab() {
        try {
            // Any failure, such as no parent or a parent that isn't a PlaylistsFragment, is logged
            // and gives null.
            Fragment f = ((PlaylistsFragment) getParentFragment()).getFragment(PlaylistsFragment.ALL_TAB);
            if (f instanceof PlaylistAllFragment) {
                return (PlaylistAllFragment) f;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    /**
     * The play now, play next, share, video and album options do nothing on this tab.
     */
    @Override
    public void onMediaItemOptionPlayNowSelected(MediaItem mediaItem, int position) {
    }

    @Override
    public void onMediaItemOptionPlayNextSelected(MediaItem mediaItem, int position) {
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
}
