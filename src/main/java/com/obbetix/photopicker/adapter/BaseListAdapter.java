/*
 * Base ListView adapter that owns a list and a row layout id, so subclasses only write bindView.
 * getView gets a holder from ItemHolder.obtain, which inflates a new row or takes the holder
 * stored on a recycled one. It then binds the item at that position and returns the holder's root
 * view.
 */
package com.obbetix.photopicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

@SuppressWarnings("unused")
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected final int layoutId;
    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> items;

    public BaseListAdapter(Context context, List<T> items, int layoutId) {

        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {

        // The list is held by reference, so outside changes appear after notifyDataSetChanged, and
        // a null list fails here.
        return items.size();
    }

    @Override
    public T getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is just the position, so an item's id changes when items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Works only with rows that this adapter created, because reuse reads the holder back from
        // the row's tag.
        ItemHolder holder = getHolder(position, view, parent);
        bindView(holder, getItem(position));
        return holder.getRootView();
    }

    /**
     * 绑定数据
     *
     * @param holder 当前itemView的holder
     * @param item   itemView绑定的数据模型
     */
    public abstract void bindView(ItemHolder holder, T item);

    private ItemHolder getHolder(int position, View view, ViewGroup parent) {
        return ItemHolder.obtain(context, view, parent, layoutId, position);
    }

}
