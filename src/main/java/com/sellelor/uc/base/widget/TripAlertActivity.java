/*
 * Displays a trip reminder screen built from intent extras: the event name, the formatted event
 * date and the current time. One button closes the screen and another opens the conference details
 * for the event. The extras are read once in initViews after the layout is set, and the event id
 * is kept in a field for the details button.
 */
package com.sellelor.uc.base.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.conf.ConferenceMsgActivity;
import com.sellelor.uc.base.util.TimeUtil;

/**
 * 行程提醒
 */
public class TripAlertActivity extends Activity {

    private Context context;
    private TextView notifyText;
    private TextView notifyText2;
    private TextView currentTimeText;
    private TextView okButton;
    private TextView confDetailButton;
    private long eventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //强制竖屏,8.0除外
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        context = this;
        setContentView(R.layout.trip_alert_dialog);
        initViews();
    }

    private void initViews() {
        notifyText = (TextView) findViewById(R.id.notify_text);
        notifyText2 = (TextView) findViewById(R.id.notify_text2);
        currentTimeText = (TextView) findViewById(R.id.current_time);
        okButton = (TextView) findViewById(R.id.ok);
        confDetailButton = (TextView) findViewById(R.id.conf_detail);

        // Missing numeric extras fall back to 0, and a missing name is passed to the format string
        // as null.
        eventId = getIntent().getLongExtra("extra_event_id", 0L);
        String eventName = getIntent().getStringExtra("extra_eventname");
        long datetime = getIntent().getLongExtra("extra_current_datetime", 0L);
        String eventDate = TimeUtil.formatDateTime(getIntent().getLongExtra("extra_datetime", 0L), false);

        notifyText.setText(getResources().getString(R.string.uc_conf_trip_remind1_msg, eventName));
        notifyText2.setText(getResources().getString(R.string.uc_conf_trip_remind2_msg, eventDate));
        currentTimeText.setText(TimeUtil.formatTime(datetime, false, context));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP clears any activities above an existing ConferenceMsgActivity in the
                // task, and the alert then closes itself.
                Intent intent = new Intent(context, ConferenceMsgActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("extra_event_id", eventId);
                context.startActivity(intent);
                finish();
            }
        });
    }
}
