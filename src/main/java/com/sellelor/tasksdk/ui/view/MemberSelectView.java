/*
 * A list of members to pick from, with up to two header rows: a "none" row and a row that opens an
 * organization picker. initData must be called after construction; it applies a MemberSelectConfig
 * and starts loading members. Results arrive asynchronously through the SDK callbacks and are
 * matched against the stored call ids. In single-select mode a tap sets the adapter's default
 * member and reports it to the OnItemSelectListener. In multi-select mode, taps and checkbox
 * changes toggle ids in the adapter's selected set. Members picked on the organization screen come
 * back through onActivityResult, are loaded through the member DAO and are merged into the list.
 */
package com.sellelor.tasksdk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.LongArrayUtils;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.UCExtAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.ui.ErrorHandler;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.callback.MemberCallbacks;
import com.sellelor.tasksdk.core.callback.MfCallbacks;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.ui.manifest.MemberSelectAdapter;
import com.sellelor.tasksdk.util.MemberDisplayUtil;

import java.util.Iterator;
import java.util.List;

/**
 * description: 成员选择列表
 */
public class MemberSelectView extends ListView implements AdapterView.OnItemClickListener,
    MfCallbacks.MfMembersCallback,
    MemberCallbacks.MemberListLoadCallback,
    MemberSelectAdapter.ItemCheckListener {

    private static final String TAG = MemberSelectView.class.getSimpleName();
    /**
     * Context used for strings, toasts and launching the organization screen; onDestroy sets it to
     * null.
     */
    private Context instance;
    private MemberSelectAdapter mAdapter;

    private MemberSelectConfig selectConfig;
    private OnItemSelectListener selectListener;
    private OrganizationSelectBar orgSelectBar;
    private OrganizationSelectBar noAssignBar;

    /**
     * Hold the call ids returned by DAO requests. Callbacks carrying any other id are ignored.
     */
    private int loadOrgMemberCallId;
    private int memLoadCallId;

    public MemberSelectView(Context context) {
        this(context, null);
    }

    public MemberSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MemberSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        instance = context;
        init();
    }

    private void init() {
        // Both bars are built and added as headers before setAdapter, which older Android versions
        // require. The none bar is added first, so it sits above the organization bar.
        initOrganizationBar();
        initNoAssignBar();
        setOnItemClickListener(this);
        // Registering with TaskSdkManager is what delivers load results to onMFMembersLoad and
        // onMemberListLoad.
        registerEvent();

        mAdapter = new MemberSelectAdapter(instance, R.layout.ts_mf_mem_select_item);

        addHeaderView(noAssignBar);
        addHeaderView(orgSelectBar);

        setAdapter(mAdapter);
    }

    /**
     * Reads the config fields directly, so config must not be null. Each call configures the
     * adapter and starts one member load.
     */
    public void initData(MemberSelectConfig config) {
        this.selectConfig = config;

        mAdapter.setShowEmptyItem(false);
        mAdapter.setSelectable(selectConfig.isMultiSelect);
        mAdapter.setDefaultMember(selectConfig.defaultSelectMember);
        mAdapter.setDefaultSelectedIds(selectConfig.defaultSelectIds);
        mAdapter.setDisabledIds(selectConfig.unchangeIds);
        mAdapter.setItemBackgroundColor(selectConfig.backgroundColor);

        // Unwanted headers are removed rather than hidden, which changes getHeaderViewsCount and
        // therefore the offset used in onItemClick.
        if (!config.isShowNoAssign) {
            removeHeaderView(noAssignBar);
        } else {
            // With no default member, the none row starts out marked as selected.
            if (selectConfig.defaultSelectMember == null) {
                noAssignBar.setSelectMarkVisible(true);
            }
            noAssignBar.setBackgroundColor(selectConfig.backgroundColor);
        }

        if (!config.isSupportOrganization) {
            this.removeHeaderView(orgSelectBar);
        } else {
            orgSelectBar.setBackgroundColor(selectConfig.backgroundColor);
        }

        // load members
        if (config.tempIds != null) {
            // When tempIds is set, members are loaded by id through the member DAO; otherwise they
            // are loaded for the item identified by mfUid. Both paths store memLoadCallId, so
            // whichever callback reports that id fills the adapter.
            memLoadCallId = TaskSdkManager.getInstance().getMemberDao().insertMembers(config.tempIds);
        } else {
            memLoadCallId = TaskSdkManager.getInstance().getManifestDao().loadManifestMembers(config.mfUid);
        }
    }

    public void setSelectListener(OnItemSelectListener listener) {
        this.selectListener = listener;
    }

    private void initOrganizationBar() {
        orgSelectBar = new OrganizationSelectBar(instance);
        orgSelectBar.setTitle(instance.getString(R.string.ts_member_add_from_oranization_label));
        orgSelectBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In multi-select mode the current selection is passed as preselected ids and
                // every listed member as disabled ids. In single-select mode the listed members
                // are passed to selectExecutor. Both use request code 264, which onActivityResult
                // checks.
                if (mAdapter.getSelectable()) {
                    long[] userIds = MemberDisplayUtil.getUserIds(mAdapter.getSelectedMembers());
                    long[] disabledIds = MemberDisplayUtil.getUserIds(mAdapter.getMembers());
                    UCExtAPI.instance().selectAttentions(instance, 264, userIds, disabledIds);
                } else {
                    long[] userIds = MemberDisplayUtil.getUserIds(mAdapter.getMembers());
                    UCExtAPI.instance().selectExecutor(instance, 264, userIds);
                }
            }
        });
    }

    private void initNoAssignBar() {
        noAssignBar = new OrganizationSelectBar(instance);
        noAssignBar.setSingleTitle(instance.getString(R.string.ts_task_executor_empty_title));
        noAssignBar.setAvatar(R.drawable.ts_task_item_executor_default);
        noAssignBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In multi-select mode the none row does nothing. In single-select mode it clears
                // the default member and reports null to the listener.
                if (mAdapter.getSelectable()) return;

                noAssignBar.setSelectMarkVisible(true);
                mAdapter.setDefaultMember((Member) null);
                onSingleItemSelectChange();
            }
        });
    }

    private void registerEvent() {
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);
    }

    private void unregisterEvent() {
        TaskSdkManager.getInstance().removeCallbackListener(this);
        TaskSdkManager.getInstance().removeCallbackListener(this);
    }

    @Override
    public void onMFMembersLoad(int callId, ReturnData<List<Member>> data) {
        // Only the reply to memLoadCallId is used. A failure shows a toast with the error code and
        // leaves the list unchanged.
        if (callId == memLoadCallId) {
            if (data.isOk()) {
                List<Member> members = filterMfMembers(data.getFirstData());

                mAdapter.setMembers(members);
            } else {
                ErrorHandler.showErrorToast(instance, data.getCode());
            }
        }
    }

    @Override
    public void onMemberListLoad(int callId, ReturnData<List<Member>> data) {
        // The organization request is checked first. memLoadCallId is also handled here because
        // the tempIds path answers through the member DAO callback.
        if (callId == loadOrgMemberCallId) {
            processOrgMembersLoad(data);
        } else if (callId == memLoadCallId) {
            if (data.isOk()) {
                List<Member> members = filterMfMembers(data.getFirstData());
                mAdapter.setMembers(members);
            } else {
                ErrorHandler.showErrorToast(instance, data.getCode());
            }
        }
    }

    @Override
    public void onCheckedChange(CompoundButton buttonView, boolean isChecked, int realPosition) {
        Member item = mAdapter.getMember(realPosition);
        if (item == null) {
            AppLog.warn(TAG, "not found item at position: %d", realPosition);
            return;
        }

        // If the adapter's selection already matches the new checked state, nothing is toggled, so
        // the same change reported twice does not flip it back.
        boolean selected = mAdapter.isSelected(item.userId);
        if (isChecked == selected) {
            return;
        }
        onMultiItemCheckedChange(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include header rows. With both headers shown, position 2 is member 0; with the
        // none row removed, it is member 1.
        int realPosition = position - this.getHeaderViewsCount();
        Member item = mAdapter.getMember(realPosition);
        if (item == null) {
            AppLog.warn(TAG, "not found item at realPosition: %d", realPosition);
            return;
        }

        if (mAdapter.getSelectable()) {
            onMultiItemCheckedChange(item);
        } else {
            // The tapped member becomes the default and the none mark is cleared before the change
            // is reported.
            mAdapter.setDefaultMember(item);
            noAssignBar.setSelectMarkVisible(false);

            onSingleItemSelectChange();
        }
    }

    private void onSingleItemSelectChange() {
        // Without a listener, the choice stays in the adapter but is not reported.
        if (selectListener == null) {
            return;
        }

        Member member = mAdapter.getDefaultMember();
        selectListener.onMemberSelect(member);
    }

    private void onMultiItemCheckedChange(Member item) {
        // Selected ids are removed unless the adapter marks them disabled, in which case the
        // change is only logged. Unselected ids are added.
        boolean selected = mAdapter.isSelected(item.userId);
        if (selected) {
            boolean disabled = mAdapter.isDisabled(item.userId);
            if (disabled) {
                AppLog.info(TAG, "attention of memberId=%d can't be deleted", item.userId);
                return;
            }

            mAdapter.removeSelectedId(item.userId);
        } else {
            mAdapter.addSelectedId(item.userId);
        }
    }

    /**
     * When isShowMe is false, removes the logged-in user from the passed list itself and stops at
     * the first match. Otherwise the list is returned unchanged. The list must support
     * Iterator.remove.
     */
    private List<Member> filterMfMembers(List<Member> members) {
        // 过滤掉自己
        if (!selectConfig.isShowMe) {
            long uid = UserSession.getInstance().getUserId();
            Iterator<Member> iterator = members.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().userId == uid) {
                    iterator.remove();
                    break;
                }
            }
        }
        return members;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a cancel, is logged and ignored.
        if (Activity.RESULT_OK != resultCode) {
            AppLog.info(TAG, "user canceled operation, requestCode: %d", requestCode);
            return;
        }
        if (requestCode == 264) {
            // The picker returns ids as an int array. An array judged empty by LongArrayUtils is
            // logged and dropped. Otherwise the ids are widened to long and loaded, and the new
            // call id routes the reply to processOrgMembersLoad.
            int[] userIds = data.getIntArrayExtra("extra_userid_list");
            if (LongArrayUtils.isEmptyIntArray(userIds)) {
                AppLog.warn(TAG, "invalid userIds from organization select: %s", userIds);
                return;
            }
            loadOrgMemberCallId = TaskSdkManager.getInstance().getMemberDao().insertMembers(LongArrayUtils.intArrayToLongArray(userIds));
        }
    }

    private void processOrgMembersLoad(ReturnData<List<Member>> data) {
        if (!data.isOk()) {
            AppLog.warn(TAG, "load orgSelect members failed:%d", data.getCode());
            return;
        }
        if (CollectionUtils.isEmpty(data.getFirstData())) {
            AppLog.warn(TAG, "unexpected orgMembers load empty");
            return;
        }

        // In multi-select mode the returned members are marked selected and appended. In
        // single-select mode they are appended and the first of the returned list becomes the
        // default; for example, picking three people selects the first one returned.
        if (mAdapter.getSelectable()) {
            mAdapter.addSelectedIds(MemberDisplayUtil.getUserIds(data.getFirstData()));
            mAdapter.addMembers(data.getFirstData());
        } else {
            mAdapter.addMembers(data.getFirstData());
            mAdapter.setDefaultMember(data.getFirstData().get(0));
            noAssignBar.setSelectMarkVisible(false);

            onSingleItemSelectChange();
        }
    }

    /**
     * 开发者需要在UI onDestroy中执行此销毁动作
     */
    public void onDestroy() {
        // Removing the SDK callbacks stops replies for pending call ids from reaching this view.
        // The context reference is also dropped.
        AppLog.info(TAG, "MemberSelect->onDestroy");
        unregisterEvent();

        instance = null;
    }

    public interface OnItemSelectListener {
        void onMemberSelect(Member member);
    }

    /**
     * initData keeps a reference to this object, and filterMfMembers reads isShowMe from it each
     * time members load.
     */
    public static class MemberSelectConfig {
        //==== 是否显示组织选择bar
        public boolean isSupportOrganization;
        //== 是否显示“无”选项
        public boolean isShowNoAssign;
        //== 是否显示当前登录账号
        public boolean isShowMe;
        /**
         * Identifies whose members to load when tempIds is null.
         */
        public String mfUid;
        public long[] tempIds;  // 临时成员id

        //== 是否多选
        public boolean isMultiSelect;

        /* 不可更改的成员ids */
        public long[] unchangeIds;
        /* 默认被选中的成员ids */
        public long[] defaultSelectIds;
        /* 单选时默认选中的成员 */
        public Member defaultSelectMember;
        /* 背景色 */
        public int backgroundColor;
    }
}
