/*
 * Keeps one device's registration in a local devices table in step with a server, and supplies the
 * device, app, network and user fields that session requests carry. The constructor collects app
 * and device info and sets default user fields. It then loads any saved row and, if no advertising
 * ID was saved, starts fetching one. syncDevice either registers a new device or, for a registered
 * one, reports a changed OS or app version; updateUser and updateToken send their own requests.
 * Each request is a DeviceRequest with this object as listener. onResponse writes the confirmed
 * change to the database, except the user change, which is written before sending.
 */
package com.ixtania.device;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.ixtania.session.database.DatabaseManager;
import com.ixtania.db.statement.CursorReader;
import com.ixtania.db.statement.InsertStatement;
import com.ixtania.db.statement.UpdateStatement;
import com.ixtania.analytics.session.logging.ErrorLogger;
import com.ixtania.analytics.session.net.NetworkException;
import com.ixtania.analytics.session.net.RequestSender;
import com.ixtania.analytics.session.net.Response;
import com.ixtania.analytics.session.net.ResponseListener;
import com.ixtania.analytics.session.util.JsonUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * DeviceManager is responsible for keeping device and application data up to date
 * and passes information to the service through network calls
 */
public final class DeviceManager implements DeviceInfoCollector.AdvertisingIdCallback, ResponseListener {

    /**
     * Set once a saved row is loaded or a new row is inserted; it decides whether syncDevice
     * registers the device or compares versions.
     */
    private boolean registered = false;
    private AppInfo appInfo;
    private DeviceInfoCollector deviceInfo;
    private NetworkHelper networkHelper;
    private RequestSender requestSender;
    private String osVersion;
    private String registrationDate;
    private int appVersionCode;
    private String appVersionName;
    private String token;
    private String uid;
    private String userName;
    private String userType;
    private String adId;
    /**
     * Held weakly, so the manager does not keep its listener alive.
     */
    private WeakReference<DeviceSessionListener> listener;

    public DeviceManager(Context context, String key, String serviceId, String affId, String baseUrl) {

        /* Set App related information */
        this.appInfo = new AppInfo(context, key, serviceId, affId, baseUrl);

        /* Set device related information */
        this.deviceInfo = new DeviceInfoCollector(context, this);

        /* Creates network helper */
        this.networkHelper = new NetworkHelper(context);

        /* Creates requestSender */
        this.requestSender = new RequestSender(context);

        /* Initialize push token */
        this.token = null;

        /* Set user related information */
        setUserFields("HA-1234", "HA-GUEST", "HA-AUTO");

        // Runs after the defaults are set, so a saved row overrides them and a missing row leaves
        // them in place.
        loadFromDatabase();

        // Only fetched when none was stored. Any exception, including the one thrown when there is
        // no ID source, is dropped and adId stays null.
        if (adId == null) {
            try {
                deviceInfo.requestAdvertisingId();
            }
            catch (Exception e) {}
        }
    }

    /**
     * The token goes into the body and also into the request's payload, which comes back as the
     * response body so onResponse can store it.
     */
    private void sendDeviceRequest(String type, String token) {
        try {
            String body = buildRequestJson(type, token);
            DeviceRequest request = new DeviceRequest(this, type, body, appInfo.getBaseUrl());
            request.payload = token;
            requestSender.send(request);
        }
        catch (NetworkException e) {
            ErrorLogger.getInstance().logError(e);
        }
    }

