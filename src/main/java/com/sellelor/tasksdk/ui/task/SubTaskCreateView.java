/*
 * A full-screen editor for creating a new subtask or editing an existing one, with a name field,
 * an executor picker and a deadline picker sharing the area below the input. initData picks the
 * mode from the intent and fills the UI. User choices are held in the subTask fields and the
 * deadline button's stored time. Submitting sends one insert in create mode, or a separate update
 * for each changed field in edit mode, through the SDK's subtask DAO. The Activity is finished
 * when a registered SDK callback reports success. setActivity must be called before initData,
 * because the UI setup uses the Activity to show the keyboard and format dates.
 */
package com.sellelor.tasksdk.ui.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.base.util.DensityUtil;
import com.sellelor.base.util.DialogHelper;
import com.sellelor.base.util.ViewHelper;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.callback.SubTaskCallbacks;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.SubTask;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.ui.view.DateSelectView;
import com.sellelor.tasksdk.ui.view.MemberSelectView;
import com.sellelor.tasksdk.ui.view.TagListView;
import com.sellelor.tasksdk.ui.view.TaskDeadlineBtn;
import com.sellelor.tasksdk.util.AvatarLoader;

/**
 * Acts as its own listener for clicks, editor actions, picker selections and SDK subtask results,
 * so every input path ends up in the methods of this one class.
 */
