/*
 * Room summary strip whose cover, title, coin total and follow label are filled asynchronously by
 * ApiRequests.getRoomInfo after setRoomId. Tapping the coin label opens the room's contribution
 * board once a room has loaded. addMember and removeMember keep a local member count in step with
 * MembersView.
 */
package com.obbetix.eim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetix.eim.R;
import com.obbetix.eim.activity.RoomContributionBoardActivity;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZRoomInfo;
import com.obbetix.eim.bean.MZUser;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.mzlibs.view.CircleImageView;

/**
 * 房间简要信息
 */
public class RoomBriefLayout2 extends LinearLayout {

    private CircleImageView coverImage;
    private TextView titleText;
    private TextView coinText;
    private TextView memberCountText;
    private Button followButton;
    private MembersView membersView;
    private MZRoomInfo roomInfo;
    /**
     * Starts at zero and changes by one per addMember or removeMember call; it is not read from
     * the room info.
     */
    private int memberCount;

    public RoomBriefLayout2(Context context) {
        super(context);
        initView();
    }

    public RoomBriefLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RoomBriefLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.include_room_brief_layout2, this);
        membersView = (MembersView) findViewById(R.id.members_view);
        titleText = (TextView) findViewById(R.id.tv_title);
        coinText = (TextView) findViewById(R.id.room_coin_tv);
        memberCountText = (TextView) findViewById(R.id.tv_member_count);
        coverImage = (CircleImageView) findViewById(R.id.civ_cover);
        followButton = (Button) findViewById(R.id.btn_follow);
        // Before the request succeeds roomInfo is null and the tap does nothing.
        coinText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (roomInfo != null) {
                    RoomContributionBoardActivity.start(getContext(), roomInfo.getId());
                }
            }
        });
    }

    public void setRoomId(String roomId) {
        // Only onSuccess is handled here; until it runs, the views keep their inflated content.
        ApiRequests.getRoomInfo(getContext(), roomId, new MyCallback<MZRoomInfo>() {
            @Override
            public void onSuccess(MZRoomInfo instance) {
                bindRoomInfo(instance);
            }

            // Writes the outer field so the coin tap can use the room; the parameter shadows that
            // field, hence the qualified name.
            public void bindRoomInfo(MZRoomInfo roomInfo) {
                RoomBriefLayout2.this.roomInfo = roomInfo;
                ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(roomInfo.getCoverImage()), coverImage);
                titleText.setText(roomInfo.getName());
                coinText.setText(String.format("", roomInfo.getCoin()));
                // The follow label is chosen by the room's followed flag.
                if (roomInfo.isAlreadyFollowed()) {
                    followButton.setText("");
                } else {
                    followButton.setText("");
                }
            }
        });
    }

    public void removeMember(MZUser member) {
        // The count drops before MembersView is updated, whether or not that member is shown
        // there.
        memberCount--;
        memberCountText.setText(String.format("", memberCount));
        membersView.removeMember(member);
    }

    public void addMember(MZUser member) {
        memberCount ++;
        memberCountText.setText(String.format("", memberCount));
        membersView.addMember(member);
    }
}
