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

    /** The number of tracks of the set. */
    public int getTrackCount() {
        return tracks == null ? 0 : tracks.size();
    }
}
