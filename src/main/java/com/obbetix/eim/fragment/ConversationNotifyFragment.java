/*
 * Builds the conversation list from the parent message list plus one row per stored notice, and
 * routes taps and avatar loading by chat type. Type 1 rows are users looked up by name and type 4
 * rows are users looked up by id; both load asynchronously. Type 2 rows are groups resolved
 * through findFollowedRoom. Rows of any other type open a story only when they carry
 * comment-notice data. onResume calls refresh, so the list is rebuilt each time the fragment
 * returns to the foreground.
 */
package com.obbetix.eim.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetix.eim.activity.BaseActivity;
import com.obbetix.eim.activity.ChatActivity;
import com.obbetix.eim.activity.StoryActivity;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZCommentNotifyMessage;
import com.obbetix.eim.bean.MZNotify;
import com.obbetix.eim.bean.MZRoomInfo;
import com.obbetix.eim.bean.MZUser;
import com.obbetix.eim.im.model.ChatMessage;
import com.obbetix.eim.im.ui.MessageListFragment;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.photopicker.util.ClickUtils;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import java.util.ArrayList;
import java.util.List;

/**
 * Notice rows come from notifies, which loadConversations turns into rows appended after the
 * parent's conversations.
 */
public class ConversationNotifyFragment extends MessageListFragment {
    private static final String TAG = ConversationNotifyFragment.class.getSimpleName();
    private List<MZNotify> notifies = new ArrayList<>();

    /**
     * The return value reports whether the tap opened something. A fast repeat tap returns false
     * without opening anything. Types other than 1 and 2 look the row up by position in
     * conversations, so position must index that list.
     */
    @Override
    protected boolean onConversationClick(View view, int chatType, String conversationId, int position) {
        boolean hit = true;
        if (ClickUtils.isFastClick()) {
            hit = false;
        } else if (chatType == 2) {
            hit = startGroupChat(chatType, conversationId);
        } else if (chatType == 1) {
            hit = startChat(chatType, conversationId);
        } else {
            ChatMessage row = conversations.get(position);
            // Only rows whose data is a MZCommentNotifyMessage open a story. loadConversations
            // stores each notice's obj as row data, so this depends on what the notice carries.
            if (row.getData() instanceof MZCommentNotifyMessage) {
                hit = openCommentStory((MZCommentNotifyMessage) row.getData());
            } else {
                timber.log.Timber.d("onItemClicked# chatType:%d, conversationId:%s pos:%d, obj:%s", chatType, conversationId, position, row.getData());
                hit = false;
            }
        }
        return hit;
    }

    private boolean openCommentStory(MZCommentNotifyMessage data) {
        // A null notice or an empty room opens nothing.
        if (data != null && !TextUtils.isEmpty(data.getRoom())) {
            StoryActivity.start(getContext(), data.getType(), data.getName(), data.getRoom(), data.getTargetId());
        }
        return false;
    }

    /**
     * The conversation id is sent both as the room id and as the IM conversation id. The nickname
     * extra is left empty.
     */
    private boolean startChat(int chatType, String conversationId) {
        Log.d(TAG, String.format("startChatConversation# startChat chatType:%d conversationId:%s", chatType, conversationId));
        Intent intent = new Intent(getContext(), ChatActivity.class);
        intent.putExtra("extra_room_id", conversationId);
        intent.putExtra("extra_nick_name", "");
        intent.putExtra("im_conversation_Id", conversationId);
        intent.putExtra("im_chatType", chatType);
        startActivity(intent);
        return true;
    }

    /**
     * Returns true only when findFollowedRoom yields a room. A null result logs an error and
     * returns false.
     */
    private boolean startGroupChat(int chatType, String conversationId) {
        boolean hit;
        MZRoomInfo fromMyRoom = findFollowedRoom(conversationId);
        if (fromMyRoom == null) {
            Log.e(TAG, "startChatConversation# not found room from my followed room");
            hit = false;
        } else {
            Log.d(TAG, String.format("startChatConversation# startChat roomId:%s chatName:%s chatType:%d conversationId:%s",
                    fromMyRoom.getId(), fromMyRoom.getName(), chatType, conversationId));

            ((BaseActivity) getActivity()).startRoomActivity(fromMyRoom.getId(), fromMyRoom.getImGroupId(), fromMyRoom.getName());
            hit = true;
        }
        return hit;
    }

