/*
 * Formats log messages and sends them to Android logcat or to a LogListener. Each public method
 * drops messages below the console threshold. print then formats the text, adds the prefix, the
 * tag and the caller's file, line and method, and routes it. Thresholds and prefix are static
 * state set through LogConfig.
 */
package com.sellelor.base.log;

import android.util.Log;

public class AppLog
{
	public static String prefix = "TS->";

	/**
	 * Console threshold on the android.util.Log scale. With the default 4 (INFO), debug and
	 * verbose calls return before any formatting is done.
	 */
	public static int level = 4;

	static void configure(int consoleLevel, String logPrefix)
	{
		level = consoleLevel;
		// A null prefix becomes empty, so print never builds its StringBuilder from null.
		prefix = logPrefix == null ? "" : logPrefix;
	}

	public static void debug(String tag, String format, Object... args)
	{
		if (level <= Log.DEBUG)
			print(tag, null, Log.DEBUG, format, args);
	}

	public static void verbose(String tag, String format, Object... args)
	{
		if (level <= Log.VERBOSE)
			print(tag, null, Log.VERBOSE, format, args);
	}

	public static void info(String tag, String format, Object... args)
	{
		if (level <= Log.INFO)
			print(tag, null, Log.INFO, format, args);
	}

	public static void warn(String tag, String format, Object... args)
	{
		if (level <= Log.WARN)
			print(tag, null, Log.WARN, format, args);
	}

	public static void warnThrowable(String tag, String msg, Throwable tr)
	{
		// msg still goes through String.format with no args, so a stray percent sign can make
		// formatting fail and leave the raw text.
		if (level <= Log.WARN)
			print(tag, tr, Log.WARN, msg);
	}

	public static void error(String tag, String format, Object... args)
	{
		if (level <= Log.ERROR)
			print(tag, null, Log.ERROR, format, args);
	}

	public static void errorThrowable(String tag, String msg, Throwable tr)
	{
		if (level <= Log.ERROR)
			print(tag, tr, Log.ERROR, msg);
	}

	/**
	 * The parameter level shadows the static field, so AppLog.level below is the console
	 * threshold.
	 */
	private static void print(String tag, Throwable thr, int level, String msg, Object... args)
	{
		try
		{
			msg = String.format(msg, args);
		}
		catch (Exception e)
		{
			// On a bad pattern or argument mismatch, msg keeps the unformatted text and logging
			// goes on.
			android.util.Log.e("Log", "log->exception:" + e.getMessage() + "\n tag = " + tag
					+ ", level = " + level + ", message = " + msg + ", args = " + args);
		}
		StackTraceElement[] traces = Thread.currentThread().getStackTrace();
		// Index 4 is taken as the caller of the public method, which holds only when print is
		// reached through one of the wrappers above.
		String fileName = traces[4].getFileName();
		String method = traces[4].getMethodName();
		int lineNumber = traces[4].getLineNumber();

		msg = new StringBuilder(prefix).append(tag).append("[(").append(fileName).append(":").append(lineNumber)
				.append(")#").append(method).append("] ").append(msg).toString();

		String logTag = LogConfig.logTag;
		LogListener listener = LogConfig.listener;
		// A set listener gets messages at or above callbackLevel instead of logcat. With
		// callbackLevel 4, an info line goes only to the listener, while a debug line still
		// reaches logcat.
		if (listener != null && level >= LogConfig.callbackLevel)
		{
			listener.onLog(logTag, msg);
			return;
		}
		switch (level)
		{
		case Log.VERBOSE:
			if (level >= AppLog.level)
			{
				if (thr == null)
					Log.v(logTag, msg);
				else
					Log.v(logTag, msg, thr);
			}
			break;
		case Log.DEBUG:
			if (level >= AppLog.level)
			{
				if (thr == null)
					Log.d(logTag, msg);
				else
					Log.d(logTag, msg, thr);
			}
			break;
		case Log.INFO:
			if (level >= AppLog.level)
			{
				if (thr == null)
					Log.i(logTag, msg);
				else
					Log.i(logTag, msg, thr);
			}
			break;
		case Log.WARN:
			if (level >= AppLog.level)
			{
				if (thr == null)
					Log.w(logTag, msg);
				else
					Log.w(logTag, msg, thr);
			}
			break;
		case Log.ASSERT:
			if (level >= AppLog.level)
			{
				if (thr == null)
					Log.e(logTag, msg);
				else
					Log.e(logTag, msg, thr);
			}
			break;
		case Log.ERROR:
			if (level >= AppLog.level)
			{
				if (thr == null)
					Log.e(logTag, msg);
				else
					Log.e(logTag, msg, thr);
			}
			break;
		}
	}

}
