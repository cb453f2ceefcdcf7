/*
 * Forwards address-book relation updates and card-version updates to ContacterMgr. It always
 * returns null, so none of these messages is surfaced, and other protocol types are ignored.
 */
package com.sellelor.uc.mq.msgprocessor;

import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.AddressBookMessageType;

/**
 * Contact Msg Processor
 */
public class ContactMsgProcessor extends AbsMessageProcessor
{
    private final static String TAG = ContactMsgProcessor.class.getSimpleName();

    // singleInstance mode
    private static class InstanceHolder
    {
        /**
         * Class initialization of the holder runs once, on the first getInstance call.
         */
        private final static ContactMsgProcessor instance = new ContactMsgProcessor();
    }

    @Override
    protected Message processMsg(Message msg)
    {
        Message needNotifyMsg = null;
        if (msg.protocolType == AddressBookMessageType.ContacterRelationUpdateMsg.getValue())
        {
            ContacterMgr.getInstance().processContacterUpdateMsg(msg);
        }
        else if (msg.protocolType == AddressBookMessageType.CardUpdateMsg.getValue())
        {
            ContacterMgr.getInstance().processCardVersionUpdateMsg(msg);
        }
        return needNotifyMsg;
    }


    public static ContactMsgProcessor getInstance()
    {
        return InstanceHolder.instance;
    }
}
