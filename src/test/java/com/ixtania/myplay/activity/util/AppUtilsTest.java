/*
 * Pins the static helpers of AppUtils under Robolectric: count shortening, network state, text
 * lookup and the offline toast, time and date formatting, email and phone checks, two separate
 * string-set stores, and turning a parsed home entry into a MediaItem and a Cast MediaInfo. The
 * network checks share one shadowed ConnectivityManager, and each step replaces its active
 * network. The no-argument isOnline() is expected to follow the same state as the form that takes
 * a context.
 */
package com.ixtania.myplay.activity.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.google.android.gms.cast.MediaInfo;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The rules of AppUtils that screens, trackers and DataManager rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private Context context;
    private ConnectivityManager connectivity;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void countsShortenWithASuffixAndTheGivenDecimals() {
        // Below 1000 the text is returned as is. Above it, digits are cut rather than rounded:
        // 12345 with 0 decimals gives 12K, 1999 with 2 decimals gives 1.99K and not 2.00K, and the
        // int overload turns 1999 into 1K. Text that is not a number passes through unchanged.
        assertEquals("999", AppUtils.formatCount("999", 0));
        assertEquals("12K", AppUtils.formatCount("12345", 0));
        assertEquals("1.5M", AppUtils.formatCount("1500000", 1));
        assertEquals("1.99K", AppUtils.formatCount("1999", 2));
        assertEquals("2B", AppUtils.formatCount("2000000000", 0));
        assertEquals("1K", AppUtils.formatCount(1999));
        assertEquals("n/a", AppUtils.formatCount("n/a", 0));
    }

    @Test
    public void onlineFollowsTheActiveNetworkAndItsKind() {
        // A connected Wi-Fi network makes both isOnline forms true and counts as Wi-Fi.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(AppUtils.isOnline(context));
        assertTrue(AppUtils.isOnline());
        assertTrue(AppUtils.isWifiConnected(context));

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // A mobile network is reported by the name mobile_data and is not Wi-Fi.
        assertEquals("mobile_data", AppUtils.getNetworkType(context));
        assertFalse(AppUtils.isWifiConnected(context));

        // A network that is present but DISCONNECTED counts as offline, just as having no active
        // network does. With no network at all, getNetworkType gives null rather than a name.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(AppUtils.isOnline());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(AppUtils.isOnline());
        assertNull(AppUtils.getNetworkType(context));
    }

    @Test
    public void textKeepsItsWordsUnlessTheAppHasThemAndToastsCarryIt() {
        // Null becomes the empty string, and text that matches no resource comes back unchanged.
        // Text equal to a resource string maps to that same string in the default locale.
        assertEquals("", AppUtils.getLocalizedText(context, null));
        assertEquals("Not a resource text", AppUtils.getLocalizedText(context, "Not a resource text"));
        String offline = context.getString(com.vvproduction.jiosaavn.R.string.offline_message);
        assertEquals(offline, AppUtils.getLocalizedText(context, offline));

        // The toast carries the same offline_message text and uses the short duration.
        AppUtils.showOfflineMessage(context);
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void timesAndServerDatesFormatForDisplayAndAnalytics() {
        // Seconds are shown as minutes and two-digit seconds, so 65 becomes 1:05. An hour field
        // appears only past an hour: 3725 is 1 h 2 min 5 s, which gives 1:02:05.
        assertEquals("1:05", AppUtils.formatTime(65));
        assertEquals("1:02:05", AppUtils.formatTime(3725));
        // The server's year-month-day form with a time becomes day/month/year. A bare date becomes
        // day, short month name and year. Text that does not parse, such as soon, is returned
        // unchanged.
        assertEquals("01/03/2024", AppUtils.convertDate("2024-03-01 10:00:00"));
        assertEquals("01 Mar 2024", AppUtils.formatDate("2024-03-01"));
        assertEquals("soon", AppUtils.formatDate("soon"));
        // Surrounding spaces are accepted; a domain with no dot is rejected here.
        assertTrue(AppUtils.isValidEmail(" ann@example.com "));
        assertFalse(AppUtils.isValidEmail("ann@example"));
        // Spaces and the dash are dropped while the leading plus is kept.
        assertEquals("+919812345678", AppUtils.formatPhone("+91 98123-45678"));
    }

    @Test
    public void usedFeaturesAndUserTagsAreKeptApart() {
        // Called only for its side effect before the set stores are used; its result is ignored.
        AppUtils.isOnline(context);
        Set<String> features = AppUtils.getUsedFeatures();
        features.add("discover_used");
        AppUtils.saveUsedFeatures(features);
        AppUtils.saveUserTags(new HashSet<String>(Collections.singleton("offline_videoplayed")));

        // Each store returns only what was saved to it, so features and tags never mix.
        assertEquals(Collections.singleton("discover_used"), AppUtils.getUsedFeatures());
        assertEquals(Collections.singleton("offline_videoplayed"), AppUtils.getUserTags());
    }

    @Test
    public void homeEntriesBecomePlayableItemsAndCastItemsKeepTheirId() {
        // The entry is parsed with the default Gson from GsonProvider, using the server's field
        // names.
        HomeListingContent content = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).fromJson(
                "{\"id\":42,\"name\":\"Song\",\"content_title\":\"Song title\",\"typeid\":\"track\","
                        + "\"image\":\"http://x/42.png\",\"p_id\":7,\"p_name\":\"Album\"}", HomeListingContent.class);
        // The mapping is expected to take id 42, turn the typeid track into MediaType.TRACK and
        // use p_name as the album.
        MediaItem item = AppUtils.toMediaItem(content);
        assertEquals(42, item.getId());
        assertEquals(MediaType.TRACK, item.getMediaType());
        assertEquals("Album", item.getAlbumName());
        assertFalse(AppUtils.isUnplayable(item));
        // Null counts as unplayable.
        assertTrue(AppUtils.isUnplayable(null));
        // The source name comes from content_title, not from name.
        assertEquals("Song title", AppUtils.getSourceName(content));

        MediaInfo info = AppUtils.buildMediaInfo(0, "Clip", "Album", 0, "http://x/v.mp4", "u1",
                null, 9L, context, null);
        // The long argument 9L comes back as the cast item id in text form. A null MediaInfo gives
        // the empty string rather than null.
        assertEquals("9", AppUtils.getCastItemId(info));
        assertEquals("", AppUtils.getCastItemId(null));
    }
}
