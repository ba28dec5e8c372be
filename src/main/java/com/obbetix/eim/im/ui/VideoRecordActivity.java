/*
 * Hosts a VideoRecordView and turns a finished recording into a result for the caller. The result
 * holds the video path and duration, plus a 240x320 JPEG thumbnail taken near the start of the
 * clip, with its path, size and file types. On Android M (API 23) and later it asks for camera and
 * microphone permission at start, and hides the recorder if either is denied. The result is set
 * and the activity finished only when a thumbnail could be made; otherwise it logs and stays open.
 */
package com.obbetix.eim.im.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.SupportActivity;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.obbetix.eim.R;
import com.obbetix.eim.im.ui.view.VideoRecordView;
import com.obbetix.mzlibs.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoRecordActivity extends SupportActivity {
    private static final String TAG = VideoRecordActivity.class.getSimpleName();

    private VideoRecordView recordView;

    private static final String[] PERMISSIONS = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_record);

        // Kept in a field so onRequestPermissionsResult() can hide the recorder when a permission
        // is refused.
        recordView = (VideoRecordView) findViewById(R.id.video_recorder);

        setupRecordListener();

        // Runtime permission requests exist only from API 23; older versions grant them at
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            checkPermissions();

        }

    }

    private void setupRecordListener() {

        VideoRecordView recorderView = (VideoRecordView) findViewById(R.id.video_recorder);
        if (recorderView != null) {
            recorderView.setOnVideoRecordingCompleted(new VideoRecordView.VideoRecordingListener() {
                @Override
                public void onRecordingCompleted(Boolean isComplete, String outputPath, long recDuration) {
                    // A recording that did not complete is ignored, and the screen stays up.
                    if (isComplete) {
                        Intent data = new Intent();
                        data.putExtra("extra_video_output_path", outputPath);
                        data.putExtra("extra_video_output_dur", recDuration);
                        Bitmap bitmap = createThumbnail(outputPath);
                        if (bitmap == null) {
                            Log.e(TAG, "to bitmap error");
                        } else {
                            // Swaps every "mp4" in the path for "jpg", so "/cache/v1.mp4" gives
                            // "/cache/v1.jpg" beside the video.
                            String thumbPath = outputPath.replace("mp4", "jpg");
                            saveBitmap(bitmap, new File(thumbPath));
                            data.putExtra("extra_thumb_path", thumbPath);
                            data.putExtra("extra_video_type", "mp4");
                            data.putExtra("extra_thumb_type", "jpg");
                            // The thumbnail's own size is reported, which after the crop in
                            // createThumbnail() is 240 wide and 320 high.
                            data.putExtra("extra_thumb_height", bitmap.getHeight());
                            data.putExtra("extra_thumb_width", bitmap.getWidth());

                            setResult(RESULT_OK, data);
                            finish();
                        }
                    }
                }
            });

        }
    }


    private Bitmap createThumbnail(String videoPath) {
        Bitmap bitmap = null;
        // An empty path or a missing file yields null, which the caller logs as a failure.
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) return bitmap;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        // The time is in microseconds, so this takes a frame at or near 1 ms into the clip.
        bitmap = retriever.getFrameAtTime(1000);
        // 切割指定大小,不足的地方缺失
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, 240, 320, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        try {
            // release() declares IOException on the newer SDKs.
            retriever.release();
        } catch (IOException e) {
            Log.e(TAG, "release: " + e);
        }
        return bitmap;
    }

    private void saveBitmap(Bitmap bitmap, File file) {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // If the file could not be opened, no thumbnail is written, yet the caller still puts its
        // path in the result.
        if (outputStream == null) {
            Log.e(TAG, "file open fail");
        } else {
            // Quality 100 is the highest JPEG setting; flush and close each have their own try, so
            // a failed flush still closes the stream.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            try {
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Check to see we have the necessary permissions for this app, and ask for them if we don't.
     */
    private void checkPermissions() {
        // Starts at PERMISSION_GRANTED (0) and drops to -1 if any permission is missing, so one
        // missing permission requests both.
        int permission = 0;
        for (String p : PERMISSIONS) {
            if (PermissionChecker.checkSelfPermission(this, p) != PermissionChecker.PERMISSION_GRANTED) {
                permission = -1;
            }
        }
        if (permission != PermissionChecker.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 1 is the one checkPermissions() uses.
            case 1:
                // Each denied permission shows its own toast, and either denial hides the
                // recorder.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        if (Manifest.permission.CAMERA.equals(permissions[i])) {
                            ToastUtil.show(getApplicationContext(), "没有权限使用摄像头，请开启摄像头权限");
                            recordView.setVisibility(View.GONE);
                        } else if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                            ToastUtil.show(getApplicationContext(), "没有权限使用录音，请开启录音权限");
                            recordView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
