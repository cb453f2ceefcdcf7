package com.velvovik.cloud.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.velvovik.cloud.R;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.DialogUtils2;

/**
 * Asks the server to mail a password reset (/1/account/findpassword) to the address given.
 */
public class ForgetPasswordActivity extends FormActivity {

    private EditText emailEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.password_reset_by_email));
        emailEdit = addEdit(getString(R.string.setting_userinfo_email), null, false);
        addButton(getString(R.string.send_email_text), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailEdit.getText().toString().trim();
                if (!AppInfo2.isValidEmail(email)) {
                    DialogUtils2.showToast(R.string.setting_userinfo_email);
                    return;
                }
                DialogUtils2.showProgressDialog(ForgetPasswordActivity.this, getString(R.string.tip_is_handling),
                        CloudApi.getInstance().findPasswordAsync(ForgetPasswordActivity.this, email));
            }
        });
    }

    @Override
    protected void onReply(int requestCode, Object result) {
        if (checkResult(result, getString(R.string.tip_connect_server_failed))) {
            DialogUtils2.showToast(R.string.send_email_text);
            finish();
        }
    }
}
