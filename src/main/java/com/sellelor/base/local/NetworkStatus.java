/*
 * Exposes static camera and record-audio permission checks, each passing the context to
 * NetworkChecker and returning its answer.
 */
package com.sellelor.base.local;

import android.content.Context;

public class NetworkStatus {
   private static final String TAG = "NetworkStatus";

   public NetworkStatus() {
   }

   public static boolean hasCameraPermission(Context context) {
      return NetworkChecker.hasCameraPermission(context);
   }

   public static boolean hasRecordAudioPermission(Context context) {
      return NetworkChecker.hasRecordAudioPermission(context);
   }
}
