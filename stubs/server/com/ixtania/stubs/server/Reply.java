// Part of the API server stand-in (stubs/server): the answer a Route gives (status code, content type, body).
package com.ixtania.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public final class Reply {

    static final String JSON = "application/json; charset=utf-8";

    private static final Gson GSON = new Gson();

    private final int statusCode;
    private final String contentType;
    private final byte[] body;

    private Reply(int statusCode, String contentType, byte[] body) {
        this.statusCode = statusCode;
        this.contentType = contentType;
        this.body = body;
    }

    /** 200 with a JSON body: a Gson tree, a String already holding JSON text, or any object Gson serialises. */
    public static Reply json(Object value) {
        return json(200, value);
    }

    /** A JSON body with the given status code. */
    public static Reply json(int statusCode, Object value) {
        String text;
        if (value instanceof String)
            text = (String) value;
        else if (value instanceof JsonElement)
            text = value.toString();
        else
            text = GSON.toJson(value);
        return new Reply(statusCode, JSON, text.getBytes(StandardCharsets.UTF_8));
    }

    /** The given status code with the body {"code":statusCode,"message":message}. */
    public static Reply status(int statusCode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", statusCode);
        o.addProperty("message", message);
        return json(statusCode, o);
    }

    /** 200 with raw bytes of the given content type. */
    public static Reply bytes(String contentType, byte[] body) {
        return new Reply(200, contentType, body);
    }

    public int statusCode() {
        return statusCode;
    }

    public String contentType() {
        return contentType;
    }

    public byte[] body() {
        return body;
    }
}
