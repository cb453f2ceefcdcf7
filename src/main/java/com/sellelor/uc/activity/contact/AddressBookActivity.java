/*
 * Shows the user's contact list with a header of shortcut rows (discussion groups, my department,
 * organization tree, phone book, broadcast), a pull-to-refresh list with swipe-to-delete, and an
 * alphabetic side bar that jumps to sections. onCreate builds the views, attaches the adapter and
 * starts an initial LoadContacterTask, then wires listeners and registers broadcast receivers;
 * listeners and tasks depend on views and the adapter created earlier. Rows always come from the
 * shared ContacterCache: background tasks sync or remove entries there, and refreshContacters
 * copies the cache into the adapter, requests presence for every listed id and toggles the empty
 * view. Presence callbacks, broadcasts and resumes all lead back into that refresh path, while
 * hiddenBar's visibility serves as a gate that blocks navigation once a search has been opened.
 */
package com.sellelor.uc.activity.contact;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.external.pulltorefresh.library.PullToRefreshBase;
import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.external.swipe.listview.SwipeMenu;
import com.sellelor.external.swipe.listview.SwipeMenuListView;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.search.SearchFromAddressBook;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromStartChat;
import com.sellelor.uc.adapter.ContacterAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.presence.PresenceManager;
import com.sellelor.uc.base.presence.PresenceManager.PresenceInfo;
import com.sellelor.uc.base.presence.PresenceManager.PresenceListener;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DeleteSwipeMenuCreator;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.PermissionUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.call.CallManager;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Department;
import com.sellelor.uc.biz.contact.PhoneBookManager;
import com.sellelor.uc.biz.settings.UserInfo;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own click, item-click and presence listener, so this one instance is registered with
 * the views and with PresenceManager, and onDestroy removes it from PresenceManager.
 */
public class AddressBookActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        PresenceListener {
    private static final String TAG = AddressBookActivity.class.getSimpleName();

    /**
     * Set to this in onCreate and cleared in onDestroy; both async tasks check it for null to tell
     * that the activity is gone before touching the UI.
     */
    private Context context;

    /***********联系人列表顶部布局-start********************/
    private EditText searchEdit;
    /**
     * Navigation gate: the search click hides it, and every shortcut and list-item handler returns
     * early while it is GONE; onResume and pull-to-refresh make it VISIBLE again.
     */
    public LinearLayout hiddenBar;
    /**
     * Third child of the list header; refreshContacters shows it only when the adapter has
     * contacts and swaps it with emptyDescView otherwise.
     */
    private LinearLayout contentLayout;
    /**
     * Its measured height sets the side bar's top edge on each pre-draw pass.
     */
    private LinearLayout heightCalcView;
    /**
     * Shortcut rows from the header's second child; initViews hides or shows some of them
     * according to the current user's config.
     */
    private RelativeLayout orgTreeArea, multiChatArea, myDeptArea, phoneContacterArea, ibroadcastArea;
    private LinearLayout searchArea;
    private View emptyDescView;
    /*********************end************/

    private PullToRefreshListView pullToRefreshListView;
    private SwipeMenuListView listView;
    private ContacterAdapter adapter;

