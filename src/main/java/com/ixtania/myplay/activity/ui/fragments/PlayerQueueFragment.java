/*
 * Shows the player service's play queue as a scrolling list. Rows can be tapped to play or pause,
 * dragged to reorder, swiped away behind an undo popup, or marked through their artwork for bulk
 * deletion. The fragment keeps `tracks`, a snapshot of PlayerService.instance.getQueue(), and
 * `selectionStates`, a parallel list with one Boolean per row. Most edits change the service
 * first, then re-read the queue, rebuild the marks through refreshSelectionStates and reload
 * QueueAdapter, which works on its own copy of the snapshot. Broadcast receivers registered in
 * onCreate and onResume keep the list in step with play state, added or deleted songs and app
 * close, and initQueue needs setupViews to have run first because it fills recycleView and the
 * header views.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtania.myplay.activity.data.AdManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus;
import com.ixtania.myplay.activity.data.audiocaching.DownloadStateManager;
import com.ixtania.myplay.activity.data.dao.ads.AdUnits;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.PlayQueue;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.dialog.PlaylistDialog;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.ui.widgets.TitleTextView;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ConnectivityCallbacks;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.ItemTouchSupport;
import com.ixtania.myplay.activity.util.touch.ItemTouchTarget;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.UndoPopup;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as click handler for the header buttons, as gym mode listener, as drag starter for the item
 * touch helper, and as the undo popup's callback that either restores a swiped row or commits its
 * removal to the service.
 */
