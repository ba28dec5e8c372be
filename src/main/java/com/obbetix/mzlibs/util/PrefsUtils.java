package com.obbetix.mzlibs.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Values in the app's default shared preferences.
 */
public class PrefsUtils {

    public static String getString(Context context, String key, String defValue) {
        // A missing key gives defValue; a non-string value stored under key throws
        // ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }
}
