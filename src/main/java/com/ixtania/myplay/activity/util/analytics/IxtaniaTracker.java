/*
 * Reports sessions, logins, and media, search and error events to AnalyticsManager. register sets
 * the collector URL and initializes the manager with its keys and affiliate id. It also hooks the
 * manager's session tracker into the application's activity lifecycle callbacks, which unregister
 * removes again. Most senders build a named SessionEvent, fill short keys such as cid, pid, ctype
 * and src, pass it through sendEvent and then write the same values to Logger. sendPlaybackPing
 * turns a ContentPingIxtania into the codes and source string of a MEDIA_STREAM event.
 */
package com.ixtania.myplay.activity.util.analytics;

import android.app.Application;
import android.text.TextUtils;

import com.ixtania.session.AnalyticsManager;
import com.ixtania.analytics.session.event.SessionEvent;
import com.ixtania.analytics.session.util.UrlBuilder;
import com.ixtania.myplay.activity.data.preferences.AppConfig;
import com.ixtania.myplay.activity.data.dao.ixtania.ContentPingIxtania;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.ScreenTracker;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;

public class IxtaniaTracker {
    public static final void register(Application context) {

        // The collector URL from AppConfig is written to UrlBuilder's static field before the
        // manager is initialized.
        UrlBuilder.collectorUrl = AppConfig.getInstance(context).getCollectorUrl();
        AnalyticsManager.initialize(context, "YOUR_ANALYTICS_TENANT_KEY",
                "MUSIC", context.getResources().getString(R.string.affiliate_id), "musicapp");


        // The session tracker receives activity lifecycle callbacks from here on. unregister
        // removes whatever getSessionTracker returns, so removal takes effect only if that is the
        // object registered here.
        context.registerActivityLifecycleCallbacks(AnalyticsManager.getInstance().getSessionTracker());

        Logger.logMessage("IxtaniaAnalytics :: register");
    }

    public static final void unregister(Application context) {
        context.unregisterActivityLifecycleCallbacks(AnalyticsManager.getInstance().getSessionTracker());

        Logger.logMessage("IxtaniaAnalytics :: unregister");
    }

    public static final void updateAffiliateId(String affiliateId) {
        // The affiliate id is handed to the manager through setConfigValue.
        AnalyticsManager.getInstance().setConfigValue(affiliateId);

        Logger.logMessage("IxtaniaAnalytics :: updateAffiliateId :: " + affiliateId);
    }

    public static final void updateFcmToken(String fcmToken) {
        // The token is stored on the manager through setAdId.
        AnalyticsManager.getInstance().setAdId(fcmToken);

        Logger.logMessage("IxtaniaAnalytics :: updateFCMToken :: " + fcmToken);
    }

