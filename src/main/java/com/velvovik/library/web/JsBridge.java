/*
 * Bridge object for page JavaScript: send passes strings to the JsCallback given at construction,
 * and processHTML logs HTML through Logger2.
 */
package com.velvovik.library.web;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.velvovik.library.util.Logger2;

public class JsBridge {
    private JsCallback callback;
    Context context;
    public JsBridge(Context context, JsCallback callback) {
        this.callback = callback;
        this.context = context;
    }

    /**
     * WebView calls this on a background thread, so callbacks must not touch views directly.
     */
    @JavascriptInterface
    public void send(String data) {
        callback.onMessage(data);
    }

    @JavascriptInterface
    public void processHTML(String html) {
        Logger2.logMessage("BaseWebAtivity", html);
    }

    public interface JsCallback {
        void onMessage(String data);
    }
}
