package com.sellelor.uc.biz.settings;

import com.sellelor.uc.base.util.AppUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户配置
 */
public class UserConfig implements Serializable{
	private static final long serialVersionUID = 6762245245444534709L;
	public int cloudDiskType = 0;
	public int todoTaskType = 0;
	public int imType = 2;
	/***
	 * 日程模块开关
	 */
	public int calendarType = 2;
	/***
	 * 会议模块开关
	 */
	public int confType = 2;
	/***
	 * 通话模块开关
	 */
	public int callType = 2;
	/***
	 * 应用中心开关
	 */
	public int appCenterType = 2;
	/***
	 * 朋友圈开关
	 */
	public int appMomentsType = 2;
	/***
	 * 微助手开关
	 */
	public int appScanType = 2;
	/***
	 * 微应收|微应付开关
	 */
	public int pbxType = 0;
	/***
	 * 公司邮件
	 */
	public int mailType = 2;

	public int blogType = 2;

	public int wikiType = 2;
	
	/***日程提醒时间*/
	public int calendarAlarmSecond = -1;
	

	/**
	 * Defaults here mix on (2) and off (0); each module keeps its default until the reply
	 * overrides it.
	 */
	public int forumType = 2;
	public int vpnType = 2;
	public int emailType = 0;
	public int driveType = 0;
	public int mobileType = 0;
	public int reportType = 0;
	public int noticeType = 2;
	public int knowledgeType = 0;
	public int unusedType = 0;
	public int surveyType = 0;
	/**
	 * Feature names outside the fixed switches; starts as an empty list after construction.
	 */
	public List<String> extraFeatures = new ArrayList<String>();
	public int reserved1 = 0;
	// 任务类型
	public int taskType = 0;
	// 审批类型
	public int approvalType = 0;
	// 盲拨号码开关
	public int dialoutStatus = 1;
	
	/**
	 * Login names get loginNameSuffix appended only when this flag is set; it defaults to false.
	 */
	public boolean loginNameUseSuffix;
	public String loginNameSuffix;
	public String appVersionTag;
	public String serverVersionTag;
	public boolean allowChangePwd = true;// 是否允许用户修改密码
	/**群聊最大的建群数量**/
	public int groupCountLimit = 500;
	/**群聊中的个人最大数量***/
	public int groupMemberLimit = 1000;
	
	/**轮询接口的时间间隔，默认200,单位秒*/
	public int pollInterval = 200;

	/*
	 * Further modules of the login reply's visable list (cloud_meeting, meeting_room, ...). Those the
	 * list switches on with 2 default to on, those it switches on with 1 or that need special
	 * hardware default to off.
	 */
	public int cloudMeetingType = 2;
	public int meetingRoomType = 2;
	public int externalContactsInMeetingType = 2;
	public int documentType = 2;
	public int bbsTaskReceiveType = 2;
	public int broadcastStationType = 2;
	public int chatType = 2;
	public int forwardConfCallType = 0;
	public int forwardPbxCallType = 0;
	public int tripReminderType = 0;
	public int hardwareVideoType = 0;
	public int hardwareBoxType = 0;
	public int lyncType = 0;
	public int agentType = 0;
	public int onlyCallPhoneType = 0;
	public int onlyAutoDialType = 0;

	/**群聊小群的成员数量*/
	public int smallMemberCount;

	/*
	 * Modules the login reply does not switch: the phone book and its sync are on, the senior
	 * contacts, SMS, achievements and third-party share are off.
	 */
	public int phoneBookType = 2;
	public int contacterSyncType = 2;
	public int highLevelType = 0;
	public int smsType = 0;
	public int achieveType = 0;
	public int thirdPartyShareType = 0;

	/**硬件视频会议室地址*/
	public List<String> hardwareAddresses = new ArrayList<String>();

	/**PBX开发者key及token*/
	public String pbxDeveloperKey;
	public String pbxToken;

	/**会议提醒的提前时间(用户设置alert_interval_time)*/
	public int alertIntervalTime;

	/**
	 * 获取日程是否开启
	 */
	public boolean isCalendarEnabled() {
		// Only 0 turns a module off, so both 1 and 2 count as enabled here and in the other switch
		// checks.
		return calendarType != 0;
	}
	
	/**
	 * 获取会议是否开启
	 */
	public boolean isConfEnabled() {
		return confType != 0;
	}
	/**通话模块是否开启*/
	public boolean isCallEnabled(){
		return callType != 0;
	}

	/**
	 * 获取应用中心是否开启
	 */
	public boolean isAppCenterEnabled() {
		return appCenterType != 0;
	}

	/**
	 * 获取微助手是否开启
	 */
	public boolean isAppScanEnabled() {
		return appScanType != 0;
	}

	/**
	 * 获取微应收和微应付是否开启，Google Play版本中一直屏蔽。
	 */
	public boolean isPbxEnabled() {
		// The Google Play check comes first, so pbxType is never consulted there.
		if (AppUtil.isGooglePlay()) {
			return false;
		}
		return pbxType != 0;
	}

	/**
	 * 获取公司邮件是否开启
	 */
	public boolean isMailEnabled() {
		return mailType != 0;
	}

	public boolean isBlogEnabled() {
		return blogType != 0;
	}

	public boolean isWikiEnabled() {
		return wikiType != 0;
	}

	public boolean isForumEnabled() {
		return forumType != 0;
	}

    public boolean isTodoEnabled() {
		if (AppUtil.isGooglePlay()) {
			return false;
		}

        return todoTaskType != 0;
    }

