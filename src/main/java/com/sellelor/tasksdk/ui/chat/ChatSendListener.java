package com.sellelor.tasksdk.ui.chat;

import com.sellelor.base.log.AppLog;
import com.sellelor.library.im.data.CloudFileData;
import com.sellelor.library.im.data.DyEmojiData;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.library.im.data.TextData;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.library.im.data.VoiceData;
import com.sellelor.library.im.listener.MediaSendListener;
import com.sellelor.library.im.ui.IChatToolChain;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.entity.content.FileContent;
import com.sellelor.tasksdk.core.entity.content.IContent;
import com.sellelor.tasksdk.core.entity.content.ImageContent;
import com.sellelor.tasksdk.core.entity.content.TextContent;
import com.sellelor.tasksdk.core.entity.content.VideoContent;
import com.sellelor.tasksdk.core.entity.content.VoiceContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面检测发送消息回调
 */
public class ChatSendListener implements MediaSendListener {
    private static final String TAG = "ChatSendListener";
    private IChatToolChain toolChain;
    /**
     * Holds the seqs returned by the message manager for messages sent from this screen;
     * isPositionSendable checks against them. Entries are only added here, never removed.
     */
    private List<Integer> sentIds;


    public ChatSendListener(IChatToolChain toolChain) {
        this.toolChain = toolChain;
        this.sentIds = new ArrayList<>(0);
    }

    public String getChatSessionId() {
        return toolChain.getChatSessionID();
    }

    @Override
    public void sendVideo(VideoData content) {
        AppLog.info(TAG, "onVideoSend->content: %s", content);
        sendContent(getChatSessionId(), VideoContent.fromData(content));
    }

    @Override
    public void sendImage(ImageData content) {
        AppLog.info(TAG, "onImageSend->content: %s", content);
        sendContent(getChatSessionId(), ImageContent.fromData(content));
    }

    @Override
    public void sendVoice(VoiceData content) {
        AppLog.info(TAG, "onVoiceSend->content: %s", content);
        // Voice messages are sent with their own local id, which must be a String, instead of
        // going through sendMsg.
        int seq = TaskSdkManager.getInstance().getTaskContentDao().updateContentWithTag(getChatSessionId(), VoiceContent.fromData(content), (String) content.localId);
        sentIds.add(seq);

    }

    @Override
    public void sendText(TextData content) {
        AppLog.info(TAG, "onTextSend: %s", content);
        sendContent(getChatSessionId(), TextContent.fromData(content));
    }

    @Override
    public void sendEmoji(DyEmojiData content) {
        // Emoji messages are only logged. Nothing is sent and no seq is recorded.
        AppLog.info(TAG, "onEmojiSend");
    }

    @Override
    public void sendCloudFile(CloudFileData content) {
        AppLog.info(TAG, "onCloudFileSend: %s", content);
        sendContent(getChatSessionId(), FileContent.fromCloudFileData(content));
    }

    /**
     * Returns true only for seqs recorded by this listener (the chat asks it with the call id of a
     * create result). The check scans the list, so its cost grows with the number of messages
     * sent.
     */
    @Override
    public boolean isPositionSendable(int seq) {
        return sentIds.contains(seq);
    }



    private void sendContent(String chatSessionId, IContent content) {
        int seq = TaskSdkManager.getInstance().getTaskContentDao().updateContent(chatSessionId, content);
        sentIds.add(seq);
    }
}
