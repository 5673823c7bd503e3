// Part of the API server stand-in (stubs/server): the routes of the search area (search, suggestions, search and
// play history, discover), playback events, sharing, feedback and downloads.
package com.ixtania.stubs.server.handlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixtania.stubs.server.ApiServer;
import com.ixtania.stubs.server.Call;
import com.ixtania.stubs.server.Catalog;
import com.ixtania.stubs.server.Media;
import com.ixtania.stubs.server.Reply;
import com.ixtania.stubs.server.Wire;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SearchHandlers {

    /** Search kinds in the order results are listed, with the media kind and keyword type id of each. */
    private static final String[][] KINDS = {
            {"tracks", "track", "21", "Songs"},
            {"albums", "album", "1", "Albums"},
            {"playlists", "playlist", "55555", "Playlists"},
            {"videos", "video", "22", "Videos"},
            {"artists", "artist", "", "Artists"},
    };

    /** Items in one discover answer. */
    private static final int DISCOVER_PAGE = 20;

    /** Suggested keywords per category. */
    private static final int SUGGESTIONS = 5;

    private SearchHandlers() {
    }

    public static void register(ApiServer server) {
        // What users shared and reported, per kind ("share", "share_media", "feedback"), for the life of the server.
        Map<String, List<Map<String, String>>> recorded = new ConcurrentHashMap<>();
        // These lists are only appended to and no route reads them back, so a share or a feedback
        // report changes no later answer.
        for (String kind : new String[] {"share", "share_media", "feedback"})
            recorded.put(kind, new CopyOnWriteArrayList<Map<String, String>>());

        server.route("/api/search/", call -> {
            switch (call.path()) {
                case "/api/search/search":
                    return search(server, call);
                case "/api/search/songs":
                    return results(server.catalog, call, kinds("track"), call.param("query", ""), 1, 30);
                case "/api/search/media":
                case "/api/search/media_by_type":
                    return results(server.catalog, call,
                            kinds(call.param("type", call.param("type_id", ""))), call.param("query", ""),
                            1 + (number(call.param("page"), 1) - 1) * 30, 30);
                case "/api/search/auto_suggest":
                case "/api/search/suggest":
                    return suggestions(server.catalog, call);
                case "/api/search/history":
                    return Reply.json(slice(server.users.searches(call.userId()),
                            number(call.param("from"), 0), number(call.param("count"), 10)));
                case "/api/search/discover":
                case "/api/search/discover_result":
                    return discover(server.catalog, call);
                case "/api/search/discover_search":
                    return discoverSearch(server.catalog, call);
                default:
                    return null;
            }
        });
        server.route("/social/search/", call -> results(server.catalog, call, kinds(call.param("type", "")),
                call.param("query", ""), 1 + (number(call.param("page"), 1) - 1) * number(call.param("size"), 30),
                number(call.param("size"), 30)));
        server.route("/social/share", call -> record(recorded.get("share"), call, "shared"));
        server.route("/api/media/share", call -> record(recorded.get("share_media"), call, "shared"));
        server.route("/api/media/feedback", call -> record(recorded.get("feedback"), call, "thank you"));
        // Only a track event whose content_id is in the catalogue enters the play history; video
        // events and unknown ids are still acknowledged as recorded but dropped.
        server.route("/api/media/stream_event", call -> {
            String type = call.param("type", "track");
            if (!type.toLowerCase(Locale.ROOT).contains("video")
                    && server.catalog.byId("tracks", call.param("content_id")) != null)
                server.users.addPlayed(call.userId(), call.param("content_id"));
            return ack("recorded");
        });
        server.route("/api/library/play_history", call -> {
            JsonArray items = new JsonArray();
            for (String id : slice(server.users.played(call.userId()),
                    number(call.param("from"), 0), number(call.param("count"), 10)))
                items.add(item(server.catalog, call, server.catalog.byId("tracks", id), "track"));
            return Reply.json(items);
        });
        server.route("/api/media/download", call -> download(server, call));
        server.route("/download/download_task", call -> download(server, call));
        server.route("/payment/download_task", call -> download(server, call));
    }

    /** A page of the main search; a search adds its text to the user's search history. */
    private static Reply search(ApiServer server, Call call) {
        String query = call.param("query", "").trim();
        if (query.isEmpty()) {
            JsonObject toast = new JsonObject();
            toast.addProperty("toast", "Type what to search for");
            return Reply.json(toast);
        }
        server.users.addSearch(call.userId(), query);
        String type = call.param("type", "");
        return results(server.catalog, call, kinds(type.isEmpty() ? call.param("type_id", "") : type), query,
                number(call.param("start"), 1), number(call.param("length"), 30));
    }

    /** {"results": [media items], "total_count": n}: the hits of these kinds from the 1-based position start. */
    private static Reply results(Catalog catalog, Call call, List<String[]> kinds, String query, int start,
                                 int length) {
        List<JsonObject> hits = new ArrayList<>();
        for (String[] kind : kinds) {
            for (JsonObject entry : catalog.search(kind[0], query))
                hits.add(item(catalog, call, entry, kind[1]));
        }
        JsonObject answer = new JsonObject();
        answer.add("results", array(slice(hits, Math.max(start, 1) - 1, length)));
        answer.addProperty("total_count", hits.size());
        return Reply.json(answer);
    }

    /** Keyword groups by category: titles and names holding the text, those starting with it first. */
    private static Reply suggestions(Catalog catalog, Call call) {
        String query = call.param("query", "").trim().toLowerCase(Locale.ROOT);
        JsonArray groups = new JsonArray();
        for (String[] kind : KINDS) {
            if (kind[2].isEmpty())
                continue;
            List<JsonObject> hits = catalog.search(kind[0], query);
            List<JsonObject> ordered = new ArrayList<>();
            for (JsonObject entry : hits) {
                if (label(entry).toLowerCase(Locale.ROOT).startsWith(query))
                    ordered.add(entry);
            }
            for (JsonObject entry : hits) {
                if (!ordered.contains(entry))
                    ordered.add(entry);
            }
            if (ordered.isEmpty())
                continue;
            JsonArray keywords = new JsonArray();
            for (JsonObject entry : slice(ordered, 0, SUGGESTIONS)) {
                JsonObject keyword = new JsonObject();
                keyword.addProperty("keyword", label(entry));
                keyword.addProperty("type", kind[2]);
                keyword.addProperty("image_url", Media.imageUrl(call.baseUrl(), kind[1], entry.get("id").getAsString()));
                keywords.add(keyword);
            }
            JsonObject group = new JsonObject();
            group.addProperty("category", kind[3]);
            group.add("keywords", keywords);
            groups.add(group);
        }
        return Reply.json(groups);
    }

    /**
     * Tracks that fit the discover choices (mood id, era years, tempos, genre, language), from the position
     * the indexer gives: {"items": [...], "indexer": {"start": the next position}}.
     */
    private static Reply discover(Catalog catalog, Call call) {
        List<JsonObject> tracks = catalog.list("tracks");
        JsonObject mood = catalog.byId("moods", call.param("mood_id"));
        if (mood != null)
            tracks = keep(tracks, "mood", Collections.singletonList(mood.get("name").getAsString()));
        int eraStart = number(call.param("era_start"), 0);
        int eraEnd = number(call.param("era_end"), 0);
        if (eraStart > 0 && eraEnd > 0) {
            List<JsonObject> inEra = new ArrayList<>();
            for (JsonObject track : tracks) {
                int year = track.get("release_year").getAsInt();
                if (year >= eraStart && year <= eraEnd)
                    inEra.add(track);
            }
            tracks = inEra;
        }
        String tempo = call.param("tempo", "auto");
        if (!tempo.equalsIgnoreCase("auto")) {
            List<String> tempos = new ArrayList<>();
            for (String t : tempo.split(","))
                tempos.add(t.equals("low") ? "slow" : t.equals("high") ? "fast" : t);
            tracks = keep(tracks, "tempo", tempos);
        }
        if (!call.param("genre", "").isEmpty())
            tracks = keep(tracks, "genre", Collections.singletonList(call.param("genre")));
        if (!call.param("language", "").isEmpty())
            tracks = keep(tracks, "language", Collections.singletonList(call.param("language")));

        int start = number(call.param("start"), 0);
        JsonArray items = new JsonArray();
        for (JsonObject track : slice(tracks, start, DISCOVER_PAGE)) {
            JsonObject item = item(catalog, call, track, "track");
            item.addProperty("section", "discover_player_right");
            items.add(item);
        }
        JsonObject indexer = new JsonObject();
        indexer.addProperty("start", Math.min(start + DISCOVER_PAGE, tracks.size()));
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        answer.add("indexer", indexer);
        return Reply.json(answer);
    }

    /** A page of 20 tracks (videos when the type names video) of a language and a genre. */
    private static Reply discoverSearch(Catalog catalog, Call call) {
        boolean video = call.param("type", "").toLowerCase(Locale.ROOT).contains("video");
        List<JsonObject> entries = catalog.list(video ? "videos" : "tracks");
        if (!call.param("language", "").isEmpty())
            entries = keep(entries, "language", Collections.singletonList(call.param("language")));
        if (!call.param("genre", "").isEmpty())
            entries = keep(entries, "genre", Collections.singletonList(call.param("genre")));
        JsonArray items = new JsonArray();
        for (JsonObject entry : Catalog.page(entries, number(call.param("page"), 1), DISCOVER_PAGE))
            items.add(item(catalog, call, entry, video ? "video" : "track"));
        return Reply.json(items);
    }

    /** {"url": media URL} of a track or video for a paying user; 402 for anyone else. */
    private static Reply download(ApiServer server, Call call) {
        // Either the server-wide subscriptionActive flag or the user's own subscription unlocks
        // downloads, so switching the flag on opens them for every user.
        if (!server.subscriptionActive && !server.users.isSubscribed(call.userId()))
            return Reply.status(402, "Downloads need a subscription");
        String id = call.param("content_id");
        String type = call.param("type", "") + call.param("file_type", "");
        // An id that is not among the tracks is taken as a video whatever the type says:
        // content_id of a video sent with type track still gets the video URL.
        boolean video = type.toLowerCase(Locale.ROOT).contains("video") || type.contains("mp4")
                || server.catalog.byId("tracks", id) == null;
        if (server.catalog.byId(video ? "videos" : "tracks", id) == null)
            return Reply.status(404, "no item " + id);
        JsonObject answer = new JsonObject();
        answer.addProperty("url", video ? Media.videoUrl(call.baseUrl(), id) : Media.audioUrl(call.baseUrl(), id));
        return Reply.json(answer);
    }

    /** The MediaItem JSON of an entry, with the names of its album and artists. */
    private static JsonObject item(Catalog catalog, Call call, JsonObject entry, String kind) {
        JsonObject album = entry.has("album_id") ? catalog.byId("albums", entry.get("album_id").getAsString()) : null;
        List<JsonObject> artists = entry.has("artist_ids")
                ? catalog.byIds("artists", entry.getAsJsonArray("artist_ids")) : null;
        return Wire.mediaItem(call.baseUrl(), entry, kind, album, artists);
    }

    /** Records the call's parameters (user id included) and acknowledges them. */
    private static Reply record(List<Map<String, String>> into, Call call, String message) {
        into.add(call.params());
        return ack(message);
    }

    private static Reply ack(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("message", message);
        return Reply.json(answer);
    }

    /** The search kinds a type names: a media type, a tab name or a keyword type id; every kind for "" or type id "0". */
    private static List<String[]> kinds(String type) {
        String t = type == null ? "" : type.toLowerCase(Locale.ROOT);
        if (t.isEmpty() || t.equals("0"))
            return Arrays.asList(KINDS);
        for (String[] kind : KINDS) {
            if (t.equals(kind[1]) || t.equals(kind[2]) || t.equals(kind[3].toLowerCase(Locale.ROOT))
                    || t.equals(kind[0]))
                return Collections.singletonList(kind);
        }
        if (t.equals("song") || t.equals("music"))
            return Collections.singletonList(KINDS[0]);
        if (t.equals("artist_old"))
            return Collections.singletonList(KINDS[4]);
        return Collections.emptyList();
    }

    private static List<JsonObject> keep(List<JsonObject> entries, String field, List<String> values) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject entry : entries) {
            JsonElement v = entry.get(field);
            if (v == null || !v.isJsonPrimitive())
                continue;
            for (String value : values) {
                if (v.getAsString().equalsIgnoreCase(value)) {
                    result.add(entry);
                    break;
                }
            }
        }
        return result;
    }

    private static String label(JsonObject entry) {
        return entry.has("title") ? entry.get("title").getAsString() : entry.get("name").getAsString();
    }

    private static <T> List<T> slice(List<T> list, int from, int count) {
        if (from < 0 || from >= list.size() || count <= 0)
            return new ArrayList<>();
        return new ArrayList<>(list.subList(from, Math.min(from + count, list.size())));
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items)
            array.add(item);
        return array;
    }

    private static int number(String text, int fallback) {
        try {
            return text == null || text.isEmpty() ? fallback : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
