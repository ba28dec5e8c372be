/*
 * Stand-in for the Tencent IM SDK: one element of a message. To the IM relay an element is a JSON object with its
 * "type" and that type's fields; media data travels apart and is named by uuid.
 */
package com.tencent;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

public class TIMElem
{
	private final TIMElemType type;
	/** The element as sent or received; made once, so a resend does not upload the media again. */
	private JSONObject json;

	TIMElem(TIMElemType type)
	{
		this.type = type;
	}

	public TIMElemType getType()
	{
		return type;
	}

	JSONObject save(TIMManager manager) throws IOException
	{
		if (json == null) {
			JSONObject j = new JSONObject();
			j.put("type", type.name());
			fill(j, manager);
			json = j;
		}
		return json;
	}

	/** Puts this type's fields, uploading its media data first. */
	void fill(JSONObject j, TIMManager manager) throws IOException
	{}

	static TIMElem load(JSONObject j)
	{
		TIMElem elem;
		switch (TIMElemType.valueOf(j.getString("type"))) {
			case Text:
				TIMTextElem text = new TIMTextElem();
				text.setText(j.getString("text"));
				elem = text;
				break;
			case Custom:
				TIMCustomElem custom = new TIMCustomElem();
				custom.data = j.getBytes("data");
				elem = custom;
				break;
			case Image:
				TIMImageElem image = new TIMImageElem();
				image.images = TIMImage.list(j);
				elem = image;
				break;
			case Sound:
				TIMSoundElem sound = new TIMSoundElem();
				sound.uuid = j.getString("uuid");
				sound.setDuration(j.getLongValue("duration"));
				elem = sound;
				break;
			case Video:
				TIMVideoElem video = new TIMVideoElem();
				video.setVideo(new TIMVideo(j.getJSONObject("video")));
				video.setSnapshot(new TIMSnapshot(j.getJSONObject("snapshot")));
				elem = video;
				break;
			// Location and File have no element class in this stub and load as a bare TIMElem; the
			// SDK gives TIMLocationElem and TIMFileElem.
			default:
				elem = new TIMElem(TIMElemType.valueOf(j.getString("type")));
		}
		elem.json = j;
		return elem;
	}
}
