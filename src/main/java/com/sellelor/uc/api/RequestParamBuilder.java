/*
 * Assembles the name/value lists, and in two methods JSON objects, sent with the app's server
 * requests: login, profile updates, call forwarding, group membership, chat history, search,
 * comments, feedback, documents, file keys and OA message state. Most builders put structured
 * content into one "data" pair as JSON text, with scalar fields as plain pairs beside it. Several
 * read shared state, the current user from MyApplication and stored preferences from SettingsDAO,
 * so they expect an initialized application with a logged-in user. On JSONException some builders
 * return null, some return what was built so far, and a few throw to the caller, so each caller
 * must handle its own case.
 */
package com.sellelor.uc.api;

import android.content.Context;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.search.SearchScope;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.db.SettingsDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.JSONUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.CustomTag;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.CloudType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.james.mime4j.stream.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求请求参数组装器<br>
 * 
 *
 */
public class RequestParamBuilder {
    /**
     * Log tag used by every logging call in this class.
     */
    final String tag = RequestParamBuilder.class.getSimpleName();

    /**
     * 组装POST请求参数<br>
     * 
     * @param userName 用户账号
     * @param userPw 密码
     * @param notifyStatus ：推送开关 1.开 0.关
     * @param deviceName 设备名称
     * @param systemId 站点地址
     * @param isEncrypt 是否加密
     * @return
     */
    public List<NameValuePair> buildLoginParams(String userName, String userPw, int notifyStatus, String deviceName, String systemId, boolean isEncrypt) {
        // Stays null until client_info has been added, so a JSONException while building the
        // extended info makes the method return null instead of a partial list.
        List<NameValuePair> loginParams = null;
        // Read once for the top-level lang pair; client_info below asks the locale again for its
        // own lang value.
        boolean isZH = DeviceUtil2.isChineseSimplified(null);
        List<NameValuePair> mParam = new ArrayList<NameValuePair>();
        mParam.add(new NameValuePair("client_type", String.valueOf(2)));
        mParam.add(new NameValuePair("user_account", userName));
        // The name "password" is matched by ParamEncoder.isPasswordKey, so
        // ParamEncoder.toLogString leaves this value out of logs.
        mParam.add(new NameValuePair("password", userPw));
        mParam.add(new NameValuePair("notify", "" + notifyStatus));// 通知开关状态
        mParam.add(new NameValuePair("device_name", deviceName));
        mParam.add(new NameValuePair("lang", isZH ? "zh" : "en"));
        // site_url is sent only for a non-empty systemId; null or "" leaves it out.
        if (!TextUtils.isEmpty(systemId)) {
            mParam.add(new NameValuePair("site_url", systemId));
        }
        if (isEncrypt) {
            mParam.add(new NameValuePair("encrypt", "1"));// 是否加密
        }

        // 设置扩展登录参数
        Context context = MyApplication.getInstance();
        JSONObject extendParam = new JSONObject();
        try {
            // pin_number and client_id both carry the same client id value.
            extendParam.put("pin_number", DeviceUtil2.getClientId()).put("client_id", DeviceUtil2.getClientId())
                    .put("version", DeviceUtil2.getClientVersionName()).put("lang", DeviceUtil2.isChineseSimplified(null) ? "zh" : "en");
            // When compareVersion reports the client version below "2.1.5000" and
            // Constants.isOnCloud() holds, the version just put is replaced with "2.2.9999";
            // otherwise the real version name stays.
            if (DeviceUtil2.compareVersion(DeviceUtil2.getClientVersionName(), "2.1.5000") < 0 && Constants.isOnCloud()) {
                extendParam.put("version", "2.2.9999");// 公有云登录时，老版本做特殊处理
            }
            // Only builds with the is_googleplay resource flag set add application_id; a package
            // name "x.y" gives "googleplay.x.y".
            if (context.getResources().getBoolean(R.bool.is_googleplay)) {
                String applicationId = "googleplay." + context.getPackageName();
                LogUtil.info(tag, "applicationId: %s", applicationId);
                extendParam.put("application_id", applicationId);
            }
            // The whole extended block travels as one JSON string under client_info.
            mParam.add(new NameValuePair("client_info", extendParam.toString()));
            loginParams = mParam;
        } catch (JSONException e) {
            LogUtil.e(tag, "packLoginRequestParam->json exception: %s", e.getMessage());
        }

        return loginParams;
    }

