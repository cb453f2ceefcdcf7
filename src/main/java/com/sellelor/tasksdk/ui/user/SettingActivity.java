/*
 * Shows the user's inbox rules and reacts to results from the task SDK to keep that list and four
 * visibility labels current. onCreate builds the toolbar and list, registers the activity with
 * TaskSdkManager and starts the first rule load; onDestroy unregisters it. Each load request
 * stores the call id it returns in pendingCallId, and a list result is applied only if its id
 * matches, so an older response cannot overwrite a newer one. Successful add, single-load,
 * string-load and count results each start a fresh load, while user setting results set one of
 * four visibility values and refresh its label.
 */
package com.sellelor.tasksdk.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.ui.ErrorHandler;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.callback.InboxRuleCallbacks;
import com.sellelor.tasksdk.core.callback.IntCallbacks;
import com.sellelor.tasksdk.core.callback.UserSettingCallbacks;
import com.sellelor.tasksdk.core.entity.InboxRule;
import com.sellelor.tasksdk.core.entity.UserSetting;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.ui.view.UserConfirmDialog;

import java.util.List;

public class SettingActivity extends BaseActivity implements View.OnClickListener,
        InboxRuleCallbacks.InboxRuleAllCallbacks,
        IntCallbacks.IntCountCallback,
        UserSettingCallbacks.UserSettingListCallback,
        UserSettingCallbacks.UserSettingUpdateCallback,
        InboxRuleAdapter.OnRuleActionListener {

    private Context mContext;

    private Toolbar toolbar;
    private TextView titleView;
    private RelativeLayout createArea;
    private ListView ruleList;
    private InboxRuleAdapter ruleAdapter;

    /**
     * Call id of the most recent rule load; only the list result carrying this id reaches the
     * adapter.
     */
    private int pendingCallId;

    private TextView inboxVisibilityText;
    /**
     * Each visibility value uses 0 for auto, 1 for visible and 2 for invisible, the same mapping
     * the update...Text methods turn into labels.
     */
    private int inboxVisibility = 0;

    private TextView smartMfVisibilityText;
    private int smartMfVisibility = 0;

    private TextView pendingVisibilityText;
    private int pendingVisibility = 0;

    private TextView starVisibilityText;
    private int starVisibility = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_setting);

        AppLog.info(simpleName, "onCreate");
        mContext = this;

        // initRuleList runs before registerListeners and requestRules, so ruleAdapter is already
        // set when a rule result reaches onInboxRuleListLoad.
        initToolbar();
        initRuleList();
        registerListeners();
        requestRules();
    }

    private void initRuleList() {
        createArea = (RelativeLayout) findViewById(R.id.ts_setting_inbox_create_area);
        createArea.setOnClickListener(this);

        ruleList = (ListView) findViewById(R.id.ts_common_list_view);
        ruleAdapter = new InboxRuleAdapter(mContext, R.layout.ts_inbox_rule_item);
        ruleList.setAdapter(ruleAdapter);
        // Edit and delete taps on rows come back to this activity's onEdit and onDelete.
        ruleAdapter.setRuleListener(this);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
        titleView = (TextView) findViewById(R.id.ts_common_title_tv);
        titleView.setText(R.string.ts_app_name);

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.finish();
            }
        });
    }

    private void requestRules() {
        // Any earlier pending id is replaced, so a result from a load started before this one is
        // dropped.
        pendingCallId = TaskSdkManager.getInstance().getInboxRuleDao().loadInboxRules();
    }

    private void reloadRules() {
        // Same request as requestRules; the result callbacks call this after a change so the list
        // is refetched in full.
        pendingCallId = TaskSdkManager.getInstance().getInboxRuleDao().loadInboxRules();
    }

    private void registerListeners() {
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);
    }

    private void unregisterListeners() {
        TaskSdkManager.getInstance().removeCallbackListener(this);
        TaskSdkManager.getInstance().removeCallbackListener(this);
        TaskSdkManager.getInstance().removeCallbackListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only createArea registers this listener, so every click here opens the rule editor with
        // no rule extra, unlike onEdit.
        Intent intent = new Intent(mContext, InboxRuleSettingActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDelete(final InboxRule rule) {
        if (rule != null) {
            // Deletion waits for confirmation and the negative handler does nothing; the list is
            // not changed here and is refreshed only when one of the result callbacks below calls
            // reloadRules.
            new UserConfirmDialog(mContext,
                    getString(R.string.ts_inbox_rule_delete_confirm),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TaskSdkManager.getInstance().getInboxRuleDao().deleteInboxRule(rule.getLocalID());
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    }).show();
        }
    }

    @Override
    public void onEdit(InboxRule rule) {
        if (rule != null) {
            Intent intent = new Intent(mContext, InboxRuleSettingActivity.class);
            // Passed as an extra under "extra_inbox_rule"; this putExtra overload needs InboxRule
            // to be Serializable or Parcelable.
            intent.putExtra("extra_inbox_rule", rule);
            startActivity(intent);
        }
    }

    @Override
    public void onInboxRuleListLoad(int callID, ReturnData<List<InboxRule>> ret) {
        // A failed load leaves the current rows unchanged.
        if (!ret.isOk()) {
            return;
        }

        // Drops responses to any call but the latest load: with loads 7 then 8 issued,
        // pendingCallId is 8, so when result 7 arrives it is ignored.
        if (callID != pendingCallId) {
            return;
        }
        ruleAdapter.setRules(ret.getFirstData());
    }

    @Override
    public void onInboxRuleAdd(int callID, ReturnData<InboxRule> ret) {
        if (!ret.isOk()) {
            return;
        }
        // These handlers ignore callID and the returned data; any successful result leads to a
        // full reload.
        reloadRules();
    }

    @Override
    public void onInboxRuleStringLoad(int callID, ReturnData<String> ret) {
        if (!ret.isOk()) {
            return;
        }
        reloadRules();
    }

    @Override
    public void onInboxRuleLoad(int callID, ReturnData<InboxRule> ret) {
        if (!ret.isOk()) {
            return;
        }
        reloadRules();
    }

    @Override
    public void onIntCountResult(int callID, ReturnData<Integer> ret) {
        if (!ret.isOk()) {
            return;
        }
        reloadRules();
    }

    @Override
    public void onUserSettingList(int callID, ReturnData<List<UserSetting>> ret) {
        AppLog.info(simpleName, "callId = %d, result = %s", callID, ret);

        // A failed list is logged and shown as an error toast built from its code, whereas a
        // failed update is only logged.
        if (!ret.isOk()) {
            AppLog.error(simpleName, "failed, callId = %d, errorCode: %d", callID, ret.getCode());
            ErrorHandler.showErrorToast(mContext, ret.getCode());
            return;
        }

        List<UserSetting> userSettings = ret.getFirstData();
        if (userSettings == null) {
            return;
        }

        for (UserSetting userSetting : userSettings) {
            // keyName and keyValue must be decimal integer strings, since Integer.valueOf throws
            // NumberFormatException otherwise and nothing here catches it. For example, keyName
            // "3" with keyValue "2" sets smartMfVisibility to 2, and updateSmartMfText picks the
            // invisible label; other key numbers fall to default and are skipped.
            int keyNameId = Integer.valueOf(userSetting.keyName);
            int keyValueId = Integer.valueOf(userSetting.keyValue);
            // keys 2 to 5 are the smart folder types
            switch (keyNameId) {
                case 2:
                    inboxVisibility = keyValueId;
                    updateInboxText();
                    break;
                case 3:
                    smartMfVisibility = keyValueId;
                    updateSmartMfText();
                    break;
                case 4:
                    pendingVisibility = keyValueId;
                    updatePendingText();
                    break;
                case 5:
                    starVisibility = keyValueId;
                    updateStarText();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onUserSettingUpdate(int callID, ReturnData<UserSetting> ret) {
        AppLog.info(simpleName, "callId = %d, result = %s", callID, ret);

        if (!ret.isOk()) {
            AppLog.error(simpleName, "failed, callId = %d, errorCode: %d", callID, ret.getCode());
            return;
        }

        UserSetting userSetting = ret.getFirstData();
        if (userSetting == null) {
            return;
        }

        // Same key-to-field mapping as onUserSettingList, applied to the single updated setting.
        int keyNameId = Integer.valueOf(userSetting.keyName);
        int keyValueId = Integer.valueOf(userSetting.keyValue);
        switch (keyNameId) {
            case 2:
                inboxVisibility = keyValueId;
                updateInboxText();
                break;
            case 3:
                smartMfVisibility = keyValueId;
                updateSmartMfText();
                break;
            case 4:
                pendingVisibility = keyValueId;
                updatePendingText();
                break;
            case 5:
                starVisibility = keyValueId;
                updateStarText();
                break;
            default:
                break;
        }
    }

    private void updateInboxText() {
        int resId = 0;
        // Values other than 0, 1 and 2 match no case and leave resId at 0.
        switch (inboxVisibility) {
            case 0:
                resId = R.string.ts_common_state_auto;
                break;
            case 1:
                resId = R.string.ts_common_state_visible;
                break;
            case 2:
                resId = R.string.ts_common_state_invisible;
                break;
        }
        // The label is written only when its view is set; otherwise only the field changes.
        if (inboxVisibilityText != null) inboxVisibilityText.setText(resId);
    }

    private void updateSmartMfText() {
        int resId = 0;
        switch (smartMfVisibility) {
            case 0:
                resId = R.string.ts_common_state_auto;
                break;
            case 1:
                resId = R.string.ts_common_state_visible;
                break;
            case 2:
                resId = R.string.ts_common_state_invisible;
                break;
        }
        if (smartMfVisibilityText != null) smartMfVisibilityText.setText(resId);
    }

    private void updatePendingText() {
        int resId = 0;
        switch (pendingVisibility) {
            case 0:
                resId = R.string.ts_common_state_auto;
                break;
            case 1:
                resId = R.string.ts_common_state_visible;
                break;
            case 2:
                resId = R.string.ts_common_state_invisible;
                break;
        }
        if (pendingVisibilityText != null) pendingVisibilityText.setText(resId);
    }

    private void updateStarText() {
        int resId = 0;
        switch (starVisibility) {
            case 0:
                resId = R.string.ts_common_state_auto;
                break;
            case 1:
                resId = R.string.ts_common_state_visible;
                break;
            case 2:
                resId = R.string.ts_common_state_invisible;
                break;
        }
        if (starVisibilityText != null) starVisibilityText.setText(resId);
    }

    @Override
    protected void onDestroy() {
        AppLog.info(simpleName, "onDestroy");

        // Unregistering stops further SDK callbacks from reaching this activity once it is
        // destroyed.
        unregisterListeners();

        mContext = null;
        super.onDestroy();
    }
}
