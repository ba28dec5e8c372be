/*
 * Device helpers: screen size read from the current display metrics, permission checks passed to
 * PermissionUtils, external storage state, hiding the soft keyboard and a telephony feature check.
 */
package com.obbetix.mzlibs.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obbetix.eim.common.MuzhiApplication;
import com.obbetix.photopicker.util.PermissionUtils;

public class DeviceUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean hasPermission(Context context, String permission) {
        // Both permission methods make the same PermissionUtils call, so they always give the same
        // answer.
        return PermissionUtils.hasPermission(context, permission);
    }

    public static boolean checkPermission(Context context, String permission) {
        return PermissionUtils.hasPermission(context, permission);
    }

    public static boolean hasSdCard() {
        // Only MEDIA_MOUNTED counts, so storage that is mounted read-only gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Hides the soft keyboard opened for the window the view is in.
     */
    public static void hideSoftInput(View view) {
        // Any view attached to the window will do, because its window token picks the window whose
        // keyboard is hidden; call it once the view is attached, since a detached view has no
        // token.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Whether the device can make phone calls.
     */
    public static boolean isPhoneAvailable() {
        // Reports whether the system declares the telephony feature. It says nothing about whether
        // a SIM is present or a network can be reached.
        return MuzhiApplication.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}
