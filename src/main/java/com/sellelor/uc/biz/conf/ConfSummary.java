/*
 * Models one conference summary event and builds it from three server content types: summary
 * content, an uploaded document and a deleted document. The two document factories set the content
 * type to document and fill a DocumentInfo; the deleted one gets no URL or size. Equality rests on
 * summaryId alone, so two summaries with the same id are equal whatever else differs.
 */
package com.sellelor.uc.biz.conf;

import com.sellelor.uc.biz.msgmgr.ConfVideoInfo;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.thrift.ConfDelDocContent;
import com.sellelor.uc.thrift.ConfSummaryContent;
import com.sellelor.uc.thrift.ConfUploadContent;

import java.io.Serializable;

/**
 * 会议概要信息
 */

public class ConfSummary implements Serializable {
	private static final long serialVersionUID = -3967955450438145L;

	/**
	 * 概要内容类型 - 无
	 */
	public static final int CONTENT_TYPE_NONE = 0;

	/**
	 * 概要内容类型 - 视频
	 */
	public static final int CONTENT_TYPE_VIDEO = 1;

	/**
	 * 概要内容类型 - 文档
	 */
	public static final int CONTENT_TYPE_DOCUMENT = 2;

	/**
	 * 概要内容类型 - 录音
	 */
	public static final int CONTENT_TYPE_RECORD = 3;

	/**
	 * 概要内容类型 - 会议已结束
	 */
	public static final int CONTENT_TYPE_ENDED = 5;

	/**
	 * 会议事件ID
	 */
	public long eventId;

	/**
	 * 概要ID
	 */
	public long summaryId;

	/**
	 * 会议主题
	 */
	public String confName;

	/**
	 * APP会议ID
	 */
	public int confId;

	/**
	 * 讨论组ID
	 */
	public int groupId;

	/**
	 * 发起人ID
	 */
	public int operatorId;

	/**
	 * 会议开始时间
	 */
	public long startTime;

	/**
	 * 概要创建时间
	 */
	public long createTime;

	/**
	 * 概要更新时间
	 */
	public long updateTime;

	/**
	 * 概要状态
	 */
	public int state;

	/**
	 * 事件标识
	 */
	public int flag;

	/**
	 * 概要内容类型
	 */
	public int contentType = CONTENT_TYPE_NONE;

	/**
	 * 会议标注点
	 */
	public String remark;

	/**
	 * 视频信息
	 */
	public ConfVideoInfo video;

	/**
	 * 文档信息
	 */
	public DocumentInfo document;

	/**
	 * 概要已更新
	 */
	public boolean isUpdated() {
		// True only once updateTime moves past createTime. Equal times, as fromSummaryContent sets
		// them, count as not updated.
		return this.updateTime > this.createTime;
	}

	/*
	 * 从会议概要内容转为会议概要对象
	 */
	public static ConfSummary fromSummaryContent(ConfSummaryContent summaryContent) {
		// createTime is copied from the content's updateTime, so a freshly built summary reports
		// isUpdated false. groupId, flag and remark keep their defaults, and contentType stays
		// none.
		ConfSummary summary = new ConfSummary();
		summary.eventId = summaryContent.eventId;
		summary.confId = summaryContent.confId;
		summary.summaryId = summaryContent.summary_id;

		summary.operatorId = summaryContent.operatorid;
		summary.createTime = summaryContent.updateTime;
		summary.updateTime = summaryContent.updateTime;
		summary.startTime = summaryContent.startTime;
		summary.state = summaryContent.state;
		summary.confName = summaryContent.confName;
		return summary;
	}

	/*
	 * 从会议上传文档内容转为会议概要对象
	 */
	public static ConfSummary fromUploadContent(ConfUploadContent uploadContent) {
		// Null input gives a null summary rather than throwing.
		if (uploadContent == null) return null;
		ConfSummary summary = new ConfSummary();
		summary.eventId = uploadContent.eventId;
		summary.summaryId = uploadContent.contentId;
		summary.contentType = ConfSummary.CONTENT_TYPE_DOCUMENT;
		// The operator id is narrowed to int, so values beyond int range wrap.
		summary.operatorId = (int) uploadContent.operatorid;

		DocumentInfo document = new DocumentInfo();
		document.title = uploadContent.doc_name;
		document.url = uploadContent.down_url;
		document.uploadUserId = (int) uploadContent.operatorid;
		document.size = uploadContent.size;
		document.id = uploadContent.contentId;
		summary.document = document;

		return summary;
	}

	/*
	 * 从会议删除文档内容转为会议概要对象
	 */
	public static ConfSummary fromDelDocContent(ConfDelDocContent delDocContent) {
		// Same shape as the upload case, but the document carries only its title, uploader and id,
		// with no URL or size.
		ConfSummary summary = new ConfSummary();
		summary.eventId = delDocContent.eventId;
		summary.summaryId = delDocContent.contentId;
		summary.operatorId = (int) delDocContent.operatorid;

		summary.contentType = ConfSummary.CONTENT_TYPE_DOCUMENT;
		DocumentInfo document = new DocumentInfo();
		document.title = delDocContent.doc_name;
		document.uploadUserId = (int) delDocContent.operatorid;
		document.id = delDocContent.contentId;
		summary.document = document;

		return summary;
	}

	/**
	 * 无概要内容
	 */
	public boolean isContentNone() {
		return contentType == CONTENT_TYPE_NONE;
	}

	/**
	 * 概要内容视频
	 */
	public boolean isContentVideo() {
		return contentType == CONTENT_TYPE_VIDEO;
	}

	/**
	 * 概要内容为文档
	 */
	public boolean isContentDocument() {
		return contentType == CONTENT_TYPE_DOCUMENT;
	}

	/**
	 * 概要内容为录音
	 */
	public boolean isContentRecord() {
		return contentType == CONTENT_TYPE_RECORD;
	}

	/**
	 * 概要类型ENDED
	 */
	public boolean isContentEnded() {
		return contentType == CONTENT_TYPE_ENDED;
	}

	@Override
	public boolean equals(Object obj) {
		// Only the class and summaryId are compared. For example, a document upload and a deletion
		// with the same contentId are equal.
		if (obj == null) {
			return false;
		} else if (getClass() != obj.getClass()) {
			return false;
		}

		ConfSummary other = (ConfSummary) obj;
		if (this.summaryId != other.summaryId) { return false; }

		return true;
	}
}
