/*
 * Serializable bundle of the login values for the push channel: user ID, session ID, channel name,
 * token and login sequence number, all set together by the full constructor.
 */
package com.sellelor.uc.mq;

import java.io.Serializable;

/**
 * 用户登录数据
 *
 */
public class UserData implements Serializable {
    public int seq;                                           // 用户登录序列号
    public String  channelName;                                   // 推送通道名称
    public String  sessionID;                                     // 用户会话ID
    public String  token;
    
    public int userId;                                       // 用户ID
    
    public UserData() {
    }
    
    public UserData(int userId, String sessionID, String channelName, String token, int seq) {
        this.userId = userId;
        this.sessionID = sessionID;
        this.channelName = channelName;
        this.token = token;
        this.seq = seq;
    }
}
