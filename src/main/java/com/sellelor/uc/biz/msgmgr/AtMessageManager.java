/*
 * Keeps a local store of @-messages for one at-type in step with the cloud service, and sets the
 * owning session's at flag to match. Fetching asks CloudFaqService for the list. An empty list
 * wipes the stored messages and clears the flag, while a non-empty one is inserted and sets the
 * flag. Deleting goes to the server first and only then removes the ids locally, clearing the flag
 * once nothing is left. One shared instance comes from getInstance.
 */
package com.sellelor.uc.biz.msgmgr;

import com.sellelor.uc.api.service.CloudFaqService;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.AtMessageDao;
import com.sellelor.uc.base.db.SessionInfoDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * AtMessage Manager
 */
public class AtMessageManager {

    private static String TAG = "AtMessageManager";

    private AtMessageManager() {

    }

    public static AtMessageManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * When fetching fails, the fetch's ReturnMessage is returned unchanged, null included. On
     * success the result is a fresh DAO query, so the caller gets what the store holds after the
     * insert or clear.
     */
    public ReturnMessage requestAtMessages(long sessionId, int atType) {
        ReturnMessage ret = fetchAtMessages(sessionId, atType, 1);
        if (ret == null || !ret.isSuccess()) {
            return ret;
        } else {
            return AppFactory.getDao(AtMessageDao.class).queryAtMessages(atType);
        }
    }

    /**
     * Returns the server reply when the query fails or comes back empty, and the insert result
     * otherwise; a sessionId of zero or less skips every session update.
     */
    public ReturnMessage fetchAtMessages(long sessionId, int atType, int size) {
        List atMsgList = new ArrayList();

        ReturnMessage queryRet = CloudFaqService.getInstance().requestAtMessageList(atType, size, 0, 200);
        if (queryRet != null && queryRet.isSuccess()) {
            // query success
            List list = (List) queryRet.body;
            if (!ListUtil.isEmpty(list)) {
                atMsgList.addAll(list);
            }

            // An empty server list deletes every stored message of this type, so the store mirrors
            // the server.
            if (ListUtil.isEmpty(atMsgList)) {
                // nothing @ me, clear db and return
                clearAtMessages(sessionId, atType);
                return queryRet;
            } else {
                // query atMsgList success, insert to db
                ReturnMessage insertRet = AppFactory.getDao(AtMessageDao.class).insertAtMessages(atType, atMsgList);
                if (insertRet == null || !insertRet.isSuccess()) {
                    // insert failed, log and return
                    LogUtil.e(TAG, " requestAtMsgList-> insert AtMessage By ToId failed.");
                    return insertRet;
                } else {
                    // insert ok, update session info
                    if (sessionId > 0) {
                        // The flag is set only after a successful insert; a failed insert returns
                        // early and leaves the session untouched.
                        AppFactory.getDao(SessionInfoDAO.class).updateAtFlag(sessionId, true);
                        SessionMgr.getInstance().updateSessionInfo(sessionId);
                    }
                    return insertRet;
                }
            }
        } else {
            // query failed, return
            return queryRet;
        }
    }

    public void clearAtMessages(long sessionId, int atType) {
        AppFactory.getDao(AtMessageDao.class).deleteAllAtMessages(atType);
        if (sessionId > 0) {
            AppFactory.getSessionInfoDAO().updateAtFlag(sessionId, false);
            SessionMgr.getInstance().updateSessionInfo(sessionId);
        }
    }

    public ReturnMessage deleteAtMessages(long sessionId, int atType, int period, List<Long> messageIds) {
        ReturnMessage ret = CloudFaqService.getInstance().requestDeleteAtMessages(atType, period, messageIds);
        if (ret == null || !ret.isSuccess()) {
            // failed, log and return
            LogUtil.e(TAG, " requestDelAtMsg-> failed.");
            return ret;
        }

        // Local ids are dropped only after the server succeeds, so a failed delete leaves the
        // store as it was.
        removeAtMessageIds(sessionId, atType, messageIds);
        return ret;
    }

    /**
     * Deletes the ids one by one, then re-reads the store. The flag is cleared only when that read
     * succeeds with an empty list, and the read result is returned. A null list throws
     * NullPointerException in the loop.
     */
    public ReturnMessage removeAtMessageIds(long sessionId, int atType, List<Long> messageIds) {
        for (Long msgId : messageIds) {
            AppFactory.getDao(AtMessageDao.class).deleteAtMessage(atType, msgId.longValue());
        }
        ReturnMessage ret = AppFactory.getDao(AtMessageDao.class).queryAtMessages(atType);
        if (ret != null && ret.isSuccess()) {
            // no at msg, update session info
            List list = (List) ret.body;
            if (ListUtil.isEmpty(list)) {
                AppFactory.getDao(SessionInfoDAO.class).updateAtFlag(sessionId, false);
                SessionMgr.getInstance().updateSessionInfo(sessionId);
            }
        }
        return ret;
    }

    private static class InstanceHolder {
        private static AtMessageManager INSTANCE = new AtMessageManager();
    }
}
