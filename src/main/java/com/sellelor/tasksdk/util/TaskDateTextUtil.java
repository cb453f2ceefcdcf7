/*
 * Writes task dates into TextViews as a date with weekday and styles them by whether the date is
 * overdue. A timestamp of 0 means no date and only clears the text. The expiry checks compare
 * against the start of today, so lateness is judged in whole days. setTaskDeadline and
 * setSubTaskDeadline both pass into applyDeadlineStyle, which judges finished items by their
 * completion day and open ones by today. The completion and archive setters instead build a
 * relative-date sentence that names who acted, looked up through UserSession.
 */
package com.sellelor.tasksdk.util;

import android.content.Context;
import android.widget.TextView;

import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.entity.SubTask;
import com.sellelor.tasksdk.core.entity.Task;

/**
 * task date time text utilities
 */
public class TaskDateTextUtil {
  private static final String logTag = "r";

  /**
   * 标签时间样式: 显示日期, 使用标签文字颜色
   * @param context 上下文
   * @param tagTimeText 用于显示时间的TextView
   * @param deadline 用于确定显示时间的时间戳(毫秒)
   */
  public static void setTagText(Context context, TextView tagTimeText, long deadline) {
    // A zero deadline only clears the text; the color is left as last set, so a reused view keeps
    // its previous color.
    if (deadline == 0) {
      tagTimeText.setText("");
      return;
    }

    tagTimeText.setText(DateTimeUtils2.formatDateWithWeekday(context, deadline));
    // The color here is fixed and does not depend on whether the date has passed.
    tagTimeText.setTextColor(context.getResources().getColor(R.color.ts_tag_name_color));
  }

  /**
   * 普通时间样式: 已逾期->逾期文字颜色, 未逾期->副标题文字颜色
   * @param context 上下文
   * @param timeText 用于显示时间的TextView
   * @param deadline 用于确定显示时间的时间戳(毫秒)
   */
  public static void setExpireAwareText(Context context, TextView timeText, long deadline) {
    if (deadline == 0) {
      timeText.setText("");
      return;
    }

    timeText.setText(DateTimeUtils2.formatDateWithWeekday(context, deadline));
    // Comparing with today's start means a deadline earlier today is not yet overdue; only
    // deadlines on earlier days get the overdue color.
    if (deadline < DateTimeUtils2.todayStartMillis()) { // 截止时间已过
      timeText.setTextColor(context.getResources().getColor(R.color.ts_item_expire_time_color));
    } else {
      timeText.setTextColor(context.getResources().getColor(R.color.ts_item_subtitle_color));
    }
  }

  /**
   * A null task leaves the view untouched, including any text it already shows.
   */
  public static void setTaskDeadline(Context context, TextView timeText, Task task) {
    if (task == null) {
      return;
    }

    applyDeadlineStyle(context, timeText, task.isComplete, task.deadline, task.completeTime);
  }

  public static void setSubTaskDeadline(Context context, TextView timeText, SubTask subTask) {
    if (subTask == null) {
      return;
    }

    applyDeadlineStyle(context, timeText, subTask.isComplete, subTask.deadline, subTask.completeTime);
  }

  /**
   * Takes plain fields so tasks and subtasks share one styling rule: finished items are overdue
   * when completed on a later day than the deadline, and open items when the deadline day is
   * before today.
   */
  private static void applyDeadlineStyle(Context context, TextView timeText, boolean isComplete, long deadline, long completeTime) {
    if (deadline == 0) {
      timeText.setText(""); // 无deadline时清空文本
      return;
    }
    timeText.setText(DateTimeUtils2.formatDateWithWeekday(context, deadline)); // 设置deadline文本

    // Both times are cut to their day start so only calendar days count: a 10:00 deadline
    // completed at 18:00 the same day gives equal day starts and the normal color, while
    // completion the next day gives the overdue color.
    long deadlineDate = DateTimeUtils2.startOfDayMillis(deadline); // 截止时间
    long completeDate = DateTimeUtils2.startOfDayMillis(completeTime); // 完成时间
    if (isComplete) { // task完成
      if (deadlineDate < completeDate) {
        timeText.setTextColor(context.getResources().getColor(R.color.ts_item_expire_time_color));
      } else {
        timeText.setTextColor(context.getResources().getColor(R.color.ts_item_subtitle_color));
      }
    } else { // task未完成
      if (deadlineDate < DateTimeUtils2.todayStartMillis()) { // 截止时间已过
        timeText.setTextColor(context.getResources().getColor(R.color.ts_item_expire_time_color));
      } else {
        timeText.setTextColor(context.getResources().getColor(R.color.ts_item_subtitle_color));
      }
    }
  }

