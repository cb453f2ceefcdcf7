/*
 * Handles the alarm broadcast whose action is "com.sellelor.task.action.sync" and ignores any
 * other action. Before a full sync starts, the device must be online and the SDK user must be
 * logged in. A short wake lock is taken first.
 */
package com.sellelor.tasksdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.sellelor.base.local.AppContext;
import com.sellelor.base.local.NetworkUtil;
import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.util.SyncAlarmUtil;

/**
 * <p>系统定时任务闹钟
 */
public class ScheduleReceiver extends BroadcastReceiver {
  private static final String TAG = ScheduleReceiver.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {
    AppLog.info(TAG, "receive broadcast : %s", intent.getAction());
    if ("com.sellelor.task.action.sync".equals(intent.getAction())) {
      runSync(context, intent);
    }
  }

  /**
   * <p>启动一次同步</p>
   *
   * @param intent 触发定时任务广播
   */
  private void runSync(Context context, Intent intent) {
    // Returns without touching the alarm, so the next alarm tries again.
    if (!NetworkUtil.isNetworkConnected(context)) {
      AppLog.info(TAG, "network unavailable, cancel sync task");
      return;
    }

    // 验证任务SDK用户登录
    if (!UserSession.getInstance().isLoggedIn()) {
      AppLog.info(TAG, "current user not login, cancel sync task");
      // Cancels the alarm so it stops firing while nobody is logged in.
      SyncAlarmUtil.cancelSyncAlarm(context);
      return;
    }

    // 获取WakeLock锁
    PowerManager pManager = (PowerManager) AppContext.getContext().getSystemService(Context.POWER_SERVICE);
    PowerManager.WakeLock mWakeLock_Sync = pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
    // The timeout releases the lock after 5000 ms, since no release call follows.
    mWakeLock_Sync.acquire(5000);

    // 开始同步
    TaskSdkManager.getInstance().getSettingDao().startFullSync();
  }
}
