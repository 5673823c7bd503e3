// Stands in for the Google Cast framework's com.google.android.gms.cast.framework.SessionProvider (no cast device on this machine).
package com.google.android.gms.cast.framework;

/**
 * A provider of sessions beyond the cast one. The app adds none.
 */
public abstract class SessionProvider {
}