  /**
   * 带背景时间样式: 已逾期->红色标题背景, 未逾期->默认标题背景
   * @param context 上下文
   * @param timeText 用于显示时间的TextView
   * @param deadline 用于确定显示时间的时间戳(毫秒)
   */
  public static void setExpiredBackground(Context context, TextView timeText, long deadline) {
    if (deadline == 0) {
      timeText.setText("");
      return;
    }

    timeText.setText(DateTimeUtils2.formatDateWithWeekday(context, deadline));
    if (deadline < DateTimeUtils2.todayStartMillis()) { // 截止时间已过
      // Only the background changes here; the text color is not set by this method.
      timeText.setBackgroundResource(R.drawable.ts_task_category_red_title_bg);
    } else {
      timeText.setBackgroundResource(R.drawable.ts_task_category_title_bg);
    }
  }

  /**
   * 普通时间样式, 带星期
   * @param context 上下文
   * @param timeText 用于显示时间的TextView
   * @param date 用于确定显示时间的时间戳(毫秒)
   */
  public static void setDateText(Context context, TextView timeText, long date) {
    if (date == 0) {
      timeText.setText("");
      return;
    }

    timeText.setText(DateTimeUtils2.formatDateWithWeekday(context, date));
  }

  /**
   * 设置完成相对时间描述
   * @param context 上下文
   * @param timeText 用于显示时间的TextView
   * @param date 用于确定显示时间的时间戳(毫秒)
   * @param completeMemberId 完成者id(userId)
   */
  public static void setCompleteDateDesc(Context context, TextView timeText, long date, long completeMemberId) {
    // Unlike the other setters, a zero date is not checked here and goes straight to
    // formatRelativeDate.
    String dateText = DateTimeUtils2.formatRelativeDate(context, date);
    String completerName;
    // When the completer is the signed-in user, the localized "me" string is used with a
    // lowercased first letter so it reads inside the sentence; any other id is resolved through
    // the session's member names.
    if (completeMemberId == UserSession.getInstance().getUserId()) {
      completerName = StringUtils2.decapitalize(context.getString(R.string.ts_common_me));
    } else {
      completerName = UserSession.getInstance().getMemberName(completeMemberId);
    }
    // The format string receives the relative date first and the name second.
    String descText = context.getString(R.string.ts_task_complete_date_desc, dateText, completerName);
    timeText.setTextColor(context.getResources().getColor(R.color.ts_task_item_complete_subtitle_color));
    timeText.setText(descText);
  }

  /**
   * 设置归档相对时间描述
   * @param context 上下文
   * @param timeText 用于显示时间的TextView
   * @param date 用于确定显示时间的时间戳(毫秒)
   * @param archiverMemberId 归档者id(userId)
   */
  public static void setArchiveDateDesc(Context context, TextView timeText, long date, long archiverMemberId) {
    // Follows the same steps as setCompleteDateDesc, but uses the archive sentence and a warm grey
    // color.
    String dateText = DateTimeUtils2.formatRelativeDate(context, date);
    String archiverName;
    if (archiverMemberId == UserSession.getInstance().getUserId()) {
      archiverName = StringUtils2.decapitalize(context.getString(R.string.ts_common_me));
    } else {
      archiverName = UserSession.getInstance().getMemberName(archiverMemberId);
    }
    String descText = context.getString(R.string.ts_task_archive_date_desc, dateText, archiverName);
    timeText.setTextColor(context.getResources().getColor(R.color.ts_common_warm_grey));
    timeText.setText(descText);
  }
}
