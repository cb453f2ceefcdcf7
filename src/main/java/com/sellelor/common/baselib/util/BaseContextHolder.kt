/*
 * Keeps the Application so code without a Context can reach it and a shared Handler; initContext
 * must run first.
 */
package com.sellelor.common.baselib.util

import android.app.Application
import android.content.Context
import android.os.Handler

object BaseContextHolder {
    /**
     * Reading context before initContext throws, because this lateinit field is still unset.
     */
    private lateinit var application: Application
    @JvmStatic
    val context: Context
        get() = application
    @JvmStatic
    val handler: Handler = Handler()

    fun initContext(application: Application) {
        BaseContextHolder.application = application
    }
}
