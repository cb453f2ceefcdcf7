/*
 * Implements presence setting by handing the presence type and show text straight to
 * MessageDeliver's status send, holding no state.
 */
package com.sellelor.uc.core.serviceImp;

import com.sellelor.uc.Interfaces.service.IPresenceService;
import com.sellelor.uc.mq.msgsender.MessageDeliver;
import com.sellelor.uc.thrift.PresenceType;

public class PresenceService implements IPresenceService
{

    @Override
    public void setPresence(PresenceType presenceType, String show)
    {
        MessageDeliver.sendStatusMessage(presenceType, show);
    }
    
}
