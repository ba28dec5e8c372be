/*
 * Shows a caller's ListAdapter in a dialog with no title and reports a tapped row's position to
 * the listener before closing.
 */
package com.obbetix.photopicker.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 相册选择框: a list of the albums; a tap passes the album's position and closes the dialog.
 */
public class DirectoryPopupDialog extends Dialog {

    private ListView listView;

    public DirectoryPopupDialog(Context context, ListAdapter adapter, final OnDirectoryClickListener listener) {
        super(context);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onDirectoryClick(view, position);
                }
                // Closes on every tap, with or without a listener.
                dismiss();
            }
        });
        setContentView(listView);
    }

    /**
     * Space in dp around the list.
     */
    public void setMargin(int margin) {
        // Converts dp to pixels by screen density and truncates: 10 dp at density 2.75 gives 27
        // px.
        int px = (int) (margin * getContext().getResources().getDisplayMetrics().density);
        // The same padding goes on all four sides of the list.
        listView.setPadding(px, px, px, px);
    }

    public interface OnDirectoryClickListener {
        void onDirectoryClick(View v, int position);
    }
}
