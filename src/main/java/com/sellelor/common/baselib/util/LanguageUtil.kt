/*
 * Reports whether the configuration locale's language is English, ignoring case; a null locale
 * counts as not English.
 */
package com.sellelor.common.baselib.util

import android.content.Context

object LanguageUtil {
  fun isEn(context: Context): Boolean {
    return "en".equals(getLanguage(context), ignoreCase = true)
  }

  private fun getLanguage(context: Context): String {
    return context.resources.configuration.locale?.language ?: ""
  }
}
