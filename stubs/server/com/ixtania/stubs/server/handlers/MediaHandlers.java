// Part of the API server stand-in (stubs/server): the routes of the media area — details of albums, playlists,
// tracks, videos and artists, stream URLs, similar and related items, radio, live stations, play counts, saved
// tracks and leaderboards, all computed from the catalogue and the user store.
package com.ixtania.stubs.server.handlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixtania.stubs.server.ApiServer;
import com.ixtania.stubs.server.Call;
import com.ixtania.stubs.server.Catalog;
import com.ixtania.stubs.server.Media;
import com.ixtania.stubs.server.Reply;
import com.ixtania.stubs.server.UserStore;
import com.ixtania.stubs.server.Wire;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every answer is {"response": data}; an unknown id gets 404 {"code":404,"message":…}. Paths are under the
 * app's server ("/api/") or social server ("/social/").
 */
public final class MediaHandlers {

    /** The favourite types a user's score counts. */
    private static final String[] FAVOURITE_TYPES = {"track", "album", "playlist", "video", "artist"};

    private final Catalog catalog;
    private final UserStore users;

    /** Plays counted by this server per track id, on top of the catalogue's. */
    private final Map<String, Integer> trackPlays = new ConcurrentHashMap<>();

    /** Plays counted by this server per user id. */
    private final Map<String, Integer> userPlays = new ConcurrentHashMap<>();

    private MediaHandlers(ApiServer server) {
        this.catalog = server.catalog;
        this.users = server.users;
    }

    public static void register(ApiServer server) {
        MediaHandlers h = new MediaHandlers(server);
        server.route("/api/media/details", h::details);
        server.route("/api/media/video_details", h::videoDetails);
        server.route("/api/media/track_info", h::trackInfo);
        server.route("/api/media/related_videos", h::relatedVideos);
        server.route("/api/media/similar", h::similar);
        server.route("/api/media/similar_tracks", h::similarTracks);
        server.route("/social/media/related", h::related);
        server.route("/social/media/track_stats", h::trackStats);
        server.route("/api/media/track_play", h::trackPlay);
        server.route("/api/media/track_save", h::trackSave);
        server.route("/api/media/track_update", h::trackUpdate);
        server.route("/api/media/playlist", h::playlist);
        server.route("/api/media/artist", h::artist);
        server.route("/social/media/artist_list", h::artistList);
        server.route("/api/media/artist_profile", h::artistProfile);
        server.route("/api/media/recommended_artists", h::recommendedArtists);
        server.route("/api/media/radio", h::radio);
        server.route("/social/media/live_radio", h::liveRadio);
        server.route("/social/media/leaderboard", h::leaderboard);
    }

    /** The catalogue kind of an app type name ("song", "track", "album", "vplaylist", …), or null. */
    static String kind(String type) {
        if (type == null)
            return null;
        switch (type.toLowerCase()) {
            case "song": case "track": case "tracks": return "tracks";
            case "album": case "albums": return "albums";
            case "playlist": case "playlists": return "playlists";
            case "video": case "videos": return "videos";
            case "vplaylist": case "video_playlist": case "video_playlists": return "video_playlists";
            case "artist": case "artist_old": case "artists": case "ondemandradio": return "artists";
            case "live": case "live_station": case "live_stations": return "live_stations";
            default: return null;
        }
    }

    private static Reply ok(JsonElement data) {
        return Reply.json(Wire.envelope(data));
    }

    private static Reply notFound(String what) {
        return Reply.status(404, "no " + what);
    }

    private JsonObject entry(Call call, String idParam, String typeParam) {
        String kind = kind(call.param(typeParam));
        return kind == null ? null : catalog.byId(kind, call.param(idParam));
    }

    /** Wire's kind name of a catalogue kind: "tracks" gives "track". */
    private static String singular(String kind) {
        return kind.substring(0, kind.length() - 1);
    }

    private JsonObject album(JsonObject entry) {
        return entry.has("album_id") ? catalog.byId("albums", entry.get("album_id").getAsString()) : null;
    }

