package com.sellelor.uc.activity.contact;

import static com.sellelor.uc.activity.contact.ContactsFromStartTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatRoomActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/**
 * The contact screens from the start: a colleague's card with its colleagues, call and chat buttons,
 * a card's Manager row to the manager's card, and, from the contacts tab's organization, the partner organizations down to a partner's people.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactScreensFromStartTest {

    @After
    public void stopStandIns() {
        StandIns.stop();
    }

    /** Taps the list row that shows the text; the screen it opens. */
    public static Activity tapRow(Activity screen, String text) throws Exception {
        View row = FromStart.withText(screen.getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int at = list.getPositionForView(row);
        list.performItemClick(row, at, list.getItemIdAtPosition(at));
        // a department of partners opens the same screen again, for that department
        assertTrue(FromStart.until(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent next = shadowOf(screen).getNextStartedActivity();
        // a chat opens by the app's action, which the manifest gives its screen
        String name = next.getComponent() != null ? next.getComponent().getClassName() : screen.getPackageManager().resolveActivity(next, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next).setup().get();
    }

    /** Taps the card's Manager row; the card it opens (another of the same screen). */
    private static Activity managerOf(Activity card) throws Exception {
        card.findViewById(R.id.leader_lay).performClick();
        assertTrue("the manager's card opens", FromStart.until(() -> shadowOf(card).peekNextStartedActivity() != null));
        return Robolectric.buildActivity(ContacterCardActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
    }

    private static Intent started;

    /** The screen the app's manifest gives the action the screen asked for (kept in started). */
    private static Class<?> screenFor(Activity screen, String action) throws Exception {
        assertTrue(FromStart.until(() -> shadowOf(screen).peekNextStartedActivity() != null
                && action.equals(shadowOf(screen).peekNextStartedActivity().getAction())));
        started = shadowOf(screen).getNextStartedActivity();
        return Class.forName(screen.getPackageManager().resolveActivity(started, 0).activityInfo.name);
    }

    @Test
    public void aCardsColleaguesCallAndChatAndThePartnersPeople() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);

        Activity card = Robolectric.buildActivity(ContacterCardActivity.class, new Intent().putExtra("extra_contacter_id", 1003)).setup().get();
        assertTrue(FromStart.until(() -> shows(card, "Carol Wang") && shows(card, "Colleagues (1)")));
        assertTrue("her department, title, phone and e-mail", FromStart.until(() -> shows(card, "Demo Co. - Sales")
                && shows(card, "Sales Manager") && shows(card, "13800001003") && shows(card, "carol@example.com")));
        // a starred contact's card (built from the stored contact) names his manager too
        Activity bob = Robolectric.buildActivity(ContacterCardActivity.class, new Intent().putExtra("extra_contacter_id", 1002)).setup().get();
        assertTrue(FromStart.until(() -> shows(bob, "Alice Chen") && shows(bob, "Engineer") && shows(bob, "Demo Co. - R&D")));
        // the Manager row opens the manager's card: Bob's Alice's, Dave's Carol's; Carol, with none, is told so
        Activity alice = managerOf(bob);
        assertTrue(FromStart.until(() -> shows(alice, "Alice Chen") && shows(alice, "alice@example.com")));
        Activity dave = Robolectric.buildActivity(ContacterCardActivity.class, new Intent().putExtra("extra_contacter_id", 1004)).setup().get();
        assertTrue(FromStart.until(() -> shows(dave, "Dave Zhou") && shows(dave, "Carol Wang")));
        Activity carol = managerOf(dave);
        assertTrue(FromStart.until(() -> shows(carol, "Carol Wang") && shows(carol, "carol@example.com")));
        carol.findViewById(R.id.leader_lay).performClick();
        assertEquals(carol.getString(R.string.contact_card_noleader_msg), ShadowToast.getTextOfLatestToast());
        card.findViewById(R.id.colleague_lay).performClick();
        Activity colleagues = FromStart.next(card);
        assertEquals(FellowListActivity.class, colleagues.getClass());
        assertTrue(FromStart.until(() -> shows(colleagues, "Dave Zhou")));

        // the call and the chat open by the app's actions: the call screen, the chat room
        card.findViewById(R.id.start_call_tv).performClick();
        FromStart.allowPermissions(card);
        assertTrue(screenFor(card, "com.sellelor.uc.action.call").getSimpleName().contains("Call"));

        card.findViewById(R.id.start_chat_tv).performClick();
        assertEquals(ChatRoomActivity.class, screenFor(card, "com.sellelor.uc.action.chat"));
        Activity chat = Robolectric.buildActivity(ChatRoomActivity.class, started).setup().get();
        assertTrue(FromStart.until(() -> shows(chat, "Carol Wang")));

        // the contacts tab -> the organization -> its entry to the partners
        Activity book = FromStart.openTab(main, -2);
        book.findViewById(R.id.org_tree_area).performClick();
        Activity org = FromStart.next(book);
        assertTrue(FromStart.until(() -> FromStart.withText(org.getWindow().getDecorView(), org.getString(R.string.org_partner_network)) != null));
        ((View) FromStart.withText(org.getWindow().getDecorView(), org.getString(R.string.org_partner_network)).getParent()).performClick();
        Activity partners = FromStart.next(org);
        assertTrue(FromStart.until(() -> shows(partners, "Partner Ltd.")));
        Activity partner = tapRow(partners, "Partner Ltd.");
        assertTrue(FromStart.until(() -> shows(partner, "Erin Park")));
        // a partner's person: her card with her organization (the stand-in gave no profile of a partner's people, so it was empty)
        Activity erin = tapRow(partner, "Erin Park");
        assertEquals(ContacterCardActivity.class, erin.getClass());
        assertTrue(FromStart.until(() -> shows(erin, "Erin Park") && shows(erin, "Partner Ltd.")));
    }
}
