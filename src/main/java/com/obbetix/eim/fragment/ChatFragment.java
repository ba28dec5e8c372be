/*
 * Chat screen for one room conversation, built on ChatBaseFragment. onActivityCreated caches the
 * current user and reads the room id from the arguments set by newInstance. It then subscribes
 * this fragment to MQTT chat-room notifications, and onDestroy undoes that subscription with the
 * same room id. Every outgoing message gets an extra text element holding the sender's profile and
 * tags as JSON. The tags, host list and dirty-word pattern are pushed in from outside through
 * setters. A "refresh_msg" or "refresh_msg2" notification wipes the local messages and reloads
 * them. A long press either shows a toast, opens a profile, or offers a private-chat and profile
 * menu.
 */
package com.obbetix.eim.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obbetix.eim.activity.ChatActivity;
import com.obbetix.eim.activity.OtherUserInfoActivity;
import com.obbetix.eim.bean.MZGift;
import com.obbetix.eim.bean.MZMessageAttr;
import com.obbetix.eim.bean.MZNotifyWrapper;
import com.obbetix.eim.bean.MZUserBase;
import com.obbetix.eim.bean.MZUserBaseInfo;
import com.obbetix.eim.common.UserSession;
import com.obbetix.eim.im.ui.ChatBaseFragment;
import com.obbetix.eim.im.ui.view.ChatRowView;
import com.obbetix.eim.manager.IMManager;
import com.obbetix.eim.manager.MqttManager;
import com.obbetix.eim.view.GiftDialogBuilder;
import com.obbetix.eim.view.GiftRecyclerView;
import com.obbetix.mzlibs.adapter.BaseRecyclerAdapter;
import com.obbetix.photopicker.util.ClickUtils;
import com.obbetix.mzlibs.view.ListDialogBuilder;
import util.log.Logger;
import com.tencent.TIMCallBack;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"ALL"})
public class ChatFragment extends ChatBaseFragment implements MqttManager.MessageListener {

  // Set in onActivityCreated; addAttrElement dereferences it, so no message may be sent before
  // then.
  private MZUserBase currentUser;
  // Embedded in every attribute element; setUserTags refills this same list object rather than
  // replacing it.
  private List<String> userTags = new ArrayList<>();
  // Remembered on long press because the menu callback runs later and needs the chosen message's
  // sender.
  private TIMMessage selectedMessage;
  // Handed to every chat row in bindChatRow; refilled by setHosts.
  private List<MZUserBase> hosts = new ArrayList<>();

  // Only the room id key is read back in this class (in onActivityCreated); the conversation id
  // and chat type keys are not read here.
  public static ChatFragment newInstance(String conversationId, int chatType, String roomId) {
    ChatFragment fragment = new ChatFragment();
    Bundle data = new Bundle();
    data.putString("im_conversation_Id", conversationId);
    data.putInt("im_chatType", chatType);
    data.putString("extra_room_id", roomId);
    fragment.setArguments(data);
    return fragment;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    currentUser = UserSession.getInstance(getContext()).toUserBase();
    roomId = getArguments().getString("extra_room_id");
    // This fragment is the listener, so notifications for this room arrive in onMessage until
    // onDestroy unsubscribes.
    MqttManager.getInstance().subscribeAsync(MqttManager.RoomType.CHAT_ROOM, roomId, this);
  }

  private String roomId;
  @Override
  protected void onGiftClick() {
    // Repeated fast taps are dropped so that only one gift dialog opens.
    if (ClickUtils.isFastClick()) {
      return;
    }

    GiftDialogBuilder builder = new GiftDialogBuilder(getContext(), 2);
    // The dialog stays open after a gift is picked; the listener here only logs the chosen gift.
    builder.setDismissOnClick(false)
        .setRoomId(roomId)
        .setOnItemClickListener(new GiftRecyclerView.OnGiftClickListener() {
          @Override
          public void onClick(View view, MZGift gift) {
            Logger.info("onGiftItemClicked# gift:%s", gift);
          }
        });
    builder.build().show();
  }
  private void startPrivateChat() {
    // Depends on selectedMessage having been set in onMessageLongClick before the menu was shown.
    ChatActivity.start(getContext(), selectedMessage.getSender(), selectedMessage.getSender(), 1);
  }

