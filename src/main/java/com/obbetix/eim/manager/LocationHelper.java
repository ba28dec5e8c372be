/*
 * Performs one-shot location lookups through the Baidu LocationClient. requestLocation stores the
 * callback in the singleton and either starts the client or, if it is already started, asks it for
 * a new fix. The receiver keeps asking until a location with a positive latitude or longitude
 * arrives, then passes it to the callback and stops the client. Only the latest callback is kept,
 * so an earlier caller still waiting receives nothing.
 */
package com.obbetix.eim.manager;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper
{
	private static LocationHelper instance;

	private LocationClient locationClient;
	private LocationReceiver receiver = new LocationReceiver();
	private LocationCallback callback;

	public static void requestLocation(Context context, LocationCallback callback)
	{
		getInstance(context).setCallback(callback);
		getInstance(context).requestOnce();
	}

	private static LocationHelper getInstance(Context context)
	{
		if (instance == null) {
			synchronized (LocationHelper.class) {
				if (null == instance) {
					instance = new LocationHelper();
					// init receives the application context, so the client does not hold on to the
					// caller's activity.
					instance.init(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	private void setCallback(LocationCallback callback)
	{
		this.callback = callback;
	}

	private void requestOnce()
	{
		if (locationClient.isStarted()) {
			locationClient.requestLocation();
		} else {
			locationClient.start();
		}
	}

	private void stopLocation()
	{
		if (locationClient.isStarted()) {
			locationClient.stop();
		}
	}

	private void init(Context context)
	{
		locationClient = new LocationClient(context.getApplicationContext());
		// 注册监听函数
		locationClient.registerLocationListener(receiver);
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		// The client scans every 25000 ms while started, but the receiver stops it after the first
		// usable fix.
		option.setScanSpan(25000);
		option.setAddrType("all");
		option.setPriority(2);
		locationClient.setLocOption(option);
	}

	public interface LocationCallback
	{
		void onLocation(BDLocation location);
	}

	private class LocationReceiver implements BDLocationListener
	{
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			// A null result is only logged; no new request is made, so the callback is not called
			// for that attempt.
			if (location == null) {
				Log.d("BaiduLocationHelper", "onReceiveLocation# DBLocation is null");
			} else {
				Log.d("BaiduLocationHelper", "onReceiveLocation#DBLocation" + location.toString());
				// no usable coordinates yet: ask again
				if (!(location.getLatitude() > 0.0) && !(location.getLongitude() > 0.0)) {
					locationClient.requestLocation();
				} else {
					// The callback must have been set by requestLocation before any fix arrives.
					callback.onLocation(location);
					stopLocation();
				}
			}
		}
	}
}
