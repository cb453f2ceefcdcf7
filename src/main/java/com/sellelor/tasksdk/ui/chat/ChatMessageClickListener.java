/*
 * Receives taps on chat rows by adapter position and turns each into an action on the item taken
 * from the tool chain's data cache. Content taps open links, play voice, view images or videos, or
 * open files after an InternalIdQueryTask lookup. A long press collects menu string ids from the
 * item's supported codes and the tool chain's config, then shows them through DialogHelper with a
 * ChatMenuClickListener for the choice. Resend, cancel and unread taps change send state or open
 * other screens. The enabled flag gates the content, avatar, resend, cancel and unread tap
 * handlers, but not the two long-press handlers.
 */
package com.sellelor.tasksdk.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.sellelor.base.file.FileTransportManager;
import com.sellelor.base.local.MediaFile;
import com.sellelor.base.local.ThreadPools;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.DialogHelper;
import com.sellelor.library.im.chatutil.ChatTextUtil;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.CloudFileData;
import com.sellelor.library.im.data.FileData;
import com.sellelor.library.im.data.HybirdTextData;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.library.im.data.TextData;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.library.im.data.VoiceData;
import com.sellelor.library.im.listener.MsgEventListener;
import com.sellelor.library.im.listener.ResultCallback;
import com.sellelor.library.im.ui.IChatToolChain;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.UCExtAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.ui.task.FileReceiveActivity;
import com.sellelor.tasksdk.util.NotifyConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息的点击处理类
 */
public class ChatMessageClickListener implements MsgEventListener {
    private static final String TAG = "ChatMessageClickListener";
    /**
     * How long after sending, in milliseconds, a message of the task chat can still be revoked
     * (the chat library's ChatUIConfig carries no such limit).
     */
    private static final int REVOKE_TIME_LIMIT = 120000;
    /**
     * Starts true and is not assigned anywhere else in this class.
     */
    private boolean enabled = true;
    private Context context;
    private IChatToolChain toolChain;

    public ChatMessageClickListener(Context context, IChatToolChain toolChain) {
        this.context = context;
        this.toolChain = toolChain;
    }



