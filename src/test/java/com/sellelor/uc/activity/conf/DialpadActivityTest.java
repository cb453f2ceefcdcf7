package com.sellelor.uc.activity.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.sellelor.uc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The number pad of the conference room's "call a new number": digits go into the field that has
 * the focus, delete takes the digit before the cursor, and call returns country + area code
 * (without its leading zeros) + number + "-" extension; without a number nothing is returned.
 */
@RunWith(RobolectricTestRunner.class)
public class DialpadActivityTest {

    private static void press(Activity activity, int... buttons) {
        for (int id : buttons) {
            activity.findViewById(id).performClick();
        }
    }

    @Test
    public void callReturnsTheJoinedNumber() {
        DialpadActivity activity = Robolectric.buildActivity(DialpadActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.conf_meeting_dialpad_country_tv)).setText("86");

        press(activity, R.id.conf_meeting_dialpad_call);
        assertFalse("no number yet", activity.isFinishing());

        press(activity, R.id.conf_meeting_dialpad_five, R.id.conf_meeting_dialpad_five, R.id.conf_meeting_dialpad_seven,
                R.id.conf_meeting_dialpad_del, R.id.conf_meeting_dialpad_one);
        activity.areaCodeEdit.requestFocus();
        press(activity, R.id.conf_meeting_dialpad_zero, R.id.conf_meeting_dialpad_one, R.id.conf_meeting_dialpad_zero);
        activity.extensionEdit.requestFocus();
        press(activity, R.id.conf_meeting_dialpad_nine, R.id.conf_meeting_dialpad_nine);
        assertEquals("551", activity.phoneNumberEdit.getText().toString());

        press(activity, R.id.conf_meeting_dialpad_call);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals("8610551-99", Shadows.shadowOf(activity).getResultIntent().getStringExtra("extra_dialpad_number"));
    }
}
