package com.sellelor.uc.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.emojis.Expression;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StandIns;

/**
 * Custom expressions from the start, through the calls of the chat's "add as expression" menu, the
 * expression panel and the expression manager: two are added (one twice by mistake), listed, and one
 * is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpressionsFromStartTest {

    @After
    public void stopStandIns() {
        StandIns.stop();
    }

    @Test
    public void expressionsAreAddedListedAndDeleted() throws Exception {
        FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        ServerApi api = ServerApi.getInstance();
        assertTrue(api.saveExpression("cat.png", null, "https://files.example/cat.png", "https://files.example/cat_t.png", 0).isSuccess());
        assertTrue(api.saveExpression("dog.png", null, "https://files.example/dog.png", "https://files.example/dog_t.png", 0).isSuccess());
        assertEquals(12000, api.saveExpression("cat.png", null, "https://files.example/cat.png", "https://files.example/cat_t.png", 0).errorCode);

        ReturnMessage listed = api.fetchExpressions(0, 1);
        List<Expression> mine = (List<Expression>) listed.body;
        assertEquals(2, mine.size());
        assertEquals("https://files.example/cat.png", mine.get(0).url);

        assertTrue(api.deleteExpression(new JSONArray().put(mine.get(0).id).toString()).isSuccess());
        List<Expression> changed = (List<Expression>) api.fetchExpressions((Long) listed.data, 0).body;
        assertEquals(1, changed.size());
        assertEquals(0, changed.get(0).status);
        assertEquals(1, ((List<Expression>) api.fetchExpressions(0, 1).body).size());
    }
}
