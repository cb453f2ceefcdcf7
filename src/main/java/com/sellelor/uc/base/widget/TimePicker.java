package com.sellelor.uc.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 时间选择控件(群提醒时间): 包装系统TimePicker, 时间改变时报告时、分与上下午("AM"/"PM")
 */
public class TimePicker extends FrameLayout {

    public interface OnTimeChangedListener {
        void onTimeChanged(TimePicker view, int hour, int minute, String amPm);
    }

    private final android.widget.TimePicker picker;
    private OnTimeChangedListener listener;

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        picker = new android.widget.TimePicker(context);
        addView(picker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        picker.setOnTimeChangedListener(new android.widget.TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(android.widget.TimePicker view, int hourOfDay, int minute) {
                if (listener != null) {
                    listener.onTimeChanged(TimePicker.this, hourOfDay, minute, hourOfDay < 12 ? "AM" : "PM");
                }
            }
        });
    }

    public void setIs24HourView(boolean is24HourView) {
        picker.setIs24HourView(is24HourView);
    }

    public void setCurrentTime(int hour, int minute) {
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.listener = listener;
    }
}
