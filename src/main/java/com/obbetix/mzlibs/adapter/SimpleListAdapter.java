package com.obbetix.mzlibs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView/GridView adapter over a list kept by reference; every row is inflated from layoutId and
 * filled by convert.
 */
public abstract class SimpleListAdapter<T> extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference: the caller changes it and then calls notifyDataSetChanged.
     */
    private List<T> items;
    private int layoutId;

    public SimpleListAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    public abstract void convert(ListViewHolder holder, T item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // Not range-checked: the position must be inside the list.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when rows move.
        return position;
    }

    /**
     * A recycled view keeps its holder, so convert must set every field it uses.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewHolder holder = ListViewHolder.obtain(context, convertView, parent, layoutId);
        convert(holder, getItem(position));
        return holder.getRootView();
    }
}
