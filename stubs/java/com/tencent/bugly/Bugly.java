/*
 * Stand-in for the Bugly crash-report/upgrade SDK: there is no Bugly service here, so nothing is
 * registered or reported.
 */
package com.tencent.bugly;

import android.content.Context;

public class Bugly
{
	public static void setIsDevelopmentDevice(Context context, boolean isDevelopmentDevice)
	{
	}

	public static void init(Context context, String appId, boolean isDebug, BuglyStrategy strategy)
	{
	}
}
