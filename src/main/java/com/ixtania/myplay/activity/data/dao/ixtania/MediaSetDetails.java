package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.google.gson.annotations.SerializedName;

import com.ixtania.myplay.activity.playlist.Playlist;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Details of an album or playlist with its tracks.
 */
public class MediaSetDetails {

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("language")
    private String language;

    @Expose
    @SerializedName("release_year")
    private String releaseYear;

    @Expose
    @SerializedName("images")
    private Map<String, List<String>> images;

    @Expose
    @SerializedName("tracks")
    private List<Track> tracks;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLanguage() {
        return language;
    }

    public String getReleaseYear() {
        return releaseYear;
    }

    public Map<String, List<String>> getImages() {
        return images;
    }

    /** The set's tracks, each marked as played from the given source. */
    public List<Track> getTracks(String source) {
        List<Track> list = new ArrayList<Track>();
        if (tracks != null) {
            for (Track track : tracks) {
                track.setSource(source);
                list.add(track);
            }
        }
        return list;
    }

    /** Album or playlist: set by the screen that caches the set, not sent by the server. */
    private transient MediaType mediaType;

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    @Expose
    @SerializedName("image_id")
    private String imageId;

    @Expose
    @SerializedName("description")
    private String description;

    public MediaSetDetails() {
    }

    /** Details of one of the user's playlists: its id and name; a user playlist has no image or description. */
    public MediaSetDetails(Playlist playlist, boolean userPlaylist) {
        this.id = playlist.getId();
        this.title = playlist.getName();
        this.mediaType = MediaType.PLAYLIST;
    }

    /** The id of the set's image. */
    public String getImageId() {
        return imageId;
    }

    /** The set's description. */
    public String getDescription() {
        return description;
    }

    /** The artwork of a playlist: the URL picked from its images. */
    public String getPlaylistImage() {
        return ImageUrlHelper.getImageUrl(getImages());
    }

    /** The id of the album an album's details are of (its own id). */
    public long getAlbumId() {
        return id;
    }

    @Expose
    @SerializedName("singers")
    private String singers;

    @Expose
    @SerializedName("album_name")
    private String albumName;

    @Expose
    @SerializedName("track_count")
    private int trackCount;

    @Expose
    @SerializedName("fav_count")
    private int favoriteCount;

    @Expose
    @SerializedName("videos")
    private List<MediaItem> mediaItems;

    @Expose
    @SerializedName("playlist_items")
    private List<MediaItemPlaylist> playlistItems;

    /** The set's singers. */
    public String getSingers() {
        return singers;
    }

    /** The album name of the set. */
    public String getAlbumName() {
        return albumName;
    }

    /** The number of songs of the set: the count sent by the server, else the tracks received. */
    public int getTrackCount() {
        if (trackCount > 0 || tracks == null) {
            return trackCount;
        }
        return tracks.size();
    }

    /** Sets the number of songs of the set. */
    public void setTrackCount(int trackCount) {
        this.trackCount = trackCount;
    }

    /** How many made the set a favourite. */
    public int getFavoriteCount() {
        return favoriteCount;
    }

    /** Sets how many made the set a favourite. */
    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    /** The set's music videos, or null. */
    public List<MediaItem> getMediaItems() {
        return mediaItems;
    }

    /** True when the set has music videos. */
    public boolean hasVideo() {
        return mediaItems != null && !mediaItems.isEmpty();
    }

    /** The id of the playlist a playlist's details are of (its own id). */
    public long getPlaylistId() {
        return id;
    }

    /** The playlist's items as the server lists them, or null. */
    public List<MediaItemPlaylist> getPlaylistItems() {
        return playlistItems;
    }

    /** Replaces the set's images. */
    public void setImages(Map<String, List<String>> images) {
        this.images = images;
    }

    /** Appends one row per track of the set (marked as played from source) to rows, numbered from 0. */
    public void fillMediaItemDetails(String source, List<MediaItemDetail> rows) {
        List<Track> list = getTracks(source);
        for (int i = 0; i < list.size(); i++) {
            MediaItemDetail row = new MediaItemDetail();
            row.setTrack(list.get(i));
            row.setPosition(i);
            row.setMediaType(list.get(i).getMediaType());
            rows.add(row);
        }
    }
}
