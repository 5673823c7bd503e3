/*
 * Static helpers shared across the app for the network, localized text, sizes, bitmaps, views,
 * media items, stored sets and analytics. They also keep static app state: the remembered
 * application context, flags that screens set and other helpers read, and the last reported
 * connection type. The helpers that take no context depend on a context having been remembered
 * before. Until then they return fixed defaults (false, "", "en" or an empty set) and writes are
 * dropped.
 */
package com.ixtania.myplay.activity.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ads.AdData;
import com.ixtania.myplay.activity.data.dao.ixtania.ContentPingIxtania;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.vvproduction.jiosaavn.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens, services and trackers. Every method taking a Context
 * remembers its application context for the methods that take none.
 */
public class AppUtils {

    /**
     * Copies are made in this config so the blur can average all four 8-bit channels, alpha
     * included.
     */
    public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    private static final String PREFERENCES_NAME = "app_utils";
    private static final String KEY_USED_FEATURES = "search_used";
    private static final String KEY_USER_TAGS = "user_tags";
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * Fixed when the class is initialised; elapsedTime counts from here.
     */
    private static final long START_TIME = System.currentTimeMillis();
    /**
     * The custom-data key written by buildMediaInfo and read back by getCastItemId; both must use
     * the same key.
     */
    private static final String CAST_ITEM_ID = "itemId";
    /** The action the login screen answers to. */
    public static final String ACTION_LOGIN = "com.ixtania.myplay.action.LOGIN";

    /**
     * The application context is kept when there is one, so no activity is held here; it stays
     * null until a context is first remembered.
     */
    private static Context appContext;
    /**
     * The English-text-to-id map, built on the first lookup and then kept.
     */
    private static Map<String, Integer> stringIds;

    private static boolean playerBarEnabled = true;
    /**
     * Cleared by prepareActivity; canShowDialog allows dialogs only while this is false.
     */
    private static boolean appInBackground;
    /**
     * Set by handleOutOfMemory; isLyricsEnabled turns false with it.
     */
    private static boolean lowMemory;
    private static boolean playbackEnded;
    private static boolean playerLoaded;
    private static boolean innerScreenOpen;
    private static boolean sectionFlag;
    private static boolean statusBarVisible = true;
    /**
     * The connection type last reported, so tagConnectivity sends a user property only when the
     * type changes.
     */
    private static String lastConnectivity;

