/*
 * Stand-in for the Aliyun live recorder SDK: push error listener.
 */
package com.alibaba.livecloud.live;

public interface OnLiveRecordErrorListener
{
	void onError(int errorCode);
}
