/*
 * Feeds the app's four main tabs to a ViewPager and an icon page indicator. Titles and icons come
 * from parallel arrays indexed by position, and getCount follows the titles array, so iconResIds
 * must be at least as long. Pages past position 3 are empty Fragments.
 */
package com.velvovik.cloud.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velvovik.cloud.R;
import com.velvovik.cloud.fragment.ContactPagerFragment;
import com.velvovik.cloud.fragment.LibraryFragment;
import com.velvovik.cloud.fragment.MessageDialogFragment;
import com.velvovik.cloud.fragment.SettingFragment;
import com.viewpagerindicator.IconPagerAdapter;

public class IndicatorPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

    private String[] titles;
    private int[] iconResIds;
    private FragmentManager fragmentManager;

    public IndicatorPagerAdapter(FragmentManager fm, String[] titles, int[] iconResIds) {
        super(fm);
        this.titles = titles;
        this.iconResIds = iconResIds;
        this.fragmentManager = fm;
    }

    @Override
    public Fragment getItem(int pos) {
        // Before building a page, it looks in the FragmentManager for one stored under the tag
        // FragmentPagerAdapter gives its pages: "android:switcher:" plus the pager's view id plus
        // the position. This only matches when the pager's id is R.id.pager; for example, tab 2 is
        // found as "android:switcher:" + R.id.pager + ":2".
        Fragment fragment = fragmentManager.findFragmentByTag("android:switcher:" + R.id.pager + ":" + pos);
        if (null != fragment) {
            return fragment;
        }
        switch (pos) {
            case 0:
                fragment = new MessageDialogFragment();
                break;
            case 1:
                fragment = new LibraryFragment();
                break;
            case 2:
                fragment = new ContactPagerFragment();
                break;
            case 3:
                fragment = new SettingFragment();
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
    public int getIconResId(int position) {
        return iconResIds[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
