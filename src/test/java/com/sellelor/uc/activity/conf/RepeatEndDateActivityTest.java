package com.sellelor.uc.activity.conf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;

import com.sellelor.uc.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The end of a repeating series: a picked day ends the series at that day's last second, "no
 * end" clears it, and back returns what is set.
 */
@RunWith(RobolectricTestRunner.class)
public class RepeatEndDateActivityTest {

    @Test
    public void pickedDayEndsAtItsLastSecondAndNoEndClearsIt() {
        Activity activity = Robolectric.buildActivity(RepeatEndDateActivity.class,
                new Intent().putExtra("extra_repeat_end_time", 0L)).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.repeat_end_time_tv).getVisibility());

        activity.findViewById(R.id.repeate_end_date_ly).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        ShadowDatePickerDialog shadowPicker = Shadows.shadowOf(picker);
        shadowPicker.getOnDateSetListenerCallback().onDateSet(picker.getDatePicker(), 2027, Calendar.MARCH, 5);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.repeat_end_time_tv).getVisibility());

        activity.onBackPressed();
        long end = Shadows.shadowOf(activity).getResultIntent().getLongExtra("extra_repeat_end_time", -1);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(end * 1000);
        assertEquals(2027, c.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        assertEquals(5, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(23, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(59, c.get(Calendar.SECOND));

        Activity again = Robolectric.buildActivity(RepeatEndDateActivity.class,
                new Intent().putExtra("extra_repeat_end_time", end)).setup().get();
        again.findViewById(R.id.not_repeate_end_date_ly).performClick();
        again.onBackPressed();
        assertEquals(0, Shadows.shadowOf(again).getResultIntent().getLongExtra("extra_repeat_end_time", -1));
    }
}
