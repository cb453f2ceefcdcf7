/*
 * Puts an unread-count badge on the app's launcher icon, or on a notification. addAppBadge first
 * asks isBadgeSupported whether the device maker qualifies, then addNumShortCut picks a delivery
 * by maker: a broadcast, or a call to the launcher's content provider. Both deliveries need this
 * app's launcher activity name from getLauncherClassName and stop when it is null. Every count is
 * clamped to 0..99 by clampBadgeCount before it is used.
 */
package com.sellelor.uc.base.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.sellelor.uc.activity.login.SplashActivity;
import com.sellelor.uc.base.log.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 提示工具类
 */
public class BadgeUtil {
  /**
   * parseColor reads #AARRGGBB, so this is pure red with alpha 0xCC.
   */
  private static final int BADGE_COLOR = Color.parseColor("#CCFF0000");

  /**
   * Builds the notification, then reaches its extraNotification field by reflection and calls
   * setMessageCount with the clamped count. Any failure, such as the field or method not existing
   * on this device, is caught and printed, and the built notification is returned without the
   * count.
   */
  @TargetApi(16)
  public static Notification setNotificationBadge(Context context, int unreadCount, NotificationCompat.Builder builder) {
    int num = clampBadgeCount(unreadCount);
    Notification notification = builder.build();
    try {
      Field obj = notification.getClass().getDeclaredField("extraNotification");
      Object extraNotification = obj.get(notification);
      Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
      method.invoke(extraNotification, num);
    } catch (final Exception e) {
      e.printStackTrace();
    }
    return notification;
  }

  /**
   * Broadcast delivery: the intent carries the count, this package and the launcher activity, so
   * the launcher can find the icon.
   */
  private static void sendSamsungBadge(Context context, int unreadCount) {
    int num = clampBadgeCount(unreadCount);
    String launcherName = getLauncherClassName(context);
    if (launcherName == null) {
      LogUtil.error("AppShortCutUtil", "samsungShortCut launcherName is null");
      return;
    }
    Intent it = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
    it.putExtra("badge_count", num);
    it.putExtra("badge_count_package_name", context.getPackageName());
    it.putExtra("badge_count_class_name", launcherName);
    context.sendBroadcast(it);
  }

  /**
   * Nothing is caught here, so an exception from the provider call reaches the caller; through
   * addAppBadge it is logged.
   */
  public static void sendHuaweiBadge(Context context, int unreadCount) {
    String launcherClassName = getLauncherClassName(context);
    if (launcherClassName == null) {
      return;
    }
    Bundle localBundle = new Bundle();
    localBundle.putString("package", context.getPackageName());
    localBundle.putString("class", launcherClassName);
    localBundle.putInt("badgenumber", clampBadgeCount(unreadCount));
    context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, localBundle);
  }

  /**
   * The count travels on as a string and is parsed back with Integer.valueOf before delivery; any
   * exception is logged, not thrown.
   */
  public static void addAppBadge(Context context, int unreadCount) {
    if (!isBadgeSupported()) {
      LogUtil.error("AppShortCutUtil", "don't support manufacture badge");
      return;
    }
    try {
      addNumShortCut(context, SplashActivity.class, String.valueOf(unreadCount));
    } catch (Exception e) {
      LogUtil.error("AppShortCutUtil", "add AppBadge exception: " + e);
    }
  }

  /**
   * app角标显示
   *
   * @param context
   * @param clazz
   * @param num
   */
  private static void addNumShortCut(Context context, Class<?> clazz, String num) {
    LogUtil.info("AppShortCutUtil", "addNumShortCut->manufacturer=%s, num = %s", Build.MANUFACTURER, num);

    // A device that passes isBadgeSupported but matches none of these branches gets no badge.
    if (DeviceUtil2.isManufacturer("samsung") || DeviceUtil2.isManufacturer("lge")) {
      sendSamsungBadge(context, Integer.valueOf(num));
    } else if (DeviceUtil2.isManufacturer("huawei")) {
      sendHuaweiBadge(context, Integer.valueOf(num));
    } else if (DeviceUtil2.isManufacturer("vivo")) {
    }
  }

  private static boolean isBadgeSupported() {
    boolean isBadgeSupported = DeviceUtil2.isManufacturer("xiaomi") || DeviceUtil2.isManufacturer("samsung");
    // The third maker counts only from SDK level 22; at level 21 the result stays false.
    if (DeviceUtil2.isManufacturer("huawei") && DeviceUtil2.getSdkVersion() >= 22) {
      isBadgeSupported = true;
    }
    return isBadgeSupported;
  }

  /**
   * @return the name of the app's launcher Activity
   */
  private static String getLauncherClassName(Context context) {
    // Asks for every MAIN/LAUNCHER activity and returns the first whose package equals ours,
    // ignoring case; null if none matches or the query throws.
    PackageManager l_pm = context.getPackageManager();
    Intent launchIntent = new Intent(Intent.ACTION_MAIN);
    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

    try {
      List<ResolveInfo> infos = l_pm.queryIntentActivities(launchIntent, 0);
      for (ResolveInfo info : infos) {
        if (info.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
          return info.activityInfo.name;
        }
      }
    } catch (Exception e) {
    }
    return null;
  }

  private static int clampBadgeCount(int unreadCount) {
    // Examples: -5 gives 0, 150 gives 99, 42 is kept.
    if (unreadCount < 0) {
      return 0;
    } else if (unreadCount > 99) {
      return 99;
    } else {
      return unreadCount;
    }
  }
}
