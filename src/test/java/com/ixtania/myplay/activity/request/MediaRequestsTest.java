/*
 * Runs the media-detail, track, artist, radio, playlist and leaderboard requests end to end
 * against an ApiServer that each test starts fresh and stops afterward. startServer stores the
 * server's base URL in the "app_config" shared preferences before AppConfig and AppPreferences are
 * obtained, so they are only read once that URL is in place. Almost every test builds a request
 * and hands it to run, which executes it with RequestRunner, checks the result id and that no
 * error came back, and returns the result map. Typed values are then read from that map by key.
 * Some tests change server state through server.users first, so the counts they assert follow from
 * that setup.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.RequestRunner;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.data.dao.ixtania.ArtistDetail;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.PlayerOption;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.data.dao.ixtania.social.LeaderBoardUser;
import com.ixtania.myplay.activity.data.dao.ixtania.social.ProfileLeaderboard;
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

import java.io.IOException;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The media details and player data requests against the server stand-in, built as DataManager
 * builds them.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaRequestsTest {

    /**
     * The user id every request is sent as, unless a test names another user such as u2 or u3 in
     * the leaderboard test.
     */
    private static final String USER = "u1";

    /**
     * The Robolectric application context. It is used for the shared preferences, for
     * RequestRunner and for the requests whose constructors take a Context.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Replaced in every startServer call, so no server state carries over from one test to the
     * next.
     */
    private ApiServer server;
    private AppConfig config;
    private AppPreferences prefs;

    @Before
    public void startServer() throws IOException {
        // The real address is always read back through getBaseUrl, never built from the 0 passed
        // here.
        server = new ApiServer(0).start();
        // commit writes synchronously, so the stored URL is in place before AppConfig is obtained
        // on the next line.
        ctx.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
                .putString("server_base_url", server.getBaseUrl()).commit();
        config = AppConfig.getInstance(ctx);
        prefs = AppPreferences.getInstance(ctx);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds a MediaItem that carries only an id and a type, with blanks and zeros for the other
     * constructor arguments. The type is passed in its string form.
     */
    private static MediaItem item(long id, MediaType type) {
        return new MediaItem(id, "", "", "", "", "", type.toString(), 0, 0, "music");
    }

    /**
     * The fixed title given here is passed again as the last argument of TrackUpdateRequest in
     * anUpdatedSavedTrackKeepsTheNewTitle.
     */
    private static Track track(long id) {
        return new Track(id, "Rooftop Kites", null, null, null, null, null, 201, "music");
    }

    /**
     * Uses the runner's errorMessage as the assertion message, so a wrong result id shows the
     * server's error text. The returned map is read by key in the tests; tests that expect a
     * failure call RequestRunner directly.
     */
    private Map<String, Object> run(IxtaniaRequestBase request, int id) {
        RequestRunner runner = RequestRunner.run(ctx, request);
        assertEquals(runner.errorMessage, id, runner.resultId);
        assertNull(runner.errorMessage, runner.errorType);
        return runner.result;
    }

    /**
     * The element type is chosen by the caller's target type and is not checked here. A wrong
     * guess only fails later, when an element is used.
     */
    @SuppressWarnings("unchecked")
    private static <T> List<T> list(Map<String, Object> result, String key) {
        return (List<T>) result.get(key);
    }

    /**
     * Linear scan by id that stops at the first match; an empty list gives false.
     */
    private static boolean holds(List<MediaItem> items, long id) {
        for (MediaItem i : items) {
            if (i.getId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Album 201 parses to MediaSetDetails with four music tracks, and each stream URL is the
     * server base URL plus media/audio/<track id>.mp3, e.g. 301 for the first. The request's own
     * MediaItem comes back by identity and the player option comes back unchanged.
     */
    @Test
    public void albumDetailsListItsTracksWithTheirStreams() {
        MediaItem album = item(201, MediaType.ALBUM);
        Map<String, Object> result = run(new MediaDetailsParser(config.getServerUrl(),
                config.getAuthKey(), USER, album, PlayerOption.OPTION_PLAY_NOW, ""), 200015);
        MediaSetDetails details = (MediaSetDetails) result.get("response_key_media_details");
        assertEquals("Rooftop Kites Over Pune", details.getTitle());
        List<Track> tracks = details.getTracks("music");
        assertEquals(4, tracks.size());
        assertEquals(server.getBaseUrl() + "media/audio/301.mp3", tracks.get(0).getStreamUrl());
        assertSame(album, result.get("response_key_media_item"));
        assertEquals(PlayerOption.OPTION_PLAY_NOW, result.get("response_key_player_option"));
    }

    /**
     * A null player option is accepted; for track 301 the result is MediaTrackDetails carrying the
     * lyricist and singer credits.
     */
    @Test
    public void trackDetailsCarryTheCredits() {
        Map<String, Object> result = run(new MediaDetailsParser(config.getServerUrl(),
                config.getAuthKey(), USER, item(301, MediaType.TRACK), null, ""), 200015);
        MediaTrackDetails details = (MediaTrackDetails) result.get("response_key_media_details");
        assertEquals("Rooftop Kites", details.getTitle());
        assertEquals("Tanvi Oberoy", details.getLyricist());
        assertEquals("Aarav Kelkarni", details.getSingers());
    }

    /**
     * Videos go to the video-details URL from prefs rather than the server URL, with the content
     * type set to VIDEO first. The answer arrives under a different result id and key, and 501
     * maps to media/video/501.mp4 with type video/mp4.
     */
    @Test
    public void videoDetailsGiveTheStreamUnderTheVideoId() {
        MediaItem video = item(501, MediaType.VIDEO);
        video.setMediaContentType(MediaContentType.VIDEO);
        Map<String, Object> result = run(new MediaDetailsParser(prefs.getVideoDetailsUrl(),
                config.getAuthKey(), USER, video, null, ""), 200041);
        Video stream = (Video) result.get("response_key_video_streaming");
        assertEquals(server.getBaseUrl() + "media/video/501.mp4", stream.getUrl());
        assertEquals("video/mp4", stream.getContentType());
    }

    /**
     * Served details are turned into JSON with the default Gson and fed to parseOfflineResponse
     * through the parser's three-argument constructor. Getting the same four tracks back shows
     * that stored JSON and the server's answer parse alike.
     */
    @Test
    public void storedDetailsParseAsTheServersDo() throws Exception {
        MediaSetDetails served = (MediaSetDetails) run(new MediaDetailsParser(config.getServerUrl(),
                config.getAuthKey(), USER, item(201, MediaType.ALBUM), null, ""), 200015)
                .get("response_key_media_details");
        String stored = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(served);
        Map<String, Object> result = new MediaDetailsParser(item(201, MediaType.ALBUM), null, false)
                .parseOfflineResponse(stored);
        MediaSetDetails details = (MediaSetDetails) result.get("response_key_media_details");
        assertEquals(4, details.getTracks("music").size());
    }

    /**
     * A 200 status with a body that is not JSON makes parseResponse throw ApiTimeoutException.
     * fail() catches the case where it returns normally instead.
     */
    @Test
    public void unparsableDetailsAreATimeout() throws Exception {
        ApiClient.ApiResponse response = new ApiClient.ApiResponse();
        response.body = "<html>busy</html>";
        response.statusCode = 200;
        try {
            new MediaDetailsParser(item(201, MediaType.ALBUM), null, false).parseResponse(response);
            fail();
        } catch (ApiTimeoutException expected) {
        }
    }

    /**
     * RequestRunner is called directly because run would assert that no error occurred. The runner
     * still reports the request's result id alongside the error type and the server's message
     * text.
     */
    @Test
    public void anUnknownItemFailsWithTheServersMessage() {
        RequestRunner runner = RequestRunner.run(ctx, new MediaDetailsParser(config.getServerUrl(),
                config.getAuthKey(), USER, item(999, MediaType.TRACK), null, ""));
        assertEquals(200015, runner.resultId);
        assertEquals(ApiClient.ErrorType.INTERNAL_SERVER_APPLICATION_ERROR, runner.errorType);
        assertEquals("no song 999", runner.errorMessage);
    }

    /**
     * The track at index 3 streams 304 and the first one, in the album test above, streams 301, so
     * the tracks come back in catalogue order.
     */
    @Test
    public void trackInfoGivesTheStreamsOfAnAlbumsTracks() {
        Map<String, Object> result = run(new TrackInfoRequest(config.getServerUrl(), USER,
                item(201, MediaType.ALBUM), ""), 200016);
        List<Track> tracks = list(result, "result_key_object_tracks");
        assertEquals(4, tracks.size());
        assertEquals(server.getBaseUrl() + "media/audio/304.mp3", tracks.get(3).getStreamUrl());
    }

    @Test
    public void relatedVideosAreThoseOfTheAlbum() {
        // The id is passed as a string together with the content and media types, with no
        // MediaItem. The related list includes video 501 and starts with a VIDEO item.
        List<MediaItem> videos = list(run(new TrackDetailsRequest(config.getServerUrl(), "201",
                MediaContentType.MUSIC, MediaType.TRACK, config.getAuthKey(), "", USER), 200042),
                "response_key_related_video");
        assertTrue(holds(videos, 501));
        assertEquals(MediaType.VIDEO, videos.get(0).getMediaType());
    }

    /**
     * The size argument 2 caps the answer at two songs. The song asked about, 301, is never among
     * them.
     */
    @Test
    public void similarContentSharesGenreOrLanguageUpToTheSize() {
        List<MediaItem> songs = list(run(new SimilarContentRequest(config.getServerUrl(), "301",
                MediaContentType.MUSIC, MediaType.TRACK, config.getAuthKey(), "", USER, 2, ""),
                200065), "result_key_object_media_items");
        assertEquals(2, songs.size());
        assertTrue(!holds(songs, 301));
    }

    /**
     * For album 201 the similar items are other albums: the list is non-empty, excludes 201, and
     * starts with an ALBUM.
     */
    @Test
    public void similarItemsOfAnAlbumAreOtherAlbums() {
        List<MediaItem> albums = list(run(new SimilarTracksRequest(config.getServerUrl(),
                config.getAuthKey(), USER, item(201, MediaType.ALBUM), ""), 200067),
                "result_key_object_media_items");
        assertTrue(!albums.isEmpty() && !holds(albums, 201));
        assertEquals(MediaType.ALBUM, albums.get(0).getMediaType());
    }

    @Test
    public void relatedContentIsOfTheTypeInTheLanguageOrGenre() {
        // This request goes to the social server URL and names the type as "song" with a language
        // and a genre. Its list comes back under the same key as related videos but holds tracks.
        List<MediaItem> songs = list(run(new RelatedContentRequest(ctx, config.getSocialServerUrl(),
                config.getAuthKey(), "301", "song", USER, "Hindi", "Pop"), 200069),
                "response_key_related_video");
        assertTrue(!songs.isEmpty() && !holds(songs, 301));
        assertEquals(MediaType.TRACK, songs.get(0).getMediaType());
    }

    /**
     * The same stats request object is run twice, before and after the play. Both the play
     * request's own result and the second stats read report one more than the first count.
     */
    @Test
    public void aPlayIsCountedInTheStats() {
        TrackStatsRequest stats = new TrackStatsRequest(config.getSocialServerUrl(),
                config.getAuthKey(), "301", "song", "1", "10", USER);
        int before = (Integer) run(stats, 200066).get("result_key_play_count");
        Map<String, Object> played = run(new TrackPlayRequest(config.getServerUrl(),
                config.getAuthKey(), track(301), USER), 200071);
        assertEquals(before + 1, played.get("result_key_play_count"));
        assertEquals(before + 1, run(stats, 200066).get("result_key_play_count"));
    }

    @Test
    public void anUpdatedSavedTrackKeepsTheNewTitle() {
        // Saving 301 answers a list holding only that track. The update then passes the new title
        // and album, with the old title last, and the first saved track shows the new values.
        List<Track> saved = list(run(new TrackSaveRequest(config.getServerUrl(), config.getAuthKey(),
                track(301), USER), 200072), "result_key_object_tracks");
        assertEquals(1, saved.size());
        saved = list(run(new TrackUpdateRequest(config.getServerUrl(), config.getAuthKey(), USER,
                track(301), "Kites", "Roofs", "", "Rooftop Kites"), 200074), "result_key_object_tracks");
        assertEquals("Kites", saved.get(0).getTitle());
        assertEquals("Roofs", saved.get(0).getAlbumName());
    }

    @Test
    public void playlistGivesTracksOrTheVideosOfAVideoPlaylist() {
        // Song playlist 401 answers six items. The "vplaylist" type with id 601 answers three
        // items, all of them videos.
        assertEquals(6, list(run(new PlaylistRequest(config.getServerUrl(), config.getAuthKey(),
                USER, "song", "401"), 200078), "result_key_object_media_items").size());
        List<MediaItem> videos = list(run(new PlaylistRequest(config.getServerUrl(),
                config.getAuthKey(), USER, "vplaylist", "601"), 200078), "result_key_object_media_items");
        assertEquals(3, videos.size());
        assertEquals(MediaType.VIDEO, videos.get(0).getMediaType());
    }

    @Test
    public void artistDetailsCountFollowers() {
        // The follow by u2 is made before the request, so the follower count is read after that
        // follow. The artist URL comes from prefs, not from the server URL.
        server.users.follow("u2", "101");
        ArtistDetail artist = (ArtistDetail) run(new ArtistRequest(ctx, prefs.getArtistUrl(),
                config.getAuthKey(), USER, "101"), 200412).get("result_key_object_media_items");
        assertEquals("Aarav Kelkarni", artist.getName());
        assertEquals(184201, artist.getFollowerCount());
    }

    @Test
    public void artistListOfVideosNamesOnlyArtistsWithVideos() {
        // The "video" filter keeps artist 101 but answers fewer artists than the server
        // catalogue's full "artists" list.
        List<MediaItem> artists = list(run(new ArtistListRequest(config.getSocialServerUrl(),
                config.getAuthKey(), USER, "", "video"), 200079), "result_key_object_media_items");
        assertTrue(holds(artists, 101));
        assertTrue(artists.size() < server.catalog.list("artists").size());
    }

    @Test
    public void artistProfileListsTheFollowedArtists() {
        // Only 102 is followed in this test's fresh server, so the profile lists exactly that one
        // artist.
        server.users.follow(USER, "102");
        List<MediaItem> artists = list(run(new ArtistProfileRequest(ctx, config.getServerUrl(), USER,
                prefs.getArtistProfileFilter()), 200080), "result_key_object_media_items");
        assertEquals(1, artists.size());
        assertEquals(102, artists.get(0).getId());
    }

    @Test
    public void artistRadioPlaysTheArtistsTracks() {
        // Radio for artist 101 only plays tracks whose singers include that artist's name. The
        // result also echoes the artist item with id 101 and a favourite flag of 0.
        Map<String, Object> result = run(new RadioRequest(config.getServerUrl(), "101", "artist", "",
                "", config.getAuthKey(), USER, "", "1"), 200063);
        List<Track> tracks = list(result, "result_key_object_tracks");
        assertTrue(!tracks.isEmpty());
        for (Track t : tracks) {
            assertTrue(t.getSingers().contains("Aarav Kelkarni"));
        }
        assertEquals(101, ((MediaItem) result.get("result_key_object_media_item")).getId());
        assertEquals(0, result.get("result_key_object_user_favorite"));
    }

    @Test
    public void liveRadioListsTheStations() {
        // The live filter comes from prefs; the answer is four stations, all of type LIVE.
        List<MediaItem> stations = list(run(new LiveRadioRequest(ctx, config.getSocialServerUrl(),
                config.getAuthKey(), "live", prefs.getLiveRadioFilter()), 200081),
                "result_key_object_media_items");
        assertEquals(4, stations.size());
        assertEquals(MediaType.LIVE, stations.get(0).getMediaType());
    }

    @Test
    public void leaderboardRanksUsersByPlaysAndFavouritesAndFriendsIsEmpty() {
        // u2 plays 301; u3 plays 302 and also favourites it. u3 therefore ranks first with
        // totalPoint "2", and the list holds two users because USER made no plays.
        run(new TrackPlayRequest(config.getServerUrl(), config.getAuthKey(), track(301), "u2"), 200071);
        run(new TrackPlayRequest(config.getServerUrl(), config.getAuthKey(), track(302), "u3"), 200071);
        server.users.addFavourite("u3", "track", "302");
        Map<String, Object> result = run(new LeaderboardRequest(ctx, config.getSocialServerUrl(),
                config.getAuthKey(), USER, ProfileLeaderboard.TYPE.EVERYONE,
                ProfileLeaderboard.PERIOD.SEVEN, prefs.getLeaderboardFilter()), 200096);
        List<LeaderBoardUser> users =
                ((ProfileLeaderboard) result.get("result_key_profile_leaderboard")).leaderBoardUsers;
        assertEquals(2, users.size());
        assertEquals("u3", users.get(0).name);
        assertEquals("2", users.get(0).totalPoint);
        assertEquals(ProfileLeaderboard.PERIOD.SEVEN, result.get("result_key_profile_leaderboard_period"));

        // With the FRIENDS type, PERIOD.ALL and an empty filter the user list is empty. The chosen
        // type is still echoed back under its own key, as the period was above.
        result = run(new LeaderboardRequest(ctx, config.getSocialServerUrl(), config.getAuthKey(), USER,
                ProfileLeaderboard.TYPE.FRIENDS, ProfileLeaderboard.PERIOD.ALL, ""), 200096);
        assertTrue(((ProfileLeaderboard) result.get("result_key_profile_leaderboard")).leaderBoardUsers.isEmpty());
        assertEquals(ProfileLeaderboard.TYPE.FRIENDS, result.get("result_key_profile_leaderboard_type"));
    }
}
