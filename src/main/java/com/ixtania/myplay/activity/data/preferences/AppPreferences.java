/*
 * Wraps one private SharedPreferences file as a per-application singleton of typed getters and
 * setters, each bound to a fixed key and to a default that is returned while nothing is stored.
 * Every write goes through putString, putInt or putBoolean, which apply one value per editor, so
 * the in-memory value changes at once and the disk write follows in the background. URL getters go
 * through getUrl: a value stored under the URL's own key wins, otherwise the AppConfig server base
 * is joined with a path resource. A few getters decode stored JSON with the default Gson from
 * GsonProvider. Callers reach it only through getInstance; reads and writes need no other order.
 */
package com.ixtania.myplay.activity.data.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixtania.myplay.activity.data.dao.ixtania.ContentPingIxtania;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.vvproduction.jiosaavn.R;

/**
 * The app's settings, kept in shared preferences.
 */
public class AppPreferences {

    /**
     * A file of its own, apart from AppConfig's "app_config"; renaming it drops every stored
     * setting, since the new file starts empty.
     */
    private static final String PREFERENCES_NAME = "app_preferences";

    /**
     * These key strings are the names values are stored under; changing one leaves earlier saved
     * values unread, and its getter falls back to the default.
     */
    private static final String KEY_NETWORK_ALLOWED = "network_allowed";

    /**
     * Shared by isOfflineMode and setOfflineMode.
     */
    private static final String KEY_OFFLINE_MODE = "offline_mode";

    // user and session
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_STORE_ID = "store_id";
    private static final String KEY_COUNTRY_ID = "country_id";
    private static final String KEY_USER_PERSONALISATION = "user_personalisation";
    private static final String KEY_USER_LOGGED_IN = "user_logged_in";
    private static final String KEY_LOGIN_STATUS = "login_status";
    private static final String KEY_GUEST_SESSION = "guest_session";
    private static final String KEY_HUB_MEAN = "hub_mean";
    private static final String KEY_HUB_TYPE = "hub_type";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_PROFILE_SYNCED = "profile_synced";
    private static final String KEY_CAMPAIGN = "campaign";
    private static final String KEY_SOURCE_PARAM = "source_param";
    private static final String KEY_DEEPLINK = "deeplink";
    private static final String KEY_AFFILIATE_CODE = "affiliate_code";

    // subscription
    private static final String KEY_HAS_SUBSCRIPTION_PLAN = "has_subscription_plan";
    private static final String KEY_HAS_TRIAL_SUBSCRIPTION_PLAN = "has_trial_subscription_plan";
    private static final String KEY_SUBSCRIPTION_EXPIRED = "subscription_expired";
    private static final String KEY_SUBSCRIPTION_DAYS_LEFT = "subscription_days_left";
    private static final String KEY_SUBSCRIPTION_END_DATE = "subscription_end_date";
    private static final String KEY_SUBSCRIPTION_START_DATE = "subscription_start_date";
    private static final String KEY_SUBSCRIPTION_PLAN_NAME = "subscription_plan_name";
    private static final String KEY_SUBSCRIPTION_PLAN_ID = "subscription_plan_id";
    private static final String KEY_SUBSCRIPTION_PLAN_TYPE = "subscription_plan_type";
    private static final String KEY_SUBSCRIPTION_STATUS = "subscription_status";
    private static final String KEY_SUBSCRIPTION_CHECK_COUNT = "subscription_check_count";
    private static final String KEY_SUBSCRIPTION_AUTO_RENEWAL = "subscription_auto_renewal";
    private static final String KEY_AUTO_RENEWAL_MESSAGE = "auto_renewal_message";
    private static final String KEY_FREE_TRIAL_STATUS = "free_trial_status";
    private static final String KEY_FREE_TRIAL_DETAIL = "free_trial_detail";
    private static final String KEY_FREE_TRIAL_EVENT_SENT = "free_trial_event_sent";
    /**
     * Holds JSON text, not a parsed event; getPendingSubscriptionEvent returns it untouched.
     */
    private static final String KEY_PENDING_SUBSCRIPTION_EVENT = "pending_subscription_event";

    // playback and downloads
    private static final String KEY_STREAM_COUNT = "stream_count";
    private static final String KEY_FIRST_STREAM_SENT = "first_stream_sent";
    private static final String KEY_LAST_PLAYED_STREAM = "last_played_stream";
    private static final String KEY_LAST_PLAYED_VIDEO = "last_played_video";
    /**
     * Written by saveQueueState and read by getPlayingQueueJson; both must keep using this key.
     */
    private static final String KEY_PLAYING_QUEUE_JSON = "playing_queue_json";
    private static final String KEY_CACHED_QUEUE_JSON = "cached_queue_json";
    private static final String KEY_STREAMING_QUALITY = "streaming_quality";
    private static final String KEY_AUDIO_DOWNLOAD_QUALITY = "audio_download_quality";
    private static final String KEY_VIDEO_DOWNLOAD_QUALITY = "video_download_quality";
    private static final String KEY_DOWNLOAD_COUNT = "download_count";
    private static final String KEY_FIRST_DOWNLOAD_TRACKED = "first_download_tracked";
    private static final String KEY_MIGRATION_STATE = "migration_state";

    // languages and display
    private static final String KEY_LANGUAGES_JSON = "languages_json";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_DISPLAY_LANGUAGE = "display_language";
    private static final String KEY_DARK_THEME = "dark_theme";
    private static final String KEY_RTL_MODE = "rtl_mode";

    // home listing and saved preferences
    private static final String KEY_HOME_LISTING_COUNT = "home_listing_count";
    private static final String KEY_PREF_STATUS = "pref_status";
    private static final String KEY_PREFERENCE_CODES = "preference_codes";
    private static final String KEY_PREFERENCES_SAVED_DATE = "preferences_saved_date";

    // image prefetch
    private static final String KEY_IMAGE_PREFETCH_COMPLETED = "image_prefetch_completed";
    private static final String KEY_IMAGE_PREFETCH_ENABLED = "image_prefetch_enabled";
    private static final String KEY_IMAGE_PREFETCH_DATE = "image_prefetch_date";

    // server-given values sent with requests
    private static final String KEY_CONTENT_LANGUAGE_PARAM = "content_language_param";
    private static final String KEY_LANGUAGE_PARAM = "language_param";
    private static final String KEY_SETTINGS_PARAM = "settings_param";
    private static final String KEY_ALBUM_SEARCH_SECTION = "album_search_section";
    private static final String KEY_TRACK_SEARCH_SECTION = "track_search_section";
    private static final String KEY_PLAYLIST_SEARCH_SECTION = "playlist_search_section";
    private static final String KEY_VIDEO_SEARCH_SECTION = "video_search_section";
    private static final String KEY_ARTIST_SEARCH_SECTION = "artist_search_section";
    private static final String KEY_ARTIST_PROFILE_FILTER = "artist_profile_filter";
    private static final String KEY_CONTINUE_LISTENING_FILTER = "continue_listening_filter";
    private static final String KEY_LEADERBOARD_FILTER = "leaderboard_filter";
    private static final String KEY_LIVE_RADIO_FILTER = "live_radio_filter";
    private static final String KEY_MUSIC_CATEGORIES_FILTER = "music_categories_filter";
    private static final String KEY_SETTINGS_LIST_FILTER = "settings_list_filter";
    private static final String KEY_USER_PLAYLIST_FILTER = "user_playlist_filter";
    private static final String KEY_USER_PLAYLISTS_FILTER = "user_playlists_filter";

