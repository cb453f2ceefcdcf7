/*
 * Process-wide cache of AppInfo entries keyed by appId, reached through a holder-class singleton.
 * Every public method synchronizes on the instance. Updates keep the cached status and event count
 * when a new entry lacks them, and the batch update reports whether anything changed.
 */
package com.sellelor.uc.biz.settings;

import android.util.SparseArray;

import java.util.List;

public class AppInfoManager {
  private static final String TAG = "AppInfoManager";

  private SparseArray<AppInfo> appInfos = new SparseArray<AppInfo>();

  private AppInfoManager() {
  }

  public static AppInfoManager getInstance() {
    return InstanceHolder.instance;
  }

  /**
   * A null status, or an eventCount of -1 (the unset default), is filled from the cached entry so
   * that partial data does not wipe known values. The incoming object itself is mutated and then
   * stored.
   */
  public synchronized void updateAppInfo(int appId, AppInfo appInfo) {
    AppInfo oriAppInfo = getAppInfo(appId);
    if (oriAppInfo != null && oriAppInfo.status != null && appInfo.status == null) {
      appInfo.status = oriAppInfo.status;
    }

    if (oriAppInfo != null && oriAppInfo.eventCount != -1 && appInfo.eventCount == -1) {
      appInfo.eventCount = oriAppInfo.eventCount;
      appInfo.displayCount = oriAppInfo.displayCount;
    }
    appInfos.put(appId, appInfo);
  }

  public synchronized AppInfo getAppInfo(int appId) {
    // Ids of 0 or below are never looked up and yield null.
    if (appId > 0) {
      return appInfos.get(appId);
    }
    return null;
  }

  public synchronized boolean isValidAppId(int appId) {
    return appId > 0;
  }

  /**
   * 批量更新应用信息
   * @param appInfoList
   * @return
   */
  public synchronized boolean updateAppInfos(List<AppInfo> appInfoList){
    boolean isUpdated=false;

    for(AppInfo appInfo:appInfoList){
      AppInfo oriAppInfo = getAppInfo(appInfo.appId);
      if(oriAppInfo==null){
        updateAppInfo(appInfo.appId, appInfo);
        isUpdated=true;
        continue;
      }
      // Filled before comparing, so a missing status alone does not count as a change; entries
      // that compare equal leave the cache untouched.
      if(appInfo.status==null){
        appInfo.status=oriAppInfo.status;
      }
      if(!oriAppInfo.isContentEqual(appInfo)){
        updateAppInfo(appInfo.appId, appInfo);
        isUpdated=true;
        continue;
      }
    }
    return isUpdated;
  }

  private static class InstanceHolder {
    private static AppInfoManager instance = new AppInfoManager();
  }
}
