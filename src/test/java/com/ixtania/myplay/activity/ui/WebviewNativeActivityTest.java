/*
 * Checks the in-app web page screen: it loads the "url" extra into its WebView and shows
 * "title_menu" as the action bar title, and Back first steps back through the WebView's history
 * and finishes the screen only when none is left.
 */
package com.ixtania.myplay.activity.ui;

import android.content.Intent;
import android.webkit.WebView;

import com.vvproduction.jiosaavn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * In-app web pages (the terms link, container pages): the page of "url" under the title of
 * "title_menu"; back walks the page's history before it closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WebviewNativeActivityTest {

    /**
     * Robolectric's WebView only records loadUrl, so nothing is fetched from this address.
     */
    private static final String URL = "http://127.0.0.1:8765/terms";

    /**
     * Builds the screen from the same three extras the terms link sends and runs it through setup.
     */
    private WebviewNativeActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewNativeActivity.class);
        intent.putExtra("isTNC", true);
        intent.putExtra("url", URL);
        intent.putExtra("title_menu", "Terms of Use & Privacy Policy");
        return Robolectric.buildActivity(WebviewNativeActivity.class, intent).setup().get();
    }

    @Test
    public void showsThePageOfTheUrlUnderItsTitle() {
        WebviewNativeActivity activity = open();

        WebView webView = (WebView) activity.findViewById(R.id.webview_native);
        assertEquals(URL, Shadows.shadowOf(webView).getLastLoadedUrl());
        assertEquals("Terms of Use & Privacy Policy", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void backWalksThePageHistoryThenCloses() {
        WebviewNativeActivity activity = open();
        ShadowWebView webView = Shadows.shadowOf((WebView) activity.findViewById(R.id.webview_native));

        // With history available, Back calls goBack once and leaves the screen open.
        webView.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // Once the WebView reports no history, the same Back finishes the screen.
        webView.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
