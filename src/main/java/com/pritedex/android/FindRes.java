/*
 * Looks up resource ids by name and type at run time in the host app's package, so SDK code can
 * reach resources that were copied into that app. A single shared instance keeps the Resources and
 * package name of the application context from the first getInstance call.
 */
package com.pritedex.android;

import android.content.Context;
import android.content.res.Resources;

import com.pritedex.android.log.MarketLog;

public class FindRes {

	private static FindRes	instance	= null;

	private Resources		resources;
	private final String	packageName;

	private FindRes(Context context) {
		resources = context.getResources();
		packageName = context.getPackageName();
	}

	private int getResourceId(String name, String type) {
		int result = resources.getIdentifier(name, type, packageName);

		// getIdentifier returns 0 for an unknown name. The 0 is logged and still returned, so
		// callers get an invalid id rather than an exception here.
		if (result == 0) {
			MarketLog.w("[PRITEDEX]FindRes", "getRes(" + type + "/ " + name + ")");
			MarketLog.e("[PRITEDEX]FindRes", "Error getting resource. Make sure you have copied all resources (res/) from SDK to your project. ");
		}

		return result;
	}

	public static synchronized FindRes getInstance(Context context) {

		if (instance == null) {
			// Later calls reuse these resources whatever context they pass.
			instance = new FindRes(context.getApplicationContext());
		}

		return instance;
	}

	public final int drawable(String name) {
		return getResourceId(name, "drawable");
	}

	public final int layout(String name) {
		return getResourceId(name, "layout");
	}

	public final int color(String name) {
		return getResourceId(name, "color");
	}

	public final int anim(String name) {
		return getResourceId(name, "anim");
	}

	public final int id(String name) {
		return getResourceId(name, "id");
	}

	public final int style(String name) {
		return getResourceId(name, "style");
	}

	public final int string(String name) {
		return getResourceId(name, "string");
	}

	public final int array(String name) {
		return getResourceId(name, "array");
	}

}
