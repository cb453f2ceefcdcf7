/*
 * Creates or edits an inbox rule that sends items from a chosen manager into a chosen folder. An
 * existing rule passed in the intent switches the screen to edit mode and fills in the sender and
 * folder rows. Picking a sender first loads all existing rules through the inbox rule DAO, so
 * their managers can be passed to the member picker (request 288). Picking a folder opens
 * FolderSelectActivity (request 291). Once both are set, the "done" title action opens a dialog
 * whose choice sets isApplyNow before the rule is updated or inserted, and successful add or load
 * callbacks close the screen.
 */
package com.sellelor.tasksdk.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.ToastUtils;
import com.sellelor.base.widget.CircleImageView;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.callback.InboxRuleCallbacks;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.InboxRule;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.ui.manifest.FolderSelectActivity;
import com.sellelor.tasksdk.ui.view.UserConfirmApplyDialog;
import com.sellelor.tasksdk.ui.view.UserConfirmDialog;
import com.sellelor.tasksdk.util.AvatarLoader;
import com.sellelor.tasksdk.util.MemberDisplayUtil;

import java.util.List;

/**
 * 收件箱规则设置界面
 */
public class InboxRuleSettingActivity extends BaseActivity implements InboxRuleCallbacks.InboxRuleAllCallbacks {
    /**
     * Used as the log tag in place of the base class name.
     */
    private static final String logTag = "InboxRuleSettingActivity";
    private Context context;
    private Toolbar toolbar;
    private TextView titleView;
    private TextView rightTitleView;
    private RelativeLayout fromWhoArea;
    private TextView fromWhoTitleView;
    private CircleImageView fromWhoAvatar;
    private TextView fromWhoNameView;
    private RelativeLayout toWhereArea;
    private TextView toWhereNameView;
    private RelativeLayout deleteArea;

    /**
     * Null means the screen is creating a new rule; non-null means it edits this instance in
     * place.
     */
    private InboxRule rule;
    /**
     * Request id of the rule-list load started by a tap on the sender row, used to ignore other
     * list results.
     */
    private int pendingCallId;

    /**
     * Current sender and folder choices; updateApplyButton enables saving only when both are
     * non-null.
     */
    private Member fromManager;
    private Folder targetFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.info(logTag, "onCreate");

        // setContentView is called later in initViews, so the base class is created before any
        // layout exists.
        super.onCreate(savedInstanceState);
        context = this;

