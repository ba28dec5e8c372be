package com.obbetix.mzlibs.util;

import android.os.Build;

/**
 * Camera settings of devices that need fixed values.
 */
public class DeviceConfig {
    /** Preview size used on those devices. */
    public static final int DEFAULT_WIDTH = 640;
    public static final int DEFAULT_HEIGHT = 480;

    /**
     * Devices of the D2 line do not report usable preview sizes.
     */
    public static boolean isD2Device() {
        // Matches any model name containing "d2" in any letter case.
        return Build.MODEL != null && Build.MODEL.toUpperCase().contains("D2");
    }
}
