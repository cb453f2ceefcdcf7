/*
 * Runs the app's main screen, a four-tab pager for messages, library, contacts and settings,
 * though it first shows a progress layout while CompareService starts. onCreate handles launch
 * extras, starts the download and optional sync services, registers a broadcast receiver and then
 * starts CompareService. When ACTION_AUTHENTICATE_COMPLETE arrives, or handler message 1 runs,
 * resetMainView builds the real pager, forwards shared files and starts the overview bar login.
 * Later refresh broadcasts are routed to the page fragments, which are looked up by tag through
 * the static instance. That instance is set in onStart and cleared in onDestroy.
 */
package com.velvovik.cloud.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.adapter.IndicatorPagerAdapter;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.fragment.ContactPagerFragment;
import com.velvovik.cloud.fragment.BaseSettingFragment;
import com.velvovik.cloud.fragment.LibraryFragment;
import com.velvovik.cloud.fragment.MessageDialogFragment;
import com.velvovik.cloud.fragment.SettingFragment;
import com.velvovik.cloud.launch.AppOverviewBar;
import com.velvovik.cloud.net.BroadcastIntents;
import com.velvovik.cloud.net.DialogManager;
import com.velvovik.cloud.net.FileSyncManager;
import com.velvovik.cloud.notification.DownloadNotifier;
import com.velvovik.cloud.services.CompareService;
import com.velvovik.cloud.services.DownloadService;
import com.velvovik.cloud.services.SyncService;
import com.velvovik.cloud.views.SelectContainer;
import com.velvovik.library.data.Selectable;
import com.velvovik.library.util.DialogUtils2;
import com.velvovik.library.util.Logger2;
import com.viewpagerindicator.TabPageIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 主页面，包含消息、库、联系人和设置页面。
 */
public class MainActivity2 extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, SelectContainer.SelectDataSource<Selectable> {
    /**
     * Stays true for 2000 ms after the first back press. Handler message 0 sets it back to false.
     */
    boolean backPressedOnce;
    /**
     * Null until the first onStart and again after onDestroy. getFragmentAt and getInstance read
     * it.
     */
    private static MainActivity2 instance;

    /**
     * Bound to the main looper, so each message below runs on the UI thread.
     */
    private final Handler handler = new MainHandler(this);
    /**
     * Null until initMainLayout runs. getCurrentPage, selectPage and refreshCurrentTitle check it
     * first.
     */
    private ViewPager viewPager;
    /**
     * The contact pages keep their selection here. The main screen runs them in mode 0 (no
     * selection strip, role, group or file), so the other values are the empty defaults.
     */
    private ArrayList<Selectable> selectedItems = new ArrayList<>();

