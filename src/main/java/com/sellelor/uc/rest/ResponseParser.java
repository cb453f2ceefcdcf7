/*
 * Turns JSON responses from the server's REST calls into the app's model objects (users, contacts,
 * discussion groups, messages, conferences, documents, comments, apps) and into maps or
 * ContentValues that callers read by key. Most public methods read the response's "data" member,
 * which is either an array whose first element holds the payload or a plain object. Optional
 * fields fall back to defaults through opt* reads, while required fields use get* reads and throw
 * JSONException. Composite parsers build on the others: parseSessionListResponse and
 * parseLatestMsgListResponse wrap sub-arrays in a fresh "data" object and feed them to the list
 * parsers. parseSearchResponse builds a session map from message hits first, then hands filters to
 * the contact and group search parsers that complete those sessions. Several parsers read the
 * current user or site id from MyApplication, and the contact search queries the contact DAO, so
 * results depend on app state at call time.
 */
package com.sellelor.uc.rest;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.Available;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.CalendarUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.conf.ConfCallOutResultInfo;
import com.sellelor.uc.biz.conf.ConfJoinInfo;
import com.sellelor.uc.biz.conf.ConfSummInfo;
import com.sellelor.uc.biz.conf.ConfSummary;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.MeetingConfPart;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterDetail;
import com.sellelor.uc.biz.contact.CustomTag;
import com.sellelor.uc.biz.contact.Department;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.MemberInfo;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.biz.msgmgr.FileComments;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.biz.settings.AppInfo;
import com.sellelor.uc.biz.settings.CustomUrlInfo;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.biz.settings.VersionInfo;
import com.sellelor.uc.mq.content.ContentRouter;
import com.sellelor.uc.mq.msgparser.MessageDeserializer;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.PriType;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;
import com.sellelor.uc.thrift.UcMessageBody;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.fortuna.ical4j.data.ParserException;

import org.apache.commons.lang.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state beyond the log tag, so each parse call depends only on its argument, the
 * application singleton and the DAOs it queries.
 */
public class ResponseParser {
	private static final String TAG = ResponseParser.class.getSimpleName();

	/**
	 * 解析登录返回的结果
	 * 
	 * @param jsonObj
	 * @return Map<String, Object> 解析登录返回结果
	 */
	public Map<String, Object> parseLoginResponse(JSONObject jsonObj) throws JSONException {
		// A null response is reported as JSONException, the same type thrown for missing required
		// fields, so callers can handle both cases with one catch.
		if (jsonObj == null) {
			throw new JSONException("param of jsonObj is null");
		}
		// Only two keys are stored: "user_id" holds the id as an Integer and "profile" holds the
		// filled UserInfo.
		Map<String, Object> valueMap = new HashMap<String, Object>(5);

		JSONObject data;
		// "data" may arrive as an array or as an object. The array form is tried first, and any
		// failure (missing key, wrong type, empty array) falls back to reading "data" as an
		// object, which throws if that fails too. Example: {"data":[{...}]} uses element 0, while
		// {"data":{...}} takes the catch path.
		try {
			JSONArray tempData = jsonObj.getJSONArray("data");
			data = tempData.getJSONObject(0);
		} catch (Exception e) {
			data = jsonObj.getJSONObject("data");
			LogUtil.d(TAG, "parseLoginResponse->exception: %s", e.getMessage());
		}

		// user_id and session_id are required and abort the parse if absent; res_id falls back to
		// 0.
		int userId = data.getInt("user_id"); // 用户ID
		valueMap.put("user_id", userId); // 用户ID
		UserInfo user = new UserInfo();
		user.contacterId = userId;
		user.loginSessionID = data.getString("session_id"); // 登录会话ID
		user.resourceId = data.optInt("res_id");

		// Token, channel name and address come from "ucas_https" when that block is present,
		// otherwise from "ucas". If neither exists, those three fields keep the UserInfo defaults
		// and only a warning is logged.
		JSONObject ucasHttpsData = data.optJSONObject("ucas_https");
		if (ucasHttpsData != null) {
			user.token = ucasHttpsData.optString("token");
			user.channelName = ucasHttpsData.optString("cname");
			user.ucasAddress = ucasHttpsData.optString("domain");
		} else {
			LogUtil.i(TAG, "parseLoginResp->not found ucas https data, will use ucas data");
			JSONObject ucasData = data.optJSONObject("ucas");
			if (ucasData != null) {
				user.token = ucasData.optString("token");
				user.channelName = ucasData.optString("cname");
				user.ucasAddress = ucasData.optString("domain");
			} else {
				LogUtil.w(TAG, "parseLoginResp->not found ucas data");
			}
		}

		// 解析文件服务器地址和信息
		JSONObject fsAddrData = data.optJSONObject("fs");
		// The file server and relay server blocks are optional; when one is missing, the matching
		// address field is left unset.
		if (fsAddrData != null)
			user.fsAddress = fsAddrData.optString("domain");

		// 获取中继服务器地址
		JSONObject relayServData = data.optJSONObject("relayserver");
		if (relayServData != null)
			user.relayAddress = relayServData.optString("domain");

		// 解析自定义URL数据
		JSONObject upgradeData = data.optJSONObject("upgradeserver");
		// urlInfo is attached only when "upgradeserver" exists. Each URL uses a null fallback, so
		// a missing key yields null rather than an empty string.
		if (upgradeData != null) {
			CustomUrlInfo urlInfo = new CustomUrlInfo();
			urlInfo.upgradeVersionUrl = upgradeData.optString("upgradeserver_url", null);
			urlInfo.upgradePackageUrl = upgradeData.optString("package_info_url", null);
			urlInfo.upgradeDownloadUrl = upgradeData.optString("package_download_url", null);
			user.urlInfo = urlInfo;
		}

		// The profile fields are copied into the same UserInfo that already holds the session and
		// server data, and that object is returned under "profile".
		JSONObject profile = data.optJSONObject("profile");
		parseProfileData(profile, user);
		valueMap.put("profile", user);
		return valueMap;
	}

	/**
	 * Copies message-queue connection settings into ContentValues under global_* keys. Missing
	 * strings become "", except the two site-report exchange names, which fall back to fixed
	 * default names.
	 */
	private void parseMQData(JSONObject mqData, ContentValues values) {
		values.put("global_rabbitmq_user", mqData.optString("mq_account"));// MQ节点的用户名
		values.put("global_rabbitmq_pwd", mqData.optString("mq_pass"));// MQ节点的用户密码
		values.put("global_mqserver_master", mqData.optString("master"));// MQ主节点地址
		values.put("global_mqserver_slave", mqData.optString("slave"));// MQ从节点地址
		values.put("global_mqserver_host", mqData.optString("http_host"));
		values.put("global_consume_id", String.valueOf(mqData.optString("consume_id"))); // 消费ID
		values.put("global_rabbitmq_msg_exchange", String.valueOf(mqData.optString("site_report_msg_exchange", "Site1Sitereportmessage")));
		values.put("global_rabbitmq_status_exchange", String.valueOf(mqData.optString("site_report_status_exchange", "Site1Sitereportstatus")));
		values.put("global_rabbitmq_apns_exchange", String.valueOf(mqData.optString("apns_exchange")));
	}

	// 解析用户资料
	private void parseProfileData(JSONObject profile, UserInfo user) {
		// Only the value 1 counts as an LDAP account; a missing key or any other number gives
		// false.
		user.isLdap = profile.optInt("is_ldap", 0) == 1;
		// When is_allow_change_pwd is absent, password change is allowed. When it is present, only
		// 1 allows it. Example: absent gives true, 0 gives false.
		if (profile.has("is_allow_change_pwd")) {
			user.isAllowChangePwd = profile.optInt("is_allow_change_pwd") == 1;
		} else {
			user.isAllowChangePwd = true;
		}
		user.siteId = profile.optInt("site_id");// 站点ID
		user.customCode = profile.optString("customer_code");// 客户编码
		// personal_sign is passed through StringUtil.urlDecode before it is stored.
		user.signature = StringUtil.urlDecode(profile.optString("personal_sign"));// 个性签名
		user.account = profile.optString("user_account");// 用户账户
		user.accountStatus = profile.optInt("account_status");// 用户账户状态
		user.cardVersion = profile.optInt("card_version", 0);// 用户名片版本号
		user.name = profile.optString("display_name");// 真实名字
		user.pinyinName = profile.optString("name_pinyin");// 真实名字拼音
		user.userKey = profile.optString("user_key");// 用户key
		user.deptId = profile.optInt("department_id");// 用户组织机构ID
		user.department = profile.optString("department");// 用户组织机构名称
		user.title = profile.optString("position");// 职位
		user.avatarUrl = profile.optString("avatar");// 用户头像
		user.lastLogoutTime = profile.optLong("last_logout_time");// 退出上次时间
		user.email = profile.optString("email");// 邮箱地址
		user.gender = profile.optInt("sex");// 用户性别
		user.mobile = profile.optString("mobile");// 用户手机号码
		// Writes into user.detail and user.status without creating them, so the UserInfo passed in
		// must already have both objects.
		user.detail.workPhone = profile.optString("fix_tel");// 用户办公固定电话
		user.detail.isLDAP = profile.optInt("is_ldap") == 1;// 是否是域账号
		user.detail.role = profile.optInt("is_ecology");
		user.needInitialPwdModify = profile.optInt("force_change_pwd") == 1;
		user.pwdExpiredDays = profile.optInt("pwd_expired_days");
		user.firstLoginApp = profile.optInt("is_first_login") == 1 ? true : false;
		// A missing status defaults to online here, while the other user parsers default to
		// offline. The device is set to 2 whatever the profile says.
		user.status.state = profile.optInt("status", Constants.CONTACTER_STATE_ONLINE); // 用户在线状态
		user.status.device = 2;// 用户当前登录的设备
		// Tags come from "new_tags" with fromLogin set to true, so a tag without tag_scope gets
		// scope 2. A missing array leaves toCompleteTagList null.
		user.toCompleteTagList = parseCustomTags(profile.optJSONArray("new_tags"), true);
	}

	/**
	 * 解析版本升级URL响应
	 * 
	 * @param jsonObj
	 * @return
	 */
	public CustomUrlInfo parseUpgradeURLResponse(JSONObject jsonObj) {
		// Returns null when "data" is missing or when any of the three URL keys is absent, because
		// getString throws and the catch turns that into null.
		JSONObject data = jsonObj.optJSONObject("data");
		if (data == null) {
			LogUtil.w(TAG, "parseUpgradeURLResponse->not found data from response");
			return null;
		}

		try {
			CustomUrlInfo info = new CustomUrlInfo();
			info.upgradeVersionUrl = data.getString("upgradeserver_url");
			info.upgradePackageUrl = data.getString("package_info_url");
			info.upgradeDownloadUrl = data.getString("package_download_url");
			return info;
		} catch (JSONException e) {
			LogUtil.e(TAG, "parseUpgradeURLResponse->exception: %s", e.getMessage());
			return null;
		}
	}

