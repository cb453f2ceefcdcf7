/*
 * Watches a content URI and, on a change, starts a CalendarSyncTask with ON_SYNC_STATE_CHANGED. It
 * skips the change if one was already handled in the last 3 seconds, if CalendarSyncHelper
 * recorded a calendar operation in the last 3 seconds, or if it recorded a reminder in the last 7
 * seconds.
 */
package com.sellelor.uc.activity.conf;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.CalendarSyncHelper;
import com.sellelor.uc.biz.settings.CalendarSyncTask;

public class CalendarObserver extends ContentObserver {
    private final String tag = "CalendarObserver";
    private long lastChangeTime;
    
    public CalendarObserver(Handler handler) {
        super(handler);
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {

    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        long now = System.currentTimeMillis();
        // For example, a change at 10000 ms after one handled at 8500 ms gives 1500 < 3000 and is
        // dropped; lastChangeTime moves only once all three checks pass.
        if (now-lastChangeTime<3000) {
            return;
        }
        
        if (now-CalendarSyncHelper.lastCalendarOpTime<3000) {
            return;
        }
        
        if (now-CalendarSyncHelper.lastReminderTime<7000) {
            return;
        }

        LogUtil.i(tag, "onChange");
        lastChangeTime = now;
        
        new CalendarSyncTask().execute(CalendarSyncTask.ON_SYNC_STATE_CHANGED);
    }
}
