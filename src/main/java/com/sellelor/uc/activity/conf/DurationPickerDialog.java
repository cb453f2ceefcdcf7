package com.sellelor.uc.activity.conf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.sellelor.uc.R;

/**
 * A dialog that prompts the user for the time duration using a {@link DurationPicker}. You can
 * call {@link #upDateDuration} to update the duration.
 */
public class DurationPickerDialog extends AlertDialog implements DialogInterface.OnClickListener,
        DurationPicker.OnDurationChangedListener
{

    /**
     * These are the keys under which the picker values are saved and restored with the dialog
     * state.
     */
    private static final String HOUR = "hour";

    private static final String MINUTE = "minute";

    public interface OnDurationSetListener
    {

        /**
         * @param view The view associated with this listener.
         * @param hour The current hour.
         * @param minute The current minute.
         */
        void onDurationSet(DurationPicker view, int hour, int minute);
    }

    private DurationPicker mDurationPicker;

    private OnDurationSetListener mCallBack;

    /**
     * These are kept after construction. The data set setters re-apply these values, not the
     * picker's current ones.
     */
    int mInitialHour;

    int mInitialMinute;

    /**
     * @param context The context the dialog is to run in.
     * @param callBack How the parent is notified that the duration is set.
     * @param hour The initial hour.
     * @param minute The initial minute.
     */
    protected DurationPickerDialog(Context context, int hour, int minute,
                                   OnDurationSetListener callBack)
    {
        super(context);

        mInitialHour = hour;
        mInitialMinute = minute;
        mCallBack = callBack;

        setCanceledOnTouchOutside(true);
        setIcon(0);
        setTitle(R.string.add_confrence_duration_dialog_title);
        setButton(BUTTON_POSITIVE, context.getText(R.string.common_complete_btn_title), this);

        LayoutInflater inflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.duration_picker_dialog, null);
        setView(view);
        mDurationPicker = (DurationPicker)view.findViewById(R.id.durationPicker);

        // initialize state
        mDurationPicker.setCurrentHour(mInitialHour);
        mDurationPicker.setCurrentMinute(mInitialMinute);
        mDurationPicker.setOnDurationChangedListener(this);
        

    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Only the positive button uses this listener, so cancelling or touching outside never
        // reports a duration. Clearing focus first is the usual way to end an edit still open in a
        // picker field before reading the values.
        if (mCallBack != null)
        {
            mDurationPicker.clearFocus();
            mCallBack.onDurationSet(mDurationPicker, mDurationPicker.getCurrentHour(),
                    mDurationPicker.getCurrentMinute());
        }
    }

    /**
     * Updates the duration shown by the picker.
     *
     * @param hour
     * @param minute
     */
    public void upDateDuration(int hour, int minute)
    {
        // This changes only the picker, not mInitialHour or mInitialMinute. A later
        // setHoursDataSet or setMinutesDataSet therefore brings back the constructor values.
        mDurationPicker.setCurrentHour(hour);
        mDurationPicker.setCurrentMinute(minute);

    }

    @Override
    public Bundle onSaveInstanceState()
    {
        Bundle state = super.onSaveInstanceState();
        state.putInt(HOUR, mDurationPicker.getCurrentHour());
        state.putInt(MINUTE, mDurationPicker.getCurrentMinute());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        int hour = savedInstanceState.getInt(HOUR);
        int minute = savedInstanceState.getInt(MINUTE);
        mDurationPicker.setCurrentHour(hour);
        mDurationPicker.setCurrentMinute(minute);

    }

    /**
     * Live changes are ignored. The duration is reported only when the positive button is pressed.
     */
    @Override
    public void onDurationChanged(DurationPicker view, int hour, int minute)
    {

    }

    public void setMinutesDataSet(int minDurationIndex, int maxDurationIndex, String[] str)
    {
        // This does nothing until the picker exists. After the range changes, the minute is reset
        // to mInitialMinute.
        if (mDurationPicker != null)
        {
            mDurationPicker.setMinutesDataSet(minDurationIndex, maxDurationIndex, str);
            mDurationPicker.setCurrentMinute(mInitialMinute);
        }
        
    }
    
    public void setHoursDataSet(int minDurationIndex, int maxDurationIndex, String[] hourStr)
    {
         if (null != mDurationPicker)
         {
             mDurationPicker.setHoursDataSet(minDurationIndex, maxDurationIndex, hourStr);
        
             mDurationPicker.setCurrentHour(mInitialHour);
         }
        
        
    }

}
