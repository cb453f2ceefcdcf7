/*
 * Turns app data into the parameters of REST requests, in two shapes. Form-style calls get lists
 * of name/value pairs, where structured content usually travels as JSON text in a single "data"
 * pair. Conference calls get JSONObject bodies. Each method builds a fresh result from its
 * arguments plus app-wide state: chiefly the current user and session from MyApplication, and the
 * stored answer-policy settings from the settings DAO, so several methods need a logged-in user
 * first. Most form builders that catch JSONException log it and return null, while most JSONObject
 * builders declare the exception and leave it to the caller.
 */
package com.sellelor.uc.rest;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.search.SearchScope;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.db.SettingsDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.conf.ConfCallOutPart;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferencePart;
import com.sellelor.uc.biz.conf.MeetingConfPart;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.CustomTag;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.biz.settings.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class keeps no mutable fields, so one instance can be reused for any number of requests.
 * Each result is a new list or object that the caller owns.
 */
public class RequestPacker {
    /**
     * Log tag for the errors and warnings written here; it holds the simple class name.
     */
    final String TAG = RequestPacker.class.getSimpleName();

    /**
     * Combines the account credentials with a client_info JSON blob describing the device: phone
     * number, IMEI, client id and app version, read through DeviceUtil2 from the application
     * context. Returns null when the blob cannot be built, so callers must check for null before
     * sending.
     */
    public List<NameValuePair> packLoginRequestParam(String phoneAccount, String password, String siteUrl) {

        List<NameValuePair> reqParams = new ArrayList<NameValuePair>();

        // client_type is always the string "2"; the same number is sent as device_type in
        // packUploadLogParam.
        reqParams.add(new BasicNameValuePair("client_type", String.valueOf(2)));
        reqParams.add(new BasicNameValuePair("user_account", phoneAccount));
        reqParams.add(new BasicNameValuePair("password", password));
        reqParams.add(new BasicNameValuePair("site_url", siteUrl));

        Context context = MyApplication.getInstance();
        JSONObject clientInfo = new JSONObject();
        try {
            // The chained puts run left to right, so a failure in any of them skips the
            // client_info pair and falls to the catch. A null phone number or IMEI makes org.json
            // drop that key instead of failing.
            clientInfo.put("mobile_number", DeviceUtil2.getPhoneNumber(context)).put("pin_number", DeviceUtil2.getIMEI(context)).put("client_id", DeviceUtil2.getClientId()).put("version", DeviceUtil2.getClientVersionName());
            reqParams.add(new BasicNameValuePair("client_info", clientInfo.toString()));
        } catch (JSONException e) {
            LogUtil.e(TAG, "packLoginRequestParam->json exception: %s", e.getMessage());
            // Discarding the pairs already added means a login request is never built without
            // client info.
            reqParams = null;
        }

        return reqParams;
    }

    /**
     * Serialises each custom tag into one JSON object with its id, name, value, type and scope,
     * and sends the array as the single "data" pair. An empty collection yields "[]"; a null
     * collection throws NullPointerException, which the catch does not handle.
     */
    public List<NameValuePair> packCompleteInfoParam(Collection<CustomTag> data) {

        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(6);

        JSONArray array = new JSONArray();
        try {
            for (CustomTag tag : data) {
                JSONObject item = new JSONObject();
                item.put("tag_id", tag.tagId);
                item.put("tag_name", tag.tagName);
                item.put("tag_value", tag.tagValue);
                item.put("tag_type", tag.tagType);
                item.put("tag_scope", tag.tagScope);

                array.put(item);
            }
        } catch (JSONException e) {
            // After a JSONException the array keeps the tags added before the failing one, and
            // that partial array is still sent below; unlike most builders here this method never
            // returns null.
            LogUtil.e(TAG, "packCompleteInfoParam->exception:", e);
        }

        reqParams.add(new BasicNameValuePair("data", array.toString()));

        return reqParams;
    }

    /**
     * The "email" pair carries the phoneAccount argument. The mobile number is spliced straight
     * into the JSON text, so mobilePhone "12345" gives data {"mobile":"12345"}.
     */
    public List<NameValuePair> packUpdUserInfoParam(String phoneAccount, String mobilePhone) {

        List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
        reqParams.add(new BasicNameValuePair("email", phoneAccount));
        String Json = "{\"mobile\":\"" + mobilePhone + "\"}";
        reqParams.add(new BasicNameValuePair("data", Json));

        return reqParams;
    }

    /**
     * Reads the logged-in account from MyApplication, so a current user must exist. The avatar
     * string is spliced into the JSON text as is, e.g. "a.png" gives {"avatar":"a.png"}.
     */
    public List<NameValuePair> packUpdAvatarParam(String avatar) {
        String user = MyApplication.getInstance().getCurrentUser().account;
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
        reqParams.add(new BasicNameValuePair("email", user));
        String Json = "{\"avatar\":\"" + avatar + "\"}";
        reqParams.add(new BasicNameValuePair("data", Json));

        return reqParams;
    }

    /**
     * Generic single-field profile update for the logged-in user. String.valueOf turns a null key
     * or value into the text "null" before quoting, so key "sign" with value null gives data
     * {"sign":"null"}.
     */
    public List<NameValuePair> packUserUpdateParam(String key, String value) {
        String userAccount = MyApplication.getInstance().getCurrentUser().account;
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
        reqParams.add(new BasicNameValuePair("email", userAccount));
        // quote() escapes the key and value so they cannot break the JSON structure
        String Json = new StringBuilder("{").append(JSONObject.quote(String.valueOf(key))).append(":")
            .append(JSONObject.quote(String.valueOf(value))).append("}").toString();
        reqParams.add(new BasicNameValuePair("data", Json));

        return reqParams;
    }