    // URL templates; each is stored under its own key, else the server base plus its path
    private static final String KEY_HOME_LISTING_URL = "home_listing_url";
    private static final String KEY_BUCKET_VIEW_URL = "bucket_view_url";
    private static final String KEY_PREFERENCES_SAVE_URL = "preferences_save_url";
    private static final String KEY_HOME_SECTIONS_URL = "home_sections_url";
    private static final String KEY_BUCKET_LIST_URL = "bucket_list_url";
    private static final String KEY_GENRE_BUCKET_URL = "genre_bucket_url";
    private static final String KEY_CONTRIBUTION_BUCKET_URL = "contribution_bucket_url";
    private static final String KEY_BROWSE_URL = "browse_url";
    private static final String KEY_CHANNEL_URL = "channel_url";
    private static final String KEY_MOOD_URL = "mood_url";
    private static final String KEY_SETTINGS_URL = "settings_url";
    private static final String KEY_SETTINGS_LIST_URL = "settings_list_url";
    private static final String KEY_VIDEO_CONTENT_LIST_URL = "video_content_list_url";
    private static final String KEY_VIDEO_DETAILS_URL = "video_details_url";
    private static final String KEY_ARTIST_URL = "artist_url";
    private static final String KEY_DOWNLOAD_URL = "download_url";
    private static final String KEY_STREAM_EVENT_URL = "stream_event_url";
    private static final String KEY_SHARE_MEDIA_URL = "share_media_url";
    private static final String KEY_RECOMMENDATION_URL = "recommendation_url";
    private static final String KEY_FEEDBACK_URL = "feedback_url";
    private static final String KEY_MEDIA_SEARCH_URL = "media_search_url";
    private static final String KEY_MEDIA_SEARCH_BY_TYPE_URL = "media_search_by_type_url";
    private static final String KEY_DISCOVER_URL = "discover_url";
    private static final String KEY_DISCOVER_SEARCH_URL = "discover_search_url";
    private static final String KEY_SEARCH_HISTORY_URL = "search_history_url";
    private static final String KEY_BOOKMARK_URL = "bookmark_url";
    private static final String KEY_PLAYLIST_ADD_URL = "playlist_add_url";
    private static final String KEY_PLAY_HISTORY_URL = "play_history_url";
    private static final String KEY_DEVICE_IDENTITY_URL = "device_identity_url";
    private static final String KEY_RECHARGE_LIST_URL = "recharge_list_url";

    /**
     * Shared default for streaming, audio download and video download quality until a setter
     * stores another value; 64 is one of the bit rates getStreamingQuality lists.
     */
    private static final int DEFAULT_QUALITY = 64;

    /**
     * Shared singleton; getInstance replaces it when called with a different application.
     */
    private static AppPreferences instance;

    private final Context context;

    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        // Keeps the application context rather than the caller's, so the singleton never holds an
        // Activity and reads resources from the application.
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application; a new application (as each Robolectric test has) gets a new
     * one, so settings are read from that application's preferences.
     */
    public static synchronized AppPreferences getInstance(Context context) {
        // Compares application contexts by identity: the same application reuses the instance,
        // another application gets a new one reading its own preferences file. Synchronized, so
        // two threads cannot build separate instances at once.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    public boolean isNetworkAllowed() {
        // false when never stored, so networking counts as not allowed until true is written under
        // this key.
        return preferences.getBoolean(KEY_NETWORK_ALLOWED, false);
    }

    public boolean isOfflineMode() {
        return preferences.getBoolean(KEY_OFFLINE_MODE, false);
    }

    private String getUrl(String key, int pathId) {
        // Any stored string, even an empty one, is returned unchanged; it must be a full URL,
        // since the server base is not put in front of it.
        String url = preferences.getString(key, null);
        if (url != null) {
            return url;
        }
        // The fallback joins the AppConfig base, which ends in "/", with the path resource: base B
        // and path P give B followed by P. AppConfig reads a stored base first, so overriding that
        // base moves every URL that has no override of its own.
        return AppConfig.getInstance(context).getServerBaseUrl() + context.getString(pathId);
    }

    private void putString(String key, String value) {
        // Each write opens its own editor and applies it, so several setters in a row are separate
        // writes, not one atomic change. On Android, putString with a null value removes the key,
        // which is how the setters below that take null forget a value.
        preferences.edit().putString(key, value).apply();
    }

