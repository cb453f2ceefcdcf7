package com.sellelor.uc.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.R;
import com.sellelor.uc.SecondUser;
import com.sellelor.uc.activity.search.SearchActivity;
import com.sellelor.uc.activity.search.SearchFromSpecifiedMsg;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Job 6, from the start: Alice searches her chat with Bob for a word; the hit opens the chat's history at it, its texts shown. */
@RunWith(RobolectricTestRunner.class)
public class SearchInChatFromStartTest {
    private SecondUser bob;

    @Before
    public void newProcess() {
        FromStart.newChatProcess();
    }

    @After
    public void stop() {
        FromStart.stop(bob);
    }

    @Test
    public void aHitOpensTheHistoryAtIt() throws Exception {
        FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        bob.sendText(1001, "budget review on friday");
        bob.sendText(1001, "and lunch after it");

        // the chat options' "search the chat" row opens the search for this chat
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("extra_search_from", new SearchFromSpecifiedMsg(1002, -1))).setup().visible().get();
        EditText keyword = search.findViewById(R.id.layer_search_et);
        keyword.setText("budget");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = search.findViewById(R.id.addressbook_contacter_search_list_view);
        assertTrue("one hit", FromStart.until(() -> hit(results) != null));
        SearchFromSpecifiedMsg from = (SearchFromSpecifiedMsg) search.getIntent().getSerializableExtra("extra_search_from");
        from.setKeyword("budget");
        from.onItemClick(search, hit(results));
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(ChatHistoryActivity.class.getName(), open.getComponent().getClassName());
        ChatHistoryActivity history = Robolectric.buildActivity(ChatHistoryActivity.class, open).setup().visible().get();
        ListView rows = history.findViewById(R.id.chat_room_list_view);
        assertTrue("the history shows the hit and what follows", FromStart.until(() -> texts(rows).contains("budget review on friday")
                && texts(rows).contains("and lunch after it")));
    }

    private static SessionInfo hit(ListView list) {
        ListAdapter adapter = list.getAdapter();
        for (int p = 0; adapter != null && p < adapter.getCount(); p++) {
            if (adapter.getItem(p) instanceof SessionInfo) {
                return (SessionInfo) adapter.getItem(p);
            }
        }
        return null;
    }

    private static java.util.List<String> texts(ListView list) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int p = 0; adapter != null && p < adapter.getCount(); p++) {
            if (adapter.getItem(p) instanceof Message) {
                TextView text = adapter.getView(p, null, list).findViewById(R.id.chat_msg_content_tv);
                if (text != null) {
                    texts.add(text.getText().toString());
                }
            }
        }
        return texts;
    }
}
