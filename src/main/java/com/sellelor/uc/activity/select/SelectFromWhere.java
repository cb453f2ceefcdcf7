/*
 * Decides what happens once the user finishes picking contacts, with each subclass supplying its
 * own options and completion. The three public dispatch methods all check the count against
 * getMaximumCount first. If isDirectCallback is true, they hand the list to the newest open
 * activity implementing SelectCallbackListener (or, in dispatchSelected only, start
 * targetActivity) and close pages in different ways; otherwise they pass it to the subclass's
 * doneSelect. Preselected user and group ids are read from the launching Intent by loadExtraData
 * and kept in fields subclasses may use for limits.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.ContactCache;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.biz.contact.Discussion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选人页面结束后用该信息分发事件
 *
 */
public abstract class SelectFromWhere implements Serializable {
    private static final long serialVersionUID = 6345148611847852440L;
    private static String TAG = "SelectFromWhere";
    /**
     * Numeric kind code given by each subclass, e.g. 14 for the task-manager picker and 0 for the
     * transfer picker.
     */
    protected int whereType;
    protected int[] defaultUserIds;
    protected int[] defaultGroupIds;
    public SelectScope scope;
    /**
     * When null, direct-callback dispatch looks for a listener among the open activities instead
     * of starting this class.
     */
    public Class targetActivity;

    protected SelectFromWhere() {
    }

    protected SelectFromWhere(int whereType, SelectScope scope) {
        this.whereType = whereType;
        this.scope = scope;
    }

    /**
     * @param context 上下文
     * @param resultList 选人结果
     */
    public final <T> void dispatchSelected(Context context, ArrayList<T> resultList) {
        // Every dispatch path starts with the cap check; when it fails, a toast is shown and
        // nothing else happens.
        if (isOverMaximumMemberCount(context, resultList)) {
            return;
        }

        if (isDirectCallback()) {
            if (targetActivity == null) {
                // 目标页面未设定, 把结果交给栈中最近的选人回调监听来处理
                SelectCallbackListener listener = null;
                List<Activity> orgList = MyApplication.getInstance().getActivityList();
                // Walks from the end of the list so the most recently added matching activity
                // wins.
                for (int i = orgList.size() - 1; i >= 0; i--) {
                    Activity activity = orgList.get(i);
                    if (activity instanceof SelectCallbackListener) {
                        listener = (SelectCallbackListener) activity;
                        break;
                    }
                }
                if (listener != null) {
                    listener.notifySelectedList(context, resultList);
                } else {
                    LogUtil.e(TAG, "not found SelectCallbackListener instance");
                }
                // The org pages are finished whether or not a listener was found.
                MyApplication.getInstance().finishOrgActivity(context);
            } else {
                Intent intent = new Intent(context, targetActivity);
                // With CLEAR_TOP plus SINGLE_TOP, an existing instance of the target is kept,
                // activities above it are closed, and it receives the intent through onNewIntent
                // instead of being recreated.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The list goes both into ContactCache, whose return value travels as a count
                // extra, and directly as an extra.
                intent.putExtra("extra_large_data_sync_count", ContactCache.getInstance().storeList(resultList));
                intent.putExtra("extra_contacter_list", resultList);

                // 传递已选中的电话联系人
                intent.putExtra("extra_phone_contacter_list", (Serializable) SelectedDataStore.getInstance().getPhoneContacters());
                context.startActivity(intent);
                // 将需要转跳的页面出堆栈
                MyApplication.getInstance().removeOrgActivity(targetActivity);
            }
        } else {
            // 在外部处理选人操作而无需直接结束页面
            doneSelect(context, resultList);
        }
    }

    /**
     * @param resultList 选人结果
     */
    public final <T> void notifyListenerAndFinish(Context context, ArrayList<T> resultList) {
        if (isOverMaximumMemberCount(context, resultList)) {
            return;
        }
        if (isDirectCallback()) {
            SelectCallbackListener listener = findSelectCallbackListener();
            if (listener != null) {
                listener.notifySelectedList(context, resultList);
            } else {
                LogUtil.e(TAG,
                                    " listener  is null ");
            }
            // Only an Activity context can be finished; other contexts just get the listener call.
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        } else {
            // 在外部处理选人操作而无需直接结束页面
            doneSelect(context, resultList);
        }
    }

