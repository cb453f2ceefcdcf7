/*
 * Shows a chat document inside a WebView, downloading it first when no local copy exists.
 * processExtra reads a DocumentInfo from the launching intent, sets the title, and calls
 * startLoadUrl. startLoadUrl maps the document URL to a local path. If that file already exists,
 * it goes straight to loadFile. Otherwise it starts a download whose callback turns each result
 * into a message for callbackHandler, and the handler's start/progress/succeed/failed overrides
 * drive the shared progress bar and finally load the saved file. The top-right button forwards the
 * same DocumentInfo through ForwardMsgHelper.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.JobHandler;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.biz.msgmgr.ForwardMsgHelper;

public class FileWebviewActivity extends BaseActivity implements View.OnClickListener
{
    private TextView titleView;

    private ImageView backButton;

    private Button completeButton;

    private WebView contentWebView;

    private ProgressBar loadProgressBar;

    /**
     * Set only from the "extra_document" intent extra; stays null when the extra is missing, in
     * which case nothing loads and the forward button just logs a warning.
     */
    private DocumentInfo document;

    /**
     * Holds this activity so the anonymous handler and dialog code can pass it where a Context is
     * needed.
     */
    private Context context;

    /**
     * 文件下载回调handler
     */
    JobHandler callbackHandler = new JobHandler()
    {
        // JOB_START is sent once fsDownload accepts the request; the bar is shown at 0 until
        // progress messages arrive.
        @Override
        protected void start(Object obj)
        {
            updateLoadProgress(true, 0);
            super.start(obj);
        }

        @Override
        protected void succeed(Object obj)
        {
            // The success message carries localSavePath as its object; anything that is not a
            // String becomes null and is still handed to loadFile.
            String fileURL = obj instanceof String ? (String) obj : null;
            updateLoadProgress(false, 100);
            loadFile(fileURL);
            super.succeed(obj);
        }

        @Override
        protected void failed(Object obj)
        {
            // The failure message carries either the download callback's result code or
            // rm.errorCode; a non-Integer object falls back to 0.
            int errorCode = obj instanceof Integer ? (Integer) obj : 0;
            updateLoadProgress(false, 0);
            // show error message
            if (errorCode == 22) { // 文档已被删除
                // The dialog's only button finishes this activity, so a deleted document closes
                // the preview instead of leaving an empty page.
                showDeletedDialog();
            } else {
                ErrorHandler.showNetworkError(context, errorCode, null);
            }
            super.failed(obj);
        }

        @Override
        protected void progress(Object obj)
        {
            // Callback percents below 100 arrive here; 100 is reported through the success message
            // instead.
            int progress = obj instanceof Integer ? (Integer) obj : 0;
            updateLoadProgress(true, progress);
            super.progress(obj);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_file_view);
        // context must be set before processExtra, because a cached file loads synchronously, and
        // initViews must run first because processExtra writes the title and WebView.
        context = this;
        initViews();
        initListeners();
        processExtra();
    }

    private void initViews()
    {
        titleView = (TextView) findViewById(R.id.common_title_tv);
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        completeButton = (Button) findViewById(R.id.common_complete_btn);
        contentWebView = (WebView) findViewById(R.id.show);
        loadProgressBar = (ProgressBar) findViewById(R.id.load_pbar);

        completeButton.setText(R.string.msg_forward_menu_title);
        completeButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        // Colouring the WebView background with the app background avoids a mismatched blank area
        // before content arrives.
        contentWebView.setBackgroundColor(getResources().getColor(R.color.common_appbg_color));
        // Local text files without a declared charset are decoded as UTF-8.
        contentWebView.getSettings().setDefaultTextEncodingName("utf-8");

        contentWebView.setWebViewClient(new WebViewClient()
        {
            // Loading the URL here and returning true keeps every link navigation inside this
            // WebView rather than handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return true;
            }
        });
        contentWebView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);
                // The same ProgressBar also shows download progress; once the WebView reaches 100
                // it is hidden, whichever phase showed it.
                loadProgressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    loadProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initListeners()
    {
        backButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
    }

    private void processExtra()
    {
        Intent intent = getIntent();
        document = (DocumentInfo) intent.getSerializableExtra("extra_document");
        if (document == null) {
            LogUtil.error("FilePreviewActivity", "processExtra->Invalid extra param of docInfo null");
            return;
        }
        LogUtil.info("FilePreviewActivity", "processExtra -> docInfo = %s", document);
        // title and url are read without null checks, so a DocumentInfo with a null url goes
        // straight into FileUtil.getLocalPathForUrl.
        titleView.setText(document.title);
        startLoadUrl(document.url);
    }

    /**
     * 更新加载进度
     *
     * @param visibility 加载进度可见性
     * @param percent 加载百分比
     */
    private void updateLoadProgress(boolean visibility, int percent)
    {
        // Guards calls that arrive before initViews has found the bar.
        if (loadProgressBar == null) {
            LogUtil.warn("FilePreviewActivity", "updateLoadProgress->pBar is null");
            return;
        }
        if (visibility) {
            loadProgressBar.setVisibility(View.VISIBLE);
            loadProgressBar.setProgress(percent);
        } else {
            loadProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v)
    {
        LogUtil.debug("FilePreviewActivity", "onClick -> view.id = %d", v.getId());
        // Back behaves like the system back key; the complete button, relabelled as forward in
        // initViews, sends the document on.
        switch (v.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.common_complete_btn:
                if (document != null) {
                    ForwardMsgHelper.forwardDocument(context, document);
                } else {
                    LogUtil.warn("FilePreviewActivity","onForwardClick->doc info is null");
                }
                break;
        }
    }

    private void loadFile(String filePath)
    {
        if (contentWebView != null) {
            // The WebView needs a URL, not a bare path, so the saved file path is converted before
            // loadUrl.
            String localFileUrl = FileUtil.toLocalFileUrl(filePath);
            contentWebView.loadUrl(localFileUrl);
            LogUtil.info("FilePreviewActivity", "loadFile->localFileUrl = %s", localFileUrl);
        } else {
            LogUtil.warn("FilePreviewActivity", "loadFile->invalid contentWV null");
        }
    }

    /**
     * 开始加载Url内容
     *
     * @param downloadURL
     */
    private void startLoadUrl(String downloadURL)
    {
        // The local path is derived from the URL, so a second preview of the same document finds
        // the earlier download and skips the network.
        String localFilePath = FileUtil.getLocalPathForUrl(downloadURL);
        boolean fileExist = FileUtil.fileExists(localFilePath);
        if (fileExist) {
            loadFile(localFilePath);
        } else {
            FileTransportFS.FSDownloadCallBack downloadCallBack = new FileTransportFS.FSDownloadCallBack()
            {
                @Override
                public void callBack(long taskId, String downURL, String localSavePath, int result, int percent)
                {
                    LogUtil.debug("FilePreviewActivity", "loadUrlCallBack->taskId = %d\n downURL = %s\n localSavePath = %s, result = %d, percent = %d",
                            taskId,
                            downURL,
                            localSavePath,
                            result,
                            percent);
                    // A zero result means success: percents under 100 become progress messages,
                    // and 100 becomes the success message carrying the saved path.
                    if (result == 0) {
                        if (percent < 100) {
                            callbackHandler.sendProgressMsg(percent);
                        } else {
                            callbackHandler.sendMessage(callbackHandler.obtainMessage(JobHandler.JOB_SUCCEED, localSavePath));
                        }
                    } else {
                        LogUtil.warn("FilePreviewActivity", "loadUrlCallBack->result = %d, downUrl = %s", result, downURL);
                        // Any non-zero result is forwarded as the failure code, which failed()
                        // checks against 22 for the deleted-document dialog.
                        callbackHandler.sendMessage(callbackHandler.obtainMessage(JobHandler.JOB_FAILED, result));
                    }
                }

            };
            // A random transfer code from 0 to 9999 inclusive, passed to fsDownload with the
            // callback.
            long transCode = (long) (Math.random() * 10000);
            ReturnMessage rm = FileTransportManager.instance().fsDownload(downloadURL, null, localFilePath, transCode, downloadCallBack);
            // The start message is sent only when the download was accepted; a rejected request
            // goes straight to the failure path with rm.errorCode.
            if (rm.isSuccess()) {
                callbackHandler.sendEmptyMessage(JobHandler.JOB_START);
            } else {
                LogUtil.warn("FilePreviewActivity", "startLoadUrl->url download error %d", rm.errorCode);
                callbackHandler.sendMessage(callbackHandler.obtainMessage(JobHandler.JOB_FAILED, rm.errorCode));
            }
        }
    }

    public void showDeletedDialog() {
        // Shows the deleted-document prompt built from string resources; confirming it finishes
        // the activity through the listener below.
        DialogHelper.showShortCustomAlertMessage(context.getString(R.string.common_prompt_dialog_title), context.getString(R.string.code_deleted_msg), context, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                FileWebviewActivity.this.finish();
            }
        }, null, false);
    }

    @Override
    public boolean isLeftOnlySildingFinishLayout(){
        return true;
    }
}
