/*
 * Round-trips an editable playlist with one track through Gson JSON into MediaSetDetails and
 * checks that the id and the track's fields come back.
 */
package com.ixtania.myplay.activity.playlist;

import com.google.gson.Gson;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.model.ContentType;
import com.ixtania.myplay.activity.util.GsonProvider;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * An editable playlist is cached as its Playlist JSON and read back as set details; its tracks
 * come back as the same playlist tracks (the details page's offline path).
 */
public class CachedUserPlaylistTest {

    @Test
    public void aCachedUserPlaylistGivesBackItsTracks() {
        // One Gson instance writes and reads, so both sides use the same naming rules.
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
        Playlist playlist = new Playlist(12, "Mine", ContentType.playlist);
        List<PlaylistTrack> tracks = new ArrayList<PlaylistTrack>();
        tracks.add(new PlaylistTrack(new Track(5, "Five", "Album", "Artist", "http://img/5", null, null, 0, "music")));
        playlist.setTracks(tracks);

        // Depends on the JSON field names Playlist writes matching those MediaSetDetails reads; a
        // field that does not match comes back with its default value.
        MediaSetDetails details = gson.fromJson(gson.toJson(playlist), MediaSetDetails.class);

        List<PlaylistTrack> back = details.getPlaylistTracks();
        assertEquals(12, details.getId());
        assertEquals(1, back.size());
        // The track is rebuilt from the PlaylistTrack together with its playlist, and its id,
        // title, artist and image are checked.
        Track track = new Track(back.get(0), playlist);
        assertEquals(5, track.getId());
        assertEquals("Five", track.getTitle());
        assertEquals("Artist", track.getArtistName());
        assertEquals("http://img/5", track.getImageUrl());
    }
}
