/*
 * Picks the app-specific external folder for a download by media type and creates it if needed
 * before handing it back.
 */
package com.ixtania.myplay.activity.util;

import android.content.Context;
import android.os.Environment;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;

import java.io.File;

/**
 * Folders for the files the app downloads.
 */
public class FileManager {

    private final Context context;

    public FileManager(Context context) {
        this.context = context;
    }

    /**
     * The app's external Movies folder for videos, its Music folder for anything else; made if
     * missing. Null while external storage is unavailable.
     */
    public File getDownloadFolder(MediaContentType type) {
        // Only VIDEO maps to Movies; every other type, null included, goes to Music.
        File folder = context.getExternalFilesDir(type == MediaContentType.VIDEO
                ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_MUSIC);
        if (folder != null) {
            // The result of mkdirs is ignored. It is also false when the folder already exists, so
            // false alone would not mean failure.
            folder.mkdirs();
        }
        return folder;
    }
}
