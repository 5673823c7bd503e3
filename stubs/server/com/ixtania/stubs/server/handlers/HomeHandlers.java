// Part of the API server stand-in (stubs/server): the routes of the home area — home and section
// buckets, bucket pages, bucket lists, browse / genre / mood buckets, channels (video playlists),
// settings, moods, recently played, recommendations, the promo unit, content lists and counts,
// categories, music categories, recharge plans, share-lyrics backgrounds and the drawer menu, all computed from the
// catalogue and the user store.
package com.ixtania.stubs.server.handlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ixtania.stubs.server.ApiServer;
import com.ixtania.stubs.server.Call;
import com.ixtania.stubs.server.Catalog;
import com.ixtania.stubs.server.Reply;
import com.ixtania.stubs.server.Wire;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class HomeHandlers {

    /** Buckets on one page of a listing. */
    static final int BUCKETS_PER_PAGE = 4;

    /** Items on one page of a bucket. */
    static final int ITEMS_PER_PAGE = 5;

    /** Items a bucket shows inside a listing. */
    static final int ITEMS_IN_LISTING = 10;

    private final ApiServer server;

    private HomeHandlers(ApiServer server) {
        this.server = server;
    }

    public static void register(ApiServer server) {
        HomeHandlers home = new HomeHandlers(server);
        server.route("/api/home/", home::handle);
        server.route("/api/media/recommendation", home::recommendation);
        server.route("/api/account/recharge_list", home::recharge);
    }

    private Reply handle(Call call) {
        switch (call.path().substring("/api/home/".length())) {
            case "data":
                return listing(call, "home");
            case "listing":
                return listing(call, call.param("section", "home"));
            case "sections":
                return sections(call);
            case "bucket":
                return bucket(call);
            case "bucket_list":
                return bucketList(call);
            case "genre_bucket":
                return genreBucket(call);
            case "contribution_bucket":
                return contributionBucket(call);
            case "browse":
                return browse(call);
            case "channel":
                return channel(call);
            case "mood":
                return moods(call);
            case "settings":
                return settings(call);
            case "settings_list":
                return settingsList(call);
            case "content_list":
            case "video_content":
                return contentList(call);
            case "content_count":
                return contentCount(call);
            case "category":
                return category(call);
            case "music_categories":
                return musicCategories();
            case "recently_played":
                return recentlyPlayed(call);
            case "promo_unit":
                return promoUnit(call);
            case "share_backgrounds":
                return shareBackgrounds(call);
            case "left_menu":
                return leftMenu(call);
            default:
                return null;
        }
    }

    // listings of buckets

    /** Page "page" of the section's buckets, each with its first items. */
    private Reply listing(Call call, String section) {
        List<JsonObject> buckets = catalog().filter("buckets", "section", section);
        int page = intParam(call, "page", 1);
        return Reply.json(Wire.envelope(Wire.homeListing(
                wireBuckets(call, Catalog.page(buckets, page, BUCKETS_PER_PAGE)),
                pages(buckets.size(), BUCKETS_PER_PAGE))));
    }

    /** Every bucket of every section, each with its first items, on one page. */
    private Reply sections(Call call) {
        return Reply.json(Wire.envelope(Wire.homeListing(
                wireBuckets(call, catalog().list("buckets")), 1)));
    }

    /** The browse, genre and mood buckets, a page at a time, their items in the languages asked for. */
    private Reply browse(Call call) {
        List<JsonObject> buckets = new ArrayList<>();
        for (String section : new String[] {"browse", "genre", "mood"})
            buckets.addAll(catalog().filter("buckets", "section", section));
        Set<String> languages = languages(call.param("language", ""));
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject bucket : Catalog.page(buckets, intParam(call, "page", 1), BUCKETS_PER_PAGE)) {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject item : items(bucket)) {
                if (languages.isEmpty() || !item.has("language")
                        || languages.contains(item.get("language").getAsString().toLowerCase(Locale.ROOT)))
                    items.add(item);
            }
            page.add(Wire.homeBucket(call.baseUrl(), bucket, first(items, ITEMS_IN_LISTING)));
        }
        return Reply.json(Wire.envelope(Wire.homeListing(page, pages(buckets.size(), BUCKETS_PER_PAGE))));
    }

    /**
     * A catalogue bucket's page of items as a listing of one bucket; for any other id the buckets
     * of the section asked for, or, without one, the user's own buckets (recently played and
     * recommended).
     */
    private Reply bucketList(Call call) {
        String bucketId = call.param("bucket_id", "");
        int page = intParam(call, "page", 1);
        JsonObject bucket = catalog().byId("buckets", bucketId);
        if (bucket != null) {
            List<JsonObject> items = items(bucket);
            return Reply.json(Wire.envelope(Wire.homeListing(
                    Arrays.asList(Wire.homeBucket(call.baseUrl(), bucket,
                            Catalog.page(items, page, ITEMS_PER_PAGE))),
                    pages(items.size(), ITEMS_PER_PAGE))));
        }
        String section = call.param("section");
        if (section != null && !section.isEmpty())
            return listing(call, section);
        List<JsonObject> buckets = new ArrayList<>();
        List<JsonObject> played = tracks(server.users.played(call.userId()));
        if (!played.isEmpty())
            buckets.add(Wire.homeBucket(call.baseUrl(),
                    ownBucket(bucketId + "_recent", "Recently Played"), first(played, ITEMS_IN_LISTING)));
        buckets.add(Wire.homeBucket(call.baseUrl(),
                ownBucket(bucketId + "_recommended", "Recommended for You"),
                first(recommended(played), ITEMS_IN_LISTING)));
        return Reply.json(Wire.envelope(Wire.homeListing(buckets, 1)));
    }

    // one bucket, a page at a time

    private Reply bucket(Call call) {
        JsonObject bucket = catalog().byId("buckets", call.param("bucket_id", ""));
        if (bucket == null)
            return Reply.status(404, "no bucket " + call.param("bucket_id"));
        return bucketPage(call, bucket, items(bucket));
    }

    /** The songs of a genre (by name). */
    private Reply genreBucket(Call call) {
        String genre = call.param("genre", "");
        JsonObject bucket = ownBucket("genre_" + genre, genre);
        return bucketPage(call, bucket, catalog().filter("tracks", "genre", genre));
    }

    /** A browse group: the items of a catalogue bucket, or the songs of a category's genres. */
    private Reply contributionBucket(Call call) {
        String id = call.param("genre", "");
        JsonObject bucket = catalog().byId("buckets", id);
        if (bucket != null)
            return bucketPage(call, bucket, items(bucket));
        JsonObject category = catalog().byId("categories", id);
        if (category == null)
            return Reply.status(404, "no browse group " + id);
        List<JsonObject> tracks = new ArrayList<>();
        for (JsonElement genre : category.getAsJsonArray("genres"))
            tracks.addAll(catalog().filter("tracks", "genre", genre.getAsString()));
        return bucketPage(call, ownBucket("category_" + id, category.get("name").getAsString()), tracks);
    }

    private Reply bucketPage(Call call, JsonObject bucket, List<JsonObject> items) {
        return Reply.json(Wire.envelope(Wire.bucketPage(call.baseUrl(), bucket,
                Catalog.page(items, intParam(call, "page", 1), ITEMS_PER_PAGE),
                pages(items.size(), ITEMS_PER_PAGE))));
    }

    // channels: video playlists

    private Reply channel(Call call) {
        // without a content id, the default channel: the first video playlist
        JsonObject playlist = call.param("content_id", "").isEmpty() ? catalog().list("video_playlists").get(0)
                : catalog().byId("video_playlists", call.param("content_id", ""));
        if (playlist == null)
            return Reply.status(404, "no channel " + call.param("content_id"));
        JsonArray videos = new JsonArray();
        for (JsonObject video : catalog().byIds("videos", playlist.getAsJsonArray("video_ids"))) {
            JsonObject item = Wire.mediaItem(call.baseUrl(), video, "video", album(video), artists(video));
            item.addProperty("streaming_url", Wire.videoUrl(call.baseUrl(), video.get("id").getAsLong()));
            videos.add(item);
        }
        JsonObject channel = new JsonObject();
        channel.add("content", Wire.listingContent(call.baseUrl(), playlist, "video_playlist"));
        channel.add("videos", videos);
        return Reply.json(Wire.envelope(channel));
    }

    // moods, settings, categories

    /** The moods whose name holds the query (all without one). */
    private Reply moods(Call call) {
        JsonArray moods = new JsonArray();
        for (JsonObject mood : catalog().search("moods", call.param("query", "")))
            moods.add(mood);
        return Reply.json(Wire.envelope(moods));
    }

    /** The user's saved preferences, and the languages chosen, as names and values. */
    private Reply settings(Call call) {
        JsonObject settings = new JsonObject();
        for (java.util.Map.Entry<String, String> e : server.users.preferences(call.userId()).entrySet())
            settings.addProperty(e.getKey(), e.getValue());
        settings.addProperty("languages", String.join(",", server.users.languages(call.userId())));
        return Reply.json(Wire.envelope(settings));
    }

    /** A switch per catalogue language, on (1) when the user chose it; at most "limit" of them. */
    private Reply settingsList(Call call) {
        int limit = intParam(call, "limit", 0);
        Set<String> chosen = new LinkedHashSet<>();
        for (String language : server.users.languages(call.userId()))
            chosen.add(language.toLowerCase(Locale.ROOT));
        JsonObject switches = new JsonObject();
        for (JsonObject language : catalog().list("languages")) {
            if (limit > 0 && switches.size() >= limit)
                break;
            String name = language.get("name").getAsString();
            boolean on = chosen.contains(name.toLowerCase(Locale.ROOT))
                    || chosen.contains(language.get("id").getAsString());
            switches.addProperty(name, on ? 1 : 0);
        }
        return Reply.json(Wire.envelope(switches));
    }

    /** The category of this name (ignoring case). */
    private Reply category(Call call) {
        for (JsonObject category : catalog().list("categories")) {
            if (category.get("name").getAsString().equalsIgnoreCase(call.param("name", "")))
                return Reply.json(Wire.envelope(category));
        }
        return Reply.status(404, "no category " + call.param("name"));
    }

    /** The categories, and per language the genres of the catalogue's songs in it. */
    private Reply musicCategories() {
        JsonArray categories = new JsonArray();
        for (JsonObject category : catalog().list("categories"))
            categories.add(category);
        java.util.Map<String, Set<String>> byLanguage = new java.util.TreeMap<>();
        for (JsonObject track : catalog().list("tracks")) {
            if (track.has("language") && track.has("genre"))
                byLanguage.computeIfAbsent(track.get("language").getAsString(), k -> new LinkedHashSet<>())
                        .add(track.get("genre").getAsString());
        }
        JsonArray genres = new JsonArray();
        for (java.util.Map.Entry<String, Set<String>> entry : byLanguage.entrySet()) {
            JsonObject group = new JsonObject();
            group.addProperty("language", entry.getKey());
            JsonArray names = new JsonArray();
            for (String genre : entry.getValue())
                names.add(genre);
            group.add("genres", names);
            genres.add(group);
        }
        JsonObject result = new JsonObject();
        result.add("categories", categories);
        result.add("genres", genres);
        return Reply.json(Wire.envelope(result));
    }

    // content lists and counts

    /**
     * Songs (or videos, for content_type "video"): of an artist, or of a category's genres, when
     * asked; "latest" and "new" newest first, others most played first.
     */
    private Reply contentList(Call call) {
        String kind = "video".equals(call.param("content_type")) ? "video" : "track";
        List<JsonObject> items = catalog().list(kind + "s");
        String artistId = call.param("artist_id", "");
        if (!artistId.isEmpty())
            items = catalog().filter(kind + "s", "artist_ids", artistId);
        JsonObject category = catalog().byId("categories", call.param("category_id", ""));
        if (category != null) {
            Set<String> genres = new LinkedHashSet<>();
            for (JsonElement genre : category.getAsJsonArray("genres"))
                genres.add(genre.getAsString());
            List<JsonObject> inCategory = new ArrayList<>();
            for (JsonObject item : items) {
                if (item.has("genre") && genres.contains(item.get("genre").getAsString()))
                    inCategory.add(item);
            }
            items = inCategory;
        }
        String order = call.param("category", "");
        items.sort(order.equals("latest") || order.equals("new") ? byDesc("release_year") : byDesc("plays"));
        JsonArray list = new JsonArray();
        for (JsonObject item : items)
            list.add(Wire.mediaItem(call.baseUrl(), item, kind, album(item), artists(item)));
        return Reply.json(Wire.envelope(list));
    }

    /** The number of catalogue entries of a kind ("track", "album", ...), in a language when asked. */
    private Reply contentCount(Call call) {
        String kind = call.param("type", "track") + "s";
        String language = call.param("language", "");
        int count = language.isEmpty() ? catalog().list(kind).size()
                : catalog().filter(kind, "language", language).size();
        return Reply.json(Wire.envelope(new JsonPrimitive(count)));
    }

    // per user

    /**
     * What the user can go on listening to, newest play first, as continue-listening items: the
     * album of each played song, then its artists, each once.
     */
    private Reply recentlyPlayed(Call call) {
        JsonArray items = new JsonArray();
        Set<String> added = new LinkedHashSet<>();
        for (JsonObject track : tracks(server.users.played(call.userId()))) {
            continueItem(call, items, added, "album", album(track));
            for (JsonObject artist : artists(track))
                continueItem(call, items, added, "artist", artist);
        }
        return Reply.json(Wire.envelope(items));
    }

    /** Adds the entry as a continue-listening item of this media type, unless it is null or added. */
    private static void continueItem(Call call, JsonArray items, Set<String> added, String kind, JsonObject entry) {
        if (entry == null || !added.add(kind + entry.get("id").getAsString()))
            return;
        long id = entry.get("id").getAsLong();
        JsonObject item = new JsonObject();
        item.addProperty("media_id", id);
        item.addProperty("media_type", kind);
        item.addProperty("query", (entry.has("title") ? entry.get("title") : entry.get("name")).getAsString());
        JsonObject options = new JsonObject();
        JsonArray image = new JsonArray();
        image.add(Wire.imageUrl(call.baseUrl(), kind, id));
        options.add("image_500x500", image);
        item.add("options", options);
        items.add(item);
    }

    /** The catalogue's first promo unit, its link and banner made absolute URLs of this server. */
    private Reply promoUnit(Call call) {
        List<JsonObject> units = catalog().list("promo_units");
        if (units.isEmpty())
            return Reply.json(Wire.envelope(null));
        JsonObject unit = units.get(0).deepCopy();
        unit.addProperty("link", call.baseUrl() + unit.get("link").getAsString());
        JsonObject images = new JsonObject();
        JsonArray banner = new JsonArray();
        banner.add(Wire.imageUrl(call.baseUrl(), "promo", unit.get("id").getAsLong()));
        images.add("image_1280x320", banner);
        unit.add("images", images);
        return Reply.json(Wire.envelope(unit));
    }

    /**
     * Songs near the ids given (comma-separated) or, without them, near the user's play history:
     * sharing a genre or language, most played first; without either, the most played songs.
     * Listed as one bucket, page "page" of "size".
     */
    private Reply recommendation(Call call) {
        List<JsonObject> seeds = new ArrayList<>();
        String ids = call.param("ids", "");
        if (!ids.isEmpty())
            seeds = tracks(Arrays.asList(ids.split(",")));
        if (seeds.isEmpty())
            seeds = tracks(server.users.played(call.userId()));
        List<JsonObject> tracks = recommended(seeds);
        int size = Math.max(intParam(call, "size", ITEMS_IN_LISTING), 1);
        JsonObject bucket = ownBucket("recommended", "Recommended for You");
        return Reply.json(Wire.envelope(Wire.homeListing(
                Arrays.asList(Wire.homeBucket(call.baseUrl(), bucket,
                        Catalog.page(tracks, intParam(call, "page", 1), size))),
                pages(tracks.size(), size))));
    }

    private List<JsonObject> recommended(List<JsonObject> seeds) {
        Set<String> seedIds = new LinkedHashSet<>();
        Set<String> genres = new LinkedHashSet<>();
        Set<String> languages = new LinkedHashSet<>();
        for (JsonObject seed : seeds) {
            seedIds.add(seed.get("id").getAsString());
            genres.add(seed.get("genre").getAsString());
            languages.add(seed.get("language").getAsString());
        }
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject track : catalog().list("tracks")) {
            if (seeds.isEmpty() || (!seedIds.contains(track.get("id").getAsString())
                    && (genres.contains(track.get("genre").getAsString())
                    || languages.contains(track.get("language").getAsString()))))
                result.add(track);
        }
        result.sort(byDesc("plays"));
        return result;
    }

    // purchase and sharing

    private Reply recharge(Call call) {
        JsonArray plans = new JsonArray();
        for (JsonObject plan : catalog().list("plans"))
            plans.add(plan);
        return Reply.json(Wire.envelope(plans));
    }

    /** Each background's colour (made from its id), image and text colour. */
    /**
     * The drawer menu {"items": [...]}: the catalogue's entries, a page of this server as a full URL;
     * a signed-in user's has no Log in.
     */
    private Reply leftMenu(Call call) {
        JsonArray items = new JsonArray();
        boolean signedIn = server.users.signedIn(call.userId());
        for (JsonObject entry : catalog().list("left_menu")) {
            if (signedIn && entry.has("navigation") && entry.get("navigation").getAsString().equals("login"))
                continue;
            JsonObject item = entry.deepCopy();
            item.remove("id");
            if (item.has("web_url"))
                item.addProperty("web_url", call.baseUrl() + item.get("web_url").getAsString());
            items.add(item);
        }
        JsonObject menu = new JsonObject();
        menu.add("items", items);
        return Reply.json(menu);
    }

    private Reply shareBackgrounds(Call call) {
        JsonArray backgrounds = new JsonArray();
        for (JsonObject background : catalog().list("share_backgrounds")) {
            long id = background.get("id").getAsLong();
            JsonObject item = new JsonObject();
            item.addProperty("bg_color", String.format(Locale.ROOT, "#%06X", (id * 0x3C6EF3) & 0xFFFFFF));
            item.addProperty("bg_img_path", Wire.imageUrl(call.baseUrl(), "share_background", id));
            item.addProperty("text_color", id % 2 == 0 ? "#000000" : "#FFFFFF");
            backgrounds.add(item);
        }
        return Reply.json(Wire.envelope(backgrounds));
    }

    // helpers

    private Catalog catalog() {
        return server.catalog;
    }

    private List<JsonObject> wireBuckets(Call call, List<JsonObject> buckets) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject bucket : buckets)
            result.add(Wire.homeBucket(call.baseUrl(), bucket, first(items(bucket), ITEMS_IN_LISTING)));
        return result;
    }

    /** The catalogue entries a bucket lists, in its order. */
    private List<JsonObject> items(JsonObject bucket) {
        String kind = bucket.get("content_type").getAsString();
        return catalog().byIds(kind.equals("category") ? "categories" : kind + "s", bucket.getAsJsonArray("item_ids"));
    }

    /** The songs of these ids, in their order. */
    private List<JsonObject> tracks(List<String> ids) {
        JsonArray array = new JsonArray();
        for (String id : ids)
            array.add(id);
        return catalog().byIds("tracks", array);
    }

    private JsonObject album(JsonObject entry) {
        return entry.has("album_id") ? catalog().byId("albums", entry.get("album_id").getAsString()) : null;
    }

    private List<JsonObject> artists(JsonObject entry) {
        return entry.has("artist_ids") ? catalog().byIds("artists", entry.getAsJsonArray("artist_ids")) : null;
    }

    /**
     * The songs of a user's own bucket of this id (bucketList's "…_recent" or "…_recommended"),
     * which its rec_id names; null for any other id.
     */
    public static List<JsonObject> ownBucketItems(ApiServer server, String userId, String id) {
        HomeHandlers home = new HomeHandlers(server);
        List<JsonObject> played = home.tracks(server.users.played(userId));
        return id.endsWith("_recent") ? played : id.endsWith("_recommended") ? home.recommended(played) : null;
    }

    /** A bucket of songs made for this answer (not in the catalogue); its rec_id asks its further pages. */
    private static JsonObject ownBucket(String id, String name) {
        JsonObject bucket = new JsonObject();
        bucket.addProperty("id", id);
        bucket.addProperty("rec_id", id);
        bucket.addProperty("rec_type", "track");
        bucket.addProperty("name", name);
        bucket.addProperty("content_type", "track");
        bucket.addProperty("type", "list");
        return bucket;
    }

    private static Set<String> languages(String commaSeparated) {
        Set<String> result = new LinkedHashSet<>();
        for (String language : commaSeparated.split(",")) {
            if (!language.trim().isEmpty())
                result.add(language.trim().toLowerCase(Locale.ROOT));
        }
        return result;
    }

    private static <T> List<T> first(List<T> list, int n) {
        return new ArrayList<>(list.subList(0, Math.min(n, list.size())));
    }

    private static int pages(int count, int size) {
        return Math.max(1, (count + size - 1) / size);
    }

    private static int intParam(Call call, String name, int fallback) {
        try {
            return Integer.parseInt(call.param(name, String.valueOf(fallback)).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Comparator<JsonObject> byDesc(String field) {
        return (a, b) -> Long.compare(b.has(field) ? b.get(field).getAsLong() : 0,
                a.has(field) ? a.get(field).getAsLong() : 0);
    }
}
