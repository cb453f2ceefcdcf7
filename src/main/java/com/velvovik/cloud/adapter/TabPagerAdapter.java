/*
 * Serves a two-tab pager of a member list and an enterprise list, both set up from the mode and
 * library id given at construction. The titles array sets the tab count and labels.
 */
package com.velvovik.cloud.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velvovik.cloud.fragment.EntListFragment;
import com.velvovik.cloud.fragment.MemberListFragment;

/**
 * Only positions 0 and 1 get real pages, and each receives the same mode and id. Any other
 * position, up to titles.length, gets an empty Fragment.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private String[] titles;
    private int mode = 0;
    private int extra;

    public TabPagerAdapter(FragmentManager fm, String[] titles, int mode, int libId) {
        super(fm);
        this.titles = titles;
        this.mode = mode;
        // The library id is kept as extra and passed unchanged to each page.
        this.extra = libId;
    }

    @Override
    public Fragment getItem(int pos) {
        Fragment fragment = null;
        // A new fragment is made on each call. FragmentPagerAdapter only calls getItem when it
        // does not already hold a page for that position.
        switch (pos) {
            case 0:
                MemberListFragment memberListFragment = new MemberListFragment();
                memberListFragment.setArguments(mode, extra);
                fragment = memberListFragment;
                break;
            case 1:
                EntListFragment entListFragment = new EntListFragment();
                entListFragment.setArguments(mode, extra);
                fragment = entListFragment;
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
