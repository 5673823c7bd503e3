// Part of the API server stand-in (stubs/server): what the server remembers per user id (favourites, follows,
// user playlists, histories, continue-listening, bookmarks, preferences, profile, subscription), in memory.
package com.ixtania.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/** All ids are Strings; lists come back as copies, newest first where the store keeps an order of use. */
public final class UserStore {

    /** A playlist a user made. */
    public static final class Playlist {
        public final String id;
        public final String title;
        public final List<String> trackIds;

        Playlist(String id, String title, List<String> trackIds) {
            this.id = id;
            this.title = title;
            this.trackIds = trackIds;
        }

        Playlist copy() {
            return new Playlist(id, title, new ArrayList<>(trackIds));
        }
    }

    private static final class User {
        final Map<String, LinkedHashSet<String>> favourites = new HashMap<>();
        final LinkedHashSet<String> followed = new LinkedHashSet<>();
        final Map<String, Playlist> playlists = new LinkedHashMap<>();
        final List<String> played = new ArrayList<>();
        final List<String> searches = new ArrayList<>();
        final LinkedHashMap<String, JsonObject> continueListening = new LinkedHashMap<>();
        final LinkedHashMap<String, JsonObject> bookmarks = new LinkedHashMap<>();
        final Map<String, String> preferences = new LinkedHashMap<>();
        final List<String> languages = new ArrayList<>();
        final JsonObject profile = new JsonObject();
        boolean subscribed;
    }

    private final Map<String, User> users = new HashMap<>();

    /** User playlist ids start here, above the catalogue's ids. */
    private int nextPlaylistId = 1000001;

    private User user(String userId) {
        String key = userId == null ? "" : userId;
        User u = users.get(key);
        if (u == null) {
            u = new User();
            users.put(key, u);
        }
        return u;
    }

    /** Forgets every user. */
    public synchronized void clear() {
        users.clear();
    }

    // favourites: type (e.g. "track", "album", "playlist", "video") -> ids in the order added

    public synchronized void addFavourite(String userId, String type, String id) {
        LinkedHashSet<String> ids = user(userId).favourites.get(type);
        if (ids == null) {
            ids = new LinkedHashSet<>();
            user(userId).favourites.put(type, ids);
        }
        ids.add(id);
    }

    public synchronized void removeFavourite(String userId, String type, String id) {
        LinkedHashSet<String> ids = user(userId).favourites.get(type);
        if (ids != null)
            ids.remove(id);
    }

    public synchronized boolean isFavourite(String userId, String type, String id) {
        LinkedHashSet<String> ids = user(userId).favourites.get(type);
        return ids != null && ids.contains(id);
    }

    public synchronized List<String> favourites(String userId, String type) {
        LinkedHashSet<String> ids = user(userId).favourites.get(type);
        return ids == null ? new ArrayList<String>() : new ArrayList<>(ids);
    }

    // followed artists, in the order followed

    public synchronized void follow(String userId, String artistId) {
        user(userId).followed.add(artistId);
    }

    public synchronized void unfollow(String userId, String artistId) {
        user(userId).followed.remove(artistId);
    }

    public synchronized boolean isFollowing(String userId, String artistId) {
        return user(userId).followed.contains(artistId);
    }

    public synchronized List<String> followed(String userId) {
        return new ArrayList<>(user(userId).followed);
    }

    // user playlists, in the order made

    public synchronized Playlist createPlaylist(String userId, String title, List<String> trackIds) {
        Playlist p = new Playlist(String.valueOf(nextPlaylistId++), title, new ArrayList<>(trackIds));
        user(userId).playlists.put(p.id, p);
        return p.copy();
    }

    /** The renamed playlist, or null when the user has none of this id. */
    public synchronized Playlist renamePlaylist(String userId, String playlistId, String title) {
        Playlist old = user(userId).playlists.get(playlistId);
        if (old == null)
            return null;
        Playlist p = new Playlist(old.id, title, old.trackIds);
        user(userId).playlists.put(p.id, p);
        return p.copy();
    }

