/*
 * Searches for and picks members for a task manifest, either one member or several. readIntent
 * loads the options, initViews builds the bars and list, and initAdapter seeds the selection, asks
 * for the manifest's members and detail, and opens search mode straight away. Results come back
 * through callback interfaces registered on TaskSdkManager. Most handlers accept a response only
 * if its request id matches the one stored when the request was sent; the relation handlers check
 * the manifest uid instead. selectedMemberIds is the activity's copy of the selection and is kept
 * in step with the adapter. Its contents are returned as "extra_userid_list". Leaving search mode
 * ends the activity.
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
import android.widget.EditText;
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
import com.sellelor.tasksdk.api.TaskListenerAPI;
import com.sellelor.tasksdk.api.UCExtAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.ui.ErrorHandler;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.callback.MemberCallbacks.MemberListLoadCallback;
import com.sellelor.tasksdk.core.callback.MemberCallbacks.MemberListResultCallback;
import com.sellelor.tasksdk.core.callback.MfCallbacks.MfLoadCallback;
import com.sellelor.tasksdk.core.callback.MfCallbacks.MfMembersCallback;
import com.sellelor.tasksdk.core.callback.MfCallbacks.MfRelationCallback;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.MfMemRelation;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.ui.view.MemSearchFloatingBar;
import com.sellelor.tasksdk.ui.view.OrganizationSelectBar;
import com.sellelor.tasksdk.util.MemberDisplayUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 任务清单添加/移除成员搜索
 */
