/*
 * Holds the JSON answer for one track or video, bound field by field through the Gson annotations,
 * and implements Serializable. Most members return what the server sent; the derived ones are
 * isLoaded (a title is present), isFavorite (user_fav equals 1) and the two artwork URLs that
 * ImageUrlHelper picks from images. Only the favourite state and the favourite count change after
 * loading, through setFavorite and setFavoriteCount, and the two must be called separately.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Details of one track or video.
 */
public class MediaTrackDetails implements Serializable {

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
    @SerializedName("singers")
    private String singers;

    @Expose
    @SerializedName("tempo")
    private String tempo;

    @Expose
    @SerializedName("genre")
    private String genre;

    @Expose
    @SerializedName("sub_genre")
    private String subGenre;

    @Expose
    @SerializedName("mood")
    private String mood;

    @Expose
    @SerializedName("language")
    private String language;

    @Expose
    @SerializedName("release_year")
    private String releaseYear;

    @Expose
    @SerializedName("release_date")
    private String releaseDate;

    @Expose
    @SerializedName("cast")
    private String cast;

    @Expose
    @SerializedName("music_director")
    private String musicDirector;

    @Expose
    @SerializedName("lyricist")
    private String lyricist;

    @Expose
    @SerializedName("label")
    private String label;

    /**
     * Image lists keyed by name; handed out raw by both getImageSource and getImages, and read by
     * getImageUrl and getBigImageUrl.
     */
    @Expose
    @SerializedName("images")
    private Map<String, List<String>> images;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getSingers() {
        return singers;
    }

    public String getTempo() {
        return tempo;
    }

    public String getGenre() {
        return genre;
    }

    public String getSubGenre() {
        return subGenre;
    }

    public String getMood() {
        return mood;
    }

    public String getLanguage() {
        return language;
    }

    public String getReleaseYear() {
        return releaseYear;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getCast() {
        return cast;
    }

    public String getMusicDirector() {
        return musicDirector;
    }

    public String getLyricist() {
        return lyricist;
    }

    public String getLabel() {
        return label;
    }

    public Map<String, List<String>> getImageSource() {
        return images;
    }

    /** The lyrics of the track as plain text. */
    @Expose
    @SerializedName("lyrics")
    private String lyrics;

    /** The lyrics of the track as plain text, or null when it has none. */
    public String getLyrics() {
        return lyrics;
    }

    @Expose
    @SerializedName("plays")
    private int numOfPlays;

    @Expose
    @SerializedName("fav_count")
    private int favoriteCount;

    @Expose
    @SerializedName("comments_count")
    private int commentsCount;

    /**
     * Stays false when the answer has no has_video key.
     */
    @Expose
    @SerializedName("has_video")
    private boolean hasVideo;

    /** True once the details came in (they carry a title). */
    public boolean isLoaded() {
        // Until the details arrive every field holds its default, so a null title is the sign; an
        // answer that carries no title also reads as not loaded.
        return title != null;
    }

    public int getNumOfPlays() {
        return numOfPlays;
    }

    /** Whether the user has liked the song (1 in the server's answer). */
    @Expose
    @SerializedName("user_fav")
    private int userFav;

    /**
     * Set apart from lyrics and hasLyrics; a track may carry the URL, the text, either one or
     * neither.
     */
    @Expose
    @SerializedName("lyrics_url")
    private String lyricsUrl;

    @Expose
    @SerializedName("has_lyrics")
    private boolean hasLyrics;

    /** Whether the song may be added to a playlist. */
    @Expose
    @SerializedName("playlist_allowed")
    private boolean playlistAllowed;

    /** Whether the user has liked the song. */
    public boolean isFavorite() {
        // Only the exact value 1 counts; 0 or any other number, such as 2, reads as not liked.
        return userFav == 1;
    }

    /** How many users liked the song. */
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

    /** Where the song's lyrics are fetched from, or null. */
    public String getLyricsUrl() {
        return lyricsUrl;
    }

    /** Whether the song has lyrics. */
    public boolean hasLyrics() {
        return hasLyrics;
    }

    /** Whether the song has a video. */
    public boolean hasVideo() {
        return hasVideo;
    }

    @Expose
    @SerializedName("artist_name")
    private String artistName;

    /**
     * Zero when the answer has no album_id.
     */
    @Expose
    @SerializedName("album_id")
    private long albumId;

    @Expose
    @SerializedName("track_count")
    private int trackCount;

    /** The track's artist. */
    public String getArtistName() {
        return artistName;
    }

    /** The track's artwork URL, picked from its images. */
    public String getImageUrl() {
        // Passes the raw images map, which is null when the answer had no images; the size is
        // chosen inside ImageUrlHelper.
        return com.ixtania.myplay.activity.data.ImageUrlHelper.getImageUrl(images);
    }

    /** The track's large artwork URL, picked from its images. */
    public String getBigImageUrl() {
        return com.ixtania.myplay.activity.data.ImageUrlHelper.getLargeImageUrl(images);
    }

    /** The track's images by size. */
    public Map<String, List<String>> getImages() {
        return images;
    }

    /** The id of the track's album. */
    public long getAlbumId() {
        return albumId;
    }

    /** The number of songs of the track's album. */
    public int getTrackCount() {
        return trackCount;
    }

    /** Whether the song may be added to a playlist. */
    public boolean isPlaylistAllowed() {
        return playlistAllowed;
    }

    /** Marks or unmarks the song as the user's favourite. */
    public void setFavorite(boolean favorite) {
        // Writes 1 or 0 so that isFavorite reads it back; favoriteCount is left as it is and has
        // to be updated through setFavoriteCount.
        this.userFav = favorite ? 1 : 0;
    }

    /** Where the track was played from, copied onto the Track rebuilt from these details. */
    public String source;
}
