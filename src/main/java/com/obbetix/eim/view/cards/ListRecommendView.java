/*
 * Shows a recommendation category as a titled card with up to five rooms stacked in a vertical
 * list, separated by thin dividers. Each row is a RecommendRoomView built in code and filled from
 * one item. setRecommCategory copies the category's leading items into the adapter's list and
 * refreshes it, while clicks go to the base class.
 */
package com.obbetix.eim.view.cards;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.ViewGroup;

import com.obbetix.eim.R;
import com.obbetix.eim.bean.MZRecommendCategory;
import com.obbetix.eim.bean.MZRecommendData;
import com.obbetix.mzlibs.adapter.BaseRecyclerAdapter;
import com.obbetix.mzlibs.util.DensityUtil;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ListRecommendView extends RecommendView {

    private List<MZRecommendData> dataList;

    public ListRecommendView(Context context) {
        super(context);
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);
        // Created here rather than at its declaration because this method runs from the base
        // constructor, before this class's field initializers.
        dataList = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Draws a half-dp divider between rows.
        HorizontalDividerItemDecoration decoration = new HorizontalDividerItemDecoration.Builder(getContext())
                .size(DensityUtil.dp2px(getContext(), 0.5f))
                .color(getResources().getColor(R.color.white_six))
                .build();
        recyclerView.addItemDecoration(decoration);
        // The layout id is 0 because createHolder below builds each row as a RecommendRoomView in
        // code instead of inflating a layout.
        adapter = new BaseRecyclerAdapter<MZRecommendData>(getContext(), dataList, 0) {
            @Override
            public void bindItem(RecyclerItemViewHolder holder, MZRecommendData item, int position) {
                // The cast holds because every holder comes from createHolder with a
                // RecommendRoomView as its root.
                RecommendRoomView roomView = (RecommendRoomView) holder.getRootView();
                roomView.setRecommendData(item);
            }

            @Override
            public RecyclerItemViewHolder createHolder(ViewGroup parent, int viewType) {
                RecommendRoomView roomView = new RecommendRoomView(ListRecommendView.this.getContext());
                return new RecyclerItemViewHolder(roomView);
            }
        };
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setRecommCategory(MZRecommendCategory category) {
        if (category != null) {
            this.category = category;
            dataList.clear();
            // A category with more than five items is cut to its first five; a shorter one is
            // shown whole, so 8 items show 5 and 3 items show 3. Starting at index 0 keeps row
            // positions equal to data indexes for the click handler.
            if (category.getData().size() > 5) {
                int end = category.getData().size() >= 5 ? 5 : category.getData().size();
                List<MZRecommendData> dataList = category.getData().subList(0, end);
                this.dataList.addAll(dataList);
            } else {
                this.dataList.addAll(category.getData());
            }
            titleView.setText(this.category.getTitle());
            adapter.notifyDataSetChanged();
        }
    }
}
