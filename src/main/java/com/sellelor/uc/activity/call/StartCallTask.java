/*
 * Gathers the people for a call from a chat session on a background thread, then on the main
 * thread either starts a one-to-one audio call or opens contact selection for a group call.
 * doInBackground builds a member list: one cached contact for a contact chat, or the discussion
 * members for a multi-user chat, with the discussion kept in a field that onPostExecute later
 * reads. A null result from any failed step, or from a session of neither kind, ends in a failure
 * toast.
 */
package com.sellelor.uc.activity.call;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatRoomSession;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromStartGroupCall;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.mq.handler.AudioChatMessageProcessor;
import com.tang.gnettangsdkui.entity.UserType;

import java.util.ArrayList;
import java.util.List;

/**
 * 发起：联系人/群组通话task
 */
public class StartCallTask extends AsyncTask<Void, Void, Object> {

    private static String TAG = StartCallTask.class.getSimpleName();

    private ChatRoomSession session;
    /**
     * Written by loadMembers on the worker thread and read by onPostExecute, which AsyncTask runs
     * afterwards.
     */
    private Discussion discussion;
    private Context context;
    public StartCallTask(Context context, ChatRoomSession session) {
        this.session = session;
        this.context = context;
    }

    @Override
    protected Object doInBackground(Void[] params) {
        Object resultObj = loadMembers(params);

        return resultObj;
    }

    protected Object loadMembers(Void[] params) {
        LogUtil.debug(TAG, "doInBackground->");
        List<Contacter> currentMembers = null;
        if (session.isContacterChat()) {
            ReturnMessage resultMessage = ContacterCache.getInstance().getContacterInfo(session.getToUserId());
            // A failed lookup leaves currentMembers null, which onPostExecute turns into the
            // failure toast.
            if (resultMessage.isSuccess()) {
                Contacter contacter = (Contacter) resultMessage.body;
                currentMembers = new ArrayList<>(1);
                currentMembers.add(contacter);
            }

        } else if (session.isMultiUser()) {
            ReturnMessage returnMessage = DiscussionManager.getInstance().loadDiscussion(session.getToUserId());
            // The discussion must load first; the member fetch below is not attempted without it.
            if (returnMessage != null && returnMessage.body != null && returnMessage.isSuccess()) {
                discussion = (Discussion) returnMessage.body;
                ReturnMessage resultMessage = DiscussionManager.getInstance().fetchDiscussionMembers(session.getToUserId());
                if (resultMessage == null || resultMessage.body == null || !resultMessage.isSuccess()) {
                    LogUtil.e(TAG, "fetchDiscussionMembers failed, groupId: " + session.getToUserId());
                    // Returns null rather than an empty list, so a failed member fetch also ends
                    // in the toast.
                    return null;
                }
                ArrayList<Contacter> members = (ArrayList<Contacter>) resultMessage.body;
                currentMembers = new ArrayList<>();
                for (int i = 0; i < members.size(); i++) {
                    Contacter contacter = members.get(i);
                    // Null entries are skipped, so the result can be shorter than the fetched
                    // list.
                    if (contacter == null) {
                        continue;
                    }
                    if (contacter.contacterId == MyApplication.getInstance().getAppUserId()) {
                        LogUtil.debug(TAG, "id: " + contacter.contacterId + ", my realName: " + contacter.name);
                        if (!StringUtil2.isEmpty(contacter.pinyinName)) {
                            // The sort key is the first letter of pinyinName in upper case, so
                            // "li" gives "L"; an empty pinyin name leaves the key unchanged.
                            contacter.sortKey = contacter.pinyinName.substring(0, 1).toUpperCase();
                        }
                        // The app user goes to index 0 and leads the list, while other members
                        // keep the fetched order.
                        currentMembers.add(0, contacter);
                    } else {
                        currentMembers.add(contacter);
                    }
                }
            } else {
                LogUtil.e(TAG, "getDiscussionGroup failed, groupId: " + session.getToUserId());
            }
        }
        return currentMembers;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result == null) {
            LogUtil.e(TAG, "onPostExecute->result is null");
            DialogHelper.showToastWithContext(context.getString(R.string.common_operate_failure_msg),
                    context, false);
            return;
        }
        // The app user's cached contact becomes the call's originator.
        Contacter currentContacter = ContacterCache.getInstance().fetchContacter(MyApplication.getInstance().getAppUserId());
        LogUtil.debug(TAG, "conversation type: " + session.chatType);
        if (session.isContacterChat()) {
            // 联系人通话：直接发起通话
            Contacter contacter = ((List<Contacter>) result).get(0);
            ChatSessionHelper.startSingleAudioChat(context, currentContacter.toUserEntity(UserType.Originator), contacter.toUserEntity(UserType.Recipient), session.sessionId, session.conversation, null);
            // 保存通话记录
            LogUtil.debug(TAG, "StartCallTask write call log");
            // After the call starts, the processor's current call record is given call type 1 and
            // the called contact's id.
            CallRecord callRecord = AudioChatMessageProcessor.getInstance().getCallRecord();
            callRecord.callType = 1;
            callRecord.userId = contacter.contacterId;
        } else {
            // 群组/讨论组通话: 转到选择联系人页面
            ArrayList<Contacter> contacters = (ArrayList<Contacter>) result;
            Intent intent = new Intent(context, SelectContacterActivity.class);
            // Members are passed twice: inside the select-from object and as a parcelable list
            // extra.
            intent.putExtra("extra_select_from", new SelectFromStartGroupCall(session, discussion, contacters));
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("extra_group_member_list", contacters);
            intent.putExtras(bundle);
            // Lets startActivity work when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        super.onPostExecute(result);
    }

}
