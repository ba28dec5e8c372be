/*
 * Text field with a tappable icon at its end. In clear mode the icon appears while there is text
 * and empties the field when tapped. In password mode it is always shown and switches the password
 * between hidden and visible. A text watcher updates the icon as the user types, and onTouchEvent
 * turns touches near the end edge into icon clicks. endDrawable holds the icon currently set, and
 * its bounds define the tap zone.
 */
package com.obbetix.eim.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.obbetix.eim.R;

public class MZEditText extends EditText {

    private static final int PASSWORD_MODE = 0;           // 密码(有清除和密码明文切换)

    /**
     * Any value other than PASSWORD_MODE, including this default of 1, means clear mode.
     */
    private int inputMode = 1;
    private int hideIconRes = R.drawable.pwd_invisible;
    private int showIconRes = R.drawable.pwd_visible;
    private int clearIconRes = R.drawable.btn_clear;

    private boolean passwordVisible = false;
    /**
     * Extra width added to the left of the icon's own width when testing for icon taps; it is
     * static, so every instance shares it.
     */
    private static int clearZoneWidth = 50;
    private Drawable endDrawable;

    public MZEditText(Context context) {
        this(context, null);
    }

    public MZEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MZEditText);
            hideIconRes = array.getResourceId(R.styleable.MZEditText_mzetPwdIcon, hideIconRes);
            // Both icons read the same attribute, so it sets both the show and hide icons.
            showIconRes = array.getResourceId(R.styleable.MZEditText_mzetPwdIcon, showIconRes);
            clearIconRes = array.getResourceId(R.styleable.MZEditText_mzetRemoveIcon, clearIconRes);
            inputMode = array.getInt(R.styleable.MZEditText_mzetInputMode, inputMode);

            array.recycle();
        }
        // Password mode shows its toggle icon at once, even with empty text, since hiding the icon
        // is skipped in that mode.
        if (inputMode == PASSWORD_MODE) {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            setEndDrawableVisible(true);
        }
        // Password input types switch TextView to a monospace face, so the default face is set
        // back here.
        setTypeface((Typeface.DEFAULT));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    setEndDrawableVisible(true);
                } else {
                    setEndDrawableVisible(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (endDrawable == null) {
            return super.onTouchEvent(event);
        }
        boolean eatEvent;
        Rect drawableRect = endDrawable.getBounds();
        // Example with width 600, icon width 48 and right padding 20: zoneStart is 600 - 48 - 50 -
        // 20 = 482, so touches at x 482 or more count as icon taps.
        int zoneStart = getWidth() - drawableRect.width() - clearZoneWidth - getPaddingRight();
        int touchX = (int) event.getX();
        if (touchX >= zoneStart) {
            onEndIconClick();
            event.setAction(MotionEvent.ACTION_CANCEL);
            // The event becomes a cancel and false is returned, so a down in the zone is not
            // consumed and the rest of that gesture is not delivered here.
            eatEvent = false;
        } else {
            eatEvent = super.onTouchEvent(event);
        }
        return eatEvent;
    }

    private void setEndDrawableVisible(boolean visible) {
        if (visible) {
            Drawable drawable;
            if (inputMode == PASSWORD_MODE) {
                if (passwordVisible) {
                    drawable = ContextCompat.getDrawable(getContext(), showIconRes);
                } else {
                    drawable = ContextCompat.getDrawable(getContext(), hideIconRes);
                }
            } else {
                drawable = ContextCompat.getDrawable(getContext(), clearIconRes);
            }
            // Intrinsic bounds are applied here, which gives endDrawable the non-empty bounds that
            // onTouchEvent measures.
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
            endDrawable = drawable;
        } else {
            if (inputMode != PASSWORD_MODE) {   // 不是密码输入框才清除右侧图标
                // This clears all four compound drawables and nulls endDrawable, so onTouchEvent
                // falls back to normal handling.
                setCompoundDrawables(null, null, null, null);
                endDrawable = null;
            }
        }
    }

    private void onEndIconClick() {
        if (inputMode == PASSWORD_MODE) {
            passwordVisible = !passwordVisible;
            updatePasswordInput();

            setEndDrawableVisible(true);   // 刷新密码明文切换图标
        } else {
            // Clearing fires the text watcher with empty text, which removes the clear icon.
            setText("");   // 清空内容
        }
    }

    private void updatePasswordInput() {
        if (inputMode != PASSWORD_MODE) {
            return;
        }
        if (passwordVisible) {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Moves the cursor to the end of the text after the input type changes.
        setSelection(getText().length());
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Only the superclass state is saved; passwordVisible is not part of it.
        return super.onSaveInstanceState();
    }
}
