package com.pritedex.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.pritedex.android.status.StatusBean;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class StatusUtils {

    /**
     * The local network facts sent with the call quality; never null.
     */
    public static StatusBean.NetworkBean getLocalStatus(Context context) {
        StatusBean.NetworkBean bean = new StatusBean.NetworkBean();
        bean.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
        bean.setIpAddress(getLocalIpAddress());
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        bean.setConnected(info != null && info.isConnected());
        bean.setNetworkType(info == null ? -1 : info.getType());
        int level = 0;
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            try {
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wi = wm.getConnectionInfo();
                level = WifiManager.calculateSignalLevel(wi.getRssi(), 5);
            } catch (Exception e) {
            }
        }
        bean.setSignalLevel(level);
        return bean;
    }

    private static String getLocalIpAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }
}
