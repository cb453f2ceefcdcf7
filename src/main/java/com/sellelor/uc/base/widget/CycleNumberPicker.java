package com.sellelor.uc.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Picks the interval of a recurring conference: a number wheel followed by its unit ("day",
 * "week", "month").
 */
public class CycleNumberPicker extends LinearLayout implements NumberPicker.OnValueChangeListener
{
    private final NumberPicker numberPicker;

    private final TextView unitView;

    private OnCycleNumberChangeListener listener;

    public CycleNumberPicker(Context context)
    {
        this(context, null);
    }

    public CycleNumberPicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        numberPicker = new NumberPicker(context);
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setOnValueChangedListener(this);
        unitView = new TextView(context);
        addView(numberPicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(unitView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** The range of the wheel and the unit shown after it; the value is kept within the range. */
    public void setPickerData(int minValue, int maxValue, String unit)
    {
        numberPicker.setMinValue(minValue);
        numberPicker.setMaxValue(maxValue);
        unitView.setText(unit);
    }

    public void setValue(int value)
    {
        numberPicker.setValue(value);
    }

    public void setOnCycleNumberChangeListener(OnCycleNumberChangeListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal)
    {
        if (listener != null)
        {
            listener.onCycleNumberChange(picker, oldVal, newVal);
        }
    }

    public interface OnCycleNumberChangeListener
    {
        void onCycleNumberChange(NumberPicker numberPicker, int oldValue, int newValue);
    }
}
