/*
 * Shows a task's title, executor and deadline in a header and opens an editor for each. Tapping
 * the title or its name tag opens a rename input dialog, tapping the deadline opens a date picker,
 * and tapping the executor starts a member picker for result. Edits are written through the task
 * DAO from TaskSdkManager rather than applied to the views. The display changes only when the host
 * calls updateDataShow with a Task, which must happen before any click or updateViewState because
 * those read task. The constructor registers the bar as a callback listener on the shared manager,
 * so onDestroy must be called to remove it.
 */
package com.sellelor.tasksdk.ui.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.base.util.DialogHelper;
import com.sellelor.base.util.ViewHelper;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.callback.MemberCallbacks;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.ui.manifest.MemberSelectActivity;
import com.sellelor.tasksdk.ui.search.GlobalSearchActivity;
import com.sellelor.tasksdk.ui.view.DateSelectDialog;
import com.sellelor.tasksdk.ui.view.TagLinkTextView;
import com.sellelor.tasksdk.ui.view.TagSpan;
import com.sellelor.tasksdk.util.AvatarLoader;
import com.sellelor.tasksdk.util.MemberDisplayUtil;
import com.sellelor.tasksdk.util.TaskDateTextUtil;

import java.util.Calendar;

public class TaskTitleBar extends LinearLayout implements View.OnClickListener, MemberCallbacks.MemberInfoCallback, TagSpan.OnTagClickListener {
    private static final String TAG = "TaskTitleBar";

    private Activity instance;
    private View titleArea;          // 事项标题区域
    private TagLinkTextView titleTV;            // 事项标题文本视图
    private View executorArea;       // 执行人区域
    private ImageView executorAvatarIV;  // 执行人头像
    private TextView executorNameTV; // 执行人名字(TV)
    private View deadlineArea;       // 截止日期区域
    private TextView deadlineTV;     // 截止日期文本视图

    private Member executor;
    private int executorCallId;
    private Task task;

    private boolean isReadOnlyMode;
    private boolean isDeadlineCleaned;
    private boolean isOnlyMe = false;

    private DateSelectDialog mDateSelectDialog;

    public TaskTitleBar(Context context) {
        this(context, null);
    }

    public TaskTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context must be an Activity, otherwise this cast throws ClassCastException. The
        // activity is also used for dialogs, strings and startActivityForResult.
        instance = (Activity) context;

