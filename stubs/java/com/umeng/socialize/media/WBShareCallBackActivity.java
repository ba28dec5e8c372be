/*
 * Stand-in for the Umeng share/third-party sign-in SDK: the activity Weibo returns a share result
 * to. Nothing is shared here, so it has nothing to handle.
 */
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity
{
}
