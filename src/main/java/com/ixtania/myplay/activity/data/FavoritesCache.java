/*
 * A lazily created singleton holding three playlist lists whose concatenation feeds the playlist
 * tabs. Only the favourites are persisted: load reads them from SharedPreferences once at
 * construction and save writes them back as JSON. Screens register as listeners and are told
 * through notifyChanged after the lists change. release tears the instance down, clears the lists
 * and tells the listeners, so the next getInstance starts from the saved favourites.
 */
package com.ixtania.myplay.activity.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The playlists the "My Playlists" tabs share: the user's favourite playlists ({@link #items}, kept
 * between runs as JSON in the app's preferences by {@link #save()}), the downloaded playlists
 * ({@link #playlistItems}, rebuilt from the device on each visit) and the user's own.
 */
public class FavoritesCache {

    /** Told when the shared playlists change. */
    public interface PlaylistDataListener {
        void onDataCleared();

        void onRefresh();
    }

    private static final String PREFS = "favorites_cache";
    private static final String KEY_ITEMS = "favorite_playlists";

    private static FavoritesCache instance;

    /** The user's favourite playlists. */
    public List<MediaItem> items;
    /** The user's own playlists, as the "By Me" tab last loaded them. */
    public List<MediaItem> userPlaylistItems = new ArrayList<>();
    /** The playlists saved on the device. */
    public List<MediaItem> playlistItems = new ArrayList<>();

    private final SharedPreferences preferences;
    private final List<PlaylistDataListener> listeners = new ArrayList<>();

    private FavoritesCache(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Read once, here; later edits to the preferences are not seen until a new instance is
        // made.
        items = load();
    }

    public static synchronized FavoritesCache getInstance(Context context) {
        if (instance == null) {
            instance = new FavoritesCache(context);
        }
        return instance;
    }

    /** The user's own playlists, the favourite ones, then the downloaded ones; never null. */
    public List<MediaItem> getMediaItems() {
        // A new list, so changing the result never changes the fields. The null checks cover the
        // public fields being set to null from outside.
        List<MediaItem> all = new ArrayList<>(userPlaylistItems);
        if (items != null) {
            all.addAll(items);
        }
        if (playlistItems != null) {
            all.addAll(playlistItems);
        }
        return all;
    }

    public void addPlaylistDataListener(PlaylistDataListener listener) {
        // A listener already present, by equals, is not added twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Tells every listener the playlists changed. */
    public void notifyChanged() {
        // Iterates over a copy, so a listener that registers another listener during onRefresh
        // does not break the loop.
        for (PlaylistDataListener listener : new ArrayList<>(listeners)) {
            listener.onRefresh();
        }
    }

    /** Writes the favourite playlists to the preferences. */
    public void save() {
        String json = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT)
                .toJson(items != null ? items : new ArrayList<MediaItem>());
        // apply writes in the background; a null list is stored as an empty JSON array.
        preferences.edit().putString(KEY_ITEMS, json).apply();
    }

    /**
     * Ends this cache when the playlists screen closes: the listeners are told the data is cleared
     * and dropped, and the next {@link #getInstance} reads the saved favourites again.
     */
    public void release() {
        // release does not call save, so favourites changed since the last save are lost here.
        List<PlaylistDataListener> told = new ArrayList<>(listeners);
        listeners.clear();
        items = new ArrayList<>();
        userPlaylistItems = new ArrayList<>();
        playlistItems = new ArrayList<>();
        // The instance is reset before the listeners are told, so a listener calling getInstance
        // in onDataCleared gets a fresh cache built from the saved favourites.
        synchronized (FavoritesCache.class) {
            if (instance == this) {
                instance = null;
            }
        }
        for (PlaylistDataListener listener : told) {
            listener.onDataCleared();
        }
    }

    private List<MediaItem> load() {
        // An absent key, unparsable JSON or a JSON null all end in an empty list, so items is
        // never null after construction.
        String json = preferences.getString(KEY_ITEMS, null);
        if (json != null) {
            try {
                List<MediaItem> saved = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT)
                        .fromJson(json, new TypeToken<List<MediaItem>>() {
                        }.getType());
                if (saved != null) {
                    return saved;
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return new ArrayList<>();
    }
}
