/*
 * Moves already cached audio files into the current primary and secondary storage directories and
 * records each resulting path. onHandleIntent runs the primary pass first, then the secondary one.
 * Each pass initializes AudioCacheHelper, asks it for the destination directory, and renames each
 * item's file into that directory under the same file name. It then writes the returned path back
 * through AudioCacheManager.
 */
package com.ixtania.myplay.activity.data.audiocaching;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;

import java.io.File;
import java.util.List;

public class MoveDownloadedTracksService extends IntentService {

	public MoveDownloadedTracksService() {
		this("MoveDownloadedTracksService");
	}

	public MoveDownloadedTracksService(String name) {
		super(name);
	}
	
	/**
	 * The new path is returned only if renameTo succeeds; otherwise, or if an exception is
	 * thrown, the original path comes back.
	 */
	private String moveFile(String filePath, String destinationPath){
		
		try {
			File f = new File(filePath);
	        File f2 = new File(destinationPath,f.getName());
	       
	        // renameTo reports failure by returning false rather than throwing, so in that case
	        // filePath keeps the original location.
	        if (f.renameTo(f2)) {
	        
	            filePath = f2.getAbsolutePath();
	        }
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
        return filePath;
	}
	
	private void moveTracksToPrimaryStorage(){
		AudioCacheHelper.initialize(this);
		
		String destinationPath = AudioCacheHelper.getPrimaryPath(true);
		List<MediaItem> trackableItems = AudioCacheManager.getPrimaryCachedItems(this);
		
		for(MediaItem trackableItem : trackableItems){
			String filePath = AudioCacheManager.getPrimaryFilePath(this, trackableItem.getId()+"");
			if(!TextUtils.isEmpty(filePath)){
				
				String newFilePath = moveFile(filePath,destinationPath);
				
				// A failed move returns the old path, so the record is then rewritten with its
				// unchanged path.
				if(!TextUtils.isEmpty(newFilePath)){
					AudioCacheManager.updatePrimaryFilePath(this, trackableItem.getId()+"", newFilePath, null, null);
				}
			}
		}
		
	}
	
	private void moveTracksToSecondaryStorage(){
		AudioCacheHelper.initialize(this);
		
		String destinationPath = AudioCacheHelper.getSecondaryPath(true);
		List<MediaItem> trackableItems = AudioCacheManager.getSecondaryCachedItems(this);
		
		for(MediaItem trackableItem : trackableItems){
			// This pass reads the path through getCachedFilePath rather than the primary-only
			// lookup used by the primary pass.
			String filePath = AudioCacheManager.getCachedFilePath(this, trackableItem.getId()+"");
			if(!TextUtils.isEmpty(filePath)){
				
				String newFilePath = moveFile(filePath,destinationPath);
				
				if(!TextUtils.isEmpty(newFilePath)){
					AudioCacheManager.updateSecondaryFilePath(this, trackableItem.getId()+"", newFilePath, null, null);
				}
			}
		}
		
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		moveTracksToPrimaryStorage();
		moveTracksToSecondaryStorage();
	}

}
