/*
 * Holds a span of release years read from "start" and "end". It also gives static defaults that
 * fix the era slider's range, from 1950 to the current year, with 2000 as the year where its steps
 * change. formatYear and getLabel turn years into the text the slider shows.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A span of release years.
 */
public class Era {

    @Expose
    @SerializedName("start")
    private int start;

    @Expose
    @SerializedName("end")
    private int end;

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    /** The first year the era slider offers. */
    private static final int DEFAULT_FROM = 1950;
    /** From this year on the slider moves year by year; before it, decade by decade. */
    private static final int DEFAULT_MIDDLE = 2000;

    /** The span from the first year to the last, both included. */
    public Era(int start, int end) {
        this.start = start;
        this.end = end;
    }

    /** The first year the era slider offers. */
    public static int getDefaultFrom() {
        return DEFAULT_FROM;
    }

    /** The year from which the era slider moves year by year. */
    public static int getDefaultMiddle() {
        return DEFAULT_MIDDLE;
    }

    /** The last year the era slider offers: the current year. */
    public static int getDefaultTo() {
        // The year is read from the default calendar on every call, so the upper bound moves when
        // the year turns.
        return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
    }

    /** A year as the slider shows it: "1970s" for a decade before the middle year, else "2005". */
    public static String formatYear(int year) {
        // The year is not rounded to a decade: 1970 gives "1970s" and 1975 gives "1975s". 2000
        // gives "2000" because the test is strictly below the middle year.
        return year < DEFAULT_MIDDLE ? year + "s" : String.valueOf(year);
    }

    /** The span as text, "1970s - 2005", or one year alone when both ends are the same. */
    public String getLabel() {
        // Example: Era(2010, 2010) gives just "2010", and Era(1980, 2001) gives "1980s - 2001".
        return start == end ? formatYear(start) : formatYear(start) + " - " + formatYear(end);
    }
}
