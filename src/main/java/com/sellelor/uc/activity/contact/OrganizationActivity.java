/*
 * Shows one level of an organization tree, meaning a department's sub-departments and members, and
 * opens a new instance of itself for each deeper level. A breadcrumb bar is kept in a department
 * list taken from the application cache, where each page appends its own department and removes it
 * again in onDestroy. In browse mode, tapping a member opens their card. In selection mode,
 * members and whole departments are checked into the SelectedDataStore singleton under a member
 * limit, and confirm hands the result to the SelectFromWhere passed in. OrgListTask publishes a
 * locally cached result first and then the fetched one; both go through handleOrgListResult, which
 * sets the current department and rows, requests presence and extends the breadcrumb.
 */
package com.sellelor.uc.activity.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.search.SearchFromOrganization;
import com.sellelor.uc.activity.select.SelectFromAddConfPart;
import com.sellelor.uc.activity.select.SelectFromGroupSendMsg;
import com.sellelor.uc.activity.select.SelectFromWhere;
import com.sellelor.uc.activity.select.SelectedDataStore;
import com.sellelor.uc.activity.select.SelectedListActivity;
import com.sellelor.uc.adapter.ChooseDeptAdapter;
import com.sellelor.uc.adapter.OrganizationListAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.presence.PresenceManager;
import com.sellelor.uc.base.db.ContacterDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Department;
import com.sellelor.uc.biz.contact.PhoneBookManager;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.biz.contact.SortKey;
import com.sellelor.uc.biz.settings.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The activity itself serves as the click handler for the back, confirm and selected-count
 * buttons. It also handles list row taps, receives the adapter's department callbacks
 * (onItemCheck, onItemClick2), and is registered in onCreate as a presence listener until
 * onDestroy.
 */
public class OrganizationActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OrganizationListAdapter.OnOrgItemListener, PresenceManager.PresenceListener {
    private static final String TAG = "OrganizationActivity";
    /**
     * When true, OrgListTask resolves the root department through queryChildDepartments(0) and the
     * title shows the total head count. This page also removes the shared navigation list from the
     * application cache when destroyed.
     */
    boolean isFirstPage;// 是否为第一级视图
    private boolean isSelectOrg;// 是否为选择部门页面
    TextView titleView;// 标题栏视图
    TextView titleHintView; // 标题栏提示视图
    ImageView backButton; // 返回按钮视图
    ListView listView; // 列表视图
    LinearLayout searchBarView; // 搜索按钮视图
    EditText searchEdit;
    private LinearLayout hiddenBar;
    LinearLayout groupItemView; // 群聊按钮视图
    /**
     * Read from extra_organization_id, defaulting to 0. It is passed to fetchOrgList and to
     * ChooseDeptAdapter.
     */
    int organizationId; // 部门ID
    String organizationName; // 部门名称
    Context context; // Context
    SelectFromWhere selectFrom; // 选择来自哪里?
    private int shareId;// 分享的消息ID
    /**
     * Once true, openDepartment forwards true to every child page, so the flag stays set for the
     * rest of the descent.
     */
    private boolean nextPageAllChecked; // 是否上级部门已经全选
    /**
     * Taken from extra_userid_list and passed to every SelectedDataStore count and limit call. It
     * is null when the extra is absent.
     */
    private int[] userIdList;// 人员ID列表（唯一标注）

    OrganizationListAdapter contacterAdapter; // 列表适配器
    ChooseDeptAdapter deptPopAdapter;   // 下级部门适配器
    Department currentDept; // 当前部门实体
    /**
     * Shared breadcrumb list pulled from the application cache under extra_navigation_entity. It
     * is null when nothing was cached, and initNavigationBar then hides the bar.
     */
    private List<Department> navigationDepts;    // 导航部门实体
    /**
     * Mixed Department and Contacter rows from the last handled result. It stays null until the
     * first result arrives, and the row-tap handlers index into it directly.
     */
    List<Object> currentItems;  // 当前显示数据

    RelativeLayout selectedAreaLayout; // 已选择区域的layout


    @Override
    public boolean isLeftOnlySildingFinishLayout() {
        return true;
    }

    @Override
    protected void setStatusBarBg(Activity activity) {
    }

    TextView selectedContactBtn;//顶部中间显示已选联系人数量标记按钮
    TextView confirmBtn;//顶部右边确定按钮


    private boolean isSelectSession;// 选择人员结果用于建立会话,需要过滤自己

    /**
     * Every Contacter from each handled result is appended here. This happens once for the cached
     * result and again for the fetched one.
     */
    List<Contacter> selectedContacters = new ArrayList<Contacter>(10);

    ImageView backToContactTabButton;

    boolean onlyShowMyDept; // 只显示我的部门

    private boolean fromGroupSendMsg;// 是否来自群发消息

    /**
     * True means a department checkbox tap may proceed. onItemClick2 clears it while working and
     * sets it back when the selection or its background load finishes, so taps made during a load
     * are dropped.
     */
    private boolean itemClickLocked = true; //联系人列表项点击锁

    private HorizontalScrollView slidePickBar;// 选择部门的容器（可滑动）
    private LinearLayout horizontalSlipContainer; // 存放显示的部门
    /**
     * Ensures the breadcrumb is built only once per page, even though handleOrgListResult may run
     * twice (local result, then fetched result).
     */
    private boolean navigationInited;// 是否已经初始化导航条

    private ViewGroup rootLayout;
    private DisplayMetrics displayMetrics;
    /**
     * Top of the visible display frame, measured lazily the first time a selection view is placed.
     * Zero means it has not been measured yet.
     */
    private int windowTopOffset;

    /**
     * Used only in browse mode to drop row taps that come within 800 ms of the previous accepted
     * tap.
     */
    private long lastItemClickTime; // 上一次点击行的时间