public class MemberSelectSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        MfMembersCallback, MfLoadCallback,
        MfRelationCallback, MemberListLoadCallback,
        MemberListResultCallback, MemberSelectAdapter.ItemCheckListener
{
    private Context context;

    /**
     * The manifest id used for both loads and compared, through String.valueOf, with the uid in
     * relation-change callbacks.
     */
    private String mfUid;
    //是否只读
    private boolean readOnly;
    //初始选中成员
    private long[] memberIds;
    //固定选中成员
    private long[] defaultMemberIds;
    //新选中的成员
    private long[] newMemberIds;
    //选择是否需要“我”
    private boolean showMe;
    //是否显示“未分配”项
    private boolean showNoAssign;
    //是否多选
    private boolean multiSelect;
    //是否单选直接返回结果
    private boolean singleSelectReturn;
    //当前默认选中的成员
    private Member member;
    //选中的成员ID集合
    private Set<Long> selectedMemberIds = new HashSet<Long>();
    //成员数量限制
    private int memLimit;
    /**
     * Shown in the toolbar only when it is non-empty when initToolbar runs.
     */
    private String title;

    //是否开启"从组织中选择"功能
    private boolean selectSupportOrganization;
    //不可改变的名称
    private String unchangeName;

    private Toolbar toolbar;
    private TextView titleView;
    //中间搜索成员栏
    private MemSearchFloatingBar searchFloatingBar;
    /**
     * Added as a list header only when organization selection is on and the screen is not
     * read-only.
     */
    private OrganizationSelectBar organizationSelectBar;
    private RelativeLayout searchBarContainer;
    private RelativeLayout memberSearchEntryBar;
    private RelativeLayout optionBar;
    //选中按钮
    private TextView selectedCountView;
    //确认按钮
    private Button confirmButton;
    //成员列表
    private ListView listView;
    /**
     * Holds the rows, the checked ids, the disabled ids and the default member for single choice.
     */
    private MemberSelectAdapter adapter;
    //列表蒙层
    private ImageView listMask;

    //异步请求Id
    private int manifestRequestId;
    /**
     * Each id is stored when its request is sent. The matching callback compares against it, so
     * responses to other requests are ignored.
     */
    private int mfMembersRequestId;
    private int mfAddRequestId;
    /**
     * Overwritten on every keystroke, so only the response to the latest query reaches the list.
     */
    private int searchRequestId;
    private int orgSelectRequestId;

    /**
     * Order matters here. readIntent must run first because the views read its flags. initViews
     * must run before initAdapter because initAdapter uses the list and the count view and then
     * enters search mode.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.info(simpleName, "onCreate");
        context = this;
        setContentView(R.layout.ts_mf_select_member);
        readIntent();
        initViews();
        initAdapter();
        registerListeners();
    }

    private void readIntent() {
        Intent intent = getIntent();
        mfUid = intent.getStringExtra("extra_mf_id");
        readOnly = intent.getBooleanExtra("extra_read_only", false);
        selectSupportOrganization = intent.getBooleanExtra("extra_select_support_organization", false);
        // These two default to true when the extra is absent; the other boolean options default to
        // false.
        showMe = intent.getBooleanExtra("extra_show_me", true);
        showNoAssign = intent.getBooleanExtra("extra_show_no_assign", true);
        singleSelectReturn = intent.getBooleanExtra("extra_single_select_return", false);
        multiSelect = intent.getBooleanExtra("extra_multi_select", false);
        member = intent.getParcelableExtra("extra_member");
        memberIds = intent.getLongArrayExtra("extra_member_ids");
        defaultMemberIds = intent.getLongArrayExtra("extra_default_member_ids");
        newMemberIds = intent.getLongArrayExtra("extra_new_member_ids");
        unchangeName = intent.getStringExtra("INTENT_TYPE_UNCHANGE_NAME");
        AppLog.info(simpleName, "extra param: mMFUid = %s, defaultMember: %s, isMultiSelect: %b, isShowNoAssign: %b, mDefaultSelectMemIds: %s",
                mfUid, member, multiSelect, showNoAssign, StringUtils2.joinLongs(memberIds));
    }
    /**
     * initOrganizationBar must come before initListView, which adds that bar as a list header.
     */
    private void initViews() {
        initToolbar();
        initSearchBar();
        initEntryBar();
        initOrganizationBar();
        initListView();
        initOptionBar();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ts_common_close_icon);
        // The close icon goes through onBackPressed rather than returning a result.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView = (TextView) toolbar.findViewById(R.id.ts_common_title_tv);
        if (!CollectionUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    private void initSearchBar() {
        searchFloatingBar = new MemSearchFloatingBar(context);
        searchFloatingBar.setSearchTip(getString(R.string.ts_common_search_members));
        searchFloatingBar.setOnTextChangedListener(new MemSearchFloatingBar.onTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence input, int start, int before, int count) {
                // Clearing the text also clears the adapter's result list, resets its checked ids
                // to the current selection, and shows the mask again.
                if (TextUtils.isEmpty(input.toString())) {
                    // Padding is changed only in the same case where initListView added the
                    // organization header.
                    if (selectSupportOrganization && !readOnly) {
                        // 显示'从组织中选择'栏
                        setListSearchPadding(true);
                    }
                    // Clearing the query hides the last results and shows only the ids already
                    // chosen as checked, so unconfirmed search state is dropped.
                    listMask.setVisibility(View.VISIBLE);
                    adapter.clearMembers();
                    adapter.clearSelectedIds();
                    adapter.addSelectedIds(toPrimitiveArray(selectedMemberIds));
                }
                else {
                    if (selectSupportOrganization && !readOnly) {
                        // 隐藏'从组织中选择'栏
                        setListSearchPadding(false);
                    }
                    // Hiding the mask shows the results. The search below is answered in
                    // onMemberListResult.
                    listMask.setVisibility(View.GONE);
                    // 执行搜索
                    searchRequestId = TaskSdkManager.getInstance().getMemberDao().updateMemberState(input.toString(), 1, 20);
                }
            }
        });
        // Dismissing the floating search bar closes the whole screen through exitSearchMode.
        searchFloatingBar.setOnDismissListener(new MemSearchFloatingBar.onSearchEventListener() {

            @Override
            public void onSearchShow() {
                // not used
            }

            @Override
            public void onSearchDismiss() {
                exitSearchMode();
            }
        });
        searchBarContainer = (RelativeLayout) findViewById(R.id.search_floating_bar);
        searchBarContainer.addView(searchFloatingBar);
    }

    private void initEntryBar() {
        memberSearchEntryBar = (RelativeLayout) findViewById(R.id.member_search_entry_bar);
    }

    private void initOrganizationBar() {
        organizationSelectBar = new OrganizationSelectBar(context);
        organizationSelectBar.setTitle(getString(R.string.ts_member_add_from_oranization_label));
        // The result comes back under request code 264. In multi-select, members already checked
        // are excluded and all listed members are passed as included. In single choice, all listed
        // members are excluded.
        organizationSelectBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 从组织中选择
               if (adapter.getSelectable()) {
                   // 多选
                   long[] excludeUserIds = MemberDisplayUtil.getUserIds(adapter.getSelectedMembers());
                   long[] includeUserIds = MemberDisplayUtil.getUserIds(adapter.getMembers());
                   UCExtAPI.instance().selectAttentions(context, 264, excludeUserIds, includeUserIds);
               }
               else {
                   // 单选
                   long[] excludeUserIds = MemberDisplayUtil.getUserIds(adapter.getMembers());
                   UCExtAPI.instance().selectExecutor(context, 264, excludeUserIds);
               }
            }
        });
    }

    private void initListView() {
        // 成员列表
        listView = (ListView) findViewById(R.id.ts_common_list_view);
        listView.setOnItemClickListener(this);

        // The header shifts list positions, which is why onItemClick subtracts the header count.
        if (selectSupportOrganization && !readOnly) {
            listView.addHeaderView(organizationSelectBar);
        }

        // 成员列表蒙层
        listMask = (ImageView) findViewById(R.id.member_list_mask);
        // Returning true consumes every touch, so the list under the mask cannot scroll. Any touch
        // ends search mode and closes the screen.
        listMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 蒙层不能滑动，点击蒙层的时候关闭搜索模式
                exitSearchMode();
                return true;
            }
        });
    }

    private void initOptionBar() {
        optionBar = (RelativeLayout) findViewById(R.id.ts_mem_select_option);
        // Read-only mode has nothing to confirm, and single-select-return mode replies on the tap
        // itself, so the count and confirm area is hidden in both.
        if (readOnly || singleSelectReturn) {
            // 只读模式、单选直接返回时隐藏选择区
            optionBar.setVisibility(View.GONE);
        }
        selectedCountView = (TextView) findViewById(R.id.selected_contact_btn);
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Multi-select returns the whole selectedMemberIds set. Otherwise the adapter's
                // default member is returned, and nothing happens if there is none.
                if (multiSelect) {
                    returnSelectedMembers();
                } else {
                    returnSingleMember();
                }
            }
        });
        // The limit is cast to int. In this screen it is only shown as the denominator of the
        // count and passed on to the selected-list screen.
        setMemLimit((int)TaskListenerAPI.instance().getMemLimit());

        RelativeLayout selectedRL = (RelativeLayout) findViewById(R.id.selected_rl);
        selectedRL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the selected-members screen with request code 263. onActivityResult reads
                // its result codes 10 and 11.
                Intent intent = new Intent(MemberSelectSearchActivity.this, MemberSelectListActivity.class);
                intent.putExtra("extra_member_ids", toPrimitiveArray(selectedMemberIds));
                intent.putExtra("extra_default_member_ids", defaultMemberIds);
                intent.putExtra("extra_mf_mem_max_num", memLimit);
                intent.putExtra("INTENT_TYPE_UNCHANGE_NAME", MemberSelectSearchActivity.this.unchangeName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(intent, 263);
            }
        });
    }

    /**
     * The keyboard is opened on the search field inside the floating bar, so typing can start
     * right away.
     */
    private void enterSearchMode() {
        hideMainBars();
        showSearchLayer();
        ViewHelper.showSoftInput(MemberSelectSearchActivity.this, (EditText) searchBarContainer.findViewById(R.id.layer_search_et));
    }

    /**
     * This restores the bars and hides the keyboard, then finishes without setting a result. The
     * caller therefore receives whatever result was last set.
     */
    private void exitSearchMode() {
        hideSearchLayer();
        showMainBars();
        ViewHelper.hideSoftInput(MemberSelectSearchActivity.this, searchBarContainer);
        finish();
    }

    private void showSearchLayer() {
        searchBarContainer.setVisibility(View.VISIBLE);
        listMask.setVisibility(View.VISIBLE);
    }

    private void hideSearchLayer() {
        searchBarContainer.setVisibility(View.GONE);
        listMask.setVisibility(View.GONE);
    }

    private void showMainBars() {
        toolbar.setVisibility(View.VISIBLE);
        memberSearchEntryBar.setVisibility(View.VISIBLE);
    }

    private void hideMainBars() {
        toolbar.setVisibility(View.GONE);
        memberSearchEntryBar.setVisibility(View.GONE);
    }

    /**
     * 設置列表的Padding，滿足界面的搜索效果
     *
     * @param isExpand 是否展示“从组织中选择”栏
     */
    private void setListSearchPadding(boolean isExpand) {
        // 测量列表高度，用于调整列表搜索时的Padding
        listView.measure(0, 0);
        // The list is measured with unspecified specs, and its whole measured height is used as
        // the offset.
        int organizationSelectBarHeight = listView.getMeasuredHeight();

        if (isExpand) {
            // 上边距归零，露出“从组织中选择”栏
            listView.setPadding(0, 0, 0, 0);
        } else {
            // A negative top padding moves the content up by that height. For example, a measured
            // height of 120 gives a padding of -120, which pushes the header out of view while
            // results are shown.
            listView.setPadding(0, -organizationSelectBarHeight, 0, 0);
        }
    }

    /**
     * Ids from defaultMemberIds are both disabled and selected, so toggleMember cannot remove
     * them. Those ids and the newMemberIds ids are counted before any member rows arrive.
     */
    private void initAdapter() {
        adapter = new MemberSelectAdapter(this, R.layout.ts_mf_mem_select_item);
        adapter.setCheckListener(this);
        adapter.setSelectOnce(readOnly);
        adapter.setShowEmptyItem(showNoAssign);
        adapter.setSelectable(multiSelect);
        adapter.setDefaultMember(member);
        adapter.setDefaultSelectedIds(newMemberIds);
        adapter.setDisabledIds(defaultMemberIds);
        adapter.setExecutorLabel(unchangeName);
        addSelectedIds(defaultMemberIds);
        addSelectedIds(newMemberIds);
        updateSelectedCount();
        listView.setAdapter(adapter);
        // The member list comes back in onMFMembersLoad and the manifest detail in onMfLoad.
        mfMembersRequestId = TaskSdkManager.getInstance().getManifestDao().loadManifestMembers(mfUid);
        manifestRequestId = TaskSdkManager.getInstance().getManifestDao().queryManifestDetail(mfUid);
        // 界面初始化后立即进入搜索模式
        enterSearchMode();
    }

    /**
     * Each add call here is matched by a remove call in unregisterListeners, which onDestroy runs.
     */
    private void registerListeners() {
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);
    }

    private void unregisterListeners() {
        TaskSdkManager.getInstance().removeCallbackListener(this);
        TaskSdkManager.getInstance().removeCallbackListener(this);
    }

    /**
     * A null array is ignored. Duplicate ids collapse because the target is a Set.
     */
    private void addSelectedIds(long[] ids) {
        if (ids == null) {
            return;
        }
        for (int i = 0; i < ids.length; i++) {
            selectedMemberIds.add(Long.valueOf(ids[i]));
        }
    }

    /**
     * The element order follows the HashSet's iteration order, which is unspecified. An empty set
     * gives an empty array.
     */
    public long[] toPrimitiveArray(Set<Long> objColection) {
        Long[] wrapedArray = objColection.toArray(new Long[objColection.size()]);
        long[] newArray = new long[objColection.size()];
        for (int i = 0; i < objColection.size(); i++) {
            newArray[i] = wrapedArray[i].longValue();
        }
        return newArray;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 264 is the organization picker. Its int user ids are widened to long and inserted
        // through the member DAO. The reply reaches onMemberListLoad under orgSelectRequestId and
        // is handled in handleOrganizationMembers.
        if (requestCode == 264) {
            if (resultCode != RESULT_OK) {
                AppLog.info(simpleName, "user canceled operation, requestCode: %d", requestCode);
                return;
            }
            int[] userIds = data.getIntArrayExtra("extra_userid_list");
            // An empty id list from the picker is logged and dropped without sending a request.
            if (LongArrayUtils.isEmptyIntArray(userIds)) {
                AppLog.warn(simpleName, "invalid userIds from organization select: %s", userIds);
                return;
            }
            orgSelectRequestId = TaskSdkManager.getInstance().getMemberDao().insertMembers(LongArrayUtils.intArrayToLongArray(userIds));
        } else if (requestCode == 263) {
            // Result 10 replaces the selection with the list screen's ids and returns them at
            // once. Result 11 replaces the selection and the adapter's default ids but keeps this
            // screen open. Any other code returns before super.onActivityResult.
            if (resultCode == 10) {
                // 确认选择
                long[] selectedMIds = data.getLongArrayExtra("extra_member_ids");
                selectedMemberIds.clear();
                addSelectedIds(selectedMIds);
                updateSelectedCount();
                returnSelectedMembers();
            } else if (resultCode == 11) {
                long[] removedMemberIdList = data.getLongArrayExtra("extra_member_ids");
                adapter.setDefaultSelectedIds(removedMemberIdList);
                selectedMemberIds.clear();
                addSelectedIds(removedMemberIdList);
                updateSelectedCount();
            } else {
                AppLog.info(simpleName, "user canceled operation, requestCode: %d", requestCode);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        AppLog.info(simpleName, "onDestroy");
        unregisterListeners();
        super.onDestroy();
    }

    @Override
    public void onCheckedChange(CompoundButton buttonView, boolean isChecked, int position) {
        Member pickMember = adapter.getMember(position);
        if (pickMember == null) {
            AppLog.warn(simpleName, "not found item at position: %d", position);
            return;
        }
        if (readOnly) {
            // 只读模式不响应选中
            return;
        }
        // If the reported state already matches the adapter, nothing changes. For example,
        // isChecked true for an id that is already selected does not toggle it off.
        if (isChecked == adapter.isSelected(pickMember.userId)) {
            // 状态不变，不需要响应选中事件
            return;
        }
        toggleMember(pickMember);
    }

    /**
     * 点击成员项时刷新选中状态
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include header rows. With the organization header present, position 1 is
        // member 0, and tapping the header gives -1.
        int realPosition = position - listView.getHeaderViewsCount();
        Member member = adapter.getMember(realPosition);
        if (member == null) {
            AppLog.warn(simpleName, "not found item at realPosition: %d", realPosition);
            return;
        }
        if (readOnly) {
            return;
        }

        // In multi-select a tap toggles the row. In single choice it becomes the default member
        // and, in single-select-return mode, is returned at once.
        if(adapter.getSelectable()) {
            toggleMember(member);
        }
        else {
            adapter.setDefaultMember(member);
            if (singleSelectReturn) {
                returnSingleMember();
            }
        }
    }

    /**
     * The adapter and selectedMemberIds are updated together so the checked rows and the count
     * agree. A disabled id that is already selected stays selected.
     */
    private void toggleMember(Member member) {
        if (adapter.isSelected(member.userId)) {
            if (adapter.isDisabled(member.userId)) {
                AppLog.info(simpleName, "attention of memberId=%d can't be deleted", member.userId);
                return;
            }
            adapter.removeSelectedId(member.userId);
            selectedMemberIds.remove(member.userId);
            updateSelectedCount();
        } else {
            adapter.addSelectedId(member.userId);
            selectedMemberIds.add(member.userId);
            updateSelectedCount();
        }
    }

    /**
     * 搜索成员结果回调
     */
    @Override
    public void onMemberListResult(int requestId, ReturnData<List<Member>> response) {
        // Search results replace the adapter's rows rather than adding to them.
        if (requestId == searchRequestId) {
            if (response.isOk()) {
                adapter.setMembers(response.getFirstData());
            } else {
                ErrorHandler.showErrorToast(context, response.getCode());
            }
        }
    }

    /**
     * 任务清单成员列表
     */
    @Override
    public void onMFMembersLoad(int requestId, ReturnData<List<Member>> response) {
        // Rows are filtered by showMe and readOnly before they replace the adapter's list.
        if (requestId == mfMembersRequestId) {
            if (response.isOk()) {
                List<Member> members = filterMembers(response.getFirstData());
                adapter.setMembers(members);
            } else {
                ErrorHandler.showErrorToast(context, response.getCode());
            }
        }

    }

    /**
     * 任务清单成员更新
     */
    @Override
    public void onMfRelationUpdate(int requestId, ReturnData<UpdateReturnValue<long[]>> response) {
        // This handler checks only the manifest uid, not a request id. The changed ids in value
        // are inserted, and the resulting members are appended in onMemberListLoad under
        // mfAddRequestId.
        if (response.isOk() && String.valueOf(mfUid).equals(response.getFirstData().uid)) {
            mfAddRequestId = TaskSdkManager.getInstance().getMemberDao().insertMembers(response.getFirstData().value);
        }
    }

    @Override
    public void onMfLoad(int requestId, ReturnData<Manifest> response) {
        // Only the detail asked for in initAdapter is handed to the adapter.
        if (requestId != manifestRequestId) {
            return;
        }
        AppLog.info(simpleName, "manifest: %s", response.getFirstData());
        adapter.setManifest(response.getFirstData());
    }

    /**
     * 任务清单成员添加
     */
    @Override
    public void onMfRelationAdd(int requestId, ReturnData<MfMemRelation> response) {
        // If the added member is the current user, the app goes back to the main UI. Otherwise
        // that member is dropped from the rows and from selectedMemberIds.
        if (response.isOk() && String.valueOf(mfUid).equals(response.getFirstData().mfUid)) {
            long addUserId = response.getFirstData().memberId;
            if (UserSession.getInstance().getUserId()== addUserId) {
                TaskAPI.getInstance().backMainUI(context);
                return;
            }
            Member member = adapter.findMember(addUserId);
            if (member != null) {
                adapter.removeMember(member);
                selectedMemberIds.remove(member.userId);
            } else {
                AppLog.info(simpleName, "member of id = %d not in data list", addUserId);
            }
        }
    }

    /**
     * 任务清单成员删除
     */
    @Override
    public void onMfRelationRemove(int requestId, ReturnData<MfMemRelation> response) {
        // Handled the same way as onMfRelationAdd: the current user returns to the main UI, and
        // anyone else is removed from the rows and the selection.
        if (response.isOk() && String.valueOf(mfUid).equals(response.getFirstData().mfUid)) {
            long addUserId = response.getFirstData().memberId;
            if (UserSession.getInstance().getUserId() == addUserId) {
                TaskAPI.getInstance().backMainUI(context);
                return;
            }
            Member member = adapter.findMember(addUserId);
            if (member != null) {
                adapter.removeMember(member);
                selectedMemberIds.remove(member.userId);
            } else {
                AppLog.info(simpleName, "member of id = %d not in data list", addUserId);
            }
        }
    }

    /**
     * 指定用户列表
     */
    @Override
    public void onMemberListLoad(int requestId, ReturnData<List<Member>> response) {
        // One callback serves two requests. Members from a relation update are appended, and
        // members from the organization picker go to handleOrganizationMembers.
        if (requestId == mfAddRequestId) {
            if (!response.isOk()) {
                AppLog.warn(simpleName, "load mfAdd members failed:%d", response.getCode());
                return;
            }
            adapter.addMembers(response.getFirstData());
        } else if (requestId == orgSelectRequestId) {
            handleOrganizationMembers(response);
        }
    }

    /**
     * The list passed in is changed in place. With showMe off, only the first row matching the
     * current user is removed. In read-only mode, only rows the adapter already has selected are
     * kept; for example, rows for users 1, 2 and 3 with only 2 selected leave just user 2.
     */
    private List<Member> filterMembers(List<Member> networkMembers) {
        if (!showMe) {
            long currentUserId = UserSession.getInstance().getUserId();
            for (Iterator<Member> iterator = networkMembers.iterator(); iterator.hasNext(); ) {
                if (iterator.next().userId == currentUserId) {
                    iterator.remove();
                    break;
                }
            }
        }
        if (readOnly) {
            // 只保留被选中的成员
            List<Member> readOnlyMembers = new ArrayList<Member>();
            for (Member member : networkMembers) {
                if (adapter.isSelected(member.userId)) {
                    readOnlyMembers.add(member);
                }
            }
            return readOnlyMembers;
        }
        return networkMembers;
    }

    /**
     * A failed or empty response is logged and changes nothing.
     */
    private void handleOrganizationMembers(ReturnData<List<Member>> response) {
        if (!response.isOk()) {
            AppLog.warn(simpleName, "load orgSelect members failed:%d", response.getCode());
            return;
        }
        if (CollectionUtils.isEmpty(response.getFirstData())) {
            AppLog.warn(simpleName, "unexpected orgMembers load empty");
            return;
        }
        // In multi-select, the picked members are checked, appended and counted. In single choice,
        // they are appended and added to selectedMemberIds, and the first one becomes the default
        // member.
        if (adapter.getSelectable()) {
            // 选中从组织中选择的项
            adapter.addSelectedIds(MemberDisplayUtil.getUserIds(response.getFirstData()));
            // 显示选中的成员信息
            adapter.addMembers(response.getFirstData());
            addSelectedIds(MemberDisplayUtil.getUserIds(response.getFirstData()));
            updateSelectedCount();
        }
        else {
            adapter.addMembers(response.getFirstData());
            addSelectedIds(MemberDisplayUtil.getUserIds(response.getFirstData()));
            adapter.setDefaultMember(response.getFirstData().get(0));
            if (singleSelectReturn) {
                returnSingleMember();
            }
        }
    }

    /**
     * 单个成员选择完毕，返回数据
     */
    private void returnSingleMember() {
        // Nothing is returned until a default member exists. The result is a one-element id array.
        if (adapter.getDefaultMember() == null) {
            return;
        }
        ViewHelper.hideSoftInput(this, searchBarContainer);
        Intent intent = new Intent();
        intent.putExtra("extra_userid_list", new long[]{adapter.getDefaultMember().userId});
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 多个成员选择完毕，返回
     */
    private void returnSelectedMembers() {
        // The keyboard is hidden before finishing, then every id in selectedMemberIds is returned
        // with RESULT_OK.
        ViewHelper.hideSoftInput(this, searchBarContainer);
        Intent intent = new Intent();
        intent.putExtra("extra_userid_list", toPrimitiveArray(selectedMemberIds));
        setResult(RESULT_OK, intent);
        finish();
    }

    private void setMemLimit(int max) {
        memLimit = max;
        updateSelectedCount();
    }

    private void updateSelectedCount() {
        // Shows the count as selected over limit. For example, 3 ids with a limit of 50 read
        // "3/50".
        String selectedCount = String.valueOf(selectedMemberIds.size()) + "/" + String.valueOf(memLimit);
        selectedCountView.setText(selectedCount);
    }
}
