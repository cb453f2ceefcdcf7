package com.sellelor.base.local;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context of the base library. The host calls init() once (TaskAPI.initApplication).
 */
public class AppContext {
    /** package of the UC client that embeds the libraries ("bee") */
    private static final String BEE_PACKAGE = "com.sellelor.uc";

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static Application getInstance() {
        return (Application) context;
    }

    /**
     * True when the library runs inside the UC client, which has its own log service.
     */
    public static boolean isInBee(Context ctx) {
        return ctx != null && ctx.getPackageName() != null && ctx.getPackageName().startsWith(BEE_PACKAGE);
    }

    /**
     * Simple mode: the task screens run embedded in the UC client and show no tab bar of their own.
     */
    public static boolean isSimpleMode(Context ctx) {
        return isInBee(ctx);
    }
}
