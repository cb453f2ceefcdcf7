package com.sellelor.uc.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.conf.ConferenceRoomInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The room picker of a conference: the room chosen before starts checked; a row click reports its row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConferenceRoomAdapterTest {

    private static ConferenceRoomInfo room(long id, int status) {
        ConferenceRoomInfo r = new ConferenceRoomInfo();
        r.roomId = id;
        r.name = "room " + id;
        r.status = status;
        return r;
    }

    @Test
    public void currentRoomStartsCheckedAndARowClickReportsItsPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConferenceRoomAdapter adapter = new ConferenceRoomAdapter(activity, 7);
        adapter.setData(Arrays.asList(room(3, 0), room(7, 0)), true);
        final List<Integer> clicked = new ArrayList<Integer>();
        adapter.setOnRoomItemClickListener(new ConferenceRoomAdapter.OnRoomItemClickListener() {
            @Override
            public void onRoomItemClick(int position) {
                clicked.add(position);
            }
        });
        FrameLayout parent = new FrameLayout(activity);

        assertEquals(Arrays.asList(0, 1), adapter.getSelections());
        View row = adapter.getView(1, null, parent);
        assertTrue(((CheckBox) row.findViewById(R.id.conf_room_item_check)).isChecked());
        row.performClick();
        assertEquals(Arrays.asList(1), clicked);
    }

    @Test
    public void noRoomIsCheckedWithoutACurrentRoomAndABusyRoomCannotBeChecked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConferenceRoomAdapter adapter = new ConferenceRoomAdapter(activity, 0);
        adapter.setData(Arrays.asList(room(0, 1)), false);

        assertEquals(Arrays.asList(0), adapter.getSelections());
        CheckBox box = (CheckBox) adapter.getView(0, null, new FrameLayout(activity)).findViewById(R.id.conf_room_item_check);
        assertFalse(box.isChecked());
        assertFalse(box.isEnabled());
    }

    @Test
    public void choosingARowUnchecksTheOthers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConferenceRoomAdapter adapter = new ConferenceRoomAdapter(activity, 7);
        adapter.setData(Arrays.asList(room(3, 0), room(7, 0), room(8, 0)), false);

        adapter.setSelected(2);

        assertEquals(Arrays.asList(0, 0, 1), adapter.getSelections());
    }
}