	/**
	 * 解析自定义标签列表
	 * 
	 * @param array
	 * @param fromLogin
	 *            是否从登录中获取
	 * @return
	 */
	public List<CustomTag> parseCustomTags(JSONArray array, boolean fromLogin) {
		// A null array gives null, not an empty list. Callers see null both here and after a parse
		// error.
		if (array != null) {
			try {
				int len = array.length();
				List<CustomTag> tagList = new ArrayList<CustomTag>();
				for (int i = 0; i < len; i++) {
					CustomTag tag = new CustomTag();
					// getJSONObject throws when an element is not an object. The catch then
					// returns null for the whole array, discarding tags already collected.
					JSONObject item = array.getJSONObject(i);
					tag.tagId = item.optInt("tag_id");
					tag.tagName = item.optString("tag_name");
					tag.tagValue = item.optString("tag_value");
					// A missing tag_scope is filled from the caller's context: 2 when parsing
					// login data, 0 otherwise.
					if (item.has("tag_scope")) {
						tag.tagScope = item.optInt("tag_scope");
					} else {
						tag.tagScope = fromLogin ? 2 : 0;
					}

					tag.tagType = item.optInt("tag_type");
					tag.tagFlag = item.optInt("tag_flag");
					tag.userId = item.optInt("user_id");

					// Entries whose tag_id is 0 or negative, including those with no tag_id at all
					// (optInt gives 0), are logged and left out.
					if (tag.tagId > 0) {
						tagList.add(tag);
					} else {
						LogUtil.w(TAG, "parseCustomTags->invalid tag: %s", item.toString());
					}
				}
				return tagList;
			} catch (JSONException e) {
				LogUtil.e(TAG, "parseCustomTags->exception: %s", e.getLocalizedMessage());
			}
		} else {
			LogUtil.d(TAG, "parseCustomTags->custom tag array is null");
		}
		return null;
	}

	/**
	 * 解析用户信息
	 * 
	 * @param jsonObj
	 * @return UserInfo 用户信息
	 */
	public UserInfo parseUserInfoResponse(JSONObject jsonObj) {
		// A null response gives null. A site id missing from the entry falls back to the site
		// currently selected in the app.
		UserInfo contacter = null;
		if (jsonObj != null) {
			int defaultSiteId = MyApplication.getInstance().getCurSiteId();

			contacter = new UserInfo();
			contacter.detail = new ContacterDetail();
			try {
				// "data" must be an array whose first element is an object; otherwise the
				// JSONException is caught and null is returned instead of a half-filled user.
				JSONArray array = jsonObj.getJSONArray("data");

				JSONObject obj = array.getJSONObject(0);
				// -------------------Contacter
				contacter.contacterId = obj.optInt("user_id");// 用户ID
				contacter.account = obj.optString("user_account");// 用户账号
				contacter.name = obj.optString("display_name");// 用户姓名
				contacter.pinyinName = obj.optString("name_pinyin");// 拼音
				contacter.title = obj.optString("position");// 职务
				contacter.deptId = obj.optInt("department_id");// 部门ID
				contacter.department = obj.optString("department");// 部门名称
				contacter.avatarUrl = obj.optString("avatar");// 用户头像
				contacter.cardVersion = obj.optInt("card_version");// 名片版本
				contacter.signature = StringUtil.urlDecode(obj.optString("personal_sign"));// 个人签名
				contacter.siteId = obj.optInt("site_id", defaultSiteId); // 站点ID

				// ---------------ContacterDetail
				contacter.email = obj.optString("email");// 邮箱
				contacter.gender = obj.optInt("sex");// 性别
				contacter.mobile = obj.optString("mobile");// 手机
				contacter.detail.workPhone = obj.optString("fix_tel");// 固定电话
				contacter.detail.leaderId = obj.optInt("leader_id");// 上级ID
				contacter.detail.leaderName = obj.optString("leader_name");// 上级姓名
				contacter.detail.leaderAvatarUrl = obj.optString("leader_avatar");// 上级头像
				contacter.detail.colleagueCount = obj.optInt("colleague_num");// 同事数量
				contacter.detail.employedDate = obj.optLong("entry_date");// 入职日期
				// Any non-zero is_ldap counts as true here, unlike the login profile, where only 1
				// does.
				contacter.detail.isLDAP = obj.optInt("is_ldap") != 0;// 是否是域账号

				// Status defaults to offline when absent; device defaults to 0.
				contacter.status.state = obj.optInt("status", Constants.CONTACTER_STATE_OFFLINE); // 用户在线状态
				contacter.status.device = obj.optInt("device");// 用户当前登录的设备
				LogUtil.d(TAG, "userID = %d....status= %d....device = %d", contacter.contacterId, contacter.status.state, contacter.status.device);
			} catch (JSONException e) {
				LogUtil.w(TAG, "parseLoginResponse->json parse error", e);
				contacter = null;
			}
		}

		return contacter;
	}

	/**
	 * 解析版本升级返回的结果
	 * 
	 * @param jsonObj
	 * @return VersionInfo 版本信息
	 * @throws JSONException
	 */
	public VersionInfo parseCheckUpgradeResponse(JSONObject jsonObj) throws JSONException {
		jsonObj.getJSONObject("data");

		VersionInfo vInfo = new VersionInfo();

		return vInfo;
	}

	/**
	 * 解析用户列表
	 * 
	 * @param jsonObj
	 * @return List<Contacter> 联系人列表
	 * @throws JSONException
	 */
	public List<Contacter> parseContacterListResponse(JSONObject jsonObj, boolean myContacterFlag) throws JSONException {
		// A missing or non-array "data" gives an empty list rather than an error.
		JSONArray array = jsonObj.optJSONArray("data");
		int len = array == null ? 0 : array.length();
		int defaultSiteId = MyApplication.getInstance().getCurSiteId();
		List<Contacter> contacterList = new ArrayList<Contacter>(len);
		for (int i = 0; i < len; i++) {
			JSONObject obj = array.optJSONObject(i);
			LogUtil.d(TAG, obj.toString());
			Contacter contacter = new Contacter();
			contacter.detail = new ContacterDetail();

			// -------------------Contacter
			contacter.contacterId = obj.optInt("user_id");// 用户ID
			contacter.account = obj.optString("user_account");// 用户账号
			String firstName = obj.optString("first_name");
			String middleName = obj.optString("middle_name");
			String lastName = obj.optString("last_name");
			String realName = obj.optString("display_name");
			// When display_name is empty, the name is built as last + first + middle with no
			// separators, and missing parts add "". Example: last "Wang", first "Li", no middle
			// gives "WangLi".
			if (TextUtils.isEmpty(realName)) {
				contacter.name = lastName + firstName + middleName;
				LogUtil.w(TAG, "displayName of this user[%d] is empty, new displayName is %s ", contacter.contacterId, contacter.name);
			} else {
				contacter.name = realName;
			}
			contacter.pinyinName = obj.optString("name_pinyin");// 拼音
			// pinyinName is reduced to a single upper-case index letter. Example: "zhangsan"
			// becomes "Z", while "" or "3abc" becomes "#". After this line the field no longer
			// holds the full pinyin.
			if (contacter.pinyinName != null && !"".equals(contacter.pinyinName) && contacter.pinyinName.substring(0, 1).toUpperCase().matches("[A-Z]")) {
				contacter.pinyinName = contacter.pinyinName.substring(0, 1).toUpperCase();
			} else {
				contacter.pinyinName = "#";
			}
			contacter.title = obj.optString("position");// 职务
			contacter.deptId = obj.optInt("department_id");// 部门ID
			contacter.department = obj.optString("department");// 部门名称
			contacter.avatarUrl = obj.optString("avatar");// 用户头像
			contacter.cardVersion = obj.optInt("card_version");// 名片版本
			contacter.signature = StringUtil.urlDecode(obj.optString("personal_sign"));// 个人签名
			contacter.description = obj.optString("description");// 描述
			contacter.siteId = obj.optInt("site_id", defaultSiteId); // 站点ID

			// ---------------ContacterDetail
			contacter.email = obj.optString("email");// 邮箱
			contacter.gender = obj.optInt("sex");// 性别
			contacter.mobile = obj.optString("mobile");// 手机
			contacter.detail.workPhone = obj.optString("fix_tel");// 固定电话
			contacter.detail.leaderId = obj.optInt("leader_id");// 上级ID
			contacter.detail.leaderName = obj.optString("leader_name");// 上级姓名
			contacter.detail.leaderAvatarUrl = obj.optString("leader_avatar");// 上级头像
			contacter.detail.colleagueCount = obj.optInt("colleague_num");// 同事数量
			contacter.detail.birthday = obj.optLong("birthday");
			contacter.detail.employedDate = obj.optLong("entry_date");// 入职日期
			contacter.detail.isLDAP = obj.optInt("is_ldap") != 0;// 是否是域账号
			contacter.detail.role = obj.optInt("is_ecology_user");// 生态用户

			contacter.status.state = obj.optInt("status", Constants.CONTACTER_STATE_OFFLINE);
			// 用户在线状态
			contacter.status.device = obj.optInt("device");// 用户当前登录的设备
			LogUtil.d(TAG, "userID = %d....status= %d....device = %d", contacter.contacterId, contacter.status.state, contacter.status.device);

			// 是否是我的联系人: 没有is_delete属性时使用传入的标志
			if (obj.has("is_delete")) {
				contacter.isFavorite = obj.optInt("is_delete") != 1;
			} else {
				contacter.isFavorite = myContacterFlag;
			}

			contacter.addTime = obj.optLong("add_time");// 添加时间
			// Tags come from "edit_tags" with fromLogin false, so a tag without tag_scope gets
			// scope 0. No array leaves customTags null.
			contacter.detail.customTags = parseCustomTags(obj.optJSONArray("edit_tags"), false);

			contacterList.add(contacter);
		}

		LogUtil.i(TAG, "parseContacterListResponse->size of contacters: %d", len);
		return contacterList;
	}