    /** Appends the tracks not yet in it; the playlist, or null when the user has none of this id. */
    public synchronized Playlist addTracks(String userId, String playlistId, Collection<String> trackIds) {
        Playlist p = user(userId).playlists.get(playlistId);
        if (p == null)
            return null;
        for (String id : trackIds) {
            if (!p.trackIds.contains(id))
                p.trackIds.add(id);
        }
        return p.copy();
    }

    /** The playlist, or null when the user has none of this id. */
    public synchronized Playlist removeTracks(String userId, String playlistId, Collection<String> trackIds) {
        Playlist p = user(userId).playlists.get(playlistId);
        if (p == null)
            return null;
        p.trackIds.removeAll(trackIds);
        return p.copy();
    }

    /** Whether the user had a playlist of this id. */
    public synchronized boolean deletePlaylist(String userId, String playlistId) {
        return user(userId).playlists.remove(playlistId) != null;
    }

    /** The playlist, or null. */
    public synchronized Playlist playlist(String userId, String playlistId) {
        Playlist p = user(userId).playlists.get(playlistId);
        return p == null ? null : p.copy();
    }

    public synchronized List<Playlist> playlists(String userId) {
        List<Playlist> result = new ArrayList<>();
        for (Playlist p : user(userId).playlists.values())
            result.add(p.copy());
        return result;
    }

    // play history of track ids, newest first, each id once

    public synchronized void addPlayed(String userId, String trackId) {
        List<String> played = user(userId).played;
        played.remove(trackId);
        played.add(0, trackId);
    }

    public synchronized List<String> played(String userId) {
        return new ArrayList<>(user(userId).played);
    }

    public synchronized void clearPlayed(String userId) {
        user(userId).played.clear();
    }

    // search history, newest first, each text once

    public synchronized void addSearch(String userId, String text) {
        List<String> searches = user(userId).searches;
        searches.remove(text);
        searches.add(0, text);
    }

    public synchronized List<String> searches(String userId) {
        return new ArrayList<>(user(userId).searches);
    }

    public synchronized void clearSearches(String userId) {
        user(userId).searches.clear();
    }

    // continue-listening entries by id, newest first; a put of a known id replaces it and moves it to the front

    public synchronized void putContinue(String userId, String id, JsonObject entry) {
        putFirst(user(userId).continueListening, id, entry);
    }

    public synchronized void removeContinue(String userId, String id) {
        user(userId).continueListening.remove(id);
    }

    public synchronized List<JsonObject> continueListening(String userId) {
        return copies(user(userId).continueListening);
    }

    // bookmarks by id, newest first, as continue-listening

    public synchronized void putBookmark(String userId, String id, JsonObject entry) {
        putFirst(user(userId).bookmarks, id, entry);
    }

    public synchronized void removeBookmark(String userId, String id) {
        user(userId).bookmarks.remove(id);
    }

    public synchronized List<JsonObject> bookmarks(String userId) {
        return copies(user(userId).bookmarks);
    }

    // preferences (name -> value) and chosen languages

    public synchronized void putPreference(String userId, String name, String value) {
        user(userId).preferences.put(name, value);
    }

    public synchronized Map<String, String> preferences(String userId) {
        return new LinkedHashMap<>(user(userId).preferences);
    }

    public synchronized void setLanguages(String userId, List<String> languages) {
        user(userId).languages.clear();
        user(userId).languages.addAll(languages);
    }

    public synchronized List<String> languages(String userId) {
        return new ArrayList<>(user(userId).languages);
    }

    // profile: a JSON object; updates add or replace its fields

    public synchronized void updateProfile(String userId, JsonObject fields) {
        for (Map.Entry<String, JsonElement> e : fields.entrySet())
            user(userId).profile.add(e.getKey(), e.getValue().deepCopy());
    }

    public synchronized JsonObject profile(String userId) {
        return user(userId).profile.deepCopy();
    }

    // subscription

    public synchronized void setSubscribed(String userId, boolean active) {
        user(userId).subscribed = active;
    }

    public synchronized boolean isSubscribed(String userId) {
        return user(userId).subscribed;
    }

