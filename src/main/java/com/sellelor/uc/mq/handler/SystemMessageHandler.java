/*
 * Handles system protocol messages by dispatching on protocolType to one handler per kind,
 * returning the message only for kinds passed on for notification: out-of-date password rules,
 * Android client updates, PC client install guides and welcome messages. Password-change and
 * complete-info messages are acted on here and always yield null. A password change from another
 * resource disables auto-login and shows a quit dialog; complete-info messages merge the listed
 * tags into the current user's to-complete list and may open the completion screen. Unknown
 * protocol types also yield null.
 */
package com.sellelor.uc.mq.handler;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.login.CompleteUserInfoActivity;
import com.sellelor.uc.activity.login.InitialPwdModifyActivity;
import com.sellelor.uc.base.common.PrefsManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileNameUtil;
import com.sellelor.uc.biz.contact.CustomTag;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.ClientGuideMessageId;
import com.sellelor.uc.thrift.ClientUpdateProtoMessageId;
import com.sellelor.uc.thrift.CompleteInfoContent;
import com.sellelor.uc.thrift.InfoCell;
import com.sellelor.uc.thrift.InputType;
import com.sellelor.uc.thrift.PasswordModifyContent;
import com.sellelor.uc.thrift.PwdRuleUpdateMessageId;
import com.sellelor.uc.thrift.SystemProtoMessageType;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageHandler extends AbstractMessageHandler
{
    static final String TAG = "SystemMessageHandler";

    private static class InstanceHolder
    {
        private static final SystemMessageHandler INSTANCE = new SystemMessageHandler();
    }

    private SystemMessageHandler()
    {}

    public static SystemMessageHandler getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 业务处理之前的消息预处理
     * 
     * @param msg msg
     * @return Message
     */
    @Override
    protected Message process(Message msg)
    {
        // Null input is logged and ignored rather than dispatched.
        if (msg == null)
        {
            LogUtil.error(TAG, "msg is null");
            return null;
        }

        if (msg.protocolType == SystemProtoMessageType.CompleteInfoType.getValue())
        {
            return handleCompleteInfo(msg);
        }
        else if (msg.protocolType == SystemProtoMessageType.PasswordModify.getValue())
        {
            return handlePwdModify(msg);
        }
        else if (msg.protocolType == SystemProtoMessageType.PwdRuleUpdate.getValue())
        {
            return handlePwdRule(msg);
        }
        else if (msg.protocolType == SystemProtoMessageType.ClientUpdate.getValue())
        {
            return handleClientUpdate(msg);
        }
        else if (msg.protocolType == SystemProtoMessageType.clientInstallGuide.getValue())
        {
            return handleClientGuide(msg);
        }
        else if (msg.protocolType == SystemProtoMessageType.SystemWelcome.getValue())
        {
            return handleSystemWelcome(msg);
        }

        return null;
    }

    private Message handlePwdModify(Message msg)
    {
        LogUtil.info(TAG, "processPwdModifyMsg->content = %s", msg.content);

        try
        {
            // Blocks the calling thread for two seconds before reading the content; an interrupt
            // ends the wait early, and the interrupt flag is restored so callers further up can
            // still see it.
            Thread.sleep(2000);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }

        // The cast assumes a PasswordModifyContent body; any other body type throws
        // ClassCastException, while null content passes the cast and is caught below.
        PasswordModifyContent content = (PasswordModifyContent) msg.content;
        if (content == null)
        {
            LogUtil.warn(TAG, "processPwdModifyMsg->invalid msg content null %s", msg.toString());
            return null;
        }

        UserInfo user = MyApplication.getInstance().getCurrentUser();
        // If the message's sender resource matches the current user's resource, the change counts
        // as made on this device and no prompt is shown.
        if (user.resourceId == msg.from.resID)
        {
            LogUtil.info(TAG, "processPwdModifyMsg->current user has modified password, method return");
            return null;
        }

        // The stored password is hashed with FileNameUtil.md5 and compared case-insensitively with
        // the message's value, so hashes differing only in letter case still match; a match means
        // no prompt is shown.
        String md5Pwd = String.valueOf(FileNameUtil.md5(user.password));
        if (md5Pwd.equalsIgnoreCase(content.password))
        {
            LogUtil.info(TAG, "processPwdModifyMsg->pwd in msg same as current user pwd, content = %s", content);
            return null;
        }

        Context context = MyApplication.getInstance();
        // Auto-login is switched off before the quit dialog appears, so the flag is already false
        // whatever the user does in the dialog.
        PrefsManager.getDefaultInstance().putBoolean("auto_login_app", false);
        DialogHelper.showQuitDialog(context.getString(R.string.password_updated_afterlogin_msg));
        return null;
    }

    private Message handleCompleteInfo(Message msg)
    {
        CompleteInfoContent content = (CompleteInfoContent) msg.content;
        // A null body or a null cell list skips all processing and only logs a warning.
        if (content != null && content.info_cell_list != null)
        {
            List<InfoCell> cellList = content.info_cell_list;
            List<CustomTag> tagList = new ArrayList<CustomTag>(cellList.size());
            CustomTag _tag;
            for (InfoCell cell : cellList)
            {
                _tag = new CustomTag();
                _tag.tagId = cell.tagId;
                _tag.tagName = cell.label;
                _tag.inputType = InputType.findByValue(cell.inputType);
                _tag.tagScope = cell.scope;
                _tag.tagType = cell.type;
                _tag.state = cell.state;

                // Cells with a tagId of zero or below are logged and left out; for example tag ids
                // 3, 0 and 7 give a list of two tags.
                if (_tag.tagId > 0)
                {
                    tagList.add(_tag);
                }
                else
                {
                    LogUtil.warn(TAG, "processCompleteInfoMsg->not invalid cell:%s", cell);
                }
            }

            if (tagList.size() > 0)
            {
                UserInfo user = MyApplication.getInstance().getCurrentUser();
                // An existing list gets only tags it does not already contain, as judged by
                // contains and so by CustomTag.equals; a null list is replaced by the new list
                // object itself.
                if (user.toCompleteTagList != null)
                {
                    for (CustomTag tag : tagList)
                    {
                        if (!user.toCompleteTagList.contains(tag))
                        {
                            user.toCompleteTagList.add(tag);
                        }
                    }
                }
                else
                {
                    user.toCompleteTagList = tagList;
                }

                // getTopActivity must return a non-null activity here, since both the Intent and
                // startActivity use it.
                if (user.needCompleteInfo())
                {
                    // start user complete activity
                    Context context = MyApplication.getInstance().getTopActivity();
                    Intent intent = new Intent(context, CompleteUserInfoActivity.class);
                    context.startActivity(intent);
                }
            }
            else
            {
                LogUtil.warn(TAG, "processCompleteInfoMsg->tagList is empty");
            }
        }
        else
        {
            LogUtil.warn(TAG, "processCompleteInfoMsg->completeInfo content is null", msg);
        }

        return null;
    }

    private Message handlePwdRule(Message msg)
    {
        // Only the out-of-date rule id is forwarded; every other rule id is dropped.
        if (msg.protocolId == PwdRuleUpdateMessageId.OutOfDateType.getValue())
        {
            return msg;
        }
        return null;
    }

    private Message handleClientUpdate(Message msg)
    {
        // Only the Android update id returns the message; the iPhone and PC ids, like any other
        // id, end at the null return.
        if (msg.protocolId == ClientUpdateProtoMessageId.AndroidType.getValue())
        {
            return msg;
        }
        else if (msg.protocolId == ClientUpdateProtoMessageId.IphoneType.getValue())
        {

        }
        else if (msg.protocolId == ClientUpdateProtoMessageId.PCType.getValue())
        {

        }

        return null;
    }

    private Message handleClientGuide(Message msg)
    {
        // Only the PC install guide is forwarded; the mobile guide id and any other id give null.
        if (msg.protocolId == ClientGuideMessageId.PCClientGuide.getValue())
        {
            return msg;
        }
        if (msg.protocolId == ClientGuideMessageId.MobileClientGuide.getValue())
        {

        }

        return null;
    }

    private Message handleSystemWelcome(Message msg)
    {
        // Welcome messages are forwarded unchanged.
        return msg;
    }

    /**
     * Dialog click listener that opens the initial password change screen from the application
     * context; FLAG_ACTIVITY_NEW_TASK is set because Android requires it when an activity is
     * started from a non-Activity context.
     */
    static class PwdComplexDialogClickListener
        implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            LogUtil.debug(SystemMessageHandler.TAG, "pwdComplexMsg->onDialogClick");
            Intent i = new Intent(MyApplication.getInstance(), InitialPwdModifyActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getInstance().startActivity(i);
        }
    }
}
