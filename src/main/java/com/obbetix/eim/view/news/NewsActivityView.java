/*
 * Renders a feed card for an activity, vote, topic or program entry. The base NewsItemView fills
 * the owner, time and avatar, and this view adds a room label, a one-line tip chosen by entry type
 * and a cover image. The click listeners are set once in bindViews and read the news field at tap
 * time, so each later setNews redirects them without reattaching.
 */
package com.obbetix.eim.view.news;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obbetix.eim.R;
import com.obbetix.eim.activity.RoomActivity;
import com.obbetix.eim.activity.StoryActivity;
import com.obbetix.eim.bean.MZNews;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;

/**
 * 动态消息中的活动卡片式消息控件
 */
public class NewsActivityView extends NewsItemView {

    private TextView roomNameView;
    private ImageView coverImage;

    public NewsActivityView(Context context) {
        super(context);
    }

    @Override
    public void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_news_activity, this);
    }

    @Override
    public void bindViews() {
        roomNameView = findViewById(R.id.tv_room_name);
        coverImage = findViewById(R.id.iv_content);

        // Opens the room with the currently bound entry's room, group id and room name; taps
        // before any bind do nothing.
        roomNameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (news != null) {
                    RoomActivity.start(getContext(), news.getRoom(), news.getImGroupId(), news.getRoomName());
                }
            }
        });

        // Opens the story screen with the entry's type, name, room and id, the same arguments the
        // story card passes for non-red-packet entries.
        coverImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (news != null) {
                    StoryActivity.start(getContext(), news.getType(), news.getName(), news.getRoom(), news.getId());
                }
            }
        });
    }

    /**
     * 类型：活动, 投票，话题
     */
    @Override
    public void setNews(MZNews news) {
        super.setNews(news);

        if (news != null) {

            // An empty or null room name hides the label instead of showing a bare prefix;
            // otherwise the label reads "来自 " followed by the room name.
            if (TextUtils.isEmpty(news.getRoomName())) {
                roomNameView.setVisibility(GONE);
            } else {
                roomNameView.setVisibility(VISIBLE);
                roomNameView.setText(String.format("来自 %s", news.getRoomName()));
            }

            String tip = "";
            // Reset to visible on every bind because a recycled view may last have shown a program
            // entry, which hides it. Any type outside the four cases keeps an empty but visible
            // tip.
            contentView.setVisibility(VISIBLE);
            switch (news.getType()) {
                case "activity":
                    tip = "发起了一个" + "活动";
                    break;
                case "vote":
                    tip = "发起了一个" + "投票";
                    break;
                case "topic":
                    tip = "发起了一个" + "话题";
                    break;
                case "program":
                    tip = "";
                    contentView.setVisibility(GONE);
                    break;
            }
            contentView.setText(tip);

            // With no image, the cover is cleared of what a previous bind loaded into it; it stays
            // in place, since a tap on it opens the story.
            if (!TextUtils.isEmpty(news.getImage())) {
                ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(news.getImage()), coverImage);
            } else {
                Glide.clear(coverImage);
            }

        }
    }
}
