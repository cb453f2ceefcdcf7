/*
 * Request whose body is a JSON object or array serialised with toString, always flagged as JSON
 * through paramType 1. Only the first constructor lets the caller choose the method; the other two
 * fix it to POST and attach headers.
 */
package com.sellelor.tasksdk.network;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonRequest extends BaseRequest {
    /**
     * Kept as Object so one field can hold either a JSONObject or a JSONArray.
     */
    protected Object body;

    public JsonRequest(String url, JSONObject body, String method) {
        this.body = body;
        this.url = url;
        this.method = method;
        paramType = 1;
    }

    public JsonRequest(String url, JSONObject body, Map<String, String> headers) {
        this.body = body;
        this.url = url;
        this.headers = headers;
        this.method = "POST";
        paramType = 1;
    }

    public JsonRequest(String url, JSONArray body, Map<String, String> headers) {
        this.body = body;
        this.url = url;
        this.headers = headers;
        this.method = "POST";
        paramType = 1;
    }

    @Override
    public String getBody() {
        // A null body serialises as an empty string, so GET requests then get nothing after the
        // "?".
        return this.body != null ? this.body.toString() : "";
    }

    @Override
    public void prepare() {
        // Replaces a null body with an empty object, so after prepare the body sent is "{}". A
        // non-null body is left as it is.
        if (this.body == null)
            this.body = new JSONObject();
    }

    @Override
    public String toString() {
        // Unlike getBody, a null body prints as "null" here.
        String jsonstr = this.body != null ? this.body.toString() : null;
        return "UCJSONRequest{" +
                "url=" + url + "\n" +
                " method=" + method + ", resendTimes = " + resendTimes + "\n" +
                " params:" + jsonstr + "}";
    }
}
