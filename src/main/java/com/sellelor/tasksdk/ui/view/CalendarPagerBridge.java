package com.sellelor.tasksdk.ui.view;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.sellelor.calendar.CalendarPagerAdapter;

/**
 * Lets a calendar's month pages be shown by a VerticalViewPager, which is a ViewPager and takes a
 * PagerAdapter, while the calendar adapter is a CalendarPagerAdapter. Every call is handed on to
 * the calendar adapter as it is; the page count is its getCount2().
 */
public class CalendarPagerBridge extends PagerAdapter {

    private final CalendarPagerAdapter calendarAdapter;

    public CalendarPagerBridge(CalendarPagerAdapter calendarAdapter) {
        this.calendarAdapter = calendarAdapter;
    }

    public CalendarPagerAdapter getCalendarAdapter() {
        return calendarAdapter;
    }

    @Override
    public int getCount() {
        return calendarAdapter.getCount2();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return calendarAdapter.isViewFromObject(view, object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        calendarAdapter.startUpdate(container);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return calendarAdapter.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        calendarAdapter.destroyItem(container, position, object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        calendarAdapter.setPrimaryItem(container, position, object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        calendarAdapter.finishUpdate(container);
    }

    /**
     * The calendar adapter answers -1 for a page it does not place anew, which is the pager's
     * POSITION_UNCHANGED.
     */
    @Override
    public int getItemPosition(Object object) {
        return calendarAdapter.getItemPosition(object);
    }

    @Override
    public float getPageWidth(int position) {
        return calendarAdapter.getPageWidth(position);
    }

    @Override
    public Parcelable saveState() {
        return calendarAdapter.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        calendarAdapter.restoreState(state, loader);
    }
}
