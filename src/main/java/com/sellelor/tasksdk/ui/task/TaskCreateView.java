/*
 * Provides a task-entry panel: a name field with tag and @member input, an action bar for tag,
 * executor and deadline, and member and date pickers that take the soft keyboard's place. The host
 * must call setActivity before initData and before any input, because most handlers dereference
 * the stored activity. User choices are written into one Task object; attemptSubmit hands it to
 * the task DAO and keeps the returned call id. onTaskCreate, delivered because the view registers
 * itself as a callback listener at construction, matches that id and then either resets for
 * another task or finishes the activity. onDestroy must be called to unregister.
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
import com.sellelor.tasksdk.common.ui.ErrorHandler;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.callback.TaskCallbacks;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.Tag;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.ui.view.DateSelectView;
import com.sellelor.tasksdk.ui.view.MemberSelectView;
import com.sellelor.tasksdk.ui.view.MemberSelectView.MemberSelectConfig;
import com.sellelor.tasksdk.ui.view.TagEditText;
import com.sellelor.tasksdk.ui.view.TagListView;
import com.sellelor.tasksdk.ui.view.TaskDeadlineBtn;
import com.sellelor.tasksdk.ui.view.UserConfirmGetDialog;
import com.sellelor.tasksdk.util.AvatarLoader;

public class TaskCreateView extends LinearLayout implements View.OnClickListener,
        View.OnKeyListener, TextView.OnEditorActionListener, TaskCallbacks.TaskCreateCallback,
        DateSelectView.OnDateSelectListener, MemberSelectView.OnItemSelectListener,
        TagEditText.OnTagInputListener, TagListView.OnTagItemSelectedListener {

    private static final String TAG = "TaskCreateView";

    /**
     * Host activity from setActivity; used for dialogs, soft input, resources and finishing, with
     * a null check only in onKey and showMemberSelectView.
     */
    private Activity instance;

    /**
     * Set from the intent in initData; initUIAndData and createMemberSelectConfig read
     * manifest.uid without a null check, so the extra must be present.
     */
    private Manifest manifest;
    private View actionBar; // 操作栏
    private TagListView tagSelectBar; // tag选择栏

    private TagEditText nameEdit; // 名称输入框

    private ImageView tagBtn; // tag按钮
    private ImageView executorBtn; // 执行人图标
    private TaskDeadlineBtn deadlineBtn; // 截止时间按钮
    private TextView deadlineTv; // 截止时间文本

    private Button completeBtn; // 完成按钮

    private View bottomContainer; // 底部布局
    private MemberSelectConfig memConfig; // 成员选择配置
    private MemberSelectView memSelectView; // 成员选择器
    private DateSelectView dateSelectView; // 日期选择器

    /**
     * True when submission came from the keyboard's Next action; onTaskCreate then resets the form
     * instead of closing, and the complete button clears it.
     */
    private boolean actionNext; // 持续创建下一个
    /**
     * Zero until setKeyboardHeight is called; when positive, each picker is sized to it so it
     * occupies the keyboard's space.
     */
    private int keyboardHeight;
    /**
     * Only the result whose callId equals this value is handled; a second submit before the first
     * result arrives overwrites it, so the earlier result is ignored.
     */
    private int createCallId;

    /**
     * Set when "@" is typed so that onMemberSelect deletes that character; cleared by taps on the
     * name field, the date picker and the tag button.
     */
    private boolean isAtInput; // 是否@输入成员

    /**
     * Current executor, passed back into the member picker as its default selection.
     */
    private Member executor; // 执行人
    private Task task; // 当前任务

    private int extraCreateType; // 创建的类型

    /**
     * When true, the member picker is built without organization selection.
     */
    private boolean isOnlyMe = false;

    public TaskCreateView(Context context) {
        super(context);
        init(null, 0);
    }

    public TaskCreateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public TaskCreateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Order matters: the layout must be inflated before findViewById, and listeners attach only
     * after the views exist. Registration happens here, so every instance needs onDestroy to
     * remove itself.
     */
    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.ts_task_create_view, this, true);
        initView();
        initListener();
        registerEvent();
    }

    private void initView() {
        actionBar = (View) findViewById(R.id.ts_task_create_action_bar);
        tagSelectBar = (TagListView) findViewById(R.id.ts_task_taglist_bar);
        // Tag bar starts hidden with a back button; tag input or the tag button shows it.
        tagSelectBar.setBackBtnVisible(true);
        tagSelectBar.setVisibility(View.GONE);

        nameEdit = (TagEditText) findViewById(R.id.ts_common_input_et);
        tagBtn = (ImageView) actionBar.findViewById(R.id.ts_task_action_tag_btn);
        executorBtn = (ImageView) actionBar.findViewById(R.id.ts_task_action_executor_btn);
        deadlineBtn = (TaskDeadlineBtn) actionBar.findViewById(R.id.ts_task_action_deadline_btn);
        deadlineTv = (TextView) actionBar.findViewById(R.id.ts_task_action_deadline_tv);
        completeBtn = (Button) findViewById(R.id.ts_common_complete_btn);
        bottomContainer = (View) findViewById(R.id.ts_common_container);
        memSelectView = (MemberSelectView) findViewById(R.id.ts_task_member_select_view);
        dateSelectView = (DateSelectView) findViewById(R.id.ts_task_date_select_view);
        // Both pickers stay hidden until an executor or deadline action shows one.
        memSelectView.setVisibility(View.GONE);
        dateSelectView.setVisibility(View.GONE);

    }

    private void initListener() {
        tagBtn.setOnClickListener(this);
        completeBtn.setOnClickListener(this);
        executorBtn.setOnClickListener(this);
        nameEdit.setTagInputListener(this);
        nameEdit.setOnEditorActionListener(this);
        deadlineBtn.setOnClickListener(this);
        deadlineTv.setOnClickListener(this);
        memSelectView.setSelectListener(this);
        dateSelectView.setSelectListener(this);
        tagSelectBar.setOnItemSelectedListener(this);
        tagSelectBar.setBackClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.debug(TAG, "user hide tag select bar");
                hideTagListBar();
            }
        });
        nameEdit.setKeyListener(this);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // The inserted text only; for a pure deletion count is 0, so the text is empty and
                // nothing happens.
                String newInput = s.subSequence(start, start + count).toString();
                if (CollectionUtils.isEmpty(newInput)) {
                    return;
                }

                // Member selection opens only when exactly "@" is inserted in one change, so
                // pasting "a@b" does not trigger it.
                boolean isAtAdd = newInput.equalsIgnoreCase("@");
                if (isAtAdd) {
                    isAtInput = true;
                    showMemberSelectView();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text still enables the button, but attemptSubmit trims and
                // returns without submitting.
                boolean isEnabled = !TextUtils.isEmpty(s.toString());
                completeBtn.setEnabled(isEnabled);
                if (isEnabled) {
                    // IME Next appears only when there is text; onEditorAction treats Next as
                    // submit-and-continue.
                    nameEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                } else {
                    nameEdit.setImeOptions(EditorInfo.IME_ACTION_NONE);
                }
                
                int textLength = CollectionUtils.getLength(s.toString());
                // For example, pasting 120 characters shows the limit popup and keeps the first
                // 100; setText re-enters this method with 100 characters, so the check does not
                // repeat.
                if (textLength > 100) {
                    DialogHelper.showRectangleMessage(instance, nameEdit, 
                            instance.getString(R.string.ts_task_name_too_long_error, 100),
                            5);
                    String truncated = CollectionUtils.truncate(s.toString(), 100);
                    nameEdit.setText(truncated);
                }
            }
        });
        
        // Only ACTION_DOWN is examined, and every path returns false so the EditText still handles
        // the touch normally.
        nameEdit.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppLog.debug(TAG, "name.top: %d, y: %f, action: %d", nameEdit.getTop(),
                        event.getY(), event.getAction());
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                
                // A touch whose y lies within 145 dp of the field's top closes any open picker and
                // cancels @ mode.
                if (Math.abs(nameEdit.getTop() - event.getY()) < DensityUtil.dpToPx(instance, 145)) {
                    // user switch to input task name
                    processKeyboardShown();
                    isAtInput = false;
                }
                
                // While the tag bar is visible, later picker resets are skipped.
                if (tagSelectBar.getVisibility() == View.VISIBLE) {
                    return false;
                }
                
                // first make sure not pressed tag btn  
                if (ViewHelper.isTouchInView(tagBtn, event) || ViewHelper.isTouchInView(deadlineBtn, event)
                        || ViewHelper.isTouchInView(executorBtn, event) || ViewHelper.isTouchInView(completeBtn, event)) {
                    return false;
                }
                
                processKeyboardShown();
                isAtInput = false;
                return false;
            }
        });
    }

    public TagEditText getEditTextView() {
        return nameEdit;
    }

    public void setActivity(Activity activity) {
        this.instance = activity;
    }

    private void registerEvent() {
        TaskSdkManager.getInstance().addCallbackListener(this);
    }

    private void unregisterEvent() {
        TaskSdkManager.getInstance().removeCallbackListener(this);
    }

    /**
     * Extras fall back to defaults (type 1, isOnlyMe false) except the manifest, which has no
     * default.
     */
    public void initData(Intent data) {
        extraCreateType = data.getIntExtra("extra_task_create_type", 1);
        manifest = data.getParcelableExtra("extra_manifest");
        isOnlyMe = data.getBooleanExtra("task_attention_only_me_config", false);
        initUIAndData();
    }

    /**
     * Resets the form for a new task; called from initData and again after a successful Next
     * submission. Deadline 0 means no deadline; setText("") also runs afterTextChanged.
     */
    private void initUIAndData() {
        executor = null;
        task = new Task();
        task.mfId = manifest.uid;
        deadlineBtn.setVisibility(View.VISIBLE);
        deadlineBtn.setDeadlineTime(0L);
        deadlineTv.setVisibility(View.GONE);
        resetExecutorImage();
        hideTagListBar();
        nameEdit.setText("");
        nameEdit.requestFocus();
        completeBtn.setEnabled(false);
        nameEdit.setImeOptions(EditorInfo.IME_ACTION_NONE);
        
        ViewHelper.showSoftInput(instance, nameEdit);
    }
    
    /**
     * Built once and cached, so mfUid, organization support and tempIds reflect the manifest and
     * isOnlyMe at the first call. The default member and background color are refreshed on every
     * call.
     */
    private MemberSelectConfig createMemberSelectConfig() {
        if (memConfig == null) {
            memConfig = new MemberSelectConfig();
            memConfig.mfUid = manifest.uid;
            memConfig.isShowMe = true;
            memConfig.isMultiSelect = false;
            memConfig.isShowNoAssign = true;
            if (isOnlyMe) {
                memConfig.isSupportOrganization = false; // 支持选择组织
            } else {
                memConfig.isSupportOrganization = true; // 支持选择组织
            }
            // For manifests of type 3 the picker also receives the manifest's member ids as
            // tempIds.
            if (manifest.mfType == 3) {
                memConfig.tempIds = manifest.memIds;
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
        // Back finishes the host activity and consumes the key; without an activity it returns
        // false so default handling runs.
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
        if (v.getId() == R.id.ts_task_action_tag_btn) {
            onTagBtnClick();
        } else if (v.getId() == R.id.ts_task_action_executor_btn) {
            showMemberSelectView();
        } else if (v.getId() == R.id.ts_common_complete_btn) {
            // Clearing actionNext makes a successful result close the activity rather than start
            // another task.
            actionNext = false;
            attemptSubmit();
        } else if (v.getId() == R.id.ts_task_action_deadline_btn) {
            showDateSelectView();
        } else if (v.getId() == R.id.ts_task_action_deadline_tv) {
            showDateSelectView();
        }
    }

    /**
     * Replaces the keyboard with the member picker; resetExecutorBtnBg runs after the picker is
     * made visible, so an unassigned executor shows the highlighted icon.
     */
    private void showMemberSelectView() {
        if (manifest == null || instance == null) {
            AppLog.warn(TAG, "invalid manifest %s or instace %s", manifest, instance);
            return;
        }
        
        memSelectView.initData(createMemberSelectConfig());

        memSelectView.setVisibility(View.VISIBLE);
        dateSelectView.setVisibility(View.GONE);
        resetExecutorBtnBg();
        resetDeadlineBtnBg();
        ViewHelper.hideSoftInput(instance,nameEdit);
        if(keyboardHeight>0){
            ViewHelper.setHeight(memSelectView, keyboardHeight);
        }
        
        AppLog.debug(TAG, "showDateSelectView->keyboard height = %d", keyboardHeight);
    }

    /**
     * With a deadline set, the formatted text label replaces the icon; with 0, the plain icon
     * returns and the label hides.
     */
    private void resetDeadlineBtnBg() {
        if (deadlineBtn.getDeadlineTime() > 0L) {
            deadlineBtn.setVisibility(View.GONE);
            deadlineBtn.setDeadlineImage(R.drawable.ts_task_deadline_selected);
            deadlineTv.setVisibility(View.VISIBLE);
        } else {
            deadlineBtn.setVisibility(View.VISIBLE);
            deadlineBtn.setDeadlineImage(R.drawable.ts_task_deadline_normal);
            deadlineTv.setVisibility(View.GONE);
        }
    }

    /**
     * Executor id 0 or less means unassigned; an assigned executor keeps the avatar set by
     * setExecutorImage.
     */
    private void resetExecutorBtnBg() {
        if (task.executorId <= 0) {
            resetExecutorImage();
        }
    }

    /**
     * The picker opens on the current deadline, 0 when none; unlike the member picker there is no
     * null check on the activity.
     */
    private void showDateSelectView() {
        dateSelectView.initData(deadlineBtn.getDeadlineTime());

        dateSelectView.setVisibility(View.VISIBLE);
        memSelectView.setVisibility(View.GONE);
        // The deadline icon stays highlighted while the picker is open; resetDeadlineBtnBg
        // restores it when input mode returns.
        deadlineBtn.setDeadlineImage(R.drawable.ts_task_deadline_selected);
        resetExecutorBtnBg();
        ViewHelper.hideSoftInput(instance,nameEdit);
        if(keyboardHeight>0){
            ViewHelper.setHeight(dateSelectView, keyboardHeight);
        }
        isAtInput = false;
        AppLog.debug(TAG, "showDateSelectView->keyboard height = %d", keyboardHeight);
    }
    
    public void setKeyboardHeight(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
    }

    public void showTagListBar(String newInput) {
        // Showing the tag bar also closes pickers and brings back the keyboard.
        tagSelectBar.show(newInput);
        switchToInputMode();
    }
    
    public void hideTagListBar(){
        tagSelectBar.hide();
    }

    /** 设置执行人图片 **/
    public void setExecutorImage(Member executor) {
        AvatarLoader.setMemberAvatar(executorBtn, executor);
    }

    /**
     * The highlighted executor icon is used only while the member picker is visible.
     */
    public void resetExecutorImage() {
        if (memSelectView.getVisibility() == View.VISIBLE) {
            executorBtn.setImageResource(R.drawable.ts_task_executor_selected);
        } else {
            executorBtn.setImageResource(R.mipmap.ts_task_executor_btn);
        }
    }

    /** 创建任务 **/
    private void attemptSubmit() {
        String taskName = nameEdit.getText().toString().trim();

        if (TextUtils.isEmpty(taskName)) {
            return;
        }
        
        // The trimmed name is capped again at 100 characters; createTime doubles as orderNum.
        String truncated = CollectionUtils.truncate(taskName, 100);
        task.taskName = truncated;
        task.createTime = System.currentTimeMillis();
        task.orderNum = task.createTime;
        task.deadline = deadlineBtn.getDeadlineTime();
        createCallId = TaskSdkManager.getInstance().getTaskDao().insertTaskInManifest(task, manifest);
        AppLog.info(TAG, "attemptSubmit->callId: %d", createCallId);
    }

    @Override
    public void onTaskCreate(int callId, final ReturnData<Task> result) {
        AppLog.info(TAG, "onTaskCreate, callId = %d, result = %s",callId, result);
        if (callId != createCallId) {
            return;
        }
        
        if (result.isOk()) {
            if (actionNext) {
                initUIAndData();
                actionNext = false;
                AppLog.info(TAG, "task create success, continue next");
                return;
            } 
           
            Intent data = new Intent();
            data.putExtra("extra_task", result.getFirstData());
            instance.setResult(Activity.RESULT_OK, data);
            instance.finish();
        } else {
            AppLog.error(TAG, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            // mfType 为 3 的清单创建失败时只弹框提示，不退出界面
            if (manifest != null && manifest.mfType == 3) {
                new UserConfirmGetDialog(instance, instance.getString(R.string.ts_mf_create_task_conf_failed), new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
                return;
            }
            
            ErrorHandler.showErrorToast(instance, result.getCode());
        }
    }

    @Override
    public void onDateSelect(long time) {
        deadlineBtn.setVisibility(View.GONE);
        deadlineBtn.setDeadlineTime(time);
        deadlineTv.setVisibility(View.VISIBLE);
        deadlineTv.setText(DateTimeUtils2.formatMonthDay(instance, time));
        switchToInputMode();
    }

    @Override
    public void onDateClear() {
        deadlineBtn.setDeadlineTime(0L);
        
        switchToInputMode();
    }
    
    @Override
    public void onMemberSelect(Member mem) {
        AppLog.info(TAG, "executor change: %s", mem);
        if (isAtInput) {
            removeAtChar();
            isAtInput = false;
        }
        
        processExecutorChanage(mem);
        switchToInputMode();
    }
    
    /**
     * Deletes one "@" just before the cursor. For "Call @" with the cursor at 6, index 5 is
     * removed, leaving "Call ".
     */
    private void removeAtChar() {
        int curPos = nameEdit.getSelectionStart();
        if (curPos == 0) {
            return;
        }
        
        Editable text = nameEdit.getText();
        String previous = text.subSequence(0, curPos).toString();
        if (previous.endsWith("@")) {
            text.delete(curPos - 1, curPos);
        }
    }

    /** tag按钮点击事件 **/
    private void onTagBtnClick() {
        // At cursor 0 "#" is appended to the end of the text. Otherwise, unless the previous
        // character is '#', " #" is inserted and the cursor moves past it: "Buy milk" with the
        // cursor at 8 becomes "Buy milk #" with the cursor at 10.
        isAtInput = false;
        int startSelection = nameEdit.getSelectionStart();
        if (startSelection == 0) {
            nameEdit.getText().append("#");
        } else {
            char prepositionChar = nameEdit.getText().charAt(startSelection - 1);
            if (prepositionChar != '#') {
                nameEdit.getText().insert(startSelection, " #");
                nameEdit.setSelection(startSelection + 2);
            }
        }

        showTagListBar(null);
        checkTagUseGuide();
    }
    
    /**
     * Shows the tag hint popup once per user; the flag in user prefs stops later displays.
     */
    private void checkTagUseGuide() {
        if (!UserSession.getInstance().getUserPrefs().getBoolean2("u_key_already_guide_tag_use")) {
            DialogHelper.showMessagePopup(instance, nameEdit, 
                    instance.getString(R.string.ts_task_firstuse_tag_msg), 5);
            UserSession.getInstance().getUserPrefs().putBoolean("u_key_already_guide_tag_use", true);
        }
    }
    
    @Override
    public void onTagItemSelected(Tag tag) {
        AppLog.info(TAG, "onTagItemSelected->tag = %s", tag);
        if (tag != null) {
            String selectText = tag.tagName + " ";
            if (!tag.tagName.startsWith("#")) {
                selectText = "#" + selectText;
            }
            nameEdit.onTagSelected(selectText);
            hideTagListBar();
        } else {
            AppLog.error(TAG, "unexpected param of tag null");
        }
    }

    @Override
    public void onTagInputStart(String newInput) {
        AppLog.info(TAG, "onTagInputStart->inputTagPrefix = %s", newInput);
        String inputTagPrefix = newInput.startsWith("#")?newInput.substring(1): newInput;
        inputTagPrefix = inputTagPrefix.trim();
        showTagListBar(inputTagPrefix);
        checkTagUseGuide();
    }

    @Override
    public void onTagInputEnd() {
        AppLog.debug(TAG, "tag input end");
        hideTagListBar();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            actionNext = true;
            attemptSubmit();
            return true;
        }

        return false;
    }
    
    /**
     * Assigning stores the member's userId on the task and shows its avatar; null resets the id to
     * 0 and restores the icon.
     */
    private void processExecutorChanage(Member executor) {
        if (executor == null) {
            this.executor = null;
            task.executorId = 0L;
            resetExecutorImage();
            AppLog.debug(TAG, "clear task executor");
        } else {
            this.executor = executor;
            task.executorId = executor.userId;
            setExecutorImage(executor);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 264 is forwarded to the member picker; other results are ignored here.
        if (requestCode == 264) {
            memSelectView.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Returns from a picker to typing: hides both pickers, restores the icons, then shows the
     * keyboard.
     */
    private void switchToInputMode() {
        processKeyboardShown();
        ViewHelper.showSoftInput(instance, nameEdit);
    }
    
    /**
     * Public so the host can call it when the keyboard appears; hiding the pickers first lets the
     * icon resets pick the unhighlighted states.
     */
    public void processKeyboardShown() {
        memSelectView.setVisibility(View.GONE);
        dateSelectView.setVisibility(View.GONE);
        resetDeadlineBtnBg();
        resetExecutorBtnBg();
        AppLog.debug(TAG, "processKeyboardShown");
    }

    /**
     * Releases the tag bar and member picker and unregisters, so task-create callbacks no longer
     * reach this view.
     */
    public void onDestroy() {
        AppLog.info(TAG, "onDestroy");
        tagSelectBar.recycle();
        memSelectView.onDestroy();
        unregisterEvent();
    }
}
