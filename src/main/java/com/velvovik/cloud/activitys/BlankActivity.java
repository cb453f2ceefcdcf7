package com.velvovik.cloud.activitys;

import android.os.Bundle;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.EntData;

/**
 * The enterprise the account belongs to ("ent_data"): its name, the account's name in it and the
 * number of members.
 */
public class BlankActivity extends FormActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EntData ent = (EntData) getIntent().getSerializableExtra("ent_data");
        if (ent == null) {
            finish();
            return;
        }
        setTitle(ent.getEntName());
        addText(ent.getEntName());
        if (ent.getMemberName() != null) {
            addText(ent.getMemberName());
        }
        addText(getString(R.string.library_child_member_count, ent.getMemberCount()));
    }
}
