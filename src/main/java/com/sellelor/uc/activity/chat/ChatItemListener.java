/*
 * Callbacks a chat row holder fires when the user acts on a message; the holders in this package
 * route content-area taps and long presses to onContentClick and onContentLongClick.
 */
package com.sellelor.uc.activity.chat;

import android.view.View;

import com.sellelor.uc.biz.msgmgr.Message;

public interface ChatItemListener
{
    public void onContentClick(View v, Message message);

    public void onContentLongClick(Message message);

    public void onProgressChanged(int progress);

    public void onPositionChanged(int audioResid);

    public void onRetryClick(Message message);

    public void onResendClick(Message message);

    public void onDeleteClick(Message message);
}
