/*
 * A pop-up activity that hosts a SubTaskCreateView. The window is stretched to full width, the
 * page closes on a touch outside the panel, and it slides out downward when finished. The
 * launching intent, onStart, activity results and onDestroy are all forwarded to the panel. A
 * global layout listener estimates the soft keyboard height from the gap between the screen height
 * and the root view height, and passes it to the panel when the keyboard appears.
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

import com.sellelor.base.keyborad.KeyboardHeightUtil;
import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.ViewHelper;
import com.sellelor.tasksdk.R;

public class SubTaskCreatePopUI extends Activity {
    private final static String TAG = "SubTaskCreatePopUI";
    private View rootView;
    private SubTaskCreateView createView;
    private Context activityContext;

    private int keyboardHeight;
    private int lastKeyboardHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.info(TAG, "onCreate");
        activityContext = this;
        this.setFinishOnTouchOutside(true);

        setContentView(R.layout.ts_subtask_create_pop);
        // Portrait orientation is requested on every version except Android O.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        initViews();
        initData();
        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        rootView = findViewById(R.id.ts_common_root_view);
        createView = (SubTaskCreateView) findViewById(R.id.ts_task_create_panel);
        createView.setActivity(this);

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // heightDiff grows when the keyboard shrinks the window's root view, so it stands
                // in for the keyboard height.
                int heightDiff = DeviceUtil.getScreenHeight(SubTaskCreatePopUI.this) - rootView.getHeight();
                // Changes under 20 px from the previous reading are ignored, and readings above
                // 200 count as the keyboard showing. For example, going from 0 to 800 passes both
                // checks and reaches updateKeyboardHeight with 800.
                if (Math.abs(lastKeyboardHeight - heightDiff) < 20) {
                    return;
                }
                if (heightDiff > 200) {
                    updateKeyboardHeight(heightDiff);
                    createView.processKeyboardShown();
                    AppLog.debug(TAG, "keyboard is showing: %d", heightDiff);
                } else {
                    AppLog.debug(TAG, "keyboard is hidden: %d", heightDiff);
                }
                // The update comes after updateKeyboardHeight, because that method needs
                // lastKeyboardHeight to still hold the previous reading.
                lastKeyboardHeight = heightDiff;
            }
        });

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only an ACTION_DOWN outside the panel closes the page. Every other touch returns
                // false, so it is not consumed here.
                if (!ViewHelper.isTouchInView(createView, event) && event.getAction() == MotionEvent.ACTION_DOWN) {
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    private void updateKeyboardHeight(int height) {
        // The stored value is the change since the last reading, and it is kept only when that
        // change reaches the minimum keyboard height. For example, going from 0 to 800 stores 800
        // if 800 meets the minimum, and a smaller shift leaves the previous height in place.
        if (Math.abs(height - lastKeyboardHeight) >= KeyboardHeightUtil.getMinKeyboardHeight(activityContext)) {
            keyboardHeight = Math.abs(height - lastKeyboardHeight);
            createView.setKeyboardHeight(keyboardHeight);
        }
    }

    private void initData() {
        createView.initData(getIntent());
    }

    @Override
    protected void onStart() {
        AppLog.debug(TAG, "onStart");
        createView.onStart();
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
        createView.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        createView.onDestroy();
        AppLog.debug(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // The soft keyboard is hidden through the panel's edit text, and the exit plays the
        // slide-out animation with no enter animation.
        ViewHelper.hideSoftInput(activityContext, createView.getEditTextView());
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }
}
