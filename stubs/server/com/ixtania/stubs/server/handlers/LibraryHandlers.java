// Part of the API server stand-in (stubs/server): the routes of the library area (favourites, user playlists,
// bookmarks, continue listening, activity log), answered from the UserStore and the catalogue.
package com.ixtania.stubs.server.handlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixtania.stubs.server.ApiServer;
import com.ixtania.stubs.server.Call;
import com.ixtania.stubs.server.Catalog;
import com.ixtania.stubs.server.Reply;
import com.ixtania.stubs.server.UserStore;
import com.ixtania.stubs.server.Wire;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Favourite types are the app's ("song", "vplaylist", "ondemandradio", …) and are kept in the
 * UserStore under the catalogue's singular kind ("track", "video_playlist", "artist", …); a
 * favourite status or list of type "artist" is about the artists the user follows.
 */
public final class LibraryHandlers {

    private final Catalog catalog;
    private final UserStore users;

    private LibraryHandlers(ApiServer server) {
        catalog = server.catalog;
        users = server.users;
    }

    public static void register(ApiServer server) {
        LibraryHandlers h = new LibraryHandlers(server);
        server.route("/api/user/favorite/add_favorite", h::addFavorite);
        server.route("/api/user/favorite/remove_favorite", h::removeFavorite);
        server.route("/api/user/favorite/list", h::favorites);
        server.route("/social/user/favorite/status", h::favoriteStatus);
        server.route("/api/user/playlist/list", h::playlists);
        server.route("/social/user/playlist/list", h::playlists);
        server.route("/api/user/playlist/create", h::createPlaylist);
        server.route("/api/user/playlist/update", h::updatePlaylist);
        server.route("/api/user/playlist/delete", h::deletePlaylist);
        server.route("/api/user/playlist/tracks", h::playlistTracks);
        server.route("/api/library/playlist_add", h::playlistAdd);
        server.route("/api/user/item/delete", h::deleteItem);
        server.route("/api/library/bookmark", h::bookmark);
        server.route("/api/user/continue_listening/save", h::saveContinueListening);
        server.route("/api/library/activity", h::activity);
    }

    /** The catalogue's singular kind of an app type ("song" gives "track"); an unknown type stays as sent. */
    static String kind(String type) {
        String t = type == null ? "" : type.toLowerCase(Locale.ROOT);
        switch (t) {
            case "song": case "track": return "track";
            case "playlist": case "my_playlist": return "playlist";
            case "vplaylist": case "video_playlist": return "video_playlist";
            case "artist": case "artist_old": case "ondemandradio": return "artist";
            case "live": case "live_station": return "live_station";
            default: return t;
        }
    }

    /** Whether a favourite type asks about follows ("artist", "artist_old") rather than favourites. */
    private static boolean isFollowType(String type) {
        String t = type == null ? "" : type.toLowerCase(Locale.ROOT);
        return t.equals("artist") || t.equals("artist_old");
    }

    private static Reply done(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("message", message);
        return Reply.json(o);
    }

