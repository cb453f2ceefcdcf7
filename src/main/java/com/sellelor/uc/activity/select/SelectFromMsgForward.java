/*
 * Forwards one message, or a list of messages, to the chosen chats through a pluggable listener.
 * Both constructors require a message and a listener, and doneSelect checks the selection before
 * passing it to forwardToList. A single tapped group instead goes through a confirmation dialog
 * and forwardToGroup. The default listener sends each message to each target and shows one
 * combined result, and the page closes when that result dialog is dismissed.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.msgmgr.MessageSender;
import com.sellelor.uc.thrift.MessageForwardContent;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 消息转发
 * 
 */
public class SelectFromMsgForward extends SelectFromWhere {
    private static final long serialVersionUID = 2286273995491662865L;
    protected Serializable forwardContent;//消息体
    protected OnMessageForwardListener forwardListener;//转发监听

    /**
     * 通用消息转发
     * @param msg 转发的消息体
     */
    public SelectFromMsgForward(Class<?> intentCls, Serializable msg) {
        // Falls back to the default listener, which reports results in a dialog.
        this(intentCls, msg, new DefaultOnMessageForwardListener());
    }

    /**
     * 通用消息转发
     * @param msg 转发的消息体
     * @param listener 转发监听器
     */
    public SelectFromMsgForward(Class<?> cls, Serializable msg, OnMessageForwardListener listener) {
        super(5, new SelectScope(false, true, true, true, false, true));
        // Rejects null at construction, so a missing message or listener fails here rather than
        // later during selection.
        if (msg == null || listener == null) {
            throw new NullPointerException("Invalid param null in SelectFromMsgForward Constructor method ");
        }
        this.forwardContent = msg;
        this.forwardListener = listener;
    }

    @Override
    public boolean isDirectCallback() {
        return true;
    }

    @Override
    public String getMaxMemberLimitMessage() {
        return MyApplication.getInstance().getResources().getString(R.string.msg_forward_max_count);
    }

    @Override
    public <T> void doneSelect(final Context context, final ArrayList<T> selectedList) {
        if (forwardContent == null) {
            LogUtil.warn("SelectFromMsgForward", "doneSelect->invalid param of msg null");
            DialogHelper.showProgressResultCode(context, context.getString(R.string.chat_forward_paramempty_msg), -1, null);
            return;
        }

        if (ListUtil.isEmpty(selectedList)) {
            LogUtil.warn("SelectFromMsgForward", "doneSelect->Invalid param of selectedList null or empty");
            return;
        }

        // Too many targets stop here, before the listener is called.
        if (isOverMaximumMemberCount(context, selectedList)) {
            return;
        }
        if (forwardListener != null) {
            forwardListener.forwardToList(context, selectedList, forwardContent);//转发
        } else {
            LogUtil.warn("SelectFromMsgForward", "forwardToGrp->Invalid listener null");
        }
    }

    @Override
    public void onDiscussionSelected(final Context context, final Discussion discussion) {
        // The message is forwarded only after the user confirms in the dialog that names the
        // group.
        DialogHelper.showShortCustomAlertMessage(null,
                String.format(context.getString(R.string.chat_forward_group_msg), discussion.name), context,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.info("SelectFromMsgForward", "doneSelect->msg = %s", forwardContent);
                        if (forwardListener != null) {
                            forwardListener.forwardToGroup(context, discussion, forwardContent);
                        } else {
                            LogUtil.warn("SelectFromMsgForward", "doneSelect->Invalid listener null");
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.debug("SelectFromMsgForward", "doneSelect->user canceled dialog");
                    }
                }, false);
    }

    @Override
    public boolean isConfirmEnabled() {
        return false;
    }

    @Override
    public int getMaximumCount() {
        // Caps the selection at nine targets.
        return 9;
    }

    /**
     * 转发回调接口
     * 
     */
    public interface OnMessageForwardListener extends Serializable {
        public void forwardToGroup(Context context, Discussion discussion, Serializable msg);

        public <T> void forwardToList(Context context, ArrayList<T> selectedList, Serializable msg);
    }

    /**
     * 消息转发默认监听，转发后显示结果弹框
     * 
     */
    public static class DefaultOnMessageForwardListener implements OnMessageForwardListener {
        private static final long serialVersionUID = 1434283594408177331L;

        @Override
        public void forwardToGroup(Context context, Discussion discussion, Serializable msg) {
            // For a group, the chat opens with the message passed along instead of being sent
            // here.
            ChatSessionHelper.startGroupChat(context, discussion, msg);
        }

        @Override
        public <T> void forwardToList(final Context context, final ArrayList<T> selectedList, final Serializable msg) {
            int successCount = 0;
            if (ListUtil.isEmpty(selectedList)) {
                LogUtil.warn("SelectFromMsgForward", "onForward->Invalid param of selectedList null or empty");
                return;
            }
            ArrayList<Serializable> list = new ArrayList<Serializable>();
            // A list is treated as several messages to forward; anything else is wrapped as a
            // one-item list.
            if (msg instanceof ArrayList) {
                list = (ArrayList<Serializable>) msg;
            } else {
                list.add(msg);
            }
            // Every message goes to every target, so two targets and three messages make six
            // sends; successCount counts the sends that succeed.
            for (T object : selectedList) {
                for (Object obj : list) {
                    if(MessageSender.isMessageForSession(object, obj)){
                        successCount += 1;
                    }
                }
            }
            
            ReturnMessage result = new ReturnMessage();
            String successMsg = context.getString(R.string.msg_forward_success);
            // Failure is reported only when all sends fail; a partial result still shows the
            // success text, with errorCode left at ReturnMessage's default.
            if(successCount == 0){
                successMsg = context.getString(R.string.msg_forward_failed);
                result.errorCode = -1;
            }
            DialogHelper.showProgressResultCode(context, successMsg, result.errorCode, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // 弹框关闭后finish当前页面
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                        // Checked after finish; the local broadcast is sent only when the message
                        // is a MessageForwardContent and the context is an Activity.
                        if (msg instanceof MessageForwardContent) {
                            BroadcastHelper.sendLocalBroadcast(new Intent("com.sellelor.uc.action.forward"));
                        }
                    }
                }
            });
        }
    }
}
