/*
 * Stand-in for the Umeng share/third-party sign-in SDK: there is no sign-in or share service here,
 * so the platform keys are not used.
 */
package com.umeng.socialize;

public class PlatformConfig
{
	public static void setWeixin(String appId, String appSecret)
	{
	}

	public static void setQQZone(String appId, String appKey)
	{
	}

	public static void setSinaWeibo(String appKey, String appSecret)
	{
	}
}
