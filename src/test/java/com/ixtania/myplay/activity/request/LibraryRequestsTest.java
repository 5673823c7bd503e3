/*
 * Exercises the user-library requests end to end against a per-test ApiServer: favourites, the
 * user's playlists, bookmarks, continue listening and the activity log. Most tests write through
 * one request and read back through another. The helpers favoriteStatus, userPlaylists,
 * playlistOp, create and tracks wrap these repeated calls and check the ids and echoed values each
 * reply carries. State is also seeded or inspected directly through server.users. Some tests feed
 * a hand-built ApiClient.ApiResponse, or stored text, to parseResponse or parseCachedFavorites to
 * cover replies the server does not send, such as HTTP 500 or HTML.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.RequestRunner;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.data.dao.content.ContentQuery;
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MIActivityType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.preferences.AppConfig;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.operations.request.RequestMethod;
import com.ixtania.myplay.activity.playlist.Playlist;
import com.ixtania.myplay.activity.playlist.PlaylistData;
import com.ixtania.myplay.activity.playlist.PlaylistResponse;
import com.ixtania.myplay.activity.playlist.TrackListResponse;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.stubs.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The user-library requests (favourites, user playlists, bookmarks, continue listening, activity)
 * against the server stand-in, built as DataManager builds them.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryRequestsTest {

    private static final String USER = "u1";

    private final Context ctx = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private AppConfig config;
    private AppPreferences prefs;

    @Before
    public void startServer() throws IOException {
        // The server is new for each test, so playlists, favourites and log entries from one test
        // never reach another.
        server = new ApiServer(0).start();
        // Committed before AppConfig and AppPreferences are fetched, so the server URLs and the
        // user id they supply belong to this test.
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
     * Fails with the request's error message when the result id differs or an error type is set,
     * then hands back the parsed result map.
     */
    private Map<String, Object> run(IxtaniaRequestBase request, int id) {
        RequestRunner runner = RequestRunner.run(ctx, request);
        assertEquals(runner.errorMessage, id, runner.resultId);
        assertNull(runner.errorMessage, runner.errorType);
        return runner.result;
    }

    /**
     * Unchecked cast for result entries that hold lists; a wrong key gives null, and a wrong
     * element type fails only where an element is used.
     */
    @SuppressWarnings("unchecked")
    private static <T> List<T> list(Map<String, Object> result, String key) {
        return (List<T>) result.get(key);
    }

    /**
     * Asks the social server whether an item is a favourite and returns user_fav, 1 or 0; the
     * reply must report success and echo the id as a Long parsed from the string passed in.
     */
    private int favoriteStatus(String id, String type) {
        Map<String, Object> result = run(new FavoriteStatusRequest(config.getSocialServerUrl(),
                config.getAuthKey(), USER, id, type), 200423);
        assertTrue((Boolean) result.get("success"));
        assertEquals(Long.parseLong(id), result.get("content_id"));
        return (Integer) result.get("user_fav");
    }

    /**
     * Lists the user's playlists through the main server; tests call it to read back the result of
     * each create, update or delete.
     */
    private List<PlaylistData> userPlaylists() {
        return list(run(new UserPlaylistRequest(ctx, config.getServerUrl(), USER,
                prefs.getUserPlaylistFilter()), 200463), "response_key_user_playlists");
    }

    /**
     * Create, update and delete all go through ItemListRequest with result id 200400. The chosen
     * method is echoed under "method", and the PlaylistResponse sits under the key spelled
     * response_key_playist.
     */
    private PlaylistResponse playlistOp(long id, String name, String trackIds, RequestMethod method) {
        Map<String, Object> result = run(new ItemListRequest(config.getServerUrl(), id, name,
                trackIds, method, USER), 200400);
        assertEquals(method, result.get("method"));
        return (PlaylistResponse) result.get("response_key_playist");
    }

    /**
     * Passes id 0 because no playlist exists yet; a successful create answers code 200 and carries
     * the new PlaylistData with the id the server chose.
     */
    private PlaylistData create(String name, String trackIds) {
        PlaylistResponse created = playlistOp(0, name, trackIds, RequestMethod.CREATE);
        assertEquals(200, created.getCode().intValue());
        return created.getData().getPlaylistData();
    }

    /**
     * Builds the Playlist through the app's default Gson, as a parsed reply would be built.
     */
    private static Playlist playlist(String id) {
        return GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT)
                .fromJson("{\"id\":" + id + ",\"name\":\"Mine\"}", Playlist.class);
    }

    /**
     * Pages a playlist's tracks from a start index. The reply echoes the very Playlist passed in
     * (assertSame) and action 3, under the same key that playlist operations use for
     * PlaylistResponse, so a reader of that key must check the method first.
     */
    private TrackListResponse tracks(Playlist playlist, int start, int size) {
        Map<String, Object> result = run(new ItemListRequest(config.getServerUrl(), playlist, USER,
                3, start, size), 200400);
        assertEquals(RequestMethod.TRACKLIST, result.get("method"));
        assertSame(playlist, result.get("response_key_playist"));
        assertEquals(3, result.get("response_key_action"));
        return (TrackListResponse) result.get("response_key_track_list");
    }

    private static List<String> memberIds(PlaylistData data) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < data.getMembers().size(); i++) {
            ids.add(data.getMembers().get(i).getId());
        }
        return ids;
    }

    // favourites

    @Test
    public void favoriteStatusTellsWhetherTheItemIsAFavourite() {
        // The favourite is stored under type track yet is found when asked for as song, so the two
        // type names refer to the same favourite.
        server.users.addFavourite(USER, "track", "301");
        assertEquals(1, favoriteStatus("301", "song"));
        assertEquals(0, favoriteStatus("302", "song"));
    }

    @Test
    public void removedFavouriteIsNoLongerOne() {
        // The favourite is stored as video_playlist and removed as vplaylist; the removal reports
        // code 1 and status 1, and the status check then reads 0.
        server.users.addFavourite(USER, "video_playlist", "601");
        Map<String, Object> result = run(new RemoveFavoriteRequest(config.getServerUrl(), USER,
                "vplaylist", "601"), 200202);
        BaseIxtaniaResponse answer = (BaseIxtaniaResponse) result.get("result_key_remove_from_favorite");
        assertEquals(1, answer.getCode());
        assertEquals(1, answer.getStatus());
        assertEquals(0, favoriteStatus("601", "vplaylist"));
    }

    @Test
    public void favouritesListTheFollowedArtistsPageByPage() {
        // Two follows give two favourites in follow order: the first is named Aarav Kelkarni,
        // typed ARTIST and marked as a favourite. The second call asks for page 2 with size 1,
        // which holds only the second artist, 103.
        server.users.follow(USER, "101");
        server.users.follow(USER, "103");
        List<MediaItem> all = list(run(new FavoritesRequest(ctx, config.getServerUrl(), USER, 1, 30),
                200456), "result_key_profile_favorite_media_items");
        assertEquals(2, all.size());
        assertEquals("Aarav Kelkarni", all.get(0).getTitle());
        assertEquals(MediaType.ARTIST, all.get(0).getMediaType());
        assertTrue(all.get(1).isFavorite());
        List<MediaItem> second = list(run(new FavoritesRequest(ctx, config.getServerUrl(), USER, 2, 1),
                200456), "result_key_profile_favorite_media_items");
        assertEquals(103, second.get(0).getId());
    }

    @Test
    public void artistStatusIsTheFollowStateAndArtistRadioItsFavourite() {
        // For type artist the status follows the follow list, so 101 reads 1 and 102, which is
        // only favourited, reads 0; ondemandradio reads the artist favourite instead, giving 1 for
        // 102.
        server.users.follow(USER, "101");
        server.users.addFavourite(USER, "artist", "102");
        assertEquals(1, favoriteStatus("101", "artist"));
        assertEquals(0, favoriteStatus("102", "artist"));
        assertEquals(1, favoriteStatus("102", "ondemandradio"));
    }

    @Test
    public void storedFavouritesReadAsTheServersAnswer() {
        // Stored text built from the request's own key constants. Followed entries become
        // favourites with image copied to the image URL; unfollowed entries become non-favourites
        // titled from name. An empty string, or a root key other than KEY_ROOT, yields null rather
        // than an empty list.
        String stored = "{\"" + FavoritesRequest.KEY_ROOT + "\":{\""
                + FavoritesRequest.KEY_FOLLOWED + "\":[{\"id\":\"101\",\"name\":\"Aarav Kelkarni\","
                + "\"content_title\":\"Aarav Kelkarni\",\"image\":\"a.png\"}],\""
                + FavoritesRequest.KEY_UNFOLLOWED + "\":[{\"id\":\"102\",\"name\":\"Nila Varadan\"}]}}";
        FavoritesRequest request = new FavoritesRequest(ctx);
        List<MediaItem> items = list(request.parseCachedFavorites(stored),
                "result_key_profile_favorite_media_items");
        assertEquals(2, items.size());
        assertTrue(items.get(0).isFavorite());
        assertEquals("a.png", items.get(0).getImageUrl());
        assertEquals(102, items.get(1).getId());
        assertEquals("Nila Varadan", items.get(1).getTitle());
        assertFalse(items.get(1).isFavorite());
        assertNull(request.parseCachedFavorites(""));
        assertNull(request.parseCachedFavorites("{\"other\":{}}"));
    }

    @Test
    public void removeFavouriteMarksDoneOnlyOnHttp200() throws Exception {
        // A hand-built reply with HTTP 500 parses without throwing but leaves status 0, unlike the
        // status 1 of a live removal.
        ApiClient.ApiResponse response = new ApiClient.ApiResponse();
        response.body = "{\"code\":500,\"message\":\"down\"}";
        response.statusCode = 500;
        BaseIxtaniaResponse answer = (BaseIxtaniaResponse) new RemoveFavoriteRequest("", USER, "song", "1")
                .parseResponse(response).get("result_key_remove_from_favorite");
        assertEquals(0, answer.getStatus());
    }

    // user playlists

    @Test
    public void createdPlaylistIsListed() {
        // The members come back in the order of the comma-separated ids sent.
        PlaylistData created = create("Road Trip", "301,302");
        assertEquals("Road Trip", created.getName());
        assertEquals(Arrays.asList("301", "302"), memberIds(created));
        List<PlaylistData> mine = userPlaylists();
        assertEquals(1, mine.size());
        assertEquals(created.getId(), mine.get(0).getId());
    }

    @Test
    public void updateRenamesAndAddsTracks() {
        PlaylistData created = create("Road Trip", "");
        long id = Long.parseLong(created.getId());
        // The update renames the playlist to Long Drive, echoed under response_key_playistname,
        // and adds 303 and 304 to the empty playlist.
        Map<String, Object> result = run(new ItemListRequest(config.getServerUrl(), id, "Long Drive",
                "303,304", RequestMethod.UPDATE, USER), 200400);
        assertEquals("Long Drive", result.get("response_key_playistname"));
        assertEquals(200, ((PlaylistResponse) result.get("response_key_playist")).getCode().intValue());
        PlaylistData listed = userPlaylists().get(0);
        assertEquals("Long Drive", listed.getName());
        assertEquals(Arrays.asList("303", "304"), memberIds(listed));
    }

    @Test
    public void updateWithOnlyKnownTracksIsAConflictAndOfAnUnknownPlaylistNotFound() {
        long id = Long.parseLong(create("Road Trip", "301").getId());
        // Sending only a track the playlist already holds answers 409, and an id with no playlist
        // behind it (42) answers 404; neither call changes the single member of the existing
        // playlist.
        assertEquals(409, playlistOp(id, "Road Trip", "301", RequestMethod.UPDATE).getCode().intValue());
        assertEquals(404, playlistOp(42, "Other", "", RequestMethod.UPDATE).getCode().intValue());
        assertEquals(1, memberIds(userPlaylists().get(0)).size());
    }

    @Test
    public void trackListPagesThroughAPlaylist() {
        // Playlist 402 holds 7 tracks: start 1 with size 5 gives tracks 1 to 5, and start 6 gives
        // the last 2, the second of which is 326.
        TrackListResponse first = tracks(playlist("402"), 1, 5);
        assertEquals(200, first.getCode().intValue());
        assertEquals(7, first.getData().getTotalCount().intValue());
        assertEquals(5, first.getData().getTracks().size());
        TrackListResponse rest = tracks(playlist("402"), 6, 5);
        assertEquals(2, rest.getData().getTracks().size());
        assertEquals(326, rest.getData().getTracks().get(1).getId());
        assertEquals("Metro Lights", rest.getData().getTracks().get(1).getTitle());
    }

    @Test
    public void deleteRemovesATrackOrThePlaylist() {
        String id = create("Road Trip", "301,302").getId();
        // With a track id, the delete removes just that track and leaves 302 of the two; with an
        // empty id list, the next delete removes the playlist itself.
        assertEquals(200, playlistOp(Long.parseLong(id), "Road Trip", "301", RequestMethod.DELETE)
                .getCode().intValue());
        TrackListResponse left = tracks(playlist(id), 1, 10);
        assertEquals(1, left.getData().getTotalCount().intValue());
        assertEquals(302, left.getData().getTracks().get(0).getId());
        playlistOp(Long.parseLong(id), "Road Trip", "", RequestMethod.DELETE);
        assertTrue(userPlaylists().isEmpty());
    }

    @Test
    public void itemListGivesTheUsersPlaylists() {
        create("Road Trip", "301");
        // This constructor lists the user's playlists rather than changing one, under
        // response_key_user_playlists.
        Map<String, Object> result = run(new ItemListRequest(config.getServerUrl(), 1, 2, USER), 200400);
        List<PlaylistData> playlists = list(result, "response_key_user_playlists");
        assertEquals("Road Trip", playlists.get(0).getName());
    }

    @Test
    public void playlistsOfAGivenUserComeFromTheSocialServer() {
        create("Road Trip", "301");
        // The per-user list from the social server includes a playlist just created through the
        // main server.
        List<PlaylistData> playlists = list(run(new UserPlaylistsRequest(ctx,
                config.getSocialServerUrl(), config.getAuthKey(), USER, prefs.getUserPlaylistsFilter()),
                200464), "response_key_user_playlists");
        assertEquals("Road Trip", playlists.get(0).getName());
    }

    @Test
    public void addedAlbumBecomesAPlaylistOfTheUsers() {
        // Adding album 201 makes a user playlist named after the album, holding its four tracks
        // 301 to 304 in album order.
        PlaylistResponse added = (PlaylistResponse) run(new PlaylistAddRequest(prefs.getPlaylistAddUrl(),
                "201", "album"), 200462).get("response_key_playist");
        assertEquals(200, added.getCode().intValue());
        PlaylistData listed = userPlaylists().get(0);
        assertEquals("Rooftop Kites Over Pune", listed.getName());
        assertEquals(Arrays.asList("301", "302", "303", "304"), memberIds(listed));
    }

    @Test
    public void deletedItemIsNoLongerListed() {
        String id = create("Road Trip", "301").getId();
        // Deleting the playlist by id answers code 1 and empties the user's list.
        BaseIxtaniaResponse answer = (BaseIxtaniaResponse) run(new ItemDeleteRequest(id, false), 200465)
                .get("result_key_item_delete");
        assertEquals(1, answer.getCode());
        assertTrue(userPlaylists().isEmpty());
    }

    @Test
    public void trackListThatIsNotJsonIsATimeout() throws Exception {
        ApiClient.ApiResponse response = new ApiClient.ApiResponse();
        response.body = "<html>busy</html>";
        response.statusCode = 200;
        try {
            // Even with HTTP 200, a body that is not JSON makes the track-list parse throw
            // ApiTimeoutException.
            new ItemListRequest("", playlist("402"), USER, 0, 1, 10).parseResponse(response);
            fail();
        } catch (ApiTimeoutException expected) {
        }
    }

    // bookmarks, continue listening, activity

    @Test
    public void bookmarkIsKeptForTheUser() {
        // A bookmark sent as type song is stored by the server as type track, which is checked
        // through server.users.
        BaseIxtaniaResponse answer = (BaseIxtaniaResponse) run(new BookmarkRequest(prefs.getBookmarkUrl(),
                "301", "song"), 200461).get("result_key_bookmark");
        assertEquals(1, answer.getCode());
        assertEquals("301", server.users.bookmarks(USER).get(0).get("id").getAsString());
        assertEquals("track", server.users.bookmarks(USER).get(0).get("type").getAsString());
    }

    @Test
    public void continueListeningItemsGoFirstInTheList() {
        Map<String, List<String>> options = new HashMap<>();
        ArrayList<ContinueListeningItem> items = new ArrayList<>();
        // The album is posted first as a continue-listening entry. The save request for playlist
        // 401 then returns two items, with the playlist ahead of the album.
        items.add(new ContinueListeningItem(201, "album", "Rooftop Kites Over Pune", options));
        run(new ContinueListeningRequest(config.getServerUrl(), USER, 201, "Rooftop Kites Over Pune",
                "album", options, items), 200466);

        List<ContinueListeningItem> saved = list(run(new ContinueListeningSaveRequest(
                Collections.singletonList(new ContentQuery(playlist("401"))), config.getServerUrl(), USER,
                prefs.getContinueListeningFilter()), 200467), "result_key_continue_listening");
        assertEquals(2, saved.size());
        assertEquals(401, saved.get(0).getId());
        assertEquals(MediaType.PLAYLIST, saved.get(0).getMediaType());
        assertEquals(201, saved.get(1).getId());
    }

    @Test
    public void activityLogGrowsUntilDeleted() {
        Map<String, String> entry = new HashMap<>();
        entry.put("content_id", "301");
        entry.put("action", "favorite");
        // Each log call answers the user's running count, 1 and then 2; the delete with
        // MIActivityType.DEL resets it to 0, and logging again starts from 1.
        assertEquals(1, run(new ActivityLogRequest(config.getServerUrl(), USER, entry), 200468)
                .get("response_key_activity_count"));
        assertEquals(2, run(new ActivityLogRequest(config.getServerUrl(), USER, entry), 200468)
                .get("response_key_activity_count"));
        assertEquals(0, run(new ActivityDeleteRequest(config.getActivityUrl(), USER, MIActivityType.DEL),
                200469).get("response_key_activity_count"));
        assertEquals(1, run(new ActivityLogRequest(config.getServerUrl(), USER, entry), 200468)
                .get("response_key_activity_count"));
    }
}