public class SubTaskCreateView extends LinearLayout
        implements View.OnClickListener, View.OnKeyListener, TextView.OnEditorActionListener,
        SubTaskCallbacks.SubTaskCreateCallback, SubTaskCallbacks.SubTaskUpdateCallback,
        SubTaskCallbacks.SubTaskUpdateProCallback,
        DateSelectView.OnDateSelectListener, MemberSelectView.OnItemSelectListener {

    private static final String TAG = "SubTaskCreateView";
    private View actionBar;
    private TagListView tagSelectBar;
    private EditText nameEdit;
    private ImageView executorBtn;
    private TaskDeadlineBtn deadlineBtn;
    private TextView deadlineTv;
    private Button completeBtn;
    private MemberSelectView memSelectView;
    private DateSelectView dateSelectView;
    private View bottomContainer;
    /**
     * Set from outside and, when above zero, used as the height of the member or date panel so the
     * panel takes the space the soft keyboard just left.
     */
    private int keyboardHeight;
    /**
     * When true, the member picker is configured without organization support; only read when the
     * picker config is first built.
     */
    private boolean isOnlyMe = false;
    /**
     * Working copy that collects name, executor, deadline and task uid; in create mode a fresh
     * instance is sent to insertSubTask, in edit mode it comes from the intent.
     */
    private SubTask subTask;
    /**
     * The currently chosen executor; handed to the member picker as its default selection each
     * time the picker opens.
     */
    private Member executor;
    private Manifest manifest;
    private Activity instance;
    private String taskUid;
    private boolean isEdit;//是否是编辑子任务
    private boolean actionNext = false;//true:点击键盘"下一个"
    /**
     * These three snapshots are compared against the current values in attemptUpdateOneSubmit to
     * decide which single-field updates to send.
     */
    private long oldSubTaskExecutor;//编辑子任务时，原有执行人Id
    private long oldSubTaskDeadline;//编辑子任务时，原有截止时间
    private String oldSubTaskName;//编辑子任务时，原有子任务名称

    /**
     * Each id is overwritten with the value the DAO returns when a request is sent; the result
     * callbacks below filter responses by taskUid, not by these ids.
     */
    private int createCallId = -1;//创建子任务回包id
    private int updateNameCallId = -1;//编辑子任务名称回包id
    private int updateExecutorCallId = -1;//编辑子任务执行人回包id
    private int updateDeadlineCallId = -1;//编辑子任务截止时间回包id
    /**
     * Built lazily once and reused, so only defaultSelectMember and backgroundColor change on
     * later openings.
     */
    private MemberSelectView.MemberSelectConfig memConfig;
    /**
     * Set when a typed '@' opens the picker, and cleared by taps on the input, the date picker and
     * the tag button, so onMemberSelect removes the '@' only in the first case.
     */
    private boolean isAtInput;//true:当前通过输入框的'@'启动的成员选择界面


    public SubTaskCreateView(Context context) {
        super(context);
        init(null, 0);
    }

    public SubTaskCreateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }


    public SubTaskCreateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Views must be looked up before listeners are attached; the SDK callback registration made
     * here is undone only in onDestroy.
     */
    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.ts_subtask_create_view, this, true);
        initView();
        initListener();
        registerEvent();
    }

    /**
     * Both picker panels and the tag bar start hidden, leaving the input with its action bar as
     * the initial state.
     */
    private void initView() {
        actionBar = findViewById(R.id.ts_task_create_action_bar);
        tagSelectBar = (TagListView) findViewById(R.id.ts_task_taglist_bar);
        tagSelectBar.setBackBtnVisible(true);
        tagSelectBar.setVisibility(View.GONE);
        nameEdit = (EditText) findViewById(R.id.ts_common_input_et);
        executorBtn = (ImageView) actionBar.findViewById(R.id.ts_task_action_executor_btn);
        deadlineBtn = (TaskDeadlineBtn) actionBar.findViewById(R.id.ts_task_action_deadline_btn);
        deadlineTv = (TextView) actionBar.findViewById(R.id.ts_task_action_deadline_tv);
        completeBtn = (Button) findViewById(R.id.ts_common_complete_btn);
        bottomContainer = findViewById(R.id.ts_common_container);
        memSelectView = (MemberSelectView) findViewById(R.id.ts_task_member_select_view);
        dateSelectView = (DateSelectView) findViewById(R.id.ts_task_date_select_view);

        memSelectView.setVisibility(View.GONE);
        dateSelectView.setVisibility(View.GONE);
    }

    private void initListener() {
        completeBtn.setOnClickListener(this);
        executorBtn.setOnClickListener(this);
        nameEdit.setOnEditorActionListener(this);
        deadlineBtn.setOnClickListener(this);
        deadlineTv.setOnClickListener(this);
        memSelectView.setSelectListener(this);
        dateSelectView.setSelectListener(this);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Takes only the newly inserted characters, so the picker opens only when the
                // insertion is exactly one '@'; pasting "a@" does not trigger it.
                String atInputText = s.subSequence(start, start + count).toString();
                if (CollectionUtils.isEmpty(atInputText)) {
                    return;
                }
                if (atInputText.equalsIgnoreCase("@")) {// 监听‘@’命令
                    isAtInput = true;
                    showMemberSelectView();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The Done button is enabled only for non-empty text, and the keyboard's action
                // becomes Next, which onEditorAction treats as a submit.
                String newText = s.toString();
                boolean isEmpty = TextUtils.isEmpty(newText);
                completeBtn.setEnabled(!isEmpty);
                if (!isEmpty) {
                    nameEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                }else {
                    nameEdit.setImeOptions(EditorInfo.IME_ACTION_NONE);
                }
                // For example, 120 characters are cut down to the first 100. The setText call
                // below runs this watcher again with the shortened text, and the warning bubble is
                // anchored to the input.
                if (CollectionUtils.getLength(s.toString()) > 100) {// 子任务名称超出最大字数限制
                    DialogHelper.showRectangleMessage(instance, nameEdit, instance.getString(R.string.ts_subtask_desc_too_long_error, 100), 5);
                    String subDesc = CollectionUtils.truncate(s.toString(), 100);
                    nameEdit.setText(subDesc);
                }
            }
        });
        // @当前监听器监听是否是点击editText激活的软键盘
        nameEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppLog.debug(TAG, "name.top: %d, y: %f, action: %d", nameEdit.getTop(), event.getY(), event.getAction());
                // Always returns false, so the EditText still gets the touch and places the
                // cursor; this listener only switches the panels back to keyboard mode.
                if (event.getAction() != MotionEvent.ACTION_DOWN) {// 只接受'按下'事件
                    return false;
                } else {
                    // @当touch的位置与输入框顶部的距离小于145dp时，才认为是点击了EditText
                    if (Math.abs(nameEdit.getTop() - event.getY()) < DensityUtil.dp2px(instance, 145)) {
                        processKeyboardShown();
                        isAtInput = false;
                    }
                    // @当查看标签列表框时，或点击截止日期、执行人、完成按钮时，不切换到输入模式
                    if (tagSelectBar.getVisibility() == View.VISIBLE) {
                        return false;
                    } else if (ViewHelper.isTouchInView(deadlineBtn, event) || ViewHelper.isTouchInView(executorBtn, event)
                            || ViewHelper.isTouchInView(completeBtn, event)) {
                        return false;
                    } else {
                        processKeyboardShown();
                        isAtInput = false;
                    }
                }
                return false;

            }
        });
    }

    public EditText getEditTextView() {
        return nameEdit;
    }

    /**
     * Needed before initData, showMemberSelectView and any callback, since those use the Activity
     * for the keyboard, strings and finish.
     */
    public void setActivity(Activity instance) {
        this.instance = instance;
    }

    private void registerEvent() {
        TaskSdkManager.getInstance().addCallbackListener(this);
    }

    private void unregisterEvent() {
        TaskSdkManager.getInstance().removeCallbackListener(this);
    }

    /**
     * 初始化界面数据
     */
    public void initData(Intent intent) {
        // The create type defaults to 1, so any value other than 2 opens an empty create form.
        int createType = intent.getIntExtra("extra_task_create_type", 1);
        manifest = intent.getParcelableExtra("extra_manifest");
        taskUid = intent.getStringExtra("extra_task_uid");
        isOnlyMe = intent.getBooleanExtra("task_attention_only_me_config", false);
        // Edit mode reads the subtask from the intent and records its name, executor and deadline
        // as the baseline for detecting changes.
        if (createType == 2) {// 编辑子任务
            isEdit = true;
            subTask = intent.getParcelableExtra("extra_sub_task");
            oldSubTaskName = subTask.subtaskName;
            oldSubTaskExecutor = subTask.executorId;
            oldSubTaskDeadline = subTask.deadline;
            initUIAndData(subTask);
        } else {// 新增子任务
            isEdit = false;
            initUIAndData();
        }
    }

    /**
     * 初始化界面
     */
    private void initUIAndData() {
        // Starts from a new SubTask with no executor and a deadline of 0; Done stays disabled
        // until the watcher sees text.
        subTask = new SubTask();
        executor = null;
        this.resetExecutorImage();
        deadlineBtn.setVisibility(View.VISIBLE);
        deadlineBtn.setDeadlineTime(0);
        deadlineTv.setVisibility(View.GONE);
        nameEdit.setText("");
        nameEdit.requestFocus();
        nameEdit.setImeOptions(EditorInfo.IME_ACTION_NONE);
        ViewHelper.showSoftInput(instance, nameEdit);
        completeBtn.setEnabled(false);
        hideTagListBar();
    }

    /**
     * 初始化界面，带入子任务的执行人、截止日期数据
     */
    private void initUIAndData(SubTask subTask) {
        // A positive executorId is resolved to a Member through the session, and the avatar is
        // shown; 0 or below shows the default executor icon.
        if (subTask.executorId > 0) {
            executor = UserSession.getInstance().getMember(subTask.executorId);
            processExecutorChanage(executor);
        } else {
            executor = null;
            this.resetExecutorImage();
        }

        // A positive deadline is shown as a month-day label in place of the deadline button, and
        // is also stored in the button so later submits and the date picker read it.
        if (subTask.deadline > 0) {
            this.deadlineBtn.setVisibility(View.GONE);
            this.deadlineBtn.setDeadlineTime(subTask.deadline);
            deadlineTv.setVisibility(View.VISIBLE);
            deadlineTv.setText(DateTimeUtils2.formatMonthDay(instance, subTask.deadline));
        } else {
            this.deadlineBtn.setVisibility(View.VISIBLE);
            this.deadlineBtn.setDeadlineTime(0);
            deadlineTv.setVisibility(View.GONE);
        }
        hideTagListBar();
        nameEdit.setText(subTask.subtaskName);
        nameEdit.requestFocus();
        nameEdit.setImeOptions(EditorInfo.IME_ACTION_NONE);
        ViewHelper.showSoftInput(instance, nameEdit);
        completeBtn.setText(R.string.ts_common_done);
        completeBtn.setEnabled(true);
    }

    /**
     * 成员选择界面配置
     *
     * @return MemberSelectConfig
     */
    private MemberSelectView.MemberSelectConfig createMemberSelectConfig() {
        // The manifest uid and the organization flag are fixed on the first call; the manifest
        // must be non-null at that point, which showMemberSelectView checks.
        if (memConfig == null) {
            memConfig = new MemberSelectView.MemberSelectConfig();
            memConfig.mfUid = manifest.uid;
            memConfig.isShowMe = true;
            memConfig.isMultiSelect = false;
            memConfig.isShowNoAssign = true;
            if (isOnlyMe) {
                memConfig.isSupportOrganization = false;
            } else {
                memConfig.isSupportOrganization = true;
            }
        }
        memConfig.defaultSelectMember = executor;
        memConfig.backgroundColor = instance.getResources().getColor(R.color.ts_common_grey_color);
        return memConfig;
    }

    public void onStart() {
        ViewHelper.showSoftInput(instance, nameEdit);
        AppLog.debug(TAG, "onStart");
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // The Back key finishes the Activity only when one has been set; otherwise the event is
        // passed on by returning false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (instance != null) {
                instance.finish();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        AppLog.debug(TAG, "onClick->v.uid = %d", v.getId());
        int id = v.getId();
        if (id == R.id.ts_task_action_executor_btn) {
            showMemberSelectView();
        } else if (id == R.id.ts_common_complete_btn) {
            // Clears the Next flag so this submit is recorded as coming from the Done button; edit
            // mode sends only the changed fields.
            actionNext = false;
            if (isEdit) {
                attemptUpdateOneSubmit();
            } else {
                attemptCreateSubmit();
            }
        } else if (id == R.id.ts_task_action_deadline_btn) {
            showDateSelectView();
        } else if (id == R.id.ts_task_action_deadline_tv) {
            showDateSelectView();
        }
    }

    /**
     * 进入成员选择视图
     */
    private void showMemberSelectView() {
        // Without a manifest or an Activity the picker cannot be configured, so the request is
        // only logged.
        if (manifest == null || instance == null) {
            AppLog.warn(TAG, "invalid manifest %s or instace %s", manifest, instance);
        } else {
            memSelectView.initData(createMemberSelectConfig());
            memSelectView.setVisibility(View.VISIBLE);// 弹出成员选择界面
            dateSelectView.setVisibility(View.GONE);// 日期选择界面
            resetExecutorBtnBg();
            resetDeadlineBtnBg();
            ViewHelper.hideSoftInput(instance, nameEdit);
            // Without a known keyboard height the panel keeps its layout height.
            if (keyboardHeight > 0) {
                ViewHelper.setHeight(memSelectView, keyboardHeight);
            }
            AppLog.debug(TAG, "showDateSelectView->keyboard height = %d", keyboardHeight);
        }
    }

    /**
     * 复原截止日期按钮背景图
     */
    private void resetDeadlineBtnBg() {
        // The deadline button's stored time decides the display: a positive time shows the date
        // label, while 0 brings back the plain button with the normal icon.
        if (deadlineBtn.getDeadlineTime() > 0) {// 任务设有截止日期
            this.deadlineBtn.setVisibility(View.GONE);
            this.deadlineBtn.setDeadlineImage(R.mipmap.ts_task_deadline_selected);
            this.deadlineTv.setVisibility(View.VISIBLE);
        } else {
            this.deadlineBtn.setVisibility(View.VISIBLE);
            this.deadlineBtn.setDeadlineImage(R.mipmap.ts_task_deadline_normal);
            this.deadlineTv.setVisibility(View.GONE);
        }
    }

    /**
     * 复原执行人按钮背景图
     */
    private void resetExecutorBtnBg() {
        // Only the no-executor icon is reset; a chosen member's avatar is left as it is.
        if (subTask.executorId <= 0) {// 任务未设有执行人
            resetExecutorImage();
        }
    }

    /**
     * 进入日期选择视图
     */
    private void showDateSelectView() {
        // The picker opens on the current deadline, where 0 means none is set, and the deadline
        // icon shows as selected while the panel is open.
        dateSelectView.initData(deadlineBtn.getDeadlineTime());
        dateSelectView.setVisibility(View.VISIBLE);
        memSelectView.setVisibility(View.GONE);
        deadlineBtn.setDeadlineImage(R.mipmap.ts_task_deadline_selected);
        resetExecutorBtnBg();
        ViewHelper.hideSoftInput(instance, nameEdit);
        if (keyboardHeight > 0) {
            ViewHelper.setHeight(dateSelectView, keyboardHeight);
        }
        isAtInput = false;
        AppLog.debug(TAG, "showDateSelectView->keyboard height = %d", keyboardHeight);
    }

    public void setKeyboardHeight(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
    }

    public void showTagListBar(String key) {
        tagSelectBar.show(key);
        switchToInputMode();
    }

    public void hideTagListBar() {
        tagSelectBar.hide();
    }

    public void setExecutorImage(Member member) {
        AvatarLoader.setMemberAvatar(executorBtn, member);
    }

    /**
     * The icon depends on whether the member panel is open, so callers must change that panel's
     * visibility first to get the right image.
     */
    public void resetExecutorImage() {
        if (memSelectView.getVisibility() == View.VISIBLE) {
            executorBtn.setImageResource(R.mipmap.ts_task_executor_selected);
        } else {
            executorBtn.setImageResource(R.drawable.ts_task_executor_btn);
        }
    }

    /**
     * 创建子任务数据校验
     */
    private void attemptCreateSubmit() {
        // Blank or whitespace-only names are ignored. The trimmed name is cut to 100 characters,
        // and the deadline is taken from the button; the page closes later in onSubTaskCreate.
        String desc = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(desc)) {
            return;
        }
        String newDesc = CollectionUtils.truncate(desc, 100);
        subTask.subtaskName = newDesc;
        subTask.createTime = System.currentTimeMillis();
        subTask.taskUid = taskUid;
        subTask.deadline = deadlineBtn.getDeadlineTime();// 设置截止时间
        createCallId = TaskSdkManager.getInstance().getSubTaskDao().insertSubTask(subTask);
        AppLog.info(TAG, "attemptCreateSubmit->callId: %d", createCallId);
    }

    /**
     * 编辑子任务
     */
    private void attemptUpdateSubmit() {
        // Sends the whole subtask in one update with a refreshed createTime, and stores the id in
        // updateNameCallId.
        String desc = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(desc)) {
            return;
        }
        String newName = CollectionUtils.truncate(desc, 100);
        subTask.subtaskName = newName;
        subTask.createTime = System.currentTimeMillis();
        subTask.taskUid = taskUid;
        subTask.deadline = deadlineBtn.getDeadlineTime();// 设置截止时间
        updateNameCallId = TaskSdkManager.getInstance().getSubTaskDao().updateSubTask(subTask);
        AppLog.info(TAG, "attemptCreateSubmit->callId: %d", updateNameCallId);
    }

    /**
     * 编辑子任务（单个属性）
     */
    private void attemptUpdateOneSubmit() {
        // Each changed field is sent as its own request. For example, if the name and deadline are
        // unchanged and the executor goes from 0 to 42, only the executor update is sent, and the
        // page closes when its callback reports success.
        String desc = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(desc)) {
            return;
        }
        String newName = CollectionUtils.truncate(desc, 100);
        // 子任务名称修改
        if (oldSubTaskName != null && !newName.equals(oldSubTaskName)) {
            attemptUpdateNameSubmit(newName);
        }
        // 子任务执行人修改
        if (subTask.executorId != oldSubTaskExecutor) {
            attemptUpdateExecutorSubmit(subTask.executorId);
        }
        // 子任务截止截止日期修改
        if (deadlineBtn.getDeadlineTime() != oldSubTaskDeadline) {
            attemptUpdateDeadlineSubmit(deadlineBtn.getDeadlineTime());
        }
        // 子任务未做任何修改直接关闭页面
        if (oldSubTaskName != null && newName.equals(oldSubTaskName)
                && subTask.executorId == oldSubTaskExecutor && deadlineBtn.getDeadlineTime() == oldSubTaskDeadline) {
            instance.finish();
        }
    }

    /**
     * 修改子任务名称
     */
    private void attemptUpdateNameSubmit(String newName) {
        // Each single-field update is addressed by the subtask's local id, so it applies only to
        // an existing subtask loaded in edit mode.
        updateNameCallId = TaskSdkManager.getInstance().getSubTaskDao().updateSubTaskTitle(subTask.getLocalID(), newName);
        AppLog.info(TAG, "attemptUpdateNameSubmit->callId: %d", updateNameCallId);
    }

    /**
     * 修改子任务执行人
     */
    private void attemptUpdateExecutorSubmit(long executor) {
        updateExecutorCallId = TaskSdkManager.getInstance().getSubTaskDao().updateSubTaskExecutor(subTask.getLocalID(), executor);
        AppLog.info(TAG, "attemptUpdateExecutorSubmit->callId: %d", updateExecutorCallId);
    }

    /**
     * 修改子任务截止日期
     */
    private void attemptUpdateDeadlineSubmit(long deadline) {
        updateDeadlineCallId = TaskSdkManager.getInstance().getSubTaskDao().updateSubTaskEndTime(subTask.getLocalID(), deadline);
        AppLog.info(TAG, "attemptUpdateDeadlineSubmit->callId: %d", updateDeadlineCallId);
    }

    @Override
    public void onSubTaskCreate(int callId, ReturnData<SubTask> result) {
        AppLog.info(TAG, "callId = %d, result = %s", callId, result);
        // A response with no data, or one for this page's taskUid, falls through; a response for
        // another task is ignored, because every open view receives every callback.
        SubTask subTask = result.getFirstData();
        if (subTask != null && !subTask.taskUid.equals(taskUid)) {// 回包不是当前页面请求，忽略
            return;
        }
        if (result.isOk()) {
            instance.finish();
        } else {
            AppLog.error(TAG, "failed, callId = %d, errorCode: %d", callId, result.getCode());
        }
    }

    @Override
    public void onSubTaskUpdate(int callId, ReturnData<UpdateReturnValue> result) {
        AppLog.info(TAG, "callId = %d, result = %s", callId, result);
        // Reads the updated subtask from the first result's value and uses its taskUid to drop
        // responses meant for other pages.
        SubTask subTaskData = (SubTask) result.getFirstData().value;
        if (!subTaskData.taskUid.equals(taskUid)) {// 回包不是当前页面请求，忽略
            return;
        }
        if (result.isOk()) {
            instance.finish();
        } else {
            AppLog.error(TAG, "failed, callId = %d, errorCode: %d", callId, result.getCode());
        }
    }

    @Override
    public void onSubTaskUpdatePro(int callId, ReturnData<UpdateReturnValue> result) {
        AppLog.info(TAG, "callId = %d, result = %s", callId, result);
        // Unlike the two callbacks above, this one does not check taskUid, so any successful
        // update-pro response closes the page.
        if (result.isOk()) {
            instance.finish();
        } else {
            AppLog.error(TAG, "failed, callId = %d, errorCode: %d", callId, result.getCode());
        }
    }

    /**
     * 日期选择回调
     */
    @Override
    public void onDateSelect(long date) {
        // Storing the date in the button makes it the value later read by submits, by
        // resetDeadlineBtnBg and by the next opening of the picker.
        this.deadlineBtn.setVisibility(View.GONE);
        this.deadlineBtn.setDeadlineTime(date);
        deadlineTv.setVisibility(View.VISIBLE);
        deadlineTv.setText(DateTimeUtils2.formatMonthDay(instance, date));

        switchToInputMode();
    }

    @Override
    public void onDateClear() {
        // Only the time is reset to 0; switchToInputMode then calls resetDeadlineBtnBg, which
        // hides the date label and shows the plain button again.
        deadlineBtn.setDeadlineTime(0);
        switchToInputMode();
    }

    /**
     * 执行人选择回调
     */
    @Override
    public void onMemberSelect(Member member) {
        AppLog.info(TAG, "executor change: %s", member);
        // When the picker was opened by typing '@', that character is removed first so it does not
        // stay in the subtask name.
        if (isAtInput) {
            removeAtChar();
            isAtInput = false;
        }
        processExecutorChanage(member);
        switchToInputMode();
    }

    private void removeAtChar() {
        // Checks only the character just before the cursor. For example, with "Buy @" and the
        // cursor at 5, characters 4 to 5 are deleted, leaving "Buy ".
        int index = nameEdit.getSelectionStart();
        if (index == 0) {
            return;
        }
        Editable text = nameEdit.getText();
        String inputText = text.subSequence(0, index).toString();
        if (inputText.endsWith("@")) {
            text.delete(index - 1, index);
        }
    }

    /**
     * 标签按钮点击回调
     */
    private void onTagBtnClick() {
        isAtInput = false;
        // If the character before the cursor is not '#', " #" is inserted and the cursor moves
        // past both characters. For example, "abc" with the cursor at 3 becomes "abc #" with the
        // cursor at 5.
        int index = nameEdit.getSelectionStart();
        if (index != 0) {
            char preChar = nameEdit.getText().charAt(index - 1);
            if (preChar != '#') {
                nameEdit.getText().insert(index, " #");
                nameEdit.setSelection(index + 2);// 添加两个字符后，光标移到两个字符后面
            }
        } else {
            // With the cursor at the start, '#' is appended to the end of the text rather than
            // inserted at the cursor.
            nameEdit.getText().append("#");
        }
        showTagListBar(null);
        checkTagUseGuide();
    }

    /**
     * 标签使用引导
     */
    private void checkTagUseGuide() {
        // The guide bubble is shown once per user; the preference flag is set right after it is
        // first shown.
        if (!UserSession.getInstance().getUserPrefs().getBoolean2("u_key_already_guide_tag_use")) {
            DialogHelper.showMessagePopup(instance, nameEdit, instance.getString(R.string.ts_task_firstuse_tag_msg), 5);
            UserSession.getInstance().getUserPrefs().putBoolean("u_key_already_guide_tag_use", true);
        }
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Next uses the update path in edit mode and the create path otherwise. Returning true
        // consumes the action so the IME does not move focus.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            // Marks that this submit came from the keyboard, the counterpart of the Done button
            // clearing the flag.
            actionNext = true;
            if (isEdit) {
                attemptUpdateOneSubmit();
            } else {
                attemptCreateSubmit();
            }
            return true;
        }
        return false;
    }

    private void processExecutorChanage(Member member) {
        // A null member means the "no assignee" choice: the executor id goes to 0 and the default
        // icon returns.
        if (member == null) {// clear executor
            this.executor = null;
            subTask.executorId = 0;
            this.resetExecutorImage();
            AppLog.debug(TAG, "clear subTask executor");
        } else {// set executor
            this.executor = member;
            subTask.executorId = member.userId;
            this.setExecutorImage(this.executor);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 264 is forwarded, to the member picker; other results are ignored
        // here.
        if (requestCode == 264) {
            memSelectView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Hides the pickers and restores the button icons before bringing the keyboard back, so the
     * panel and the keyboard do not share the space.
     */
    private void switchToInputMode() {
        processKeyboardShown();
        ViewHelper.showSoftInput(instance, nameEdit);
    }

    public void processKeyboardShown() {
        // Both panels are hidden before the icons are reset, because resetExecutorImage chooses
        // its image from the member panel's visibility.
        memSelectView.setVisibility(View.GONE);
        dateSelectView.setVisibility(View.GONE);
        resetDeadlineBtnBg();
        resetExecutorBtnBg();
        AppLog.debug(TAG, "processKeyboardShown");
    }

    public void onDestroy() {
        AppLog.info(TAG, "onDestroy");
        tagSelectBar.recycle();
        memSelectView.onDestroy();
        // Unregistering stops SDK callbacks from reaching this view after its Activity is gone,
        // since they call finish on it.
        unregisterEvent();
    }
}