public class PlayerQueueFragment extends Fragment implements
        View.OnClickListener, GymModeFragment.GymModeListener, ItemTouchSupport.DragStartListener, UndoPopup.UndoCallback {

    /**
     * Set in onCreate and again when the view is recreated, and cleared in onDestroyView.
     */
    public static PlayerQueueFragment instance;
    /**
     * Static, so it is shared by every instance. setupViews resets it to false and the done button
     * toggles it. onBindViewHolder reads it to decide whether a row wires its delete button or its
     * more, artwork and play buttons.
     */
    public static boolean isEditMode;
    View rootView;
    protected Toolbar toolbar;
    private ConnectivityCallbacks optionsPopup;
    protected Menu menu;
    private AppPreferences userSettings;
    /**
     * Fragment-side snapshot of the service queue, re-read after each service change. The adapter
     * copies it in reload(), so changing this field alone does not change the list until the
     * adapter reloads.
     */
    private List<Track> tracks;
    private RecyclerView recycleView;
    private Button done_button;
    private ImageButton options_button;
    private TitleTextView titleText;
    private TitleTextView queueCountText;
    private TextView removeHintText;
    private TextView cancelSelection;
    private TextView deleteSelected;
    private CheckBox selectAllCheckBox;
    private RelativeLayout optionBar;
    private ItemTouchHelper itemTouchHelper;
    public UndoPopup undoBar;
    public QueueAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * One entry per row, true when the row is marked for bulk deletion. Indices must stay aligned
     * with `tracks`, so every path that changes the track list also removes or rebuilds these
     * entries. A swipe, for example, removes the entry in onItemDismiss and undo inserts FALSE
     * back at the same index.
     */
    public List<Boolean> selectionStates;
    private PlayStateReceiver playStateReceiver;
    private CloseAppReceiver closeAppReceiver;
    private ImageLoader imageLoader;
    private QueueUpdateReceiver queueReceiver;
    private FragmentManager fragmentManager;
    private boolean isGymModeShown = false;

    /**
     * Redraws the list from the current snapshot when both the adapter and the service exist;
     * otherwise it does nothing. It does not fetch the queue again.
     */
    public void onTrackChanged(Track currentTrack) {
        if (adapter != null) {
            if (PlayerService.instance != null) {
                refreshAdapter();
            }
        }
    }

    public void onQueueUpdated() {

    }

    /**
     * Moves the track inside the service first, then re-reads the queue so that later adapter
     * reloads copy the new order. With no service running nothing moves.
     */
    public void moveInService(int position1, int position2) {
        if (PlayerService.instance != null) {
            PlayerService.instance.moveTrack(position1, position2);
            tracks = PlayerService.instance.getQueue();
        }
    }

    /**
     * Called on ACTION_DOWN on a row's drag handle. itemTouchHelper exists only after initQueue,
     * which runs only when the service was present while the view was built.
     */
    @Override
    public void startDrag(RecyclerView.ViewHolder holder) {
        itemTouchHelper.startDrag(holder);
    }

    public void onTrackSelected(Track track) {

    }

    public void onTrackRemoved(Track track) {

    }

    long gymStartTime = 0;

    /**
     * Undo path: the swipe removed the row only from the adapter's list and from selectionStates,
     * never from the service. Restoring the row at its old index, with an unmarked state, is
     * therefore enough to match the service again. Clearing pendingRemovePosition stops
     * onBindViewHolder from shifting rows past the gap.
     */
    @Override
    public void onRemove(Track obj, int index) {
        Logger.logWarning("Player Queue List", "Custom Undo code: onUndoToList:" + obj.getTitle() + " ::: position:" + index);
        try {
            pendingRemovePosition = -1;
            selectionStates.add(index, Boolean.FALSE);

            adapter.addTrack(obj, index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The popup timed out or was committed, so the removal now reaches the service through
     * removeFromQueue, which also refreshes the header.
     */
    @Override
    public void onRemoveConfirmed(Track obj, int index, boolean confirmed) {
        Logger.logWarning("Player Queue List", "Custom Undo code: OnRemove:" + obj.getTitle() + " ::: position:" + index);
        try {
            pendingRemovePosition = -1;
            Logger.logWarning("onHide", "onHide Position:" + index);
            removeFromQueue(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment. The delayed refreshes, the drag-release reload and the initial scroll
     * all run through it.
     */
    Handler handler = new Handler();
    /**
     * Full redraw plus header refresh. It calls onQueueUpdated first, which is empty here.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            onQueueUpdated();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            updateHeader(false);
        }
    };

    private boolean needsRefresh = false;

    public void onPlayerEvent(PlayerService.PlaybackError error) {
    }

    /**
     * An empty count hides the count view. updateHeader passes "" while rows are marked, so only
     * the marked count shows as the title.
     */
    public void setTitleAndCount(String title, String count) {
        titleText.setText(title);
        if (TextUtils.isEmpty(count)) {
            queueCountText.setVisibility(View.GONE);
            queueCountText.setText("");
        } else {
            queueCountText.setVisibility(View.VISIBLE);
            queueCountText.setText(count);
        }
    }


    /**
     * Returns true when offline, after showing the offline message, so a true result means the
     * caller must stop. The operation code is not read here.
     */
    public boolean ensureConnected(int operation) {
        if (!AppUtils.isOnline()) {
            AppUtils.showOfflineMessage(getActivity());
            return true;
        }
        return false;
    }

    /**
     * Order matters: the snapshot comes first, then the marks are resized to it, then the adapter
     * copies it. Without a running service the first call throws, and the exception is only
     * logged.
     */
    public void reloadQueue() {
        try {
            tracks = PlayerService.instance.getQueue();
            refreshSelectionStates();
            adapter.reload();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Runs when the undo popup confirms a swipe. At that point the swiped row's entry is already
     * gone from selectionStates, so the copy is one shorter than the service queue until TRUE is
     * inserted at the removed index.
     */
    public void removeFromQueue(int index) {
        Logger.logInfo("Debug", "removeFromQueueList " + index);
        try {
            Map<String, String> myMap = new HashMap<String, String>();
            myMap.put(AnalyticsKeys.AnalyticsAction3.ActionTaken.toString(), AnalyticsKeys.AnalyticsKey.DeleteSong.toString());
            AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsKey.PlayerQueueViewed.toString(), myMap);
            List<Track> currentList = PlayerService.instance.getQueue();
            ArrayList<Boolean> selectionStatesList = new ArrayList<Boolean>();
            selectionStatesList.addAll(selectionStates);
            selectionStatesList.add(index, true);
            ArrayList<Long> positions = new ArrayList<Long>();
            // Always true, because TRUE was inserted at this index just above. The removal branch
            // therefore runs every time and leaves the copy aligned with the queue after the
            // removal.
            if (selectionStatesList.get(index)) {
                if (currentList.get(index) != null) {
                    positions.add(Long.valueOf(index));
                }
                currentList.remove(index);
                selectionStatesList.remove(index);
                index--;
            }
            if (!positions.isEmpty()) {
                // The actual service-side removal happens in removePositions, which also stops
                // playback when the removed row is the current track.
                removePositions(positions);
            }
            tracks = PlayerService.instance.getQueue();
            selectionStates = selectionStatesList;
            Logger.logWarning("Notify", "Notify:::::::::: Remove Item:" + index + "Count:" + tracks.size());
            // Besides the title and count, updateHeader minimizes the player when the service
            // queue has become empty.
            updateHeader(false);
        } catch (Error e) {
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Local tracks refresh after a 200 ms delay and other tracks refresh at once. Either way it
     * only acts when the adapter and the service both exist, and failures are logged.
     */
    public void refreshForTrack(Track track) {
        if (adapter != null) {
            if (PlayerService.instance != null) {
                try {
                    if (track.isLocal()) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshAdapter();
                            }
                        }, 200);
                    } else {
                        refreshAdapter();
                    }

                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }

    /**
     * The order is: clear the service's saved state, stop, reset, then install an empty PlayQueue
     * and wipe the persisted queue state. Two broadcasts follow: "TrackRemoved" with
     * clearQueue=true and id "0", then ACTION_PLAY_STATE_CHANGED, which this fragment's own
     * PlayStateReceiver also receives while it is resumed. Caching stops last.
     */
    public void clearPlayerQueue() {
        if (PlayerService.instance != null) {
            PlayerService.clearState();
            PlayerService.instance.stopPlayback();
            PlayerService.instance.resetPlayer();
            PlayerService.instance.setQueue(new PlayQueue(null, 0, PlayerService.instance));
            userSettings.saveQueueState("");

            Intent removeTrack = new Intent("TrackRemoved");
            removeTrack.putExtra("clearQueue", true);
            removeTrack.putExtra("removedTrackid", "0");
            getContext().sendBroadcast(removeTrack);

            getContext().sendBroadcast(new Intent(
                    PlayerService.ACTION_PLAY_STATE_CHANGED));

            AudioCacheManager.stopCaching();
        }
    }

    /**
     * Posted 1 s after a drag handle is released. The earlier callback is removed first, so a
     * quick series of drags ends in a single rebuild of the marks and the adapter.
     */
    Runnable refreshQueueRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Logger.logWarning("runRefreshQueueList", "Queue Refershed");
                refreshSelectionStates();
                adapter.reload();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Commits any pending swipe first, so the swiped track really leaves the service queue before
     * the queue page closes. The back navigation only happens when the parent is a
     * FullMusicPlayerFragment.
     */
    public void minimizePlayer() {
        try {
            if (undoBar != null) {
                undoBar.commitPending();
            }
        } catch (Exception e) {

        }
        if (getParentFragment() != null && getParentFragment() instanceof FullMusicPlayerFragment) {
            ((FullMusicPlayerFragment) getParentFragment()).goBack();
        }
    }

    boolean isDragging = false;

    /**
     * Redraws only the current track's row. refreshItem maps the service index through
     * reversePositionMap. That map holds only positions bound at least once, so an index never
     * bound gives null, and the unboxing failure is logged by refreshItem.
     */
    public void refreshCurrentItem() {
        if (adapter != null) {
            if (PlayerService.instance != null) {
                int currentIndex = PlayerService.instance.getCurrentIndex();

                adapter.refreshItem(currentIndex);
            }
        }
    }

    /**
     * Local tracks cannot be saved, so they get an info dialog instead. For other tracks a
     * MediaItem of type TRACK is built from the track's fields. The copy receives the queue source
     * section, so the queued Track object itself keeps its own value.
     */
    public void downloadTrack(Track track) {
        if (track.isLocal()) {
            try {
                if (!getActivity().isFinishing()) {
                    CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
                    dialog.setMessage(AppUtils.getLocalizedText(getContext(), getResources().getString(R.string.local_song_message)));
                    dialog.setNegativeButton(AppUtils.getLocalizedText(getContext(), getResources().getString(R.string.ok)), null);
                    dialog.show();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            MediaItem mediaItem = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(),
                    track.getImageUrl(), track.getBigImageUrl(), MediaType.TRACK.toString(), 0, 0, track.getImages(),
                    track.getAlbumId(), track.getSource());
            Track trackCopy = track.copy();
            trackCopy.sourcesection = AnalyticsKeys.SourceSection.queue.toString();
            AudioCacheHelper.saveOffline(getActivity(), mediaItem, trackCopy);
        }
    }

    /**
     * Renders the rows from its own list of tracks and turns drag, swipe and tap events into queue
     * actions. positionMap and reversePositionMap translate between adapter positions and list
     * indices. Both are filled as identity pairs during binding.
     */
    private class QueueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
            View.OnClickListener, ItemTouchSupport.ItemMoveListener {
        private List<Track> tracks;
        private final int tileSpan;
        private int currentPlayingIndex = -1;
        private String searchFilter = "";
        /**
         * Passed to every options popup. It is true from construction and is never changed here.
         */
        private boolean showThreeDots = true;
        private final ItemTouchSupport.DragStartListener dragStartListener;
        /**
         * Most recently created holder. onDestroyView calls clearViews on it, which drops the view
         * references of that holder only.
         */
        private QueueViewHolder lastHolder;
        public QueueViewHolder getLastHolder() {
            return this.lastHolder;
        }

        public void refreshItem(int index) {
            try {
                notifyItemChanged(reversePositionMap.get(Integer.valueOf(index)));
            } catch (Exception e) {
                Logger.logException(e);
            }

        }


        /**
         * Adapter position to list index. onBindViewHolder puts position→position, so a lookup for
         * a position that was never bound returns null and throws when unboxed. The callers catch
         * and log this.
         */
        private HashMap<Integer, Integer> positionMap;

        private HashMap<Integer, Integer> reversePositionMap;

        /**
         * Receives the final from and to positions of a drag. The -1 guard skips drags that have
         * no valid end. Each row between the two positions shifts by one, so all of them are
         * redrawn. For example, from 2 to 5 redraws rows 2, 3, 4 and 5.
         */
        @Override
        public void onItemMoved(int fromPosition, int toPosition) {
            if (fromPosition != -1 && toPosition != -1) {
                // moveTrack commits any pending swipe, moves the track in the service and
                // broadcasts "TrackRemoved" with queue_updated=true.
                moveTrack(positionMap.get(Integer.valueOf(fromPosition)), positionMap.get(Integer.valueOf(toPosition)));
                if (PlayerService.instance != null) {
                    // Inside the adapter, `tracks` is the adapter's own field, so this points the
                    // adapter at the list returned by the service rather than at a fresh copy.
                    tracks = PlayerService.instance.getQueue();
                }
                // Marks are rebuilt after every move, so a drag clears any rows marked for
                // deletion.
                refreshSelectionStates();
                int max;
                int min;
                if (fromPosition > toPosition) {
                    max = fromPosition;
                    min = toPosition;
                } else {
                    max = toPosition;
                    min = fromPosition;
                }

                for (int i = min; i <= max; i++) {
                    try {
                        notifyItemChanged(i);
                    } catch (Exception e) {
                        //Do nothing
                    }
                }
                Logger.logWarning("onItemMove", "Recycle List Adapter:Pos1 :" + fromPosition + " To: " + toPosition);
            }
        }

        /**
         * Used by undo to put a swiped row back. The position must lie between 0 and the current
         * size, or List.add throws; onRemove catches that.
         */
        public void addTrack(Track track, int position) {
            tracks.add(position, track);
            notifyItemInserted(position);
        }

        /**
         * Copies the fragment's snapshot at construction, so initQueue makes sure `tracks` is
         * non-null before building the adapter.
         */
        public QueueAdapter(Context context, ItemTouchSupport.DragStartListener dragStartListener) {
            this.tileSpan = 4;
            this.dragStartListener = dragStartListener;

            positionMap = new HashMap<Integer, Integer>();
            reversePositionMap = new HashMap<Integer, Integer>();

            tracks = new ArrayList<Track>(PlayerQueueFragment.this.tracks);
        }

        /**
         * Takes a fresh copy, so a swipe that removes rows from the adapter's list leaves the
         * fragment's snapshot as it was.
         */
        public void reload() {
            tracks = new ArrayList<Track>(PlayerQueueFragment.this.tracks);

            notifyDataSetChanged();
        }


        /**
         * Any earlier popup is dismissed, so at most one options popup is open. Its listener is
         * the hosting activity when that activity implements the listener interface, else the
         * static HomeActivity.instance, else none.
         */
        public void showItemMenu(final Track track, final int position, final QueueViewHolder holder, View v) {
            try {
                if (optionsPopup != null) {
                    optionsPopup.dismiss();
                }
                optionsPopup = new ConnectivityCallbacks(getActivity(), PlayerQueueFragment.this, track, showThreeDots, position);
                if (getActivity() instanceof ConnectivityCallbacks.ConnectivityListener) {
                    optionsPopup.setOptionsListener((ConnectivityCallbacks.ConnectivityListener) getActivity());
                } else {
                    if (HomeActivity.instance != null) {
                        optionsPopup.setOptionsListener(HomeActivity.instance);
                    }
                }
                optionsPopup.show(v);
                AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.PlayerQueue.toString(), AnalyticsKeys.AnalyticsAction.ThreeDotsSong.toString(), "", 0);
            } catch (Exception e) {
                Logger.logException(e);
            }

        }

        boolean skipArtLoading = false;

        /**
         * With showArtWork false the art is cleared to transparent, so only the play or equalizer
         * icon shows on the tile. Local tracks load a bitmap from their artwork URL. Other tracks
         * load their local image path with the default tile as placeholder, and a missing path
         * shows the default tile.
         */
        public void loadTileArt(final QueueViewHolder holder, final Track track, final int position, boolean showArtWork) {
            try {
                if (skipArtLoading) {
                    return;
                }
                if (!showArtWork) {
                    holder.mediaImage.setImageResource(android.R.color.transparent);
                } else {
                    if (track.isLocal()) {
                        if (track.getArtworkUrl() != null && holder.mediaImage != null) {
                            imageLoader.loadBitmap(track.getArtworkUrl(), new ImageLoader.ImageLoadCallback2() {

                                @Override
                                public void onFailed(Drawable drawable) {

                                }

                                @Override
                                public void onLoaded(Bitmap bitmap) {
                                    try {
                                        if (holder.mediaImage == null) {
                                            return;
                                        }
                                        // The bitmap arrives later, so the mark is checked again
                                        // when it lands. A row marked in the meantime shows the
                                        // plain default tile rather than the art.
                                        if (position < selectionStates.size() && selectionStates.get(position)) {
                                            holder.mediaImage.setImageResource(R.drawable.background_home_tile_album_default);
                                        } else {
                                            holder.mediaImage.setImageBitmap(bitmap);
                                        }
                                    } catch (Exception e) {
                                        Logger.logException(e);
                                    }

                                }
                            }, getContext());
                        } else {
                            holder.mediaImage.setImageResource(R.drawable.background_home_tile_album_default);
                        }

                    } else {
                        String path = track.getLocalImagePath();
                        if (path != null && holder.mediaImage != null) {
                            imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {

                                @Override
                                public void onError() {

                                }

                                @Override
                                public void onSuccess() {
                                    try {
                                        if (holder.mediaImage == null) {
                                            return;
                                        }
                                        // The loader sets the image itself. This only replaces it
                                        // with the default tile when the row was marked before
                                        // loading finished.
                                        if (position < selectionStates.size() && selectionStates.get(position)) {
                                            holder.mediaImage.setImageResource(R.drawable.background_home_tile_album_default);
                                        }
                                    } catch (Exception e) {
                                        Logger.logException(e);
                                    }
                                }
                            }, path, holder.mediaImage, R.drawable.background_home_tile_album_default);
                        } else {
                            holder.mediaImage.setImageResource(R.drawable.background_home_tile_album_default);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
                holder.mediaImage.setImageResource(R.drawable.background_home_tile_album_default);
            }

        }


        /**
         * Every row uses the same layout, so the type is always 0.
         */
        @Override
        public int getItemViewType(int position) {
            int viewType = 0;
            Logger.logMessage("getItemViewType ::::::::::::::::::::::::::::::::: " + position + " ::: " + viewType);
            return viewType;
        }


        /**
         * The tapped child decides how far up the row layout sits: the play and more buttons are
         * three levels below it, the details block and the artwork one level. The holder, track
         * and position come from the tags onBindViewHolder set on that row. It returns true only
         * for these ids, and local tracks get the info dialog instead of the options menu.
         */
        public boolean handleTap(View v) {
            RelativeLayout line = null;
            int vId = v.getId();
            if (vId == R.id.relativelayout_player_queue_line || vId == R.id.player_queue_line_button_play || vId == R.id.player_queue_line_button_more || vId == R.id.ll_item_details
            || vId ==R.id.player_queue_media_image) {

                if (vId == R.id.player_queue_line_button_play || vId == R.id.player_queue_line_button_more) {
                    line = ((RelativeLayout) v.getParent().getParent().getParent());
                } else if (vId == R.id.ll_item_details || vId==R.id.player_queue_media_image) {
                    line = ((RelativeLayout) v.getParent());
                } else {
                    line = ((RelativeLayout) v);
                }
                QueueViewHolder holder = (QueueViewHolder) line.getTag(R.id.view_tag_view_holder);
                Track track = (Track) line.getTag(R.id.view_tag_object);
                int position = (Integer) line.getTag(R.id.view_tag_position);
                if (track.isLocal()) {
                    try {
                        if (!getActivity().isFinishing()) {
                            CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
                            dialog.setMessage(AppUtils.getLocalizedText(getContext(), getResources().getString(R.string.local_song_message)));
                            dialog.setNegativeButton(AppUtils.getLocalizedText(getContext(), getResources().getString(R.string.ok)), null);
                            dialog.show();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                } else {

                    showItemMenu(track, position, holder, v);
                }
                return true;
            }

            return false;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            lastHolder = new QueueViewHolder(v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_player_queue_line, parent, false));
            return lastHolder;
        }

        /**
         * Swipe handling. An earlier pending removal is committed first, so only one removal waits
         * on the popup at a time. The row leaves only the adapter's list and selectionStates; the
         * service keeps the track until onRemoveConfirmed. pendingRemovePosition lets binding line
         * the rows up with the service indices in the meantime.
         */
        @Override
        public void onItemDismiss(int position) {
            try {
                if (undoBar != null) {
                    undoBar.commitPending();
                }
                pendingRemovePosition = position;
                int index = positionMap.get(position);
                Track item = tracks.get(index);
                // The popup receives the track and its list index before they are removed, because
                // onRemove needs both to put the row back.
                undoBar.show(recycleView, item, index);

                tracks.remove(index);
                selectionStates.remove(index);
                notifyItemRemoved(position);
                int first = layoutManager.findFirstVisibleItemPosition();
                int last = layoutManager.findLastVisibleItemPosition();
                Logger.logWarning("onItemMove", "Recycle List Adapter:Visible Position :" + first + " :: LastVisibleItem:" + last + " :: Deleted Position:" + index);
                // The rows below the gap now show different tracks, and the current-track
                // indicator may have moved. Everything from the removed index to the last visible
                // row is redrawn; for example, removing index 3 with row 9 last visible redraws
                // rows 3 through 9.
                for (int i = index; i <= last; i++) {
                    try {
                        notifyItemChanged(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Logger.logWarning("onItemMove", "Recycle List Adapter:onItemDismiss :" + index + " ::: " + position);

            } catch (Exception e) {
                Logger.logException(e);
            }

        }

        /**
         * Called for each step of a drag. It swaps the entries in the adapter's own list only; the
         * service changes once, in onItemMoved. Returning true accepts every step, even when the
         * swap failed and was logged.
         */
        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            try {
                Collections.swap(tracks, positionMap.get(fromPosition), positionMap.get(toPosition));

                Logger.logWarning("onItemMove", "Recycle List Adapter:Pos :" + fromPosition + " To: " + toPosition);
                notifyItemMoved(fromPosition, toPosition);
            } catch (Exception e) {
                Logger.logException(e);
            }

            return true;

        }

        @Override
        public int getItemCount() {
            return tracks.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Identity pairs keep refreshItem and the drag and swipe lookups working for every
            // position that has been bound.
            positionMap.put(position, position);
            reversePositionMap.put(position, position);
            Logger.logMessage("Position :::::::::::::::::::::::: " + position + " >>> " + position);
            final QueueViewHolder trackViewHolder = (QueueViewHolder) holder;
            final Track track = tracks.get(position);
            //bind view holders
            trackViewHolder.lineLayout.setTag(R.id.view_tag_view_holder, trackViewHolder);
            // The holder tag on the text and play views holds the position here, while the row
            // layout holds the holder under the same key. onClick reads the holder from the row
            // layout.
            trackViewHolder.topText.setTag(R.id.view_tag_view_holder, position);
            trackViewHolder.playButton.setTag(R.id.view_tag_view_holder, position);
            trackViewHolder.subtitleText.setTag(R.id.view_tag_view_holder, position);
            trackViewHolder.deleteButton.setVisibility(View.GONE);
            trackViewHolder.dragHandle.setVisibility(View.VISIBLE);
            trackViewHolder.mediaImage.setVisibility(View.VISIBLE);
            trackViewHolder.playButton.setVisibility(View.VISIBLE);
            // In low data mode the more button is hidden on every row.
            if (userSettings.isLowDataMode()) {
                trackViewHolder.moreButton.setVisibility(View.GONE);
            } else {
                trackViewHolder.moreButton.setVisibility(View.VISIBLE);
            }
            boolean showOverlay = true;

            if (track != null) {
                Logger.logWarning("ID", "Track Id:" + track.getId());
                if (PlayerService.instance != null) {
                    int currentIndex = PlayerService.instance.getCurrentIndex();
                    Track currentTrack = PlayerService.instance.getCurrentTrack();
                    if (currentTrack != null) {
                        Logger.logWarning("ID", "Track Id: Current Playing: " + currentTrack.getId());
                    }
                    boolean outOfRemovalRange = false;

                    // A pending swipe-removal shifts the queue positions below it by one.
                    int requiredPosition = position;
                    // While a swipe waits on the popup, the adapter is one row shorter than the
                    // service queue. Rows at or past the gap therefore compare against service
                    // index position + 1. For example, with a pending removal at 2 and current
                    // index 5, row 4 is highlighted. If the pending row is itself the current
                    // track, no row is highlighted.
                    if (currentIndex == pendingRemovePosition) {
                        outOfRemovalRange = false;
                    } else if (position >= pendingRemovePosition && pendingRemovePosition != -1) {
                        requiredPosition = position + 1;
                        outOfRemovalRange = true;
                    } else {
                        outOfRemovalRange = true;
                    }

                    if (outOfRemovalRange && currentTrack != null && currentIndex == requiredPosition) {
                        trackViewHolder.playButton.setVisibility(View.VISIBLE);
                        try {
                            if (selectionStates.get(position)) {
                                trackViewHolder.lineLayout.setBackgroundColor(PlayerQueueFragment.this.getResources().getColor(R.color.player_queue_selected_background));
                            } else {
                                trackViewHolder.lineLayout.setBackgroundColor(PlayerQueueFragment.this.getResources().getColor(R.color.transparent));

                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                        // The current row shows a spinner while the track initializes. While
                        // playing it shows an animated equalizer and a selected play button, which
                        // handleItemPlay reads as "playing". In any other state it shows the pause
                        // icon. showOverlay is false only while playing, so the artwork is cleared
                        // under the equalizer.
                        if (PlayerService.instance.getState() == PlayerService.PlaybackState.INTIALIZED) {
                            trackViewHolder.loadingIndicator.setVisibility(View.VISIBLE);
                            trackViewHolder.playButton.setImageDrawable(null);
                            trackViewHolder.playButton.setVisibility(View.GONE);
                            trackViewHolder.playButton.setSelected(false);
                            showOverlay = true;
                        } else if (PlayerService.instance.getState() == PlayerService.PlaybackState.PLAYING) {

                            trackViewHolder.loadingIndicator.setVisibility(View.GONE);
                            AnimationDrawable anim = (AnimationDrawable) ContextCompat.getDrawable(getContext(),R.drawable.ic_equalizer_white_36dp);
                            trackViewHolder.playButton.setImageDrawable(anim);
                            anim.start();
                            trackViewHolder.playButton.setVisibility(View.VISIBLE);
                            trackViewHolder.playButton.setSelected(true);
                            showOverlay = false;
                        } else {
                            trackViewHolder.loadingIndicator.setVisibility(View.GONE);
                            trackViewHolder.playButton.setImageResource(R.drawable.ic_equalizer_pause);
                            trackViewHolder.playButton.setVisibility(View.VISIBLE);
                            trackViewHolder.playButton.setSelected(false);
                            showOverlay = true;
                        }
                    } else {
                        trackViewHolder.loadingIndicator.setVisibility(View.GONE);
                        trackViewHolder.playButton.setVisibility(View.INVISIBLE);
                        try {
                            if (selectionStates.get(position)) {
                                trackViewHolder.lineLayout.setBackgroundColor(PlayerQueueFragment.this.getResources().getColor(R.color.player_queue_selected_background));
                            } else {
                                trackViewHolder.lineLayout.setBackgroundColor(PlayerQueueFragment.this.getResources().getColor(R.color.transparent));

                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                        trackViewHolder.playButton.setImageDrawable(null);
                        trackViewHolder.playButton.setVisibility(View.GONE);
                        trackViewHolder.playButton.setSelected(false);
                        showOverlay = true;
                    }
                } else {
                    trackViewHolder.loadingIndicator.setVisibility(View.GONE);
                    trackViewHolder.playButton.setVisibility(View.INVISIBLE);
                    try {
                        if (selectionStates.get(position)) {
                            trackViewHolder.lineLayout.setBackgroundColor(PlayerQueueFragment.this.getResources().getColor(R.color.player_queue_selected_background));
                        } else {
                            trackViewHolder.lineLayout.setBackgroundColor(PlayerQueueFragment.this.getResources().getColor(R.color.transparent));

                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                    trackViewHolder.playButton.setImageDrawable(null);
                    trackViewHolder.playButton.setVisibility(View.GONE);
                    trackViewHolder.loadingIndicator.setVisibility(View.GONE);
                    trackViewHolder.playButton.setSelected(false);
                }

                trackViewHolder.lineLayout.setTag(R.id.view_tag_object, track);
                trackViewHolder.lineLayout.setTag(R.id.view_tag_position, position);
                trackViewHolder.topText.setTag(R.id.view_tag_position, position);
                trackViewHolder.playButton.setTag(R.id.view_tag_position, position);
                trackViewHolder.subtitleText.setTag(R.id.view_tag_position, position);
                trackViewHolder.topText.setText(track.getTitle());

                trackViewHolder.typeIcon.setImageResource(R.drawable.icon_main_settings_music);
                trackViewHolder.subtitleText.setText(AppUtils.formatSubtitle(getActivity(), track.getArtistName()));

                try {
                    // A marked row shows the check-mark image instead of its artwork. Rows with no
                    // entry at this position throw, and the exception is printed and swallowed.
                    if (selectionStates.get(position)) {
                        trackViewHolder.mediaImage.setImageResource(R.drawable.background_player_queue_album_right_mark);
                    } else {
                        loadTileArt(trackViewHolder, track, position, showOverlay);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (getActivity() != null ) {
                        long start = System.currentTimeMillis();
                        // The cache state is looked up synchronously for every bind; the time it
                        // takes is logged.
                        CacheStatus.CacheState cacheState = DownloadStateManager.getDownloadState("" + track.getId());
                        Logger.logMessage("Track Cache State :::::::::::: " + (System.currentTimeMillis() - start));
                        trackViewHolder.cacheProgress.setNotCachedStateVisibility(true);
                        trackViewHolder.cacheProgress.setisDefualtImageGray(true);
                        trackViewHolder.cacheProgress.setData(track.getId(), track.getAlbumId(), 0L, false, MediaType.TRACK);
                        trackViewHolder.cacheProgress.showProgressOnly(true);
                        try {
                            trackViewHolder.cacheProgress.setCacheState(cacheState);

                            trackViewHolder.cacheProgress.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    downloadTrack(track);
                                    AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.PlayerQueue.toString(), AnalyticsKeys.AnalyticsAction.Download.toString(), AnalyticsKeys.AnalyticsAction2.Song.toString(), 0);
                                }
                            });

                            // In low data mode, a non-local track that is not cached gets a
                            // disabled row and a visible overlay. Tapping the overlay shows the
                            // offline message when the device is offline. Cached and local tracks
                            // stay enabled. Because holders are recycled, both branches set the
                            // enabled state and the overlay visibility explicitly.
                            if(userSettings.isLowDataMode() && cacheState!=CacheStatus.CacheState.CACHED){
                                if(userSettings.isLowDataMode()&& !track.isLocal())
                                {
                                    trackViewHolder.lineLayout.setEnabled(false);
                                    trackViewHolder.disableView.setVisibility(View.VISIBLE);
                                    trackViewHolder.disableView.setOnClickListener(this);
                                }else{
                                    trackViewHolder.lineLayout.setEnabled(true);
                                    trackViewHolder.disableView.setVisibility(View.GONE);
                                }
                            }else{
                                trackViewHolder.lineLayout.setEnabled(true);
                                trackViewHolder.disableView.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            }
                    }

                } catch (Exception e) {
                    Logger.logException(e);
                }
                trackViewHolder.lineLayout.setOnClickListener(this);
                // Edit mode wires the delete button and clears the long-click on the text block.
                // Otherwise the more, artwork and play buttons get this adapter as their click
                // listener. Listeners from the other mode remain on a recycled holder.
                if (isEditMode) {
                    trackViewHolder.deleteButton.setOnClickListener(this);
                    ((LinearLayout) trackViewHolder.topText.getParent()).setOnLongClickListener(null);
                } else {
                    trackViewHolder.moreButton.setOnClickListener(this);
                    trackViewHolder.mediaImage.setOnClickListener(this);
                    trackViewHolder.playButton.setOnClickListener(this);
                }
                trackViewHolder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent ev) {
                        Logger.logWarning("onTouch", "onTouch Event:" + ev.getAction());
                        // A drag starts as soon as the finger touches the handle. Returning true
                        // keeps the event stream, so ACTION_UP arrives here. On release, any
                        // pending rebuild is dropped and a new one is scheduled 1 s later.
                        if (MotionEventCompat.getActionMasked(ev) == MotionEvent.ACTION_DOWN) {
                            dragStartListener.startDrag(trackViewHolder);
                        } else if (MotionEventCompat.getActionMasked(ev) == MotionEvent.ACTION_UP) {

                            handler.removeCallbacks(refreshQueueRunnable);
                            handler.postDelayed(refreshQueueRunnable, 1000);
                            return false;
                        }
                        return true;
                    }
                });
            }
            Logger.logMessage("Position :::::::::::::::::::::::: End " + position + " >>> " + position);

        }

        @Override
        public void onClick(View v) {
            int id = v.getId();

            // Committing a pending swipe first makes adapter positions equal service indices again
            // before a tap is turned into a play or delete action.
            if (undoBar != null) {
                undoBar.commitPending();
            }
            if (id == R.id.relativelayout_player_queue_line) {
                Map<String, String> myMap = new HashMap<String, String>();
                myMap.put(AnalyticsKeys.AnalyticsAction3.ActionTaken.toString(), AnalyticsKeys.AnalyticsKey.SongByTap.toString());
                AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsKey.PlayerQueueViewed.toString(), myMap);

                RelativeLayout line = ((RelativeLayout) v);
                QueueViewHolder holder = (QueueViewHolder) line.getTag(R.id.view_tag_view_holder);
                int position = (Integer) line.getTag(R.id.view_tag_position);
                if (PlayerService.instance != null) {
                    handleItemPlay(position, holder);
                }
            } else if (id == R.id.player_queue_line_top_text || id == R.id.player_queue_line_button_play || id == R.id.player_queue_text_media_type_and_name) {
                View line = null;
                if (id == R.id.player_queue_text_media_type_and_name) {
                    line = (View) v.getParent().getParent().getParent();
                } else {
                    line = (View) v.getParent().getParent().getParent();
                }
                QueueViewHolder holder = (QueueViewHolder) line.getTag(R.id.view_tag_view_holder);
                int position = (Integer) line.getTag(R.id.view_tag_position);
                if (PlayerService.instance != null) {
                    handleItemPlay(position, holder);
                }
            } else if (id == R.id.player_queue_line_button_delete) {
                Map<String, String> myMap = new HashMap<String, String>();
                myMap.put(AnalyticsKeys.AnalyticsAction3.ActionTaken.toString(), AnalyticsKeys.AnalyticsKey.DeleteSong.toString());
                AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsKey.PlayerQueueViewed.toString(), myMap);
                RelativeLayout line = (RelativeLayout) v.getParent().getParent();
                int position = (Integer) line.getTag(R.id.view_tag_position);

                // Deletion by button: the service is called with the row position, the queue is
                // re-read, the marks are reset, and the list reloads.
                PlayerService.instance.getTrackAt(position);
                tracks = PlayerService.instance.getQueue();
                refreshSelectionStates();
                Logger.logWarning("Notify", "Notify:::::::::: player_queue_line_button_delete");
                reload();
            } else if (id == R.id.player_queue_line_button_more) {
                handleTap(v);
            } else if (id == R.id.view_disable) {
                if (!AppUtils.isOnline()) {
                    AppUtils.showOfflineMessage(getActivity());
                }
            }else if (id == R.id.player_queue_media_image) {
                // An artwork tap runs the flip animation, whose listener toggles the row's mark at
                // the halfway point.
                new RemoveAnimationListener((ImageView)v);
            }
        }

        /**
         * Besides holding the row's views, it highlights a row while it is being dragged: light
         * gray when picked up, cleared to transparent when released.
         */
        public class QueueViewHolder extends RecyclerView.ViewHolder implements ItemTouchTarget {
            public RelativeLayout lineLayout;
            public ImageView playButton;
            public LanguageTextView topText;
            public ImageView typeIcon;
            public LanguageTextView subtitleText;
            public ImageButton moreButton;
            public ProgressBar loadingIndicator;
            public CustomCacheStateProgressBar cacheProgress;
            public ImageButton deleteButton;
            public LinearLayout dragHandle;
            public ImageView mediaImage;
            public View disableView;

            public QueueViewHolder(View view) {
                super(view);
                lineLayout = (RelativeLayout) view.findViewById(R.id.relativelayout_player_queue_line);
                playButton = (ImageView) view.findViewById(R.id.media_details_track_button_play);
                topText = (LanguageTextView) view.findViewById(R.id.player_queue_line_top_text);
                typeIcon = (ImageView) view.findViewById(R.id.player_queue_media_image_type);
                subtitleText = (LanguageTextView) view.findViewById(R.id.player_queue_text_media_type_and_name);
                moreButton = (ImageButton) view.findViewById(R.id.player_queue_line_button_more);
                loadingIndicator = (ProgressBar) view.findViewById(R.id.player_queu_loading_indicator_handle);
                cacheProgress = (CustomCacheStateProgressBar) view.findViewById(R.id.player_queue_progress_cache_state);
                // The cache indicator is styled once per holder, so binding only sets its data and
                // state.
                cacheProgress.setBlackIconOnly(true);
                cacheProgress.setPaddingValue((int) getResources().getDimension(R.dimen.download_progress_padding));
                deleteButton = (ImageButton) view.findViewById(R.id.player_queue_line_button_delete);
                dragHandle = (LinearLayout) view.findViewById(R.id.player_queue_media_drag_handle);
                mediaImage = (ImageView) view.findViewById(R.id.player_queue_media_image);
                disableView = view.findViewById(R.id.view_disable);
            }

            /**
             * Drops every view reference. onDestroyView calls it on the last created holder.
             */
            public void clearViews() {
                lineLayout = null;
                playButton = null;
                topText = null;
                typeIcon = null;
                subtitleText = null;
                moreButton = null;
                loadingIndicator = null;
                cacheProgress = null;
                deleteButton = null;
                dragHandle = null;
                mediaImage = null;
                disableView = null;
            }

            @Override
            public void onItemClear() {
                itemView.setBackgroundColor(0);
            }

            @Override
            public void onItemSelected() {
                itemView.setBackgroundColor(Color.LTGRAY);
            }
        }
    }

    /**
     * Two-phase flip on a row's artwork. to_middle runs first; when it ends, the mark is toggled
     * and the image swapped, and from_middle plays. When that ends, the row is rebound. The
     * constructor starts the first phase itself, so creating the object is all a caller does.
     */
    private class RemoveAnimationListener implements Animation.AnimationListener {

        private Animation toMiddleAnimation;
        private Animation fromMiddleAnimation;
        private ImageView imageView;


        public RemoveAnimationListener(ImageView imageView) {
            this.toMiddleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.to_middle);
            this.toMiddleAnimation.setAnimationListener(this);
            this.fromMiddleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.from_middle);
            this.fromMiddleAnimation.setAnimationListener(this);
            this.imageView = imageView;
            this.imageView.clearAnimation();
            this.imageView.setAnimation(toMiddleAnimation);
            this.imageView.startAnimation(toMiddleAnimation);
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The artwork sits four levels below the view carrying the holder, position and track
            // tags read here.
            View line = (View) imageView.getParent().getParent().getParent().getParent();
            QueueAdapter.QueueViewHolder holder = (QueueAdapter.QueueViewHolder) line.getTag(R.id.view_tag_view_holder);
            int position = (Integer) line.getTag(R.id.view_tag_position);
            if (this.toMiddleAnimation == animation) {
                if(selectionStates != null && selectionStates.size() > position){
                    Logger.logWarning("mTrackRemoveState", "mTrackRemoveState ::::: In TrackList: mTrackRemoveState.size():"+selectionStates.size()+" position:"+position);

                    // Marking swaps in the check image. Unmarking also unchecks select-all; the
                    // current track then gets a transparent tile so its equalizer shows, while
                    // other rows reload their art.
                    if (!selectionStates.get(position)) {
                        selectionStates.set(position, true);
                        imageView.setImageResource(R.drawable.background_player_queue_album_right_mark);
                        updateHeader(true);
                    } else {
                        selectAllCheckBox.setChecked(false);
                        selectionStates.set(position, false);
                        if (PlayerService.instance.getCurrentIndex() == position) {
                            holder.mediaImage.setImageResource(android.R.color.transparent);

                        } else {
                            Track track = (Track) line.getTag(R.id.view_tag_object);
                            loadArtwork(holder, track);
                        }
                    }
                    // If any row is still marked, the select-all, cancel and delete controls show
                    // instead of the hint. When the last mark is removed, the hint returns.
                    // select-all is unchecked only as it becomes visible.
                    boolean isAnySelected = false;
                    for (boolean selected : selectionStates) {
                        if (selected) {
                            isAnySelected = true;
                            break;
                        }
                    }
                    if (isAnySelected) {
                        optionBar.setVisibility(View.GONE);
                        removeHintText.setVisibility(View.GONE);
                        if (selectAllCheckBox.getVisibility() != View.VISIBLE) {
                            selectAllCheckBox.setChecked(false);
                        }
                        selectAllCheckBox.setVisibility(View.VISIBLE);
                        cancelSelection.setVisibility(View.VISIBLE);
                        deleteSelected.setVisibility(View.VISIBLE);
                        updateHeader(true);
                    } else {
                        optionBar.setVisibility(View.GONE);
                        removeHintText.setVisibility(View.VISIBLE);
                        selectAllCheckBox.setVisibility(View.INVISIBLE);
                        cancelSelection.setVisibility(View.GONE);
                        deleteSelected.setVisibility(View.GONE);
                        updateHeader(false);
                    }
                    imageView.clearAnimation();
                    imageView.setAnimation(fromMiddleAnimation);
                    imageView.startAnimation(fromMiddleAnimation);
                }else{
                    Logger.logWarning("mTrackRemoveState", "mTrackRemoveState ::::: Out of TrackList: mTrackRemoveState.size():"+selectionStates.size()+" position:"+position);

                }

            } else if (this.fromMiddleAnimation == animation) {
                // The second phase is over, so the row is rebound to match the state that was
                // toggled at the midpoint.
                adapter.refreshItem(position);
            }

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        /**
         * Reloads the art from the track's local image path with the default tile as placeholder.
         * A null path, or any exception, leaves the default tile.
         */
        public void loadArtwork(QueueAdapter.QueueViewHolder holder, Track track) {
            try {
                String path = track.getLocalImagePath();
                if (path != null && holder.mediaImage != null) {
                    imageLoader.loadImage(null, path, holder.mediaImage, R.drawable.background_home_tile_album_default);
                } else {
                    holder.mediaImage.setImageResource(R.drawable.background_home_tile_album_default);
                }
            } catch (Exception e) {
                Logger.logException(e);
                holder.mediaImage.setImageResource(R.drawable.background_home_tile_album_default);
            }

        }
    }


    /**
     * Adapter position of the swiped row that waits on the undo popup, or -1 when none is pending.
     * onItemDismiss sets it, onRemove and onRemoveConfirmed reset it, and onBindViewHolder reads
     * it to offset the current-track match.
     */
    private int pendingRemovePosition = -1;

    /**
     * The root consumes every touch, so touches on empty parts of the page do not fall through to
     * views underneath.
     */
    private void setupViews(View rootView) {
        isEditMode = false;
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        getResources().getDimensionPixelSize(R.dimen.home_tiles_spacing_vertical);
        recycleView = (RecyclerView) rootView.findViewById(R.id.recycleView1);
        int screenWidth;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT < 13) // Display.getSize() needs API 13
            screenWidth = display.getWidth();
        else {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
        }

        titleText = (TitleTextView) rootView.findViewById(R.id.player_queue_title_bar_text);
        queueCountText = (TitleTextView) rootView.findViewById(R.id.tvQueueCount);
        options_button = (ImageButton) rootView.findViewById(R.id.player_queue_title_bar_button_options);
        options_button.setOnClickListener(this);
        done_button = (Button) rootView.findViewById(R.id.player_queue_title_bar_button_done);
        done_button.setOnClickListener(this);
        optionBar = (RelativeLayout) rootView.findViewById(R.id.player_queue_remove_option_bar);

        ImageView saveAll = (ImageView) rootView.findViewById(R.id.player_queue_options_save_all_offline);
        saveAll.setOnClickListener(this);
        ImageView clearQueue = (ImageView) rootView.findViewById(R.id.player_queue_options_clear_queue);
        clearQueue.setOnClickListener(this);
        ImageView saveAsPlaylist = (ImageView) rootView.findViewById(R.id.player_queue_options_save_as_playlist);
        saveAsPlaylist.setOnClickListener(this);
        ImageView moreButton = ((ImageView) rootView.findViewById(R.id.player_queue_title_bar_button_more));
        moreButton.setOnClickListener(this);
        ((ImageView) rootView.findViewById(R.id.player_queue_title_bar_button_clear)).setOnClickListener(this);

        ImageView backButton = ((ImageView) rootView.findViewById(R.id.ivBackArrow));
        backButton.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        backButton.setOnClickListener(this);
        removeHintText = ((TextView) rootView.findViewById(R.id.player_queue_textview_remove_hint));
        selectAllCheckBox = ((CheckBox) rootView.findViewById(R.id.player_queue_chkbox_select_all));
        cancelSelection = ((TextView) rootView.findViewById(R.id.player_queue_textview_cancel_selection));
        cancelSelection.setOnClickListener(this);
        deleteSelected = ((TextView) rootView.findViewById(R.id.player_queue_textview_delete_selected));
        deleteSelected.setOnClickListener(this);
        // Checking select-all has no effect here; marks are set through the select-all icon in
        // onClick.
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        View downloadAll = rootView.findViewById(R.id.txt_download_all);
        downloadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadAll();
                AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.PlayerQueue.toString(), AnalyticsKeys.AnalyticsAction.Download.toString(), AnalyticsKeys.AnalyticsAction2.All.toString(), 0);
            }
        });
    }

    /**
     * Stops early when offline or when the queue is empty. The loop leaves noItenmsCached true
     * only when every track is local, and allCached true only when every non-local track is
     * already cached. Once a track is found uncached, the lookup is skipped for the rest. For
     * example, [local, cached, uncached] clears both flags, so caching starts unless auto-save is
     * on.
     */
    private void downloadAll(){
        if (ensureConnected(1002)) {
            return;
        }
        AppPreferences settings = AppPreferences.getInstance(getActivity());
        if (tracks == null || tracks.size() <= 0) {
            return;
        }

        boolean allCached = true;
        boolean noItenmsCached = true;
        for (Track track : tracks) {
            if (!track.isLocal()) {
                if (allCached && DownloadStateManager.getDownloadState("" + track.getId()) != CacheStatus.CacheState.CACHED) {
                    noItenmsCached = false;
                    allCached = false;
                } else {
                    noItenmsCached = false;
                }
            }
        }
        if (noItenmsCached) {
            AppUtils.makeToast(getActivity(), getString(R.string.local_song_message), Toast.LENGTH_SHORT).show();
            return;
        }
        if (allCached) {
            AppUtils.makeToast(getActivity(), getString(R.string.player_queue_error_all_available_offline), Toast.LENGTH_SHORT).show();
            return;
        } else if (settings.isAutoSaveOn()) {
            AppUtils.makeToast(getActivity(), getString(R.string.player_queue_error_auto_save_on), Toast.LENGTH_SHORT).show();
            return;
        }

        AudioCacheHelper.cacheTracks(getActivity(), tracks);
        AppUtils.openCacheOptions(getActivity(),
                AnalyticsKeys.LongPressSource.PlayerQueue
                        .toString(), tracks);
    }

    /**
     * An advertisement is playing: the tapped track is passed to playTrack directly, both rows
     * refresh, and a toast explains the ad. A different row: playback jumps there, and the old and
     * new rows refresh. The current row while playing: the play button's selected flag, set at
     * bind time, chooses pause or resume. The current row while not playing: nothing happens.
     */
    private void handleItemPlay(int position, QueueAdapter.QueueViewHolder holder) {

        if (PlayerService.instance != null) {

            if (PlayerService.instance.isAdPlaying()) {
                int currentIndex = PlayerService.instance.getCurrentIndex();
                if (currentIndex != -1) {
                    adapter.refreshItem(currentIndex);
                }
                PlayerService.instance.playTrack(tracks.get(position));
                adapter.refreshItem(position);
                AppUtils.makeToast(getActivity(), getString(R.string.txt_playing_advertisement), Toast.LENGTH_SHORT).show();
            } else if (PlayerService.instance.getCurrentIndex() != position) {
                int currentIndex = PlayerService.instance.getCurrentIndex();
                PlayerService.instance.playFromPosition(position);
                if (currentIndex != -1) {
                    adapter.refreshItem(currentIndex);
                }
                adapter.refreshItem(position);
            } else if (PlayerService.instance.isPlaying()) {
                if (holder.playButton.isSelected()) {
                    PlayerService.instance.pause();
                    holder.playButton.setImageResource(R.drawable.ic_equalizer_pause);
                    holder.playButton.setVisibility(View.VISIBLE);
                    holder.playButton.setSelected(false);
                } else {
                    PlayerService.instance.resume();
                    AnimationDrawable anim = (AnimationDrawable) ContextCompat.getDrawable(getContext(),R.drawable.ic_equalizer_white_36dp);
                    holder.playButton.setImageDrawable(anim);
                    anim.start();
                    holder.playButton.setVisibility(View.VISIBLE);
                    holder.playButton.setSelected(true);
                }
            }


        }

    }

    /**
     * Local tracks are dropped before the playlist dialog opens. The dialog opens even if nothing
     * remains, so saveAsPlaylist rejects all-local queues beforehand.
     */
    private void addToPlaylist(List<Track> tracks) {
        List<Track> tracksList = new ArrayList<Track>();
        if (tracks != null && tracks.size() > 0) {
            for (int i = 0; i < tracks.size(); i++) {
                if (!tracks.get(i).isLocal()) {
                    tracksList.add(tracks.get(i));
                }
            }
        }
        PlaylistDialog.newInstance(tracksList, false, AnalyticsKeys.AnalyticsEvent.PlaylistDetail.toString()).show(fragmentManager, "PlaylistDialogFragment");
        AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.MusicPlayerQueue.toString(), AnalyticsKeys.AnalyticsAction3.AddToPlaylist.toString(), "", 0);

    }

    /**
     * With no rows marked, the title is the localized queue title and the detail is the service
     * queue size. For example, 1 gives "1 Song", 7 gives "7 Songs", and no service gives "0". With
     * marks, the title is the number marked and the detail is "", which hides the count view.
     */
    private void updateHeader(boolean fromCache) {
        String title, details = "";
        int count = 0;
        if (selectionStates != null && selectionStates.size() > 0) {
            for (int i = 0; i < selectionStates.size(); i++) {
                if (selectionStates.get(i)) {
                    count++;
                }
            }
        }
        if (count == 0) {
            if (PlayerService.instance != null) {
                count = PlayerService.instance.getQueueSize();
                if (count > 0) {
                    title = AppUtils.getLocalizedText(getActivity(), getResources().getString(R.string.player_queue_title_1));
                    details = "" + count;
                    if (count == 1) {
                        details = details + " Song";
                    } else {
                        details = details + " Songs";
                    }
                } else {
                    title = AppUtils.getLocalizedText(getActivity(), getResources().getString(R.string.player_queue_title_1));
                    details = "0";
                }
            } else {
                title = AppUtils.getLocalizedText(getActivity(), getResources().getString(R.string.player_queue_title_1));
                details = "0";
            }

        } else {
            title = "" + count;
        }
        setTitleAndCount(title, details);
        try {
            // An empty service queue closes the queue page, so clearing or deleting the last track
            // also minimizes the player.
            if (PlayerService.instance != null && PlayerService.instance.getQueueSize() == 0) {
                minimizePlayer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The arguments are the from and to indices of a drag. A pending swipe is committed first so
     * that service indices match the list. Afterwards a "TrackRemoved" broadcast with
     * queue_updated=true tells other listeners that the order changed.
     */
    private void moveTrack(int max, int min) {
        if (undoBar != null) {
            undoBar.commitPending();
        }
        moveInService(max, min);
        Logger.logWarning("Notify", "Notify::::::::::  setDropListener Count:" + tracks.size() );
        Intent removeTrack = new Intent("TrackRemoved");
        removeTrack.putExtra("removedTrackid", "0");
        removeTrack.putExtra("queue_updated", true);
        getContext().sendBroadcast(removeTrack);


    }


    /**
     * Called from the local-song-deleted broadcast. The position is bounds-checked against the
     * snapshot. Only the snapshot and the marks lose the row; the service is not called here.
     */
    private void removeTrackAt(int pos) {
        if (pos < tracks.size()) {
            tracks.remove(pos);
            selectionStates.remove(pos);
            adapter.reload();
        }
    }

    /**
     * Clears every mark but keeps the list length, redraws all rows and restores the hint in place
     * of the selection controls.
     */
    private void cancelSelection() {
        try {
            for (int i = 0; i < selectionStates.size(); i++) {
                selectionStates.set(i, false);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            optionBar.setVisibility(View.GONE);
            updateHeader(true);
            removeHintText.setVisibility(View.VISIBLE);
            selectAllCheckBox.setVisibility(View.INVISIBLE);
            cancelSelection.setVisibility(View.GONE);
            deleteSelected.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sizes the main layout to the screen height minus the status bar height.
     */
    private void adjustLayoutHeight() {
        int screenHeight = AppUtils.getScreenHeight(getActivity());
        LinearLayout mainlayout = ((LinearLayout) rootView.findViewById(R.id.llDetails));
        mainlayout.getLayoutParams().height = screenHeight - AppUtils.getStatusBarHeight(getActivity());

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue and close receivers are registered here and unregistered in onDestroyView.
        // onCreateView registers them again when the fragment gets a new view.
        instance = this;
        userSettings = AppPreferences.getInstance(getActivity());
        imageLoader = ImageLoader.getInstance(getContext());
        AdManager.loadAd(AdUnits.AdSlot.Player_Queue);
        registerQueueReceiver();
        fragmentManager = getFragmentManager();
        registerCloseReceiver();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // onDestroyView nulls imageLoader, so a null here means the view was destroyed earlier.
        // The static instance and both receivers must then be set up again.
        if (imageLoader == null) {
            instance = this;
            imageLoader = ImageLoader.getInstance(getContext());
            registerQueueReceiver();
            registerCloseReceiver();
        }
        // rootView is nulled in onDestroyView, so the reuse branch runs only when onCreateView is
        // called again without a destroy in between. The view is then detached from its old parent
        // before being returned.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.fragment_queue_new, container, false);
                adjustLayoutHeight();
                setupViews(rootView);
                // Without a running service, the adapter, layout manager and touch helper are
                // never built. Later code therefore checks adapter for null in most places.
                if (PlayerService.instance != null) {
                    try {
                        ProgressBar progressBar1 = (ProgressBar) rootView.findViewById(R.id.progressBar1);
                        progressBar1.setVisibility(View.GONE);
                        initQueue();
                        onQueueUpdated();
                        adapter.reload();
                        updateHeader(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                undoBar = new UndoPopup(getContext(), this);
                rootView.findViewById(R.id.txt_save_as_playlist).setOnClickListener(this);
            }catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            ((ViewGroup) AppUtils.getParentView(rootView)).removeView(rootView);
        }

        return rootView;
    }


    /**
     * Unregisters the queue and close receivers, detaches the adapter and nulls the view fields
     * and the image loader. The null imageLoader is the signal onCreateView uses to set everything
     * up again.
     */
    @Override
    public void onDestroyView() {
        instance = null;
        try {
            if (queueReceiver != null)
                getActivity().unregisterReceiver(queueReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        unregisterCloseReceiver();
        AppUtils.handleOutOfMemory();
        try {
            if (adapter != null && adapter.getLastHolder() != null) {
                adapter.getLastHolder().clearViews();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            recycleView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        recycleView = null;
        adapter = null;
        rootView = null;
        selectAllCheckBox = null;
        optionBar = null;
        undoBar = null;
        deleteSelected = null;
        done_button = null;
        toolbar = null;
        options_button = null;
        titleText = null;
        cancelSelection = null;
        removeHintText = null;
        menu = null;
        itemTouchHelper = null;
        imageLoader = null;
        super.onDestroyView();
    }

    /**
     * The play state receiver lives only while the fragment is resumed. Nulling it lets onResume
     * register a fresh one.
     */
    @Override
    public void onPause() {
        try {
            if (playStateReceiver != null) {
                getActivity().unregisterReceiver(playStateReceiver);
                playStateReceiver = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        super.onPause();
    }

    /**
     * Only the positive button clears the queue, through clearQueue. The event is logged when the
     * dialog opens, not when it is confirmed.
     */
    private void showClearAllDialog() {
        try {
            if (!getActivity().isFinishing()) {
                final CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
                dialog.setMessage(AppUtils.getLocalizedText(getActivity(), getResources().getString(R.string.player_queue_message_confirm_clear_all)));
                dialog.setPositiveButton(AppUtils.getLocalizedText(getActivity(), getResources().getString(R.string.player_queue_message_confirm_clear_all_ok)), new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearQueue();

                    }
                });

                dialog.setNegativeButton(AppUtils.getLocalizedText(getActivity(), getResources().getString(R.string.player_queue_message_confirm_clear_all_cancel)), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                Map<String, String> myMap = new HashMap<String, String>();
                myMap.put(AnalyticsKeys.AnalyticsAction3.ActionTaken.toString(), AnalyticsKeys.AnalyticsKey.ClearQueue.toString());
                AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsKey.PlayerQueueViewed.toString(), myMap);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    private void showClearSelectedDialog() {
        try {
            if (!getActivity().isFinishing()) {
                final CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
                dialog.setMessage(AppUtils.getLocalizedText(getActivity(), getResources().getString(R.string.player_queue_message_confirm_clear_selected_songs)));
                dialog.setPositiveButton(AppUtils.getLocalizedText(getActivity(), getResources().getString(R.string.player_queue_message_confirm_clear_selected_songs_ok)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelectedSongs();
                    }
                });

                dialog.setNegativeButton(AppUtils.getLocalizedText(getActivity(), getResources().getString(R.string.player_queue_message_confirm_clear_all_cancel)), new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                Map<String, String> myMap = new HashMap<String, String>();
                myMap.put(AnalyticsKeys.AnalyticsAction3.ActionTaken.toString(), AnalyticsKeys.AnalyticsKey.ClearQueue.toString());
                AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsKey.PlayerQueueViewed.toString(), myMap);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Indices of marked rows are collected in ascending order; removePositions walks them from the
     * end. For marks at 1 and 4 it handles 4 first, so index 1 still names the same track.
     * Afterwards the queue is re-read, the marks are reset and the selection controls are hidden.
     */
    private void deleteSelectedSongs() {
        AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.PlayerQueue.toString(), AnalyticsKeys.AnalyticsAction.Delete.toString(), AnalyticsKeys.AnalyticsAction2.Song.toString(), 0);
        Map<String, String> myMap = new HashMap<String, String>();
        myMap.put(AnalyticsKeys.AnalyticsAction3.ActionTaken.toString(), AnalyticsKeys.AnalyticsKey.DeleteSong.toString());
        AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsKey.PlayerQueueViewed.toString(), myMap);
        ArrayList<Long> positions = new ArrayList<Long>();
        List<Track> currentList = new ArrayList<Track>(tracks);
        List<Boolean> selectionStatesList = new ArrayList<Boolean>(selectionStates);
        for (int i = 0; i < selectionStatesList.size(); i++) {
            if (selectionStatesList.get(i)) {
                int index = i;
                if (currentList.get(index) != null) {
                    positions.add(Long.valueOf(index));
                }
            }
        }
        if (!positions.isEmpty()) {
            removePositions(positions);
        }
        if (PlayerService.instance != null) {
            tracks = PlayerService.instance.getQueue();
        }
        refreshSelectionStates();
        adapter.reload();
        optionBar.setVisibility(View.GONE);
        removeHintText.setVisibility(View.VISIBLE);
        selectAllCheckBox.setVisibility(View.INVISIBLE);
        cancelSelection.setVisibility(View.GONE);
        deleteSelected.setVisibility(View.GONE);
        updateHeader(false);
    }

    /**
     * Each position is read from the service, last first. If the current track is among them,
     * playback stops before the read. The ids of the tracks read are collected. The return value
     * is always null.
     */
    public Track removePositions(ArrayList<Long> positions) {
        ArrayList<Long> vItems = new ArrayList<Long>();
        if (PlayerService.instance != null) {
            boolean foundFirstPosition = false;
            // Remove from the end so the remaining positions stay valid.
            for (int i = positions.size() - 1; i >= 0; i--) {
                int n = positions.get(i).intValue();
                Track rem;
                if (n > -1) {
                    if (PlayerService.instance.getCurrentIndex() == n) {
                        foundFirstPosition = true;
                        PlayerService.instance.stopPlayback();
                        rem = PlayerService.instance.getTrackAt(n);
                    } else
                        rem = PlayerService.instance.getTrackAt(n);
                    if (rem != null)
                        vItems.add(Long.valueOf(rem.getId()));
                }

            }

            if (positions.size() > 0) {
                // An emptied queue is cleared completely. Otherwise, if the current track was
                // among the positions, the service removes the entry at its current index; if not,
                // the list is refreshed from the service.
                if (PlayerService.instance.getQueueSize() == 0) {
                    clearQueue();
                } else {
                    if (foundFirstPosition) {
                        PlayerService.instance.removeAt(PlayerService.instance.getCurrentIndex());
                    } else {
                        tracks = PlayerService.instance.getQueue();
                        refreshSelectionStates();
                        refreshAdapter();
                    }
                }
                Intent update = new Intent("com.ixtania.myplay.activity.player.player_queue_updated");
                update.putExtra("track_deleted", true);
                getActivity().sendBroadcast(update);
            }
            // Collected ids go to removeTracks only while the service queue is active and at least
            // one track was read.
            if (PlayerService.instance != null && PlayerService.instance.isQueueActive() && vItems.size() > 0) {
                PlayerService.instance.removeTracks(vItems);
            }
        }
        return null;
    }

    /**
     * Works even without a service: the snapshot is then emptied in place. Errors as well as
     * exceptions are caught and logged.
     */
    private void clearQueue() {
        try {

            AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.PlayerQueue.toString(), AnalyticsKeys.AnalyticsAction.Delete.toString(), AnalyticsKeys.AnalyticsAction2.All.toString(), 0);
            clearPlayerQueue();
            if (PlayerService.instance != null) {
                tracks = PlayerService.instance.getQueue();
            } else {
                tracks.clear();
            }

            refreshSelectionStates();
            Logger.logWarning("Notify", "Notify:::::::::: clearQueue");
            adapter.reload();
            updateHeader(false);
        } catch (Exception e) {
            Logger.logException(e);
        } catch (Error err) {
            Logger.logError(err);
        }
    }


    /**
     * Clearing the old list first also empties it for any other reference to it. The new list
     * holds one false per track, or none when tracks is null, so every call drops all marks.
     * Before setupViews has run, the header views are null; the exception is then logged and the
     * header is not updated.
     */
    private void refreshSelectionStates() {
        try {
            if (selectionStates != null) {
                selectionStates.clear();
            }
            selectionStates = new ArrayList<Boolean>();
            if (tracks != null) {
                for (int i = 0; i < tracks.size(); i++) {
                    selectionStates.add(false);
                }
            }
            optionBar.setVisibility(View.GONE);
            removeHintText.setVisibility(View.VISIBLE);
            selectAllCheckBox.setVisibility(View.INVISIBLE);
            cancelSelection.setVisibility(View.GONE);
            deleteSelected.setVisibility(View.GONE);
            updateHeader(false);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }


    /**
     * The order is: snapshot, marks sized to it, an adapter copying the snapshot, the layout
     * manager, then the touch helper wired to the adapter with dragging disabled. Rows start drags
     * only through their handle. The scroll to the current track waits 500 ms and checks that the
     * view and the service still exist when it runs.
     */
    private void initQueue() {

        if (PlayerService.instance != null) {
            tracks = PlayerService.instance.getQueue();
        }
        if (tracks == null) {
            tracks = new ArrayList<Track>();
        }
        Logger.logWarning("Time", "Time:3");
        refreshSelectionStates();
        Logger.logWarning("Time", "Time:4");
        adapter = new QueueAdapter(getActivity(), this);
        recycleView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getActivity());
        recycleView.setLayoutManager(layoutManager);
        ItemTouchSupport.DragCallback callback = new ItemTouchSupport.DragCallback(adapter);
        callback.setDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recycleView);
        Logger.logWarning("Time", "Time:5");
        Logger.logWarning("Time", "Time:6");
        if (PlayerService.instance != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (recycleView != null && PlayerService.instance != null) {
                            recycleView.scrollToPosition(PlayerService.instance.getCurrentIndex());

                            recycleView.getLayoutManager().scrollToPosition(PlayerService.instance.getCurrentIndex());

                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }, 500);
        }
        Logger.logWarning("Time", "Time:7");

        AnalyticsTracker.startContextSession(getActivity());
        AnalyticsTracker.release();
        AnalyticsTracker.logEvent(AnalyticsKeys.AnalyticsKey.PlayerQueueViewed.toString());
        Logger.logWarning("Time", "Time:8");
    }

    private void registerQueueReceiver() {
        queueReceiver = new QueueUpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_local_song_deleted");
        filter.addAction("action_add_to_queue_song");
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps
        // are not delivered to it.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(queueReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(queueReceiver, filter);
        }
    }

    private class QueueUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A deleted local song without a "position" extra reads as -1 and is ignored. An added
            // song triggers a full reload from the service.
            if (intent.getAction().equals("action_local_song_deleted")) {
                if (intent.getIntExtra("position", -1) != -1) {
                    removeTrackAt(intent.getIntExtra("position", -1));
                }
            } else if (intent.getAction().equals("action_add_to_queue_song")) {
                reloadAndRefresh();
            }
        }

    }

    /**
     * Unlike refreshAdapter, this re-reads the queue from the service, and so it drops all marks.
     */
    public void reloadAndRefresh() {
        try {
            if (adapter != null && PlayerService.instance != null) {
                tracks = PlayerService.instance.getQueue();
                refreshSelectionStates();
                adapter.reload();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Reloads from the snapshot as it stands, without asking the service.
     */
    public void refreshAdapter() {
        try {
            if (adapter != null) {
                adapter.reload();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both the view and its layout manager are told to scroll to the service's current index,
     * after the rows have been reloaded.
     */
    public void scrollToCurrentTrack() {
        refreshAdapter();
        try {
            if (recycleView != null && PlayerService.instance != null) {
                recycleView.scrollToPosition(PlayerService.instance.getCurrentIndex());
                recycleView.getLayoutManager().scrollToPosition(PlayerService.instance.getCurrentIndex());
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Play state changes affect only the current row's icon, so just that row is redrawn.
     */
    class PlayStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                if (PlayerService.instance != null) {
                    int currentIndex = PlayerService.instance.getCurrentIndex();
                    adapter.refreshItem(currentIndex);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Registers only when onPause has nulled the receiver. An Error during registration
            // triggers the out-of-memory handler, while exceptions are ignored.
            if (playStateReceiver == null) {
                playStateReceiver = new PlayStateReceiver();
                if (Build.VERSION.SDK_INT >= 33) {
                    getActivity().registerReceiver(playStateReceiver, new IntentFilter(PlayerService.ACTION_PLAY_STATE_CHANGED), Context.RECEIVER_NOT_EXPORTED);
                } else {
                    getActivity().registerReceiver(playStateReceiver, new IntentFilter(PlayerService.ACTION_PLAY_STATE_CHANGED));
                }
            }
        } catch (Exception e) {
        } catch (Error e) {
            AppUtils.handleOutOfMemory();
        }
        if (needsRefresh) {
            adapter.notifyDataSetChanged();
        }
        // After the header update, every row is redrawn so play state changes missed while paused
        // show up.
        updateHeader(false);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Releases the ad manager and logs the back action before super.onStop. The analytics session
     * stops after super.onStop.
     */
    @Override
    public void onStop() {
        AdManager.getInstance(getContext()).release();
        Map<String, String> myMap = new HashMap<String, String>();
        myMap.put(AnalyticsKeys.AnalyticsAction3.ActionTaken.toString(), AnalyticsKeys.AnalyticsKey.Back.toString());
        AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsKey.PlayerQueueViewed.toString(), myMap);
        super.onStop();
        AnalyticsTracker.stopSession(getActivity());

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivBackArrow) {
            minimizePlayer();
            AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Player.toString(), AnalyticsKeys.AnalyticsAction.Minimize.toString(), "", 0);
        } else if (id == R.id.player_queue_title_bar_button_clear) {
            // Marked rows are counted to choose the dialog. With none marked, or all marked, the
            // whole queue is cleared; otherwise only the marked rows are. For example, 2 of 5
            // marked opens the selected-songs dialog.
            int count = 0;
            if (selectionStates != null && selectionStates.size() > 0) {

                for (int i = 0; i < selectionStates.size(); i++) {
                    if (selectionStates.get(i)) {
                        count++;
                    }
                }
            }

            if (undoBar != null) {
                undoBar.commitPending();
            }
            if ((selectionStates != null && count == selectionStates.size()) || count == 0) {
                showClearAllDialog();
            } else {
                showClearSelectedDialog();
            }
        } else if (id == R.id.player_queue_title_bar_button_more) {
            if (getParentFragment() != null && getParentFragment() instanceof FullMusicPlayerFragment) {
                ((FullMusicPlayerFragment) getParentFragment()).bindSettingsButton();
            }
        } else if (id == R.id.player_queue_title_bar_button_options || id == R.id.player_queue_options_save_as_playlist || id == R.id.player_queue_options_clear_queue || id == R.id.player_queue_options_save_all_offline) {

        } else if (id == R.id.player_queue_title_bar_button_done) {
            // Leaving edit mode hides the done button, shows options and resets the header.
            // Entering it only redraws the rows.
            isEditMode = !isEditMode;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (!isEditMode) {
                done_button.setVisibility(View.GONE);
                options_button.setVisibility(View.VISIBLE);
                updateHeader(false);
                optionBar.setVisibility(View.GONE);

            }
        } else if (id == R.id.player_queue_iv_select_all) {
            // Marks every row and redraws. The header and the selection controls are left as they
            // are.
            for (int i = 0; i < selectionStates.size(); i++) {
                selectionStates.set(i, true);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (id == R.id.player_queue_textview_cancel_selection) {
            cancelSelection();
        } else if (id == R.id.player_queue_textview_delete_selected) {
            deleteSelectedSongs();
        } else if (id == R.id.txt_save_as_playlist) {
            saveAsPlaylist();
        }

    }

    /**
     * Stops early when offline. The flag stays true only when every track is local, which includes
     * an empty queue; the local-song message then shows instead of the playlist dialog. The queue
     * is re-read just before the dialog so the dialog receives the latest order.
     */
    private void saveAsPlaylist() {
        if (ensureConnected(1001)) {
            return;
        }
        boolean allCached = true;
        for (Track track : tracks) {
            if (!track.isLocal()) {
                allCached = false;
            }
        }
        if (allCached) {
            AppUtils.makeToast(getActivity(), getString(R.string.local_song_message), Toast.LENGTH_SHORT).show();
            return;
        }

        if (PlayerService.instance != null) {
            tracks = PlayerService.instance.getQueue();
        }
        addToPlaylist(tracks);
        AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.PlayerQueue.toString(), AnalyticsKeys.AnalyticsAction.SaveAsPlaylist.toString(), "", 0);
    }

    /**
     * An app-close broadcast closes the queue page, committing any pending swipe on the way.
     */
    private class CloseAppReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            minimizePlayer();
        }
    }

    private void registerCloseReceiver() {
        // The null check keeps onCreate and onCreateView from registering twice.
        // unregisterCloseReceiver nulls the field so the next view can register again.
        if (closeAppReceiver == null) {
            closeAppReceiver = new CloseAppReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_close_app");
            if (Build.VERSION.SDK_INT >= 33) {
                getContext().registerReceiver(closeAppReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getContext().registerReceiver(closeAppReceiver, filter);
            }
        }
    }


    private void unregisterCloseReceiver() {
        try {
            if (closeAppReceiver != null)
                getContext().unregisterReceiver(closeAppReceiver);
        } catch (Exception e) {
            Logger.logException(e);
        }
        closeAppReceiver = null;
    }

    /**
     * The gym mode fragment is detached from its callback and listener before removal, and only
     * when it is visible. Usage minutes come from integer division, so 150000 ms logs 2. When
     * gymStartTime is 0, nothing is logged.
     */
    private void closeGymMode() {
        isGymModeShown = false;
        Fragment fragment = fragmentManager.findFragmentByTag("PlayerGymModeFragment");
        if (fragment != null && fragment.isVisible()) {
            GymModeFragment gmf = (GymModeFragment) fragment;
            gmf.setCallback(null);
            gmf.setListener(null);
            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.setCustomAnimations(R.anim.slide_and_show_bottom_enter,
                    R.anim.slide_and_show_bottom_exit, R.anim.slide_and_show_bottom_enter,
                    R.anim.slide_and_show_bottom_exit);
            trans.remove(fragment);
            trans.commitAllowingStateLoss();
        }
        if (gymStartTime != 0) {
            long endTime = System.currentTimeMillis();
            int minutes = (int) ((endTime - gymStartTime) / (1000 * 60));
            Map<String, String> myMap = new HashMap<String, String>();
            myMap.put(AnalyticsKeys.AnalyticsKey.TimeOfDay.toString(), AppUtils.getTimeOfDay());
            myMap.put(AnalyticsKeys.AnalyticsKey.Duration.toString(), minutes + "");
            AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsKey.GymModeUsed.toString(), myMap);
        }
    }

    /**
     * Gym mode reports its exit here, and the overlay is removed through closeGymMode.
     */
    @Override
    public void onGymModeExit() {
        closeGymMode();
    }

    /**
     * Back on the queue page (the full player asks): a pending swipe removal is committed; a
     * selection of rows is cancelled when there is one, else the full player closes.
     */
    public void handleBackPressed() {
        if (undoBar != null) {
            undoBar.commitPending();
        }
        // Boolean.TRUE.equals treats a null entry as unmarked.
        boolean selecting = false;
        if (selectionStates != null) {
            for (Boolean selected : selectionStates) {
                selecting = selecting || Boolean.TRUE.equals(selected);
            }
        }
        if (selecting) {
            cancelSelection();
        } else if (getActivity() instanceof MainActivity
                && ((MainActivity) getActivity()).getPlayerBarFragment() != null) {
            ((MainActivity) getActivity()).getPlayerBarFragment().collapse();
        }
    }

    /** The queue played to its end: the rows drop the playing mark. */
    public void onQueueFinished() {
        refreshAdapter();
    }
}
