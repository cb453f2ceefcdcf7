package com.sellelor.uc.biz.appcenter;

import com.sellelor.uc.base.log.LogUtil;

import java.io.Serializable;

public class BBSBoardMsg implements Serializable, Comparable
{
    public int boardId;
    public String boardName;
    public String avatar;
    public long bbsId;
    public String bbsTitle;
    public long bbsCreateTime;
    public int unreadCount;
    public String category;
    /** 发送状态(1: 已发送) */
    public int sendState;

    public String firstPinyin;



    @Override
    public int compareTo(Object obj) {
        return compareByCreateTime((BBSBoardMsg) obj);
    }

    /**
     * Sorts newest first. Returns -1 when this is newer or obj is null, 1 when this is older and 0
     * when both have the same time.
     */
    public int compareByCreateTime(BBSBoardMsg obj){
        if(obj == null){
            return -1;
        }
        return bbsCreateTime < obj.bbsCreateTime ? 1 : (bbsCreateTime > obj.bbsCreateTime ? -1 : 0);
    }

    /**
     * Two messages are equal only by boardId, matching hashCode below, so a board appears once in
     * hash-based collections whatever its latest post.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof BBSBoardMsg))
            return false;

        BBSBoardMsg bbsBoardMsg = (BBSBoardMsg) o;
        return boardId == bbsBoardMsg.boardId ? true : false;
    }

    /**
     * Copies only the latest-post fields; board id, name and avatar stay. With increaseUnread the
     * count grows by one, otherwise it is replaced by newMsgItem's count.
     */
    public void updateFromMsg(BBSBoardMsg newMsgItem, boolean increaseUnread)
    {
        if (newMsgItem == null)
        {
            LogUtil.e("BBSBoardMsg", "updateFromMsg->invalid param of newMsgItem null");
            return;
        }

        bbsId = newMsgItem.bbsId;
        bbsTitle = newMsgItem.bbsTitle;
        bbsCreateTime = newMsgItem.bbsCreateTime;

        if (increaseUnread)
        {
            unreadCount++;
        }
        else
        {
            unreadCount = newMsgItem.unreadCount;
        }

    }

    @Override
    public int hashCode()
    {
        return boardId;
    }

    @Override
    public String toString()
    {
        return "BBSBoardMsg{" + "boardId=" + boardId + ", boardName='" + boardName + '\'' + ", firstPinyin='" + firstPinyin + '\'' + ", avatar='" + avatar + '\'' + ", bbsId=" + bbsId + ", bbsTitle='" + bbsTitle + '\'' + ", bbsCreateTime=" + bbsCreateTime + ", unreadCount=" + unreadCount + ", category=" + category + '}';
    }
}
