/*
 * Exposes through getters the shared collaborators and settings of one chat session, such as the
 * message data cache, the send handler that updates rows during sends, and the listeners for
 * events, uploads and media sends. updateEarphoneMode is the only method here that changes state.
 */
package com.sellelor.library.im.ui;

import com.sellelor.base.file.UploadCallBack;
import com.sellelor.library.im.config.FuncConfig;
import com.sellelor.library.im.config.ChatUIConfig;
import com.sellelor.library.im.listener.MsgEventListener;
import com.sellelor.library.im.listener.MediaSendListener;
import com.sellelor.library.im.listener.ChatMsgCallback;
import com.sellelor.library.im.widget.VoicePlayer;

public interface IChatToolChain
{
    boolean isEarphoneMode();

    void updateEarphoneMode(boolean earphoneMode);

    FuncConfig getFuncConfig();

    VoicePlayer getVoicePlayer();

    IChatDataCache getDataCache();

    ChatMsgCallback getMsgShowListener();

    ChatSendHandler getSendHandler();

    MediaSendListener getMsgSendListener();

    UploadCallBack getUploadCallBack();

    MsgEventListener getEventListener();

    ChatUIConfig getUiConfig();

    String getChatSessionID();
}
