package com.sellelor.uc.biz.conf.recurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sellelor.uc.biz.conf.Conference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Occurrences of a recurrent conference (calendar list, conflict check, calendar sync): the rule's
 * days, interval, count and end date, the excluded occurrences, and which occurrence stands for the
 * series at a given time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecurrentConfCalculatorTest {

    private static final String ZONE = "Asia/Shanghai";
    private static final long HOUR = 3600;

    private static long at(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone(ZONE));
        c.clear();
        c.set(year, month, day, hour, 0);
        return c.getTimeInMillis() / 1000;
    }

    private static Conference series(long start, RecurrentConfProperty rule) {
        Conference conf = new Conference();
        conf.eventId = 42;
        conf.timezone = ZONE;
        conf.isRecurrent = true;
        conf.startTime = start;
        conf.endTime = start + HOUR;
        conf.recurrentProperty = rule;
        return conf;
    }

    private static List<Long> starts(List<RecurrentConfTime> times) {
        List<Long> result = new ArrayList<Long>();
        for (RecurrentConfTime t : times) {
            result.add(t.startTime);
        }
        return result;
    }

    @Test
    public void weeklyRuleTakesItsDaysEveryIntervalWeeksUpToTheCount() {
        long monday = at(2026, Calendar.DECEMBER, 14, 9);
        RecurrentConfProperty rule = RecurrentConfProperty.create(RecurrentConfProperty.TYPE_WEEKLY, monday);
        rule.daysOfWeek = new ArrayList<String>(Arrays.asList("MO", "WE"));
        rule.interval = 2;
        rule.repeatCount = 5;

        List<RecurrentConfTime> times = RecurrentConfCalculator.getInstance().calculateRecurrentTimes(series(monday, rule), 0);

        assertEquals(Arrays.asList(monday, at(2026, Calendar.DECEMBER, 16, 9),
                at(2026, Calendar.DECEMBER, 28, 9), at(2026, Calendar.DECEMBER, 30, 9),
                at(2027, Calendar.JANUARY, 11, 9)), starts(times));
        for (RecurrentConfTime t : times) {
            assertEquals(42, t.eventId);
            assertEquals("each occurrence keeps the series' length", HOUR, t.endTime - t.startTime);
        }
    }

    @Test
    public void monthlyRuleSkipsMonthsWithoutTheDayAndStopsAfterTheEndDate() {
        long start = at(2027, Calendar.JANUARY, 31, 14);
        RecurrentConfProperty rule = RecurrentConfProperty.create(RecurrentConfProperty.TYPE_MONTHLY, start);
        // the end date counts as a whole day: an occurrence later that day still belongs
        rule.endDate = at(2027, Calendar.MAY, 31, 0);

        List<RecurrentConfTime> times = RecurrentConfCalculator.getInstance().calculateRecurrentTimes(series(start, rule), 0);

        assertEquals(Arrays.asList(start, at(2027, Calendar.MARCH, 31, 14), at(2027, Calendar.MAY, 31, 14)), starts(times));
    }

    @Test
    public void excludedOccurrencesAreLeftOutAndAPlainConferenceHasNone() {
        long start = at(2026, Calendar.DECEMBER, 1, 10);
        RecurrentConfProperty rule = RecurrentConfProperty.create(RecurrentConfProperty.TYPE_DAILY, start);
        rule.repeatCount = 4;
        Conference conf = series(start, rule);
        conf.reConfExcludeList = new ArrayList<RecurrentConfExclude>();
        conf.reConfExcludeList.add(new RecurrentConfExclude(42, at(2026, Calendar.DECEMBER, 2, 10)));

        assertEquals(Arrays.asList(start, at(2026, Calendar.DECEMBER, 3, 10), at(2026, Calendar.DECEMBER, 4, 10)),
                starts(RecurrentConfCalculator.getInstance().calculateRecurrentTimes(conf, 0)));

        conf.isRecurrent = false;
        assertTrue(RecurrentConfCalculator.getInstance().calculateRecurrentTimes(conf, 0).isEmpty());
        assertEquals(start, RecurrentConfCalculator.getInstance().calculateStartTime(conf));
    }

    @Test
    public void theRunningOrNextOccurrenceStandsForTheSeriesAndTheLastOneAfterItsEnd() {
        long start = at(2026, Calendar.DECEMBER, 1, 10);
        RecurrentConfProperty rule = RecurrentConfProperty.create(RecurrentConfProperty.TYPE_DAILY, start);
        rule.repeatCount = 3;
        Conference conf = series(start, rule);
        RecurrentConfCalculator calculator = RecurrentConfCalculator.getInstance();

        long secondDay = at(2026, Calendar.DECEMBER, 2, 10);
        assertEquals("still running", secondDay, calculator.calculateLatest(conf, secondDay + HOUR / 2).startTime);
        assertEquals("next one", secondDay, calculator.calculateLatest(conf, start + 2 * HOUR).startTime);
        RecurrentConfTime last = calculator.calculateLatest(conf, at(2027, Calendar.JANUARY, 1, 0));
        assertEquals(at(2026, Calendar.DECEMBER, 3, 10), last.startTime);
        assertEquals(last.startTime + HOUR, last.endTime);
        assertEquals(42, last.eventId);
    }
}
