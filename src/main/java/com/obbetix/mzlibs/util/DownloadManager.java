/*
 * Streams the body of an HTTP GET into a file through one shared OkHttpClient. download enqueues
 * the request, OkHttp's callback thread writes the body chunk by chunk, and each running total is
 * posted to the listener through a main-looper Handler. A final call with done set follows, so
 * listener calls arrive on the main thread in the order they were posted.
 */
package com.obbetix.mzlibs.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import timber.log.Timber;

/**
 * Downloads a URL into a file on OkHttp's threads and reports the progress on the main thread; the
 * last call has done set. A failed download is logged and reports nothing more.
 */
public class DownloadManager {
    /**
     * Created on the first getInstance call; the method is synchronized so that concurrent first
     * calls share one instance.
     */
    private static DownloadManager instance;

    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so progress reaches the listener on the UI thread whichever thread
     * reads the body.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void download(String url, final File target, final ProgressListener listener) {
        // enqueue returns at once; both callbacks below run on OkHttp worker threads, not on the
        // caller's thread.
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Timber.e(e, "download# %s", call.request().url());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // On a non-2xx status the body is closed unread and the listener is never called.
                if (!response.isSuccessful()) {
                    Timber.e("download# %s: %d", call.request().url(), response.code());
                    response.close();
                    return;
                }
                // OkHttp gives -1 when the server sends no length, so total can be -1 in every
                // progress call.
                long total = response.body().contentLength();
                long current = 0;
                byte[] buffer = new byte[8192];
                InputStream in = response.body().byteStream();
                // Opening the stream truncates any existing file at target.
                FileOutputStream out = new FileOutputStream(target);
                try {
                    int read;
                    // Each read fills at most 8192 bytes and is followed by one progress post. A
                    // 20000-byte body read in full chunks posts 8192, 16384 and 20000, and the
                    // done call then repeats 20000.
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        current += read;
                        post(listener, current, total, false);
                    }
                } finally {
                    // File and response are closed even when a read or write throws; in that case
                    // the done call below is skipped.
                    out.close();
                    response.close();
                }
                post(listener, current, total, true);
            }
        });
    }

    private void post(final ProgressListener listener, final long current, final long total, final boolean done) {
        // current, total and done are captured per call, so each queued Runnable reports its own
        // snapshot.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(current, total, done);
            }
        });
    }

    public interface ProgressListener {
        void onProgress(long current, long total, boolean done);
    }
}
