/*
 * Bottom sheet list dialog built on GenericDialog. It puts a ListView in the content area, gives
 * the layouts rounded backgrounds and anchors the window to the bottom at full width. setItems
 * wraps plain strings in an adapter; tapping a row reports its index to the listener and closes
 * the dialog.
 */
package com.obbetix.eim.view.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obbetix.eim.R;
import com.obbetix.mzlibs.adapter.ListViewHolder;
import com.obbetix.mzlibs.adapter.SimpleListAdapter;

import java.util.Arrays;

/**
 * 底部弹出对话框
 */

public class SimpleListDialog extends GenericDialog implements AdapterView.OnItemClickListener {
    private OnItemSelectListener listener;

    private ListView listView;

    private BaseAdapter adapter;

    public SimpleListDialog(Context context) {
        super(context);

        // Must come before the ListView lookup, because the list only exists once the content
        // layout is inflated into the dialog.
        setContent(R.layout.include_dialog_simplelist);
        listView = findViewById(R.id.dialog_simplelist_list);
        listView.setOnItemClickListener(this);

        rootLayout.setBackgroundResource(R.drawable.trans_bg);
        contentLayout.setBackgroundResource(R.drawable.bg_white_rounded);
        bottomLayout.setBackgroundResource(R.drawable.bg_white_rounded);

        // Gravity.BOTTOM makes setWindowGravity stretch the root layout to the screen width.
        setWindowGravity(Gravity.BOTTOM);
    }

    private void bindAdapter(BaseAdapter adapter) {
        this.adapter = adapter;

        // A null adapter leaves whatever the ListView already shows.
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
    }

    public void setItems(String[] items) {
        // Arrays.asList wraps the given array without copying it, and a null array throws. For
        // items {"A", "B"}, tapping B reports position 1.
        bindAdapter(new SimpleListAdapter<String>(context, Arrays.asList(items),
                R.layout.item_dialog_bottom_select) {
            @Override
            public void convert(ListViewHolder holder, String item) {
                holder.setText(R.id.listitem_dialog_text, item);
            }
        });
    }



    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectListener {
        void onItemSelected(int position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissal happens only when a listener is set; without one, tapping a row does nothing.
        if (listener != null) {
            listener.onItemSelected(position);
            dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back dismisses directly, whatever the cancelable flag says, and the key event still
            // goes on to the superclass.
            dismiss();
        }

        return super.onKeyDown(keyCode, event);
    }
}