	public boolean isVpnEnabled() {
		return vpnType != 0;
	}

	public boolean isMobileEnabled() {
		return mobileType != 0;
	}

	public boolean isEmailEnabled() {
		return emailType != 0;
	}

	public boolean isDriveEnabled() {
		return driveType != 0;
	}

	public boolean isReportEnabled() {
		return reportType != 0;
	}

	public boolean isNoticeEnabled() {
		return noticeType != 0;
	}

	public boolean isKnowledgeEnabled() {
		return knowledgeType != 0;
	}

	public boolean isSurveyEnabled() {
		return surveyType != 0;
	}
    
	public boolean isTaskEnabled(){
		return taskType != 0;
	}
	
	public boolean isApprovalEnabled(){
		return approvalType != 0;
	}

	public boolean isDialoutEnabled(){
		return dialoutStatus != 0;
	}

	public boolean isCloudDiskEnabled() {
		return cloudDiskType != 0;
	}

	/**
	 * 入会方式固定: without dial-out only calling in is possible, so there is nothing to choose.
	 */
	public boolean isAccessTypeFixed() {
		// Tied to the dial-out switch. dialoutStatus defaults to 1, so the access type is not
		// fixed unless the reply sets it to 0.
		return !isDialoutEnabled();
	}

	/**
	 * 入会方式隐藏: the only-call-phone and only-auto-dial modes decide the access type themselves.
	 */
	public boolean isAccessTypeHidden() {
		// Either mode being non-zero hides the choice; both default to 0, so the choice is shown
		// by default.
		return onlyCallPhoneType != 0 || onlyAutoDialType != 0;
	}

	/**视频会议室是否开启*/
	public boolean isVideoRoomEnabled() {
		return meetingRoomType != 0;
	}

	/**文档(文件分享)是否开启*/
	public boolean isShareDocumentEnabled() {
		return documentType != 0;
	}

	/**聊天是否开启*/
	public boolean isChatEnabled() {
		return chatType != 0;
	}

	/**广播站是否开启*/
	public boolean hasIBroadcastPermission() {
		return broadcastStationType != 0;
	}

	public boolean isHardwareVideoEnabled() {
		// Hardware video and the other hardware-bound modules default to 0, so they stay off
		// unless the reply enables them.
		return hardwareVideoType != 0;
	}

	public boolean isLyncEnabled() {
		return lyncType != 0;
	}

	/**即时消息(图片、语音)是否开启*/
	public boolean isImEnabled() {
		return imType != 0;
	}

	/**云会议是否开启*/
	public boolean isCloudMeetingEnabled() {
		return cloudMeetingType != 0;
	}

	/**会议中是否可邀请外部联系人*/
	public boolean isExtPartEnabled() {
		return externalContactsInMeetingType != 0;
	}

	/**行程提醒是否开启*/
	public boolean isTripReminderEnabled() {
		return tripReminderType != 0;
	}

	/**手机通讯录是否开启*/
	public boolean isPhoneBookEnabled() {
		return phoneBookType != 0;
	}

	/**通讯录同步是否开启*/
	public boolean isContacterSyncEnabled() {
		return contacterSyncType != 0;
	}

	public boolean isHighLevelEnabled() {
		return highLevelType != 0;
	}

	public boolean isSmsEnabled() {
		return smsType != 0;
	}

	public boolean isAchieveEnabled() {
		return achieveType != 0;
	}

	/**是否允许第三方(微信、QQ)分享*/
	public boolean isThirdPartyShareEnabled() {
		return thirdPartyShareType != 0;
	}

	/**应用中心下的第三方应用(-8)是否开启*/
	public boolean isThirdPartyAppsEnabled() {
		// Backed by appMomentsType rather than by a switch of its own.
		return appMomentsType != 0;
	}

	/**应用中心下的云库应用(-9)是否开启*/
	public boolean isCloudLibraryAppEnabled() {
		// Shares cloudDiskType, so turning off the cloud disk also hides this app.
		return isCloudDiskEnabled();
	}
	/**获取轮询接口时间间隔*/
		public int getPollInterval() {
			// Zero or negative intervals fall back to 200 seconds: 0 gives 200, and 30 stays 30.
			return pollInterval>0?pollInterval:200;
		}

	public int getCalendarAlarmMinutes() {
		// Whole minutes by integer division: 90 seconds gives 1 and 59 gives 0. The unset default
		// -1, like any negative value, gives 3.
		return calendarAlarmSecond>=0?calendarAlarmSecond/60:3;
	}

	@Override
	public String toString() {
		// Lists only some of the switches, for logging.
		return "UserConfig{" +
				"cloudDiskType=" + cloudDiskType +
				"todoTaskType=" + todoTaskType +
				", imType=" + imType +
				", calendarType=" + calendarType +
				", confType=" + confType +
				", callType=" + callType +
				", appCenterType=" + appCenterType +
				", appMomentsType=" + appMomentsType +
				", appScanType=" + appScanType +
				", pbxType=" + pbxType +
				", isAllowChangePwd=" + allowChangePwd +
				", loginNameUseSuffix=" + loginNameUseSuffix +
				", loginNameSuffix='" + loginNameSuffix + '\'' +
				", groupCountLimit=" + groupCountLimit +
				", groupMemberLimit=" + groupMemberLimit +
				", calendar_alarm_second = "+calendarAlarmSecond +
				", dialout_status ="+dialoutStatus+
				'}';
	}
}
