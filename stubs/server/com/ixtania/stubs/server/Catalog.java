// Part of the API server stand-in (stubs/server): the invented music catalogue, read from /catalog.json on the
// class path (stubs/server/data/catalog.json), with lookups by kind, id, text and field.
package com.ixtania.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A kind is a top-level array of catalog.json ("tracks", "albums", "artists", "playlists", "videos",
 * "video_playlists", "live_stations", "buckets", "categories", "languages", "moods", "eras",
 * "share_backgrounds", "plans", "app_versions", "start_messages", "promo_units"; "genres" is an array of strings, see {@link #genres()}).
 * The entries returned are the catalogue's own objects: read them, don't change them.
 */
public final class Catalog {

    private final JsonObject root;

    private final Map<String, Map<String, JsonObject>> byId = new LinkedHashMap<>();

    public Catalog() {
        try (InputStream in = Catalog.class.getResourceAsStream("/catalog.json");
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            root = new JsonParser().parse(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read /catalog.json", e);
        }
        for (Map.Entry<String, JsonElement> kind : root.entrySet()) {
            Map<String, JsonObject> index = new LinkedHashMap<>();
            for (JsonElement e : kind.getValue().getAsJsonArray()) {
                if (e.isJsonObject() && e.getAsJsonObject().has("id"))
                    index.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
            }
            byId.put(kind.getKey(), index);
        }
        // a track has a video when a video of its album is titled after it, e.g. "Rooftop Kites (Official Video)"
        for (JsonObject video : list("videos")) {
            for (JsonObject track : filter("tracks", "album_id", video.get("album_id").getAsString())) {
                if (video.get("title").getAsString().startsWith(track.get("title").getAsString() + " ("))
                    track.addProperty("has_video", true);
            }
        }
        // a song's artists by name, the line its tile in a feed shows under its title
        for (JsonObject track : list("tracks"))
            track.addProperty("artist_names", Wire.names(byIds("artists", track.getAsJsonArray("artist_ids"))));
    }

    /** The entries of a kind in file order; empty for an unknown kind. */
    public List<JsonObject> list(String kind) {
        Map<String, JsonObject> index = byId.get(kind);
        return index == null ? Collections.<JsonObject>emptyList() : new ArrayList<>(index.values());
    }

    /** The entry of a kind with this id, or null. */
    public JsonObject byId(String kind, String id) {
        Map<String, JsonObject> index = byId.get(kind);
        return index == null || id == null ? null : index.get(id.trim());
    }

    public JsonObject byId(String kind, long id) {
        return byId(kind, String.valueOf(id));
    }

    /** The entries of a kind for these ids, in the order of the ids; unknown ids are skipped. */
    public List<JsonObject> byIds(String kind, JsonArray ids) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement id : ids) {
            JsonObject entry = byId(kind, id.getAsString());
            if (entry != null)
                result.add(entry);
        }
        return result;
    }

    /** The genre names. */
    public List<String> genres() {
        List<String> result = new ArrayList<>();
        for (JsonElement e : root.getAsJsonArray("genres"))
            result.add(e.getAsString());
        return result;
    }

    /** Entries of every kind whose "title" or "name" contains {@code text} (ignoring case), by kind; kinds without a hit are left out. */
    public Map<String, List<JsonObject>> search(String text) {
        Map<String, List<JsonObject>> result = new LinkedHashMap<>();
        for (String kind : byId.keySet()) {
            List<JsonObject> hits = search(kind, text);
            if (!hits.isEmpty())
                result.put(kind, hits);
        }
        return result;
    }

    /** Entries of one kind whose "title" or "name" contains {@code text}, ignoring case. */
    public List<JsonObject> search(String kind, String text) {
        String needle = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject entry : list(kind)) {
            if (contains(entry, "title", needle) || contains(entry, "name", needle))
                hits.add(entry);
        }
        return hits;
    }

    /**
     * Entries of a kind whose {@code field} equals {@code value} (ignoring case), or, when the field is an
     * array (e.g. "artist_ids", "genres"), holds it.
     */
    public List<JsonObject> filter(String kind, String field, String value) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject entry : list(kind)) {
            JsonElement v = entry.get(field);
            if (v == null || v.isJsonNull())
                continue;
            if (v.isJsonArray()) {
                for (JsonElement item : v.getAsJsonArray()) {
                    if (item.isJsonPrimitive() && item.getAsString().equalsIgnoreCase(value)) {
                        result.add(entry);
                        break;
                    }
                }
            } else if (v.isJsonPrimitive() && v.getAsString().equalsIgnoreCase(value)) {
                result.add(entry);
            }
        }
        return result;
    }

    /** Page {@code page} (1-based; below 1 counts as 1) of {@code size} items; empty past the end. */
    public static <T> List<T> page(List<T> list, int page, int size) {
        int from = (Math.max(page, 1) - 1) * size;
        if (from >= list.size())
            return new ArrayList<>();
        return new ArrayList<>(list.subList(from, Math.min(from + size, list.size())));
    }

    private static boolean contains(JsonObject entry, String field, String needle) {
        JsonElement v = entry.get(field);
        return v != null && v.isJsonPrimitive() && v.getAsString().toLowerCase(Locale.ROOT).contains(needle);
    }
}
