package com.velvovik.cloud.activitys;

import android.os.Bundle;

import com.velvovik.cloud.data.MemberData;

/**
 * A colleague of an enterprise ("member_data", "ent_id"): name, mail and phone.
 */
public class MemberDetailActivity extends FormActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MemberData member = getIntent().getParcelableExtra("member_data");
        if (member == null) {
            finish();
            return;
        }
        setTitle(member.getName());
        addText(member.getName());
        addText(member.getEmail());
        addText(member.getPhone());
    }
}
