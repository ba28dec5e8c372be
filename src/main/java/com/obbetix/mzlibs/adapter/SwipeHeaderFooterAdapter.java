/*
 * Adds a swipe item manager built over this adapter and an optional long-click callback to the
 * header/footer adapter. onBindViewHolder first lets the parent bind the data row and its click
 * listener. Then, for data rows only, it puts the long-click listener on the swipe layout's
 * surface when the row has one, or on the whole row otherwise. setMode passes the open mode on to
 * the manager.
 */
package com.obbetix.mzlibs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;
import com.daimajia.swipe.util.Attributes;

import java.util.List;

/**
 * HeaderFooterAdapter whose rows are swipe layouts. Subclasses call mItemManger.bindView in bindItem
 * so the manager can keep the open/closed state per position.
 */
public abstract class SwipeHeaderFooterAdapter<T> extends HeaderFooterAdapter<T> implements SwipeAdapterInterface {

    protected SwipeItemRecyclerMangerImpl mItemManger = new SwipeItemRecyclerMangerImpl(this);

    private BaseSwipeRecyclerAdapter.OnSwipeItemLongClickListener itemLongClickListener;

    public SwipeHeaderFooterAdapter(Context context, List<T> items, int layoutId) {
        super(context, items, layoutId);
    }

    public void setMode(Attributes.Mode mode) {
        mItemManger.setMode(mode);
    }

    public void setItemLongClickListener(BaseSwipeRecyclerAdapter.OnSwipeItemLongClickListener listener) {
        this.itemLongClickListener = listener;
        // Notifying rebinds every row, so rows already on screen get the new listener.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Header and footer rows never get a long click, and nothing is attached while no listener
        // is set.
        if (itemLongClickListener == null || isHeader(position) || isFooter(position)) {
            return;
        }
        // The surface of the swipe layout takes the touches, so the long click goes there.
        View row = holder.itemView;
        // The swipe layout id is asked for per position, so a subclass may give different rows
        // different swipe layouts.
        SwipeLayout swipeLayout = (SwipeLayout) row.findViewById(getSwipeLayoutResourceId(position));
        if (swipeLayout != null) {
            row = swipeLayout.getSurfaceView();
        }
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The position is read at long-click time. Example: with a header, adapter
                // position 3 reports data index 2. Returning true consumes the long press, so no
                // click follows it.
                itemLongClickListener.onClick(v, holder.getAdapterPosition() - headerCount());
                return true;
            }
        });
    }
}
