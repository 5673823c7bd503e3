/*
 * Imports cached tracks from a temporary database file in the app cache directory into the current
 * audio cache database. After prepareImport, it takes each CACHED row in the temp track table
 * whose track id the database does not yet hold. That row is re-inserted with a path in the
 * primary storage directory, and the old file is moved there when needed. The temp database and
 * its journal are then deleted and the migration state is set to 2.
 */
package com.ixtania.myplay.activity.data.audiocaching;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixtania.myplay.activity.data.audiocaching.CacheStatus.CacheState;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.util.Logger;

import java.io.File;

public class RestoreDeletedTracksToDB extends IntentService {

	public RestoreDeletedTracksToDB() {
		this("RestoreDeletedTracksToDB");
	}

	public RestoreDeletedTracksToDB(String name) {
		super(name);
	}
	
	/**
	 * Same as a plain move, except it returns null when the source file does not exist, and a file that
	 * cannot be moved keeps its path. The caller skips the insert for null.
	 */
	private String moveExistingFile(String filePath, String destinationPath){
		String newPath = filePath;
		try {
			File f = new File(filePath);
			if(f.exists()){
		        File f2 = new File(destinationPath,f.getName());
		       
		        if(f.renameTo(f2)){
		        	newPath = f2.getAbsolutePath();
		        }
			} else {
				newPath = null;
			}
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
        return newPath;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			Logger.logMessage("importDbTest ::::::::: Start");
			AudioCacheManager.prepareImport(this);
			File tempPath = this.getCacheDir();
			File dbFile = new File(tempPath, "ixtania_music_db_temp");
			File journalFile = new File(tempPath, "ixtania_music_db_temp-journal");
			if (dbFile.exists()) {
				Logger.logMessage("importDbTest ::::::::: DB Exist");
				
				SQLiteDatabase tempDb = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
				// Cursor columns are read by position: 1 track id, 2 old file path, 3 stored data,
				// 4 state.
				Cursor mCursor = tempDb.query("track_cache_table", null, CacheStatus.columns[0][4] + "='" + CacheState.CACHED.toString() + "'", null,
					    null, null, null);
				if (mCursor != null) {
					Logger.logMessage("importDbTest ::::::::: "+mCursor.getCount());
					if (mCursor.moveToFirst()) {
						do {
							String trackId = mCursor.getString(1);
							boolean isInDB = AudioCacheManager.isTrackInDatabase(this, trackId);
							Logger.logMessage("importDbTest ::::::::: "+trackId+" ::: "+isInDB);
							
							if(!isInDB){
								
								AudioCacheHelper.initialize(this);
								
								String destinationPath = AudioCacheHelper.getPrimaryPath(true);
								String name = "audio_" + trackId + ".cache";
								File f2 = new File(destinationPath,name);
								String filePath = null;
								// A file already named audio_<id>.cache in the primary directory
								// is used as it is. Otherwise the old path from column 2 is moved
								// into that directory under its own file name.
								if(f2.exists()){
									filePath = f2.getAbsolutePath();
									Logger.logMessage("importDbTest ::::::::: "+filePath+" ::: " +0);
									AudioCacheManager.insertTrackRecord(this, trackId, f2.getAbsolutePath(), mCursor.getString(3), mCursor.getString(4), "0", "0");
								} else {
									filePath = mCursor.getString(2);
									
									Logger.logMessage("importDbTest ::::::::: " + f2.getAbsolutePath() + " ::: " + filePath);
									
									if(!TextUtils.isEmpty(filePath)){
										String newFilePath = moveExistingFile(filePath, destinationPath);
										
										Logger.logMessage("importDbTest ::::::::: " + newFilePath);
										
										if(!TextUtils.isEmpty(newFilePath)){
											
											Logger.logMessage("importDbTest ::::::::: " + "inserted");
											AudioCacheManager.insertTrackRecord(this, trackId, f2.getAbsolutePath(), mCursor.getString(3), mCursor.getString(4), "0", "0");
											// The record is first inserted with the expected
											// audio_<id>.cache path and then overwritten with the
											// path the move produced. The two differ when the old
											// file had another name or the rename failed.
											AudioCacheManager.updatePrimaryFilePath(this, trackId+"", newFilePath, null, null);
											
										}
									}
								}
								
								// Sent for every track absent from the database, including one
								// whose old file was missing and so got no record.
								DownloaderService.sendTrackStateBroadcast(getApplicationContext(), trackId, "0", "0", "com.ixtania.myplay.activity.intent.action.track_cached");
							}
						} while (mCursor.moveToNext());
					}
					mCursor.close();
				}
				// An exception earlier in the block skips this cleanup and the migration-state
				// update, leaving the temp file in place.
				tempDb.close();
				dbFile.delete();
				if(journalFile.exists()){
					journalFile.delete();
				}
				AppPreferences.getInstance(this).setMigrationState(2);
			}
		} catch (Exception e) {
			Logger.logWarning("Exceptions", "Exceptions:"+e);
		}
	}

}
