/*
 * Shows one task, named by the intent's task uid, as a chat fragment and a detail fragment stacked
 * in one container and switched with show and hide transactions. Each request to the SDK's DAOs
 * returns a call id that is kept in a field, and most callbacks compare that id before acting, so
 * results of other requests are dropped. A loaded task refreshes the header and both fragments and
 * then triggers a manifest query. The manifest result recomputes the archived flag, which disables
 * starring and trims the more menu. Write notifications for this task patch the cached task in
 * place instead of reloading it.
 */
package com.sellelor.tasksdk.ui.task;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.activity.SlidingBaseActivity;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.base.util.DialogHelper;
import com.sellelor.base.util.TaskExecutor;
import com.sellelor.base.util.ToastUtils;
import com.sellelor.base.util.ViewHelper;
import com.sellelor.base.widget.PopupMenu;
import com.sellelor.base.widget.PopupMenu.PopupMenuItem;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.ui.ErrorHandler;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.callback.IntCallbacks;
import com.sellelor.tasksdk.core.callback.MfCallbacks;
import com.sellelor.tasksdk.core.callback.TaskCallbacks;
import com.sellelor.tasksdk.core.callback.TaskRelevanceCallbacks;
import com.sellelor.tasksdk.core.entity.CopyOperateReturnValue;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.TaskRelevanceInfoEntity;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.ui.chat.TaskChatFragment;
import com.sellelor.tasksdk.ui.manifest.MFSelectActivity;
import com.sellelor.tasksdk.ui.tasklist.TaskListActivity;
import com.sellelor.tasksdk.ui.view.RelevanceDialog;
import com.sellelor.tasksdk.ui.view.UserFirstUseDialog;
import com.sellelor.tasksdk.util.DeviceUtil2;
import com.sellelor.tasksdk.util.MemberDisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * description: task content activity, which is used to display task related information.
 */
