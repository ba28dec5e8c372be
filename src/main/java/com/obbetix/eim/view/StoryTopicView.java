/*
 * Shows a topic card as a cover image with a line of text, both filled by bind from an MZTopic.
 */
package com.obbetix.eim.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetix.eim.R;
import com.obbetix.eim.bean.MZTopic;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;

public class StoryTopicView extends RelativeLayout {

    private ImageView coverView;
    private TextView descView;

    public StoryTopicView(Context context) {
        this(context, null);
    }

    public StoryTopicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoryTopicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_story_topic_view, this, true);
        coverView = (ImageView) findViewById(R.id.story_iv_cover);
        descView = (TextView) findViewById(R.id.story_tv_desc);

    }

    /**
     * Expanded cards get a five-line limit, while collapsed cards keep whatever limit the layout
     * sets; nothing here resets it. The text falls back to the topic name when the description is
     * null or empty, since TextUtils.isEmpty treats both as empty.
     */
    public void bind(MZTopic topic, boolean isCollapsed) {
        if (!isCollapsed)
            descView.setMaxLines(5);
        ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(topic.getImage()), coverView);
        descView.setText(TextUtils.isEmpty(topic.getDesc()) ? topic.getName() : topic.getDesc());
    }

    public void setDescTextColor(int color) {
        descView.setTextColor(color);
    }
}
