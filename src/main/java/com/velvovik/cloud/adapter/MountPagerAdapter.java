/*
 * Builds a two-tab pager for one library (mount): a member page and a department page, each set up
 * from the mount's ids. The count and titles come from the titles array, and any other position
 * gets an empty Fragment.
 */
package com.velvovik.cloud.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.fragment.DepartmentFragment;
import com.velvovik.cloud.fragment.MemberFragment;

public class MountPagerAdapter extends FragmentPagerAdapter {
    private String[] titles;
    private CompareMount mount;

    public MountPagerAdapter(FragmentManager fm, String[] titles, CompareMount mount) {
        super(fm);
        this.titles = titles;
        this.mount = mount;
    }

    @Override
    public Fragment getItem(int pos) {
        Fragment fragment = null;
        switch (pos) {
            case 0:
                MemberFragment memberFragment = new MemberFragment();
                // The member page takes the mount id, then the enterprise id, then a fixed 0.
                memberFragment.setMountArgs(mount.getMountId(), mount.getEntId(), 0);
                fragment = memberFragment;
                break;
            case 1:
                DepartmentFragment departmentFragment = new DepartmentFragment();
                // The department page takes the ids in reverse order, enterprise id first and
                // mount id second. Swapping them would pass the wrong ids.
                departmentFragment.setArguments(mount.getEntId(), mount.getMountId());
                fragment = departmentFragment;
                break;
            default:
                fragment = new Fragment();
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
