// Part of the API server stand-in (stubs/server): the answers of the app's start: device offer, start-up
// fields of the silent user, play pings.
package com.ixtania.stubs.server.handlers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixtania.stubs.server.ApiServer;
import com.ixtania.stubs.server.Call;
import com.ixtania.stubs.server.Media;
import com.ixtania.stubs.server.Reply;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The device offer ("api/device/offer?app_type=app|oem": the catalogue's offer message of that app
 * type), the start-up fields the silent user's answer carries (see {@link #startUp}) and the play
 * pings ("ping/mediaEventv2.py": answered 200, kept in {@link ApiServer#pings} by user).
 */
public final class StartHandlers {

    public static void register(ApiServer server) {
        server.route("/api/device/offer", call -> {
            JsonObject offer = server.catalog.byId("start_messages", "offer_" + call.param("app_type", "app"));
            if (offer == null)
                return Reply.status(404, "no offer for " + call.param("app_type"));
            JsonObject o = new JsonObject();
            o.addProperty("status", 1);
            o.add("message", offer.get("message"));
            return Reply.json(o);
        });
        server.route("/ping/mediaEventv2.py", call -> {
            server.pings.add(call.params());
            JsonObject o = new JsonObject();
            o.addProperty("status", 1);
            return Reply.json(o);
        });
    }

    /**
     * The silent user's answer with the start-up fields: "response" (code 1; pro_redirect 1 for a
     * paid user; the catalogue's registration message with display 1 on the user's first start
     * only, signup 1 and the operator's msisdn) and, for a device whose maker is Xiaomi, "MI" (the
     * catalogue's Mi promo and its icon).
     */
    public static Reply startUp(ApiServer server, Call call, Reply user) {
        JsonObject o = new JsonParser().parse(new String(user.body(), StandardCharsets.UTF_8)).getAsJsonObject();
        if (!o.has("user_id"))
            return user;
        String userId = o.get("user_id").getAsString();
        Map<String, String> shown = server.users.preferences(userId);
        server.users.putPreference(userId, "start_message_shown", "1");
        JsonObject response = new JsonObject();
        response.addProperty("code", 1);
        // pro_redirect follows only the server-wide flag, not this user's own subscription.
        response.addProperty("pro_redirect", server.subscriptionActive ? 1 : 0);
        response.addProperty("display", shown.containsKey("start_message_shown") ? 0 : 1);
        response.add("message", server.catalog.byId("start_messages", "registration").get("message"));
        // signup is always 1, and msisdn is the same fixed number for every user.
        response.addProperty("signup", 1);
        response.addProperty("msisdn", AccountHandlers.MSISDN);
        o.add("response", response);
        if (call.param("device", "").toLowerCase().startsWith("xiaomi")) {
            JsonObject promo = server.catalog.byId("start_messages", "mi_promo").deepCopy();
            promo.remove("id");
            promo.addProperty("mi_icon", Media.imageUrl(call.baseUrl(), "mi", "icon"));
            o.add("MI", promo);
        }
        return Reply.json(o);
    }
}