    private static int number(Call call, String name, int fallback) {
        try {
            return Integer.parseInt(call.param(name, String.valueOf(fallback)).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // favourites

    /** GET …/add_favorite?content_id&type&user_id: {"code":1,"message"}. */
    private Reply addFavorite(Call call) {
        users.addFavourite(call.userId(), kind(call.param("type")), call.param("content_id"));
        return done("Added to your favourites.");
    }

    /** GET …/remove_favorite?content_id&type&user_id: {"code":1,"message"}. */
    private Reply removeFavorite(Call call) {
        users.removeFavourite(call.userId(), kind(call.param("type")), call.param("content_id"));
        return done("Removed from your favourites.");
    }

    /** GET /social/…/status?content_id&type&user_id: {"success":true,"content_id","user_fav":0|1}. */
    private Reply favoriteStatus(Call call) {
        String id = call.param("content_id", "0");
        String type = call.param("type");
        boolean on = isFollowType(type) ? users.isFollowing(call.userId(), id)
                : users.isFavourite(call.userId(), kind(type), id);
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("success", true);
        o.addProperty("content_id", Long.parseLong(id.trim()));
        o.addProperty("user_fav", on ? 1 : 0);
        return Reply.json(o);
    }

    /**
     * GET …/favorite/list?user_id&type&page&limit: {"code":200,"total","items":[MediaItem…]}, page 1 first;
     * type "artist" lists the artists followed.
     */
    private Reply favorites(Call call) {
        String type = call.param("type");
        String kind = kind(type);
        List<String> ids = isFollowType(type) ? users.followed(call.userId())
                : users.favourites(call.userId(), kind);
        JsonArray items = new JsonArray();
        for (String id : Catalog.page(ids, number(call, "page", 1), number(call, "limit", 30))) {
            JsonObject entry = catalog.byId(kind + "s", id);
            if (entry == null)
                continue;
            JsonObject item = Wire.mediaItem(call.baseUrl(), entry, kind);
            item.addProperty("favorite", true);
            items.add(item);
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("total", ids.size());
        o.add("items", items);
        return Reply.json(o);
    }

    // user playlists

    /** PlaylistData: {"id","name","count","members":[{"id"}…]}. */
    private static JsonObject playlistData(UserStore.Playlist p) {
        JsonObject data = new JsonObject();
        data.addProperty("id", p.id);
        data.addProperty("name", p.title);
        data.addProperty("count", p.trackIds.size());
        JsonArray members = new JsonArray();
        for (String id : p.trackIds) {
            JsonObject member = new JsonObject();
            member.addProperty("id", id);
            members.add(member);
        }
        data.add("members", members);
        return data;
    }

    /** PlaylistResponse: {"code","message","data":{"playlist":PlaylistData}}; HTTP 200 whatever the code. */
    private static Reply playlistReply(int code, String message, UserStore.Playlist p) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (p != null) {
            JsonObject data = new JsonObject();
            data.add("playlist", playlistData(p));
            o.add("data", data);
        }
        return Reply.json(o);
    }

    /** Ids of a comma-separated list, blanks left out. */
    private static List<String> ids(String text) {
        List<String> ids = new ArrayList<>();
        if (text != null) {
            for (String id : text.split(",")) {
                if (!id.trim().isEmpty())
                    ids.add(id.trim());
            }
        }
        return ids;
    }

    /** GET …/playlist/list?user_id: {"code":200,"playlists":[PlaylistData…]}, in the order made. */
    private Reply playlists(Call call) {
        JsonArray list = new JsonArray();
        for (UserStore.Playlist p : users.playlists(call.userId()))
            list.add(playlistData(p));
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.add("playlists", list);
        return Reply.json(o);
    }

    /** POST …/playlist/create (user_id, name, track_ids): PlaylistResponse 200 with the new playlist. */
    private Reply createPlaylist(Call call) {
        UserStore.Playlist p = users.createPlaylist(call.userId(), call.param("name", ""), ids(call.param("track_ids")));
        return playlistReply(200, "Playlist created.", p);
    }

    /**
     * POST …/playlist/update (user_id, playlist_id, name, track_ids): renames to a new non-empty name and
     * adds the tracks; 404 for no such playlist, 409 when every track given is in it already.
     */
    private Reply updatePlaylist(Call call) {
        String userId = call.userId();
        String playlistId = call.param("playlist_id");
        UserStore.Playlist p = users.playlist(userId, playlistId);
        if (p == null)
            return playlistReply(404, "Problem while updating to playlist.", null);
        List<String> tracks = ids(call.param("track_ids"));
        if (!tracks.isEmpty() && p.trackIds.containsAll(tracks))
            return playlistReply(409, "Song already exists in playlist.", p);
        String name = call.param("name", "");
        if (!name.isEmpty() && !name.equals(p.title))
            p = users.renamePlaylist(userId, playlistId, name);
        if (!tracks.isEmpty())
            p = users.addTracks(userId, playlistId, tracks);
        return playlistReply(200, "Playlist updated.", p);
    }

    /** POST …/playlist/delete (user_id, playlist_id, track_ids): removes the tracks, or the playlist when none is given. */
    private Reply deletePlaylist(Call call) {
        String userId = call.userId();
        String playlistId = call.param("playlist_id");
        UserStore.Playlist p = users.playlist(userId, playlistId);
        if (p == null)
            return playlistReply(404, "Unable to delete playlist.", null);
        List<String> tracks = ids(call.param("track_ids"));
        if (tracks.isEmpty()) {
            users.deletePlaylist(userId, playlistId);
            return playlistReply(200, "Playlist deleted.", p);
        }
        return playlistReply(200, "Tracks removed.", users.removeTracks(userId, playlistId, tracks));
    }

    /**
     * GET …/playlist/tracks?playlist_id&user_id&start&length: TrackListResponse {"code","data":{"total_count",
     * "tracks":[TrackItem…]}} of a user playlist, else of a catalogue playlist; start counts from 1.
     */
    private Reply playlistTracks(Call call) {
        String playlistId = call.param("playlist_id");
        List<String> trackIds;
        UserStore.Playlist own = users.playlist(call.userId(), playlistId);
        JsonObject entry = catalog.byId("playlists", playlistId);
        if (own != null) {
            trackIds = own.trackIds;
        } else if (entry != null) {
            trackIds = new ArrayList<>();
            for (JsonElement id : entry.getAsJsonArray("track_ids"))
                trackIds.add(id.getAsString());
        } else {
            return Reply.status(404, "no playlist " + playlistId);
        }
        int from = Math.max(number(call, "start", 1), 1) - 1;
        int to = Math.min(from + number(call, "length", 10), trackIds.size());
        JsonArray tracks = new JsonArray();
        for (int i = from; i < to; i++) {
            JsonObject track = catalog.byId("tracks", trackIds.get(i));
            if (track == null)
                continue;
            JsonObject album = track.has("album_id") ? catalog.byId("albums", track.get("album_id").getAsString()) : null;
            List<JsonObject> artists = track.has("artist_ids")
                    ? catalog.byIds("artists", track.getAsJsonArray("artist_ids")) : null;
            tracks.add(Wire.mediaItem(call.baseUrl(), track, "track", album, artists));
        }
        JsonObject data = new JsonObject();
        data.addProperty("total_count", trackIds.size());
        data.add("tracks", tracks);
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.add("data", data);
        return Reply.json(o);
    }

    /**
     * GET /api/library/playlist_add?content_id&type&user_id: a new user playlist with the title and tracks of
     * the album or playlist (or the one song); PlaylistResponse 200, or 404 for an unknown item.
     */
    private Reply playlistAdd(Call call) {
        String kind = kind(call.param("type"));
        JsonObject entry = catalog.byId(kind + "s", call.param("content_id"));
        if (entry == null)
            return playlistReply(404, "No such item.", null);
        List<String> trackIds = new ArrayList<>();
        if (entry.has("track_ids")) {
            for (JsonElement id : entry.getAsJsonArray("track_ids"))
                trackIds.add(id.getAsString());
        } else if (kind.equals("track")) {
            trackIds.add(entry.get("id").getAsString());
        }
        String title = entry.has("title") ? entry.get("title").getAsString() : entry.get("name").getAsString();
        return playlistReply(200, "Added to your playlists.", users.createPlaylist(call.userId(), title, trackIds));
    }

    /** GET /api/user/item/delete?item_id&user_id: deletes the user's playlist of that id; {"code":1} or 404. */
    private Reply deleteItem(Call call) {
        if (!users.deletePlaylist(call.userId(), call.param("item_id")))
            return Reply.status(404, "No such item.");
        return done("Deleted.");
    }

    // bookmarks, continue listening, activity

    /** GET /api/library/bookmark?content_id&type&user_id: keeps {"id","type"} first among the bookmarks. */
    private Reply bookmark(Call call) {
        String id = call.param("content_id");
        JsonObject entry = new JsonObject();
        entry.addProperty("id", id);
        entry.addProperty("type", kind(call.param("type")));
        users.putBookmark(call.userId(), id, entry);
        return done("Bookmarked.");
    }

    /**
     * POST …/continue_listening/save?user_id with a JSON array of ContinueListeningItem ({"media_id",
     * "media_type","query","options"}) or ContentQuery ({"content_id","content_type","title"}): the items go
     * first in the user's list, in the order sent; {"code":200,"items":[ContinueListeningItem…]}.
     */
    private Reply saveContinueListening(Call call) {
        JsonArray sent = new JsonParser().parse(call.body()).getAsJsonArray();
        for (int i = sent.size() - 1; i >= 0; i--) {
            JsonObject item = sent.get(i).getAsJsonObject();
            JsonObject entry = item;
            if (!item.has("media_id")) {
                entry = new JsonObject();
                entry.add("media_id", item.get("content_id"));
                entry.add("media_type", item.get("content_type"));
                entry.add("query", item.get("title"));
            }
            users.putContinue(call.userId(), entry.get("media_id").getAsString(), entry);
        }
        JsonArray items = new JsonArray();
        for (JsonObject entry : users.continueListening(call.userId()))
            items.add(entry);
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.add("items", items);
        return Reply.json(o);
    }

    /**
     * /api/library/activity: POST (user_id and the entry's fields) appends an entry; DELETE ?user_id&action=del
     * clears the log. {"code":200,"count"}, the entries the log then holds.
     */
    private Reply activity(Call call) {
        String userId = call.userId();
        int count;
        if (call.method().equals("POST")) {
            JsonObject entry = new JsonObject();
            for (Map.Entry<String, String> param : call.params().entrySet()) {
                if (!param.getKey().equals("user_id"))
                    entry.addProperty(param.getKey(), param.getValue());
            }
            count = users.addActivity(userId, entry);
        } else if (call.method().equals("DELETE") && "del".equals(call.param("action"))) {
            users.clearActivities(userId);
            count = 0;
        } else {
            return Reply.status(400, "unknown activity action");
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("count", count);
        return Reply.json(o);
    }
}