    /**
     * Builds the nested object by hand. allow true gives {"conf":{"allow_join_invite":"1"}} and
     * false gives "0", always as a quoted string rather than a number.
     */
    public List<NameValuePair> packUpdCallRequestParam(boolean allow) {
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>();

        String callJson = new StringBuilder()
            .append("{").append("\"").append("conf").append("\":")
            .append("{").append("\"").append("allow_join_invite").append("\":")
            .append("\"").append(allow ? "1" : "0").append("\"").append("}")
            .append("}")
            .toString();

        reqParams.add(new BasicNameValuePair("data", callJson));

        return reqParams;
    }

    /**
     * Same nested layout as packUpdCallRequestParam, with the int written inside quotes, so value
     * 2 yields {"conf":{"attend_join_voice":"2"}}.
     */
    public List<NameValuePair> packUpdJoinVoiceParam(int value) {
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>();

        String callJson = new StringBuilder()
            .append("{").append("\"").append("conf").append("\":")
            .append("{").append("\"").append("attend_join_voice").append("\":")
            .append("\"").append(value).append("\"").append("}")
            .append("}")
            .toString();

        reqParams.add(new BasicNameValuePair("data", callJson));
        return reqParams;
    }

    /**
     * Sets attend_leave_voice; value 0 yields {"conf":{"attend_leave_voice":"0"}}.
     */
    public List<NameValuePair> packUpdLeaveVoiceParam(int value) {
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>();

        String callJson = new StringBuilder()
            .append("{").append("\"").append("conf").append("\":")
            .append("{").append("\"").append("attend_leave_voice").append("\":")
            .append("\"").append(value).append("\"").append("}")
            .append("}")
            .toString();

        reqParams.add(new BasicNameValuePair("data", callJson));

        return reqParams;
    }

    /**
     * Sets host_join_voice with the value as a quoted string, e.g. 1 gives
     * {"conf":{"host_join_voice":"1"}}.
     */
    public List<NameValuePair> packUpdOwerVoiceParam(int value) {
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>();

        String callJson = new StringBuilder()
            .append("{").append("\"").append("conf").append("\":")
            .append("{").append("\"").append("host_join_voice").append("\":")
            .append("\"").append(value).append("\"").append("}")
            .append("}")
            .toString();

        reqParams.add(new BasicNameValuePair("data", callJson));

        return reqParams;
    }

    /**
     * Sets host_leave_voice, whose JSON name is fixed in the built string; value 3 yields
     * {"conf":{"host_leave_voice":"3"}}.
     */
    public List<NameValuePair> packUpdOwerLeaveVoiceParam(String key, int value) {
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>();

        String callJson = new StringBuilder()
            .append("{").append("\"").append("conf").append("\":")
            .append("{").append("\"").append("host_leave_voice").append("\":")
            .append("\"").append(value).append("\"").append("}")
            .append("}")
            .toString();

        reqParams.add(new BasicNameValuePair("data", callJson));
        return reqParams;
    }

    /**
     * Updates one answer-policy field while resending every other field from stored settings, so
     * the server receives the whole policy in one object. The changed field comes first with the
     * new value, followed by comma-led fragments for the remaining fields, each read from
     * SettingsDAO. The branch chosen by key leaves out the fragment for that same key, which keeps
     * the object free of duplicate names.
     */
    public List<NameValuePair> packUpdSettingRequestParam(String key, String value) {
        String online;
        String offline;
        String away;
        String busy;
        String talking;
        String access;
        String startEnable;
        SettingsDAO settingsDAO = AppFactory.getSettingsDAO();

        // access is inverted relative to the stored flag: a true access-type value is sent as "0"
        // and false as "1". is_open follows callfor_switch directly, true giving "1".
        access = (settingsDAO.getAccessTypeValue("access_type")) ? "0" : "1";
        startEnable = (settingsDAO.getBooleanValue("callfor_switch")) ? "1" : "0";
        // A missing stored number becomes an empty string, so the field is still sent as "" rather
        // than being dropped from the policy.
        online = (settingsDAO.getNumValue("callfor_online_number") == null) ? "" :
            settingsDAO.getNumValue("callfor_online_number");
        away = (settingsDAO.getNumValue("callfor_away_number") == null) ? "" :
            settingsDAO.getNumValue("callfor_away_number");
        // The stored talking number is sent under the JSON name "calling", which is also the key
        // value that selects the branch leaving that fragment out.
        talking = (settingsDAO.getNumValue("callfor_talking_number") == null) ? "" :
            settingsDAO.getNumValue("callfor_talking_number");
        busy = (settingsDAO.getNumValue("callfor_busy_number") == null) ? "" :
            settingsDAO.getNumValue("callfor_busy_number");
        offline = (settingsDAO.getNumValue("callfor_offline_number") == null) ? "" :
            settingsDAO.getNumValue("callfor_offline_number");

        // Each fragment starts with a comma because it is appended after the leading key/value
        // pair built in jsonVal. None of them can open an object on its own.
        String jsonOByParam = new StringBuilder()
            .append(",").append("\"").append("access_type").append("\":")
            .append("\"").append(access).append("\"").toString();
        String jsonIsOpen = new StringBuilder()
            .append(",").append("\"").append("is_open").append("\":")
            .append("\"").append(startEnable).append("\"").toString();
        String jsonOnBy = new StringBuilder()
            .append(",").append("\"").append("online").append("\":")
            .append("\"").append(online).append("\"").toString();
        String jsonOffBy = new StringBuilder()
            .append(",").append("\"").append("offline").append("\":")
            .append("\"").append(offline).append("\"").toString();
        String jsonAway = new StringBuilder()
            .append(",").append("\"").append("away").append("\":")
            .append("\"").append(away).append("\"").toString();
        String jsonTalking = new StringBuilder()
            .append(",").append("\"").append("calling").append("\":")
            .append("\"").append(talking).append("\"").toString();
        String jsonBusy = new StringBuilder()
            .append(",").append("\"").append("busy").append("\":")
            .append("\"").append(busy).append("\"").toString();
        String jsonParam;
        // Example for key "online" and value "100": the result reads
        // {"answer_policy":{"online":"100","is_open":…,"offline":…,"away":…,"calling":…,"busy":…,"access_type":…}},
        // with each remaining value taken from stored settings.
        if ("online".equals(key)) {
            jsonParam = new StringBuilder()
                .append(jsonIsOpen).append(jsonOffBy).append(jsonAway)
                .append(jsonTalking).append(jsonBusy)
                .append(jsonOByParam).toString();
        } else if ("offline".equals(key)) {
            jsonParam = new StringBuilder()
                .append(jsonIsOpen).append(jsonAway).append(jsonTalking)
                .append(jsonBusy).append(jsonOnBy)
                .append(jsonOByParam).toString();
        } else if ("away".equals(key)) {
            jsonParam = new StringBuilder()
                .append(jsonIsOpen).append(jsonOffBy).append(jsonOnBy)
                .append(jsonTalking).append(jsonBusy)
                .append(jsonOByParam).toString();
        } else if ("busy".equals(key)) {
            jsonParam = new StringBuilder()
                .append(jsonIsOpen).append(jsonOffBy).append(jsonAway)
                .append(jsonTalking).append(jsonOnBy)
                .append(jsonOByParam).toString();
        } else if ("calling".equals(key)) {
            jsonParam = new StringBuilder()
                .append(jsonIsOpen).append(jsonOffBy).append(jsonAway)
                .append(jsonOnBy).append(jsonBusy)
                .append(jsonOByParam).toString();
        } else if ("is_open".equals(key)) {
            // For "is_open" the status numbers follow in a different order. Key order in the JSON
            // text does not change the object's contents.
            jsonParam = new StringBuilder()
                .append(jsonOffBy).append(jsonAway).append(jsonOnBy)
                .append(jsonBusy).append(jsonTalking)
                .append(jsonOByParam).toString();
        } else {
            // Any other key, for example "access_type", gets all six status fragments and no
            // access_type fragment, so the passed key and value supply that field instead.
            jsonParam = new StringBuilder()
                .append(jsonIsOpen).append(jsonOffBy).append(jsonAway)
                .append(jsonOnBy).append(jsonBusy)
                .append(jsonTalking).toString();
        }
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
        // The key and value are inserted verbatim between quotes, and jsonParam is appended before
        // the two closing braces.
        String jsonVal = new StringBuilder()
            .append("{").append("\"").append("answer_policy").append("\":")
            .append("{").append("\"").append(key).append("\":")
            .append("\"").append(value).append("\"")
            .append(jsonParam)
            .append("}")
            .append("}")
            .toString();
        // The whole policy rides in this single data pair; no other form fields are sent.
        reqParams.add(new BasicNameValuePair("data", jsonVal));
        return reqParams;
    }

