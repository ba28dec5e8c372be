/*
 * Runs the app's startup as the Tinker application-like delegate. When the base context is
 * attached, it installs MultiDex and then Tinker. onCreate sets the social-share keys, loads
 * AppConfig, configures and starts Bugly with the channel and app id from that config, hands the
 * application to ImageLoader, and loads the native media libraries. The order in onCreate matters:
 * loadDefaultConfig must run before the Bugly strategy and init read umengChannel and appId, or
 * they would see the defaults.
 */
package com.obbetix.eim.common;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;

import com.duanqu.qupai.jni.ApplicationGlue;
import com.obbetix.eim.R;
import com.obbetix.eim.activity.DiscoveryActivity;
import com.obbetix.eim.activity.MineSettingActivity;
import com.obbetix.eim.manager.ImageLoader;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.tinker.loader.app.DefaultApplicationLike;
import com.umeng.socialize.PlatformConfig;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import util.log.Logger;

public class ApplicationDelegate extends DefaultApplicationLike
{

	public ApplicationDelegate(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
	                           long applicationStartElapsedTime, long applicationStartMillisTime,
	                           Intent tinkerResultIntent)
	{
		super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime,
				tinkerResultIntent);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		/* umeng sdks */
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET");

		AppConfig.getInstance().loadDefaultConfig();

		// Both operands are string literals, so isDev is false and the device is registered as a
		// non-development device.
		boolean isDev = "official".equalsIgnoreCase("official_dev");
		if (isDev) {
			Bugly.setIsDevelopmentDevice(getApplication(), true);
		} else {
			Bugly.setIsDevelopmentDevice(getApplication(), false);
		}
		// The strategy carries the channel loaded into AppConfig. It reaches Bugly only through
		// the Bugly.init call below.
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplication());
		strategy.setAppChannel(AppConfig.getInstance().umengChannel);

		Beta.autoInit = true;
		Beta.autoCheckUpgrade = true;
		// Upgrade prompts use this custom layout and are allowed only on the two activities added
		// below.
		Beta.upgradeDialogLayoutId = R.layout.bugly_upload_dialog;

		//配置指定界面弹出应用升级提示框
		Beta.canShowUpgradeActs.add(DiscoveryActivity.class);
		Beta.canShowUpgradeActs.add(MineSettingActivity.class);

		// The integer app id from the manifest is passed as its decimal string, so a missing
		// IM_APP_ID becomes "0".
		Bugly.init(getApplication().getApplicationContext(), String.valueOf(AppConfig.getInstance().appId), false, strategy);

		ImageLoader.getInstance().setContext(getApplication());

		// The native media libraries are loaded in this order, one after another. An Exception
		// or a library that fails to load is only logged, so startup continues without them.
		try {
			System.loadLibrary("gnustl_shared");
			System.loadLibrary("qupai-media-thirdparty");
			System.loadLibrary("qupai-media-jni");
			ApplicationGlue.initialize(getApplication());
			IjkMediaPlayer.loadLibrariesOnce(null);
			IjkMediaPlayer.native_profileBegin("libijkplayer.so");
		} catch (Exception | UnsatisfiedLinkError e) {
			Logger.error("load ali live so fail: %s", e.getMessage());
		}
	}

	@TargetApi(14)
	@Override
	public void onBaseContextAttached(Context base)
	{
		super.onBaseContextAttached(base);
		// MultiDex is installed first so classes in secondary dex files can be loaded, and only
		// then is Tinker installed.
		MultiDex.install(base);
		Beta.installTinker(this);
	}

	/**
	 * The delegate is not itself an Application, so lifecycle callbacks are forwarded to the real
	 * one it wraps.
	 */
	@TargetApi(14)
	public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callbacks)
	{
		getApplication().registerActivityLifecycleCallbacks(callbacks);
	}

}
