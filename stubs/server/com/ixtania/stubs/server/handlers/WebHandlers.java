// Part of the API server stand-in (stubs/server): the web pages the app opens in its own web view.
package com.ixtania.stubs.server.handlers;

import com.google.gson.JsonObject;
import com.ixtania.stubs.server.ApiServer;
import com.ixtania.stubs.server.Reply;

import java.nio.charset.StandardCharsets;

/**
 * The terms of use page (the start screen's link, "web/terms_of_use") and the help page (Help &
 * FAQ's web topic, "web/help"): plain HTML, the plans and languages taken from the catalogue.
 */
public final class WebHandlers {

    public static void register(ApiServer server) {
        server.route("/web/terms_of_use", call -> page("Terms of Use &amp; Privacy Policy",
                "<h2>Use of the service</h2><p>Music, videos and radio are for personal listening on"
                        + " your own devices. Saved songs play only inside the app.</p>"
                        + "<h2>Subscriptions</h2><ul>" + plans(server) + "</ul>"
                        + "<p>A plan starts only once the payment server confirms the payment.</p>"
                        + "<h2>Privacy</h2><p>The app sends your user id, device model and Android"
                        + " version with its requests, and your listening history to recommend"
                        + " music.</p>"));
        server.route("/web/help", call -> page("Help",
                "<h2>Languages</h2><p>Songs are offered in " + languages(server) + ". Choose yours"
                        + " under Settings &gt; Content languages.</p>"
                        + "<h2>Plans</h2><ul>" + plans(server) + "</ul>"
                        + "<p>Saving songs for offline listening needs a plan.</p>"));
    }

    private static String plans(ApiServer server) {
        StringBuilder items = new StringBuilder();
        for (JsonObject plan : server.catalog.list("plans")) {
            items.append("<li>").append(escape(plan.get("name").getAsString())).append(": ")
                    .append(plan.get("price").getAsInt()).append(" for ")
                    .append(plan.get("days").getAsInt()).append(" days</li>");
        }
        return items.toString();
    }

    private static String languages(ApiServer server) {
        StringBuilder names = new StringBuilder();
        for (JsonObject language : server.catalog.list("languages")) {
            if (names.length() > 0)
                names.append(", ");
            names.append(escape(language.get("name").getAsString()));
        }
        return names.toString();
    }

    /**
     * The title is put in unescaped, so callers pass it already HTML-encoded, as the terms page's
     * "&amp;" shows.
     */
    private static Reply page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
        return Reply.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
