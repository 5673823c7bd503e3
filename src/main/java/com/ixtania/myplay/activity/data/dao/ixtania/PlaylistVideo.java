/*
 * Holds one saved video playlist, set once by the constructor with no setters afterwards. getId
 * and getContentId return the same field, so the playlist has a single id.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import java.util.List;

/**
 * A video playlist saved offline, as the downloads list shows it: read back from the playlist's
 * saved answer (AudioCacheManager.getCachedVideoPlaylists).
 */
public class PlaylistVideo {

    private String id;
    private String name;
    private String thumbnailUrl;
    /**
     * Stored as passed, not copied: changes to the caller's list show through getVideos, and a
     * null list stays null.
     */
    private List<MediaItem> videos;

    public PlaylistVideo(String id, String name, String thumbnailUrl, List<MediaItem> videos) {
        this.id = id;
        this.name = name;
        this.thumbnailUrl = thumbnailUrl;
        this.videos = videos;
    }

    /** The playlist's content id, the id it is saved under. */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The playlist's videos as its saved answer lists them. */
    public List<MediaItem> getVideos() {
        return videos;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /** The content id the playlist is requested and saved under (the same as getId). */
    public String getContentId() {
        return id;
    }
}
