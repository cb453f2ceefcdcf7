/*
 * Lets the user pick members of one manifest, either one member (the executor) or several at once,
 * or only view those already chosen. onCreate reads the intent extras and builds the toolbar,
 * search entry, header bars and bottom bar. It then gives the mode flags to the adapter and asks
 * the manifest DAO for the member list and the manifest detail. Those results arrive later through
 * the callback methods, each matched against the request id stored when it was issued. Picks made
 * on the organization, search or selected-list screens come back through onActivityResult, and ids
 * missing from the list are first fetched as Member objects. The screen ends by returning one
 * member under "extra_member" or a list under "extra_member_list".
 */
package com.sellelor.tasksdk.ui.manifest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.LongArrayUtils;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.base.util.ViewHelper;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.TaskAPI;
import com.sellelor.tasksdk.api.UCExtAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.ui.ErrorHandler;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.callback.MemberCallbacks;
import com.sellelor.tasksdk.core.callback.MfCallbacks;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.MfMemRelation;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.ui.view.MemSearchFloatingBar;
import com.sellelor.tasksdk.ui.view.OrganizationSelectBar;
import com.sellelor.tasksdk.util.MemberDisplayUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 任务成员选择
 * 支持单选和多选
 */
public class MemberSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        MfCallbacks.MfMembersCallback, MfCallbacks.MfLoadCallback, MfCallbacks.MfRelationCallback,
        MemberCallbacks.MemberListLoadCallback, MemberSelectAdapter.ItemCheckListener {
    /**
     * Holds this activity so the anonymous listeners and helper calls below can pass it as a
     * Context.
     */
    private Context context;

    //界面元素
    private Toolbar toolbar;
    private TextView titleView;
    private RelativeLayout searchEntryBar;
    private RelativeLayout searchContainer;
    private MemSearchFloatingBar searchBar;
    private RelativeLayout optionBar;
    private Button confirmButton;
    private TextView selectedCountView;
    private ListView listView;
    private ImageView maskView;
    private OrganizationSelectBar organizationBar;
    private OrganizationSelectBar executorBar;
    private MemberSelectAdapter adapter;
    // 其他参数
    private int maxMemberNum; // 该任务描单下最大参与者数

    /**
     * The callbacks compare each incoming request id with these fields, so only responses to this
     * screen's own requests change the list.
     */
    private int membersRequestId; // 请求该描单下的所有参与者

    private int manifestRequestId; // 任务清单的请求id
    private int addMembersRequestId; // 增加成员数据请求id
    /**
     * Shared by three paths: organization pick (264), search or selected list (263) and
     * select-and-return search (260). Only the latest request matches, and all of them end in
     * handleOrgMembers.
     */
    private int orgMembersRequestId; // 拉取由org选中的人员返回数据请求id

    private String mfId; // from extra
    private String title; // from extra
    private int selectType; // from extra指明选择什么类型的成员
    private boolean readOnly; // from extra制指明本界面是选人还是仅仅是查看描单参与成员
    private boolean supportOrganization; // from extra
    private boolean supportSearch;
    private boolean showMe; // from extra
    private boolean showNoAssign; // from extra
    private boolean singleSelectReturn; // 选中即返回
    /**
     * Passed to adapter.setSelectable, so adapter.getSelectable() later stands for multi-select
     * mode throughout this class.
     */
    private boolean multiSelect; // 是否多选
    private Member defaultMember; // 来自UI传值，当前选中的执行者
    /**
     * Ids pre-checked in the adapter; in read-only mode these are also the only members kept by
     * filterMembers.
     */
    private long[] selectedMemberIds; // 来自UI传递下来的已经选中的人员id
    /**
     * Given to the adapter as disabled ids; toggleMember refuses to uncheck them, but they can
     * still be checked.
     */
    private long[] defaultMemberIds;  // 来自UI传递下来的默认选中的人员id，用于disable

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.info(simpleName, "onCreate");
        context = this;

        setContentView(R.layout.ts_mf_select_member);
        // The order matters: the flags must be read before the views are built from them, and
        // initViews must create listView before initAdapter attaches the adapter. The header views
        // are therefore added before setAdapter, which older ListView versions require.
        readIntentExtras();
        initViews();
        initAdapter();
        registerListeners();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Defaults apply when the caller omits a key: search, showing the current user and the
        // unassigned item are on; organization, read-only and multi-select are off.
        selectType = intent.getIntExtra("extra_mfmem_select_type", 0);
        title = intent.getStringExtra("extra_ui_title");
        mfId = intent.getStringExtra("extra_mf_id");
        readOnly = intent.getBooleanExtra("extra_read_only", false);
        supportOrganization = intent.getBooleanExtra("extra_select_support_organization", false);
        supportSearch = intent.getBooleanExtra("EXTRA_SELECT_SUPPORT_SEARCH", true);
        showMe = intent.getBooleanExtra("extra_show_me", true);
        showNoAssign = intent.getBooleanExtra("extra_show_no_assign", true);
        singleSelectReturn = intent.getBooleanExtra("extra_single_select_return", false);
        multiSelect = intent.getBooleanExtra("extra_multi_select", false);
        defaultMember = intent.getParcelableExtra("extra_member");
        selectedMemberIds = intent.getLongArrayExtra("extra_member_ids");
        defaultMemberIds = intent.getLongArrayExtra("extra_default_member_ids");

        // Logs selectedMemberIds, the pre-checked ids, not defaultMemberIds.
        AppLog.info(simpleName, "extra param: mMFUid = %s, defaultMember: %s, isMultiSelect: %b, mDefaultSelectMemIds: %s",
                mfId, defaultMember, multiSelect, StringUtils2.joinLongs(selectedMemberIds));
    }

    private void initViews() {
        //加载toolbar视图布局
        initToolbar();
        initSearchBar();
        initSearchEntry();
        initOrganizationBar();
        // The executor bar exists only in single-select mode, where it offers the unassigned
        // choice above the list.
        if (!multiSelect) {
            initExecutorBar();
        }
        initListView();
        initBottomBar(); //初始化底部菜单栏视图布局
    }

    /**
     * 初始化顶部视图布局
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
        setSupportActionBar(toolbar);//支持ActionBar
        toolbar.setNavigationIcon(R.drawable.ts_common_close_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // title
        titleView = (TextView) toolbar.findViewById(R.id.ts_common_title_tv);
        if (!CollectionUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    private void initSearchBar() {
        searchBar = new MemSearchFloatingBar(context);
        searchBar.setSearchTip(getString(R.string.ts_common_search_members));
        searchBar.setOnTextChangedListener(new MemSearchFloatingBar.onTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence content, int start, int before, int count) {
                // An empty query restores the list padding, shows the mask and clears the filter.
                // Any text hides the header rows with a negative top padding, drops the mask so
                // the results can be touched, and filters by the text. The padding is changed only
                // when the organization header is present.
                if (TextUtils.isEmpty(content.toString())) {
                    if (supportOrganization && !readOnly) {
                        adjustListPadding(true);
                    }
                    maskView.setVisibility(View.VISIBLE);
                    adapter.filterMembers((CharSequence) null);
                } else {
                    if (supportOrganization && !readOnly) {
                        adjustListPadding(false);
                    }
                    maskView.setVisibility(View.GONE);
                    adapter.filterMembers(content);
                }
            }
        });
        searchBar.setOnDismissListener(new MemSearchFloatingBar.onSearchEventListener() {
            @Override
            public void onSearchShow() {
                // nothing to do
            }

            @Override
            public void onSearchDismiss() {
                dismissSearch();
            }
        });
        // The floating bar is placed inside the layout's search container, which hideSearchViews
        // later hides.
        searchContainer = (RelativeLayout) findViewById(R.id.search_floating_bar);
        searchContainer.addView(searchBar);
    }

    private void initSearchEntry() {
        searchEntryBar = (RelativeLayout) findViewById(R.id.member_search_entry_bar);
        searchEntryBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.debug(simpleName, "onSearch");
                openSearch();
            }
        });
        // Without search support the entry bar is hidden, so openSearch cannot be reached from it.
        if (!supportSearch) {
            searchEntryBar.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化OrganizationSelectBar视图布局
     */
    private void initOrganizationBar() {
        organizationBar = new OrganizationSelectBar(context);
        organizationBar.setTitle(getString(R.string.ts_member_add_from_oranization_label));
        organizationBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In multi-select mode the organization picker gets the current selection plus
                // every listed member as disabled. In single mode the executor picker gets only
                // the listed members as disabled. Both pickers answer with request code 264.
                if (adapter.getSelectable()) {
                    long[] selectedMemberIds = MemberDisplayUtil.getUserIds(adapter.getSelectedMembers());
                    long[] disableMemberIds = MemberDisplayUtil.getUserIds(adapter.getMembers());
                    UCExtAPI.instance().selectAttentions(context, 264, selectedMemberIds, disableMemberIds);
                } else {
                    long[] disableMemberIds = MemberDisplayUtil.getUserIds(adapter.getMembers());
                    UCExtAPI.instance().selectExecutor(context, 264, disableMemberIds);
                }
            }
        });
    }

    /**
     * 初始化ExecutorBar视图布局
     */
    private void initExecutorBar() {
        executorBar = new OrganizationSelectBar(this);
        executorBar.setSingleTitle(getString(R.string.ts_task_executor_empty_title));
        executorBar.setAvatar(R.drawable.ts_task_item_executor_default);
        // A null default member means the current executor is unassigned, so this bar starts
        // marked.
        if (defaultMember == null) { // 默认执行者是未分配，执行者选中
            executorBar.setSelectMarkVisible(true);
        }
        executorBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (multiSelect) {
                    // do nothing
                } else {
                    // Clearing the adapter's default member makes finishWithMember return a null
                    // "extra_member", which the caller receives as unassigned.
                    executorBar.setSelectMarkVisible(true);
                    adapter.setDefaultMember(null);
                    finishWithMember(); // 直接成功返回
                }
            }
        });
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.ts_common_list_view);
        listView.setOnItemClickListener(this);

        // Headers are stacked in the order added: the organization bar first, then the executor
        // bar. onItemClick subtracts their count.
        if (supportOrganization && !readOnly) {
            listView.addHeaderView(organizationBar);
        }
        if (!multiSelect) {
            listView.addHeaderView(executorBar);
        }

        maskView = (ImageView) findViewById(R.id.member_list_mask);
        // Any touch on the mask closes the search, and returning true consumes it so the list
        // underneath gets no click.
        maskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissSearch();
                return true;
            }
        });
    }

    private void initBottomBar() {
        optionBar = (RelativeLayout) findViewById(R.id.ts_mem_select_option);
        // Read-only and select-and-return modes have nothing to confirm, so the count and confirm
        // bar is hidden.
        if (readOnly || singleSelectReturn) {
            optionBar.setVisibility(View.GONE);
        }
        selectedCountView = (TextView) findViewById(R.id.selected_contact_btn);
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Multi-select returns the whole selection; single mode returns the adapter's
                // default member, which may be null.
                if (multiSelect) {
                    finishWithMemberList();
                } else {
                    finishWithMember();
                }
            }
        });
        RelativeLayout selectedList = (RelativeLayout) findViewById(R.id.selected_rl);
        selectedList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the selected-list screen with the selected ids, the disabled ids and the
                // loaded total. Its result returns under request code 263.
                Intent intent = new Intent(MemberSelectActivity.this, MemberSelectListActivity.class);
                intent.putExtra("extra_member_ids", MemberDisplayUtil.getUserIds(adapter.getSelectedMembers()));
                intent.putExtra("extra_default_member_ids", defaultMemberIds);
                intent.putExtra("extra_mf_mem_max_num", maxMemberNum);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(intent, 263);
            }
        });
    }

    private void dismissSearch() {
        hideSearchViews();
        showToolbarViews();
        ViewHelper.hideSoftInput(context, searchContainer);
        // Passing null clears the adapter filter so the full list shows again after the search
        // closes.
        adapter.filterMembers((CharSequence) null);
    }

    private void hideSearchViews() {
        searchContainer.setVisibility(View.GONE);
        maskView.setVisibility(View.GONE);
    }

    private void showToolbarViews() {
        toolbar.setVisibility(View.VISIBLE);
        searchEntryBar.setVisibility(View.VISIBLE);
    }

    /**
     * 搜索时通过负的顶部内边距隐藏列表头部，restore为true时恢复
     */
    private void adjustListPadding(boolean restore) {
        // measure(0, 0) uses an UNSPECIFIED spec, so the height is the list's natural height. For
        // example, a measured 120px gives a top padding of -120, which pushes the rows above the
        // top edge.
        listView.measure(0, 0);
        int height = listView.getMeasuredHeight();
        if (restore) {
            listView.setPadding(0, 0, 0, 0);
        } else {
            listView.setPadding(0, -height, 0, 0);
        }
    }

    private void initAdapter() {
        // Each mode flag is set on the adapter before it is attached. selectedMemberIds and
        // defaultMemberIds may be null when the caller did not pass them.
        adapter = new MemberSelectAdapter(this, R.layout.ts_mf_mem_select_item);
        adapter.setCheckListener(this);
        adapter.setSelectOnce(readOnly);
        adapter.setShowEmptyItem(showNoAssign);
        adapter.setSelectable(multiSelect);
        adapter.setDefaultMember(defaultMember);
        adapter.setDefaultSelectedIds(selectedMemberIds);
        adapter.setDisabledIds(defaultMemberIds);
        listView.setAdapter(adapter);

        // 请求该描成员列表
        membersRequestId = TaskSdkManager.getInstance().getManifestDao().loadManifestMembers(mfId);
        manifestRequestId = TaskSdkManager.getInstance().getManifestDao().queryManifestDetail(mfId);
    }

    private void registerListeners() {
        TaskSdkManager.getInstance().addCallbackListener(this); // register mfCallback listener
        TaskSdkManager.getInstance().addCallbackListener(this); // register MemberCallback listener
    }

    /**
     * Must run in onDestroy so the manager stops calling a finished activity. It removes this
     * object once for each earlier add.
     */
    private void unregisterListeners() {
        TaskSdkManager.getInstance().removeCallbackListener(this); // unregister mfCallback listener
        TaskSdkManager.getInstance().removeCallbackListener(this); // unregister MemberCallback listener
    }

    /**
     * 处理各种返回信息
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        // The organization picker returns int ids. After conversion to long, they are fetched as
        // members and the result is handled in handleOrgMembers.
        if (requestCode == 264) { // 从团队选人（new）返回
            if (resultCode != RESULT_OK) {
                AppLog.info(simpleName, "user canceled operation, requestCode: %d", requestCode);
                return;
            }

            int[] userIds = data.getIntArrayExtra("extra_userid_list");
            if (LongArrayUtils.isEmptyIntArray(userIds)) {
                AppLog.warn(simpleName, "invalid userIds from organization select: %s", userIds);
                return;
            }

            // 先拿到MemberList
            orgMembersRequestId = TaskSdkManager.getInstance().getMemberDao().insertMembers(LongArrayUtils.intArrayToLongArray(userIds));
        } else if (requestCode == 263) { // 从搜索或已选列表返回
            // Code 263 serves two screens. RESULT_OK comes from the search screen with the full id
            // selection; result 10 comes from the selected-list confirm. Any other result, such as
            // 11 when the selected list is closed by tapping outside, is only logged.
            if (resultCode == RESULT_OK) {
                long[] userIds = data.getLongArrayExtra("extra_userid_list");
                // The selection is replaced before the check below, so finishWithMemberList
                // reports exactly these ids.
                adapter.setDefaultSelectedIds(userIds);

                if (userIds != null) {
                    // If excludeMemberIds leaves no ids, the selection is returned at once.
                    // Otherwise those ids are fetched first, and handleOrgMembers adds them and
                    // finishes.
                    long[] exUserIds = adapter.excludeMemberIds(userIds);
                    if (LongArrayUtils.isEmptyLongArray(exUserIds)) {
                        updateSelectedCount();
                        finishWithMemberList();
                        return;
                    }

                    // 先拿到MemberList
                    orgMembersRequestId = TaskSdkManager.getInstance().getMemberDao().insertMembers(exUserIds);
                }
            } else if (resultCode == 10) { // 已选列表中点击确认返回
                long[] userIds = data.getLongArrayExtra("extra_member_ids");
                adapter.setDefaultSelectedIds(userIds);
                updateSelectedCount();
                finishWithMemberList();
            } else {
                AppLog.info(simpleName, "user canceled operation, requestCode: %d", requestCode);
            }
        } else if (requestCode == 260) { // 从搜索返回（选中即返回）
            if (resultCode != RESULT_OK) {
                AppLog.info(simpleName, "user canceled operation, requestCode: %d", requestCode);
                return;
            }

            long[] userIds = data.getLongArrayExtra("extra_userid_list");
            if (userIds != null) {
                long[] exUserIds = adapter.excludeMemberIds(userIds);
                if (LongArrayUtils.isEmptyLongArray(exUserIds)) {
                    // No ids are left after exclusion here, so the first picked id is looked up in
                    // the loaded list and returned.
                    Member member = adapter.findMember(userIds[0]);
                    adapter.setDefaultMember(member);
                    finishWithMember();
                    return;
                }

                // 先拿到MemberList
                orgMembersRequestId = TaskSdkManager.getInstance().getMemberDao().insertMembers(exUserIds);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        AppLog.info(simpleName, "onDestroy");
        unregisterListeners(); // unregister self
        super.onDestroy();
    }

    @Override
    public void onCheckedChange(CompoundButton buttonView, boolean isChecked, int position) {
        // The position here is used as an adapter index directly, with no header offset, unlike
        // onItemClick.
        Member member = adapter.getMember(position);
        if (member == null) {
            AppLog.warn(simpleName, "not found item at position: %d", position);
            return;
        }
        if (readOnly) {
            return;
        }
        // Events whose state already matches the adapter are ignored, so toggleMember runs only
        // when the check state really differs.
        if (isChecked == adapter.isSelected(member.userId)) {
            return;
        }
        toggleMember(member);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // adjust header position
        int realPosition = position - listView.getHeaderViewsCount();
        // ListView positions include header rows. With both headers present, position 2 is member
        // 0, and header positions give negative values. The null check ends the call when no
        // member is found.
        Member member = adapter.getMember(realPosition);
        if (member == null) {
            AppLog.warn(simpleName, "not found item at realPosition: %d", realPosition);
            return;
        }
        if (readOnly) {
            return;
        }
        // Multi-select toggles the row. Single mode records the choice and returns at once only in
        // select-and-return mode; otherwise it waits for the confirm button.
        if (adapter.getSelectable()) {
            toggleMember(member);
        } else {
            adapter.setDefaultMember(member);
            if (singleSelectReturn) {
                finishWithMember(); // 进入后判断是否直接成功返回
            }
        }
    }

    private void toggleMember(Member member) {
        // 切换选中状态
        if (adapter.isSelected(member.userId)) {
            // Disabled ids, taken from defaultMemberIds, cannot be unchecked; the click is only
            // logged.
            if (adapter.isDisabled(member.userId)) {
                AppLog.info(simpleName, "attention of memberId=%d can't be deleted", member.userId);
                return;
            }
            adapter.removeSelectedId(member.userId);
            updateSelectedCount();
        } else {
            adapter.addSelectedId(member.userId);
            updateSelectedCount();
        }
    }

    @Override
    public void onMFMembersLoad(int requestId, ReturnData<List<Member>> returnData) {
        if (requestId == membersRequestId) {
            if (returnData.isOk()) {
                // The filtered size becomes the total shown after the slash. For example, 12
                // loaded members with showMe off drops to 11, shown as "0/11" with nothing
                // selected.
                List<Member> members = filterMembers(returnData.getFirstData());
                adapter.setMembers(members);
                if (members != null) {
                    setTotalCount(members.size());
                }
            } else {
                ErrorHandler.showErrorToast(context, returnData.getCode());
            }
        }
    }

    @Override
    public void onMfRelationUpdate(int requestId, ReturnData<UpdateReturnValue<long[]>> returnData) {
        // String.valueOf keeps a missing mfId from throwing. The ids in value are fetched, then
        // appended in onMemberListLoad through addMembersRequestId.
        if (returnData.isOk() && String.valueOf(mfId).equals(returnData.getFirstData().uid)) {
            addMembersRequestId = TaskSdkManager.getInstance().getMemberDao().insertMembers(returnData.getFirstData().value);
        }
    }

    @Override
    public void onMfLoad(int requestId, ReturnData<Manifest> returnData) {

        // Other manifest loads on the shared manager are ignored.
        if (requestId != manifestRequestId) {
            return;
        }
        AppLog.info(simpleName, "manifest: %s", returnData.getFirstData());
        adapter.setManifest(returnData.getFirstData());
    }

    @Override
    public void onMfRelationAdd(int requestId, ReturnData<MfMemRelation> returnData) {
        if (!returnData.isOk()) {
            return;
        }
        if (!String.valueOf(mfId).equals(returnData.getFirstData().mfUid)) {
            return;
        }

        long memberId = returnData.getFirstData().memberId;
        // 如果关系中涉及自己，则跳转
        if (UserSession.getInstance().getUserId() == memberId) {
            TaskAPI.getInstance().backMainUI(context);
            return;
        }
        // Otherwise the member with that id, if it is listed, is taken out of the adapter.
        Member member = adapter.findMember(memberId);
        if (member != null) {
            adapter.removeMember(member);
        } else {
            AppLog.info(simpleName, "member of id = %d not in data list", memberId);
        }
    }

    @Override
    public void onMfRelationRemove(int requestId, ReturnData<MfMemRelation> returnData) {
        if (!returnData.isOk()) {
            return;
        }
        if (!String.valueOf(mfId).equals(returnData.getFirstData().mfUid)) {
            return;
        }

        long memberId = returnData.getFirstData().memberId;
        // 如果关系中自己被删除，则跳转
        if (UserSession.getInstance().getUserId() == memberId) {
            TaskAPI.getInstance().backMainUI(context);
            return;
        }
        Member member = adapter.findMember(memberId);
        if (member != null) {
            adapter.removeMember(member);
        } else {
            AppLog.info(simpleName, "member of id = %d not in data list", memberId);
        }
    }

    @Override
    public void onMemberListLoad(int requestId, ReturnData<List<Member>> returnData) {
        // Two request kinds share this callback: appended members from relation updates, and
        // members fetched for a pick from another screen.
        if (requestId == addMembersRequestId) {
            if (!returnData.isOk()) {
                AppLog.warn(simpleName, "load mfAdd members failed:%d", returnData.getCode());
                return;
            }
            adapter.addMembers(returnData.getFirstData());
        } else if (requestId == orgMembersRequestId) {
            handleOrgMembers(returnData);
        }
    }

    /**
     * 根据参数决定是否过滤自己，只读时仅保留已选中的人员
     */
    private List<Member> filterMembers(List<Member> members) {
        // Only the first entry with the current user's id is removed, because the loop stops at
        // that match. The list is changed in place.
        if (!showMe) {
            long currentUserId = UserSession.getInstance().getUserId();
            Iterator<Member> iterator = members.iterator();
            while (iterator.hasNext()) {
                Member member = iterator.next();
                if (member.userId == currentUserId) {
                    iterator.remove();
                    break;
                }
            }
        }

        // Read-only mode builds a new list holding only members the adapter reports as selected,
        // which are the ids passed in "extra_member_ids".
        if (readOnly) {
            List<Member> resultList = new ArrayList<>();
            for (Member member : members) {
                if (adapter.isSelected(member.userId)) {
                    resultList.add(member);
                }
            }
            return resultList;
        }
        return members;
    }

    private void handleOrgMembers(ReturnData<List<Member>> returnData) {
        if (!returnData.isOk()) {
            AppLog.warn(simpleName, "load orgSelect members failed:%d", returnData.getCode());
            return;
        }
        if (CollectionUtils.isEmpty(returnData.getFirstData())) {
            AppLog.warn(simpleName, "unexpected orgMembers load empty");
            return;
        }

        // Multi-select adds the fetched members to both the selection and the list, then returns
        // the whole selection. Single mode makes the first fetched member the choice.
        if (adapter.getSelectable()) {
            adapter.addSelectedIds(MemberDisplayUtil.getUserIds(returnData.getFirstData()));
            adapter.addMembers(returnData.getFirstData());
            updateSelectedCount();
            finishWithMemberList();
        } else {
            adapter.addMembers(returnData.getFirstData());
            // get(0) is reached only after the empty check above.
            adapter.setDefaultMember(returnData.getFirstData().get(0));
            if (singleSelectReturn) {
                finishWithMember(); // 进入后判断是否直接成功返回
            }
        }

    }

    private void finishWithMember() {
        // The keyboard is hidden before finish so it does not stay open over the caller.
        ViewHelper.hideSoftInput(this, searchContainer);
        Intent intent = new Intent();
        intent.putExtra("extra_member", adapter.getDefaultMember());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void finishWithMemberList() {
        ViewHelper.hideSoftInput(this, searchContainer);
        Intent intent = new Intent();
        // The list carries every selected member, including those just added from other screens.
        intent.putParcelableArrayListExtra("extra_member_list", (ArrayList<Member>) adapter.getSelectedMembers());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void setTotalCount(int total) {
        // maxMemberNum is the number of loaded members after filtering. It is used as the
        // denominator here and in the selected-list screen.
        maxMemberNum = total;
        updateSelectedCount();
    }

    private void updateSelectedCount() {
        // For example, 3 selected out of 11 loaded shows "3/11". Until the member load completes,
        // the denominator is 0.
        String result = String.valueOf(adapter.getSelectedMembers().size()) + "/" + String.valueOf(maxMemberNum);
        selectedCountView.setText(result);
    }

    private void openSearch() {
        Intent intent = new Intent(this, MemberSelectSearchActivity.class);
        intent.putExtra("extra_mf_id", mfId);
        // The search screen gets singleSelectReturn as its unassigned-item flag and has
        // organization support turned off.
        intent.putExtra("extra_show_no_assign", singleSelectReturn);
        intent.putExtra("extra_select_support_organization", false);

        intent.putExtra("extra_multi_select", multiSelect);
        intent.putExtra("extra_single_select_return", singleSelectReturn);
        // Sends all listed ids, the disabled ids, and the current selection as
        // "extra_new_member_ids".
        intent.putExtra("extra_member_ids", MemberDisplayUtil.getUserIds(adapter.getMembers()));
        intent.putExtra("extra_default_member_ids", defaultMemberIds);
        intent.putExtra("extra_new_member_ids", MemberDisplayUtil.getUserIds(adapter.getSelectedMembers()));
        intent.putExtra("INTENT_TYPE_UNCHANGE_NAME", getString(R.string.ts_task_list_setting_executor));

        // The request code tells onActivityResult whether one member returns (260) or a list
        // (263).
        if (singleSelectReturn) {
            startActivityForResult(intent, 260);
        } else {
            startActivityForResult(intent, 263);
        }
    }

}
