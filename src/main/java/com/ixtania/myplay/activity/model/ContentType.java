/*
 * Kinds of content; the constant names are lower case, so name() yields the plain word, e.g.
 * "album".
 */
package com.ixtania.myplay.activity.model;

public enum ContentType {
    track, album, playlist, artist, video
}
