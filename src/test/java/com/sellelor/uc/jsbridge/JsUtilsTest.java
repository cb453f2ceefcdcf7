package com.sellelor.uc.jsbridge;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * How the bridge reads a value a page's JS function hands back ("name/data") and the function a
 * native "javascript:" call names.
 */
public class JsUtilsTest {

    @Test
    public void returnedDataKeepsItsOwnSlashes() {
        String returned = "_fetchQueue/[{\"handlerName\":\"openUrl\",\"data\":{\"url\":\"https://host.example/a/b\"}}]";
        assertEquals("_fetchQueue", JsUtils.getReturnFunctionName(returned));
        assertEquals("[{\"handlerName\":\"openUrl\",\"data\":{\"url\":\"https://host.example/a/b\"}}]",
                JsUtils.getReturnData(returned));
        assertEquals("_fetchQueue", JsUtils.getFunctionName("javascript:WebViewJavascriptBridge._fetchQueue();"));
    }
}
