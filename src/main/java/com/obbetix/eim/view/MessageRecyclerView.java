/*
 * Chat panel for one IM group: it loads recent history, listens for new group messages and sends
 * the user's text. Each sent message carries two text elements: the typed text first, then a JSON
 * MZMessageAttr with the sender's details. Rows read that second element to draw a name and growth
 * icon. setupIm must run before sendText, because it creates the conversation that sending and
 * history use and registers the listener that onDetachedFromWindow removes. New items go to index
 * 0 of a reverse layout, so the newest message sits at the bottom.
 */
package com.obbetix.eim.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obbetix.eim.R;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZMessageAttr;
import com.obbetix.eim.bean.MZUserBase;
import com.obbetix.eim.common.UserSession;
import com.obbetix.eim.im.media.MessageSummary;
import com.obbetix.eim.im.ui.view.EmojiParser;
import com.obbetix.eim.manager.IMManager;
import com.obbetix.mzlibs.adapter.BaseRecyclerAdapter;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import util.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 互动消息记录,同时提供意义消息发送功能
 */

public class MessageRecyclerView extends RecyclerView implements TIMMessageListener {

    private BaseRecyclerAdapter<TIMMessage> messageAdapter;
    private String groupId;
    private List<TIMMessage> messages = new ArrayList<>();
    /**
     * Growth icons for levels 0 to 10, filled lazily on the first bind that needs one.
     */
    private List<Drawable> growthDrawables = new ArrayList<>();
    /**
     * Passed as the tags field of each outgoing MZMessageAttr.
     */
    private List<String> extraTags = new ArrayList<>();

    public MessageRecyclerView(Context context) {
        this(context, null);
    }

