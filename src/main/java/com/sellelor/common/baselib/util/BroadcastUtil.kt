/*
 * Sends intents as in-app local broadcasts; BaseContextHolder.initContext must have run first.
 */
package com.sellelor.common.baselib.util

import android.content.Intent
import android.support.v4.content.LocalBroadcastManager

object BroadcastUtil {
  @JvmStatic
  fun sendBroadcast(intent: Intent) {
    LocalBroadcastManager.getInstance(BaseContextHolder.context).sendBroadcast(intent)
  }
}
