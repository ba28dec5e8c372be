/*
 * Shows a short-duration Toast with the given text.
 */
package com.obbetix.photopicker.util;

import android.content.Context;
import android.widget.Toast;

/**
 * @description Toast 工具类
 */

public class ToastUtils {

    public static void showToast(Context context, String msg) {

        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
