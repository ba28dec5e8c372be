/*
 * Stand-in for the Aliyun live recorder SDK: makes the stand-in recorder.
 */
package com.alibaba.livecloud.live;

public class AlivcMediaRecorderFactory
{
	public static AlivcMediaRecorder createMediaRecorder()
	{
		return new AlivcMediaRecorder();
	}
}
