package com.sellelor.uc.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.R;
import com.sellelor.uc.SecondUser;
import com.sellelor.uc.adapter.ChatRoomAdapter;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.biz.emojis.CustomEmojiGridView;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/**
 * Job 18, stickers from the start: Alice adds Bob's two images to her stickers from the message
 * menu (the first once more by mistake: kept once), sends one from the chat's sticker tab (Bob
 * receives it), and deletes the other in the sticker manager she opens from that tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpressionsFromStartTest {
    private SecondUser bob;

    @Before
    public void newProcess() {
        FromStart.newChatProcess();
    }

    @After
    public void stop() {
        FromStart.stop(bob);
    }

    /** Bob uploads a one-colour picture and sends it to Alice as an image; its address. */
    private String sendImage(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        MediaContent image = new MediaContent();
        image.media_type = ChatMediaType.MediaTypeImage;
        image.media_down_url = bob.upload(color + ".png", png.toByteArray());
        image.media_filename = color + ".png";
        image.media_filesize = png.size();
        bob.send(Constants.chatNormalType, 1001, image);
        return image.media_down_url;
    }

    /** The sticker tab's page shown in the chat's panel, once it holds the setting cell and that many stickers. */
    private static CustomEmojiGridView stickers(View view, int count) throws Exception {
        CustomEmojiGridView[] found = new CustomEmojiGridView[1];
        assertTrue("the sticker tab shows " + count, FromStart.until(() -> (found[0] = find(view)) != null && found[0].data.size() == count + 1));
        return found[0];
    }

    private static CustomEmojiGridView find(View view) {
        if (view instanceof CustomEmojiGridView && view.isShown() && ((CustomEmojiGridView) view).getAdapter() != null) {
            return (CustomEmojiGridView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CustomEmojiGridView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void stickersAreAddedSentFromTheChatAndDeletedInTheManagerOpenedThere() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        String red = sendImage(0xFFFF0000), blue = sendImage(0xFF0000FF);
        ChatRoomActivity room = ChatFromStartTest.openChat(main, "").get();
        ChatRoomAdapter rows = (ChatRoomAdapter) ((ListView) room.findViewById(R.id.chat_room_list_view)).getAdapter();
        assertTrue(FromStart.until(() -> rows.getCount() >= 2 && rows.getItem(0).isImage() && rows.getItem(1).isImage()));

        String crash = room.getString(R.string.base_crash_note);
        assertFalse("no crash toast", ShadowToast.showedToast(crash));

        // each image added from its menu; the first once more by mistake (the server keeps it once, no toast)
        String added = room.getString(R.string.common_contact_adding_success_msg);
        for (int i = 0; i < 3; i++) {
            ShadowToast.reset();
            assertTrue(MessageMenuFromStartTest.tapMenu(room, rows.getItem(i % 2), R.string.msg_save_emoji_menu_title));
            if (i < 2) {
                assertTrue(FromStart.until(() -> added.equals(ShadowToast.getTextOfLatestToast())));
            }
        }

        // the sticker tab: one sent, Bob receives it
        room.findViewById(R.id.chat_smiley_btn).performClick();
        FromStart.idle();
        room.findViewById(R.id.custom_emoji_ly).performClick();
        CustomEmojiGridView tab = stickers(room.getWindow().getDecorView(), 2);
        String sent = tab.data.get(1).url;
        tab.performItemClick(null, 1, 1);
        assertNotNull("Bob receives the sticker", bob.await(m -> m.getContent() instanceof MediaContent
                && sent.equals(((MediaContent) m.getContent()).media_down_url) && m.from.userID == 1001, 15000));

        // the manager, from the tab's setting cell: the other one deleted
        tab.performItemClick(null, 0, 0);
        Activity manager = FromStart.next(room);
        GridView grid = manager.findViewById(R.id.gridview);
        assertTrue(FromStart.until(() -> grid.getAdapter().getCount() == 2));
        manager.findViewById(R.id.common_option_tv).performClick(); // edit
        int other = sent.equals(red) ? 1 : 0;
        grid.performItemClick(null, other, other);
        manager.findViewById(R.id.delete_tv).performClick();
        assertTrue(FromStart.until(() -> grid.getAdapter().getCount() == 1));
        manager.finish();
        shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivityForResult().intent, shadowOf(manager).getResultCode(), null);
        assertEquals(sent, stickers(room.getWindow().getDecorView(), 1).data.get(1).url);
        assertTrue(sent.equals(red) || sent.equals(blue));
        assertFalse("no crash toast", ShadowToast.showedToast(crash));
    }
}
