/*
 * Shows one received file or shared document, downloads it and then opens it. Once storage
 * permission is granted, the intent is read in one of three forms: JS-sourced title, size and URL
 * extras, a chat Message whose app id or content picks one of several show paths, or a
 * DocumentInfo. File-transfer invites build a P2PFileRecv straight away. Other paths first resolve
 * a local file name on the common thread pool, then download either through an FSFileRecv or, for
 * URL-type API files, through the system DownloadManager watched by a ContentObserver. Both routes
 * report to onProgressUpdate, which drives the progress ring and opens the file at 100. The flags
 * isDownloading, isDownloaded and isStoppedByUser are shared by the tap handler and these
 * callbacks, and they decide whether a tap starts, stops or opens.
 */
package com.sellelor.uc.activity.chat;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.uc.MyApplication;
import com.sellelor.library.im.widget.CircleProgressView;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.msgmgr.LoadInfoTask;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FSFileRecv;
import com.sellelor.uc.base.file.FileRecv;
import com.sellelor.uc.base.file.P2PFileRecv;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.MessageSender;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.PermissionUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.cloud.CloudFileUtil;
import com.sellelor.uc.biz.conf.ConfSummary;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.biz.msgmgr.FileLocalPathHelper;
import com.sellelor.uc.biz.msgmgr.ForwardMsgHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.APIFileContent;
import com.sellelor.uc.thrift.APIFileDetailType;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.ConfUploadContent;
import com.sellelor.uc.thrift.DocumentContent;
import com.sellelor.uc.thrift.FileTransmissionInviteContent;
import com.sellelor.uc.thrift.FileTransmissionMessageId;
import com.sellelor.uc.thrift.FileTransmissionReceiveContent;
import com.sellelor.uc.thrift.FileTransmissionRejectContent;
import com.sellelor.uc.thrift.FileTransmissionStopContent;
import com.sellelor.uc.thrift.SummaryCreateContent;

import io.reactivex.functions.Consumer;

import java.io.Serializable;

/**
 * file receive page
 */
