package com.sellelor.uc.biz.settings;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/**
 * The calendar settings screen starts the sync task with its action as a string
 * (execute(ON_UNBIND_ACTION)); the task reads it as its first parameter and runs.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarSyncTaskTest {

    @Test
    public void anActionGivenAsAStringRuns() throws Exception {
        CalendarSyncTask task = new CalendarSyncTask(42L);
        task.execute(CalendarSyncTask.ON_UNBIND_ACTION);
        // the unbind action makes no server request: no result, and no failure in the background
        assertNull(task.get(10, TimeUnit.SECONDS));
    }
}
