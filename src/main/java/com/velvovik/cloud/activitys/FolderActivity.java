/*
 * Lets the user choose a destination folder inside a cloud library and then moves, copies or
 * uploads there; in select mode it lets the user pick a single file instead. The intent extras set
 * the action, the source items and the starting mount. Upload, copy and select start from a
 * sectioned library list, and any other action opens the root of the given mount. Every library or
 * folder opened goes through loadFolder, which records mountId and currentPath and asks
 * FileListLoader for the contents; results arrive in onCacheLoaded and onLoaded and are applied on
 * the UI thread. The OK button checks write permission for currentPath and then starts a CloudApi
 * request or a local upload task; CloudApi requests take this activity as callback, and onResult
 * finishes with RESULT_OK on success.
 */
package com.velvovik.cloud.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.account.DialogUtil;
import com.velvovik.cloud.account.SessionFileUtil;
import com.velvovik.cloud.AppConstants;
import com.velvovik.cloud.adapter.FolderAdapter;
import com.velvovik.cloud.adapter.MountListAdapter;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FileOperationData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.data.SearchResultListData;
import com.velvovik.cloud.net.FileSyncManager;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.transfer.FileListLoader;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.callback.OnResultListener;
import com.velvovik.library.data.BaseData;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.pinnedlist.HeaderListView;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.DialogUtils2;
import com.velvovik.library.util.FileNameUtils;
import com.velvovik.library.util.Logger2;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class FolderActivity extends Activity implements
        View.OnClickListener,
        FolderAdapter.FolderActionListener,
        MountListAdapter.ItemClickListener,
        FileListLoader.LoadCallback,
        HttpEngine.ResultCallback {

    /**
     * Folder contents list; setListVisible keeps exactly one of this and pinnedListView visible.
     */
    private ListView listView;
    /**
     * Shows the libraries grouped into sections while a destination library is being chosen.
     */
    private HeaderListView pinnedListView;
    /**
     * Created by showFileList on the first cache result and reused afterwards through setFiles;
     * several methods check it for null before use.
     */
    private FolderAdapter fileAdapter;
    private MountListAdapter mountAdapter;

    private Button okBtn;
    private TextView emptyTv;
    private View returnView;

    /**
     * Source folder of the items being moved or copied; may be null from the intent, and is used
     * only to refuse a destination identical to it.
     */
    private String originPath = "";
    /**
     * Items to copy or move; onAction also checks them so the user cannot open one of these
     * folders as the destination.
     */
    private ArrayList<FileData> fileDatas;

    /**
     * Set by goUp to the folder being left, so that once the parent loads, that row can be
     * scrolled to and highlighted; cleared after use.
     */
    private String selectPath;
    /**
     * Folder currently shown; an empty string is the library root.
     */
    private String currentPath;
    private String folderAction;
    private String mountName;
    private String link;
    private String fileHash;
    private String fileName;
    private String targetPath = "";

    private TextView titleTv;
    private TextView pathTv;

    private boolean pendingFlag = false;
    /**
     * True after an error listed in AppConstants.errorCodes cleared the list and disabled OK;
     * loadFolder re-enables OK before the next load.
     */
    private boolean buttonDisabled;

    /**
     * Library currently browsed; changes as the user navigates between libraries.
     */
    private int mountId;
    /**
     * When positive, a folder's own PropertyData, if present, decides permissions instead of the
     * library-wide propertyData.
     */
    private int entId;
    /**
     * Starting mount copied from the intent before navigation can change mountId; it is the source
     * mount for copy and move.
     */
    private int originMountId;
    // 0: upload from link, 1: upload by file hash, 2: upload a batch of uris
    private int uploadType;

    /**
     * Library-level permissions from the intent, replaced when a library is picked in onItemClick.
     */
    private PropertyData propertyData;

    /**
     * Held in fields so they can be cancelled: loadMountsTask through cancelTasks, the
     * upload-related tasks in onDestroy.
     */
    private AsyncTask loadMountsTask;
    private AsyncTask copyMoveTask;
    private AsyncTask linkTask;
    private AsyncTask hashTask;
    private AsyncTask uploadTask;
    private AsyncTask cancelTask;

    /**
     * Progress dialog and its views, used only while uploadSelectedUris queues files.
     */
    private Dialog progressDialog;
    private View loadingView;
    private TextView progressTv;
    private ProgressBar progressBar;

    private final String TAG = "FolderActivity";
    /**
     * Set only when the upload bundle carries "upload_uris".
     */
    private ArrayList<Uri> uploadUris = null;
    /**
     * One record per URI handled by the upload task, kept so the Cancel button can delete those
     * entries again.
     */
    private final ArrayList<FileData> uploadFiles = new ArrayList<>();

    /**
     * An upload with this flag set is refused in onCreate with an unsupported-function toast.
     */
    private boolean selectMultiple;
    /**
     * Size sent together with fileHash; 0 when the bundle lacks it.
     */
    private long fileSize;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the folder load and the library refresh first; the upload-related tasks are
        // cancelled after that.
        cancelTasks();

        if (null != uploadTask) {
            uploadTask.cancel(true);
        }

        if (null != cancelTask) {
            cancelTask.cancel(true);
        }

        if (null != linkTask) {
            linkTask.cancel(true);
        }

        if (null != hashTask) {
            hashTask.cancel(true);
        }
    }

    /**
     * Called before every new folder or library-list load, so the previous load is stopped before
     * the next one starts.
     */
    private void cancelTasks() {
        FileListLoader.getInstance().cancelCacheLoad();

        if (loadMountsTask != null) {
            loadMountsTask.cancel(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested on every API level except Android O (API 26).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        overridePendingTransition(R.anim.abc_fade_in, R.anim.hold);
        setContentView(R.layout.folder_view);

        Intent intent = getIntent();
        originPath = intent.getStringExtra("originPath");
        folderAction = intent.getStringExtra("folder_action");
        mountName = intent.getStringExtra("name");
        mountId = intent.getIntExtra("mount_id", 0);
        // Copied here, before any navigation can reassign mountId.
        originMountId = mountId;
        fileDatas = intent.getParcelableArrayListExtra("filedatas");
        entId = intent.getIntExtra("ent_id", 0);
        propertyData = (PropertyData) intent.getParcelableExtra("mount_property_data");

        // folderAction must be present in the intent; it is dereferenced here and in many
        // comparisons without a null check.
        if (folderAction.equals("upload_file")) {
            selectMultiple = intent.getBooleanExtra("select_multiple", false);
            Bundle b = intent.getBundleExtra("bundle_params");
            if (b != null) {
                uploadUris = b.getParcelableArrayList("upload_uris");
                link = b.getString("link");
                fileHash = b.getString("filehash");
                fileName = b.getString("filename");
                fileSize = b.getLong("filesize", 0);
            }

            // These checks run in order, so a later match overrides an earlier one. For example, a
            // bundle carrying both "upload_uris" and "filehash" ends with uploadType 1. A file
            // hash beats a link, and a link beats URIs.
            if (uploadUris != null) {
                uploadType = 2;
            }

            if (link != null) {
                uploadType = 0;
            }

            if (fileHash != null) {
                uploadType = 1;
            }

            // The return skips view and data setup entirely, so nothing else runs for a multiple
            // selection.
            if (selectMultiple) {
                DialogUtils2.showToast(R.string.unsupport_function);
                this.finish();
                return;
            }
        }

        // Views and data are set up here only when storage read permission is already held;
        // otherwise setup waits for onRequestPermissionsResult with the same request code 121.
        if (SessionFileUtil.checkPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 121)) {
            initViews();
            initData();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 121) {
            // When the permission is denied, initViews and initData never run and the screen keeps
            // only its bare layout.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initViews();
                initData();
            }
        }
    }

    private void initViews() {
        titleTv = ((TextView) this.findViewById(R.id.folder_title_tv));
        pathTv = ((TextView) this.findViewById(R.id.folder_path_title_tv));
        okBtn = ((Button) this.findViewById(R.id.folder_ok_btn));
        okBtn.setOnClickListener(this);
        // In select mode a file is chosen by tapping its row (the else branch in onAction), so the
        // OK button is hidden.
        okBtn.setVisibility(folderAction.equals("select_file") ? View.GONE : View.VISIBLE);
        (this.findViewById(R.id.folder_cancel_imgbtn)).setOnClickListener(this);
        listView = (ListView) this.findViewById(R.id.list);
        pinnedListView = (HeaderListView) this.findViewById(R.id.pinned_list);
        View emptyLL = this.findViewById(R.id.empty_ll);
        // emptyTv inside this view carries the loading, empty and error texts for the folder list.
        listView.setEmptyView(emptyLL);

        returnView = this.findViewById(R.id.file_list_return);
        returnView.setOnClickListener(this);
        // The return row stays hidden until loadFolder opens a folder or library.
        returnView.setVisibility(View.GONE);

        emptyTv = (TextView) emptyLL.findViewById(R.id.empty);
        emptyTv.setText(R.string.tip_is_loading);
    }

    private void initData() {
        updateTitle();
        // Move, or any other action not named here, goes straight to the root of the intent's
        // mount; the other three start at the library chooser.
        if (!folderAction.equals("upload_file") && !folderAction.equals("copy") && !folderAction.equals("select_file")) {
            loadFolder("", mountId);
        } else {
            loadMounts();
        }
    }

    private void loadMounts() {
        cancelTasks();

        switch (folderAction) {
            case "upload_file":
                setPathText(getString(R.string.select_library_to_upload));
                break;
            case "copy":
                setPathText(getString(R.string.select_library_to_copy));
                break;
            case "select_file":
                setPathText(getString(R.string.select_library_to_select_file));
                break;
        }

        // OK stays hidden while a library is being chosen; onItemClick shows it again.
        okBtn.setVisibility(View.GONE);
        emptyTv.setText(R.string.tip_is_loading);

        // The list is filled at once from the local mount database, then filled again from the
        // same queries if initAccount returns true in the background.
        SparseArray<ArrayList<CompareMount>> sections = MountDataBaseManager.getInstance().getMountsGroupedByEnt();
        ArrayList<CompareMount> oauthMountList = MountDataBaseManager.getInstance().getShortCutMounts();
        ArrayList<EntData> orgList = MountDataBaseManager.getInstance().queryEnts(true);

        // the first section is only offered when copying
        if (!folderAction.equals("copy")) {
            sections.remove(0);
        }

        mountAdapter = new MountListAdapter(this, sections, orgList, oauthMountList, this);
        pinnedListView.setAdapter(mountAdapter);

        // False shows the library list and hides the folder list.
        setListVisible(false);
        emptyTv.setText("");

        loadMountsTask = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                return CloudApi.getInstance().initAccount();
            }

            @Override
            protected void onPostExecute(Object result) {
                // A false result leaves the list built above unchanged.
                if ((Boolean) result) {
                    SparseArray<ArrayList<CompareMount>> sections = MountDataBaseManager.getInstance().getMountsGroupedByEnt();
                    ArrayList<CompareMount> oauthMountList = MountDataBaseManager.getInstance().getShortCutMounts();
                    ArrayList<EntData> orgList = MountDataBaseManager.getInstance().queryEnts(true);

                    if (!folderAction.equals("copy")) {
                        sections.remove(0);
                    }

                    mountAdapter.updateData(sections, orgList, oauthMountList);
                }
            }
        }.execute();
    }

    @Override
    public void onResult(int id, Object data, int errorType) {
        // Every request handled below closes the loading dialog, including replies with errorType 1,
        // which return right after the dismiss.
        if (id == 112 || id == 113 || id == 200 || id == 11) {
            DialogUtils2.dismissLoading(this);
        }
        if (errorType == 1) {
            return;
        }

        // All four request ids follow the same pattern: code 200 sets RESULT_OK and finishes, any
        // other code shows the server's error message, and a null reply shows a connection-failure
        // toast.
        if (id == 112) {
            if (data != null) {
                SearchResultListData result = (SearchResultListData) data;
                if (result.getCode() == 200) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    DialogUtils2.showMessage(result.getErrorMsg());
                }
            } else {
                DialogUtils2.showToast(R.string.tip_connect_server_failed);
            }

        } else if (id == 113) {
            if (data != null) {
                BaseData result = (BaseData) data;
                if (result.getCode() == 200) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    DialogUtils2.showMessage(result.getErrorMsg());
                }
            } else {
                DialogUtils2.showToast(R.string.tip_connect_server_failed);
            }

        } else if (id == 200) {
            if (data != null) {
                FileOperationData result = (FileOperationData) data;
                if (result.getCode() == 200) {
                    setResult(RESULT_OK);
                    // Only this reply and id 11 show a success notice before finishing.
                    DialogUtil.showActionSuccess(getString(R.string.save));
                    finish();
                } else {
                    DialogUtils2.showMessage(result.getErrorMsg());
                }
            } else {
                DialogUtils2.showToast(R.string.tip_connect_server_failed);
            }

        } else if (id == 11) {
            if (data != null) {
                FileOperationData fileOperationData = (FileOperationData) data;
                if (fileOperationData.getCode() == 200) {
                    setResult(RESULT_OK);
                    // A state other than 1 still counts as success and sets RESULT_OK, but the
                    // fixed message is shown instead of the save notice.
                    if (fileOperationData.getState() != 1) {
                        DialogUtils2.showMessage("\u6b64\u6587\u4ef6\u7684\u670d\u52a1\u5668\u7f13\u5b58\u5df2\u88ab\u6e05\u7406");
                    } else {
                        DialogUtil.showActionSuccess(getString(R.string.text_save));
                    }
                    finish();
                } else {
                    DialogUtils2.showMessage(fileOperationData.getErrorMsg());
                }
            } else {
                DialogUtils2.showToast(R.string.tip_connect_server_failed);
            }

        }
    }

    /**
     * For any action not listed, the title keeps its layout default.
     */
    public void updateTitle() {
        if (folderAction.equals("move")) {
            titleTv.setText(R.string.tip_where_move_to);
        } else if (folderAction.equals("copy")) {
            titleTv.setText(R.string.tip_where_copy_to);
        } else if (folderAction.equals("upload_file")) {
            titleTv.setText(R.string.tip_where_upload_to);
        } else if (folderAction.equals("select_file")) {
            titleTv.setText(R.string.select_file);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.folder_ok_btn) {
            // The folder record comes from the local sync store by currentPath and mountId. Its
            // own PropertyData is used only when entId is positive and the record has one; in
            // every other case the library's propertyData decides.
            FileData folderFileData = FileSyncManager.getInstance().getFileByPath(currentPath, mountId);
            boolean hasPermission;
            if (folderFileData != null) {
                PropertyData folderProperty = folderFileData.getPropertyData();
                if (entId > 0 && folderProperty != null) {
                    hasPermission = folderProperty.isWrite();
                } else {
                    hasPermission = this.propertyData.isWrite();
                }
            } else {
                hasPermission = this.propertyData.isWrite();
            }

            if (!hasPermission) {
                // actionStr is empty for select_file, though the OK button is hidden in that mode.
                String actionStr = folderAction.equals("move") ? getString(R.string.move)
                        : folderAction.equals("copy") ? getString(R.string.copy)
                        : folderAction.equals("upload_file") ? getString(R.string.upload) : "";
                DialogUtil.showNoRightTo(actionStr);
                return;
            }
            if (folderAction.equals("upload_file")) {
                // Every case returns, so an upload never reaches the copy and move branch below.
                switch (uploadType) {
                    case 0:
                        uploadFromLink();
                        return;
                    case 1:
                        // childPath adds the separator when currentPath is not the root and does
                        // not already end with "/".
                        targetPath = childPath(fileName);
                        // When a file of that name already exists locally, a replace confirmation
                        // is shown first, and confirming it uploads with overwrite set to true.
                        if (FileSyncManager.getInstance().hasFile(targetPath, mountId)) {
                            DialogUtil.showReplaceConfirm(this, new OnResultListener() {
                                @Override
                                public void onResult() {
                                    uploadSelectedFile(true);
                                }
                            }, false);
                        } else {
                            uploadSelectedFile(false);
                        }

                        return;
                    case 2:
                        // The loop stops at the first name that already exists, so one
                        // confirmation covers the whole batch.
                        boolean needsCheck = false;
                        for (Uri uri : uploadUris) {
                            targetPath = childPath(FileNameUtils.getFileName(this, uri));
                            if (FileSyncManager.getInstance().hasFile(targetPath, mountId)) {
                                needsCheck = true;
                                break;
                            }
                        }
                        if (needsCheck) {
                            DialogUtil.showReplaceConfirm(this, new OnResultListener() {
                                @Override
                                public void onResult() {
                                    uploadSelectedUris();
                                }
                            }, false);
                        } else {
                            uploadSelectedUris();
                        }

                        return;

                }
            } else {
                // Moving or copying into the source folder of the same mount is refused. For
                // example, originPath "a/" and currentPath "a/" in originMountId shows the toast.
                if (originPath != null && originPath.equals(currentPath) && originMountId == mountId) {
                    DialogUtils2.showToast(R.string.tip_target_path_is_same_with_orginpath);
                    return;
                }

                copyOrMove();
            }
        } else if (id == R.id.folder_cancel_imgbtn) {
            finish();
        } else if (id == R.id.file_list_return) {
            goUp();
        }
    }

    /**
     * Builds a path under currentPath. For example, "" gives "x.txt", "docs/" gives "docs/x.txt",
     * and "docs" gives "docs/x.txt".
     */
    private String childPath(String name) {
        if (TextUtils.isEmpty(currentPath) || currentPath.endsWith("/")) {
            return currentPath + name;
        }
        return currentPath + "/" + name;
    }

    private void uploadFromLink() {
        // The offline download request is created under currentPath, and the returned task is
        // handed to the loading dialog.
        linkTask = CloudApi.getInstance().createOfflineAsync(mountId, currentPath, fileName, link, "", this);
        // Offline no task starts and onResult has already run, so no dialog is shown.
        if (linkTask != null) {
            DialogUtils2.showLoading(this, getString(R.string.tip_is_handling), linkTask);
        }
    }

    private void uploadSelectedFile(boolean overwrite) {
        // targetPath was set in onClick case 1; overwrite is true only after the replace
        // confirmation.
        hashTask = CloudApi.getInstance().createFileOrFolderAsync(overwrite, mountId, targetPath, fileHash, fileSize, this, this);
        if (hashTask != null) {
            DialogUtils2.showLoading(this, getString(R.string.tip_is_handling), hashTask);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void uploadSelectedUris() {
        // The pool manager stays paused while files are queued. It is resumed either by the Cancel
        // button or in onPostExecute before uploadAllPendingFiles runs.
        if (!GKApplication.getInstance().poolManagerIsPause()) {
            GKApplication.getInstance().pausePoolManager();
        }

        // The dialog is made non-cancelable, so only its Cancel button leaves it early.
        loadingView = getLayoutInflater().inflate(R.layout.loading_view, null);
        progressDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.upload_handler))
                .setView(loadingView).setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                if (GKApplication.getInstance().poolManagerIsPause()) {
                                    GKApplication.getInstance().resumePoolManager();
                                }
                                // Cancelling stops the queueing task, then deletes every recorded
                                // entry in the background while a canceling indicator shows; that
                                // indicator is dismissed in onPostExecute.
                                if (null != uploadTask) {
                                    uploadTask.cancel(true);
                                    // remove the files that were already queued
                                    cancelTask = new AsyncTask() {
                                        @Override
                                        protected Object doInBackground(Object[] params) {
                                            for (FileData fileData : uploadFiles) {
                                                FileSyncManager.getInstance().deleteFile2(fileData);
                                            }

                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Object o) {
                                            super.onPostExecute(o);
                                            DialogUtils2.dismissLoading(FolderActivity.this);
                                        }
                                    }
                                            .execute();
                                    DialogUtils2.showLoading(FolderActivity.this, getString(R.string.tip_is_canceling), false);
                                }
                            }
                        }).setCancelable(false).create();
        progressTv = (TextView) loadingView .findViewById(R.id.loading_view_progress_tv);
        progressTv .setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) loadingView .findViewById(R.id.progress_bar);
        progressBar .setVisibility(View.VISIBLE);
        progressDialog.show();
        uploadTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // Cleared so that a new run does not keep records from an earlier one.
                uploadFiles.clear();
                int count = 0;
                for (Uri uri : uploadUris) {
                    // The returned flag says whether the entry was created. Only successes are
                    // counted and published, but a record is added to uploadFiles for every URI.
                    boolean isCreateResult = FileSyncManager.getInstance().uploadFile(FolderActivity.this, uri, mountId, currentPath, false, AppInfo2.getUploadExtra(), "");
                    // When the loop ends, targetPath holds the last URI's path, and that path
                    // becomes the redirect target.
                    targetPath = childPath(FileNameUtils.getFileName(FolderActivity.this, uri));
                    FileData fileData = new FileData();
                    fileData.setMountId(mountId);
                    fileData.setParentPath(currentPath);
                    fileData.setFullPath(targetPath);
                    uploadFiles.add(fileData);
                    if (isCreateResult) {
                        count++;
                        publishProgress(new Integer[]{count});
                    }
                }

                return count;
            }

            @Override
            protected void onPostExecute(Object o) {
                // count holds only successful creations. For example, 3 URIs with 2 created
                // reports 2 and still redirects, because the count is above zero.
                Integer count = (Integer) o;
                super.onPostExecute(count);
                if (GKApplication.getInstance().poolManagerIsPause()) {
                    GKApplication.getInstance().resumePoolManager();
                }
                FileSyncManager.getInstance().uploadAllPendingFiles();
                DialogUtils2.showMessage(String.format(getString(R.string.tip_upload_selected_file_list), count));
                progressDialog.dismiss();
                // The redirect to FileListActivity happens only when something was queued; finish
                // runs in both cases.
                if (count > 0) {
                    Intent intent = new Intent(FolderActivity.this, FileListActivity.class );
                    intent.putExtra("fullpath", targetPath);
                    intent.putExtra("mount_id", mountId);
                    intent.putExtra("is_redirect", true);
                    startActivity(intent);
                    Logger2.log("-------->Loop to MainViewActivity");
                }
                finish();
            }

            @Override
            protected void onProgressUpdate(Object[] values) {
                // values is the Integer array passed to publishProgress; its first element is the
                // running success count.
                Integer[] counts = (Integer[]) values;
                super.onProgressUpdate(values);
                if (null != progressDialog) {
                    progressTv.setText(String.format(getString(R.string.format_files_in_upload_queue), counts[0]));
                }
            }
        }.execute();
    }

    /**
     * The source is originMountId plus fileDatas, and the destination is mountId and currentPath.
     * For other actions copyMoveTask is not reassigned.
     */
    private void copyOrMove() {
        if (folderAction.equals("copy")) {
            copyMoveTask = CloudApi.getInstance().copyFilesAsync(this,
                    originMountId, fileDatas, mountId, currentPath);
        } else if (folderAction.equals("move")) {
            copyMoveTask = CloudApi.getInstance().moveFilesAsync(this,
                    originMountId, fileDatas, mountId, currentPath);
        }

        if (copyMoveTask != null) {
            DialogUtils2.showLoading(
                    this,
                    getString(folderAction.equals("copy") ? R.string.tip_is_copying
                            : R.string.tip_is_moving), copyMoveTask);
        }
    }

    private void goUp() {
        // A path made only of slashes, or an empty one, counts as the root, and going up from the
        // root returns to the library list.
        if (currentPath.replace("/", "").equals("")) {
            loadMounts();
            returnView.setVisibility(View.GONE);
            if (fileAdapter != null) {
                fileAdapter.clear();
            }
        } else {
            // Remembers the folder being left so onCacheLoaded can highlight it in the parent.
            setSelectPath(currentPath);
            String upperDirPath = AppInfo2.getParentPath(currentPath);
            // If AppInfo2.getParentPath returns "docs", a "/" is appended so "docs/" is loaded; an
            // empty parent stays "" and loads the library root.
            if (!TextUtils.isEmpty(upperDirPath)) {
                upperDirPath += "/";
            }

            loadFolder(upperDirPath, mountId);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.abc_fade_out);
    }

    /**
     * True below the root, and at every level for the actions that start from the library list.
     * For example, move at "" gives false and copy at "" gives true, so only copy gets an up-row
     * back to the libraries there.
     */
    public boolean hasParentEntry() {
        return !TextUtils.isEmpty(currentPath.replace("/", "")) || folderAction.equals("upload_file")
                || folderAction.equals("copy") || folderAction.equals("select_file");
    }

    @Override
    protected void onResume() {
        super.onResume();
        GKApplication.getInstance().activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GKApplication.getInstance().activityPaused();
    }

    @Override
    public void onAction(FolderAdapter adapter, View view, int position) {
        Object object = adapter.getItem(position);
        // A tap on the row body navigates; a tap on any other view in the row takes the else
        // branch, which picks the file.
        if (view.getId() == R.id.folder_item_ll) {
            if (object instanceof FileData) {
                FileData temp = (FileData) object;
                // The entry for which isFolder is true is treated as the up-row and leads to the
                // parent.
                if (temp.isFolder()) {
                    goUp();
                } else if (temp.getDir() == 1) {
                    if (folderAction.equals("copy")
                            || folderAction.equals("move")) {
                        // Refuses to enter one of the items being copied or moved, matched by
                        // exact full path.
                        for (FileData moveCopyFilesData : fileDatas) {
                            if (moveCopyFilesData.getFullPath().equals(temp.getFullPath())) {
                                if (folderAction.equals("copy")) {
                                    DialogUtils2.showToast(R.string.tip_cant_copy_to_son_folder);
                                } else if (folderAction.equals("move")) {
                                    DialogUtils2.showToast(R.string.tip_cant_move_to_son_folder);
                                }
                                return;
                            }
                        }
                    }

                    boolean hasPermission;
                    PropertyData folderProperty = temp.getPropertyData();
                    if (entId > 0 && folderProperty != null) {
                        // Read or preview is enough to browse into a folder, while the OK button
                        // demands write.
                        hasPermission = folderProperty.isRead() || folderProperty.isPreview();
                    } else {
                        hasPermission = propertyData.isRead() || propertyData.isPreview();
                    }

                    if (!hasPermission) {
                        DialogUtil.showNoRightTo(getString(R.string.view_this_folder));
                        return;
                    }
                    // The row's own mount id is passed so mountId follows the entry.
                    loadFolder(temp.getFullPath(), temp.getMountId());
                }
            }
        } else {
            FileData file = (FileData) object;
            AlertDialogBuilder.create(this)
                    .setTitleText(getString(R.string.tip))
                    .setContentText(String.format(getString(R.string.tip_sure_to_send_this_file_format), file.getFileName()))
                    .setPositiveListener(new AlertDialogBuilder.ButtonListener() {
                        @Override
                        public void onButtonPressed(DialogInterface dialog) {

                            // The picked file goes back to the caller as a JSON object of five
                            // fields under the extra "file_data_jsonstring".
                            HashMap<String, Object> fileHashMap = new HashMap<>();
                            fileHashMap.put("mount_id", file.getMountId());
                            fileHashMap.put("hash", file.getHash());
                            fileHashMap.put("filehash", file.getFileHash());
                            fileHashMap.put("filename", file.getFileName());
                            fileHashMap.put("filesize", file.getFileSize());

                            Intent intent = new Intent();
                            intent.putExtra("file_data_jsonstring", new Gson().toJson(fileHashMap));
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    })
                    .setNegativeListener(null)
                    .build()
                    .show();

        }
    }

    /**
     * True shows the folder list and hides the library list; false does the reverse.
     */
    private void setListVisible(boolean isMountslistdata) {
        if (pinnedListView != null) {
            pinnedListView.setVisibility(isMountslistdata ? View.GONE : View.VISIBLE);
        }

        if (listView != null) {
            listView.setVisibility(isMountslistdata ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
        // A null item from the adapter is ignored.
        CompareMount mount = (CompareMount) mountAdapter.getItem(section, position);
        if (mount != null) {
            mountName = mount.getLibraryName();
            // entId and propertyData are replaced so later permission checks use the chosen
            // library.
            entId = mount.getEntId();
            propertyData = mount.getPropertyData();
            okBtn.setVisibility(folderAction.equals("select_file") ? View.GONE : View.VISIBLE);
            loadFolder("", mount.getMountId());
        }
    }

    private void loadFolder(String dirPath, int fileMountId) {
        // Re-enables OK if an earlier error disabled it.
        if (buttonDisabled) {
            enableSelection();
        }

        setListVisible(true);
        emptyTv.setText(R.string.tip_is_loading);

        if (fileAdapter == null) {
            listView.setAdapter(null);
        }

        // A non-empty path shows the folder name and the return row. At the root the library name
        // shows, and the return row appears only for the actions that start from the library list.
        if (!TextUtils.isEmpty(dirPath)) {
            setPathText(AppInfo2.getPathName(dirPath));
            returnView.setVisibility(View.VISIBLE);
        } else {
            setPathText(mountName);
            returnView.setVisibility(folderAction.equals("upload_file")
                    || folderAction.equals("copy")
                    || folderAction.equals("select_file") ? View.VISIBLE : View.GONE);
        }

        // These are set before the load so onLoaded can drop results for any other folder or
        // mount.
        mountId = fileMountId;
        currentPath = dirPath;
        cancelTasks();
        // 1 loads folders only, 0 loads files as well
        FileListLoader.getInstance().loadFileById(this, dirPath, fileMountId,
                (!folderAction.equals("select_file")) ? 1 : 0, this);
    }

    public String getSelectPath() {
        return selectPath;
    }

    private void setPathText(String path) {
        pathTv.setText(path);
    }

    public void setSelectPath(String path) {
        selectPath = path;
    }

    public void showFileList(ArrayList<FileData> fileDataList) {
        // The last argument is true only in select mode.
        fileAdapter = new FolderAdapter(this, fileDataList, this, folderAction.equals("select_file"));
        listView.setAdapter(fileAdapter);
    }

    @Override
    public void onCacheLoaded(final ArrayList<FileData> files) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The up-row is inserted only when at least one entry exists, so an empty folder
                // still shows the empty view.
                if (hasParentEntry() && files.size() > 0) {
                    files.add(0, FileData.createFolder());
                }

                if (fileAdapter == null) {
                    showFileList(files);
                } else {
                    fileAdapter.setFiles(files);
                    fileAdapter.notifyDataSetChanged();
                    // After goUp, scrolls to and highlights the folder just left, then clears
                    // selectPath so later loads do not jump.
                    if (!TextUtils.isEmpty(getSelectPath())) {
                        for (int i = 0; i < files.size(); i++) {
                            FileData fileData = files.get(i);
                            if (fileData.getFullPath().equals(getSelectPath())) {

                                setSelectPath("");
                                listView.setSelection(i);
                                fileAdapter.setHighlightName(fileData.getFullPath());

                                break;
                            }
                        }
                    }
                }
            }
        });

    }

    @Override
    public void onLoaded(final ArrayList<FileData> files, final String path, final int mountId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Drops results for a folder or mount the user has already left.
                if (path.equals(currentPath) && FolderActivity.this.mountId == mountId) {
                    if (hasParentEntry() && files.size() > 0) {
                        files.add(0, FileData.createFolder());
                    }
                    fileAdapter.setFiles(files);
                    fileAdapter.notifyDataSetChanged();
                }

                // A hidden library list means the folder list is showing, so the loading text is
                // replaced by the empty text, which appears only if the list is empty.
                if (pinnedListView != null && pinnedListView.getVisibility() == View.GONE) {
                    emptyTv.setText(folderAction.equals("select_file") ? R.string.empty_folder : R.string.no_more_folder);
                }
            }
        });
    }

    @Override
    public void onError(final int errcode, final String errmsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any error shows its message; only codes in AppConstants.errorCodes also clear
                // the list and disable OK.
                if (AppConstants.errorCodes.contains(errcode)) {
                    disableSelection();
                }

                DialogUtils2.showMessage(errmsg);
                emptyTv.setText(errmsg);
            }
        });
    }

    private void disableSelection() {
        // Does nothing before the first cache result has created the adapter.
        if (fileAdapter != null) {
            fileAdapter.clear();
            okBtn.setEnabled(false);
            buttonDisabled = true;
        }
    }

    public void enableSelection() {
        okBtn.setEnabled(true);
        buttonDisabled = false;
    }

    @Override
    public void onNoNetwork() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the empty-view text changes; the current list is kept.
                emptyTv.setText(getString(R.string.tip_net_is_not_available));
            }
        });
    }

    @Override
    public void onTimeout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears the list; the empty-view text is left as it was.
                if (fileAdapter != null) {
                    fileAdapter.clear();
                }
            }
        });
    }
}
