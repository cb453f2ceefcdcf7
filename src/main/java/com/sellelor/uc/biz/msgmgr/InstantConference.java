package com.sellelor.uc.biz.msgmgr;

import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.biz.conf.Conference;

/**
 * 
 * <p>
 * Title: InstantConference.java
 * </p>
 * 
 * <p>
 * Description: the conference and the group chat be shown as discussion view
 * </p>
 * 
 */
public class InstantConference {

    public int confID; // 会议ID

    public String confName; // 会议主题

    public String confPwd; // 与会密码

    public int confState; // 会议状态

    public long startTime; // 会议开始时间

    public long endTime; // 会议结束时间

    public int hosterID; // 主持人用户ID

    public String hosterName; // 主持人用户名称

    public String hosterPwd; // 主持人密码

    public int inviteState; // 讨论的被邀解决方案：0－未加入，1－正在加入，2－加入失败，3－已加入

    public long msgSeq; // seq of invitation

    public long chatSessionID; // 讨论ID

    public boolean isReserve;

    public static InstantConference createFromConference(Conference conf, long inviteMsgSeq, long chatSessionID) {
        InstantConference iConf = new InstantConference();
        iConf.confID = conf.confId;
        iConf.confName = conf.confName;
        iConf.confPwd = conf.confPwd;
        iConf.confState = conf.confState;
        iConf.startTime = conf.startTime;
        iConf.endTime = conf.endTime;
        iConf.hosterID = conf.hosterId;
        iConf.hosterName = conf.hosterName;
        // Starts every invitation at invite state 0 whatever the source state.
        iConf.inviteState = 0;
        iConf.msgSeq = inviteMsgSeq;
        iConf.hosterPwd = conf.hosterPwd;
        iConf.chatSessionID = chatSessionID;
        // isReserve is the inverse of isInstantConf, so a round trip through toConference keeps
        // it.
        iConf.isReserve = !conf.isInstant;
        return iConf;
    }

    public Conference toConference() {
        Conference conf = new Conference();
        conf.confId = confID;
        conf.confName = confName;
        conf.confPwd = confPwd;
        conf.confState = confState;
        conf.startTime = startTime;
        conf.endTime = endTime;
        conf.hosterId = hosterID;
        conf.hosterName = hosterName;
        conf.hosterPwd = hosterPwd;
        conf.isInstant = !isReserve;
        conf.relateDiscussionId = getRelateDiscussionID();
        return conf;
    }

    public int getRelateDiscussionID() {
        // Only group-chat sessions yield a discussion ID, taken from the low 32 bits; all other
        // types give 0.
        return Constants.chatGroupType == (chatSessionID >> 32) ? (int) chatSessionID : 0;
    }
}
