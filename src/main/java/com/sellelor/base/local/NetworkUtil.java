/*
 * Reports whether a network is active and builds TLS socket factories. Their trust managers come
 * from a key store kept as a raw resource, or from the platform default store when that one cannot
 * be loaded. The connectivity checks catch any failure, such as a missing service, and report
 * false.
 */
package com.sellelor.base.local;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.sellelor.base.BaseResources;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class NetworkUtil {
   private static final String TAG = "NetworkUtil";

   public static boolean isNetworkConnected(Context context) {
      try {
         ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService("connectivity");
         NetworkInfo info = connMgr.getActiveNetworkInfo();
         // getActiveNetworkInfo yields null when no network is active, which gives false here.
         return info != null && info.isConnected();
      } catch (Exception e) {
         Log.e("NetworkUtil", "取得网络连接信息失败");
         return false;
      }
   }

   public static boolean isWifiConnected(Context context) {
      try {
         ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService("connectivity");
         NetworkInfo info = connMgr.getActiveNetworkInfo();
         return info != null && info.getType() == 1;
      } catch (Exception e) {
         Log.e("NetworkUtil", "取得网络连接信息失败");
         return false;
      }
   }

   /**
    * Returns null when the resource id is zero or negative, when the password is null, or when any
    * step throws; createSSLSocketFactory then uses the default trust store.
    */
   private static TrustManager[] loadTrustManagers(int trustStoreId, String trustStorePwd) {
      if (trustStoreId > 0 && trustStorePwd != null) {
         try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            InputStream caStream = AppContext.getContext().getResources().openRawResource(trustStoreId);
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());

            try {
               ks.load(caStream, trustStorePwd.toCharArray());
            } catch (Exception e) {
               Log.e(TAG, "failed to load trust store:" + e.getMessage());
            } finally {
               // The finally block closes the resource stream whether or not the store loaded.
               caStream.close();
            }

            tmf.init(ks);
            return tmf.getTrustManagers();
         } catch (Exception e) {
            Log.e(TAG, "failed to createUCSSLSocketFactory: ", e);
            return null;
         }
      } else {
         return null;
      }
   }

   private static TrustManager[] createTrustAllManagers() {
      return new TrustManager[]{new X509TrustManager() {
         @Override
         public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
         }

         @Override
         public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
         }

         @Override
         public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
         }
      }};
   }

   public static void trustAllHosts(SSLSocketFactory factory) {
      try {
         HttpsURLConnection.setDefaultSSLSocketFactory(new TrustAllSocketFactory(factory));
         final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
         HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String arg0, SSLSession arg1) {
               return defaultVerifier.verify(arg0, arg1);
            }
         });
      } catch (Exception e) {
         Log.e(TAG, "failed to trustAllHosts: ", e);
      }

   }

   /**
    * The password passed here is null, so loadTrustManagers returns null at once. The resource is
    * never read, and the factory uses the platform's default trust managers.
    */
   public static SSLSocketFactory getDefaultSSLSocketFactory() {
      return createSSLSocketFactory(BaseResources.Raw.certoncloud, (String)null);
   }

   public static SSLSocketFactory createSSLSocketFactory(int trustStoreId, String trustStorePwd) {
      try {
         SSLContext context = SSLContext.getInstance("TLSv1");
         TrustManager[] trustManagers = loadTrustManagers(trustStoreId, trustStorePwd);
         if (trustManagers == null) {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store makes the factory fall back to the system's default trust store.
            tmf.init((KeyStore) null);
            trustManagers = tmf.getTrustManagers();
         }

         context.init(null, trustManagers, new SecureRandom());
         return context.getSocketFactory();
      } catch (Exception e) {
         Log.e(TAG, "createSSLSocketFactory->exception: ", e);
         // A null return means no factory could be built, and callers must handle it.
         return null;
      }
   }
}
