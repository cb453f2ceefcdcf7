package com.velvovik.cloud.activitys;

import android.os.Bundle;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.GroupData;

/**
 * A group of a library ("group_data", "mount_id"): its name and member count.
 */
public class GroupDetailActivity extends FormActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GroupData group = getIntent().getParcelableExtra("group_data");
        if (group == null) {
            finish();
            return;
        }
        setTitle(group.getName());
        addText(group.getName());
        addText(getString(R.string.library_child_member_count, group.getMemberCount()));
    }
}
