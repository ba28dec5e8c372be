/*
 * Stand-in for the old WeChat SDK: receives WeChat's responses (IWXAPI.handleIntent).
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler
{
	void onResp(BaseResp resp);
}
