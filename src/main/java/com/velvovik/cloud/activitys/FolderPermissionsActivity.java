/*
 * Lets the user view and change one member's or one group's permissions on a folder through five
 * switches, then sends the new set to the server. onCreate reads the file, the member or group and
 * the folder's permission list from the intent. It keeps a copy of the starting permissions and
 * works out canEdit from the mount before isMultiSelect builds the screen. Each switch listener
 * edits the shared permissions list and rebuilds the menu, whose OK item is enabled only while
 * that list differs from the copy. A successful reply stores the list in the local permission data
 * and closes with RESULT_OK, while a failed one resets the switches to the copy.
 */
package com.velvovik.cloud.activitys;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FolderPermissionListData;
import com.velvovik.cloud.data.GroupData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.net.AvatarLoader;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.views.SwitchButton;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.data.BaseData;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.DialogUtils2;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class FolderPermissionsActivity extends BaseActivity implements HttpEngine.ResultCallback {
    private FileData file;
    private MemberData member;
    ImageView avatarView;
    TextView nameView;
    TextView descriptionView;
    TextView tipView;
    SwitchButton previewSwitch;
    SwitchButton downloadSwitch;
    SwitchButton editorSwitch;
    SwitchButton deleteSwitch;
    SwitchButton linkSwitch;
    /**
     * Live permission strings behind the switches; the listeners add and remove entries here, and
     * this is the list sent to the server and saved on success.
     */
    private ArrayList<String> permissions;
    /**
     * Snapshot taken before any edit, used to decide whether OK is enabled and to reset the
     * switches after a failed save.
     */
    private ArrayList<String> originalPermissions;
    /**
     * True when the intent carries "group_data"; it chooses whether group or member is used
     * everywhere below, and only that one of the two is read from the intent.
     */
    private boolean isGroup;
    private GroupData group;
    private FolderPermissionListData permissionListData;
    private CompareMount mount;
    /**
     * True when the current user may change permissions; false disables every switch and leaves
     * the OK menu item out.
     */
    private boolean canEdit;

    private AsyncTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_permissions);
        setTitle(R.string.permissions_setting);
        isGroup = getIntent().hasExtra("group_data");
        if (isGroup)
            group = getIntent().getParcelableExtra("group_data");
        else
            member = getIntent().getParcelableExtra("member_data");
        file = getIntent().getParcelableExtra("filedata");
        permissionListData = getIntent().getParcelableExtra("permission_data");
        // A missing list is treated as no permissions, so later contains() and add() calls never
        // see null.
        permissions = isGroup ? group.getPermissions() : member.getPermissions();
        if (permissions == null)
            permissions = new ArrayList<>();
        // clone() makes a separate list, so later adds and removes on permissions leave the
        // snapshot unchanged.
        originalPermissions = (ArrayList<String>) permissions.clone();
        // The mount has to be loaded here, because releaseThumbnailLoaders reads it on the next
        // step.
        mount = MountDataBaseManager.getInstance().getMount(file.getMountId());

        canEdit = releaseThumbnailLoaders();
        // canEdit is known only now, so the options menu is rebuilt to show or hide the OK item.
        supportInvalidateOptionsMenu();

        isMultiSelect();
    }

    private void isMultiSelect() {
        avatarView = (ImageView) findViewById(R.id.permission_avatar_iv);
        nameView = (TextView) findViewById(R.id.permission_name_tv);
        descriptionView = (TextView) findViewById(R.id.permission_description_tv);
        tipView = (TextView) findViewById(R.id.permission_tip_tv);

        previewSwitch = (SwitchButton) findViewById(R.id.btn_setting_permission_preview);
        downloadSwitch = (SwitchButton) findViewById(R.id.btn_setting_permission_download);
        editorSwitch = (SwitchButton) findViewById(R.id.btn_setting_permission_editor);
        deleteSwitch = (SwitchButton) findViewById(R.id.btn_setting_permission_del);
        linkSwitch = (SwitchButton) findViewById(R.id.btn_setting_permission_link);

        if (isGroup){
            nameView.setText(group.getName());
            avatarView.setImageResource(R.drawable.department_head_icon);
            descriptionView.setText("");
        }else{
            AvatarLoader.getInstance().displayAvatar(this,member,avatarView);
            nameView.setText(member.getName());
            descriptionView.setText(member.getEmail());
        }

        // Switch states are set before the listeners are attached below, so filling them from the
        // list cannot add the same permissions to it a second time.
        refreshSwitches(permissions);
        // Runs after the checked states are set; updateSwitchEnabled only ever disables switches,
        // so any switch it leaves alone keeps its current enabled state.
        updateSwitchEnabled(permissions);

        // For an editor the tip shows only when file_sync is in the list, the case in which
        // updateSwitchEnabled locks four switches; for others the tip text becomes the
        // owner-or-manager notice.
        if (canEdit) {
            tipView.setVisibility(permissions.contains("file_sync") ? View.VISIBLE : View.GONE);
        } else {
            tipView.setText(R.string.tip_only_owner_or_manager_can_edit);
        }

        previewSwitch.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    permissions.add("file_preview");
                } else {
                    removePermission("file_preview");
                }
                supportInvalidateOptionsMenu();
            }
        });

        downloadSwitch.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    permissions.add("file_read");
                } else {
                    removePermission("file_read");
                }
                // Download implies preview: turning it on checks and locks preview, and turning it
                // off frees preview only if link, which also locks preview, is off.
                if (isChecked) {
                    previewSwitch.setChecked(true);
                    previewSwitch.setEnabled(false);
                } else {
                    if (!linkSwitch.isChecked()) {
                        previewSwitch.setEnabled(true);
                    }
                }
                supportInvalidateOptionsMenu();
            }
        });

        editorSwitch.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    permissions.add("file_write");
                } else {
                    removePermission("file_write");
                }
                // Edit implies download the same way; unchecking edit unlocks download but leaves
                // it checked, so preview stays locked by download.
                if (isChecked) {
                    downloadSwitch.setChecked(true);
                    downloadSwitch.setEnabled(false);
                } else {
                    downloadSwitch.setEnabled(true);
                }
                supportInvalidateOptionsMenu();
            }
        });

        deleteSwitch.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    permissions.add("file_delete");
                } else {
                    removePermission("file_delete");
                }
                supportInvalidateOptionsMenu();
            }
        });

        linkSwitch.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked!=false) {
                    permissions.add("file_link");
                } else {
                    removePermission("file_link");
                }
                // Link follows the download rule: it checks and locks preview, and preview is
                // unlocked on uncheck only when download is also off.
                if (isChecked) {
                    previewSwitch.setChecked(true);
                    previewSwitch.setEnabled(false);
                } else {
                    if (!downloadSwitch.isChecked()) {
                        previewSwitch.setEnabled(true);
                    }
                }
                supportInvalidateOptionsMenu();
            }
        });
    }

    /**
     * Editing is allowed when the mount's property data reports isEntOrg or when the mount's owner
     * id equals the signed-in member's id; for example owner 7 and current member 7 gives true
     * even when isEntOrg is false.
     */
    private boolean releaseThumbnailLoaders(){
        int currentMemberId = CloudApi.getInstance().getMemberId();
        return mount.getPropertyData().isEntOrg() || mount.getOwnerMemberId()==currentMemberId;
    }

    /**
     * Sets each switch from whether its permission string is in the given list; called with the
     * live list on start and with the snapshot after a failed save.
     */
    public void refreshSwitches(ArrayList<String> permissions) {
        previewSwitch.setChecked(permissions.contains("file_preview"));
        downloadSwitch.setChecked(permissions.contains("file_read"));
        editorSwitch.setChecked(permissions.contains("file_write"));
        deleteSwitch.setChecked(permissions.contains("file_delete"));
        linkSwitch.setChecked(permissions.contains("file_link"));
    }

    /**
     * Locks switches implied by a stronger permission, strongest first: file_sync locks four
     * switches, else file_write locks preview and download, else file_read or file_link locks
     * preview. Example: [file_preview, file_read] disables only preview. Without canEdit all five
     * are disabled.
     */
    private void updateSwitchEnabled(ArrayList<String> permissions) {
        if (canEdit) {
            if (permissions.contains("file_sync")) {
                previewSwitch.setEnabled(false);
                downloadSwitch.setEnabled(false);
                editorSwitch.setEnabled(false);
                deleteSwitch.setEnabled(false);
            } else if (permissions.contains("file_write")) {
                previewSwitch.setEnabled(false);
                downloadSwitch.setEnabled(false);
            } else if (permissions.contains("file_read")) {
                previewSwitch.setEnabled(false);
            } else if (permissions.contains("file_link")) {
                previewSwitch.setEnabled(false);
            }
        } else {
            previewSwitch.setEnabled(false);
            downloadSwitch.setEnabled(false);
            editorSwitch.setEnabled(false);
            deleteSwitch.setEnabled(false);
            linkSwitch.setEnabled(false);
        }
    }

    /**
     * Removes only the first matching entry and does nothing when the string is absent; breaking
     * at the match also means no element is skipped after the index shift.
     */
    private void removePermission(String permission) {
        for (int i = 0; i < permissions.size(); i++) {
            String selPermission = permissions.get(i);
            if (selPermission.equals(permission)) {
                permissions.remove(i);
                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only editors get the OK item, and its enabled state is recomputed on each
        // supportInvalidateOptionsMenu call made by the switch listeners.
        if (canEdit) {
            getMenuInflater().inflate(R.menu.menu_folder_permission, menu);
            MenuItem okItem = menu.findItem(R.id.btn_menu_ok);

            // Both lists are copied into new arrays before sorting, so the stored lists keep their
            // order and only the comparison ignores it. Example: original [file_read,
            // file_preview] and current [file_preview, file_read] both join to
            // "file_preview,file_read", so OK stays disabled; a duplicate entry makes the strings
            // differ.
            String[] originalPermissionsArray = new String[originalPermissions.size()];
            originalPermissions.toArray(originalPermissionsArray);
            String[] needSendTempPermissions = originalPermissionsArray;
            Arrays.sort(needSendTempPermissions);

            String[] permissionsArray = new String[permissions.size()];
            permissions.toArray(permissionsArray);
            String[] needSendPermissions = permissionsArray;
            Arrays.sort(needSendPermissions);
            // OK is only enabled when the permission set differs from the original one
            okItem.setEnabled(!AppInfo2.join(needSendTempPermissions, ",").equals(AppInfo2.join(needSendPermissions, ",")));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.btn_menu_ok) {
            Gson gson = new Gson();
            // The body maps the one group id or member id to its full new permission list; Gson
            // writes it as a JSON object, so id 12 with [file_preview] becomes
            // {"12":["file_preview"]}.
            HashMap map = new HashMap();
            map.put(isGroup ? group.getGroupId() : member.getMemberId(), permissions);
            DialogUtils2.showLoadingDialog(this, getString(R.string.lib_setting_dialog_loading), task);
            // The reply arrives in onResult, which also closes the loading dialog.
            task = CloudApi.getInstance().setFilePermissionAsync(this, file.getMountId(), file.getDirPath(), gson.toJson(map), isGroup);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResult(int what, Object obj, int engineError) {
        // The dialog is closed before any branch, so every outcome, including a network error,
        // removes it.
        DialogUtils2.dismissDialog(this);
        // An engine error of 1 ends handling with a network toast and leaves the switches as the
        // user set them.
        if (engineError == 1) {
            DialogUtils2.showToast(R.string.tip_net_is_not_available);
            return;
        }
        // Only replies with code 154 are handled here.
        if (what == 154) {
            if (obj != null) {
                BaseData data = (BaseData) obj;
                if (data.getCode() == 200) {

                    // On success the folder's local permission list is updated for this one id and
                    // written back as group or member JSON, so the stored data matches what the
                    // server accepted.
                    if (isGroup){
                        permissionListData.setGroupPermissions(group.getGroupId(), permissions);
                        MountDataBaseManager.getInstance().saveMemberFolderPermission(file.getMountId(), file.getDirPath(), permissionListData.toGroupsJson());
                    }else{
                        permissionListData.setMemberPermissions(member.getMemberId(), permissions);
                        MountDataBaseManager.getInstance().saveMemberFolderPermission(file.getMountId(), file.getDirPath(), permissionListData.toMembersJson());
                    }

                    // RESULT_OK tells the calling screen that the permissions were changed.
                    setResult(RESULT_OK);

                    finish();
                    DialogUtils2.showToast(R.string.contact_modify_successful_toast);
                } else {
                    DialogUtils2.showToastText(data.getErrorMsg());
                    // A rejected reply, like an empty one below, puts the switches back to the
                    // snapshot.
                    restoreOriginalPermissions();
                }
            } else {
                DialogUtils2.showToast(R.string.tip_connect_server_failed);
                restoreOriginalPermissions();
            }
        }
    }

    private void restoreOriginalPermissions(){
        refreshSwitches(originalPermissions);
        updateSwitchEnabled(originalPermissions);
    }
}
