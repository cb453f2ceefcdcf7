package com.velvovik.cloud.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velvovik.cloud.R;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.fragment.LibraryFragment;
import com.velvovik.library.util.DialogUtils2;

/**
 * Creates a library in an enterprise ("ent_id"; 0 for a personal one): /1/library/create with
 * the name given, then the library page refreshes.
 */
public class CreateLibraryActivity extends FormActivity {

    private EditText nameEdit;
    private int entId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.lib_menu_create));
        entId = getIntent().getIntExtra("ent_id", 0);
        nameEdit = addEdit(getString(R.string.name_file), null, false);
        addButton(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    DialogUtils2.showToast(R.string.name_invalid_file_name);
                    return;
                }
                DialogUtils2.showProgressDialog(CreateLibraryActivity.this, getString(R.string.tip_is_handling),
                        CloudApi.getInstance().createLibraryAsync(CreateLibraryActivity.this, name,
                                String.valueOf(entId), "", "", "", ""));
            }
        });
    }

    @Override
    protected void onReply(int requestCode, Object result) {
        if (checkResult(result, getString(R.string.tip_connect_server_failed))) {
            LibraryFragment.sendLocalPageRefresh(this, false);
            finish();
        }
    }
}
