package com.sellelor.uc.activity.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Rooms offered by the room picker: isAvailable/isDeviceAvailable answer "unusable" (as every caller
 * reads them), the open-room count takes the usable rooms that are open (state 0), and devices sort
 * by rank.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConferenceRoomInfoTest {

    private static ConferenceRoomInfo room(int category, int status, int state) {
        ConferenceRoomInfo room = new ConferenceRoomInfo();
        room.category = category;
        room.status = status;
        room.state = state;
        return room;
    }

    @Test
    public void openRoomCountTakesUsableOpenRoomsOnly() {
        ConferenceRoomInfo usableOpen = room(0, 1, 0);
        ConferenceRoomInfo usableClosed = room(0, 1, 1);
        ConferenceRoomInfo unusableCategory = room(1, 1, 0);
        ConferenceRoomInfo unusableStatus = room(0, 2, 0);

        assertFalse(ConferenceRoomInfo.isAvailable(usableOpen));
        assertTrue(ConferenceRoomInfo.isAvailable(null));
        assertTrue(ConferenceRoomInfo.isAvailable(unusableCategory));
        assertEquals(1, ConferenceRoomInfo.countOpenRooms(
                Arrays.asList(usableOpen, usableClosed, unusableCategory, unusableStatus)));
    }

    @Test
    public void devicesSortByRankWithTiesKept() {
        ConferenceRoomInfo room = new ConferenceRoomInfo();
        List<ConferenceRoomInfo.DeviceInfoBean> devices = new ArrayList<ConferenceRoomInfo.DeviceInfoBean>();
        // Many equal ranks: a comparator that never answers 0 breaks the sort's contract.
        for (int i = 0; i < 64; i++) {
            ConferenceRoomInfo.DeviceInfoBean device = room.new DeviceInfoBean();
            device.deviceId = i;
            device.rank = (i * 7) % 3;
            devices.add(device);
        }
        ConferenceRoomInfo.DeviceInfoBean a = devices.get(0);
        ConferenceRoomInfo.DeviceInfoBean b = devices.get(3);
        assertEquals(0, a.compareRank(b));
        assertEquals(0, b.compareRank(a));

        Collections.sort(devices);
        for (int i = 1; i < devices.size(); i++) {
            assertTrue(devices.get(i - 1).rank <= devices.get(i).rank);
        }
        // stable sort: equal ranks keep their order
        assertTrue(devices.get(0).deviceId < devices.get(1).deviceId);
    }
}
