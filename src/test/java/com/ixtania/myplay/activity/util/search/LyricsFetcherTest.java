/*
 * Feeds lyrics text with time tags such as [mm:ss.xx] to LyricsFetcher and checks the LyricLine
 * list it returns, and checks isTimed.
 */
package com.ixtania.myplay.activity.util.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

public class LyricsFetcherTest {

    @Test
    public void timedLinesAreReadInTimeOrderWithEveryTagOfALine() {
        List<LyricLine> lines = new LyricsFetcher().fetchLyrics(
                "[ar:Someone]\n[00:05.5]second\r\n[00:01.20][01:00.123]first and last\n\n");

        assertEquals(3, lines.size());
        // [00:01.20] gives 1200 ms and [00:05.5] gives 5500 ms, so the digits are a decimal
        // fraction of a second. [01:00.123] gives 60123 ms. The list is sorted by time, not by
        // input order.
        assertEquals(1200, lines.get(0).timestamp);
        assertEquals("first and last", lines.get(0).text);
        assertEquals(5500, lines.get(1).timestamp);
        assertEquals("second", lines.get(1).text);
        assertEquals(60123, lines.get(2).timestamp);
    }

    @Test
    public void plainTextHasNoTimedLines() {
        // Text whose only tag is a metadata tag gives null, not an empty list, and so does null.
        // isTimed accepts a time tag without a fraction on any line.
        assertNull(new LyricsFetcher().fetchLyrics("just words\n[ti:title]"));
        assertNull(new LyricsFetcher().fetchLyrics(null));
        assertFalse(LyricsFetcher.isTimed("just words"));
        assertTrue(LyricsFetcher.isTimed("intro\n[00:12]words"));
    }
}
