package com.velvovik.cloud.jobs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sellelor.uc.FromStart;
import com.sellelor.uc.SecondUser;
import com.sellelor.uc.activity.chat.ChatFromStartTest;
import com.sellelor.uc.activity.chat.ChatMediaPanel;
import com.sellelor.uc.activity.chat.ChatRoomActivity;
import com.sellelor.uc.adapter.ChatRoomAdapter;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.CloudFileContent;
import com.sellelor.uc.thrift.MediaContent;
import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.FileListActivity;
import com.velvovik.cloud.activitys.FolderActivity;
import com.velvovik.yunku.embed.activitys.LibraryListActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A cloud-file message from the start: in her chat with Bob, Alice picks a file of her drive from the
 * chat panel's cloud entry; it reaches Bob as a cloud-file message naming its library and hash, and
 * shows in her chat. Two pictures Bob sends her she saves to a folder of her drive, each from its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudFileMessageJobTest {

    private DriveRun run;
    private SecondUser bob;

    @Before
    public void setUp() {
        FromStart.newChatProcess();
        run = new DriveRun();
    }

    @After
    public void tearDown() {
        FromStart.stop(bob);
        run.stop();
    }

    @Test
    public void aDriveFilePickedInAChatReachesThePeer() throws Exception {
        LibraryListActivity tab = run.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        bob.sendText(1001, "send me the diagram");
        ChatRoomActivity room = ChatFromStartTest.openChat(tab, "send me the diagram").get();

        // the chat panel's cloud entry opens the drive's file picker
        GridView panel = room.findViewById(com.sellelor.uc.R.id.gridView);
        int cloud = -1;
        for (int p = 0; p < panel.getAdapter().getCount(); p++) {
            if (((ChatMediaPanel.ChatMediaItem) panel.getAdapter().getItem(p)).iconRes == com.sellelor.uc.R.drawable.app_panel_cloud) {
                cloud = p;
            }
        }
        assertTrue("the panel offers the drive", cloud >= 0);
        panel.performItemClick(null, cloud, cloud);
        Intent pick = shadowOf(room).getNextStartedActivity();
        assertEquals(FolderActivity.class.getName(), pick.getComponent().getClassName());
        FolderActivity picker = Robolectric.buildActivity(FolderActivity.class, pick).setup().get();
        DriveRun.tapItemWhenShown(picker, "Alice Chen's files");
        DriveRun.waitFor(() -> DriveRun.names(picker).contains("diagram.png"));
        DriveRun.tapRow(picker, "diagram.png", R.id.folder_item_add_btn);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        DriveRun.waitFor(picker::isFinishing);
        shadowOf(room).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        Message got = bob.await(m -> m.content instanceof CloudFileContent && m.from.userID == 1001, 60000);
        assertNotNull("Bob receives the cloud file", got);
        CloudFileContent file = (CloudFileContent) got.content;
        assertEquals("diagram.png", file.fileName);
        JSONObject where = new JSONObject(file.detailContent);
        assertEquals(DriveRun.file(picker, "diagram.png").getHash(), where.getString("hash"));
        ChatRoomAdapter rows = (ChatRoomAdapter) ((ListView) room.findViewById(com.sellelor.uc.R.id.chat_room_list_view)).getAdapter();
        DriveRun.waitFor(() -> {
            for (int p = 0; p < rows.getCount(); p++) {
                if (rows.getItem(p).content instanceof CloudFileContent) {
                    return rows.getView(p, null, null) != null;
                }
            }
            return false;
        });
    }

    @Test
    public void twoChatPicturesAreSavedToADriveFolder() throws Exception {
        LibraryListActivity tab = run.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        int[] sizes = new int[2];
        for (int i = 0; i < 2; i++) {
            Bitmap bitmap = Bitmap.createBitmap(8 + i, 8, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            MediaContent picture = new MediaContent(1002, ChatMediaType.MediaTypeImage, bob.upload("photo" + i + ".png", png.toByteArray()));
            picture.media_filename = "photo" + i + ".png";
            picture.media_filesize = sizes[i] = png.size();
            bob.send(Constants.chatNormalType, 1001, picture);
        }
        bob.sendText(1001, "two pictures for the drive");
        ChatRoomActivity room = ChatFromStartTest.openChat(tab, "two pictures for the drive").get();
        ChatRoomAdapter rows = (ChatRoomAdapter) ((ListView) room.findViewById(com.sellelor.uc.R.id.chat_room_list_view)).getAdapter();
        List<Message> pictures = new ArrayList<>();
        DriveRun.waitFor(() -> {
            pictures.clear();
            for (int p = 0; p < rows.getCount(); p++) {
                if (rows.getItem(p).isImage()) {
                    pictures.add(rows.getItem(p));
                }
            }
            return pictures.size() == 2;
        });

        // each picture's menu: Save to cloud, the folder Notes of her library, OK
        ListView chat = room.findViewById(com.sellelor.uc.R.id.chat_room_list_view);
        for (Message picture : pictures) {
            chat.setSelection(rows.getPosition(picture));
            FromStart.idle();
            chat.getChildAt(rows.getPosition(picture) - chat.getFirstVisiblePosition())
                    .findViewById(com.sellelor.uc.R.id.chat_msg_content_area).performLongClick();
            ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(com.sellelor.uc.R.id.msg_menu_list);
            for (int p = 0; p < menu.getAdapter().getCount(); p++) {
                if (menu.getAdapter().getItemId(p) == com.sellelor.uc.R.string.msg_savetocloud_menu_title) {
                    menu.getAdapter().getView(p, null, menu).findViewById(com.sellelor.uc.R.id.menu_item_btn).performClick();
                }
            }
            FolderActivity folder = DriveRun.next(room, FolderActivity.class);
            DriveRun.tapItemWhenShown(folder, "Alice Chen's files");
            DriveRun.waitFor(() -> DriveRun.names(folder).contains("Notes"));
            DriveRun.tapShownRow(folder, "Notes", R.id.folder_item_ll);
            TextView none = folder.findViewById(R.id.empty); // the folder holds no folder to go on into
            DriveRun.waitFor(() -> folder.getString(R.string.no_more_folder).equals(none.getText().toString()));
            folder.findViewById(R.id.folder_ok_btn).performClick();
            DriveRun.waitFor(folder::isFinishing);
        }

        // her library's folder lists them, as large as Bob sent them
        FileListActivity mine = DriveRun.openLibrary(tab, "Alice Chen's files");
        DriveRun.waitFor(() -> DriveRun.names(mine).contains("Notes"));
        DriveRun.tapRow(mine, "Notes");
        DriveRun.refreshUntil(mine, () -> DriveRun.names(mine).containsAll(Arrays.asList("photo0.png", "photo1.png")));
        assertEquals(sizes[1], DriveRun.file(mine, "photo1.png").getFileSize());
    }
}
