/*
 * Stand-in for the Bugly crash-report/upgrade SDK (its Tinker bridge): keeps the application of the
 * ApplicationLike given to Beta.installTinker.
 */
package com.tencent.bugly.beta.tinker;

import android.app.Application;

import com.tencent.tinker.loader.app.ApplicationLike;

public class TinkerManager
{
	private static Application application;

	public static void installTinker(ApplicationLike applicationLike)
	{
		application = applicationLike.getApplication();
	}

	public static Application getApplication()
	{
		return application;
	}
}
