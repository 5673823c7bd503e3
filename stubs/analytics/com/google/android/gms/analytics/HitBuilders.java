// Stands in for Google Analytics' com.google.android.gms.analytics.HitBuilders; the SDK is not served.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders for the hits the app sends: build() gives a map of the fields set, keyed by the
 * measurement-protocol parameter names ("&t" hit type, "&ec" category, "&ea" action, "&el" label,
 * "&ev" value, "&utc"/"&utv"/"&utl"/"&utt" for timings, "&sc" "start" for a new session).
 */
public class HitBuilders {

    public static class ScreenViewBuilder {
        private final Map<String, String> fields = new HashMap<>();

        public ScreenViewBuilder() {
            fields.put("&t", "screenview");
        }

        public ScreenViewBuilder setNewSession() {
            fields.put("&sc", "start");
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }

    public static class EventBuilder {
        private final Map<String, String> fields = new HashMap<>();

        public EventBuilder() {
            fields.put("&t", "event");
        }

        public EventBuilder(String category, String action) {
            this();
            setCategory(category);
            setAction(action);
        }

        public EventBuilder setCategory(String category) {
            fields.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put("&el", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            fields.put("&ev", Long.toString(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }

    public static class TimingBuilder {
        private final Map<String, String> fields = new HashMap<>();

        public TimingBuilder() {
            fields.put("&t", "timing");
        }

        public TimingBuilder setCategory(String category) {
            fields.put("&utc", category);
            return this;
        }

        public TimingBuilder setVariable(String variable) {
            fields.put("&utv", variable);
            return this;
        }

        public TimingBuilder setLabel(String label) {
            fields.put("&utl", label);
            return this;
        }

        public TimingBuilder setValue(long value) {
            fields.put("&utt", Long.toString(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }
}
