/*
 * Creates a manifest from a name and a member list that starts with the current user plus any
 * members the caller passed in. The done button runs submit, which makes one of three manifest DAO
 * calls and stores its call id in mfCreateCallId. onMfSingleLoad matches that id, hides the
 * loading popup, and either returns the manifest as a result or opens TaskListActivity, as chosen
 * by "extra_action_after_create". Members picked in the contact selector come back through
 * onActivityResult, are inserted through the member DAO, and are appended when onMemberListLoad
 * sees addMembersCallId. While a request is pending, the submitting flag and the popup block back
 * presses, repeat submits and touches.
 */
package com.sellelor.tasksdk.ui.manifest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.DensityUtil;
import com.sellelor.base.util.DialogHelper;
import com.sellelor.base.util.LongArrayUtils;
import com.sellelor.base.util.ViewHelper;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.UCExtAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.ui.ErrorHandler;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.callback.MemberCallbacks;
import com.sellelor.tasksdk.core.callback.MfCallbacks;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.User;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.ui.tasklist.MemberListAdapter;
import com.sellelor.tasksdk.ui.tasklist.TaskListActivity;
import com.sellelor.tasksdk.ui.view.CommonEditText;
import com.sellelor.tasksdk.ui.view.OrganizationSelectBar;
import com.sellelor.tasksdk.ui.view.TaskCopyConfirmDialog;
import com.sellelor.tasksdk.util.MemberDisplayUtil;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.Iterator;
import java.util.List;