    @Override
    public void onContentClick(View view, int position) {
        AppLog.info(TAG, "onMsgClick->position: %d", position);

        if (!enabled) {
            return;
        }

        // A null item is not checked here; it matches no instanceof test and ends in the "unknown
        // data" log.
        final BaseData item = toolChain.getDataCache().getItem(position);

        if (item instanceof TextData) {
            final TextData data = (TextData) item;
            ChatTextUtil.openLink(view.getContext(), String.valueOf(data.msgContent));
        } else if (item instanceof VoiceData) {
            final VoiceData data = (VoiceData) item;
            // While the player is busy, this message is passed to playOrPauseMessage. Otherwise
            // the player is loaded with the whole data cache and this message, then started.
            if (toolChain.getVoicePlayer().isPlaying()) {
                toolChain.getVoicePlayer().playOrPauseMessage(data);
            } else {
                toolChain.getVoicePlayer().setData(context, toolChain.getDataCache(), data);
                toolChain.getVoicePlayer().start();
            }
        } else if (item instanceof ImageData) {
            ChatMessageActions.viewImage(context, item, 0, false, toolChain.getDataCache());
        } else if (item instanceof VideoData) {
            final VideoData data = (VideoData) item;
            ChatMessageActions.playVideo(context, data);
        } else if (item instanceof FileData) {
            // The file's internal id must be a Long for the query below; otherwise the tap only
            // logs.
            if (!(item.extraField2 instanceof Long)) {
                AppLog.warn(TAG, "invalid file extra field2: %s", item.extraField2);
                return;
            }

            final FileData fileData = (FileData) item;
            // The callback does not read returnData; it picks the screen by the file's name.
            ResultCallback<ReturnData> callBack = new ResultCallback<ReturnData>() {
                @Override
                public void onResult(ReturnData returnData) {
                    final String fileName = fileData.fileName;
                    // images are shown in the image viewer, other files in the file receive page
                    if (MediaFile.isImageFile(fileName)) {
                        ChatMessageActions.viewImage(context, fileData, 0, false, toolChain.getDataCache());
                    } else {
                        Intent intent = new Intent(context, FileReceiveActivity.class);
                        intent.putExtra("extra_attach", NotifyConverter.toAttach(fileData));
                        context.startActivity(intent);
                    }
                }
            };
            // The cast needs an Activity context; the query gets the internal id and the chat
            // session id.
            new InternalIdQueryTask((Activity) context, callBack).executeOnExecutor(ThreadPools.threadPoolExecutor, item.extraField2, toolChain.getChatSessionID());
        } else if (item instanceof CloudFileData) {
            final CloudFileData cloudFile = (CloudFileData) item;

            // Without cloud permission in the UI config, the tap is logged and ignored.
            if (!toolChain.getUiConfig().isHasCloudPermission()) {
                AppLog.info(TAG, "user not have cloud permission: ", toolChain.getUiConfig());
                return;
            }

            // Opens the cloud preview by the file's url once the query returns, without reading
            // its result.
            ResultCallback<ReturnData> callBack = new ResultCallback<ReturnData>() {
                @Override
                public void onResult(ReturnData returnData) {
                    UCExtAPI.instance().previewCloudFile(context, cloudFile.fileUrl);
                }
            };
            new InternalIdQueryTask((Activity) context, callBack).executeOnExecutor(ThreadPools.threadPoolExecutor, item.extraField2, toolChain.getChatSessionID());

        } else if (item instanceof HybirdTextData && (view instanceof ImageView)) {
            HybirdTextData hybirdTextData = (HybirdTextData) item;
            Object tag = view.getTag(R.id.common_item_pos_index_tag);
            // The row stores the tapped image's index as a tag; a missing or non-Integer tag opens
            // index 0, and a tag of 2 opens the third image.
            int imagePos = (tag instanceof Integer) ? (int) tag : 0;

            ChatMessageActions.viewImage(context, item, imagePos, false, toolChain.getDataCache());
        } else {
            AppLog.warn(TAG, "unknown data: %s", item);
        }
    }

    @Override
    public void onContentLongClick(View view, int position) {
        AppLog.info(TAG, "onMsgLongClick->position: %d", position);
        // The item is not null-checked here, so a null item throws on the first
        // isSupportLongClickMenu call.
        final BaseData item = toolChain.getDataCache().getItem(position);
        List<Integer> itemIdList = new ArrayList<>(5);

        // The menu order follows the order of these checks: copy, play, save to cloud, speaker
        // mode, resend, revoke, delete. Codes 9 and 2 add nothing.
        if (item.isSupportLongClickMenu(1)) {
            itemIdList.add(R.string.ts_msg_copy_menu_title);
        }
        if (item.isSupportLongClickMenu(9)) {
            // no menu entry added for this option
        }
        if (item.isSupportLongClickMenu(2)) {
            // no menu entry added for this option
        }
        if (item.isSupportLongClickMenu(5)) {
            itemIdList.add(R.string.ts_msg_play_menu_title);
        }
        // Save to cloud needs both item support and the tool chain's saveToCloudEnabled flag.
        if (item.isSupportLongClickMenu(3) && toolChain.getFuncConfig().saveToCloudEnabled) {
            itemIdList.add(R.string.ts_msg_savetocloud_menu_title);
        }
        if (item.isSupportLongClickMenu(4)) {
            // Offers the mode opposite to the current one: in earphone mode the entry switches to
            // loudspeaker.
            if (toolChain.isEarphoneMode()) {
                itemIdList.add(R.string.ts_msg_loudspeaker_menu_title);
            } else {
                itemIdList.add(R.string.ts_msg_earphone_menu_title);
            }
        }
        // Resend is offered only while the message is not being sent.
        if (item.isSupportLongClickMenu(6) && !toolChain.getMsgShowListener().isMsgSending(item)) {
            itemIdList.add(R.string.ts_msg_resend_menu_title);
        }
        if (item.isSupportLongClickMenu(7)) {
            int revokeTimeout = REVOKE_TIME_LIMIT;
            if (revokeTimeout > 0) {
                // timestamp must be in milliseconds on the System.currentTimeMillis clock. A
                // timestamp in the future gives a negative difference, which also passes the
                // check.
                final long timeDiff = System.currentTimeMillis() - item.timestamp;
                if (timeDiff <= revokeTimeout) {
                    itemIdList.add(R.string.ts_msg_revocation_menu_title);
                }
            }
        }
        if (item.isSupportLongClickMenu(8)) {
            itemIdList.add(R.string.ts_msg_del_menu_title);
        }

        String[] itemArray = new String[itemIdList.size()];
        for (int i = 0; i < itemIdList.size(); ++i) {
            itemArray[i] = context.getString(itemIdList.get(i));
        }

        // The id list goes to the dialog, and ChatMenuClickListener compares the chosen id against
        // these same string ids.
        DialogHelper.showMenu(null, itemIdList, context, new ChatMenuClickListener(context, item, toolChain));
    }

