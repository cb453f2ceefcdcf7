/*
 * Shows a paged list of task notifications for one manifest, chosen by the "extra_mf_id" intent
 * extra, and keeps that list in step with SDK callbacks. Requests go through TaskSdkManager DAOs,
 * and each returns a call id. Replies arrive later on the callback methods, which compare the id
 * with notifyCallId or manifestCallId and drop replies that do not match. The loaded manifest sets
 * the title and the adapter's edit mode, while page results, task writes and notify events update
 * adapter rows in place. A header bar reflects login state, and a footer shows while the next page
 * is being fetched.
 */
package com.sellelor.tasksdk.ui.notify;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.DialogHelper;
import com.sellelor.base.util.ViewHelper;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.TaskListenerAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.ui.ErrorHandler;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.callback.IntCallbacks;
import com.sellelor.tasksdk.core.callback.MfCallbacks;
import com.sellelor.tasksdk.core.callback.NotifyCallbacks;
import com.sellelor.tasksdk.core.callback.TaskCallbacks;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.MfMemRelation;
import com.sellelor.tasksdk.core.entity.Notify;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.TaskNotify;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.ui.task.TaskContentActivity;
import com.sellelor.tasksdk.ui.tasklist.TaskListActivity;
import com.sellelor.tasksdk.ui.tasklist.TaskListListeners;
import com.sellelor.tasksdk.ui.view.LoadingClickBar;
import com.sellelor.tasksdk.util.MemberDisplayUtil;

import java.util.List;
import java.util.Map;

/**
 * 任务消息页
 */
