/*
 * Shows a dialog that asks for a playlist name and creates the playlist on the server, or hands
 * the name to an offline screen. When the dialog is created it starts a background load of the
 * user's cached playlists, which the save handler uses to reject duplicate names. The server
 * request reports back through the ResponseListener callbacks: onStart shows the progress bar, and
 * onSuccess or onFailure handle request id 200400. A successful CREATE stores the new playlist in
 * AudioCacheManager, broadcasts a change action, shows a toast and logs analytics. The dialog then
 * closes.
 */
package com.ixtania.myplay.activity.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.operations.request.RequestMethod;
import com.ixtania.myplay.activity.playlist.Playlist;
import com.ixtania.myplay.activity.playlist.PlaylistData;
import com.ixtania.myplay.activity.playlist.PlaylistResponse;
import com.ixtania.myplay.activity.playlist.PlaylistTrack;
import com.ixtania.myplay.activity.ui.OfflineCreatePlaylistScreen;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppboyTracker;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Passes itself to DataManager as the listener, so the server result arrives in onStart, onSuccess
 * and onFailure below.
 */
public class CreatePlaylistDialog extends Dialog implements ResponseListener {
    public EditText nameEditText;
    public Context context;
    private String playlistName;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Starts as an empty list and is replaced as a whole by the thread in loadPlaylists;
     * isPlaylistNameAvailable reads it when the user presses save.
     */
    private ArrayList<Playlist> playlists = new ArrayList<Playlist>();
    private ProgressBar progressBar;

    public CreatePlaylistDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Wraps the playlist in MediaSetDetails and serialises it with the shared default Gson;
     * onSuccess stores the result as the cached track data.
     */
    private String buildPlaylistJson(Playlist playlist) {
        // return the modified data ready for the server in a json object.
        MediaSetDetails mediaSetDetails = new MediaSetDetails(playlist, false);
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
        return gson.toJson(mediaSetDetails);
    }

