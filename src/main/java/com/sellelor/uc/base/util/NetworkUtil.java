package com.sellelor.uc.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sellelor.uc.base.log.LogUtil;

import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Collections;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Network state, and the TLS setup of the app's connections. The UC servers of a site may have
 * certificates of their own (and are reached by address as well as by name), so the app's
 * connections take any certificate and host name, as the base library does (see
 * com.sellelor.base.local.NetworkUtil).
 */
public class NetworkUtil
{
    private static final String TAG = "NetworkUtil";

    public static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier()
    {
        @Override
        public boolean verify(String hostname, SSLSession session)
        {
            return true;
        }
    };

    private static SSLContext sslContext;

    // ---- state ----

    private static NetworkInfo activeInfo(Context context)
    {
        if (context == null)
        {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context)
    {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context)
    {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** On a 2G mobile network (GPRS, EDGE, CDMA, 1xRTT, iDEN). */
    public static boolean is2GNet(Context context)
    {
        NetworkInfo info = activeInfo(context);
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE)
        {
            return false;
        }
        switch (info.getSubtype())
        {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return true;
            default:
                return false;
        }
    }

    /** Kind of the network for the log: "WIFI", "MOBILE(LTE)", ..., or null when not connected. */
    public static String getNetStyle(Context context)
    {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected())
        {
            return null;
        }
        String sub = info.getSubtypeName();
        return info.getTypeName() + (sub != null && sub.length() > 0 ? "(" + sub + ")" : "");
    }

    /** The first IPv4 address of this device that is not the loopback, or "" when there is none. */
    public static String getIpAddress()
    {
        try
        {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces()))
            {
                for (InetAddress address : Collections.list(nif.getInetAddresses()))
                {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address)
                    {
                        return address.getHostAddress();
                    }
                }
            }
        }
        catch (Exception e)
        {
            LogUtil.w(TAG, "getIpAddress->%s", e.getMessage());
        }
        return "";
    }

    /** Whether the host name resolves (blocks: call off the main thread). */
    public static boolean isHostReachable(String host)
    {
        if (host == null || host.length() == 0)
        {
            return false;
        }
        try
        {
            InetAddress.getByName(host);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /** Asks Wi-Fi to stay on while the screen is off; a system without the setting is left alone. */
    @SuppressWarnings("deprecation")
    public static void setWifiDormancy()
    {
        try
        {
            Context context = com.sellelor.uc.MyApplication.getInstance();
            Settings.Global.putInt(context.getContentResolver(), Settings.Global.WIFI_SLEEP_POLICY,
                    Settings.Global.WIFI_SLEEP_POLICY_NEVER);
        }
        catch (Exception e)
        {
            LogUtil.i(TAG, "setWifiDormancy->not allowed: %s", e.getMessage());
        }
    }

    // ---- TLS ----

    public static synchronized SSLContext getSslContext()
    {
        if (sslContext == null)
        {
            try
            {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[] { new X509TrustManager()
                {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType)
                    {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType)
                    {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers()
                    {
                        return new X509Certificate[0];
                    }
                } }, new java.security.SecureRandom());
                sslContext = context;
            }
            catch (GeneralSecurityException e)
            {
                LogUtil.e(TAG, "getSslContext->%s", e.getMessage());
                try
                {
                    sslContext = SSLContext.getDefault();
                }
                catch (GeneralSecurityException e2)
                {
                    throw new IllegalStateException(e2);
                }
            }
        }
        return sslContext;
    }

    public static SSLSocketFactory getSSLSocketFactory()
    {
        return getSslContext().getSocketFactory();
    }

    /** Sets the app's TLS setup on an https connection; other connections are left as they are. */
    public static void setupConnection(HttpURLConnection connection)
    {
        applyHostnameVerifier(connection);
    }

    public static void applyHostnameVerifier(URLConnection connection)
    {
        if (connection instanceof HttpsURLConnection)
        {
            HttpsURLConnection https = (HttpsURLConnection) connection;
            https.setSSLSocketFactory(getSSLSocketFactory());
            https.setHostnameVerifier(HOSTNAME_VERIFIER);
        }
    }
}
