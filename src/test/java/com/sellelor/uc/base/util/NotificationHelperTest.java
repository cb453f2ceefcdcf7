package com.sellelor.uc.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sellelor.uc.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * New messages share one notification that opens the chat and counts a session's unread messages
 * from the second one on; clearing it starts the count again. An ongoing meeting has its own
 * notification that reopens the room.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    @Test
    public void messagesShareOneCountedNotification() {
        Context context = MyApplication.getInstance();
        ShadowNotificationManager manager = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        Intent open = new Intent("com.sellelor.uc.action.chat");

        NotificationHelper.showMessageNotification(5L, null, "Ann", "hello", "Ann: hello", open, false, false);
        Notification first = manager.getNotification(1);
        assertNotNull(first);
        assertEquals(0, first.number);
        assertNotNull(first.contentIntent);

        NotificationHelper.showMessageNotification(5L, null, "Ann", "again", "Ann: again", open, false, false);
        assertEquals(2, manager.getNotification(1).number);

        NotificationHelper.cancelNotification(1);
        assertEquals(0, manager.size());
        NotificationHelper.showMessageNotification(5L, null, "Ann", "new day", "Ann: new day", open, false, false);
        assertEquals(0, manager.getNotification(1).number);
    }

    @Test
    public void ongoingMeetingReopensTheRoom() {
        Context context = MyApplication.getInstance();
        ShadowNotificationManager manager = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        NotificationHelper.showOngoingNotification("Weekly sync", "in progress", "Weekly sync", new Intent("x"));
        Notification ongoing = manager.getNotification(4);
        assertNotNull(ongoing);
        assertNotNull(ongoing.contentIntent);
    }
}
