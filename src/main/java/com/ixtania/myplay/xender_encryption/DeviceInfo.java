/*
 * Exposes raw android.os.Build fields and builds a readable device name from the manufacturer and
 * model.
 */
package com.ixtania.myplay.xender_encryption;

public class DeviceInfo {
    public static final String getModel() {
        return android.os.Build.MODEL;
    }

    ;

    public static final String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    ;

    public static final String getDevice() {
        return android.os.Build.DEVICE;
    }

    ;

    public static final String getProduct() {
        return android.os.Build.PRODUCT;
    }

    ;

    /**
     * Returns the consumer friendly device name
     */
    public static String getDeviceName() {
        // If the model starts with the manufacturer (checked case-sensitively), only the model is
        // used. With manufacturer "acme", model "acme X1" gives "Acme X1", and model "X1" also
        // gives "Acme X1".
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Null or empty input yields ""; only the first character is upper-cased and the rest is kept
     * as is.
     */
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
