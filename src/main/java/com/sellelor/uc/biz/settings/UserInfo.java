/*
 * The logged-in user: a Contacter extended with login session, server addresses, tokens, feature
 * configuration and menu data. It builds its JID from the contact, site and resource ids.
 * Per-account database and settings file names come from an MD5 of the nickname plus the server
 * host. It also answers login-flow questions such as whether the initial password must change.
 * Transient fields (urlInfo, authToken, tipsInfo, toCompleteTagList, settingsLoaded) come back
 * null or false on a deserialized copy.
 */
package com.sellelor.uc.biz.settings;

import android.text.TextUtils;

import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.FileNameUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterDetail;
import com.sellelor.uc.biz.contact.CustomTag;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.PresenceType;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * 用户信息
 */
public class UserInfo extends Contacter implements Serializable {

	private static final long serialVersionUID = -3495784754310536221L;

	/**
	 * 当前用户的JID
	 */
	private JID curJID = new JID();

	/**
	 * 用户密码
	 */
	public String password;


	public String loginSessionID;

	/***
	 * accountStatus
	 * 0代表正常，1代表账号已被锁定，2代表账号已被禁用
	 */
	public int accountStatus;
	/**
	 * customCode
	 */
	public String customCode;
	/**
	 * userKey
	 */
	public String userKey;

	/**
	 * resourceId
	 */
	public int resourceId;
	
	/***
	 * 密码过期天数,小于0则为已过期
	 */
	public int pwdExpiredDays = 99;

	/**
	 * 是否首次登录
	 */
	public boolean firstLoginApp = false;
	
	/**
	 * 是否需要修改初始密码
	 */
	public boolean needInitialPwdModify = false;

    /**
	 * 是否需要录入号码（true表示需要 ，false表示不需要）
	 */
	public boolean needConfirmPhoneNumber;

    /**手机号国家代码*/
	public String countryCode;

    /**当前所在会议（用于判断当前用户是不是某个会议在申请）*/
	public int confIdInMeeting;

    /**进入会议之前状态*/
	public int statusBeforeMeeting;

    /**最近登出时间*/
    public long lastLogoutTime;

    /**网用访问号*/
    public String accessNumber;

    /**当前是否在某个会议中*/
    public boolean isInRoom;

    /**是否为远端同步账户*/
	public boolean isLdap;

    /**是否允许修改密码*/
	public boolean isAllowChangePwd;

    /**ucasHttps地址*/
	public String ucasHttpsAddress;

    /**ucasIP地址*/
	public String ucasAddressIP;

    /**ucas地址*/
    public String ucasAddress;
    
    /**ucasToken*/
    public String token;
    
    /**channelName*/
    public String channelName;
    
    /**fs地址*/
    public String fsAddress;

    /**
     * Relay use is off by default; relayAddress is consulted only when this is set.
     */
    public boolean useRelay = false;
    
    /**relay地址*/
    public String relayAddress;
    
    /**主机号*/
    public String hostName;

	public String sipServer;
    
    /**
     * 自定义上传地址，使用https
     */
    public String customData;
   
    public BBSConfig bbsConfig;

	/**
	 * adConfig
	 */
	public AdConfig adConfig;

    /**未读取消息的个数*/
    public int unreadCount;
    /**
     * 用户配置
     */
    public UserConfig config;

	/**
	 * 待完善个人信息标签列表，待完善个人信息(组织,职位,手机,邮箱,地址)
	 * */
	public transient volatile Collection<CustomTag> toCompleteTagList;

	/** 架构地址*/
	public String emojiAddress;

	/**
	 * 自定义菜单列表
	 */
	public List<Navigation> navigations;

	/**
	 * 允许反馈内容的内部域名范围
	 */
	public List<String> allowedSites;

	/**
	 * 在线状态的消息发送应用列表
	 */
	public List<MsgAppInfo> msgAppInfos;
    
    public transient CustomUrlInfo urlInfo;
    
	/**
	 * 认证令牌信息
	 */
	public transient AuthTokenInfo authToken;

	/***
	 * 版本升级相关信息
	 */
	public transient UpgradeUrlInfo tipsInfo;

	/**
	 * 推送服务备用地址
	 */
	public String ucasBackupUrl;

	/**
	 * 待办任务服务域名
	 */
	public String todoTaskDomain;

	/**
	 * 允许使用的动态表情包
	 */
	public List<String> emojiList;

	/**
	 * 统计服务地址
	 */
	public String statisUrl;

	/**
	 * 启动页下载地址
	 */
	public String downloadBootPage;

	/**
	 * 产品类型
	 */
	public int productType;

