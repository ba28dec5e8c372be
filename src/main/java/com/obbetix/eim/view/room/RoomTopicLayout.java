/*
 * Inflates the topic section and shows a story object's name as the title with its description
 * below; each setData call simply overwrites both texts.
 */
package com.obbetix.eim.view.room;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetix.eim.R;
import com.obbetix.eim.bean.MZObject;

public class RoomTopicLayout extends RelativeLayout {
    private TextView titleView;
    private TextView descView;

    public RoomTopicLayout(Context context) {
        this(context, null);
    }

    public RoomTopicLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomTopicLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_room_topic, this);
        titleView = (TextView) findViewById(R.id.tv_title);
        descView = (TextView) findViewById(R.id.tv_desc);
    }

    /**
     * There is no null check: the object is dereferenced at once, and RoomHeaderLayout only passes
     * one after its own null test.
     */
    public void setData(MZObject object) {
        titleView.setText(object.getName());
        descView.setText(object.getDesc());
    }
}
