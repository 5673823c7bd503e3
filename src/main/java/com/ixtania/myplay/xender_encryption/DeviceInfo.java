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
}
