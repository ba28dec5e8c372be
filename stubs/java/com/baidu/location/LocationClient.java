/*
 * Stand-in for the Baidu location SDK: a plain device stand-in that answers with the device's last
 * known location (as the device gives it, not converted to Baidu coordinates), or null when the
 * device has none. Fixes come on the main looper, at most one a second; once started, one comes
 * every scan span until stopped.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class LocationClient
{
	private static final long MIN_INTERVAL = 1000;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BDLocationListener listener;
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private long lastReport = -MIN_INTERVAL;

	private final Runnable report = new Runnable() {
		@Override
		public void run()
		{
			lastReport = SystemClock.uptimeMillis();
			// scheduled before the listener runs, so that a request or stop from it takes over
			if (option.scanSpan >= MIN_INTERVAL) {
				handler.postDelayed(this, option.scanSpan);
			}
			listener.onReceiveLocation(lastKnownLocation());
		}
	};

	public LocationClient(Context context)
	{
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener)
	{
		this.listener = listener;
	}

	public void setLocOption(LocationClientOption option)
	{
		this.option = option;
	}

	public boolean isStarted()
	{
		return started;
	}

	public void start()
	{
		started = true;
		requestLocation();
	}

	public void stop()
	{
		started = false;
		handler.removeCallbacks(report);
	}

	public void requestLocation()
	{
		if (started) {
			handler.removeCallbacks(report);
			handler.postDelayed(report, Math.max(0, lastReport + MIN_INTERVAL - SystemClock.uptimeMillis()));
		}
	}

	private BDLocation lastKnownLocation()
	{
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					return new BDLocation(location.getLatitude(), location.getLongitude());
				}
			}
		} catch (SecurityException e) {
			// no location permission: no fix
		}
		return null;
	}
}
