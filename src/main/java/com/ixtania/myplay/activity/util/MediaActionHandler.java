package com.ixtania.myplay.activity.util;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;

/**
 * Hands a long-press menu action on a media item to the screen that shows its result.
 */
public class MediaActionHandler {

    /**
     * The activity that carries out an item's menu action (HomeActivity opens the item's details).
     */
    public interface MenuActionListener {

        /**
         * @param position the item's position in its list, or -1
         * @param item     the item the menu was opened for
         * @param action   the chosen menu entry's label
         */
        void handleItemMenuAction(int position, MediaItem item, String action);
    }
}
