/*
 * Answers which screen is shown from two static sources: a stack of started screens and a tracked
 * name that overrides it. A separate source label is only added to the history list. Example:
 * start "home" and "album", call trackScreen("detail") and trackSource("player_queue"). The
 * current screen is then "detail" and the history is home, album, detail, player_queue. After
 * clear() the current screen is "album" and the history is home, album.
 */
package com.ixtania.myplay.activity.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the names of the screens on show, for the Source of analytics events. Screens started
 * with startScreen form a stack whose top is the current screen; a name given to trackScreen (the
 * screen an item is clicked on, e.g. a detail page) wins over the stack until clear() is called.
 * All state is static and shared by every caller.
 */
public class ScreenTracker {

    /**
     * Started screens, oldest first; never holds null or empty names.
     */
    private static final List<String> screens = new ArrayList<>();
    /**
     * Null or empty means no override.
     */
    private static String trackedScreen;
    /**
     * Read only by getSourceHistory.
     */
    private static String source;

    /**
     * An empty name is ignored. The same name may stand more than once on the stack.
     */
    public static synchronized void startScreen(String screenName) {
        if (!TextUtils.isEmpty(screenName)) {
            // Null is skipped too, so endScreen(null) never finds a match.
            screens.add(screenName);
        }
    }

    /**
     * Ends the screen on top of the stack; nothing happens when no screen is started.
     */
    public static synchronized void endScreen() {
        if (!screens.isEmpty()) {
            screens.remove(screens.size() - 1);
        }
    }

    /**
     * Ends the latest start of this name, wherever it stands on the stack. An unknown name changes
     * nothing.
     */
    public static synchronized void endScreen(String screenName) {
        // Example: with home, album, home on the stack, endScreen("home") removes the last entry
        // and leaves home, album.
        int index = screens.lastIndexOf(screenName);
        if (index >= 0) {
            screens.remove(index);
        }
    }

    /**
     * The name given to trackScreen if any, else the screen on top of the stack; null when there
     * is neither.
     */
    public static synchronized String getCurrentScreen() {
        // An empty tracked name counts as unset, so trackScreen("") acts like trackCurrentScreen.
        if (!TextUtils.isEmpty(trackedScreen)) {
            return trackedScreen;
        }
        return screens.isEmpty() ? null : screens.get(screens.size() - 1);
    }

    /**
     * Names the screen items are clicked on until clear() or another trackScreen call.
     */
    public static synchronized void trackScreen(String screenName) {
        trackedScreen = screenName;
    }

    /**
     * Makes the screen on top of the stack the current one again, dropping a name set by
     * trackScreen.
     */
    public static synchronized void trackCurrentScreen() {
        trackedScreen = null;
    }

    /**
     * Records where the next content comes from inside the current screen (e.g. "player_queue").
     */
    public static synchronized void trackSource(String sourceName) {
        source = sourceName;
    }

    /**
     * Drops the name set by trackScreen and the source set by trackSource; the started screens
     * stay.
     */
    public static synchronized void clear() {
        trackedScreen = null;
        source = null;
    }

    /**
     * A new list: the started screens, oldest first, then the trackScreen name and the source when
     * they are set.
     */
    public static synchronized List<String> getSourceHistory() {
        // A copy, so callers cannot change the stack through the returned list.
        List<String> history = new ArrayList<>(screens);
        if (!TextUtils.isEmpty(trackedScreen)) {
            history.add(trackedScreen);
        }
        if (!TextUtils.isEmpty(source)) {
            history.add(source);
        }
        return history;
    }
}