        initViews();
        // The listener is registered before loadRule wires the click handlers that can start DAO
        // requests.
        registerListener();
        loadRule();
    }

    private void initViews() {
        setContentView(R.layout.ts_setting_inbox_rule);
        toolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
        titleView = (TextView) findViewById(R.id.ts_common_title_tv);
        rightTitleView = (TextView) findViewById(R.id.tv_title_right);
        setSupportActionBar(toolbar);

        fromWhoArea = (RelativeLayout) findViewById(R.id.ts_setting_inbox_rule_from_who_area);
        fromWhoTitleView = (TextView) findViewById(R.id.ts_setting_inbox_rule_from_who_title);
        fromWhoAvatar = (CircleImageView) findViewById(R.id.ts_setting_inbox_rule_from_who_avatar);
        fromWhoNameView = (TextView) findViewById(R.id.ts_setting_inbox_rule_from_who_name);

        toWhereArea = (RelativeLayout) findViewById(R.id.ts_setting_inbox_rule_to_where_area);
        toWhereNameView = (TextView) findViewById(R.id.ts_setting_inbox_rule_to_where_name);

        deleteArea = (RelativeLayout) findViewById(R.id.ts_setting_inbox_rule_delete_area);
    }

    private void registerListener() {
        TaskSdkManager.getInstance().addCallbackListener(this);
    }

    private void unregisterListener() {
        TaskSdkManager.getInstance().removeCallbackListener(this);
    }

    private void loadRule() {
        // The rule arrives as a Parcelable, so edits go to this activity's own instance until
        // saved through the DAO.
        rule = getIntent().getParcelableExtra("extra_inbox_rule");
        rightTitleView.setVisibility(View.VISIBLE);
        rightTitleView.setText(R.string.ts_common_done);

        if (rule != null) {
            titleView.setText(R.string.ts_setting_inbox_rule_edit_msg);
            fromManager = rule.fromManager;
            // Both fields are copied from the rule so that saveRule works even if the user changes
            // neither.
            showFromMember(fromManager);
            targetFolder = rule.targetFolder;
            showTargetFolder(targetFolder);
            deleteArea.setVisibility(View.VISIBLE);
            deleteArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserConfirmDialog dialog = new UserConfirmDialog(context, getString(R.string.ts_inbox_rule_delete_confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deletion is keyed by the rule's local id, not by its sender or
                            // folder.
                            TaskSdkManager.getInstance().getInboxRuleDao().deleteInboxRule(rule.getLocalID());
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    dialog.show();
                }
            });
        }
        else {
            titleView.setText(R.string.ts_setting_inbox_rule_create_msg);
        }
        // Runs in both modes, so a new rule starts with the "done" action greyed out.
        updateApplyButton();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        fromWhoArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rule list is fetched before the picker opens; onInboxRuleListLoad starts the
                // picker only for this request id.
                pendingCallId = TaskSdkManager.getInstance().getInboxRuleDao().loadInboxRules();
            }
        });

        toWhereArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FolderSelectActivity.class);
                // The picker may create folders and receives the current folder so it can
                // preselect it.
                intent.putExtra("extra_select_support_create", true);
                intent.putExtra("extra_folder", targetFolder);
                startActivityForResult(intent, 291);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers leave the current choices untouched.
        if (resultCode != RESULT_OK) { // 非正常返回
            return;
        }
        switch (requestCode) {
            case 288:
                // The field is assigned before the null check, so a null extra clears the sender,
                // and the early return also skips the super call.
                fromManager = data.getParcelableExtra("extra_member");
                if (fromManager == null) {
                    AppLog.warn(logTag, "member null");
                    return;
                }
                showFromMember(fromManager);
                updateApplyButton();
                break;
            case 291:
                // The same holds for the folder: a null extra clears targetFolder and returns
                // before the display or the button is updated.
                targetFolder = data.getParcelableExtra("extra_folder");
                if (targetFolder == null) {
                    AppLog.warn(logTag, "folder null");
                    return;
                }
                showTargetFolder(targetFolder);
                updateApplyButton();
                break;
            default:
                break;
        }

        // Reached only for results that were OK and not rejected by the null checks above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        unregisterListener();
        context = null;
        super.onDestroy();
    }

    /**
     * The avatar is always made visible and loaded, even for a null member, while the name is set
     * only for a non-null member.
     */
    private void showFromMember(Member member) {
        fromWhoTitleView.setVisibility(View.GONE);
        fromWhoAvatar.setVisibility(View.VISIBLE);
        AvatarLoader.setMemberAvatar(fromWhoAvatar, member);
        fromWhoNameView.setVisibility(View.VISIBLE);
        if (member != null) {
            MemberDisplayUtil.showMemberName(fromWhoNameView, member.userId);
        }
    }

    /**
     * The folder must not be null, because its name is read without a check.
     */
    private void showTargetFolder(Folder folder) {
        toWhereNameView.setText(folder.folderName);
    }

    /**
     * A call with both choices set attaches a new listener, which replaces any earlier one.
     * Setting a click listener also makes the view clickable again after the setClickable(false)
     * in the disabled branch.
     */
    private void updateApplyButton() {
        if (fromManager != null && targetFolder != null) {
            rightTitleView.setTextColor(getResources().getColor(R.color.ts_common_title_color));
        }
        else {
            rightTitleView.setTextColor(getResources().getColor(R.color.ts_common_input_hint_color));
            rightTitleView.setClickable(false);
            return;
        }
        rightTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new UserConfirmApplyDialog(context, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //立即应用
                        saveRule(true);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 取消应用
                        saveRule(false);
                    }
                }).show();
            }
        });
    }

    /**
     * Expects both fromManager and targetFolder to be non-null. An existing rule gets both the ids
     * and the objects updated, while a new rule carries only the ids and the apply flag.
     */
    private void saveRule(boolean isApplyNow) {
        if (rule != null) {
            rule.fromManagerId = fromManager.userId;
            rule.fromManager = fromManager;
            rule.targetFolderUid = targetFolder.uid;
            rule.targetFolder = targetFolder;
            rule.isApplyNow = isApplyNow;
            TaskSdkManager.getInstance().getInboxRuleDao().updateInboxRule(rule);
        } else {
            InboxRule newRule = new InboxRule();
            newRule.fromManagerId = fromManager.userId;
            newRule.targetFolderUid = targetFolder.uid;
            newRule.isApplyNow = isApplyNow;
            TaskSdkManager.getInstance().getInboxRuleDao().insertInboxRule(newRule);
        }
    }

    /**
     * None of these result handlers compares the request id, so any successful add, string load or
     * single-rule load closes the screen while it is listening.
     */
    @Override
    public void onInboxRuleAdd(int requestId, ReturnData<InboxRule> result) {
        if (!result.isOk()) {
            ToastUtils.showResultToast(context, context.getString(R.string.ts_common_err_operate_failed), false);
            return;
        }
        finish();
    }

    @Override
    public void onInboxRuleStringLoad(int requestId, ReturnData<String> result) {
        if (!result.isOk()) {
            ToastUtils.showResultToast(context, context.getString(R.string.ts_common_err_operate_failed), false);
            return;
        }
        finish();
    }

    @Override
    public void onInboxRuleListLoad(int requestId, ReturnData<List<InboxRule>> ret) {
        // Rule lists requested elsewhere are ignored; only the load started from the sender row
        // continues.
        if (pendingCallId != requestId) {
            return;
        }

        if (!ret.isOk()) {
            ToastUtils.showResultToast(context, context.getString(R.string.ts_common_err_operate_failed), false);
            return;
        }
        // Collects each existing rule's sender id; for example, rules from managers 5 and 9 give
        // [5, 9], which the picker shows as disabled.
        long[] managerIds = new long[ret.getFirstData().size()];
        int i = 0;
        for (InboxRule rule : ret.getFirstData()) {
            managerIds[i] = rule.fromManagerId;
            i++;
        }

        Intent intent = new Intent(context, InboxRuleSettingMemSelectActivity.class);
        intent.putExtra("extra_default_member_ids", managerIds);
        // The current sender is passed so the picker can preselect it.
        intent.putExtra("extra_member", fromManager);
        startActivityForResult(intent, 288);
    }

    @Override
    public void onInboxRuleLoad(int requestId, ReturnData<InboxRule> result) {
        if (!result.isOk()) {
            ToastUtils.showResultToast(context, context.getString(R.string.ts_common_err_operate_failed), false);
            return;
        }
        finish();
    }
}
