/*
 * Stand-in for the Bugly crash-report/upgrade SDK: only the strategy type that Bugly.init takes.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

import com.tencent.bugly.BuglyStrategy;

public class CrashReport
{
	public static class UserStrategy extends BuglyStrategy
	{
		public UserStrategy(Context context)
		{
		}
	}
}
