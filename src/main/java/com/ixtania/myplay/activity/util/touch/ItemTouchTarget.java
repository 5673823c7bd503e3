package com.ixtania.myplay.activity.util.touch;

/**
 * A list row that shows when an item touch helper picks it up for a drag or swipe.
 */
public interface ItemTouchTarget {

    /** The row was picked up. */
    void onItemSelected();

    /** The row was let go. */
    void onItemClear();
}
