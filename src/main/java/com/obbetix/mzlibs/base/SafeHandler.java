package com.obbetix.mzlibs.base;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler bound to the main looper, so the callback may touch views whichever thread creates or
 * posts to it. The callback is held strongly: callers pass anonymous callbacks kept nowhere else.
 */
public class SafeHandler extends Handler {

    public SafeHandler(Handler.Callback callback) {
        // The main looper, not the creating thread's, decides where the callback runs.
        super(Looper.getMainLooper(), callback);
    }
}