    private void putInt(String key, int value) {
        // Same one-value apply as putString.
        preferences.edit().putInt(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    // user and session

    public String getUserId() {
        // An empty string, never null, when no user id is stored.
        return preferences.getString(KEY_USER_ID, "");
    }

    public int getStoreId() {
        // 1 when none is stored.
        return preferences.getInt(KEY_STORE_ID, 1);
    }

    public String getCountryId() {
        return preferences.getString(KEY_COUNTRY_ID, "");
    }

    public void setCountryId(String countryId) {
        putString(KEY_COUNTRY_ID, countryId);
    }

    public int getUserPersonalisation() {
        // 0 when unset.
        return preferences.getInt(KEY_USER_PERSONALISATION, 0);
    }

    public boolean isUserLoggedIn() {
        return preferences.getBoolean(KEY_USER_LOGGED_IN, false);
    }

    public String getLoginStatus() {
        return preferences.getString(KEY_LOGIN_STATUS, "");
    }

    public boolean isGuestSession() {
        return preferences.getBoolean(KEY_GUEST_SESSION, false);
    }

    public String getHubMean() {
        return preferences.getString(KEY_HUB_MEAN, "");
    }

    public String getHubType() {
        return preferences.getString(KEY_HUB_TYPE, "");
    }

    public String getPhone() {
        return preferences.getString(KEY_PHONE, "");
    }

    public boolean isProfileSynced() {
        return preferences.getBoolean(KEY_PROFILE_SYNCED, false);
    }

    public void setProfileSynced(boolean synced) {
        putBoolean(KEY_PROFILE_SYNCED, synced);
    }

    public void setCampaign(String campaign) {
        putString(KEY_CAMPAIGN, campaign);
    }

    public String getSourceParam() {
        return preferences.getString(KEY_SOURCE_PARAM, "");
    }

    public String getDeeplink() {
        return preferences.getString(KEY_DEEPLINK, "");
    }

    public String getAffiliateCode() {
        return preferences.getString(KEY_AFFILIATE_CODE, "");
    }

    // subscription

    public boolean isUserHasSubscriptionPlan() {
        return preferences.getBoolean(KEY_HAS_SUBSCRIPTION_PLAN, false);
    }

    public void setIsUserHasSubscriptionPlan(boolean hasPlan) {
        putBoolean(KEY_HAS_SUBSCRIPTION_PLAN, hasPlan);
    }

    public boolean isUserHasTrialSubscriptionPlan() {
        return preferences.getBoolean(KEY_HAS_TRIAL_SUBSCRIPTION_PLAN, false);
    }

    public void setIsUserHasTrialSubscriptionPlan(boolean hasTrialPlan) {
        putBoolean(KEY_HAS_TRIAL_SUBSCRIPTION_PLAN, hasTrialPlan);
    }

    public void setSubscriptionExpired(boolean expired) {
        putBoolean(KEY_SUBSCRIPTION_EXPIRED, expired);
    }

    public void setSubscriptionDaysLeft(int daysLeft) {
        putInt(KEY_SUBSCRIPTION_DAYS_LEFT, daysLeft);
    }

    public void setSubscriptionEndDate(String endDate) {
        putString(KEY_SUBSCRIPTION_END_DATE, endDate);
    }

    public void setSubscriptionStartDate(String startDate) {
        putString(KEY_SUBSCRIPTION_START_DATE, startDate);
    }

    public void setSubscriptionPlanName(String planName) {
        putString(KEY_SUBSCRIPTION_PLAN_NAME, planName);
    }

    public void setSubscriptionPlanId(int planId) {
        putInt(KEY_SUBSCRIPTION_PLAN_ID, planId);
    }

    public String getSubscriptionPlanType() {
        // Defaults to "free", so a user with nothing stored counts as being on the free plan.
        return preferences.getString(KEY_SUBSCRIPTION_PLAN_TYPE, "free");
    }

    public void setSubscriptionPlanType(String planType) {
        putString(KEY_SUBSCRIPTION_PLAN_TYPE, planType);
    }

    public void setSubscriptionStatus(String status) {
        putString(KEY_SUBSCRIPTION_STATUS, status);
    }

    public void setSubscriptionCheckCount(int count) {
        putInt(KEY_SUBSCRIPTION_CHECK_COUNT, count);
    }

    public void setSubscriptionAutoRenewal(boolean autoRenewal) {
        putBoolean(KEY_SUBSCRIPTION_AUTO_RENEWAL, autoRenewal);
    }

    public void setAutoRenewalMessage(String message) {
        putString(KEY_AUTO_RENEWAL_MESSAGE, message);
    }

    public void setFreeTrialStatus(String status) {
        putString(KEY_FREE_TRIAL_STATUS, status);
    }

    public void setFreeTrialDetail(String detail) {
        putString(KEY_FREE_TRIAL_DETAIL, detail);
    }

    public boolean isFreeTrialEventSent() {
        return preferences.getBoolean(KEY_FREE_TRIAL_EVENT_SENT, false);
    }

    public void setFreeTrialEventSent(boolean sent) {
        putBoolean(KEY_FREE_TRIAL_EVENT_SENT, sent);
    }

    /**
     * The stream event saved while a subscription was pending, as JSON; null when none.
     */
    public String getPendingSubscriptionEvent() {
        // null, not "", when nothing is stored; setPendingSubscriptionEvent(null) removes the key
        // and brings that null back.
        return preferences.getString(KEY_PENDING_SUBSCRIPTION_EVENT, null);
    }

    public void setPendingSubscriptionEvent(String eventJson) {
        putString(KEY_PENDING_SUBSCRIPTION_EVENT, eventJson);
    }

    // playback and downloads

    public void incrementStreamCount() {
        // Reads the stored count (0 when unset) and stores one more: the first call stores 1, the
        // next 2.
        putInt(KEY_STREAM_COUNT, getStreamCount() + 1);
    }

    public int getStreamCount() {
        return preferences.getInt(KEY_STREAM_COUNT, 0);
    }

    public boolean isFirstStreamSent() {
        return preferences.getBoolean(KEY_FIRST_STREAM_SENT, false);
    }

    public void setFirstStreamSent(boolean sent) {
        putBoolean(KEY_FIRST_STREAM_SENT, sent);
    }

    /**
     * The song last played, saved as ContentPingIxtania JSON; null when none is saved.
     */
    public ContentPingIxtania getLastPlayedStream() {
        // Decoding goes through getContentPing, so a missing or empty value gives null.
        return getContentPing(KEY_LAST_PLAYED_STREAM);
    }

    public void setLastPlayedStream(String json) {
        putString(KEY_LAST_PLAYED_STREAM, json);
    }

    /**
     * The video last played, saved as ContentPingIxtania JSON; null when none is saved.
     */
    public ContentPingIxtania getLastPlayedVideo() {
        return getContentPing(KEY_LAST_PLAYED_VIDEO);
    }

    public void setLastPlayedVideo(String json) {
        putString(KEY_LAST_PLAYED_VIDEO, json);
    }

    private ContentPingIxtania getContentPing(String key) {
        String json = preferences.getString(key, null);
        // TextUtils.isEmpty covers both a missing key (the null default) and a stored "", so
        // neither reaches Gson.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Decodes with the default Gson from GsonProvider; text that is not valid JSON for
        // ContentPingIxtania makes Gson throw, and nothing here catches it.
        return GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT)
                .fromJson(json, ContentPingIxtania.class);
    }

    /**
     * The playing queue as a JSON array of Track JSON strings; null when none is saved.
     */
    public String getPlayingQueueJson() {
        // Returned as stored text and never decoded here; after saveQueueState("") this gives ""
        // rather than null.
        return preferences.getString(KEY_PLAYING_QUEUE_JSON, null);
    }

    /**
     * The cached queue as a JSON array of Track JSON strings; null when none is saved.
     */
    public String getCachedQueueJson() {
        // Returned as stored text, null when absent, and never parsed here.
        return preferences.getString(KEY_CACHED_QUEUE_JSON, null);
    }

    /**
     * Bit rate, as the quality labels of the trackers read it (32, 64, 128, 320, or 1 for auto).
     */
    public int getStreamingQuality() {
        // 64 (DEFAULT_QUALITY) until setStreamingQuality stores a value.
        return preferences.getInt(KEY_STREAMING_QUALITY, DEFAULT_QUALITY);
    }

    public int getAudioDownloadQuality() {
        // Same 64 default as streaming; setAudioDownloadQuality changes it.
        return preferences.getInt(KEY_AUDIO_DOWNLOAD_QUALITY, DEFAULT_QUALITY);
    }

    public int getVideoDownloadQuality() {
        return preferences.getInt(KEY_VIDEO_DOWNLOAD_QUALITY, DEFAULT_QUALITY);
    }

    /**
     * Counts one more item queued for download.
     */
    public void notifyQueueChanged() {
        // Changes only the stored count: it reads getDownloadCount (0 when unset) and stores one
        // more, so the first call stores 1.
        putInt(KEY_DOWNLOAD_COUNT, getDownloadCount() + 1);
    }

    public int getDownloadCount() {
        return preferences.getInt(KEY_DOWNLOAD_COUNT, 0);
    }

    public boolean isFirstDownloadTracked() {
        return preferences.getBoolean(KEY_FIRST_DOWNLOAD_TRACKED, false);
    }

    public void setFirstDownloadTracked(boolean tracked) {
        putBoolean(KEY_FIRST_DOWNLOAD_TRACKED, tracked);
    }

    public void setMigrationState(int state) {
        putInt(KEY_MIGRATION_STATE, state);
    }

    /**
     * 2 once the tracks of an old cache database have been restored; 0 before.
     */
    public int getMigrationState() {
        return preferences.getInt(KEY_MIGRATION_STATE, 0);
    }

    // languages and display

    /**
     * The selected languages as a Gson map JSON; null when none is saved.
     */
    public String getLanguagesJson() {
        // Raw JSON text; getSavedLanguageIds decodes it as a map from string to string.
        return preferences.getString(KEY_LANGUAGES_JSON, null);
    }

    public void setLanguagesJson(String json) {
        putString(KEY_LANGUAGES_JSON, json);
    }

    /**
     * The app's interface language code.
     */
    public String getLanguage() {
        // Defaults to "en", the exact text isEnglishSelected compares against.
        return preferences.getString(KEY_LANGUAGE, "en");
    }

    public void setLanguage(String language) {
        putString(KEY_LANGUAGE, language);
    }

    /**
     * The display language sent to the payment pages; empty when none is set.
     */
    public String getDisplayLanguage() {
        return preferences.getString(KEY_DISPLAY_LANGUAGE, "");
    }

    public boolean isDarkTheme() {
        return preferences.getBoolean(KEY_DARK_THEME, false);
    }

    /** Stores the theme isDarkTheme reads (the settings screen's switch). */
    public void setDarkTheme(boolean dark) {
        putBoolean(KEY_DARK_THEME, dark);
    }

    public int getRtlMode() {
        // 0 when unset.
        return preferences.getInt(KEY_RTL_MODE, 0);
    }

    // home listing and saved preferences

    public void setHomeListingCount(String count) {
        putString(KEY_HOME_LISTING_COUNT, count);
    }

    /**
     * Forgets the saved home listing count.
     */
    public void resetHomeListing() {
        // Removes the key rather than storing an empty string, so the stored count is gone, not
        // blank.
        preferences.edit().remove(KEY_HOME_LISTING_COUNT).apply();
    }

    public void setPrefStatus(int status) {
        putInt(KEY_PREF_STATUS, status);
    }

    public void setPreferenceCodes(String codes) {
        putString(KEY_PREFERENCE_CODES, codes);
    }

    public void setPreferencesSavedDate(String date) {
        putString(KEY_PREFERENCES_SAVED_DATE, date);
    }

    // image prefetch

    public boolean isImagePrefetchCompleted() {
        return preferences.getBoolean(KEY_IMAGE_PREFETCH_COMPLETED, false);
    }

    public boolean isImagePrefetchEnabled() {
        // Defaults to true, so prefetch counts as enabled until false is stored.
        return preferences.getBoolean(KEY_IMAGE_PREFETCH_ENABLED, true);
    }

    /**
     * The day of the last completed prefetch, as AppUtils.formatDate gives it; empty when none.
     */
    public String getImagePrefetchDate() {
        return preferences.getString(KEY_IMAGE_PREFETCH_DATE, "");
    }

    // server-given values sent with requests

    public String getContentLanguageParam() {
        // An empty string while the server has given no value; the other params below use the same
        // default.
        return preferences.getString(KEY_CONTENT_LANGUAGE_PARAM, "");
    }

    public String getLanguageParam() {
        return preferences.getString(KEY_LANGUAGE_PARAM, "");
    }

    public String getSettingsParam() {
        return preferences.getString(KEY_SETTINGS_PARAM, "");
    }

    public String getAlbumSearchSection() {
        // Each search section falls back to its plain type name, here "album", when nothing is
        // stored.
        return preferences.getString(KEY_ALBUM_SEARCH_SECTION, "album");
    }

    public String getTrackSearchSection() {
        return preferences.getString(KEY_TRACK_SEARCH_SECTION, "track");
    }

    public String getPlaylistSearchSection() {
        return preferences.getString(KEY_PLAYLIST_SEARCH_SECTION, "playlist");
    }

    public String getVideoSearchSection() {
        return preferences.getString(KEY_VIDEO_SEARCH_SECTION, "video");
    }

    public String getArtistSearchSection() {
        return preferences.getString(KEY_ARTIST_SEARCH_SECTION, "artist");
    }

    public String getArtistProfileFilter() {
        // Filters default to "", like the params above.
        return preferences.getString(KEY_ARTIST_PROFILE_FILTER, "");
    }

    public String getContinueListeningFilter() {
        return preferences.getString(KEY_CONTINUE_LISTENING_FILTER, "");
    }

    public String getLeaderboardFilter() {
        return preferences.getString(KEY_LEADERBOARD_FILTER, "");
    }

    public String getLiveRadioFilter() {
        return preferences.getString(KEY_LIVE_RADIO_FILTER, "");
    }

    public String getMusicCategoriesFilter() {
        return preferences.getString(KEY_MUSIC_CATEGORIES_FILTER, "");
    }

    public String getSettingsListFilter() {
        return preferences.getString(KEY_SETTINGS_LIST_FILTER, "");
    }

    public String getUserPlaylistFilter() {
        return preferences.getString(KEY_USER_PLAYLIST_FILTER, "");
    }

    public String getUserPlaylistsFilter() {
        return preferences.getString(KEY_USER_PLAYLISTS_FILTER, "");
    }

    // URL templates

    /**
     * Tokens: @SECTION@ @USER_ID@ @LANGUAGE_ID@ @USER_PERSONALISATION@ @STORE_ID@ @COUNTRY_ID@
     * @PAGE@.
     */
    public String getHomeListingUrl() {
        // The returned string still holds its @…@ tokens; nothing here replaces them.
        return getUrl(KEY_HOME_LISTING_URL, R.string.path_home_listing);
    }

    /**
     * Tokens: those of the home listing plus @BUCKET_ID@.
     */
    public String getBucketViewUrl() {
        return getUrl(KEY_BUCKET_VIEW_URL, R.string.path_bucket_view);
    }

    /**
     * Tokens: @USER_ID@ @STORE_ID@ @COUNTRY_ID@.
     */
    public String getPreferencesSaveUrl() {
        return getUrl(KEY_PREFERENCES_SAVE_URL, R.string.path_preferences_save);
    }

    public String getHomeSectionsUrl() {
        // As with every URL getter below, a value stored under its own key replaces the
        // base-plus-path default entirely.
        return getUrl(KEY_HOME_SECTIONS_URL, R.string.path_home_sections);
    }

    public String getBucketListUrl() {
        return getUrl(KEY_BUCKET_LIST_URL, R.string.path_bucket_list);
    }

    public String getGenreBucketUrl() {
        return getUrl(KEY_GENRE_BUCKET_URL, R.string.path_genre_bucket);
    }

    public String getContributionBucketUrl() {
        return getUrl(KEY_CONTRIBUTION_BUCKET_URL, R.string.path_contribution_bucket);
    }

    public String getBrowseUrl() {
        return getUrl(KEY_BROWSE_URL, R.string.path_browse);
    }

    public String getChannelUrl() {
        return getUrl(KEY_CHANNEL_URL, R.string.path_channel);
    }

    public String getMoodUrl() {
        return getUrl(KEY_MOOD_URL, R.string.path_mood);
    }

    public String getSettingsUrl() {
        return getUrl(KEY_SETTINGS_URL, R.string.path_settings);
    }

    public String getSettingsListUrl() {
        return getUrl(KEY_SETTINGS_LIST_URL, R.string.path_settings_list);
    }

    public String getVideoContentListUrl() {
        return getUrl(KEY_VIDEO_CONTENT_LIST_URL, R.string.path_video_content_list);
    }

    public String getVideoDetailsUrl() {
        return getUrl(KEY_VIDEO_DETAILS_URL, R.string.path_video_details);
    }

    public String getArtistUrl() {
        return getUrl(KEY_ARTIST_URL, R.string.path_artist);
    }

    public String getDownloadUrl() {
        return getUrl(KEY_DOWNLOAD_URL, R.string.path_download);
    }

    public String getStreamEventUrl() {
        return getUrl(KEY_STREAM_EVENT_URL, R.string.path_stream_event);
    }

    public String getShareMediaUrl() {
        return getUrl(KEY_SHARE_MEDIA_URL, R.string.path_share_media);
    }

    public String getRecommendationUrl() {
        return getUrl(KEY_RECOMMENDATION_URL, R.string.path_recommendation);
    }

    public String getFeedbackUrl() {
        return getUrl(KEY_FEEDBACK_URL, R.string.path_feedback);
    }

    public String getMediaSearchUrl() {
        return getUrl(KEY_MEDIA_SEARCH_URL, R.string.path_media_search);
    }

    public String getMediaSearchByTypeUrl() {
        return getUrl(KEY_MEDIA_SEARCH_BY_TYPE_URL, R.string.path_media_search_by_type);
    }

    public String getDiscoverUrl() {
        return getUrl(KEY_DISCOVER_URL, R.string.path_discover);
    }

    public String getDiscoverSearchUrl() {
        return getUrl(KEY_DISCOVER_SEARCH_URL, R.string.path_discover_search);
    }

    public String getSearchHistoryUrl() {
        return getUrl(KEY_SEARCH_HISTORY_URL, R.string.path_search_history);
    }

    public String getBookmarkUrl() {
        return getUrl(KEY_BOOKMARK_URL, R.string.path_bookmark);
    }

    public String getPlaylistAddUrl() {
        return getUrl(KEY_PLAYLIST_ADD_URL, R.string.path_playlist_add);
    }

    public String getPlayHistoryUrl() {
        return getUrl(KEY_PLAY_HISTORY_URL, R.string.path_play_history);
    }

    public String getDeviceIdentityUrl() {
        return getUrl(KEY_DEVICE_IDENTITY_URL, R.string.path_device_identity);
    }

    public String getRechargeListUrl() {
        return getUrl(KEY_RECHARGE_LIST_URL, R.string.path_recharge_list);
    }

    /** The id the server gave this device (DeviceIdentity); null clears it. */
    public void setDeviceId(String deviceId) {
        // Uses a literal key with no constant, and getDeviceId must read the same string. Passing
        // null removes the key, which is why getDeviceId then gives null again.
        putString("device_id", deviceId);
    }

    /** The id the server gave this device, or null before any. */
    public String getDeviceId() {
        return preferences.getString("device_id", null);
    }

    /**
     * The id of the content language the user selected; 0 when none is (the default language).
     */
    public int getLanguageId() {
        // Stored as an int, unlike the code string getLanguage returns.
        return preferences.getInt("language_id", 0);
    }

    /** The stored cache setting ("" when none), read by MusicService when it starts. */
    public String getCachedSetting() {
        return preferences.getString("cached_setting", "");
    }

    /** Whether played tracks are checked against the audio cache (false until the settings turn it on). */
    public boolean isCachingEnabled() {
        return preferences.getBoolean("caching_enabled", false);
    }

    /** Records whether the last image prefetch completed. */
    public void setImagePrefetchCompleted(boolean completed) {
        putBoolean(KEY_IMAGE_PREFETCH_COMPLETED, completed);
    }

    /** Records the day of the last completed image prefetch, as AppUtils.formatDate gives it. */
    public void setImagePrefetchDate(String date) {
        putString(KEY_IMAGE_PREFETCH_DATE, date);
    }

    /** Tokens: @USER_ID@ @LANGUAGE_ID@ @PAGE@. */
    public String getRadioListingUrl() {
        // A literal key rather than a constant; an override must be stored under exactly this
        // name.
        return getUrl("radio_listing_url", R.string.path_radio_listing);
    }

    /** Tokens: @USER_ID@ @LANGUAGE_ID@ @PAGE@. */
    public String getPlaylistListingUrl() {
        return getUrl("playlist_listing_url", R.string.path_playlist_listing);
    }

    /** Keeps the playing queue (the JSON read by getPlayingQueueJson); "" forgets it. */
    public void saveQueueState(String json) {
        // Writes the key getPlayingQueueJson reads; storing "" keeps an empty string, so that
        // getter then gives "" rather than null.
        putString(KEY_PLAYING_QUEUE_JSON, json);
    }

    /** The theme sent by the server (AppTheme JSON); "" when there is none. */
    public String getThemeJson() {
        // A literal key, with "" rather than null as the default.
        return preferences.getString("app_theme_json", "");
    }

    /** Keeps the count of notifications the radio listing announces. */
    public void setNotificationCount(String count) {
        // Stored as text, not as an int.
        putString("notification_count", count);
    }

    // home screen (HomeActivity)
    private static final String KEY_APP_SESSION_ACTIVE = "app_session_active";
    private static final String KEY_PLAYER_SESSION_ACTIVE = "player_session_active";
    private static final String KEY_VIDEO_SESSION_ACTIVE = "video_session_active";
    /**
     * The cached listing keys hold raw response text; storing null removes the key.
     */
    private static final String KEY_CACHED_MUSIC_RESPONSE = "cached_music_response";
    private static final String KEY_CACHED_VIDEO_RESPONSE = "cached_video_response";
    private static final String KEY_CACHED_RADIO_RESPONSE = "cached_radio_response";
    private static final String KEY_CACHED_DISCOVER_RESPONSE = "cached_discover_response";
    private static final String KEY_CACHED_PLAYLIST_RESPONSE = "cached_playlist_response";
    private static final String KEY_CACHED_CATEGORY_RESPONSE = "cached_category_response";
    private static final String KEY_VIDEO_LANGUAGE = "video_language";
    private static final String KEY_MUSIC_LANGUAGE = "music_language";
    private static final String KEY_USER_PROFILE = "user_profile";
    private static final String KEY_BROWSE_BY_CATEGORY = "browse_by_category";
    private static final String KEY_CONTINUE_LISTENING_UPDATE_PENDING = "continue_listening_update_pending";
    private static final String KEY_FREE_CACHED_SONGS_COUNT = "free_cached_songs_count";
    private static final String KEY_FREE_DOWNLOADS_EVENT_SENT = "free_downloads_event_sent";
    private static final String KEY_STREAM_ON_WIFI_ONLY = "stream_on_wifi_only";
    private static final String KEY_ONLINE_MODE = "online_mode";
    private static final String KEY_OPEN_DOWNLOADS = "open_downloads";
    private static final String KEY_USER_SEGMENT = "user_segment";
    private static final String KEY_OFFLINE_ALERT_ENABLED = "offline_alert_enabled";
    private static final String KEY_PRO_REDIRECT = "pro_redirect";
    private static final String KEY_MSISDN = "msisdn";
    private static final String KEY_SWIPE_REFRESHING = "swipe_refreshing";
    private static final String KEY_THEME_JSON = "theme_json";
    private static final String KEY_CASTING_SUPPORTED = "casting_supported";
    private static final String KEY_SILENT_USER = "silent_user";
    private static final String KEY_MI_POPUP_SHOWN = "mi_popup_shown";
    private static final String KEY_MI_LOGGED_IN = "mi_logged_in";
    private static final String KEY_DOWNLOAD_PROMPT_STATE = "download_prompt_state";
    private static final String KEY_DOWNLOAD_PROMPT_PENDING = "download_prompt_pending";
    private static final String KEY_INSTALL_SOURCE = "install_source";
    private static final String KEY_GCM_TOKEN_REGISTERED = "gcm_token_registered";
    private static final String KEY_VIDEO_TAB_OPEN_COUNT = "video_tab_open_count";
    private static final String KEY_VIDEO_HINT_SHOWN = "video_hint_shown";
    private static final String KEY_STORAGE_PERMISSION_EXPLAINED = "storage_permission_explained";

    /** Marks whether the app session is running; cleared when the app is closed. */
    public void setAppSessionActive(boolean value) {
        putBoolean(KEY_APP_SESSION_ACTIVE, value);
    }

    /** Marks whether a player session is running; cleared when the app is closed. */
    public void setPlayerSessionActive(boolean value) {
        putBoolean(KEY_PLAYER_SESSION_ACTIVE, value);
    }

    /** Marks whether a video session is running; cleared when the app is closed. */
    public void setVideoSessionActive(boolean value) {
        putBoolean(KEY_VIDEO_SESSION_ACTIVE, value);
    }

    /** Keeps the last music listing response; null forgets it, so the home screen loads it again. */
    public void setCachedMusicResponse(String value) {
        putString(KEY_CACHED_MUSIC_RESPONSE, value);
    }

    /** Keeps the last video listing response; null forgets it, so the home screen loads it again. */
    public void setCachedVideoResponse(String value) {
        putString(KEY_CACHED_VIDEO_RESPONSE, value);
    }

    /** Keeps the last radio listing response; null forgets it, so the home screen loads it again. */
    public void setCachedRadioResponse(String value) {
        putString(KEY_CACHED_RADIO_RESPONSE, value);
    }

    /** Keeps the last discover listing response; null forgets it, so the home screen loads it again. */
    public void setCachedDiscoverResponse(String value) {
        putString(KEY_CACHED_DISCOVER_RESPONSE, value);
    }

    /** Keeps the last playlist listing response; null forgets it, so the home screen loads it again. */
    public void setCachedPlaylistResponse(String value) {
        putString(KEY_CACHED_PLAYLIST_RESPONSE, value);
    }

    /** Keeps the last category listing response; null forgets it, so the home screen loads it again. */
    public void setCachedCategoryResponse(String value) {
        putString(KEY_CACHED_CATEGORY_RESPONSE, value);
    }

    /** The language picked for video listings (the home screen stores it upper-cased). */
    public void setVideoLanguage(String value) {
        putString(KEY_VIDEO_LANGUAGE, value);
    }

    /** The language picked for music listings (the home screen stores it upper-cased). */
    public void setMusicLanguage(String value) {
        putString(KEY_MUSIC_LANGUAGE, value);
    }

    /** Keeps the user profile response; null forgets it. */
    public void setUserProfile(String value) {
        putString(KEY_USER_PROFILE, value);
    }

    /** The browse-by category last picked; "" clears it. */
    public void setBrowseByCategory(String value) {
        putString(KEY_BROWSE_BY_CATEGORY, value);
    }

    /** Whether a continue-listening update still waits to be shown. */
    public boolean isContinueListeningUpdatePending() {
        return preferences.getBoolean(KEY_CONTINUE_LISTENING_UPDATE_PENDING, false);
    }

    /** Sets whether a continue-listening update still waits to be shown. */
    public void setContinueListeningUpdatePending(boolean value) {
        putBoolean(KEY_CONTINUE_LISTENING_UPDATE_PENDING, value);
    }

    /** How many songs were saved offline under the free limit. */
    public int getFreeCachedSongsCount() {
        // 0 when unset; setFreeCachedSongsCount writes it.
        return preferences.getInt(KEY_FREE_CACHED_SONGS_COUNT, 0);
    }

    /** Whether the free-downloads-used event was sent. */
    public boolean isFreeDownloadsEventSent() {
        return preferences.getBoolean(KEY_FREE_DOWNLOADS_EVENT_SENT, false);
    }

    /** Records that the free-downloads-used event was sent. */
    public void setFreeDownloadsEventSent(boolean value) {
        putBoolean(KEY_FREE_DOWNLOADS_EVENT_SENT, value);
    }

    /** Whether streaming (and casting) is allowed on Wi-Fi only. */
    public boolean isStreamOnWifiOnly() {
        // false when unset, so streaming counts as allowed on any network until the setting is
        // turned on.
        return preferences.getBoolean(KEY_STREAM_ON_WIFI_ONLY, false);
    }

    /** Sets offline mode, the value isOfflineMode reads. */
    public void setOfflineMode(boolean offline) {
        // Shares KEY_OFFLINE_MODE with isOfflineMode.
        putBoolean(KEY_OFFLINE_MODE, offline);
    }

    /** Records whether the device was last seen online. */
    public void setOnlineMode(boolean value) {
        // A key apart from offline mode; the two flags are stored independently, and nothing here
        // keeps them opposite.
        putBoolean(KEY_ONLINE_MODE, value);
    }

    /** Whether the next start should open the downloads tab. */
    public boolean shouldOpenDownloads() {
        // false when unset.
        return preferences.getBoolean(KEY_OPEN_DOWNLOADS, false);
    }

    /** The user segment that promo units are matched against; "" when none. */
    public String getUserSegment() {
        return preferences.getString(KEY_USER_SEGMENT, "");
    }

    /** Whether the offline alert is shown when content is opened without a network. */
    public boolean isOfflineAlertEnabled() {
        return preferences.getBoolean(KEY_OFFLINE_ALERT_ENABLED, false);
    }

    /** The stored pro-redirect flag ("1" or "0"); "" when none was stored. */
    public String getProRedirectStatus() {
        return preferences.getString(KEY_PRO_REDIRECT, "");
    }

    /** Stores the pro-redirect flag of the start-up response, read back by getProRedirectStatus. */
    public void setProRedirect(boolean redirect) {
        // Stored as the text "1" or "0", not as a boolean, so getProRedirectStatus returns ""
        // until the first call.
        putString(KEY_PRO_REDIRECT, redirect ? "1" : "0");
    }

    /** The phone number (MSISDN) given by the start-up response; "" clears it. */
    public void setMsisdn(String value) {
        putString(KEY_MSISDN, value);
    }

    /** Whether a pull-to-refresh of the home content is in progress. */
    public boolean isSwipeRefreshing() {
        return preferences.getBoolean(KEY_SWIPE_REFRESHING, false);
    }

    /** Sets whether a pull-to-refresh of the home content is in progress. */
    public void setSwipeRefreshing(boolean value) {
        putBoolean(KEY_SWIPE_REFRESHING, value);
    }

    /** Whether the device's casting support was already recorded. */
    public boolean isCastingSupportSaved() {
        // Tests presence, not value: after setCastingSupported(false) this still returns true,
        // because a value is recorded.
        return preferences.contains(KEY_CASTING_SUPPORTED);
    }

    /** Records whether the device supports casting. */
    public void setCastingSupported(boolean value) {
        putBoolean(KEY_CASTING_SUPPORTED, value);
    }

    /** Whether the user was signed in silently with the device maker's account. */
    public boolean isSilentUser() {
        return preferences.getBoolean(KEY_SILENT_USER, false);
    }

    /** Whether the device maker's login prompt was shown. */
    public boolean isMiPopupShown() {
        return preferences.getBoolean(KEY_MI_POPUP_SHOWN, false);
    }

    /** Records that the device maker's login prompt was shown. */
    public void setMiPopupShown(boolean value) {
        putBoolean(KEY_MI_POPUP_SHOWN, value);
    }

    /** Whether the user is signed in with the device maker's account. */
    public boolean isMiLoggedIn() {
        return preferences.getBoolean(KEY_MI_LOGGED_IN, false);
    }

    /** The state of the download prompt (2: shown). */
    public int getDownloadPromptState() {
        // 0 when unset.
        return preferences.getInt(KEY_DOWNLOAD_PROMPT_STATE, 0);
    }

    /** Whether the download prompt still waits to be cleared. */
    public boolean isDownloadPromptPending() {
        return preferences.getBoolean(KEY_DOWNLOAD_PROMPT_PENDING, false);
    }

    /** Clears the pending download prompt. */
    public void clearDownloadPrompt() {
        // Stores false rather than removing the key.
        putBoolean(KEY_DOWNLOAD_PROMPT_PENDING, false);
    }

    /** Where the app was installed from; "" when unknown. */
    public String getInstallSource() {
        return preferences.getString(KEY_INSTALL_SOURCE, "");
    }

    /** Whether the push token was registered with the server. */
    public boolean isGcmTokenRegistered() {
        return preferences.getBoolean(KEY_GCM_TOKEN_REGISTERED, false);
    }

    /** Records whether the push token was registered with the server. */
    public void setGcmTokenRegistered(boolean registered) {
        putBoolean(KEY_GCM_TOKEN_REGISTERED, registered);
    }

    /** How many times the video tab was opened. */
    public int getVideoTabOpenCount() {
        return preferences.getInt(KEY_VIDEO_TAB_OPEN_COUNT, 0);
    }

    /** Whether the video tab hint is still due. */
    public boolean shouldShowVideoHint() {
        // Negates the stored flag: true until markVideoHintShown stores true.
        return !preferences.getBoolean(KEY_VIDEO_HINT_SHOWN, false);
    }

    /** Records that the video tab hint was shown. */
    public void markVideoHintShown() {
        putBoolean(KEY_VIDEO_HINT_SHOWN, true);
    }

    /** Whether the storage permission was explained to the user once. */
    public boolean isStoragePermissionExplained() {
        return preferences.getBoolean(KEY_STORAGE_PERMISSION_EXPLAINED, false);
    }

    /** Records that the storage permission was explained to the user. */
    public void setStoragePermissionExplained(boolean value) {
        putBoolean(KEY_STORAGE_PERMISSION_EXPLAINED, value);
    }

    /** Records whether the version check has been answered for this install. */
    public void setVersionChecked(boolean checked) {
        putBoolean("version_checked", checked);
    }

    /** The push registration token kept for the device ("" when none). */
    public String getPushToken() {
        return preferences.getString("push_token", "");
    }

    /** Whether a subscription sync with the server is pending. */
    public boolean isSyncPending() {
        // Reads "sync_pending", the same key and default as hasPendingSync, so the two always
        // return the same value.
        return preferences.getBoolean("sync_pending", false);
    }

    /** Whether the queue must be reloaded from the cache at start (a sync is pending). */
    public boolean hasPendingSync() {
        return preferences.getBoolean("sync_pending", false);
    }

    /** Marks the session as refreshed now (the time of the last home start). */
    public void refreshSession() {
        // Stores wall-clock milliseconds from System.currentTimeMillis as a long.
        preferences.edit().putLong("session_refreshed_at", System.currentTimeMillis()).apply();
    }

    /** Records whether the first run is still to be completed. */
    public void setFirstRunDone(boolean done) {
        putBoolean("first_run_done", done);
    }

    /** Records whether the splash screen has been shown. */
    public void setSplashShown(boolean shown) {
        putBoolean("splash_shown", shown);
    }

    /** Records whether the home screen has been set up. */
    public void setHomeReady(boolean ready) {
        putBoolean("home_ready", ready);
    }

    /** Records whether the splash screen is shown at the next start (set while offline). */
    public void setShowSplash(boolean show) {
        putBoolean("show_splash", show);
    }

    /** Records whether notifications are shown (off while offline). */
    public void setNotificationsEnabled(boolean enabled) {
        putBoolean("notifications_enabled", enabled);
    }

    /** The state of the music tab (2 once its content has been shown). */
    public int getMusicTabState() {
        // 0 when unset.
        return preferences.getInt("music_tab_state", 0);
    }

    /** Whether the music tab has its content ready. */
    public boolean isMusicTabReady() {
        return preferences.getBoolean("music_tab_ready", false);
    }

    /** Whether the onboarding is still to be completed. */
    public boolean isOnBoardingPending() {
        // Defaults to true, so onboarding counts as pending when nothing is stored.
        return preferences.getBoolean("onboarding_pending", true);
    }

    /** Sets the flag isOnBoardingPending reads (false once the user has gone through the onboarding). */
    public void setOnBoardingComplete(boolean pending) {
        // Stores its argument as the pending flag itself: passing false marks onboarding done,
        // passing true makes it pending again.
        putBoolean("onboarding_pending", pending);
    }

    /** Whether a content refresh is pending for the next resume. */
    public boolean isRefreshPending() {
        return preferences.getBoolean("refresh_pending", false);
    }

    /** Records whether a listening session is running (cleared when the app exits from back). */
    public void setSessionActive(boolean active) {
        putBoolean("session_active", active);
    }

    /**
     * Holds a stored free cache limit; getFreeCacheLimit falls back to 20 without one.
     */
    private static final String KEY_FREE_CACHE_LIMIT = "free_cache_limit";

    /** How many songs a user without a plan may save offline (the server may store another number). */
    public int getFreeCacheLimit() {
        // 20 when nothing is stored.
        return preferences.getInt(KEY_FREE_CACHE_LIMIT, 20);
    }

    /** Stores how many songs are saved offline, read back by getFreeCachedSongsCount. */
    public void setFreeCachedSongsCount(int count) {
        // Writes the key getFreeCachedSongsCount reads.
        putInt(KEY_FREE_CACHED_SONGS_COUNT, count);
    }

    private static final String KEY_TOP_ARTISTS_RADIO_DETAILS = "top_artists_radio_details";

    /** Stores the details of the top-artists radio track as JSON (getTopArtistsRadioDetails reads them). */
    public void setRadioTrackDetails(String json) {
        // The setter and the getter have different names but share KEY_TOP_ARTISTS_RADIO_DETAILS;
        // the JSON is never parsed here.
        putString(KEY_TOP_ARTISTS_RADIO_DETAILS, json);
    }

    /** The JSON stored by setRadioTrackDetails, or null. */
    public String getTopArtistsRadioDetails() {
        return preferences.getString(KEY_TOP_ARTISTS_RADIO_DETAILS, null);
    }

    /** Remembers the full player's page. */
    public void saveDisplayMode(int pageIndex) {
        // Stores the page index as given, with no range check.
        putInt("player_display_mode", pageIndex);
    }

    /** Whether the "trend this song" prompt is offered at all. */
    public boolean isTrendDialogEnabled() {
        // A key apart from show_trend_dialog; each defaults to true and is read on its own.
        return preferences.getBoolean("trend_dialog_enabled", true);
    }

    private static final String KEY_SHOW_EQUALISER_ALERT = "show_equaliser_alert";

    /** Whether the prompt before the equaliser settings still shows (until the user ticks "do not show again"). */
    public boolean shouldShowEqualizerAlert() {
        // true until setShowEqualiserAlert(false) is stored.
        return preferences.getBoolean(KEY_SHOW_EQUALISER_ALERT, true);
    }

    /** Sets the flag shouldShowEqualizerAlert reads. */
    public void setShowEqualiserAlert(boolean show) {
        putBoolean(KEY_SHOW_EQUALISER_ALERT, show);
    }

    private static final String KEY_SHOW_TREND_DIALOG = "show_trend_dialog";

    /** Whether the "trend this song" prompt still shows (until the user ticks "do not show again"). */
    public boolean shouldShowTrendDialog() {
        return preferences.getBoolean(KEY_SHOW_TREND_DIALOG, true);
    }

    /** Sets the flag shouldShowTrendDialog reads. */
    public void setShowTrendDialog(boolean show) {
        putBoolean(KEY_SHOW_TREND_DIALOG, show);
    }

    /** Theme banner flag: non-zero while a themed background is to be drawn behind lists (0 when unset). */
    public int getBannerFlag() {
        // 0 when unset.
        return preferences.getInt("banner_flag", 0);
    }

    /** Whether the interface language is English (list subtitles then show their English text). */
    public boolean isEnglishSelected() {
        // An exact, case-sensitive match on the stored code: "en" gives true, while "EN" or
        // "en-GB" give false.
        return "en".equals(getLanguage());
    }

    private static final String KEY_MOOD_ITEM_WIDTH = "mood_item_width";

    /** The measured width (px) of the discover page's mood label, 0 until measured. */
    public int getMoodItemWidth() {
        // 0 means the label has not been measured yet.
        return preferences.getInt(KEY_MOOD_ITEM_WIDTH, 0);
    }

    /** Stores the measured width (px) of the discover page's mood label. */
    public void setMoodItemWidth(int width) {
        putInt(KEY_MOOD_ITEM_WIDTH, width);
    }

    /** Whether low-data mode is on: only saved songs play, so the queue disables the others. */
    public boolean isLowDataMode() {
        return preferences.getBoolean("low_data_mode", false);
    }

    /** Whether songs are saved offline automatically as they play. */
    public boolean isAutoSaveOn() {
        return preferences.getBoolean("auto_save_offline", false);
    }

    /** Whether the favourite playlists were handed to the one-time Appboy sync. */
    public boolean isPlaylistSynced() {
        return preferences.getBoolean("playlist_synced", false);
    }

    /** Records that the favourite playlists were handed to the Appboy sync. */
    public void setPlaylistSynced(boolean synced) {
        putBoolean("playlist_synced", synced);
    }

    /** Whether the user has taken the free trial once (the subscription check tags the user "Free_Trial_Taken"). */
    public boolean isTrialUsed() {
        // Reads no preference: it checks the list AppUtils.getUserTags returns for the literal tag
        // "Free_Trial_Taken", so the answer follows those tags.
        return com.ixtania.myplay.activity.util.AppUtils.getUserTags().contains("Free_Trial_Taken");
    }

    /** Whether the downloads screen shows its help message (until the user closes it). */
    public boolean isOfflineTabMessageEnabled() {
        // Defaults to true, so the message shows until false is stored.
        return preferences.getBoolean("offline_tab_message_enabled", true);
    }

    /** Shows or hides the downloads screen's help message from now on. */
    public void setOfflineTabMessageEnabled(boolean enabled) {
        putBoolean("offline_tab_message_enabled", enabled);
    }

    private static final String KEY_CACHED_FAVORITES = "cached_favorite_artists";

    /** The favourite artists My Music last showed, as JSON (FavoritesRequest reads it back); "" for none. */
    public String getCachedFavorites() {
        return preferences.getString(KEY_CACHED_FAVORITES, "");
    }

    /** Stores the favourite artists My Music shows, as JSON; "" forgets them. */
    public void setCachedFavorites(String json) {
        putString(KEY_CACHED_FAVORITES, json);
    }

    /** Whether My Music must fetch the favourite artists from the server: no copy is stored. */
    public boolean isFavoritesRefreshRequired() {
        // Also true for a missing key, since getCachedFavorites gives "" then.
        return TextUtils.isEmpty(getCachedFavorites());
    }

    /** My Music's text under the last download while songs may still be saved; COUNT stands for how many more. */
    public String getCacheLimitMessage() {
        // Text stored under cache_limit_message replaces the resource; the COUNT token stays in
        // the returned text for the caller to fill. The three message getters below follow the
        // same rule.
        return preferences.getString("cache_limit_message", context.getString(R.string.my_music_cache_limit_message));
    }

    /** My Music's text while nothing is saved offline; COUNT stands for the free limit. */
    public String getEmptyCacheMessage() {
        return preferences.getString("empty_cache_message", context.getString(R.string.my_music_empty_cache_message));
    }

    /** My Music's text once the free limit is used up; SUB_NOW stands for the link to subscribe. */
    public String getSubscribeMessage() {
        return preferences.getString("subscribe_message", context.getString(R.string.my_music_subscribe_message));
    }

    /** My Music's text while nothing is saved offline by a user who may save without limit. */
    public String getUnlimitedCacheMessage() {
        return preferences.getString("unlimited_cache_message", context.getString(R.string.my_music_unlimited_cache_message));
    }

    /** Sets the streaming bit rate getStreamingQuality reads (32, 64, 128, 320, or 1 for auto). */
    public void setStreamingQuality(int quality) {
        // Stores any int as given; the listed bit rates are not enforced here.
        putInt(KEY_STREAMING_QUALITY, quality);
    }

    /** Sets the bit rate of song downloads, the value getAudioDownloadQuality reads. */
    public void setAudioDownloadQuality(int quality) {
        putInt(KEY_AUDIO_DOWNLOAD_QUALITY, quality);
    }

    /** Sets the quality of video downloads, the value getVideoDownloadQuality reads. */
    public void setVideoDownloadQuality(int quality) {
        putInt(KEY_VIDEO_DOWNLOAD_QUALITY, quality);
    }

    /** Sets whether streaming is allowed on Wi-Fi only, the value isStreamOnWifiOnly reads. */
    public void setStreamOnWifiOnly(boolean wifiOnly) {
        putBoolean(KEY_STREAM_ON_WIFI_ONLY, wifiOnly);
    }

    /** Sets low-data mode, the value isLowDataMode reads. */
    public void setLowDataMode(boolean lowData) {
        putBoolean("low_data_mode", lowData);
    }

    /** Whether the login screen hides the mobile-number login (false unless the config says so). */
    public boolean isMobileLoginHidden() {
        return preferences.getBoolean("mobile_login_hidden", false);
    }

    /** Whether the login screen's cover is the paging cover (true) or the single image. */
    public boolean isCoverPagerEnabled() {
        return preferences.getBoolean("cover_pager_enabled", true);
    }

    /** The login screen's theme id; 0 for the plain theme. */
    public int getLoginThemeId() {
        return preferences.getInt("login_theme_id", 0);
    }

    /** Stores the signed-in user's id, the id every request sends. */
    public void setUserId(String userId) {
        // Shares KEY_USER_ID with getUserId.
        putString(KEY_USER_ID, userId);
    }

    /** Records whether a user is signed in. */
    public void setUserLoggedIn(boolean loggedIn) {
        putBoolean(KEY_USER_LOGGED_IN, loggedIn);
    }

    /** Stores the signed-in user's first name. */
    public void setUserFirstName(String firstName) {
        // The name and e-mail setters use literal keys with no constants.
        putString("user_first_name", firstName);
    }

    /** Stores the signed-in user's last name. */
    public void setUserLastName(String lastName) {
        putString("user_last_name", lastName);
    }

    /** Stores the signed-in user's e-mail. */
    public void setUserEmail(String email) {
        putString("user_email", email);
    }

    /** Records whether the user signed in with the device maker's account. */
    public void setMiLoggedIn(boolean loggedIn) {
        putBoolean(KEY_MI_LOGGED_IN, loggedIn);
    }

    /** Whether the user accepted the terms of use (the start screen asks until then). */
    public boolean isTermsAccepted() {
        return preferences.getBoolean("terms_accepted", false);
    }

    /** Stores whether the user accepted the terms of use, read back by isTermsAccepted. */
    public void setTermsAccepted(boolean accepted) {
        // Writes the key isTermsAccepted reads, which is false until then.
        putBoolean("terms_accepted", accepted);
    }

    /** The ids of the saved content languages (the keys of getLanguagesJson), joined with commas; "" when none is saved. */
    public String getSavedLanguageIds() {
        String json = getLanguagesJson();
        // Returns "" for a missing or empty value before any parse.
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        // Decodes the stored JSON as a map from id to name with the default Gson; malformed JSON
        // makes Gson throw, and nothing here catches it.
        java.util.Map<String, String> languages = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT)
                .fromJson(json, new com.google.gson.reflect.TypeToken<java.util.Map<String, String>>() {
                }.getType());
        // Joins only the keys, e.g. {"1":"x","3":"y"} gives "1,3", in the order the map's key set
        // yields them.
        return TextUtils.join(",", languages.keySet());
    }

