/*
 * Chat row for text messages. initLayout picks the received or sent layout by rowType, initViews
 * finds the content TextView, and bind fills it with the message digest, with emoji tokens turned
 * into image spans by EmojiParser.
 */
package com.obbetix.eim.im.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obbetix.eim.R;
import com.obbetix.eim.im.media.MessageSummary;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;

@SuppressLint("ViewConstructor")
public class TextMessageRow extends ChatRowView {
    private TextView contentText;

    public TextMessageRow(Context context, int rowType, RecyclerView.Adapter adapter) {
        super(context, rowType, adapter);
    }

    @Override
    protected void initViews() {
        this.contentText = (TextView) findViewById(R.id.tv_content);
    }

    @Override
    protected void updateContent() {
        // The progress bar is hidden once sending succeeds; the null check covers layouts that
        // have no progress bar.
        if (message.status() == TIMMessageStatus.SendSucc && progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onContentClick(TIMMessage message) {

    }

    @Override
    public void bind(TIMMessage message, int position) {
        super.bind(message, position);
        // BufferType.SPANNABLE keeps the ImageSpans that EmojiParser placed on the text.
        contentText.setText(EmojiParser.toEmojiSpannable(getContext(), MessageSummary.getDigest(message, getContext())), TextView.BufferType.SPANNABLE);
    }

    @Override
    protected void initLayout() {
        // rowType 8 inflates the received layout and rowType 1 the sent layout; any other value
        // inflates nothing, so tv_content would not be found.
        if (rowType == 8) {
            LayoutInflater.from(getContext()).inflate(R.layout.chat_row_text_received, this);
        } else if (rowType == 1) {
            LayoutInflater.from(getContext()).inflate(R.layout.chat_row_text_send, this);
        }
    }
}
