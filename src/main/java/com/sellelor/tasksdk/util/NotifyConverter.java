/*
 * Converts task notifications into chat UI message objects. toUiData routes by dataSubType: 15
 * goes through a msgType switch to parsers that deserialize the JSON dataContent into text, image,
 * voice, video or file data, while any other subtype becomes a notice whose text comes from
 * NotifyMessageUtil. The shared sender, time and state fields are then copied onto the result.
 * Further helpers decide whether a message points at a path starting with "/", turn FileData back
 * into an Attach, and build cloud-file data from its JSON.
 */
package com.sellelor.tasksdk.util;

import android.text.TextUtils;

import com.sellelor.base.local.AppContext;
import com.sellelor.base.local.FileUtils2;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.CloudFileData;
import com.sellelor.library.im.data.FileData;
import com.sellelor.library.im.data.HybirdTextData;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.library.im.data.NoticeData;
import com.sellelor.library.im.data.TextData;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.library.im.data.VoiceData;
import com.sellelor.tasksdk.core.entity.Attach;
import com.sellelor.tasksdk.core.entity.Notify;
import com.sellelor.tasksdk.core.entity.content.FileContent;
import com.sellelor.tasksdk.core.entity.content.IContent;
import com.sellelor.tasksdk.core.entity.content.ImageContent;
import com.sellelor.tasksdk.core.entity.content.TextContent;
import com.sellelor.tasksdk.core.entity.content.VideoContent;
import com.sellelor.tasksdk.core.entity.content.VoiceContent;
import com.sellelor.tasksdk.core.entity.internal.AttachInternal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息数据与UI数据转换
 */
public class NotifyConverter {
    private static final String TAG = "NotifyConverter";

    /**
     * Notifies that fail to convert are logged and skipped, so the result can be shorter than the
     * input; the order of the rest is kept.
     */
    public static List<BaseData> toUiDataList(Collection<Notify> notifies) {
        List<BaseData> dataList = new ArrayList<BaseData>(notifies.size());
        for (Notify notify : notifies) {
            BaseData data = toUiData(notify);
            if (data == null) {
                AppLog.warn(TAG, "parse ui data from notify failed: %s", notify);
                continue;
            }
            dataList.add(data);
        }
        return dataList;
    }

    /**
     * 转换Notify为聊天消息格式
     *
     * @param notify notify消息
     * @return BaseData消息，转换失败时为null
     */
    public static BaseData toUiData(Notify notify) {
        BaseData data = null;
        // 子类型15按msgType解析内容，其余按通知处理
        if (notify.dataSubType == 15) {
            data = toUiDataByType(notify);
        } else {
            data = parseNoticeData(notify);
        }
        if (data == null) {
            return null;
        }
        // Header fields are filled only after a parser succeeds; sessionType is always 2 for these
        // messages.
        data.seq = notify.getSeq();
        data.localId = notify.uid;
        data.fromUserId = notify.operateUserId;
        data.fromName = notify.operateUserName;
        data.isFromMe = notify.isFromMe();
        data.sessionType = 2;
        data.msgState = notify.msgState;
        data.timestamp = notify.createTime;
        data.unreadNum = notify.unreadCount;
        return data;
    }

    /**
     * msgType 1 to 6 select a parser; any other value logs a warning and yields null, which
     * toUiData passes on to its caller.
     */
    private static BaseData toUiDataByType(Notify notify) {
        BaseData data = null;
        switch (notify.msgType) {
            case 1:
                data = parseTextData(notify);
                break;
            case 2:
                data = parseImageData(notify);
                break;
            case 3:
                data = parseVoiceData(notify);
                break;
            case 4:
                data = parseVideoData(notify);
                break;
            case 5:
                data = parseFileData(notify);
                break;
            case 6:
                data = parseNoticeData(notify);
                break;
            default:
                AppLog.warn(TAG, "unknown msgtype: %d for notify: %s", notify.msgType, notify);
                break;
        }
        return data;
    }

