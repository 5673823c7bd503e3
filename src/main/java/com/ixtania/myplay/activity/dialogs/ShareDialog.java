/*
 * Builds a confirmation dialog for sharing a media item. newInstance stores the item's data and
 * the source in the fragment arguments, and onCreateDialog reads them back. It then builds the web
 * link with buildWebLink and shows it in the dialog. The share button hands the title, the link
 * and an optional picture path to share, which opens the system chooser. The arguments are the
 * only state the dialog keeps, so it can be rebuilt from them when the fragment is recreated.
 */
package com.ixtania.myplay.activity.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Offers to share a media item's web link (and, for shared lyrics, the picture made of them)
 * through the apps that take a share.
 */
public class ShareDialog extends DialogFragment {

    /**
     * Keys under which newInstance stores the data map and the source in the fragment arguments.
     */
    private static final String ARG_DATA = "share_data";
    private static final String ARG_SOURCE = "share_source";

    /**
     * @param data   "title_data", "sub_title_data", "thumb_url_data", "media_type_data" (MediaType),
     *               "content_id_data", optional "track_number_data", "image_path_data" (a file path or
     *               its file: URI, as the share-lyrics screen passes it) and "flurry_source_section"
     * @param source the screen or event the share comes from
     */
    public static ShareDialog newInstance(Map<String, Object> data, String source) {
        ShareDialog dialog = new ShareDialog();
        Bundle args = new Bundle();
        // Copies the map into a HashMap, which is Serializable, so later changes to the caller's
        // map do not reach the dialog; its values must also be Serializable for the arguments to
        // be saved.
        args.putSerializable(ARG_DATA, new HashMap<String, Object>(data));
        args.putString(ARG_SOURCE, source);
        dialog.setArguments(args);
        return dialog;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> getData() {
        Serializable data = getArguments().getSerializable(ARG_DATA);
        // With no data the map is empty, so every lookup below yields null and the title and
        // subtitle fall back to empty strings.
        return data == null ? new HashMap<String, Object>() : (Map<String, Object>) data;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Map<String, Object> data = getData();
        final String title = data.get("title_data") == null ? "" : String.valueOf(data.get("title_data"));
        String subtitle = data.get("sub_title_data") == null ? "" : String.valueOf(data.get("sub_title_data"));
        final String link = buildWebLink(getString(R.string.share_web_url), data.get("media_type_data"),
                title, data.get("content_id_data"));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Example: title "Song" and subtitle "Artist" give "Song - Artist"; with an empty subtitle
        // only the title is shown.
        builder.setTitle(TextUtils.isEmpty(subtitle) ? title : title + " - " + subtitle);
        builder.setMessage(link);
        builder.setPositiveButton(R.string.share_dialog_share, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null image path makes share send text only.
                share(title, link, (String) data.get("image_path_data"));
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, null);
        return builder.create();
    }

    /**
     * A plain share of the text, with the picture attached when there is one.
     */
    private void share(String title, String link, String imagePath) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(title) ? link : title + " " + link);
            if (!TextUtils.isEmpty(imagePath)) {
                // The authority is the FileProvider the app declares: its package name plus ".provider".
                Uri uri = FileProvider.getUriForFile(getActivity(),
                        getActivity().getPackageName() + ".provider", new File(Uri.parse(imagePath).getPath()));
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // Lets the receiving app open the content URI without a storage permission of its
                // own.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("image/jpeg");
            } else {
                intent.setType("text/plain");
            }
            startActivity(Intent.createChooser(intent, getString(R.string.share_dialog_share)));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The item's page in the path form that the app's own link handling reads back
     * (AppboyTracker.createDeeplinkIntent): base/type/name/id, e.g. base + "song/my-song/123".
     */
    static String buildWebLink(String base, Object mediaType, String title, Object contentId) {
        String type;
        // Takes either a MediaType or its name as text, and whenever the resulting kind is null
        // the link type is "song".
        MediaType kind = mediaType instanceof MediaType ? (MediaType) mediaType
                : MediaType.getMediaItemByName(mediaType == null ? null : String.valueOf(mediaType));
        if (kind == null) {
            type = "song";
        } else if (kind == MediaType.TRACK) {
            type = "song";
        } else if (kind == MediaType.PLAYLIST || kind == MediaType.MY_PLAYLIST) {
            type = "playlists";
        } else if (kind == MediaType.VIDEO_PLAYLIST) {
            type = "video-playlist";
        } else if (kind == MediaType.ARTIST || kind == MediaType.ARTIST_OLD) {
            type = "artist";
        } else if (kind == MediaType.LIVE) {
            type = "live-radio";
        } else {
            // Any other kind uses its constant name in lower case.
            type = kind.name().toLowerCase(Locale.ROOT);
        }
        // Each run of characters other than a-z and 0-9 becomes one dash, then leading and
        // trailing dashes are removed, so "My Song!" gives "my-song". Accented letters count as
        // separators too. Locale.ROOT keeps the lower-casing the same in every locale.
        String name = title == null ? "" : title.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-")
                .replaceAll("^-+|-+$", "");
        // A video link whose name starts with "music" is read with the id one segment further on.
        if (TextUtils.isEmpty(name) || name.startsWith("music")) {
            // An empty name, as from "" or "!!!", becomes "play-", and "Music Mix" becomes
            // "play-music-mix".
            name = "play-" + name;
        }
        return base + type + "/" + name + "/" + contentId;
    }
}
