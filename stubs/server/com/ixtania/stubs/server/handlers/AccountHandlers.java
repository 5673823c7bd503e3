// Part of the API server stand-in (stubs/server): the routes of the account area.
package com.ixtania.stubs.server.handlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixtania.stubs.server.ApiServer;
import com.ixtania.stubs.server.Call;
import com.ixtania.stubs.server.Reply;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Login, profile, subscription, payment, version check, device identity and preferences. A login
 * answers a plain stand-in user whose id stays the same for the same e-mail, phone or hardware
 * id; nothing is paid unless a test sets {@link ApiServer#subscriptionActive}; coupons never hold.
 */
public final class AccountHandlers {

    /** The phone number and IMSI the operator stand-in gives. */
    public static final String MSISDN = "919800000001";
    public static final String IMSI = "404450000000001";

    /** The country every user answered is in: the operator stand-in's (its IMSI's country code 404). */
    public static final String COUNTRY = "IN";

    private static final java.util.Random PINS = new java.util.Random();

    private static final String[] PROFILE_FIELDS = {"first_name", "last_name", "email", "phone"};

    public static void register(ApiServer server) {
        server.route("/api/account/login", call -> login(server, call));
        server.route("/api/account/social_login", call -> user(server,
                "social:" + call.param("provider", "") + ":" + call.param("user_id", ""), call));
        server.route("/api/account/phone_login", call -> call.param("imsi", "").isEmpty()
                ? Reply.status(400, "no imsi") : user(server, "imsi:" + call.param("imsi"), call));
        server.route("/api/account/silent_user", call -> call.param("hardware_id", "").isEmpty()
                ? Reply.status(400, "no hardware id")
                : StartHandlers.startUp(server, call, user(server, "hardware:" + call.param("hardware_id"), call)));
        server.route("/api/account/forgot_password", call -> call.param("email", "").isEmpty()
                ? Reply.status(400, "no e-mail")
                : done("A reset link was sent to " + call.param("email")));
        server.route("/api/account/profile", call -> profile(server, call, false));
        server.route("/api/account/profile/update", call -> profile(server, call, true));
        server.route("/api/account/subscription/status", call -> Reply.json(subscription(server)));
        server.route("/api/account/subscription/ping", call -> done("received"));
        server.route("/api/account/version", call -> version(server, call));
        server.route("/api/account/device_identity", call -> deviceIdentity(server, call));
        server.route("/api/account/preferences", call -> preferences(server, call));
        server.route("/payment/subscribe", call -> Reply.json(subscription(server)));
        server.route("/payment/telco/subscribe", call -> Reply.json(subscription(server)));
        server.route("/payment/order", call -> server.subscriptionActive
                ? done("paid") : reply(0, "payment not completed"));
        server.route("/payment/telco/identify", call -> {
            JsonObject o = new JsonObject();
            o.addProperty("msisdn", MSISDN);
            o.addProperty("imsi", IMSI);
            return Reply.json(o);
        });
        server.route("/payment/coupon", call -> reply(0, "invalid coupon"));
    }

    /** A login of the type sent: the sign-up form, a PIN, a reset link or the user. */
    private static Reply login(ApiServer server, Call call) {
        String type = call.param("login_type", "");
        String email = call.param("email", "");
        switch (type) {
            case "signup_login_field": {
                JsonObject o = status(1, "");
                JsonArray fields = new JsonArray();
                for (String name : new String[] {"first_name", "last_name", "email"}) {
                    JsonObject field = new JsonObject();
                    field.addProperty("name", name);
                    field.addProperty("value", "");
                    fields.add(field);
                }
                o.add("signup_fields", fields);
                return Reply.json(o);
            }
            case "generate_pin":
                if (email.isEmpty())
                    return Reply.status(400, "no e-mail");
                server.issuedPins.put(email.toLowerCase(), String.format("%04d", PINS.nextInt(10000)));
                return done("A PIN was sent to " + email);
            case "forgot_password":
                return email.isEmpty() ? Reply.status(400, "no e-mail") : done("A reset link was sent to " + email);
            case "gigya_login":
                // A sign-in service's account: the user of that service's user id.
                if (!call.param("uid", "").isEmpty())
                    return user(server, "gigya:" + call.param("login_provider", "") + ":" + call.param("uid"), call);
                break;
            default:
                break;
        }
        String phone = call.param("phone", call.param("mobile", ""));
        String hardwareId = call.param("hardware_id", "");
        if (!email.isEmpty()) {
            // An e-mail login must send the PIN last issued to that address.
            String pin = call.param("pin", "");
            if (!pin.equals(server.issuedPins.get(email.toLowerCase())))
                return reply(0, "The PIN is wrong");
            return user(server, "email:" + email.toLowerCase(), call);
        }
        if (!phone.isEmpty())
            return user(server, "phone:" + phone, call);
        if (!hardwareId.isEmpty())
            return user(server, "hardware:" + hardwareId, call);
        return Reply.status(400, "no e-mail, phone or hardware id");
    }

    /** The user of this login key, its profile updated with the names, e-mail and phone sent. */
    private static Reply user(ApiServer server, String key, Call call) {
        String userId = server.users.userIdFor(key);
        if (!server.users.profile(userId).has("added_on")) {
            JsonObject created = new JsonObject();
            created.addProperty("identity_id", Long.parseLong(userId));
            created.addProperty("added_on", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            server.users.updateProfile(userId, created);
        }
        updateProfile(server, userId, call);
        JsonObject profile = server.users.profile(userId);
        JsonObject o = status(1, "");
        o.addProperty("user_id", userId);
        o.addProperty("country_id", COUNTRY);
        for (String field : new String[] {"first_name", "last_name", "email"}) {
            if (profile.has(field))
                o.add(field, profile.get(field));
        }
        return Reply.json(o);
    }

    private static void updateProfile(ApiServer server, String userId, Call call) {
        JsonObject fields = new JsonObject();
        for (String field : PROFILE_FIELDS) {
            if (!call.param(field, "").isEmpty())
                fields.addProperty(field, call.param(field));
        }
        server.users.updateProfile(userId, fields);
    }

    /** {"response": profile} with status 200; an update first takes the profile fields sent. */
    private static Reply profile(ApiServer server, Call call, boolean update) {
        String userId = call.userId();
        if (userId == null)
            return Reply.status(400, "no user id");
        if (update)
            updateProfile(server, userId, call);
        JsonObject profile = server.users.profile(userId);
        profile.addProperty("status", 200);
        JsonObject o = new JsonObject();
        o.add("response", profile);
        return Reply.json(o);
    }

    /** The subscription: plan status 1 with the first catalogue plan when paid, else status 0. */
    private static JsonObject subscription(ApiServer server) {
        JsonObject plan = new JsonObject();
        if (server.subscriptionActive) {
            JsonObject first = server.catalog.list("plans").get(0);
            int days = first.get("days").getAsInt();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            plan.addProperty("status", 1);
            plan.addProperty("plan_id", first.get("id").getAsInt());
            plan.addProperty("plan_name", first.get("name").getAsString());
            plan.addProperty("days_left", days);
            plan.addProperty("start_date", format.format(new Date()));
            plan.addProperty("end_date", format.format(new Date(System.currentTimeMillis() + days * 86400000L)));
        } else {
            plan.addProperty("status", 0);
            plan.addProperty("is_expired", true);
        }
        JsonObject autoRenewal = new JsonObject();
        autoRenewal.addProperty("status", 0);
        autoRenewal.addProperty("message", "");
        JsonObject o = new JsonObject();
        o.add("plan", plan);
        o.add("auto_renewal", autoRenewal);
        return o;
    }

    /** An "update" when the version sent is older than {@link ApiServer#latestVersion}. */
    private static Reply version(ApiServer server, Call call) {
        JsonObject o = status(1, "");
        if (compareVersions(call.param("version", "0"), server.latestVersion) < 0) {
            JsonObject update = new JsonObject();
            update.add("mandatory", server.catalog.byId("app_versions", "latest").get("mandatory"));
            update.addProperty("url", "https://play.google.com/store/apps/details?id=" + call.param("package", ""));
            o.add("update", update);
        }
        return Reply.json(o);
    }

    /** Compares dotted version names number by number ("1.10" is newer than "1.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int m = i < x.length ? number(x[i]) : 0;
            int n = i < y.length ? number(y[i]) : 0;
            if (m != n)
                return Integer.compare(m, n);
        }
        return 0;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.replaceAll("\\D.*", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Reply deviceIdentity(ApiServer server, Call call) {
        String hardwareId = call.param("hardware_id", "");
        if (hardwareId.isEmpty())
            return Reply.status(400, "no hardware id");
        JsonObject o = new JsonObject();
        o.addProperty("status", 200);
        o.addProperty("device_id", server.users.userIdFor("device:" + hardwareId));
        return Reply.json(o);
    }

    /**
     * The user's preference codes (content languages): kept ones, else the catalogue's first
     * language, which is then kept.
     */
    private static Reply preferences(ApiServer server, Call call) {
        String userId = call.userId();
        if (userId == null)
            return Reply.status(400, "no user id");
        List<String> codes = server.users.languages(userId);
        if (codes.isEmpty()) {
            codes = new ArrayList<>();
            codes.add(server.catalog.list("languages").get(0).get("code").getAsString());
            server.users.setLanguages(userId, codes);
        }
        JsonArray data = new JsonArray();
        for (String code : codes) {
            JsonObject entry = new JsonObject();
            entry.addProperty("code", code);
            for (JsonObject language : server.catalog.list("languages")) {
                if (language.get("code").getAsString().equals(code))
                    entry.addProperty("language", language.get("name").getAsString());
            }
            data.add(entry);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", 200);
        o.addProperty("pref_status", 1);
        o.add("data", data);
        return Reply.json(o);
    }

    private static JsonObject status(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    /** A done action (status 1) with this message. */
    private static Reply done(String message) {
        return Reply.json(status(1, message));
    }

    private static Reply reply(int status, String message) {
        return Reply.json(status(status, message));
    }
}
