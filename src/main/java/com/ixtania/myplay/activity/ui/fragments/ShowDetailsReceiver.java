/*
 * Shows a web page named by the fragment's arguments and keeps link taps inside its own WebView.
 * Its page history lets the host screen route back presses to handleBackPressed before handling
 * them itself.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vvproduction.jiosaavn.R;

/**
 * A help web page: shows the page of the argument "fragment_argument_url" and follows its links
 * in place; back goes back through the pages opened here first.
 */
public class ShowDetailsReceiver extends Fragment {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_webview, container, false);
        webView = (WebView) view.findViewById(R.id.help_webview);
        // Without a WebViewClient, a tapped link would be handed to another app; with one, the
        // page loads here and joins this view's history.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // With no arguments or no URL the view stays blank, and handleBackPressed returns false.
        if (getArguments() != null && getArguments().getString("fragment_argument_url") != null) {
            webView.loadUrl(getArguments().getString("fragment_argument_url"));
        }
        return view;
    }

    /** Goes one page back within this view; false when there is none, so the screen handles back. */
    public boolean handleBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            // Nulling the field makes a later handleBackPressed return false instead of touching a
            // destroyed view.
            webView = null;
        }
        super.onDestroyView();
    }
}
