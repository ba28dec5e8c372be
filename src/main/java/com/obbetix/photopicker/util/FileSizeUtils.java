/*
 * Turns a byte count into a readable size string using the platform Formatter and the context's
 * locale.
 */
package com.obbetix.photopicker.util;

import android.content.Context;
import android.text.format.Formatter;

/**
 * @description 文件大小格式化工具类
 */

public class FileSizeUtils {

    private static final String TAG = FileSizeUtils.class.getSimpleName();

    public static String formatFileSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }
}
