package com.velvovik.cloud.activitys;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.velvovik.cloud.R;
import com.velvovik.cloud.fragment.DepartmentFragment;
import com.velvovik.library.activitys.BaseActivity;

/**
 * The departments (groups) of an enterprise ("ent_id") to choose from.
 */
public class DepartmentSelectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout holder = new FrameLayout(this);
        holder.setId(R.id.fragment_holder);
        setContentView(holder);
        setTitle(getString(R.string.file_group_select_title));
        DepartmentFragment fragment = new DepartmentFragment();
        fragment.setArguments(getIntent().getIntExtra("ent_id", 0), 0);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment).commit();
    }
}
