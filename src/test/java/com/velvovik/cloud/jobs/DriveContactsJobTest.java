package com.velvovik.cloud.jobs;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.FromStart;
import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.CreateDialogActivity;
import com.velvovik.cloud.activitys.MainActivity2;
import com.velvovik.cloud.activitys.MemberDetailActivity;
import com.velvovik.cloud.activitys.SearchActivity;
import com.velvovik.cloud.activitys.StartActivity;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.MemberData;
import com.viewpagerindicator.TabPageIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;
import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-alone drive's contacts and dialogs, from its main screen: the contacts tab lists the
 * enterprise's people the server gives and, on its second page, the enterprise with its
 * libraries; the dialogs tab's search finds colleagues at the server (a blank keyword asks
 * nothing; past three hits a row offers more) and opens one's card, and its new dialog offers the
 * user's enterprise.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveContactsJobTest {

    private DriveRun run;

    @Before
    public void setUp() {
        run = new DriveRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private MainActivity2 openMain() throws Exception {
        run.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        StartActivity entry = Robolectric.buildActivity(StartActivity.class).setup().get();
        MainActivity2 main = DriveRun.next(entry, MainActivity2.class);
        FromStart.startServices();
        DriveRun.waitFor(() -> main.findViewById(R.id.pager) != null);
        return main;
    }

    @Test
    public void theContactsTabListsThePeopleAndTheEnterprise() throws Exception {
        MainActivity2 main = openMain();
        ((TabPageIndicator) main.findViewById(R.id.indicator)).getChildAt(2).performClick();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());

        android.view.View contacts = MainActivity2.getFragmentAt(2).getView();
        DriveRun.waitFor(() -> names(contacts).size() == 4);
        assertTrue(names(contacts).containsAll(Arrays.asList("Alice Chen", "Bob Li", "Carol Wang", "Dave Zhou")));
        assertTrue(!contacts.findViewById(R.id.empty).isShown()); // "no members" goes with its empty view
        // nor does the tab say it is loading: the enterprise page beside the list loads once it is opened
        assertTrue(DriveRun.all(contacts, TextView.class).stream().noneMatch(t -> t.isShown() && t.getText().toString().equals(main.getString(R.string.tip_is_loading))));

        // the second page: the enterprise and the libraries the user has in it
        ((TabPageIndicator) contacts.findViewById(R.id.indicator_top_text)).getChildAt(1).performClick();
        DriveRun.waitFor(() -> !libraries(contacts).isEmpty());
        assertTrue(libraries(contacts).containsAll(Arrays.asList("Alice Chen's files", "Sales Team", "Company Shared")));
    }

    @Test
    public void theDialogsTabSearchesColleaguesAndStartsADialogInTheEnterprise() throws Exception {
        MainActivity2 main = openMain();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        // no dialog yet: the list is read and says nothing more is loading
        assertEquals("", ((TextView) MainActivity2.getFragmentAt(0).getView().findViewById(R.id.empty)).getText().toString());

        MainActivity2.getFragmentAt(0).onOptionsItemSelected(new RoboMenuItem(R.id.btn_menu_search));
        SearchActivity search = DriveRun.next(main, SearchActivity.class);
        EditText keyword = (EditText) search.findViewById(R.id.search_stick_edit);
        keyword.setText("  ");
        FromStart.idle();
        assertEquals(search.getString(R.string.search_dialog_empty_description), text(search, R.id.yk_search_empty_view_text_tv));

        // everyone's address has an "e": three are shown and a row offers more
        keyword.setText("e");
        DriveRun.waitFor(() -> shown(search).contains(search.getString(R.string.search_more, search.getString(R.string.title_member))));
        assertEquals(3, rows(search).size());

        keyword.setText("li");
        DriveRun.waitFor(() -> shown(search).containsAll(Arrays.asList("Alice Chen", "Bob Li")));
        assertTrue(!shown(search).contains("Carol Wang"));
        for (android.view.View row : DriveRun.all(search.getWindow().getDecorView(), android.view.View.class)) {
            if (row.getTag() instanceof MemberData && "Bob Li".equals(((MemberData) row.getTag()).getName())) {
                row.performClick();
            }
        }
        MemberDetailActivity bob = DriveRun.next(search, MemberDetailActivity.class);
        assertTrue(shown(bob).containsAll(Arrays.asList("bob@example.com", "13800001002")));

        MainActivity2.getFragmentAt(0).onOptionsItemSelected(new RoboMenuItem(R.id.btn_menu_create_dialog));
        DriveRun.pickFromSheet(0);
        CreateDialogActivity create = DriveRun.next(main, CreateDialogActivity.class);
        assertEquals(100, create.getIntent().getIntExtra("ent_id", 0));
    }

    private static List<String> names(android.view.View root) {
        List<String> names = new ArrayList<>();
        for (ListView list : DriveRun.all(root, ListView.class)) {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof MemberData) {
                    names.add(((MemberData) adapter.getItem(i)).getName());
                }
            }
        }
        return names;
    }

    private static List<String> libraries(android.view.View root) {
        List<String> names = new ArrayList<>();
        for (PinnedHeaderListView list : DriveRun.all(root, PinnedHeaderListView.class)) {
            SectionedBaseAdapter adapter = list.getAdapter() instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) list.getAdapter() : null;
            for (int s = 0; adapter != null && s < adapter.getSectionCount(); s++) {
                for (int c = 0; c < adapter.getCountForSection(s); c++) {
                    names.add(((CompareMount) adapter.getItem(s, c)).getLibraryName());
                }
            }
        }
        return names;
    }

    private static List<MemberData> rows(android.app.Activity screen) {
        List<MemberData> rows = new ArrayList<>();
        for (android.view.View row : DriveRun.all(screen.getWindow().getDecorView(), android.view.View.class)) {
            if (row.getTag() instanceof MemberData) {
                rows.add((MemberData) row.getTag());
            }
        }
        return rows;
    }

    private static List<String> shown(android.app.Activity screen) {
        List<String> texts = new ArrayList<>();
        for (TextView text : DriveRun.all(screen.getWindow().getDecorView(), TextView.class)) {
            texts.add(text.getText().toString());
        }
        return texts;
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