    private List<JsonObject> artists(JsonObject entry) {
        return entry.has("artist_ids") ? catalog.byIds("artists", entry.getAsJsonArray("artist_ids")) : null;
    }

    private JsonObject item(Call call, JsonObject entry, String kind) {
        return Wire.mediaItem(call.baseUrl(), entry, singular(kind), album(entry), artists(entry));
    }

    private JsonArray items(Call call, List<JsonObject> entries, String kind) {
        JsonArray array = new JsonArray();
        for (JsonObject e : entries)
            array.add(item(call, e, kind));
        return array;
    }

    /** Tracks of track or video entries. */
    private JsonArray tracks(Call call, List<JsonObject> entries, String kind) {
        JsonArray array = new JsonArray();
        for (JsonObject e : entries)
            array.add(Wire.track(call.baseUrl(), e, singular(kind), album(e), artists(e)));
        return array;
    }

    /** The tracks of an album or playlist, the videos of a video playlist, or the track itself. */
    private List<JsonObject> playable(JsonObject entry, String kind) {
        if (kind.equals("tracks"))
            return Collections.singletonList(entry);
        if (kind.equals("video_playlists"))
            return catalog.byIds("videos", entry.getAsJsonArray("video_ids"));
        return catalog.byIds("tracks", entry.getAsJsonArray("track_ids"));
    }

