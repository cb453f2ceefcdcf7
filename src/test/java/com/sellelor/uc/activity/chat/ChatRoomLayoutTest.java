package com.sellelor.uc.activity.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.db.DBHelper;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.settings.AppBootstrap;
import com.sellelor.uc.biz.settings.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The chat room opened for a peer shows its message list and, below it on the screen, the text field. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomLayoutTest {

    @After
    public void tearDown() {
        DBHelper.recycle();
    }

    @Test
    public void theMessageListTakesTheRoomAboveTheInputBar() {
        UserInfo me = new UserInfo();
        me.contacterId = 7;
        me.siteId = 1;
        me.name = "Me";
        MyApplication.getInstance().setUser(me);
        DBHelper.recycle();
        AppBootstrap.initDb("uc.db", 71, R.raw.uc);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChatSessionHelper.startSingleChat(from, 42, "Peer", 0, 1, null);
        Intent open = shadowOf(from).getNextStartedActivity();
        open.setClass(from, ChatRoomActivity.class);
        ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, open).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        View list = room.findViewById(R.id.chat_room_list_view);
        View input = room.findViewById(R.id.chat_text_tv);
        int screen = room.getWindow().getDecorView().getHeight();
        int[] at = new int[2];
        input.getLocationInWindow(at);
        assertTrue("the list has room: " + list.getHeight() + " of " + screen, list.getHeight() > screen / 2);
        assertTrue("the text field is on the screen", input.getHeight() > 0 && at[1] + input.getHeight() <= screen);
    }
}
