/*
 * Launches task SDK screens, starting the intent directly when the user is verified or the caller
 * is the current user. Otherwise it wraps the intent in a LoadingActivity launch.
 */
package com.sellelor.tasksdk.api;

import android.content.Context;
import android.content.Intent;

import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.ui.base.LoadingActivity;
import com.sellelor.tasksdk.util.MemberDisplayUtil;

class UIIntentProxy {
    private static final String TAG = UIIntentProxy.class.getSimpleName();

    public static void showUI(Context context, Intent intent){
        if (context == null || intent == null) {
            // Null arguments are logged and the call is dropped without starting anything.
            AppLog.error(TAG, "invalid param of context %s, intent %s", context, intent);
            return;
        }
        boolean alive = TaskSdkManager.getInstance().getUserDao().isUserVerified();
        if (alive) {// session is alive, show task ui directly
            context.startActivity(intent);
            return;
        }

        long callerUserId = TaskListenerAPI.instance().getCallerUserId();
        // The caller's user id comes from TaskListenerAPI, so a matching current user skips
        // loading.
        boolean myself = MemberDisplayUtil.isCurrentUserId(callerUserId);
        if (myself) {// self
            context.startActivity(intent);
            return;
        }

        Intent loadingIntent = new Intent(context, LoadingActivity.class);
        // The original intent rides along as a parcelable extra for LoadingActivity to read.
        loadingIntent.putExtra("extra_intent", intent);
        context.startActivity(loadingIntent);
    }

}
