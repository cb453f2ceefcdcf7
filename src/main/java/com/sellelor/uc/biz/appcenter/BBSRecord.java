package com.sellelor.uc.biz.appcenter;

/**
 * BBS模块消息实体
 */
public class BBSRecord  {
    /**记录类型*/
    public int kind;
    /**目标Id*/
    public long targetId;
    /**名称*/
    public String name;
    /**内容*/
    public String content;
    /**优先级*/
    public int level;
    /**消息生成时间*/
    public long createTime;
}
