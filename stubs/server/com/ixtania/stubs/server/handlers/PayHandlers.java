// Part of the API server stand-in (stubs/server): the payment server's web pages the app shows in a WebView.
package com.ixtania.stubs.server.handlers;

import com.google.gson.JsonObject;
import com.ixtania.stubs.server.ApiServer;
import com.ixtania.stubs.server.Call;
import com.ixtania.stubs.server.Reply;

import java.nio.charset.StandardCharsets;

/**
 * The subscription page (the payment server's root, "payment/?auth=…") and the recharge page
 * ("payment/recharge?auth=…"): the catalogue's plans, the user's state as
 * {@link ApiServer#subscriptionActive} says, and no way to pay (there is no billing on this
 * machine, so nobody becomes paid here).
 */
public final class PayHandlers {

    public static void register(ApiServer server) {
        // The auth parameter is never read, so any caller gets the same page, with or without a
        // token; trial=1 changes only the heading.
        server.route("/payment/", call -> "/payment/".equals(call.path())
                ? page(server, call, call.param("trial", "").equals("1")
                        ? "Start your free trial" : "Upgrade") : null);
        server.route("/payment/recharge", call -> page(server, call, "Recharge"));
    }

    private static Reply page(ApiServer server, Call call, String heading) {
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(heading).append("</title></head><body><h1>").append(heading).append("</h1>");
        if (server.subscriptionActive) {
            html.append("<p id=\"state\">Your plan is active.</p>");
        } else {
            html.append("<p id=\"state\">You have no plan.</p>");
        }
        html.append("<ul id=\"plans\">");
        for (JsonObject plan : server.catalog.list("plans")) {
            html.append("<li>").append(escape(plan.get("name").getAsString())).append(": ")
                    .append(plan.get("price").getAsInt()).append(" for ")
                    .append(plan.get("days").getAsInt()).append(" days</li>");
        }
        html.append("</ul><p id=\"billing\">Payments can't be made on this machine: nothing is charged")
                .append(" and no plan starts.</p></body></html>");
        return Reply.bytes("text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
