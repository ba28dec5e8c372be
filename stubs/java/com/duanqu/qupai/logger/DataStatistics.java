/*
 * Stand-in for the qupai media SDK's statistics logger: between start and stop it calls the report
 * listener every interval milliseconds on the main looper.
 */
package com.duanqu.qupai.logger;

import android.os.Handler;
import android.os.Looper;

public class DataStatistics
{
	private final int interval;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ReportListener reportListener;

	private final Runnable report = new Runnable() {
		@Override
		public void run()
		{
			reportListener.onInfoReport();
			handler.postDelayed(this, interval);
		}
	};

	public DataStatistics(int interval)
	{
		this.interval = interval;
	}

	public void setReportListener(ReportListener listener)
	{
		reportListener = listener;
	}

	public void start()
	{
		handler.postDelayed(report, interval);
	}

	public void stop()
	{
		handler.removeCallbacks(report);
	}

	public interface ReportListener
	{
		void onInfoReport();
	}
}
