/*
 * Holds the choices of a discover search (mood, era, tempos, genre, language, preference) plus the
 * server's trend message and hashtag. newInstance starts one in the first content language with
 * any genre, and the setters fill in the rest. The transient title and category stay inside the
 * app, and copy gives a shallow duplicate for editing the choices.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.data.DataManager;

import java.util.List;

/**
 * The choices of a discover search.
 */
public class Discover {

    @Expose
    @SerializedName("mood")
    private Mood mood;

    /**
     * Preference is a plain string that has no setter, so it comes only from the reply or from
     * copy.
     */
    @Expose
    @SerializedName("preference")
    private String preference;

    @Expose
    @SerializedName("era")
    private Era era;

    /**
     * Replaced as a whole by setTempos; the list itself is shared, not copied.
     */
    @Expose
    @SerializedName("tempos")
    private List<Tempo> tempos;

    @Expose
    @SerializedName("genre")
    private String genre;

    public Mood getMood() {
        return mood;
    }

    public String getPreference() {
        return preference;
    }

    public Era getEra() {
        return era;
    }

    public List<Tempo> getTempos() {
        return tempos;
    }

    public String getGenre() {
        return genre;
    }

    /** A new Discover with the same choices (the lists and objects are shared). */
    public Discover copy() {
        // Shallow: the new object shares the Mood, the Era and the tempo list, so a change to the
        // list's content shows in both.
        Discover copy = new Discover();
        copy.mood = mood;
        copy.preference = preference;
        copy.era = era;
        copy.tempos = tempos;
        copy.genre = genre;
        // Title, category and trend message are not copied, so they are null on the copy.
        copy.language = language;
        copy.hashTag = hashTag;
        return copy;
    }

    /** The title the discover results are shown under; not part of the server's answer. */
    private transient String title;

    /** An empty Discover in the user's (first) content language and any genre, to be filled with setMood and setTitle. */
    public static Discover newInstance() {
        Discover discover = new Discover();
        discover.genre = "";
        // Takes the first value in the map's iteration order; an empty languages map makes next()
        // throw NoSuchElementException.
        discover.language = DataManager.getInstance(IxtaniaApplication.getAppContext()).getLanguages().values().iterator().next();
        return discover;
    }

    /** Sets the mood the results are searched for. */
    public void setMood(Mood mood) {
        this.mood = mood;
    }

    /** Sets the title the discover results are shown under. */
    public void setTitle(String title) {
        // Kept only in memory: the field is transient, so Gson leaves it out of JSON by default.
        this.title = title;
    }

    /** The music category the search is narrowed to; not part of the server's answer. */
    private transient String category;

    /** Sets the music category the search is narrowed to (null for none). */
    public void setCategory(String category) {
        // Transient like title, so Gson skips it by default when writing or reading JSON.
        this.category = category;
    }

    /** The message offered with the "trend this" prompt. */
    @Expose
    @SerializedName("trend_message")
    private String trendMessage;

    /** The message offered with the "trend this" prompt, or null. */
    public String getTrendMessage() {
        return trendMessage;
    }

    /** The hashtag the discover mix trends under, null when it has none. */
    @Expose
    @SerializedName("hashtag")
    private String hashTag;

    /** The hashtag the discover mix trends under, or null. */
    public String getHashTag() {
        return hashTag;
    }

    /** The language the discover mix is chosen in; its genres depend on it. */
    @Expose
    @SerializedName("language")
    private String language;

    /** The language the discover mix is chosen in. */
    public String getLanguage() {
        return language;
    }

    /** Sets the language the discover mix is chosen in. */
    public void setLanguage(String language) {
        this.language = language;
    }

    /** Sets the genre searched for (empty for any). */
    public void setGenre(String genre) {
        this.genre = genre;
    }

    /** Sets the span of release years searched for. */
    public void setEra(Era era) {
        this.era = era;
    }

    /** Sets the tempos searched for. */
    public void setTempos(List<Tempo> tempos) {
        // Stores the caller's list, not a copy.
        this.tempos = tempos;
    }
}
