/*
 * Lets the user pick auto, visible or invisible for one type number given by the launching intent,
 * and saves the choice through the task SDK. The type number and current value arrive as intent
 * extras, which set the title and the check mark. Tapping a row sends an update, and the screen
 * then waits for the SDK's update callback. Only an update whose key matches this screen's type
 * refreshes the marks and closes the activity, so a failed or unrelated update leaves the screen
 * open.
 */
package com.sellelor.tasksdk.ui.user;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.callback.UserSettingCallbacks;
import com.sellelor.tasksdk.core.entity.UserSetting;
import com.sellelor.tasksdk.ui.base.BaseActivity;

public class SmartMFSettingActivity extends BaseActivity implements View.OnClickListener,
        UserSettingCallbacks.UserSettingUpdateCallback {

    private static final String TAG = "SmartMFSettingActivity";

    private Toolbar toolbar;
    private TextView titleView;

    private RelativeLayout visibleRow;
    private ImageView visibleCheck;
    private RelativeLayout autoRow;
    private ImageView autoCheck;
    private RelativeLayout invisibleRow;
    private ImageView invisibleCheck;

    /**
     * Type number from "extra_mf_type", or -1 when the extra is missing; it is sent as the key of
     * every update and compared with the key of each result.
     */
    private int mfType;
    /**
     * Uses the same encoding as the click handler: 1 visible, 0 auto, 2 invisible, with -1 when
     * the extra is missing.
     */
    private int visibleValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_setting_smart_mf);

        AppLog.info(TAG, "onCreate");
        // readExtras comes last because setTitleForType uses titleView and updateCheckMarks uses
        // the check views, which initToolbar and bindViews bind first.
        initToolbar();
        bindViews();
        registerListeners();
        readExtras();
    }

    private void bindViews() {
        visibleRow = (RelativeLayout) findViewById(R.id.rl_visible);
        visibleCheck = (ImageView) findViewById(R.id.iv_visible);
        autoRow = (RelativeLayout) findViewById(R.id.rl_auto);
        autoCheck = (ImageView) findViewById(R.id.iv_auto);
        invisibleRow = (RelativeLayout) findViewById(R.id.rl_invisible);
        invisibleCheck = (ImageView) findViewById(R.id.iv_invisible);

        visibleRow.setOnClickListener(this);
        autoRow.setOnClickListener(this);
        invisibleRow.setOnClickListener(this);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
        titleView = (TextView) findViewById(R.id.ts_common_title_tv);

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmartMFSettingActivity.this.finish();
            }
        });
    }

    private void readExtras() {
        mfType = getIntent().getIntExtra("extra_mf_type", -1);
        visibleValue = getIntent().getIntExtra("extra_mf_visible_value", -1);

        setTitleForType(mfType);
        updateCheckMarks(visibleValue);
    }

    private void registerListeners() {
        TaskSdkManager.getInstance().addCallbackListener(this);
    }

    private void unregisterListeners() {
        TaskSdkManager.getInstance().removeCallbackListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // 1 = visible, 0 = auto, 2 = invisible
        if (id == R.id.rl_visible) {
            visibleValue = 1;
        } else if (id == R.id.rl_auto) {
            visibleValue = 0;
        } else if (id == R.id.rl_invisible) {
            visibleValue = 2;
        }
        // The check marks are not changed here; they follow the value the SDK reports back. For
        // example, tapping the auto row with mfType 4 sends "smart_mf_visible", "4", "0".
        TaskSdkManager.getInstance().getUserDao().updateUserProfile("smart_mf_visible", "" + mfType,
                "" + visibleValue);
    }

    @Override
    public void onUserSettingUpdate(int callID, ReturnData<UserSetting> ret) {
        AppLog.info(TAG, "callId = %d, result = %s", callID, ret);

        if (!ret.isOk()) {
            AppLog.error(TAG, "failed, callId = %d, errorCode: %d", callID, ret.getCode());
            return;
        }

        UserSetting userSetting = ret.getFirstData();
        if (userSetting == null) {
            return;
        }

        int keyNameId = Integer.valueOf(userSetting.keyName);
        // Results for other types are ignored and leave the screen open.
        if (keyNameId == mfType) {
            visibleValue = Integer.valueOf(userSetting.keyValue);
            updateCheckMarks(visibleValue);

            // The activity closes right after a matching update succeeds.
            finish();
        }
    }

    private void setTitleForType(int type) {
        int titleId = 0;
        // Types other than 2, 3, 4 and 5, including the -1 default, leave titleId at 0.
        switch (type) {
            case 2:
                titleId = R.string.ts_mf_assign_me_name;
                break;
            case 4:
                titleId = R.string.ts_mf_today_name;
                break;
            case 5:
                titleId = R.string.ts_mf_week_name;
                break;
            case 3:
                titleId = R.string.ts_mf_star_name;
                break;
        }

        titleView.setText(titleId);
    }

    private void updateCheckMarks(int visibleValue) {
        // Exactly one of the three marks is shown for 0, 1 or 2; any other value, such as the -1
        // default, leaves the marks as they are.
        switch (visibleValue) {
            case 0:
                visibleCheck.setVisibility(View.GONE);
                autoCheck.setVisibility(View.VISIBLE);
                invisibleCheck.setVisibility(View.GONE);
                break;
            case 1:
                visibleCheck.setVisibility(View.VISIBLE);
                autoCheck.setVisibility(View.GONE);
                invisibleCheck.setVisibility(View.GONE);
                break;
            case 2:
                visibleCheck.setVisibility(View.GONE);
                autoCheck.setVisibility(View.GONE);
                invisibleCheck.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        AppLog.info(TAG, "onDestroy");

        // Removes this activity from the SDK callbacks registered in onCreate, so no update result
        // arrives after destruction.
        unregisterListeners();
        super.onDestroy();
    }
}
