package com.velvovik.cloud.activitys;

import android.os.Bundle;
import android.view.View;

import com.velvovik.cloud.R;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.library.util.DialogUtils2;

/**
 * Removes a member from the enterprise ("member_data") and hands the member's files over to the
 * signed-in account (/1/contact/... remove with to_id).
 */
public class TransferMemberActivity extends FormActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final MemberData member = getIntent().getParcelableExtra("member_data");
        if (member == null) {
            finish();
            return;
        }
        setTitle(member.getName());
        addText(member.getName() + "  " + member.getEmail());
        addButton(getString(R.string.delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils2.showProgressDialog(TransferMemberActivity.this, getString(R.string.tip_is_handling),
                        CloudApi.getInstance().removeEntMemberAsync(member.getEntId(), String.valueOf(member.getMemberId()),
                                CloudApi.getInstance().getMemberId(), TransferMemberActivity.this));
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
