package com.sellelor.uc.mq.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.DBHelper;
import com.sellelor.uc.base.db.MessageDAO;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.AckMessageID;
import com.sellelor.uc.thrift.AckMessageType;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.JID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The push server's ack of a sent chat message: the message leaves the unsent store for the
 * message store under the server's seq and time, marked sent; a revocation removes it again.
 */
@RunWith(RobolectricTestRunner.class)
public class AckMessageHandlerTest
{
    private MessageDAO dao;

    @Before
    public void setUp() throws Exception
    {
        DBHelper.recycle();
        SQLiteDatabase db = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        String schema = new String(Files.readAllBytes(Paths.get("src/main/res/_db/uc.sql")), StandardCharsets.UTF_8)
                .replaceAll("(?m)^--.*$", "");
        for (String statement : schema.split(";"))
        {
            String s = statement.trim();
            if (s.toUpperCase().startsWith("CREATE") && !s.contains("android_metadata"))
            {
                db.execSQL(s);
            }
        }
        dao = AppFactory.getMessageDAO();
    }

    @After
    public void tearDown()
    {
        String name = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getDbName();
        DBHelper.recycle();
        RuntimeEnvironment.getApplication().deleteDatabase(name);
    }

    private static Message chat(int id, long seq)
    {
        Message m = new Message();
        m.id = id;
        m.seq = seq;
        m.appId = (short) AppId.AppChat.getValue();
        m.protocolType = (byte) ChatMessageType.NormalChat.getValue();
        m.from = new JID(1, 1, 0);
        m.to = new JID(2, 1, 0);
        m.timestamp = 1000;
        return m;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theSentAckMovesTheMessageToTheStoreUnderTheServersSeq()
    {
        assertTrue(dao.saveMessage(chat(5, 0)).isSuccess());
        assertTrue(dao.queryTempMsg(5).isSuccess());

        Message ack = chat(5, 77);
        ack.protocolType = (byte) AckMessageType.DefaultType.getValue();
        ack.protocolId = (short) AckMessageID.AckSent.getValue();
        ack.conversation = 3;
        ack.timestamp = 2000;
        AckMessageHandler.getInstance().handle(ack);

        ReturnMessage rm = dao.queryMsg(new long[] { 77 });
        List<Message> stored = (List<Message>) rm.body;
        assertEquals(1, stored.size());
        Message sent = stored.get(0);
        assertEquals(4, sent.state);
        assertEquals(3, sent.conversation);
        assertEquals(2000L, sent.timestamp);
        assertFalse(dao.queryTempMsg(5).isSuccess() && dao.queryTempMsg(5).body != null);

        // the sender revokes it: it leaves its chat
        dao.revokeMessage(sent.getChatSessionId(), 77);
        assertTrue(((List<Message>) dao.queryMsg(new long[] { 77 }).body).isEmpty());
    }
}
