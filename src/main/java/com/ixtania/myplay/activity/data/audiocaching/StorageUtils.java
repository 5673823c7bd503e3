/*
 * Static helpers that format byte counts for display and report mount state, free space and total
 * space of internal and external storage through StatFs.
 */
package com.ixtania.myplay.activity.data.audiocaching;

import android.os.Environment;
import android.os.StatFs;

import com.ixtania.myplay.activity.util.Logger;

import java.io.File;
import java.text.DecimalFormat;

public class StorageUtils {

	private static final DecimalFormat sizeFormat = new DecimalFormat("#.##");
	
	/**
	 * Picks the largest unit the size reaches, using powers of 1024, with up to two decimals and
	 * trailing zeros dropped: 1536 gives "1.5 KB" and 1048576 gives "1 MB". Below 1024 the value
	 * is truncated, so 512.7 gives "512 bytes".
	 */
	public static String formatBytes(double size){
		if(size >= (1024.0 * 1024.0 * 1024.0)){
			return sizeFormat.format(size/(1024.0 * 1024.0 * 1024.0)) + " GB";
		}else if(size >= (1024.0 * 1024.0)){
			return sizeFormat.format(size/(1024.0 * 1024.0)) + " MB";
		}else if(size >= 1024.0){
			return sizeFormat.format(size/1024.0) + " KB";
		}else{
			return ((int)size) + " bytes";
		}
	}
	
	public static boolean isExternalStorageMounted(){
		boolean isMounted = false;
		try {
			isMounted = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			Logger.logException(e);
		}
		return isMounted;
	}
	
	public static long getAvailableInternalStorage(){
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		// Available blocks times block size gives bytes; both factors are longs, so the product is
		// computed in long.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks*blockSize;
	}
	
	public static long getTotalInternalStorage(){
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks*blockSize;
	}
	
	public static long getAvailableExternalStorage(){
		// -1 means external storage is not mounted or reading it threw. getTotalExternalStorage
		// also returns -1 when unmounted, but it does not catch StatFs exceptions.
		long space = -1;
		try {
			if(isExternalStorageMounted()){
				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				space = availableBlocks*blockSize;
			}
		} catch (Exception e) {
		}
		return space;
	}
	
	public static long getTotalExternalStorage(){
		long space = -1;
		
		if(isExternalStorageMounted()){
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			space = totalBlocks*blockSize;
		}
		
		return space;
	}
}
