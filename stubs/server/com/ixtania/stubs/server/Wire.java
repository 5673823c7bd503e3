// Part of the API server stand-in: turns catalog entries into the JSON the app's models parse
// (MediaItem, Track, MediaTrackDetails, MediaSetDetails, HomeListingData / BucketViewItem, the
// {"response": ...} envelope). Field names here are the @SerializedName values of those models.
package com.ixtania.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * A kind is the singular name a bucket's content_type uses: "track", "album", "playlist", "artist",
 * "video", "video_playlist", "live_station", "category" (a browse group). Album and artist entries
 * passed in may be null.
 */
public final class Wire {

    private Wire() {
    }

    /** {"response": data}. */
    public static JsonObject envelope(JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.add("response", data);
        return envelope;
    }

    public static String imageUrl(String base, String kind, long id) {
        return base + "media/image/" + kind + "/" + id + ".png";
    }

    public static String audioUrl(String base, long id) {
        return base + "media/audio/" + id + ".mp3";
    }

    public static String videoUrl(String base, long id) {
        return base + "media/video/" + id + ".mp4";
    }

    /** A MediaItem without album or artist names. */
    public static JsonObject mediaItem(String base, JsonObject entry, String kind) {
        return mediaItem(base, entry, kind, null, null);
    }

    /** A MediaItem; album and artists (of the entry's album_id and artist_ids) fill the names. */
    public static JsonObject mediaItem(String base, JsonObject entry, String kind, JsonObject album,
                                       List<JsonObject> artists) {
        long id = entry.get("id").getAsLong();
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("title", title(entry));
        item.addProperty("type", mediaType(kind));
        item.addProperty("content_type", contentType(kind));
        addImages(item, base, kind, id);
        copy(entry, "language", item, "language");
        if (entry.has("album_id")) {
            item.addProperty("album_id", entry.get("album_id").getAsLong());
            item.addProperty("parent_id", entry.get("album_id").getAsLong());
        }
        if (album != null)
            item.addProperty("album_name", album.get("title").getAsString());
        String artistNames = names(artists);
        if (artistNames != null) {
            item.addProperty("artist_name", artistNames);
            item.addProperty("subtitle", artistNames);
        } else if (entry.has("description")) {
            item.addProperty("subtitle", entry.get("description").getAsString());
        }
        JsonArray children = children(entry);
        if (children != null)
            item.addProperty("track_count", children.size());
        copy(entry, "genre", item, "label");
        if (kind.equals("live_station")) {
            for (String quality : new String[] {"extreme", "high", "medium"})
                item.addProperty(quality + "_quality_url", audioUrl(base, id));
        }
        return item;
    }

    /** A Track of a track or video entry ("track" or "video" kind), with its details inside. */
    public static JsonObject track(String base, JsonObject entry, String kind, JsonObject album,
                                   List<JsonObject> artists) {
        long id = entry.get("id").getAsLong();
        boolean video = kind.equals("video");
        JsonObject track = new JsonObject();
        track.addProperty("id", id);
        track.addProperty("title", title(entry));
        track.addProperty("type", mediaType(kind));
        addImages(track, base, kind, id);
        if (entry.has("album_id"))
            track.addProperty("album_id", entry.get("album_id").getAsLong());
        if (album != null)
            track.addProperty("album_name", album.get("title").getAsString());
        String artistNames = names(artists);
        if (artistNames != null) {
            track.addProperty("artist_name", artistNames);
            track.addProperty("singers", artistNames);
        }
        track.addProperty("stream_url", video ? videoUrl(base, id) : audioUrl(base, id));
        track.addProperty("mp3_stream", !video);
        track.add("track_details", trackDetails(base, entry, kind, album, artists));
        return track;
    }

    /** MediaTrackDetails of a track or video entry. */
    public static JsonObject trackDetails(String base, JsonObject entry, String kind, JsonObject album,
                                          List<JsonObject> artists) {
        long id = entry.get("id").getAsLong();
        JsonObject details = new JsonObject();
        details.addProperty("id", id);
        details.addProperty("title", title(entry));
        if (album != null)
            details.addProperty("album_name", album.get("title").getAsString());
        String artistNames = names(artists);
        if (artistNames != null)
            details.addProperty("singers", artistNames);
        copy(entry, "tempo", details, "tempo");
        copy(entry, "genre", details, "genre");
        copy(entry, "sub_genre", details, "sub_genre");
        copy(entry, "mood", details, "mood");
        copy(entry, "language", details, "language");
        copy(entry, "release_year", details, "release_year");
        copy(entry, "cast", details, "cast");
        copy(entry, "music_director", details, "music_director");
        copy(entry, "lyricist", details, "lyricist");
        details.addProperty("playlist_allowed", kind.equals("track"));
        details.addProperty("has_lyrics", entry.has("lyrics") && !entry.get("lyrics").getAsString().isEmpty());
        details.addProperty("has_video", entry.has("has_video"));
        JsonObject images = new JsonObject();
        images.add("image_500x500", single(imageUrl(base, kind, id)));
        details.add("images", images);
        return details;
    }

