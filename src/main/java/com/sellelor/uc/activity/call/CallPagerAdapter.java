/*
 * Feeds a view pager a fixed list of fragments, using titleIds[i] as the string resource for page
 * i's tab title; the title array must have at least as many entries as there are fragments, or
 * getPageTitle throws for the extra pages.
 */
package com.sellelor.uc.activity.call;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class CallPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    private List<Fragment> fragments;

    private final Integer[] titleIds;

    public CallPagerAdapter(Context context, FragmentManager fm, @NonNull List<Fragment> fragments, @NonNull Integer[] titleIds) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
        this.titleIds = titleIds;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(titleIds[position]);
    }

}
