/*
 * Handles the contacts picked for a group call started from an existing discussion. doneSelect
 * caps the pick at nine and closes the picker. It then starts the call in the current discussion,
 * or, when any earlier member other than the current user was left out, creates a new discussion
 * on the common thread pool and starts the call there. CreateGroupTask gets the member lists as
 * task parameters, keeps them in fields between its background and UI-thread steps, and reads the
 * original discussion's settings through the outer instance.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatRoomSession;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.tang.gnettangsdkui.entity.UserEntity;
import com.tang.gnettangsdkui.entity.UserType;

import java.util.ArrayList;
import java.util.List;

/**
 * 从发起组通话－选择联系人后的回调处理器
 */
public class SelectFromStartGroupCall extends SelectFromWhere {
    private static String TAG = SelectFromStartGroupCall.class.getSimpleName();
    private static final long serialVersionUID = 6363836086376509994L;

    /**
     * Discussion the call starts from; its maxMembers and ownerType also set the two call flags
     * when a new group is created.
     */
    private Discussion discussion;
    private ChatRoomSession chatRoomSession;
    /**
     * Members of the original discussion, compared against the pick to decide whether a new group
     * is needed.
     */
    private ArrayList<Contacter> contacters;

    public SelectFromStartGroupCall(ChatRoomSession chatRoomSession, Discussion discussion, ArrayList<Contacter> contacters) {
        super(0, new SelectScope(false, false, false, false, false, false));
        this.chatRoomSession = chatRoomSession;
        this.discussion = discussion;
        this.contacters = contacters;
    }

    @Override
    public <T> void doneSelect(Context context, ArrayList<T> selectedList) {
        // More than nine picks shows a toast and returns before the picker is closed, so the user
        // can change the pick.
        if (selectedList.size() > 9) {
            // 选择的成员总数超过发起组通话最大值限制，工具提示并返回
            DialogHelper.showToast(context.getString(R.string.call_group_call_limit_person_tip), false);
            return;
        }

        // The picker is closed before the member check, so an empty member list ends the flow with
        // the screen gone and no call started.
        if (context instanceof Activity) {
            ((Activity)context).finish();
        }

        if (ListUtil.isEmpty(contacters)) {
            return;
        }

        // 原有成员（除自己外）有未被选中的，需要新建组
        boolean hasNewGroup = false;
        // Skips the current user and stops at the first original member missing from the pick. For
        // example, members {me, A, B} with pick {A, B, C} keep the group, while pick {A, C} drops
        // B and sets hasNewGroup. The match uses the list's contains, so it relies on Contacter
        // equality.
        for (Contacter contacter : contacters) {
            if (contacter != null && contacter.contacterId == MyApplication.getInstance().getAppUserId()) {
                continue;
            }
            if (selectedList.contains(contacter)) {
                continue;
            }
            hasNewGroup = true;
            break;
        }

        ArrayList<UserEntity> newMemberList = new ArrayList<UserEntity>();
        List<Contacter> newContacters = new ArrayList<Contacter>();
        // Every picked item is cast to Contacter and becomes a recipient entity; the current user
        // is appended only to the contacter list used to create the group.
        for (int i = 0; i < selectedList.size(); i++) {
            Contacter contacter = (Contacter) selectedList.get(i);
            newContacters.add(contacter);
            newMemberList.add(contacter.toUserEntity(UserType.Recipient));
        }
        newContacters.add( MyApplication.getInstance().getCurrentUser());

        if (!hasNewGroup) {
            Contacter myself = ContacterCache.getInstance().fetchContacter(MyApplication.getInstance().getCurrentUser().contacterId);
            ChatSessionHelper.startGroupMediaCallChat(context, myself.toUserEntity(UserType.Originator),
                    discussion.toGroupEntity(null, newMemberList), chatRoomSession.sessionId, null, discussion.maxMembers == 1, discussion.ownerType == myself.contacterId);
        } else {
            // Keep the two varargs in this order: createDiscussion reads params[0] as the
            // contacter list and params[1] as the recipient list.
            new CreateGroupTask(context).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, newContacters, newMemberList);
        }

    }

    class CreateGroupTask extends AsyncTask<Object, Void, ReturnMessage> {
        private ArrayList<UserEntity> userEntities;
        private ArrayList<Contacter> contacters;
        private Context context;

        private CreateGroupTask(Context context) {
            this.context = context;
        }

        @Override
        protected ReturnMessage doInBackground(Object... params) {
            return createDiscussion(params);
        }

        protected ReturnMessage createDiscussion(Object... params) {
            // Kept in fields so onGroupCreated can reuse the recipient list after the background
            // step.
            contacters = (ArrayList<Contacter>) params[0];
            userEntities = (ArrayList<UserEntity>) params[1];
            LogUtil.info(TAG, "memberList: " + contacters.toString());
            // The new discussion is named from the joined names of all its members, the current
            // user included.
            String chatName = ContacterCache.joinNames(contacters);
            return DiscussionManager.getInstance().createDiscussionByContacts(contacters, chatName, 0, 2, null, 0, false);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            onGroupCreated(result);
        }

        protected void onGroupCreated(ReturnMessage result) {
            super.onPostExecute(result);
            // A failed creation is only logged; the picker is already closed and no message is
            // shown.
            if (!result.isSuccess()) {
                // 创建组失败
                LogUtil.e(TAG, "CreateGroupTask FAILED");
                return;
            }

            Discussion newDiscussion = (Discussion) result.body;
            Contacter myself = ContacterCache.getInstance().fetchContacter(MyApplication.getInstance().getCurrentUser().contacterId);
            // The session key is built from the group chat type and the new group id, while the
            // two flags still come from the original discussion.
            ChatSessionHelper.startGroupMediaCallChat(context, myself.toUserEntity(UserType.Originator),
                    newDiscussion.toGroupEntity(null, userEntities), Message.makeKey(Constants.chatGroupType, newDiscussion.groupId), null, SelectFromStartGroupCall.this.discussion.maxMembers == 1, SelectFromStartGroupCall.this.discussion.ownerType == myself.contacterId);

            DialogHelper.showToastWithContext(context.getString(R.string.call_create_newgroup_call_tip), context, false);
        }
    }
}
