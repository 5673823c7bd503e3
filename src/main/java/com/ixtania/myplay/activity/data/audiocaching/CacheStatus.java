/*
 * Names the columns of the offline cache tables and the states a cached track or video passes
 * through; DownloaderService compares and writes these states as strings through
 * AudioCacheManager.
 */
package com.ixtania.myplay.activity.data.audiocaching;

/**
 * Cache states, and the columns of the three tables of the offline cache database.
 */
public class CacheStatus {

    /**
     * [0] track_cache_table, [1] media_cache_table (videos), [2] media_details_table. Readers of an
     * old copy of the database read the columns by index, so the order stays.
     */
    public static final String columns[][] = {
            {"sr_no", "track_id", "file_path", "detail", "state", "album_id", "playlist_id", "download_id", "storage", "timestamp"},
            {"sr_no", "media_id", "file_path", "detail", "state", "download_id", "timestamp"},
            {"sr_no", "content_id", "mediatype", "detail", "timestamp"}};

    /**
     * DownloaderService starts only QUEUED entries and moves each one to CACHING or, when no
     * stream URL is found, to NOT_CACHED.
     */
    public enum CacheState {
        NOT_CACHED, QUEUED, CACHING, CACHED, PARTIAL, FAILED
    }
}
