/*
 * Backs a vertical pager of month pages: position getCount2()/2 shows the base month, and each
 * step away adds or subtracts one month. Each page is a MonthHolder that computes the 42 day times
 * of its grid, inflates the month layout and routes every cell click to this adapter.
 * setPrimaryItem makes the shown page current, points the shared grid adapter at that page's
 * two-week slice and restyles it. Clicks, setSelectedDate and pending dates all update the same
 * selectedCalendar and selectedIndex, and event dots in both the month cells and the grid are
 * looked up in eventDates by a yyyyMM key and day number.
 */
package com.sellelor.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.BaseResources;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.DateTimeUtils2;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * 日历控件的ViewPager适配器，用于加载每月的日历及处理日期选择等事件的回调
 *
 */
public class CalendarViewPagerAdapter extends CalendarPagerAdapter implements View.OnClickListener {
    private final static String TAG = "CalendarViewPagerAdapter";
    private Context context;
    /**
     * Pager position of the base month, half of getCount2(), so 100000; set in setBaseDate.
     */
    private int centerPosition;
    private boolean selectable;

    private int baseYear, baseMonth, baseDay;
    /**
     * Index of the selected day within the primary page's 42 cells, or -1 for none;
     * getSelectedWeek turns it into a row by dividing by 7.
     */
    private int selectedIndex = -1;
    /**
     * Day times of the primary page, taken from its holder in setPrimaryItem; getWeekDates slices
     * this array, so it must be set before any slice is taken.
     */
    private long[] dates;
    private Calendar baseCalendar = Calendar.getInstance();
    private Calendar selectedCalendar = Calendar.getInstance();
    private MonthHolder.DateArrayAdapter gridAdapter;
    private LayoutInflater inflater;
    private AdapterView adapterView;
    private LinearLayout currentPageView;
    /**
     * Starts at -1 so that the first setPrimaryItem call, whatever its position, rebinds the page.
     */
    private int primaryPosition = -1;
    private int currentPosition;

    private VerticalViewPager viewPager;

    //保存日历的事件，key=yyyyMM
    private HashMap<String, List<Integer>> eventDates = new HashMap<>();

    /**
     * Colours are resolved to colour values once in the constructor, while the backgrounds hold
     * drawable resource ids for setBackgroundResource.
     */
    private int hintColor, normalColor, todayColor, selectedColor;
    private int todayBackground, selectedBackground, itemBackground;

    private OnDateClickListener dateClickListener;
    //选择模式，为1时不处理Item的样式
    private int selectionMode = 0;
    /**
     * Formats a cell time as yyyy-MM-dd so that splitting on '-' yields year, two-digit month and
     * day; year plus month forms the eventDates key, and the day string is parsed to an int, so 07
     * becomes 7.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private String titleFormat = "yyyy/MM";

    /**
     * 待当前页设置完成后再选择的日期
     */
    private long pendingDate;

    /**
     * Uses the start of today, converted from seconds to milliseconds, as the base month and as
     * the day isToday treats as today.
     */
    public CalendarViewPagerAdapter(Context context) {
        this(context, DateTimeUtils2.todayStartSeconds() * 1000L);
    }

    /**
     * setBaseDate must run before any page is built, since page positions and isToday are measured
     * from the base fields it sets.
     */
    public CalendarViewPagerAdapter(Context context, long baseTime) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        setBaseDate(baseTime);

        hintColor = context.getResources().getColor(BaseResources.colors.base_text_hint_grey_color);
        normalColor = context.getResources().getColor(BaseResources.colors.base_cal_normal_color);
        todayColor = context.getResources().getColor(BaseResources.colors.base_cal_today_color);
        selectedColor = context.getResources().getColor(BaseResources.colors.base_cal_selected_color);

