/*
 * Stand-in for the Tencent IM SDK: a voice element; sending uploads its data, receivers fetch it by uuid.
 */
package com.tencent;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

public class TIMSoundElem extends TIMElem
{
	private byte[] data;
	private long duration;
	String uuid;

	public TIMSoundElem()
	{
		super(TIMElemType.Sound);
	}

	public void setData(byte[] data)
	{
		this.data = data;
	}

	public void setDuration(long duration)
	{
		this.duration = duration;
	}

	public long getDuration()
	{
		return duration;
	}

	public String getUuid()
	{
		return uuid;
	}

	public void getSound(TIMValueCallBack<byte[]> cb)
	{
		final TIMManager manager = TIMManager.getInstance();
		manager.async(() -> manager.download(uuid), cb);
	}

	@Override
	void fill(JSONObject j, TIMManager manager) throws IOException
	{
		uuid = manager.upload(data);
		j.put("uuid", uuid);
		j.put("size", data.length);
		j.put("duration", duration);
	}
}
