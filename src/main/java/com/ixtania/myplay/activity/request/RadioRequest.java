/*
 * Loads one page of a radio. buildUrl sends the radio id, type, language, genre, page, country
 * flag, user id and images value, with each string passed through MediaResponseReader.encode.
 * parseResponse reads the data object from MediaResponseReader.read and splits it into its
 * "tracks" list, its "item" MediaItem and its "user_favorite" number. setCountrySpecific changes
 * the URL, so it must be called before buildUrl; it is the only mutable state. Any shape error in
 * the data object surfaces as ApiTimeoutException.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A radio: the tracks of an artist (the radio id), or of a genre or language, a page at a time,
 * with the radio's item and whether the user has it as a favourite.
 */
public class RadioRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    private final String radioId;
    private final String type;
    private final String language;
    private final String genre;
    private final String userId;
    private final String images;
    /**
     * The page is a string and is encoded like the other values, not formatted as a number.
     */
    private final String page;
    /**
     * This is not final and is false by default, so "country=0" is sent unless
     * setCountrySpecific(true) runs before buildUrl.
     */
    private boolean countrySpecific;

    public RadioRequest(String serverUrl, String radioId, String type, String language,
                        String genre, String authKey, String userId, String images, String page) {
        this.serverUrl = serverUrl;
        this.radioId = radioId;
        this.type = type;
        this.language = language;
        this.genre = genre;
        this.userId = userId;
        this.images = images;
        this.page = page;
    }

    /**
     * Whether only the user's country's tracks are wanted.
     */
    public void setCountrySpecific(boolean countrySpecific) {
        this.countrySpecific = countrySpecific;
    }

    @Override
    public int getRequestId() {
        return 200063;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // The country flag is the only value not encoded: true gives "&country=1" and false gives
        // "&country=0", placed between page and user_id.
        return serverUrl
                + "media/radio?radio_id=" + MediaResponseReader.encode(radioId)
                + "&type=" + MediaResponseReader.encode(type)
                + "&language=" + MediaResponseReader.encode(language)
                + "&genre=" + MediaResponseReader.encode(genre)
                + "&page=" + MediaResponseReader.encode(page)
                + "&country=" + (countrySpecific ? 1 : 0)
                + "&user_id=" + MediaResponseReader.encode(userId)
                + "&images=" + MediaResponseReader.encode(images)
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException {
        response.body = decodeBody(response.body);
        JsonElement data = MediaResponseReader.read(response);
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
        try {
            // getAsJsonObject throws IllegalStateException when data is not an object, for example
            // an array; the catch below takes it.
            JsonObject radio = data.getAsJsonObject();
            // A missing "tracks" key makes get return null, which Gson maps to a null list without
            // error, so the tracks value in the map may be null. The same holds for a missing
            // "item".
            List<Track> tracks = gson.fromJson(radio.get("tracks"), new TypeToken<List<Track>>() {
            }.getType());
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("result_key_object_tracks", tracks);
            map.put("result_key_object_media_item", gson.fromJson(radio.get("item"), MediaItem.class));
            // Unlike tracks and item, "user_favorite" is required: a missing key makes get return
            // null, getAsInt then throws NullPointerException, and that becomes
            // ApiTimeoutException. The value is stored boxed, for example 1 or 0.
            map.put("result_key_object_user_favorite", radio.get("user_favorite").getAsInt());
            return map;
        } catch (JsonParseException | IllegalStateException | NullPointerException e) {
            // The three caught types match the failures above: a Gson mapping error, a data
            // element that is not an object, and a missing user_favorite.
            throw new ApiTimeoutException();
        }
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getPostParams() {
        return null;
    }
}