        todayBackground = BaseResources.drawable.base_cal_item_selector;
        selectedBackground = BaseResources.drawable.base_cal_rectangle_blue_bg;
        itemBackground = BaseResources.drawable.base_cal_item_selector;
    }

    /**
     * Maps a Calendar to a position relative to the base month: with the base in month index 2 of
     * year Y, a Calendar in month 0 of year Y+1 gives centerPosition + 12 - 2, that is
     * centerPosition + 10. Any other object falls back to the superclass.
     */
    @Override
    public int getItemPosition(Object object) {
        if (!(object instanceof Calendar)) {
            return super.getItemPosition(object);
        }

        Calendar calendar = (Calendar) object;
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        return centerPosition + (year - baseYear) * 12 + (month - baseMonth);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (currentPosition != getCenterPosition() && position == getCenterPosition()) {
            currentPosition = position;
        }

        // Each page gets its own clone of the base calendar moved by the offset from the centre,
        // so centerPosition - 1 shows the month before the base month. The inflated view is the
        // page key, which isViewFromObject compares by identity.
        Calendar cal = (Calendar) baseCalendar.clone();
        cal.add(Calendar.MONTH, position - centerPosition);
        MonthHolder holder = new MonthHolder(context, cal);

        container.addView(holder.itemView);
        return holder.itemView;
    }

    /**
     * Nothing is cached for reuse, so a page scrolled back into range is rebuilt by
     * instantiateItem.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            container.removeView((View) object);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        //每个月份显示区域的回收利用，重新绑定点击事件
        if (primaryPosition != position && object != null) {
            primaryPosition = position;
            currentPageView = (LinearLayout) object;

            MonthHolder holder = (MonthHolder) currentPageView.getTag();
            gridAdapter = holder.adapter;
            dates = holder.getDates();
            // The two grid rows are sliced using the selectedIndex left from before, since the
            // pending date is applied only afterwards; with selectedIndex -1 the row is 0, because
            // -1 / 7 truncates to 0.
            gridAdapter.setDates(getWeekDates());
            if (adapterView != null) {
                adapterView.setAdapter(gridAdapter);
            }
            // The pending date is used once and reset. With no pending date (0) this only resets
            // selectedIndex to -1; refresh then restyles the cells, and updateDayStyles sets
            // selectedIndex again if the selected day falls in this month.
            selectPendingDate(holder, pendingDate);
            pendingDate = 0;
            holder.refresh();
        }
    }

    /**
     * Needed for cross-month taps; without a pager, onDayClicked selects a leading or trailing day
     * but stays on the current page.
     */
    public void setViewPager(VerticalViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * 点击日期Item事件，允许跨月选择
     */
    @Override
    public void onClick(View v) {
        // Cells of every page share this listener, but the holder comes from the primary page, so
        // a tap is always resolved against the page currently shown.
        if (currentPageView != null) {
            MonthHolder holder = (MonthHolder) currentPageView.getTag();
            onDayClicked(holder, v);
        } else {
            AppLog.warn(TAG, "onClick->cur state is error");
        }
    }

    /**
     * Same month arithmetic as instantiateItem. The clone keeps the base day of month, which
     * Calendar.add lowers when the target month is shorter, e.g. day 31 becomes 30 in a 30-day
     * month.
     */
    public Calendar getCalendarAt(int position) {
        Calendar calendar = (Calendar) baseCalendar.clone();
        calendar.add(Calendar.MONTH, position - centerPosition);
        return calendar;
    }

    /**
     * 获取选择日期所在的行（0~4）
     */
    public int getSelectedWeek() {
        // Capped at 4 so the two rows starting here stay inside the six-row grid: index 40 gives
        // row 5, capped to 4, and an index of -1 gives row 0.
        int i = selectedIndex / 7;
        i = i > 4 ? 4 : i;
        return i;
    }

    /**
     * 获取从选择日期所在行开始的两周共14个日期，用作周选择
     *
     */
    private long[] getWeekDates() {
        // The end of copyOfRange is exclusive, so row 4 copies cells 28 to 41, the last 14 of the
        // grid.
        int currentWeek = getSelectedWeek();
        long[] weekDates;
        weekDates = Arrays.copyOfRange(dates, currentWeek * 7, (currentWeek + 2) * 7);
        return weekDates;
    }

    /**
     * Re-marks the selection on the current page by searching its dates for the new day; the grid
     * rows are not re-sliced.
     */
    public void setSelectedDate(long time) {
        selectedCalendar.setTimeInMillis(time);
        updateSelection(true, false);
    }

    /**
     * The flag is inverted: a selectable call restyles every cell through updateDayStyles, and a
     * non-selectable one takes the search path in selectCurrentDate.
     */
    public void setSelectedDate(long time, boolean isSelectable) {
        selectedCalendar.setTimeInMillis(time);
        updateSelection(!isSelectable, false);
    }

    /**
     * isCurrent picks the path that only moves the selected mark; otherwise every cell is
     * restyled. isChangePage re-slices the two grid rows before the grid is told to redraw. Each
     * part is skipped while its page view or grid adapter is still null.
     */
    private void updateSelection(boolean isCurrent, boolean isChangePage) {
        if (currentPageView != null) {
            if (!isCurrent) {
                ((MonthHolder) currentPageView.getTag()).updateDayStyles();
            } else {
                ((MonthHolder) currentPageView.getTag()).selectCurrentDate();
            }
        }
        if (gridAdapter != null) {
            if (isChangePage) {
                gridAdapter.setDates(getWeekDates());
            }
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 日历加载完成后，选择日期
     */
    private void selectPendingDate(CalendarViewPagerAdapter.MonthHolder holder, long time) {
        // A time of zero or less means there is nothing to select.
        if (time <= 0) {
            clearSelection(holder);
            return;
        }

        // One Calendar is reused to decode each cell, and matching compares year, month and day
        // only, so the time of day in either value does not matter.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int selYear = calendar.get(Calendar.YEAR);
        int selMonth = calendar.get(Calendar.MONTH);
        int selDay = calendar.get(Calendar.DAY_OF_MONTH);

        //遍历该月份的dates，找到选择的日期索引
        int selectedIndex = -1;
        // The local index and dates shadow the fields; the field selectedIndex changes only when
        // onDayClicked runs on the cell found here.
        long[] dates = holder.getDates();
        for (int i = 0; i < dates.length; i++) {
            calendar.setTimeInMillis(dates[i]);
            if (selYear == calendar.get(Calendar.YEAR) && selMonth == calendar.get(Calendar.MONTH) && selDay == calendar.get(Calendar.DAY_OF_MONTH)) {
                selectedIndex = i;
                break;
            }
        }
        //选择日期不在当前日历页显示时，不选择
        if (selectedIndex < 0) {
            // The month in this message is Calendar's zero-based value.
            AppLog.error(TAG, "the selectedDate is not in the current date range :" + selYear + "/" + selMonth + "/" + selDay);
            clearSelection(holder);
            return;
        }
        // Goes through the same path as a tap on that cell, including its event-dot check, the
        // listener call and the page switch for a leading or trailing day.
        onDayClicked(holder, holder.cells[selectedIndex]);
    }

    /**
     * 清除选择的日期索引（即未选择任何日期）
     */
    private void clearSelection(CalendarViewPagerAdapter.MonthHolder holder) {
        // Only the index is reset; the holder, cell styles and selectedCalendar are left as they
        // are.
        selectedIndex = -1;
    }

    /**
     * 日历的日期点击事件
     */
    private void onDayClicked(CalendarViewPagerAdapter.MonthHolder holder, View v) {
        // The tag is the 0 to 41 grid index set in fillDays, and child 1 of the cell is its event
        // dot. A day without a visible dot is never selected: only the listener is called, with
        // that cell's time.
        int position = (int) v.getTag();
        ViewGroup itemView = (ViewGroup) v;
        View pointView = itemView.getChildAt(1);
        //日期的点不可见时，只回调点击事件

        if (pointView.getVisibility() != View.VISIBLE) {
            if (getDateClickListener() != null) {
                getDateClickListener().onClick(v, holder.getDates()[position]);
            }
            return;
        }

        //更新选择的列表展示
        selectedIndex = position;

        // Re-sliced after the index changes, so the grid shows the two rows starting at the tapped
        // row: a tap on cell 23 gives row 3, cells 21 to 34.
        gridAdapter.setDates(getWeekDates());
        gridAdapter.notifyDataSetChanged();

        if (selectedIndex < 0) {
            selectedCalendar.setTimeInMillis(baseCalendar.getTimeInMillis());
            holder.selectCurrentDate();
        } else {
            //选择的日期被切换到指定位置
            selectedCalendar.setTimeInMillis(holder.getDates()[position]);
            //需要处理之前选择的日期Item样式
            holder.selectCurrentDate();
            //需选择前一个或下一个月
            int dy = selectedCalendar.get(Calendar.MONTH) - holder.getMonth();
            // A month difference moves the pager by one page. Within the same year the sign of the
            // month difference is used, e.g. a trailing cell in month 5 on the page of month 4
            // gives +1. Across years the year difference decides: a leading December cell on a
            // January page gives -1, and a trailing January cell on a December page gives +1.
            if (dy != 0 && viewPager != null) {
                dy = selectedCalendar.get(Calendar.YEAR) - holder.getYear() <= 0 ? (selectedCalendar.get(Calendar.YEAR) - holder.getYear() < 0 ? -1 : dy) : 1;
                viewPager.setCurrentItem(viewPager.getCurrentItem() + dy);
                //viewPager切换页面后再刷新显示
                viewPager.postDelayed(new Runnable() {
                    @Override public void run() {
                        refreshCurrentPage();
                    }
                }, 100);
            }
            // The listener gets the selected day's time, the same value just written into
            // selectedCalendar.
            if (getDateClickListener() != null) {
                getDateClickListener().onClick(v, selectedCalendar.getTimeInMillis());
            }
        }
    }

    /**
     * 刷新日历中当前页，用以显示当前月的所有行
     */
    public void refreshCurrentPage(){
        // Only reveals the leading and trailing cells of the primary page; styles are not
        // recomputed.
        if (currentPageView != null) {
            MonthHolder holder = (MonthHolder) currentPageView.getTag();
            holder.showAllCells();
        }
    }

    /**
     * 设置日历的基准日期
     */
    public void setBaseDate(long time) {
        // Pages already built keep the month they were created with; only pages built afterwards
        // and later position lookups use the new base.
        baseCalendar.setTimeInMillis(time);
        centerPosition = getCount2() / 2;
        baseYear = baseCalendar.get(Calendar.YEAR);
        baseMonth = baseCalendar.get(Calendar.MONTH);
        baseDay = baseCalendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getCenterPosition() {
        return centerPosition;
    }

    public OnDateClickListener getDateClickListener() {
        return dateClickListener;
    }

    public void setDateClickListener(OnDateClickListener dateClickListener) {
        this.dateClickListener = dateClickListener;
    }

    /**
     * Either call order works: if a page is already primary its grid adapter is attached now,
     * otherwise setPrimaryItem attaches it later.
     */
    public void setAdapterView(AdapterView adapterView) {
        this.adapterView = adapterView;
        if (adapterView != null && gridAdapter != null) {
            adapterView.setAdapter(gridAdapter);
        }
    }

    public int getSelectionMode() {
        return selectionMode;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * 200000 pages put the centre at 100000, about 8333 years of months on each side.
     */
    @Override
    public int getCount2() {
        return 200000;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    /**
     * 日历控件每个月的UI初始化
     */
    public class MonthHolder {
        Context context;
        //月显示区域
        public LinearLayout itemView;
        //时间区域
        private View titleLayout;
        private TextView titleView;
        /**
         * Text view of the currently marked day; its Boolean tag records whether that day is also
         * today, so selectCurrentDate can restore the right style.
         */
        private TextView selectedView;
        private DateArrayAdapter adapter;
        private Calendar monthCalendar;
        private RelativeLayout[] cells;
        //该月占用的日期，共42格
        private long[] dates;
        /**
         * Scratch calendar reused to decode cell times.
         */
        protected Calendar calendar = Calendar.getInstance();
        private int year = 0, month = 0;
        //该月第一天起始的格子数
        private int firstDayOffset;
        //该月最后一天截至的格子索引，用以判断是否为当前月的有效日期
        private int lastDayIndex;

        /**
         * computeDates must run before initViews because fillDays reads the dates and offsets it
         * sets. initViews stores the holder as the view's tag, which is how the adapter reaches it
         * from a page view.
         */
        public MonthHolder(Context context, Calendar monthCalendar) {
            this.context = context;
            this.monthCalendar = monthCalendar;

            computeDates();
            initViews();
            adapter = new DateArrayAdapter(context);
        }

        private void initViews() {
            // Inflated without a parent; instantiateItem adds it to the container.
            itemView = (LinearLayout) inflater.inflate(BaseResources.layout.base_cal_view_pager_item, null);
            itemView.setTag(this);

            cells = new RelativeLayout[42];
            titleLayout = itemView.findViewById(BaseResources.id.base_cal_title_lt);
            titleView = (TextView) itemView.findViewById(BaseResources.id.base_cal_year_month_tv);
            updateTitle();
            fillDays();
        }

        private void fillDays() {
            calendar.setTimeInMillis(dates[0]);
            int startDay = calendar.get(Calendar.DAY_OF_MONTH);
            int startNextDay = 1;
            int startDay2 = 1;

            int index = 0;
            // Rows are children 1 to 6 of the page layout with seven cells each, filling cells 0
            // to 41 row by row; each cell is tagged with its index and sends clicks to the
            // adapter.
            for (int i = 1; i < 7; i++) {
                LinearLayout layout = (LinearLayout) itemView.getChildAt(i);

                for (int j = 0; j < 7; j++) {
                    cells[index] = (RelativeLayout) layout.getChildAt(j);
                    cells[index].setOnClickListener(CalendarViewPagerAdapter.this);
                    cells[index].setTag(index++);

                    // index has already been incremented, so index - 1 is the current cell.
                    TextView tvDate = (TextView) cells[index - 1].getChildAt(0);

                    // Cells before firstDayOffset label the previous month's tail upward from the
                    // day of dates[0], and cells from lastDayIndex on label the next month from 1.
                    // Both start hidden until showAllCells. With offset 3 and dates[0] on day 29,
                    // cells 0 to 2 read 29, 30, 31.
                    if (index - 1 < firstDayOffset) {
                        cells[index - 1].setVisibility(View.INVISIBLE);
                        tvDate.setTextColor(hintColor);
                        tvDate.setText(String.valueOf(startDay));
                        startDay++;
                    } else if (index - 1 >= lastDayIndex) {
                        cells[index - 1].setVisibility(View.INVISIBLE);
                        tvDate.setTextColor(hintColor);
                        tvDate.setText(String.valueOf(startNextDay));
                        startNextDay++;
                    } else {
                        tvDate.setText(String.valueOf(startDay2));
                        startDay2++;
                    }
                }
            }
        }

        private void updateDayStyles() {
            if (selectionMode == 1) {//selectionMode为1时不处理Item的样式
                return;
            }
            int selectedYear = selectedCalendar.get(Calendar.YEAR);
            int selectedMonth = selectedCalendar.get(Calendar.MONTH);
            int selectedDay = selectedCalendar.get(Calendar.DAY_OF_MONTH);
            // For each cell the dot follows eventDates. Only cells of this page's month get today
            // or selected styles; the others just get the plain background. When the selected day
            // lies on this page, selectedIndex and selectedView are moved to its cell.
            for (int index = 0; index < cells.length; index++) {
                TextView tvDate = (TextView) cells[index].getChildAt(0);
                View pointView = cells[index].getChildAt(1);

                calendar.setTimeInMillis(dates[index]);
                String[] dayDate = dateFormat.format(calendar.getTime()).split("-");
                String key = dayDate[0] + dayDate[1];//yyyyMM
                List<Integer> eventDays = eventDates.get(key);
                if (eventDays != null && eventDays.contains(Integer.parseInt(dayDate[2]))) {
                    pointView.setVisibility(View.VISIBLE);
                } else {
                    pointView.setVisibility(View.INVISIBLE);
                }
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                if (isCurrentMonth(calendar.get(Calendar.MONTH))) {
                    // Today and the selected day share the selected style, and the Boolean tag
                    // remembers whether the marked day is also today.
                    if (isToday(day)) {
                        if (selectedDay == day && selectedMonth == getMonth() && selectedYear == getYear()) {
                            tvDate.setBackgroundResource(selectedBackground);
                            tvDate.setTextColor(selectedColor);
                            tvDate.getPaint().setFakeBoldText(false);
                            selectedIndex = index;
                            selectedView = tvDate;
                            selectedView.setTag(true);
                        } else {
                            tvDate.setBackgroundResource(todayBackground);
                            tvDate.setTextColor(todayColor);
                            tvDate.getPaint().setFakeBoldText(false);
                        }
                    } else {
                        if (selectedDay == day && selectedMonth == getMonth() && selectedYear == getYear()) {
                            tvDate.setBackgroundResource(selectedBackground);
                            tvDate.setTextColor(selectedColor);
                            selectedIndex = index;
                            selectedView = tvDate;
                            selectedView.setTag(false);
                        } else {
                            tvDate.setBackgroundResource(itemBackground);
                            tvDate.setTextColor(normalColor);
                        }
                    }
                } else {
                    tvDate.setBackgroundResource(itemBackground);
                }
            }
        }

        /**
         * Restyles every cell, then reveals the out-of-month cells that fillDays hid.
         */
        public void refresh() {
            updateDayStyles();
            showAllCells();
        }

        /**
         * 当前页面重新选择日期时候的处理
         */
        public void selectCurrentDate() {
            // Restores the previously marked view to its today or normal style using its Boolean
            // tag, then forgets it.
            if (selectedView != null && getSelectionMode() == 0) {
                if ((Boolean) selectedView.getTag()) {
                    selectedView.setBackgroundResource(todayBackground);
                    selectedView.setTextColor(todayColor);
                    selectedView.getPaint().setFakeBoldText(false);
                } else {
                    selectedView.setBackgroundResource(itemBackground);
                    selectedView.setTextColor(normalColor);
                    selectedView.getPaint().setFakeBoldText(false);
                }
                selectedView = null;
            } else {
                AppLog.warn(TAG, "selectedView is null ");
            }
            // Searches the 42 cells for selectedCalendar's day. A day outside this page returns
            // with selectedIndex unchanged and no cell marked, and a selection mode other than 0
            // updates only the index.
            int selectedYear = selectedCalendar.get(Calendar.YEAR);
            int selectedMonth = selectedCalendar.get(Calendar.MONTH);
            int selectedDay = selectedCalendar.get(Calendar.DAY_OF_MONTH);
            int index = 0;
            for (; index < dates.length; index++) {
                calendar.setTimeInMillis(dates[index]);
                if (selectedDay == calendar.get(Calendar.DAY_OF_MONTH) && selectedMonth == calendar.get(Calendar.MONTH) && selectedYear == calendar.get(Calendar.YEAR)) {
                    break;
                }
            }
            //选择的日期不在该页中时不处理
            if (index >= dates.length) {
                return;
            }
            selectedIndex = index;
            if (getSelectionMode() != 0) {
                return;
            }
            selectedView = (TextView) cells[index].getChildAt(0);
            // Both branches apply the selected style; they differ only in the tag saved for the
            // next restore.
            if (isToday(selectedDay)) {
                selectedView.setBackgroundResource(selectedBackground);
                selectedView.setTextColor(selectedColor);
                selectedView.getPaint().setFakeBoldText(false);
                selectedView.setTag(true);
            } else {
                selectedView.setBackgroundResource(selectedBackground);
                selectedView.setTextColor(selectedColor);
                selectedView.setTag(false);
            }
        }

        /**
         * 将该月显示的小于当月第一天的格子以及大于当月最后一天的格子全部显示
         */
        private void showAllCells(){
            for (int i = 0; i < firstDayOffset; i++) {
                cells[i].setVisibility(View.VISIBLE);
            }
            for (int i = lastDayIndex; i < cells.length; i++) {
                cells[i].setVisibility(View.VISIBLE);
            }
        }

        /**
         * Reads isSelectable when the page is built, so a later setSelectable call shows or hides
         * the title only on pages built afterwards.
         */
        private void updateTitle() {
            if (isSelectable()) {
                titleLayout.setVisibility(View.VISIBLE);
                titleView.setText(DateTimeUtils2.formatDate(monthCalendar.getTime(), titleFormat));
            } else
                titleLayout.setVisibility(View.GONE);
        }

        /**
         * 计算该月占用的日期，共42格
         */
        private long[] computeDates() {
            year = monthCalendar.get(Calendar.YEAR);
            month = monthCalendar.get(Calendar.MONTH);

            // GregorianCalendar months are zero-based like Calendar.MONTH, so this is day 1 of the
            // page's month. lastDayIndex is one past the last day of the month: an offset of 2 in
            // a 31-day month gives 33, so cells 2 to 32 hold the month.
            Calendar calendar = new GregorianCalendar(year, month, 1);
            firstDayOffset = DateTimeUtils2.getWeekOffset(calendar);
            lastDayIndex = firstDayOffset + calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            dates = DateTimeUtils2.getMonthGridTimes(calendar, firstDayOffset);

            return dates;
        }

        public long[] getDates() {
            return dates;
        }

        /**
         * The day is compared with the base day, but the month and year are this page's, so this
         * can be true only on the base month's page.
         */
        public boolean isToday(int day) {
            return day == baseDay && month == baseMonth && year == baseYear;
        }

        private boolean isCurrentMonth(int month) {
            return getMonth() == month;
        }

        public int getMonth() {
            return month;
        }

        public int getYear() {
            return year;
        }

        /**
         * Grid adapter for this page's two visible weeks: its own array holds the 14 times passed
         * in by the outer adapter, while month, year and today come from the holder.
         */
        public class DateArrayAdapter extends GridAdapter {
            long[] dates;

            public DateArrayAdapter(Context context) {
                super(context);
            }

            @Override
            public boolean isToday(int day) {
                return MonthHolder.this.isToday(day);
            }

            @Override
            public int getMonth() {
                return MonthHolder.this.getMonth();
            }

            @Override
            public int getYear() {
                return MonthHolder.this.getYear();
            }

            /**
             * Returns 0 until setDates is called, so the grid shows nothing before the page
             * becomes primary.
             */
            @Override
            public int getCount() {
                if (dates != null) {
                    return dates.length;
                }
                return 0;
            }

            @Override
            public Object getItem(int position) {
                if (getDates() != null) {
                    return getDates()[position];
                }
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            public void setDates(long[] dates) {
                this.dates = dates;
            }

            @Override
            public long[] getDates() {
                return dates;
            }
        }
    }

    /**
     * Cache of one grid item's views, stored as that item view's tag.
     */
    class DayViewHolder {
        TextView dayText;
        View pointView;
    }

    /**
     * gridView 适配器
     */
    public abstract class GridAdapter extends BaseAdapter {
        protected Context context;
        protected Calendar calendar = Calendar.getInstance();

        public GridAdapter(Context context) {
            this.context = context;
        }

        abstract public long[] getDates();

        abstract public boolean isToday(int day);

        abstract public int getMonth();

        abstract public int getYear();

        /**
         * Reuses convertView and its cached holder when given; otherwise it inflates a grid item.
         * The styling follows updateDayStyles, except that out-of-month days get the hint colour
         * and today, when not selected, is drawn bold.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DayViewHolder holder = null;

            if (convertView == null) {
                holder = new DayViewHolder();
                convertView = inflater.inflate(BaseResources.layout.base_cal_gridview_item, null);
                holder.dayText = (TextView) convertView.findViewById(BaseResources.id.grid_item_tv);
                holder.pointView = convertView.findViewById(BaseResources.id.point);
                convertView.setTag(holder);
            } else {
                holder = (DayViewHolder) convertView.getTag();
            }
            // getDates must hold at least getCount entries, which DateArrayAdapter ensures by
            // counting its own array.
            calendar.setTimeInMillis(getDates()[position]);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            holder.dayText.setText(String.valueOf(day));

            String[] dayDate = dateFormat.format(calendar.getTime()).split("-");
            String key = dayDate[0] + dayDate[1];//yyyyMM
            List<Integer> eventDays = eventDates.get(key);
            if (eventDays != null && eventDays.contains(Integer.parseInt(dayDate[2]))) {
                holder.pointView.setVisibility(View.VISIBLE);
            } else {
                holder.pointView.setVisibility(View.INVISIBLE);
            }

            if (isCurrentMonth(calendar.get(Calendar.MONTH))) {
                // Black is only a starting value; every branch below sets the text colour again.
                holder.dayText.setTextColor(Color.BLACK);
                if (isToday(calendar.get(Calendar.DAY_OF_MONTH))) {
                    if (selectedCalendar.get(Calendar.DAY_OF_MONTH) == day && selectedCalendar.get(Calendar.MONTH) == getMonth() && selectedCalendar.get(Calendar.YEAR) == getYear()) {
                        holder.dayText.setBackgroundResource(selectedBackground);
                        holder.dayText.setTextColor(selectedColor);
                        holder.dayText.getPaint().setFakeBoldText(false);
                    } else {
                        holder.dayText.setBackgroundResource(todayBackground);
                        holder.dayText.setTextColor(todayColor);
                        holder.dayText.getPaint().setFakeBoldText(true);
                    }
                } else {
                    if (selectedCalendar.get(Calendar.DAY_OF_MONTH) == day && selectedCalendar.get(Calendar.MONTH) == getMonth() && selectedCalendar.get(Calendar.YEAR) == getYear()) {
                        holder.dayText.setBackgroundResource(selectedBackground);
                        holder.dayText.setTextColor(selectedColor);
                    } else {
                        holder.dayText.setBackgroundResource(itemBackground);
                        holder.dayText.setTextColor(normalColor);
                        holder.dayText.getPaint().setFakeBoldText(false);
                    }
                }
            } else {
                holder.dayText.setTextColor(hintColor);
                holder.dayText.setBackgroundResource(itemBackground);
                holder.dayText.getPaint().setFakeBoldText(false);
            }

            return convertView;
        }

        private boolean isCurrentMonth(int month) {
            return getMonth() == month;
        }
    }

    /**
     * 点击日期item回调接口
     *
     */
    public interface OnDateClickListener {

        /**
         * time is the tapped or selected cell's time in milliseconds, as held in the dates arrays.
         */
        void onClick(View v, long time);
    }
}
