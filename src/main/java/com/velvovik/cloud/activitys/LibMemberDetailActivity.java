package com.velvovik.cloud.activitys;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.velvovik.cloud.R;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.util.DialogUtils2;

/**
 * A member of a library ("member_data", "mount_id"): name, mail, phone; the member can be removed
 * from the library (/1/library/remove_member), which ends with RESULT_OK.
 */
public class LibMemberDetailActivity extends FormActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final MemberData member = getIntent().getParcelableExtra("member_data");
        if (member == null) {
            finish();
            return;
        }
        final int orgId = MountDataBaseManager.getInstance().getMount(getIntent().getIntExtra("mount_id", 0)).getOrgId();
        setTitle(member.getName());
        addText(member.getName());
        addText(member.getEmail());
        addText(member.getPhone());
        addButton(getString(R.string.delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogBuilder.create(LibMemberDetailActivity.this)
                        .setTitleText(getString(R.string.tip))
                        .setContentText(getString(R.string.delete) + " " + member.getName())
                        .setPositiveListener(new AlertDialogBuilder.ButtonListener() {
                            @Override
                            public void onButtonPressed(DialogInterface dialog) {
                                DialogUtils2.showProgressDialog(LibMemberDetailActivity.this, getString(R.string.tip_is_handling),
                                        CloudApi.getInstance().removeMemberAsync(orgId, String.valueOf(member.getMemberId()),
                                                LibMemberDetailActivity.this));
                            }
                        })
                        .setNegativeListener(null).build().show();
            }
        });
    }

    @Override
    protected void onReply(int requestCode, Object result) {
        if (checkResult(result, getString(R.string.tip_connect_server_failed))) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
