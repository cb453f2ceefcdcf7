/*
 * Callbacks for actions picked from a message's menu: forward, save under a chosen file name,
 * revoke, or delete.
 */
package com.sellelor.uc.activity.chat;

import com.sellelor.uc.biz.msgmgr.Message;

public interface ChatMenuListener
{
    public void onForwardClick(Message message);

    public void onSaveClick(Message message, String fileName);

    public void onRevokeClick(Message message);

    public void onDeleteClick(Message message);
}
