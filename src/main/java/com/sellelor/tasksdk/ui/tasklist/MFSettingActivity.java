/*
 * Runs the settings screen for one task manifest. It shows the manifest's name, members and member
 * count, and lets the user add or remove members, rename, archive or unarchive, transfer the
 * manager role, quit or delete. onCreate builds the toolbar and views, reads the manifest from the
 * launching intent, starts an asynchronous member load and registers with TaskSdkManager for
 * results. Each change is sent through the manifest DAO, and the UI is updated only when the
 * matching callback arrives; most callbacks first drop results whose manifest uid differs from
 * this one. memberIds mirrors the member user ids and backs both the count text and the contact
 * picker.
 */
package com.sellelor.tasksdk.ui.tasklist;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.DensityUtil;
import com.sellelor.base.util.DialogHelper;
import com.sellelor.base.util.LongArrayUtils;
import com.sellelor.tasksdk.R;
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
import com.sellelor.tasksdk.core.entity.comparator.MemberListComparator;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.ui.manifest.MFTransferManagerActivity;
import com.sellelor.tasksdk.ui.view.CommonEditText;
import com.sellelor.tasksdk.util.SnackbarUtil;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.Collections;
import java.util.List;

/**
 * Implements the SDK callback interfaces itself, so registering this activity with TaskSdkManager
 * routes member, relation, manifest-key and string results here; the slide-list interfaces drive
 * the swipe-to-delete menu.
 */
