/*
 * Serves as the real Application class. It hands TinkerApplication the all-enabled flags plus the
 * delegate and loader class names, so lifecycle calls reach ApplicationDelegate. getInstance
 * returns null until the framework constructs this class.
 */
package com.obbetix.eim.common;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

public class MuzhiApplication extends TinkerApplication
{
	private static MuzhiApplication instance = null;

	public MuzhiApplication()
	{
		super(ShareConstants.TINKER_ENABLE_ALL,
				"com.obbetix.eim.common.ApplicationDelegate",
				"com.tencent.tinker.loader.TinkerLoader",
				false);

		instance = this;
	}

	public static MuzhiApplication getInstance()
	{
		return instance;
	}

	public static final String TAG = MuzhiApplication.class.getSimpleName();

}
