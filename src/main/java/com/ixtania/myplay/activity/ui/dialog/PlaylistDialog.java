/*
 * Adds tracks to an existing playlist or to a new one, reporting the result to an optional
 * PlaylistDialogListener. The tracks travel in the fragment arguments, so sendTracks and
 * updateSavedCopy both read them from there. Unless create-only, onCreateDialog asks DataManager
 * for the user's playlists; request 200463 fills the name list. Picking a playlist sends an UPDATE
 * with its id, and the create button sends a CREATE with id 0. A reply to request 200400 with code
 * 200 or 201 marks the add done, updates the copy saved on the phone, notifies the listener and
 * dismisses; onDismiss reports any other close as a cancel.
 */
package com.ixtania.myplay.activity.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.operations.request.RequestMethod;
import com.ixtania.myplay.activity.playlist.PlaylistData;
import com.ixtania.myplay.activity.playlist.PlaylistResponse;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adds tracks to one of the user's playlists, or to a new playlist named in the dialog.
 */
public class PlaylistDialog extends DialogFragment implements ResponseListener {

    /**
     * Keys that newInstance writes into the arguments and the dialog reads back.
     */
    private static final String ARG_TRACKS = "extra_tracks";
    private static final String ARG_CREATE_ONLY = "extra_create_only";
    private static final String ARG_EVENT_NAME = "extra_event_name";

    /**
     * Told how the dialog ended: the tracks were added, it was closed, or the user asked for a new
     * playlist.
     */
    public interface PlaylistDialogListener {
        void onSuccess();

        void onCancel();

        void onCreatePlaylist();
    }

    private PlaylistDialogListener listener;
    /**
     * Kept in the same order as the adapter's names, so a tapped list position picks the matching
     * playlist.
     */
    private final List<PlaylistData> playlists = new ArrayList<PlaylistData>();
    private ArrayAdapter<String> adapter;
    private ProgressBar progressBar;
    private EditText nameInput;
    /**
     * Set only after a confirmed add; onDismiss reads it to choose between success and cancel.
     */
    private boolean added;
    /**
     * The id of the last request sent, 0 for a new playlist; updateSavedCopy uses it to find the
     * saved copy.
     */
    private long sentPlaylistId;

