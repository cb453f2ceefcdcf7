/*
 * Calendar date picker that inflates a layout with a month title, a today button, a clear button
 * and a vertically paging calendar. A CalendarViewPagerAdapter is wrapped in a CalendarPagerBridge
 * and given to the VerticalViewPager. Page changes refresh the month title. Date clicks coming
 * back from the adapter mark the selection and report it to the OnDateSelectListener. initData
 * positions the pager, the title and the selection for a starting date. Touches on the container
 * are forwarded to the pager, so a swipe anywhere in it moves the calendar.
 */
package com.sellelor.tasksdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.calendar.CalendarViewPagerAdapter;
import com.sellelor.calendar.VerticalViewPager;
import com.sellelor.tasksdk.R;

import java.util.Calendar;

/**
 * 日期选择控件
 *   支持上下滑动
 */
public class DateSelectView
    extends LinearLayout
    implements View.OnClickListener, VerticalViewPager.OnPageChangeListener, CalendarViewPagerAdapter.OnDateClickListener
{
    private static final String TAG = DateSelectView.class.getSimpleName();
    private OnDateSelectListener selectListener; // 对外日期选择回调
    private TextView currentMonthTV;
    private TextView todayBtn; // 今天按钮
    private TextView clearBtn;
    private ViewGroup viewContainer;
    private VerticalViewPager viewPager;
    private CalendarViewPagerAdapter mAdapter;
    /**
     * Month title format read from a string resource; both initData and onPageSelected format the
     * title with it.
     */
    private String monthPatten;

    public DateSelectView(Context context)
    {
        this(context, null);
    }

    public DateSelectView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public DateSelectView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Inflating with attachToRoot true puts the layout's children directly under this
        // LinearLayout. initView must run before initListener, because the listener setup uses the
        // views and the adapter that initView creates.
        LayoutInflater.from(context).inflate(R.layout.ts_cal_date_select_view, this, true);
        initView();
        initListener();
    }

    private void initView() {
        currentMonthTV = (TextView)findViewById(R.id.ts_date_select_curdate_tv);
        todayBtn = (TextView)findViewById(R.id.ts_date_select_today_tv);
        clearBtn = (TextView)findViewById(R.id.ts_common_clear_btn);
        viewContainer = (ViewGroup)findViewById(R.id.ts_date_select_container);
        viewPager = (VerticalViewPager)findViewById(R.id.ts_cal_view_pager);
        mAdapter = new CalendarViewPagerAdapter(getContext());
        mAdapter.setAdapterView(new GridView(getContext()));
        mAdapter.setSelectable(false);
        // The adapter and pager are linked both ways: the bridge wraps the adapter for the pager,
        // and the adapter then receives the pager itself.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new CalendarPagerBridge(mAdapter));
        mAdapter.setViewPager(viewPager);
        monthPatten = getContext().getString(R.string.ts_time_month_title_pattern);
    }

    private void initListener() {
        mAdapter.setDateClickListener(this);
        viewPager.setOnPageChangeListener(this);
        todayBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        // The container hands every touch to the pager and returns the pager's result, so drags
        // started outside the pager's own area still page the calendar.
        viewContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return viewPager.dispatchTouchEvent(event);
            }
        });
    }

    public void setSelectListener(OnDateSelectListener selectListener)
    {
        this.selectListener = selectListener;
    }

    /**
     *
     * @param initDate  初始化时间
     */
    public void initData(long initDate) {
        long time = initDate;
        Calendar calendar = Calendar.getInstance();
        // A non-positive initDate means no starting date: the current time is used and the adapter
        // is rebased on it. A positive initDate keeps the adapter's existing base date and only
        // moves to that date's page.
        if (initDate <= 0) {
            time = System.currentTimeMillis();
            mAdapter.setBaseDate(time);
        }

        calendar.setTimeInMillis(time);
        // The adapter maps the calendar to the pager position of the page that holds this time.
        // The title is set directly here because setCurrentItem may not fire onPageSelected when
        // the position is already current.
        int position = mAdapter.getItemPosition(calendar);
        viewPager.setCurrentItem(position);
        currentMonthTV.setText(DateTimeUtils2.formatDate(time, monthPatten));
        // The raw initDate is passed rather than time, so an input of 0 reaches the adapter as 0,
        // the same value the clear button passes.
        mAdapter.setSelectedDate(initDate, true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        AppLog.verbose(TAG, "position: %d, positionOffset: %f, positionOffsetPixels: %d", position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position)
    {
        AppLog.debug(TAG, "position: %d", position);
        // The title follows whichever page the pager settles on, using the adapter's calendar for
        // that position.
        Calendar calendar = mAdapter.getCalendarAt(position);
        currentMonthTV.setText(DateTimeUtils2.formatDate(calendar.getTime(), monthPatten));
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        AppLog.verbose(TAG, "state: %d", state);
    }

    @Override
    public void onClick(View view)
    {
        // Clear resets the adapter selection with 0 and notifies the listener. The visible page
        // does not change.
        if (view.getId() == R.id.ts_common_clear_btn) {
            // 取消任何已选择的日期
            mAdapter.setSelectedDate(0);
            if (selectListener != null) {
                selectListener.onDateClear();
            }
        } else if (view.getId() == R.id.ts_date_select_today_tv) {
            // Today only moves the pager to the adapter's center position. The selection is
            // untouched, and the title updates through onPageSelected.
            viewPager.setCurrentItem(mAdapter.getCenterPosition());
        }
    }

    /**
     * Date click from the adapter: the date is marked selected first, then reported. A missing
     * listener is only logged as a warning.
     */
    @Override
    public void onClick(View view, long date)
    {
        AppLog.debug(TAG, "calendar click  time: %d",  date);
        mAdapter.setSelectedDate(date);
        if (selectListener != null)
            selectListener.onDateSelect(date);
        else
            AppLog.warn(TAG, "unexpected select listener null");
    }

    public interface OnDateSelectListener {
        /**
         * 日期选择回调
         * @param time
         */
        void onDateSelect(long time);

        /**
         * 取消日期的回调
         */
        void onDateClear();
    }

}
