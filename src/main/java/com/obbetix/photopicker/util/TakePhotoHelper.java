package com.obbetix.photopicker.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照: builds the camera intent that writes into a new file under the app's pictures folder and
 * remembers that file's path, also across a recreation of the activity (saveState/restoreState).
 * The file is handed to the camera through the FileProvider "<package>.fileprovider".
 */
public class TakePhotoHelper {

    private static final String KEY_PHOTO_PATH = "take_photo_current_path";

    private Context context;
    private String currentPhotoPath;

    public TakePhotoHelper(Context context) {
        this.context = context;
    }

    public Intent createTakePhotoIntent() throws IOException {
        // This returns null when external storage is not available. That case becomes the
        // IOException below.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            throw new IOException("no pictures folder");
        }
        // Locale.US keeps the digits ASCII on any device. Names have one-second resolution, in the
        // form IMG_yyyyMMdd_HHmmss.jpg.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        File file = new File(dir, name);
        // The path is remembered before the camera runs, so the file need not exist yet.
        currentPhotoPath = file.getAbsolutePath();

        // This throws IllegalArgumentException if the provider's configured paths do not cover
        // this folder.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // These flags let the camera app write to, and read, the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * Lets the media store index the new photo, so it shows in the albums next time.
     */
    public void onPhotoTaken() {
        if (currentPhotoPath != null) {
            // A null MIME type lets the scanner go by the .jpg extension.
            MediaScannerConnection.scanFile(context, new String[]{currentPhotoPath}, null, null);
        }
    }

    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }

    public void saveState(Bundle outState) {
        // A null path is stored too, and restoreState then restores it as null.
        outState.putString(KEY_PHOTO_PATH, currentPhotoPath);
    }

    public void restoreState(Bundle savedInstanceState) {
        // With no saved bundle or no key, the current path is kept.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_PHOTO_PATH)) {
            currentPhotoPath = savedInstanceState.getString(KEY_PHOTO_PATH);
        }
    }
}
