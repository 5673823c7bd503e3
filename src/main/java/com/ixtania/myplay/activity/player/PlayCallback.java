/*
 * Callback with one outcome for success and one for failure when a queue is handed to the media
 * session.
 */
package com.ixtania.myplay.activity.player;

/**
 * Told whether a queue handed to the media session arrived there.
 */
public interface PlayCallback {

    void onSuccess();

    void onFailure();
}
