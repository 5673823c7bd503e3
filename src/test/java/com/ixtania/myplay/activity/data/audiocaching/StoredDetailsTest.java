/*
 * Checks how stored set details make a round trip. saveMediaDetails keeps a JSON text under an id
 * and a type; getAlbumCacheId and getPlaylistCacheId return that text for their own type, or ""
 * when nothing is stored; MediaDetailsParser.parseOfflineResponse turns the text into a result
 * map; and updateCachedMedia rewrites the title and images inside stored details while keeping the
 * rest.
 */
package com.ixtania.myplay.activity.data.audiocaching;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.PlayerOption;
import com.ixtania.myplay.activity.request.MediaDetailsParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * The stored details of an album or playlist, as the home screen's long-press options read them
 * to queue or play the set without asking the server.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredDetailsTest {

    /**
     * Details of album 7 with two tracks, used as stored text by both tests.
     */
    private static final String ALBUM = "{\"id\":7,\"title\":\"Seven\",\"tracks\":[{\"id\":1,\"title\":\"One\"},{\"id\":2,\"title\":\"Two\"}]}";

    @Test
    public void aStoredAlbumIsQueuedFromItsDetails() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AudioCacheManager.saveMediaDetails(context, "7", MediaType.ALBUM.toString(), ALBUM);

        // Despite its name, the getter returns the stored JSON text itself, which is then handed
        // to the parser.
        String stored = AudioCacheManager.getAlbumCacheId(context, "7");
        MediaItem album = new MediaItem(7, "Seven", null, null, null, null, "album", 2, 7, null);
        // The parser gets the album item and the player option. The option comes back unchanged in
        // the result map, next to the parsed details.
        Map<String, Object> result = new MediaDetailsParser(album, PlayerOption.OPTION_ADD_TO_QUEUE, false)
                .parseOfflineResponse(stored);

        MediaSetDetails details = (MediaSetDetails) result.get("response_key_media_details");
        // Both tracks of the stored JSON come back in the parsed details.
        assertEquals(2, details.getTracks("music").size());
        assertEquals(PlayerOption.OPTION_ADD_TO_QUEUE, result.get("response_key_player_option"));
        // the same id stored as an album is no playlist, and an unknown album has nothing stored
        assertEquals("", AudioCacheManager.getPlaylistCacheId(context, "7"));
        assertEquals("", AudioCacheManager.getAlbumCacheId(context, "8"));
    }

    @Test
    public void aPlayedItemKeepsItsStoredDetailsWithItsTitleAndImages() {
        Context context = RuntimeEnvironment.getApplication();
        AudioCacheManager.saveMediaDetails(context, "7", MediaType.ALBUM.toString(), ALBUM);
        Map<String, List<String>> images = Collections.singletonMap("image_100x100", Arrays.asList("http://img/7.png"));

        // This rewrites the title and images of album 7's stored details; the null arguments are
        // left unset.
        AudioCacheManager.updateCachedMedia(context, "7", MediaType.ALBUM.toString(), "Seven (live)", images, null, null);
        // Live item 9 has no stored details; the call must still complete without throwing.
        AudioCacheManager.updateCachedMedia(context, "9", MediaType.LIVE.toString(), "Station", images, null, null);

        // The stored text is parsed again so its fields can be checked one by one.
        JsonObject album = new JsonParser().parse(AudioCacheManager.getAlbumCacheId(context, "7")).getAsJsonObject();
        assertEquals("Seven (live)", album.get("title").getAsString());
        // The track list saved earlier survives the rewrite.
        assertEquals(2, album.getAsJsonArray("tracks").size());
        // Images are stored in the same shape as the map passed in: an object keyed by size name,
        // each holding an array of URLs.
        assertEquals("http://img/7.png", album.getAsJsonObject("images").getAsJsonArray("image_100x100").get(0).getAsString());
    }
}
