/*
 * Hosts a pager of member and group selection pages, built by FilePagerAdapter from the file in
 * the intent, with a search view in the action bar. Swiping and the tab indicator are turned off.
 * A page scroll state change updates the title and asks the current BaseSettingFragment to load.
 * Search text goes to the current fragment when it implements ContentCallback, and closing search
 * calls its releaseThumbnailLoaders.
 */
package com.velvovik.cloud.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.velvovik.cloud.R;
import com.velvovik.cloud.adapter.CustomViewPager;
import com.velvovik.cloud.adapter.FilePagerAdapter;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.fragment.BaseSettingFragment;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.fragment.ContentCallback;
import com.viewpagerindicator.TabPageTextIndicator;

public class PermissionSelectActivity extends BaseActivity implements ViewPager.OnPageChangeListener, SearchView.OnQueryTextListener {

    private CustomViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableProgressSpinner();
        // The theme must be set before super.onCreate creates the window, so the styled indicator
        // applies.
        setTheme(R.style.StyledIndicators);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_member_select);
        isMultiSelect();
    }

    private void isMultiSelect() {
        FileData fileData = getIntent().getParcelableExtra("filedata");
        String[] titles = getResources().getStringArray(R.array.member_page_tab_items);
        FilePagerAdapter pagerAdapter = new FilePagerAdapter(getSupportFragmentManager(), titles, fileData);
        pager = (CustomViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // Keeps up to two pages on each side alive while off screen.
        pager.setOffscreenPageLimit(2);

        TabPageTextIndicator indicatorTabPage = (TabPageTextIndicator) findViewById(R.id.indicator_top_text);
        indicatorTabPage.setViewPager(pager);
        indicatorTabPage.setOnPageChangeListener(this);

        // Sets the title from the current page, then hides the indicator and blocks swipes.
        releaseThumbnailLoaders();
        findViewById(R.id.indicator_top_text).setVisibility(View.GONE);
        pager.setHorizontalScrollEnable(false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Every page of the pager is cast to BaseSettingFragment here. The menu is rebuilt so the
        // search hint follows the page.
        releaseThumbnailLoaders();
        if (pager == null) {
            return;
        }
        Fragment fragment = getFragmentAt(pager.getCurrentItem());
        if (fragment != null) {
            ((BaseSettingFragment) fragment).loadIfNeeded();
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_permission_member_select, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.btn_permission_member_select_search);
        // Tab 0 gets the member search hint, and any other tab the group hint.
        setupSearchView(
                searchMenuItem,
                menu,
                getString(currentTab() == 0 ? R.string.yk_library_search_members_hint : R.string.yk_library_search_groups_hint),
                this,
                null);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Indices other than 0 and 1 leave the title unchanged.
     */
    private void adjustTitlePadding(int index) {
        if (index == 0) {
            setTitle(R.string.file_member_select_title);
        } else if (index == 1) {
            setTitle(R.string.file_group_select_title);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    private void releaseThumbnailLoaders() {
        if (pager != null)
            adjustTitlePadding(pager.getCurrentItem());
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    /**
     * Returns 0 when the menu is built before the pager exists.
     */
    private int currentTab() {
        if (pager != null) {
            return pager.getCurrentItem();
        } else {
            return 0;
        }
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Returns false so SearchView keeps its default handling.
        Fragment fragment = getFragmentAt(pager.getCurrentItem());
        if (fragment != null && fragment instanceof ContentCallback) {
            ((ContentCallback) fragment).onItemSelected(s);
        }
        return false;
    }

    @Override
    protected void onSearchVisibilityChanged(boolean visible) {
        if (!visible) {
            Fragment fragment = getFragmentAt(pager.getCurrentItem());
            if (fragment != null && fragment instanceof ContentCallback) {
                ((ContentCallback) fragment).releaseThumbnailLoaders();
            }
        }
    }

}
