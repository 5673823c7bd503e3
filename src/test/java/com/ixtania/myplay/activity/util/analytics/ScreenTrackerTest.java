/*
 * Tests the static state of ScreenTracker, run as plain JUnit without Robolectric. The state has a
 * stack of started screens, and a tracked screen that wins over the stack until clear is called. A
 * source history lists both. The state is shared by all tests, so tearDown clears the tracked
 * screen and pops the stack until it is empty.
 */
package com.ixtania.myplay.activity.util.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixtania.myplay.activity.util.ScreenTracker;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;

public class ScreenTrackerTest {

    @After
    public void tearDown() {
        ScreenTracker.clear();
        while (ScreenTracker.getCurrentScreen() != null) ScreenTracker.endScreen();
    }

    @Test
    public void startedScreensStackAndTheLatestIsCurrent() {
        ScreenTracker.startScreen("music_home");
        ScreenTracker.startScreen("artist_detail");
        assertEquals("artist_detail", ScreenTracker.getCurrentScreen());
        ScreenTracker.endScreen();
        assertEquals("music_home", ScreenTracker.getCurrentScreen());
        ScreenTracker.endScreen();
        assertNull(ScreenTracker.getCurrentScreen());
    }

    @Test
    public void endingByNameRemovesItsLatestStartWhereverItStands() {
        ScreenTracker.startScreen("my_music");
        ScreenTracker.startScreen("Playlist_Listing");
        ScreenTracker.startScreen("my_music");
        ScreenTracker.startScreen("video_album");
        // "my_music" was started twice. Ending it by name removes the later start, the third
        // entry, and keeps the first. An unknown name changes nothing.
        ScreenTracker.endScreen("my_music");
        ScreenTracker.endScreen("unknown");
        assertEquals(Arrays.asList("my_music", "Playlist_Listing", "video_album"), ScreenTracker.getSourceHistory());
        assertEquals("video_album", ScreenTracker.getCurrentScreen());
    }

    @Test
    public void trackedScreenWinsUntilClearedAndJoinsTheHistory() {
        ScreenTracker.startScreen("music_home");
        ScreenTracker.trackScreen("album_detail");
        // trackSource adds to the history only, so album_detail stays the current screen.
        ScreenTracker.trackSource("player_queue");
        assertEquals("album_detail", ScreenTracker.getCurrentScreen());
        assertEquals(Arrays.asList("music_home", "album_detail", "player_queue"), ScreenTracker.getSourceHistory());

        ScreenTracker.clear();
        assertEquals("music_home", ScreenTracker.getCurrentScreen());
        assertEquals(Arrays.asList("music_home"), ScreenTracker.getSourceHistory());

        // After clear, trackCurrentScreen must leave the stack's top, music_home, as current
        // rather than the tracked spotlight.
        ScreenTracker.trackScreen("spotlight");
        ScreenTracker.trackCurrentScreen();
        assertEquals("music_home", ScreenTracker.getCurrentScreen());
    }
}
