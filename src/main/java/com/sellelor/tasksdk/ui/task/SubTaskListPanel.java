/*
 * Shows the subtasks of one task as a swipeable list with a footer bar for adding, and keeps that
 * list in step with the task SDK. The host sets taskUid, mf and the flags, then calls initData.
 * The DAO answers asynchronously through the SubTaskCallbacks and TaskRelevanceCallbacks methods,
 * which are registered during construction. User actions (checking a box, swiping to delete or
 * copy, tapping a row or a relevance icon) either start an Activity or send a DAO request. Most
 * list changes are applied only when the matching callback reports success. Call clear when done
 * so the SDK stops calling back into this view.
 */
package com.sellelor.tasksdk.ui.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.DensityUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.callback.SubTaskCallbacks;
import com.sellelor.tasksdk.core.callback.TaskRelevanceCallbacks;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.SubTask;
import com.sellelor.tasksdk.core.entity.TaskRelevanceInfoEntity;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.ui.manifest.MFSelectActivity;
import com.sellelor.tasksdk.ui.tasklist.TaskListActivity;
import com.sellelor.tasksdk.ui.view.CommonClickBar;
import com.sellelor.tasksdk.ui.view.RelevanceDialog;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.List;

public class SubTaskListPanel extends LinearLayout implements SubTaskCallbacks.SubTaskAllCallbacks,
        TaskRelevanceCallbacks.TaskRelevanceInfoCallback,
        SubTaskAdapter.CompleteChangeListener, SubTaskAdapter.RelevanceClickListener,
        SlideAndDragListView.OnListItemClickListener, SlideAndDragListView.OnSlideListener,
        SlideAndDragListView.OnMenuItemClickListener {

    private static final String TAG = SubTaskListPanel.class.getSimpleName();
    private SlideAndDragListView lvSubTask;
    private SubTaskAdapter subTaskAdapter;
    private Context context;
    private Manifest mf;
    /**
     * Uid of the parent task. It scopes the query in initData, is sent to the create and edit
     * screens, and filters the results of onSubTaskCreate.
     */
    private String taskUid;
    /**
     * Id returned by the last querySubTasks call. onSubTaskQuery drops results that carry any
     * other id, so a stale or foreign query cannot replace the list.
     */
    private int queryCallId;
    /**
     * Id of the last relevance query started from a row's relevance icon. onTaskRelevanceInfo
     * shows its dialog only for this id.
     */
    private int taskRelevanceInfoCallId;
    /**
     * Set when a query result for queryCallId is applied. The host can also write it through
     * setDataInited.
     */
    private boolean isDataInited;
    /**
     * Passed to the create and edit screens as the task_attention_only_me_config extra.
     */
    private boolean isOnlyMe = false;

    /**
     *  设置是否为只读模式
     */
    private boolean readOnlyMode;

    /**
     * Footer row that opens the add screen. It is detached in read-only mode and attached again
     * when editing is allowed.
     */
    private CommonClickBar subtaskAddBar;

    /**
     * 侧滑菜单对象
     */
    private com.yydcdut.sdlv.Menu menu;

    /**
     * Inflates the panel layout into this view before init, because init looks up the list by id.
     * The context is stored first because init reads resources and strings from it.
     */
    public SubTaskListPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.ts_subtask_list_panel, this, true);
        this.context = context;
        init();
    }

    /**
     * Chains to the three-argument constructor, so every construction path inflates and
     * initializes the same way.
     */
    public SubTaskListPanel(Context context) {
        this(context, null);
    }

    public SubTaskListPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

