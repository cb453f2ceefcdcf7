package com.sellelor.uc.base.db;

import static org.junit.Assert.assertEquals;

import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.JID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A message that comes on the push channel while a pull of its chat (the conversation list's or the
 * chat screen's) stores the same message is stored once, so the chat shows it once.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDAOTest
{
    @Before
    public void setUp() throws Exception
    {
        UserDb.create();
    }

    @After
    public void tearDown()
    {
        UserDb.drop();
    }

    @Test
    public void aPushedMessageSavedWhilePullsSaveItIsStoredOnce() throws Exception
    {
        MessageDAO dao = AppFactory.getMessageDAO();
        for (int seq = 1; seq <= 500; seq++)
        {
            Message m = new Message();
            m.id = seq;
            m.seq = seq;
            m.timestamp = seq;
            m.appId = (short) AppId.AppAPI.getValue();
            m.from = new JID(3001, 100, 0);
            m.to = new JID(1001, 100, 0);
            AtomicBoolean pushed = new AtomicBoolean();
            Thread pulls = new Thread(() -> {
                while (!pushed.get())
                {
                    dao.saveMsgList(Collections.singletonList(m));
                }
            });
            pulls.start();
            dao.saveMessage(m);
            pushed.set(true);
            pulls.join();
            assertEquals("rows of the message of seq " + seq, 1, ((List<?>) dao.queryMsg(new long[] { seq }).body).size());
        }
    }
}
