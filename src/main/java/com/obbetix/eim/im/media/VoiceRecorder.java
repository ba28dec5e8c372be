/*
 * Records microphone audio as AAC in an MPEG-4 container, writing each take to a new temp file in
 * the app's audio cache directory through one shared instance. startRecording() replaces any
 * earlier take via setupRecorder() and discard(), starts the recorder, and can feed amplitude
 * levels to a Handler from a thread that runs while the recording flag is set. stop() ends the
 * take and returns its length in seconds or -1, and discard() drops the take and its file. The
 * recorder, output file, flag and start time are shared by these calls.
 */
package com.obbetix.eim.im.media;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.obbetix.mzlibs.util.CacheDirUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;

public class VoiceRecorder {

    private static final String tag = VoiceRecorder.class.getSimpleName();

    private static VoiceRecorder instance;

    /**
     * 录音开始时间
     */
    private long startTime;
    private MediaRecorder recorder;
    private boolean recording = false;
    private File outputFile;
    private Context appContext;

    private VoiceRecorder() {
    }

    public static VoiceRecorder getInstance() {
        if (instance == null) {
            synchronized (VoiceRecorder.class) {
                if (instance == null) {
                    instance = new VoiceRecorder();
                }
            }
        }
        return instance;
    }

    public String startRecording(Context context, final Handler handler) {
        // Stored before setupRecorder(), which needs it to find the cache directory.
        appContext = context.getApplicationContext();
        try {
            setupRecorder();
            recorder.prepare();
            // Set only after prepare() succeeds, so on IOException the flag stays false and the
            // amplitude thread ends at once.
            recording = true;
            recorder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (handler != null) {
            // Sends the peak amplitude of this recording's recorder to the handler about every 100
            // ms, as the message's what field, until recording is cleared by stop() or discard(),
            // or the recorder is released under it.
            final MediaRecorder polled = recorder;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (recording) {
                            Message msg = handler.obtainMessage(polled.getMaxAmplitude());
                            handler.sendMessage(msg);
                            SystemClock.sleep(100);
                        }
                    } catch (IllegalStateException e) {
                        // stop() or discard() released the recorder while this loop ran
                    }
                }
            }).start();

        }
        // Taken after start() returns; stop() measures the duration from it.
        startTime = new Date().getTime();
        // Null when the temp file could not be created.
        return outputFile == null ? null : outputFile.getAbsolutePath();
    }

    public void discard() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception ex) {
                Log.e(tag, "discardRecording# " + ex);
            }
            recorder.release();
            recorder = null;
            // The file is deleted only while a recorder exists; after a successful stop() has
            // dropped the recorder, discard() keeps the file.
            if (outputFile != null && outputFile.exists() && !outputFile.isDirectory()) {
                outputFile.delete();
            }
        }
        recording = false;
    }

    public long stop() {
        if (recorder != null) {
            try {
                recording = false;
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            } finally {
                // Released even when stop() fails; the reference is kept then, so a later
                // discard() still deletes the broken file.
                recorder.release();
            }
            recorder = null;
            // A missing or zero-length output counts as failure and returns -1; an empty file is
            // deleted first.
            if (outputFile == null || !outputFile.exists() || !outputFile.isFile()) {
                return -1;
            }
            if (outputFile.length() == 0) {
                outputFile.delete();
                return -1;
            }
            // Whole seconds, truncated: a take of 2,999 ms returns 2, and one under a second
            // returns 0.
            long endTime = new Date().getTime();

            // 返回录音时长（秒）
            return (endTime - startTime) / 1000;
        }
        return -1;
    }

    public boolean isRecording() {
        return recording;
    }

    public String getOutputPath() {
        return (outputFile == null ? null : outputFile.getAbsolutePath());
    }

    private void setupRecorder() {
        // Stops and releases any previous recorder and deletes its file before a new one is built.
        discard();
        recorder = new MediaRecorder();
        recorder.setAudioChannels(1);  //单声道
        // MediaRecorder needs the source set before the output format, and the format before the
        // encoder, so this order must be kept.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        try {
            // A random UUID name keeps takes apart; the .mp3 suffix is only a name and does not
            // change the MPEG-4/AAC content.
            outputFile = File.createTempFile(UUID.randomUUID().toString(), ".mp3", CacheDirUtils.getDir(appContext, "audio"));
        } catch (Exception e) {
            Log.e(tag, "setupMediaRecorder# create temp file fail " + e);
            outputFile = null;
            // With no file, no output path is set and startRecording() returns null.
            return;
        }
        Log.d(tag, "setupMediaRecorder# temp file: " + outputFile.getAbsolutePath());
        recorder.setOutputFile(outputFile.getAbsolutePath());
    }
}
