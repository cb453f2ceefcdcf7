package com.pritedex.android.api;

/**
 * Result of a blocking SDK API call: a LoginResult code and message, and the object the call
 * fetched, if any.
 */
public class APIResult {
    public int code;
    public String msg;
    public Object object;

    public APIResult(APIConstants.LoginResult result) {
        this(result, null);
    }

    public APIResult(APIConstants.LoginResult result, Object object) {
        this.code = result.code();
        this.msg = result.msg();
        this.object = object;
    }
}
