package com.sellelor.uc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.R;
import com.sellelor.uc.SecondUser;
import com.google.zxing.CaptureActivity;
import com.sellelor.uc.activity.conf.AddConferenceActivity;
import com.sellelor.uc.activity.conf.ConferenceMsgActivity;
import com.sellelor.uc.activity.contact.ContacterCardActivity;
import com.sellelor.uc.activity.contact.PhoneBookActivity;
import com.sellelor.uc.activity.login.ConfirmPhoneNumberActivity;
import com.sellelor.uc.activity.login.LoginActivity;
import com.sellelor.uc.activity.login.SplashActivity;
import com.sellelor.uc.activity.search.SearchFromSession;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectedDataStore;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.mq.UcacClient;
import com.sellelor.uc.thrift.LinkShareContent;
import com.velvovik.cloud.activitys.CreateLibraryActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandIns;

/**
 * The main screen from the program's start: its tabs, the links and shares that open screens (a shared link reaches
 * the users picked), leaving it; the message tab's badge, "+" menu and search.
 */
@RunWith(RobolectricTestRunner.class)
public class MainFromStartTest {

    private static final int[] MENUS = { R.id.main_menu_1, R.id.main_menu_2, R.id.main_menu_3, R.id.main_menu_4, R.id.main_menu_5 };
    private static final int[] RADIOS = { R.id.main_rbt_1, R.id.main_rbt_2, R.id.main_rbt_3, R.id.main_rbt_4, R.id.main_rbt_5 };

    private SecondUser bob, dave;

    @After
    public void stopStandIns() {
        if (dave != null) {
            dave.close();
        }
        if (bob != null) {
            bob.close();
        }
        UcacClient.releaseUCAC(); // the push channel ends with the process
        StandIns.stop();
    }

