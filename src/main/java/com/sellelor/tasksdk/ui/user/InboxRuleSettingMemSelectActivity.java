/*
 * Lets the user pick one member as the sender of an inbox rule. The list is loaded from the ids in
 * extra_default_member_ids (managers already used by rules), shown as disabled, and hides the
 * signed-in user. A header bar opens an organization picker (request 264), whose chosen user ids
 * are inserted through the member DAO and come back through onMemberListLoad. Saved request ids
 * match each asynchronous list result to the call that asked for it. Depending on the adapter's
 * getSelectable(), a tap either toggles selection or returns the adapter's default member as
 * extra_member.
 */
package com.sellelor.tasksdk.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.LongArrayUtils;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.UCExtAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.ui.ErrorHandler;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.callback.MemberCallbacks;
import com.sellelor.tasksdk.core.callback.MfCallbacks;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.ui.manifest.MemberSelectAdapter;
import com.sellelor.tasksdk.ui.view.OrganizationSelectBar;
import com.sellelor.tasksdk.ui.view.UserConfirmGetDialog;
import com.sellelor.tasksdk.util.MemberDisplayUtil;

import java.util.Iterator;
import java.util.List;

/**
 * 成员选择页面
 */
public class InboxRuleSettingMemSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener, MfCallbacks.MfMemberListCallback, MemberCallbacks.MemberListLoadCallback, MemberSelectAdapter.ItemCheckListener {
    private Context context;
    private Toolbar toolbar;
    private TextView titleView;

    private ListView listView;
    private MemberSelectAdapter memberAdapter;
    private OrganizationSelectBar orgSelectBar;

