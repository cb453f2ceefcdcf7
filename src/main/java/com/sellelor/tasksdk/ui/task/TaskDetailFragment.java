/*
 * Shows one task's details: a collapsible title, a bar of attention members, a subtask panel and
 * an optional source link, plus actions for files, calendar, archiving and copying. The host calls
 * setArgs before the view is created, then calls setTask and afterwards setManifest. These push
 * data into the child views and recompute the read-only state. Work in TaskSdkManager DAOs runs
 * asynchronously, and each callback is ignored unless it matches the stored call id or the task
 * uid. Editing attention members goes from a tap, to a subtask query, to the member picker, to
 * onActivityResult, to setAttentionMembers, to onAttenMemOp, and finally to a reload of the bar.
 */
package com.sellelor.tasksdk.ui.task;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.util.DensityUtil;
import com.sellelor.base.util.DialogHelper;
import com.sellelor.base.util.LongArrayUtils;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.base.util.TaskExecutor;
import com.sellelor.base.util.ToastUtils;
import com.sellelor.base.util.ViewHelper;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.UCExtAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.callback.AttenMemCallbacks;
import com.sellelor.tasksdk.core.callback.SubTaskCallbacks;
import com.sellelor.tasksdk.core.callback.TaskCallbacks;
import com.sellelor.tasksdk.core.entity.CopyOperateReturnValue;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.SubTask;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.ui.manifest.MemberSelectActivity;
import com.sellelor.tasksdk.ui.view.AttentionListBar;
import com.sellelor.tasksdk.ui.view.StickyScrollView;
import com.sellelor.tasksdk.util.MemberDisplayUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Desc:     任务的详细信息单页面
 */
