package com.sellelor.uc.activity.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfProperty;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/**
 * The repeat picker of the add screen: it marks the row the current rule matches (a rule other than
 * the presets shows as custom with its description), and a tap on a row returns that preset rule
 * from the conference's start, or no rule at all.
 */
@RunWith(RobolectricTestRunner.class)
public class CycleRoleActivityTest {

    private static Calendar wednesday() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2026, Calendar.DECEMBER, 16, 9, 30);
        return c;
    }

    private static Activity open(RecurrentConfProperty rule) {
        Intent intent = new Intent()
                .putExtra("extra_recurrent_conf_property", rule)
                .putExtra("extra_repeat_start_time", wednesday());
        return Robolectric.buildActivity(CycleRoleActivity.class, intent).setup().get();
    }

    @Test
    public void theCurrentRuleIsMarkedAndAnOtherRuleShowsAsCustom() {
        long start = wednesday().getTimeInMillis() / 1000;
        Activity weekly = open(RecurrentConfProperty.create(RecurrentConfProperty.TYPE_WEEKLY, start));
        assertEquals(View.VISIBLE, weekly.findViewById(R.id.weekly_checked_iv).getVisibility());
        assertEquals(View.GONE, weekly.findViewById(R.id.customer_settings_checked_iv).getVisibility());

        RecurrentConfProperty everyOtherWeek = RecurrentConfProperty.create(RecurrentConfProperty.TYPE_WEEKLY, start);
        everyOtherWeek.interval = 2;
        Activity custom = open(everyOtherWeek);
        assertEquals(View.GONE, custom.findViewById(R.id.weekly_checked_iv).getVisibility());
        assertEquals(View.VISIBLE, custom.findViewById(R.id.customer_settings_checked_iv).getVisibility());
        TextView desc = (TextView) custom.findViewById(R.id.customer_settings_desc);
        assertEquals(View.VISIBLE, desc.getVisibility());
        assertFalse(desc.getText().toString().isEmpty());

        Activity none = open(null);
        assertEquals(View.VISIBLE, none.findViewById(R.id.not_repeate_checked_iv).getVisibility());
    }

    @Test
    public void aTapReturnsThePresetFromTheStartOrNoRule() {
        Activity activity = open(null);
        activity.findViewById(R.id.weekly_ly).performClick();

        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        RecurrentConfProperty rule = (RecurrentConfProperty) shadow.getResultIntent().getSerializableExtra("extra_recurrent_conf_property");
        assertEquals(Arrays.asList("WE"), rule.daysOfWeek);
        assertEquals(wednesday().getTimeInMillis() / 1000, rule.startTime);

        Activity again = open(rule);
        again.findViewById(R.id.not_repeate_ly).performClick();
        assertNull(Shadows.shadowOf(again).getResultIntent().getSerializableExtra("extra_recurrent_conf_property"));
    }
}
