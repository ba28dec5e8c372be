/*
 * Shows an audio entry as a title and a room label under the shared owner header. Taps on the
 * card, the title or the label all go to one onClick, which opens either the room or the music
 * player.
 */
package com.obbetix.eim.view.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obbetix.eim.R;
import com.obbetix.eim.activity.MusicPlayActivity;
import com.obbetix.eim.activity.RoomActivity;
import com.obbetix.eim.bean.MZNews;
import com.obbetix.photopicker.util.ClickUtils;

/**
 * 动态消息中的音频消息控件
 */
public class NewsAudioView extends NewsItemView implements View.OnClickListener {

    private TextView titleView;
    private TextView roomNameView;

    public NewsAudioView(Context context) {
        super(context);
    }

    @Override
    public void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_news_audio, this);
    }

    @Override
    public void bindViews() {
        titleView = findViewById(R.id.tv_news_audio);
        roomNameView = findViewById(R.id.tv_room_name);
    }

    @Override
    public void setNews(MZNews news) {
        super.setNews(news);

        titleView.setText(news.getName());

        roomNameView.setText(String.format("来自 %s", news.getRoomName()));

        // Reattached on every bind; onClick reads the news field at tap time, so reattaching only
        // replaces the same handler.
        setOnClickListener(this);
        titleView.setOnClickListener(this);
        roomNameView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils.isFastClick flags are ignored entirely.
        if (!ClickUtils.isFastClick()) {
            if (v.getId() == R.id.tv_room_name) {
                // The room label opens only the room, not the music player below.
                RoomActivity.start(getContext(), news.getRoom(), news.getImGroupId(), news.getRoomName());
                return;
            }

            // Any other tap, on the card or the title, opens the player with the entry's room, id,
            // image, name and url.
            MusicPlayActivity.start(getContext(), news.getRoom(), news.getId(), news.getImage(), news.getName(), news.getUrl());
        }
    }
}
