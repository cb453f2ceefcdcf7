package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velvovik.cloud.R;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.library.util.DialogUtils2;

/**
 * Renames a library ("org_id", current "name"): /1/library/update; the new name is stored and
 * returned as "name".
 */
public class LibNameModifyActivity extends FormActivity {

    private EditText nameEdit;
    private int orgId;
    private String newName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.rename));
        orgId = getIntent().getIntExtra("org_id", 0);
        nameEdit = addEdit(getString(R.string.name_file), getIntent().getStringExtra("name"), false);
        addButton(getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newName = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(newName)) {
                    DialogUtils2.showToast(R.string.name_invalid_file_name);
                    return;
                }
                DialogUtils2.showProgressDialog(LibNameModifyActivity.this, getString(R.string.tip_is_handling),
                        CloudApi.getInstance().updateLibraryNameAsync(LibNameModifyActivity.this, orgId, newName));
            }
        });
    }

    @Override
    protected void onReply(int requestCode, Object result) {
        if (checkResult(result, getString(R.string.tip_connect_server_failed))) {
            MountDataBaseManager.getInstance().updateOrgName(orgId, newName);
            setResult(RESULT_OK, new Intent().putExtra("name", newName));
            finish();
        }
    }
}
