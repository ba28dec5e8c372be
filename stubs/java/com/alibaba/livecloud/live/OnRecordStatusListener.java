/*
 * Stand-in for the Aliyun live recorder SDK: device and session status listener.
 */
package com.alibaba.livecloud.live;

public interface OnRecordStatusListener
{
	void onDeviceAttach();

	void onSessionAttach();

	void onIllegalOutputResolution();

	void onSessionDetach();

	void onDeviceDetach();

	void onDeviceAttachFailed(int reason);
}
