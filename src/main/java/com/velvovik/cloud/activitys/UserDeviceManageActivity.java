package com.velvovik.cloud.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.data.DeviceData;
import com.velvovik.cloud.data.DeviceListData;
import com.velvovik.library.util.DialogUtils2;

/**
 * The devices signed in to the account (/1/account/device_list); one can be removed
 * (/1/account/del_device), and the list is read again afterwards.
 */
public class UserDeviceManageActivity extends FormActivity {

    private static final int REQUEST_LIST = 158;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.device_using_text));
        load();
    }

    private void load() {
        DialogUtils2.showProgressDialog(this, getString(R.string.tip_is_handling), CloudApi.getInstance().getDeviceListAsync(this));
    }

    @Override
    protected void onReply(int requestCode, Object result) {
        if (!checkResult(result, getString(R.string.tip_connect_server_failed))) {
            return;
        }
        if (!(result instanceof DeviceListData)) {
            load();
            return;
        }
        form.removeAllViews();
        for (final DeviceData device : ((DeviceListData) result).getList()) {
            TextView row = addText(device.getDeviceName() + "  " + device.getOsName() + " " + device.getOsVersion()
                    + "\n" + device.getLastActivity());
            addButton(getString(R.string.delete), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils2.showProgressDialog(UserDeviceManageActivity.this, getString(R.string.tip_is_handling),
                            CloudApi.getInstance().deleteDeviceAsync(UserDeviceManageActivity.this, device.getDeviceId()));
                }
            });
        }
    }
}
