package com.sellelor.tasksdk.core.entity;

import java.util.Map;

/**
 * 外部账号授权信息
 */
public class AuthorizeInfo {
    public String token;            // 授权token
    public int authType;            // 授权类型
    public int consumerType;        // 调用方类型
    public String clientInfoJson;   // 客户端信息(json)
    public Map<String, String> params; // 外部参数
    public boolean isManualLogin;   // 是否为用户手动登录

    public AuthorizeInfo() {
    }

    public AuthorizeInfo(String token, int authType, int consumerType, String clientInfoJson, Map<String, String> params) {
        this.token = token;
        this.authType = authType;
        this.consumerType = consumerType;
        this.clientInfoJson = clientInfoJson;
        this.params = params;
    }
}
