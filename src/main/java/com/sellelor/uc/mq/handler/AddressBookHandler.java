/*
 * Routes address-book queue messages to the contact cache, with relation updates and card updates
 * each going to their own cache method. Every message is consumed here: process returns null
 * whatever the type.
 */
package com.sellelor.uc.mq.handler;

import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.AddressBookMessageType;

public class AddressBookHandler extends AbstractMessageHandler {
    //Tag
    private static final String TAG = "AddressBookHandler";

    /**
     * The nested holder class is initialized by the JVM on first access, so the single instance is
     * created lazily and only once.
     */
    public static AddressBookHandler getInstance() {
        return AddressBookHandler.InstanceHolder.INSTANCE;
    }

    @Override
    protected Message process(Message msg) {
        if (msg.protocolType == AddressBookMessageType.ContacterRelationUpdateMsg.getValue()) {
            ContacterCache.getInstance().processContacterUpdate(msg);
        }
        else if (msg.protocolType == AddressBookMessageType.CardUpdateMsg.getValue()) {
            ContacterCache.getInstance().processCardUpdate(msg);
        }
        return null;
    }

    private static class InstanceHolder {
        private static final AddressBookHandler INSTANCE = new AddressBookHandler();
    }

}
