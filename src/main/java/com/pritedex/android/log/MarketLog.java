/*
 * Forwards messages to android.util.Log at the debug, error, info, verbose and warning levels
 * without any prefix, unlike DevLog, which adds "DEBUG:". Each level takes a message, a throwable,
 * or both. A throwable is rendered with Log.getStackTraceString, and when a message is also given
 * it goes after the message and one space. A null tag, message or throwable skips the call
 * silently. The media classes call it with tags of the form "[PRITEDEX]ClassName".
 */
package com.pritedex.android.log;

import android.util.Log;

public class MarketLog {
	
	/**
	 * The message and the trace go out as one log entry, so they stay together in logcat rather
	 * than being split across two calls.
	 */
	public static void d(String tag, String msg, Throwable tr) {
		if(tag == null || tr == null || msg == null)
			return;
		

		Log.d(tag, msg + " " + Log.getStackTraceString(tr));
	}
	
	/**
	 * With only a throwable, the logged text is the stack trace alone, with nothing in front of
	 * it.
	 */
	public static void d(String tag, Throwable tr) {
		if(tag == null || tr == null)
			return;

		
		Log.d(tag, Log.getStackTraceString(tr));
	}
	
	public static void d(String tag, String msg) {
		if(tag != null && msg != null)
			Log.d(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if(tag == null || tr == null || msg == null)
			return;
		

		Log.e(tag, msg + " " + Log.getStackTraceString(tr));
	}
	
	public static void e(String tag, Throwable tr) {
		if(tag == null || tr == null)
			return;
		

		
		Log.e(tag, Log.getStackTraceString(tr));
	}
	
	public static void e(String tag, String msg) {
		if(tag != null && msg != null)
			Log.e(tag, msg);
	}
	
	public static void i(String tag, String msg, Throwable tr) {
		if(tag == null || tr == null || msg == null)
			return;
		

		Log.i(tag, msg + " " + Log.getStackTraceString(tr));
	}
	
	public static void i(String tag, Throwable tr) {
		if(tag == null || tr == null)
			return;
		

		Log.i(tag, Log.getStackTraceString(tr));
	}
	
	public static void i(String tag, String msg) {
		if(tag != null && msg != null)
			Log.i(tag, msg);
	}
	

	public static void v(String tag, String msg, Throwable tr) {
		if(tag == null || tr == null || msg == null)
			return;
		
		Log.v(tag, msg + " " + Log.getStackTraceString(tr));
	}
	
	public static void v(String tag, Throwable tr) {
		if(tag == null || tr == null)
			return;
		
		Log.v(tag, Log.getStackTraceString(tr));
	}
	
	public static void v(String tag, String msg) {
		if(tag != null && msg != null)
			Log.v(tag, msg);
	}
	

	public static void w(String tag, String msg, Throwable tr) {
		if(tag == null || tr == null || msg == null)
			return;
		

		Log.w(tag, msg + " " + Log.getStackTraceString(tr));
	}
	
	public static void w(String tag, Throwable tr) {
		if(tag == null || tr == null)
			return;

		
		Log.w(tag, Log.getStackTraceString(tr));
	}
	
	public static void w(String tag, String msg) {
		if(tag != null && msg != null)
			Log.w(tag, msg);
	}
}
