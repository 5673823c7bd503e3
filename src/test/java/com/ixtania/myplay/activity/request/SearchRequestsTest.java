/*
 * Runs the search, suggestion, discover, history, share, feedback and download requests through
 * RequestRunner against an ApiServer started fresh for each test. Its base URL is committed to
 * "app_config" before AppConfig and AppPreferences are obtained. Tests inspect the runner's
 * resultId, result, errorType and errorMessage themselves, so requests that fail can be asserted
 * too. Several tests chain requests that share server state: a search followed by the search
 * history, a stream event followed by the play history, and a discover page followed by a result
 * request that continues from the page's indexer.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;

import com.google.gson.Gson;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.RequestRunner;
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.DiscoverSearchResultIndexer;
import com.ixtania.myplay.activity.data.dao.ixtania.DownloadOperationType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.SearchResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.SearchSuggestion;
import com.ixtania.myplay.activity.data.dao.ixtania.keywordlist;
import com.ixtania.myplay.activity.data.preferences.AppConfig;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.operations.requests.PlayHistoryRequest;
import com.ixtania.stubs.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchRequestsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private AppConfig config;
    private AppPreferences preferences;
    /**
     * Read from AppPreferences after setup and sent with every request, so history written by one
     * request is read back under the same user by the next.
     */
    private String userId;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(0).start();
        // commit is synchronous, so the new URL is stored before AppConfig is obtained below.
        context.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
                .putString("server_base_url", server.getBaseUrl()).commit();
        config = AppConfig.getInstance(context);
        preferences = AppPreferences.getInstance(context);
        userId = preferences.getUserId();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Always sends an empty fifth argument. start and length are strings, and start counts from 1,
     * as the paging check in the first test shows.
     */
    private RequestRunner search(String query, String type, String typeId, String start, String length) {
        return RequestRunner.run(context, new SearchRequest(config.getServerUrl(), config.getAuthKey(),
                userId, query, "", type, typeId, start, length));
    }

    @Test
    public void searchFindsOneTypeByTitlePagedAndKeepsTheTermInTheHistory() {
        // Type "Song" with id "21" returns only tracks whose titles contain the query in any case.
        // A length of 30 covers every match, so the total count equals the page size.
        RequestRunner all = search("static", "Song", "21", "1", "30");
        assertEquals(200023, all.resultId);
        SearchResponse response = (SearchResponse) all.result.get("response_key_search");
        assertTrue(response.getResults().size() >= 2);
        assertEquals(response.getResults().size(), response.getTotalCount());
        for (MediaItem item : response.getResults()) {
            assertTrue(item.getTitle().toLowerCase().contains("static"));
            assertEquals("TRACK", item.getMediaType().name());
        }
        assertEquals("static", all.result.get("response_key_query"));
        assertEquals("Song", all.result.get("response_key_type"));
        assertEquals("21", all.result.get("response_key_type_id"));

        // The second page of one starts at the second result.
        SearchResponse second = (SearchResponse) search("static", "Song", "21", "2", "1")
                .result.get("response_key_search");
        // A length of 1 caps the page at one result even though more matches exist.
        assertEquals(1, second.getResults().size());
        assertEquals(response.getResults().get(1).getId(), second.getResults().get(0).getId());

        // The history is read after the searches and lists the newest term first. Its start is
        // "0", unlike the search's 1.
        RequestRunner history = RequestRunner.run(context, new SearchHistoryRequest(context, userId,
                preferences.getSearchHistoryUrl(), "0", "10"));
        assertEquals(200028, history.resultId);
        assertEquals("static", ((List<?>) history.result.get("result_key_search_history")).get(0));
    }

    @Test
    public void searchOfNothingAnswersTheServersToastInsteadOfResults() {
        // An empty query still reports the search result id, but the result holds a non-empty
        // toast and no search response.
        RequestRunner runner = search("", "", "0", "1", "30");
        assertEquals(200023, runner.resultId);
        assertFalse(runner.result.get("response_key_toast").toString().isEmpty());
        assertNull(runner.result.get("response_key_search"));
    }

    @Test
    public void theTypedSearchesAnswerItemsOfTheirType() {
        // Each typed search reports its own result id and answers items of its type. Album search
        // goes to the social server URL with a section taken from preferences.
        RequestRunner albums = RequestRunner.run(context, new SearchResultsRequest(context,
                config.getSocialServerUrl(), config.getAuthKey(), "rooftop", MediaType.ALBUM,
                preferences.getAlbumSearchSection(), "", "1", "30"));
        assertEquals(200024, albums.resultId);
        assertEquals(MediaType.ALBUM, ((SearchResponse) albums.result.get("response_key_search"))
                .getResults().get(0).getMediaType());

        RequestRunner videos = RequestRunner.run(context, new MediaSearchRequest(context, userId,
                preferences.getMediaSearchUrl(), "rooftop", 22, 1, ""));
        assertEquals(200025, videos.resultId);
        assertEquals(MediaType.VIDEO, ((SearchResponse) videos.result.get("response_key_search"))
                .getResults().get(0).getMediaType());

        RequestRunner songs = RequestRunner.run(context, new SongSearchRequest(config.getServerUrl(),
                config.getAuthKey(), userId, "song", MediaContentType.MUSIC, "rooftop", ""));
        assertEquals(200026, songs.resultId);
        assertEquals(MediaType.TRACK, ((SearchResponse) songs.result.get("response_key_search"))
                .getResults().get(0).getMediaType());

        // Discover search by type, language and genre answers its items under
        // result_key_media_items; "Tamil" with "Classical" gives three.
        RequestRunner discovered = RequestRunner.run(context, new DiscoverSearchRequest(
                preferences.getDiscoverSearchUrl(), "song", "Tamil", "Classical", userId, "1"));
        assertEquals(200030, discovered.resultId);
        assertEquals(3, ((List<?>) discovered.result.get("result_key_media_items")).size());
    }

    @Test
    public void autoSuggestGroupsKeywordsByCategoryWithPrefixMatchesFirst() {
        AutoSuggestRequest request = new AutoSuggestRequest(config.getServerUrl(), "monsoon", "7",
                config.getAuthKey(), userId);
        // All three setters are called before the request is run.
        request.setStopAutoFollowCall(false);
        request.setExtraParam("");
        request.setCacheable(false);
        RequestRunner runner = RequestRunner.run(context, request);
        assertEquals(200022, runner.resultId);
        assertEquals("monsoon", runner.result.get("query"));
        @SuppressWarnings("unchecked")
        List<SearchSuggestion> groups = (List<SearchSuggestion>) runner.result.get("result_key_list_suggested_keywords");
        SearchSuggestion songs = groups.get(0);
        assertEquals("Songs", songs.getCategory());
        // The first keyword of the Songs group is the one that starts with the query. Its type
        // "21" is the id the song searches use.
        keywordlist first = songs.getKeywords().get(0);
        assertEquals("21", first.getType());
        // "Second Monsoon" comes before "Monsoon Market" in the catalogue.
        assertEquals("Monsoon Market", first.getKeyword());

        // A different request for the same query answers the same number of keyword groups.
        RequestRunner suggest = RequestRunner.run(context, new SearchSuggestRequest(config.getServerUrl(),
                config.getAuthKey(), userId, "monsoon", "", ""));
        assertEquals(200027, suggest.resultId);
        assertEquals(groups.size(), ((List<?>) suggest.result.get("result_key_list_suggested_keywords")).size());
    }

    @Test
    public void discoverPlaysAMoodPageByPageAndHandsBackItsDiscover() {
        // A Discover holding only a mood, built straight from JSON with Gson.
        Discover discover = new Gson().fromJson("{\"mood\":{\"id\":1,\"name\":\"Happy\"}}", Discover.class);
        RequestRunner first = RequestRunner.run(context, new DiscoverRequest(preferences.getDiscoverUrl(),
                "1", null, discover));
        assertEquals(200421, first.resultId);
        // The Discover passed in comes back by identity. The indexer's start equals the number of
        // items on this page, so a follow-up request begins right after them.
        assertSame(discover, first.result.get("result_key_discover_items"));
        List<?> items = (List<?>) first.result.get("result_key_media_items");
        assertFalse(items.isEmpty());
        DiscoverSearchResultIndexer indexer = (DiscoverSearchResultIndexer)
                first.result.get("result_key_discover_search_result_indexer");
        assertEquals(items.size(), indexer.getStart());

        // The same choices through the player's discover request go on after the indexer: all seen.
        RequestRunner next = RequestRunner.run(context, new DiscoverResultRequest(config.getServerUrl(),
                config.getAuthKey(), userId, discover, indexer, ""));
        assertEquals(200032, next.resultId);
        assertTrue(((List<?>) next.result.get("result_key_media_items")).isEmpty());
    }

    @Test
    public void aStreamEventPutsTheTrackFirstInThePlayHistory() {
        // Track 305 with "search" as its last argument; the event request gets it together with
        // the id as a string and the number 12.
        MediaItem track = new MediaItem(305, "", "", "", "", "", "track", 0, 0, "search");
        RequestRunner event = RequestRunner.run(context, new StreamEventRequest(context, "stream", "305",
                userId, preferences.getStreamEventUrl(), track, 12));
        assertEquals(200033, event.resultId);

        RequestRunner history = RequestRunner.run(context, new PlayHistoryRequest(context, userId,
                preferences.getPlayHistoryUrl(), "0", "10"));
        assertEquals(200029, history.resultId);
        @SuppressWarnings("unchecked")
        List<MediaItem> played = (List<MediaItem>) history.result.get("result_key_stream_history");
        // The play history lists the newest entry first, so the streamed track is at index 0.
        assertEquals(305, played.get(0).getId());
    }

    @Test
    public void shareAndFeedbackAreAcknowledged() {
        // Share through the social server answers a BaseIxtaniaResponse with code 200. For
        // ShareMediaRequest only the result id is checked.
        RequestRunner share = RequestRunner.run(context, new ShareRequest(config.getSocialServerUrl(),
                config.getAuthKey(), "301", "song", userId, "mail", "Listen to this"));
        assertEquals(200034, share.resultId);
        assertEquals(200, ((BaseIxtaniaResponse) share.result.get("result_key_share")).getCode());

        MediaItem track = new MediaItem(301, "Rooftop Kites", "", "", "", "", "track", 0, 201, "");
        RequestRunner shareMedia = RequestRunner.run(context, new ShareMediaRequest(context, track, userId,
                preferences.getShareMediaUrl()));
        assertEquals(200035, shareMedia.resultId);

        MediaItem album = new MediaItem(201, "Rooftop Kites Over Pune", "", "", "", "", "album", 4, 201, "");
        // Feedback on a full album item answers code 200, just as the share does.
        RequestRunner feedback = RequestRunner.run(context, new FeedbackRequest(context, album, userId,
                preferences.getFeedbackUrl()));
        assertEquals(200036, feedback.resultId);
        assertEquals(200, ((BaseIxtaniaResponse) feedback.result.get("result_key_feedback")).getCode());
    }

    @Test
    public void downloadsAnswerTheMediaUrlOnlyToAPayingUser() {
        // Before subscriptionActive is set, the request fails with the server's subscription
        // message instead of answering a URL.
        RequestRunner unpaid = RequestRunner.run(context, new DownloadRequest(context, "high", "301", userId,
                preferences.getDownloadUrl()));
        assertEquals(ApiClient.ErrorType.INTERNAL_SERVER_APPLICATION_ERROR, unpaid.errorType);
        assertEquals("Downloads need a subscription", unpaid.errorMessage);

        server.subscriptionActive = true;
        RequestRunner paid = RequestRunner.run(context, new DownloadRequest(context, "high", "301", userId,
                preferences.getDownloadUrl()));
        assertEquals(200037, paid.resultId);
        // A paying user's download URL for 301 is the same media/audio path the streams use.
        assertEquals(server.getBaseUrl() + "media/audio/301.mp3", paid.result.get("result_key_download_url"));

        // The video download goes to the payment server URL with CONTENT_DELIVERY and answers
        // media/video/501.mp4.
        RequestRunner video = RequestRunner.run(context, new DownloadTaskRequest(config.getPaymentServerUrl(),
                userId, "501", DownloadOperationType.CONTENT_DELIVERY, "mp4", "high"));
        assertEquals(200038, video.resultId);
        assertEquals(server.getBaseUrl() + "media/video/501.mp4", video.result.get("result_key_download_url"));
    }

    @Test
    public void anAnswerThatIsNotJsonFailsTheRequest() {
        // The history URL is pointed at an audio file, so the body is not JSON. The runner then
        // reports the request's result id with an error type and a null result.
        RequestRunner runner = RequestRunner.run(context, new SearchHistoryRequest(context, userId,
                server.getBaseUrl() + "media/audio/1.mp3", "0", "10"));
        assertEquals(200028, runner.resultId);
        assertEquals(ApiClient.ErrorType.INTERNAL_SERVER_APPLICATION_ERROR, runner.errorType);
        assertNull(runner.result);
    }
}
