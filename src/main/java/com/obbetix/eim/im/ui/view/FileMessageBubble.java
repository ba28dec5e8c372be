/*
 * Chat row for file messages that only chooses the layout, inflating the received file layout for
 * rowType 13 or the sent one for 6 and nothing otherwise, while view setup, content updates and
 * taps do nothing and binding is left to ChatRowView.
 */
package com.obbetix.eim.im.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.obbetix.eim.R;
import com.tencent.TIMMessage;

public class FileMessageBubble extends ChatRowView {

    public FileMessageBubble(Context context, int rowType, RecyclerView.Adapter adapter) {
        super(context, rowType, adapter);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void updateContent() {

    }

    @Override
    protected void onContentClick(TIMMessage item) {

    }


    @Override
    public void bind(final TIMMessage msg, int position) {
        super.bind(msg, position);
    }

    @Override
    protected void initLayout() {
        if (rowType == 13) {
            LayoutInflater.from(getContext()).inflate(R.layout.chat_row_file_received, this);
        } else if (rowType == 6) {
            LayoutInflater.from(getContext()).inflate(R.layout.chat_row_file_send, this);
        }
    }


}