    private static void remember(Context context) {
        if (context != null) {
            // A null context leaves the remembered one as it is; when getApplicationContext gives
            // null, the context itself is kept.
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    // ---------------------------------------------------------------- lists

    public static boolean isListEmpty(Collection<?> list) {
        // A null collection counts as empty.
        return list == null || list.isEmpty();
    }

    // ---------------------------------------------------------------- network

    /** Whether there is a connected network (the context remembered last). */
    public static boolean isOnline() {
        // False until some context has been remembered.
        return appContext != null && isOnline(appContext);
    }

    public static boolean isOnline(Context context) {
        remember(context);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, or no active network, both end as not online.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        // Compares with the exact "wifi" string that getNetworkType returns.
        return "wifi".equals(getNetworkType(context));
    }

    /**
     * The active connection as analytics reports it: "wifi" or "mobile_data"; null when there is
     * no connection or it is of another kind.
     */
    public static String getNetworkType(Context context) {
        remember(context);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return null;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile_data";
        }
        // Any other network type, e.g. ethernet, gives null like having no connection.
        return null;
    }

    /** Reports the connection type now in use as the user property "CurrentConnectivity". */
    public static void tagConnectivity() {
        if (appContext == null) {
            return;
        }
        String type = getNetworkType(appContext);
        // A null type (offline) is neither sent nor stored. So wifi, then offline, then wifi again
        // sends nothing the third time, because lastConnectivity is still "wifi".
        if (!TextUtils.isEmpty(type) && !type.equals(lastConnectivity)) {
            lastConnectivity = type;
            Analytics.setUserProperty(appContext, "CurrentConnectivity", type);
        }
    }

    /** HLS streams play through the platform player from Android 4.4 (KitKat). */
    public static boolean isHlsSupported() {
        // A plain check of the API level against KitKat (19).
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    // ---------------------------------------------------------------- toasts and messages

    /** A toast of the localized text; the caller shows it. */
    public static Toast makeToast(Context context, String text, int duration) {
        remember(context);
        // The text goes through getLocalizedText, so null text shows as an empty toast.
        return Toast.makeText(context, getLocalizedText(context, text), duration);
    }

    /** Tells the user that the device is offline. */
    public static void showOfflineMessage(Context context) {
        showMessage(context, R.string.offline_message);
    }

    /** As {@link #showOfflineMessage(Context)}; the flag asks for the long toast. */
    public static void showOfflineMessage(Context context, boolean longMessage) {
        if (context == null) {
            return;
        }
        // The resource string is looked up once more by getLocalizedText, which changes it only
        // when it equals one of the English strings.
        makeToast(context, context.getString(R.string.offline_message),
                longMessage ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showNoOfflineSongsMessage(Context context) {
        showMessage(context, R.string.no_offline_songs_message);
    }

    public static void showOfflineNotAllowed(Context context) {
        showMessage(context, R.string.offline_not_allowed_message);
    }

    public static void showSaveOfflineUnavailable(Context context) {
        showMessage(context, R.string.save_offline_unavailable_message);
    }

    public static void showUpgradeDialog(Context context) {
        showMessage(context, R.string.upgrade_message);
    }

    /** Shows the in-app prompt text for the given action. */
    public static void showInAppPrompt(Context context, String message) {
        // No context or no message shows nothing.
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        makeToast(context, message, Toast.LENGTH_LONG).show();
    }

    private static void showMessage(Context context, int resId) {
        if (context == null) {
            return;
        }
        makeToast(context, context.getString(resId), Toast.LENGTH_SHORT).show();
    }

    // ---------------------------------------------------------------- language

    /**
     * The text in the app's language: text equal to one of the app's English strings comes from
     * that string resource in the stored language; any other text is returned as it is (null as
     * "").
     */
    public static String getLocalizedText(Context context, String text) {
        if (text == null) {
            // Null text is answered before the context check, so it is "" even without a context.
            return "";
        }
        if (context == null) {
            return text;
        }
        remember(context);
        String language = AppPreferences.getInstance(context).getLanguage();
        // No stored language, or English, returns the text untouched without building the lookup
        // map.
        if (TextUtils.isEmpty(language) || "en".equals(language)) {
            return text;
        }
        // Only exact matches are found: with language "hi" and text equal to the English value of
        // offline_message, the string comes from that resource in Hindi; "Offline!" with an extra
        // character is returned as it is.
        Integer id = stringIdsByValue(context).get(text);
        if (id == null) {
            return text;
        }
        android.content.res.Configuration config = new android.content.res.Configuration(context.getResources().getConfiguration());
        config.setLocale(new Locale(language));
        // A new configuration context is built per call so the app's own configuration stays
        // unchanged.
        return context.createConfigurationContext(config).getResources().getString(id);
    }

    /**
     * Synchronized so two first calls cannot both build the map; after that the cached map is
     * returned.
     */
    private static synchronized Map<String, Integer> stringIdsByValue(Context context) {
        if (stringIds == null) {
            Map<String, Integer> ids = new HashMap<String, Integer>();
            android.content.res.Configuration config = new android.content.res.Configuration(context.getResources().getConfiguration());
            // Values are read in English whatever the device locale, so the keys are the English
            // texts that getLocalizedText compares against.
            config.setLocale(Locale.ENGLISH);
            android.content.res.Resources english = context.createConfigurationContext(config).getResources();
            for (Field field : R.string.class.getFields()) {
                try {
                    int id = field.getInt(null);
                    String value = english.getString(id);
                    // Where two string resources share one English value, the first field reached
                    // keeps the key; getFields gives no order, so which id wins is not fixed.
                    if (!ids.containsKey(value)) {
                        ids.put(value, id);
                    }
                } catch (Exception ignored) {
                    // a name without a value in this package
                }
            }
            stringIds = ids;
        }
        return stringIds;
    }

    /** The localized text when the flag is set, the text as given otherwise. */
    public static String getLanguageText(boolean localize, String text) {
        // Before any context is remembered, getLocalizedText gets null and returns the text
        // unchanged.
        return localize ? getLocalizedText(appContext, text) : text;
    }

    public static void setLocalizedText(Context context, TextView view, String text) {
        if (view != null) {
            view.setText(getLocalizedText(context, text));
        }
    }

    /** A screen title in the app's language. */
    public static String formatTitle(Context context, String title) {
        return getLocalizedText(context, title);
    }

    /** Dialog message and button texts in the app's language. */
    public static String formatDialogText(Context context, String text) {
        return getLocalizedText(context, text);
    }

    /** Puts every text under the view into the app's language. */
    public static void applyLanguage(View view, Context context) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            // Spannable text is skipped so its styling spans are not lost by resetting the text.
            if (!TextUtils.isEmpty(text) && !(text instanceof Spannable)) {
                textView.setText(getLocalizedText(context, text.toString()));
            }
        } else if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyLanguage(group.getChildAt(i), context);
            }
        }
    }

    /** The stored app language ("en" until one is chosen). */
    public static String getAppLanguageCode() {
        // "en" only when no context has been remembered; otherwise whatever the preferences store.
        return appContext == null ? "en" : AppPreferences.getInstance(appContext).getLanguage();
    }

    // ---------------------------------------------------------------- formatting

    /**
     * A count in short form: below 1000 as it is, then with K, M or B and the given number of
     * decimals (digits dropped, not rounded up), e.g. ("12345", 0) gives "12K", ("1500000", 1)
     * gives "1.5M". Text that is no number is returned as it is.
     */
    public static String formatCount(String count, int decimals) {
        if (count == null) {
            return "";
        }
        long value;
        try {
            value = Long.parseLong(count.trim());
        } catch (NumberFormatException e) {
            // Text that is not a whole number, e.g. "1.2k", comes back unchanged.
            return count;
        }
        // Thresholds use the absolute value and rounding is toward zero, so "-2500" with 1 decimal
        // gives "-2.5K".
        long abs = Math.abs(value);
        String suffix;
        double scaled;
        if (abs >= 1000000000L) {
            scaled = value / 1000000000d;
            suffix = "B";
        } else if (abs >= 1000000L) {
            scaled = value / 1000000d;
            suffix = "M";
        } else if (abs >= 1000L) {
            scaled = value / 1000d;
            suffix = "K";
        } else {
            // Below 1000 the parsed value is returned, so " 42 " becomes "42".
            return String.valueOf(value);
        }
        StringBuilder pattern = new StringBuilder("0");
        // Each '#' is an optional digit, so trailing zeros disappear: ("1000000", 2) gives "1M",
        // not "1.00M". A zero or negative decimals value gives whole numbers.
        if (decimals > 0) {
            pattern.append('.');
            for (int i = 0; i < decimals; i++) {
                pattern.append('#');
            }
        }
        // English symbols keep the decimal point a '.' on every device.
        DecimalFormat format = new DecimalFormat(pattern.toString(), new java.text.DecimalFormatSymbols(Locale.ENGLISH));
        format.setRoundingMode(java.math.RoundingMode.DOWN);
        return format.format(scaled) + suffix;
    }

