/*
 * Declares the conference manager's operations: creating, updating, forwarding, cancelling,
 * accepting, rejecting and deleting conferences, and fetching conferences, participants and
 * details. It also covers syncing and refreshing lists, showing detail or message views from a
 * Context, and joining conferences. Most methods report through ReturnMessage. showConfDetail,
 * showConfMsg, initRequestConfList and initRequestShareUserList return nothing, and
 * localCalculateConfstate returns an int. One class cannot implement both this interface and
 * ConfMgr, because the two init methods return void here but ReturnMessage there.
 */
package com.sellelor.uc.biz.conf;

import android.content.Context;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.ExternalContact;

import java.util.List;
import java.util.Map;

public interface ConferenceMgrInterface
{
    /**
     * dlg is a List of Object, so the compiler does not check its element type.
     */
    public ReturnMessage forwardConf(int userId, int savetodbFlag, List<Object> dlg, Conference conference);

    public ReturnMessage createConf(int userId, int isSendMsg, Conference conference, Map<Integer, Contacter> contacterMap, Discussion discussion, List<ExternalContact> externalContacts);

    public ReturnMessage updateConf(int userId, int isSendMsg, Conference conference, Map<Integer, Contacter> contacterMap, Discussion discussion, List<ExternalContact> externalContacts);

    public ReturnMessage cancelConf(int userId, int isReceiversGetMsg, Conference conference);

    public ReturnMessage getConf(int userID, long conferenceID, String us, String password);

    public ReturnMessage initGetConfList();

    public ReturnMessage getConfParts(int userID, long conferenceID);

    public ReturnMessage acceptConf(int userID, int isReceiverGetMsg, Conference conference);

    public ReturnMessage rejectConf(int userID, int isReceiverGetMsg, Conference conference);

    public ReturnMessage getUserConfList(int userId, long startTime);

    public ReturnMessage refreshConfList(int userId, int type);

    /**
     * starttime is an int while endtime is a long, so a caller holding a long start time must
     * narrow it.
     */
    public ReturnMessage dbChanged(int starttime, long endtime);

    public void showConfDetail(Context context, int userId, int confId, long confReceiveTime);

    public void showConfMsg(Context context, int confId, int confDeliverMode, long confReceiveTime, Conference conference);

    public ReturnMessage requestConfDetail(int userID, long confID, int needInfo, int needUri, String tag);

    public void initRequestConfList();

    public void initRequestShareUserList();

    public ReturnMessage getShareUserList();

    public ReturnMessage getMeetingPartFromUcc(int user_id, int meeting_id);

    public ReturnMessage deleteEndConf(int userId, int savetodbFlag, Conference conference);

    public ReturnMessage joinConference(String callNum, String confNum, String host, String session_id, String nickName, int timeOut);

    /**
     * Takes six arguments like the overload with callNum and nickName. Java chooses between the
     * two by whether the fourth argument is a String or an int.
     */
    public ReturnMessage joinConference(String confNum, String host, String session_id, int timeOut, int skinId, int appId);

    public ReturnMessage joinConference(String callNum, String confNum, String host, String session_id, String nickName, int timeOut, int skinId, int appId);

    public ReturnMessage joinConference(String confNum, String host, String session_id, int timeout);

    public int localCalculateConfstate(long startTime, long endTime);

}
