package com.sellelor.uc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.view.VerticalViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 会议日历的月份翻页适配器: one page per month (today's month in the middle), each a grid of six
 * weeks from Sunday. Days with a conference are marked, today is bold and the selected day is
 * highlighted; a tap on a day selects it and tells the OnCalendarClickListener. The top grid shows
 * the week of the selected day while the month grid is slid up (mode 1).
 */
public class CalendarViewPagerAdapter extends PagerAdapter {

    public interface OnCalendarClickListener {
        void onCalendarClick(View view, long datetime);
    }

    /** Months before and after today's month. */
    static final int MONTHS_AROUND = 120;
    static final int DAYS_SHOWN = 42;

    static final int MODE_MONTH = 0;
    static final int MODE_WEEK = 1;

    private final Context context;
    public VerticalViewPager viewPager;
    private final Calendar baseMonth;
    private long today;
    private long selectedDay = -1;
    private int month = -1;
    private int mode = MODE_MONTH;
    private boolean paused;
    private final Set<Long> conferenceDays = new HashSet<Long>();
    private final Map<Integer, GridView> pages = new HashMap<Integer, GridView>();
    private OnCalendarClickListener listener;
    private TopGrid topGrid;

    public CalendarViewPagerAdapter(Context context) {
        this.context = context;
        today = dayStart(System.currentTimeMillis());
        baseMonth = Calendar.getInstance();
        baseMonth.setTimeInMillis(today);
        baseMonth.set(Calendar.DAY_OF_MONTH, 1);
    }

    /** Start (00:00) of the day of time. */
    static long dayStart(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        this.listener = listener;
    }

    public void attachTopGrid(GridView gridView) {
        topGrid = new TopGrid(gridView);
    }

    public int getTodayPageIndex() {
        Calendar c = getCurrentCalendar();
        return MONTHS_AROUND + (c.get(Calendar.YEAR) - baseMonth.get(Calendar.YEAR)) * 12
                + c.get(Calendar.MONTH) - baseMonth.get(Calendar.MONTH);
    }

    /** The first day of the month shown at position. */
    public Calendar getCalendarAt(int position) {
        Calendar c = (Calendar) baseMonth.clone();
        c.add(Calendar.MONTH, position - MONTHS_AROUND);
        return c;
    }

    /**
     * Today (00:00): the screen jumps by the months between it and a day (today's page plus those
     * months) and starts its list there.
     */
    public Calendar getCurrentCalendar() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(today);
        return c;
    }

    /** The first day of the month the pager shows. */
    private Calendar shownMonth() {
        return getCalendarAt(viewPager == null ? MONTHS_AROUND : viewPager.getCurrentItem());
    }

    public boolean isInCurrentMonth(long datetime) {
        Calendar current = shownMonth();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(datetime);
        return c.get(Calendar.YEAR) == current.get(Calendar.YEAR) && c.get(Calendar.MONTH) == current.get(Calendar.MONTH);
    }

    /** The days (00:00) of the six weeks shown for the month at position. */
    static long[] daysOf(Calendar monthStart) {
        Calendar c = (Calendar) monthStart.clone();
        c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        long[] days = new long[DAYS_SHOWN];
        for (int i = 0; i < DAYS_SHOWN; i++) {
            days[i] = dayStart(c.getTimeInMillis());
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /**
     * Rows the month grid slides up until the top grid's week (that of the selected day, or of today)
     * is out of sight: its row and those above it, at most the four of the full slide (it stops two
     * rows short of the six).
     */
    public int getVisibleRows() {
        Calendar monthStart = shownMonth();
        int offset = monthStart.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(getSelectedMillis());
        int rows = isInCurrentMonth(day.getTimeInMillis()) ? (offset + day.get(Calendar.DAY_OF_MONTH) + 6) / 7 : DAYS_SHOWN / 7;
        return Math.min(rows, DAYS_SHOWN / 7 - 2);
    }

    /** Marks the days on which the conferences run (start to end, times in seconds). */
    public void setConferences(List<Conference> conferences) {
        conferenceDays.clear();
        if (conferences != null) {
            for (Conference conf : conferences) {
                long start = dayStart(conf.startTime * 1000);
                long end = Math.max(start, conf.endTime * 1000 - 1);
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(start);
                // A conference marks each day it touches, at most a month of them.
                for (int i = 0; i < 31 && c.getTimeInMillis() <= end; i++) {
                    conferenceDays.add(dayStart(c.getTimeInMillis()));
                    c.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
        }
        refreshPages();
    }

    public boolean hasConference(long datetime) {
        return conferenceDays.contains(dayStart(datetime));
    }

    public void setMonth(int month) {
        this.month = month;
        refreshPages();
    }

    public void setMode(int mode) {
        this.mode = mode;
        refreshTopGrid();
    }

    public void setToday(long todayMillis) {
        today = dayStart(todayMillis);
        refreshPages();
    }

    public void setCurrentDay(long datetime) {
        setDaySelected(datetime, true);
    }

    /** Marks (or unmarks) the day of datetime as selected, without telling the listener. */
    public void setDaySelected(long datetime, boolean selected) {
        long day = dayStart(datetime);
        if (selected) {
            selectedDay = day;
        } else if (selectedDay == day) {
            selectedDay = -1;
        }
        refreshPages();
    }

    /** Selects the day of datetime and tells the listener, as a tap on it does. */
    public void selectDay(long datetime) {
        setDaySelected(datetime, true);
        if (listener != null) {
            listener.onCalendarClick(null, selectedDay);
        }
    }

    public void clearSelection() {
        selectedDay = -1;
        refreshPages();
    }

    /** The selected day (00:00), or today when none is: the day whose week the top grid shows. */
    public long getSelectedMillis() {
        return selectedDay >= 0 ? selectedDay : today;
    }

    /** Holds page refreshes while the pager is dragged. */
    public void pauseUpdates() {
        paused = true;
    }

    public void resumeUpdates() {
        paused = false;
        refreshPages();
    }

    private void refreshPages() {
        if (paused) {
            return;
        }
        for (GridView grid : pages.values()) {
            ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
        }
        refreshTopGrid();
    }

    private void refreshTopGrid() {
        if (topGrid != null) {
            topGrid.refresh();
        }
    }

    @Override
    public int getCount() {
        return 2 * MONTHS_AROUND + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Calendar monthStart = getCalendarAt(position);
        GridView grid = new GridView(context);
        grid.setNumColumns(7);
        final DayAdapter adapter = new DayAdapter(daysOf(monthStart), monthStart.get(Calendar.MONTH));
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                long day = adapter.getDay(pos);
                setDaySelected(day, true);
                if (listener != null) {
                    listener.onCalendarClick(view, day);
                }
            }
        });
        container.addView(grid);
        pages.put(position, grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        pages.remove(position);
    }

    /** Day cells of a grid; days outside the grid's month are dimmed. */
    class DayAdapter extends BaseAdapter {
        private final long[] days;
        private final int gridMonth;

        DayAdapter(long[] days, int gridMonth) {
            this.days = days;
            this.gridMonth = gridMonth;
        }

        long getDay(int position) {
            return days[position];
        }

        public boolean isSelected(long datetime) {
            return selectedDay >= 0 && dayStart(datetime) == selectedDay;
        }

        @Override
        public int getCount() {
            return days.length;
        }

        @Override
        public Object getItem(int position) {
            return days[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            cell.setGravity(Gravity.CENTER);
            if (viewPager != null) {
                // one sixth of the pager, as its scrolling counts rows; a grid row is as high as its last cell, so a
                // marked day's two lines in a row whose last day had one ran into the next week
                cell.setHeight(viewPager.getSpeciaHeight() / 6);
            }
            long day = days[position];
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(day);
            boolean inMonth = c.get(Calendar.MONTH) == gridMonth;
            String text = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
            cell.setText(conferenceDays.contains(day) ? text + "\n\u2022" : text);
            cell.setTypeface(null, day == today ? Typeface.BOLD : Typeface.NORMAL);
            cell.setTextColor(inMonth ? Color.BLACK : Color.LTGRAY);
            cell.setBackgroundColor(day == selectedDay ? Color.argb(0x40, 0x30, 0x80, 0xF0) : Color.TRANSPARENT);
            return cell;
        }
    }

    /** The one-week grid shown above the list while the month grid is slid up. */
    public class TopGrid {
        private final GridView gridView;
        private final GridItemAdapter adapter = new GridItemAdapter();

        TopGrid(GridView gridView) {
            this.gridView = gridView;
            gridView.setNumColumns(7);
            gridView.setAdapter(adapter);
        }

        void refresh() {
            adapter.notifyDataSetChanged();
        }

        /** The week of the selected day (or of today). */
        public class GridItemAdapter extends BaseAdapter {

            long[] week() {
                long anchor = selectedDay >= 0 ? selectedDay : today;
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(anchor);
                c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
                long[] days = new long[7];
                for (int i = 0; i < 7; i++) {
                    days[i] = dayStart(c.getTimeInMillis());
                    c.add(Calendar.DAY_OF_MONTH, 1);
                }
                return days;
            }

            public boolean isSelected(long datetime) {
                return selectedDay >= 0 && dayStart(datetime) == selectedDay;
            }

            @Override
            public int getCount() {
                return mode == MODE_WEEK || selectedDay >= 0 ? 7 : 0;
            }

            @Override
            public Object getItem(int position) {
                return week()[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
                cell.setGravity(Gravity.CENTER);
                long day = week()[position];
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(day);
                String text = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
                cell.setText(conferenceDays.contains(day) ? text + "\n\u2022" : text);
                cell.setTypeface(null, day == today ? Typeface.BOLD : Typeface.NORMAL);
                cell.setBackgroundColor(day == selectedDay ? Color.argb(0x40, 0x30, 0x80, 0xF0) : Color.TRANSPARENT);
                return cell;
            }
        }
    }
}