    private static BaseData parseTextData(Notify notify) {
        // A null from deserialize is treated as unparsable content and makes the whole conversion
        // return null.
        TextContent content = JacksonUtil.deserialize(notify.dataContent, TextContent.class);
        if (content == null) {
            return null;
        }
        BaseData data = null;
        // Only content type 1 (plain text) and 3 (hybrid text) are handled. Any other type, or a
        // hybrid text whose setMsgContent throws, leaves data null.
        switch (content.type) {
            case 1:
                TextData textData = new TextData();
                textData.atUsers = content.atUserIds;
                textData.msgContent = content.text;
                data = textData;
                break;
            case 3:
                HybirdTextData hybirdTextData = new HybirdTextData();
                hybirdTextData.atUsers = content.atUserIds;
                try {
                    hybirdTextData.setMsgContent(content.text);
                    data = hybirdTextData;
                } catch (Exception e) {
                    AppLog.error(TAG, "invalid hybird text: %s, error: %s", content.text, e.getMessage());
                }
                break;
            default:
                AppLog.warn(TAG, "unknown content type of text: %s", content);
                break;
        }
        return data;
    }

    private static BaseData parseVoiceData(Notify notify) {
        VoiceContent content = JacksonUtil.deserialize(notify.dataContent, VoiceContent.class);
        if (content == null) {
            return null;
        }
        VoiceData voiceData = new VoiceData();
        voiceData.mediaFileName = content.fileName;
        // The URL goes through buildDownloadUrl, so file type 2 becomes a server download URL and
        // other types keep fileInfo as given.
        voiceData.mediaDownUrl = FileHelper.buildDownloadUrl(content.fileType, content.fileInfo);
        voiceData.mediaSize = content.fileSize;
        voiceData.mediaDuration = content.fileDuration;
        return voiceData;
    }

    private static BaseData parseImageData(Notify notify) {
        ImageContent content = JacksonUtil.deserialize(notify.dataContent, ImageContent.class);
        if (content == null) {
            return null;
        }
        ImageData imageData = new ImageData();
        imageData.mediaFileName = content.fileName;
        imageData.mediaDownUrl = FileHelper.buildDownloadUrl(content.fileType, content.fileInfo);
        imageData.mediaThumbType = content.fileThumbType;
        imageData.mediaSize = content.fileSize;
        if (imageData.isBase64Thumb()) {
            imageData.mediaThumb = content.fileThumb;
        } else {
            imageData.mediaThumb = content.fileThumb;
        }
        return imageData;
    }

    private static BaseData parseVideoData(Notify notify) {
        VideoContent content = JacksonUtil.deserialize(notify.dataContent, VideoContent.class);
        if (content == null) {
            return null;
        }
        VideoData videoData = new VideoData();
        videoData.mediaFileName = content.fileName;
        videoData.mediaDownUrl = FileHelper.buildDownloadUrl(content.fileType, content.fileInfo);
        videoData.mediaThumbType = content.fileThumbType;
        videoData.mediaSize = content.fileSize;
        videoData.mediaDuration = content.fileDuration;
        // For video, a base64 thumbnail is URL-decoded before use; otherwise the thumbnail is kept
        // as received.
        if (videoData.isBase64Thumb()) {
            videoData.mediaThumb = StringUtils2.urlDecode(content.fileThumb);
        } else {
            videoData.mediaThumb = content.fileThumb;
        }
        return videoData;
    }

    private static BaseData parseFileData(Notify notify) {
        FileContent content = JacksonUtil.deserialize(notify.dataContent, FileContent.class);
        if (content == null) {
            return null;
        }
        BaseData data = null;
        // Types 0 and 2 become FileData with a URL from buildDownloadUrl, though only type 2 is
        // rewritten there. Type 1 becomes CloudFileData, whose fileUrl is the raw fileInfo. Any
        // other type gives null. extraField2 carries fileId, which toAttach later reads back as
        // internalId when it is a Long.
        if (content.fileType == 0 || content.fileType == 2) {
            FileData fileData = new FileData();
            fileData.fileName = content.fileName;
            fileData.fileSize = content.fileSize;
            fileData.fileUrl = FileHelper.buildDownloadUrl(content.fileType, content.fileInfo);
            fileData.fileThumb = content.fileThumb;
            fileData.fileThumbType = content.fileThumbType;
            fileData.fileSuffix = content.fileSuffix;
            fileData.extraField2 = content.fileId;
            data = fileData;
        } else if (content.fileType == 1) {
            CloudFileData fileData = new CloudFileData();
            fileData.fileName = content.fileName;
            fileData.fileSize = content.fileSize;
            fileData.fileUrl = content.fileInfo;
            fileData.fileThumb = content.fileThumb;
            fileData.fileThumbType = content.fileThumbType;
            fileData.fileSuffix = content.fileSuffix;
            fileData.extraField2 = content.fileId;
            data = fileData;
        } else {
            AppLog.warn(TAG, "unknown fileType for content: %s", content);
        }
        return data;
    }

