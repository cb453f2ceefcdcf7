/*
 * Shows one library's settings and lets the user edit them: logo, name, space usage, member count,
 * current role, the shortcut state, and quitting or deleting the library. The library is picked by
 * mount_id and read from the local mount store 50 ms after onCreate. It is then refreshed from the
 * server, either through a background task that also loads the role list or through fetchMount.
 * Each successful server reply saves to the store and calls reloadMount, which re-reads the store
 * and redraws the text rows. Quit, delete and shortcut requests report back through onResult,
 * which updates the store, notifies other screens and finishes. A broadcast receiver held from
 * onCreate to onDestroy triggers fetchMount on a refresh action.
 */
package com.velvovik.cloud.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.account.OfflineCache;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.EntRoleData;
import com.velvovik.cloud.data.EntRoleListData;
import com.velvovik.cloud.data.LibLogoData;
import com.velvovik.cloud.data.LibLogoListData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.data.ShortCutsData;
import com.velvovik.cloud.data.ValueResultData;
import com.velvovik.cloud.fragment.LibraryFragment;
import com.velvovik.cloud.net.AvatarLoader;
import com.velvovik.cloud.net.BroadcastIntents;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.data.ImageLoadAble;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.exception.GKException;
import com.velvovik.library.notify.EventBus;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.DialogUtils2;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 仓库设置页面
 */
public class LibSettingActivity extends BaseActivity implements View.OnClickListener, HttpEngine.ResultCallback {

    private ImageView picView, picArrow, nameArrow, spaceArrow, ownerArrow;
    private TextView nameText, spaceText, roleText, memberText, ownerText, exitText, topText;
    private LinearLayout picLayout, nameLayout, roleLayout, ownerLayout;
    private LinearLayout memberLayout, spaceLayout, rolePermissionLayout;
    private RelativeLayout exitLayout, topLayout;

    private CompareMount mount;

    private String roleName;

    /**
     * Starts true and is only ever set to true again, so finish always asks the library page to
     * refresh.
     */
    private boolean needRefresh = true;

    private AsyncTask exitTask;//退出
    private AsyncTask setTopTask, cancelTopTask;//设为个人快捷/取消
    private AsyncTask loadMountTask, loadRolesTask;

    /**
     * Parallel lists filled in the same order from the cached logo list; the icon picker returns
     * an index into them.
     */
    private ArrayList<String> logoUrls, logoValues;
    private String libName, logoUrl;

    /**
     * Chooses between delete and quit for the exit row text, the confirm prompt and the request
     * that is sent.
     */
    private boolean canDelete;
    /**
     * Copied from the property data's isEntOrg flag; it stays false when the mount has no property
     * data, which leaves the logo and name rows disabled.
     */
    private boolean canEdit;

    private PropertyData propertyData;

    private int orgId;

