/*
 * Shows a library's name as the title and its space usage, and lets the user add it to or remove
 * it from the personal shortcuts. onCreate reads mount_id from the intent, fills a CompareMount
 * and the shortcut flag from MountDataBaseManager, and sets the views. A tap on the shortcut row
 * starts an add or delete request, with a loading dialog tied to that task. The reply comes back
 * to this activity's onResult, which updates the local shortcut store, asks the library page to
 * refresh and closes the screen. onDestroy cancels any request still held.
 */
package com.velvovik.cloud.activitys;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.ShortCutsData;
import com.velvovik.cloud.fragment.LibraryFragment;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.DialogUtils2;

/**
 * 仓库呢管理页面
 */
public class LibPersonalActivity extends BaseActivity implements View.OnClickListener, HttpEngine.ResultCallback {
    private TextView spaceText;
    private TextView topText;

    private AsyncTask setTopTask;
    private AsyncTask cancelTopTask;

    private RelativeLayout topLayout;

    private CompareMount mount;

    //是否设为个人快捷
    private boolean topped;
    /**
     * Defaults to 0 when the intent carries no mount_id extra, and is then used as-is for the
     * store lookups and the shortcut requests.
     */
    private int mountId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_personal_activity);
        initViews();

        mountId = getIntent().getIntExtra("mount_id", 0);

        // Read only once here, since every successful request finishes the activity; it sets the
        // row label and whether a tap adds or deletes.
        topped = MountDataBaseManager.getInstance().isMountShortCut(mountId);

        mount = new CompareMount();
        MountDataBaseManager.getInstance().fillMountById(mountId, mount);

        setTitle(mount.getLibraryName());
        if (topped) {
            topText.setText(R.string.lib_setting_to_top_cancel);
        } else {
            topText.setText(R.string.lib_setting_to_top);
        }

        // A positive entId selects the organization size fields. A total of -1 shows the
        // no_limited text; otherwise used and total pass through formatSize into format_org_usage.
        if (mount.getEntId() > 0) {
            spaceText.setText(mount.getSizeOrgTotal() == -1 ? getString(R.string.no_limited) :
                    String.format(getString(R.string.format_org_usage), AppInfo2.formatSize(this, mount.getSizeOrgUse()),
                            AppInfo2.formatSize(this, mount.getSizeOrgTotal())));
        } else {
            spaceText.setText(mount.getSizeTotal() == -1 ? getString(R.string.no_limited) :
                    String.format(getString(R.string.format_org_usage), AppInfo2.formatSize(this, mount.getSizeUse()),
                            AppInfo2.formatSize(this, mount.getSizeTotal())));
        }

        topLayout.setOnClickListener(this);
    }

    private void initViews() {
        spaceText = (TextView) findViewById(R.id.tv_lib_personal_space);
        topText = (TextView) findViewById(R.id.tv_lib_personal_top);
        topLayout = (RelativeLayout) findViewById(R.id.rl_lib_personal_top);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_lib_personal_top:
                if (topped) {
                    // A null task means no request was started, so no loading dialog is shown for
                    // it.
                    cancelTopTask = CloudApi.getInstance().deleteShortcutAsync(this, mountId, 2);
                    if (cancelTopTask != null) {
                        DialogUtils2.showLoadingDialog(this, getString(R.string.lib_setting_dialog_loading),cancelTopTask);
                    }
                } else {
                    setTopTask = CloudApi.getInstance().addShortcutAsync(this, mountId, 2);
                    if (setTopTask != null) {
                        DialogUtils2.showLoadingDialog(this, getString(R.string.lib_setting_dialog_loading), setTopTask);
                    }
                }
                break;
        }
    }

    @Override
    public void onResult(int actionId, Object resultObj, int errorType) {
        // The dialog is dismissed for every reply. An errorType of 1 only adds a network toast,
        // and the switch below still runs on the same result.
        DialogUtils2.dismissDialog(this);
        if (errorType == 1) {
            DialogUtils2.showToast(R.string.tip_net_is_not_available);
        }
        switch (actionId) {
            // Reply to the add request: code 200 stores the shortcut locally, refreshes the
            // library page and closes; any other code shows the server's error message.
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
                    // A null result object is treated as a failed server connection.
                    DialogUtils2.showToast(R.string.tip_connect_server_failed);
                }
                break;
            // Reply to the delete request, handled like the add reply but removing the shortcut
            // from the local store.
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
        // Either task may still be running when the screen goes away; cancel(true) also interrupts
        // its worker thread.
        if (setTopTask !=null){
            setTopTask.cancel(true);
        }
        if (cancelTopTask !=null){
            cancelTopTask.cancel(true);
        }
    }
}
