package com.sellelor.uc.activity.select;

import static com.sellelor.uc.activity.contact.ContactsFromStartTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.contact.ContactsFromStartTest;
import com.sellelor.uc.activity.search.SearchActivity;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.biz.contact.MemberInfo;
import com.sellelor.uc.thrift.JID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import standin.StandIns;

/** Tags from the start: the contacts tab's new chat, the picker's tag screen, a city's people picked by its tag and a group chat started with them; its department tab left while a query runs; the picker's search for a colleague. */
@RunWith(RobolectricTestRunner.class)
public class TagsFromStartTest {

    @After
    public void stopStandIns() {
        StandIns.stop();
    }

    @Test
    public void aTagValuePicksThePeopleHavingIt() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        Activity book = FromStart.openTab(main, -2);
        book.findViewById(R.id.common_option_btn).performClick();
        Activity picker = FromStart.next(book);
        assertEquals(SelectContacterActivity.class, picker.getClass());
        picker.findViewById(R.id.high_level_rl).performClick();
        Activity tags = FromStart.next(picker);
        assertEquals(HighLevelActivity.class, tags.getClass());

        // the server's tags as tabs, the first tab's values to tick
        assertTrue(FromStart.until(() -> shows(tags, "City") && shows(tags, "Shanghai") && shows(tags, "Beijing")));
        View confirm = FromStart.withText(tags.getWindow().getDecorView(), tags.getString(R.string.base_confirm_btn_title));
        assertTrue("confirm is seen", confirm != null && confirm.isShown() && confirm.getWidth() > 0);
        assertTrue("nothing picked yet", !confirm.isEnabled());
        View row = FromStart.withText(tags.getWindow().getDecorView(), "Beijing"), name = row;
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView values = (ListView) row.getParent();
        View box = row.findViewById(R.id.checkbox);
        assertTrue("the value's box stands beside its name", box.isShown() && box.getBottom() > name.getTop() && box.getRight() <= name.getLeft());
        int at = values.getPositionForView(row);
        values.performItemClick(row, at, values.getItemIdAtPosition(at));

        // the people with the tag value come from the server: Bob and Dave are in Beijing
        assertTrue(FromStart.until(() -> SelectedDataStore.getInstance().getContacters() != null && confirm.isEnabled()));
        Set<Integer> picked = new HashSet<>();
        for (Contacter c : SelectedDataStore.getInstance().getContacters()) {
            picked.add(c.contacterId);
        }
        assertEquals(new HashSet<>(Arrays.asList(1002, 1004)), picked);
        // the count of the picked, as seen, opens the list of them
        View count = tags.findViewById(R.id.selected_rl);
        assertTrue("the count is seen", count.isShown() && count.getWidth() > 0 && count.getHeight() > 0);
        count.performClick();
        assertEquals(SelectedListActivity.class.getName(), shadowOf(tags).getNextStartedActivity().getComponent().getClassName());

        // confirmed, the chat starts in a new group of Alice and the people with the tag
        confirm.performClick();
        assertTrue(FromStart.until(() -> shadowOf(tags).peekNextStartedActivity() != null));
        int groupId = ((JID) shadowOf(tags).getNextStartedActivity().getSerializableExtra("extra_chat_tojid")).userID;
        ReturnMessage info = DiscussionManager.getInstance().refreshDiscussion(groupId, 0);
        Set<Integer> members = new HashSet<>();
        for (MemberInfo m : ((Discussion) info.body).members) {
            members.add(m.userId);
        }
        assertEquals(new HashSet<>(Arrays.asList(1001, 1002, 1004)), members);
    }

    @Test
    public void leavingTheDepartmentTabWhileItsQueryRunsIsNoCrash() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        Activity book = FromStart.openTab(main, -2);
        book.findViewById(R.id.common_option_btn).performClick();
        Activity picker = FromStart.next(book);
        picker.findViewById(R.id.high_level_rl).performClick();
        assertTrue(FromStart.until(() -> shadowOf(picker).peekNextStartedActivity() != null));
        ActivityController<HighLevelActivity> tags = Robolectric.buildActivity(HighLevelActivity.class, shadowOf(picker).getNextStartedActivity()).setup();
        assertTrue(FromStart.until(() -> shows(tags.get(), "City")));

        // the department tab, as the screen adds it for a site's department tag (the seed has none)
        DepartmentTagFragment departments = new DepartmentTagFragment();
        Bundle args = new Bundle();
        args.putInt("extra_filter_type", 0);
        departments.setArguments(args);
        departments.setItems(new java.util.ArrayList<>());
        tags.get().getFragmentManager().beginTransaction().add(R.id.container, departments).commitNow();
        assertTrue(FromStart.until(() -> FromStart.withText(departments.getView(), "Sales") != null));

        // Sales is tapped, and the screen left before its query answers
        View row = FromStart.withText(departments.getView(), "Sales");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int at = list.getPositionForView(row);
        list.performItemClick(row, at, list.getItemIdAtPosition(at));
        tags.pause().stop().destroy();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            FromStart.idle();
        }
        assertTrue(!departments.isAdded());
    }

    @Test
    public void thePickersSearchOffersTheServerSearchAndFindsAColleague() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        Activity book = FromStart.openTab(main, -2);
        book.findViewById(R.id.common_option_btn).performClick();
        Activity picker = FromStart.next(book);
        assertEquals(SelectContacterActivity.class, picker.getClass());
        picker.findViewById(R.id.common_search_btn).performClick();
        Activity search = FromStart.next(picker);
        assertEquals(SearchActivity.class, search.getClass());

        // a typed name offers the row that searches the server for it, and that row finds Bob
        EditText keyword = search.findViewById(R.id.layer_search_et);
        keyword.setText("bob");
        FromStart.tap(search, "\"bob\"");
        ListView results = search.findViewById(R.id.addressbook_contacter_search_list_view);
        assertTrue("Bob is found", FromStart.until(() -> FromStart.withText(results, "Bob Li") != null));

        // tapped, he goes back to the picker
        FromStart.tap(search, "Bob Li");
        assertTrue(search.isFinishing());
        Contacter bob = (Contacter) shadowOf(search).getResultIntent().getParcelableArrayListExtra("extra_return_contacter").get(0);
        assertEquals(1002, bob.contacterId);
    }
}
