package com.sellelor.uc.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.external.swipe.listview.SwipeMenuListView;
import com.sellelor.uc.FromStart;
import com.sellelor.uc.R;
import com.sellelor.uc.SecondUser;
import com.sellelor.uc.activity.groupsend.GroupMsgEditActivity;
import com.sellelor.uc.activity.groupsend.GroupMsgListActivity;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromGroupSendMsg;
import com.sellelor.uc.activity.select.SelectedDataStore;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.mq.UcacClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandIns;

/**
 * Group send from the start: on the group-send list Alice picks Bob and Dave in the contact picker
 * (its group-send purpose; Carol, picked too, she takes off in the list of the picked), writes one
 * text and sends it; each gets it in his chat with her and her list shows it. An empty text is not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSendFromStartTest {
    private final List<SecondUser> others = new ArrayList<>();

    @After
    public void stop() {
        for (SecondUser user : others) {
            user.close();
        }
        SelectedDataStore.getInstance().clearAll();
        UcacClient.releaseUCAC();
        StandIns.stop();
    }

    private static Contacter contacter(int id, String name) {
        Contacter c = new Contacter();
        c.contacterId = id;
        c.name = name;
        return c;
    }

    @Test
    public void oneTextReachesEachPickedPersonAndTheListShowsIt() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        SecondUser bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        SecondUser dave = SecondUser.signIn(FromStart.DAVE, FromStart.DAVE_PWD);
        others.add(bob);
        others.add(dave);

        Activity list = Robolectric.buildActivity(GroupMsgListActivity.class, new Intent(main, GroupMsgListActivity.class)).setup().get();
        FromStart.idle();
        FromStart.tap(list, "New group message");
        Intent pick = shadowOf(list).getNextStartedActivity();
        assertTrue(pick.getSerializableExtra("extra_select_from") instanceof SelectFromGroupSendMsg);
        SelectContacterActivity picker = Robolectric.buildActivity(SelectContacterActivity.class, pick).setup().get();
        FromStart.idle();
        for (Contacter c : new Contacter[] { contacter(1002, "Bob Li"), contacter(1003, "Carol Wang"), contacter(1004, "Dave Zhou") }) {
            SelectedDataStore.getInstance().addSelected(c);
            SelectedDataStore.getInstance().addDisplay(c);
        }
        // Carol is taken off again in the list of the picked, by her row's remove control as seen and its Delete
        picker.findViewById(R.id.selected_rl).performClick();
        Activity picked = FromStart.next(picker);
        SwipeMenuListView rows = picked.findViewById(R.id.selected_list_view);
        assertTrue(FromStart.until(() -> FromStart.withText(rows, "Carol Wang") != null));
        View carol = rows.getChildAt(rows.getPositionForView(FromStart.withText(rows, "Carol Wang")) - rows.getFirstVisiblePosition());
        View remove = carol.findViewById(R.id.contacter_delete_btn_area);
        assertTrue("her remove control is seen", remove.isShown() && remove.getWidth() > 0 && remove.getHeight() > 0);
        remove.performClick();
        FromStart.idle();
        ((ViewGroup) ((ViewGroup) carol).getChildAt(0)).getChildAt(0).performClick();
        assertTrue("she is off the list", FromStart.until(() -> FromStart.withText(rows, "Carol Wang") == null));
        picked.finish();
        picker.findViewById(R.id.confirm_btn).performClick();
        Activity edit = FromStart.next(picker);
        assertEquals(GroupMsgEditActivity.class, edit.getClass());
        assertEquals(edit.getString(R.string.uc_group_msg_edit_contacter_hint_plurals, 2),
                ((TextView) edit.findViewById(R.id.uc_group_send_edit_contacter_tv)).getText().toString());

        EditText input = edit.findViewById(R.id.chat_text_tv);
        input.setText("  ");
        edit.findViewById(R.id.common_send_btn).performClick();
        FromStart.idle();
        assertEquals("an empty text is not sent", "  ", input.getText().toString());

        input.setText("Team lunch at noon");
        edit.findViewById(R.id.common_send_btn).performClick();
        for (SecondUser to : others) {
            Message got = to.await(m -> ChatFromStartTest.isText(m, "Team lunch at noon"), 60000);
            assertNotNull(to.info.contacterId + " gets the text", got);
            assertEquals(1001, got.from.userID);
        }
        assertNull("the empty text went nowhere", bob.await(m -> ChatFromStartTest.isText(m, "  "), 300));
        Activity back = FromStart.next(edit);
        assertEquals(edit.getString(R.string.common_sendok_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(GroupMsgListActivity.class, back.getClass());
        assertTrue("the list shows what was sent", FromStart.until(() -> shows(back, "Team lunch at noon")));
    }

    /** Whether a row of the screen's list shows the text. */
    private static boolean shows(Activity screen, String text) {
        ListView view = ((com.sellelor.external.pulltorefresh.library.PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
        for (int p = 0; p < view.getAdapter().getCount(); p++) {
            View row = view.getAdapter().getView(p, null, view);
            if (FromStart.withText(row, text) != null) {
                return true;
            }
        }
        return false;
    }
}
