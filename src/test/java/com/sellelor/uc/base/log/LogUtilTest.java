package com.sellelor.uc.base.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Log lines: a pattern over the arguments; a line whose pattern does not fit is still logged.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LogUtilTest
{
    @Test
    public void patternOverTheArguments()
    {
        assertEquals("a=1, b=x", LogUtil.format("a=%d, b=%s", 1, "x"));
        assertEquals("plain", LogUtil.format("plain"));
    }

    /** Callers pass arguments that don't fit the pattern (%d for a text): nothing is lost. */
    @Test
    public void aPatternThatDoesNotFitKeepsItsArguments()
    {
        assertEquals("count %d text", LogUtil.format("count %d", "text"));
        assertEquals("null", LogUtil.format(null));
    }

    @Test
    public void aThrowableLastIsLoggedWithItsTrace()
    {
        ShadowLog.clear();
        LogUtil.e("T", "failed: %s", "x", new IllegalStateException("boom"));
        String msg = ShadowLog.getLogsForTag("T").get(0).msg;
        assertTrue(msg.startsWith("failed: x"));
        assertTrue(msg.contains("IllegalStateException: boom"));
    }
}
