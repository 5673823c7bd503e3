// Stands in for the Google Cast framework's com.google.android.gms.cast.framework.CastSession (no cast device on this machine).
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * A session with a cast device. No device exists on this machine, so the session manager never
 * starts one: there is no current session.
 */
public class CastSession {

    private CastSession() {
    }

    public boolean isConnected() {
        return false;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return null;
    }
}
