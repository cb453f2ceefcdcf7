package com.sellelor.uc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 忙闲时间轴: one day (from the original time, 24 hours) laid out left to right. Each row shows the
 * busy times of one attendee or room; the conference is a band across all rows that the user can
 * drag to another start, in steps of 15 minutes. The rows scroll vertically with the attendee list
 * beside them (refreshInEdit).
 */
public class TimeLineView extends View {

    /** Told when the user has moved the conference: its new start (ms) and length (minutes). */
    public interface OnTimeChangedListener {
        void onTimeChanged(long time, int duration);

        /** Told when the time line shows another day: the start of that day (ms). */
        void onDateChanged(long time);
    }

    static final long MINUTE = 60 * 1000L;
    static final long HOUR = 60 * MINUTE;
    static final int STEP_MINUTES = 15;

    private final float hourWidth;
    private final float rowHeight;
    private final Paint gridPaint = new Paint();
    private final Paint busyPaint = new Paint();
    private final Paint meetingPaint = new Paint();

    private long originalTime;
    private long confStartTime;
    private int meetingMinutes = 60;
    private List<long[]> userTimes = new ArrayList<long[]>();
    private int scrollOffsetY;
    private OnTimeChangedListener listener;

    private boolean dragging;
    private float dragStartX;
    private long dragStartTime;

    public TimeLineView(Context context) {
        this(context, null);
    }

    public TimeLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        hourWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        rowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        gridPaint.setColor(Color.LTGRAY);
        busyPaint.setColor(Color.argb(0xA0, 0xF0, 0x80, 0x40));
        meetingPaint.setColor(Color.argb(0x60, 0x30, 0x80, 0xF0));
    }

    public void setTimeChangedListener(OnTimeChangedListener listener) {
        this.listener = listener;
    }

    /** Start of the day shown, in ms. */
    public void setOriginalTime(long originalTime) {
        this.originalTime = originalTime;
    }

    /** Start of the conference, in ms. */
    public void setConfStartTime(long confStartTime) {
        this.confStartTime = confStartTime;
    }

    /** Length of the conference, in minutes. */
    public void setMeetingTime(int minutes) {
        this.meetingMinutes = minutes;
    }

    /** Busy times, one array of start/end pairs (ms) per row. */
    public void setUserTime(List<long[]> times) {
        this.userTimes = times == null ? new ArrayList<long[]>() : new ArrayList<long[]>(times);
        refresh();
    }

    public void refresh() {
        requestLayout();
        invalidate();
    }

    /** The attendee list beside the rows scrolled to y. */
    public void refreshInEdit(int y) {
        scrollOffsetY = y;
        invalidate();
    }

    /** Where to scroll so that the conference shows, one hour before its start. */
    public int getStartPosition() {
        return Math.max(0, (int) (timeToX(confStartTime) - hourWidth));
    }

    float timeToX(long time) {
        return (time - originalTime) * hourWidth / HOUR;
    }

    /** The time at x, put on the 15-minute step and kept within the day. */
    long xToSteppedTime(float x) {
        long offset = (long) (x * HOUR / hourWidth);
        long step = STEP_MINUTES * MINUTE;
        offset = Math.round(offset / (double) step) * step;
        long latest = 24 * HOUR - meetingMinutes * MINUTE;
        offset = Math.max(0, Math.min(Math.max(0, latest), offset));
        return originalTime + offset;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (24 * hourWidth);
        int rows = Math.max(1, userTimes.size());
        int height = resolveSize((int) (rows * rowHeight), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        for (int h = 0; h <= 24; h++) {
            float x = h * hourWidth;
            canvas.drawLine(x, 0, x, height, gridPaint);
        }
        for (int row = 0; row < userTimes.size(); row++) {
            float top = row * rowHeight - scrollOffsetY;
            if (top + rowHeight < 0 || top > height) {
                continue;
            }
            long[] times = userTimes.get(row);
            for (int i = 0; times != null && i + 1 < times.length; i += 2) {
                canvas.drawRect(timeToX(times[i]), top + 4, timeToX(times[i + 1]), top + rowHeight - 4, busyPaint);
            }
            canvas.drawLine(0, top + rowHeight, getWidth(), top + rowHeight, gridPaint);
        }
        float left = timeToX(confStartTime);
        canvas.drawRect(left, 0, left + meetingMinutes * hourWidth / 60f, height, meetingPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float left = timeToX(confStartTime);
        float right = left + meetingMinutes * hourWidth / 60f;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getX() < left || event.getX() > right) {
                    return false;
                }
                dragging = true;
                dragStartX = event.getX();
                dragStartTime = confStartTime;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    confStartTime = xToSteppedTime(timeToX(dragStartTime) + event.getX() - dragStartX);
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null && confStartTime != dragStartTime) {
                    listener.onTimeChanged(confStartTime, meetingMinutes);
                }
                return true;
            default:
                return dragging;
        }
    }
}
