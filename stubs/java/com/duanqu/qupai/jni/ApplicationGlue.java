/*
 * Stand-in for the qupai media SDK's native glue: the stand-in native libraries hold no media code,
 * so there is nothing to hand the application to.
 */
package com.duanqu.qupai.jni;

import android.app.Application;

public class ApplicationGlue
{
	public static void initialize(Application application)
	{
	}
}
