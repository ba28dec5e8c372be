/*
 * Shows a toast at once; the two-argument forms use the short duration.
 */
package com.obbetix.mzlibs.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG.
     */
    public static void show(Context context, String msg, int duration) {
        // makeText and show run together, so each call creates and shows a new toast.
        Toast.makeText(context, msg, duration).show();
    }
}
