/*
 * Adds the picked contacts to an existing group. doneSelect first fetches the group's current
 * details with GetDiscussionInfoTask and decides in the callback. When the group reports hidden, a
 * nine-member cap applies, the user must confirm, and after AddMembersTask completes every new
 * member gets an audio invite. Otherwise either AddMembersTask or CreateDiscussionTask runs,
 * depending on the tag and keyword held in SelectedDataStore and whether the current user owns the
 * group, and the group chat opens afterwards.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.ResultCallback;
import com.sellelor.uc.activity.chat.ChatRoomSession;
import com.sellelor.uc.activity.chat.GetDiscussionInfoTask;
import com.sellelor.uc.activity.msgmgr.AddMembersTask;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.msgmgr.MessageSender;
import com.sellelor.uc.thrift.AudioInviteContent;
import com.sellelor.uc.thrift.JID;

import java.util.ArrayList;

/**
 * 添加群人员
 *
 */
public class SelectFromGrpAddMember extends SelectFromWhere {
    private static final long serialVersionUID = -7547834717485329717L;
    /**
     * Id of the target group; it is sent to the info, add-member and create tasks, and it is also
     * the group id in each invite.
     */
    private int groupId;
    /**
     * Existing member ids; only their count is read, in the hidden-group size checks. The
     * no-argument constructor leaves this null.
     */
    private int[] memberIds;
    /**
     * Compared with the current user's id to choose between adding members and creating a
     * discussion.
     */
    public int ownerUserId;
    /**
     * Kept as a field because sendInviteMessages runs later from a callback and reads the same
     * list.
     */
    private ArrayList<Contacter> selectedContacts;
    /**
     * Once set, it stays true for this instance, so every later callback returns before the normal
     * add path.
     */
    private boolean inCall = false;

    /**
     * 群添加成员
     */
    public SelectFromGrpAddMember() {
        super(4, new SelectScope(false, true, true, true, false, true));
    }

    public SelectFromGrpAddMember(int groupId, int[] memberIds) {
        super(4, new SelectScope(false, true, true, true, false, true));
        this.groupId = groupId;
        this.memberIds = memberIds;
    }

