/*
 * Converts JSON responses from the server into the app's model objects: login profile and site
 * settings, contacts, groups and their members, chat messages, search hits, documents, comments,
 * apps and conference settings. Most public methods read a top-level "data" key, which is either
 * an array whose first element holds the payload or an object. Larger parsers delegate to private
 * helpers: login calls parsePBXConfig, parseProfile (which calls parseCustomTags) and
 * parseMsgAppConfig, search fans out to one parser per result category, and the discussion parsers
 * share parseMembers. The class keeps no per-instance state, but it reads the current user and
 * site ids from MyApplication and writes the process-wide Constants.defaultLimit. Failure handling
 * differs by method: some throw JSONException, some log and return null or an empty collection,
 * and list parsers often skip or drop a bad entry.
 */
package com.sellelor.uc.api;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseIntArray;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.ItemFilter;
import com.sellelor.uc.activity.call.CallCounter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.CalendarSyncHelper;
import com.sellelor.uc.base.util.JSONUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.appcenter.BBSBoardMsg;
import com.sellelor.uc.biz.appcenter.BBSContent;
import com.sellelor.uc.biz.conf.Conference;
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
import com.sellelor.uc.biz.settings.AdConfig;
import com.sellelor.uc.biz.settings.AppInfo;
import com.sellelor.uc.biz.settings.AuthTokenInfo;
import com.sellelor.uc.biz.settings.BBSConfig;
import com.sellelor.uc.biz.settings.CustomUrlInfo;
import com.sellelor.uc.biz.settings.MsgAppInfo;
import com.sellelor.uc.biz.settings.SettingItem;
import com.sellelor.uc.biz.settings.UpgradeUrlInfo;
import com.sellelor.uc.biz.settings.UserConfig;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.mq.content.ContentRouter;
import com.sellelor.uc.mq.content.MessageCodec;
import com.sellelor.uc.thrift.APIMessageType;
import com.sellelor.uc.thrift.APIOAContent;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.CloudType;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.PriType;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;
import com.sellelor.uc.thrift.UcMessageBody;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsers keep no fields besides the log tag, so results depend only on the JSON passed in plus
 * the current user and site read from MyApplication.
 */
public class ResponseParser {
    private static final String TAG = "ResponseParser";

    public ResponseParser() {
    }

    /**
     * Returns a map with "user_id" (Integer) and "profile" (UserInfo), plus "push" (String) only
     * when a non-empty push domain is sent. Throws JSONException when jsonObj is null, when "data"
     * is neither a non-empty array nor an object, or when user_id or session_id is missing.
     */
    public Map<String, Object> parseLoginResponse(JSONObject jsonObj) throws JSONException {
        if (jsonObj == null) {
            throw new JSONException("param of jsonObj is null");
        }
        JSONObject info;
        Map<String, Object> data = new HashMap<String, Object>(5);
        // "data" is tried first as an array holding the info at index 0; any failure there
        // (absent, not an array, empty) falls back to reading "data" as a plain object, and that
        // second read throws if it also fails.
        try {
            info = jsonObj.getJSONArray("data").getJSONObject(0);
        } catch (Exception e) {
            info = jsonObj.getJSONObject("data");
            LogUtil.v(TAG, "parseLoginResponse->exception: %s", e.getMessage());
        }

        // user_id is required: getInt throws JSONException when it is absent or not numeric, which
        // aborts the whole login parse.
        int userId = info.getInt("user_id");
        data.put("user_id", userId);

        UserInfo userInfo = new UserInfo();

        userInfo.contacterId = userId;
        // session_id is required in the same way; res_id below is optional and becomes 0 when
        // missing.
        userInfo.loginSessionID = info.getString("session_id");
        userInfo.resourceId = info.optInt("res_id");
        // UCAS url info(https priority, then http)
        JSONObject urlJson = info.optJSONObject("ucas_https");
        // The https block wins whenever the object exists, even if its fields are missing, in
        // which case they become empty strings; the plain "ucas" block is read only when
        // "ucas_https" is absent or not an object.
        if (urlJson != null) {
            userInfo.token = urlJson.optString("token");
            userInfo.channelName = urlJson.optString("cname");
            userInfo.ucasAddress = urlJson.optString("domain");
            userInfo.ucasAddressIP = urlJson.optString("ip");
        } else {
            LogUtil.i(TAG, "parseLoginResp->not found ucas https data, will use ucas data");

            JSONObject urlJsonOld = info.optJSONObject("ucas");
            if (urlJsonOld != null) {
                userInfo.token = urlJsonOld.optString("token");
                userInfo.channelName = urlJsonOld.optString("cname");
                userInfo.ucasAddress = urlJsonOld.optString("domain");
                userInfo.ucasAddressIP = urlJsonOld.optString("ip");
            } else {
                LogUtil.w(TAG, "parseLoginResp->not found ucas data");
            }
        }

        // FS url info
        urlJson = info.optJSONObject("fs");
        // The "fs" domain is a first guess; a non-empty domain inside "fs_config" below replaces
        // it.
        if (urlJson != null) {
            userInfo.fsAddress = urlJson.optString("domain");
        }

        // fs_config arrives as a JSON string rather than a nested object, so it is parsed
        // separately; a malformed string is logged and ignored so the rest of the login still
        // succeeds.
        String configJson = info.optString("fs_config");
        if (!StringUtil2.isEmpty(configJson)) {
            try {
                JSONObject fsConfig = new JSONObject(configJson);
                String fsDomain = fsConfig.optString("domain");
                if (!StringUtil2.isEmpty(fsDomain)) {
                    userInfo.fsAddress = fsDomain;
                }

                // The cloud flag changes only when onPremMode is sent: 0 gives fsCloudMode true,
                // any other number gives false, and absence leaves the UserConfig default.
                if (fsConfig.has("onPremMode")) {
                    userInfo.fsCloudMode = fsConfig.optInt("onPremMode", 0) == 0;
                }
            } catch (Exception e) {
                LogUtil.w(TAG, "parseLoginResp->parse fs config error: ", e);
            }
        }

        // relay server url info
        urlJson = info.optJSONObject("relayserver");
        if (urlJson != null) {
            userInfo.relayAddress = urlJson.optString("domain");
        }
        // emoji server url info
        urlJson = info.optJSONObject("emojiserver");
        if (urlJson != null) {
            userInfo.emojiAddress = urlJson.optString("domain");
        }
        //UP url info
        urlJson = info.optJSONObject("upgradeserver");
        // optString with a null fallback keeps missing upgrade URLs null rather than empty. Keys
        // are matched exactly as written, so "andriod_download_url" must keep this spelling to
        // fill androidDownloadUrl.
        if (urlJson != null) {
            CustomUrlInfo urlInfo = new CustomUrlInfo();
            urlInfo.upgradeVersionUrl = urlJson.optString("upgradeserver_url", null);
            urlInfo.upgradePackageUrl = urlJson.optString("package_info_url", null);
            urlInfo.upgradeDownloadUrl = urlJson.optString("package_download_url", null);
            urlInfo.androidDownloadUrl = urlJson.optString("andriod_download_url", null);

            userInfo.urlInfo = urlInfo;
        }

        // 待办task url info
        urlJson = info.optJSONObject("todotaskserver");
        if (urlJson != null) {
            userInfo.todoTaskDomain = urlJson.optString("domain", null);
        }

        // bbs url info
        urlJson = info.optJSONObject("bbs_config");
        // Both BBS domains default to null, so callers can tell a missing domain from an empty
        // one.
        if (urlJson != null) {
            BBSConfig bbsConfig = new BBSConfig();
            bbsConfig.httpDomain = urlJson.optString("http_domain", null);
            bbsConfig.httpsDomain = urlJson.optString("https_domain", null);

            userInfo.bbsConfig = bbsConfig;
        }

        //ad url info
        urlJson = info.optJSONObject("ad_config");
        // Unlike the BBS block, missing ad fields become empty strings, not null.
        if (urlJson != null) {
            AdConfig adConfig = new AdConfig();
            adConfig.imageUrl = urlJson.optString("mobile_img_url");
            adConfig.clickUrl = urlJson.optString("ad_url");
            userInfo.adConfig = adConfig;
        }

        //push url info
        urlJson = info.optJSONObject("push");
        // The push domain goes into the result map, not into UserInfo, and only when non-empty;
        // callers must handle the "push" key being absent.
        if (urlJson != null) {
            String pushUrl = urlJson.optString("domain");
            if (!TextUtils.isEmpty(pushUrl)) {
                data.put("push", pushUrl);
            }
        }

        // Ensures config exists before site_config, group_config and parsePBXConfig write into it
        // below.
        if (userInfo.config == null) {
            userInfo.config = new UserConfig();
        }

        // 处理用户权益控制之业务控制
        urlJson = info.optJSONObject("site_config");
        // cloud_disk_type is read first with -1 meaning "not sent"; the "cloud_disk" entry in the
        // visable list consults that sentinel below.
        if (urlJson != null) {
            userInfo.config.cloudDiskType = urlJson.optInt("cloud_disk_type", -1);
            JSONArray visableArray = urlJson.optJSONArray("visable");
            if (visableArray != null) {
                userInfo.config.imType = 0;
                userInfo.config.calendarType = 0;
                userInfo.config.confType = 0;
                userInfo.config.callType = 0;
                userInfo.config.appCenterType = 0;
                userInfo.config.appMomentsType = 0;
                userInfo.config.appScanType = 0;
                userInfo.config.pbxType = 0;
                userInfo.config.cloudMeetingType = 0;
                userInfo.config.meetingRoomType = 0;
                userInfo.config.externalContactsInMeetingType = 0;
                userInfo.config.documentType = 0;
                userInfo.config.bbsTaskReceiveType = 0;
                userInfo.config.forwardConfCallType = 0;
                userInfo.config.forwardPbxCallType = 0;
                userInfo.config.broadcastStationType = 0;
                userInfo.config.chatType = 0;
                userInfo.config.hardwareVideoType = 0;
                userInfo.config.hardwareBoxType = 0;
                userInfo.config.lyncType = 0;
                userInfo.config.agentType = 0;
                userInfo.config.onlyAutoDialType = 0;
                userInfo.config.onlyCallPhoneType = 0;
                for (int i = 0; i < visableArray.length(); i++) {
                    String value = visableArray.getString(i);
                    if ("im".equals(value)) {
                        userInfo.config.imType = 2;
                    } else if ("calendar".equals(value)) {
                        userInfo.config.calendarType = 2;
                    } else if ("conf".equals(value)) {
                        userInfo.config.confType = 2;
                    } else if ("call".equals(value)) {
                        userInfo.config.callType = 2;
                    } else if ("app_center".equals(value)) {
                        userInfo.config.appCenterType = 2;
                    } else if ("app_moments".equals(value)) {
                        userInfo.config.appMomentsType = 2;
                    } else if ("scan".equals(value)) {
                        userInfo.config.appScanType = 2;
                    } else if ("cloud_disk".equals(value)) {
                        // An explicit cloud_disk_type from the server takes precedence: with
                        // cloud_disk_type 1 and "cloud_disk" listed the value stays 1; only the -1
                        // sentinel is replaced by 2.
                        if (userInfo.config.cloudDiskType == -1) {
                            userInfo.config.cloudDiskType = 2;
                        }
                    } else if ("pbx".equals(value)) {
                        userInfo.config.pbxType = 2;
                    } else if ("cloud_meeting".equals(value)) {
                        userInfo.config.cloudMeetingType = 2;
                    } else if ("meeting_room".equals(value)) {
                        userInfo.config.meetingRoomType = 2;
                    } else if ("external_contacts_in_meeting".equals(value)) {
                        userInfo.config.externalContactsInMeetingType = 2;
                    } else if ("document".equals(value)) {
                        userInfo.config.documentType = 2;
                    } else if ("bbs_task_receive".equals(value)) {
                        userInfo.config.bbsTaskReceiveType = 2;
                    } else if ("todotask".equals(value)) {
                        userInfo.config.todoTaskType = 2;
                    } else if ("forward_conf_call".equals(value)) {
                        // The two call-forwarding flags and trip reminder use 1 rather than 2 as
                        // their enabled value.
                        userInfo.config.forwardConfCallType = 1;
                    } else if ("forward_pbx_call".equals(value)) {
                        userInfo.config.forwardPbxCallType = 1;
                    } else if ("trip_reminder".equals(value)) {
                        userInfo.config.tripReminderType = 1;
                    } else if ("broadcast_station".equals(value)) {
                        userInfo.config.broadcastStationType = 2;
                    } else if ("chat".equals(value)) {
                        userInfo.config.chatType = 2;
                    } else if ("hardware_video".equals(value)) {
                        userInfo.config.hardwareVideoType = 2;
                    } else if ("hardware_box".equals(value)) {
                        userInfo.config.hardwareBoxType = 2;
                    } else if ("lync".equals(value)) {
                        userInfo.config.lyncType = 2;
                    } else if ("agent".equals(value)) {
                        userInfo.config.agentType = 2;
                    } else if ("only_call_phone".equals(value)) {
                        userInfo.config.onlyCallPhoneType = 2;
                    } else if ("only_auto_dial".equals(value)) {
                        userInfo.config.onlyAutoDialType = 2;
                    }
                }
            }

            // The address list is read from the login info itself, not from site_config, yet it is
            // parsed only when site_config is present; each element is stored through toString and
            // appended to whatever the list already holds.
            JSONArray videoArr = info.optJSONArray("hardware_video_ip_list");
            if (videoArr != null) {
                for (int i = 0; i < videoArr.length(); i++) {
                    userInfo.config.hardwareAddresses.add(videoArr.get(i).toString());
                }
            }

            // 处理用户可变权益控制
            userInfo.config.allowChangePwd = urlJson.optInt("is_allow_change_pwd", 1) == 1;
            // is_allow_change_pwd defaults to 1 (allowed), is_use_suffix is true for any nonzero
            // value, and dialout_status defaults to 1 when absent.
            userInfo.config.loginNameUseSuffix = urlJson.optInt("is_use_suffix") != 0;
            userInfo.config.loginNameSuffix = urlJson.optString("login_name_suffix");
            userInfo.config.dialoutStatus = urlJson.optInt("dialout_status", 1);

            // pbx_status is stored on the detail object, so detail must already be non-null in a
            // new UserInfo.
            userInfo.detail.pbxStatus = urlJson.optInt("pbx_status");
        }

        JSONArray emojiArray = info.optJSONArray("emoji_list");
        // emojiList is replaced only for a non-empty array; an absent or empty list leaves the
        // UserInfo default untouched.
        if (emojiArray != null && emojiArray.length() > 0) {
            userInfo.emojiList = new ArrayList<String>(emojiArray.length());
            for (int i = 0; i < emojiArray.length(); i++) {
                userInfo.emojiList.add(emojiArray.getString(i));
            }
        }

        JSONArray navArray = info.optJSONArray("nav_list");
        // Navigation is read two levels deep: top entries and their direct children. A child's own
        // "havechild" is never read, so deeper levels are dropped.
        if (navArray != null) {
            userInfo.navigations = new ArrayList<UserInfo.Navigation>(navArray.length());

            for (int i = 0; i < navArray.length(); i++) {
                JSONObject navObj = navArray.getJSONObject(i);

                // Navigation is an inner class of UserInfo, so each instance must be created
                // through an existing UserInfo.
                UserInfo.Navigation nav = userInfo.new Navigation();
                nav.navId = navObj.optInt("id");
                nav.level = navObj.optInt("level");
                nav.navName = navObj.optString("name");
                nav.displayOrder = navObj.optInt("index");
                nav.childCount = navObj.optInt("havechild");

                // havechild serves both as the flag and as the list capacity; children are read
                // only when it is positive and a "child" array is present, so a positive count
                // with no array yields an empty children list.
                if (nav.childCount > 0) {
                    nav.children = new ArrayList<UserInfo.Navigation>(nav.childCount);
                    JSONArray childArray = navObj.optJSONArray("child");
                    if (childArray != null) {
                        for (int j = 0; j < childArray.length(); j++) {
                            UserInfo.Navigation child = userInfo.new Navigation();

                            JSONObject childObj = childArray.getJSONObject(j);
                            child.navId = childObj.optInt("id");
                            child.level = childObj.optInt("level");
                            child.navName = childObj.optString("name");
                            child.displayOrder = childObj.optInt("index");

                            nav.children.add(child);
                        }
                    }
                }

                userInfo.navigations.add(nav);
            }
        }

        JSONObject statisJson = info.optJSONObject("statis_config");
        if (statisJson != null) {
            userInfo.statisUrl = statisJson.optString("statis_url");
        }

        // 云会议管理员
        JSONObject managerJson = info.optJSONObject("meetingmanager");
        // MeetingManager is created only when the block exists, so meetingManager stays at its
        // default otherwise.
        if (managerJson != null) {
            userInfo.meetingManager = userInfo.new MeetingManager();
            userInfo.meetingManager.role = managerJson.optInt("role");
            userInfo.meetingManager.mobileUrl = managerJson.optString("mobileUrl");
        }

        JSONObject groupJson = info.optJSONObject("group_config");
        // Group limits come only from the "default" entry of group_config; any other entries in
        // that object are not read.
        if (groupJson != null) {
            JSONObject defaultJson = groupJson.optJSONObject("default");
            if (defaultJson != null) {
                userInfo.config.groupCountLimit = defaultJson.optInt("group_count");
                userInfo.config.groupMemberLimit = defaultJson.optInt("member_count");
                userInfo.config.smallMemberCount = defaultJson.optInt("small_member_count");
            }
        }

        JSONObject confConfigData = info.optJSONObject("conf_config");
        // Writes the shared static Constants.defaultLimit, so the value persists process-wide
        // after login; a missing max_conf_member_count keeps the current value.
        if (confConfigData != null) {
            Constants.defaultLimit = confConfigData.optInt("max_conf_member_count", Constants.defaultLimit);
            LogUtil.i(TAG, "parseLoginResponse -> maxConfMemCount = %d, confConfigData = %s", Constants.defaultLimit, confConfigData.toString());
        }

        // "pbx" is read as a string and parsed inside parsePBXConfig; when the key is missing
        // optString gives an empty string, its parse fails there and is only logged, leaving the
        // PBX fields unset.
        parsePBXConfig(info.optString("pbx"), userInfo.config);
        parseProfile(info.optJSONObject("profile"), userInfo);
        parseMsgAppConfig(info.optJSONArray("app_config"), userInfo);
        // The profile is put into the map before the last two fields are set; both refer to the
        // same object, so those later assignments are still visible to callers.
        data.put("profile", userInfo);

        userInfo.downloadBootPage = info.optString("download_boot_page");
        userInfo.productType = info.optInt("productType");

        return data;
    }