    @Override
    public void onAvatarClick(View view, int position) {
        AppLog.info(TAG, "onAvatarClick->position: %d", position);

        if (!enabled) {
            return;
        }

        BaseData item = toolChain.getDataCache().getItem(position);
        if (item == null) {
            AppLog.warn(TAG, "not found item by position: %d", position);
            return;
        }
        // Opens the card of the message's sender, taken from fromUserId.
        UCExtAPI.instance().showUserCard(context, item.fromUserId);
    }


    @Override
    public void onAvatarLongClick(View view, int position) {
        AppLog.info(TAG, "onAvatarLongClick->position: %d", position);
        BaseData item = toolChain.getDataCache().getItem(position);
        if (item == null) {
            AppLog.warn(TAG, "not found item by position: %d", position);
            return;
        }
        // Long-pressing an avatar asks the message show listener to cancel that item.
        toolChain.getMsgShowListener().cancelMsg(item);
    }

    @Override
    public void onResendClick(View view, final int position) {
        AppLog.info(TAG, "onResendClick->position: %d", position);

        if (!enabled) {
            return;
        }

        // One listener serves both buttons, and only the positive button acts. The item is fetched
        // by position when the user confirms, so if the list has shifted since the dialog opened,
        // whatever is then at that position is resent.
        final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    final BaseData data = toolChain.getDataCache().getItem(position);
                    if (data == null) {
                        AppLog.error(TAG, "not found data by position: %d", position);
                        return;
                    }
                    ChatMessageActions.resendMessage(context, data, toolChain);
                }
            }
        };

        DialogHelper.showAlert(context.getString(R.string.ts_chat_resend_dialog_title), context.getString(R.string.ts_chat_resend_dialog_msg), context, clickListener, clickListener, false);
    }


    @Override
    public void onCancelClick(View view, int position) {
        AppLog.info(TAG, "onCancelSendClick->position: %d", position);

        if (!enabled) {
            return;
        }

        final BaseData data = toolChain.getDataCache().getItem(position);
        if (data == null) {
            AppLog.error(TAG, "not found data by position: %d", position);
            return;
        }

        // 取消发送fs文件
        FileTransportManager.instance().cancelFSUpload(data.getLocalKey());
        TaskSdkManager.getInstance().getNotifyCache().isNotifyPending((String) data.getLocalKey());
        toolChain.getSendHandler().sendFailedMsg(data.getLocalKey());
    }

    @Override
    public void onUnreadClick(View view, int position) {
        AppLog.info(TAG, "onUnreadClick->position: %d", position);
        if (!enabled) {
            return;
        }
        BaseData item = toolChain.getDataCache().getItem(position);
        if (item == null) {
            AppLog.info(TAG, "onUnreadClick->not found item at pos: %d", position);
            return;
        }
        // Rows with zero or fewer unread readers do nothing. Otherwise the reader list opens with
        // the chat session id as the task uid and the item's seq as the internal id.
        if (item.unreadNum <= 0) {
            return;
        }

        // go to the user list activity
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra("extra_ui_title", context.getString(R.string.ts_msg_unread_title));
        intent.putExtra("extra_task_uid", toolChain.getChatSessionID());
        intent.putExtra("extra_internal_id", item.seq);
        context.startActivity(intent);
    }
}
