/*
 * Parses LRC lyric text into LyricLine objects sorted by time. fetchLyrics splits the text into
 * rows and reads the run of time tags at the start of each row through TIME_TAG and toMillis. It
 * then emits one line per tag, every one sharing the row's remaining text. isTimed is a quick
 * check that runs the same pattern over the whole text.
 */
package com.ixtania.myplay.activity.util.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads timed lyrics in the LRC form: lines such as "[01:02.50]text", where one line may carry
 * several time tags. Lines without a time tag ("[ar:...]" headers, blank lines) are skipped.
 */
public class LyricsFetcher {

    /**
     * Minutes take one to three digits and seconds one or two. The fraction is optional and takes
     * one to three digits after either '.' or ':'. Seconds are not range-checked, so "[0:75]"
     * reads as 75 s.
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");

    /** Whether the text holds at least one time-tagged line. */
    public static boolean isTimed(String lyrics) {
        return lyrics != null && TIME_TAG.matcher(lyrics).find();
    }

    /**
     * The timed lines of the lyrics, ordered by time; null when the text is null or holds no
     * time-tagged line.
     */
    public List<LyricLine> fetchLyrics(String lyrics) {
        if (lyrics == null) {
            return null;
        }
        List<LyricLine> lines = new ArrayList<LyricLine>();
        // Rows split on LF or CRLF, so Windows line endings do not leave a stray '\r' in the text.
        for (String row : lyrics.split("\\r?\\n")) {
            Matcher matcher = TIME_TAG.matcher(row);
            List<Long> times = new ArrayList<Long>();
            int textStart = 0;
            // Only tags that start the row and follow one another with no gap count.
            // "[00:01][00:05]hi" gives two lines, both "hi", while in "[00:01]hi [00:05]" the
            // second tag stays in the text.
            while (matcher.find() && matcher.start() == textStart) {
                times.add(toMillis(matcher.group(1), matcher.group(2), matcher.group(3)));
                textStart = matcher.end();
            }
            // A row with no leading tag leaves times empty and adds nothing, whatever its text.
            String text = row.substring(textStart).trim();
            for (long time : times) {
                lines.add(new LyricLine(time, text));
            }
        }
        // Returning null rather than an empty list means callers must null-check even for non-null
        // input.
        if (lines.isEmpty()) {
            return null;
        }
        // Collections.sort is stable, so lines with equal timestamps keep the order they had in
        // the text.
        Collections.sort(lines, new Comparator<LyricLine>() {
            @Override
            public int compare(LyricLine a, LyricLine b) {
                return a.timestamp < b.timestamp ? -1 : (a.timestamp == b.timestamp ? 0 : 1);
            }
        });
        return lines;
    }

    /** "1", "02", "5" → 62 500 ms: a fraction of one or two digits is tenths or hundredths. */
    private static long toMillis(String minutes, String seconds, String fraction) {
        // Minutes may reach 999, and the long arithmetic keeps that far below overflow.
        long millis = (Long.parseLong(minutes) * 60 + Long.parseLong(seconds)) * 1000;
        if (fraction != null) {
            int value = Integer.parseInt(fraction);
            // Three digits are already milliseconds; "50" becomes 500 ms, and "050" becomes 50 ms.
            millis += fraction.length() == 1 ? value * 100 : (fraction.length() == 2 ? value * 10 : value);
        }
        return millis;
    }
}
