/*
 * Stand-in for the Tencent IM SDK: progress of the media data that a message uploads.
 */
package com.tencent;

public interface TIMUploadProgressListener
{
	void onMessagesUpdate(TIMMessage msg, int elemIndex, int taskId, int progress);
}
