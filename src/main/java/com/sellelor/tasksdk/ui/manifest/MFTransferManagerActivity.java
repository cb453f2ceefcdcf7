/*
 * Shows the members of one manifest in a list so the user can pick one, either by toggling several
 * in multi-select mode or by choosing one after a confirmation dialog, and can add members through
 * an organization picker or a separate search screen. onCreate reads the intent extras, builds the
 * toolbar, search and list views, then creates the adapter, which starts two asynchronous loads
 * (manifest members and manifest detail). It then registers with TaskSdkManager, whose callbacks
 * deliver results here; load results are matched against a stored load id and relation events
 * against the manifest uid, so events meant for other screens are ignored. Members returned from
 * the organization picker or the search screen are inserted through the member DAO and arrive back
 * in onMemberListLoad. The picked member is kept as the adapter's default member and is returned
 * under "extra_member" when single-select return is enabled.
 */
package com.sellelor.tasksdk.ui.manifest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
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
import com.sellelor.tasksdk.core.callback.MemberCallbacks.MemberListLoadCallback;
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
import com.sellelor.tasksdk.ui.view.UserConfirmDialog;
import com.sellelor.tasksdk.util.MemberDisplayUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MFTransferManagerActivity
    extends BaseActivity
    implements AdapterView.OnItemClickListener, MfMembersCallback, MfLoadCallback, MfRelationCallback, MemberListLoadCallback, MemberSelectAdapter.ItemCheckListener
{
    private Context context;
    
    private String uiTitle;
    
    /**
     * Ids passed to the adapter as initially selected; in read-only mode they also decide which
     * loaded members stay visible.
     */
    private long[] memberIds;
    
    /**
     * Ids the adapter treats as disabled: toggleMember refuses to deselect them, and they are
     * forwarded unchanged to the search screen.
     */
    private long[] defaultMemberIds;
    
    private String mfUid;
    
    private Manifest manifest;
    
    /**
     * Member handed to the adapter as its default; confirmTransfer and handleOrganizationMembers
     * later replace the adapter's default, and finishWithSelection returns that value, not this
     * field.
     */
    private Member member;
    
    /**
     * When true, taps and check changes are ignored, the list is cut down to selected members, and
     * the organization header is not added.
     */
    private boolean readOnly;
    
    private boolean multiSelect;
    
    private boolean showMe;
    
    private boolean showNoAssign;
    
    private boolean selectSupportOrganization;
    
    private boolean singleSelectReturn;
    
    private int selectType;
    
    private Toolbar toolbar;
    
    private TextView titleView;
    
    private RelativeLayout searchBarContainer;
    
    private MemSearchFloatingBar searchFloatingBar;
    
    private OrganizationSelectBar organizationSelectBar;
    
    private MemberSelectAdapter adapter;
    
    private ListView listView;
    
    private ImageView listMask;
    
    private RelativeLayout searchEntryBar;
    
    /**
     * Id returned by loadManifestMembers; onMFMembersLoad drops any result whose load id differs.
     */
    private int mfMembersLoadId;
    
    /**
     * Id of the member insert started after the organization picker or search screen returns;
     * onMemberListLoad routes matching results to handleOrganizationMembers.
     */
    private int orgMembersLoadId;
    
    /**
     * Id of the member insert started by onMfRelationUpdate; matching results are appended to the
     * list.
     */
    private int mfAddMembersLoadId;
    
    /**
     * Id of the queryManifestDetail call; onMfLoad only accepts a result carrying this id.
     */
    private int manifestLoadId;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppLog.info(simpleName, "onCreate");
        
        // Kept as a field so anonymous listeners and callbacks can build views, dialogs and toasts
        // with it.
        context = this;
        setContentView(R.layout.ts_mf_transfer_manager);
        
        // Extras are read first because initViews and initAdapter depend on the flags and ids they
        // fill in.
        readExtras();
        // Views come before the adapter, so the organization header is already attached when
        // initAdapter calls setAdapter on the list.
        initViews();
        initAdapter();
        registerListeners();
    }
    
    private void readExtras() {
        Intent intent = getIntent();
        selectType = intent.getIntExtra("extra_mfmem_select_type", 0);
        uiTitle = intent.getStringExtra("extra_ui_title");
        
        // The manifest extra is required: a missing one leaves manifest null and the next line
        // throws a NullPointerException.
        manifest = intent.getParcelableExtra("extra_manifest");
        mfUid = manifest.getLocalID();
        readOnly = intent.getBooleanExtra("extra_read_only", false);
        selectSupportOrganization =
            intent.getBooleanExtra("extra_select_support_organization", false);
        
        // showMe and showNoAssign default to true, while every other boolean flag defaults to
        // false.
        showMe = intent.getBooleanExtra("extra_show_me", true);
        showNoAssign = intent.getBooleanExtra("extra_show_no_assign", true);
        singleSelectReturn = intent.getBooleanExtra("extra_single_select_return", false);
        
        multiSelect = intent.getBooleanExtra("extra_multi_select", false);
        member = intent.getParcelableExtra("extra_member");
        memberIds = intent.getLongArrayExtra("extra_member_ids");
        defaultMemberIds = intent.getLongArrayExtra("extra_default_member_ids");
        AppLog.info(simpleName,
            "extra param: mMFUid = %s, defaultMember: %s, isMultiSelect: %b, mDefaultSelectMemIds: %s",
            mfUid,
            member,
            multiSelect,
            StringUtils2.joinLongs(memberIds));
    }
    
    private void initViews() {
        initToolbar();
        initSearchBar();
        initSearchEntry();
        initOrganizationBar();
        initListView();
    }
    
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ts_common_close_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        
        titleView = (TextView) toolbar.findViewById(R.id.ts_common_title_tv);
        // The toolbar keeps the layout's own title unless the caller supplied a non-empty one.
        if (!CollectionUtils.isEmpty(uiTitle))
        {
            titleView.setText(uiTitle);
        }
    }
    
    private void initSearchBar() {
        searchFloatingBar = new MemSearchFloatingBar(context);
        searchFloatingBar.setSearchTip(getString(R.string.ts_common_search_members));
        searchFloatingBar.setOnTextChangedListener(new MemSearchFloatingBar.onTextChangedListener()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Empty text brings back the mask and clears the filter; any text hides the mask
                // so results can be tapped, and filters the adapter.
                if (TextUtils.isEmpty(s.toString()))
                {
                    // Padding is only adjusted when the organization header exists, using the same
                    // condition initListView uses to add it.
                    if (selectSupportOrganization && (!readOnly))
                    {
                        setListPadding(true);
                    }
                    listMask.setVisibility(View.VISIBLE);
                    adapter.filterMembers((CharSequence)null);
                }
                else
                {
                    if (selectSupportOrganization && (!readOnly))
                    {
                        setListPadding(false);
                    }
                    listMask.setVisibility(View.GONE);
                    adapter.filterMembers(s);
                }
            }
        });
        searchFloatingBar.setOnDismissListener(new MemSearchFloatingBar.onSearchEventListener()
        {
            @Override
            public void onSearchDismiss()
            {
                closeSearch();
            }
            
            @Override
            public void onSearchShow()
            {
                
            }
        });
        // The floating search bar is built in code and placed inside this container from the
        // layout; closeSearch hides the container.
        searchBarContainer = (RelativeLayout) findViewById(R.id.search_floating_bar);
        searchBarContainer.addView(searchFloatingBar);
    }
    
    private void initSearchEntry() {
        searchEntryBar = (RelativeLayout) findViewById(R.id.member_search_entry_bar);
        searchEntryBar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppLog.debug(simpleName, "onSearch");
                openMemberSearch();
            }
        });
    }
    
    private void initOrganizationBar() {
        organizationSelectBar = new OrganizationSelectBar(context);
        organizationSelectBar.setTitle(getString(R.string.ts_member_add_from_oranization_label));
        organizationSelectBar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Collects the user ids of every member now in the adapter and passes them to the
                // organization picker under request code 265, which onActivityResult matches.
                long[] userIds = new long[adapter.getMembers().size()];
                for (int index = 0; index < userIds.length; index++)
                {
                    userIds[index] = adapter.getMembers().get(index).userId;
                }
                UCExtAPI.instance().selectManager(context,
                    265,
                    userIds);
            }
        });
    }
    
    private void initListView() {
        listView = (ListView) findViewById(R.id.ts_common_list_view);
        listView.setOnItemClickListener(this);
        // Only the organization bar becomes a list header, so onItemClick must subtract the header
        // count from the position.
        if ((selectSupportOrganization) && (!readOnly))
        {
            listView.addHeaderView(organizationSelectBar);
        }
        
        listMask = (ImageView) findViewById(R.id.member_list_mask);
        // Touching the mask closes the search; returning true consumes the event so the list
        // underneath does not get the tap.
        listMask.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                closeSearch();
                return true;
            }
        });
    }
    
    /**
     * Undoes the search state in full: hides the search views and mask, shows the toolbar and
     * entry bar again, hides the keyboard and resets the adapter filter to show all members.
     */
    private void closeSearch() {
        hideSearchViews();
        showMainViews();
        ViewHelper.hideSoftInput(this, searchBarContainer);
        adapter.filterMembers((CharSequence)null);
    }
    
    private void hideSearchViews() {
        searchBarContainer.setVisibility(View.GONE);
        listMask.setVisibility(View.GONE);
    }
    
    private void showMainViews() {
        toolbar.setVisibility(View.VISIBLE);
        searchEntryBar.setVisibility(View.VISIBLE);
    }
    
    private void setListPadding(boolean show) {
        // Measures the list with unspecified size specs to get its natural height; with text
        // present, the top padding is set to minus that height so the content is pulled up, and
        // cleared text resets the padding to zero.
        listView.measure(0, 0);
        int height = listView.getMeasuredHeight();
        if (show)
        {
            listView.setPadding(0, 0, 0, 0);
        }
        else
        {
            listView.setPadding(0, -height, 0, 0);
        }
    }
    
    private void initAdapter() {
        // The adapter is set up before setAdapter so its select mode, default member, selected ids
        // and disabled ids are in place before any rows are drawn.
        adapter = new MemberSelectAdapter(this, R.layout.ts_mf_mem_select_item);
        adapter.setCheckListener(this);
        adapter.setSelectOnce(readOnly);
        adapter.setShowEmptyItem(showNoAssign);
        adapter.setSelectable(multiSelect);
        adapter.setDefaultMember(member);
        adapter.setDefaultSelectedIds(memberIds);
        adapter.setDisabledIds(defaultMemberIds);
        listView.setAdapter(adapter);
        
        // Both loads are asynchronous; their ids are stored so the shared callbacks can tell these
        // results apart from others.
        mfMembersLoadId = TaskSdkManager.getInstance().getManifestDao().loadManifestMembers(mfUid);
        manifestLoadId = TaskSdkManager.getInstance().getManifestDao().queryManifestDetail(mfUid);
    }
    
    private void registerListeners() {
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);
    }
    
    private void unregisterListeners() {
        TaskSdkManager.getInstance().removeCallbackListener(this);
        TaskSdkManager.getInstance().removeCallbackListener(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any result other than RESULT_OK is logged and returned early, so super.onActivityResult
        // is skipped in that case.
        if (resultCode != Activity.RESULT_OK)
        {
            AppLog.info(simpleName, "user canceled operation, requestCode: %d", requestCode);
            return;
        }
        
        switch (requestCode)
        {
            // The organization picker returns ids as an int array, so they are widened to longs
            // before being inserted; the result comes back in onMemberListLoad under
            // orgMembersLoadId.
            case 265:
                if (data != null)
                {
                    int[] userIds = data.getIntArrayExtra("extra_userid_list");
                    if ((userIds != null) && (userIds.length > 0))
                    {
                        orgMembersLoadId = TaskSdkManager.getInstance().getMemberDao().insertMembers(LongArrayUtils.intArrayToLongArray(userIds));
                    }
                }
                break;
            // The search screen started with request 260 returns a long array under the same key,
            // which is inserted directly and handled through the same orgMembersLoadId path.
            case 260:
                if (data != null)
                {
                    long[] memberIds = data.getLongArrayExtra("extra_userid_list");
                    if ((memberIds != null) && (memberIds.length > 0))
                    {
                        orgMembersLoadId = TaskSdkManager.getInstance().getMemberDao().insertMembers(memberIds);
                    }
                }
                break;
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onDestroy()
    {
        AppLog.info(simpleName, "onDestroy");
        // Removes this activity from TaskSdkManager so its callbacks stop arriving after the
        // activity is destroyed.
        unregisterListeners();
        super.onDestroy();
    }
    
    @Override
    public void onCheckedChange(CompoundButton buttonView, boolean isChecked, int position)
    {
        // The position is used on the adapter directly, with no header offset taken away, unlike
        // onItemClick.
        final Member member = adapter.getMember(position);
        if (member == null)
        {
            AppLog.warn(simpleName, "not found item at position: %d", position);
            return;
        }
        
        // 只读，不允许选择
        if (readOnly)
        {
            return;
        }
        
        // 保持选择状态
        if (isChecked == adapter.isSelected(member.userId))
        {
            return;
        }
        
        // 多选切换
        toggleMember(member);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Takes the header count away from the list position; with the organization header
        // present, tapping list position 3 reads adapter item 2, and tapping the header gives -1.
        final int realPosition = position - listView.getHeaderViewsCount();
        final Member member = adapter.getMember(realPosition);
        if (member == null)
        {
            AppLog.warn(simpleName, "not found item at realPosition: %d", realPosition);
            return;
        }
        
        // 只读，不允许选择
        if (readOnly)
        {
            return;
        }
        
        // 不支持管理人选自己
        if (manifest.getManagerId() == member.userId)
        {
            return;
        }
        
        if (adapter.getSelectable())
        {
            // 可多选,Item直接选择
            toggleMember(member);
        }
        else
        {
            // 二次确认
            confirmTransfer(member);
        }
    }
    
    /**
     * Flips selection for one member; disabled ids can still be added but never removed once
     * selected.
     */
    private void toggleMember(Member member) {
        if (adapter.isSelected(member.userId))
        {
            if (adapter.isDisabled(member.userId))
            {
                AppLog.info(simpleName, "attention of memberId=%d can't be deleted", member.userId);
                return;
            }
            adapter.removeSelectedId(member.userId);
        }
        else
        {
            adapter.addSelectedId(member.userId);
        }
    }
    
    @Override
    public void onMFMembersLoad(int loadId, ReturnData<List<Member>> ret)
    {
        // Results for other member-list loads reach this shared callback too, so only the load
        // started in initAdapter is accepted.
        if (loadId != mfMembersLoadId)
        {
            return;
        }
        
        if (ret.isOk())
        {
            List<Member> members = filterMembers(ret.getFirstData());
            adapter.setMembers(members);
        }
        else
        {
            ErrorHandler.showErrorToast(context, ret.getCode());
        }
    }
    
    @Override
    public void onMfRelationUpdate(int loadId, ReturnData<UpdateReturnValue<long[]>> ret)
    {
        // Relation updates for any manifest come through this callback; only those for this
        // manifest are used, and their member ids are inserted so they can be appended when
        // onMemberListLoad sees mfAddMembersLoadId.
        if (ret.isOk() && String.valueOf(mfUid).equals(ret.getFirstData().uid))
        {
            mfAddMembersLoadId = TaskSdkManager.getInstance().getMemberDao().insertMembers(ret.getFirstData().value);
        }
    }
    
    @Override
    public void onMfLoad(int loadId, ReturnData<Manifest> ret)
    {
        // The result's status is not checked; whatever the first data is gets logged and handed to
        // the adapter.
        if (loadId != manifestLoadId)
        {
            return;
        }
        
        AppLog.info(simpleName, "manifest: %s", ret.getFirstData());
        adapter.setManifest(ret.getFirstData());
    }
    
    @Override
    public void onMfRelationAdd(int loadId, ReturnData<MfMemRelation> ret)
    {
        // Matches on manifest uid rather than load id; if the affected member is the signed-in
        // user the app goes back to the main screen, otherwise that member's row is dropped from
        // the list.
        if (ret.isOk() && String.valueOf(mfUid).equals(ret.getFirstData().mfUid))
        {
            long memberId = ret.getFirstData().memberId;
            if (UserSession.getInstance().getUserId() == memberId)
            {
                TaskAPI.getInstance().backMainUI(context);
            }
            else
            {
                // 隐藏已删除的人
                Member member = adapter.findMember(memberId);
                if (member != null)
                {
                    adapter.removeMember(member);
                }
                else
                {
                    AppLog.info(simpleName, "member of id = %d not in data list", memberId);
                }
            }
        }
    }
    
    @Override
    public void onMfRelationRemove(int loadId, ReturnData<MfMemRelation> ret)
    {
        // Same handling as onMfRelationAdd: a change affecting the current user leaves this
        // screen, any other member is removed from the list if present.
        if (ret.isOk() && String.valueOf(mfUid).equals(ret.getFirstData().mfUid))
        {
            long memberId = ret.getFirstData().memberId;
            if (UserSession.getInstance().getUserId() == memberId)
            {
                TaskAPI.getInstance().backMainUI(context);
            }
            else
            {
                // 隐藏已删除的人
                Member member = adapter.findMember(memberId);
                if (member != null)
                {
                    adapter.removeMember(member);
                }
                else
                {
                    AppLog.info(simpleName, "member of id = %d not in data list", memberId);
                }
            }
        }
    }
    
    @Override
    public void onMemberListLoad(int loadId, ReturnData<List<Member>> ret)
    {
        // Two pending inserts share this callback; each is told apart by the load id saved when it
        // was started.
        if (loadId == mfAddMembersLoadId)
        {
            if (!ret.isOk())
            {
                AppLog.warn(simpleName, "load mfAdd members failed:%d", ret.getCode());
                return;
            }
            
            adapter.addMembers(ret.getFirstData());
        }
        else if (loadId == orgMembersLoadId)
        {
            handleOrganizationMembers(ret);
        }
    }
    
    /**
     * Applied to freshly loaded manifest members before they reach the adapter.
     */
    private List<Member> filterMembers(List<Member> members)
    {
        // 过滤自己
        if (!showMe)
        {
            long userId = UserSession.getInstance().getUserId();
            // Removes only the first entry with the current user's id and edits the passed list in
            // place.
            for (Iterator<Member> iterator = members.iterator(); iterator.hasNext();)
            {
                if (iterator.next().userId == userId)
                {
                    iterator.remove();
                    break;
                }
            }
        }
        
        // 只展示被选中的成员
        if (readOnly)
        {
            // Read-only mode keeps only members the adapter already marks selected, which at this
            // point are the ids from extra_member_ids; for example with ids {5, 9} and loaded
            // members 3, 5, 7 and 9, only members 5 and 9 are kept.
            List<Member> result = new ArrayList<>();
            for (Member member : members)
            {
                if (adapter.isSelected(member.userId))
                {
                    result.add(member);
                }
            }
            return result;
        }
        
        return members;
    }
    
    private void handleOrganizationMembers(ReturnData<List<Member>> ret) {
        if (!ret.isOk())
        {
            AppLog.warn(simpleName, "load orgSelect members failed:%d", ret.getCode());
            return;
        }
        
        if (CollectionUtils.isEmpty(ret.getFirstData()))
        {
            AppLog.warn(simpleName, "unexpected orgMembers load empty");
            return;
        }
        
        // Multi-select marks every returned member selected and appends them; single-select
        // appends them and makes the first one the default member, finishing at once when
        // single-select return is on.
        if (adapter.getSelectable())
        {
            adapter.addSelectedIds(MemberDisplayUtil.getUserIds(ret.getFirstData()));
            adapter.addMembers(ret.getFirstData());
        }
        else
        {
            adapter.addMembers(ret.getFirstData());
            adapter.setDefaultMember(ret.getFirstData().get(0));
            if (singleSelectReturn)
            {
                finishWithSelection();
            }
        }
    }
    
    private void confirmTransfer(final Member member)
    {
        // The listener that sets the default member only changes the adapter, so without
        // single-select return the screen stays open with the new default; the other listener does
        // nothing.
        UserConfirmDialog dialog = new UserConfirmDialog(context,
            getString(R.string.ts_mf_transfer_manager_confirm_msg, member.userName),
            new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    adapter.setDefaultMember(member);
                    if (singleSelectReturn)
                    {
                        finishWithSelection();
                    }
                }
            },
            new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // do nothing
                }
            });
        dialog.show();
    }
    
    private void finishWithSelection()
    {
        // The keyboard is hidden before finishing, and the result carries the adapter's current
        // default member, which may be null when none was chosen.
        ViewHelper.hideSoftInput(this, searchBarContainer);
        Intent result = new Intent();
        result.putExtra("extra_member", adapter.getDefaultMember());
        setResult(RESULT_OK, result);
        finish();
    }
    
    private void openMemberSearch() {
        Intent intent = new Intent(this, MemberSelectSearchActivity.class);
        // The search screen gets this screen's state: current member ids, disabled ids and
        // selected ids, with the no-assign row and organization option turned off.
        intent.putExtra("extra_mf_id", mfUid);
        intent.putExtra("extra_show_no_assign", false);
        intent.putExtra("extra_select_support_organization", false);
        intent.putExtra("extra_multi_select", multiSelect);
        intent.putExtra("extra_single_select_return", singleSelectReturn);
        intent.putExtra("extra_member", adapter.getDefaultMember());
        intent.putExtra("extra_member_ids", MemberDisplayUtil.getUserIds(adapter.getMembers()));
        intent.putExtra("extra_default_member_ids", defaultMemberIds);
        intent.putExtra("extra_new_member_ids", MemberDisplayUtil.getUserIds(adapter.getSelectedMembers()));
        intent.putExtra("INTENT_TYPE_UNCHANGE_NAME",
            getString(R.string.ts_task_list_setting_executor));
        // Request 260 is used when single-select return is on, and its result is handled in
        // onActivityResult; otherwise 263 is used.
        if (singleSelectReturn)
        {
            startActivityForResult(intent, 260);
        }
        else
        {
            startActivityForResult(intent, 263);
        }
    }
}