    /**
     * Writes the field a confirmed request changed, both in memory and in this device's row. Type
     * "1" writes the OS version, "2" the app version code and name, and "4" the token taken from
     * body. Type "3" skips the write because updateUser already stored the user fields.
     */
    private void updateDeviceRecord(String type, String body) {

        UpdateStatement statement = new UpdateStatement("devices", "did='" + deviceInfo.getAndroidId() + "'");
        if (type.equalsIgnoreCase("1")) {
            osVersion = deviceInfo.getOsVersion();
            statement.put("osv", deviceInfo.getOsVersion());
        }
        else if (type.equalsIgnoreCase("2")) {
            appVersionName = appInfo.getVersionName();
            appVersionCode = appInfo.getVersionCode();
            statement.put("vc", appInfo.getVersionCode());
            statement.put("vn", appInfo.getVersionName());
        }
        else if (type.equalsIgnoreCase("4")) {
            token = body;
            statement.put("tkn", body);
        }

        if (!type.equalsIgnoreCase("3")) {
            DatabaseManager.getInstance().execute(statement);
        }
    }

    /**
     * A null argument falls back to its default; empty strings are kept as given.
     */
    private void setUserFields(String uid, String uname, String utype) {
        if (uid != null) {
            this.uid = uid;
        } else {
            this.uid = "HA-1234";
        }
        if (uname != null) {
            this.userName = uname;
        } else {
            this.userName = "HA-GUEST";
        }
        if (utype != null) {
            this.userType = utype;
        } else {
            this.userType = "HA-AUTO";
        }
    }

    /**
     * Carries the same device fields as buildDeviceJson plus the type and an update date. Type "3"
     * adds the user ID, and "4" adds the token passed in rather than the stored one.
     */
    private String buildRequestJson(String type, String token) {
        JSONObject jsonObject = new JSONObject();
        JsonUtils.Timestamps timestamps = new JsonUtils.Timestamps();

        JsonUtils.put(jsonObject, "type", type);
        if (type.equalsIgnoreCase("3")) {
            JsonUtils.put(jsonObject, "uid", uid);
        }
        else if (type.equalsIgnoreCase("4")) {
            JsonUtils.put(jsonObject, "tkn", token);
        }
        JsonUtils.put(jsonObject, "app_key", appInfo.getAppKey());
        JsonUtils.put(jsonObject, "service_id", appInfo.getServiceId());
        JsonUtils.put(jsonObject, "rdate", registrationDate);
        JsonUtils.put(jsonObject, "udate", timestamps.getUpdateDate());
        JsonUtils.put(jsonObject, "vc", appInfo.getVersionCode());
        JsonUtils.put(jsonObject, "vn", appInfo.getVersionName());
        JsonUtils.put(jsonObject, "did", deviceInfo.getAndroidId());
        JsonUtils.put(jsonObject, "ad_id", adId);
        JsonUtils.put(jsonObject, "mfr", deviceInfo.getManufacturer());
        JsonUtils.put(jsonObject, "mdl", deviceInfo.getModel());
        JsonUtils.put(jsonObject, "brd", deviceInfo.getBrand());
        JsonUtils.put(jsonObject, "os", "ANDROID");
        JsonUtils.put(jsonObject, "osv", deviceInfo.getOsVersion());
        JsonUtils.put(jsonObject, "lang", deviceInfo.getLocale());
        JsonUtils.put(jsonObject, "den", deviceInfo.getDensityName());
        JsonUtils.put(jsonObject, "size", deviceInfo.getScreenSize());
        JsonUtils.put(jsonObject, "ts", JsonUtils.Timestamps.now());

        return jsonObject.toString();
    }

    private void loadFromDatabase() {

        CursorReader reader = new CursorReader() {
            @Override
            public void readRow(Cursor cursor) {
                // Reads only the first row. Column indexes follow the SELECT order below, so the
                // two must change together.
                if (cursor.getCount() >= 1 && cursor.moveToFirst()) {
                    registered = true;
                    osVersion = cursor.getString(0);
                    registrationDate = cursor.getString(1);
                    appVersionCode = cursor.getInt(2);
                    appVersionName = cursor.getString(3);
                    token = cursor.getString(4);
                    String userId = cursor.getString(5);
                    String userName = cursor.getString(6);
                    String userType = cursor.getString(7);
                    adId = cursor.getString(8);
                    // Null user columns fall back to defaults here, so uid can only be empty if it
                    // was stored as an empty string, which becomes "NA".
                    setUserFields(userId, userName, userType);

                    if (TextUtils.isEmpty(uid)) {
                        uid = "NA";
                    }
                }
            }
        };

        String query = "SELECT osv, rdate, vc, vn, tkn, uid, uname, utype, ad_id FROM devices WHERE did='"
                + deviceInfo.getAndroidId() + "';";
        DatabaseManager.getInstance().query(query, reader);
    }