	/**
	 * 文件服务为云端模式(非私有部署)
	 */
	public boolean fsCloudMode = true;

	/**
	 * 设置页显示"与会者入会时长"(0: 不显示)
	 */
	public int participantJoinFlag = 1;

	/**
	 * 本次登录后是否已获取用户设置(/user/setting)
	 */
	public transient boolean settingsLoaded;

	/**
	 * 多方会议对象
	 */
	public MeetingManager meetingManager;

	/**
	 * Starts with an empty detail and a default UserConfig, and records Online as the presence to
	 * return to after a meeting.
	 */
	public UserInfo() {
		super();
		this.detail = new ContacterDetail();
		this.config = new UserConfig();
		statusBeforeMeeting = PresenceType.Online.getValue();
	}

	/**
	 * 以Contacter信息创建
	 */
	public UserInfo(Contacter contacter) {
		// this() runs first, so detail and config exist before copyFrom may replace detail.
		this();
		copyFrom(contacter);
	}

	/**
	 * 复制Contacter信息
	 * @param contacter
	 */
	public void copyFrom(Contacter contacter) {
		// Copies only when this user has no id yet (0 or below) or already has the same id, so a
		// contact with another id never overwrites it. A null contact is ignored. The detail
		// object is shared by reference, not copied.
		if(null != contacter && (contacterId <= 0 || contacterId == contacter.contacterId)) {
			this.contacterId = contacter.contacterId;
			this.nickName = contacter.nickName;
			this.name = contacter.name;
			this.pinyinName = contacter.pinyinName;
			this.avatarUrl = contacter.avatarUrl;
			this.updateTime = contacter.updateTime;
			this.mobile = contacter.mobile;
			this.office = contacter.office;
			this.isVip = contacter.isVip;
			this.email = contacter.email;
			this.createTime = contacter.createTime;
			this.type = contacter.type;
			this.status = contacter.status;
			this.department = contacter.department;
			this.title = contacter.title;
			this.rank = contacter.rank;
			this.gender = contacter.gender;
			this.detail = contacter.detail;
		}
	}

	/**
	 * 是否需要修改初始密码
	 * @return
	 */
	public boolean needModifyInitialPwd() {
		LogUtil.debug(UserInfo.class.getSimpleName(), "needModifyInitialPwd->isAllowChangePwd = %b, firstLoginApp = %b, forceModify = %b, expiredDays = %d",
				isAllowChangePwd, firstLoginApp, needInitialPwdModify, pwdExpiredDays);
		// Requires a change only when changing is allowed, and then on first login, on a forced
		// change, or when the password has expired. Example: pwdExpiredDays 0 with
		// isAllowChangePwd true returns true. When isAllowChangePwd is false the result is false
		// in every case.
		return isAllowChangePwd && (firstLoginApp || needInitialPwdModify || pwdExpiredDays <= 0);
	}

	/**
	 * 此用户是否需要完善自己的信息
	 * @return
	 */
	public boolean needCompleteInfo(){
		// A null or empty list means there is nothing to complete.
		boolean value =  (toCompleteTagList != null && toCompleteTagList.size() > 0);
		LogUtil.debug(UserInfo.class.getSimpleName(), "needCompleteInfo->value = true");
		return value;
	}
    /**
     * 获取当前用户的JID
     * @return
     */
	public JID getJID() {
		// Reuses one JID and refreshes its three ids on every call, so holders of an earlier
		// result see those ids change. The object is recreated if it is null.
		if(curJID == null) {
			curJID = new JID();
		}
		curJID.userID = contacterId;
		curJID.siteID = siteId;
		curJID.resID = resourceId;
		return curJID;
	}


	/**
	 * Menu entry tree in which children holds nested entries. As a non-static inner class, each
	 * instance keeps a reference to its enclosing UserInfo.
	 */
	public class Navigation implements Serializable {
		public int navId;
		public String navName;
		public int navType;
		public int displayOrder;
		public int visibility;
		public int level;
		public int childCount;
		public List<Navigation> children;
	}

	/**
	 * Also a non-static inner class; role and adminId use -1 to mean none.
	 */
	public class MeetingManager implements Serializable{
		/**
		 * 多方会议id
		 */
		public int meetingId;
		/**
		 * 多方会议名称
		 */
		public String meetingName;
		/**
		 * 管理员角色(-1: 非管理员)
		 */
		public int role = -1;
		public String mobileUrl;
		/**
		 * 当前管理员id(-1: 无)
		 */
		public int adminId = -1;
	}
	/**
	 * 获取当前用户账号拼装的key[注:此accountKey不得作为具体某项功能的判断基准]
	 * 
	 * @return
	 */
	public String getAccountKey() {
		// Depends on nickName and the current server host. The same nickname on another server
		// therefore gives another key, and a changed nickname gives another database and settings
		// file.
		return hashAccountKey(this.nickName);
	}

