package com.sellelor.uc.activity.conf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import com.cydelix.sdk.TangInterface;
import com.sellelor.uc.FromStart;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.contact.UserListActivity;
import com.sellelor.uc.biz.conf.VideoRoom;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.event.impl.GetUserId;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * A standing video room: the host and at most four attendees are named (the full count follows
 * when there are more), and the member row opens the whole attendee list. From the start: a room
 * of Alice's, opened from Bob's video-room tab, joined by network.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRoomDetailActivityTest {

    @After
    public void clearCache() {
        ContacterCache.getInstance().reset();
    }

    private static Contacter contacter(int id, String name) {
        Contacter c = new Contacter();
        c.contacterId = id;
        c.name = name;
        return c;
    }

    @Test
    public void aRoomOpenedFromTheVideoRoomTabIsJoinedByNetwork() throws Exception {
        try {
            Activity rooms = FromStart.openTab(FromStart.signIn(FromStart.BOB, FromStart.BOB_PWD), -10);
            // the first visit's hint reads, and its button closes it
            android.app.Dialog hint = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue(hint.isShowing() && FromStart.withText(hint.getWindow().getDecorView(), rooms.getString(R.string.screen_video_room_hint)) != null);
            FromStart.withText(hint.getWindow().getDecorView(), rooms.getString(R.string.screen_got_it)).performClick();
            assertTrue(!hint.isShowing());
            assertTrue(FromStart.until(() -> FromStart.withText(rooms.getWindow().getDecorView(), "R&D video room") != null));
            View room = FromStart.withText(rooms.getWindow().getDecorView(), "R&D video room");
            while (!(room.getParent() instanceof ListView)) {
                room = (View) room.getParent();
            }
            ListView roomList = (ListView) room.getParent();
            int at = roomList.getPositionForView(room);
            roomList.performItemClick(room, at, roomList.getItemIdAtPosition(at));
            Activity videoRoom = FromStart.next(rooms);
            TextView host = (TextView) videoRoom.findViewById(R.id.video_room_host_name);
            assertTrue(FromStart.until(() -> "Alice Chen".equals(host.getText().toString())));
            videoRoom.findViewById(R.id.video_room_start_conf_button).performClick();
            FromStart.idle();
            FromStart.withText(ConferenceScreensFromStartTest.topWindow(), videoRoom.getString(R.string.screen_join_by_network)).performClick();
            assertTrue(FromStart.until(() -> TangInterface.joinedConference() != null && "9001".equals(TangInterface.joinedConference().getConferenceId())));
        } finally {
            FromStart.stop(null);
        }
    }

    @Test
    public void hostAndFirstFourAttendeesAreNamedAndTheRowOpensAll() throws Exception {
        UserInfo me = new UserInfo();
        me.contacterId = 5;
        me.name = "Me";
        MyApplication.getInstance().setUser(me);
        String[] names = {"Ann", "Bo", "Cy", "Di", "Ed", "Flo", "Gus"};
        int[] attendees = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            attendees[i] = 21 + i;
            ContacterCache.getInstance().cacheContacter(attendees[i], contacter(attendees[i], names[i]));
        }
        VideoRoom room = new VideoRoom();
        room.confName = "Board room";
        room.roomId = "R-1";
        room.hosterId = 5;
        room.attendeeIds = attendees;

        VideoRoomDetailActivity activity = Robolectric.buildActivity(VideoRoomDetailActivity.class,
                new Intent().putExtra("extra_data", room)).setup().get();
        TextView partners = (TextView) activity.findViewById(R.id.video_room_parter);
        String expected = "Ann、Bo、Cy、Di" + activity.getString(R.string.conf_video_room_parter_count, 7);
        for (int i = 0; i < 600 && !expected.equals(partners.getText().toString()); i++) {
            SystemClock.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(expected, partners.getText().toString());
        assertEquals("Me", ((TextView) activity.findViewById(R.id.video_room_host_name)).getText().toString());

        activity.findViewById(R.id.video_room_member_layout).performClick();
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(UserListActivity.class.getName(), started.getComponent().getClassName());
        GetUserId ids = (GetUserId) started.getSerializableExtra("extra_getuserids_callback");
        assertArrayEquals(new long[] {21, 22, 23, 24, 25, 26, 27}, ids.getUserIds());
    }
}
