/*
 * A callback with no arguments, so the implementer must track which page to fetch next.
 */
package com.ixtania.myplay.activity.ui.listeners;

/**
 * Told by a list adapter when its last row binds, so the screen can fetch the next page.
 */
public interface EndOfListListener {

    void onEndOfList();
}