    public MessageRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAdapter();


    }

    private void initAdapter() {
        setScrollContainer(true);
        // reverseLayout true puts index 0 at the bottom, which is why new messages are inserted at
        // 0 and the view scrolls to 0 to show them.
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true));
        messageAdapter = new BaseRecyclerAdapter<TIMMessage>(getContext(), messages, R.layout.item_live_room_messages) {
            @Override
            public void bindItem(RecyclerItemViewHolder holder, TIMMessage message, int position) {

                // When parseAttr yields null, the row falls back to an anonymous name with the
                // level 0 icon.
                MZMessageAttr attr = parseAttr(message);

                Logger.debug("attr :%s", attr);
                if (attr != null) {
                    ImageView iconView = holder.findView(R.id.iv_growth);
                    setGrowthIcon(iconView, attr.getGrowthLv());
                    ((TextView) holder.findView(R.id.tv_name)).setText(attr.getNickname());
                } else {
                    ImageView iconView = holder.findView(R.id.iv_growth);
                    setGrowthIcon(iconView, 0);
                    ((TextView) holder.findView(R.id.tv_name)).setText("匿名用户");
                }
                ((TextView) holder.findView(R.id.tv_content)).setText(EmojiParser.toEmojiSpannable(MessageRecyclerView.this.getContext(), MessageSummary.getDigest(message, MessageRecyclerView.this.getContext())), TextView.BufferType.SPANNABLE);

            }
        };

        setAdapter(messageAdapter);
    }

    private MZMessageAttr parseAttr(TIMMessage message) {
        MZMessageAttr attr = null;
        // Index 1 is the sender attribute element that attachUserAttr appends after the typed
        // text.
        TIMElem element = message.getElement(1);
        if (element != null && element.getType() == TIMElemType.Text) {
            String attrJson = ((TIMTextElem) element).getText();
            try {
                Logger.debug("getMessageAttr elem:%s", attrJson);
                attr = JSON.parseObject(attrJson, MZMessageAttr.class);
            } catch (Exception e) {
                // not a user attribute payload
            }
        } else {
            Logger.debug("getMessageAttr elem null");
        }
        return attr;
    }

    private void loadGrowthDrawables() {
        // Loads drawables named v0 through v10 by resource name, in order, so the list index
        // equals the growth level.
        for (int index = 0; index < 11; index++) {
            String drawableName = String.format("v%d", index);
            int resId = getContext().getResources().getIdentifier(drawableName, "drawable", getContext().getPackageName());
            if (growthDrawables == null) {
                growthDrawables = new ArrayList<>();
            }
            growthDrawables.add(getContext().getResources().getDrawable(resId));
        }
    }

    private void setGrowthIcon(ImageView iconView, int growthLv) {
        if (growthDrawables == null || growthDrawables.size() <= 0) {
            growthDrawables = new ArrayList<>();
            loadGrowthDrawables();
        }
        // Negative levels leave the icon unchanged, and levels above 10 are clamped, so a level of
        // 14 shows the v10 icon.
        if (growthLv < 0 || iconView == null || growthDrawables == null) {
            return;
        }
        if (growthLv > 10) {
            growthLv = 10;
        }
        iconView.setImageDrawable(growthDrawables.get(growthLv));
    }


    private void loadHistory() {
        if (conversation == null) {
            Logger.error("conversation null");
            return;
        }

        // Requests up to 20 messages from the conversation, with no starting message given.
        conversation.getMessage(20, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                handleMessages(timMessages);
            }

            @Override
            public void onError(int i, String s) {
                Logger.error("getMessages onError# code:%d desc:%s", i, s);
            }

            public void handleMessages(List<TIMMessage> messages) {
                if (messages != null) {
                    // History replaces the whole list, including messages already received or sent
                    // before it arrived.
                    MessageRecyclerView.this.messages.clear();
                    for (TIMMessage message : messages) {
                        // Only messages with at least two elements whose first is text are kept,
                        // that is, text messages that carry the attribute element.
                        if (message.getElementCount() >= 2L && message.getElement(0).getType().equals(TIMElemType.Text)) {
                            MessageRecyclerView.this.messages.add(message);
                        }
                    }
                    messageAdapter.notifyDataSetChanged();
                    smoothScrollToPosition(0);
                    Logger.debug("getMessages onSuccess# size:%d", messages.size());
                }
            }
        });
    }

    /**
     * 发送消息
     *
     * @param message
     */
    private void sendImMessage(final TIMMessage message) {

        Logger.debug("sendImMessage# ");
        if (message != null) {
            // The attribute element goes after the text already added by sendText, matching the
            // index 1 that parseAttr reads.
            attachUserAttr(message);
            // The message shows at once at the newest end, before the server replies; on either
            // outcome only its row is refreshed.
            messages.add(0, message);
            conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onSuccess(TIMMessage timMessage) {
                    markChanged(timMessage);
                }

                @Override
                public void onError(int i, String s) {
                    Logger.debug("send message failed. code: %d, desc:%s", i, s);
                    // The row is found by the original message object; if a history reload dropped
                    // it meanwhile, indexOf returns -1 and nothing is notified.
                    int changeIndex = messages.indexOf(message);
                    if (changeIndex != -1) {
                        messageAdapter.notifyItemChanged(changeIndex);
                    }
                }

                public void markChanged(TIMMessage timMessage) {

                    int changeIndex = messages.indexOf(message);

                    if (changeIndex != -1) {
                        messageAdapter.notifyItemChanged(changeIndex);
                    }

                }
            });
            // The full refresh and scroll run right after sendMessage returns, showing the new
            // item at the bottom.
            messageAdapter.notifyDataSetChanged();
            smoothScrollToPosition(0);
        }
    }

    private TIMConversation conversation;

    /**
     * 设置IM
     *
     * @param imGroupId 加群id
     */
    public void setupIm(String imGroupId) {
        Logger.debug("setup# imGroupId:%s", imGroupId);
        // groupId is kept so onNewMessages can filter by peer and onDetachedFromWindow can leave
        // the same group.
        groupId = imGroupId;
        conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, imGroupId);
        Logger.debug("setup# getConversation: %s", conversation);
        // History loads on both success and failure of the join, so earlier messages still show
        // when joining fails.
        IMManager.getInstance().joinGroup(imGroupId, new MyCallback<String>() {
            @Override
            public void onSuccess(String s) {
                onJoined(s);
            }

            public void onJoined(String groupName) {
                loadHistory();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                loadHistory();
            }
        });

        // The listener is registered on the global TIMManager, so it is called for messages of
        // every conversation and onNewMessages filters them.
        TIMManager.getInstance().addMessageListener(this);
        Logger.debug("setup# over");
    }

    public void sendText(String userInput) {
        // Empty or null input sends nothing.
        if (TextUtils.isEmpty(userInput)) return;
        TIMMessage timMessage = new TIMMessage();
        TIMTextElem textElem = new TIMTextElem();
        textElem.setText(userInput);

        // A nonzero result from addElement means the element was not added, so the message is
        // dropped.
        if (timMessage.addElement(textElem) != 0) {
            Logger.error("addElement failed");
            return;
        }

        sendImMessage(timMessage);
    }

    private void attachUserAttr(TIMMessage message) {
        TIMTextElem textElem = new TIMTextElem();
        MZUserBase base = UserSession.getInstance(getContext()).toUserBase();
        // Sender details are read from the current session at send time, so profile changes apply
        // from the next message.
        String extra = JSON.toJSONString(new MZMessageAttr(base.getId(), base.getNickname(), base.getAvatar(), base.getGrowthLv(), base.getGender(), extraTags));
        textElem.setText(extra);

        if (message.addElement(textElem) != 0) {
            Logger.error("addElement failed");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Leaves the group and unregisters from TIMManager, undoing setupIm.
        IMManager.getInstance().exitGroup(groupId);
        TIMManager.getInstance().removeMessageListener(this);

        super.onDetachedFromWindow();
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        if (list == null) {
            return true;
        } else {
            for (TIMMessage message : list) {
                // Incoming messages of this group need only one text element; those with no
                // attribute element show as anonymous.
                if (message.getConversation().getType() == TIMConversationType.Group && message.getConversation().getPeer().equals(groupId)
                        && message.getElementCount() > 0L && message.getElement(0).getType().equals(TIMElemType.Text)) {
                    Logger.debug("onNewMessages# %s", message.getElement(0));
                    messages.add(0, message);
                    messageAdapter.notifyDataSetChanged();
                }
            }
            // Each accepted message triggers its own full refresh, while the scroll to the newest
            // runs once after the loop, even when nothing was accepted.
            smoothScrollToPosition(0);
            return false;
        }
    }
}
