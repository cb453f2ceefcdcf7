/*
 * Holds the five string fields of a bridge message (handler name, payload data, a callback id for
 * each side and response data) and converts them to and from a flat JSON object whose keys match
 * the field names. toJson and fromJson mirror each other, so a field left null is dropped on
 * output and an absent key is read back as null.
 */
package com.sellelor.uc.jsbridge;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeMessage {

    private String handlerName;
    private String data;
    private String jsCallbackId;
    private String responseData;
    private String javaCallbackId;

    public BridgeMessage() {
    }

    public String getJavaCallbackId() {
        return javaCallbackId;
    }

    public void setJavaCallbackId(String javaCallbackId) {
        this.javaCallbackId = javaCallbackId;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public String getJsCallbackId() {
        return jsCallbackId;
    }

    public void setJsCallbackId(String jsCallbackId) {
        this.jsCallbackId = jsCallbackId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    /**
     * With org.json, putting a null value removes the key, so only non-null fields appear in the
     * output string.
     */
    public String toJson() {
        JSONObject jo = new JSONObject();

        try {
            jo.put("handlerName", getHandlerName());
            jo.put("responseData", getResponseData());
            jo.put("jsCallbackId", getJsCallbackId());
            jo.put("javaCallbackId", getJavaCallbackId());
            jo.put("data", getData());
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only when a put throws, so callers must handle a null result.
        return null;
    }

    /**
     * Never returns null. Malformed input is logged and yields a message whose fields stay null,
     * or keep whatever was read before the failing key.
     */
    public static BridgeMessage fromJson(String jsonStr) {
        JSONObject jo;
        BridgeMessage m = new BridgeMessage();

        try {
            jo = new JSONObject(jsonStr);

            m.setHandlerName(jo.has("handlerName") ? jo.getString("handlerName") : null);
            m.setResponseData(jo.has("responseData") ? jo.getString("responseData") : null);
            m.setJsCallbackId(jo.has("jsCallbackId") ? jo.getString("jsCallbackId") : null);
            m.setJavaCallbackId(jo.has("javaCallbackId") ? jo.getString("javaCallbackId") : null);
            m.setData(jo.has("data") ? jo.getString("data") : null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return m;
    }
}