    /**
     * Comes from the extra. If it is missing or not positive, readIntentExtras replaces it with
     * the user's config limit, or with 200.
     */
    private int memberCountLimit;// 联系人数量限制
    /**
     * Forwarded to fetchOrgList and fetchStaffIds. A positive value with a recent department lets
     * staff ids come from the local DAO, and the value 1 suppresses saving the staff update time.
     */
    private int filterType; // 筛选类型


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.info(TAG, "onCreate");
        setContentView(R.layout.addressbook_organization);

        // Must run before initViews, which reads isSelectOrg, isFirstPage and onlyShowMyDept to
        // decide which list headers to add.
        readIntentExtras();

        // Assigned before initViews because the header views are inflated through
        // LayoutInflater.from(context).
        this.context = this;

        initViews();
        // setupAdapter must come before bindListeners, which calls contacterAdapter.setListener.
        // It also starts OrgListTask, whose callbacks run on the main thread after onCreate
        // returns.
        setupAdapter();
        bindListeners();
        PresenceManager.getInstance().addListener(this);

        // Screen height from these metrics is read only when placing the selection views in
        // selectDepartmentMembers and selectSingleContacter.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        selectFrom = (SelectFromWhere) intent.getSerializableExtra("extra_select_from");
        organizationId = intent.getIntExtra("extra_organization_id", 0);
        isFirstPage = intent.getBooleanExtra("is_first_page", false);
        isSelectOrg = intent.getBooleanExtra("is_select_org", false);
        shareId = intent.getIntExtra("extra_share_id", 0);
        nextPageAllChecked = intent.getBooleanExtra("extra_next_page_all_checked", false);
        // Unchecked cast of the cached object. A null result is handled in initNavigationBar,
        // trimNavigationTo and handleOrgListResult.
        navigationDepts = (List<Department>) MyApplication.getInstance().pullFromCache("extra_navigation_entity");
        onlyShowMyDept = intent.getBooleanExtra("only_show_mydept", false);
        memberCountLimit = intent.getIntExtra("extra_member_count_limit", 0);
        isSelectSession = intent.getBooleanExtra("extra_is_select_session", false);
        userIdList = intent.getIntArrayExtra("extra_userid_list");
        filterType = intent.getIntExtra("extra_filter_type", 0);

