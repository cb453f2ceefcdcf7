package com.sellelor.uc.biz.appcenter;

import java.io.Serializable;

/**
 * 应用助手(BBS)的一条动态: the content of a board message (Message.content), built from the
 * board's feed data (BBSUtil, the feed lists).
 */
public class BBSInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** 记录id; for a feed the feed id */
    public long id;

    /** 板块id */
    public int boardId;

    /** 帖子id */
    public long bbsId;

    /** 动态id */
    public long feedId;

    /** 动态类型: bbs, task, form, taskReply, taskAudit, taskClose */
    public String feedType;

    /** 动态内容(html) */
    public String elements;

    /** 详情页是否需要认证(0: 需要) */
    public int detailAuth;

    /** 详情页地址 */
    public String detailURL;

    /** 自定义数据(json): board_name, category, avatar, title, created_at, type, ... */
    public String customizedData;

    @Override
    public String toString()
    {
        return "BBSInfo{id=" + id + ", boardId=" + boardId + ", bbsId=" + bbsId + ", feedId=" + feedId
                + ", feedType='" + feedType + "', detailAuth=" + detailAuth + ", detailURL='" + detailURL + "'}";
    }
}
