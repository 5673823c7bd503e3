/*
 * Builds property maps for analytics events and user attributes and passes them to the analytics
 * back ends. Event methods fill a fresh HashMap, or pass null, and hand it to the private
 * sendEvent, which records it with ProfileTracker, then AmplitudeTracker, then writes a debug log
 * line. Stream events also go to Analytics, and some search and bucket events go to IxtaniaTracker
 * too. The attribute setters write the same name and value to both ProfileTracker and
 * AmplitudeTracker. trackStreamEvent is the richest path: when a track lacks details it fetches
 * them on a background executor and then calls itself again with loading switched off, so the
 * event is sent once, possibly from another thread.
 */
package com.ixtania.myplay.activity.util.analytics;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.BackgroundExecutor;
import com.ixtania.myplay.activity.api.exception.ApiRequestException;
import com.ixtania.myplay.activity.api.exception.ApiResponseException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.preferences.AppConfig;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.request.MediaDetailsParser;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.util.Analytics;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.ScreenTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holder of static tracking calls; every field and method is static, so callers use it without an
 * instance.
 */
public class CommonAnalytics {

    /**
     * Event names. These fields are public and not final, so any code can reassign them;
     * trackStreamEvent and trackEvent compare the incoming name to eventStream with equals, so
     * reassigning it changes which events get the stream-only properties.
     */
    public static String eventStream = "Stream";
    public static String eventOfflinedSong = "Offlined Song";
    public static String eventStreamStart = "Stream Start";
    public static String eventPromoUnitClicked = "Clicked on Promo Unit";
    public static String eventRegistrationSuccess = "registration_success";
    public static String eventRegistrationStart = "registration_start";
    public static String eventSkip = "skip";
    public static String eventRegisterTapped = "Registration - tapped on register here";
    public static String eventForgotPassword = "forgot password";
    public static String eventRegNameFilled = "Registration - Name Filled";
    public static String eventRegEmailFilled = "Registration - Email Filled";
    public static String eventRegPasswordFilled = "Registration - Password Filled";
    public static String eventRegPasswordConfirmFilled = "Registration - Password confirmation Filled";
    public static String eventRegError = "Registration - Error";

    /**
     * Property keys for the event maps. Several methods put the same text as literals, for example
     * "Content ID" or "Source", so changing a constant here renames the key only in the methods
     * that use the constant.
     */
    public static String keySource = "Source";
    public static String keyContentId = "Content ID";
    public static String keyLabel = "Label";
    public static String keyAlbumId = "Album ID";
    public static String keyPlaylistId = "Playlist ID";
    public static String keyLastSource = "Last Source";
    public static String keyBucketName = "Bucket Name";
    public static String keySongName = "Song Name";
    public static String keySourceName = "Source Name";
    public static String keyPlaylistName = "Playlist Name";
    public static String keyOriginalAlbumName = "Original Album Name";
    public static String keyAlbumName = "Album Name";
    public static String keySinger = "Singer";
    public static String keyGenre = "Genre";
    public static String keySubGenre = "Sub Genre";
    public static String keyMood = "Mood";
    public static String keyReleaseYear = "Year of release";
    public static String keyTempo = "Tempo";
    public static String keyActor = "Actor";
    public static String keyComposer = "Music Director/Composer";
    public static String keyLyricist = "Lyricist";
    public static String keyLanguage = "Language";
    public static String keyConnectionType = "Connection Type";
    public static String keyLoginStatus = "Login Status";
    public static String keyAudioQuality = "Audio Quality";
    public static String keyDownloadQuality = "Download Quality";
    public static String keySubscriptionStatus = "Subscription Status";
    public static String keyConsumptionType = "Consumption Type";
    public static String keyContentType = "Content Type";
    public static String keyDuration = "duration";
    public static String keyBufferTime = "Buffer Time";
    public static String keyCastStartTime = "Cast Start Time";
    public static String keyPercentCompletion = "Percentage Completion";
    public static String keyDeviceModel = "Device model";
    public static String keyDeviceBrand = "Device Brand";
    public static String streamStartLabel = "Stream Start";
    public static String keyBannerId = "BannerID";
    public static String keyBannerName = "Banner_Name";
    public static String keyMethod = "method";
    public static String valueLogin = "login";
    public static String keyErrorType = "Error Type";

    /**
     * Property values: Logged in and Silent are the only two login statuses trackStreamEvent
     * reports, and valueVideo decides in trackStreamEvent and fetchTrackDetailsThenTrack whether
     * video or audio settings are used.
     */
    public static String valueLoggedIn = "Logged in";
    public static String valueSilent = "Silent";
    public static String valueLoggedOut = "Logged out";
    public static String valueOffline = "Offline";
    public static String valueOnline = "Online";
    public static String valueLocal = "Local";
    public static String valueAudio = "Audio";
    public static String valueVideo = "Video";
    public static String valueRadio = "Radio";
    public static String valueMusicTv = "music_tv";
    public static String valueSimilarTab = "Similar Tab";
    public static String valueTopSongs = "Top Songs";
    public static String valueAlbums = "Albums";
    public static String valuePlaylists = "Playlists";
    public static String valueVideos = "Videos";
    public static String valueArtists = "Artists";

    /**
     * Maps a quality setting to a label by exact match: 32 gives Low, 128 High, 320 HD and 1 Auto;
     * any other value, such as 64 or 0, falls through to Medium. trackStreamEvent uses it for both
     * streaming and download quality.
     */
    public static String qualityLabel(int bitrate) {
        if (bitrate == 32)
            return "Low";
        if (bitrate == 128)
            return "High";
        if (bitrate == 320)
            return "HD";
        if (bitrate == 1)
            return "Auto";
        return "Medium";
    }

