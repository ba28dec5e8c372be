package com.obbetix.photopicker.util;

import android.app.Activity;
import android.view.WindowManager;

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

    private static long lastDoubleClickTime;

    /**
     * True for a click within 500ms of the previous one (any click, accepted or not).
     */
    public synchronized static boolean isFastDoubleClick() {
        long currentTime = System.currentTimeMillis();
        boolean isFastDoubleClick = currentTime - lastDoubleClickTime < 500;
        lastDoubleClickTime = currentTime;
        return isFastDoubleClick;
    }

    /**
     * Whether the activity's window has FLAG_FULLSCREEN set.
     */
    public static boolean isFullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }
}
