/*
 * Stand-in for the Aliyun live recorder SDK: there is no camera and no push service here. prepare
 * on a surface attaches the device and the session, startRecord "connects" and reports the
 * connection as started and established, stopRecord reports it closed, reset detaches. The camera
 * controls (preview size, focus, zoom, beauty flag) change nothing; switchCamera turns the facing
 * around.
 */
package com.alibaba.livecloud.live;

import android.content.Context;
import android.view.Surface;

import java.util.Map;

public class AlivcMediaRecorder
{
	// connection status codes passed to OnNetworkStatusListener.onConnectionStatusChange
	private static final int STATUS_CONNECTION_START = 1;
	private static final int STATUS_CONNECTION_ESTABLISHED = 2;
	private static final int STATUS_CONNECTION_CLOSED = 4;

	private Surface surface;
	// 0 back camera, 1 front camera
	private int cameraFacing;
	private boolean pushing;

	private OnRecordStatusListener recordStatusListener;
	private OnNetworkStatusListener networkStatusListener;

	public void init(Context context)
	{
	}

	public void prepare(Map<String, Object> params, Surface surface)
	{
		this.surface = surface;
		cameraFacing = (Integer) params.get("camera-facing");
		recordStatusListener.onDeviceAttach();
		recordStatusListener.onSessionAttach();
	}

	public void setPreviewSize(int width, int height)
	{
	}

	/**
	 * Throws before prepare, when there is no session to push from.
	 */
	public void startRecord(String url)
	{
		if (surface == null) {
			throw new IllegalStateException("startRecord before prepare");
		}
		if (!pushing) {
			pushing = true;
			networkStatusListener.onConnectionStatusChange(STATUS_CONNECTION_START);
			networkStatusListener.onConnectionStatusChange(STATUS_CONNECTION_ESTABLISHED);
		}
	}

	public void stopRecord()
	{
		if (pushing) {
			pushing = false;
			networkStatusListener.onConnectionStatusChange(STATUS_CONNECTION_CLOSED);
		}
	}

	public void reset()
	{
		stopRecord();
		if (surface != null) {
			surface = null;
			recordStatusListener.onSessionDetach();
			recordStatusListener.onDeviceDetach();
		}
	}

	public void release()
	{
		reset();
	}

	public void focusing(float x, float y)
	{
	}

	public void setZoom(float scale, Object callback)
	{
	}

	public void addFlag(int flag)
	{
	}

	public void removeFlag(int flag)
	{
	}

	/**
	 * Returns the camera now in use.
	 */
	public int switchCamera()
	{
		cameraFacing = 1 - cameraFacing;
		return cameraFacing;
	}

	/**
	 * Nothing is pushed, so there are no push statistics to report.
	 */
	public void getRecordReporter()
	{
	}

	public void setOnRecordStatusListener(OnRecordStatusListener listener)
	{
		recordStatusListener = listener;
	}

	public void setOnNetworkStatusListener(OnNetworkStatusListener listener)
	{
		networkStatusListener = listener;
	}

	/**
	 * Nothing here fails, so no error is ever reported.
	 */
	public void setOnRecordErrorListener(OnLiveRecordErrorListener listener)
	{
	}
}
