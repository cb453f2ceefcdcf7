package com.sellelor.uc.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.biz.conf.ConferencePart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The participant list of a conference. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConferencePartAdapterTest {

    @Test
    public void theShortConstructorRendersAParticipantRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConferencePart guest = new ConferencePart();
        guest.partType = 2;
        guest.externalValue = "guest@example.com";
        ConferencePartAdapter adapter = new ConferencePartAdapter(activity, Arrays.asList(guest));

        View row = adapter.getView(0, null, new FrameLayout(activity));
        assertEquals("guest@example.com", ((TextView) row.findViewById(R.id.chat_member_name_tv)).getText().toString());
    }
}
