/*
 * Stand-in for the Tencent IM SDK: a custom element, whose bytes the sender defines (here: events the server posts
 * into a room's group).
 */
package com.tencent;

public class TIMCustomElem extends TIMElem
{
	byte[] data;

	/**
	 * This stub has no setData; the library's custom element takes its bytes by setData.
	 */
	public TIMCustomElem()
	{
		super(TIMElemType.Custom);
	}

	public byte[] getData()
	{
		return data;
	}
}
