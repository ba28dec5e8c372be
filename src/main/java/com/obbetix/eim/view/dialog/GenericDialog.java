/*
 * Reusable dialog with an optional title and icon, a message, a replaceable content area and up to
 * two buttons. The constructor inflates dialog_generic, caches the views and sends both button
 * clicks to onClick, which forwards them to the listeners stored by the latest configure.
 * configure sets the title, icon, message and buttons in one call and returns the dialog for
 * chaining. Subclasses put their own layout in the content area with setContent and restyle the
 * protected layouts. setWindowGravity places the window and stretches the content to full screen
 * width when it is anchored to the bottom.
 */
package com.obbetix.eim.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetix.eim.R;
import com.obbetix.eim.view.ScrollingTextView;

public class GenericDialog extends Dialog implements View.OnClickListener {
    /**
     * Kept for inflating content, reading drawables and getting the window service.
     */
    protected Context context;

    private View contentLine;
    private TextView titleView, messageView;
    private Button leftButton, rightButton;
    private View dividerView;

    private DialogInterface.OnClickListener leftListener, rightListener;

    /**
     * Protected so subclasses can restyle the root, content and bottom areas; SimpleListDialog
     * replaces their backgrounds.
     */
    protected LinearLayout rootLayout, contentLayout, bottomLayout;

    public GenericDialog(Context context) {
        super(context, R.style.BaseDialogStyle);

        this.context = context;

        setContentView(R.layout.dialog_generic);

        bindViews();
        bindListeners();

        // By default the dialog can be cancelled with back and by touching outside.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void bindListeners() {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

    }

    private void bindViews() {
        rootLayout = findViewById(R.id.dialog_generic_layout_root);
        titleView = (ScrollingTextView) findViewById(R.id.dialog_generic_tv_title);
        contentLayout = findViewById(R.id.dialog_generic_layout_content);
        messageView = findViewById(R.id.dialog_generic_tv_message);
        contentLine = findViewById(R.id.dialog_generic_view_contentline);
        bottomLayout = findViewById(R.id.dialog_generic_layout_bottom);
        leftButton = findViewById(R.id.dialog_generic_btn_left);
        rightButton = findViewById(R.id.dialog_generic_btn_right);
        dividerView = findViewById(R.id.dialog_generic_view_divider1);

        rootLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Inflated with a null parent, so layout_ attributes on the new layout's root are ignored. Any
     * earlier children are removed first, so the content area holds one custom view at a time.
     */
    void setContent(int layoutId) {
        View view =
                LayoutInflater.from(context).inflate(layoutId, null);

        if (contentLayout.getChildCount() > 0)
            contentLayout.removeAllViews();

        contentLayout.addView(view);
    }

    public GenericDialog configure(CharSequence title,
                                   CharSequence message,
                                   CharSequence leftButtonText,
                                   DialogInterface.OnClickListener onLeftButtonClickListener) {
        // Single-button form: no icon and no right button, so the right button and the divider end
        // up hidden.
        return configure(title, 0, message, leftButtonText, onLeftButtonClickListener, null, null);
    }

    public GenericDialog configure(CharSequence title,
                                   CharSequence message,
                                   CharSequence leftButtonText,
                                   DialogInterface.OnClickListener onLeftButtonClickListener,
                                   CharSequence rightButtonText,
                                   DialogInterface.OnClickListener onRightButtonClickListener) {
        return configure(title, 0, message, leftButtonText,
                onLeftButtonClickListener, rightButtonText, onRightButtonClickListener);
    }

    public GenericDialog configure(CharSequence title,
                                   @DrawableRes int iconRes,
                                   CharSequence message,
                                   CharSequence leftButtonText,
                                   DialogInterface.OnClickListener onLeftButtonClickListener,
                                   CharSequence rightButtonText,
                                   DialogInterface.OnClickListener onRightButtonClickListener) {
        setTitle(title);
        setTitleIcon(iconRes);
        setMessage(message);
        // The bottom bar is hidden first and shown again by bindButton when any button gets both
        // text and a listener. Example: a left text and listener with no right listener gives a
        // visible bar, a hidden right button and a hidden divider.
        setBottomVisibility(View.GONE);

        setLeftButton(leftButtonText, onLeftButtonClickListener);
        setRightButton(rightButtonText, onRightButtonClickListener);
        // The divider between the buttons is hidden whenever there is no right listener.
        if (onRightButtonClickListener == null)
            dividerView.setVisibility(View.GONE);

        setCancelable(false);
        setCanceledOnTouchOutside(true);

        return this;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Only null hides the title; an empty string still leaves the view visible.
        if (title == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public void setMessage(CharSequence message) {
        if (message == null) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    private void setTitleIcon(@DrawableRes int iconRes) {
        // 0 means no icon, and in that case the title's existing compound drawables are left
        // unchanged.
        if (iconRes != 0) {
            Drawable drawable = context.getResources().getDrawable(iconRes);
            if (drawable != null) {
                // setCompoundDrawables draws nothing without bounds, so they are set to the
                // drawable's minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                titleView.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

    private void setLeftButton(CharSequence buttonText, DialogInterface.OnClickListener listener) {
        bindButton(leftButton, buttonText, listener);
        leftListener = listener;
    }

    private void setRightButton(CharSequence buttonText, DialogInterface.OnClickListener listener) {
        bindButton(rightButton, buttonText, listener);
        rightListener = listener;
    }

    private void bindButton(Button button,
                            CharSequence title,
                            DialogInterface.OnClickListener listener) {
        // A button is shown only when it has both text and a listener, so text with a null
        // listener still hides it.
        if (title == null || listener == null) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(title);
            button.setVisibility(View.VISIBLE);
            // Any button shown makes the bottom bar visible, which undoes the GONE set by
            // configure.
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setBottomVisibility(int visibility) {
        bottomLayout.setVisibility(visibility);
    }

    public void setWindowGravity(int gravity) {
        Window window = getWindow();

        if (window != null)
            window.setGravity(gravity);

        // A dialog anchored to the bottom spans the full screen width
        if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            rootLayout.setMinimumWidth(dm.widthPixels);
        } else {
            // Clearing the minimum width lets a dialog that was bottom-anchored before shrink back
            // to its content.
            rootLayout.setMinimumWidth(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_generic_btn_left:
                if (leftListener != null)
                    leftListener.onClick(this, 0);
                break;

            case R.id.dialog_generic_btn_right:
                if (rightListener != null)
                    rightListener.onClick(this, 2);
                break;
        }
    }
}
