/*
 * Holds an event's parameter map as given; EventSender copies each entry into the JSON body.
 */
package com.ixtania.analytics.session.event;

import java.util.Map;

/**
 * The device and user parameters sent with an event.
 */
public final class EventParams {

    final Map<String, Object> params;

    public EventParams(Map<String, Object> params) {
        this.params = params;
    }
}
