/*
 * An IntentService handles each start in turn on its one worker thread, so the attribute calls
 * below never run on the caller's thread.
 */
package com.ixtania.myplay.activity.services;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.appboy.Appboy;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.util.Logger;

import java.util.List;

/**
 * Adds the titles of a list of media items to one Appboy custom attribute array, off the main
 * thread. The intent carries the list (INTENT_EXTRA_SYNC_LIST_KEY, a Serializable List of
 * MediaItem) and the attribute name (INTENT_EXTRA_SYNC_ACTION, e.g. "My Audio Playlist" or
 * "Favourited_Song"). Items without a title are skipped.
 */
public class Appboyservice extends IntentService {

    public static final String INTENT_EXTRA_SYNC_LIST_KEY = "intent_extra_sync_list_key";
    public static final String INTENT_EXTRA_SYNC_ACTION = "intent_extra_sync_action";

    public Appboyservice() {
        super("Appboyservice");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An IntentService may be handed a null intent when it is restarted; nothing is sent then.
        if (intent == null) {
            return;
        }
        String attribute = intent.getStringExtra(INTENT_EXTRA_SYNC_ACTION);
        // The cast is unchecked: a list holding other types fails only when an element is read as
        // MediaItem in the loop.
        @SuppressWarnings("unchecked")
        List<MediaItem> items = (List<MediaItem>) intent.getSerializableExtra(INTENT_EXTRA_SYNC_LIST_KEY);
        // Both extras are required; an empty list passes this check but adds nothing.
        if (TextUtils.isEmpty(attribute) || items == null) {
            return;
        }
        for (MediaItem item : items) {
            if (item != null && !TextUtils.isEmpty(item.getTitle())) {
                // One call per titled item, so a list of five titled items makes five additions,
                // and a title that appears twice is sent twice.
                Appboy.getInstance(this).getCurrentUser().addToCustomAttributeArray(attribute, item.getTitle());
                Logger.logMessage("Appboy Attribute :::::" + attribute + ": " + item.getTitle());
            }
        }
    }
}
