/*
 * Stand-in for the Tencent IM SDK: an image element. Sending uploads the file at the path; afterwards, and on the
 * receiving side, the image list names the uploaded data.
 */
package com.tencent;

import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TIMImageElem extends TIMElem
{
	private String path;
	List<TIMImage> images = new ArrayList<>();

	public TIMImageElem()
	{
		super(TIMElemType.Image);
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public String getPath()
	{
		return path;
	}

	public List<TIMImage> getImageList()
	{
		return images;
	}

	@Override
	void fill(JSONObject j, TIMManager manager) throws IOException
	{
		byte[] data = TIMManager.read(path);
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		j.put("uuid", manager.upload(data));
		j.put("size", data.length);
		j.put("width", bounds.outWidth);
		j.put("height", bounds.outHeight);
		images = TIMImage.list(j);
	}
}
