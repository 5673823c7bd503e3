// Stands in for the Appboy SDK's com.appboy.enums.Month; the SDK is not served.
package com.appboy.enums;

public enum Month {
    JANUARY, FEBRUARY, MARCH, APRIL, MAY, JUNE, JULY, AUGUST, SEPTEMBER, OCTOBER, NOVEMBER, DECEMBER;

    /**
     * The month for a 0-based index (0 is JANUARY); null outside 0..11.
     */
    public static Month getMonth(int index) {
        return index >= 0 && index < 12 ? values()[index] : null;
    }
}
