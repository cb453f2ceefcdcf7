package com.sellelor.uc.base.widget;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * 分钟按间隔选择的时间对话框(会议开始时间、时长): 分钟只显示0, interval, 2*interval...,
 * 回调时报告实际的分钟数。interval为1或不能整除60时与普通时间对话框相同。
 */
public class CustomTimePickerDialog extends TimePickerDialog {
    private final OnTimeSetListener listener;
    private final int interval;
    private TimePicker timePicker;
    private NumberPicker minutePicker;
    private final int initialHour;
    private final int initialMinute;

    public CustomTimePickerDialog(Context context, int themeResId, OnTimeSetListener listener, int hourOfDay, int minute,
            boolean is24HourView, int minuteInterval) {
        super(context, themeResId, null, hourOfDay, minute / stepOf(minuteInterval), is24HourView);
        this.listener = listener;
        this.interval = stepOf(minuteInterval);
        this.initialHour = hourOfDay;
        this.initialMinute = minute;
    }

    private static int stepOf(int minuteInterval) {
        return minuteInterval > 1 && 60 % minuteInterval == 0 ? minuteInterval : 1;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Resources system = Resources.getSystem();
        timePicker = (TimePicker) findViewById(system.getIdentifier("timePicker", "id", "android"));
        if (interval <= 1) {
            return;
        }
        minutePicker = (NumberPicker) findViewById(system.getIdentifier("minute", "id", "android"));
        if (minutePicker == null) {
            return;
        }
        String[] values = new String[60 / interval];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.format(Locale.US, "%02d", i * interval);
        }
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(values.length - 1);
        minutePicker.setDisplayedValues(values);
        minutePicker.setValue(Math.min(values.length - 1, initialMinute / interval));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which != BUTTON_POSITIVE || listener == null) {
            super.onClick(dialog, which);
            return;
        }
        int hour = initialHour;
        int minute = initialMinute;
        if (timePicker != null) {
            hour = timePicker.getCurrentHour();
        }
        if (minutePicker != null && interval > 1) {
            minute = minutePicker.getValue() * interval;
        } else if (timePicker != null) {
            minute = timePicker.getCurrentMinute();
        }
        listener.onTimeSet(timePicker, hour, minute);
    }
}
