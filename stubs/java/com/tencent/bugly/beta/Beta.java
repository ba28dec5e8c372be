/*
 * Stand-in for the Bugly crash-report/upgrade SDK (Beta: upgrades and Tinker patches): there is no
 * upgrade service here, so an upgrade check always answers that this is the latest version.
 */
package com.tencent.bugly.beta;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.bugly.beta.tinker.TinkerManager;
import com.tencent.tinker.loader.app.ApplicationLike;

import java.util.ArrayList;
import java.util.List;

public class Beta
{
	public static boolean autoInit;
	public static boolean autoCheckUpgrade;
	public static int upgradeDialogLayoutId;
	public static List<Class<? extends Activity>> canShowUpgradeActs = new ArrayList<>();

	/**
	 * Takes the Tinker ApplicationLike; its application is what TinkerManager.getApplication() returns.
	 */
	public static void installTinker(Object applicationLike)
	{
		TinkerManager.installTinker((ApplicationLike) applicationLike);
	}

	public static void checkUpgrade()
	{
		Toast.makeText(TinkerManager.getApplication(), "当前已是最新版本", Toast.LENGTH_SHORT).show();
	}
}
