/*
 * Shows one task's attachments in a paged pull-to-refresh list and lets the user add, upload,
 * send, preview and delete them. List loads, inserts and deletes go to the attach DAO, and their
 * results come back later to this activity's callback methods, where each reply is matched to its
 * request by a call id kept in a field. A picked file travels from the add menu through
 * onActivityResult to insertAttach; onAttachGet then either sends a cloud file at once or uploads
 * a local one first. The send result passes through onNotifyMark and onNotifyClear, which find the
 * row again through two maps keyed by call id and notify uid.
 */
package com.sellelor.tasksdk.ui.task;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.content.pm.PackageManager;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;

import com.sellelor.base.activity.SlidingBaseActivity;
import com.sellelor.base.file.FileTransportManager;
import com.sellelor.base.file.UploadCallBack;
import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.local.FileUtils2;
import com.sellelor.base.local.LocalFileUtil;
import com.sellelor.base.local.MediaFile;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.DialogHelper;
import com.sellelor.base.util.ToastUtils;
import com.sellelor.base.widget.DialogMenuAdapter;
import com.sellelor.external.pulltorefresh.library.PullToRefreshBase;
import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.tbruyelle.rxpermissions2.Permission;
import com.sellelor.external.swipe.listview.SwipeMenu;
import com.sellelor.external.swipe.listview.SwipeMenuListView;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.UCExtAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.ui.ErrorHandler;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.callback.AttachCallbacks;
import com.sellelor.tasksdk.core.callback.NotifyCallbacks;
import com.sellelor.tasksdk.core.entity.Attach;
import com.sellelor.tasksdk.core.entity.Notify;
import com.sellelor.tasksdk.core.entity.User;
import com.sellelor.tasksdk.core.entity.content.FileContent;
import com.sellelor.tasksdk.core.entity.internal.AttachInternal;
import com.sellelor.tasksdk.util.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务-附件界面
 */
