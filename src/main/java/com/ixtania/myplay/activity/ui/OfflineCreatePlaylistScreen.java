/*
 * Shows the tracks held for offline play, lets the user pick, sort and name them, and sends the
 * result to the server as a playlist through DataManager, then mirrors the server's answer into
 * the local audio cache. onCreate wires the views, registers a receiver that reloads the list when
 * a track is cached, starts the track load on BackgroundExecutor, reads existing playlists on a
 * separate thread, and sends a track-less request so a playlist exists as soon as the screen
 * opens. DataManager calls back into onStart, onSuccess and onFailure. A successful CREATE stores
 * the server id in playlistId, which switches every later request to UPDATE. The fields playlist
 * and selectedTracks are filled by the request builders and read back by onSuccess when the reply
 * arrives.
 */
package com.ixtania.myplay.activity.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.BackgroundExecutor;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.operations.request.RequestMethod;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.model.ContentType;
import com.ixtania.myplay.activity.playlist.Playlist;
import com.ixtania.myplay.activity.playlist.PlaylistData;
import com.ixtania.myplay.activity.playlist.PlaylistMember;
import com.ixtania.myplay.activity.playlist.PlaylistResponse;
import com.ixtania.myplay.activity.playlist.PlaylistTrack;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.adapters.HomeListingAdapter4;
import com.ixtania.myplay.activity.ui.adapters.SelectableTrackAdapter;
import com.ixtania.myplay.activity.ui.dialog.PlaylistNameDialog;
import com.ixtania.myplay.activity.ui.dialog.ProgressPopup;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppboyTracker;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.OptionsPopup;
import com.ixtania.myplay.activity.util.analytics.AppsFlyerTracker;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.vvproduction.jiosaavn.R;

