/*
 * Checks PlayQueue's rules on small queues of tracks numbered by id, and the video queue that
 * PlayerManager and VideoQueueManager share. Each queue test builds a PlayQueue from a track list
 * and a start index. It then calls navigation or editing methods and reads back the current index
 * and track after each step. The video test works on static state, so it clears the shared queue
 * first and relies on each manager seeing every change the other makes.
 */
package com.ixtania.myplay.activity.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The player's queue rules: next and previous with and without wrap (repeat all), the current
 * track kept through removals, moves, shuffle and unshuffle, updates keeping the queued tag, and
 * the video queue shared by PlayerManager and VideoQueueManager.
 */
public class PlayQueueTest {

    /**
     * Builds tracks titled "t" plus the id, with the id set, in the order given; the assertions
     * compare these ids.
     */
    private static List<Track> tracks(long... ids) {
        List<Track> list = new ArrayList<Track>();
        for (long id : ids) {
            Track track = new Track("t" + id);
            track.setId(id);
            list.add(track);
        }
        return list;
    }

    /**
     * Builds a video MediaItem that differs from the others built here only by its id and its
     * title "v" plus the id.
     */
    private static MediaItem video(long id) {
        return new MediaItem(id, "v" + id, null, null, null, null, "video", 0, 0, null);
    }

    @Test
    public void nextAndPreviousWrapOnlyWhenAsked() {
        // Starts on the last of three tracks (index 2, id 3), so without wrap there is no next:
        // next(false) returns null and leaves the index at 2. next(true) wraps to id 1 at index 0,
        // and from there previous(true) wraps back to id 3.
        PlayQueue queue = new PlayQueue(tracks(1, 2, 3), 2, null);
        assertFalse(queue.hasNext());
        assertNull(queue.next(false));
        assertEquals(2, queue.getCurrentIndex());
        assertEquals(1, queue.next(true).getId());
        assertFalse(queue.hasPrevious());
        assertNull(queue.previous(false));
        assertEquals(3, queue.previous(true).getId());
        // A queue built from a null list reports -1 for the next index even with wrap.
        assertEquals(-1, new PlayQueue(null, 0, null).getNextIndex(true));
    }

    @Test
    public void currentTrackStaysThroughRemovalsAndMoves() {
        final int[] changes = {0};
        // The listener counts change notifications: five edits follow and the count ends at 5, so
        // each call fires exactly one, including removeTracks with two ids.
        PlayQueue queue = new PlayQueue(tracks(1, 2, 3, 4, 5), 2, new PlayQueue.QueueListener() {
            @Override
            public void onQueueChanged(PlayQueue q) {
                changes[0]++;
            }
        });
        // Trace: [1,2,3,4,5] with id 3 current; removing index 0 gives [2,3,4,5], and the current
        // index shifts down to 1 with the track.
        queue.remove(0);
        assertEquals(3, queue.getCurrentTrack().getId());
        // Moving the current track itself from 1 to 3 gives [2,4,5,3], and the index follows it to
        // 3.
        queue.move(1, 3);
        assertEquals(3, queue.getCurrentTrack().getId());
        assertEquals(3, queue.getCurrentIndex());
        // Moving another track, id 2, from 0 to 2 gives [4,5,2,3]; id 3 stays current.
        queue.move(0, 2);
        assertEquals(3, queue.getCurrentTrack().getId());
        // Removing ids 3 and 5 also takes out the current track, leaving [4,2]; id 2 is expected
        // to become current.
        queue.removeTracks(Arrays.asList(3L, 5L));
        assertEquals(2, queue.size());
        assertEquals(2, queue.getCurrentTrack().getId());
        // Removing the current track again leaves [4], and id 4 becomes current.
        queue.remove(queue.getCurrentIndex());
        assertEquals(4, queue.getCurrentTrack().getId());
        assertEquals(5, changes[0]);
    }

    @Test
    public void shuffleStartsWithCurrentAndUnshuffleRestoresOrder() {
        // Six tracks starting at index 3, so id 4 is current before the shuffle.
        PlayQueue queue = new PlayQueue(tracks(1, 2, 3, 4, 5, 6), 3, null);
        // Shuffling moves the current track to index 0 and only reorders, so the set of ids stays
        // 1 to 6.
        queue.shuffle();
        assertTrue(queue.isShuffled());
        assertEquals(0, queue.getCurrentIndex());
        assertEquals(4, queue.getCurrentTrack().getId());
        HashSet<Long> ids = new HashSet<Long>();
        for (Track track : queue.getTracks()) {
            ids.add(track.getId());
        }
        assertEquals(new HashSet<Long>(Arrays.asList(1L, 2L, 3L, 4L, 5L, 6L)), ids);
        // Steps on in shuffled order, then adds id 7 while shuffled. Unshuffle must restore the
        // original order with 7 at the end and keep the very same Track object current, not merely
        // one with its id.
        queue.next(false);
        Track current = queue.getCurrentTrack();
        queue.addTracks(tracks(7));
        queue.unshuffle();
        assertFalse(queue.isShuffled());
        assertSame(current, queue.getCurrentTrack());
        long[] order = new long[queue.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = queue.getTrack(i).getId();
        }
        assertEquals("[1, 2, 3, 4, 5, 6, 7]", Arrays.toString(order));
    }

    @Test
    public void insertNextAndUpdateKeepTheQueuedTag() {
        // Starts at id 1 and tags id 2 at index 1; insertNext puts id 9 right after the current
        // track, giving [1,9,2], so id 2 moves to index 2.
        PlayQueue queue = new PlayQueue(tracks(1, 2), 0, null);
        queue.getTrack(1).setTag("playlist");
        queue.insertNext(tracks(9));
        assertEquals(9, queue.peekNext(false).getId());
        // The update is a new Track with id 2 and no tag; updateTrack matches it by id, takes its
        // title and keeps the queued track's tag.
        Track update = tracks(2).get(0);
        update.setTitle("new title");
        queue.updateTrack(update);
        assertEquals("new title", queue.getTrack(2).getTitle());
        assertEquals("playlist", queue.getTrack(2).getTag());
    }

    @Test
    public void videoQueueIsSharedAndRemovalKeepsCurrent() {
        // The video queue is static and outlives a test, so it is cleared before use.
        VideoQueueManager.clearQueue();
        VideoQueueManager.addVideos(Arrays.asList(video(1), video(2), video(3)));
        // Setting position 2 through VideoQueueManager makes video 3 PlayerManager's current item;
        // at the end of the queue there is no next video.
        VideoQueueManager.getInstance().setCurrentPosition(2);
        assertEquals(3, PlayerManager.getCurrentItem().getId());
        assertNull(PlayerManager.getNextVideo());
        // Removing index 0 gives [2,3]. A freshly built video with id 3 is found at index 1, so
        // the lookup does not depend on the same instance, and id 3 stays current.
        PlayerManager.removeAt(0);
        assertEquals(1, PlayerManager.indexOfVideo(video(3)));
        assertEquals(3, PlayerManager.getCurrentItem().getId());
        // An index past the end leaves the shared position at 1, the current video's index after
        // the removal.
        PlayerManager.getInstance().setCurrentIndex(7);
        assertEquals(1, VideoQueueManager.getInstance().getCurrentPosition());
        // Clearing through PlayerManager empties the queue that VideoQueueManager reads.
        PlayerManager.clearQueue();
        assertNull(VideoQueueManager.getVideo(0));
    }
}
