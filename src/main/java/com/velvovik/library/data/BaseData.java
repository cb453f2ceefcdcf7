package com.velvovik.library.data;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the server replies: the HTTP code, the server's error code and message, and an object
 * the caller may attach to the reply.
 */
public class BaseData {

    protected int code;
    protected int error_code;
    protected String error_msg;
    private transient Object obj;

    /**
     * A reply with no body of its own: the code, and the error fields when it is not 200. Null
     * when the response is not a JSON object (offline, or an empty Bundle).
     */
    public static BaseData create(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(bundle.getString("response"));
        } catch (Exception e) {
            return null;
        }
        BaseData data = new BaseData();
        data.setCode(bundle.getInt("code"));
        if (data.getCode() != 200) {
            data.setErrorCode(jsonObject.optInt("error_code"));
            data.setErrorMsg(jsonObject.optString("error_msg"));
        }
        return data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getErrorCode() {
        return error_code;
    }

    public void setErrorCode(int errorCode) {
        this.error_code = errorCode;
    }

    public String getErrorMsg() {
        return error_msg;
    }

    public void setErrorMsg(String errorMsg) {
        this.error_msg = errorMsg;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    /** The error as the host expects it: {"error": code, "message": the server's message}. */
    public String getUcErrorMsg() {
        return getUcErrorWithCode(error_msg);
    }

    /** {"error": code, "message": message}, code being the server's error code or else the HTTP code. */
    public String getUcErrorWithCode(String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("error", error_code != 0 ? error_code : code);
            json.put("message", message == null ? "" : message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
