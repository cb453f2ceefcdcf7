package com.pritedex.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.pritedex.android.log.MarketLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a picture from an http(s) URL and sends it to the handler as message {@code what} with
 * the Bitmap (or null) as obj.
 */
public class LoadImageRunnable implements Runnable {
    private final Handler handler;
    private final int what;
    private final String url;

    public LoadImageRunnable(Handler handler, int what, String url) {
        this.handler = handler;
        this.what = what;
        this.url = url;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }
        } catch (Exception e) {
            MarketLog.w("[PRITEDEX]LoadImageRunnable", "load " + url + " failed: " + e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (handler != null) {
            Message msg = handler.obtainMessage(what, bitmap);
            handler.sendMessage(msg);
        }
    }
}
