package com.sellelor.uc.api.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.settings.CalendarAccount;
import com.sellelor.uc.biz.settings.EventSyncInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The calendar (Exchange) side of the conference service as CalendarSyncTask and SettingsHelper
 * use it: what goes out for a mapping, and the answers read back.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfApiTest
{
    /** Answers every request with the given reply and keeps what was sent. */
    private static class Stub extends ConfApi
    {
        final List<String> urls = new ArrayList<String>();

        final List<JSONObject> bodies = new ArrayList<JSONObject>();

        private final String reply;

        Stub(String reply)
        {
            this.reply = reply;
        }

        @Override
        protected JSONObject post(String url, JSONObject body)
        {
            urls.add(url);
            bodies.add(body);
            try
            {
                return reply == null ? null : new JSONObject(reply);
            }
            catch (Exception e)
            {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void aMappingIsSentUnderTheEventIdAndReadBackPerEvent() throws Exception
    {
        Stub set = new Stub("{\"code\":0}");
        assertTrue(set.requestSetExchangeSyncInfo(1234, "AAMk=").isSuccess());
        assertTrue(set.urls.get(0).contains("/uniform/exchange/"));
        assertEquals("AAMk=", set.bodies.get(0).getJSONObject("externalSyncInfo").getString("1234"));

        Stub get = new Stub("{\"code\":0,\"data\":[{\"eventId\":1234,\"externalId\":\"AAMk=\",\"syncTime\":99},"
                + "{\"eventId\":1235,\"externalId\":null}]}");
        ReturnMessage rm = get.requestGetExchangeSyncInfo(new long[] { 1234, 1235 });
        EventSyncInfo[] infos = (EventSyncInfo[]) rm.body;
        assertEquals(2, infos.length);
        assertEquals("AAMk=", infos[0].externalId);
        assertEquals(99L, infos[0].syncTime);
        // a JSON null is no external id (SettingsHelper then leaves the conference alone)
        assertTrue(!infos[1].hasExternalId());
        JSONArray asked = get.bodies.get(0).getJSONArray("eventIds");
        assertEquals(1235L, asked.getLong(1));
    }

    @Test
    public void aBoundAccountNoAccountAndNoAnswer()
    {
        ReturnMessage bound = new Stub("{\"code\":0,\"data\":{\"accountId\":5,\"accountName\":\"phone-1\",\"version\":2,"
                + "\"extraJson\":\"{\\\"title\\\":\\\"Work\\\"}\"}}").requestBindInfo(1, "s");
        CalendarAccount account = (CalendarAccount) bound.body;
        assertEquals(5L, account.accountId);
        assertEquals("Work", account.getTitle());

        ReturnMessage none = new Stub("{\"code\":0,\"data\":{}}").requestBindInfo(1, "s");
        assertTrue(none.isSuccess());
        assertNull(none.body);

        assertEquals(173, new Stub(null).requestConfByExternalIds(new String[] { "x" }).errorCode);
        assertEquals(4051, new Stub("{\"code\":4051,\"msg\":\"no\"}").requestConfByExternalIds(new String[] { "x" }).errorCode);
    }
}
