package com.sellelor.uc.activity.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.StandIns;

/**
 * From the program's start, a new conference's outside location is picked from the seeded places:
 * by the device's position (its nearest place, shown and taken by a tap) and by name in the device's
 * city, where a place of the same name in another city is not offered.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceLocationTest {

    @After
    public void stopStandIns() {
        StandIns.stop();
    }

    @Test
    public void placeFoundByPositionAndByNameInTheCity() throws Exception {
        // the device stands a few steps from Zhongguancun Plaza, Beijing
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.98360);
        here.setLongitude(116.31620);
        here.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(here);

        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        // the conference tab, started with the intent the main screen gives it
        java.lang.reflect.Field tabs = MainActivity.class.getDeclaredField("tabIntents");
        tabs.setAccessible(true);
        Intent conferenceTab = null;
        for (Intent tab : (Intent[]) tabs.get(main)) {
            if (tab != null && ConferenceCalendarActivity.class.getName().equals(tab.getComponent().getClassName())) {
                conferenceTab = tab;
            }
        }
        shadowOf(main).getNextStartedActivity();
        main.startActivity(conferenceTab);
        Activity calendar = FromStart.next(main);
        ConferencesFromStartTest.tapShown(calendar.findViewById(R.id.add_conference_btn));
        Activity adding = FromStart.next(calendar);
        ConferencesFromStartTest.tapShown(adding.findViewById(R.id.address_relative));
        ShadowActivity.IntentForResult asked = shadowOf(adding).peekNextStartedActivityForResult();
        Activity location = FromStart.next(adding);
        FromStart.allowPermissions(location);

        // by position: the nearest place and its address
        TextView nearest = (TextView) location.findViewById(R.id.location_tv);
        assertTrue(FromStart.until(() -> "Zhongguancun Plaza".equals(nearest.getText().toString())));
        assertEquals("Haidian District, Zhongguancun Street 27",
                ((TextView) location.findViewById(R.id.location_detail_tv)).getText().toString());
        // the place found is shown, and a tap on it takes it
        ConferencesFromStartTest.tapRow(location, "Zhongguancun Plaza");
        EditText input = (EditText) location.findViewById(R.id.conf_location_et);
        assertEquals("Zhongguancun Plaza", input.getText().toString());

        // by name: "zhongshan" in the device's city (Beijing) finds Beijing's Zhongshan Park only
        input.setText("zhongshan");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        FromStart.idle();
        ListView found = (ListView) location.findViewById(R.id.poi_search_result_lv);
        assertEquals(1, found.getAdapter().getCount());
        shadowOf(found).performItemClick(0);
        assertEquals("Zhongshan Park", input.getText().toString());

        // saved: the new conference shows the place
        location.findViewById(R.id.common_complete_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(location).getResultCode());
        shadowOf(adding).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(location).getResultIntent());
        FromStart.idle();
        assertTrue(FromStart.withText(adding.getWindow().getDecorView(), "Zhongshan Park") != null);
    }
}
