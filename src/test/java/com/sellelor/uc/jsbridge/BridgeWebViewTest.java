package com.sellelor.uc.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A web page calling the app through the bridge, and the app calling the page (BridgeWebView). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BridgeWebViewTest {

    @Test
    public void pageCallReachesItsHandlerAndTheAnswerGoesBackWithItsStatus() {
        BridgeWebView web = new BridgeWebView(RuntimeEnvironment.getApplication());
        final List<String> received = new ArrayList<>();
        web.registerHandler("bee.getLocation", new MessageHandler() {
            @Override
            public void handle(String data, ResponseCallback callback) {
                received.add(data);
                callback.onResponse("fail:{\"code\":3}");
            }
        });

        web.handleJSCall("{\"handlerName\":\"bee.getLocation\",\"jsCallbackId\":\"cb_7\",\"data\":\"{}\"}");

        assertEquals(1, received.size());
        assertEquals("{}", received.get(0));
        BridgeMessage answer = web.startupMessage.get(0);
        assertEquals("cb_7", answer.getJsCallbackId());
        assertEquals("fail", answer.getHandlerName());
        assertEquals("{\"code\":3}", answer.getResponseData());
    }

    @Test
    public void pageAnswerToAnAppCallRunsItsCallbackOnce() {
        BridgeWebView web = new BridgeWebView(RuntimeEnvironment.getApplication());
        final List<String> answers = new ArrayList<>();
        web.callHandler("page.refresh", "{}", new ResponseCallback() {
            @Override
            public void onResponse(String data) {
                answers.add(data);
            }
        });
        BridgeMessage call = web.startupMessage.get(0);
        assertEquals("page.refresh", call.getHandlerName());
        String reply = "{\"javaCallbackId\":\"" + call.getJavaCallbackId() + "\",\"responseData\":\"ok\"}";

        web.handleJSCall(reply);
        web.handleJSCall(reply);

        assertEquals(1, answers.size());
        assertEquals("ok", answers.get(0));
        assertTrue(web.responseCallbacks.isEmpty());
    }
}
