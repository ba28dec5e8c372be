/*
 * Builds a small progress dialog in code: a spinner above a message text in a padded vertical
 * layout. The constructor ends by applying the given message, and the three setters return the
 * dialog for chaining.
 */
package com.obbetix.mzlibs.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框: a spinner with an optional message under it. An empty or null message hides the
 * text.
 */
public class LoadingDialog extends Dialog {

    private TextView messageView;

    public LoadingDialog(Context context, String message) {
        super(context);
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 24 dp of padding around the content, and half of that between the spinner and the text.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, padding / 2, 0, 0);
        content.addView(messageView);
        setContentView(content);
        // Called last because setMessage needs messageView to exist.
        setMessage(message);
    }

    public LoadingDialog setMessage(String message) {
        messageView.setText(message);
        // GONE rather than INVISIBLE, so an empty message leaves no blank gap under the spinner.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        return this;
    }

    public LoadingDialog setLoadingText(String message) {
        return setMessage(message);
    }

    public LoadingDialog withMessage(String message) {
        return setMessage(message);
    }
}
