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

    /** Id of the album the track (or video) belongs to. */
    @SerializedName("album_id")
    private long albumId;

    /** The id of the album the track (or video) belongs to. */
    public long getAlbumId() {
        return albumId;
    }
}
