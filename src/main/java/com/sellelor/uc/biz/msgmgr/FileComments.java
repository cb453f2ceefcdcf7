package com.sellelor.uc.biz.msgmgr;

import java.io.Serializable;

/**
 * 文件/文档评论: one comment on a shared file or document of a group.
 */
public class FileComments implements Serializable {
    private static final long serialVersionUID = 1L;

    public long commentId;
    /** Who wrote it. */
    public int commenterId;
    public String userName;
    public String avatarUrl;
    public String content;
    /** Server time of the comment. */
    public long createTime;
    public long fileId;
    public int fileType;

    @Override
    public boolean equals(Object o) {
        return o instanceof FileComments && ((FileComments) o).commentId == commentId;
    }

    @Override
    public int hashCode() {
        return (int) (commentId ^ (commentId >>> 32));
    }

    @Override
    public String toString() {
        return "FileComments [commentId=" + commentId + ", commenterId=" + commenterId + ", fileId=" + fileId + "]";
    }
}
