/*
 * Runs a post-scan step on an Android AsyncTask in one of two modes chosen by ScanTaskAction.
 * GETCONFIG returns whatever e.a().a builds from the current user's fields. PROCESSDATA opens a
 * scanned QR link in WebViewUi, returns the raw text when no config URL is set, or fills the
 * config URL's placeholders and opens the result. onPreExecute may show a loading dialog.
 * onPostExecute or onCancelled dismisses it and drops the listener and context.
 */
package com.google.zxing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.baidu.location.BDLocation;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.a.e;
import com.sellelor.uc.activity.common.WebViewUi;
import com.sellelor.uc.activity.f;
import com.sellelor.uc.base.a.g;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ai;
import com.sellelor.uc.base.util.an;
import com.sellelor.uc.base.util.s;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.APITextDetailType;

/**
 * 扫码后处理结果异步任务
 */
public class ScanProcessTask extends AsyncTask<Object, Void, g>
{
    private final String TAG = ScanProcessTask.class.getSimpleName();

    private Context context;

    private f<g> listener;

    private boolean dialogShowable;

    private Dialog dialog;

    private ScanTaskAction action;

    private String configUrl;

    private Result data;

    private s gis;

    private double longitude;

    private double latitude;

    public enum ScanTaskAction
    {

        /** 
         * 获取二维码扫描配置地址
         */
        GETCONFIG(0),
        /**
         * 处理扫描结果
         */
        PROCESSDATA(1);

        private final int intVal;

        private ScanTaskAction(int value)
        {
            intVal = value;
        }

        public int getValue()
        {
            return intVal;
        }

        /**
         * 通过int值生成相应的枚举类型
         * 
         * @param value int值
         * @return 通过int值生成相应的枚举类型
         */
        public static ScanTaskAction buildAction(int value)
        {
            ScanTaskAction action = null;
            // Any value other than 0 or 1 yields null rather than an exception.
            switch (value)
            {
                case 0:
                    action = GETCONFIG;
                    break;
                case 1:
                    action = PROCESSDATA;
                    break;
                default:
                    break;
            }

            return action;
        }
    }

    public ScanProcessTask(Context context, f<g> listener, boolean dialogShowable, ScanTaskAction action)
    {
        this.context = context;
        this.listener = listener;
        this.dialogShowable = dialogShowable;
        this.action = action;
    }

    public ScanProcessTask(Context context, f<g> listener, boolean dialogShowable, ScanTaskAction action,
            String configUrl, Result data, s gis)
    {
        this.context = context;
        this.listener = listener;
        this.dialogShowable = dialogShowable;
        this.action = action;
        this.configUrl = configUrl;
        this.data = data;
        this.gis = gis;
    }

    /**
     * Takes no context, config URL, scan result or location source, so no dialog can appear. Only
     * GETCONFIG, which reads none of these, can run with it.
     */
    public ScanProcessTask(f<g> listener, ScanTaskAction action)
    {
        this.context = null;
        this.listener = listener;
        this.dialogShowable = false;
        this.action = action;
    }

    @Override
    protected g doInBackground(Object... params)
    {
        LogUtil.debug(TAG, "doinBackground->params = %s", params);
        g rm = new g();
        // In the PROCESSDATA path this default comes back with only c possibly set, while
        // GETCONFIG replaces it entirely.
        rm.a = 0;

        UserInfo user = MyApplication.getInstance().getUser_2();
        switch (action)
        {
            case GETCONFIG:
                rm = e.a().a(user.a, user.y, user.k);
                break;

            case PROCESSDATA:
                // 先判断扫出的结果是否是以http开头的URL
                if (data.getBarcodeFormat().equals(BarcodeFormat.QR_CODE))
                {
                    String tempStr = data.getText();
                    if (tempStr != null)
                    {
                        // Lowercasing is used only for the check, so an upper-case scheme also
                        // matches, while the original text is what gets opened.
                        tempStr = tempStr.toLowerCase();
                        if (tempStr.startsWith("http") || tempStr.startsWith("https"))
                        {
                            gotoBrowser(data.getText());
                            break;
                        }
                    }
                }

                // With a null or empty config URL, the raw scanned text goes back in rm.c and no
                // page is opened.
                if (configUrl == null || configUrl.length() <= 0)
                {
                    rm.c = data.getText();
                    break;
                }

                // When gis.a() gives no location, longitude and latitude keep their field values,
                // which start at 0.0.
                BDLocation location = gis.a();
                if (location != null)
                {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                }
                String url = configUrl;
                // String.replace throws on a null replacement, so user.b and user.y must be set
                // before this step.
                url = url.replace("%UC_ACCOUNT%", user.b);
                url = url.replace("%UC_TOKEN%", user.y);
                // Concatenation turns the numbers into text, so a longitude of 116.4 gives 116.4
                // and a missing location gives 0.0. Each replace swaps every occurrence of its
                // token.
                url = url.replace("%LONGITUDE%", longitude + "");
                url = url.replace("%LATITUDE%", latitude + "");
                url = url.replace("%CODETYPE%", data.getBarcodeFormat().toString());
                url = url.replace("%CODEVALUE%", encode(data.getText()));
                gotoBrowser(url);
                break;

            default:
                break;
        }
        
        return rm;
    }

    @Override
    protected void onPreExecute()
    {
        LogUtil.debug(TAG, "onPreExecute->loading dialog showable : %b", dialogShowable);
        // Skipped without a context, since the dialog text comes from context resources.
        if (dialogShowable && context != null)
            dialog = ai.a(context.getResources().getText(R.string.scan_process_note).toString(), context, null);
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(g rm)
    {
        LogUtil.debug(TAG, "onPostExecute-> rm = %s", rm);
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }

        if (!rm.a())
        {
            if (context != null && (context instanceof Activity))
            {
                int errorCode = rm.a;
            }
        }

        // The listener gets rm whether or not rm.a() reports success. Clearing listener and
        // context afterwards stops the finished task from holding the caller.
        if (listener != null)
            listener.onFinish(rm);

        listener = null;
        context = null;

        super.onPostExecute(rm);
    }

    @Override
    protected void onCancelled()
    {
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }

        // Cancellation never calls the listener.
        listener = null;
        context = null;

        super.onCancelled();
    }

    private void gotoBrowser(String URL)
    {
        Intent intent = new Intent(context, WebViewUi.class);
        intent.putExtra("extra_start_from", true);
        intent.putExtra("extra_detail_type", (byte) APITextDetailType.URLType.getValue());
        intent.putExtra("extra_detail_content", URL);
        context.startActivity(intent);
    }

    private String encode(String text)
    {
        return an.e(text);
    }

}
