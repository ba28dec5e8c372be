/*
 * Collects items, a cancelable flag and a click listener. create then wraps them in a
 * SimpleListDialog and turns its item-selected callback into a
 * BaseRecyclerAdapter.OnItemClickListener call.
 */
package com.obbetix.mzlibs.view;

import android.app.Dialog;
import android.content.Context;

import com.obbetix.eim.view.dialog.SimpleListDialog;
import com.obbetix.mzlibs.adapter.BaseRecyclerAdapter;

/**
 * Builds the bottom list dialog of choices; a tap on a row dismisses it and passes the row index.
 */
public class ListDialogBuilder {

    private Context context;
    private String[] items;
    /**
     * The dialog can be cancelled unless this is turned off.
     */
    private boolean cancelable = true;
    private BaseRecyclerAdapter.OnItemClickListener listener;

    public ListDialogBuilder(Context context) {
        this.context = context;
    }

    public ListDialogBuilder setItems(String[] items) {
        this.items = items;
        return this;
    }

    public ListDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ListDialogBuilder setOnItemClickListener(BaseRecyclerAdapter.OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public Dialog create() {
        // Each call to create or build makes a new dialog from the settings as they are at that
        // moment.
        SimpleListDialog dialog = new SimpleListDialog(context);
        dialog.setItems(items);
        dialog.setCancelable(cancelable);
        dialog.setOnItemSelectListener(new SimpleListDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                // The builder's field is read at selection time, so a listener set after create
                // still gets the clicks of that dialog.
                if (listener != null) {
                    // There is no row view here, so the listener gets null as its view and only
                    // the position carries meaning.
                    listener.onClick(null, position);
                }
            }
        });
        return dialog;
    }

    public Dialog build() {
        return create();
    }
}
