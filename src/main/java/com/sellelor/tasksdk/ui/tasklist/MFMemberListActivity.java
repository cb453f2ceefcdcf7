/*
 * Shows and edits the member list of the manifest passed in the intent. Creation reads the
 * manifest, builds the toolbar, search, header bar and slide-to-delete list, then asks the
 * manifest DAO to load members. Results come back through callbacks registered with
 * TaskSdkManager, and each callback matches its callId against the ID stored when the request was
 * made. Members are added from a contact picker, another manifest or a search screen; each add
 * goes through addManifestMembers, then insertMembers, then onMemberListLoad, which merges the
 * rows into the adapter. Archived manifests get no header bar and no sliding.
 */
package com.sellelor.tasksdk.ui.tasklist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.DensityUtil;
import com.sellelor.base.util.DialogHelper;
import com.sellelor.base.util.LongArrayUtils;
import com.sellelor.base.util.ToastUtils;
import com.sellelor.base.util.ViewHelper;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.UCExtAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.callback.MemberCallbacks;
import com.sellelor.tasksdk.core.callback.MfCallbacks;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.MfMemRelation;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.entity.comparator.MemberListComparator;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.ui.manifest.MemberSelectSearchActivity;
import com.sellelor.tasksdk.ui.view.MemSearchFloatingBar;
import com.sellelor.tasksdk.ui.view.OrganizationSelectBar;
import com.sellelor.tasksdk.util.MemberDisplayUtil;
import com.sellelor.tasksdk.util.SnackbarUtil;
import com.yydcdut.sdlv.SlideAndDragListView;
import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.MenuItem;

import java.util.Collections;
import java.util.List;

