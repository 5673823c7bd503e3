/*
 * Marks tracks or media items as QUEUED in the audio cache records, then hands the accepted ones
 * to DownloaderService. onHandleIntent reads download_type (6 for a track list, 7 for media items)
 * and runs each item through queueTrack or queueMediaItem. It drops the items those reject and
 * forwards the rest under the same extras. Each queue method checks the existing cached path and
 * state to choose between inserting a QUEUED record, updating one to QUEUED, or skipping the item.
 */
package com.ixtania.myplay.activity.data.audiocaching;

import android.app.IntentService;
import android.content.Intent;

import com.ixtania.myplay.activity.data.audiocaching.CacheStatus.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.model.ContentType;
import com.ixtania.myplay.activity.playlist.Playlist;
import com.ixtania.myplay.activity.util.AnalyticsHelper2;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.analytics.AppsFlyerTracker;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloaderServiceNew extends IntentService{

	/**
	 * Assigned in onCreate, which runs before onHandleIntent, so the queue methods use it without
	 * a null check.
	 */
	private AppPreferences preferences;
	
	public DownloaderServiceNew(){
		super("DownloaderServiceNew");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		preferences = AppPreferences.getInstance(getApplicationContext());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent!=null){
			try {
				// Any other type, including the default of 1 when the extra is absent, matches
				// neither branch and does nothing.
				int downloadType = intent.getIntExtra("download_type", 1);
				// 6: list of tracks, 7: media items
				if(downloadType==6){
					List<Track> tracks = (List<Track>) intent.getSerializableExtra("download_itemable_list");
					if(!AppUtils.isListEmpty(tracks)){
						// queue the tracks info to ask DownloaderService.
						for(int i = 0; i < tracks.size(); i++){
							if(!queueTrack(tracks.get(i))){
								tracks.remove(i);
								i--;
							}
						}
						// Unlike the media-item branch, this forwards the list even when every
						// track was rejected and it is empty.
						try {
							Intent sIntent = new Intent(getApplicationContext(), DownloaderService.class);
							sIntent.putExtra("download_type", 6);
							sIntent.putExtra("download_itemable_list", (Serializable)tracks);
							startService(sIntent);
						} catch (Exception e) {
							Logger.logException(e);
						}
					}
				}else if(downloadType==7){
					if(intent.hasExtra("download_media_item")){
						// A single media item is only marked queued here; nothing is forwarded to
						// DownloaderService for it.
						queueMediaItem((MediaItem) intent.getSerializableExtra("download_media_item"));
					}else if(intent.hasExtra("download_itemable_list")){
						List<MediaItem> mediaItems = (List<MediaItem>) intent.getSerializableExtra("download_itemable_list");
						for(int i = 0; i < mediaItems.size(); i++){
							if(!queueMediaItem(mediaItems.get(i))){
								mediaItems.remove(i);
								i--;
							}
						}
						
						try {
							if(mediaItems.size()>0){
								Intent sIntent = new Intent(getApplicationContext(), DownloaderService.class);
								sIntent.putExtra("download_type", 7);
								sIntent.putExtra("download_itemable_list", (Serializable)mediaItems);
								startService(sIntent);
							}
						} catch (Exception e) {
							Logger.logException(e);
						}
					}
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}
	
	/**
	 * Returns true when the item was set to QUEUED. A non-empty cached path leaves the item alone
	 * and returns false. A null path inserts a new QUEUED record, and an empty path updates the
	 * existing state. Both of those then send the cache-state broadcast and log a timed event.
	 */
	private boolean queueMediaItem(MediaItem mediaItem){
		boolean success = false;
		// check Cache state for Item
		boolean alreadyCached = false;
		boolean alreadyDownloaded = false;
		String filePath = null;
		filePath = AudioCacheManager.getCachedFilePath(getApplicationContext(), mediaItem.getId()+"");
		if(filePath!=null){
			if(filePath.length()>0){
				alreadyDownloaded = true;
			}else if(filePath.length()==0){
				alreadyCached = true;
			}
		}
		if(!alreadyDownloaded){
			if(!alreadyCached){
				AudioCacheManager.insertMediaRecord(getApplicationContext(), mediaItem.getId()+"","", 
						"", CacheState.QUEUED.toString());
				if(!preferences.isFirstDownloadTracked()){
					AppsFlyerTracker.trackContentEvent(getApplicationContext(), "first_download", String.valueOf(mediaItem.getId()));
					preferences.setFirstDownloadTracked(true);
				}
			}else{
				AudioCacheManager.updateMediaState(getApplicationContext(), mediaItem.getId()+"", CacheState.QUEUED.toString());
			}
			
			Intent sIntent = new Intent("com.ixtania.myplay.activity.intent.action.video_cache_state_updated");
	    	sendBroadcast(sIntent);
	    	AnalyticsHelper2.logTimedEvent(mediaItem.getId(), ContentType.video);
			success = true;
		}
		return success;
	}
	
	/**
	 * Returns true only when the track ends up QUEUED; a null track or one handled as downloaded
	 * returns false, and the caller drops it.
	 */
	private boolean queueTrack(Track trackableItem){
		boolean success = false;
		if(trackableItem!=null){
			// Check for item type
			String albumId = "0";
			String playlistId = "0";
			if(trackableItem.getTag()!=null){
				try {
					Logger.logInfo("playlist_id", "222222222222 > 1");
					if(trackableItem.getTag() instanceof Playlist){
						playlistId = String.valueOf(((Playlist)trackableItem.getTag()).getId());
					}else{
						MediaItem mediaItem = (MediaItem)trackableItem.getTag();
						if(mediaItem.getMediaType()==MediaType.ALBUM){
							albumId = mediaItem.getId()+"";
						}else if(mediaItem.getMediaType()==MediaType.PLAYLIST){
							Logger.logInfo("playlist_id", "222222222222 > 2");
							playlistId = mediaItem.getId()+"";
						}
					}
				} catch (Exception e) {
					Logger.logInfo("playlist_id", "222222222222 > 3");
				}
			}
			Logger.logMessage("DownloaderServiceNew ::: "+albumId+" ::: "+playlistId);
			// check Cache state for Item
			boolean alreadyCached = false;
			boolean alreadyDownloaded = false;
			boolean usePrimaryStorage = AudioCacheHelper.isExternalStorageEnabled(getApplicationContext());
			String filePath = AudioCacheManager.getCachedFilePath(getApplicationContext(), trackableItem.getId()+"", usePrimaryStorage);
			// A NOT_CACHED state counts as cached only, whatever the path. A non-empty path with
			// any other state counts as downloaded. An empty path with any other state sets both
			// flags, and since alreadyDownloaded is tested first, it is handled as downloaded. A
			// null path sets neither flag, so a new record is inserted.
			if(filePath!=null){
				if(filePath.length()>0){
					if(AudioCacheManager.getCacheState(getApplicationContext(), trackableItem.getId()+"", usePrimaryStorage)==CacheState.NOT_CACHED){
						alreadyCached = true;
					}else{
						alreadyDownloaded = true;
					}
				}else if(filePath.length()==0){
					if(AudioCacheManager.getCacheState(getApplicationContext(), trackableItem.getId()+"", usePrimaryStorage)==CacheState.NOT_CACHED){
						alreadyCached = true;
					}else{
						alreadyCached = true;
						alreadyDownloaded = true;
					}
				}
			}
			// A downloaded track only has its stored path set to an empty string and returns
			// false.
			if(alreadyDownloaded){
				AudioCacheManager.clearTrackPath(getApplicationContext(), trackableItem.getId()+"", "");
			}else{
				if(!alreadyCached){
					// If building the JSON throws before toString, the record is still inserted
					// with empty data.
					String jsonData = "";
					// Prepare data to be saved for this object
					try {
						JSONObject jdata = new JSONObject();
						JSONObject jsonDataHeader = new JSONObject();
						jsonDataHeader.put("content_id", trackableItem.getId());
						jsonDataHeader.put("title", trackableItem.getTitle());
						jsonDataHeader.put("album_name", trackableItem.getAlbumName());
						jdata.put("response", jsonDataHeader);
						jsonData = jdata.toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					AudioCacheManager.insertTrackRecord(getApplicationContext(), trackableItem.getId()+"","", 
							jsonData, CacheState.QUEUED.toString(), albumId,playlistId);
					preferences.notifyQueueChanged();
					// The count is read after notifyQueueChanged; the event fires only when it
					// equals 1 and the flag is not yet set.
					if(!preferences.isFirstDownloadTracked() && preferences.getDownloadCount()==1){
						AppsFlyerTracker.trackContentEvent(getApplicationContext(), "first_download", String.valueOf(trackableItem.getId()));
						preferences.setFirstDownloadTracked(true);
					}
				}else{
					AudioCacheManager.updateTrackState(getApplicationContext(), trackableItem.getId()+"", CacheState.QUEUED.toString());
				}
				AnalyticsHelper2.logTimedEvent(trackableItem.getId(), ContentType.track);
				success = true;
			}
		}
		return success;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Logger.logMessage("DownloaderServiceNew ::::::::::::: onStart");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.logMessage("DownloaderServiceNew ::::::::::::: onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public boolean stopService(Intent name) {
		Logger.logMessage("DownloaderServiceNew ::::::::::::: stopService");
		return super.stopService(name);
	}
}
