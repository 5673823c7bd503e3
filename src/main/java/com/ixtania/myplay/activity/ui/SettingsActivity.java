/*
 * Hosts SettingsFragment, which does all the work; the activity only sets up the action bar, wraps
 * its context in the stored locale and, on first creation, adds the fragment with the launching
 * intent's extras as its arguments. The fragment fills its value rows from AppPreferences and
 * DataManager and keeps the three switch rows' states in a label-to-0/1 map shared with
 * SettingsListAdapter. Every change is written to the preferences at once. Changes other screens
 * must see (theme, app language, logout) are broadcast within the app's package. A section flag in
 * the arguments opens its section straight away, but only on first creation.
 */
package com.ixtania.myplay.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.LoginResponse;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.request.SilentUserRequest;
import com.ixtania.myplay.activity.ui.adapters.SettingsListAdapter;
import com.ixtania.myplay.activity.ui.dialog.LanguageSelectionDialog;
import com.ixtania.myplay.activity.util.AnalyticsHelper2;
import com.ixtania.myplay.activity.util.LocaleUtils;
import com.ixtania.myplay.activity.util.analytics.IxtaniaTracker;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The settings screen: content languages, app language, membership, streaming and download
 * quality, log out (for a signed-in user), and the data and theme switches (SettingsListAdapter). Opened with at most one boolean section
 * flag naming the section to open: show_languages (content languages), lang_selection (app
 * language), show_membership (the membership page; weburl when given, deeplink when opened from
 * a link), isAudioSetting (streaming quality), audio_download_quality, video_download_quality,
 * download_setting and load_save_offline (the data switches alone).
 */
