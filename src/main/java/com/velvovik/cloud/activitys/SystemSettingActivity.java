package com.velvovik.cloud.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.account.DialogUtil;
import com.velvovik.cloud.views.SwitchButton;
import com.velvovik.library.callback.OnResultListener;
import com.velvovik.library.util.DialogUtils2;

/**
 * The drive's own settings: take push messages, clear the local cache.
 */
public class SystemSettingActivity extends FormActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.setting_base_chat_setting));

        SwitchButton push = new SwitchButton(this);
        push.setText(R.string.setting_base_notice_message);
        push.setChecked(YKConfig.isAccessPushMessage(this));
        push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                YKConfig.setAccessPushMessage(SystemSettingActivity.this, isChecked);
            }
        });
        form.addView(push);

        addButton(getString(R.string.setting_base_clear_local_cache), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showClearCacheDialog(SystemSettingActivity.this, new OnResultListener() {
                    @Override
                    public void onResult() {
                        DialogUtils2.showToast(R.string.setting_base_clear_local_cache);
                    }
                });
            }
        });
    }
}
