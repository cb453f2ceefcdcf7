package com.sellelor.uc.biz.conf.recurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The preset rules of the repeat screen and how a rule is recognized as "every week" / "every
 * month" from the series' start, which picks the summary text.
 */
public class RecurrentConfPropertyTest {

    private static Calendar at(int year, int month, int day) {
        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        c.clear();
        c.set(year, month, day, 9, 30);
        return c;
    }

    @Test
    public void weeklyPresetRepeatsOnTheStartsWeekDayOnly() {
        Calendar wednesday = at(2026, Calendar.DECEMBER, 16);
        RecurrentConfProperty p = RecurrentConfProperty.create(RecurrentConfProperty.TYPE_WEEKLY, wednesday.getTimeInMillis() / 1000);

        assertEquals("weekly", p.frequency);
        assertEquals(Arrays.asList("WE"), p.daysOfWeek);
        assertTrue(p.isPerWeek(wednesday));
        assertFalse("another start day is a custom rule", p.isPerWeek(at(2026, Calendar.DECEMBER, 17)));
    }

    @Test
    public void monthlyRuleWithIntervalIsNotPerMonth() {
        Calendar start = at(2026, Calendar.JANUARY, 31);
        RecurrentConfProperty p = RecurrentConfProperty.create(RecurrentConfProperty.TYPE_MONTHLY, start.getTimeInMillis() / 1000);
        assertEquals(Arrays.asList(31), p.daysOfMonth);
        assertTrue(p.isPerMonth(start));

        p.interval = 2;
        assertFalse(p.isPerMonth(start));
        assertFalse("a monthly rule is not weekly", p.isPerWeek(start));
    }

    @Test
    public void yearlyPresetKeepsTheStartDate() {
        RecurrentConfProperty p = RecurrentConfProperty.create(RecurrentConfProperty.TYPE_YEARLY,
                at(2028, Calendar.FEBRUARY, 29).getTimeInMillis() / 1000);
        assertEquals(2, p.monthOfYear);
        assertEquals(29, p.dayOfMonth);
        assertTrue(p.isYearly());
        assertFalse(p.isEveryDay());
    }

    @Test
    public void sameRuleIsEqualWhateverItsDescriptionSpanAndStart() {
        RecurrentConfProperty a = RecurrentConfProperty.create(RecurrentConfProperty.TYPE_WEEKLY, at(2026, 11, 16).getTimeInMillis() / 1000);
        RecurrentConfProperty b = a.clone();
        b.startIndex = 3;
        b.endIndex = 9;
        b.startTime += 7 * 24 * 3600;
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());

        b.daysOfWeek.add("FR");
        assertFalse(a.equals(b));
        assertEquals("the clone has its own day list", 1, a.daysOfWeek.size());

        b.daysOfWeek.remove("FR");
        b.repeatCount = 5;
        assertFalse("the series' end is part of the rule", a.equals(b));
    }
}
