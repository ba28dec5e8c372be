package com.obbetix.photopicker.util;

/**
 * @description 判断是否快速点击
 */

public final class ClickUtils {

    /**
     * Shared by every caller across the whole app, not kept per view.
     */
    private static long lastClickTime;

    public synchronized static boolean isFastClick() {

        boolean isFastClick;
        long currentTime = System.currentTimeMillis();

        // Only a click that is not treated as fast updates the timestamp. Repeated taps under
        // 200ms apart are measured from the last accepted click.
        if (currentTime - lastClickTime < 200) {
            isFastClick = true;
        } else {
            lastClickTime = currentTime;
            isFastClick = false;
        }

        return isFastClick;
    }
}
