package com.sellelor.common.baselib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.SpannedString;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

/**
 * Day boundaries follow the local time zone, and the name filter counts Chinese characters twice
 * when it cuts input to the limit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaselibUtilTest {
    private final TimeZone saved = TimeZone.getDefault();

    @After
    public void restore() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void sameDayFollowsLocalMidnight() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        // 2023-11-14 23:50 and 2023-11-15 00:10 at UTC+8 (15:50 and 16:10 UTC)
        long beforeMidnight = 1699977000000L;
        long afterMidnight = beforeMidnight + 20 * 60 * 1000L;
        assertFalse(DateUtil.isSameDayOfMillis(beforeMidnight, afterMidnight));
        assertTrue(DateUtil.isSameDayOfMillis(afterMidnight, afterMidnight + 3600 * 1000L));
        assertEquals(1699977600L, DateUtil.INSTANCE.getSomeDay00Time(afterMidnight / 1000));
    }

    @Test
    public void nameFilterKeepsWhatFitsCountingChineseTwice() {
        NameLengthFilter filter = new NameLengthFilter(10);
        SpannedString dest = new SpannedString("abcdefg");
        // 7 used, 3 left: "中" (2) fits, "文" (2) does not
        assertEquals("中", filter.filter("中文", 0, 2, dest, 7, 7).toString());
        assertEquals("abc", filter.filter("abcd", 0, 4, dest, 7, 7).toString());
        assertEquals("", filter.filter("x", 0, 1, new SpannedString("abcdefghij"), 10, 10).toString());
    }

    @Test
    public void nameFilterLetsAFullFieldsSelectionBeTypedOver() {
        NameLengthFilter filter = new NameLengthFilter(10);
        // "ij" of a full field selected and replaced by "xy"
        assertEquals("xy", filter.filter("xy", 0, 2, new SpannedString("abcdefghij"), 8, 10).toString());
    }
}