	/**
	 * 解析同事列表
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public Map<String, Object> parseWorkmateResponse(JSONObject jsonObject) throws JSONException {
		// An empty "data" array gives colleague_count 0 and an empty "colleague" list but no
		// "leader_count" or "leader" keys, so callers must allow those keys to be absent.
		Map<String, Object> result = new HashMap<String, Object>(4);
		JSONArray array = jsonObject.getJSONArray("data");
		if (array.length() <= 0) {
			result.put("colleague_count", 0);
			result.put("colleague", new ArrayList<Contacter>(0));
		} else {
			// In the non-empty case, colleague_count and both the colleague and leader arrays are
			// required. Each entry must carry user_id, display_name and avatar.
			JSONObject data = array.getJSONObject(0);
			result.put("colleague_count", data.getInt("colleague_count"));
			result.put("leader_count", data.optInt("leader_count"));
			JSONArray mateArray = data.getJSONArray("colleague");
			int len = mateArray.length();
			LogUtil.i(TAG, "parseWorkMateResponse->size of mateList: %d", len);
			List<Contacter> workmateList = new ArrayList<Contacter>(len);
			for (int i = 0; i < len; i++) {
				JSONObject item = mateArray.getJSONObject(i);
				Contacter contacter = new Contacter();
				contacter.contacterId = item.getInt("user_id");
				contacter.name = item.getString("display_name");
				contacter.avatarUrl = item.getString("avatar");
				contacter.cardVersion = item.optInt("card_version");// 名片版本
				contacter.title = item.optString("position");// 职务
				contacter.department = item.optString("department");// 部门名称
				contacter.signature = StringUtil.urlDecode(item.optString("personal_sign"));// 个人签名
				workmateList.add(contacter);
			}

			result.put("colleague", workmateList);

			JSONArray leaderArray = data.getJSONArray("leader");
			len = leaderArray.length();
			LogUtil.i(TAG, "parseWorkMateListResponse->size of leaders: %d", len);
			List<Contacter> leaderList = new ArrayList<Contacter>(len);
			for (int i = 0; i < len; i++) {
				JSONObject item = leaderArray.getJSONObject(i);
				Contacter contacter = new Contacter();
				contacter.contacterId = item.getInt("user_id");
				contacter.name = item.getString("display_name");
				contacter.avatarUrl = item.getString("avatar");
				contacter.cardVersion = item.optInt("card_version");// 名片版本
				contacter.title = item.optString("position");// 职务
				contacter.department = item.optString("department");// 部门名称
				contacter.signature = StringUtil.urlDecode(item.optString("personal_sign"));// 个人签名
				leaderList.add(contacter);
			}
			result.put("leader", leaderList);
		}
		return result;
	}

	/**
	 * 解析联系人查询结果: 对比当前已存在的联系人，标记对方是否已经是我的联系人
	 * 
	 * @param data
	 * @param condition
	 * @return List<Contacter>
	 */
	public List<Contacter> parseSearchContactersResponse(JSONArray data, Available<Contacter> condition) {
		// Gets the ids of locally stored contacts so each search hit can be flagged as already a
		// contact. If the DAO query fails, the array stays null and every hit is flagged false.
		int[] local_userIds = null;
		ReturnMessage rm = AppFactory.getContacterDAO().queryContacterIds();
		if (rm.isSuccess()) {
			local_userIds = (int[]) rm.body;
			local_userIds = local_userIds;
			// Sorting is needed because the binarySearch below only works on a sorted array.
			Arrays.sort(local_userIds);
		}
		LogUtil.i(TAG, "local_userids=%s", Arrays.toString(local_userIds));
		int len = data.length();
		List<Contacter> contacterList = new ArrayList<Contacter>(len);
		int defaultSiteID = MyApplication.getInstance().getCurSiteId();
		try {
			for (int i = 0; i < len; i++) {
				JSONObject item = data.getJSONObject(i);
				Contacter contacter = new Contacter();
				// user_id and display_name are required. Any exception in the loop clears the list
				// and returns null, so a single bad entry discards all results.
				contacter.contacterId = item.getInt("user_id");
				contacter.account = item.optString("user_account");
				if (local_userIds != null && local_userIds.length > 0) {
					// A non-negative result means the id is stored locally. Example: local ids [3,
					// 7, 9] and hit 7 return index 1, so it is a contact; hit 5 returns a negative
					// value, so it is not.
					int result = Arrays.binarySearch(local_userIds, contacter.contacterId);
					contacter.isFavorite = result >= 0;
					LogUtil.d(TAG, "parseContacterSearch->person[%d].myContacter: %b", contacter.contacterId, contacter.isFavorite);
				} else {
					contacter.isFavorite = false;
				}
				contacter.name = item.getString("display_name");
				contacter.pinyinName = item.optString("name_pinyin");
				contacter.avatarUrl = item.optString("avatar");
				contacter.title = item.optString("position");
				contacter.department = item.optString("department");
				contacter.deptId = item.optInt("department_id");
				contacter.cardVersion = item.optInt("card_version");
				contacter.signature = StringUtil.urlDecode(item.optString("personal_sign"));
				contacter.siteId = item.optInt("site_id", defaultSiteID); // 站点ID

				contacter.status.state = item.optInt("status", Constants.CONTACTER_STATE_OFFLINE); // 用户在线状态
				contacter.status.device = item.optInt("device");// 用户当前登录的设备

				// ---------------ContacterDetail
				contacter.detail = new ContacterDetail();
				contacter.email = item.optString("email");// 邮箱
				contacter.gender = item.optInt("sex");// 性别
				contacter.mobile = item.optString("mobile");// 手机
				contacter.detail.workPhone = item.optString("fix_tel");// 固定电话
				contacter.detail.isLDAP = item.optInt("is_ldap") != 0;// 是否是域账号
				contacter.detail.role = item.optInt("is_ecology_user");// 生态系统用户

				// With no condition every hit is kept; otherwise the filter decides, and in
				// parseSearchResponse that filter also updates matching sessions as a side effect.
				if (condition == null || condition.isAvailable(contacter)) {
					contacterList.add(contacter);
				}

			}
			LogUtil.i(TAG, "parseContacterSearch->parse contacter size: %d", contacterList.size());
		} catch (Exception e) {
			LogUtil.i(TAG, "parseContacterSearch->exception: ", e);
			contacterList.clear();
			contacterList = null;
		}

		return contacterList;
	}

	/**
	 * 解析讨论组查询结果
	 * 
	 * @param array
	 * @param condition
	 * @return List<Discussion>
	 */
	public List<Discussion> parseSearchDiscussionResponse(JSONArray array, Available<Discussion> condition) {
		// Returns an empty list for a null array but null on a JSON error, so callers must handle
		// both outcomes.
		List<Discussion> list;

		if (array == null) {
			LogUtil.w(TAG, "parseSearchDiscussionResponse->param array null");
			list = new ArrayList<Discussion>(0);
		} else {
			int len = 0;
			try {
				len = array.length();
				list = new ArrayList<Discussion>(len);
				for (int i = 0; i < len; i++) {
					JSONObject item = array.getJSONObject(i);
					Discussion group = new Discussion();
					// group_id, group_name, created and group_pinyin are required, and a missing
					// one triggers the null result.
					group.groupId = item.getInt("group_id"); // 讨论组ID
					group.name = item.getString("group_name"); // 讨论组名称
					group.createTime = item.getInt("created"); // 创建时间
					group.namePinyin = item.getString("group_pinyin"); // 讨论组的名字拼音
					group.siteId = item.optInt("site_id"); // 站点ID
					group.count = item.optInt("member_count"); // 成员数量
					// group_type defaults to 1 when absent.
					group.type = item.optInt("group_type", 1); // 讨论组类型
					group.status = item.optInt("group_status");// 项目组关闭状态
					// A project group's logo is a plain string. Other groups carry a JSON array
					// that StringUtil.parseJsonIntArrayToStr turns into a string; a logo that is
					// not an array leaves avatarUrl unset.
					if (group.isTypeProject()) {
						group.avatarUrl = item.optString("group_logo");// 项目组图片地址
					} else {
						JSONArray groupLogo = item.optJSONArray("group_logo");
						if (groupLogo != null) {
							group.avatarUrl = StringUtil.parseJsonIntArrayToStr(groupLogo);// 讨论组的头像
						}
					}
					if (condition == null || condition.isAvailable(group)) {
						list.add(group);
					}
				}
			} catch (JSONException e) {
				LogUtil.e(TAG, "parseDiscussionListResponse->json parse error", e);
				list = null;
			}
		}
		return list;
	}

	/**
	 * 解析搜索的会话消息信息列表
	 * 
	 * @param array
	 * @param defaultMsgState
	 *            默认的消息状态
	 * @return 以会话ID为键的会话信息
	 * @throws JSONException
	 */
	public Map<Long, SessionInfo> parseSearchSessionInfoResponse(JSONArray array, byte defaultMsgState) throws JSONException {
		// Builds one SessionInfo per chat session out of individual search hits. An entry that
		// fails to parse is logged and skipped, not fatal.
		int len = array.length();
		/** 存放最后消息的会话列表 */
		Map<Long, SessionInfo> sessionMap = new HashMap<Long, SessionInfo>(len);
		for (int i = 0; i < len; i++) {
			JSONObject item = array.getJSONObject(i);
			SessionInfo temp;
			try {
				temp = parseSessionInfoFromSearchJson(item);
			} catch (JSONException e) {
				LogUtil.w(TAG, "parseMsgListResponse-> json exception: %s", e.getMessage());
				continue;
			}
			// Every hit gets the caller's message state, replacing whatever state the message
			// parser set.
			temp.lastMsg.state = defaultMsgState;

			// 处理最后的消息
			SessionInfo sInfo = sessionMap.get(temp.getChatSessionId());
			if (sInfo == null) {
				temp.totalMsgNum++;
				sessionMap.put(temp.getChatSessionId(), temp);
			} else {
				if (sInfo.lastMsg != null) {
					sInfo.totalMsgNum++;
				}

				if (sInfo.getLastMsgTime() < temp.getLastMsgTime()) {
					sInfo.lastMsg = temp.lastMsg;
				}
			}

		}
		return sessionMap;
	}

	/**
	 *
	 * 解析搜索的会议列表
	 * 
	 * @param array
	 * @return
	 * @throws JSONException
	 */
	public Map<Long, Conference> parseSearchConferenceResponse(JSONArray array) throws JSONException {
		// Each hit's "content" is an iCalendar text. Bare "\n" is turned into "\r\n" before
		// parsing, because iCalendar lines end in CRLF.
		int len = array.length();
		Map<Long, Conference> confMap = new HashMap<Long, Conference>(len);
		for (int i = 0; i < len; i++) {
			JSONObject item = array.getJSONObject(i);
			Conference conf;
			String icalendar = item.optString("content").replace("\n", "\r\n");
			if (!TextUtils.isEmpty(icalendar)) {
				conf = CalendarUtil.parseIcalendar(icalendar);
				// Conferences are keyed by confId and the first occurrence wins; later duplicates,
				// empty texts and texts that fail to parse are logged and skipped.
				if (conf != null) {
					long key = conf.confId;
					Conference temp = confMap.get(key);
					if (temp == null) {
						confMap.put(key, conf);
					} else {
						LogUtil.w(TAG, "the conference is already exist, confId = [%d]", conf.confId);
					}
				} else {
					LogUtil.w(TAG, "parseSearchConferenceResponse -> parse this icalendar exception");
				}
			} else {
				LogUtil.w(TAG, "parseSearchConferenceResponse -> this icalendar from search result is empty");
			}
		}

		return confMap;
	}

