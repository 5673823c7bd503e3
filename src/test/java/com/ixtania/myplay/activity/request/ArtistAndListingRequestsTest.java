/*
 * Drives the app's request classes end to end over HTTP against a local ApiServer started for each
 * test. Each test builds a request from AppConfig and AppPreferences, runs it synchronously
 * through RequestRunner, and checks both the parsed result map and, through server.users, the
 * state the server keeps. The shared helper run fails unless the result id matches and no error
 * type is set. The helper followed reads back the artists the profile currently follows, so a
 * write can be checked by a later read. The last test goes through DataManager instead and waits
 * for its asynchronous push-token registration.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;

import com.ixtania.myplay.activity.api.RequestRunner;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.ArtistBucket;
import com.ixtania.myplay.activity.data.dao.ixtania.ArtistFollow;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.Language;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.SearchResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.social.ProfileFavoriteMediaItems;
import com.ixtania.myplay.activity.data.preferences.AppConfig;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.stubs.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Artist follows and artist pages, the radio, playlist and per-type listings, profile favourites,
 * live stations, languages and push tokens against the server stand-in, built as DataManager
 * builds them.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtistAndListingRequestsTest {

    /**
     * User id written into preferences during setup; the assertions read the server-side records
     * kept under this id.
     */
    private static final String USER = "u1";

    private final Context ctx = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private AppConfig config;
    private AppPreferences prefs;

    @Before
    public void startServer() throws IOException {
        // Each test gets a new server, so follows, favourites and tokens never carry over between
        // tests; the base URL is read back from the running server rather than fixed.
        server = new ApiServer(0).start();
        // Both values are committed synchronously before the AppConfig and AppPreferences
        // instances are fetched, so requests built from them target this server and this user.
        ctx.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
                .putString("server_base_url", server.getBaseUrl()).commit();
        ctx.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).edit()
                .putString("user_id", USER).commit();
        config = AppConfig.getInstance(ctx);
        prefs = AppPreferences.getInstance(ctx);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Checks the result id first, passing the error message so a failing request explains itself,
     * then requires that no error type is set; returns the parsed result map keyed by the
     * request's own result keys.
     */
    private Map<String, Object> run(IxtaniaRequestBase request, int id) {
        RequestRunner runner = RequestRunner.run(ctx, request);
        assertEquals(runner.errorMessage, id, runner.resultId);
        assertNull(runner.errorMessage, runner.errorType);
        return runner.result;
    }

    /**
     * Reads the user's artist profile (result id 200080) and reduces it to artist ids in server
     * order; an empty list means nothing is followed.
     */
    private List<Long> followed() {
        @SuppressWarnings("unchecked")
        List<MediaItem> artists = (List<MediaItem>) run(new ArtistProfileRequest(ctx,
                config.getServerUrl(), USER, prefs.getArtistProfileFilter()), 200080)
                .get("result_key_object_media_items");
        List<Long> ids = new ArrayList<>();
        for (MediaItem artist : artists) {
            ids.add(artist.getId());
        }
        return ids;
    }

    /**
     * Builds the MediaItem through the app's default Gson, so it carries the same fields a parsed
     * server reply would.
     */
    private static MediaItem artist(long id) {
        return GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT)
                .fromJson("{\"id\":" + id + ",\"title\":\"A\",\"type\":\"artist\"}", MediaItem.class);
    }

    private static List<Long> contentIds(HomeListingData bucket) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < bucket.getContent().size(); i++) {
            ids.add(bucket.getContent().get(i).getContentId());
        }
        return ids;
    }

    @Test
    public void followAndUnfollowChangeTheArtistsTheProfileReads() {
        MediaItem artist = artist(101);
        // A follow answers result id 200414 and echoes the operation, the position and the very
        // MediaItem object passed in (assertSame), so the caller gets back the row it acted on.
        Map<String, Object> result = run(new ArtistFollowRequest(config.getServerUrl(),
                prefs.getUserId(), "101", "set", artist, 3), 200414);
        assertEquals(200, ((ArtistFollow) result.get("key_follow")).getCode());
        assertEquals("set", result.get("key_operation"));
        assertSame(artist, result.get("key_media_item"));
        assertEquals(3, result.get("key_position"));
        assertEquals(Arrays.asList(101L), followed());

        // The same request class with "del" reports result id 200417 instead, so the result id
        // tells the caller which operation finished.
        result = run(new ArtistFollowRequest(config.getServerUrl(), prefs.getUserId(), "101",
                "del", null, 0), 200417);
        assertEquals(200, ((ArtistFollow) result.get("key_follow")).getCode());
        assertTrue(followed().isEmpty());
    }

    @Test
    public void followingAnUnknownArtistAnswersAnotherCodeAndFollowsNothing() {
        // The call itself succeeds with 200414; the failure shows only as code 404 inside the
        // ArtistFollow body, so a caller must check that code.
        Map<String, Object> result = run(new ArtistFollowRequest(config.getServerUrl(),
                prefs.getUserId(), "999", "set", null, 0), 200414);
        assertEquals(404, ((ArtistFollow) result.get("key_follow")).getCode());
        assertTrue(followed().isEmpty());
    }

    @Test
    public void artistContentListsTheArtistsSongsAlbumsAndSimilarArtists() {
        ArtistBucket bucket = (ArtistBucket) run(new ArtistContentRequest(config.getServerUrl(),
                prefs.getUserId(), "101"), 200413).get("result_key_object_media_items");
        assertEquals(4, bucket.getSongs().size());
        assertEquals(201L, bucket.getAlbums().get(0).getId());
        assertFalse(bucket.getPlaylists().isEmpty());
        // The artist's own id, 101, must not appear among the similar artists.
        for (MediaItem similar : bucket.getSimilarArtists()) {
            assertTrue(similar.getId() != 101L);
        }
    }

    @Test
    public void artistItemsPageFromTheStartIndexAndKeepTheTypeAskedFor() {
        // Starting at index 3 of the artist's 4 songs leaves 2 results, while the total count
        // stays 4; the type "Song" and type id "21" come back unchanged.
        Map<String, Object> result = run(new ArtistItemsRequest(config.getServerUrl(),
                prefs.getUserId(), "Song", "3", "40", "21", "101"), 200415);
        SearchResponse page = (SearchResponse) result.get("response_key_search");
        assertEquals("Song", result.get("response_key_type"));
        assertEquals(4, page.getTotalCount());
        assertEquals(2, page.getResults().size());
        assertEquals("Song", page.getType());
        assertEquals("21", page.getTypeId());
    }

    @Test
    public void radioListingHoldsTheLiveRadioBucketAndItsNextPageKey() {
        Map<String, Object> result = run(new RadioListingRequest(prefs.getRadioListingUrl(), 1),
                200410);
        HomeListingResponse listing = (HomeListingResponse) result.get("response");
        assertEquals(1, result.get("page_number"));
        assertEquals("radio", listing.getNextPageKey());
        assertEquals("live_radio", listing.getListings().get(0).getType());
        assertEquals(701L, (long) contentIds(listing.getListings().get(0)).get(0));
    }

    @Test
    public void playlistPageTypesGenreAndBrowseBuckets() {
        HomeListingResponse listing = (HomeListingResponse) run(new PlaylistListingRequest(
                prefs.getPlaylistListingUrl(), 1), 200418).get("response");
        List<String> types = new ArrayList<>();
        for (HomeListingData bucket : listing.getListings()) {
            types.add(bucket.getType());
        }
        // Order matters here: the genre bucket sits between two browse buckets, so the assertion
        // compares the full list of types.
        assertEquals(Arrays.asList("browseBucketList", "genreBucketList", "browseBucketList"), types);
    }

    @Test
    public void mediaListingPutsTheUsersFavouritesOfTheTypeFirst() {
        // Favourite 404 is added before the listing is fetched so it can be seen at the front of
        // the first bucket, which still holds 6 items in all.
        server.users.addFavourite(USER, "playlist", "404");
        HomeListingResponse listing = (HomeListingResponse) run(new MediaListingRequest(
                config.getServerUrl(), prefs.getUserId(), MediaType.PLAYLIST, null, 1, 10, null),
                200457).get("response");
        List<Long> ids = contentIds(listing.getListings().get(0));
        assertEquals(404L, (long) ids.get(0));
        assertEquals(6, ids.size());
    }

    @Test
    public void profileFavoritesPageTheProfilesFavouritesOfTheType() {
        // The favourites belong to profile p9, not to the signed-in user, so only the profile id
        // passed to the request decides whose list is read.
        server.users.addFavourite("p9", "playlist", "401");
        server.users.addFavourite("p9", "playlist", "402");
        Map<String, Object> result = run(new ProfileFavoritesRequest(ctx, config.getServerUrl(),
                MediaType.PLAYLIST, "p9", 2, 30), 200097);
        ProfileFavoriteMediaItems items = (ProfileFavoriteMediaItems) result
                .get("result_key_profile_favorite_media_items");
        // With two favourites and a start of 2, the page holds only the second one, 402, while
        // totalCount still counts both; the media type that was asked for is echoed under
        // result_key_profile_leaderboard.
        assertEquals(2, items.totalCount);
        assertEquals(1, items.mediaItems.size());
        assertEquals(402L, items.mediaItems.get(0).getId());
        assertEquals(MediaType.PLAYLIST, result.get("result_key_profile_leaderboard"));
    }

    @Test
    public void liveStationAnswersTheStation() {
        MediaItem station = (MediaItem) run(new LiveStationRequest(config.getServerUrl(),
                prefs.getUserId(), "701"), 200064).get("result_key_object_media_item");
        assertEquals(701L, station.getId());
        assertEquals("Hindi Hits Radio", station.getTitle());
    }

    @Test
    public void languagesAndTheirUpdateReachTheUsersSettings() {
        @SuppressWarnings("unchecked")
        List<Language> languages = (List<Language>) run(new LanguagesRequest(
                config.getServerUrl(), prefs.getUserId()), 200214).get("result_key_object_language_items");
        assertEquals(6, languages.size());
        assertEquals("hi", languages.get(0).getLocale());
        assertEquals(2, languages.get(0).getGradientColors().size());

        // Of the ids 2, 9 and 1, the reply and the stored list both keep 2 and 1 in the order
        // sent, and 9 is dropped from both.
        Map<String, Object> result = run(new LanguageUpdateRequest(config.getServerUrl(),
                prefs.getUserId(), "2,9,1", true), 200458);
        assertEquals(Arrays.asList("2", "1"), result.get("response"));
        assertEquals(Arrays.asList("2", "1"), server.users.languages(USER));
    }

    @Test
    public void pushTokenIsKeptForTheUser() {
        // The reply echoes the token, and afterwards the server holds it under push_token in the
        // user's preferences.
        assertEquals("tok-1", run(new PushTokenRequest(config.getServerUrl(), prefs.getUserId(),
                "tok-1"), 200216).get("response"));
        assertEquals("tok-1", server.users.preferences(USER).get("push_token"));
    }

    @Test
    public void aPushTokenTheServerKeptCountsAsRegistered() throws Exception {
        // DataManager is held in a static field; clearing that field by reflection forces
        // getInstance to build a fresh instance with this test's context and server URL, instead
        // of reusing one left over from an earlier test.
        Field instance = DataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DataManager.getInstance(ctx).registerPushToken("tok-2");
        // Registration finishes asynchronously, so the loop idles the main looper to deliver
        // posted callbacks and polls for up to 10 seconds before the final assertion.
        long end = System.currentTimeMillis() + 10000;
        while (!prefs.isGcmTokenRegistered() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(prefs.isGcmTokenRegistered());
        assertEquals("tok-2", server.users.preferences(USER).get("push_token"));
    }
}
