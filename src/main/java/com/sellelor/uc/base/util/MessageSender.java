package com.sellelor.uc.base.util;

import android.content.Context;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.APIFileContent;
import com.sellelor.uc.thrift.APIFileDetailType;
import com.sellelor.uc.thrift.APIImageContent;
import com.sellelor.uc.thrift.APIMessageId;
import com.sellelor.uc.thrift.APIMessageType;
import com.sellelor.uc.thrift.APITextContent;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.PriType;
import com.sellelor.uc.thrift.UcMessageBody;

import java.io.File;

/**
 * 应用消息(API消息)的发送, 以及其中文件、图片的地址。
 * <p>
 * A web app (through the JS bridge) sends text, pictures and files to its own app: the message goes
 * from the logged-in user to the app's id, is saved like any sent message, a local file is first
 * uploaded to the file server, and the result is reported through {@link SendCallback}.
 */
public class MessageSender {

    private static final String TAG = "MessageSender";

    /** Business type of the file server for app-message files, as the app chat uploads them. */
    private static final int UPLOAD_BUSINESS_TYPE = 8;

    /**
     * The steps of one send, keyed by the message's local key. Called on any thread.
     */
    public interface SendCallback {
        /** The message is saved; its upload or delivery has begun. */
        void onStart(long key);

        /** Upload progress of the message's file: done out of total (percent of 100). */
        void onProgress(int done, int total);

        /** The message could not be saved, uploaded or delivered. */
        void onFailure(long key);

        /** The server acknowledged the message. */
        void onSuccess(long key);
    }

    private final Context context;

    public MessageSender(Context context) {
        this.context = context;
    }

    /**
     * The address of an API message's file: a URL-type id is the address itself, a file-server id
     * is resolved by the file transport; null when it can't be resolved.
     *
     * @param mediaId 文件ID或地址
     * @param detailType APIFileDetailType的值
     */
    public static String buildMediaUrl(String mediaId, short detailType) {
        if (mediaId == null || mediaId.length() == 0) {
            return null;
        }
        if (detailType == APIFileDetailType.URLType.getValue()) {
            return mediaId;
        }
        ReturnMessage rm = FileTransportManager.instance().fsGetUrlByFid(mediaId);
        return rm.isSuccess() ? (String) rm.body : null;
    }

    /**
     * 发送文本消息给应用
     */
    public void sendTextMessage(int appId, APITextContent text, SendCallback callback) {
        Message msg = buildMessage(appId, APIMessageId.Text, text, UcMessageBody._Fields.API_TEXT.getThriftFieldId());
        send(msg, null, callback);
    }

    /**
     * 发送图片消息给应用; a mediaId that is a local path is uploaded first.
     */
    public void sendImageMessage(int appId, APIImageContent image, SendCallback callback) {
        Message msg = buildMessage(appId, APIMessageId.Image, image, UcMessageBody._Fields.API_IMAGE.getThriftFieldId());
        send(msg, isLocalPath(image.mediaId) ? image.mediaId : null, callback);
    }

    /**
     * 发送文件消息给应用; a mediaId that is a local path is uploaded first.
     */
    public void sendFileMessage(int appId, APIFileContent file, SendCallback callback) {
        if (isLocalPath(file.mediaId)) {
            File local = new File(file.mediaId);
            if (file.fileName == null || file.fileName.startsWith("/")) {
                file.fileName = local.getName();
            }
            if (file.fileSize <= 0) {
                file.fileSize = local.length();
            }
        }
        Message msg = buildMessage(appId, APIMessageId.File, file, UcMessageBody._Fields.API_FILE.getThriftFieldId());
        send(msg, isLocalPath(file.mediaId) ? file.mediaId : null, callback);
    }

    /**
     * 发送本地媒体文件给应用: a picture goes as an image message with its thumbnail, anything
     * else as a file message.
     */
    public void sendMediaMessage(int appId, String path, SendCallback callback) {
        if (MediaType.isImageFileType(path)) {
            APIImageContent image = new APIImageContent();
            image.mediaId = path;
            image.detailType = (byte) APIFileDetailType.FSType.getValue();
            image.mediaThumb = MediaUtil.encodeThumbBase64(MediaUtil.getThumbnail(path));
            sendImageMessage(appId, image, callback);
        } else {
            APIFileContent file = new APIFileContent();
            file.mediaId = path;
            file.fileName = path;
            file.detailType = (byte) APIFileDetailType.FSType.getValue();
            sendFileMessage(appId, file, callback);
        }
    }