    /**
     * Sends with a null type, which onResponse treats as the registration reply and answers by
     * inserting the row.
     */
    private void registerDevice() {
        try {
            String json = buildDeviceJson();
            requestSender.send(new DeviceRequest(this, null, json, appInfo.getBaseUrl()));
        }
        catch (NetworkException e) {
            ErrorLogger.getInstance().logError(e);
        }
    }

    /**
     * registered becomes true only if the insert returns a positive row ID. ad_id is left out when
     * none is known yet; a later ID is written by onAdvertisingId once registered is set.
     */
    private void insertDevice() {
        InsertStatement statement = new InsertStatement("devices")
                .put("did", deviceInfo.getAndroidId())
                .put("osv", deviceInfo.getOsVersion())
                .put("vc", appInfo.getVersionCode())
                .put("vn", appInfo.getVersionName())
                .put("rdate", registrationDate);
        if(adId != null) statement.put("ad_id", adId);

        if (DatabaseManager.getInstance().execute(statement) > 0) {
            registered = true;
        }
    }

    /**
     * Writes the current user fields, already defaulted by setUserFields, to this device's row.
     */
    private void updateUserRecord() {
        UpdateStatement statement = new UpdateStatement("devices", "did='" + deviceInfo.getAndroidId() + "'")
                .put("uid", uid)
                .put("uname", userName)
                .put("utype", userType);

        DatabaseManager.getInstance().execute(statement);
    }

    private void updateAdIdRecord() {
        UpdateStatement statement = new UpdateStatement("devices", "did='" + deviceInfo.getAndroidId() + "'").
                put("ad_id", adId);

        DatabaseManager.getInstance().execute(statement);
    }

    private String buildDeviceJson() {
        JSONObject jsonObject = new JSONObject();

        JsonUtils.put(jsonObject, "app_key", appInfo.getAppKey());
        JsonUtils.put(jsonObject, "service_id", appInfo.getServiceId());
        JsonUtils.put(jsonObject, "rdate", registrationDate);
        JsonUtils.put(jsonObject, "vc", appInfo.getVersionCode());
        JsonUtils.put(jsonObject, "vn", appInfo.getVersionName());
        JsonUtils.put(jsonObject, "did", deviceInfo.getAndroidId());
        JsonUtils.put(jsonObject, "ad_id", adId);
        JsonUtils.put(jsonObject, "mfr", deviceInfo.getManufacturer());
        JsonUtils.put(jsonObject, "mdl", deviceInfo.getModel());
        JsonUtils.put(jsonObject, "brd", deviceInfo.getBrand());
        JsonUtils.put(jsonObject, "os", "ANDROID");
        JsonUtils.put(jsonObject, "osv", deviceInfo.getOsVersion());
        JsonUtils.put(jsonObject, "lang", deviceInfo.getLocale());
        JsonUtils.put(jsonObject, "den", deviceInfo.getDensityName());
        JsonUtils.put(jsonObject, "size", deviceInfo.getScreenSize());
        JsonUtils.put(jsonObject, "ts", JsonUtils.Timestamps.now());

        return jsonObject.toString();
    }

    private void notifyListener() {
        if (null != listener && null != listener.get()) {
            listener.get().onAdIdChanged(adId);
        }
    }

