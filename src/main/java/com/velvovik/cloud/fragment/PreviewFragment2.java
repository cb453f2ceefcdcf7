/*
 * Base for screens that preview one cloud file inside a watermarked fragment, taking the file,
 * read-only flag, UC flag and preview type from the activity intent. Once storage read permission
 * is held, it inflates the progress view, rejects files larger than getMaxSize and hands over to
 * the subclass's loadPreview. Subclasses call startDownload to resolve a download URL by file
 * hash, which is passed to onContentLoaded. They call downloadByUrl to fetch a URL into a temp
 * file, encrypt it to the final path and report the result through onFileReady. Errors go through
 * showError, which sets hasError and refreshes the options menu.
 */
package com.velvovik.cloud.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellelor.uc.ykwidget.progress.ChatFileView;
import com.velvovik.cloud.AppConstants;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.account.SessionFileUtil;
import com.velvovik.cloud.crypto.FileCipher;
import com.velvovik.cloud.data.DialogMessageFileData;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.ProgressSyncData;
import com.velvovik.cloud.data.SyncItemData;
import com.velvovik.cloud.data.UriListData;
import com.velvovik.cloud.database.DatabaseColumns;
import com.velvovik.cloud.net.FileActionHelper;
import com.velvovik.cloud.net.FileSyncManager;
import com.velvovik.cloud.net.NetManager;
import com.velvovik.cloud.transfer.ProgressSyncManager;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.fragment.WaterMarkFragment;
import com.velvovik.library.net.NetConnection;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class PreviewFragment2 extends WaterMarkFragment implements View.OnClickListener
{
    protected FileData previewFile;
    protected boolean readOnly;
    protected boolean isUcPreview;

    protected boolean hasError;
    /**
     * Checked on every read in downloadByUrl; once set, the copy stops, a partial temp file is
     * deleted, and onFileReady is not called.
     */
    protected boolean cancelled;

    protected int previewType;

    /**
     * A ChatFileView rather than a dialog; it is bound to the file in checkSizeAndLoad and carries
     * the loading and error states shown in the content area.
     */
    protected ChatFileView progressDialog;
    protected AsyncTask downloadTask;
    /**
     * Set in startDownload from the host of the resolved URL; it makes an IOException in
     * downloadByUrl show the server error instead of the download error.
     */
    private boolean useFallbackUrl;

    public LinearLayout thumbLayout;
    public FrameLayout convertListLayout;
    public ImageView scrollableView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Needed so the supportInvalidateOptionsMenu call in showError rebuilds this fragment's
        // menu items.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.yk_fragment_preview_view_holder, container, false);
        view.findViewById(R.id.preview_mask).setAlpha(0.7f);
        scrollableView = (ImageView) view.findViewById(R.id.preview_scrollable_view);
        thumbLayout = (LinearLayout) view.findViewById(R.id.preview_thumb_ll);
        convertListLayout = (FrameLayout) view.findViewById(R.id.preview_convert_list_fl);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        progressDialog = new ChatFileView((AppCompatActivity) getActivity());

        Intent intent = getActivity().getIntent();
        previewFile = intent.getParcelableExtra("filedata");
        readOnly = intent.getBooleanExtra("file_read", false);
        isUcPreview = intent.getBooleanExtra("extra_is_uc_preview", false);//判断是否是uc预览
        previewType = intent.getIntExtra("preview_type", 0);
        // Without a file the method returns before the title and the permission check, so nothing
        // is loaded.
        if (previewFile == null) {
            return;
        }
        getActivity().setTitle(previewFile.getFileName());

        // If the permission is not yet granted, loading waits for onRequestPermissionsResult with
        // the same code 121.
        if (SessionFileUtil.checkPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 121)) {
            showPreviewContent();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 121:
                // A denied or empty result leaves the content area unfilled and shows no error.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showPreviewContent();
                }
                break;
        }
    }

    protected void showPreviewContent() {
        LinearLayout contentLayout = (LinearLayout) getView().findViewById(R.id.preview_convert_content_ll);
        // Old children are removed so a second call does not stack another progress layout.
        contentLayout.removeAllViews();
        getActivity().getLayoutInflater().inflate(progressDialog.getLayoutId(), contentLayout);

        checkSizeAndLoad();
    }

    private void checkSizeAndLoad() {
        progressDialog.bindFile(previewFile.toInfoJson(), this);
        progressDialog.setLoadingText(getString(R.string.connecting));

        long fileSize = previewFile.getFileSize();
        // -1 means no limit. With a limit of 10485760 bytes, a 10485761-byte file gets the
        // too-large error and loadPreview is never called.
        if (getMaxSize() != -1 && fileSize > getMaxSize()) {
            showErrorRes(R.string.preview_file_too_large);
        } else {
            loadPreview();
        }
    }

    protected void startDownload() {
        downloadTask = CloudApi.getInstance().getUrlByFilehashAsync(previewFile.getMountId(), previewFile.getFileHash(), "", false, new HttpEngine.ResultCallback() {
            @Override
            public void onResult(int requestCode, Object result, int errorType) {
                // errorType 1 is treated as no network.
                if (errorType == 1) {
                    showErrorRes(R.string.tip_net_is_not_available);
                    return;
                }
                if (result != null) {
                    UriListData data = (UriListData) result;
                    if (data.getCode() == 200) {
                        String[] uriArray = data.getUris();
                        // A missing or empty URI list counts as a server failure; when URIs exist,
                        // only the first one is used.
                        if (uriArray == null || data.getUris().length <= 0) {
                            showErrorRes(R.string.tip_connect_server_failed);
                            return;
                        }
                        String url = uriArray[0];
                        useFallbackUrl = YKConfig.isUnknownHost(url);
                        onContentLoaded(url);
                    } else {
                        showError(data.getErrorMsg());
                    }
                } else {
                    showErrorRes(R.string.tip_connect_server_failed);
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both retry controls rerun loadPreview directly, without repeating the permission or size
        // checks.
        if (id == R.id.preview_retry_btn) {
            loadPreview();
        } else if (id == R.id.download_retry_img) {
            loadPreview();
        }
    }

    protected void showError(String message) {
        progressDialog.setErrorState(false);
        progressDialog.showError(message);
        hasError = true;
        getActivity().supportInvalidateOptionsMenu();
    }

    protected void showErrorRes(int res) {
        // The error paths can run from async callbacks after the fragment is detached, and
        // getString requires an attached fragment, so those calls are dropped.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        showError(getString(res));
    }

    protected void showErrorByCode(int code) {
        showError(SessionFileUtil.getInfoTextById(code));
    }

    /**
     * The call to execute blocks, so this must run off the main thread, which is why its error
     * paths post through runOnUiThread. Data goes to localPath plus "_temp", for example
     * "/a/b.pdf" to "/a/b.pdf_temp".
     */
    protected void downloadByUrl(String url, String localPath) {
        String tempLocalPath = localPath + "_temp";
        File tempFile = new File(tempLocalPath);
        // Parent directories are created only when the temp file is absent and its parent is not
        // already a directory.
        if (!tempFile.exists() && !tempFile.getParentFile().isDirectory()) {
            tempFile.getParentFile().mkdirs();
        }

        OkHttpClient client = NetConnection.createHttpClient();
        Request request = new Request.Builder().url(url).get().build();
        Response response = null;
        FileOutputStream fos = null;
        try {
            response = client.newCall(request).execute();
            // contentLength is -1 when the server sends no length; progress reporting is then
            // skipped entirely.
            long totleSize = response.body().contentLength();
            InputStream is = response.body().byteStream();
            fos = new FileOutputStream(new File(tempLocalPath));
            long readSize = 0;

            int len = 0;
            byte[] buffer = new byte[4 * 1024];
            // The loop ends when read returns no more bytes or when cancelled is seen before the
            // next write.
            while ((len = is.read(buffer)) > 0 && !cancelled) {
                fos.write(buffer, 0, len);
                readSize += len;
                if (totleSize > 0) {
                    // For example, 2048 bytes read of 8192 gives (2048 / 8192) * 100 = 25.
                    int progress = (int) (((float) readSize / totleSize) * 100);
                    onProgress(progress);
                }
            }
            response.body().close();
            fos.close();
            if (cancelled) {
                // A cancelled transfer keeps its temp file only when the byte count matches the
                // content length; in every case the method returns without encrypting or calling
                // onFileReady.
                if (readSize != totleSize) {
                    AppInfo2.deleteFile(tempLocalPath);
                }
                return;
            }
        } catch (IOException e) {
           if(useFallbackUrl) {
               showServerError();
           } else {
               showDownloadError();
           }
            Logger2.log("PreviewFragment", "downloadByUrl:" + e.getMessage());
            return;
        } finally {
            // The finally block closes the body and stream on every exit, including the
            // IOException and cancel returns.
            if (response != null) {
                response.body().close();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
        //download完成



        FileCipher.getInstance().encryptFile(new File(tempLocalPath), new File(localPath));
        // The plain temp copy is removed after encryption, so only the encrypted file stays at
        // localPath, and that path is what onFileReady receives.
        AppInfo2.deleteFile(tempLocalPath);
        onFileReady(localPath);
    }

    /**
     * Shows a non-cancelable dialog with an indeterminate bar, marks the file as CACHING, starts
     * its download through FileActionHelper and lets ProgressSyncManager poll progress into the
     * dialog.
     */
    protected void showDownloadDialog(final FileData fileData) {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_progressbar, null);
        final TextView statusTextView = (TextView) dialogView.findViewById(R.id.dialog_status_tv);
        final TextView progressTextView = (TextView) dialogView.findViewById(R.id.dialog_progress_bar_count_tv);
        final ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.dialog_progress_pb);
        progressTextView.setVisibility(View.GONE);
        progressBar.setIndeterminate(true);

        Dialog progressDialog = AlertDialogBuilder.create(getActivity()).setCancelable(false).setCustomView(dialogView).setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        }).setNegativeListener(new AlertDialogBuilder.ButtonListener() {
            @Override
            public void onButtonPressed(DialogInterface dialog) {
                // The negative button dismisses the dialog and removes the queued downloads for
                // this folder path and preview type.
                dialog.dismiss();
                NetManager.getInstance().removeDownloadsByUriDataType(getActivity(), fileData.getDirPath(), previewType);
            }
        }).build();
        progressDialog.show();
        statusTextView.setText(R.string.dialog_loading);

        FileSyncManager.getInstance().updateStatus(previewFile, DatabaseColumns.SyncStatus.CACHING);
        FileActionHelper.getInstance().download(getActivity(), previewFile, AppConstants.typeLabels.get(previewType).intValue());

        ProgressSyncData.SyncType syncType;
        Object targetTag;
        // Preview type 0 tracks the file as a preview cache keyed by the FileData; any other type
        // tracks it as a received file keyed by a DialogMessageFileData.
        if (previewType == 0) {
            syncType = ProgressSyncData.SyncType.CACHE_SINGLE_PREVIEW_FILE_WITH_DIALOG;
            targetTag = fileData;
        } else {
            syncType = ProgressSyncData.SyncType.CACHE_SINGLE_RECEIVE_FILE_WITH_DIALOG;
            targetTag = DialogMessageFileData.fromFileData(fileData);
        }
        ProgressSyncManager progressSyncManager = new ProgressSyncManager(progressDialog, targetTag);
        progressSyncManager.bindProgress(dialogView, R.id.dialog_progress_pb, R.id.dialog_status_tv, 0);
        // The tag tells the progress polling which mount, path, hash and sync type this bar
        // follows.
        progressBar.setTag(new SyncItemData(fileData.getMountId(), fileData.getDirPath(), fileData.getFileHash(), syncType));
        progressSyncManager.startPolling(dialogView);
    }

    /**
     * 服务器开小差
     */
    protected void showServerError() {
        // Posted to the UI thread because downloadByUrl calls this from its worker thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showErrorRes(R.string.yk_file_preview_error_inner_server);
            }
        });
    }
    /**显示下载异常*/
    protected void showDownloadError() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showErrorRes(R.string.tip_download_occur_error);
            }
        });
    }

    /**
     * Receives the path of the encrypted local copy once downloadByUrl finishes without cancel or
     * error.
     */
    protected abstract void onFileReady(String fileUri);

    protected abstract void loadPreview();

    /**
     * Called on the download thread with 0 to 100, and only when the content length is known.
     */
    protected abstract void onProgress(int progress);

    /**
     * Receives the first URI returned for the file hash.
     */
    protected abstract void onContentLoaded(String content);

    /**
     * Return -1 to allow a file of any size.
     */
    protected abstract long getMaxSize();
}
