/*
 * Compares ProfileTracker.parseDate with a SimpleDateFormat at minute precision in the default
 * time zone. A date alone parses to midnight, and a date with "T", hours and minutes keeps that
 * time. A day-first date or null gives null, not an exception.
 */
package com.ixtania.myplay.activity.util.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class ProfileTrackerTest {

    @Test
    public void datesParseWithOrWithoutTimeAndBadOnesGiveNull() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals(format.parse("1990-07-21 00:00"), ProfileTracker.parseDate("1990-07-21"));
        assertEquals(format.parse("1990-07-21 18:30"), ProfileTracker.parseDate("1990-07-21T18:30"));
        assertNull(ProfileTracker.parseDate("21/07/1990"));
        assertNull(ProfileTracker.parseDate(null));
    }
}