public class MFCreateActivity extends BaseActivity implements
    TextView.OnEditorActionListener, MfCallbacks.MfSingleCallback,
    MemberCallbacks.MemberListLoadCallback, CommonEditText.onTextChangedListener,
    SlideAndDragListView.OnSlideListener, SlideAndDragListView.OnMenuItemClickListener {
  private Context context;
  private View backButton;
  private TextView completeButton;
  private CommonEditText nameEditText;
  private TextView memberCountText;
  private OrganizationSelectBar organizationSelectBar;
  private MemberListAdapter memberAdapter;
  private SlideAndDragListView memberListView;
  /**
   * 1 returns the new manifest to the caller and 2 opens the task list; read from the intent with
   * 2 as the default.
   */
  private int actionAfterCreate;
  /**
   * Ids of this screen's pending DAO requests, used to pick out its own results among all
   * callbacks.
   */
  private int mfCreateCallId;
  private int addMembersCallId;
  private Folder folder;
  /**
   * Set by showLoading and cleared by hideLoading; submit and the back button do nothing while it
   * is true.
   */
  private boolean submitting;
  /**
   * Non-null only between showLoading and hideLoading; hideLoading sets it to null, so the next
   * showLoading builds a new popup.
   */
  private PopupWindow loadingPopup;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ts_mf_create);
    context = this;
    initTitleBar();
    initViews();
    registerListeners();
    initData();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // do not inflate menu
    return true;
  }

  private void initTitleBar() {
    TextView tvTitle = (TextView) findViewById(R.id.common_title_tv);
    tvTitle.setText(R.string.ts_mf_create_title);

    backButton = findViewById(R.id.common_back_btn);
    backButton.setVisibility(View.VISIBLE);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (submitting) return;
        onBackPressed();
      }
    });

    completeButton = (TextView) findViewById(R.id.common_complete_btn);
    completeButton.setText(R.string.ts_common_done);
    completeButton.setVisibility(View.VISIBLE);
    completeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submit();
      }
    });
  }

  private void initViews() {
    nameEditText = (CommonEditText)findViewById(R.id.ts_mf_create_et);
    nameEditText.setTextHint(getString(R.string.ts_mf_create_input_hint));
    nameEditText.setOnTextChangedListener(this);

    memberListView = (SlideAndDragListView) findViewById(R.id.ts_common_list_view);
    memberCountText = (TextView) findViewById(R.id.ts_common_desc_tv);

    organizationSelectBar = new OrganizationSelectBar(this);
    organizationSelectBar.setPadding(DensityUtil.dp2px(this, 5), 0, 0, 0);
    organizationSelectBar.setSingleTitle(getString(R.string.ts_member_add_label));
    memberListView.addHeaderView(organizationSelectBar);

    // The ids of the current members are passed to the contact selector, and request code 265 is
    // the case onActivityResult switches on.
    organizationSelectBar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        long[] userIds = MemberDisplayUtil.getUserIds(memberAdapter.getMembers());
        UCExtAPI.instance().selectContacter(v.getContext(), 265, userIds);
      }
    });

    // Sets up a swipe menu with a single delete item; its clicks arrive in onMenuItemClick, and
    // canSlide decides which rows may open it.
    com.yydcdut.sdlv.Menu menu = new com.yydcdut.sdlv.Menu(true, false, 0);
    com.yydcdut.sdlv.MenuItem menuItem = new com.yydcdut.sdlv.MenuItem.Builder()
        .setIcon(getResources().getDrawable(R.drawable.ts_common_delete_icon))
        .setBackground(new ColorDrawable(getResources().getColor(R.color.ts_item_menu_delete_bg)))
        .setText(getString(R.string.ts_common_delete))
        .setTextColor(Color.WHITE)
        .setTextSize(11)
        .setWidth(DensityUtil.dp2px(this, 80))
        .setDirection(Color.WHITE).build();
    menu.addItem(menuItem);
    memberListView.setMenu(menu);
    memberListView.setOnMenuItemClickListener(this);
    memberListView.setOnSlideListener(this);

    // This local manifest only gives the adapter the current user as creator and manager; it is
    // separate from the manifest built in submit.
    Manifest mf = new Manifest();
    mf.creatorId = UserSession.getInstance().getUserId();
    mf.managerId = mf.creatorId;

    memberAdapter = new MemberListAdapter(this, mf);
    memberListView.setAdapter(memberAdapter);
  }

  private void registerListeners() {
    TaskSdkManager.getInstance().addCallbackListener(this);
    TaskSdkManager.getInstance().addCallbackListener(this);
  }

  private void unregisterListeners() {
    TaskSdkManager.getInstance().removeCallbackListener(this);
    TaskSdkManager.getInstance().removeCallbackListener(this);
  }

  private void initData() {
    // add current user default to the list
    User currentUser = UserSession.getInstance().getUser();
    if(currentUser != null) {
      // The current user is always the first entry when known; if the session has no user, the
      // list starts empty.
      memberAdapter.addMember(currentUser.toMember());
    } else {
      AppLog.warn(simpleName, "invalid current user null");
    }
    // Called here so the done button starts disabled while the name field is empty.
    updateCompleteButtonState();

    // initialize task folder
    actionAfterCreate = getIntent().getIntExtra("extra_action_after_create", 2);
    folder = getIntent().getParcelableExtra("extra_folder");
    List<Member> memberList = getIntent().getParcelableArrayListExtra("extra_member_list");
    if(memberList != null) {
      // Only the first entry matching the current user is removed, because that user is already in
      // the list; for passed ids 7, 3, 9 with current user 3, only 7 and 9 are added.
      Iterator<Member> iterator = memberList.iterator();
      while(iterator.hasNext()) {
        Member member = iterator.next();
        if(member.userId == UserSession.getInstance().getUserId()) {
          iterator.remove();
          break;
        }
      }
      memberAdapter.addMembers(memberList);
      updateMemberCount();
    }
    AppLog.info(simpleName, "initData->action after mf create: %d", actionAfterCreate);
  }

  private void updateCompleteButtonState() {
    // The name is trimmed before the blank check, so a name of only spaces keeps the button greyed
    // out and disabled.
    if(CollectionUtils.isBlank(nameEditText.getText().trim())) {
      completeButton.setTextColor(getResources().getColor(R.color.ts_common_input_hint_color));
      completeButton.setEnabled(false);
    } else {
      completeButton.setTextColor(getResources().getColor(R.color.ts_item_title_color));
      completeButton.setEnabled(true);
    }
  }

  private void updateMemberCount() {
    // The count shows only when there is more than one member; with just the current user it is
    // hidden, and with three members it shows 3.
    if(memberAdapter.getCount() > 1) {
      memberCountText.setText(getString(R.string.ts_mf_member_num_title, memberAdapter.getCount()));
      memberCountText.setVisibility(View.VISIBLE);
    } else {
      memberCountText.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onStart() {
    nameEditText.getEditText().requestFocus();
    super.onStart();
  }

  @Override
  public void onSlideOpen(View itemView, View parent, int position,
                          int direction) {

  }

  @Override
  public void onSlideClose(View itemView, View parent, int position,
                           int direction) {

  }

  @Override
  public int onMenuItemClick(View itemView, final int position, int id,
                             final int buttonPosition) {
    // organizationSelectBar is a header of this list, so list position 1 maps to adapter index 0.
    int realPosition = position - memberListView.getHeaderViewsCount();
    if(buttonPosition == -1) {
      Member member = memberAdapter.removeMember(realPosition);
      AppLog.info(simpleName, "remove item: %s", member);
      updateMemberCount();
    }
    return 1;
  }

  @Override
  public boolean canSlide(View itemView, View parent, int position,
                          int direction) {
    int realPosition = position - memberListView.getHeaderViewsCount();
    Member member = memberAdapter.getMember(realPosition);
    // Rows with no member at that index cannot slide open the delete menu.
    if(member == null) {
      return false;
    }

    // 当前用户不能被移除
    return UserSession.getInstance().getUserId() != member.userId;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A cancelled or failed result returns early without calling super.
    if(resultCode != RESULT_OK) {
      AppLog.info(simpleName, "user canceled operation, requestCode: %d", requestCode);
      return;
    }

    switch(requestCode) {
      case 265:
        // members picked from the organization selector
        int[] userIdArray = data.getIntArrayExtra("extra_userid_list");
        // Null or empty id arrays are rejected; valid ids are widened from int to long for the
        // member DAO, and the loaded members arrive in onMemberListLoad.
        if(LongArrayUtils.isEmptyIntArray(userIdArray)) {
          AppLog.warn(simpleName, "invalid userIds from organization select: %s", userIdArray);
          return;
        }
        addMembersCallId = TaskSdkManager.getInstance().getMemberDao().insertMembers(LongArrayUtils.intArrayToLongArray(userIdArray));
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  private void submit() {
    // Guards against a second request while one is pending, whether it comes from the done button
    // or from onEditorAction.
    if(submitting) return;

    String nameStr = nameEditText.getText().toString().trim();
    if(TextUtils.isEmpty(nameStr)) return;

    // The name is cut to 40 bytes, the same limit onTextChanged applies while typing.
    nameStr = CollectionUtils.truncateBytes(nameStr, 40);

    Manifest mf = new Manifest();
    mf.mfName = nameStr;
    mf.isSystemDefault = false;
    mf.mfType = 1;
    mf.createTime = System.currentTimeMillis();
    // createTime and orderNum get the same millisecond value.
    mf.orderNum = mf.createTime;

    // The ids are taken when submit runs, so the current user and every member still in the list
    // are included.
    final long[] memberIds = MemberDisplayUtil.getUserIds(memberAdapter.getMembers());
    // There are three paths. With a folder, createManifestInFolder is used. With no folder and no
    // task ids, createManifest is used. With task ids, a confirm dialog runs first, and that path
    // shows the loading popup only after confirmation.
    if(folder == null) {
      final String[] taskIds = getIntent().getStringArrayExtra("extra_task_id_array");
      if(taskIds == null) {
        showLoading();
        mfCreateCallId = TaskSdkManager.getInstance().getManifestDao().insertManifest(mf, memberIds);
      } else {
        // A final copy lets the anonymous confirm listener read the manifest.
        final Manifest manifest = mf;
        String title = getString(R.string.ts_task_list_setting_copy_task);
        String message = getString(R.string.ts_task_list_setting_copy_task_msg, taskIds.length, mf.mfName);
        new TaskCopyConfirmDialog(this, title, message, new TaskCopyConfirmDialog.OnTaskCopyConfirmListener() {
          @Override
          public void onTaskCopyConfirmResult(View v, boolean result, boolean ignore) {
            showLoading();
            // The dialog's result flag is passed through to the DAO call with the name, member ids
            // and task ids from the intent.
            mfCreateCallId = TaskSdkManager.getInstance().getManifestDao().createManifest(manifest.mfName, memberIds, taskIds, result);
          }
        }, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The second listener resets submitting and the done button color; no popup has been
            // shown yet on this path, so nothing is dismissed unless one is already showing.
            hideLoading();
          }
        }).show();
      }
    } else {
      showLoading();
      mfCreateCallId = TaskSdkManager.getInstance().getManifestDao().insertManifestInFolder(mf, memberIds, folder);
    }
    // On the dialog path this line runs before the user confirms, so it logs the earlier value of
    // mfCreateCallId.
    AppLog.info(simpleName, "attemptSubmit->mfCreateCallId: %d", mfCreateCallId);
  }

  private void showLoading() {
    // Hides the keyboard and marks the screen busy before the non-touchable progress popup is
    // created; a popup that already exists is reused.
    ViewHelper.hideSoftInput(this, nameEditText);
    submitting = true;
    completeButton.setTextColor(getResources().getColor(R.color.text_hint_color));
    if(loadingPopup == null) {
      loadingPopup = DialogHelper.showProgressNotTouchable((Activity)context, getString(R.string.common_waiting_msg));
    }
  }

  private void hideLoading() {
    submitting = false;
    completeButton.setTextColor(getResources().getColor(R.color.base_bg_dark_blue));
    // The popup is dismissed and dropped only when it is showing; submitting and the button color
    // are reset in every case.
    if(loadingPopup != null && loadingPopup.isShowing()) {
      loadingPopup.dismiss();
      loadingPopup = null;
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // While the progress popup shows, every touch is swallowed so the list and buttons cannot be
    // used.
    if(loadingPopup != null && loadingPopup.isShowing()) {
      return false;
    }
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public void onMemberListLoad(int callId, ReturnData<List<Member>> result) {
    // Only the member insert started from onActivityResult is handled; a failure is just logged.
    if(callId == addMembersCallId) {
      if(result.isOk()) {
        memberAdapter.addMembers(result.getFirstData());
        updateMemberCount();
      } else {
        AppLog.warn(simpleName, "load mfAdd members failed:%d", result.getCode());
      }
    }
  }

  @Override
  public void onMfSingleLoad(int callId, ReturnData<Manifest> result) {
    AppLog.info(simpleName, "mfCreateCallId: %d, result: %s", callId, result);
    // Loading is hidden only for the result whose id matches this screen's request.
    if(callId != mfCreateCallId) {
      return;
    }
    hideLoading();
    submitting = false;

    // On failure the screen stays open with its name and members, so the user can submit again.
    if(!result.isOk()) {
      ErrorHandler.showErrorToast(context, result.getCode());
      return;
    }

    Manifest mf = result.getFirstData();
    switch(actionAfterCreate) {
      case 1:
        returnResult(mf);
        break;
      case 2:
        openTaskList(mf);
        break;
      default:
        AppLog.warn(simpleName, "invalid param of actionAfterCreate->%d", actionAfterCreate);
    }
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    if(actionId == EditorInfo.IME_ACTION_DONE) {
      submit();
      AppLog.info(simpleName, "editor action done clicked");
      return true;
    }
    return false;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    AppLog.debug(simpleName, "mf name text changed: %s", s.toString());
    // Text over 40 bytes is replaced by its first 40 bytes and a tooltip explains the limit; the
    // done button state is refreshed for every change.
    if(CollectionUtils.getByteLength(s.toString()) > 40) {
      nameEditText.setText(CollectionUtils.truncateBytes(s.toString(), 40));

      String toolTip = getString(R.string.ts_mf_name_too_long_error, 40);
      DialogHelper.showRectanglePopup(this, nameEditText, toolTip, 5, false);
    }
    updateCompleteButtonState();
  }

  /**
   * Returns the manifest under "extra_manifest" and closes the screen.
   */
  private void returnResult(Manifest mf) {
    Intent result = new Intent();
    result.putExtra("extra_manifest", mf);
    setResult(RESULT_OK, result);
    finish();
  }

  private void openTaskList(Manifest mf) {
    // The same intent that starts TaskListActivity is also set as this screen's result, so the
    // caller receives the manifest under "extra_manifest" too.
    Intent intent = new Intent(context, TaskListActivity.class);
    intent.putExtra("extra_manifest", mf);
    context.startActivity(intent);
    setResult(RESULT_OK, intent);
    finish();
  }

  @Override
  protected void onDestroy() {
    AppLog.info(simpleName, "onDestroy");
    // Listeners are removed so TaskSdkManager stops calling back into this destroyed activity.
    unregisterListeners();
    context = null;
    super.onDestroy();
  }
}
