package com.sellelor.uc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Dragging the conference on the busy/free time line: the new start goes in 15-minute steps,
 * stays within the day, and the screen hears of it only when the start really changed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeLineViewTest {
    private static final long DAY_START = 1_700_000_000_000L;
    private TimeLineView view;
    private float hourWidth;
    private Long reportedStart;
    private int reportedDuration;

    @Before
    public void setUp() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        view = new TimeLineView(RuntimeEnvironment.getApplication());
        parent.addView(view);
        view.setOriginalTime(DAY_START);
        view.setConfStartTime(DAY_START + 9 * TimeLineView.HOUR);
        view.setMeetingTime(60);
        view.measure(0, 0);
        view.layout(0, 0, view.getMeasuredWidth(), 200);
        hourWidth = view.getMeasuredWidth() / 24f;
        view.setTimeChangedListener(new TimeLineView.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(long time, int duration) {
                reportedStart = time;
                reportedDuration = duration;
            }

            @Override
            public void onDateChanged(long time) {
            }
        });
    }

    private void drag(float fromX, float toX) {
        touch(MotionEvent.ACTION_DOWN, fromX);
        touch(MotionEvent.ACTION_MOVE, toX);
        touch(MotionEvent.ACTION_UP, toX);
    }

    private void touch(int action, float x) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, 50, 0);
        view.onTouchEvent(e);
        e.recycle();
    }

    @Test
    public void draggingMovesTheStartInQuarterHours() {
        float insideBand = 9.5f * hourWidth;
        drag(insideBand, insideBand + hourWidth * 0.6f); // 36 minutes later -> 30
        assertEquals(Long.valueOf(DAY_START + 9 * TimeLineView.HOUR + 30 * TimeLineView.MINUTE), reportedStart);
        assertEquals(60, reportedDuration);
    }

    @Test
    public void theConferenceStaysWithinTheDay() {
        float insideBand = 9.5f * hourWidth;
        drag(insideBand, insideBand + 40 * hourWidth);
        assertEquals(Long.valueOf(DAY_START + 23 * TimeLineView.HOUR), reportedStart);

        drag(23.5f * hourWidth, -100 * hourWidth);
        assertEquals(Long.valueOf(DAY_START), reportedStart);
    }

    @Test
    public void touchingOutsideTheBandOrDroppingInPlaceChangesNothing() {
        drag(2 * hourWidth, 5 * hourWidth);
        assertNull(reportedStart);

        float insideBand = 9.5f * hourWidth;
        drag(insideBand, insideBand + hourWidth * 0.1f); // 6 minutes rounds back to 9:00
        assertNull(reportedStart);
    }
}
