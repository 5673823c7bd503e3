/*
 * Gathers the app's Appboy analytics helpers as static members. It holds string constants that
 * name events, event properties and user attributes, and a router that turns deeplink path
 * segments into Intent extras. It has lookups that turn internal source keys and numeric quality
 * settings into readable labels. Its logging methods build AppboyProperties from track and media
 * details and send them through the Appboy SDK. Many of them also pass the same data to
 * CommonAnalytics, AppsFlyerTracker, IxtaniaTracker or AmplitudeTracker, so one call reaches
 * several trackers. Apart from its constants the class keeps no state; setAttribute keeps a
 * per-key cache in AnalyticsPrefs and skips Appboy writes whose value has not changed.
 */
package com.ixtania.myplay.activity.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.appboy.Appboy;
import com.appboy.enums.Gender;
import com.appboy.enums.Month;
import com.appboy.models.outgoing.AppboyProperties;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.services.Appboyservice;
import com.ixtania.myplay.activity.util.analytics.AmplitudeTracker;
import com.ixtania.myplay.activity.util.analytics.AnalyticsPrefs;
import com.ixtania.myplay.activity.util.analytics.AppsFlyerTracker;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.ixtania.myplay.activity.util.analytics.IxtaniaTracker;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Used only through static members and never instantiated. Methods that reach Appboy or another
 * tracker take a Context and look up the singletons they need through it on each call, so no setup
 * order is required.
 */
public class AppboyTracker {

    /**
     * Property keys for where a play came from. logTrackEvent writes the source under Source,
     * VideoSource or SongSource depending on the action, and writes the resolved source detail
     * under SourceName. The text of each constant is the key the trackers receive.
     */
    public static String SongSource = "Song Source";
    public static String VideoSource = "Video Source";
    public static String Source = "Source";
    public static String SourceName = "Source Name";
    public static String PlaylistName = "Playlist Name";
    /**
     * Name keys chosen by the action in logTrackEvent: VideoName for the video actions and
     * SongName for the rest. In the code shown, ContentName is read only by logAudioEvent and Name
     * only by logMediaEvent.
     */
    public static String SongName = "Song Name";
    public static String Name = "Name";
    public static String ContentName = "Content Name";
    public static String VideoName = "Video Name";
    /**
     * OriginalAlbumName labels the album on play events, while AlbumName carries the same value on
     * Offlined Song and Offlined Video events.
     */
    public static String OriginalAlbumName = "Original Album Name";
    public static String AlbumName = "Album Name";
    public static String Singer = "Singer";
    public static String Genre = "Genre";
    public static String SubGenre = "Sub Genre";
    public static String Category = "Category";
    public static String Mood = "Mood";
    public static String Language = "Language";
    public static String YearOfRelease = "Year of release";
    public static String Tempo = "Tempo";
    public static String Actor = "Actor";
    public static String MusicDirector = "Music Director/Composer";
    public static String Lyricist = "Lyricist";
    /**
     * ConnectionType and LoginStatus are added only to non-offline events in logTrackEvent, and
     * LoginStatus always takes either LoggedIn or Silent as its value.
     */
    public static String ConnectionType = "Connection Type";
    public static String Status = "Status";
    public static String LoginStatus = "Login Status";
    /**
     * Both keys receive the label of the streaming quality preference. logTrackEvent uses
     * VideoQuality for the two video play actions and AudioQuality for every other non-offline
     * action.
     */
    public static String AudioQuality = "Audio Quality";
    public static String VideoQuality = "Video Quality";
    public static String PlayedDiscover = "Played Discover";
    public static String BucketName = "Bucket Name";
    /**
     * Used as values, not keys: logTrackEvent writes OriginalAlbum or Playlist as the Song Source
     * when a music-screen track came from an album or a playlist.
     */
    public static String OriginalAlbum = "Original Album";
    public static String Playlist = "Playlist";
    public static String MobileCarrier = "Mobile Carrier";
    public static String PlayedOnDemandRadio = "Played On Demand Radio";
    public static String PlayedArtistRadio = "Played Artist Radio";
    public static String PlayedLiveRadio = "Played Live Radio";
    /**
     * Action names that logTrackEvent compares against to pick its keys. PlayedSongOnline and
     * PlayedSongOffline are the only actions that add a Playlist Name read from the track's tag.
     */
    public static String PlayedSongOnline = "Played Song Online";
    public static String PlayedVideoOnline = "Played Video Online";
    public static String PlayedVideoOffline = "Played Video Offline";
    public static String PlayedSongOffline = "Played Song Offline";
    public static String PlayedEraRadio = "Played Era Radio";
    /**
     * For these two actions logTrackEvent adds DownloadQuality instead of connection, login and
     * streaming quality, and skips the era update. OfflinedSong also drops BucketName.
     */
    public static String OfflinedSong = "Offlined Song";
    public static String OfflinedVideo = "Offlined Video";
    public static String ClickedPromoUnit = "Clicked on Promo Unit";
    public static String CreatedPlaylist = "Created Playlist";
    /**
     * Same text as PlaylistName and PlaylistNameLabel, so all three constants address one and the
     * same property.
     */
    public static String PlaylistNameAttribute = "Playlist Name";
    public static String AddedToPlaylist = "Added to Playlist";
    public static String RemovedFromPlaylist = "Removed from Playlist";
    public static String SearchResultPopulated = "Search Result Populated";
    public static String ClickedPopularSearch = "Clicked Popular Search";
    public static String ClickedSearch = "Clicked Searched";
    public static String SearchTabClicked = "Search Tab Clicked";
    /**
     * LoggedIn and Silent are the two values written under LoginStatus.
     */
    public static String LoggedIn = "Logged in";
    public static String Silent = "Silent";
    public static String LoggedOut = "Logged out";
    public static String RegistrationFlowStarted = "Registration Flow Started";
    public static String RegistrationInitiatedVia = "Registration Initiated Via";
    public static String RegistrationSuccessful = "Registration Successful";
    public static String LoggedInCurrentState = "Logged in (Current State)";
    public static String ClickedBackFromProPage = "Clicked Back from Ixtania Pro Page";
    public static String SubscriptionSuccessful = "Subscription Susscessful";
    public static String OpenedProPage = "Opened Ixtania Pro Page";

    public static String AppCode = "App Code";
    public static String Age = "Age";
    /**
     * The five sub-genre names that isMusicGenre accepts. incrementGenreAttribute counts a
     * sub-genre only when it equals one of these exactly, including case.
     */
    private static String Romantic = "Romantic";
    private static String Party = "Party";
    private static String ItemSong = "Item Song";
    private static String Unplugged = "Unplugged";
    private static String Bhangra = "Bhangra";

    //last discover values
    public static String LastDiscoverMood = "Last_Discover_Mood";
    public static String LastDiscoverPreference = "Last_Discover_Preference";
    public static String LastDiscoverEraStart = "Last_Discover_Era_Start";
    public static String LastDiscoverEraEnd = "Last_Discover_Era_End";
    public static String LastDiscoverTempo = "Last_Discover_Tempo";
    public static String LastDiscoverEnglishGenre = "Last_Discover_English_Genre";
    /**
     * Prefix for favourites array keys. Callers append an underscore and a media item name.
     * setFavouriteAttribute checks this prefix to decide whether to forward a value to
     * CommonAnalytics, and Favourited_Artist is the one key with the prefix that it still
     * forwards.
     */
    public static String Favourited = "Favourited";
    /**
     * Fixed key that logMediaEvent uses for video playlists, instead of a key built from the media
     * item name.
     */
    public static String FavouritedVideoPlaylist = "Favourited_Video_Playlist";
    public static String Phone = "phone";

    public static String LastName = "last_name";
    public static String FirstName = "first_name";
    public static String Email = "email";
    public static String IxtaniaId = "Ixtania ID";
    public static String MobileAdvertisingId = "Mobile Advertising ID";
    public static String Imei = "IMEI";
    public static String SongConsumption = "Song_Consumption";
    public static String FreeTrialTaken = "Free Trial Taken";
    public static String CurrentCoinsBalance = "Current Coins Balance";
    public static String CurrentConnectivity = "Current_Connectivity";
    public static String Os = "OS";
    public static String OsVersion = "OS Version";
    public static String DeviceModel = "Device Model";
    public static String DeviceName = "Device Name";
    public static String MusicDownloadQuality = "Music Download Quality";
    public static String VideoDownloadQuality = "Video Download Quality";
    public static String DownloadQuality = "Download Quality";
    public static String NotificationToken = "Notification Token";
    public static String AppVersion = "App Version";
    public static String CurrentState = "Current State";

    public static String CurrentLocality = "Current Locality";
    public static String CategorySelected = "Category selected";
    public static String PlaylistNameLabel = "Playlist Name";
    public static String ContentType = "Content Type";
    /**
     * First part of the keys built by setOfflineAttribute, giving for example Offline_Song_Song
     * Name.
     */
    public static String Offline = "Offline";
    /**
     * Sent as the sync action by the startSyncService overload without a playlist name; the other
     * overload sends a Favourited key instead.
     */
    public static String MyAudioPlaylist = "My Audio Playlist";
    public static String PlayedLocalSong = "Played Local Song";
    public static String Success = "Success";
    public static String LogInSource = "Log In Source";
    public static String LoginSource = "Login Source";
    /**
     * Same text as Source, so both constants address the same property.
     */
    public static String SourceKey = "Source";

    public static String SubscriptionStatus = "Subscription Status";
    public static String SubscriptionPlanType = "Subscription Plan Type";
    public static String SubscriptionStartDate = "Subscription Start Date";
    public static String SubscriptionEndDate = "Subscription End Date";
    public static String SubscriptionPaymentSource = "Subscription Payment Source";
    public static String SubscriptionPaymentSourceDetail = "Subscription Payment Source Detail";
    public static String UserLoggedInStatus = "User Logged In Status";
    public static String Confirmation = "Confirmation";
    public static String NonLoggedInIxtaniaId = "Non LoggedIn Ixtania ID";
    public static String AddedOn = "ADDED_ON";
    public static String LanguagesSelected = "Languages Selected";
    public static String LanguageChanged = "Language Changed";
    public static String SpotlightClicked = "Spotlight Clicked";
    public static String NumberOfDownloadedSongs = "Number of Downloaded Songs";
    public static String NumberOfDownloadedAlbums = "Number of Downloaded Albums";
    public static String NumberOfDownloadedPlaylists = "Number of Downloaded Playlists";
    public static String NumberOfDownloadedVideosPlaylists = "Number of Downloaded Videos Playlists";
    public static String NumberOfDownloadedVideos = "Number of Downloaded Videos";
    public static String NumberOfLocalSongs = "Number of Local Songs";

