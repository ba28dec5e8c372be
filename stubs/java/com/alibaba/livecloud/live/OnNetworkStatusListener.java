/*
 * Stand-in for the Aliyun live recorder SDK: push connection status listener.
 */
package com.alibaba.livecloud.live;

public interface OnNetworkStatusListener
{
	void onNetworkBusy();

	void onNetworkFree();

	void onConnectionStatusChange(int status);

	boolean onNetworkReconnectFailed();
}
