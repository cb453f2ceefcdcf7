/*
 * Shows the signed-in user's manifests, smart lists and folders in one expandable, drag-sortable
 * list. Archived manifests sit in a second list that a toggle row shows or hides. Each change goes
 * out as an asynchronous DAO request through TaskSdkManager, and the returned call id is kept in a
 * field. The fragment is registered as a callback listener from onAttach to onDetach; it receives
 * the results and either patches the two ManifestExpandAdapter instances in place or reloads
 * everything through refreshData. Drag, drop and combine gestures become order, move and
 * folder-creation requests, and folder menus become rename, delete, sort and rule requests, while
 * login events drive a loading header on the main list.
 */
package com.sellelor.tasksdk.ui.manifest;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.DialogHelper;
import com.sellelor.base.util.DensityUtil;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.base.util.TaskExecutor;
import com.sellelor.base.util.ViewHelper;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.widget.DialogMenuAdapter;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.TaskListenerAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.callback.AttenMemCallbacks;
import com.sellelor.tasksdk.core.callback.CategoryCallbacks;
import com.sellelor.tasksdk.core.callback.FolderCallbacks;
import com.sellelor.tasksdk.core.callback.IntCallbacks;
import com.sellelor.tasksdk.core.callback.MfCallbacks;
import com.sellelor.tasksdk.core.callback.TaskCallbacks;
import com.sellelor.tasksdk.core.callback.UserSettingCallbacks;
import com.sellelor.tasksdk.core.entity.BatchReturnValue;
import com.sellelor.tasksdk.core.entity.CopyOperateReturnValue;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.ILocal;
import com.sellelor.tasksdk.core.entity.InboxRule;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.MfMemRelation;
import com.sellelor.tasksdk.core.entity.SmartManifest;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.entity.UserSetting;
import com.sellelor.tasksdk.ui.tasklist.TaskListActivity;
import com.sellelor.tasksdk.ui.tasklist.TaskSmartListActivity;
import com.sellelor.tasksdk.ui.user.InboxRuleSettingActivity;
import com.sellelor.tasksdk.ui.user.SettingActivity;
import com.sellelor.tasksdk.ui.view.LoadingClickBar;
import com.sellelor.tasksdk.ui.view.MainListBottomCreateDialog;
import com.sellelor.tasksdk.ui.view.UserConfirmDialog;
import com.sellelor.tasksdk.ui.view.UserFirstUseDialog;
import com.sellelor.tasksdk.util.MemberDisplayUtil;
import com.yydcdut.sdlv.expand.DragExpandableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 清单列表主列表的fragment
 */
public class MfListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemLongClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, TaskListenerAPI.ILoginListener, AttenMemCallbacks.AttenMemOpCallback, FolderCallbacks.FolderObjectCallback, FolderCallbacks.FolderIdCallback, FolderCallbacks.FolderUpdateCallback, FolderCallbacks.FolderCallback, MfCallbacks.MfListCallback, MfCallbacks.MfUpdateCallback, MfCallbacks.MfLocalsCallback, MfCallbacks.MfSingleCallback, MfCallbacks.MfStringCallback, MfCallbacks.MfLocalListCallback, MfCallbacks.MfRelationCallback, MfCallbacks.MfKeyCallback, IntCallbacks.IntCountCallback, TaskCallbacks.TaskNameCallback, TaskCallbacks.BatchOperateCallback, TaskCallbacks.TaskCopyCallback, TaskCallbacks.TaskCreateCallback, TaskCallbacks.TaskWriteCallback, CategoryCallbacks.CategoryStatCallback, UserSettingCallbacks.UserSettingUpdateCallback, ManifestExpandAdapter.OnMenuClickListener, DragExpandableListView.DragListener {
    private static final String TAG = "MfListFragment";

    /**
     * Host activity, cast in onAttach and cleared in onDetach; it declares no methods, so nothing
     * here calls it.
     */
    private OnFragmentInteractionListener listener;
    /**
     * The main list is editable and draggable, and its folder groups expand into their manifests.
     * The archived list is read-only, and its groups open directly.
     */
    private DragExpandableListView listView;
    private DragExpandableListView archivedListView;
    private LoadingClickBar loadingBar;
    private ManifestExpandAdapter adapter;
    private ManifestExpandAdapter archivedAdapter;
    /**
     * Toggle row under the main list. It is shown only while the archived adapter has groups, and
     * its background and showBtn icon follow archivedExpanded.
     */
    private RelativeLayout loadMoreBtn;
    private ImageView showBtn;

    /**
     * Set from the activity in onAttach and again in onCreate, then nulled in onDetach. Dialogs,
     * resources and intents built here read it while the fragment is attached.
     */
    private Context context;

    /**
     * Ids of the latest asynchronous requests of each kind. onCategoryStat, onMfLocalListLoad,
     * onFolderLoad and onFolderObjectLoad compare the incoming callId with numStatCallId,
     * archiveListCallId, folderLoadCallId and createFolderCallId, and drop any other reply. The
     * remaining ids are only recorded when a request is sent.
     */
    private int mainLoadCallId;
    private int numStatCallId;
    private int createFolderCallId;
    private int renameCallId;
    private int pendingCallId;
    private int updateCallId;
    private int archiveListCallId;
    private int folderLoadCallId;

    /**
     * Outer scroller. expandArchived and onMfLocalListLoad scroll it down by 60 dp so the archived
     * list comes into view.
     */
    private ScrollView scrollView;

    /**
     * True while the archived list is visible; only expandArchived and collapseArchived change it.
     */
    private boolean archivedExpanded;
    /**
     * Manifest waiting to move into a folder that the main adapter did not yet hold.
     * onMfNameUpdate sets it and onFolderLoad uses it once that folder has been loaded.
     */
    private String movingManifestUid;

    public MfListFragment() {
    }

