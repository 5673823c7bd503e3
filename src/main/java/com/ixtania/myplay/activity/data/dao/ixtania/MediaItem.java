package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A track, album, playlist, video, artist or station as listed by the server.
 */
public class MediaItem implements Serializable {

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("album_name")
    private String albumName;

    @Expose
    @SerializedName("artist_name")
    private String artistName;

    @Expose
    @SerializedName("image")
    private String imageUrl;

    @Expose
    @SerializedName("big_image")
    private String bigImageUrl;

    @Expose
    @SerializedName("images")
    private Map<String, List<String>> images;

    /** Server name of the MediaType, e.g. "track". */
    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("content_type")
    private MediaContentType mediaContentType;

    @Expose
    @SerializedName("track_count")
    private int trackCount;

    @Expose
    @SerializedName("album_id")
    private long albumId;

    @Expose
    @SerializedName("parent_id")
    private long parentId;

    @Expose
    @SerializedName("language")
    private String language;

    @Expose
    @SerializedName("subtitle")
    private String subtitle;

    @Expose
    @SerializedName("label")
    private String label;

    @Expose
    @SerializedName("source")
    private String source;

    /** Screen the item was opened from (analytics). */
    @Expose
    @SerializedName("screen_source")
    public String screensource;

    public MediaItem(long id, String title, String albumName, String artistName, String imageUrl,
                     String bigImageUrl, String type, int trackCount, long albumId, String screenSource) {
        this.id = id;
        this.title = title;
        this.albumName = albumName;
        this.artistName = artistName;
        this.imageUrl = imageUrl;
        this.bigImageUrl = bigImageUrl;
        this.type = type;
        this.trackCount = trackCount;
        this.albumId = albumId;
        this.screensource = screenSource;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public Map<String, List<String>> getImages() {
        return images;
    }

    public MediaType getMediaType() {
        return MediaType.getMediaItemByName(type);
    }

    public MediaContentType getMediaContentType() {
        return mediaContentType;
    }

    public void setMediaContentType(MediaContentType mediaContentType) {
        this.mediaContentType = mediaContentType;
    }

    public int getTrackCount() {
        return trackCount;
    }

    public long getAlbumId() {
        return albumId;
    }

    /** Id of the album or playlist the item belongs to. */
    public long getParentId() {
        return parentId;
    }

    public String getLanguage() {
        return language;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLabel() {
        return label;
    }

    public String getSource() {
        return source;
    }

    public String getScreenSource() {
        return screensource;
    }

    /** Text a Track is started from when only this item is known: its title. */
    public String getTrackInfo() {
        return title;
    }

    @Expose
    @SerializedName("favorite")
    private boolean favorite;

    /** Whether the user has favourited the item (for an artist: follows it). */
    public boolean isFavorite() {
        return favorite;
    }

    /** Marks the item as favourited (followed) or not. */
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /** Where the item was downloaded from (analytics). */
    @Expose
    @SerializedName("download_source")
    private String downloadSource;

    /** Sets where the item was downloaded from (analytics). */
    public void setDownloadSource(String downloadSource) {
        this.downloadSource = downloadSource;
    }

    /**
     * With the image map; the second count is not kept (0 at every call).
     */
    public MediaItem(long id, String title, String albumName, String artistName, String imageUrl,
                     String bigImageUrl, String type, int trackCount, int count, Map<String, List<String>> images,
                     long albumId, String screenSource) {
        this(id, title, albumName, artistName, imageUrl, bigImageUrl, type, trackCount, albumId, screenSource);
        this.images = images;
    }

    /** Sets the analytics source of the item. */
    public void setSource(String source) {
        this.source = source;
    }

    /** Sets the item's type. */
    public void setMediaType(MediaType mediaType) {
        this.type = mediaType == null ? null : mediaType.toString();
    }

    /** Sets the item's image URL. */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
