/*
 * Builds a new map of the common request headers on each call: the current UserSession user id as
 * text, the session id, and a fixed "v" of 5.
 */
package com.sellelor.tasksdk.util;

import com.sellelor.tasksdk.core.UserSession;

import java.util.HashMap;
import java.util.Map;

/**
 * 构建请求公共头
 */
public class RequestHeaders {

    public static Map<String ,String> getRequestHeaders()
    {

        long userId = UserSession.getInstance().getUserId();
        String sessionId = UserSession.getInstance().getSessionId();

        Map<String ,String> headers = new HashMap<String,String>(3);
        headers.put("User-Id", String.valueOf(userId));
        headers.put("Session-Id", sessionId);
        headers.put("v", String.valueOf(5));
        return headers;
    }
}
