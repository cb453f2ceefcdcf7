/*
 * Shows a web page in a full-screen WebView under a title bar with a back button. The title, the
 * URL and a cache flag come from the launching intent. initWebView reads them, sets up zoom,
 * JavaScript, DOM storage, form saving and the user agent, and picks a cache mode. It then loads
 * the URL, or closes the screen when there is none.
 */
package com.sellelor.uc.activity.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.log.LogUtil;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_webview);
        initWebView();
    }

    private void initWebView() {
        String title = getIntent().getStringExtra("extra_title");
        url = getIntent().getStringExtra("extra_data");
        // The cache flag defaults to true when the extra is absent, so callers must pass false
        // explicitly to bypass the cache.
        boolean enableWebviewCache = getIntent().getBooleanExtra("extra_enable_webview_cache", true);
        TextView titleTv = (TextView) findViewById(R.id.common_title_tv);
        View backBtn = findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        titleTv.setText(title);
        backBtn.setOnClickListener(this);

        this.webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);// 让界面支持放大缩小(设置显示缩放按钮和允许手势缩放 )
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " ExampleCo/App");// 在User Agent后追加客户端标识
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setSaveFormData(true); // 是否保存表单数据
        webSettings.setLoadWithOverviewMode(true);//将图片调整到适合webview的大小
        webSettings.setDomStorageEnabled(true);

        webView.removeJavascriptInterface("searchBoxJavaBridge_");// 解决webview远程执行代码漏洞问题

        WebSettings ws = webView.getSettings();
        ws.setAppCacheEnabled(true);

        webView.setWebChromeClient(new WebChromeClient());
        // With the flag on, LOAD_CACHE_ELSE_NETWORK serves cached content whenever it exists, even
        // if expired, and uses the network only on a miss; with it off, LOAD_NO_CACHE always
        // fetches from the network.
        if (enableWebviewCache) {
            ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 设置缓存模式
            webView.getSettings().setAppCacheEnabled(true);
        } else {
            ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        LogUtil.info("WebViewActivity", "loadUrl: " + url);

        // 加载指定网页
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            // The back button goes through onBackPressed, so it behaves like the system back key.
            case R.id.common_back_btn:
                onBackPressed();
                break;
        }
    }
}
