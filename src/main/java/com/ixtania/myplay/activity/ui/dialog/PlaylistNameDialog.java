/*
 * Lets the user type a playlist name and either renames an existing playlist on the server or
 * passes a new name back to the caller. In update mode, the save button sends an UPDATE playlist
 * request with this dialog as the ResponseListener. A response with code 200 updates the audio
 * cache, broadcasts the new name, and closes the dialog. Otherwise the trimmed name goes to the
 * NameSelectionListener.
 */
package com.ixtania.myplay.activity.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.playlist.Playlist;
import com.ixtania.myplay.activity.playlist.PlaylistResponse;
import com.ixtania.myplay.activity.operations.request.RequestMethod;
import com.ixtania.myplay.activity.util.AppUtils;
import com.vvproduction.jiosaavn.R;

import java.util.Map;

/**
 * A popup dialog to edit a playlist name.
 */
public class PlaylistNameDialog extends Dialog implements ResponseListener {
    public Context context;
    private Playlist playlist;
    /**
     * True renames an existing playlist on the server; false only returns the typed name to the
     * listener.
     */
    private boolean updateMode;
    private DataManager dataManager;
    public EditText nameInput;
    private NameSelectionListener nameListener;

    public PlaylistNameDialog(Context context, Playlist playlist, boolean updateMode) {
        super(context);
        this.context = context;
        this.playlist = playlist;
        this.updateMode = updateMode;
        // Obtained once here and used for the update request.
        dataManager = DataManager.getInstance(context);
    }

    public void setNameListener(NameSelectionListener nameListener) {
        this.nameListener = nameListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.edit_playlist_name_dialog);

        setCanceledOnTouchOutside(true);
        setCancelable(true);

        nameInput = (EditText) findViewById(R.id.play_list_edit_text);
        if (AppPreferences.getInstance(context).isDarkTheme()) {
            nameInput.setBackgroundResource(R.drawable.background_search_menu_dark);
        }
        // Starts with the current playlist name so an edit begins from it.
        nameInput.setText(playlist.getName());

        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Input is trimmed, so "  " counts as empty and shows the error toast, while "
                // Road " is sent as "Road".
                String name = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    AppUtils.makeToast(context, context.getResources().getString(R.string.txt_error_create_playlist_name), Toast.LENGTH_SHORT).show();
                } else {
                    if (updateMode) {
                        // The playlist id and new name are sent, and the result arrives in
                        // onSuccess or onFailure.
                        dataManager.sendPlaylistRequest(PlaylistNameDialog.this, playlist.getId(), name, "", RequestMethod.UPDATE);
                    } else {
                        // Without a listener the dialog stays open and the name goes nowhere.
                        if (nameListener != null) {
                            nameListener.onNameSelected(name);
                            dismiss();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onSuccess(int methodCode, Map<String, Object> responseMap) {
        switch (methodCode) {
            // playlist request
            case 200400:
                RequestMethod requestMethod = (RequestMethod) responseMap.get("method");
                PlaylistResponse playlistResponse = (PlaylistResponse) responseMap.get("response_key_playist");

                // Both a missing response and any code other than 200 show the edit-error toast
                // and keep the dialog open.
                if (playlistResponse != null && playlistResponse.getCode().intValue() == 200) {
                    // The name is read again from the input, so it is whatever the field holds
                    // when the response arrives.
                    String name = nameInput.getText().toString().trim();
                    AudioCacheManager.updatePlaylistName(context, String.valueOf(playlist.getId()), name);
                    // Broadcasts the playlist id and new name so other screens can refresh without
                    // another request.
                    Intent notifyIntent = new Intent("action_playlist_edited");
                    notifyIntent.putExtra("extra_playlist_id", playlist.getId());
                    notifyIntent.putExtra("extra_playlist_name", name);
                    context.sendBroadcast(notifyIntent);
                    dismiss();
                } else {
                    AppUtils.makeToast(context, context.getString(R.string.txt_error_playlist_edit), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int methodCode, ApiClient.ErrorType errorType, String errorMessage) {
        if (context != null) {
            // Uses the application context so the toast does not depend on this dialog's window.
            Toast toast = Toast.makeText(context.getApplicationContext(), errorMessage,
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public interface NameSelectionListener {
        void onNameSelected(String name);
    }

    @Override
    public void onStart(int methodCode) {
    }
}
