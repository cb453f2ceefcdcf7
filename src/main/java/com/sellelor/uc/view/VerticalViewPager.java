package com.sellelor.uc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * The vertical month pager of the conference calendar (the calendar's VerticalViewPager). Its
 * special height is the height of a month grid of six weeks.
 */
public class VerticalViewPager extends com.sellelor.calendar.VerticalViewPager {
    static final int WEEK_ROWS = 6;
    static final int DEFAULT_ROW_DP = 48;

    public VerticalViewPager(Context context) {
        super(context);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Height of the month grid: the pager's height once measured, else six default rows. */
    public int getSpeciaHeight() {
        int measured = getMeasuredHeight();
        if (measured > 0) {
            return measured;
        }
        return (int) (WEEK_ROWS * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_ROW_DP,
                getResources().getDisplayMetrics()));
    }
}