    /**
     * Returns played time as a whole-number percentage string of the duration. durationTime is
     * divided by 1000 in long arithmetic before it becomes a double, so the remainder is dropped:
     * 240500 becomes 240.0. With playedTime 60 the result is 60 / 240 * 100 = 25.0, returned as
     * "25". playedTime is thus measured against durationTime scaled down by a thousand.
     */
    public static String durationToPercentage(long playedTime, long durationTime) {
        double a = durationTime / 1000L;
        double b = (double) playedTime;
        // A durationTime below 1000 makes the divisor 0.0; double division then yields infinity or
        // NaN instead of throwing, and that value is still rounded and cast.
        double result = (((b - 0) / (a - 0)) * 100);
        int percentage = (int) (Math.round(result));
        Logger.logMessage("getDurationToPercentage ::: " + a + " :: " + b + " :: " + result + " :: " + percentage);
        return String.valueOf(percentage);
    }

    /**
     * Maps a track's source and source section to a fixed source label, or returns null when no
     * rule matches. Groups are tested in order: search, favourites, auto, similar tab; the first
     * group whose source or section matches decides. Any exception, such as a null source or
     * section making equals throw, is printed and also yields null.
     */
    public static String resolveSourceType(Track track) {
        try {
            if (track.getSource().equals(AnalyticsKeys.ScreenSource.search.toString()) || track.getSource().equals(AnalyticsKeys.FlurrySection.Search.toString()) ||
                    track.getSourceSection().equals(AnalyticsKeys.ScreenSource.search.toString()) || track.getSourceSection().equals(AnalyticsKeys.FlurrySection.Search.toString())) {

                // Within search, only playlist, album and track types have a label; any other
                // media type leaves the branch and reaches the null return.
                if (track.getMediaType() == MediaType.PLAYLIST) {
                    return AnalyticsKeys.SourceLabel.Search_Playlists.toString();
                } else if (track.getMediaType() == MediaType.ALBUM) {
                    return AnalyticsKeys.SourceLabel.Search_Albums.toString();
                } else if (track.getMediaType() == MediaType.TRACK) {
                    return AnalyticsKeys.SourceLabel.Search_Songs.toString();
                }

            } else if (track.getSource().equals(AnalyticsKeys.ScreenSource.favorites.toString()) ||
                    track.getSourceSection().equals(AnalyticsKeys.ScreenSource.favorites.toString()) ||
                    track.getSource().equals(AnalyticsKeys.ScreenSource.my_favorites_albums.toString()) ||
                    track.getSource().equals(AnalyticsKeys.ScreenSource.my_favorites_artists.toString()) ||
                    track.getSource().equals(AnalyticsKeys.ScreenSource.my_favorites_playlists.toString()) ||
                    track.getSource().equals(AnalyticsKeys.ScreenSource.my_favorites_songs.toString()) ||
                    track.getSource().equals(AnalyticsKeys.ScreenSource.my_favorites_video_playlists.toString()) ||
                    track.getSource().equals(AnalyticsKeys.ScreenSource.my_favorites_videos.toString())) {

                // The artist test comes first and also matches on the my_favorites_artists source
                // alone, so that source gives Favorite_Artists whatever the media type.
                if (track.getMediaType() == MediaType.ARTIST_OLD || track.getSource().equals(AnalyticsKeys.ScreenSource.my_favorites_artists.toString())) {
                    return AnalyticsKeys.SourceLabel.Favorite_Artists.toString();
                } else if (track.getMediaType() == MediaType.PLAYLIST) {
                    return AnalyticsKeys.SourceLabel.Favorite_Playlists.toString();
                } else if (track.getMediaType() == MediaType.ALBUM) {
                    return AnalyticsKeys.SourceLabel.Favorite_Albums.toString();
                } else if (track.getMediaType() == MediaType.TRACK) {
                    return AnalyticsKeys.SourceLabel.Favorite_Songs.toString();
                }

            } else if (track.getSource().equals(AnalyticsKeys.ScreenSource.auto.toString()) || track.getSourceSection().equals(AnalyticsKeys.ScreenSource.auto.toString())) {
                return AnalyticsKeys.SourceLabel.Auto.toString();

            } else if (track.getSource().equals(AnalyticsKeys.ScreenSource.similar_tab.toString()) || track.getSourceSection().equals(AnalyticsKeys.ScreenSource.similar_tab.toString())) {
                return AnalyticsKeys.SourceLabel.Similar_Tab.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Returns defualtSource unless the track has a non-empty source and resolveSourceType finds a
     * label for it; a search-sourced album, for instance, yields the Search_Albums label instead
     * of the default. The track must not be null.
     */
    public static String resolveSource(Track track, String defualtSource) {
        String source = defualtSource;
        if (!TextUtils.isEmpty(track.getSource())) {
            String type = resolveSourceType(track);
            if (!TextUtils.isEmpty(type)) {
                source = type;
            }
        }
        return source;
    }

    /**
     * Joins the strings with ", ", keeping only the first copy of each in first-seen order:
     * ["home", "radio_mood", "home"] gives "home, radio_mood". An empty list gives an empty
     * string.
     */
    public static String joinUniqueValues(List<String> list) {
        List<String> listUnique = new ArrayList<>();
        StringBuilder wholeString = new StringBuilder();
        for (String data : list) {
            if (!listUnique.contains(data)) {
                wholeString.append(data).append(", ");
                listUnique.add(data);
            }
        }
        // Each kept value is followed by ", "; the regex removes the one left after the last
        // value.
        return wholeString.toString().replaceAll(", $", "");
    }

    /**
     * Sends a Stream event for locally stored audio with only consumption and content type set. It
     * goes through sendEvent alone, unlike trackStreamEvent and trackEvent, which also pass stream
     * events to Analytics.logStreamEvent.
     */
    public static final void trackLocalStream() {
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("Consumption Type", "Local");
        eventMap.put("Content Type", "Audio");
        sendEvent("Stream", eventMap);
    }

    /**
     * Two overloads share this name: this one, chosen when the argument's static type is
     * Application, initializes ProfileTracker, while the Context overload below resets the
     * profile. A caller holding an Application typed as Context gets the reset, not the
     * initialization.
     */
    public static final void initialize(Application application) {
        ProfileTracker.initializeWith(application);
    }


    public static void initialize(Context context) {
        ProfileTracker.resetProfile(context);
    }

    /**
     * Sets the profile id, then increments the Amplitude counter for it; if the first call throws,
     * the second is skipped, and the exception is logged rather than passed to the caller.
     */
    public static void setUserIdentity(Context context, String id) {
        try {
            ProfileTracker.setProfileString(context, id);
            AmplitudeTracker.incrementCounter(id);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Convenience form that allows a background details fetch when the track has none.
     */
    public static final void trackStreamEvent(final android.content.Context context, final String eventName, final Track track, final long playedTime,
                                              final long durationTime, final String contentType, final String consumptionType) {
        trackStreamEvent(context, eventName, track, playedTime, durationTime, contentType, consumptionType, true);
    }

    /**
     * Builds and sends a playback or download event for one track; a null event name or track
     * sends nothing. When isLoadDetails is true and track.details is null, the work goes to
     * fetchTrackDetailsThenTrack, which calls back here with isLoadDetails false, so at most one
     * fetch happens per call. Otherwise it fills source, id and detail properties, adds
     * stream-only or download-only properties depending on whether eventName equals eventStream,
     * then sends the map.
     */
    public static final void trackStreamEvent(final android.content.Context context, final String eventName, final Track track, final long playedTime,
                                       final long durationTime, final String contentType, final String consumptionType, boolean isLoadDetails) {

        HashMap<String, Object> eventMap = new HashMap<>();

        if (eventName == null) {
            return;
        }

        // DataManager is obtained before the track check; it is read only in the Stream branch,
        // for the device model.
        DataManager dataManager = DataManager.getInstance(context);

        if (track == null) {
            return;
        }

        if (isLoadDetails && track.details == null) {
            fetchTrackDetailsThenTrack(context, eventName, track, playedTime, durationTime, contentType, consumptionType);
        } else {

            AppPreferences appPreferences = AppPreferences.getInstance(context);

            // Tags are copied into a new list, so the additions and clearing below leave the
            // track's own tag list unchanged.
            if (track.getTags() != null && track.getTags().size() > 0) {
                List<String> data = new ArrayList<String>();
                data.addAll(track.getTags());

                // The playback source decides how the tag path ends: radio, recommendation and
                // discover-player sources are appended, while notification, discover and auto_play
                // replace the whole path. For tags [home, trending] and source radio_mood, data
                // becomes [home, trending, radio_mood]; with notification it becomes
                // [notification].
                String lastSource = PlayerService.getPlaybackSource(track, track.getSource());
                if (!TextUtils.isEmpty(lastSource)) {
                    if (lastSource.equals("radio_mood") ||
                            lastSource.equals("radio_artist") ||
                            lastSource.equals("radio_era") ||
                            lastSource.equals("recommended_songs") ||
                            lastSource.equals("discover_player_right")) {
                        data.add(lastSource);
                    } else if (lastSource.equals("notification") ||
                            lastSource.equals("discover") ||
                            lastSource.equals("auto_play")) {
                        data.clear();
                        data.add(lastSource);
                    }
                }

                // data is never empty here, because the tags were non-empty and clearing is always
                // followed by an add. A Stream event gets the de-duplicated path as Source and its
                // final entry as Last Source; other events get only the final entry as Source.
                if (eventName.equals(eventStream)) {
                    eventMap.put(keySource, joinUniqueValues(data));
                    eventMap.put(keyLastSource, data.get(data.size() - 1));
                } else {
                    eventMap.put(keySource, data.get(data.size() - 1));
                }

            } else if (!TextUtils.isEmpty(track.getSourcePath())) {
                // Without tags the source path serves as Source and, for Stream events, as Last
                // Source; with neither tags nor path, no Source is set at this point.
                eventMap.put(keySource, track.getSourcePath());
                if (eventName.equals(eventStream)) {
                    eventMap.put(keyLastSource, track.getSourcePath());
                }
            }

            // Zero ids are treated as absent and left out of the map.
            if (track.getId() != 0)
                eventMap.put(keyContentId, track.getId());
            if (track.getAlbumId() != 0)
                eventMap.put(keyAlbumId, track.getAlbumId());

            // Detail properties are added only when non-empty. This block is skipped when details
            // are still null because the background fetch failed or loading was switched off.
            if (track.details != null) {
                if (!TextUtils.isEmpty(track.details.getTitle())) {
                    eventMap.put(keySongName, track.details.getTitle());
                }
                if (!TextUtils.isEmpty(track.details.getAlbumName())) {
                    // The same album name goes under Original Album Name for Stream events and
                    // under Album Name for all others.
                    eventMap.put(eventName.equals(eventStream) ? keyOriginalAlbumName : keyAlbumName, track.details.getAlbumName());
                }
                if (!TextUtils.isEmpty(track.details.getTempo())) {
                    eventMap.put(keyTempo, track.details.getTempo());
                }
                if (!TextUtils.isEmpty(track.details.getSingers())) {
                    eventMap.put(keySinger, track.details.getSingers());
                }
                if (!TextUtils.isEmpty(track.details.getGenre())) {
                    eventMap.put(keyGenre, track.details.getGenre());
                }
                if (!TextUtils.isEmpty(track.details.getSubGenre())) {
                    eventMap.put(keySubGenre, track.details.getSubGenre());
                }
                if (!TextUtils.isEmpty(track.details.getMood())) {
                    eventMap.put(keyMood, track.details.getMood());
                }
                if (!TextUtils.isEmpty(track.details.getLanguage())) {
                    eventMap.put(keyLanguage, track.details.getLanguage());
                }
                if (!TextUtils.isEmpty(track.details.getReleaseYear())) {
                    eventMap.put(keyReleaseYear, track.details.getReleaseYear());
                }

                if (!TextUtils.isEmpty(track.details.getCast())) {
                    eventMap.put(keyActor, track.details.getCast());
                }
                if (!TextUtils.isEmpty(track.details.getMusicDirector())) {
                    eventMap.put(keyComposer, track.details.getMusicDirector());
                }
                if (!TextUtils.isEmpty(track.details.getLyricist())) {
                    eventMap.put(keyLyricist, track.details.getLyricist());
                }
            }

            // Everything in this block applies to Stream events only; download and other events
            // take the else branch.
            if (eventName.equals(eventStream)) {
                if (track.details != null && !TextUtils.isEmpty(track.details.getLabel())) {
                    eventMap.put(keyLabel, track.details.getLabel());
                }
                if (!TextUtils.isEmpty(track.getBucketName())) {
                    eventMap.put(keyBucketName, track.getBucketName());
                }

                // A playlist track is expected to carry its playlist MediaItem as its tag; the
                // cast is attempted only for the PLAYLIST media type with a non-null tag.
                if (track.getTag() != null && track.getMediaType() == MediaType.PLAYLIST) {
                    eventMap.put(keyPlaylistId, ((MediaItem) track.getTag()).getId());
                    if (!TextUtils.isEmpty(((MediaItem) track.getTag()).getTitle())) {
                        eventMap.put(keyPlaylistName, ((MediaItem) track.getTag()).getTitle());
                    }
                }

                // Source Name prefers the source name over the source title; either one is the
                // default that resolveSource may replace with a section label such as
                // Search_Songs.
                if (!TextUtils.isEmpty(track.getSourceName())) {
                    eventMap.put(keySourceName, resolveSource(track, track.getSourceName()));
                } else if (!TextUtils.isEmpty(track.getSourceTitle())) {
                    eventMap.put(keySourceName, resolveSource(track, track.getSourceTitle()));
                }

                // Trial is checked before the paid plan, so a user with both flags reports Free
                // Trial; with neither the value stays Free.
                String subscriptionStatus = "Free";
                if (appPreferences != null & appPreferences.isUserHasTrialSubscriptionPlan())
                    subscriptionStatus = "Free Trial";
                else if (appPreferences != null && appPreferences.isUserHasSubscriptionPlan())
                    subscriptionStatus = "PRO";
                eventMap.put(keySubscriptionStatus, subscriptionStatus);

                // Connection type is added only when AppUtils reports a non-empty value.
                String connectionType = AppUtils.getNetworkType(context);
                if (!TextUtils.isEmpty(connectionType)) {
                    eventMap.put(keyConnectionType, connectionType);
                }

                // A user who is not logged in is reported as Silent rather than Logged out.
                if (appPreferences != null & appPreferences.isUserLoggedIn())
                    eventMap.put(keyLoginStatus, valueLoggedIn);
                else
                    eventMap.put(keyLoginStatus, valueSilent);

                if (!TextUtils.isEmpty(consumptionType)) {
                    eventMap.put(keyConsumptionType, consumptionType);
                }

                // duration carries the raw playedTime, while Percentage Completion below is that
                // same time measured against durationTime.
                eventMap.put(keyDuration, playedTime);
                if (!TextUtils.isEmpty(dataManager.getDeviceInfo().getBuildModel()))
                    eventMap.put(keyDeviceModel, dataManager.getDeviceInfo().getBuildModel());
                eventMap.put(keyDeviceBrand, android.os.Build.MANUFACTURER);

                if (appPreferences != null) {
                    String auidoQuality = qualityLabel(appPreferences.getStreamingQuality());
                    eventMap.put(keyAudioQuality, auidoQuality);
                }
                eventMap.put(keyPercentCompletion, durationToPercentage(playedTime, durationTime));

            } else {

                // Download events take the video or audio download quality depending on
                // contentType, which must be non-null here because equals is called on it.
                if (appPreferences != null) {

                    String downloadQuality = "";
                    if (contentType.equals(CommonAnalytics.valueVideo)) {
                        downloadQuality = qualityLabel(appPreferences.getVideoDownloadQuality());
                    } else {
                        downloadQuality = qualityLabel(appPreferences.getAudioDownloadQuality());
                    }
                    eventMap.put(keyDownloadQuality, downloadQuality);
                }

                // A non-empty download source overwrites any Source set from tags or the source
                // path above, since HashMap.put replaces the earlier value.
                if (!TextUtils.isEmpty(track.getDownloadSource())) {
                    eventMap.put(keySource, track.getDownloadSource());
                }
            }

            // Content Type is always put, even when contentType is null, as HashMap accepts null
            // values.
            eventMap.put(keyContentType, contentType);
            sendEvent(eventName, eventMap);

            // Only Stream events also go to Analytics, with the same map that was just sent.
            if (eventName.equals(eventStream)) {
                Analytics.logStreamEvent(context, eventMap);
            }
        }
    }

    /**
     * Sets a string user property on both trackers and logs it; an empty name or value skips all
     * three steps.
     */
    public static final void setAttribute(Context context, String attributeName, String arg1) {

        if (!TextUtils.isEmpty(attributeName) && !TextUtils.isEmpty(arg1)) {
            ProfileTracker.setProfileValue(attributeName, arg1);
            AmplitudeTracker.setStringUserProperty(context, attributeName, arg1);
            Logger.logMessage("CommonAnalytics :: attributeName = [" + attributeName + "], arg1 = [" + arg1 + "]");
        }
    }

    /**
     * Sends a prebuilt map under any event name; empty names and null maps are dropped. As in
     * trackStreamEvent, a Stream event is also passed to Analytics.
     */
    public static final void trackEvent(Context context, String eventName, HashMap<String, Object> eventMap) {
        if (!TextUtils.isEmpty(eventName) && eventMap != null) {
            sendEvent(eventName, eventMap);
            if (eventName.equals(eventStream)) {
                Analytics.logStreamEvent(context, eventMap);
            }
        }
    }

    /**
     * Boolean variant: only the name must be non-empty. ProfileTracker receives the boxed Boolean,
     * AmplitudeTracker the primitive.
     */
    public static final void setAttribute(Context context, String attributeName, boolean arg1) {
        if (!TextUtils.isEmpty(attributeName)) {
            ProfileTracker.setProfileValue(attributeName, Boolean.valueOf(arg1));
            AmplitudeTracker.setBooleanUserProperty(context, attributeName, arg1);
            Logger.logMessage("CommonAnalytics :: attributeName = [" + attributeName + "], arg1 = [" + arg1 + "]");
        }
    }


    /**
     * Sends a Favourited event whose fields depend on type, which also fixes how object and
     * object2 are cast. A missing source falls back to the current screen. A wrong object type, or
     * a null where a value is read, throws; the catch logs it and no event is sent. Types not
     * listed, and a null type, send nothing.
     */
    public static final void trackFavourite(MediaType type, Object object, Object object2, String source) {
        HashMap<String, Object> eventMap = new HashMap<>();
        if (TextUtils.isEmpty(source))
            source = ScreenTracker.getCurrentScreen();
        try {
            if (type == MediaType.VIDEO_PLAYLIST) {
                // For video playlists object is read as a MediaItem and must not be null.
                MediaItem videoPlaylist = (MediaItem) object;
                eventMap.put("Content ID", videoPlaylist.getId());
                if (!TextUtils.isEmpty(type.toString()))
                    eventMap.put("Category", MediaType.getMediaItemName(type));
                if (!TextUtils.isEmpty(videoPlaylist.getTitle()))
                    eventMap.put("Name", videoPlaylist.getTitle());
                if (!TextUtils.isEmpty(videoPlaylist.getLanguage()))
                    eventMap.put("Language", videoPlaylist.getLanguage());
                if (!TextUtils.isEmpty(source))
                    eventMap.put("Source", source);
                sendEvent("Favourited", eventMap);

            } else if (type == MediaType.ALBUM || type == MediaType.PLAYLIST) {

                // Albums and playlists prefer full set details in object; when object is null a
                // MediaItem in object2 is used instead, and if neither is available nothing is
                // sent.
                MediaSetDetails mediaSetDetails = (MediaSetDetails) object;
                if (mediaSetDetails != null) {
                    eventMap.put("Content ID", mediaSetDetails.getId());
                    if (!TextUtils.isEmpty(type.toString()))
                        eventMap.put("Category", MediaType.getMediaItemName(type));
                    if (!TextUtils.isEmpty(mediaSetDetails.getTitle()))
                        eventMap.put("Name", mediaSetDetails.getTitle());
                    if (!TextUtils.isEmpty(mediaSetDetails.getLanguage()))
                        eventMap.put("Language", mediaSetDetails.getLanguage());
                    if (!TextUtils.isEmpty(mediaSetDetails.getReleaseYear()))
                        eventMap.put("Year of release", mediaSetDetails.getReleaseYear());

                    if (!TextUtils.isEmpty(source))
                        eventMap.put("Source", source);

                    sendEvent("Favourited", eventMap);

                } else if (object2 != null && object2 instanceof MediaItem) {

                    MediaItem mediaItem = (MediaItem) object2;
                    eventMap.put("Content ID", mediaItem.getId());
                    if (!TextUtils.isEmpty(type.toString()))
                        eventMap.put("Category", MediaType.getMediaItemName(type));
                    if (!TextUtils.isEmpty(mediaItem.getTitle()))
                        eventMap.put("Name", mediaItem.getTitle());
                    if (!TextUtils.isEmpty(mediaItem.getLanguage()))
                        eventMap.put("Language", mediaItem.getLanguage());
                    if (!TextUtils.isEmpty(source))
                        eventMap.put("Source", source);

                    sendEvent("Favourited", eventMap);
                }

            } else if (type == MediaType.TRACK || type == MediaType.VIDEO || type == MediaType.ARTIST || type == MediaType.ARTIST_OLD) {

                // Tracks, videos and artists read object as track details, which may be null; the
                // event is still sent then, carrying only Category, Source and, for artists, the
                // name taken from object2.
                MediaTrackDetails mediaDetails = (MediaTrackDetails) object;

                if (!TextUtils.isEmpty(type.toString()))
                    eventMap.put("Category", MediaType.getMediaItemName(type));
                // An artist's name comes from the MediaItem in object2, but a non-empty title in
                // the details below replaces it.
                if ((type == MediaType.ARTIST || type == MediaType.ARTIST_OLD) && object2 != null && !TextUtils.isEmpty(((MediaItem) object2).getTitle()))
                    eventMap.put("Name", ((MediaItem) object2).getTitle());

                if (!TextUtils.isEmpty(source))
                    eventMap.put("Source", source);

                if (mediaDetails != null) {
                    eventMap.put("Content ID", mediaDetails.getId());
                    if (!TextUtils.isEmpty(mediaDetails.getTitle()))
                        eventMap.put("Name", mediaDetails.getTitle());
                    if (!TextUtils.isEmpty(mediaDetails.getSingers()))
                        eventMap.put("Singer", mediaDetails.getSingers());
                    if (!TextUtils.isEmpty(mediaDetails.getTempo()))
                        eventMap.put("Tempo", mediaDetails.getTempo());

                    if (!TextUtils.isEmpty(mediaDetails.getGenre()))
                        eventMap.put("Genre", mediaDetails.getGenre());
                    if (!TextUtils.isEmpty(mediaDetails.getMood()))
                        eventMap.put("Mood", mediaDetails.getMood());
                    if (!TextUtils.isEmpty(mediaDetails.getLanguage()))
                        eventMap.put("Language", mediaDetails.getLanguage());
                    if (!TextUtils.isEmpty(mediaDetails.getReleaseYear()))
                        eventMap.put("Year of release", mediaDetails.getReleaseYear());

                    if (!TextUtils.isEmpty(mediaDetails.getCast()))
                        eventMap.put("Actor", mediaDetails.getCast());
                    if (!TextUtils.isEmpty(mediaDetails.getMusicDirector()))
                        eventMap.put("Music Director/Composer", mediaDetails.getMusicDirector());
                    if (!TextUtils.isEmpty(mediaDetails.getLyricist()))
                        eventMap.put("Lyricist", mediaDetails.getLyricist());
                }

                sendEvent("Favourited", eventMap);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static final void trackProSubscriptionOpened(String source) {
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("Source", source);
        sendEvent("Subscription - Opened Ixtania Pro Page", eventMap);
    }

    public static final void trackPageScrolled(String sourcePage, int lastVisibleRow) {
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("Source Page", sourcePage);
        eventMap.put("Last visible row position", lastVisibleRow);
        sendEvent("Page Scrolled", eventMap);
    }

    /**
     * Sends Added to Playlist for a track; both arguments must be non-null or nothing happens.
     * Detail fields are read only when track.details exists, including the singer, which is taken
     * from the track itself. Exceptions are logged and stop the event.
     */
    public static final void trackAddedToPlaylist(String playListName, Track track) {
        HashMap<String, Object> eventMap = new HashMap<>();
        if (track != null && playListName != null) {
            try {
                eventMap.put(keyContentType, "Audio");
                eventMap.put("Content ID", track.getId());
                if (!TextUtils.isEmpty(playListName))
                    eventMap.put("Playlist Name", playListName);
                if (!TextUtils.isEmpty(track.getTitle()))
                    eventMap.put("Content Name", track.getTitle());
                if (track.details != null && !TextUtils.isEmpty(track.getSingers()))
                    eventMap.put("Singer", track.getSingers());
                if (track.details != null && !TextUtils.isEmpty(track.details.getGenre()))
                    eventMap.put("Genre", track.details.getGenre());
                if (track.details != null && !TextUtils.isEmpty(track.details.getTempo()))
                    eventMap.put("Tempo", track.details.getTempo());
                if (track.details != null && !TextUtils.isEmpty(track.details.getMood()))
                    eventMap.put("Mood", track.details.getMood());
                if (track.details != null && !TextUtils.isEmpty(track.details.getLanguage()))
                    eventMap.put("Language", track.details.getLanguage());
                if (track.details != null && !TextUtils.isEmpty(track.details.getReleaseYear()))
                    eventMap.put("Year of release", track.details.getReleaseYear());
                if (track.details != null && !TextUtils.isEmpty(track.details.getCast()))
                    eventMap.put("Actor", track.details.getCast());
                if (track.details != null && !TextUtils.isEmpty(track.details.getMusicDirector()))
                    eventMap.put("Music Director/Composer", track.details.getMusicDirector());
                if (track.details != null && !TextUtils.isEmpty(track.details.getLyricist()))
                    eventMap.put("Lyricist", track.details.getLyricist());

                sendEvent("Added to Playlist", eventMap);

            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * The playlist name is put even when null; only the source is skipped when empty.
     */
    public static final void trackPlaylistCreated(String playlistName, String source) {
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("Playlist Name", playlistName);
        eventMap.put("Content Type", "Audio");
        if (!TextUtils.isEmpty(source))
            eventMap.put("Source", source);
        sendEvent("Created Playlist", eventMap);
    }


    /**
     * sourcePage goes only to IxtaniaTracker. The index is sent as an int here and as a string
     * there.
     */
    public static final void trackBucketSwiped(String sourcePage, String bucketName, int lastVisibleIndex) {
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("bucket swiped", bucketName);
        eventMap.put("Last visible Position within Bucket", lastVisibleIndex);
        sendEvent("Bucket Swiped", eventMap);

        IxtaniaTracker.sendBucketSwiped(sourcePage, bucketName, String.valueOf(lastVisibleIndex));
    }

    /**
     * Every argument is put as given, with no empty checks, so null strings become null values in
     * the map.
     */
    public static final void trackStreamFailed(String consumptionType, String contentType, long contentId,
                                               String errorType, String connectionType, int scode, int pcode, int duration) {
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("Consumption Type", consumptionType);
        eventMap.put("Content Type", contentType);
        eventMap.put("Content ID", contentId);
        eventMap.put("Error Type", errorType);
        eventMap.put("Connection Type", connectionType);
        eventMap.put("S code", scode);
        eventMap.put("P code", pcode);
        eventMap.put("duration", duration);
        sendEvent("Stream Failed", eventMap);
    }

    public static final void trackArtworkTapped(String sourcePage, String sourceBucket, String artworkType, int position) {
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("Source Page", sourcePage);
        eventMap.put("Source Bucket", sourceBucket);
        eventMap.put("Artwork Type", artworkType);
        eventMap.put("Position within Bucket", position);
        sendEvent("Artwork Tapped", eventMap);
    }

    /**
     * Shared sender behind all the event methods here. The map goes first to ProfileTracker, then
     * to AmplitudeTracker, and only then is a debug line built. Several callers pass a null map;
     * the log loop skips it, while both trackers receive the null as given.
     */
    private static void sendEvent(String eventName, HashMap<String, Object> eventMap) {
        ProfileTracker.setProfileMapValue(eventMap, eventName);
        AmplitudeTracker.logEventWithProperties(eventName, eventMap);

        // Builds one line of key = [value] pairs, for example ", Source = [Home] ", in HashMap
        // iteration order rather than insertion order.
        String log = "";
        if (eventMap != null) {
            for (String key : eventMap.keySet()) {
                log += ", " + key + " = [" + eventMap.get(key) + "] ";
            }
        }
        Logger.logMessage("CommonAnalytics :: Event = [" + eventName + "]" + log);
    }

    /**
     * Sends the boolean outcome under Confirmation.
     */
    public static final void trackSubscriptionSuccessful(boolean isSuccessful) {
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("Confirmation", isSuccessful);
        sendEvent("Subscription - Susscessful", eventMap);
    }

    /**
     * Sends the event name with no properties; the trackers receive a null map.
     */
    public static final void trackRegisterTapped() {
        sendEvent(eventRegisterTapped, null);
    }


    /**
     * Records a screen under Source; a null source is stored as a null value.
     */
    public static final void trackPageView(Context context, String source) {
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("Source", source);

        sendEvent("Page View", eventMap);

    }

    // Loads the missing track details in the background, then sends the event without loading again.
    private static void fetchTrackDetailsThenTrack(final Context context, final String eventName, final Track track, final long playedTime,
                                                   final long durationTime, final String contentType, final String consumptionType) {

        // The fetch runs on BackgroundExecutor, so the event is sent from that thread after the
        // caller has returned, and its order relative to events sent later from the caller is not
        // fixed.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A minimal TRACK request item is built from the track's id, album id and
                    // source, with the other fields left null or 0.
                    MediaItem mediaItem = new MediaItem(track.getId(), null, null, null, null, null, MediaType.TRACK.toString(), 0, track.getAlbumId(), track.getSource());
                    if (contentType.equals(CommonAnalytics.valueVideo)) {
                        mediaItem.setMediaContentType(MediaContentType.VIDEO);
                    } else {
                        mediaItem.setMediaContentType(MediaContentType.MUSIC);
                    }

                    DataManager dataManager = DataManager.getInstance(context);
                    AppConfig appConfig = dataManager.getAppConfig();
                    String baseUrl = appConfig.getServerUrl();
                    String imageSize = "";
                    // Video details use the video details URL from preferences and one image rule;
                    // music uses the server URL with three rules joined by commas.
                    if (mediaItem.getMediaContentType() == MediaContentType.VIDEO) {
                        baseUrl = dataManager.getAppPreferences().getVideoDetailsUrl();
                        imageSize = ImageUrlHelper.buildImageRule(1, DataManager.getScreenClass());
                    } else {
                        imageSize = ImageUrlHelper.buildImageRule(2, DataManager.getScreenClass());
                        imageSize += "," + ImageUrlHelper.buildImageRule(3, DataManager.getScreenClass());
                        imageSize += "," + ImageUrlHelper.buildImageRule(1, DataManager.getScreenClass());
                    }
                    MediaDetailsParser mediaDetailsParser = new MediaDetailsParser(baseUrl, appConfig.getAuthKey(), dataManager.getAppPreferences().getUserId(), mediaItem, null, imageSize);
                    ApiClient.ApiResponse response = new ApiClient().execute(mediaDetailsParser, context);
                    Logger.logMessage("loadTrackDetail Response:" + response);
                    if (response != null) {
                        // The parsed details are stored on the Track object itself, so every
                        // holder of that same Track sees them afterwards.
                        MediaTrackDetails mediaTrackDetails = (MediaTrackDetails) mediaDetailsParser.parseResponse(response).get("response_key_media_details");
                        track.details = mediaTrackDetails;
                    }
                } catch (ApiResponseException e) {
                    Logger.logException(e);
                } catch (ApiTimeoutException e) {
                    Logger.logException(e);
                } catch (NetworkRequestException e) {
                    Logger.logException(e);
                } catch (ApiRequestException e) {
                    Logger.logException(e);
                } catch (Exception e) {
                    Logger.logException(e);
                }
                // This runs whether or not the fetch succeeded; passing false prevents a second
                // fetch, so a failed request still sends the event, only without details.
                trackStreamEvent(context, eventName, track, playedTime, durationTime, contentType, consumptionType, false);
            }
        });
    }

    /**
     * Same input rule as the string setAttribute, but writes through different tracker calls and
     * catches and logs any exception, so a failure never reaches the caller.
     */
    public static void setAttributeOnce(Context context, String attributeName, String arg1) {
        try {
            if (!TextUtils.isEmpty(attributeName) && !TextUtils.isEmpty(arg1)) {
                ProfileTracker.setProfileField(context, attributeName, arg1);
                AmplitudeTracker.setUserPropertyOnce(context, attributeName, arg1);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Sends a Created Playlist event, not a separate source event: source becomes the playlist
     * name and the current screen becomes the Source.
     */
    public static final void trackSourceEvent(String source) {
        String customSourceScreenName = ScreenTracker.getCurrentScreen();
        trackPlaylistCreated(source, customSourceScreenName);
    }

    public static final void trackDetailPageSwipe(String source, String direction) {
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("Source", source);
        eventMap.put("Direction", direction);

        sendEvent("Detail_page_Swipe", eventMap);
    }

    /**
     * Only the event name is sent; the map is null.
     */
    public static final void trackProBackClicked() {
        sendEvent("Subscription - Clicked Back from Ixtania Pro Page", null);
    }

    /**
     * Device-level counterpart of setAttribute: both parts must be non-empty, and exceptions are
     * logged instead of thrown.
     */
    public static void setDeviceAttribute(Context context, String attributeName, String arg1) {
        try {
            if (!TextUtils.isEmpty(attributeName) && !TextUtils.isEmpty(arg1)) {
                ProfileTracker.setProfileAttribute(context, attributeName, arg1);
                AmplitudeTracker.logAttribute(context, attributeName, arg1);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The argument becomes the Source value of a Clicked Searched event.
     */
    public static final void trackSearchClicked(String arg1) {
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("Source", arg1);
        sendEvent("Clicked Searched", eventMap);
    }

    public static final void trackSpotlightClicked() {
        sendEvent("Spotlight Clicked", null);
    }

    /**
     * Sends Stream Start and passes the same map to Analytics.logStreamStartEvent. The content id
     * is a String here, whereas other events put numeric ids.
     */
    public static final void trackStreamStart(Context context, String contentType, String contentId) {
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("Content Type", contentType);
        eventMap.put("Content ID", contentId);

        sendEvent("Stream Start", eventMap);

        Analytics.logStreamStartEvent(context, eventMap);


    }

    /**
     * The keyword is put as given, so a null keyword becomes a null value.
     */
    public static final void trackSearchResultPopulated(String keyword) {
        HashMap<String, Object> eventMap = new HashMap<>();

        eventMap.put("keyword", keyword);
        sendEvent("Search Result Populated", eventMap);

    }

    public static final void trackLanguageChanged() {
        sendEvent("Language Changed", null);
    }

    /**
     * The map value only repeats the key. The searched name goes only to IxtaniaTracker.
     */
    public static final void trackPopularSearchClicked(String name) {
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("Clicked Popular Search", "Clicked Popular Search");
        sendEvent("Clicked Popular Search", eventMap);

        IxtaniaTracker.sendSearchClick(name, "Popular Search");
    }

    /**
     * The tapped section name is sent under Section; unlike the popular and recent search events,
     * nothing goes to IxtaniaTracker.
     */
    public static final void trackSearchMoreTapped(String name) {
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("Section", name);
        sendEvent("Search More tapped", eventMap);
    }

    /**
     * As with popular search, the tapped name goes only to IxtaniaTracker.
     */
    public static final void trackRecentSearchTapped(String name) {
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("Tapped recent searches", "Tapped recent searches");
        sendEvent("Tapped recent searches", eventMap);

        IxtaniaTracker.sendSearchClick(name, "RecentSearch");
    }

    public static final void trackThemeSelected(String theme) {
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("theme_selected", theme);
        sendEvent("theme_selected", eventMap);
    }

    /**
     * The state string is recorded as given under state.
     */
    public static final void trackNightMode(String state) {
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("state", state);
        sendEvent("night_mode", eventMap);
    }

    /**
     * The action string is sent as given under Action.
     */
    public static final void trackMiniPlayerLongPress(String action) {
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("Action", action);
        sendEvent("Mini_Player_Long_Press", eventMap);
    }

    /** A tap on a list row: the screen, the item's type and name, and its 1-based position. */
    public static final void trackItemClick(String source, String contentType, String contentName, int position) {
        // Source and content type use the shared key constants, while name and position use
        // literal keys.
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put(keySource, source);
        eventMap.put(keyContentType, contentType);
        eventMap.put("Content Name", contentName);
        eventMap.put("Position", position);
        sendEvent("Item Clicked", eventMap);
    }
}