    private static void putFirst(LinkedHashMap<String, JsonObject> map, String id, JsonObject entry) {
        LinkedHashMap<String, JsonObject> old = new LinkedHashMap<>(map);
        old.remove(id);
        map.clear();
        map.put(id, entry.deepCopy());
        map.putAll(old);
    }

    private static List<JsonObject> copies(Map<String, JsonObject> map) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject o : map.values())
            result.add(o.deepCopy());
        return result;
    }

    /** Saved tracks (media area): user id -> track id -> the track's fields as the user saved or changed them. */
    private final Map<String, LinkedHashMap<String, JsonObject>> savedTracks = new HashMap<>();

    /** Saves a track for the user (media area); a known id gets the given fields added or replaced. */
    public synchronized void putSavedTrack(String userId, String trackId, JsonObject fields) {
        String key = userId == null ? "" : userId;
        user(userId);
        LinkedHashMap<String, JsonObject> tracks = savedTracks.get(key);
        if (tracks == null) {
            tracks = new LinkedHashMap<>();
            savedTracks.put(key, tracks);
        }
        JsonObject saved = tracks.get(trackId);
        if (saved == null) {
            saved = new JsonObject();
            tracks.put(trackId, saved);
        }
        for (Map.Entry<String, JsonElement> e : fields.entrySet())
            saved.add(e.getKey(), e.getValue().deepCopy());
    }

    /** The user's saved tracks by id, in the order saved (media area). */
    public synchronized Map<String, JsonObject> savedTracks(String userId) {
        LinkedHashMap<String, JsonObject> tracks = savedTracks.get(userId == null ? "" : userId);
        LinkedHashMap<String, JsonObject> result = new LinkedHashMap<>();
        if (tracks != null) {
            for (Map.Entry<String, JsonObject> e : tracks.entrySet())
                result.put(e.getKey(), e.getValue().deepCopy());
        }
        return result;
    }

    /** Every user id the store knows, "" for requests without one (media area: leaderboards). */
    public synchronized List<String> userIds() {
        return new ArrayList<>(users.keySet());
    }

    /** How many users have the id among their favourites of the type (media area: counts). */
    public synchronized int favouriteCount(String type, String id) {
        int count = 0;
        for (User u : users.values()) {
            LinkedHashSet<String> ids = u.favourites.get(type);
            if (ids != null && ids.contains(id))
                count++;
        }
        return count;
    }

    private final Map<String, String> loginIds = new HashMap<>();

    private int nextUserId = 5000001;

    /** The user id for a login key (e.g. "email:a@b.c"): a new id the first time, the same id after. */
    public synchronized String userIdFor(String key) {
        String id = loginIds.get(key);
        if (id == null) {
            id = String.valueOf(nextUserId++);
            loginIds.put(key, id);
        }
        return id;
    }

    /** Whether the user signed in (e-mail, phone, a sign-in service), not only the device's own user. */
    public synchronized boolean signedIn(String userId) {
        for (Map.Entry<String, String> login : loginIds.entrySet()) {
            if (login.getValue().equals(userId) && !login.getKey().startsWith("hardware:") && !login.getKey().startsWith("device:"))
                return true;
        }
        return false;
    }

    /** Activity logs (library area): user id -> entries in the order logged. */
    private final Map<String, List<JsonObject>> activities = new HashMap<>();

    /** Appends an entry to the user's activity log (library area); returns the log's new size. */
    public synchronized int addActivity(String userId, JsonObject entry) {
        String key = userId == null ? "" : userId;
        List<JsonObject> log = activities.get(key);
        if (log == null) {
            log = new ArrayList<>();
            activities.put(key, log);
        }
        log.add(entry.deepCopy());
        return log.size();
    }

    /** Empties the user's activity log (library area). */
    public synchronized void clearActivities(String userId) {
        activities.remove(userId == null ? "" : userId);
    }

    /** The user's activity log in the order logged (library area). */
    public synchronized List<JsonObject> activities(String userId) {
        List<JsonObject> log = activities.get(userId == null ? "" : userId);
        List<JsonObject> result = new ArrayList<>();
        if (log != null) {
            for (JsonObject o : log)
                result.add(o.deepCopy());
        }
        return result;
    }
}
