/*
 * Persists server replies as files named <key>.json under files/cache_store, serialising objects
 * with the app's default Gson and storing some bodies as raw text. Every read and write goes
 * through readText and writeText, which hold one lock shared by all instances, so within this
 * process a file is never read while it is being written. Reads give null when the file is absent,
 * unreadable or not valid JSON for the type. Writes report success as a boolean or through a
 * CacheListener called on the same thread.
 */
package com.ixtania.myplay.activity.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.data.dao.content.ContentQuery;
import com.ixtania.myplay.activity.data.dao.ixtania.ContentPingIxtania;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaCategoryType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.Mood;
import com.ixtania.myplay.activity.data.dao.ixtania.MusicCategoriesResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.SubscriptionStatusResponse;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Keeps server data between runs as JSON files in the app's files folder ("cache_store").
 */
public class CacheStore {

    /** Told when a store finished. */
    public interface CacheListener {
        void onCacheStored(boolean success);
    }

    private static final String FOLDER = "cache_store";
    private static final String PREFETCH = "prefetch_response";
    private static final String SUBSCRIPTION = "subscription_status";
    private static final String CONTENT_QUERIES = "content_queries";
    private static final String MOODS = "moods";
    private static final String EVENTS = "events";
    private static final String MUSIC_CATEGORIES = "music_categories";
    private static final String HOME_LISTING = "home_listing";

    /**
     * Static, so every CacheStore instance, all writing the same folder, takes the same lock.
     */
    private static final Object LOCK = new Object();

    private final File folder;

    public CacheStore(Context context) {
        // The folder is not made here; writeText makes it on the first store.
        this.folder = new File(context.getFilesDir(), FOLDER);
    }

    /** The image prefetch reply, or null when none is stored. */
    public Map<String, Object> getPrefetchResponse() {
        return readJson(PREFETCH, new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    public boolean storeMediaItems(MediaContentType contentType, MediaCategoryType categoryType,
                                   List<MediaItem> items) {
        // Each pair of content type and category gets its own file, named from the two enums'
        // string forms, so one pair never overwrites another.
        return writeJson("media_items_" + contentType + "_" + categoryType, items);
    }

    public boolean storeSubscriptionStatus(SubscriptionStatusResponse status) {
        return writeJson(SUBSCRIPTION, status);
    }

    public SubscriptionStatusResponse getSubscriptionStatus() {
        return readJson(SUBSCRIPTION, SubscriptionStatusResponse.class);
    }

    public boolean isSubscriptionStatusCached() {
        // Only checks that the file exists; a file that no longer parses still counts as cached,
        // while getSubscriptionStatus gives null for it.
        return file(SUBSCRIPTION).exists();
    }

    public void storeContentQueries(Map<Long, ContentQuery> queries, CacheListener listener) {
        // The listener is called on the calling thread once the write has ended, with the write's
        // result.
        notify(listener, writeJson(CONTENT_QUERIES, queries));
    }

    public boolean storeMoods(List<Mood> moods) {
        return writeJson(MOODS, moods);
    }

    public List<Mood> getMoods() {
        return readJson(MOODS, new TypeToken<List<Mood>>() {
        }.getType());
    }

    public boolean storeEvents(List<ContentPingIxtania> events) {
        return writeJson(EVENTS, events);
    }

    public List<ContentPingIxtania> getEvents() {
        return readJson(EVENTS, new TypeToken<List<ContentPingIxtania>>() {
        }.getType());
    }

    public void storeMusicCategories(MusicCategoriesResponse response, CacheListener listener) {
        notify(listener, writeJson(MUSIC_CATEGORIES, response));
    }

    public MusicCategoriesResponse getMusicCategories() {
        return readJson(MUSIC_CATEGORIES, MusicCategoriesResponse.class);
    }

    /** The body of the last first page of the home listing, or null. */
    public String getCachedHomeListing() {
        return readText(HOME_LISTING);
    }

    public void saveHomeListing(String body, CacheListener listener) {
        // The body is written as given, not re-encoded as JSON, so getCachedHomeListing hands back
        // the same text.
        notify(listener, writeText(HOME_LISTING, body));
    }

    private void notify(CacheListener listener, boolean success) {
        if (listener != null) {
            listener.onCacheStored(success);
        }
    }

    private File file(String name) {
        // Every key gets the ".json" suffix, including the raw-text entries.
        return new File(folder, name + ".json");
    }

    private Gson gson() {
        return GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
    }

    private boolean writeJson(String name, Object value) {
        return writeText(name, gson().toJson(value));
    }

    /**
     * Null covers a missing file, a read error and malformed text alike; callers cannot tell these
     * apart.
     */
    private <T> T readJson(String name, Type type) {
        String text = readText(name);
        if (text == null) {
            return null;
        }
        try {
            return gson().fromJson(text, type);
        } catch (RuntimeException e) {
            Logger.logException(e);
            return null;
        }
    }

    private boolean writeText(String name, String text) {
        synchronized (LOCK) {
            // isDirectory is checked first because mkdirs returns false for a folder that already
            // exists.
            if (!folder.isDirectory() && !folder.mkdirs()) {
                return false;
            }
            // FileOutputStream truncates an existing file, so every store rewrites the whole
            // entry.
            try (OutputStream out = new FileOutputStream(file(name))) {
                // Encoded as UTF-8 to match the decoding in readText.
                out.write(text.getBytes(StandardCharsets.UTF_8));
                return true;
            } catch (IOException e) {
                Logger.logException(e);
                return false;
            }
        }
    }

    private String readText(String name) {
        synchronized (LOCK) {
            File source = file(name);
            if (!source.isFile()) {
                return null;
            }
            // The buffer is sized from the file length. The loop keeps reading because one read
            // may fill only part of it (a 10-byte file may come back as 6 then 4 bytes), and it
            // stops early at end of file, decoding only the bytes read.
            byte[] data = new byte[(int) source.length()];
            try (InputStream in = new FileInputStream(source)) {
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                return new String(data, 0, read, StandardCharsets.UTF_8);
            } catch (IOException e) {
                Logger.logException(e);
                return null;
            }
        }
    }

    /** Stores the image prefetch reply that getPrefetchResponse gives back. */
    public boolean storePrefetchResponse(Map<String, Object> response) {
        return writeJson(PREFETCH, response);
    }

    /** The drawer menu as last stored (a LeftMenuResponse as JSON), or null. */
    public String getLeftMenuCache() {
        return readText("left_menu");
    }

    /** Stores the drawer menu (a LeftMenuResponse as JSON) that getLeftMenuCache gives back. */
    public boolean storeLeftMenu(String json) {
        return writeText("left_menu", json);
    }
}
