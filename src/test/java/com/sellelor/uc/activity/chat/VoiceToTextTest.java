package com.sellelor.uc.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.widget.ListView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.adapter.ChatRoomAdapter;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.db.DBHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.AppBootstrap;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.ChatMessageId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.MediaContent;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/**
 * A received voice message turns into text: its menu's "to text" runs the app's conversion (the
 * voice file decoded to 8 kHz PCM and written to the recognizer), and the text holds most of the
 * spoken words. The message is a known English sentence spoken by espeak-ng.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceToTextTest {
    private static final String SENTENCE = "please send me the report before the meeting tomorrow";
    private static final int ME = 7;
    private static final int PEER = 42;

    @After
    public void tearDown() {
        DBHelper.recycle();
    }

    private static int run(String... command) throws Exception {
        try {
            return new ProcessBuilder(command).inheritIO().start().waitFor();
        } catch (java.io.IOException missing) {
            return -1;
        }
    }

    @Test
    public void receivedVoiceMessageTurnsIntoText() throws Exception {
        File dir = Files.createTempDirectory("voice").toFile();
        File wav = new File(dir, "spoken.wav");
        File pcm = new File(dir, "spoken.pcm");
        Assume.assumeTrue("espeak-ng speaks the sentence", run("espeak-ng", "-v", "en-us+klatt2", "-s", "140", "-w",
                wav.getPath(), SENTENCE) == 0);
        Assume.assumeTrue("ffmpeg makes its 8 kHz samples", run("ffmpeg", "-nostdin", "-loglevel", "error", "-i",
                wav.getPath(), "-ar", "8000", "-ac", "1", "-f", "s16le", pcm.getPath()) == 0);
        // The received voice file. Robolectric's media classes decode no AMR (and Debian's ffmpeg
        // encodes none), so the extractor is told the file's one audio track with the 8 kHz samples
        // the platform's AMR decoder gives, which its pass-through decoder hands on.
        File voice = new File(dir, "received.amr");
        Files.copy(wav.toPath(), voice.toPath());
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 8000, 1);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(voice.getPath()), format, Files.readAllBytes(pcm.toPath()));

        UserInfo me = new UserInfo();
        me.contacterId = ME;
        me.siteId = 1;
        me.name = "Me";
        me.account = "me";
        MyApplication.getInstance().setUser(me);
        DBHelper.recycle();
        AppBootstrap.initDb("uc.db", 71, R.raw.uc);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class)
                .putExtra("extra_session_id", Message.makeKey(Constants.chatNormalType, PEER))
                .putExtra("extra_session_title", "Peer")
                .putExtra("extra_chat_tojid", new JID(PEER, 1, 0));
        ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ChatRoomAdapter rows = (ChatRoomAdapter) ((ListView) room.findViewById(R.id.chat_room_list_view)).getAdapter();

        MediaContent content = new MediaContent();
        content.media_type = ChatMediaType.MediaTypeAudio;
        content.media_duration = 4;
        content.media_down_url = voice.getPath();
        Message received = new Message();
        received.id = 1;
        received.seq = 1001;
        received.timestamp = 1700000000000L;
        received.appId = (short) AppId.AppChat.getValue();
        received.protocolType = (byte) ChatMessageType.NormalChat.getValue();
        received.protocolId = (short) ChatMessageId.MediaContent.getValue();
        received.from = new JID(PEER, 1, 0);
        received.to = new JID(ME, 1, 0);
        received.content = content;
        received.state = 4;
        rows.add(received);

        // long press on the voice message, then its "to text" entry
        room.chatController.onContentLongClick(received);
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView entries = (ListView) menu.findViewById(R.id.msg_menu_list);
        int toText = -1;
        for (int p = 0; p < entries.getAdapter().getCount(); p++) {
            if (entries.getAdapter().getItemId(p) == R.string.msg_voice_to_txt) {
                toText = p;
            }
        }
        entries.getAdapter().getView(toText, null, entries).findViewById(R.id.menu_item_btn).performClick();

        for (int i = 0; i < 1200 && received.voiceToTextStatus != 2 && received.voiceToTextStatus != 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, received.voiceToTextStatus);
        Set<String> said = new HashSet<String>(Arrays.asList(SENTENCE.split(" ")));
        Set<String> heard = new HashSet<String>(Arrays.asList(received.voiceText.trim().split("\\s+")));
        heard.retainAll(said);
        assertTrue("heard \"" + received.voiceText + "\"", heard.size() * 2 > said.size());
    }
}
