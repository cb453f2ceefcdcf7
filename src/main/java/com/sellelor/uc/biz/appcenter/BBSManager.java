/*
 * Gives the rest of the app one shared entry point for bulletin board and comment operations, each
 * method forwarding its arguments to the BBSClient singleton and handing back that call's
 * ReturnMessage. The comment methods check their arguments first and return an error ReturnMessage
 * without contacting BBSClient when a check fails. syncUserConfig is the only method that acts on
 * a result, copying the total unread count into the session store before returning it.
 */
package com.sellelor.uc.biz.appcenter;

import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.bbs.BBSClient;

import org.json.JSONArray;

/**
 * 通知管理
 */
public class BBSManager
{
    private BBSManager()
    {}

    /**
     * Holder idiom: the JVM creates INSTANCE only when getInstance first touches this class, and
     * class initialization makes that creation happen once even under concurrent first calls.
     */
    private static class InstanceHolder
    {
        private static BBSManager INSTANCE = new BBSManager();
    }

    public static BBSManager getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    /**
     * There are no argument checks here, unlike the comment methods below; pageIndex, timeStamp
     * and pageSize go to BBSClient as given.
     */
    public ReturnMessage getBBSPage(long pageIndex, long timeStamp, int pageSize)
    {
        return BBSClient.getInstance().requestBoardList(pageIndex, timeStamp, pageSize);

    }
    public ReturnMessage getBBSPageByType(int boardId, long pageIndex, long startId, int pageSize){
        return BBSClient.getInstance().requestBoardListByType(boardId, pageIndex,startId,pageSize);
    }
    /**
     * The ReturnMessage is returned unchanged whether or not the update ran, so callers see the
     * client's status; on failure the stored count is left as it was.
     */
    public ReturnMessage syncUserConfig(){
        ReturnMessage result = BBSClient.getInstance().requestTotalUnreadCount();
        if(result.isSuccess()){
            BBSRecord bbsTotalRecord = (BBSRecord)result.body;
            //同步会话服务列表
            // BBSClient.requestTotalUnreadCount carries the total unread count in kind.
            AppFactory.getSessionInfoDAO().updateNewMsgNum(BBSUtil.getBBSSenderId(), bbsTotalRecord.kind);
        }
        return result;
    }
    public ReturnMessage getBBSListByIds(int[] bbsIds){
        return BBSClient.getInstance().requestBoardUnreadCount(bbsIds);
    }
    public ReturnMessage getBBSById(int bbsid){
        return BBSClient.getInstance().requestBoardInfo(bbsid);
    }
    public ReturnMessage getBBSPartById(int bbsid){
        return BBSClient.getInstance().requestBoardAckRead(bbsid);
    }

    public ReturnMessage sendComment(BBSComment bbsComment)
    {
        // A null comment is rejected with code 101, distinct from the 102 that the id checks below
        // use.
        if (bbsComment == null)
        {
            LogUtil.e("BBSManager", "sendComment->Invalid param of comment null");
            return new ReturnMessage(101);
        }

        return BBSClient.getInstance().createComment(bbsComment);
    }

    public ReturnMessage getCommentList(long bbsId, long pageIndex, long timeStamp, int pageSize)
    {
        // Only bbsId and pageSize are checked; a pageSize of 0 or a bbsId of -1 yields code 102
        // with no request, while pageIndex and timeStamp pass through unchecked.
        if (bbsId <= 0 || pageSize <= 0)
        {
            LogUtil.e("BBSManager", "getCommentList->Invalid param of bbsId: %d, pageCount: %d", bbsId,
                    pageSize);
            return new ReturnMessage(102);
        }

        return BBSClient.getInstance().requestCommentList(bbsId, pageIndex, timeStamp, pageSize);
    }

    public ReturnMessage deleteComment(long commentId)
    {
        if (commentId <= 0)
        {
            LogUtil.e("BBSManager", "deleteComment->Invalid param of commentId: %d", commentId);
            return new ReturnMessage(102);
        }

        return BBSClient.getInstance().destroyComment(commentId);
    }

    public ReturnMessage getCommentCountByBBSId(long bbsId)
    {
        if (bbsId <= 0)
        {
            LogUtil.e("BBSManager", "getCommentCountByBBSId->Invalid param of bbsId: %d", bbsId);
            return new ReturnMessage(102);
        }

        return BBSClient.getInstance().requestCommentCount(bbsId);
    }

    public ReturnMessage getCommentInfo(long commentId)
    {
        if (commentId <= 0)
        {
            LogUtil.e("BBSManager", "getCommentInfo->Invalid param of commentId: %d", commentId);
            return new ReturnMessage(102);
        }

        return BBSClient.getInstance().requestCommentInfo(commentId);
    }

    public ReturnMessage submitBBSSubTask(long discipleId, long taskId, long replyId, long subtaskId,
            JSONArray attachs){
       return BBSClient.getInstance().saveSubTaskReply(discipleId, taskId, replyId, subtaskId, attachs);
    }
    public ReturnMessage updateBBSStatus(int bbsId, boolean isReadItOnly){
       return  BBSClient.getInstance().destroyBoardMsg(bbsId, isReadItOnly);
    }
    public ReturnMessage getTaskTodoCount(int bbsId){
        // 读取某条广播的任务信息统计
        return BBSClient.getInstance().requestTaskTodoCount(bbsId);
    }
}
