/*
 * Works on the FavoritesCache singleton and on a playlist saved through AudioCacheManager. A test
 * ends by releasing the cache, so the next getInstance builds the cache again from what save()
 * stored. Only the items list survives that; playlistItems does not.
 */
package com.ixtania.myplay.activity.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The data the My Playlists tabs share: the favourites kept between runs, the All tab's list, the
 * tabs' listeners, and the saved copy a downloaded playlist is queued from.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsDataTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a playlist MediaItem that has only an id, a title and the "playlist" type. The
     * remaining constructor arguments are null or fixed.
     */
    private static MediaItem playlist(long id, String title) {
        return new MediaItem(id, title, null, null, null, null, "playlist", 3, 0, null);
    }

    @Test
    public void favouritesSurviveTheScreenAndTheAllTabListsFavouritesThenDownloads() {
        FavoritesCache cache = FavoritesCache.getInstance(context);
        cache.items.add(playlist(1, "Fav"));
        // The favourite is saved before "Saved" goes into playlistItems, and the reload shows that
        // only items comes back.
        cache.save();
        cache.playlistItems.add(playlist(2, "Saved"));
        List<String> all = new ArrayList<>();
        for (MediaItem item : cache.getMediaItems()) {
            all.add(item.getTitle());
        }
        // getMediaItems puts the favourites first and the playlistItems after them, so the list
        // reads [Fav, Saved].
        assertEquals("[Fav, Saved]", all.toString());

        cache.release();
        // This is a new instance built from the saved state: one favourite with id 1, and no
        // playlist items.
        FavoritesCache next = FavoritesCache.getInstance(context);
        assertEquals(1, next.items.size());
        assertEquals(1, next.items.get(0).getId());
        assertEquals(0, next.playlistItems.size());
        next.release();
    }

    @Test
    public void listenersHearChangesUntilTheScreenReleasesTheCache() {
        final List<String> heard = new ArrayList<>();
        FavoritesCache cache = FavoritesCache.getInstance(context);
        cache.addPlaylistDataListener(new FavoritesCache.PlaylistDataListener() {
            @Override
            public void onDataCleared() {
                heard.add("cleared");
            }

            @Override
            public void onRefresh() {
                heard.add("refresh");
            }
        });
        // Before release the listener hears one refresh. Release reports cleared and drops the
        // listener, so the later notifyChanged is not heard.
        cache.notifyChanged();
        cache.release();
        cache.notifyChanged();
        assertEquals("[refresh, cleared]", heard.toString());
    }

    @Test
    public void aDownloadedPlaylistIsQueuedFromItsSavedSet() {
        AppUtils.isOnline(context);
        // Stores the playlist's JSON under id "7" with type PLAYLIST, and getOfflinePlaylist later
        // looks it up from the row.
        AudioCacheManager.saveMediaDetails(context, "7", MediaType.PLAYLIST.toString(),
                "{\"id\":7,\"title\":\"Road\",\"tracks\":[{\"id\":70,\"title\":\"A\"},{\"id\":71,\"title\":\"B\"}]}");
        MediaItem row = playlist(7, "Road");
        // The row's media type is set to match the type the details were saved under.
        row.setMediaType(MediaType.PLAYLIST);

        MediaItem saved = AppUtils.getOfflinePlaylist(row);
        assertEquals("Road", saved.getTitle());
        // The tracks are read under the "offlineplaylist" key. Both saved tracks come back in
        // their saved order, so the second one has id 71.
        assertEquals(2, saved.getTracks("offlineplaylist").size());
        assertEquals(71, saved.getTracks("offlineplaylist").get(1).getId());
        // Playlist 8 has no saved details, so the result is null rather than an empty playlist.
        assertNull(AppUtils.getOfflinePlaylist(playlist(8, "Never saved")));
    }
}
