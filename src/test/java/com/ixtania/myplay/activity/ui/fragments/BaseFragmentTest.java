/*
 * Checks that BaseFragment turns app broadcasts and pager visibility into its hook methods. Page
 * records every hook in order; the test adds it headlessly to a FragmentActivity, sends the login,
 * logout and cache-state broadcasts to the app's own package, idles the looper for delivery, then
 * flips the visible hint off and on.
 */
package com.ixtania.myplay.activity.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    /**
     * Each hook appends one word, so the list shows which hooks ran and in what order.
     */
    public static class Page extends BaseFragment {
        final List<String> events = new ArrayList<>();

        @Override
        protected void onLogin() {
            events.add("login");
        }

        @Override
        protected void onLogout() {
            events.add("logout");
        }

        @Override
        protected void onDownloadsChanged() {
            events.add("downloads");
        }

        @Override
        protected void onShow() {
            events.add("show");
        }

        @Override
        protected void onHide() {
            events.add("hide");
        }
    }

    @Test
    public void broadcastsAndPagerVisibilityReachTheHooks() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Page page = new Page();
        // commitNow attaches the fragment at once, so its receivers are registered before the
        // broadcasts go out.
        activity.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();

        // The same notify_adapter action carries either is_login or is_from_logout, and the extra
        // decides which hook runs.
        activity.sendBroadcast(new Intent("notify_adapter").putExtra("is_login", true)
                .setPackage(activity.getPackageName()));
        activity.sendBroadcast(new Intent("notify_adapter").putExtra("is_from_logout", true)
                .setPackage(activity.getPackageName()));
        // setPackage keeps each broadcast inside the app's package.
        activity.sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.cache_state_updated")
                .setPackage(activity.getPackageName()));
        // Broadcast delivery is queued on the main looper, and idling runs it.
        shadowOf(Looper.getMainLooper()).idle();
        // Turning the hint off and then on yields hide and then show.
        page.setUserVisibleHint(false);
        page.setUserVisibleHint(true);

        // List.of fixes the order: three broadcast hooks in sending order, then hide and show.
        assertEquals(List.of("login", "logout", "downloads", "hide", "show"), page.events);
    }
}
