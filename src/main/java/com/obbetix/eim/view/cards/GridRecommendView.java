/*
 * Shows a recommendation category as a titled card whose items sit in a three-column grid, each
 * cell with a cover image, name, description and status tag. The base constructor inflates the
 * header and list and then calls initViews, where this subclass sets up the grid and an adapter
 * over a private list. setRecommCategory later fills that list with up to six of the category's
 * items and refreshes the adapter. Taps on cells and on the header are handled by the base class.
 */
package com.obbetix.eim.view.cards;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetix.eim.R;
import com.obbetix.eim.bean.MZRecommendCategory;
import com.obbetix.eim.bean.MZRecommendData;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.mzlibs.adapter.BaseRecyclerAdapter;
import com.obbetix.mzlibs.util.DensityUtil;
import com.obbetix.mzlibs.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class GridRecommendView extends RecommendView {

    private static final String TAG = GridRecommendView.class.getSimpleName();

    private List<MZRecommendData> dataList;

    public GridRecommendView(Context context) {
        super(context);
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);
        recyclerView.setPadding(DensityUtil.dp2px(context, 10.0F), 0, 0, 0);
        // The list is created here, not at its declaration, because initViews runs inside the base
        // constructor; a field initializer would run afterwards and replace the list the adapter
        // already holds.
        dataList = new ArrayList<>();
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        setupAdapter();
    }

    private void setupAdapter() {
        // The adapter holds a reference to dataList, so later changes to that list reach the grid
        // once notifyDataSetChanged is called.
        adapter = new BaseRecyclerAdapter<MZRecommendData>(getContext(), dataList, R.layout.item_chatroom_grid_view) {
            @Override
            public void bindItem(RecyclerItemViewHolder holder, MZRecommendData item, int position) {
                ImageView imageView = holder.findView(R.id.chat_iv_cover);
                // The stored cover path is turned into a full URL before loading.
                String coverImageUrl = OssUploader.getAbsoluteUrl(item.getCoverImage());
                ImageLoader.getInstance().displayImage(coverImageUrl, imageView);

                // 标记房间状态
                bindTag(holder, item);

                TextView textView = holder.findView(R.id.chat_tv_name);
                textView.setText(item.getName());

                TextView descView = holder.findView(R.id.chat_tv_desc);
                // A null or empty description is shown as empty text.
                String desc = StringUtil.isEmpty(item.getDesc()) ? "" : item.getDesc();
                descView.setText(desc);
            }
        };
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shows one tag by priority: active first, then voting, then manager online. With none of
     * these the tag is made invisible but keeps its space, so a reused cell drops an earlier
     * item's tag.
     */
    private void bindTag(BaseRecyclerAdapter.RecyclerItemViewHolder holder, MZRecommendData item) {
        ImageView tagView = holder.findView(R.id.chat_iv_tag);

        // 优先显示正在活动的房间
        if (item.isActive()) {
            tagView.setImageResource(R.drawable.tag_room_active);
            tagView.setVisibility(VISIBLE);
            return;
        }

        // 其次是投票中、直播中的房间
        if (item.isVoting()) {
            tagView.setImageResource(R.drawable.tag_room_voting);
            tagView.setVisibility(VISIBLE);
        } else if (item.isManagerIsOnline()) {
            tagView.setImageResource(R.drawable.tag_room_live);
            tagView.setVisibility(VISIBLE);
        } else {
            tagView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void setRecommCategory(MZRecommendCategory category) {
        if (category != null) {
            this.category = category;
            dataList.clear();
            // Only full rows of three are shown. More than three items gives six when there are at
            // least six, otherwise three; for example 5 items show 3, 8 show 6, and 2 show both.
            if (category.getData().size() > 3) {
                int end = category.getData().size() >= 6 ? 6 : 3;
                // subList starts at 0, so grid positions match indexes in the category's data,
                // which the base click handler relies on.
                List<MZRecommendData> dataList = category.getData().subList(0, end);
                this.dataList.addAll(dataList);
            } else {
                this.dataList.addAll(category.getData());
            }
            titleView.setText(this.category.getTitle());
            // Title and items are updated together, and only for a non-null category.
            adapter.notifyDataSetChanged();
        }
    }
}
