// Stand-in for the meeting SDK's application hook (not served).
package com.cydelix;

import android.content.Context;

public final class TangSdkApp {
    private static Context appContext;

    private TangSdkApp() {
    }

    public static void initSdk(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }
}
