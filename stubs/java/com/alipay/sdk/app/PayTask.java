/*
 * Stand-in for the Alipay SDK: there is no Alipay here, so every payment answers "user cancelled"
 * (resultStatus 6001) in Alipay's result format. Only a test may set another result, through
 * setResultForTest.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask
{
	private static volatile String result = "resultStatus={6001};memo={用户中途取消};result={}";

	public static void setResultForTest(String testResult)
	{
		result = testResult;
	}

	public PayTask(Activity activity)
	{
	}

	/**
	 * Ignores orderInfo, unlike Alipay, which pays that order.
	 */
	public String pay(String orderInfo, boolean showPayLoading)
	{
		return result;
	}
}