    /**
     * Request ids for the organization insert and the manager list, compared in the two list
     * callbacks.
     */
    private int orgMembersRequestId;
    private int managerListRequestId;
    /**
     * Preselected ids from extra_member_ids; InboxRuleSettingActivity does not send this extra, so
     * from there it is null.
     */
    private long[] memberIds;
    /**
     * Ids of managers that already have rules; they are both the source of the list and the
     * disabled set.
     */
    private long[] defaultMemberIds;
    /**
     * The sender already chosen by the caller, set as the adapter's default member.
     */
    private Member selectedMember;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.info(simpleName, "onCreate");
        context = this;
        setContentView(R.layout.ts_mf_list_manager_select);
        // The intent is read before initAdapter because the adapter settings use these fields.
        readIntent();
        initViews();
        initAdapter();
        registerListeners();
    }

    private void readIntent() {
        Intent intent = getIntent();
        selectedMember = intent.getParcelableExtra("extra_member");
        memberIds = intent.getLongArrayExtra("extra_member_ids");
        defaultMemberIds = intent.getLongArrayExtra("extra_default_member_ids");
    }

    private void initViews() {
        initToolbar();
        initOrgSelectBar();
        initListView();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ts_common_close_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The title view is looked up inside the toolbar rather than in the whole layout.
        titleView = (TextView) toolbar.findViewById(R.id.ts_common_title_tv);
        titleView.setText(R.string.ts_setting_inbox_rule_from_who);
    }

    private void initOrgSelectBar() {
        orgSelectBar = new OrganizationSelectBar(context);
        orgSelectBar.setSingleTitle(getString(R.string.ts_member_add_from_oranization_label));
        orgSelectBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // defaultMemberIds is passed to the organization picker, and its answer returns
                // through onActivityResult with code 264.
                UCExtAPI.instance().selectInboxRuleManager(context, 264, defaultMemberIds);
            }
        });
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.ts_common_list_view);
        listView.setOnItemClickListener(this);
        // The header is added in initViews, before initAdapter calls setAdapter, and it shifts
        // every adapter position by one.
        listView.addHeaderView(orgSelectBar);
    }

    private void initAdapter() {
        memberAdapter = new MemberSelectAdapter(this, R.layout.ts_mf_mem_select_item);
        memberAdapter.setCheckListener(this);
        memberAdapter.setSelectOnce(false);
        memberAdapter.setDefaultMember(selectedMember);
        memberAdapter.setDefaultSelectedIds(memberIds);
        memberAdapter.setDisabledIds(defaultMemberIds);
        memberAdapter.setDisabledAlpha(0.5f);
        memberAdapter.setExecutorLabel(context.getString(R.string.ts_setting_inbox_rule_manager_already));
        listView.setAdapter(memberAdapter);

        // The manager list result arrives in onMfMemberListLoad, which accepts only this request
        // id.
        managerListRequestId = TaskSdkManager.getInstance().getManifestDao().queryMembers(defaultMemberIds);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK != resultCode) {
            AppLog.info(simpleName, "user canceled operation, requestCode: %d", requestCode);
            return;
        }

        switch (requestCode) {
            case 264:
                // The picker returns int ids, which are widened to long for the member DAO.
                int[] userIds = data.getIntArrayExtra("extra_userid_list");
                // An empty or missing list is logged and returns before the super call.
                if (LongArrayUtils.isEmptyIntArray(userIds)) {
                    AppLog.warn(simpleName, "invalid userIds from organization select: %s", userIds);
                    return;
                }
                // The inserted members come back in onMemberListLoad, which compares against this
                // id.
                orgMembersRequestId = TaskSdkManager.getInstance().getMemberDao().insertMembers(LongArrayUtils.intArrayToLongArray(userIds));
                break;

            default:
                break;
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
    public void onCheckedChange(CompoundButton buttonView, boolean isChecked, int pos) {
        Member item = memberAdapter.getMember(pos);
        if (item == null) {
            AppLog.warn(simpleName, "not found item at position: %d", pos);
            return;
        }
        if (isChecked == memberAdapter.isSelected(item.userId)) {
            return;
        }
        toggleMember(item);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The header offset is removed; for example, a tap on list position 1 maps to adapter
        // index 0.
        position -= listView.getHeaderViewsCount();
        Member item = memberAdapter.getMember(position);
        if (item == null) {
            AppLog.warn(simpleName, "not found item at realPosition: %d", position);
            return;
        }
        // Managers that already have a rule cannot be picked again; the dialog's button does
        // nothing and the selection stays unchanged.
        if (memberAdapter.isDisabled(item.userId)) {
            new UserConfirmGetDialog(context, getString(R.string.ts_mem_select_rule_manager_not_change, item.userName), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
            return;
        }
        // In selectable mode a tap toggles the member; otherwise the tapped member becomes the
        // result and the screen closes.
        if (memberAdapter.getSelectable()) {
            toggleMember(item);
        } else {
            memberAdapter.setDefaultMember(item);
            finishWithResult();
        }
    }

    /**
     * A selected member that is also disabled stays selected.
     */
    private void toggleMember(Member member) {
        if (memberAdapter.isSelected(member.userId)) {
            if (memberAdapter.isDisabled(member.userId)) {
                AppLog.info(simpleName, "attention of memberId=%d can't be deleted", member.userId);
                return;
            }
            memberAdapter.removeSelectedId(member.userId);
        } else {
            memberAdapter.addSelectedId(member.userId);
        }
    }

    @Override
    public void onMfMemberListLoad(int requestId, ReturnData<List<Member>> ret) {
        // Results for other requests are ignored.
        if (requestId == managerListRequestId) {
            if (ret.isOk()) {
                List<Member> list = ret.getFirstData();
                Iterator<Member> iter = list.iterator();
                // Removal goes through the iterator so the list can shrink while it is being
                // walked without a concurrent-modification error.
                while (iter.hasNext()) { // 隐藏自己
                    if (iter.next().userId == UserSession.getInstance().getUserId()) {
                        iter.remove();
                    }
                }
                memberAdapter.setMembers(list);
            }
            else {
                ErrorHandler.showErrorToast(context, ret.getCode());
            }
        }
    }

    @Override
    public void onMemberListLoad(int requestId, ReturnData<List<Member>> ret) {
        // A failed load is logged and dropped before the request id is checked.
        if (!ret.isOk()) {
            AppLog.warn(simpleName, "load mfAdd members failed:%d", ret.getCode());
            return;
        }
        if (requestId == orgMembersRequestId) {
            handleOrgMembers(ret);
        }
    }

    private void handleOrgMembers(ReturnData<List<Member>> ret) {
        // This repeats the caller's check, so handleOrgMembers is safe to call on its own.
        if (!ret.isOk()) {
            AppLog.warn(simpleName, "load orgSelect members failed:%d", ret.getCode());
            return;
        }
        if (CollectionUtils.isEmpty(ret.getFirstData())) {
            AppLog.warn(simpleName, "unexpected orgMembers load empty");
            return;
        }
        // In selectable mode the organization members are added and selected; otherwise the first
        // returned member becomes the result at once.
        if (memberAdapter.getSelectable()) {
            memberAdapter.addSelectedIds(MemberDisplayUtil.getUserIds(ret.getFirstData()));
            memberAdapter.addMembers(ret.getFirstData());
        } else {
            memberAdapter.addMembers(ret.getFirstData());
            memberAdapter.setDefaultMember(ret.getFirstData().get(0));
            finishWithResult();
        }
    }

    /**
     * Returns whatever the adapter holds as its default member, which may be the caller's original
     * member if nothing changed it.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("extra_member", memberAdapter.getDefaultMember());
        setResult(RESULT_OK, intent);
        finish();
    }
}
