/*
 * Shows and manages the contents of one folder in a mounted cloud library, and switches between a
 * navigation mode and a multi-select mode run by a support ActionMode. loadFolder records the
 * target mount and path, resets the empty views and asks FileListLoader to fetch the listing, with
 * this fragment as listener. Results arrive through onCacheLoaded and onLoaded, which post to the
 * main thread and, outside the root, put a return row at index 0. The path kept in currentTitle
 * names a row to scroll to and highlight once a listing arrives, and pendingPositions holds scroll
 * positions saved on entering subfolders so that going back up restores them. The add actions (new
 * folder, upload, photo, audio) and the options menu start dialogs or other screens, and several
 * of their results reload the current folder.
 */
package com.velvovik.cloud.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velvovik.cloud.R;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.account.DialogUtil;
import com.velvovik.cloud.account.OfflineCache;
import com.velvovik.cloud.activitys.FileUploadActivity;
import com.velvovik.cloud.activitys.LibPersonalActivity;
import com.velvovik.cloud.activitys.LibSettingActivity;
import com.velvovik.cloud.activitys.PictureConfirmActivity;
import com.velvovik.cloud.activitys.SearchActivity;
import com.velvovik.cloud.adapter.FileListAdapter;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FileOperationData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.launch.CameraCapture;
import com.velvovik.cloud.net.FileSyncManager;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.transfer.FileListLoader;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.AudioRecordActivity;
import com.velvovik.library.callback.ResultCallback;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.notify.EventBus;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.DialogUtils2;
import com.velvovik.library.util.FileNameUtils;
import com.velvovik.library.util.Logger2;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own click listener for the add button and the return view, both wired in initViews.
 */
public class FileListFragment2 extends BaseFileListFragment implements View.OnClickListener {
    /**
     * editMode holds one of these two values; MODE_SELECT shows checkboxes, starts the action mode
     * and makes reloadData do nothing.
     */
    private static final int MODE_NAVIGATION = 0;
    private static final int MODE_SELECT = 1;
    /**
     * Request codes matched in onActivityResult, or in onRequestPermissionsResult for the camera
     * permission.
     */
    private static final int REQUEST_CODE_RECORD_AUDIO = 1008;
    private static final int REQUEST_CODE_TAKE_PHOTO = 1009;
    private static final int REQUEST_CODE_FILE_OPERATION = 1013;
    private static final int REQUEST_CODE_FOLDER_SETTINGS = 1015;
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 1220;
    /**
     * Stack of firstVisibleItem values, pushed each time a subfolder row is opened;
     * restoreSelection pops the newest one when the parent's listing comes back, so leaving a
     * folder scrolls to where the user was. It is cleared whenever a folder or file location is
     * opened directly.
     */
    private final ArrayList<Integer> pendingPositions = new ArrayList<>();
    /**
     * Path of the folder on screen: empty for the library root, and read when building the targets
     * for uploads, photos and new folders.
     */
    private String currentPath2 = "";
    /**
     * Identity and size fields copied from the mount in setMountInfo; orgId is passed on to the
     * upload and search screens.
     */
    private int orgId = 0;
    private int mountId;
    /**
     * A mountRole above 0 lets an item's own PropertyData override mountProperty in permission
     * checks; mountType 20 picks the personal library settings screen.
     */
    private int mountRole;
    private int mountType;
    private int memberCount;
    private String rootName;
    private int editMode;
    /**
     * Permissions of the whole mount, used whenever an item has no PropertyData or mountRole is 0.
     */
    private PropertyData mountProperty;
    /**
     * Created once in the constructor and reused each time selection mode starts.
     */
    private ActionMode.Callback actionModeCallback;
    private MenuItem deleteMenuItem;
    private MenuItem moveMenuItem;
    private MenuItem selectAllMenuItem;

    /**
     * The create-folder request in flight, kept so that the dialog's cancel button can abort it.
     */
    private AsyncTask createFolderTask;
    /**
     * Kept between openCamera and the photo result, because the captured image URI is read from it
     * later.
     */
    private CameraCapture photoCapturer;
    private MenuItem copyMenuItem;
    /**
     * Number of checked selectable rows; it decides whether delete, move and copy are enabled and
     * whether select-all shows as checked.
     */
    private int checkedCount;
    /**
     * Positive button of the new-folder dialog, fetched in onShow; the positive listener and the
     * text watcher assume it has been set.
     */
    private View confirmButton;

    /**
     * True when the screen was opened to reveal a given path; restoreSelection then keeps the
     * target and passes true to setHighlight, and navigateUp clears it.
     */
    private boolean isRedirect;


