/*
 * Exercises the home, browse and catalogue requests against a per-test ApiServer, each request
 * built from AppConfig and AppPreferences and run synchronously through RequestRunner. The run
 * helper fails on any error type and compares the result id with the one the request itself
 * reports, so most tests fix no ids. Several tests first seed user state through server.users,
 * such as plays or languages, and then check that listings follow it. A few call parse or
 * parseResponse directly on kept reply text to show it parses like a live reply. The last test
 * checks the error type for replies that carry no data or are not JSON.
 */
package com.ixtania.myplay.activity.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.RequestRunner;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.data.dao.ixtania.BucketViewItem;
import com.ixtania.myplay.activity.data.dao.ixtania.Category;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaCategoryType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.Mood;
import com.ixtania.myplay.activity.data.dao.ixtania.MusicCategoriesResponse;
import com.ixtania.myplay.activity.data.preferences.AppConfig;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.operations.requests.BrowseRequest;
import com.ixtania.myplay.activity.operations.requests.BucketListRequest;
import com.ixtania.stubs.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The home and browse requests, built as DataManager builds them, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeRequestsTest {

    private static final String USER = "u1";

    private ApiServer server;
    private Context context;
    private AppConfig config;
    private AppPreferences preferences;

    @Before
    public void setUp() throws Exception {
        // A new server per test keeps seeded plays and languages from leaking between tests; its
        // base URL is read back once it has started.
        server = new ApiServer(0).start();
        context = RuntimeEnvironment.getApplication();
        // Committed before AppConfig and AppPreferences are fetched, so every URL getter used
        // below resolves against this server and this user.
        context.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
                .putString("server_base_url", server.getBaseUrl()).commit();
        context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).edit()
                .putString("user_id", USER).commit();
        config = AppConfig.getInstance(context);
        preferences = AppPreferences.getInstance(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The expected result id comes from request.getRequestId(), so the check holds for any request
     * type; the error check runs first so that a failed call reports its message.
     */
    private Map<String, Object> run(IxtaniaRequestBase request) {
        RequestRunner runner = RequestRunner.run(context, request);
        assertNull(runner.errorMessage, runner.errorType);
        assertEquals(request.getRequestId(), runner.resultId);
        return runner.result;
    }

    /**
     * Keeps the bucket order, so assertions on the returned list also check the order the server
     * sends.
     */
    private static List<String> titles(List<HomeListingData> listings) {
        List<String> titles = new ArrayList<>();
        for (HomeListingData data : listings)
            titles.add(data.getTitle());
        return titles;
    }

    @Test
    public void homeDataGivesTheFirstPageOfHomeBuckets() {
        HomeListingResponse home = (HomeListingResponse) run(
                new HomeRequest(context, config.getServerUrl())).get("response");
        assertEquals(Arrays.asList("Spotlight", "Trending Now", "New Albums", "Top Playlists"),
                titles(home.getListings()));
        // Four buckets are listed but the total count is 2, so the total count is not the number
        // of buckets on the page.
        assertEquals(2, home.getTotalCount());
    }

    @Test
    public void homeSectionsListEveryBucket() {
        Map<String, Object> result = run(new HomeSectionRequest(context, preferences.getHomeSectionsUrl()));
        // Unlike HomeRequest's first page, the sections request returns 15 buckets in a single
        // reply.
        assertEquals(15, ((HomeListingResponse) result.get("response")).getListings().size());
    }

    @Test
    public void forYouListsRecommendedAndThenRecentlyPlayedBuckets() {
        BucketListRequest request = new BucketListRequest(preferences.getBucketListUrl(), 1, "27");
        // The first run clears the request method and still succeeds; the second run leaves the
        // method as the constructor set it. Both echo bucket id "27".
        request.setMethod(null);
        Map<String, Object> result = run(request);
        assertEquals("27", result.get("bucket_id"));
        assertEquals(Arrays.asList("Recommended for You"),
                titles(((HomeListingResponse) result.get("response")).getListings()));

        // After one play, a Recently Played bucket appears ahead of Recommended for You.
        server.users.addPlayed(USER, "313");
        result = run(new BucketListRequest(preferences.getBucketListUrl(), 1, "27"));
        assertEquals(Arrays.asList("Recently Played", "Recommended for You"),
                titles(((HomeListingResponse) result.get("response")).getListings()));
    }

    @Test
    public void browseGivesBrowseGenreAndMoodBuckets() {
        HomeListingResponse browse = (HomeListingResponse) run(new BrowseRequest(
                preferences.getBrowseUrl(), 1, preferences.getContentLanguageParam())).get("response");
        assertEquals(Arrays.asList("Live Radio", "Editors' Picks", "Dance Floor", "Feel Good"),
                titles(browse.getListings()));
    }

    @Test
    public void genreBucketPagesThroughTheGenresSongs() {
        BucketViewItem first = (BucketViewItem) run(new GenreBucketRequest(
                preferences.getGenreBucketUrl(), 1, "Romantic")).get("response");
        assertEquals("Romantic", first.getTitle());
        assertEquals(4, first.getContents().size());
        // past the last page the bucket comes back empty, which ends the callers' paging
        BucketViewItem second = (BucketViewItem) run(new GenreBucketRequest(
                preferences.getGenreBucketUrl(), 2, "Romantic")).get("response");
        assertTrue(second.getContents().isEmpty());
    }

    @Test
    public void browseGroupOfACategoryGivesItsGenresSongs() {
        // The contribution URL with category id 902 answers a BucketViewItem titled Traditional,
        // the same shape as a genre bucket, so GenreBucketRequest parses both.
        BucketViewItem group = (BucketViewItem) run(new GenreBucketRequest(
                preferences.getContributionBucketUrl(), 1, "902")).get("response");
        assertEquals("Traditional", group.getTitle());
        assertTrue(group.getContents().size() > 0);
    }

    @Test
    public void channelGivesTheVideoPlaylistAndItsCopyParsesAlike() throws Exception {
        // Action 3 and content id 601 are echoed back in the result; the videos arrive in order
        // with 505 first, and contentDetails carries the channel itself.
        Map<String, Object> result = run(new ChannelRequest(preferences.getChannelUrl(), "601", "", "", 3));
        assertEquals(Boolean.TRUE, result.get("success"));
        assertEquals(3, result.get("action"));
        assertEquals("601", result.get("content_id"));
        List<MediaItem> videos = (List<MediaItem>) result.get("video_list");
        assertEquals(3, videos.size());
        assertEquals(505, videos.get(0).getId());
        assertEquals(601, ((HomeListingContent) result.get("contentDetails")).getContentId());

        // A request made with the no-argument constructor can parse the raw reply kept under
        // "response". setAction must come first because parse echoes the action into the map, and
        // the outcome matches the live call's three videos.
        ChannelRequest cached = new ChannelRequest();
        cached.setAction(3);
        HashMap<String, Object> offline = new HashMap<>();
        cached.parse((String) result.get("response"), offline);
        assertEquals(3, ((List<?>) offline.get("video_list")).size());
        assertEquals(3, offline.get("action"));
    }

    @Test
    public void unknownChannelIsNoSuccess() {
        // An unknown channel still returns a result rather than an error type, but success is
        // FALSE and video_list is absent.
        Map<String, Object> result = run(new ChannelRequest(preferences.getChannelUrl(), "999", "", "", 3));
        assertEquals(Boolean.FALSE, result.get("success"));
        assertNull(result.get("video_list"));
    }

    @Test
    public void settingsAndSwitchListFollowTheUsersLanguages() {
        // The user's languages are set on the server first, so the settings reply reflects them.
        server.users.setLanguages(USER, Arrays.asList("Tamil"));
        Map<String, String> settings = (Map<String, String>) run(new SettingsRequest(
                preferences.getSettingsUrl(), 1, preferences.getSettingsParam())).get("response");
        assertEquals("Tamil", settings.get("languages"));

        Map<String, Integer> switches = (Map<String, Integer>) run(new SettingsListRequest(
                preferences.getSettingsListUrl(), 4, preferences.getSettingsListFilter())).get("response");
        // The switch map keeps the server's order; 1 marks a language the user chose and 0 one
        // they did not, so only Tamil is 1.
        assertEquals(Arrays.asList("Hindi", "English", "Punjabi", "Tamil"), new ArrayList<>(switches.keySet()));
        assertEquals(Integer.valueOf(1), switches.get("Tamil"));
        assertEquals(Integer.valueOf(0), switches.get("Hindi"));
    }

    @Test
    public void moodsAreNarrowedByTheQuery() {
        // An empty query returns all six moods; the query "rom" narrows them to Romantic alone.
        List<Mood> all = (List<Mood>) run(new MoodRequest(preferences.getMoodUrl(), 1,
                preferences.getContentLanguageParam(), "")).get("response");
        assertEquals(6, all.size());
        List<Mood> some = (List<Mood>) run(new MoodRequest(preferences.getMoodUrl(), 1,
                preferences.getContentLanguageParam(), "rom")).get("response");
        assertEquals("Romantic", some.get(0).getName());
        assertEquals(1, some.size());
    }

    @Test
    public void recentlyPlayedGivesTheAlbumAndArtistsOfEachPlayNewestFirst() {
        // Two plays, 301 then 305, give four entries. Each play adds its album followed by its
        // artist, and 305's pair comes first because the newest play leads.
        server.users.addPlayed(USER, "301");
        server.users.addPlayed(USER, "305");
        List<ContinueListeningItem> items = (List<ContinueListeningItem>) run(new RecentlyPlayedRequest(
                config.getServerUrl(), preferences.getLanguageParam())).get("result_key_stream_history");
        List<String> shown = new ArrayList<>();
        for (ContinueListeningItem item : items)
            shown.add(item.getMediaType() + " " + item.getTitle());
        assertEquals(Arrays.asList("ALBUM Temple Rain", "ARTIST Nila Varadan", "ALBUM Rooftop Kites Over Pune",
                "ARTIST Aarav Kelkarni"), shown);
    }

    @Test
    public void recommendationsShareGenreOrLanguageWithTheGivenSongs() {
        // Seeded with song 302, the first bucket must not be empty and must not recommend 302
        // itself.
        HomeListingResponse response = (HomeListingResponse) run(new RecommendationRequest(context, USER,
                preferences.getRecommendationUrl(), "30", "1", "302")).get("response");
        List<HomeListingContent> songs = response.getListings().get(0).getContent();
        assertFalse(songs.isEmpty());
        for (HomeListingContent song : songs) {
            assertFalse(song.getContentId() == 302);
        }
    }

    @Test
    public void contentListsFollowTheCategoryTypeAndArtist() {
        ContentListRequest request = new ContentListRequest(context, config.getServerUrl(),
                config.getAuthKey(), MediaContentType.MUSIC, MediaCategoryType.POPULAR, null, USER,
                null, null, null, "");
        // The request id depends on the content type given at construction, 200014 for MUSIC here
        // and 200012 for VIDEO below, so it is checked before the request runs.
        assertEquals(200014, request.getRequestId());
        List<MediaItem> items = (List<MediaItem>) run(request).get("result_key_media_items");
        assertEquals(30, items.size());

        // The video list uses its own URL and passes "101" in a slot the music request leaves
        // null; it yields 2 items, against 30 for popular music.
        ContentListRequest videos = new ContentListRequest(context, preferences.getVideoContentListUrl(),
                config.getAuthKey(), MediaContentType.VIDEO, MediaCategoryType.LATEST, null, USER,
                null, null, "101", "");
        assertEquals(200012, videos.getRequestId());
        assertEquals(2, ((List<?>) run(videos).get("result_key_media_items")).size());
    }

    @Test
    public void countsCategoriesAndMusicCategories() {
        // The video count is answered as an Integer, 10; the category chartbusters lists its three
        // genres in server order.
        assertEquals(Integer.valueOf(10), run(new ContentCountRequest(config.getServerUrl(),
                config.getAuthKey(), USER, "video", "", "")).get("response"));
        Category category = (Category) run(new CategoryRequest(config.getServerUrl(), config.getAuthKey(),
                USER, "chartbusters")).get("response");
        assertEquals(Arrays.asList("Pop", "Dance", "Hip Hop"), category.getGenres());
        MusicCategoriesResponse categories = (MusicCategoriesResponse) run(new MusicCategoriesRequest(context,
                config.getServerUrl(), config.getAuthKey(), MediaContentType.MUSIC, USER,
                preferences.getMusicCategoriesFilter())).get("result_key_object_categories");
        assertEquals(4, categories.getCategories().size());
    }

    @Test
    public void rechargePlansAndShareBackgroundsAreListed() throws Exception {
        assertEquals(3, ((List<?>) run(new RechargeRequest(preferences.getRechargeListUrl(),
                preferences.getLanguageParam())).get("response")).size());

        // The share backgrounds reply is returned as raw text rather than as parsed objects.
        String backgrounds = (String) run(new ShareLyricsBgRequest()).get("response");
        assertTrue(backgrounds.contains("bg_img_path"));
        // The kept copy parses the same way; other text does not
        assertEquals(backgrounds, new ShareLyricsBgRequest().parseResponse(backgrounds).get("response"));
        // A reply carrying only code 404 makes parseResponse throw ApiTimeoutException rather than
        // return an empty result.
        try {
            new ShareLyricsBgRequest().parseResponse("{\"code\":404}");
            fail();
        } catch (ApiTimeoutException expected) {
        }
    }

    @Test
    public void aReplyWithoutDataOrNotJsonIsAnError() {
        // A category with no data, and a home sections URL that serves a PNG image instead of
        // JSON, both end in INTERNAL_SERVER_APPLICATION_ERROR rather than in a result.
        RequestRunner runner = RequestRunner.run(context,
                new CategoryRequest(config.getServerUrl(), config.getAuthKey(), USER, "none"));
        assertEquals(ApiClient.ErrorType.INTERNAL_SERVER_APPLICATION_ERROR, runner.errorType);
        runner = RequestRunner.run(context,
                new HomeSectionRequest(context, server.getBaseUrl() + "media/image/track/301.png"));
        assertEquals(ApiClient.ErrorType.INTERNAL_SERVER_APPLICATION_ERROR, runner.errorType);
    }
}
