package com.ixtania.myplay.activity.player;

import android.support.v4.media.MediaMetadataCompat;

import java.util.concurrent.TimeUnit;

/**
 * Factory for generating track metadata in memory.
 */
public class MetadataFactory {

	/**
	 * Duration is converted to ms, e.g. 215 SECONDS gives 215000. The same art name fills both the
	 * album-art and display-icon URIs.
	 */
	@SuppressWarnings ("deprecation")
	public static MediaMetadataCompat createMetadata (String id, String title,
			String artist, String album, String genre, long duration,
			TimeUnit durationUnits, String localPath,
			int songNo,String art) {
		return new MediaMetadataCompat.Builder().putString(
				MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id)
				.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
				.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
				.putLong(MediaMetadataCompat.METADATA_KEY_DURATION,
						TimeUnit.MILLISECONDS.convert(duration, durationUnits))
				.putString(MediaMetadataCompat.METADATA_KEY_GENRE, genre)
				.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, buildArtworkUri(art))
				.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI,
						buildArtworkUri(art))
				.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
				.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, localPath)
				.build();
	}

	/**
	 * Builds a URI pointing to a drawable resource.
	 *
	 * @param resName Resource name to fetch.
	 * @return A URI for the drawable resource.
	 */
	private static String buildArtworkUri (String resName) {
		return "android.resource://com.ixtania.myplay.activity/drawable/" + resName;
	}
}
