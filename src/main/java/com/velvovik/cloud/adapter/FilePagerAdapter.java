/*
 * Supplies a two-tab pager of a member list and a department list for one file, with the page
 * count and titles taken from the titles array. Each page is built in getItem and handed the same
 * FileData through its arguments.
 */
package com.velvovik.cloud.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.fragment.DepartmentListFragment;
import com.velvovik.cloud.fragment.MemberListFragment2;

public class FilePagerAdapter extends FragmentPagerAdapter{
    private String[] titles;
    private FileData file;

    public FilePagerAdapter(FragmentManager fm, String[] titles, FileData file) {
        super(fm);
        this.titles = titles;
        this.file = file;
    }

    @Override
    public Fragment getItem(int pos) {
        Fragment fragment = null;
        switch (pos) {
            case 0:
                fragment = new MemberListFragment2();
                break;
            case 1:
                fragment = new DepartmentListFragment();
                break;
            default:
                fragment = new Fragment();
                break;
        }
        // Every page gets the FileData under the key "filedata", including the plain Fragment used
        // past position 1, so both list fragments must read it from that key.
        Bundle bundle = new Bundle();
        bundle.putParcelable("filedata",this.file);
        fragment.setArguments(bundle);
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
