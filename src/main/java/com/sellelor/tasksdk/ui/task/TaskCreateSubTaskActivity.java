/*
 * Lets the user type a subtask name for the task whose uid arrives in "extra_task_uid". Submitting
 * through the create text or the keyboard's done action inserts a SubTask through the SDK's
 * subtask DAO and closes at once, without waiting for any result. The create text is enabled and
 * fully opaque only while the input holds text.
 */
package com.sellelor.tasksdk.ui.task;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.entity.SubTask;
import com.sellelor.tasksdk.ui.base.BaseActivity;

/**
 * 子任务创建界面
 */
public class TaskCreateSubTaskActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    private TextView createTextView;
    private ImageView backIcon;
    private EditText inputEditText;
    private SubTask subTask;
    private String taskUid;
    /**
     * Set before the insert so repeated clicks or done actions cannot insert a second subtask
     * before the screen closes.
     */
    private boolean submitted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_mf_create);
        initViews();
        // Read after the views are set up; it stays null when the extra is missing.
        taskUid = getIntent().getStringExtra("extra_task_uid");
    }

    private void initViews() {
        inputEditText = (EditText) findViewById(R.id.ts_common_input_et);
        createTextView = (TextView) findViewById(R.id.tv_create);
        backIcon = (ImageView) findViewById(R.id.iv_back);

        createTextView.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        inputEditText.setOnEditorActionListener(this);
        inputEditText.setHint(R.string.ts_task_detail_add_subtask_hint);

        inputEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                boolean hasText = !TextUtils.isEmpty(s.toString());
                createTextView.setAlpha(hasText ? 1.0f : 0.5f);
                createTextView.setEnabled(hasText);
            }
        });
    }

    @Override
    protected void onStart() {
        // Focuses the input each time the screen starts.
        inputEditText.requestFocus();
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.tv_create) {
            submitSubTask();
        }
    }

    private void submitSubTask() {
        if (submitted) {
            return;
        }
        // An empty or whitespace-only name returns before submitted is set, so the user can still
        // retry. The name is cut to 100 characters.
        String name = inputEditText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        name = CollectionUtils.truncate(name, 100);

        submitted = true;
        subTask = new SubTask();
        subTask.subtaskName = name;
        subTask.createTime = System.currentTimeMillis();
        subTask.taskUid = taskUid;
        TaskSdkManager.getInstance().getSubTaskDao().insertSubTask(subTask);

        // Closes right after queuing the insert, without knowing whether it succeeded.
        finish();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the done action is handled; other actions return false so the default handling
        // still applies.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitSubTask();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        AppLog.info(simpleName, "onDestroy");
        super.onDestroy();
    }
}
