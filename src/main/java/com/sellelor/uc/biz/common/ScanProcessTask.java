/*
 * Either fetches the scan configuration or handles a scanned code on a background thread, with an
 * optional progress dialog while it runs. The action given at construction picks the branch in
 * runScanTask. GETCONFIG asks the server for the current user's scan configuration. PROCESSDATA
 * returns the code text, opens it in the in-app web view, or fills a URL template with user,
 * location and code values and opens that. onPostExecute and onCancelled both dismiss the dialog
 * and drop the listener and context, so the finished task keeps no reference to them.
 */
package com.sellelor.uc.biz.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.baidu.location.BDLocation;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.activity.common.WebViewUi;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.QrCodeGenerator;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.BaiduLocator;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.APITextDetailType;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

public class ScanProcessTask extends AsyncTask<Object, Void, ReturnMessage> {
    private final String TAG = ScanProcessTask.class.getSimpleName();
    private FinishCallback<ReturnMessage> listener;
    private Context context;
    private Dialog progressDialog;
    private boolean showDialog;
    /**
     * Stay 0.0 unless the locator has a last known location when PROCESSDATA fills the template.
     */
    private double longitude;
    private double latitude;
    private Result scanResult;
    private ScanTaskAction action;
    /**
     * URL template with %...% placeholders, used only by PROCESSDATA and only when non-empty.
     */
    private String content;
    private BaiduLocator helper;

    public enum ScanTaskAction {
        GETCONFIG(0), PROCESSDATA(1);

        private final int value;

        private ScanTaskAction(int value) {
            this.value = value;
        }
    }

    /**
     * Fits GETCONFIG only. PROCESSDATA reads scanResult and helper, which this constructor leaves
     * null.
     */
    public ScanProcessTask(Context context, FinishCallback<ReturnMessage> listener, boolean showDialog, ScanTaskAction action) {
        super();
        this.context = context;
        this.listener = listener;
        this.showDialog = showDialog;
        this.action = action;
    }

    public ScanProcessTask(Context context, FinishCallback<ReturnMessage> listener, boolean showDialog, ScanTaskAction action, String content, Result scanResult, BaiduLocator helper) {
        super();
        this.context = context;
        this.listener = listener;
        this.showDialog = showDialog;
        this.action = action;
        this.content = content;
        this.scanResult = scanResult;
        this.helper = helper;
    }

    protected ReturnMessage runScanTask(Object... params) {
        LogUtil.d(TAG, "doinBackground->params = %s", params);
        // Starts with errorCode 0 and no body. The page-opening branches return it unchanged.
        ReturnMessage result = new ReturnMessage();
        result.errorCode = 0;
        UserInfo user = MyApplication.getInstance().getCurrentUser();

        switch (action) {
            case GETCONFIG:
                ServerApi api = ServerApi.getInstance();
                result = api.fetchScanConfig(user.contacterId, user.loginSessionID, user.siteId);
                break;
            case PROCESSDATA:
                if (scanResult.getBarcodeFormat().equals(BarcodeFormat.QR_CODE)) {
                    String data = scanResult.getText();

                    if (data != null) {
                        String tmp = data.toLowerCase();
                        if (QrCodeGenerator.isPromotionUrl(tmp)) {
                            result.body = data;
                            return result;
                        } else if (tmp.startsWith("http") || tmp.startsWith("https")) {
                            openWebPage(data);
                            return result;
                        }
                    }
                }

                // With a template, each placeholder is replaced and the page opened. For example,
                // %LONGITUDE% becomes "116.4" if the last location reports that, or "0.0" if there
                // is none. The code value is escaped through encodeContent first.
                if (content != null && content.length() > 0) {
                    BDLocation location = helper.getLastLocation();
                    if (location != null) {
                        longitude = location.getLongitude();
                        latitude = location.getLatitude();
                    }
                    openWebPage(content.replace("%UC_ACCOUNT%", user.nickName).replace("%UC_TOKEN%", user.loginSessionID)
                            .replace("%LONGITUDE%", (longitude + "")).replace("%LATITUDE%", latitude + "")
                            .replace("%CODETYPE%", scanResult.getBarcodeFormat().toString())
                            .replace("%CODEVALUE%", encodeContent(scanResult.getText())));
                    return result;
                }
                // Fallback for codes that are not URLs when there is no template: the raw code
                // text goes back as the body.
                result.body = scanResult.getText();
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        LogUtil.d(TAG, "onPreExecute->loading dialog showable : %b", showDialog);

        // The dialog text is loaded from the context, so with no context the task runs without a
        // dialog.
        if (showDialog && context != null) {
            String progressText = context.getResources().getText(R.string.scan_process_note).toString();
            progressDialog = DialogHelper.showProgressMessage(progressText, context, null);
        }
        super.onPreExecute();
    }

    @Override
    protected ReturnMessage doInBackground(Object... params) {
        return runScanTask(params);
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        // A null or failed result is only logged; it is still passed to the listener.
        if (result == null || !result.isSuccess()) {
            LogUtil.e(TAG, "onPostExecute failed.");
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (listener != null) {
            listener.onFinish(result);
        }
        // Cleared after delivery so the task no longer holds the caller's listener or context.
        listener = null;
        context = null;
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        listener = null;
        context = null;
        super.onCancelled();
    }

    /**
     * Starts WebViewUi with the URL as detail content and the detail type set to URL. It needs the
     * context to still be set.
     */
    private void openWebPage(String promotionUrl) {
        Intent intent = new Intent(context, WebViewUi.class);
        intent.putExtra("extra_start_from", true);
        intent.putExtra("extra_detail_type", (byte) APITextDetailType.URLType.getValue());
        intent.putExtra("extra_detail_content", promotionUrl);
        context.startActivity(intent);
    }

    /**
     * 编码已解码字符串
     *
     * @param content 已解码字符串
     * @return 已编码字符串
     */
    private String encodeContent(String content) {
        return StringUtil2.escape(content);
    }
}
