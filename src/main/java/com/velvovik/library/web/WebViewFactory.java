/*
 * Builds an inflated page layout that holds a preconfigured WebView and returns its root without
 * attaching it. Both factories follow the same path: inflate the layout, hand downloads to an
 * ACTION_VIEW intent, expose a JsBridge to page script as "Android", install progress-tracking
 * clients, and enable JavaScript with wide-viewport settings. createWebView always uses its own
 * clients. createWebViewWithClients uses the caller's clients when given; otherwise its defaults
 * also show app dialogs for JavaScript alerts, confirms and SSL errors, and it sets a user agent
 * from a format string. The caller attaches the root and loads a URL.
 */
package com.velvovik.library.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.velvovik.library.ResourceIds;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.util.AppInfo2;

/**
 * 创建默认或者特质webview
 */
public class WebViewFactory {
    /**
     * 返回一个新的view   根view id为 {@link ResourceIds.LayoutIds#web_view}
     * 通过 id {@link ResourceIds.ViewIds#webview} 获得webview实例
     *
     * @param context     上下文
     * @param jsCallback  回调
     * @return 创建的webview页面框架
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static View createWebView(final Context context,
                                     JsBridge.JsCallback jsCallback) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null parent leaves the root unattached and ignores its XML layout
        // parameters, so the caller supplies them when adding it to a container.
        final View root = inflater.inflate(ResourceIds.LayoutIds.web_view, null);
        // The cast requires the layout's webview id to name a WebView; if that view is absent, the
        // next call throws a NullPointerException.
        WebView webView = (WebView) root.findViewById(ResourceIds.ViewIds.webview);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // The WebView does not save downloads itself; the URL is handed to whichever app
                // handles ACTION_VIEW for it.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                // No FLAG_ACTIVITY_NEW_TASK is set, so the context should be an Activity, because
                // starting an activity from other contexts throws.
                context.startActivity(i);
            }
        });

        // Page script reaches the bridge as window.Android; for example, Android.send("x")
        // delivers "x" to jsCallback.onMessage.
        webView.addJavascriptInterface(new JsBridge(context, jsCallback), "Android");
        webView.setWebChromeClient(new WebChromeClient() {
            // Looked up once, when the client is built, from the inflated root rather than from
            // the WebView.
            ProgressBar progressBar = (ProgressBar) root.findViewById(ResourceIds.ViewIds.webview_progressbar);

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // WebView reports progress from 0 to 100, so the bar's maximum should be 100 for
                // it to show full at completion.
                progressBar.setProgress(progress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the bar once loading ends; the null check tolerates a layout without one.
                View progressbar = root.findViewById(ResourceIds.ViewIds.webview_progressbar);
                if (progressbar != null) {
                    progressbar.setVisibility(View.GONE);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                View progressbar = view.findViewById(ResourceIds.ViewIds.webview_progressbar);
                if (progressbar != null) {
                    progressbar.setVisibility(View.VISIBLE);
                }
                super.onPageStarted(view, url, favicon);
            }
        });
        WebSettings webSetting = webView.getSettings();
        // Honors the page's viewport meta tag, and together with overview mode zooms out so the
        // content width fits the screen.
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        // Needed for the Android bridge to be reachable from page script.
        webSetting.setJavaScriptEnabled(true);
        return root;
    }

    /**
     * 返回一个新的view   根view id为 {@link ResourceIds.LayoutIds#web_view}
     * 通过 id {@link ResourceIds.ViewIds#webview} 获得webview实例
     *
     * @param context        上下文
     * @param jsCallback     回调
     * @param chromeClient   chromeClient
     * @param webViewClient  webview client
     * @param replacefromuri User Agent 格式
     * @return 创建的webview页面框架
     */
    public static View createWebViewWithClients(final Context context,
                                                JsBridge.JsCallback jsCallback,
                                                WebChromeClient chromeClient,
                                                WebViewClient webViewClient,
                                                String replacefromuri) {
        // Same setup as createWebView, except that null clients select the built-in defaults below
        // and replacefromuri must be a non-null format string.
        LayoutInflater inflater = LayoutInflater.from(context);
        final View root = inflater.inflate(ResourceIds.LayoutIds.web_view, null);
        WebView webView = (WebView) root.findViewById(ResourceIds.ViewIds.webview);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                context.startActivity(i);
            }
        });

        webView.addJavascriptInterface(new JsBridge(context, jsCallback), "Android");

        // A null chromeClient selects this default, which adds JavaScript dialogs on top of the
        // progress tracking.
        if (chromeClient == null) {
            webView.setWebChromeClient(new WebChromeClient() {
                ProgressBar progressBar = (ProgressBar) root
                        .findViewById(ResourceIds.ViewIds.webview_progressbar);

                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                    // Returning true tells WebView the app shows the alert itself. The dialog
                    // cannot be cancelled, so the user must press the button, which confirms
                    // result and lets the waiting script continue.
                    AlertDialogBuilder builder = AlertDialogBuilder.create(context);
                    builder.setTitleText(context.getString(ResourceIds.StringIds.app_name))
                            .setContentText(message)
                            .setPositiveListener((AlertDialogBuilder.ButtonListener) dialog -> result.confirm())
                            .setCancelable(false);
                    builder.build().show();

                    return true;
                }

                @Override
                public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                    // The positive button confirms, so the page's confirm() returns true; the
                    // negative button cancels, so it returns false. The dialog cannot be
                    // cancelled, so one of the two always resolves result.
                    AlertDialogBuilder builder = AlertDialogBuilder.create(context);
                    builder.setTitleText(context.getString(ResourceIds.StringIds.app_name))
                            .setContentText(message)
                            .setPositiveListener((AlertDialogBuilder.ButtonListener) dialog -> result.confirm())
                            .setNegativeListener((AlertDialogBuilder.ButtonListener) dialog -> result.cancel())
                            .setCancelable(false);
                    builder.build().show();

                    return true;
                }

                @Override
                public void onProgressChanged(WebView view, int progress) {
                    super.onProgressChanged(view, progress);
                    progressBar.setProgress(progress);
                }
            });
        } else {
            webView.setWebChromeClient(chromeClient);
        }

        // A null webViewClient selects this default, which adds SSL prompting alongside the same
        // progress bar hiding.
        if (webViewClient == null) {
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets this WebView load every link itself instead of handing
                    // it to another app.
                    return false;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                @Override
                public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                    // The user decides: the positive button proceeds with the load despite the
                    // certificate error, and the negative button cancels it. The dialog cannot be
                    // cancelled, so the handler always gets one answer.
                    AlertDialogBuilder builder = AlertDialogBuilder.create(context);
                    builder
                            .setContentText(context.getString(ResourceIds.StringIds.yk_webview_ssl_error_tip))
                            .setCancelable(false);
                    builder
                            .setPositiveText(context.getString(ResourceIds.StringIds.yk_webview_ssl_continue_tip))
                            .setPositiveListener((AlertDialogBuilder.ButtonListener) dialog -> handler.proceed());
                    builder.setNegativeListener((AlertDialogBuilder.ButtonListener) dialog -> handler.cancel());
                    builder.build().show();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Same hiding as in createWebView, with the bar looked up from the root.
                    View progressbar = root.findViewById(ResourceIds.ViewIds.webview_progressbar);
                    if (progressbar != null) {
                        progressbar.setVisibility(View.GONE);
                    }
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    View progressbar = view.findViewById(ResourceIds.ViewIds.webview_progressbar);
                    if (progressbar != null) {
                        progressbar.setVisibility(View.VISIBLE);
                    }

                    super.onPageStarted(view, url, favicon);
                }
            });
        } else {
            webView.setWebViewClient(webViewClient);
        }

        WebSettings webSetting = webView.getSettings();
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        // replacefromuri is used as a format with AppInfo2.getUserAgentInfo as its one argument; a
        // format of "%s Extra" gives that info followed by " Extra". A null format throws here.
        webSetting.setUserAgentString(String.format(replacefromuri, AppInfo2.getUserAgentInfo(context)));
        webSetting.setJavaScriptEnabled(true);

        return root;
    }
}
