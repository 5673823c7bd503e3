/*
 * A fieldless enum in which the constant alone tells a user-playlist request which of the four
 * actions to take.
 */
package com.ixtania.myplay.activity.operations.request;

/**
 * What a user-playlist request does: create, update (rename or add tracks) or delete a playlist
 * or its tracks, or page through its track list.
 */
public enum RequestMethod {
    CREATE, UPDATE, DELETE, TRACKLIST
}