public class SettingsActivity extends SecondaryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setUpActionBar();
        setActionBarTitle(getString(R.string.settings_title));
        // After a recreation the fragment manager restores the existing fragment, so adding
        // another here would stack a second copy.
        if (savedInstanceState == null) {
            SettingsFragment fragment = new SettingsFragment();
            // Launching without extras leaves the arguments null, so no section opens.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.settings_container, fragment).commit();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Every creation, including the recreate after choosing an app language, builds the screen
        // with the stored locale.
        super.attachBaseContext(LocaleUtils.applyStoredLocale(base));
    }

    /**
     * The settings list. Its switches report here (SettingsListAdapter sets this fragment as
     * their listener, the row's label as the tag).
     */
    public static class SettingsFragment extends Fragment implements
            CompoundButton.OnCheckedChangeListener, View.OnClickListener,
            LanguageSelectionDialog.LanguageSelectionListener {

        /**
         * Matched in onActivityResult to refresh the rows once the language screen returns.
         */
        private static final int REQUEST_LANGUAGES = 1001;

        // Bit rates as the preferences keep them; 1 is "auto" (streaming only).
        private static final int[] STREAMING_QUALITIES = {1, 32, 64, 128, 320};
        /**
         * Indexes line up with the dialog's choices; a stored value that is not in the list leaves
         * nothing checked.
         */
        private static final int[] DOWNLOAD_QUALITIES = {32, 64, 128, 320};

        private AppPreferences preferences;
        /**
         * Labels of the switch rows in display order. They are both the keys of switchStates and
         * the tags that onCheckedChanged receives. switchStates holds 1 for on and 0 for off.
         */
        private List<String> switchKeys = new ArrayList<String>();
        private Map<String, Integer> switchStates = new HashMap<String, Integer>();
        private SettingsListAdapter adapter;

        private TextView contentLanguagesRow;
        private TextView appLanguageRow;
        private TextView streamingQualityRow;
        private TextView audioDownloadQualityRow;
        private TextView videoDownloadQualityRow;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_settings, container, false);
            DataManager dataManager = DataManager.getInstance(getActivity());
            preferences = dataManager.getAppPreferences();

            contentLanguagesRow = (TextView) view.findViewById(R.id.settings_content_languages);
            appLanguageRow = (TextView) view.findViewById(R.id.settings_app_language);
            streamingQualityRow = (TextView) view.findViewById(R.id.settings_streaming_quality);
            audioDownloadQualityRow = (TextView) view.findViewById(R.id.settings_audio_download_quality);
            videoDownloadQualityRow = (TextView) view.findViewById(R.id.settings_video_download_quality);
            contentLanguagesRow.setOnClickListener(this);
            appLanguageRow.setOnClickListener(this);
            view.findViewById(R.id.settings_membership).setOnClickListener(this);
            streamingQualityRow.setOnClickListener(this);
            audioDownloadQualityRow.setOnClickListener(this);
            videoDownloadQualityRow.setOnClickListener(this);
            View logOutRow = view.findViewById(R.id.settings_log_out);
            logOutRow.setOnClickListener(this);
            // The log-out row appears only for a signed-in user.
            logOutRow.setVisibility(preferences.isUserLoggedIn() ? View.VISIBLE : View.GONE);

            // The keys are localized labels, so onCheckedChanged compares tags against getString
            // of the same resources.
            switchKeys.add(getString(R.string.settings_stream_wifi_only));
            switchKeys.add(getString(R.string.settings_low_data_mode));
            switchKeys.add(getString(R.string.settings_dark_theme));
            switchStates.put(switchKeys.get(0), preferences.isStreamOnWifiOnly() ? 1 : 0);
            switchStates.put(switchKeys.get(1), preferences.isLowDataMode() ? 1 : 0);
            switchStates.put(switchKeys.get(2), preferences.isDarkTheme() ? 1 : 0);
            adapter = new SettingsListAdapter(getActivity(), switchKeys, switchStates, this, dataManager);
            ((ListView) view.findViewById(R.id.settings_switch_list)).setAdapter(adapter);

            Bundle extras = getArguments();
            // Either flag hides the section rows and leaves only the switch list.
            if (extras != null && (extras.getBoolean("download_setting", false)
                    || extras.getBoolean("load_save_offline", false))) {
                view.findViewById(R.id.settings_sections).setVisibility(View.GONE);
            }
            // The rows are filled before a section opens, so they already show current values
            // behind any dialog.
            showValues();
            // Only on first creation, so a rotation or recreation does not reopen the dialog or
            // the page.
            if (savedInstanceState == null && extras != null) {
                openSection(extras);
            }
            return view;
        }

        /**
         * Opens the section the screen's flag names.
         */
        private void openSection(Bundle extras) {
            // The first flag set in this order wins. For example, with both show_languages and
            // isAudioSetting set, only the content languages screen opens.
            if (extras.getBoolean("show_languages", false)) {
                openContentLanguages();
            } else if (extras.getBoolean("lang_selection", false)) {
                openAppLanguage();
            } else if (extras.getBoolean("show_membership", false)) {
                // A missing or empty weburl opens the subscription pages instead.
                openMembership(extras.getString("weburl"));
                if (extras.getBoolean("deeplink", false)) {
                    // Opened from a link for the page alone: back returns to where the link was.
                    getActivity().finish();
                }
            } else if (extras.getBoolean("isAudioSetting", false)) {
                chooseQuality(R.id.settings_streaming_quality);
            } else if (extras.getBoolean("audio_download_quality", false)) {
                chooseQuality(R.id.settings_audio_download_quality);
            } else if (extras.getBoolean("video_download_quality", false)) {
                chooseQuality(R.id.settings_video_download_quality);
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.settings_content_languages) {
                openContentLanguages();
            } else if (id == R.id.settings_app_language) {
                openAppLanguage();
            } else if (id == R.id.settings_membership) {
                openMembership(null);
            } else if (id == R.id.settings_log_out) {
                logOut();
            } else {
                // Any other clicked view is treated as a quality row; an id that is neither the
                // streaming row nor the audio download row is handled as the video row in
                // chooseQuality, getQuality and qualityTitle.
                chooseQuality(id);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag is the row label set by the adapter. A label matching none of the three keys
            // still updates the map but writes no preference.
            String key = (String) buttonView.getTag();
            // Keeps the map in step with the switch, so rows rebuilt by the adapter show the new
            // state.
            switchStates.put(key, isChecked ? 1 : 0);
            if (key.equals(getString(R.string.settings_stream_wifi_only))) {
                preferences.setStreamOnWifiOnly(isChecked);
            } else if (key.equals(getString(R.string.settings_low_data_mode))) {
                preferences.setLowDataMode(isChecked);
            } else if (key.equals(getString(R.string.settings_dark_theme))) {
                // The home screen rebuilds itself in the theme (its notify_theme_change receiver).
                preferences.setDarkTheme(isChecked);
                Intent themeChanged = new Intent("notify_theme_change");
                // Setting the package restricts delivery to receivers inside this app.
                themeChanged.setPackage(getActivity().getPackageName());
                getActivity().sendBroadcast(themeChanged);
            }
        }

        /**
         * Signs the user out: the device's own user (the start screen's silent user) takes the
         * signed-in user's place, the trackers and Account Kit sign out, and the open screens
         * hear it ("notify_adapter" with is_from_logout); the screen closes.
         */
        private void logOut() {
            // When no silent user is stored, the user id becomes empty.
            LoginResponse device = SilentUserRequest.getStored(getActivity());
            preferences.setUserId(device == null ? "" : device.getUserId());
            // Clears the sign-in flags and profile fields so that no screen still treats the user
            // as signed in.
            preferences.setUserLoggedIn(false);
            preferences.setMiLoggedIn(false);
            preferences.setUserFirstName("");
            preferences.setUserLastName("");
            preferences.setUserEmail("");
            preferences.setProfileSynced(false);
            IxtaniaTracker.logout();
            AnalyticsHelper2.logOutAccountKit();
            Intent loggedOut = new Intent("notify_adapter");
            loggedOut.putExtra("is_from_logout", true);
            loggedOut.setPackage(getActivity().getPackageName());
            getActivity().sendBroadcast(loggedOut);
            // The screen closes only after the broadcast has been sent.
            getActivity().finish();
        }

        @Override
        public void onLanguageSelected(String language_engilsh, String language_locale, String language_id) {
            // Stored as the app's language; the screen is built again in it (attachBaseContext)
            // and the home screen restarts in it (HomeActivity's language_changed receiver).
            preferences.setSelectedLanguageText(language_engilsh);
            // The locale code, not the English name, is what changes the app's language.
            LocaleUtils.applyLocale(getActivity(), language_locale);
            Intent changed = new Intent("com.ixtania.myplay.activity.intent.action.language_changed");
            changed.setPackage(getActivity().getPackageName());
            getActivity().sendBroadcast(changed);
            // After recreation savedInstanceState is non-null, so the activity adds no second
            // fragment and no section reopens.
            getActivity().recreate();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // A cancelled language screen leaves the rows as they were; an OK result refreshes
            // every row, not only the languages row.
            if (requestCode == REQUEST_LANGUAGES && resultCode == Activity.RESULT_OK) {
                showValues();
            }
        }

        private void openContentLanguages() {
            Intent intent = new Intent(getActivity(), LanguageSelectionActiviy.class);
            intent.putExtra(LanguageSelectionActiviy.screenExtraKey, "setting");
            startActivityForResult(intent, REQUEST_LANGUAGES);
        }

        private void openAppLanguage() {
            LanguageSelectionDialog dialog = new LanguageSelectionDialog(getActivity());
            dialog.setListener(this);
            dialog.show();
        }

        /**
         * The membership page: the page given, else the subscription pages.
         */
        private void openMembership(String webUrl) {
            // A given page opens in WebviewNativeActivity under the membership title; otherwise
            // IxtaniaPayActivity opens with Source set to "Settings".
            Intent intent;
            if (!TextUtils.isEmpty(webUrl)) {
                intent = new Intent(getActivity(), WebviewNativeActivity.class);
                intent.putExtra("url", webUrl);
                intent.putExtra("title_menu", getString(R.string.settings_membership));
            } else {
                intent = new Intent(getActivity(), IxtaniaPayActivity.class);
                intent.putExtra("Source", "Settings");
            }
            startActivity(intent);
        }

        /**
         * Lets the user pick the bit rate of the row given; the choice is stored at once.
         */
        private void chooseQuality(final int rowId) {
            // Only the streaming row offers the list that starts with 1; both download rows use
            // the shorter list.
            final int[] values = rowId == R.id.settings_streaming_quality
                    ? STREAMING_QUALITIES : DOWNLOAD_QUALITIES;
            int current = getQuality(rowId);
            String[] labels = new String[values.length];
            // Stays -1, so nothing is checked, when the stored value is not in the list, for
            // example 96.
            int checked = -1;
            for (int i = 0; i < values.length; i++) {
                labels[i] = qualityLabel(values[i]);
                if (values[i] == current) {
                    checked = i;
                }
            }
            new AlertDialog.Builder(getActivity())
                    .setTitle(qualityTitle(rowId))
                    .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Tapping a choice stores it right away; the dialog has no confirm
                            // button.
                            if (rowId == R.id.settings_streaming_quality) {
                                preferences.setStreamingQuality(values[which]);
                            } else if (rowId == R.id.settings_audio_download_quality) {
                                preferences.setAudioDownloadQuality(values[which]);
                            } else {
                                preferences.setVideoDownloadQuality(values[which]);
                            }
                            // The rows are refreshed before the dialog closes, so the new value is
                            // already shown.
                            showValues();
                            dialog.dismiss();
                        }
                    })
                    .show();
        }

        private int getQuality(int rowId) {
            if (rowId == R.id.settings_streaming_quality) {
                return preferences.getStreamingQuality();
            } else if (rowId == R.id.settings_audio_download_quality) {
                return preferences.getAudioDownloadQuality();
            }
            return preferences.getVideoDownloadQuality();
        }

        private String qualityTitle(int rowId) {
            if (rowId == R.id.settings_streaming_quality) {
                return getString(R.string.settings_streaming_quality);
            } else if (rowId == R.id.settings_audio_download_quality) {
                return getString(R.string.settings_audio_download_quality);
            }
            return getString(R.string.settings_video_download_quality);
        }

        private String qualityLabel(int bitrate) {
            // 64 and any value not listed here read as medium; for example, 96 shows as medium.
            switch (bitrate) {
                case 1:
                    return getString(R.string.settings_quality_auto);
                case 32:
                    return getString(R.string.settings_quality_low);
                case 128:
                    return getString(R.string.settings_quality_high);
                case 320:
                    return getString(R.string.settings_quality_hd);
                default:
                    return getString(R.string.settings_quality_medium);
            }
        }

        /**
         * Writes the current value of each row under its name.
         */
        private void showValues() {
            // The chosen languages' names joined with commas, in the map's iteration order; for
            // example, two languages read "A, B".
            String languages = TextUtils.join(", ",
                    DataManager.getInstance(getActivity()).getLanguages().values());
            // settings_row_value combines the row's name and its current value into one line of
            // text.
            contentLanguagesRow.setText(getString(R.string.settings_row_value,
                    getString(R.string.settings_content_languages), languages));
            appLanguageRow.setText(getString(R.string.settings_row_value,
                    getString(R.string.settings_app_language), preferences.getSelectedLanguageText()));
            streamingQualityRow.setText(getString(R.string.settings_row_value,
                    getString(R.string.settings_streaming_quality),
                    qualityLabel(preferences.getStreamingQuality())));
            audioDownloadQualityRow.setText(getString(R.string.settings_row_value,
                    getString(R.string.settings_audio_download_quality),
                    qualityLabel(preferences.getAudioDownloadQuality())));
            videoDownloadQualityRow.setText(getString(R.string.settings_row_value,
                    getString(R.string.settings_video_download_quality),
                    qualityLabel(preferences.getVideoDownloadQuality())));
        }
    }
}
