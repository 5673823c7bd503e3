/*
 * Shows the current track's lyrics in a scroll view whose line height is one tenth of its height,
 * padded with blank lines so any line can sit near the middle. setupViews registers a
 * PlayerService lyrics callback; loadLyrics then shows plain text, or parses timed lines and
 * starts an 800 ms Timer whose task reads the player position, finds the line in syncLyricLine and
 * redraws it in highlightLine. Touching the lyrics stops that timer and shows play options; 1.5 s
 * after the last touch or scroll it restarts, and the play button seeks to the line at the top.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.ShareLyricsActivityNew;
import com.ixtania.myplay.activity.ui.widgets.TwoStatesButton;
import com.ixtania.myplay.activity.util.AnalyticsHelper2;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.search.LyricLine;
import com.ixtania.myplay.activity.util.search.LyricsFetcher;
import com.vvproduction.jiosaavn.R;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LyricsFragment extends Fragment {

    /**
     * lineHeight is viewHeight divided by this, and half of it sets the number of blank padding
     * lines above and below the text.
     */
    private int visibleLineCount = 10;
    private int viewHeight = 0;
    private int lineHeight = 0;
    /**
     * Period of the Timer that syncs the highlighted line with playback.
     */
    private int scrollIntervalMs = 800;
    /**
     * Maps a line index, written as a decimal string, to the character offset in lyricsText where
     * that line's highlight span starts.
     */
    private HashMap<String, Integer> lineOffsets = new HashMap<>();

    private NestedScrollView scrollView;
    private TextView lyricsText;
    private TextView staticLyricsText;
    private ViewGroup playOptionsLayout;

    String trackName = "";
    String lyricsId = "";
    boolean plainLyrics = false;
    PlayerService.LyricsInfo lyricsInfo = null;
    List<LyricLine> lyricsLines;
    int lineCount;
    /**
     * -1 means no line is highlighted yet, so the first sync always redraws.
     */
    int currentLine = -1;
    private TextView timeText;
    private View rootView;

    private Timer lrcTimer;
    private TimerTask lrcTask;
    private Handler handler = new Handler();

    /**
     * True while the user touches or scrolls the lyrics; the timer task skips syncing and
     * highlightLine skips its redraw while it is set.
     */
    private boolean userScrolling = false;
    /**
     * Posted 1500 ms after the last user scroll event; it leaves scroll mode and restarts the sync
     * timer.
     */
    Runnable resumeLrcRunnable = new Runnable() {
        @Override
        public void run() {
            stopScrollMode();
            startLrcPlay();
        }
    };

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void highlightLine(final int seekToLine, boolean shouldScroll) {
        Log.i("NewActivity", "seekLrc ::: " + seekToLine);

        if (currentLine != seekToLine) {
            currentLine = seekToLine;
            int position = lineOffsets.get("" + currentLine);

            LyricLine lyricLine = lyricsLines.get(seekToLine);
            try {
                // The span starts at the stored offset, which is the newline before the line, and
                // ends one past the line's length, so it covers that newline plus the line's text.
                String subStrings = lyricsText.getText().toString().substring(position, lyricLine.text.length() + position + 1);
                Log.i("seekLrc", "Position:" + position + " to " + lyricLine.text.length());
                Log.i("seekLrc", "Position:"+ currentLine+" subString:"+subStrings);
                final SpannableStringBuilder wordtoSpan = new SpannableStringBuilder();
                // Built from the plain string, so the previous line's span is dropped and only one
                // line is black at a time.
                final SpannableString spannableString = new SpannableString(lyricsText.getText().toString());
                spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), position, lyricLine.text.length() + position + 1, 0);
                wordtoSpan.append(spannableString);

                if (getActivity() != null && !userScrolling) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (getActivity() != null) {
                                    lyricsText.setTextColor(getActivity().getResources().getColor(R.color.gray1));
                                    lyricsText.setText(wordtoSpan, TextView.BufferType.SPANNABLE);
                                    int i = seekToLine * lineHeight;
                                    ObjectAnimator.ofInt(scrollView, "scrollY", new int[]{i}).setDuration(500L).start();
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setTimedLyrics(String result) {
        lineCount = (visibleLineCount / 2);
        String linefeeds = "";
        for (int i = 0; i < lineCount; i++) {
            if (i != 0) {
                linefeeds += "\n";
            }
        }

        for (int i = 0; i < lyricsLines.size(); i++) {
            lineOffsets.put("" + i, linefeeds.length());
            LyricLine line = lyricsLines.get(i);
            // Only empty when lineCount is 1 or less; the first line then starts at offset 0 with
            // no newline before it.
            if (TextUtils.isEmpty(linefeeds)) {
                linefeeds = line.text;
            } else {
                linefeeds = linefeeds + "\n" + line.text;
            }
        }
        for (int i = 0; i < lineCount; i++) {
            linefeeds += "\n";
        }

        lyricsText.setText(linefeeds);

        // If the scroll view has not been measured yet the text stays hidden; startLrcPlay
        // measures it and shows the text.
        if (viewHeight > 0) {
            lyricsText.setVisibility(View.VISIBLE);
            staticLyricsText.setVisibility(View.GONE);

        }
    }

    /**
     * Wraps the given text in the same blank padding as setTimedLyrics but records no offsets;
     * loadLyrics stops the timer before calling this.
     */
    private void setPlainLyrics(String lyricsId) {
        lineCount = (visibleLineCount / 2);
        String linefeeds = "";
        for (int i = 0; i < lineCount; i++) {
            if (i != 0) {
                linefeeds += "\n";
            }
        }

        linefeeds = linefeeds + "\n" + lyricsId;

        for (int i = 0; i < lineCount; i++) {
            linefeeds += "\n";
        }

        lyricsText.setText(linefeeds);
        lyricsText.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the details panel to the screen height minus the status bar, measures line height after
     * layout, starts observing the current track when one is loaded, and wires the back, share and
     * play-from-here buttons.
     */
    private void setupViews() {


        int screenheight = AppUtils.getScreenHeight(getActivity());
        ViewGroup view = (ViewGroup) rootView.findViewById(R.id.llDetails);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = screenheight - AppUtils.getStatusBarHeight(getActivity());
        scrollView = (NestedScrollView) rootView.findViewById(R.id.sv);
        playOptionsLayout = (ViewGroup) rootView.findViewById(R.id.rlLyricsPlay);
        playOptionsLayout.setVisibility(View.GONE);

        timeText = (TextView) rootView.findViewById(R.id.tvTime);
        lyricsText = (TextView) rootView.findViewById(R.id.tvLyrics);
        staticLyricsText = (TextView) rootView.findViewById(R.id.tvLyricsStatic);

        lyricsText.setVisibility(View.GONE);
        staticLyricsText.setVisibility(View.GONE);

        // Posted so the height is read after layout; a zero height leaves lineHeight at 0, and
        // startLrcPlay measures again.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                viewHeight = scrollView.getHeight();
                if (viewHeight > 0) {
                    lineHeight = viewHeight / visibleLineCount;
                    applyLineSpacing(lyricsText, lineHeight);
                }
            }
        });

        if (PlayerService.instance != null && PlayerService.instance.getCurrentTrack() != null &&
                PlayerService.instance.getCurrentTrack().details != null) {
            trackName = PlayerService.instance.getCurrentTrack().details.getTitle();
            observeTrack();
        }

        rootView.findViewById(R.id.ivBackArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFragment() != null && getParentFragment() instanceof FullMusicPlayerFragment) {
                    ((FullMusicPlayerFragment) getParentFragment()).goBack();
                    AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Player.toString(), AnalyticsKeys.AnalyticsAction.Minimize.toString(), "", 0);

                }
            }
        });
        ((Button) rootView.findViewById(R.id.btnShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share screen gets the highlighted line index, the track and the trimmed
                // displayed text, padding removed by the trim.
                String strLyrics=lyricsText.getText().toString().trim();
                if (TextUtils.isEmpty(strLyrics)) {
                    AppUtils.makeToast(getActivity(), "Lyrics not available.", 0).show();
               }
                else if (PlayerService.instance != null && PlayerService.instance.getCurrentTrack() != null) {
                    AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.DynamicLyrics.toString(), AnalyticsKeys.AnalyticsAction.Share_Initiated.toString(), "", 0);
                    Intent intent = new Intent(getActivity(), ShareLyricsActivityNew.class);
                    intent.putExtra("last_position",currentLine);
                    intent.putExtra("track", PlayerService.instance.getCurrentTrack());
                    intent.putExtra("lyrics", strLyrics);
                    startActivity(intent);
                } else {
                    AppUtils.makeToast(getActivity(), "Lyrics not available.", 0).show();
                }
            }
        });

        setupScrollListeners();

        rootView.findViewById(R.id.ivPlayFromLyrics).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //Play track from this lyric time position
                    int scrollY = scrollView.getScrollY();
                    if (lineHeight > 0) {
                        int line = 0;
                        if (scrollY > 0) {
                            line = scrollY / lineHeight;
                        }
                        LyricLine lyric = lyricsLines.get(line);
                        if (getParentFragment() instanceof FullMusicPlayerFragment) {
                            FullMusicPlayerFragment parent = (FullMusicPlayerFragment) getParentFragment();
                            parent.seekToPosition((int) lyric.timestamp);
                            stopScrollMode();
                            startLrcPlay();

                            AnalyticsHelper2.logEventWithParams("lyrics_play", (HashMap) null);
                            AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.DynamicLyrics.toString(), AnalyticsKeys.AnalyticsAction.Play.toString(), "", 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The callback checks the track id again, so lyrics that arrive after the track has changed
     * are ignored. A failure leaves the view as it is.
     */
    private void observeTrack() {
        if (PlayerService.instance != null && PlayerService.instance.getCurrentTrack() != null) {
            PlayerService.instance.registerLyricsCallback(new PlayerService.LyricsCallback() {
                @Override
                public void onLyricsLoaded(String songName, PlayerService.LyricsInfo lyricsInfo, long trackId) {
                    if (PlayerService.instance != null && PlayerService.instance.getCurrentTrack() != null) {
                        if (trackId == PlayerService.instance.getCurrentTrack().getId()) {
                            LyricsFragment.this.lyricsInfo = lyricsInfo;
                            plainLyrics = LyricsFragment.this.lyricsInfo.plain;
                            lyricsId = lyricsInfo.id;

                            loadLyrics();
                        }
                    }
                }

                @Override
                public void onLyricsFailed(String songName) {

                }
            }, PlayerService.instance.getCurrentTrack().getId());
        }
    }

    /**
     * The text taken from lyricsInfo.id is either shown padded as plain lyrics or parsed by
     * LyricsFetcher into timed lines. A null parse result shows nothing, and timed playback starts
     * here only when the parent player is on its first page.
     */
    private void loadLyrics() {
        String fetchedLyrics = lyricsId;
        if (plainLyrics) {
            stopLrcPlay();
            setPlainLyrics(fetchedLyrics);
        } else {
            LyricsFetcher lyricsFetcher = new LyricsFetcher();
            lyricsLines = lyricsFetcher.fetchLyrics(fetchedLyrics);
            if (lyricsLines != null) {
                setTimedLyrics(fetchedLyrics);

                if (getParentFragment() != null && getParentFragment() instanceof FullMusicPlayerFragment) {
                    FullMusicPlayerFragment parent = (FullMusicPlayerFragment) getParentFragment();
                    if (parent.isOnFirstPage()) {
                        startLrcPlay();
                    }
                }
            }
        }
    }

    /**
     * Scroll changes during a user scroll update the time label and push back the resume. In the
     * touch listener, down and move fall through to the up case, so every touch event reschedules
     * the resume; down and move also enter scroll mode, which stops the timer. Returning false
     * leaves the scroll view to handle the touch itself.
     */
    private void setupScrollListeners() {
        if (scrollView != null) {
            scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (!plainLyrics && userScrolling) {
                        updateTimeText();
                        scheduleResume();
                    }
                }
            });

            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!plainLyrics) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_MOVE:
                                showPlayOptions();
                                userScrolling = true;
                                if (scrollView.getScrollY() > 0f) updateTimeText();
                            case MotionEvent.ACTION_UP:
                                scheduleResume();
                        }
                    }
                    return false;
                }
            });
        }
    }

    private void updateTimeText() {
        if (!plainLyrics) {
            try {
                int scrollY = scrollView.getScrollY();
                if (scrollY > 0 && lineHeight > 0) {
                    int line = scrollY / lineHeight;
                    LyricLine lyric = lyricsLines.get(line);
                    timeText.setText(AppUtils.formatTime((int) (lyric.timestamp / 1000)));
                    Logger.logWarning("showTimeText", "showTimeText::: If");
                } else {
                    Logger.logWarning("showTimeText", "showTimeText::: Else");
                    LyricLine lyric = lyricsLines.get(0);
                    timeText.setText(AppUtils.formatTime((int) (lyric.timestamp / 1000)));
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Debounce: each call cancels the pending resume and, while userScrolling is set, posts it
     * again 1500 ms later, so syncing resumes only after 1.5 s without touch or scroll events.
     */
    private void scheduleResume() {
        if (!plainLyrics) {
            Logger.logWarning("Lyrics Fragment", "Scroll:::: startScrollRun");
            handler.removeCallbacks(resumeLrcRunnable);
            if (userScrolling) {
                Logger.logWarning("Lyrics Fragment", "Scroll:::: needToStopScrolling:" + userScrolling);
                handler.postDelayed(resumeLrcRunnable, 1500L);
            }
        }
    }

    /**
     * Callers restart the timer themselves after leaving scroll mode.
     */
    private void stopScrollMode() {
        handler.removeCallbacks(resumeLrcRunnable);
        hidePlayOptions();
        userScrolling = false;
        Logger.logWarning("Lyrics Fragment", "Scroll:::: stopScrollRun");
    }

    /**
     * Called on touch down or move before userScrolling is set, so in a fresh gesture the options
     * appear from the second event on; the timer is stopped on every call.
     */
    private void showPlayOptions() {
        if (!plainLyrics) {
            if (userScrolling && playOptionsLayout.getVisibility() != View.VISIBLE) {
                Logger.logWarning("Lyrics Fragment", "Scroll:::: visiblePlayOption");
                playOptionsLayout.setVisibility(View.VISIBLE);
            }
            stopLrcPlay();
        }
    }

    private void hidePlayOptions() {
        Logger.logWarning("Lyrics Fragment", "Scroll:::: hidePlayOption");
        if (playOptionsLayout.getVisibility() != View.GONE) {
            Logger.logWarning("Lyrics Fragment", "Scroll:::: visiblePlayOption");
            playOptionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Registers again for whatever track is now current, the same way setupViews does.
     */
    public void refreshLyrics() {
        if (PlayerService.instance != null && PlayerService.instance.getCurrentTrack() != null &&
                PlayerService.instance.getCurrentTrack().details != null) {
            trackName = PlayerService.instance.getCurrentTrack().details.getTitle();
            observeTrack();
        }
    }

    // Highlights the line whose time range contains the given playback position.
    public void syncLyricLine(long time) {
        if (lyricsLines == null || lyricsLines.size() == 0) return;

        for (int i = 0; i < lyricsLines.size(); i++) {
            LyricLine line = lyricsLines.get(i);
            LyricLine next = null;
            if ((i + 1) == lyricsLines.size()) {
                next = null;
            } else {
                next = lyricsLines.get(i + 1);
            }

            if ((time >= line.timestamp && next != null && time < next.timestamp) || (time > line.timestamp && next == null)) {
                highlightLine(i, false);
                break;
            }
        }
    }

    /**
     * Adds extra spacing so each line is targetHeight pixels tall: the extra is targetHeight minus
     * the font's recommended line spacing. Example: target 100 with font spacing 40 adds 60; a
     * target below the font spacing gives a negative extra.
     */
    public void applyLineSpacing(TextView view, int targetHeight) {
        view.setLineSpacing(targetHeight - view.getPaint().getFontMetricsInt(null), 1.0f);
    }

    /**
     * Only for timed lyrics with at least one line. Measures the view now if the posted
     * measurement found no height, shows the timed text and swaps any running timer for a new one
     * whose task runs at once and then every scrollIntervalMs.
     */
    public void startLrcPlay() {
        if (!plainLyrics) {
            if (lyricsLines != null && lyricsLines.size() > 0) {
                if (viewHeight == 0) {
                    viewHeight = scrollView.getHeight();
                    lineHeight = viewHeight / visibleLineCount;
                    applyLineSpacing(lyricsText, lineHeight);
                }

                lyricsText.setVisibility(View.VISIBLE);
                staticLyricsText.setVisibility(View.GONE);

                Logger.logWarning("LrcTask", "LyricsFragment:::::::::: startLrcPlay");

                stopLrcPlay();
                if (lrcTimer == null) {
                    lrcTimer = new Timer();
                    lrcTask = new LrcTimerTask();
                    lrcTimer.scheduleAtFixedRate(lrcTask, 0, scrollIntervalMs);
                }
            }
        }
    }

    /**
     * A cancelled Timer cannot be rescheduled, so it is dropped and startLrcPlay creates a new
     * one. With plain lyrics it only cancels a timer left over from earlier timed lyrics.
     */
    public void stopLrcPlay() {
        if (!plainLyrics || lrcTimer != null) {
            Logger.logWarning("LrcTask", "LyricsFragment:::::::::: stopLrcPlay");
            if (lrcTimer != null) {
                lrcTimer.cancel();
                lrcTimer = null;
            }
        }
    }

    /**
     * Runs on the Timer's thread. While the fragment is attached and the user is not scrolling it
     * reads the player position and syncs the highlight; once detached it cancels its own timer.
     * Exceptions, such as a missing PlayerService instance, are caught so they do not end the
     * Timer thread.
     */
    class LrcTimerTask extends TimerTask {
        long startTime = -1;

        @Override
        public void run() {
            Logger.logWarning("LrcTask", "LyricsFragment:::: LrcTask");
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            }
            try {
                if (getActivity() != null) {
                    if (!userScrolling) {
                        long position = PlayerService.instance.getCurrentPosition();
                        syncLyricLine(position);
                    }
                } else {
                    stopLrcPlay();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation. A view can have only one parent, so it
        // is detached from the old one (when it still has one) before being returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_player_lyrics_new, container, false);
            setupViews();
        } else {
            ViewGroup parentLyout=(ViewGroup)AppUtils.getParentView(rootView);
            if (parentLyout != null) {
                parentLyout.removeView(rootView);
            }

        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Stops syncing and clears the lyrics button's selected state when the panel's view goes
        // away.
        stopLrcPlay();
        if (lyricsButton != null) {
            lyricsButton.setSelected(false);
        }
        super.onDestroyView();
    }

    private TwoStatesButton lyricsButton;

    /** The player's lyrics button: it shows as selected while this panel is open. */
    public void setLyricsButton(TwoStatesButton lyricsButton) {
        this.lyricsButton = lyricsButton;
        if (lyricsButton != null) {
            lyricsButton.setSelected(true);
        }
    }
}
