/*
 * Stand-in for the Tencent IM SDK: a text element.
 */
package com.tencent;

import com.alibaba.fastjson.JSONObject;

public class TIMTextElem extends TIMElem
{
	private String text;

	public TIMTextElem()
	{
		super(TIMElemType.Text);
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public String getText()
	{
		return text;
	}

	@Override
	void fill(JSONObject j, TIMManager manager)
	{
		j.put("text", text);
	}
}
