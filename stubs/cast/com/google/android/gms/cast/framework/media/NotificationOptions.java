// Stands in for the Google Cast framework's com.google.android.gms.cast.framework.media.NotificationOptions (no cast device on this machine).
package com.google.android.gms.cast.framework.media;

/**
 * Options of the cast media notification. The app sets none.
 */
public class NotificationOptions {

    /**
     * No Builder exists here, unlike the framework's class, so no instance can be made.
     */
    private NotificationOptions() {
    }
}
