/*
 * Forwards app events to the AppsFlyer SDK and receives its install attribution. initialize
 * registers a conversion listener and asks the SDK to hold launch tracking until a customer user
 * id is set. It then enables uninstall tracking with the messaging sender id and starts tracking;
 * setCustomerUserId supplies the id. Each track method logs its arguments, builds a map of event
 * values and hands it to trackEvent2, the only method here that calls trackEvent. Subscription and
 * trial dates come in as "dd/MM/yyyy" strings and are sent as epoch seconds.
 */
package com.ixtania.myplay.activity.util.analytics;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AppsFlyerTracker {

    // Returns seconds since epoch for a "dd/MM/yyyy" date, or 0 if it can't be parsed.
    private static long parseDateToSeconds(String date) {

        long secondsSinceEpoch = 0;
        try {

            // SimpleDateFormat uses the device's default time zone and parses leniently. So
            // "01/01/2020" means local midnight, and an impossible day such as "31/02/2020" rolls
            // over into March instead of failing.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            Date date_ = simpleDateFormat.parse(date);

            // Milliseconds are divided down to whole seconds, dropping the remainder. After a
            // parse failure the result stays 0, and callers send it as it is.
            secondsSinceEpoch = date_.getTime() / 1000;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return secondsSinceEpoch;

    }

    public static final void initialize(final Application application) {

        // The SDK calls this listener when attribution data is delivered. Only the
        // install-conversion callback writes anything: the campaign, into AppPreferences. The
        // other callbacks just log.
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {

            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {

                    try {
                        // The key is matched without regard to case, and an empty campaign value
                        // is never passed to setCampaign. Any exception while saving is printed,
                        // and the loop moves on to the next attribute.
                        if ("campaign".equalsIgnoreCase(attrName)
                                && !TextUtils.isEmpty(conversionData.get(attrName))) {
                            Logger.logInfo("AppsFlyer", "attrName:" + attrName + " value:" + conversionData.get(attrName));
                            AppPreferences.getInstance(application.getApplicationContext()).setCampaign(conversionData.get(attrName));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Every attribute, the campaign included, is logged whether or not it was
                    // stored.
                    Logger.logSevere("AppsFlyer_4.8.15",
                            "attribute: " + attrName + " = " + conversionData.get(attrName));
                }

            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                Logger.logSevere("AppsFlyer_4.8.15", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Logger.logSevere("AppsFlyer_4.8.15",
                            "onAppOpenAttribution: " + attrName + " = " + conversionData.get(attrName));
                }


            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Logger.logSevere("AppsFlyer_4.8.15", "error onAttributionFailure : " + errorMessage);
            }
        };

        // Set before init so the SDK holds back its launch report until setCustomerIdAndTrack
        // supplies a customer user id.
        AppsFlyerLib.getInstance().waitForCustomerUserId(true);
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY",
                conversionDataListener, application.getApplicationContext());
        // The messaging sender id from resources is what the SDK uses to register for uninstall
        // measurement.
        AppsFlyerLib.getInstance().enableUninstallTracking(application.getString(R.string.com_appboy_firebase_cloud_messaging_sender_id));
        // Tracking starts last, once the listener, the wait flag and the uninstall setting are in
        // place.
        AppsFlyerLib.getInstance().startTracking(application);

    }

    public static final void addAppboyDeviceId(Context context) {

        HashMap<String, Object> customData = new HashMap<String, Object>();

        // The Appboy install tracking id is handed to the SDK as additional data under the key
        // "customData".
        String deviceId = com.appboy.Appboy.getInstance(context).getInstallTrackingId();

        Logger.logMessage("Appboy Device id ::::::::::: " + deviceId);

        customData.put("customData", deviceId);

        AppsFlyerLib.getInstance().setAdditionalData(customData);

    }

    public static final void setCustomerUserId(Context context, String customerId) {
        // Sets the customer user id and triggers the tracking that waitForCustomerUserId held
        // back.
        AppsFlyerLib.getInstance().setCustomerIdAndTrack(customerId, context);
    }

    public static final void trackSubscribe(Context context, String cost, String currency,
                                            String startDate, String endDate, String source, String days) {

        // Unparsable dates become 0 seconds, so the event still goes out with zeros in start_date
        // and expiration_date.
        long startSecondsSinceEpoch = parseDateToSeconds(startDate);
        long endSecondsSinceEpoch = parseDateToSeconds(endDate);

        Logger.logMessage("AppsFlyer ::::: subscribed_by_coins ::: " + cost + " ::: " + currency +
                " ::: " + startDate + " :: " + startSecondsSinceEpoch
                + " ::: " + endDate + " :: " + endSecondsSinceEpoch + " ::: " + source + " :: " + days);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        // cost is sent as the string given, not converted to a number, and days goes into
        // subscription_period unchanged.
        eventValue.put("af_revenue", cost);
        eventValue.put("af_currency", currency);
        eventValue.put("start_date", startSecondsSinceEpoch);
        eventValue.put("expiration_date", endSecondsSinceEpoch);
        eventValue.put("subscription_method", source);
        eventValue.put("subscription_period", days);
        trackEvent2(context, "af_subscribe", eventValue);

    }

    public static final void trackSubscriptionByCoins(Context context, String startDate, String endDate, String days) {

        // Dates are handled as in trackSubscribe, but this event carries no revenue, currency or
        // method.
        long startSecondsSinceEpoch = parseDateToSeconds(startDate);
        long endSecondsSinceEpoch = parseDateToSeconds(endDate);

        Logger.logMessage("AppsFlyer ::::: subscribed_by_coins ::: " + startDate + " :: " + startSecondsSinceEpoch +
                " ::: " + endDate + " :: " + endSecondsSinceEpoch + " :: " + days);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("start_date", startSecondsSinceEpoch);
        eventValue.put("expiration_date", endSecondsSinceEpoch);
        eventValue.put("subscription_period", days);
        trackEvent2(context, "subscribed_by_coins", eventValue);

    }

    public static final void trackSubscriptionByOthers(Context context, String startDate, String endDate, String source, String subscriptionPeriod) {

        // Dates are handled as in trackSubscribe, with source reported under subscription_method
        // and no revenue or currency.
        long startSecondsSinceEpoch = parseDateToSeconds(startDate);
        long endSecondsSinceEpoch = parseDateToSeconds(endDate);

        Logger.logMessage("AppsFlyer ::::: subscribed_by_others ::: " + startDate + " :: " + startSecondsSinceEpoch +
                " ::: " + endDate + " :: " + endSecondsSinceEpoch + " ::: " + source + " :: " + subscriptionPeriod);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("start_date", startSecondsSinceEpoch);
        eventValue.put("expiration_date", endSecondsSinceEpoch);
        eventValue.put("subscription_method", source);
        eventValue.put("subscription_period", subscriptionPeriod);
        trackEvent2(context, "subscribed_by_others", eventValue);

    }

    // Only plays of at least 10 are reported.
    public static final void trackMediaPlay(Context context,
                                            String mediaType, String mediaId, String streamMode, int time) {

        Logger.logMessage("AppsFlyer ::::: media_play ::: " + mediaType + " ::: " + mediaId + " ::: " + streamMode + " ::: " + time);

        // The log line is always written, but only times of 10 or more are sent. For example, time
        // 9 returns after logging, while time 10 sends media_play with media_duration 10.
        if (time >= 10) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_content_type", mediaType);
            eventValue.put("af_content_id", mediaId);
            eventValue.put("stream_type", streamMode);
            eventValue.put("media_duration", time);
            trackEvent2(context, "media_play", eventValue);
        }

    }

    public static final void trackStartTrial(Context context, String startDate, String endDate, String paymentMode) {

        // paymentMode is reported under subscription_method, and the trial dates become epoch
        // seconds as in the subscription events.
        long startSecondsSinceEpoch = parseDateToSeconds(startDate);
        long endSecondsSinceEpoch = parseDateToSeconds(endDate);

        Logger.logMessage("AppsFlyer ::::: af_start_trial ::: " + startDate + " :: " + startSecondsSinceEpoch +
                " ::: " + endDate + " :: " + endSecondsSinceEpoch + " ::: " + paymentMode);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("start_date", startSecondsSinceEpoch);
        eventValue.put("expiration_date", endSecondsSinceEpoch);
        eventValue.put("subscription_method", paymentMode);
        trackEvent2(context, "af_start_trial", eventValue);

    }

    public static final void trackContentEvent(Context context, String event, String contentId) {

        Logger.logMessage("AppsFlyer ::::: " + event + " ::: " + contentId);

        // The event name comes from the caller, and af_content_id is its only parameter.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_content_id", contentId);
        trackEvent2(context, event, eventValue);

    }

    public static final void trackSimpleEvent(Context context, String event) {

        Logger.logMessage("AppsFlyer ::::: " + event);

        // A null value map sends the event with no parameters.
        trackEvent2(context, event, null);

    }

    public static final void trackFavourite(Context context, String type, String contentId) {

        Logger.logMessage("AppsFlyer ::::: favourite ::: " + type + " ::: " + contentId);

        // Uses the plain keys "type" and "id" rather than af_-prefixed ones.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("type", type);
        eventValue.put("id", contentId);
        trackEvent2(context, "favourite", eventValue);

    }

    public static final void trackRegistration(Context context, String currentLoggedInType) {

        Logger.logMessage("AppsFlyer ::::: af_complete_registration ::: " + currentLoggedInType);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        // The login type is passed unchanged as af_registration_method.
        eventValue.put("af_registration_method", currentLoggedInType);
        trackEvent2(context, "af_complete_registration", eventValue);

    }

    private static final void trackEvent2(Context context, String event, Map<String, Object> eventValue) {
        // Every event in this class passes through here, so this is the single place that controls
        // how events reach the SDK.
        AppsFlyerLib.getInstance().trackEvent(context, event, eventValue);
    }

    public static final void updateUninstallToken(Context context, String token) {
        // Passes a new messaging token to the SDK so uninstall measurement keeps working with the
        // current token.
        AppsFlyerLib.getInstance().updateServerUninstallToken(context, token);
    }

    public static final void trackMediaDownload(Context context, String contentType, String contentId) {

        Logger.logMessage("AppsFlyer ::::: media_downloaded ::: " + contentType + " ::: " + contentId);

        // The content type and id use the same af_ keys as media_play.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_content_type", contentType);
        eventValue.put("af_content_id", contentId);
        trackEvent2(context, "media_downloaded", eventValue);

    }

    public static final void logPlaceholder(Context context, String path, String status) {

    }
}
