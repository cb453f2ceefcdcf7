/*
 * Shows the security settings. onCreate binds the views, and setupViews hides the screen-password
 * block and registers this activity as click listener for the device-management row only. Tapping
 * that row asks CloudApi for the device list under a progress dialog. onResult caches a 200 reply
 * through OfflineCache.saveDevice and opens UserDeviceManageActivity. onNewIntent turns the screen
 * lock off when the intent carries screen_psw_close, then refreshes the switch, the change row and
 * the status color from YKConfig.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.account.OfflineCache;
import com.velvovik.cloud.data.DeviceListData;
import com.velvovik.cloud.views.SwitchButton;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.util.DialogUtils2;

public class UserSecurityActivity extends BaseActivity implements View.OnClickListener, HttpEngine.ResultCallback{

    SwitchButton screenLockSwitch;
    RelativeLayout screenPasswordChangeLayout;
    RelativeLayout deviceManageLayout;
    TextView lockStatusText;

    private AsyncTask deviceRequestTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_security_activity);
        screenLockSwitch = (SwitchButton) findViewById(R.id.screen_lock_sb);
        screenPasswordChangeLayout = (RelativeLayout) findViewById(R.id.screen_password_change_rl);
        deviceManageLayout = (RelativeLayout) findViewById(R.id.device_manage_rl);
        lockStatusText = (TextView) findViewById(R.id.screen_lock_status_tv);
        setTitle(R.string.main_setting_security_title);
        setupViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A missing extra counts as false, so other new intents change nothing here.
        if(intent.getBooleanExtra("screen_psw_close", false)){
            YKConfig.setScreenLock(this, false);
            // The views are re-read from YKConfig after the write, so they show the stored state
            // rather than the requested one.
            screenLockSwitch.setChecked(YKConfig.isScreenLock(this));
            screenPasswordChangeLayout.setEnabled(YKConfig.isScreenLock(this));
            // The status text uses color_2 while the lock is on and color_9 when it is off.
            lockStatusText.setTextColor(YKConfig.isScreenLock(this) ? getResources().getColor(R.color.color_2) : getResources().getColor(R.color.color_9));
        }

        super.onNewIntent(intent);
    }

    private void setupViews(){
        // Hides the whole screen-password block, leaving the device row as the active entry.
        findViewById(R.id.screen_password_ll).setVisibility(View.GONE);
        deviceManageLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.screen_password_change_rl: {//修改手势密码
                // Three routes: if lock words exist, LockHandleActivity opens in mode 1; otherwise
                // a stored lock pattern opens it in mode -1; with neither, LockActivityBase is
                // started.
                if (YKConfig.hasLockWords(this)) {
                    Intent intent = new Intent(this, LockHandleActivity.class);
                    intent.putExtra("lockmode", 1);
                    startActivity(intent);
                } else {
                    if (YKConfig.isLockPattern(this)) {
                        Intent intent = new Intent(this, LockHandleActivity.class);
                        intent.putExtra("lockmode", -1);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, LockActivityBase.class);
                        startActivity(intent);
                    }
                }
                break;
            }

            case R.id.device_manage_rl: {//设备管理
                DialogUtils2.showProgress(this, getString(R.string.dialog_loading), deviceRequestTask);
                deviceRequestTask = CloudApi.getInstance().getDeviceListAsync(this);
                break;
            }
        }
    }

    @Override
    public void onResult(int requestCode, Object result, int errorType) {
        // Dismissed before any branch, so each outcome clears the loading dialog.
        DialogUtils2.dismissProgress(this);

        if (errorType == 1) {
            DialogUtils2.showToast(R.string.tip_net_is_not_available);
            return;
        }

        switch (requestCode) {
            // Only request code 158 is handled; other codes end after the dialog closes.
            case 158: {
                if (result != null) {
                    DeviceListData data = (DeviceListData) result;
                    if (data.getCode() == 200) {
                        // The list is cached before the next screen starts, and that screen is
                        // given no extras here.
                        OfflineCache.saveDevice(data);
                        startActivity(new Intent(this, UserDeviceManageActivity.class));
                    } else {
                        // A non-200 reply shows the server's error text and stays on this screen.
                        DialogUtils2.showErrorMessage(data.getErrorMsg());
                    }
                } else {
                    // A null result without the network error type is reported as a failed server
                    // connection.
                    DialogUtils2.showToast(R.string.tip_connect_server_failed);
                }
                break;
            }
        }

    }
}
