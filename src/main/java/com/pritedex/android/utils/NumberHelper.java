/*
 * Static helpers that pad numbers to two digits, turn a count of seconds into minutes and seconds,
 * and strip phone strings down to digits or remove their spaces, hyphens and parentheses.
 */
package com.pritedex.android.utils;

import android.text.TextUtils;

import com.pritedex.android.user.UserInfoUtils;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class NumberHelper {

  public static String LeftPad_Tow_Zero(int str) {
    DecimalFormat df = new DecimalFormat("00");
    return df.format(str);
  }

  public static String LeftPad_Tow_Zero(long str) {
    DecimalFormat df = new DecimalFormat("00");
    return df.format(str);
  }

  /**
   * 将秒数格式化为“分:秒”，各部分不够两位则左补0
   */
  public static String parseTime(long time) {
    // For 125 seconds, second = 5 and minute = 2, so the result is "02:05"; minutes are not
    // capped, so 6000 seconds gives "100:00".
    long second = time % 60;
    long minute = time / 60;

    String minuetStr = NumberHelper.LeftPad_Tow_Zero(minute);
    String secondStr = NumberHelper.LeftPad_Tow_Zero(second);
    return minuetStr + ":" + secondStr;
  }

  /**
   * 获取只包含数字的次电话号码
   */
  public static String formatNumber(String phone) {
    return phone.replaceAll("\\D+", "");
  }

  /**
   * 判断是否是数字。
   */
  public static boolean isNumeric(String str) {
    // The pattern also matches the empty string, so isNumeric("") returns true.
    Pattern pattern = Pattern.compile("[0-9]*");
    return pattern.matcher(str).matches();
  }

  /**
   * 移除电话号码中的空格、连字符和括号
   */
  public static String formatPhoneNumber(String phone) {
    if (TextUtils.isEmpty(phone)) {
      return phone;
    }
    boolean isEasiioID = UserInfoUtils.isUserId(phone);
    if (isEasiioID || phone.length() == 4) {
      // EasiioID
      return phone;
    }
    // "(555) 123-4567" becomes "5551234567", while other characters such as '+' are kept.
    return phone.replaceAll("[\\s\\-\\(\\)]", "");
  }

}
