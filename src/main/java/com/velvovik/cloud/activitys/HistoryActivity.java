/*
 * Shows the revision history of one file and lets the user open a listed revision or revert to it.
 * onCreate reads the file and its mount from the intent and starts the history request. onResult
 * fills the list when that reply succeeds, and after a successful revert it requests the history
 * again so the list shows the new state. onAction, called by the adapter for a tapped row control,
 * checks read, preview or write permission before acting. The running request is kept in task so
 * it can be cancelled when the screen is destroyed.
 */
package com.velvovik.cloud.activitys;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.velvovik.cloud.AppConstants;
import com.velvovik.cloud.R;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.account.DialogUtil;
import com.velvovik.cloud.adapter.HistoryAdapter;
import com.velvovik.cloud.data.ActivityData;
import com.velvovik.cloud.data.ActivityListData;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.net.FileActionHelper;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.data.BaseData;
import com.velvovik.library.util.DialogUtils2;

import java.util.ArrayList;

public class HistoryActivity extends BaseActivity implements HistoryAdapter.HistoryActionListener, HttpEngine.ResultCallback {
    /**
     * Mount-level permissions, used when the file has no property data of its own or the mount's
     * entity id is not above zero.
     */
    private PropertyData property;
    /**
     * Permissions attached to the file itself; the code allows this to be null.
     */
    private PropertyData fileProperty;
    private int mountType;
    private ArrayList<ActivityData> revisions;
    /**
     * Sent with both the history and the revert requests; set from the file's dir path and mount
     * id.
     */
    private String fileHash;
    private int fileId;

    private AsyncTask task;

    @Override
    protected void onCreate(Bundle bundle) {
        enableProgressSpinner();
        super.onCreate(bundle);
        setTitle(R.string.history_record_title);
        setContentView(R.layout.history_item_view);
        FileData currentData = getIntent().getParcelableExtra("filedata");
        CompareMount mount = currentData.getMount();
        fileId = currentData.getMountId();
        fileHash = currentData.getDirPath();
        property = mount.getPropertyData();
        mountType = mount.getEntId();
        fileProperty = currentData.getPropertyData();

        // The spinner stays on until the history reply reaches onResult.
        setProgressVisible(true);
        task = CloudApi.getInstance().getFileHistoryAsync(this, fileId, fileHash);
    }

    /**
     * A new adapter is set after every successful load, so the list shows the latest revisions;
     * the adapter reports row controls back to onAction.
     */
    private void isMultiSelect() {
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(new HistoryAdapter(this, revisions, this,listView));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still running when the screen closes.
        if (task != null)
            task.cancel(true);
    }

    @Override
    public void onResult(int what, Object obj, int engineError) {
        DialogUtils2.dismissDialog(this);
        if (engineError == 1) {
            DialogUtil.showNetUnavailable();
            return;
        }
        // Code 117 carries the history list; a null list from the server is treated as empty so
        // the adapter never gets null.
        if (what == 117) {
            setProgressVisible(false);
            if (obj != null) {
                ActivityListData data = (ActivityListData) obj;
                if (data.getCode() == 200) {
                    ArrayList<ActivityData> activities = data.getActivities();
                    if (activities == null) {
                        revisions = new ArrayList<>();
                    } else {
                        revisions = activities;
                    }
                    isMultiSelect();
                } else {
                    DialogUtils2.showToastText(data.getErrorMsg());
                }
            } else {
                DialogUtils2.showToast(R.string.tip_connect_server_failed);
            }
        } else if (what == 121) {
            if (obj != null) {
                BaseData data = (BaseData) obj;
                if (data.getCode() == 200) {
                    setProgressVisible(true);
                    task = CloudApi.getInstance().getFileHistoryAsync(this, fileId, fileHash);
                } else {
                    DialogUtils2.showToastText(data.getErrorMsg());
                }
            } else {
                DialogUtils2.showToast(R.string.tip_connect_server_failed);
            }
        }
    }

    @Override
    public void onAction(HistoryAdapter adapter, View view, int position) {
        ActivityData data = (ActivityData) adapter.getItem(position);
        if (view.getId() == R.id.file_item_drop_down_control_look) {
            if (data != null) {
                boolean hasReadPermission;
                boolean hasPreviewPermission;

                // file-level permissions apply only to mounts with an entity id and file property data
                if (mountType > 0 && fileProperty != null) {
                    hasReadPermission = fileProperty.isRead();
                    hasPreviewPermission = fileProperty.isPreview();
                } else {
                    hasReadPermission = property.isRead();
                    hasPreviewPermission = property.isPreview();
                }

                // Either permission is enough to open the revision; the read flag is also passed
                // on to preview below.
                if (!hasReadPermission && !hasPreviewPermission) {
                    DialogUtil.showNoRightTo(getString(R.string.view_this_file));
                    return;
                }

                // The preview gets a FileData filled from the revision's own fields, including its
                // hid in extra and its hash and size, rather than from the current file.
                FileData fileData = new FileData();
                fileData.setFullPath(data.getFullPath());
                fileData.setFileHash(data.getFileHash());
                fileData.setFileSize(data.getFileSize());
                fileData.setLastMemberName(data.getMemberName());
                fileData.setLastDateline(data.getDateline());
                fileData.setMountId(data.getMountId());
                fileData.setFileName(data.getFileName());
                fileData.setDir(data.getFolderFlag());
                fileData.setExtra(data.getHid());
                fileData.setHash(data.getHash());

                FileActionHelper.getInstance().preview(this, fileData, hasReadPermission, 2,
                        AppConstants.typeLabels.get(0), 0);
            }
        } else if (view.getId() == R.id.file_item_drop_down_control_revert) {
            // Reverting requires write on the file's own property. A file without one falls back
            // to the mount property, as viewing does.
            PropertyData revertProperty = fileProperty != null ? fileProperty : property;
            if (!revertProperty.isWrite()) {
                DialogUtil.showNoRightTo(getString(R.string.revert));
                return;
            }
            // The revert sends the file's dir path with the revision's mount id and hid; the
            // loading dialog is shown only when a task was actually started.
            task = CloudApi.getInstance().revertFileAsync(fileHash, data.getMountId(), data.getHid(), this);
            if (task != null) {
                DialogUtils2.showLoadingDialog(this, getString(R.string.sending), task);
            }
        }
    }
}
