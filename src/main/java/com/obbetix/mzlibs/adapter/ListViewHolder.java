/*
 * obtain either inflates a new row, whose holder stores itself in the row's tag, or reads the
 * holder back from a recycled convertView's tag. getView fills a per-holder id cache, so each
 * child view is searched for once for the life of the row. setText casts the view found for the id
 * to TextView.
 */
package com.obbetix.mzlibs.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Row holder of SimpleListAdapter. The holder sits in the row's tag, so a recycled row brings its
 * cached child views back.
 */
public class ListViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private View rootView;

    private ListViewHolder(Context context, ViewGroup parent, int layoutId) {
        rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        rootView.setTag(this);
    }

    public static ListViewHolder obtain(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ListViewHolder(context, parent, layoutId);
        }
        // convertView must be a row made by obtain, since its tag is cast to ListViewHolder.
        // layoutId is not checked here, so a recycled row keeps the layout it was inflated with.
        return (ListViewHolder) convertView.getTag();
    }

    public View getRootView() {
        return rootView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        if (view == null) {
            // An id that is not found stores null, so it is searched for again on the next call.
            view = rootView.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }

    public void setText(int id, String text) {
        ((TextView) getView(id)).setText(text);
    }
}