    /**
     * 组装POST请求参数<br>
     * 
     * @param customTagList
     * @return
     */
    public List<NameValuePair> buildCustomTagParams(Collection<CustomTag> customTagList) {
        // Each tag becomes one JSON object in an array sent as the single "data" pair; an empty
        // collection sends "[]".
        List<NameValuePair> params = new ArrayList<NameValuePair>(6);
        JSONArray tagArray = new JSONArray();
        JSONObject tagItemJson;
        try {
            for (CustomTag tagItem : customTagList) {
                tagItemJson = new JSONObject();
                tagItemJson.put("tag_id", tagItem.tagId);
                tagItemJson.put("tag_name", tagItem.tagName);
                tagItemJson.put("tag_value", tagItem.tagValue);
                tagItemJson.put("tag_type", tagItem.tagType);
                tagItemJson.put("tag_scope", tagItem.tagScope);
                tagArray.put(tagItemJson);
            }
        } catch (JSONException e) {
            // A JSONException is only logged, and the array built up to that point is still sent.
            LogUtil.d(tag, "packCompleteInfoParam->exception:", e);
        }
        NameValuePair param = new NameValuePair("data", tagArray.toString());
        params.add(param);

        return params;
    }

    /**
     * 组装POST请求参数<br>
     * 
     * @param url
     * @return
     */
    public List<NameValuePair> buildAvatarParams(String url) {
        // Needs a logged-in user; the "email" pair is filled from that user's nickName field.
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        String email = user.nickName;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("email", email));
        String jsonData = "{\"avatar\":\"" + url + "\"}";
        params.add(new NameValuePair("data", jsonData));

