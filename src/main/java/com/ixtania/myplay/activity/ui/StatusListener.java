package com.ixtania.myplay.activity.ui;

/**
 * Receives status text updates.
 */
public interface StatusListener {

    /**
     * On status update.
     *
     * @param status the status
     */
    void onStatusUpdate(String status);

}
