/*
 * Creates a new discussion group from a list of members and, on success, opens its chat and closes
 * the calling activity. The caller passes the member list as the first execute argument and may
 * pass a group name as the second; group type, privacy flag, extra and remark come from the
 * constructor and setRemark. A waiting dialog spans the request, and failures become toasts for
 * known limit codes or go to ErrorHandler otherwise.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;

import java.io.Serializable;
import java.util.List;

public class StartGroupChatTask extends AsyncTask<Object, Void, ReturnMessage> {

    private final String           tag           = StartGroupChatTask.class.getSimpleName();

    private Context                context;

    private Dialog                 progressDialog;

    private int                    sessionType;

    private int                    groupType;

    private boolean                isPrivate;

    /**
     * Passed unchanged to ChatSessionHelper.startGroupChat when the new chat is opened.
     */
    private Serializable           extra;

    private String                 remark;
    private String                 groupName;

    public StartGroupChatTask(Context context, int sessionType, int groupType, boolean isPrivate) {
        this.context = context;
        this.sessionType = sessionType;
        this.groupType = groupType;
        this.isPrivate = isPrivate;
    }

    public StartGroupChatTask(Context context, int sessionType, int groupType, boolean isPrivate, Serializable extra) {
        this.context = context;
        this.sessionType = sessionType;
        this.groupType = groupType;
        this.isPrivate = isPrivate;
        this.extra = extra;
    }

    protected ReturnMessage startChat(Object... params) {
        // params[0] must be the member list; params[1] is taken as the name only if it is present
        // and a String, so execute(members, 42) falls back to the generated name.
        List members = (List) params[0];
        if (params.length >= 2 && (params[1] instanceof String)) {
            groupName = (String) params[1];
        }

        // An empty name, whether absent or passed as "", is replaced by the members' names joined
        // by ContacterCache.
        if (TextUtils.isEmpty(groupName)) {
            groupName = ContacterCache.joinNames(members);
        }

        // 1: group name is set, 0: no group name
        int ifGroupSet = !TextUtils.isEmpty(groupName) ? 1 : 0;
        // Because of that fallback, the group-name flag is 0 only when the joined names are empty
        // as well.
        return DiscussionManager.getInstance().createDiscussionDetailed(members, groupName, ifGroupSet,
                groupType, null, 0, isPrivate, remark);
    }

    @Override
    protected ReturnMessage doInBackground(Object... params) {
        return startChat(params);
    }

    @Override
    protected void onPostExecute(ReturnMessage ret) {
        handleChatResult(ret);
    }

    protected void handleChatResult(ReturnMessage ret) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // On success the body is cast to Discussion and its chat is opened; the calling screen is
        // finished only if the context is an Activity.
        if (ret.isSuccess()) {
            Discussion discussion = (Discussion) ret.body;
            ChatSessionHelper.startGroupChat(context, discussion, extra);
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        } else {
            //请求服务器创建讨论组,返回错误
            LogUtil.d(tag, " onPostExecute-> startGroupChat failed.errorCode = %d", ret.errorCode);
            // Codes 10362 and 10387 share the member-limit message, 10363 and 10369 each show
            // their own limit message, and every other code goes to ErrorHandler.
            switch (ret.errorCode) {
                case 10362:
                case 10387:
                    DialogHelper.showToastWithContext(context.getString(R.string.group_member_reach_limit_msg),
                            context, false);
                    break;
                case 10363:
                    DialogHelper
                            .showToastWithContext(context.getString(R.string.project_team_count_reach_limit), context, false);
                    break;
                case 10369:
                    DialogHelper.showToastWithContext(context.getString(R.string.multi_chat_count_reach_limit),
                            context, false);
                    break;
                default:
                    ErrorHandler.showNetworkError(context, ret.errorCode, null);
            }
        }

        // An AsyncTask executes only once, so the context is not needed again after the result is
        // handled.
        context = null;

        super.onPostExecute(ret);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_waiting_msg), context, null);
    }

    /**
     * Returns this for chaining; remark is read by startChat on the background thread, so it has
     * to be set before execute to be sent.
     */
    public StartGroupChatTask setRemark(String remark) {
        this.remark = remark;
        return this;
    }

}
