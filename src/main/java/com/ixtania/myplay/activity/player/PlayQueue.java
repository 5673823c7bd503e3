/*
 * Keeps an ordered list of tracks and a current position, and serves both next/previous navigation
 * and editing. The tracks list always holds the playing order; while shuffled, originalOrder also
 * holds the queued order, and every edit is applied to both lists so unshuffle can bring it back.
 * Edits that change the tracks call notifyChanged, which the owning PlayerService uses to save the
 * queue; moving the current position alone never notifies. The edit methods adjust currentIndex so
 * that the same track stays current wherever it remains.
 */
package com.ixtania.myplay.activity.player;

import com.ixtania.myplay.activity.data.dao.ixtania.Track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The tracks the player plays, in playing order, with the position of the current one. While
 * shuffled, the order is a random one that starts with the track current at the time; turning
 * shuffle off brings back the order the tracks were queued in and keeps the current track.
 * Every change of the tracks is reported to the listener, which saves the queue.
 */
public class PlayQueue {

    /**
     * Told when the tracks of the queue, or their order, change.
     */
    public interface QueueListener {
        void onQueueChanged(PlayQueue queue);
    }

    /**
     * The playing order; every index and currentIndex refer to this list.
     */
    private final List<Track> tracks = new ArrayList<Track>();
    /** The queued order, kept while shuffled so that it can be brought back. */
    private List<Track> originalOrder;
    /**
     * Stays within 0..size-1 while the queue has tracks; an empty queue keeps 0, which getTrack
     * turns into null.
     */
    private int currentIndex;
    private final QueueListener listener;
    /**
     * One Random per queue, reused by every shuffle.
     */
    private final Random random = new Random();

    /**
     * A queue of the given tracks (none when null) with the track at currentIndex current. An
     * index outside the tracks makes the first one current.
     */
    public PlayQueue(List<Track> tracks, int currentIndex, QueueListener listener) {
        if (tracks != null) {
            this.tracks.addAll(tracks);
        }
        this.listener = listener;
        // Example: three tracks with index 5 give 0, and an empty or null list always gives 0.
        this.currentIndex = currentIndex >= 0 && currentIndex < this.tracks.size() ? currentIndex : 0;
    }

    public int size() {
        return tracks.size();
    }

    public boolean isEmpty() {
        return tracks.isEmpty();
    }

    /**
     * A copy of the tracks in playing order.
     */
    public List<Track> getTracks() {
        return new ArrayList<Track>(tracks);
    }

