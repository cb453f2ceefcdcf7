/*
 * Shows one attachment passed in the launching intent and then does one of three things: opens a
 * local copy that already exists, reports a local file that is missing, or downloads the file to a
 * local path while showing progress. onCreate builds the toolbar and views before loadAttach runs,
 * because loadAttach writes into the text views. The localPath chosen in loadAttach is reused by
 * the open button and by startDownload. On a connection other than Wi-Fi, checkWifiAndDownload
 * asks before a download starts. A failed download shows an error icon that retries through that
 * same check, and onDestroy cancels the transfer registered under the attachment uid.
 */
package com.sellelor.tasksdk.ui.task;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.base.db.DownloadPathManager;
import com.sellelor.base.file.DownloadCallBack;
import com.sellelor.base.file.FileTransportManager;
import com.sellelor.base.local.FileUtils2;
import com.sellelor.base.local.NetworkUtil;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.DialogHelper;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.entity.Attach;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.util.FileHelper;
import com.sellelor.uc.ykwidget.progress.CircleProgressView;

/**
 * 附件接收页面：下载附件并打开
 */
public class FileReceiveActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "FileReceiveActivity";
    private Toolbar toolbar;
    private TextView titleText;
    private TextView totalText;
    private Context context;
    private Button openButton;
    private LinearLayout loadingLayout;
    private ImageView downloadImage;
    private ImageView errorImage;
    private CircleProgressView progressView;
    private TextView loadText;
    private LinearLayout previewLayout;
    private Attach attach;
    private String localPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_file_receive);
        AppLog.info(TAG, "onCreate");
        context = this;

        initToolbar();
        initViews();
        loadAttach();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.ts_common_title_tv);
        titleText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        openButton = (Button) findViewById(R.id.btn_open);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        downloadImage = (ImageView) findViewById(R.id.iv_download);
        errorImage = (ImageView) findViewById(R.id.iv_error);
        progressView = (CircleProgressView) findViewById(R.id.progress_view);
        loadText = (TextView) findViewById(R.id.tv_load);
        totalText = (TextView) findViewById(R.id.tv_total);
        previewLayout = (LinearLayout) findViewById(R.id.ll_preview);
        loadingLayout.setVisibility(View.VISIBLE);
        previewLayout.setVisibility(View.GONE);
        openButton.setOnClickListener(this);
        errorImage.setOnClickListener(this);
    }

    private void loadAttach() {
        // The attachment arrives as a Parcelable under "extra_attach". Without it there is nothing
        // to show, so the page closes and attach stays null, which onDestroy checks.
        attach = getIntent().getParcelableExtra("extra_attach");
        if (attach == null) {
            AppLog.warn(TAG, "param attach is null, activity is finished.");
            finish();
            return;
        }
        titleText.setText(attach.fileName);
        loadText.setText("");
        totalText.setText(CollectionUtils.formatFileSize(attach.fileSize, 2));

        // fileFrom stays 0 for a remote URL and becomes 1 when the URL is already a file path. The
        // code below uses it only to choose between downloading and reporting a missing file.
        int fileFrom = 0;   //1 表示下载地址本身就是本地文件路径
        String downloadUrl = attach.getDownUrl();
        if (FileUtils2.isFilePath(downloadUrl)) {
            fileFrom = 1;
            localPath = downloadUrl;
        } else {
            // For a remote URL the save path is built from the file name and URL. The same path is
            // later handed to fsDownload and to the open button.
            localPath = DownloadPathManager.getOrCreateLocalPath(attach.fileName, attach.getDownUrl());
        }

        // An existing file is opened at once and the preview panel replaces the loading panel, so
        // the open button is there to reopen it later.
        if (FileUtils2.fileExists(localPath)) { // 附件已下载
            FileUtils2.openFile(context, localPath);
            loadingLayout.setVisibility(View.GONE);
            previewLayout.setVisibility(View.VISIBLE);
            return;
        }

        // A local path that does not exist cannot be fetched. The user only gets a dialog, and its
        // button closes the page.
        if (fileFrom != 0) {
            FileHelper.showFileNotExistDialog(context, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            return;
        }

        checkWifiAndDownload();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The open button depends on localPath having been set by loadAttach. The error icon
        // retries through the Wi-Fi check rather than downloading directly.
        if (id == R.id.btn_open) {
            FileUtils2.openFile(context, localPath);
        } else if (id == R.id.iv_error) {
            checkWifiAndDownload();
        }
    }

    /**
     * 非wifi提示用户继续还是取消
     */
    private void checkWifiAndDownload() {
        // When not on Wi-Fi, the dialog's continue button starts the download and its cancel
        // button closes the page. On Wi-Fi the download starts without asking.
        if (!NetworkUtil.isWifiConnected(context)) {
            DialogHelper.showAlertWithButtonStyle(getString(R.string.ts_common_tip),
                    getString(R.string.ts_common_alert_no_wifi), getString(R.string.ts_common_continue), getString(R.string.ts_common_cancel), R.color.base_text_color_ok_blue, R.color.base_text_color_greyish, context,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startDownload();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, false);
        } else {
            startDownload();
        }
    }

    private void startDownload() {
        // The attachment uid passed here is the same value onDestroy uses to cancel the transfer.
        FileTransportManager.instance().fsDownload(attach.getDownUrl(), null, localPath, attach.uid, new DownloadCallBack() {
            @Override
            public void onResultCallBack(Object lockKey, String downloadUrl, String localPath, int result) {
                AppLog.info(TAG, "onResultCallback, locakKey = %s, downUrl = %s, localSavePath = %s, result = %d",
                        lockKey, downloadUrl, localPath, result);
                // A result of 0 is treated as success. Any other value hides the progress view and
                // download icon, shows the error icon as a retry target, and replaces the total
                // text with the failure message.
                if (result == 0) {
                    progressView.setProgress(100);
                    loadingLayout.setVisibility(View.GONE);
                    previewLayout.setVisibility(View.VISIBLE);
                    loadText.setText(CollectionUtils.formatFileSize(attach.fileSize, 2));
                } else {
                    progressView.setVisibility(View.INVISIBLE);
                    downloadImage.setVisibility(View.INVISIBLE);
                    errorImage.setVisibility(View.VISIBLE);
                    loadText.setText("");
                    totalText.setText(R.string.ts_common_download_failed);
                }
            }

            @Override
            public void onPercentCallBack(Object lockKey, int percent) {
                AppLog.debug(TAG, "onResultCallback, locakKey = %s, percent = %d", lockKey, percent);
                // percent uses the same scale as the setProgress(100) call on success, so the
                // downloaded size is fileSize * percent * 0.01. For example, a 2,000,000-byte file
                // at 25 percent gives 50,000,000 here and 500,000 after scaling.
                double downloadedSize = attach.fileSize * percent;
                progressView.setProgress(percent);
                // Each progress tick restores the progress view and the download icon, which
                // undoes the failure state after a retry.
                progressView.setVisibility(View.VISIBLE);
                errorImage.setVisibility(View.INVISIBLE);
                downloadImage.setVisibility(View.VISIBLE);
                loadText.setText(CollectionUtils.formatFileSize((long) (downloadedSize * 0.01), 2));
                // During a download, loadText holds the amount done and totalText holds the size
                // prefixed with a slash, so together they read like done/total.
                totalText.setText("/" + CollectionUtils.formatFileSize(attach.fileSize, 2));
            }
        });
    }

    @Override
    protected void onDestroy() {
        AppLog.info(TAG, "onDestroy");
        if (attach != null) {
            // Cancels any transfer registered under this attachment uid when the page is
            // destroyed. This is skipped when loadAttach closed the page for lack of an
            // attachment.
            FileTransportManager.instance().cancelFSDownload(attach.uid);
        }
        context = null;
        super.onDestroy();
    }
}
