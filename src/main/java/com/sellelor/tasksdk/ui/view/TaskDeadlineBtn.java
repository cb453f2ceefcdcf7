/*
 * A button that shows the chosen deadline's day of month and opens a date picker when tapped. The
 * picker's set button delivers the date to onDateSet, which stores it in deadlineTime and updates
 * the icon and text. Its clear button resets deadlineTime to 0 and restores the normal icon. Every
 * change, including one made through setDeadlineTime, is reported to the OnDeadlineChangeListener
 * with a flag telling whether the deadline was cleared.
 */
package com.sellelor.tasksdk.ui.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.tasksdk.R;

import java.util.Calendar;

public class TaskDeadlineBtn extends FrameLayout implements DatePickerDialog.OnDateSetListener {
    private final static String TAG = TaskDeadlineBtn.class.getSimpleName();
    private ImageView deadlineImage;
    private TextView deadlineTV;
    /**
     * Deadline in epoch milliseconds, 0 meaning none; callers set it before onDeadlineSelected or
     * onDeadlineCleaned, which never change it themselves.
     */
    private long deadlineTime;
    private OnDeadlineChangeListener changeListener;

    public interface OnDeadlineChangeListener {
        public void onDeadlineChange(boolean isClear, long deadline);
    }

    public TaskDeadlineBtn(Context context) {
        this(context, null);
    }

    public TaskDeadlineBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskDeadlineBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.ts_task_deadline_btn, this, true);

        init();
    }

    private void init() {
        deadlineImage = (ImageView) findViewById(R.id.ts_task_deadline_iv);
        deadlineTV = (TextView) findViewById(R.id.ts_task_deadline_tv);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog();
            }
        });
    }

    private void onDeadlineSelected(long deadline) {
        setDeadlineText(deadline);
        setDeadlineImage(R.drawable.ts_task_deadline_selected);
        if (changeListener != null) {
            changeListener.onDeadlineChange(false, deadline);
        }

    }

    public void setDeadlineImage(int resId) {
        deadlineImage.setImageResource(resId);
    }

    private void onDeadlineCleaned() {
        setDeadlineImage(R.drawable.ts_task_deadline_normal);
        deadlineTV.setText("");
        if (changeListener != null) {
            changeListener.onDeadlineChange(true, 0);
        }
    }

    private void showDatePickerDialog() {
        // Opens on the stored deadline, or on today when none is set.
        Calendar c = Calendar.getInstance();
        if (deadlineTime != 0) {
            c.setTimeInMillis(deadlineTime);
        }
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dlg = new DatePickerDialog(getContext(), this, year, month, day);
        // Passing the dialog as its own positive listener lets DatePickerDialog's standard
        // handling call onDateSet with the picked date; only the button label changes.
        dlg.setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.ts_task_deadline_picker_btn_set_title), dlg);
        // The negative button clears the deadline instead of only dismissing the picker.
        dlg.setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.ts_task_deadline_picker_btn_clear_title), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                deadlineTime = 0;
                onDeadlineCleaned();
            }
        });
        dlg.show();
    }

    public long getDeadlineTime() {
        return deadlineTime;
    }

    public void setDeadlineTime(long deadline) {
        deadlineTime = deadline;
        // Zero or negative values clear the deadline; both paths notify the change listener, so
        // programmatic updates are reported like user choices.
        if (deadline > 0) {
            onDeadlineSelected(deadlineTime);
        } else {
            onDeadlineCleaned();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // pick deadline
        Calendar c = Calendar.getInstance();
        // The calendar starts at the current moment, so only the date fields are replaced and the
        // time of day is kept; monthOfYear is zero-based like Calendar.MONTH.
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, monthOfYear);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        AppLog.info(TAG, "year: %d, month: %d, day: %d", year, monthOfYear, dayOfMonth);

        long deadline = c.getTimeInMillis();
        // A date whose millisecond value is not positive, i.e. at or before the epoch start, is
        // treated as clearing the deadline.
        if (deadline <= 0) {
            deadlineTime = 0;
            onDeadlineCleaned();
        } else {
            // The value is passed through DateTimeUtils2.startOfDayMillis before being stored and
            // reported.
            deadlineTime = DateTimeUtils2.startOfDayMillis(deadline);
            onDeadlineSelected(deadlineTime);
        }
    }

    private void setDeadlineText(long deadline) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(deadline);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Only the day of month is shown, padded to two digits: the 7th gives "07" and the 23rd
        // gives "23".
        String text = day < 10 ? "0" + day : String.valueOf(day);
        deadlineTV.setText(text);
    }

    public OnDeadlineChangeListener getChangeListener() {
        return changeListener;
    }

    public void setChangeListener(OnDeadlineChangeListener changeListener) {
        this.changeListener = changeListener;
    }
}