    @Override
    public void onResponse(int requestCode, Response response) {
        // 1001 is the code every DeviceRequest reports; responses with any other code are ignored.
        if (requestCode == 1001) {
            DeviceRequest.DeviceResponse deviceResponse = (DeviceRequest.DeviceResponse) response;
            // A null type marks the registration reply. An ad ID already known at this point is
            // announced here, because onAdvertisingId only notifies once the device is registered.
            if (deviceResponse.type == null) {
                insertDevice();
                if(adId != null) notifyListener();
            }
            else {
                updateDeviceRecord(deviceResponse.type, deviceResponse.body);
            }
        }
    }

    @Override
    public void onError(int requestCode, NetworkException exception) {

    }

    public void setListener(DeviceSessionListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onAdvertisingId(String adId) {
        // May run on the lookup thread. Before registration the ID is only kept in memory, and it
        // goes into the row when insertDevice runs.
        this.adId = adId;
        if(registered) {
            updateAdIdRecord();
            notifyListener();
        }
    }

    public boolean isRegistered() {
        return registered;
    }

    public boolean updateUser(String uid, String uname, String utype) {
        boolean updated = false;

        // Updates when no real user is set yet (empty or the "HA-1234" default) or when the new ID
        // differs ignoring case. For example, current "u42" and new "U42" returns false and sends
        // nothing. A null new ID always counts as different and resets all three fields to
        // defaults.
        if (TextUtils.isEmpty(this.uid) || this.uid.equalsIgnoreCase("HA-1234") || !this.uid.equalsIgnoreCase(uid)) {
            setUserFields(uid, uname, utype);
            updateUserRecord();
            // The user row is stored before the request, so it stands whether or not the server
            // accepts it.
            sendDeviceRequest("3", null);
            updated = true;
        }

        return updated;
    }

    public void syncDevice() {
        // registrationDate is set here before first registration, or loaded from the saved row;
        // insertDevice and later requests reuse it.
        if (!registered) {
            registrationDate = new JsonUtils.Timestamps().getUpdateDate();
            registerDevice();
        }
        else {
            // OS versions are compared as strings, and an OS change wins over an app change when
            // picking the type. For example, saved "9" against current "10" sends "1", while a new
            // version code alone sends "2"; if both changed, the app change is caught on a later
            // sync.
            int verDiff = osVersion.compareTo(deviceInfo.getOsVersion());
            if ((verDiff != 0) || (appVersionCode != appInfo.getVersionCode()) || (appVersionName.compareTo(appInfo.getVersionName()) != 0)) {
                String request = (verDiff != 0) ? "1" : "2";
                sendDeviceRequest(request, null);
            }
        }
    }

    public void setAffId(String affId) {
        appInfo.setAffId(affId);
    }

    /**
     * Builds a new map on each call from live network state and the current fields; ad_id is
     * present only once an advertising ID is known.
     */
    public Map<String, Object> getRequestParams() {
        Map<String, Object> params = new HashMap<>();

        /* Put session start up request parameters */
        params.put("app_key", appInfo.getAppKey());
        params.put("service_id", appInfo.getServiceId());
        params.put("aff_id", appInfo.getAffId());
        params.put("vc", appInfo.getVersionCode());
        params.put("vn", appInfo.getVersionName());
        params.put("did", deviceInfo.getAndroidId());
        params.put("osv", deviceInfo.getOsVersion());
        params.put("nwk", networkHelper.getConnectionType());
        params.put("nwk_bnd", networkHelper.getNetworkGeneration());
        params.put("nwk_crr", networkHelper.getOperatorInfo());
        params.put("uid", uid);
        params.put("uname", userName);
        params.put("utype", userType);
        params.put("sdkv", 13);

        if(adId != null) {
            params.put("ad_id", adId);
        }

        return params;
    }

    public void updateToken(String token) {
        // Sends only when no token is stored or the new one differs. The field changes only in
        // onResponse, so repeated calls before a reply each send a request.
        if (TextUtils.isEmpty(this.token) || this.token.compareTo(token) != 0) {
            sendDeviceRequest("4", token);
        }
    }

    public String getAdId() {
        return adId;
    }
}