        initView();
        registerListener();
    }

    private void initView() {
        // Inflating with attachToRoot true adds the layout's views as children of this bar, so the
        // findViewById calls below search them.
        LayoutInflater.from(instance).inflate(R.layout.ts_task_detail_title_bar, this, true);

        titleArea = findViewById(R.id.common_title_area);

        titleTV = (TagLinkTextView) findViewById(R.id.ts_action_bar_title_tv);
        executorArea = findViewById(R.id.ts_action_bar_executor_area);        // 执行人
        executorAvatarIV = (ImageView) findViewById(R.id.ts_common_item_avatar_iv);   // 执行人头像
        executorNameTV = (TextView) findViewById(R.id.ts_common_item_from_tv);         // 执行人姓名
        deadlineArea = findViewById(R.id.ts_action_bar_deadline_area);    // 截止日期
        deadlineTV = (TextView) findViewById(R.id.ts_action_bar_deadline_tv);          // 截止日期

        titleTV.setTagListener(this);

        titleArea.setOnClickListener(this);
        deadlineArea.setOnClickListener(this);
        executorArea.setOnClickListener(this);
    }

    private void registerListener() {
        // Registration here pairs with unregisterListener in onDestroy; until then the manager
        // holds a reference to this view.
        TaskSdkManager.getInstance().addCallbackListener(this);
    }

    private void unregisterListener() {
        TaskSdkManager.getInstance().removeCallbackListener(this);
    }

    public void setMaxlines(int maxlines) {
        // Zero or negative input falls back to two lines; for example, setMaxlines(0) sets a
        // maximum of 2.
        maxlines = maxlines <= 0 ? 2 : maxlines;
        titleTV.setMaxLines(maxlines);
    }

    public void setOnlyMe(boolean isOnlyMe) {
        // When true, the member picker is told to offer neither organization selection nor search.
        this.isOnlyMe = isOnlyMe;
    }

    @Override
    public void onClick(final View v) {
        // Returns early when ViewHelper reports a rapid click for a 1000 interval, so a quick
        // double tap does not open two dialogs.
        if (ViewHelper.isRapidClick(1000)) {
            return;
        }
        final int iId = v.getId();
        if (iId == R.id.common_title_area) {// 编辑任务名称
            // Renaming is blocked in read-only mode and for completed tasks.
            if (isReadOnlyMode)
                return;

            if (task.isComplete)
                return;

            showEditTaskNameDialog();
        } else if (iId == R.id.ts_action_bar_deadline_area) {// 编辑截止日期
            showDatePickerDialog();
        } else if (iId == R.id.ts_action_bar_executor_area) {
            showExecutorSelectUI();
        }
    }

    private void showExecutorSelectUI() {
        // The picker's result goes to the host activity's onActivityResult under request code 260,
        // not to this view. The current executor passed in may be null.
        Intent intent = new Intent(getContext(), MemberSelectActivity.class);
        intent.putExtra("extra_member", executor);
        intent.putExtra("extra_mf_id", task.mfId);
        intent.putExtra("extra_show_no_assign", false);
        intent.putExtra("extra_ui_title", instance.getString(R.string.ts_mem_select_title));
        intent.putExtra("extra_select_support_organization", !isOnlyMe);
        intent.putExtra("extra_single_select_return", true);
        intent.putExtra("EXTRA_SELECT_SUPPORT_SEARCH", !isOnlyMe);
        instance.startActivityForResult(intent, 260);
    }

    /**
     * 编辑任务名称
     */
    private void showEditTaskNameDialog() {
        if (task == null)
            return;
        final String subtaskHint = instance.getString(R.string.ts_common_edit);
        final String taskName = task.taskName;
        final String errorHint = instance.getString(R.string.ts_task_detail_task_empty_msg);
        final DialogHelper.InputCallback callback = new DialogHelper.InputCallback() {
            @Override
            public void onInput(String subtask) {
                // An unchanged name causes no DAO write. The comparison uses task.taskName at the
                // moment the callback runs.
                if (subtask.equals(task.taskName)) {// 名字没有改变
                    AppLog.info(TAG, "subtask not change: %s", subtask);
                    return;// do nothing
                }
                // The rename is keyed by the local id. The title text is not touched here, so it
                // changes only on the next updateDataShow.
                TaskSdkManager.getInstance().getTaskDao().renameTask(task.getLocalID(), subtask);
            }
        };

        // The same 100 is passed to the dialog as a length argument and fills the too-long error
        // text.
        String strError = instance.getString(R.string.ts_task_name_too_long_error, 100);
        DialogHelper.showInputDialog(instance, subtaskHint, taskName, errorHint, false, 100,
                strError, callback);
    }

    private void showDatePickerDialog() {
        // A zero deadline is replaced in the Task object itself with the current time, so the
        // dialog opens on today.
        if (0 == task.deadline) {
            Calendar c = Calendar.getInstance();
            task.deadline = c.getTimeInMillis();
        }

        mDateSelectDialog = new DateSelectDialog(instance, task.deadline, new DateSelectListener());
        mDateSelectDialog.show();
    }

    /**
     * An inner class, so it can reach mDateSelectDialog and task from the enclosing bar.
     */
    class DateSelectListener implements DateSelectDialog.OnDateSelectListener {
        @Override
        public void onDateSelect(long selectTime) {
            mDateSelectDialog.dismiss();
            long dueDate = 0;
            // A non-positive selection stays 0, which is the value also written on clear. A
            // positive selection is truncated by DateTimeUtils2.startOfDayMillis, so a time of
            // 15:30 on a date becomes that date's start-of-day value.
            if (selectTime > 0) {
                dueDate = DateTimeUtils2.startOfDayMillis(selectTime);
            }
            // If the truncated date equals the stored deadline, no DAO write is made.
            if (dueDate == task.deadline)
                return;

            TaskSdkManager.getInstance().getTaskDao().updateTaskEndTime(task.uid, dueDate);
        }

        @Override
        public void onDateClear() {
            mDateSelectDialog.dismiss();
            // Clearing always writes 0, even when the deadline is already 0.
            TaskSdkManager.getInstance().getTaskDao().updateTaskEndTime(task.uid, 0L);
        }
    };

    @Override
    public void onMemberInfoLoad(int callId, ReturnData<Member> ret) {
        // Every listener on the shared manager can receive this callback, so only the call id
        // stored by loadExecutorInfo is handled. On success, the member is cached, but the views
        // are not refreshed here.
        if (callId == executorCallId) {
            AppLog.info(TAG, "callId = %d, errorCode: %d", callId, ret.getCode());
            if (ret.isOk()) {
                executor = ret.getFirstData();
            } else {
                AppLog.error(TAG, "failed, callId = %d, errorCode: %d", callId, ret.getCode());
                return;
            }
        }
    }

    private void updateExecutorShow() {
        // An executorId above zero means a member is assigned. Otherwise, the name is blanked and
        // the default avatar is shown.
        if (task.executorId > 0) {
            MemberDisplayUtil.showMemberName(executorNameTV, task.executorId);
            AvatarLoader.setUserAvatar2(executorAvatarIV, task.executorId);
        } else {
            executorNameTV.setText("");
            executorAvatarIV.setImageResource(R.drawable.ts_task_detail_man);
        }
    }

    /**
     * 更新截止日期显示
     */
    private void updateDeadlineShow() {
        TaskDateTextUtil.setTaskDeadline(instance, deadlineTV, task);
    }

    public void updateViewState(boolean isReadOnlyMode) {
        // The stored mode is read later by the title-area click and onNameClick. The executor and
        // deadline areas are disabled when the task is read-only or complete, which requires task
        // to be set already.
        this.isReadOnlyMode = isReadOnlyMode;

        boolean isEnable = true;

        if (isReadOnlyMode || task.isComplete) {
            isEnable = false;
        }

        executorArea.setEnabled(isEnable);
        deadlineArea.setEnabled(isEnable);
    }

    /**
     * 更新数据显示
     */
    public void updateDataShow(Task task) {
        // task must be assigned first, because the helpers called below all read it.
        this.task = task;
        titleTV.setText(task.taskName);

        CollectionUtils.applyCompleteStyle(titleTV, task.isComplete);
        titleTV.setTextColor(instance.getResources().getColor(
                task.isComplete ? R.color.ts_task_item_complete_title_color : R.color.ts_item_title_color));

        // The name and avatar shown come from task.executorId directly, not from the cached
        // executor member.
        loadExecutorInfo();
        updateExecutorShow();
        updateDeadlineShow();
    }

    private void loadExecutorInfo() {
        // With no executor, the cached member is cleared.
        if (task.executorId <= 0) {
            executor = null;
            return;
        }

        // The DAO call runs only when there is no cached member or the executor id has changed.
        // Its returned id is kept so onMemberInfoLoad can match the reply.
        if (executor == null || task.executorId != executor.userId) {
            executorCallId = TaskSdkManager.getInstance().getMemberDao().deleteMember(task.executorId);
        }
    }

    public void onDestroy() {
        // The host must call this from its own teardown, or the manager keeps a reference to the
        // bar.
        AppLog.debug(TAG, "onDestory");
        unregisterListener();
    }

    @Override
    public void onNameClick() {
        // This is the same guard as the title-area click, but it also tolerates a null task.
        if (isReadOnlyMode || (task != null && task.isComplete))
            return;
        showEditTaskNameDialog();
    }

    @Override
    public void onTagLongClick(String tag) {
        Intent intent = new Intent(instance, GlobalSearchActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses a search activity already in the back stack and finishes
        // the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tag", tag);
        instance.startActivity(intent);
    }
}
