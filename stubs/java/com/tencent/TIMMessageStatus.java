/*
 * Stand-in for the Tencent IM SDK: a message's send state.
 */
package com.tencent;

public enum TIMMessageStatus
{
	Sending, SendSucc, SendFail, HasDeleted
}
