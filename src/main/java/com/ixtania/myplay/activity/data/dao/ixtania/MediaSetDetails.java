/*
 * Holds the server's JSON answer for an album or playlist, bound field by field through the Gson
 * annotations, plus a media type that the app sets itself. Tracks leave through getTracks, which
 * tags the stored Track objects in place, and fillMediaItemDetails turns them into list rows;
 * getPlaylistTracks converts them to PlaylistTrack objects. Two other constructors build instances
 * without JSON: one from a Playlist, one as an ad placeholder keeping only id, title and media
 * type. A null track list means the tracks are not there yet, which isLoaded reports.
 */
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

    /**
     * Image lists keyed by name; getPlaylistImage passes the whole map to ImageUrlHelper, and
     * setImages replaces it with a copy.
     */
    @Expose
    @SerializedName("images")
    private Map<String, List<String>> images;

    /**
     * Null until the set's tracks arrive; isLoaded and getPlaylistTracks test for that null, while
     * getTracks turns it into an empty list.
     */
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
        // A fresh list, but its elements are the stored Track objects themselves, so setSource
        // changes them for every later caller too; calling with "a" and then "b" leaves every
        // track with source "b".
        List<Track> list = new ArrayList<Track>();
        // No tracks yet gives an empty list, never null.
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

    /**
     * All fields start at null, 0 or false; mediaType stays null, so getContentType gives 1 until
     * setMediaType is called.
     */
    public MediaSetDetails() {
    }

    /**
     * Details of a playlist from its id, name, track count and the tracks it holds (no image or
     * description); with userPlaylist it is one the user made (MY_PLAYLIST), else a server
     * playlist (PLAYLIST).
     */
    public MediaSetDetails(Playlist playlist, boolean userPlaylist) {
        this.id = playlist.getId();
        this.title = playlist.getName();
        // The playlist's count is narrowed with an int cast and taken as given, not checked
        // against the tracks copied below.
        this.trackCount = (int) playlist.getTrackCount();
        // Both kinds count as playlists here, but getContentType gives 2 only for PLAYLIST, so a
        // user playlist built with MY_PLAYLIST gets 1.
        this.mediaType = userPlaylist ? MediaType.MY_PLAYLIST : MediaType.PLAYLIST;
        // When the playlist has no track list, tracks stays null, so isLoaded is false and
        // getTracks returns an empty list.
        if (playlist.getTracks() != null) {
            this.tracks = new ArrayList<Track>();
            for (com.ixtania.myplay.activity.playlist.PlaylistTrack playlistTrack : playlist.getTracks()) {
                // Each playlist track becomes a new Track, kept in the playlist's order.
                this.tracks.add(new Track(playlistTrack, null));
            }
        }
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
        // Uses images only, not artworkImages or imageUrl; what comes back for a null or empty map
        // is decided inside ImageUrlHelper.
        return ImageUrlHelper.getImageUrl(getImages());
    }

    /** The id of the album an album's details are of (its own id). */
    public long getAlbumId() {
        // Same field as getId and getPlaylistId; the name only says which kind of set the caller
        // has in hand.
        return id;
    }

    @Expose
    @SerializedName("track_count")
    private int trackCount;

    @Expose
    @SerializedName("image")
    private String imageUrl;

    @Expose
    @SerializedName("plays")
    private int numOfPlays;

    @Expose
    @SerializedName("fav_count")
    private int favoriteCount;

    @Expose
    @SerializedName("comments_count")
    private int commentsCount;

    @Expose
    @SerializedName("genre")
    private String genre;

    @Expose
    @SerializedName("subtitle")
    private String subtitle;

    @Expose
    @SerializedName("owner_name")
    private String ownerName;

    @Expose
    @SerializedName("thumbnail")
    private String thumbnailUrl;

    @Expose
    @SerializedName("artwork_url")
    private String artworkUrl;

    @Expose
    @SerializedName("artwork_images")
    private Map<String, List<String>> artworkImages;

    @Expose
    @SerializedName("album_info")
    private String albumInfo;

    @Expose
    @SerializedName("videos")
    private List<MediaItem> videos;

    /** The set's track count as the server gives it (may exceed the tracks loaded). */
    public int getTrackCount() {
        return trackCount;
    }

    public void setTrackCount(int trackCount) {
        this.trackCount = trackCount;
    }

    /** True once the details carry their tracks. */
    public boolean isLoaded() {
        // An empty list still counts as loaded; only a null list means the tracks are missing.
        return tracks != null;
    }

    /** The tracks as user-playlist tracks (a cached user playlist is read back this way). */
    public ArrayList<com.ixtania.myplay.activity.playlist.PlaylistTrack> getPlaylistTracks() {
        // Null passes through rather than becoming an empty list, so "not loaded" stays apart from
        // "no tracks".
        if (tracks == null) {
            return null;
        }
        ArrayList<com.ixtania.myplay.activity.playlist.PlaylistTrack> list =
                new ArrayList<com.ixtania.myplay.activity.playlist.PlaylistTrack>();
        for (Track track : tracks) {
            // Every call builds new PlaylistTrack objects from the current tracks, in the same
            // order.
            list.add(new com.ixtania.myplay.activity.playlist.PlaylistTrack(track));
        }
        return list;
    }

    public void setTracks(List<Track> tracks) {
        this.tracks = tracks;
    }

    public void setImages(Map<String, ? extends List<String>> images) {
        // Stores a shallow copy: later changes to the caller's map don't show here, but the inner
        // lists are shared. A null argument makes the HashMap constructor throw a
        // NullPointerException.
        this.images = new java.util.HashMap<String, List<String>>(images);
    }

    /**
     * The set's tracks, each tagged with where the play comes from: source, sub-section, source
     * section, language and the set's item.
     */
    public List<Track> getTracks(String source, String subSection, String sourceSection, String language,
                                 MediaItem item) {
        // Starts from getTracks(source), so the same stored Track objects get all five tags, and a
        // later call with other values overwrites them.
        List<Track> list = getTracks(source);
        for (Track track : list) {
            track.setSubSection(subSection);
            track.setSourceSection(sourceSection);
            track.setLanguage(language);
            track.setMediaItem(item);
        }
        return list;
    }

    /** The set's single artwork URL, or null (then its images are shown as a grid). */
    public String getImageUrl() {
        return imageUrl;
    }

    /** 1 when the header shows one artwork; 2 for a playlist's 2x2 grid of track images. */
    public int getContentType() {
        // Only PLAYLIST gives 2; any other value, including MY_PLAYLIST or a null type, gives 1.
        return mediaType == MediaType.PLAYLIST ? 2 : 1;
    }

    public int getNumOfPlays() {
        return numOfPlays;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    /** Sets the favourite count after a favourite change. */
    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public String getGenre() {
        return genre;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /** The playlist owner's name. */
    public String getOwnerName() {
        return ownerName;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public Map<String, List<String>> getArtworkImages() {
        return artworkImages;
    }

    /** The album line for the set's tracks. */
    public String getAlbumInfo() {
        return albumInfo;
    }

    /** The set's music videos, or null. */
    public List<MediaItem> getMediaItems() {
        return videos;
    }

    /** True when the set has music videos. */
    public boolean hasVideo() {
        // False both for a null and for an empty list; getNumberOfVideos likewise counts a null
        // list as 0.
        return videos != null && !videos.isEmpty();
    }

    @Expose
    @SerializedName("singers")
    private String singers;

    @Expose
    @SerializedName("album_name")
    private String albumName;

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

    /** The id of the playlist a playlist's details are of (its own id). */
    public long getPlaylistId() {
        return id;
    }

    /** The playlist's items as the server lists them, or null. */
    public List<MediaItemPlaylist> getPlaylistItems() {
        return playlistItems;
    }

    /** Appends one row per track of the set (marked as played from source) to rows, numbered from 0. */
    public void fillMediaItemDetails(String source, List<MediaItemDetail> rows) {
        // The tracks are tagged with source before the rows are built. Rows go after whatever rows
        // already holds, yet position restarts at 0 for this set: three tracks added to a list of
        // two rows land at indexes 2 to 4 with positions 0, 1 and 2.
        List<Track> list = getTracks(source);
        for (int i = 0; i < list.size(); i++) {
            MediaItemDetail row = new MediaItemDetail();
            row.setTrack(list.get(i));
            row.setPosition(i);
            // The row takes each track's own media type, not this set's mediaType.
            row.setMediaType(list.get(i).getMediaType());
            rows.add(row);
        }
    }

    /**
     * A placeholder row of the download lists (an ad slot): only the id, the title (4th argument,
     * the ad unit key the list tests) and the media type are kept.
     */
    public MediaSetDetails(long id, String text1, String text2, String title, String text3,
                           String text4, String text5, int number1, int number2,
                           String text6, int number3, int number4, int number5, int number6,
                           Map<String, List<String>> map, List<Track> list, MediaType mediaType,
                           String text7, Object extra, String text8) {
        // Every other argument is dropped, so tracks stays null and isLoaded is false for such a
        // row.
        this.id = id;
        this.title = title;
        this.mediaType = mediaType;
    }

    /** The number of the set's music videos. */
    public int getNumberOfVideos() {
        return videos == null ? 0 : videos.size();
    }
}
