/*
 * Stand-in for the Tencent IM SDK: the snapshot (cover picture) of a video element.
 */
package com.tencent;

import com.alibaba.fastjson.JSONObject;

/**
 * Type, width and height can only be set in this stub, while the SDK's TIMSnapshot also has
 * getters for them.
 */
public class TIMSnapshot
{
	private String type;
	private long width;
	private long height;
	String uuid;
	long size;

	public TIMSnapshot()
	{}

	TIMSnapshot(JSONObject j)
	{
		type = j.getString("type");
		width = j.getLongValue("width");
		height = j.getLongValue("height");
		uuid = j.getString("uuid");
		size = j.getLongValue("size");
	}

	JSONObject json()
	{
		JSONObject j = new JSONObject();
		j.put("type", type);
		j.put("width", width);
		j.put("height", height);
		j.put("uuid", uuid);
		j.put("size", size);
		return j;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setWidth(long width)
	{
		this.width = width;
	}

	public void setHeight(long height)
	{
		this.height = height;
	}

	public String getUuid()
	{
		return uuid;
	}

	public long getSize()
	{
		return size;
	}

	/** Downloads the snapshot into the file at path. */
	public void getImage(final String path, TIMCallBack cb)
	{
		final TIMManager manager = TIMManager.getInstance();
		manager.async(() -> manager.download(uuid, path), TIMManager.wrap(cb));
	}
}
