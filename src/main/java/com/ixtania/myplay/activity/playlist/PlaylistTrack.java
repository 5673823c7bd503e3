/*
 * Turns a TrackItem or a cached Track into a playlist track. Both constructors copy the id, title,
 * album, artist and image URL into the protected TrackItem constructor.
 */
package com.ixtania.myplay.activity.playlist;

/**
 * One track of a user playlist, as the playlist's track list gives it (a {@link TrackItem}).
 */
public class PlaylistTrack extends TrackItem {

    public PlaylistTrack(TrackItem item) {
        // The values are copied when the object is built, so later changes to the source item do
        // not show here.
        super(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(), item.getImageUrl());
    }

    /** A track as a user-playlist track (a cached user playlist's tracks are read back as Track). */
    public PlaylistTrack(com.ixtania.myplay.activity.data.dao.ixtania.Track track) {
        super(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(), track.getImageUrl());
    }
}