    @Override
    public <T> void doneSelect(final Context context, final ArrayList<T> selectedList) {
        if(selectedList == null){
            return;
        }
        // The decision is deferred until the group's details are fetched, because the branch taken
        // depends on the returned Discussion.
        GetDiscussionInfoTask task = new GetDiscussionInfoTask(new ResultCallback<Discussion>() {
            @Override
            public void onResult(Discussion result, Object data) {
                // Unchecked cast: the selection is expected to contain Contacter objects.
                selectedContacts = (ArrayList<Contacter>) selectedList;
                final String tagId = SelectedDataStore.getInstance().getTagText();
                final String dept = SelectedDataStore.getInstance().getKeyword();

                // Stops only when there is no selection and both the tag text and the keyword are
                // null; any one of them is enough to continue.
                if (ListUtil.isEmpty(selectedList) && tagId == null && dept == null) {
                    DialogHelper.showToast(MyApplication.getInstance().getString(R.string.choose_dept_staff_already_exist), true);
                    return;
                }
                if (result.isHidden()) {
                    // For example, with nine existing members the group is already full, and the
                    // first alert is shown.
                    if (memberIds.length >= 9) {
                        DialogHelper.showAlertMessage(context.getString(R.string.call_prompt_title_text),
                                context.getString(R.string.call_group_setting_max_limited), context);
                        return;
                    }

                    // With seven existing members and three picked, the count is 10, which is over
                    // 9, so the add is refused.
                    int newMemberCount = memberIds.length + selectedContacts.size();
                    if (newMemberCount > 9) {
                        DialogHelper.showAlertMessage(context.getString(R.string.call_prompt_title_text),
                                context.getString(R.string.call_group_call_person_add_member_error), context);
                        return;
                    }
                    // Set before the dialog appears, so the check below returns at once while the
                    // user is still deciding.
                    inCall = true;
                    DialogHelper.showCustomAlertMessage(context.getString(R.string.call_prompt_title_text),
                            context.getString(R.string.call_group_setting_add_member_call),
                            context.getString(R.string.common_cancel_btn_title),
                            context.getString(R.string.call_group_setting_add_member), context, null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        AddMembersTask addMembersTask = new AddMembersTask(context, groupId, selectedContacts, new FinishCallback<Object>() {
                            @Override
                            public void onFinish(Object value) {
                                // Invites are sent only after the members have been added, then
                                // the page returns RESULT_OK and closes.
                                sendInviteMessages(context, result);

                                if (context instanceof Activity) {
                                    ((Activity) context).setResult(Activity.RESULT_OK, new Intent());
                                    ((Activity) context).finish();
                                }
                            }
                        });
                        addMembersTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[]{});
                        }
                    }, true);
                }

                if (inCall) {
                    LogUtil.info("SelectFromGrpAddMember", "group is in call, can't add member");
                    return;
                }
                // && binds before ||, so this reads (no tag text and no keyword) or (current user
                // is not the owner); only an owner who supplied a tag or keyword reaches
                // CreateDiscussionTask.
                if (TextUtils.isEmpty(SelectedDataStore.getInstance().getTagText()) && TextUtils.isEmpty(SelectedDataStore.getInstance().getKeyword())
                        || MyApplication.getInstance().getAppUserId() != ownerUserId) {
                    AddMembersTask task = new AddMembersTask(context, groupId, selectedContacts, new FinishCallback<Object>() {
                        @Override
                        public void onFinish(Object value) {
                            Discussion result = (Discussion) value;
                            ChatSessionHelper.startGroupChat(context, result, null);
                        }
                    });
                    task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[]{});
                } else {
                    // Passes the keyword along with the contacts, and the chat opens with the
                    // Discussion returned by the task.
                    CreateDiscussionTask task = new CreateDiscussionTask(context, groupId, SelectedDataStore.getInstance().getKeyword(), selectedContacts, new FinishCallback<Discussion>() {
                        @Override
                        public void onFinish(Discussion value) {
                            startChat(value);
                        }
                        protected void startChat(Discussion value) {
                            ChatSessionHelper.startGroupChat(context, value, null);
                        }
                });
                  task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[]{});
                }
            }
        });
        // groupId and 0 become the task's varargs parameters.
        task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, groupId, 0);
    }

    /**
     * Sends one audio invite to each selected contact, addressed through the group, on the current
     * user's site.
     */
    private void sendInviteMessages(final Context context, Discussion result) {
        // The conference id is read from the group's status info under "tempConferenceId" and
        // placed in every invite.
        String tempConferenceId = Discussion.getValueFromStatusInfo(result.statusInfo, "tempConferenceId");

        int size = selectedContacts.size();
        for (int i = 0; i < size; i++) {
            AudioInviteContent audioinviteContent = new AudioInviteContent(tempConferenceId + "", MyApplication.getInstance().getAppUserId(), "");
            ChatRoomSession chatSession = new ChatRoomSession(context, new Intent());
            chatSession.localJid = new JID(MyApplication.getInstance().getAppUserId(), MyApplication.getInstance().getCurSiteId(), 0);
            // Type 2 maps to a group chat and type 1 to a discussion; any other type keeps
            // ChatRoomSession's default chatType.
            if (result.type == 2) {
                chatSession.chatType = Constants.chatGroupType;
            } else if (result.type == 1) {
                chatSession.chatType = Constants.chatDiscussionType;
            }
            JID groupId1 = new JID(groupId, MyApplication.getInstance().getCurSiteId(), 0);
            JID destJid = new JID(selectedContacts.get(i).contacterId, MyApplication.getInstance().getCurSiteId(), 0);
            MessageSender.sendAudioInvite(chatSession, audioinviteContent, chatSession.chatType, groupId1, destJid);
        }
    }

}
