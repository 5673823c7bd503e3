/*
 * Models every listable item (track, album, playlist, video, artist or station) as one class. Gson
 * fills most fields from a reply, and screens then set analytics and display state through
 * setters. The main constructor copies the album id into the parent id and derives the content
 * type from the type name, marking videos and video playlists as VIDEO and everything else as
 * MUSIC. The other constructors all funnel into the main one, starting from an image map, a saved
 * set's details or a user playlist. getMediaType re-reads the type string on every call. The
 * transient fields metadata, tag and cacheState live only in memory and are skipped by both Java
 * serialization and Gson's default settings.
 */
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

    /**
     * A long primitive, so it stays 0 when the reply omits "id".
     */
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

    /**
     * Maps each key to a list of URLs; null unless the reply, the image-map constructor, a set's
     * details or setImages supplies it.
     */
    @Expose
    @SerializedName("images")
    private Map<String, List<String>> images;

    /** Server name of the MediaType, e.g. "track". */
    @Expose
    @SerializedName("type")
    private String type;

    /**
     * The class has no no-arg constructor, so unless an InstanceCreator is registered, Gson builds
     * parsed items without running any constructor. For such items this field holds only what
     * "content_type" said, and an unrecognised value there reads as null.
     */
    @Expose
    @SerializedName("content_type")
    private MediaContentType mediaContentType;

    @Expose
    @SerializedName("track_count")
    private int trackCount;

    @Expose
    @SerializedName("album_id")
    private long albumId;

    /**
     * For parsed items this is "parent_id" as sent; for items built in code it starts as the album
     * id.
     */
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
        // Parsed items never run this body (see mediaContentType), so the album-to-parent copy and
        // the derived content type apply only to items built in code.
        this.id = id;
        this.title = title;
        this.albumName = albumName;
        this.artistName = artistName;
        this.imageUrl = imageUrl;
        this.bigImageUrl = bigImageUrl;
        this.type = type;
        this.trackCount = trackCount;
        // Example: an album id of 42 makes getAlbumId and getParentId both return 42 until
        // setAlbumId or setParentId changes one of them.
        this.albumId = albumId;
        // the ninth argument is the id of the album or playlist the item belongs to, as getParentId gives it
        this.parentId = albumId;
        this.screensource = screenSource;
        // the screens open a video or video playlist in the video player and everything else as music
        MediaType mediaType = MediaType.getMediaItemByName(type);
        // Any lookup result other than VIDEO or VIDEO_PLAYLIST, including a null result, gives
        // MUSIC; == compares enum constants by identity and does not throw on null.
        this.mediaContentType = mediaType == MediaType.VIDEO || mediaType == MediaType.VIDEO_PLAYLIST
                ? MediaContentType.VIDEO : MediaContentType.MUSIC;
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

    /**
     * Looked up from the type string on each call rather than stored, so setMediaType takes effect
     * at once.
     */
    public MediaType getMediaType() {
        return MediaType.getMediaItemByName(type);
    }

    public MediaContentType getMediaContentType() {
        return mediaContentType;
    }

    /**
     * Overrides the content type the constructor derived; setMediaType does not recompute it.
     */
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

    /**
     * false when the reply has no "favorite".
     */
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
        // The main constructor sets every shared field first, including the derived content type
        // and parent id; images is assigned only afterwards, so it overrides nothing else.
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

    /**
     * A String, unlike the numeric id, and null unless "content_id" or setContentId supplies one;
     * getId is never affected by it.
     */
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
        // Reads the same screensource field as getScreenSource, so setScreenSource changes both.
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
        // Stores the enum's toString form, which getMediaType later hands back to
        // getMediaItemByName; null clears the type. The content type set in the constructor is not
        // recomputed.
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
        // Reads the same imageUrl field that getImageUrl returns and that setImageUrl and
        // setPlaylistImage write.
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
        // Delegates entirely to AppUtils.copyMediaItem; nothing in this class copies fields
        // itself.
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

    @Expose
    @SerializedName("source_name")
    private String sourceName;

    @Expose
    @SerializedName("section_type")
    private String sectionType;

    /** A set's or live station's description (LiveStation reads it through getDescription). */
    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("owner_name")
    private String ownerName;

    /** The display name of the source the item was picked from. */
    public String getSourceName() {
        return sourceName;
    }

    /** The type of the home section the item was picked from. */
    public String getSectionType() {
        return sectionType;
    }

    /** Sets the item's description (a set's details give it). */
    public void setDescription(String description) {
        this.description = description;
    }

    /** Sets the owner of a playlist (a set's details give it). */
    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    /** Sets the thumbnail URL (a set's details give it). */
    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /** An object the item carries along, e.g. the details item it was picked from; not saved. */
    public transient Object tag;

    /**
     * 0 when the reply has no "duration".
     */
    @Expose
    @SerializedName("duration")
    private int duration;

    public String getContentId() {
        return contentId;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /** Sets the length in seconds. */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** playlistType of a playlist the user created. */
    public static final Integer USER_CREATE_PLAYLIST = 1;

    @Expose
    @SerializedName("transfer_url")
    private String transferUrl;

    @Expose
    @SerializedName("playlist_id")
    private long playlistId;

    /**
     * Compared with the boxed constants USER_CREATE_PLAYLIST (1) and USER_OFFLINE_PLAYLIST (2).
     * Keep the int on one side of == so Java unboxes the constant. A missing "playlist_type" gives
     * 0, which matches neither constant.
     */
    @Expose
    @SerializedName("playlist_type")
    private int playlistType;

    @Expose
    @SerializedName("playlist_name")
    private String playlistName;

    @Expose
    @SerializedName("source_title")
    private String sourceTitle;

    @Expose
    @SerializedName("component_title")
    private String componentTitle;

    @Expose
    @SerializedName("source_category")
    private String sourceCategory;

    @Expose
    @SerializedName("source_sub_category")
    private String sourceSubCategory;

    @Expose
    @SerializedName("original_source")
    private String originalSource;

    /** The URL the item's tracks are handed on with, or null. */
    public String getTransferUrl() {
        return transferUrl;
    }

    /** Sets the id of the playlist the item belongs to. */
    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    /** What kind of playlist the item is (USER_CREATE_PLAYLIST for the user's own). */
    public int getPlaylistType() {
        return playlistType;
    }

    /** Sets what kind of playlist the item is. */
    public void setPlaylistType(int playlistType) {
        this.playlistType = playlistType;
    }

    /** Sets the name of the playlist the item was saved from. */
    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    /**
     * For a LiveStation this also changes getName, which returns the title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /** Sets the id of the source (bucket or listing) the item was opened from; getSourceId reads it. */
    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /** Sets the id of the album the item belongs to. */
    public void setAlbumId(long albumId) {
        // Leaves parentId untouched, so after this call the parent id may still hold the old album
        // id.
        this.albumId = albumId;
    }

    /** Sets the sub section of the screen the item was opened from (analytics). */
    public void setSubSection(String subSection) {
        this.subSection = subSection;
    }

    /** The playlist's items as the server lists them. */
    public void setPlaylistItems(List<MediaItemPlaylist> playlistItems) {
        this.playlistItems = playlistItems;
    }

    /** The title of the source the item was opened from (analytics), or null. */
    public String getSourceTitle() {
        return sourceTitle;
    }

    /** The title of the component (row, bucket) the item was opened from (analytics), or null. */
    public String getComponentTitle() {
        return componentTitle;
    }

    /** The category of the source the item was opened from (analytics), or null. */
    public String getSourceCategory() {
        return sourceCategory;
    }

    public void setSourceCategory(String sourceCategory) {
        this.sourceCategory = sourceCategory;
    }

    /** The sub category of the source the item was opened from (analytics), or null. */
    public String getSourceSubCategory() {
        return sourceSubCategory;
    }

    public void setSourceSubCategory(String sourceSubCategory) {
        this.sourceSubCategory = sourceSubCategory;
    }

    /** Keeps the item's first source before a screen replaces it. */
    public void setOriginalSource(String originalSource) {
        this.originalSource = originalSource;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /** The item's description (a set's details, a live station's text). */
    public String getDescription() {
        return description;
    }

    /** Whether the server marks the item as an era radio. */
    @Expose
    @SerializedName("era_radio")
    private boolean eraRadio;

    /** Whether the server marks the item as an era radio. */
    public boolean isEraRadio() {
        return eraRadio;
    }

    /** True for a song on the device rather than one from the server. */
    @Expose
    @SerializedName("is_local")
    private boolean local;

    /** True for an item that is not in the app's catalogue (e.g. an item of another app). */
    @Expose
    @SerializedName("is_external")
    private boolean externalItem;

    /** Marks the item as a song on the device. */
    public void setLocal(boolean local) {
        this.local = local;
    }

    /** True for an item that is not in the app's catalogue. */
    public boolean isExternalItem() {
        return externalItem;
    }

    /** The path of the item's file on the device, for a song that plays from local storage. */
    @Expose
    @SerializedName("local_path")
    private String localPath;

    /** The path of the item's file on the device, for a song that plays from local storage. */
    public String getLocalPath() {
        return localPath;
    }

    /** Singers of a track item. */
    @Expose
    @SerializedName("singers")
    private List<Singer> singers;

    /** Release year of an album or track item. */
    @Expose
    @SerializedName("release_year")
    private String releaseYear;

    /** Analytics screen name the item was last opened under, e.g. "artist_songs". */
    private String screenName;

    /** Whether a section title row offers "see more" (artist page). */
    private boolean showMore;

    /** The singers of a track item, or null. */
    public List<Singer> getSingers() {
        // Returns the stored list itself; getSingerNames builds its text from the same list.
        return singers;
    }

    /** The release year, or null. */
    public String getReleaseYear() {
        return releaseYear;
    }

    /** Sets the artist name. */
    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    /** The analytics screen name the item was last opened under. */
    public String getScreenName() {
        return screenName;
    }

    /** Sets the analytics screen name the item is opened under. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Whether a section title row offers "see more". */
    public boolean isShowMore() {
        return showMore;
    }

    /** Sets whether a section title row offers "see more". */
    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    /** Sets the title of the playlist or listing the item was played from. */
    public void setSourceTitle(String sourceTitle) {
        this.sourceTitle = sourceTitle;
    }

    /** Sets the id of the album or playlist the item belongs to. */
    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    /** The tracks of a saved playlist, as its saved details carry them. */
    @Expose
    @SerializedName("tracks")
    private List<Track> tracks;

    /** The saved playlist's tracks, each marked as played from the given source; null when none are carried. */
    public List<Track> getTracks(String source) {
        // With no carried tracks the result is null rather than an empty list, so callers must
        // check for null.
        if (tracks == null) {
            return null;
        }
        // The returned list is new, but it holds the very Track objects kept here. setSource
        // therefore marks this item's own tracks, and a later call with another source re-marks
        // them.
        List<Track> list = new java.util.ArrayList<Track>();
        for (Track track : tracks) {
            track.setSource(source);
            list.add(track);
        }
        return list;
    }

    /** Sets the tracks the item carries. */
    public void setTracks(List<Track> tracks) {
        // The list is kept as given, so the caller and this item share it.
        this.tracks = tracks;
    }

    /** A saved album or playlist as a list item, with its tracks. */
    public MediaItem(MediaSetDetails details) {
        // The set is treated as a playlist: it gets no artist and no big image, an album id of 0
        // and hence a parent id of 0, and no screen source.
        this(details.getId(), details.getTitle(), details.getAlbumName(), null, details.getImageUrl(), null,
                MediaType.PLAYLIST.toString(), details.getTrackCount(), 0, null);
        this.images = details.getImages();
        // The cast makes the null argument select the getTracks(String) overload of the details; a
        // real source is applied later through this item's getTracks(String).
        this.tracks = details.getTracks((String) null);
    }

    /** A user playlist as a list item. */
    public MediaItem(com.ixtania.myplay.activity.playlist.Playlist playlist) {
        // The playlist's name becomes the title and its track count is cast to int. The album id
        // and parent id start at 0, and the album name and screen source are null.
        this(playlist.getId(), playlist.getName(), null, null, playlist.getImageUrl(), null,
                MediaType.PLAYLIST.toString(), (int) playlist.getTrackCount(), 0, null);
    }

    /** The item's offline state as its list knew it when loaded (not saved with the item); null when unknown. */
    private transient com.ixtania.myplay.activity.data.audiocaching.CacheStatus.CacheState cacheState;

    /** The item's offline state as its list knew it when loaded; null when unknown. */
    public com.ixtania.myplay.activity.data.audiocaching.CacheStatus.CacheState getCacheState() {
        return cacheState;
    }

    /** Sets the item's offline state as its list knows it. */
    public void setCacheState(com.ixtania.myplay.activity.data.audiocaching.CacheStatus.CacheState cacheState) {
        this.cacheState = cacheState;
    }

    /** playlistType of a playlist saved offline on the device (not one the server lists). */
    public static final Integer USER_OFFLINE_PLAYLIST = 2;

    /** The singers' names joined by ", ", or null when the item lists no singer. */
    public String getSingerNames() {
        // A null list and an empty list both give null, never empty text.
        if (singers == null || singers.isEmpty()) {
            return null;
        }
        StringBuilder names = new StringBuilder();
        for (Singer singer : singers) {
            // A separator goes before every name after the first, so singers "A" and "B" give "A,
            // B", while a single singer gives just "A".
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(singer.getName());
        }
        return names.toString();
    }

    /** Number of videos of a video playlist item, "video_count", as the server writes it. */
    @Expose
    @SerializedName("video_count")
    private String videoCount;

    /** The number of videos of a video playlist item, as the server writes it; null when not sent. */
    public String getVideoCount() {
        return videoCount;
    }

    /** Sets the path of the item's file on the device (a song read from the device's media store). */
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
