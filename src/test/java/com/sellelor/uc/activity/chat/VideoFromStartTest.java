package com.sellelor.uc.activity.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.library.im.media.VideoPreviewActivity;
import com.sellelor.uc.FromStart;
import com.sellelor.uc.R;
import com.sellelor.uc.SecondUser;
import com.sellelor.uc.adapter.ChatRoomAdapter;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.util.FileNameUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Job 4 (video), from the start: Bob's video reaches Alice's chat through the file server, its row
 * shows its length, and tapped it downloads and plays; the video Alice records in her chat goes up
 * to the file server and reaches Bob, whose download holds its bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoFromStartTest {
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
    public void bobsVideoPlaysForAliceAndHerRecordedVideoReachesBob() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        byte[] clip = "....ftypmp42 a short clip".getBytes("UTF-8");
        Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GREEN);
        MediaContent video = new MediaContent(0, ChatMediaType.MediaTypeVideo, bob.upload("clip.mp4", clip))
                .setMedia_filename("clip.mp4").setMedia_filesize(clip.length).setMedia_duration(75)
                .setMedia_thumb(ImageUtil.convertThumbToBase64Data(frame));
        bob.send(Constants.chatNormalType, 1001, video);

        ChatRoomActivity room = ChatFromStartTest.openChat(main, "").get();
        ChatRoomAdapter rows = (ChatRoomAdapter) ((ListView) room.findViewById(R.id.chat_room_list_view)).getAdapter();
        assertTrue("Bob's video shows in the chat", FromStart.until(() -> rows.getCount() >= 1 && rows.getItem(rows.getCount() - 1).isVideo()));
        Message videoRow = rows.getItem(rows.getCount() - 1);
        View row = rows.getView(rows.getCount() - 1, null, null);
        assertEquals("its row shows the length", "01:15", ((TextView) row.findViewById(R.id.chat_msg_length_tv)).getText().toString());

        // tapped, it downloads from the file server and plays
        String local = DirectoryManager.getVideoDir() + FileNameUtil.fromUrl(video.media_down_url) + ".mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(75000, 0));
        MediaFromStartTest.tapBubble(room, videoRow, false); // where the chat draws it
        Intent play = shadowOf(room).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().visible().get();
        assertTrue("the video downloads", FromStart.until(() -> new File(local).exists() && new File(local).length() == clip.length));
        assertArrayEquals(clip, Files.readAllBytes(new File(local).toPath()));
        assertTrue("it plays", FromStart.until(() -> player.findViewById(R.id.control_view).getVisibility() == View.VISIBLE));

        // Alice records a video: the panel's shoot item, its menu's video entry
        // the microphone is allowed (the video entry only checks it; the voice button asks for it)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        ListView items = MediaFromStartTest.shootMenu(room);
        assertEquals(R.string.chatmedia_video_capture_label, items.getAdapter().getItemId(1));
        items.getAdapter().getView(1, null, items).findViewById(R.id.menu_item_btn).performClick();
        Intent capture = shadowOf(room).getNextStartedActivity();
        assertEquals(VideoCaptureActivity.class.getName(), capture.getComponent().getClassName());
        VideoCaptureActivity recording = Robolectric.buildActivity(VideoCaptureActivity.class, capture).setup().visible().get();
        shown(recording.findViewById(R.id.shoot_button)).performClick();
        VideoRecorderView recorder = recording.findViewById(R.id.movieRecorderView);
        byte[] recorded = "....ftypmp42 Alice's recording".getBytes("UTF-8");
        try (FileOutputStream out = new FileOutputStream(recorder.getRecordFile())) { // what the camera records
            out.write(recorded);
        }
        assertTrue("the recording runs", FromStart.until(() -> recorder.getTimeCount() > 1));
        shown(recording.findViewById(R.id.video_stop_btn)).performClick();
        // the recorder's screen hands the file to the preview, which answers the chat (forwarded result)
        Activity preview = FromStart.next(recording);
        assertEquals(VideoPreviewActivity.class, preview.getClass());
        preview.findViewById(R.id.common_send_btn).performClick();
        assertTrue("the preview hands the video back", FromStart.until(preview::isFinishing));
        shadowOf(room).receiveResult(capture, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        FromStart.idle(); // the room sends it 300 ms later

        Message got = bob.await(m -> m.isVideo() && m.from.userID == 1001, 60000);
        assertNotNull("Bob receives Alice's video", got);
        assertArrayEquals("its download is the recording", recorded, bob.download(((MediaContent) got.getContent()).media_down_url));
    }

    /** The control, once it shows on the screen with a size (as a finger finds it). */
    private static View shown(View control) throws Exception {
        assertTrue("the control shows", FromStart.until(() -> control.isShown() && control.getWidth() > 0 && control.getHeight() > 0));
        return control;
    }
}
