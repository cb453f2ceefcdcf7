/*
 * Base for screens that list cloud files. Subclasses load data through the abstract
 * loadInitialData and reloadData. This class owns the list, the empty-state views, pull-to-refresh
 * and the thumbnail loader, and it answers loader and HTTP callbacks by posting UI changes to the
 * main thread. Row controls and menus lead to actions checked against file or mount rights: open,
 * cache, share, rename, move, copy, lock, favorite and delete. These call CloudApi asynchronously,
 * and several of them update local records through FileSyncManager before reloading on a 200
 * reply. initViews must run before any callback touches the views, so onActivityCreated calls it
 * first, then schedules the first load and registers a broadcast receiver that onDestroy
 * unregisters.
 */
package com.velvovik.cloud.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cocosw.bottomsheet.BottomSheet;
import com.velvovik.cloud.AppConstants;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.account.DialogUtil;
import com.velvovik.cloud.account.SessionFileUtil;
import com.velvovik.cloud.activitys.FileAttributeActivity;
import com.velvovik.cloud.activitys.FolderActivity;
import com.velvovik.cloud.activitys.HistoryActivity;
import com.velvovik.cloud.activitys.LinkSettingActivity;
import com.velvovik.cloud.activitys.PermissionSelectActivity;
import com.velvovik.cloud.adapter.CollectDialogAdapter;
import com.velvovik.cloud.adapter.FileListAdapter;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FileOperationData;
import com.velvovik.cloud.data.FolderInfoData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.database.DatabaseColumns;
import com.velvovik.cloud.net.BroadcastIntents;
import com.velvovik.cloud.net.FileActionHelper;
import com.velvovik.cloud.net.FileSyncManager;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.net.NetManager;
import com.velvovik.cloud.receivers.NetReceiver;
import com.velvovik.cloud.transfer.FileListLoader;
import com.velvovik.cloud.transfer.DownloadDialog;
import com.velvovik.cloud.views.AnimationView;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.data.BaseData;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.fragment.WaterMarkFragment;
import com.velvovik.library.imageutils.ImageUtils;
import com.velvovik.library.imageutils.ThumbnailLoader;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.DialogUtils2;
import com.velvovik.library.util.Logger2;
import com.velvovik.library.util.MenuTintUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the scroll, refresh, row-action, loader and HTTP callbacks itself, so the fragment is
 * passed as the listener to the refresh layout, the list, each adapter it builds and some CloudApi
 * calls; its own onResult handles the lock and favorite replies.
 */
