/*
 * Renders a chat message whose text is a JSON object as a list row: the HTML in its content field
 * is shown in an embedded WebView under an HH:mm time, and a click on the row opens the detail
 * URL. createView inflates the row once and configures the WebView. bindData is then called for
 * each message: it parses the JSON again, reloads the WebView only when a different Message object
 * is bound, and installs a new click listener that captures the parsed detail URL, custom data and
 * auth level.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.ChatMsgItemFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.APITextDetailType;
import com.sellelor.uc.thrift.TextContent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class BBSFeedHolder extends ChatMsgItemFactory.ChatItemHolder {
    private static final String TAG = "BBSMsgHolder";

    View itemView;

    TextView timeView;

    TextView button;

    WebView webView;

    View divider;

    /**
     * Formats only hours and minutes in the default time zone; each holder has its own instance.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    @Override
    public View createView(LayoutInflater inflater, Message msg, boolean isMultiSelectType) {
        // Inflated with a null parent, so no layout params from a list container are applied at
        // this point.
        itemView = inflater.inflate(R.layout.app_bbs_feed_item, null);
        initCommonViews(itemView);

        timeView = (TextView) itemView.findViewById(R.id.time);
        webView = (WebView) itemView.findViewById(R.id.webview);
        divider = itemView.findViewById(R.id.line);
        button = (TextView) itemView.findViewById(R.id.button);
        // Cached resources are used even when expired, and the network is used only when nothing
        // is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (view.getTag() == url) {
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (view.getTag() == url) {
                    super.onPageFinished(view, url);
                }
            }
        });

        // Storing the holder on the row lets code that gets a reused view back read this holder
        // with getTag.
        itemView.setTag(this);
        return itemView;
    }

    @Override
    public void bindData(final Context ctx, final Message msg, boolean isMultiSelectType,
            Object... params) {
        // msg.timestamp is taken as epoch milliseconds, which is what Date expects.
        timeView.setText(timeFormat.format(new Date(msg.timestamp)));

        try {
            // The cast and every JSONObject get call below throw if the content is not TextContent
            // or a key is missing, and control then jumps to the outer catch.
            TextContent textContent = (TextContent) msg.content;
            JSONObject jo = new JSONObject(textContent.getText());
            String content = jo.getString("content");

            // The WebView tag holds the Message last loaded into it. The identity check skips
            // reloading when the same object is bound again, while a different object with equal
            // content still reloads.
            if (webView.getTag() != msg) {
                webView.setTag(msg);
                // Loaded as inline HTML, with empty base and history URLs.
                webView.loadDataWithBaseURL("", content, "text/html", "utf-8", "");
            }

            final String detailUrl = jo.getString("detailURL");

            // customizedData is a JSON string nested inside the text, so it has to be parsed a
            // second time.
            final JSONObject customData = new JSONObject(jo
                    .getString("customizedData"));

            // Read as an int and narrowed to byte where it is used.
            final int detailAuth = jo.getInt("detailAuth");

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any error in here is only logged and nothing is opened; for example, a
                    // missing comment_enabled makes getInt throw.
                    try {
                        // 设置是否用外部浏览器打开
                        boolean loadByBrowser = (customData.optInt("is_browser", 0) == 1);

                        // 设置发送请求时是否带上auth参数
                        boolean authFlag = (customData.optInt("is_auth", 1)) == 1;

                        // The defaults are: is_browser 0 opens the page in the app, is_auth 1
                        // sends auth parameters, and an empty link causes the host replacement
                        // below.
                        String appendParams = customData.optString("link", "");

                        // 打开帖子详情配置
                        int commentEnable = customData.getInt("comment_enabled");
                        // The flag is added with '&', so detailUrl must already carry a query;
                        // e.g. ...?id=5 with comment_enabled 1 gives ...?id=5&comment_enable=1.
                        String resultUrl = detailUrl + "&comment_enable=" + commentEnable;

                        LogUtil.info(TAG, "setItemValue -> url = %s", resultUrl);
                        // link为空时将域名替换为所配置的
                        if (TextUtils.isEmpty(appendParams)) {
                            Uri uri = Uri.parse(resultUrl);
                            // String.replace swaps every occurrence of the host text anywhere in
                            // the URL. If the URL has no host, getHost is null and replace throws
                            // into the catch below.
                            resultUrl = resultUrl.replace(uri.getHost(), Constants.getPreferredHost());
                            LogUtil.info(TAG,
                                    "setItemValue -> link is empty, will replace domain, new url = %s",
                                    resultUrl);
                        }

                        if (loadByBrowser) {
                            UserInfo user = MyApplication.getInstance().getCurrentUser();
                            // Without a current user there is no session to attach, so the browser
                            // is not opened.
                            if (user == null) {
                                LogUtil.warn(TAG, "onItemClick->load by outside browser error, user is null!");
                            } else {
                                // The int is narrowed to byte before the comparison, so a
                                // detailAuth of 256 also counts as 0 here.
                                String appUrl = Constants.appendQueryParams(
                                        resultUrl, String.valueOf(user.contacterId), user.loginSessionID,
                                        (byte) detailAuth == 0, msg.from.userID,
                                        authFlag);

                                LogUtil.info(TAG,
                                        "onItemClick->load by outside browser, app url:%s",
                                        appUrl);

                                Uri uri = Uri.parse(appUrl);
                                // ACTION_VIEW lets the system choose an app for the URI; if none
                                // can handle it, startActivity throws and the catch logs it.
                                ctx.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            }
                        } else {
                            // The in-app path passes the URL without session parameters, and hands
                            // the auth level and authFlag over as separate arguments.
                            IntentUtil.openWebAppAuth(ctx, null,
                                    (byte) APITextDetailType.URLType.getValue(), resultUrl,
                                    (byte) detailAuth, 10488557, "", "bbs",
                                    msg.from.userID, authFlag);
                        }
                    } catch (Exception e) {
                        LogUtil.info(TAG, "setItemValue -> onClick-> exception: ", e);
                    }
                }
            });
        } catch (Exception e) {
            // Clearing the listener keeps a reused row from opening the link of the message it
            // showed before.
            itemView.setOnClickListener(null);
            LogUtil.info(TAG, "setItemValue -> exception: ", e);
        }
    }

    /**
     * No per-message listeners are bound here, because clicks are set up in bindData.
     */
    @Override
    public void bindListeners(Message msg, ChatItemListener listener) {
    }
}