    /** Stores that the user has picked the content languages once. */
    public void setLanguageSelectionDone(boolean done) {
        putBoolean("language_selection_done", done);
    }

    /** Stores the state of the content-language update (0 once the user picked only new languages). */
    public void setLanguageUpdateState(int state) {
        putInt("language_update_state", state);
    }

    /** The name of the app (interface) language the user picked; "English" before any pick. */
    public String getSelectedLanguageText() {
        // Defaults to "English", a display name, unlike the "en" code getLanguage returns.
        return preferences.getString("selected_language_text", "English");
    }

    /** Stores the name of the app language the user picked, read back by getSelectedLanguageText. */
    public void setSelectedLanguageText(String language) {
        putString("selected_language_text", language);
    }

    /** The last share-lyrics backgrounds answer, as its JSON text; "" for none. */
    public String getShareLyricsBgResponse() {
        return preferences.getString("share_lyrics_bg_response", "");
    }

    /** Stores the share-lyrics backgrounds answer, as its JSON text. */
    public void setShareLyricsBgResponse(String response) {
        putString("share_lyrics_bg_response", response);
    }

    /** The app language the stored share-lyrics backgrounds were fetched for; "" for none. */
    public String getShareLyricsBgLanguage() {
        // Stored apart from the response, and nothing here keeps the two in step.
        return preferences.getString("share_lyrics_bg_language", "");
    }

    /** Stores the app language the share-lyrics backgrounds were fetched for. */
    public void setShareLyricsBgLanguage(String language) {
        putString("share_lyrics_bg_language", language);
    }
}