// ----------------------- Init function ----------------------

    @SuppressWarnings("deprecation")
    private void init() {
        lvSubTask = (SlideAndDragListView) findViewById(R.id.lv_sub_task);

        // The adapter reports checkbox and relevance-icon taps back to this panel through the two
        // listener setters.
        subTaskAdapter = new SubTaskAdapter(context, lvSubTask);
        subTaskAdapter.setCompleteChangeListener(this);
        subTaskAdapter.setRelevanceListener(this);

        initMenu();

        // The footer is attached before initSubTaskListView calls setAdapter, which older ListView
        // versions require. The menu must also exist before that call attaches it.
        addFooterViewForSubtask(lvSubTask);

        initSubTaskListView();

        // Registers with TaskSdkManager so DAO results reach the callback methods below.
        // unregisterEvent, called from clear, undoes this.
        registerEvent();
        AppLog.info(TAG, "init subtask panel");
    }

    /**
     * Builds the add-subtask footer with a grey add icon, a hint-coloured title and no detail
     * icon. A tap opens the create screen and collapses any row whose swipe menu is open.
     */
    private void addFooterViewForSubtask(ListView view) {
        subtaskAddBar = new CommonClickBar(view.getContext());
        subtaskAddBar.setTitle(context.getString(R.string.ts_task_detail_add_subtask_hint));
        subtaskAddBar.setAvatar(R.drawable.ts_common_add_btn_grey);
        subtaskAddBar.setDetailIconVisible(false);
        subtaskAddBar.setTitleColor(getContext().getResources().getColor(R.color.ts_common_hint_color));
        view.addFooterView(subtaskAddBar);
        subtaskAddBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddSubTaskDialog();
                //Collapse if visible this
                closeMenu();
            }
        });
    }

    private void initMenu() {
        menu = new com.yydcdut.sdlv.Menu(true, false, 0);
        // The order of the two buttons sets their indexes: index 0 deletes and index 1 copies,
        // which is the buttonPosition mapping used in onMenuItemClick. Each button is 80 dp wide.
        menu.addItem(new com.yydcdut.sdlv.MenuItem.Builder().setWidth(DensityUtil.dip2px(context, 80))
                        .setBackground(new ColorDrawable(context.getResources().getColor(R.color.ts_item_menu_delete_bg)))
                        .setDirection(Color.WHITE)
                        .setIcon(context.getResources().getDrawable(R.drawable.ts_tasklist_bottom_delete))
                        .setText(context.getString(R.string.ts_common_delete))
                        .setTextColor(Color.WHITE)
                        .setTextSize(11)
                        .build()
        );

        menu.addItem(new com.yydcdut.sdlv.MenuItem.Builder().setWidth(DensityUtil.dip2px(context, 80))
                .setBackground(new ColorDrawable(context.getResources().getColor(R.color.ts_common_progress_bar_hint_color)))
                .setDirection(Color.WHITE)
                .setIcon(context.getResources().getDrawable(R.drawable.ts_subtask_copy_icon))
                .setText(context.getString(R.string.ts_task_copy_msg))
                .setTextColor(context.getResources().getColor(R.color.ts_common_input_text_color))
                .setTextSize(11)
                .build()
        );
    }

    private void initSubTaskListView() {
        lvSubTask.setCanWrapContent(true);
        lvSubTask.setMenu(menu);
        // Menu clicks, row clicks and slide checks all come back to this panel.
        lvSubTask.setOnMenuItemClickListener(this);
        lvSubTask.setOnListItemClickListener(this);
        lvSubTask.setAdapter(subTaskAdapter);

        lvSubTask.setOnSlideListener(this);
    }

    private void registerEvent() {
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);
    }

    private void unregisterEvent() {
        TaskSdkManager.getInstance().removeCallbackListener(this);
        TaskSdkManager.getInstance().removeCallbackListener(this);
    }

// ----------------------- Getter and Setter function ----------------------

    public boolean isDataInited() {
        return isDataInited;
    }

    public void setDataInited(boolean dataInited) {
        isDataInited = dataInited;
    }

    public void setOnlyMe(boolean isOnlyMe) {
        this.isOnlyMe = isOnlyMe;
    }

    public Manifest getMf() {
        return mf;
    }

    public void setMf(Manifest mf) {
        this.mf = mf;
    }

    public String getTaskUid() {
        return taskUid;
    }

    public void setTaskUid(String taskUid) {
        this.taskUid = taskUid;
    }

