/*
 * Lets the user type a task name and save it as a new task, together with a folder, executor,
 * deadline and tags gathered into one Task object that is built when the screen starts. The
 * "extra_task_create_type" extra (1, 2 or 3) decides whether the folder picker is shown and
 * whether the task starts in a given folder or takes defaults from a smart folder. Submitting
 * inserts the task through the SDK's task DAO, which returns a call id. The result arrives later
 * in onTaskCreate, which this activity receives because it registers itself as a callback listener
 * in onCreate and removes itself in onDestroy. A result that matches the latest call id either
 * resets the form for another task or shows a snackbar and returns the created task to the caller.
 */
package com.sellelor.tasksdk.ui.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidadvance.topsnackbar.TSnackbar;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.base.util.ViewHelper;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.ui.ErrorHandler;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.callback.TaskCallbacks;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.SmartManifest;
import com.sellelor.tasksdk.core.entity.Tag;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.ui.manifest.MFSelectActivity;
import com.sellelor.tasksdk.ui.manifest.MemberSelectActivity;
import com.sellelor.tasksdk.ui.view.CommonClickBar;
import com.sellelor.tasksdk.ui.view.TagEditText;
import com.sellelor.tasksdk.ui.view.TagListView;
import com.sellelor.tasksdk.ui.view.TaskDeadlineBtn;
import com.sellelor.tasksdk.util.AvatarLoader;
import com.sellelor.tasksdk.util.SnackbarUtil;

