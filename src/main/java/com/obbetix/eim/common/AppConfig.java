/*
 * Holds app-wide settings in a lazily created singleton whose fields start with built-in defaults.
 * loadDefaultConfig overwrites them from the application's manifest meta-data and also pushes the
 * base URL and port into APIURLConfigs. Until loadDefaultConfig has run, getInstance returns an
 * object that still carries only those defaults.
 */
package com.obbetix.eim.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.obbetix.eim.apis.APIURLConfigs;
import com.tencent.bugly.beta.tinker.TinkerManager;

import util.log.Logger;

public final class AppConfig
{
	public static boolean debug = false;
	private static AppConfig instance;

	public int appId;
	public String umengChannel = "official";
	public String baseUrl = "";
	public String mqttHost, mqttAccessKey, mqttSign, mqttTopicPrefix, mqttClientPrefix;
	public String defaultCode = "4277";
	public int defaultPort = 80;

	public String buglyAppId, buglyAppKey;

	private AppConfig()
	{}

	public static AppConfig getInstance()
	{
		if (instance == null) {
			synchronized (AppConfig.class) {
				if (instance == null) {
					instance = new AppConfig();
				}
			}
		}
		return instance;
	}

	public void loadDefaultConfig()
	{
		try {
			Context context = TinkerManager.getApplication();
			// Any exception, including the NullPointerException from a missing meta-data Bundle,
			// is only logged. Fields assigned before the failure keep their new values and the
			// rest keep their defaults.
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;

			baseUrl = metaData.getString("BASE_URL");
			// Bundle.getInt returns 0 when the key is absent, so a missing DEFAULT_PORT replaces
			// the default of 80 with 0.
			defaultPort = metaData.getInt("DEFAULT_PORT");
			APIURLConfigs.setBaseUrl(baseUrl);
			APIURLConfigs.setDefaultPort(defaultPort);

			appId = metaData.getInt("IM_APP_ID");
			umengChannel = metaData.getString("UMENG_CHANNEL");

			mqttHost = metaData.getString("MQTT_HOST");
			mqttAccessKey = metaData.getString("MQTT_ACESSKEY");
			mqttSign = metaData.getString("MQTT_SIGN");
			mqttTopicPrefix = metaData.getString("MQTT_TOPIC_PREF");
			mqttClientPrefix = metaData.getString("MQTT_CLIENT_PREF");

			buglyAppId = metaData.getString("BUGLY_APP_ID");
			buglyAppKey = metaData.getString("BUGLY_APP_KEY");
		} catch (Exception e) {
			Logger.error("loadDefaultConfig# %s", e.toString());
		}

	}
}
