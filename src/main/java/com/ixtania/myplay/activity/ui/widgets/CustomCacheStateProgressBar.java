/*
 * Frame layout that stacks three children created in code: a horizontal progress bar at the
 * bottom, a state icon filling the area, and a small count label at the top end. Every setter
 * stores one flag or value and calls refresh(), which rebuilds visibility, icon, tint and count
 * from the whole current state, so setters may be called in any order. setProgress only moves the
 * bar, and the bar shows only while the state is QUEUED or CACHING. setSize and setPaddingValue
 * change the icon's layout directly, without calling refresh.
 */
package com.ixtania.myplay.activity.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.vvproduction.jiosaavn.R;

/**
 * The offline-save mark of a song, album or playlist: an icon for its cache state (download,
 * queued, saving with progress, saved, partly saved, failed) and, for albums and playlists, the
 * number of songs saved.
 */
public class CustomCacheStateProgressBar extends FrameLayout {

    private final ImageView icon;
    private final ProgressBar progressBar;
    private final android.widget.TextView countView;

    /**
     * setCacheState stores a null state as NOT_CACHED, so this field is never null.
     */
    private CacheState state = CacheState.NOT_CACHED;
    /**
     * Icon for NOT_CACHED and for any state iconFor does not list; setDefaultWhiteColor replaces
     * it.
     */
    private int notCachedIcon = R.drawable.widget_cache_download;
    private boolean showNotCached;
    private boolean progressOnly;
    private boolean grayDefault;
    private boolean whiteDefault;
    private boolean blackOnly;
    private boolean whiteOnly;
    private boolean countVisible;
    private boolean userCreatedPlaylist;
    /**
     * 0 means none. When both ids are set, the album's count is used.
     */
    private long albumId;
    private long playlistId;

    public CustomCacheStateProgressBar(Context context) {
        this(context, null);
    }

    public CustomCacheStateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The horizontal style gives a bar that fills by amount, and a maximum of 100 lets
        // setProgress take a percent directly.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        icon = new ImageView(context);
        // Added after the progress bar, so the icon is drawn over it.
        addView(icon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        countView = new android.widget.TextView(context);
        countView.setTextSize(10);
        // Added last, so the count is drawn on top of the icon.
        addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // refresh touches all three children, so it can run only after they all exist.
        refresh();
    }

    public void setCacheState(CacheState state) {
        this.state = state == null ? CacheState.NOT_CACHED : state;
        refresh();
    }

    /** How much of the item is saved, in percent. */
    public void setProgress(int percent) {
        // Does not call refresh, because the bar's visibility depends only on the state.
        progressBar.setProgress(percent);
    }

    /** With true, only the progress shows (while queued or saving); no icon. */
    public void showProgressOnly(boolean progressOnly) {
        this.progressOnly = progressOnly;
        refresh();
    }

    /** Whether the download icon shows while the item is not saved. */
    public void setNotCachedStateVisibility(boolean visible) {
        showNotCached = visible;
        refresh();
    }

    /** Whether the download icon is drawn gray. */
    public void setisDefualtImageGray(boolean gray) {
        grayDefault = gray;
        refresh();
    }

    /** The download icon, drawn white when white is true. */
    public void setDefaultWhiteColor(int drawableId, boolean white) {
        notCachedIcon = drawableId;
        whiteDefault = white;
        refresh();
    }

    /** Every state's icon drawn black. */
    public void setBlackIconOnly(boolean blackOnly) {
        this.blackOnly = blackOnly;
        refresh();
    }

    /** Every state's icon drawn white. */
    public void setWhiteIconOnly(boolean whiteOnly) {
        this.whiteOnly = whiteOnly;
        refresh();
    }

    /**
     * The item shown: a track, or an album or playlist whose saved songs are counted (ids 0 when
     * it is not one).
     */
    public void setData(long trackId, long albumId, long playlistId, boolean isVideo, MediaType type) {
        this.albumId = albumId;
        this.playlistId = playlistId;
        refresh();
    }

    /** Whether the number of saved songs shows (albums and playlists). */
    public void setCacheCountVisibility(boolean visible) {
        countVisible = visible;
        refresh();
    }

    /** A playlist the user made: its count is not shown. */
    public void setUserCreatedPlaylist(boolean userCreated) {
        userCreatedPlaylist = userCreated;
        refresh();
    }

    /** Width and height of the mark, in pixels. */
    public void setSize(int size) {
        // Resizes only the icon; the progress bar and the count keep their own layout. The cast
        // holds because the constructor added the icon with FrameLayout params.
        LayoutParams params = (LayoutParams) icon.getLayoutParams();
        params.width = size;
        params.height = size;
        icon.setLayoutParams(params);
    }

    public void setPaddingValue(int padding) {
        icon.setPadding(padding, padding, padding, padding);
    }

    private void refresh() {
        // QUEUED and CACHING show the bar, and iconFor gives both of them the queued icon.
        boolean busy = state == CacheState.QUEUED || state == CacheState.CACHING;
        progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        // && binds before ||, so the icon hides when progressOnly is set, or when the item is not
        // saved and the download icon is not wanted. For example, NOT_CACHED with showNotCached
        // false hides it, and CACHED with progressOnly true hides it too.
        if (state == CacheState.NOT_CACHED && !showNotCached || progressOnly) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(iconFor(state));
            int tint = tintFor(state);
            // A tint of 0 means none, so any earlier filter is removed and the drawable shows its
            // own colours.
            if (tint == 0) {
                icon.clearColorFilter();
            } else {
                // SRC_IN keeps the drawable's shape and transparency but paints every visible
                // pixel in the tint.
                icon.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
            }
        }
        int count = 0;
        // Unsaved items and user-made playlists never show a count. albumId is checked before
        // playlistId, and the count is read from AudioCacheManager again on every refresh.
        if (countVisible && !userCreatedPlaylist && state != CacheState.NOT_CACHED) {
            if (albumId != 0) {
                count = AudioCacheManager.getCachedAlbumCount(getContext(), String.valueOf(albumId));
            } else if (playlistId != 0) {
                count = AudioCacheManager.getCachedPlaylistCount(getContext(), String.valueOf(playlistId));
            }
        }
        // A count of 0 hides the label rather than showing 0.
        countView.setText(count > 0 ? String.valueOf(count) : "");
        countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    private int iconFor(CacheState state) {
        switch (state) {
            case QUEUED:
            case CACHING:
                return R.drawable.widget_cache_queued;
            case CACHED:
                return R.drawable.widget_cache_done;
            case PARTIAL:
                return R.drawable.widget_cache_partial;
            case FAILED:
                return R.drawable.widget_cache_failed;
            default:
                return notCachedIcon;
        }
    }

    /** The colour the icon is drawn in, 0 for its own colours. */
    private int tintFor(CacheState state) {
        // Order of precedence: whiteOnly, then blackOnly, then the NOT_CACHED defaults, with gray
        // before white among those. For example, whiteOnly and blackOnly both true gives white.
        if (whiteOnly) {
            return Color.WHITE;
        }
        if (blackOnly) {
            return Color.BLACK;
        }
        if (state == CacheState.NOT_CACHED) {
            if (grayDefault) {
                return Color.GRAY;
            }
            if (whiteDefault) {
                return Color.WHITE;
            }
        }
        return 0;
    }

    /** A video by id and title (the title is the bar's content description). */
    public void setData(long trackId, String title, long playlistId, boolean isVideo, MediaType type) {
        // Passes 0 as the album id, so any count shown comes from playlistId.
        setContentDescription(title);
        setData(trackId, 0L, playlistId, isVideo, type);
    }
}
