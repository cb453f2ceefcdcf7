package com.sellelor.uc.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.R;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.activity.select.SelectedDataStore;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.biz.contact.MemberInfo;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.thrift.JID;
import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.StandIns;

/**
 * Contacts from the start: the starred contacts, a contact added (twice by mistake), the organization tree down to its
 * people; people found by the contacts tab's search and starred or unstarred on their cards, then picked by their rows
 * for a new chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsFromStartTest {

    @After
    public void stopStandIns() {
        StandIns.stop();
    }

    /** The texts a screen shows (its lists laid out). */
    public static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof AbsListView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 480, 4000);
        }
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /** Whether the screen shows the text. */
    public static boolean shows(Activity screen, String text) {
        return texts(screen.getWindow().getDecorView()).contains(text);
    }

    /** The screen's texts once it shows the awaited one (up to 60 s) and has had 3 s more. */
    private static List<String> settled(Activity screen, String awaited) throws Exception {
        FromStart.until(() -> shows(screen, awaited));
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            FromStart.idle();
        }
        return texts(screen.getWindow().getDecorView());
    }

    @Test
    public void starredContactsAndTheOrganizationDownToAPerson() throws Exception {
        FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        Activity book = Robolectric.buildActivity(AddressBookActivity.class,
                new Intent().putExtra("extra_is_show_main", true)).setup().get();
        List<String> shown = settled(book, "Bob Li");
        assertTrue(shown.toString(), shown.contains("Bob Li"));
        assertFalse(shown.contains("Carol Wang"));

        // the contact card's add (once more by mistake) and its relation check
        assertEquals(0, ServerApi.getInstance().fetchContactRelation(1003).body);
        assertTrue(ContacterCache.getInstance().requestConcern(1003).isSuccess());
        assertEquals(10509, ContacterCache.getInstance().requestConcern(1003).errorCode);
        assertEquals(1, ServerApi.getInstance().fetchContactRelation(1003).body);

        // the organization: the user's department, its people and the department under it
        Activity org = Robolectric.buildActivity(OrganizationActivity.class,
                new Intent().putExtra("extra_organization_id", 10)).setup().get();
        shown = settled(org, "Mobile");
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("R&D", "Alice Chen", "Bob Li", "Mobile")));
        assertFalse(shown.contains("Carol Wang"));
    }

    @Test
    public void aDepartmentLeftBeforeItsListCameIsNoStepOfTheNextOnesPath() throws Exception {
        Activity book = FromStart.openTab(FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD), -2);
        book.findViewById(R.id.org_tree_area).performClick();
        Activity org = FromStart.next(book);
        ListView list = org.findViewById(R.id.addressbook_organization_list_view);
        tapShownRow(list, "R&D");
        ActivityController<OrganizationActivity> rd = Robolectric.buildActivity(OrganizationActivity.class, shadowOf(org).getNextStartedActivity()).create().start().resume();
        rd.get().onBackPressed();
        rd.pause().stop().destroy(); // left before its list has come
        Thread.sleep(900); // the list takes no second tap within 800 ms
        tapShownRow(list, "Sales");
        List<String> shown = settled(Robolectric.buildActivity(OrganizationActivity.class, shadowOf(org).getNextStartedActivity()).setup().get(), "Dave Zhou");
        assertFalse(shown.toString(), shown.contains("R&D"));
    }

    /** The contacts tab's search (an empty keyword is refused) -> the card of the person found. */
    private static Activity cardFromSearch(Activity book, String name) throws Exception {
        book.findViewById(R.id.common_search_btn).performClick();
        Activity search = FromStart.next(book);
        EditText keyword = search.findViewById(R.id.layer_search_et);
        keyword.setText(" ");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        FromStart.idle();
        assertEquals(search.getString(R.string.search_keyword_not_empty), ShadowToast.getTextOfLatestToast());
        keyword.setText(name.split(" ")[0]);
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue("the search finds " + name, FromStart.until(() -> shows(search, name)));
        Activity card = ContactScreensFromStartTest.tapRow(search, name);
        assertTrue(FromStart.until(() -> shows(card, name)
                && org.robolectric.util.ReflectionHelpers.<Boolean>getField(card, "contacterLoaded")
                && org.robolectric.util.ReflectionHelpers.getField(card, "contacter") != null)); // its star takes a tap once loaded and bound
        // the search's Cancel, a word beside its box, closes it
        TextView cancel = search.findViewById(R.id.layer_search_cancel);
        assertTrue("the search shows its Cancel", cancel.isShown() && cancel.getWidth() > 0);
        cancel.performClick();
        assertTrue(search.isFinishing());
        return card;
    }

    /** Taps the list's row that shows the text, scrolled to as a user would; fails when no row of the list shows it on the screen. */
    public static void tapShownRow(ListView list, String text) throws Exception {
        View[] row = { null };
        assertTrue(text + "'s row is seen whole in the list", FromStart.until(() -> {
            for (int p = 0; row[0] == null && p < list.getCount(); p++) {
                list.setSelection(p);
                FromStart.idle();
                View shown = FromStart.withText(list, text);
                while (shown != null && shown.getParent() != list) {
                    shown = (View) shown.getParent();
                }
                row[0] = shown != null && shown.getHeight() > 0 && shown.getBottom() <= list.getHeight() ? shown : null;
            }
            return row[0] != null;
        }));
        View shown = row[0];
        int at = list.getPositionForView(shown);
        list.performItemClick(shown, at, list.getItemIdAtPosition(at));
        FromStart.idle();
    }

    /** Once the picker's strip shows the people picked (a row's pick is added in the background), taps its confirm button, which shows its word. */
    public static void tapConfirm(Activity picker, String... picked) throws Exception {
        View strip = picker.findViewById(R.id.common_select_bar);
        assertTrue("the strip shows " + Arrays.toString(picked), FromStart.until(() -> Arrays.stream(picked).allMatch(name -> FromStart.withText(strip, name) != null)));
        TextView confirm = picker.findViewById(R.id.confirm_btn);
        assertTrue("the confirm button is seen", confirm.isShown() && confirm.getWidth() > 0 && confirm.getText().length() > 0);
        confirm.performClick();
    }

    @Test
    public void starsFromCardsShowInTheTabAtOnceAndANewChatStartsWithThem() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        Activity book = FromStart.openTab(main, -2);
        ListView people = ((PullToRefreshListView) book.findViewById(R.id.addressbook_contacter_list_view)).getRefreshableView();
        assertTrue(FromStart.until(() -> FromStart.withText(people, "Bob Li") != null && people.getHeight() > 0));
        assertTrue("Bob is under his letter", FromStart.until(() -> {
            for (int p = 0; p < people.getAdapter().getCount(); p++) {
                View row = people.getAdapter().getView(p, null, people);
                if (FromStart.withText(row, "Bob Li") != null) {
                    return "B".equals(((TextView) row.findViewById(R.id.swipe_item_head_tv)).getText().toString());
                }
            }
            return false;
        }));
        Activity carol = cardFromSearch(book, "Carol Wang");
        carol.findViewById(R.id.start_contacter).performClick();
        Activity dave = cardFromSearch(book, "Dave Zhou");
        dave.findViewById(R.id.start_contacter).performClick();
        assertTrue("both stars show in the tab", FromStart.until(() -> shows(book, "Carol Wang") && shows(book, "Dave Zhou")));

        Dialog before = ShadowDialog.getLatestDialog();
        carol.findViewById(R.id.start_contacter).performClick();
        FromStart.withText(FromStart.dialogAfter(before).getWindow().getDecorView(), carol.getString(R.string.close_star_contacter)).performClick();
        assertTrue("and Carol unstarred leaves it", FromStart.until(() -> !shows(book, "Carol Wang") && shows(book, "Dave Zhou")));

        // the tab's new chat: Dave picked by his row, Bob with the group R&D team, confirmed in the organization: a group of the three
        book.findViewById(R.id.common_option_btn).performClick();
        Activity picker = FromStart.next(book);
        ListView list = picker.findViewById(R.id.addressbook_contacter_select_list_view);
        tapShownRow(list, "Dave Zhou");
        View strip = picker.findViewById(R.id.common_select_bar);
        assertTrue("the strip shows Dave", FromStart.until(() -> FromStart.withText(strip, "Dave Zhou") != null));
        // the picker's groups (the stored ones, which the sign-in stores a few seconds after it): a group's row,
        // its check box at its end, is picked by a tap, with its members
        assertTrue("the sign-in has stored the groups", FromStart.until(() -> DiscussionManager.getInstance().getDiscussion(3001) != null));
        picker.findViewById(R.id.multi_chat_area).performClick();
        Activity groupPicker = FromStart.next(picker);
        assertTrue(FromStart.until(() -> shows(groupPicker, "R&D team")));
        ListView groups = groupPicker.findViewById(R.id.addressbook_select_discussion_list_view);
        tapShownRow(groups, "R&D team");
        assertTrue("the group's row shows it picked", FromStart.until(() -> ((CheckBox) groups.findViewById(R.id.check_ck)).isChecked()));
        assertTrue("Bob is picked with the group", FromStart.until(() -> SelectedDataStore.getInstance().getDisplayItems().stream()
                .anyMatch(o -> o instanceof Contacter && ((Contacter) o).contacterId == 1002)));
        // the organization, opened from the picker, confirms the two by its worded Confirm
        picker.findViewById(R.id.org_tree_area).performClick();
        Activity org = FromStart.next(picker);
        TextView confirm = org.findViewById(R.id.confirm_btn);
        assertTrue("the organization's Confirm is seen", FromStart.until(() -> confirm.isShown() && confirm.getWidth() > 0 && confirm.isEnabled()));
        confirm.performClick();
        assertTrue(FromStart.until(() -> shadowOf(org).peekNextStartedActivity() != null));
        Intent chat = shadowOf(org).getNextStartedActivity();
        int groupId = ((JID) chat.getSerializableExtra("extra_chat_tojid")).userID;
        Set<Integer> members = new HashSet<>();
        for (MemberInfo m : ((Discussion) DiscussionManager.getInstance().refreshDiscussion(groupId, 0).body).members) {
            members.add(m.userId);
        }
        assertEquals(new HashSet<>(Arrays.asList(1001, 1002, 1004)), members);
        // the notice of its making is filed in the group's own conversation: one row
        List<Long> rows = new ArrayList<>();
        assertTrue("the group's conversation is listed", FromStart.until(() -> {
            rows.clear();
            for (Object s : (List<?>) SessionMgr.getInstance().getSessionListFromLocal(0L, 0L, 20).body) {
                if ((((SessionInfo) s).getChatSessionId() & 0xffffffffL) == groupId) {
                    rows.add(((SessionInfo) s).getChatSessionId());
                }
            }
            return !rows.isEmpty();
        }));
        assertEquals(Arrays.asList(chat.getLongExtra("extra_session_id", 0)), rows);
    }
}
