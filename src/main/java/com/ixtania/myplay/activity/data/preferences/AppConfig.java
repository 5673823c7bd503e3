/*
 * Serves the app's server addresses, keys and queue ids as a per-application singleton backed by a
 * private preferences file and string resources. The server base and collector root come from
 * preferences when stored and from resources otherwise; every service URL is that base joined with
 * a path resource, so a stored base moves all of them at once. Keys, ping parameters and queue ids
 * come only from resources. It also pulls the "message" out of a JSON answer and serialises the
 * cached music categories as text.
 */
package com.ixtania.myplay.activity.data.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.vvproduction.jiosaavn.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's server settings. Every URL is the one server base setting followed by a path from
 * the resources.
 */
public class AppConfig {

    /**
     * A file of its own, apart from AppPreferences's; renaming it drops any stored base or
     * collector override, since the new file starts empty.
     */
    private static final String PREFERENCES_NAME = "app_config";

    private static final String KEY_SERVER_BASE_URL = "server_base_url";

    private static final String KEY_COLLECTOR_URL = "collector_url";

    /**
     * Shared by all callers; getInstance replaces it when called with a different application.
     */
    private static AppConfig instance;

    private final Context context;

    private final SharedPreferences preferences;

    private AppConfig(Context context) {
        // Keeps the application context rather than the caller's, so the singleton never holds an
        // Activity.
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application; a new application (as each Robolectric test has) gets a new
     * one, so settings are read from that application's preferences.
     */
    public static synchronized AppConfig getInstance(Context context) {
        // Compares application contexts by identity: the same application reuses the cached
        // instance, a different one gets a fresh instance reading its own preferences.
        // Synchronized, so two threads cannot build separate instances at once.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppConfig(context);
        }
        return instance;
    }

    /**
     * The server base, ending with "/".
     */
    public String getServerBaseUrl() {
        // A stored value wins over the resource. Every getUrl result builds on this base, and
        // since the path is appended with no separator, a stored base needs the trailing "/" too.
        return preferences.getString(KEY_SERVER_BASE_URL,
                context.getString(R.string.ixtania_server_base_url));
    }

    /**
     * The analytics collector's root, without a trailing slash (the SDK's UrlBuilder.collectorUrl).
     */
    public String getCollectorUrl() {
        return preferences.getString(KEY_COLLECTOR_URL,
                context.getString(R.string.ixtania_collector_url));
    }

    private String getUrl(int pathId) {
        // Plain concatenation with the base read anew on every call, so a base stored later
        // changes all following URLs without a restart.
        return getServerBaseUrl() + context.getString(pathId);
    }

    public String getServerUrl() {
        return getUrl(R.string.path_server);
    }

    public String getSocialServerUrl() {
        return getUrl(R.string.path_social_server);
    }

    public String getPaymentServerUrl() {
        return getUrl(R.string.path_payment_server);
    }

    public String getDownloadServerUrl() {
        return getUrl(R.string.path_download_server);
    }

    public String getUserProfileUrl() {
        return getUrl(R.string.path_user_profile);
    }

    public String getVersionCheckUrl() {
        return getUrl(R.string.path_version_check);
    }

    public String getActivityUrl() {
        return getUrl(R.string.path_activity);
    }

    public String getCouponUrl() {
        return getUrl(R.string.path_coupon);
    }

    /** The play ping's URL, without its query. */
    public String getPingUrl() {
        return getUrl(R.string.path_ping);
    }

    /**
     * Read from resources only; no preference can override it.
     */
    public String getAuthKey() {
        return context.getString(R.string.ixtania_auth_key);
    }

    /**
     * Query parameters appended to the ping URL, starting with "&".
     */
    public String getPingParams() {
        // Because it starts with "&", it belongs after a query that already has its first
        // parameter, not directly after getPingUrl.
        return context.getString(R.string.ixtania_ping_params);
    }

    /** Id of the queue the music "latest" list is read from. */
    public String getMusicLatestId() {
        return context.getString(R.string.queue_id_music_latest);
    }

    /** Id of the queue the music "featured" list is read from. */
    public String getMusicFeaturedId() {
        return context.getString(R.string.queue_id_music_featured);
    }

    /** Id of the queue the video "latest" list is read from. */
    public String getVideoLatestId() {
        return context.getString(R.string.queue_id_video_latest);
    }

    /**
     * The "message" of the server's JSON answer, or null when the answer has none or is not
     * JSON.
     */
    public String parseServerMessage(String response, Context context) {
        // Any parse failure, such as empty text or text that is not a JSON object, yields null
        // instead of an exception.
        try {
            JSONObject json = new JSONObject(response);
            return json.has("message") ? json.getString("message") : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The music categories the app last received (CacheStore), as {"response": {…}}; "{}" when none is kept. */
    public String getMusicCategoriesJson() {
        // A new CacheStore is made on each call, so the result reflects whatever it holds at that
        // moment.
        com.ixtania.myplay.activity.data.dao.ixtania.MusicCategoriesResponse categories =
                new com.ixtania.myplay.activity.data.CacheStore(context).getMusicCategories();
        // An empty JSON object rather than null, so callers can always parse the result.
        if (categories == null) {
            return "{}";
        }
        com.google.gson.JsonObject json = new com.google.gson.JsonObject();
        // Serialises the cached object with the default Gson from GsonProvider and nests it under
        // "response", e.g. {"response":{...}}.
        json.add("response", com.ixtania.myplay.activity.util.GsonProvider.getInstance()
                .getGson(com.ixtania.myplay.activity.util.GsonProvider.TYPE_DEFAULT).toJsonTree(categories));
        return json.toString();
    }
}
