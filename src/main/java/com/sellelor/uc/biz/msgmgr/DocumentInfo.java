/*
 * Describes one shared file (a summary, document, code snippet or cloud file) as a flat record
 * built from message content. fromMessage and fromContent pick a factory by the content's runtime
 * type. toMsgContent goes the other way: it branches on cloudType and then contentType, so that
 * pair alone decides which content class is rebuilt. Natural ordering puts the most recently
 * created or updated entry first, and equality rests only on a positive id. updateFrom and
 * mergeFrom refresh an existing entry from another copy, with different rules for which fields
 * win.
 */
package com.sellelor.uc.biz.msgmgr;

import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.JSONUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.thrift.CloudFileContent;
import com.sellelor.uc.thrift.CloudFileDetailType;
import com.sellelor.uc.thrift.CloudType;
import com.sellelor.uc.thrift.CodeCreateContent;
import com.sellelor.uc.thrift.DocumentContent;
import com.sellelor.uc.thrift.FSDetailType;
import com.sellelor.uc.thrift.SummaryCreateContent;

import java.io.Serializable;

public class DocumentInfo implements Serializable, Comparable {
    private static final long serialVersionUID = -4509222093201610824L;
    public long id;
    public String title;
    public String format;
    public String url;
    public int state;
    public int groupId;
    /**
     * Cached by getDocType; a value of 0 or less means it has not been derived yet.
     */
    private int docType;
    public long size;
    public long createTime;
    public long updateTime;
    public int uploadUserId;
    public String uploadUserName;
    public int lines; // total lines of code file
    public int contentType; // 0 = document, 1 = code
    public String description;
    public String contentThumb; // content preview thumb
    public int commentsCount;
    public int cloudType; // fs or velvovik
    public String detailContent; // 详细信息
    public byte isDir; // 是否是目录,0表示不是目录 1表示是目录
    public int mountId; // velvovik mount id
    public String hash;
    public String extraInfo;
    /**
     * Defaults to 1, and only fromCloudFile overwrites it.
     */
    public int fileCounts = 1;

    @Override
    public int compareTo(Object another) {
        // Any argument that is not a DocumentInfo makes the cast throw ClassCastException.
        return compareByTime((DocumentInfo) another);
    }

    public int compareByTime(DocumentInfo docInfo) {
        if (docInfo == null) {
            // A null peer sorts after this one.
            return -1;
        }

        // desc
        long time1 = Math.max(createTime, updateTime);
        long time2 = Math.max(docInfo.createTime, docInfo.updateTime);

        // Each side uses the later of its create and update times. For example, this entry (create
        // 100, update 200) against another (create 300, update 0) compares 200 with 300 and
        // returns 1, so the other entry comes first.
        if (time1 > time2) {
            return -1;
        } else if (time1 < time2) {
            return 1;
        } else {
            return 0;
        }
    }

    public static DocumentInfo fromSummary(SummaryCreateContent summary) {
        DocumentInfo docInfo = new DocumentInfo();
        docInfo.uploadUserId = summary.operatorid;
        docInfo.title = summary.summary_name;
        docInfo.url = summary.down_url;
        docInfo.size = summary.size;
        docInfo.id = summary.contentId;
        docInfo.contentType = 0;
        // format is still null at this point, so this derives the upper-cased suffix of the title.
        docInfo.format = docInfo.getUpperFormat();
        docInfo.uploadUserName = MessageHelper.getUserName(docInfo.uploadUserId);
        return docInfo;
    }

    public static DocumentInfo fromDocument(DocumentContent document) {
        DocumentInfo docInfo = new DocumentInfo();
        docInfo.uploadUserId = document.operatorid;
        docInfo.title = document.doc_name;
        docInfo.url = document.down_url;
        docInfo.size = document.size;
        docInfo.id = document.contentId;
        docInfo.contentType = 0;
        docInfo.format = docInfo.getUpperFormat();
        docInfo.uploadUserName = MessageHelper.getUserName(docInfo.uploadUserId);
        return docInfo;
    }

    public static DocumentInfo fromCode(CodeCreateContent code) {
        DocumentInfo docInfo = new DocumentInfo();
        docInfo.uploadUserId = code.operatorid;
        docInfo.title = code.title;
        docInfo.url = code.downUrl;
        docInfo.size = code.size;
        docInfo.id = code.contentId;
        docInfo.contentType = 1;
        // Code content keeps the language type as its format instead of a title suffix. It takes
        // the operator name from the content rather than looking it up.
        docInfo.format = code.langType;
        docInfo.description = code.desc;
        docInfo.contentThumb = code.contentHead;
        // fromSummary and fromDocument leave createTime at 0 unless fromMessage overwrites it.
        docInfo.createTime = code.createTime;
        docInfo.lines = code.totalLines;
        docInfo.uploadUserName = code.operatorName;
        return docInfo;
    }