public abstract class BaseFileListFragment extends WaterMarkFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener,
        FileListAdapter.OnItemActionListener, FileListLoader.LoadCallback, HttpEngine.ResultCallback {
    /**
     * Bound to the main looper so loader callbacks can touch views whatever thread delivers them;
     * onError, onNoNetwork and onTimeout post all their work here instead of running it inline.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * When true, opening a file previews it in place instead of opening the comment screen, the
     * discussion menu item is hidden and the contacts share item is removed.
     */
    protected boolean isEmbedded = false;//是否是嵌入式

    /**
     * Path of the folder on screen; the root is "" or a string of only slashes, which is exactly
     * what isAtRoot tests for.
     */
    protected String currentPath = "";

    protected String currentTitle;
    /**
     * Read by onCreateOptionsMenu: while true no menu is inflated. hideActions and showActions
     * flip it and invalidate the menu so the change shows at once.
     */
    protected boolean optionsMenuHidden;

    protected ThumbnailLoader imageLoader;
    protected FileListAdapter adapter;

    protected SwipeRefreshLayout refreshLayout;

    protected View returnView;
    protected View libraryEmptyView;
    protected View folderEmptyView;
    protected View collectEmptyView;
    protected View internetEmptyView;
    protected View internetFolderEmptyView;
    protected TextView emptyText;
    protected AnimationView addButton;
    protected ListView listView;

    /**
     * Checked in onResume together with the YKConfig wake-up flag; the adapter is redrawn only
     * when both are set.
     */
    protected boolean needRefresh = false;
    protected boolean dirty;

    protected int visibleCount;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Pauses thumbnail work during touch scrolling and flings so image work does not compete
        // with scrolling. The pause is applied only where hasHoneycomb holds, while the resume on
        // idle is unconditional.
        if (scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            if (ImageUtils.hasHoneycomb()) {
                imageLoader.setPauseWork(true);
            }
        } else {
            imageLoader.setPauseWork(false);
        }
    }

    /**
     * Last first-visible position reported by onScroll, kept for subclasses; nothing in this class
     * reads it.
     */
    protected int firstVisibleItem;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (this.firstVisibleItem != firstVisibleItem) {
            this.firstVisibleItem = firstVisibleItem;
        }
    }

    @Override
    public void onError(final int code, final String msg) {
        // Clears the list and hides the add button and menu only for codes in
        // AppConstants.errorCodes. For any other code the rows stay, and the message is shown both
        // as the empty text and as a toast.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stopRefreshing();
                if (AppConstants.errorCodes.contains(code)) {
                    hideActions();
                }
                emptyText.setText(msg);
                DialogUtils2.showToast(msg);
            }
        });
    }

    /**
     * 清空列表
     */
    private void hideActions() {
        // With no adapter yet nothing changes, not even the add button or the menu.
        if (adapter != null) {
            adapter.clearFileList();
            addButton.setVisibility(View.GONE);
            optionsMenuHidden = true;
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * 显示添加按钮和菜单
     */
    public void showActions() {
        addButton.setVisibility(View.VISIBLE);
        optionsMenuHidden = false;
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * 打开文件
     */
    protected void openFile(final FileData fileData, int entId, PropertyData mountPropertyData) {
        final PropertyData fileProperty = fileData.getPropertyData();

        boolean canPreview = false;
        boolean canView = false;

        // File-level rights decide only when entId is positive and the file carries its own
        // PropertyData; otherwise the mount's rights apply. Read wins over preview: with both
        // rights canView is set and canPreview stays false.
        if (entId > 0 && fileProperty != null) {
            if (fileProperty.isRead()) {
                canView = true;
            } else if (fileProperty.isPreview()) {
                canPreview = true;
            }

        } else {
            if (mountPropertyData.isRead()) {
                canView = true;
            } else if (mountPropertyData.isPreview()) {
                canPreview = true;
            }
        }

        // Outside embedded mode, either right leads to the comment screen. Embedded mode goes
        // straight to preview and passes canView on to it.
        if (canPreview || canView) {
            if (!isEmbedded) {
                openComment(getActivity(), fileData);
            } else {
                downloadAndOpen(fileData, canView);
            }
        } else {
            DialogUtil.showNoRightTo(getString(R.string.view_this_file));
        }
    }

    /**
     * 下载或打开文件
     */
    private void downloadAndOpen(FileData fileData, boolean canView) {
        FileActionHelper.getInstance().preview(getActivity(), fileData, canView, 1, 0, 0);
    }

    /**
     * 网络不可访问
     */
    @Override
    public void onNoNetwork() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                //如果是手动刷新的，则提示网络失败
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    DialogUtils2.showToastRes(R.string.tip_net_is_not_available);
                }

                stopRefreshing();
                emptyText.setText(getString(R.string.tip_net_is_not_available));

                // Shows the folder variant of the offline view away from the root and the
                // library-wide one at the root; the other variant is left as it was.
                if (!isAtRoot()) {
                    internetFolderEmptyView.setVisibility(View.VISIBLE);
                } else {
                    internetEmptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onTimeout() {
        // Unlike onError, a timeout always empties the list but leaves the add button and the menu
        // as they are.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stopRefreshing();
                if (null != adapter) {
                    adapter.clearFileList();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // The swipe gesture goes to the subclass's reloadData; in this class the spinner is ended
        // only by onError, onNoNetwork and onTimeout.
        reloadData();
    }

    /**
     * Created and registered in onActivityCreated and released in onDestroy;
     * unregisterFileReceiver nulls it so a second call does nothing.
     */
    private NetReceiver fileReceiver;

    private void registerFileReceiver() {
        IntentFilter intentFilter = new IntentFilter();

        // Listens for mount refresh, mount removal, file-style change and upload broadcasts; the
        // override below handles upload completion.
        intentFilter.addAction(BroadcastIntents.ACTION_FINISH_LIBRARY_BY_MOUNT_ID);
        intentFilter.addAction(BroadcastIntents.ACTION_REFRESH_LIBRARY_BY_MOUNT_ID);
        intentFilter.addAction(BroadcastIntents.ACTION_REFRESH_LIBRARY_FILE_STYLE);
        intentFilter.addAction(BroadcastIntents.ACTION_UPLOAD);

        fileReceiver = new NetReceiver() {
            @Override
            public void onUploadCompleteReceived(Intent intent) {
                super.onUploadCompleteReceived(intent);

                // -1 is the fallback when the intent carries no id. The query still runs, and the
                // moveToFirst check keeps an empty result from being read.
                long itemId = intent.getLongExtra("extra.id", -1L);

                Cursor cursor = NetManager.getInstance().queryItemCursor(itemId);

                if (cursor.moveToFirst()) {
                    // The folder of the uploaded file (server_path is the file's path), with a
                    // trailing "/": "a/b/c.txt" gives "a/b/". A file at the root gives "/", which
                    // is mapped to "" so the root is always passed as "".
                    String filePath = AppInfo2.formatPath(AppInfo2.getParentPath(cursor.getString(12))) + "/";
                    onPathLoaded(filePath.length() == 1 ? "" : filePath);
                }

                // Closed whether or not a row was found.
                cursor.close();
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                // mount_id defaults to 0 when the extra is missing, so subclasses receive 0 for a
                // broadcast without an id.
                if (intent.getAction().equals(BroadcastIntents.ACTION_REFRESH_LIBRARY_BY_MOUNT_ID)) {
                    onMountUpdated(intent.getIntExtra("mount_id", 0));
                } else if (intent.getAction().equals(BroadcastIntents.ACTION_FINISH_LIBRARY_BY_MOUNT_ID)) {
                    onMountRemoved(intent.getIntExtra("mount_id", 0));
                } else if (intent.getAction().equals(BroadcastIntents.ACTION_REFRESH_LIBRARY_FILE_STYLE)) {
                    if (listView != null && adapter != null) {
                        // Only redraws the existing rows in the new file style. Posting to the
                        // list view queues the redraw on the UI thread, and the null checks skip
                        // it before views or data exist.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        };

        // Registered on the activity, which is why unregisterFileReceiver also goes through
        // getActivity.
        getActivity().registerReceiver(fileReceiver, intentFilter);
    }

    private void unregisterFileReceiver() {
        if (fileReceiver != null) {
            getActivity().unregisterReceiver(fileReceiver);
            fileReceiver = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.filelist_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first, because the delayed load and the callbacks it triggers use
        // emptyText, listView, refreshLayout and the thumbnail loader.
        initViews();

        // This Handler is made on the main thread, so loadInitialData runs there 100 ms later,
        // after onActivityCreated has returned and the receiver is registered.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadInitialData();
            }
        }, 100);

        registerFileReceiver();
    }

    protected void initViews() {
        // Thumbnails are sized to list_item_image_size and cached under ".thumbnail/". Scrolling
        // pauses and resumes the loader, onPause and onResume toggle early exit, and onDestroy
        // closes its cache.
        imageLoader = new ThumbnailLoader(getActivity(),
                getResources().getDimensionPixelSize(R.dimen.list_item_image_size));
        imageLoader.addImageCache(getActivity(), ".thumbnail/");

        View rootView = getView();
        // Every empty-state variant starts hidden and the text shows the loading tip; the network
        // callbacks and subclasses reveal the right variant later.
        View emptyView = rootView.findViewById(R.id.empty_rl);
        returnView = emptyView.findViewById(R.id.file_list_return);
        returnView.setVisibility(View.GONE);
        libraryEmptyView = emptyView.findViewById(R.id.yk_library_empty_view_rl);
        libraryEmptyView.setVisibility(View.GONE);
        folderEmptyView = emptyView.findViewById(R.id.yk_folder_empty_view_rl);
        folderEmptyView.setVisibility(View.GONE);
        collectEmptyView = emptyView.findViewById(R.id.yk_collect_empty_view_rl);
        collectEmptyView.setVisibility(View.GONE);
        internetEmptyView = emptyView.findViewById(R.id.yk_internet_empty_view_rl);
        internetEmptyView.setVisibility(View.GONE);
        internetFolderEmptyView = emptyView.findViewById(R.id.yk_internet_folder_empty_view_rl);
        internetFolderEmptyView.setVisibility(View.GONE);
        emptyText = (TextView) emptyView.findViewById(R.id.empty);
        emptyText.setText(R.string.tip_is_loading);

        addButton = (AnimationView) rootView.findViewById(R.id.filelist_add_btn);
        listView = (ListView) rootView.findViewById(R.id.list);
        // The whole empty container shows whenever the list has no adapter or the adapter has no
        // rows.
        listView.setEmptyView(emptyView);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(this);
    }

    public void updateAdapter(ArrayList<FileData> fileDataList) {
        // Skipped while detached, since building the adapter needs getActivity. Each call builds a
        // fresh adapter on the list with this fragment as its action listener.
        if (!isAdded()) {
            return;
        }

        adapter = new FileListAdapter(getActivity(), fileDataList, listView, imageLoader, this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
    }

    public boolean isAtRoot() {
        // Slashes are stripped before the empty test, so "", "/" and "//" all count as root, while
        // "a/" does not.
        return TextUtils.isEmpty(currentPath.replace("/", ""));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflated only while the menu is not hidden, and the discussion item is hidden in
        // embedded mode; super runs either way.
        if (!optionsMenuHidden) {
            inflater.inflate(R.menu.menu_file_list, menu);
            MenuItem discussionItem = menu.findItem(R.id.btn_menu_view_discussion);
            discussionItem.setVisible(!isEmbedded);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (isInSelectionMode()) {
            setSelectionMode(true);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResult(int type, Object responseObj, int errorCode) {
        // errorCode 1 is reported as no network. Only types 118 and 120 dismiss progress and toast
        // in that case; the favorite replies end silently.
        if (errorCode == 1) {
            if (type == 118 || type == 120) {
                DialogUtils2.dismissProgress(getActivity());
                DialogUtils2.showToastRes(R.string.tip_net_is_not_available);
            }
            return;
        }

        // Lock toggle reply. On 200 the toast names the action just done, read from the lock value
        // before it flips. The lock then flips locally, for example 2 becomes 0 and 0 becomes 2,
        // is saved through FileSyncManager, and the rows redraw.
        if (type == 120) {
            DialogUtils2.dismissProgress(getActivity());
            if (responseObj != null) {
                BaseData data = (BaseData) responseObj;
                if (data.getCode() == 200) {
                    FileData fileData = (FileData) data.getObj();
                    DialogUtils2.showToast(String.format(getString(R.string.action_succuss), getString(fileData.getLock() > 0 ? R.string.unlock : R.string.lock)));
                    fileData.setLock(fileData.getLock() > 0 ? 0 : 2);
                    FileSyncManager.getInstance().setLock(fileData.getMountId(), fileData.getDirPath(), fileData.getLock());
                    if (null != adapter) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    String errorMsg = data.getErrorMsg();
                    DialogUtils2.showToast(errorMsg);
                }
            }
        } else if (type == 134) {
            if (responseObj != null) {
                BaseData resultData = (BaseData) responseObj;
                if (resultData.getCode() == 200) {
                    DialogUtils2.showToastRes(R.string.del_favorite);
                } else {
                    DialogUtils2.showToast(resultData.getErrorMsg());
                }
            } else {
                DialogUtils2.showToastRes(R.string.tip_connect_server_failed);
            }
        } else if (type == 133) {
            if (responseObj != null) {
                BaseData resultData = (BaseData) responseObj;
                if (resultData.getCode() == 200) {
                    DialogUtils2.showToastRes(R.string.add_favorite);
                } else {
                    DialogUtils2.showToast(resultData.getErrorMsg());
                }
            } else {
                DialogUtils2.showToastRes(R.string.tip_connect_server_failed);
            }
        }
    }

    /**
     * 重命名
     */
    private View positiveButton;
    /**
     * Held so the dialog's cancel button can stop an in-flight server rename or the local rename
     * that follows it.
     */
    private AsyncTask renameRequestTask;
    private AsyncTask renameLocalTask;

    protected void showRenameDialog(final FileData fileData) {
        // Refuses to open the dialog while offline, so no request can start without a network.
        if (!AppInfo2.isNetworkAvailable()) {
            DialogUtil.showNetUnavailable();
            return;
        }

        LayoutInflater factory = getActivity().getLayoutInflater();
        View contentView = factory.inflate(R.layout.alert_dialog_edit_with_check, null);
        final EditText editText = (EditText) contentView.findViewById(R.id.dialog_edit);
        final String originalName = fileData.getFileName();
        editText.setText(originalName);
        editText.setHint(R.string.dialog_rename_hint);
        final TextView checkText = (TextView) contentView.findViewById(R.id.dialog_check);
        final TextView doingText = (TextView) contentView.findViewById(R.id.dialog_doing);
        int dotIndex = fileData.getFileName().lastIndexOf(".");

        // Pre-selects the name without its extension so typing replaces only the base:
        // "report.pdf", with its dot at 6, selects "report". A leading dot, as in ".hidden", gives
        // index 0 and fails the > 0 test, so the whole name is selected, the same as for a name
        // with no dot.
        if (dotIndex > 0) {
            editText.setSelection(0, dotIndex);
        } else {
            editText.setSelection(0, fileData.getFileName().length());
        }

        // Auto-dismiss is off, so a name clash or a server error leaves the dialog open with its
        // message; each button path dismisses explicitly when it is done.
        final AlertDialogBuilder builder = AlertDialogBuilder.create(getActivity());
        builder.setTitleText(getString(R.string.rename))
                .setCustomView(contentView)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {

                    }
                })
                .setCancelableOutside(false)
                .setAutoDismiss(false)
                .setNegativeListener(new AlertDialogBuilder.ButtonListener() {
                    @Override
                    public void onButtonPressed(DialogInterface dialogInterface) {
                        // Stops whichever stage is still running, the server request or the local
                        // rename, before closing the dialog.
                        if (null != renameRequestTask) {
                            renameRequestTask.cancel(true);
                            renameRequestTask = null;
                        }

                        if (null != renameLocalTask) {
                            renameLocalTask.cancel(true);
                            renameLocalTask = null;
                        }
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveListener(new AlertDialogBuilder.ButtonListener() {
                    @Override
                    public void onButtonPressed(final DialogInterface dialog) {
                        doingText.setText(R.string.tip_is_renaming);
                        doingText.setVisibility(View.VISIBLE);
                        final String newName = editText.getText().toString();

                        // Names are compared exactly, case included, against every row of the
                        // current list. A clash keeps the dialog open with the same-name tip
                        // instead of sending a request.
                        for (FileData listData : adapter.getFileList()) {
                            if (listData.getFileName().equals(newName)) {
                                doingText.setVisibility(View.GONE);
                                checkText.setVisibility(View.VISIBLE);
                                checkText.setText(R.string.tip_same_file_name_exist);
                                return;
                            }
                        }

                        // Disabled while the request runs so the rename cannot be sent twice; the
                        // reply handler re-enables it on every outcome.
                        positiveButton.setEnabled(false);

                        // Target full path is the parent path plus the new name, with a trailing
                        // "/" for folders. With a parent of "docs/", renaming a folder to "new"
                        // gives "docs/new/" and a file to "b.txt" gives "docs/b.txt".
                        final String newPath = fileData.getParentPath() + newName + (fileData.getDir() == 1 ? "/" : "");
                        renameRequestTask = CloudApi.getInstance().renameFileAsync(fileData, newName, new HttpEngine.ResultCallback() {
                            @Override
                            public void onResult(int type, Object responseObj, int errorCode) {
                                positiveButton.setEnabled(true);

                                if (errorCode == 1) {
                                    doingText.setText(R.string.tip_net_is_not_available);
                                    return;
                                }

                                // Only type 12 replies are acted on, and the local copy is renamed
                                // only after the server answers 200; other codes show the server's
                                // message in the dialog.
                                if (type == 12) {
                                    if (responseObj != null) {
                                        FileOperationData fileOperationData = (FileOperationData) responseObj;
                                        if (fileOperationData.getCode() == 200) {
                                            // The local rename runs off the main thread.
                                            // Dismissing, telling the subclass the new path,
                                            // updating fileData and reloading all wait for
                                            // onPostExecute, so they happen only after renameFile2
                                            // has returned.
                                            renameLocalTask = new AsyncTask<Void, Void, Void>() {
                                                @Override
                                                protected Void doInBackground(Void... params) {
                                                    FileSyncManager.getInstance().renameFile2(fileData, newPath);
                                                    return null;
                                                }

                                                @Override
                                                protected void onPostExecute(Void aVoid) {
                                                    dialog.dismiss();
                                                    onPathChanged(newPath);
                                                    fileData.setFullPath(newPath);
                                                    fileData.setFileName(newName);
                                                    setSelectionMode(false);
                                                    reloadData();
                                                }
                                            }.execute();
                                        } else {
                                            String errorMsg = fileOperationData.getErrorMsg();
                                            doingText.setText(errorMsg);
                                        }
                                    } else {
                                        doingText.setText(R.string.tip_connect_server_failed);
                                    }
                                }
                            }
                        });
                    }
                });
        builder.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                MaterialDialog materialDialog = (MaterialDialog) dialogInterface;
                // The positive button can only be fetched once the dialog is shown. It starts
                // disabled and is enabled only by a text change that passes the checks below.
                positiveButton = materialDialog.getActionButton(DialogAction.POSITIVE);

                positiveButton.setEnabled(false);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Special names and special characters share one message and take
                        // precedence over the invalid-folder message; the check line stays visible
                        // while any of the three holds.
                        boolean isSpecialName = AppInfo2.isSpecialFileName(s.toString());
                        boolean isInvalidFolder = AppInfo2.isInvalidFolderName(s.toString());
                        boolean hasSameName = s.toString().toLowerCase().equals(originalName.toLowerCase());
                        boolean containSpecCharacter = AppInfo2.containsSpecialChar(s);
                        if (isSpecialName || containSpecCharacter) {
                            checkText.setText(R.string.tip_name_contain_special_char);
                        } else if (isInvalidFolder) {
                            checkText.setText(R.string.tip_name_invalid_folder_name);
                        }
                        checkText.setVisibility(isSpecialName || isInvalidFolder || containSpecCharacter ? View.VISIBLE : View.GONE);
                        // Confirm needs a non-blank name that passes every check and differs from
                        // the original even ignoring case. "a.txt" to "A.TXT" keeps it disabled,
                        // because hasSameName compares lower-cased strings.
                        boolean enableConfirm = !originalName.equals(s.toString()) && !isSpecialName && !containSpecCharacter && s.length() > 0 && !isInvalidFolder && !hasSameName && !TextUtils.isEmpty(s.toString().trim());
                        positiveButton.setEnabled(enableConfirm);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        });
        builder.build().show();

        // The keyboard is requested right after show so the pre-selected text can be typed over at
        // once.
        AppInfo2.showSoftKeyboard(getActivity(), editText);
    }

    private AsyncTask shareTask;

    /**
     * 显示分享连接的类型
     *
     * @param fileData
     * @param mountId
     */
    protected void showShareDialog(final FileData fileData, final int mountId) {
        if (!AppInfo2.isNetworkAvailable()) {
            DialogUtil.showNetUnavailable();
            return;
        }

        // Repeats the link-right check that shareFile makes: file PropertyData decides only with a
        // positive entId, otherwise the mount's. Without the right, entId 0 gets the paid-feature
        // tip and any other entId gets the no-right dialog.
        final CompareMount mount = fileData.getMount();
        int entId = mount.getEntId();
        PropertyData mountProperty = mount.getPropertyData();
        final String[] shareItems = getResources().getStringArray(R.array.filedetail_share_items);
        PropertyData property = fileData.getPropertyData();

        boolean canShare = false;

        if (entId > 0 && property != null) {
            if (property.isLink()) {
                canShare = true;
            }
        } else {
            if (mountProperty.isLink()) {
                canShare = true;
            }
        }

        if (!canShare) {
            if (entId == 0) {
                DialogUtils2.showToast(getString(R.string.need_pay_for_sharing_function));
            } else {
                DialogUtil.showNoRightTo(getString(R.string.share));
            }

            return;
        }

        // The contacts item first asks the server whether the file exists, and only on 200 hands
        // the file as JSON to an external activity found by action string. Every other item opens
        // LinkSettingActivity with the file, the mount rights and the ids.
        BottomSheet sheet = new BottomSheet.Builder(
                getActivity()).title(R.string.share).sheet(
                R.menu.menu_sheet_uc_share).listener( //
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == R.id.action_uc_contacts) {
                            try {
                                DialogUtils2.showProgress(getActivity(), getString(R.string.tip_is_handling), shareTask);

                                shareTask = CloudApi.getInstance().existFileAsync(fileData.getHash(), fileData.getMountId(), fileData.getDir(), new HttpEngine
                                        .ResultCallback() {
                                    @Override
                                    public void onResult(int type, Object responseObj, int errorCode) {
                                        DialogUtils2.dismissProgress(getActivity());

                                        if (errorCode == 1) {
                                            DialogUtils2.showToastRes(R.string.tip_net_is_not_available);
                                            return;
                                        }

                                        if (responseObj != null) {
                                            FolderInfoData resultData = (FolderInfoData) responseObj;
                                            if (resultData.getCode() == 200) {
                                                Intent intent = new Intent();
                                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                intent.setAction("com.sellelor.uc.action.cloudFileShare");
                                                intent.putExtra("extra_file_data", fileData.toJsonString());
                                                intent.putExtra("extra_select_from_type", 10);
                                                try {
                                                    startActivity(intent);
                                                } catch (ActivityNotFoundException ex) {
                                                    DialogUtils2.showToast("cloudFileShare Activity not find");
                                                }
                                            } else {
                                                String errorMsg = resultData.getErrorMsg();
                                                DialogUtils2.showToast(errorMsg);
                                            }
                                        } else {
                                            DialogUtils2.showToastRes(R.string.tip_connect_server_failed);
                                        }
                                    }
                                });
                            } catch (ActivityNotFoundException ex) {
                                DialogUtils2.showToast("cloudFileShare Activity not find");
                            }
                        } else {
                            int shareAction = 0;

                            // The activities item maps to action 2 and copy-link to 3. The title
                            // comes from filedetail_share_items at action - 1, so action 2 uses
                            // element 1 and action 3 uses element 2.
                            if (which == R.id.action_uc_ativities) {
                                shareAction = 2;
                            } else if (which == R.id.action_uc_copy_link) {
                                shareAction = 3;
                            }
                            String shareTitle = shareItems[shareAction - 1];
                            Intent intent = new Intent(getActivity(), LinkSettingActivity.class);
                            intent.putExtra("shareAction", shareAction);
                            intent.putExtra("shareTitle", shareTitle);
                            intent.putExtra("filedata", fileData);
                            intent.putExtra("mount_property_data", mount.getPropertyData());
                            intent.putExtra("org_id", mount.getOrgId());
                            intent.putExtra("ent_id", mount.getEntId());
                            startActivity(intent);
                        }
                    }
                }).grid().build();

        Menu menu = sheet.getMenu();

        // The contacts item is hidden for folders and in embedded mode, leaving only the
        // link-based items.
        if (fileData.getDir() == 1 || isEmbedded) {
            MenuItem item = menu.findItem(R.id.action_uc_contacts);
            item.setVisible(false);
        }

        sheet.show();
    }

    /**
     * 显示历史版本
     *
     * @param fileData
     */
    protected void openHistory(FileData fileData) {
        Intent intent = new Intent(getActivity(), HistoryActivity.class);
        intent.putExtra("filedata", fileData);
        startActivity(intent);
    }

    // 文件离线
    protected void openCacheMenu(final FileData fileData, int entId, PropertyData mountProperty) {
        boolean canView = false;
        final PropertyData fileProperty = fileData.getPropertyData();

        // Caching needs the read right, judged by file PropertyData when entId is positive and the
        // file has one, otherwise by the mount.
        if (entId > 0 && fileProperty != null) {
            if (fileProperty.isRead()) {
                canView = true;
            }
        } else if (mountProperty.isRead()) {
            canView = true;
        }

        if (!canView) {
            DialogUtil.showNoRightTo(getString(R.string.view_this_file));
            return;
        }
        // A cached copy, matched by hash, size and name, opens a sheet. Refresh deletes the local
        // file, marks it CACHING and downloads again. Cancel deletes it and marks it SYNCED.
        // Without a cached copy the download starts at once.
        if (SessionFileUtil.isFileCachedFor(fileData.getFileHash(), fileData.getFileSize(), fileData.getFileName())) {
            new BottomSheet.Builder(
                    getActivity()).title(R.string.cache).sheet(
                    R.menu.menu_sheet_cache).listener( //
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == R.id.cache_refresh) {
                                AppInfo2.deleteFile(SessionFileUtil.getLocalPath(fileData.getFileHash(), fileData.getFileName()));
                                FileSyncManager.getInstance().updateStatus(fileData, DatabaseColumns.SyncStatus.CACHING);
                                FileActionHelper.getInstance().download(getActivity(), fileData, AppConstants.typeLabels.get(0));
                            } else if (which == R.id.cache_cancel) {
                                AppInfo2.deleteFile(SessionFileUtil.getLocalPath(fileData.getFileHash(), fileData.getFileName()));
                                DialogUtils2.showToastRes(R.string.sheet_cache_cancel);

                                FileSyncManager.getInstance().updateStatus(fileData, DatabaseColumns.SyncStatus.SYNCED);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }).show();
        } else {
            FileSyncManager.getInstance().updateStatus(fileData, DatabaseColumns.SyncStatus.CACHING);
            FileActionHelper.getInstance().download(getActivity(), fileData, AppConstants.typeLabels.get(0));
        }

        // Redraws the rows right away, so the CACHING mark set by the uncached path shows. For a
        // cached file this runs as the sheet opens, before any choice is made.
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    // 分享文件
    protected void shareFile(FileData fileData, int entId, PropertyData mountProperty, int mountId) {
        boolean canShare = false;
        PropertyData fileProperty = fileData.getPropertyData();
        // Same link-right rule and messages as showShareDialog, which checks once more after this
        // passes.
        if (entId > 0 && fileProperty != null) {//判断文件级权限
            if (fileProperty.isLink()) {
                canShare = true;
            }

        } else {
            if (mountProperty.isLink()) {
                canShare = true;
            }
        }

        if (!canShare) {
            if (entId == 0) {
                DialogUtils2.showToast(getString(R.string.need_pay_for_sharing_function));
            } else {
                DialogUtil.showNoRightTo(getString(R.string.share));
            }

            return;
        }

        showShareDialog(fileData, mountId);
    }

    /**
     * 文件长按的弹出窗口
     * Popup a dialog for file's attribution
     */
    protected void showFileMenu(final FileData fileData, final int entId, final int favorId) {
        BottomSheet.Builder sheetBuilder = new BottomSheet.Builder(getActivity())
                .sheet(R.menu.menu_sheet_file);
        Menu menu = sheetBuilder.build().getMenu();
        MenuTintUtils.tintMenu(getActivity(), menu, R.color.theme_main_color);

        // Files hide the permissions item and label the lock item unlock or lock from the current
        // lock value. Folders keep permissions only with a positive entId and hide send,
        // attribute, history and lock.
        if (fileData.getDir() != 1) {
            sheetBuilder.title(R.string.popupmenu_upload);
            menu.findItem(R.id.action_permissions).setVisible(false);
            if (fileData.getLock() > 0) {
                menu.findItem(R.id.action_lock).setTitle(R.string.unlock);
            } else {
                menu.findItem(R.id.action_lock).setTitle(R.string.lock);
            }
        } else {
            sheetBuilder.title(R.string.popupmenu_new_folder);
            if (entId == 0) {
                menu.findItem(R.id.action_permissions).setVisible(false);
            }
            menu.findItem(R.id.action_send).setVisible(false);
            menu.findItem(R.id.action_attribute).setVisible(false);
            menu.findItem(R.id.action_history).setVisible(false);
            menu.findItem(R.id.action_lock).setVisible(false);
        }

        // Delete is hidden for folders as well, so in this sheet only files offer it.
        if (fileData.getDir() == 1) {
            menu.findItem(R.id.action_delete).setVisible(false);
        }

        // favorId > 0 marks the file as already in a favorite list, and the item then cancels that
        // favorite instead of opening the picker.
        if (favorId > 0) {
            menu.findItem(R.id.action_favor).setTitle(R.string.yk_menu_cancel_collection);
        } else {
            menu.findItem(R.id.action_favor).setTitle(R.string.collect);
        }

        sheetBuilder.build().show();
        sheetBuilder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CompareMount mount = fileData.getMount();
                PropertyData mountProperty = mount.getPropertyData();
                int mountEntId = mount.getEntId();
                PropertyData fileProperty = fileData.getPropertyData();
                // Rights here use the mount's own entId rather than the entId argument. File
                // PropertyData decides when that id is positive and the file has one; otherwise
                // the mount's rights apply.
                boolean useFileProperty = mountEntId > 0 && fileProperty != null;

                if (which == R.id.action_move) {
                    boolean canMove = false;
                    // Move needs the delete right. A file whose PropertyData names a collection
                    // type cannot be moved at all, whatever its rights.
                    if (useFileProperty) {
                        if (!TextUtils.isEmpty(fileProperty.getCollectionType())) {
                            DialogUtils2.showToastRes(R.string.tip_collection_folder_can_not_move);
                            return;
                        }
                        if (fileProperty.isDelete()) {
                            canMove = true;
                        }
                    } else if (mountProperty.isDelete()) {
                        canMove = true;
                    }

                    if (canMove) {
                        ArrayList<FileData> list = new ArrayList<>();
                        list.add(fileData);
                        // moveOrCopy treats action 1 as move and 2 as copy, and the current parent
                        // path is sent as the origin.
                        moveOrCopy(1, list, fileData.getMountId(), fileData.getParentPath());
                    } else {
                        DialogUtil.showNoRightTo(getString(R.string.move));
                    }
                } else if (which == R.id.action_copy) {
                    if (useFileProperty ? fileProperty.isRead() : mountProperty.isRead()) {
                        ArrayList<FileData> list = new ArrayList<>();
                        list.add(fileData);
                        moveOrCopy(2, list, fileData.getMountId(), fileData.getParentPath());
                    } else {
                        DialogUtil.showNoRightTo(getString(R.string.copy));
                    }
                } else if (which == R.id.action_rename) {
                    if (useFileProperty ? fileProperty.isWrite() : mountProperty.isWrite()) {
                        showRenameDialog(fileData);
                    } else {
                        DialogUtil.showNoRightTo(getString(R.string.rename));
                    }
                } else if (which == R.id.action_send) {
                    if (!(useFileProperty ? fileProperty.isRead() : mountProperty.isRead())) {
                        DialogUtils2.showToastRes(R.string.tip_you_need_to_have_download_permission);
                        return;
                    }
                    DownloadDialog.getInstance().show(getActivity(), fileData, 2, AppConstants.typeLabels.get(0));
                } else if (which == R.id.action_history) {
                    if (!(useFileProperty ? fileProperty.isHistory() : mountProperty.isHistory())) {
                        DialogUtil.showNoRightTo(getString(R.string.view_history));
                        return;
                    }
                    openHistory(fileData);
                } else if (which == R.id.action_lock) {
                    // Any nonzero lock may be released, while locking needs write; the reply
                    // arrives in this fragment's onResult.
                    boolean canLock = useFileProperty
                            ? fileData.getLock() != 0 || fileProperty.isWrite()
                            : fileData.getLock() != 0 || mountProperty.isWrite();
                    if (!canLock) {
                        DialogUtil.showNoRightTo(getString(R.string.lock));
                        return;
                    }
                    DialogUtils2.showProgress(getActivity(), getString(R.string.sending), lockTask);
                    lockTask = CloudApi.getInstance().lockFileAsync(fileData.getDirPath(), fileData.getMountId(), fileData, BaseFileListFragment.this);
                } else if (which == R.id.action_attribute) {
                    Intent intent = new Intent(getActivity(), FileAttributeActivity.class);
                    intent.putExtra("filedata", fileData);
                    startActivity(intent);
                } else if (which == R.id.action_permissions) {
                    Intent intent = new Intent(getActivity(), PermissionSelectActivity.class);
                    intent.putExtra("mount_id", mount.getMountId());
                    intent.putExtra("filedata", fileData);
                    startActivity(intent);
                } else if (which == R.id.action_delete) {
                    if (!(useFileProperty ? fileProperty.isDelete() : mountProperty.isDelete())) {
                        DialogUtil.showNoRightTo(getString(R.string.delete));
                        return;
                    }
                    ArrayList<FileData> list = new ArrayList<>();
                    list.add(fileData);
                    deleteFiles(list, mount.getMountId());
                } else if (which == R.id.action_favor) {
                    // With a favorId the file is removed from that favorite at once. Otherwise
                    // removeFavorDialog fetches the file's current favorites and opens the picker.
                    if (favorId > 0) {
                        cancelFavorite(fileData, favorId);
                    } else {
                        removeFavorDialog(fileData);
                    }
                }
            }
        });
    }

    /**
     * 打开添加收藏的列表
     *
     * @param fileData
     */
    protected void removeFavorDialog(final FileData fileData) {
        DialogUtils2.showProgress(getActivity(), getString(R.string.favorite_dialog), favorInfoTask);


        // Fetches the file info off the main thread. A null result shows the connection-failed
        // tip; otherwise the file's favorite ids go to showFavorPicker.
        favorInfoTask = new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... voids) {
                return loadFavorInfo(voids);
            }

            protected Object loadFavorInfo(Void... voids) {
                FileData data = CloudApi.getInstance().getFileInfo(fileData.getDirPath(), fileData.getMountId(), "");
                return data;
            }

            @Override
            protected void onPostExecute(Object favorIds) {
                super.onPostExecute(favorIds);
                DialogUtils2.dismissProgress(getActivity());
                if (null != favorIds) {
                    FileData favorIdsData = (FileData) favorIds;
                    int[] favorIdInt = favorIdsData.getFavorites();
                    showFavorPicker(fileData, favorIdInt);
                } else {
                    DialogUtils2.showToastRes(R.string.tip_connect_server_failed);
                }
            }
        }.execute();
    }

    protected AsyncTask favorInfoTask;

    /**
     * 显示收藏内容
     *
     * @param fileData
     * @param favorIds 收藏id
     */
    protected void showFavorPicker(final FileData fileData, final int[] favorIds) {
        if (!AppInfo2.isNetworkAvailable()) {
            DialogUtil.showNetUnavailable();
            return;
        }

        // Names come from the account info. The two arrays hold six colors, normal and selected,
        // in the same order, and are handed to the adapter along with the file's favorIds.
        final ArrayList<String> favorNameList = CloudApi.getInstance().getAccountInfo().getFavourList();
        final int[] favorrFlags = {R.drawable.circle_orange,
                R.drawable.circle_yellow, R.drawable.circle_red,
                R.drawable.circle_green, R.drawable.circle_blue,
                R.drawable.circle_purple};
        final int[] selectFlags = {R.drawable.circle_orange_selected,
                R.drawable.circle_yellow_selected,
                R.drawable.circle_red_selected, R.drawable.circle_green_selected,
                R.drawable.circle_blue_selected, R.drawable.circle_purple_selected};
        View favorLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_list, null);
        ListView favorList = (ListView) favorLayout.findViewById(R.id.dialog_list);
        CollectDialogAdapter adapter = new CollectDialogAdapter(getActivity(), favorNameList, favorrFlags, selectFlags, favorIds);
        favorList.setAdapter(adapter);

        final AlertDialogBuilder builder = AlertDialogBuilder.create(getActivity())
                .setContentRes(R.string.lib_menu_favorite)
                .setCustomView(favorLayout);
        builder.build().show();
        favorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A list position maps to a favorite id by adding 1, so position 0 is id 1. A tap
                // toggles: an id already in favorIds is removed and any other is added, the dialog
                // closes either way, and replies reach onResult.
                int favorId = position + 1;
                boolean containId = false;
                for (int i = 0; i < favorIds.length; i++) {
                    if (favorIds[i] == favorId) {
                        containId = true;
                        break;
                    }
                }

                if (containId) {
                    removeFavorTask = CloudApi.getInstance().deleteFavoriteAsync(BaseFileListFragment.this, fileData.getMountId(), fileData.getDirPath(), favorId);
                    builder.getDialog().dismiss();
                } else {
                    addFavorTask = CloudApi.getInstance().addFavoriteAsync(BaseFileListFragment.this, fileData.getMountId(), fileData.getDirPath(), favorId);
                    builder.getDialog().dismiss();
                }
            }
        });
    }

    protected void cancelFavorite(FileData fileData, int favorId) {
        removeFavorTask = CloudApi.getInstance().deleteFavoriteAsync(BaseFileListFragment.this, fileData.getMountId(), fileData.getDirPath(), favorId);
    }

    protected void deleteFiles(ArrayList<FileData> lists, int mountId) {
        // Used by the menu and row actions, which have no ActionMode to finish.
        confirmDelete(lists, null, mountId);
    }

    private AsyncTask deleteTask;

    protected void confirmDelete(final ArrayList<FileData> lists, final ActionMode mode, final int mountId) {

        if (!AppInfo2.isNetworkAvailable()) {
            DialogUtil.showNetUnavailable();
            return;
        }
        // Dismissing this dialog for any reason finishes the given ActionMode, if any, and reports
        // zero selected; the delete request starts only from the positive button.
        AlertDialogBuilder builder = AlertDialogBuilder.create(getActivity());
        builder.setTitleText(getString(R.string.app_name))
                .setContentText(getString(R.string.tip_confirm_to_delete_selected))
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (null != mode) {
                            mode.finish();
                        }

                        onSelectionChanged(0);
                    }
                })
                .setNegativeListener(null)
                .setPositiveListener(new AlertDialogBuilder.ButtonListener() {
                    @Override
                    public void onButtonPressed(final DialogInterface dialogInterface) {
                        DialogUtils2.showProgress(getActivity(), getString(R.string.tip_is_deleting), deleteTask);

                        deleteTask = CloudApi.getInstance().deleteFilesAsync(
                                mountId, lists, new HttpEngine.ResultCallback() {
                                    @Override
                                    public void onResult(int type, Object responseObj, int errorCode) {
                                        DialogUtils2.dismissProgress(getActivity());

                                        if (errorCode == 1) {
                                            DialogUtils2.showToastRes(R.string.tip_net_is_not_available);
                                            return;
                                        }

                                        // Only type 34 replies are acted on. On 200 each local
                                        // record is deleted in the background, and the dialog is
                                        // closed, the selection cleared and the list reloaded only
                                        // after all of them are gone.
                                        if (type == 34) {
                                            if (responseObj != null) {
                                                final BaseData resultData = (BaseData) responseObj;
                                                if (resultData.getCode() == 200) {
                                                    new AsyncTask<Void, Void, Void>() {
                                                        @Override
                                                        protected Void doInBackground(Void... params) {
                                                            int deleteFilesCount = lists.size();
                                                            for (int i = 0; i < deleteFilesCount; i++) {
                                                                FileData fileData = lists.get(i);
                                                                FileSyncManager.getInstance().deleteFile2(fileData);
                                                            }
                                                            return null;
                                                        }

                                                        @Override
                                                        protected void onPostExecute(Void aVoid) {
                                                            dialogInterface.dismiss();
                                                            setSelectionMode(false);
                                                            onSelectionChanged(0);
                                                            reloadData();
                                                        }
                                                    }.execute();
                                                } else {
                                                    String errorMsg = resultData.getErrorMsg();
                                                    DialogUtils2.showToast(errorMsg);
                                                }
                                            } else {
                                                DialogUtils2.showToastRes(R.string.tip_connect_server_failed);
                                            }
                                        }
                                    }
                                });
                    }
                });
        builder.build().show();
    }

    /**
     * Hook for subclasses that show a selection count; it does nothing here.
     */
    protected void onSelectionChanged(int count) {

    }

    protected void moveOrCopy(int action, ArrayList<FileData> lists, int mountId,
                              String originPath) {
        if (!AppInfo2.isNetworkAvailable()) {
            DialogUtil.showNetUnavailable();
            return;
        }

        int entId;
        PropertyData propertyData;
        MountDataBaseManager managerInstance = MountDataBaseManager.getInstance();
        // Reads the mount's library name, rights and entId from MountDataBaseManager to fill
        // FolderActivity's extras. Action 1 sends "move" and any other value "copy", and the
        // activity starts for a result with request code 1013.
        CompareMount compareMount = managerInstance.getMount(mountId);
        entId = compareMount.getEntId();
        propertyData = compareMount.getPropertyData();
        String name = compareMount.getLibraryName();
        Intent intent = new Intent(getActivity(), FolderActivity.class);
        intent.putExtra("folder_action", (action == 1) ? "move"
                : "copy");
        intent.putExtra("name", name);
        intent.putExtra("originPath", originPath);
        intent.putExtra("mount_id", mountId);
        intent.putExtra("mount_property_data", propertyData);
        intent.putExtra("ent_id", entId);

        intent.putExtra("filedatas", lists);
        startActivityForResult(intent, 1013);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != imageLoader) {
            // Makes pending thumbnail work exit early while the fragment is paused; onResume lifts
            // this.
            imageLoader.setExitTasksEarly(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != imageLoader) {
            imageLoader.setExitTasksEarly(false);
        }

        // The list redraws only when the wake-up flag and needRefresh are both set. The flag is
        // cleared whenever it was set, even if nothing redrew.
        if (YKConfig.isListRefreshWhenWakeUp(getActivity())) {
            if (this.needRefresh) {
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                    Logger2.log("notifyDataSetChanged when wake up");
                }
            }

            YKConfig.setListRefreshWhenWakeUp(getActivity(), false);
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered first; then the delete and favorite tasks are cancelled and
        // the thumbnail cache is closed and dropped.
        unregisterFileReceiver();
        super.onDestroy();
        if (deleteTask != null) {
            deleteTask.cancel(true);
            deleteTask = null;
        }
        if (null != imageLoader) {
            imageLoader.closeCache();
            imageLoader = null;
        }

        if (null != addFavorTask) {
            addFavorTask.cancel(true);
            addFavorTask = null;
        }

        if (null != removeFavorTask) {
            removeFavorTask.cancel(true);
            removeFavorTask = null;
        }

        if (null != favorInfoTask) {
            favorInfoTask.cancel(true);
            favorInfoTask = null;
        }
    }

    protected AsyncTask addFavorTask;
    protected AsyncTask removeFavorTask;

    private AsyncTask lockTask;

    protected void updateTitle(String title) {
        // Ignores null titles and calls made while detached, when getActivity would be null.
        if (title == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        getActivity().setTitle(title);
    }

    /**
     * Given the new full path after a rename succeeds, before fileData is updated and the list
     * reloads.
     */
    protected abstract void onPathChanged(String path);

    /**
     * 返回此界面后，重新刷新资源列表
     */
    public void refreshAfterResult() {
        // Called from onActivityResult for request 1204 with an OK result; it just reloads.
        reloadData();
    }

    public abstract void reloadData();

    protected abstract void onMountUpdated(int mountId);

    /**
     * Receives the folder of a finished upload, with "" for the root. It is empty here, so only
     * subclasses that override it react to uploads.
     */
    protected void onPathLoaded(String filePath) {
    }

    public abstract void loadInitialData();

    protected abstract void onMountRemoved(int mountId);

    /**
     * 停止刷新
     */
    public void stopRefreshing() {
        // The refreshing check makes this a no-op when no spinner is showing.
        if (null != refreshLayout && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * 是否处于多选状态
     */
    public boolean isInSelectionMode() {
        // False while no adapter exists yet.
        return adapter != null && adapter.isCheckMode();
    }

    /**
     * 设置多选状态
     *
     * @param selectionMode 是否多选
     */
    public void setSelectionMode(boolean selectionMode) {
        if (adapter != null) {
            adapter.setCheckMode(selectionMode);
        }
    }

    @Override
    public void onItemAction(FileListAdapter adapter, View v, int position) {
        // Routes row controls by view id: discuss opens comments, cache runs the cache flow and
        // leaves selection mode, attr opens attributes, and delete checks the delete right before
        // asking for confirmation.
        FileData fileData = (FileData) adapter.getItem(position);

        if (v.getId() == R.id.file_item_drop_down_control_discuss) {
            openComment(getActivity(), fileData);

        } else if (v.getId() == R.id.file_item_drop_down_control_cache) {
            CompareMount compareMount = fileData.getMount();
            PropertyData property = compareMount.getPropertyData();
            openCacheMenu(fileData, compareMount.getEntId(), property);

            setSelectionMode(false);


        } else if (v.getId() == R.id.file_item_drop_down_control_cache) {
            CompareMount compareMount = fileData.getMount();
            PropertyData property = compareMount.getPropertyData();
            openCacheMenu(fileData, compareMount.getEntId(), property);


        } else if (v.getId() == R.id.file_item_drop_down_control_attr) {
            Intent intent = new Intent(getActivity(), FileAttributeActivity.class);
            intent.putExtra("filedata", fileData);
            startActivity(intent);

        } else if (v.getId() == R.id.file_item_drop_down_control_delete) {
            CompareMount compareMount = fileData.getMount();
            PropertyData property = compareMount.getPropertyData();
            int entId = compareMount.getEntId();
            PropertyData fileProperty = fileData.getPropertyData();

            boolean canDelete = false;
            // Same rights rule as elsewhere: file PropertyData when entId is positive and present,
            // otherwise the mount's.
            if (entId > 0 && fileProperty != null) {
                if (fileProperty.isDelete()) {
                    canDelete = true;
                }
            } else {
                if (property.isDelete()) {
                    canDelete = true;
                }
            }

            if (!canDelete) {
                DialogUtil.showNoRightTo(getString(R.string.delete));
                return;
            }


            ArrayList<FileData> list = new ArrayList<>();
            list.add(fileData);
            deleteFiles(list, compareMount.getMountId());

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 1204 with RESULT_OK, whose value is -1, triggers a reload.
        if (requestCode == 1204 && resultCode == -1) {
            refreshAfterResult();
        }
    }

    /**
     * 打开文件评论界面
     *
     * @param activity Activity
     * @param fileData 文件数据
     */
    protected void openComment(Context activity, FileData fileData) {
        try {
            Intent commentIntent = new Intent();
            commentIntent.addCategory(Intent.CATEGORY_DEFAULT);
            commentIntent.setAction("com.sellelor.uc.action.fileComment");

            HashMap<String, Object> extraData = new HashMap<>();
            // The file goes as JSON with check_permission set to 1, along with file type 2. The
            // target is found by action string, and a missing handler yields a toast instead of a
            // crash.
            extraData.put("check_permission", 1);

            commentIntent.putExtra("extra_file_data", fileData.toJsonWithExtras(extraData));
            commentIntent.putExtra("extra_comment_file_type", 2);
            activity.startActivity(commentIntent);
        } catch (ActivityNotFoundException ex) {
            DialogUtils2.showToast("file comment Activity not find");
        }
    }
}
