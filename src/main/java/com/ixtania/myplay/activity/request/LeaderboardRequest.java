/*
 * Asks the server for a leaderboard with a GET and returns it wrapped in a ProfileLeaderboard,
 * together with the type and period that were requested. All query values come from the
 * constructor. buildUrl encodes the user id and the filter, sends the two enums by name, and
 * appends the device parameters. parseResponse decodes the body, takes the JSON element from
 * MediaResponseReader.read, and fills only leaderBoardUsers of a fresh ProfileLeaderboard.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.social.LeaderBoardUser;
import com.ixtania.myplay.activity.data.dao.ixtania.social.ProfileLeaderboard;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The top users by score (plays and favourites) among everyone or the user's friends, over the
 * last seven days or all time. The type and period asked for come back with the result. The
 * user is the one whose friends count (DataManager calls the argument scoreType; the leaderboard
 * screen passes its user id).
 */
public class LeaderboardRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    private final String userId;
    private final ProfileLeaderboard.TYPE type;
    private final ProfileLeaderboard.PERIOD period;
    private final String filter;

    public LeaderboardRequest(Context context, String serverUrl, String authKey, String userId,
                              ProfileLeaderboard.TYPE type, ProfileLeaderboard.PERIOD period,
                              String filter) {
        this.serverUrl = serverUrl;
        this.userId = userId;
        this.type = type;
        this.period = period;
        this.filter = filter;
    }

    @Override
    public int getRequestId() {
        return 200096;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        return serverUrl
                + "media/leaderboard?user_id=" + MediaResponseReader.encode(userId)
                + "&type=" + type.name().toLowerCase()
                + "&period=" + period.name().toLowerCase()
                + "&filter=" + MediaResponseReader.encode(filter)
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException {
        response.body = decodeBody(response.body);
        JsonElement data = MediaResponseReader.read(response);
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
        try {
            // A new ProfileLeaderboard is made for every answer; its other fields keep whatever
            // its constructor sets.
            ProfileLeaderboard leaderboard = new ProfileLeaderboard();
            // A null element leaves leaderBoardUsers null, not an empty list.
            leaderboard.leaderBoardUsers = gson.fromJson(data, new TypeToken<List<LeaderBoardUser>>() {
            }.getType());
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("result_key_profile_leaderboard", leaderboard);
            // The type and period are copied from the fields, not read from the answer, so a
            // receiver can match this result to the query that produced it even when several are
            // in flight.
            map.put("result_key_profile_leaderboard_type", type);
            map.put("result_key_profile_leaderboard_period", period);
            return map;
        } catch (JsonParseException e) {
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
