/*
 * onCreate wires the views, starts ExoVideoPlayer2 on the video surface and asks DataManager for
 * the channel; the answer in onSuccess fills videos and plays the first. From then on the player
 * drives the screen through the public callbacks (onPlaybackStarted, onPlaybackIdle,
 * onVideoPrepared, onPlaybackResumed, onStateReset) and through the setters for the spinner,
 * controls and icon. currentIndex, shared with ChannelAdapter, says which video plays and which
 * row is marked. Other parts of the app reach the screen through sInstance, isVisible and paused.
 */
package com.ixtania.myplay.activity.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ExoVideoPlayer2;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Music TV: plays a channel's videos one after another (ExoVideoPlayer2) above the list of the
 * channel's videos; a tap on a row plays that video. Extra "content_id" (long): the channel to
 * open, the server's default one without it.
 */
public class LinearTvActivity extends AppCompatActivity implements ResponseListener {

    /** The screen while it exists, for the home screen, the notification and the network watcher. */
    public static LinearTvActivity sInstance;

    /** True while the screen is in front. */
    public boolean isVisible;

    /** True while the screen is paused; the player then holds playback once ready. */
    public boolean paused;

    /** The play/pause button over the video; its tag (Boolean) tells whether a tap replays. */
    public ImageView playPauseButton;

