/*
 * Plain public-field record of a conference summary, holding ids for summary, group, conference,
 * owner, task and creator, attendee, location, title, summary, decision and task text, a document
 * URL, and long timestamps.
 */
package com.sellelor.uc.biz.conf;

public class ConfSummInfo
{
    public int summaryId;

    public int groupId;

    public int conferenceId;

    public int ownerId;

    public String ownerName;

    public String confAttends;

    public String confLocation;

    public String conferenceTitle;

    public String confSummary;

    public String confDecision;

    public int taskId;

    public String taskDesc;
    
    public int creator;

    public long createTime;

    public String DocUrl;

    public long confStartTime;

    public long completeTime;

    public long updateTime;

}
