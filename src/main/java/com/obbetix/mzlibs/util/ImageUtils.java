package com.obbetix.mzlibs.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

public class ImageUtils {
    private static final int MAX_SIDE = 1280;

    /**
     * Writes src to dest as a JPEG of the given quality (0-100), halving its size until the longer
     * side is at most 1280 px. A failure is logged and leaves dest unwritten.
     */
    public static void compressImage(String src, String dest, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Only the size is read here; no pixels are decoded.
        BitmapFactory.decodeFile(src, options);
        int sample = 1;
        // Integer division, e.g. 4000x3000: 4000/2 = 2000, 4000/4 = 1000 ≤ 1280, so sample 4
        // decodes 1000x750. An unreadable file reports -1 and stays at 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) {
            Timber.e("compressImage# cannot decode %s", src);
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Timber.e(e, "compressImage# %s", dest);
        } finally {
            // Recycled even when writing fails; the bitmap is unusable after this.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