    public static DocumentInfo fromCloudFile(CloudFileContent cloudFile) {
        DocumentInfo docInfo = new DocumentInfo();
        docInfo.uploadUserId = cloudFile.operatorId;
        docInfo.title = cloudFile.fileName;
        docInfo.size = cloudFile.size;
        docInfo.id = cloudFile.contentId;
        // The marker for cloud files is contentType = VelvoVikCreate together with cloudType =
        // VelvoVik. isCloudFile and toMsgContent rely on both.
        docInfo.contentType = CloudFileDetailType.VelvoVikCreate.getValue();
        // Derived from the file name, since format is unset.
        docInfo.format = docInfo.getUpperFormat();
        docInfo.createTime = cloudFile.createTime;
        docInfo.uploadUserName = cloudFile.operatorName;
        docInfo.cloudType = com.sellelor.uc.thrift.CloudType.VelvoVik.getValue();
        docInfo.detailContent = cloudFile.detailContent;
        docInfo.isDir = cloudFile.isDir;
        // mount_id and hash are read from the JSON held in detailContent.
        docInfo.mountId = StringUtil2.parseInt(JSONUtil.getStringValue(cloudFile.detailContent, "mount_id"));
        docInfo.hash = JSONUtil.getStringValue(cloudFile.detailContent, "hash");
        docInfo.fileCounts = cloudFile.fileCounts;
        return docInfo;
    }

    public static DocumentInfo fromMessage(Message message) {
        DocumentInfo docInfo = fromContent(message.getContent());
        // On success, createTime becomes the message timestamp divided by 1000 (1500000000123
        // gives 1500000000), and groupId becomes the recipient's user id.
        if (docInfo != null) {
            // 用消息时间作为创建时间，而不是上传文档时间
            docInfo.createTime = message.timestamp / 1000;
            docInfo.groupId = message.to.userID;
        }
        return docInfo;
    }

    public static DocumentInfo fromContent(Object content) {
        if (content instanceof SummaryCreateContent) {
            return fromSummary((SummaryCreateContent) content);
        } else if (content instanceof DocumentContent) {
            return fromDocument((DocumentContent) content);
        } else if (content instanceof CodeCreateContent) {
            return fromCode((CodeCreateContent) content);
        } else if (content instanceof CloudFileContent) {
            return fromCloudFile((CloudFileContent) content);
        } else {
            // Unknown content is logged and yields null, so fromMessage and other callers must
            // handle null.
            LogUtil.d("DocumentInfo", "fromMessage->Unknown content: %s", content);
        }
        return null;
    }

    public Serializable toMsgContent() {
        // cloudType picks the family and contentType the concrete class; any other combination is
        // logged and returns null.
        if (cloudType == CloudType.FS.getValue()) {
            if (contentType == 0) {
                DocumentContent content = new DocumentContent();
                content.setContentId(id);
                content.setDoc_name(title);
                content.setDown_url(url);
                content.setOperatorid(uploadUserId);
                content.setSize((int) size);
                return content;
            } else if (contentType == 1) {
                CodeCreateContent content = new CodeCreateContent();
                content.setContentId(id);
                content.setTitle(title);
                content.setSize((int) size);
                content.setDownUrl(url);
                content.setDesc(description);
                // A null thumbnail is sent as an empty string.
                String head = contentThumb != null ? contentThumb : "";
                content.setContentHead(head);
                content.setCreateTime((int) createTime);
                content.setLangType(format);
                content.setOperatorid(uploadUserId);
                content.setOperatorName(uploadUserName);
                content.setTotalLines(lines);
                return content;
            } else {
                LogUtil.debug("DocumentInfo", "toMsgContent->unknown fs content type: %d", contentType);
            }
        } else if (cloudType == CloudType.VelvoVik.getValue()) {
            if (contentType == CloudFileDetailType.VelvoVikCreate.getValue()) {
                CloudFileContent content = new CloudFileContent();
                content.setContentId(id);
                content.setFileName(title);
                content.setSize(size);
                content.setCreateTime((int) createTime);
                content.setOperatorId(uploadUserId);
                // A missing name is looked up in ContacterCache. If that also finds nothing, the
                // field stays unset and an error is logged.
                if (!TextUtils.isEmpty(uploadUserName)) {
                    content.setOperatorName(uploadUserName);
                } else {
                    // fetch for operator name
                    ContacterCache cache = ContacterCache.getInstance();
                    String name = cache.getNameOrFetch(uploadUserId, false);
                    if (!TextUtils.isEmpty(name)) {
                        content.setOperatorName(name);
                    } else {
                        LogUtil.e("DocumentInfo", "toMsgContent-> no name for id：" + uploadUserId);
                    }
                }
                // cloudType is narrowed to byte.
                content.setCloudType((byte) cloudType);
                content.setDetailType((byte) contentType);
                content.setDetailContent(detailContent);
                content.setIsDir(isDir);
                content.setFileCounts(1);
                return content;
            } else {
                LogUtil.debug("DocumentInfo", "toMsgContent->unknown velvovik content type: %d", contentType);
            }
        } else {
            LogUtil.debug("DocumentInfo", "toMsgContent->unknown cloud type: %d", cloudType);
        }

        return null;
    }

