package com.ixtania.analytics.session.util;

import java.util.HashMap;
import java.util.Map;

public final class UrlBuilder {

    /**
     * The collector's root URL, without a trailing slash. Tests point it at a local collector.
     */
    public static String collectorUrl = "https://collector.example.com";

    private UrlBuilder() {
    }

    /**
     * The base is the name the SDK was set up with, e.g. "musicapp": "musicapp" and "/device" give
     * collectorUrl + "/musicapp/device".
     */
    public static String buildUrl(String base, String path) {
        return collectorUrl + "/" + base + path;
    }

    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        return headers;
    }
}
