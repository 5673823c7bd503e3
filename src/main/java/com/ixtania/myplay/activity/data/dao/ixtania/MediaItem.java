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
    @Expose
    @SerializedName("thumbnail")
    private String thumbnailUrl;

    @Expose
    @SerializedName("streaming_url")
    private String streamingUrl;

    @Expose
    @SerializedName("source_id")
    private String sourceId;

    @Expose
    @SerializedName("sub_section")
    private String subSection;

    @Expose
    @SerializedName("playlist_items")
    private List<MediaItemPlaylist> playlistItems;

    @Expose
    @SerializedName("content_id")
    private String contentId;

    @Expose
    @SerializedName("artist_radio")
    private boolean artistRadio;

    /** Position of the item in the list it was picked from. */
    private int position;

    /** Extra data of the item handed on to the track it is played as (see Track.setMetadata). */
    private transient Object metadata;

    /** The analytics source section of the item: the screen it was opened from. */
    public String getSourceSection() {
        return screensource;
    }

    /** Sets the screen the item was opened from (analytics). */
    public void setScreenSource(String screenSource) {
        this.screensource = screenSource;
    }

    /** Sets where the item came from, e.g. "video_playlist". */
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
    /** The thumbnail URL (videos and playlists). */
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /** The artwork of the item: its image URL. */
    public String getArtworkUrl() {
        return imageUrl;
    }

    /** The stream URL of a live station. */
    public String getStreamingUrl() {
        return streamingUrl;
    }

    /** Id of the source (bucket or listing) the item was picked from. */
    public String getSourceId() {
        return sourceId;
    }

    /** The analytics sub-section of the item. */
    public String getSubSection() {
        return subSection;
    }

    /** The entries of a playlist item, when the listing sends them. */
    public List<MediaItemPlaylist> getPlaylistItems() {
        return playlistItems;
    }

    /** Overrides the content id the item is reported under (a video of a video playlist). */
    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    /** Marks the item as an artist radio. */
    public void setArtistRadio(boolean artistRadio) {
        this.artistRadio = artistRadio;
    }

    /** Sets the image URLs by size key, e.g. "image_500x500". */
    public void setImages(Map<String, List<String>> images) {
        this.images = images;
    }

    /** Sets the number of tracks of an album or playlist item. */
    public void setTrackCount(int trackCount) {
        this.trackCount = trackCount;
    }

    /** Sets the playlist artwork (the image URL of the item). */
    public void setPlaylistImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** Extra data of the item (see the field). */
    public Object getMetadata() {
        return metadata;
    }

    /** A deep copy of the item (AppUtils.copyMediaItem), so changing it leaves this one as it is. */
    public MediaItem copy() {
        return com.ixtania.myplay.activity.util.AppUtils.copyMediaItem(this);
    }

    /** The item's category as the server names it. */
    @Expose
    @SerializedName("category")
    private String category;

    /** The item's category as the server names it. */
    public String getCategory() {
        return category;
    }

    /** Sets the id of the album or playlist the item belongs to. */
    public void setParentId(long parentId) {
        this.parentId = parentId;
    }
}
