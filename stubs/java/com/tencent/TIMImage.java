/*
 * Stand-in for the Tencent IM SDK: one size of an image message's picture. The IM relay keeps one copy of each
 * picture, so the thumbnail and the original name the same data.
 */
package com.tencent;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;

public class TIMImage
{
	private final TIMImageType type;
	private final String uuid;
	private final long size;
	private final long width;
	private final long height;

	private TIMImage(TIMImageType type, JSONObject j)
	{
		this.type = type;
		uuid = j.getString("uuid");
		size = j.getLongValue("size");
		width = j.getLongValue("width");
		height = j.getLongValue("height");
	}

	static List<TIMImage> list(JSONObject j)
	{
		// Only Thumb and Original are listed; the SDK's list also has a Large image.
		return Arrays.asList(new TIMImage(TIMImageType.Thumb, j), new TIMImage(TIMImageType.Original, j));
	}

	public TIMImageType getType()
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

	public long getWidth()
	{
		return width;
	}

	public long getHeight()
	{
		return height;
	}

	public void getImage(TIMValueCallBack<byte[]> cb)
	{
		final TIMManager manager = TIMManager.getInstance();
		manager.async(() -> manager.download(uuid), cb);
	}
}
