package com.sellelor.external.datetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Dialog that picks a day and a time of day together: a date picker above a 24-hour time picker,
 * confirmed with OK. Built with DateTimePicker.Builder and shown with show().
 */
public class DateTimePicker {
    private static final String TAG = "DateTimePicker";

    private final FragmentManager fragmentManager;
    private final DateTimeListener listener;
    private final Date initialDate;

    private DateTimePicker(Builder builder) {
        this.fragmentManager = builder.fragmentManager;
        this.listener = builder.listener;
        this.initialDate = builder.initialDate != null ? builder.initialDate : new Date();
    }

    public void show() {
        PickerFragment fragment = new PickerFragment();
        fragment.listener = listener;
        fragment.initialDate = initialDate;
        fragment.setRetainInstance(true);
        fragment.show(fragmentManager, TAG);
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private DateTimeListener listener;
        private Date initialDate;

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setListener(DateTimeListener listener) {
            this.listener = listener;
            return this;
        }

        /** the date and time shown first; now when not set */
        public Builder setInitialDate(Date initialDate) {
            this.initialDate = initialDate;
            return this;
        }

        public DateTimePicker build() {
            return new DateTimePicker(this);
        }
    }

    public static class PickerFragment extends DialogFragment {
        DateTimeListener listener;
        Date initialDate = new Date();
        private DatePicker datePicker;
        private TimePicker timePicker;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(initialDate);
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            datePicker = new DatePicker(getActivity());
            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), null);
            timePicker = new TimePicker(getActivity());
            timePicker.setIs24HourView(true);
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));
            layout.addView(datePicker);
            layout.addView(timePicker);
            ScrollView scroll = new ScrollView(getActivity());
            scroll.addView(layout);
            return new AlertDialog.Builder(getActivity())
                    .setView(scroll)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.onDateTimeSet(getSelectedDate());
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.onDateTimeCancel();
                            }
                        }
                    })
                    .create();
        }

        @Override
        public void onDestroyView() {
            if (getDialog() != null && getRetainInstance()) {
                getDialog().setDismissMessage(null);
            }
            super.onDestroyView();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if (listener != null) {
                listener.onDateTimeCancel();
            }
        }

        /** the chosen day at the chosen hour and minute (seconds 0) */
        Date getSelectedDate() {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                    timePicker.getHour(), timePicker.getMinute(), 0);
            return calendar.getTime();
        }
    }
}
