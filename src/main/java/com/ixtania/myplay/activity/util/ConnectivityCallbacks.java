/*
 * Builds a popup menu for one queue track and turns a tap on it into a listener call. The caller
 * sets the listener, then calls show with an anchor view. Each tap converts the track through
 * AppUtils.toMediaItem at that moment and passes it on with the queue position given to the
 * constructor. The album entry appears only when showAlbum was true.
 */
package com.ixtania.myplay.activity.util;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.vvproduction.jiosaavn.R;

/**
 * The options menu of a track in the player queue: "View Details" and, when asked for,
 * "View album". The chosen option goes to the listener with the track as a media item and its
 * position in the queue.
 */
public class ConnectivityCallbacks implements PopupMenu.OnMenuItemClickListener {

    /**
     * Item ids given to the menu entries, so onMenuItemClick can tell which one was tapped.
     */
    private static final int OPTION_DETAILS = 1;
    private static final int OPTION_ALBUM = 2;

    private final Activity activity;
    private final Track track;
    private final boolean showAlbum;
    private final int position;
    private ConnectivityListener listener;
    /**
     * The popup of the latest show call; null until show runs.
     */
    private PopupMenu popupMenu;

    /** The fragment is the queue screen the popup is shown from. */
    public ConnectivityCallbacks(Activity activity, Fragment fragment, Track track, boolean showAlbum, int position) {
        this.activity = activity;
        this.track = track;
        this.showAlbum = showAlbum;
        this.position = position;
    }

    public void setOptionsListener(ConnectivityListener listener) {
        this.listener = listener;
    }

    /** Shows the options under the anchor view. */
    public void show(View anchor) {
        // Each call makes a new popup and drops the reference to the previous one, so dismiss
        // reaches only the latest popup.
        popupMenu = new PopupMenu(activity, anchor);
        Menu menu = popupMenu.getMenu();
        menu.add(Menu.NONE, OPTION_DETAILS, Menu.NONE,
                activity.getString(R.string.media_details_custom_dialog_long_click_view_details));
        if (showAlbum) {
            menu.add(Menu.NONE, OPTION_ALBUM, Menu.NONE, activity.getString(R.string.music_detial_3dot_for_viewalbum));
        }
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    public void dismiss() {
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // With no listener the click is reported as not handled and the track is not converted.
        if (listener == null) {
            return false;
        }
        MediaItem mediaItem = AppUtils.toMediaItem(track);
        if (item.getItemId() == OPTION_DETAILS) {
            listener.onMediaItemOptionShowDetailsSelected(mediaItem, position);
        } else if (item.getItemId() == OPTION_ALBUM) {
            listener.onMediaItemOptionViewAlubmSelected(mediaItem, position);
        }
        // True for any item id, including one that matched neither option.
        return true;
    }

    /**
     * Receives the option picked for a queue track (HomeActivity).
     */
    public interface ConnectivityListener {

        void onMediaItemOptionShowDetailsSelected(MediaItem mediaItem, int position);

        void onMediaItemOptionViewAlubmSelected(MediaItem mediaItem, int position);
    }
}
