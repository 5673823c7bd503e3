/*
 * Holds a process-wide set of followed artist ids that screens read and change through the static
 * methods, while each run of the service fetches the list again and replaces the set as a whole.
 * Every access to the set is synchronized on the set itself, so the worker thread's replacement
 * and reads or edits from other threads never interleave. A failed fetch or parse is only logged
 * and leaves the previous set as it was.
 */
package com.ixtania.myplay.activity.services;

import android.app.IntentService;
import android.content.Intent;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.preferences.AppConfig;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.request.ArtistProfileRequest;
import com.ixtania.myplay.activity.util.Logger;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the ids of the artists the user follows. Each start loads the list from the server
 * (the artist profile request) and replaces the kept ids with it; each follow or unfollow the
 * server confirms changes them at once.
 */
public class FavoriteArtistService extends IntentService {

	/**
	 * Static, so it outlives the service instance; it stays empty until the first successful run
	 * or setFollowing call.
	 */
	private static final Set<String> followedArtists = new HashSet<String>();

	public FavoriteArtistService() {
		super("FavoriteArtistService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AppConfig appConfig = AppConfig.getInstance(this);
		AppPreferences settings = AppPreferences.getInstance(this);
		ArtistProfileRequest request = new ArtistProfileRequest(this,
				appConfig.getServerUrl(), settings.getUserId(),
				settings.getArtistProfileFilter());
		try {
			ApiClient.ApiResponse response = new ApiClient().execute(request, this);
			Map<String, Object> result = request.parseResponse(response);
			@SuppressWarnings("unchecked")
			List<MediaItem> artists = (List<MediaItem>) result
					.get("result_key_object_media_items");
			// The new ids are gathered outside the lock, so readers wait only for the short swap
			// below.
			Set<String> ids = new HashSet<String>();
			// A reply without the media-items entry gives an empty set, which clears every kept
			// follow.
			if (artists != null) {
				for (MediaItem artist : artists) {
					// Ids are kept as text via String.valueOf, so callers of isFollowing and
					// setFollowing must pass the same form, e.g. id 42 as "42".
					ids.add(String.valueOf(artist.getId()));
				}
			}
			// Clear and addAll run under one lock, so a reader never sees the set half replaced.
			synchronized (followedArtists) {
				followedArtists.clear();
				followedArtists.addAll(ids);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Whether the artist with this id is among the followed artists last loaded.
	 */
	public static boolean isFollowing(String artistId) {
		synchronized (followedArtists) {
			return followedArtists.contains(artistId);
		}
	}

	/**
	 * Keeps a follow (true) or an unfollow (false) of the artist with this id.
	 */
	public static void setFollowing(String artistId, boolean following) {
		// Adding an id already kept, or removing one that is absent, leaves the set unchanged.
		synchronized (followedArtists) {
			if (following) {
				followedArtists.add(artistId);
			} else {
				followedArtists.remove(artistId);
			}
		}
	}
}