    /**
     * MediaSetDetails of an album, playlist or video playlist; tracks are already wire tracks, videos
     * (null for none) wire media items.
     */
    public static JsonObject mediaSetDetails(String base, JsonObject entry, String kind, List<JsonObject> tracks,
                                             JsonArray videos) {
        long id = entry.get("id").getAsLong();
        JsonObject set = new JsonObject();
        set.addProperty("id", id);
        set.addProperty("title", title(entry));
        JsonObject images = new JsonObject();
        images.add("image_500x500", single(imageUrl(base, kind, id)));
        set.add("images", images);
        copy(entry, "language", set, "language");
        copy(entry, "release_year", set, "release_year");
        copy(entry, "description", set, "description");
        if (kind.equals("album"))
            set.addProperty("album_name", title(entry));
        set.addProperty("track_count", tracks.size());
        JsonArray list = new JsonArray();
        for (JsonObject track : tracks)
            list.add(track);
        set.add("tracks", list);
        if (videos != null)
            set.add("videos", videos);
        return set;
    }

    /** A bucket of the home listing (HomeListingData) with its items, catalog entries of its content_type. */
    public static JsonObject homeBucket(String base, JsonObject bucket, List<JsonObject> items) {
        String kind = bucket.get("content_type").getAsString();
        JsonObject data = new JsonObject();
        data.addProperty("bucket_id", bucket.get("id").getAsString());
        data.addProperty("bucket_name", bucket.get("name").getAsString());
        data.addProperty("content_type", kind);
        data.addProperty("content_label", kind);
        copy(bucket, "type", data, "type");
        copy(bucket, "rec_id", data, "rec_id");
        copy(bucket, "rec_type", data, "rec_type");
        JsonArray content = new JsonArray();
        for (JsonObject entry : items)
            content.add(listingContent(base, entry, kind));
        data.add("content", content);
        return data;
    }

    /** One page of a bucket (BucketViewItem): homeBucket plus the number of pages. */
    public static JsonObject bucketPage(String base, JsonObject bucket, List<JsonObject> items, int totalPages) {
        JsonObject page = homeBucket(base, bucket, items);
        page.addProperty("total_page", totalPages);
        return page;
    }

    /** HomeListingResponse: buckets made by homeBucket and the number of pages. */
    public static JsonObject homeListing(List<JsonObject> buckets, int totalPages) {
        JsonObject listing = new JsonObject();
        JsonArray data = new JsonArray();
        for (JsonObject bucket : buckets)
            data.add(bucket);
        listing.add("data", data);
        listing.addProperty("total_page", totalPages);
        return listing;
    }

    /** One HomeListingContent of a bucket. */
    public static JsonObject listingContent(String base, JsonObject entry, String kind) {
        long id = entry.get("id").getAsLong();
        JsonObject content = new JsonObject();
        content.addProperty("id", id);
        content.addProperty("name", title(entry));
        content.addProperty("content_title", title(entry));
        content.addProperty("typeid", typeId(kind));
        content.addProperty("image", imageUrl(base, kind, id));
        content.addProperty("image_300", imageUrl(base, kind, id));
        if (entry.has("album_id"))
            content.addProperty("p_id", entry.get("album_id").getAsLong());
        copy(entry, "language", content, "lang");
        copy(entry, "artist_names", content, "subtitle");
        if (kind.equals("category"))
            content.addProperty("browse_id", String.valueOf(id));
        if (kind.equals("playlist")) {
            content.addProperty("subtitle_prefix", entry.getAsJsonArray("track_ids").size() + " Songs");
            copy(entry, "language", content, "subtitle_suffix");
        }
        JsonArray children = children(entry);
        if (children != null)
            content.addProperty("track_count", children.size());
        return content;
    }

    /** The listing type code of a kind, as the app's screens dispatch on it ("1" album, "21" song). */
    static String typeId(String kind) {
        switch (kind) {
            case "album": return "1";
            case "track": return "21";
            case "artist": return "artist_detail";
            case "live_station": return "live_radio";
            case "video_playlist": return "video_pl";
            case "category": return "browseBucketList";
            default: return kind;
        }
    }

    /** The app's MediaType name of a kind. */
    static String mediaType(String kind) {
        return kind.equals("live_station") ? "live" : kind;
    }

    /** The app's MediaContentType name of a kind. */
    static String contentType(String kind) {
        if (kind.equals("video") || kind.equals("video_playlist"))
            return "video";
        if (kind.equals("live_station"))
            return "radio";
        return "music";
    }

    private static String title(JsonObject entry) {
        JsonElement title = entry.has("title") ? entry.get("title") : entry.get("name");
        return title == null ? null : title.getAsString();
    }

    private static JsonArray children(JsonObject entry) {
        if (entry.has("track_ids"))
            return entry.getAsJsonArray("track_ids");
        if (entry.has("video_ids"))
            return entry.getAsJsonArray("video_ids");
        return null;
    }

    static String names(List<JsonObject> artists) {
        if (artists == null || artists.isEmpty())
            return null;
        StringBuilder names = new StringBuilder();
        for (JsonObject artist : artists) {
            if (names.length() > 0)
                names.append(", ");
            names.append(artist.get("name").getAsString());
        }
        return names.toString();
    }

    private static void addImages(JsonObject target, String base, String kind, long id) {
        String url = imageUrl(base, kind, id);
        target.addProperty("image", url);
        target.addProperty("big_image", url);
        JsonObject images = new JsonObject();
        images.add("image_500x500", single(url));
        target.add("images", images);
    }

    private static JsonArray single(String value) {
        JsonArray array = new JsonArray();
        array.add(value);
        return array;
    }

    private static void copy(JsonObject from, String key, JsonObject to, String as) {
        JsonElement value = from.get(key);
        if (value != null && !value.isJsonNull())
            to.add(as, value.isJsonPrimitive() ? value : value.deepCopy());
    }
}
