package com.sellelor.external.datetimepicker;

import java.util.Date;

/**
 * Answer of the date-time picker.
 */
public interface DateTimeListener {
    /** the user confirmed date (day and minute chosen) */
    void onDateTimeSet(Date date);

    /** the user left the picker without choosing */
    void onDateTimeCancel();
}
