/*
 * Shows a photo entry as a caption, an optional room label and a grid of images. Each setNews
 * rebuilds the url list, the grid's column count and right margin, a new GridLayoutManager and a
 * new adapter over the shared photoUrls list. A tap on any cell opens the story screen for the
 * whole entry, not for a single photo.
 */
package com.obbetix.eim.view.news;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetix.eim.R;
import com.obbetix.eim.activity.RoomActivity;
import com.obbetix.eim.activity.StoryActivity;
import com.obbetix.eim.bean.MZNews;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.mzlibs.adapter.BaseRecyclerAdapter;
import com.obbetix.photopicker.util.GridSpacingDecoration;
import com.obbetix.mzlibs.util.DensityUtil;
import util.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态消息中的图片消息控件
 */
public class NewsPhotoView extends NewsItemView {

    private TextView roomNameView;
    private RecyclerView photoList;
    private BaseRecyclerAdapter<String> photoAdapter;
    private List<String> photoUrls = new ArrayList<>();

    public NewsPhotoView(Context context) {
        this(context, null);
    }

    public NewsPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_news_photo, this);
        // This runs from the superclass constructor, before this class's field initializer, which
        // then assigns photoUrls again.
        photoUrls = new ArrayList<>();
    }

    @Override
    public void bindViews() {
        photoList = findViewById(R.id.rv_photos);
        roomNameView = findViewById(R.id.tv_room_name);

        // Added once here because bindViews runs once per view; adding it in setNews would stack
        // another spacing on every bind.
        photoList.addItemDecoration(new GridSpacingDecoration(DensityUtil.dpToPx(getContext(), 1)));
    }

    @Override
    public void setNews(MZNews news) {
        super.setNews(news);

        if (news == null) {
            return;
        }
        contentView.setText(news.getName());

        final int spanCount;
        // Cleared and refilled in place because the adapter built below holds this same list.
        photoUrls.clear();
        // A pic list gives one cell per url and at most three columns. For example, five urls give
        // three columns and two rows, and an empty list gives three columns and no cells. Without
        // a pic list, the single url field is shown in one column.
        if (news.getPicUrls() != null) {
            photoUrls.addAll(news.getPicUrls());
            spanCount = clampSpanCount(news.getPicUrls().size());
        } else {
            photoUrls.add(news.getUrl());
            spanCount = 1;
        }

        setRvPhotoMarginBySpanCount(spanCount);

        GridLayoutManager lm = new GridLayoutManager(getContext(), spanCount);
        photoList.setLayoutManager(lm);

        photoAdapter = new BaseRecyclerAdapter<String>(getContext(), photoUrls, R.layout.item_photo_post) {
            @Override
            public void bindItem(RecyclerItemViewHolder holder, String url, int position) {
                Logger.debug("convert# %s", url);
                ImageView photoView = (ImageView) holder.findView(R.id.iv_photo);
                ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(url), photoView);
            }
        };
        photoList.setAdapter(photoAdapter);
        photoAdapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                if (news != null) {
                    String room = news.getRoom();
                    // For "resource" entries the story opens with the owner id in the room
                    // argument; other types pass the room.
                    if (news.getType().equals("resource")) {
                        room = news.getOwner();
                    }
                    StoryActivity.start(getContext(), news.getType(), news.getName(), room, news.getId());
                }
            }
        });

        if (roomNameView != null) {
            // The label is hidden when the type is exactly "res" or the room name is empty;
            // otherwise its listener is reattached on each bind.
            if (!this.news.getType().equals("res") && !TextUtils.isEmpty(news.getRoomName())) {
                roomNameView.setVisibility(VISIBLE);
                roomNameView.setText(String.format("来自 %s", news.getRoomName()));
                roomNameView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RoomActivity.start(getContext(), news.getRoom(), news.getImGroupId(), news.getRoomName());
                    }
                });
            } else {
                roomNameView.setVisibility(GONE);
            }
        }
    }

    /**
     * The left margin is 33dp and the top 5dp for every count, and the right margin shrinks as
     * columns grow: 150dp for one, 100dp for two, 50dp for three and 5dp for four. Any other count
     * leaves the existing margins untouched.
     */
    private void setRvPhotoMarginBySpanCount(int spanCount) {
        int left = (int) DensityUtil.dpToPxF(getContext(), 33);
        int top = (int) DensityUtil.dpToPxF(getContext(), 5);
        int right;
        RelativeLayout.LayoutParams photoLp = (RelativeLayout.LayoutParams) photoList.getLayoutParams();
        if (spanCount == 1) {
            right = DensityUtil.dpToPx(getContext(), 150);
            photoLp.setMargins(left, top, right, 0);
        } else if (spanCount == 2) {
            right = DensityUtil.dpToPx(getContext(), 100);
            photoLp.setMargins(left, top, right, 0);
        } else if (spanCount == 3) {
            right = DensityUtil.dpToPx(getContext(), 50);
            photoLp.setMargins(left, top, right, 0);
        } else if (spanCount == 4) {
            right = DensityUtil.dpToPx(getContext(), 5);
            photoLp.setMargins(left, top, right, 0);
        }
    }

    /**
     * Maps a url count to a column count: 1 and 2 map to themselves, and every other size,
     * including 0 and anything above two, maps to 3.
     */
    private int clampSpanCount(int size) {
        switch (size) {
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 3;
        }
    }
}