    /**
     * 结束SelectContacterActivity之前的所有activity页面,不执行SelectContacterActivity.finish();
     */
    public final <T> void notifyListenerAndPop(Context context, ArrayList<T> resultList) {
        if (isOverMaximumMemberCount(context, resultList)) {
            return;
        }
        if (isDirectCallback()) {
            SelectCallbackListener listener = findSelectCallbackListener();
            if (listener != null) {
                listener.notifySelectedList(context, resultList);
            } else {
                LogUtil.e(TAG,
                                    " listener  is null ");
            }
            // Unlike notifyListenerAndFinish, the picker page itself stays open and only the
            // activities listed after it are closed.
            finishActivitiesUntil("SelectContacterActivity");
        } else {
            // 在外部处理选人操作而无需直接结束页面
            doneSelect(context, resultList);
        }
    }

    /**
     * 是否直接把选人结果交给回调监听或目标页面, 默认返回false
     */
    public boolean isDirectCallback() {
        return false;
    }

    /**
     * Finishes activities from the end of the list back to, but not including, the first whose
     * simple class name matches. Example: for list A, SelectContacterActivity, B, C, only C then B
     * are finished; with no match every listed activity is finished.
     */
    protected void finishActivitiesUntil(String className) {
        List<Activity> activities = MyApplication.getInstance().getActivityList();
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity.getClass().getSimpleName().equals(className)) {
                break;
            }
            activity.finish();
        }
    }

    /**
     * 当{@link #isDirectCallback()}返回false时, 用户选择完成后调用此方法, 用于处理选择完人后的操作逻辑.
     */
    public abstract <T> void doneSelect(Context context, ArrayList<T> resultList);

    public boolean supportsMultiSelect() {
        return true;
    }

    /** Whether the picker offers the user's groups as a source; pickers of people only say no. */
    public boolean isShowGroup() {
        return true;
    }

    public boolean supportsSearch() {
        return true;
    }

    /**
     * A negative value means no cap; isOverMaximumMemberCount then skips the check.
     */
    public int getMaximumCount() {
        return -1;
    }

    public String getMaxMemberLimitMessage() {
        return "";
    }

    public boolean isConfirmEnabled() {
        return true;
    }

    public void onDiscussionSelected(Context context, Discussion item) {

    }

    /**
     * Missing extras leave the fields null; the getters below then return null.
     */
    public void loadExtraData(Intent intent) {
        defaultUserIds = intent.getIntArrayExtra("extra_userid_list");
        defaultGroupIds = intent.getIntArrayExtra("extra_groupid_list");
        LogUtil.info(TAG, "loadExtraData->defaultSelectedUserIds = %s, defaultSelectedGroupIds = %s",
            StringUtil2.join(defaultUserIds), StringUtil2.join(defaultGroupIds));
    }

    /**
     * Same newest-first search as in dispatchSelected; returns null when no open activity
     * implements SelectCallbackListener.
     */
    private SelectCallbackListener findSelectCallbackListener() {
        SelectCallbackListener listener = null;
        List<Activity> orgList = MyApplication.getInstance().getActivityList();
        for (int i = orgList.size() - 1; i >= 0; i--) {
            Activity activity = orgList.get(i);
            if (activity instanceof SelectCallbackListener) {
                listener = (SelectCallbackListener) activity;
                return listener;
            }
        }
        return listener;
    }

    public int[] getDefaultUserIds() {
        return defaultUserIds;
    }

    public int[] getDefaultGroupIds() {
        return defaultGroupIds;
    }

    /**
     * 判断选人数是否超过设置的最大值
     * 
     * @return true if selected count is greater than {@link #getMaximumCount()}, else false
     */
    public <T> boolean isOverMaximumMemberCount(Context context, ArrayList<T> resultList) {
        if (resultList == null) {
            return false;
        }
        int maximumCount = getMaximumCount();
        if (maximumCount < 0)
            return false;
        if (resultList.size() > maximumCount) {
            LogUtil.info(TAG,
                                "isOverMaximumMemberCount->selected size: %d, maximumCount: %d",
                                resultList.size(),
                                maximumCount);
            Toast.makeText(context, getMaxMemberLimitMessage(), Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }
}
