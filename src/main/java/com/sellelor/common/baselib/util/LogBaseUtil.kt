/*
 * Configures XLog to print every level to logcat and to files in a given directory, and forwards
 * messages at five levels to it. getLogDirPath builds that directory under the app's internal
 * files dir and creates it, and its result is meant as init's argument. MAX_TIME sets how old a
 * file may get before it is cleaned.
 */
package com.sellelor.common.baselib.util

import android.app.Application
import com.elvishew.xlog.LogConfiguration
import com.elvishew.xlog.LogLevel
import com.elvishew.xlog.XLog
import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy
import java.io.File

object LogBaseUtil {

    /**
     * 7*24*3600*1000 = 604,800,000 ms, so files last modified more than seven days ago are removed
     * by the clean strategy.
     */
    var MAX_TIME: Long = 7L * 24 * 3600 * 1000
        private set
    /**
     * Appended straight onto filesDir's absolute path, so it needs its leading separator.
     */
    var LOG_PATH: String = "/log/base"
        private set

    fun getLogDirPath(application: Application): String {
        val filesDir = application.filesDir
        val absolutePath = filesDir.absolutePath + LOG_PATH
        val file = File(absolutePath)
        if (!file.exists()) {
            // The returned path is the same whether or not mkdirs succeeds.
            file.mkdirs()
        }
        return file.absolutePath
    }


    fun init(logDirPath: String) {
        val config = LogConfiguration.Builder()
                .logLevel(LogLevel.ALL)
                .tag("TONOTE")
                .build()

        val consolePrinter = com.elvishew.xlog.printer.AndroidPrinter()

        // create the file printer
        val filePrinter = com.elvishew.xlog.printer.file.FilePrinter.Builder(logDirPath)
                .logFlattener(com.elvishew.xlog.flattener.Flattener { logLevel, tag, message -> "$logLevel/$tag: $message" })
                .fileNameGenerator(com.elvishew.xlog.printer.file.naming.DateFileNameGenerator())
                .cleanStrategy(FileLastModifiedCleanStrategy(MAX_TIME))
                .build()

        XLog.init(config, consolePrinter, filePrinter)


    }

    fun v(msg: Any) {
        XLog.v(msg)
    }

    fun d(msg: Any) {
        XLog.d(msg)
    }

    fun i(msg: Any) {
        XLog.i(msg)
    }

    fun w(msg: Any) {
        XLog.w(msg)
    }

    fun e(msg: Any) {
        XLog.e(msg)
    }

}
