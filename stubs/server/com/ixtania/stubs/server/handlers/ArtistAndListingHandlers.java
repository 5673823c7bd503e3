// Part of the API server stand-in (stubs/server): the routes of artist follows and artist pages, the
// radio, playlist and per-type user listings, profile favourites, live stations, the language list and
// choice, and push tokens, computed from the catalogue and the user store.
package com.ixtania.stubs.server.handlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ixtania.stubs.server.ApiServer;
import com.ixtania.stubs.server.Call;
import com.ixtania.stubs.server.Catalog;
import com.ixtania.stubs.server.Reply;
import com.ixtania.stubs.server.UserStore;
import com.ixtania.stubs.server.Wire;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class ArtistAndListingHandlers {

    /** Buckets on one page of the radio and playlist listings. */
    static final int BUCKETS_PER_PAGE = 4;

    /** Items a bucket shows inside a listing. */
    static final int ITEMS_IN_LISTING = 10;

    private final ApiServer server;
    private final Catalog catalog;
    private final UserStore users;

    private ArtistAndListingHandlers(ApiServer server) {
        this.server = server;
        catalog = server.catalog;
        users = server.users;
    }

    public static void register(ApiServer server) {
        ArtistAndListingHandlers h = new ArtistAndListingHandlers(server);
        server.route("/api/user/artist/follow", h::follow);
        server.route("/api/media/artist_content", h::artistContent);
        server.route("/api/media/artist_items", h::artistItems);
        server.route("/api/listing/radio", h::radioListing);
        server.route("/api/listing/playlists", h::playlistListing);
        server.route("/api/listing/media", h::mediaListing);
        server.route("/api/user/profile_favorites", h::profileFavorites);
        server.route("/api/media/live_station", h::liveStation);
        server.route("/api/account/languages", h::languages);
        server.route("/api/account/languages/update", h::updateLanguages);
        server.route("/api/account/push_token", h::pushToken);
    }

    // artists

    /**
     * GET …/follow?artist_id&user_id&operation=set|del: {"code":200,"message"}; the follows the artist
     * profile and favourite status read. An unknown artist gets code 404.
     */
    private Reply follow(Call call) {
        String artistId = call.param("artist_id", "");
        JsonObject o = new JsonObject();
        if (catalog.byId("artists", artistId) == null) {
            o.addProperty("code", 404);
            o.addProperty("message", "no artist " + artistId);
            return Reply.json(o);
        }
        boolean follow = !"del".equals(call.param("operation"));
        if (follow)
            users.follow(call.userId(), artistId);
        else
            users.unfollow(call.userId(), artistId);
        o.addProperty("code", 200);
        o.addProperty("message", follow ? "followed" : "unfollowed");
        return Reply.json(o);
    }

    /**
     * GET …/artist_content?artist_id: the artist's songs (most played first), the playlists holding
     * them, the artist's albums, and the other artists of the artist's genre.
     */
    private Reply artistContent(Call call) {
        String artistId = call.param("artist_id", "");
        JsonObject artist = catalog.byId("artists", artistId);
        if (artist == null)
            return Reply.status(404, "no artist " + artistId);
        JsonObject bucket = new JsonObject();
        bucket.add("songs", items(call, songs(artistId), "track"));
        bucket.add("playlists", items(call, playlists(artistId), "playlist"));
        bucket.add("albums", items(call, catalog.filter("albums", "artist_ids", artistId), "album"));
        bucket.add("similar_artists", items(call, similar(artist), "artist"));
        return Reply.json(Wire.envelope(bucket));
    }

    /**
     * GET …/artist_items?artist_id&type_id&start&length: {"results":[MediaItem…],"total_count"} of the
     * artist's songs (type id 21), albums (1), videos (22), playlists (55555) or similar artists (0),
     * from the 1-based index start.
     */
    private Reply artistItems(Call call) {
        String artistId = call.param("artist_id", "");
        JsonObject artist = catalog.byId("artists", artistId);
        if (artist == null)
            return Reply.status(404, "no artist " + artistId);
        List<JsonObject> found;
        String kind;
        switch (call.param("type_id", "21")) {
            case "1": found = catalog.filter("albums", "artist_ids", artistId); kind = "album"; break;
            case "22": found = catalog.filter("videos", "artist_ids", artistId); kind = "video"; break;
            case "55555": found = playlists(artistId); kind = "playlist"; break;
            case "0": found = similar(artist); kind = "artist"; break;
            default: found = songs(artistId); kind = "track"; break;
        }
        JsonObject page = new JsonObject();
        page.add("results", items(call, slice(found, number(call, "start", 1), number(call, "length", 40)), kind));
        page.addProperty("total_count", found.size());
        return Reply.json(Wire.envelope(page));
    }

    // listings

    /**
     * GET /api/listing/radio?page: the buckets of live stations, type "live_radio", a page at a time;
     * next_page_key "radio" is the section their further pages are asked for with.
     */
    private Reply radioListing(Call call) {
        List<JsonObject> buckets = catalog.filter("buckets", "content_type", "live_station");
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject bucket : Catalog.page(buckets, number(call, "page", 1), BUCKETS_PER_PAGE)) {
            JsonObject data = Wire.homeBucket(call.baseUrl(), bucket, first(bucketItems(bucket)));
            data.addProperty("type", "live_radio");
            page.add(data);
        }
        JsonObject listing = Wire.homeListing(page, pages(buckets.size()));
        listing.addProperty("next_page_key", "radio");
        return Reply.json(Wire.envelope(listing));
    }

    /**
     * GET /api/listing/playlists?page: the buckets of playlists and of browse groups (categories), a
     * page at a time; genre and mood buckets are typed "genreBucketList", the others "browseBucketList".
     */
    private Reply playlistListing(Call call) {
        List<JsonObject> buckets = catalog.filter("buckets", "content_type", "playlist");
        buckets.addAll(catalog.filter("buckets", "content_type", "category"));
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject bucket : Catalog.page(buckets, number(call, "page", 1), BUCKETS_PER_PAGE)) {
            String section = bucket.get("section").getAsString();
            JsonObject data = Wire.homeBucket(call.baseUrl(), bucket, first(bucketItems(bucket)));
            data.addProperty("type", section.equals("genre") || section.equals("mood")
                    ? "genreBucketList" : "browseBucketList");
            page.add(data);
        }
        return Reply.json(Wire.envelope(Wire.homeListing(page, pages(buckets.size()))));
    }

    /**
     * GET /api/listing/media?type&id&page&size&user_id: one bucket of the type's items (a type naming
     * videos gives videos, else tracks, albums or playlists), the user's favourites of the type first,
     * page "page" of "size"; for the id (rec_id) of a user's own bucket, that bucket's songs.
     */
    private Reply mediaListing(Call call) {
        List<JsonObject> own = HomeHandlers.ownBucketItems(server, call.userId(), call.param("id", ""));
        String type = call.param("type", "track").toLowerCase(Locale.ROOT);
        String kind = type.contains("video") ? "video" : LibraryHandlers.kind(type);
        if (catalog.list(kind + "s").isEmpty())
            kind = "track";
        List<JsonObject> items = new ArrayList<>();
        for (String id : users.favourites(call.userId(), kind)) {
            JsonObject entry = catalog.byId(kind + "s", id);
            if (entry != null)
                items.add(entry);
        }
        for (JsonObject entry : catalog.list(kind + "s")) {
            if (!items.contains(entry))
                items.add(entry);
        }
        if (own != null) {
            kind = "track";
            items = own;
        }
        int size = Math.max(number(call, "size", ITEMS_IN_LISTING), 1);
        JsonObject bucket = new JsonObject();
        bucket.addProperty("id", call.param("id", "recommended_" + kind));
        bucket.addProperty("name", "Recommended for You");
        bucket.addProperty("content_type", kind);
        bucket.addProperty("type", "rec_" + kind);
        return Reply.json(Wire.envelope(Wire.homeListing(
                Arrays.asList(Wire.homeBucket(call.baseUrl(), bucket,
                        Catalog.page(items, number(call, "page", 1), size))),
                Math.max(1, (items.size() + size - 1) / size))));
    }

    // per user

    /**
     * GET …/profile_favorites?user_id&type&start&length: {"items":[MediaItem…],"total_count"}, the
     * profile's favourites of the type in the order added, from the 1-based index start.
     */
    private Reply profileFavorites(Call call) {
        String kind = LibraryHandlers.kind(call.param("type", "playlist"));
        List<JsonObject> favourites = new ArrayList<>();
        for (String id : users.favourites(call.userId(), kind)) {
            JsonObject entry = catalog.byId(kind + "s", id);
            if (entry != null)
                favourites.add(entry);
        }
        JsonObject page = new JsonObject();
        page.add("items", items(call, slice(favourites, number(call, "start", 1), number(call, "length", 30)), kind));
        page.addProperty("total_count", favourites.size());
        return Reply.json(Wire.envelope(page));
    }

    /** GET …/live_station?station_id: the station as a MediaItem. */
    private Reply liveStation(Call call) {
        JsonObject station = catalog.byId("live_stations", call.param("station_id", ""));
        if (station == null)
            return Reply.status(404, "no live station " + call.param("station_id"));
        return Reply.json(Wire.envelope(Wire.mediaItem(call.baseUrl(), station, "live_station")));
    }

    /** GET /api/account/languages: the catalogue's languages with their tiles' images and colours. */
    private Reply languages(Call call) {
        JsonArray list = new JsonArray();
        for (JsonObject language : catalog.list("languages")) {
            long id = language.get("id").getAsLong();
            JsonObject item = new JsonObject();
            item.addProperty("id", String.valueOf(id));
            item.addProperty("name", language.get("name").getAsString());
            item.addProperty("language", language.get("name").getAsString());
            item.addProperty("locale", language.get("code").getAsString());
            item.addProperty("selected_image", Wire.imageUrl(call.baseUrl(), "language_selected", id));
            item.addProperty("unselected_image", Wire.imageUrl(call.baseUrl(), "language", id));
            JsonArray colours = new JsonArray();
            colours.add(String.format(Locale.ROOT, "#%06X", (id * 0x3C6EF3) & 0xFFFFFF));
            colours.add(String.format(Locale.ROOT, "#%06X", (id * 0x1F123B) & 0xFFFFFF));
            item.add("gradient_colors", colours);
            list.add(item);
        }
        return Reply.json(Wire.envelope(list));
    }

    /** GET …/languages/update?user_id&language_ids: keeps the known ids as the user's languages; answers them. */
    private Reply updateLanguages(Call call) {
        List<String> ids = new ArrayList<>();
        for (String id : call.param("language_ids", "").split(",")) {
            if (catalog.byId("languages", id) != null && !ids.contains(id.trim()))
                ids.add(id.trim());
        }
        users.setLanguages(call.userId(), ids);
        JsonArray kept = new JsonArray();
        for (String id : ids)
            kept.add(id);
        return Reply.json(Wire.envelope(kept));
    }

    /** GET …/push_token?user_id&token: keeps the token among the user's preferences; answers it. */
    private Reply pushToken(Call call) {
        String token = call.param("token", "");
        if (token.isEmpty())
            return Reply.status(400, "no token");
        users.putPreference(call.userId(), "push_token", token);
        return Reply.json(Wire.envelope(new JsonPrimitive(token)));
    }

    // helpers

    /** The artist's songs, most played first. */
    private List<JsonObject> songs(String artistId) {
        List<JsonObject> songs = catalog.filter("tracks", "artist_ids", artistId);
        songs.sort((a, b) -> Long.compare(b.get("plays").getAsLong(), a.get("plays").getAsLong()));
        return songs;
    }

    /** The playlists holding any of the artist's songs. */
    private List<JsonObject> playlists(String artistId) {
        Set<String> songIds = new LinkedHashSet<>();
        for (JsonObject song : catalog.filter("tracks", "artist_ids", artistId))
            songIds.add(song.get("id").getAsString());
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject playlist : catalog.list("playlists")) {
            for (com.google.gson.JsonElement id : playlist.getAsJsonArray("track_ids")) {
                if (songIds.contains(id.getAsString())) {
                    result.add(playlist);
                    break;
                }
            }
        }
        return result;
    }

    /** The other artists of the artist's genre. */
    private List<JsonObject> similar(JsonObject artist) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject other : catalog.filter("artists", "genre", artist.get("genre").getAsString())) {
            if (!other.get("id").equals(artist.get("id")))
                result.add(other);
        }
        return result;
    }

    /** MediaItems of catalogue entries of one kind, with their album and artist names. */
    private JsonArray items(Call call, List<JsonObject> entries, String kind) {
        JsonArray array = new JsonArray();
        for (JsonObject entry : entries) {
            JsonObject album = entry.has("album_id") ? catalog.byId("albums", entry.get("album_id").getAsString()) : null;
            List<JsonObject> artists = entry.has("artist_ids")
                    ? catalog.byIds("artists", entry.getAsJsonArray("artist_ids")) : null;
            array.add(Wire.mediaItem(call.baseUrl(), entry, kind, album, artists));
        }
        return array;
    }

    private List<JsonObject> bucketItems(JsonObject bucket) {
        String kind = bucket.get("content_type").getAsString();
        return catalog.byIds(kind.equals("category") ? "categories" : kind + "s", bucket.getAsJsonArray("item_ids"));
    }

    /** {@code length} entries from the 1-based index {@code start} (below 1 counts as 1). */
    private static <T> List<T> slice(List<T> list, int start, int length) {
        int from = Math.max(start, 1) - 1;
        if (from >= list.size() || length <= 0)
            return new ArrayList<>();
        return new ArrayList<>(list.subList(from, Math.min(from + length, list.size())));
    }

    private static <T> List<T> first(List<T> list) {
        return new ArrayList<>(list.subList(0, Math.min(ITEMS_IN_LISTING, list.size())));
    }

    private static int pages(int buckets) {
        return Math.max(1, (buckets + BUCKETS_PER_PAGE - 1) / BUCKETS_PER_PAGE);
    }

    private static int number(Call call, String name, int fallback) {
        try {
            return Integer.parseInt(call.param(name, String.valueOf(fallback)).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
