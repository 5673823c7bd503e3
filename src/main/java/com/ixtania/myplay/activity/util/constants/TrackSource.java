/*
 * Names the places a track can be picked from, each tied to the string recorded for it.
 */
package com.ixtania.myplay.activity.util.constants;

/**
 * Where in the player a track was picked; the value is recorded as the track's source id.
 */
public enum TrackSource {

    SIMILAR_PLAYER("similar_player");

    private final String value;

    TrackSource(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
