// Stands in for the Appboy SDK's com.appboy.models.outgoing.AppboyProperties (custom event properties); the SDK is not served.
package com.appboy.models.outgoing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The properties of one custom event, as JSON.
 */
public class AppboyProperties {

    private final JSONObject properties = new JSONObject();

    public AppboyProperties addProperty(String key, String value) {
        try {
            properties.put(key, value);
        } catch (JSONException e) {
            // a null key is not added, as in the SDK
        }
        return this;
    }

    /**
     * The properties added so far.
     */
    public JSONObject forJsonPut() {
        return properties;
    }
}
