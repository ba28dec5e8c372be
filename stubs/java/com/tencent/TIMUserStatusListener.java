/*
 * Stand-in for the Tencent IM SDK: the login's status.
 */
package com.tencent;

public interface TIMUserStatusListener
{
	void onForceOffline();

	void onUserSigExpired();
}
