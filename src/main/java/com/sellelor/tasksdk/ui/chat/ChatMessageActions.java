/*
 * Static helpers shared by the chat click and menu listeners: resend, upload to the FS file
 * service, copy or download a message's content, create a task from text, and open the video
 * player or image viewer. Upload state is reported through the tool chain's ChatSendHandler:
 * sendStartMsg when an upload or resend starts, sendFailedMsg when it cannot. The class holds no
 * state of its own. viewImage puts the data cache's whole data set into SoftCache before it starts
 * the viewer.
 */
package com.sellelor.tasksdk.ui.chat;

import android.content.Context;
import android.content.Intent;

import com.sellelor.base.file.FileTransportManager;
import com.sellelor.base.file.UploadCallBack;
import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.local.FileUtils2;
import com.sellelor.base.local.NetworkUtil;
import com.sellelor.base.local.SoftCache;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.ToastUtils;
import com.sellelor.library.im.chatutil.ChatFileUtil;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.library.im.data.TextData;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.library.im.media.VideoPlayActivity;
import com.sellelor.library.im.media.ViewImageActivity;
import com.sellelor.library.im.ui.ChatSendHandler;
import com.sellelor.library.im.ui.IChatDataCache;
import com.sellelor.library.im.ui.IChatFileNotExistListener;
import com.sellelor.library.im.ui.IChatToolChain;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.TaskAPI;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.util.NotifyConverter;

/**
 * 聊天消息处理
 */
public class ChatMessageActions {
    private static final String TAG = "ChatMessageActions";

    /**
     * Messages that NotifyConverter calls downloadable are sent back through uploadFile, with
     * their stored content url used as the local file path. The early return also skips the notify
     * removal for them. Other messages have their pending notify removed and are marked as started
     * again.
     */
    public static void resendMessage(Context context, BaseData data, IChatToolChain toolChain) {
        ChatSendHandler sendHandler = toolChain.getSendHandler();

        // 处理需要重新上传文件的消息
        if (NotifyConverter.isDownloadableData(data)) {
            uploadFile(context, data.getLocalKey(), data.getDataContentUrl(), toolChain);
            return;
        }

        // The local key is cast to String, so it must be one.
        TaskSdkManager.getInstance().getNotifyCache().removeNotify((String) data.getLocalKey());

        // 更新状态
        sendHandler.sendStartMsg(data.getLocalKey());
    }

    /**
     * Runs its checks in order: network, then file existence, then fsUpload. Only a started upload
     * marks the message as started. The tool chain's UploadCallBack is handed to fsUpload for the
     * later progress and result.
     */
    public static void uploadFile(Context context, Object localKey, String fileUrl, IChatToolChain toolChain) {
        ChatSendHandler sendHandler = toolChain.getSendHandler();
        UploadCallBack uploadCallBack = toolChain.getUploadCallBack();

        // When offline, the user gets a toast and the message is marked failed before any file
        // access.
        if (!NetworkUtil.isNetworkConnected(context)) {
            ToastUtils.showToastWithDuration(context, context.getString(R.string.common_nonetwork_msg2), false);
            sendHandler.sendFailedMsg(localKey);
            return;
        }

        // A file that is gone fails the message; nothing is uploaded.
        if (!FileUtils2.fileExists(fileUrl)) {
            sendHandler.sendFailedMsg(localKey);
            return;
        }

        // 上传文件到FS文件服务
        int errCode = FileTransportManager.instance().fsUpload(fileUrl, localKey, uploadCallBack);
        // Error code 0 means the upload started, so the message is marked as started. Any other
        // code, such as -1, marks it failed at once.
        if (errCode == 0) {
            sendHandler.sendStartMsg(localKey);
        } else {
            sendHandler.sendFailedMsg(localKey);
        }
    }

    /**
     * Text is copied to the clipboard as plain text. Images and videos go through
     * ChatFileUtil.copyOrDownloadFile with a listener that opens the viewer or player from
     * onChatFileDownload. Any other message type does nothing.
     */
    public static void copyOrViewMessage(final Context context, final BaseData data, IChatToolChain toolChain) {
        if (data instanceof TextData) {
            // String.valueOf turns a null msgContent into the text "null" rather than throwing.
            DeviceUtil.copyTextToClipboard(context, CollectionUtils.toPlainText(String.valueOf(((TextData) data).msgContent)));
        } else if (data instanceof ImageData) {
            ImageData imageData = (ImageData) data;
            ChatFileUtil.copyOrDownloadFile(context, imageData.mediaDownUrl, imageData.mediaFileName, new IChatFileNotExistListener() {
                @Override
                public void onChatFileDownload(Context context, String url, String name, Object... extras) {
                    // The image listener reads the tool chain from extras[0], so the toolChain
                    // argument passed below must stay the first extra.
                    IChatToolChain toolChain = (IChatToolChain) extras[0];
                    // Opens at index 0 with autoCopy true. The click path opens the same viewer
                    // with false.
                    viewImage(context, data, 0, true, toolChain.getDataCache());
                }
            }, toolChain);
        } else if (data instanceof VideoData) {
            VideoData videoData = (VideoData) data;
            ChatFileUtil.copyOrDownloadFile(context, videoData.mediaDownUrl, videoData.mediaFileName, new IChatFileNotExistListener() {
                @Override
                public void onChatFileDownload(Context context, String url, String name, Object... extras) {
                    playVideo(context, (VideoData) data);
                }
            });
        }
    }

    /**
     * Only text messages create a task; the title is the plain-text form of the content. The menu
     * passes the chat session id as taskUid.
     */
    public static void createTaskFromText(final Context context, final BaseData data, String taskUid) {
        if (data instanceof TextData) {
            String title = CollectionUtils.toPlainText(String.valueOf(((TextData) data).msgContent));
            // 外部接入的相关处理
            TaskAPI.getInstance().createTask(context, taskUid, title);
        }
    }

    public static void playVideo(Context context, VideoData data) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("extra_media_data", data);
        context.startActivity(intent);
    }

    public static void viewImage(Context context, BaseData data, int index, boolean autoCopy, IChatDataCache dataCache) {
        // The data set is stored before the activity is started, so it is in SoftCache by the time
        // the viewer starts. The index selects the child image inside a message, for example the
        // tapped image of a mixed text message.
        SoftCache.getInstance().put("extra_media_data_list", dataCache.getDataSet());
        Intent intent = new Intent(context, ViewImageActivity.class);
        intent.putExtra("extra_data_item", data);
        intent.putExtra("extra_child_index", Integer.valueOf(index));
        intent.putExtra("extra_auto_copy", autoCopy);
        context.startActivity(intent);
    }
}
