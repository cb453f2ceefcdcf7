/*
 * Hosts the task-creation panel (TaskCreateView) in a full-width popup activity that closes when
 * the user touches outside the panel. Lifecycle events and activity results are forwarded to the
 * panel, which holds the actual creation logic. The root view's layout changes are used to measure
 * the soft keyboard, and that height is passed to the panel. Finishing hides the keyboard and
 * slides the popup out toward the bottom.
 */
package com.sellelor.tasksdk.ui.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.sellelor.base.keyborad.KeyboardUtil;
import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.ViewHelper;
import com.sellelor.tasksdk.R;

/**
 * 任务创建弹窗界面
 */
public class TaskCreatePopUI extends Activity {
    private static final String TAG = TaskCreatePopUI.class.getSimpleName();
    private Context context;
    private View rootView;
    private TaskCreateView taskCreatePanel;
    private int lastKeyboardHeight;
    private int keyboardHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.info(TAG, "onCreate");
        context = this;

        setFinishOnTouchOutside(true);
        setContentView(R.layout.ts_task_create_pop);

        // Portrait is locked on every Android version except 8.0 (O).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        initViews();
        // Runs after initViews because the panel must already be found.
        initPanelData();
        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        rootView = findViewById(R.id.ts_common_root_view);
        taskCreatePanel = (TaskCreateView) findViewById(R.id.ts_task_create_panel);
        taskCreatePanel.setActivity(this);

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The keyboard height is taken as the screen height minus the root view height.
                // For example, a 2000 px screen with a 1200 px root gives 800. A change of less
                // than 20 px from the last value is ignored, and more than 200 counts as the
                // keyboard being shown.
                int screenHeight = DeviceUtil.getScreenHeight(TaskCreatePopUI.this);
                int curHeight = screenHeight - rootView.getHeight();
                if (Math.abs(lastKeyboardHeight - curHeight) < 20) {
                    return;
                }

                if (curHeight > 200) {
                    adjustForKeyboard(curHeight);
                    taskCreatePanel.processKeyboardShown();
                    AppLog.debug(TAG, "keyboard is showing: %d", curHeight);
                } else {
                    AppLog.debug(TAG, "keyboard is hidden: %d", curHeight);
                }
                lastKeyboardHeight = curHeight;
            }
        });

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch that starts outside the panel finishes the popup and consumes the event;
                // other touches pass through.
                boolean touchTaskPanel = ViewHelper.isTouchInView(taskCreatePanel, event);
                if (!touchTaskPanel && event.getAction() == MotionEvent.ACTION_DOWN) {
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 高度变化不小于最小键盘高度时，更新面板的键盘高度
     */
    private void adjustForKeyboard(int keyboardHeight) {
        // Uses the change from the last measured height. For example, going from 100 to 800 gives
        // 700, which is stored only if it is at least the minimum keyboard height.
        if (Math.abs(keyboardHeight - lastKeyboardHeight) < KeyboardUtil.getMinKeyboardHeight(context)) {
            return;
        }

        this.keyboardHeight = Math.abs(keyboardHeight - lastKeyboardHeight);
        taskCreatePanel.setKeyboardHeight(this.keyboardHeight);
    }

    private void initPanelData() {
        taskCreatePanel.initData(getIntent());
    }

    @Override
    protected void onStart() {
        AppLog.debug(TAG, "onStart");
        taskCreatePanel.onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        AppLog.debug(TAG, "onStart");
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.debug(TAG, "requestCode: %d, resultCode = %d", requestCode, resultCode);
        taskCreatePanel.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        taskCreatePanel.onDestroy();
        AppLog.debug(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void finish() {
        // After the finish, the soft input is hidden from the panel's edit text, and the exit
        // animation is replaced with a slide-out to the bottom.
        super.finish();
        ViewHelper.hideSoftInput(context, taskCreatePanel.getEditTextView());
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }
}
