/*
 * Keeps an in-memory map from media id strings to cache states; the singleton instance and the
 * static accessors share it. initDownloadStates rebuilds the map from the primary cached items,
 * and ids not in the map read as NOT_CACHED.
 */
package com.ixtania.myplay.activity.data.audiocaching;

import android.content.Context;

import com.ixtania.myplay.activity.data.audiocaching.CacheStatus.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.util.Logger;

import java.util.HashMap;
import java.util.List;

public class DownloadStateManager {

	private static DownloadStateManager instance;
	/**
	 * Static, so every caller reads and writes the same map, whether through getInstance or the
	 * static methods.
	 */
	private static HashMap<String,CacheState> downloadStates = new HashMap<String,CacheState>();
	
	public static final CacheState getDownloadState(String mediaId) {
		return downloadStates.containsKey(mediaId)?downloadStates.get(mediaId):CacheState.NOT_CACHED;
	}
	
	public static final DownloadStateManager getInstance(){
		if(instance==null)
			instance = new DownloadStateManager();
		return instance;
	}

	public static final void setDownloadState(String mediaId, CacheState state) {
		downloadStates.put(mediaId, state);
	}

	public static final void removeDownloadState(String mediaId) {
		downloadStates.remove(mediaId);
	}
	
	/**
	 * Clears first, so states of items no longer in the primary cache list do not survive. Keys
	 * are the numeric id turned into a string, so lookups must use that same form.
	 */
	public void initDownloadStates(Context context){
		downloadStates.clear();
		Logger.logMessage("Initialize Download states ::::: Start");
		List<MediaItem> primaryList = AudioCacheManager.getPrimaryCachedItems(context);
		boolean state = AudioCacheHelper.isExternalStorageEnabled(context);
		
		for(MediaItem mediaItem : primaryList){
			setDownloadState(""+mediaItem.getId(), AudioCacheManager.getCacheState(context, ""+mediaItem.getId(), state));
		}
		Logger.logMessage("Initialize Download states ::::: End");
	}
}
