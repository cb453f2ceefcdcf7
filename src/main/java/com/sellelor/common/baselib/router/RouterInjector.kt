/*
 * Looks up ARouter service implementations by interface and returns them, or null with a log line
 * if the lookup misses or throws, so callers must null-check every router they get.
 */
package com.sellelor.common.baselib.router

import com.alibaba.android.arouter.launcher.ARouter
import com.sellelor.common.baselib.router.calendarapp.CalenderAppRouter
import com.sellelor.common.baselib.router.conference.ConfRouter
import com.sellelor.common.baselib.util.LogBaseUtil

object RouterInjector {

    /**
     * Shared by both getters: an absent provider is logged at info level and returned as null,
     * while any exception from ARouter is logged at error level and also becomes null.
     */
    private fun <T> navigation(service: Class<out T>): T? {
        try {
            val router = ARouter.getInstance().navigation(service)
            if (router == null) {
                LogBaseUtil.i("navigation -> $service not found, return null")
            }
            return router
        } catch (e: Exception) {
            LogBaseUtil.e("navigation -> $service error: $e")
            return null
        }

    }

    /**
     * Null when no ConfRouter implementation is registered or the lookup fails.
     */
    fun getConfRouter(): ConfRouter? {
        return navigation(ConfRouter::class.java)
    }

    fun getCalenderAppRouter(): CalenderAppRouter? {
        return navigation(CalenderAppRouter::class.java)
    }
}
