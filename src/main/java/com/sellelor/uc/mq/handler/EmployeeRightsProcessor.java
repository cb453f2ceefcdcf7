/*
 * Applies organization messages to the local contact store. Messages with rights-change content
 * take a level and position from a contact-detail lookup and write them to the affected user. The
 * same path then updates that user's department and broadcasts the change. Any other message is
 * returned unchanged. One shared instance is reached through getInstance.
 */
package com.sellelor.uc.mq.handler;

import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.ContacterDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.biz.contact.ContacterDetail;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.EmployeeRightsChangeContent;

public class EmployeeRightsProcessor extends AbstractMessageHandler {
    private static final String tag = "l";

    private EmployeeRightsProcessor() {
    }

    /**
     * Lazy holder: the JVM creates the instance on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final EmployeeRightsProcessor instance = new EmployeeRightsProcessor();
    }

    public static EmployeeRightsProcessor getInstance() {
        return EmployeeRightsProcessor.InstanceHolder.instance;
    }

    @Override
    protected Message process(Message message) {
        if (message == null) {
            LogUtil.error(tag, "Message is null");
            return null;
        }
        // Any other content skips the store updates, and the message is still returned for further
        // handling.
        if (message.content instanceof EmployeeRightsChangeContent) {
            message = applyRightsChange(message);
        }
        return message;
    }

    /**
     * 处理员工权限变更消息
     */
    private Message applyRightsChange(Message msg) {
        EmployeeRightsChangeContent content = (EmployeeRightsChangeContent) msg.content;
        // 0 and null mean "no value found"; the level update below runs only if both lookups
        // succeed and fill them.
        int myLevel = 0;
        String myPos = null;
        ContacterDAO contacterDAO = AppFactory.getContacterDAO();
        ReturnMessage retInfo = contacterDAO.queryContacterDetail(MyApplication.getInstance().getAppUserId());
        if (retInfo.isSuccess()) {
            // The second lookup is keyed by the leader id of the first result.
            retInfo = contacterDAO.queryContacterDetail(((ContacterDetail) retInfo.body).leaderId);
            if (retInfo.isSuccess()) {
                ContacterDetail cd = (ContacterDetail) retInfo.body;
                myLevel = cd.level;
                myPos = cd.position;
            }
        }

        // The level is written only when a nonzero level and a non-empty position were found. The
        // department update and broadcast below run in every case.
        if (myLevel != 0 && !TextUtils.isEmpty(myPos)) {
            contacterDAO.updateLevel(myLevel, myPos, content.user_id);
        }

        contacterDAO.updateUserDept(content.user_id, content.user_name, content.dept_id);
        BroadcastHelper.broadcastDeptUpdate(content.user_id);

        return msg;
    }
}
