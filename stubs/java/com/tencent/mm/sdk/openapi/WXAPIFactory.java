/*
 * Stand-in for the old WeChat SDK: there is no WeChat here. As WeChat does after a payment,
 * sendReq starts <package>.wxapi.WXPayEntryActivity with the response, and handleIntent hands it
 * to the activity's handler. The response is always "user cancelled"; only a test may set another
 * error code, through setPayResultForTest.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory
{
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

	private static int payResult = BaseResp.ErrCode.ERR_USER_CANCEL;

	public static void setPayResultForTest(int errCode)
	{
		payResult = errCode;
	}

	public static IWXAPI createWXAPI(final Context context, String appId)
	{
		return new IWXAPI() {
			@Override
			public boolean sendReq(PayReq req)
			{
				Intent intent = new Intent();
				intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra(EXTRA_ERR_CODE, payResult);
				context.startActivity(intent);
				// Always true here; WeChat's SDK returns false when the request cannot reach
				// WeChat.
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler)
			{
				if (!intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