  @Override
  protected void bindChatRow(ChatRowView view, TIMMessage msg) {
    // Only the host list is applied to the row here.
    view.setIsHost(hosts);
  }

  @Override
  protected void onMessageClick(TIMMessage msg) {
  }

  @Override
  protected void onMessageLongClick(TIMMessage msg) {
    // A message without a readable attribute element yields null; its sender is still offered.
    MZMessageAttr attr = IMManager.getInstance().parseMessageAttr(msg);
    // A message with a non-zero source shows a "from a third-party account" toast and offers no
    // menu.
    if (attr != null && attr.getSource() != 0) {
      Toast.makeText(getContext(), "来自第三方账户", Toast.LENGTH_SHORT).show();
    } else {
      // For one's own message the profile opens at once, with no menu.
      if (msg.isSelf()) {
        Intent intent = new Intent(getContext(), OtherUserInfoActivity.class);
        intent.putExtra("other_user_name", msg.getSender());
        startActivity(intent);
      } else {
        // Stored before the dialog is built, since the item callback reads it after the user
        // picks.
        selectedMessage = msg;
        ListDialogBuilder builder = new ListDialogBuilder(getContext());
        builder.setItems(new String[]{"私信", "查看资料"})
            .setCancelable(true)
            .setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
              @Override
              public void onClick(View view, int position) {
                // Positions follow the item array order: 0 is the private chat and 1 is the
                // profile.
                switch (position) {
                  case 0:
                    /** 私信 **/
                    startPrivateChat();
                    break;
                  case 1:
                   /** 查看资料 **/
                    Intent intent = new Intent(getContext(), OtherUserInfoActivity.class);
                    intent.putExtra("other_user_name", selectedMessage.getSender());
                    startActivity(intent);
                    break;
                  default: break;
                }
              }
            });

        builder.build().show();

      }
    }
  }

  @Override
  protected void addAttrElement(TIMMessage msg) {
    // The attribute element carries the current user's id, nickname, avatar, growth level, gender
    // and tags, serialized with fastjson.
    TIMTextElem attrElem = new TIMTextElem();
    MZMessageAttr attr = new MZMessageAttr(
        currentUser.getId(),
        currentUser.getNickname(),
        currentUser.getAvatar(),
        currentUser.getGrowthLv(),
        currentUser.getGender(),
        userTags);
    attrElem.setText(JSON.toJSONString(attr));
    // A non-zero result means the element was not added; this is only logged, and the message is
    // left without its attribute element.
    if (msg.addElement(attrElem) != 0) {
      Log.d(TAG, "addElement failed");
    }
  }

  public void setUserTags(List<String> tags) {
    Logger.info("setUserTags# %s", tags);
    userTags.clear();
    userTags.addAll(tags);
  }

  public void setDirtyWordsRegStr(String regStr) {
    Logger.info("setDirtyWordsRegStr# %s", regStr);
    // Stores the expression string in the inherited dirtyWordPattern field.
    dirtyWordPattern = regStr;
  }

  // Accepts MZUserBaseInfo items into the MZUserBase list, so MZUserBaseInfo must be a subtype of
  // MZUserBase.
  public void setHosts(List<MZUserBaseInfo> hosts) {
    this.hosts.clear();
    this.hosts.addAll(hosts);
  }


  @Override
  public void onMessage(MZNotifyWrapper wrapper) {
    // Any other notification name is ignored.
    switch (wrapper.getName()){
      case "refresh_msg":
      case "refresh_msg2":
        // Local history is deleted first, and the list reloads from scratch only on success; on
        // error nothing is reloaded.
        conversation.deleteLocalMessage(new TIMCallBack() {
          @Override
          public void onError(int code, String desc) {
            Logger.info(TAG, "deleteLocalMessage#onError");
          }
          @Override
          public void onSuccess() {
            Logger.info("deleteLocalMessage#onSuccess");
            loadMessages(true);
          }
        });
        break;
    }
  }

  @Override
  public void onDestroy() {
    // Uses the same room id and listener that were passed to subscribeAsync in onActivityCreated.
    MqttManager.getInstance().unsubscribeAsync(MqttManager.RoomType.CHAT_ROOM, roomId, this);
    super.onDestroy();
  }

}
