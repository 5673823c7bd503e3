/*
 * Static helpers that send app analytics to a Google Analytics tracker, and also to Appboy,
 * Crashlytics and CommonAnalytics. All methods share two static fields, analyticsInstance and
 * tracker, which initTracker creates from an Application. The timing, session and referrer methods
 * create them on demand when tracker is null; the event methods use tracker directly inside try
 * blocks that swallow exceptions, so a missing tracker means the hit is silently not sent.
 * startActivityTracking and endActivityTracking bracket an activity's visible life and are reached
 * through startSession/startContextSession and stopSession. Event labels that name a source screen
 * are rewritten to display names through toDisplayScreenName before sending.
 */
package com.ixtania.myplay.activity.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.appboy.Appboy;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.data.dao.ixtania.PromoUnit;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.vvproduction.jiosaavn.R;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsTracker {

	/**
	 * Assigned only by initTracker; startActivityTracking and endActivityTracking dereference it,
	 * so initTracker must have succeeded first.
	 */
	private static GoogleAnalytics	analyticsInstance;
	/**
	 * Set by initTracker and, when still null, by initAnalytics; the lazy-init methods test it to
	 * decide whether to call initTracker.
	 */
	private static Tracker			tracker;

	/**
	 * Keeps an existing tracker, otherwise builds one from analyticsInstance, which initTracker
	 * must already have set. The screen view is sent with setNewSession, so that hit starts a new
	 * Google Analytics session.
	 */
	public static final void initAnalytics() {
		if ( tracker == null ) {
			tracker = analyticsInstance.newTracker( R.xml.global_tracker );
		}
		tracker.send( new HitBuilders.ScreenViewBuilder().setNewSession().build() );
		Logger.logWarning( "Google Analytics::", "starts" );

	}

	public static final void startActivityTracking( Activity activity ) {
		analyticsInstance.reportActivityStart( activity );
	}

	/**
	 * Promo units with id -1 are skipped entirely. Two parameter maps are built: a string-valued
	 * one for Appboy and an object-valued one for CommonAnalytics, where the id keeps its numeric
	 * type. Any exception is handed to Logger instead of propagating to the caller.
	 */
	public static final void postPromoEvent( Activity activity, PromoUnit unit, String trackingEventName, String screenName ) {
		try {
			if ( unit.getId() != -1 ) {
				Map< String, String > params = new HashMap< String, String >();
				params.put( "BannerID", String.valueOf( unit.getId() ));
				params.put( "Banner_Name", unit.getName() );

				HashMap< String, Object > mFireBaseparams = new HashMap< String, Object >();
				mFireBaseparams.put( CommonAnalytics.keyBannerId, unit.getId() );
				mFireBaseparams.put( CommonAnalytics.keyBannerName, unit.getName() );

				// Only the exact name "banner_click" sends the Appboy and CommonAnalytics click
				// events; any other name, or null, is only written to the log.
				if ( !TextUtils.isEmpty( trackingEventName ) && trackingEventName.equals( "banner_click" ) ) {
					AppboyTracker.logEventWithProperties( activity, AppboyTracker.ClickedPromoUnit, params );
					CommonAnalytics.trackEvent( activity, CommonAnalytics.eventPromoUnitClicked, mFireBaseparams );
				}
				Logger.logMessage( "postPromoAppEvent :: " + unit.getId() + " :: " + unit.getName() + " :: "
								+ trackingEventName + " ::: " + screenName );
				Map< String, String > data = new HashMap< String, String >();
				data.put( "action", trackingEventName );
				data.put( "banner_id", String.valueOf( unit.getId() ));
				data.put( "banner_name", unit.getName() );
				data.put( "banner_location", screenName );
			}
		} catch ( Exception e ) {
			Logger.logException( e );
		}
	}

	/**
	 * The duration is whatever the caller passes in value and is sent without conversion. If
	 * initTracker fails and leaves tracker null, nothing is sent and the log line is skipped.
	 */
	public static final void logSongPlayTime( Activity activity, String mediaId, long value, String label ) {
		if ( tracker == null ) {
			initTracker( activity.getApplication() );
		}
		if ( tracker != null ) {
			Logger.logMessage( "logTimeEvent ::::::::::::::::: " + mediaId + " ::: " + value + " :: Name :::"
							+ label );
			// Timing hit with category "Song Play", the media id as the timing variable and the
			// caller's label.
			tracker.send( new HitBuilders.TimingBuilder().setCategory( "Song Play" ).setValue( value )
							.setVariable( mediaId ).setLabel( label ).build() );
		}
	}

	/**
	 * A null application leaves both fields unchanged. Every Exception or Error during setup is
	 * swallowed, so afterwards tracker may still be null; callers therefore test tracker again
	 * instead of assuming success. Each successful call replaces the existing tracker with a new
	 * one from the same config resource.
	 */
	public static final void initTracker( Application application ) {

		if ( application != null ) {
			try {
				analyticsInstance = GoogleAnalytics.getInstance( application );
				// Turns on the library's automatic activity reports for the whole application.
				analyticsInstance.enableAutoActivityReports( application );
				tracker = analyticsInstance.newTracker( R.xml.global_tracker );
			} catch ( Exception | Error e ) {
			}
		}
	}

	/**
	 * Writes the Appboy install tracking id to the Logger. On an Exception or Error, the message
	 * gets a failure marker and the error message. The final logMessage sits outside the try, so
	 * an exception there reaches the caller.
	 */
	public static void logAppLoginId( Context context ) {
		try {
			Logger.setVerboseEnabled( "App Login id Tracking:::::::" + Appboy.getInstance( context ).getInstallTrackingId(), true );
		} catch ( Exception e ) {
			Logger.logException( e );
			Logger.setVerboseEnabled( "Appboy event fail ::: App Login id Tracking:::::::" + Appboy.getInstance( context ).getInstallTrackingId()
							+ " :: " + e.getMessage(), true );
		} catch ( Error e ) {
			Logger.logError( e );
			Logger.setVerboseEnabled( "Appboy event fail01 ::: App Login id Tracking:::::::" + Appboy.getInstance( context ).getInstallTrackingId()
							+ " :: " + e.getMessage(), true );
		}
		Logger.logMessage( "App Login id Tracking:::::::" + Appboy.getInstance( context ).getInstallTrackingId() );
	}

	/**
	 * Call this method when activity starts
	 * 
	 * @param context
	 */
	public static final void startSession( Context context, Fragment fragment ) {
		// A context that is not an Activity skips all Google Analytics work and reaches only the
		// Crashlytics lines. A null context throws inside the try and is swallowed, so nothing at
		// all is recorded.
		try {
			if ( context instanceof Activity ) {
				if ( tracker == null ) {
					initTracker( ( (Activity) context ).getApplication() );
				}
				startActivityTracking( (Activity) context );

				// With a fragment the screen is only logged, by the fragment's simple class name.
				// Without one, the screen view uses the activity's fully qualified class name.
				if ( fragment != null ) {
					Logger.logInfo( "GA", "startSession " + fragment.getClass().getSimpleName() );
				} else {
					tracker.setScreenName( context.getClass().getName() );
					tracker.send( new HitBuilders.ScreenViewBuilder().build() );

					Logger.logInfo( "GA", "startSession " + context.getClass().getName() );
				}

			}

			// Crashlytics keeps a breadcrumb of each screen and overwrites "last_screen" with the
			// most recent one.
			Crashlytics.log( "screen: " + context.getClass().getName() );
			Crashlytics.setString( "last_screen", context.getClass().getName() );
		} catch ( Exception e ) {
		}
	}

	/**
	 * The IxtaniaId attribute is set in both branches, whether or not the user is logged in.
	 */
	public static void setLoginId( Context context, String id ) {
		// A logged-in user switches Appboy's user identity to id. Otherwise id is stored as a
		// custom attribute on the current anonymous user, and the identity does not change.
		if ( AppPreferences.getInstance( context ).isUserLoggedIn() ) {
			Appboy.getInstance( context ).changeUser( id );
			Logger.logMessage( "App Login id :::::::" + id );
		} else {
			Appboy.getInstance( context ).getCurrentUser().setCustomUserAttribute( AppboyTracker.NonLoggedInIxtaniaId, id );
		}
		AppboyTracker.setAttribute( context, AppboyTracker.IxtaniaId, id );

	}

	/**
	 * call this method when you wanted to log when an event when occurred.
	 * 
	 * @param category
	 *            The event's category
	 */
	public static final void logEvent( String category ) {
		// The action is always the fixed text "No Action". A null category sends no hit but is
		// still logged. The second call sits in its own try, so a failed hit does not stop it.
		try {
			if ( category != null ) {
				tracker.send( new HitBuilders.EventBuilder( category, "No Action" ).build() );
			}
			Logger.logInfo( "GA", "LogEvent" + category );
		} catch ( Exception e ) {
		}
		try {
			sendEventData( category, null );
		} catch ( Exception e ) {

		}
	}

	/**
	 * call this method when you wanted to log when an event when occurred.
	 * 
	 * @param category
	 *            The event's category
	 * @param action
	 *            The event's action
	 * @param label
	 *            The event's label
	 * @param eventValue
	 *            The event's value like play or other
	 */
	public static final void logEventWithValue( String category, String action, String label, long eventValue ) {
		// The label may be rewritten: when action is the Source action, a known source key becomes
		// its display name. For example, label "auto" becomes "Auto Play", while an unknown label
		// is kept as is. A value of 0 means no value is set on the hit, and an empty label means
		// no label is set, which gives four hit shapes.
		try {
			if ( category != null && action != null ) {
				if ( action.equals( AnalyticsKeys.EventAction.Source.toString() ) ) {
					label = AnalyticsTracker.toDisplayScreenName( label );
				}
				if ( eventValue != 0 ) {
					if ( !TextUtils.isEmpty( label ) ) {
						tracker.send( new HitBuilders.EventBuilder().setCategory( category ).setAction( action )
										.setLabel( label ).setValue( eventValue ).build() );
					} else {
						tracker.send( new HitBuilders.EventBuilder().setCategory( category ).setAction( action )
										.setValue( eventValue ).build() );
					}
				} else {
					if ( !TextUtils.isEmpty( label ) ) {
						tracker.send( new HitBuilders.EventBuilder().setCategory( category ).setAction( action )
										.setLabel( label ).build() );
					} else {
						tracker.send( new HitBuilders.EventBuilder().setCategory( category ).setAction( action ).build() );
					}
				}
			}
			Logger.logInfo( "GA", "LogEvent--" + action + " : " + category + " : " + label + ": " + eventValue );

		} catch ( Exception e ) {
		}
	}

	/**
	 * call this method when you wanted to log when an event when occurred.
	 * 
	 * @param category
	 *            The event's category
	 * @param action
	 *            The event's action
	 * @param label
	 *            The key of the event's label in params
	 * @param eventValue
	 *            The event's value like play or other
	 * @param params
	 *            The values to take the label from
	 */

	public static final void logEventWithMap( String category, String action, String label, long eventValue,
					Map< String, String > params ) {
		try {
			if ( category != null && action != null ) {
				// The label is looked up as params.get(label), so an absent key gives a null
				// label. The value is set even when it is 0. A null params map throws, which is
				// swallowed, so no hit is sent.
				tracker.send( new HitBuilders.EventBuilder().setCategory( category ).setAction( action )
								.setLabel( params.get( label ) ).setValue( eventValue ).build() );
			}
			Logger.logInfo( "GA", "LogEvent " + action + " : " + category + " : " + params + ":" + label + ": "
							+ eventValue );

		} catch ( Exception e ) {
		}
	}

	/**
	 * call this method when you wanted to log when an event when occurred.
	 * 
	 * @param category
	 *            The event's category
	 * @param action
	 *            The event's action
	 * @param eventData
	 *            The event's data, only logged
	 */

	public static final void logEventMap( String category, String action, Map< String, String > eventData ) {
		try {
			if ( category != null && action != null ) {
				// The hit carries only category and action.
				tracker.send( new HitBuilders.EventBuilder().setCategory( category ).setAction( action ).build() );
			}
			Logger.logInfo( "GA", "LogEvent " + action + " : " + category + " : " + eventData );

		} catch ( Exception e ) {
		}
	}

	/**
	 * call this method when you wanted to log when an event when occurred.
	 * 
	 * @param category
	 *            The event's category
	 * @param eventMap
	 *            The event's value mapped
	 */
	public static final void logEventData( String category, Map< String, String > eventMap ) {
		// One hit is sent per map entry, with the key as the action and the value as the label.
		// For example, {status=true} gives one hit with action "status" and label "true". The
		// order of hits follows the map's iteration order.
		try {
			if ( category != null && eventMap != null ) {
				for ( String key : eventMap.keySet() ) {
					tracker.send( new HitBuilders.EventBuilder().setCategory( category ).setAction( key )
									.setLabel( eventMap.get( key ) ).build() );
				}
			}
			Logger.logInfo( "GA", "LogEvent" + category + " :" + eventMap );
		} catch ( Exception e ) {
		}

		try {
			sendEventData( category, eventMap );
		} catch ( Exception e ) {

		}
	}

	public static final void logStatusEvent( String event, boolean status ) {
		String statusValue = "";
		try {
			Map< String, String > eventMap = new HashMap< String, String >();
			statusValue = status ? "true" : "false";
			eventMap.put( "status", statusValue );
			sendEventData( event, eventMap );
		} catch ( Exception e ) {

		}

	}

	private static final void sendEventData( String screenName, Map< String, String > data ) {
	}

	/**
	 * Returns the display name for a known source key. A null or empty name, or one that matches
	 * no key exactly, is returned unchanged. The isEmpty guard matters because a switch on a null
	 * String throws.
	 */
	private static String toDisplayScreenName( String screenName ) {
		if ( !TextUtils.isEmpty( screenName ) ) {
			switch ( screenName ) {
				case DISCOVERY:
					screenName = DISCOVERY_DISPLAY;
					break;
				// Two keys, "auto_play" and "auto", map to the same "Auto Play" display name.
				case AUTO_PLAY:
					screenName = AUTO_PLAY_DISPLAY;
					break;
				case AUTO:
					screenName = AUTO_PLAY_DISPLAY;
					break;
				case PLAYER_SIMILAR:
					screenName = PLAYER_SIMILAR_DISPLAY;
					break;
				case MUSIC_MORE:
					screenName = MUSIC_MORE_DISPLAY;
					break;
				case MY_FAVORITES:
					screenName = MY_FAVORITES_DISPLAY;
					break;
				case MY_PLAYLIST:
					screenName = MY_PLAYLIST_DISPLAY;
					break;
				case VIDEO_PLAYLIST:
					screenName = VIDEO_PLAYLIST_DISPLAY;
					break;
				case RADIO:
					screenName = RADIO_DISPLAY;
					break;
				case MOOD_RADIO:
					screenName = MOOD_RADIO_DISPLAY;
					break;
				case USER_PROFILE:
					screenName = USER_PROFILE_DISPLAY;
					break;
				case RECOMMENDED_SONG:
					screenName = RECOMMENDED_SONG_DISPLAY;
					break;
				case ERA_RADIO:
					screenName = ERA_RADIO_DISPLAY;
					break;
				case ARTIST_RADIO:
					screenName = ARTIST_RADIO_DISPLAY;
					break;
				case OFFLINE:
					screenName = OFFLINE_DISPLAY;
					break;
				case RECOMMENDED_ALBUM:
					screenName = RECOMMENDED_ALBUM_DISPLAY;
					break;
				case RECOMMENDED_PLAYLIST:
					screenName = RECOMMENDED_PLAYLIST_DISPLAY;
					break;
				case SIMILAR_ALBUM:
					screenName = SIMILAR_ALBUM_DISPLAY;
					break;
				case SIMILAR_PLAYLIST:
					screenName = SIMILAR_PLAYLIST_DISPLAY;
					break;
				case LIVE_RADIO:
					screenName = LIVE_RADIO_DISPLAY;
					break;
				case SPOTLIGHT:
					screenName = SPOTLIGHT_DISPLAY;
					break;
				case RECENTLY_PLAYED:
					screenName = RECENTLY_PLAYED_DISPLAY;
					break;
				// Four detail and music keys share the single display name "Music", so they cannot
				// be told apart in reports.
				case MUSIC:
				case SONG_DETAIL:
				case ALBUM_DETAIL:
				case PLAYLIST_DETAIL:
					screenName = MUSIC_DISPLAY;
					break;
				case ARTIST_DETAIL:
					screenName = ARTIST_DETAIL_DISPLAY;
					break;
				case VIDEO:
					screenName = VIDEO_DISPLAY;
					break;
				case VIDEO_ALBUM:
					screenName = VIDEO_ALBUM_DISPLAY;
					break;
				case NOTIFICATION:
					screenName = NOTIFICATION_DISPLAY;
					break;
				case PLAYER_ALBUM:
					screenName = PLAYER_ALBUM_DISPLAY;
					break;
				case DEEP_LINK:
					screenName = DEEP_LINK_DISPLAY;
					break;
				case SEARCH:
					screenName = SEARCH_DISPLAY;
					break;
				case PLAY_LIST_PAGE:
					screenName = PLAY_LIST_PAGE_DISPLAY;
					break;
				case VIDEO_PLAYLIST_MORE:
					screenName = VIDEO_PLAYLIST_MORE_DISPLAY;
					break;
				case VIDEO_BUCKET_MORE:
					screenName = VIDEO_BUCKET_MORE_DISPLAY;
					break;
				case VIDEO_BUCKET:
					screenName = VIDEO_BUCKET_DISPLAY;
					break;
				case HOME_PAGE_VIDEO_BUCKET:
					screenName = HOME_PAGE_VIDEO_BUCKET_DISPLAY;
					break;
				case SIMILAR_VIDEO:
					screenName = SIMILAR_VIDEO_DISPLAY;
					break;
				case OFFLINE_PLAYLIST:
					screenName = OFFLINE_PLAYLIST_DISPLAY;
					break;
				case OFFLINE_SONG:
					screenName = OFFLINE_SONG_DISPLAY;
					break;
				case OFFLINE_VIDEO:
					screenName = OFFLINE_VIDEO_DISPLAY;
					break;
				case SIMILAR_ARTIST:
					screenName = SIMILAR_ARTIST_DISPLAY;
					break;
				case ARTIST_SONGS:
					screenName = ARTIST_SONGS_DISPLAY;
					break;
				case ARTIST_PLAYLISTS:
					screenName = ARTIST_PLAYLISTS_DISPLAY;
					break;
				case ARTIST_ALBUMS:
					screenName = ARTIST_ALBUMS_DISPLAY;
					break;
				case RECOMMENDED_ARTIST_RADIO:
					screenName = RECOMMENDED_ARTIST_RADIO_DISPLAY;
					break;


			}
		}
		return screenName;

	}

	/**
	 * Pairs of source key and display name used by toDisplayScreenName. Keys match
	 * case-sensitively, so "Auto" is not translated.
	 */
	private static final String	DISCOVERY					= "discovery";
	private static final String	DISCOVERY_DISPLAY			= "Discover";
	private static final String	AUTO_PLAY					= "auto_play";
	private static final String	AUTO						= "auto";
	private static final String	AUTO_PLAY_DISPLAY			= "Auto Play";
	private static final String	PLAYER_SIMILAR				= "player_similar";
	private static final String	PLAYER_SIMILAR_DISPLAY		= "Similar";
	private static final String	MUSIC_MORE					= "music_more";
	private static final String	MUSIC_MORE_DISPLAY			= "Music - More";
	private static final String	MY_FAVORITES				= "my_favorites";
	private static final String	MY_FAVORITES_DISPLAY		= "My favorites";
	private static final String	MY_PLAYLIST					= "my_playlist";
	private static final String	MY_PLAYLIST_DISPLAY			= "My Playlist";
	private static final String	VIDEO_PLAYLIST				= "video_playlist";
	private static final String	VIDEO_PLAYLIST_DISPLAY		= "Video Playlist";
	private static final String	RADIO						= "radio";
	private static final String	RADIO_DISPLAY				= "Radio Page";
	private static final String	MOOD_RADIO					= "mood_radio";
	private static final String	MOOD_RADIO_DISPLAY			= "Mood Radio";
	private static final String	USER_PROFILE				= "userprofile";
	private static final String	USER_PROFILE_DISPLAY		= "User Profile";
	private static final String	RECOMMENDED_SONG			= "recommended_song";
	private static final String	RECOMMENDED_SONG_DISPLAY	= "Recommendation Bucket";
	private static final String	ERA_RADIO					= "era_radio";
	private static final String	ERA_RADIO_DISPLAY			= "Era Radio";
	private static final String	ARTIST_RADIO				= "artist_radio";
	private static final String	RECOMMENDED_ARTIST_RADIO	= "recommended_artist_radio";
	private static final String	ARTIST_RADIO_DISPLAY		= "Artist Radio";
	private static final String	RECOMMENDED_ARTIST_RADIO_DISPLAY		= "Recommended Artist Radio";
	private static final String	OFFLINE						= "offline";
	private static final String	OFFLINE_DISPLAY				= "Offline";
	private static final String	RECOMMENDED_ALBUM			= "recommended_album";
	private static final String	RECOMMENDED_ALBUM_DISPLAY	= "Recommended Album";
	private static final String	RECOMMENDED_PLAYLIST		= "recommended_playlist";
	private static final String	RECOMMENDED_PLAYLIST_DISPLAY	= "Recommended Playlist";
	private static final String	SIMILAR_ALBUM				= "similar_album";
	private static final String	SIMILAR_ALBUM_DISPLAY		= "Similar Album";
	private static final String	SIMILAR_PLAYLIST			= "similar_playlist";
	private static final String	SIMILAR_PLAYLIST_DISPLAY	= "Similar Playlist";
	private static final String	LIVE_RADIO					= "live_radio";
	private static final String	LIVE_RADIO_DISPLAY			= "Live Radio";
	private static final String	SPOTLIGHT					= "spotlight";
	private static final String	SPOTLIGHT_DISPLAY			= "Spotlight";
	private static final String	RECENTLY_PLAYED				= "recently_played";
	private static final String	RECENTLY_PLAYED_DISPLAY		= "Recently Played";
	private static final String	MUSIC						= "music";
	private static final String	MUSIC_DISPLAY				= "Music";
	private static final String	VIDEO						= "video";
	private static final String	VIDEO_DISPLAY				= "Videos";
	private static final String	VIDEO_ALBUM					= "videoalbum";
	private static final String	VIDEO_ALBUM_DISPLAY			= "Video Album";
	private static final String	NOTIFICATION				= "notification";
	private static final String	NOTIFICATION_DISPLAY		= "Notification";
	private static final String	PLAYER_ALBUM				= "playeralbum";
	private static final String	PLAYER_ALBUM_DISPLAY		= "Music Player Album";
	private static final String	DEEP_LINK					= "deeplink";
	private static final String	DEEP_LINK_DISPLAY			= "Deeplink";
	private static final String	SEARCH						= "search";
	private static final String	SEARCH_DISPLAY				= "Search";
	private static final String	PLAYLIST_DETAIL				= "playlist_detail";
	private static final String	SONG_DETAIL					= "song_detail";
	private static final String	ALBUM_DETAIL				= "album_detail";
	private static final String	ARTIST_DETAIL				= "artist_detail";
	private static final String	ARTIST_DETAIL_DISPLAY		= "Artist Detail";
	private static final String	PLAY_LIST_PAGE				= "playlist_page";
	private static final String	PLAY_LIST_PAGE_DISPLAY		= "Playlist Page";
	private static final String	VIDEO_PLAYLIST_MORE			= "video_playlist_more";
	private static final String	VIDEO_PLAYLIST_MORE_DISPLAY	= "Video Playlist More";
	private static final String	VIDEO_BUCKET_MORE			= "video_bucket_more";
	private static final String	VIDEO_BUCKET_MORE_DISPLAY	= "Video Bucket More";
	private static final String	VIDEO_BUCKET				= "video_bucket";
	private static final String	VIDEO_BUCKET_DISPLAY		= "Video Bucket";
	private static final String	HOME_PAGE_VIDEO_BUCKET			= "home_page_video_bucket";
	private static final String	HOME_PAGE_VIDEO_BUCKET_DISPLAY		= "Home Page Video Bucket";

	private static final String	SIMILAR_VIDEO				= "similar_video";
	private static final String	SIMILAR_VIDEO_DISPLAY		= "Similar Video";
	private static final String	OFFLINE_PLAYLIST			= "offline_playlist";
	private static final String	OFFLINE_PLAYLIST_DISPLAY	= "Offline Playlist";
	private static final String	OFFLINE_SONG				= "offline_song";
	private static final String	OFFLINE_SONG_DISPLAY		= "Offline Song";
	private static final String	OFFLINE_VIDEO				= "offline_video";
	private static final String	OFFLINE_VIDEO_DISPLAY		= "Offline Video";
	private static final String	SIMILAR_ARTIST				= "similar_artist";
	private static final String	SIMILAR_ARTIST_DISPLAY		= "Similar Artist";
	private static final String	ARTIST_SONGS				= "artist_songs";
	private static final String	ARTIST_SONGS_DISPLAY		= "Artist Songs";
	private static final String	ARTIST_PLAYLISTS			= "artist_playlists";
	private static final String	ARTIST_PLAYLISTS_DISPLAY	= "Artist Playlist";
	private static final String	ARTIST_ALBUMS				= "artist_albums";
	private static final String	ARTIST_ALBUMS_DISPLAY		= "Artist Album";

	/**
	 * Counterpart of startActivityTracking; it also needs analyticsInstance to have been set by
	 * initTracker.
	 */
	public static final void endActivityTracking( Activity activity ) {
		analyticsInstance.reportActivityStop( activity );
	}

	public static final void release() {
	}

	/**
	 * Same flow as logSongPlayTime, but uses the category "Detail Page". mediaId is written to the
	 * log as the page type and sent as the timing variable.
	 */
	public static final void logDetailPageTime( Activity activity, String mediaId, long value, String label ) {
		if ( tracker == null ) {
			initTracker( activity.getApplication() );
		}
		if ( tracker != null ) {
			Logger.logMessage( "logTimeEvent ::::::::::::::::: Detail Page ::: " + value + " :: Type :::" + mediaId
							+ " :: Name :::" + label );
			tracker.send( new HitBuilders.TimingBuilder().setCategory( "Detail Page" ).setValue( value )
							.setVariable( mediaId ).setLabel( label ).build() );
		}
	}

	/**
	 * Same as startSession without a fragment: every Activity gets a screen view under its fully
	 * qualified class name, and Crashlytics records the screen for any context.
	 */
	public static final void startContextSession( Context context ) {
		try {
			if ( context instanceof Activity ) {
				if ( tracker == null ) {
					initTracker( ( (Activity) context ).getApplication() );
				}
				startActivityTracking( (Activity) context );
				tracker.setScreenName( context.getClass().getName() );
				tracker.send( new HitBuilders.ScreenViewBuilder().build() );

				Logger.logInfo( "GA", "startSession " + context.getClass().getName() );
			}
			Crashlytics.log( "screen: " + context.getClass().getName() );
			Crashlytics.setString( "last_screen", context.getClass().getName() );

		} catch ( Exception e ) {
		}
	}

	/**
	 * Stores the fragment name under its own key, so it does not overwrite the activity name in
	 * "last_screen".
	 */
	public static void logFragmentScreen( Context context, String name ) {
		try {
			Crashlytics.setString( "last_screen_fragment", name );
			Crashlytics.log( "screen_fragment: " + name );
		} catch ( Exception e ) {

		}
	}

	/**
	 * Names the current screen, e.g. a fragment's, and sends one screen view under that name;
	 * startSession with a fragment sends none. Without a tracker nothing is sent.
	 */
	public static void setScreenName( String screenName ) {
		try {
			tracker.setScreenName( screenName );
			tracker.send( new HitBuilders.ScreenViewBuilder().build() );
		} catch ( Exception e ) {
		}
	}

	public static void sendStatus( String screenName, boolean status ) {

	}

	/**
	 * call this method when activity stops
	 * 
	 * @param context
	 */
	public static final void stopSession( Context context ) {
		// Contexts that are not activities are ignored. Exceptions are swallowed, including the
		// one thrown when analyticsInstance was never created.
		try {
			if ( context instanceof Activity ) {
				endActivityTracking( (Activity) context );
			}
		} catch ( Exception e ) {
		}
	}

	/**
	 * When the tracker is missing it is created from the context's application, so any context
	 * works, not only an Activity. The hit sets category and label but no action.
	 */
	public static final void logReferrerId( Context context, String id ) {
		if ( tracker == null ) {
			// If the application context is not an Application, null is passed and initTracker
			// does nothing, so the hit below is skipped.
			initTracker( context.getApplicationContext() instanceof Application ? (Application) context.getApplicationContext() : null );
		}
		if ( tracker != null ) {
			Logger.logMessage( "logTimeEvent ::::::::::::::::: ::: " + id );
			tracker.send( new HitBuilders.EventBuilder().setCategory( "Referrer_id" ).setLabel( id ).build() );
		}
	}

}
