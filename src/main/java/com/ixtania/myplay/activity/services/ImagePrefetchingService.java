/*
 * Runs on the IntentService worker thread and waits for each image download in turn. The home
 * reply is parsed twice: once by HomeRequest, only as a check, and once by Gson into plain maps
 * and lists that collectImageUrls walks recursively. The reply is stored as the prefetch response
 * even when some downloads fail; the completed flag is rewritten on every run, and only a run with
 * no failures also records the date.
 */
package com.ixtania.myplay.activity.services;

import android.app.IntentService;
import android.content.Intent;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.data.CacheStore;
import com.ixtania.myplay.activity.data.preferences.AppConfig;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.request.HomeRequest;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Loads the images of the home page into the image cache ahead of the first visit. It loads the
 * home data, downloads every image it names ("image", "image_300"), keeps the reply as the
 * prefetch response and, when all went through, marks the prefetch done for today.
 */
public class ImagePrefetchingService extends IntentService {

	public ImagePrefetchingService() {
		super("ImagePrefetchingService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AppPreferences settings = AppPreferences.getInstance(this);
		HomeRequest request = new HomeRequest(this,
				AppConfig.getInstance(this).getServerUrl());
		try {
			ApiClient.ApiResponse response = new ApiClient().execute(request, this);
			// The parse fails on a reply that is not home data.
			request.parseResponse(response);
			Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
			// Gson turns the reply into nested maps, lists, strings, numbers and booleans, and
			// collectImageUrls tells only maps, lists and strings apart.
			Map<String, Object> reply = gson.fromJson(response.body,
					new TypeToken<Map<String, Object>>() {
					}.getType());

			List<String> urls = new ArrayList<String>();
			collectImageUrls(reply, urls);
			// Stays true when no URLs are found, so a home reply without images counts as a
			// complete prefetch.
			boolean completed = true;
			for (String url : urls) {
				try {
					// get() blocks this thread until Glide has downloaded the file or the load
					// fails; one failure marks the run incomplete but the loop goes on with the
					// next URL.
					Glide.with(getApplicationContext()).downloadOnly().load(url)
							.submit().get();
				} catch (Exception e) {
					completed = false;
					Logger.logException(e);
				}
			}

			// Stored whether or not every image arrived.
			new CacheStore(this).storePrefetchResponse(reply);
			settings.setImagePrefetchCompleted(completed);
			if (completed) {
				settings.setImagePrefetchDate(AppUtils.formatDate(
						System.currentTimeMillis(), ""));
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Adds the image URLs found anywhere in a parsed JSON value, each once.
	 */
	private static void collectImageUrls(Object value, List<String> urls) {
		if (value instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				Object child = entry.getValue();
				if (("image".equals(entry.getKey()) || "image_300".equals(entry.getKey()))
						&& child instanceof String) {
					String url = (String) child;
					// Only values starting with "http" are kept, which includes https, so relative
					// paths are skipped; contains keeps each URL once.
					if (url.startsWith("http") && !urls.contains(url)) {
						urls.add(url);
					}
				} else {
					collectImageUrls(child, urls);
				}
			}
		} else if (value instanceof List) {
			for (Object child : (List<?>) value) {
				collectImageUrls(child, urls);
			}
		}
	}
}
