/*
 * Base for feed entry cards. The constructor inflates the subclass layout, finds the header views
 * every layout must provide, lets the subclass bind its own views, then wires the delete and
 * avatar taps. setNews fills the shared header, and each subclass override calls it first. Because
 * inflateLayout and bindViews run inside this constructor, they run before any subclass field
 * initializers, so a subclass field that has an initializer is overwritten after bindViews
 * returns.
 */
package com.obbetix.eim.view.news;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obbetix.eim.R;
import com.obbetix.eim.activity.OtherUserInfoActivity;
import com.obbetix.eim.bean.DateFormatType;
import com.obbetix.eim.bean.MZNews;
import com.obbetix.eim.common.UserSession;
import com.obbetix.eim.util.DateFormatter;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.mzlibs.util.DensityUtil;
import com.obbetix.mzlibs.view.CircleImageView;

public abstract class NewsItemView extends RelativeLayout {

    protected CircleImageView avatarView;
    protected TextView userNameView;
    protected TextView contentView;
    protected TextView timeView;
    protected MZNews news;
    private TextView deleteView;
    protected OnDeleteListener itemClickListener;

    public NewsItemView(Context context) {
        this(context, null);
    }

    public NewsItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // RecyclerView layout params make the card fill the list width and fit its height to its
        // content.
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        init();
    }

    private void init() {
        inflateLayout();

        // These ids must exist in every subclass layout. avatarView is dereferenced below, so a
        // layout without it fails during construction.
        avatarView = findViewById(R.id.civ_avatar);
        userNameView = findViewById(R.id.tv_user_name);
        contentView = findViewById(R.id.tv_news_content);
        timeView = findViewById(R.id.tv_publish_at);

        bindViews();

        setPadding(DensityUtil.dpToPx(getContext(), 10), DensityUtil.dpToPx(getContext(), 15),
                DensityUtil.dpToPx(getContext(), 10), DensityUtil.dpToPx(getContext(), 15));

        // The delete button is optional: layouts without tv_delete leave deleteView null, and
        // every use checks for that.
        deleteView = findViewById(R.id.tv_delete);
        if (deleteView != null) {
            deleteView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is forwarded with no argument, so the listener must already know
                    // which entry its card shows.
                    if (itemClickListener != null) {
                        itemClickListener.onDelete();
                    }
                }
            });
        }
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (news != null) {
                    OtherUserInfoActivity.start(getContext(), news.getOwner());
                }
            }
        });
    }

    public abstract void inflateLayout();

    public abstract void bindViews();

    public void setNews(MZNews news) {
        this.news = news;

        userNameView.setText(news.getOwnerNickname());
        // The time is set only when createdAt is non-empty, but its text is publishedAt formatted
        // with the MONTH style; otherwise the previous binding's time text stays.
        if (!TextUtils.isEmpty(news.getCreatedAt())) {
            DateFormatter.Builder dateBuilder = new DateFormatter.Builder();
            timeView.setText(dateBuilder.format(news.getPublishedAt(), DateFormatType.MONTH));
        }

        // Without an avatar the view is cleared, so a recycled card shows no earlier owner's.
        if (!TextUtils.isEmpty(news.getOwnerAvatar())) {
            String url = OssUploader.getAbsoluteUrl(news.getOwnerAvatar());
            ImageLoader.getInstance().displayImage(url, avatarView);
        } else {
            Glide.clear(avatarView);
        }

        if (deleteView != null) {
            // Only entries owned by the current session user show delete; getOwner must be
            // non-null here.
            if (!news.getOwner().equals(UserSession.getInstance(getContext()).getUserId())) {
                deleteView.setVisibility(GONE);
            } else {
                deleteView.setVisibility(VISIBLE);
            }
        }
    }

    public void setOnItemClickedListener(OnDeleteListener listener) {
        itemClickListener = listener;
    }

    public interface OnDeleteListener {
        void onDelete();
    }
}