    /**
     * Has an empty body. None of the other methods depends on anything it could set, so skipping
     * the call changes nothing.
     */
    public static final void init(Context context) {
    }

    /**
     * Writes extras that describe a deeplink destination onto the intent passed in and returns
     * that same intent, or null for home links and music playlist links. Segments are read in
     * order as menu, submenu, submenu2 and extra1, after an optional scheme and host pair. The
     * first matching branch wins, so the order of the else-if chain decides which of two
     * overlapping rules applies. A menu that matches no branch still returns the intent, with no
     * code extra. The Uri is read only by the promo branch.
     */
    public static Intent createDeeplinkIntent(Intent deeplinkIntent, List<String> deeplinkPath, Uri data, Context context) {
        // A path that starts with the scheme and host as its first two segments is read from the
        // third segment on, so a bare path and a full URL give the same menu. get(0) needs a
        // non-empty list, and get(1) is reached only when the first segment is ixtania.
        int index = 0;
        if (deeplinkPath.get(0).equalsIgnoreCase("ixtania") && deeplinkPath.get(1).equalsIgnoreCase("www.ixtania.com")) {
            index = 2;
        }

        String menu = null;
        String submenu = null;
        String submenu2 = null;
        String extra1 = null;

        // Each variable is filled only while the list still has a segment at the current index, so
        // a short path leaves the later ones null. Example: scheme, host, music, album, 123 gives
        // menu music, submenu album, submenu2 123 and extra1 null.
        if (deeplinkPath.size() > index) {
            menu = deeplinkPath.get(index++);
        }
        if (deeplinkPath.size() > index) {
            submenu = deeplinkPath.get(index++);
        }
        if (deeplinkPath.size() > index) {
            submenu2 = deeplinkPath.get(index++);
        }
        if (deeplinkPath.size() > index) {
            extra1 = deeplinkPath.get(index++);
        }
        // Only submenu2 loses its query part, so a third segment of 123?ref=a becomes 123. A query
        // left on menu, submenu or extra1 stays in that value.
        if (submenu2 != null && submenu2.contains("?")) {
            int contentIndex = submenu2.indexOf("?");
            submenu2 = submenu2.substring(0, contentIndex);
        }

        Logger.logMessage(menu + " :: " + submenu + " ::: " + submenu2);

        // menu is compared case-insensitively, while submenu is tested with startsWith, which is
        // case-sensitive: Music/album matches the album rule but music/Album does not. Music links
        // need a submenu segment. Home and music playlist links return null, so callers must check
        // for null before using the result.
        if (menu.equalsIgnoreCase("home")) {
            return null;
        } else if (menu.equalsIgnoreCase("mymusic")) {
            // mymusic and foryou set only the code extra, with no id extras.
            deeplinkIntent.putExtra("code", "79");
        } else if (menu.equalsIgnoreCase("foryou")) {
            deeplinkIntent.putExtra("code", "80");
        } else if (menu.equalsIgnoreCase("music") && submenu.startsWith("album")) {
            deeplinkIntent.putExtra("code", "7");
            deeplinkIntent.putExtra("content_type", "1");
            deeplinkIntent.putExtra("content_id", submenu2);
            deeplinkIntent.putExtra("artist_id", "");
        } else if (menu.equalsIgnoreCase("music") && submenu.startsWith("moods")) {
            deeplinkIntent.putExtra("code", "68");
            deeplinkIntent.putExtra("content_type", "");
            deeplinkIntent.putExtra("mood_id", submenu2);
        } else if (menu.equalsIgnoreCase("music") && submenu.startsWith("era")) {
            deeplinkIntent.putExtra("code", "69");
            deeplinkIntent.putExtra("content_type", "");
            deeplinkIntent.putExtra("era_id", submenu2);
        } else if (menu.equalsIgnoreCase("blank")) {
            deeplinkIntent.putExtra("code", "-2");
        } else if (menu.equalsIgnoreCase("music") && submenu.startsWith("playlists")) {
            return null;
        } else if (menu.equalsIgnoreCase("music") && submenu.startsWith("container1")) {
            // Reads submenu2, the segment after submenu, with or without the host prefix. When the
            // segment is empty, no extras are set and the intent is still returned.
            String containerID = submenu2;
            if (!TextUtils.isEmpty(containerID)) {
                deeplinkIntent.putExtra("code", "60");
                deeplinkIntent.putExtra("content_type", "");
                // content_id is the int 0 here, whereas the music branches put a string; the
                // container id travels in weburl instead.
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");
                deeplinkIntent.putExtra("weburl", containerID);
            }
        } else if (menu.equalsIgnoreCase("music") && submenu.startsWith("container2")) {
            // Same layout as the container1 branch, with its own code.
            String containerID2 = submenu2;
            if (!TextUtils.isEmpty(containerID2)) {
                deeplinkIntent.putExtra("code", "61");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");
                deeplinkIntent.putExtra("weburl", containerID2);
            }
        } else if (menu.equalsIgnoreCase("music")) {
            deeplinkIntent.putExtra("code", "7");
            deeplinkIntent.putExtra("content_type", "0");
            deeplinkIntent.putExtra("content_id", submenu2);
            deeplinkIntent.putExtra("artist_id", "");
        } else if (menu.equalsIgnoreCase("videos")) {
            deeplinkIntent.putExtra("code", "8");
            deeplinkIntent.putExtra("content_id", submenu2);
            deeplinkIntent.putExtra("artist_id", "");
        } else if (menu.equalsIgnoreCase("videosalbum")) {
            deeplinkIntent.putExtra("code", "59");
            deeplinkIntent.putExtra("content_id", submenu);
            deeplinkIntent.putExtra("artist_id", "");
        } else if (menu.equalsIgnoreCase("artists")) {
            deeplinkIntent.putExtra("code", "14");
            deeplinkIntent.putExtra("artist_id", submenu2);
        } else if (menu.equalsIgnoreCase("ondemand")) {
            deeplinkIntent.putExtra("code", "44");
            deeplinkIntent.putExtra("Station_ID", submenu2);
        } else if (menu.equalsIgnoreCase("album")) {
            deeplinkIntent.putExtra("code", "7");
            deeplinkIntent.putExtra("content_type", "1");
            deeplinkIntent.putExtra("content_id", submenu2);
            deeplinkIntent.putExtra("artist_id", "");
        } else if (menu.equalsIgnoreCase("playlists")) {
            deeplinkIntent.putExtra("code", "7");
            deeplinkIntent.putExtra("content_type", "2");
            deeplinkIntent.putExtra("content_id", submenu2);
            deeplinkIntent.putExtra("artist_id", "");
        } else if (menu.equalsIgnoreCase("song")) {
            deeplinkIntent.putExtra("code", "7");
            deeplinkIntent.putExtra("content_type", "0");
            deeplinkIntent.putExtra("content_id", submenu2);
            deeplinkIntent.putExtra("artist_id", "");
            if (!TextUtils.isEmpty(submenu) && submenu.equals("dynamic-lyrics")) {
                deeplinkIntent.putExtra("extra", submenu);
            }
        } else if (menu.equalsIgnoreCase("live-tv")) {
            deeplinkIntent.putExtra("code", "76");
            deeplinkIntent.putExtra("content_type", "0");
            deeplinkIntent.putExtra("content_id", submenu2);
            deeplinkIntent.putExtra("artist_id", "");
        } else if (menu.equalsIgnoreCase("video-playlist")) {
            deeplinkIntent.putExtra("code", "63");
            deeplinkIntent.putExtra("content_type", "0");
            deeplinkIntent.putExtra("content_id", submenu2);
            deeplinkIntent.putExtra("artist_id", "");
        } else if (menu.equalsIgnoreCase("videos") || menu.equalsIgnoreCase("video")) {
            // When submenu starts with music, the video id comes from extra1, one segment further
            // along; otherwise it comes from submenu2.
            String submenuID = submenu.startsWith("music") ? extra1 : submenu2;
            deeplinkIntent.putExtra("code", "8");
            deeplinkIntent.putExtra("content_id", submenuID);
            deeplinkIntent.putExtra("artist_id", "");
        } else if (menu.equalsIgnoreCase("live-radio")) {
            // live-radio sets only the code and content_id, with no artist_id.
            deeplinkIntent.putExtra("code", "13");
            deeplinkIntent.putExtra("content_id", submenu2);
        } else if (menu.equalsIgnoreCase("artists") || menu.equalsIgnoreCase("artist")) {
            deeplinkIntent.putExtra("code", "14");
            deeplinkIntent.putExtra("artist_id", submenu2);
        } else if (menu.startsWith("playlist-genre")) {
            deeplinkIntent.putExtra("code", "66");
            deeplinkIntent.putExtra("content_type", "genreBucketList");
            deeplinkIntent.putExtra("content_id", 0);
            deeplinkIntent.putExtra("artist_id", "");
            deeplinkIntent.putExtra("playlist_title", submenu);
            deeplinkIntent.putExtra("playlist_value", submenu2);
        } else if (menu.startsWith("playlist-browse")) {
            deeplinkIntent.putExtra("code", "67");
            deeplinkIntent.putExtra("content_type", "browseBucketList");
            deeplinkIntent.putExtra("content_id", 0);
            deeplinkIntent.putExtra("artist_id", "");
            deeplinkIntent.putExtra("playlist_title", TextUtils.isEmpty(submenu) ? "" : submenu);
            deeplinkIntent.putExtra("playlist_value", TextUtils.isEmpty(submenu2) ? "" : submenu2);
        } else if (menu.startsWith("homemore")) {
            //deeplink/homemore/music/last one is bucket id
            deeplinkIntent.putExtra("code", "73");
            // Three segments are read: submenu as the bucket title, submenu2 as the content type
            // and extra1 as the bucket id. content_id is an empty string.
            deeplinkIntent.putExtra("content_type", submenu2);
            deeplinkIntent.putExtra("bucket_title", submenu);
            deeplinkIntent.putExtra("content_id", "");
            deeplinkIntent.putExtra("bucket_id", extra1);
        } else if (menu.startsWith("videomore")) {
            //deeplink/videomore/music/last one is bucket id
            deeplinkIntent.putExtra("code", "74");
            // Same segment layout as homemore, with its own code.
            deeplinkIntent.putExtra("content_type", submenu2);
            deeplinkIntent.putExtra("bucket_title", submenu);
            deeplinkIntent.putExtra("content_id", "");
            deeplinkIntent.putExtra("bucket_id", extra1);
        } else if (menu.equalsIgnoreCase("deeplink")) {
            // payment passes submenu itself as weburl, not a later segment.
            if (submenu.startsWith("payment")) {
                deeplinkIntent.putExtra("code", "20");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");
                deeplinkIntent.putExtra("weburl", submenu);
            } else if (submenu.startsWith("video-page")) {
                deeplinkIntent.putExtra("code", "4");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");
            } else if (submenu.startsWith("radio-page")) {
                deeplinkIntent.putExtra("code", "11");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");
            } else if (submenu.startsWith("playlist-page")) {
                deeplinkIntent.putExtra("code", "65");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");
            } else if (submenu.startsWith("settings-page")) {
                deeplinkIntent.putExtra("code", "27");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");
            } else if (submenu.startsWith("login")) {
                deeplinkIntent.putExtra("code", "-1");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");
            } else if (submenu.startsWith("promo")) {
                deeplinkIntent.putExtra("code", "48");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");

                // The coupon comes from the code query parameter of the Uri, not from the path,
                // and is added only when non-empty. Any exception here, such as from a null Uri,
                // is logged, and the promo extras already set are kept.
                try {
                    if (!TextUtils.isEmpty(data.getQueryParameter("code"))) {
                        deeplinkIntent.putExtra("coupon_code", data.getQueryParameter("code"));
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (submenu.startsWith("discover")) {
                deeplinkIntent.putExtra("code", "15");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");
            } else if (submenu.startsWith("redeem")) {
                deeplinkIntent.putExtra("code", "28");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");
            } else if (submenu.startsWith("mycollection")) {
                deeplinkIntent.putExtra("code", "18");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");
            } else if (submenu.startsWith("apptour")) {
                deeplinkIntent.putExtra("code", "10");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");
            } else if (submenu.startsWith("feedback")) {
                deeplinkIntent.putExtra("code", "31");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");
            } else if (submenu.startsWith("about")) {
                deeplinkIntent.putExtra("code", "33");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");
            } else if (submenu.startsWith("faq")) {
                deeplinkIntent.putExtra("code", "32");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");
            } else if (submenu.startsWith("myactivity")) {
                deeplinkIntent.putExtra("code", "16");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");
            } else if (submenu.startsWith("myplaylist")) {
                // myplaylist is the one branch in this group that passes a path segment, submenu2,
                // as content_type.
                deeplinkIntent.putExtra("code", "24");
                deeplinkIntent.putExtra("content_type", submenu2);
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");
            } else if (submenu.startsWith("myprofile")) {
                deeplinkIntent.putExtra("code", "17");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");
            } else if (submenu.startsWith("fav_songs")) {
                deeplinkIntent.putExtra("code", "54");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");
            } else if (submenu.startsWith("fav_albums")) {
                deeplinkIntent.putExtra("code", "21");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");
            } else if (submenu.startsWith("fav_playlist")) {
                deeplinkIntent.putExtra("code", "22");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");
            } else if (submenu.startsWith("fav_videos")) {
                deeplinkIntent.putExtra("code", "23");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");
            } else if (submenu.startsWith("fav_artists")) {
                deeplinkIntent.putExtra("code", "50");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");
            } else if (submenu.startsWith("fav_video_playlist")) {
                deeplinkIntent.putExtra("code", "75");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");
            } else if (submenu.startsWith("download_songs")) {
                deeplinkIntent.putExtra("code", "51");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");
            } else if (submenu.startsWith("download_ondevice")) {
                deeplinkIntent.putExtra("code", "53");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");
            } else if (submenu.startsWith("download_videos")) {
                deeplinkIntent.putExtra("code", "52");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");
            } else if (submenu.startsWith("download_playlist")) {
                deeplinkIntent.putExtra("code", "72");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");
            } else if (submenu.startsWith("download_album")) {
                deeplinkIntent.putExtra("code", "77");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");
            } else if (submenu.startsWith("audio_download_quality")) {
                deeplinkIntent.putExtra("code", "55");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");
            } else if (submenu.startsWith("video_download_quality")) {
                deeplinkIntent.putExtra("code", "56");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");
            } else if (submenu.startsWith("audio_quality")) {
                deeplinkIntent.putExtra("code", "57");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");
            } else if (submenu.startsWith("download_setting")) {
                deeplinkIntent.putExtra("code", "58");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");
            } else if (submenu.startsWith("lang_selection")) {
                deeplinkIntent.putExtra("code", "78");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");
            } else if (submenu.startsWith("my_stream")) {
                // Uses the same code as myactivity, so the receiver cannot tell these two links
                // apart from the code extra alone.
                deeplinkIntent.putExtra("code", "16");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", 0);
                deeplinkIntent.putExtra("artist_id", "");
            } else if (submenu.startsWith("video-playlist-detail")) {
                deeplinkIntent.putExtra("code", "63");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", submenu2);
                deeplinkIntent.putExtra("artist_id", "");
            } else if (submenu.startsWith("video-playlist")) {
                deeplinkIntent.putExtra("code", "62");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", submenu2);
                deeplinkIntent.putExtra("artist_id", "");
            } else if (submenu.startsWith("artistpage")) {
                // artistpage carries the artist id in submenu2. artistmore below takes the id from
                // extra1 and uses submenu2 as the content type.
                deeplinkIntent.putExtra("code", "70");
                deeplinkIntent.putExtra("content_type", "");
                deeplinkIntent.putExtra("content_id", "");
                deeplinkIntent.putExtra("artist_id", submenu2);
            } else if (submenu.startsWith("artistmore")) {
                //deeplink/artistmore/home/last one is artist id
                deeplinkIntent.putExtra("code", "71");
                deeplinkIntent.putExtra("content_type", submenu2);
                deeplinkIntent.putExtra("content_id", "");
                deeplinkIntent.putExtra("artist_id", extra1);
            }
        }
        // Reached by every branch except the two that return null. The caller gets back the same
        // object it passed in, now carrying the extras.
        return deeplinkIntent;

    }

    /**
     * Maps a numeric quality setting to a label: 128 gives High, 32 Low, 320 HD and 1 Auto. Every
     * other value, such as 0 or 64, gives Medium.
     */
    public static String getQualityLabel(int qualityValue) {
        if (qualityValue == 128) {
            return "High";
        } else if (qualityValue == 32) {
            return "Low";
        } else if (qualityValue == 320) {
            return "HD";
        } else if (qualityValue == 1) {
            return "Auto";
        }
        return "Medium";
    }

    /**
     * Logs the media item name and the album or playlist name, then labels the track's source
     * through getPageLabel. The logged values do not affect the result. A source of album_detail
     * returns Album Detail.
     */
    public static String getTrackLabel(Track track) {
        Logger.logInfo("appboy getMediaItemName", MediaType.getMediaItemName(track.getMediaType()) + "");
        Logger.logInfo("appboy getAlbumPlaylistName", track.getAlbumPlaylistName() + "");
        return getPageLabel(track.getSource());
    }

    /**
     * Returns the category label from getTrackCategory when the track has a source and a label
     * exists; otherwise returns the sourceName passed in. Example: a track with source search and
     * media type ALBUM returns the Search_Albums label in place of sourceName.
     */
    public static String resolveSource(Track track, String sourceName) {
        if (!TextUtils.isEmpty(track.getSource())) {
            String sourceTemp = getTrackCategory(track);
            if (!TextUtils.isEmpty(sourceTemp)) {
                sourceName = sourceTemp;
            }
        }
        return sourceName;
    }

    /**
     * Turns an internal source key into a readable page label in two steps: the string is matched
     * to a number, then the number to a label. Matching is exact and case-sensitive. Null, empty
     * and unknown keys come back unchanged, so music returns Music Tab while Music returns Music.
     */
    public static String getPageLabel(String uniqueTabLabel) {
        if (!TextUtils.isEmpty(uniqueTabLabel)) {
            // -1 matches no case in the second switch, so an unknown key passes through both
            // switches and is returned as given.
            int pageID = -1;

            switch (uniqueTabLabel) {
                case "music":
                    pageID = 0;
                    break;
                case "video":
                    pageID = 1;
                    break;
                case "video_related":
                    pageID = 2;
                    break;
                case "videoalbum":
                    pageID = 3;
                    break;
                case "player_videos":
                    pageID = 4;
                    break;
                case "musicvideos":
                    pageID = 5;
                    break;
                case "live_radio":
                    pageID = 6;
                    break;
                case "on_demand_radio":
                    pageID = 7;
                    break;
                case "discovery":
                    pageID = 8;
                    break;
                case "search":
                    pageID = 9;
                    break;
                case "song_detail":
                    pageID = 10;
                    break;
                case "album_detail":
                    pageID = 11;
                    break;
                case "playlist_detail":
                    pageID = 12;
                    break;
                case "deeplink":
                    pageID = 13;
                    break;
                case "my_playlist":
                    pageID = 14;
                    break;
                case "player_similar":
                    pageID = 15;
                    break;
                case "userprofile":
                    pageID = 16;
                    break;
                case "my_favorites":
                    pageID = 17;
                    break;
                case "mystream":
                    pageID = 18;
                    break;
                case "offline":
                    pageID = 19;
                    break;
                case "playeralbum":
                    pageID = 20;
                    break;
                case "downloads":
                    pageID = 21;
                    break;
                case "player_media_featured":
                    pageID = 22;
                    break;
                // A few keys contain spaces and capitals and match only when passed exactly as
                // written here.
                case "Video Player Similar":
                    pageID = 23;
                    break;
                case "auto_play":
                    pageID = 24;
                    break;
                case "Recently Played":
                    pageID = 25;
                    break;
                case "Similar tab":
                    pageID = 26;
                    break;
                case "recommended_album":
                    pageID = 27;
                    break;
                case "recommended_playlist":
                    pageID = 28;
                    break;
                case "recommended_artist_radio":
                    pageID = 29;
                    break;
                case "recommended_song":
                    pageID = 30;
                    break;
                case "similar_album":
                    pageID = 31;
                    break;
                case "similar_playlist":
                    pageID = 32;
                    break;
                case "notification":
                    pageID = 33;
                    break;
                case "artist_detail":
                    pageID = 34;
                    break;
                case "radio":
                    pageID = 35;
                    break;
                case "mood_radio":
                    pageID = 36;
                    break;
                case "playlist_page":
                    pageID = 37;
                    break;
                case "video_playlist":
                    pageID = 38;
                    break;
                case "video_bucket":
                    pageID = 39;
                    break;
                case "home_page_video_bucket":
                    pageID = 40;
                    break;
                case "similar_video":
                    pageID = 41;
                    break;
                case "offline_playlist":
                    pageID = 42;
                    break;
                case "offline_song":
                    pageID = 43;
                    break;
                case "offline_video":
                    pageID = 44;
                    break;
                case "similar_artist":
                    pageID = 45;
                    break;
                case "video_playlist_more":
                    pageID = 46;
                    break;
                case "video_bucket_more":
                    pageID = 47;
                    break;
                case "artist_songs":
                    pageID = 48;
                    break;
                case "artist_playlists":
                    pageID = 49;
                    break;
                case "artist_albums":
                    pageID = 50;
                    break;
                case "artist_radio":
                    pageID = 51;
                    break;
                case "my_playlist_all":
                    pageID = 52;
                    break;
                case "my_playlist_me":
                    pageID = 53;
                    break;
                case "my_playlist_favorites":
                    pageID = 54;
                    break;
                case "my_playlist_downloads":
                    pageID = 55;
                    break;
                case "my_favorites_songs":
                    pageID = 56;
                    break;
                case "my_favorites_playlists":
                    pageID = 57;
                    break;
                case "my_favorites_videos":
                    pageID = 58;
                    break;
                case "my_favorites_albums":
                    pageID = 59;
                    break;
                case "my_favorites_video_playlists":
                    pageID = 60;
                    break;
                default:
                    break;
            }

            // Several numbers share one label: 2, 15 and 23 all give Similar, and 27, 28 and 30
            // all give Recommendation Bucket, so a label does not identify its source key.
            switch (pageID) {
                case 0:
                    uniqueTabLabel = "Music Tab";
                    break;
                case 1:
                    uniqueTabLabel = "Video Tab";
                    break;
                case 2:
                    uniqueTabLabel = "Similar";
                    break;
                case 3:
                    uniqueTabLabel = "Video Album";
                    break;
                case 4:
                    uniqueTabLabel = "Music Player Videos";
                    break;
                case 5:
                    uniqueTabLabel = "Music Detail Video";
                    break;
                case 6:
                    uniqueTabLabel = "Live Radio Section";
                    break;
                case 7:
                    uniqueTabLabel = "On Demand Radio Section";
                    break;
                case 8:
                    uniqueTabLabel = "Discover";
                    break;
                case 9:
                    uniqueTabLabel = "Search";
                    break;
                case 10:
                    uniqueTabLabel = "Song Detail";
                    break;
                case 11:
                    uniqueTabLabel = "Album Detail";
                    break;
                case 12:
                    uniqueTabLabel = "Playlist Detail";
                    break;
                case 13:
                    uniqueTabLabel = "Deeplink";
                    break;
                case 14:
                    uniqueTabLabel = "My Playlist";
                    break;
                case 15:
                    uniqueTabLabel = "Similar";
                    break;
                case 16:
                    uniqueTabLabel = "User Profile";
                    break;
                case 17:
                    uniqueTabLabel = "Favourite";
                    break;
                case 18:
                    uniqueTabLabel = "My Stream";
                    break;
                case 19:
                    uniqueTabLabel = "Offline";
                    break;
                case 20:
                    uniqueTabLabel = "Music Player Album";
                    break;
                case 21:
                    uniqueTabLabel = "Downloads";
                    break;
                case 22:
                    uniqueTabLabel = "Featured";
                    break;
                case 23:
                    uniqueTabLabel = "Similar";
                    break;
                case 24:
                    uniqueTabLabel = "Auto";
                    break;
                case 25:
                    uniqueTabLabel = "Recently Played";
                    break;
                case 26:
                    uniqueTabLabel = "Similar Bucket";
                    break;
                case 27:
                case 28:
                case 30:
                    uniqueTabLabel = "Recommendation Bucket";
                    break;
                case 29:
                    uniqueTabLabel = "Recommended Artists";
                    break;
                case 31:
                    uniqueTabLabel = "Similar Album";
                    break;
                case 32:
                    uniqueTabLabel = "Similar Playlist";
                    break;
                case 33:
                    uniqueTabLabel = "Notification";
                    break;
                case 34:
                    uniqueTabLabel = "Artist Page";
                    break;
                case 35:
                    uniqueTabLabel = "Radio Page";
                    break;
                case 36:
                    uniqueTabLabel = "Mood Radio";
                    break;
                case 37:
                    uniqueTabLabel = "Playlist Page";
                    break;
                case 38:
                    uniqueTabLabel = "Video Playlist";
                    break;
                case 39:
                    uniqueTabLabel = "Video Bucket";
                    break;
                case 40:
                    uniqueTabLabel = "Home Page Video Bucket";
                    break;
                case 41:
                    uniqueTabLabel = "Similar Video";
                    break;
                case 42:
                    uniqueTabLabel = "Offline Playlist";
                    break;
                case 43:
                    uniqueTabLabel = "Offline Song";
                    break;
                case 44:
                    uniqueTabLabel = "Offline Video";
                    break;
                case 45:
                    uniqueTabLabel = "Similar Artist Detail";
                    break;
                case 46:
                    uniqueTabLabel = "Video Playlist More";
                    break;
                case 47:
                    uniqueTabLabel = "Video Bucket More";
                    break;
                case 48:
                    uniqueTabLabel = "Artist Songs";
                    break;
                case 49:
                    uniqueTabLabel = "Artist Playlist";
                    break;
                case 50:
                    uniqueTabLabel = "Artist Album";
                    break;
                case 51:
                    uniqueTabLabel = "Artist Radio";
                    break;
                case 52:
                    uniqueTabLabel = "My Playlist All";
                    break;
                case 53:
                    uniqueTabLabel = "My Playlist Me";
                    break;
                case 54:
                    uniqueTabLabel = "My Playlist Favorites";
                    break;
                case 55:
                    uniqueTabLabel = "My Playlist Downloads";
                    break;
                case 56:
                    uniqueTabLabel = "My Favorites Songs";
                    break;
                case 57:
                    uniqueTabLabel = "My Favorites Playlists";
                    break;
                case 58:
                    uniqueTabLabel = "My Favorites Videos";
                    break;
                case 59:
                    uniqueTabLabel = "My Favorites Albums";
                    break;
                case 60:
                    uniqueTabLabel = "My Favorites Video Playlists";
                    break;
                default:
                    break;
            }
        }
        return uniqueTabLabel;
    }

    /**
     * Fetches media details for a live radio item through DataManager, then logs a live radio play
     * to Appboy, CommonAnalytics, AppsFlyerTracker and IxtaniaTracker. All tracking happens in the
     * asynchronous success callback. A failure only writes a warning, so nothing is tracked.
     */
    public static void playLiveRadio(final Context context, final MediaItem mediaItemSong) {
        DataManager.getInstance(context).getMediaDetails(mediaItemSong, null, new ResponseListener() {
            @Override
            public void onSuccess(int responseType, Map<String, Object> dataResponse) {
                // The details are read from the response map under response_key_media_details. A
                // missing entry gives null and ends the callback without tracking.
                MediaTrackDetails trackDetails = (MediaTrackDetails) dataResponse.get("response_key_media_details");
                // The Track is built from the item's track info, then receives the item's id and
                // title and the fetched details before any tracker sees it.
                final Track track = mediaItemSong != null ? new Track(mediaItemSong.getTrackInfo()) : null;
                if (trackDetails == null || track == null) {
                    return;
                }
                track.setId(mediaItemSong.getId());
                track.details = trackDetails;
                track.setTitle(mediaItemSong.getTitle());
                // radio_live is not a key getPageLabel knows, so logTrackEvent records it
                // unchanged as the Song Source.
                track.setSource("radio_live");

                // PlayedLiveRadio takes logTrackEvent's general Song Source path, so sub-genre
                // counting and the era update also run for it.
                AppboyTracker.logTrackEvent(context, AppboyTracker.PlayedLiveRadio, track);
                CommonAnalytics.trackStreamEvent(context, CommonAnalytics.eventStream, track, 0, 0, CommonAnalytics.valueRadio, CommonAnalytics.valueOnline);
                // AppsFlyerTracker receives the application context, not the context passed in.
                AppsFlyerTracker.trackMediaPlay(context.getApplicationContext(), "radio", String.valueOf(track.getId()), "online", 0);
                IxtaniaTracker.sendMediaStreamEvent(String.valueOf(track.getId()), "", "21", "", "1", 0, 0, "radio_live");
            }

            @Override
            public void onStart(int responseType) {
            }

            @Override
            public void onFailure(int responseType, ApiClient.ErrorType errorType, final String messageFromServer) {
                Logger.logWarning("onFailure", "onFailure::::" + messageFromServer);
            }
        });
    }

    /**
     * Records the title of an offlined track as a CommonAnalytics attribute only, not in Appboy. A
     * null track, null details or an empty type does nothing, and exceptions are logged.
     */
    public final static void setOfflineAttribute(Context context, Track track, String type) {
        try {
            if (track != null && track.details != null && !TextUtils.isEmpty(type)) {
                // The key joins Offline, the type and a name key with underscores: type Video
                // gives Offline_Video_Video Name, and any other type, such as Song, gives
                // Offline_Song_Song Name. The album name is used when the title is empty.
                if (type.equals("Video")) {
                    CommonAnalytics.setAttribute(context, Offline + "_" + type + "_" + VideoName, TextUtils.isEmpty(track.details.getTitle()) ? track.details.getAlbumName() : track.details.getTitle());
                } else {
                    CommonAnalytics.setAttribute(context, Offline + "_" + type + "_" + SongName, TextUtils.isEmpty(track.details.getTitle()) ? track.details.getAlbumName() : track.details.getTitle());
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The comparison is exact, so only Male maps to MALE, and every other non-null string,
     * including male, maps to FEMALE. A null gender leaves the Appboy user unchanged.
     */
    public static void setGender(Context context, String gender) {
        if (gender != null) {
            Appboy.getInstance(context).getCurrentUser().setGender(gender.equals("Male") ? Gender.MALE : Gender.FEMALE);
            logVerbose("Appboy Attribute :::::gender: " + gender);
        }
    }

    /**
     * Sends a long user attribute to Appboy and the same value as a string to CommonAnalytics.
     * Unlike setAttribute, it does not check the AnalyticsPrefs cache, so every call writes. A
     * null key does nothing, and exceptions are logged.
     */
    public final static void setCustomLongAttribute(Context context, String key, long value) {
        try {
            if (key != null) {

                Appboy.getInstance(context).getCurrentUser().setCustomUserAttribute(key, value);
                CommonAnalytics.setAttribute(context, key, value + "");
                logVerbose("Appboy Attribute :::::" + key + ": " + value);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Despite its name, this removes a title from a Favourited_ array named after the media type,
     * through removeCustomAttribute. data1 is first checked as a MediaItem whatever the media
     * type; otherwise it is cast by type, and artists are read from data2. A cast that does not
     * fit throws ClassCastException, which the catch logs.
     */
    public final static void setFavouritedAttribute(Context context, String action, MediaType mediaType, Object data1, Object data2) {
        try {
            // For a MediaItem, albums are removed by album name and every other type by title.
            if (data1 != null && data1 instanceof MediaItem) {
                MediaItem mediaItem = (MediaItem) data1;
                if (mediaType == MediaType.VIDEO_PLAYLIST) {
                    removeCustomAttribute(context, AppboyTracker.Favourited + "_" + MediaType.getMediaItemName(mediaType), mediaItem.getTitle());
                } else if (mediaType == MediaType.ALBUM) {
                    removeCustomAttribute(context, AppboyTracker.Favourited + "_" + MediaType.getMediaItemName(mediaType), mediaItem.getAlbumName());
                } else {
                    removeCustomAttribute(context, AppboyTracker.Favourited + "_" + MediaType.getMediaItemName(mediaType), mediaItem.getTitle());
                }
            } else if (mediaType == MediaType.ALBUM || mediaType == MediaType.PLAYLIST) {
                MediaSetDetails setDetails = (MediaSetDetails) data1;
                removeCustomAttribute(context, AppboyTracker.Favourited + "_" + MediaType.getMediaItemName(mediaType), setDetails.getTitle());
            } else if (mediaType == MediaType.TRACK || mediaType == MediaType.VIDEO) {
                MediaTrackDetails trackDetails = (MediaTrackDetails) data1;
                if (action != null && trackDetails != null) {
                    removeCustomAttribute(context, AppboyTracker.Favourited + "_" + MediaType.getMediaItemName(mediaType), trackDetails.getTitle());

                }
            } else if ((mediaType == MediaType.ARTIST || mediaType == MediaType.ARTIST_OLD) && action != null && data2 != null) {
                if (MediaType.getMediaItemName(mediaType).equals("On Demand Radio") && !TextUtils.isEmpty(((MediaItem) data2).getTitle())) {
                    removeCustomAttribute(context, AppboyTracker.Favourited + "_On_Demand_Radio", ((MediaItem) data2).getTitle());
                } else if (mediaType == MediaType.ARTIST_OLD && data2 != null && !TextUtils.isEmpty(((MediaItem) data2).getTitle())) {
                    removeCustomAttribute(context, AppboyTracker.Favourited + "_" + MediaType.getMediaItemName(mediaType), ((MediaItem) data2).getTitle());
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Logs a favourite action as an Appboy custom event with category, name and details, adds the
     * title to a Favourited array, reports the favourite to AppsFlyerTracker by type and id, and
     * finally calls CommonAnalytics.trackFavourite. data1 and data2 are cast by media type. A
     * failure in the try block skips the rest of that block, including the AppsFlyer call, but not
     * the CommonAnalytics call after it.
     */
    public final static void logMediaEvent(Context context, String action, MediaType mediaType, Object data1, Object data2, String flurryAction) {
        AppboyProperties eventProperties = new AppboyProperties();
        try {
            // Video playlists log Category, Name and Language and add the title to the fixed
            // FavouritedVideoPlaylist key. A null action sends no event, but the AppsFlyer call
            // below still runs.
            if (mediaType == MediaType.VIDEO_PLAYLIST) {
                MediaItem mediaItem = (MediaItem) data1;
                if (action != null) {
                    if (!TextUtils.isEmpty(mediaType.toString())) {
                        eventProperties.addProperty(AppboyTracker.Category, MediaType.getMediaItemName(mediaType));
                    }
                    if (!TextUtils.isEmpty(mediaItem.getTitle())) {
                        eventProperties.addProperty(AppboyTracker.Name, mediaItem.getTitle());
                    }
                    if (!TextUtils.isEmpty(mediaItem.getLanguage())) {
                        eventProperties.addProperty(AppboyTracker.Language, mediaItem.getLanguage());
                    }

                    Appboy.getInstance(context).logCustomEvent(action, eventProperties);
                    logVerbose("Appboy Event :::::" + action + ": " + eventProperties.forJsonPut().toString());
                    setFavouriteAttribute(context, AppboyTracker.FavouritedVideoPlaylist, mediaItem.getTitle());
                }
            } else if (mediaType == MediaType.ALBUM || mediaType == MediaType.PLAYLIST) {
                // Albums and playlists need both action and details. The favourites key is
                // Favourited_ plus the media item name.
                MediaSetDetails setDetails = (MediaSetDetails) data1;
                if (action != null && setDetails != null) {
                    if (!TextUtils.isEmpty(mediaType.toString())) {
                        eventProperties.addProperty(AppboyTracker.Category, MediaType.getMediaItemName(mediaType));
                    }
                    if (!TextUtils.isEmpty(setDetails.getTitle())) {
                        eventProperties.addProperty(AppboyTracker.Name, setDetails.getTitle());
                    }
                    if (!TextUtils.isEmpty(setDetails.getLanguage())) {
                        eventProperties.addProperty(AppboyTracker.Language, setDetails.getLanguage());
                    }
                    if (!TextUtils.isEmpty(setDetails.getReleaseYear())) {
                        eventProperties.addProperty(AppboyTracker.YearOfRelease, setDetails.getReleaseYear());
                    }
                    Appboy.getInstance(context).logCustomEvent(action, eventProperties);
                    logVerbose("Appboy Event :::::" + action + ": " + eventProperties.forJsonPut().toString());
                    setFavouriteAttribute(context, AppboyTracker.Favourited + "_" + MediaType.getMediaItemName(mediaType), setDetails.getTitle());
                }
            } else if (mediaType == MediaType.TRACK || mediaType == MediaType.VIDEO || mediaType == MediaType.ARTIST_OLD || mediaType == MediaType.ARTIST) {
                MediaTrackDetails trackDetails = (MediaTrackDetails) data1;

                if (action != null) {
                    if (!TextUtils.isEmpty(mediaType.toString())) {
                        eventProperties.addProperty(AppboyTracker.Category, MediaType.getMediaItemName(mediaType));
                    }
                    // For artists the name comes from data2, and the favourite goes under the On
                    // Demand Radio key or the ARTIST_OLD key, picked by the same tests
                    // setFavouritedAttribute uses for removal.
                    if ((mediaType == MediaType.ARTIST || mediaType == MediaType.ARTIST_OLD) && data2 != null && !TextUtils.isEmpty(((MediaItem) data2).getTitle())) {
                        eventProperties.addProperty(AppboyTracker.Name, ((MediaItem) data2).getTitle());

                        if (MediaType.getMediaItemName(mediaType).equals("On Demand Radio") && data2 != null && !TextUtils.isEmpty(((MediaItem) data2).getTitle())) {
                            setFavouriteAttribute(context, AppboyTracker.Favourited + "_On_Demand_Radio", ((MediaItem) data2).getTitle());
                        } else if (mediaType == MediaType.ARTIST_OLD && data2 != null && !TextUtils.isEmpty(((MediaItem) data2).getTitle())) {
                            setFavouriteAttribute(context, AppboyTracker.Favourited + "_" + MediaType.getMediaItemName(mediaType), ((MediaItem) data2).getTitle());
                        }
                    }

                    // When details are present they add the remaining properties and a favourite
                    // under Favourited_ plus the media item name. Their title is added as Name
                    // after any artist name taken from data2.
                    if (trackDetails != null) {
                        if (!TextUtils.isEmpty(trackDetails.getTitle())) {
                            eventProperties.addProperty(AppboyTracker.Name, trackDetails.getTitle());
                        }
                        if (!TextUtils.isEmpty(trackDetails.getSingers())) {
                            eventProperties.addProperty(AppboyTracker.Singer, trackDetails.getSingers());
                        }
                        if (!TextUtils.isEmpty(trackDetails.getTempo())) {
                            eventProperties.addProperty(AppboyTracker.Tempo, trackDetails.getTempo());
                        }
                        if (!TextUtils.isEmpty(trackDetails.getGenre())) {
                            eventProperties.addProperty(AppboyTracker.Genre, trackDetails.getGenre());

                        }
                        if (!TextUtils.isEmpty(trackDetails.getMood())) {
                            eventProperties.addProperty(AppboyTracker.Mood, trackDetails.getMood());
                        }
                        if (!TextUtils.isEmpty(trackDetails.getLanguage())) {
                            eventProperties.addProperty(AppboyTracker.Language, trackDetails.getLanguage());
                        }
                        if (!TextUtils.isEmpty(trackDetails.getReleaseYear())) {
                            eventProperties.addProperty(AppboyTracker.YearOfRelease, trackDetails.getReleaseYear());
                        }
                        if (!TextUtils.isEmpty(trackDetails.getCast())) {
                            eventProperties.addProperty(AppboyTracker.Actor, trackDetails.getCast());
                        }

                        if (!TextUtils.isEmpty(trackDetails.getMusicDirector())) {
                            eventProperties.addProperty(AppboyTracker.MusicDirector, trackDetails.getMusicDirector());
                        }
                        if (!TextUtils.isEmpty(trackDetails.getLyricist())) {
                            eventProperties.addProperty(AppboyTracker.Lyricist, trackDetails.getLyricist());
                        }
                        setFavouriteAttribute(context, AppboyTracker.Favourited + "_" + MediaType.getMediaItemName(mediaType), trackDetails.getTitle());
                    }
                    // Sent even when details are null, in which case the event may carry only
                    // Category and an artist Name.
                    Appboy.getInstance(context).logCustomEvent(action, eventProperties);
                    logVerbose("Appboy Event :::::" + action + ": " + eventProperties.forJsonPut().toString());
                }
            }
            // Reports to AppsFlyerTracker with a fixed type string and an id read from data1 for
            // every type except the artists, which use data2. This runs even when action is null.
            if (mediaType == MediaType.VIDEO_PLAYLIST) {
                MediaItem mediaItem = (MediaItem) data1;
                AppsFlyerTracker.trackFavourite(context.getApplicationContext(), "vplaylist", String.valueOf(mediaItem.getId()));
            } else if (mediaType == MediaType.ALBUM) {
                MediaSetDetails setDetails = (MediaSetDetails) data1;
                AppsFlyerTracker.trackFavourite(context.getApplicationContext(), "album", String.valueOf(setDetails.getId()));
            } else if (mediaType == MediaType.PLAYLIST) {
                MediaSetDetails setDetails = (MediaSetDetails) data1;
                AppsFlyerTracker.trackFavourite(context.getApplicationContext(), "playlist", String.valueOf(setDetails.getId()));
            } else if (mediaType == MediaType.TRACK) {
                MediaTrackDetails trackDetails = (MediaTrackDetails) data1;
                AppsFlyerTracker.trackFavourite(context.getApplicationContext(), "song", String.valueOf(trackDetails.getId()));
            } else if (mediaType == MediaType.VIDEO) {
                MediaTrackDetails trackDetails = (MediaTrackDetails) data1;
                AppsFlyerTracker.trackFavourite(context.getApplicationContext(), "video", String.valueOf(trackDetails.getId()));
            } else if (mediaType == MediaType.ARTIST || mediaType == MediaType.ARTIST_OLD) {
                MediaItem mediaItem = (MediaItem) data2;
                AppsFlyerTracker.trackFavourite(context.getApplicationContext(), "artist", String.valueOf(mediaItem.getId()));
            }

        } catch (Exception e) {
            Logger.logException(e);

        }
        // Sits outside the try, so CommonAnalytics receives the favourite even after an exception
        // above. An exception thrown here is not caught in this method.
        CommonAnalytics.trackFavourite(mediaType, data1, data2, flurryAction);
    }

    // Writes a verbose log line; logging failures are caught and reported instead of thrown.
    public static final void logVerbose(final String txt) {
        try {
            Logger.setVerboseEnabled(txt, true);
        } catch (Exception e) {
            Logger.logException(e);
            // On an exception the message is written once more with a failure prefix and the
            // exception text. A failure in that second write is not caught.
            Logger.setVerboseEnabled("Appboy event fail ::: " + txt + " :: " + e.getMessage(), true);
        } catch (Error e1) {
            Logger.logError(e1);
            Logger.setVerboseEnabled("Appboy event fail01 ::: " + txt + " :: " + e1.getMessage(), true);
        }
    }

    /**
     * Builds one Appboy event for a track action from the track's source, names and details, sends
     * it, then updates the era attribute for non-offline actions. Offline actions, video plays and
     * other plays each use their own property keys. Nothing is sent unless action, track and
     * track.details are all non-null. Any exception is logged and can stop the event from being
     * sent.
     */
    public final static void logTrackEvent(Context context, String action, Track track) {
        try {
            // Preferences are read once here and used later for the download quality, login status
            // and streaming quality properties.
            AppboyProperties eventProperties = new AppboyProperties();
            AppPreferences appPreferences = AppPreferences.getInstance(context);

            if (action != null && track != null && track.details != null) {
                if (!TextUtils.isEmpty(track.getSource())) {
                    // The source goes under Source for offline actions, Video Source for video
                    // plays and Song Source for everything else. The value is a page label, except
                    // in the two music-screen cases below.
                    if (action.equals(OfflinedVideo) || action.equals(OfflinedSong)) {
                        eventProperties.addProperty(Source, getTrackLabel(track));
                    } else if (action.equals(PlayedVideoOnline) || action.equals(PlayedVideoOffline)) {
                        eventProperties.addProperty(VideoSource, getTrackLabel(track));
                    } else {
                        // A music-screen track that came from a playlist is labelled Playlist, and
                        // one from an album Original Album, instead of a page label.
                        if (track.getSource().equals(AnalyticsKeys.ScreenSource.music.toString()) && track.getMediaType() == MediaType.PLAYLIST) {
                            eventProperties.addProperty(SongSource, Playlist);
                        } else if (track.getSource().equals(AnalyticsKeys.ScreenSource.music.toString()) && track.getMediaType() == MediaType.ALBUM) {
                            eventProperties.addProperty(SongSource, OriginalAlbum);
                        } else {
                            eventProperties.addProperty(SongSource, getTrackLabel(track));
                        }

                        // Only the Song Source path counts sub-genres, so offline actions and
                        // video plays never update them. The count runs before the event is sent.
                        if (!TextUtils.isEmpty(track.details.getSubGenre())) {
                            incrementGenreAttribute(context, track.details.getSubGenre());
                            eventProperties.addProperty(SubGenre, track.details.getSubGenre());
                        }
                    }
                    // BucketName is added for any action except OfflinedSong, and only when the
                    // track has a source at all.
                    if (!TextUtils.isEmpty(track.getBucketName()) && !action.equals(OfflinedSong)) {
                        eventProperties.addProperty(BucketName, track.getBucketName());
                    }
                }

                // The title goes under Video Name for the three video actions and under Song Name
                // for all others.
                if (!TextUtils.isEmpty(track.details.getTitle())) {
                    if (action.equals(OfflinedVideo) || action.equals(PlayedVideoOnline) || action.equals(PlayedVideoOffline)) {
                        eventProperties.addProperty(VideoName, track.details.getTitle());
                    } else {
                        eventProperties.addProperty(SongName, track.details.getTitle());
                    }
                }

                // For playlist song plays the tag is cast to MediaItem. A tag of any other type
                // throws, and the event is not sent.
                if (track.getTag() != null && track.getMediaType() == MediaType.PLAYLIST && (action.equals(PlayedSongOnline) || action.equals(PlayedSongOffline))) {
                    eventProperties.addProperty(PlaylistName, ((MediaItem) track.getTag()).getTitle());
                }

                // SourceName prefers the track's source name and falls back to its source detail,
                // and resolveSource may replace either with a category label. Discover plays and
                // offline actions get no SourceName.
                if (!TextUtils.isEmpty(track.getSourceName()) && !action.equals(PlayedDiscover) && !action.equals(OfflinedVideo) && !action.equals(OfflinedSong)) {
                    eventProperties.addProperty(SourceName, resolveSource(track, track.getSourceName()));
                } else if (!TextUtils.isEmpty(track.getSourceDetail()) && !action.equals(PlayedDiscover) && !action.equals(OfflinedVideo) && !action.equals(OfflinedSong)) {
                    eventProperties.addProperty(SourceName, resolveSource(track, track.getSourceDetail()));
                }

                if (!TextUtils.isEmpty(track.details.getAlbumName())) {
                    if (action.equals(OfflinedVideo) || action.equals(OfflinedSong)) {
                        eventProperties.addProperty(AlbumName, track.details.getAlbumName());
                    } else {
                        eventProperties.addProperty(OriginalAlbumName, track.details.getAlbumName());
                    }
                }

                if (!TextUtils.isEmpty(track.details.getTempo())) {
                    eventProperties.addProperty(Tempo, track.details.getTempo());
                }

                if (!TextUtils.isEmpty(track.details.getSingers())) {
                    eventProperties.addProperty(Singer, track.details.getSingers());
                }
                if (!TextUtils.isEmpty(track.details.getGenre())) {
                    eventProperties.addProperty(Genre, track.details.getGenre());
                }
                if (!TextUtils.isEmpty(track.details.getMood())) {

                    eventProperties.addProperty(Mood, track.details.getMood());
                }
                if (!TextUtils.isEmpty(track.details.getLanguage())) {
                    eventProperties.addProperty(Language, track.details.getLanguage());
                }
                if (!TextUtils.isEmpty(track.details.getReleaseYear())) {
                    eventProperties.addProperty(YearOfRelease, track.details.getReleaseYear());
                }

                if (!TextUtils.isEmpty(track.details.getCast())) {
                    eventProperties.addProperty(Actor, track.details.getCast());
                }

                if (!TextUtils.isEmpty(track.details.getMusicDirector())) {
                    eventProperties.addProperty(MusicDirector, track.details.getMusicDirector());
                }
                if (!TextUtils.isEmpty(track.details.getLyricist())) {
                    eventProperties.addProperty(Lyricist, track.details.getLyricist());
                }

                // Offline actions record the download quality label: the video preference for
                // OfflinedVideo and the audio preference for OfflinedSong. A stored 320 shows as
                // HD.
                if (action.equals(OfflinedVideo) || action.equals(OfflinedSong)) {
                    if (appPreferences != null) {
                        if (action.equals(OfflinedVideo)) {

                            String qulityLabel = "Medium";
                            int downloadQuality = appPreferences.getVideoDownloadQuality();
                            qulityLabel = getQualityLabel(downloadQuality);
                            eventProperties.addProperty(DownloadQuality, qulityLabel);
                        } else {
                            String qulityLabel = "Medium";
                            int downloadQuality = appPreferences.getAudioDownloadQuality();
                            qulityLabel = getQualityLabel(downloadQuality);
                            eventProperties.addProperty(DownloadQuality, qulityLabel);
                        }
                    }
                } else {

                    // An empty network type is left out of the event.
                    String connectionType = AppUtils.getNetworkType(context);
                    if (!TextUtils.isEmpty(connectionType)) {
                        eventProperties.addProperty(ConnectionType, connectionType);
                    }

                    // LoggedIn is written when preferences report a logged-in user, and Silent
                    // otherwise.
                    if (appPreferences != null & appPreferences.isUserLoggedIn()) {
                        eventProperties.addProperty(LoginStatus, LoggedIn);
                    } else {
                        eventProperties.addProperty(LoginStatus, Silent);
                    }

                    // Video and audio plays both read the streaming quality preference; only the
                    // key differs, VideoQuality or AudioQuality.
                    if (appPreferences != null) {
                        String qulityLabel = "Medium";
                        int audioQuality = appPreferences.getStreamingQuality();
                        qulityLabel = getQualityLabel(audioQuality);
                        if (action.equals(PlayedVideoOnline) || action.equals(PlayedVideoOffline)) {
                            eventProperties.addProperty(VideoQuality, qulityLabel);
                        } else {
                            eventProperties.addProperty(AudioQuality, qulityLabel);
                        }
                    }
                }

                // The same event text goes to both logVerbose and the message log.
                Appboy.getInstance(context).logCustomEvent(action, eventProperties);
                logVerbose("Appboy Event :::::" + action + ": " + eventProperties.forJsonPut().toString());
                Logger.logMessage("Appboy Event :::::" + action + ": " + eventProperties.forJsonPut().toString());
                // Runs after the event is sent and is skipped for offline actions. It passes the
                // release year and release date from the details.
                if (!action.equals(OfflinedSong) && !action.equals(OfflinedVideo)) {
                    incrementEraAttribute(context, track.details.getReleaseYear(), track.details.getReleaseDate());
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Exact, case-sensitive match against the five private genre names. A null key throws.
     */
    private static boolean isMusicGenre(String genreKey) {
        return genreKey.equals(Romantic) || genreKey.equals(Unplugged) || genreKey.equals(Party) || genreKey.equals(ItemSong) || genreKey.equals(Bhangra);
    }

    /**
     * Logs a playlist event for an audio track with Content Type fixed to Audio, then calls
     * CommonAnalytics.trackAddedToPlaylist. The Appboy event needs a non-null action, track and
     * playlistName. Details are optional: each detail property is skipped when details are null,
     * and exceptions are logged.
     */
    public final static void logAudioEvent(Context context, String action, String playlistName, Track track) {
        AppboyProperties eventProperties = new AppboyProperties();
        if (action != null && track != null && playlistName != null) {
            try {
                eventProperties.addProperty(ContentType, "Audio");
                // An empty playlist name passes the guard but is not added as a property.
                if (!TextUtils.isEmpty(playlistName)) {
                    eventProperties.addProperty(PlaylistNameAttribute, playlistName);
                }
                if (!TextUtils.isEmpty(track.getTitle())) {
                    eventProperties.addProperty(ContentName, track.getTitle());
                }
                // Singers are read from the Track itself, yet added only when details exist.
                if (track.details != null && !TextUtils.isEmpty(track.getSingers())) {
                    eventProperties.addProperty(Singer, track.getSingers());
                }

                if (track.details != null && !TextUtils.isEmpty(track.details.getGenre())) {
                    eventProperties.addProperty(Genre, track.details.getGenre());
                }
                if (track.details != null && !TextUtils.isEmpty(track.details.getTempo())) {
                    eventProperties.addProperty(Tempo, track.details.getTempo());
                }
                if (track.details != null && !TextUtils.isEmpty(track.details.getMood())) {
                    eventProperties.addProperty(Mood, track.details.getMood());
                }
                if (track.details != null && !TextUtils.isEmpty(track.details.getLanguage())) {
                    eventProperties.addProperty(Language, track.details.getLanguage());
                }
                if (track.details != null && !TextUtils.isEmpty(track.details.getReleaseYear())) {
                    eventProperties.addProperty(YearOfRelease, track.details.getReleaseYear());
                }

                if (track.details != null && !TextUtils.isEmpty(track.details.getCast())) {
                    eventProperties.addProperty(Actor, track.details.getCast());
                }

                if (track.details != null && !TextUtils.isEmpty(track.details.getMusicDirector())) {
                    eventProperties.addProperty(MusicDirector, track.details.getMusicDirector());
                }
                if (track.details != null && !TextUtils.isEmpty(track.details.getLyricist())) {
                    eventProperties.addProperty(Lyricist, track.details.getLyricist());
                }

                Appboy.getInstance(context).logCustomEvent(action, eventProperties);
                logVerbose("Appboy Event :::::" + action + ": " + eventProperties.forJsonPut().toString());
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        // Runs whether or not the Appboy event was sent, with the arguments as given, nulls
        // included.
        CommonAnalytics.trackAddedToPlaylist(playlistName, track);
    }

    /**
     * Sends an event whose single property is keyed by the action name itself. Example: action
     * Created Playlist with name Road Trip sends event Created Playlist with property Created
     * Playlist set to Road Trip. A null playlistName sends nothing, and exceptions are logged.
     */
    public final static void logEvent(Context context, String action, String playlistName) {
        try {
            AppboyProperties eventProperties = new AppboyProperties();
            if (playlistName != null) {
                eventProperties.addProperty(action, playlistName);
                Appboy.getInstance(context).logCustomEvent(action, eventProperties);
                logVerbose("Appboy Event :::::" + action + ": " + eventProperties.forJsonPut().toString());
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Copies every map entry into the properties and sends the event under eventName. An empty map
     * still sends an event with no properties, while a null name or map sends nothing. Exceptions
     * are logged.
     */
    public final static void logEventWithProperties(Context context, String eventName, Map<String, String> properties) {
        AppboyProperties eventProperties = new AppboyProperties();
        if (eventName != null && properties != null) {
            try {
                for (String key : properties.keySet()) {
                    eventProperties.addProperty(key, properties.get(key));
                }
                Appboy.getInstance(context).logCustomEvent(eventName, eventProperties);
                logVerbose("Appboy Event :::::" + eventName + ": " + eventProperties.forJsonPut().toString());
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Resets the AmplitudeTracker Languages Selected property to an empty string, removes each
     * value of selectedLanguages from the Appboy Languages Selected array, then adds each value of
     * favByLanguage. Only map values are used; keys are ignored. Each step is skipped when its map
     * or the context is null.
     */
    public static void setLanguages(Context context, HashMap<String, String> favByLanguage, HashMap<String, String> selectedLanguages) {
        if (context != null && selectedLanguages != null) {
            AmplitudeTracker.setStringUserProperty(context, LanguagesSelected, "");
            for (String lang : selectedLanguages.keySet()) {
                removeCustomAttribute(context, LanguagesSelected, selectedLanguages.get(lang));
            }
        }
        // Runs after the removals, so a language present in both maps ends up in the array.
        // setFavouriteAttribute also forwards each added value to CommonAnalytics, because this
        // key does not start with Favourited.
        if (context != null && favByLanguage != null) {
            for (String lang : favByLanguage.keySet()) {
                setFavouriteAttribute(context, LanguagesSelected, favByLanguage.get(lang));
            }
        }
    }

    /**
     * Starts Appboyservice with the list and MyAudioPlaylist as the sync action; a null or empty
     * list starts nothing. The list is cast to Serializable, so a list type that is not
     * Serializable throws ClassCastException here.
     */
    public static void startSyncService(Context context, List<MediaItem> songsList) {
        if (songsList != null && songsList.size() > 0) {
            Intent serviceIntent = new Intent(context, Appboyservice.class);
            serviceIntent.putExtra(Appboyservice.INTENT_EXTRA_SYNC_LIST_KEY, (Serializable) songsList);
            serviceIntent.putExtra(Appboyservice.INTENT_EXTRA_SYNC_ACTION, MyAudioPlaylist);
            context.startService(serviceIntent);
        }
    }

    /**
     * Same as the overload above, except the action is Favourited_ plus playlistName: Song gives
     * Favourited_Song.
     */
    public static void startSyncService(Context context, List<MediaItem> songsList, String playlistName) {
        if (songsList != null && songsList.size() > 0) {
            Intent serviceIntent = new Intent(context, Appboyservice.class);
            serviceIntent.putExtra(Appboyservice.INTENT_EXTRA_SYNC_LIST_KEY, (Serializable) songsList);
            serviceIntent.putExtra(Appboyservice.INTENT_EXTRA_SYNC_ACTION, Favourited + "_" + playlistName);
            context.startService(serviceIntent);
        }
    }

    /**
     * Maps a track's screen source to a category label for search, favourites, auto-play and the
     * similar tab, choosing among labels by media type where a section has several. Returns null
     * when nothing matches, or when the matched section has no label for the media type, as for a
     * video found in search.
     */
    public static String getTrackCategory(Track track) {


        try {

            // Each test checks getSource first and getSourceSection second, and either match is
            // enough. The || chain stops at the first true test. A null value reached by equals
            // throws, and the catch turns that into a null result.
            if (track.getSource().equals(AnalyticsKeys.ScreenSource.search.toString()) || track.getSource().equals(AnalyticsKeys.FlurrySection.Search.toString()) || track.getSourceSection().equals(AnalyticsKeys.ScreenSource.search.toString()) || track.getSourceSection().equals(AnalyticsKeys.FlurrySection.Search.toString())) {
                if (track.getMediaType() == MediaType.PLAYLIST) {
                    return AnalyticsKeys.SourceLabel.Search_Playlists.toString();
                } else if (track.getMediaType() == MediaType.ALBUM) {
                    return AnalyticsKeys.SourceLabel.Search_Albums.toString();
                } else if (track.getMediaType() == MediaType.TRACK) {
                    return AnalyticsKeys.SourceLabel.Search_Songs.toString();
                } else {
                    return null;
                }
            } else if (track.getSource().equals(AnalyticsKeys.ScreenSource.favorites.toString()) || track.getSourceSection().equals(AnalyticsKeys.ScreenSource.favorites.toString())) {
                if (track.getMediaType() == MediaType.PLAYLIST) {
                    return AnalyticsKeys.SourceLabel.Favorite_Playlists.toString();
                } else if (track.getMediaType() == MediaType.ALBUM) {
                    return AnalyticsKeys.SourceLabel.Favorite_Albums.toString();
                } else if (track.getMediaType() == MediaType.TRACK) {
                    return AnalyticsKeys.SourceLabel.Favorite_Songs.toString();
                } else if (track.getMediaType() == MediaType.ARTIST_OLD) {
                    return AnalyticsKeys.SourceLabel.Favorite_Artists.toString();
                } else {
                    return null;
                }
            } else if (track.getSource().equals(AnalyticsKeys.ScreenSource.auto.toString()) || track.getSourceSection().equals(AnalyticsKeys.ScreenSource.auto.toString())) {
                return AnalyticsKeys.SourceLabel.Auto.toString();
            } else if (track.getSource().equals(AnalyticsKeys.ScreenSource.similar_tab.toString()) || track.getSourceSection().equals(AnalyticsKeys.ScreenSource.similar_tab.toString())) {
                return AnalyticsKeys.SourceLabel.Similar_Tab.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Skips null values and values made only of digits, such as 98765; setLastName applies the
     * same rule.
     */
    public static void setFirstName(Context context, String value) {
        if (value != null && !TextUtils.isDigitsOnly(value)) {
            Appboy.getInstance(context).getCurrentUser().setFirstName(value);
            logVerbose("Appboy Attribute :::::firstName: " + value);
        }
    }

    /**
     * Sets a string user attribute. CommonAnalytics always receives the call first, even with a
     * null key or value. Appboy is written only when the value differs from the copy cached in
     * AnalyticsPrefs under the prefixed key, and the cache is then updated. Example: setting
     * Language to Tamil twice writes Appboy once; changing it to Hindi writes again. An empty
     * cached value always counts as different.
     */
    public final static void setAttribute(Context context, String key, String value) {
        try {
            CommonAnalytics.setAttribute(context, key, value);

            if (key != null && value != null) {
                AnalyticsPrefs prefs = AnalyticsPrefs.getInstance(context);

                // The cache is updated only after the Appboy call returns, so if that call throws,
                // the next call with the same value tries again.
                if (TextUtils.isEmpty(prefs.getValue("Braze_" + key)) || !prefs.getValue("Braze_" + key).equals(value)) {
                    Appboy.getInstance(context).getCurrentUser().setCustomUserAttribute(key, value);
                    prefs.putValue("Braze_" + key, value);
                    logVerbose("Appboy Attribute :::::" + key + ": " + value);
                    Logger.logMessage("Appboy Attribute :::::" + key + ": " + value);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void setLastName(Context context, String value) {
        if (value != null && !TextUtils.isDigitsOnly(value)) {
            Appboy.getInstance(context).getCurrentUser().setLastName(value);
            logVerbose("Appboy Attribute :::::lastname: " + value);
        }
    }

    /**
     * Adds a value to an Appboy array attribute. Keys that don't start with Favourited are also
     * forwarded to CommonAnalytics, as is Favourited_Artist, matched regardless of case. Example:
     * Languages Selected is forwarded, Favourited_Song is not. No try block guards this method, so
     * failures reach the caller, and a null key throws at startsWith.
     */
    public static void setFavouriteAttribute(Context context, String key, String value) {
        Appboy.getInstance(context).getCurrentUser().addToCustomAttributeArray(key, value);
        logVerbose("Appboy Attribute ::::: " + key + ": " + value);
        Logger.logMessage("Appboy Attribute :::::" + key + ": " + value);
        if (!key.startsWith(AppboyTracker.Favourited) || (key.startsWith(AppboyTracker.Favourited) && key.equalsIgnoreCase(AppboyTracker.Favourited + "_Artist"))) {
            CommonAnalytics.setAttribute(context, key, value);
        }
    }

    /**
     * A null phone number is ignored; any other string goes to Appboy unchecked.
     */
    public static void setPhone(Context context, String phone) {
        if (phone != null) {
            Appboy.getInstance(context).getCurrentUser().setPhoneNumber(phone);
            logVerbose("Appboy Attribute :::::Phone: " + phone);
        }
    }

    /**
     * Removes a value from an Appboy array attribute when key and value are both non-null, then
     * passes the key and value to CommonAnalytics.setDeviceAttribute even when either is null.
     * Exceptions from either call are dropped without logging.
     */
    public final static void removeCustomAttribute(Context context, String key, String value) {
        try {
            if (key != null && value != null) {
                Appboy.getInstance(context).getCurrentUser().removeFromCustomAttributeArray(key, value);
                logVerbose("Appboy Attribute Remove::::: " + key + ": " + value);
            }
            CommonAnalytics.setDeviceAttribute(context, key, value);
        } catch (Exception e) {
        }
    }

    /**
     * A null email is ignored; any other string goes to Appboy unchanged.
     */
    public static void setEmail(Context context, String email) {
        if (email != null) {
            Appboy.getInstance(context).getCurrentUser().setEmail(email);
            logVerbose("Appboy Attribute :::::Email: " + email);
        }
    }

    /**
     * Picks an era label for a track and passes it to CommonAnalytics.setUserIdentity. A parseable
     * release date is tried first: within 365 days of now gives Last 1 Year, more than 365 and
     * under 1095 days gives Popular. At 1095 days or more, or after a failed parse, the decade is
     * taken from the release year's prefix. Nothing is sent when neither rule gives a label.
     */
    public final static void incrementEraAttribute(Context context, String revelingYear, String favouriteDateMiliSecond) {
        try {
            Logger.logMessage("Appboy Era Attribute Increment:::::" + revelingYear + " :: " + favouriteDateMiliSecond);
            String eraAttribute = null;


            if (!TextUtils.isEmpty(favouriteDateMiliSecond)) {
                try {
                    // The date string must use the yyyyMMddHHmmss pattern and is read in the
                    // device's default time zone. A parse error is logged, and the year rule
                    // decides.
                    Date date = new SimpleDateFormat("yyyyMMddHHmmss").parse(favouriteDateMiliSecond);
                    Date today = new Date();
                    // Integer division by the 86,400,000 milliseconds in a day gives truncated
                    // whole days, and Math.abs makes a future date count like a past one. Example:
                    // 200 days gives Last 1 Year, 400 days gives Popular.
                    long difference = Math.abs(today.getTime() - date.getTime()) / (86400000);
                    if (difference <= 365) {
                        eraAttribute = "Last 1 Year";
                    } else if (difference > 365 && difference < 1095) {
                        eraAttribute = "Popular";
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
            // Decade prefixes are tested from 196 upward, and the general 19 prefix comes last, so
            // years beginning 196 to 199 get their own decade and any other year beginning 19 gets
            // 50s or before. A year beginning 18 gets no label. A null year throws here, and the
            // outer catch logs it.
            if (eraAttribute == null) {
                if (revelingYear.startsWith("196")) {
                    eraAttribute = "60s";
                } else if (revelingYear.startsWith("197")) {
                    eraAttribute = "70s";
                } else if (revelingYear.startsWith("198")) {
                    eraAttribute = "80s";
                } else if (revelingYear.startsWith("199")) {
                    eraAttribute = "90s";
                } else if (revelingYear.startsWith("200")) {
                    eraAttribute = "2000s";
                } else if (revelingYear.startsWith("201")) {
                    eraAttribute = "2010s";
                } else if (revelingYear.startsWith("202")) {
                    eraAttribute = "2020s";
                } else if (revelingYear.startsWith("19")) {
                    eraAttribute = "50s or before";
                }
            }
            if (!TextUtils.isEmpty(eraAttribute)) {
                CommonAnalytics.setUserIdentity(context, eraAttribute);
                logVerbose("Appboy Era Attribute Increment:::::" + eraAttribute);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Sets the Appboy date of birth from a string split on hyphens into year, month and day, in
     * that order. An empty or null string does nothing. Fewer than three parts, or a part that
     * isn't a number, throws, and the catch logs it without setting anything.
     */
    public static void setDateOfBirth(Context context, String dob) {
        try {
            if (!TextUtils.isEmpty(dob)) {
                String[] values = dob.split("-");
                int year = Integer.parseInt(values[0]);
                int month = Integer.parseInt(values[1]);
                int dayOfMonth = Integer.parseInt(values[2]);
                // Month.getMonth is given the month minus one, so a month part of 07 becomes index
                // 6.
                Appboy.getInstance(context).getCurrentUser().setDateOfBirth(year, Month.getMonth(month - 1), dayOfMonth);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Counts each recognised sub-genre in the value by passing Sub Genre plus the genre name to
     * CommonAnalytics.setUserIdentity. Example: Party,Romantic sends Sub Genre Party and Sub Genre
     * Romantic, while Classical sends nothing. Empty values are ignored, and exceptions are
     * logged.
     */
    public final static void incrementGenreAttribute(Context context, String value) {
        try {
            Logger.logMessage("Appboy Attribute Increment:::::" + value);

            if (!TextUtils.isEmpty(value)) {
                // A comma-separated value is split and each piece is tested; a value without a
                // comma is tested whole.
                if (value.contains(",")) {
                    String[] values = value.split(",");
                    if (value.length() > 0) {
                        for (String s : values) {
                            if (isMusicGenre(s)) {
                                CommonAnalytics.setUserIdentity(context, AppboyTracker.SubGenre + " " + s);
                                logVerbose("Appboy Attribute Increment:::::" + AppboyTracker.SubGenre + " " + s);
                            }
                        }
                    }
                } else {
                    if (isMusicGenre(value)) {
                        CommonAnalytics.setUserIdentity(context, AppboyTracker.SubGenre + " " + value);
                        logVerbose("Appboy Attribute Increment:::::" + AppboyTracker.SubGenre + " " + value);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
