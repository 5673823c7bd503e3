/*
 * Checks the help web page fragment: it loads the URL given in fragment_argument_url, and its back
 * handler consumes Back only while the WebView has history, going back one page when it does.
 */
package com.ixtania.myplay.activity.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.vvproduction.jiosaavn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A help web page opens its URL; back first goes back through the pages opened in it, then
 * leaves it to the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {

    @Test
    public void backGoesThroughThePageHistoryFirst() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ShowDetailsReceiver page = new ShowDetailsReceiver();
        Bundle args = new Bundle();
        args.putString("fragment_argument_url", "http://www.ixtania.com/help");
        page.setArguments(args);
        // Adding to android.R.id.content with commitNow creates the fragment's view, so the
        // WebView exists on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        WebView web = (WebView) page.getView().findViewById(R.id.help_webview);
        assertEquals("http://www.ixtania.com/help", shadowOf(web).getLastLoadedUrl());

        // Without history the page returns false and leaves Back to the screen.
        assertFalse(page.handleBackPressed());
        shadowOf(web).setCanGoBack(true);
        // With history it returns true and calls goBack once.
        assertTrue(page.handleBackPressed());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }
}