    private int mountId;
    private int refreshPermissions;
    //是否设为个人快捷
    private boolean fetchMount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableProgressSpinner();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_detail_layout);

        initViews();
        //延迟加载数据
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread after initViews has bound every view, so loadData can
                // write to them directly.
                loadData();
            }
        }, 50);


        // Registered at once while loadData is still pending, so mountId is 0 until loadData has
        // run.
        registerRefreshReceiver();

    }

    private void initViews() {
        picView = (ImageView) findViewById(R.id.iv_lib_setting_pic);
        nameText = (TextView) findViewById(R.id.tv_lib_setting_name);
        spaceText = (TextView) findViewById(R.id.tv_lib_setting_space);

        picLayout = (LinearLayout) findViewById(R.id.ll_lib_setting_pic);
        nameLayout = (LinearLayout) findViewById(R.id.ll_lib_setting_name);

        exitLayout = (RelativeLayout) findViewById(R.id.rl_lib_setting_exit);
        topLayout = (RelativeLayout) findViewById(R.id.rl_lib_setting_top);
        topText = (TextView) findViewById(R.id.tv_lib_setting_top);
        rolePermissionLayout = (LinearLayout) findViewById(R.id.lib_setting_role_ll);

        roleText = (TextView) findViewById(R.id.tv_lib_setting_role);
        memberLayout = (LinearLayout) findViewById(R.id.ll_lib_setting_member);
        spaceLayout = (LinearLayout) findViewById(R.id.ll_lib_setting_space);
        memberText = (TextView) findViewById(R.id.tv_lib_setting_member);
        ownerText = (TextView) findViewById(R.id.tv_lib_setting_owner);

        roleLayout = (LinearLayout) findViewById(R.id.ll_lib_setting_role);
        ownerLayout = (LinearLayout) findViewById(R.id.ll_lib_setting_owner);

        exitText = (TextView) findViewById(R.id.tv_lib_setting_exit);

        picArrow = (ImageView) findViewById(R.id.iv_lib_setting_pic_arrow);
        nameArrow = (ImageView) findViewById(R.id.iv_lib_setting_name_arrow);
        spaceArrow = (ImageView) findViewById(R.id.iv_lib_setting_space_arrow);
        ownerArrow = (ImageView) findViewById(R.id.iv_lib_setting_owner_arrow);
        // Neither row is shown yet; refreshPermissions may show the exit row later, while nothing
        // in this class makes the role row visible again.
        roleLayout.setVisibility(View.GONE);
        exitLayout.setVisibility(View.GONE);

    }

    private void loadData() {
        // Defaults to 0 when the intent has no mount_id extra.
        mountId = getIntent().getIntExtra("mount_id", 0);

        fetchMount = MountDataBaseManager.getInstance().isMountShortCut(mountId);

        mount = new CompareMount();
        MountDataBaseManager.getInstance().fillMountById(mountId, mount);

        orgId = mount.getOrgId();
        refreshPermissions = mount.getMemberType();
        propertyData = mount.getPropertyData();

        libName = mount.getLibraryName();
        if (propertyData != null) canEdit = propertyData.isEntOrg();

        logoUrls = new ArrayList<String>();
        logoValues = new ArrayList<String>();

        // When the logo list is cached it is copied right away. Otherwise a background task asks
        // CloudApi to build it and then reads the cache again on the main thread. A GKException is
        // only printed, so the lists can stay empty when the icon picker opens.
        LibLogoListData logoListData = OfflineCache.loadLogoList();
        if (logoListData != null) {
            for (LibLogoData params : logoListData.getList()) {
                logoUrls.add(params.getUrl());
                logoValues.add(params.getValue());
            }
        } else {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        CloudApi.getInstance().initLibLogos();
                    } catch (GKException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    LibLogoListData fetched = OfflineCache.loadLogoList();
                    if (fetched != null) {
                        for (LibLogoData params : fetched.getList()) {
                            logoUrls.add(params.getUrl());
                            logoValues.add(params.getValue());
                        }
                    }
                }
            }.execute();
        }
        // The label follows the shortcut flag read above, which also decides whether a tap adds or
        // deletes.
        if (fetchMount) {
            topText.setText(R.string.lib_setting_to_top_cancel);
        } else {
            topText.setText(R.string.lib_setting_to_top);
        }

        logoUrl = mount.getOrgLogoUrl();

        AvatarLoader.getInstance().displayTypedImage(this, ImageLoadAble.ImageType.LIBRARY, logoUrl, picView);
        updateTitle();
        showSpace();
        showMemberCount();
        showRole();

        // Logo and name can be edited only when canEdit is true, and their arrows are shown only
        // then.
        picLayout.setEnabled(canEdit);
        nameLayout.setEnabled(canEdit);
        picArrow.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        nameArrow.setVisibility(canEdit ? View.VISIBLE : View.GONE);

        //修改为不可点击
        spaceLayout.setEnabled(false);
        // With the row disabled, taps on it do not reach onClick, and that branch does nothing
        // anyway.
        spaceArrow.setVisibility(View.GONE);

        picLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        topLayout.setOnClickListener(this);
        rolePermissionLayout.setOnClickListener(this);
        memberLayout.setOnClickListener(this);
        spaceLayout.setOnClickListener(this);

        // First pass from the local store data, so the exit row is set before any server reply
        // arrives.
        refreshPermissions();

        // With entId 0 and no cached role list, one background task fetches both the library info
        // and the roles. In every other case only the library info is fetched through fetchMount.
        if (mount.getEntId() == 0) {
            EntRoleListData listData = OfflineCache.loadEntRoleList();
            if (listData == null) {
                setProgressVisible(true);
                loadRolesTask = new AsyncTask<Void, Void, Object>() {

                    @Override
                    protected Object doInBackground(Void... voids) {
                        // Runs on the worker thread; the mount is saved to the store so that
                        // reloadMount on the main thread can read it back later.
                        CompareMount mountData = CloudApi.getInstance().getLibraryInfo(mountId, 0);

                        if (mountData != null && mountData.getCode() == 200) {
                            MountDataBaseManager.getInstance().saveMount(mountData);
                            mount = mountData;
                        }

                        // The role list is returned to onPostExecute, which uses its code to
                        // decide whether to redraw.
                        return CloudApi.getInstance().getRoles(0);
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);
                        setProgressVisible(false);
                        if (result != null) {
                            EntRoleListData data = (EntRoleListData) result;
                            // On code 200 both the store-based rows and the permission rows are
                            // redrawn. The redraw of the permission rows reads the role list from
                            // OfflineCache again.
                            if (data.getCode() == 200) {
                                reloadMount();
                                refreshPermissions();
                                needRefresh = true;
                            } else {
                                DialogUtils2.showToastMessage(data.getErrorMsg());
                            }
                        } else {
                            DialogUtils2.showToast(R.string.tip_connect_server_failed);
                        }
                    }
                }.execute();
            } else {
                fetchMount();
            }
        } else {
            fetchMount();
        }
    }

    private void updateTitle() {
        setTitle(libName);
        nameText.setText(libName);
    }

    /**
     * The same rule as the personal page: a positive entId uses the organization sizes, and a
     * total of -1 shows no_limited instead of "used / total".
     */
    private void showSpace() {
        if (mount.getEntId() > 0) {
            spaceText.setText(mount.getSizeOrgTotal() == -1 ? getString(R.string.no_limited) :
                    String.format(getString(R.string.format_org_usage), AppInfo2.formatSize(this, mount.getSizeOrgUse()),
                            AppInfo2.formatSize(this, mount.getSizeOrgTotal())));
        } else {
            spaceText.setText(mount.getSizeTotal() == -1 ? getString(R.string.no_limited) :
                    String.format(getString(R.string.format_org_usage), AppInfo2.formatSize(this, mount.getSizeUse()),
                            AppInfo2.formatSize(this, mount.getSizeTotal())));
        }
    }

    /**
     * For entId 0 the cached role map, keyed by member type, sets canDelete. The quit check runs
     * after the delete check, so a role with both flags shows quit_lib and leaves canDelete false.
     * With no matching role, canDelete keeps its previous value. For other libraries only the
     * creator gets canDelete, and in that branch the row is shown only when canDelete is true.
     */
    private void refreshPermissions() {
        if (mount.getEntId() == 0) {
            EntRoleListData listData = OfflineCache.loadEntRoleList();
            if (listData != null && listData.getList() != null) {
                //个人云库的角色信息
                EntRoleData roleData = (EntRoleData) listData.generateRoleMap().get(mount.getMemberType());//获取角色权限
                if (roleData != null) {

                    if (roleData.getPropertyData().isOrgDelete()){//可删除时显示删除
                        exitText.setText(R.string.delete_lib);
                        canDelete = true;
                    }
                    if (roleData.getPropertyData().isOrgQuit()){//可退出时显示退出
                        exitText.setText(R.string.quit_lib);
                        canDelete = false;
                    }
                    if (roleData.getPropertyData().isOrgQuit() || roleData.getPropertyData().isOrgDelete()) {
                        exitLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            int orgCreator = mount.getOwnerMemberId();
            if (orgCreator > 0) {
                ownerLayout.setVisibility(View.VISIBLE);
                // The owner row stays visible only when the owner id matches the signed-in member;
                // it then shows the current member's name with no arrow.
                if (orgCreator == CloudApi.getInstance().getMemberId()) {//如果当前用户为仓库创建者
                    canDelete = true;
                    ownerLayout.setVisibility(View.VISIBLE);
                    ownerArrow.setVisibility(View.GONE);
                } else {
                    canDelete = false;
                    ownerLayout.setVisibility(View.GONE);
                }
                ownerText.setText(CloudApi.getInstance().getMemberName());
            } else {
                ownerLayout.setVisibility(View.GONE);
                canDelete = false;
            }
            if (canDelete) {
                exitText.setText(R.string.delete_lib);
            } else {
                exitText.setText(R.string.quit_lib);
            }
            exitLayout.setVisibility(canDelete ? View.VISIBLE : View.GONE);
        }
        // Set on every call; setting the same listener again just replaces it.
        exitLayout.setOnClickListener(this);
    }

    /**
     * Uses its own callback rather than the activity's onResult, so no loading dialog is involved,
     * only the progress spinner. An errorType of 1 skips the switch entirely, and only action 164
     * is handled.
     */
    private void fetchMount() {
        setProgressVisible(true);
        loadMountTask = CloudApi.getInstance().getLibraryInfoAsync(mountId, 0, new HttpEngine.ResultCallback() {
            @Override
            public void onResult(int actionId, Object resultObj, int errorType) {
                setProgressVisible(false);
                if (errorType == 1) {
                    DialogUtils2.showToast(R.string.tip_net_is_not_available);
                } else {
                    switch (actionId) {
                        case 164:
                            if (resultObj != null) {
                                CompareMount mountData = (CompareMount) resultObj;
                                if (mountData.getCode() == 200) {
                                    MountDataBaseManager.getInstance().saveMount(mountData);
                                    // The server copy is saved to the store and also kept here,
                                    // before reloadMount replaces it with a fresh read from the
                                    // store.
                                    mount = mountData;
                                    reloadMount();
                                    needRefresh = true;
                                } else {
                                    DialogUtils2.showToastMessage(mountData.getErrorMsg());
                                }
                            } else {
                                DialogUtils2.showToast(R.string.tip_connect_server_failed);
                            }
                            break;
                    }
                }
            }
        });
    }

    private void showMemberCount() {
        int memberCount = mount.getMemberCount();
        memberText.setText(String.format(getResources().getString(R.string.library_child_member_count), memberCount));
    }

    /**
     * The refresh is sent after super.finish on every exit path, including the ones onResult takes
     * after quit, delete and shortcut changes.
     */
    @Override
    public void finish() {
        super.finish();
        if (needRefresh) {
            LibraryFragment.sendLocalPageRefresh(this, true);
        }
    }

    /**
     * For entId 0 the name comes from the cached role-name map by member type. Otherwise the first
     * non-zero id in roleList is looked up in the enterprise role names: for [0, 5] the name for 5
     * is used. If no name is found, roleName keeps its previous value.
     */
    private void showRole() {
        if (mount.getEntId() == 0) {
            //当前角色
            int roleId = mount.getMemberType();
            EntRoleListData listData = OfflineCache.loadEntRoleList();
            if (listData != null && listData.getList() != null) {
                roleName = listData.generateRoleMapName().get(roleId);
            }
        } else {
            SparseArray<String> sparseArray = MountDataBaseManager.getInstance()
                    .getEntRoleNames(mount.getEntId(), this);
            //取第一个有效角色
            ArrayList<Integer> roleList = mount.getRoleList();
            if (roleList.size() > 0) {
                for (int roleId : roleList) {
                    if (roleId == 0) continue;
                    roleName = sparseArray.get(roleId);
                    break;
                }
            }
        }
        roleText.setText(roleName);
    }

    /**
     * Builds a new CompareMount from the store and redraws the title, name, space, member count
     * and role. propertyData, canEdit and the shortcut flag keep their values from loadData.
     */
    private void reloadMount() {
        this.mount = new CompareMount();

        MountDataBaseManager.getInstance().fillMountById(mountId, mount);

        orgId = mount.getOrgId();

        this.libName = mount.getLibraryName();
        updateTitle();
        showSpace();
        showMemberCount();
        showRole();
    }

    /**
     * Handles replies to the quit, delete and shortcut requests that were started with this
     * activity as the callback. The dialog is dismissed first, and a network error toast does not
     * stop the switch.
     */
    @Override
    public void onResult(int actionId, Object resultObj, int errorType) {
        DialogUtils2.dismissDialog(this);
        if (errorType == 1) {
            DialogUtils2.showToast(R.string.tip_net_is_not_available);
        }
        switch (actionId) {
            case 87:
            case 107:
                DialogUtils2.dismissDialog(this);
                if (resultObj != null) {
                    ValueResultData valueResultData = (ValueResultData) resultObj;
                    if (valueResultData.getCode() == 200) {
                        // The returned value is used as an org id to find the mount, and that
                        // mount's id becomes the shortcut to remove. This lookup needs the mount
                        // still in the store, so it must come before deleteMountsByOrgId.
                        if (fetchMount) {//删除设为快捷的库
                            ShortCutsData data = new ShortCutsData();
                            data.setValue(MountDataBaseManager.getInstance().getMountByOrgId(valueResultData.getValue()).getMountId());
                            MountDataBaseManager.getInstance().removeShortCut(data);
                        }
                        MountDataBaseManager.getInstance().deleteMountsByOrgId(orgId);
                        LibraryFragment.sendLocalPageRefresh(this, true);
                        //发送广播删除mount
                        FileListActivity.sendMountChangedBroadcast(this, mountId);
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("act", 1);
                        EventBus.getInstance().dispatch(new Gson().toJson(map), this);
                        finish();
                    } else {
                        DialogUtils2.showToastMessage(valueResultData.getErrorMsg());
                    }
                } else {
                    DialogUtils2.showToast(R.string.tip_connect_server_failed);
                }
                break;
            // Reply to the shortcut add: code 200 stores it locally, refreshes the library page
            // and closes; any other code shows the server's message.
            case 130:

                if (resultObj != null) {
                    ShortCutsData data = (ShortCutsData) resultObj;
                    if (data.getCode() == 200) {
                        MountDataBaseManager.getInstance().addShortCut(data);
                        LibraryFragment.sendLocalPageRefresh(this, true);
                        DialogUtils2.showToast(R.string.lib_setting_to_top_toast);
                        finish();
                    } else {
                        DialogUtils2.showToastMessage(data.getErrorMsg());
                    }
                } else {
                    DialogUtils2.showToast(R.string.tip_connect_server_failed);
                }
                break;
            // Reply to the shortcut removal, the mirror of the add case, calling removeShortCut
            // instead.
            case 131:
                if (resultObj != null) {
                    ShortCutsData data = (ShortCutsData) resultObj;
                    if (data.getCode() == 200) {
                        MountDataBaseManager.getInstance().removeShortCut(data);
                        LibraryFragment.sendLocalPageRefresh(this, true);
                        DialogUtils2.showToast(R.string.lib_setting_to_top_cancel_toast);
                        finish();
                    } else {
                        DialogUtils2.showToastMessage(data.getErrorMsg());
                    }
                } else {
                    DialogUtils2.showToast(R.string.tip_connect_server_failed);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (exitTask != null) {
            exitTask.cancel(true);
        }
        if (setTopTask != null)setTopTask.cancel(true);
        if (cancelTopTask != null)cancelTopTask.cancel(true);

        // Both load tasks write to fields and views when they finish, so they are cancelled here
        // together with the request tasks.
        if(loadMountTask!=null)loadMountTask.cancel(true);
        if(loadRolesTask!=null)loadRolesTask.cancel(true);

        // Done in onDestroy to pair with the registration made in onCreate.
        unregisterRefreshReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        // The prompt text uses canDelete at tap time. The positive button checks it again when
        // pressed, to choose between deleteLibraryAsync and quitLibraryAsync for this mount's org
        // id.
        if (id == R.id.rl_lib_setting_exit) {//退出或者删除仓库
            String tip = getString(canDelete ? R.string.tip_sure_to_delete_cloud_lib :
                    R.string.tip_sure_to_quit_cloud_lib);
            AlertDialogBuilder.create(this)
                    .setTitleText(getString(R.string.tip))
                    .setContentText(tip)
                    .setPositiveListener(new AlertDialogBuilder.ButtonListener() {
                        @Override
                        public void onButtonPressed(DialogInterface dialog) {
                            if (canDelete) {
                                exitTask = CloudApi.getInstance().deleteLibraryAsync(LibSettingActivity.this, mount.getOrgId());
                            } else {
                                exitTask = CloudApi.getInstance().quitLibraryAsync(LibSettingActivity.this, mount.getOrgId());
                            }
                            // Offline no task starts and onResult has already run, so no dialog is shown.
                            if (exitTask != null) {
                                DialogUtils2.showLoadingDialog(LibSettingActivity.this, getString(R.string.dialog_loading), exitTask);
                            }
                        }
                    })
                    .setNegativeListener(null)
                    .build()
                    .show();

        } else if (id == R.id.ll_lib_setting_pic) {//修改图标
            Intent intent = new Intent(LibSettingActivity.this, LibIconActivity.class);
            intent.putExtra("lib_logos", logoUrls);
            intent.putExtra("lib_logo_values", logoValues);
            intent.putExtra("org_id", orgId);
            // Request code 2 marks the icon picker and request code 0 the name editor, matching
            // the cases in onActivityResult.
            startActivityForResult(intent, 2);
        } else if (id == R.id.ll_lib_setting_name) {//修改仓库名称
            Intent intent = new Intent(LibSettingActivity.this, LibNameModifyActivity.class);
            intent.putExtra("name", libName);
            intent.putExtra("org_id", orgId);
            startActivityForResult(intent, 0);
        } else if (id == R.id.rl_lib_setting_top) {
            if (fetchMount) {
                cancelTopTask = CloudApi.getInstance().deleteShortcutAsync(this, mountId, 2);
                if (cancelTopTask != null) {
                    DialogUtils2.showLoadingDialog(this, getString(R.string.lib_setting_dialog_loading), cancelTopTask);
                }
            } else {
                setTopTask = CloudApi.getInstance().addShortcutAsync(this, mountId, 2);
                if (setTopTask != null) {
                    DialogUtils2.showLoadingDialog(this, getString(R.string.lib_setting_dialog_loading), setTopTask);
                }
            }
        } else if (id == R.id.lib_setting_role_ll) {//查看角色权限
            Intent intent = new Intent(this, LibPermissionActivity.class);

            intent.putExtra("role", roleName);
            // propertyData is the one read in loadData and may be null if the mount had none.
            intent.putExtra("role_permission", propertyData);
            startActivity(intent);

        } else if (id == R.id.ll_lib_setting_member) {
            Intent intent = new Intent(this, LibMemberActivity.class);
            intent.putExtra("mount_id", mountId);
            startActivity(intent);

        } else if (id == R.id.ll_lib_setting_space) {
        } else if (id == R.id.ll_lib_setting_owner) {

        }
    }

    /**
     * A single empty intent is reused as the result data. Case 0 takes the new name from the
     * editor and passes it back to the caller. Case 2 takes the picked index into logoUrls and
     * redraws the logo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent = new Intent();
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    libName = data.getStringExtra("name");
                    nameText.setText(libName);
                    setTitle(libName);
                    intent.putExtra("name", libName);
                    // Tells the screen that opened this one that the name changed, with the new
                    // name in the result data.
                    setResult(RESULT_OK, intent);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // The index matches the position in the logoUrls list that was sent to the
                    // picker.
                    int position = data.getIntExtra("lib_logo_URL", -1);
                    if (position < logoUrls.size()) {
                        logoUrl = logoUrls.get(position);
                        AvatarLoader.getInstance().displayTypedImage(this, ImageLoadAble.ImageType.LIBRARY, logoUrl, picView);
                        setResult(RESULT_OK, intent);
                    }
                }
                break;
        }
    }

    private BroadcastReceiver refreshReceiver;//刷新广播

    /**
     * Triggered by the refresh broadcast; it reloads the library info from the server only and
     * does not reload the role list.
     */
    private void onRefresh() {
        fetchMount();
    }

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastIntents.ACTION_REFRESH_LIBRARY_SETTING);
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The filter admits only this action; the check keeps the handler limited to it.
                if (action.equals(BroadcastIntents.ACTION_REFRESH_LIBRARY_SETTING)) {
                    onRefresh();
                }
            }
        };
        this.registerReceiver(refreshReceiver, filter);
    }

    private void unregisterRefreshReceiver() {
        // The null check and reset allow this to run more than once without unregistering twice.
        if (refreshReceiver != null) {
            this.unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }
}