    /**
     * @param tracks     the tracks to add
     * @param createOnly true to offer only a new playlist, without listing the existing ones
     * @param eventName  the screen or event the dialog was opened from
     */
    public static PlaylistDialog newInstance(List<Track> tracks, boolean createOnly, String eventName) {
        PlaylistDialog dialog = new PlaylistDialog();
        Bundle args = new Bundle();
        // The tracks are copied into an ArrayList because the Bundle needs a Serializable value
        // and the caller may pass any List.
        args.putSerializable(ARG_TRACKS, new ArrayList<Track>(tracks));
        args.putBoolean(ARG_CREATE_ONLY, createOnly);
        args.putString(ARG_EVENT_NAME, eventName);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The listener may stay null; every call to it is guarded.
     */
    public void setListener(PlaylistDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_add_to_playlist, null);
        progressBar = (ProgressBar) view.findViewById(R.id.playlist_dialog_progress);
        nameInput = (EditText) view.findViewById(R.id.playlist_dialog_name);
        Button createButton = (Button) view.findViewById(R.id.playlist_dialog_create);
        ListView listView = (ListView) view.findViewById(R.id.playlist_dialog_list);

        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                PlaylistData playlist = playlists.get(position);
                // The playlist id arrives as a string and is parsed to a long here; an id that is
                // not a number throws NumberFormatException.
                sendTracks(Long.parseLong(playlist.getId()), playlist.getName(), RequestMethod.UPDATE);
            }
        });
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString().trim();
                // The name is trimmed first, so a name of only spaces gets the toast and no
                // request is sent.
                if (TextUtils.isEmpty(name)) {
                    AppUtils.makeToast(getActivity(), getString(R.string.playlist_dialog_name_empty),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (listener != null) {
                    // The listener hears about the new playlist when the button is tapped, before
                    // the request's result is known.
                    listener.onCreatePlaylist();
                }
                sendTracks(0L, name, RequestMethod.CREATE);
            }
        });

        // In create-only mode the playlists are never fetched, so the list stays empty.
        if (!getArguments().getBoolean(ARG_CREATE_ONLY, false)) {
            DataManager.getInstance(getActivity().getApplicationContext())
                    .getUserPlaylists(getActivity(), this, null);
        }

        Dialog dialog = new Dialog(getActivity());
        dialog.setTitle(R.string.playlist_dialog_title);
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Track ids are joined with commas, as the playlist request takes them.
     */
    @SuppressWarnings("unchecked")
    private void sendTracks(long playlistId, String name, RequestMethod method) {
        // Remembered for updateSavedCopy, which runs only when the reply arrives.
        sentPlaylistId = playlistId;
        List<Track> tracks = (List<Track>) getArguments().getSerializable(ARG_TRACKS);
        // A comma goes before every id after the first, so tracks 12, 34 and 56 become "12,34,56".
        StringBuilder ids = new StringBuilder();
        for (Track track : tracks) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(track.getId());
        }
        DataManager.getInstance(getActivity().getApplicationContext())
                .sendPlaylistRequest(this, playlistId, name, ids.toString(), method);
    }

    @Override
    public void onStart(int requestId) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(int requestId, Map<String, Object> responseObjects) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // The reply can arrive after the dialog has left its activity; toasts and getString need
        // one, so the reply is dropped.
        if (getActivity() == null) {
            return;
        }
        if (requestId == 200463) {
            // The playlists and the adapter are cleared together and refilled in step; a null list
            // leaves both empty.
            List<PlaylistData> list = (List<PlaylistData>) responseObjects.get("response_key_user_playlists");
            playlists.clear();
            adapter.clear();
            if (list != null) {
                for (PlaylistData playlist : list) {
                    playlists.add(playlist);
                    adapter.add(playlist.getName());
                }
            }
        } else if (requestId == 200400) {
            PlaylistResponse response = (PlaylistResponse) responseObjects.get("response_key_playist");
            Integer code = response == null ? null : response.getCode();
            // Only codes 200 and 201 count as added; a missing response or any other code shows
            // the failure toast and leaves the dialog open.
            if (code != null && (code == 200 || code == 201)) {
                AppUtils.makeToast(getActivity(), getString(R.string.playlist_dialog_added),
                        Toast.LENGTH_SHORT).show();
                added = true;
                // Runs before the dismiss, while getActivity still returns the activity that the
                // cache calls need.
                updateSavedCopy();
                if (listener != null) {
                    listener.onSuccess();
                }
                // Allows state loss because the reply may arrive after the activity has saved its
                // state, when a plain dismiss would throw.
                dismissAllowingStateLoss();
            } else {
                AppUtils.makeToast(getActivity(), getString(R.string.playlist_dialog_failed),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The copy of the playlist saved on this phone (CreatePlaylistDialog saves one, which the
     * details page shows) gets the added tracks too; a playlist without one is left alone.
     */
    @SuppressWarnings("unchecked")
    private void updateSavedCopy() {
        // For a newly created playlist this looks up "0".
        String id = String.valueOf(sentPlaylistId);
        MediaSetDetails saved = AudioCacheManager.getCachedPlaylistDetails(getActivity(), id);
        if (saved == null) {
            return;
        }
        // The list returned here is changed in place and then stored back with setTracks.
        List<Track> tracks = saved.getTracks(null);
        for (Track track : (List<Track>) getArguments().getSerializable(ARG_TRACKS)) {
            boolean there = false;
            // A track already in the saved copy, matched by id, is skipped: saved [1, 2] plus sent
            // [2, 3] gives [1, 2, 3] and a count of 3.
            for (Track held : tracks) {
                there |= held.getId() == track.getId();
            }
            if (!there) {
                tracks.add(track);
            }
        }
        saved.setTracks(tracks);
        saved.setTrackCount(tracks.size());
        // The whole copy is written back as JSON made by the default Gson.
        AudioCacheManager.updatePlaylist(getActivity(), id, null,
                GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(saved), false);
    }

    @Override
    public void onFailure(int requestId, ApiClient.ErrorType errorType, String errorMessage) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (getActivity() != null) {
            AppUtils.makeToast(getActivity(), TextUtils.isEmpty(errorMessage)
                    ? getString(R.string.playlist_dialog_failed) : errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any close but a successful add counts as a cancel.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A successful add sets the flag before dismissing, so only the other ways of closing
        // reach onCancel.
        if (!added && listener != null) {
            listener.onCancel();
        }
    }
}
