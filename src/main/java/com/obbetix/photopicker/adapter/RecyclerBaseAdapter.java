/*
 * Abstract RecyclerView adapter base over items of type T. Its view holder caches child views by
 * id, so each lookup walks the row's view tree only once. Subclasses still supply holder creation,
 * binding and item count.
 */
package com.obbetix.photopicker.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

@SuppressWarnings("unused")
public abstract class RecyclerBaseAdapter<T> extends RecyclerView.Adapter<RecyclerBaseAdapter.BaseViewHolder> {

    private static final String TAG = RecyclerBaseAdapter.class.getSimpleName();

    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        private View mRootView;
        private final SparseArray<View> mViews;

        public BaseViewHolder(View itemView) {
            super(itemView);
            mRootView = itemView;
            mViews = new SparseArray<>();
        }

        /**
         * The first call for an id searches mRootView and stores the result, and later calls hit
         * the SparseArray. A null result is searched again next time.
         */
        public <T extends View> T findView(int id) {

            View view = mViews.get(id);
            if (view == null) {
                view = mRootView.findViewById(id);
                mViews.put(id, view);
            }
            return (T) view;
        }
    }
}
