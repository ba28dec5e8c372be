package util.log;

import android.util.Log;

/**
 * The app's log helper: printf-style messages to logcat under one tag. A message without
 * arguments is printed as it is, so text holding '%' is safe.
 */
public final class Logger
{
	/**
	 * All levels log under this one tag, so filtering logcat by it shows every message the app
	 * writes through here.
	 */
	private static final String TAG = "EIM";

	public static void debug(String fmt, Object... args)
	{
		Log.d(TAG, format(fmt, args));
	}

	public static void d(String fmt, Object... args)
	{
		Log.d(TAG, format(fmt, args));
	}

	public static void log(String fmt, Object... args)
	{
		Log.d(TAG, format(fmt, args));
	}

	public static void info(String fmt, Object... args)
	{
		Log.i(TAG, format(fmt, args));
	}

	public static void warn(String fmt, Object... args)
	{
		Log.w(TAG, format(fmt, args));
	}

	public static void w(String fmt, Object... args)
	{
		Log.w(TAG, format(fmt, args));
	}

	public static void error(String fmt, Object... args)
	{
		Log.e(TAG, format(fmt, args));
	}

	private static String format(String fmt, Object... args)
	{
		// With no arguments the text is returned untouched, so a '%' in it is never read as a
		// format. With arguments, a stray '%' makes String.format throw.
		return args.length == 0 ? fmt : String.format(fmt, args);
	}
}
