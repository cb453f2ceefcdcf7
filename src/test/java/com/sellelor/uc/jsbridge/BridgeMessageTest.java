package com.sellelor.uc.jsbridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The messages of the web-app bridge (BridgeWebView): a call from the page and the answer sent back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BridgeMessageTest {

    @Test
    public void aCallFromThePageIsReadAndItsAnswerCarriesOnlyTheSetFields() throws Exception {
        BridgeMessage call = BridgeMessage.fromJson(
                "{\"handlerName\":\"bee.getLocation\",\"jsCallbackId\":\"cb_7\",\"data\":\"{\\\"type\\\":1}\"}");
        assertEquals("bee.getLocation", call.getHandlerName());
        assertEquals("cb_7", call.getJsCallbackId());
        assertEquals("{\"type\":1}", call.getData());
        assertNull(call.getJavaCallbackId());

        BridgeMessage answer = new BridgeMessage();
        answer.setJsCallbackId(call.getJsCallbackId());
        answer.setResponseData("{\"lat\":1}");
        JSONObject json = new JSONObject(answer.toJson());
        assertEquals("cb_7", json.getString("jsCallbackId"));
        assertEquals("{\"lat\":1}", json.getString("responseData"));
        assertFalse(json.has("handlerName"));
        assertFalse(json.has("javaCallbackId"));
    }

    @Test
    public void brokenJsonGivesAnEmptyMessage() {
        BridgeMessage message = BridgeMessage.fromJson("not json");
        assertNull(message.getHandlerName());
        assertNull(message.getData());
    }
}
