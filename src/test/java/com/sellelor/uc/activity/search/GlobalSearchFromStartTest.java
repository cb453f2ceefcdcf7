package com.sellelor.uc.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.R;
import com.sellelor.uc.SecondUser;
import com.sellelor.uc.activity.common.WebViewUi;
import com.sellelor.uc.activity.conf.ConferenceMsgActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/**
 * Global search from the start: the session list's search shows every colleague and every message it finds (up to its three a kind),
 * and a group, a conference and a BBS post, each of which opens; an empty keyword is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchFromStartTest {
    private SecondUser bob;

    @After
    public void stop() {
        FromStart.stop(bob);
    }

    @Test
    public void showsEveryColleagueAndEveryMessageItFindsAndOpensAGroupAConferenceAndAPost() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        bob.sendText(1001, "the budget review is at three");
        bob.sendText(1001, "the budget is sent");

        Activity search = Robolectric.buildActivity(SearchActivity.class, new Intent(main, SearchActivity.class)
                .putExtra("extra_search_from", new SearchFromSession())).setup().visible().get();
        EditText keyword = search.findViewById(R.id.layer_search_et);
        ListView results = search.findViewById(R.id.addressbook_contacter_search_list_view);

        keyword.setText("   ");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        FromStart.idle();
        assertEquals(search.getString(R.string.search_keyword_not_empty), ShadowToast.getTextOfLatestToast());

        keyword.setText("example.com");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue("three colleagues are found by their address", FromStart.until(() -> FromStart.withText(results, "Bob Li") != null
                && FromStart.withText(results, "Carol Wang") != null && FromStart.withText(results, "Dave Zhou") != null));

        keyword.setText("budget");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue("both of Bob's messages are found by a word of them", FromStart.until(() -> shows(results, "the budget review is at three")
                && shows(results, "the budget is sent")));

        // Alice's group, the department and the board of that name; the tapped group opens its chat
        keyword.setText("r&d");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(FromStart.until(() -> FromStart.withText(results, "R&D team") != null && FromStart.withText(results, "R&D Corner") != null));
        assertEquals("R&D team", tap(search, results, "R&D team").getStringExtra("extra_session_title"));

        keyword.setText("kick");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(FromStart.until(() -> FromStart.withText(results, "Kick-off") != null));
        assertEquals(ConferenceMsgActivity.class.getName(), tap(search, results, "Kick-off").getComponent().getClassName());

        keyword.setText("canteen");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(FromStart.until(() -> FromStart.withText(results, "New canteen menu") != null));
        Intent post = tap(search, results, "New canteen menu");
        assertEquals(WebViewUi.class.getName(), post.getComponent().getClassName());
        assertTrue(post.getStringExtra("extra_detail_content"), post.getStringExtra("extra_detail_content").startsWith(FromStart.uc().url() + "/bbsapp/bbs/page?id="));
    }

    /** Taps the found row that shows the text; returns the screen it asks for. */
    private static Intent tap(Activity search, View results, String text) {
        View row = FromStart.withText(results, text);
        while (!(row.getParent() instanceof ListView) || row.getParent() == results) {
            row = (View) row.getParent();
        }
        ListView kind = (ListView) row.getParent();
        kind.performItemClick(row, kind.getPositionForView(row), 0);
        FromStart.idle();
        return shadowOf(search).getNextStartedActivity();
    }

    /** Whether a shown row's text holds the text. */
    private static boolean shows(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
