/*
 * Checks model parsing and small conversions. Sample listing JSON from AppConstants is parsed into
 * IxtaniaResponse<HomeListingResponse>, with content ids written as text or as numbers both coming
 * out as longs. MediaType is looked up by name, including a "song" alias and a null result for
 * unknown names. ContentPingIxtania turns milliseconds into whole seconds.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.util.AppConstants;
import com.ixtania.myplay.activity.util.GsonProvider;

import org.junit.Test;

import java.util.List;

public class ModelParsingTest {

    /**
     * The anonymous TypeToken subclass keeps the generic type, so Gson builds a
     * HomeListingResponse inside the wrapper; only the wrapper's data part is returned.
     */
    private static HomeListingResponse parseListing(String json) {
        IxtaniaResponse<HomeListingResponse> response = GsonProvider.getInstance()
                .getGson(GsonProvider.TYPE_EXPOSE)
                .fromJson(json, new TypeToken<IxtaniaResponse<HomeListingResponse>>() {
                }.getType());
        return response.getData();
    }

    @Test
    public void homeListingSamplesParseWithIdsGivenAsTextOrNumber() {
        HomeListingResponse artists = parseListing(AppConstants.sampleBucketsJson);
        // The artists sample reports a total count of 6.
        assertEquals(6, artists.getTotalCount());
        HomeListingData bucket = artists.getListings().get(0);
        assertEquals("Trending Artists", bucket.getTitle());
        // the sample names no bucket type: the request's "rec_user" check must still be safe
        assertEquals("", bucket.getType());
        List<HomeListingContent> content = bucket.getContent();
        assertEquals(10, content.size());
        // Content ids come out as longs whether the sample writes them as text or as numbers.
        assertEquals(39442L, content.get(0).getContentId());

        HomeListingContent track = parseListing(AppConstants.sampleTracksJson)
                .getListings().get(0).getContent().get(0);
        assertEquals(46589690L, track.getContentId());
    }

    @Test
    public void mediaTypeByNameIgnoresCaseAndTakesSongForTrack() {
        // "song" is accepted as a name for TRACK.
        assertEquals(MediaType.TRACK, MediaType.getMediaItemByName("song"));
        assertEquals(MediaType.TRACK, MediaType.getMediaItemByName(MediaType.TRACK.toString()));
        assertEquals(MediaType.VIDEO_PLAYLIST, MediaType.getMediaItemByName("video_playlist"));
        // An unknown name gives null rather than a default type.
        assertNull(MediaType.getMediaItemByName("podcast"));
        // The display name for ARTIST is "On Demand Radio".
        assertEquals("On Demand Radio", MediaType.getMediaItemName(MediaType.ARTIST));
    }

    @Test
    public void playDurationIsKeptInWholeSeconds() {
        ContentPingIxtania ping = new ContentPingIxtania();
        ping.setPlayDurationMillis(45900L);
        // The value is truncated, not rounded: 45900 ms is 45.9 s, kept as 45.
        assertEquals(45, ping.getDuration());
    }
}
