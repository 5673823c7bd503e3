/*
 * Checks LocaleUtils and AppUtils.prepareActivity against the language kept in AppPreferences.
 * applyLocale stores the code and returns a Context configured for it; applyStoredLocale builds
 * such a Context again from the stored code. An activity run through prepareActivity takes the
 * stored language. The JVM default Locale is saved before each test and restored after, so one
 * test's language cannot carry over to the next.
 */
package com.ixtania.myplay.activity.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixtania.myplay.activity.data.preferences.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocaleUtilsTest {

    private Locale processDefault;

    @Before
    public void keepDefault() {
        processDefault = Locale.getDefault();
    }

    @After
    public void restoreDefault() {
        Locale.setDefault(processDefault);
    }

    @Test
    public void pickedLanguageIsStoredAndTheStoredOneIsAppliedAgain() {
        Context app = RuntimeEnvironment.getApplication();
        Context localized = LocaleUtils.applyLocale(app, "hi");
        assertEquals("hi", AppPreferences.getInstance(app).getLanguage());
        assertEquals("hi", localized.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // Depends on the hi stored by applyLocale just above.
        Context again = LocaleUtils.applyStoredLocale(app);
        assertEquals("hi", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void rightToLeftLanguageMirrorsTheLayout() {
        Context localized = LocaleUtils.applyLocale(RuntimeEnvironment.getApplication(), "ar");
        // Arabic is right-to-left, so the returned configuration's layout direction must be RTL.
        assertEquals(View.LAYOUT_DIRECTION_RTL, localized.getResources().getConfiguration().getLayoutDirection());
    }

    @Test
    public void screenOpensInTheStoredLanguage() {
        // The activity is only created. The language is stored afterwards, so prepareActivity has
        // to change the resources of an activity that already exists.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        AppPreferences.getInstance(activity).setLanguage("ta");
        AppUtils.prepareActivity(activity);
        assertEquals("ta", activity.getResources().getConfiguration().locale.getLanguage());
    }
}
