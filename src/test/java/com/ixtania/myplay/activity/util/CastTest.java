/*
 * Checks that the Cast framework's shared CastContext can be built for the application under
 * Robolectric and starts with no current Cast session.
 */
package com.ixtania.myplay.activity.util;

import static org.junit.Assert.assertNull;

import com.google.android.gms.cast.framework.CastContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CastTest {

    @Test
    public void castStartsFromTheManifestsOptionsProviderWithNoSession() {
        // The framework reads CastOptionsProvider from the manifest meta-data and builds its
        // options (receiver id, expanded controls activity) before any session exists.
        CastContext castContext = CastContext.getSharedInstance(RuntimeEnvironment.getApplication());
        assertNull(castContext.getSessionManager().getCurrentCastSession());
    }
}
