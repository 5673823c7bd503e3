/*
 * Carries one queued track: Gson fills the @Expose fields from the server's JSON, and screens then
 * add play context through the setters, mostly analytics source fields, before the track goes to
 * the player. Transient fields (tag, metadata, parent playlist, content query) live only in
 * memory, except that writeObject and readObject carry tag through Java serialization. copy()
 * gives a shallow clone that shares every list, map and object with the original. Some members
 * alias one field: getImages, getImageSource and getImageId all return images, and setStreamUrl,
 * setMediaHandle and setFilePath all write streamUrl.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A playable track (or video) as queued by the player.
 */
public class Track implements Serializable, Cloneable {

    /**
     * Stays 0 when the JSON has no "id" key or when only Track(String) was used; setId can
     * overwrite it later.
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

    /**
     * Small artwork URL, distinct from bigImageUrl, artworkUrl and the images map; each is read by
     * its own getter and none falls back to another in this class.
     */
    @Expose
    @SerializedName("image")
    private String imageUrl;

    @Expose
    @SerializedName("big_image")
    private String bigImageUrl;

    /**
     * One map backs getImages, getImageSource and getImageId, so setImages changes what all three
     * return, and a copy() shares the same map.
     */
    @Expose
    @SerializedName("images")
    private Map<String, List<String>> images;

    /**
     * Stays 0 when absent; setAlbumId can overwrite what Gson or the nine-argument constructor
     * set.
     */
    @Expose
    @SerializedName("album_id")
    private long albumId;

    /**
     * Gson matches the serialized names in MediaType, e.g. "video" gives VIDEO; a name that
     * matches none, or a missing key, leaves null.
     */
    @Expose
    @SerializedName("type")
    private MediaType mediaType;

    /**
     * The singers arrive as one string here, not as a list of Singer objects.
     */
    @Expose
    @SerializedName("singers")
    private String singers;

    /**
     * Three setters write this field: setStreamUrl, setMediaHandle for a live station and
     * setFilePath for a device file; the last call wins.
     */
    @Expose
    @SerializedName("stream_url")
    private String streamUrl;

    @Expose
    @SerializedName("artwork_url")
    private String artworkUrl;

    /**
     * False both when the user does not like the track and when the JSON omits the key;
     * favoriteInfo tells the two apart.
     */
    @Expose
    @SerializedName("favorite")
    private boolean favorite;

    /**
     * getSource returns this field alone; this class never falls back to alternateSource when it
     * is null.
     */
    @Expose
    @SerializedName("source")
    private String source;

    /** Screen section the track was started from (analytics). */
    @Expose
    @SerializedName("source_section")
    public String sourcesection;

    @Expose
    @SerializedName("source_name")
    private String sourceName;

    @Expose
    @SerializedName("source_detail")
    private String sourceDetail;

    @Expose
    @SerializedName("source_path")
    private String sourcePath;

    @Expose
    @SerializedName("source_title")
    private String sourceTitle;

    @Expose
    @SerializedName("download_source")
    private String downloadSource;

    @Expose
    @SerializedName("bucket_name")
    private String bucketName;

    /**
     * Read by getAlbumPlaylistName but written through setPlaylistName, whose name differs.
     */
    @Expose
    @SerializedName("album_playlist_name")
    private String albumPlaylistName;

    /** Screens the track passed through before it was played, oldest first. */
    @Expose
    @SerializedName("tags")
    private List<String> tags;

    /** The album or playlist item the track was started from. */
    @Expose
    @SerializedName("media_item")
    private MediaItem mediaItem;

    /**
     * This flag and the next two read false when their keys are absent from the JSON.
     */
    @Expose
    @SerializedName("era_radio")
    private boolean eraRadio;

    @Expose
    @SerializedName("favorite_disabled")
    private boolean favoriteDisabled;

    @Expose
    @SerializedName("mp3_stream")
    private boolean mp3Stream;

    /**
     * The playlist or media item the track was queued from. Left out of the saved JSON, but kept
     * when the track is handed to a service in an intent (see writeObject).
     */
    private transient Object tag;

    /** Details of the track, once loaded. */
    @Expose
    @SerializedName("track_details")
    public MediaTrackDetails details;

    /** Details of what the track was started from, e.g. the artist item of an artist radio. */
    @Expose
    @SerializedName("details")
    private Object detailsItem;

    /**
     * Sets only the title; ids stay 0, booleans false and every other reference null.
     */
    public Track(String title) {
        this.title = title;
    }