    /**
     * Sends only is_open, unlike packUpdSettingRequestParam, which resends the whole policy. allow
     * false yields {"answer_policy":{"is_open":"0"}}.
     */
    public List<NameValuePair> packUpdAllowParam(boolean allow) {
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>();

        String callJson = new StringBuilder()
            .append("{").append("\"").append("answer_policy").append("\":")
            .append("{").append("\"").append("is_open").append("\":")
            .append("\"").append(allow ? "1" : "0").append("\"").append("}")
            .append("}")
            .toString();

        reqParams.add(new BasicNameValuePair("data", callJson));

        return reqParams;
    }

    /**
     * The group name and display flags go as separate pairs, while members go in data as
     * {"member":[{"user_id":…,"name_pinyin":…}]}. A missing pinyin name is sent as "", and a
     * JSONException discards the whole list by returning null. A null members list throws
     * NullPointerException, which the catch does not handle.
     */
    public List<NameValuePair> packCreateGroupParam(String groupName, List<Contacter> members, int nameFlag, int isDisplay, int logoLevel) {
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(6);
        reqParams.add(new BasicNameValuePair("group_name", groupName));
        reqParams.add(new BasicNameValuePair("name_flag", String.valueOf(nameFlag)));
        reqParams.add(new BasicNameValuePair("is_display", String.valueOf(isDisplay)));
        reqParams.add(new BasicNameValuePair("logo_level", String.valueOf(logoLevel)));
        JSONObject data = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (Contacter member : members) {
                array.put(new JSONObject().put("user_id", member.contacterId).put("name_pinyin", member.pinyinName != null ? member.pinyinName : ""));
            }
            data.put("member", array);
            reqParams.add(new BasicNameValuePair("data", data.toString()));
        } catch (JSONException e) {
            LogUtil.e(TAG, "exception", e);
            reqParams = null;
        }
        return reqParams;
    }

    /**
     * Unlike packCreateGroupParam, the group id travels inside data.
     */
    public List<NameValuePair> packGroupMemberAddParam(int grpId, List<Contacter> data) {
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(6);

        JSONObject query = new JSONObject();
        try {
            query.put("group_id", grpId);

            // A null or empty list omits the "member" key, giving data such as {"group_id":7};
            // null entries inside the list are skipped.
            if (data != null && data.size() > 0) {
                JSONArray array = new JSONArray();
                for (Contacter item : data) {
                    if (item != null) {
                        array.put(new JSONObject().put("user_id", item.contacterId).put("name_pinyin", item.pinyinName != null ? item.pinyinName : ""));
                    }
                }

                query.put("member", array);
            }

            reqParams.add(new BasicNameValuePair("data", query.toString()));
        } catch (JSONException e) {
            LogUtil.e(TAG, "packMemberAdd->exception", e);
            reqParams = null;
        }
        return reqParams;
    }

    /**
     * group_id goes as its own pair and the member ids go in data. Ids of zero or less are
     * dropped, so members [5, 0, 7] with userID 3 give {"member_ids":[5,7],"user_id":"3"}, where
     * user_id is a string, not a number.
     */
    public List<NameValuePair> packDeleteMembersParam(int grpId, List<Integer> members, int userID) {
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
        JSONObject query = new JSONObject();
        try {
            reqParams.add(new BasicNameValuePair("group_id", String.valueOf(grpId)));
            // With a null or empty list neither key is written, and data is sent as "{}".
            if (!VerifyUtil.isNullOrEmpty(members)) {
                JSONArray array = new JSONArray();
                for (Integer id : members) {
                    if (id > 0) {
                        array.put(id.intValue());
                    }
                }
                query.put("member_ids", array);
                query.put("user_id", String.valueOf(userID));
            }
            reqParams.add(new BasicNameValuePair("data", query.toString()));
        } catch (JSONException e) {
            LogUtil.e(TAG, "packGroupNameUpdate->exception", e);
            reqParams = null;
        }
        return reqParams;
    }

    /**
     * A null groupName makes org.json drop the group_name key instead of storing null, so data
     * then holds only group_id.
     */
    public List<NameValuePair> packGroupNameUpdateParam(int grpId, String groupName) {

        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(6);

        JSONObject query = new JSONObject();
        try {
            query.put("group_id", grpId);
            query.put("group_name", groupName);

            reqParams.add(new BasicNameValuePair("data", query.toString()));
        } catch (JSONException e) {
            LogUtil.e(TAG, "packGroupNameUpdate->exception", e);
            reqParams = null;
        }
        return reqParams;
    }

    /**
     * Sends conversation, count, start_time and an optional end_time. end_time is written only
     * when endTime is above zero, so passing 0 or a negative value leaves it out.
     */
    public List<NameValuePair> packRequestMsgListParam(int conv, long fromTime, long endTime, int fromID, int count) {

        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(8);

        reqParams.add(new BasicNameValuePair("conversation", String.valueOf(conv)));
        reqParams.add(new BasicNameValuePair("count", String.valueOf(count)));
        reqParams.add(new BasicNameValuePair("start_time", String.valueOf(fromTime)));
        if (endTime > 0) {
            reqParams.add(new BasicNameValuePair("end_time", String.valueOf(endTime)));
        }

        return reqParams;
    }

    /**
     * Returns null, not an empty list, when there is nothing to ask for, so callers must handle
     * null. Each entry becomes {"conversation":key,"count":value}. SparseIntArray keeps its keys
     * sorted, so {10→20, 3→5} becomes
     * [{"conversation":3,"count":5},{"conversation":10,"count":20}].
     */
    public List<NameValuePair> packReqLatestMsgListParam(SparseIntArray data) {
        if (data == null || data.size() <= 0) {
            LogUtil.w(TAG, "packReqLatestMsgListParam->invalid params of conversations empty");
            return null;
        }

        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(4);

        int count = data.size();
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < count; i++) {
                JSONObject item = new JSONObject();
                item.put("conversation", data.keyAt(i));
                item.put("count", data.valueAt(i));

                array.put(item);
            }

            reqParams.add(new BasicNameValuePair("data", array.toString()));
        } catch (JSONException e) {
            LogUtil.e(TAG, "packReqLatestMsgListParams->json exception: %s", e.getMessage());
            return null;
        }

        return reqParams;
    }

    /**
     * Same paging rules as packRequestMsgListParam, but the conversation is addressed by both user
     * ids and conv is sent under the name "type".
     */
    public List<NameValuePair> packRequestMsgListByIdParam(int from, int to, int conv, long fromTime, long endTime, int fromID, int count) {

        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(8);

        reqParams.add(new BasicNameValuePair("from_user_id", String.valueOf(from)));
        reqParams.add(new BasicNameValuePair("to_user_id", String.valueOf(to)));
        reqParams.add(new BasicNameValuePair("type", String.valueOf(conv)));
        reqParams.add(new BasicNameValuePair("count", String.valueOf(count)));
        reqParams.add(new BasicNameValuePair("start_time", String.valueOf(fromTime)));
        if (endTime > 0) {
            reqParams.add(new BasicNameValuePair("end_time", String.valueOf(endTime)));
        }

        return reqParams;
    }

    /**
     * Each field is optional and checked on its own: page is sent from 0 upward, count only when
     * positive, and last_contact_time from 0 upward. Passing -1, 0, -1 therefore returns an empty
     * list.
     */
    public List<NameValuePair> packContacterListParam(int page, int count, long lastRequestTime) {

        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(8);

        if (page >= 0) {
            reqParams.add(new BasicNameValuePair("page", String.valueOf(page)));
        }
        if (count > 0) {
            reqParams.add(new BasicNameValuePair("count", String.valueOf(count)));
        }
        if (lastRequestTime >= 0) {
            reqParams.add(new BasicNameValuePair("last_contact_time", String.valueOf(lastRequestTime)));
        }

        return reqParams;
    }

    /**
     * Unlike packContacterListParam, page is sent only when above zero. The scope's int values
     * become a JSON array string via StringUtil, and scope must be non-null.
     */
    public List<NameValuePair> packSearchParam(String keyword, SearchScope scope, int page, int count) {

        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(8);

        reqParams.add(new BasicNameValuePair("query", keyword));

        JSONArray scopeArray = StringUtil.parseIntArrayToJsonArray(scope.getScopeValues());
        reqParams.add(new BasicNameValuePair("scope", scopeArray.toString()));

        if (page > 0) {
            reqParams.add(new BasicNameValuePair("page", String.valueOf(page)));
        }
        if (count > 0) {
            reqParams.add(new BasicNameValuePair("count", String.valueOf(count)));

        }

        // customer_code is added only when a user is logged in; otherwise the request goes without
        // it.
        UserInfo userInfo = MyApplication.getInstance().getCurrentUser();
        if (userInfo != null) {
            reqParams.add(new BasicNameValuePair("customer_code", userInfo.customCode));
        }

        return reqParams;
    }

    /**
     * file_id is included for ids from 0 upward and omitted for negative ids. The comment text is
     * URL-encoded by StringUtil before it goes into JSON, and to_user_id is always 0.
     */
    public List<NameValuePair> packSubmitCommentParam(int grpId, long fileID, int commentType, String content) {

        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(0);

        reqParams.add(new BasicNameValuePair("group_id", String.valueOf(grpId)));

        JSONObject data = new JSONObject();
        try {

            if (fileID >= 0) {
                data.put("file_id", String.valueOf(fileID));
            }

            data.put("content_type", String.valueOf(commentType));
            data.put("content", StringUtil.urlEncode(content));
            // The current user is read without a null check, so calling this with no logged-in
            // user throws NullPointerException, which the catch does not handle.
            data.put("user_name", MyApplication.getInstance().getCurrentUser().name);
            data.put("to_user_id", 0);


            reqParams.add(new BasicNameValuePair("data", data.toString()));
        } catch (JSONException e) {
            LogUtil.e(TAG, "packSubmitCommentParam->exception", e);
            reqParams = null;
        }
        return reqParams;
    }

    /**
     * Keeps only positive ids, then URL-encodes the JSON array text, so {4, -1, 9} becomes "[4,9]"
     * and is sent as %5B4%2C9%5D. A null or empty input yields an empty list; if every id is
     * dropped, the value is the encoded "[]".
     */
    public List<NameValuePair> packRequestContacterInfo(int[] contacterIDs) {
        List<NameValuePair> params = new ArrayList<NameValuePair>(5);

        if (contacterIDs != null && contacterIDs.length > 0) {
            JSONArray array = new JSONArray();
            for (int id : contacterIDs) {
                if (id > 0) {
                    array.put(id);
                }
            }

            String userIDs;
            try {
                userIDs = URLEncoder.encode(array.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogUtil.e(TAG, "packRequestContacters->exception", e);
                // Falls back to the single-argument URLEncoder.encode, which does not name a
                // charset, if UTF-8 is reported unsupported.
                userIDs = URLEncoder.encode(array.toString());
            }

            params.add(new BasicNameValuePair("user_ids", userIDs));
        }

        return params;
    }

    /**
     * Unlike packRequestContacterInfo, the ids are neither filtered nor URL-encoded.
     * last_contact_time is always sent, even when no ids are given.
     */
    public List<NameValuePair> packTagListParam(int[] contacterIDs, long lastTime) {
        List<NameValuePair> params = new ArrayList<NameValuePair>(5);

        if (contacterIDs != null && contacterIDs.length > 0) {
            JSONArray array = new JSONArray();
            for (int id : contacterIDs) {
                array.put(id);
            }

            params.add(new BasicNameValuePair("contact_ids", array.toString()));
        }

        params.add(new BasicNameValuePair("last_contact_time", String.valueOf(lastTime)));

        return params;
    }

    /**
     * Builds a JSON body whose optional fields each have their own threshold: shareUserId and page
     * are kept from 0 upward, timestamps and count only when positive. count is sent as "limit",
     * and clientType is always present.
     */
    public JSONObject packRequestConfListParam(int shareUserId, long beginTimestamp, long endTimestamp, int page, int count, int clientType) throws JSONException {
        JSONObject params = new JSONObject();
        if (shareUserId >= 0) {
            params.put("shareUserId", shareUserId);
        }

        if (beginTimestamp > 0) {
            params.put("startTime", beginTimestamp);
        }

        if (endTimestamp > 0) {
            params.put("endTime", endTimestamp);
        }

        if (page >= 0) {
            params.put("page", page);
        }

        if (count > 0) {
            params.put("limit", count);
        }

        params.put("clientType", clientType);

        return params;
    }

    /**
     * confID is sent only when positive and eventID only when non-empty. endTimestamp is an int,
     * unlike beginTimestamp.
     */
    public JSONObject packRequestConfDetailParam(int shareUserId, long beginTimestamp, int endTimestamp, int confID, String eventID) throws JSONException {
        JSONObject params = new JSONObject();
        if (confID > 0) {
            params.put("conferenceId", confID);
        }

        if (!TextUtils.isEmpty(eventID)) {
            params.put("eventIds", eventID);
        }

        if (shareUserId >= 0) {
            params.put("shareUserId", shareUserId);
        }

        if (beginTimestamp > 0) {
            params.put("startTime", beginTimestamp);
        }

        // no end time given: query one day from the start time
        if (endTimestamp == 0) {
            // The sum is done in long because beginTimestamp is long, so a beginTimestamp of
            // 1,000,000 gives an endTime of 87,400,000. When beginTimestamp is 0 or less,
            // startTime is omitted but endTime is still written as that value plus 86,400,000. A
            // negative endTimestamp writes no endTime.
            params.put("endTime", beginTimestamp + 1000 * 60 * 60 * 24);
        } else if (endTimestamp > 0) {
            params.put("endTime", endTimestamp);
        }

        return params;
    }

    /**
     * Always writes the six header fields. Participants are added only when the list is non-empty;
     * otherwise a warning is logged and participantsLists is absent.
     */
    public JSONObject packCreateInstantConfParams(int appId, String confName, List<ConferencePart> parts, String from, String url, String domain, int language) throws JSONException {
        JSONObject param = new JSONObject();

        param.put("appId", appId);
        param.put("title", confName);
        param.put("from", from);
        param.put("url", url);
        param.put("language", language);
        param.put("domain", domain);

        int len = (parts != null) ? parts.size() : 0;
        if (len > 0) {
            JSONArray arrays = new JSONArray();
            for (ConferencePart part : parts) {
                JSONObject obj = new JSONObject();
                // partType picks the fields that identify a participant: 1 uses the user id and
                // detail name, 2 uses the external value for both, and 3 uses the phone contact's
                // number for both. Any other type sends only "type", and type 3 needs
                // phoneContacter to be set.
                obj.put("type", part.partType);
                if (part.partType == 1) {
                    obj.put("user", part.userId);
                    obj.put("name", part.detailName);
                } else if (part.partType == 2) {
                    obj.put("user", part.externalValue);
                    obj.put("name", part.externalValue);
                } else if (part.partType == 3) {
                    obj.put("user", part.phoneContacter.getPhone());
                    obj.put("name", part.phoneContacter.getPhone());
                }
                arrays.put(obj);
            }
            param.put("participantsLists", arrays);
        } else {
            LogUtil.w(TAG, "packCreateInstantConfParams->parts.len less than 0, parts = %s", parts);
        }

        return param;
    }

    /**
     * url and domain are omitted when empty, while hostId, from and tempUserId are always written;
     * a null one of those is dropped by org.json rather than stored.
     */
    public JSONObject packInstantJoinConfParams(int appId, String hostId, String from, String url, String tempUserId,
            String domain) throws JSONException {
        JSONObject param = new JSONObject();

        param.put("appId", appId);
        param.put("hostId", hostId);
        param.put("from", from);
        if (!TextUtils.isEmpty(url)) {
            param.put("url", url);
        }

        if (!TextUtils.isEmpty(domain)) {
            param.put("domain", domain);
        }

        param.put("tempUserId", tempUserId);
        return param;
    }

    /**
     * Plain three-field body; a null argument leaves its key out, because org.json removes a
     * mapping set to null.
     */
    public JSONObject packGetAccessNumParams(String phoneNum, String acFlag, String strategy) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("phone", phoneNum);
        param.put("acFlag", acFlag);
        param.put("strategy", strategy);

        return param;
    }

    /**
     * Only the first call-out participant is used. partyList always holds exactly one object,
     * which stays {} when the list is null or empty. conferenceId goes under billingCode and
     * tempId under bridgeName.
     */
    public JSONObject packCallOutJoinConf(String conferenceId, List<ConfCallOutPart> confCallOutPart, String tempId)
            throws JSONException {
        JSONObject param = new JSONObject();
        param.put("billingCode", conferenceId);
        param.put("bridgeName", tempId);
        JSONArray parts = new JSONArray();
        JSONObject obj = new JSONObject();
        if (confCallOutPart != null && confCallOutPart.size() > 0) {
            ConfCallOutPart cpart = confCallOutPart.get(0);
            obj.put("phone", cpart.phonenum);
            obj.put("role", cpart.role);
            obj.put("userId", cpart.userId);
        }
        parts.put(obj);
        param.put("partyList", parts);
        return param;
    }

    /**
     * Only params[0] is sent, so the array must hold at least one entry; an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public JSONObject packHangUpJoinConf(String conferenceId, String[] params) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("billingCode", conferenceId);
        JSONArray parts = new JSONArray();
        parts.put(params[0]);
        param.put("partyList", parts);
        return param;
    }

    /**
     * Writes tempConfId and conferenceId in place of the userName, password and domain fields of
     * the ten-argument overload. new_name and url are written only when non-empty.
     */
    public JSONObject packJoinConfParams(int appId, String confName, String confPswd, String userId, String userPswd,
            String nickName, String from, String url, String userIdTemp, String domain, String confBridgeTemp,
            int conferenceId) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("appId", appId);
        param.put("name", confName);
        param.put("pwd", confPswd);
        if (!TextUtils.isEmpty(nickName)) {
            param.put("new_name", nickName);
        }
        param.put("from", from);
        if (!TextUtils.isEmpty(url)) {
            param.put("url", url);
        }
        param.put("tempUserId", userIdTemp);
        param.put("tempConfId", confBridgeTemp);
        param.put("conferenceId", conferenceId);
        return param;
    }

    /**
     * Writes the credentials as userName and password. new_name, url and domain are each written
     * only when non-empty.
     */
    public JSONObject packJoinConfParams(int appId, String confName, String confPswd, String userId, String userPswd,
            String nickName, String from, String url, String userIdTemp, String domain) throws JSONException {
        JSONObject param = new JSONObject();

        param.put("appId", appId);
        param.put("name", confName);
        param.put("pwd", confPswd);
        if (!TextUtils.isEmpty(nickName)) {
            param.put("new_name", nickName);
        }

        param.put("from", from);
        if (!TextUtils.isEmpty(url)) {
            param.put("url", url);
        }

        param.put("userName", userId);
        param.put("password", userPswd);

        if (!TextUtils.isEmpty(domain)) {
            param.put("domain", domain);
        }

        param.put("tempUserId", userIdTemp);
        return param;
    }

    /**
     * Body for the participant query; all five fields are written unconditionally.
     */
    public JSONObject packGetConfPartParams(int appId, String sessionId, int userID, int confID, int status) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("appId", appId);
        params.put("sessionId", sessionId);
        params.put("userId", userID);
        params.put("conferenceId", confID);
        params.put("status", status);
        return params;
    }

    /**
     * Returns an empty object, which serialises as "{}".
     */
    public JSONObject packGetShareListParams() throws JSONException {
        JSONObject params = new JSONObject();
        return params;
    }

    /**
     * Both fields are written unconditionally, startTime as a long.
     */
    public JSONObject packRequestSummerayListParams(int conferenceId, long startTime) throws JSONException {
        JSONObject parms = new JSONObject();
        parms.put("startTime", startTime);
        parms.put("conferenceId", conferenceId);
        return parms;
    }

    /**
     * Identifies one summary by conference id and summary id, both always written.
     */
    public JSONObject packRequestSummerayInfoParams(int conferenceId, int confSummaryId) throws JSONException {
        JSONObject parms = new JSONObject();
        parms.put("conferenceId", conferenceId);
        parms.put("summaryId", confSummaryId);
        return parms;
    }

    /**
     * All four fields are always written, with count sent as "limit". There are none of the
     * threshold checks used by packRequestConfListParam.
     */
    public JSONObject packRequestConfListByGrpIdParams(int groupId, long startTime, long endTime, int confCount) throws JSONException {
        JSONObject parms = new JSONObject();
        parms.put("groupId", groupId);
        parms.put("startTime", startTime);
        parms.put("endTime", endTime);
        parms.put("limit", confCount);
        return parms;
    }

    /**
     * appId is fixed at 2, and the session and user ids come from MyApplication. shareUserId is
     * written only when above zero, stricter than the from-0 rule of the list query. Title,
     * location and summary are URL-encoded through StringUtil, and participantsLists is the string
     * from getPartString rather than a JSON array.
     */
    public JSONObject packCreateConfParams(int shareUserId, Conference conf) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("appId", 2);
        param.put("sessionId", MyApplication.getInstance().getLoginSessionID());
        param.put("userId", MyApplication.getInstance().getAppUserId());
        if (shareUserId > 0) {
            param.put("shareUserId", shareUserId);
        }

        param.put("categories", conf.confFlags);
        String plist = conf.getPartString();
        param.put("participantsLists", plist);
        String title = StringUtil.urlEncode(conf.confName);
        param.put("title", title);
        String location = StringUtil.urlEncode(conf.confAddressText);
        param.put("location", location);
        param.put("isGnet", (conf.isGnetConf ? 1 : 0));
        String summary = StringUtil.urlEncode(conf.confDesc);
        param.put("summary", summary);
        param.put("startTime", conf.startTime);
        // length is the end-minus-start difference divided by 60 with integer division, so a start
        // of 1,000 and an end of 4,600 give 60, and any remainder below 60 is dropped.
        param.put("length", (conf.endTime - conf.startTime) / 60);
        param.put("timezone", conf.timezone);
        // confMode feeds both language and email_language.
        param.put("language", conf.confMode);
        param.put("email_language", conf.confMode);
        // the session id is left out of the log
        JSONObject logParam = new JSONObject(param.toString());
        logParam.remove("sessionId");
        LogUtil.i(TAG, "CreateConfParams -> %s", logParam.toString());
        return param;
    }


    /**
     * The five ids and isCycle are written unconditionally, with isCycle as a JSON boolean.
     */
    public JSONObject packProcessConfInviteParams(int shareId, int confId, int hostId, int status, long eventId,
            boolean isCycle, long originEventId) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("shareUserId", shareId);
        param.put("conferenceId", confId);
        param.put("hostId", hostId);
        param.put("status", status);
        param.put("eventId", eventId);
        param.put("isCycle", isCycle);
        return param;
    }


    /**
     * shareUserId is written only when positive. language, email_language and ori_start are added
     * only for a recurring meeting.
     */
    public JSONObject packCancelConf(int appId, int shareId, int confID, boolean isCycle, int language, int emailLang,
            long orignalStart, long eventId) throws JSONException {
        JSONObject param = new JSONObject();

        param.put("appId", appId);
        if (shareId > 0) {
            param.put("shareUserId", shareId);
        }
        param.put("conferenceId", confID);
        param.put("isCycle", isCycle);
        param.put("eventId", eventId);
        if (isCycle) {
            param.put("language", language);
            param.put("email_language", emailLang);
            param.put("ori_start", orignalStart);
        }
        return param;
    }

    /**
     * Mirrors packCreateConfParams without the session and user ids, adding conferenceId, isCycle
     * and eventId. The appId key is written as 2, and shareUserId is always written here.
     */
    public JSONObject packUpdateConfParams(int appId, int shareUserId, Conference conf) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("appId", 2);
        param.put("shareUserId", shareUserId);
        param.put("conferenceId", conf.confId);
        param.put("categories", conf.confFlags);
        String plist = conf.getPartString();
        param.put("participantsLists", plist);
        String title = StringUtil.urlEncode(conf.confName);
        param.put("title", title);
        String location = StringUtil.urlEncode(conf.confAddressText);
        param.put("location", location);
        param.put("isGnet", (conf.isGnetConf ? 1 : 0));
        String summary = StringUtil.urlEncode(conf.confDesc);
        param.put("summary", summary);
        param.put("startTime", conf.startTime);
        param.put("length", (conf.endTime - conf.startTime) / 60);
        param.put("timezone", conf.timezone);
        param.put("language", conf.confMode);
        param.put("email_language", conf.confMode);
        param.put("isCycle", conf.isRecurrent);
        param.put("eventId", conf.eventId);
        // Recurrence fields are written only when the meeting is recurrent and has a recurrence
        // property. The interval goes under "inviteList" and lastModifyTime under ori_start.
        if (conf.isRecurrent && conf.recurrentProperty != null) {
            param.put("inviteList", conf.recurrentProperty.interval);
            param.put("repeatCount", conf.recurrentProperty.repeatCount);
            param.put("repeatEndDate", conf.recurrentProperty.endDate);
            param.put("ori_start", conf.lastModifyTime);
        }
        return param;
    }

    /**
     * Uses the same per-type participant mapping as packCreateInstantConfParams. ori_start is
     * written only for a recurring meeting with a non-zero original start.
     */
    public JSONObject packForwardConf(int appId, int shareUserId, int confId, List<ConferencePart> confParts,
            int language, long oriStartime, long eventId, boolean isCycle) throws JSONException {
        JSONObject param = new JSONObject();

        param.put("appId", appId);
        param.put("shareUserId", shareUserId);
        param.put("conferenceId", confId);
        param.put("language", language);
        param.put("eventId", eventId);
        param.put("isCycle", isCycle);
        if (isCycle && oriStartime != 0) {
            param.put("ori_start", oriStartime);
        }

        // A null or empty list logs a warning and omits participantsLists; the header fields are
        // still sent.
        int len = (confParts != null) ? confParts.size() : 0;
        if (len > 0) {
            JSONArray arrays = new JSONArray();
            for (ConferencePart part : confParts) {
                JSONObject obj = new JSONObject();
                obj.put("type", part.partType);
                if (part.partType == 1) {
                    obj.put("user", part.userId);
                    obj.put("name", part.detailName);
                } else if (part.partType == 2) {
                    obj.put("user", part.externalValue);
                    obj.put("name", part.externalValue);
                } else if (part.partType == 3) {
                    obj.put("user", part.phoneContacter.getPhone());
                    obj.put("name", part.phoneContacter.getPhone());
                }
                arrays.put(obj);
            }
            param.put("participantsLists", arrays);
        } else {
            LogUtil.w(TAG, "packCreateInstantConfParams->parts.len less than 0, parts = %s", confParts);
        }

        return param;
    }

    /**
     * Unlike the other participant builders, participantsLists is always written, as [] for an
     * empty list, and a null list throws NullPointerException. partiName is added only when the
     * display name is non-empty.
     */
    public JSONObject packinviteConfPartParams(int appId, int conferenceId, List<MeetingConfPart> confPart, int language)
            throws JSONException {
        JSONObject param = new JSONObject();

        param.put("appId", appId);
        param.put("conferenceId", conferenceId);
        param.put("language", language);

        JSONArray arrays = new JSONArray();
        for (MeetingConfPart part : confPart) {
            JSONObject obj = new JSONObject();
            obj.put("type", part.getType());
            obj.put("user", part.getUserID());
            if (!TextUtils.isEmpty(part.getDisplayName())) {
                obj.put("partiName", part.getDisplayName());
            }
            arrays.put(obj);
        }
        param.put("participantsLists", arrays);

        return param;
    }

    /**
     * All three fields are written unconditionally.
     */
    public JSONObject refusalMeetingParams(int appId, int confId, int status) throws JSONException {
        JSONObject param = new JSONObject();

        param.put("appId", appId);
        param.put("conferenceId", confId);
        param.put("status", status);

        return param;
    }

    /**
     * The current user is read without a null check, so one must be logged in. A JSONException
     * discards the list by returning null.
     */
    public List<NameValuePair> packUploadLogParam(String logURL, String content) {
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(2);

        UserInfo userInfo = MyApplication.getInstance().getCurrentUser();
        JSONObject data = new JSONObject();
        try {
            data.put("user_id", userInfo.contacterId);
            data.put("user_account", userInfo.account);
            data.put("log_url", logURL);
            data.put("desc", content);
            data.put("device_type", 2);
            // The version text comes from the app_version string resource, and device_type is
            // always 2.
            data.put("bug_version", MyApplication.getInstance().getString(R.string.app_version));

            reqParams.add(new BasicNameValuePair("data", data.toString()));
        } catch (JSONException e) {
            LogUtil.e(TAG, "packGroupNameUpdate->exception", e);
            reqParams = null;
        }
        return reqParams;
    }

    /**
     * type is fixed at "1". user_ids carries the single current user's id, while contact_ids
     * carries the passed array as given. A JSONException returns null.
     */
    public List<NameValuePair> packBatAddContactParam(int[] contacterId) {
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(2);

        UserInfo userInfo = MyApplication.getInstance().getCurrentUser();
        reqParams.add(new BasicNameValuePair("type", String.valueOf(1)));
        JSONObject data = new JSONObject();
        try {
            data.put("user_ids", userInfo.contacterId);
            data.put("contact_ids", contacterId);
            reqParams.add(new BasicNameValuePair("data", data.toString()));
        } catch (JSONException e) {
            LogUtil.e(TAG, "packGroupNameUpdate->exception", e);
            reqParams = null;
        }
        return reqParams;
    }

    /**
     * Declares JSONException instead of catching it, so a failed put reaches the caller. group_id
     * is sent both as its own pair and inside data, and content_type and operation travel as
     * separate pairs.
     */
    public List<NameValuePair> packDocumentSendParams(int groupId, int op, DocumentInfo doc) throws JSONException {
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(6);
        reqParams.add(new BasicNameValuePair("group_id", String.valueOf(groupId)));
        reqParams.add(new BasicNameValuePair("content_type", String.valueOf(doc.contentType)));
        reqParams.add(new BasicNameValuePair("operation", String.valueOf(op)));

        JSONObject data = new JSONObject();
        data.put("group_id", groupId);
        data.put("user_id", doc.uploadUserId);
        data.put("user_name", doc.uploadUserName);
        data.put("file_url", doc.url);
        data.put("title", doc.title);
        data.put("format", doc.format);
        data.put("total_lines", doc.lines);
        data.put("thumbnail", doc.contentThumb);
        data.put("description", doc.description);
        data.put("size", doc.size);

        reqParams.add(new BasicNameValuePair("data", data.toString()));

        return reqParams;
    }

    /**
     * All four values pass through String.valueOf, so a null key or fid is sent as the text
     * "null".
     */
    public List<NameValuePair> packFsDelParams(int action, long userId, String key, String fid) {
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(6);
        reqParams.add(new BasicNameValuePair("a", String.valueOf(action)));
        reqParams.add(new BasicNameValuePair("u", String.valueOf(userId)));
        reqParams.add(new BasicNameValuePair("k", String.valueOf(key)));
        reqParams.add(new BasicNameValuePair("fid", String.valueOf(fid)));

        return reqParams;
    }

    /**
     * Unlike most builders here, a JSONException is printed and the possibly partial object is
     * still returned, so the result is never null. A current user is required, or the first put
     * throws NullPointerException.
     */
    public JSONObject packAppListParams() {
        JSONObject reqParams = new JSONObject();
        UserInfo userInfo = MyApplication.getInstance().getCurrentUser();
        try {
            reqParams.put("user_id", userInfo.contacterId);
            reqParams.put("session_id", userInfo.loginSessionID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reqParams;
    }
}
