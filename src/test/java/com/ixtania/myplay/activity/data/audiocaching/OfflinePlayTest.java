package com.ixtania.myplay.activity.data.audiocaching;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A tap on a downloaded track plays it from the cache through the screen's "play now".
 */
@RunWith(RobolectricTestRunner.class)
public class OfflinePlayTest {

    @Test
    public void aCachedTrackIsPlayedAndAMissingOneIsNot() {
        PlayingActivity activity = Robolectric.buildActivity(PlayingActivity.class).setup().get();
        AudioCacheManager.insertTrackRecord(activity, "401", "/x/401.mp3",
                "{\"id\":401,\"title\":\"Harbour Lights\"}", "CACHED", null, null);

        AudioCacheHelper.playOffline(activity, 401L, MediaContentType.MUSIC);
        AudioCacheHelper.playOffline(activity, 402L, MediaContentType.MUSIC);

        assertEquals(1, activity.played.size());
        MediaItem item = activity.played.get(0);
        assertEquals(401L, item.getId());
        assertEquals("Harbour Lights", item.getTitle());
        assertEquals(MediaType.TRACK, item.getMediaType());
        assertEquals(MediaContentType.MUSIC, item.getMediaContentType());
    }

    public static class PlayingActivity extends Activity implements MediaItemOptionListener {
        final List<MediaItem> played = new ArrayList<>();

        @Override
        public void onMediaItemOptionPlayNowSelected(MediaItem mediaItem, int position) {
            played.add(mediaItem);
        }

        @Override
        public void onMediaItemOptionPlayNextSelected(MediaItem mediaItem, int position) {
        }

        @Override
        public void onMediaItemOptionAddToQueueSelected(MediaItem mediaItem, int position) {
        }

        @Override
        public void onMediaItemOptionShowDetailsSelected(MediaItem mediaItem, int position) {
        }

        @Override
        public void onMediaItemOptionRemoveSelected(MediaItem mediaItem, int position) {
        }

        @Override
        public void onMediaItemOptionSaveOfflineSelected(MediaItem mediaItem, int position) {
        }

        @Override
        public void onMediaItemOptionShareSelected(MediaItem mediaItem, int position) {
        }

        @Override
        public void onMediaItemOptionShowVideoSelected(MediaItem mediaItem, int position) {
        }

        @Override
        public void onMediaItemOptionViewAlubmSelected(MediaItem mediaItem, int position) {
        }
    }
}
