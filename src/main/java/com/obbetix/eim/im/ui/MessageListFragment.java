/*
 * Shows the one-to-one (C2C) conversations as a swipeable list, each row holding the newest
 * undeleted message of its conversation. loadConversations clears the shared conversations list
 * and asks the IM SDK for each C2C conversation's latest message. Results arrive in callbacks that
 * add a row and call updateUnreadState, which refreshes the adapter and posts an all-read flag
 * over EventBus. onResume and incoming C2C messages re-run this load, and subclasses supply avatar
 * and name loading and the row-click action.
 */
package com.obbetix.eim.im.ui;

import de.greenrobot.event.EventBus;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;
import com.obbetix.eim.R;
import com.obbetix.eim.im.media.MessageSummary;
import com.obbetix.eim.im.model.ChatMessage;
import com.obbetix.eim.im.ui.view.EmojiParser;
import com.obbetix.eim.im.ui.view.ListDividerDecoration;
import com.obbetix.mzlibs.adapter.BaseRecyclerAdapter.RecyclerItemViewHolder;
import com.obbetix.mzlibs.adapter.BaseSwipeRecyclerAdapter.OnSwipeItemLongClickListener;
import com.obbetix.mzlibs.adapter.SwipeHeaderFooterAdapter;
import com.obbetix.mzlibs.base.BaseFragment;
import com.obbetix.mzlibs.config.MessageReadState;
import com.obbetix.mzlibs.util.DateUtil;
import com.obbetix.mzlibs.util.DensityUtil;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class MessageListFragment extends BaseFragment implements OnSwipeItemLongClickListener, TIMMessageListener {
	private static final String TAG = MessageListFragment.class.getSimpleName();


    /**
     * Filled by the SDK callbacks and passed to the adapter's constructor; loadConversations
     * always returns this same instance, so reassigning the field from it keeps field and adapter
     * on one list.
     */
    protected List<ChatMessage> conversations = new ArrayList<>();
	protected SwipeHeaderFooterAdapter<ChatMessage> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_message, container, false);
		// initRecyclerView must run before registerListeners, because registerListeners sets the
		// long-click listener on adapter, which only exists after initRecyclerView.
		initRecyclerView();
		registerListeners();
		return rootView;
	}

    /**
     * 获取会话列表
     *
     * @return 程序内的会话列表 {@link #conversations}
     */
	protected List<ChatMessage> loadConversations() {
		// Clearing first means a reload replaces old rows instead of adding to them; rows come
		// back only as callbacks complete.
		conversations.clear();
		long num = TIMManager.getInstance().getConversationCount();
        Log.d(TAG, "getMessageFromConversations# conversation num: " + num);





		for (long index = 0; index < num; index++){
			final TIMConversation conversation =
					TIMManager.getInstance().getConversationByIndex(index);


			// Only C2C conversations are listed; other types are skipped without any request.
			if (conversation.getType().equals(TIMConversationType.C2C)){
				//  获取单聊消息
				conversation.getMessage(1, null, new TIMValueCallBack() {

					@Override
					public void onSuccess(Object result) {
						addConversationMessage((List)result);
					}

					@Override
					public void onError(int code, String desc) {
						Log.e(TAG, "get message failed " + desc);
					}

					// Picks the first message in the result whose status is not HasDeleted; if the
					// result is empty or every message is deleted, no row is added for this
					// conversation.
					public void addConversationMessage(List<TIMMessage> list){
						if (list.size() < 1) {
							return;
						}
						TIMMessage message = null;
						for (TIMMessage m : list) {
							if (m.status() != TIMMessageStatus.HasDeleted) {
								message = m;
								break;
							}
						}
						if (message == null) return;
						ChatMessage chatMessage = new ChatMessage();
						chatMessage.setMessage(message);
						chatMessage.setData(conversation);


						/**
						 *          塞入会话的 message
						 */
						if (!conversations.contains(chatMessage)){
							// An entry equal by ChatMessage.equals to one already present is not
							// added again.
							conversations.add(chatMessage);
							Log.d(TAG, String.format("getMessageFromConversations# sender :%s id:%s", message.getSender(), chatMessage.getPeer()));
							updateUnreadState();
						}
					}

				});
			}
		}
		// The callbacks may still be pending here, so rows appear as they complete.
		return conversations;
	}
	
    /**
     * 初始化 RecyclerView
     * 控件可侧滑删除的RecyclerView 适配器
     */
	private void initRecyclerView() {
		conversations = loadConversations();
		RecyclerView recyclerView = findView(R.id.chat_rv_content);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.addItemDecoration(new ListDividerDecoration(getContext(), LinearLayoutManager.VERTICAL));
		// Binding, delete and click handlers are defined inline; position is captured at bind time
		// and used to index conversations.
		adapter = new SwipeHeaderFooterAdapter<ChatMessage>(getContext(), conversations, R.layout.item_message) {
			
			@Override
			public int getSwipeLayoutResourceId(int position) {
				return R.id.message_item_contact_swipe_root;
			}

			@Override
			@SuppressLint("SimpleDateFormat")
			public void bindItem(RecyclerItemViewHolder holder, final ChatMessage item, final int position) {
				bindConversationItem(holder, item);
				final SwipeLayout swipeLayout = (SwipeLayout) holder.getRootView();
                TextView deleteView = (TextView) swipeLayout.findViewById(R.id.message_item_contact_delete);
                mItemManger.bindView(swipeLayout, position);
				deleteView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Delete removes the conversation from the SDK, then drops the row at the
						// bound position and closes any open swipe.
						TIMManager.getInstance().deleteConversation(TIMConversationType.C2C,item.getPeer());
						mItemManger.removeShownLayouts(swipeLayout);
						conversations.remove(position);
						notifyDataSetChanged();
						mItemManger.closeAllItems();
					}
				});
				swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ChatMessage chatMessage = conversations.get(position);
						int chatType = chatMessage.getType();
						String id = chatMessage.getPeer();
						
						// The conversation is marked read only when the subclass reports the click
						// handled.
						if (onConversationClick(v, chatType, id, position)){
							TIMConversation conversation =  chatMessage.getMessage().getConversation();

							conversation.setReadMessage();
						}
					}
				});
			}
		};
		// Single mode lets at most one row stay swiped open.
		adapter.setMode(Attributes.Mode.Single);
		// An empty 45 dp footer adds blank space under the last row.
		LinearLayout footerView = new LinearLayout(getContext());
        footerView.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        DensityUtil.dpToPx(getContext(), 45)));
        adapter.setFooterView(footerView);
		recyclerView.setAdapter(adapter);
	}
	
    /**
     * 会话列表 item 数据显示
     *
     * @param holder View 的 holder，用于加载 View
     * @param conversation 会话列表中的每条会话
     */
	private void bindConversationItem(RecyclerItemViewHolder holder, ChatMessage conversation) {
		TIMConversation timConversation = (TIMConversation) conversation.getData();
		TextView nameView = holder.findView(R.id.message_tv_name);
		ImageView avatarView = holder.findView(R.id.message_iv_avatar);
		TextView contentView = holder.findView(R.id.message_tv_content);
		TextView timeView = holder.findView(R.id.message_tv_date);
		TextView unreadCountView = holder.findView(R.id.message_tv_unread_count);

		// loadAvatar gets chat type 1 for C2C and 2 for anything else; when it returns false the
		// peer id is shown as the name.
		Boolean success = loadAvatar(timConversation.getType().equals(TIMConversationType.C2C)
				?1:2, timConversation.getPeer(), avatarView, nameView);
		if (!success) {
			nameView.setText(timConversation.getPeer());
		}

		contentView.setText(EmojiParser.toEmojiSpannable(getContext(), MessageSummary.getDigest(conversation.getMessage(), getContext())), TextView.BufferType.SPANNABLE);
		// timestamp() is multiplied by 1000 because Date takes milliseconds, so a timestamp of 60
		// becomes 60000 ms.
		timeView.setText(DateUtil.formatTime(new Date(conversation.getMessage().timestamp() * 1000)));

		long unreadCount = timConversation.getUnreadMessageNum();
		// The badge shows the SDK's unread count and is GONE when the count is zero.
		if (unreadCount > 0) {
			unreadCountView.setText(String.valueOf(unreadCount));
			unreadCountView.setVisibility(View.VISIBLE);
		} else {
			unreadCountView.setVisibility(View.GONE);
		}
	}

	@Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so the rows reflect changes made while the fragment was not
        // resumed.
        refresh();
    }

    /**
     * 刷新会话列表,并状态栏提示信息
     */
	protected void refresh() {
		Log.d(TAG, "refresh#");
		conversations = loadConversations();
		// This scan runs right after the reload starts, so it may see the list before the callback
		// results are in.
		updateUnreadState();
	}
	
	private void registerListeners() {
		TIMManager.getInstance().addMessageListener(this);
		adapter.setItemLongClickListener(this);
	}

    /**
     * 未读消息
     */
	private void updateUnreadState() {
		// Refreshes the adapter, then posts the shared MessageReadState with allRead false at the
		// first conversation that has unread messages, or true at the last one if none do. Unread
		// counts [0, 3, 0] post false at index 1 and stop; [0, 0] post true at index 1. An empty
		// list posts nothing.
		adapter.notifyDataSetChanged();
        boolean state = true;
        for (int i = 0; i < conversations.size(); i++){
            TIMConversation conversation = (TIMConversation) conversations.get(i).getData();
            if (conversation.getUnreadMessageNum() > 0){//有未读，停止循环
                state = false;
                MessageReadState signal = MessageReadState.getInstance();
                signal.setAllRead(state);
                EventBus.getDefault().post(signal);
                break;
            }else {
                if (i == conversations.size()-1){//遍历到最后一层
                    MessageReadState signal = MessageReadState.getInstance();
                    signal.setAllRead(state);
                    EventBus.getDefault().post(signal);
                }
            }
        }
	}

	@Override
    public boolean onNewMessages(List<TIMMessage> list) {
		// Only the first message's conversation type decides whether to reload; a batch whose
		// first message is not C2C triggers no refresh.
		if (list != null && list.size() > 0){
			TIMMessage msg = list.get(0);
			if (msg.getConversation().getType().equals(TIMConversationType.C2C)) {
				refresh();
			}
		}
		return false;
	}

	@Override
	public void onDestroy(){
		TIMManager.getInstance().removeMessageListener(this);
		super.onDestroy();
	}
	
	protected abstract boolean loadAvatar(int chatType, String id, ImageView target, 
            TextView nameTarget);
	
	protected abstract boolean onConversationClick(View v, int chatType, String id, int position);

}
