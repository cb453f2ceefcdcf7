/*
 * Turns a call into a group call by creating a new group on a background thread, then starting the
 * group call on the UI thread. The background step collects the peer, the current user and the
 * added contacts, creates a discussion named from their joined names, and reports the call type
 * for the new group to the server. On success, the UI step sends an audio invite from the group to
 * each added contact and the peer, passes a group entity to the callback and switches the call SDK
 * to that group. On failure it shows a toast chosen by error code. execute must receive the
 * contact list, call fragment, user list, call type and peer id, in that order.
 */
package com.sellelor.uc.activity.call;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.chat.ChatRoomSession;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.biz.conf.AudioCallConference;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.biz.msgmgr.MessageSender;
import com.sellelor.uc.thrift.AudioInviteContent;
import com.sellelor.uc.thrift.JID;
import com.tang.gnettangsdkui.TangSDKInstance;
import com.tang.gnettangsdkui.activitys.CallFragment;
import com.tang.gnettangsdkui.entity.UserEntity;

import java.util.ArrayList;
import java.util.List;

public class CallGroupCreateTask extends AsyncTask<Object, Integer, ReturnMessage> {
    private static String TAG = CallGroupCreateTask.class.getSimpleName();

    private Context context;
    /**
     * Filled in order: peer, current user, then the added contacts; the same list feeds both the
     * group name and the discussion creation.
     */
    private ArrayList<Contacter> members = new ArrayList<Contacter>();
    private ArrayList<UserEntity> userList;

    private Contacter peerContacter;
    private Discussion discussion;
    private List<Contacter> contacters;
    private ChatRoomSession chatSession;
    private int callType;
    private String groupName;
    private int chatType;
    private CallFragment callFragment;
    private FinishCallback<Object> callback;

    public CallGroupCreateTask(Context context, ChatRoomSession session, int chatType, FinishCallback<Object> callback) {
        this.context = context;
        this.chatType = chatType;
        this.chatSession = session;
        this.callback = callback;
    }

    @Override
    protected ReturnMessage doInBackground(Object... params) {
        return createGroup(params);
    }

    /**
     * Runs on the background thread; each cast assumes the fixed parameter order, so a reordered
     * call fails with ClassCastException, and the two int casts unbox Integer arguments.
     */
    protected ReturnMessage createGroup(Object... params) {
        contacters = (List<Contacter>) params[0];
        callFragment = (CallFragment) params[1];
        userList = (ArrayList<UserEntity>) params[2];
        callType = (int) params[3];
        int peerID = (int) params[4];
        peerContacter = ContacterCache.getInstance().fetchContacter(peerID);

        members.add(peerContacter);
        members.add(MyApplication.getInstance().getCurrentUser());

        for (int i = 0; i < contacters.size(); i++) {
            members.add(contacters.get(i));
        }

        // 群组名称
        groupName = ContacterCache.joinNames(members);

        // Blocking call, which is why it sits inside doInBackground; its result is passed
        // unchanged to onPostExecute.
        ReturnMessage ret = DiscussionManager.getInstance().createDiscussionByContacts(members, groupName, 0, chatType, null, 0, false);

        if (ret.isSuccess()) {
            discussion = (Discussion) ret.body;
            AudioCallConference audioCallConference = new AudioCallConference();
            audioCallConference.userId = MyApplication.getInstance().getAppUserId();
            audioCallConference.sessionId = MyApplication.getInstance().getCurrentUser().loginSessionID;
            // The call type is carried in the tempConferenceId field so the server learns which
            // kind of call the new group continues.
            audioCallConference.tempConferenceId = callType;
            audioCallConference.groupId = discussion.groupId;
            ServerApi.getInstance().changeCallType(audioCallConference);
        }
        return ret;
    }

    @Override
    protected void onPostExecute(ReturnMessage ret) {
        handleResult(ret);
    }

    /**
     * Runs on the UI thread with the result of createGroup, so discussion is read again from the
     * result body rather than relying on the background write.
     */
    protected void handleResult(ReturnMessage ret) {
        super.onPostExecute(ret);
        Log.i(TAG, "CallGroupCreateTask onPostExecute: " + ret);
        if (ret.isSuccess()) {
            discussion = (Discussion) ret.body;
            LogUtil.verbose(TAG, "newDiscussion: " + discussion);

            //通知被邀请人发起音视频会议
            contacters.add(peerContacter);
            // The caller's contact list has just had the peer appended, so invites go to every
            // added contact plus the peer but not to the current user; each invite is sent as
            // coming from the new group.
            JID senderJID = new JID(discussion.groupId, MyApplication.getInstance().getCurSiteId(), 0);
            for (int i = 0; i < contacters.size(); i++) {
                AudioInviteContent content = new AudioInviteContent(callType + "", chatSession.localJid.userID, "");
                JID receiverJID = new JID(contacters.get(i).contacterId, contacters.get(i).siteId, 0);

                // Type 2 makes the session a group chat and type 1 a discussion; any other value
                // leaves the session's chat type as it was.
                if (discussion.type == 2) {
                    chatSession.chatType = Constants.chatGroupType;
                } else if (discussion.type == 1) {
                    chatSession.chatType = Constants.chatDiscussionType;
                }
                chatSession.chatDisabled = false;
                // Always sent with the group chat type, whatever type the session was given above.
                MessageSender.sendAudioInvite(chatSession, content, Constants.chatGroupType, senderJID, receiverJID);
            }

            if (callback != null) {
                // toGroupEntity is called here and again for the SDK switch, so the callback and
                // the SDK receive separate entity objects.
                Object data = discussion.toGroupEntity(null, userList);
                callback.onFinish(data);
            }

            TangSDKInstance.getInstance().switchToGroup(discussion.toGroupEntity(null, userList));
        } else {
            // Two error codes get their own limit messages; every other code goes to the generic
            // network error display.
            switch (ret.errorCode) {
                case 10363:
                    DialogHelper.showToastWithContext(context.getString(R.string.project_team_count_reach_limit), context, false);
                    break;
                case 10369:
                    DialogHelper.showToastWithContext(context.getString(R.string.multi_chat_count_reach_limit), context, false);
                    break;
                default:
                    ErrorHandler.showNetworkError(context, ret.errorCode, null);
                    break;
            }
        }

    }

}