public class TaskDetailFragment extends Fragment implements View.OnClickListener, AttenMemCallbacks.AttenMemOpCallback, SubTaskCallbacks
    .SubTaskQueryCallback, TaskCallbacks.TaskCopyCallback, TaskCallbacks.TaskDetailCallback, AttentionListBar.OnAttentionDataLoadListener {
    private static final String TAG = "TaskDetailFragment";
    private Context context;
    /**
     * Read only in initViews, so a value given by setArgs after onCreateView has no effect on the
     * bar's visibility.
     */
    private boolean attentionVisible = true;    // 默认展示关注列表
    private View rootView;
    private StickyScrollView scrollView;
    private TaskTitleBar titleBar;
    private TextView descView;              // 关注人个数
    private TextView attentionHintView;
    private AttentionListBar attentionBar;  // 任务关注列表View
    private SubTaskListPanel subTaskPanel;  // 子任务列表View
    private View container;
    private View attentionBarContainer;
    private View closeBar;

    private String taskUid;                 // 记录该任务单页面的uid
    /**
     * Covers archiving only, not completion; isReadOnlyMode adds completion on top of it.
     */
    private boolean readOnly;               // 当前是否处于只读模式 ：最外层的manifest归档 或者task归档，都认为是只读
    //item操作回调接口
    private ItemActionListener listener;

    private Task task;
    private Manifest manifest;
    private int attentionCallId;
    /**
     * Set at the end of initViews; initSubTasks and loadAttention do nothing until then and are
     * not retried later.
     */
    private boolean viewInited;
    /**
     * Like attentionVisible, passed to the subtask panel and title bar only once, in initViews.
     */
    private boolean onlyMe = false;//是否只显示我的任务
    /**
     * -1 means no request is pending; onSubTaskQuery drops any callId that differs from this.
     */
    private int subTaskQueryCallId = -1;
    private int copyCallId = -1;
    private int sourceCallId = -1;
    private LinearLayout sourceLayout;
    private TextView startView;
    private TextView sourceView;

    /**
     * mfId is only logged. attentionVisible and onlyMe only take effect when this runs before
     * onCreateView.
     */
    public void setArgs(String taskUid, long mfId, boolean attentionVisible, boolean onlyMe) {
        this.taskUid = taskUid;
        this.attentionVisible = attentionVisible;
        this.onlyMe = onlyMe;
        AppLog.info(TAG, "set args, taskUid: %s, mfId: %d", taskUid, mfId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setContext(activity);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Receives onSecondaryAction when the page should close; with a null listener, close taps and
     * outside touches do nothing.
     */
    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ts_task_detail_main, container, false);
        initViews(rootView);
        registerListeners();
        return rootView;
    }

    /**
     * Must run before setTask or setManifest, because those dereference titleBar, subTaskPanel and
     * sourceLayout found here.
     */
    private void initViews(View rootView) {
        //初始化scrollView
        bindScrollView(rootView);
        //初始化各个子视图
        container = rootView.findViewById(R.id.ts_common_container);
        titleBar = (TaskTitleBar) rootView.findViewById(R.id.ts_task_detail_title_bar);
        attentionBarContainer = rootView.findViewById(R.id.ts_task_attention_bar);
        if (!attentionVisible) {
            attentionBarContainer.setVisibility(View.GONE);
        }
        descView = (TextView) rootView.findViewById(R.id.ts_common_desc_tv);
        attentionHintView = (TextView) rootView.findViewById(R.id.ts_atten_hint_tv);
        attentionBar = (AttentionListBar) rootView.findViewById(R.id.ts_atten_list_bar);
        subTaskPanel = (SubTaskListPanel) rootView.findViewById(R.id.ts_task_detail_subtask_lv);
        subTaskPanel.setOnlyMe(onlyMe);//是否只显示我负责的内容
        sourceLayout = (LinearLayout) rootView.findViewById(R.id.ts_task_detail_layout);
        startView = (TextView) rootView.findViewById(R.id.ts_task_detail_start);
        sourceView = (TextView) rootView.findViewById(R.id.ts_task_detail_source);
        closeBar = rootView.findViewById(R.id.ts_task_title_close_bar);
        titleBar.setOnlyMe(onlyMe);
        titleBar.setMaxlines(5);//默认超过5行折叠显示
        closeBar.setOnClickListener(this);
        attentionBar.setAttenLoadListener(this);
        bindAttentionClicks();
        //监听空白区域点击事件，处理关闭事件
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_DOWN != event.getAction()) {
                    return false;
                }

                if (ViewHelper.isTouchInView(scrollView, event)) {
                    return false;
                }
                if (ViewHelper.isTouchInView(closeBar, event)) {
                    return false;
                }
                if (listener != null) {// 关闭当前任务页面
                    listener.onSecondaryAction();
                    return true;
                }
                return false;
            }
        });
        // Every layout pass schedules adjustScrollHeight 100 ms later, so the scroll height
        // follows content changes. The equal-height early return there stops an endless layout
        // loop.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                TaskExecutor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adjustScrollHeight();
                    }
                }, 100);
            }
        });
        viewInited = true;
    }

    /**
     * One listener is shared by six views, so a tap anywhere on the attention row opens the member
     * picker and closes any open subtask menu.
     */
    private void bindAttentionClicks() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.debug(TAG, "attention bar clicked, will show atten member select view");
                openAttentionSelect();
                closeSubTaskMenu();
            }
        };
        attentionBar.setOnClickListener(listener);
        attentionBarContainer.setOnClickListener(listener);
        descView.setOnClickListener(listener);
        attentionHintView.setOnClickListener(listener);
        attentionBarContainer.findViewById(R.id.ts_common_item_detail_iv).setOnClickListener(listener);
        attentionBarContainer.findViewById(R.id.iv_attention_icon).setOnClickListener(listener);
    }

    private void bindScrollView(View rootView) {
        scrollView = (StickyScrollView) rootView.findViewById(R.id.ts_task_detail_scrollView);
    }

    private void initSubTasks() {
        if (!viewInited) {
            AppLog.info(TAG, "view not inited, taskUid = %s", taskUid);
            return;
        }

        // The task uid must be on the panel before initData, which loads subtasks for that uid.
        subTaskPanel.setTaskUid(taskUid);//包装subtask的task uid
        subTaskPanel.initData();
        AppLog.info(TAG, "init subtask data: %s", taskUid);
    }

    private void loadAttention() {
        if (!viewInited) {
            AppLog.info(TAG, "view not inited, taskUid = %s", taskUid);
            return;
        }
        attentionBar.loadData(taskUid);
    }

    /**
     * Mirrored call for call by unregisterListeners, which runs in onDetach.
     */
    private void registerListeners() {
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);
    }

    private void unregisterListeners() {
        TaskSdkManager.getInstance().removeCallbackListener(this);
        TaskSdkManager.getInstance().removeCallbackListener(this);
        TaskSdkManager.getInstance().removeCallbackListener(this);
    }

    @Override
    public void onClick(View v) {
        AppLog.debug(TAG, "view.id = %d", v.getId());
        if (ViewHelper.isRapidClick(1000)) {
            return;
        }
        closeSubTaskMenu();
        //处理点击事件
        int viewId = v.getId();
        if (viewId == R.id.ts_task_title_close_bar) {
            if (listener != null) {// 关闭当前任务页面
                listener.onSecondaryAction();
            }
        }else if (viewId == R.id.ts_task_detail_source) {
            if(task != null) {
                if (task.sourceType == 5) {
                    sourceCallId = TaskSdkManager.getInstance().getTaskDao().loadTaskDetail(String.valueOf(task.sourceId));
                } else if (task.sourceType == 6) {
                    UCExtAPI.instance().showCalendarDetail(getActivity(), task.sourceId, 0);
                } else {
                    UCExtAPI.instance().showChatDetail(getActivity(), task.sourceId, task.sourceType, task.sourceName);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The scroll view gets its content height, capped at maxHeight. Example: screen 1920 px,
     * visible top 72, action bar 144, and 163 dp at density 3 = 489 gives max 1215. Content of 800
     * gives 800. Content of 1500, or 0 even after measuring, gives 1215.
     */
    public void adjustScrollHeight() {
        if (context == null)
            return;
        int containerHeight = container.getHeight();
        // Before the first layout getHeight returns 0, so the container is measured instead.
        if (containerHeight <= 0) {
            containerHeight = ViewHelper.measureHeight(container);
        }
        //最大的高度，即scrollView布满除标题栏高度之外的全部屏幕，且最上面仍有占据标题栏高度的空间
        int maxHeight = DeviceUtil.getScreenHeight(getActivity()) - (int) ViewHelper.getVisibleTop(getActivity()) - getResources().getDimensionPixelSize
            (R.dimen.ActionBarHeight) - DensityUtil.dpToPx(getActivity(), 163);
        AppLog.debug(TAG, "scrollView maxHeight = %d, contentHeight = %d, currentHeight: %d", maxHeight, containerHeight, scrollView.getHeight());
        //内容未超出最大高度，则按实际内容高度显示，否则设置为最大内容高度，即scrollView为全屏
        int matchHeight = (containerHeight > 0 && containerHeight < maxHeight) ? containerHeight : maxHeight;
        // Setting an unchanged height would trigger another layout and so another delayed
        // adjustment.
        if (matchHeight == scrollView.getHeight()) {
            return;
        }
        ViewHelper.setHeight(scrollView, matchHeight);
    }

    //打开当前任务相关的文件列表
    public void openFileList() {
        Intent intent = new Intent(context, TaskFileListActivity.class);
        intent.putExtra("extra_task_uid", taskUid);
        intent.putExtra("extra_read_only", readOnly);
        startActivity(intent);
    }

    /**
     * Does nothing until setTask has run. The event gets the members currently loaded in the
     * attention bar.
     */
    public void addToCalendar() {
        if (task == null) {
            AppLog.info(TAG, "invalid task null, taskUid: %s", taskUid);
            return;
        }
        UCExtAPI.instance().addCalendarEvent(getActivity(), task, attentionBar.getAttenMemberIds(), 272);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 263) {
            ArrayList<Member> memberList = data.getParcelableArrayListExtra("extra_member_list");
            long[] memberIds = MemberDisplayUtil.getUserIds(memberList);
            AppLog.debug(TAG, "attention member select result: %s", StringUtils2.joinLongs(memberIds));
            attentionCallId = TaskSdkManager.getInstance().getChatDao().setAttentionMembers(taskUid, memberIds);
        } else if (requestCode == 290) {
            Manifest manifest = data.getParcelableExtra("extra_manifest");
            String[] taskUidArr = data.getStringArrayExtra("extra_task_id_array");
            boolean includeMember = data.getBooleanExtra("task_copy_include_member", false);
            boolean needAddRelative = data.getBooleanExtra("task_copy_relevance", false);
            // The copy runs when a target manifest is present and either its uid differs from the
            // current manifest's or at least one task uid was returned.
            if (((manifest != null && this.manifest != null) && !manifest.uid.equals(this.manifest.uid))
                || (manifest != null && taskUidArr.length >= 1)) {
                copyCallId = TaskSdkManager.getInstance().getTaskDao().copyTasksToManifest(taskUidArr, manifest.uid, includeMember, needAddRelative);
            }
        }

    }

    @Override
    public void onTaskCopy(int callId, ReturnData<CopyOperateReturnValue> returnData) {//亦修改当前的关联状态
        AppLog.info(TAG, "callId = %d, errorCode: %d", callId, returnData.getCode());
        if (copyCallId != callId) {
            return;
        }
        copyCallId = 0;
        if (!returnData.isOk()) {
            AppLog.error(TAG, "failed, callId = %d, errorCode: %d", callId, returnData.getCode());
            return;
        }
        if (returnData.getFirstData().isRelevance) {
            subTaskPanel.updateSubtaskRelevance(returnData.getFirstData().uidArr[0], returnData.getFirstData().isRelevance);
        }
        ToastUtils.showResultToast(context, context.getString(R.string.ts_task_single_copy_result, returnData.getFirstData
            ().newMfName), false);
    }

    /**
     * task must be non-null and the view created. Read-only state is set on the panel before
     * initData so subtasks load with the right mode.
     */
    public void setTask(Task task) {
        this.task = task;
        this.taskUid = task.uid;
        titleBar.updateDataShow(task);
        refreshReadOnlyState();
        initSubTasks();
        loadAttention();
        updateSourceView(task);
    }

    /**
     * refreshReadOnlyState reads task.isComplete, so setTask must have been called before this.
     */
    public void setManifest(Manifest manifest) {
        this.manifest = manifest;
        subTaskPanel.setMf(manifest);//传递最外层的manifest 在子任务显示更多的时候
        refreshReadOnlyState();
    }

    private void refreshReadOnlyState() {
        readOnly = isArchived();
        updateReadOnlyView(task, readOnly);
    }

    //判断当前是否最外层或者task归档，不论父任务
    private boolean isArchived() {
        if (manifest == null || task == null)
            return false;
        return manifest.isArchived || task.isArchived;
    }

    //判断包括完成状态在内的只读状态
    private boolean isReadOnlyMode() {
        if (readOnly)
            return true;
        if (task != null)
            return task.isComplete;
        return false;
    }

    @Override
    public void onTaskDetail(int callId, ReturnData<Task> returnData) {
        AppLog.info(TAG, "callId = %d, errorCode: %d", callId, returnData.getCode());
        if (sourceCallId != callId) {
            return;
        }
        if (!returnData.isOk()) {
            AppLog.error(TAG, "failed, callId = %d, errorCode: %d", callId, returnData.getCode());
            return;
        }

        Task task = returnData.getFirstData();
        Intent intent = new Intent(context, TaskContentActivity.class);
        intent.putExtra("extra_task_uid", task.uid);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Only sourceType 6 shows the row. With a name it shows the name and is clickable; without one
     * it shows greyed default text and is not clickable. Every other type hides it.
     */
    private void updateSourceView(Task task) {
        if (task.sourceType == 0) {
            sourceLayout.setVisibility(View.GONE);
        }else if (task.sourceType == 6) {
            if(task.sourceName != null) {
                sourceLayout.setVisibility(View.VISIBLE);
                startView.setText(R.string.ts_chat_create_task_conf_start);
                sourceView.setText(task.sourceName);
                sourceView.setOnClickListener(this);
            }else{
                sourceLayout.setVisibility(View.VISIBLE);
                sourceView.setTextColor(getResources().getColor(R.color.ts_item_subtitle_color));
                startView.setText(R.string.ts_chat_create_task_conf_start_default);
                sourceView.setText("");
                sourceView.setClickable(false);
                AppLog.warn(TAG, "get task source name failed");
            }
        } else if(task.sourceType == 1 || task.sourceType == 2 ||
            task.sourceType == 3 || task.sourceType == 4 ||
            task.sourceType == 5){
            sourceLayout.setVisibility(View.GONE);
        }else {
            //隐藏任务来源
            sourceLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttenMemOp(int callId, ReturnData returnData) {
        if (String.valueOf(returnData.getFirstData()).equals(taskUid)) {
            if (returnData.isOk()) {
                attentionBar.loadData(taskUid);
            } else {
                AppLog.warn(TAG, "update attention members failed: %d", returnData.getCode());
            }
        }
    }

    //考虑是否已完成，设置完成状态为只读状态,归档为只读状态
    private void updateReadOnlyView(Task task, boolean isArchived) {
        boolean isReadOnly = task.isComplete || isArchived;

        subTaskPanel.setReadOnlyMode(isReadOnly);
        titleBar.updateViewState(isArchived);
    }

    private void closeSubTaskMenu() {
        subTaskPanel.closeMenu();
    }

    /**
     * One listener serves both dialog buttons; only the positive choice archives the task, and
     * cancel does nothing.
     */
    public void confirmDeleteTask() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int choice) {
                if (choice == DialogInterface.BUTTON_POSITIVE) {
                    TaskSdkManager.getInstance().getTaskDao().archiveTask(taskUid);
                }
            }
        };
        DialogHelper.showAlertWithButtonStyle("", getString(R.string.ts_task_detail_delete_task_hint), getString(R.string.ts_common_delete), getString(R.string.ts_common_cancel), R.color.red, R.color.base_text_color_greyish, context, listener, listener, true);
    }

    /**
     * In read-only mode with no attention members there is nothing to view, so the picker is not
     * opened. Otherwise subtasks are queried and the flow continues in onSubTaskQuery.
     */
    private void openAttentionSelect() {
        long[] attentionMembers = attentionBar.getAttenMemberIds();
        if (isReadOnlyMode() && LongArrayUtils.isEmptyLongArray(attentionMembers)) {
            AppLog.info(TAG, "no atten memberIds can view in readonly mode");
            return;
        }
        //获取subTask的执行人id
        subTaskQueryCallId = TaskSdkManager.getInstance().getSubTaskDao().querySubTasks(taskUid);
    }

    @Override
    public void onSubTaskQuery(int callId, ReturnData<List<SubTask>> returnData) {
        if (callId != subTaskQueryCallId) {
            return;
        }
        AppLog.info(TAG, "callId = %d, result = %s", callId, returnData);
        if (!returnData.isOk()) {
            AppLog.error(TAG, "failed, callId = %d, errorCode: %d", callId, returnData.getCode());
            return;
        }
        List<SubTask> subTasks = returnData.getFirstData();
        List<Long> defaultMembers = new ArrayList<>();
        for (SubTask subTask : subTasks) {
            defaultMembers.add(subTask.executorId);// = 0 代表当前无执行人
        }
        long[] attentionMembers = attentionBar.getAttenMemberIds();
        boolean isReadOnlyMode = isReadOnlyMode();
        // task is read here, so this relies on setTask having run before the attention row was
        // tapped.
        if (task.executorId > 0 && LongArrayUtils.containsLong(attentionMembers, task.executorId)) {
            defaultMembers.add(task.executorId);//当前父任务的执行人
        }
        defaultMembers = removeDuplicates(defaultMembers);
        long[] defaultMembersLong = new long[defaultMembers.size()];
        int i = 0;
        for (long item : defaultMembers) {
            defaultMembersLong[i++] = item;
        }
        Intent intent = new Intent(context, MemberSelectActivity.class);
        intent.putExtra("extra_member_ids", attentionMembers);
        intent.putExtra("extra_mf_id", task.mfId);
        intent.putExtra("extra_ui_title", getString(R.string.ts_mem_select_atten_title));
        intent.putExtra("extra_default_member_ids", defaultMembersLong);
        intent.putExtra("extra_multi_select", true);
        intent.putExtra("extra_show_no_assign", false);
        // The picker opens read-only on completion as well as archiving, through isReadOnlyMode.
        intent.putExtra("extra_read_only", isReadOnlyMode);
        intent.putExtra("extra_select_support_organization", true);//允许选择组织
        startActivityForResult(intent, 263);
    }

    // 去重，保留首次出现的顺序
    public static List removeDuplicates(List list) {
        Set set = new HashSet();
        List newList = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            Object element = iter.next();
            if (set.add(element)) {
                newList.add(element);
            }
        }
        return newList;
    }

    @Override
    public void onDetach() {
        AppLog.info(TAG, "onDetach");
        if (subTaskPanel != null) {
            subTaskPanel.clear();
        }
        if (attentionBar != null) {
            attentionBar.recycle();
        }
        unregisterListeners();
        context = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        AppLog.info(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onAttentionDataLoadOver(ReturnData<List<Member>> ret) {
        AppLog.debug(TAG, "atten data load over, result:%d", ret.getCode());
        if (ret.isOk()) {
            int count = ret.getFirstData().size();
            if (count > 0) {
                descView.setText(String.valueOf(count));
                attentionHintView.setVisibility(View.GONE);
                attentionBar.setVisibility(View.VISIBLE);
            } else {
                descView.setText("");
                attentionHintView.setVisibility(View.VISIBLE);
                attentionBar.setVisibility(View.GONE);
            }
        } else {
            descView.setText("");
        }
    }
}