public class TaskNotifyActivity extends BaseActivity implements TaskListenerAPI.ILoginListener, MfCallbacks.MfStringCallback,
        MfCallbacks.MfLoadCallback, MfCallbacks.MfRelationCallback, MfCallbacks.MfKeyCallback, NotifyCallbacks.NotifyActionCallback,
        NotifyCallbacks.TaskNotifyCallback, NotifyCallbacks.NotifyTagCallback, IntCallbacks.IntCountCallback,
        TaskCallbacks.TaskWriteCallback, TaskListListeners.OnItemCheckListener {

    /**
     * Set to the activity in onCreate and cleared in onDestroy; used for inflating views, building
     * intents, popups, dialogs and error toasts.
     */
    private Context context;
    private Toolbar toolbar;
    private TextView titleView;
    private ListView listView;
    private NotifyAdapter adapter;
    private LoadingClickBar loadingHeader;
    private View loadingFooter;
    /**
     * Failed manifest loads so far; each failure increments it before retryLoadManifest runs, so
     * after the fourth failure it is 4 and no further query is sent, giving one initial load plus
     * three retries.
     */
    private int manifestRetryCount = 0;
    /**
     * Defaults to 0 when the extra is absent; used as the query key and to filter notify events
     * that belong to other manifests.
     */
    private long mfId;
    private String mfName;
    /**
     * Null until onMfLoad succeeds; the manifest key, relation and string callbacks and the detail
     * menu item do nothing while it is null.
     */
    private Manifest manifest;
    /**
     * canLoadMore gates paging and is cleared when a page is requested, then set again on the
     * reply; atListEnd tracks whether the last row is on screen; needReload makes the next page
     * reply replace the list instead of appending to it.
     */
    private boolean canLoadMore, atListEnd, needReload;
    /**
     * Ids of the most recent page and manifest requests; only replies carrying these ids are
     * applied.
     */
    private int notifyCallId, manifestCallId;
    /**
     * Progress popup for the first load; it is dismissed by the first matching page reply or in
     * onDestroy.
     */
    private PopupWindow loadingPopup;
    /** 存放callId和taskUid的关系，便于获取消息未读数时，快速定位唯一的taskNotify */
    private SparseArray<String> callIdToTaskUid = new SparseArray<>(1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_task_common_listview);

        AppLog.info(simpleName, "onCreate");

        context = this;
        // Views and the adapter are built before listeners are registered and requests are sent,
        // so every callback finds them in place.
        initViews();
        initListView();
        registerListeners();

        loadData(true);
    }

    private void initViews() {
        mfId = getIntent().getLongExtra("extra_mf_id", 0);
        // The passed name is shown as the title until the manifest loads and updateManifestView
        // replaces it.
        mfName = getIntent().getStringExtra("extra_mf_name");

        toolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
        titleView = (TextView) findViewById(R.id.ts_common_title_tv);
        titleView.setText(mfName);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A second menu click within 1000 ms is logged and left unhandled.
                if (ViewHelper.isRapidClick(1000)) {
                    AppLog.info(simpleName, "onMenuClick->click too fast, itemId: %d", item.getItemId());
                    return false;
                }

                if (item.getItemId() == R.id.ts_notify_menu_mf_detail) {
                    openMfDetail();
                    return true;
                }
                return false;
            }
        });

    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.ts_common_list_view);
        loadingFooter = View.inflate(context, R.layout.ts_list_bottom_loading, null);
        // Added as non-selectable so a click on the spinner row triggers nothing; it stays GONE
        // until the scroll listener shows it.
        listView.addFooterView(loadingFooter, null, false);

        loadingFooter.setVisibility(View.GONE);

        adapter = new NotifyAdapter(context);
        adapter.setCheckListener(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The footer appears once the last row is visible and paging is allowed, but the
                // next page of 10 is requested only when scrolling stops. The createTime of the
                // last adapter row is used as the cursor. canLoadMore is cleared first so repeated
                // idle events cannot send duplicate requests.
                if (atListEnd && canLoadMore) {
                    loadingFooter.setVisibility(View.VISIBLE);
                    if (scrollState == SCROLL_STATE_IDLE) {
                        final TaskNotify notify = adapter.getNotify(adapter.getCount() - 1);
                        if (notify != null) {
                            canLoadMore = false;
                            notifyCallId = TaskSdkManager.getInstance().getTaskContentDao().insertTaskContent(mfId, 0, notify.createTime, 10);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Counts come from the ListView and include header and footer rows; for example,
                // first 5 plus 6 visible equals a total of 11, so the end has been reached.
                atListEnd = (firstVisibleItem + visibleItemCount == totalItemCount);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int pos, long id) {
                // The ListView position includes the login header when it is shown; for example,
                // with the header present, position 1 maps to adapter row 0.
                TaskNotify taskNotify = adapter.getNotify(pos - listView.getHeaderViewsCount());
                if (taskNotify != null) {
                    final Intent intent = new Intent(context, TaskContentActivity.class);
                    intent.putExtra("extra_task_uid", taskNotify.taskUid);
                    intent.putExtra("extra_mf_id", mfId);
                    // If TaskContentActivity is already in the back stack, the activities above it
                    // are cleared instead of stacking a new copy on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        // header view for the login state.
        loadingHeader = new LoadingClickBar(this);
        // Retry is delegated to the session-timeout handler; the header's look then changes
        // through onLoginStart and onLoginResult.
        loadingHeader.setReloadClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.info(simpleName, "reload btn clicked, start retry login...");
                MemberDisplayUtil.handleSessionTimeout();
            }
        });
    }

    /**
     * Sends two requests: manifest detail, and the first page with cursor 0 and size 10. Their ids
     * are stored for the reply checks. A reload (isInit false) sends the same requests without the
     * popup.
     */
    private void loadData(boolean isInit) {
        manifestCallId = TaskSdkManager.getInstance().getManifestDao().queryManifestDetail(String.valueOf(mfId));
        notifyCallId = TaskSdkManager.getInstance().getTaskContentDao().insertTaskContent(mfId, 0, 0, 10);
        if (isInit) {
            // Posted to the list view's queue so the popup is shown only after the anchor view is
            // attached to a window.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    loadingPopup = DialogHelper.showProgressPopup(context, listView, getString(R.string.ts_common_loading));
                }
            });
        }
    }

    private void registerListeners() {
        // Registers the activity for the SDK callback interfaces it implements;
        // unregisterListeners removes it in onDestroy.
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);

        // for login state listen.
        TaskListenerAPI.instance().registerListener(this);
    }

    private void unregisterListeners() {
        TaskSdkManager.getInstance().removeCallbackListener(this);
        TaskSdkManager.getInstance().removeCallbackListener(this);
        TaskSdkManager.getInstance().removeCallbackListener(this);

        TaskSdkManager.getInstance().removeCallbackListener(this);

        // for login state listen.
        TaskListenerAPI.instance().unregisterListener(this);
    }

    /**
     * Opens the full task list for the cached manifest and passes the manifest object as an extra;
     * it does nothing until the manifest has loaded.
     */
    private void openMfDetail() {
        if (this.manifest == null) {
            AppLog.warn(simpleName, "invalid mf null, mfId = %d", mfId);
            return;
        }

        final Intent intent = new Intent(context, TaskListActivity.class);
        intent.putExtra("extra_manifest", manifest);
        context.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ts_menu_task_notify, menu);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // The header is visible while the user is not verified; it shows a spinner if a login is
        // under way and a failure message with a retry button otherwise.
        updateLoadingHeader(!TaskSdkManager.getInstance().getUserDao().isUserVerified(),
                TaskSdkManager.getInstance().getUserDao().isUserLoggedIn());
        super.onResume();
    }

    private void updateLoadingHeader(boolean isVisible, boolean isLoading) {
        if (isVisible) {
            // Guards against adding the header twice; loadingHeader is the only header this list
            // gets.
            if (listView.getHeaderViewsCount() <= 0) {
                listView.addHeaderView(loadingHeader);
            }
            if (isLoading) {
                loadingHeader.showLoadingMsg();
            } else {
                loadingHeader.showLoadFailMsg(null);
            }
        } else {
            // Also runs when the header was never added, which leaves the list unchanged.
            listView.removeHeaderView(loadingHeader);
        }
    }

    @Override
    public void onLoginStart() {
        updateLoadingHeader(true, true);
    }

    @Override
    public void onLoginResult(int errorCode, boolean sdkAlreadyInit) {
        AppLog.info(simpleName, "onLoginResult->resultCode: %d", errorCode);
        // Code 0 means success and hides the header; any other code keeps it visible with the
        // failure message.
        if (errorCode == 0) {
            updateLoadingHeader(false, false);
        } else {
            updateLoadingHeader(true, false);
        }
    }

    /**
     * Patches the row whose uid matches the write result. Action 3 sets its title, 9 its
     * completion flag and 67 its percentage, each casting value to that field's type. Other
     * actions and uids not in the list are ignored.
     */
    @Override
    public void onTaskWrite(int callId, final ReturnData<UpdateReturnValue> result) {
        AppLog.info(simpleName, "callId = %d, result = %s", callId, result);
        if (!result.isOk()) {
            AppLog.error(simpleName, "failed callId = %d, result = %s", callId, result);
            return;
        }

        final UpdateReturnValue updateResult = result.getFirstData();
        final TaskNotify notify = adapter.findNotify(updateResult.uid);
        if (notify == null) {
            return;
        }
        switch (updateResult.action) {
            case 3:
                notify.setDataTitle((String) updateResult.value);
                adapter.notifyDataSetChanged();
                break;
            case 9:
                notify.setComplete((boolean) updateResult.value);
                adapter.notifyDataSetChanged();
                break;
            case 67:
                notify.setCompletePercent((int) updateResult.value);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * After an undo-delete, the matching row takes the restored task's completion state.
     */
    @Override
    public void onTaskUndoDelete(int callId, final ReturnData<Task> result) {
        AppLog.info(simpleName, "callId = %d, result = %s", callId, result);
        if (!result.isOk()) {
            AppLog.error(simpleName, "failed callId = %d, result = %s", callId, result);
            return;
        }

        final TaskNotify notify = adapter.findNotify(result.getFirstData().uid);
        if (notify == null) {
            return;
        }
        notify.setComplete(result.getFirstData().isComplete);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMfRelationUpdate(int callId, ReturnData<UpdateReturnValue<long[]>> result) {
    }

    @Override
    public void onMfRelationAdd(int callId, ReturnData<MfMemRelation> result) {
    }

    /**
     * Closes the screen when the current user is removed from the manifest being shown; removals
     * for other manifests or other members are ignored.
     */
    @Override
    public void onMfRelationRemove(int callId, final ReturnData<MfMemRelation> result) {
        AppLog.debug(simpleName, "callId = %d, errorCode: %d", callId, result.getCode());

        if (!result.isOk()) {
            return;
        }

        if (manifest == null) {
            AppLog.warn(simpleName, "invalid var of mf null");
            return;
        }

        final MfMemRelation relation = result.getFirstData();
        if (!manifest.uid.equals(relation.mfUid)) {
            return;
        }
        if (UserSession.getInstance().getUserId() == relation.memberId) {
            finish();
        }
    }

    /**
     * Applies a key change to the cached manifest, either a name (action 3) or an archived flag
     * (action 20), then refreshes the title and edit mode.
     */
    @Override
    public void onMfKeyUpdate(int callId, final ReturnData<UpdateReturnValue> result) {
        AppLog.info(simpleName, "callId = %d, result: %s", callId, result);

        if (!result.isOk()) {
            return;
        }

        if (manifest == null) {
            AppLog.warn(simpleName, "invalid var of mf null");
            return;
        }

        // not the notify MF, ignore.
        final UpdateReturnValue updateResult = result.getFirstData();
        // The manifest uid is compared through String.valueOf against the result uid, so only
        // changes to the displayed manifest pass.
        if (!String.valueOf(manifest.uid).equals(updateResult.uid)) {
            return;
        }

        if (updateResult.action == 3) {
            manifest.mfName = (String) updateResult.value;
        } else if (updateResult.action == 20) {
            manifest.isArchived = (boolean) updateResult.value;
        }

        updateManifestView(manifest);
    }

    /**
     * Replaces the cached manifest with a reloaded copy, but only when the uid matches the one
     * already shown.
     */
    @Override
    public void onMfKeyLoad(int callId, final ReturnData<Manifest> result) {
        AppLog.info(simpleName, "callId = %d, result: %s", callId, result);

        if (!result.isOk()) {
            return;
        }

        if (manifest == null) {
            AppLog.warn(simpleName, "invalid var of mf null");
            return;
        }

        // not the notify MF, ignore.
        if (!String.valueOf(manifest.uid).equals(result.getFirstData().uid)) {
            return;
        }
        manifest = result.getFirstData();
        updateManifestView(manifest);
    }

    @Override
    public void onMfLoad(int callId, final ReturnData<Manifest> result) {
        // Replies to earlier or foreign manifest requests are ignored; a retry changes
        // manifestCallId, so only its reply counts.
        if (callId != manifestCallId) {
            return;
        }

        if (!result.isOk()) {
            AppLog.error(simpleName, "load manifest failed: %d", result.getCode());
            manifestRetryCount++;
            retryLoadManifest();
            return;
        }
        manifest = result.getFirstData();
        updateManifestView(manifest);

        AppLog.info(simpleName, "load manifest success: %s", manifest);
    }

    /**
     * The result string is a manifest uid; if it equals the one shown, the screen closes.
     */
    @Override
    public void onMfStringLoad(int callId, final ReturnData<String> result) {
        AppLog.info(simpleName, "callId = %d, errorCode: %d", callId, result.getCode());

        if (!result.isOk()) {
            return;
        }

        if (this.manifest == null) {
            AppLog.warn(simpleName, "invalid var of mf null");
            return;
        }

        if (this.manifest.uid.equals(result.getFirstData())) {
            finish();
        }
    }

    private void updateManifestView(final Manifest manifest) {
        titleView.setText(manifest.mfName);
        // Archived manifests switch the adapter into its edit mode through this flag.
        adapter.setEditMode(manifest.isArchived);
    }

    private void retryLoadManifest() {
        if (manifestRetryCount > 3) {
            return;
        }
        // The retry replaces manifestCallId, so onMfLoad accepts only this newest reply.
        manifestCallId = TaskSdkManager.getInstance().getManifestDao().queryManifestDetail(String.valueOf(mfId));
    }

    @Override
    public void onTaskNotifyListLoad(int callId, final ReturnData<List<TaskNotify>> result) {
        AppLog.info(simpleName, "callId = %d, result = %s", callId, result);

        if (callId != notifyCallId) {
            return;
        }
        // Any reply to the current page request ends the first-load popup, whether it succeeded or
        // failed.
        if (loadingPopup != null && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }

        // the manifest no longer exists
        if (result.getCode() == 1012 || result.getCode() == 1016) {
            showMfDeletedDialog();
            return;
        }

        if (result.isOk()) {
            // Set by onIntCountResult, so a reload replaces the rows instead of appending a
            // duplicate first page.
            if (needReload) {
                adapter.clearNotifies();
            }
            adapter.addNotifies(result.getFirstData());
        } else {
            AppLog.error(simpleName, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            ErrorHandler.showErrorToast(context, result.getCode());
        }

        // Success and failure both re-enable paging and hide the footer, so a failed page can be
        // requested again by scrolling.
        needReload = false;
        canLoadMore = true;
        loadingFooter.setVisibility(View.GONE);
    }

    @Override
    public void onNotifyMark(int callId, final ReturnData<Notify> result) {
    }

    /**
     * Handles a notify event for this manifest. An existing row for the task is updated in place;
     * otherwise a new row goes to the top if the notify may be shown. In both cases an
     * unread-count query follows.
     */
    @Override
    public void onNotifyClear(int callId, final ReturnData<Notify> result) {
        AppLog.info(simpleName, "callId = %d, result = %s", callId, result);
        if (!result.isOk()) {
            AppLog.error(simpleName, "failed callId = %d, result = %s", callId, result);
            return;
        }

        final Notify notify = result.getFirstData();
        if (notify.getInternalMfId() != mfId) {
            // not the mf, not care.
            return;
        }
        TaskNotify taskNotify = adapter.findNotify(notify.taskUid);
        if (taskNotify != null) {
            taskNotify.update(notify);
            adapter.notifyDataSetChanged();
        } else {
            if (!notify.canCallerShow()) {
                AppLog.info(simpleName, "msg can't save for caller: %s", notify);
                return;
            }

            taskNotify = TaskNotify.fromNotify(notify);
            adapter.insertNotify(taskNotify, 0);
        }

        // 请求更新未读消息
        int unreadCountCallId = TaskSdkManager.getInstance().getTaskContentDao().queryContent(notify.taskUid);
        // Lets onNotifyTagCountLoad find the task for this reply, since its result is keyed only
        // by call id.
        callIdToTaskUid.put(unreadCountCallId, notify.taskUid);
    }

    /**
     * The result is a task uid whose messages were marked read, so that row's unread badge is
     * reset to 0.
     */
    @Override
    public void onNotifyTagLoad(int callId, final ReturnData<String> result) {
        AppLog.info(simpleName, "callId = %d, result = %s", callId, result);
        if (!result.isOk()) {
            AppLog.error(simpleName, "failed callId = %d, result = %s", callId, result);
            return;
        }

        String taskUid = result.getFirstData();
        TaskNotify notify = adapter.findNotify(taskUid);
        if (notify != null) {
            notify.unreadCount = 0;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNotifyTagCountLoad(int callId, final ReturnData<Map<String, Integer>> result) {
        // Only call ids recorded by onNotifyClear map to a task; any other count reply is ignored.
        String taskUid = callIdToTaskUid.get(callId);
        if (CollectionUtils.isEmpty(taskUid)) {
            AppLog.warn(simpleName, "invalid callID: %d", callId);
            return;
        }

        if (!result.isOk()) {
            AppLog.error(simpleName, "failed callId = %d, result = %s", callId, result);
            return;
        }

        Map<String, Integer> unreadCountMap = result.getFirstData();
        TaskNotify notify = adapter.findNotify(taskUid);
        if (notify == null) {
            AppLog.warn(simpleName, "not found taskNotify by taskUid: %s", taskUid);
            return;
        }
        // The count is read from the result map under the same task uid that was queried.
        notify.unreadCount = result.getFirstData().get(taskUid);
        adapter.addOrUpdateNotify(notify);
        AppLog.info(simpleName, "update unreadCount %d for task: %s", notify.unreadCount, notify.task);
    }

    /**
     * Any successful count result triggers a full reload: manifest plus first page, with no popup.
     * The page reply then clears and refills the list because needReload is set.
     */
    @Override
    public void onIntCountResult(int callId, final ReturnData<Integer> result) {
        AppLog.info(simpleName, "callId = %d, result = %s", callId, result);
        if (!result.isOk()) {
            AppLog.error(simpleName, "failed callId = %d, result = %s", callId, result);
            return;
        }

        needReload = true;
        loadData(false);
    }

    /**
     * Sends a complete or reopen request only when the checkbox state differs from the stored one.
     * The row itself changes later, through onTaskWrite action 9.
     */
    @Override
    public void onCheckChanged(CompoundButton buttonView, boolean isComplete, int position) {
        TaskNotify notify = adapter.getNotify(position);
        if (notify == null) {
            AppLog.warn(simpleName, "not found item by position: %d, isComplete: %s", position, isComplete);
            return;
        }
        if (notify.isTaskComplete() == isComplete) {
            return;
        }
        if (isComplete) {
            TaskSdkManager.getInstance().getTaskDao().completeTask(notify.taskUid);
        } else {
            TaskSdkManager.getInstance().getTaskDao().reopenTask(notify.taskUid);
        }
    }

    /**
     * 收藏/取消收藏
     * @param buttonView
     * @param isStar
     * @param position
     */
    @Override
    public void onCheckStateChanged(CompoundButton buttonView, boolean isStar, int position) {
        TaskNotify taskNotify = adapter.getNotify(position);
        // The star flag is set locally before the request so the row shows it at once; no request
        // is sent when the state is unchanged.
        if(taskNotify != null && taskNotify.task.isStar != isStar) {
            taskNotify.task.isStar = isStar;
            // 请求收藏/取消收藏任务
            TaskSdkManager.getInstance().getTaskDao().updateTaskStar(taskNotify.taskUid, isStar);
        }
    }

    private void showMfDeletedDialog() {
        // Shown when a page reply reports the manifest gone; the acknowledge button sets this
        // manifest's content state to 1 and then leaves the screen.
        DialogHelper.showAlertWithButtonStyle(null, getString(R.string.ts_mf_deleted_hint), getString(R.string.ts_common_got_it), null, R.color.ts_color_accent,
                0, context, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TaskSdkManager.getInstance().getTaskContentDao().updateContentsState(new long[]{mfId}, 1);
                        TaskNotifyActivity.this.onBackPressed();
                    }
                }, null, false);
    }

    @Override
    protected void onDestroy() {
        AppLog.info(simpleName, "onDestroy");
        // Unregistering first keeps SDK and login callbacks from reaching the activity once it is
        // destroyed.
        unregisterListeners();
        // A popup still showing at teardown is dismissed, because its anchor window is going away.
        if (loadingPopup != null && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }
        context = null;

        super.onDestroy();
    }
}
