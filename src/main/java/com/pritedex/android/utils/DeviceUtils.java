package com.pritedex.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.pritedex.android.EasiioApplication;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Device and app facts the SDK reports to the PBX.
 */
public class DeviceUtils {

    public static String getAndroidReleaseVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * "" when the SDK has no context yet.
     */
    public static String getAppVersionName() {
        Context ctx = EasiioApplication.getContextEasiio();
        if (ctx == null) {
            return "";
        }
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The ANDROID_ID of the device, "" when it can't be read.
     */
    public static String getDeviceId() {
        Context ctx = EasiioApplication.getContextEasiio();
        if (ctx == null) {
            return "";
        }
        try {
            String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            return TextUtils.isEmpty(id) ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * MAC address of the wlan0 interface as "aa:bb:..", "" when there is none.
     */
    public static String getMacString() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
        }
        return "";
    }
}
