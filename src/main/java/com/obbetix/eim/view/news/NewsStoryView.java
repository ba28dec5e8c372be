/*
 * Shows a story entry with a cover, a title, a room label and a tip chosen by type. A tap on the
 * story area opens either the story screen or a red packet grab. For red packets, getRedPacket
 * lazily builds a packet model and a dialog from the bound entry, asks the server to grab the
 * packet, and picks a dialog, screen or toast from the reply. setNews clears both cached objects,
 * so they describe the latest entry.
 */
package com.obbetix.eim.view.news;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetix.eim.R;
import com.obbetix.eim.activity.RoomActivity;
import com.obbetix.eim.activity.StoryActivity;
import com.obbetix.eim.activity.UnpackActivity;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZNews;
import com.obbetix.eim.bean.MZRedPacket;
import com.obbetix.eim.bean.MZRedPacketInfo;
import com.obbetix.eim.bean.MZUserBase;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.eim.view.dialog.RedPacketDialog;
import com.obbetix.mzlibs.util.ToastUtil;
import com.obbetix.mzlibs.view.CircleImageView;
import com.obbetix.mzlibs.view.LoadingDialog;
import util.log.Logger;

/**
 * 动态消息中的故事消息控件
 */
public class NewsStoryView extends NewsItemView {

    private TextView roomNameView;
    private TextView titleView;
    private CircleImageView coverView;
    private RedPacketDialog redPacketDialog;
    /**
     * Built on the first tap from the bound entry and reused until the next setNews.
     */
    private MZRedPacket redPacket;

    public NewsStoryView(Context context) {
        this(context, null);
    }

    public NewsStoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsStoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_news_story, this);
    }

    @Override
    public void bindViews() {
        coverView = findViewById(R.id.civ_cover);
        titleView = findViewById(R.id.tv_news_title);
        roomNameView = findViewById(R.id.tv_room_name);

        RelativeLayout newsStoryRl = findViewById(R.id.news_story_rl);
        // Reads the news field at tap time: entries of type "redpacket" go to the grab flow, and
        // every other type goes to the story screen.
        newsStoryRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (news != null) {
                    if (news.getType().equals("redpacket")) {
                        getRedPacket();
                    } else {
                        StoryActivity.start(getContext(), news.getType(), news.getName(), news.getRoom(), news.getId());
                    }
                }
            }
        });

    }

    private void getRedPacket() {
        // Only the room, id and owner nickname from the entry go into the model; no other packet
        // fields are filled here.
        if (redPacket == null) {
            redPacket = new MZRedPacket();
            MZRedPacket.RedPacket redpacket = redPacket.new RedPacket();
            redpacket.setRoom(news.getRoom());
            redpacket.setId(news.getId());
            redPacket.setRedpacket(redpacket);
            MZUserBase user = new MZUserBase();
            user.setNickname(news.getOwnerNickname());
            redPacket.setUser(user);

        }

        // The dialog takes the packet at construction, so it is built after the packet and dropped
        // together with it on rebind.
        if (redPacketDialog == null) {
            redPacketDialog = new RedPacketDialog(getContext(), redPacket);
        }

        // A new loading dialog is shown on each tap and dismissed in both callbacks. The grab
        // request is sent on every tap, even when the packet is already cached.
        final LoadingDialog loadingDialog = new LoadingDialog(getContext(), null);
        loadingDialog.show();

        MZRedPacket.RedPacket redpacket = redPacket.getRedpacket();
        ApiRequests.grabRedPacket(getContext(), redpacket.getRoom(), redpacket.getId(),
                new MyCallback<MZRedPacketInfo>() {
                    @Override
                    public void onSuccess(MZRedPacketInfo response) {
                        handleRedPacketInfo(response);
                    }

                    public void handleRedPacketInfo(MZRedPacketInfo packetInfo) {
                        loadingDialog.dismiss();

                        // An isunpack of 0 opens the dialog in its unpack state unless it is
                        // already showing, 1 opens the unpack screen, and any other value only
                        // closes the loading dialog.
                        if (packetInfo.getIsunpack() == 0 && !redPacketDialog.isShowing()) {
                            redPacketDialog.showUnpack(true);
                            redPacketDialog.show();
                        } else if (packetInfo.getIsunpack() == 1) {
                            UnpackActivity.start(getContext(), redPacket);
                        }
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        loadingDialog.dismiss();
                        // The no-packet error shows the same dialog in its other state. Any other
                        // error, or that error while the dialog is already up, is shown as a
                        // toast, and every failure is logged.
                        if (errorMsg.equals("Error.RedPacket.NoPacket") && !redPacketDialog.isShowing()) {
                            redPacketDialog.showUnpack(false);
                            redPacketDialog.show();
                        } else {
                            ToastUtil.showToast(getContext(), errorMsg);
                        }
                        Logger.error(errorMsg);
                    }
                });
    }

    @Override
    public void setNews(MZNews news) {
        super.setNews(news);
        // A recycled view drops the packet and dialog of its earlier entry; the next tap builds
        // this entry's.
        redPacket = null;
        redPacketDialog = null;

        titleView.setText(news.getName());


        // The label is shown here without the empty-room-name check the activity card makes; its
        // listener is reattached on each bind.
        roomNameView.setText(String.format("来自 %s", news.getRoomName()));
        roomNameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomActivity.start(getContext(), news.getRoom(), news.getImGroupId(), news.getRoomName());
            }
        });

        String tip = "";

        // Reset to visible on each bind because a program entry hides it; types outside the four
        // cases leave an empty tip.
        contentView.setVisibility(VISIBLE);
        switch (news.getType()) {
            case "activity":
                tip = "发起了一个" + "活动";
                break;
            case "topic":
                tip = "发起了一个" + "话题";
                break;
            case "vote":
                tip = "发起了一个" + "投票";
                break;
            case "program":
                tip = "";
                contentView.setVisibility(GONE);
                break;
        }
        contentView.setText(tip);


        // Without an image the cover is hidden rather than cleared.
        if (!TextUtils.isEmpty(news.getImage())) {
            coverView.setVisibility(VISIBLE);

            String absoluteUrl = OssUploader.getAbsoluteUrl(news.getImage());
            ImageLoader.getInstance().displayImage(absoluteUrl, coverView);

        } else {
            coverView.setVisibility(GONE);
        }
    }
}