public class MFSettingActivity extends BaseActivity
    implements View.OnClickListener, MfCallbacks.MfMembersCallback, MfCallbacks.MfStringCallback,
               MfCallbacks.MfRelationCallback, MfCallbacks.MfKeyCallback, MemberCallbacks.MemberListLoadCallback,
               CommonEditText.onTextChangedListener, SlideAndDragListView.OnSlideListener, SlideAndDragListView.OnMenuItemClickListener {
  private TextView titleView;
  private SlideAndDragListView listView;
  private RelativeLayout allMemberLayout;
  private View addMemberView;
  private TextView allMemberNumText;
  private CommonEditText nameEdit;
  private TextView quitButton;
  /**
   * 标记转让MF管理员功能视图
   */
  private TextView transferManagerButton;

  /**
   * 标记归档MF功能视图
   */
  private TextView archiveButton;
  /**
   * Holds the displayed member list and, while filtering, a second filtered list; both are filled
   * by the load callbacks rather than at construction.
   */
  private MemberListAdapter adapter;
  /**
   * Read from the launching intent; its isArchived, managerId and mfName are overwritten in place
   * by onMfKeyUpdate so later checks see the latest state.
   */
  private Manifest manifest; // 任务清单实体对象
  /**
   * Null until the first member load or relation result arrives; it is rebuilt from the adapter
   * after removals and extended after additions, and passed to the contact picker when adding
   * members.
   */
  private long[] memberIds;
  /**
   * Compared in onMfRelationUpdate so only results of this screen's own add requests (picker or
   * undo) insert the new members into the member DAO.
   */
  private int addMemberCallId; // 添加成员服务请求回调Id
  /**
   * Compared in onMfRelationAdd so the undo snackbar appears only for removals started from this
   * screen's swipe menu.
   */
  private int removeMemberCallId; // 删除成员服务请求回调Id
  private Context context;
  private MemberListComparator memberComparator;
  private ProgressBar progressBar; // 成员列表正在加载Progressbar
  /**
   * onMFMembersLoad ignores member results carrying any other call id.
   */
  private int membersLoadCallId; // 成员拉取请求FlowId
  /**
   * Decides which dialog the quit button opens and which controls applyArchivedState shows;
   * updateManagerState recomputes it when the manager changes.
   */
  private boolean isManager; // 标记当前MF组管理员
  private long currentUserId; // 标记当前用户ID

  /**
   * The order matters: initViews must look up the views before initData uses them to apply the
   * manager and archive state.
   */
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ts_task_setting);
    AppLog.info(simpleName, "onCreate");
    context = this;
    // init activity toolbar
    initToolbar();
    // init activity view
    initViews();
    // init data
    initData();
    registerListeners();
  }

  /**
   * The navigation arrow goes through onBackPressed, so leaving by the toolbar also saves a
   * changed name.
   */
  private void initToolbar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
    setSupportActionBar(toolbar);
    this.titleView = (TextView) toolbar.findViewById(R.id.ts_common_title_tv);
    this.titleView.setText(getString(R.string.ts_task_list_setting));

    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });
  }

  private void initViews() {
    initListView();
    addMemberView = findViewById(R.id.ts_task_setting_add_member);
    allMemberLayout = (RelativeLayout) findViewById(R.id.ts_task_setting_all_member);
    allMemberNumText = (TextView) findViewById(R.id.ts_task_setting_all_member_num);
    progressBar = (ProgressBar) findViewById(R.id.progress);

    nameEdit = (CommonEditText) findViewById(R.id.ts_task_setting_name);
    quitButton = (TextView) findViewById(R.id.ts_task_setting_quit);
    transferManagerButton = (TextView) findViewById(R.id.ts_mf_transfer_manager_btn);
    archiveButton = (TextView) findViewById(R.id.ts_mf_archive_btn);
    addMemberView.setOnClickListener(this);
    allMemberLayout.setOnClickListener(this);
    quitButton.setOnClickListener(this);
    transferManagerButton.setOnClickListener(this);
    archiveButton.setOnClickListener(this);
    nameEdit.setOnTextChangedListener(this);
  }

  /**
   * Builds one swipe menu item for deleting a member; its direction -1 is the same value
   * onMenuItemClick checks before sending the removal.
   */
  private void initListView() {
    listView = (SlideAndDragListView) findViewById(R.id.listview);
    listView.setCanWrapContent(true);

    // initialize slide-menu
    com.yydcdut.sdlv.Menu slideMenu = new com.yydcdut.sdlv.Menu(true, false, 0);
    Drawable icon = getResources().getDrawable(R.mipmap.ts_common_delete_icon);
    // setTextColor(-1) is the int color with all bits set, that is, opaque white.
    com.yydcdut.sdlv.MenuItem deleteItem = new com.yydcdut.sdlv.MenuItem.Builder().setIcon(icon)
        .setBackground(new ColorDrawable(getResources().getColor(R.color.ts_item_menu_delete_bg)))
        .setText(getString(R.string.ts_common_delete))
        .setTextColor(-1)
        .setTextSize(11)
        .setWidth(DensityUtil.dip2px(this, 80))
        .setDirection(-1)
        .build();
    slideMenu.addItem(deleteItem);
    listView.setMenu(slideMenu);
    // set slide-menu handlers
    listView.setOnMenuItemClickListener(this);
    listView.setOnSlideListener(this);
  }

  @Override
  public void onSlideOpen(View v, View parent, int position, int direction) {

  }

  @Override
  public void onSlideClose(View v, View parent, int position, int direction) {

  }

  /**
   * Allows a swipe only on a real member row, only while the manifest is not archived, only for
   * the manager, and never on the manager's own row. The header count is subtracted first: with
   * one header view, list position 3 maps to member index 2.
   */
  @Override
  public boolean canSlide(View v, View parent, int position, int direction) {
    int index = position - listView.getHeaderViewsCount();
    Member member = adapter.getMember(index);
    if (member == null) {
      return false;
    }
    if (manifest.isArchived) {
      return false;
    }
    // only manager can remove member
    if(currentUserId != manifest.getManagerId()) {
      return false;
    }
    // manager can't remove himself
    if (currentUserId == member.userId) {
      return false;
    }
    return true;
  }

  /**
   * Sends the removal for the swiped member and keeps its call id, so onMfRelationAdd can
   * recognise this request's result and offer undo.
   */
  @Override
  public int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction) {
    if (direction == -1) {
      removeMemberCallId =
          TaskSdkManager.getInstance().getManifestDao().removeManifestMember(manifest.uid, adapter.getMember(itemPosition).userId);
    }
    return 1;
  }

  /**
   * The manifest must be in the intent under extra_manifest, since every later step reads it. The
   * comparator is built from the manager and current user ids and is used by both load callbacks
   * to sort members. The adapter is created only after updateManagerState runs, which is why that
   * method checks the adapter for null; the member load started here fills the adapter later
   * through onMFMembersLoad.
   */
  private void initData() {
    manifest = getIntent().getParcelableExtra("extra_manifest");
    currentUserId = UserSession.getInstance().getUserId();
    memberComparator = new MemberListComparator(manifest.getManagerId(), currentUserId);
    isManager = currentUserId == manifest.getManagerId();
    updateManagerState(manifest.getManagerId());
    applyArchivedState(manifest.isArchived);
    showMfName(manifest.mfName);
    membersLoadCallId = TaskSdkManager.getInstance().getManifestDao().loadManifestMembers(manifest.uid);

    adapter = new MemberListAdapter(this, manifest);
    adapter.setMaxCount(5);
    listView.setAdapter(adapter);
  }

  /**
   * 根据归档状态确定UI显示
   * @param isArchived
   */
  private void applyArchivedState(boolean isArchived) {
    if (isArchived) {
      if (isManager) {
        transferManagerButton.setVisibility(View.VISIBLE);
        transferManagerButton.setTextColor(getResources().getColor(R.color.ts_common_hint_color));
        transferManagerButton.setClickable(false);
      } else {
        transferManagerButton.setVisibility(View.GONE);
      }
      addMemberView.setVisibility(View.GONE);
      archiveButton.setText(getString(R.string.ts_mf_cancel_archive_title));
      quitButton.setVisibility(isManager ? View.VISIBLE : View.GONE);
      nameEdit.setEditEnable(true);
      nameEdit.setTextColor(getResources().getColor(R.color.ts_common_hint_color));
    } else {
      if (isManager) {
        transferManagerButton.setVisibility(View.VISIBLE);
        transferManagerButton.setTextColor(getResources().getColor(R.color.ts_common_title_color));
        transferManagerButton.setClickable(true);
      } else {
        transferManagerButton.setVisibility(View.GONE);
      }
      addMemberView.setVisibility(View.VISIBLE);
      archiveButton.setText(getString(R.string.ts_mf_archive_title));
      nameEdit.setEditEnable(false);
      nameEdit.setTextColor(getResources().getColor(R.color.ts_common_title_color));
    }
  }

  /**
   * 修改UI反应当前用户是否是Mf管理员
   */
  private void updateManagerState(long newManagerId) {
    isManager = newManagerId == UserSession.getInstance().getUserId();

    if(isManager) {
      quitButton.setText(getString(R.string.ts_task_list_setting_delete_mf));
      transferManagerButton.setVisibility(View.VISIBLE);
      archiveButton.setVisibility(View.VISIBLE);
    } else {
      quitButton.setText(getString(R.string.ts_task_list_setting_quit_mf));
      transferManagerButton.setVisibility(View.GONE);
      archiveButton.setVisibility(View.GONE);
    }

    if(adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  private void showMfName(String name) {
    nameEdit.setText(name);
  }

  /**
   * Paired with unregisterListeners in onDestroy, so callbacks stop reaching the activity once it
   * is destroyed.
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
   * Adding members opens the contact picker with request code 0, which onActivityResult handles.
   * Unarchiving is sent at once without a dialog, while archiving asks for confirmation first.
   */
  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.ts_task_setting_add_member) {
      UCExtAPI.instance().selectContacter(context, 0, memberIds);
    } else if (v.getId() == R.id.ts_task_setting_all_member) {
      // open member list activity
      openMemberList();
    } else if (v.getId() == R.id.ts_task_setting_quit) {
      if (isManager) {
        showDeleteConfirm();
      } else {
        showQuitConfirm();
      }
    } else if(v.getId() == R.id.ts_mf_transfer_manager_btn) {
      openTransferManager();

    } else if (v.getId() == R.id.ts_mf_archive_btn) {
      // 如果当前清单已经是归档状态，则点击按钮执行取消归档任务；否则执行归档任务
      if (manifest.isArchived) {
        TaskSdkManager.getInstance().getManifestDao().unarchiveManifest(manifest.uid);
      } else {
        showArchiveConfirm();
      }
    }
  }

  /**
   * Names longer than 40 units, as measured by CollectionUtils.getTextLength, are cut back to 40
   * and a popup naming the limit is shown. The name itself is saved only when leaving, in
   * onBackPressed.
   */
  @Override
  public void onTextChanged(CharSequence text, int start, int before, int count) {
    AppLog.debug(simpleName, "mf name text changed: %s", text.toString());

    if (CollectionUtils.getTextLength(text.toString()) > 40) {
      nameEdit.setText(
          CollectionUtils.truncate(text.toString(), 40));
      DialogHelper.showRectanglePopup(this, nameEdit,
          getString(R.string.ts_mf_name_too_long_error, 40), 5, false);
    }
  }

  /**
   * The member list screen gets the same manifest object under extra_manifest.
   */
  private void openMemberList() {
    Intent intent = new Intent(this, MFMemberListActivity.class);
    intent.putExtra("extra_manifest", manifest);
    startActivity(intent);
  }

  /**
   * 打开转交管理员UI，仅MF管理员可见
   */
  private void openTransferManager() {
    Intent intent = new Intent(this, MFTransferManagerActivity.class);
    intent.putExtra("extra_mfmem_select_type", 2);
    intent.putExtra("extra_manifest", manifest);
    intent.putExtra("extra_ui_title",
                    getString(R.string.ts_mf_transfer_manager_label));
    intent.putExtra("extra_select_support_organization", true);
    intent.putExtra("extra_show_no_assign", false);
    intent.putExtra("extra_multi_select", false);
    intent.putExtra("extra_single_select_return", true);
    intent.putExtra("extra_show_me", true);
    intent.putExtra("extra_member", UserSession.getInstance().getMember(manifest.getManagerId()));
    startActivityForResult(intent, 288);
  }

  /**
   * Any successful string result ends the screen with result code 1; neither the call id nor the
   * manifest uid is checked here.
   */
  @Override
  public void onMfStringLoad(int callId, ReturnData<String> returnData) {
    if (!returnData.isOk()) {
      AppLog.error(simpleName, "failed, callId = %d, errorCode: %d", callId, returnData.getCode());
      return;
    }

    setResult(1);
    finish();
  }

  /**
   * The uid is compared through String.valueOf because UpdateReturnValue carries it in a different
   * type than the manifest. The returned ids are appended to memberIds: with 3 members and 2
   * added, the count text then shows 5.
   */
  @Override
  public void onMfRelationUpdate(int callId, ReturnData<UpdateReturnValue<long[]>> returnData) {
    if (!returnData.isOk()) {
      return;
    }

    if (!String.valueOf(manifest.uid).equals(returnData.getFirstData().uid)) {
      return;
    }

    if (memberIds == null) {
      memberIds = returnData.getFirstData().value;
    } else {
      memberIds = LongArrayUtils.concatLongArrays(memberIds, returnData.getFirstData().value);
    }
    updateMemberCountText();
    if (callId == addMemberCallId) {
      TaskSdkManager.getInstance().getMemberDao().insertMembers(returnData.getFirstData().value);
    }
  }

  /**
   * If the relation concerns the current user the screen closes. Otherwise the member is dropped
   * from the adapter and memberIds is rebuilt from the adapter's list, so 5 members minus one
   * gives a count of 4.
   */
  @Override
  public void onMfRelationAdd(int callId, ReturnData<MfMemRelation> returnData) {
    if (!returnData.isOk()) {
      AppLog.error(simpleName, "failed, callId = %d, errorCode: %d", callId, returnData.getCode());
      return;
    }

    final MfMemRelation relation = returnData.getFirstData();

    if (!manifest.uid.equals(relation.mfUid)) {
      return;
    }

    if (currentUserId == relation.memberId) {
      finish();
    } else {
      adapter.removeMemberById(relation.memberId);
      memberIds = new long[adapter.getMembers().size()];
      for (int i = 0; i < memberIds.length; i++) {
        memberIds[i] = ((Member) adapter.getMembers().get(i)).userId;
      }

      updateMemberCountText();
      if (callId == removeMemberCallId) {
        // Undo re-adds just the removed member and stores the new call id, so onMfRelationUpdate
        // extends memberIds and inserts the member locally when the add succeeds.
        SnackbarUtil.showDeleteSnackbar((Activity) context,
            getString(R.string.ts_task_detail_delete_member_hint),
            getString(R.string.ts_common_action_undo_title),
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // This local array shadows the field; the field changes only when the add result
                // arrives.
                long[] memberIds = { relation.memberId };
                addMemberCallId = TaskSdkManager.getInstance().getManifestDao().addManifestMembers(manifest.uid, memberIds);
              }
            });
      }
    }
  }

  /**
   * Handles a removal the same way as onMfRelationAdd, without the undo snackbar: the current
   * user's own removal closes the screen, and anyone else's shrinks the list and count.
   */
  @Override
  public void onMfRelationRemove(int callId, ReturnData<MfMemRelation> returnData) {
    if (!returnData.isOk()) {
      AppLog.error(simpleName, "failed, callId = %d, errorCode: %d", callId, returnData.getCode());
      return;
    }

    MfMemRelation relation = returnData.getFirstData();

    if (!manifest.uid.equals(relation.mfUid)) {
      return;
    }

    if (currentUserId != relation.memberId) {
      adapter.removeMemberById(relation.memberId);
      memberIds = new long[adapter.getMembers().size()];
      for (int i = 0; i < memberIds.length; i++) {
        memberIds[i] = ((Member) adapter.getMembers().get(i)).userId;
      }
      updateMemberCountText();
    } else {
      finish();
    }
  }

  /**
   * The progress bar is hidden on both success and failure. memberIds is filled before sorting, so
   * it keeps the server order while the adapter gets the sorted order. The sorted members are
   * appended to the adapter's list rather than replacing it.
   */
  @Override
  public void onMFMembersLoad(int callId, ReturnData<List<Member>> returnData) {
    if (callId == membersLoadCallId) {
      progressBar.setVisibility(View.GONE);
      if (!returnData.isOk()) {
        AppLog.error(simpleName, "failed, callId = %d, errorCode: %d", callId, returnData.getCode());
        ErrorHandler.showErrorToast(context, returnData.getCode());
        return;
      }

      memberIds = new long[returnData.getFirstData().size()];
      for (int i = 0; i < memberIds.length; i++) {
        memberIds[i] = returnData.getFirstData().get(i).userId;
      }
      Collections.sort(returnData.getFirstData(), memberComparator);
      adapter.getMembers().addAll(returnData.getFirstData());
      adapter.notifyDataSetChanged();
      updateMemberCountText();

    }
  }

  /**
   * 过滤后的联系人数据同步处理
   */
  @Override
  public void onMemberListLoad(int callId, ReturnData<List<Member>> returnData) {
    if (!returnData.isOk()) {
      AppLog.error(simpleName, "failed, callId = %d, errorCode: %d", callId, returnData.getCode());
      ErrorHandler.showErrorToast(context, returnData.getCode());
      return;
    }

    adapter.getMembers().addAll(returnData.getFirstData());
    Collections.sort(adapter.getMembers(), memberComparator);
    if (adapter.isFiltering()) {
      adapter.getFilteredMembers().addAll(returnData.getFirstData());
      Collections.sort(adapter.getFilteredMembers(), memberComparator);
    }

    adapter.notifyDataSetChanged();
  }

  @Override
  public void onMfKeyLoad(int callId, ReturnData<Manifest> returnData) {}

  /**
   * Results for other manifests are dropped by comparing the uid as a string. Only the manager
   * case checks the value's type before casting; the archive and name cases cast directly.
   */
  @Override
  public void onMfKeyUpdate(int callId, ReturnData<UpdateReturnValue> returnData) {
    if (!returnData.isOk()) {
      AppLog.warn(simpleName, "invalid mf property update result: %d", returnData.getCode());
      return;
    }

    UpdateReturnValue value = returnData.getFirstData();
    if (!String.valueOf(value.uid).equals(manifest.uid)) {
      return;
    }

    switch (value.action) {
      // archive state changed
      case 20: {
        manifest.isArchived = (Boolean)value.value;
        applyArchivedState(manifest.isArchived);
        break;
      }
      // manager changed
      case 22: {
        if (!(value.value instanceof Long)) {
          AppLog.warn(simpleName, "invalid return value for action: %d, val: %s",
              value.action, value.value);
          return;
        }
        
        manifest.managerId = (Long)value.value;
        updateManagerState(manifest.managerId);

        break;
      }
      // name changed
      case 3: {
        manifest.mfName = (String)value.value;
        showMfName(manifest.mfName);
        break;
      }
    }
  }

  /**
   * Results without data are ignored for both request codes.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (data == null) {
      return;
    }

    switch (requestCode) {
      // contacts selected for adding members
      case 0:
        // The picker returns int ids, which are widened to longs for the DAO; an empty or missing
        // array sends nothing.
        final int[] userIds = data.getIntArrayExtra("extra_userid_list");

        if (userIds != null && userIds.length > 0) {
          addMemberCallId = TaskSdkManager.getInstance().getManifestDao().addManifestMembers(manifest.uid,
                                                               LongArrayUtils.intArrayToLongArray(userIds));

        }
        break;
      // new manager chosen
      case 288:
        // The manager change is only requested here; the UI updates when onMfKeyUpdate reports the
        // new manager.
        Member member = data.getParcelableExtra("extra_member");
        if(member == null) {
          AppLog.error(simpleName, "Manager info miss from transfer manager");
          return;
        }

        AppLog.info(simpleName, "Set new manager " + member.userId);
        TaskSdkManager.getInstance().getManifestDao().updateManifestManager(manifest.uid, member.userId);
        break;
    }
  }

  /**
   * The count comes from memberIds.length, not from the adapter, so it follows whichever callback
   * last rebuilt or extended that array.
   */
  private void updateMemberCountText() {
    allMemberNumText.setText(
        getResources().getString(R.string.ts_task_list_setting_all_member_number,
                                 memberIds.length));
  }

  /**
   * Confirming sends only the quit request; the screen stays open here and finishing is left to
   * the callbacks.
   */
  private void showQuitConfirm() {
    DialogHelper.showAlertWithButtonStyle("",
        getString(R.string.ts_task_list_setting_quit_mf_hint),
        getString(R.string.ts_common_confirm),
        getString(R.string.ts_common_cancel),
        R.color.red,
        R.color.base_text_color_greyish,
        this,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            TaskSdkManager.getInstance().getManifestDao().quitManifest(manifest.uid);
          }
        },
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        }, true);
  }

  /**
   * Shown to the manager in place of the quit dialog; confirming sends the delete request for this
   * manifest.
   */
  private void showDeleteConfirm() {
    DialogHelper.showAlertWithButtonStyle("",
        getString(R.string.ts_task_list_setting_delete_mf_hint),
        getString(R.string.ts_common_delete),
        getString(R.string.ts_common_cancel),
        R.color.red,
        R.color.base_text_color_greyish,
        this,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            TaskSdkManager.getInstance().getManifestDao().deleteManifestByUid(manifest.uid);
          }
        },
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        }, true);
  }

  /**
   * Confirming archives the manifest; the button's new label and the hidden controls follow once
   * onMfKeyUpdate reports the change.
   */
  private void showArchiveConfirm() {
    DialogHelper.showAlertWithButtonStyle("",
        getString(R.string.ts_mf_archive_prompt_msg),
        getString(R.string.ts_common_confirm),
        getString(R.string.ts_common_cancel),
        R.color.base_text_color_ok_blue,
        R.color.base_text_color_greyish,
        this,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            TaskSdkManager.getInstance().getManifestDao().archiveManifest(manifest.uid);
          }
        },
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        }, true);
  }

  /**
   * A trimmed name is sent for renaming only if it is non-empty and differs from the stored name.
   * The request is sent before super.onBackPressed, so it goes out before the screen finishes,
   * including when leaving by the toolbar arrow.
   */
  @Override
  public void onBackPressed() {
    String name = nameEdit.getText().toString().trim();

    if (!name.equals(manifest.mfName) && !TextUtils.isEmpty(name)) {
      TaskSdkManager.getInstance().getManifestDao().renameManifest(manifest.uid, name);
    }
    super.onBackPressed();
  }

  /**
   * Listeners are removed before super.onDestroy, so results that arrive later no longer reach
   * this activity.
   */
  @Override
  protected void onDestroy() {
    AppLog.info(simpleName, "onDestroy");
    unregisterListeners();
    super.onDestroy();
  }
}