    /** The launcher's screen started with an outside app's intent (the user signed in); returns the screen after the main one. */
    private static Activity openWith(Intent intent) throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        FromStart.allowPermissions(splash);
        Activity main = FromStart.next(splash);
        assertEquals(MainActivity.class, main.getClass());
        return FromStart.next(main);
    }

    @Test
    public void tabsFollowTheSiteAndLinksAndSharesOpenTheirScreens() throws Exception {
        // the site shows no conferences: its tab goes though the nav list names it
        Activity login = FromStart.toLogin();
        JSONArray visable = new JSONArray();
        JSONArray seeded = FromStart.uc().site.getJSONArray("visable");
        for (int i = 0; i < seeded.length(); i++) {
            if (!"conf".equals(seeded.getString(i))) {
                visable.put(seeded.getString(i));
            }
        }
        FromStart.uc().site.put("visable", visable);
        Activity main = FromStart.tapLogin(login, FromStart.ALICE, FromStart.ALICE_PWD);
        if (main instanceof ConfirmPhoneNumberActivity) {
            main = FromStart.confirmPhone(main, FromStart.uc().userByAccount(FromStart.ALICE).getString("mobile"));
        }
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < MENUS.length; i++) {
            if (main.findViewById(MENUS[i]).getVisibility() == View.VISIBLE) {
                tabs.add(((RadioButton) main.findViewById(RADIOS[i])).getText().toString());
            }
        }
        List<String> expected = new ArrayList<>();
        for (int title : new int[] { R.string.home_message_label, R.string.uc_app_tudou_title, R.string.home_addressbook_label, R.string.home_yunpan_label, R.string.home_oa_label }) {
            expected.add(main.getString(title));
        }
        assertEquals(expected, tabs); // Alice's nav list's order, less conferences (site)

        // leaving the main screen with "back" keeps the user signed in
        main.onBackPressed();
        assertFalse(main.isFinishing());

        // a ucmobile link to the user's own phone-book sync opens the phone book
        assertEquals(PhoneBookActivity.class, openWith(new Intent(Intent.ACTION_VIEW,
                Uri.parse("ucmobile://com.sellelor.uc?goto=contactsync&userid=1001"))).getClass());
        // a ucmobile link to a meeting asks for the meeting's screen, its event id past the int range kept whole
        Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("ucmobile://com.sellelor.uc?goto=conferenceInfo&s=1&eid=4294967301"))).setup().get();
        FromStart.allowPermissions(splash);
        Activity linked = FromStart.next(splash);
        assertEquals(MainActivity.class, linked.getClass());
        Intent meeting = shadowOf(linked).getNextStartedActivity();
        assertNotNull("the meeting's screen is asked for", meeting);
        assertEquals(ConferenceMsgActivity.class.getName(), meeting.getComponent().getClassName());
        assertEquals(4294967301L, meeting.getLongExtra("extra_event_id", 0));
        // a link shared from another app opens the contact picker; the users picked get it as a link
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Plan https://example.com/plan");
        FromStart.startServices();
        assertTrue("Alice's push stream connects", FromStart.until(() -> FromStart.uc().isStreaming(1001)));
        bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        dave = SecondUser.signIn(FromStart.DAVE, FromStart.DAVE_PWD);
        Activity picker = openWith(share);
        assertEquals(SelectContacterActivity.class, picker.getClass());
        for (SecondUser to : new SecondUser[] { bob, dave }) {
            Contacter c = new Contacter();
            c.contacterId = to.id();
            c.siteId = to.info.siteId;
            c.name = to.info.name;
            SelectedDataStore.getInstance().addSelected(c);
            SelectedDataStore.getInstance().addDisplay(c);
        }
        picker.findViewById(R.id.confirm_btn).performClick();
        for (SecondUser to : new SecondUser[] { bob, dave }) {
            Message link = to.await(m -> m.content instanceof LinkShareContent && m.from.userID == 1001, 60000);
            assertNotNull(to.info.name + " gets the link", link);
            assertEquals("https://example.com/plan", ((LinkShareContent) link.content).getLinkUrl());
        }
        // a gnet link to a contact opens the contact's card with the contact's name
        Activity card = Robolectric.buildActivity(ContacterCardActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("gnet://com.sellelor.uc/contacter/1002"))).setup().get();
        assertTrue(FromStart.until(() -> FromStart.withText(card.getWindow().getDecorView(), "Bob Li") != null));
    }

    @Test
    public void aMeetingLinkWithAWordForItsSourceOpenedSignedOutLeadsToSignInAndOnToTheMainScreen() throws Exception {
        FromStart.toLogin(); // a new device, no one signed in
        // a shared meeting link whose source is a word, not a number
        Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("ucmobile://com.sellelor.uc?goto=conferenceInfo&s=wx&eid=42"))).setup().get();
        FromStart.allowPermissions(splash);
        Activity login = FromStart.next(splash);
        assertEquals(LoginActivity.class, login.getClass());
        // she signs in: the main screen takes the link she came with and stays
        Activity main = FromStart.tapLogin(login, FromStart.ALICE, FromStart.ALICE_PWD);
        if (main instanceof ConfirmPhoneNumberActivity) {
            main = FromStart.confirmPhone(main, FromStart.uc().userByAccount(FromStart.ALICE).getString("mobile"));
        }
        assertEquals(MainActivity.class, main.getClass());
        FromStart.idle();
        assertFalse(main.isFinishing());
    }

    /** Taps the message tab's "+" and the menu's item (allowing the camera a scan asks for); the screen it opens, if any. */
    private static String tapMenu(Activity main, Activity tab, int item) {
        tab.findViewById(R.id.common_option_btn).performClick();
        FromStart.idle();
        View entry = shadowOf(tab.getApplication()).getLatestPopupWindow().getContentView().findViewById(item);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        FromStart.allowPermissions(main);
        Intent next = shadowOf(tab).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void messagesNotYetReadShowTheirCountOnTheMessageTab() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        assertEquals(main.getString(R.string.home_message_label), ((RadioButton) main.findViewById(R.id.main_rbt_1)).getText().toString());
        assertTrue("Alice's push stream connects", FromStart.until(() -> FromStart.uc().isStreaming(1001)));
        Activity tab = FromStart.openTab(main, -1);
        shadowOf(tab).setParent(main); // the tab's screen lives in the main screen
        bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        bob.sendText(1001, "are you in today?"); // three texts back to back, each pushed on its own line
        bob.sendText(1001, "call me back");
        bob.sendText(1001, "it is urgent");
        ListView rows = tab.findViewById(R.id.msg_session_list_view);
        assertTrue("Bob's row counts all three", FromStart.until(() -> {
            for (int p = 0; p < rows.getAdapter().getCount(); p++) {
                View row = rows.getAdapter().getView(p, null, rows);
                if (FromStart.withText(row, "Bob Li") != null && "3".equals(((TextView) row.findViewById(R.id.session_item_newnum_tv)).getText().toString())) {
                    return true;
                }
            }
            return false;
        }));
        TextView tabBadge = main.findViewById(R.id.main_num_1);
        assertTrue("the badge follows while the main screen is open", FromStart.until(() -> "3".equals(tabBadge.getText().toString())
                && tabBadge.getVisibility() == View.VISIBLE));
        assertEquals(3, SessionMgr.getInstance().calculateTotalMsgNum()); // all kept on the phone

        // the tab's "+" menu opens its entries' screens (its close button none), its search bar the conversation search
        assertNull(tapMenu(main, tab, R.id.close_btn_area));
        assertEquals(SelectContacterActivity.class.getName(), tapMenu(main, tab, R.id.msg_menu_startchat));
        assertEquals(AddConferenceActivity.class.getName(), tapMenu(main, tab, R.id.msg_menu_addconf));
        assertEquals(CaptureActivity.class.getName(), tapMenu(main, tab, R.id.msg_menu_scan));
        assertEquals(CreateLibraryActivity.class.getName(), tapMenu(main, tab, R.id.msg_menu_yunku));
        tab.findViewById(R.id.common_search_btn).performClick();
        assertTrue(shadowOf(tab).getNextStartedActivity().getSerializableExtra("extra_search_from") instanceof SearchFromSession);

        // Alice opens the app again: the message tab shows the three unread messages
        FromStart.endProcess();
        Activity again = FromStart.launch();
        assertEquals(MainActivity.class, again.getClass());
        TextView badge = again.findViewById(R.id.main_num_1);
        assertTrue(FromStart.until(() -> "3".equals(badge.getText().toString())));
        assertEquals(View.VISIBLE, badge.getVisibility());
    }
}
