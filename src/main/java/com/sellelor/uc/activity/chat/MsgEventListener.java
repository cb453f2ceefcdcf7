/*
 * Callbacks for taps on a chat message row: avatar by id, message tap and long press, resend and
 * cancel-send.
 */
package com.sellelor.uc.activity.chat;

import android.view.View;

import com.sellelor.uc.biz.msgmgr.Message;

public interface MsgEventListener {
    void onAvatarClick(int uuid);

    void onMsgClick(View view, Message message);

    void onMsgLongClick(Message message);

    void onResendClick(Message message);

    void onCancelSendClick(Message message);
}