    private static String text(JsonObject entry, String field) {
        JsonElement v = entry.get(field);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    /** Entries of the kind other than {@code entry} sharing its genre, else its language. */
    private List<JsonObject> alike(JsonObject entry, String kind) {
        List<JsonObject> result = new ArrayList<>();
        String id = text(entry, "id");
        for (String field : new String[] {"genre", "language"}) {
            String value = text(entry, field);
            if (value.isEmpty())
                continue;
            for (JsonObject other : catalog.filter(kind, field, value)) {
                if (!text(other, "id").equals(id) && !result.contains(other))
                    result.add(other);
            }
        }
        return result;
    }

    /** GET /api/media/details?content_id&type: set details with their tracks, or track details. */
    private Reply details(Call call) {
        String kind = kind(call.param("type"));
        JsonObject entry = entry(call, "content_id", "type");
        if (entry == null || kind.equals("videos") || kind.equals("artists") || kind.equals("live_stations"))
            return notFound(call.param("type") + " " + call.param("content_id"));
        if (kind.equals("tracks")) {
            JsonObject details = Wire.trackDetails(call.baseUrl(), entry, "track", album(entry), artists(entry));
            details.addProperty("lyrics", text(entry, "lyrics"));
            if (!text(entry, "lyrics").isEmpty())
                details.addProperty("lyrics_url", call.baseUrl() + "media/lyrics/" + text(entry, "id"));
            details.addProperty("stream_url", Media.audioUrl(call.baseUrl(), text(entry, "id")));
            return ok(details);
        }
        List<JsonObject> tracks = new ArrayList<>();
        for (JsonElement track : tracks(call, playable(entry, kind), kind.equals("video_playlists") ? "videos" : "tracks"))
            tracks.add(track.getAsJsonObject());
        JsonArray videos = kind.equals("video_playlists") ? null : items(call, videos(entry, kind), "videos");
        return ok(Wire.mediaSetDetails(call.baseUrl(), entry, singular(kind), tracks, videos));
    }

    /** An album's videos; a playlist's are its songs' videos (a video of a song's album titled after it). */
    private List<JsonObject> videos(JsonObject entry, String kind) {
        if (kind.equals("albums"))
            return catalog.filter("videos", "album_id", text(entry, "id"));
        List<JsonObject> videos = new ArrayList<>();
        for (JsonObject track : playable(entry, kind)) {
            for (JsonObject video : catalog.filter("videos", "album_id", text(track, "album_id"))) {
                if (text(video, "title").startsWith(text(track, "title") + " (") && !videos.contains(video))
                    videos.add(video);
            }
        }
        return videos;
    }

    /** GET /api/media/video_details?content_id: the video's stream and the user's favourite state. */
    private Reply videoDetails(Call call) {
        String id = call.param("content_id");
        JsonObject video = catalog.byId("videos", id);
        if (video == null)
            return notFound("video " + id);
        JsonObject o = new JsonObject();
        o.addProperty("url", Media.videoUrl(call.baseUrl(), id));
        o.addProperty("contentType", "video/mp4");
        o.addProperty("favoriteCount", users.favouriteCount("video", id));
        o.addProperty("favorite", users.isFavourite(call.userId(), "video", id));
        return ok(o);
    }

    /** GET /api/media/track_info?content_id&type: the playable tracks with their stream URLs. */
    private Reply trackInfo(Call call) {
        JsonObject entry = entry(call, "content_id", "type");
        String kind = kind(call.param("type"));
        if (entry == null || kind.equals("videos") || kind.equals("artists") || kind.equals("live_stations"))
            return notFound(call.param("type") + " " + call.param("content_id"));
        return ok(tracks(call, playable(entry, kind), kind.equals("video_playlists") ? "videos" : "tracks"));
    }

    /** GET /api/media/related_videos?content_id: videos of the album with that id, else of its artists. */
    private Reply relatedVideos(Call call) {
        String id = call.param("content_id");
        List<JsonObject> videos = catalog.filter("videos", "album_id", id);
        if (videos.isEmpty()) {
            JsonObject album = catalog.byId("albums", id);
            if (album == null)
                return notFound("album " + id);
            for (JsonElement artist : album.getAsJsonArray("artist_ids")) {
                for (JsonObject v : catalog.filter("videos", "artist_ids", artist.getAsString())) {
                    if (!videos.contains(v))
                        videos.add(v);
                }
            }
        }
        return ok(items(call, videos, "videos"));
    }

    /** GET /api/media/similar?content_id&type&size: items of the type sharing genre or language. */
    private Reply similar(Call call) {
        JsonObject entry = entry(call, "content_id", "type");
        if (entry == null)
            return notFound(call.param("type") + " " + call.param("content_id"));
        String kind = kind(call.param("type"));
        List<JsonObject> alike = alike(entry, kind);
        int size = Integer.parseInt(call.param("size", "10"));
        return ok(items(call, alike.subList(0, Math.min(size, alike.size())), kind));
    }

    /** GET /api/media/similar_tracks?content_id&type: items of the same type sharing genre or language. */
    private Reply similarTracks(Call call) {
        JsonObject entry = entry(call, "content_id", "type");
        if (entry == null)
            return notFound(call.param("type") + " " + call.param("content_id"));
        String kind = kind(call.param("type"));
        return ok(items(call, alike(entry, kind), kind));
    }

    /** GET /social/media/related?content_id&type&language&genre: items of the type in that language or genre. */
    private Reply related(Call call) {
        String kind = kind(call.param("type"));
        if (kind == null)
            return notFound("type " + call.param("type"));
        String id = call.param("content_id", "");
        List<JsonObject> result = new ArrayList<>();
        for (String field : new String[] {"genre", "language"}) {
            String value = call.param(field);
            if (value == null || value.isEmpty())
                continue;
            for (JsonObject e : catalog.filter(kind, field, value)) {
                if (!text(e, "id").equals(id) && !result.contains(e))
                    result.add(e);
            }
        }
        return ok(items(call, result, kind));
    }

    private int plays(JsonObject entry) {
        Integer extra = trackPlays.get(text(entry, "id"));
        JsonElement base = entry.get("plays");
        return (base == null ? 0 : base.getAsInt()) + (extra == null ? 0 : extra);
    }

    private JsonObject counts(JsonObject entry, String type) {
        String id = text(entry, "id");
        JsonElement favorites = entry.get("favorites");
        JsonObject o = new JsonObject();
        o.addProperty("plays", plays(entry));
        o.addProperty("favorites", (favorites == null ? 0 : favorites.getAsInt()) + users.favouriteCount(type, id));
        return o;
    }

    /** GET /social/media/track_stats?content_id&type: plays and favourites of the item. */
    private Reply trackStats(Call call) {
        JsonObject entry = entry(call, "content_id", "type");
        if (entry == null)
            return notFound(call.param("type") + " " + call.param("content_id"));
        String type = kind(call.param("type"));
        return ok(counts(entry, type.substring(0, type.length() - 1)));
    }

    /** GET /api/media/track_play?content_id&user_id: counts a play for the track and the user. */
    private Reply trackPlay(Call call) {
        String id = call.param("content_id");
        JsonObject track = catalog.byId("tracks", id);
        if (track == null)
            return notFound("track " + id);
        trackPlays.merge(id, 1, Integer::sum);
        String userId = call.userId() == null ? "" : call.userId();
        userPlays.merge(userId, 1, Integer::sum);
        users.addPlayed(userId, id);
        JsonObject o = new JsonObject();
        o.addProperty("plays", plays(track));
        return ok(o);
    }

    /** The user's saved tracks, each the catalogue's track with the user's title and album name. */
    private JsonArray savedTracks(Call call) {
        JsonArray array = new JsonArray();
        for (Map.Entry<String, JsonObject> saved : users.savedTracks(call.userId()).entrySet()) {
            JsonObject entry = catalog.byId("tracks", saved.getKey());
            JsonObject track = Wire.track(call.baseUrl(), entry, "track", album(entry), artists(entry));
            for (Map.Entry<String, JsonElement> field : saved.getValue().entrySet())
                track.add(field.getKey(), field.getValue());
            array.add(track);
        }
        return array;
    }

    /** POST /api/media/track_save (content_id, user_id): saves the track; answers the saved tracks. */
    private Reply trackSave(Call call) {
        String id = call.param("content_id");
        if (catalog.byId("tracks", id) == null)
            return notFound("track " + id);
        users.putSavedTrack(call.userId(), id, new JsonObject());
        return ok(savedTracks(call));
    }

    /** POST /api/media/track_update (content_id, title, album, user_id): renames a saved track; answers the saved tracks. */
    private Reply trackUpdate(Call call) {
        String id = call.param("content_id");
        if (!users.savedTracks(call.userId()).containsKey(id))
            return notFound("saved track " + id);
        JsonObject fields = new JsonObject();
        fields.addProperty("title", call.param("title", ""));
        fields.addProperty("album_name", call.param("album", ""));
        users.putSavedTrack(call.userId(), id, fields);
        return ok(savedTracks(call));
    }

    /** GET /api/media/playlist?type&query: the tracks of the playlist with that id, the videos of a "vplaylist". */
    private Reply playlist(Call call) {
        boolean video = "vplaylist".equalsIgnoreCase(call.param("type"));
        JsonObject entry = catalog.byId(video ? "video_playlists" : "playlists", call.param("query"));
        if (entry == null)
            return notFound("playlist " + call.param("query"));
        return video
                ? ok(items(call, catalog.byIds("videos", entry.getAsJsonArray("video_ids")), "videos"))
                : ok(items(call, catalog.byIds("tracks", entry.getAsJsonArray("track_ids")), "tracks"));
    }

    /** GET /api/media/artist?artist_id: name, images and followers (the catalogue's plus this server's). */
    private Reply artist(Call call) {
        String id = call.param("artist_id");
        JsonObject artist = catalog.byId("artists", id);
        if (artist == null)
            return notFound("artist " + id);
        int followers = artist.get("followers").getAsInt();
        for (String user : users.userIds()) {
            if (users.isFollowing(user, id))
                followers++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("name", text(artist, "name"));
        o.add("images", item(call, artist, "artists").get("images"));
        o.addProperty("followerCount", followers);
        return ok(o);
    }

    /** GET /social/media/artist_list?type: artists with videos ("video"), else artists with tracks. */
    private Reply artistList(Call call) {
        String kind = "video".equalsIgnoreCase(call.param("type")) ? "videos" : "tracks";
        List<JsonObject> artists = new ArrayList<>();
        for (JsonObject artist : catalog.list("artists")) {
            if (!catalog.filter(kind, "artist_ids", text(artist, "id")).isEmpty())
                artists.add(artist);
        }
        return ok(items(call, artists, "artists"));
    }

    /** GET /api/media/artist_profile?user_id: the artists the user follows. */
    private Reply artistProfile(Call call) {
        List<JsonObject> artists = new ArrayList<>();
        for (String id : users.followed(call.userId())) {
            JsonObject artist = catalog.byId("artists", id);
            if (artist != null)
                artists.add(artist);
        }
        return ok(items(call, artists, "artists"));
    }

    /** GET /api/media/recommended_artists?user_id&page&limit: the artists the user does not follow yet, paged. */
    private Reply recommendedArtists(Call call) {
        List<JsonObject> artists = new ArrayList<>();
        for (JsonObject artist : catalog.list("artists")) {
            if (!users.isFollowing(call.userId(), text(artist, "id")))
                artists.add(artist);
        }
        int page = Integer.parseInt(call.param("page", "1"));
        return ok(items(call, Catalog.page(artists, page, Integer.parseInt(call.param("limit", "30"))), "artists"));
    }

    /**
     * GET /api/media/radio?radio_id&type&language&genre&page: an artist's tracks (or videos for a video type),
     * else the tracks of the genre or language, 10 a page; with the radio's item and the user's favourite flag.
     */
    private Reply radio(Call call) {
        boolean video = call.param("type", "").toLowerCase().contains("video");
        String kind = video ? "videos" : "tracks";
        String radioId = call.param("radio_id", "");
        JsonObject artist = catalog.byId("artists", radioId);
        List<JsonObject> found;
        JsonObject item;
        if (artist != null) {
            found = catalog.filter(kind, "artist_ids", radioId);
            item = item(call, artist, "artists");
        } else if (!call.param("genre", "").isEmpty()) {
            found = catalog.filter(kind, "genre", call.param("genre"));
            item = radioItem(call.param("genre"));
        } else if (!call.param("language", "").isEmpty()) {
            found = catalog.filter(kind, "language", call.param("language"));
            item = radioItem(call.param("language"));
        } else {
            return notFound("radio " + radioId);
        }
        int page = Integer.parseInt(call.param("page", "1"));
        JsonObject o = new JsonObject();
        o.add("tracks", tracks(call, Catalog.page(found, page, 10), kind));
        o.add("item", item);
        o.addProperty("user_favorite", artist != null && users.isFollowing(call.userId(), radioId) ? 1 : 0);
        return ok(o);
    }

    private static JsonObject radioItem(String name) {
        JsonObject item = new JsonObject();
        item.addProperty("id", 0);
        item.addProperty("title", name + " Radio");
        item.addProperty("type", "artist");
        return item;
    }

    /** GET /social/media/live_radio: the live stations. */
    private Reply liveRadio(Call call) {
        return ok(items(call, catalog.list("live_stations"), "live_stations"));
    }

    /**
     * GET /social/media/leaderboard?user_id&type&period: users ranked by plays counted here plus favourites,
     * highest first; users with no score are left out. The store keeps no friends, so "friends" is empty.
     */
    private Reply leaderboard(Call call) {
        JsonArray rows = new JsonArray();
        if ("friends".equalsIgnoreCase(call.param("type")))
            return ok(rows);
        Map<String, Integer> scores = new LinkedHashMap<>();
        for (String user : users.userIds()) {
            int score = userPlays.getOrDefault(user, 0);
            for (String type : FAVOURITE_TYPES)
                score += users.favourites(user, type).size();
            if (score > 0 && !user.isEmpty())
                scores.put(user, score);
        }
        List<Map.Entry<String, Integer>> ranked = new ArrayList<>(scores.entrySet());
        ranked.sort(Comparator.comparing((Map.Entry<String, Integer> e) -> e.getValue()).reversed());
        int rank = 1;
        for (Map.Entry<String, Integer> e : ranked) {
            JsonObject row = new JsonObject();
            row.addProperty("id", idNumber(e.getKey()));
            row.addProperty("rank", rank++);
            row.addProperty("name", e.getKey());
            row.addProperty("totalPoint", String.valueOf(e.getValue()));
            row.addProperty("profileImageUrl", Media.imageUrl(call.baseUrl(), "user", e.getKey()));
            rows.add(row);
        }
        return ok(rows);
    }

    private static long idNumber(String userId) {
        try {
            return Long.parseLong(userId);
        } catch (NumberFormatException e) {
            return userId.hashCode();
        }
    }
}