    private static final void sendEvent(SessionEvent event) {
        // Exceptions from the manager are logged and not rethrown, so a failed send does not reach
        // the caller of any sender that uses this method.
        try {
            AnalyticsManager.getInstance().sendEvent(event);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static final void sendMediaStreamEvent(String cId, String pId, String cType, String pType, String sType, int duration, int buffer, String source) {

        // duration and buffer go in as ints under dur and buff, and source under src.
        SessionEvent mediaEvent = new SessionEvent("MEDIA_STREAM");
        mediaEvent.put("cid", cId);
        mediaEvent.put("pid", pId);
        mediaEvent.put("ctype", cType);
        mediaEvent.put("ptype", pType);
        mediaEvent.put("stype", sType);
        mediaEvent.put("dur", duration);
        mediaEvent.put("buff", buffer);
        mediaEvent.put("src", source);
        sendEvent(mediaEvent);

        Logger.logMessage("IxtaniaAnalytics :: sendMediaStreamEvent :: cId = [" + cId + "], pId = [" + pId + "], cType = [" + cType + "], pType = [" + pType + "], sType = [" + sType + "], duration = [" + duration + "], buffer = [" + buffer + "], source = [" + source + "]");
    }

    public static final void sendMediaStreamStartEvent(String cId, String pId, String cType, String pType, String sType, int buffer, String source) {

        // Carries the same fields as MEDIA_STREAM except dur, since only the buffer value is known
        // at the start.
        SessionEvent mediaEvent = new SessionEvent("MEDIA_STREAM_START");
        mediaEvent.put("cid", cId);
        mediaEvent.put("pid", pId);
        mediaEvent.put("ctype", cType);
        mediaEvent.put("ptype", pType);
        mediaEvent.put("stype", sType);
        mediaEvent.put("buff", buffer);
        mediaEvent.put("src", source);
        sendEvent(mediaEvent);

        Logger.logMessage("IxtaniaAnalytics :: sendMediaStreamStartEvent :: cId = [" + cId + "], pId = [" + pId + "], cType = [" + cType + "], pType = [" + pType + "], sType = [" + sType + "], buffer = [" + buffer + "], source = [" + source + "]");
    }

    public static final void sendMediaDownloadEvent(String cId, String cType, String pId, String pType, String source) {

        // The parameter order here is cid, ctype, pid, ptype, unlike the stream events, which take
        // pid before ctype.
        SessionEvent mediaEvent = new SessionEvent("MEDIA_STREAM_DOWNLOAD");
        mediaEvent.put("cid", cId);
        mediaEvent.put("pid", pId);
        mediaEvent.put("ctype", cType);
        mediaEvent.put("ptype", pType);
        mediaEvent.put("src", source);
        sendEvent(mediaEvent);

        Logger.logMessage("IxtaniaAnalytics :: sendMediaDownloadEvent :: cId = [" + cId + "], cType = [" + cType + "], pId = [" + pId + "], pType = [" + pType + "], source = [" + source + "]");
    }

    public static final void sendLoginEvent(String cId, String pId, String cType) {

        // The comparison is case-sensitive. Any type other than "AUTO" first ends the tracked
        // session through logout, so that login is reported after a logout. An "AUTO" login is
        // reported without one.
        if (!cType.equals("AUTO")) {
            IxtaniaTracker.logout();
        }

        // Unlike the event senders, trackLogin is called directly rather than through sendEvent,
        // so its exceptions are not caught here.
        AnalyticsManager.getInstance().trackLogin(cId, pId, cType);

        Logger.logMessage("IxtaniaAnalytics :: sendLoginEvent :: " + cId + " :: " + pId + " :: " + cType);
    }

    public static final void logout() {

        // Also called by sendLoginEvent for every non-"AUTO" login.
        AnalyticsManager.getInstance().trackLogout();

        Logger.logMessage("IxtaniaAnalytics :: onLogout");
    }

    public static final void sendSearchClick(String keyword, String section) {

        // The keyword and the section clicked are the only two fields.
        SessionEvent searchEvent = new SessionEvent("SEARCH_CLICK");
        searchEvent.put("keyword", keyword);
        searchEvent.put("section", section);
        sendEvent(searchEvent);

        Logger.logMessage("IxtaniaAnalytics :: searchClicked :: keyword = [" + keyword + "], section = [" + section + "]");
    }

    public static final void sendBucketSwiped(String screen, String bucketName, String lastVisibleItem) {

        // The bucket name goes under "name", and the last visible item is sent as the string the
        // caller passes.
        SessionEvent scrollEvent = new SessionEvent("BUCKET_SWIPE");
        scrollEvent.put("name", bucketName);
        scrollEvent.put("screen", screen);
        scrollEvent.put("lastvisibleitem", lastVisibleItem);
        sendEvent(scrollEvent);

        Logger.logMessage("IxtaniaAnalytics :: bucketSwiped :: screen = [" + screen + "], name = [" + bucketName + "], lastVisiblePosition = [" + lastVisibleItem + "]");
    }

    public static final void sendApiError(String url, String statusCode) {

        // The screen source history is combined into one string with
        // CommonAnalytics.joinUniqueValues and sent as src.
        String screen = CommonAnalytics.joinUniqueValues(ScreenTracker.getSourceHistory());

        SessionEvent sessionEvent = new SessionEvent("API_ERROR");
        sessionEvent.put("src", screen);
        sessionEvent.put("url", url);
        sessionEvent.put("scode", statusCode);
        sendEvent(sessionEvent);

        Logger.logMessage("IxtaniaAnalytics :: signupApiError :: screen = [" + screen + "], url = [" + url + "], scode = [" + statusCode + "]");
    }

    public static final void sendSearchResultPopulated(String keyword, String resultsFound) {

        SessionEvent searchResultEvent = new SessionEvent("SEARCH_RESULT");
        searchResultEvent.put("keyword", keyword);
        // resultsFound is sent as a string, exactly as the caller passes it.
        searchResultEvent.put("results_found", resultsFound);
        sendEvent(searchResultEvent);

        Logger.logMessage("IxtaniaAnalytics :: searchResultPopulated :: keyword = [" + keyword + "], resultsFound = [" + resultsFound + "]");
    }

    public static final void sendSearchResultClick(String searchKW, String moreCl, String keyword, String contentId, String ctype, String pid, String ptype) {

        SessionEvent searchResultEvent = new SessionEvent("SEARCH_RESULT_CLICK");
        searchResultEvent.put("keyword", searchKW);
        searchResultEvent.put("more_clicked", moreCl);
        searchResultEvent.put("section", keyword);
        // Content fields are added only when a content id is present. With an empty id, the event
        // carries just the search keyword, the more_clicked flag and the section, which is taken
        // from the third argument.
        if (!TextUtils.isEmpty(contentId)) {
            searchResultEvent.put("cid", contentId);
            searchResultEvent.put("pid", pid);
            searchResultEvent.put("ctype", ctype);
            searchResultEvent.put("ptype", ptype);
        }
        sendEvent(searchResultEvent);

        Logger.logMessage("IxtaniaAnalytics :: searchResultClicked :: keyword = [" + searchKW + "], moreClicked = [" + moreCl + "], section = [" + keyword + "], cId = [" + contentId + "], cType = [" + ctype + "], pId = [" + pid + "], pType = [" + ptype + "]");
    }

    public static final void sendMediaStreamErrorEvent(String cId, String cType, String pId, String pType, String scode, String pcode, String src, String sType, int duration) {

        SessionEvent mediaEvent = new SessionEvent("MEDIA_STREAM_ERROR");
        mediaEvent.put("cid", cId);
        mediaEvent.put("pid", pId);
        mediaEvent.put("ctype", cType);
        mediaEvent.put("ptype", pType);

        mediaEvent.put("scode", scode);
        // Both code strings are passed through unchanged alongside the content, source and stream
        // fields.
        mediaEvent.put("pcode", pcode);

        mediaEvent.put("src", src);
        mediaEvent.put("stype", sType);
        mediaEvent.put("dur", duration);
        sendEvent(mediaEvent);

        Logger.logMessage("IxtaniaAnalytics :: sendMediaStreamErrorEvent :: cId = [" + cId + "], cType = [" + cType + "], pId = [" + pId + "], pType = [" + pType + "], scode = [" + scode + "], pcode = [" + pcode + "]");
    }

    public static final void sendPlaybackPing(ContentPingIxtania contentPing) {

        // A content type of "video", compared without regard to case, maps to "22", and every
        // other type maps to "21".
        String cType = "21";
        if (contentPing.getContentType().equalsIgnoreCase("video")) {
            cType = "22";
        }
        // A stream type of "stream", compared without regard to case, maps to "1", and any other
        // value maps to "0".
        String sType = "0";
        if (contentPing.getStreamType().equalsIgnoreCase("stream")) {
            sType = "1";
        }
        String pId = "";
        String pType = "";

        // The ping's own pid wins, with pType "55555". Without it, the fallback pid is sent with
        // pType "1". With neither, both stay empty.
        if (TextUtils.isEmpty(contentPing.getPid())) {
            if (TextUtils.isEmpty(contentPing.getFallbackPid())) {
                pId = "";
                pType = "";
            } else {
                pId = contentPing.getFallbackPid();
                pType = "1";
            }
        } else {
            pId = contentPing.getPid();
            pType = "55555";
        }

        String source = "";

        // Source precedence is the track's tags, then its album name, then its source name. A ping
        // with no track uses its fallback source.
        if (contentPing.getTrack() != null) {

            Track track = contentPing.getTrack();

            if (track.getTags() != null && track.getTags().size() > 0) {

                ArrayList<String> sources = new ArrayList<>();
                sources.addAll(track.getTags());

                // The playback source decides how the tags are combined: the five radio and
                // recommendation sources are appended after the tags, and notification, discover
                // and auto_play replace them. For example, tags ["a","b"] with "radio_era" give
                // ["a","b","radio_era"], and with "discover" give ["discover"]. Any other value
                // leaves the tags as they are.
                String playbackSource = PlayerService.getPlaybackSource(track, track.getSourceName());

                if (!TextUtils.isEmpty(playbackSource)) {

                    if (playbackSource.equals("radio_mood") || playbackSource.equals("radio_artist") || playbackSource.equals("radio_era")
                            || playbackSource.equals("recommended_songs") || playbackSource.equals("discover_player_right")) {

                        sources.add(playbackSource);

                    } else if (playbackSource.equals("notification") || playbackSource.equals("discover") || playbackSource.equals("auto_play")) {

                        // These sources replace the track's own tags
                        sources.clear();
                        sources.add(playbackSource);

                    }
                }

                // The collected list is combined into one string with
                // CommonAnalytics.joinUniqueValues.
                source = CommonAnalytics.joinUniqueValues(sources);

            } else if (!TextUtils.isEmpty(track.getAlbumName())) {
                source = track.getAlbumName();
            } else if (!TextUtils.isEmpty(track.getSourceName())) {
                source = track.getSourceName();
            }

        } else if (!TextUtils.isEmpty(contentPing.getFallbackSource())) {
            source = contentPing.getFallbackSource();
        }

        // The buffer position is divided by 1000 and truncated to an int, so 45500 is sent as 45.
        // The duration is passed through without conversion.
        IxtaniaTracker.sendMediaStreamEvent(contentPing.getContentId(), pId, cType, pType, sType, contentPing.getDuration(), (int) (contentPing.getBufferPosition() / 1000L), source);
    }
}
