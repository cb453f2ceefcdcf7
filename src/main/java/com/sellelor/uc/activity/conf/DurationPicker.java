/*
 * Compound view that wraps two NumberPickers, one for hours and one for minutes, where each
 * picker's value is an index into a string array and that array supplies the displayed labels. The
 * constructor inflates the layout, gives hours the range 0–23 with no labels, gives minutes eight
 * quarter-hour labels, and sets the inner text field of each picker to the IME action Next.
 * setHoursDataSet or setMinutesDataSet swap in other arrays. The getters parse the label at the
 * current index back into a number, and the setters search the array for a value and move to its
 * index. After each set, the registered listener is notified with the raw indices.
 */
package com.sellelor.uc.activity.conf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import java.util.Arrays;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;

public class DurationPicker extends FrameLayout
{
    /**
     * A no-op callback set in the constructor as the initial listener
     */
    private OnDurationChangedListener NO_OP_CHANGE_LISTENER = new OnDurationChangedListener()
    {
        @Override
        public void onDurationChanged(DurationPicker view, int minuteOfHour, int secondOfMinute)
        {
            //do nothing
        }
    };

    private static final String TAG = "DurationPicker";

    private OnDurationChangedListener mCallBack;

    private NumberPicker mHourSpinner;
    private EditText mHourSpinnerInput;

    private NumberPicker mMinuteSpinner;
    private EditText mMinuteSpinnerInput;

    private String[] mMinuteStrings;

    private String[] mHourStrings;
    
