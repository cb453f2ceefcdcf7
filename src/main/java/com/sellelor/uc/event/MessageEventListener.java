package com.sellelor.uc.event;

import com.sellelor.uc.biz.msgmgr.Message;

public interface MessageEventListener
{
    void onEventA(Message message);

    void onEventB(Message message);

    void onEventC(Message message);

    void onEventD(Message message);

    void onEventE(Message message);

    void onEventF(Message message);

    void onEventG(Message message);

    void onEventH(Message message);
}
