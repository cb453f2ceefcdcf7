/*
 * Builds org.json request bodies for conference operations: creating, updating, cancelling and
 * forwarding meetings, changing status, querying by time, id or page, billing, phone binding and
 * external sync. Each public method starts from a new JSONObject, fills it from its arguments or a
 * Conference, and returns it. The only field is a log tag. packCreateConf and packUpdateConf call
 * packRecurrence to embed a recurrence rule, and packCreateConf also reads the login session and
 * user id from the application singleton. Optional keys are written only when their value passes a
 * check (positive id, non-empty string, non-null object), so unset values are left out of the body
 * rather than sent as zero or empty.
 */
package com.sellelor.uc.conf.json;

import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferencePart;
import com.sellelor.uc.biz.conf.PartyInfo;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfProperty;
import com.sellelor.uc.biz.conf.recurrent.RecurrentHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfParamsPacker {
    /**
     * Tag used for debug logging of the built create, update and cancel bodies, and for errors
     * while forwarding.
     */
    private String logTag = ConfParamsPacker.class.getSimpleName();

    /**
     * Serializes a whole Conference into a create request. Recurrence keys are added only when
     * recurrentProperty is non-null. Any JSONException, including one from parsing the subject,
     * propagates to the caller.
     */
    public JSONObject packCreateConf(int shareUserId, Conference conf) throws JSONException {
        JSONObject requestObject = new JSONObject();
        requestObject.put("appId", 2);
        // The session and user id are read from the application singleton at call time, not taken
        // from the conference.
        requestObject.put("sessionId", MyApplication.getInstance().getLoginSessionID());
        requestObject.put("userId", MyApplication.getInstance().getAppUserId());

        // A shareUserId of zero or below leaves the key out of the body.
        if (shareUserId > 0) {
            requestObject.put("shareUserId", shareUserId);
        }
        requestObject.put("categories", conf.confFlags);
        requestObject.put("joinUrlType", 1);
        requestObject.put("participantsLists", conf.getPartString());
        // The phone attendee array is sent only when it is non-null and has at least one entry.
        JSONArray phone = conf.getPhoneAttendees();
        if (phone != null && phone.length() > 0) {
            requestObject.put("phoneAttendList", phone);
        }
        // Each free-text field (title, location, summary) goes through StringUtil2.escape before
        // it is stored.
        requestObject.put("title", StringUtil2.escape(conf.confName));
        requestObject.put("location", StringUtil2.escape(conf.confAddressText));
        requestObject.put("isGnet", conf.isGnetConf ? 1 : 0);
        // The hardware, box and Lync flags are sent only for gnet conferences and are absent
        // otherwise.
        if (conf.isGnetConf) {
            requestObject.put("allowHardVideo", conf.isAllowHardware ? 1 : 0);
            requestObject.put("allowBox", conf.isAllowBox ? 1 : 0);
            requestObject.put("allowLync", conf.isAllowLync ? 1 : 0);
        }
        requestObject.put("wholeType", conf.isWholeDayConf ? 1 : 0);
        requestObject.put("importance", conf.isAllowVideo ? 1 : 0);
        requestObject.put("summary", StringUtil2.escape(conf.confDesc));
        requestObject.put("startTime", conf.startTime);
        // Integer division of the time span by 60: for example, start 1000 and end 6400 give 5400
        // / 60 = 90, and any remainder below 60 is dropped.
        requestObject.put("length", (conf.endTime - conf.startTime) / 60);
        requestObject.put("thirdAppId", conf.createTime);
        requestObject.put("thirdSubType", conf.modifyTime);
        requestObject.put("thirdSubId", conf.serverTime);
        requestObject.put("language", conf.confMode);
        requestObject.put("email_language", conf.confMode);
        requestObject.put("eventSource", conf.eventSource);
        // externalId is written only when the conference reports that it has one.
        if (!conf.hasNoExternalId()) {
            requestObject.put("externalId", conf.externalId);
        }
        // Presence is tested on extraInfo, but the value sent is buildAddressJson serialized and
        // escaped, so the server receives a string rather than a nested object.
        if (conf.extraInfo != null) {
            requestObject.put("extrasInfo", StringUtil2.escape(conf.buildAddressJson().toString()));
        }
        // subject must hold JSON array text; otherwise the JSONArray constructor throws
        // JSONException and no request is returned.
        if (!StringUtil2.isEmpty(conf.subject)) {
            requestObject.put("composeRoomList", new JSONArray(conf.subject));
        }
        requestObject.put("meetingRoom", 1);
        requestObject.put("VideoConferenceMode", conf.isVideoMode ? 1 : 0);

        requestObject.put("timezone", conf.timezone);

        // 若重复性属性非空，则认为是重复性会议
        if (conf.recurrentProperty != null) {
            // packRecurrence returns null for an unsupported or incomplete rule. cycleRole is then
            // omitted, but a positive repeatEndDate or repeatCount is still sent.
            JSONObject recurrentJson = packRecurrence(conf.recurrentProperty);
            if (recurrentJson != null) {
                requestObject.put("cycleRole", recurrentJson);
            }
            if (conf.recurrentProperty.endDate > 0) {
                requestObject.put("repeatEndDate", conf.recurrentProperty.endDate);
            }
            if (conf.recurrentProperty.repeatCount > 0) {
                requestObject.put("repeatCount", conf.recurrentProperty.repeatCount);
            }
        }

        // Logs the whole body, including the session id.
        LogUtil.debug(logTag, "CreateConfParams -> %s", requestObject.toString());
        return requestObject;
    }

    /**
     * Returns null when the property is null, the frequency is blank, the frequency is monthly
     * with no days of the month, or the frequency is anything other than daily, weekly or monthly.
     * In every null case the partly filled object is discarded.
     */
    private JSONObject packRecurrence(RecurrentConfProperty recProperty) throws JSONException {
        if (recProperty == null) {
            return null;
        }
        JSONObject recurrentJson = new JSONObject();
        recurrentJson.put("interval", recProperty.interval);
        recurrentJson.put("frequency", recProperty.frequency);

        String frequency = recProperty.frequency;
        // interval and frequency are already in the object at this point, but a blank frequency
        // still makes the whole rule null.
        if (ListUtil.isBlank(frequency)) {
            return null;
        }
        // The comparisons are case-sensitive, so "Daily" falls through to the final else and
        // yields null.
        if (frequency.equals("daily")) {
            // 按天重复无需额外规则
        } else if (frequency.equals("weekly")) {
            // The weekly rule carries the days of the week joined into one string by
            // RecurrentHelper.
            recurrentJson.put("byday", RecurrentHelper.joinStrings(recProperty.daysOfWeek));
        } else if (frequency.equals("monthly")) {
            // A monthly rule needs at least one day of the month; otherwise the whole rule is
            // dropped.
            if (ListUtil.isEmpty(recProperty.daysOfMonth)) {
                return null;
            }
            recurrentJson.put("bymonthday", RecurrentHelper.joinIntegers(recProperty.daysOfMonth));
        } else {
            return null;
        }
        return recurrentJson;
    }

    /**
     * Unlike create, this always sends shareUserId (even zero), sends no session or user id, and
     * adds isCycle and eventId. ucScheduleMode decides what follows: 0 writes the recurrence rule
     * when the conference is recurrent, and any other value writes ori_start instead.
     */
    public JSONObject packUpdateConf(int shareUserId, Conference conf, int ucScheduleMode) throws JSONException {
        JSONObject requestObject = new JSONObject();
        requestObject.put("appId", 2);
        requestObject.put("shareUserId", shareUserId);

        requestObject.put("categories", conf.confFlags);
        requestObject.put("participantsLists", conf.getPartString());
        JSONArray phone = conf.getPhoneAttendees();
        if (phone != null && phone.length() > 0) {
            requestObject.put("phoneAttendList", phone);
        }
        requestObject.put("title", StringUtil2.escape(conf.confName));
        requestObject.put("location", StringUtil2.escape(conf.confAddressText));
        requestObject.put("isGnet", conf.isGnetConf ? 1 : 0);
        if (conf.isGnetConf) {
            requestObject.put("allowHardVideo", conf.isAllowHardware ? 1 : 0);
            requestObject.put("allowBox", conf.isAllowBox ? 1 : 0);
            requestObject.put("allowLync", conf.isAllowLync ? 1 : 0);
        }
        requestObject.put("wholeType", conf.isWholeDayConf ? 1 : 0);
        requestObject.put("importance", conf.isAllowVideo ? 1 : 0);
        requestObject.put("summary", StringUtil2.escape(conf.confDesc));
        requestObject.put("startTime", conf.startTime);
        // Same minute computation as create: (endTime - startTime) / 60 with integer division.
        requestObject.put("length", (conf.endTime - conf.startTime) / 60);
        requestObject.put("language", conf.confMode);
        requestObject.put("email_language", conf.confMode);
        requestObject.put("isCycle", conf.isRecurrent);
        requestObject.put("eventId", conf.eventId);

        requestObject.put("timezone", conf.timezone);

        //如果是周期会议，则表示正在更新周期会议，而且是更新整个周期的所有会议
        //如果不是周期性会议，则表示是在更新非周期性会议
        if(ucScheduleMode == 0) {
            //如果是重复会议，则需要描述重复会议的规则
            if (conf.isRecurrent) {
                // When isRecurrent is true, recurrentProperty is dereferenced directly on the next
                // lines, so it must be non-null or a NullPointerException follows. A null rule
                // from packRecurrence only omits cycleRole.
                JSONObject recurrentJson = packRecurrence(conf.recurrentProperty);
                if (recurrentJson != null) {
                    requestObject.put("cycleRole", recurrentJson);
                }
                if (conf.recurrentProperty.endDate > 0) {
                    requestObject.put("repeatEndDate", conf.recurrentProperty.endDate);
                }
                if (conf.recurrentProperty.repeatCount > 0) {
                    requestObject.put("repeatCount", conf.recurrentProperty.repeatCount);
                }
            }
        } else {
            // For any mode other than 0, conf.lastModifyTime is sent under ori_start and no
            // recurrence keys are written.
            requestObject.put("ori_start", conf.lastModifyTime);
        }

        if (conf.extraInfo != null) {
            requestObject.put("extrasInfo", StringUtil2.escape(conf.buildAddressJson().toString()));
        }
        // Same requirement as create: subject must parse as a JSON array, or JSONException is
        // thrown.
        if (!TextUtils.isEmpty(conf.subject)) {
            requestObject.put("composeRoomList", new JSONArray(conf.subject));
        }
        requestObject.put("meetingRoom", 1);

        LogUtil.debug(logTag, "updateConfParams -> %s", requestObject.toString());
        return requestObject;
    }

    /**
     * shareUserId and ori_start are sent only when positive. An oriStartTime of 0 therefore leaves
     * ori_start out, while eventId and both language codes are always written.
     */
    public JSONObject packCancelConf(int shareUserId, int language, int emailLanguage, long oriStartTime, long eventId) throws JSONException {
        JSONObject requestObject = new JSONObject();
        requestObject.put("appId", 2);
        if(shareUserId > 0) {
            requestObject.put("shareUserId", shareUserId);
        }
        requestObject.put("eventId", eventId);
        requestObject.put("language", language);
        requestObject.put("email_language", emailLanguage);
        if(oriStartTime > 0){
            requestObject.put("ori_start", oriStartTime);
        }
        LogUtil.debug(logTag, "packCancelConf->%s", requestObject.toString());
        return requestObject;
    }

    /**
     * The header fields are always written. When exceptSelf is true, or the list is null or empty,
     * the method returns before adding participantsLists, phoneAttendList or meetingRoom.
     */
    public JSONObject packForwardConf(int appType, int shareUserId, List<ConferencePart> participants, int language, long ori_start, long eventId,
                                      boolean isRecurrent, boolean exceptSelf) throws JSONException {
        JSONObject requestObject = new JSONObject();
        requestObject.put("appId", appType);
        requestObject.put("shareUserId", shareUserId);
        requestObject.put("language", language);
        requestObject.put("eventId", eventId);
        requestObject.put("isCycle", isRecurrent);
        // ori_start is added only for recurrent meetings with a non-zero value, so a negative
        // value is still sent.
        if(isRecurrent && ori_start!=0){
            requestObject.put("ori_start", ori_start);
        }
        if(exceptSelf){
            return requestObject;
        }
        int size = participants!=null? participants.size() : 0 ;
        if(size <= 0){
            LogUtil.d(logTag, "packForwardConf->parts.len less than 0, parts = %s" , participants);
            return requestObject;
        }

        JSONArray partUserArray = new JSONArray();
        JSONArray partPhoneArray = new JSONArray();

        JSONObject part;
        // Entries are routed by partType. Type 1 sends the userId as a string with detailName.
        // Type 2 sends externalValue as both user and name. Type 3 goes to the phone array. Any
        // other type is silently dropped.
        for (ConferencePart item : participants) {
            part = new JSONObject();
            part.put("type", item.partType);
            if(item.partType == 1){
                part.put("user", String.valueOf(item.userId));
                part.put("name", item.detailName);
                partUserArray.put(part);
            }else if(item.partType == 2) {
                part.put("user", item.externalValue);
                part.put("name", item.externalValue);
                partUserArray.put(part);
            }else if(item.partType == 3) {
                // A fresh object replaces the one that already holds "type", so phone entries
                // carry only phone, name and email.
                part = new JSONObject();
                try {
                    // The continue skips a phone entry with no contact and moves on to the next
                    // participant.
                    if(item.phoneContacter == null) continue;
                    part.put("phone", item.phoneContacter.getPhone());
                    part.put("name", item.phoneContacter.getName());
                    part.put("email", item.phoneContacter.getEmail());
                    partPhoneArray.put(part);
                } catch (JSONException e) {
                    LogUtil.e(logTag, "getPhoneAttendeeArrayList json exception: " + e);
                }
            }
        }
        // Once the list is non-empty, both arrays are always written, even if one ends up empty,
        // for example when every entry is type 3 with a null contact.
        requestObject.put("participantsLists", partUserArray);
        requestObject.put("phoneAttendList", partPhoneArray);
        requestObject.put("meetingRoom", 1);

        return requestObject;
    }

    /**
     * Every value is sent as given; shareUserId and hostId are written even when zero.
     */
    public JSONObject packConfStatus(int shareUserId, int hostId, int status, long eventId, boolean isCycle, long oriStart) throws JSONException {

        JSONObject requestObject = new JSONObject();
        requestObject.put("shareUserId", shareUserId);
        requestObject.put("hostId", hostId);
        requestObject.put("status", status);
        requestObject.put("eventId", eventId);
        requestObject.put("isCycle", isCycle);

        return requestObject;
    }

    /**
     * userId is sent when zero or above, so 0 is included here, unlike the positive check in
     * cancel; only negatives leave it out.
     */
    public JSONObject packStartTimeQuery(int userId, long startTime) throws JSONException {
        JSONObject requestObject = new JSONObject();
        if (userId >= 0) {
            requestObject.put("shareUserId", userId);
        }
        requestObject.put("startTime", startTime);

        return requestObject;
    }

    /**
     * Same rule as the start-time query: a negative shareUserId omits the key, and both times are
     * always sent.
     */
    public JSONObject packTimeRangeQuery(int shareUserId, long startTime, long endTime) throws JSONException {
        JSONObject reqJson = new JSONObject();

        if (shareUserId >= 0) {
            reqJson.put("shareUserId", shareUserId);
        }
        reqJson.put("startTime", startTime);
        reqJson.put("endTime", endTime);
        return reqJson;
    }

    /**
     * Each filter is omitted when unset. Times, limit and eventIdFilter must be positive. page
     * only has to be non-negative, so page 0 is sent. filterAsc and clientType are always written.
     */
    public JSONObject packConfListQuery(int userId, long startTime, long endTime, int page, int limit, long eventIdFilter, boolean isAsc) throws JSONException {
        JSONObject requestObject = new JSONObject();

        if (userId >= 0) {
            requestObject.put("shareUserId", userId);
        }

        if (startTime > 0) {
            requestObject.put("startTime", startTime);
        }

        if (endTime > 0) {
            requestObject.put("endTime", endTime);
        }
        if (page >= 0) {
            requestObject.put("page", page);
        }
        if (limit > 0) {
            requestObject.put("limit", limit);
        }
        if (eventIdFilter > 0) {
            requestObject.put("eventIdFilter", eventIdFilter);
        }
        requestObject.put("filterAsc", isAsc);

        requestObject.put("clientType", 3);

        return requestObject;
    }

    /**
     * conferenceId, eventIds, shareUserId and startTime are each added only when set, and an end
     * time is derived when none is given.
     */
    public JSONObject packEventQuery(int userId, long startTime, long endTime, int confId, String eventIds) throws JSONException {
        JSONObject requestObject = new JSONObject();

        if (confId > 0) {
            requestObject.put("conferenceId", confId);
        }
        if (!TextUtils.isEmpty(eventIds)) {
            requestObject.put("eventIds", eventIds);
        }

        if (userId >= 0) {
            requestObject.put("shareUserId", userId);
        }

        if (startTime > 0) {
            requestObject.put("startTime", startTime);
        }
        // 未给出结束时间时，默认查询开始时间起一天内的会议
        if (endTime == 0) {
            if (startTime > 0) {
                // The one-day window adds 86400000 ms: for example, startTime 1000 gives endTime
                // 86401000. If both times are 0, neither is sent, and a negative endTime is also
                // left out.
                requestObject.put("endTime", startTime + 86400000L);
            }
        } else if (endTime > 0) {
            requestObject.put("endTime", endTime);
        }

        return requestObject;
    }

    /**
     * The three strings are written as given, with no checks; a null value leaves its key out, as
     * org.json's put does.
     */
    public JSONObject packPhoneAuth(String phoneNum, String acFlag, String strategy) throws JSONException {
        JSONObject requestObject = new JSONObject();

        requestObject.put("phone", phoneNum);
        requestObject.put("acFlag", acFlag);
        requestObject.put("strategy", strategy);

        return requestObject;
    }

    /**
     * Only the first party in the list is sent. A null or empty list still produces a partyList
     * holding one empty object.
     */
    public JSONObject packBillingParty(String billingNumber, List<PartyInfo> partyList, String accessCode) throws JSONException {
        JSONObject requestObject = new JSONObject();

        requestObject.put("billingCode", billingNumber);
        requestObject.put("bridgeName", accessCode);

        JSONObject object;
        JSONArray userArray = new JSONArray();
        object = new JSONObject();
        if (partyList != null && partyList.size() > 0) {
            PartyInfo info = partyList.get(0);
            object.put("phone", info.phone);
            object.put("role", info.role);
            object.put("userId", info.userId);
        }
        userArray.put(object);

        requestObject.put("partyList", userArray);

        return requestObject;
    }

    /**
     * Only partyInfos[0] is sent. An empty array throws ArrayIndexOutOfBoundsException, and a null
     * array throws NullPointerException.
     */
    public JSONObject packBillingParties(String billingNumber, String[] partyInfos) throws JSONException {
        JSONObject requestObject = new JSONObject();

        requestObject.put("billingCode", billingNumber);

        JSONArray userArray = new JSONArray();
        userArray.put(partyInfos[0]);

        requestObject.put("partyList", userArray);

        return requestObject;
    }

    public JSONObject packEmpty() throws JSONException {
        return new JSONObject();
    }

    public JSONObject packEventStartTime(long eventId, long startTime) throws JSONException {
        JSONObject requestObject = new JSONObject();

        requestObject.put("startTime", startTime);
        requestObject.put("eventId", eventId);

        return requestObject;
    }

    public JSONObject packSummaryId(long summaryId) throws JSONException {
        JSONObject requestObject = new JSONObject();

        requestObject.put("summaryId", summaryId);

        return requestObject;
    }

    /**
     * The flag maps to status 1 when binding and 2 when not. participantNo goes under resId and
     * the phone number under bindingData.
     */
    public JSONObject packBindingStatus(boolean isBinding, int userId, String sessionId, String mobilePhoneNum, String participantNo) throws JSONException {
        JSONObject requestObject = new JSONObject();
        int status = 1;
        if (isBinding) {
            status = 1;
        } else {
            status = 2;
        }

        requestObject.put("userId", userId);
        requestObject.put("sessionId", sessionId);
        requestObject.put("resId", participantNo);
        requestObject.put("bindingData", mobilePhoneNum);
        requestObject.put("status", status);

        return requestObject;
    }

    public JSONObject packUserSession(int userId, String sessionId) throws JSONException {
        JSONObject requestObject = new JSONObject();

        requestObject.put("userId", userId);
        requestObject.put("sessionId", sessionId);

        return requestObject;
    }

    /**
     * The event id becomes the string key of a nested object: for example, eventId 42 gives
     * {"externalSyncInfo":{"42":syncInfo}}.
     */
    public JSONObject packExternalSync(long eventId, String syncInfo) throws JSONException {
        JSONObject requestObject = new JSONObject();
        JSONObject extJson = new JSONObject();

        extJson.put(eventId + "", syncInfo);
        requestObject.put("externalSyncInfo", extJson);

        return requestObject;
    }

    /**
     * A null array still sends an empty eventIds array rather than leaving the key out.
     */
    public JSONObject packEventIds(long[] eventIds) throws JSONException {
        JSONObject requestObject = new JSONObject();

        JSONArray query = new JSONArray();
        if (eventIds != null) {
            int sz = eventIds.length;
            for (int i = 0; i < sz; i++) {
                query.put(eventIds[i]);
            }
        }
        requestObject.put("eventIds", query);

        return requestObject;
    }

    /**
     * Same as packEventIds: a null input yields an empty externalIds array.
     */
    public JSONObject packExternalIds(String[] externalIds) throws JSONException {
        JSONObject requestObject = new JSONObject();

        JSONArray query = new JSONArray();
        if (externalIds != null) {
            int sz = externalIds.length;
            for (int i = 0; i < sz; i++) {
                query.put(externalIds[i]);
            }
        }
        requestObject.put("externalIds", query);

        return requestObject;
    }

    /**
     * Unlike packEventIds, roomIdList is omitted entirely when the array is null or empty.
     * shareUserId is sent only when positive.
     */
    public JSONObject packRoomIds(int shareUserId, long eventId, int[] roomIds) throws JSONException {
        JSONObject requestObject = new JSONObject();
        JSONArray query = new JSONArray();
        if (shareUserId > 0) {
            requestObject.put("shareUserId", shareUserId);
        }
        requestObject.put("eventId", eventId);
        if (roomIds != null && roomIds.length > 0) {
            for (int i = 0; i < roomIds.length; i++) {
                query.put(roomIds[i]);
            }
            requestObject.put("roomIdList", query);
        }

        return requestObject;
    }

    /**
     * shareUserId is sent only when positive, and subject must be JSON array text or JSONException
     * is thrown.
     */
    public JSONObject packComposeRoomQuery(int userId, int hostId, long eventId, String subject) throws JSONException {
        JSONObject reqJson = new JSONObject();

        if (userId > 0) {
            reqJson.put("shareUserId", userId);
        }
        reqJson.put("hostId", hostId);
        reqJson.put("eventId", eventId);
        if (!StringUtil2.isEmpty(subject)) {
            reqJson.put("composeRoomList", new JSONArray(subject));
        }

        return reqJson;
    }
}
