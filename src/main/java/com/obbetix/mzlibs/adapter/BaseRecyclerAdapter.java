package com.obbetix.mzlibs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter over a list that the caller owns: the list is kept by reference, so callers
 * change it and then call one of the notify methods.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** 列表内容的 item 类型，HeaderFooterAdapter 也用它 */
    public static final int TYPE_CONTENT = 20001;

    private Context context;
    private int layoutId;
    private OnItemClickListener itemClickListener;
    /**
     * Shared by reference with the caller; HeaderFooterAdapter reads it directly.
     */
    protected List<T> items;

    /**
     * layoutId may be 0 when the subclass builds its rows itself in createHolder.
     */
    public BaseRecyclerAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    public abstract void bindItem(RecyclerItemViewHolder holder, T item, int position);

    /**
     * Inflates layoutId into the parent, so the row gets RecyclerView.LayoutParams.
     */
    public RecyclerItemViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        return new RecyclerItemViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With no header the offset is 0, so the adapter position is the data index.
        bindContent((RecyclerItemViewHolder) holder, position, 0);
    }

    /**
     * Binds the data row at position - offset. The click listener is set before bindItem, so a
     * listener that bindItem puts on the row itself wins.
     */
    void bindContent(final RecyclerItemViewHolder holder, int position, final int offset) {
        // Without a listener nothing is set. A listener left on a recycled row checks the field
        // again at click time and then does nothing.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so rows inserted since binding do not
                    // shift it.
                    int index = holder.getAdapterPosition() - offset;
                    // getAdapterPosition returns -1 while a row is being removed or waiting for
                    // layout; the bounds check drops those clicks.
                    if (itemClickListener != null && index >= 0 && index < items.size()) {
                        itemClickListener.onClick(v, index);
                    }
                }
            });
        }
        // position - offset must be a valid index into items, or get throws.
        bindItem(holder, items.get(position - offset), position - offset);
    }

    @Override
    public int getItemViewType(int position) {
        // A single type for every row; subclasses override this for more.
        return TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns null for a position outside the list, e.g. the row before the first.
     */
    public T getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
        // Rebinds every row so the new listener reaches rows already on screen.
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    public static class RecyclerItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Cache per holder, keyed by view id.
         */
        private final SparseArray<View> views = new SparseArray<>();

        public RecyclerItemViewHolder(View itemView) {
            super(itemView);
        }

        public View getRootView() {
            return itemView;
        }

        /**
         * Looks each id up once per holder; a missing id is looked up again on the next call.
         */
        @SuppressWarnings("unchecked")
        public <V extends View> V findView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }

        /**
         * Same as findView.
         */
        public <V extends View> V getView(int id) {
            return findView(id);
        }
    }
}
