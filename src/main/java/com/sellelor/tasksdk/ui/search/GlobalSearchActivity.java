/*
 * Runs a tabbed task search with two TaskSearchFragment pages, created as newInstance(false) and
 * newInstance(true), in a pager that only changes page through its tabs. The keyword comes from
 * the "tag" extra on the first or a later intent, or from typing in the search bar, and is pushed
 * to whichever page the adapter last recorded as primary. Fragments can read it back through
 * getKeyword and toggle the bar through setSearchEditable. The switch button opens a dialog whose
 * second action replaces this screen with MfSearchActivity.
 */
package com.sellelor.tasksdk.ui.search;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.ViewHelper;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.ui.view.GlobalSearchBar;
import com.sellelor.tasksdk.ui.view.NoScrollViewPager;
import com.sellelor.tasksdk.ui.view.SearchSwitchOptionDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class GlobalSearchActivity extends BaseActivity implements GlobalSearchBar.onDismissListener,
        GlobalSearchBar.onTextChangedListener, GlobalSearchBar.OnSwitchListener {

    /**
     * Set in onCreate before initViewPager because the adapter's title array reads it while being
     * constructed. It is cleared again in onDestroy.
     */
    private Context context;
    private GlobalSearchBar searchBar;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private TabLayout.Tab uncompleteTab;
    private TabLayout.Tab allTab;
    private SearchPagerAdapter pagerAdapter;
    /**
     * Latest search text, set from the "tag" extra or from the search bar.
     */
    private String keyword;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see this one rather than the
        // one that first started the activity.
        setIntent(intent);

        String tag = getIntent().getStringExtra("tag");
        if (tag != null) {
            keyword = tag;
            // This is null until the pager has set a primary page. In that case the keyword is
            // only stored and no search is started.
            TaskSearchFragment currentFragment = pagerAdapter.getCurrentFragment();
            if (currentFragment != null) {
                currentFragment.search(keyword);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_search_tab);
        AppLog.info(simpleName, "onCreate");

        // Must come before initViewPager, since SearchPagerAdapter's pageTitles initializer reads
        // this field.
        context = this;

        String tag = getIntent().getStringExtra("tag");
        if (tag != null) {
            keyword = tag;
        }

        // Runs before initSearchBar because the search bar callbacks use pagerAdapter.
        initViewPager();

        initSearchBar();
    }

    private void initViewPager() {
        viewPager = (NoScrollViewPager) findViewById(R.id.viewPager);

        // Swiping is disabled, so pages change only through the tabs.
        viewPager.setNoScroll(true);

        pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(0);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Builds one tab per adapter page, titled by getPageTitle. Tab 0 is therefore the
        // uncompleted list and tab 1 the full list.
        tabLayout.setupWithViewPager(viewPager);
        uncompleteTab = tabLayout.getTabAt(0);
        allTab = tabLayout.getTabAt(1);

        // Deferred to the UI message queue so it runs after onCreate finishes and the tab views
        // made by setupWithViewPager are already in the strip.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                setTabPadding(tabLayout, 15, 15);
            }
        });
    }

    private void initSearchBar() {
        searchBar = (GlobalSearchBar) findViewById(R.id.search_bar);
        searchBar.setSearchText(keyword);
        searchBar.setSearchTip(getString(R.string.ts_main_action_search_task_hint));
        searchBar.setBackIconVisible(false);
        ViewHelper.showSoftInput(context, searchBar.getEditText());

        searchBar.setOnDismissListener(this);
        searchBar.setOnTextChangedListener(this);
        searchBar.setOnSwitchListener(this);
    }

    @Override
    public void onDismissListener() {
        this.onBackPressed();
    }

    @Override
    public void onTextChanged(CharSequence keyword, int start, int before, int count) {
        // Only the primary fragment receives the new keyword here; the other page is not searched
        // on this change.
        this.keyword = keyword.toString();
        TaskSearchFragment currentFragment = pagerAdapter.getCurrentFragment();
        if (currentFragment != null) {
            currentFragment.search(this.keyword);
        }
    }

    @Override
    public void onSwitchListener(boolean switched) {
        // The first action does nothing. The second starts MfSearchActivity and finishes this
        // activity, so back does not return here.
        SearchSwitchOptionDialog searchSwitchOptionDialog = new SearchSwitchOptionDialog(context, 0, switched, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MfSearchActivity.class);
                startActivity(intent);

                finish();
            }
        });
        searchSwitchOptionDialog.show();
    }

    public String getKeyword() {
        return keyword;
    }

    public void setSearchEditable(boolean isEditable) {
        // The null check covers calls made before initSearchBar has assigned the bar.
        if (searchBar != null) {
            searchBar.setEditEnable(isEditable);
        }
    }

    public class SearchPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The order must match the fragments list: index 0 is the uncompleted title and index 1
         * the all-tasks title.
         */
        private String[] pageTitles = new String[]{GlobalSearchActivity.this.context.getString(R.string.ts_task_list_uncomplete),
                GlobalSearchActivity.this.context.getString(R.string.ts_task_list_all)};
        private List<Fragment> fragments;
        private TaskSearchFragment currentFragment;

        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);

            fragments = new ArrayList<>();
            // Both fragments are built eagerly and kept in the list, and getItem hands out these
            // same instances by position.
            fragments.add(TaskSearchFragment.newInstance(false));
            fragments.add(TaskSearchFragment.newInstance(true));
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // ViewPager calls this for the page it treats as current. Caching it lets search calls
            // reach that page. The cast holds because every page created here is a
            // TaskSearchFragment.
            currentFragment = (TaskSearchFragment) object;
            super.setPrimaryItem(container, position, object);
        }

        public TaskSearchFragment getCurrentFragment() {
            return currentFragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }
    }

    @Override
    protected void onDestroy() {
        AppLog.info(simpleName, "onDestroy");

        // Cleared before super.onDestroy; code that still reads context after this gets null.
        context = null;
        super.onDestroy();
    }

    /**
     * 设置tabLayout左右间距
     *
     * @param tabLayout tabLayout
     * @param left      左间距
     * @param right     右间距
     */
    public void setTabPadding(TabLayout tabLayout, int left, int right) {//dp
        // Reads the private tab strip field of TabLayout by reflection, so it depends on that
        // internal field name: "mTabStrip" in older support libraries, "slidingTabIndicator" from
        // support 28 on. dp values are converted with system metrics and truncated: 15dp at
        // density 2.0 gives 30px.
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            try {
                tabStrip = tabLayoutClass.getDeclaredField("slidingTabIndicator");
            } catch (NoSuchFieldException e2) {
                e2.printStackTrace();
            }
        }

        tabStrip.setAccessible(true);
        LinearLayout tabStripLayout = null;
        try {
            tabStripLayout = (LinearLayout) tabStrip.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        int dpLeft = (int)
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, left,
                        Resources.getSystem().getDisplayMetrics()
                );
        int dpRight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, right,
                Resources.getSystem().getDisplayMetrics()
        );

        // Each tab's layout params are replaced with zero-width, weight-1 params, so the tabs
        // share the strip width equally. With two tabs, each gets half the strip minus its own
        // left and right margins.
        for (int i = 0; i < tabStripLayout.getChildCount(); i++) {
            View tabView = tabStripLayout.getChildAt(i);

            //清除TabView内边距
            tabView.setPadding(0, 0, 0, 0);

            //设置tab的外边距
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = dpLeft;
            params.rightMargin = dpRight;
            tabView.setLayoutParams(params);

            tabView.invalidate();
        }
    }
}
