package com.sellelor.common.baselib.util

import android.app.Application
import com.elvishew.xlog.a_2
import com.elvishew.xlog.d.a.b.b
import com.elvishew.xlog.e
import java.io.File

object LogBaseUtil {

    /**
     * 7 days in milliseconds, 604800000.
     */
    var MAX_TIME: Long = 7L * 24 * 3600 * 1000
        private set
    var LOG_PATH: String = "/log/base"
        private set

    /**
     * Creates the directory under the app's files dir on first call and returns its absolute path.
     */
    fun getLogDirPath(application: Application): String {
        val filesDir = application.filesDir
        val absolutePath = filesDir.absolutePath + LOG_PATH
        val file = File(absolutePath)
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.absolutePath
    }


    /**
     * Each line written to files under logDirPath is formatted as "level/tag: message".
     */
    fun init(logDirPath: String) {
        val config = a_2.a_3()
                .a(Int.MIN_VALUE)
                .a("TONOTE")
                .a()

        val consolePrinter = com.elvishew.xlog.d.a_2()

        // create the file printer
        val filePrinter = com.elvishew.xlog.d.a.a_2.a_3(logDirPath)
                .a(com.elvishew.xlog.a.b { logLevel, tag, message -> "$logLevel/$tag: $message" })
                .a(com.elvishew.xlog.d.a.c.b())
                .a(b(MAX_TIME))
                .a()

        e.a(config, consolePrinter, filePrinter)


    }

    fun v(msg: Any) {
        e.a(msg)
    }

    fun d(msg: Any) {
        e.b(msg)
    }

    fun i(msg: Any) {
        e.c(msg)
    }

    fun w(msg: Any) {
        e.d(msg)
    }

    fun e(msg: Any) {
        e.e(msg)
    }

}
