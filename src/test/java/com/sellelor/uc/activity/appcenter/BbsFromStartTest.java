package com.sellelor.uc.activity.appcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.common.WebViewUi;
import com.sellelor.uc.activity.contact.AddressBookActivity;
import com.sellelor.uc.activity.contact.IBroadActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StandIns;
import uc.Bbs;

/** The BBS boards from the program's start: a board's feeds, a feed's page, a comment posted on it, a search. */
@RunWith(RobolectricTestRunner.class)
public class BbsFromStartTest {

    @After
    public void stopStandIns() {
        StandIns.stop();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        while (type.getSuperclass() != null && java.util.Arrays.stream(type.getDeclaredFields()).noneMatch(f -> f.getName().equals(name))) {
            type = type.getSuperclass(); // a screen that extends another keeps its fields there
        }
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /** Main screen -> the contacts tab (with the intent the main screen gives it) -> the boards. */
    static IBroadActivity boards(Activity main) throws Exception {
        List<Integer> ids = field(main, "tabIds");
        Intent[] intents = field(main, "tabIntents");
        AddressBookActivity contacts = Robolectric.buildActivity(AddressBookActivity.class, intents[ids.indexOf(-2)]).setup().get();
        FromStart.idle();
        contacts.findViewById(R.id.ibroadcast_rl).performClick();
        return (IBroadActivity) FromStart.next(contacts);
    }

    private static int commentsAtServer() throws Exception {
        return Bbs.posted().size();
    }

    private static JSONObject lastComment() throws Exception {
        List<JSONObject> all = Bbs.posted();
        return all.get(all.size() - 1);
    }

    @Test
    public void aBoardsFeedIsCommentedAndFoundBySearchAndAnEmptyCommentIsNotSent() throws Exception {
        IBroadActivity boards = boards(FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD));
        ListView list = field(boards, "listView");
        android.widget.BaseAdapter shown = field(boards, "adapter");
        assertTrue(FromStart.until(() -> shown.getCount() == 3));
        list.performItemClick(null, list.getHeaderViewsCount(), 0); // Company News
        Activity feeds = FromStart.next(boards);
        android.widget.BaseAdapter feedsShown = field(feeds, "adapter");
        assertTrue(FromStart.until(() -> feedsShown.getCount() == 2));

        // the newest feed: its page in the web screen, then its comments
        ListView feedList = feeds.findViewById(R.id.bbs_msg_listview);
        android.view.View row = feedsShown.getView(0, null, feedList);
        row.performClick();
        Activity page = FromStart.next(feeds);
        assertEquals(WebViewUi.class, page.getClass());
        page.findViewById(R.id.uc_appinfo_comment_btn).performClick();
        Activity comments = FromStart.next(page);
        EditText text = comments.findViewById(R.id.chat_text_tv);
        text.setText("   ");
        comments.findViewById(R.id.common_send_btn).performClick(); // empty: not sent
        text.setText("Which floor is IT on?");
        comments.findViewById(R.id.common_send_btn).performClick();
        assertTrue(FromStart.until(() -> commentsAtServer() == 1));
        JSONObject kept = lastComment();
        assertEquals("Which floor is IT on?", kept.getString("content"));
        assertEquals(1001, kept.getInt("user_id"));

        // the board's feeds searched by a word of one of them
        feeds.findViewById(R.id.bbs_msg_list_bbs_tv).performClick();
        Activity feedList2 = FromStart.next(feeds);
        feedList2.findViewById(R.id.common_search_bar).performClick();
        Activity search = FromStart.next(feedList2);
        EditText key = search.findViewById(R.id.layer_search_et);
        key.setText("canteen");
        key.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        android.widget.BaseAdapter found = field(search, "adapter");
        assertTrue(FromStart.until(() -> found.getCount() == 1));
    }
}
