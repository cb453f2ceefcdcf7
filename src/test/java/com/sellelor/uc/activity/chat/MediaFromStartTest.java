package com.sellelor.uc.activity.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.ListView;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.R;
import com.sellelor.uc.SecondUser;
import com.sellelor.uc.activity.msgmgr.DocReviewActivity;
import com.sellelor.uc.adapter.ChatRoomAdapter;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.util.VoiceUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.DocumentContent;
import com.sellelor.uc.thrift.EmojiContent;
import com.sellelor.uc.thrift.MediaContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import pl.droidsonroids.gif.GifDrawable;


/**
 * Job 4, from the start: Bob's image, voice and file reach Alice's chat through the file server; she
 * views the image (downloaded), a received voice offers "to text" and plays on a tap, the file opens its
 * review; the photo she shoots reaches Bob, whose download holds its bytes; so does her recorded voice,
 * with its size (a press too short sends nothing), which plays on a tap too. Bob's meeting recording reads its length,
 * opens its page on a tap on its bubble and, held, offers to play it.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaFromStartTest {
    private SecondUser bob;

    @Before
    public void newProcess() {
        FromStart.newChatProcess();
    }

    @After
    public void stop() {
        FromStart.stop(bob);
    }

    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static MediaContent media(ChatMediaType type, String url, String name, int size) {
        MediaContent content = new MediaContent();
        content.media_type = type;
        content.media_down_url = url;
        content.media_filename = name;
        content.media_filesize = size;
        content.media_duration = type == ChatMediaType.MediaTypeAudio ? 3 : 0;
        return content;
    }

    /** The chat panel's shoot entry on a device with a camera and its storage, the camera allowed: its menu's list. */
    static ListView shootMenu(ChatRoomActivity room) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 100000, 50000, 50000);
        GridView panel = room.findViewById(R.id.gridView);
        panel.performItemClick(null, 2, 2);
        FromStart.allowPermissions(room);
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_menu_list);
    }

    @Test
    public void bobsImageVoiceAndFileReachAliceAndHerPhotoReachesBob() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        byte[] image = png(Color.RED);
        byte[] voice = new byte[] { '#', '!', 'A', 'M', 'R', '\n', 0x3c, 0x48, 0x77, 0x44 };
        byte[] file = "quarterly figures\n".getBytes("UTF-8");
        String imageUrl = bob.upload("red.png", image);
        bob.send(Constants.chatNormalType, 1001, media(ChatMediaType.MediaTypeImage, imageUrl, "red.png", image.length));
        String voiceUrl = bob.upload("hello.amr", voice);
        bob.send(Constants.chatNormalType, 1001, media(ChatMediaType.MediaTypeAudio, voiceUrl, "hello.amr", voice.length));
        DocumentContent doc = new DocumentContent(1002, "figures.txt", bob.upload("figures.txt", file));
        doc.setSize(file.length);
        bob.send(Constants.chatNormalType, 1001, doc);
        MediaContent record = media(ChatMediaType.MediaTypeMeetingRecord, "https://live.example/demo/records/kickoff?id=7",
                "Kick-off recording.mp4", 0);
        record.setMedia_duration(95);
        bob.send(Constants.chatNormalType, 1001, record);

        org.robolectric.android.controller.ActivityController<ChatRoomActivity> chat = ChatFromStartTest.openChat(main, "");
        ChatRoomActivity room = chat.get();
        ChatRoomAdapter rows = (ChatRoomAdapter) ((ListView) room.findViewById(R.id.chat_room_list_view)).getAdapter();
        assertTrue("the four show in the chat", FromStart.until(() -> rows.getCount() >= 4));
        Message imageRow = null, voiceRow = null, docRow = null, recordRow = null;
        for (int p = 0; p < rows.getCount(); p++) {
            Message m = rows.getItem(p);
            assertNotNull(rows.getView(p, null, null));
            if (m.isImage()) {
                imageRow = m;
            } else if (m.isAudio()) {
                voiceRow = m;
            } else if (m.getContent() instanceof DocumentContent) {
                docRow = m;
            } else if (m.getContent() instanceof MediaContent) {
                recordRow = m;
            }
        }
        assertNotNull("the image row", imageRow);
        assertNotNull("the voice row", voiceRow);
        assertNotNull("the file row", docRow);
        assertNotNull("the recording's row", recordRow);

        // the image, tapped where the chat draws it, opens in the viewer, which downloads it from the file server
        tapBubble(room, imageRow, false);
        Intent view = shadowOf(room).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), view.getComponent().getClassName());
        Robolectric.buildActivity(ViewImageActivity.class, view).setup().visible();
        File gallery = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery");
        assertTrue("the viewer downloads the image", FromStart.until(() -> {
            for (File f : gallery.listFiles() == null ? new File[0] : gallery.listFiles()) {
                if (java.util.Arrays.equals(image, Files.readAllBytes(f.toPath()))) {
                    return true;
                }
            }
            return false;
        }));

        // a received voice offers to turn into text
        room.chatController.onContentLongClick(voiceRow);
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_menu_list);
        boolean toText = false;
        for (int p = 0; p < menu.getAdapter().getCount(); p++) {
            toText |= menu.getAdapter().getItemId(p) == R.string.msg_voice_to_txt;
        }
        assertTrue("the voice's menu offers to text", toText);
        ShadowDialog.getLatestDialog().dismiss();

        // a tap on its bubble plays it, downloaded from the file server
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        ShadowMediaPlayer.setCreateListener((made, shadow) -> player[0] = made);
        File heard = new File(VoiceUtil.getVoiceLocalPath(voiceUrl));
        tapVoice(room, voiceRow);
        assertTrue("Bob's voice plays", FromStart.until(() -> player[0] != null && player[0].isPlaying()
                && DataSource.toDataSource(room, Uri.fromFile(heard)).equals(shadowOf(player[0]).getDataSource())));
        assertArrayEquals(voice, Files.readAllBytes(heard.toPath()));

        // the file opens its review
        room.chatController.onContentClick(null, docRow);
        Intent review = shadowOf(room).getNextStartedActivity();
        assertEquals(DocReviewActivity.class.getName(), review.getComponent().getClassName());

        // the recording's row reads its length; tapped where the chat draws it, it opens its page, whose web view
        // is seen; held, its menu offers to play it
        tapBubble(room, recordRow, false);
        View length = FromStart.withText(room.getWindow().getDecorView(), "Recording length: 01:35");
        assertTrue("the recording's length reads", length != null && length.isShown() && length.getWidth() > 0);
        Intent recording = shadowOf(room).getNextStartedActivity();
        assertEquals(com.sellelor.uc.activity.msgmgr.MeetingRecordActivity.class.getName(), recording.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(com.sellelor.uc.activity.msgmgr.MeetingRecordActivity.class, recording).setup().visible().get();
        View web = page.findViewById(R.id.meeting_record_webview);
        // the size its layout gives it (Robolectric's web view sets no frame of its own)
        assertTrue("the recording's page is seen", FromStart.until(() -> web.isShown() && web.getMeasuredWidth() > 0 && web.getMeasuredHeight() > 0));
        tapBubble(room, recordRow, true);
        ListView held = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_menu_list);
        boolean play = false;
        for (int p = 0; p < held.getAdapter().getCount(); p++) {
            play |= held.getAdapter().getItemId(p) == R.string.msg_play_menu_title;
        }
        assertTrue("the recording's menu offers to play it", play);
        ShadowDialog.getLatestDialog().dismiss();

        // Alice shoots a photo and sends it
        ListView items = shootMenu(room);
        assertEquals(R.string.chatmedia_shoot_photo, items.getAdapter().getItemId(0));
        items.getAdapter().getView(0, null, items).findViewById(R.id.menu_item_btn).performClick();
        Intent camera = shadowOf(room).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        byte[] photo = png(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(room.mediaPanel.getCurShootFileName())) {
            out.write(photo);
        }
        shadowOf(room).receiveResult(camera, Activity.RESULT_OK, null);
        Intent preview = shadowOf(room).getNextStartedActivity();
        assertEquals(ShootImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        ShootImagePreviewActivity previewing = Robolectric.buildActivity(ShootImagePreviewActivity.class, preview).setup().get();
        assertTrue("the preview offers Retake", FromStart.until(() -> FromStart.withText(previewing.getWindow().getDecorView(), "Retake") != null
                && FromStart.withText(previewing.getWindow().getDecorView(), "Retake").isShown()));
        FromStart.tap(previewing, "Send");
        assertTrue("the preview hands the photo back", FromStart.until(previewing::isFinishing));
        shadowOf(room).receiveResult(preview, shadowOf(previewing).getResultCode(), shadowOf(previewing).getResultIntent());
        FromStart.idle(); // the room sends it 300 ms later
        Message got = bob.await(m -> m.isImage() && m.from.userID == 1001, 60000);
        assertNotNull("Bob receives the photo", got);
        String url = ((MediaContent) got.getContent()).media_down_url;
        Bitmap received = android.graphics.BitmapFactory.decodeByteArray(bob.download(url), 0, bob.download(url).length);
        assertNotNull("its download is the picture", received);

        // Alice holds the voice panel's button: a first press asks for the microphone; a press under a
        // second is too short and sends nothing; held longer, the recording (what the microphone gives,
        // which the platform's recorder here does not write) reaches Bob with its size
        View voip = room.findViewById(R.id.chat_voip_btn);
        assertTrue("the voice switch is seen", voip.isShown() && voip.getWidth() > 0 && voip.getHeight() > 0);
        voip.performClick();
        FromStart.idle();
        press(room, 0);
        FromStart.allowPermissions(room);
        press(room, 0);
        assertEquals(room.getString(R.string.chat_voice_tooshort_msg), ShadowToast.getTextOfLatestToast());
        Thread.sleep(1100); // a new press only a second after the last
        byte[] said = { '#', '!', 'A', 'M', 'R', '\n', 0x3c, 0x55, 0x66, 0x77, 0x11, 0x22 };
        press(room, 1100, said);
        Message spoken = bob.await(m -> m.isAudio() && m.from.userID == 1001, 60000);
        assertNotNull("Bob receives her voice", spoken);
        assertEquals("with its size", said.length, ((MediaContent) spoken.getContent()).media_filesize);

        // a tap on her voice's bubble plays it in place of Bob's
        Message mine = null;
        for (int p = 0; p < rows.getCount(); p++) {
            mine = rows.getItem(p).isAudio() && rows.getItem(p).from.userID == 1001 ? rows.getItem(p) : mine;
        }
        tapVoice(room, mine);
        String source = ((MediaContent) mine.getContent()).media_down_url;
        DataSource hers = DataSource.toDataSource(room, Uri.fromFile(new File(source.startsWith("/") ? source : VoiceUtil.getVoiceLocalPath(source))));
        assertTrue("her voice plays", FromStart.until(() -> player[0].isPlaying() && hers.equals(shadowOf(player[0]).getDataSource())));
        // she leaves the chat: the voice stops, and its bubble's progress with it
        chat.pause();
        assertFalse("the voice stops", player[0].isPlaying());
    }

    /** Taps the voice row's bubble, as the chat shows it. */
    private static void tapVoice(ChatRoomActivity room, Message voice) throws Exception {
        tapBubble(room, voice, false);
    }

    /** A finger on the message's bubble where the chat draws it (shown, with a size, on screen); held, a long press. */
    static void tapBubble(ChatRoomActivity room, Message msg, boolean hold) throws Exception {
        ListView list = room.findViewById(R.id.chat_room_list_view);
        int at = ((ChatRoomAdapter) list.getAdapter()).getPosition(msg);
        list.setSelection(at);
        FromStart.idle();
        View bubble = list.getChildAt(at - list.getFirstVisiblePosition()).findViewById(R.id.chat_msg_content_area);
        assertTrue("the message's bubble is seen", bubble.isShown() && bubble.getWidth() > 0 && bubble.getHeight() > 0
                && bubble.getGlobalVisibleRect(new android.graphics.Rect()));
        FromStart.touch(room.getWindow().getDecorView(), bubble, hold);
    }

    /** Holds the voice panel's button for ms, the microphone giving the bytes (when given) into the recording. */
    private static void press(ChatRoomActivity room, long ms, byte[]... said) throws Exception {
        View talk = room.findViewById(R.id.record_btn_bg_iv);
        int[] at = new int[2];
        talk.getLocationInWindow(at);
        View window = room.getWindow().getDecorView();
        assertTrue("the hold-to-talk button is seen", talk.isShown() && talk.getWidth() > 0 && talk.getHeight() > 0
                && at[1] >= 0 && at[1] + talk.getHeight() <= window.getHeight());
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (byte[] bytes : said) {
            Files.write(new File((String) ReflectionHelpers.getField(room.findViewById(R.id.chat_record_wave_view), "mFileName")).toPath(), bytes);
        }
        Thread.sleep(ms);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** The colour at the middle of what a row's image view shows. */
    private static int middle(View row) {
        Drawable shown = ((ImageView) row.findViewById(R.id.chat_msg_content_iv)).getDrawable();
        Bitmap bitmap = Bitmap.createBitmap(shown.getIntrinsicWidth(), shown.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        shown.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        shown.draw(new Canvas(bitmap));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Bob's GIF image (its thumbnail the GIF itself, as other clients send it) and dynamic emoji, and the
     * emoji Alice sends from the smiley panel, draw the GIF's first frame in her chat; an image named .gif
     * that is not a GIF shows as a still picture.
     */
    @Test
    public void gifRowsDrawTheFirstFrame() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        byte[] gif = RuntimeEnvironment.getApplication().getAssets().open("dyemoji/quiffguy/1.gif").readAllBytes(); // orange, then light orange
        MediaContent image = media(ChatMediaType.MediaTypeImage, bob.upload("laugh.gif", gif), "laugh.gif", gif.length);
        image.media_thumb = Base64.encodeToString(gif, Base64.NO_WRAP);
        bob.send(Constants.chatNormalType, 1001, image);
        EmojiContent emoji = new EmojiContent();
        emoji.setPackageId("quiffguy");
        emoji.setEmIndex(1);
        bob.send(Constants.chatNormalType, 1001, emoji);
        byte[] green = png(Color.GREEN);
        MediaContent notGif = media(ChatMediaType.MediaTypeImage, bob.upload("broken.gif", green), "broken.gif", green.length);
        notGif.media_thumb = Base64.encodeToString(green, Base64.NO_WRAP);
        bob.send(Constants.chatNormalType, 1001, notGif);

        ChatRoomActivity room = ChatFromStartTest.openChat(main, "").get();
        ListView list = room.findViewById(R.id.chat_room_list_view);
        assertTrue("the three show in the chat", FromStart.until(() -> list.getAdapter().getCount() >= 3));
        list.setSelection(0);
        com.sellelor.uc.Pictures.save(room, "gif-rows");
        // Alice sends the emoji from the dynamic emoji tab of the smiley panel
        room.findViewById(R.id.chat_smiley_btn).performClick();
        FromStart.idle();
        android.view.ViewGroup tabs = room.findViewById(R.id.dynamic_emoji_ly);
        tabs.getChildAt(0).performClick();
        FromStart.idle();
        android.view.ViewGroup pages = room.findViewById(R.id.common_view_pager);
        for (int p = 0; p < pages.getChildCount(); p++) {
            if (pages.getChildAt(p) instanceof com.sellelor.uc.biz.emojis.DyGridView && ((GridView) pages.getChildAt(p)).getAdapter() != null) {
                ((GridView) pages.getChildAt(p)).performItemClick(null, 0, 0);
            }
        }
        assertNotNull("Bob receives her emoji", bob.await(m -> m.getContent() instanceof EmojiContent && m.from.userID == 1001, 60000));
        assertTrue("her emoji shows", FromStart.until(() -> list.getAdapter().getCount() >= 4));
        int gifs = 0, stills = 0;
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            View row = list.getAdapter().getView(p, null, list);
            ImageView content = row.findViewById(R.id.chat_msg_content_iv);
            Drawable shown = content == null ? null : content.getDrawable();
            if (shown instanceof GifDrawable) {
                assertEquals(Color.rgb(255, 160, 0), middle(row));
                gifs++;
            } else if (shown != null && middle(row) == Color.GREEN) {
                stills++;
            }
        }
        assertEquals("the GIF image and the two emoji", 3, gifs);
        assertEquals("the .gif that is not a GIF", 1, stills);
    }
}