public class FileReceiveActivity extends BaseActivity implements View.OnClickListener,
    FileRecv.OnProgressUpdateListener {
    private static final String TAG = "FileReceiveActivity";

    private ImageView backButton;
    private ImageView shareButton, moreButton;
    private TextView titleText, fileSizeText, fileStateText;
    private FrameLayout progressLayout;
    private TextView popSizeText, popFromText;
    private RelativeLayout translucentBgLayout;

    /**
     * Transfer object for the non-URL paths. It is set by showFileInvite or by the resolve task's
     * result handler, and onDestroy clears it.
     */
    private FileRecv fileRecv;
    /**
     * Metadata shown in the header and the More popup, and used for forwarding and cloud save. It
     * comes from setDocumentInfo, the intent or a loaded meeting summary.
     */
    private DocumentInfo documentInfo;
    private Context context;

    private UserInfo currentUser;
    private Message message;
    private BroadcastReceiver stateReceiver;

    /**
     * Set once registerStateReceiver registers stateReceiver, so onDestroy unregisters only a
     * receiver that was registered.
     */
    private boolean isReceiverRegistered;
    private CircleProgressView progressBar;
    private TextView progressSizeText;
    /**
     * Together with isDownloaded, this decides what a tap on the progress area does: open when
     * downloaded, stop when downloading, start otherwise.
     */
    private boolean isDownloading;
    private boolean isDownloaded;
    /**
     * Set when the user stops a transfer, so a failure callback that follows shows no failure
     * toast.
     */
    private boolean isStoppedByUser;
    private LinearLayout moreLayout, openOtherLayout, saveToCloudLayout;
    private PopupWindow morePopup;
    private RelativeLayout actionBarLayout;
    private TextView popNameText, popUpdateTimeText;

    /**
     * True for API files of URL detail type. These go through DownloadManager into the download
     * directory instead of a FileRecv, and their size text stays blank.
     */
    private boolean isUrlType;
    /**
     * Raw extra_data, expected to be a Message or a DocumentInfo; dispatchData picks the path by
     * its runtime type.
     */
    private Serializable extraData;
    /**
     * Id returned by DownloadManager.enqueue; the observer filters its query by it and a stop tap
     * removes it.
     */
    private long downloadId;
    private DownloadManager downloadManager;
    private ContentObserver downloadObserver;
    /**
     * Last whole percent reported by the observer, so change notifications that keep the same
     * percent do not refresh the UI.
     */
    private int downloadProgress;
    /**
     * Path in the download directory of the URL-type file; it is opened once complete.
     */
    private String localFilePath;
    /**
     * URL and name kept from the resolve step so a later tap can enqueue the same download again.
     */
    private String downloadUrl;
    private String fileName;

    /**
     * Views and listeners are set up before permission is requested, because data loading and
     * every download only begin in the grant callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_receive_file);
        context = this;
        initViews();
        setupListeners();
        requestStoragePermission();
    }

    /**
     * RxPermissions emits true only when both storage permissions are granted. A single denial
     * shows the denied toast and calls finishActivitys instead of loading.
     */
    private void requestStoragePermission() {
        new com.tbruyelle.rxpermissions2.RxPermissions(this)
                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (success) {
                            loadIntentData();
                        } else {// 用户不同意
                            LogUtil.d(TAG, "onCreate -> showDeniedToast(UCPermission.REQ_CODE.STORAGE)");
                            PermissionUtil.showDeniedToast(7);
                            try {
                                // Any exception from finishActivitys is only printed.
                                MyApplication.getInstance().finishActivitys(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Only binds views. shareButton and moreButton get click listeners later in setupTopButtons,
     * which the JS, file-transfer and API paths never call.
     */
    private void initViews() {
        backButton = (ImageView)findViewById(R.id.common_back_btn);
        backButton.setImageDrawable(getResources().getDrawable(R.drawable.head_cancel_black_btn));
        titleText = (TextView)findViewById(R.id.common_title_tv);
        titleText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        shareButton = (ImageView)findViewById(R.id.common_share_btn);
        moreButton = (ImageView)findViewById(R.id.common_more_btn);
        fileSizeText = (TextView)findViewById(R.id.chat_file_size_tv);
        progressLayout = (FrameLayout)findViewById(R.id.download_progress_bar_ly);
        fileStateText = (TextView)findViewById(R.id.file_state_tv);
        backButton.setVisibility(View.VISIBLE);
        progressBar = (CircleProgressView)findViewById(R.id.download_progress_bar);
        progressSizeText = (TextView)findViewById(R.id.chat_file_progress_size_tv);
        actionBarLayout = (RelativeLayout)findViewById(R.id.common_action_bar_ly);
        translucentBgLayout = (RelativeLayout)findViewById(R.id.translucent_bg_view);

        // Cached user whose config decides share and cloud-save visibility; it may be null.
        currentUser = MyApplication.getInstance().getCurrentUser();
    }

    private void setupListeners() {
        backButton.setOnClickListener(this);
        progressLayout.setOnClickListener(this);
        // The receiver is only created here; registerStateReceiver registers it when a transfer
        // starts.
        createStateReceiver();
    }

    private void setupTopButtons() {
        // Share is hidden only when a user with a config has document sharing disabled; a null
        // user or config leaves it visible.
        if (currentUser != null && currentUser.config != null && !currentUser.config.isShareDocumentEnabled()) {
            shareButton.setVisibility(View.GONE);

        } else {
            shareButton.setVisibility(View.VISIBLE);
        }
        moreButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    /**
     * The JS flag path returns right after showing the file; otherwise extra_data is dispatched by
     * type.
     */
    private void loadIntentData() {
        extraData = getIntent().getSerializableExtra("extra_data");

        if (getIntent().getBooleanExtra("extra_from_js", false)) {
            String title = getIntent().getStringExtra("extra_title");
            int fileSize = getIntent().getIntExtra("extra_file_size", 0);
            String url = getIntent().getStringExtra("extra_doc_download_url");
            // Nothing is shown unless a non-empty URL was passed. The size defaults to 0 when
            // absent, which still passes the non-negative check.
            if (fileSize >= 0 && url != null && !url.isEmpty()) {
                showFileInfo(title, fileSize, url);
            }
            return;
        }
        // When extraData is null, finish() is requested; dispatchData then matches neither type
        // and does nothing.
        if (extraData == null) {
            LogUtil.d(TAG, "initData->invalid param of msg and summary is null");
            finish();
        }
        dispatchData();
    }

    /**
     * Branches are tested in order, so an API-app message is treated as an API file whatever its
     * content, and summary or document content wins over the file-transfer app id. A Message
     * matching no branch leaves the page unfilled.
     */
    private void dispatchData() {
        if (extraData instanceof Message) {
            message = (Message)extraData;

            if (message.appId == AppId.AppAPI.getValue()) {
                showApiFile((APIFileContent)message.content);

            } else if (message.getContent() instanceof SummaryCreateContent) {// 协作
                showSummary((SummaryCreateContent)message.content);
            } else if (message.getContent() instanceof DocumentContent) {// 协作新的消息
                showDocumentContent((DocumentContent)message.content);
            } else if (message.appId == AppId.AppFiletransfer.getValue()) {// 文件传输
                showFileInvite((FileTransmissionInviteContent)message.content);
            } else if (message.appId == AppId.AppMeeting.getValue() && message.content instanceof ConfUploadContent) {
                // Meeting uploads first load the summary on the common pool; the document is shown
                // only on success with a document attached.
                final ConfSummary summary = ConfSummary.fromUploadContent((ConfUploadContent)message.content);
                new LoadInfoTask(summary.summaryId, new FinishCallback() {
                    @Override
                    public void onFinish(Object result) {
                        ReturnMessage rm = (ReturnMessage)result;
                        if (rm != null && rm.isSuccess()) {
                            documentInfo = summary.document;
                            if (documentInfo == null) {
                                return;
                            }
                            showDocument(documentInfo);

                        } else if (rm != null) {
                            // Error code 4002 shows the deleted-document dialog, whose button
                            // finishes the page; other errors go to the network error handler. A
                            // null result is ignored.
                            if (rm.errorCode == 4002) {
                                DialogHelper.showShortCustomAlertMessage(context.getString(R.string.common_prompt_dialog_title),
                                    context.getString(R.string.document_deleted_msg), context,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }, null, false);
                            } else {
                                ErrorHandler.showNetworkError(context, rm.errorCode, null);
                            }
                        }
                    }
                }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
            }
        } else if (extraData instanceof DocumentInfo) {
            documentInfo = (DocumentInfo)extraData;
            if (documentInfo == null) {
                return;
            }
            showDocument(documentInfo);
        }
    }

    /**
     * Decides how a FileRecv transfer starts. An already received file is shown at once; off Wi-Fi
     * the user must confirm first; otherwise it starts right away. Starting sets the flags and
     * registers the state receiver before startRecv, so state broadcasts for the transfer are
     * caught.
     */
    private void startReceive() {
        if (fileRecv == null) {
            Log.w(TAG, "fileRecv is null");
            return;
        }
        if (fileRecv.isAlreadyReceived()) {
            onDownloadComplete();
            isDownloaded = true;
        } else if (!NetworkUtil.isWifiConnected(this)) {
            DialogHelper.showCustomAlertMessage(getString(R.string.common_prompt_dialog_title),
                getString(R.string.uc_chat_receive_file_net_msg), getString(R.string.common_confirm_btn_title),
                getString(R.string.common_cancel_btn_title), context, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isDownloading = true;
                        isDownloaded = false;
                        registerStateReceiver();
                        fileRecv.startRecv();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, true);
        } else {
            isDownloading = true;
            isDownloaded = false;
            registerStateReceiver();
            fileRecv.startRecv();
        }
    }

    /**
     * Creates documentInfo on first use and overwrites size, url, title, uploader and create time.
     * The chat paths pass an empty uploader and a time of 0, which leaves the time line in the
     * More popup empty.
     */
    private void setDocumentInfo(long size, String title, String url, String uploadUserName, long createTime) {
        if (documentInfo == null) {
            documentInfo = new DocumentInfo();
        }
        documentInfo.size = size;
        documentInfo.url = url;
        documentInfo.title = title;
        documentInfo.uploadUserName = uploadUserName;
        documentInfo.createTime = createTime;
    }

    /**
     * JS path: the URL goes in the resolve call's second slot, the same slot that carries a
     * download URL or file reference on the other paths.
     */
    private void showFileInfo(String filename, int fileSize,String fid) {
        titleText.setText(filename);
        fileSizeText.setText(StringUtil2.formatFileSize(fileSize, 2));
        resolveAndDownload(filename, fid);
    }

    /**
     * Used for a DocumentInfo from the intent or a meeting summary; pages opened with
     * extra_from_bbs skip setupTopButtons.
     */
    private void showDocument(DocumentInfo docinfo) {
        titleText.setText(docinfo.title);
        fileSizeText.setText(StringUtil2.formatFileSize(docinfo.size, 2));
        if (!getIntent().getBooleanExtra("extra_from_bbs", false)) {
            setupTopButtons();
        }
        resolveAndDownload(docinfo.title, docinfo.url);
    }

    /**
     * Collaboration summary: fills documentInfo from the content, clears the progress text, and
     * resolves by name and download URL.
     */
    private void showSummary(SummaryCreateContent content) {
        if (content == null) {
            return;
        }
        titleText.setText(content.summary_name);
        setDocumentInfo(content.size, content.summary_name, content.down_url, "", 0);
        updateSizeText(0, content.size);
        setupTopButtons();
        resolveAndDownload(content.summary_name, content.down_url);
    }

    private void showDocumentContent(DocumentContent content) {
        if (content == null) {
            return;
        }
        setDocumentInfo(content.size, content.doc_name, content.down_url, "", 0);
        titleText.setText(content.doc_name);
        updateSizeText(0, content.size);
        setupTopButtons();
        resolveAndDownload(content.doc_name, content.down_url);
    }

    /**
     * File-transfer invites skip name resolution. A P2PFileRecv is built from the message and
     * started only if the stored state for this task and receiving user is 0, 1 or 2.
     */
    private void showFileInvite(FileTransmissionInviteContent fileInvite) {
        if (fileInvite == null) {
            return;
        }
        setDocumentInfo(fileInvite.fileSize, fileInvite.fileName, null, "", 0);
        titleText.setText(fileInvite.fileName);
        updateSizeText(0, fileInvite.fileSize);
        fileRecv = new P2PFileRecv(message);
        fileRecv.setListener(this);
        int ftState = (int)(AppFactory.getFileTransportDAO().queryFTState(fileInvite.taskId, message.to.userID));
        // Any other state is shown as text, or only logged if setFileStateText has no text for it,
        // and no transfer starts.
        if (ftState != 0 && ftState != 2 && ftState != 1) {
            setFileStateText(context, fileStateText, ftState);
            LogUtil.info(TAG, "initData->invalid ftState = %d", ftState);
            return;
        }
        startReceive();
    }

    /**
     * API files build a media URL from the media id and detail type and pass it as the resolve
     * reference.
     */
    private void showApiFile(APIFileContent fileInvite) {
        if (fileInvite == null) {
            return;
        }
        setDocumentInfo(fileInvite.fileSize, fileInvite.fileName, null, "", 0);
        titleText.setText(fileInvite.fileName);
        // isUrlType must be set before resolveAndDownload, because the background step and the
        // result handler both read it.
        isUrlType = fileInvite.detailType == APIFileDetailType.URLType.getValue();
        if (!isUrlType) {
            fileSizeText.setText(StringUtil2.formatFileSize(fileInvite.fileSize, 2));
        } else {
            fileSizeText.setText("");
        }
        String localPath = MessageSender.buildMediaUrl(fileInvite.mediaId, (short)fileInvite.detailType);
        resolveAndDownload(fileInvite.fileName, localPath);
    }

    /**
     * Runs resolveFileName on the common pool with (filename, fid) and handles the result on the
     * main thread. The anonymous task keeps fileId and fileRef for the post step.
     */
    private void resolveAndDownload(String filename, String fid) {
        new AsyncTask<String, Void, ReturnMessage>() {
            String fileId = "", fileRef = "";

            @Override
            protected ReturnMessage doInBackground(String... params) {
                return resolveFileName(params);
            }

            @Override
            protected void onPostExecute(ReturnMessage rm) {
                handleResult(rm);
            }

            protected ReturnMessage resolveFileName(String... param) {
                ReturnMessage rm = new ReturnMessage();
                // Fewer than two parameters gives error -1, which handleResult ignores.
                if (param == null || param.length <= 1) {
                    rm.errorCode = -1;
                    return rm;
                }

                String realFileName = null;
                fileId = param[0];
                fileRef = param[1];
                if (!isUrlType) {
                    realFileName = new FileLocalPathHelper().getLocalSavePath(fileId, fileRef);
                } else {// 处理无后缀名文件
                    if (fileRef != null) {
                        String[] fileRefArray = fileRef.split("/");
                        if (fileRefArray.length > 0 && isPlainFileName(fileRefArray[fileRefArray.length - 1])) {
                            realFileName = fileRefArray[fileRefArray.length - 1];
                        }
                    }
                }
                rm.body = realFileName;
                rm.errorCode = 0;
                return rm;
            }

            // Does nothing unless the result succeeded with a non-empty name. Non-URL files get an
            // FSFileRecv and go through startReceive. URL files are opened from the download
            // directory if already there, and downloaded with DownloadManager otherwise.
            protected void handleResult(ReturnMessage rm) {
                try {
                    if (rm != null && rm.errorCode == 0 && rm.body != null) {
                        String realFileName = (String)rm.body;
                        if (ListUtil.isEmpty(realFileName)) {
                            return;
                        }

                        if (!isUrlType) {
                            fileRecv = new FSFileRecv(fileRef, realFileName);
                            fileRecv.setListener(FileReceiveActivity.this);
                            startReceive();
                        } else {
                            localFilePath = DirectoryManager.getDownloadDir() + realFileName;
                            if (FileUtil.exists(localFilePath)) {
                                isDownloaded = true;
                                // Reporting 100 goes through the normal progress path, which opens
                                // the file.
                                FileReceiveActivity.this.onProgressUpdate(0, 100);
                            } else {
                                isDownloaded = false;
                                downloadUrl = fileRef;
                                fileName = realFileName;
                                // URL and name are stored first so that a tap after a stop can
                                // enqueue the same download again.
                                downloadWithManager(fileRef, realFileName);
                            }
                        }
                        super.onPostExecute(rm);
                    }
                } catch (Exception e) {
                    // Any exception while starting is only logged.
                    LogUtil.e(TAG, "onPostExecute-> exception: " + e);
                }
            }
        }.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, filename, fid);

    }

    /**
     * Accepts only a single, non-empty path segment other than . or .., for both the URL's last
     * segment and the name handed to DownloadManager as the destination file.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
            && name.indexOf('/') < 0;
    }

    /**
     * Enqueues the URL, with its notification hidden, into a fixed public external directory under
     * the given name. It then replaces any earlier progress observer with one for the new download
     * id.
     */
    private void downloadWithManager(String downloadUrl, String realFileName) {
        if (!isPlainFileName(realFileName)) {
            LogUtil.d(TAG, "downloadWithManager->invalid file name");
            return;
        }
        if (downloadManager == null) {
            downloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setDestinationInExternalPublicDir("ExampleVendor/uc/docs/", realFileName);
        // If enqueue throws, a toast is shown and no observer is registered.
        try {
            downloadId = downloadManager.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
            DialogHelper.showToastWithContext("请打开下载管理", FileReceiveActivity.this, false);
            return;
        }

        // 注册观察者
        if (downloadObserver != null) {
            // Only one observer is kept; the previous one is unregistered so an earlier download
            // stops reporting into the UI.
            getContentResolver().unregisterContentObserver(downloadObserver);
        }
        // With a null handler, onChange is not called on the main thread, hence the runOnUiThread
        // hops below.
        downloadObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                // 查询下载进度
                DownloadManager.Query query = new DownloadManager.Query();
                // The observed URI covers the app's downloads, so the query is narrowed to the
                // current downloadId.
                query.setFilterById(downloadId);
                final Cursor cursor = downloadManager.query(query);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int size = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                        int bytes = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

                        int totalSize = cursor.getInt(size);
                        int bytesSoFar = cursor.getInt(bytes);
                        // Percent is bytes so far over total: 524288 of 2097152 bytes gives 0.25 *
                        // 100 = 25.
                        int progress = (int)(((float)bytesSoFar / totalSize) * 100.0f);
                        // Only a changed percent updates the UI. Below 100, the value is copied
                        // into a final local for the runnable; at 100, the observer also
                        // unregisters itself after reporting completion.
                        if (progress != downloadProgress) {
                            downloadProgress = progress;
                            if (downloadProgress < 100) {
                                final int current = downloadProgress;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onProgressUpdate(0, current);
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onProgressUpdate(0, downloadProgress);
                                        getContentResolver().unregisterContentObserver(downloadObserver);
                                    }
                                });
                            }
                        }
                    }
                    cursor.close();
                } else {
                    // A null cursor shows an error toast on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FileReceiveActivity.this, "下载异常", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };
        // Registered with descendants enabled, so changes to individual download rows under this
        // URI also fire onChange.
        getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true,
            downloadObserver);
    }

    @Override
    protected void onStart() {
        LogUtil.info(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        LogUtil.info(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogUtil.info(TAG, "onDestroy");
        // Unregisters the state receiver only if it was registered, and the download observer if
        // one exists, before dropping context, fileRecv and message.
        if (isReceiverRegistered) {
            BroadcastHelper.unregisterLocalReceiver(stateReceiver);
        }
        if (downloadObserver != null) {
            getContentResolver().unregisterContentObserver(downloadObserver);
        }
        context = null;
        fileRecv = null;
        message = null;
        super.onDestroy();

    }
    
    /**
     * Empty body: this page sets no status-bar background here.
     */
    @Override
    protected void setStatusBarBg(Activity activity) {
        
    }

    /**
     * While a FileRecv transfer runs, back asks for confirmation: confirming stops it and
     * finishes, cancelling keeps both. URL-type files never have a fileRecv, so back finishes at
     * once.
     */
    @Override
    public void onBackPressed() {
        LogUtil.verbose(TAG, "onBackPressed");
        if (fileRecv != null && fileRecv.isReceiving()) {
            DialogHelper.showShortCustomAlertMessage(getString(R.string.common_prompt_dialog_title),
                getString(R.string.project_team_document_download_now), context, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fileRecv.stopRecv();
                        FileReceiveActivity.this.finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, false);
        } else {
            finish();
        }
    }

    /**
     * Handles the header buttons and the progress area; the progress area acts as open, start or
     * stop depending on isDownloaded and isDownloading.
     */
    @Override
    public void onClick(View v) {
        LogUtil.verbose(TAG, "onClick->v.id = %d", v.getId());

        switch (v.getId()) {
            case R.id.common_back_btn: {
                onBackPressed();
                break;
            }
            case R.id.download_progress_bar_ly: {
                // A finished file is shown by its FileRecv, or for URL files opened from
                // localFilePath.
                if (isDownloaded) {
                    if (!isUrlType) {
                        fileRecv.show(context);
                    } else {
                        openFile(FileReceiveActivity.this, localFilePath);
                    }
                    break;
                }

                // Restart path; off Wi-Fi the user confirms first. Unlike startReceive, it does
                // not register the state receiver, and it clears isStoppedByUser so later failures
                // are reported again.
                if (!isDownloading) {
                    if (!isUrlType) {
                        if (fileRecv != null) {
                            if (!NetworkUtil.isWifiConnected(FileReceiveActivity.this)) {
                                DialogHelper.showCustomAlertMessage(getString(R.string.common_prompt_dialog_title),
                                    getString(R.string.uc_chat_receive_file_net_msg), getString(R.string.common_confirm_btn_title),
                                    getString(R.string.common_cancel_btn_title), context,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            isDownloading = true;
                                            isStoppedByUser = false;
                                            fileRecv.startRecv();
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }, true);
                            } else {
                                isDownloading = true;
                                isStoppedByUser = false;
                                fileRecv.startRecv();
                            }
                        } else {
                            LogUtil.d(TAG, "fileRecv is null");
                        }
                    } else {
                        // URL files are enqueued again with the URL and name saved by the resolve
                        // step.
                        downloadWithManager(downloadUrl, fileName);
                    }
                } else {
                    // isStoppedByUser is set before stopping, so a failure callback after the stop
                    // shows no toast. URL downloads are removed from DownloadManager.
                    isStoppedByUser = true;
                    isDownloading = false;
                    if (!isUrlType) {
                        fileRecv.stopRecv();
                    } else if(downloadManager != null){
                        downloadManager.remove(downloadId);
                    }
                }
                break;
            }
            case R.id.common_share_btn: {
                forwardFile();
                break;
            }
            case R.id.common_more_btn: {
                showMorePopup(v);
                break;
            }
            default:
                break;
        }
    }

    /*-------------显示popupwindow------------*/
    private void showMorePopup(View v) {
        // The popup's texts come from documentInfo, so nothing is shown without it.
        if (documentInfo == null) {
            return;
        }
        // An open popup is dismissed and the layout inflated anew on each call, so its texts match
        // the current documentInfo.
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
        }
        moreLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.doc_review_more_layout, null);// 获得自定义布局
        openOtherLayout = (LinearLayout)moreLayout.findViewById(R.id.pop_doc_open_other_ly);
        saveToCloudLayout = (LinearLayout)moreLayout.findViewById(R.id.pop_doc_saveyunku_ly);
        popNameText = (TextView)moreLayout.findViewById(R.id.pop_doc_name_tv);
        popUpdateTimeText = (TextView)moreLayout.findViewById(R.id.pop_doc_update_time_tv);
        popSizeText = (TextView)moreLayout.findViewById(R.id.pop_doc_size_tv);
        popFromText = (TextView)moreLayout.findViewById(R.id.pop_doc_from_tv);
        morePopup = new PopupWindow(moreLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The translucent overlay shown here is hidden again by each item click and by the dismiss
        // listener.
        translucentBgLayout.setVisibility(View.VISIBLE);
        morePopup.setBackgroundDrawable(new BitmapDrawable());
        morePopup.setTouchable(true);
        morePopup.setOutsideTouchable(true);
        morePopup.setBackgroundDrawable(new ColorDrawable());
        openOtherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePopup.dismiss();
                translucentBgLayout.setVisibility(View.GONE);
                fileRecv.show(context);
            }
        });
        // Cloud save is offered only for items that are neither code nor a directory, and is
        // hidden when the current user's config disables the cloud disk; a null user leaves it
        // visible.
        if (!documentInfo.isCode() && !documentInfo.isDir()) {
            if (currentUser != null && !currentUser.config.isCloudDiskEnabled()) {
                saveToCloudLayout.setVisibility(View.GONE);
            } else {
                saveToCloudLayout.setVisibility(View.VISIBLE);
            }
        } else {
            saveToCloudLayout.setVisibility(View.GONE);
        }
        saveToCloudLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                translucentBgLayout.setVisibility(View.GONE);
                morePopup.dismiss();
                CloudFileUtil.saveToCloud(FileReceiveActivity.this.context, documentInfo);
            }
        });
        morePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                translucentBgLayout.setVisibility(View.GONE);
            }
        });
        popNameText.setText(documentInfo.title);
        if (documentInfo.createTime > 0) {
            // createTime is in seconds and is multiplied by 1000 for the formatter; a time of 0,
            // set by the chat paths, leaves the time text unchanged.
            String dateTime = TimeUtil.formatDateTime(context, documentInfo.createTime * 1000L);
            popUpdateTimeText.setText(dateTime + "," );
        }
        popSizeText.setText(StringUtil2.formatFileSize(documentInfo.size, 2) + "," );
        popFromText.setText(context.getString(R.string.doc_summary_upload_user_name, documentInfo.uploadUserName));
        // The popup sits at 1.5 times the action bar's bottom edge; a bottom of 96 px gives a y
        // offset of 144.
        int yOffset = (actionBarLayout.getBottom()) * 3 / 2;
        morePopup.showAtLocation((View) findViewById(R.id.file_receive), Gravity.TOP | Gravity.LEFT, 0, yOffset);
    }

    /**
     * Shared progress callback for FileRecv and the DownloadManager observer; err 0 carries a
     * percent. Exceptions are logged, not rethrown.
     */
    @Override
    public void onProgressUpdate(int err, int progress) {
        try {
            switch (err) {
                case 0: {
                    // 100 or more counts as finished: the file is opened and isDownloaded set, so
                    // the next tap opens instead of downloading.
                    if (progress >= 100) {
                        onDownloadComplete();
                        isDownloaded = true;
                    } else {
                        progressBar.setProgress(progress);
                        // Received bytes are estimated as size times percent: 40% of 1000000 bytes
                        // shows 400000 bytes formatted to two decimals, while 0% leaves the text
                        // unchanged.
                        double p = progress * 0.01;
                        if (p > 0) {
                            String progressSize = context.getResources().getString(
                                R.string.doc_progress_file_size, StringUtil2.formatFileSize((long)(documentInfo.size * p), 2));
                            progressSizeText.setText(progressSize);
                        }
                    }
                    break;
                }
                case 22: { // file not exist
                    refreshFileState();
                    DialogHelper.showToastWithContext(getString(R.string.uc_download_file_is_delete), context, false);
                    break;
                }
                default: { // recv failed
                    // Other error codes report failure only when the user did not stop the
                    // transfer; for file-transfer messages the stored state text is refreshed
                    // first.
                    if (!isStoppedByUser) {
                        refreshFileState();
                        LogUtil.d(TAG, "onProgressUpdate -> download file failed!");
                        DialogHelper.showToastWithContext(getString(R.string.project_team_document_download_failed), context, false);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, " onProgressUpdate-> exception!%s", e.toString());
        }
    }

    /**
     * Only file-transfer messages get the receiver, filtered by the state action and a data URI
     * built from the chat session id and message key.
     */
    private void registerStateReceiver() {
        if (message != null && message.appId == AppId.AppFiletransfer.getValue()) {
            String data = "gnet://com.sellelor.uc/message/" + message.getChatSessionId() + "/" + message.getMsgKey();
            BroadcastHelper
                .registerActionDataReceiver(context, stateReceiver, "com.sellelor.uc.action.fileStateMsg", data);
            isReceiverRegistered = true;
        }
    }

    /**
     * Takes the user id and task id from a receive, reject or stop message; for a stop, flag 1
     * takes the sender, otherwise the receiver. Other protocol ids leave both at 0. The state is
     * looked up and shown only when the task id equals this page's invite task id.
     */
    public void onFileStateMessage(Message msg) {
        LogUtil.verbose(TAG, "onFTStateMsgReceive->ft:%s", msg);
        int userid = 0;
        long taskId = 0;
        if (msg.protocolId == FileTransmissionMessageId.TransReceive.getValue()) {
            FileTransmissionReceiveContent receive = (FileTransmissionReceiveContent)msg.content;
            userid = msg.from.userID;
            taskId = receive.sendTaskId;
        } else if (msg.protocolId == FileTransmissionMessageId.TransReject.getValue()) {
            FileTransmissionRejectContent reject = (FileTransmissionRejectContent)msg.content;
            userid = msg.from.userID;
            taskId = reject.taskId;
        } else if (msg.protocolId == FileTransmissionMessageId.TransStop.getValue()) {
            FileTransmissionStopContent stop = (FileTransmissionStopContent)msg.content;
            userid = (stop.flag == 1) ? msg.from.userID : msg.to.userID;
            taskId = stop.sendTaskId;
        }
        if (message.content instanceof FileTransmissionInviteContent) {
            FileTransmissionInviteContent invite = (FileTransmissionInviteContent)message.content;
            if (taskId == invite.taskId) {
                int ftState = (int)(AppFactory.getFileTransportDAO().queryFTState(taskId, userid));
                setFileStateText(context, fileStateText, ftState);
            }
        }
    }

    /**
     * Re-reads the stored state of this page's invite for its receiving user and shows its text.
     */
    private void refreshFileState() {
        if (message != null && message.appId == AppId.AppFiletransfer.getValue()) {
            FileTransmissionInviteContent invite = (FileTransmissionInviteContent)message.content;
            int ftState = (int)(AppFactory.getFileTransportDAO().queryFTState(invite.taskId, message.to.userID));
            setFileStateText(context, fileStateText, ftState);
        }
    }

    /**
     * Only states 3, 4, 5 and 6 have a text, and only then is the view made visible; other states
     * are just logged.
     */
    private void setFileStateText(Context context, TextView fileStateText, int ftState) {
        switch (ftState) {
            case 3: {
                fileStateText.setText(context.getString(R.string.chat_file_already_cancel_msg));
                break;
            }
            case 4: {
                fileStateText.setText(context.getString(R.string.chat_file_other_cancel_msg));
                break;
            }
            case 6: {
                fileStateText.setText(context.getString(R.string.chat_file_receiveby_other_msg));
                break;
            }
            case 5: {
                fileStateText.setText(context.getString(R.string.chat_file_download_fail_msg));
                break;
            }
            default:
                LogUtil.d(TAG, "onFTStateMsgReceive->invalid ftState： %d", ftState);
                return;
        }
        fileStateText.setVisibility(View.VISIBLE);
    }

    /**
     * Forwards file-state broadcasts to onFileStateMessage, reading the Message from
     * extra_message.
     */
    private void createStateReceiver() {
        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                LogUtil.verbose(TAG, "onReceive, action = %s", action);
                if ("com.sellelor.uc.action.fileStateMsg".equals(action)) {
                    Message msg = (Message)intent.getSerializableExtra("extra_message");
                    onFileStateMessage(msg);
                }
            }
        };
    }

    /**
     * Fills the ring, shows the full size as progress text, then opens the file through its
     * FileRecv or from localFilePath.
     */
    private void onDownloadComplete() {
        progressBar.setProgress(100);
        if (documentInfo != null) {
            updateSizeText(documentInfo.size, documentInfo.size);
        }

        if (!isUrlType) {
            fileRecv.show(context);
        } else {
            openFile(FileReceiveActivity.this, localFilePath);
        }
    }

    /**
     * A current value of 0 clears the progress text, while a positive value shows it formatted.
     * The total goes to the size text except for URL files, whose size stays blank. With a
     * positive value and a null context, the method returns before touching either text.
     */
    private void updateSizeText(long current, long total) {
        if (current > 0) {
            if (context == null) {
                return;
            }
            String progressSize = context.getResources().getString(R.string.doc_progress_file_size,
                StringUtil2.formatFileSize(current, 2));
            progressSizeText.setText(progressSize);
        } else {
            progressSizeText.setText("");
        }

        if (!isUrlType) {
            fileSizeText.setText(StringUtil2.formatFileSize(total, 2));
        }
    }

    /**
     * open file
     * 
     * @param context current context
     * @param fileName filename with ext
     */
    public void openFile(Context context, String fileName) {
        // Files with an apk suffix, in any case, go to the package install helper; others open
        // with the MIME type of their suffix. A missing file shows a toast instead.
        boolean result = FileUtil.exists(fileName);
        if (result) {
            String ext = FileUtil.getFileSuffix(fileName);
            if ("apk".equalsIgnoreCase(ext)) {
                DeviceUtil2.installApk(context, fileName);
            } else {
                FileUtil.openFile(context, fileName, FileUtil.getMimeType(ext));
            }
        } else {
            DialogHelper.showToastWithContext(context.getString(R.string.chat_file_notexist_msg), context, true);
        }
    }

    /**
     * Forwards the whole chat message when there is one, otherwise the document info; with
     * neither, it only logs.
     */
    private void forwardFile() {
        if (message != null) {
            ForwardMsgHelper.forwardMessage(context, message);
        } else if (documentInfo != null) {
            ForwardMsgHelper.forwardDocument(context, documentInfo);
        } else {
            LogUtil.d(TAG, "startForwardDocument->Unknown document type");
        }
    }

    /**
     * Returns false, turning the sliding-finish layout off for this page.
     */
    @Override
    public boolean isEnableSildingFinishLayout() {
        return false;
    }
}
