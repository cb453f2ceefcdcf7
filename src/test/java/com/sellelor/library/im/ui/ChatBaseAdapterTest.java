package com.sellelor.library.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.library.im.ImResources;
import com.sellelor.library.im.config.ChatUIConfig;
import com.sellelor.library.im.data.AtData;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.TextData;
import com.sellelor.library.im.data.VoiceData;
import com.sellelor.library.im.listener.ChatMsgCallback;
import com.sellelor.library.im.msgitem.BaseMsgHolder;
import com.sellelor.library.im.msgitem.TextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat list renders a text message in its row: the text, the resend button of an own message
 * that is not being sent, and the holder found again by the message's local id for send updates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatBaseAdapterTest {

    private static class Screen implements ChatMsgCallback {
        boolean sending;

        @Override public void showAt(AtData data) { }
        @Override public void deleteMsgs(long[] msgIds) { }
        @Override public boolean isMsgSending(BaseData msg) { return sending; }
        @Override public void resendMsg(BaseData msg) { }
        @Override public void cancelMsg(BaseData msg) { }
        @Override public void loadThumb(ImageView container, String url) { }
        @Override public void bindDuration(ImageView progressView, TextView text, long duration) { }
        @Override public void onVoicePlay(VoiceData data) { }
        @Override public void onVoiceStop(VoiceData data) { }
    }

    private static TextData ownUnsentText(String text) {
        TextData data = new TextData();
        data.localId = "local-1";
        data.isFromMe = true;
        data.msgState = 0;
        data.timestamp = 1700000000000L;
        data.msgContent = text;
        return data;
    }

    @Test
    public void ownUnsentTextShowsItsTextAndTheResendButton() {
        ChatBaseAdapter adapter = new ChatBaseAdapter(RuntimeEnvironment.getApplication());
        adapter.setUiConfig(new ChatUIConfig());
        Screen screen = new Screen();
        adapter.setShowListener(screen);
        List<BaseData> list = new ArrayList<>();
        list.add(ownUnsentText("hello there"));
        adapter.setDataSet(list);

        View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));

        TextView text = (TextView) row.findViewById(ImResources.id.chat_text_tv);
        assertEquals("hello there", text.getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(ImResources.id.chat_resend_btn).getVisibility());
        BaseMsgHolder holder = adapter.getViewHolder("local-1");
        assertTrue(holder instanceof TextHolder);
        assertSame(holder, row.getTag());
    }

    @Test
    public void sendEndWithErrorShowsResendAndSuccessHidesIt() {
        ChatBaseAdapter adapter = new ChatBaseAdapter(RuntimeEnvironment.getApplication());
        adapter.setUiConfig(new ChatUIConfig());
        Screen screen = new Screen();
        screen.sending = true;
        adapter.setShowListener(screen);
        List<BaseData> list = new ArrayList<>();
        list.add(ownUnsentText("x"));
        adapter.setDataSet(list);
        View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        View resend = row.findViewById(ImResources.id.chat_resend_btn);
        assertEquals(View.GONE, resend.getVisibility());

        adapter.getViewHolder("local-1").onSendEnd(5);
        assertEquals(View.VISIBLE, resend.getVisibility());
        adapter.getViewHolder("local-1").onSendEnd(0);
        assertEquals(View.GONE, resend.getVisibility());
    }

    @Test
    public void messagesWithTheSameTimeKeepTheirOrder() {
        ChatBaseAdapter adapter = new ChatBaseAdapter(RuntimeEnvironment.getApplication());
        TextData first = ownUnsentText("first");
        TextData second = ownUnsentText("second");
        second.localId = "local-2";
        List<BaseData> list = new ArrayList<>();
        list.add(first);
        list.add(second);
        adapter.setDataSet(list);

        assertSame(first, adapter.getItem(0));
        assertSame(second, adapter.getItem(1));
    }
}
