// Stands in for the Appboy SDK's com.appboy.ui.AppboyFeedFragment (the news feed screen); the SDK is not served, so the feed has no cards.
package com.appboy.ui;

import android.support.v4.app.Fragment;

public class AppboyFeedFragment extends Fragment {
}
