/*
 * Shows a video album: a title in MainActivity's toolbar and a child MediaListFragment listing
 * related videos. onCreateView caches the activity, DataManager and child fragment manager, then
 * unregisterReceiver2 shows the loading indicator and installs the list with no items. The first
 * onStart reads the arguments and requests details. onSuccess either fills the list from response
 * 200042 or, for a track from response 200015, fills in the album id and requests again. Option
 * callbacks from the list open details or save offline, and the back button goes through
 * handleBackPress.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.ScreenTracker;
import com.vvproduction.jiosaavn.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoAlbumFragment extends BaseFragment2 implements ResponseListener, MediaItemOptionListener {
    String title;
    View rootView;
    /**
     * Cached in onCreateView and used for preferences, DataManager, titles and the offline and
     * player calls.
     */
    Activity activity;
    private DataManager dataManager;
    private MediaListFragment mediaListFragment;
    private FragmentManager childFragmentManager;
    private boolean backStackPending;
    /**
     * Stays null until the first onStart reads it from the arguments, which keeps the detail
     * request to one per instance; the 200015 branch writes its album id.
     */
    private MediaItem mediaItem = null;
    boolean isFirstLoad = true;
    /**
     * Shows the loading indicator, applies the app language when a language id is set, and
     * installs the media list with an empty item list and the current title. That title is still
     * null on first creation because onStart sets it later. Exceptions and errors are printed, not
     * thrown.
     */
    private void unregisterReceiver2() {
        rootView.findViewById(R.id.main_search_results_loading_indicator).setVisibility(View.VISIBLE);
        try {
            AppPreferences appPreferences = AppPreferences.getInstance(activity);
            if (appPreferences.getLanguageId() != 0) {
                AppUtils.applyLanguage(rootView, getActivity());
            }
            Bundle bundle = new Bundle();
            List<MediaItem> mediaItems = new ArrayList<>();
            bundle.putSerializable(
                    "fragment_argument_media_items",
                    (Serializable) mediaItems);
            bundle.putString("flurry_sub_section_description", "");

            bundle.putString("title", title);
            showMediaList(bundle);
        } catch (Exception exception) {
            exception.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }


    /**
     * Points the shared toolbar's navigation button at this fragment's back handling. It is called
     * from onResume and updateActionBar, so the button follows this fragment again after another
     * screen used it. The null check drops clicks that arrive after the fragment has been
     * detached.
     */
    public void onSelected() {
        ((MainActivity) getActivity()).toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null)
                    handleBackPress();
            }
        });
    }

    /**
     * The first call creates the MediaListFragment as a titled video list, makes this fragment its
     * option listener and swaps it into the container. Later calls only replace its items and, if
     * it has no title yet, give it this fragment's title; other bundle values are then ignored.
     */
    public void showMediaList(Bundle bundle) {
        if (mediaListFragment == null) {
            mediaListFragment = new MediaListFragment();
            mediaListFragment.setArguments(bundle);
            mediaListFragment.setMediaItemOptionListener(this);
            mediaListFragment.setShowTitle(true);
            mediaListFragment.setVideoList(true);
            try {
                FragmentTransaction transaction = childFragmentManager
                        .beginTransaction();
                transaction.replace(R.id.main_fragmant_container, mediaListFragment);
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
            }
        } else {
            List<MediaItem> mediaItems = (List<MediaItem>) bundle.getSerializable("fragment_argument_media_items");
            if (TextUtils.isEmpty(mediaListFragment.listTitle)) {
                mediaListFragment.listTitle = title;
                mediaListFragment.updateActionBar(false, true);
            }
            mediaListFragment.setMediaItems(mediaItems);
        }
    }

    /**
     * Sets the formatted, localized title, rebinds the navigation button and reapplies the toolbar
     * style.
     */
    public void updateActionBar(boolean resetState, boolean isBackstack) {
        ((MainActivity) getActivity()).setToolbarTitle(AppUtils.getLocalizedText(activity,
                AppUtils.formatTitle(activity, title)),
                "");
        onSelected();
        AppUtils.applyToolbarStyle((MainActivity) getActivity());
    }
    /**
     * Same order as NewsFeedFragment: an expanded player bar is collapsed (unless it is animating)
     * and the press counts as handled. Otherwise, if the player bar does not take the press, the
     * activity back stack is popped, or this fragment is removed when the stack is empty. Returns
     * false when there is no player bar, when the player bar consumed the press, or on an
     * exception.
     */
    @Override
    public boolean handleBackPress() {
        try {
            if (((MainActivity)getActivity()).playerBar != null && ((MainActivity)getActivity()).playerBar.isExpanded()) {
                if (!((MainActivity)getActivity()).playerBar.isAnimating()) {
                    ((MainActivity)getActivity()).playerBar.collapse();
                }
                return true;
            }
            if (((MainActivity)getActivity()).playerBar != null && !((MainActivity)getActivity()).playerBar.handleBackPress()) {
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    backStackPending = false;
                    getActivity().getSupportFragmentManager().popBackStack();
                    isFirstLoad = true;
                    return true;
                }

                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                return true;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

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

        AnalyticsTracker.logFragmentScreen(getActivity(), VideoAlbumFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_view_video_album, container, false);
        activity = getActivity();
        dataManager = DataManager.getInstance(activity);
        // Cached here because showMediaList, called just below, commits into it.
        childFragmentManager = getChildFragmentManager();
        unregisterReceiver2();
        // Paired with ScreenTracker.endScreen in onDestroyView.
        ScreenTracker.startScreen("video_album");
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        ScreenTracker.endScreen();
        super.onDestroyView();
    }

    @Override
    public void onFailure(int requestID, ApiClient.ErrorType errorType,
                          String responseMessage) {
        // Only a failed 200042 request clears the spinner and the progress popup; other failures
        // change nothing on screen.
        switch (requestID) {
            case 200042:
                dismissProgressDialog();
                rootView.findViewById(R.id.main_search_results_loading_indicator).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMediaItemOptionAddToQueueSelected(
            MediaItem currentTrackDetails, int source) {
    }

    @Override
    public void onMediaItemOptionPlayNextSelected(MediaItem currentTrackDetails,
                                                  int source) {
    }

    @Override
    public void onMediaItemOptionPlayNowSelected(MediaItem tracksList, int source) {
    }

    @Override
    public void onMediaItemOptionRemoveSelected(MediaItem currentTrackDetails,
                                                int source) {
    }

    @Override
    public void onMediaItemOptionSaveOfflineSelected(
            MediaItem currentMediaItem, int source) {
        // Logs the item id, asks AudioCacheHelper to save the item offline, then records a
        // long-press analytics event for the video menu.
        Logger.logWarning("VideoAlbumFragment", "Save Offline: " + currentMediaItem.getId());
        AudioCacheHelper.saveOffline(activity, currentMediaItem,null);
        AppUtils.logLongPressEvent(activity,AnalyticsKeys.LongPressSource.LongPressMenuVideo.toString(),currentMediaItem);
    }

    @Override
    public void onMediaItemOptionShareSelected(MediaItem currentMediaItem,
                                               int source) {
    }

    @Override
    public void onMediaItemOptionShowDetailsSelected(MediaItem mediaItem,
                                                     int source) {
        try {
            // The intent carries the video item and the source-section analytics values and is
            // handed to PlayerService.startWithIntent; exceptions are logged.
            Intent intent = new Intent();
            intent.putExtra("extra_media_item_video", mediaItem);
            intent.putExtra("flurry_source_section", AnalyticsKeys.FlurrySection.VideoAlbum.toString());
            intent.putExtra("ixtania_source_section", AnalyticsKeys.ScreenSource.videoalbum.toString());
            PlayerService.startWithIntent(activity, intent);

        } catch (Exception exp) {
            Logger.logException(exp);
        }
    }

    @Override
    public void onMediaItemOptionShowVideoSelected(MediaItem currentTrackDetails,
                                                   int source) {
    }

    @Override
    public void onMediaItemOptionViewAlubmSelected(MediaItem currentTrackDetails,
                                                   int source) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        onSelected();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The mediaItem check means arguments are read and details requested only on the first
        // start, not on every return to the screen. If from_playlist is set, details for the
        // playlist_track item are fetched; otherwise track details for EXTRA_MEDIA_ITEM. With no
        // arguments nothing is fetched and the list stays empty.
        if (mediaItem == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                mediaItem = (MediaItem) bundle.getSerializable("EXTRA_MEDIA_ITEM");
                title = bundle.getString("title");
                if (bundle.getBoolean("from_playlist", false)) {
                    dataManager.getMediaDetails((MediaItem) bundle.getSerializable("playlist_track"), null, this);
                } else {
                    dataManager.getTrackDetails(null, mediaItem, this);
                }
            }
        }
        try {
            // Setting the title needs both a title and a cached activity; failures while setting
            // it are logged.
            if (title != null && activity != null) {
                ((MainActivity) getActivity()).setToolbarTitle(AppUtils.getLocalizedText(activity,
                        AppUtils.formatTitle(activity, title)),
                        "");
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        AnalyticsTracker.release();
    }

    /**
     * ResponseListener callback that runs when a request starts, unrelated to the lifecycle
     * onStart above; it reapplies the current title to the toolbar.
     */
    @Override
    public void onStart(int requestID) {
        try {
            if (title != null && activity != null) {
                ((MainActivity) getActivity()).setToolbarTitle(AppUtils.getLocalizedText(activity,
                        AppUtils.formatTitle(activity, title)),
                        "");
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSuccess(int requestID, Map<String, Object> responseObjects) {
        switch (requestID) {
            case 200042:
                // The indicator is hidden before parsing, so it goes away even if building the
                // list fails.
                rootView.findViewById(R.id.main_search_results_loading_indicator).setVisibility(View.GONE);
                try {
                    List<MediaItem> RelatedTrackList = null;
                    RelatedTrackList = (List<MediaItem>) responseObjects
                            .get("response_key_related_video");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(
                            "fragment_argument_media_items",
                            (Serializable) RelatedTrackList);
                    bundle.putString(
                            "flurry_sub_section_description", "");
                    // Example: with no title from the arguments and a first related video from
                    // album X, title becomes X and is passed on to the list. With an empty list
                    // the title stays empty. Any exception here is logged and the list is left as
                    // it was.
                    if (TextUtils.isEmpty(title) && RelatedTrackList.size() > 0) {
                        MediaItem mediaItem = RelatedTrackList.get(0);
                        title = mediaItem.getAlbumName();
                    }
                    bundle.putString("title", title);
                    showMediaList(bundle);
                } catch (Exception e) {
                    Logger.logInfo(getClass().getName() + ":" + 542, e.toString());
                }
                break;
            default:
                try {
                    // A 200015 response whose media item is a TRACK supplies the album id and
                    // name. mediaItem gets the album id, track details are requested again, and
                    // the toolbar shows the album name. This needs mediaItem set by onStart; a
                    // different type, or any exception (logged below), leaves the screen
                    // unchanged.
                    if (requestID == 200015
                            && ((MediaItem) responseObjects
                            .get("response_key_media_item"))
                            .getMediaType() == MediaType.TRACK) {
                        MediaTrackDetails currentTrackDetails = (MediaTrackDetails) responseObjects.get("response_key_media_details");
                        mediaItem.setAlbumId(currentTrackDetails.getAlbumId());
                        dataManager.getTrackDetails(null, mediaItem, this);
                        title = currentTrackDetails.getAlbumName();
                        ((MainActivity) getActivity()).setToolbarTitle(AppUtils.getLocalizedText(activity,
                                AppUtils.formatTitle(activity, title)),
                                "");
                    }
                } catch (Exception exp) {
                    Logger.logException(exp);
                }

                break;
        }
    }

}
