/*
 * Stand-in for the Tencent IM SDK: a conversation with one user (C2C, peer = the user's identifier) or in a group
 * (peer = group id), kept by TIMManager with its unread count. Messages and history go through the IM relay.
 */
package com.tencent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation
{
	private final TIMConversationType type;
	private final String peer;
	long unread;

	TIMConversation(TIMConversationType type, String peer)
	{
		this.type = type;
		this.peer = peer;
	}

	public TIMConversationType getType()
	{
		return type;
	}

	public String getPeer()
	{
		return peer;
	}

	public long getUnreadMessageNum()
	{
		return unread;
	}

	/** Marks every message in the conversation read, here and on the relay. */
	public void setReadMessage()
	{
		unread = 0;
		final TIMManager manager = TIMManager.getInstance();
		manager.async(() -> manager.post("read", key()), null);
	}

	/** Up to count messages older than last (the newest when last is null), newest first. */
	public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb)
	{
		final TIMManager manager = TIMManager.getInstance();
		final JSONObject body = key();
		body.put("count", count);
		body.put("before", last == null ? 0 : last.seq);
		manager.async(() -> {
			List<TIMMessage> list = new ArrayList<>();
			for (Object j : manager.post("history", body).getJSONArray("messages")) {
				list.add(TIMMessage.load((JSONObject) j, this, manager.identifier));
			}
			return list;
		}, cb);
	}

	/** Uploads the message's media, then sends its elements; the message takes the relay's id and time. */
	public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb)
	{
		final TIMManager manager = TIMManager.getInstance();
		msg.conversation = this;
		msg.sender = manager.identifier;
		msg.status = TIMMessageStatus.Sending;
		manager.async(() -> {
			JSONArray elems = new JSONArray();
			for (int i = 0; i < msg.elems.size(); i++) {
				TIMElem elem = msg.elems.get(i);
				elems.add(elem.save(manager));
				if (elem.getType() != TIMElemType.Text) {
					manager.uploaded(msg, i);
				}
			}
			JSONObject body = key();
			body.put("elems", elems);
			return manager.post("send", body);
		}, new TIMValueCallBack<JSONObject>()
		{
			@Override
			public void onSuccess(JSONObject sent)
			{
				msg.seq = sent.getLongValue("id");
				msg.msgId = String.valueOf(msg.seq);
				msg.time = sent.getLongValue("time");
				msg.status = TIMMessageStatus.SendSucc;
				manager.touch(TIMConversation.this);
				if (cb != null) {
					cb.onSuccess(msg);
				}
			}

			@Override
			public void onError(int code, String desc)
			{
				msg.status = TIMMessageStatus.SendFail;
				if (cb != null) {
					cb.onError(code, desc);
				}
			}
		});
	}

	/** Nothing is kept on the device: history always comes from the relay, so this only answers. */
	public void deleteLocalMessage(TIMCallBack cb)
	{
		TIMManager.getInstance().async(() -> null, TIMManager.wrap(cb));
	}

	JSONObject key()
	{
		return TIMManager.json("type", type.name(), "peer", peer);
	}
}
