/*
 * Creates and holds a process-wide analytics singleton that joins the database, a DeviceManager
 * supplying identity and request parameters, an EventSender, and a SessionTracker. initialize must
 * run before getInstance returns non-null, and later initialize calls are ignored. In a secondary
 * process the device is not synced, ad ids are not updated, and only events whose names contain
 * "media" are sent. Every outgoing event carries freshly built request parameters.
 */
package com.ixtania.session;

import android.content.Context;

import com.ixtania.session.database.DatabaseManager;
import com.ixtania.device.DeviceManager;
import com.ixtania.analytics.session.event.SessionEvent;
import com.ixtania.analytics.session.event.EventParams;
import com.ixtania.analytics.session.event.EventSender;
import com.ixtania.analytics.session.util.ProcessUtils;

public final class AnalyticsManager {

    private static AnalyticsManager instance = null;

    private DeviceManager schema;

    private EventSender eventSender;

    private SessionTracker sessionTracker;

    private boolean secondaryProcess;

    /**
     * Session events flow only when tracking was requested and this is the main process.
     */
    private boolean sessionTrackingEnabled;

    private AnalyticsManager(Context context, String appId, String secret, String token, String process, boolean sessionTracking) {
        DatabaseManager.init(context);
        this.schema = new DeviceManager(context, appId, secret, token, process);
        this.eventSender = new EventSender(context, process);
        sessionTracker = new SessionTracker();

        String s = ProcessUtils.getProcessName(context);
        secondaryProcess = isSecondaryProcess(s);

        sessionTrackingEnabled = !secondaryProcess && sessionTracking;

        // The sender counts as registered only if the device is registered and has a non-null ad
        // id.
        eventSender.setRegistered(schema.isRegistered() && schema.getAdId() != null);
        eventSender.setAdId(schema.getAdId());

        // Only the main process wires the sender as the device listener and syncs the device.
        if(!secondaryProcess) {
            schema.setListener(eventSender);
            schema.syncDevice();
        }
    }

    public static AnalyticsManager getInstance() {
        return instance;
    }

    public static void initialize(Context context, String appId, String secret, String token, String process) {
        initialize(context, appId, secret, token, process, false);
    }

    public static void initialize(Context context, String appId, String secret, String token, String process, boolean sessionTracking) {
        if(instance == null) {
            instance = new AnalyticsManager(context, appId, secret, token, process, sessionTracking);
            // APP_LAUNCHED goes through trackEvent, so it is dropped unless session tracking is
            // enabled.
            instance.trackEvent("APP_LAUNCHED");
        }
    }

    // Android names secondary processes "package:suffix".
    private boolean isSecondaryProcess(String processName) {
        if(processName != null)
            return processName.contains(":");
        else
            return false;
    }

    public void sendEvent(SessionEvent event) {
        // Example: in a secondary process "Media_Play" lowercases to "media_play" and is sent,
        // while "USER_LOGGED_IN" is dropped.
        if(!secondaryProcess || event.getName().toLowerCase().contains("media")) {
            EventParams eventParams = new EventParams(schema.getRequestParams());
            eventSender.send(event, eventParams);
        }
    }

    public void setConfigValue(String affid) {
        schema.setAffId(affid);
    }

    public void trackLogin(String id, String name, String type) {
        if(schema.updateUser(id, name, type)) {
            SessionEvent event = new SessionEvent("USER_LOGGED_IN");
            event.put("uid", id);
            event.put("uname", name);
            event.put("utype", type);
            sendEvent(event);
        }
    }

    public SessionTracker getSessionTracker() {
        return sessionTracker;
    }

    public void setAdId(String adid) {
        if(!secondaryProcess) {
            schema.updateToken(adid);
        }
    }

    public void trackLogout() {
        // Unlike login, logout sends its event whatever updateUser returns.
        schema.updateUser("HA-1234", "HA-GUEST", "HA-AUTO");
        SessionEvent event = new SessionEvent("USER_LOGGED_OUT");
        sendEvent(event);
    }

    void trackEvent(String event) {
        // Unlike sendEvent, this never sends from a secondary process, even for media event names.
        if(sessionTrackingEnabled && !secondaryProcess) {
            EventParams eventParams = new EventParams(schema.getRequestParams());
            eventSender.send(new SessionEvent(event), eventParams);
        }
    }
}
