/*
 * A full-width dialog anchored to the bottom of the screen for picking a date from a vertically
 * paged calendar. onCreate sizes the window, then builds the pager and its calendar adapter, wires
 * the listeners, and finally scrolls to the month of the initial date. That order matters, because
 * the later steps use the views and adapter created in initView. Paging updates the month title, a
 * tapped day is passed to the OnDateSelectListener and marked as selected, the today button
 * scrolls to the current month, and the clear button removes the selection and calls onDateClear.
 * The dialog never closes itself.
 */
package com.sellelor.tasksdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.calendar.CalendarViewPagerAdapter;
import com.sellelor.calendar.VerticalViewPager;
import com.sellelor.tasksdk.R;

import java.util.Calendar;

public class DateSelectDialog extends Dialog implements View.OnClickListener, VerticalViewPager.OnPageChangeListener, CalendarViewPagerAdapter.OnDateClickListener {
    private static final String TAG = DateSelectView.class.getSimpleName();

    Context mContext;
    private TextView mMonthTV, mTodayBTN, mClearBTN;

    private ViewGroup mDateContainer;
    private VerticalViewPager mDateViewPager;
    private CalendarViewPagerAdapter mDateAdapter;

    private String monthPatten;

    /**
     * The initial selection in milliseconds, where zero or less means no date. Only the
     * constructor sets it, so tapping a date leaves it unchanged.
     */
    private long mSelectedDate;
    private OnDateSelectListener onListener;

    public DateSelectDialog(Context context, long selectedDate, OnDateSelectListener listener) {
        super(context, R.style.DateSelectDialog);

        this.mContext = context;
        this.mSelectedDate = selectedDate;
        this.onListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_cal_date_select_view);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // MATCH_PARENT width, BOTTOM gravity and zero decor padding together make the dialog span
        // the screen edge to edge along the bottom.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

        initView();
        initListener();
        initData();
    }

    private void initView() {
        mMonthTV = (TextView) findViewById(R.id.ts_date_select_curdate_tv);
        mTodayBTN = (TextView) findViewById(R.id.ts_date_select_today_tv);
        mClearBTN = (TextView) findViewById(R.id.ts_common_clear_btn);

        mDateContainer = (ViewGroup) findViewById(R.id.ts_date_select_container);
        mDateViewPager = (VerticalViewPager) findViewById(R.id.ts_cal_view_pager);

        mDateAdapter = new CalendarViewPagerAdapter(mContext);
        // Keeps three pages built on each side of the current one, so nearby months are ready when
        // the user swipes.
        mDateViewPager.setOffscreenPageLimit(3);
        mDateViewPager.setAdapter(new CalendarPagerBridge(mDateAdapter));
        // The adapter also gets a reference to the pager, so each one refers to the other.
        mDateAdapter.setViewPager(mDateViewPager);

        monthPatten = getContext().getString(R.string.ts_time_month_title_pattern);
    }

    private void initListener() {
        mDateAdapter.setDateClickListener(this);
        mDateViewPager.setOnPageChangeListener(this);

        mTodayBTN.setOnClickListener(this);
        mClearBTN.setOnClickListener(this);

        // Touches that reach the container are handed to the pager, so swiping anywhere in the
        // container pages the calendar.
        mDateContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mDateViewPager.dispatchTouchEvent(event);
            }
        });
    }

    private void initData() {
        long time = mSelectedDate;
        // Example: with selectedDate 0, the pager and title use the current time, while
        // setSelectedDate below still receives 0, so no day is marked.
        if (time <= 0) {
            time = System.currentTimeMillis();
            mDateAdapter.setBaseDate(time);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        // Maps the calendar date to a pager page; setCurrentItem then shows that month.
        int itemPosition = mDateAdapter.getItemPosition(calendar);
        mDateViewPager.setCurrentItem(itemPosition);
        mMonthTV.setText(DateTimeUtils2.formatDate(time, monthPatten));

        mDateAdapter.setSelectedDate(mSelectedDate, false);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        AppLog.verbose(TAG, "position: %d, positionOffset: %f, positionOffsetPixels: %d", arg0, arg1, arg2);
    }

    @Override
    public void onPageSelected(int arg0) {
        AppLog.debug(TAG, "position: %d", arg0);
        // The title follows the page reached by swiping or by setCurrentItem, not the selected
        // date.
        Calendar calendar = mDateAdapter.getCalendarAt(arg0);
        mMonthTV.setText(DateTimeUtils2.formatDate(calendar.getTime(), monthPatten));
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        AppLog.verbose(TAG, "state: %d", arg0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ts_common_clear_btn) {
            mDateAdapter.setSelectedDate(mSelectedDate);
            mDateAdapter.setSelectedDate(0);

            // Clearing does not close the dialog; the listener decides what to do after
            // onDateClear.
            if (onListener != null) {
                onListener.onDateClear();
            }
        }

        else if (v.getId() == R.id.ts_date_select_today_tv) {
            final Calendar calendar = Calendar.getInstance();
            // todayStartSeconds gives seconds, so multiplying by 1000L gives the milliseconds
            // Calendar expects, using long arithmetic. The today button only moves the pager; it
            // neither selects a date nor calls the listener.
            calendar.setTimeInMillis(DateTimeUtils2.todayStartSeconds() * 1000L);
            int itemPosition = mDateAdapter.getItemPosition(calendar);
            mDateViewPager.setCurrentItem(itemPosition);
        }
    }

    @Override
    public void onClick(View view, long date) {
        AppLog.debug(TAG, "calendar click " + " time: %d", date);
        if (onListener != null) {
            onListener.onDateSelect(date);
        }
        mDateAdapter.setSelectedDate(date);
    }

    public interface OnDateSelectListener {
        void onDateSelect(long date);

        void onDateClear();
    }
}
