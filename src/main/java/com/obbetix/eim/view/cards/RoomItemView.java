/*
 * Compact room row used inside HostView's nested room list: cover, name, description and a divider
 * line. bind fills the fields and hides the divider on the last row. Only the cover has a click
 * listener here, and tapping it opens RoomActivity for the bound room.
 */
package com.obbetix.eim.view.cards;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetix.eim.R;
import com.obbetix.eim.activity.RoomActivity;
import com.obbetix.eim.bean.MZRoomInfo;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.mzlibs.view.CircleImageView;

public class RoomItemView extends RelativeLayout implements View.OnClickListener {
    /**
     * Set by bind; onClick reads it, so bind must run before the cover can be tapped.
     */
    private MZRoomInfo roomInfo;
    private CircleImageView coverView;
    private TextView nameView;
    private TextView descView;
    private View dividerView;

    public RoomItemView(Context context) {
        this(context, null);
    }

    public RoomItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.item_chatroom_view, this, true);
        initViews();
    }

    private void initViews() {
        dividerView = findViewById(R.id.room_line);
        coverView = findViewById(R.id.chat_iv_cover);
        nameView = findViewById(R.id.room_name);
        descView = findViewById(R.id.room_content);
        // Only the cover listens for clicks here; the rest of the row does not open the room
        // through this view.
        coverView.setOnClickListener(this);
    }

    public void bind(MZRoomInfo data, boolean isEnd) {
        this.roomInfo = data;
        ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(this.roomInfo.getCoverImage())
                , coverView);
        nameView.setText(roomInfo.getName());
        descView.setText(roomInfo.getDesc());
        // Comparing with Boolean.TRUE unboxes to a plain boolean test. Both branches set the
        // visibility, so a recycled row gets its divider back.
        if(isEnd== Boolean.TRUE){
            dividerView.setVisibility(View.GONE);
        }else{
            dividerView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chat_iv_cover:
                openRoom(roomInfo.getId(), roomInfo.getImGroupId(), roomInfo.getName());
                break;

        }
    }

    /**
     * Uses the same intent extras as HostView.openRoom, including chat type 2.
     */
    public void openRoom(String roomId, String targetId, String nick) {
        Intent intent = new Intent(getContext(), RoomActivity.class);
        intent.putExtra("extra_room_id", roomId);
        intent.putExtra("extra_nick_name", nick);
        intent.putExtra("im_conversation_Id", targetId);
        intent.putExtra("im_chatType", 2);
        getContext().startActivity(intent);
    }
}
