/*
 * Stand-in for the Umeng share/third-party sign-in SDK: the platforms the code signs in with.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA
{
	SINA, QQ, WEIXIN
}