    /**
     * Sets the nine core fields; the media type, stream URL, source details and flags stay at
     * their defaults until setters fill them.
     */
    public Track(long id, String title, String albumName, String artistName, String imageUrl,
                 String bigImageUrl, Map<String, List<String>> images, long albumId, String source) {
        this.id = id;
        this.title = title;
        this.albumName = albumName;
        this.artistName = artistName;
        this.imageUrl = imageUrl;
        this.bigImageUrl = bigImageUrl;
        this.images = images;
        this.albumId = albumId;
        this.source = source;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public long getAlbumId() {
        return albumId;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public String getSingers() {
        return singers;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Returns detailsItem (the "details" key), not the public details field, which holds
     * "track_details"; the two are separate.
     */
    public Object getDetails() {
        return detailsItem;
    }

    /**
     * Overwrites only detailsItem; the public details field is unaffected.
     */
    public void setDetails(Object detailsItem) {
        this.detailsItem = detailsItem;
    }

    public String getSourceSection() {
        return sourcesection;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getSourceDetail() {
        return sourceDetail;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public String getSourceTitle() {
        return sourceTitle;
    }

    public String getDownloadSource() {
        return downloadSource;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getAlbumPlaylistName() {
        return albumPlaylistName;
    }

    public List<String> getTags() {
        return tags;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    /**
     * After Java deserialization this is the tag that was written, or null when the original tag
     * was not Serializable.
     */
    public Object getTag() {
        return tag;
    }

    public boolean isEraRadio() {
        return eraRadio;
    }

    public boolean isFavoriteDisabled() {
        return favoriteDisabled;
    }

    public boolean isMp3Stream() {
        return mp3Stream;
    }

    /** The image map the image URL helper picks a size from. */
    public Map<String, List<String>> getImageSource() {
        return images;
    }

    /** Sets the playlist or media item the track is queued from (read back by getTag). */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * defaultWriteObject writes every non-transient field, including liveStation and screenName;
     * tag is then appended by hand because it is transient, while metadata, parentPlaylist and
     * contentQuery are not written and come back as null.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // A tag that is not Serializable is written as null, since writing it would throw
        // NotSerializableException and fail the whole track.
        out.writeObject(tag instanceof Serializable ? tag : null);
    }

    /**
     * Must read in the same order as writeObject: the default fields first, then exactly one
     * object for tag.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        tag = in.readObject();
    }

    /** True for a song on the device rather than one from the server. */
    @Expose
    @SerializedName("is_local")
    private boolean local;

    /** True for a song on the device rather than one from the server. */
    public boolean isLocal() {
        // True when Gson read "is_local" as true or setTrackType(3) ran last; any other track type
        // clears it.
        return local;
    }

    /** Whether the server marks the track as saved offline. */
    @Expose
    @SerializedName("is_cached")
    private boolean cached;

    /** Whether the server marks the track as saved offline. */
    public boolean isCached() {
        // Reports only the server's flag; this class does not look at any files on the device.
        return cached;
    }

    /** The source reported when the track has no source of its own. */
    @Expose
    @SerializedName("alternate_source")
    private String alternateSource;

    /** The source reported when the track has no source of its own. */
    public String getAlternateSource() {
        // Returned as stored; getSource does not consult it.
        return alternateSource;
    }

    /**
     * Only Gson fills this field; no setter exists here, so a track built by a constructor keeps
     * it null.
     */
    @Expose
    @SerializedName("local_image_path")
    private String localImagePath;

    /** The artist's name. */
    public String getArtistName() {
        return artistName;
    }

    /** Path of the picture of a track on the device. */
    public String getLocalImagePath() {
        return localImagePath;
    }

    /** The image URLs by size name, e.g. "image_500x500". */
    public Map<String, List<String>> getImages() {
        return images;
    }

    /** The image map the image URL helper picks the primary and fallback pictures from. */
    public Map<String, List<String>> getImageId() {
        return images;
    }

    /** The live station the track is the stream of (LIVE_STATION_RADIO mode). */
    private LiveStation liveStation;

    /** The live station the track is the stream of, or null. */
    public LiveStation getLiveStation() {
        // Null until setLiveStation is called; isLiveStream derives its answer from this.
        return liveStation;
    }

    /** Sets the live station the track is the stream of. */
    public void setLiveStation(LiveStation liveStation) {
        // Passing null turns isLiveStream false again. The field is not transient, so Java
        // serialization writes the station together with the track.
        this.liveStation = liveStation;
    }

    /** Sets where the track was downloaded from (analytics). */
    public void setDownloadSource(String downloadSource) {
        this.downloadSource = downloadSource;
    }

    /** A shallow copy of the track: its fields hold the same values and objects. */
    public Track copy() {
        // Object.clone copies every field, transient ones included, but not the objects they point
        // to, so changing the copy's tags list or media item also changes the original;
        // reassigning a field with a setter affects only the copy.
        try {
            return (Track) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable in practice because Track implements Cloneable; the AssertionError keeps
            // the method free of a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Analytics sub-section the track was started from, e.g. "music_home". */
    @Expose
    @SerializedName("sub_section")
    private String subSection;

    /** Title of the album or playlist the track was started from. */
    @Expose
    @SerializedName("parent_title")
    private String parentTitle;

    /** Id of the source (bucket or listing) the track was started from. */
    @Expose
    @SerializedName("source_id")
    private String sourceId;

    /** Extra data of the item the track was made from (MediaItem.getMetadata). */
    private transient Object metadata;

    /** Sets the album or playlist item the track was started from. */
    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public void setSubSection(String subSection) {
        this.subSection = subSection;
    }

    public void setParentTitle(String parentTitle) {
        this.parentTitle = parentTitle;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setSourceId(String sourceId) {
        // setTrackSource writes the same field, so whichever of the two runs last decides the
        // source id.
        this.sourceId = sourceId;
    }

    public void setMetadata(Object metadata) {
        // Metadata is transient: Gson leaves it out and Java serialization does not write it, so
        // it is null after either round trip.
        this.metadata = metadata;
    }

    /** Category of the item the track was made from. */
    @Expose
    @SerializedName("category")
    private String category;

    /** Sets the category of the item the track was made from. */
    public void setCategory(String category) {
        this.category = category;
    }

    /** Sets the track's artwork URL. */
    public void setArtworkUrl(String artworkUrl) {
        this.artworkUrl = artworkUrl;
    }

    /** Sets the URL the track streams from (a live station's stream). */
    public void setMediaHandle(String url) {
        // Same field as setStreamUrl and setFilePath; it does not touch liveStation, so
        // isLiveStream stays as it was.
        this.streamUrl = url;
    }

    /** The user playlist the track belongs to, when played from one (not kept across process death). */
    private transient com.ixtania.myplay.activity.playlist.Playlist parentPlaylist;

    /** Where the play started, for analytics (the page's context query). */
    private transient com.ixtania.myplay.activity.data.dao.content.ContentQuery contentQuery;

    @Expose
    @SerializedName("section_type")
    private String sectionType;

    @Expose
    @SerializedName("search_result")
    private int searchResult;

    @Expose
    @SerializedName("item_source")
    private String itemSource;

    @Expose
    @SerializedName("screen_source")
    private String screenSource;

    @Expose
    @SerializedName("album_info")
    private String albumInfo;

    /**
     * Gson maps this by MediaContentType's own names; a value that matches none reads as null.
     */
    @Expose
    @SerializedName("media_content_type")
    private MediaContentType mediaContentType;

    @Expose
    @SerializedName("language")
    private String language;

    @Expose
    @SerializedName("item_id")
    private String itemId;

    /** A user playlist's track; the playlist becomes its parent playlist. */
    public Track(com.ixtania.myplay.activity.playlist.PlaylistTrack playlistTrack,
                 com.ixtania.myplay.activity.playlist.Playlist playlist) {
        // Copies five fields from the playlist track; source, media type, stream URL and the rest
        // stay at their defaults.
        this.id = playlistTrack.getId();
        this.title = playlistTrack.getTitle();
        this.albumName = playlistTrack.getAlbumName();
        this.artistName = playlistTrack.getArtistName();
        this.imageUrl = playlistTrack.getImageUrl();
        // Transient: neither Gson nor writeObject keeps it, so a deserialized track has no parent
        // playlist.
        this.parentPlaylist = playlist;
    }

    /** Sets the user playlist the track is played from. */
    public void setParentPlaylist(com.ixtania.myplay.activity.playlist.Playlist playlist) {
        this.parentPlaylist = playlist;
    }

    /** Sets the section the track was started from (getSourceSection reads it). */
    public void setSourceSection(String sourceSection) {
        // The field is public, so direct writes bypass this setter but land in the same place.
        this.sourcesection = sourceSection;
    }

    /** Sets the type of the home section the track was picked from. */
    public void setSectionType(String sectionType) {
        this.sectionType = sectionType;
    }

    /** 1 when the track was picked from search results. */
    public void setSearchResult(int searchResult) {
        this.searchResult = searchResult;
    }

    /** Sets the content id of the item the track was played from. */
    public void setItemSource(String itemSource) {
        this.itemSource = itemSource;
    }

    /** Sets the source's display name. */
    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    /** Sets the screen the track was played from. */
    public void setScreenSource(String screenSource) {
        this.screenSource = screenSource;
    }

    /** Sets the album line shown for the track. */
    public void setAlbumInfo(String albumInfo) {
        this.albumInfo = albumInfo;
    }

    /** Sets whether the track is music or video. */
    public void setMediaContentType(MediaContentType mediaContentType) {
        this.mediaContentType = mediaContentType;
    }

    /** Sets the track's language. */
    public void setLanguage(String language) {
        this.language = language;
    }

    /** Sets the context query the play came with. */
    public void setContentQuery(com.ixtania.myplay.activity.data.dao.content.ContentQuery contentQuery) {
        // contentQuery is transient, so it is dropped by Gson and by writeObject.
        this.contentQuery = contentQuery;
    }

    /** Sets the content id of the details page the track was played from. */
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /** Where in the player the track was picked, recorded as its source id. */
    public void setTrackSource(com.ixtania.myplay.activity.util.constants.TrackSource trackSource) {
        // Stores trackSource.getValue() in sourceId, overwriting any setSourceId value; a null
        // trackSource throws NullPointerException.
        this.sourceId = trackSource.getValue();
    }

    /** True while the track is a live station's stream. */
    public boolean isLiveStream() {
        // Derived on each call rather than stored, so it follows setLiveStation at once.
        return liveStation != null;
    }

    /** The track's artwork URL (small size). */
    public String getImageUrl() {
        return imageUrl;
    }

    @Expose
    @SerializedName("subtitle")
    private String subtitle;

    @Expose
    @SerializedName("label")
    private String label;

    @Expose
    @SerializedName("duration")
    private int duration;

    /**
     * Has no setter; it comes only from the "content_id" key.
     */
    @Expose
    @SerializedName("content_id")
    private String contentId;

    public String getSubtitle() {
        return subtitle;
    }

    /** The record label. */
    public String getLabel() {
        return label;
    }

    /** The length in seconds. */
    public int getDuration() {
        return duration;
    }

    public String getContentId() {
        return contentId;
    }

    /** Sets the URL the track streams from. */
    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    @Expose
    @SerializedName("parent_subtitle")
    private String parentSubtitle;

    @Expose
    @SerializedName("transfer_url")
    private String transferUrl;

    @Expose
    @SerializedName("component_title")
    private String componentTitle;

    /** The track's artwork URL (large size). */
    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public String getLanguage() {
        return language;
    }

    public String getCategory() {
        return category;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setImages(Map<String, List<String>> images) {
        this.images = images;
    }

    /** Sets the name of the playlist (or album) the track is played or saved from. */
    public void setPlaylistName(String playlistName) {
        // Writes albumPlaylistName, the field read by getAlbumPlaylistName.
        this.albumPlaylistName = playlistName;
    }

    /** Sets the subtitle of the set the track is played from. */
    public void setParentSubtitle(String parentSubtitle) {
        this.parentSubtitle = parentSubtitle;
    }

    /** Sets the URL the track is handed on with. */
    public void setTransferUrl(String transferUrl) {
        this.transferUrl = transferUrl;
    }

    /** Sets the title of the source the track is played from (analytics). */
    public void setSourceTitle(String sourceTitle) {
        this.sourceTitle = sourceTitle;
    }

    /** Sets the title of the component (row, bucket) the track is played from (analytics). */
    public void setComponentTitle(String componentTitle) {
        this.componentTitle = componentTitle;
    }
    /** Whether the server said if the user likes the track (a favourite flag came with it). */
    @Expose
    @SerializedName("has_favorite_info")
    private boolean favoriteInfo;

    /** Whether the server said if the user likes the track. */
    public boolean hasFavoriteInfo() {
        return favoriteInfo;
    }

    /** The album line the server sends with the track, or null. */
    public String getAlbumInfo() {
        return albumInfo;
    }

    /** Whether tapping the artwork is switched off for this track. */
    @Expose
    @SerializedName("disable_art_click")
    private boolean artClickDisabled;

    /** Whether tapping the artwork is switched off for this track. */
    public boolean isArtClickDisabled() {
        return artClickDisabled;
    }

    /** Marks or unmarks the track as the user's favourite. */
    public void setFavorite(boolean favorite) {
        // Updates only the favourite flag, not favoriteInfo, so hasFavoriteInfo keeps its server
        // value.
        this.favorite = favorite;
    }

    /** Analytics screen name the track was started under, e.g. "artist_songs". */
    private String screenName;

    /** Sets the analytics screen name the track is started under. */
    public void setScreenName(String screenName) {
        // screenName has no @Expose but is not transient, so Java serialization keeps it.
        this.screenName = screenName;
    }

    /** Plays the track from this file on the device: the path is the URL the player opens for a local track. */
    public void setFilePath(String filePath) {
        // Sets only the URL; isLocal stays unchanged, so setTrackType(3) is what marks the track
        // as local.
        this.streamUrl = filePath;
    }

    /** Track type 3 is a song on the device (isLocal): the player opens its file path instead of the server. */
    public void setTrackType(int trackType) {
        // Any other value clears the flag: setTrackType(1) makes isLocal false even when Gson read
        // "is_local" as true.
        this.local = trackType == 3;
    }
}
