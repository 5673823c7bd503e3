/*
 * Holds the video queue and its current position as a process-wide singleton, mostly reached
 * through static methods that work on the one instance. PlayerService.playVideo fills it with
 * setQueue and then picks the current video with the instance method setCurrentIndex. removeAt
 * keeps the queue and the position in step. A cast media client can be stored beside the queue,
 * and isCastQueueActive counts the queue as cast only when both are present.
 */
package com.ixtania.myplay.activity.player;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The queue of videos the video player plays, with the position of the current one. Videos are
 * told apart by id. When a cast session plays the videos, its media client is the queue
 * controller.
 */
public class PlayerManager {

    /**
     * Created eagerly with the class, so getInstance never returns null.
     */
    private static final PlayerManager instance = new PlayerManager();

    private final List<MediaItem> queue = new ArrayList<MediaItem>();
    /**
     * -1 means no current video; setQueue and clearQueue set it back to -1.
     */
    private int currentIndex = -1;
    private RemoteMediaClient queueController;

    private PlayerManager() {
    }

    public static PlayerManager getInstance() {
        return instance;
    }

    /**
     * The position of the video with the item's id, or -1.
     */
    public static int indexOfVideo(MediaItem item) {
        if (item == null) {
            return -1;
        }
        for (int i = 0; i < instance.queue.size(); i++) {
            // Matched by id rather than by object, so a fresh copy of a queued video is still
            // found.
            if (instance.queue.get(i).getId() == item.getId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The video at the position, or null outside the queue.
     */
    public static MediaItem getVideoAt(int index) {
        if (index < 0 || index >= instance.queue.size()) {
            return null;
        }
        return instance.queue.get(index);
    }

    /**
     * Removes the video at the position; a video before the current one moves the current
     * position back by one.
     */
    public static void removeAt(int index) {
        if (index < 0 || index >= instance.queue.size()) {
            return;
        }
        instance.queue.remove(index);
        // Trace: with current 3, removing 1 gives 2. Removing the current video keeps the index,
        // so the following video becomes current.
        if (index < instance.currentIndex) {
            instance.currentIndex--;
        }
        // Covers removing the current last video, which moves current to the new last one, and an
        // emptied queue, where size-1 gives -1.
        if (instance.currentIndex >= instance.queue.size()) {
            instance.currentIndex = instance.queue.size() - 1;
        }
    }

    /**
     * Appends the video at the end of the queue.
     */
    public static void addToQueue(MediaItem item) {
        if (item != null) {
            instance.queue.add(item);
        }
    }

    /**
     * The video after the current one, or null at the end of the queue.
     */
    public static MediaItem getNextVideo() {
        // With no current video (-1) this gives the first video, at position 0.
        return getVideoAt(instance.currentIndex + 1);
    }

    /**
     * Empties the queue; no video is current.
     */
    public static void clearQueue() {
        instance.queue.clear();
        instance.currentIndex = -1;
    }

    /**
     * Replaces the queue with the videos; no video is current until a position is set.
     */
    public static void setQueue(List<MediaItem> videos) {
        instance.queue.clear();
        if (videos != null) {
            instance.queue.addAll(videos);
        }
        instance.currentIndex = -1;
    }

    /**
     * The current video, or null.
     */
    public static MediaItem getCurrentItem() {
        return getVideoAt(instance.currentIndex);
    }

    /**
     * The media client of the cast session that plays the videos, or null while none does.
     */
    public static RemoteMediaClient getQueueController() {
        return instance.queueController;
    }

    /**
     * Sets the media client of the cast session (null when the session ends).
     */
    public static void setQueueController(RemoteMediaClient controller) {
        instance.queueController = controller;
    }

    /**
     * True while a cast session plays the queue.
     */
    public static boolean isCastQueueActive() {
        // Both are needed: a connected client with an empty queue does not count.
        return instance.queueController != null && !instance.queue.isEmpty();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Makes the video at the position current; a position outside the queue is ignored.
     */
    public void setCurrentIndex(int index) {
        // An out-of-range position keeps the old one, including the -1 left by setQueue.
        if (index >= 0 && index < queue.size()) {
            currentIndex = index;
        }
    }

    /**
     * A copy of the queue.
     */
    public List<MediaItem> getPlayingQueue() {
        return new ArrayList<MediaItem>(queue);
    }
}
