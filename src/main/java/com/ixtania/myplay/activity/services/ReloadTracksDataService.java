/*
 * Walks the offline tracks one at a time on the worker thread and builds a minimal track MediaItem
 * for each, so that MediaDetailsParser can request its details with the save-offline option and
 * image rules built once up front. Each reply's "response_key_media_details" is serialized back to
 * JSON and saved under the track id, replacing the stored details. Requests run in sequence
 * through one ApiClient, and a failure for one track is logged without stopping the rest.
 */
package com.ixtania.myplay.activity.services;

import android.app.IntentService;
import android.content.Intent;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.PlayerOption;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.preferences.AppConfig;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.request.MediaDetailsParser;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.Logger;

import java.util.Map;

/**
 * Started after the language changed: fetches again the details of every track saved offline
 * and stores them in place of the old ones, so the offline screens show them in the new language.
 */
public class ReloadTracksDataService extends IntentService {

    public ReloadTracksDataService() {
        super("ReloadTracksDataService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppConfig config = AppConfig.getInstance(this);
        String userId = AppPreferences.getInstance(this).getUserId();
        // Built once for all tracks: the rules for 2, 3 and 1, joined by commas in that order.
        String images = ImageUrlHelper.buildImageRule(2, null) + ","
                + ImageUrlHelper.buildImageRule(3, null) + ","
                + ImageUrlHelper.buildImageRule(1, null);
        ApiClient client = new ApiClient();
        // With no cached tracks the loop does nothing and no request is sent.
        for (Track track : AudioCacheManager.getCachedTracks(this)) {
            // A track whose details cannot be fetched keeps the ones it has.
            try {
                // Only id, title, album name and the TRACK type are filled; every other field is
                // null or zero.
                MediaItem item = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(),
                        null, null, null, MediaType.TRACK.toString(), 0, 0, null);
                MediaDetailsParser request = new MediaDetailsParser(config.getServerUrl(),
                        config.getAuthKey(), userId, item, PlayerOption.OPTION_SAVE_OFFLINE, images);
                // Sending and parsing both happen on this thread; an exception at either step
                // skips the save for this track only.
                Map<String, Object> result = request.parseResponse(client.execute(request, this));
                // The id becomes text by concatenation, e.g. 123 becomes "123", so the details are
                // stored under the same key as the track.
                AudioCacheManager.saveMediaDetails(this, "" + track.getId(), MediaType.TRACK.toString(),
                        GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT)
                                .toJson(result.get("response_key_media_details")));
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }
}
