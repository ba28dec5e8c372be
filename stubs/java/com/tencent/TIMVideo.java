/*
 * Stand-in for the Tencent IM SDK: the video of a video element.
 */
package com.tencent;

import com.alibaba.fastjson.JSONObject;

/**
 * This stub has no getter for the duration, unlike the SDK's TIMVideo, so a received video's
 * length can't be read.
 */
public class TIMVideo
{
	private String type;
	private long duration;
	String uuid;
	long size;

	public TIMVideo()
	{}

	TIMVideo(JSONObject j)
	{
		type = j.getString("type");
		duration = j.getLongValue("duration");
		uuid = j.getString("uuid");
		size = j.getLongValue("size");
	}

	JSONObject json()
	{
		JSONObject j = new JSONObject();
		j.put("type", type);
		j.put("duration", duration);
		j.put("uuid", uuid);
		j.put("size", size);
		return j;
	}

	public void setDuaration(long duration)
	{
		this.duration = duration;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getType()
	{
		return type;
	}

	public String getUuid()
	{
		return uuid;
	}

	public long getSize()
	{
		return size;
	}

	/** Downloads the video into the file at path. */
	public void getVideo(final String path, TIMCallBack cb)
	{
		final TIMManager manager = TIMManager.getInstance();
		manager.async(() -> manager.download(uuid, path), TIMManager.wrap(cb));
	}
}
