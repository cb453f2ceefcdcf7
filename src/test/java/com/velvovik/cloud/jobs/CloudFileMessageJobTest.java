package com.velvovik.cloud.jobs;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sellelor.uc.FromStart;
import com.sellelor.uc.SecondUser;
import com.sellelor.uc.activity.chat.ChatFromStartTest;
import com.sellelor.uc.activity.chat.ChatMediaPanel;
import com.sellelor.uc.activity.chat.ChatRoomActivity;
import com.sellelor.uc.adapter.ChatRoomAdapter;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.CloudFileContent;
import com.velvovik.cloud.R;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A cloud-file message from the start: in her chat with Bob, Alice picks a file of her drive from the
 * chat panel's cloud entry; it reaches Bob as a cloud-file message naming its library and hash, and
 * shows in her chat.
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

        Message got = bob.await(m -> m.content instanceof CloudFileContent && m.from.userID == 1001, 20000);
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
}
