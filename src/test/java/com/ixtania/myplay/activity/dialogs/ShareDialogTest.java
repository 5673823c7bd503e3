/*
 * Checks ShareDialog's send path. A data map names the item's title, subtitle, media type and id;
 * the dialog is shown, its positive button is clicked, and the ACTION_SEND intent wrapped inside
 * the chooser is read back. The shared text ends with a web link whose path is type, name slug and
 * id, and a picture passed as a file: URI is attached as a JPEG stream with a content: URI.
 */
package com.ixtania.myplay.activity.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Sharing an item sends its web link, in the path form the app's own link handling reads back:
 * type, name, id.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    /**
     * Returns the EXTRA_TEXT of the send intent; every test activity is new, so the only started
     * activity is the chooser.
     */
    private String share(MediaType type, String title, long id) {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("title_data", title);
        data.put("sub_title_data", "Some Artist");
        data.put("media_type_data", type);
        // The id is stored as a boxed Long.
        data.put("content_id_data", id);
        ShareDialog.newInstance(data, "FullPlayer").show(activity.getSupportFragmentManager(), "ShareDialogFragment");
        // Robolectric runs posted main-thread work only when the looper is idled, so this lets the
        // fragment create its dialog before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A second idle runs the work posted by the click, which starts the chooser.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the actual send intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void aSongIsSharedWithItsWebLink() {
        String text = share(MediaType.TRACK, "My Song!", 123L);
        // The title "My Song!" becomes the slug my-song: lower-cased, with the punctuation dropped
        // and the space turned into a hyphen.
        assertTrue(text, text.endsWith("http://www.ixtania.com/song/my-song/123"));
    }

    @Test
    public void aVideoNamedMusicKeepsItsIdInTheThirdSegment() {
        // The link reader takes a video's id from the fourth segment when the name starts with
        // "music".
        String text = share(MediaType.VIDEO, "Music Live", 77L);
        // The name gets a "play-" prefix, so it no longer starts with "music" and the id stays in
        // the third segment.
        assertTrue(text, text.endsWith("/video/play-music-live/77"));
    }
    @Test
    public void aLyricsPictureGivenAsAFileUriIsAttached() throws Exception {
        // The share-lyrics screen hands its picture over as the file's file: URI
        File folder = new File(Environment.getExternalStorageDirectory(), "MyPlay");
        // An empty file is written so that a real file stands behind the URI handed to the dialog.
        folder.mkdirs();
        File picture = new File(folder, "LyricsPic1.jpg");
        new FileOutputStream(picture).close();
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("title_data", "My Song");
        data.put("media_type_data", MediaType.TRACK);
        data.put("content_id_data", 123L);
        // The picture is passed as its file: URI text under "image_path_data".
        data.put("image_path_data", Uri.fromFile(picture).toString());
        ShareDialog.newInstance(data, "FullPlayer").show(activity.getSupportFragmentManager(), "ShareDialogFragment");
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attached picture is sent as image/jpeg.
        assertEquals("image/jpeg", send.getType());
        // The stream URI has the content scheme, not the file: one passed in, yet its path still
        // ends with the folder and file name.
        assertEquals("content", stream.getScheme());
        assertTrue(stream.toString(), stream.getPath().endsWith("/MyPlay/LyricsPic1.jpg"));
    }
}
