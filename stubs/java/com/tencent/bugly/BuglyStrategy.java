/*
 * Stand-in for the Bugly crash-report/upgrade SDK: the settings passed to Bugly.init. There is no
 * Bugly service here, so the channel is not reported anywhere.
 */
package com.tencent.bugly;

public class BuglyStrategy
{
	public void setAppChannel(String appChannel)
	{
	}
}