    public DurationPicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.duration_picker, this, true);

        mMinuteStrings = new String[]{"0", "15", "30", "45", "0", "15", "30", "45"};

        mHourSpinner = (NumberPicker) findViewById(R.id.duration_picker_hour);
        mHourSpinner.setMinValue(0);
        mHourSpinner.setMaxValue(23);
        // The picker's text field is found by scanning its direct children for an EditText, and
        // the last match wins; if there is none, the setImeOptions call below fails with a
        // NullPointerException.
        for(int i = 0; i < mHourSpinner.getChildCount(); i++)
        {
            final View child = mHourSpinner.getChildAt(i);
            if(child instanceof EditText)
            {
                mHourSpinnerInput = (EditText) child;
            }
        }
        mHourSpinnerInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        mMinuteSpinner =(NumberPicker) findViewById(R.id.duration_picker_minute);
        for(int i = 0; i < mMinuteSpinner.getChildCount(); i++)
        {
            final View child = mMinuteSpinner.getChildAt(i);
            if(child instanceof EditText)
            {
                mMinuteSpinnerInput = (EditText) child;
            }
        }
        mMinuteSpinnerInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Labels are set before the range 0..7, so the range covers exactly the eight labels.
        mMinuteSpinner.setDisplayedValues(mMinuteStrings);
        mMinuteSpinner.setMinValue(0);
        mMinuteSpinner.setMaxValue(mMinuteStrings.length - 1);
        setOnDurationChangedListener(NO_OP_CHANGE_LISTENER);
    }

    public void setMinutesDataSet(int minIndex, int maxIndex, String[] values)
    {
        LogUtil.debug(TAG, "setMinutesDataSet, minIndex = %d, maxIndex = %d, values = %s", minIndex, maxIndex, values);
        mMinuteStrings = values;
        // Labels are cleared first so that the min and max updates never look up the old, possibly
        // shorter, label array. After that, only the slice from minIndex to maxIndex inclusive is
        // shown, while the value stays an index into the full array. For example, with eight
        // values, min 2 and max 5, the picker shows values[2] through values[5], and value 3 makes
        // getCurrentMinute parse values[3].
        mMinuteSpinner.setDisplayedValues(null);
        mMinuteSpinner.setMinValue(minIndex);
        mMinuteSpinner.setMaxValue(maxIndex);
        mMinuteSpinner.setDisplayedValues(Arrays.copyOfRange(mMinuteStrings, minIndex, maxIndex + 1));
    }

    public void setHoursDataSet(int minIndex, int maxIndex, String[] values)
    {
        LogUtil.debug(TAG, "setHoursDataSet, minIndex = %d, maxIndex = %d, values = %s", minIndex, maxIndex, values);
        mHourStrings = values;
        // Same sequence as setMinutesDataSet; with range 8..17 the picker shows values[8] through
        // values[17].
        mHourSpinner.setDisplayedValues(null);
        mHourSpinner.setMinValue(minIndex);
        mHourSpinner.setMaxValue(maxIndex);
        mHourSpinner.setDisplayedValues(Arrays.copyOfRange(mHourStrings, minIndex, maxIndex + 1));
    }

    public void setOnDurationChangedListener(OnDurationChangedListener callBack)
    {
        mCallBack = callBack;
    }

    /**
     * @return The current hour
     */
    public int getCurrentHour()
    {
        if(mHourStrings != null)
        {
            // The value is an index, and the label at that index is parsed, so labels must be
            // plain integers or parseInt throws NumberFormatException.
            return Integer.parseInt(mHourStrings[mHourSpinner.getValue()]);
        }
        else
        {
            // Without a custom hour array, the picker value 0–23 is the hour itself.
            return mHourSpinner.getValue();
        }
    }

    /**
     * @return The current minute.
     */
    public int getCurrentMinute()
    {
        if(mMinuteStrings != null)
        {
            // With the constructor's labels, index 5 gives "15", so this returns 15.
            return Integer.parseInt(mMinuteStrings[mMinuteSpinner.getValue()]);
        }
        else
        {
            return mMinuteSpinner.getValue();
        }
    }

    /**
     * 设置小时
     * @param hours
     */
    public void setCurrentHour(int hours)
    {
        if(mHourStrings != null)
        {
            // The hour is looked up as a label and its index is selected, with index 0 used when
            // it is not found; without a custom array the hour is used directly as the value.
            int index = indexOfHoursString(String.valueOf(hours));
            hours = index < 0 ? 0 : index;
        }
        mHourSpinner.setValue(hours);

        // notify the client
        if(mCallBack != null)
        {
            // The listener receives picker indices, not the parsed hour and minute.
            mCallBack.onDurationChanged(this, mHourSpinner.getValue(), mMinuteSpinner.getValue());
        }
    }

    /**
     * 设置分钟
     * @param minutes
     */
    public void setCurrentMinute(int minutes)
    {
        if(mMinuteStrings != null)
        {
            // The first matching index is chosen, so with the constructor's labels 30 maps to
            // index 2, never 6.
            int index = indexOfMinutesString(String.valueOf(minutes));
            minutes = index < 0 ? 0 : index;
        }
        mMinuteSpinner.setValue(minutes);
        // notify the client
        if(mCallBack != null)
        {
            mCallBack.onDurationChanged(this, mHourSpinner.getValue(), mMinuteSpinner.getValue());
        }
    }

    /**
     * The callback used to indicate the user changes the duration.
     */
    public interface OnDurationChangedListener
    {
        /**
         * @param view          The view associated with this listener.
         * @param hourOfDay     The current hour that was set.
         * @param minuteOfHour  The current minute that was set.
         */
        void onDurationChanged(DurationPicker view, int hourOfDay, int minuteOfHour);
    }

    /**
     * 查找分钟字符串的下标
     * @param param
     * @return 下标，未找到返回 -1
     */
    public int indexOfMinutesString(String param)
    {
        if(param == null)
        {
            return -1;
        }
        if(mMinuteStrings == null)
        {
            return -1;
        }
        int index = -1;
        int size = mMinuteStrings.length;
        String longVal = null;
        // Single-digit input is also tried with a leading zero, so 5 matches a label of either "5"
        // or "05".
        if(param.length() == 1)
        {
            longVal = "0" + param;
        }
        for(int i = 0; i < size; i++)
        {
            if(param.equals(mMinuteStrings[i]) || (longVal != null && longVal.equals(mMinuteStrings[i])))
            {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 查找小时字符串的下标
     * @param param
     * @return 下标，未找到返回 -1
     */
    public int indexOfHoursString(String param)
    {
        if(param == null)
        {
            return -1;
        }
        if(mHourStrings == null)
        {
            return -1;
        }
        int index = -1;
        int size = mHourStrings.length;

        // Hours match only exactly; unlike minutes, no zero-padded form is tried, so 5 does not
        // match "05".
        for(int i = 0; i < size; i++)
        {
            if(param.equals(mHourStrings[i]))
            {
                index = i;
                break;
            }
        }
        return index;
    }
    /**
     * Replaces only the array used for lookups and parsing; the picker's shown labels and range
     * stay as they were.
     */
    public void setMinuteString(String[] mMinuteString) {
        this.mMinuteStrings = mMinuteString;
    }
}