public class TaskFileListActivity extends SlidingBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, UploadCallBack,
        TaskAttachAdapter.SwipeCheck, AttachCallbacks.AllAttachCallbacks, NotifyCallbacks.NotifyActionCallback,
        TaskAttachAdapter.ItemButtonListener {

    private final String logTag = TaskFileListActivity.class.getSimpleName();

    private Context context;

    /**
     * Bundle keys shared by onSaveInstanceState, which writes them, and onRestoreInstanceState,
     * which reads them back.
     */
    private final String pageKey = "page";
    private final String dataListKey = "data_list";
    private final String taskIdKey = "task_id";

    /**
     * Values for loadMode, which tells handleListResult whether a list reply should replace the
     * rows or append to them.
     */
    private final int MODE_INITIAL = 1;
    private final int MODE_REFRESH = 2;
    private final int MODE_LOAD_MORE = 3;

    ImageView backButton;
    TextView titleView;

    ViewGroup emptyView;

    private PullToRefreshListView refreshListView;
    private SwipeMenuListView listView;
    private TaskAttachAdapter fileAdapter;

    /**
     * Task uid taken from the intent extra and passed to every DAO call that loads, sends or hides
     * content for this task.
     */
    private String taskUid;
    private boolean readOnly;
    /**
     * Path of the photo file the camera should write; it is set just before the capture intent
     * starts and checked for existence in onActivityResult for request 258.
     */
    private String capturePath;

    private View addButton;

    /**
     * Maps a notify uid to an attach uid. onNotifyMark fills it and onNotifyClear reads it to find
     * the row whose send finished.
     */
    private Map<String, String> pendingNotifyKeys = new HashMap<String, String>();
    /**
     * Maps the call id returned by updateContent to the uid of the attach being sent, so
     * onNotifyMark can tell which row a reply belongs to.
     */
    private Map<Integer, String> callIdToUid = new HashMap<Integer, String>();

    /**
     * Last page merged into the list; a pull-up asks for currentPage + 1, and only a non-empty
     * answer moves it forward.
     */
    private int currentPage = 1;
    private int pageSize = 10;
    /**
     * Id of the newest list request. Replies carrying an older id are dropped. If the user pulls
     * down and then pulls up before the first reply arrives, only the pull-up reply is used, under
     * MODE_LOAD_MORE.
     */
    private int listCallId;
    /**
     * Id of the newest delete request; onAttachUrlLoad ignores replies with any other id.
     */
    private int deleteCallId;
    private int loadMode;

    /**
     * Both stay false when there is no current user, so the add menu then offers no choices.
     */
    private boolean cloudPermitted = false;
    private boolean sendPermitted = false;

    RelativeLayout loadingArea;
    AnimationDrawable loadingAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initViews finds the views that initData touches, initData creates
        // fileAdapter and sets readOnly, and bindListeners then reads both.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_task_file_list);

        context = this;

        initViews();
        initData();
        bindListeners();
        registerListeners();

        AppLog.info(logTag, "onCreate");
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        titleView = (TextView) findViewById(R.id.common_title_tv);
        titleView.setText(getString(R.string.ts_task_filelist_title));
        addButton = findViewById(R.id.ts_common_global_add_btn);

        refreshListView = (PullToRefreshListView) findViewById(R.id.ts_common_list_view);
        // The pull-to-refresh widget wraps the real list; rows, adapter and swipe menus all live
        // on this inner SwipeMenuListView.
        listView = (SwipeMenuListView) refreshListView.getRefreshableView();

        // Inflated without a parent and attached only after the first list reply, so the empty
        // placeholder does not show while page 1 is still loading.
        emptyView = (ViewGroup) getLayoutInflater().inflate(R.layout.ts_filelist_empty, null);
        loadingArea = (RelativeLayout) findViewById(R.id.common_loading_area);
        ImageView progress = (ImageView) loadingArea.findViewById(R.id.common_progress_bar);
        // The progress image's background must be an AnimationDrawable, or this cast throws.
        loadingAnimation = (AnimationDrawable) progress.getBackground();

        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * Runs after onCreate, so fileAdapter already exists, and initData's page-1 request is already
     * pending when the saved rows are appended here.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey(taskIdKey)) {
            taskUid = savedInstanceState.getString(taskIdKey);
        }

        if (savedInstanceState.containsKey(pageKey)) {
            currentPage = savedInstanceState.getInt(pageKey);
        }

        if (savedInstanceState.containsKey(dataListKey)) {
            ArrayList<Attach> dataList = savedInstanceState.getParcelableArrayList(dataListKey);
            if (dataList != null) {
                fileAdapter.addAll(dataList);
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Reads the task and read-only flag from the intent, sets up the adapter and permissions, and
     * starts the first page load.
     */
    private void initData() {
        taskUid = getIntent().getStringExtra("extra_task_uid");
        readOnly = getIntent().getBooleanExtra("extra_read_only", false);

        User user = UserSession.getInstance().getUser();
        // With a user who has neither the send nor the cloud permission, the screen is forced
        // read-only. With no user at all, the intent's flag is kept as it is.
        if (user != null && !user.hasSendFilePermission() && !user.hasYunkuPermission()) {
            readOnly = true;
        }

        if (readOnly) {
            addButton.setVisibility(View.GONE);
        }

        // The adapter reports item button taps (stop and redo upload) back to this activity.
        fileAdapter = new TaskAttachAdapter(context, R.layout.ts_task_file_item, false);
        fileAdapter.setItemButtonListener(this);
        listView.setAdapter(fileAdapter);

        User curUser = UserSession.getInstance().getUser();
        if (curUser != null) {
            cloudPermitted = curUser.hasYunkuPermission();
            sendPermitted = curUser.hasSendFilePermission();
        }

        // The adapter is told about cloud permission here; the send permission is only used by
        // showAddMenu.
        fileAdapter.setHasCloudPermission(cloudPermitted);

        currentPage = 1;
        loadMode = MODE_INITIAL;
        // First request for page 1 under MODE_INITIAL. Its reply arrives in onAttachListLoad and
        // is matched by listCallId.
        listCallId = TaskSdkManager.getInstance().getAttachDao().loadAttachList(taskUid, currentPage, pageSize);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        addButton.setOnClickListener(this);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always asks for page 1; currentPage is reset only if the reply has
                // rows.
                loadMode = MODE_REFRESH;
                listCallId = TaskSdkManager.getInstance().getAttachDao().loadAttachList(taskUid, 1, pageSize);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMode = MODE_LOAD_MORE;
                // From page 3, a pull-up asks for page 4. currentPage becomes 4 only after a
                // non-empty reply, so after an empty reply the next pull-up asks for page 4 again.
                listCallId = TaskSdkManager.getInstance().getAttachDao().loadAttachList(taskUid, currentPage + 1, pageSize);
            }
        });

        // Whether a row has the swipe menu is decided per row in canSwipe(...), based on
        // canManageAt: the adapter gives manageable rows their own view type, and the creator
        // puts the delete button only into menus of that type.
        SwipeDeleteMenuCreator menuCreator = new SwipeDeleteMenuCreator(UserSession.getInstance().getUserId());
        // set creator
        menuCreator.setSwipeEnabled(!readOnly);
        fileAdapter.setSwipeCheck(this);
        listView.setMenuCreator(menuCreator);
        // step 2. listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The menu position is used as the adapter index as it is, with no header offset
                // taken off.
                Attach attach = fileAdapter.getAttachAt(position);
                if (attach == null) {
                    AppLog.warn(logTag, "onMenuItemClick->not found attach at position: %d", position);
                    return false;
                }
                switch (index) {
                    case 0: // delete
                        // Delete is requested by the attach's local id. The reply comes to
                        // onAttachUrlLoad carrying the uid of the row to remove.
                        deleteCallId = TaskSdkManager.getInstance().getAttachDao().deleteAttach(attach.getLocalID());
                        break;
                }
                return true;
            }
        });
    }

    private void registerListeners() {
        // Registers this activity for the SDK's attach and notify callbacks; onDestroy removes it
        // again.
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);
    }

    private void unregisterListeners() {
        TaskSdkManager.getInstance().removeCallbackListener(this);
        TaskSdkManager.getInstance().removeCallbackListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        AppLog.debug(logTag, "onSavedInstanceState");
        outState.putString(taskIdKey, taskUid);
        outState.putInt(pageKey, currentPage);
        List<Attach> dataList = fileAdapter.getAttachList();
        // The list is only saved when it has rows. The cast needs getAttachList to return an
        // ArrayList at run time, or it throws.
        if (dataList != null && dataList.size() > 0) {
            outState.putParcelableArrayList(dataListKey, (ArrayList<? extends Parcelable>)dataList);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count header views, so they are taken off first; with one header, a tap
        // at position 3 maps to attach 2.
        Attach attach = fileAdapter.getAttachAt(position - listView.getHeaderViewsCount());

        // Cloud files are checked first, so a cloud file with an image name is still opened by the
        // cloud preview. Other images are chosen by file name, and everything else opens
        // FileReceiveActivity.
        if (attach.isCloudFile()) {
            previewCloudAttach(attach);
        } else if (MediaFile.isImageFile(attach.fileName)) {
            previewImage(attach);
        } else {
            openReceiveActivity(attach);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public void onAttachLoad(final int callId, ReturnData<Attach> rs) {

    }

    /**
     * Handles the attach record produced after a file is added and starts its delivery.
     */
    @Override
    public void onAttachGet(final int callId, ReturnData<Attach> rs) {
        AppLog.info(logTag, "callId = %d, result = %s", callId, rs);
        if (!rs.isOk()) {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, rs.getCode());
            return;
        }
        Attach attachData = rs.getFirstData();

        // fileType 1 marks a cloud file picked through addCloudFile, which needs no upload and is
        // sent at once. Local files (type 0) get state 1 and are uploaded under their uid, which
        // the progress and result callbacks use to find the row.
        if (attachData.fileType == 1) {
            fileAdapter.addOrReplace(attachData);
            listView.setSelection(0);
            sendFileContent(attachData);
        } else {
            attachData.state = 1;
            fileAdapter.addOrReplace(attachData);
            listView.setSelection(0);
            FileTransportManager.instance().fsUpload(attachData.fileUrl, attachData.uid, this);
        }
    }

    /**
     * Turns the attach into task content and posts it; the returned call id is remembered so
     * onNotifyMark can link the reply to this row.
     */
    private void sendFileContent(Attach item) {
        FileContent content = FileHelper.toFileContent(item);
        int callId = TaskSdkManager.getInstance().getTaskContentDao().updateContent(taskUid, content);
        callIdToUid.put(callId, item.uid);
    }

    @Override
    public void onAttachUrlLoad(final int callId, ReturnData<String> rs) {
        // Only the reply to the newest delete is acted on; its data is the uid of the row to drop
        // from the list.
        if (callId != deleteCallId) {
            return;
        }
        if (!rs.isOk()) {
            return;
        }
        Attach fileContent = fileAdapter.findByUid(rs.getFirstData());
        if (fileContent == null) {
            AppLog.warn(logTag, "not found attach for uid: %s", rs.getFirstData());
            return;
        }

        fileAdapter.removeAttach(fileContent);
    }

    @Override
    public void onAttachListLoad(final int callId, ReturnData<List<Attach>> rs) {
        // Stale list replies are dropped here, before the empty view is attached and before the
        // refresh spinner is stopped.
        if (callId != listCallId) {
            return;
        }
        listView.setEmptyView(emptyView);

        if (rs.isOk()) {
            handleListResult(rs, loadMode);
        } else {
            refreshListView.onRefreshComplete();
            handleListFailure(rs);
        }
    }

    /**
     * Applies a changed attach record, but only to a row already shown; a uid the list does not
     * hold is ignored.
     */
    @Override
    public void onAttachUpdate(int callId, ReturnData<Attach> rs) {
        AppLog.info(logTag, "callId = %d, result = %s", callId, rs);
        if (!rs.isOk()) {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, rs.getCode());
            return;
        }
        Attach attach = fileAdapter.findByUid(rs.getFirstData().uid);
        if (attach != null) {
            fileAdapter.addOrReplace(rs.getFirstData());
        }
    }

    @Override
    public void onNotifyMark(int callId, ReturnData<Notify> rs) {
        AppLog.debug(logTag, "onNotifyCreate->rs: %s", rs);
        if (!rs.isOk()) {
            AppLog.error(logTag, "invalid create comment result: %d, callId = %d", rs.getCode(), callId);
            return;
        }
        // Only replies to updateContent calls made by sendFileContent have an entry here. Other
        // notify results are ignored.
        String localKey = callIdToUid.get(callId);
        if (CollectionUtils.isEmpty(localKey)) {
            return;
        }
        String uid = rs.getFirstData().uid;
        // The task's messages are marked read (the file just sent is this user's own), and the
        // notify uid is kept so the clear result can find the attach row again.
        TaskSdkManager.getInstance().getTaskContentDao().hideContent(taskUid);

        // Keyed by the notify's uid; onNotifyClear looks this entry up by the notify's local id.
        pendingNotifyKeys.put(uid, localKey);
    }

    @Override
    public void onNotifyClear(int callId, ReturnData<Notify> rs) {
        Notify notify = rs.getFirstData();
        String localKey = pendingNotifyKeys.get(notify.getLocalID());
        if (CollectionUtils.isEmpty(localKey)) {
            return;
        }
        Attach attach = fileAdapter.findByUid(localKey);
        if (attach == null) {
            return;
        }
        // A failed send marks the row state 2, the same state a stopped upload gets, from which
        // onUploadRedo can start it again. A special error code also shows the task-deleted
        // dialog.
        if (!rs.isOk()) {
            AppLog.warn(logTag, "invalid notify send code: %d", rs.getCode());
            attach.state = 2;
            fileAdapter.notifyDataSetChanged();

            int errCode = rs.getCode();
            if (ErrorHandler.isSpecialError(errCode)) {
                showTaskDeletedDialog();
            }
            return;
        }

        // On success the row becomes state 0. Internal attach rows take the server file id from
        // the returned content, and the changed attach is then saved through updateAttach.
        FileContent fileContent = (FileContent) rs.getFirstData().getContent();
        attach.state = 0;
        if (attach instanceof AttachInternal) {
            AttachInternal attachInternal = (AttachInternal) attach;
            attachInternal.internalId = fileContent.fileId;
        }

        fileAdapter.notifyDataSetChanged();
        TaskSdkManager.getInstance().getAttachDao().updateAttach(attach);
    }

    @Override
    public void onResultCallBack(Object localKey, String percent, int result, String message, String thumb, String fileUrl) {
        AppLog.debug(logTag, "onResultCallBack -> " + localKey + "," + percent + "," + result + "," + message + "," + thumb + "," + fileUrl);
        // localKey is the attach uid passed to fsUpload, so it is cast back to String for the
        // lookup.
        Attach item = fileAdapter.findByUid((String) localKey);
        if (item == null) {
            AppLog.warn(logTag, "not found item by localKey: %s", localKey);
            return;
        }
        // Any non-zero result counts as failure and leaves the row at state 2 with its local
        // fileUrl, so a redo uploads the same file again.
        if (result != 0) {
            item.state = 2;
            fileAdapter.notifyDataSetChanged();
            AppLog.debug(logTag, "onResultCallBack -> error, result code = " + result);
        } else {
            // On success the row switches to the uploaded file: fileUrl becomes the remote url,
            // fileType becomes 2, the thumbnail is taken, and the temp flag is cleared before the
            // content is sent.
            item.progress = 100;
            item.fileUrl = fileUrl;
            item.fileType = 2;
            item.fileThumb = thumb;
            item.fileThumbType = 0;
            item.isTemp = false;

            sendFileContent(item);
        }
    }

    @Override
    public void onPercentCallBack(Object localKey, int percent) {
        AppLog.debug(logTag, "onPercentCallBack -> percent = %d", percent);
        Attach attach = fileAdapter.findByUid((String) localKey);
        if (attach == null) {
            AppLog.warn(logTag, "not found item by localKey: %s", localKey);
            return;
        }
        // Each progress report redraws the whole list so the row's progress shows.
        attach.progress = percent;
        fileAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.common_back_btn) {
            onBackPressed();
        } else if (id == R.id.ts_common_global_add_btn) {
            showAddMenu(view.getContext());
        }
    }

    @Override
    public void onUploadStop(View ignore, int position) {
        Attach fileContent = fileAdapter.getAttachAt(position);
        if (fileContent == null) {
            AppLog.warn(logTag, "not found item at pos: %d", position);
            return;
        }
        FileTransportManager.instance().cancelFSUpload(fileContent.uid);
        fileContent.state = 2;
        fileAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUploadRedo(View ignore, int position) {
        Attach fileContent = fileAdapter.getAttachAt(position);
        if (fileContent == null) {
            AppLog.warn(logTag, "not found item at pos: %d", position);
            return;
        }
        fileContent.state = 1;
        fileAdapter.notifyDataSetChanged();
        FileTransportManager.instance().fsUpload(fileContent.fileUrl, fileContent.uid, this);
    }

    /**
     * Applies a list reply according to the mode saved when the request was made. An empty initial
     * or refresh reply keeps the current rows and page.
     */
    private void handleListResult(ReturnData<List<Attach>> rs, int mode) {
        refreshListView.onRefreshComplete();
        List<Attach> dataList = rs.getFirstData();
        switch (mode) {
            case MODE_INITIAL:
                if (CollectionUtils.isEmpty(dataList)) {
                    return;
                }
                fileAdapter.setAttachList(dataList);
                currentPage = 1;
                break;

            case MODE_REFRESH:
                if (CollectionUtils.isEmpty(dataList)) {
                    return;
                }
                fileAdapter.setAttachList(dataList);
                currentPage = 1;
                ToastUtils.showToastWithDuration(context, getString(R.string.pull_to_refresh_success), false);
                break;

            // Appends the next page and moves currentPage forward by one. An empty page only shows
            // a toast and keeps currentPage, so the same page is asked for again next time.
            case MODE_LOAD_MORE:
                if (CollectionUtils.isEmpty(dataList)) {
                    ToastUtils.showToastWithDuration(context, getString(R.string.common_load_empty_msg), false);
                    return;
                } else {
                    fileAdapter.addAll(dataList);
                    ToastUtils.showToastWithDuration(context, getString(R.string.pull_to_refresh_pull_up_success), false);
                    currentPage += 1;
                }
                break;
        }
    }

    /**
     * The two listed codes mean the task is gone and show the leave dialog; every other code
     * becomes an error toast.
     */
    private void handleListFailure(ReturnData rs) {
        int errCode = rs.getCode();
        if (errCode == 1012
                || errCode == 1016) { // 任务不存在或删除
            showTaskDeletedDialog();
        } else {
            ErrorHandler.showErrorToast(context, rs.getCode());
        }
    }

    /**
     * Alert whose only button leaves the screen through onBackPressed.
     */
    private void showTaskDeletedDialog() {
        DialogHelper.showAlertWithButtonStyle(
                null,
                context.getString(R.string.ts_task_detail_task_deleted_hint),
                context.getString(R.string.ts_common_got_it),
                null,
                R.color.ts_color_accent, 0,
                context,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                },
                null, false);
    }

    /**
     * Without cloud permission, a tap on a cloud file only writes a warning to the log.
     */
    private void previewCloudAttach(Attach attach) {
        if (cloudPermitted) {
            UCExtAPI.instance().previewCloudFile(this, attach.fileUrl);
        } else {
            AppLog.warn(logTag, "show cloud file permission error, item: %s", attach);
        }
    }

    private void openReceiveActivity(Attach attach) {
        Intent intent = new Intent(context, FileReceiveActivity.class);
        intent.putExtra("extra_attach", attach);
        context.startActivity(intent);
    }

    /**
     * The viewer gets the filtered list and the index of the tapped file within it. For rows [doc,
     * img1, img2] where the filter keeps img1 and img2, tapping img2 sends position 1.
     */
    private void previewImage(Attach selectedAttach) {
        List<Attach> imgList = FileHelper.filterFsFiles(fileAdapter.getAttachList());
        if (CollectionUtils.isEmpty(imgList)) {
            AppLog.warn(logTag, "unexpected imgList empty in dataList: %s", fileAdapter.getAttachList());
            return;
        }

        int position = imgList.indexOf(selectedAttach);
        if (position < 0) {
            AppLog.warn(logTag, "not found position of imgList: %s", imgList);
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("extra_task_attach_position", position);
        bundle.putParcelableArrayList("extra_task_attach_list", (ArrayList<? extends Parcelable>)imgList);

        Intent intent = new Intent(context, ViewImageActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Builds the add menu from permissions: send permission adds gallery and camera, cloud
     * permission adds cloud. With neither, only a toast shows.
     */
    private void showAddMenu(final Context ctx) {
        List<Integer> choiceList = new ArrayList<Integer>();
        if (sendPermitted) {
            choiceList.add(R.string.ts_common_gallery);
            choiceList.add(R.string.ts_common_camera);
        }
        if (cloudPermitted) {
            choiceList.add(R.string.ts_common_cloud);
        }

        if (choiceList.isEmpty()) {
            ToastUtils.showToastWithDuration(this, getString(R.string.ts_file_send_permission_error), true);
            return;
        }

        DialogHelper.showMenu("", choiceList, context,
                new DialogMenuAdapter.OnMenuClickListener() {

                    @Override
                    public void onClick(Dialog dialog, int whichId) {
                        dialog.dismiss();

                        if (whichId == R.string.ts_common_gallery) {
                            // Request code 257 routes the picked image to the gallery branch of
                            // onActivityResult.
                            final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, 257);
                        } else if (whichId == R.string.ts_common_camera) {
                            // With no SD card, write permission is requested, the warning is
                            // logged, and the tap ends without opening the camera, whatever answer
                            // the request later gets.
                            if (!DeviceUtil.hasSDCard(ctx)) {
                                if (ctx instanceof Activity) {
                                    new com.tbruyelle.rxpermissions2.RxPermissions((Activity) ctx)
                                            .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            .subscribe(new io.reactivex.functions.Consumer<Permission>() {
                                                @Override
                                                public void accept(Permission permission) throws Exception {
                                                    handlePermission(permission);
                                                }

                                                public void handlePermission(Permission permission) throws Exception{
                                                    if (permission.granted) {
                                                        Log.d(logTag, permission.name + " is granted.");
                                                    } else if (permission.shouldShowRequestPermissionRationale) {
                                                        Log.d(logTag, permission.name + " is denied. More info should be provided.");
                                                        DialogHelper.showAlert(null, ctx.getString(R.string.common_camera_open_permission_error), ctx);
                                                    } else {
                                                        Log.d(logTag, permission.name + " is denied.");
                                                        DialogHelper.showAlert(null, ctx.getString(R.string.common_camera_open_permission_error), ctx);
                                                    }
                                                }
                                            });
                                }
                                AppLog.warn(logTag, "hasSdcard->sdcard not found");
                                return;
                            }

                            // Without the camera permission it is requested the same way, and the
                            // tap returns without opening the camera.
                            if (!hasCameraPermission(ctx)) {
                                if (ctx instanceof Activity) {
                                    new com.tbruyelle.rxpermissions2.RxPermissions((Activity) ctx).requestEach(Manifest.permission.CAMERA).subscribe(new io.reactivex.functions.Consumer<Permission>() {
                                        @Override
                                        public void accept(Permission permission) throws Exception {
                                            handlePermission(permission);
                                        }

                                        public void handlePermission(Permission permission) throws Exception{
                                            if (permission.granted) {
                                                Log.d(logTag, permission.name + " is granted.");
                                            } else if (permission.shouldShowRequestPermissionRationale) {
                                                Log.d(logTag, permission.name + " is denied. More info should be provided.");
                                                DialogHelper.showAlert(ctx.getString(R.string.common_camera_shoot_dialog_title), ctx.getString(R.string.common_camera_open_permission_error), ctx);
                                            } else {
                                                Log.d(logTag, permission.name + " is denied.");
                                                DialogHelper.showAlert(ctx.getString(R.string.common_camera_shoot_dialog_title), ctx.getString(R.string.common_camera_open_permission_error), ctx);
                                            }
                                        }
                                    });
                                }
                                AppLog.warn(logTag, "checkCameraPermission->not have camera permission");
                                return;
                            }

                            final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The target file path is chosen before launch and kept in
                            // capturePath, because the camera result carries no path and
                            // onActivityResult 258 reads this field.
                            capturePath = LocalFileUtil.createDownloadFilePath(".jpg");
                            Uri uri = Uri.fromFile(new File(capturePath));

                            captureIntent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
                            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            startActivityForResult(captureIntent, 258);
                        } else if (whichId == R.string.ts_common_cloud) {
                            // Request code 259 routes the cloud picker's JSON answer to
                            // addCloudFile.
                            UCExtAPI.instance().selectCloudFile(TaskFileListActivity.this, 259);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 257) {
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            String[] proj = {MediaStore.Images.Media.DATA};
            // Resolves the picked content uri to a file path by reading the DATA column of the
            // first row.
            Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
            cursor.moveToFirst();
            String picturePath = cursor.getString(cursor.getColumnIndex(proj[0]));
            cursor.close();
            addLocalFile(picturePath);
        } else if (requestCode == 258) {
            if (!FileUtils2.fileExists(capturePath)) {
                AppLog.warn(logTag, "invalid capture image path not exists: %s", capturePath);
                return;
            }
            addLocalFile(capturePath);
        } else if (requestCode == 259) {
            // The cloud picker returns the chosen file as a JSON string under this extra.
            String fileJson = data.getStringExtra("file_data_jsonstring");
            AppLog.info(logTag, "fileJson: %s", fileJson);
            addCloudFile(fileJson);
        }
    }

    private void addLocalFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        // A local file becomes a temp attach of type 0 whose fileUrl is the local path;
        // insertAttach's result then reaches onAttachGet, which starts the upload.
        Attach attachData = new Attach();
        attachData.fileName = FileUtils2.getFileName(filePath);
        attachData.fileUrl = filePath;
        attachData.fileSize = FileUtils2.getFileLength(filePath);
        attachData.taskUid = taskUid;
        attachData.fileSuffix = FileUtils2.getFileExtension(attachData.fileName);
        attachData.isTemp = true;
        attachData.fileType = 0;

        TaskSdkManager.getInstance().getAttachDao().insertAttach(attachData);
    }

    private void addCloudFile(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }

        try {
            JSONObject fileJson = new JSONObject(jsonString);

            // A cloud file becomes type 1 with the whole JSON string kept as its fileUrl. A
            // missing "filesize" gives size 0, and a bad JSON string is only printed and dropped.
            Attach attachData = new Attach();
            attachData.fileName = fileJson.optString("filename");
            attachData.fileUrl = jsonString;
            attachData.fileSize = fileJson.optLong("filesize");
            attachData.taskUid = taskUid;
            attachData.fileSuffix = FileUtils2.getFileExtension(attachData.fileName);
            attachData.isTemp = false;
            attachData.fileType = 1;

            TaskSdkManager.getInstance().getAttachDao().insertAttach(attachData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A row can be managed only when it exists, the screen is not read-only, and its owner equals
     * the current user's id.
     */
    private boolean canManageAt(int position) {
        Attach fileContent = fileAdapter.getAttachAt(position);
        if (fileContent == null) {
            AppLog.warn(logTag, "not found item at position: %d", position);
            return false;
        }

        if (readOnly) {
            return false;
        }

        return fileContent.fileOwner == UserSession.getInstance().getUserId();
    }

    @Override
    public boolean canSwipe(int position) {
        // A row that cannot be managed gets an empty menu, so it does not swipe.
        return canManageAt(position);
    }

    /**
     * Checks the CAMERA runtime permission against the given context.
     */
    private static boolean hasCameraPermission(Context ctx) {
        return ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onDestroy() {
        AppLog.info(logTag, "onDestroy");

        // Callbacks are removed before the activity is torn down, so no DAO or notify reply
        // reaches this finished screen.
        unregisterListeners();
        super.onDestroy();
    }
}