public class MFMemberListActivity extends BaseActivity implements MfCallbacks.MfMembersCallback,
    MfCallbacks.MfRelationCallback, MemberCallbacks.MemberListLoadCallback,
    SlideAndDragListView.OnSlideListener, SlideAndDragListView.OnMenuItemClickListener
{
    /**
     * Same object as the activity, kept for building views and casting back to Activity for the
     * snackbar.
     */
    private Context context;
    private MemberListAdapter memberAdapter;
    private Manifest manifest;
    private long currentUserId;
    /**
     * Progress popup shown while members are copied from another manifest; it is dismissed in
     * onMFMembersLoad or onMemberListLoad.
     */
    private PopupWindow loadingPopup;
    /**
     * Async request IDs. Each is overwritten when a new request of that kind starts, so a callback
     * only acts on the latest request of its kind.
     */
    private int membersLoadCallId;
    private int deleteMemberCallId;
    private int addMemberCallId;
    private int copiedMembersCallId;
    /**
     * Manifest picked as the copy source; its members are loaded under copiedMembersCallId.
     */
    private Manifest copiedManifest;
    private int memberListCallId;

    private Toolbar toolbar;
    private TextView titleView;
    private RelativeLayout searchBarContainer;
    private RelativeLayout searchEntryBar;
    private MemSearchFloatingBar searchFloatingBar;
    private OrganizationSelectBar organizationSelectBar;
    private SlideAndDragListView memberListView;
    private ImageView maskView;

    /**
     * Request codes for startActivityForResult: primaryCode is the contact picker opened from the
     * header bar, secondaryCode returns a manifest to copy members from.
     */
    private final int primaryCode = 0;
    private final int secondaryCode = 1;
    /**
     * Sorts members by the manifest's manager ID and the current user's ID; used both on the first
     * load and after inserts.
     */
    private MemberListComparator memberComparator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.info(simpleName, "onCreate");

        // The order below matters: loadIntentData sets manifest before the views read isArchived,
        // initOrganizationBar runs before initListView adds it as a header, and initAdapter needs
        // memberListView to exist.
        context = this;
        setContentView(R.layout.ts_task_list_member);

        loadIntentData();
        initViews();
        initAdapter();

        registerListeners();
    }

    /**
     * The extra "extra_manifest" must be present, because the view setup, adapter and callbacks
     * all dereference manifest.
     */
    private void loadIntentData() {
        manifest = getIntent().getParcelableExtra("extra_manifest");
        currentUserId = UserSession.getInstance().getUserId();
    }

    private void initViews() {
        initToolbar();
        initSearchBar();
        initSearchEntry();
        initOrganizationBar();
        initListView();
    }

    private void initSearchBar() {
        searchFloatingBar = new MemSearchFloatingBar(context);
        searchFloatingBar.setSearchTip(getString(R.string.ts_common_search_members));
        searchFloatingBar.setOnTextChangedListener(new MemSearchFloatingBar.onTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text restores the list padding, shows the dimming mask and clears the
                // filter. Typed text hides the mask and filters the adapter. Padding is only
                // touched when the manifest isn't archived, since only then is the header bar in
                // the list.
                if (TextUtils.isEmpty(s.toString())) {
                    if(!manifest.isArchived) {
                        setListTopPadding(true);
                    }
                    maskView.setVisibility(View.VISIBLE);
                    memberAdapter.filter(null);
                } else {
                    if(!manifest.isArchived) {
                        setListTopPadding(false);
                    }
                    maskView.setVisibility(View.GONE);
                    memberAdapter.filter(s);
                }
            }
        });
        // Closing the floating bar runs the same teardown as touching the mask.
        searchFloatingBar.setOnDismissListener(new MemSearchFloatingBar.onSearchEventListener() {
            @Override
            public void onSearchShow() {
            }

            @Override
            public void onSearchDismiss() {
                dismissSearch();
            }
        });

        // The floating bar is created in code and placed inside the layout's search container,
        // which dismissSearch hides later.
        searchBarContainer = (RelativeLayout) findViewById(R.id.search_floating_bar);
        searchBarContainer.addView(searchFloatingBar);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleView = (TextView) toolbar.findViewById(R.id.ts_common_title_tv);
        titleView.setText(getString(R.string.ts_task_list_setting_member));
    }

    private void initSearchEntry() {
        searchEntryBar = (RelativeLayout) findViewById(R.id.member_search_entry_bar);
        searchEntryBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.debug(simpleName, "onSearch");
                openMemberSearch();
            }
        });
    }

    private void initOrganizationBar() {
        organizationSelectBar = new OrganizationSelectBar(context);
        organizationSelectBar.setSingleTitle(getString(R.string.ts_member_add_label));
        // Left padding of 5dp, converted to pixels for the device density.
        organizationSelectBar.setPadding(DensityUtil.dip2px(context, 5), 0, 0, 0);
        organizationSelectBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the IDs of the members already listed along with the picker request; the
                // result returns under primaryCode in onActivityResult.
                long[] userIds = MemberDisplayUtil.getUserIds(memberAdapter.getMembers());
                UCExtAPI.instance().selectContacter(MFMemberListActivity.this, primaryCode, userIds);

            }
        });
    }

    private void initListView() {
        memberListView = (SlideAndDragListView)findViewById(R.id.ts_common_list_view);
        Menu menu = new Menu(true,false,0);
        // The menu holds one item, so onMenuItemClick treats button 0 as delete.
        menu.addItem(new com.yydcdut.sdlv.MenuItem.Builder()
            .setIcon(getResources().getDrawable(R.drawable.ts_common_delete_icon))
            .setBackground(new ColorDrawable(getResources().getColor(R.color.ts_item_expire_num_color)))
            .setText(getString(R.string.ts_common_delete))
            .setTextColor(Color.WHITE)
            .setTextSize(11)
            .setWidth(DensityUtil.dip2px(this, 80))
            .setDirection(Color.WHITE)
            .build());
        memberListView.setMenu(menu);
        memberListView.setOnMenuItemClickListener(this);
        memberListView.setOnSlideListener(this);
        // The add-members header is only added for active manifests, and canSlide turns sliding
        // off for archived ones, so an archived list is read-only here.
        if(!manifest.isArchived) {
            memberListView.addHeaderView(organizationSelectBar);
        }

        maskView = (ImageView) findViewById(R.id.member_list_mask);
        // The mask covers the list while the search bar is empty; any touch on it ends the search
        // and is consumed by returning true.
        maskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissSearch();
                return true;
            }
        });
    }

    /**
     * measure(0, 0) measures with unspecified specs to get a natural height. isContain false sets
     * a negative top padding of that height, shifting the content up; for example, 120px measured
     * gives padding -120. isContain true resets it to 0.
     */
    private void setListTopPadding(boolean isContain) {
        memberListView.measure(0, 0);
        int margin = memberListView.getMeasuredHeight();
        if(isContain) {
            memberListView.setPadding(0, 0, 0, 0);
        } else {
            memberListView.setPadding(0, -margin, 0, 0);
        }
    }

    private void initAdapter() {
        // The comparator needs the manager and current user IDs, so the manifest and currentUserId
        // must already be loaded.
        memberComparator = new MemberListComparator(manifest.getManagerId(), currentUserId);
        memberAdapter = new MemberListAdapter(this, manifest);
        memberListView.setAdapter(memberAdapter);

        // The returned ID is matched in onMFMembersLoad, where the sorted members fill the
        // adapter.
        membersLoadCallId = TaskSdkManager.getInstance().getManifestDao().loadManifestMembers(manifest.uid);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case primaryCode:
                if (data != null) {
                    // The contact picker returns int IDs, which are widened to long for the DAO.
                    // The search screen under request 292 returns long IDs directly.
                    int[] userIds = data.getIntArrayExtra("extra_userid_list");
                    if (userIds != null && userIds.length > 0) {

                        addMemberCallId = TaskSdkManager.getInstance().getManifestDao().addManifestMembers(manifest.uid, LongArrayUtils.intArrayToLongArray(userIds));
                    }
                }
                break;
            case secondaryCode:
                if (resultCode == RESULT_OK) {
                    // The picked manifest's members are loaded first. The progress popup stays up
                    // until onMFMembersLoad finds nothing new or onMemberListLoad handles the
                    // insert.
                    copiedManifest = data.getParcelableExtra("extra_manifest");
                    if (copiedManifest != null) {
                        copiedMembersCallId = TaskSdkManager.getInstance().getManifestDao().loadManifestMembers(copiedManifest.uid);

                        loadingPopup = DialogHelper.showProgress(this, getString(R.string.ts_task_list_setting_copy_loding));
                    }
                }
                break;

            // 292 is the request code passed by openMemberSearch.
            case 292:
                if(data != null) {
                    long[] userIds = data.getLongArrayExtra("extra_userid_list");
                    if (userIds != null && userIds.length > 0) {

                        addMemberCallId = TaskSdkManager.getInstance().getManifestDao().addManifestMembers(manifest.uid, userIds);
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.info(simpleName, "onDestroy");

        // Callbacks are unregistered here so TaskSdkManager stops delivering results to a
        // destroyed activity.
        unregisterListeners();
    }

    private void registerListeners() {
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);
    }

    private void unregisterListeners() {
        TaskSdkManager.getInstance().removeCallbackListener(this);
        TaskSdkManager.getInstance().removeCallbackListener(this);
    }

    /**
     * Puts back the normal screen: search views hidden, toolbar and entry bar shown, keyboard
     * closed, and the full unfiltered list restored.
     */
    private void dismissSearch() {
        hideSearchViews();
        showToolbarViews();
        ViewHelper.hideSoftInput(this, searchBarContainer);
        memberAdapter.filter(null);
    }

    private void hideSearchViews() {
        searchBarContainer.setVisibility(View.GONE);
        maskView.setVisibility(View.GONE);
    }

    private void showToolbarViews() {
        toolbar.setVisibility(View.VISIBLE);
        searchEntryBar.setVisibility(View.VISIBLE);
    }

    /**
     * Positions from the list include header rows, so the header count is subtracted to get the
     * adapter index. With the header bar present, position 3 maps to member 2. Only the manager
     * may slide a row open, and never on the manager's own row.
     */
    @Override
    public boolean canSlide(View view, View itemView, int position, int direction) {
        if(manifest.isArchived) {
            return false;
        }
        int headerPosition = memberListView.getHeaderViewsCount();
        int curPs = position - headerPosition;
        Member curMember = memberAdapter.getMember(curPs);
        if(curMember == null) {
            return false;
        }
        long managerId = manifest.getManagerId();
        if(UserSession.getInstance().getUserId() != managerId) {
            return false;
        }
        return managerId != curMember.userId;
    }

    @Override
    public int onMenuItemClick(View view, int itemPosition, int buttonPosition, int direction) {
        // Same header offset as canSlide, turning the list position into an adapter index.
        int headerPosition = memberListView.getHeaderViewsCount();
        int curPs = itemPosition - headerPosition;
        switch (buttonPosition) {
            case 0:
                // The removal result is matched in onMfRelationAdd through deleteMemberCallId.
                deleteMemberCallId = TaskSdkManager.getInstance().getManifestDao().removeManifestMember(manifest.uid, memberAdapter.getMember(curPs).userId);
                break;
        }
        return 1;
    }

    @Override
    public void onMFMembersLoad(int callId, ReturnData<List<Member>> result) {
        AppLog.info(simpleName, "onMFMembersLoad->callId = %d, result = %s", callId, result);
        // When copying, only members not already in the adapter (by Member.contains equality) are
        // collected. Their IDs are packed at the front of mems, then trimmed to an array of length
        // i. For example, 4 copied members with 1 already present give 3 IDs. If none are new, no
        // add is made and the popup closes here.
        if (callId == copiedMembersCallId) {
            if (result.isOk()) {
                final int count = result.getFirstData().size();
                long[] mems = new long[count];
                int i = 0;
                for (Member curMemer : result.getFirstData()) {
                    if (!memberAdapter.getMembers().contains(curMemer)) {
                        mems[i] = curMemer.userId;
                        i++;
                    }
                }
                long[] curMemers = new long[i];
                System.arraycopy(mems, 0, curMemers, 0, i);
                if(curMemers.length > 0) {
                    // The popup stays open; onMemberListLoad closes it once the added members are
                    // inserted.
                    addMemberCallId = TaskSdkManager.getInstance().getManifestDao().addManifestMembers(manifest.uid, curMemers);
                } else {
                    dismissLoadingPopup();
                }
            } else {
                ToastUtils.showToast(this, getString(R.string.ts_err_common_operate_failed));
                dismissLoadingPopup();
            }
        } else if(callId == membersLoadCallId) {
            if(result.isOk()) {
                // The first load sorts the result and appends it to the adapter's list.
                Collections.sort(result.getFirstData(), memberComparator);
                memberAdapter.getMembers().addAll(result.getFirstData());
                memberAdapter.notifyDataSetChanged();
            } else {
                ToastUtils.showToast(this, getString(R.string.ts_common_query_fail_msg));
            }
        }
    }

    private void dismissLoadingPopup() {
        if (loadingPopup != null && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }
    }

    @Override
    public void onMfRelationUpdate(int callId, ReturnData<UpdateReturnValue<long[]>> result) {
        AppLog.info(simpleName, "onMfMemAdd->callId = %d, result = %s", callId, result);
        if (callId == addMemberCallId) {
            // The manifest uid is compared as a string with the result's uid, so results for
            // another manifest are ignored. The returned ID array is then inserted through the
            // member DAO, and onMemberListLoad picks it up by memberListCallId.
            if (result.isOk() && String.valueOf(manifest.uid).equals(result.getFirstData().uid)) {
                memberListCallId = TaskSdkManager.getInstance().getMemberDao().insertMembers(result.getFirstData().value);
            }
        }
    }

    @Override
    public void onMfRelationAdd(int callId, final ReturnData<MfMemRelation> result) {
        AppLog.info(simpleName, "onMfMemDel->callId = %d, result = %s", callId, result);

        // Any successful result removes the member from the adapter. The undo snackbar appears
        // only when the callId matches this screen's own delete.
        if (result.isOk()) {
            memberAdapter.removeMemberById(result.getFirstData().memberId);
            if (callId == deleteMemberCallId) {
                SnackbarUtil.showDeleteSnackbar((Activity) context,
                    getString(R.string.ts_task_detail_delete_member_hint),
                    getString(R.string.ts_common_action_undo_title), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Undo re-adds the single removed ID through the same add path, so the
                            // row comes back through onMfRelationUpdate and onMemberListLoad.
                            long[] ids = new long[1];
                            ids[0] = result.getFirstData().memberId;
                            addMemberCallId = TaskSdkManager.getInstance().getManifestDao().addManifestMembers(manifest.uid, ids);
                        }
                    });
            }
        } else {
            ToastUtils.showToast(this, getString(R.string.ts_err_common_operate_failed));
        }
    }

    @Override
    public void onMfRelationRemove(int callId, ReturnData<MfMemRelation> result) {
        AppLog.info(simpleName, "onMfMemQuit->callId = %d, result = %s", callId, result);
    }

    @Override
    public void onSlideOpen(View view, View view1, int i, int i1) {

    }

    @Override
    public void onSlideClose(View view, View view1, int i, int i1) {

    }

    @Override
    public void onMemberListLoad(int callId, ReturnData<List<Member>> result) {
        AppLog.info(simpleName, "onMemberListLoad->callId = %d, result = %s", callId, result);

        // Only the insert started from onMfRelationUpdate is handled here. The popup is dismissed
        // first, so a copy finishes even if the load failed.
        if(callId != memberListCallId) {
            return;
        }

        dismissLoadingPopup();

        if(result.isOk()) {
            // New members are appended and the full list is sorted again. While a search filter is
            // active, they are also added to the filtered list and sorted, so the rows on screen
            // change too.
            memberAdapter.getMembers().addAll(result.getFirstData());
            Collections.sort(memberAdapter.getMembers(), memberComparator);
            if(memberAdapter.isFiltering()) {
                memberAdapter.getFilteredMembers().addAll(result.getFirstData());
                Collections.sort(memberAdapter.getFilteredMembers(), memberComparator);
            }
            memberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Collects every current member's user ID for the search screen. The manager's row and the
     * creator label are passed as well. The screen is set to single-select and returns under
     * request 292.
     */
    private void openMemberSearch() {
        List<Member> originalMembers = memberAdapter.getMembers();
        long[] memberIds = new long[originalMembers.size()];
        for(int i = 0; i < originalMembers.size(); i++) {
            memberIds[i] = originalMembers.get(i).userId;
        }
        Intent intent = new Intent(this, MemberSelectSearchActivity.class);
        intent.putExtra("extra_mf_id", manifest.uid);
        intent.putExtra("extra_show_no_assign", false);
        intent.putExtra("extra_select_support_organization", false);
        intent.putExtra("extra_multi_select", false);
        intent.putExtra("extra_single_select_return", true);
        intent.putExtra("extra_member_ids", memberIds);
        intent.putExtra("extra_member", memberAdapter.findMember(manifest.managerId));
        intent.putExtra("INTENT_TYPE_UNCHANGE_NAME", getString(R.string.ts_task_list_setting_creater));
        startActivityForResult(intent, 292);
    }
}