	/**
	 * 解析搜索返回的结果
	 * 
	 * @param jsonObj
	 * @return Map<String, Object> 搜索结果
	 * @throws JSONException
	 */
	public Map<String, Object> parseSearchResponse(JSONObject jsonObj) throws JSONException {
		List<Discussion> tempList = new ArrayList<Discussion>();
		int totalCount = jsonObj.optInt("total_count");
		// The first element of "data" holds up to five arrays: user, group, group_chat, msg and
		// conf.
		JSONObject container = jsonObj.optJSONArray("data").optJSONObject(0);
		JSONArray userContainer = container.optJSONArray("user");
		JSONArray groupContainer = container.optJSONArray("group");
		JSONArray multiChatContainer = container.optJSONArray("group_chat");
		JSONArray msgContainer = container.optJSONArray("msg");
		JSONArray confContainer = container.optJSONArray("conf");

		Map<Long, SessionInfo> sessionMap = new HashMap<Long, SessionInfo>();
		// Message hits are parsed first, with state 4, because the contact and group filters below
		// look up and complete these sessions.
		Map<Long, SessionInfo> sessionMapA = parseSearchSessionInfoResponse(msgContainer, (byte) 4);
		sessionMap.putAll(sessionMapA);
		// Copied into a final local because the anonymous filters capture it, and Java requires
		// captured locals to be final.
		final Map<Long, SessionInfo> sessionMapFinal = sessionMap;

		// The user filter drops the current user. It also drops any user who has a one-to-one
		// session among the message hits, after copying that user's avatar and name into the
		// session.
		List<Contacter> userList = parseSearchContactersResponse(userContainer, new Available<Contacter>() {

			@Override
			public boolean isAvailable(Contacter t) {
				boolean isAvailable = true;
				if (sessionMapFinal != null) {
					if (t == null) {
						isAvailable = false;
					} else if (t.contacterId == MyApplication.getInstance().getAppUserId()) {
						// 排除自己
						isAvailable = false;
					} else {
						// 若会话集合中包含此对象,则补齐头像展示
						long chatSessionId = Message.makeKey(Constants.chatNormalType, t.contacterId);
						if (sessionMapFinal.containsKey(chatSessionId)) {
							SessionInfo sInfo = sessionMapFinal.get(chatSessionId);
							sInfo.avatarUri = t.avatarUrl;
							sInfo.sessionTitle = t.name;
							isAvailable = false;// 不再需要插入到结果集合
						}
					}

				}

				return isAvailable;
			}

		});

		// Group hits use the group chat type for the session key; a matching session takes the
		// group's avatar and name, and the group is dropped from return_group.
		List<Discussion> discussionList = parseSearchDiscussionResponse(groupContainer, new Available<Discussion>() {

			@Override
			public boolean isAvailable(Discussion t) {
				boolean isAvailable = true;
				if (sessionMapFinal != null) {
					if (t == null) {
						isAvailable = false;
					} else {
						// 若会话集合中包含此对象,则补齐头像展示
						long chatSessionId = Message.makeKey(Constants.chatGroupType, t.groupId);
						if (sessionMapFinal.containsKey(chatSessionId)) {
							SessionInfo sInfo = sessionMapFinal.get(chatSessionId);
							sInfo.avatarUri = t.avatarUrl;
							sInfo.sessionTitle = t.name;
							isAvailable = false;// 不再需要插入到结果集合
						}
					}

				}

				return isAvailable;
			}

		});

		// group_chat hits are parsed with the same discussion parser, but their keys use the
		// discussion chat type.
		List<Discussion> multichatList = parseSearchDiscussionResponse(multiChatContainer, new Available<Discussion>() {

			@Override
			public boolean isAvailable(Discussion t) {
				boolean isAvailable = true;
				if (sessionMapFinal != null) {
					if (t == null) {
						isAvailable = false;
					} else {
						// 若会话集合中包含此对象,则补齐头像展示
						long chatSessionId = Message.makeKey(Constants.chatDiscussionType, t.groupId);
						if (sessionMapFinal.containsKey(chatSessionId)) {
							SessionInfo sInfo = sessionMapFinal.get(chatSessionId);
							sInfo.avatarUri = t.avatarUrl;
							sInfo.sessionTitle = t.name;
							isAvailable = false;// 不再需要插入到结果集合
						}
					}

				}

				return isAvailable;
			}

		});

		Map<Long, Conference> confMap = parseSearchConferenceResponse(confContainer);
		// The result carries total_count plus the lists that parsed. return_msg and return_conf
		// are the maps' value views.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("total_count", totalCount); // 总数量

		// A list is left out of the result when its parser returned null after an error.
		if (userList != null) {
			map.put("return_contact", userList);// 用户列表
		}

		if (discussionList != null) {
			map.put("return_group", discussionList);// 讨论组列表
		}

		if (multichatList != null) {
			map.put("return_multichat", multichatList);// 讨论组列表
		}
		// 补齐了所有联系人和讨论组的头像信息
		if (sessionMap != null) {
			map.put("return_msg", sessionMap.values());// 消息列表,过滤出了联系人和讨论组
		}
		if (confMap != null) {
			map.put("return_conf", confMap.values());// 会议列表
		}

		return map;
	}

	/**
	 * 解析联系人状态信息列表
	 * 
	 * @param jsonObj
	 * @return 以用户ID为键的联系人状态
	 * @throws JSONException
	 */
	public SparseArray<Contacter.ContacterStatus> parseContacterStatusListResponse(JSONObject jsonObj) throws JSONException {
		// Keyed by user_id. user_id, device and status are all required; a repeated user id
		// overwrites the earlier entry.
		JSONArray array = jsonObj.getJSONArray("data");
		int len = array.length();
		SparseArray<Contacter.ContacterStatus> statusArray = new SparseArray<Contacter.ContacterStatus>(len);
		for (int i = 0; i < len; i++) {
			JSONObject obj = array.getJSONObject(i);
			int key = obj.getInt("user_id");
			Contacter.ContacterStatus contacterStatus = new Contacter.ContacterStatus();
			contacterStatus.device = obj.getInt("device");
			contacterStatus.state = obj.getInt("status");
			statusArray.put(key, contacterStatus);
		}
		return statusArray;
	}

	/**
	 * 解析联系人Card版本信息
	 * 
	 * @param jsonObj
	 * @return
	 * @throws JSONException
	 */
	public SparseArray<Long> parseContacterVersionListResponse(JSONObject jsonObj) throws JSONException {
		// Maps each user_id to its card_version, with 0 when the version is absent; a repeated id
		// keeps the last value.
		JSONArray array = jsonObj.getJSONArray("data");
		int len = array.length();
		SparseArray<Long> cardVersionList = new SparseArray<Long>(len);
		for (int i = 0; i < len; i++) {
			JSONObject obj = array.getJSONObject(i);
			cardVersionList.put(obj.getInt("user_id"), obj.optLong("card_version"));
		}
		return cardVersionList;
	}

	public Map<String, Object> parseSessionListResponse(JSONObject jsonObj) throws JSONException {
		// The first element of "data" must contain msg_list, contact_info, group_info and
		// conv_status arrays; a missing one throws.
		JSONObject container = jsonObj.getJSONArray("data").getJSONObject(0);
		JSONArray msgContainer = container.getJSONArray("msg_list");
		JSONArray contactContainer = container.getJSONArray("contact_info");
		JSONArray groupContainer = container.getJSONArray("group_info");
		JSONArray unreadContainer = container.getJSONArray("conv_status");
		Map<String, Object> result = new HashMap<String, Object>(4);

		// One wrapper object is reused. Each put replaces "data" before the next parser runs,
		// which works because each parser finishes reading before the next put.
		JSONObject temp = new JSONObject();
		List<Message> msgList = parseMsgListResponse(temp.put("data", msgContainer));
		result.put("msg_list", msgList);

		// myContacterFlag is false, so only an entry's is_delete field can mark it as mine.
		List<Contacter> contacterList = parseContacterListResponse(temp.put("data", contactContainer), false);
		result.put("contact_info", contacterList);

		// This entry can be null, because parseDiscussionListResponse returns null when "data"
		// cannot be read.
		List<Discussion> discussionList = parseDiscussionListResponse(temp.put("data", groupContainer));
		result.put("group_info", discussionList);

		SparseIntArray unreadList = parseUnreadList(unreadContainer);
		result.put("conv_status", unreadList);

		return result;
	}

	/**
	 * Maps conv_id to its unread count. Both keys are required, and a repeated conv_id keeps the
	 * last count.
	 */
	public SparseIntArray parseUnreadList(JSONArray unreadContainer) throws JSONException {
		SparseIntArray unreadList = new SparseIntArray(unreadContainer.length());
		int len = unreadContainer.length();
		for (int i = 0; i < len; i++) {
			JSONObject item = unreadContainer.getJSONObject(i);
			unreadList.put(item.getInt("conv_id"), item.getInt("count"));
		}
		return unreadList;
	}