	/**
	 * 获取当前用户账号拼装key生成的DB名称
	 * 
	 * @return
	 */
	public String getDbFileName() {
		return toDbFileName(getAccountKey());
	}

	/**
	 * 获取当前用户账号拼装key生成的Setting.xml名称
	 * 
	 * @return
	 */
	public String getXmlFileName() {
		return toXmlFileName(getAccountKey());
	}

	public static String hashAccountKey(String accountKey) {
		// A null key becomes the text "null" through string concatenation before hashing.
		return FileNameUtil.md5(accountKey + Constants.getServerHost());
	}

	public static String toDbFileName(String accountKey) {
		// Example: key k gives k_uc.db here and k.xml from toXmlFileName.
		return accountKey + "_uc.db";
	}

	/**
	 * 根据accountKey获取Setting文件名称
	 * 
	 * @param accountKey
	 * @return
	 */
	public static String toXmlFileName(String accountKey) {
		return accountKey + ".xml";
	}

	@Override
	public boolean isRegistered() {
		// Also true when no login session id is set (null or empty), whatever the superclass
		// decides.
		return super.isRegistered() || TextUtils.isEmpty(loginSessionID);
	}
    /**
     * 获取用户配置
     * @return
     */
	public UserConfig getConfig() {
		// Replaces a null config with defaults on first access, so this getter never returns null.
		if(config == null) {
			config = new UserConfig();
		}
		return config;
	}

	/**
	 * 当前是否在会议中
	 */
	public boolean isInMeeting() {
		// Assumes status is set and compares its state with the meeting state constant.
		return status.state == Constants.CONTACTER_STATE_MEETING;
	}

	public boolean isSettingsLoaded() {
		return settingsLoaded;
	}

	/**
	 * 获取某个应用id的数值，默认值为0
	 * @param appId 应用id
	 * @return
	 */
	public long getMsgAppValue(String appId) {
		// Case-insensitive match on appName, and the first match wins. A null list, an empty id or
		// no match gives 0.
		if (msgAppInfos != null && !StringUtil2.isEmpty(appId)) {
			for (MsgAppInfo msgAppInfo : msgAppInfos) {
				if (appId.equalsIgnoreCase(msgAppInfo.appName)) {
					return msgAppInfo.appId;
				}
			}
		}
		return 0;
	}

	@Override
	public String toString() {
		return "UserInfo{" +
				"curJID=" + curJID +
				", password='" + password + '\'' +
				", loginSessionID='" + loginSessionID + '\'' +
				", accountStatus=" + accountStatus +
				", customCode='" + customCode + '\'' +
				", userKey='" + userKey + '\'' +
				", resourceId=" + resourceId +
				", pwdExpiredDays=" + pwdExpiredDays +
				", firstLoginApp=" + firstLoginApp +
				", needInitialPwdModify=" + needInitialPwdModify +
				", needConfirmPhoneNumber=" + needConfirmPhoneNumber +
				", countryCode='" + countryCode + '\'' +
				", confIdInMeeting=" + confIdInMeeting +
				", statusBeforeMeeting=" + statusBeforeMeeting +
				", lastLogoutTime=" + lastLogoutTime +
				", accessNumber='" + accessNumber + '\'' +
				", isInRoom=" + isInRoom +
				", isLdap=" + isLdap +
				", isAllowChangePwd=" + isAllowChangePwd +
				", ucasAddress='" + ucasAddress + '\'' +
				", ucasAddressIP='" + ucasAddressIP + '\'' +
				", ucasHttpsAddress='" + ucasHttpsAddress + '\'' +
				", token='" + token + '\'' +
				", channelName='" + channelName + '\'' +
				", fsAddress='" + fsAddress + '\'' +
				", relayAddress='" + relayAddress + '\'' +
				", urlInfo=" + urlInfo +
				", authToken=" + authToken +
				", config=" + config +
				", toCompleteTagList=" + toCompleteTagList +
				", emojiAddress=" + emojiAddress +
				", tipsInfo=" + tipsInfo +
				'}';
	}
	/**
	 * 获取access_token
	 *
	 * @return
	 */
	public String getAccessToken() {
		// Null when no token has been stored, which is also the case after deserialization because
		// authToken is transient.
		return authToken != null ? authToken.accessToken : null;
	}

}
