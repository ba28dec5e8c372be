/*
 * Shows comment-reply notifications from the system-message API in a list whose rows swipe open.
 * Each onResume fetches the messages and parses each message's JSON content into an
 * MZCommentNotifyMessage, keeping only those that parse. Each row shows the sender's name and
 * avatar, which are fetched separately per row, along with the reply text, the date and an unread
 * badge. Swiping reveals a delete action. Tapping a row opens the comment reply screen and marks
 * the message read. After each change to the list or its read flags, refreshUnreadState rebinds
 * the list and posts the shared MessageReadState on EventBus.
 */
package com.obbetix.eim.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;
import com.daimajia.swipe.util.Attributes;
import com.obbetix.eim.R;
import com.obbetix.eim.activity.StoryCommentReplyActivity;
import com.obbetix.eim.apis.APIURLConfigs;
import com.obbetix.eim.apis.MZDataWrapper;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZComment;
import com.obbetix.eim.bean.MZCommentNotifyMessage;
import com.obbetix.eim.bean.MZSystemMessage;
import com.obbetix.eim.bean.MZUser;
import com.obbetix.eim.im.ui.view.ListDividerDecoration;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.eim.util.DateFormatter;
import com.obbetix.mzlibs.adapter.BaseRecyclerAdapter.RecyclerItemViewHolder;
import com.obbetix.mzlibs.adapter.SwipeHeaderFooterAdapter;
import com.obbetix.mzlibs.base.BaseFragment;
import com.obbetix.mzlibs.config.MessageReadState;
import com.obbetix.mzlibs.util.DensityUtil;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class CommentMessageFragment extends BaseFragment {
  /**
   * Created in initRecyclerView over the messages list itself, so edits to messages show after a
   * notify.
   */
  private SwipeHeaderFooterAdapter<MZSystemMessage> adapter;
  /**
   * Each entry's obj is set to an MZCommentNotifyMessage in handleMessages; bindItem and the row
   * click cast it back.
   */
  private List<MZSystemMessage> messages = new ArrayList<>();

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_comment_message, container, false);
    initRecyclerView();
    initExtras();
    return rootView;
  }

  private void initExtras() {

  }

  private void initRecyclerView() {
    RecyclerView recyclerView = findView(R.id.chat_rv_content);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    recyclerView.addItemDecoration(new ListDividerDecoration(getContext(), 1));
    // getSwipeLayoutResourceId names the view inside item_comment_message that acts as the swipe
    // layout.
    adapter = new SwipeHeaderFooterAdapter<MZSystemMessage>(getContext(), messages, R.layout.item_comment_message) {

      @Override
      public int getSwipeLayoutResourceId(int position) {
        return R.id.comment_message_item_swipe_root;
      }

      @Override
      public void bindItem(RecyclerItemViewHolder holder, MZSystemMessage message, int position) {
        // The item layout's root must be a SwipeLayout for this cast to succeed.
        SwipeLayout swipeLayout = (SwipeLayout) holder.getRootView();
        CommentMessageFragment.this.bindItem(holder, message);
        // mItemManger comes from the base adapter. bindView records the open or closed state for
        // this position so recycled rows are restored correctly.
        bindItemActions(holder, message, position, mItemManger);
        mItemManger.bindView(swipeLayout, position);
      }


    };
    // Single mode lets at most one row stay swiped open at a time.
    adapter.setMode(Attributes.Mode.Single);
    // An empty 45 dp footer leaves blank space after the last row.
    View footerView = new LinearLayout(getContext());
    footerView.setLayoutParams(new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        DensityUtil.dipToPx(getContext(), 45))
    );
    adapter.setFooterView(footerView);
    recyclerView.setAdapter(adapter);
  }


  private void bindItem(RecyclerItemViewHolder holder, MZSystemMessage message) {
    ImageView avatar = holder.findView(R.id.message_iv_avatar);
    TextView name = holder.findView(R.id.message_tv_name);
    TextView content = holder.findView(R.id.message_tv_content);
    TextView date = holder.findView(R.id.message_tv_date);
    TextView unreadCount = holder.findView(R.id.message_tv_unread_count);
    // The name and avatar fill in asynchronously after the rest of the row is bound.
    loadUserAvatarAndName(message.getSender().getId(), name, avatar);
    // Relies on obj having been set to an MZCommentNotifyMessage when the message was loaded.
    content.setText(((MZCommentNotifyMessage) message.getObj()).getReply());
    date.setText(DateFormatter.getDatePart(message.getSendTime()));
    if (message.isRead()) {
      unreadCount.setVisibility(View.GONE);
    } else {
      // Each unread message shows a badge of "1", since each row is one message.
      unreadCount.setText("1");
      unreadCount.setVisibility(View.VISIBLE);
    }
  }

  private void bindItemActions(RecyclerItemViewHolder holder, final MZSystemMessage message, final int position, final SwipeItemRecyclerMangerImpl manager) {
    final SwipeLayout swipeLayout = (SwipeLayout) holder.getRootView();
    TextView delete = holder.findView(R.id.comment_message_item_delete);
    delete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The delete request is sent and the row is removed locally at once, without waiting for
        // the response.
        ApiRequests.deleteRecord(getContext(), message.getId(), new MyCallback<String>() {
          @Override
          public void onSuccess(String result) {
            onDeleteSuccess(result);
          }

          public void onDeleteSuccess(String result) {
            Log.d(tag, "delete message onSuccess " + result);
          }
        });
        manager.removeShownLayouts(swipeLayout);
        // Removes by the position captured when this row was bound.
        messages.remove(position);
        // Rebinds the list and reposts the all-read state, since the deleted row may have been the
        // only unread one.
        refreshUnreadState();
        // Closes any open row so that no recycled view stays swiped open.
        manager.closeAllItems();
      }
    });

    swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The message and its comment details are read from the list when the tap happens.
        final MZSystemMessage message = messages.get(position);
        final MZCommentNotifyMessage commentMessage = (MZCommentNotifyMessage) message.getObj();

        // Fetches the full comment by type, target id and comment id, and opens the reply screen
        // only once it arrives.
        ApiRequests.getComment(getContext(), commentMessage.getType(), commentMessage.getTargetId(), commentMessage.getCommentId(), new MyCallback<MZComment>() {
          @Override
          public void onSuccess(MZComment result) {
            onCommentLoaded(result);
          }

          public void onCommentLoaded(MZComment result) {
            Intent intent = StoryCommentReplyActivity.start(getContext(), result, commentMessage.getType());
            startActivity(intent);
          }
        });

        // The server is asked only for unread messages. The local flag and badge change only after
        // it confirms.
        if (!message.isRead()) {
          ApiRequests.markMessageRead(getContext(), message.getId(), new MyCallback<MZSystemMessage>() {
            @Override
            public void onSuccess(MZSystemMessage result) {
              onMarkReadSuccess(result);
            }

            public void onMarkReadSuccess(MZSystemMessage result) {
              message.setRead(true);
              refreshUnreadState();
            }
          });
        }

      }
    });
  }


  private void loadMessages() {
    // A single request with arguments 0 and 100 and kind "normal"; this fragment never asks for
    // further pages.
    ApiRequests.getSystemMessages(getContext(), 0, 100, "normal", new MyCallback<MZDataWrapper<MZSystemMessage>>() {
      @Override
      public void onSuccess(MZDataWrapper<MZSystemMessage> result) {
        handleMessages(result);
      }

      public void handleMessages(MZDataWrapper<MZSystemMessage> result) {
        // A null or empty response returns early, leaving the current rows and unread state as
        // they were.
        if (result.getData() == null || result.getData().size() < 1) {
          return;
        }
        // The list is rebuilt from scratch on each successful load.
        messages.clear();
        MZCommentNotifyMessage notifyMessage;
        for (MZSystemMessage message : result.getData()) {
          // Each message is parsed on its own, so one bad content string drops only that message.
          try {
            notifyMessage = JSON.parseObject(message.getContent(), MZCommentNotifyMessage.class);
            message.setObj(notifyMessage);
            messages.add(message);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        refreshUnreadState();
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reloads on every resume, so read flags changed on the reply screen show up on return.
    loadMessages();
  }

  private void loadUserAvatarAndName(final String userId, final TextView nameView, final ImageView avatarView) {
    APIURLConfigs.urlUserById(userId);
    ApiRequests.getUserById(getContext(), userId, new MyCallback<MZUser>() {

      // The cached and the fresh user are rendered the same way, so whichever arrives fills the
      // row.
      @Override
      public void onCache(MZUser result) {
        onUserCached(result);
      }

      @Override
      public void onSuccess(MZUser result) {
        onUserLoaded(result);
      }

      public void onUserLoaded(MZUser result) {
        ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(result.getAvatar()), avatarView);
        // Falls back to the username when the nickname is empty.
        nameView.setText(TextUtils.isEmpty(result.getNickname()) ? result.getUsername() : result.getNickname());
      }

      public void onUserCached(MZUser result) {
        ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(result.getAvatar()), avatarView);
        nameView.setText(TextUtils.isEmpty(result.getNickname()) ? result.getUsername() : result.getNickname());
      }

    });
  }


  /**
   * Rebinds the list and then posts a single all-read flag. [read, unread] posts false at index 1,
   * and [read, read] posts true at index 1. An empty list posts true, as nothing is unread.
   */
  private void refreshUnreadState() {
    adapter.notifyDataSetChanged();
    // Exactly one event is posted per call: for an empty list only this branch posts, since the
    // loop body never runs.
    if (messages.isEmpty()) {
      MessageReadState readState = MessageReadState.getInstance();
      readState.setAllRead(true);
      EventBus.getDefault().post(readState);
    }
    // Stops at the first unread message. The all-read post is reached only at the last index,
    // after every earlier message proved read.
    for (int i = 0; i < messages.size(); i++) {
      if (!messages.get(i).isRead()) {
        //有未读消息
        MessageReadState readState = MessageReadState.getInstance();
        readState.setAllRead(false);
        EventBus.getDefault().post(readState);
        break;
      } else {
        if (i == messages.size() - 1) {
          //没有未读消息
          MessageReadState readState = MessageReadState.getInstance();
          readState.setAllRead(true);
          EventBus.getDefault().post(readState);
        }
      }
    }
  }

}
