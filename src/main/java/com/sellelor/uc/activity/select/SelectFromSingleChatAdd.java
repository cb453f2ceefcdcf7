/*
 * Starts a chat from within a single chat by adding people. doneSelect merges the picked contacts
 * with the current user and the original chat partner. If only those two remain, it reopens the
 * single chat; otherwise it starts a group chat through StartGroupChatTask.
 */
package com.sellelor.uc.activity.select;

import android.content.Context;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.msgmgr.StartGroupChatTask;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.settings.UserInfo;

import java.util.ArrayList;

public class SelectFromSingleChatAdd extends SelectFromWhere {
    private static final long serialVersionUID = -3023444161885231783L;
    private Contacter singleContact;
    /**
     * Used to build a placeholder partner when no Contacter was passed in.
     */
    private int contactUserId;

    /**
     * 由单聊发起群聊
     */
    public SelectFromSingleChatAdd() {
        super(3, new SelectScope(false, true, true, true, false, true));
    }

    /**
     * @param contactUserId
     *            单聊对象的id
     * @param contacter
     *            单聊对象
     */
    public SelectFromSingleChatAdd(int contactUserId, Contacter contacter) {
        super(3, new SelectScope(false, true, true, true, false, true));
        this.singleContact = contacter;
        this.contactUserId = contactUserId;
    }

    @Override
    public <T> void doneSelect(final Context context, final ArrayList<T> selectedList) {
        if (selectedList != null && selectedList.size() > 0) {
            ArrayList<Object> newList = new ArrayList<Object>();

            // A copy, so adding the current user and the partner does not change the caller's
            // list.
            newList.addAll(selectedList);

            UserInfo user = MyApplication.getInstance().getCurrentUser();
            // contains relies on the equality of these objects to avoid adding the current user
            // twice; the user is put first.
            if (!newList.contains(user))
                newList.add(0, user);

            // The partner built here has only an id and an empty name.
            if (singleContact == null) {
                singleContact = new Contacter();
                singleContact.contacterId = contactUserId;
                singleContact.name = "";
            }
            if (!newList.contains(singleContact))
                newList.add(singleContact);

            // only the current user and the chat partner: stay in single chat
            if (newList.size() == 2) {
                ChatSessionHelper.startSingleChat(context, singleContact.contacterId, singleContact.name,
                        0, singleContact.gender, null);
            } else {
                // The merged list is handed to the task as its varargs parameter.
                StartGroupChatTask task = new StartGroupChatTask(context, 0, 2, false);
                task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, newList);
            }
        }
    }

}
