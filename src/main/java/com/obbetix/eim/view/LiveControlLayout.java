/*
 * Wraps the live room overlay: it inflates one layout, keeps its room info area, gift notice, chat
 * list and countdown text, and forwards each public call to one of them. Every public method
 * relies on initViews having found those children, which each constructor ensures.
 */
package com.obbetix.eim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetix.eim.R;
import com.obbetix.eim.bean.MZUser;

public class LiveControlLayout extends RelativeLayout {
    private RoomBriefLayout2 roomBriefLayout;               // 直播间信息区
    private GiftNotifyLayout giftNotifyLayout;              // 礼物通知
    private MessageRecyclerView messageRecyclerView;        // 聊天记录列表
    private TextView countDownView;                         // 倒计时

    public LiveControlLayout(Context context) {
        this(context, null);
    }

    public LiveControlLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveControlLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // The casts below require the inflated layout to hold these ids with these exact view
        // types.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_live_control_layout, this);
        roomBriefLayout = (RoomBriefLayout2) findViewById(R.id.room_brief_layout);
        giftNotifyLayout = (GiftNotifyLayout) findViewById(R.id.giftnotifylayout);
        messageRecyclerView = (MessageRecyclerView) findViewById(R.id.rv_message);
        countDownView = (TextView) findViewById(R.id.tv_count_down);
    }

    /**
     * Removes the user from the room info area, the opposite of setRoomUser below.
     */
    public void bindUser(MZUser user) {
        roomBriefLayout.removeMember(user);
    }

    public void setRoomUser(MZUser user) {
        roomBriefLayout.addMember(user);
    }

    public void setRoomId(String roomId) {
        roomBriefLayout.setRoomId(roomId);
    }

    public void showGiftNotify(String avatar, String user, String giftCover, String gift) {
        giftNotifyLayout.showNotify(avatar, user, giftCover, gift);
    }

    public void setupIm(String imGroupId) {
        messageRecyclerView.setupIm(imGroupId);
    }

    public void setCountDownText(String text) {
        countDownView.setText(text);
    }

    public void setCountDownVisibility(int visibility) {
        countDownView.setVisibility(visibility);
    }
}
