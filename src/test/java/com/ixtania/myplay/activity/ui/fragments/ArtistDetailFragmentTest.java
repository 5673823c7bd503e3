/*
 * Checks that the artist page's blurred header does not fail when its result arrives after the
 * page has closed. AppDriver starts the home screen and opens the artist page by tapping its name;
 * a thread then runs applyBlurredBackground off the main thread, Back closes the page, and the
 * main clock is advanced so the blur's posted work runs with the page gone.
 */
package com.ixtania.myplay.activity.ui.fragments;

import static com.ixtania.myplay.activity.AppDriver.advance;
import static com.ixtania.myplay.activity.AppDriver.await;
import static com.ixtania.myplay.activity.AppDriver.find;
import static com.ixtania.myplay.activity.AppDriver.findFragment;
import static com.ixtania.myplay.activity.AppDriver.scrolledTo;
import static com.ixtania.myplay.activity.AppDriver.tap;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.ixtania.myplay.activity.AppDriver;
import com.ixtania.myplay.activity.ui.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The artist page: a header blur that ends after the page was closed with Back is dropped. */
@RunWith(RobolectricTestRunner.class)
public class ArtistDetailFragmentTest {
    @Rule
    public final AppDriver driver = new AppDriver();

    @Test
    public void aBlurThatEndsAfterBackIsDropped() throws Exception {
        HomeActivity home = driver.start();
        // The artist entry is scrolled into view first, so the tap reaches a laid-out view.
        tap(scrolledTo(home, "Aarav Kelkarni"), "Aarav Kelkarni");
        // "See more" only appears on the artist page, so its presence marks the page as open.
        await(() -> find(home.getWindow().getDecorView(), "See more") != null, "the artist page");
        // The page instance is needed to call applyBlurredBackground on it directly.
        ArtistDetailFragment page = findFragment(home.getSupportFragmentManager(), ArtistDetailFragment.class);
        // the blur task ends on its own thread while the page is open, the page closes before its post runs
        Thread task = new Thread(() -> page.applyBlurredBackground(null,
                new BitmapDrawable(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)), "x"));
        // join makes the blur finish, and queue its post, before Back is pressed, so the order is
        // fixed rather than timed.
        task.start();
        task.join();
        home.onBackPressed();
        // Pending transactions run now so the page is already removed when the post runs.
        home.getSupportFragmentManager().executePendingTransactions();
        advance(1000); // the blur's post runs with the page gone
        // An empty back stack shows home is back at its root, and the test gets here only if the
        // late post did not throw.
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
    }
}