    /**
     * Runs AudioCacheManager.getUserPlaylists off the UI thread and assigns the result straight to
     * the playlists field. Exceptions are logged in both the thread and the launcher, so a failed
     * load leaves the field as it was.
     */
    private void loadPlaylists() {
        try {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        super.run();
                        playlists = AudioCacheManager.getUserPlaylists(context, null);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            };
            thread.start();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Returns false and shows a toast when the user is not logged in or when a cached playlist
     * already has this exact name. String.equals is case-sensitive, so "Rock" and "rock" both
     * pass; an empty cache list always passes.
     */
    private boolean isPlaylistNameAvailable(String name) {
        // validate input data.
        if (!AppPreferences.getInstance(context).isUserLoggedIn()) {
            AppUtils.makeToast(context, "unable to add Playlist(s)", Toast.LENGTH_SHORT).show();
            return false;
        }

        // CHECKING FOR PLAYLIST NAME.
        if (!AppUtils.isListEmpty(playlists)) {

            for (Playlist playlist : playlists) {

                if (playlist.getName().equals(name)) {

                    Toast toast = Toast.makeText(context.getApplicationContext(), "Playlist with this name exists.", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return false;
                }
            }

        }
        return true;
    }

    public void hideProgress() {
        try {
            if (progressBar != null) progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void showProgress(String message) {
        try {
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.create_playlist_name_dialog);

        // Created here and used in onSuccess to broadcast the cache change, so responses must
        // arrive after onCreate.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);

        progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);

        setCanceledOnTouchOutside(true);
        setCancelable(true);

        nameEditText = (EditText) findViewById(R.id.play_list_edit_text);
        if (AppPreferences.getInstance(context).isDarkTheme()) {
            nameEditText.setBackgroundResource(R.drawable.background_search_menu_dark);
        }

        // initialize
        loadPlaylists();

        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();

            }
        });

        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Trimmed, so a name made only of spaces counts as empty and gets the error toast
                // below.
                playlistName = nameEditText.getText().toString().trim();

                if (TextUtils.isEmpty(playlistName)) {
                    AppUtils.makeToast(context, context.getResources().getString(R.string.txt_error_create_playlist_name), Toast.LENGTH_SHORT).show();
                } else {
                    // Only a state of 0 goes to the server path after the login and duplicate
                    // checks; any other value skips those checks and opens the offline screen.
                    if (AudioCacheManager.getOfflineState(context) == 0) {
                        if (isPlaylistNameAvailable(playlistName)) {
                            // Sends a CREATE with id 0L and an empty string argument; this dialog
                            // is the listener for the reply.
                            DataManager.getInstance(context.getApplicationContext()).sendPlaylistRequest(CreatePlaylistDialog.this, 0L, playlistName, "", RequestMethod.CREATE);
                        }
                    } else {
                        // The name travels in the "playlist_name" extra, and the dialog closes at
                        // once because no server reply will come back to it.
                        Intent i = new Intent(context, OfflineCreatePlaylistScreen.class);
                        i.putExtra("playlist_name", playlistName);
                        context.startActivity(i);
                        dismiss();
                    }
                }
            }
        });
    }

    @Override
    public void onFailure(int requestId, ApiClient.ErrorType error, String userMessage) {
        // Only request 200400 is handled; failures for other ids leave the dialog open with the
        // progress bar in its current state.
        if (requestId == 200400) {
            AppUtils.makeToast(context, "Playlist could not be created, Please try again", Toast.LENGTH_LONG).show();
            hideProgress();
            dismiss();
        }

    }

    @Override
    public void onStart(int requestId) {
        showProgress("");
    }

    @Override
    public void onSuccess(int requestId, Map<String, Object> responseObjects) {
        // The method and response objects come out of the map under fixed keys, so they depend on
        // how DataManager builds it.
        if (requestId == 200400) {

            // SETTING RESPONSE FROM SERVER SIDE
            RequestMethod method = (RequestMethod) responseObjects.get("method");

            if (method == RequestMethod.CREATE || method == RequestMethod.UPDATE) {
                PlaylistResponse response = (PlaylistResponse) responseObjects.get("response_key_playist");

                // Both 200 and 201 count as success. The cache entry and broadcast are made only
                // for CREATE, while the toast below also covers UPDATE.
                if (response != null && (response.getCode() == 200 || response.getCode() == 201)) {

                    if (method == RequestMethod.CREATE) {
                        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
                        PlaylistData playlist = response.getData().getPlaylistData();
                        CacheStatus.CacheState mStatus = CacheStatus.CacheState.NOT_CACHED;

                        // insert local reference to audiocachemanager
                        ArrayList<PlaylistTrack> tracks = new ArrayList<PlaylistTrack>();
                        Playlist _playlist = new Playlist();
                        _playlist.setName(playlistName);
                        _playlist.setTracks(tracks);

                        // CACHE THE SERVER PLAYLIST
                        String trackData = buildPlaylistJson(_playlist);
                        // Total songs in a playlist is the size of number of
                        // songs array
                        playlist.setCount(_playlist.getTracks().size());
                        // The server id is parsed with Long.parseLong, so it must be a numeric
                        // string. The raw server data and the local track JSON are stored together
                        // with NOT_CACHED.
                        AudioCacheManager.savePlaylist(context, Long.parseLong(playlist.getId()), playlist.getName(), "", gson.toJson(playlist), trackData, mStatus.toString());

                        // SENDING UPDATE CLOUD CREATE ACTION
                        Intent onCloudPlaylistChange = new Intent("action_playlist_item_create_state_changed");
                        localBroadcastManager.sendBroadcast(onCloudPlaylistChange);
                    }

                    // DISPLAY SUCCESS MESSAGE FOR PLAYLIST CREATE
                    try {
                        AppUtils.makeToast(context, context.getResources().getString(R.string.playlist_create_success), Toast.LENGTH_LONG).show();

                        if (response != null && response.getData() != null && response.getData().getPlaylistData() != null) {

                            if (method == RequestMethod.CREATE) {

                                String playlistNameTemp = response.getData().getPlaylistData().getName();

                                Map<String, String> valueMap = new HashMap<String, String>();
                                valueMap.put(AppboyTracker.ContentType, "Audio");
                                valueMap.put(AppboyTracker.PlaylistNameLabel, playlistNameTemp);
                                AppboyTracker.logEventWithProperties(context, AppboyTracker.CreatedPlaylist, valueMap);
                                AppboyTracker.setFavouriteAttribute(context, AppboyTracker.MyAudioPlaylist, playlistNameTemp);

                                // send analytics
                                CommonAnalytics.trackSourceEvent(playlistNameTemp);
                            }

                        }

                    } catch (Exception e) {
                        try {
                            Logger.logSevere(getClass().getName() + ":386", e.toString());
                        } catch (Exception e1) {
                            Logger.logException(e1);
                        }
                    }

                } else if (response != null && response.getCode() == 409) {
                    AppUtils.makeToast(context, context.getResources().getString(R.string.song_already_exists_in_playlist), Toast.LENGTH_LONG).show();
                }

            }

        }

        // HIDING PROGRESS LAYOUT
        hideProgress();
        dismiss();

    }

}
