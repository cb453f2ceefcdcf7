package com.sellelor.uc.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * The day headers of the conference list: "today/tomorrow#date#(festival)#weekday", with the
 * literal "null" where nothing applies; a festival is found by its solar date or, failing that, by
 * its lunar date. The time line of a chat says today, yesterday (also across a month's turn), or
 * the date with its year when it is another year.
 */
@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

    private static long seconds(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, 10, 0, 0);
        return c.getTimeInMillis() / 1000;
    }

    @Test
    public void solarAndLunarFestivalsAndPlainDays() {
        MyApplication app = MyApplication.getInstance();
        String[] national = DateUtil.getChinaDateString(seconds(2023, 10, 1)).split("#");
        assertEquals("null", national[0]);
        assertEquals("2023年10月1日", national[1]);
        assertEquals("(国庆节)", national[2]);
        assertEquals(app.getString(R.string.sunday), national[3]);

        // 2023-09-29 is the 15th day of the 8th lunar month.
        assertEquals("(中秋节)", DateUtil.getChinaDateString(seconds(2023, 9, 29)).split("#")[2]);
        assertEquals("null", DateUtil.getChinaDateString(seconds(2023, 9, 28)).split("#")[2]);
    }

    @Test
    public void todayIsMarkedAndItsYearLeftOut() {
        long now = System.currentTimeMillis() / 1000;
        String[] today = DateUtil.getChinaDateString(now).split("#");
        assertEquals(MyApplication.getInstance().getString(R.string.today), today[0]);
        assertTrue(today[1], !today[1].contains("年"));
    }

    @Test
    public void chatTimeLineSaysTodayYesterdayOrTheDate() {
        MyApplication app = MyApplication.getInstance();
        long now = System.currentTimeMillis();
        assertEquals(app.getString(R.string.today), DateUtil.formatChatMsgTime(app, now));
        assertEquals(app.getString(R.string.yestoday), DateUtil.formatChatMsgTime(app, now - 24L * 3600 * 1000));
        assertEquals("2001 03/05", DateUtil.formatChatMsgTime(app, seconds(2001, 3, 5) * 1000));
    }
}
