// Stands in for the Google Cast framework's com.google.android.gms.cast.framework.SessionManager (no cast device on this machine).
package com.google.android.gms.cast.framework;

/**
 * Keeps the current cast session. No cast device exists on this machine, so none is ever
 * started: there is no current session, and ending it does nothing.
 */
public class SessionManager {

    SessionManager() {
    }

    public CastSession getCurrentCastSession() {
        return null;
    }

    public void endCurrentSession(boolean stopCasting) {
    }
}
