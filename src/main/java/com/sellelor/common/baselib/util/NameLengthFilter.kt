package com.sellelor.common.baselib.util

import android.text.InputFilter
import android.text.Spanned
import java.util.regex.Pattern

/**
 * 按长度限制输入，中文字符按 2 计
 */
class NameLengthFilter(val MAX_ENG:Int): InputFilter {

  override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?,
                      dstart: Int, dend: Int): CharSequence? {
    // Removing the span being replaced counts only text that will remain.
    var dstNameLength = dest.toString().removeRange(dstart, dend).let { it.length + getChineseCount(it) }
    var sourceNameLength = source.toString().length + getChineseCount(source.toString())

    if (sourceNameLength + dstNameLength > MAX_ENG) {
      if (dstNameLength < MAX_ENG) {

        var keep = 0//保留的 source 字符数
        var temp = 0//已保留部分的长度，中文按 2 计
        // Grows keep by one: with MAX_ENG=10, dest "abcdefgh" (8) and source "中中", keep=1 gives
        // 8+2=10, so the loop ends and "中" is returned.
        while(temp+dstNameLength<MAX_ENG){
          keep+=1

          temp = source?.subSequence(0, keep).toString().length + getChineseCount(source?.subSequence(0, keep).toString())
          if (dstNameLength + temp > MAX_ENG) {
            // Backing off leaves temp over the limit, so the loop ends at the last prefix that
            // fit.
            keep--;
          }

        }

        return if(keep==0) "" else  source?.subSequence(0, keep).toString()


      } else {
        return ""
      }
    }
    return source ?: ""
  }

  var regEx = "[\\u4e00-\\u9fa5]"
  private fun getChineseCount(str: String): Int {
    var count = 0
    val p: Pattern = Pattern.compile(regEx)
    val m = p.matcher(str)
    while (m.find()) {
      count++
    }
    return count
  }

}
