/*
 * Wraps a ChatSession with an Android context, send flags and one target object, which the typed
 * getters return only when its runtime class matches, otherwise null. quitWithNotice and
 * isQuitRequired decide, from noSendMsg and from whether DiscussionManager still knows the peer
 * id, whether the user must stop sending, and optionally show a toast. getChatType, isChatEnabled
 * and isSpecialChat branch on the chatType read from the session id's high bits.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.content.Intent;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.biz.cloud.CloudFileManager;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;

/**
 * Chat session bound to a context and to the contacter, discussion or conference it talks to.
 */
public class ChatRoomSession extends ChatSession {
    /**
     * Transient, so it is not serialized and stays null after deserialization or the no-arg
     * constructor; quitWithNotice with promptNotice true needs it set.
     */
    public transient Context context;
    public transient boolean chatDisabled;
    /**
     * Volatile so a write on one thread is seen by reads on other threads.
     */
    public volatile boolean closed;

    /**
     * Holds whichever Contacter, Discussion or Conference was passed to setTarget; each typed
     * getter below does an instanceof check and returns null on a mismatch.
     */
    private transient Object target;
    /**
     * Whether the peer's contacter was fetched (the call entry loads it once).
     */
    public transient boolean contacterLoaded;

    public ChatRoomSession() {
        super();
    }

    /**
     * The superclass reads title, ids, jids and flags from the intent extras; the context is kept
     * for the toast strings.
     */
    public ChatRoomSession(Context context, Intent i) {
        super(i);
        this.context = context;
    }

    /**
     * noSendMsg is checked first, so when both conditions hold only the cancel message is shown.
     * Returns true in either case, and false when the user may keep chatting.
     */
    public boolean quitWithNotice(boolean promptNotice) {
        if (noSendMsg) {
            if (promptNotice) {
                DialogHelper.showToastWithContext(context.getString(R.string.conf_chat_cancel_msg), context, true);
            }
            return true;
        } else if (isQuitRequired()) {
            if (promptNotice) {
                DialogHelper.showToastWithContext(context.getString(R.string.chat_group_me_quit_notice),
                    context,
                    true);
            }
            return true;
        }
        return false;
    }

    /**
     * True for discussion, group, cloud-file and conference chats whose peer id is not a
     * discussion DiscussionManager holds. getToUserId gives 0 when toJid is null, so that id is
     * looked up instead.
     */
    public boolean isQuitRequired() {
        return (isMultiUser() || isConfChat())
            && !DiscussionManager.getInstance().hasDiscussion(getToUserId());
    }

    /**
     * Unlike quitWithNotice, this does not consult DiscussionManager.
     */
    public boolean isSendDisabled() {
        return noSendMsg || chatDisabled;
    }

    public Contacter getContacter() {
        if (target instanceof Contacter) {
            return (Contacter) target;
        }
        return null;
    }

    public Discussion getDiscussion() {
        if (target instanceof Discussion) {
            return (Discussion) target;
        }
        return null;
    }

    public Conference getConference() {
        if (target instanceof Conference) {
            return (Conference) target;
        }
        return null;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    /**
     * One-to-one chats give 2; multi-user and conference chats give the target's member count, for
     * example 5 for a discussion whose count is 5; no target or any other type gives 0.
     */
    public int getChatType() {
        if (isContacterChat()) {
            return 2;
        } else if (isMultiUser()) {
            return null == target ? 0 : getDiscussion().count;
        } else if (isConfChat()) {
            return null == target ? 0 : getConference().getPartCount();
        }
        return 0;
    }
    
    /**
     * check whether chat is enabled, which means check user's cloud permission
     * , check the type of current chat session.
     * 
     * @return boolean
     */
    public boolean isChatEnabled() {
        // The cloud permission gate comes first, so without it every chat type yields false.
        if (!CloudFileManager.getInstance().hasCloudPermission()) {
            return false;
        }
        if (chatType == Constants.chatNormalType) {
            return true;
        } else if (chatType == Constants.chatDiscussionType) {
            return true;
        } else if (chatType == Constants.chatGroupType) {
            return true;
        } else if (chatType == Constants.chatCloudFileType) {
            // Cloud-file chats stay disabled even when cloud permission is granted.
            return false;
        } else if (chatType == Constants.meetingAppId) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Matches the same five types listed in isChatEnabled, cloud-file included, with no permission
     * check.
     */
    public boolean isSpecialChat() {
        if (chatType == Constants.chatNormalType) {
            return true;
        } else if (chatType == Constants.chatDiscussionType) {
            return true;
        } else if (chatType == Constants.chatGroupType) {
            return true;
        } else if (chatType == Constants.chatCloudFileType) {
            return true;
        } else if (chatType == Constants.meetingAppId) {
            return true;
        }
        
        return false;
    }
    
}
