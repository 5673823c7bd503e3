// Stands in for the Google Cast framework's com.google.android.gms.cast.CastDevice (no cast device on this machine).
package com.google.android.gms.cast;

import android.os.Bundle;

/**
 * A cast receiver device. None exists on this machine, so no route carries one.
 */
public class CastDevice {

    private CastDevice() {
    }

    /**
     * Always null here, whereas the framework returns the device that a route's extras carry.
     */
    public static CastDevice getFromBundle(Bundle extras) {
        return null;
    }
}
