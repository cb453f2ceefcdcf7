/*
 * Shows and later closes a screen-waking activity. wakeScreen starts ImportantPixelActivity from
 * the application context when the screen is off. finishActivity finishes the activity last passed
 * to setActivity. The single instance is created lazily on the first getInstance call.
 */
package com.sellelor.uc.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.ImportantPixelActivity;
import com.sellelor.uc.base.log.LogUtil;

import java.lang.ref.WeakReference;

public class PixelManager {
    private Context context;
    private static PixelManager instance;
    private WeakReference<Activity> activityRef;

    private PixelManager() {
        context = MyApplication.getInstance();
    }

    public static PixelManager getInstance() {
        if (instance == null) {
            instance = new PixelManager();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        // A weak reference, so this long-lived singleton does not keep a finished activity in
        // memory.
        this.activityRef = new WeakReference<>(activity);
    }

    public void wakeScreen() {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null && (!powerManager.isScreenOn())) {
            Intent intent = new Intent(context, ImportantPixelActivity.class);
            // Starting an activity from a non-activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void finishActivity() {
        if(activityRef != null) {
            // Does nothing if setActivity was never called or the activity has already been
            // collected.
            Activity activity = activityRef.get();
            if (activity != null) {
                LogUtil.d("PixelManager", "finish ImportantPixelActivity success");
                activity.finish();
            }
        }
    }
}
