/*
 * Stand-in for the Umeng share/third-party sign-in SDK: there is no sign-in service here, so every
 * authorisation and profile request answers through the listener, on the main thread, that it failed.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI
{
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static UMShareAPI get(Context context)
	{
		return new UMShareAPI();
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener)
	{
		fail(platform, 0, listener);
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener)
	{
		fail(platform, 2, listener);
	}

	/**
	 * No sign-in screen is ever opened, so no result comes back to finish.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	/**
	 * action: 0 authorisation, 2 profile.
	 */
	private void fail(final SHARE_MEDIA platform, final int action, final UMAuthListener listener)
	{
		handler.post(new Runnable() {
			@Override
			public void run()
			{
				listener.onError(platform, action, new IllegalStateException("no sign-in service for " + platform));
			}
		});
	}
}