        return params;
    }

    /**
     * 组装POST请求参数<br>
     * 
     * @param field
     * @param value
     * @return
     */
    public List<NameValuePair> buildUserUpdateParams(String field, String value) {
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        String email = user.nickName;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("email", email));
        JSONObject jsonData = new JSONObject();
        try {
            // One key named by field; org.json's put with a null value removes the key, giving
            // "{}". A JSONException returns null instead of a list.
            jsonData.put(field, value);
            params.add(new NameValuePair("data", jsonData.toString()));
        } catch (JSONException e) {
            LogUtil.e(tag, "packUserUpdateParam->json exception: %s", e.getMessage());
            params = null;
        }

        return params;
    }

    /**
     * 组装POST请求参数<br>
     * 
     * @param mCallRange
     * @param mCallNumber
     * @return
     */
    public List<NameValuePair> buildCallForParams(String mCallRange, String mCallNumber) {
        // Gathers the stored forwarding state from preferences and rebuilds the full answer_policy
        // object, with the range being changed placed first together with mCallNumber.
        SettingsDAO preferences = AppFactory.getSettingsDAO();
        // Mind the inversion: a stored access_type sends "0", a missing one sends "1".
        boolean isAccess = preferences.getStringValue("access_type") != null;
        String is_access;
        if (isAccess) {
            is_access = "0";
        } else {
            is_access = "1";
        }
        String is_open;
        boolean isOpen = preferences.getBooleanValue("callfor_switch");
        if (isOpen) {
            is_open = "1";
        } else {
            is_open = "0";
        }
        String online;
        String offline;
        String away;
        String busy;
        String calling;
        // Each missing number is sent as an empty string, never as null.
        String callOnline = preferences.getStringValue("callfor_online_number");
        if (callOnline == null) {
            online = "";
        } else {
            online = callOnline;
        }
        String callDoNotDisturb = preferences.getStringValue("callfor_away_number");
        if (callDoNotDisturb == null) {
            away = "";
        } else {
            away = callDoNotDisturb;
        }
        String callCalling = preferences.getStringValue("callfor_talking_number");
        if (callCalling == null) {
            calling = "";
        } else {
            calling = callCalling;
        }
        String callBusy = preferences.getStringValue("callfor_busy_number");
        if (callBusy == null) {
            busy = "";
        } else {
            busy = callBusy;
        }
        String callOffline = preferences.getStringValue("callfor_offline_number");
        if (callOffline == null) {
            offline = "";
        } else {
            offline = callOffline;
        }

        String jsonData;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Each fragment begins with a comma so that any of them can follow the leading range pair.
        String state_online = ",\"online\":\"" + online + "\"";
        String state_offline = ",\"offline\":\"" + offline + "\"";
        String state_away = ",\"away\":\"" + away + "\"";
        String state_calling = ",\"calling\":\"" + calling + "\"";
        String state_busy = ",\"busy\":\"" + busy + "\"";
        String state_open = ",\"is_open\":\"" + is_open + "\"";
        String state_access = ",\"access_type\":\"" + is_access + "\"";
        String state_user;

        // Each branch leaves out the fragment for the key named by mCallRange, so that key is not
        // sent twice. Range "busy", number "100", switch on and no access_type give
        // {"answer_policy":{"busy":"100","is_open":"1","offline":"","away":"","calling":"","online":"","access_type":"1"}}.
        if ("online".equals(mCallRange)) {
            state_user = state_open + state_offline + state_away + state_calling + state_busy + state_access;
        } else if ("offline".equals(mCallRange)) {
            state_user = state_open + state_away + state_calling + state_busy + state_online + state_access;
        } else if ("away".equals(mCallRange)) {
            state_user = state_open + state_offline + state_online + state_calling + state_busy + state_access;
        } else if ("busy".equals(mCallRange)) {
            state_user = state_open + state_offline + state_away + state_calling + state_online + state_access;
        } else if ("calling".equals(mCallRange)) {
            state_user = state_open + state_offline + state_away + state_online + state_busy + state_access;
        } else if ("is_open".equals(mCallRange)) {
            state_user = state_offline + state_away + state_online + state_busy + state_calling + state_access;
        } else {
            // Any other range, "access_type" included, drops the access_type fragment instead, so
            // for an unknown range name access_type is not sent at all.
            state_user = state_open + state_offline + state_away + state_online + state_busy + state_calling;
        }

        // mCallRange and mCallNumber are inserted as the first key and value of answer_policy.
        jsonData = "{\"answer_policy\":{\"" + mCallRange + "\":\"" + mCallNumber + "\"" + state_user + "}}";
        params.add(new NameValuePair("data", jsonData));

        return params;
    }

    /**
     * 组装POST请求参数<br>
     * 
     * @param isOn true:打开登录通知; false:关闭登录通知 <br>
     * @return
     */
    public List<NameValuePair> buildLoginNotifyParams(boolean isOn) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        JSONObject json = new JSONObject();
        JSONObject generalJson;
        try {
            generalJson = new JSONObject();
            // Sends {"general":{"login_notify":1}} when on and 0 when off; if a put fails the
            // outer object may still be sent as "{}".
            generalJson.put("login_notify", isOn ? 1 : 0);
            json.put("general", generalJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NameValuePair param = new NameValuePair("data", json.toString());
        params.add(param);

        return params;
    }

    /**
     * 组装POST请求参数<br>
     * 
     * @param autoResponseProp 自动回复设置，小于0时不设置
     * @param autoResponseMsg 自动回复消息
     * @return
     */
    public List<NameValuePair> buildAutoResponseParams(int autoResponseProp, String autoResponseMsg) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        JSONObject json = new JSONObject();
        JSONObject generalJson;
        try {
            generalJson = new JSONObject();
            // Both general fields are optional: a negative prop and an empty message each leave
            // their key out, so both together send {"general":{}}.
            if (autoResponseProp >= 0) {
                generalJson.put("auto_response", autoResponseProp);
            }
            if (!TextUtils.isEmpty(autoResponseMsg)) {
                generalJson.put("auto_response_message", autoResponseMsg);
            }
            json.put("general", generalJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NameValuePair param = new NameValuePair("data", json.toString());
        params.add(param);

        return params;
    }

    /**
     * 组装POST请求参数<br>
     * 
     * @param isOn true:打开dnpush; false:关闭dnpush <br>
     * @return
     */
    public List<NameValuePair> buildDnpushParams(boolean isOn) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        JSONObject json = new JSONObject();
        JSONObject generalJson;
        try {
            generalJson = new JSONObject();
            // Same shape as the login-notify builder, with dnpush_pconline as the only general
            // field.
            generalJson.put("dnpush_pconline", isOn ? 1 : 0);
            json.put("general", generalJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NameValuePair param = new NameValuePair("data", json.toString());
        params.add(param);

        return params;
    }

    /**
     * 组装POST请求参数<br>
     * 
     * @param groupName :组名
     * @param members:组成员（isDisplay为3时带管理员标识，否则为0）
     * @return
     */
    public List<NameValuePair> buildGroupCreateParams(String groupName, List<Contacter> members, int logoStyle,
            int isDisplay, String logoUrl, int mountId, boolean isMeeting, String meetingInfo) {
        // Group fields are plain pairs; members go in "data" and the cloud mount in
        // cloud_library_info, both as JSON text.
        List<NameValuePair> params = new ArrayList<NameValuePair>(6);
        NameValuePair groupNameParam = new NameValuePair("group_name", groupName);
        params.add(groupNameParam);

        // 设置群组logo相关规则
        NameValuePair groupLogoStyleParam = new NameValuePair("name_flag", String
                .valueOf(logoStyle));
        params.add(groupLogoStyleParam);
        NameValuePair groupLogoShowParam = new NameValuePair("is_display", String
                .valueOf(isDisplay));
        params.add(groupLogoShowParam);
        // String.valueOf turns a null logoUrl into the text "null".
        NameValuePair groupLogoUrlParam = new NameValuePair("logo_url", String.valueOf(logoUrl));
        params.add(groupLogoUrlParam);
        // tag_data is added only for a non-null meetingInfo.
        if (meetingInfo != null) {
            NameValuePair groupMeetingParam = new NameValuePair("tag_data", meetingInfo);
            params.add(groupMeetingParam);
        }
        // 设置群组状态，会议群为4，默认为0
        NameValuePair gropStatusParam = new NameValuePair("group_status", isMeeting ? String
                .valueOf(4) : String.valueOf(0));
        params.add(gropStatusParam);

        JSONObject json = new JSONObject();
        JSONArray memberArray = new JSONArray();
        JSONObject memberObject;
        try {
            // members must not be null. Admin flags come from each contact's rank only when
            // isDisplay is 3; for any other value every member is sent with is_admin 0.
            for (Contacter mContacter : members) {
                memberObject = new JSONObject();
                memberObject.put("user_id", mContacter.contacterId);
                memberObject.put("name_pinyin",
                        mContacter.pinyinName == null ? "" : mContacter.pinyinName);
                memberObject.put("is_admin", (isDisplay == 3) ? mContacter.rank : 0);
                memberArray.put(memberObject);
            }
            json.put("member", memberArray);
            NameValuePair memAdd = new NameValuePair("data", json.toString());
            params.add(memAdd);

            JSONObject cloudLibraryJsonObj = new JSONObject();
            // mountId 12 gives cloud_library_info {"mount_id":12}.
            cloudLibraryJsonObj.put("mount_id", mountId);
            NameValuePair cloudLibraryObj = new NameValuePair("cloud_library_info",
                    cloudLibraryJsonObj.toString());
            params.add(cloudLibraryObj);
        } catch (JSONException e) {
            LogUtil.d(tag, "exception", e);
            // Any JSONException discards the whole list, group fields included, and returns null.
            params = null;
        }

        return params;
    }

    /**
     * 组装POST请求参数<br>
     * 
     * @param groupId 组id
     * @param members:组成员
     * @return
     */
    public List<NameValuePair> buildGroupMemberAddParams(int groupId, List<Contacter> members) {
        List<NameValuePair> params = new ArrayList<NameValuePair>(6);
        JSONObject json = new JSONObject();
        JSONArray memberArray = new JSONArray();
        JSONObject memberObject;
        try {
            json.put("group_id", groupId);
            // Null contacts are skipped, and a null or empty list leaves out the member key, so
            // data is just {"group_id":N}. Unlike group creation, is_admin is always the contact's
            // rank here.
            if (members != null && members.size() > 0) {
                for (Contacter mContacter : members) {
                    if (mContacter != null) {
                        memberObject = new JSONObject();
                        memberObject.put("user_id", mContacter.contacterId);
                        String pinyinName = mContacter.pinyinName == null ? "" : mContacter.pinyinName;
                        memberObject.put("name_pinyin", pinyinName);
                        memberObject.put("is_admin", mContacter.rank);
                        memberArray.put(memberObject);
                    }
                }
                json.put("member", memberArray);
            }

            NameValuePair memberAdd = new NameValuePair("data", json.toString());
            params.add(memberAdd);
        } catch (JSONException e) {
            LogUtil.d(tag, "packMemberAdd->exception", e);
            params = null;
        }

        return params;
    }

    /**
     * 组装POST请求参数<br>
     * 
     * @param groupId 组id
     * @param memberIds 要删除的成员列表
     * @param userId 操作者id
     * @return
     */
    public List<NameValuePair> buildGroupMemberDeleteParams(int groupId, List<Integer> memberIds, int userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        JSONObject json = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            // group_id travels as a plain pair here, outside the JSON.
            params.add(new NameValuePair("group_id", String.valueOf(groupId)));
            if (!ListUtil.isEmpty(memberIds)) {
                for (Integer memberId : memberIds) {
                    // Only positive ids are kept: [5, 0, -1, 7] sends member_ids [5,7]. With a
                    // null or empty list data is "{}" and user_id is not sent either.
                    if (memberId > 0) {
                        jsonArray.put(memberId.intValue());
                    }
                }
                json.put("member_ids", jsonArray);
                // user_id is written as a JSON string, not a number.
                json.put("user_id", String.valueOf(userId));
            }

            NameValuePair memberAdd = new NameValuePair("data", json.toString());
            params.add(memberAdd);
        } catch (JSONException e) {
            LogUtil.d(tag, "packGroupNameUpdate->exception", e);
            params = null;
        }

        return params;
    }

    /**
     * 组装POST请求参数<br>
     * 
     * @param groupId
     * @param groupName
     * @return
     */
    public List<NameValuePair> buildGroupNameUpdateParams(int groupId, String groupName) {
        List<NameValuePair> params = new ArrayList<NameValuePair>(6);
        JSONObject json = new JSONObject();

        try {
            // Both fields go inside one JSON "data" pair; a JSONException returns null.
            json.put("group_id", groupId);
            json.put("group_name", groupName);

            NameValuePair memberAdd = new NameValuePair("data", json.toString());
            params.add(memberAdd);
        } catch (JSONException e) {
            LogUtil.d(tag, "packGroupNameUpdate->exception", e);
            params = null;
        }

        return params;
    }

    /**
     * 组装POST请求参数<br>
     * 
     * @param fromUid：发起者id
     * @param toUid：接收者id
     * @param type：会话类型
     * @param beginning：起始时间
     * @param end：结束时间，大于0时生效
     * @param sessionType
     * @param count：收取条目数
     * @param reverse：为1时带上reverse参数
     * @return
     */
    public List<NameValuePair> buildChatHistoryParams(int fromUid, int toUid, int type, long beginning, long end,
            int sessionType, int count, int reverse) {
        List<NameValuePair> params = new ArrayList<NameValuePair>(8);
        params.add(new NameValuePair("from_user_id", String.valueOf(fromUid)));
        params.add(new NameValuePair("to_user_id", String.valueOf(toUid)));
        params.add(new NameValuePair("type", String.valueOf(type)));
        params.add(new NameValuePair("count", String.valueOf(count)));
        params.add(new NameValuePair("start_time", String.valueOf(beginning)));
        // end_time is sent only when positive, and reverse only when it is exactly 1; any other
        // reverse value leaves it out.
        if (end > 0)
            params.add(new NameValuePair("end_time", String.valueOf(end)));
        if (reverse == 1) {
            params.add(new NameValuePair("reverse", String.valueOf(reverse)));
        }
        return params;
    }

    /**
     * 组装POST请求参数<br>
     * 
     * @param query ：搜索关键词
     * @param searchScope :查询范围
     * @param page ：页码
     * @param count :每页数量
     * @return
     */
    public List<NameValuePair> buildSearchParams(String query, SearchScope searchScope, int page, int count) {
        List<NameValuePair> params = new ArrayList<NameValuePair>(8);
        // The returned ArrayList stays mutable, which buildFilteredSearchParams relies on to
        // append its filter pairs.
        params.add(new NameValuePair("query", query));
        // The scope values are sent as one JSON array string.
        JSONArray scopeArray = StringUtil2.toJSONArray(searchScope.getScopeValues());
        params.add(new NameValuePair("scope", scopeArray.toString()));
        // page and count are left out when zero or negative, and customer_code when no user is
        // logged in.
        if (page > 0)
            params.add(new NameValuePair("page", String.valueOf(page)));
        if (count > 0)
            params.add(new NameValuePair("count", String.valueOf(count)));
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        if (user != null) {
            params.add(new NameValuePair("customer_code", user.customCode));
        }
        // category is the same fixed list for every search built here.
        params.add(new NameValuePair("category", "task,form,bbs"));

        return params;
    }

    /**
     * 带过滤条件的搜索参数: buildSearchParams的参数加上filter_type与filter_value
     */
    public List<NameValuePair> buildFilteredSearchParams(String query, SearchScope searchScope, int page, int count,
            int filterType, int filterValue) {
        List<NameValuePair> params = buildSearchParams(query, searchScope, page, count);
        // The filter pairs are appended after category, so they come last in the list.
        params.add(new NameValuePair("filter_type", String.valueOf(filterType)));
        params.add(new NameValuePair("filter_value", String.valueOf(filterValue)));
        return params;
    }

    /**
     * Builds search parameters narrowed to one conversation: to_user_id is sent only when positive
     * and group_type only when sessionType is zero or more, and unlike buildSearchParams no
     * category pair is added.
     */
    public List<NameValuePair> buildSearchByGroupParams(String query, SearchScope searchScope, int page, int count,
            int toUid, int sessionType) {
        List<NameValuePair> params = new ArrayList<NameValuePair>(8);
        params.add(new NameValuePair("query", query));
        JSONArray scopeArray = StringUtil2.toJSONArray(searchScope.getScopeValues());
        params.add(new NameValuePair("scope", scopeArray.toString()));
        if (toUid > 0) {
            params.add(new NameValuePair("to_user_id", String.valueOf(toUid)));
        }
        if (sessionType >= 0) {
            params.add(new NameValuePair("group_type", String.valueOf(sessionType)));
        }

        if (page > 0)
            params.add(new NameValuePair("page", String.valueOf(page)));
        if (count > 0)
            params.add(new NameValuePair("count", String.valueOf(count)));
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        if (user != null) {
            params.add(new NameValuePair("customer_code", user.customCode));
        }

        return params;
    }

    /**
     * 组装POST请求参数<br>
     * 
     * @param groupId 要加入讨论组的id
     * @param fileId 要加入的文件id，小于0时不传
     * @param contentType 内容类型
     * @param content 讨论内容
     * @param title 标题
     * @return
     */
    public List<NameValuePair> buildSubmitCommentParams(int groupId, long fileId, int contentType, String content,
                                                        String title) {
        List<NameValuePair> params = new ArrayList<NameValuePair>(0);
        params.add(new NameValuePair("group_id", String.valueOf(groupId)));
        JSONObject json = new JSONObject();

        try {
            // A fileId of 0 is still sent; only negative ids are left out. file_id and
            // content_type go in as strings.
            if (fileId >= 0) {
                json.put("file_id", String.valueOf(fileId));
            }
            json.put("content_type", String.valueOf(contentType));
            json.put("content", StringUtil2.escape(content));
            // Needs a logged-in user for user_name; to_user_id is always 0.
            json.put("user_name", MyApplication.getInstance().getCurrentUser().name);
            json.put("to_user_id", 0);
            json.put("title", title);
            NameValuePair memberAdd = new NameValuePair("data", json.toString());
            params.add(memberAdd);
        } catch (JSONException e) {
            LogUtil.d(tag, "packSubmitCommentParam->exception", e);
            // group_id was already added, but the whole list is discarded and null returned.
            params = null;
        }

        return params;
    }

    /**
     * 组装POST请求参数<br>
     * 
     * @param url
     * @param content
     * @param phoneNumbers
     * @return
     */
    public List<NameValuePair> buildFeedbackParams(String url, String content, String phoneNumbers) {
        List<NameValuePair> params = new ArrayList<NameValuePair>(3);
        // Needs a logged-in user; user_id and user_account are read from that user.
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", user.contacterId);
            json.put("user_account", user.nickName);
            json.put("log_url", url);
            json.put("desc", content);
            // phone is sent only for a non-empty string; device_type is always 2 and bug_version
            // comes from the app_version string resource.
            if (!TextUtils.isEmpty(phoneNumbers)) {
                json.put("phone", phoneNumbers);
            }
            json.put("device_type", 2);
            json.put("bug_version", MyApplication.getInstance().getString(R.string.app_version));
            NameValuePair memberAdd = new NameValuePair("data", json.toString());
            params.add(memberAdd);
        } catch (JSONException e) {
            LogUtil.d(tag, "packGroupNameUpdate->exception", e);
            params = null;
        }

        return params;
    }

    /**
     * 组装POST请求参数<br>
     * 
     * @param groupId
     * @param operation
     * @param documentInfo
     * @param needSendMsg
     * @return
     * @throws JSONException
     */
    public List<NameValuePair> buildDocumentShareParams(int groupId, int operation, DocumentInfo documentInfo,
                                                        int needSendMsg) throws JSONException {
        // Unlike most builders here, a JSONException propagates to the caller instead of yielding
        // null.
        List<NameValuePair> params = new ArrayList<NameValuePair>(6);
        params.add(new NameValuePair("group_id", String.valueOf(groupId)));
        // content_type is a plain pair only for FS documents, while detail_type carries the same
        // value inside the JSON for every cloud type.
        if (documentInfo.cloudType == CloudType.FS.getValue()) {
            params.add(new NameValuePair("content_type", String
                    .valueOf(documentInfo.contentType)));
        }
        params.add(new NameValuePair("operation", String.valueOf(operation)));
        params.add(new NameValuePair("need_send_msg", String.valueOf((needSendMsg))));
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("group_id", groupId);
        jsonParam.put("user_id", documentInfo.uploadUserId);
        jsonParam.put("user_name", documentInfo.uploadUserName);
        jsonParam.put("file_url", documentInfo.url);
        jsonParam.put("title", documentInfo.title);
        jsonParam.put("format", documentInfo.format);
        jsonParam.put("total_lines", documentInfo.lines);
        jsonParam.put("thumbnail", documentInfo.contentThumb);
        jsonParam.put("description", documentInfo.description);
        jsonParam.put("size", documentInfo.size);
        jsonParam.put("cloud_type", documentInfo.cloudType);
        jsonParam.put("detail_type",documentInfo.contentType);
        jsonParam.put("detail_content", documentInfo.detailContent);
        // hash_code and mount_id are read out of the detailContent JSON text by its "hash" and
        // "mount_id" keys.
        jsonParam.put("hash_code", JSONUtil.getStringValue(documentInfo.detailContent, "hash"));
        jsonParam.put("mount_id", JSONUtil.getStringValue(documentInfo.detailContent, "mount_id"));
        params.add(new NameValuePair("data", jsonParam.toString()));
        return params;
    }

    /**
     * 组装POST请求参数<br>
     * 
     * @param toUid
     * @param opType
     * @param documentInfo
     * @return
     * @throws JSONException
     */
    public List<NameValuePair> buildDocumentInfoParams(int toUid, int opType, DocumentInfo documentInfo)
            throws JSONException {
        List<NameValuePair> params = new ArrayList<NameValuePair>(3);
        params.add(new NameValuePair("to_user_id", String.valueOf(toUid)));
        params.add(new NameValuePair("op_type", String.valueOf((opType))));
        JSONObject jsonParam = new JSONObject();
        // Field names differ from the share builder (doc_name, down_url, doc_id); mount_id is sent
        // as a string and detail_type comes from getDocType().
        jsonParam.put("doc_name", documentInfo.title);
        jsonParam.put("down_url", documentInfo.url);
        jsonParam.put("size", documentInfo.size);
        jsonParam.put("doc_id", documentInfo.id);
        jsonParam.put("format", documentInfo.format);
        jsonParam.put("file_counts", documentInfo.fileCounts);
        jsonParam.put("is_dir", documentInfo.isDir);
        jsonParam.put("cloud_type", documentInfo.cloudType);
        jsonParam.put("hash_code", documentInfo.hash);
        jsonParam.put("mount_id", "" + documentInfo.mountId);
        jsonParam.put("detail_type", documentInfo.getDocType());
        jsonParam.put("detail_content", documentInfo.detailContent);
        params.add(new NameValuePair("data", jsonParam.toString()));
        return params;
    }
    
    /**
     * 云文件信息接口请求参数组装
     * @param fileId 文件id，不大于0时改用云文件信息
     * @param mountId 文件所在云盘id
     * @param hashCode 文件hash值
     * @param groupId 群文件的群id
     * @return
     */
    public List<NameValuePair> buildFileInfoParams(long fileId, int mountId, String hashCode, int groupId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // A positive fileId sends only file_id; zero or below switches to cloud_file_info. fileId
        // 0, mountId 3, hash "h" and groupId 0 give the escaped form of
        // {"mount_id":3,"hash_code":"h"}.
        if (fileId > 0) {
            params.add(new NameValuePair("file_id", String.valueOf(fileId)));
        } else {
            try {
                JSONObject mcloudFileJson = new JSONObject();
                mcloudFileJson.put("mount_id", mountId);
                mcloudFileJson.put("hash_code", hashCode);
                if (groupId > 0) {
                    mcloudFileJson.put("group_id", groupId);
                }
                params.add(new NameValuePair("cloud_file_info", StringUtil2.escape(mcloudFileJson.toString())));
            } catch (JSONException e) {
                LogUtil.e(tag, "packFileInfoParams->exception: %s", e.getMessage());
                // Only the cloud branch can fail, and then null is returned.
                params = null;
            }
        }

        return params;
    }

    /**
     * 文件key请求参数组装<br>
     *      a：操作类型 <br>
     *      u：user_id <br>
     *      k：key <br>
     *      fid：file_id <br>
     */
    public List<NameValuePair> buildFileKeyParams(int type, long user_id, String key, String fid) {
        List<NameValuePair> params = new ArrayList<NameValuePair>(6);
        // Each value goes through String.valueOf, so a null key or fid is sent as the text "null".
        params.add(new NameValuePair("a", String.valueOf(type)));
        params.add(new NameValuePair("u", String.valueOf(user_id)));
        params.add(new NameValuePair("k", String.valueOf(key)));
        params.add(new NameValuePair("fid", String.valueOf(fid)));
        return params;
    }

    /**
     * 获取OA消息状态请求参数组装<br>
     * 
     * @param sessionId
     * @param userId
     * @param conferences
     * @return
     */
    public List<NameValuePair> buildOaMsgStatusParams(String sessionId, int userId, JSONArray conferences) {
        // Returns null before building anything when the array is null or empty, so callers must
        // check for null.
        if (conferences == null || conferences.length() <= 0) {
            LogUtil.d(tag, "packReqOaMsgStatusParam->invalid params of conversations empty");
            return null;
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>(3);
        params.add(new NameValuePair("session_id", sessionId));
        params.add(new NameValuePair("user_id", userId + ""));
        params.add(new NameValuePair("data", conferences.toString()));

        return params;
    }

    /**
     * 更新OA消息状态请求参数组装<br>
     * 
     * @param sessionId
     * @param userId
     * @param conferences
     * @return
     */
    public List<NameValuePair> buildOaMsgStatusUpdateParams(String sessionId, int userId, JSONArray conferences) {
        // Same check and same three pairs as the status query builder; only the log text differs.
        if (conferences == null || conferences.length() <= 0) {
            LogUtil.d(tag, "packUpdateOaMsgStatusParam->invalid params of conversations empty");
            return null;
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>(3);
        params.add(new NameValuePair("session_id", sessionId));
        params.add(new NameValuePair("user_id", userId + ""));
        params.add(new NameValuePair("data", conferences.toString()));

        return params;
    }

    /** 登录请求参数**/
    public List<NameValuePair> buildTokenLoginParams(String username, String pwd, String grantType, int siteId, boolean isEnencrypt) {
        // Plain pairs only, without the client_info block of the other login builder; encrypt is
        // added only when the flag is set.
        List<NameValuePair> mParam = new ArrayList<NameValuePair>();
        mParam.add(new NameValuePair("user_account", username));
        mParam.add(new NameValuePair("password", pwd));
        mParam.add(new NameValuePair("site_id", String.valueOf(siteId)));
        mParam.add(new NameValuePair("grant_type", grantType));
        if (isEnencrypt) {
            mParam.add(new NameValuePair("encrypt", "1"));
        }

        return mParam;
    }
    
    /**
     * 目标id请求参数组装<br>
     * 
     * @param targetId
     * @return
     * @throws JSONException 
     */
    public List<NameValuePair> buildTargetParams(int targetId) throws JSONException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The id is sent as a decimal string.
        params.add(new NameValuePair("target_id", "" + targetId));

        return params;
    }
    
    
    /**
     * Returns a JSON body rather than a pair list; client_id and mac are left out when empty,
     * category is always "qrcode", and a JSONException leaves the object holding whatever was put
     * before it.
     */
    public JSONObject buildQrCodeJson(String customerCode, int profileId, int siteId, int clientType,
            String clientId, String wifiMac, String productName) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("customer_code", customerCode);
            jsonBody.put("profile_id", profileId);
            jsonBody.put("site_id", siteId);
            jsonBody.put("client_type", clientType);
            if (!StringUtil2.isEmpty(clientId)) {
                jsonBody.put("client_id", clientId);
            }
            if (!StringUtil2.isEmpty(wifiMac)) {
                jsonBody.put("mac", wifiMac);
            }
            jsonBody.put("product_name", productName);
            String category = "qrcode";
            jsonBody.put("category", category);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonBody;
    }
    /**
     * Map 转成 JSONObject
     * @param map
     * @return
     * @throws JSONException
     */
      public static JSONObject mapToJson(Map<String, Object> map) throws JSONException {  
          // Copies entries in the map's iteration order; org.json's put drops a key whose value is
          // null, and a non-finite Double makes put throw, which propagates to the caller.
          Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();  
          JSONObject jsonObj = new JSONObject();    
          while (it.hasNext()) {
              Map.Entry<String, Object> entry = it.next();  
              jsonObj.put(entry.getKey(), entry.getValue());  
          }    
          return jsonObj;
     }  
}
