/*
 * Stand-in for the Tencent IM SDK: receives new messages of other senders; returning true stops the
 * messages from reaching the listeners added after this one.
 */
package com.tencent;

import java.util.List;

public interface TIMMessageListener
{
	boolean onNewMessages(List<TIMMessage> list);
}
