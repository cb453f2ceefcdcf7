package com.sellelor.base.local;

import android.content.Context;

public class NetworkStatus {
   private static final String TAG = "NetworkStatus";

   public NetworkStatus() {
   }

   public static boolean hasNetwork(Context context) {
      return NetworkChecker.checkNetwork(context);
   }

   public static boolean isNetworkReachable(Context context) {
      return NetworkChecker.checkReachable(context);
   }
}
