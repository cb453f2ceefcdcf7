/*
 * Hosts the SDK's main screen: a toolbar with search and add actions over a ViewPager that holds
 * one MfListFragment. It registers with TaskSdkManager for integer callbacks in onCreate and
 * removes itself in onDestroy. Those callbacks switch the title between the syncing text and the
 * normal title. After setup it may open the first-use guide on top.
 */
package com.sellelor.tasksdk.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sellelor.base.local.AppContext;
import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.TaskSdkInitializer;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.callback.IntCallbacks;
import com.sellelor.tasksdk.ui.manifest.MfFirstUseGuideActivity;
import com.sellelor.tasksdk.ui.manifest.MfListFragment;
import com.sellelor.tasksdk.ui.search.GlobalSearchActivity;

/**
 * The add action reaches the list fragment through pagerAdapter, so initViewPager must run before
 * any menu click.
 */
public class MainActivity extends BaseActivity implements IntCallbacks.IntAllCallbacks, MfListFragment.OnFragmentInteractionListener {

  private static final String TAG = MainActivity.class.getSimpleName();

  /**
   * Set in onCreate before the pager is built. The inner adapter uses it for tab titles.
   */
  private Context context;

  private TextView titleText;
  private ViewPager viewPager;
  private MainPagerAdapter pagerAdapter;
  private TabLayout tabLayout;
  /**
   * Assigned only at its declaration, so the add dialog receives 0.
   */
  private int selectedMfId = 0;
  private boolean hideHomeUp = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    AppLog.debug(TAG, "onCreate");
    // Read before super.onCreate. A missing extra counts as false, which makes hideHomeUp true.
    hideHomeUp = !getIntent().getBooleanExtra("extra_is_show_main", false);
    super.onCreate(savedInstanceState);

    setContentView(R.layout.ts_main);
    context = this;
    initToolbar();
    initViewPager();

    // Register sync listener
    registerSyncListener();

    // Show first use guide page
    showFirstUseGuide();
  }

  private void initToolbar() {
    Toolbar mToolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
    setSupportActionBar(mToolbar);
    ActionBar ab = getSupportActionBar();
    // The up arrow is switched off explicitly only when hideHomeUp is false, meaning the extra was
    // true. Otherwise the action bar keeps its default.
    if (ab != null && !hideHomeUp) {
      ab.setDisplayHomeAsUpEnabled(false);
    }
    titleText = (TextView) mToolbar.findViewById(R.id.ts_common_title_tv);
    mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        // Search opens GlobalSearchActivity.
        if (itemId == R.id.ts_main_menu_search) {
          Intent intent = new Intent(context, GlobalSearchActivity.class);
          startActivity(intent);
        } else if (itemId == R.id.ts_main_menu_add) {
          // getItem returns the adapter's single fragment instance, the one built in its
          // constructor.
          Fragment fragment = pagerAdapter.getItem(0);
          if (fragment instanceof MfListFragment) {
            MfListFragment mfFragment = (MfListFragment) fragment;
            mfFragment.showCreateDialog(context, selectedMfId);
          }
        } else {
          AppLog.warn(TAG, "unknown click item uid:%d, title:%s", itemId, item.getTitle());
        }
        // Returns true for every item, including unknown ones, so the click is always consumed.
        return true;
      }
    });
  }

  private void initViewPager() {
    tabLayout = (TabLayout) findViewById(R.id.ts_common_tab_bar);
    pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
    // The tab bar is hidden whether or not simple mode is on.
    tabLayout.setVisibility(View.GONE);
    if (AppContext.isSimpleMode(this)) {
      tabLayout.setVisibility(View.GONE);
    }
    // With count 1, only position 0 exists, so only one page is ever shown.
    pagerAdapter.setCount(1);
    viewPager = (ViewPager) findViewById(R.id.ts_common_container);
    viewPager.setOffscreenPageLimit(1);
    viewPager.setAdapter(pagerAdapter);

    TabLayout mTabLayout = (TabLayout) findViewById(R.id.ts_common_tab_bar);
    // Tab labels come from MainPagerAdapter.getPageTitle, so only the first title is used at count
    // 1.
    mTabLayout.setupWithViewPager(viewPager);
  }

  private void showFirstUseGuide() {
    // The guide opens above this activity, which stays in the back stack beneath it.
    if (TaskSdkInitializer.isFirstUseGuideNeeded(this)) {
      Intent intent = new Intent(MainActivity.this, MfFirstUseGuideActivity.class);
      startActivity(intent);
    }
  }

  // Register sync listener
  private void registerSyncListener() {
    TaskSdkManager.getInstance().addCallbackListener(MainActivity.this);
  }

  private void unregisterSyncListener() {
    TaskSdkManager.getInstance().removeCallbackListener(MainActivity.this);
  }

  @Override
  public void onIntCountResult(int i, ReturnData<Integer> returnData) {
    AppLog.debug(TAG, "callId = %d, sync down over", i);
    titleText.setText(R.string.ts_main_ui_title);
  }

  @Override
  public void onIntFlagResult(int i, boolean b) {
    // Only true switches to the syncing title. False leaves the current title unchanged.
    if (b) {
      titleText.setText(R.string.ts_main_ui_syncing_title);
      AppLog.debug(TAG, "callId = %d, start syncing down", i);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.ts_menu_main, menu);
    return true;
  }

  @Override
  protected void onDestroy() {
    AppLog.info(TAG, "onDestroy");
    // Removes the callback before destruction so TaskSdkManager no longer calls into a finished
    // activity.
    unregisterSyncListener();
    super.onDestroy();
  }

  @Override
  public void onIntRawResult(int i, ReturnData returnData) {

  }

  @Override
  public void onIntRawError(int i, ReturnData returnData) {

  }

  /**
   * Inner and non-static so getPageTitle can read the outer context.
   */
  public class MainPagerAdapter extends FragmentPagerAdapter {

    private int pageCount = 1;
    private MfListFragment mfFragment = null;

    public MainPagerAdapter(FragmentManager fm) {
      super(fm);
      // Created once here. Every index receives this same instance, and at count 1 only index 0 is
      // requested.
      mfFragment = new MfListFragment();
    }

    @Override
    public Fragment getItem(int index) {
      return mfFragment;
    }

    public void setCount(int count) {
      pageCount = count;
    }

    @Override
    public int getCount() {
      return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // Titles exist for positions 0 to 2, and any other position gets null.
      switch (position) {
        case 0:
          return context.getString(R.string.ts_main_tab_mf_title);
        case 1:
          return context.getString(R.string.ts_main_tab_member_title);
        case 2:
          return context.getString(R.string.ts_main_tab_time_title);
        default:
          return null;
      }
    }
  }
}
