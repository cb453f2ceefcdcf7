/*
 * Shows one app's detail page as either a web page or text, based on a type byte and content
 * string passed in the Intent extras. onCreate first reads the extras, then sets up the views and
 * the WebView, then the back listener, then loads the content. That order matters because initData
 * reads fields filled by processExtra and views bound by initView. Web pages are loaded in this
 * WebView with cookies enabled. Text content is shown in a TextView and also rendered in the
 * WebView as HTML, with its line breaks turned into br tags.
 */
package com.sellelor.uc.activity.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ViewUtil;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.APITextDetailType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This Activity just for Hybird APP, shows a URL page or text content
 * 
 */
public class AppInfoActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = "AppInfoActivity";

    private Context ctx;
    private String appName;
    private byte detailType;
    private String detailContent;
    private ImageView backBtn;
    private TextView titleTV;
    private TextView contentTV;
    private WebView contentWV;
    private ProgressBar pBar;
    /**
     * Passed unchanged into the built app URL; it defaults to false when the extra is absent.
     */
    private boolean startFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_app_info_view);

        ctx = this;

        processExtra();
        initView();
        initListener();
        initData();
    }

    private void initData()
    {
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        // A missing name only leaves the title blank and logs an error; the content still loads.
        if (TextUtils.isEmpty(appName))
        {
            LogUtil.e(TAG, "processExtra->app name is null");
        }
        else
        {
            titleTV.setText(appName);
        }

        // With no content there is nothing to load, so the progress bar is hidden here, since the
        // progress callback would otherwise never reach 100 and hide it.
        if (TextUtils.isEmpty(detailContent))
        {
            LogUtil.e(TAG, "processExtra->detail content is null");
            pBar.setVisibility(View.GONE);
        }
        else
        {
            // Any type value other than URLType, including the default 0 from a missing extra,
            // takes the text branch.
            if (detailType == APITextDetailType.URLType.getValue())
            {
                // The stored value is a base address, and the current user's nickname and session
                // ID are added to it by Constants.buildAppUrl before loading. This reads fields of
                // the current user with no null check.
                String requestUrl = Constants.buildAppUrl(detailContent, user.nickName, user.loginSessionID, startFrom);
                LogUtil.i(TAG, "processExtra->app url:%s", requestUrl);
                contentWV.loadUrl(requestUrl);
            }
            else
            {
                // The TextView gets the raw text with its real newlines, before the value is
                // rewritten for HTML below.
                contentTV.setText(detailContent);

                // HTML ignores bare newlines, so they become br tags first; a null base URL loads
                // the text as plain HTML data.
                detailContent = replaceLineCharacter(detailContent);
                contentWV.loadDataWithBaseURL(null, detailContent, "text/html", "utf-8", null);
            }
        }
    }

    @Override
    protected void setStatusBarBg(Activity activity)
    {
        ViewUtil.setStatusBarBg(activity, R.color.base_bg_dark_blue);
    }

    /**
     * view初始化
     * 
     */
    private void initView()
    {
        titleTV = (TextView) findViewById(R.id.common_title_tv);
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);

        pBar = (ProgressBar) findViewById(R.id.load_pbar);
        contentWV = (WebView) findViewById(R.id.show_webview);
        contentTV = (TextView) findViewById(R.id.show_textview);
        contentWV.setVisibility(View.VISIBLE);
        pBar.setVisibility(View.VISIBLE);
        initWebView();

        // All links open inside this WebView rather than an external browser, and pages with
        // certificate errors are not shown.
        contentWV.setWebViewClient(new WebViewClient()
        {
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url); // 根据传入的参数再去加载新的网页
                return true; // 表示当前WebView可以处理打开新网页的请求，不用借助系统浏览器
            }
            /**
             * https-证书问题
             */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // 证书无效时不加载
            }
        });
        contentWV.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                pBar.setProgress(newProgress);
                // The bar is hidden only when progress reports exactly 100; a load that stops
                // earlier leaves it visible.
                if (newProgress == 100) {
                    pBar.setVisibility(View.GONE);
                }
            };
        });
    }

    /**
     * 初始化监听器
     * 
     */
    private void initListener()
    {
        backBtn.setOnClickListener(this);
    }

    /**
     * 初始化browser设置
     * 
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView()
    {
        // 设置基本属性
        contentWV.getSettings().setJavaScriptEnabled(true);
        contentWV.setInitialScale(2);

        // 设置缩放
        contentWV.getSettings().setBuiltInZoomControls(true);
        contentWV.getSettings().setSupportZoom(true);
        contentWV.getSettings().setSavePassword(false);
        contentWV.getSettings().setSaveFormData(true);
        contentWV.getSettings().setUseWideViewPort(true);
        contentWV.getSettings().setLoadWithOverviewMode(true);

        // 允许接受cookie
        CookieSyncManager.createInstance(ctx.getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        if (!cookieManager.acceptCookie())
        {
            cookieManager.setAcceptCookie(true);
        }
    }

    /**
     * activity间数据传递
     * 
     */
    private void processExtra()
    {
        // Each extra falls back to a default when absent: false for the flag, null for the strings
        // and 0 for the type byte.
        startFrom = getIntent().getBooleanExtra("extra_start_from", false);
        appName = getIntent().getStringExtra("extra_app_name");
        // This is read with getByteExtra, so the sender must put a byte; an int extra would be
        // ignored and 0 used.
        detailType = getIntent().getByteExtra("extra_detail_type", (byte) 0);
        detailContent = getIntent().getStringExtra("extra_detail_content");
    }

    @Override
    protected void onStart()
    {
        LogUtil.i(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        LogUtil.i(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        LogUtil.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * 是否支持滑动退出 默认支持 true为只支持左边滑动退出 false为全屏滑动退出（除listview和seekbar）
     */
    @Override
    public boolean isLeftOnlySildingFinishLayout()
    {
        return true;
    }

    /**
     * 换行
     */
    private String replaceLineCharacter(String content)
    {
        // The two-character separators come first in the alternation, so "a\r\nb" becomes "a<br>b"
        // with one tag, not two.
        Pattern pattern = Pattern.compile("(\r\n|\n\r|\r|\n)");
        Matcher m = pattern.matcher(content);
        String newString = "";
        // When find() fails the input is returned unchanged. replaceAll resets the matcher, so the
        // earlier find does not cause the first break to be skipped.
        if (m.find())
        {
            newString = m.replaceAll("<br>");
        }
        else
        {
            newString = content;
        }
        return newString;
    }
}
