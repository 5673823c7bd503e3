package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItemDetail;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.model.Playlist;
import com.ixtania.myplay.activity.operations.requests.RequestMethod;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.MediaDetailsActivity;
import com.ixtania.myplay.activity.ui.MediaDetailsContainerFragment;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.LanguageEditText;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MediaDetailsFragment extends BaseFragment implements ResponseListener, PlayerService.PlayerStateListener {
    public MediaItem mediaItem;
    public MediaTrackDetails trackDetails;
    public MediaSetDetails mediaSetDetails;
    public MediaDetailsContainerFragment listener;
    private MediaDetailsAdapter adapter;
    private LinearLayout containerLayout;
    private TextView titleView;
    private View backgroundView;
    private ImageView imageView;
    private View contentPanel;
    private int currentTab;
    private List<MediaItem> mediaItems;
    private List<MediaItemDetail> mediaItemDetails;
    private String sourceSection;
    public int currentIndex;
    private MediaItemOptionListener detailListener;
    public int position;
    private String cacheKey;
    public int albumPosition;
    private Playlist playlist;
    private DataManager dataManager;
    private Drawable favoriteDrawable;
    private boolean isEditable;
    public boolean isLoadingMore;
    org.a.a.k dataSource;

    private String albumId;
    String itemId2;
    View footerContainer;

    /**
     * Refreshes the list only when the intent carries clearQueue set to true. A missing extra
     * counts as false, and nothing happens before the adapter exists.
     */
    class PlayerClearQueueReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logWarning("Notify", "Notify:::::::::: PlayerClearQueuReceiver");
            if (intent != null && intent.hasExtra("clearQueue") && intent.getBooleanExtra("clearQueue", false)
                    && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Playlist and album tracks are stamped with the source before enqueueing; other types are
     * enqueued as given. The host must be MainActivity with a non-null queue. For playlists,
     * mediaSetDetails must be set, because it is read without a check here.
     */
    public void queueTracks(List<Track> tracks, String flurrySection, String flurrySubSection) {
        if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
            mediaItem.setPlaylistId(mediaSetDetails.getPlaylistId());
            for (Track track : tracks) {
                applyTrackSource(track);
            }
        } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
            for (Track track : tracks) {
                applyTrackSource(track);
            }
        }

        ((MainActivity) getActivity()).playbackQueue.enqueue(tracks, flurrySection, flurrySubSection);
        // The cache is written only after the tracks are enqueued, and only for playlists and
        // albums.
        if (mediaItem.getMediaType() == MediaType.PLAYLIST || mediaItem.getMediaType() == MediaType.ALBUM) {
            saveToCache();
        }
    }

    /**
     * Inserts tracks at index. Only playlists and albums get source, source id and search flag
     * applied; other types are queued unchanged. For playlists, the playlist id is copied only
     * when set details exist.
     */
    public void queueTracksAt(List<Track> tracks, String flurrySection, String flurrySubSection, int index) {
        if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
            if (mediaSetDetails != null) {
                mediaItem.setPlaylistId(mediaSetDetails.getPlaylistId());
            }

            for (Track track : tracks) {
                // A null or empty albumId becomes "", so the source id is never null on this path.
                track.setSourceId(!TextUtils.isEmpty(albumId) ? albumId : "");
                applyTrackSource(track);
                // Tracks queued from the Search section get search flag 1. A null section leaves
                // the flag untouched.
                if (sourceSection != null && sourceSection.equals(AnalyticsKeys.FlurrySection.Search.toString())) {
                    track.setSearchFlag(1);
                }

            }
        } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
            for (Track track : tracks) {
                applyTrackSource(track);
                track.setSourceId(!TextUtils.isEmpty(albumId) ? albumId : "");
                if (sourceSection != null && sourceSection.equals(AnalyticsKeys.FlurrySection.Search.toString())) {
                    track.setSearchFlag(1);
                }
            }
        }

        // The queue is created on demand. The second check means nothing is enqueued or cached if
        // the queue is still null after initialisation.
        if (((MainActivity) getActivity()).playbackQueue == null) {
            ((MainActivity) getActivity()).initPlaybackQueue();
        }
        if (((MainActivity) getActivity()).playbackQueue != null) {
            ((MainActivity) getActivity()).playbackQueue.enqueueAt(tracks, flurrySection, flurrySubSection, index);

            if (mediaItem.getMediaType() == MediaType.PLAYLIST || mediaItem.getMediaType() == MediaType.ALBUM) {
                saveToCache();
            }
        }
        // The list is refreshed even when no queue was available.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlayerReady() {

    }


    /**
     * Recolours the title and toolbar icons by scroll offset: below 160 everything is white, and
     * from 160 up the theme's toolbar_title_color is used. For example, scrollY 159 stays white
     * and 160 switches. Outside MediaDetailsActivity, nothing is done when the back stack holds
     * exactly one entry. Errors in that check are printed and styling still proceeds.
     */
    public void updateTitleTextColor(int scrollY) {
        try {
            if (getActivity() instanceof MediaDetailsActivity) {

            } else if (((MainActivity) getActivity()).getSupportFragmentManager().getBackStackEntryCount() == 1) {
                Logger.logWarning("MediaDetailsFragment", "back stack MediaDetailsActivity::: updateTitleTextColor1 Skip");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Logger.logWarning("MediaDetailsFragment", "back stack MediaDetailsActivity::: updateTitleTextColor1");

            // All views are looked up under backgroundView. If it is null or a view is missing,
            // the exception is logged below and nothing is restyled.
            View view = backgroundView;
            final LanguageEditText titleEdit = (LanguageEditText) view.findViewById(R.id.header);
            ImageView backArrow = (ImageView) view.findViewById(R.id.ivBackBtn);
            ImageView shareIV = (ImageView) view.findViewById(R.id.iv_item_main_actionbar_share);
            ImageView menuIV = (ImageView) view.findViewById(R.id.iv_item_main_actionbar_menu);
            final ImageView okIV = (ImageView) view.findViewById(R.id.imgok);

            // The IME action and the ok button share the same validation. Offline shows a network
            // error, an empty or unchanged title shows a toast, and otherwise a rename request is
            // sent with this fragment as the listener.
            if (isEditable) {
                titleEdit.setEnabled(true);
                // TO save updated title when done is pressed
                titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                        String title = titleEdit.getText().toString().trim();
                        // validate connection
                        if (!AppUtils.isConnected()) {
                            AppUtils.showNetworkError(getActivity());

                        } else if (isEditable) {
                            if (TextUtils.isEmpty(title)) {
                                AppUtils.makeToast(getActivity(),
                                        getActivity().getResources().getString(R.string.txt_error_create_playlist_name),
                                        Toast.LENGTH_SHORT).show();
                            } else if (title.equals(playlist.getName())) {
                                AppUtils.makeToast(getActivity(), getActivity().getResources().getString(R.string.playlist_no_update),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                AppUtils.hideKeyboard(getActivity());
                                dataManager.updatePlaylist(MediaDetailsFragment.this, playlist.getId(), title, "",
                                        RequestMethod.UPDATE);
                            }
                        }
                        // Returning false leaves the action unconsumed, so the editor's default
                        // handling still runs.
                        return false;
                    }
                });
                view.findViewById(R.id.imgok).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String title = titleEdit.getText().toString().trim();
                        // validate connection
                        if (!AppUtils.isConnected()) {
                            AppUtils.showNetworkError(getActivity());

                        } else if (isEditable) {
                            if (TextUtils.isEmpty(title)) {
                                AppUtils.makeToast(getActivity(),
                                        getActivity().getResources().getString(R.string.txt_error_create_playlist_name),
                                        Toast.LENGTH_SHORT).show();
                            } else if (title.equals(playlist.getName())) {
                                AppUtils.makeToast(getActivity(), getActivity().getResources().getString(R.string.playlist_no_update),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                AppUtils.hideKeyboard(getActivity());
                                // Only the button path clears focus from the title field.
                                titleEdit.clearFocus();
                                dataManager.updatePlaylist(MediaDetailsFragment.this, playlist.getId(), title, "",
                                        RequestMethod.UPDATE);
                            }
                        }

                    }
                });
                titleEdit.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        try {
                            if (okIV != null) {
                                // The ok button shows only while the raw text differs from the
                                // saved name. This comparison is not trimmed, while saving trims,
                                // so "Name " shows the button but is then reported as unchanged. A
                                // null playlist ends in the logged exception.
                                if (!playlist.getName().equals(s.toString())) {
                                    okIV.setVisibility(View.VISIBLE);
                                } else {
                                    okIV.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });
            }

            // Drawables are loaded fresh on each call.
            Drawable backArowDrawable = getResources().getDrawable(R.drawable.back_material_btn);
            Drawable shareArowDrawable = getResources().getDrawable(R.drawable.ic_share_details_grey);
            Drawable menuArrowDrawable = getResources().getDrawable(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha_gray);

            if (scrollY != 0 && scrollY >= 160) {
                if (footerContainer != null) {
                    ((HomeActivity) getActivity()).updateToolbarDividerAndShadow(false, false);
                }

                titleEdit.setTextColor(AppUtils.getThemeColor(getActivity(), R.attr.toolbar_title_color, R.color.white));
                // mutate() gives this drawable its own state, so the colour filter does not tint
                // other users of the same resource.
                backArowDrawable.mutate().setColorFilter(AppUtils.getThemeColor(getActivity(), R.attr.toolbar_title_color, R.color.white), PorterDuff.Mode.SRC_ATOP);
                shareArowDrawable.mutate().setColorFilter(AppUtils.getThemeColor(getActivity(), R.attr.toolbar_title_color, R.color.white), PorterDuff.Mode.SRC_ATOP);
                menuArrowDrawable.mutate().setColorFilter(AppUtils.getThemeColor(getActivity(), R.attr.toolbar_title_color, R.color.white), PorterDuff.Mode.SRC_ATOP);
            } else {
                if (footerContainer != null) {
                    ((HomeActivity) getActivity()).updateToolbarDividerAndShadow(false, false);
                }

                titleEdit.setTextColor(getResources().getColor(R.color.white));
                backArowDrawable.mutate().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                shareArowDrawable.mutate().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                menuArrowDrawable.mutate().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            }

            backArrow.setImageDrawable(backArowDrawable);
            shareIV.setImageDrawable(shareArowDrawable);
            menuIV.setImageDrawable(menuArrowDrawable);
            updateCastButtonColor();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Inside MediaDetailsActivity the item is handed to the activity. In any other host it is
     * either played as video or opened as a new details screen that is put on the back stack.
     */
    public void openSimilarItem(MediaItem mediaItem, int pos) {

        if (getActivity() instanceof MediaDetailsActivity) {
            ((MediaDetailsActivity) getActivity()).openMediaItem(mediaItem);
        } else {

            // Videos are played in place as the whole set list, starting at this item's index.
            // This happens only when HomeActivity.instance exists and the set has items. Failures
            // are logged and nothing is opened.
            if (mediaItem.getMediaType() == MediaType.VIDEO) {
                mediaItem.setMediaContentType(MediaContentType.VIDEO);
                if (mediaSetDetails != null) {
                    if (mediaSetDetails != null && mediaSetDetails.getMediaItems() != null && mediaSetDetails.getMediaItems().size() > 0) {
                        try {
                            if (HomeActivity.instance != null) {
                                setMusicVideoSource(mediaSetDetails.getMediaItems());
                                HomeActivity.instance.playTrackList((ArrayList) mediaSetDetails.getMediaItems(), indexOfItem(mediaSetDetails.getMediaItems(), mediaItem));
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            } else {
                // Flattens the two-item detail rows into a single list of non-video items. A row's
                // second item is looked at only when its first item is present and not a video.
                // For example, rows (A,B),(V,C) with V a video give [A,B], and C is skipped.
                // startPosition is the index of the last match, or 0 when nothing matches.
                ArrayList<MediaItem> mediaitemarray = new ArrayList<MediaItem>();
                int startPosition = 0;

                if (mediaItemDetails != null && mediaItemDetails.size() > 0) {
                    for (int i = 0; i < mediaItemDetails.size(); i++) {
                        MediaItemDetail mediaItemDetail = mediaItemDetails.get(i);
                        MediaItem mediaItem1 = mediaItemDetail.getFirstItem();
                        if (mediaItem1 != null && mediaItem1.getMediaType() != MediaType.VIDEO) {
                            mediaitemarray.add(mediaItem1);
                            if (mediaItem1.getId() == mediaItem.getId()) {
                                startPosition = mediaitemarray.size() - 1;
                            }

                            MediaItem mediaItem2 = mediaItemDetail.getSecondItem();
                            if (mediaItem2 != null && mediaItem2.getMediaType() != MediaType.VIDEO) {
                                mediaitemarray.add(mediaItem2);
                                if (mediaItem2.getId() == mediaItem.getId()) {
                                    startPosition = mediaitemarray.size() - 1;
                                }
                            }
                        }
                    }
                }

                MediaDetailsContainerFragment fragment = new MediaDetailsContainerFragment();
                Bundle args = new Bundle();
                // Album items are tagged as similaralbum; every other type is tagged as
                // similarplaylist.
                String sourceSection = mediaItem.getMediaType() == MediaType.ALBUM ? AnalyticsKeys.ScreenSource.similaralbum.toString() : AnalyticsKeys.ScreenSource.similarplaylist.toString();
                args.putSerializable("EXTRA_MEDIA_ITEM", mediaItem);
                args.putString("flurry_source_section", sourceSection);
                args.putString("flurry_sub_source_section", "");
                // The position and the list are passed only when at least one item was collected.
                // Otherwise the new screen receives just the item and the source keys.
                if (mediaitemarray.size() > 0) {
                    args.putSerializable("EXTRA_MEDIA_ITEM_POS", startPosition);
                    args.putSerializable("EXTRA_MEDIA_ITEM_ARRAY", mediaitemarray);
                }
                fragment.setArguments(args);

                FragmentTransaction fragmentTransaction = ((AppCompatActivity) getActivity()).getSupportFragmentManager().beginTransaction();
                if (getActivity() instanceof MediaDetailsActivity) {
                    fragmentTransaction.a(R.id.main_fragmant_container_media_detail, fragment, "MediaDetailsActivity");
                } else if (getActivity() instanceof HomeActivity) {
                    fragmentTransaction.a(R.id.home_browse_by_fragmant_container, fragment, "MediaDetailsActivity");
                }
                fragmentTransaction.addToBackStack("MediaDetailsActivity");
                fragmentTransaction.e();
            }
        }
    }

    /**
     * Marks every item of the set as a video in place, on the caller's list, before passing it on.
     * isLoadingMore is set first, and an exception still leaves it true. The title comes from
     * mediaSetDetails, then trackDetails, else "".
     */
    public void showRelatedVideos(MediaSetDetails mediaSet) {
        try {
            isLoadingMore = true;
            Bundle bundle = new Bundle();
            int size = mediaSet.getMediaItems().size();
            for (int i = 0; i < size; i++) {
                ((MediaItem) mediaSet.getMediaItems().get(i)).setMediaContentType(MediaContentType.VIDEO);
                ((MediaItem) mediaSet.getMediaItems().get(i)).setMediaType(MediaType.VIDEO);
            }
            bundle.putSerializable("fragment_argument_media_items", (Serializable) mediaSet.getMediaItems());
            String name = "";
            if (mediaSetDetails != null) {
                name = mediaSetDetails.getTitle();
            } else if (trackDetails != null) {
                name = trackDetails.getTitle();
            }
            bundle.putString("title", name);
            bundle.putString("flurry_sub_section_description", AnalyticsKeys.PlayerSection.VideoRelatedAudio.toString());

            // The container fragment is used when present; otherwise the host must be
            // MediaDetailsActivity.
            if (listener != null) {
                listener.openVideoList(bundle, detailListener);
            } else {
                ((MediaDetailsActivity) getActivity()).openVideoList(bundle, detailListener);
            }

            // Without a content panel, the detail container is pushed down by the status bar
            // height. This needs a MainActivity host that has that container.
            if (contentPanel == null) {
                FrameLayout detailsContainer = (FrameLayout) getActivity().findViewById(R.id.main_fragmant_container_media_detail);
                ((ViewGroup.MarginLayoutParams) detailsContainer.getLayoutParams()).setMargins(0, ((MainActivity) getActivity()).getStatusBarHeight(), 0, 0);
            }
        } catch (Exception e) {
            Logger.logInfo(this.getClass().getName() + ":187", e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onTrackUpdated(Track track) {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Same routing as showRelatedVideos, without the section description and without a catch. A
     * null list or an unexpected host throws to the caller.
     */
    public void showVideoList(List<MediaItem> mediaItems2) {
        isLoadingMore = true;
        Bundle bundle = new Bundle();
        int size = mediaItems2.size();
        for (int i = 0; i < size; i++) {
            mediaItems2.get(i).setMediaContentType(MediaContentType.VIDEO);
            mediaItems2.get(i).setMediaType(MediaType.VIDEO);
        }
        bundle.putSerializable("fragment_argument_media_items", (Serializable) mediaItems2);
        bundle.putString("title", trackDetails != null ? trackDetails.getTitle() : "");
        if (listener != null) {
            listener.openVideoList(bundle, detailListener);
        } else {
            ((MediaDetailsActivity) getActivity()).openVideoList(bundle, detailListener);
        }

        if (contentPanel == null) {
            FrameLayout detailsContainer = (FrameLayout) getActivity().findViewById(R.id.main_fragmant_container_media_detail);
            ((ViewGroup.MarginLayoutParams) detailsContainer.getLayoutParams()).setMargins(0, ((MainActivity) getActivity()).getStatusBarHeight(), 0, 0);
        }

    }

    @Override
    public void onPlaybackStarted() {

    }

    /**
     * Playback is started from a polling loop: the first check runs after 1000 ms and then once a
     * second until the queue reports ready. Any exception inside the loop is swallowed and the
     * loop is not rescheduled, so a detached fragment or a null queue stops the polling silently.
     */
    public void playMediaSet(final MediaSetDetails data) {
        try {
            final Handler handler = new Handler();
            // Retries every second until the playback queue is ready.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {

                        if (((MainActivity) getActivity()).playbackQueue.isReady()) {
                            if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                mediaItem.setPlaylistId(mediaSetDetails.getPlaylistId());
                            }
                            // Tracks are taken from the set details using itemId2, and each one is
                            // stamped with the screen source before it is played.
                            List<Track> trackList = data.getTracks(itemId2);
                            for (Track track : trackList) {
                                applyTrackSource(track);
                            }

                            ((MainActivity) getActivity()).playbackQueue.playNow(trackList, null, sourceSection);
                            if (mediaItem.getMediaType() == MediaType.PLAYLIST || mediaItem.getMediaType() == MediaType.ALBUM) {
                                saveToCache();
                            }
                        } else {
                            handler.postDelayed(this, 1000);
                        }

                    } catch (Exception e) {

                    }
                }

            }, 1000);
            // These launch extras are removed as soon as the loop is scheduled, not after playback
            // actually starts.
            getLaunchBundle().remove("add_to_queue");
            getLaunchBundle().remove("extra");
            // Header subtitle example: "Desc | Album | 12 songs". Playlists drop the description
            // and show "Album | 12 songs".
            String mDataText = data.getDescription() + " | " + data.getAlbumName() + " | " + data.getSongCount() + " songs";
            if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                mDataText = data.getAlbumName() + " | " + data.getSongCount() + " songs";
            }
            updateHeader(data.getTitle(), mDataText);

            showMessage("detailpage");
        } catch (Exception e) {
            Logger.logInfo("MediaDetailsFragment", e.toString());
        }
    }

    @Override
    public void onQueueChanged(Track newTrack) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlayerStopped() {

    }

    @Override
    public void onTrackFinished(Track track) {

    }

    public List<MediaItem> getMediaItems() {
        return mediaItems;
    }

    /**
     * Wraps the track as a TRACK media item tagged with this screen's source: "Playlist Detail",
     * "Album Detail" or "Song Detail". Playlists need mediaSetDetails for the playlist name. An
     * empty item title also falls back to the set title.
     */
    public void saveOffline(Track track) {
        track.getImages();
        MediaItem item = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(),
                track.getImageUrl(), track.getBigImageUrl(), MediaType.TRACK.toString(), 0, 0, track.getAlbumId(),
                track.getLanguage(), track.getImages());
        item.setCategory(track.getCategory());
        String screenSource;
        if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
            screenSource = "Playlist Detail";
            item.setPlaylistName(mediaSetDetails.getTitle());
            track.setPlaylistName(mediaSetDetails.getTitle());
        } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
            screenSource = "Album Detail";
        } else {
            screenSource = "Song Detail";
        }
        item.screensource = screenSource;
        track.setParentTitle(!TextUtils.isEmpty(mediaItem.getTitle()) ? mediaItem.getTitle() : mediaSetDetails.getTitle());
        track.setParentSubtitle(!TextUtils.isEmpty(mediaItem.getSubtitle()) ? mediaItem.getSubtitle() : "");
        item.tag = mediaItem;
        applyTrackSource(track);
        // Here albumId is passed as is, so the source id may be null, unlike in queueTracksAt.
        track.setSourceId(albumId);
        track.sourcesection = screenSource;
        // An album with set details is cached as a one-track list together with the set, after
        // giving the set the item's media type. Everything else is cached as a single track.
        if (mediaSetDetails != null && mediaItem.getMediaType() == MediaType.ALBUM) {
            try {
                List<Track> tracks = new ArrayList<>();
                track.setAlbumArtUrl(mediaItem.getAlbumArtUrl());
                tracks.add(track);
                mediaSetDetails.setMediaType(mediaItem.getMediaType());
                AudioCacheHelper.cacheTracks(getActivity(), tracks, mediaSetDetails);
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            AudioCacheHelper.cacheTrack(getActivity(), item, track);
        }
        // The event is logged after caching, whether or not the album path failed.
        AppUtils.logMediaEvent(getActivity(), AnalyticsKeys.ActionSource.LongPressMenuSong.toString(), item);
    }
}