	/**
	 * "data" is an object whose keys are numeric id strings, each holding a message array.
	 * Example: {"data":{"12":[...],"15":[...]}} gives entries 12 and 15. SparseArray keeps its
	 * keys sorted, so the object's key order does not matter.
	 */
	public SparseArray<List<Message>> parseLatestMsgListResponse(JSONObject jsonObj) throws JSONException {
		JSONObject container = jsonObj.getJSONObject("data");
		int size = container.length();
		SparseArray<List<Message>> result = new SparseArray<List<Message>>(size);
		Iterator<String> iterator = container.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();

			JSONObject item = new JSONObject().put("data", container.getJSONArray(key));
			List<Message> msgList = parseMsgListResponse(item);
			result.put(StringUtil.parseStringToInt(key), msgList);
		}
		return result;
	}

	/**
	 * 解析会话消息列表(数量与返回结果一致,不存在某些消息 被过滤掉的情况)
	 * 
	 * @param jsonObj
	 * @return
	 * @throws JSONException
	 */
	public List<Message> parseMsgListResponse(JSONObject jsonObj) throws JSONException {
		// "data" must be an array. An entry that fails with JSONException is logged and skipped,
		// then made up for by the padding below.
		JSONArray array = jsonObj.getJSONArray("data");
		int len = array.length();
		List<Message> msgList = new ArrayList<Message>(len);
		for (int i = 0; i < len; i++) {
			JSONObject item = array.getJSONObject(i);
			Message msg;
			try {
				msg = parseMessageFromJson(item);
				msgList.add(msg);
			} catch (JSONException e) {
				LogUtil.w(TAG, "parseMsgListResponse-> json exception: %s", e.getMessage());
			}
		}

		// 补齐消息数量,保证输出的消息数量等于服务器返回结果的数量
		int size = msgList.size();
		LogUtil.i(TAG, "parseMsgListResponse->size of msgList: %d", len);
		if (size < len && size > 0) {
			Message lastMsg = msgList.get(size - 1);
			for (int j = size; j < len; j++) {
				msgList.add(lastMsg);
			}
			LogUtil.w(TAG, "parseMsgListResponse->add false data count: %d", len - size);
		}

		return msgList;
	}

	/**
	 * Routing and id fields use get*, so a missing id, seq, from/to part, app_id, conversation,
	 * protocol or timestamp throws, and the list parser skips that entry.
	 */
	private Message parseMessageFromJson(JSONObject item) throws JSONException {
		Message msg = new Message();
		msg.id = item.getInt("id");
		msg.seq = item.getLong("seq");
		msg.from = new JID();
		msg.to = new JID();
		msg.from.userID = item.getInt("from_user_id");
		msg.from.siteID = item.getInt("from_site_id");
		msg.from.resID = item.getInt("from_res_id");
		msg.to.userID = item.getInt("to_user_id");
		msg.to.siteID = item.getInt("to_site_id");
		msg.to.resID = item.getInt("to_res_id");
		msg.appId = (short) item.getInt("app_id");
		msg.conversation = item.getInt("conversation");
		msg.protocolId = (short) item.getInt("protocol_id");
		msg.protocolType = (byte) item.getInt("protocol_type");
		// An explicit "pri" is used as given. Otherwise is_group fills the upper four bits and
		// content_type the lower ones. Example: is_group 1 and content_type 2 give (1 << 4) | 2 =
		// 18. The byte cast keeps only the low 8 bits.
		if (item.has("pri")) {
			msg.pri = (byte) item.optInt("pri");
		} else {
			int isGroup = item.optInt("is_group", 0);
			int contentType = item.optInt("content_type", PriType.thrift_type.getValue());
			msg.pri = (byte) ((isGroup << 4) | (contentType));
		}
		msg.controlPri = (byte) item.optInt("controlPri");
		msg.channelPri = (short) item.optInt("channelPri");
		msg.timestamp = item.getLong("timestamp");

		// "content" is Base64 text of a serialized message body. It is decoded, deserialized into
		// UcMessageBody, and then passed with msg to ContentRouter.dispatchParse. Android's
		// Base64.decode throws IllegalArgumentException on malformed input, and that is not a
		// JSONException.
		byte[] content = Base64.decode(item.getString("content"), Base64.DEFAULT);
		UcMessageBody body = new UcMessageBody();
		MessageDeserializer.deserialize(body, content); // 反序列化消息体

		ContentRouter.dispatchParse(msg, body, null);
		// 消息状态
		if (item.optInt("is_read") == 0) {
			msg.state = 3;
		} else {
			msg.setMsgReadState();
		}
		return msg;
	}

	// 解析搜索结果中的消息
	private SessionInfo parseSessionInfoFromSearchJson(JSONObject item) throws JSONException {

		// Every field is read with opt*, so missing values become 0. Only "content" is required,
		// and it is wrapped as a plain-text TextContent in the TEXT field of the message body.
		Message msg = new Message();
		msg.id = item.optInt("id");
		msg.seq = item.optLong("seq");
		msg.from = new JID();
		msg.to = new JID();
		msg.from.userID = item.optInt("from_user_id");
		msg.from.siteID = item.optInt("from_site_id");
		msg.from.resID = item.optInt("from_res_id");
		msg.to.userID = item.optInt("to_user_id");
		msg.to.siteID = item.optInt("to_site_id");
		msg.to.resID = item.optInt("to_res_id");
		msg.appId = (short) item.optInt("app_id");
		msg.conversation = item.optInt("conversation");
		msg.protocolId = (short) item.optInt("protocol_id");
		msg.protocolType = (byte) item.optInt("protocol_type");
		if (item.has("pri")) {
			msg.pri = (byte) item.optInt("pri");
		} else {
			int isGroup = item.optInt("is_group", 0);
			int contentType = item.optInt("content_type", PriType.thrift_type.getValue());
			msg.pri = (byte) ((isGroup << 4) | (contentType));
		}
		msg.controlPri = (byte) item.optInt("controlPri");
		msg.channelPri = (short) item.optInt("channelPri");
		msg.timestamp = item.optLong("timestamp");

		msg.content = new TextContent((byte) TextContentType.PlainText.getValue(), item.getString("content"));
		msg.contentFieldId = UcMessageBody._Fields.TEXT.getThriftFieldId();

		SessionInfo sInfo = new SessionInfo();

		String desc = "";
		// For meeting messages, the title comes from "summary" and the content is parsed as
		// iCalendar. On success, the session gets a conference avatar key, a description built
		// from the start time and host name, and a session id keyed by the meeting app and
		// conference id. If parsing fails, the description stays "".
		if (msg.appId == AppId.AppMeeting.getValue()) {
			sInfo.sessionTitle = item.optString("summary");
			String iCalendarStr = item.optString("content").replace("\n", "\r\n");
			if (!TextUtils.isEmpty(iCalendarStr)) {
				Conference conf = CalendarUtil.parseIcalendar(iCalendarStr);
				if (conf != null) {
					sInfo.avatarUri = AvatarUtil.buildConferenceAvatarKey(conf);
					// startTime is multiplied by 1000 because Date takes milliseconds, so the
					// value is treated as seconds.
					String stTime = DateUtil.formatDate(new Date(conf.startTime * 1000), 3);
					desc = String.format(MyApplication.getInstance().getString(R.string.search_conf_msg_desc), stTime, conf.hosterName);
					long sessionId = Message.makeKey(Constants.meetingAppId, conf.confId);// 会议消息兼容
					msg.setChatSessionId(sessionId);
				}
			}
			msg.msgContent = desc;
		} else {
			// Non-meeting hits use the content text itself as the displayed message.
			msg.msgContent = item.getString("content");// 文本消息，直接返回了内容
		}

		sInfo.lastMsg = msg;

		return sInfo;
	}

	/**
	 * Returns a blank Conference when content is empty; otherwise it returns whatever
	 * CalendarUtil.parseIcalendar gives back.
	 */
	private Conference parseConferenceFromSearchJson(JSONObject item) throws JSONException {
		Conference conf = new Conference();
		String icalendar = item.optString("content").replace("\n", "\r\n");
		if (!TextUtils.isEmpty(icalendar)) {
			conf = CalendarUtil.parseIcalendar(icalendar);
		}
		return conf;
	}

	/**
	 * 解析讨论组列表
	 * 
	 * @param jsonObj
	 * @return List<Discussion> 讨论组列表
	 */
	public List<Discussion> parseDiscussionListResponse(JSONObject jsonObj) {
		// Returns null only if "data" cannot be read as an array. If a later entry throws, the
		// catch returns the groups already added before that entry.
		List<Discussion> discussionList = null;
		try {
			JSONArray array = jsonObj.getJSONArray("data");
			int curUserId = MyApplication.getInstance().getAppUserId();

			if (array != null) {
				int len = array.length();
				discussionList = new ArrayList<Discussion>(len);
				for (int i = 0; i < len; i++) {
					JSONObject item = array.getJSONObject(i);
					Discussion disgrp = new Discussion();
					// group_id, group_name and member_list are required; the other fields fall
					// back to defaults.
					disgrp.groupId = item.getInt("group_id"); // 讨论组ID
					disgrp.name = item.getString("group_name");// 讨论组名称
					disgrp.createTime = item.optInt("created");// 创建时间
					disgrp.namePinyin = item.optString("group_pinyin");
					disgrp.siteId = item.optInt("site_id");// 站点ID
					disgrp.nameFlag = (byte) item.optInt("name_flag");// 是否使用系统生成名称
					disgrp.status = item.optInt("group_status");// 项目组关闭状态
					// is_display defaults to 1 here, unlike parseDiscussionInfoResponse, where it
					// defaults to 0.
					disgrp.type = item.optInt("is_display", 1);// 讨论组显示

					disgrp.ownerType = item.optInt("admin_id"); // 群主ID
					disgrp.members = parseDisMemberList(item.getJSONArray("member_list")); // 讨论组成员列表
					// joinState must be set before the avatar below, because
					// AvatarUtil.getNewLogoFromAvatar takes it as an argument.
					disgrp.joinState = parseJoinState(disgrp.members, curUserId);

					if (disgrp.isTypeProject()) {
						disgrp.avatarUrl = item.optString("group_logo");// 项目组图片地址
					} else {
						JSONArray groupLogo = item.optJSONArray("group_logo");
						if (groupLogo != null) {
							String avatar = StringUtil.parseJsonIntArrayToStr(groupLogo);// 讨论组的头像
							disgrp.avatarUrl = AvatarUtil.getNewLogoFromAvatar(disgrp.groupId, avatar, disgrp.joinState);
						}
					}

					// One pass counts the members whose joinState is 0, copies the current user's
					// alert, disturb, remind and top settings onto the group, and sets adminFlag
					// on the member whose id equals admin_id.
					int s = disgrp.members.size();
					int memberCount = 0;
					for (int j = 0; j < s; j++) {
						MemberInfo info = disgrp.members.get(j);
						if (info.joinState == 0) {
							memberCount++;
						}

						// 保存当前用户的信息
						if (info.userId == curUserId) {
							disgrp.alertRule = info.rule;
							disgrp.alertTime = info.remindTime;
							disgrp.notDisturb = info.disturb;
							disgrp.remindState = info.remind;
							disgrp.top = info.top;
						}

						// 设置群主的role
						if (info.userId == disgrp.ownerType) {
							info.adminFlag = 1;
						}
					}

					disgrp.count = memberCount; // 成员数量
					// remindState comes from the current user's member entry set in the loop
					// above, so the loop must run first. Groups with remindState 1 get a fixed
					// label string from resources instead of a pinyin initial.
					if(disgrp.remindState == 1){
						disgrp.namePinyin = MyApplication.getInstance().getString(R.string.project_team_need_follow);// 讨论组拼音首字母
					}else{
						disgrp.namePinyin = StringUtil.getPinYinGroup(disgrp.namePinyin);// 讨论组拼音首字母
					}
					discussionList.add(disgrp);
				}

				LogUtil.i(TAG, "parseDiscussionListResponse->size of discussions: %d", len);
			}

		} catch (JSONException e) {
			LogUtil.w(TAG, "parseDiscussionListResponse->json parse error", e);
		}
		return discussionList;
	}

	/**
	 * Returns false only when the current user is in the list with a non-zero joinState. An absent
	 * user or a null list gives true. Example: members (5, state 0) and (9, state 1) give false
	 * for user 9 and true for user 12.
	 */
	private boolean parseJoinState(List<MemberInfo> memberList, int curUserId) {
		boolean joinState = true; // 当前用户成员的joinState

		if (null != memberList) {
			for (MemberInfo item : memberList) {
				if (item.userId != curUserId) {
					continue;
				}
				joinState = (item.joinState == 0) ? true : false;
				break;
			}
		}

		return joinState;
	}

	/**
	 * 解析讨论组成员列表
	 * 
	 * @param array
	 * @return
	 * @throws JSONException
	 */
	private List<MemberInfo> parseDisMemberList(JSONArray array) throws JSONException {
		// user_id, join_time and join_state are required for each member; rule, remind time,
		// disturb, top and remind default to 0.
		int len = array.length();
		List<MemberInfo> memberList = new ArrayList<MemberInfo>(len);
		for (int i = 0; i < len; i++) {
			JSONObject item = array.getJSONObject(i);
			MemberInfo member = new MemberInfo();
			member.userId = item.getInt("user_id");// 讨论组成员ID
			member.joinTime = item.getInt("join_time");// 讨论组加入时间
			member.joinState = item.getInt("join_state");// 讨论组成员状态，0：加入
			member.rule = item.optInt("rule");
			member.remindTime = item.optInt("remindtime");
			member.disturb = item.optInt("is_disturb");
			member.top = item.optInt("is_top");
			member.remind = item.optInt("remind");
			memberList.add(member);
		}

		return memberList;
	}
	
	/**
	 * 解析会议纪要列表
	 * 
	 * @param jsonObject
	 * @return
	 */
	public List<ConfSummary> parseConfSummaryListResponse(JSONObject jsonObject) throws JSONException {
		// A missing "data" gives an empty list. Keys here are camelCase, unlike most other
		// responses.
		JSONArray array = jsonObject.optJSONArray("data");
		int len = array == null ? 0 : array.length();
		
		List<ConfSummary> confSummaryList = new ArrayList<ConfSummary>(len);
		for (int i = 0; i < len; i++) {
			JSONObject obj = array.optJSONObject(i);
			LogUtil.i(TAG, obj.toString());
			ConfSummary confSummary = new ConfSummary();
			
			confSummary.confId = obj.optInt("conferenceId");// 会议ID
			confSummary.summaryId = obj.optInt("summaryId");// 纪要ID
			confSummary.groupId = obj.optInt("groupId");// 讨论组ID
			confSummary.createTime = obj.optInt("createTime");// 创建时间
			confSummary.operatorId = obj.optInt("creator");// 创建人ID
		
			confSummaryList.add(confSummary);
		}
		
		LogUtil.i(TAG, "parseConfSummaryListResponse->size of summarys: %d", len);
		return confSummaryList;
	}
	
	/**
	 * Reads only user_id, join_time and join_state, all required, so the other MemberInfo fields
	 * keep their defaults.
	 */
	private List<MemberInfo> parseRuleFromMemberList(JSONArray array) throws JSONException {
		int len = array.length();
		List<MemberInfo> memberList = new ArrayList<MemberInfo>(len);
		for (int i = 0; i < len; i++) {
			JSONObject item = array.getJSONObject(i);
			MemberInfo member = new MemberInfo();
			member.userId = item.getInt("user_id");// 讨论组成员ID
			member.joinTime = item.getInt("join_time");// 讨论组加入时间
			member.joinState = item.getInt("join_state");// 讨论组成员状态，0：加入
			memberList.add(member);
		}

		return memberList;
	}
	
	/**
	 * 解析会议纪要简要信息
	 * 
	 * @param jsonObject
	 * @return
	 */
	public ConfSummInfo parseConfSummaryInfoResponse(JSONObject jsonObject) throws JSONException {
		
		// "data" is read as an object with camelCase keys. The two timestamps and the start time
		// are read as longs, the ids as ints.
		ConfSummInfo confSummInfo = new ConfSummInfo();
		JSONObject data = jsonObject.optJSONObject("data");

		confSummInfo.conferenceId = data.optInt("conferenceId");// 会议ID
		confSummInfo.summaryId = data.optInt("summaryId");// 纪要Id
		confSummInfo.groupId = data.optInt("groupId");// 讨论组Id
		confSummInfo.conferenceTitle = data.optString("conferenceTitle");// 会议名称
		confSummInfo.createTime = data.optLong("createTime");// 创建时间
		confSummInfo.updateTime = data.optLong("updateTime");// 更新时间
		confSummInfo.creator = data.optInt("creator");// 创建人
		confSummInfo.confSummary = data.optString("confSummary");// 会议摘要
		confSummInfo.confStartTime = data.optLong("confStartTime");// 会议开始时间
		
		return confSummInfo;
	}
	
	
	public List<Conference> parseConfListByGroupIdResponse(JSONObject jsonObject) throws JSONException {
		// A missing "data" gives an empty list. Only id, title, start time, related group and host
		// are copied.
		JSONArray array = jsonObject.optJSONArray("data");
		int len = array == null ? 0 : array.length();
		
		List<Conference> confList = new ArrayList<Conference>(len);
		for (int i = 0; i < len; i++) {
			JSONObject obj = array.optJSONObject(i);
			Conference conf = new Conference();
			
			conf.confId = obj.optInt("conferenceId");// 会议ID
			conf.confName = obj.optString("conferenceTitle");// 会议标题
			conf.startTime = obj.optLong("startTime");// 会议开始时间
			conf.relateDiscussionId = obj.optInt("groupId");// 讨论组ID
			conf.hosterId = obj.optInt("hostId");// 主持人ID
		
			confList.add(conf);
		}
		
		LogUtil.i(TAG, "parseConfListByGroupIdResponse->size of confList: %d", len);
		return confList;
	}

	/**
	 * 解析讨论组信息
	 * 
	 * @param jsonObj
	 * @return Discussion 讨论组
	 * @throws JSONException
	 */
	public Discussion parseDiscussionInfoResponse(JSONObject jsonObj) throws JSONException {
		// "data" must be an array with an object first; getJSONObject throws otherwise.
		JSONArray array = jsonObj.getJSONArray("data");
		int curUserId = MyApplication.getInstance().getAppUserId(); // 当前用户
		JSONObject data = array.getJSONObject(0);

		Discussion group = new Discussion();
		if (data == null)
			throw new JSONException("The value of data property in json is null");

		group.groupId = data.optInt("group_id"); // 讨论组ID
		group.name = data.optString("group_name"); // 讨论组名称
		// is_display defaults to 0 here, not 1 as in the list parser.
		group.type = data.optInt("is_display");// 讨论组显示
		group.createTime = data.optLong("created"); // 创建时间
		group.siteId = data.optInt("site_id"); // 站点ID
		group.ownerType = data.optInt("admin_id");// 群主
		group.namePinyin = data.optString("group_pinyin");// 讨论组名拼音
		group.namePinyin = StringUtil.getPinYinGroup(group.namePinyin);// 讨论组中文拼音首字母
		// remindState is first taken from is_top, but the loop overwrites it with the current
		// user's remind value whenever that user is a member.
		group.remindState = data.optInt("is_top");// 讨论组是否置顶
		JSONArray membersArray = data.optJSONArray("member_list");// 成员列表
		group.members = parseDisMemberList(membersArray);

		int len = group.members.size();
		// The buffer is sized for all members and filled with ids of joined members only; subarray
		// trims it to the filled part. Example: 4 members with 3 joined give memberIds of length 3
		// and count 3.
		int[] tempArray = new int[len];
		int i = 0;
		int curId = MyApplication.getInstance().getAppUserId();
		for (MemberInfo info : group.members) {
			if (info.joinState == 0)
				tempArray[i++] = info.userId;

			// 保存当前用户的信息
			if (info.userId == curId) {
				group.alertRule = info.rule;
				group.alertTime = info.remindTime;
				group.notDisturb = info.disturb;
				// joinState changes only when the current user is found; otherwise the
				// Discussion's default remains and is used for the avatar below.
				group.joinState = info.joinState == 0;
				group.remindState = info.remind;
				group.top = info.top;
			}
		}
		group.memberIds = ArrayUtils.subarray(tempArray, 0, i);
		group.count = i;

		if (group.isTypeProject()) {
			group.avatarUrl = data.optString("group_logo");// 项目组图片地址
		} else {// 讨论组
			JSONArray groupLogo = data.optJSONArray("group_logo");
			if (groupLogo != null) {
				String avatar = StringUtil.parseJsonIntArrayToStr(groupLogo);
				group.avatarUrl = AvatarUtil.getNewLogoFromAvatar(group.groupId, avatar, group.joinState);
			}
		}

		return group;
	}

	/**
	 * 解析创建讨论组响应
	 * 
	 * @param jsonObj
	 * @return Discussion 讨论组
	 * @throws JSONException
	 */
	public Discussion parseCreateGroupResponse(JSONObject jsonObj) throws JSONException {
		// An empty "data" array is treated as an error, so the caller always gets a group with a
		// group_id.
		JSONArray array = jsonObj.getJSONArray("data");
		if (array == null || array.length() <= 0) {
			throw new JSONException("no group info response");
		}

		JSONObject item = array.getJSONObject(0);
		Discussion group = new Discussion();
		group.groupId = item.getInt("group_id");
		group.name = item.optString("group_name", null);
		group.createTime = item.optLong("created", 0);
		group.namePinyin = item.optString("group_pinyin");
		group.siteId = item.optInt("site_id", 0);
		group.nameFlag = (byte) (item.optInt("name_flag", 0));
		group.count = item.optInt("member_count");
		// A logo array is converted and passed with the new group's default joinState; any other
		// form is read as a string, and "" when absent.
		JSONArray array_  = item.optJSONArray("group_logo");
		if(array_ !=null){
			String avatar = StringUtil.parseJsonIntArrayToStr(array_);
			group.avatarUrl = AvatarUtil.getNewLogoFromAvatar(group.groupId, avatar, group.joinState);
		}else{	
			group.avatarUrl = item.optString("group_logo");
		}

		return group;
	}

	/**
	 * 解析讨论组更新响应
	 * 
	 * @param jsonObj
	 * @return Discussion 讨论组
	 * @throws JSONException
	 */
	public Discussion parseGroupUpdateResponse(JSONObject jsonObj) throws JSONException {
		// An empty "data" array throws, as with group creation.
		JSONArray array = jsonObj.getJSONArray("data");
		if (array == null || array.length() <= 0) {
			throw new JSONException("no group info response");
		}

		JSONObject item = array.getJSONObject(0);
		Discussion group = new Discussion();
		group.groupId = item.getInt("group_id"); // 讨论组ID
		group.name = item.optString("group_name", null); // 讨论组名称
		group.type = item.optInt("is_display");// 讨论组显示
		group.createTime = item.optLong("created", 0); // 创建时间
		group.siteId = item.optInt("site_id", 0); // 站点ID
		group.namePinyin = item.optString("group_pinyin");// 讨论组名称拼音
		// notDisturb from is_disturb is replaced in the loop by the current user's member setting
		// when that user is present.
		group.notDisturb = item.optInt("is_disturb");
		group.status = item.optInt("group_status");// 项目组关闭状态
		group.ownerType = item.optInt("admin_id");// 群主
		group.namePinyin = StringUtil.getPinYinGroup(group.namePinyin);// 讨论组中文拼音首字母
		// nameFlag is always set to 1 for an updated group, whatever the response says.
		group.nameFlag = 1; // 名称已有修改

		JSONArray membersArray = item.optJSONArray("member_list");// 成员
		group.members = parseDisMemberList(membersArray);

		int len = group.members.size();
		int[] tempArray = new int[len];
		int i = 0;
		int curId = MyApplication.getInstance().getAppUserId();
		for (MemberInfo info : group.members) {
			if (info.joinState == 0)
				tempArray[i++] = info.userId;

			// 保存当前用户的信息
			if (info.userId == curId) {
				group.alertRule = info.rule;
				group.alertTime = info.remindTime;
				group.notDisturb = info.disturb;
				group.joinState = info.joinState == 0;
				group.remindState = info.remind;
				group.top = info.top;
			}
		}
		group.memberIds = ArrayUtils.subarray(tempArray, 0, i);
		group.count = i;

		if (group.isTypeProject()) {
			group.avatarUrl = item.optString("group_logo");// 项目组图片地址
		} else {
			JSONArray groupLogo = item.optJSONArray("group_logo");
			if (groupLogo != null) {
				String avatar = StringUtil.parseJsonIntArrayToStr(groupLogo);
				group.avatarUrl = AvatarUtil.getNewLogoFromAvatar(group.groupId, avatar, group.joinState);
			}
		}

		return group;
	}

	/**
	 * 解析组织机构的列表
	 * 
	 * @param jsonObj
	 * @return Map<String, Object> 返回构建组织机构树所需信息
	 * @throws JSONException
	 */
	public Map<String, Object> parseOrganizationListResponse(JSONObject jsonObj) throws JSONException {
		// The first element of "data" must hold a dept_list object with org_id, org_name and
		// parent_id; total and count are optional.
		Map<String, Object> dataMap = new HashMap<String, Object>(2);

		JSONObject data = jsonObj.getJSONArray("data").getJSONObject(0);

		Department org = new Department();

		JSONObject dept_list = data.getJSONObject("dept_list");
		org.deptId = dept_list.getInt("org_id"); // 组织机构ID
		org.deptName = dept_list.getString("org_name"); // 组织机构名称
		org.parentId = dept_list.getInt("parent_id"); // 父组织ID
		org.totalNum = dept_list.optInt("total"); // 组织机构总员工数
		org.staffNum = dept_list.optInt("count");
		dataMap.put("org_current_info", org); // 当前部门

		// 子节点列表，包含Department和Contacter
		List<Object> childList = new ArrayList<Object>();
		List<Department> cacheDeptList = new ArrayList<Department>(0);
		List<Contacter> cacheStaffList = new ArrayList<Contacter>(0);

		// The current department is cached first, so cacheDeptList starts with it even when no
		// sub-departments follow.
		cacheDeptList.add(org);// 缓存自己

		// Members go into both the displayed children and the staff cache. The member flagged
		// is_admin 1 is held back and inserted at index 0 of both lists. When several are flagged,
		// only the last one is kept, and the earlier ones appear in neither list.
		JSONArray memArray = dept_list.optJSONArray("member_list");
		if (memArray != null && memArray.length() > 0) {
			int len = memArray.length();
			Contacter leader = null;// 此部门领导
			for (int i = 0; i < len; i++) {
				JSONObject obj = memArray.getJSONObject(i);

				Contacter contacter = new Contacter();
				ContacterDetail detail = new ContacterDetail();
				contacter.contacterId = obj.getInt("user_id");
				// card_version is required here; a member without it aborts the whole response.
				contacter.cardVersion = obj.getInt("card_version");
				contacter.name = obj.getString("display_name");
				contacter.pinyinName = obj.optString("name_pinyin");
				contacter.title = obj.optString("position");
				contacter.mobile = obj.optString("mobile");
				contacter.email = obj.optString("email");
				contacter.detail = detail;
				contacter.avatarUrl = obj.optString("avatar");
				contacter.status.state = obj.optInt("status", Constants.CONTACTER_STATE_OFFLINE);
				contacter.status.device = obj.optInt("device");
				contacter.account = obj.optString("user_account");
				contacter.avatarUrl = obj.optString("avatar");
				// Every member takes the current department's id, whatever the entry says.
				contacter.deptId = org.deptId;

				boolean isLeader = obj.optInt("is_admin") == 1;
				if (isLeader) {
					leader = contacter;
				} else {
					childList.add(contacter);
					cacheStaffList.add(contacter);
				}
			}

			if (leader != null) {
				childList.add(0, leader);
				cacheStaffList.add(0, leader);
			} else {
				LogUtil.i(TAG, "the leader of this department isn't exist, dept_id: %d", org.deptId);
			}
		}

		// The nested dept_list array of sub-departments is required even when it is empty.
		JSONArray deptArray = dept_list.getJSONArray("dept_list");

		// The first my_dept entry, if any, is marked isBoss and added after the staff and before
		// the sub-departments. Child order is therefore leader, staff, my department,
		// sub-departments.
		Department mydep = new Department();
		JSONArray mydeptArr = data.optJSONArray("my_dept");
		if (mydeptArr != null && mydeptArr.length() > 0) {
			JSONObject mydept = mydeptArr.getJSONObject(0);
			mydep.deptId = mydept.getInt("org_id");
			mydep.deptName = mydept.getString("org_name");
			mydep.parentId = mydept.getInt("parent_id");
			mydep.onlineNum = mydept.optInt("online");
			mydep.staffNum = mydept.optInt("count");
			mydep.isBoss = true;
			childList.add(mydep);

			cacheDeptList.add(mydep);
		}

		int len = deptArray.length();
		for (int i = 0; i < len; i++) {
			JSONObject obj = deptArray.getJSONObject(i);

			Department dept = new Department();
			dept.deptId = obj.getInt("org_id");
			dept.deptName = obj.getString("org_name");
			// Sub-department entries need org_id, org_name, parend_id and count; is_mydept set to
			// 1 marks the user's own department.
			dept.parentId = obj.getInt("parend_id");
			dept.staffNum = obj.getInt("count");

			// 是否是我的部门
			int myDeptFlag = obj.optInt("is_mydept");
			dept.isMyDept = myDeptFlag == 1;
			childList.add(dept);
			cacheDeptList.add(dept);
		}

		dataMap.put("need_cache_stafflist", cacheStaffList); // 需要缓存的员工列表
		dataMap.put("need_cache_deptlist", cacheDeptList); // 需要缓存的部门列表
		dataMap.put("org_child_list", childList); // 显示的子节点列表

		return dataMap;
	}

	/**
	 * 解析生态系统的列表
	 * 
	 * @param jsonObj
	 * @return Map<String, Object> 返回构建组织机构树所需信息
	 * @throws JSONException
	 */
	public Map<String, Object> parseEcosystemListResponse(JSONObject jsonObj) throws JSONException {
		// Returns null, not an empty map, when "data" is missing.
		Map<String, Object> dataMap = new HashMap<String, Object>(2);

		JSONObject data = jsonObj.optJSONObject("data");
		if (data == null) {
			LogUtil.w(TAG, "get ecosystemList from server error, this data is null");
			dataMap = null;
		} else {
			Department org = new Department();

			org.deptId = data.optInt("org_id");
			org.deptName = data.optString("org_name"); // 组织机构名称
			org.totalNum = data.optInt("total"); // 组织机构总员工数
			dataMap.put("org_current_info", org); // 当前部门

			// 子节点列表，包含Department和Contacter
			List<Object> childList = new ArrayList<Object>();
			// Members are optional and each takes its department name from "organizationName".
			JSONArray memArray = data.optJSONArray("member_list");// 生态系统目录为member_list
			if (memArray != null && memArray.length() > 0) {
				int len = memArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject obj = memArray.optJSONObject(i);

					Contacter contacter = new Contacter();
					contacter.contacterId = obj.optInt("user_id");
					contacter.cardVersion = obj.optInt("card_version");
					contacter.name = obj.optString("display_name");
					contacter.pinyinName = obj.optString("name_pinyin");
					contacter.title = obj.optString("position");
					contacter.avatarUrl = obj.optString("avatar");
					contacter.status.state = obj.optInt("status", Constants.CONTACTER_STATE_OFFLINE);
					contacter.status.device = obj.optInt("device");
					contacter.account = obj.optString("user_account");
					contacter.department = obj.optString("organizationName");
					contacter.avatarUrl = obj.optString("avatar");

					childList.add(contacter);
				}
			}

			// Sub-organisations come from "eco_list", and their count goes into totalNum rather
			// than staffNum.
			JSONArray deptArray = data.optJSONArray("eco_list");// 子组织是eco_list
			int len = deptArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject obj = deptArray.optJSONObject(i);

				Department dept = new Department();
				dept.deptId = obj.optInt("org_id");
				dept.deptName = obj.optString("org_name");
				dept.parentId = obj.optInt("parent_id");
				dept.totalNum = obj.optInt("count");
				childList.add(dept);
			}

			dataMap.put("org_child_list", childList); // 显示的子节点列表
		}

		return dataMap;
	}

	/**
	 * 解析讨论组资料列表
	 * 
	 * @param jsonObj
	 * @return List<DocumentInfo> 资料列表
	 * @throws JSONException
	 */
	public List<DocumentInfo> parseSummaryListResponse(JSONObject jsonObj) throws JSONException {

		// "data" must be an array. Each entry needs title, format and url; the other fields fall
		// back to defaults.
		JSONArray data = jsonObj.getJSONArray("data");
		int len = data.length();

		List<DocumentInfo> summaryList = new ArrayList<DocumentInfo>(len);
		for (int i = 0; i < len; i++) {
			JSONObject obj = data.getJSONObject(i);
			DocumentInfo document = new DocumentInfo();
			document.groupId = obj.optInt("group_id");
			document.title = obj.getString("title");
			document.format = obj.getString("format");
			document.url = obj.getString("url");
			document.createTime = obj.optLong("created");
			document.updateTime = obj.optLong("modify");
			document.size = obj.optLong("size");
			document.id = obj.optInt("id");
			document.uploadUserId = obj.optInt("user_id");
			document.uploadUserName = obj.optString("user_name");
			document.contentType = obj.optInt("content_type");
			document.commentsCount = obj.optInt("comment_count");
			document.description = obj.optString("description");
			document.contentThumb = obj.optString("thumbnail");
			document.lines = obj.optInt("total_lines");
			summaryList.add(document);
		}

		LogUtil.i(TAG, "parseSummaryListResponse->size of summarys: %d", len);
		return summaryList;
	}

	/**
	 * 解析讨论组资料评论列表
	 * 
	 * @param jsonObj
	 * @return List<FileComments> 评论列表
	 * @throws JSONException
	 */
	public List<FileComments> parseCommentsListResponse(JSONObject jsonObj) throws JSONException {
		// A missing "data" gives an empty list; every comment field is optional.
		JSONArray data = jsonObj.optJSONArray("data");
		int len = data == null ? 0 : data.length();

		List<FileComments> comments = new ArrayList<FileComments>(len);
		for (int i = 0; i < len; i++) {
			JSONObject obj = data.optJSONObject(i);
			FileComments comment = new FileComments();

			comment.commentId = obj.optLong("comments_id");
			comment.commenterId = obj.optInt("from_commenter_id");
			comment.userName = obj.optString("user_name");
			comment.content = obj.optString("content");
			comment.createTime = obj.optLong("create_time");
			comment.fileId = obj.optInt("file_id");
			comment.fileType = obj.optInt("file_type");

			comments.add(comment);
		}

		LogUtil.i(TAG, "parseCommentsListResponse->size of comments: %d", len);
		return comments;
	}

	/**
	 * 解析联系人用户ID列表
	 * 
	 * @param jsonObj
	 * @return
	 * @throws JSONException
	 */
	public int[] parseStaffUseridsResponse(JSONObject jsonObj) throws JSONException {
		// member_ids is taken from the first element of "data". When "data" is absent, null is
		// passed to StringUtil.parseJsonArrayToIntArray.
		JSONArray data = jsonObj.optJSONArray("data");
		JSONArray array = data == null ? null : data.optJSONObject(0).optJSONArray("member_ids");
		int[] staffUserIds = StringUtil.parseJsonArrayToIntArray(array);

		LogUtil.i(TAG, "parseStaffUseridsResponse->size of userid: %d", staffUserIds.length);
		return staffUserIds;
	}

	/**
	 * 解析讨论组资料信息
	 * 
	 * @param jsonObj
	 * @return DocumentInfo 资料信息
	 * @throws JSONException
	 */
	public DocumentInfo parseDocumentInfoResponse(JSONObject jsonObj) throws JSONException {

		// Both an empty "data" array and a first element that is not an object are turned into
		// JSONException, so callers see a single failure type.
		JSONArray data = jsonObj.optJSONArray("data");
		if (data == null || data.length() <= 0) {
			throw new JSONException("no data found in json object");
		}

		JSONObject obj = data.optJSONObject(0);
		if (obj == null) {
			throw new JSONException("no document info found in json array");
		}

		DocumentInfo document = new DocumentInfo();
		document.groupId = obj.optInt("group_id");
		document.title = obj.getString("title");
		document.format = obj.getString("format");
		document.url = obj.getString("url");
		document.createTime = obj.optLong("created");
		document.updateTime = obj.optLong("modify");
		document.size = obj.optLong("size");
		document.id = obj.optInt("id");
		document.uploadUserId = obj.optInt("user_id");
		document.uploadUserName = obj.optString("user_name");
		document.contentType = obj.optInt("content_type");
		document.commentsCount = obj.optInt("comment_count");
		document.description = obj.optString("description");
		document.contentThumb = obj.optString("thumbnail");
		document.lines = obj.optInt("total_lines");
		return document;
	}

	/**
	 * 提交评论响应
	 * 
	 * @param jsonObj
	 * @return
	 * @throws JSONException
	 */
	public FileComments parseCommentsSubmitResponse(JSONObject jsonObj) throws JSONException {
		JSONArray data = jsonObj.optJSONArray("data");
		// Only the new comment id and the server-side creation time are read from the first
		// element of "data".
		JSONObject obj = data.optJSONObject(0);

		FileComments comment = new FileComments();
		comment.commentId = obj.optLong("comments_id");
		comment.createTime = obj.optLong("create_time"); // 将服务器时间返回，以服务器时间为准

		return comment;
	}

	public ReturnMessage parseConfListResponse(int userId, JSONObject jsonObj, boolean needSyncCalendar) throws JSONException, ParserException {
		// "data" is read as a string. If it is empty or the literal "null", the body is an empty
		// list.
		ReturnMessage rm = new ReturnMessage(0);
		List<Conference> confList = new ArrayList<Conference>(0);
		String data = jsonObj.getString("data");

		if (TextUtils.isEmpty(data) || "null".equals(data)) {
			rm.body = confList;
		} else {
			try {
				// Otherwise the string is parsed again as a JSON object: "icalendar" holds the
				// calendar text, and "pagecount" is returned in the errorMessage field of the
				// ReturnMessage.
				JSONObject jsonObject = new JSONObject(data);

				String icaleder = jsonObject.get("icalendar").toString();
				String pageCount = jsonObject.optString("pagecount");
				confList = CalendarUtil.parseICalendar(icaleder);

				// Conferences are copied to the device calendar only when the list is non-empty
				// and the caller asked for syncing.
				if (!VerifyUtil.isNullOrEmpty(confList) && needSyncCalendar) {
					CalendarUtil.syncCalendar(MyApplication.getInstance(), confList);
				}

				rm.body = confList;
				rm.errorMessage = pageCount;
			} catch (IOException e) {
				throw new ParserException("", 0, e);
			}

		}

		return rm;
	}

	public List<Conference> parseConfDetailResponse(JSONObject jsonObj) throws JSONException, ParserException {
		List<Conference> confList = null;
		// Here "data" is the iCalendar text itself. If it is empty or "null", the error is logged
		// and null is returned.
		String data = jsonObj.getString("data");

		if (TextUtils.isEmpty(data) || "null".equals(data)) {
			LogUtil.e(TAG, "parseConfDetailResponse->invalid data: %s", data);
		} else {
			try {
				confList = CalendarUtil.parseICalendar(data);
			} catch (IOException e) {
				throw new ParserException("", 0, e);
			}
		}

		return confList;
	}

	public List<Integer> parseShareListResponse(JSONObject jsonObj) throws JSONException {
		// The owner id comes first, and only when it is all digits, followed by each id in
		// "other". Example: {"owner":"12","other":[5,7]} gives [12, 5, 7]. A non-numeric "other"
		// entry becomes 0 through optInt.
		List<Integer> shareList = new ArrayList<Integer>();
		String data = jsonObj.getString("data");
		LogUtil.d(TAG, "return data -> %s", data.toString());
		if (data != null && !"null".equals(data)) {
			JSONObject jsb = new JSONObject(data);
			String owerId = jsb.getString("owner");
			if (!TextUtils.isEmpty(owerId) && TextUtils.isDigitsOnly(owerId)) {
				shareList.add(Integer.parseInt(owerId));
			}
			JSONArray jsonArray = jsb.getJSONArray("other");
			for (int i = 0; i < jsonArray.length(); i++) {
				int otherId = jsonArray.optInt(i);
				shareList.add(otherId);
			}

		}
		return shareList;
	}

	public ContentValues parseCreateInstantConfReponse(JSONObject jsonObj) throws JSONException {
		// Reads the three values from the top level of the response, not from "data", and all
		// three are required ints.
		ContentValues values = new ContentValues();
		values.put("conferenceid", jsonObj.getInt("conferenceid"));
		values.put("pcode2", jsonObj.getInt("pcode2"));
		values.put("pcode1", jsonObj.getInt("pcode1"));
		return values;
	}

	public ConfJoinInfo parseJoinConfResponse(JSONObject jsonObj) throws JSONException {

		// "data" must be an object; its fields are read by parseJoinInfoResponse.
		JSONObject data = jsonObj.getJSONObject("data");
		return parseJoinInfoResponse(data);
	}

	public String parseGetAccessNumResponse(JSONObject jsonObj) throws JSONException {

		if (jsonObj == null) {
			throw new JSONException("The value of data property in json is null");
		}

		// The access number comes from the first element of "data", and is "" when absent.
		JSONObject data = jsonObj.getJSONArray("data").getJSONObject(0);
		return data.optString("accessno");
	}

	public ConfCallOutResultInfo parseCallOutResponse(JSONObject jsonObj) throws JSONException {
		if (jsonObj == null) {
			throw new JSONException("The value of data property in json is null");
		}
		// The first entry of data.result gives the party's role, phone, status, party id and user
		// id, while the overall status and call sequence come from "data" itself.
		JSONObject dataObj = jsonObj.getJSONObject("data");
		JSONObject dataObjResult = dataObj.getJSONArray("result").getJSONObject(0);
		ConfCallOutResultInfo resultInfo = new ConfCallOutResultInfo();
		resultInfo.role = dataObjResult.optString("role");
		resultInfo.phonenum = dataObjResult.optString("phone");
		resultInfo.statusReslut = dataObjResult.optInt("status");
		resultInfo.partyId = dataObjResult.optString("partyId");
		resultInfo.userId = dataObjResult.optInt("userId");
		resultInfo.status = dataObj.optInt("status");
		resultInfo.callSeq = dataObj.optString("callSeq");
		return resultInfo;
	}

	public Map<String, Object> parseCreateInstantConfResponse(JSONObject jsonObj) throws JSONException {

		// "tangUrl" is required and becomes a ConfJoinInfo. "confInfo" is optional, and the
		// "confInfo" key is added only when it is present.
		JSONObject data = jsonObj.getJSONObject("data");
		JSONObject tang = data.getJSONObject("tangUrl");
		JSONObject confInfo = data.optJSONObject("confInfo");

		HashMap<String, Object> result = new HashMap<String, Object>(2);
		ConfJoinInfo joinInfo = parseJoinInfoResponse(tang);
		result.put("tangUrl", joinInfo);

		if (confInfo != null) {
			Conference conf = new Conference();
			conf.confId = confInfo.optInt("conferenceId");
			conf.confPwd = confInfo.optString("pcode2");//与会者密码
			conf.hosterPwd = confInfo.optString("pcode1");//主讲人密码
			result.put("confInfo", conf);
		}

		return result;
	}

	private ConfJoinInfo parseJoinInfoResponse(JSONObject tang) throws JSONException {

		// A null object is reported as JSONException, so a missing join block fails the same way
		// as a missing field.
		if (tang == null) {
			throw new JSONException("The value of data property in json is null");
		}

		ConfJoinInfo joinInfo = new ConfJoinInfo();

		joinInfo.us = tang.optString("us"); // 学习端
		joinInfo.up = tang.optInt("up");// 互动端
		joinInfo.app = tang.optInt("app");// 发言人,开启发言总开关
		joinInfo.skin = tang.optInt("skin");// Y壳
		joinInfo.site = tang.optInt("site");
		joinInfo.hs = tang.optInt("hs");
		joinInfo.acc = tang.optInt("aac");// 音频访问码
		joinInfo.ahc = tang.optInt("ahc");// 音频主持人码
		joinInfo.aav = tang.optInt("aav");// 音频访问方式(服务器)
		joinInfo.auv = tang.optInt("auv");// 音频参与方式(客户端)
		joinInfo.pinCode = tang.optInt("pinCode");// pin码
		joinInfo.lang = tang.optString("lang");// 语言
		joinInfo.dm = tang.optString("dm");// domain
		joinInfo.version = tang.optString("Version");
		joinInfo.mv = tang.optString("mv");// 会议模板
		joinInfo.confId = tang.optInt("conf_id");
		joinInfo.userId = tang.optInt("user_id");
		joinInfo.account = tang.optInt("account");

		// 多服务器地址: 主地址|备用地址
		joinInfo.ctsIp = tang.optString("cts_ip");
		// cts_ip holds "primary|backup". Example: "a|b" gives primary "a" and backup "b". A
		// value without '|' leaves the backup empty.
		String[] ips = joinInfo.ctsIp.split("\\|");
		joinInfo.ctsIp = ips[0];
		joinInfo.ctsBackUpIp = ips.length > 1 ? ips[1] : "";

		// dts_ip is stored as received, without the primary/backup split applied to cts_ip.
		joinInfo.dtsIp = tang.optString("dts_ip");

		// channel_info is required. Each key is a numeric string and each value a "|"-separated
		// list of numbers, with empty pieces skipped. Example: {"3":"10|11|"} maps 3 to [10, 11].
		JSONObject channelJson = tang.getJSONObject("channel_info");
		Map<Integer, List<Integer>> channelMap = new HashMap<Integer, List<Integer>>();
		Iterator<String> iterator = channelJson.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String[] values = channelJson.getString(key).split("\\|");

			if (values != null && values.length > 0) {
				List<Integer> channelItem = new ArrayList<Integer>(values.length);
				for (String val : values) {
					if (!TextUtils.isEmpty(val)) {
						channelItem.add(StringUtil.parseStringToInt(val));
					}
				}
				channelMap.put(StringUtil.parseStringToInt(key), channelItem);
			} else {
				LogUtil.w(TAG, "JoinConf->error channel item of %s", channelJson.getString(key));
			}
		}
		joinInfo.channels = channelMap;

		return joinInfo;
	}

	public List<MeetingConfPart> parseGetConfPartsResponse(JSONObject jsonObj) throws JSONException {

		List<MeetingConfPart> conferenceParts = new ArrayList<MeetingConfPart>();

		// Each element's string form goes to MeetingConfPart.fromUccServer, and elements it
		// returns null for are left out.
		JSONArray jsonArray = jsonObj.getJSONArray("data");
		LogUtil.i(TAG, "parseGetConfPartsResponse --jsonArray--->" + jsonArray.toString());
		for (int i = 0; i < jsonArray.length(); i++) {
			String dataItem = jsonArray.optString(i);
			LogUtil.i(TAG, "dataItem--->" + dataItem);
			MeetingConfPart part = MeetingConfPart.fromUccServer(dataItem);
			if (part != null) {
				conferenceParts.add(part);
			}
		}

		return conferenceParts;
	}

	public ContentValues parseSettingInfoResponse(JSONObject jsonObj) throws JSONException {
		ContentValues values = new ContentValues();

		// An empty "data" array throws. A missing answer_policy block yields empty ContentValues
		// rather than an error.
		JSONArray dataArr = jsonObj.getJSONArray("data");
		if (dataArr == null || dataArr.length() <= 0) {
			throw new JSONException("no data found in json object");
		}

		JSONObject answerObj = dataArr.getJSONObject(0).optJSONObject("answer_policy");
		if (answerObj != null) {
			// is_open and access_type default to 0; the forwarding numbers for each presence state
			// default to "".
			values.put("callfor_switch", answerObj.optInt("is_open", 0));
			values.put("callfor_online_number", answerObj.optString("online"));
			values.put("callfor_offline_number", answerObj.optString("offline"));
			values.put("callfor_busy_number", answerObj.optString("busy"));
			values.put("callfor_away_number", answerObj.optString("away"));
			values.put("callfor_talking_number", answerObj.optString("calling"));
			values.put("access_type", answerObj.optInt("access_type", 0));
		}
		return values;
	}

	/**
	 * 解析应用列表
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public List<AppInfo> parseAppListResponse(JSONObject jsonObject) throws JSONException {
		// A missing "data" gives an empty list. Apps without an androidURL are left out, and the
		// logged size counts raw entries, not kept apps.
		JSONArray array = jsonObject.optJSONArray("data");
		int len = array == null ? 0 : array.length();
		List<AppInfo> appList = new ArrayList<AppInfo>(len);
		for (int i = 0; i < len; i++) {
			JSONObject obj = array.optJSONObject(i);

			AppInfo app = new AppInfo();
			app.appId = obj.optInt("appId");
			app.name = obj.optString("title");
			app.desc = obj.optString("desc");
			app.logoUrl = obj.optString("logoURL");
			app.androidUrl = obj.optString("androidURL");
			
			if (!TextUtils.isEmpty(app.androidUrl)) {
				appList.add(app);
			}
		}

		LogUtil.i(TAG, "parseAppListResponse->size of app list: %d", len);
		return appList;
	}
}
