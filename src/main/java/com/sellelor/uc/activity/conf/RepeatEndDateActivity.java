/*
 * Lets the user choose an end date for a repeating conference, or none, and returns that choice as
 * the activity result. The end time is held in seconds since the epoch, with 0 meaning no end
 * date. It arrives in "extra_repeat_end_time" and goes back under the same key with RESULT_OK
 * whenever the screen is left through onBackPressed, which the back button also calls. The
 * no-repeat row clears it, the repeat row opens a date picker that sets it to the last second of
 * the chosen day, and every change redraws both check marks and the date text.
 */
package com.sellelor.uc.activity.conf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.util.ActivityUtil;
import com.sellelor.uc.base.util.TimeUtil;

import java.util.Calendar;

public class RepeatEndDateActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private ImageView backButton;
    private TextView titleView;
    private ImageView noRepeatCheck;
    private ImageView repeatCheck;
    private TextView endTimeView;
    private RelativeLayout noRepeatLayout;
    private RelativeLayout repeatLayout;
    /**
     * Seconds, not milliseconds; any value of 0 or less is treated as no end date.
     */
    private long endTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repeat_end_date);
        context = this;
        initViews();
        initData();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        titleView = (TextView) findViewById(R.id.common_title_tv);
        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(context.getString(R.string.add_conference_peroid_property_end_date));

        noRepeatCheck = (ImageView) findViewById(R.id.no_repeate_end_date_checked_iv);
        repeatCheck = (ImageView) findViewById(R.id.repeate_end_date_checked_iv);
        endTimeView = (TextView) findViewById(R.id.repeat_end_time_tv);
        noRepeatLayout = (RelativeLayout) findViewById(R.id.not_repeate_end_date_ly);
        repeatLayout = (RelativeLayout) findViewById(R.id.repeate_end_date_ly);

        noRepeatLayout.setOnClickListener(this);
        repeatLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        endTime = intent.getLongExtra("extra_repeat_end_time", 0);
        refreshEndTime();
    }

    /**
     * Exactly one of the two check marks is visible, and the date text shows only alongside the
     * repeat mark.
     */
    private void refreshEndTime() {
        if (endTime > 0) {
            noRepeatCheck.setVisibility(View.GONE);
            repeatCheck.setVisibility(View.VISIBLE);
            endTimeView.setVisibility(View.VISIBLE);
            // Converted to milliseconds for formatting.
            String content = TimeUtil.formatTime(endTime * 1000, 2);
            endTimeView.setText(content);
        } else {
            noRepeatCheck.setVisibility(View.VISIBLE);
            repeatCheck.setVisibility(View.GONE);
            endTimeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.not_repeate_end_date_ly:
                endTime = 0;
                refreshEndTime();
                break;
            case R.id.repeate_end_date_ly:
                showDatePicker();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("extra_repeat_end_time", endTime);
        // Always RESULT_OK, even when nothing changed, so the caller receives the current value on
        // every exit.
        setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * The picker opens on the current end date when one is set, otherwise on today.
     */
    public void showDatePicker() {
        Long millSec = 0l;
        if (endTime > 0) {
            millSec = endTime * 1000;
        } else {
            millSec = System.currentTimeMillis();
        }

        Calendar calendar = Calendar.getInstance();
        if (millSec != null && millSec != 0) {
            calendar.setTimeInMillis(millSec);
        }

        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog datePickerDialog = new DatePickerDialog(context, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar c = Calendar.getInstance();
                // Month is zero-based as in Calendar; set() leaves the milliseconds of now in
                // place, but the division by 1000 drops them, so picking day 5 yields day 5 at
                // 23:59:59 local time in whole seconds.
                c.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
                endTime = c.getTimeInMillis() / 1000;
                refreshEndTime();
            }
        }, mYear, mMonth, mDay);

        if (datePickerDialog.isShowing()) {
            datePickerDialog.dismiss();
        }

        datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        datePickerDialog.show();
        ActivityUtil.adjustDialog(datePickerDialog);
    }
}
