/*
 * Shows a video entry as a caption and a preview image; tapping the preview opens the story screen
 * for the entry bound last.
 */
package com.obbetix.eim.view.news;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.obbetix.eim.R;
import com.obbetix.eim.activity.StoryActivity;
import com.obbetix.eim.bean.MZNews;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;

/**
 * 动态消息中的视频消息控件
 */
public class NewsVideoView extends NewsItemView {

    private ImageView videoView;
    /**
     * Holds the same object as the inherited news field; the tap listener reads this copy.
     */
    private MZNews videoNews;

    public NewsVideoView(Context context) {
        this(context, null);
    }

    public NewsVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_news_video, this);
    }

    @Override
    public void bindViews() {
        videoView = findViewById(R.id.iv_video);
        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoNews != null) {
                    // The type is always passed as "resource", whatever the entry's own type.
                    StoryActivity.start(getContext(), "resource", videoNews.getName(), videoNews.getRoom(), videoNews.getId());
                }
            }
        });

    }

    @Override
    public void setNews(MZNews news) {
        super.setNews(news);
        videoNews = news;

        // The preview is made visible and loaded on every bind, with no empty-image check of the
        // kind the other cards make.
        videoView.setVisibility(VISIBLE);
        contentView.setText(videoNews.getName());

        ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(videoNews.getImage()), videoView);
    }
}