        // Example: with no extra the limit is 0, so it becomes the config's groupMemberLimit, or
        // 200 when there is no user or config, and getLimitSuffix then shows "/200".
        if (memberCountLimit <= 0) {
            UserInfo loginUser = MyApplication.getInstance().getCurrentUser();
            if (loginUser != null && loginUser.getConfig() != null) {
                memberCountLimit = loginUser.getConfig().groupMemberLimit;
            } else {
                memberCountLimit = 200;
            }
        }
    }

    @Override
    protected void onResume() {
        // Tapping search hides hiddenBar, and onItemClick ignores taps while it is hidden. Showing
        // it again here re-enables rows, and the counts are refreshed because selections may have
        // changed on the search or selected-list screens.
        hiddenBar.setVisibility(View.VISIBLE);
        updateSelectionState(false);
        super.onResume();
    }

    // 初始化视图
    private void initViews() {
        rootLayout = (ViewGroup) findViewById(R.id.parent);

        titleView = (TextView) findViewById(R.id.common_title_tv);
        titleHintView = (TextView) findViewById(R.id.common_title_tv_hint);
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        backButton.setVisibility(View.VISIBLE);

        selectedAreaLayout = (RelativeLayout) findViewById(R.id.selected_area_ly);

        selectedRow = findViewById(R.id.selected_rl);
        selectedRow.setOnClickListener(this);

        selectedContactBtn = (TextView) findViewById(R.id.selected_contact_btn);
        confirmBtn = (TextView) findViewById(R.id.confirm_btn);
        selectedContactBtn.setEnabled(false);
        confirmBtn.setEnabled(false);

        backToContactTabButton = (ImageView) findViewById(R.id.backto_contact_tab_btn);

        listView = (ListView) findViewById(R.id.addressbook_organization_list_view);
        // Inflated with no parent because these views are attached below as ListView header views.
        searchBarView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.common_search_bar, null);
        hiddenBar = (LinearLayout) searchBarView.findViewById(R.id.hidden_bar);
        searchEdit = (EditText) searchBarView.findViewById(R.id.common_search_btn);
        groupItemView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.addressbook_group_item, null);
        guideView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.addressbook_org_guide_scroll_view, null);
        slidePickBar = (HorizontalScrollView) guideView.findViewById(R.id.slide_pick_bar);
        horizontalSlipContainer = (LinearLayout) guideView.findViewById(R.id.horizontal_slip_container);

        // Both the search bar and its field open search. Browse mode uses a plain search;
        // selection mode starts it for a result with request code 2, which onActivityResult
        // handles.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.common_search_bar:
                    case R.id.common_search_btn:
                        hiddenBar.setVisibility(View.GONE);
                        if (!isSelectOrg) {
                            IntentUtil.openSearch(context, new SearchFromOrganization());
                        } else {
                            SearchFromOrganization selectSearch = new SearchFromOrganization();
                            selectSearch.setSelectMode(isSelectOrg);
                            IntentUtil.openSearchForResult(OrganizationActivity.this, selectSearch, 2);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        searchBarView.setOnClickListener(onClickListener);
        searchEdit.setOnClickListener(onClickListener);

        groupItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group item opens EcosystemActivity as a first page.
                Intent intent = new Intent(OrganizationActivity.this.context, EcosystemActivity.class);
                intent.putExtra("is_first_page", true);
                OrganizationActivity.this.startActivity(intent);
            }
        });

        // Read before the search bar is added, so on a fresh list it is 0. The guide header is
        // then added in both modes unless onlyShowMyDept is set (0 < 2 and 0 < 1).
        int headerCount = listView.getHeaderViewsCount();

        listView.addHeaderView(searchBarView);

        if (!isSelectOrg) {
            if ((headerCount < 2 && !onlyShowMyDept)) {
                listView.addHeaderView(guideView);
            }
        } else {
            if (headerCount < 1 && !onlyShowMyDept) {
                listView.addHeaderView(guideView);
            }
        }
        // The guide header stays hidden until initNavigationBar fills it.
        guideView.setVisibility(View.GONE);


        // cusType stays 0 when no user is logged in. The group header is added only on a first
        // page whose user has productType 1.
        int cusType = 0;
        UserInfo loginUser = MyApplication.getInstance().getCurrentUser();
        if (loginUser != null) {
            cusType = loginUser.productType;
        }
        if (isFirstPage && cusType == 1) {
            listView.addHeaderView(groupItemView);
        }

    }

    /**
     * Builds one breadcrumb item per navigationDepts entry, in list order. Tapping an ancestor
     * finishes the pages above it, and long-pressing one opens a dialog of its sub-departments;
     * the current department is highlighted and has no arrow.
     */
    private void initNavigationBar() {
        if (navigationInited) {
            LogUtil.info(TAG, "initLayoutContainer->navigation bar already inited");
            return;
        }
        LogUtil.info(TAG, "init layout container");
        horizontalSlipContainer.removeAllViews();

        if (null == navigationDepts) {
            horizontalSlipContainer.setVisibility(View.GONE);
            LogUtil.warn(TAG, "initLayoutContainer->invalid navigationDeptEntity null");
            return;
        }

        horizontalSlipContainer.setVisibility(View.VISIBLE);

        int size = navigationDepts.size();
        LogUtil.info(TAG, "initLayoutContainer->size of navigationDeptEntity: %d", size);

        for (int i = 0; i < size; i++) {
            final Department department = navigationDepts.get(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.addressbook_org_guide_item, null);
            ImageView imageView = (ImageView) relativeLayout.findViewById(R.id.iv_dept_arrow);
            TextView textView = (TextView) relativeLayout.findViewById(R.id.tv_dept_name);
            textView.setText(department.deptName);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击当前部门，什么都不做
                    if (isCurrentDept(department.deptId)) {
                        LogUtil.info(TAG, "onClick->click current department, nothing to do, depId = %d", department.deptId);
                        return;
                    }

                    int count = navigationDepts.size();
                    // An entry with deptId -1 finishes count-1 pages without trimming. Any other
                    // entry first trims the list to itself. Example: with [A,B,C,D] and B tapped
                    // (index 1), the list is trimmed to [A,B] and 4-1-1=2 pages are finished,
                    // leaving B's page on top.
                    if (department.deptId == -1) {
                        finishActivities(context, count - 1);
                    } else {
                        int index = navigationDepts.indexOf(department);
                        trimNavigationTo(index);
                        finishActivities(context, count - 1 - index);
                    }

                }
            });

            textView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // 点击当前部门，什么都不做
                    if (isCurrentDept(department.deptId)) {
                        LogUtil.info(TAG, "onLongClick->click current department, nothing to do, depId = %d", department.deptId);
                        return false;
                    }

                    // 显示当前部门的下级部门列表
                    if (department.deptId != -1) {
                        showSubDeptDialog(department);
                    }
                    return true;
                }
            });

            if (isCurrentDept(department.deptId)) {
                textView.setTextColor(getResources().getColor(R.color.btn_dept_guide_current_text));
                imageView.setVisibility(View.GONE);
            }
            horizontalSlipContainer.addView(relativeLayout, i, params);
        }

        guideView.setVisibility(View.VISIBLE);

        // With more than three items, the scroll is posted to the main handler so it runs after
        // layout. Scrolling by the screen width moves the bar toward its end, where the newest
        // entries are appended.
        if (size > 3) {
            Runnable delayRunnable = new Runnable() {
                @Override
                public void run() {
                    int tempx = DeviceUtil2.getScreenWidth(OrganizationActivity.this);
                    slidePickBar.smoothScrollTo(tempx, 0);
                }
            };

            MyApplication.getInstance().getHandler().post(delayRunnable);
        }
        navigationInited = true;
    }

    /**
     * Keeps the entries at positions 0 through index and removes every later one. Positions come
     * from indexOf, so equal entries resolve to their first occurrence. An index of -1, as indexOf
     * returns when nothing is found, removes every entry.
     */
    protected void trimNavigationTo(int index) {
        if (null == navigationDepts) {
            return;
        }
        Iterator<Department> iterator = navigationDepts.iterator();
        while (iterator.hasNext()) {
            Department department = iterator.next();
            int localIndex = navigationDepts.indexOf(department);
            if (localIndex > index) {
                iterator.remove();
            }
        }
    }

    /**
     * Walks the application's activity list from its end. It finishes up to count activities of
     * the same class as context and stops at the first activity of another class. Example: [Main,
     * Org, Org, Org] with count 2 finishes the last two; a count of 0 or less finishes none.
     */
    public void finishActivities(Context context, int count) {
        List<Activity> activities = MyApplication.getInstance().getActivityList();
        int length = activities.size() - 1;
        for (int i = length; i > length - count; i--) {
            Activity activity = activities.get(i);
            if (activity.getClass().getName().equals(context.getClass().getName())) {
                activity.finish();
            } else {
                break;
            }
        }
    }

    // 是否为当前部门
    private boolean isCurrentDept(int depId) {
        // Called only from breadcrumb handlers, and the breadcrumb is built only after
        // handleOrgListResult has set currentDept.
        return depId == currentDept.deptId;
    }

    // 绑定监听器
    private void bindListeners() {
        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        contacterAdapter.setListener(this);
    }

    // 初始化适配器
    private void setupAdapter() {
        // Used only by showTitleFallback when loading fails.
        organizationName = getIntent().getStringExtra("extra_organization_name");

        contacterAdapter = new OrganizationListAdapter(this, R.layout.addressbook_contacter_pure_item,
                isSelectOrg, getIntent().getIntArrayExtra("extra_userid_list"),
                shareId, nextPageAllChecked, selectFrom);
        listView.setAdapter(contacterAdapter);

        backToContactTabButton.setOnClickListener(this);
        selectedContactBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

        // In selection mode, the selected-count area is shown only for multi-select, and the
        // shortcut back to the contacts tab is hidden.
        if (isSelectOrg) {
            updateSelectionState(false);

            contacterAdapter.setCheckable(!selectFrom.supportsMultiSelect());

            int visible = selectFrom.supportsMultiSelect() ? View.VISIBLE : View.GONE;
            selectedAreaLayout.setVisibility(visible);
            backToContactTabButton.setVisibility(View.GONE);
        } else {
            selectedAreaLayout.setVisibility(View.GONE);
            backToContactTabButton.setVisibility(View.VISIBLE);
        }

        // Loads this page's rows off the main thread, keyed by organizationId.
        new OrgListTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, organizationId);

        // Makes addToSelection drop the logged-in user from anything added.
        if (selectFrom instanceof SelectFromGroupSendMsg) {
            fromGroupSendMsg = true;
        }
    }

    // 刷新适配器
    private void refreshAdapter() {
        contacterAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores taps while the search bar is hidden, that is, while search is being launched.
        if (hiddenBar.getVisibility() == View.GONE) {
            return;
        }

        // Example: accepted taps at t=1000 ms and t=1500 ms differ by 500 < 800, so the second is
        // dropped without updating lastItemClickTime, and a tap at 1900 ms is accepted.
        if (!isSelectOrg) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastItemClickTime < 800) {
                return;
            } else {
                lastItemClickTime = currentTime;// update last click time
            }
        }

        // The row id is used as the index into currentItems. The Contacter branch below instead
        // subtracts the header count from position for the adapter lookup.
        int index = (int) id;
        if (currentItems.get(index) instanceof Department) {
            // Departments open on tap in browse mode, or in selection mode when the scope is not
            // single-level.
            if (!isSelectOrg || !selectFrom.scope.isSingleLevel()) {
                Department department = (Department) currentItems.get(index);
                openDepartment(department);
            }
        } else if (currentItems.get(index) instanceof Contacter) {
            if (isSelectOrg) {
                position -= listView.getHeaderViewsCount();
                LinearLayout linearLayout = (LinearLayout) view;
                // Reaches the checkbox as the first child of the row's second child, which ties
                // this code to the contact item layout.
                RelativeLayout relativeLayout = (RelativeLayout) linearLayout.getChildAt(1);
                CheckBox checkBox = (CheckBox) relativeLayout.getChildAt(0);

                Contacter contacter = (Contacter) contacterAdapter.getItem(position);
                // With single-select, the tapped contacter is dispatched at once and nothing is
                // stored.
                if (!selectFrom.supportsMultiSelect()) {
                    ArrayList<Object> list = new ArrayList<>();
                    list.add(contacter);
                    selectFrom.dispatchSelected(context, list);
                    return;
                }
                // Fixed contacters cannot be toggled.
                if (contacterAdapter.isFixed(contacter.contacterId)) {
                    return;
                }
                if (checkBox.isChecked()) {
                    checkBox.setBackgroundResource(R.drawable.app_radio_not_checked);
                    checkBox.setChecked(false);
                    SelectedDataStore.getInstance().removeSelected(contacter);
                    updateSelectionState(false);
                } else {
                    // checkMemberLimit returning true means the limit is already reached, and the
                    // tap changes nothing.
                    if (SelectedDataStore.getInstance().checkMemberLimit(context, userIdList)) {
                        LogUtil.info(TAG, "reach max limit conf member");
                        return;
                    }
                    ArrayList<Contacter> list = new ArrayList<Contacter>(1);
                    list.add(contacter);
                    // A null department tells addToSelection to take the single-contact path,
                    // using the row's portrait as the anchor.
                    addToSelection(null, list, checkBox, linearLayout.findViewById(R.id.common_portrait_iv));
                }
            } else {
                // Browse mode opens the contact card, passing its id and update time.
                Intent intent = new Intent(this, ContacterCardActivity.class);
                Contacter contacter = (Contacter) currentItems.get(index);
                intent.putExtra("extra_contacter_id", contacter.contacterId);
                intent.putExtra("extra_cardversion", contacter.updateTime);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }

        }
    }

    /**
     * 刷新“已选联系人”和“确定按钮”的状态
     *
     * @param isEdit true出现勾选之后的动画效果
     */
    protected void updateSelectionState(boolean isEdit) {
        // Confirm is enabled when the selected count exceeds the display count, or when a tag text
        // exists that differs from the keyword. Example: 3 selected, 3 displayed and no tag keep
        // it disabled at alpha 0.4.
        int selectedCount = SelectedDataStore.countSelected(userIdList);
        int displayCount = SelectedDataStore.getCount(userIdList);
        String filterTag = SelectedDataStore.getInstance().getTagText();
        String keyword = SelectedDataStore.getInstance().getKeyword();

        if (selectedCount > 0) {
            selectedRow.setEnabled(true);
            selectedContactBtn.setEnabled(true);
        } else {
            selectedRow.setEnabled(false);
            selectedContactBtn.setEnabled(false);
        }

        if (selectedCount > displayCount || (filterTag != null && !filterTag.equals(keyword))) {
            confirmBtn.setEnabled(true);
            confirmBtn.setAlpha(1.0f);
        } else {
            confirmBtn.setEnabled(false);
            confirmBtn.setAlpha(0.4f);
        }

        // During an add, the label is not rewritten here, because the selection view call already
        // receives the new label text.
        if (!isEdit) {
            selectedContactBtn.setText(selectedCount + getLimitSuffix());
        }

        contacterAdapter.notifyDataSetChanged();
    }

    /**
     * Example: a limit of 200 gives "/200", so the label reads "3/200". Integer.MAX_VALUE gives
     * "", so the label reads just "3".
     */
    private String getLimitSuffix() {
        String countLabel = "";
        if (memberCountLimit < Integer.MAX_VALUE) {
            countLabel += "/" + memberCountLimit;
        }
        return countLabel;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backto_contact_tab_btn:
                MyApplication.getInstance().finishOrgActivity(context);
                break;
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.confirm_btn:
                // The count checked against 30 is countSelected minus countWithSelf(userIdList,
                // false), minus the special contacts when present. Example: 40 - 5 - 2 = 33 > 30,
                // so a confirmation dialog is shown before confirmSelection runs.
                int selectWithoutSelfCount = SelectedDataStore.countWithSelf(userIdList, false);
                int selectedCount = SelectedDataStore.countSelected(userIdList) - selectWithoutSelfCount;
                if (SelectedDataStore.getInstance().getSpecialContacts() != null) {
                    selectedCount = selectedCount - SelectedDataStore.getInstance().getSpecialContacts().size();
                }

                if (selectedCount > 30) {
                    String title = getString(R.string.common_prompt_dialog_title);
                    String message = String.format(getString(R.string.uc_contact_confirm_member_count_msg), selectedCount);
                    String confirmText = getString(R.string.common_confirm_btn_title);
                    String cancelText = getString(R.string.common_cancel_btn_title);

                    DialogHelper.showCustomAlertMessage(title, message, confirmText, cancelText, context, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            confirmSelection();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, true);
                } else {
                    confirmSelection();
                }
                break;
            case R.id.selected_contact_btn:
            case R.id.selected_rl:
                // Opens the selected list with the same selection source, limit and id list, so it
                // counts against the same rules.
                Intent intent = new Intent(context, SelectedListActivity.class);
                intent.putExtra("extra_select_from", selectFrom);
                intent.putExtra("extra_member_count_limit", memberCountLimit);
                intent.putExtra("extra_userid_list", userIdList);
                startActivity(intent);
                overridePendingTransition(R.anim.push_bottom_in, 0);
                break;
            default:
                break;
        }
    }

    /**
     * 完成选择联系人
     */
    private void confirmSelection() {
        // Dispatches only when something is chosen: display items, a keyword, phone contacters or
        // contact groups. Phone contacters and every phone contact in each chosen group are
        // appended to the display items before dispatch.
        final ArrayList<Object> list = SelectedDataStore.getInstance().getDisplayItems();
        final List<SortKey> sortKeys = SelectedDataStore.getInstance().getContactGroups();
        if (!ListUtil.isEmpty(list) || !TextUtils.isEmpty(SelectedDataStore.getInstance().getKeyword())
                || !(SelectedDataStore.getInstance().getPhoneContacters().isEmpty()) || !sortKeys.isEmpty()) {
            // 手机联系人
            if (!(SelectedDataStore.getInstance().getPhoneContacters().isEmpty())) {
                list.addAll(SelectedDataStore.getInstance().getPhoneContacters());
            }
            // Each group key is looked up in PhoneBookManager's group map, and a key with no entry
            // contributes nothing.
            if (!sortKeys.isEmpty() && PhoneBookManager.getInstance().getContacterGroups() != null) {
                for (SortKey key : sortKeys) {
                    List<PhoneContacter> contacters = PhoneBookManager.getInstance().getContacterGroups().get(key);
                    if (contacters != null) {
                        list.addAll(contacters);
                    }
                }
            }
            selectFrom.dispatchSelected(this, list);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPresenceChanged(boolean msgChanged, final List<PresenceManager.PresenceInfo> IMPresenceInfolist) {
        // Presence values are stored per userId in the adapter's map before one redraw. The update
        // is ignored when the adapter or the list is null.
        if (contacterAdapter != null && IMPresenceInfolist != null) {
            for (PresenceManager.PresenceInfo presenceInfo : IMPresenceInfolist) {
                contacterAdapter.getPresenceMap().put(presenceInfo.userId, presenceInfo.presence);
            }
            contacterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes the department id as its single parameter. It may publish a cached result as progress,
     * and it always returns the fetched result.
     */
    class OrgListTask extends AsyncTask<Integer, ReturnMessage, ReturnMessage> {

        @Override
        @SuppressWarnings({"unchecked"})
        protected ReturnMessage doInBackground(Integer... params) {
            // The first page finds the local cached detail through the first child of department
            // 0. The final fetch still uses params[0].
            if (isFirstPage) {
                ReturnMessage ret = AppFactory.getContacterDAO().queryChildDepartments(0);
                if (ret.isSuccess()) {
                    List<Department> depts = (List<Department>) ret.body;
                    ReturnMessage localRet = ContacterCache.getInstance().getOrgDetailLocal(depts.get(0).deptId);
                    if (localRet.isSuccess()) {
                        LogUtil.info(TAG, "doInBackground->get org list from local success");

                        publishProgress(localRet);
                    }
                }
            } else {
                ReturnMessage ret = ContacterCache.getInstance().getOrgDetailLocal(params[0]);
                if (ret.isSuccess()) {
                    LogUtil.info(TAG, "doInBackground->get org list from local success");

                    publishProgress(ret);
                }
            }

            // Returned whether or not a local result was published, so the fetched data always
            // replaces the cached rows.
            return ContacterCache.getInstance().fetchOrgList(params[0], false, filterType);
        }

        @Override
        protected void onPostExecute(ReturnMessage ret) {
            // 如果已经退出了，就不必刷新UI
            if (context == null || contacterAdapter == null || isDestroyed()) {
                LogUtil.error(TAG, "onPostExecute->This Acitvity has been destroyed ~ ");
                return;
            }
            // Code 0 shows the rows. Codes -1 and 170 and any other code restore the fallback
            // title and show their own toast message.
            switch (ret.errorCode) {
                case 0:
                    handleOrgListResult(ret);
                    refreshAdapter();
                    break;
                case -1:
                    showTitleFallback();
                    DialogHelper.showToastWithContext(getString(R.string.choose_dept_staff_num_less_than_0), context, false);
                    break;
                case 170:
                    showTitleFallback();
                    DialogHelper.showToastWithContext(getString(R.string.common_network_error_msg), context, false);
                    break;
                default:
                    showTitleFallback();
                    DialogHelper.showToastWithContext(getString(R.string.common_query_fail), context, false);
                    break;
            }
        }

        @Override
        protected void onProgressUpdate(ReturnMessage... ret) {
            super.onProgressUpdate(ret);
            if (context == null || contacterAdapter == null || isDestroyed()) {
                LogUtil.error(TAG, "onProgressUpdate->This Acitvity has been destroyed ~ ");
                return;
            }
            // A cached result with a null body is only logged.
            if (ret[0].body != null) {
                handleOrgListResult(ret[0]);
            } else {
                LogUtil.warn(TAG, "onProgressUpdate-> the return values is null");
            }
        }
    }

    // 处理部门查询数据
    @SuppressWarnings({"unchecked"})
    private void handleOrgListResult(ReturnMessage ret) {
        // The body map carries the current department under org_current_info and the rows under
        // org_child_list.
        Map<String, Object> body = (Map<String, Object>) ret.body;
        currentDept = (Department) body.get("org_current_info");

        if (contacterAdapter != null) {
            // With onlyShowMyDept set, the list shows the current department as its only row.
            if (onlyShowMyDept) {
                currentItems = new ArrayList<>(1);
                currentItems.add(currentDept);
                contacterAdapter.setItems(currentItems);
            } else {
                currentItems = (List<Object>) body.get("org_child_list");
                contacterAdapter.setItems(currentItems);
            }
        }

        // The array is sized for all rows but filled only with Contacter ids, then trimmed.
        // Example: [Dept, C11, C12] gives [11,12,0] with idx 2, which becomes [11,12], and
        // presence is requested only when the result is non-empty.
        if (currentItems != null) {
            int[] userid = new int[currentItems.size()];
            int idx = 0;
            for (int i = 0; i < userid.length; i++) {
                if (currentItems.get(i) instanceof Contacter) {
                    Contacter contacter = (Contacter) currentItems.get(i);
                    selectedContacters.add(contacter);
                    userid[idx++] = contacter.contacterId;
                }
            }
            userid = Arrays.copyOf(userid, idx);
            if (userid != null && userid.length > 0) {
                PresenceManager.getInstance().requestPresence(userid);
            }
        }
        // The first page's breadcrumb entry is a new Department carrying the current id and the
        // organization title. The contains check keeps the second result from appending it again,
        // as far as Department equality matches.
        if (isFirstPage) {
            titleView.setText(String.format(getString(R.string.contact_org_count), currentDept.totalNum));
            Department department = new Department();
            department.deptId = currentDept.deptId;
            department.deptName = getString(R.string.contact_organization_title);

            if (navigationDepts != null) {
                if (!navigationDepts.contains(department)) {
                    navigationDepts.add(department);
                }
            }
            if (!onlyShowMyDept) {
                initNavigationBar();
            }
        } else {
            // Other pages need a named current department. Without one, the title and breadcrumb
            // are left unchanged and only a log line is written.
            if (null != currentDept && !TextUtils.isEmpty(currentDept.deptName)) {
                titleView.setText(currentDept.deptName);
                titleHintView.setText(getString(R.string.contact_count_3, currentDept.totalNum));

                if (navigationDepts != null) {
                    if (!navigationDepts.contains(currentDept)) {
                        navigationDepts.add(currentDept);
                    }
                }
                if (!onlyShowMyDept) {
                    initNavigationBar();
                }
            } else {
                LogUtil.info(TAG, "handleResult->invalid curOrg: %s", currentDept);
            }
        }
        // Clearing the map removes its entries but not the child list object, which currentItems
        // still references.
        body.clear();
    }

    private void showTitleFallback() {
        if (isFirstPage) {
            titleView.setText(R.string.contact_organization_title);
        } else if (!TextUtils.isEmpty(organizationName)) {
            titleView.setText(organizationName);
        }
        titleHintView.setText("");
    }


    @Override
    protected void onDestroy() {
        LogUtil.info(TAG, "onDestroy");
        // The first page removes the cached navigation list from the application cache.
        if (isFirstPage) {
            MyApplication.getInstance().removeFromCache("extra_navigation_entity");
        }

        // Deeper pages remove their own department from the shared list when closed. After a
        // breadcrumb trim it may already be gone, in which case remove returns false.
        if (!isFirstPage && !onlyShowMyDept) {
            if (null != currentDept && null != navigationDepts) {
                boolean removeSuccess = navigationDepts.remove(currentDept);
                LogUtil.error(TAG, "removed curOrg.name = %s->%s", currentDept.deptName, removeSuccess);
            }
        }

        PresenceManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    //选择部门时弹出对话框
    public Dialog createChooseDeptDialog(final Context context, final Department parentDept, final List<Department> dataList) {

        if (context == null) {
            LogUtil.error(TAG, "showChooseDeptMenuDialog-> execute error, param of context is null!");
            return null;
        }

        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.dialogViewStyle).create();
        dialog.show();
        WindowManager.LayoutParams lParams = dialog.getWindow().getAttributes();
        lParams.dimAmount = 0.4f;
        dialog.getWindow().setAttributes(lParams);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.common_choose_dept_dialog, null);
        ListView listView = (ListView) view.findViewById(R.id.choose_dept_listview);
        deptPopAdapter = new ChooseDeptAdapter(context, R.layout.addressbook_org_dept_pop_item, dataList, organizationId);
        listView.setAdapter(deptPopAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Trims the breadcrumb to the long-pressed parent and finishes the pages above it,
                // then opens the chosen sub-department. Example: with [A,B,C] and A long-pressed
                // (index 0), the list becomes [A], 3-1-0=2 pages are finished, and the new page
                // opens above A's page.
                dialog.dismiss();
                // 关闭部门列表activity
                int tempIndex = navigationDepts.indexOf(parentDept);
                int count = navigationDepts.size();

                trimNavigationTo(tempIndex);
                finishActivities(context, count - 1 - tempIndex);

                // 进入新的部门列表activity
                Department department = deptPopAdapter.getItem(position);
                openDepartment(department);
            }
        });

        int width = DeviceUtil2.getScreenWidth(this);
        // The list is capped at the height of five rows
        int rowHeight = 300;
        int departSize = dataList.size();
        if (departSize <= 5) {
            rowHeight = departSize * 60;
        }
        Window window = dialog.getWindow();
        window.setLayout((int) (width * 0.8), (int) DeviceUtil2.dipToPixelFloat(rowHeight));

        dialog.setContentView(view);
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * Forwards the whole selection context to the child page. If the current page is all-checked,
     * the child is too; otherwise the child takes whether the adapter marks that department as
     * selected.
     */
    private void openDepartment(Department department) {
        Intent intent = new Intent(OrganizationActivity.this, OrganizationActivity.class);
        intent.putExtra("extra_organization_id", department.deptId);
        intent.putExtra("extra_organization_name", department.deptName);
        intent.putExtra("is_select_org", isSelectOrg);
        intent.putExtra("extra_select_from", selectFrom);
        intent.putExtra("extra_share_id", shareId);
        intent.putExtra("extra_userid_list", getIntent().getIntArrayExtra("extra_userid_list"));
        intent.putExtra("extra_message", getIntent().getSerializableExtra("extra_message"));
        intent.putExtra("extra_member_count_limit", memberCountLimit);
        intent.putExtra("extra_is_select_session", isSelectSession);
        intent.putExtra("extra_filter_type", filterType);

        if (nextPageAllChecked) {
            intent.putExtra("extra_next_page_all_checked", true);
        } else {
            intent.putExtra("extra_next_page_all_checked", contacterAdapter.isSelected(department.deptId));
        }
        startActivity(intent);
    }

    /**
     * Loads the department's children off the main thread and shows the choice dialog. A failed
     * query is only logged.
     */
    private void showSubDeptDialog(final Department department) {
        new AsyncTask<Integer, Object, ReturnMessage>() {
            @Override
            protected ReturnMessage doInBackground(Integer... params) {
                return AppFactory.getContacterDAO().queryChildDepartments(params[0]);
            }

            @Override
            protected void onPostExecute(ReturnMessage result) {
                if (result.isSuccess()) {
                    @SuppressWarnings("unchecked")
                    List<Department> subDepts = (List<Department>) result.body;
                    createChooseDeptDialog(context, department, subDepts);
                } else {
                    // 不做提示
                    LogUtil.warn(TAG, "onPostExecute->can't found son department of current long clicked org, orgid = %d",
                            department.deptId);
                }

                super.onPostExecute(result);
            }
        }.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, department.deptId);
    }


    @Override
    public void onItemCheck(int position) {
        Department department = (Department) currentItems.get(position);
        openDepartment(department);
    }

    @Override
    public void onItemClick2(final int position, View view) {
        if (!itemClickLocked) {
            return;
        }
        itemClickLocked = false;

        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_ck);
        final View anchorView = view.findViewById(R.id.addressbook_org_dept_item_name_tv);
        final Department department = (Department) currentItems.get(position);

        // Unchecking removes the department from the store and releases the lock at once.
        if (checkBox.isChecked()) {
            checkBox.setBackgroundResource(R.drawable.app_radio_not_checked);
            checkBox.setChecked(false);
            SelectedDataStore.getInstance().removeSelected(department);
            updateSelectionState(false);
            itemClickLocked = true;
        } else {
            // Members already held by the store are reused when the list is non-empty and the
            // department's updateTime is recent. Otherwise they are loaded in the background.
            ArrayList<Contacter> contacters = SelectedDataStore.getInstance().getMembers(2, department.deptId);
            if (department != null && !ListUtil.isEmpty(contacters) && TimeUtil.isRecent(department.updateTime)) {
                addToSelection(department, contacters, checkBox, anchorView);
                this.itemClickLocked = true;
            } else {

                new AsyncTask<Department, Integer, ReturnMessage>() {
                    private Dialog progressDialog;
                    private long startTime;

                    @Override
                    protected ReturnMessage doInBackground(Department... departments) {
                        Department dept = departments[0];

                        ReturnMessage tmp;

                        // Staff ids come from the local DAO when the department is recent and
                        // filterType is positive; otherwise they are fetched with a cap of 10000.
                        // The contacters are then loaded, and the update time in seconds is saved
                        // unless filterType is 1.
                        if (TimeUtil.isRecent(dept.updateTime) && filterType > 0) {
                            tmp = AppFactory.getDao(ContacterDAO.class).getStaffIds(dept.deptId);
                        } else {
                            tmp = ContacterCache.getInstance().fetchStaffIds(dept.deptId, 10000, filterType);
                        }

                        if (tmp.isSuccess()) {
                            int[] userIds = (int[]) tmp.body;

                            if (userIds != null && userIds.length > 0) {
                                tmp = ContacterCache.getInstance().loadContacters(dept.deptId, userIds);
                                if (tmp.isSuccess() && filterType != 1) {
                                    startTime = System.currentTimeMillis() / 1000;
                                    AppFactory.getDao(ContacterDAO.class).saveStaffUpdateTime(dept.deptId, startTime);
                                }
                            } else {
                                // An empty id list becomes code 158, which onPostExecute reports
                                // with the choose_dept_staff_num_less_than_0 toast.
                                tmp = new ReturnMessage(158);
                            }
                        }
                        return tmp;
                    }

                    @Override
                    protected void onPreExecute() {
                        progressDialog = DialogHelper.showProgressMessage(getString(R.string.common_waiting_msg), context, null);

                        super.onPreExecute();
                    }

                    @Override
                    protected void onPostExecute(ReturnMessage result) {
                        super.onPostExecute(result);

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        if (result.errorCode == 0) {
                            @SuppressWarnings("unchecked")
                            ArrayList<Contacter> set = (ArrayList<Contacter>) result.body;

                            // startTime is set only when the staff time was saved. Copying it onto
                            // the in-memory row lets a later tap reuse the store's members.
                            if (startTime > 0) {
                                setDepartmentTimestamp(department.deptId, startTime);
                            }

                            addToSelection(department, set, checkBox, anchorView);
                        } else if (result.errorCode == 158) {
                            DialogHelper.showToast(getString(R.string.choose_dept_staff_num_less_than_0), false);
                        } else if (result.errorCode == 10465) {
                            DialogHelper.showToast(getString(R.string.org_member_reach_limit_msg), false);
                        } else {
                            ErrorHandler.showNetworkError(context, result.errorCode, null);
                        }
                        // The lock is released for every result code, after the progress dialog is
                        // dismissed.
                        itemClickLocked = true;
                    }
                }.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, department);
            }
            // Runs right after the task starts, before the background load has finished.
            contacterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Compares the incoming members against a copy of the displayed items to skip duplicates. It
     * drops the logged-in user in session mode, and also in group-send mode. If the incoming list
     * size plus the current count exceeds the limit, it shows an alert and adds nothing. Example:
     * limit 200, count 195 and 6 incoming gives 201, so the alert appears.
     */
    public void addToSelection(Department department, ArrayList<Contacter> list, CheckBox checkBox, View anchorView) {
        ArrayList<Object> modified = (ArrayList<Object>) SelectedDataStore.getInstance().getDisplayItems().clone();
        Contacter removed = null;
        UserInfo loginUser = MyApplication.getInstance().getCurrentUser();
        for (Contacter c : list) {
            if (modified.contains(c)) {
                continue;
            }
            if (isSelectSession && c.equals(loginUser)) {
                removed = c;
                continue;
            }
            modified.add(c);
        }

        // Only the last matching self entry is tracked and removed from the incoming list.
        if (removed != null) {
            list.remove(removed);
        }

        if (fromGroupSendMsg) {
            list.remove(loginUser);
            modified.remove(loginUser);
        }
        SelectedDataStore.getInstance();
        int count = SelectedDataStore.countSelected(userIdList);
        // Duplicates skipped above are still in the list, so they count toward the size used here.
        if (list.size() + count > memberCountLimit) {
            String message;
            // The alert text depends on the mode: session mode, adding conference participants, or
            // plain member selection.
            if (isSelectSession) {
                message = String.format(getString(R.string.uc_contact_sessions_limit_count_msg), memberCountLimit);
            } else {
                int messageId = selectFrom instanceof SelectFromAddConfPart ? R.string.uc_conf_contact_member_limit_count_msg : R.string.uc_contact_member_limit_count_msg;
                message = String.format(getString(messageId), memberCountLimit);
            }
            DialogHelper.showCustomAlertMessage(null, message, getString(R.string.call_iknow_text), null, this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, null, false);
            return;
        }
        if (department == null) {
            // A null department selects the single-contact path using the first list entry.
            // Otherwise the whole list is added as the department's members.
            selectSingleContacter(anchorView, checkBox, list.get(0));
        } else {
            selectDepartmentMembers(anchorView, checkBox, department, list);
        }
    }

    /**
     * 添加部门成员到选择集合中
     */
    private void selectDepartmentMembers(View anchorView, CheckBox checkBox, Department department, ArrayList<Contacter> list) {
        // Stores the department with its members and checks the box. It then passes the anchor's
        // window position, shifted 27 dp left and moved up by the status area, to
        // DialogHelper.addDepartmentView along with the new label and the selected-count button.
        SelectedDataStore.getInstance().addDepartment(department, list);
        checkBox.setBackgroundResource(R.drawable.app_radio_checked);
        checkBox.setChecked(true);

        int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        int xInScreen = location[0];
        int yInScreen = location[1];

        // The offset is measured once and reused by both selection paths.
        if (windowTopOffset == 0) {
            Rect visibleRect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);
            windowTopOffset = visibleRect.top;
        }
        yInScreen = yInScreen - windowTopOffset;

        int selectedCount = SelectedDataStore.countSelected(userIdList);
        DialogHelper.addDepartmentView(rootLayout, anchorView, selectedContactBtn, selectedCount + getLimitSuffix(),
                department, xInScreen - DeviceUtil2.dipToPixel(this, 27.0f), yInScreen,
                displayMetrics.heightPixels - anchorView.getHeight());

        // Passing true keeps updateSelectionState from overwriting the label that was just handed
        // to the view.
        updateSelectionState(true);
    }

    /**
     * 添加单个联系人到选择集合中
     */
    private void selectSingleContacter(View anchorView, CheckBox checkBox, Contacter contacter) {
        // checkBox and anchorView are null when the contact comes from a search result. The store
        // is then updated without touching any row view.
        if (checkBox != null) {
            checkBox.setBackgroundResource(R.drawable.app_radio_checked);
            checkBox.setChecked(true);
        }

        SelectedDataStore.getInstance().addSelected(contacter);
        SelectedDataStore.getInstance().addDisplay(contacter);

        if (anchorView != null) {
            int[] location = new int[2];
            anchorView.getLocationInWindow(location);
            int xInScreen = location[0];
            int yInScreen = location[1];

            if (windowTopOffset == 0) {
                Rect visibleRect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);
                windowTopOffset = visibleRect.top;
            }
            yInScreen = yInScreen - windowTopOffset;

            int selectedCount = SelectedDataStore.countSelected(userIdList);
            DialogHelper.addContacterView(rootLayout, anchorView, selectedContactBtn, selectedCount + getLimitSuffix(),
                    contacter, true, xInScreen, yInScreen, displayMetrics.heightPixels - anchorView.getHeight());
        }

        updateSelectionState(true);
    }

    /**
     * Updates the updateTime of every row department with the given id. An empty or null list is
     * skipped.
     */
    private void setDepartmentTimestamp(int deptId, long startTime) {
        if (ListUtil.isEmpty(currentItems)) {
            return;
        }

        for (Object obj : currentItems) {
            if (obj instanceof Department) {
                Department dept = (Department) obj;
                if (dept.deptId == deptId) {
                    dept.updateTime = startTime;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 2 && data != null) {
            Contacter contacter = (Contacter) data.getSerializableExtra("extra_contacter");
            ArrayList<Contacter> list = new ArrayList<Contacter>(1);
            list.add(contacter);
            addToSelection(null, list, null, null);
        }
    }

    private View selectedRow;
    RelativeLayout guideView;

    /**
     * Holds the same value as the literal 2 used to start the search and to match its result.
     */
    private final int selectRequestCode = 2;
}