    private static boolean isLocalPath(String mediaId) {
        return mediaId != null && mediaId.startsWith("/");
    }

    /**
     * An app message from the logged-in user to the app: direct to the app's id.
     */
    private Message buildMessage(int appId, APIMessageId messageId, Object content, short fieldId) {
        Message msg = new Message();
        msg.id = TimeUtil.createMsgId();
        msg.timestamp = System.currentTimeMillis();
        msg.version = 256;
        msg.appId = (short) AppId.AppAPI.getValue();
        msg.protocolType = (byte) APIMessageType.AppMsg.getValue();
        msg.protocolId = (short) messageId.getValue();
        msg.pri = (byte) (PriType.direct_type.getValue()
                | com.sellelor.uc.biz.msgmgr.MessageSender.getAudioMessageFlags(Constants.apiAppId));
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        int siteId = MyApplication.getInstance().getCurSiteId();
        msg.from = user != null ? new JID(user.contacterId, siteId, user.resourceId)
                : new JID(MyApplication.getInstance().getAppUserId(), siteId, 0);
        msg.to = new JID(appId, siteId, 0);
        msg.state = 0;
        msg.content = content;
        msg.contentFieldId = fieldId;
        return msg;
    }

    /**
     * Saves the message and reports onStart, uploads localPath when given, then delivers. Runs on
     * the common pool.
     */
    private void send(final Message msg, final String localPath, final SendCallback callback) {
        ThreadPools.executeAsyncTask(new Runnable() {
            @Override
            public void run() {
                final long key = msg.getMsgKey();
                // The app session's conversation, when one is stored (read here, off the caller's
                // thread).
                SessionInfo session = SessionMgr.getInstance().getSessionInfoFromLocal(msg.getChatSessionId());
                if (session != null) {
                    msg.conversation = session.getConversation();
                }
                ReturnMessage saved = AppFactory.getMessageDAO().saveMessage(msg);
                if (!saved.isSuccess()) {
                    LogUtil.w(TAG, "send->save failed, code = %d", saved.errorCode);
                    callback.onFailure(key);
                    return;
                }
                SessionMgr.getInstance().addSessionInfo(msg);
                callback.onStart(key);
                if (localPath == null) {
                    deliver(msg, callback);
                } else {
                    upload(msg, localPath, callback);
                }
            }
        });
    }

    private void upload(final Message msg, String localPath, final SendCallback callback) {
        final long key = msg.getMsgKey();
        ReturnMessage started = FileTransportManager.instance().fsUpload(localPath, key, UPLOAD_BUSINESS_TYPE,
                new FileTransportFS.FSUploadCallBack() {
                    @Override
                    public void callBack(long taskId, String fileKey, String localSavePath, int result, int percent,
                                         String downURL, String extra) {
                        if (result != 0) {
                            LogUtil.w(TAG, "upload->failed, result = %d, key = %d", result, key);
                            callback.onFailure(key);
                        } else if (percent < 100) {
                            callback.onProgress(percent, 100);
                        } else {
                            callback.onProgress(100, 100);
                            // The message now points at the file server's copy.
                            if (msg.content instanceof APIImageContent) {
                                ((APIImageContent) msg.content).mediaId = downURL;
                                ((APIImageContent) msg.content).detailType = (byte) APIFileDetailType.FSType.getValue();
                            } else if (msg.content instanceof APIFileContent) {
                                ((APIFileContent) msg.content).mediaId = downURL;
                                ((APIFileContent) msg.content).detailType = (byte) APIFileDetailType.FSType.getValue();
                            }
                            AppFactory.getMessageDAO().updateMessage(msg);
                            deliver(msg, callback);
                        }
                    }
                });
        if (!started.isSuccess()) {
            LogUtil.w(TAG, "upload->not started, code = %d", started.errorCode);
            callback.onFailure(key);
        }
    }

    private void deliver(Message msg, final SendCallback callback) {
        com.sellelor.uc.biz.msgmgr.MessageSender.deliverMessageWithCallback(msg,
                new com.sellelor.uc.biz.msgmgr.MessageSender.SendCallback() {
                    @Override
                    public void onSending(long localKey) {
                    }

                    @Override
                    public void onSendFailed(long localKey) {
                        callback.onFailure(localKey);
                    }

                    @Override
                    public void onFailureNotified(long localKey) {
                        callback.onFailure(localKey);
                    }

                    @Override
                    public void onSent(long localKey) {
                        callback.onSuccess(localKey);
                    }
                });
    }
}
