/*
 * Shows chat history positioned on messages that mention the user, with a tips view listing the
 * mentions still to visit. loadFromIntent reads the pending list, the session and an optional
 * starting mention. locateAtMessage then loads history around each chosen mention, takes it off
 * the list and runs a task for it on the common thread pool. Tapping the list without dragging
 * closes the screen.
 */
package com.sellelor.uc.activity.chat;

import com.sellelor.uc.activity.OnTaskFinishListener;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.msgmgr.AtMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天室@页面
 */
public class ChatAtMessageActivity extends ChatHistoryActivity {
    private List<AtMessage> atMessages;
    private ChatRightTips tipsView;
    private RelativeLayout topBar;
    private ChatSession chatSession;
    private float touchDownY;
    private float touchUpY;

    @Override
    protected void initViews() {
        // tipsView is looked up here, so this must run before loadFromIntent uses it.
        super.initViews();

        tipsView = (ChatRightTips) findViewById(R.id.chat_at_message_tips);
        tipsView.setVisibility(View.VISIBLE);
        topBar = (RelativeLayout) findViewById(R.id.common_top_bar);
        topBar.setVisibility(View.GONE);
        tipsView.setClickTipsListener(new ChatRightTips.ClickTipsListener() {
            @Override
            public void onTipsClicked(AtMessage message) {
                locateAtMessage(message);
            }

            @Override
            public void onDeleteAll() {
                // Removes every pending mention of this session from the chat room's store, then
                // hides the tips and empties the local list.
                ChatRoomActivity.removeAtMessages(chatSession.sessionId, atMessages);
                tipsView.setVisibility(View.GONE);
                atMessages.clear();
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownY = event.getY();
                        break;

                    case MotionEvent.ACTION_UP:
                        touchUpY = event.getY();
                        // A touch that moves less than 20 pixels vertically counts as a tap: it
                        // closes the screen and consumes the event. Larger moves fall through so
                        // the list scrolls.
                        if (Math.abs(touchUpY - touchDownY) < 20) {
                            onBackPressed();
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected void loadFromIntent() {
        // "extra_at_message" is optional: without it, the first pending mention is taken from the
        // list. With neither, the tips are hidden and nothing loads.
        Intent intent = getIntent();

        atMessages = (List<AtMessage>) intent.getSerializableExtra("extra_at_message_list");
        chatSession = (ChatSession) intent.getSerializableExtra("extra_chat_session");
        AtMessage atMessage = (AtMessage) intent.getSerializableExtra("extra_at_message");

        if (atMessage == null && ListUtil.isEmpty(atMessages)) {
            tipsView.setVisibility(View.GONE);
            return;
        }

        if (atMessage == null) {
            atMessage = atMessages.remove(0);
        }

        // Makes sure a list exists for later removals, even when only a single mention was passed.
        if (atMessages == null) {
            atMessages = new ArrayList<AtMessage>();
        }
        tipsView.setAtMessageList(atMessages);

        locateAtMessage(atMessage);
    }

    /**
     * Loads the history around the mention's message, drops that message from the pending list and
     * hides the tips once none remain. Expects atMessages and chatSession to have been loaded from
     * the intent.
     */
    private void locateAtMessage(AtMessage atMessage) {
        // Overwrites the inherited toUserId with the mention's contentType and sets msgType to 1
        // before loading.
        toUserId = atMessage.contentType;
        long toPacketId = atMessage.messageId;
        msgType = 1;

        List<Long> atMsgId = new ArrayList<Long>();
        atMsgId.add(atMessage.messageId);

        loadMessages(0, chatSession.toJid.userID, msgType, toPacketId, 0L);
        atMessages.remove(atMessage);
        if (ListUtil.isEmpty(atMessages)) {
            tipsView.setVisibility(View.GONE);
        }
        else {
            tipsView.setAtMessageList(atMessages);
        }

        // The task gets the mention's id as its only parameter. A failed or null result is only
        // logged and does not put the mention back on the list.
        new MessageLoadTask(atMessage.contentType, chatSession.sessionId, msgType, new OnTaskFinishListener<ReturnMessage>() {
            @Override
            public void onFinish(ReturnMessage result) {
                handleResult(result);
            }

            public void handleResult(ReturnMessage result) {
                if (result == null || !result.isSuccess()) {
                    LogUtil.d("ChatHistoryActivity", "delete at message fail");
                }
            }
        }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, atMsgId);
    }

    @Override
    public boolean isLeftOnlySildingFinishLayout() {
        return true;
    }
}
