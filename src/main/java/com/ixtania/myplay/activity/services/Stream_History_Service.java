/*
 * One run fetches the recently played list with the user's language parameter and hands it to
 * AudioCacheManager.saveContinueListening. An empty or missing list leaves the stored items as
 * they are, and any failure in the fetch, parse or save is only logged.
 */
package com.ixtania.myplay.activity.services;

import android.app.IntentService;
import android.content.Intent;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.preferences.AppConfig;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.request.RecentlyPlayedRequest;
import com.ixtania.myplay.activity.util.Logger;

import java.util.List;
import java.util.Map;

/**
 * Brings the user's stream history from the server into the continue-listening store. The
 * store tells the home screen ("action_continue_listening_updated"), which reloads its row.
 */
public class Stream_History_Service extends IntentService {

	public Stream_History_Service() {
		super("Stream_History_Service");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AppConfig appConfig = AppConfig.getInstance(this);
		AppPreferences settings = AppPreferences.getInstance(this);
		RecentlyPlayedRequest request = new RecentlyPlayedRequest(
				appConfig.getServerUrl(), settings.getLanguageParam());
		try {
			ApiClient.ApiResponse response = new ApiClient().execute(request, this);
			Map<String, Object> result = request.parseResponse(response);
			@SuppressWarnings("unchecked")
			List<ContinueListeningItem> items = (List<ContinueListeningItem>) result
					.get("result_key_stream_history");
			// An empty reply does not clear the store, so the home row keeps its last items
			// instead of going blank.
			if (items != null && items.size() > 0) {
				AudioCacheManager.saveContinueListening(this, items);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
}
