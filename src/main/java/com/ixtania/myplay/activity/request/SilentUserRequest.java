/*
 * Asks the server for a user tied to this device's hardware id without a login, then keeps the
 * decoded answer text in private SharedPreferences so getStored can rebuild it later. buildUrl
 * must run before parseResponse, because buildUrl captures the Context that parseResponse needs
 * for storage and for saving the country id. The result map carries both the parsed LoginResponse
 * and its JSON text.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.LoginResponse;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers this device's user without a login, and keeps the answer for {@link #getStored}.
 */
public class SilentUserRequest extends IxtaniaRequestBase {

    /**
     * The preference file and key shared by parseResponse, which writes the answer, and getStored,
     * which reads it back.
     */
    private static final String PREFERENCES_NAME = "silent_user";
    private static final String KEY_USER = "user";

    private final String serverUrl;
    private final String userId;
    private Context context;

    public SilentUserRequest(String serverUrl, String userId) {
        this.serverUrl = serverUrl;
        this.userId = userId;
    }

    /**
     * The silent user last answered, or null before any.
     */
    public static LoginResponse getStored(Context context) {
        String json = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString(KEY_USER, null);
        // The stored text is the decoded body exactly as parseResponse saved it, so the same Gson
        // setup parses it back into a LoginResponse.
        return json == null ? null : GsonProvider.getInstance()
                .getGson(GsonProvider.TYPE_DEFAULT).fromJson(json, LoginResponse.class);
    }

    @Override
    public int getRequestId() {
        return 200091;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // Kept for parseResponse, which stores the user.
        this.context = context;
        // AccountReplies.form takes name and value arguments in pairs. The hardware id is read
        // from DeviceInfo when the URL is built.
        return serverUrl + "account/silent_user?" + AccountReplies.form("user_id", userId,
                "hardware_id", DeviceInfo.getInstance(context).getHardwareId())
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkRequestException, ApiException {
        response.body = decodeBody(response.body);
        // If parseDone throws, none of the storing below runs, so a failed answer leaves the
        // previously stored user in place.
        LoginResponse user = AccountReplies.parseDone(response, LoginResponse.class);
        SharedPreferences.Editor editor = context
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        // The decoded text is stored as received, not re-serialized from the object. apply queues
        // the write to disk rather than waiting for it.
        editor.putString(KEY_USER, response.body).apply();
        // the country the server places the device in, which the home's section row reads
        AppPreferences.getInstance(context).setCountryId(user.getCountryId());
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("response_key_login", user);
        result.put("response_key_json", response.body);
        return result;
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