    /**
     * Opens the bottom create sheet. The first listener starts the folder-name dialog, and the
     * second opens MFCreateActivity with extra_action_after_create set to 2. manifestSortType is
     * passed straight to the dialog.
     */
    public void showCreateDialog(final Context context, int manifestSortType) {
        new MainListBottomCreateDialog(context, manifestSortType, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateFolderDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MFCreateActivity.class);
                intent.putExtra("extra_action_after_create", 2);
                startActivity(intent);
            }
        }).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs first and has already stored the same activity here.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ts_mf_list, container, false);
        scrollView = (ScrollView) view.findViewById(R.id.ts_task_detail_scrollView);
        listView = (DragExpandableListView) view.findViewById(R.id.ts_common_list_view);
        archivedListView = (DragExpandableListView) view.findViewById(R.id.ts_mf_archived_list_view);
        loadMoreBtn = (RelativeLayout) view.findViewById(R.id.ts_common_load_more_btn);
        showBtn = (ImageView) view.findViewById(R.id.ts_common_item_show_btn);
        // The adapters and the loading bar must exist before initData, because the replies it
        // triggers are written into the adapters and login callbacks act on loadingBar.
        initListView();
        initArchivedList();

        loadMoreBtn.setOnClickListener(this);

        loadingBar = new LoadingClickBar(getContext());
        // Tapping the bar retries the login through MemberDisplayUtil; onLoginStart and
        // onLoginResult then switch the bar's message.
        loadingBar.setReloadClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.info(TAG, "reload btn clicked, start retry login...");
                MemberDisplayUtil.handleSessionTimeout();
            }
        });

        initData();
        AppLog.info(TAG, "onCreateView");
        return view;
    }

    private void initListView() {
        // A null group indicator hides the stock arrow. Group rows draw their own show/hide icon,
        // which toggleFolderGroup and onExpandGroup swap.
        listView.setGroupIndicator(null);
        listView.setOnGroupClickListener(this);
        listView.setOnChildClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setCanWrapContent(true);

        // The same adapter is given as list adapter and as raw adapter to the drag list. The menu
        // listener routes row button taps to onMenuClick, and the drag listener receives the drag
        // gestures handled below.
        adapter = new ManifestExpandAdapter(context);
        adapter.setEditable(true);
        adapter.setMenuClickListener(this);
        listView.setAdapter(adapter);
        listView.setRawAdapter(adapter);
        listView.setOnDragListener(this);
    }

    private void initArchivedList() {
        archivedListView.setGroupIndicator(null);
        archivedListView.setCanWrapContent(true);
        // Returning true for every group click keeps archived groups from expanding. A Manifest
        // group opens its task list, and any other item does nothing.
        archivedListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                Object item = archivedAdapter.getGroup(groupPosition);
                if (item instanceof Manifest) {
                    openManifest((Manifest) item);
                }
                return true;
            }
        });
        archivedAdapter = new ManifestExpandAdapter(context);
        // No drag listener or long-click handler is set on this list, so archived rows are never
        // reordered or combined.
        archivedAdapter.setEditable(false);
        archivedListView.setAdapter(archivedAdapter);
        archivedListView.setRawAdapter(archivedAdapter);
    }

    /**
     * With show true, the bar is added as the list header and displays either the loading or the
     * failed message; with show false it is removed. The header-count check keeps the bar from
     * being added twice, for example when onLoginStart is followed by onResume while the login is
     * still loading.
     */
    private void setLoadingState(boolean show, boolean isLoading) {
        if (show) {
            if (listView.getHeaderViewsCount() <= 0) {
                listView.addHeaderView(loadingBar);
            }
            if (isLoading) {
                loadingBar.showLoadingMsg();
            } else {
                loadingBar.showLoadFailMsg(null);
            }
        } else {
            listView.removeHeaderView(loadingBar);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        // Runs before onCreate and onCreateView. Listeners are registered here so SDK results
        // reach the fragment for its whole attached life, and onDetach removes them.
        super.onAttach(activity);
        this.context = activity;
        registerListeners();
        try {
            // The host activity must implement OnFragmentInteractionListener; otherwise attaching
            // fails with a ClassCastException that names the activity.
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * 实现 View.OnClickListener 接口方法
     */
    @Override
    public void onClick(View view) {
        AppLog.debug(TAG, "view.uid = %d", view.getId());
        // Only the archived toggle row is wired to this handler, and each tap switches between
        // expandArchived and collapseArchived.
        if (view.getId() == R.id.ts_common_load_more_btn) {
            if (!archivedExpanded) {
                expandArchived();
            } else {
                collapseArchived();
            }
        }
    }

    /**
     * Starts the two loads for first display. The full list reply arrives in onMfLocalsLoad. The
     * count statistics are accepted by onCategoryStat only while its callId equals numStatCallId.
     */
    private void initData() {
        requestMainList();
        requestNumStat();
        AppLog.info(TAG, "initData->mainloadCallId = %d, numStatCallId", mainLoadCallId, numStatCallId);
    }

    /**
     * Sends the same two requests as initData. It is called whenever a reply means the shown list
     * may be stale, such as a sync count above zero or a manifest create, relation or list change.
     */
    private void refreshData() {
        requestMainList();
        requestNumStat();
        AppLog.info(TAG, "refreshData->mainloadCallId = %d, numStatCallId", mainLoadCallId, numStatCallId);
    }

    private int requestMainList() {
        mainLoadCallId = TaskSdkManager.getInstance().getManifestDao().queryAllManifests();
        return mainLoadCallId;
    }

    /**
     * The id returned by clearSmartFilters becomes numStatCallId. A late reply to an earlier
     * statistics request is therefore ignored by onCategoryStat.
     */
    private int requestNumStat() {
        numStatCallId = TaskSdkManager.getInstance().getSmartFilterDao().clearSmartFilters();
        return numStatCallId;
    }

    /**
     * Keeps the toggle row in step with archivedAdapter. With at least one archived group, the row
     * is shown and styled by archivedExpanded. With none, the row is hidden and the list
     * collapsed, so an empty archive never stays open.
     */
    private void updateArchivedToggle() {
        if (archivedAdapter.getGroupCount() > 0) {
            loadMoreBtn.setVisibility(View.VISIBLE);
            if (archivedExpanded) {
                loadMoreBtn.setBackgroundColor(getResources().getColor(R.color.ts_mf_item_expand_bg));
                showBtn.setImageResource(R.drawable.ts_common_hide_btn);
            } else {
                loadMoreBtn.setBackgroundColor(getResources().getColor(R.color.white));
                showBtn.setImageResource(R.drawable.ts_common_show_btn);
            }
        } else {
            loadMoreBtn.setVisibility(View.GONE);
            collapseArchived();
        }
    }

    /**
     * Shows the archived list, then after 100 ms on TaskExecutor scrolls the outer ScrollView down
     * by 60 dp, for example 180 px at a density of 3, so part of the newly shown list is on
     * screen.
     */
    private void expandArchived() {
        archivedExpanded = true;
        loadMoreBtn.setBackgroundColor(getResources().getColor(R.color.ts_mf_item_expand_bg));
        showBtn.setImageResource(R.drawable.ts_common_hide_btn);
        archivedListView.setVisibility(View.VISIBLE);
        TaskExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                int viewH = DensityUtil.dip2px(getContext(), 60);
                scrollView.scrollBy(0, viewH);
            }
        }, 100);
    }

    /**
     * Reverses expandArchived's styling and visibility, without scrolling back.
     */
    private void collapseArchived() {
        archivedExpanded = false;
        loadMoreBtn.setBackgroundColor(getResources().getColor(R.color.white));
        showBtn.setImageResource(R.drawable.ts_common_show_btn);
        archivedListView.setVisibility(View.GONE);
    }

    /**
     * Registers for the SDK result callbacks and, through TaskListenerAPI, for login start and
     * result events. unregisterListeners removes the same set in the same order.
     */
    private void registerListeners() {
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskListenerAPI.instance().registerListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);
    }

    private void unregisterListeners() {
        TaskSdkManager.getInstance().removeCallbackListener(this);
        TaskSdkManager.getInstance().removeCallbackListener(this);
        TaskSdkManager.getInstance().removeCallbackListener(this);
        TaskSdkManager.getInstance().removeCallbackListener(this);
        TaskSdkManager.getInstance().removeCallbackListener(this);
        TaskSdkManager.getInstance().removeCallbackListener(this);
        TaskListenerAPI.instance().unregisterListener(this);
        TaskSdkManager.getInstance().removeCallbackListener(this);
    }

    @Override
    public void onResume() {
        // The header is shown only while the user is not verified, and isLoading chooses between
        // the loading and failed messages. For example, an unverified user who is not loading sees
        // the tappable failed bar.
        setLoadingState(!TaskSdkManager.getInstance().getUserDao().isUserVerified(), TaskSdkManager.getInstance().getSettingDao().isLoading());
        super.onResume();
    }

    @Override
    public void onDetach() {
        AppLog.info(TAG, "onDetach");
        super.onDetach();
        // Unregistering happens before context is nulled, because callback paths such as
        // onFolderObjectLoad into onExpandGroup read context.
        unregisterListeners();
        context = null;
        listener = null;
    }

    @Override
    public void onMfLocalsLoad(int callId, ReturnData<List<ILocal>> rs) {
        AppLog.info(TAG, "onMainListLoad->callId = %d, result = %s", callId, rs);
        if (rs.isOk()) {
            adapter.setDataSet(rs.getFirstData());
            loadMoreBtn.setVisibility(View.VISIBLE);
            archivedAdapter.setDataSet(rs.getData(1));
            updateArchivedToggle();
        } else {
            AppLog.error(TAG, "onMainListLoad->invalid load result.code : %d", rs.getCode());
        }
    }

    @Override
    public void onIntCountResult(int callId, ReturnData<Integer> rs) {
        AppLog.info(TAG, "onSyncDown->callId = %d, result: %s", callId, rs);
        if (rs.isOk() && rs.getFirstData() > 0) {
            refreshData();
        }
    }

    @Override
    public void onUserSettingUpdate(int callId, ReturnData<UserSetting> rs) {
        AppLog.info(TAG, "onSyncDown->callId = %d, result: %s", callId, rs);
        if (!rs.isOk()) {
            return;
        }
        UserSetting userSetting = rs.getFirstData();
        if (userSetting == null) {
            return;
        }
        // Applies a sort preference to one of the first two groups: keyName 6 targets group 0,
        // keyName 9 targets group 1, and any other key changes nothing. Both strings must hold
        // decimal integers, or Integer.valueOf throws NumberFormatException. Example: keyName "9"
        // and keyValue "2" set orderByType 2 on group 1 if it is a SmartManifest, then refresh.
        int key = Integer.valueOf(userSetting.keyName);
        int value = Integer.valueOf(userSetting.keyValue);

        Object target = null;
        switch (key) {
            case 6:
                target = adapter.getGroup(0);
                break;
            case 9:
                target = adapter.getGroup(1);
                break;
            default:
                break;
        }
        if (target != null && target instanceof SmartManifest) {
            ((SmartManifest) target).orderByType = value;
            adapter.refresh(true);
        } else {
            AppLog.info(TAG, "invalid item type: %s", target);
        }
    }

    @Override
    public void onCategoryStat(int callId, ReturnData<Map<String, Integer>> rs) {
        AppLog.info(TAG, "callId = %d, rs.code = %d", callId, rs.getCode());
        // Drops replies to any statistics request except the latest one.
        if (callId != numStatCallId) {
            return;
        }
        if (!rs.isOk()) {
            AppLog.error(TAG, "numStatLoad failed: callId = %d, errCode = %d", callId, rs.getCode());
            return;
        }
        // Data 0 and data 1 are two count maps. Both adapters get the same pair so archived rows
        // show numbers too.
        Map<String, Integer> countMap = rs.getData(0);
        Map<String, Integer> memCountMap = rs.getData(1);
        adapter.setNumStat(countMap, memCountMap);
        archivedAdapter.setNumStat(countMap, memCountMap);
    }

    @Override
    public void onLoginStart() {
        setLoadingState(true, true);
    }

    @Override
    public void onLoginResult(int errCode, boolean needInit) {
        AppLog.info(TAG, "onLoginResult->resultCode: %d", errCode);
        if (errCode == 0) {
            setLoadingState(false, false);
        } else {
            setLoadingState(true, false);
        }
    }

    @Override
    public void onMfLocalListLoad(int callId, ReturnData<List<ILocal>> rs) {
        // Only the reply matching archiveListCallId replaces the archived list. When that list has
        // groups, the view scrolls 60 dp after 100 ms, as in expandArchived.
        if (callId != archiveListCallId) {
            return;
        }
        if (!rs.isOk()) {
            return;
        }
        AppLog.debug(TAG, "on archive list load: %d", rs.getFirstData().size());
        archivedAdapter.setDataSet(rs.getFirstData());
        if (archivedAdapter.getGroupCount() > 0) {
            TaskExecutor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int viewH = DensityUtil.dip2px(getContext(), 60);
                    scrollView.scrollBy(0, viewH);
                }
            }, 100);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        AppLog.debug(TAG, "onChildClick->groupPosition: %d, uid = %d", groupPosition, id);

        // A click within 1000 ms of the previous one is refused. Returning false lets the list
        // apply its default handling.
        if (ViewHelper.isRapidClick(1000)) {
            AppLog.info(TAG, "onChildClick->click too fast!!!, childPosition: %d", childPosition);
            return false;
        }

        Object item = adapter.getChild(groupPosition, childPosition);
        if (item instanceof Manifest) {
            openManifest((Manifest) item);
        } else {
            AppLog.warn(TAG, "onChildClick->unknown item: %s", item);
        }
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        AppLog.debug(TAG, "onGroupClick->groupPosition: %d, uid = %d", groupPosition, id);
        if (ViewHelper.isRapidClick(1000)) {
            AppLog.info(TAG, "onGroupClick->click too fast!!!, groupPosition: %d", groupPosition);
            return false;
        }

        // Dispatches by row type. Manifests and smart lists open their task screens, and folders
        // expand or collapse in place. Returning true stops the list's own expand handling, so
        // only toggleFolderGroup decides.
        Object item = adapter.getGroup(groupPosition);
        if (item instanceof Manifest) {
            openManifest((Manifest) item);
        } else if (item instanceof SmartManifest) {
            openSmartManifest((SmartManifest) item);
        } else if (item instanceof Folder) {
            toggleFolderGroup(v, groupPosition, (Folder) item);
        } else {
            AppLog.warn(TAG, "onGroupClick->unknown item: %s", item);
        }
        return true;
    }

    private void openManifest(Manifest manifest) {
        Intent intent = new Intent(getActivity(), TaskListActivity.class);
        // The whole Manifest travels as extra_manifest, so TaskListActivity receives the object
        // itself rather than an id.
        intent.putExtra("extra_manifest", manifest);
        getActivity().startActivity(intent);
    }

    private void openSmartManifest(SmartManifest item) {
        // Every smart type opens TaskSmartListActivity, the one screen that reads this extra (smart
        // type 3 is "starred", not a conference list).
        Intent intent = new Intent(getActivity(), TaskSmartListActivity.class);
        intent.putExtra("extra_smart_manifest", item);
        getActivity().startActivity(intent);
    }

    /**
     * Switches a folder group and restyles its row. Expanded rows get the expand background and
     * hide icon; collapsed rows get the common background and show icon.
     */
    private void toggleFolderGroup(View v, int groupPosition, Folder item) {
        boolean isExpanded = listView.isGroupExpanded(groupPosition);
        // This local showBtn is the icon inside the tapped row, not the archived-toggle field of
        // the same name.
        ImageView showBtn = (ImageView) v.findViewById(R.id.ts_common_item_show_btn);
        if (isExpanded) {
            listView.collapseGroup(groupPosition);
            v.setBackgroundColor(context.getResources().getColor(R.color.ts_common_bg_color));
            showBtn.setImageResource(R.drawable.ts_common_show_btn);
        } else {
            // A one-time guide dialog appears for a type 1 folder with more than five children.
            // The preference flag is written right after show, so a type 1 folder with 6 children
            // shows it once and never again.
            if (item.folderType == 1L && item.getChildCount() > 5 && !UserSession.getInstance().getUserPrefs().getBoolean2("u_key_already_guide_inbox")) {
                UserFirstUseDialog dialog = new UserFirstUseDialog(getContext(), R.drawable.ts_firstuse_inbox_more_than_five_bg, getString(R.string.ts_inbox_firstuse_title), getString(R.string.ts_inbox_firstuse_msg), getString(R.string.ts_common_got_it), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // no-op
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // no-op
                    }
                });
                dialog.show();
                UserSession.getInstance().getUserPrefs().putBoolean("u_key_already_guide_inbox", true);
            }

            listView.expandGroup(groupPosition);
            v.setBackgroundColor(context.getResources().getColor(R.color.ts_mf_item_expand_bg));
            showBtn.setImageResource(R.drawable.ts_common_hide_btn);
        }
    }

    /**
     * 实现 ManifestExpandAdapter.OnMenuClickListener 接口方法
     */
    @Override
    public void onMenuClick(View target, int groupPosition) {
        AppLog.debug(TAG, "groupPosition: %d", groupPosition);
        // Only folder groups have a menu. The more button opens it, and any other target view is
        // ignored.
        Object item = adapter.getGroup(groupPosition);

        if (!(item instanceof Folder)) {
            AppLog.error(TAG, "invalid item type: %s", item);
            return;
        }
        Folder folder = (Folder) item;

        if (target.getId() == R.id.ts_common_item_more_btn) {
            showFolderMenu(folder);
        }
    }

    /**
     * 实现 AdapterView.OnItemLongClickListener 接口方法
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press starts a drag. The pressed view's coordinates give the flat position, which
        // becomes a [group, child] pair; child is -1 when the row is a group. The adapter decides
        // whether that pair may move, and true is returned either way so no other long-click
        // action runs.
        final int flatPos = listView.pointToPosition((int) view.getX(), (int) view.getY());
        long packedPosition = listView.getExpandableListPosition(flatPos);
        int[] dragPos = {listView.getPackedPositionGroup(packedPosition), listView.getPackedPositionChild(packedPosition)};
        if (adapter.isPositionDragEnabled(dragPos)) {
            listView.setDragPosition(dragPos, true);
            adapter.setDragPosition(dragPos);
            AppLog.info(TAG, "start drag position: %s", StringUtils2.joinInts(dragPos));
        }
        return true;
    }

    @Override
    public void onDragStarted(int[] dragPos) {
        AppLog.debug(TAG, "onDragViewStart: %s", StringUtils2.joinInts(dragPos));
        // The adapter gets the position before the row is hidden, so it can track which item is in
        // flight.
        adapter.setDragPosition(dragPos);
        int flatPos = listView.getFlatPosition(dragPos);
        // getChildAt counts only visible rows, so the flat position is offset by the first visible
        // one. A row scrolled off screen gives null and is left shown.
        View view = listView.getChildAt(flatPos - listView.getFirstVisiblePosition());
        if (view != null) {
            adapter.hideForDrag(view);
        } else {
            AppLog.warn(TAG, "not found item view by drag position: %s", StringUtils2.joinInts(dragPos));
        }
    }

    @Override
    public void onDragMoved(int[] dragPos, int x) {
        AppLog.debug(TAG, "onDragViewMoving: %s", StringUtils2.joinInts(dragPos));
        // Keeps the adapter's drag position equal to the list's while the finger moves.
        adapter.setDragPosition(dragPos);
    }

    @Override
    public void onDrop(int[] dragPos, int x) {
        AppLog.debug(TAG, "onDragViewDown: %s", StringUtils2.joinInts(dragPos));
        // The position stored during the drag is read before it is cleared, so dPos is where the
        // item came from and dragPos is where it lands.
        int[] dPos = adapter.getDragPosition();
        adapter.setDragPosition(null);
        ILocal dragItem = adapter.getItemAt(dPos);
        if (dragItem == null) {
            AppLog.warn(TAG, "not found item by dragPosition: %s", StringUtils2.joinInts(dPos));
            return;
        }
        // getMiddleOrderNum gives the order number for the landing spot. A value of 0 or less
        // falls back to the item's current orderNum.
        long orderNum = adapter.getMiddleOrderNum(dragPos);
        AppLog.info(TAG, "onDragViewDown, orderNum: %s item: %s", orderNum, dragItem);
        if (dragItem instanceof Folder) {
            if (orderNum <= 0) {
                orderNum = ((Folder) dragItem).orderNum;
            }
            TaskSdkManager.getInstance().getFolderDao().updateFolderOrder(dragItem.getLocalID(), orderNum);
        } else if (dragItem instanceof SmartManifest) {
            if (orderNum <= 0) {
                orderNum = ((SmartManifest) dragItem).orderNum;
            }
        } else {
            // Any other item is taken to be a Manifest. Its order is saved, and then its folder
            // membership before and after the drop is compared.
            if (orderNum <= 0) {
                orderNum = ((Manifest) dragItem).orderNum;
            }
            TaskSdkManager.getInstance().getManifestDao().updateManifestOrder(dragItem.getLocalID(), orderNum);

            Manifest mf = (Manifest) dragItem;
            Folder to = null;
            Folder from = null;
            Object parentFolderItem = null;
            // dragPos[1] of 0 or more means the item landed as a child. Its group, if a Folder,
            // becomes the new parent 'to'; a top-level drop leaves 'to' null.
            if (dragPos[1] >= 0) {
                parentFolderItem = adapter.getGroup(dragPos[0]);
                if (parentFolderItem instanceof Folder) {
                    to = (Folder) parentFolderItem;
                }
            }
            // from is the folder named by the manifest's current folderUid, if the main adapter
            // holds it.
            if (!TextUtils.isEmpty(mf.folderUid)) {
                parentFolderItem = adapter.findGroupByUid(mf.folderUid);
                if (parentFolderItem instanceof Folder) {
                    from = (Folder) parentFolderItem;
                }
            }
            AppLog.info(TAG, "old parent: %s, new parent: %s", from, to);
            // There are four cases. With no parent before or after, nothing moves. With only to,
            // the manifest moves in. With only from, the new flag is cleared if set and the
            // manifest moves out with a null folder. With both, it moves only when the folders
            // differ; for example, A to B calls moveManifestToFolder(mf.uid, B.uid).
            if (from == null && to == null) {
                return;
            } else if (from == null && to != null) {
                updateCallId = TaskSdkManager.getInstance().getManifestDao().moveManifestToFolder(mf.uid, to.uid);
                AppLog.info(TAG, "update mf folder, mfUid = %s, folderUid: %s", mf.uid, to.uid);
            } else if (to == null && from != null) {
                if (mf.isNewFlag) {
                    TaskSdkManager.getInstance().getManifestDao().updateManifestFlag(mf.uid, false);
                }
                updateCallId = TaskSdkManager.getInstance().getManifestDao().moveManifestToFolder(mf.uid, null);
                from.getChildCount();
                AppLog.info(TAG, "clear mf folder, mfUid = %s", mf.uid);
            } else if (to != null && from != null) {
                if (from.equals(to)) {
                    return;
                }
                updateCallId = TaskSdkManager.getInstance().getManifestDao().moveManifestToFolder(mf.uid, to.uid);
                AppLog.info(TAG, "update mf folder, mfUid = %s, folderUid: %s", mf.uid, to.uid);
                from.getChildCount();
            }
        }
    }

    @Override
    public void onDragEnded(int[] dragPos, int x) {
        AppLog.debug(TAG, "onDragViewEnd: %s", StringUtils2.joinInts(dragPos));
        // Clears the adapter's drag position whether or not a drop happened.
        adapter.setDragPosition(null);
    }

    @Override
    public void onCombine(int[] dragPos, int[] dropPos) {
        AppLog.debug(TAG, "onItemsCombine->from: %s, target: %s", StringUtils2.joinInts(dragPos), StringUtils2.joinInts(dropPos));
        // Only a dragged Manifest can be combined. Dropped on another Manifest, it opens the
        // new-folder dialog for both; dropped on a Folder, it moves into it. Any other target is
        // ignored.
        adapter.setDragPosition(null);
        ILocal dragItem = adapter.getItemAt(dragPos);
        ILocal dropItem = adapter.getItemAt(dropPos);
        if (!(dragItem instanceof Manifest)) {
            AppLog.warn(TAG, "invalid object from adapter, one:%s, two: %s", dragItem, dropItem);
            return;
        }
        if (dropItem instanceof Manifest) {
            Manifest mf = (Manifest) dragItem;
            Manifest targetMf = (Manifest) dropItem;

            if (!TextUtils.isEmpty(mf.folderUid)) {
                ILocal folderItem = adapter.findGroupByUid(mf.folderUid);
                if (folderItem instanceof Folder) {
                    ((Folder) folderItem).getChildCount();
                }
            }
            createFolderWithManifests(mf, targetMf);
        } else if (dropItem instanceof Folder) {
            Manifest mf = (Manifest) dragItem;
            Folder folder = (Folder) dropItem;
            updateCallId = TaskSdkManager.getInstance().getManifestDao().moveManifestToFolder(mf.uid, folder.uid);
            AppLog.info(TAG, "update mf folder, mfUid = %s, folderUid: %s", mf.uid, folder.uid);
        }
    }

    @Override
    public void onExpandGroup(int[] dragPos) {
        // Called while dragging over a group and after a folder is created, and it needs at least
        // two entries. It does nothing when the group is already expanded or its row is off
        // screen, because the row view is needed to restyle it.
        AppLog.info(TAG, "onExpandItem: %s, groupCount: %d", StringUtils2.joinInts(dragPos), adapter.getGroupCount());
        if (dragPos == null || dragPos.length < 2) {
            return;
        }
        int flatPos = listView.getFlatPosition(dragPos);
        View view = listView.getChildAt(flatPos - listView.getFirstVisiblePosition());
        // isGroupExpanded takes the group position, not the flat one.
        if (listView.isGroupExpanded(dragPos[0])) {
            return;
        }
        if (view == null) {
            AppLog.warn(TAG, "not found item by flatPosition:%d, firstVisiblePos: %d", flatPos, listView.getFirstVisiblePosition());
            return;
        }
        // Expands the group and restyles it the same way a tap does in toggleFolderGroup.
        listView.expandGroup(dragPos[0]);
        view.setBackgroundColor(context.getResources().getColor(R.color.ts_mf_item_expand_bg));
        ImageView showBtn = (ImageView) view.findViewById(R.id.ts_common_item_show_btn);
        if (showBtn != null) {
            showBtn.setImageResource(R.drawable.ts_common_hide_btn);
        } else {
            AppLog.warn(TAG, "unexpected showBtn null at position:%s", StringUtils2.joinInts(dragPos));
        }
        AppLog.info(TAG, "expand group position: %d", dragPos[0]);
    }

    @Override
    public void onMfNameUpdate(int callId, ReturnData<UpdateReturnValue> rs) {
        if (!rs.isOk()) {
            return;
        }
        AppLog.info(TAG, "callId = %d, returnVal = %s", callId, rs.getFirstData());
        UpdateReturnValue returnVal = rs.getFirstData();
        ILocal item = adapter.findItemByUid(returnVal.uid);
        if (item == null) {
            AppLog.warn(TAG, "not found manifest by uid: %s", returnVal.uid);
            return;
        }
        Manifest mf = (Manifest) item;
        String folderUid = String.valueOf(mf.folderUid);
        if (folderUid.equals(returnVal.value)) {
            AppLog.info(TAG, "from.folderUid(%s) is same toFolder.uid:%s", mf.folderUid, returnVal.value);
        } else if (TextUtils.isEmpty((CharSequence) returnVal.value)) {
            adapter.moveToFolder(returnVal.uid, (String) returnVal.value);
        } else {
            ILocal toFolderItem = adapter.findGroupByUid((String) returnVal.value);
            if (toFolderItem != null) {
                adapter.moveToFolder(returnVal.uid, (String) returnVal.value);
            } else {
                movingManifestUid = returnVal.uid;
                folderLoadCallId = TaskSdkManager.getInstance().getFolderDao().loadFolder((String) returnVal.value);
            }
        }
    }

    @Override
    public void onMfDescUpdate(int callId, ReturnData<UpdateReturnValue> rs) {
        if (!rs.isOk()) {
            return;
        }
        UpdateReturnValue returnVal = rs.getFirstData();
        ILocal item = adapter.findItemByUid(returnVal.uid);
        if (!(item instanceof Manifest)) {
            AppLog.info(TAG, "invalid item type: %s", item);
            return;
        }
        ((Manifest) item).orderNum = (Long) returnVal.value;
        adapter.refresh(true);
    }

    @Override
    public void onMfKeyUpdate(int callId, ReturnData<UpdateReturnValue> rs) {
        if (!rs.isOk()) {
            return;
        }
        UpdateReturnValue returnVal = rs.getFirstData();
        // action chooses the field. 3 sets the name, 20 moves the manifest between the main and
        // archived lists by its Boolean value, 22 sets managerId from a Long, and 2 reloads
        // everything when the manifest is in the main list. Other actions are ignored.
        if (returnVal.action == 3) {
            ILocal item = adapter.findItemByUid(returnVal.uid);
            if (!(item instanceof Manifest)) {
                AppLog.info(TAG, "invalid item type: %s", item);
                return;
            }
            ((Manifest) item).mfName = (String) returnVal.value;
            adapter.notifyDataSetChanged();
            AppLog.info(TAG, "update mf name, mfUid: %s, mfName: %s", returnVal.uid, returnVal.value);
        } else if (returnVal.action == 20) {
            if ((Boolean) returnVal.value) {
                archiveManifest(returnVal.uid);
            } else {
                unarchiveManifest(returnVal.uid);
            }
            AppLog.info(TAG, "update mf archived, mfUid: %s, archived: %s", returnVal.uid, returnVal.value);
        } else if (returnVal.action == 22) {
            ILocal item = adapter.findItemByUid(returnVal.uid);
            if (!(item instanceof Manifest)) {
                AppLog.info(TAG, "invalid item type: %s", item);
                return;
            }
            ((Manifest) item).managerId = (Long) returnVal.value;
            adapter.notifyDataSetChanged();
            AppLog.info(TAG, "update mf manager, mfUid: %s, managerId: %s", returnVal.uid, returnVal.value);
        } else if (returnVal.action == 2) {
            ILocal item = adapter.findItemByUid(returnVal.uid);
            if (!(item instanceof Manifest)) {
                AppLog.info(TAG, "invalid item type: %s", item);
                return;
            }
            refreshData();
        }
    }

    @Override
    public void onMfListLoad(int callId, ReturnData<List<Manifest>> rs) {
        if (!rs.isOk()) {
            return;
        }
        refreshData();
        AppLog.info(TAG, "on folder manifest order num update->folder: %s", rs.getFirstData());
    }

    /**
     * Moves a manifest from the main adapter to the archived one, flagged archived and with
     * folderUid cleared. If the uid is not a manifest in the main list, nothing changes.
     */
    private void archiveManifest(String mfUid) {
        ILocal mf = adapter.removeByUid(mfUid);
        if (!(mf instanceof Manifest)) {
            AppLog.info(TAG, "remove unknown item type[%s] by mfUid: %s", mf, mfUid);
            return;
        }

        Manifest archived = (Manifest) mf;
        archived.isArchived = true;
        String oldFolderUid = archived.folderUid;
        archived.folderUid = null;
        archivedAdapter.addItem(archived);
        // The toggle is refreshed after the add, so the row appears for the first archived
        // manifest.
        updateArchivedToggle();
        if (CollectionUtils.isEmpty(oldFolderUid)) {
            return;
        }
        ILocal folderItem = adapter.findGroupByUid(oldFolderUid);
        if (!(folderItem instanceof Folder)) {
            return;
        }
        Folder folder = (Folder) folderItem;
        folder.isChildEmpty();
    }

    private void unarchiveManifest(String mfUid) {
        // Reverse of archiveManifest: the manifest leaves the archived adapter, loses its archived
        // flag and joins the main list.
        ILocal mf = archivedAdapter.removeByUid(mfUid);
        if (!(mf instanceof Manifest)) {
            AppLog.info(TAG, "remove unknown item type[%s] by mfUid: %s", mf, mfUid);
            return;
        }

        Manifest archived = (Manifest) mf;
        archived.isArchived = false;
        adapter.addItem(archived);
        updateArchivedToggle();
    }

    @Override
    public void onMfKeyLoad(int callId, ReturnData<Manifest> rs) {
        if (!rs.isOk()) {
            return;
        }
        addOrUpdateManifest(rs.getFirstData());
        AppLog.info(TAG, "on manifest update-> manifest: %s", rs.getFirstData());
    }

    @Override
    public void onMfSingleLoad(int callId, ReturnData<Manifest> rs) {
        if (!rs.isOk()) {
            return;
        }
        refreshData();
        AppLog.info(TAG, "on manifest create->manifest: %s", rs.getFirstData());
    }

    private void addOrUpdateManifest(Manifest mf) {
        if (mf == null) {
            AppLog.warn(TAG, "unexpected param of mf null");
            return;
        }

        if (mf.isArchived) {
            archivedAdapter.addItem(mf);
        } else {
            adapter.addItem(mf);
        }
    }

    @Override
    public void onMfStringLoad(int callId, ReturnData<String> rs) {
        AppLog.info(TAG, "callId = %d, result: %s", callId, rs);
        if (!rs.isOk()) {
            return;
        }
        if (adapter.removeByUid(rs.getFirstData()) != null) {
            AppLog.info(TAG, "remove mf from mf list by uid = %s success", rs.getFirstData());
            return;
        }
        if (archivedAdapter.removeByUid(rs.getFirstData()) != null) {
            AppLog.info(TAG, "remove mf from archivelist by uid = %s success", rs.getFirstData());
            return;
        }
        AppLog.warn(TAG, "not found mf by uid = %s", rs.getFirstData());
    }

    @Override
    public void onMfRelationRemove(int callId, ReturnData<MfMemRelation> rs) {
        AppLog.debug(TAG, "callId = %d, errorCode: %d", callId, rs.getCode());
        if (!rs.isOk()) {
            return;
        }

        MfMemRelation relation = rs.getFirstData();
        if (relation.memberId != UserSession.getInstance().getUserId()) {
            return;
        }
        if (adapter.removeByUid(relation.mfUid) != null) {
            AppLog.info(TAG, "remove mf from mf list by uid = %s success", relation.mfUid);
            return;
        }
        if (archivedAdapter.removeByUid(relation.mfUid) != null) {
            AppLog.info(TAG, "remove mf from archivelist by uid = %s success", relation.mfUid);
            return;
        }
        AppLog.warn(TAG, "not found mf by uid = %s", rs.getFirstData());
    }

    @Override
    public void onMfRelationUpdate(int callId, ReturnData<UpdateReturnValue<long[]>> rs) {
        if (!rs.isOk()) {
            return;
        }
        refreshData();
    }

    @Override
    public void onMfRelationAdd(int callId, ReturnData<MfMemRelation> rs) {
        if (!rs.isOk()) {
            return;
        }

        refreshData();
    }

    @Override
    public void onBatchOperate(int callId, ReturnData<BatchReturnValue> rs) {
        AppLog.info(TAG, "callId = %d, rs: %s", callId, rs);
        if (!rs.isOk()) {
            return;
        }
        requestNumStat();
    }

    @Override
    public void onTaskCopy(int callId, ReturnData<CopyOperateReturnValue> rs) {
        AppLog.info(TAG, "callId = %d, rs: %s", callId, rs);
        if (!rs.isOk()) {
            return;
        }

        requestNumStat();
    }

    @Override
    public void onTaskArchive(int callId, ReturnData<String> rs) {
        requestNumStat();
    }

    @Override
    public void onTaskWrite(int callId, ReturnData<UpdateReturnValue> rs) {
        requestNumStat();
    }

    @Override
    public void onTaskUndoDelete(int callId, ReturnData<Task> rs) {
        requestNumStat();
    }

    @Override
    public void onTaskCreate(int callId, ReturnData<Task> rs) {
        requestNumStat();
    }

    @Override
    public void onFolderIdLoad(int callId, ReturnData<String> rs) {
        if (!rs.isOk()) {
            return;
        }
        String uid = rs.getFirstData();
        ILocal item = adapter.removeByUid(uid);
        AppLog.info(TAG, "remove folder by uid[%s] result: %b", uid, item != null);
    }

    @Override
    public void onFolderUpdate(int callId, ReturnData<UpdateReturnValue> rs) {
        if (!rs.isOk()) {
            return;
        }
        UpdateReturnValue returnVal = rs.getFirstData();
        if (returnVal.action == 3) {
            ILocal item = adapter.findItemByUid(returnVal.uid);
            if (!(item instanceof Folder)) {
                AppLog.info(TAG, "invalid item type: %s", item);
                return;
            }
            ((Folder) item).folderName = (String) returnVal.value;
            adapter.notifyDataSetChanged();
            AppLog.info(TAG, "update folder name, fUid: %s, fName: %s", returnVal.uid, returnVal.value);
        }
    }

    @Override
    public void onFolderUpdateReturn(int callId, ReturnData<UpdateReturnValue> rs) {
        if (!rs.isOk()) {
            return;
        }
        UpdateReturnValue returnVal = rs.getFirstData();
        ILocal item = adapter.findItemByUid(returnVal.uid);
        if (!(item instanceof Folder)) {
            AppLog.info(TAG, "invalid item type: %s", item);
            return;
        }
        ((Folder) item).orderNum = (Long) returnVal.value;
        adapter.refresh(true);
    }

    @Override
    public void onFolderLoad(int callId, ReturnData<Folder> rs) {
        if (callId != folderLoadCallId) {
            return;
        }
        if (!rs.isOk()) {
            AppLog.warn(TAG, "query folder failed, callId = %d, errCode = %d", callId, rs.getCode());
            return;
        }

        adapter.addItem(rs.getFirstData());
        adapter.moveToFolder(movingManifestUid, rs.getFirstData().uid);
    }

    @Override
    public void onFolderObjectLoad(int callId, ReturnData<Object> rs) {
        if (callId != createFolderCallId) {
            return;
        }
        if (!rs.isOk()) {
            AppLog.warn(TAG, "create folder failed, callId = %d, errCode = %d", callId, rs.getCode());
            return;
        }

        Folder folder = (Folder) rs.getData(0);
        String[] manifests = (String[]) rs.getData(1);
        if (folder == null) {
            AppLog.warn(TAG, "invalid return result, folder = %s", folder);
            return;
        }

        adapter.addItem(folder);
        if (manifests != null && manifests.length > 0) {
            for (String manifest : manifests) {
                adapter.moveToFolder(manifest, folder.uid);
            }
            // The position comes back as [group, child] and goes to onExpandGroup(int[]), which
            // expands that group.
            int[] flatPos = adapter.findPosition(folder);
            if (flatPos == null) {
                AppLog.warn(TAG, "not found position for folder: %s", folder);
            } else {
                onExpandGroup(flatPos);
            }
        }
    }

    /**
     * Menu entries are string resource ids, and the click handler matches on those same ids. Type
     * 1 folders get the two rule entries, type 2 gets none of the edit entries, and other types
     * get delete, rename and create-manifest. All end with the two sort entries, giving 4, 2 and 5
     * entries.
     */
    private void showFolderMenu(final Folder folder) {
        List<Integer> list = new ArrayList<>(2);
        if (folder.folderType == 1L) {
            list.add(R.string.ts_folder_menu_create_rule);
            list.add(R.string.ts_folder_menu_show_rule);
        } else if (folder.folderType != 2L) {
            list.add(R.string.ts_folder_menu_delete_title);
            list.add(R.string.ts_folder_menu_edit_title);
            list.add(R.string.ts_mf_create_btn_title);
        }
        list.add(R.string.ts_folder_menu_sort_by_manager);
        list.add(R.string.ts_folder_menu_by_mf_create_time);

        DialogHelper.showMenu(null, list, context, new DialogMenuAdapter.OnMenuClickListener() {
            @Override
            public void onClick(Dialog dialog, int item) {
                if (item == R.string.ts_folder_menu_create_rule) {
                    Intent intent = new Intent(context, InboxRuleSettingActivity.class);
                    startActivity(intent);
                } else if (item == R.string.ts_folder_menu_show_rule) {
                    Intent intent = new Intent(context, SettingActivity.class);
                    startActivity(intent);
                } else if (item == R.string.ts_folder_menu_edit_title) {
                    renameFolder(folder);
                } else if (item == R.string.ts_folder_menu_delete_title) {
                    deleteFolder(folder);
                } else if (item == R.string.ts_mf_create_btn_title) {
                    Intent intent = new Intent(context, MFCreateActivity.class);
                    intent.putExtra("extra_action_after_create", 2);
                    intent.putExtra("extra_folder", folder);
                    startActivity(intent);
                } else if (item == R.string.ts_folder_menu_sort_by_manager) {
                    sortFolderManifests(folder, 1);
                } else if (item == R.string.ts_folder_menu_by_mf_create_time) {
                    sortFolderManifests(folder, 2);
                }
                // Every choice, matched or not, closes the dialog.
                dialog.dismiss();
            }
        });
    }

    private void renameFolder(final Folder manifest) {
        String lengthExceedTips = context.getString(R.string.ts_folder_name_too_long_error, 20);
        // The dialog is prefilled with the current name and capped at 40 characters. The input is
        // truncated to 40 again before the rename request.
        DialogHelper.showInputDialog(context, getString(R.string.ts_folder_name_label), manifest.folderName, getString(R.string.ts_folder_name_notnull_msg), false, 40, lengthExceedTips, new DialogHelper.InputCallback() {
            @Override
            public void onInput(String inputValue) {
                String folderName = CollectionUtils.truncate(inputValue, 40);
                renameCallId = TaskSdkManager.getInstance().getFolderDao().renameFolder(manifest.uid, folderName);
            }
        });
    }

    private void deleteFolder(final Folder folder) {
        InboxRule inboxRule = folder.inboxRule;
        // A folder that is the target of its own inbox rule is deleted together with that rule,
        // and only after the user confirms. Any other folder is deleted at once without a prompt.
        if (inboxRule != null && inboxRule.targetFolderUid.equals(folder.uid)) {
            UserConfirmDialog dialog = new UserConfirmDialog(context, getString(R.string.ts_folder_inbox_rule_delete_confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingCallId = TaskSdkManager.getInstance().getFolderDao().deleteFolderWithRule(folder.uid, folder.inboxRule);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // no-op
                }
            });
            dialog.show();
        } else {
            pendingCallId = TaskSdkManager.getInstance().getFolderDao().deleteFolder(folder.uid);
        }
    }

    private void createFolderWithManifests(Manifest one, final Manifest two) {
        // The two combined manifests' uids are fixed now and sent with the chosen name.
        // onFolderObjectLoad later moves both into the new folder and expands it.
        final String[] manifests = new String[]{one.uid, two.uid};
        String lengthExceedTips = context.getString(R.string.ts_folder_name_too_long_error, 20);
        DialogHelper.showInputDialog(context, getString(R.string.ts_folder_name_label), "", getString(R.string.ts_folder_name_notnull_msg), false, 40, lengthExceedTips, new DialogHelper.InputCallback() {
            @Override
            public void onInput(String inputValue) {
                String folderName = CollectionUtils.truncate(inputValue, 40);
                Folder folder = new Folder();
                folder.folderName = folderName;
                createFolderCallId = TaskSdkManager.getInstance().getFolderDao().createFolder(folder, manifests);
            }
        });
    }

    private void showCreateFolderDialog() {
        // The empty uid array means a folder created from the sheet starts with no manifests.
        final String[] manifests = new String[]{};
        String lengthExceedTips = context.getString(R.string.ts_folder_name_too_long_error, 20);
        DialogHelper.showInputDialog(context, getString(R.string.ts_folder_name_label), "", getString(R.string.ts_folder_name_notnull_msg), false, 40, lengthExceedTips, new DialogHelper.InputCallback() {
            @Override
            public void onInput(String inputValue) {
                String folderName = CollectionUtils.truncate(inputValue, 40);
                Folder folder = new Folder();
                folder.folderName = folderName;
                createFolderCallId = TaskSdkManager.getInstance().getFolderDao().createFolder(folder, manifests);
            }
        });
    }

    private void sortFolderManifests(Folder folder, int sortType) {
        // sortType comes from showFolderMenu: 1 for the by-manager entry and 2 for the
        // by-create-time entry.
        int callId = TaskSdkManager.getInstance().getManifestDao().updateFolderSortType(folder.uid, sortType);
        pendingCallId = callId;
    }

    @Override
    public void onAttenMemOp(int callId, ReturnData rs) {
        // Attention-member changes only affect counts, so only the statistics are requested again.
        if (!rs.isOk()) {
            return;
        }
        requestNumStat();
    }

    /**
     * These replies are received but change nothing on this screen.
     */
    @Override
    public void onMfStatusUpdate(int callId, ReturnData<UpdateReturnValue> rs) {
    }

    @Override
    public void onTaskUnarchive(int callId, ReturnData<Task> rs) {

    }


    /**
     * Declares no methods. The host activity must still implement it, because onAttach casts to
     * it, and the reference is dropped in onDetach.
     */
    public interface OnFragmentInteractionListener {
    }
}
