/*
 * Tracks a failed flag for each page load inside the one WebViewClient set in the constructor.
 * onPageStarted clears the flag, onReceivedError sets it, and onPageFinished reports it to the
 * listener. With no listener set, pages still load and nothing is reported.
 */
package com.obbetix.mzlibs.hybrid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView for pages embedded in the app screens: JavaScript on, links stay in this view, and the
 * load listener hears -1 when the page failed, 1 when it loaded.
 */
public class MZWebView extends WebView {
    private OnLoadListener onLoadListener;
    private boolean failed;

    public MZWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public MZWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the address in this view and returning true keeps navigation here,
                // instead of handing the link to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                // Cleared at each new start, so an error from the previous page does not mark this
                // one as failed.
                failed = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any error reported between start and finish marks the whole load as failed.
                failed = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (onLoadListener != null) {
                    // onPageFinished still runs after a failed load, so the listener hears -1
                    // rather than nothing.
                    onLoadListener.onLoad(failed ? -1 : 1);
                }
            }
        });
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.onLoadListener = listener;
    }

    public interface OnLoadListener {
        void onLoad(int state);
    }
}
