package com.sellelor.uc.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 会议室设备搜索输入框
 */
public class DeviceEditText extends EditText {

    public DeviceEditText(Context context) {
        super(context);
    }

    public DeviceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