public class TaskCreateActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, TaskCallbacks.TaskCreateCallback, TagEditText.OnTagInputListener, TagListView.OnTagItemSelectedListener {
    private Context context;
    private TextView createTextView;
    private ImageView createIcon;
    private ImageView backIcon;
    private TagEditText inputEditText;
    private CommonClickBar mfSelectBar;
    private TaskActionView bottomBar;
    private Member executor; // 任务执行人
    private Manifest manifest; // 文件夹
    private SmartManifest smartManifest; // 智能文件夹
    private boolean hasManifest; // 是否有文件夹参数传递
    /**
     * True only for create type 1; decides whether the folder select bar is shown.
     */
    private boolean mfSelectVisible;
    private Task task;
    /**
     * Read from the intent, defaulting to 1 when the extra is absent.
     */
    private int createType;
    /**
     * Set by the keyboard's next action so a successful create resets the form instead of closing.
     * It is cleared on an empty name, on failure and after the reload.
     */
    private boolean nextActionPending;
    /**
     * Id returned by the latest insertTask call; onTaskCreate ignores results carrying any other
     * id.
     */
    private int callId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_task_create);
        // Kept for building intents in the listeners, and set to null in onDestroy.
        context = this;
        // Views must exist before initData configures them, and the listener is registered before
        // any submit can happen so no result is missed.
        initViews();
        registerEventBus();
        initData();
    }

    private void initViews() {
        createTextView = (TextView) findViewById(R.id.tv_create);
        createIcon = (ImageView) findViewById(R.id.iv_create);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        inputEditText = (TagEditText) findViewById(R.id.ts_common_input_et);
        mfSelectBar = (CommonClickBar) findViewById(R.id.ts_mf_select_bar);
        bottomBar = (TaskActionView) findViewById(R.id.ts_task_create_bottom_bar);

        createTextView.setOnClickListener(this);
        createIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        mfSelectBar.setOnClickListener(mfSelectListener);
        bottomBar.setOnExecutorBtnClickListener(executorClickListener);
        bottomBar.setOnDeadlineChangeListener(deadlineListener);
        bottomBar.setOnTagItemSelectedListener(this);
        inputEditText.setOnEditorActionListener(this);
        inputEditText.setTagInputListener(this);

        inputEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Whitespace-only text still enables the controls here, but submitTask trims it and
            // does nothing. For example, typing "a" shows the icon and enables the create text at
            // full opacity, and clearing the field fades it to 0.5 and disables it.
            public void afterTextChanged(Editable s) {
                boolean hasText = !TextUtils.isEmpty(s.toString());
                ViewHelper.setVisible(createIcon, hasText);
                createTextView.setAlpha(hasText ? 1.0f : 0.5f);
                createTextView.setEnabled(hasText);
            }
        });
    }

    private void initData() {
        createType = getIntent().getIntExtra("extra_task_create_type", 1);

        // Type 1 has no folder until one is picked, so hasManifest stays false and the executor
        // button starts disabled.
        if (createType == 1) {
            mfSelectVisible = true;
        } else if (createType == 2) {
            mfSelectVisible = false;
            manifest = getIntent().getParcelableExtra("extra_manifest");
            if (manifest == null) {
                AppLog.error(simpleName, "invalid extra param of manifest null");
            } else {
                hasManifest = true;
            }
        } else if (createType == 3) {
            mfSelectVisible = false;
            hasManifest = false;
            smartManifest = getIntent().getParcelableExtra("extra_smart_manifest");
            if (smartManifest == null) {
                AppLog.error(simpleName, "invalid extra param of smart manifest null");
            }
        }

        // Must run after manifest and smartManifest are read, because buildNewTask depends on
        // them.
        task = buildNewTask();

        mfSelectBar.setVisibility(mfSelectVisible ? View.VISIBLE : View.GONE);
        bottomBar.setExecutorBtnEnabled(hasManifest);
        // Shows the deadline chosen by buildNewTask, for example today's start for smart folder
        // types 4 and 5.
        bottomBar.setDeadlineTime(task.deadline);
        bottomBar.hideTagListBar();
        mfSelectBar.setAvatar(R.drawable.ts_mf_toassign_select_icon);
        mfSelectBar.setTitle(getString(R.string.ts_mf_to_assign_name));
    }

    private void registerEventBus() {
        TaskSdkManager.getInstance().addCallbackListener(this);
    }

    private void unregisterEventBus() {
        TaskSdkManager.getInstance().removeCallbackListener(this);
    }

    /**
     * Builds a fresh Task through initData and clears the input so another task can be typed.
     * Clearing the text also disables the create controls through the text watcher.
     */
    private void reloadData() {
        initData();
        inputEditText.setText("");
    }

    /**
     * Opens the folder picker with the current folder preselected; the answer comes back under
     * request code 1.
     */
    private View.OnClickListener mfSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, MFSelectActivity.class);
            intent.putExtra("extra_manifest", manifest);
            startActivityForResult(intent, 1);
        }
    };

    @Override
    protected void onStart() {
        // Shows the soft keyboard on the input every time the activity starts.
        ViewHelper.showSoftInput(this, inputEditText);
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.tv_create) {
            submitTask();
        } else if (id == R.id.iv_create) {
            submitTask();
        }
    }

    private void submitTask() {
        // An empty or whitespace-only name clears nextActionPending, so a later done action is not
        // treated as next. The name is then cut to 100 characters. The same Task object is reused
        // on each submit, and createTime also serves as orderNum.
        String name = inputEditText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            nextActionPending = false;
            return;
        }
        name = CollectionUtils.truncate(name, 100);
        task.taskName = name;
        task.createTime = System.currentTimeMillis();
        task.orderNum = task.createTime;

        // The outcome is delivered asynchronously to onTaskCreate with this id; each submit
        // replaces the stored id.
        callId = TaskSdkManager.getInstance().getTaskDao().insertTask(task);
        AppLog.info(simpleName, "attemptSubmit->callId: %d", callId);
    }

    @Override
    public void onTaskCreate(int callId, final ReturnData<Task> result) {
        AppLog.info(simpleName, "onTaskCreate, callId = %d, result = %s", callId, result);
        // Drops results for other ids, such as those from other screens or from earlier submits.
        if (callId != this.callId) {
            return;
        }

        // On failure an error toast is shown for the code, and the screen stays open with the
        // typed text.
        if (!result.isOk()) {
            AppLog.error(simpleName, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            ErrorHandler.showErrorToast(context, result.getCode());
            nextActionPending = false;
            return;
        }

        // A submit started by the next action resets the form and keeps the screen open.
        if (nextActionPending) {
            reloadData();
            nextActionPending = false;
        } else {
            // Otherwise the created task is returned as RESULT_OK under "extra_task" and the
            // activity finishes, but only once the success snackbar is dismissed.
            SnackbarUtil.showSnackbar(this, getString(R.string.ts_common_create_success_msg), R.drawable.ts_common_snackbar_complete_icon, new TSnackbar.Callback() {
                @Override
                public void onDismissed(TSnackbar snackbar, int event) {
                    Intent intent = new Intent();
                    intent.putExtra("extra_task", (Parcelable) result.getFirstData());
                    setResult(RESULT_OK, intent);
                    finish();
                    super.onDismissed(snackbar, event);
                }
            });
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes the action. The next action marks the submit so that success
        // reloads the form.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            nextActionPending = true;
            submitTask();
            AppLog.info(simpleName, "editor action next clicked");
            return true;
        }

        // Done submits without changing nextActionPending, so success closes the screen unless a
        // next action is still pending.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitTask();
            AppLog.info(simpleName, "editor action done clicked");
            return true;
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.info(simpleName, "requestCode = %d, resultCode = %d", requestCode, resultCode);
        // Request 1 is the folder picker and 2 is the member picker; data is read only on
        // RESULT_OK.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Manifest mf = data.getParcelableExtra("extra_manifest");
                onManifestSelected(mf);
            } else {
                AppLog.info(simpleName, "user has been canceled the manifest select");
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                Member member = data.getParcelableExtra("extra_member");
                onMemberSelected(member);
            } else {
                AppLog.info(simpleName, "user has been canceled the member select");
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTagItemSelected(Tag tag) {
        AppLog.info(simpleName, "onTagItemSelected->tag = %s", tag);
        if (tag != null) {
            // The inserted text always has a single leading # and a trailing space, for example
            // "work" becomes "#work ", and "#work" also becomes "#work ".
            String tagHint = tag.tagName + " ";
            if (!tag.tagName.startsWith("#")) {
                tagHint = "#" + tagHint;
            }

            inputEditText.onTagSelected(tagHint);
            bottomBar.hideTagListBar();
        } else {
            AppLog.error(simpleName, "unexpected param of tag null");
        }
    }

    @Override
    public void onTagInputStart(String prefix) {
        AppLog.info(simpleName, "onTagInputStart->inputTagPrefix = %s", prefix);
        // Only one leading # is removed before trimming, so "#wo" and "wo" both search for "wo".
        if (prefix.startsWith("#")) { // 去除标签名前的#符号，支持带#和不带#的标签搜索
            prefix = prefix.substring(1);
        }
        prefix = prefix.trim();
        bottomBar.showTagListBar(prefix);
    }

    @Override
    public void onTagInputEnd() {
        AppLog.info(simpleName, "tag input end");
        bottomBar.hideTagListBar();
    }

    private View.OnClickListener executorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The member picker needs a folder id, so the click does nothing until a folder is
            // known.
            if (manifest == null) {
                AppLog.warn(simpleName, "onExecutorBtnClick->invalid manifest null");
                return;
            }

            // Passes the current executor as the preselection; the answer returns under request
            // code 2.
            Intent intent = new Intent(context, MemberSelectActivity.class);
            intent.putExtra("extra_mfmem_select_type", 1);
            intent.putExtra("extra_mf_id", manifest.uid);
            intent.putExtra("extra_member", executor);
            startActivityForResult(intent, 2);
        }
    };

    private TaskDeadlineBtn.OnDeadlineChangeListener deadlineListener = new TaskDeadlineBtn.OnDeadlineChangeListener() {
        @Override
        public void onDeadlineChange(boolean isSelected, long timeMillis) {
            // Writes straight into the task being built, so the next submitTask picks it up.
            if (isSelected) {
                task.deadline = 0;
            } else {
                task.deadline = timeMillis;
            }
        }
    };

    private void onManifestSelected(Manifest mf) {
        if (mf == null) {
            AppLog.warn(simpleName, "onManifestSelected->unexpected param of mf null");
            return;
        }

        // The executor is cleared in the field, the task and the button because it was chosen from
        // the previous folder's members; choosing a folder also enables the executor button.
        this.manifest = mf;
        this.executor = null;
        AvatarLoader.setManifestAvatar(mfSelectBar.getAvatarIV(), mf, false);
        mfSelectBar.setTitle(mf.mfName);
        task.mfId = mf.uid;
        bottomBar.setExecutorBtnEnabled(true);
        task.executorId = 0L;
        bottomBar.resetExecutorImage();
    }

    private void onMemberSelected(Member m) {
        if (m == null) { // 清除执行人
            this.executor = null;
            task.executorId = 0L;
            bottomBar.resetExecutorImage();
            AppLog.debug(simpleName, "clear task executor");
            return;
        }

        // The member is kept so the picker can preselect it next time, and its userId becomes the
        // task's executor.
        this.executor = m;
        task.executorId = m.userId;
        bottomBar.setExecutorImage(m);
    }

    private Task buildNewTask() {
        Task task = new Task();

        // A real folder takes priority over a smart folder, and a smart folder leaves mfId empty.
        // Smart type 3 stars the task, and types 4 and 5 set the deadline to today's start. With
        // neither folder, the Task keeps its defaults.
        if (manifest != null) {
            task.mfId = manifest.uid;
        } else if (smartManifest != null) {
            task.mfId = "";
            if (smartManifest.mfType == 3) { // 星标文件夹
                task.isStar = true;
            } else if (smartManifest.mfType == 4) {
                task.deadline = DateTimeUtils2.todayStartMillis();
            } else if (smartManifest.mfType == 5) {
                task.deadline = DateTimeUtils2.todayStartMillis();
            }
        }

        return task;
    }

    @Override
    protected void onDestroy() {
        AppLog.info(simpleName, "onDestroy");
        // Removing the listener stops create results from reaching this activity after it is
        // destroyed.
        unregisterEventBus();
        context = null;
        super.onDestroy();
    }
}