    private SideBar sideBar;
    private ImageView optionButton;
    private BroadcastReceiver receiver;
    /**
     * Read from the launch intent's extra_is_show_main; when true the back button is hidden and
     * sliding-finish gestures are turned off.
     */
    private boolean showMainFlag;
    /**
     * Load modes for LoadContacterTask: initType goes through the cache state checks, refreshType
     * always syncs from the server and reports the result by toast.
     */
    private final int initType = 0;
    private final int refreshType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up every control with findViewById.
        setContentView(R.layout.addressbook_contacter);
        context = this;
        // Order matters: initAdapter needs listView from initViews, and initListeners registers
        // the adapter as scroll listener, so it must run after initAdapter.
        initViews();
        initAdapter();
        initListeners();
        registerReceiver();
    }

    /**
     * 初始化UI控件
     */
    private void initViews() {
        showMainFlag = getIntent().getBooleanExtra("extra_is_show_main", false);

        optionButton = findViewById(R.id.common_option_btn);
        TextView titleView = findViewById(R.id.common_title_tv);
        titleView.setText(R.string.home_addressbook_label);
        ImageView btn_back = findViewById(R.id.common_back_btn);
        btn_back.setVisibility(showMainFlag ? View.GONE : View.VISIBLE);
        btn_back.setOnClickListener(this);

        //**************PullToRefreshListView*****************************/
        pullToRefreshListView = findViewById(R.id.addressbook_contacter_list_view);
        // Only pulling down from the top of the list triggers a refresh.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The cast relies on the layout supplying a SwipeMenuListView as the refreshable view.
        listView = (SwipeMenuListView) pullToRefreshListView.getRefreshableView();

        // The header is inflated without a parent and added later with addHeaderView; its children
        // are read by index: 0 is the search area, 1 the shortcut rows, 2 the content block.
        LinearLayout headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.address_book_header, null);
        searchArea = (LinearLayout) headerView.getChildAt(0);
        hiddenBar = searchArea.findViewById(R.id.hidden_bar);
        heightCalcView = searchArea.findViewById(R.id.calculate_view_height);
        searchEdit = searchArea.findViewById(R.id.common_search_btn);
        // TYPE_NULL keeps the soft keyboard closed, so the field behaves as a button that opens
        // the separate search screen.
        searchEdit.setInputType(InputType.TYPE_NULL);

        LinearLayout areaView = (LinearLayout) headerView.getChildAt(1);
        multiChatArea = areaView.findViewById(R.id.multi_chat_area);
        myDeptArea = areaView.findViewById(R.id.my_dept_area);
        orgTreeArea = areaView.findViewById(R.id.org_tree_area);
        phoneContacterArea = areaView.findViewById(R.id.phone_contacter_rl);
        ibroadcastArea = areaView.findViewById(R.id.ibroadcast_rl);

        UserInfo user = MyApplication.getInstance().getCurrentUser();
        // All three flags stay false when there is no current user or config, which leaves the
        // start-chat button hidden and shows the phone-book row only if calling is available.
        boolean contacter_sync = false, contacter_local = false, contacter_merge = false;
        if (user != null && user.config != null) {
            contacter_merge = user.config.isChatEnabled();
            // 模块权限控制
            if (contacter_merge) {
                // With chat enabled the title-bar option button becomes the start-chat entry
                // handled in onClick; otherwise the discussion-group row and its divider are
                // hidden.
                optionButton.setImageResource(R.drawable.btn_start_chat);
                optionButton.setVisibility(View.VISIBLE);
            }
            else {
                multiChatArea.setVisibility(View.GONE);
                areaView.findViewById(R.id.line1).setVisibility(View.GONE);
            }

            // iBroadcast权限
            boolean boolSysIBroadcast = user.config.hasIBroadcastPermission();
            // The broadcast row and its divider are only ever made visible here, so they keep the
            // layout's default state when the permission is absent.
            if (boolSysIBroadcast) {
                areaView.findViewById(R.id.line4).setVisibility(View.VISIBLE);
                ibroadcastArea.setVisibility(View.VISIBLE);
            }
            contacter_sync = user.config.isContacterSyncEnabled();
            contacter_local = user.config.isPhoneBookEnabled();
        }
        // The phone-book row appears when calling is available, or when both contact sync and the
        // local phone book are enabled; for example, sync on and phone book off without calling
        // leaves it hidden.
        if (CallManager.getInstance().isAvailable() || (contacter_sync && contacter_local)) {
            phoneContacterArea.setVisibility(View.VISIBLE);
        }
        contentLayout = (LinearLayout) headerView.getChildAt(2);
        emptyDescView = findViewById(R.id.list_none_desc_tv);
        // The header shifts list positions by getHeaderViewsCount, which the side-bar handler adds
        // back when selecting a row.
        listView.addHeaderView(headerView);

        sideBar = (SideBar) findViewById(R.id.common_sidebar);
        TextView dialog = (TextView) findViewById(R.id.common_sidebar_dialog);
        sideBar.setTextView(dialog);
        // Stays hidden until updateSideBarVisibility finds at least one adapter item.
        sideBar.setVisibility(View.GONE);
    }

    /**
     * Attaches the adapter and swipe-delete menu, then starts the initial load on the shared
     * thread pool and lets PhoneBookManager decide whether a phone-book sync is needed.
     */
    private void initAdapter() {
        adapter = new ContacterAdapter(this);
        listView.setAdapter(adapter);

        /*===init listView===*/
        DeleteSwipeMenuCreator creator = new DeleteSwipeMenuCreator(context);
        listView.setMenuCreator(creator);

        /*===init data===*/
        new LoadContacterTask(initType).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        PhoneBookManager.getInstance().syncContactersIfNeeded();
    }

    /**
     * 初始化UI事件监听器
     */
    private void initListeners() {
        // The option and back buttons share the activity's onClick switch.
        optionButton.setOnClickListener(this);

        /*===Search===*/
        View.OnClickListener searchClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the search bar and the read-only edit text route here; hiding hiddenBar
                // first blocks the header rows and list items until onResume shows it again.
                switch (v.getId()) {
                    case R.id.common_search_bar:
                    case R.id.common_search_btn:
                        LogUtil.debug(TAG, "searchBar->onClick");
                        hiddenBar.setVisibility(View.GONE);
                        IntentUtil.openSearch(context, new SearchFromAddressBook());
                        break;
                }
            }
        };
        searchArea.setOnClickListener(searchClickListener);
        searchEdit.setOnClickListener(searchClickListener);

        listView.setOnItemClickListener(this);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Swipe-menu index 0 removes the contact at that position; other indexes do
                // nothing.
                switch (index) {
                    case 0:
                        deleteContacter(position);
                        break;
                    default:
                        break;
                }

                return false;
            }
        });

        /*===群聊===*/
        multiChatArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.debug(TAG, "multiChatBar->onClick");
                // Ignores taps while the navigation gate is closed.
                if (hiddenBar.getVisibility() == View.GONE) {
                    return;
                }
                Intent intent_multi = new Intent(context, DiscussionListActivity.class);
                intent_multi.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent_multi);
            }
        });

        /*===我的部门===*/
        myDeptArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.debug(TAG, "myDeptBar->onClick");
                if (hiddenBar.getVisibility() == View.GONE) {
                    return;
                }

                // The current user's deptId is passed as the organization to open, together with
                // the only_show_mydept flag.
                UserInfo user = MyApplication.getInstance().getCurrentUser();
                Intent intent = new Intent(context, OrganizationActivity.class);
                intent.putExtra("extra_organization_id", user.deptId);
                intent.putExtra("only_show_mydept", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        /*===组织架构===*/
        orgTreeArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.debug(TAG, "orgTreeBar->onClick");
                if (hiddenBar.getVisibility() == View.GONE) {
                    return;
                }
                Intent intent_org = new Intent(context, OrganizationActivity.class);
                intent_org.putExtra("is_first_page", true);
                intent_org.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // 传递导航数据
                MyApplication.getInstance().pushToCache("extra_navigation_entity", buildRootDepartments());
                startActivity(intent_org);
            }
        });

        /*===手机联系人===*/
        phoneContacterArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When hosted inside MainActivity the permission request is bound to the parent
                // activity, otherwise to this one.
                Activity activity = (getParent() instanceof MainActivity) ? getParent() : AddressBookActivity.this;
                // All three contact permissions are requested together; the consumer gets a single
                // boolean that is true only when every one was granted.
                new com.tbruyelle.rxpermissions2.RxPermissions(activity).request(Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    // The gate is checked after the permission result arrives, not
                                    // before the request is made.
                                    if (hiddenBar.getVisibility() == View.GONE) {
                                        return;
                                    }
                                    Intent intent = new Intent(context, PhoneBookActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                }
                                else {
                                    LogUtil.warn(TAG, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.CONTACTS)");
                                    // A refusal shows the shared denied toast instead of opening
                                    // the phone book.
                                    PermissionUtil.showDeniedToast(4);
                                }
                            }
                        });
            }
        });

        /*===iBroadcast===*/
        ibroadcastArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hiddenBar.getVisibility() == View.GONE) {
                    return;
                }
                Intent intent = new Intent(context, IBroadActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        // The adapter also receives the list's scroll events.
        pullToRefreshListView.setOnScrollListener(adapter);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                // Pulling down reopens the navigation gate and stamps the last-update label with
                // the current abbreviated date and time before starting a refreshType load.
                hiddenBar.setVisibility(View.VISIBLE);
                String label =
                        DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        String.format(getString(R.string.pulltorefresh_last_update_time), label));

                // The side bar reflects the item count from before the sync; onPostExecute updates
                // it again when the refresh succeeds.
                updateSideBarVisibility();
                new LoadContacterTask(refreshType).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
            }
        });

        // Pre-draw runs before every frame, so the side bar's top follows the header height as it
        // changes; returning true lets drawing go on.
        heightCalcView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                sideBar.setTop(heightCalcView.getMeasuredHeight());
                return true;
            }
        });
        sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // An empty letter scrolls to the top; otherwise the adapter maps the first
                // character to its first row, and the header count is added because adapter
                // positions exclude it, e.g. row 5 with one header selects list row 6. A result of
                // -1 leaves the list where it is.
                if (s.length() > 0) {
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        listView.setSelection(position + listView.getHeaderViewsCount());
                    }
                }
                else {
                    listView.setSelection(0);
                }
            }
        });

        // refreshContacters calls addListener again on every refresh; onDestroy removes the
        // listener.
        PresenceManager.getInstance().addListener(this);
    }

    /**
     * Builds the one-element navigation path for the organization screen: a department with id -1
     * named after the address book title.
     */
    private List<Department> buildRootDepartments() {
        List<Department> rootDepts = new ArrayList<Department>(0);
        Department dept = new Department();
        dept.deptId = -1;
        dept.deptName = getString(R.string.home_addressbook_label);
        rootDepts.add(dept);

        return rootDepts;
    }


    @Override
    protected void onResume() {
        // Each resume reopens the navigation gate and reloads the list from the cache, so changes
        // made in screens opened from here appear on return.
        hiddenBar.setVisibility(View.VISIBLE);
        this.refreshContacters();
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart only updates the side bar; the list itself is reloaded in the onResume that
        // follows.
        updateSideBarVisibility();
    }

    private void updateSideBarVisibility() {
        // Counts adapter items, not header views, so an empty cache hides the side bar.
        int count = adapter.getCount();
        sideBar.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * 刷新联系人列表
     */
    void refreshContacters() {
        if (adapter == null) {
            return;
        }
        // The adapter always receives the cache's current list, so the cache is the only source of
        // rows.
        List<Contacter> contacters = ContacterCache.getInstance().getContacters();
        adapter.setContacters(contacters);
        adapter.notifyDataSetChanged();
        // For a non-null list every contact id is copied in order into userIds, e.g. ids 7, 9 and
        // 12 give [7, 9, 12], and presence for all of them is requested; answers arrive later in
        // onPresenceChanged.
        if (contacters != null) {
            userIds = new int[contacters.size()];
            for (int index = 0; index < userIds.length; index++) {
                userIds[index] = contacters.get(index).contacterId;
            }
            PresenceManager.getInstance().addListener(this);
            PresenceManager.getInstance().requestPresence(userIds);
        }

        // The count is read after setContacters, so the content block and empty message follow the
        // new list.
        if (adapter.getCount() > 0) {
            contentLayout.setVisibility(View.VISIBLE);
            emptyDescView.setVisibility(View.GONE);
        }
        else {
            contentLayout.setVisibility(View.GONE);
            emptyDescView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ids of the contacts last loaded by refreshContacters, replaced on each refresh.
     */
    private int[] userIds;

    @Override
    public void onPresenceChanged(boolean success, List<PresenceInfo> presences) {

        // Drops callbacks with no adapter or no data; the success flag is not consulted, so any
        // presences delivered are still applied.
        if (adapter == null || presences == null) {
            return;
        }
        LogUtil.info(TAG, "user status receive " + presences.size());
        for (Iterator<PresenceInfo> iter = presences.iterator(); iter.hasNext(); ) {
            PresenceInfo presenceInfo = iter.next();
            // Entries without a presence value are skipped, keeping that user's previous value in
            // the map; the list is redrawn once after the loop.
            if (presenceInfo.presence != null) {
                adapter.getPresenceMap().put(presenceInfo.userId, presenceInfo.presence);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 删除联系人
     */
    void deleteContacter(int position) {

        // The swipe position is resolved by the adapter; a null contact ends here without starting
        // a task.
        Contacter contacter = adapter.getContacterAt(position);
        if (contacter == null) {
            return;
        }

        // Only the contact id goes to the background task; the list is refreshed only when the
        // task reports code 0.
        new RemoveContacterTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, contacter.contacterId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.debug(TAG, "onItemClick->view.id = %d, position = %d, id = %d", view.getId(), position, id);
        if (hiddenBar.getVisibility() == View.GONE) {
            return;
        }

        Intent intent = new Intent(context, ContacterCardActivity.class);
        // The lookup uses the row id supplied by the list, not the raw position, which includes
        // the header offset.
        Contacter contacter = adapter.getContacterAt((int) id);

        if (contacter == null) {
            LogUtil.error(TAG, "onItemClick->contacter not found at position %d", id);
            return;
        }
        // The contact's updateTime travels as the card version alongside its id.
        intent.putExtra("extra_contacter_id", contacter.contacterId);
        intent.putExtra("extra_cardversion", contacter.updateTime);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // When embedded in a parent activity, back is handed to the parent so the host decides
        // what happens.
        if(getParent() != null) {
            getParent().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 注册广播接收器
     */
    private void registerReceiver() {
        // newContacter refreshes the list and side bar, cardUpdate refreshes only the list, and
        // querycontacter just swaps in the cache contents without requesting presence or toggling
        // the empty view.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.info(TAG, "onReceive->receive broadcast, action = %s", intent.getAction());
                if ("com.sellelor.uc.action.newContacter".equals(intent.getAction())) {
                    refreshContacters();
                    updateSideBarVisibility();
                }
                else if ("com.sellelor.uc.action.cardUpdate".equals(intent.getAction())) {
                    refreshContacters();
                }
                else if ("com.sellelor.uc.action.querycontacter".equals(intent.getAction())) {
                    if(adapter != null) {
                        List<Contacter> contacters = ContacterCache.getInstance().getContacters();
                        adapter.setContacters(contacters);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };

        // Only newContacter and querycontacter are registered locally; cardUpdate broadcasts reach
        // the same receiver through registerCardUpdateReceiver with the contacter URI prefix.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.newContacter");
        filter.addAction("com.sellelor.uc.action.querycontacter");
        BroadcastHelper.registerLocalReceiver(receiver, filter);
        BroadcastHelper.registerCardUpdateReceiver(context, receiver, "gnet://com.sellelor.uc/contacter/");
    }

    @Override
    protected void onDestroy() {
        LogUtil.info(TAG, "onDestroy");
        if (receiver != null) {
            BroadcastHelper.unregisterLocalReceiver(receiver);
        }
        listView = null;

        // Clearing context makes a pending task's onPostExecute return early instead of touching
        // the destroyed activity.
        context = null;
        // Balances the addListener calls so PresenceManager stops calling back into this activity.
        PresenceManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    private void completeRefresh() {
        // The refresh indicator is closed 100 ms later through the list's own message queue rather
        // than immediately.
        pullToRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefreshListView.onRefreshComplete();
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.common_option_btn:
                // Opens contact selection in start-chat mode, with the selector object passed as
                // an extra.
                Intent intent3 = new Intent(context, SelectContacterActivity.class);
                intent3.putExtra("extra_select_from", new SelectFromStartChat());
                context.startActivity(intent3);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isEnableSildingFinishLayout() {
        // Sliding-finish is allowed only when the activity is not shown as a main tab, matching
        // the hidden back button.
        return !showMainFlag;
    }

    @Override
    public boolean isLeftOnlySildingFinishLayout() {
        return !showMainFlag;
    }

    @Override
    public boolean isSetStatusBarTranslucent() {
        return false;
    }

    /**
     * 拉取联系人异步任务
     */
    class LoadContacterTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * Either initType or refreshType; picks the branch in doInBackground and the handling in
         * onPostExecute.
         */
        int loadType;
        /**
         * Codes sent through publishProgress; start and done both refresh the list on the UI
         * thread, and progressError is not published anywhere in this task.
         */
        final int progressStart = 1;
        final int progressDone = 2;
        final int progressError = 3;


        public LoadContacterTask(int loadType) {
            this.loadType = loadType;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // 0 stands for success here; a failed sync replaces it with the ReturnMessage error
            // code.
            int errorCode = 0;
            if (loadType == initType) {// 初次拉取联系人，如果本地没有数据，需要阻塞式拉取
                // State 2 is the value set after a successful first sync; in that case the
                // in-memory list is reloaded only if it is empty, without contacting the server.
                if (ContacterCache.getInstance().getState() == 2) {
                    LogUtil.info(TAG, "dataload->init->contacters has updated");
                    if (ContacterCache.getInstance().getContacters().isEmpty()) {
                        ContacterCache.getInstance().reloadCache();
                    }
                }
                else {
                    // Shows whatever the cache already holds before any blocking sync starts.
                    publishProgress(progressStart);
                    LogUtil.debug(TAG, "getContacterFirstSyncState() ----> %s", ContacterCache.getInstance().getState());
                    // Only state 0 starts a sync: it moves to 1 while syncing, to 2 on success and
                    // back to 0 on failure so a later init can try again; state 1 skips the sync.
                    if (ContacterCache.getInstance().getState() == 0) {
                        ContacterCache.getInstance().setState(1);
                        LogUtil.debug(TAG, "dataload->init->sync contacters from server ...");
                        ReturnMessage returnMessage = ContacterCache.getInstance().syncContacters();
                        if (returnMessage.isSuccess()) {
                            ContacterCache.getInstance().setState(2);
                            publishProgress(progressDone);
                        }
                        else {
                            errorCode = returnMessage.errorCode;
                            ContacterCache.getInstance().setState(0);
                        }
                    }
                }
            }
            else {// 下拉刷新
                // A pull-to-refresh always syncs and leaves the cache state unchanged.
                ReturnMessage returnMessage = ContacterCache.getInstance().syncContacters();
                if (returnMessage.isSuccess()) {
                    publishProgress(progressDone);
                }
                else {
                    errorCode = returnMessage.errorCode;
                }
            }
            // Both branches end by fetching the signed-in user's own contact info with the true
            // flag, even after a failed sync.
            int myId = MyApplication.getInstance().getAppUserId();
            ContacterCache.getInstance().fetchContacterInfo(myId, true);
            return errorCode;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Only the first value is read, since each publishProgress call here sends one.
            int updateType = values[0];
            LogUtil.debug(TAG, "onProgressUpdate->updateType = %d", updateType);
            switch (updateType) {
                case progressStart:
                case progressDone:
                    refreshContacters();
                    updateSideBarVisibility();
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onPostExecute(Integer errorCode) {
            super.onPostExecute(errorCode);
            // context is null after onDestroy, so this stops a late result from touching the UI.
            if (context == null || adapter == null) {
                LogUtil.warn(TAG, "onPostExecute -> Activity has been destroyed!");
                return;
            }
            LogUtil.debug(TAG, "onPostExecute->errorCode = %d", errorCode);
            switch (loadType) {
                case initType:
                    refreshContacters();
                    updateSideBarVisibility();
                    break;
                // For a refresh the spinner is closed first, then the error code picks the toast:
                // 0 success, 170 the network error text, anything else the timeout text.
                case refreshType:
                    completeRefresh();
                    switch (errorCode) {
                        case 0:
                            DialogHelper.showToastWithContext((getString(R.string.pull_to_refresh_success)), context, false);
                            updateSideBarVisibility();
                            break;
                        case 170:
                            DialogHelper.showToastWithContext((context.getString(R.string.common_network_error_msg)), context, false);
                            break;
                        default:
                            DialogHelper.showToastWithContext((context.getString(R.string.login_network_timeout_msg)), context, false);
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 删除联系人异步任务
     */
    class RemoveContacterTask extends AsyncTask<Integer, Void, Integer> {
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            // The progress dialog is created on the UI thread before the background call and
            // closed in onPostExecute.
            progressDialog =
                    DialogHelper.showProgressMessage(context.getString(R.string.common_relation_removing_msg), context,
                            null);
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... userIds) {
            // 171 is returned when removeConcern gives null, and 101 when no id was passed; both
            // fall into the default branch of onPostExecute.
            int errorCode = 171;
            if (userIds == null || userIds.length < 1) {
                errorCode = 101;
                return errorCode;
            }

            int userId = userIds[0];
            LogUtil.debug(TAG, "doInBackground->userId=%s", userId);
            ReturnMessage result = ContacterCache.getInstance().removeConcern(userId);
            if (result != null) {
                errorCode = result.errorCode;
            }

            return errorCode;
        }

        @Override
        protected void onPostExecute(Integer errorCode) {
            LogUtil.debug(TAG, "onPostExecute->resultCode = ", errorCode);
            // The dialog is closed before the destroyed check so it does not linger either way.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
            if (context == null) {
                LogUtil.warn(TAG, "onPostExecute -> Activity has been destroyed!");
                return;
            }

            // Only code 0 refreshes the list and side bar; 170 shows the network error message and
            // every other code, including 101 and 171, shows the timeout message with result -1.
            switch (errorCode) {
                case 0:
                    refreshContacters();
                    updateSideBarVisibility();
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.common_relation_removed_msg),
                            0, null);
                    break;
                case 170: //网络异常
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.common_network_error_msg),
                            170, null);
                    break;
                default:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.login_network_timeout_msg),
                            -1, null);
                    break;
            }
        }
    }
}
