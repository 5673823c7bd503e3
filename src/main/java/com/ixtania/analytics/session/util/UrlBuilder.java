/*
 * Builds request URLs from the shared collector root, the SDK's base name and a path, and supplies
 * the JSON headers.
 */
package com.ixtania.analytics.session.util;

import java.util.HashMap;
import java.util.Map;

public final class UrlBuilder {

    /**
     * The collector's root URL, without a trailing slash: the app sets it from its setting
     * (AppConfig.getCollectorUrl) before it starts the SDK.
     */
    public static String collectorUrl;

    private UrlBuilder() {
    }

    /**
     * The base is the name the SDK was set up with, e.g. "musicapp": "musicapp" and "/device" give
     * collectorUrl + "/musicapp/device".
     */
    public static String buildUrl(String base, String path) {
        // No separator goes before path, so it must start with "/": "musicapp" and "device" give
        // collectorUrl + "/musicappdevice".
        return collectorUrl + "/" + base + path;
    }

    public static Map<String, String> getHeaders() {
        // A new map per call, so a caller may add headers without affecting other requests.
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        return headers;
    }
}
