package com.obbetix.eim;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part that Robolectric lacks for embedded (tab) activities: the platform asks whether a launched intent
 * is an SDK-sandbox activity, through a package-manager call Robolectric does not serve. No app here is one.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority
{
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent)
	{
		// Always false, so every launched intent, tab activities included, goes the ordinary way
		// without the package-manager call.
		return false;
	}
}
