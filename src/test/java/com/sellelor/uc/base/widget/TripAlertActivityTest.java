package com.sellelor.uc.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.conf.ConferenceMsgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The trip reminder of a conference names the conference and its start; "details" opens the
 * conference's page (by its event id) and closes the reminder, "OK" only closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class TripAlertActivityTest {

    private static Intent reminder() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TripAlertActivity.class);
        intent.putExtra("extra_event_id", 9001L);
        intent.putExtra("extra_eventname", "Weekly sync");
        intent.putExtra("extra_current_datetime", 1704186000000L);
        intent.putExtra("extra_datetime", 1704189600000L);
        return intent;
    }

    @Test
    public void detailsOpenTheConferenceAndCloseTheReminder() {
        TripAlertActivity activity = Robolectric.buildActivity(TripAlertActivity.class, reminder()).setup().get();
        String first = ((TextView) activity.findViewById(R.id.notify_text)).getText().toString();
        assertEquals(activity.getString(R.string.uc_conf_trip_remind1_msg, "Weekly sync"), first);

        activity.findViewById(R.id.conf_detail).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConferenceMsgActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(9001L, opened.getLongExtra("extra_event_id", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void okOnlyClosesTheReminder() {
        TripAlertActivity activity = Robolectric.buildActivity(TripAlertActivity.class, reminder()).setup().get();
        activity.findViewById(R.id.ok).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
