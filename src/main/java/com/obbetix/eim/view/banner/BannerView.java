/*
 * The pager's adapter reads the datas list, which setMZRecommendDatas refills in place before
 * notifying. Because getItemPosition answers POSITION_NONE, every page is rebuilt on each change.
 * One turnPage runnable, posted on attach and removed on detach, moves on one page and reposts
 * itself, wrapping from the last page to the first. Each page is an image view whose click
 * listener holds its own item, so a tap goes through onBannerClick, which routes it by advert
 * type.
 */
package com.obbetix.eim.view.banner;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obbetix.eim.activity.BaseActivity;
import com.obbetix.eim.activity.MZWebViewActivity;
import com.obbetix.eim.bean.MZRecommendData;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页广告轮播: one image per recommendation, turning to the next page every few seconds while the
 * view is attached. A tap opens the room of a room advert or the page of a web advert.
 */
public class BannerView extends FrameLayout {
    /**
     * Milliseconds between page turns.
     */
    private static final long INTERVAL = 4000;

    private final List<MZRecommendData> datas = new ArrayList<>();
    private ViewPager pager;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            // With zero or one item there is no other page to turn to, and on an empty list the
            // modulo below would divide by zero.
            if (datas.size() > 1) {
                // Example: with 3 items, page 2 goes to (2 + 1) % 3 = 0, back to the first page.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % datas.size());
            }
            // Reposted on every run, even when no page was turned, so the loop keeps going until
            // detach and picks up items set later.
            postDelayed(this, INTERVAL);
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setAdapter(new BannerAdapter());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMZRecommendDatas(List<MZRecommendData> datas) {
        this.datas.clear();
        // The entries are copied, so later changes to the caller's list do not reach the pager
        // until they are passed in again.
        this.datas.addAll(datas);
        pager.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach starts a fresh cycle, and onDetachedFromWindow removes it again.
        postDelayed(turnPage, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending post stops the runnable from reposting itself once the view has
        // left the window.
        removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }

    private void onBannerClick(MZRecommendData data) {
        switch (data.getAdvType()) {
            // The view's context is cast to BaseActivity, so a room advert tap needs the banner to
            // be shown inside a BaseActivity.
            case MZRecommendData.ADV_TYPE_ROOM:
                ((BaseActivity) getContext()).startRoomActivity(data.getId(), data.getImGroupId(), data.getName());
                break;
            case MZRecommendData.ADV_TYPE_WEBURL:
                // Web adverts open MZWebViewActivity with the advert name as "title" and its
                // address as "url". Any other advert type ignores the tap.
                Intent intent = new Intent(getContext(), MZWebViewActivity.class);
                intent.putExtra("title", data.getName());
                intent.putExtra("url", data.getUrl());
                getContext().startActivity(intent);
                break;
            default:
                break;
        }
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // The pages are rebuilt whenever the data changes.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Final so that the click listener keeps this item, not whatever sits at this position
            // later.
            final MZRecommendData data = datas.get(position);
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(data.getCoverImage()), imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBannerClick(data);
                }
            });
            // The adapter must add the page to the container itself. The returned view is the key
            // that isViewFromObject compares and destroyItem removes.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
