package com.sellelor.common.baselib.util

object StringUtil {

    /**
     * True for null and for "".
     */
    @JvmStatic
    fun isEmpty(str: CharSequence?): Boolean {
        return str == null || str.isEmpty()
    }
}