import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OfflineCreatePlaylistScreen extends SecondaryActivity implements View.OnClickListener, ResponseListener {

    private final String tag = "DownloadsMusicFragment";

    /**
     * No-op listener handed to HomeListingAdapter4 when the empty-state message replaces the track
     * list, so a pro click on that row does nothing here.
     */
    HomeListingAdapter4.ProClickListener emptyStateListener = new HomeListingAdapter4.ProClickListener() {
        @Override
        public void onProClick() {
        }
    };

    /**
     * Registered in onCreate only while null, and unregistered and reset to null in onDestroy, so
     * each activity instance holds at most one registration.
     */
    private CacheTrackReceiver cacheReceiver;
    /**
     * Local broadcast channel used after a successful save to tell other screens that the playlist
     * set changed.
     */
    private LocalBroadcastManager broadcastManager;

    private TextView selectedCountView;
    private TextView sortOptionView;

    private SelectableTrackAdapter adapter;

    private RecyclerView recyclerView;

    private CheckBox selectAllCheckBox;

    /**
     * Three sort modes come from two flags: latest (the default, load order), album
     * (isSortByAlbum), or neither, which means A to Z by title.
     */
    private boolean isSortLatest = true;
    private boolean isSortByAlbum = false;

    /**
     * tracks is what the adapter shows and is reassigned by loading and by sorting; originalTracks
     * is a copy taken in load order, so the latest sort can be restored without reloading.
     */
    private List<MediaItem> tracks = new ArrayList<MediaItem>();
    private List<MediaItem> originalTracks = new ArrayList<MediaItem>();

    private AppPreferences preferences;

    private com.ixtania.myplay.activity.ui.widgets.TextView saveButton;

    private String playlistName;

    private TextView playlistNameView;
    
    /**
     * True from onStart(200400) until onSuccess or onFailure; while set, taps on Save are ignored.
     */
    private boolean isRequestPending = false;
    
    /**
     * Zero until a CREATE reply supplies the server id; any nonzero value makes the request
     * builders send UPDATE for this id instead of CREATE.
     */
    private long playlistId = 0;
    
	private DataManager playlistManager;

	/**
	 * Returns the activity itself, so anonymous inner classes can reach it without writing
	 * OfflineCreatePlaylistScreen.this.
	 */
	private OfflineCreatePlaylistScreen getActivityContext() {
		return this;

	}

	/**
	 * Opens the name dialog prefilled with the current name, wrapped in a Playlist with id 0;
	 * choosing a name stores it, shows it, and at once sends a track-less request, which renames
	 * the playlist when playlistId is already known.
	 */
	private void showPlaylistNameDialog(String name) {

		Playlist playlist = new Playlist(0, name, ContentType.playlist);

		PlaylistNameDialog nameDialog = new PlaylistNameDialog(getActivityContext(), playlist,
				false);
		nameDialog.setNameListener(new PlaylistNameDialog.NameSelectionListener() {
			@Override
			public void onNameSelected(String name) {

				playlistName = name;
				playlistNameView.setText(playlistName);
				submitPlaylistRequest();

			}
		});
		nameDialog.show();
	}
	
	/**
	 * Created lazily by showLoadingDialog; the spinner that shows on screen is the rl_progress
	 * view toggled by showProgress and hideProgress.
	 */
	ProgressPopup progressDialog;
	
    /**
     * Replaces existingPlaylists on a plain thread with the user's playlists read from the local
     * cache; the duplicate-name checks in saveAsPlaylist and submitPlaylistRequest read that list.
     */
    private void fetchExistingPlaylists() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                existingPlaylists = AudioCacheManager.getUserPlaylists(getActivityContext(), null);
            }
        }.start();
    }
	
    /**
     * Stays empty until fetchExistingPlaylists finishes, and while empty the duplicate-name checks
     * find no match.
     */
    private ArrayList<Playlist> existingPlaylists = new ArrayList<Playlist>();


    /**
     * Called from onCreate and from CacheTrackReceiver, so the list is rebuilt whenever a track
     * finishes caching.
     */
    private void loadTracks() {
        BackgroundExecutor.execute(loadTracksTask);
    }

    /**
     * Loads the tracks off the UI thread, then hops back to the UI thread twice: once to show the
     * spinner, and once to install the list or the empty message and hide the spinner.
     */
    Runnable loadTracksTask = new Runnable() {
        @Override
        public void run() {
            try {

                OfflineCreatePlaylistScreen.this.getActivityContext().runOnUiThread(new Runnable() {
                    public void run() {
                        showProgress();
                    }
                });
                Logger.logMessage("Media items :::::::::::::::: 2");
                // With caching enabled the cached tracks are listed; otherwise the saved tracks
                // are.
                if (AudioCacheHelper.isCachingEnabled(getActivityContext())) {
                    tracks = AudioCacheManager.loadCachedTracks(getActivityContext());
                } else {
                    tracks = AudioCacheManager.loadSavedTracks(getActivityContext());
                }
                Logger.logMessage("Media items :::::::::::::::: 3");


                // reverse the order when the track count is within prefs.getFreeCacheLimit
                if (isSortLatest && !AudioCacheHelper.isCachingEnabled(getActivityContext())) {
                    // Only for saved tracks under the latest sort: with a limit of 50, a list of
                    // 30 tracks is reversed and a list of 60 keeps its loaded order.
                    if (tracks.size() <= preferences.getFreeCacheLimit()) {
                        Collections.reverse(tracks);
                    }
                }
                
                // Tags every item with the offline-song screen source and the download source
                // "download_songs", so later use of the item carries them.
                if(tracks!=null&&tracks.size()>0){
                    for(MediaItem item:tracks){
                        item.screensource = AnalyticsKeys.ScreenSource.offlinesong.toString();
                        item.setDownloadSource("download_songs");
                    }
                }

                // Snapshot taken after the reverse step and after tagging, so choosing "latest"
                // later restores exactly this order.
                originalTracks = new ArrayList<MediaItem>(tracks);

                Logger.logMessage("Media items :::::::::::::::: 4");
                Logger.logMessage("Media items :::::::::::::::: " + tracks.size());
                
                OfflineCreatePlaylistScreen.this.getActivityContext().runOnUiThread(new Runnable() {
                    public void run() {
                        // An empty load swaps in the empty-state adapter instead of the track
                        // adapter.
                        if (tracks.size() == 0) {
                            showEmptyMessage(R.string.search_results_layout_bottom_text_for_track);
                        } else {

                            // Reads the first fully visible row before the adapter is replaced, so
                            // a reload triggered by a cache broadcast does not jump back to the
                            // top; 0 and -1 (no fully visible row) both skip the scroll below.
                            int savedPosition = 0;
                            try {
                                savedPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                                Logger.logMessage("Media items :::::::::::::::: 50 " + savedPosition);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                            adapter = new SelectableTrackAdapter(getActivityContext(), tracks);
                            recyclerView.setAdapter(adapter);
                            if (savedPosition > 0) {
                                try {
                                    ((LinearLayoutManager) recyclerView.getLayoutManager())
                                            .scrollToPosition(savedPosition);
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }

                            Logger.logMessage("Media items :::::::::::::::: 51");
                        }
                        // Runs in both the empty and the non-empty branch, so the spinner shown at
                        // the start of the task is hidden in either case.
                        hideProgress();
                    }
                });

            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    /**
     * Shows the adapter's selected-track count, e.g. "3" for three selected tracks, and a blank
     * label for zero selections, a null map or no adapter yet.
     */
    private void updateSelectedCount() {
        if (adapter == null) {
            selectedCountView.setText("");
        } else {
            HashMap<Long, MediaItem> selectedMap = adapter.getSelectedTracks();
            int c = 0;
            if (selectedMap != null) {
                c = selectedMap.size();
            }
            if (c > 0) {
                selectedCountView.setText("" + c);
            } else {
                selectedCountView.setText("");
            }
        }
    }

    /**
     * Sorts tracks in place by title, ignoring case; if a title is null the comparison throws, is
     * logged and counts as equal. Collections.sort is stable, so equal titles keep their current
     * relative order.
     */
    private void sortByTitle() {
        Collections.sort(tracks, (new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem lhs, MediaItem rhs) {
                int res = 0;
                try {
                    res = lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return res;
            }
        }));
    }

    /**
     * Same in-place, case-insensitive, stable sort as sortByTitle, keyed on album name, with a
     * null album name treated as equal after logging.
     */
    private void sortByAlbumName() {
        Collections.sort(tracks, (new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem lhs, MediaItem rhs) {
                int res = 0;
                try {
                    res = lhs.getAlbumName().compareToIgnoreCase(rhs.getAlbumName());
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return res;
            }
        }));
    }

    /**
     * Built by saveAsPlaylist or submitPlaylistRequest and read by onSuccess to fill the cached
     * playlist data; onDestroy resets it to null.
     */
    Playlist playlist;
    /**
     * Cleared and refilled by saveAsPlaylist; in onSuccess a non-empty list means tracks were
     * added, which sets the cache state to CACHED, logs one event per track and closes the screen.
     */
    private ArrayList<Track> selectedTracks = new ArrayList<Track>();

    /**
     * Checks run in order: logged in, name not empty, name not already used. Each failing check
     * re-enables the Save button that onClick disabled and shows a toast. After that it turns the
     * adapter's selected items into Tracks and a comma-joined id string, and sends the request.
     */
    private void saveAsPlaylist() {

        if (!AppPreferences.getInstance(getActivityContext()).isUserLoggedIn()) {
            AppUtils.makeToast(getActivityContext(), "unable to add Playlist(s)", Toast.LENGTH_SHORT).show();
            saveButton.setEnabled(true);
            return;
        }

        String playListName = this.playlistName;
        if (TextUtils.isEmpty(playListName)) {
            saveButton.setEnabled(true);
            AppUtils.makeToast(getActivityContext(), getString(R.string.new_playist_error_alert), Toast.LENGTH_LONG).show();
            return;
        }

        // The comparison is exact and case-sensitive, so "Road" and "road" count as different
        // names.
        if (!AppUtils.isListEmpty(existingPlaylists)) {
            for (Playlist p : existingPlaylists) {
                if (p.getName().equals(playListName)) {
                    Toast toast1 = Toast.makeText(getActivityContext().getApplicationContext(),
                            "Playlist with this name exists.", Toast.LENGTH_SHORT);
                    toast1.setGravity(Gravity.CENTER, 0, 0);
                    toast1.show();
                    saveButton.setEnabled(true);
                    return;
                }
            }
        }

        // Cleared first so that onSuccess sees only the tracks from this save.
        selectedTracks.clear();
        String tracksIds = "";
        playlist = new Playlist();
        playlist.setName(playListName);

		// The id is only set once a CREATE reply has supplied it; a new Playlist otherwise keeps
		// its default id.
		if(this.playlistId!=0) {
			playlist.setId(playlistId);
		}

        ArrayList<PlaylistTrack> playlistTracks = new ArrayList<PlaylistTrack>();
        StringBuilder trackIds = new StringBuilder();

        // This local map shadows the tracks field; it holds only the selected items, keyed by id.
        HashMap<Long, MediaItem> tracks = adapter.getSelectedTracks();
        Set<Long> keys = tracks.keySet();
        for (Long key : keys) {
            System.out.println("key : " + key);
            MediaItem item = tracks.get(key);
            Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(), item.getImageUrl(),
                    item.getBigImageUrl(), item.getImages(), item.getAlbumId(), null);
            track.setLanguage(item.getLanguage());
            // Keeps the item's local file path on the track, so the playlist entry points to the
            // offline copy.
            track.setFilePath(item.getLocalPath());
            
            selectedTracks.add(track);
            PlaylistTrack playlistTrack = new PlaylistTrack(track);
            playlistTracks.add(playlistTrack);
            // Ids are joined with commas, e.g. ids 11 and 42 give "11,42". The order follows the
            // HashMap's key iteration, not the order on screen.
            if (trackIds.length() > 0) {
                trackIds.append(",");
            }
            trackIds.append(track.getId());
        }

        tracksIds = trackIds.toString();

        playlist.setTracks(playlistTracks);
        
        // Known id with selected tracks sends UPDATE, e.g. id 7 with "11,42"; known id with
        // nothing selected just closes the screen; an unknown id sends CREATE, with an empty id
        // string if nothing is selected.
        if(this.playlistId!=0){
        	if(!TextUtils.isEmpty(tracksIds)){
        		showProgress();
        		playlistManager.sendPlaylistRequest(OfflineCreatePlaylistScreen.this, this.playlistId ,  playListName,  tracksIds, RequestMethod.UPDATE);
        	} else {
        		finish();
        	}
        } else {
    		showProgress();
    		playlistManager.sendPlaylistRequest(OfflineCreatePlaylistScreen.this, this.playlistId ,  playListName,  tracksIds, RequestMethod.CREATE);
        }
        
        // These two calls run on every path that gets past validation, including the branch that
        // only calls finish().
        com.ixtania.myplay.activity.util.ShareHelper.shareTextWithSubject(getActivityContext(), "PLC", "Created");
        AppsFlyerTracker.trackSimpleEvent(getActivityContext().getApplicationContext(), "create_playlist");

    }
    
    // Sends a create (or rename) request for the playlist without any tracks.
    private void submitPlaylistRequest() {
    	// Unlike saveAsPlaylist, this method has no Save button to re-enable, because it runs from
    	// onCreate and from the name dialog.
    	if (!AppPreferences.getInstance(getActivityContext()).isUserLoggedIn()) {
            AppUtils.makeToast(getActivityContext(), "unable to add Playlist(s)", Toast.LENGTH_SHORT).show();
            return;
        }
    	
    	String playListName = this.playlistName;
    	
    	// An empty name skips the duplicate check, and the request is still sent with that name.
    	if (!TextUtils.isEmpty(playListName) && !AppUtils.isListEmpty(existingPlaylists)) {
            for (Playlist p : existingPlaylists) {
                if (p.getName().equals(playListName)) {
                    Toast toast1 = Toast.makeText(getActivityContext().getApplicationContext(),
                            "Playlist with this name exists.", Toast.LENGTH_SHORT);
                    toast1.setGravity(Gravity.CENTER, 0, 0);
                    toast1.show();
                    return;
                }
            }
        }

    	
    	// Replaces any earlier playlist with one that has no tracks, so an onSuccess for this
    	// request writes a count of 0 and an empty track set into the cache.
    	playlist = new Playlist();
        playlist.setName(playListName);
        
		if(this.playlistId!=0) {
			playlist.setId(playlistId);
		}
        
		ArrayList<PlaylistTrack> playlistTracks = new ArrayList<PlaylistTrack>();
        playlist.setTracks(playlistTracks);
        
        // With a known id, UPDATE with an empty id string only renames; otherwise CREATE is sent
        // with id 0 and no tracks.
        if(this.playlistId!=0){
        	playlistManager.sendPlaylistRequest(OfflineCreatePlaylistScreen.this, this.playlistId ,  playListName,  "", RequestMethod.UPDATE);
        } else {
    		playlistManager.sendPlaylistRequest(OfflineCreatePlaylistScreen.this, 0 ,  playListName,  "", RequestMethod.CREATE);
        }
    }

    /**
     * The popup lists only the two modes that are not active, e.g. under latest it offers A to Z
     * and album. The choice is matched back by comparing the chosen label with each string
     * resource.
     */
    private void showSortOptions(View view) {


        final String[] options;
        if (isSortLatest) {
            options = new String[]{getString(R.string.go_offline_option_sort_a_to_z), getString(R.string.go_offline_option_sort_album)};
        } else if (isSortByAlbum) {
            options = new String[]{getString(R.string.go_offline_option_sort_a_to_z), getString(R.string.go_offline_option_sort_latest)};
        } else {
            options = new String[]{getString(R.string.go_offline_option_sort_latest), getString(R.string.go_offline_option_sort_album)};
        }


        try {
            OptionsPopup popUp1 = new OptionsPopup(getActivityContext(), options, null, true);
            popUp1.setOptionListener(new OptionsPopup.OptionSelectionListener() {
                @Override
                public void onOptionIndexSelected(int position) {
                    try {
                        // Latest copies originalTracks back instead of sorting, since the load
                        // order can only be rebuilt from that snapshot.
                        if (options[position].equals(getString(R.string.go_offline_option_sort_latest))) {
                            isSortByAlbum = false;
                            isSortLatest = true;
                            sortOptionView.setText(R.string.sort_by_latest);
                            tracks = new ArrayList<MediaItem>(originalTracks);
                            adapter.setTracks(tracks);
                        } else if (options[position].equals(getString(R.string.go_offline_option_sort_a_to_z))) {
                            isSortLatest = false;
                            isSortByAlbum = false;
                            sortOptionView.setText(R.string.sort_by_a_z);
                            // A to Z and album sort the current list in place and hand it back to
                            // the adapter; an empty or null list is left alone.
                            if (tracks != null && tracks.size() > 0) {
                                sortByTitle();
                                adapter.setTracks(tracks);
                            }
                        } else if (options[position].equals(getString(R.string.go_offline_option_sort_album))) {
                            isSortLatest = false;
                            isSortByAlbum = true;
                            sortOptionView.setText(R.string.sort_by_album);
                            if (tracks != null && tracks.size() > 0) {
                                sortByAlbumName();
                                adapter.setTracks(tracks);
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onOptionSelected(String value) {
                }
            });
            popUp1.showAt(view);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Does nothing before an adapter exists, i.e. until a non-empty load has finished. Otherwise
     * the adapter applies the selection to every row and the count label is refreshed.
     */
    private void setAllSelected(boolean value) {
        if (adapter != null) {
            if (tracks == null) {
                tracks = new ArrayList<MediaItem>();
            }
            adapter.setSelectAll(value);
            updateSelectedCount();
        }
    }

    /**
     * Shows the rl_progress overlay; the background task calls it through runOnUiThread because
     * views may only be touched on the UI thread.
     */
    void showProgress() {
        findViewById(R.id.rl_progress).setVisibility(View.VISIBLE);
    }

	/**
	 * Fills the no-result format string with the text of resourceId and, on the UI thread,
	 * replaces the track adapter with a HomeListingAdapter4 showing that message; any exception is
	 * only printed.
	 */
	void showEmptyMessage(final int resourceId)  {
        try {
            final String message = getActivityContext().getResources().getString(R.string.txt_no_search_result_alert_msg, getActivityContext().getResources().getString(resourceId));
    
            if (getActivityContext() != null) {
                getActivityContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HomeListingAdapter4 adapter5 = new HomeListingAdapter4(getActivityContext(), message, emptyStateListener);
                        recyclerView.setAdapter(adapter5);
                    }
                });
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Returns at once while the activity is finishing; otherwise it only makes sure a
	 * ProgressPopup exists, creating it the first time.
	 */
	public void showLoadingDialog(String title) {
		if (getActivityContext().isFinishing()) {
			return;
		}
		if (progressDialog == null) {
			progressDialog = new ProgressPopup(getActivityContext());
		}
	}
	
	/**
	 * setChecked does not fire the box's OnClickListener, so updating the checkbox here does not
	 * call back into setAllSelected.
	 */
	public void setSelectAllChecked(boolean value) {
		selectAllCheckBox.setChecked(value);
		updateSelectedCount();
	}


    void hideProgress() {
        findViewById(R.id.rl_progress).setVisibility(View.GONE);
    }

    /**
     * Routes taps by view id. Save is ignored while a request is pending or before tracks are
     * loaded, and is disabled before saveAsPlaylist runs; validation failures, onFailure and
     * onSuccess enable it again.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.chkbox_select_all) {
            setAllSelected(selectAllCheckBox.isChecked());
        } else if (viewId == R.id.txt_sort_option) {
            showSortOptions(v);
        } else if (viewId == R.id.txt_save_as_playlist) {
            if(!isRequestPending){
                if (adapter != null) {
                    saveButton.setEnabled(false);
                    saveAsPlaylist();
                }
            }
        } else if (viewId == R.id.txt_playlist_name) {
            // The dialog opens prefilled with the trimmed name currently shown.
            showPlaylistNameDialog(playlistNameView.getText().toString().trim());
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this comes before
        // super.onCreate and the layout.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline_create_playlist_screen);
        setUpActionBar();
        broadcastManager = LocalBroadcastManager.getInstance(getActivityContext());
        playlistManager = DataManager.getInstance(getActivityContext().getApplicationContext());
        preferences = AppPreferences.getInstance(getActivityContext());
        recyclerView = (RecyclerView) findViewById(R.id.offlineRecyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivityContext()));

        // The receiver is registered on the activity context, not on the LocalBroadcastManager. On
        // API 33 and later it is flagged RECEIVER_NOT_EXPORTED, so broadcasts from other apps are
        // not delivered to it.
        if (cacheReceiver == null) {
            cacheReceiver = new CacheTrackReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.ixtania.myplay.activity.intent.action.track_cached");
            if (Build.VERSION.SDK_INT >= 33) {
                getActivityContext().registerReceiver(cacheReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivityContext().registerReceiver(cacheReceiver, filter);
            }
        }

        selectedCountView = (TextView) findViewById(R.id.txt_selected_count);
        selectedCountView.setText("");

        selectAllCheckBox = (CheckBox) findViewById(R.id.chkbox_select_all);
        selectAllCheckBox.setOnClickListener(this);

        sortOptionView = (TextView) findViewById(R.id.txt_sort_option);
        sortOptionView.setOnClickListener(this);

        // The name comes from the "playlist_name" extra when present; otherwise it stays null and
        // the name view is empty.
        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            if (intentExtras.containsKey("playlist_name")) {
                playlistName = intentExtras.getString("playlist_name");
            }
        }

        playlistNameView = (TextView) findViewById(R.id.txt_playlist_name);
        playlistNameView.setText(playlistName);
        playlistNameView.setOnClickListener(this);

        saveButton = (com.ixtania.myplay.activity.ui.widgets.TextView) findViewById(R.id.txt_save_as_playlist);
        findViewById(R.id.txt_save_as_playlist).setOnClickListener(this);
        // The track load and the playlist fetch both run in the background, so neither has
        // finished when submitPlaylistRequest runs on the next line.
        loadTracks();
        
        fetchExistingPlaylists();

		// With playlistId still 0, this sends a CREATE for the current name as soon as the screen
		// opens, provided the user is logged in.
		submitPlaylistRequest();
    }

    @Override
    protected void onDestroy() {
        // Unregisters only when registered and then nulls the field, so a second call cannot
        // unregister twice.
        if (cacheReceiver != null) {
            getActivityContext().unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        playlist = null;
        super.onDestroy();
    }

    @Override
    public void onFailure(int responseCode, ApiClient.ErrorType errorType, String message) {
        isRequestPending = false;
        saveButton.setEnabled(true);
        hideProgress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandledHere = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                isHandledHere = true;
                break;
            default:
                isHandledHere = super.onOptionsItemSelected(item);
                break;
        }
        return isHandledHere;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sets the action-bar title on each start, so it is restored when the screen comes back to
        // the foreground.
        setActionBarTitle("Create Playlist");
    }

    @Override
    public void onStart(int responseCode) {
        try {
            switch (responseCode) {
                case 100010:
                    showLoadingDialog(AppUtils.getLocalizedText(getActivityContext(), getActivityContext().getString(R.string.processing)));
                    break;
                    
                case 200400:
                    isRequestPending = true;
                    showProgress();
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onSuccess(int responseCode, Map<String, Object> data) {
        if (responseCode == 200400) {
            RequestMethod method = (RequestMethod) data.get("method");

            isRequestPending = false;
			hideProgress();
            
            if (method == RequestMethod.CREATE || method == RequestMethod.UPDATE ) {
                PlaylistResponse resPlaylistObj = (PlaylistResponse) data.get("response_key_playist");

                // Reply codes 200 and 201 count as success, 409 shows the already-exists message,
                // and any other code only clears the pending state and the spinner.
                if (resPlaylistObj != null && (resPlaylistObj.getCode() == 200 || resPlaylistObj.getCode() == 201)) {
                	
                	// The CREATE branch joins the member ids returned by the server with commas,
                	// e.g. members "a" and "b" give "a,b", and writes the new playlist into the
                	// cache.
                	if(method == RequestMethod.CREATE){
                		Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
                        PlaylistData playListData = resPlaylistObj.getData().getPlaylistData();
                        String ids = "";
                        if (playListData.getMembers() != null) {

                            for (PlaylistMember pm : playListData.getMembers()) {
                                if (TextUtils.isEmpty(ids)) {
                                    ids = pm.getId();
                                } else {
                                    ids += "," + pm.getId();
                                }
                            }
                        }

                        String detailsJson = "";

                        CacheStatus.CacheState cacheState;

                        // The cache state is CACHED when this save added tracks, and NOT_CACHED
                        // for the track-less create sent from onCreate or the name dialog.
                        if (selectedTracks != null && selectedTracks.size() > 0) {
                            cacheState = CacheStatus.CacheState.CACHED;
                        } else {
                            cacheState = CacheStatus.CacheState.NOT_CACHED;
                        }

                        // The count and the details JSON come from the local playlist built for
                        // this request, not from the server reply.
                        if (playlist != null) {
                            playListData.setCount(Integer.valueOf(playlist.getTracks().size()));
                            detailsJson = playlistToJson(playlist);
                        }
                        // From here on, requests for this screen are UPDATEs; a non-numeric id
                        // makes parseLong throw NumberFormatException, which nothing here catches.
                        playlistId = Long.parseLong(playListData.getId());
                        AudioCacheManager.savePlaylist(getApplicationContext(), playlistId, playListData.getName(),
                                ids, gson.toJson(playListData), detailsJson, cacheState.toString());

                        // Sent on the local broadcast channel so that other screens can refresh
                        // their playlists.
                        Intent bIntent = new Intent("action_playlist_item_create_state_changed");
                        broadcastManager.sendBroadcast(bIntent);
                        
                        String PlaylistName;
                        PlaylistName = resPlaylistObj.getData().getPlaylistData().getName();
                        Map<String, String> properties = new HashMap<>();
                        properties.put(AppboyTracker.ContentType, "Audio");
                        properties.put(AppboyTracker.PlaylistNameLabel, PlaylistName);
                        AppboyTracker.logEventWithProperties(getActivityContext(), AppboyTracker.CreatedPlaylist, properties);

                        AppboyTracker.setFavouriteAttribute(getActivityContext(), AppboyTracker.MyAudioPlaylist, PlaylistName);
                        
                        CommonAnalytics.trackSourceEvent(PlaylistName);
                	}
                	
                    else if(method == RequestMethod.UPDATE){
                        // The UPDATE branch rebuilds the playlist data from the local playlist;
                        // the second setCount wins, so the stored count is the size of the track
                        // list.
                        try {
                            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
                            String playlistDataStr = "";
                            String detailsJson = "";
                            
                            if (playlist != null) {
                                PlaylistData playListData = new PlaylistData();
                                playListData.setId(String.valueOf(playlist.getId()));
                                playListData.setName(playlist.getName());
                                playListData.setCount(Integer.valueOf((int) playlist.getTrackCount()));
                                playListData.setCount(Integer.valueOf(playlist.getTracks().size()));
                                playlistDataStr = gson.toJson(playListData);
                                detailsJson = playlistToJson(playlist);
                            }
                            
                            String tracksIds = "";
                            // The cache keeps the ids comma-joined too, e.g. "11,42".
                            if (selectedTracks != null && selectedTracks.size() > 0) {

                                for (Track track : selectedTracks) {
                                    if (TextUtils.isEmpty(tracksIds)) {
                                        tracksIds = "" + track.getId();
                                    } else {
                                        tracksIds += "," + track.getId();
                                    }
                                }

                                // With tracks, it stores the track ids and the playlist data and
                                // marks the playlist CACHED; the else branch, a rename, only
                                // updates the cached name from the playlistName field.
                                AudioCacheManager.savePlaylistTracks(this, String.valueOf(playlist.getId()), tracksIds,
                                		playlistDataStr,detailsJson, true);
                                AudioCacheManager.updateCacheState(this, String.valueOf(playlist.getId()),
                                		CacheStatus.CacheState.CACHED, null);
                            } 
                            
                            else{
                            	AudioCacheManager.updatePlaylistName(this, String.valueOf(playlistId), playlistName);
                            }
                            
                            
                        } catch (Exception e) {

                        }

                        // Sent after both the track save and the rename, so listeners refresh in
                        // either case.
                        Intent bIntent = new Intent("action_playlist_item_create_state_changed");
                        broadcastManager.sendBroadcast(bIntent);
                    }

                    // Logs one added-to-playlist event per selected track; a failure is logged as
                    // info and does not stop the code below.
                    try {
                        if (selectedTracks != null && selectedTracks.size() > 0) {
                            for (Track track : selectedTracks) {
                                AppboyTracker.logAudioEvent(getActivityContext(), AppboyTracker.AddedToPlaylist, resPlaylistObj.getData().getPlaylistData().getName(), track);
                            }
                        }
                    } catch (Exception e) {
                        try {
                            Logger.logInfo(this.getClass().getName() + ":386", e.toString());
                        } catch (Exception e1) {
                            Logger.logException(e1);
                        }
                    }


                    saveButton.setEnabled(true);

                    // Only a save that added tracks shows the toast and closes the screen; after a
                    // track-less create or a rename the user stays here to pick tracks.
                    if (selectedTracks != null && selectedTracks.size() > 0) {
                        AppUtils.makeToast(getActivityContext(), getString(R.string.song_s_added_to_your_playlist), Toast.LENGTH_LONG).show();
                        finish();
                    }
                } else if (resPlaylistObj != null && resPlaylistObj.getCode() == 409) {
                    saveButton.setEnabled(true);
                    AppUtils.makeToast(getActivityContext(), getString(R.string.song_already_exists_in_playlist), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Reloads the track list when a track-cached broadcast carries no "current_tab" extra or
     * carries tab 0; other tabs are ignored.
     */
    private class CacheTrackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.track_cached")) {
                Bundle bundle = intent.getExtras();
                if (!bundle.containsKey("current_tab") || bundle.getInt("current_tab") == 0) {
                    loadTracks();
                }
            }
        }
    }


    /**
     * Wraps the playlist in MediaSetDetails with a false flag and serializes it with the default
     * Gson; onSuccess stores the result as the playlist's details JSON.
     */
    private String playlistToJson(Playlist playlist) {
        MediaSetDetails msDetails = new MediaSetDetails(playlist, false);
        Gson detailsGson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
        return detailsGson.toJson(msDetails);
    }
}
