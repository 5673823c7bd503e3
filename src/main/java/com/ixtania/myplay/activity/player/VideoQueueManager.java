/*
 * Gives the video player its playlist by forwarding every call to PlayerManager. The static
 * methods fill and read the shared queue. The singleton's instance methods read and move
 * PlayerManager's current index, so both views always agree on the queue's content and on its
 * position.
 */
package com.ixtania.myplay.activity.player;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;

import java.util.List;

/**
 * The video playlist view of the video queue: it fills and reads the same queue as
 * PlayerManager, so a playlist queued here is the one the video player plays.
 */
public class VideoQueueManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final VideoQueueManager instance = new VideoQueueManager();

    private VideoQueueManager() {
    }

    public static VideoQueueManager getInstance() {
        return instance;
    }

    /**
     * Empties the video queue.
     */
    public static void clearQueue() {
        PlayerManager.clearQueue();
    }

    /**
     * Appends the videos at the end of the queue.
     */
    public static void addVideos(List<MediaItem> videos) {
        // A null list adds nothing and is not treated as an error.
        if (videos == null) {
            return;
        }
        // The videos are added one by one in list order, so the queue keeps the playlist's order.
        // Null elements are passed on as they are.
        for (MediaItem video : videos) {
            PlayerManager.addToQueue(video);
        }
    }

    /**
     * The video at the position, or null outside the queue.
     */
    public static MediaItem getVideo(int position) {
        return PlayerManager.getVideoAt(position);
    }

    public int getCurrentPosition() {
        return PlayerManager.getInstance().getCurrentIndex();
    }

    /**
     * Makes the video at the position current; a position outside the queue is ignored.
     */
    public void setCurrentPosition(int position) {
        PlayerManager.getInstance().setCurrentIndex(position);
    }
}
