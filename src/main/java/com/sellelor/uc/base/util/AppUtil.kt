/*
 * Reads app-wide facts from the application context: a build flag stored as a boolean resource,
 * and the installed app's display label.
 */
package com.sellelor.uc.base.util

import com.sellelor.uc.MyApplication
import com.sellelor.uc.R
import com.sellelor.uc.base.log.LogUtil

object AppUtil {
    private const val TAG = "AppUtil"

    /**
     * Fetched once, when the object is first used, so MyApplication must already exist by then.
     */
    private val appContext = MyApplication.getInstance()

    @JvmStatic
    val isGooglePlay: Boolean
        get() {
            val isGooglePlay = appContext.resources.getBoolean(R.bool.is_googleplay)
            LogUtil.info(TAG, "isGooglePlay = $isGooglePlay")
            return isGooglePlay
        }

    fun getAppName(): String? {
        try {
            val pm = appContext.packageManager
            val packageInfo = pm.getPackageInfo(appContext.packageName, 0)
            return packageInfo?.applicationInfo?.loadLabel(pm)?.toString()
        } catch (throwable: Throwable) {
            LogUtil.error(TAG, "getAppName -> $throwable")
        }

        // Reached only after an exception. A null anywhere in the lookup chain makes the try
        // return null instead.
        return ""
    }
}
