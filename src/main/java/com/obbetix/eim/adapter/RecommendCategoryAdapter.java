/*
 * Adapts recommendation categories for a RecyclerView. Each category's type picks a banner, a
 * three-column grid or a list card, and a load-more view sits as the footer. One BannerView and
 * one RecyclerLoadMore are created per adapter and handed out as the holders for those types. The
 * banner gets its data through updateBanner, not through bindItem. setCategories drops categories
 * with no data before showing them, and the adapter also tells a flexible divider decoration which
 * dividers to hide.
 */
package com.obbetix.eim.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obbetix.eim.bean.MZRecommendCategory;
import com.obbetix.eim.bean.MZRecommendData;
import com.obbetix.eim.view.RecyclerLoadMore;
import com.obbetix.eim.view.banner.BannerView;
import com.obbetix.eim.view.cards.GridRecommendView;
import com.obbetix.eim.view.cards.ListRecommendView;
import com.obbetix.eim.view.cards.RecommendView;
import com.obbetix.mzlibs.adapter.BaseRecyclerAdapter.RecyclerItemViewHolder;
import com.obbetix.mzlibs.adapter.HeaderFooterAdapter;
import com.obbetix.mzlibs.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class RecommendCategoryAdapter extends HeaderFooterAdapter<MZRecommendCategory> implements com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration.VisibilityProvider {

    private Context context;
    /**
     * A single instance that createHolder reuses for the banner type, so it can be filled directly
     * by updateBanner.
     */
    private BannerView banner;
    private RecyclerLoadMore loadMore;

    public RecommendCategoryAdapter(Context context, List<MZRecommendCategory> items, int defaultType) {
        super(context, items, defaultType);
        this.context = context;

        banner = new BannerView(this.context);
        loadMore = new RecyclerLoadMore(this.context);

        // The same load-more view is registered as the footer and returned for the bottom view
        // type.
        setFooterView(loadMore);
    }

    @Override
    public RecyclerItemViewHolder createHolder(ViewGroup parent, int viewType) {
        RecyclerItemViewHolder holder;
        switch (viewType) {
            case MZRecommendCategory.ITEM_TYPE_ROOM_AUTO_PAGER: // banner
                // The banner is fixed at 133dp tall, converted to pixels for the screen density.
                int height = DensityUtil.dipToPx(context, 133);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                banner.setLayoutParams(lp);
                holder = new RecyclerItemViewHolder(banner);
                break;
            case MZRecommendCategory.ITEM_TYPE_ROOM_GRID_THREE: // grid
                holder = new RecyclerItemViewHolder(new GridRecommendView(context));
                break;
            case MZRecommendCategory.ITEM_TYPE_ROOM_LIST: // list
                holder = new RecyclerItemViewHolder(new ListRecommendView(context));
                break;
            case MZRecommendCategory.ITEM_TYPE_ROOM_BOTTOM: // load more footer
                holder = new RecyclerItemViewHolder(loadMore);
                break;
            default:
                holder = new RecyclerItemViewHolder(new ListRecommendView(context));
                break;
        }
        return holder;
    }

    @Override
    public void bindItem(RecyclerItemViewHolder holder, MZRecommendCategory category, int position) {
        // Banner rows are skipped here; their content comes only from updateBanner.
        if(getItemViewType(position) != MZRecommendCategory.ITEM_TYPE_ROOM_AUTO_PAGER) {
            RecommendView itemView = (RecommendView) holder.itemView;
            // Hides grid cards with two or fewer entries instead of binding them; a view reused
            // for another category is shown again.
            if (getItemViewType(position) == MZRecommendCategory.ITEM_TYPE_ROOM_GRID_THREE && category != null && category.getData() != null && category.getData().size() <= 2) {
                itemView.setVisibility(View.GONE);
            } else {
                itemView.setVisibility(View.VISIBLE);
                itemView.setRecommCategory(category);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions beyond the category list, such as the footer, make items.get throw; the
        // exception is swallowed and the bottom type is kept.
        int viewType = MZRecommendCategory.ITEM_TYPE_ROOM_BOTTOM; // load more footer when no category exists at this position
        try {
            viewType = items.get(position).getType();
        } catch (Exception e) {
        }
        return viewType;
    }

    public void updateBanner() {
        // Treats the first category as the banner's source and leaves the banner unchanged when
        // its data is null.
        List<MZRecommendData> data = items.get(0).getData();
        if(data != null) {
            banner.setMZRecommendDatas(data);
        }
    }

    public void setCategories(List<MZRecommendCategory> items) {
        // Clears and refills the adapter's own list, so a caller holding that list sees the
        // change.
        this.items.clear();
        this.items.addAll(filterEmptyCategories(items));
        this.notifyDataSetChanged();
    }

    /** 过滤掉分类下广告为空的分类 */
    private List<MZRecommendCategory> filterEmptyCategories(List<MZRecommendCategory> items) {
        List<MZRecommendCategory> result = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if(items.get(i).getData() != null && items.get(i).getData().size() > 0){
                result.add(items.get(i));
            }
        }
        return result;
    }

    @Override
    public boolean shouldHideDivider(int i, RecyclerView rv) {
        // Hides the divider for the first row and the second-to-last position. With getItemCount
        // at 6, that is positions 0 and 4.
        return i == 0 || i == getItemCount() - 2;
    }



}