    /**
     * 消息应用
     */
    private void parseMsgAppConfig(JSONArray jsonArr, UserInfo userInfo) {
        // Replaces userInfo.msgAppInfos with one MsgAppInfo per array entry; a null array only
        // logs and leaves the field unchanged.
        if (jsonArr == null) {
            LogUtil.e(TAG, "parseMsgAppConfig->invalid app json null");
            return;
        }

        // app_id and app_name are required via getLong/getString; one bad entry lands in the
        // catch, so no list is assigned at all and entries parsed before it are discarded.
        try {
            int size = jsonArr.length();
            List<MsgAppInfo> apps = new ArrayList<MsgAppInfo>(size);

            for (int i = 0; i < size; i++) {
                JSONObject appobj = jsonArr.getJSONObject(i);

                MsgAppInfo app = new MsgAppInfo();
                app.appId = appobj.getLong("app_id");
                app.appName = appobj.getString("app_name");
                app.siteId = appobj.optInt("site_id");

                apps.add(app);
            }

            userInfo.msgAppInfos = apps;
            LogUtil.i(TAG, "parseMsgAppConfig->app size: %d", size);
        } catch (Exception e) {
            LogUtil.w(TAG, "parseMsgAppConfig->json exception: %s", e.getMessage());
        }
    }

    /**
     * PBX配置
     */
    private void parsePBXConfig(String pbxJson, UserConfig uconfig) {
        // Reads the developer key and token from a JSON string; both fields become null when their
        // keys are missing, and a malformed string only logs, leaving uconfig unchanged.
        if (pbxJson == null || uconfig == null) {
            LogUtil.w(TAG, "parsePBXConfig->invalid param pbxData = %s, uconfig = %s", pbxJson, uconfig);
            return;
        }

        try {
            JSONObject obj = new JSONObject(pbxJson);

            uconfig.pbxDeveloperKey = obj.optString("developerKey", null);
            uconfig.pbxToken = obj.optString("token", null);
        } catch (JSONException e) {
            LogUtil.w(TAG, "parsePBXConfig->json exception: %s", e.getMessage());
        }
    }

    /**
     * 用户信息相关配置
     */
    private void parseProfile(JSONObject profileObj, UserInfo info) {
        // Fills identity, contact, password-policy and presence fields of UserInfo from the login
        // "profile" object, then its custom tags. is_ldap counts as true only for the value 1.
        info.isLdap = profileObj.optInt("is_ldap", 0) == 1;

        // 是否允许修改密码
        if (profileObj.has("is_allow_change_pwd")) {
            // is_allow_change_pwd is honoured when present (1 means allowed); when the key is
            // absent the user may change the password.
            info.isAllowChangePwd = profileObj.optInt("is_allow_change_pwd") == 1;
        } else {
            info.isAllowChangePwd = true;
        }

        info.siteId = profileObj.optInt("site_id");    // 所属企业
        info.customCode = profileObj.optString("customer_code");
        info.signature = StringUtil2.normalize(profileObj.optString("personal_sign"));    // 用户个性签名
        // nickName and account both start as user_account; display_name is kept separately in
        // name.
        info.nickName = info.account = profileObj.optString("user_account");
        info.accountStatus = profileObj.optInt("account_status");
        // card_version doubles as the profile's update time, defaulting to 0 when missing.
        info.updateTime = profileObj.optLong("card_version", 0);
        info.name = profileObj.optString("display_name");
        info.pinyinName = profileObj.optString("name_pinyin");
        info.userKey = profileObj.optString("user_key");

        info.deptId = profileObj.optInt("department_id");    // 部门id
        info.department = profileObj.optString("department");    // 部门名称
        info.title = profileObj.optString("position");      // 用户职位
        info.avatarUrl = profileObj.optString("avatar");        // 用户头像
        info.lastLogoutTime = profileObj.optLong("last_logout_time");

        info.email = profileObj.optString("email");    // 电子邮箱
        info.gender = profileObj.optInt("sex");    // 性别
        info.mobile = profileObj.optString("mobile");
        info.detail.fixTel = profileObj.optString("fix_tel");
        info.detail.isLDAP = profileObj.optInt("is_ldap") == 1;
        // The "is_ecology" flag is stored as the detail role without conversion.
        info.detail.role = profileObj.optInt("is_ecology");
        info.detail.pbxCode = profileObj.optString("pbx_code");

        info.needInitialPwdModify = profileObj.optInt("force_change_pwd") == 1;
        info.pwdExpiredDays = profileObj.optInt("pwd_expired_days");
        info.firstLoginApp = profileObj.optInt("is_first_login") == 1;

        // Status defaults to online when the profile omits it; the device is fixed to 2 regardless
        // of the server data.
        info.status.state = profileObj.optInt("status", Constants.CONTACTER_STATE_ONLINE);
        info.status.device = 2;

        //自定义标签
        JSONArray tagJsonArr = profileObj.optJSONArray("new_tags");
        // Passing true makes tags without their own tag_scope default to scope 2; a missing or
        // malformed tag array makes this null.
        info.toCompleteTagList = parseCustomTags(tagJsonArr, true);
    }

    /**
     * 解析升级NOTE的JSON
     */
    public UpgradeUrlInfo parseUpgradeNote(JSONObject jsonObj) {
        // Returns null when "data" is missing or not an object. The tips title is stored in
        // versionUrl and the tip lines in packageUrls.
        JSONObject data = jsonObj.optJSONObject("data");

        if (data == null) {
            LogUtil.w(TAG, "parseUpgradeToNoteResponse->not found data from response");
            return null;
        }

        try {
            UpgradeUrlInfo info = new UpgradeUrlInfo();
            String downUrl = data.optString("download_url");
            info.downloadUrl = downUrl;
            JSONObject tipsJson = data.optJSONObject("tips");
            if (null != tipsJson) {
                info.versionUrl = tipsJson.optString("title");
                String[] contents = null;
                JSONArray contentArray = tipsJson.optJSONArray("content");
                // The array is sized to the content list; entries that are missing or empty become
                // "" so no slot is left null.
                contents = new String[contentArray != null ? contentArray.length() : 0];
                if (contentArray != null && contentArray.length() > 0) {
                    for (int i = 0; i < contentArray.length(); i++) {
                        contents[i] = !TextUtils.isEmpty(contentArray.optString(i)) ? contentArray.optString(i) : "";
                    }
                }
                // An empty tip list is turned into null, so callers only need a null check;
                // without a tips object packageUrls and versionUrl stay at their defaults.
                info.packageUrls = contents.length > 0 ? contents : null;
            }

            return info;
        } catch (Exception e) {
            LogUtil.e(TAG, "parseUpgradeURLResponse->exception: %s", e.getMessage());
            return null;
        }
    }

