package com.sellelor.uc.activity.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sellelor.tasksdk.TaskRun;
import com.sellelor.uc.FromStart;
import com.sellelor.uc.R;
import com.sellelor.uc.SecondUser;
import com.sellelor.uc.activity.contact.ContactsFromStartTest;
import com.sellelor.uc.base.util.CalendarSyncHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ConfCancelContent;
import com.sellelor.uc.thrift.ConfChatContent;
import com.sellelor.uc.thrift.IQInviteContent;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.conf.ConfItem;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceManager2;
import com.sellelor.uc.biz.conf.ConferencePart;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfProperty;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.conf.json.ConferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandIns;

/**
 * Scheduling from the start, through the manager the add-conference screen calls: Alice schedules a
 * weekly conference with Bob in Room A (Bob's client gets the invitation), sees Bob busy at its times,
 * adds Carol, and cancels it (Bob's client hears of it); a
 * conference ending before it starts is refused. On the add-conference screen, conferences of 15
 * and 45 minutes with Bob keep their lengths at the server and in his invitations; sending one
 * with no subject asks first. Two free rooms are booked from the add screen's room picker for two
 * conferences, each for its own only; the host's count reads the host alone; an edit keeps the
 * attendees. In a conference's chat two messages and a drive file reach Bob. The room picker's
 * filters narrow its rooms by city and by status; one that leaves none says so, and "No limit"
 * lists them all again. Two online meetings are scheduled with the join choices picked by their
 * labels on "How to join": one joined from a meeting box too; for the other the box, as the last
 * one had it, goes off when online is switched off by mistake and stays off when it is on again.
 * A weekly conference is scheduled from the add screen's rows (Advanced, Repeat, whose summary then reads "Weekly: ...", Repeat ends) to
 * end on a picked day, which Bob's invitation carries.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferencesFromStartTest {

    @After
    public void stopStandIns() {
        StandIns.stop();
    }

    private static Map<Integer, Contacter> people(int... ids) {
        Map<Integer, Contacter> map = new HashMap<>();
        for (int id : ids) {
            Contacter c = new Contacter();
            c.contacterId = id;
            map.put(id, c);
        }
        return map;
    }

    private static List<Integer> attendees(Conference conf) {
        List<Integer> ids = new ArrayList<>();
        for (ConferencePart p : conf.partList) {
            ids.add(p.userId);
        }
        return ids;
    }

    @Test
    public void aWeeklyConferenceIsScheduledEditedAndCancelled() throws Exception {
        FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        SecondUser bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        long start = (System.currentTimeMillis() / 1000L / 3600L + 24) * 3600L;

        Conference wrong = new Conference();
        wrong.confName = "Backwards";
        wrong.startTime = start;
        wrong.endTime = start - 1800;
        wrong.timezone = "UTC";
        assertFalse(ConferenceManager2.getInstance().createConf(1001, 0, wrong, people(1002), null, null, null).isSuccess());

        Conference conf = new Conference();
        conf.confName = "Weekly review";
        conf.confAddressText = "Room A";
        conf.startTime = start;
        conf.endTime = start + 3600;
        conf.timezone = "UTC";
        conf.subject = "[{\"roomId\":7001}]";
        RecurrentConfProperty weekly = new RecurrentConfProperty();
        weekly.frequency = "weekly";
        java.util.Calendar day = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        day.setTimeInMillis(start * 1000L);
        weekly.daysOfWeek = new ArrayList<>(Arrays.asList(RecurrentConfProperty.WEEK_KEYS[day.get(java.util.Calendar.DAY_OF_WEEK) - 1]));
        weekly.repeatCount = 3;
        conf.recurrentProperty = weekly;
        ReturnMessage made = ConferenceManager2.getInstance().createConf(1001, 0, conf, people(1002), null, null, null);
        assertTrue("create " + made.errorCode, made.isSuccess());
        assertTrue(conf.eventId > 0);

        final long eventId = conf.eventId;
        Message invite = bob.await(m -> m.content instanceof IQInviteContent && ((IQInviteContent) m.content).eventId == eventId, 60000);
        assertNotNull("Bob is invited", invite);
        assertEquals("Weekly review", CalendarSyncHelper.parseIcalendar(((IQInviteContent) invite.content).icalendar).confName);

        Conference held = (Conference) ConferenceManager.getInstance().queryConference(conf.eventId).body;
        assertEquals("Weekly review", held.confName);
        assertEquals(Arrays.asList(1001, 1002), attendees(held));
        assertEquals(1001, held.hosterId);

        ReturnMessage busy = ConferenceManager.getInstance().queryBusyFree(0, 0, start - 3600, start + 22 * 86400L,
                Arrays.asList(1002, 1004), Arrays.asList(7001L), null);
        Map<Integer, List<ConfItem>> users = (Map<Integer, List<ConfItem>>) ((Map<String, Object>) busy.body).get("user");
        Map<Long, List<ConfItem>> rooms = (Map<Long, List<ConfItem>>) ((Map<String, Object>) busy.body).get("room");
        assertEquals(3, users.get(1002).size());
        assertEquals(start + 7 * 86400L, users.get(1002).get(1).startTime);
        assertFalse(users.containsKey(1004));
        assertEquals(users.get(1002).size(), rooms.get(7001L).size());

        held.recurrentProperty = null;
        held.isRecurrent = false;
        assertTrue(ConferenceManager2.getInstance().updateConf(1001, 0, held, people(1002, 1003), null, null, 0).isSuccess());
        assertEquals(Arrays.asList(1001, 1002, 1003),
                attendees((Conference) ConferenceManager.getInstance().queryConference(conf.eventId).body));

        assertTrue(ConferenceManager2.getInstance().cancelConf(1001, 0, held, 0).isSuccess());
        assertEquals(5, ((Conference) ConferenceManager.getInstance().queryConference(conf.eventId).body).confState);
        assertNotNull("Bob hears of the cancel", bob.await(m -> m.content instanceof ConfCancelContent
                && ((ConfCancelContent) m.content).eventId == eventId, 10000));
        bob.close();
    }

    @Test
    public void conferencesOfFifteenAndFortyFiveMinutesKeepTheirLengths() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        SecondUser bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        Activity calendar = FromStart.openTab(main, -3);
        for (int minutes : new int[] { 15, 45 }) {
            tapShown(calendar.findViewById(R.id.add_conference_btn));
            Activity add = FromStart.next(calendar);
            tapShown(add.findViewById(R.id.add_conf_operation_img));
            Intent ask = shadowOf(add).getNextStartedActivityForResult().intent;
            TaskRun.answer(add, ask, TaskRun.pick(ask, 1002, "Bob Li"));
            EditText duration = add.findViewById(R.id.add_conf_duration_et);
            duration.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            FromStart.idle();
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(0, minutes / 5); // the minutes go in steps of 5
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            FromStart.idle();
            assertEquals(minutes + "m", duration.getText().toString());
            java.lang.reflect.Field loaded = AddConferenceActivity.class.getDeclaredField("loadedServerData");
            loaded.setAccessible(true);
            assertTrue(FromStart.until(() -> loaded.getBoolean(add)));
            EditText subject = add.findViewById(R.id.add_conf_subject_et);
            if (minutes == 15) { // no subject: asked first, and not sent
                subject.setText("");
                add.findViewById(R.id.common_complete_btn).performClick();
                android.app.Dialog ask1 = FromStart.dialogAfter(picker);
                assertNotNull(FromStart.withText(ask1.getWindow().getDecorView(), add.getString(R.string.add_conference_ui_check)));
                ask1.dismiss();
            }
            subject.setText("Sync " + minutes);
            add.findViewById(R.id.common_complete_btn).performClick();
            Message invite = bob.await(m -> m.content instanceof IQInviteContent
                    && ((IQInviteContent) m.content).icalendar.contains("Sync " + minutes), 15000);
            assertNotNull("Bob is invited", invite);
            Conference told = CalendarSyncHelper.parseIcalendar(((IQInviteContent) invite.content).icalendar);
            assertEquals(minutes * 60, told.endTime - told.startTime);
            Conference held = (Conference) ConferenceManager.getInstance().queryConference(((IQInviteContent) invite.content).eventId).body;
            assertEquals(minutes * 60, held.endTime - held.startTime);
        }
        bob.close();
    }

    @Test
    public void aLengthPickedOnTheBusyTimesScreenStaysWhenTheDayIsPickedAfterIt() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        Activity calendar = FromStart.openTab(main, -3);
        Activity add = null;
        for (int n = 0; n < 2; n++) { // the first meeting with Bob makes him busy when the second is set up
            tapShown(calendar.findViewById(R.id.add_conference_btn));
            add = FromStart.next(calendar);
            tapShown(add.findViewById(R.id.add_conf_operation_img));
            Intent ask = shadowOf(add).getNextStartedActivityForResult().intent;
            TaskRun.answer(add, ask, TaskRun.pick(ask, 1002, "Bob Li"));
            java.lang.reflect.Field loaded = AddConferenceActivity.class.getDeclaredField("loadedServerData");
            loaded.setAccessible(true);
            Activity shown = add;
            assertTrue(FromStart.until(() -> loaded.getBoolean(shown)));
            if (n == 0) {
                ((EditText) add.findViewById(R.id.add_conf_subject_et)).setText("Busy hour");
                add.findViewById(R.id.common_complete_btn).performClick();
                assertTrue("the first meeting is set up", FromStart.until(shown::isFinishing));
            }
        }
        View busy = add.findViewById(R.id.user_conflict_layout);
        assertTrue("Bob shows busy", FromStart.until(() -> busy.isShown()));
        tapShown(busy);
        Activity times = FromStart.next(add);
        assertEquals(EditConferTimeActivity.class, times.getClass());
        View root = times.getWindow().getDecorView();

        FromStart.touch(root, times.findViewById(R.id.mettingtime), false);
        TimePickerDialog length = (TimePickerDialog) ShadowDialog.getLatestDialog();
        length.updateTime(2, 0);
        length.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FromStart.idle();
        FromStart.touch(root, times.findViewById(R.id.start_date_tv), false);
        android.app.DatePickerDialog day = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        android.widget.DatePicker shownDay = day.getDatePicker();
        day.updateDate(shownDay.getYear(), shownDay.getMonth(), shownDay.getDayOfMonth() + 1 > 28 ? 1 : shownDay.getDayOfMonth() + 1);
        day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FromStart.idle();
        FromStart.touch(root, times.findViewById(R.id.start_time_tv), false);
        TimePickerDialog start = (TimePickerDialog) ShadowDialog.getLatestDialog();
        start.updateTime(10, 0);
        start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FromStart.idle();
        times.onBackPressed();

        Intent result = shadowOf(times).getResultIntent();
        assertEquals(2 * 3600, result.getLongExtra("extra_conf_endTime", 0) - result.getLongExtra("extra_conf_startTime", 0));
        shadowOf(add).receiveResult(times.getIntent(), Activity.RESULT_OK, result);
        FromStart.idle();
        assertEquals(com.sellelor.uc.base.util.TimeUtil.formatDurationSeconds(add, 2 * 3600),
                ((EditText) add.findViewById(R.id.add_conf_duration_et)).getText().toString());
    }

    /** Taps the view as a user can: it is shown, with a size. */
    static void tapShown(View view) {
        assertTrue("shown: " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
        FromStart.idle();
    }

    /** Taps the row (or button) of the screen that reads the text, as shown. */
    static void tapRow(Activity screen, String text) {
        View row = FromStart.withText(screen.getWindow().getDecorView(), text);
        assertTrue("the screen shows " + text, row != null && row.isShown() && row.getHeight() > 0);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        tapShown(row);
    }

    /** On "How to join": taps the choice that reads the label. */
    private static void tapChoice(Activity join, String label) {
        View choice = FromStart.withText(join.getWindow().getDecorView(), label);
        assertTrue("How to join shows " + label, choice != null && choice.isShown() && choice.getHeight() > 0);
        choice.performClick();
    }

    @Test
    public void twoOnlineMeetingsAreScheduledWithJoinChoicesPickedByTheirLabels() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        SecondUser bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        Activity calendar = FromStart.openTab(main, -3);
        for (int n = 0; n < 2; n++) {
            tapShown(calendar.findViewById(R.id.add_conference_btn));
            Activity add = FromStart.next(calendar);
            tapShown(add.findViewById(R.id.add_conf_operation_img));
            Intent ask = shadowOf(add).getNextStartedActivityForResult().intent;
            TaskRun.answer(add, ask, TaskRun.pick(ask, 1002, "Bob Li"));
            View online = FromStart.withText(add.getWindow().getDecorView(), add.getString(R.string.conf_cloud_start_state_label));
            assertTrue("the add screen offers an online meeting", online != null && online.isShown());
            online.performClick();
            Intent how = shadowOf(add).getNextStartedActivityForResult().intent;
            Activity join = Robolectric.buildActivity(ConfAllowMultipleInConfActivity.class, how).setup().get();
            if (n == 0) {
                tapChoice(join, "Join from a meeting box");
            } else { // the box comes as the last one had it; switching online off by mistake takes it off, and on again leaves it off
                assertTrue(((android.widget.Switch) join.findViewById(R.id.add_conf_is_allow_box_switch)).isChecked());
                tapChoice(join, "Online meeting");
                assertFalse("the box hides with it", FromStart.withText(join.getWindow().getDecorView(), "Join from a meeting box").isShown());
                tapChoice(join, "Online meeting");
            }
            join.findViewById(R.id.common_back_btn).performClick();
            shadowOf(add).receiveResult(how, shadowOf(join).getResultCode(), shadowOf(join).getResultIntent());
            java.lang.reflect.Field loaded = AddConferenceActivity.class.getDeclaredField("loadedServerData");
            loaded.setAccessible(true);
            assertTrue(FromStart.until(() -> loaded.getBoolean(add)));
            ((EditText) add.findViewById(R.id.add_conf_subject_et)).setText("Online " + n);
            add.findViewById(R.id.common_complete_btn).performClick();
            String title = "Online " + n;
            Message invite = bob.await(m -> m.content instanceof IQInviteContent && ((IQInviteContent) m.content).icalendar.contains(title), 60000);
            assertNotNull("Bob is invited", invite);
            Conference told = CalendarSyncHelper.parseIcalendar(((IQInviteContent) invite.content).icalendar);
            assertTrue("an online meeting", told.isGnetConf);
            assertEquals("joined from a meeting box too", n == 0, told.isAllowBox);
        }
        bob.close();
    }

    @Test
    public void aWeeklyConferenceEndingOnAPickedDayIsScheduledFromTheAddScreen() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        SecondUser bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        Activity calendar = FromStart.openTab(main, -3);
        tapShown(calendar.findViewById(R.id.add_conference_btn));
        Activity add = FromStart.next(calendar);
        tapShown(add.findViewById(R.id.add_conf_operation_img));
        Intent ask = shadowOf(add).getNextStartedActivityForResult().intent;
        TaskRun.answer(add, ask, TaskRun.pick(ask, 1002, "Bob Li"));
        tapRow(add, add.getString(R.string.uc_high_level));
        tapRow(add, add.getString(R.string.conf_cycle_role_title));
        Intent repeat = shadowOf(add).getNextStartedActivityForResult().intent;
        Activity cycle = Robolectric.buildActivity(CycleRoleActivity.class, repeat).setup().get();
        tapRow(cycle, add.getString(R.string.screen_cycle_weekly));
        shadowOf(add).receiveResult(repeat, shadowOf(cycle).getResultCode(), shadowOf(cycle).getResultIntent());
        TextView summary = add.findViewById(R.id.cycle_property_tv); // the repeat row reads as a user reads it
        assertTrue(summary.getText().toString(), summary.isShown() && summary.getText().toString().matches("Weekly: Every 1 week on [A-Z][a-z]+day"));

        // the series ends on a day three weeks on, picked on "Repeat ends"
        tapRow(add, add.getString(R.string.add_conference_peroid_property_end_date));
        Intent ends = shadowOf(add).getNextStartedActivityForResult().intent;
        Activity end = Robolectric.buildActivity(RepeatEndDateActivity.class, ends).setup().get();
        tapRow(end, end.getString(R.string.add_conference_repeat_end_date_label));
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, 21);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FromStart.idle();
        assertTrue("the picked day is checked", end.findViewById(R.id.repeate_end_date_checked_iv).isShown());
        tapShown(end.findViewById(R.id.common_back_btn));
        shadowOf(add).receiveResult(ends, shadowOf(end).getResultCode(), shadowOf(end).getResultIntent());

        java.lang.reflect.Field loaded = AddConferenceActivity.class.getDeclaredField("loadedServerData");
        loaded.setAccessible(true);
        assertTrue(FromStart.until(() -> loaded.getBoolean(add)));
        ((EditText) add.findViewById(R.id.add_conf_subject_et)).setText("Weekly till then");
        add.findViewById(R.id.common_complete_btn).performClick();
        Message invite = bob.await(m -> m.content instanceof IQInviteContent && ((IQInviteContent) m.content).icalendar.contains("Weekly till then"), 60000);
        assertNotNull("Bob is invited", invite);
        day.set(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH), 23, 59, 59);
        java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", java.util.Locale.US);
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        String icalendar = ((IQInviteContent) invite.content).icalendar;
        assertTrue(icalendar, icalendar.contains("FREQ=WEEKLY") && icalendar.contains("UNTIL=" + utc.format(day.getTime())));
        bob.close();
    }

    /** The visible row of the conference screen's "⋯" menu that reads the text. */
    private static View menuRow(Activity screen, String text) throws Exception {
        screen.findViewById(R.id.common_more_btn).performClick();
        FromStart.idle();
        View row = FromStart.withText(ConferenceScreensFromStartTest.topWindow(), text);
        assertTrue("the menu shows " + text, row != null && row.isShown() && row.getHeight() > 0);
        return row;
    }

    @Test
    public void theHostEditsAndCancelsFromTheMenuAndARoomIsBookedForItsConferenceOnly() throws Exception {
        FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        long start = ConferenceScreensFromStartTest.tomorrow();
        Conference review = new Conference(), standup = new Conference();
        review.confName = "Design review";
        review.subject = "[{\"roomId\":7001}]"; // Room A booked
        standup.confName = "Stand-up";
        for (Conference conf : new Conference[] { review, standup }) {
            conf.startTime = conf == review ? start : start + 7200;
            conf.endTime = conf.startTime + 3600;
            conf.timezone = "UTC";
            assertTrue(ConferenceManager2.getInstance().createConf(1001, 0, conf, people(1002), null, null, null).isSuccess());
        }
        // Room A is booked in the review's hour only, and for the review only
        Map<String, Integer> status = new HashMap<>();
        for (long from : new long[] { start, start + 7200 }) {
            for (ConferenceRoomInfo room : (List<ConferenceRoomInfo>) ConferenceManager.getInstance().queryConfRoomList(0, from, from + 3600, 0).body) {
                status.put(room.name + "@" + (from - start), room.status);
            }
        }
        assertEquals("{Room A@0=1, Room A@7200=0, Room B@0=0, Room B@7200=0, Room C@0=0, Room C@7200=0}", new java.util.TreeMap<>(status).toString());
        Activity reviewScreen = ConferenceScreensFromStartTest.details(review.eventId, "Host: Alice Chen");
        TextView rooms = reviewScreen.findViewById(R.id.conf_device_tv); // a tag ("[]" drawn as the room) a booked room
        assertTrue(FromStart.until(() -> rooms.isShown() && "[]".equals(rooms.getText().toString())));
        Activity standupScreen = ConferenceScreensFromStartTest.details(standup.eventId, "Host: Alice Chen");
        assertTrue(FromStart.until(() -> !standupScreen.findViewById(R.id.conf_device_ly).isShown()));

        // the stand-up is edited from its menu's Edit row
        menuRow(standupScreen, standupScreen.getString(R.string.edit_confrence_title)).performClick();
        Activity edit = FromStart.next(standupScreen);
        java.lang.reflect.Field loaded = AddConferenceActivity.class.getDeclaredField("loadedServerData");
        loaded.setAccessible(true);
        assertTrue(FromStart.until(() -> loaded.getBoolean(edit)));
        ((EditText) edit.findViewById(R.id.add_conf_subject_et)).setText("Stand-up moved");
        edit.findViewById(R.id.common_complete_btn).performClick();
        assertTrue(FromStart.until(() -> "Stand-up moved".equals(((Conference) ConferenceManager.getInstance().queryConference(standup.eventId).body).confName)));

        // the review is cancelled from its menu's Cancel row, after the confirmation
        menuRow(reviewScreen, reviewScreen.getString(R.string.screen_cancel_meeting)).performClick();
        View confirm = FromStart.withText(FromStart.dialogAfter(null).getWindow().getDecorView(), reviewScreen.getString(R.string.common_confirm_btn_title));
        while (!confirm.hasOnClickListeners()) {
            confirm = (View) confirm.getParent();
        }
        confirm.performClick();
        assertTrue(FromStart.until(() -> ((Conference) ConferenceManager.getInstance().queryConference(review.eventId).body).confState == 5));
    }

    /** On the add screen: opens the room picker, which lists both rooms, the one named free and the other as given; ticks it and goes back. */
    private static void pickRoom(Activity add, String name, String other) throws Exception {
        tapRow(add, add.getString(R.string.uc_edit_room_add_device));
        Intent ask = shadowOf(add).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(ConferenceRoomDeviceActivity.class, ask).setup().get();
        android.widget.ListView list = picker.findViewById(R.id.conf_devices_listview);
        assertTrue("both rooms are listed", FromStart.until(() -> list.getAdapter().getCount() == 2));
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            String room = ((TextView) row.findViewById(R.id.conf_room_item_name_tv)).getText().toString();
            String status = ((TextView) row.findViewById(R.id.conf_room_item_status_tv)).getText().toString();
            assertEquals(room, room.endsWith(name) ? "Available" : other, status);
            if (room.endsWith(name) || !"Available".equals(status)) { // a booked room's tick is refused
                row.findViewById(R.id.conf_room_item_check).performClick();
            }
        }
        picker.findViewById(R.id.common_complete_btn).performClick();
        shadowOf(add).receiveResult(ask, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TextView tag = add.findViewById(R.id.conf_device_tv);
        assertTrue("the add screen draws the room's tag", tag.isShown() && "[]".equals(tag.getText().toString()));
    }

    @Test
    public void twoFreeRoomsAreBookedForTwoConferencesAndAnEditKeepsItsAttendees() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        SecondUser bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        Activity calendar = FromStart.openTab(main, -3);
        long[] events = new long[2];
        for (int n = 0; n < 2; n++) {
            tapShown(calendar.findViewById(R.id.add_conference_btn));
            Activity add = FromStart.next(calendar);
            tapShown(add.findViewById(R.id.add_conf_operation_img));
            Intent ask = shadowOf(add).getNextStartedActivityForResult().intent;
            TaskRun.answer(add, ask, TaskRun.pick(ask, 1002, "Bob Li"));
            pickRoom(add, n == 0 ? "Room A" : "Room B", n == 0 ? "Available" : "Not available");
            ((EditText) add.findViewById(R.id.add_conf_subject_et)).setText("Room talk " + n);
            add.findViewById(R.id.common_complete_btn).performClick();
            String title = "Room talk " + n;
            Message invite = bob.await(m -> m.content instanceof IQInviteContent && ((IQInviteContent) m.content).icalendar.contains(title), 60000);
            assertNotNull("Bob is invited", invite);
            events[n] = ((IQInviteContent) invite.content).eventId;
        }
        for (int n = 0; n < 2; n++) { // each conference has its own room, booked for it
            List<ConferenceRoomInfo> rooms = (List<ConferenceRoomInfo>) ConferenceManager.getInstance().queryRooms(0, events[n], null).body;
            assertEquals(1, rooms.size());
            assertEquals(n == 0 ? "Room A" : "Room B", rooms.get(0).name);
        }

        // the host's own conference reads one accepted (the host) before anyone answers; an edit keeps Bob
        Activity details = ConferenceScreensFromStartTest.details(events[0], "Host: Alice Chen");
        assertEquals("Accepted (1)", ((TextView) details.findViewById(R.id.conf_detail_member_accepted_count)).getText().toString());
        menuRow(details, details.getString(R.string.edit_confrence_title)).performClick();
        Activity edit = FromStart.next(details);
        java.lang.reflect.Field loaded = AddConferenceActivity.class.getDeclaredField("loadedServerData");
        loaded.setAccessible(true);
        assertTrue("the edit lists Bob", FromStart.until(() -> loaded.getBoolean(edit) && ContactsFromStartTest.shows(edit, "Bob Li")));
        ((EditText) edit.findViewById(R.id.add_conf_subject_et)).setText("Room talk moved");
        edit.findViewById(R.id.common_complete_btn).performClick();
        // polled while the save runs: a read that gives no conference (body null: no row yet, or the
        // database busy) is tried again
        assertTrue(FromStart.until(() -> {
            Conference saved = (Conference) ConferenceManager.getInstance().queryConference(events[0]).body;
            return saved != null && "Room talk moved".equals(saved.confName);
        }));
        assertEquals(Arrays.asList(1001, 1002), attendees((Conference) ConferenceManager.getInstance().queryConference(events[0]).body));
        assertNull("Bob is not told it is cancelled", bob.await(m -> m.content instanceof ConfCancelContent, 500));
        bob.close();
    }

    /** The rooms the room screen lists, as their rows read (none while the list is hidden). */
    private static List<String> listed(Activity picker) {
        android.widget.ListView list = picker.findViewById(R.id.conf_devices_listview);
        List<String> rooms = new ArrayList<>();
        for (int i = 0; list.isShown() && i < list.getAdapter().getCount(); i++) {
            rooms.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.conf_room_item_name_tv)).getText().toString());
        }
        return rooms;
    }

    /** On the room screen: taps the filter that reads the label, then the choice in its drop-down; the rooms listed then. */
    private static List<String> filter(Activity picker, String label, String choice) throws Exception {
        View tab = FromStart.withText(picker.getWindow().getDecorView(), label);
        assertTrue("the filter bar shows " + label, tab != null && tab.isShown() && tab.getHeight() > 0);
        while (tab != null && !tab.hasOnClickListeners()) {
            tab = tab.getParent() instanceof View ? (View) tab.getParent() : null;
        }
        assertNotNull("the filter " + label + " can be tapped", tab);
        tab.performClick();
        FromStart.idle();
        View row = FromStart.withText(ConferenceScreensFromStartTest.topWindow(), choice);
        assertTrue("the drop-down shows " + choice, row != null && row.isShown() && row.getHeight() > 0);
        row.performClick();
        FromStart.idle();
        return listed(picker);
    }

    @Test
    public void roomsAreFilteredByCityAndStatusAndAllShowAgain() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        Activity calendar = FromStart.openTab(main, -3);
        tapShown(calendar.findViewById(R.id.add_conference_btn));
        Activity add = FromStart.next(calendar);
        tapRow(add, add.getString(R.string.uc_edit_room_add_device));
        Activity picker = FromStart.next(add);
        assertTrue("the first city's rooms are listed", FromStart.until(() -> listed(picker).size() == 2));
        assertEquals(3, filter(picker, "Shanghai", "No limit").size());
        assertEquals(Arrays.asList("Suzhou—Room C"), filter(picker, "No limit", "Suzhou"));
        // no room there is booked: none is left, and the screen says so
        assertEquals(0, filter(picker, "Current status", "Not available").size());
        View none = FromStart.withText(picker.getWindow().getDecorView(), picker.getString(R.string.conf_room_no_expectation_data));
        assertTrue("the screen tells that no room matches", none != null && none.isShown());
        assertEquals(Arrays.asList("Suzhou—Room C"), filter(picker, "Not available", "No limit"));
        assertEquals(3, filter(picker, "Suzhou", "No limit").size());
    }

    @Test
    public void twoMessagesAndADocumentReachTheAttendeesInTheConferencesChat() throws Exception {
        FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        SecondUser bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        Conference conf = new Conference();
        conf.confName = "Chat review";
        conf.startTime = ConferenceScreensFromStartTest.tomorrow();
        conf.endTime = conf.startTime + 3600;
        conf.timezone = "UTC";
        assertTrue(ConferenceManager2.getInstance().createConf(1001, 0, conf, people(1002, 1004), null, null, null).isSuccess());
        Activity details = ConferenceScreensFromStartTest.details(conf.eventId, "Host: Alice Chen");
        details.findViewById(R.id.conf_msg_chat_ly).performClick();
        assertTrue("the conference's chat opens", FromStart.until(() -> shadowOf(details).peekNextStartedActivity() != null));
        Intent open = shadowOf(details).getNextStartedActivity(); // the chat's action, which the chat screen takes
        assertEquals("com.sellelor.uc.action.chat", open.getAction());
        Activity chat = Robolectric.buildActivity(com.sellelor.uc.activity.chat.ChatRoomActivity.class, open).setup().visible().get();
        FromStart.idle();
        EditText input = chat.findViewById(R.id.chat_text_tv);
        for (String text : new String[] { "agenda first", "then the demo" }) {
            input.setText(text);
            chat.findViewById(R.id.common_send_btn).performClick();
            assertNotNull("Bob reads " + text, bob.await(m -> m.content instanceof ConfChatContent && ((ConfChatContent) m.content).text != null
                    && text.equals(((ConfChatContent) m.content).text.text) && ((ConfChatContent) m.content).eventId == conf.eventId, 15000));
        }
        // a drive file picked from the chat's panel is shared with the conference (the drive's picker answers as it does)
        android.widget.GridView panel = chat.findViewById(R.id.gridView);
        int cloud = -1;
        for (int p = 0; p < panel.getAdapter().getCount(); p++) {
            if (((com.sellelor.uc.activity.chat.ChatMediaPanel.ChatMediaItem) panel.getAdapter().getItem(p)).iconRes == R.drawable.app_panel_cloud) {
                cloud = p;
            }
        }
        panel.performItemClick(null, cloud, cloud);
        Intent pick = shadowOf(chat).getNextStartedActivity();
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("file_data_jsonstring",
                "{\"filename\":\"Plan.docx\",\"filesize\":2048,\"mount_id\":1,\"hash\":\"4f2a\",\"fullpath\":\"Plan.docx\"}"));
        Message shared = bob.await(m -> m.content instanceof ConfChatContent && ((ConfChatContent) m.content).cloudFileContent != null, 60000);
        assertNotNull("Bob gets the document in the conference's chat", shared);
        assertEquals("Plan.docx", ((ConfChatContent) shared.content).cloudFileContent.fileName);
        assertTrue("the chat shows the file shared", FromStart.until(() -> ContactsFromStartTest.shows(chat, "Plan.docx")));
        // the strip under the title reads what it opens, and a tap on it opens the conference's details
        chat.findViewById(R.id.chat_room_list_view).requestLayout(); // laid out again after the reader above sized it by hand
        FromStart.idle();
        FromStart.tap(chat, "Meeting detail");
        assertEquals(ConferenceMsgActivity.class, FromStart.next(chat).getClass());
        bob.close();
    }
}
