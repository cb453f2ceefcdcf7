/*
 * Edits one enterprise member's departments, phone number and two permissions, then saves them
 * through CloudApi. onCreate reads the member and enterprise id from the intent. isMultiSelect
 * binds the views, and releaseThumbnailLoaders fills them from the passed member and the offline
 * group cache before fetching fresh member info in the background. Every edit calls
 * supportInvalidateOptionsMenu, so onCreateOptionsMenu can compare the current state with the
 * starting snapshot and enable save. Saving runs updateContactMemberAsync with this activity as
 * callback, and onResult caches the groups and finishes on code 200.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.account.OfflineCache;
import com.velvovik.cloud.data.GroupData;
import com.velvovik.cloud.data.GroupListData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.net.AvatarLoader;
import com.velvovik.cloud.net.ContactDatabase;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.views.SwitchButton;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.data.BaseData;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.DialogUtils2;

import java.util.ArrayList;
import java.util.Arrays;

public class MemberDetailModifyActivity extends BaseActivity implements View.OnClickListener, HttpEngine.ResultCallback {

    private ImageView avatar;
    private TextView nameText;
    private TextView accountText;
    private TextView departmentText;
    private RelativeLayout departmentRow;
    private EditText phoneInput;
    private SwitchButton postNoticeSwitch;
    private SwitchButton createOrgSwitch;
    private ImageView departmentArrow;

    /**
     * Comma-joined ids from the department picker. It stays empty until onNewIntent fills it, and
     * any non-empty value enables save and is sent as the member's groups.
     */
    private String groupIds = "";
    private MemberData member;
    private int entId;
    private String phone;

    private ArrayList<GroupData> groups;
    /**
     * Permission keys that are currently switched on. initialOptions is the snapshot taken in
     * bindOptions, and both lists stay empty until fresh member info has loaded.
     */
    private ArrayList<String> selectedOptions;
    private ArrayList<String> initialOptions;
    /**
     * Phone at start; save is enabled when phone differs from it.
     */
    private String initialPhone;

    /**
     * Both tasks are cancelled in onDestroy.
     */
    private AsyncTask loadTask;
    private AsyncTask saveTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableProgressSpinner();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_detail_modify);
        setTitle(R.string.menu_member_detail_modify);

        member = getIntent().getParcelableExtra("member_data");
        // Defaults to -1 when the caller passes no enterprise id.
        entId = getIntent().getIntExtra("ent_id", -1);
        selectedOptions = new ArrayList<String>();
        initialOptions = new ArrayList<String>();

        // Views must be found first, because releaseThumbnailLoaders writes into them.
        isMultiSelect();
        releaseThumbnailLoaders();
    }

    private void isMultiSelect() {
        avatar = (ImageView) findViewById(R.id.member_avatar);
        nameText = (TextView) findViewById(R.id.member_name);
        accountText = (TextView) findViewById(R.id.member_accont);
        departmentText = (TextView) findViewById(R.id.tv_member_detail_department_content);
        departmentRow = (RelativeLayout) findViewById(R.id.rl_member_detail_department);
        phoneInput = (EditText) findViewById(R.id.member_detail_modify_ent_phone_et);
        departmentArrow = (ImageView) findViewById(R.id.member_detail_department_arrow_iv);

        createOrgSwitch = (SwitchButton) findViewById(R.id.btn_member_info_create);
        postNoticeSwitch = (SwitchButton) findViewById(R.id.btn_member_info_post);

        phoneInput.setText(member.getPhone());
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A blank value clears the error, and any non-blank length other than 11 shows the
                // tip. For example, 10 digits shows the tip. The length is checked untrimmed,
                // while blankness is checked trimmed.
                boolean isEmpty = TextUtils.isEmpty(charSequence.toString().trim());
                boolean validLength = charSequence.length() == 11;
                if (isEmpty) {
                    phoneInput.setError(null);
                } else if (!validLength) {
                    phoneInput.setError(getString(R.string.yk_member_detail_modify_phone_tip));
                }
                // The raw, untrimmed text is what gets compared and sent.
                phone = charSequence.toString();
                supportInvalidateOptionsMenu();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

        });
    }

    private void releaseThumbnailLoaders() {
        phone = member.getPhone();
        initialPhone = member.getPhone();
        // The switches start from the member passed in, so a save before the fresh info arrives
        // keeps the existing permissions.
        createOrgSwitch.setChecked(member.isEnableCreateOrg());
        postNoticeSwitch.setChecked(member.isEnablePublishNotice());
        nameText.setText(member.getName());
        accountText.setText(member.getEmail());
        AvatarLoader.getInstance().displayAvatar(this, member, avatar);

        // Groups come from the offline cache keyed by member id, and a null result shows the
        // no-information text.
        GroupListData groupListData = OfflineCache.loadMemberGroups(member.getMemberId());
        this.groups = groupListData == null ? null : groupListData.getGroups();
        refreshDepartments();
        // The department row is only tappable when the enterprise's manage group ids contain 0.
        if (!hasManagePermission()) {
            departmentArrow.setVisibility(View.GONE);
            departmentRow.setEnabled(false);
        } else {
            departmentArrow.setVisibility(View.VISIBLE);
            departmentRow.setEnabled(true);
        }
        setProgressVisible(true);
        loadTask = new AsyncTask<Void, Void, MemberData>() {
            @Override
            protected MemberData doInBackground(Void... params) {
                return CloudApi.getInstance().getMemberInfo(entId, member.getMemberId());
            }

            @Override
            protected void onPostExecute(MemberData memberData) {
                super.onPostExecute(memberData);
                setProgressVisible(false);
                // A null result means no server response. A non-200 code shows the server's
                // message and keeps the passed member.
                if (memberData != null) {
                    if (memberData.getCode() == 200) {
                        member = memberData;
                        // Listeners are attached only after a successful load, so switch changes
                        // made earlier are not tracked in selectedOptions.
                        bindOptions();
                        // Stores the fresh member under this enterprise in the local contact
                        // database.
                        ContactDatabase.getInstance().saveMember(entId, memberData);
                    } else {
                        DialogUtils2.showToastText(memberData.getErrorMsg());
                    }
                } else {
                    DialogUtils2.showToast(R.string.tip_connect_server_failed);
                }
            }
        }.execute();
    }

    private void bindOptions() {
        // Set before the listener is attached, so this call does not add an option.
        createOrgSwitch.setChecked(member.isEnableCreateOrg());
        createOrgSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // A switch only reports real changes, so on and off alternate and a key is added
                // once and removed once.
                if (isChecked) {
                    selectedOptions.add("enable_create_org");
                } else {
                    removeOption("enable_create_org");
                }

                supportInvalidateOptionsMenu();
            }
        });

        postNoticeSwitch.setChecked(member.isEnablePublishNotice());
        postNoticeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    selectedOptions.add("enable_publish_notice");
                } else {
                    removeOption("enable_publish_notice");
                }

                supportInvalidateOptionsMenu();
            }
        });

        // Seeds the current permissions, then snapshots them. For example, with both on, both
        // lists hold the two keys, and turning create off leaves only enable_publish_notice in
        // selected, which differs and enables save.
        if (member.isEnableCreateOrg()) {
            selectedOptions.add("enable_create_org");
        }

        if (member.isEnablePublishNotice()) {
            selectedOptions.add("enable_publish_notice");
        }

        initialOptions = (ArrayList<String>) selectedOptions.clone();
    }

    /**
     * Removes only the first matching entry.
     */
    private void removeOption(String options) {
        for (int i = 0; i < selectedOptions.size(); i++) {
            if (selectedOptions.get(i).equals(options)) {
                selectedOptions.remove(i);
                break;
            }
        }
    }

    private void refreshDepartments() {
        if (groups != null && groups.size() > 0) {

            String departmentString = "";
            // Joins the names with a full-width comma and none after the last, so A, B, C gives
            // "A，B，C".
            for (int i = 0; i < groups.size(); i++) {
                if (i == groups.size() - 1) {
                    departmentString += groups.get(i).getName();
                } else {
                    departmentString += groups.get(i).getName() + "，";
                }
            }
            departmentText.setText(departmentString);
        } else {
            departmentText.setText(R.string.tip_no_information);
        }
        // The click listener is registered on every refresh, including when the row is disabled.
        departmentRow.setOnClickListener(this);
    }

    private boolean hasManagePermission() {
        if (MountDataBaseManager.getInstance().getEnt(entId).getPropertyData().getManageGroupIds().contains(0)) {
            return true;
        }

        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The picker's results arrive as extras here, and groups replaces the list used for
        // display and for caching after save.
        int[] groupIds = intent.getIntArrayExtra("groupids");
        groups = intent.getParcelableArrayListExtra("group_datas");
        refreshDepartments();
        this.groupIds = "";
        // For example, [3, 7] becomes "3,7", while an empty array leaves groupIds empty.
        for (int i = 0; i < groupIds.length; i++) {
            if (i == groupIds.length - 1) {
                this.groupIds = this.groupIds + groupIds[i];
            } else {
                this.groupIds = this.groupIds + groupIds[i] + ",";
            }
        }

        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.yk_menu_member_detail_modify, menu);
        MenuItem saveItem = menu.findItem(R.id.menu_save);
        // Both lists are sorted before joining, so the same keys in a different order still count
        // as unchanged.
        String[] initialOptionsArray = new String[initialOptions.size()];
        initialOptionsArray = initialOptions.toArray(initialOptionsArray);
        Arrays.sort(initialOptionsArray);
        String[] selectedOptionsArray = new String[selectedOptions.size()];
        selectedOptionsArray = selectedOptions.toArray(selectedOptionsArray);
        Arrays.sort(selectedOptionsArray);
        String initial = AppInfo2.join(initialOptionsArray, ",");
        String selected = AppInfo2.join(selectedOptionsArray, ",");

        // Save is enabled if departments were picked, permissions differ from the snapshot, or the
        // phone changed.
        saveItem.setEnabled(!groupIds.isEmpty() || !initial.equals(selected) || !initialPhone.equals(phone));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            // An empty phone is allowed, and any other value must be exactly 11 characters.
            if (phone.length() != 11 && !TextUtils.isEmpty(phone)) {
                AlertDialogBuilder.create(MemberDetailModifyActivity.this)
                        .setNegativeRes(R.string.yk_member_detail_modify_phone_tip)
                        .setPositiveListener((AlertDialogBuilder.ButtonListener) null)
                        .build().show();
            } else {
                boolean publishNotice = postNoticeSwitch.isChecked();
                boolean enableCreateOrg = createOrgSwitch.isChecked();

                // Switch states are sent as 1 or 0 and the member id as a string. onResult
                // receives the outcome.
                saveTask = CloudApi.getInstance().updateContactMemberAsync(entId, member.getMemberId() + "", groupIds, publishNotice ? 1 : 0, enableCreateOrg ? 1 : 0, phone, this);

                // Offline no task starts and onResult has already run, so no dialog is shown.
                if (saveTask != null) {
                    DialogUtils2.showLoadingDialog(this, getString(R.string.lib_setting_dialog_loading), saveTask);
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_member_detail_department:
                Intent departmentIntent = new Intent(this, DepartmentSelectActivity.class);
                departmentIntent.putExtra("ent_id", entId);
                // The current groups are passed so the picker can start from them.
                departmentIntent.putExtra("check_mode", 5);
                departmentIntent.putExtra("group_datas", groups);
                startActivity(departmentIntent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (saveTask != null) {
            saveTask.cancel(true);
        }

        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onResult(int requestId, Object result, int errorType) {
        // The loading dialog is dismissed for every result. errorType 1 is reported as no network.
        DialogUtils2.dismissLoadingDialog(this);
        // Every result first dismisses the loading dialog.
        if (errorType == 1) {
            DialogUtils2.showToast(R.string.tip_net_is_not_available);
            return;
        }

        // Only request 165 is handled here. On code 200 the chosen groups are cached under the
        // member id before RESULT_OK is returned.
        if (requestId == 165) {
            if (result != null) {
                BaseData resultData = (BaseData) result;
                if (resultData.getCode() == 200) {
                    OfflineCache.saveMemberGroups(GroupListData.fromList(groups), member.getMemberId());
                    setResult(RESULT_OK);
                    finish();
                } else {
                    DialogUtils2.showToastText(resultData.getErrorMsg());
                }
            } else {
                DialogUtils2.showToast(R.string.tip_connect_server_failed);
            }
        }
    }
}
