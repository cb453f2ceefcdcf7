package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velvovik.cloud.R;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.library.util.DialogUtils2;

/**
 * Changes the account's name ("member_name"): /1/account/set_info; returns "member_name".
 */
public class UserNameModifyActivity extends FormActivity {

    private EditText nameEdit;
    private String newName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.yk_setting_name));
        nameEdit = addEdit(getString(R.string.yk_setting_name), getIntent().getStringExtra("member_name"), false);
        addButton(getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newName = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(newName)) {
                    return;
                }
                DialogUtils2.showProgressDialog(UserNameModifyActivity.this, getString(R.string.tip_is_handling),
                        CloudApi.getInstance().setMemberNameAsync(UserNameModifyActivity.this, newName));
            }
        });
    }

    @Override
    protected void onReply(int requestCode, Object result) {
        if (checkResult(result, getString(R.string.tip_connect_server_failed))) {
            setResult(RESULT_OK, new Intent().putExtra("member_name", newName));
            finish();
        }
    }
}
