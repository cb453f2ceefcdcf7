/*
 * Forwards log messages to android.util.Log at the debug, error, info, verbose and warning levels,
 * and puts the prefix "DEBUG:" in front of each message. Each level has three overloads: message
 * only, throwable only, and message plus throwable. A throwable is turned into text with
 * Log.getStackTraceString instead of being passed to Log as its own argument. If any argument is
 * null, the call returns without logging, so a null tag or message never reaches Log.
 */
package com.pritedex.android.log;

import android.util.Log;

public class DevLog {
	
	/**
	 * Builds a single string. For msg "open" and an exception, the logged line is "DEBUG:open "
	 * followed by the full stack trace text.
	 */
	public static void d(String tag, String msg, Throwable tr) {
		if(tag == null || tr == null || msg == null)
			return;
		
		Log.d(tag, "DEBUG:" + msg + " " + Log.getStackTraceString(tr));
	}
	
	/**
	 * No space is added here, so the stack trace follows the prefix directly.
	 */
	public static void d(String tag, Throwable tr) {
		if(tag == null || tr == null)
			return;
		
		Log.d(tag, "DEBUG:" + Log.getStackTraceString(tr));
	}
	
	public static void d(String tag, String msg) {
		if(tag != null && msg != null)
			Log.d(tag, "DEBUG:" + msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if(tag == null || tr == null || msg == null)
			return;
		

		Log.e(tag, "DEBUG:" + msg + " " + Log.getStackTraceString(tr));
	}
	
	public static void e(String tag, Throwable tr) {
		if(tag == null || tr == null)
			return;

		
		Log.e(tag, "DEBUG:" + Log.getStackTraceString(tr));
	}
	
	public static void e(String tag, String msg) {
		if(tag != null && msg != null)
			Log.e(tag, "DEBUG:" + msg);
	}
	
	public static void i(String tag, String msg, Throwable tr) {
		if(tag == null || tr == null || msg == null)
			return;

		
		Log.i(tag, "DEBUG:" + msg + " " + Log.getStackTraceString(tr));
	}
	
	public static void i(String tag, Throwable tr) {
		if(tag == null || tr == null)
			return;
		
		Log.i(tag, "DEBUG:" + Log.getStackTraceString(tr));
	}
	
	public static void i(String tag, String msg) {
		if(tag != null && msg != null)
			Log.i(tag, "DEBUG:" + msg);
	}
	

	public static void v(String tag, String msg, Throwable tr) {
		if(tag == null || tr == null || msg == null)
			return;
		
		Log.v(tag, "DEBUG:" + msg + " " + Log.getStackTraceString(tr));
	}
	
	public static void v(String tag, Throwable tr) {
		if(tag == null || tr == null)
			return;

		Log.v(tag, "DEBUG:" + Log.getStackTraceString(tr));
	}
	
	public static void v(String tag, String msg) {
		if(tag != null && msg != null)
			Log.v(tag, "DEBUG:" + msg);
	}
	

	public static void w(String tag, String msg, Throwable tr) {
		if(tag == null || tr == null || msg == null)
			return;

		Log.w(tag, "DEBUG:" + msg + " " + Log.getStackTraceString(tr));
	}
	
	public static void w(String tag, Throwable tr) {
		if(tag == null || tr == null)
			return;

		
		Log.w(tag, "DEBUG:" + Log.getStackTraceString(tr));
	}
	
	public static void w(String tag, String msg) {
		if(tag != null && msg != null)
			Log.w(tag, "DEBUG:" + msg);
	}
}
