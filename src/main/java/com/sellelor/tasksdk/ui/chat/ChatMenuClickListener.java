/*
 * Handles the choice made in the long-press menu of one chat message, which
 * ChatMessageClickListener builds from string resource ids. Each branch compares the chosen id
 * against those same ids and acts on the message and tool chain given at construction.
 * Save-to-cloud on a file message first runs InternalIdQueryTask on the shared thread pool and
 * saves only when the result is ok. Every branch that finishes normally dismisses the dialog at
 * the end.
 */
package com.sellelor.tasksdk.ui.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.sellelor.base.local.ThreadPools;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.widget.DialogMenuAdapter;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.CloudFileData;
import com.sellelor.library.im.data.FileData;
import com.sellelor.library.im.listener.ResultCallback;
import com.sellelor.library.im.ui.IChatToolChain;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.UCExtAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;

/**
 * 聊天右键菜单的点击处理
 */
public class ChatMenuClickListener implements DialogMenuAdapter.OnMenuClickListener {
    private static final String TAG = "ChatMenuClickListener";
    private Context context;
    /**
     * The message whose menu was opened; every branch reads or acts on this one item.
     */
    private BaseData message;
    private IChatToolChain toolChain;

    public ChatMenuClickListener(Context context, BaseData message, IChatToolChain toolChain) {
        this.context = context;
        this.message = message;
        this.toolChain = toolChain;
    }



    @Override
    public void onClick(Dialog dialog, int menuItemId) {
        // localId is cast to String, so a localId of any other type throws ClassCastException here
        // and the dialog is left open.
        if (menuItemId == R.string.ts_msg_del_menu_title) {
            TaskSdkManager.getInstance().getTaskContentDao().deleteTaskContent((String) message.localId);
        } else if (menuItemId == R.string.ts_msg_copy_menu_title) {
            ChatMessageActions.copyOrViewMessage(context, message, toolChain);
        } else if (menuItemId == R.string.ts_msg_forward_menu_title) {

        } else if (menuItemId == R.string.ts_msg_resend_menu_title) {
            ChatMessageActions.resendMessage(context, message, toolChain);
        } else if (menuItemId == R.string.ts_msg_earphone_menu_title) {
            toolChain.updateEarphoneMode(true);
        } else if (menuItemId == R.string.ts_msg_loudspeaker_menu_title) {
            toolChain.updateEarphoneMode(false);
        } else if (menuItemId == R.string.ts_msg_savetocloud_menu_title) {
            if (message instanceof FileData || message instanceof CloudFileData) {
                // extraField2 must be a Long because it is the first argument of the id query
                // below. Without it the code logs, dismisses the dialog itself and returns, since
                // this is the only exit that skips the shared dismissal at the end.
                if (!(message.extraField2 instanceof Long)) {
                    AppLog.warn(TAG, "invalid file extra field2: %s", message.extraField2);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    return;
                }
                // The save runs only when the query reports ok; any other result is dropped
                // without a message to the user.
                ResultCallback<ReturnData> callBack = new ResultCallback<ReturnData>() {
                    @Override
                    public void onResult(ReturnData returnData) {
                        if (returnData.isOk()) {
                            UCExtAPI.instance().saveFileToCloud(context, message);
                        }
                    }
                };
                // The cast needs an Activity context. The task runs on the pool with the internal
                // id and the chat session id, and the dialog is dismissed below without waiting
                // for it.
                new InternalIdQueryTask((Activity) context, callBack).executeOnExecutor(ThreadPools.threadPoolExecutor, message.extraField2, toolChain.getChatSessionID());
            } else {
                // Messages that are not file messages are saved directly, with no id lookup.
                UCExtAPI.instance().saveFileToCloud(context, message);
            }
        } else if (menuItemId == R.string.ts_msg_play_menu_title) {
        } else if (menuItemId == R.string.ts_msg_revocation_menu_title) {
            // Revocation passes the chat session id and the message's localId, which must be a
            // String, to the DAO.
            TaskSdkManager.getInstance().getTaskContentDao().updateContentText(toolChain.getChatSessionID(), (String) message.localId);
        } else if (menuItemId == R.string.ts_msg_create_task_menu_title) {
            AppLog.debug(TAG, "longClickMenu->user create tudou task");
            ChatMessageActions.createTaskFromText(context, message, toolChain.getChatSessionID());
        }

        // Shared exit for all branches; a null dialog is tolerated.
        if (dialog != null) {
            dialog.dismiss();
        }

    }
}
