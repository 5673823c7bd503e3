/*
 * Shows a web page inside the app, under an action bar titled from the intent. onCreate sets up
 * the bar, enables JavaScript and installs a WebViewClient that shows the progress bar while a
 * page loads and hides it when loading ends; then it loads the url from getPageUrl. getPageUrl,
 * getPageTitle and closePage are protected, so a subclass can supply another page, title or way of
 * leaving. Back, the close item and the home button all end in closePage.
 */
package com.ixtania.myplay.activity.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.vvproduction.jiosaavn.R;

/**
 * An in-app web page: the page of the extra "url" under the title of the extra "title_menu". Links
 * open in the same page and back walks its history first; the close item and the home button
 * close the page at once.
 */
public class WebviewNativeActivity extends SecondaryActivity {

    /**
     * Protected so that subclasses can drive the same WebView.
     */
    protected WebView webView;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_native);
        setUpActionBar();
        // The title is set only when it is non-empty; otherwise the bar keeps whatever
        // setUpActionBar gave it.
        String title = getPageTitle();
        if (!TextUtils.isEmpty(title)) {
            setActionBarTitle(title);
        }
        progressBar = (ProgressBar) findViewById(R.id.webview_native_progress);
        webView = (WebView) findViewById(R.id.webview_native);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting any WebViewClient keeps link taps loading in this WebView instead of passing
        // them to another app; the two callbacks only toggle the progress bar.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        String url = getPageUrl();
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            // With no url no page ever starts, so onPageFinished never runs; the bar is hidden
            // here or it would spin forever.
            progressBar.setVisibility(View.GONE);
        }
    }

    /** The page to show: the extra "url". */
    protected String getPageUrl() {
        return getIntent().getStringExtra("url");
    }

    /** The action bar's title: the extra "title_menu". */
    protected String getPageTitle() {
        return getIntent().getStringExtra("title_menu");
    }

    /** Leaves the page. */
    protected void closePage() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ixtania_pay_actionbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_close || item.getItemId() == android.R.id.home) {
            closePage();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first, and only closes the screen once there is
        // nothing left to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            closePage();
        }
    }
}
