/*
 * Shows recommended artists in a three-column grid loaded 30 per page, and lets the user follow or
 * unfollow them. onCreateView resets paging, and setupRecycler builds the grid and requests page
 * 1; onSelected fetches the next page. Follow toggles from MyMusicArtistAdapter go through
 * onFollowChanged to DataManager. onSuccess applies each result to the item's row and broadcasts
 * the favorite-state action that MoreBucketFragment listens for. While exactly one page is loaded,
 * each such result also sends every listed artist through MyMusicFragment.sendMediaItemsToServer.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.ArtistFollow;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.adapters.MyMusicArtistAdapter;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.util.AnalyticsHelper2;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppboyTracker;
import com.ixtania.myplay.activity.util.GridSpacingItemDecoration;
import com.ixtania.myplay.activity.util.HidingScrollListener;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.ScreenTracker;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendedArtistFragment extends BaseFragment2 implements ResponseListener, MyMusicArtistAdapter.OnFollowListener {

    /**
     * Set back to true when a back press pops the back stack.
     */
    boolean isFirstLoad = true;
    private Activity activity;
    private View rootView;
    private DataManager dataManager;
    public String title;
    private MyMusicArtistAdapter adapter;
    private ProgressBar progressBar;
    private ContentClickListener listener;
    /**
     * Obtained in onCreate and used only to send favorite-change broadcasts; no receiver is
     * registered through it.
     */
    private LocalBroadcastManager broadcastManager;
    private RecyclerView recyclerView;
    /**
     * Count of non-empty pages received; requests ask for pageNumber + 1, and the spinner and
     * openSelectedArtists both depend on its value.
     */
    private int pageNumber = 0;
    private boolean isLoading = false;
    /**
     * Turns false after an empty page or a listing failure, which stops onSelected from fetching.
     */
    private boolean hasMore = true;
    private String contentId = "";

    /**
     * Needs dataManager and rootView, which onCreateView sets just before calling this.
     */
    private void setupRecycler() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.pbMoreList);
        RelativeLayout rl_more_bucket_ad = (RelativeLayout) rootView.findViewById(R.id.rl_more_bucket_ad);
        rl_more_bucket_ad.setVisibility(View.GONE);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvMoreList);

        int rows = 3;
        // Three spans fixed; for example 1080 px width and 16 px padding gives (1080 - 4 * 16) / 3
        // = 338 px, with the remainder dropped.
        int columnWidth = (AppUtils.getScreenWidth(activity) - (rows + 1) * (int) getActivity().getResources().getDimension(R.dimen.content_padding)) / rows;
        final GridLayoutManager layoutManager = new GridLayoutManager(activity, rows, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        int space = (int) getResources().getDimension(R.dimen.content_padding);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(rows, space, true));
        adapter = new MyMusicArtistAdapter(activity, new ArrayList<>(), columnWidth, this);
        adapter.setFollowListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setClipToPadding(false);

        // Queues unregisterReceiver2 to run after layout; its body is empty in this class.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                unregisterReceiver2();
            }
        });

        String pageTitle = TextUtils.isEmpty(title) ? "music_more" : "Bucket_More_" + title.replaceAll(" ", "_");
        recyclerView.addOnScrollListener(new HidingScrollListener(getActivity(), true, pageTitle) {
            @Override
            public void onOffsetChanged(int distance) {
                Log.i("onMoved", "onMoved:" + distance);
            }

            @Override
            public void onShow() {

            }

            @Override
            public void onHide() {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(RecommendedArtistFragment.this.recyclerView, newState);
            }
        });

        // The first request is page 1 with 30 items, because onCreateView reset pageNumber.
        dataManager.getRecommendedArtists(this, pageNumber + 1, 30);
    }

    /**
     * Copies every artist in the adapter, followed or not, so the list passed on cannot change
     * under later adapter updates.
     */
    private void openSelectedArtists() {
        if (adapter == null) return;
        ArrayList<MediaItem> selections = new ArrayList<>(adapter.getItems());
        MyMusicFragment.sendMediaItemsToServer(activity, selections);

    }

    /**
     * Example: after one 30-item page with nothing loading, this shows a toast and requests page
     * 2; it does nothing before the first page, after paging ends, or while a page loads.
     */
    public void onSelected() {
        if (adapter != null && adapter.getItemCount() > 0 && hasMore && pageNumber != 0 &&
                !isLoading) {
            isLoading = true;
            AppUtils.makeToast(activity, getString(R.string.fetching_more), Toast
                    .LENGTH_SHORT).show();
            dataManager.getRecommendedArtists(this, pageNumber + 1, 30);

        }
    }

    /**
     * The item already holds the state the user chose: followed sends "set" through followArtist,
     * otherwise "del" through unfollowArtist. The item and position come back in the result map,
     * so onSuccess can update that row.
     */
    @Override
    public void onFollowChanged(MediaItem item, int position) {
        if (item.isFavorite()) {
            dataManager.followArtist(item, position, "set", this);
        } else {
            dataManager.unfollowArtist(item, position, "del", this);
        }
    }

    public void setupToolbar(boolean activeSearch, boolean clearSearch) {
        ((MainActivity) getActivity()).setToolbarTitle(AppUtils.formatTitle(activity, AppUtils.getLocalizedText(activity, title)), "");
        ((MainActivity) getActivity()).toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBackPress();
            }
        });
        AppUtils.applyToolbarStyle((MainActivity) getActivity());
        unregisterReceiver2();

    }

    // Collapses the expanded player panel first, otherwise pops the back stack or removes this fragment.
    @Override
    public boolean handleBackPress() {

        try {
            if (((MainActivity) getActivity()).playerBar != null && ((MainActivity) getActivity()).playerBar.isExpanded())
            {
                if (!((MainActivity) getActivity()).playerBar.isAnimating()) {

                    ((MainActivity) getActivity()).playerBar.collapse();
                }

                return true;
            } else if (((MainActivity) getActivity()).playerBar != null && !((MainActivity) getActivity()).playerBar.handleBackPress()) {
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    isFirstLoad = true;
                    return true;
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    public void unregisterReceiver2() {
    }

    @Override
    protected void onSubscriptionChanged() {
        super.onSubscriptionChanged();
        RelativeLayout rl_more_bucket_ad = (RelativeLayout) rootView.findViewById(R.id.rl_more_bucket_ad);
        rl_more_bucket_ad.setVisibility(View.GONE);
    }

    /**
     * Requires a MainActivity host; the title is fixed to "Artist" because no arguments are read.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).prepareFragmentSwitch();
        ((MainActivity) getActivity()).updateToolbar();
        ((MainActivity) getActivity()).setLeftMenuEnabled(false);
        if (getActivity() != null && getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).clearTransitFlag();
            ((HomeActivity) getActivity()).selectFirstTab();
        }
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        AnalyticsTracker.logFragmentScreen(getActivity(), RecommendedArtistFragment.class.getName());
        try {
            title = "Artist";
            activity = getActivity();
            if (title != null && activity != null) {
                ((MainActivity) getActivity()).setToolbarTitle(AppUtils.formatTitle(activity, AppUtils.getLocalizedText(activity, title)), "");
                ((MainActivity) getActivity()).toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleBackPress();
                    }
                });
                ((MainActivity) getActivity()).setToolbarOverlay(false);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }


    }

    /**
     * Resets paging so a recreated view starts again from page 1 with an empty adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageNumber = 0;
        hasMore = true;
        isLoading = false;
        rootView = inflater.inflate(R.layout.fragment_more_rec_artist, container, false);
        activity = getActivity();
        dataManager = DataManager.getInstance(activity);
        setupRecycler();
        ScreenTracker.startScreen("music_more");
        return rootView;
    }

    /**
     * After this, a listing response returns early, while a follow result throws inside its try
     * and is logged; openSelectedArtists returns because adapter is null.
     */
    @Override
    public void onDestroy() {
        dataManager = null;
        broadcastManager = null;
        title = null;
        rootView = null;
        activity = null;
        if (adapter != null) {
            adapter.clearItems();
            adapter = null;
        }
        progressBar = null;
        recyclerView = null;
        listener = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        ScreenTracker.endScreen();
        super.onDestroyView();
    }

    /**
     * Only the listing code is handled; a failed follow or unfollow request leaves the item in the
     * state the user toggled to.
     */
    @Override
    public void onFailure(int requestCode, ApiClient.ErrorType error, String debugMessage) {
        switch (requestCode) {
            case 200456:
                isLoading = false;
                hasMore = false;
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker.release();
    }

    /**
     * The spinner shows only for the first page; a null progressBar is caught and logged.
     */
    @Override
    public void onStart(int requestCode) {
        try {
            if (requestCode == 200456 && pageNumber == 0) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Handles three codes: 200456 appends a page of artists, while 200414 and 200417 confirm or
     * roll back a follow or an unfollow. The spinner is hidden after any of them.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(int requestCode, Map<String, Object> result) {
        if (requestCode == 200456) {
            if (adapter == null) return;
            List<MediaItem> playlistItems = new ArrayList<>();
            try {

                // A failed cast is logged and leaves the empty list, and a missing key gives null;
                // either way paging then ends.
                playlistItems = (List<MediaItem>) result.get("result_key_profile_favorite_media_items");

            } catch (Exception e) {
                Logger.logException(e);
            }
            if (playlistItems != null && playlistItems.size() > 0) {
                adapter.appendItems(playlistItems);
                pageNumber++;
            } else {
                hasMore = false;
            }
            isLoading = false;

        } else if (requestCode == 200414) {
            try {
                ArtistFollow follow = (ArtistFollow) result.get("key_follow");
                String operation = (String) result.get("key_operation");
                final MediaItem item = (MediaItem) result.get("key_media_item");
                final int position = (int) result.get("key_position");
                // A follow code of 200 marks the artist followed, updates its row, logs events,
                // shows a toast and broadcasts the change; any other result sets it back to not
                // followed.
                if (follow != null && follow.getCode() == 200) {
                    item.setFavorite(true);
                    adapter.updateItem(item, position);
                    AppboyTracker.logMediaEvent(getActivity(), AppboyTracker.Favourited,
                            item.getMediaType(), null, item, null);
                    String bodyText = item.getTitle();
                    bodyText = (TextUtils.isEmpty(bodyText)) ? item.getTitle() : bodyText;
                    AppUtils.makeToast(getActivity(), getResources().getString(R.string.follow_artist_toast_new) + " " + bodyText, Toast.LENGTH_LONG).show();

                    //Send broadcast
                    Intent response = new Intent("action_media_item__favorite_state_changed");
                    Bundle extras = new Bundle();
                    extras.putSerializable("extra_media_item", item);
                    extras.putSerializable("extra_media_item_artist", item);
                    extras.putBoolean("extra_media_item_favorite_is_favorite", true);
                    extras.putInt("extra_media_item_favorite_count", 0);
                    response.putExtras(extras);
                    broadcastManager.sendBroadcast(response);

                    // After a confirmed follow, the artist id is also added as a favorite with the
                    // "ondemandradio" type; the unfollow branch makes no matching removal call.
                    dataManager.addFavorite("" + item.getId(), "ondemandradio", this);

                    HashMap<String, String> eventValue = new HashMap<String, String>();
                    eventValue.put("artist_name", item.getTitle());
                    AnalyticsHelper2.logEventWithParams("follow_artist", eventValue);

                } else {

                    item.setFavorite(false);
                    adapter.updateItem(item, position);
                    AppUtils.makeToast(getActivity(), getResources().getString(R.string.follow_error_saving), Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                Logger.logException(e);
            }
            // Runs whenever exactly one page is loaded, even if the follow failed or threw.
            if (pageNumber == 1) openSelectedArtists();
        } else if (requestCode == 200417) {
            try {
                ArtistFollow follow = (ArtistFollow) result.get("key_follow");
                String operation = (String) result.get("key_operation");
                final MediaItem item = (MediaItem) result.get("key_media_item");
                final int position = (int) result.get("key_position");
                // A code of 200 confirms the unfollow and broadcasts followed set to false; any
                // other result sets the artist back to followed.
                if (follow != null && follow.getCode() == 200) {
                    item.setFavorite(false);
                    adapter.updateItem(item, position);
                    AppboyTracker.logMediaEvent(getActivity(), AppboyTracker.Favourited,
                            item.getMediaType(), null, item, null);
                    String bodyText = item.getTitle();
                    bodyText = (TextUtils.isEmpty(bodyText)) ? item.getTitle() : bodyText;
                    AppUtils.makeToast(getActivity(), getResources().getString(R.string.unfollow_artist_toast_new) + " " + bodyText, Toast.LENGTH_LONG).show();

                    //Send broadcast
                    Intent response = new Intent("action_media_item__favorite_state_changed");
                    Bundle extras = new Bundle();
                    extras.putSerializable("extra_media_item", item);
                    extras.putSerializable("extra_media_item_artist", item);
                    extras.putBoolean("extra_media_item_favorite_is_favorite", false);
                    extras.putInt("extra_media_item_favorite_count", 0);
                    response.putExtras(extras);
                    broadcastManager.sendBroadcast(response);


                } else {

                    item.setFavorite(true);
                    adapter.updateItem(item, position);

                    AppUtils.makeToast(getActivity(), getResources().getString(R.string.follow_error_removing), Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                Logger.logException(e);
            }
            if (pageNumber == 1) openSelectedArtists();
        }
        // Hidden after every success callback, including codes not handled above.
        if (progressBar != null) progressBar.setVisibility(View.GONE);


    }

}
