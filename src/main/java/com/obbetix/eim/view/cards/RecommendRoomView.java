/*
 * Shows one room summary card: cover, name, description, channel, follower and member counts, a
 * time line and a status label. bind overwrites every field and toggles the label and channel
 * views both ways, so a recycled view does not keep the previous room's state. setRecommendData
 * turns an MZRecommendData into an MZRoomInfo through a fastjson round trip and shows it without
 * the created time.
 */
package com.obbetix.eim.view.cards;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obbetix.eim.R;
import com.obbetix.eim.bean.MZRecommendData;
import com.obbetix.eim.bean.MZRoomInfo;
import com.obbetix.eim.util.DateFormatter;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.mzlibs.util.StringUtil;
import com.obbetix.mzlibs.view.CircleImageView;

/**
 * 直播间列表项
 */
public class RecommendRoomView extends RelativeLayout {

    private MZRoomInfo roomInfo;
    private CircleImageView coverView;
    private TextView labelView, nameView, contentView, onlineView, likeView, historyView;
    private ImageView channelImage;
    private TextView channelNameView;

    /**
     * One formatter per view, used for both the created time and the last-visit time.
     */
    DateFormatter.Builder formatter = new DateFormatter.Builder();


    public RecommendRoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        initViews(context);
    }

    public RecommendRoomView(Context context) {
        this(context, null);
    }

    private void initViews(Context context) {
        // Placeholder so roomInfo is non-null before the first bind replaces it.
        roomInfo = new MZRoomInfo();

        LayoutInflater.from(context).inflate(R.layout.item_chat_room, this, true);

        coverView = findViewById(R.id.room_avatar);
        labelView = findViewById(R.id.room_label);
        nameView = findViewById(R.id.room_name);
        contentView = findViewById(R.id.room_content);
        onlineView = findViewById(R.id.room_online);
        likeView = findViewById(R.id.room_like);
        historyView = findViewById(R.id.room_history);
        channelImage = findViewById(R.id.room_channel_img);
        channelNameView = findViewById(R.id.room_channel_name);
    }

    public void setRecommendData(MZRecommendData data) {
        // Serializing to JSON and parsing back copies fields whose JSON names match, and leaves
        // the other MZRoomInfo fields at their defaults.
        setRoomInfo(JSON.parseObject(JSON.toJSONString(data), MZRoomInfo.class));
    }

    public void setRoomInfo(MZRoomInfo data) {
        // false selects the last-visit time rather than the created time.
        bind(data, false);
    }

    public void bind(MZRoomInfo data, boolean shouldDisplayCreatedTime) {
        this.roomInfo = data;

        ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(this.roomInfo.getCoverImage())
                , coverView);

        nameView.setText(roomInfo.getName());

        // Starts empty so a missing last-visit time clears the text left over from a recycled
        // binding.
        String historyTime = "";
        if (shouldDisplayCreatedTime)
            historyTime = formatter.format(this.roomInfo.getCreatedAt());
        else {
            if (!StringUtil.isEmpty(this.roomInfo.getLastVisitTime()))
                historyTime = formatter.format(this.roomInfo.getLastVisitTime());
        }
        historyView.setText(historyTime);

        if (!StringUtil.isEmpty(this.roomInfo.getDesc())) {
            contentView.setText(roomInfo.getDesc());
        } else {
            contentView.setText(getContext().getString(R.string.room_no_desc));
        }

        // The channel icon and name are shown only when a channel brief exists, and both are
        // toggled together.
        if (this.roomInfo.getChnlBrief() != null) {
            channelImage.setVisibility(VISIBLE);
            channelNameView.setVisibility(VISIBLE);
            channelNameView.setText(this.roomInfo.getChnlBrief().getName());
        } else {
            channelImage.setVisibility(GONE);
            channelNameView.setVisibility(GONE);
        }

        // The %d pattern prints the counts as plain decimal integers, so getFollowerNum and
        // getMemberNum must return integer types.
        likeView.setText(String.format("%d", roomInfo.getFollowerNum()));

        onlineView.setText(String.format("%d", roomInfo.getMemberNum()));

        setupTag(roomInfo);
    }

    private void setupTag(MZRoomInfo roomInfo) {
        // Made visible first and hidden only when no status applies, so a recycled label comes
        // back after being hidden.
        labelView.setVisibility(VISIBLE);

        // Only one label shows, in priority order activity, then voting, then live on PC or
        // mobile; a room that is both active and live shows the activity label.
        if (roomInfo.isActive())
            labelView.setText("有活动");
        else if (roomInfo.isVoting())
            labelView.setText("有投票");
        else if (roomInfo.getPcLiveValid() || roomInfo.getMobileLiveValid())
            labelView.setText("直播中");
        else {
            labelView.setVisibility(GONE);
        }
        if (roomInfo.getName().startsWith("E")) {
            Log.d("dd", "");
        }
    }

}