public class TaskContentActivity extends SlidingBaseActivity implements View.OnClickListener,
        PopupMenu.OnMenuItemClickListener, MfCallbacks.MfStringCallback, MfCallbacks.MfLoadCallback,
        IntCallbacks.IntCountCallback, TaskCallbacks.TaskNameCallback, TaskCallbacks.TaskCopyCallback,
        TaskCallbacks.TaskDetailCallback, TaskCallbacks.TaskUpdateCallback, 
		TaskCallbacks.TaskWriteCallback, TaskRelevanceCallbacks.TaskRelevanceInfoCallback, ItemActionListener {
    private static final String TAG = "TaskContentActivity";

    /**
     * Holds this activity itself; used for strings, toasts, dialogs and hiding the keyboard.
     */
    private Context context;
    //views
    private View backButton;
    /**
     * Tapping it opens the detail tab; showDetailTab hides it and showChatTab shows it again after
     * a delay.
     */
    private View titleOpenBar;
    private TextView subtitleText;
    private ImageView relevanceIcon;
    private ImageView starBox;
    private ImageView moreButton;
    private TaskTitleBar titleBar;

    // data
    private Task task;
    /**
     * Set by onMfLoad and also by a move chosen in onActivityResult, so the move toast in
     * onTaskWrite names the chosen manifest; passed to the selection screens as extra_manifest.
     */
    private Manifest manifest;
    /**
     * Read from the intent, then replaced by the loaded task's uid in onTaskDetail; write, update
     * and archive notifications are matched against it.
     */
    private String taskUid;
    /**
     * -1 when the intent has no extra_mf_id, which turns off the moved-task check in onTaskDetail.
     */
    private long mfId;
    /**
     * Recomputed only by updateArchivedState; stays false until a manifest has loaded.
     */
    private boolean archived;
    /**
     * The two attention flags come from the intent and go to the detail fragment and title bar;
     * fromConf removes copy and move from the more menu.
     */
    private boolean attentionEdit = true;
    private boolean attentionOnlyMe = false;
    private boolean fromConf = false;
    /**
     * The one alert shared by the three show...Dialog methods, so a new notice can replace or
     * defer to the one already showing.
     */
    private Dialog dialog;


    // fragment
    private String currentFragTag;
    private TaskChatFragment chatFragment;
    private TaskDetailFragment detailFragment;

    // call ids of pending requests
    private int queryCallId;
    private int manifestCallId;
    private int copyCallId;
    private int relevanceCallId;

    /**
     * Views are bound before the fragments exist, and the fragments exist before loadIntentData,
     * because loadIntentData calls setArgs on both fragments and switches to the chat tab.
     * Listeners are registered before the first loadTaskDetail, so its result can reach onTaskDetail.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_task_content_ui);

        context = this;
        // When these extras are missing, attention is editable, not limited to the current user,
        // and the screen is not treated as opened from conf.
        attentionEdit = getIntent().getBooleanExtra("task_attention_edit_config", true);
        attentionOnlyMe = getIntent().getBooleanExtra("task_attention_only_me_config", false);
        fromConf = getIntent().getBooleanExtra("task_list_from_conf", false);

        initViews();
        setupFragments();
        bindClickListeners();
        registerListeners();
        loadIntentData(getIntent());
        AppLog.info(TAG, "onCreate");
    }

    private void initViews() {
        backButton = findViewById(R.id.common_back_btn);
        titleOpenBar = findViewById(R.id.ts_task_title_open_bar);
        subtitleText = (TextView) findViewById(R.id.ts_common_item_subtitle_tv);
        relevanceIcon = (ImageView) findViewById(R.id.ts_task_item_relevance_icon);
        starBox = (ImageView) findViewById(R.id.ts_task_star_box);
        moreButton = (ImageView) findViewById(R.id.ts_common_more_btn);
        titleBar = (TaskTitleBar) findViewById(R.id.ts_task_title_area);
        // The title area shows at most two lines here.
        titleBar.setMaxlines(2);
    }

    /**
     * A missing or empty uid finishes the activity before any fragment gets arguments or any query
     * is sent. Otherwise both fragments are given the uid and mfId, the detail load starts, and
     * the chat tab becomes visible.
     */
    private void loadIntentData(Intent intent) {
        taskUid = intent.getStringExtra("extra_task_uid");
        mfId = intent.getLongExtra("extra_mf_id", -1);

        if (TextUtils.isEmpty(taskUid)) {
            AppLog.error(TAG, "invalid param taskUid, activity is finished.");
            finish();
            return;
        }

        chatFragment.initArguments(taskUid, mfId);
        detailFragment.setArgs(taskUid, mfId, attentionEdit, attentionOnlyMe);
        // The stored id lets onTaskDetail drop results from other loads.
        queryCallId = TaskSdkManager.getInstance().getTaskDao().loadTaskDetail(taskUid);
        showChatTab();
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        titleOpenBar.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        relevanceIcon.setOnClickListener(this);
        starBox.setOnClickListener(this);
    }

    /**
     * Both fragments go into the same container in one transaction, under the fixed tags that
     * isChatTabShown and onActivityResult look up. After this, visibility changes only through
     * show and hide.
     */
    private void setupFragments() {
        chatFragment = new TaskChatFragment();
        detailFragment = new TaskDetailFragment();

        chatFragment.setActionListener(this);
        detailFragment.setListener(this);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.ts_task_content_container, chatFragment, "task_chat_tab");
        ft.add(R.id.ts_task_content_container, detailFragment, "task_detail_tab");
        ft.commit();
    }

    /**
     * Registers this activity with the SDK manager for its callbacks; keep these calls matched
     * with those in unregisterListeners, which onDestroy runs.
     */
    private void registerListeners() {
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);
    }

    private void unregisterListeners() {
        TaskSdkManager.getInstance().removeCallbackListener(this);
        TaskSdkManager.getInstance().removeCallbackListener(this);
        TaskSdkManager.getInstance().removeCallbackListener(this);
        TaskSdkManager.getInstance().removeCallbackListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String newTaskUid = intent.getStringExtra("extra_task_uid");
        // String.valueOf turns a null taskUid into "null", so the comparison cannot throw.
        // Example: showing "a", new intent "b": this instance finishes and a new one starts for
        // "b". The same uid leaves the screen as it is.
        if (!String.valueOf(taskUid).equals(newTaskUid)) {
            AppLog.info(TAG, "onNewIntent->old taskUid: %s, new TaskUid: %s", taskUid, newTaskUid);
            finish();
            startActivity(intent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.debug(TAG, "onActivityResult->requestCode = %d, resultCode = %d", requestCode, resultCode);

        // Canceled or failed picks change nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        Member member;
        Manifest itemManifest;
        String[] taskIdArr;

        // Codes 260, 261 and 289 are handled here. 261 and 289 come from startMfSelect and
        // startCopyToMf; every other code goes to the visible fragment.
        if (requestCode == 260) {// select owner
            member = (Member)data.getParcelableExtra("extra_member");
            // No member in the result clears the owner by sending executor id 0.
            if (member == null) {
                TaskSdkManager.getInstance().getTaskDao().updateTaskExecutor(taskUid, 0);
            } else {
                TaskSdkManager.getInstance().getTaskDao().updateTaskExecutor(taskUid, member.userId);
            }
        } else if (requestCode == 261) {// move to manifest
            // The chosen manifest replaces the field before the check. Choosing the task's current
            // manifest sends no move.
            manifest = (Manifest)data.getParcelableExtra("extra_manifest");
            if (manifest != null && !manifest.uid.equals(task.mfId)) {
                TaskSdkManager.getInstance().getTaskDao().moveTask(taskUid, manifest.uid);
            }
        } else if (requestCode == 289) { // copy to manifest
            itemManifest = (Manifest)data.getParcelableExtra("extra_manifest");
            boolean copyMember = data.getBooleanExtra("task_copy_include_member", false);
            boolean copyRelevance = data.getBooleanExtra("task_copy_relevance", false);
            // The copy API takes an array of uids, so this single task is wrapped in a one-element
            // array. The returned id is what onTaskCopy accepts.
            taskIdArr = new String[1];
            taskIdArr[0] = taskUid;
            copyCallId = TaskSdkManager.getInstance().getTaskDao().copyTasksToManifest(taskIdArr, itemManifest.uid, copyMember, copyRelevance);
        } else {
            // Fragments receive activity results only here, and only the one on the visible tab.
            Fragment fragment = getFragmentManager().findFragmentByTag(currentFragTag);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            } else {
                AppLog.warn(TAG, "not found fragment for curFragTag: %d", currentFragTag);
            }
        }
    }

    private boolean isChatTabShown() {
        // equalsIgnoreCase on a null tag is false, so before any tab is shown the chat fragment
        // gets no key or back events.
        return "task_chat_tab".equalsIgnoreCase(currentFragTag);
    }

    @Override
    public void onClick(View v) {
		// One guard covers all five buttons, so a fast double tap cannot send two star toggles or
		// open two menus.
		if (ViewHelper.isRapidClick(1000)) {
			return;
		}
        int id = v.getId();
        if (id == R.id.common_back_btn) {
            onBackPressed();
        } else if (id == R.id.ts_task_title_open_bar) {
            showDetailTab();
        } else if (id == R.id.ts_task_item_relevance_icon) {
            requestRelevance();
        } else if (id == R.id.ts_task_star_box) {
            toggleStar();
        } else if (id == R.id.ts_common_more_btn) {
            showMoreMenu();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The chat fragment gets key events first, and only while it is visible; if it consumes
        // one, the activity's default handling is skipped.
        if (isChatTabShown() && chatFragment.onKeyDown(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onIntCountResult(int callId, ReturnData<Integer> result) {
        AppLog.debug(TAG, "callId = %d, result = %s", callId, result);

        if (!result.isOk()) {
            AppLog.error(TAG, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            return;
        }

        queryCallId = TaskSdkManager.getInstance().getTaskDao().loadTaskDetail(taskUid);
    }

    private void showChatTab() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Only an exit animation is set, so the detail tab animates out and the chat tab appears
        // at once; commitAllowingStateLoss does not throw if state is already saved.
        transaction.setCustomAnimations(0, R.anim.ts_task_detail_top_exit);
        transaction.show(chatFragment);
        transaction.hide(detailFragment);
        transaction.commitAllowingStateLoss();

        // The window resizes for the keyboard on the chat tab and pans on the detail tab.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The title area comes back 100 ms after this call, not at once.
        TaskExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                titleOpenBar.setVisibility(View.VISIBLE);
                titleBar.setVisibility(View.VISIBLE);
            }
        }, 100);

        currentFragTag = "task_chat_tab";
        AppLog.info(TAG, "switch to chat fragment : %s, tag: %s", currentFragTag, chatFragment.getTag());
    }

    private void showDetailTab() {
        // 新手引导：只显示一次
        if (!(archived || task.isComplete) && !UserSession.getInstance().getUserPrefs().getBoolean2("u_key_already_guide_subtask")) {
        	UserFirstUseDialog guideDialog = new UserFirstUseDialog(TaskContentActivity.this,
                    DeviceUtil2.isChineseLanguage() ? R.drawable.ts_firstuse_subtask : R.drawable.ts_firstuse_subtask_en,
                    getString(R.string.ts_task_firstuse_subtask_title), getString(R.string.ts_task_firstuse_subtask_msg),
                    getString(R.string.ts_common_got_it),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    },
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });
            guideDialog.show();
            UserSession.getInstance().getUserPrefs().putBoolean("u_key_already_guide_subtask", true);
        }

        // The keyboard is closed before the detail tab enters.
        ViewHelper.hideSoftInput(context, titleBar);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.ts_task_detail_top_enter, R.anim.ts_task_detail_top_exit);
        // Only the detail fragment is shown; the chat fragment is not hidden here and stays under
        // it until showChatTab.
        transaction.show(detailFragment);
        transaction.commit();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        titleOpenBar.setVisibility(View.GONE);
        titleBar.setVisibility(View.GONE);
        // commit() runs asynchronously, so the shown fragment's scroll height is adjusted 200 ms
        // later, once the show transaction has taken effect.
        TaskExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                detailFragment.adjustScrollHeight();
            }
        }, 200);

        currentFragTag = "task_detail_tab";
    }

    private void requestRelevance() {
        // Reads the loaded task's uid, so it needs onTaskDetail to have run; the dialog opens only
        // for this id in onTaskRelevanceInfo.
        relevanceCallId = TaskSdkManager.getInstance().getLabelDao().queryTaskRelevance(task.uid);
    }

    private void toggleStar() {
        // Sends the opposite of the cached star state. The icon is not changed here; it changes
        // when onTaskWrite gets action 8 for this uid.
        TaskSdkManager.getInstance().getTaskDao().updateTaskStar(taskUid, !task.isStar);
    }

    private void updateStarIcon() {
        if (task.isStar) {
            starBox.setImageResource(R.drawable.ts_task_star_checked_btn);
        } else {
            starBox.setImageResource(R.drawable.ts_task_star_unchecked_btn);
        }
    }

    private void showMoreMenu() {
        // File is always listed, calendar and delete only when not archived, copy and move only
        // when not archived and not from conf. Example: archived false, fromConf true gives file,
        // calendar, delete.
        List<PopupMenuItem> menuItemList = new ArrayList<PopupMenuItem>();
        menuItemList.add(new PopupMenuItem(R.drawable.ts_task_menu_file_icon, R.string.ts_task_detail_menu_file_title, 0));
        if (!archived) {
            menuItemList.add(new PopupMenuItem(R.drawable.ts_task_menu_calendar_icon, R.string.ts_task_detail_menu_calendar_title, 0));
        }
        if (!archived) {
            if(!fromConf) {
                menuItemList.add(new PopupMenuItem(R.drawable.ts_task_menu_copy_icon, R.string.ts_task_detail_menu_copy_title, 0));
                menuItemList.add(new PopupMenuItem(R.drawable.ts_task_menu_move_icon, R.string.ts_task_detail_menu_move_title, 0));
            }
            menuItemList.add(new PopupMenuItem(R.drawable.ts_task_menu_del_icon, R.string.ts_task_detail_menu_del_title, 0));
        }

        PopupMenu menu = new PopupMenu(TaskContentActivity.this, menuItemList, this);
        menu.show(moreButton);
    }

    @Override
    public void onMenuItemClick(View v, int position, PopupMenuItem popupMenuItem) {
        AppLog.info(TAG, "menuItemClick->item; %s", popupMenuItem);
        // Items are matched by title resource, not by position, because the conditional entries
        // shift positions.
        if (popupMenuItem.titleResId == R.string.ts_task_detail_menu_file_title) {
            detailFragment.openFileList();
        } else if (popupMenuItem.titleResId == R.string.ts_task_detail_menu_calendar_title) {
            detailFragment.addToCalendar();
        } else if (popupMenuItem.titleResId == R.string.ts_task_detail_menu_move_title) {
            startMfSelect();
        } else if (popupMenuItem.titleResId == R.string.ts_task_detail_menu_del_title) {
            detailFragment.confirmDeleteTask();
        } else if (popupMenuItem.titleResId == R.string.ts_task_detail_menu_copy_title) {
            startCopyToMf();
        }
    }

    public void startMfSelect() {
        Intent intent = new Intent(this, MFSelectActivity.class);
        // Action 0 with result code 261; the result is handled in onActivityResult.
        intent.putExtra("extra_action", 0);
        intent.putExtra("extra_select_support_create", true);
        intent.putExtra("extra_manifest", manifest);
        intent.putExtra("extra_task_id_array", new String[]{taskUid});
        intent.putExtra("extra_ui_title",
                getString(R.string.ts_task_move_selectmf_title));
        startActivityForResult(intent, 261);
    }

    public void startCopyToMf() {
    	// Exactly one counter becomes 1, and relevance wins over complete. Example: a related,
    	// completed task gives relevance 1, complete 0, normal 0.
    	int normal = 0;
    	int relevance = 0;
    	int complete = 0;
    	if (task.isRelevance){
    		relevance = 1;
    	} else if (task.isComplete){
    		complete = 1;
    	} else {
    		normal = 1;
    	}
        Intent intent = new Intent(this, MFSelectActivity.class);
        intent.putExtra("extra_action", 1);
        intent.putExtra("extra_select_support_create", true);
        intent.putExtra("extra_manifest", manifest);
        intent.putExtra("extra_task_id_array", new String[]{taskUid});
        intent.putExtra("task_copy_data_type", (byte)5);
        intent.putExtra("task_normal_num", normal);
        intent.putExtra("task_relevance_num", relevance);
        intent.putExtra("task_complete_num", complete);
        startActivityForResult(intent, 289);
    }

    /**
     * Needs a loaded task. It pushes the task to both fragments and the title bar, so every write
     * that changes shown data calls it.
     */
    private void refreshTaskView() {
        if(task.isRelevance) {
        	relevanceIcon.setVisibility(View.VISIBLE);
        	relevanceIcon.setImageResource(R.drawable.ts_task_title_relevance_enable);
        } else {
        	relevanceIcon.setVisibility(View.GONE);
        }
        updateStarIcon();

        chatFragment.setTask(task);
        detailFragment.setTask(task);
        titleBar.updateDataShow(task); // title area
        titleBar.setOnlyMe(attentionOnlyMe);

        if (task.isComplete) {// subtitle
            // The subtitle is the formatted completer name, a space, the relative completion date,
            // a space and the done text.
            MemberDisplayUtil.showMemberNameFormatted(subtitleText, task.completeUserId, R.string.ts_common_task_complete_by);
            subtitleText.append(" ");
            subtitleText.append(DateTimeUtils2.formatRelativeDate(context, task.completeTime));
            subtitleText.append(" ");
            subtitleText.append(getString(R.string.ts_common_done));
        } else {
            subtitleText.setVisibility(View.GONE);
        }

        updateStarAndTitleState();
    }

    private void updateStarAndTitleState() {
        // Starring is off for an archived or completed task; the title bar gets only the archived
        // flag.
        boolean starBoxEnabled = !(archived || task.isComplete);
        starBox.setEnabled(starBoxEnabled);        
		titleBar.updateViewState(archived);
    }

    /**
     * Only the result of this screen's latest loadTaskDetail is used.
     */
    @Override
    public void onTaskDetail(int callId, ReturnData<Task> result) {
        if (callId != queryCallId) {
            return;
        }
        AppLog.debug(TAG, "callId = %d, result = %s", callId, result);

        // An expired session gets the same deleted-task dialog as a removed task.
        if (result.isSessionExpired()) {
            showTaskDeletedDialog();
            return;
        }

        if (!result.isOk()) {
            AppLog.error(TAG, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            ErrorHandler.showErrorToast(context, result.getCode());
            return;
        }

        task = result.getFirstData();
        // Checked before any field is read.
        if (task == null) {
            AppLog.error(TAG, "invalid query result taskinfo null: %s", result);
            return;
        }
        // An archived task shows the deleted dialog and never reaches refreshTaskView.
        if(task.isArchived) {
            showTaskDeletedDialog();
            return;
        }
        // Later write and update notifications are matched against this uid.
        taskUid = task.uid;

        // Runs only when the intent gave an mfId and the task has a nonzero internal id. Example:
        // mfId 7, internal id 9 shows the moved dialog; mfId -1 skips the check.
        if(mfId != -1 && task.getInternalMfId() != 0 && task.getInternalMfId() != mfId) {
            showTaskMovedDialog();
            return;
        }

        refreshTaskView();
        // Sent only after the view refresh; onMfLoad accepts only this id.
        manifestCallId = TaskSdkManager.getInstance().getManifestDao().queryManifestDetail(task.mfId);
    }

    @Override
    public void onTaskUndoDelete(int callId, ReturnData<Task> result) {
    }

    @Override
    public void onTaskUnarchive(int callId, ReturnData<Task> result) {
    }

    @Override
    public void onTaskWrite(int callId, ReturnData<UpdateReturnValue> result) {
        AppLog.info(TAG, "callId = %d, result = %s", callId, result);
        UpdateReturnValue value = result.getFirstData();
        if (!result.isOk() || value == null) {
            AppLog.error(TAG, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            return;
        }
        if (!taskUid.equals(value.uid)) {
            return;
        }
        if(task == null) {
            AppLog.warn(TAG, "invalid task not loaded, taskUid: %s", taskUid);
            return;
        }

        // The action code selects which field the value is cast into; codes not listed leave the
        // task unchanged.
        switch (value.action) {
            case 3:
                task.taskName = (String)value.value;
                refreshTaskView();
                break;
            case 5:
                task.deadline = (Long)value.value;
                refreshTaskView();
                break;
            case 11:
                task.executorId = (Long)value.value;
                refreshTaskView();
                break;
            case 8:
                task.isStar = (Boolean)value.value;
                updateStarIcon();
                break;
            case 6:
                task.mfId = (String)value.value;
                // The toast names the manifest field, which onActivityResult set to the chosen
                // manifest.
                ToastUtils.showResultToast(this, getString(R.string.ts_task_move_success_msg, manifest.mfName), false);
                break;
        }
    }
    
    @Override
    public void onTaskUpdate(int callId, ReturnData<Task> result) {
        if (!result.isOk()) {
            return;
        }
        Task otherTask = result.getFirstData();
        if(!String.valueOf(otherTask.uid).equals(taskUid)) {
            return;
        }
        if(String.valueOf(otherTask.mfId).equals(task.mfId)) {
            return;
        }
        AppLog.info(TAG, "receive task move delete notify, oldTask: %s, newTask: %s", task, otherTask);

        if(otherTask.mfId != null){
            showMoveSuccessDialog(otherTask.mfName);
        } else{
        	showTaskMovedDialog();
        }
    }

    @Override
    public void onTaskArchive(int callId, ReturnData<String> result) {
        AppLog.info(TAG, "callId = %d, result = %s", callId, result);
        if (!result.isOk() || !taskUid.equals(result.getFirstData())) {
            AppLog.error(TAG, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            return;
        }
        finish();
    }

    @Override
    public void onMfStringLoad(int callId, ReturnData<String> result) {
        AppLog.info(TAG, "callId = %d, result = %s", callId, result);

        if (!result.isOk()) {
            AppLog.error(TAG, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            return;
        }

        String uid = result.getFirstData();
        if (uid.equals(task.mfId)) {
            finish();
        }
    }

    @Override
    public void onMfLoad(int callId, ReturnData<Manifest> result) {
        AppLog.info(TAG, "callId = %d, result = %s", callId, result);
        if(callId != manifestCallId) { return; }
        if (!result.isOk()) {
            AppLog.error(TAG, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            return;
        }
        // The loaded manifest's uid overwrites the task's manifest id when both exist.
        manifest = result.getFirstData();
        if (manifest != null && task != null) {
            task.mfId = manifest.uid;
        }

        // The archived flag must be recomputed before updateStarAndTitleState reads it.
        updateArchivedState();
        updateStarAndTitleState();
        chatFragment.setManifest(manifest);
        detailFragment.setManifest(manifest);
    }

    @Override
    public void onSecondaryAction() {
        AppLog.debug(TAG, "onDetailHide");
        showChatTab();
    }

    @Override
    public void onPrimaryAction() {
        showTaskDeletedDialog();
    }


    private void showTaskMovedDialog() {
        // Any open dialog is dismissed and replaced; its button backs out of the screen.
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogHelper.showAlertWithButtonStyle(null, getString(R.string.ts_task_detail_task_moved_hint),
                getString(R.string.ts_common_got_it), null, R.color.ts_color_accent, 0, this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                }, null, false);
    }

    private void showMoveSuccessDialog(String manifestName) {
        // Replaces any open dialog in the same way; the message names the manifest the task moved
        // to.
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogHelper.showAlertWithButtonStyle(null, getString(R.string.ts_task_move_success_msg, manifestName),
                getString(R.string.ts_common_got_it), null, R.color.ts_color_accent, 0, this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                }, null, false);
    }

    private void showTaskDeletedDialog() {
        // Unlike the other two, an open dialog is kept and no second one is shown.
        if(dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = DialogHelper.showAlertWithButtonStyle(null, context.getString(R.string.ts_task_detail_task_deleted_hint),
                context.getString(R.string.ts_common_got_it), null, R.color.ts_color_accent, 0, this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                }, null, false);
    }

    private void updateArchivedState() {
        // A null manifest leaves the flag unchanged. An archived manifest wins, then an archived
        // task. False is set only when both are loaded and neither is archived.
        if(manifest == null) { return; }

        if(manifest.isArchived) {
            archived = true;
            return;
        }

        if(task == null) { return; }
        if(task.isArchived) {
            archived = true;
            return;
        }

        archived = false;
    }

    @Override
    public boolean isEnableSlideRightAnimation() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // The chat fragment is told first while visible, and then the base handling always runs
        // too.
        if(isChatTabShown()) {
            chatFragment.onBackPressed();
        }
        super.onBackPressed();
    }

    @Override
    public void onTaskCopy(int callId, ReturnData<CopyOperateReturnValue> result) {
        AppLog.info(TAG, "callId = %d, errorCode: %d", callId, result.getCode());

        // Only this screen's copy is handled; resetting to 0 makes any repeat of the result be
        // ignored.
        if (copyCallId != callId) {
            return;
        }
        copyCallId=0;
        if (result.isOk()) {
        	// A copy that kept relevance and returned new uids marks the cached task as related,
        	// and the refresh then shows the relevance icon.
        	if(result.getFirstData().isRelevance && result.getFirstData().uidArr != null) {
        		if(task != null) {
        			task.isRelevance = true;
        		}    	
        		refreshTaskView();
        	}

            ToastUtils.showResultToast(context,
                    context.getString(R.string.ts_task_single_copy_result, result.getFirstData().newMfName), false);
        } else {
            AppLog.error(TAG, "failed, callId = %d, errorCode: %d", callId, result.getCode());
        }
    }

    @Override
    protected void onDestroy() {
        AppLog.info(TAG, "onDestroy");
        // Removes the SDK listeners before the title bar and base cleanup.
        unregisterListeners();
        if(titleBar != null) {
            titleBar.onDestroy();
        }
        super.onDestroy();
    }

	@Override
	public void onTaskRelevanceInfo(int callId,
			ReturnData<TaskRelevanceInfoEntity> result) {
		// Only the latest relevance query opens a dialog, and only when it succeeded.
		if(relevanceCallId != callId) return;
		if(!result.isOk()) return;
		
		new RelevanceDialog(context, result.getFirstData(), new RelevanceDialog.OnRelevanceClickListener() {
			
			@Override
			public void onRelevanceClick(View view, String uid) {
				// The new screen gets only a uid, so its mfId is -1 and the moved check in
				// onTaskDetail is skipped for it.
				Intent intent = new Intent(TaskContentActivity.this, TaskContentActivity.class);
                intent.putExtra("extra_task_uid", uid);
                startActivity(intent);
			}
			
			@Override
			public void onMfClick(View view, Manifest manifest) {
				// A tapped manifest opens its task list with that manifest.
				Intent intent = new Intent(TaskContentActivity.this, TaskListActivity.class);
                intent.putExtra("extra_manifest", manifest);
                startActivity(intent);
			}
		}).show();
	}

}
