package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.dao.ads.AdUnits;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItemDetail;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.dialogs.ShareDialogFragment;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MediaDetailsActivity;
import com.ixtania.myplay.activity.ui.MediaDetailsFragmentListener;
import com.ixtania.myplay.activity.ui.widgets.CustomMediaRouteButton;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaDetailsFragment extends BaseFragment implements ResponseListener, PlayerService.PlaybackListener {

    private DataManager dataManager;
    // Instance of Artist/Album/Playlist/Track object.
    public MediaItem mediaItem;
    private String cacheKey;
    // Media set details, held for the whole life cycle of this fragment.
    public MediaSetDetails mediaSetDetails;
    public MediaTrackDetails trackDetails;
    private List<MediaItemDetail> mediaItemDetails;
    private boolean isLoading;
    private Video video;

    public int position, albumPosition;
    public MediaDetailsFragmentListener listener;
    private LinearLayout containerLayout;
    private String sourceSection;
    private String eventName;

    private View headerView;
    private boolean isEditable;
    public boolean isLoadingMore;
    boolean noContentShown;
    private boolean isWhiteIconMode;


    private class MediaDetailsAdapter extends RecyclerView.Adapter {

        public int TYPE_HEADER = 1;
        public int VIEW_TYPE_ITEM = 2;
        public int TYPE_ALBUM = 3;
        public int TYPE_TRACK = 4;
        private HashMap<String, RelativeLayout> adViewCache = null;

        private int lastPosition = -1;

        public int TYPE_NO_CONTENT = 5;
        public int TYPE_TRACK_ALT = 6;
        public int TYPE_AD = 7;

        public MediaDetailsAdapter(MediaSetDetails mediaSetDetails) {
            adViewCache = new HashMap<>();
        }

        // Requests the next page once the last track is reached.
        private void loadMoreIfNeeded(int position) {
            // Paging runs only while no page is already loading and only in editable mode. The
            // position is matched against the last index of the extractTracks() list; with 20
            // tracks, position 19 calls loadNextPage(20). The size check keeps an empty list
            // (limit -1) from triggering a load.
            if (!isLoading2 && isEditable) {
                List<Track> tracks = extractTracks();

                int limit = tracks.size();
                --limit;
                if (tracks.size() > 0) {
                    if (position == limit) {
                        loadNextPage(tracks.size());
                    }
                }
            }
        }

        private void addTracks(List<Track> tracks) {
            if (tracks != null && tracks.size() > 0) {
                List<MediaItemDetail> track = new ArrayList<>();

                // Starting count for ad placement is the row count minus an eighth of it, plus
                // one. For example, 16 rows give 16 - 2 + 1 = 15, so new track i is counted as 15
                // + i.
                int index = mediaItemDetails.size() - (mediaItemDetails.size() / 8) + 1;
                for (int i = 0; i < tracks.size(); i++) {
                    MediaItemDetail item = new MediaItemDetail();
                    item.setTrack(tracks.get(i));
                    // The position is the index within this batch, not within the whole list.
                    item.setPosition(i);
                    item.setMediaType(tracks.get(i).getMediaType());

                    track.add(item);

                    // an ad banner row every seventh row
                    int iter = index + i;
                    // Ad rows go straight into mediaItemDetails, while this batch's tracks are
                    // appended only after the loop. So all ads created for a batch sit before that
                    // batch's tracks. Only albums and playlists get ad rows.
                    if (iter % 7 == 0) {
                        if (mediaItem.getMediaType() == MediaType.ALBUM) {
                            MediaItemDetail adItem = new MediaItemDetail();
                            adItem.setAdSlot(AdUnits.AdSlot.Album_Detail_Banner);
                            mediaItemDetails.add(adItem);
                        } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                            MediaItemDetail adItem1 = new MediaItemDetail();
                            adItem1.setAdSlot(AdUnits.AdSlot.Playlist_Detail_Banner);
                            mediaItemDetails.add(adItem1);
                        }
                    }
                }

                if (track.size() > 0)
                    mediaItemDetails.addAll(track);

                // A full refresh is used because ad rows and tracks are both inserted in one pass.
                notifyDataSetChanged();
            }
        }

        public void addItems(ArrayList<MediaItemDetail> items) {
            mediaItemDetails.addAll(items);
            notifyDataSetChanged();
        }

        boolean hasFooter = false;

        public void setHasFooter(boolean b) {
            hasFooter = b;
        }

        @Override
        public int getItemCount() {
            if (isEditable) {
                // The extra row is always the header at position 0. In editable mode an empty list
                // gives 2 rows (header plus no-content) when noContentShown is set, otherwise
                // header only. A null list gives header only in both modes.
                return mediaItemDetails != null ? mediaItemDetails.size() == 0 ? noContentShown ? 2 : 1 : mediaItemDetails.size() + 1 : 1;
            } else {
                return mediaItemDetails != null ? mediaItemDetails.size() + 1 : 1;
            }
        }


        private class PromoAdViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout promoAdLayout;

            public PromoAdViewHolder(View itemView) {
                super(itemView);

                this.promoAdLayout = (RelativeLayout) itemView.findViewById(R.id.rl_promo_ad);

            }
        }

        @Override
        public int getItemViewType(int position) {
            // Every other position maps to mediaItemDetails.get(position - 1) because of the
            // header row.
            if (position == 0)
                return TYPE_HEADER;
            else if (noContentShown && mediaItemDetails == null) {
                return TYPE_NO_CONTENT;
            } else {
                // With an empty list, every non-header position renders as the no-content row.
                if (mediaItemDetails.size() == 0) {
                    return TYPE_NO_CONTENT;
                } else {

                    MediaItemDetail instance = mediaItemDetails.get(position - 1);
                    if (instance != null) {
                        // Order matters: a track wins over an ad slot, and an ad slot wins over
                        // the media type. Rows matching none of these, including null entries,
                        // fall back to VIEW_TYPE_ITEM.
                        if (instance.getTrack() != null) {
                            return VIEW_TYPE_ITEM;
                        } else if(instance.getAdSlot() != null) {
                            return TYPE_AD;
                        } else if (instance.getMediaType() == MediaType.ALBUM) {
                            return TYPE_TRACK;
                        } else if (instance.getMediaType() == MediaType.PLAYLIST) {
                            return TYPE_TRACK_ALT;
                        } else if (instance.getMediaType() == MediaType.VIDEO) {
                            return TYPE_ALBUM;
                        }
                    }
                    return VIEW_TYPE_ITEM;
                }
            }

        }

    }


    class ClearQueueReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logWarning("Notify", "Notify:::::::::: PlayerClearQueuReceiver");
            if (intent != null) {
                if (intent.hasExtra("clearQueue")) {
                    boolean clearQueue = intent.getBooleanExtra("clearQueue", false);
                    // Only an explicit clearQueue=true extra re-renders the list. A missing extra
                    // or false is ignored.
                    if (clearQueue) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }


    public void reloadCastIcon() {
        try {
            Logger.logWarning("MediaDetailsFragment", "back stack MediaDetailsActivity::: reloadCastIcon");
            MenuItem item = null;

            // A failed menu lookup leaves item null. Anything thrown after that is caught by the
            // outer handler, so the cast icon colour stays unchanged.
            try {
                if(getActivity() instanceof MediaDetailsActivity)
                    item = ((MediaDetailsActivity) getActivity()).getMenu().findItem(R.id.media_route_menu_item);
                else
                    item = HomeActivity.instance.getMenu().findItem(R.id.media_route_menu_item);
            } catch (Exception ex) {
                Logger.logException(ex);
            }
            MediaRouteActionProvider mediaRouteActionProvider =
                    (MediaRouteActionProvider) MenuItemCompat.getActionProvider(
                            item);

            if (mediaRouteActionProvider.getMediaRouteButton() != null) {
                int color = R.color.black;
                // Below 160 (including 0 and negative values) the icon turns white, otherwise
                // black. This method only ever sets isWhiteIconMode to true, never back to false.
                if (currentIndex == 0 || (currentIndex < 160)) {
                    isWhiteIconMode = true;
                    color = R.color.white;
                }
                ((CustomMediaRouteButton) mediaRouteActionProvider.getMediaRouteButton()).setColor(color);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void showPromoLayout() {
        if (containerLayout != null) {
            containerLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void hidePromoLayout() {
        if (containerLayout != null) {
            containerLayout.setVisibility(View.GONE);
        }
    }


    boolean isLoading2;
    public int currentIndex;

    Runnable pendingRunnable;

    View footerContainer;

    org.a.a.k libraryComponent;


    @Override
    protected void onStart2() {
        super.onStart2();
        try {
            // Offline state is refreshed before binding, so views are bound with the current
            // state. Only one source is bound, in priority order: set details, then track details,
            // then video.
            refreshOfflineState();
            if (mediaSetDetails != null) {
                bindDetails(mediaSetDetails);
            } else if (trackDetails != null) {
                populateTrackDetails(trackDetails);
            } else if (video != null) {
                bindVideo(video);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }


    public void share() {
        if (!AppUtils.isOnline()) {
            AppUtils.showOfflineMessage(getActivity());
        } else {
            // A null item or a playlist with zero tracks is not shared and shows no message.
            if (mediaItem != null && (mediaItem.getMediaType() != MediaType.PLAYLIST || mediaItem.getTrackCount() != 0)) {
                Map<String, Object> contentKeys = new HashMap<String, Object>();
                // Albums use the album name as title when it is non-empty, otherwise the item
                // title.
                if (mediaItem.getMediaType() == MediaType.ALBUM && !TextUtils.isEmpty(mediaItem.getAlbumName())) {
                    contentKeys.put("title_data", mediaItem.getAlbumName());
                } else {
                    contentKeys.put("title_data", mediaItem.getTitle());
                }
                contentKeys.put("sub_title_data", mediaItem.getAlbumName());
                if (mediaItem.getMediaType() == MediaType.TRACK) {
                    // For tracks, sharing silently does nothing until track details have loaded,
                    // because the thumbnail comes from them.
                    if (trackDetails == null) {
                        return;
                    }
                    String[] images = ImageUrlHelper.getImageUrls(trackDetails.getImages(), 2, dataManager.getImageSizeSetting());
                    if (images != null && images.length > 0) {
                        contentKeys.put("thumb_url_data", images[0]);
                    }
                } else {
                    String[] images = ImageUrlHelper.getImageUrls(mediaItem.getImages(), 0, dataManager.getImageSizeSetting());
                    if (images != null && images.length > 0) {
                        contentKeys.put("thumb_url_data", images[0]);
                    }
                }
                contentKeys.put("media_type_data", mediaItem.getMediaType());
                contentKeys.put("track_number_data", mediaItem.getTrackCount());
                contentKeys.put("content_id_data", mediaItem.getId());

                Map<String, String> analyticsValue = new HashMap<String, String>();
                analyticsValue.put(AnalyticsKeys.AnalyticsKey2.SourceSection.toString(), sourceSection);
                analyticsValue.put(AnalyticsKeys.AnalyticsAction3.ActionTaken.toString(),
                        AnalyticsKeys.AnalyticsAction3.Share.toString());
                // The share action is logged before the dialog is shown, so it counts even if the
                // dialog is dismissed.
                AnalyticsTracker.logEvent(eventName, analyticsValue);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                ShareDialogFragment.newInstance(contentKeys, eventName).show(fm, "ShareDialogFragment");
            }
        }
    }

    @Override
    protected void onPause2() {
        super.onPause2();

        // Status is requested on both pause and resume, only in non-editable mode. mediaItem must
        // be set by then.
        if (!isEditable)
            dataManager.requestMediaStatus(this, "" + mediaItem.getId(), mediaItem.getMediaType().toString().toLowerCase());
    }

    @Override
    protected void onResume2() {
        super.onResume2();

        if (!isEditable)
            dataManager.requestMediaStatus(this, "" + mediaItem.getId(), mediaItem.getMediaType().toString().toLowerCase());
    }

    public void openMoreMenu() {
        if (headerView != null && mediaItem != null) {
            // This reuses the header's own more button click handler, so both paths open the same
            // menu.
            headerView.findViewById(R.id.media_detail_more).performClick();
        }
    }
}
