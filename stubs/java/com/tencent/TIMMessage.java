/*
 * Stand-in for the Tencent IM SDK: a message, a list of elements. A new message is the user's own; the IM relay
 * gives it its id and time (seconds) when it is sent. Received messages come from the relay's JSON.
 */
package com.tencent;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage
{
	final List<TIMElem> elems = new ArrayList<>();
	TIMConversation conversation;
	long seq;
	String msgId = "";
	String sender = "";
	long time = System.currentTimeMillis() / 1000;
	boolean self = true;
	boolean read = true;
	TIMMessageStatus status = TIMMessageStatus.Sending;

	/** A message from the relay: {id, sender, time, read, elems}. */
	static TIMMessage load(JSONObject j, TIMConversation conversation, String me)
	{
		TIMMessage msg = new TIMMessage();
		msg.conversation = conversation;
		msg.seq = j.getLongValue("id");
		msg.msgId = String.valueOf(msg.seq);
		msg.sender = j.getString("sender");
		msg.time = j.getLongValue("time");
		msg.self = msg.sender.equals(me);
		msg.read = msg.self || j.getBooleanValue("read");
		msg.status = TIMMessageStatus.SendSucc;
		for (Object elem : j.getJSONArray("elems")) {
			msg.elems.add(TIMElem.load((JSONObject) elem));
		}
		return msg;
	}

	/** Returns 0 when the element was added. */
	public int addElement(TIMElem elem)
	{
		if (elem == null) {
			return 1;
		}
		elems.add(elem);
		return 0;
	}

	/** The element at the index, or null past the end. */
	public TIMElem getElement(int index)
	{
		return index >= 0 && index < elems.size() ? elems.get(index) : null;
	}

	public long getElementCount()
	{
		return elems.size();
	}

	/** Null until the message is sent or when it was made here and never sent. */
	public TIMConversation getConversation()
	{
		return conversation;
	}

	public boolean isSelf()
	{
		return self;
	}

	public boolean isRead()
	{
		return read;
	}

	public long timestamp()
	{
		return time;
	}

	public TIMMessageStatus status()
	{
		return status;
	}

	public String getSender()
	{
		return sender;
	}

	public String getMsgId()
	{
		return msgId;
	}
}
