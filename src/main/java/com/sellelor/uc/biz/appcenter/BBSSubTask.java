/*
 * Serializable model of one subtask in a broadcast task, holding its definition, the user's reply
 * content and attachments, and its audit state. Identity rests on id alone: equals and hashCode
 * both read only that field, so two instances with the same id match in sets and maps whatever
 * their other fields hold. isDone and isRejected derive completion from status, and the meaning of
 * status 2 depends on whether type is "image".
 */
package com.sellelor.uc.biz.appcenter;

import com.sellelor.uc.biz.msgmgr.DocumentInfo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 广播通知子任务
 */
public class BBSSubTask implements Serializable
{
    /** 通知的id*/
    public long id;
    
    /** 所属的任务id*/
    public long taskId;
    
    /** 附加Id*/
    public String attachId;
    
    /** 回复通知的Id*/
    public long replyId;
    
    /** 回复通知子任务的id*/
    public long subTaskReplyId;

    /** 子任务标题 */
    public String title = "";
    
    /** 子任务描述*/
    public String description = "";

    /** 子任务类型 */
    public String type = "";

    /**
     * <pre>子任务状态/回复状态:
     * 0（待提交）
     * 1（审批中/已提交）
     * 2（驳回）</pre>
     */
    public int status = 9;

    /** 任务审批意见*/
    public String auditOpinion = "";

    /** 审批用户*/
    public int auditUserId;
    
    /** 审批时间*/
    public long auditAt;
    
    /** 任务是否可审批*/
    public boolean isAudit = true;
    
    /** 任务是否可修改 */
    public boolean canModify = true;

    /** 是否为必做任务 */
    public boolean isRequired = true;

    /** 图片附件列表 */
    public ArrayList<BBSImage> attaches = new ArrayList<BBSImage>();

    /** 选项列表 */
    public ArrayList<BBSOption> optionList = new ArrayList<BBSOption>();

    /** 文件附件列表 */
    public ArrayList<DocumentInfo> docList = new ArrayList<DocumentInfo>();

    /** 视频附件 */
    public BBSVideo video;

    /**
     * Has no default, so it stays null until set, unlike the string fields that start empty.
     */
    public BBSGeo geo;

    /** 填写内容 */
    public String content = "";

    /** 语音url */
    public String audioUrl = "";

    /** 语音时长 */
    public int audioDuration;

    /** 进度 */
    public int value;
    /** 图片上传数量*/
    public int imgNum;
    /** 子任务最大上传图片附件数*/
    public int maxSize;

    /** 填写类型 */
    public boolean isDesc;

    /** 子任务最大上传文件附件数*/
    public int maxFileNum;
    /** 子任务评分最高分*/
    public int maxScore;
    /**
     * 图标样式
     */
    public int iconStyle;
    /**
     * 文本类型
     */
    public int textType;
    /**子任务字段单位*/
    public String unit;
    /**task状态operation json列表**/
    public JSONArray options;

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        // Any object that is not a BBSSubTask is unequal, null included, since instanceof is false
        // for null.
        if (!(o instanceof BBSSubTask))
            return false;

        BBSSubTask subTask = (BBSSubTask) o;
        // Comparing only id keeps equals consistent with hashCode below.
        if (id != subTask.id)
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit id into an int by XORing its high and low halves, as Long.hashCode
        // does; for id 0x100000002 that is 1 ^ 2 = 3.
        return (int) (id ^ (id >>> 32));
    }
    
    /**
     * For image subtasks a rejected status 2 counts as done, while every other type treats 0, 1
     * and 2 as not done; any other value, including the field's starting 9, reports done.
     */
    public boolean isDone()
    {
        if("image".equals(type))
        {
            switch (status)
            {
                case 0:
                case 1:
                    return false;
    
                default:
                    return true;
            }
        }
        else
        {
            switch (status)
            {
                case 0:
                case 1:
                case 2:
                    return false;
    
                default:
                    return true;
            }
        }
    }

    /**
     * True only for status 2, whatever the type, so an image subtask can be both rejected and
     * done.
     */
    public boolean isRejected()
    {
        return status == 2;
    }

    @Override
    public String toString() {
        // Lists every field, calling each nested object's and list's own toString.
        return "BBSSubTask{" +
                "taskId=" + taskId +
                ", id=" + id +
                ", attachId='" + attachId + '\'' +
                ", replyId=" + replyId +
                ", subTaskReplyId=" + subTaskReplyId +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", type='" + type + '\'' +
                ", status=" + status +
                ", auditOpinion='" + auditOpinion + '\'' +
                ", auditUserId=" + auditUserId +
                ", auditAt=" + auditAt +
                ", isAudit=" + isAudit +
                ", canModify=" + canModify +
                ", isRequired=" + isRequired +
                ", attaches=" + attaches +
                ", optionList=" + optionList +
                ", docList=" + docList +
                ", video=" + video +
                ", geo=" + geo +
                ", content='" + content + '\'' +
                ", audioUrl='" + audioUrl + '\'' +
                ", audioDuration=" + audioDuration +
                ", value=" + value +
                ", imgNum=" + imgNum +
                ", maxSize=" + maxSize +
                ", isDesc=" + isDesc +
                ", maxFileNum=" + maxFileNum +
                ", maxScore=" + maxScore +
                ", iconStyle=" + iconStyle +
                ", textType=" + textType +
                ", unit='" + unit + '\'' +
                ", options=" + options +
                '}';
    }
}