    private ExoVideoPlayer2 videoPlayer;
    private View videoView;
    private ProgressBar progressBar;
    private TextView titleText;
    private ChannelAdapter adapter;
    /**
     * The channel's videos, replaced as a whole by each channel answer and read directly by
     * ChannelAdapter.
     */
    private final List<MediaItem> videos = new ArrayList<MediaItem>();
    /**
     * Index into videos of the one playing; it starts at 0, and only playVideo changes it, after a
     * bounds check.
     */
    private int currentIndex;
    /**
     * Created with the activity on the main thread, so the hide timer runs on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Posted by startHideTimer and removed by updateControls and onDestroy, so at most one hide is
     * pending.
     */
    private final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            updateControls(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        setContentView(R.layout.activity_linear_tv);
        View root = findViewById(R.id.root);
        videoView = findViewById(R.id.videoview_video_surface_view);
        progressBar = (ProgressBar) findViewById(R.id.linear_tv_progress);
        titleText = (TextView) findViewById(R.id.linear_tv_title);
        playPauseButton = (ImageView) findViewById(R.id.linear_tv_play_pause);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPlayPause();
            }
        });

        RecyclerView list = (RecyclerView) findViewById(R.id.linear_tv_channel_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChannelAdapter();
        list.setAdapter(adapter);

        videoPlayer = new ExoVideoPlayer2();
        videoPlayer.init(videoView, this, root);

        // -1 means no channel was given; it is then sent as an empty id.
        long contentId = getIntent().getLongExtra("content_id", -1);
        DataManager dataManager = DataManager.getInstance(getApplicationContext());
        dataManager.getChannel(this, contentId == -1 ? "" : String.valueOf(contentId),
                dataManager.getLanguageId(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        paused = false;
    }

    @Override
    protected void onPause() {
        isVisible = false;
        paused = true;
        // Pausing here and showing the play icon keeps the button in step, so a tap after
        // returning resumes playback.
        videoPlayer.pausePlayback();
        setPlayPauseIcon(true, false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pending hide callbacks are dropped so none touches the views after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        videoPlayer.releasePlayer();
        // Cleared only if it still points here, so an older screen's destroy does not wipe a newer
        // one that has already set it.
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    /** The video now playing, or null before the channel has loaded. */
    public MediaItem getCurrentItem() {
        // The bounds check also covers an empty channel, where index 0 has no video.
        return currentIndex < videos.size() ? videos.get(currentIndex) : null;
    }

    /** The address the player streams: the current video's streaming URL. */
    public String getChannelId() {
        MediaItem item = getCurrentItem();
        return item == null ? null : item.getStreamingUrl();
    }

    private void playVideo(int index) {
        // Out-of-range indexes, including any index while the list is empty, are ignored.
        if (index < 0 || index >= videos.size()) {
            return;
        }
        currentIndex = index;
        titleText.setText(videos.get(index).getTitle());
        // Rebinding all rows moves the selected mark to the new video.
        adapter.notifyDataSetChanged();
        videoPlayer.preparePlayer(getChannelId(), true);
    }

    /** The play/pause button's action: replays after the end, else pauses or resumes. */
    public void clickPlayPause() {
        // Boolean.TRUE.equals also handles a missing tag, which counts as no replay; a replay
        // restarts the current video through playVideo.
        if (Boolean.TRUE.equals(playPauseButton.getTag())) {
            playVideo(currentIndex);
        } else if (videoPlayer.isPlaying()) {
            videoPlayer.pausePlayback();
            setPlayPauseIcon(true, false);
        } else {
            videoPlayer.playIfNotPlaying(false);
            setPlayPauseIcon(false, false);
        }
    }

    /** Pauses the video if it plays (the connection was lost). */
    public void togglePlayPauseIfPlaying() {
        if (videoPlayer.isPlaying()) {
            clickPlayPause();
        }
    }

    /** Whether the loading spinner is hidden. */
    public boolean isProgressHidden() {
        // GONE and INVISIBLE both count as hidden.
        return progressBar.getVisibility() != View.VISIBLE;
    }

    public void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    /** Shows or hides the controls over the video (the play/pause button and the title). */
    public void updateControls(boolean show) {
        // Any pending hide is cancelled first, so an earlier timer cannot hide controls shown just
        // now.
        handler.removeCallbacks(hideControlsRunnable);
        // INVISIBLE rather than GONE keeps the controls' space in the layout.
        setPlayPauseVisibility(show ? View.VISIBLE : View.INVISIBLE);
        titleText.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /** Hides the controls after three seconds. */
    public void startHideTimer() {
        handler.removeCallbacks(hideControlsRunnable);
        // Restarting the timer on each call means the controls hide 3000 ms after the latest call.
        handler.postDelayed(hideControlsRunnable, 3000);
    }

    public void setPlayPauseVisibility(int visibility) {
        playPauseButton.setVisibility(visibility);
    }

    /**
     * @param showPlay   true for the play icon (paused), false for the pause icon (playing)
     * @param showRepeat true for the replay icon (the video ended)
     */
    public void setPlayPauseIcon(boolean showPlay, boolean showRepeat) {
        playPauseButton.setImageResource(showRepeat ? R.drawable.ic_linear_tv_replay
                : showPlay ? R.drawable.ic_video_play_new : R.drawable.ic_video_pause_new);
        // The words of the array are picked by index: 3 for replay, 0 for play, 1 for pause;
        // replay wins when both flags are true.
        playPauseButton.setContentDescription(getResources().getStringArray(R.array.player_play_state_words)[showRepeat ? 3 : showPlay ? 0 : 1]);
    }

    /** Whether a tap on the play/pause button replays the video. */
    public void setRepeatTag(boolean repeat) {
        playPauseButton.setTag(repeat);
    }

    public void setVideoVisible(boolean visible) {
        videoView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The current video ends (or has less than a second left): the next one of the channel plays;
     * after the last one the replay button shows.
     */
    public void onPlaybackStarted(MediaPlayer mediaPlayer) {
        // With five videos, index 2 moves on to 3. At index 4 nothing follows, so the replay tag
        // and icon are set and the controls are shown without a hide timer.
        if (currentIndex + 1 < videos.size()) {
            playVideo(currentIndex + 1);
        } else {
            setRepeatTag(true);
            setPlayPauseIcon(false, true);
            updateControls(true);
        }
    }

    /** The player is ready and no longer loading: the spinner goes. */
    public void onPlaybackIdle() {
        setProgressVisibility(View.GONE);
    }

    /** The video is ready to play: the list marks it. */
    public void onVideoPrepared() {
        adapter.notifyDataSetChanged();
    }

    /** Playback runs: the controls hide after a while. */
    public void onPlaybackResumed() {
        startHideTimer();
    }

    /** The ready state is reached: the controls show, then hide after a while. */
    public void onStateReset() {
        updateControls(true);
        startHideTimer();
    }

    @Override
    public void onStart(int requestId) {
        setProgressVisibility(View.VISIBLE);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(int requestId, Map<String, Object> responseObjects) {
        // Other answers are ignored and leave the spinner as it is.
        if (requestId != 200422) {
            return;
        }
        setProgressVisibility(View.GONE);
        List<MediaItem> list = (List<MediaItem>) responseObjects.get("video_list");
        // The old list is dropped even when the answer has none, so a null list empties the
        // channel.
        videos.clear();
        if (list != null) {
            videos.addAll(list);
        }
        adapter.notifyDataSetChanged();
        // Always starts at the first video; with an empty list playVideo does nothing and nothing
        // plays.
        playVideo(0);
    }

    @Override
    public void onFailure(int requestId, ApiClient.ErrorType errorType, String errorMessage) {
        setProgressVisibility(View.GONE);
        AppUtils.makeToast(this, getString(R.string.linear_tv_load_failed), Toast.LENGTH_SHORT).show();
    }

    /**
     * The rows of the channel's videos; the one playing is marked.
     */
    public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView title;

            ViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.linear_tv_item_title);
            }
        }

        /** Whether the position is one of the list's rows. */
        public boolean isValidPosition(int position) {
            // Lets callers check a position against the current list before using it; the adapter
            // itself does not call it.
            return position >= 0 && position < videos.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_linear_tv_channel, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.title.setText(videos.get(position).getTitle());
            // Only the row at currentIndex is selected; playVideo and onVideoPrepared rebind all
            // rows to keep the mark right.
            holder.itemView.setSelected(position == currentIndex);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time; since every change to videos is
                    // followed by notifyDataSetChanged, rows are rebound before it can go stale.
                    playVideo(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }
    }
}