    /**
     * Returns false only for a type 2 row whose room is not found. Types 1 and 4 return true at
     * once, before their user request finishes. Any other type returns true without drawing
     * anything.
     */
    @Override
    protected boolean loadAvatar(int chatType, String conversationId, ImageView avatarView, TextView nameView) {
        boolean hit = true;
        if (chatType == 1) {
            // The callback may deliver a cached user through onCache and a fresh one through
            // onSuccess. Both draw the same way, so the fresh data overwrites the cached data.
            ApiRequests.getUserByName(getContext(), conversationId, new MyCallback<MZUser>() {
                @Override
                public void onSuccess(MZUser res) {
                    showUser(res);
                }

                @Override
                public void onCache(MZUser res) {
                    showCachedUser(res);
                }

                public void showUser(MZUser user) {
                    ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(user.getAvatar()), avatarView);
                    // Falls back to the username when the nickname is empty.
                    nameView.setText(TextUtils.isEmpty(user.getNickname()) ? user.getUsername() : user.getNickname());
                }

                public void showCachedUser(MZUser cached) {
                    ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(cached.getAvatar()), avatarView);
                    nameView.setText(TextUtils.isEmpty(cached.getNickname()) ? cached.getUsername() : cached.getNickname());
                }
            });
        } else if (chatType == 2) {
            MZRoomInfo fromMyRoom = findFollowedRoom(conversationId);
            if (fromMyRoom == null) {
                hit = false;
            } else {
                nameView.setText(fromMyRoom.getName());
                ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(fromMyRoom.getCoverImage()), avatarView);
            }
        } else if (chatType == 4) {
            // Same drawing as type 1, but the conversation id is looked up as a user id rather
            // than a name.
            ApiRequests.getUserById(getContext(), conversationId, new MyCallback<MZUser>() {
                @Override
                public void onSuccess(MZUser res) {
                    showUser(res);
                }

                @Override
                public void onCache(MZUser res) {
                    showCachedUser(res);
                }

                public void showUser(MZUser user) {
                    ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(user.getAvatar()), avatarView);
                    nameView.setText(TextUtils.isEmpty(user.getNickname()) ? user.getUsername() : user.getNickname());
                }

                public void showCachedUser(MZUser cached) {
                    ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(cached.getAvatar()), avatarView);
                    nameView.setText(TextUtils.isEmpty(cached.getNickname()) ? cached.getUsername() : cached.getNickname());
                }
            });
        }
        return hit;
    }

    // The followed-room lookup is not available, so no room is ever found.
    private MZRoomInfo findFollowedRoom(String conversationId) {
        return null;
    }


    @Override
    protected List<ChatMessage> loadConversations() {
        // Notices are appended after the parent's rows, so they always sort below the regular
        // conversations.
        List<ChatMessage> conversations = super.loadConversations();
        timber.log.Timber.d("getMessageFromConversations# convert notifies");
        for (MZNotify item : notifies) {
            ChatMessage msg = new ChatMessage();
            msg.setDefaultPeer(item.getWatch_id());
            // A null category or "user" gives type 4, so the peer is later loaded as a user id.
            // Any other category gives type 2, a group. For example, category "room" gives type 2.
            if (item.getCategory() != null && !item.getCategory().equals("user")) {
                msg.setType(2);
            } else {
                msg.setType(4);
            }
            msg.setTitle("11:11");
            TIMMessage timMessage = new TIMMessage();
            TIMTextElem textElem = new TIMTextElem();
            // The notice text is wrapped in an IM text element, so the list can show it like a
            // chat message preview.
            textElem.setText(item.getData());
            timMessage.addElement(textElem);
            msg.setMessage(timMessage);
            // Kept on the row so onConversationClick can find comment-notice data by position.
            msg.setData(item.getObj());
            conversations.add(msg);
        }
        return conversations;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onClick(View view, int position) {
        timber.log.Timber.d("setOnItemLongClickListener# pos:%d", position);
    }
}
