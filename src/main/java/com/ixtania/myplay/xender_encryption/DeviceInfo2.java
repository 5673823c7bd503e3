/*
 * Builds a readable device name from Build.MANUFACTURER and Build.MODEL, upper-casing only the
 * first character of the result and leaving the rest unchanged.
 */
package com.ixtania.myplay.xender_encryption;

import android.os.Build;

public class DeviceInfo2 {

    /**
     * Returns the consumer friendly device name
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive: maker "abc" with model "abc X1" gives "Abc X1", while
        // model "Phone 5" gives "Abc Phone 5".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
