package com.sellelor.uc.activity.appcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.Pictures;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.common.WebViewUi;
import com.sellelor.uc.activity.contact.AddressBookActivity;
import com.sellelor.uc.activity.contact.IBroadActivity;
import com.sellelor.uc.activity.contact.SideBar;
import com.sellelor.uc.activity.login.PasswordFromStartTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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

    /** Main screen -> the contacts tab -> its Forum row (the site allows the forum; on a short screen the list swiped up to it), tapped -> the boards. */
    static IBroadActivity boards(Activity main) throws Exception {
        Activity contacts = FromStart.openTab(main, -2);
        assertEquals(AddressBookActivity.class, contacts.getClass());
        String forum = contacts.getString(R.string.uc_bbs_title);
        View root = contacts.getWindow().getDecorView(), list = FromStart.withText(root, forum);
        while (!(list instanceof ListView)) {
            list = (View) list.getParent();
        }
        for (int i = 0; i < 3 && FromStart.withText(root, forum).isShown() && !wholly(root, forum); i++) {
            FromStart.swipeUp(root, list);
        }
        FromStart.tap(contacts, forum);
        return (IBroadActivity) FromStart.next(contacts);
    }

    /** A finger on the view, shown with a size on the screen. */
    static void tap(Activity screen, View view) {
        assertTrue("the view shows on the screen", BbsTasksFromStartTest.shown(view));
        FromStart.touch(screen.getWindow().getDecorView(), view, false);
    }

    /** The page of faces that shows in the smiley panel, its cells laid out; null while there is none. */
    private static android.widget.GridView faces(View view) {
        if (view instanceof android.widget.GridView && view.isShown() && ((ViewGroup) view).getChildCount() > 0) {
            return (android.widget.GridView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.GridView found = faces(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }


    /** The board's screen once its posts show: its name stands in the top bar over its posts, each a row on the screen; the first post's row. */
    private static View firstPostRow(Activity board, String name, int posts) throws Exception {
        android.widget.BaseAdapter shown = field(board, "adapter");
        assertTrue(FromStart.until(() -> shown.getCount() == posts));
        FromStart.idle();
        ListView rows = board.findViewById(R.id.bbs_msg_listview);
        TextView title = board.findViewById(R.id.tv_title);
        View row = rows.getChildAt(rows.getHeaderViewsCount());
        int[] titleAt = new int[2], rowAt = new int[2];
        title.getLocationInWindow(titleAt);
        row.getLocationInWindow(rowAt);
        assertEquals(name, title.getText().toString());
        assertTrue("the board's name stands over its posts", title.isShown() && titleAt[1] + title.getHeight() <= rowAt[1]);
        assertEquals(posts, rows.getChildCount() - rows.getHeaderViewsCount());
        Pictures.save(board, "bbs-board-" + name.replaceAll("\\W", ""));
        return row;
    }

    /** Whether the view showing the text is on the screen whole. */
    private static boolean wholly(View root, String text) {
        View shown = FromStart.withText(root, text);
        Rect seen = new Rect();
        return shown != null && shown.getGlobalVisibleRect(seen) && seen.height() == shown.getHeight();
    }

    /** The list's row that shows the text. */
    private static View rowOf(ListView list, String text) {
        View row = FromStart.withText(list, text);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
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

        // the newest feed: its page in the web screen, then its comments
        firstPostRow(feeds, "Company News", 2).performClick();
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
        text.setText("Is the canteen open?");
        comments.findViewById(R.id.common_send_btn).performClick();
        assertTrue(FromStart.until(() -> commentsAtServer() == 2));
        View thread = comments.findViewById(R.id.uc_bbscmt_list_lv);
        assertTrue("both comments show over the field", FromStart.until(() -> wholly(thread, "Which floor is IT on?") && wholly(thread, "Is the canteen open?")));
        assertFalse("no panel is open", comments.findViewById(R.id.chat_media_panel).isShown());
        Pictures.save(comments, "bbs-comments");

        // the first comment, tapped where it shows: its menu's Reply opens the reply screen, whose field takes the screen's width; a reply typed there is sent under it
        long first = Bbs.posted().get(0).getLong("id");
        tap(comments, FromStart.withText(thread, "Which floor is IT on?"));
        FromStart.withText(shadowOf(comments.getApplication()).getLatestPopupWindow().getContentView(), comments.getString(R.string.uc_bbs_comment_menu_respond_title)).performClick();
        Activity reply = FromStart.next(comments);
        assertEquals(BBSCommentRespondActivity.class, reply.getClass());
        EditText answer = PasswordFromStartTest.withHint(reply.getWindow().getDecorView(), "Write a reply");
        assertTrue("the field that asks for the reply takes the screen's width", BbsTasksFromStartTest.shown(answer) && answer.getWidth() > reply.getWindow().getDecorView().getWidth() / 2);
        tap(reply, answer);
        answer.setText("On the 5th floor.");
        // the smiley button opens the panel with its faces; one tapped where it shows goes after the words
        tap(reply, reply.findViewById(R.id.chat_smiley_btn));
        View panel = reply.findViewById(R.id.chat_smiley_panel);
        assertTrue("the smiley panel shows its faces", FromStart.until(() -> faces(panel) != null));
        tap(reply, faces(panel).getChildAt(0));
        assertTrue("a face follows the words", answer.getText().length() > "On the 5th floor.".length());
        answer.setText("On the 5th floor.");
        FromStart.tap(reply, reply.getString(R.string.common_send_btn_title));
        assertTrue(FromStart.until(() -> commentsAtServer() == 3));
        assertEquals("On the 5th floor.", lastComment().getString("content"));
        assertEquals(first, lastComment().getLong("root_id"));
        // back on the comments (the reply screen's result handed back), the reply's row shows its words to the right of its portrait
        assertTrue(FromStart.until(reply::isFinishing));
        shadowOf(comments).receiveResult(reply.getIntent(), shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        assertTrue("the reply shows", FromStart.until(() -> wholly(thread, "On the 5th floor.")));
        View replied = FromStart.withText(thread, "On the 5th floor."), portrait = rowOf((ListView) thread, "On the 5th floor.").findViewById(R.id.common_portrait_iv);
        int[] repliedAt = new int[2], portraitAt = new int[2];
        replied.getLocationInWindow(repliedAt);
        portrait.getLocationInWindow(portraitAt);
        assertTrue("the reply's words stand beside its portrait, to its right", BbsTasksFromStartTest.shown(portrait)
                && repliedAt[0] >= portraitAt[0] + portrait.getWidth() && repliedAt[1] < portraitAt[1] + portrait.getHeight());

        // My tasks, tapped by its word in the board's top bar: the plain board has no task, so it lists none and says so
        View myTasks = FromStart.withText(feeds.getWindow().getDecorView(), feeds.getString(R.string.uc_bbs_task_my_task));
        assertTrue("My tasks shows", myTasks != null && myTasks.isShown() && myTasks.getWidth() > 0);
        ((View) myTasks.getParent()).performClick();
        Activity tasks = FromStart.next(feeds);
        assertEquals(BBSMyTaskListActivity.class, tasks.getClass());
        android.widget.BaseAdapter taskRows = field(tasks, "adapter");
        assertTrue("no task", FromStart.until(() -> tasks.getString(R.string.uc_no_more_bbs_msg).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertEquals(0, taskRows.getCount());

        // the task board Field Tasks lists its tasks, a row shown with a height; its search bar finds one by a word of it
        tasks.finish();
        feeds.finish();
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0); // Field Tasks, a task board: it opens as its My tasks
        Activity fieldTasks = FromStart.next(boards);
        android.widget.BaseAdapter fieldRows = field(fieldTasks, "adapter");
        assertTrue(FromStart.until(() -> fieldRows.getCount() == 6));
        FromStart.idle();
        ListView taskList = fieldTasks.findViewById(R.id.bbs_msg_listview);
        // the row holds the post's words in its page view, given its height (Robolectric's page view takes no frame of its own: its measure is read)
        assertTrue("a row shows the post's words with a height", FromStart.until(() -> {
            for (int i = taskList.getHeaderViewsCount(); i < taskList.getChildCount(); i++) {
                android.webkit.WebView words = taskList.getChildAt(i).findViewById(R.id.webview);
                if (shadowOf(words).getLastLoadDataWithBaseURL() != null && shadowOf(words).getLastLoadDataWithBaseURL().data.contains("Check in at the shop.")) {
                    return BbsTasksFromStartTest.shown(taskList.getChildAt(i)) && words.isShown() && words.getMeasuredHeight() > 0;
                }
            }
            return false;
        }));
        tap(fieldTasks, fieldTasks.findViewById(R.id.common_search_bar)); // the bar takes the finger, not its field
        Activity search = FromStart.next(fieldTasks);
        EditText key = search.findViewById(R.id.layer_search_et);
        key.setText("check-in");
        key.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        android.widget.BaseAdapter found = field(search, "adapter");
        assertTrue(FromStart.until(() -> found.getCount() == 1));

        // left by its Cancel, then opened again (as the bar opened it), searched and left by Cancel before the answer comes: the late answer finds the screen gone, and the app goes on
        search.findViewById(R.id.layer_search_cancel).performClick();
        org.robolectric.android.controller.ActivityController<BBSSearchActivity> again =
                org.robolectric.Robolectric.buildActivity(BBSSearchActivity.class, search.getIntent()).setup();
        EditText word = again.get().findViewById(R.id.layer_search_et);
        word.setText("check-in");
        word.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        again.get().findViewById(R.id.layer_search_cancel).performClick();
        assertTrue(again.get().isFinishing());
        again.pause().stop().destroy();
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        assertTrue("the search is answered", FromStart.until(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()));
        FromStart.idle();
    }

    /** On a short screen, where the last board is below the fold. */
    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void theBoardsStandUnderTheirLettersAndTheLetterBarFindsOneWhosePostOpens() throws Exception {
        IBroadActivity boards = boards(FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD));
        ListView list = field(boards, "listView");
        android.widget.BaseAdapter shown = field(boards, "adapter");
        assertTrue(FromStart.until(() -> shown.getCount() == 3));
        FromStart.idle();
        TextView letter = rowOf(list, "Company News").findViewById(R.id.tv_letter);
        assertTrue("Company News stands under C", letter.isShown() && letter.getText().toString().equals("C"));
        assertFalse(wholly(list, "R&D Corner"));

        // the filter, tapped by its word in the top bar: tasks alone, then all again
        ((View) FromStart.withText(boards.getWindow().getDecorView(), "Filter").getParent()).performClick();
        View choices = shadowOf(boards.getApplication()).getLatestPopupWindow().getContentView();
        FromStart.withText(choices, "Task").performClick();
        assertEquals(1, shown.getCount());
        ((View) FromStart.withText(boards.getWindow().getDecorView(), "Task").getParent()).performClick();
        choices = shadowOf(boards.getApplication()).getLatestPopupWindow().getContentView();
        FromStart.withText(choices, "Filter").performClick();
        FromStart.idle();
        assertEquals(3, shown.getCount());

        View bar = boards.findViewById(R.id.sideBar);
        float y = bar.getHeight() * (java.util.Arrays.asList(SideBar.LETTERS).indexOf("R") + 0.5f) / SideBar.LETTERS.length;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        assertTrue("the letter bar's R brings R&D Corner", FromStart.until(() -> wholly(list, "R&D Corner")));
        letter = rowOf(list, "R&D Corner").findViewById(R.id.tv_letter);
        assertTrue("R&D Corner stands under R", letter.isShown() && letter.getText().toString().equals("R"));
        Pictures.save(boards, "bbs-boards-letter-R");

        View row = rowOf(list, "R&D Corner");
        list.performItemClick(row, list.getPositionForView(row), 0);
        Activity board = FromStart.next(boards);
        firstPostRow(board, "R&D Corner", 1).performClick();
        assertEquals(WebViewUi.class, FromStart.next(board).getClass());
    }
}
