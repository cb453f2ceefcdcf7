package com.sellelor.uc.activity.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.sellelor.uc.R;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfProperty;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The custom repeat rule: the weekly tab starts on the first week day, taps on the week grid add
 * and remove days, switching the type resets an interval that the new type does not have, and save
 * returns only the day list of the chosen type.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerSettingCycleRoleActivityTest {

    private static Activity open(RecurrentConfProperty rule) {
        Intent intent = new Intent().putExtra("extra_recurrent_conf_property", rule);
        return Robolectric.buildActivity(CustomerSettingCycleRoleActivity.class, intent).setup().get();
    }

    private static RecurrentConfProperty saved(Activity activity) {
        activity.findViewById(R.id.common_option_tv).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        return (RecurrentConfProperty) Shadows.shadowOf(activity).getResultIntent()
                .getSerializableExtra("extra_recurrent_conf_property");
    }

    @Test
    public void weekDaysAreTappedOnAndOff() {
        Activity activity = open(null);
        activity.findViewById(R.id.select_cycle_weekly_tv).performClick();
        GridView weeks = (GridView) activity.findViewById(R.id.select_week_gv);
        weeks.performItemClick(null, 3, 3);
        weeks.performItemClick(null, 0, 0);

        RecurrentConfProperty rule = saved(activity);
        assertEquals(RecurrentConfProperty.TYPE_WEEKLY, rule.recurrentType);
        assertEquals("weekly", rule.frequency);
        assertEquals(1, rule.interval);
        assertEquals("Sunday (the default) off, Wednesday on", Arrays.asList("WE"), rule.daysOfWeek);
        assertNull(rule.daysOfMonth);
    }

    @Test
    public void switchingToMonthlyDropsTheWeeklyIntervalAndDays() {
        RecurrentConfProperty everyThirdWeek = new RecurrentConfProperty();
        everyThirdWeek.recurrentType = RecurrentConfProperty.TYPE_WEEKLY;
        everyThirdWeek.frequency = "weekly";
        everyThirdWeek.interval = 3;
        everyThirdWeek.daysOfWeek = new ArrayList<String>(Arrays.asList("MO", "FR"));
        Activity activity = open(everyThirdWeek);

        activity.findViewById(R.id.select_cycle_monthly_tv).performClick();
        ((GridView) activity.findViewById(R.id.select_day_of_month_gv)).performItemClick(null, 14, 14);

        RecurrentConfProperty rule = saved(activity);
        assertEquals(RecurrentConfProperty.TYPE_MONTHLY, rule.recurrentType);
        assertEquals(1, rule.interval);
        assertEquals("day 1 by default, day 15 tapped", Arrays.asList(1, 15), rule.daysOfMonth);
        assertNull(rule.daysOfWeek);
    }
}
