/*
 * Holds an event's name and an attributes JSONObject that EventSender nests under attrs; put
 * replaces a repeated key and removes it when the value is null.
 */
package com.ixtania.analytics.session.event;

import com.ixtania.analytics.session.util.JsonUtils;

import org.json.JSONObject;

/**
 * A named event with its own attributes; EventSender adds the device's parameters when sending.
 */
public class SessionEvent {

    private String name;

    final JSONObject attributes = new JSONObject();

    public SessionEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void put(String key, Object value) {
        JsonUtils.put(attributes, key, value);
    }
}