    /**
     * Holds the activity weakly, so a pending delayed message does not keep it reachable. Messages
     * arriving after it is collected are ignored.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<MainActivity2> activityRef;

        public MainHandler(MainActivity2 activity) {
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity2 activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        activity.backPressedOnce = false;
                        break;
                    case 1:
                        activity.resetMainView();
                        break;
                    case 5:
                        // Still null while the progress layout is showing. Tab 0's unread mark is
                        // on whenever DialogManager counts at least one dialog.
                        TabPageIndicator indicator = (TabPageIndicator) activity.findViewById(R.id.indicator);
                        if (indicator != null) {
                            indicator.setUnreadFlag(0, DialogManager.getInstance().countDialogs() > 0);
                        }
                        break;
                }
            }
        }
    }

    public void refreshUnreadFlag() {
        if (handler != null) {
            // Dropping a pending message 5 before sending a new one merges rapid calls into a
            // single indicator update.
            handler.removeMessages(5);
            handler.sendEmptyMessage(5);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the window is created with it.
        setTheme(R.style.IconTabStyledIndicators);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        handleNewsIntent(intent);
        handleYkpIntent(intent);
        startBackgroundServices();
        // This is a temporary layout. resetMainView later replaces it with activity_main, after
        // CompareService's ACTION_AUTHENTICATE_COMPLETE or message 1.
        setContentView(R.layout.activity_main_view_progress);
        setSupportActionBar((Toolbar) findViewById(R.id.my_awesome_toolbar));//自定义的toolbar
        // The receiver is registered before CompareService starts, so its authenticate-complete
        // broadcast is already being listened for.
        registerUpdateReceiver();
        startCompareService();
    }


//设置自定义标题
    @Override
    public void setTitle(CharSequence title) {
        // Only works after initMainLayout has installed the custom action bar view. The
        // framework's own title is hidden there.
        TextView view = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title_tv);
        view.setText(title);
    }


    /**
     * Can run more than once, once per authenticate broadcast or message 1. Each run inflates the
     * layout again and builds a new adapter.
     */
    private void resetMainView() {
        initMainLayout();
        uploadSharedFiles();

        // Posting to the drawer view delays the overview bar until the new layout is attached to
        // the window.
        findViewById(R.id.drawer_layout).post(new Runnable() {
            @Override
            public void run() {
                AppOverviewBar.getInstance().attachActivity(MainActivity2.this);
                AppOverviewBar.getInstance().startLogin();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        instance = this;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is consumed on key-up and routed to the double-press check instead of the default
        // finish.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * The first press shows a toast and schedules message 0 for 2000 ms later. For example, a
     * second press 1.5 s later finds the flag still true and finishes, while one at 2.5 s starts
     * the cycle again.
     */
    public void handleBackPress() {
        if (!backPressedOnce) {
            backPressedOnce = true;
            DialogUtils2.showToast(R.string.exit_with_twice_clicking_back_btn);
            this.handler.sendEmptyMessageDelayed(0, 2000L);
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        // Closing this screen also finishes StartActivity if it is still alive.
        if (StartActivity.getInstance() != null) {
            StartActivity.getInstance().finish();
        }
        super.finish();
    }
    @Override
    protected void onPause() {
        super.onPause();
        GKApplication.getInstance().activityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GKApplication.getInstance().activityResumed();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        GKApplication.killUnuseService();
        DownloadNotifier.cancelProgress();
        AppOverviewBar.hideOverview();
        // Clears the static reference so getFragmentAt stops returning this activity's fragments.
        if (instance != null) {
            instance = null;
        }
        unregisterUpdateReceiver();
    }

    /**
     * 请在收到 intent 中处理消息
     *
     * @return true 已经处理消息
     * false 没有处理消息
     */
    protected boolean handleChatsIntent(Intent intent) {
        // Returns has_chats whether or not an org id is present. A non-numeric org_id makes
        // Integer.parseInt throw NumberFormatException.
        boolean hasChats = intent.getBooleanExtra("has_chats", false);

        if (hasChats) {
            String org_id = intent.getStringExtra("org_id");

            if (!TextUtils.isEmpty(org_id)) {
                onOrgSelected(Integer.parseInt(org_id));
            }
        }

        return hasChats;
    }

    private void handleNewsIntent(Intent intent) {}

    protected void onOrgSelected(int orgId) {}

    private void uploadSharedFiles() {
        // When the application holds share URIs, opens FolderActivity in upload mode with them. It
        // then deletes the share data so a later resetMainView does not upload the same files
        // again.
        if (GKApplication.getInstance().getShareUris() != null) {
            Intent intent = new Intent(this, FolderActivity.class);
            intent.putExtra("folder_action", "upload_file");
            intent.putExtra("upload_uris", GKApplication.getInstance().getShareUris());
            startActivity(intent);
            GKApplication.getInstance().deleteShareData();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.action_bar_ll) {
            // The drop-down click is handled only while page 1 is showing.
            if (getCurrentPage() == 1) {
                View dropDownIv = v.findViewById(R.id.action_bar_drop_download_iv);
                handleDropDownClick(dropDownIv);
            }
        }
    }

    public static MainActivity2 getInstance() {
        return instance;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1010:
                if (resultCode == Activity.RESULT_OK) {
                    String fullPath = data
                            .getStringExtra("fullpath");
                    int mountId = data.getIntExtra("mount_id", 0);
                }
                return;
            case 1011:
                return;
            case 1013:
                if (resultCode == Activity.RESULT_OK) {
                    data.getStringExtra("remind_persons");
                }
                break;
        }
    }


    private void handleYkpIntent(Intent intent) {
        if (intent.getBooleanExtra("ykp_action", false)) {
            String open_fullpath = intent.getStringExtra("fullpath");

            // A missing mount_id reads as -1, and then nothing is checked.
            int mount_id = intent.getIntExtra("mount_id", -1);

            if (mount_id != -1 && open_fullpath != null) {
                // Folder paths are compared with a trailing slash. For example, "docs" becomes
                // "docs/", while an empty path stays empty.
                if (!open_fullpath.endsWith("/") && !open_fullpath.equals("")) {
                    open_fullpath += "/";
                }

                if (!FileSyncManager.getInstance().hasFile(open_fullpath, mount_id)) {
                    DialogUtils2.showToast(R.string.tip_file_not_exist);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger2.logWithTag("MainViewActivity", "new intent:" + intent);

        // The flags are checked in order and only the first match runs. back_message_view selects
        // page 0 only when refresh_view is absent. handleChatsIntent runs for every new intent.
        if (intent.getBooleanExtra("has_news", false)) {
            handleNewsIntent(intent);
        } else if (intent.getBooleanExtra("ykp_action", false)) {
            handleYkpIntent(intent);
        } else if (!intent.getBooleanExtra("refresh_view", false) && intent.getBooleanExtra("back_message_view", false)) {
            selectPage(0, false);
        }

        handleChatsIntent(intent);
        super.onNewIntent(intent);
    }

    private void startBackgroundServices() {
        Intent service = new Intent(this, DownloadService.class);

        // From API 26 the services are started with startForegroundService.
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(service);
        } else {
            startService(service);
        }

        // SyncService starts only when YKConfig reports syncing enabled.
        if (YKConfig.isSynced(this)) {
            Intent uploadService = new Intent(this, SyncService.class);
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(uploadService);
            } else {
                startService(uploadService);
            }
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
//当主页面的新页面被选中时响应
    @Override
    public void onPageSelected(int position) {
        setTitleForPage(position);
        // Uses viewPager.getCurrentItem(), not position, to build the tag. Every page fragment is
        // cast to BaseSettingFragment, so each must be one.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + viewPager.getCurrentItem());
        if (fragment != null) {
            ((BaseSettingFragment)fragment).loadIfNeeded();
        }

        View actionBarView = getSupportActionBar().getCustomView();
        View dropDownIv = actionBarView.findViewById(R.id.action_bar_drop_download_iv);
        // The drop-down arrow shows on pages 0 and 1 and is removed from layout on the others.
        if (position == 1 || position == 0) {
            dropDownIv.setVisibility(View.VISIBLE);
        } else {
            dropDownIv.setVisibility(View.GONE);
        }
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void selectPage(int page, boolean forceSelected) {
        if (viewPager != null) {
            // ViewPager does not report reselecting the current page, so forceSelected calls
            // onPageSelected directly to reload and retitle it.
            if (page == getCurrentPage() && forceSelected) {
                onPageSelected(page);
            }

            viewPager.setCurrentItem(page, false); // always no smooth scroll
        }
    }

    private void refreshCurrentTitle() {
        if (viewPager != null) {
            setTitleForPage(viewPager.getCurrentItem());
        }
    }

    private int getCurrentPage() {
        // Returns 0 while the pager does not exist yet.
        return viewPager != null ? viewPager.getCurrentItem() : 0;
    }

    private void setTitleForPage(int position) {
        // The title array is indexed by page, so it needs one entry per tab.
        String[] titles = getResources().getStringArray(R.array.main_view_page_tab_items);
        setTitle(titles[position]);
    }

    private void initMainLayout() {
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.my_awesome_toolbar));
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setCustomView(R.layout.action_title_layout);
        getSupportActionBar().getCustomView().findViewById(R.id.action_bar_ll).setOnClickListener(this);

        String[] titles = getResources().getStringArray(R.array.main_view_page_tab_items);
        // The icon order matches the titles. The receiver relies on the same indices: 0 messages,
        // 1 library, 2 contacts, 3 settings.
        int[] icons = new int[]{ R.drawable.tab_message_selector, R.drawable.tab_lib_selector,  R.drawable.tab_contact_selector, R.drawable.tab_setting_selector};

        IndicatorPagerAdapter pagerAdapter = new IndicatorPagerAdapter(getSupportFragmentManager(), titles, icons);

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 4 keeps every tab's fragment alive, so getFragmentAt can find pages that are
        // not visible.
        viewPager.setOffscreenPageLimit(4);

        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        // The page listener is set on the indicator rather than the pager.
        indicator.setOnPageChangeListener(this);
        indicator.setWithAnimation(false);
        indicator.setUnreadFlag(0, DialogManager.getInstance().countDialogs() > 0);

        refreshCurrentTitle();
        supportInvalidateOptionsMenu();
    }

    /**
     * Returns null, after logging, when there is no live instance or no fragment has that index's
     * switcher tag.
     */
    public static Fragment getFragmentAt(int position) {
        if (MainActivity2.instance != null) {
            Fragment fragment = instance.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
            if (fragment != null) {
                return fragment;
            }
        }
        // Logs the page index so a lookup that returned null can be traced.
        Logger2.log(MainActivity2.class.getSimpleName() + "getCurrentFragment instance get null,page index" + position);
        return null;
    }

    private void handleDropDownClick(View dropDownIv) {}

    @Override
    public ArrayList<Selectable> getItems() {
        return selectedItems;
    }

    @Override
    public void setItems(ArrayList<Selectable> items) {
        // Replaces the list reference rather than copying its items.
        selectedItems = items;
    }

    @Override
    public void addListener(SelectContainer.ItemSelectListener itemSelectListener, String name) {}

    @Override
    public int getTotalCount() {
        return 0;
    }

    @Override
    public int getFirstIndex() {
        return -1;
    }

    @Override
    public int getLastIndex() {
        return 0;
    }

    @Override
    public ArrayList<MemberData> getMembers() {
        return new ArrayList<>();
    }

    @Override
    public FileData getFile() {
        return null;
    }

    private void startCompareService() {
        // The is_login extra from the launching intent is passed on to CompareService unchanged.
        boolean isLogin = getIntent().getBooleanExtra("is_login", false);
        Intent compareService = new Intent(MainActivity2.this, CompareService.class);
        compareService.putExtra("is_login", isLogin);
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(compareService);
        } else {
            startService(compareService);
        }
    }

    private BroadcastReceiver updateReceiver;
    private void registerUpdateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastIntents.ACTION_AUTHENTICATE_COMPLETE);filter.addAction(BroadcastIntents.ACTION_REFRESH_DIALOG);
        filter.addAction(BroadcastIntents.ACTION_REFRESH_LIBRARY);filter.addAction(BroadcastIntents.ACTION_REFRESH_SETTING);
        filter.addAction(BroadcastIntents.ACTION_REFRESH_CONTACT);
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Fragment fragment = null;
                // Authentication complete swaps in the main layout. Each refresh action goes to
                // its page's fragment and is skipped if that fragment does not exist.
                if (intent.getAction().equals(BroadcastIntents.ACTION_AUTHENTICATE_COMPLETE)) {
                    resetMainView();
                } else if (intent.getAction().equals(BroadcastIntents.ACTION_REFRESH_DIALOG)) {
                    fragment = getFragmentAt(0);
                    if (fragment != null) {
                        ((MessageDialogFragment)fragment).refreshData();
                    }
                } else if (intent.getAction().equals(BroadcastIntents.ACTION_REFRESH_LIBRARY)) {
                    fragment = getFragmentAt(1);
                    if (fragment != null) {
                        // extra_local_page_refresh picks refreshData, and otherwise refreshAsync
                        // is used.
                        if (intent.getBooleanExtra("extra_local_page_refresh", false)) {
                            ((LibraryFragment)fragment).refreshData();
                        } else {
                            ((LibraryFragment)fragment).refreshAsync();
                        }
                    }
                } else if (intent.getAction().equals(BroadcastIntents.ACTION_REFRESH_SETTING)) {
                    int currentPage = getCurrentPage();
                    fragment = getFragmentAt(3);
                    if (fragment != null) {
                        // A visible settings page refreshes at once. Otherwise its loaded state is
                        // reset, and onPageSelected calls loadIfNeeded when the tab is shown.
                        if (currentPage == 3) {
                            ((SettingFragment)fragment).refreshData();
                        } else {
                            ((SettingFragment)fragment).resetLoadedState();
                        }
                    }
                }else if (intent.getAction().equals(BroadcastIntents.ACTION_REFRESH_CONTACT)) {
                    fragment = getFragmentAt(2);
                    if (fragment != null) {
                        ((ContactPagerFragment)fragment).refreshData();
                    }
                }
            }
        };
        registerReceiver(updateReceiver, filter);
    }

    private void unregisterUpdateReceiver(){
        // The null check and reset make a second call a no-op.
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
    }
}