    public FileListFragment2() {
        actionModeCallback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // The item actions start disabled because nothing is checked yet; select-all is
                // usable only when the list has rows.
                getActivity().getMenuInflater().inflate(R.menu.menu_file_list_edit_mode, menu);

                copyMenuItem = menu.findItem(R.id.btn_menu_copy);
                deleteMenuItem = menu.findItem(R.id.btn_menu_delete);
                moveMenuItem = menu.findItem(R.id.btn_menu_move);
                selectAllMenuItem = menu.findItem(R.id.btn_menu_all);
                deleteMenuItem.setEnabled(false);
                moveMenuItem.setEnabled(false);
                copyMenuItem.setEnabled(false);
                selectAllMenuItem.setEnabled(adapter.getCount() > 0);

                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Repeats the reset done on creation, so each preparation of the mode disables the
                // item actions again until a row is checked.
                deleteMenuItem.setEnabled(false);
                copyMenuItem.setEnabled(false);
                moveMenuItem.setEnabled(false);
                selectAllMenuItem.setEnabled(adapter.getCount() > 0);
                return true;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
                // Copied to a local so the async callbacks below use the permissions that held
                // when the button was pressed.
                final PropertyData property = mountProperty;
                int id = item.getItemId();

                // Copy and move both collect the checked items through the adapter, with move
                // passing true as the flag. moveOrCopy gets 2 for copy or 1 for move, plus the
                // current mount and folder, and the mode is finished once the items are handed
                // over, which returns the list to navigation mode.
                if (id == R.id.btn_menu_copy) {
                    adapter.collectTransferableItems(property, false, new ResultCallback() {
                        @Override
                        public void onResult(Object object) {
                            moveOrCopy(2, (ArrayList<FileData>) object, mountId, currentPath2);
                            mode.finish();
                        }
                    });

                } else if (id == R.id.btn_menu_move) {
                    adapter.collectTransferableItems(property, true, new ResultCallback() {
                        @Override
                        public void onResult(Object object) {
                            moveOrCopy(1, (ArrayList<FileData>) object, mountId, currentPath2);
                            mode.finish();
                        }
                    });

                } else if (id == R.id.btn_menu_delete) {
                    adapter.collectDeletableItems(property, new ResultCallback() {
                        @Override
                        public void onResult(Object object) {
                            // The delete branch hands the mode to confirmDelete instead of finishing
                            // it here.
                            confirmDelete((ArrayList<FileData>) object, mode, mountId);
                        }
                    });

                } else if (id == R.id.btn_menu_all) {
                    // Flips select-all and sets checkedCount to the count of selectable rows (the
                    // return row left out) or to 0 so later single toggles count from there.
                    selectAllMenuItem.setChecked(!selectAllMenuItem.isChecked());
                    adapter.selectAll(selectAllMenuItem.isChecked());

                    if (selectAllMenuItem.isChecked()) {
                        checkedCount = getSelectableCount();
                        deleteMenuItem.setEnabled(true);
                        moveMenuItem.setEnabled(true);
                        copyMenuItem.setEnabled(true);
                    } else {
                        checkedCount = 0;
                        deleteMenuItem.setEnabled(false);
                        moveMenuItem.setEnabled(false);
                        copyMenuItem.setEnabled(false);
                    }
                }

                // Returning false leaves the click unhandled as far as the mode is concerned; the
                // mode stays open unless a branch above finishes it.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                // However the mode closes, the list goes back to navigation and every check is
                // cleared.
                onSelectionChanged(MODE_NAVIGATION);
            }
        };
    }

    /**
     * Must run before the first load, since it sets the mount id and the root name used for titles
     * and permission checks. isEmbedded turns on the adapter's extra actions when the mount type
     * is 20, it has at most one member, or the user's role is 0; a two-member library of another
     * type with role 1 gives false.
     */
    public void setMountInfo(CompareMount mount) {
        mountId = mount.getMountId();
        mountProperty = mount.getPropertyData();
        rootName = mount.getLibraryName();
        orgId = mount.getOrgId();
        mountRole = mount.getMemberType();
        mountType = mount.getOrgType();
        memberCount = mount.getMemberCount();
        isEmbedded = mountType == 20 || memberCount <= 1 || mountRole == 0;
    }

    /**
     * Works only in navigation mode. The folder being left becomes the highlight target, so once
     * the parent loads, restoreSelection finds its row and scrolls back. The parent path gets a
     * trailing slash unless it is empty or already ends in one: a parent of 'docs' becomes
     * 'docs/', while an empty parent loads the root.
     */
    public void navigateUp() {
        if (editMode == MODE_NAVIGATION) {
            isRedirect = false;

            onPathChanged(currentPath2);

            String parentPath = AppInfo2.getParentPath(currentPath2);
            loadFolder(parentPath + (TextUtils.isEmpty(parentPath) || parentPath.endsWith("/") ? "" : "/"), mountId);
        }
    }

    /**
     * Reveals a file inside its folder: the file path becomes the highlight target and the parent
     * folder is loaded, with a slash appended as in navigateUp. Saved scroll positions are dropped
     * because this is a jump, not a step down.
     */
    public void openFileLocation(String path, int mntId) {
        Logger2.debug("-------->redirectToFile");
        pendingPositions.clear();
        onPathChanged(path);

        String parentPath = AppInfo2.getParentPath(path);
        loadFolder(parentPath.equals("") || parentPath.endsWith("/") ? parentPath : parentPath + "/", mntId);
    }

    /**
     * Loads the folder itself and also sets its path as the highlight target; restoreSelection
     * acts only if a row in the loaded list has that exact path.
     */
    public void openFolder(String path, int mId) {
        pendingPositions.clear();
        onPathChanged(path);
        loadFolder(path, mId);
    }

    @Override
    public void loadInitialData() {
        // Fills the list the first time. With no activity attached an empty Intent is used, so the
        // extra reads fall back to their defaults and the root is loaded.
        pendingPositions.clear();
        Intent intent = getActivity() != null ? getActivity().getIntent() : new Intent();
        isRedirect = intent.getBooleanExtra("is_redirect", false);

        if (isRedirect) {
            openFromIntent(intent);
        } else {
            loadFolder("", mountId);
        }
    }

    public void openFromIntent(Intent intent) {
        String fullPath = intent.getStringExtra("fullpath");
        boolean isFolderFile = intent.getIntExtra("dir", 0) == 1;//判断文件夹还是文件

        if (isFolderFile) {
            openFolder(fullPath, mountId);
        } else {
            openFileLocation(fullPath, mountId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Lets onOptionsItemSelected receive the menu items handled near the end.
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * Does nothing when the fragment is detached. Otherwise it shows the loading text, hides all
     * four empty views, leaves selection mode, and sets the title to the folder name, or to the
     * library name at the root.
     */
    private void loadFolder(String folderPath, int mntId) {
        if (isAdded()) {
            if (optionsMenuHidden) {
                showActions();
            }
            emptyText.setText(R.string.tip_is_loading);
            libraryEmptyView.setVisibility(View.GONE);
            folderEmptyView.setVisibility(View.GONE);
            internetEmptyView.setVisibility(View.GONE);
            internetFolderEmptyView.setVisibility(View.GONE);
            // Stored before the request so that onLoaded can drop results for a folder the user
            // has already left.
            mountId = mntId;
            currentPath2 = folderPath;
            setSelectionMode(false);
            String folderName = AppInfo2.getNameFromPath(folderPath);
            updateTitle(TextUtils.isEmpty(folderPath) ? rootName : folderName);
            returnView.setVisibility(TextUtils.isEmpty(folderPath) ? View.GONE : View.VISIBLE);
            // Any earlier network load is cancelled so that only the newest folder answers.
            cancelLoading();
            FileListLoader.getInstance().loadFileById(getActivity(), folderPath, mntId, 0, this);
        }
    }

    private void cancelLoading() {
        FileListLoader.getInstance().cancelNetworkLoad();
    }

    /**
     * Select-all shows as checked only when every selectable row is checked, for example 4 of 4.
     */
    private void updateSelectAllState() {
        selectAllMenuItem.setChecked(getSelectableCount() == checkedCount);
    }

    /**
     * Outside the root a non-empty list carries the return row at index 0, so it is subtracted: 6
     * adapter rows in a subfolder give 5 selectable ones, while at the root every row counts.
     */
    private int getSelectableCount() {
        int count = adapter.getCount();
        return !isAtRoot() && count > 0 ? count - 1 : count;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending network load so its listing is not delivered after the fragment is
        // destroyed.
        cancelLoading();
    }

    public int getEditMode() {
        return editMode;
    }

    /**
     * Builds the new-folder dialog. Auto-dismiss is off, so a failed check or a server error keeps
     * the dialog open with the message shown in its check or status line.
     */
    private void showCreateFolderDialog() {
        View editView = getActivity().getLayoutInflater().inflate(R.layout.alert_dialog_edit_with_check, null);
        final EditText editText = (EditText) editView.findViewById(R.id.dialog_edit);
        editText.setHint(R.string.dialog_new_folder_hint);
        final TextView checkView = (TextView) editView.findViewById(R.id.dialog_check);

        final TextView doingView = (TextView) editView.findViewById(R.id.dialog_doing);

        final AlertDialogBuilder dialogBuilder = AlertDialogBuilder.create(getActivity())
                .setTitleText(getResources().getString(R.string.new_folder))
                .setCustomView(editView);
        dialogBuilder.setNegativeListener(new AlertDialogBuilder.ButtonListener() {
            @Override
            public void onButtonPressed(final DialogInterface di) {
                // Cancelling aborts a running create request before the dialog closes.
                if (createFolderTask != null) {
                    createFolderTask.cancel(true);
                    createFolderTask = null;
                }
                di.dismiss();
            }
        }).setCancelableOutside(false).setAutoDismiss(false);

        dialogBuilder.setPositiveListener(new AlertDialogBuilder.ButtonListener() {
            @Override
            public void onButtonPressed(final DialogInterface di) {
                doingView.setText(R.string.tip_is_creating);
                doingView.setVisibility(View.VISIBLE);

                // The new folder path is the current folder plus the normalized name and a slash;
                // for example 'docs/' and a name that normalizes to 'Plans' give 'docs/Plans/'.
                final String folderName = AppInfo2.normalizeFileName(editText.getText().toString());
                final String path = currentPath2 + folderName + "/";
                final int id = mountId;

                // Duplicate names are caught from the local sync store before any request is sent.
                boolean exist = FileSyncManager.getInstance().hasFile(path, id);
                if (exist) {
                    doingView.setVisibility(View.GONE);
                    checkView.setVisibility(View.VISIBLE);
                    checkView.setText(R.string.tip_same_file_name_exist);
                    return;
                }
                // Stays disabled until the callback runs, so a second tap cannot send the request
                // twice.
                confirmButton.setEnabled(false);
                createFolderTask = CloudApi.getInstance().createFileOrFolderAsync(false, id, path, "", 0L, new HttpEngine.ResultCallback() {
                    @Override
                    public void onResult(final int type, final Object object, int errorType) {
                        confirmButton.setEnabled(true);
                        // 1: no network connection
                        if (errorType == 1) {
                            doingView.setText(R.string.tip_net_is_not_available);
                            return;
                        }

                        // 11: folder creation finished
                        if (type == 11) {
                            // On code 200 the folder is saved locally as a directory row with the
                            // returned hash, its path becomes the highlight target and the folder
                            // reloads, so the list scrolls to the new folder. Other codes show the
                            // server's message, and a null result shows a connection failure.
                            if (object != null) {
                                FileOperationData fileOperationData = ((FileOperationData) object);
                                if (fileOperationData.getCode() == 200) {
                                    di.dismiss();
                                    FileData data = new FileData();
                                    data.setFullPath(path);
                                    data.setParentPath(AppInfo2.getParentPath(path));
                                    data.setDir(1);
                                    data.setMountId(id);
                                    data.setFileName(folderName);
                                    data.setHash(fileOperationData.getHash());
                                    FileSyncManager.getInstance().saveFile(data);
                                    onPathChanged(fileOperationData.getFullPath());
                                    reloadData();
                                } else {
                                    doingView.setText(fileOperationData.getErrorMsg());
                                }
                            } else {
                                doingView.setText(R.string.tip_connect_server_failed);
                            }
                        }
                    }
                }, getActivity());
            }
        });
        dialogBuilder.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The confirm button is reachable only once the dialog is shown, and it starts
                // disabled because the name field is empty.
                confirmButton = ((MaterialDialog) dialogInterface).getActionButton(DialogAction.POSITIVE);
                confirmButton.setEnabled(false);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Checks run on every keystroke. Names flagged as illegal or holding
                        // special characters show the special-character message, which takes
                        // priority over the invalid-folder-name message. Confirm is enabled only
                        // when no check fails and the trimmed name is not blank, so a name of only
                        // spaces keeps it off.
                        boolean emptyName = AppInfo2.isNameIllegal(s.toString());
                        boolean containSpecialChar = AppInfo2.containsSpecialChar(s);
                        boolean isInvalid = AppInfo2.isInvalidFolderName(s.toString());
                        if (emptyName || containSpecialChar) {
                            checkView.setText(R.string.tip_name_contain_special_char);
                        } else if (isInvalid) {
                            checkView.setText(R.string.tip_name_invalid_folder_name);
                        }

                        checkView.setVisibility(emptyName || isInvalid || containSpecialChar ? View.VISIBLE : View.GONE);
                        confirmButton.setEnabled(!emptyName && !containSpecialChar && !TextUtils.isEmpty(s.toString().trim()) && !isInvalid && s.length() > 0);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        });

        dialogBuilder.build().show();
        // Raises the keyboard on the name field right after the dialog shows.
        AppInfo2.showSoftInput(getActivity(), editText);
    }

    private void openCamera() {
            // A new capturer is made on each call, and the photo result later reads its image URI.
            photoCapturer = new CameraCapture();
            photoCapturer.openCamera(getActivity());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens the camera only when the first result grants the permission; a denial or an empty
        // result does nothing.
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            }
        }

    }

    private void startAudioRecord() {
        // The recorder receives the file name of every row in the list, along with the base
        // directory for audio taken from OfflineCache.
        ArrayList<String> names = getSelectedPaths();

        Intent intentAudioRecord = new Intent(getActivity(), AudioRecordActivity.class);
        intentAudioRecord.putStringArrayListExtra("extra_audio_filename_list", names);
        intentAudioRecord.putExtra("extra_aduio_root_path", OfflineCache.getAudioPath());
        startActivityForResult(intentAudioRecord, REQUEST_CODE_RECORD_AUDIO);
    }

    /**
     * Collects the file name of every adapter row, checked or not; returns null when the adapter
     * holds no list.
     */
    private ArrayList<String> getSelectedPaths() {
        ArrayList<FileData> data = adapter.getFileList();
        if (data != null) {
            int l = data.size();
            ArrayList<String> names = new ArrayList<>();
            for (int i = 0; i < l; i++) {
                names.add(data.get(i).getFileName());
            }
            return names;
        } else {
            return null;
        }
    }

    /**
     * The upload screen is told the mount, the organisation, the current folder and action type 3.
     */
    private void showUploadTypeDialog() {
        AlertDialogBuilder dialogBuilder = AlertDialogBuilder.create(getActivity());

        dialogBuilder.setItemsRes(R.array.upload_file_type).setItemCallback(new AlertDialogBuilder.ItemSelectListener() {

            @Override
            public void onItemSelected(int position) {
                Intent intent = new Intent(getActivity(), FileUploadActivity.class);

                intent.putExtra("mount_id", mountId);
                intent.putExtra("action_type", 3);
                intent.putExtra("path", currentPath2);
                intent.putExtra("org_id", orgId);

                // Menu positions 0 to 4 map to uploadType 1 to 5; any other position sends no
                // uploadType.
                switch (position) {
                    case 0:
                        intent.putExtra("uploadType", 1);
                        break;
                    case 1:
                        intent.putExtra("uploadType", 2);
                        break;
                    case 2:
                        intent.putExtra("uploadType", 3);
                        break;
                    case 3:
                        intent.putExtra("uploadType", 4);
                        break;
                    case 4:
                        intent.putExtra("uploadType", 5);
                        break;
                }

                startActivity(intent);
            }
        });
        dialogBuilder.build().show();
    }

    @Override
    public void onItemAction(final FileListAdapter listAdapter, View v, int position) {
        // A tap on a row or on the return view. Rows where isFolder() is true go up a level in
        // navigation mode and are ignored while selecting.
        final FileData data = (FileData) listAdapter.getItem(position);

        if (v.getId() == R.id.file_item_rl || v.getId() == R.id.file_list_return) {

            if (data.isFolder()) {
                if (editMode == MODE_NAVIGATION) navigateUp();
            } else if (editMode == MODE_SELECT) {
                // In select mode the item's shared flag serves as its checked state, and
                // checkedCount follows each toggle: checking two rows and then unchecking one
                // leaves 1, so the actions stay enabled.
                data.setShared(!data.isShared());
                adapter.notifyDataSetChanged();

                if (data.isShared()) checkedCount++;
                else checkedCount--;

                if (checkedCount > 0) {
                    deleteMenuItem.setEnabled(true);
                    moveMenuItem.setEnabled(true);
                    copyMenuItem.setEnabled(true);
                } else {
                    deleteMenuItem.setEnabled(false);
                    moveMenuItem.setEnabled(false);
                    copyMenuItem.setEnabled(false);
                }

                updateSelectAllState();
            } else {
                PropertyData property = data.getPropertyData();

                // Folders (dir 1) need read or preview permission. It is taken from the item's own
                // properties when the user's role is above 0 and the item carries them, and from
                // the mount otherwise.
                if (data.getDir() == 1) {
                    boolean hasPermission = mountRole > 0 && property != null ?
                            property.isRead() || property.isPreview() : mountProperty.isRead() || mountProperty.isPreview();
                    if (!hasPermission) {
                        DialogUtil.showNoRightTo(getString(R.string.view_this_folder));
                        return;
                    }

                    // The scroll position is pushed before opening, so coming back restores it.
                    pendingPositions.add(firstVisibleItem);
                    adapter.setStickyHighlight(false);
                    loadFolder(data.getDirPath(), data.getMountId());
                } else {
                    openFile(data, mountRole, mountProperty);
                }

            }

        } else if (v.getId() == R.id.file_item_drop_down_control_share) {
            // The share and more buttons in a row's drop-down use the mount's role and properties;
            // any other view goes to the base class.
            shareFile(data, mountRole, mountProperty, 0);

        } else if (v.getId() == R.id.file_item_drop_down_control_more) {
            showFileMenu(data, data.getMount().getEntId(), 0);

        } else {
            super.onItemAction(listAdapter, v, position);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_RECORD_AUDIO:
                // The audio upload runs off the main thread behind a progress dialog. On success
                // the queued uploads are flushed and the new file's path becomes the highlight
                // target, so after reloadData the list scrolls to the recording.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    DialogUtils2.showProgressDialog(getActivity(), getString(R.string.tip_is_preparing_for_uploading), null);
                    AsyncTask task = new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object[] params) {
                            return uploadAudio((Void[]) params);
                        }

                        @Override
                        protected void onPostExecute(Object aBoolean) {
                            onUploadDone((Boolean) aBoolean);
                        }

                        protected Boolean uploadAudio(Void... params) {
                            String audioPath = data.getStringExtra("extra_audio_path");
                            Uri uri = FileNameUtils.fromFile(new File(audioPath));
                            // currentPath2 is read when the background work runs, so the file goes
                            // to whichever folder is shown at that moment.
                            boolean result = FileSyncManager.getInstance().uploadFile(getActivity(), uri, mountId, currentPath2, false, 0L, "");
                            if (result) {
                                FileSyncManager.getInstance().uploadAllPendingFiles();
                            }
                            return result;
                        }

                        protected void onUploadDone(Boolean aBoolean) {
                            super.onPostExecute(aBoolean);
                            DialogUtils2.dismissProgressDialog(getActivity());
                            if (aBoolean) {
                                String audioPath = data.getStringExtra("extra_audio_path");
                                Uri uri = FileNameUtils.fromFile(new File(audioPath));
                                String fileName = FileNameUtils.getFileName(getActivity(), uri);
                                onPathChanged(currentPath2 + fileName);
                                reloadData();
                            }
                        }
                    };
                    task.execute(new Void[0]);
                }
                break;
            case REQUEST_CODE_TAKE_PHOTO:
               // Passes the captured image's file path, the mount and the current folder to the
               // confirm screen; nothing happens when no capturer was created.
               if (resultCode == Activity.RESULT_OK) {
                   if (photoCapturer != null) {
                       Intent intent = new Intent(getActivity(), PictureConfirmActivity.class);
                       ArrayList<String> pics = new ArrayList<>();
                       pics.add(AppInfo2.getPathFromUri(photoCapturer.getImageUri()));
                       intent.putExtra("pic_array_list", pics);
                       intent.putExtra("mount_id", mountId);
                       intent.putExtra("fullpath", currentPath2);
                       startActivity(intent);
                   }
               }
                break;
            case REQUEST_CODE_FILE_OPERATION:
                // After a file operation succeeds, selection ends and the folder reloads.
                if (resultCode == Activity.RESULT_OK) {
                    onSelectionChanged(MODE_NAVIGATION);
                    reloadData();
                }
                break;
            case REQUEST_CODE_FOLDER_SETTINGS:
                // A new library name updates the title, and the library list page is told to
                // refresh in either case.
                if (resultCode == Activity.RESULT_OK) {
                    String name = data.getStringExtra("name");
                    if (!TextUtils.isEmpty(name)) {
                        updateTitle(name);
                    }
                    LibraryFragment.sendLocalPageRefresh(getActivity(), false);
                }
                break;
        }
    }

    protected void showAddSheet() {
        // Adding needs a network; without one only a notice is shown.
        if (!AppInfo2.isNetworkAvailable()) {
            DialogUtil.showNetUnavailable();
            return;
        }
        new com.cocosw.bottomsheet.BottomSheet.Builder(getActivity())
                .title(R.string.add)
                .sheet(R.menu.menu_sheet_add)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == R.id.action_folder) {
                            showCreateFolderDialog();
                        } else if (which == R.id.action_file) {
                            showUploadTypeDialog();
                        } else if (which == R.id.action_photo) {
                            openCamera();
                        } else if (which == R.id.action_audio) {
                            startAudioRecord();
                        }
                    }
                })
                .grid()
                .show();
    }

    @Override
    public void reloadData() {
        // Skipped while selecting, because loadFolder would leave selection mode. dirty tells
        // onCacheLoaded to keep the scroll position instead of jumping to the top.
        if (adapter != null && editMode != MODE_SELECT) {
            dirty = true;
            loadFolder(currentPath2, mountId);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        addButton.setOnClickListener(this);
        returnView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.file_list_return) {
            navigateUp();
        } else if (id == R.id.filelist_add_btn) {
            // Write permission comes from the current folder's own properties when the user's role
            // is above 0 and they exist. Otherwise, or when the folder is not in the local store,
            // it comes from the mount.
            FileData data = FileSyncManager.getInstance().getFileByPath(currentPath2, mountId);
            boolean hasWrite = false;
            if (data != null) {
                PropertyData property = data.getPropertyData();
                hasWrite = mountRole > 0 && property != null ?
                        property.isWrite() : mountProperty.isWrite();
            } else {
                hasWrite = mountProperty.isWrite();
            }

            if (hasWrite) {
                showAddSheet();
            } else {
                DialogUtil.showNoRightTo(getString(R.string.add_file));
            }
        }
    }

    /**
     * The highlight target is kept in currentTitle through onPathChanged.
     */
    public String getFilterKeyword() {
        return currentTitle;
    }

    /**
     * Finds the first row whose full path equals the target; with no match nothing changes. With a
     * match, the target is cleared unless the screen was opened by redirect. If a scroll position
     * was saved on entering a subfolder, the newest one is popped and used; otherwise the list
     * scrolls to the matched row. For example, leaving 'docs/a/' with saved position 7 scrolls to
     * 7 and highlights 'docs/a/' with false as the flag.
     */
    public void restoreSelection(ArrayList<FileData> visibleFiles) {
        int index = 0;
        FileData fileData = null;
        while (index < visibleFiles.size()) {
            fileData = visibleFiles.get(index);
            if (fileData.getFullPath().equals(getFilterKeyword())) {
                break;
            }
            index++;
        }

        if (index < visibleFiles.size()) {
            if (!isRedirect) {
                onPathChanged("");
            }
            if (pendingPositions.size() > 0) {
                int lastIndex = pendingPositions.size() - 1;
                int position = pendingPositions.get(lastIndex);
                listView.setSelection(position);
                pendingPositions.remove(lastIndex);
                adapter.setHighlight(fileData.getFullPath(), false);
            } else {
                listView.setSelection(index);
                adapter.setHighlight(fileData.getFullPath(), isRedirect);
            }
        }
    }

    @Override
    public void onSelectionChanged(int newMode) {
        // Asking for the current mode again does nothing, so closing the action mode after a
        // cancel does not repeat the work.
        if (editMode == newMode) return;

        editMode = newMode;
        if (adapter != null) {
            if (editMode == MODE_SELECT) {
                // Entering selection starts from zero checked rows, opens the action mode and
                // hides the add button.
                checkedCount = 0;

                AppCompatActivity activity = (AppCompatActivity) getActivity();
                activity.startSupportActionMode(actionModeCallback);
                addButton.hide();
            } else {
                addButton.show();
            }

            // Leaving selection clears every check, and pull-to-refresh works only in navigation
            // mode.
            adapter.setCheckMode(editMode == MODE_SELECT);

            if (newMode == MODE_NAVIGATION) {
                adapter.deselectAll();
            }

            adapter.notifyDataSetChanged();

            refreshLayout.setEnabled(newMode == MODE_NAVIGATION);

            if (isInSelectionMode()) {
                setSelectionMode(true);
            }
        }
    }

    @Override
    public void onPathChanged(String p) {
        currentTitle = p;
    }

    @Override
    public boolean isAtRoot() {
        // Slashes are removed before the test, so both '' and '/' count as the root.
        return TextUtils.isEmpty(currentPath2.replace("/", ""));
    }

    @Override
    public void onPathLoaded(final String path2) {
        // A change report for the folder on screen triggers a reload; reports for other folders
        // are ignored.
        if (path2.equals(currentPath2)) {
            reloadData();
        }
    }

    @Override
    public void onLoaded(final ArrayList<FileData> files, final String p, final int mId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread. Results for a folder or mount other than the one now
                // requested are dropped, though the refresh spinner stops in every case.
                if (p.equals(currentPath2) && mountId == mId) {
                    // Outside the root a return row goes first, but only when the list is not
                    // empty.
                    if (!FileListFragment2.this.isAtRoot() && files.size() > 0) {
                        files.add(0, FileData.createFolder());
                    }

                    FileListFragment2.this.adapter.setFileList(files);
                    FileListFragment2.this.adapter.notifyDataSetChanged();
                    FileListFragment2.this.adapter.setShowExtraActions(isEmbedded);
                    FileListFragment2.this.emptyText.setText(R.string.empty_folder);
                    if (!FileListFragment2.this.isAtRoot()) {
                        FileListFragment2.this.folderEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        FileListFragment2.this.libraryEmptyView.setVisibility(View.VISIBLE);
                    }
                    // Once the target row is handled, the target is cleared so later reloads do
                    // not scroll again.
                    if (!TextUtils.isEmpty(getFilterKeyword())) {
                        restoreSelection(files);
                        onPathChanged("");
                    }
                }
                stopRefreshing();
            }
        });
    }

    @Override
    public void onCacheLoaded(final ArrayList<FileData> files) {
        // Cached listings are not checked against the current path, and the adapter is created on
        // first use. A pending target is restored; otherwise a fresh load scrolls to the top,
        // while a reload marked dirty keeps its place and clears the flag.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isAtRoot() && files.size() > 0) {
                    files.add(0, FileData.createFolder());
                }

                if (adapter == null) {
                    updateAdapter(files);
                } else {
                    adapter.setFileList(files);
                    adapter.notifyDataSetChanged();
                }

                adapter.setShowExtraActions(isEmbedded);
                needRefresh = true;
                if (!TextUtils.isEmpty(getFilterKeyword())) {
                    restoreSelection(files);
                } else if (!dirty) {
                    listView.setSelection(0);
                } else {
                    dirty = false;
                }
            }
        });

    }


    @Override
    protected void onMountUpdated(int mountId) {
        // Only an update to the mount on screen is applied; a mountId of 0 means none is set, so
        // every update is ignored.
        if (this.mountId > 0 && this.mountId == mountId) {
            setMountInfo(MountDataBaseManager.getInstance().getMount(mountId));
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    protected void onMountRemoved(int mountId) {
        // The screen closes when its mount is removed.
        if (this.mountId > 0 && this.mountId == mountId) {
            getActivity().finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Every branch still passes the item to the base class at the end.
        if (id == R.id.btn_menu_edit_mode) {
            onSelectionChanged(MODE_SELECT);
        } else if (id == R.id.btn_menu_sort) {
            new com.cocosw.bottomsheet.BottomSheet.Builder(getActivity(), R.style.BottomSheet_StyleDialog)
                    .title(R.string.popupmenu_sort)
                    .sheet(R.menu.menu_sheet_sort)
                    .listener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            // 0: by name, 1: by time, 2: by size
                            int mode = 0;
                            if (item == R.id.sort_name) {
                                mode = 0;
                            } else if (item == R.id.sort_time) {
                                mode = 1;
                            } else if (item == R.id.sort_size) {
                                mode = 2;
                            }

                            // The adapter gets the new order; only name order also reloads the
                            // folder.
                            adapter.setSortOrder(mode);

                            if (mode == 0) {
                                loadFolder(currentPath2, mountId);
                            }
                        }
                    })
                    .show();
        } else if (id == R.id.btn_menu_cancel) {
            onSelectionChanged(MODE_NAVIGATION);
        } else if (id == R.id.btn_menu_library_setting) {
            // 20: personal library
            if (mountType == 20) {
                Intent personalIntent = new Intent(getActivity(), LibPersonalActivity.class);
                personalIntent.putExtra("mount_id", mountId);
                startActivity(personalIntent);
            } else {
                Intent intent = new Intent(getActivity(), LibSettingActivity.class);
                intent.putExtra("mount_id", mountId);
                startActivityForResult(intent, REQUEST_CODE_FOLDER_SETTINGS);
            }

        } else if (id == R.id.btn_menu_search) {
            // Passes search_limits 1, along with the mount and organisation, to the search screen.
            Intent i = new Intent(getActivity(), SearchActivity.class);
            i.putExtra("mount_id", mountId);
            i.putExtra("org_id", orgId);
            i.putExtra("search_limits", 1);
            startActivity(i);
        } else if (id == R.id.btn_menu_view_discussion) {
            try {
                // Opens a discussion through an implicit intent with a custom action; when no app
                // handles it, a toast is shown instead.
                Intent intent = new Intent();
                intent.setAction("com.sellelor.uc.action.externalChat");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("extra_mount_id", mountId);
                intent.putExtra("extra_chat_from_type", 2);
                intent.putExtra("extra_chat_type", 4);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                DialogUtils2.showToast("externalChat not find");
            }
        } else if (id == R.id.btn_menu_return_to_root) {
            // Sends a JSON map with act 1 and the mount id through EventBus, asking listeners to
            // go back to the root, then closes this screen.
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("act", 1);
            paramsMap.put("mount_id", mountId);
            EventBus.getInstance().dispatch(new Gson().toJson(paramsMap), getActivity());
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
