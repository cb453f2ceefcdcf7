/*
 * Shows a first-use guide for task manifests over a dimmed background. It offers two ways out: a
 * create button that opens MFCreateActivity, and a close button. Both paths store the
 * "u_key_already_guide_first_use" flag in the user's preferences and then finish. The back key is
 * ignored, so one of these buttons must be used.
 */
package com.sellelor.tasksdk.ui.manifest;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.UserSession;

/**
 * 任务清单初次使用引导界面
 */
public class MfFirstUseGuideActivity extends Activity implements View.OnClickListener {
    private final static String LOG_TAG = "MfFirstUseGuideActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_DIM_BEHIND darkens whatever window lies behind this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        setContentView(R.layout.ts_mf_first_use_guide);
        // The screen is locked to portrait on every API level except 26, where the orientation is
        // left unchanged.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {//设置非O系统屏幕方向为竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        initViews();

        AppLog.info(LOG_TAG, "onCreate");
    }

    private void initViews() {
        findViewById(R.id.ts_firstuse_create_btn).setOnClickListener(this);
        findViewById(R.id.ts_common_close_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view is ignored.
        if(v.getId() == R.id.ts_firstuse_create_btn) {
            openCreateAndFinish();
        } else if(v.getId() == R.id.ts_common_close_btn) {
            closeGuide();
        }
    }

    @Override
    protected void onDestroy() {
        AppLog.info(LOG_TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Back does nothing, so the guide can only be left through the buttons, and both of them set
     * the shown flag.
     */
    @Override
    public void onBackPressed() {
        // Ignore
    }

    private void openCreateAndFinish() {
        // The create screen is started before this guide finishes, so it takes the guide's place.
        Intent intent = new Intent(MfFirstUseGuideActivity.this, MFCreateActivity.class);
        startActivity(intent);
        markGuideShown();

        finish();
    }

    private void closeGuide() {
        markGuideShown();
        finish();
    }

    private void markGuideShown() {
        // The flag is only ever set to true here; this class never clears it.
        UserSession.getInstance().getUserPrefs().putBoolean("u_key_already_guide_first_use", true);
    }
}