    /**
     * The three upgrade URLs are required: if any is missing getString throws and the method
     * returns null. The Android URL and site id are optional, defaulting to "" and 0.
     */
    public CustomUrlInfo parseUpgradeURL(JSONObject jsonObj) {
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
            info.androidDownloadUrl = data.optString("andriod_download_url");
            info.siteId = data.optInt("site_id");

            return info;
        } catch (JSONException e) {
            LogUtil.e(TAG, "parseUpgradeURLResponse->exception: %s", e.getMessage());
            return null;
        }
    }

    /**
     * 自定义信息
     *
     * @param tagJsonArr 需要解析的tag-array json数据
     * @return 解析后的自定义信息数组
     */
    public List<CustomTag> parseCustomTags(JSONArray tagJsonArr, boolean defaultTagScope) {
        // Builds one CustomTag per array entry. Returns null for a null array or for any entry
        // that is not an object, discarding tags already built. Example: an entry without
        // tag_scope gets 2 when defaultTagScope is true and 0 when it is false.
        if (tagJsonArr != null) {
            try {
                int contacterSize = tagJsonArr.length();
                List<CustomTag> resultList = new ArrayList<CustomTag>();
                for (int i = 0; i < contacterSize; i++) {
                    CustomTag customTag = new CustomTag();
                    JSONObject object = tagJsonArr.getJSONObject(i);
                    customTag.tagId = object.optInt("tag_id");
                    customTag.tagName = object.optString("tag_name");
                    customTag.tagValue = object.optString("tag_value");
                    if (object.has("tag_scope")) {
                        customTag.tagScope = object.optInt("tag_scope");
                    } else {
                        customTag.tagScope = defaultTagScope ? 2 : 0;
                    }

                    customTag.tagType = object.optInt("tag_type");
                    customTag.tagFlag = object.optInt("tag_flag");
                    customTag.userId = object.optInt("user_id");
                    customTag.tagValueLength = object.optInt("tag_value_length");
                    customTag.isEdit = object.optInt("is_edit");
                    customTag.tagOrder = object.optInt("tag_order");
                    resultList.add(customTag);
                }
                return resultList;
            } catch (JSONException e) {
                LogUtil.e(TAG, "parseCustomTags->exception: %s", e.getLocalizedMessage());
                return null;
            }
        } else {
            LogUtil.v(TAG, "parseCustomTags->custom tag array is null");
            return null;
        }
    }

    /**
     * 解析获取通讯录列表数据
     */
    public List<Contacter> parseContacterList(JSONObject result, boolean isVipValue) throws JSONException {
        // A missing "data" array yields an empty list rather than null; every contact gets the
        // same isVip value passed by the caller.
        JSONArray contacterArray = result.optJSONArray("data");

        int contacterSize = contacterArray == null ? 0 : contacterArray.length();
        // The current site id is used as the fallback site for entries that do not carry their own
        // site_id.
        int siteId = MyApplication.getInstance().getCurSiteId();
        List<Contacter> resultArray = new ArrayList<Contacter>(contacterSize);// 最终结果
        for (int i = 0; i < contacterSize; i++) {
            JSONObject object = contacterArray.optJSONObject(i);
            Contacter contacter = new Contacter();
            contacter.detail = new ContacterDetail();
            contacter.contacterId = object.optInt("user_id");
            contacter.account = object.optString("user_account");
            contacter.name = object.optString("display_name");
            contacter.pinyinName = object.optString("name_pinyin");
            // sortKey is the first pinyin letter in upper case when it is A–Z, otherwise "#".
            // Examples: "zhang" gives "Z"; "1abc" or an empty pinyin gives "#".
            if (!TextUtils.isEmpty(contacter.pinyinName) && contacter.pinyinName.substring(0, 1).toUpperCase().matches("[A-Z]"))
                contacter.sortKey = contacter.pinyinName.substring(0, 1).toUpperCase();
            else
                contacter.sortKey = "#";
            contacter.avatarUrl = object.optString("avatar");
            contacter.siteId = object.optInt("site_id", siteId);

            contacter.email = object.optString("email");
            contacter.gender = object.optInt("sex");
            contacter.mobile = object.optString("mobile");
            contacter.detail.fixTel = object.optString("fix_tel");
            contacter.detail.leaderId = object.optInt("leader_id");
            contacter.detail.leaderName = object.optString("leader_name");
            contacter.detail.colleagueCount = object.optInt("colleague_num");
            contacter.detail.isLDAP = object.optInt("is_ldap") != 0;

            // Contacts without a status field are treated as offline, unlike the login profile
            // which defaults to online.
            contacter.status.state = object.optInt("status", Constants.CONTACTER_STATE_OFFLINE);

            contacter.isVip = isVipValue;

            resultArray.add(contacter);
        }

        LogUtil.i(TAG, "parseContacterListResponse->size of contacters: %d", contacterSize);
        return resultArray;
    }


    /**
     * 解析获取企业通讯录用户数据
     */
    public List<Contacter> parseSearchCloudUsers(JSONArray contacterArray, ItemFilter<Contacter> filter) {
        // Returns null when anything fails, including a null array or an entry lacking user_id or
        // display_name, because the whole loop sits in the catch block; parseSearchResult then
        // leaves the category out. A filter, when given, decides which parsed contacts are kept.
        try {
            int contacterSize = contacterArray.length();
            List<Contacter> resultArray = new ArrayList<Contacter>(contacterSize);// 最终结果
            JSONObject object = null;

            int siteId = MyApplication.getInstance().getCurSiteId();
            for (int i = 0; i < contacterSize; i++) {
                object = contacterArray.getJSONObject(i);
                Contacter contacter = new Contacter();
                contacter.contacterId = object.getInt("user_id");
                contacter.account = object.optString("user_account");
                contacter.name = object.getString("display_name");
                contacter.pinyinName = object.optString("name_pinyin");

                contacter.avatarUrl = object.optString("avatar");
                contacter.title = object.optString("position");
                contacter.department = object.optString("department");
                contacter.deptId = object.optInt("department_id");
                contacter.updateTime = object.optLong("card_version");
                contacter.signature = StringUtil2.normalize(object.optString("personal_sign"));
                contacter.siteId = object.optInt("site_id", siteId);

                contacter.status.state = object.optInt("status", Constants.CONTACTER_STATE_OFFLINE);
                contacter.status.device = object.optInt("device");

                contacter.detail = new ContacterDetail();
                contacter.email = object.optString("email");
                contacter.gender = object.optInt("sex");
                contacter.mobile = object.optString("mobile");
                contacter.detail.fixTel = object.optString("fix_tel");
                contacter.detail.isLDAP = object.optInt("is_ldap") != 0;
                contacter.detail.role = object.optInt("is_ecology_user");
                contacter.detail.pbxCode = object.optString("pbx_code");
                contacter.detail.pbxStatus = object.optInt("pbx_status");

                if (filter == null || filter.accept(contacter)) {
                    resultArray.add(contacter);
                }
            }
            LogUtil.i(TAG, "parseSearchCloudUserResponse->parse contacter size: %d", resultArray.size());
            return resultArray;
        } catch (Exception e) {
            LogUtil.d(TAG, "parseSearchCloudUserResponse->exception: ", e);
            return null;
        }
    }

    // 解析联系人搜索结果
    public List<Contacter> parseContacterSearch(JSONArray contacterArray, ItemFilter<Contacter> filter) {
        // Loads the ids of locally stored contacts and sorts them so each search hit can be marked
        // isVip by binary search. If the DAO query fails the array stays null and every hit gets
        // isVip false.
        ReturnMessage retMsg = AppFactory.getContacterDAO().queryContacterIds();
        int[] local_userids = null;
        boolean flag = retMsg.isSuccess();
        if (flag) {
            local_userids = (int[]) retMsg.body;
            edu.emory.mathcs.backport.java.util.Arrays.sort(local_userids);
        }

        LogUtil.i(TAG, "local_userids=%s", edu.emory.mathcs.backport.java.util.Arrays.toString(local_userids));

        // A null array gives an empty list, not null, so parseSearchResult always reports
        // "return_contact" unless parsing fails.
        int contacterSize = contacterArray == null ? 0 : contacterArray.length();// 当前页中联系人数量
        List<Contacter> resultArray = new ArrayList<Contacter>(contacterSize);
        JSONObject object = null;
        int siteId = MyApplication.getInstance().getCurSiteId();

        try {
            for (int i = 0; i < contacterSize; i++) {
                object = contacterArray.getJSONObject(i);
                Contacter contacter = new Contacter();
                contacter.contacterId = object.getInt("user_id");
                contacter.account = object.optString("user_account");
                if (null != local_userids && local_userids.length > 0) {
                    // binarySearch returns a non-negative index only for a match, which depends on
                    // the sort done above; without that sort lookups could miss existing ids.
                    contacter.isVip = edu.emory.mathcs.backport.java.util.Arrays.binarySearch(local_userids, contacter.contacterId) >= 0;
                    LogUtil.v(TAG, "parseContacterSearch->person[%d].myContacter: %b", contacter.contacterId, contacter.isVip);
                } else {
                    contacter.isVip = false;
                }

                contacter.name = object.getString("display_name");
                contacter.pinyinName = object.optString("name_pinyin");
                contacter.avatarUrl = object.optString("avatar");
                contacter.title = object.optString("position");
                contacter.department = object.optString("department");
                contacter.deptId = object.optInt("department_id");

                contacter.updateTime = object.optLong("card_version");
                contacter.signature = StringUtil2.normalize(object.optString("personal_sign"));
                contacter.siteId = object.optInt("site_id", siteId);

                contacter.status.state = object.optInt("status", Constants.CONTACTER_STATE_OFFLINE);
                contacter.status.device = object.optInt("device");

                contacter.detail = new ContacterDetail();
                contacter.email = object.optString("email");
                contacter.gender = object.optInt("sex");
                contacter.mobile = object.optString("mobile");
                contacter.detail.fixTel = object.optString("fix_tel");
                contacter.detail.isLDAP = object.optInt("is_ldap") != 0;
                contacter.detail.role = object.optInt("is_ecology_user");
                contacter.detail.pbxCode = object.optString("pbx_code");
                contacter.detail.pbxStatus = object.optInt("pbx_status");

                if (filter == null || filter.accept(contacter)) {
                    resultArray.add(contacter);
                }
            }
            LogUtil.i(TAG, "parseContacterSearch->parse contacter size: %d", resultArray.size());
        } catch (Exception e) {
            // On any failure the partly filled list is cleared and null is returned, so callers
            // never see a half-parsed page.
            LogUtil.d(TAG, "parseContacterSearch->exception: ", e);
            resultArray.clear();
            resultArray = null;
        }

        return resultArray;
    }

    /**
     * 解析搜索群
     */
    public List<Discussion> parseSearchDiscussions(JSONArray groupArray, ItemFilter<Discussion> filter) {
        // 检查参数
        if (groupArray == null) {
            // A null array returns an empty list rather than null, so parseSearchResult still
            // reports an empty category for it.
            LogUtil.w(TAG, "parseSearchDiscussionResponse->param array null");
            return new ArrayList<Discussion>(0);
        }

        // Parses search hits for groups; group_id, group_name, created and group_pinyin are
        // required. A filter, when given, decides which groups are kept.
        int groupSize = 0;
        List<Discussion> resultArray = null;
        JSONObject object = null;

        try {
            groupSize = groupArray.length();
            resultArray = new ArrayList<Discussion>(groupSize);// 最终结果
            for (int i = 0; i < groupSize; i++) {
                object = groupArray.getJSONObject(i);
                Discussion discussion = new Discussion();
                discussion.groupId = object.getInt("group_id");
                discussion.name = object.getString("group_name");
                discussion.createTime = object.getInt("created");
                discussion.namePinyin = object.getString("group_pinyin");
                discussion.siteId = object.optInt("site_id");
                discussion.count = object.optInt("member_count");
                // group_type defaults to 1 when absent; isTypeMeeting below depends on this value.
                discussion.type = object.optInt("group_type", 1);
                discussion.status = object.optInt("group_status");

                // Meeting-type groups prefer a single group_chat_logo; otherwise the group_logo
                // array is joined into one string. Other types read group_logo as a plain string.
                if (discussion.isTypeMeeting()) {
                    String chatLogo = object.optString("group_chat_logo");
                    if (!TextUtils.isEmpty(chatLogo)) {
                        discussion.avatarUrl = chatLogo;
                    } else {
                        JSONArray avatarArray = object.optJSONArray("group_logo");
                        if (avatarArray != null)
                            discussion.avatarUrl = StringUtil2.joinArray(avatarArray);
                    }
                } else {
                    discussion.avatarUrl = object.optString("group_logo");
                }

                // mount_id inside cloud_library_info wins over a top-level mount_id.
                JSONObject cloudLibraryJson = object.optJSONObject("cloud_library_info");
                if (cloudLibraryJson != null) {
                    discussion.mountId = cloudLibraryJson.optInt("mount_id");
                } else {
                    discussion.mountId = object.optInt("mount_id");
                }

                if (filter == null || filter.accept(discussion)) {
                    resultArray.add(discussion);
                }
            }
        } catch (JSONException e) {
            LogUtil.w(TAG, "parseDiscussionListResponse->json parse error", e);
            resultArray = null;
        }

        return resultArray;
    }

    /**
     * 解析session列表
     */
    public List<SessionInfo> parseSessionList(JSONArray sessionArray, byte sessionType, Map<Long, SessionInfo> unProcessConvIdSet) throws JSONException {
        // sessionArray must be non-null; parseSearchResult calls this only when its "msg" array
        // exists. Each parsed session is also recorded in unProcessConvIdSet under its chat
        // session id.
        int sessionSize = sessionArray.length();

        SessionInfo sessionInfo = null;
        List<SessionInfo> resultArray = new ArrayList<SessionInfo>(sessionSize);
        // 遍历所有消息
        for (int i = 0; i < sessionSize; i++) {
            JSONObject sessionObj = sessionArray.getJSONObject(i);
            try {
                // Meeting-app sessions are skipped before parsing, so they never reach the result
                // list or the map.
                short appId = (short) sessionObj.optInt("app_id");
                if (appId == AppId.AppMeeting.getValue()) {
                    continue;
                }

                sessionInfo = parseSessionInfo(sessionObj);
            } catch (JSONException e) {
                LogUtil.w(TAG, "parseMsgListResponse-> json exception: %s", e.getMessage());
                continue; // 发生异常，抛弃这条消息
            }

            // The caller's sessionType overwrites message.state on every parsed session.
            // parseSearchResult passes 4.
            sessionInfo.lastMsg.state = sessionType;
            resultArray.add(sessionInfo);
            // Keyed by chat session id, so two sessions with the same id leave only the later one
            // in the map, while both stay in the returned list.
            unProcessConvIdSet.put(sessionInfo.getChatSessionId(), sessionInfo);
        }
        return resultArray;
    }

    /**
     * 查取单聊消息
     */
    private List<SessionInfo> parseP2PMessages(JSONArray p2pGroupMsgArray) {
        // Returns null for a null or empty array so parseSearchResult omits the category; entries
        // that fail to parse are skipped. Unlike parseSessionList, meeting-app entries are kept
        // here.
        int size = p2pGroupMsgArray == null ? 0 : p2pGroupMsgArray.length();
        if (size <= 0) {
            return null;
        }
        // parse peer contacter messages
        List<SessionInfo> result = new ArrayList<SessionInfo>(size);
        JSONObject object = null;
        for (int i = 0; i < size; i++) {
            try {
                object = p2pGroupMsgArray.getJSONObject(i);
                SessionInfo sessionInfo = parseSessionInfo(object);
                result.add(sessionInfo);
            } catch (JSONException e) {
                LogUtil.w(TAG, "parseSearchP2PMsgResponse-> json exception: %s", e.getMessage());
            }
        }
        return result;
    }

    /**
     * 解析搜索部门数据
     */
    private List<Department> parseDepartments(JSONArray deptArray) {
        // Returns null for a null or empty array; entries missing org_id or org_name are logged
        // and skipped.
        if (deptArray == null) {
            return null;
        }
        int size = deptArray.length();
        if (size <= 0) {
            return null;
        }
        List<Department> result = new ArrayList<Department>(size);
        JSONObject object = null;
        for (int i = 0; i < size; i++) {
            try {
                object = deptArray.getJSONObject(i);
                Department dept = new Department();
                dept.deptId = object.getInt("org_id");
                dept.deptName = object.getString("org_name");
                result.add(dept);
            } catch (JSONException e) {
                LogUtil.w(TAG, "parseSearchP2PMsgResponse-> json exception: %s", e.getMessage());
            }
        }
        return result;
    }

    /**
     * 解析搜索公告板数据
     */
    private List<BBSBoardMsg> parseBroadcasts(JSONArray broadcastArray) {
        // Same pattern as the department parser: null for a missing or empty array, and entries
        // without board_id are skipped.
        if (broadcastArray == null) {
            return null;
        }
        int size = broadcastArray.length();
        if (size <= 0) {
            return null;
        }
        List<BBSBoardMsg> result = new ArrayList<BBSBoardMsg>(size);
        JSONObject object = null;
        for (int i = 0; i < size; i++) {
            try {
                object = broadcastArray.getJSONObject(i);
                BBSBoardMsg board = new BBSBoardMsg();
                board.boardId = object.getInt("board_id");
                board.boardName = object.optString("board_name");
                board.avatar = object.optString("avatar");
                board.category = object.optString("category");
                result.add(board);
            } catch (JSONException e) {
                LogUtil.w(TAG, "parseSearchBroadcastResponse-> json exception: %s", e.getMessage());
            }
        }
        return result;
    }

    /**
     * 解析搜索bbs内容
     */
    private List<BBSContent> parseBBSContents(JSONArray bbsJsonArray) {
        // Null for a missing or empty array. user_id, bbs_id and board_id are required per entry;
        // the flag fields treat any nonzero value as true.
        if (bbsJsonArray == null) {
            return null;
        }
        int size = bbsJsonArray.length();
        if (size <= 0) {
            return null;
        }
        List<BBSContent> result = new ArrayList<BBSContent>(size);
        JSONObject object = null;
        for (int i = 0; i < size; i++) {
            try {
                object = bbsJsonArray.getJSONObject(i);
                BBSContent bbsContent = new BBSContent();
                bbsContent.userId = object.getInt("user_id");
                bbsContent.bbsId = object.getInt("bbs_id");
                bbsContent.boardId = object.getInt("board_id");
                bbsContent.boardName = object.optString("board_name");
                bbsContent.avatar = object.optString("avatar");
                bbsContent.category = object.optString("category");
                bbsContent.title = object.optString("title");
                bbsContent.siteId = object.optInt("site_id");
                bbsContent.isDeleted = object.optInt("is_deleted") != 0;
                bbsContent.commentEnabled = object.optInt("comment_enable") != 0;
                bbsContent.isBrowser = object.optInt("is_browser") != 0;
                bbsContent.isAuth = object.optInt("is_auth") != 0;
                bbsContent.link = object.optString("link");
                result.add(bbsContent);
            } catch (JSONException e) {
                LogUtil.w(TAG, "parseSearchBBSResponse-> json exception: %s", e.getMessage());
            }
        }
        return result;
    }

    /**
     * 解析搜索会议数据
     */
    public Map<Long, Conference> parseConferences(JSONArray confArray) throws JSONException {
        // Returns a map keyed by eventId; a null array yields an empty map. An entry that is not
        // an object throws JSONException out of this method.
        int conferenceSize = confArray == null ? 0 : confArray.length();
        Map<Long, Conference> resultMap = new HashMap<Long, Conference>(conferenceSize);
        JSONObject conferenceJson = null;
        String conferenceIcalendar = "";
        Conference parsedConference = null;

        for (int i = 0; i < conferenceSize; i++) {
            conferenceJson = confArray.getJSONObject(i);
            // Line breaks are converted to CRLF before parsing, as iCalendar text expects; the
            // empty check runs afterwards, so empty content is still skipped.
            conferenceIcalendar = conferenceJson.optString("content").replace("\n", "\r\n");

            if (TextUtils.isEmpty(conferenceIcalendar)) {
                LogUtil.w(TAG, "parseSearchConferenceResponse -> this icalendar from search result is empty");
                continue;
            }

            parsedConference = CalendarSyncHelper.parseIcalendar(conferenceIcalendar);
            if (parsedConference != null) {
                Long key = parsedConference.eventId;
                // When two entries share an eventId the first one is kept and later ones are only
                // logged.
                if (!resultMap.containsKey(key)) {
                    resultMap.put(key, parsedConference);
                } else {
                    LogUtil.w(TAG, "the conference is already exist, eventId = [%d]", parsedConference.eventId);
                }
            } else {
                LogUtil.w(TAG, "parseSearchConferenceResponse -> parse this icalendar exception");
            }
        }

        return resultMap;
    }

    /**
     * Runs every category parser over the first element of "data" and returns their non-null
     * results under "return_*" keys, with "total_count" from the server and "cur_page_count" as
     * the sum of all returned sizes. A missing first element yields an empty map without either
     * count.
     */
    public Map<String, Object> parseSearchResult(JSONObject jsonObject) throws JSONException {
        int totalCount = jsonObject.optInt("total_count");
        JSONArray array = jsonObject.optJSONArray("data");
        JSONObject subObj = array == null ? null : array.optJSONObject(0);
        if (subObj == null) {
            return new HashMap<String, Object>();
        }

        JSONArray userArray = subObj.optJSONArray("user");
        JSONArray groupArray = subObj.optJSONArray("group");
        JSONArray groupChatArray = subObj.optJSONArray("group_chat");
        JSONArray msgArray = subObj.optJSONArray("msg");
        JSONArray confArray = subObj.optJSONArray("conf");
        JSONArray cloudGroupArray = subObj.optJSONArray("cloud_group");
        JSONArray p2pGroupMsgArray = subObj.optJSONArray("p2p_group_msg");
        JSONArray deptArray = subObj.optJSONArray("org");
        JSONArray cloudUserArray = subObj.optJSONArray("cloud_disk_user");
        JSONArray todotaskUserArray = subObj.optJSONArray("todo_task_user");
        JSONArray broadcastArray = subObj.optJSONArray("broadcast");
        JSONArray bbsArray = subObj.optJSONArray("bbs");

        // Search hits are tagged with state 4, and the conversation map is a throwaway because
        // search does not need it.
        List<SessionInfo> sessionList = msgArray == null ? null : parseSessionList(msgArray, (byte) 4, new HashMap<Long, SessionInfo>());    // 最近聊天
        List<Contacter> searchContactList = parseContacterSearch(userArray, null);    // 搜索联系人
        List<Contacter> searchCloudUserList = parseSearchCloudUsers(cloudUserArray, null);    // 搜索企业通讯录用户
        List<Contacter> searchTaskUserList = parseSearchCloudUsers(todotaskUserArray, null);    // 搜索待办相关人
        List<Discussion> searchGroupList = parseSearchDiscussions(groupArray, null);        // 搜索我的群聊
        List<Discussion> searchGroupChatList = parseSearchDiscussions(groupChatArray, null);    // 搜索讨论组
        Map<Long, Conference> searchConferenceList = parseConferences(confArray);    // 搜索会议
        List<Discussion> searchCloudGroupList = parseSearchDiscussions(cloudGroupArray, null);    // 搜索企业群
        List<SessionInfo> searchP2pGroupMsgList = parseP2PMessages(p2pGroupMsgArray);            // 单聊
        List<Department> searchDeptList = parseDepartments(deptArray);                            // 部门
        List<BBSBoardMsg> searchBroadcastList = parseBroadcasts(broadcastArray);                // 公告板
        List<BBSContent> searchBBSList = parseBBSContents(bbsArray);                            // BBS

        Map<String, Object> result = new HashMap<String, Object>();
        // Example: 3 contacts, 2 groups and empty lists elsewhere give cur_page_count 5.
        // Categories whose parser returned null add nothing.
        int totalMatchCount = 0;
        result.put("total_count", totalCount);
        if (searchContactList != null) {
            result.put("return_contact", searchContactList);
            totalMatchCount += searchContactList.size();
        }
        if (searchCloudUserList != null) {
            result.put("return_cloud_user", searchCloudUserList);
            totalMatchCount += searchCloudUserList.size();
        }
        if (searchTaskUserList != null) {
            result.put("return_task_user", searchTaskUserList);
            totalMatchCount += searchTaskUserList.size();
        }
        if (searchGroupList != null) {
            result.put("return_group", searchGroupList);
            totalMatchCount += searchGroupList.size();
        }
        if (searchGroupChatList != null) {
            result.put("return_multichat", searchGroupChatList);
            totalMatchCount += searchGroupChatList.size();
        }
        if (sessionList != null) {
            result.put("return_msg", sessionList);
            totalMatchCount += sessionList.size();
            // When the server reports total_count 0 but messages were found, the message count
            // replaces it: 7 parsed sessions give total_count 7.
            if (!sessionList.isEmpty() && totalCount == 0) {
                result.put("total_count", sessionList.size());
            }
        }
        if (searchConferenceList != null) {
            // Conferences are returned as the map's value view, so their order follows the HashMap
            // and not the server order.
            result.put("return_conf", searchConferenceList.values());
            totalMatchCount += searchConferenceList.size();
        }
        if (searchCloudGroupList != null) {
            result.put("return_cloud_group", searchCloudGroupList);
            totalMatchCount += searchCloudGroupList.size();
        }
        if (searchP2pGroupMsgList != null) {
            result.put("return_p2p_group_msg", searchP2pGroupMsgList);
            totalMatchCount += searchP2pGroupMsgList.size();
        }
        if (searchDeptList != null) {
            result.put("return_org", searchDeptList);
            totalMatchCount += searchDeptList.size();
        }
        if (searchBroadcastList != null) {
            result.put("return_broadcast", searchBroadcastList);
            totalMatchCount += searchBroadcastList.size();
        }
        if (searchBBSList != null) {
            result.put("return_bbs", searchBBSList);
            totalMatchCount += searchBBSList.size();
        }
        result.put("cur_page_count", totalMatchCount);

        return result;
    }

    /**
     * Returns null when "data" is missing or not an object; otherwise fills a CallCounter from
     * four fields of it, each defaulting to 0.
     */
    public CallCounter parseConfInfo(JSONObject response) throws JSONException {
        JSONObject obj = response.optJSONObject("data");
        CallCounter data = new CallCounter();
        if (obj == null) {
            return null;
        } else {
            data.lastCallTime = obj.optLong("conf_id");
            data.missedCount = obj.optInt("from");
            data.dialedCount = obj.optInt("to");
            data.receivedCount = obj.optInt("type");
        }
        return data;
    }

    /**
     * 用户更多搜索
     */
    public Map<String, Object> parseSearchMsgResult(JSONObject response) throws JSONException {
        // msg_list, group_info, conv_status and groupat_counts are required and throw
        // JSONException when missing; brief_contact_info is optional and yields a null
        // "contact_info".
        JSONObject obj = response.getJSONArray("data").getJSONObject(0);
        JSONArray msgArray = obj.getJSONArray("msg_list");
        JSONArray contacterArray = obj.optJSONArray("brief_contact_info");
        JSONArray gropuArray = obj.getJSONArray("group_info");
        JSONArray statusArray = obj.getJSONArray("conv_status");
        JSONObject atCountsJson = obj.getJSONObject("groupat_counts");

        Map<String, Object> data = new HashMap<String, Object>(4);
        // Each array is wrapped as {"data": array} so the list parsers, which expect a response
        // envelope, can be reused unchanged.
        data.put("msg_list", parseMessageList(new JSONObject().put("data", msgArray)));
        data.put("contact_info", (contacterArray != null) ? parseContacterList(new JSONObject().put("data", contacterArray), false) : null);
        data.put("group_info", parseDiscussionList(new JSONObject().put("data", gropuArray)));
        data.put("conv_status", parseConvStatus(statusArray));
        data.put("groupat_counts", parseGroupAtCounts(atCountsJson));
        return data;
    }

    /**
     * 解析群at自己未读总数
     */
    private SparseIntArray parseGroupAtCounts(JSONObject atCountsJson) throws JSONException {
        // Maps each key, read as a decimal integer, to its count. Example: {"12":3} puts 12→3. A
        // non-numeric key makes Integer.valueOf throw NumberFormatException.
        if (atCountsJson == null) {
            return null;
        }

        SparseIntArray array = new SparseIntArray(atCountsJson.length());
        Iterator<String> iter = atCountsJson.keys();
        while (iter.hasNext()) {
            int key = Integer.valueOf(iter.next());
            int val = atCountsJson.getInt(String.valueOf(key));
            array.put(key, val);
        }

        return array;
    }

    /**
     * 解析会话状态
     */
    public SparseIntArray parseConvStatus(JSONArray jsonArray) throws JSONException {
        // Maps conv_id to count for each entry; both keys are required, and a repeated conv_id
        // keeps the later count.
        JSONObject jsonObject = null;
        int length = jsonArray.length();
        SparseIntArray array = new SparseIntArray(length);
        for (int i = 0; i < length; i++) {
            jsonObject = jsonArray.getJSONObject(i);
            array.put(jsonObject.getInt("conv_id"), jsonObject.getInt("count"));
        }
        return array;
    }

    /**
     * 获取单聊、群聊消息
     */
    public List<Message> parseMessageList(JSONObject result) throws JSONException {
        // "data" must be an array; each entry goes through parseMessage, and any exception there
        // drops only that entry.
        JSONArray msgArray = result.getJSONArray("data");

        int msgSize = msgArray.length();

        Message message = null;
        List<Message> resultArray = new ArrayList<Message>(msgSize);// 最终结果
        // 遍历所有消息
        for (int i = 0; i < msgSize; i++) {
            JSONObject msgObj = msgArray.getJSONObject(i);
            try {
                message = parseMessage(msgObj);
            } catch (Exception e) {
                LogUtil.w(TAG, "parseMsgListResponse-> json exception: %s", e.getMessage());
                continue; // 发生异常，抛弃这条消息
            }

            resultArray.add(message);
        }

        int resultSize = resultArray.size();
        LogUtil.i(TAG, "parseMsgListResponse->size of msgList: %d", msgSize);
        if (resultSize < msgSize && resultSize > 0) {
            // 有消息解析出错，用最后一条消息补足到原始数量
            int diff = msgSize - resultSize;
            // Example: 5 entries with 2 failures leave 3 messages; the third is appended twice so
            // the list is back to 5. The padding entries are the same object, so changing one
            // changes all of them. When every entry fails, nothing is padded and the list is
            // empty.
            Message lastMsg = resultArray.get(resultSize - 1);
            for (int i = resultSize; i < msgSize; i++) {
                resultArray.add(lastMsg);
            }
            LogUtil.w(TAG, "parseMsgListResponse->add false data count: %d", diff);
        }

        return resultArray;
    }

    /**
     * Like parseMessageList but without padding, and it drops every message whose seq equals
     * excluding. Example: excluding 0 also drops messages that had no seq, since optLong defaults
     * to 0.
     */
    public List<Message> parseMessageListExcluding(JSONObject result, long excluding) throws JSONException {
        JSONArray msgArray = result.getJSONArray("data");

        int msgSize = msgArray.length();

        Message message = null;
        List<Message> resultArray = new ArrayList<Message>(msgSize);// 最终结果
        // 遍历所有消息
        for (int i = 0; i < msgSize; i++) {
            JSONObject msgObj = msgArray.getJSONObject(i);
            try {
                message = parseMessage(msgObj);
            } catch (Exception e) {
                LogUtil.w(TAG, "parseMsgListResponse-> json exception: %s", e.getMessage());
                continue; // 发生异常，抛弃这条消息
            }

            if (message.seq != excluding) {
                resultArray.add(message);
            }
        }
        LogUtil.i(TAG, "parseMsgListResponse->size of msgList: %d", msgSize);
        return resultArray;
    }

    /**
     * Copies every key of the "data" object with its value read as a long; a value that cannot be
     * read as a long throws JSONException.
     */
    public Map<String, Long> parseLongMap(JSONObject response) throws JSONException {
        JSONObject dataObj = response.getJSONObject("data");

        Map<String, Long> result = new HashMap<String, Long>();
        Iterator<String> iter = dataObj.keys();
        while (iter.hasNext()) {
            String key = String.valueOf(iter.next());
            long val = dataObj.getLong(key);
            result.put(key, val);
        }

        return result;
    }

    /**
     * 获取多个会话对应多个app最新消息序列
     */
    public Map<String, long[]> parseLongArrayMap(JSONObject response) throws JSONException {
        // Each key of "data" must map to an array of numbers. Example: {"100":[5,9]} gives
        // "100"→{5,9}; a non-array value throws JSONException.
        JSONObject dataObj = response.getJSONObject("data");

        Map<String, long[]> result = new HashMap<String, long[]>();
        Iterator<String> iter = dataObj.keys();
        while (iter.hasNext()) {
            String key = String.valueOf(iter.next());
            JSONArray valueJsonArr = dataObj.getJSONArray(key);
            long[] valueArr = new long[valueJsonArr.length()];
            for (int i = 0; i < valueJsonArr.length(); i++) {
                valueArr[i] = valueJsonArr.getLong(i);
            }
            result.put(key, valueArr);
        }

        return result;
    }

    /**
     * 解析消息内容
     */
    private Message parseMessage(JSONObject msgObj) throws Exception {
        // Builds a Message from one history entry: header fields first, then the Base64 Thrift
        // body, then read state, OA extras and unread count. Exceptions propagate and make the
        // list parsers drop the entry.
        Message msg = new Message();
        msg.id = msgObj.optInt("id");
        msg.seq = msgObj.optLong("seq");
        msg.from = new JID();
        msg.to = new JID();
        msg.from.userID = msgObj.optInt("from_user_id");
        msg.from.siteID = msgObj.optInt("from_site_id");
        msg.from.resID = msgObj.optInt("from_res_id");
        msg.to.userID = msgObj.optInt("to_user_id");
        msg.to.siteID = msgObj.optInt("to_site_id");
        msg.to.resID = msgObj.optInt("to_res_id");
        msg.appId = (short) msgObj.optInt("app_id");
        msg.conversation = msgObj.optInt("conversation");
        msg.protocolId = (short) msgObj.optInt("protocol_id");
        msg.protocolType = (byte) msgObj.optInt("protocol_type");

        // 系统消息
        String systemTopIndex = msgObj.optString("system_topindex");
        // A system message gets topIndex "s" plus its system index, e.g. "42" becomes "s42"; other
        // messages use "topindex" as sent.
        if (!TextUtils.isEmpty(systemTopIndex)) {
            msg.topIndex = "s" + systemTopIndex;
        } else {
            msg.topIndex = msgObj.optString("topindex");
        }
        msg.serviceId = msgObj.optLong("service_id");
        // Without an explicit "pri", it is composed as is_group shifted into the high nibble OR
        // content_type. Example: is_group 1 and content_type 2 give (1<<4)|2 = 18; content_type
        // defaults to the thrift type value.
        if (msgObj.has("pri")) {
            msg.pri = (byte) msgObj.optInt("pri");
        } else {
            msg.pri = (byte) ((msgObj.optInt("is_group", 0) << 4) | msgObj.optInt("content_type", PriType.thrift_type.getValue()));
        }
        msg.controlPri = (byte) msgObj.optInt("controlPri");
        msg.channelPri = (short) msgObj.optInt("channelPri");
        msg.timestamp = msgObj.optLong("timestamp");

        if (msgObj.has("groupat_users")) {
            // optString returns the text form whether the server sent an array or a string, so
            // both are re-parsed here; invalid text throws JSONException and drops the message.
            String atUsers = msgObj.optString("groupat_users");
            msg.groupAtUsers = msg.parseGroupAtUsersArray(new JSONArray(atUsers));
        }

        String content = msgObj.optString("content");
        // Base64.decode throws IllegalArgumentException on malformed input, which the list parsers
        // catch like any other failure. A body that decodes into UcMessageBody is dispatched by
        // ContentRouter to fill the message content.
        byte[] body = Base64.decode(content, Base64.DEFAULT);
        UcMessageBody tbody = new UcMessageBody();
        if (MessageCodec.deserializeInto(tbody, body)) {
            ContentRouter.dispatchParse(msg, tbody, body);
        } else {
            String appKey = msgObj.optString("external_app_id", null), scene = msgObj.optString("system_topindex", null);
            // An undecodable body is still usable for an API-app message carrying external_app_id
            // and a non-empty system_topindex: it becomes an app message from that app id, which
            // must be an integer string or Integer.valueOf throws. Any other undecodable message
            // is returned with parseFailed set, not dropped.
            if (msg.appId == AppId.AppAPI.getValue() && (appKey != null && !TextUtils.isEmpty(scene))) {
                msg.protocolType = (byte) APIMessageType.AppMsg.getValue();
                msg.from.userID = Integer.valueOf(appKey);
                msg.topIndex = "s" + scene;
            } else {
                LogUtil.i(TAG, "parseMessageFromJson->content parse failure of head: %s", msg);
                msg.parseFailed = true;
            }
        }

        // 未读消息状态置为3，否则标记为已读
        if (msgObj.optInt("is_read") == 0) {
            // A missing is_read counts as unread because optInt defaults to 0.
            msg.state = 3;
        } else {
            msg.markRead();
        }

        if (msg.content instanceof APIOAContent) {
            // oa_last_status, when present, overrides the status decoded from the body.
            APIOAContent oaContent = (APIOAContent) msg.content;
            Integer oaLastStatus = JSONUtil.getIntOrNull(msgObj, "oa_last_status");
            if (oaLastStatus != null) {
                short lastOAStatus = oaLastStatus.shortValue();
                oaContent.status = lastOAStatus;
            }
            try {
                // elements must hold a JSON array string. The external data, sent either as an
                // object or as a string containing one, is appended as
                // {"type":"oa_external_data","oa_external_data":{...}}. When the key is absent the
                // string is empty, its parse throws, and the catch leaves elements unchanged.
                JSONArray jsonArray = new JSONArray(oaContent.elements);
                JSONObject json = msgObj.optJSONObject("oa_external_data");
                if (json == null) {
                    String oa_external_data_str = msgObj.optString("oa_external_data");
                    if (oa_external_data_str != null) {
                        json = new JSONObject(oa_external_data_str);
                    }
                }
                if (json != null) {
                    JSONObject element_obj = new JSONObject();
                    element_obj.put("type", "oa_external_data");
                    element_obj.put("oa_external_data", json);
                    jsonArray.put(element_obj);
                }
                oaContent.elements = jsonArray.toString();
            } catch (JSONException e) {
                LogUtil.e(TAG, "fail to get extrenal data using content by id");
                e.printStackTrace();
            }
        }

        // 有未读人数时更新未读人数
        int unreadCount = msgObj.optInt("unread_user_count", -1);
        // unReadCount is overwritten only when the server sends a count; -1 marks it as absent.
        if (unreadCount >= 0) {
            msg.unReadCount = unreadCount;
        }
        return msg;
    }

    /**
     * 解析搜索结果中的会话消息
     */
    private SessionInfo parseSessionInfo(JSONObject msgObj) throws JSONException {

        // Builds a SessionInfo for a search hit. The content is plain text wrapped in a
        // TextContent, and seq doubles as timestamp. "content" is required and throws
        // JSONException when missing.
        Message msg = new Message();
        msg.id = msgObj.optInt("id");
        msg.seq = msgObj.optLong("seq");
        msg.from = new JID();
        msg.to = new JID();
        msg.from.userID = msgObj.optInt("from_user_id");
        msg.from.siteID = msgObj.optInt("from_site_id");
        msg.from.resID = msgObj.optInt("from_res_id");
        msg.to.userID = msgObj.optInt("to_user_id");
        msg.to.siteID = msgObj.optInt("to_site_id");
        msg.to.resID = msgObj.optInt("to_res_id");
        msg.appId = (short) msgObj.optInt("app_id");
        msg.eventId = msgObj.optInt("event_id");

        // event_id is preferred; the camel-case "eventId" key is read only when the first is
        // missing or not positive.
        if (msg.eventId <= 0)
            msg.eventId = msgObj.optInt("eventId");
        msg.conversation = msgObj.optInt("conversation");
        msg.protocolId = (short) msgObj.optInt("protocol_id");
        msg.protocolType = (byte) msgObj.optInt("protocol_type");
        if (msgObj.has("pri")) {
            msg.pri = (byte) msgObj.optInt("pri");
        } else {
            msg.pri = (byte) ((msgObj.optInt("is_group", 0) << 4) | msgObj.optInt("content_type", PriType.thrift_type.getValue()));
        }
        msg.controlPri = (byte) msgObj.optInt("controlPri");
        msg.channelPri = (short) msgObj.optInt("channelPri");
        msg.timestamp = msg.seq;
        msg.content = new TextContent((byte) TextContentType.PlainText.getValue(), msgObj.getString("content"));
        msg.contentFieldId = UcMessageBody._Fields.TEXT.getThriftFieldId();
        msg.serviceId = msgObj.optLong("service_id");

        SessionInfo sessionInfo = new SessionInfo();
        // Meeting hits carry iCalendar text: when it parses, the avatar key, chat session id and a
        // "date plus host" display line come from the conference, otherwise the display text is
        // empty. startTime is in seconds, so 1,000 becomes 1,000,000 ms for Date.
        if (msg.appId == AppId.AppMeeting.getValue()) {
            sessionInfo.summary = msgObj.optString("summary");
            String content = msgObj.optString("content").replace("\n", "\r\n");
            Conference conference = null;
            if (!TextUtils.isEmpty(content) && (conference = CalendarSyncHelper.parseIcalendar(content)) != null) {
                sessionInfo.avatarUri = AvatarUtil.buildConferenceAvatarKey(conference);
                String displayDate = TimeUtil.formatDate(new Date(conference.startTime * 1000L), 3);
                String confInfo = String.format(MyApplication.getInstance().getString(R.string.search_conf_msg_desc),
                        displayDate, conference.hosterName);
                msg.setChatSessionId(Message.makeKey(Constants.meetingAppId, (int) conference.eventId));
                msg.displayText = confInfo;
            } else {
                msg.displayText = "";
            }
        } else {
            msg.displayText = msgObj.getString("content");
        }

        sessionInfo.lastMsg = msg;
        // match_count, the number of matches in this conversation, is stored in atCount.
        sessionInfo.atCount = msgObj.optInt("match_count");
        return sessionInfo;
    }

    /**
     * 获取会议列表/讨论组列表/群组
     */
    public List<Discussion> parseDiscussionList(JSONObject response) {
        // Returns null when "data" is missing. On a JSON error midway the list parsed so far is
        // returned, because resultArray is assigned before the loop and the catch does not reset
        // it.
        List<Discussion> resultArray = null;
        JSONObject subObject = null;

        try {
            JSONArray dataArray = response.getJSONArray("data");
            int hostUserId = MyApplication.getInstance().getAppUserId();
            if (dataArray != null) {
                int groupSize = dataArray.length();// 当前页中群组数量
                resultArray = new ArrayList<Discussion>(groupSize);// 最终结果
                for (int i = 0; i < groupSize; i++) {
                    subObject = dataArray.getJSONObject(i);
                    Discussion discussion = new Discussion();
                    discussion.groupId = subObject.getInt("group_id");
                    discussion.name = subObject.getString("group_name");
                    discussion.createTime = subObject.optInt("created");
                    discussion.namePinyin = subObject.optString("group_pinyin");
                    discussion.siteId = subObject.optInt("site_id");
                    discussion.nameFlag = (byte) subObject.optInt("name_flag");
                    discussion.status = subObject.optInt("group_status");

                    // is_display defaults to 1 and becomes the discussion type checked by
                    // isTypeMeeting below.
                    discussion.type = subObject.optInt("is_display", 1);

                    // admin_id is the admin's user id, matched against member ids in the loop
                    // below.
                    discussion.ownerType = subObject.optInt("admin_id");
                    discussion.onlyAdminInvite = subObject.optInt("onlyAdminInvite");
                    discussion.onlineCount = subObject.optInt("reachCountLimit");
                    discussion.externalType = subObject.optInt("external_type");
                    discussion.adminInviteFlag = subObject.optInt("onlyAdminInvite");
                    discussion.lastReadIndex = subObject.optInt("watermark");

                    // A non-empty tag_info array is kept as raw JSON text in description.
                    JSONArray groupTagArr = subObject.optJSONArray("tag_info");
                    if (groupTagArr != null) {
                        if (groupTagArr.length() > 0) {
                            discussion.description = groupTagArr.toString();
                        }
                    }

                    // member_list is required here (getJSONArray), unlike the single-group parsers
                    // which accept its absence.
                    JSONArray memberListArray = subObject.getJSONArray("member_list");
                    discussion.members = parseMembers(memberListArray);
                    discussion.joinState = isMemberJoined(discussion.members, hostUserId);


                    // Only members with joinState 0 are collected and counted. Example: join
                    // states 0,1,0,0 give three ids in memberIds and count 3.
                    int onlineCount = 0;

                    int memberSize = discussion.members.size();
                    int[] userIds = new int[memberSize];
                    for (int j = 0; j < memberSize; j++) {
                        MemberInfo memberInfo = discussion.members.get(j);
                        if (memberInfo.joinState == 0) {
                            userIds[onlineCount++] = memberInfo.userId;
                        }

                        // The current user's own member row supplies the per-user alert,
                        // do-not-disturb, remind and top settings.
                        if (memberInfo.userId == hostUserId) {
                            discussion.alertRule = memberInfo.rule;
                            discussion.alertTime = memberInfo.remindTime;
                            discussion.notDisturb = memberInfo.disturb;
                            discussion.remindState = memberInfo.remind;
                            discussion.top = memberInfo.top;
                        }

                        // The admin's row is flagged with adminFlag 1, and adminLeft records
                        // whether the admin's joinState is 1.
                        if (memberInfo.userId == discussion.ownerType) {
                            memberInfo.adminFlag = 1;
                            discussion.adminLeft = memberInfo.joinState == 1;
                        }
                    }

                    discussion.memberIds = ArrayUtils.subarray(userIds, 0, onlineCount);
                    discussion.count = onlineCount;

                    // Groups the user follows (remindState 1) are indexed under the localized
                    // "need follow" label instead of the pinyin first letter.
                    if (discussion.remindState == 1) {
                        discussion.indexLetter = MyApplication.getInstance().getString(R.string.project_team_need_follow);
                    } else {
                        discussion.indexLetter = StringUtil2.getFirstLetter(discussion.namePinyin);
                    }

                    // 群头像
                    if (discussion.isTypeMeeting()) {
                        // Meeting-type groups without a chat logo get one from AvatarUtil, built
                        // after the member loop has filled memberIds and count.
                        String chatLogo = subObject.optString("group_chat_logo");
                        if (!TextUtils.isEmpty(chatLogo)) {
                            discussion.avatarUrl = chatLogo;
                        } else {
                            discussion.avatarUrl = AvatarUtil.buildDiscussionLogo(discussion);
                        }
                    } else {
                        discussion.avatarUrl = subObject.optString("group_logo");
                    }

                    discussion.mountId = subObject.optInt("mount_id");
                    resultArray.add(discussion);// 加入结果
                }

                LogUtil.i(TAG, "parseDiscussionListResponse->size of discussions: %d", groupSize);
            }
        } catch (JSONException e) {
            LogUtil.i(TAG, "parseDiscussionListResponse->json parse error", e);
        }

        return resultArray;
    }

    /**
     * 判断会议/讨论中当前用户是否已加入（如未查找到认为已加入）
     *
     * @param members 参会成员列表
     * @param userId  当前登录用户ID
     * @return 是否已加入
     */
    private boolean isMemberJoined(List<MemberInfo> members, int userId) {
        // Returns whether userId has joined: a null list or a user not found counts as joined; the
        // first matching row decides, and any joinState other than 0 means not joined.
        if (members == null) {
            return true;
        }

        boolean joined = true;
        for (MemberInfo memberInfo : members) {
            if (memberInfo.userId != userId) {
                continue;
            }

            // 根据用户加入标志确认是否加入
            if (memberInfo.joinState != 0) {
                joined = false;
            }

            break;
        }

        return joined;
    }

    /**
     * 解析出成员数组
     */
    List<MemberInfo> parseMembers(JSONArray memberListArray) throws JSONException {
        // A null array yields an empty list. user_id, join_time and join_state are required; the
        // other member settings default to 0.
        int memberSize = memberListArray == null ? 0 : memberListArray.length();
        List<MemberInfo> resultArray = new ArrayList<MemberInfo>(memberSize);// 最终结果

        JSONObject subObject;
        for (int j = 0; j < memberSize; j++) {
            subObject = memberListArray.getJSONObject(j);
            MemberInfo memberInfo = new MemberInfo();
            memberInfo.userId = subObject.getInt("user_id");
            memberInfo.joinTime = subObject.getInt("join_time");
            memberInfo.joinState = subObject.getInt("join_state");
            memberInfo.rule = subObject.optInt("rule");
            memberInfo.remindTime = subObject.optInt("remindtime");
            memberInfo.disturb = subObject.optInt("is_disturb");
            memberInfo.top = subObject.optInt("is_top");
            memberInfo.remind = subObject.optInt("remind");
            memberInfo.displayScope = subObject.optInt("display_scope");
            memberInfo.memberStatus = subObject.optInt("member_status");
            resultArray.add(memberInfo);
        }

        return resultArray;
    }

    /**
     * 获取会议群/群组的详细信息
     */
    public Discussion parseDiscussion(JSONObject dataObj) throws JSONException {
        // Parses the first element of the "data" array into a Discussion; a missing array or first
        // element throws JSONException.
        JSONArray array = dataObj.getJSONArray("data");
        JSONObject data = array.getJSONObject(0);

        Discussion discussion = new Discussion();
        if (data == null) {
            throw new JSONException("The value of data property in json is null");
        }

        discussion.groupId = data.optInt("group_id");
        discussion.name = data.optString("group_name");
        discussion.type = data.optInt("is_display");
        discussion.createTime = data.optLong("created");
        discussion.siteId = data.optInt("site_id");
        discussion.ownerType = data.optInt("admin_id");
        discussion.namePinyin = data.optString("group_pinyin");
        // The index letter always comes from the pinyin here; the "need follow" label used in
        // parseDiscussionList is not applied.
        discussion.indexLetter = StringUtil2.getFirstLetter(discussion.namePinyin);
        // remindState starts from is_top but is replaced by the current user's "remind" value
        // whenever that user appears in member_list.
        discussion.remindState = data.optInt("is_top");
        discussion.status = data.optInt("group_status");
        discussion.statusInfo = data.optString("status_info");
        discussion.onlyAdminInvite = data.optInt("onlyAdminInvite");
        discussion.onlineCount = data.optInt("reachCountLimit");
        discussion.externalType = data.optInt("external_type");
        discussion.adminInviteFlag = data.optInt("onlyAdminInvite");
        discussion.lastReadIndex = data.optInt("watermark");

        JSONArray groupTagArr = data.optJSONArray("tag_info");
        if (groupTagArr != null) {
            if (groupTagArr.length() > 0) {
                discussion.description = groupTagArr.toString();
            }
        }

        JSONArray memberListArray = data.optJSONArray("member_list");
        discussion.members = parseMembers(memberListArray);

        int memberSize = discussion.members.size();
        int[] userIds = new int[memberSize];
        int onlineCount = 0;
        int hostUserId = MyApplication.getInstance().getAppUserId();
        // joinState is set only when the current user is in member_list; otherwise it keeps the
        // Discussion default.
        for (MemberInfo memberInfo : discussion.members) {
            if (memberInfo.joinState == 0) {
                userIds[onlineCount++] = memberInfo.userId;
            }

            if (memberInfo.userId == hostUserId) {
                discussion.alertRule = memberInfo.rule;
                discussion.alertTime = memberInfo.remindTime;
                discussion.notDisturb = memberInfo.disturb;
                discussion.joinState = memberInfo.joinState == 0;
                discussion.remindState = memberInfo.remind;
                discussion.top = memberInfo.top;
            }

            if (memberInfo.userId == discussion.ownerType) {
                discussion.adminLeft = memberInfo.joinState == 1;
            }
        }

        discussion.memberIds = ArrayUtils.subarray(userIds, 0, onlineCount);
        // count is recomputed as the number of joined members, ignoring any member_count sent by
        // the server.
        discussion.count = onlineCount;

        // 群头像
        if (discussion.isTypeMeeting()) {
            String chatLogo = data.optString("group_chat_logo");
            if (!TextUtils.isEmpty(chatLogo)) {
                discussion.avatarUrl = chatLogo;
            } else {
                discussion.avatarUrl = AvatarUtil.buildDiscussionLogo(discussion);
            }
        } else {
            discussion.avatarUrl = data.optString("group_logo");
        }

        JSONObject cloudLibraryJson = data.optJSONObject("cloud_library_info");
        if (cloudLibraryJson != null) {
            discussion.mountId = cloudLibraryJson.optInt("mount_id");
        } else {
            discussion.mountId = data.optInt("mount_id");
        }

        return discussion;
    }

    /**
     * 获取群信息
     *
     * @return 结果
     */
    public Discussion parseGroupInfo(JSONObject response) throws JSONException {
        // 返回群组信息
        JSONArray dataArray = response.getJSONArray("data");
        // Like parseDiscussion, but count keeps the server's member_count rather than the
        // joined-member total, and a missing group_id throws.
        if (dataArray == null || dataArray.length() <= 0) {
            throw new JSONException("no group info response");
        }

        JSONObject subObject = dataArray.getJSONObject(0);
        Discussion discussion = new Discussion();

        discussion.groupId = subObject.getInt("group_id");
        // A missing name becomes null rather than an empty string.
        discussion.name = subObject.optString("group_name", null);
        discussion.createTime = subObject.optLong("created", 0);
        discussion.namePinyin = subObject.optString("group_pinyin");
        discussion.siteId = subObject.optInt("site_id", 0);
        discussion.nameFlag = (byte) subObject.optInt("name_flag", 0);
        discussion.status = subObject.optInt("group_status");
        discussion.count = subObject.optInt("member_count");
        discussion.type = subObject.optInt("is_display");
        discussion.ownerType = subObject.optInt("admin_id");

        discussion.onlyAdminInvite = subObject.optInt("onlyAdminInvite");
        discussion.onlineCount = subObject.optInt("reachCountLimit");
        discussion.externalType = subObject.optInt("external_type");
        discussion.adminInviteFlag = subObject.optInt("onlyAdminInvite");
        discussion.lastReadIndex = subObject.optInt("watermark");

        JSONArray groupTagArr = subObject.optJSONArray("tag_info");
        if (groupTagArr != null) {
            if (groupTagArr.length() > 0) {
                discussion.description = groupTagArr.toString();
            }
        }

        JSONArray memberListArray = subObject.optJSONArray("member_list");
        discussion.members = parseMembers(memberListArray);

        int memberSize = discussion.members.size();
        int[] userIds = new int[memberSize];
        int onlineCount = 0;
        int hostUserId = MyApplication.getInstance().getAppUserId();
        for (MemberInfo memberInfo : discussion.members) {
            if (memberInfo.joinState == 0) {
                userIds[onlineCount++] = memberInfo.userId;
            }

            if (memberInfo.userId == hostUserId) {
                discussion.alertRule = memberInfo.rule;
                discussion.alertTime = memberInfo.remindTime;
                discussion.notDisturb = memberInfo.disturb;
                discussion.joinState = memberInfo.joinState == 0;
                discussion.remindState = memberInfo.remind;
                discussion.top = memberInfo.top;
            }

            if (memberInfo.userId == discussion.ownerType) {
                discussion.adminLeft = memberInfo.joinState == 1;
            }
        }

        // memberIds still holds only joined members, so it may be shorter than count.
        discussion.memberIds = ArrayUtils.subarray(userIds, 0, onlineCount);

        // 群头像
        if (discussion.isTypeMeeting()) {
            String chatLogo = subObject.optString("group_chat_logo");
            if (!TextUtils.isEmpty(chatLogo)) {
                discussion.avatarUrl = chatLogo;
            } else {
                discussion.avatarUrl = AvatarUtil.buildDiscussionLogo(discussion);
            }
        } else {
            discussion.avatarUrl = subObject.optString("group_logo");
        }

        JSONObject cloudLibraryJson = subObject.optJSONObject("cloud_library_info");
        if (cloudLibraryJson != null) {
            discussion.mountId = cloudLibraryJson.optInt("mount_id");
        } else {
            discussion.mountId = subObject.optInt("mount_id");
        }

        return discussion;
    }

    /**
     * A reduced variant: nameFlag is fixed to 1, tag_info and the invite and watermark fields are
     * not read, and count is recomputed from joined members.
     */
    public Discussion parseGroupInfoAlt(JSONObject response) throws JSONException {
        // 返回群组信息
        JSONArray dataArray = response.getJSONArray("data");
        if (dataArray == null || dataArray.length() <= 0) {
            throw new JSONException("no group info response");
        }

        JSONObject subObject = dataArray.getJSONObject(0);
        Discussion discussion = new Discussion();

        discussion.groupId = subObject.getInt("group_id");
        discussion.name = subObject.optString("group_name", null);

        discussion.type = subObject.optInt("is_display");
        discussion.createTime = subObject.optLong("created", 0);
        discussion.siteId = subObject.optInt("site_id", 0);
        discussion.namePinyin = subObject.optString("group_pinyin");
        // is_disturb is the first source of notDisturb; the current user's member row overwrites
        // it when present.
        discussion.notDisturb = subObject.optInt("is_disturb");
        discussion.status = subObject.optInt("group_status");
        discussion.ownerType = subObject.optInt("admin_id");

        discussion.indexLetter = StringUtil2.getFirstLetter(discussion.namePinyin);
        discussion.nameFlag = 1;    // 服务器简化群名称

        JSONArray memberListArray = subObject.optJSONArray("member_list");
        discussion.members = parseMembers(memberListArray);

        int memberSize = discussion.members.size();
        int[] userIds = new int[memberSize];
        int onlineCount = 0;
        int hostUserId = MyApplication.getInstance().getAppUserId();
        for (MemberInfo memberInfo : discussion.members) {
            if (memberInfo.joinState == 0) {
                userIds[onlineCount++] = memberInfo.userId;
            }

            if (memberInfo.userId == hostUserId) {
                discussion.alertRule = memberInfo.rule;
                discussion.alertTime = memberInfo.remindTime;
                discussion.notDisturb = memberInfo.disturb;
                discussion.joinState = memberInfo.joinState == 0;
                discussion.remindState = memberInfo.remind;
                discussion.top = memberInfo.top;
            }

            if (memberInfo.userId == discussion.ownerType) {
                discussion.adminLeft = memberInfo.joinState == 1;
            }
        }

        discussion.memberIds = ArrayUtils.subarray(userIds, 0, onlineCount);
        discussion.count = onlineCount;

        // 群头像
        if (discussion.isTypeMeeting()) {
            String chatLogo = subObject.optString("group_chat_logo");
            if (!TextUtils.isEmpty(chatLogo)) {
                discussion.avatarUrl = chatLogo;
            } else {
                discussion.avatarUrl = AvatarUtil.buildDiscussionLogo(discussion);
            }
        } else {
            discussion.avatarUrl = subObject.optString("group_logo");
        }

        JSONObject cloudLibraryJson = subObject.optJSONObject("cloud_library_info");
        if (cloudLibraryJson != null) {
            discussion.mountId = cloudLibraryJson.optInt("mount_id");
        } else {
            discussion.mountId = subObject.optInt("mount_id");
        }

        return discussion;
    }

    /**
     * Parses each entry of the required "data" array through parseDocumentFromJson; a non-object
     * entry throws JSONException.
     */
    public List<DocumentInfo> parseSummaryList(JSONObject result) throws JSONException {
        JSONArray docArray = result.getJSONArray("data");

        int size = docArray.length();
        JSONObject object = null;
        List<DocumentInfo> arrayList = new ArrayList<DocumentInfo>(size);

        for (int i = 0; i < size; i++) {
            object = docArray.getJSONObject(i);
            DocumentInfo document = parseDocumentFromJson(object);
            arrayList.add(document);

        }

        LogUtil.i(TAG, "parseSummaryListResponse->size of summarys: %d", size);
        return arrayList;
    }

    /**
     * 解析文档或文件评论
     */
    public List<FileComments> parseComments(JSONObject result) throws JSONException {
        // A missing "data" array yields an empty list; each comment's fields default to 0 or ""
        // when absent.
        JSONArray data = result.optJSONArray("data");
        int size = data == null ? 0 : data.length();
        JSONObject object = null;
        List<FileComments> arr = new ArrayList<FileComments>(size);

        for (int i = 0; i < size; i++) {
            object = data.optJSONObject(i);
            FileComments comments = new FileComments();
            comments.commentId = object.optLong("comments_id");
            comments.commenterId = object.optInt("from_commenter_id");
            comments.userName = object.optString("user_name");
            comments.content = object.optString("content");
            comments.createTime = object.optLong("create_time");
            comments.fileId = object.optInt("file_id");
            comments.fileType = object.optInt("file_type");
            arr.add(comments);
        }

        LogUtil.i(TAG, "parseCommentsListResponse->size of comments: %d", size);
        return arr;
    }

    /**
     * Parses the first element of "data"; a missing or empty array, or a non-object first element,
     * throws JSONException.
     */
    public DocumentInfo parseDocument(JSONObject docObj) throws JSONException {
        JSONArray arr = docObj.optJSONArray("data");
        if (arr == null || arr.length() <= 0) {
            throw new JSONException("no data found in json object");
        }

        JSONObject data = arr.optJSONObject(0);
        if (data == null) {
            throw new JSONException("no document info found in json array");
        }

        return parseDocumentFromJson(data);
    }

    /**
     * Reads a single document from the "data" object. Unlike parseDocumentFromJson, the id comes
     * from "contentId" and the URL only from "file_url".
     */
    public DocumentInfo parseDocumentInfo(JSONObject docObj) throws JSONException {
        JSONObject data = docObj.optJSONObject("data");
        if (data == null) {
            throw new JSONException("no data found in json object");
        }

        DocumentInfo doc = new DocumentInfo();
        doc.groupId = data.optInt("group_id");
        doc.title = data.optString("title");
        doc.format = data.optString("format");
        doc.url = data.optString("file_url");
        doc.createTime = data.optLong("created");
        doc.updateTime = data.optLong("modify");
        doc.size = data.optLong("size");

        doc.id = data.optInt("contentId");
        doc.uploadUserId = data.optInt("user_id");
        doc.uploadUserName = data.optString("user_name");
        doc.commentsCount = data.optInt("comment_count");
        doc.description = data.optString("description");
        doc.contentThumb = data.optString("thumbnail");
        doc.lines = data.optInt("total_lines");
        doc.cloudType = data.optInt("cloud_type");
        // The content type key depends on the cloud type: FS documents use "content_type", all
        // others "detail_type".
        if (doc.cloudType == CloudType.FS.getValue()) {
            doc.contentType = data.optInt("content_type");
        } else {
            doc.contentType = data.optInt("detail_type");
        }
        doc.detailContent = data.optString("detail_content");
        doc.mountId = data.optInt("mount_id");
        doc.hash = data.optString("hash_code");

        return doc;

    }

    /**
     * content_id and doc_info are required per entry; doc_info is a JSON string parsed separately,
     * and its keys differ from the other document parsers ("doc_name", "hash", "down_url").
     */
    public List<DocumentInfo> parseDocumentList(JSONObject docObj) throws JSONException {
        JSONArray array = docObj.optJSONArray("data");
        if (array == null) {
            throw new JSONException("no data found in json object");
        }

        JSONObject object = null;
        List<DocumentInfo> arr = new ArrayList<DocumentInfo>(array.length());

        for (int i = 0; i < array.length(); i++) {
            object = array.getJSONObject(i);
            DocumentInfo doc = new DocumentInfo();

            doc.id = object.getLong("content_id");
            doc.createTime = object.optLong("created");
            doc.updateTime = object.optLong("modify");
            doc.uploadUserId = object.optInt("user_id");
            JSONObject docjson = new JSONObject(object.getString("doc_info"));
            doc.title = docjson.optString("doc_name");
            doc.format = docjson.optString("format");
            doc.size = docjson.optLong("size");
            doc.cloudType = docjson.optInt("cloud_type");
            if (doc.cloudType == CloudType.FS.getValue()) {
                doc.contentType = docjson.optInt("content_type");
            } else {
                doc.contentType = docjson.optInt("detail_type");
            }
            doc.detailContent = docjson.optString("detail_content");
            doc.mountId = docjson.optInt("mount_id");
            doc.hash = docjson.optString("hash");
            doc.url = docjson.optString("down_url");

            arr.add(doc);
        }

        return arr;
    }

    private DocumentInfo parseDocumentFromJson(JSONObject object) throws JSONException {
        DocumentInfo doc = new DocumentInfo();
        doc.groupId = object.optInt("group_id");
        doc.title = object.optString("title");
        doc.format = object.optString("format");
        // "url" wins whenever the key exists, even with an empty value; "file_url" is read only
        // when "url" is absent.
        if (object.has("url")) {
            doc.url = object.optString("url");
        } else {
            doc.url = object.optString("file_url");
        }
        doc.createTime = object.optLong("created");
        doc.updateTime = object.optLong("modify");
        doc.size = object.optLong("size");

        doc.id = object.optInt("id");
        doc.uploadUserId = object.optInt("user_id");
        doc.uploadUserName = object.optString("user_name");
        doc.commentsCount = object.optInt("comment_count");
        doc.description = object.optString("description");
        doc.contentThumb = object.optString("thumbnail");
        doc.lines = object.optInt("total_lines");
        doc.cloudType = object.optInt("cloud_type");

        if (doc.cloudType == CloudType.FS.getValue()) {
            doc.contentType = object.optInt("content_type");
        } else {
            doc.contentType = object.optInt("detail_type");
        }
        doc.detailContent = object.optString("detail_content");
        doc.mountId = object.optInt("mount_id");
        doc.hash = object.optString("hash_code");

        return doc;
    }

    /**
     * 添加文件、文档评论
     */
    public FileComments parseFileComment(JSONObject result) throws JSONException {
        // Only the new comment's id and creation time are read from the first element of "data".
        JSONArray data = result.optJSONArray("data");
        JSONObject object = data.optJSONObject(0);
        FileComments comments = new FileComments();
        comments.commentId = object.optLong("comments_id");
        comments.createTime = object.optLong("create_time");
        return comments;
    }


    /**
     * 解析转接设置
     */
    public ContentValues parseCallForConfig(JSONObject response) throws JSONException {
        // Fills ContentValues from three optional groups of the first "data" element; a missing
        // group leaves its keys out. A missing or empty "data" array throws JSONException.
        ContentValues cvs = new ContentValues();
        JSONArray dataArray = response.getJSONArray("data");
        if (dataArray == null || dataArray.length() <= 0) {
            throw new JSONException("no data found in json object");
        }
        JSONObject subObject = dataArray.getJSONObject(0);
        JSONObject answerPolicy = subObject.optJSONObject("answer_policy");

        if (answerPolicy != null) {
            cvs.put("callfor_switch", answerPolicy.optInt("is_open", 0));
            cvs.put("callfor_online_number", answerPolicy.optString("online"));
            cvs.put("callfor_offline_number", answerPolicy.optString("offline"));
            cvs.put("callfor_busy_number", answerPolicy.optString("busy"));
            cvs.put("callfor_away_number", answerPolicy.optString("away"));
            cvs.put("callfor_talking_number", answerPolicy.optString("calling"));
            cvs.put("access_type", answerPolicy.optInt("access_type", 0));
        }

        JSONObject general = subObject.optJSONObject("general");
        if (general != null) {
            // login_notify defaults to 1 when the general group omits it; the other general
            // switches default to 0.
            cvs.put("login_notify", general.optInt("login_notify", 1));
            cvs.put("auto_response", general.optInt("auto_response", 0));
            cvs.put("auto_response_message", general.optString("auto_response_message"));
            cvs.put("dnpush_pconline", general.optInt("dnpush_pconline", 0));
        }

        JSONObject confObject = subObject.optJSONObject("conf");
        if (confObject != null) {
            int alerts = confObject.optInt("alert_interval_time");
            cvs.put("alert_interval_time", alerts);
        }

        return cvs;
    }


    /**
     * 主持码、密码类型
     */
    public ContentValues parseConfPass(JSONObject response) throws JSONException {
        // Copies conference password and permission settings from the first "data" element.
        // Defaults differ per key: email_lang 3, conf_tips and mute_sound_msg 1, video_control -1,
        // advance_hours the string "-1", most others 0.
        ContentValues cvs = new ContentValues();

        JSONArray dataArray = response.getJSONArray("data");
        if (dataArray == null || dataArray.length() <= 0) {
            throw new JSONException("no data found in json object");
        }
        JSONObject subObject = dataArray.getJSONObject(0);
        if (subObject != null) {
            cvs.put("pass_type", subObject.optInt("pass_type", 0));
            // Both passwords are stored as longs, so a missing value becomes 0.
            cvs.put("host_pass", subObject.optLong("host_pass"));
            cvs.put("attend_pass", subObject.optLong("attend_pass"));
            cvs.put("relieve_mute", subObject.optInt("relieve_mute", 0));

            cvs.put("share_video", subObject.optInt("share_video", 0));
            cvs.put("chat", subObject.optInt("chat", 0));

            cvs.put("document", subObject.optInt("document", 0));
            cvs.put("comment", subObject.optInt("comment", 0));
            cvs.put("turn_page", subObject.optInt("turn_page", 0));
            cvs.put("view_user_list", subObject.optInt("view_user_list", 0));

            cvs.put("share_doc", subObject.optInt("share_doc", 0));
            cvs.put("print", subObject.optInt("print", 0));
            cvs.put("monitor", subObject.optInt("monitor", 0));
            cvs.put("security_pass", subObject.optInt("security_pass", 0));
            cvs.put("email_lang", subObject.optInt("email_lang", 3));
            cvs.put("conf_tips", subObject.optInt("conf_tips", 1));
            cvs.put("video_conf_mode", subObject.optInt("video_conf_mode", 0));
            // 加入默认视频模式
            cvs.put("video_conf_mode_set", subObject.optInt("video_conf_mode_set", 0));
            cvs.put("video_control", subObject.optInt("video_control", -1));

            cvs.put("allow_mobile", subObject.optInt("allow_mobile", 0));

            cvs.put("water_mark", subObject.optInt("water_mark", 0));
            // 文档所有权
            cvs.put("enable_doc", subObject.optInt("enable_doc", 0));

            // 白板所有权
            cvs.put("enable_whiteboard", subObject.optInt("enable_whiteboard", 0));
            // 静音提示音设置
            cvs.put("mute_sound_msg", subObject.optInt("mute_sound_msg", 1));

            // 提前入会时间
            cvs.put("advance_hours", subObject.optString("advance_hours", "-1"));
        }

        // A missing or empty "data" array has already thrown above; otherwise the values are
        // returned in the order added.
        return cvs;
    }

    /**
     * 解析用户功能性应用列表
     */
    public List<AppInfo> parseAppList(JSONObject result) throws JSONException {
        // Only apps with a non-empty androidURL are kept; the log reports the raw array size, not
        // the kept count.
        JSONArray appArray = result.optJSONArray("data");

        int appSize = appArray == null ? 0 : appArray.length();
        List<AppInfo> resultArray = new ArrayList<AppInfo>(appSize);// 最终结果
        AppInfo info = null;
        JSONObject obj = null;
        for (int i = 0; i < appSize; i++) {
            obj = appArray.optJSONObject(i);
            info = new AppInfo();
            info.appId = obj.optInt("appId");
            info.name = obj.optString("title");
            info.desc = obj.optString("desc");
            info.logoUrl = obj.optString("logoURL");
            info.checkEventURL = obj.optString("checkEventURL");
            info.androidUrl = obj.optString("androidURL");
            info.status = obj.optString("status");
            info.enableSendMessage = 1 == obj.optInt("enableSendMessage");
            // access defaults to 1 when getIntOrNull yields null.
            Integer access = JSONUtil.getIntOrNull(obj, "access");
            if (access == null) {
                info.access = 1;
            } else {
                info.access = access;
            }
            if (!TextUtils.isEmpty(info.androidUrl)) {
                resultArray.add(info);
            }
        }

        LogUtil.i(TAG, "parseAppListResponse->size of app list: %d", appSize);
        return resultArray;
    }

    /**
     * 解析欢迎页面
     */
    public List<SettingItem> parseWelcomePages(JSONObject result) throws JSONException {
        // data.welcomPageImages is required; each image's URL, width and height go into label,
        // code and mode and all three are required.
        JSONArray picsArray = result.getJSONObject("data").getJSONArray("welcomPageImages");
        int picturesSize = picsArray == null ? 0 : picsArray.length();
        List<SettingItem> imageItems = new ArrayList<SettingItem>(picturesSize);
        JSONObject picsObject = null;

        for (int i = 0; i < picturesSize; i++) {
            picsObject = picsArray.getJSONObject(i);

            SettingItem item = new SettingItem();
            item.label = picsObject.getString("url");
            item.code = picsObject.getInt("width");
            item.mode = picsObject.getInt("height");

            imageItems.add(item);
        }

        return imageItems;
    }

    public AppInfo parseAppInfo(JSONObject result) throws JSONException {
        // Returns null when "data" is missing; unlike parseAppList, checkEventURL is not read and
        // no androidURL filter applies.
        JSONObject obj = result.optJSONObject("data");
        AppInfo info = null;
        if (null != obj) {
            info = new AppInfo();
            info.appId = obj.optInt("appId");
            info.name = obj.optString("title");
            info.desc = obj.optString("desc");
            info.logoUrl = obj.optString("logoURL");
            info.androidUrl = obj.optString("androidURL");
            info.status = obj.optString("status");
            info.enableSendMessage = 1 == obj.optInt("enableSendMessage");
            Integer access = JSONUtil.getIntOrNull(obj, "access");
            if (access == null) {
                info.access = 1;
            } else {
                info.access = access;
            }
        }

        return info;
    }

    public List<AppInfo> parseAppInfoList(JSONObject result) throws JSONException {
        AppInfo info = null;
        List<AppInfo> infos = new ArrayList<AppInfo>();
        // A missing "data" array returns an empty list; non-object entries are skipped and all
        // other apps are kept regardless of androidURL.
        JSONArray array = result.optJSONArray("data");
        if (null == array) return infos;
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (null != obj) {
                info = new AppInfo();
                info.appId = obj.optInt("appId");
                info.name = obj.optString("title");
                info.desc = obj.optString("desc");
                info.logoUrl = obj.optString("logoURL");
                info.androidUrl = obj.optString("androidURL");
                info.status = obj.optString("status");
                Integer access = JSONUtil.getIntOrNull(obj, "access");
                if (access == null) {
                    info.access = 1;
                } else {
                    info.access = access;
                }
                info.enableSendMessage = 1 == obj.optInt("enableSendMessage");
                infos.add(info);
            }
        }
        return infos;
    }

    /**
     * Returns null when "data" is missing or not an array.
     */
    public JSONArray parseDataArray(JSONObject res) {
        return res.optJSONArray("data");
    }

    /**
     * Returns null when "data" is missing and an empty string when sweepURL is missing.
     */
    public String parseSweepUrl(JSONObject res) throws JSONException {
        String url = null;
        JSONObject sweepURLInfo = res.optJSONObject("data");
        if (null != sweepURLInfo) {
            url = sweepURLInfo.optString("sweepURL");
        }

        return url;
    }

    /**
     * 获取token的解析
     */
    public AuthTokenInfo parseToken(JSONObject response) throws JSONException {
        // Returns null with a warning for an empty "data" array; access_token, token_type and
        // refresh_token are required, while expires_in and scope default to 0 and "".
        AuthTokenInfo data_json = null;
        JSONArray dataArray = response.getJSONArray("data");
        if (dataArray.length() > 0) {
            JSONObject subObject = dataArray.getJSONObject(0);
            data_json = new AuthTokenInfo();
            data_json.accessToken = subObject.getString("access_token");
            data_json.tokenType = subObject.getString("token_type");
            data_json.refreshToken = subObject.getString("refresh_token");
            data_json.expires = subObject.optInt("expires_in");
            data_json.scope = subObject.optString("scope");

        } else {
            LogUtil.w(TAG, "parseGetTokenResponse->invalid array.length 0 of json: %s", response.toString());
        }

        return data_json;
    }

    /**
     * Returns null when "data" is missing or not an object.
     */
    public JSONObject parseDataObject(JSONObject res) {
        return res.optJSONObject("data");
    }

    /**
     * 是否为通讯录用户解析
     */
    public int parseIsContact(JSONObject result) throws JSONException {
        // Returns is_contact of the first "data" element, or 0 when the array is missing, empty or
        // lacks the flag.
        JSONArray dataArray = result.optJSONArray("data");
        if (dataArray != null) {
            if (dataArray.length() > 0) {
                JSONObject object = dataArray.getJSONObject(0);
                return object.optInt("is_contact");
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

}
