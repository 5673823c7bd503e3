/*
 * Checks AppConfig.parseServerMessage, which returns the message field of a JSON answer, and null
 * when the JSON has no message or the body is not JSON at all.
 */
package com.ixtania.myplay.activity.data.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start-up server message: only a JSON answer with a message gives text to show.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerMessageTest {

    @Test
    public void onlyAJsonMessageIsShown() {
        Context context = RuntimeEnvironment.getApplication();
        // AppConfig is obtained as a per-context instance, as the app does.
        AppConfig config = AppConfig.getInstance(context);

        assertEquals("Three months of Pro on us", config.parseServerMessage(
                "{\"message\":\"Three months of Pro on us\",\"offer\":1}", context));
        // JSON without a message field gives null even though it parses.
        assertNull(config.parseServerMessage("{\"offer\":0}", context));
        // A non-JSON body, such as an HTML error page, gives null rather than throwing.
        assertNull(config.parseServerMessage("<html>502 Bad Gateway</html>", context));
    }
}
