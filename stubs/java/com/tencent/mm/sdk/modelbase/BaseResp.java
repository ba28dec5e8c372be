/*
 * Stand-in for the old WeChat SDK: the response WeChat hands back to <package>.wxapi.WXPayEntryActivity.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp
{
	public int errCode;

	public interface ErrCode
	{
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
	}
}
