/*
 * Holds one inflated row and caches its child views by id. obtain either inflates a new row and
 * tags it with the new holder, or returns the holder already tagged on a recycled row. findView
 * calls findViewById once per id and then serves the view from the cache.
 */
package com.obbetix.photopicker.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ItemHolder {

    private String[] colors = {"#1E8CE1", "#3FB453", "#EFA525", "#F05646"};

    private final SparseArray<View> views;

    private View rootView;
    private int position;

    private ItemHolder(Context context, ViewGroup parent, int layoutId, int position) {

        this.position = position;
        views = new SparseArray<>();
        rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // This tag is what obtain reads back when the row is recycled.
        rootView.setTag(this);
    }

    public static ItemHolder obtain(Context context, View view, ViewGroup parent, int layoutId, int position) {

        if (view == null) {
            return new ItemHolder(context, parent, layoutId, position);
        } else {
            // A reused holder keeps the position it was created with; the position passed in is
            // not stored here.
            return (ItemHolder) view.getTag();
        }
    }

    public View getRootView() {
        return rootView;
    }

    public <T extends View> T findView(int id) {

        View view = views.get(id);
        // A missing id stores null, and null fails this check, so the lookup is repeated on every
        // call.
        if (view == null) {
            view = rootView.findViewById(id);
            views.put(id, view);
        }
        // Unchecked cast: the type the caller assigns to must match the real view, or a
        // ClassCastException occurs at the call site.
        return (T) view;
    }

}