    public static String formatCount(long count) {
        return formatCount(String.valueOf(count), 0);
    }

    /** Seconds as "m:ss", or "h:mm:ss" from an hour. */
    public static String formatTime(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // 3725 seconds gives 1 hour, 2 minutes and 5 seconds, formatted "1:02:05"; 65 seconds
        // gives "1:05".
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.ENGLISH, "%d:%02d", minutes, secs);
    }

    /** A server date ("yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss") as "dd MMM yyyy"; other text as is. */
    public static String formatDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        // Text that fits neither pattern is returned as it came.
        Date parsed = parseServerDate(date);
        return parsed == null ? date : new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(parsed);
    }

    /** The time in the given pattern; an empty pattern means "yyyy-MM-dd". */
    public static String formatDate(long timeMillis, String pattern) {
        String format = TextUtils.isEmpty(pattern) ? "yyyy-MM-dd" : pattern;
        // English month names, in the device's time zone.
        return new SimpleDateFormat(format, Locale.ENGLISH).format(new Date(timeMillis));
    }

    /** A server date as "dd/MM/yyyy" for analytics; other text as is. */
    public static String convertDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        Date parsed = parseServerDate(date);
        return parsed == null ? date : new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(parsed);
    }

    private static Date parseServerDate(String date) {
        // The full pattern is tried first; a date-only string fails it and is parsed by the second
        // pattern.
        String[] patterns = {SERVER_DATE_FORMAT, "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
                // Non-lenient parsing rejects out-of-range fields such as month 13 instead of
                // rolling them over.
                format.setLenient(false);
                return format.parse(date.trim());
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        return null;
    }

    /** A phone number with only its digits, keeping a leading "+". */
    public static String formatPhone(String phone) {
        if (phone == null) {
            return "";
        }
        String trimmed = phone.trim();
        String digits = trimmed.replaceAll("[^0-9]", "");
        // " +12 (34) 56-78 " gives "+12345678"; a '+' is kept only when it leads the trimmed text.
        return trimmed.startsWith("+") ? "+" + digits : digits;
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /** Colours every occurrence of the query in the view's text (ignoring case). */
    public static void highlightSearchText(TextView view, String query, Context context) {
        // The empty-query return matters for the loop below: an empty needle would match at the
        // same index forever.
        if (view == null || TextUtils.isEmpty(query) || TextUtils.isEmpty(view.getText())) {
            return;
        }
        String text = view.getText().toString();
        String lower = text.toLowerCase(Locale.getDefault());
        // Both sides are lower-cased in the default locale, so the match ignores case and the
        // original text keeps its case.
        String needle = query.toLowerCase(Locale.getDefault());
        SpannableString span = new SpannableString(text);
        int color = context == null ? Color.BLUE : context.getResources().getColor(R.color.search_highlight);
        int index = lower.indexOf(needle);
        while (index >= 0) {
            span.setSpan(new ForegroundColorSpan(color), index, index + needle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Each search resumes after the previous match, so matches never overlap: "aa" in
            // "aaa" colours only the first two letters.
            index = lower.indexOf(needle, index + needle.length());
        }
        view.setText(span);
    }

    public static void setTypefaceStyle(TextView view, int style) {
        if (view != null) {
            // Keeps the current family and changes only the style.
            view.setTypeface(Typeface.create(view.getTypeface(), style));
        }
    }

    // ---------------------------------------------------------------- sizes

    public static int dpToPx(Context context, int dp) {
        remember(context);
        // Rounded to the nearest pixel: 10 dp at density 2.625 is 26.25, which gives 26 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int getScreenWidth(Context context) {
        return displayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return displayMetrics(context).heightPixels;
    }

    private static DisplayMetrics displayMetrics(Context context) {
        remember(context);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (manager != null) {
            // The display's own metrics are used when the window service is there, otherwise those
            // of the resources.
            manager.getDefaultDisplay().getMetrics(metrics);
        } else {
            metrics.setTo(context.getResources().getDisplayMetrics());
        }
        return metrics;
    }

    public static int getStatusBarHeight(Context context) {
        return systemDimension(context, "status_bar_height", 24);
    }

    public static int getNavigationBarHeight(Context context) {
        return systemDimension(context, "navigation_bar_height", 48);
    }

    private static int systemDimension(Context context, String name, int fallbackDp) {
        remember(context);
        // Looks up the framework dimension by name; when it is not found (id 0) the dp fallback is
        // converted, 24 dp for the status bar and 48 dp for the navigation bar.
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : dpToPx(context, fallbackDp);
    }

    /** The theme's action bar height. */
    public static int getActionBarHeight(Context context) {
        remember(context);
        TypedValue value = new TypedValue();
        // The theme's actionBarSize wins; the app's toolbar_height is used only when the theme has
        // none.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return context.getResources().getDimensionPixelSize(R.dimen.toolbar_height);
    }

    /** Height of the mini player bar at the bottom of the home screen. */
    public static int getPlayerBarHeight(Context context) {
        remember(context);
        return context.getResources().getDimensionPixelSize(R.dimen.player_bar_height);
    }

    /** Bottom padding that keeps list ends clear of the bottom tabs and the player bar. */
    public static int getBottomPadding(Context context) {
        remember(context);
        // VideoActivityView uses this sum as the minimised panel's bottom margin.
        return context.getResources().getDimensionPixelSize(R.dimen.bottom_tabs_height) + getPlayerBarHeight(context);
    }

    /** Space the toolbar and the status bar take at the top of a screen. */
    public static int getBottomInset(Context context) {
        // The toolbar height plus the status bar height, the space both take at the top.
        return getActionBarHeight(context) + getStatusBarHeight(context);
    }

    /** The base screen padding unit. */
    public static int getBasePadding(Context context) {
        remember(context);
        return context.getResources().getDimensionPixelSize(R.dimen.base_padding);
    }

    /** Horizontal screen margin of the detail pages. */
    public static int getScreenPadding(Context context) {
        remember(context);
        return context.getResources().getDimensionPixelSize(R.dimen.screen_margin);
    }

    /** Side of the full player's square artwork: the screen width. */
    public static int getArtworkHeight(Context context) {
        // The shorter screen side, so the square also fits in landscape.
        return Math.min(getScreenWidth(context), getScreenHeight(context));
    }

    /** Whether the smallest screen side is at least 600dp. */
    public static boolean isTablet(Context context) {
        remember(context);
        // The no-argument form below gives false before a context has been remembered.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isTablet() {
        return appContext != null && isTablet(appContext);
    }

    /** The colour the theme gives the attribute, or the colour resource when it gives none. */
    public static int getThemeColor(Context context, int attr, int defaultColorRes) {
        remember(context);
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            if (array.hasValue(0)) {
                // The finally block still recycles the array when this returns.
                return array.getColor(0, 0);
            }
        } finally {
            array.recycle();
        }
        return context.getResources().getColor(defaultColorRes);
    }

    // ---------------------------------------------------------------- bitmaps

    /** A blurred copy (box blur of the radius, three passes); the source is left as it is. */
    public static Bitmap blurBitmap(Bitmap source, int radius) {
        if (source == null) {
            return null;
        }
        // The blur works on a mutable copy, so the source bitmap is never changed.
        Bitmap bitmap = source.copy(BITMAP_CONFIG, true);
        if (radius < 1) {
            // A radius below 1 returns the unblurred copy.
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] buffer = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            // Each pass blurs rows into the buffer and then columns back into pixels, so the
            // result always ends in pixels; three box passes give a smoother, near-Gaussian blur.
            boxBlur(pixels, buffer, w, h, radius, true);
            boxBlur(buffer, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    public static Bitmap blurBitmap(Bitmap source, int radius, Context context) {
        remember(context);
        return blurBitmap(source, radius);
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges and n counts what it holds: with radius 2 the
                // first pixel averages positions 0 to 2 (n = 3) and an inner one averages five.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = horizontal ? in[line * w + k] : in[k * w + line];
                    // The unsigned shift keeps alpha in 0 to 255, since a signed shift would make
                    // it negative for opaque pixels.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                int index = horizontal ? line * w + i : i * w + line;
                out[index] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    /** The bitmap cut to a circle (centre square of it); transparent outside. */
    public static Bitmap getCircularBitmap(Bitmap source, Context context) {
        remember(context);
        if (source == null) {
            return null;
        }
        // The largest centred square: a 200x100 bitmap gives size 100, and the shader is shifted
        // 50 px left to centre it.
        int size = Math.min(source.getWidth(), source.getHeight());
        // A new bitmap starts transparent, so the corners outside the drawn circle stay
        // transparent.
        Bitmap output = Bitmap.createBitmap(size, size, BITMAP_CONFIG);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    /** A copy of the bitmap with the colour drawn over it. */
    public static Bitmap overlayBitmap(Context context, Bitmap source, int color) {
        remember(context);
        if (source == null) {
            return null;
        }
        Bitmap output = source.copy(BITMAP_CONFIG, true);
        // SRC_OVER blends by the colour's alpha, so a half-transparent colour tints while an
        // opaque one covers the whole image.
        new Canvas(output).drawColor(color, PorterDuff.Mode.SRC_OVER);
        return output;
    }

    /** The background drawn behind detail pages before their artwork arrives. */
    public static Drawable getBlurredBackground(Context context) {
        remember(context);
        return new ColorDrawable(context.getResources().getColor(R.color.details_background));
    }

    /** Shows the artwork stored at the local path, or leaves the view as it is. */
    public static void loadLocalArtwork(String path, ImageView view) {
        if (view == null || TextUtils.isEmpty(path)) {
            return;
        }
        // decodeFile gives null for a missing or unreadable file, and the view keeps its current
        // image.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }

    // ---------------------------------------------------------------- views

    public static ViewParent getParentView(View view) {
        return view == null ? null : view.getParent();
    }

    /** Drops the drawables and listeners of the view tree so a closed screen frees its bitmaps. */
    public static void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            // The background's callback is cleared so the drawable no longer refers back to the
            // view.
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
            // AdapterView does not support removeAllViews, so its children are unbound but not
            // removed.
            if (!(view instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
    }

    /** As {@link #unbindDrawables(View)}; backgrounds are cleared too from API 16 on. */
    public static void unbindDrawables(View view, int sdkVersion) {
        // setBackground exists from API 16, hence the version test before the call.
        if (view != null && sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(null);
        }
        unbindDrawables(view);
    }

    public static void releaseBackground(View view) {
        if (view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            view.setBackground(null);
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        remember(activity);
        View focus = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the focused view's window; with nothing focused it is
        // left open.
        if (focus != null && manager != null) {
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Paints the view with the theme's window background colour. */
    public static void applyTheme(View view, Context context) {
        if (view == null || context == null) {
            return;
        }
        view.setBackgroundColor(getThemeColor(context, android.R.attr.colorBackground, R.color.details_background));
    }

    /** Tints the icon with the theme's toolbar text colour. */
    public static void applyIconTint(ImageView view, Context context) {
        if (view == null || context == null) {
            return;
        }
        // SRC_ATOP tints only the icon's drawn pixels and leaves the transparent parts alone.
        view.setColorFilter(getThemeColor(context, android.R.attr.textColorPrimary, R.color.toolbar_title), PorterDuff.Mode.SRC_ATOP);
    }

    /** Adds the status bar height to the view's top padding. */
    public static void applyStatusBarPadding(View view, Context context) {
        if (view == null || context == null) {
            return;
        }
        // The height is added to the current padding, so a second call adds it again.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusBarHeight(context),
                view.getPaddingRight(), view.getPaddingBottom());
    }

    /** Toolbar of an inner screen: title shown, back arrow. */
    public static void applyToolbarStyle(AppCompatActivity activity) {
        ActionBar actionBar = activity == null ? null : activity.getSupportActionBar();
        if (actionBar != null) {
            // innerScreenOpen changes only when the activity has an action bar.
            innerScreenOpen = true;
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /** Toolbar of a top-level screen: title shown, no back arrow. */
    public static void applyHomeToolbar(AppCompatActivity activity) {
        ActionBar actionBar = activity == null ? null : activity.getSupportActionBar();
        if (actionBar != null) {
            innerScreenOpen = false;
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    public static void setActionBarTitle(Context context, ActionBar actionBar, String title) {
        if (actionBar != null) {
            actionBar.setTitle(getLocalizedText(context, title));
        }
    }

    /** Draws the status bar in the theme's primary dark colour (Lollipop on). */
    public static void setupStatusBar(Activity activity) {
        // setStatusBarColor exists from Lollipop, so older devices keep their status bar colour.
        if (activity != null && isLollipopOrAbove()) {
            remember(activity);
            activity.getWindow().setStatusBarColor(getThemeColor(activity, android.R.attr.colorPrimaryDark, R.color.status_bar));
        }
    }

    /** Shows or hides the loading indicator of the screen (view id loading_indicator). */
    public static void setLoadingVisible(Activity activity, boolean visible) {
        if (activity == null) {
            return;
        }
        View view = activity.findViewById(R.id.loading_indicator);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Puts the activity in the stored language before it shows. */
    public static void prepareActivity(Activity activity) {
        if (activity != null) {
            remember(activity);
            // An activity about to show means the app is in front, so dialogs may show again.
            appInBackground = false;
            LocaleUtils.setLocale(activity, AppPreferences.getInstance(activity).getLanguage());
        }
    }

    /** A screen switch: keyboard closed, inner-screen state cleared. */
    public static void resetScreenState(Activity activity) {
        hideKeyboard(activity);
        innerScreenOpen = false;
    }

    /**
     * The banner of the ad: its extras, when it has some and the screen is at least 300dp wide
     * (the banner's width); null otherwise.
     */
    public static Bundle resolveAdBanner(DisplayMetrics metrics, AdData ad) {
        if (metrics == null || ad == null || ad.getExtras() == null || ad.getExtras().isEmpty()) {
            return null;
        }
        // A 720 px wide screen at density 2 is 360 dp, so the extras are returned; a density of 0
        // counts as 1.
        float widthDp = metrics.widthPixels / (metrics.density > 0 ? metrics.density : 1f);
        return widthDp >= 300 ? ad.getExtras() : null;
    }

    // ---------------------------------------------------------------- device

    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasPermission(Context context, String permission) {
        remember(context);
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The system auto-rotate setting. */
    public static boolean isAutoRotateEnabled(Context context) {
        remember(context);
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public static String getDeviceId(Context context) {
        remember(context);
        // The platform's ANDROID_ID setting for this device.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** The last known location of the network or GPS provider; null without the permission. */
    public static Location getLastLocation(Context context) {
        remember(context);
        if (!hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                && !hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            Location best = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // The newest fix among the enabled providers wins, compared by fix time.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            return best;
        } catch (SecurityException e) {
            return null;
        }
    }

    /** Xiaomi sign-in is offered on Xiaomi devices. */
    public static boolean isMiLoginSupported() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Cast is offered on Lollipop and later, with a connection. */
    public static boolean isCastEnabled(Context context) {
        remember(context);
        return isLollipopOrAbove() && isOnline(context);
    }

    // ---------------------------------------------------------------- user

    public static String getUserId() {
        // "" before a context has been remembered.
        return appContext == null ? "" : AppPreferences.getInstance(appContext).getUserId();
    }

    public static boolean isLoggedIn() {
        return appContext != null && AppPreferences.getInstance(appContext).isUserLoggedIn();
    }

    /** The login prompt shows to users who are not logged in. */
    public static boolean shouldShowLoginPrompt() {
        // Shown only to a user who is neither logged in nor in a guest session, and never before a
        // context is remembered.
        return appContext != null && !isLoggedIn() && !AppPreferences.getInstance(appContext).isGuestSession();
    }

    /** The auth value of the payment and download URLs: the user id, URL-safe Base64. */
    public static String getAuthToken(String userId) {
        if (userId == null) {
            userId = "";
        }
        // URL-safe Base64 uses '-' and '_', with no padding and no line breaks; a null id encodes
        // as an empty token.
        return Base64.encodeToString(userId.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** Saving offline needs a subscription or a trial. */
    public static boolean canSaveOffline() {
        if (appContext == null) {
            // False before a context has been remembered.
            return false;
        }
        AppPreferences preferences = AppPreferences.getInstance(appContext);
        return preferences.isUserHasSubscriptionPlan() || preferences.isUserHasTrialSubscriptionPlan();
    }

    /** Opens the login screen (the activity answering {@link #ACTION_LOGIN}). */
    public static void openLoginScreen(Activity activity) {
        if (activity == null) {
            return;
        }
        remember(activity);
        Intent intent = new Intent(ACTION_LOGIN);
        // The package is set so only this app's own activity can answer the login action.
        intent.setPackage(activity.getPackageName());
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.logException(e);
        }
    }

    /** Opens the link in the browser (or the app that handles it). */
    public static void openLink(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Logger.logException(e);
        }
    }

    // ---------------------------------------------------------------- time

    /** "Morning" (5-12), "Afternoon" (12-17), "Evening" (17-21) or "Night". */
    public static String getTimeOfDay() {
        // Boundaries belong to the later period: hour 12 is Afternoon, 21 and 4 are Night.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour >= 5 && hour < 12) {
            return "Morning";
        }
        if (hour >= 12 && hour < 17) {
            return "Afternoon";
        }
        if (hour >= 17 && hour < 21) {
            return "Evening";
        }
        return "Night";
    }

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    /** Milliseconds since the app's classes loaded. */
    public static long elapsedTime() {
        return System.currentTimeMillis() - START_TIME;
    }

    // ---------------------------------------------------------------- stored sets

    /** Features the user has used, e.g. "discover_used" (preference "search_used"). */
    public static Set<String> getUsedFeatures() {
        return readSet(KEY_USED_FEATURES);
    }

    public static void saveUsedFeatures(Set<String> features) {
        writeSet(KEY_USED_FEATURES, features);
    }

    /** Tags marking what the user did once, e.g. "offline_videoplayed". */
    public static Set<String> getUserTags() {
        return readSet(KEY_USER_TAGS);
    }

    public static void saveUserTags(Set<String> tags) {
        writeSet(KEY_USER_TAGS, tags);
    }

    private static Set<String> readSet(String key) {
        if (appContext == null) {
            return new HashSet<String>();
        }
        // A fresh copy is returned, so callers can change it without touching the set the
        // preferences hold.
        return new HashSet<String>(prefs().getStringSet(key, new HashSet<String>()));
    }

    private static void writeSet(String key, Set<String> values) {
        if (appContext != null) {
            // A copy is stored and written asynchronously; before a context is remembered the
            // write is dropped.
            prefs().edit().putStringSet(key, new HashSet<String>(values)).apply();
        }
    }

    private static SharedPreferences prefs() {
        // Callers check appContext first, since this has no null check of its own.
        return appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    // ---------------------------------------------------------------- app state

    public static void setPlayerBarEnabled(boolean enabled) {
        playerBarEnabled = enabled;
    }

    public static void setAppInBackground(boolean inBackground) {
        appInBackground = inBackground;
    }

    public static void setLowMemory(boolean low) {
        lowMemory = low;
    }

    public static void setPlaybackEnded(boolean ended) {
        playbackEnded = ended;
    }

    public static void setPlayerLoaded(boolean loaded) {
        playerLoaded = loaded;
    }

    public static void setInnerScreenOpen(boolean open) {
        innerScreenOpen = open;
    }

    public static void setFlag(boolean flag) {
        sectionFlag = flag;
    }

    public static void setStatusBarVisible(boolean visible) {
        statusBarVisible = visible;
    }

    /** Dialogs show only while the app is in front. */
    public static boolean canShowDialog() {
        return !appInBackground;
    }

    /** A playing video panel is minimized (not closed) unless playback has ended. */
    public static boolean shouldMinimizeVideoPanel() {
        // True until playback has been marked ended.
        return !playbackEnded;
    }

    public static boolean isLyricsEnabled() {
        return !lowMemory;
    }

    /** Play events are pinged to the server when online. */
    public static boolean isPingEnabled() {
        // False before a context has been remembered, as isOnline() is.
        return isOnline();
    }

    /** Offline saving of videos needs a subscription or a trial. */
    public static boolean isOfflineAllowed() {
        return canSaveOffline();
    }

    /** Seconds between banner refreshes in the player. */
    public static int getAdRefreshInterval(Context context) {
        remember(context);
        return context.getResources().getInteger(R.integer.ad_refresh_seconds);
    }

    /** Seconds before the player turns to the lyrics page on its own. */
    public static int getLyricsRotateSeconds(Context context) {
        remember(context);
        return context.getResources().getInteger(R.integer.lyrics_rotate_seconds);
    }

    /** A new banner is due: the player is no longer marked as loaded with an ad. */
    public static void refreshAdState() {
        playerLoaded = false;
    }

    /** Frees memory after an OutOfMemoryError: image memory cache dropped, collector run. */
    public static void handleOutOfMemory() {
        // The flag is set first, so lyrics turn off even if clearing the cache fails.
        lowMemory = true;
        if (appContext != null) {
            try {
                Glide.get(appContext).clearMemory();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        System.gc();
    }

    public static void runGarbageCollector() {
        System.gc();
    }

    /** Back pressed: dialogs that were waiting to show are dropped with the screen state. */
    public static void clearPendingActions() {
        innerScreenOpen = false;
    }

    /** A search screen closed: the image memory cache is trimmed. */
    public static void cleanUp() {
        if (appContext != null) {
            Glide.get(appContext).clearMemory();
        }
    }

    /** The checks that run once the home screen has settled: the connection is reported. */
    public static void runDelayedChecks(Activity activity) {
        remember(activity);
        // Remembering the activity first lets tagConnectivity read the network.
        tagConnectivity();
    }

    // ---------------------------------------------------------------- media items

    public static MediaItem toMediaItem(Track track) {
        if (track == null) {
            return null;
        }
        // The one artwork URL serves as both the small and the big image; the type is "track" and
        // the count 0.
        MediaItem item = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getSingers(),
                track.getArtworkUrl(), track.getArtworkUrl(), MediaType.TRACK.name().toLowerCase(Locale.ENGLISH), 0,
                track.getAlbumId(), track.getSource());
        return item;
    }

    public static MediaItem toMediaItem(HomeListingContent content) {
        if (content == null) {
            return null;
        }
        // The listing's type codes "21" and "1" are a song and an album.
        String type = "21".equals(content.getTypeId()) ? "track"
                : "1".equals(content.getTypeId()) ? "album" : content.getTypeId();
        MediaItem item = new MediaItem(content.getContentId(), content.getName(), content.getParentName(), content.getSubtitle(),
                content.getImageUrl(), content.getImage300(), type, content.getTrackCount(), content.getParentId(), content.getScreenSource());
        item.setSource(content.getScreenSource());
        // an artist tile's follow state (1 followed) is the flag toggleArtistFollow reads
        item.setFavorite(content.getFollowState() == 1);
        return item;
    }

    public static MediaItem toMediaItem(MediaTrackDetails details) {
        if (details == null) {
            return null;
        }
        // Built without artwork, album id or source: those stay null or 0.
        return new MediaItem(details.getId(), details.getTitle(), details.getAlbumName(), details.getSingers(),
                null, null, MediaType.TRACK.name().toLowerCase(Locale.ENGLISH), 0, 0, null);
    }

    public static MediaItem toMediaItem(MediaSetDetails details) {
        if (details == null) {
            return null;
        }
        // A set without a media type is treated as an album.
        MediaType type = details.getMediaType() == null ? MediaType.ALBUM : details.getMediaType();
        return new MediaItem(details.getId(), details.getTitle(), null, null, null, null,
                type.name().toLowerCase(Locale.ENGLISH), 0, 0, null);
    }

    public static Track toTrack(MediaItem item) {
        if (item == null) {
            return null;
        }
        // Copies the item's display fields and its source screen into a Track.
        return new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(),
                item.getImageUrl(), item.getBigImageUrl(), item.getImages(), item.getAlbumId(), item.getScreenSource());
    }

    /** A deep copy (through serialization), so changes to the copy leave the item alone. */
    public static MediaItem copyMediaItem(MediaItem item) {
        if (item == null) {
            return null;
        }
        // Needs MediaItem and everything it holds to be serializable. On any failure the error is
        // logged and null comes back, so callers must handle null even for a non-null item.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(item);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return (MediaItem) in.readObject();
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * The tracks among the items (media items of type track), as tracks filed under the given
     * source section for the play that follows.
     */
    public static List<Track> getItemsForSection(List<?> items, String section) {
        List<Track> result = new ArrayList<Track>();
        if (items == null) {
            return result;
        }
        for (Object object : items) {
            // Non-MediaItem entries and items of other types are skipped: [track, album, ad row]
            // gives one Track.
            if (object instanceof MediaItem && ((MediaItem) object).getMediaType() == MediaType.TRACK) {
                Track track = toTrack((MediaItem) object);
                // Every returned track is filed under the same section.
                track.sourcesection = section;
                result.add(track);
            }
        }
        return result;
    }

    /** The audio files on the device, newest first, as track items carrying their file path. */
    public static List<MediaItem> getDeviceMediaItems(Context context) {
        remember(context);
        List<MediaItem> items = new ArrayList<MediaItem>();
        // The cursor is read by position, so the columns' order here must match the getLong and
        // getString indexes below.
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                    MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                MediaItem item = new MediaItem(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        null, null, MediaType.TRACK.name().toLowerCase(Locale.ENGLISH), 0, cursor.getLong(4), "device");
                item.setLocalPath(cursor.getString(5));
                items.add(item);
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (cursor != null) {
                // The cursor is always closed, whether the query worked or failed.
                cursor.close();
            }
        }
        return items;
    }

    public static boolean isArtistItem(MediaItem item) {
        // Both artist types count.
        return item != null && (item.getMediaType() == MediaType.ARTIST || item.getMediaType() == MediaType.ARTIST_OLD);
    }

    public static boolean isLiveStation(MediaItem item) {
        return item != null && item.getMediaType() == MediaType.LIVE;
    }

    /** Ad rows in item lists are items without an id and a type. */
    public static boolean isAdItem(MediaItem item) {
        return item != null && item.getId() == 0 && item.getMediaType() == null;
    }

    /** Only tracks and videos with an id can be played. */
    public static boolean isUnplayable(MediaItem item) {
        // An id of 0 or below, or any type other than track or video, is unplayable: an album with
        // id 5 is unplayable, a video with id 5 is not.
        return item == null || item.getId() <= 0
                || (item.getMediaType() != MediaType.TRACK && item.getMediaType() != MediaType.VIDEO);
    }

    // ---------------------------------------------------------------- analytics

    /** Logs the long-press menu (or other action source) with the item's type and name. */
    public static void logLongPressEvent(Context context, String source, MediaItem item) {
        remember(context);
        HashMap<String, String> params = new HashMap<String, String>();
        if (item != null) {
            // The event's single parameter is keyed by the item's type and holds its title; a null
            // item sends the event with no parameters.
            params.put(getAnalyticsContentType(item), getAnalyticsContentName(item));
        }
        // An empty source sends nothing, since Analytics drops events without a name.
        Analytics.logEvent(source, params);
    }

    /** The item as analytics names it: its title. */
    public static String getAnalyticsContentName(MediaItem item) {
        return item == null || item.getTitle() == null ? "" : item.getTitle();
    }

    /** The item's type as analytics names it, e.g. "Song", "Album". */
    public static String getAnalyticsContentType(MediaItem item) {
        return item == null || item.getMediaType() == null ? "" : item.getMediaType().toString();
    }

    /** A home listing entry as analytics names it: its title, else its name. */
    public static String getSourceName(HomeListingContent content) {
        if (content == null) {
            return "";
        }
        // An empty title falls back to the name, and a null name to "".
        if (!TextUtils.isEmpty(content.getContentTitle())) {
            return content.getContentTitle();
        }
        return content.getName() == null ? "" : content.getName();
    }

    /** The id of the item the cast receiver plays: "itemId" of its custom data ("" when none). */
    public static String getCastItemId(MediaInfo info) {
        JSONObject data = info == null ? null : info.getCustomData();
        // A missing custom data object or key gives "".
        return data == null ? "" : data.optString(CAST_ITEM_ID, "");
    }

    /**
     * The id of the item playing here, as the last played stream was stored; "" when none is.
     */
    public static String getCurrentItemId(Context context) {
        remember(context);
        ContentPingIxtania stream = AppPreferences.getInstance(context).getLastPlayedStream();
        // No stored stream, or one without a content id, gives "".
        return stream == null || stream.getContentId() == null ? "" : stream.getContentId();
    }

    /**
     * A video for the cast receiver: title and album as metadata, the image, and as custom data
     * the item id, its queue position, the user and the device (a live flag other than 0 sends it
     * as a live stream).
     */
    public static MediaInfo buildMediaInfo(int queueIndex, String title, String albumName, int live, String url,
                                           String userId, String imageUrl, long itemId, Context context, String contentType) {
        remember(context);
        // Every item is described as a movie, whether or not it streams live.
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, title);
        metadata.putString(MediaMetadata.KEY_SUBTITLE, albumName);
        if (!TextUtils.isEmpty(imageUrl)) {
            metadata.addImage(new WebImage(Uri.parse(imageUrl)));
        }
        JSONObject data = new JSONObject();
        try {
            // The id goes as a string under the key getCastItemId reads back.
            data.put(CAST_ITEM_ID, String.valueOf(itemId));
            data.put("isVideo", "1");
            data.put("queueIndex", queueIndex);
            data.put("UserId", userId);
            data.put("DeviceId", getDeviceId(context));
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return new MediaInfo.Builder(url)
                .setContentType(TextUtils.isEmpty(contentType) ? "video/mp4" : contentType)
                .setStreamType(live != 0 ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(metadata)
                .setCustomData(data)
                .build();
    }

    /** Logs that the tracks were sent to the offline cache from the given source. */
    public static void openCacheOptions(Activity activity, String source, List<Track> tracks) {
        remember(activity);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("source", source);
        // Only logs the event; a null list counts as 0.
        params.put("count", String.valueOf(tracks == null ? 0 : tracks.size()));
        Analytics.logEvent("SaveOffline", params);
    }

    /**
     * The saved offline copy of the playlist or album, with its tracks: a user playlist's saved set,
     * else the set details saved under the item's id and media type; null when none is saved.
     */
    public static MediaItem getOfflinePlaylist(MediaItem item) {
        if (item == null || appContext == null) {
            return null;
        }
        String id = String.valueOf(item.getId());
        // A user playlist's tracks come from the cached playlist details; other sets come from the
        // cached response.
        if (item.getPlaylistType() == MediaItem.USER_CREATE_PLAYLIST) {
            MediaSetDetails details = AudioCacheManager.getCachedPlaylistDetails(appContext, id);
            return details == null ? null : new MediaItem(details);
        }
        // A null type is looked up as a playlist.
        MediaType type = item.getMediaType() != null ? item.getMediaType() : MediaType.PLAYLIST;
        String json = AudioCacheManager.getCachedResponse(appContext, id, type);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        MediaItem saved = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).fromJson(json, MediaItem.class);
        if (saved != null) {
            // The parsed item takes the type used for the lookup, so it is set even when the
            // stored JSON has none.
            saved.setMediaType(type);
        }
        return saved;
    }

    /** Logs a live radio station opened from home. */
    public static void trackLiveRadio(HomeListingContent content) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The key is the LIVE type's string and the value is the entry's title or name.
        params.put(MediaType.LIVE.toString(), getSourceName(content));
        Analytics.logEvent("LiveRadio", params);
    }

    /** Asks the runtime to free memory after a screen's views are released. */
    public static void releaseMemory() {
        System.gc();
    }

    /** A list row's subtitle in the app's language; "" for none. */
    public static String formatSubtitle(Context context, String subtitle) {
        // A null subtitle gives "" without a lookup.
        return subtitle == null ? "" : getLocalizedText(context, subtitle);
    }
}
