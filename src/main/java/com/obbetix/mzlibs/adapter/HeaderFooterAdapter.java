/*
 * Lays out positions as the header if one is set, then the data items, then the footer if one is
 * set. getItemCount adds one for each end that is present, and headerCount is the offset
 * bindContent subtracts to reach the data index. getItemViewType tags the two ends by position.
 * createHolder wraps the stored header or footer view itself for those types, and onBindViewHolder
 * leaves those rows unbound. Setting either view notifies a full data change, so positions and
 * types are worked out again.
 */
package com.obbetix.mzlibs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * BaseRecyclerAdapter with an optional header (first position) and footer (last position). Header
 * and footer are found by position, so subclasses may remap every view type; bindItem and item
 * clicks get the index into the data list.
 */
public abstract class HeaderFooterAdapter<T> extends BaseRecyclerAdapter<T> {

    public static final int TYPE_HEADER = 20002;
    public static final int TYPE_FOOTER = 20003;

    private View headerView;
    private View footerView;

    public HeaderFooterAdapter(Context context, List<T> items, int layoutId) {
        super(context, items, layoutId);
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyDataSetChanged();
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        notifyDataSetChanged();
    }

    /**
     * Position 0 is the header only when one is set. Otherwise it is the first data row.
     */
    boolean isHeader(int position) {
        return headerView != null && position == 0;
    }

    boolean isFooter(int position) {
        // Example: a header, 3 items and a footer make 5 positions. The footer is position 4, and
        // positions 1 to 3 bind items 0 to 2.
        return footerView != null && position == getItemCount() - 1;
    }

    @Override
    public RecyclerItemViewHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The header view instance itself becomes the row, so there is only ever one header
            // row.
            return new RecyclerItemViewHolder(fullWidth(headerView));
        }
        if (viewType == TYPE_FOOTER) {
            return new RecyclerItemViewHolder(fullWidth(footerView));
        }
        return super.createHolder(parent, viewType);
    }

    /** 没有 LayoutParams 的 header/footer 占满一行 */
    private View fullWidth(View view) {
        if (view.getLayoutParams() == null) {
            // LayoutParams the caller already set on the view are kept as they are.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return TYPE_HEADER;
        }
        if (isFooter(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        return items.size() + headerCount() + (footerView != null ? 1 : 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeader(position) || isFooter(position)) {
            // Header and footer show as the caller built them, with no item and no click listener
            // attached.
            return;
        }
        // headerCount is the offset, so with a header, position 1 binds item 0.
        bindContent((RecyclerItemViewHolder) holder, position, headerCount());
    }

    int headerCount() {
        return headerView != null ? 1 : 0;
    }
}
