package com.obbetix.mzlibs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 弹幕层: the transparent layer laid over the player; a tap on it shows the play controls.
 */
public class DanmakuWrapperView extends FrameLayout {

    public DanmakuWrapperView(Context context) {
        this(context, null);
    }

    public DanmakuWrapperView(Context context, AttributeSet attrs) {
        // Nothing beyond FrameLayout is set up here; any tap handling comes from a listener set on
        // it.
        super(context, attrs);
    }
}
