/*
 * Switches the app language, which is stored in AppPreferences, and applies it to a context.
 * applyLocale saves the language first. On API 17 and up it returns a new context built from an
 * updated configuration; below that it updates the resources in place and returns the same
 * context, so callers must use the returned context. Both paths also set the JVM default locale.
 */
package com.ixtania.myplay.activity.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.format.DateUtils;

import com.ixtania.myplay.activity.data.preferences.AppPreferences;

import java.util.Calendar;
import java.util.Locale;

public class LocaleUtils {

    public static Context applyStoredLocale(Context ctx) {
        // Reads the stored language and passes it through applyLocale, which stores it again.
        return applyLocale(ctx, getStoredLanguage(ctx));
    }

    public static Context applyLocale(Context context, String language) {

        //store perm
        saveLanguage(context, language);

        if (Build.VERSION.SDK_INT >= 17) {
            return createLocaleContext(context, language);
        } else {
            return updateLocaleLegacy(context, language);
        }
    }

    /**
     * Probes a locale by making it the default and formatting a relative time for one second
     * before now. Text starting with "-" counts as unsupported and restores the previous default;
     * a supported locale stays the default.
     */
    private static boolean isLocaleSupported(Locale locale) {

        Locale current = Locale.getDefault();
        Locale.setDefault(locale);

        String monthName = (String) DateUtils.getRelativeTimeSpanString(
                Calendar.getInstance().getTimeInMillis() - DateUtils.SECOND_IN_MILLIS,
                Calendar.getInstance().getTimeInMillis(),
                0);

        Logger.logMessage("Locale Support ::::::::::::::::: " + monthName);

        if (monthName.startsWith("-")) {
            Locale.setDefault(current);
            return false;
        } else {
            return true;

        }

    }

    private static String getStoredLanguage(Context context) {
        return AppPreferences.getInstance(context).getLanguage();
    }

    public static final boolean setLocale(Context context, String lang) {
        Locale locale = new Locale(lang);
        if (isLocaleSupported(locale)) {

            // Changes the configuration's locale only if the probe passed, and does not store the
            // language in preferences.
            Configuration config = context.getResources().getConfiguration();
            config.locale = locale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
            return true;
        } 
        return false;
    }

    private static void saveLanguage(Context context, String language) {

        //store perm
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        appPreferences.setLanguage(language);

    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static Context createLocaleContext(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        // Setting the layout direction from the locale lets right-to-left languages mirror the
        // layout.
        configuration.setLayoutDirection(locale);

        return context.createConfigurationContext(configuration);

    }

    @SuppressWarnings("deprecation")
    private static Context updateLocaleLegacy(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();

        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale);
        }

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }

}
