// Part of the API server stand-in (stubs/server): one incoming request as the Routes see it.
package com.ixtania.stubs.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Method, path, parameters (query string and a form-encoded body, URL-decoded; a body parameter
 * replaces a query parameter of the same name), raw body, and the user id the app sends.
 */
public final class Call {

    private final String method;
    private final String path;
    private final String body;
    private final String baseUrl;
    private final Map<String, String> params = new LinkedHashMap<>();

    public Call(String method, String path, String rawQuery, String body, String baseUrl) {
        this.method = method;
        this.path = path;
        this.body = body == null ? "" : body;
        this.baseUrl = baseUrl;
        parseForm(rawQuery, params);
        String trimmed = this.body.trim();
        if (!trimmed.startsWith("{") && !trimmed.startsWith("["))
            parseForm(trimmed, params);
    }

    public String method() {
        return method;
    }

    /** The path without the query, e.g. "/api/home/listing". */
    public String path() {
        return path;
    }

    /** The decoded parameter, or null. */
    public String param(String name) {
        return params.get(name);
    }

    /** The decoded parameter, or {@code fallback} when it is missing or empty. */
    public String param(String name, String fallback) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    public Map<String, String> params() {
        return Collections.unmodifiableMap(params);
    }

    /** The raw request body ("" when none). */
    public String body() {
        return body;
    }

    /** Parameter "user_id", else "uid", else "userId"; null when none is sent. */
    public String userId() {
        for (String name : new String[] {"user_id", "uid", "userId"}) {
            String value = params.get(name);
            if (value != null && !value.isEmpty())
                return value;
        }
        return null;
    }

    /** This server's base, e.g. "http://127.0.0.1:8765/". */
    public String baseUrl() {
        return baseUrl;
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty())
            return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(name), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