// ----------------------- Public function ----------------------

    public void initData() {
        // Starts the asynchronous subtask query for taskUid and remembers its call id. The list is
        // filled later in onSubTaskQuery, so taskUid must be set before this call.
        queryCallId = TaskSdkManager.getInstance().getSubTaskDao().querySubTasks(taskUid);
    }

    /**
     * 设置是否只读模式
     */
    public void setReadOnlyMode(boolean readOnlyMode) {
        // Locks the adapter's controls and shows or hides the add footer. canSlide and
        // onListItemClick also read this flag, so swiping and editing stop as well.
        this.readOnlyMode = readOnlyMode;
        subTaskAdapter.setLocked(readOnlyMode);
        onReadOnlyModeChange(readOnlyMode);
        AppLog.debug(TAG, "readOnlyMode: %b", readOnlyMode);
    }

    private void onReadOnlyModeChange(boolean isReadMode) {
        // Uses the footer count to tell whether the add bar is attached, so it treats the add bar
        // as the list's only footer. Example: true with one footer removes it; a second true sees
        // zero and does nothing; false then sees zero and adds it back.
        if (isReadMode) {
            if (lvSubTask.getFooterViewsCount() > 0) {
                lvSubTask.removeFooterView(subtaskAddBar);
            }
        } else {
            if (lvSubTask.getFooterViewsCount() <= 0) {
                lvSubTask.addFooterView(subtaskAddBar);
            }
        }
    }

    /**
     * 收起侧滑
     */
    public void closeMenu() {
        if (lvSubTask != null) {
            lvSubTask.closeSlidedItem();
        }
    }

    private void showAddSubTaskDialog() {
        // Create type 1 opens SubTaskCreatePopUI for a new subtask. showEditSubTaskDialog uses
        // type 2 and also passes the subtask itself.
        Intent intent = new Intent(context, SubTaskCreatePopUI.class);
        intent.putExtra("extra_task_create_type", 1);
        intent.putExtra("extra_manifest", mf);
        intent.putExtra("extra_task_uid", taskUid);
        intent.putExtra("task_attention_only_me_config", isOnlyMe);
        context.startActivity(intent);
    }

    /**
     * 新增子任务
     */
    private void createSubTask(String text) {
        // The text goes through CollectionUtils.truncate with a limit of 100 before it becomes the
        // name. The insert is asynchronous, and onSubTaskCreate appends the row.
        String name = CollectionUtils.truncate(text, 100);
        SubTask newSubTask = new SubTask();
        newSubTask.subtaskName = name;
        long currentTime = System.currentTimeMillis();
        newSubTask.createTime = currentTime;

        newSubTask.taskUid = taskUid;
        TaskSdkManager.getInstance().getSubTaskDao().insertSubTask(newSubTask);
    }

    /**
     * 删除子任务
     */
    private void delSubTask(int position) {
        // Only asks the DAO to delete. The row leaves the list in onSubTaskDelete after the
        // deletion succeeds. A position with no subtask is logged and ignored.
        SubTask subTask = subTaskAdapter.getSubTask(position);

        if (subTask == null) {
            AppLog.info(TAG, "not found item by position: %d", position);
            return;
        }

        TaskSdkManager.getInstance().getSubTaskDao().deleteSubTask(subTask.uid);
    }

    /**
     * 复制子任务
     */
    private void copySubTask(int position) {
        // Exactly one of the three counts ends at 1, and relevance is checked before completion.
        // Example: a subtask that is both related and complete gives relevance 1, complete 0,
        // normal 0. One that is neither keeps normal 1.
        int relevanceNum = 0;
        int completeNum = 0;
        int normalNum = 1;
        SubTask subTask = subTaskAdapter.getSubTask(position);

        if (subTask == null) {
            AppLog.info(TAG, "not found item by position: %d", position);
            return;
        }

        if (subTask.isRelevance) {
            relevanceNum = 1;
            normalNum = 0;
        } else if (subTask.isComplete) {
            completeNum = 1;
            normalNum = 0;
        }

        // Opens the manifest picker with this subtask's local id as a one-element array. The
        // picker is started for a result with request code 290, so context must be an Activity,
        // and the result goes to that Activity's onActivityResult, not to this panel.
        Intent intent = new Intent(context, MFSelectActivity.class);
        intent.putExtra("extra_action", 1);
        intent.putExtra("extra_select_support_create", true);
        intent.putExtra("extra_manifest", getMf());
        intent.putExtra("extra_task_id_array", new String[]{subTask.getLocalID()});

        intent.putExtra("task_copy_data_type", (byte) 6);
        intent.putExtra("task_normal_num", normalNum);
        intent.putExtra("task_relevance_num", relevanceNum);
        intent.putExtra("task_complete_num", completeNum);

        ((Activity) context).startActivityForResult(intent, 290);
    }

    public void updateSubtaskRelevance(String subTaskUid, boolean isSetRelevanced) {
        // Changes only the in-memory row and redraws it. No DAO call is made, and an unknown uid
        // is ignored.
        SubTask item = subTaskAdapter.findByUid(subTaskUid);
        if (item != null) {
            item.isRelevance = isSetRelevanced;
            subTaskAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示编辑子任务弹窗
     * <p>
     * 点击子任务事件
     */
    private void showEditSubTaskDialog(SubTask subTask) {
        // Opens the same screen as the add footer, but with create type 2 and the subtask to edit.
        Intent intent = new Intent(context, SubTaskCreatePopUI.class);
        intent.putExtra("extra_task_create_type", 2);
        intent.putExtra("extra_manifest", mf);
        intent.putExtra("extra_task_uid", taskUid);
        intent.putExtra("extra_sub_task", subTask);
        intent.putExtra("task_attention_only_me_config", isOnlyMe);
        context.startActivity(intent);
    }

    // ----------------------- Listener ----------------------

    /**
     * 子任务条目点击事件处理
     */
    @Override
    public void onListItemClick(View view, int position) {
        AppLog.debug(TAG, "click position: %d, readOnlyMode: %b", position, readOnlyMode);

        // Taps do nothing in read-only mode. Otherwise any open swipe menu is collapsed first.
        if (readOnlyMode) {
            return;
        }

        lvSubTask.closeSlidedItem();
        SubTask subTask = subTaskAdapter.getSubTask(position);
        if (subTask == null) {
            AppLog.warn(TAG, "not found subtask at pos: %d", position);
            return;
        }

        // Completed subtasks cannot be edited from the list. They have to be reopened with the
        // checkbox first.
        if (subTask.isComplete) {
            return;
        }

        showEditSubTaskDialog(subTask);
    }

    @Override
    public void onCompleteChange(CompoundButton buttonView, int position, boolean newState) {
        SubTask subTask = subTaskAdapter.getSubTask(position);

        if (subTask == null) {
            return;
        }

        // A callback that repeats the row's current state sends no request. The flag is set
        // locally before the DAO call, so the row shows the new state while the DAO result is
        // still pending.
        if (subTask.isComplete == newState) {
            return;
        }

        subTask.isComplete = newState;
        if (newState) {
            TaskSdkManager.getInstance().getSubTaskDao().completeSubTask(subTask.uid);
        } else {
            TaskSdkManager.getInstance().getSubTaskDao().reopenSubTask(subTask.uid);
        }
    }

    @Override
    public void onRelevanceClick(View view, String subTaskUid) {
        // Remembers the call id so that onTaskRelevanceInfo opens a dialog only for the icon
        // tapped most recently.
        taskRelevanceInfoCallId = TaskSdkManager.getInstance().getLabelDao().querySubTaskRelevance(subTaskUid);
    }

    // --------------------- SlideAndDragListener-----------------

    @Override
    public boolean canSlide(View view, View upView, int position, int direction) {
        // Swipe menus are turned off entirely in read-only mode.
        return !readOnlyMode;
    }

    @Override
    public int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction) {
        // Only direction -1 is handled, and buttonPosition follows the order in which initMenu
        // added the items. The method returns 1 for a handled button and 0 otherwise.
        if (direction == -1) {
            if (buttonPosition == 0) {
                delSubTask(itemPosition);
                return 1;
            } else if (buttonPosition == 1) {
                copySubTask(itemPosition);
                return 1;
            }
        }

        return 0;
    }

    @Override
    public void onSlideOpen(View view, View upView, int position, int direction) {

    }

    @Override
    public void onSlideClose(View view, View upView, int position, int direction) {

    }

    /**
     * 子任务完成回调
     */
    @Override
    public void onSubTaskComplete(int taskId, ReturnData<UpdateReturnValue> returnData) {
        // Matches by uid, so results for subtasks not in this list change nothing. The update
        // value carries the completion time as a Long.
        AppLog.info(TAG, "callId = %d, result = %s", taskId, returnData);

        if (!returnData.isOk()) {
            AppLog.error(TAG, "failed, callId = %d, errorCode: %d", taskId, returnData.getCode());
            return;
        }

        SubTask subTask = subTaskAdapter.findByUid(returnData.getFirstData().uid);
        if (subTask != null) {
            subTask.isComplete = true;
            subTask.completeTime = (Long) returnData.getFirstData().value;
            subTaskAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 子任务创建回调
     */
    @Override
    public void onSubTaskCreate(int taskId, ReturnData<SubTask> returnData) {
        AppLog.info(TAG, "callId = %d, result = %s", taskId, returnData);

        if (!returnData.isOk()) {
            AppLog.error(TAG, "failed, callId = %d, errorCode: %d", taskId, returnData.getCode());
            return;
        }

        // Only subtasks of this panel's task are appended. Results for other tasks are dropped.
        if (!returnData.getFirstData().taskUid.equals(taskUid)) return;

        // success
        SubTask createSubTask = returnData.getFirstData();
        subTaskAdapter.addSubTask(createSubTask);
    }

    /**
     * 子任务删除回调
     */
    @Override
    public void onSubTaskDelete(int taskId, ReturnData<String> returnData) {
        AppLog.info(TAG, "callId = %d, result = %s", taskId, returnData);

        if (!returnData.isOk()) {
            AppLog.error(TAG, "failed, callId = %d, errorCode: %d", taskId, returnData.getCode());
            return;
        }

        // The result is the deleted uid, and removeByUid drops the matching row.
        subTaskAdapter.removeByUid(returnData.getFirstData());
    }

    /**
     * 初始化子任务列表回调
     */
    @Override
    public void onSubTaskQuery(int taskId, ReturnData<List<SubTask>> returnData) {
        // Unlike the other callbacks, which match by uid, this one matches by call id. Replacing
        // the whole list also marks the data as initialized.
        if (taskId != queryCallId) return;
        AppLog.info(TAG, "callId = %d, result = %s", taskId, returnData);

        if (!returnData.isOk()) {
            AppLog.error(TAG, "failed, callId = %d, errorCode: %d", taskId, returnData.getCode());
            return;
        }

        isDataInited = true;
        subTaskAdapter.setSubTasks(returnData.getFirstData());

    }

    /**
     * 子任务取消完成回调
     */
    @Override
    public void onSubTaskUndoComplete(int taskId, ReturnData<String> returnData) {
        AppLog.info(TAG, "callId = %d, result = %s", taskId, returnData);
        if (!returnData.isOk()) {
            AppLog.error(TAG, "failed, callId = %d, errorCode: %d", taskId, returnData.getCode());
            return;
        }

        // The result is the reopened uid. completeTime is left as it was.
        SubTask subTask = subTaskAdapter.findByUid(returnData.getFirstData());
        if (subTask != null) {
            subTask.isComplete = false;
            subTaskAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 子任务更新回调
     */
    @Override
    public void onSubTaskUpdate(int taskId, ReturnData<UpdateReturnValue> returnData) {
        AppLog.info(TAG, "callId = %d, result = %s", taskId, returnData);

        if (!returnData.isOk()) {
            AppLog.error(TAG, "failed, callId = %d, errorCode: %d", taskId, returnData.getCode());
            return;
        }

        UpdateReturnValue value = returnData.getFirstData();
        SubTask subTask = subTaskAdapter.findByUid(value.uid);
        if (subTask != null) {
            // Copies only the name, executor, deadline and relevance from the returned subtask.
            // The row's other fields keep their values.
            SubTask newSubTask = (SubTask) value.value;
            subTask.subtaskName = newSubTask.subtaskName;
            subTask.executorId = newSubTask.executorId;
            subTask.deadline = newSubTask.deadline;
            subTask.isRelevance = newSubTask.isRelevance;
            subTaskAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSubTaskUpdatePro(int taskId, ReturnData<UpdateReturnValue> returnData) {

        AppLog.info(TAG, "callId = %d, result = %s", taskId, returnData);

        if (!returnData.isOk()) {
            AppLog.error(TAG, "failed, callId = %d, errorCode: %d", taskId, returnData.getCode());
            return;
        }

        UpdateReturnValue value = returnData.getFirstData();
        SubTask subTask = subTaskAdapter.findByUid(value.uid);
        // Each result changes a single field chosen by action. Any other action still redraws the
        // list but leaves the row unchanged.
        if (subTask != null) {

            // action: 3 = name, 11 = executor, 5 = deadline
            if (returnData.getFirstData().action == 3) {
                subTask.subtaskName = (String) returnData.getFirstData().value;
            } else if (returnData.getFirstData().action == 11) {
                subTask.executorId = (Long) returnData.getFirstData().value;
            } else if (returnData.getFirstData().action == 5) {
                subTask.deadline = (Long) returnData.getFirstData().value;
            }
            subTaskAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 相关资料信息回调
     */
    @Override
    public void onTaskRelevanceInfo(int taskId, ReturnData<TaskRelevanceInfoEntity> returnData) {
        AppLog.info(TAG, "callId = %d, result = %s", taskId, returnData);
        // The result is logged before the id check, so stale results still appear in the log but
        // open no dialog.
        if (taskRelevanceInfoCallId != taskId) return;

        if (!returnData.isOk()) {
            AppLog.error(TAG, "failed, callId = %d, errorCode: %d", taskId, returnData.getCode());
            return;
        }

        TaskRelevanceInfoEntity entity = returnData.getFirstData();
        // The dialog links either to a related task, opened in TaskContentActivity by its uid, or
        // to a manifest, opened in TaskListActivity. The inner taskUid parameter shadows the
        // field.
        new RelevanceDialog(context, entity, new RelevanceDialog.OnRelevanceClickListener() {
            @Override
            public void onRelevanceClick(View view, String taskUid) {
                Intent intent = new Intent(context, TaskContentActivity.class);
                intent.putExtra("extra_task_uid", taskUid);
                context.startActivity(intent);
            }

            @Override
            public void onMfClick(View view, Manifest mf) {
                Intent intent = new Intent(context, TaskListActivity.class);
                intent.putExtra("extra_manifest", mf);
                context.startActivity(intent);
            }
        }).show();
    }

    public void clear() {
        AppLog.info(TAG, "clear");
        // Stops SDK callbacks and drops the context. Methods that start activities or read
        // resources use context, so they must not run after clear.
        unregisterEvent();
        context = null;
    }
}
