package com.obbetix.mzlibs.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

public class FileUtils {

    /**
     * The last segment of the path, e.g. "a/b/c.jpg" gives "c.jpg".
     */
    public static String getFileName(String path) {
        // No slash gives the whole path, since lastIndexOf gives -1; a trailing slash gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static boolean fileExists(String path) {
        // Null gives false instead of throwing.
        return path != null && new File(path).exists();
    }

    /**
     * Writes data to the file, replacing it; a failure is logged.
     */
    public static void writeBytes(String path, byte[] data) {
        FileOutputStream out = null;
        try {
            // Truncates an existing file before writing.
            out = new FileOutputStream(path);
            out.write(data);
        } catch (IOException e) {
            Timber.e(e, "writeBytes# %s", path);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