    private static BaseData parseNoticeData(Notify notify) {
        NoticeData data = new NoticeData();
        // The notice text is built with the application context, and this parser itself has no
        // null path, so notices always convert.
        data.msgContent = NotifyMessageUtil.describeNotify(AppContext.getContext(), notify);
        data.isNotice = true;
        return data;
    }

    /**
     * Only voice, image, video and FileData instances are checked, and each counts as downloadable
     * when its URL begins with "/". For example, "/sdcard/a.jpg" gives true, while a null URL or
     * one starting with "http" gives false.
     */
    public static boolean isDownloadableData(BaseData data) {
        if (data instanceof VoiceData) {
            return isRelativePath(((VoiceData) data).mediaDownUrl);
        } else if (data instanceof ImageData) {
            return isRelativePath(((ImageData) data).mediaDownUrl);
        } else if (data instanceof VideoData) {
            return isRelativePath(((VideoData) data).mediaDownUrl);
        } else if (data instanceof FileData) {
            return isRelativePath(((FileData) data).fileUrl);
        }
        return false;
    }

    /**
     * getContentUrl is read before the type check, so it runs even for text. Text content is never
     * downloadable, and an empty URL gives false.
     */
    public static boolean isDownloadableContent(IContent content) {
        String mediaUrl = content.getContentUrl();
        if (content instanceof TextContent) {
            return false;
        }
        if (CollectionUtils.isEmpty(mediaUrl)) {
            return false;
        }
        return isRelativePath(mediaUrl);
    }

    public static boolean isRelativePath(String path) {
        if (path == null) {
            return false;
        }
        if (path.startsWith("/")) {
            return true;
        }
        return false;
    }

    /**
     * Rebuilds an attachment from a chat file message. The uid comes from the message's local key,
     * the owner from its sender, and the create time from its timestamp. Content type, file type
     * and duration are fixed at 0, and taskUid is left null.
     */
    public static Attach toAttach(FileData fileData) {
        AttachInternal attachInternal = new AttachInternal();
        attachInternal.uid = (String) fileData.getLocalKey();
        // internalId is set only when extraField2 holds a Long, as parseFileData puts fileId
        // there.
        if (fileData.extraField2 instanceof Long) {
            attachInternal.internalId = (Long) fileData.extraField2;
        }
        attachInternal.fileName = fileData.fileName;
        attachInternal.fileThumb = fileData.fileThumb;
        attachInternal.fileUrl = fileData.fileUrl;
        attachInternal.contentType = 0;
        attachInternal.fileSize = fileData.fileSize;
        attachInternal.fileType = 0;
        attachInternal.fileSuffix = fileData.fileSuffix;
        attachInternal.fileOwner = fileData.fromUserId;
        attachInternal.fileOwnerName = fileData.fromName;
        attachInternal.fileThumbType = (byte) fileData.fileThumbType;
        attachInternal.fileDuration = 0;
        attachInternal.taskUid = null;
        attachInternal.createTime = fileData.timestamp;
        return attachInternal;
    }

    /**
     * Returns null for empty input or malformed JSON. Missing "filesize" or "filename" keys give 0
     * and "" through optInt and optString. fileUrl stores the whole JSON string rather than a URL,
     * and the suffix is derived from the file name.
     */
    public static CloudFileData parseCloudFile(String fileInfoJson) {
        if (TextUtils.isEmpty(fileInfoJson)) {
            AppLog.info(TAG, "getCloudDataFromFileJson->invalid param null");
            return null;
        }
        try {
            CloudFileData fileData = new CloudFileData();
            JSONObject fileJson = new JSONObject(fileInfoJson);
            fileData.fileSize = fileJson.optInt("filesize");
            fileData.fileName = fileJson.optString("filename");
            fileData.fileSuffix = FileUtils2.getFileExtension(fileData.fileName);
            fileData.fileUrl = fileInfoJson;
            return fileData;
        } catch (JSONException e) {
            AppLog.error(TAG, "getCloudDataFromFileJson->exception: %s", e.getMessage());
            return null;
        }
    }
}
