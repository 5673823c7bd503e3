package com.ixtania.myplay.activity.ui;

import android.os.Bundle;

/**
 * The settings screen. Opened with at most one boolean section flag (show_languages,
 * lang_selection, show_membership with deeplink and weburl, audio_download_quality,
 * video_download_quality, download_setting, isAudioSetting, load_save_offline) naming the section
 * to open.
 */
public class SettingsActivity extends SecondaryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