    /**
     * The track at the position in playing order, or null outside the queue.
     */
    public Track getTrack(int index) {
        if (index < 0 || index >= tracks.size()) {
            return null;
        }
        return tracks.get(index);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * The current track, or null when the queue is empty.
     */
    public Track getCurrentTrack() {
        return getTrack(currentIndex);
    }

    /**
     * Makes the track at the position current; false (and nothing changes) outside the queue.
     */
    public boolean setCurrentIndex(int index) {
        if (index < 0 || index >= tracks.size()) {
            return false;
        }
        currentIndex = index;
        return true;
    }

    /**
     * The position of the first track with the id, or -1.
     */
    public int indexOf(long trackId) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getId() == trackId) {
                return i;
            }
        }
        return -1;
    }

    public boolean hasNext() {
        return currentIndex + 1 < tracks.size();
    }

    public boolean hasPrevious() {
        return currentIndex > 0 && currentIndex < tracks.size();
    }

    /**
     * The position after the current one; with wrap the last track is followed by the first.
     * -1 when there is none.
     */
    public int getNextIndex(boolean wrap) {
        if (hasNext()) {
            return currentIndex + 1;
        }
        // Example: with 3 tracks and current 2 there is no next track, so wrap gives 0 and no wrap
        // gives -1; an empty queue gives -1 either way.
        return wrap && !tracks.isEmpty() ? 0 : -1;
    }

    /**
     * The position before the current one; with wrap the first track is preceded by the last.
     * -1 when there is none.
     */
    public int getPreviousIndex(boolean wrap) {
        if (hasPrevious()) {
            return currentIndex - 1;
        }
        // Example: with 3 tracks and current 0, wrap gives 2 and no wrap gives -1.
        return wrap && !tracks.isEmpty() ? tracks.size() - 1 : -1;
    }

    /**
     * The track that follows the current one, or null (see getNextIndex).
     */
    public Track peekNext(boolean wrap) {
        return getTrack(getNextIndex(wrap));
    }

    /**
     * Moves on to the next track and returns it; null, and the current track stays, when there
     * is none.
     */
    public Track next(boolean wrap) {
        int index = getNextIndex(wrap);
        if (index < 0) {
            return null;
        }
        // Navigation moves only the position and does not notify the listener.
        currentIndex = index;
        return tracks.get(index);
    }

    /**
     * Moves back to the previous track and returns it; null, and the current track stays, when
     * there is none.
     */
    public Track previous(boolean wrap) {
        int index = getPreviousIndex(wrap);
        if (index < 0) {
            return null;
        }
        currentIndex = index;
        return tracks.get(index);
    }

    /**
     * Appends the tracks at the end (and, while shuffled, at the end of the queued order).
     */
    public void addTracks(List<Track> added) {
        if (added == null || added.isEmpty()) {
            return;
        }
        tracks.addAll(added);
        if (originalOrder != null) {
            originalOrder.addAll(added);
        }
        notifyChanged();
    }

    /**
     * Puts the tracks right after the current one, so they play next.
     */
    public void insertNext(List<Track> added) {
        if (added == null || added.isEmpty()) {
            return;
        }
        // On an empty queue the tracks go to the start; otherwise they go at currentIndex+1. For
        // example, with current 2 of 5 they land at 3, 4 and so on, while current stays 2.
        int at = tracks.isEmpty() ? 0 : currentIndex + 1;
        tracks.addAll(at, added);
        if (originalOrder != null) {
            Track current = getCurrentTrack();
            // In the queued order they go right after the current track, so unshuffle keeps them
            // following it; with no current track they are appended.
            int originalAt = current == null ? originalOrder.size() : originalOrder.indexOf(current) + 1;
            originalOrder.addAll(originalAt, added);
        }
        notifyChanged();
    }

    /**
     * Removes the track at the position. A track before the current one moves the current
     * position back by one, so the same track stays current; removing the current track makes
     * the one after it current (the one before, when it was the last).
     */
    public Track remove(int index) {
        if (index < 0 || index >= tracks.size()) {
            return null;
        }
        Track removed = tracks.remove(index);
        if (originalOrder != null) {
            // List.remove(Object) drops only the first element equal to the removed track from the
            // queued order.
            originalOrder.remove(removed);
        }
        // Trace: with current 3, removing 1 gives current 2, the same track. Removing the current
        // 3 of 5 keeps 3, now the following track. Removing the current last (4 of 5) makes 4 >=
        // size 4, so current becomes 3, the track before. Removing the only track leaves 0.
        if (index < currentIndex || (currentIndex >= tracks.size() && currentIndex > 0)) {
            currentIndex--;
        }
        notifyChanged();
        return removed;
    }

    /**
     * Removes every track with one of the ids; the current track stays current when it is kept.
     * Returns how many were removed.
     */
    public int removeTracks(List<Long> trackIds) {
        int removed = 0;
        // Walks backwards so a removal at i does not shift the positions still to be checked.
        for (int i = tracks.size() - 1; i >= 0; i--) {
            if (trackIds.contains(tracks.get(i).getId())) {
                Track track = tracks.remove(i);
                if (originalOrder != null) {
                    originalOrder.remove(track);
                }
                // Same adjustment as in remove, applied for each removed track against the list
                // already shortened by it.
                if (i < currentIndex || (currentIndex >= tracks.size() && currentIndex > 0)) {
                    currentIndex--;
                }
                removed++;
            }
        }
        if (removed > 0) {
            notifyChanged();
        }
        return removed;
    }

    /**
     * Moves the track at from to the position to; the current track stays current wherever it
     * ends up.
     */
    public void move(int from, int to) {
        if (from < 0 || from >= tracks.size() || to < 0 || to >= tracks.size() || from == to) {
            return;
        }
        Track current = getCurrentTrack();
        Track moved = tracks.remove(from);
        tracks.add(to, moved);
        // A moved current track follows to its target; otherwise its new place is looked up.
        // Example: with [a,b,c,d,e] and current c at 2, moving 0 to 4 gives [b,c,d,e,a] with
        // current 1.
        if (from == currentIndex) {
            currentIndex = to;
        } else if (current != null) {
            currentIndex = tracks.indexOf(current);
        }
        notifyChanged();
    }

    /**
     * Puts the track in place of every queued track with its id, keeping what the queued one
     * was played from (its tag).
     */
    public void updateTrack(Track track) {
        if (track == null) {
            return;
        }
        boolean updated = false;
        for (int i = 0; i < tracks.size(); i++) {
            Track queued = tracks.get(i);
            if (queued.getId() == track.getId()) {
                // A replacement without a tag takes the queued one's, so where the track was
                // played from survives a refresh; the same object then fills every position with
                // that id.
                if (track.getTag() == null) {
                    track.setTag(queued.getTag());
                }
                tracks.set(i, track);
                if (originalOrder != null) {
                    // The queued order is matched by the replaced object, so the entry for the
                    // same place in both lists is swapped.
                    int original = originalOrder.indexOf(queued);
                    if (original >= 0) {
                        originalOrder.set(original, track);
                    }
                }
                updated = true;
            }
        }
        if (updated) {
            notifyChanged();
        }
    }

    public boolean isShuffled() {
        return originalOrder != null;
    }

    /**
     * Plays the tracks in a random order from now on: the current track comes first and the
     * others follow in random order.
     */
    public void shuffle() {
        // Shuffling again while already shuffled keeps the first saved queued order, so unshuffle
        // always returns to the order from before the first shuffle.
        if (originalOrder == null) {
            originalOrder = new ArrayList<Track>(tracks);
        }
        Track current = getCurrentTrack();
        List<Track> rest = new ArrayList<Track>(tracks);
        if (current != null) {
            // Removed by position rather than by object, so only the current copy leaves even when
            // a track appears twice.
            rest.remove(currentIndex);
        }
        Collections.shuffle(rest, random);
        tracks.clear();
        if (current != null) {
            tracks.add(current);
        }
        tracks.addAll(rest);
        // The current track is now first. For example, current 3 of 6 becomes 0 with the other
        // five shuffled after it; an empty queue stays empty with current 0.
        currentIndex = 0;
        notifyChanged();
    }

    /**
     * Brings back the queued order; the current track stays current.
     */
    public void unshuffle() {
        if (originalOrder == null) {
            return;
        }
        Track current = getCurrentTrack();
        tracks.clear();
        tracks.addAll(originalOrder);
        originalOrder = null;
        int index = current == null ? -1 : tracks.indexOf(current);
        // A current track missing from the queued order falls back to the first track.
        currentIndex = index >= 0 ? index : 0;
        notifyChanged();
    }

    private void notifyChanged() {
        // Runs after edits of the tracks only, never after navigation, so the listener
        // (PlayerService saving the queue) hears only real changes to the list.
        if (listener != null) {
            listener.onQueueChanged(this);
        }
    }
}
