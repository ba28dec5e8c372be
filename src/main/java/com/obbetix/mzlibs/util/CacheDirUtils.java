package com.obbetix.mzlibs.util;

import android.content.Context;

import java.io.File;

/**
 * Named folders in the app's cache ("photo", "audio", "video", "responses"...), on external storage
 * when there is one. The folder is created if missing.
 */
public class CacheDirUtils {

    public static File getCacheDir(Context context, String name) {
        File root = context.getExternalCacheDir();
        // getExternalCacheDir gives null when external storage is unavailable; the internal cache
        // is the fallback.
        if (root == null) {
            root = context.getCacheDir();
        }
        File dir = new File(root, name);
        // mkdirs returns false when the folder already exists, which is the usual case here.
        dir.mkdirs();
        return dir;
    }

    public static File getCacheSubDir(Context context, String name) {
        return getCacheDir(context, name);
    }

    public static File getDir(Context context, String name) {
        return getCacheDir(context, name);
    }
}
