/*
 * Shows gifts in a single row that scrolls sideways, each cell with a cover image, price and name,
 * and marks the last tapped gift as selected. The gifts list is created here and handed to the
 * adapter once. loadGifts and setGifts refill that same list object in place and then refresh the
 * adapter. Selection lives in each gift's UI flag, which the click handler rewrites and the binder
 * reads. An XML flag switches to the horizontal item layout with thin dividers; otherwise a
 * spacing decoration is added.
 */
package com.obbetix.eim.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetix.eim.R;
import com.obbetix.eim.apis.MZDataWrapper;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZGift;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.mzlibs.adapter.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GiftRecyclerView extends RecyclerView {
    private List<MZGift> gifts = new ArrayList<MZGift>();
    private OnGiftClickListener clickListener;
    private int itemLayoutRes = R.layout.item_gift;
    private BaseRecyclerAdapter<MZGift> adapter;
    /**
     * Set from the grvHorizontal XML attribute; it picks both the item layout and the item
     * decoration.
     */
    private boolean horizontal;

    public GiftRecyclerView(Context context) {
        this(context, null);
    }

    public GiftRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(ContextCompat.getColor(context, R.color.black1_80));
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GiftRecyclerView);
            // The horizontal flag defaults to false when absent.
            horizontal = typedArray.getBoolean(R.styleable.GiftRecyclerView_grvHorizontal, false);
            typedArray.recycle();
        }
        // This must run before init, because init hands itemLayoutRes to the adapter and reads
        // horizontal to pick the decoration.
        if (horizontal) {
            itemLayoutRes = R.layout.item_gift_horizontal;
        }
        init();
    }

    protected void init() {
        // A span count of 1 with horizontal orientation gives one row that scrolls left to right,
        // in both modes.
        setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false));
        if (horizontal) {
            int px = 1;
            addItemDecoration(new com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration.Builder(getContext())
                    .color(ContextCompat.getColor(getContext(), R.color.warm_grey_seven_30))
                    .size(px).build());
        } else {
            // Spacing 1 and three columns; the decoration below shows how these become offsets.
            addItemDecoration(new GridSpacingItemDecoration(1, 3));
        }
        adapter = new BaseRecyclerAdapter<MZGift>(getContext(), gifts, itemLayoutRes) {
            @Override
            public void bindItem(RecyclerItemViewHolder holder, MZGift mzGift, int position) {
                ImageView coverView = holder.findView(R.id.iv_cover);
                String coverUrl = OssUploader.getAbsoluteUrl(mzGift.getImage());
                ImageLoader.getInstance().displayImage(coverUrl, coverView);

                TextView priceView = holder.findView(R.id.tv_price);
                priceView.setText(mzGift.getPrice());
                TextView nameView = holder.findView(R.id.tv_name);
                nameView.setText(mzGift.getName());

                // The selected look comes from the gift's UI flag, so the rebind that follows the
                // click handler's notify shows the new selection.
                holder.getRootView().setSelected(mzGift.isUiFlag());
            }
        };
        setAdapter(adapter);
        adapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(View itemView, int position) {
                // The listener is told before the flags change, and it receives this list view
                // rather than the tapped cell as its view argument.
                if (clickListener != null) {
                    clickListener.onClick(GiftRecyclerView.this, gifts.get(position));
                }
                // Every flag is cleared and only the tapped one is set, so at most one gift is
                // selected; the full notify rebinds all cells, so the old selection loses its
                // look.
                for (MZGift g : gifts) {
                    g.setUiFlag(false);
                }
                gifts.get(position).setUiFlag(true);
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void setOnItemClickListener(OnGiftClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void loadGifts() {
        ApiRequests.getGifts(getContext(), new MyCallback<MZDataWrapper<MZGift>>() {
            @Override
            public void onSuccess(MZDataWrapper<MZGift> response) {
                handleGifts(response);
            }

            public void handleGifts(MZDataWrapper<MZGift> wrapper) {
                // The list is cleared and refilled in place rather than replaced, so the list
                // object given to the adapter stays the one in use.
                gifts.clear();
                gifts.addAll(wrapper.getData());

                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Copies the caller's items into the owned list, so later changes to the caller's list are not
     * picked up.
     */
    public void setGifts(List<MZGift> gifts) {
        this.gifts.clear();
        this.gifts.addAll(gifts);

        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; changes made to it without notifying the adapter are not
     * shown.
     */
    public List<MZGift> getGifts() {
        return gifts;
    }

    /**
     * Only the flags are reset and no adapter notification is sent, so cells keep their selected
     * look until they are next bound.
     */
    public void clearSelection() {
        for (MZGift g : gifts) {
            g.setUiFlag(false);
        }
    }

    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing; // 图片间距
        private int spanCount; // 列数
        /**
         * Carries state between getItemOffsets calls: it is set after a left-column item so the
         * next middle-column item uses the left-edge rule, which makes results depend on the order
         * the calls arrive in.
         */
        private boolean leftEdge = false; // 是否是左边缘

        public GridSpacingItemDecoration(int spacing, int spanCount) {
            this.spacing = spacing;
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Worked example with width 300, spacing 1 and three columns: columnWidth is (300 - 2)
            // / 3 = 99 after truncation, and allLeftSpace is 300 / 3 - 99 = 1.
            int columnWidth = (int) ((parent.getWidth() - (float) spacing * (spanCount - 1)) / spanCount);   // 列宽
            int allLeftSpace = parent.getWidth() / spanCount - columnWidth;   // 每一行的左上间隙
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            int adapterPosition = layoutParams.getViewAdapterPosition();
            // Positions 0 to spanCount - 1 form the first row and get no top gap; every later row
            // gets spacing above it.
            if (adapterPosition < spanCount) {
                outRect.top = 0;
            } else {
                outRect.top = spacing;
            }

            // 最左边的一列
            if (adapterPosition % spanCount == 0) {
                // With the example values, position 0 gets left 0 and right 1, and position 2, the
                // right column, gets left 1 and right 0.
                outRect.left = 0;
                outRect.right = allLeftSpace;
                leftEdge = true;
            } else if ((adapterPosition + 1) % spanCount == 0) {
                // 是最右边
                leftEdge = false;
                outRect.right = 0;
                outRect.left = allLeftSpace;
            } else {
                if (leftEdge) {
                    leftEdge = false;
                    // Continuing the example, position 1 follows a left-column item and gets left
                    // 1 - 1 = 0, and since (1 + 2) % 3 is 0 it also gets right 0; spacing / 2 is
                    // integer division, so a spacing of 1 gives 0.
                    outRect.left = spacing - allLeftSpace;
                    if ((adapterPosition + 2) % spanCount == 0) {
                        outRect.right = spacing - allLeftSpace;
                    } else {
                        outRect.right = spacing / 2;
                    }
                } else {
                    if ((adapterPosition + 2) % spanCount == 0) {
                        leftEdge = false;
                        outRect.left = spacing / 2;
                        outRect.right = spacing - allLeftSpace;
                    } else {
                        leftEdge = false;
                        outRect.left = spacing / 2;
                        outRect.right = spacing / 2;
                    }
                }
            }
            outRect.bottom = 0;
        }
    }

    public interface OnGiftClickListener {
        void onClick(View itemView, MZGift gift);
    }
}
