package com.sellelor.uc.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.sellelor.sdk.control.sdk.JoinConferenceInfo;
import com.sellelor.sdk.control.sdk.QSRemoteControlCreator;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.conf.ConferenceRoomInfo;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.settings.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Joining a conference through the meeting box of the room: the join popup's box button hands the
 * room's first-ranked box, the user's name and the meeting password to the box SDK, which joins it.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxJoinTest {
    private Activity activity;
    private Conference conference;

    @Before
    public void setUp() {
        UserInfo me = new UserInfo();
        me.contacterId = 1002;
        me.name = "Bob Li";
        MyApplication.getInstance().setUser(me);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        conference = new Conference();
        conference.hosterId = 1001;
        conference.hosterPwd = "8812";
        conference.confPwd = "4471";
    }

    private void tapBox(ConferenceRoomInfo room) {
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        CloudConfPopupWindow popup = new CloudConfPopupWindow(activity, root, new View(activity),
                R.layout.join_cloud_conf_start, conference, false);
        popup.setRoomInfo(room);
        // the popup's own click handler, as its box button calls it
        View boxButton = new View(activity);
        boxButton.setId(R.id.join_conference_box_btn);
        popup.onClick(boxButton);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theRoomsBoxJoinsTheConference() {
        ConferenceRoomInfo room = new ConferenceRoomInfo();
        room.devices = new java.util.ArrayList<ConferenceRoomInfo.DeviceInfoBean>();
        ConferenceRoomInfo.DeviceInfoBean camera = room.new DeviceInfoBean();
        camera.rank = 2;
        camera.model = "CAM-3";
        ConferenceRoomInfo.DeviceInfoBean box = room.new DeviceInfoBean();
        box.rank = 1;
        box.model = "BOX-7";
        room.devices.add(camera);
        room.devices.add(box);

        tapBox(room);

        JoinConferenceInfo joined = QSRemoteControlCreator.getRemoteControlSDK().getJoinedConference();
        assertEquals("BOX-7", joined.getBoxId());
        assertEquals("Bob Li", joined.getName());
        // an attendee joins with the attendee password
        assertEquals("4471", joined.getPcode());
    }

    /** A room without a first-ranked box names no box: the join fails and the user is told. */
    @Test
    public void noBoxFailsWithTheSdksMessage() {
        tapBox(new ConferenceRoomInfo());

        assertNull(QSRemoteControlCreator.getRemoteControlSDK().getJoinedConference());
        assertEquals("No meeting box was named for the join", ShadowToast.getTextOfLatestToast());
    }
}
