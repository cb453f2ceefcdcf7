package com.sellelor.uc.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.sellelor.uc.R;
import com.sellelor.uc.jsbridge.BridgeWebView;
import com.sellelor.uc.jsbridge.MessageHandler;
import com.sellelor.uc.jsbridge.ResponseCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A page in the app's web screen calls the app by a console line that carries the call prefix. */
@RunWith(RobolectricTestRunner.class)
public class WebViewUiBridgeTest {

    @Test
    public void consoleLineWithTheCallPrefixReachesTheRegisteredHandler() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WebViewUi.class);
        start.putExtra("extra_detail_content", "https://pages.invalid/app.html");
        WebViewUi ui = Robolectric.buildActivity(WebViewUi.class, start).setup().get();
        BridgeWebView web = (BridgeWebView) ui.findViewById(R.id.show_webview);
        final List<String> received = new ArrayList<>();
        web.registerHandler("test.echo", new MessageHandler() {
            @Override
            public void handle(String data, ResponseCallback callback) {
                received.add(data);
            }
        });
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();

        assertTrue(chrome.onConsoleMessage(new ConsoleMessage(
                "__JS_CALL_NATIVE_MESSAGE_PREFIX__{\"handlerName\":\"test.echo\",\"data\":\"hi\"}", "", 1,
                ConsoleMessage.MessageLevel.LOG)));
        assertEquals(1, received.size());
        assertEquals("hi", received.get(0));
    }
}