    public int getDocType() {
        // Computed lazily from format. A non-positive result is not cached, so the lookup repeats
        // on the next call.
        if (docType <= 0) {
            docType = FileUtil.getDocTypeByFormat(format);
        }

        return docType;
    }

    public String getFormatName() {
        return FileUtil.getMimeType(format);
    }

    public boolean isSelf() {
        // Compares against the signed-in user's id taken from MyApplication.
        return uploadUserId == MyApplication.getInstance().getAppUserId();
    }

    public String getLowerFormat() {
        if (TextUtils.isEmpty(format)) {
            // Without a format, falls back to the suffix FileUtil finds in the title, or to an
            // empty string when it finds none.
            String suffix = FileUtil.getFileSuffix(title);
            return suffix == null ? "" : suffix.toLowerCase();
        }
        return format.toLowerCase();
    }

    public String getUpperFormat() {
        if (TextUtils.isEmpty(format)) {
            String suffix = FileUtil.getFileSuffix(title);
            return suffix == null ? "" : suffix.toUpperCase();
        }
        return format.toUpperCase();
    }

    public boolean isCode() {
        // Both fields must match; a matching contentType alone is not enough.
        return cloudType == CloudType.FS.getValue() && contentType == FSDetailType.Code.getValue();
    }

    public boolean isDocument() {
        return cloudType == CloudType.FS.getValue() && contentType == FSDetailType.Document.getValue();
    }

    public boolean isCloudFile() {
        return cloudType == CloudType.VelvoVik.getValue() && contentType == CloudFileDetailType.VelvoVikCreate.getValue();
    }

    public boolean isDir() {
        // Any value other than 1, including 0, counts as not a directory.
        return isDir == 1;
    }

    @Override
    public String toString() {
        return "DocumentInfo{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", format='" + format + '\'' +
                ", url='" + url + '\'' +
                ", state=" + state +
                ", groupId=" + groupId +
                ", doctype=" + docType +
                ", size=" + size +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", uploadUserId=" + uploadUserId +
                ", uploadUserName='" + uploadUserName + '\'' +
                ", lines=" + lines +
                ", contentType=" + contentType +
                ", desciption='" + description + '\'' +
                ", contentThumb='" + contentThumb + '\'' +
                ", commentsCount=" + commentsCount +
                ", cloudType=" + cloudType +
                ", detailContent='" + detailContent + '\'' +
                ", isDir=" + isDir +
                ", mountId=" + mountId +
                ", hash='" + hash + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null) {
            return false;
        }

        if (o.getClass() != this.getClass()) {
            return false;
        }

        final DocumentInfo documentInfo = (DocumentInfo) o;
        // Ids of 0 or less are treated as unknown, so such entries equal only themselves.
        if (id <= 0) {
            return false;
        }

        if (documentInfo.id <= 0) {
            return false;
        }

        return id == documentInfo.id;
    }

    /**
     * Overwrites the display fields unconditionally and keeps id, url, groupId and the type fields
     * as they are.
     */
    public void updateFrom(DocumentInfo docInfo) {
        if (docInfo == null)
            return;
        title = docInfo.title;
        size = docInfo.size;
        isDir = docInfo.isDir;
        uploadUserId = docInfo.uploadUserId;
        uploadUserName = docInfo.uploadUserName;
        createTime = docInfo.createTime;
        // Re-derived after the title may have changed: it upper-cases the existing format, or uses
        // the new title's suffix when format is empty.
        format = getUpperFormat();
    }

    public void mergeFrom(DocumentInfo docInfo) {
        if (docInfo == null)
            return;
        // id and groupId always come from the other entry; the remaining fields are patched only
        // when they are missing here.
        id = docInfo.id;
        groupId = docInfo.groupId;

        // patch the NULL field
        if (uploadUserId < 0) {
            // Only negative values count as missing, so the default 0 is kept.
            uploadUserId = docInfo.uploadUserId;
        }

        if (TextUtils.isEmpty(uploadUserName)) {
            uploadUserName = docInfo.uploadUserName;
        }

        if (createTime < 0) {
            createTime = docInfo.createTime;
        }
    }
}
