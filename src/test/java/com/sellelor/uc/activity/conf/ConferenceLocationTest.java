package com.sellelor.uc.activity.conf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.db.DBHelper;
import com.sellelor.uc.biz.conf.ConfAddress;
import com.sellelor.uc.biz.settings.AppBootstrap;
import com.sellelor.uc.biz.settings.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * A conference's outside location is picked from the seeded places: by the device's position (its
 * nearest place) and by name in the device's city, where a place of the same name in another city
 * is not offered.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceLocationTest {

    @After
    public void tearDown() {
        DBHelper.recycle();
    }

    @Test
    public void placeFoundByPositionAndByNameInTheCity() throws Exception {
        UserInfo me = new UserInfo();
        me.contacterId = 1001;
        me.siteId = 100;
        me.name = "Alice Chen";
        MyApplication.getInstance().setUser(me);
        DBHelper.recycle();
        AppBootstrap.initDb("uc.db", 71, R.raw.uc);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // the device stands a few steps from Zhongguancun Plaza, Beijing
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.98360);
        here.setLongitude(116.31620);
        here.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(here);

        ActivityController<ConferenceLocationActivity> controller = Robolectric.buildActivity(ConferenceLocationActivity.class).setup();
        ConferenceLocationActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        // by position: the nearest place and its address
        assertEquals("Zhongguancun Plaza", ((TextView) activity.findViewById(R.id.location_tv)).getText().toString());
        assertEquals("Haidian DistrictZhongguancun Street27",
                ((TextView) activity.findViewById(R.id.location_detail_tv)).getText().toString());

        // by name: "zhongshan" in the device's city (Beijing) finds Beijing's Zhongshan Park only
        EditText input = (EditText) activity.findViewById(R.id.conf_location_et);
        input.setText("zhongshan");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        ListView found = (ListView) activity.findViewById(R.id.poi_search_result_lv);
        assertEquals(1, found.getAdapter().getCount());
        shadowOf(found).performItemClick(0);
        assertEquals("Zhongshan Park", input.getText().toString());

        activity.findViewById(R.id.common_complete_btn).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ConfAddress picked = (ConfAddress) shadow.getResultIntent().getSerializableExtra("extra_conf_address");
        assertEquals("Zhongshan Park", picked.name);
        assertEquals("Dongcheng District, 2 Xichang'an Street", picked.location);
        assertEquals(39.908, picked.latitude, 1e-6);
        assertEquals(116.393, picked.longitude, 1e-6);
    }
}
