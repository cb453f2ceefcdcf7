package com.velvovik.cloud.activitys;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.velvovik.cloud.R;
import com.velvovik.cloud.adapter.MountPagerAdapter;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.library.activitys.BaseActivity;

/**
 * The members and the groups of a library ("mount_id"), on two pages.
 */
public class LibMemberActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager pager = new ViewPager(this);
        pager.setId(R.id.pager);
        setContentView(pager);
        CompareMount mount = MountDataBaseManager.getInstance().getMount(getIntent().getIntExtra("mount_id", 0));
        setTitle(mount.getLibraryName());
        String[] titles = new String[]{getString(R.string.file_member_select_title), getString(R.string.file_group_select_title)};
        pager.setAdapter(new MountPagerAdapter(getSupportFragmentManager(), titles, mount));
    }
}
