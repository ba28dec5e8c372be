/*
 * Reports whether the app currently holds one named runtime permission, using the support
 * library's ContextCompat check.
 */
package com.obbetix.photopicker.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * @description 检查权限工具类
 */

public class PermissionUtils {


    public static boolean hasPermission(Context context, String permission) {

        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
