package com.sellelor.uc.conf.json;

import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.conf.ConferenceRoomInfo;
import com.sellelor.uc.api.ResponseParser;
import com.sellelor.uc.api.UCConnection;
import com.sellelor.uc.api.UCJsonRequest;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.conf.ConfItem;
import com.sellelor.uc.biz.conf.ConfJoinInfo;
import com.sellelor.uc.biz.conf.ConfSummary;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceItem;
import com.sellelor.uc.biz.conf.ConferencePart;
import com.sellelor.uc.biz.conf.LocationInfo;
import com.sellelor.uc.biz.conf.PartyInfo;
import com.sellelor.uc.biz.conf.VideoRoom;
import com.sellelor.uc.biz.msgmgr.ConfVideoInfo;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * JSON client of the conference service: conferences (create, update, cancel, reply, forward,
 * query), rooms and their busy times, trip reminders, calendar binding, and the documents of a
 * conference. Request bodies come from ConfParamsPacker. Every answer is {"code": 0, "msg": "",
 * "data": ...}; the result's errorCode is "code" (173: no answer, 174: an answer that can't be
 * read), and on success its body (and data) holds what "data" carries.
 */
public class ConferenceManager {
    private static final String TAG = "ConfJsonManager";

    /** errorCode when the server did not answer. */
    public static final int ERROR_NO_RESPONSE = 173;
    /** errorCode when the answer could not be read. */
    public static final int ERROR_BAD_RESPONSE = 174;

    private UCConnection httpClient;
    private ConfParamsPacker packer = new ConfParamsPacker();
    private ResponseParser responseParser = new ResponseParser();

    private static class InstanceHolder {
        private static final ConferenceManager INSTANCE = new ConferenceManager();
    }

    public static ConferenceManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    protected ConferenceManager() {
        httpClient = UCConnection.getInstance();
    }

    /** Reads the "data" of a successful answer into the result's body. */
    interface DataParser {
        Object parse(JSONObject response) throws JSONException;
    }

    // ------ transport ------

    static String confUrl(String path) {
        return Constants.buildUniformRsUrl("/conference" + path, true);
    }

    static String roomUrl(String path) {
        return Constants.buildUniformRoomUrl(path);
    }

    /** Overridden by tests to answer without a server. */
    protected JSONObject post(String url, JSONObject body) {
        return httpClient.sendRequest(new UCJsonRequest(url, body, "POST"));
    }

    ReturnMessage send(String url, JSONObject body, DataParser parser) {
        ReturnMessage ret = new ReturnMessage();
        JSONObject response = post(url, body);
        if (response == null) {
            LogUtil.e(TAG, "send->no response from %s", url);
            ret.errorCode = ERROR_NO_RESPONSE;
            return ret;
        }
        try {
            ret.errorCode = response.getInt("code");
            ret.errorMessage = response.optString("msg");
            if (ret.isSuccess() && parser != null) {
                ret.body = parser.parse(response);
                ret.data = ret.body;
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "send->bad response from %s: %s", url, e.getMessage());
            ret.errorCode = ERROR_BAD_RESPONSE;
            ret.body = null;
            ret.data = null;
        }
        return ret;
    }

    /** Builds a body; a packing failure becomes a result with ERROR_BAD_RESPONSE. */
    interface BodyBuilder {
        JSONObject build() throws JSONException;
    }

    ReturnMessage send(String url, BodyBuilder builder, DataParser parser) {
        JSONObject body;
        try {
            body = builder.build();
        } catch (JSONException e) {
            LogUtil.e(TAG, "send->can't pack request for %s: %s", url, e.getMessage());
            return new ReturnMessage(ERROR_BAD_RESPONSE);
        }
        return send(url, body, parser);
    }

    private static JSONObject session() throws JSONException {
        JSONObject body = new JSONObject();
        body.put("userId", MyApplication.getInstance().getAppUserId());
        body.put("sessionId", MyApplication.getInstance().getLoginSessionID());
        return body;
    }

    // ------ parsers ------

    private final DataParser conferenceListParser = new DataParser() {
        @Override
        public Object parse(JSONObject response) throws JSONException {
            JSONArray array = response.optJSONArray("data");
            if (array == null) {
                return new ArrayList<Conference>(0);
            }
            return new ArrayList<Conference>(responseParser.parseConferences(array).values());
        }
    };

    private static final DataParser LONG_PARSER = new DataParser() {
        @Override
        public Object parse(JSONObject response) throws JSONException {
            return response.getLong("data");
        }
    };

    private static final DataParser INT_PARSER = new DataParser() {
        @Override
        public Object parse(JSONObject response) throws JSONException {
            return response.getInt("data");
        }
    };

    private static final DataParser STRING_PARSER = new DataParser() {
        @Override
        public Object parse(JSONObject response) throws JSONException {
            return response.getString("data");
        }
    };

    private static final DataParser DATA_OBJECT_PARSER = new DataParser() {
        @Override
        public Object parse(JSONObject response) throws JSONException {
            return response.optJSONObject("data");
        }
    };

    /** The conference a link opens: its id, host and codes (pcode: the one to join with), into a ConfJoinInfo. */
    private static final DataParser JOIN_INFO_PARSER = new DataParser() {
        @Override
        public Object parse(JSONObject response) throws JSONException {
            JSONObject data = response.getJSONObject("data");
            ConfJoinInfo info = new ConfJoinInfo();
            info.conferenceId = data.optString("conferenceId");
            info.hostId = data.optInt("hostId");
            info.pcode = data.optString("pcode");
            info.pcode1 = data.optString("pcode1");
            info.pcode2 = data.optString("pcode2");
            return info;
        }
    };

    /** {"user": {id: [busy]}, "room": {id: [busy]}} into maps of ConfItem lists. */
    static final DataParser BUSY_PARSER = new DataParser() {
        @Override
        public Object parse(JSONObject response) throws JSONException {
            JSONObject data = response.optJSONObject("data");
            HashMap<String, Object> result = new HashMap<String, Object>(2);
            HashMap<Integer, List<ConfItem>> users = new HashMap<Integer, List<ConfItem>>();
            HashMap<Long, List<ConfItem>> rooms = new HashMap<Long, List<ConfItem>>();
            if (data != null) {
                JSONObject userObj = data.optJSONObject("user");
                if (userObj != null) {
                    Iterator<String> keys = userObj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        int id = Integer.parseInt(key);
                        users.put(id, parseBusyItems(userObj.getJSONArray(key), id, ConfItem.TYPE_USER));
                    }
                }
                JSONObject roomObj = data.optJSONObject("room");
                if (roomObj != null) {
                    Iterator<String> keys = roomObj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        long id = Long.parseLong(key);
                        rooms.put(id, parseBusyItems(roomObj.getJSONArray(key), id, ConfItem.TYPE_ROOM));
                    }
                }
            }
            result.put("user", users);
            result.put("room", rooms);
            return result;
        }
    };

    static List<ConfItem> parseBusyItems(JSONArray array, long id, int type) throws JSONException {
        List<ConfItem> items = new ArrayList<ConfItem>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            ConfItem item = new ConfItem();
            item.itemId = id;
            item.itemType = type;
            item.name = obj.optString("title");
            item.startTime = obj.getLong("startTime");
            item.endTime = obj.getLong("endTime");
            item.hostId = obj.optLong("hostId");
            item.creatorId = obj.optLong("creatorId");
            items.add(item);
        }
        return items;
    }

    private static final DataParser ROOM_LIST_PARSER = new DataParser() {
        @Override
        public Object parse(JSONObject response) throws JSONException {
            JSONArray array = response.optJSONArray("data");
            List<ConferenceRoomInfo> rooms = new ArrayList<ConferenceRoomInfo>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    rooms.add(parseRoom(array.getJSONObject(i)));
                }
            }
            return rooms;
        }
    };

    static ConferenceRoomInfo parseRoom(JSONObject obj) throws JSONException {
        ConferenceRoomInfo room = new ConferenceRoomInfo();
        room.roomId = obj.getLong("roomId");
        room.name = obj.optString("name");
        room.description = obj.optString("description");
        room.address = obj.optString("address");
        room.state = obj.optInt("state");
        room.type = obj.optInt("type");
        room.password = obj.optString("password");
        room.capacity = obj.optInt("capacity");
        room.memberCount = obj.optInt("memberCount");
        room.serverAddress = obj.optString("serverAddress");
        room.status = obj.optInt("status");
        room.category = obj.optInt("category");
        room.priority = obj.optInt("priority");
        room.ownerName = obj.optString("ownerName");
        room.mode = obj.optInt("mode");
        room.city = obj.optString("city");
        room.busyState = obj.optInt("busyState");
        room.isDefault = obj.optInt("isDefault") == 1;
        room.approveState = obj.optInt("approveState");
        room.userId = obj.optInt("userId");
        JSONArray devices = obj.optJSONArray("equipList");
        if (devices != null) {
            for (int i = 0; i < devices.length(); i++) {
                JSONObject d = devices.getJSONObject(i);
                ConferenceRoomInfo.DeviceInfoBean device = room.new DeviceInfoBean();
                device.deviceId = d.optLong("equipId");
                device.deviceCode = d.optString("equipCode");
                device.deviceName = d.optString("equipName");
                device.deviceType = d.optInt("equipType");
                device.online = d.optInt("online") == 1;
                device.rank = d.optInt("rank");
                device.ip = d.optString("ip");
                device.location = d.optString("location");
                device.model = d.optString("model");
                device.typeName = d.optString("typeName");
                device.picUrl = d.optString("picUrl");
                device.state = d.optInt("state");
                room.devices.add(device);
            }
        }
        JSONArray managers = obj.optJSONArray("managerList");
        if (managers != null) {
            for (int i = 0; i < managers.length(); i++) {
                JSONObject m = managers.getJSONObject(i);
                ConferenceRoomInfo.ManagerInfoBean manager = room.new ManagerInfoBean();
                manager.role = m.optInt("role");
                manager.name = m.optString("name");
                manager.userId = m.optInt("userId");
                room.managers.add(manager);
            }
        }
        return room;
    }

    private static final DataParser ROOM_ITEMS_PARSER = new DataParser() {
        @Override
        public Object parse(JSONObject response) throws JSONException {
            JSONArray array = response.optJSONArray("data");
            if (array == null || array.length() == 0) {
                return null;
            }
            List<ConferenceItem> items = new ArrayList<ConferenceItem>(array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                ConferenceItem item = new ConferenceItem();
                item.id = obj.optLong("id");
                item.roomId = obj.optLong("roomId");
                item.eventId = obj.optLong("eventId");
                item.roomName = obj.optString("roomName");
                item.title = obj.optString("title");
                item.userName = obj.optString("userName");
                item.startTime = obj.optLong("startTime");
                item.endTime = obj.optLong("endTime");
                item.status = obj.optInt("status");
                item.type = obj.optInt("type");
                item.readState = obj.optInt("readState");
                items.add(item);
            }
            return items;
        }
    };

    private static final DataParser VIDEO_ROOM_PARSER = new DataParser() {
        @Override
        public Object parse(JSONObject response) throws JSONException {
            JSONArray array = response.optJSONArray("data");
            List<VideoRoom> rooms = new ArrayList<VideoRoom>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    VideoRoom room = new VideoRoom();
                    room.roomId = obj.optString("roomId");
                    room.confId = obj.optString("conferenceId");
                    room.confName = obj.optString("title");
                    room.hosterPwd = obj.optString("hostPassword");
                    room.confPwd = obj.optString("attendeePassword");
                    room.billingCode = obj.optString("billingCode");
                    room.discussionId = obj.optString("discussionId");
                    room.hosterId = obj.optInt("hostId");
                    room.startTime = obj.optLong("startTime");
                    room.endTime = obj.optLong("endTime");
                    room.duration = obj.optInt("duration");
                    room.maxAttendees = obj.optInt("maxAttendees");
                    room.confState = obj.optInt("state");
                    room.videoUrl = obj.optString("videoUrl");
                    JSONArray attendees = obj.optJSONArray("attendeeIds");
                    if (attendees != null) {
                        room.attendeeIds = new int[attendees.length()];
                        for (int j = 0; j < attendees.length(); j++) {
                            room.attendeeIds[j] = attendees.getInt(j);
                        }
                    }
                    rooms.add(room);
                }
            }
            return rooms;
        }
    };

    private static final DataParser TRIP_PARSER = new DataParser() {
        @Override
        public Object parse(JSONObject response) throws JSONException {
            JSONObject data = response.optJSONObject("data");
            if (data == null) {
                return null;
            }
            LocationInfo info = new LocationInfo();
            info.originAddress = data.optString("originAddress");
            info.originLatitude = data.optDouble("originLatitude");
            info.originLongitude = data.optDouble("originLongitude");
            info.destAddress = data.optString("destAddress");
            info.destLatitude = data.optDouble("destLatitude");
            info.destLongitude = data.optDouble("destLongitude");
            info.duration = data.optLong("duration");
            return info;
        }
    };

    /** {"data": [a, b]} into an int array (room check: state, password required). */
    private static final DataParser INT_ARRAY_PARSER = new DataParser() {
        @Override
        public Object parse(JSONObject response) throws JSONException {
            JSONArray array = response.getJSONArray("data");
            int[] result = new int[array.length()];
            for (int i = 0; i < array.length(); i++) {
                result[i] = array.getInt(i);
            }
            return result;
        }
    };

    // ------ conferences ------

    public ReturnMessage createConference(final int shareUserId, final Conference conf) {
        ReturnMessage ret = send(confUrl("/create"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                return packer.packCreateConf(shareUserId, conf);
            }
        }, DATA_OBJECT_PARSER);
        // The server gives the new conference its ids and its group.
        if (ret.isSuccess() && ret.body instanceof JSONObject) {
            JSONObject data = (JSONObject) ret.body;
            conf.eventId = data.optLong("eventId", conf.eventId);
            conf.confId = data.optInt("conferenceId", conf.confId);
            conf.relateDiscussionId = data.optInt("groupId", conf.relateDiscussionId);
            ret.body = conf;
            ret.data = conf;
        }
        return ret;
    }

    public ReturnMessage updateConference(final int shareUserId, final Conference conf, final int scheduleMode) {
        return send(confUrl("/update"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                return packer.packUpdateConf(shareUserId, conf, scheduleMode);
            }
        }, null);
    }

    public ReturnMessage cancelConference(final int shareUserId, final int language, final int emailLanguage,
                                          final long oriStartTime, final long eventId) {
        return send(confUrl("/cancel"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                return packer.packCancelConf(shareUserId, language, emailLanguage, oriStartTime, eventId);
            }
        }, null);
    }

    /** status 1 accepts, 0 rejects. */
    public ReturnMessage replyConference(final int shareUserId, final int hostId, final int status, final long eventId,
                                         final boolean isCycle, final long oriStart) {
        return send(confUrl("/reply"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                return packer.packConfStatus(shareUserId, hostId, status, eventId, isCycle, oriStart);
            }
        }, null);
    }

    public ReturnMessage forwardConference(final int appType, final int shareUserId, final List<ConferencePart> participants,
                                           final int language, final long oriStart, final long eventId, final boolean isRecurrent,
                                           Conference conf, boolean showErrorTips) {
        ReturnMessage ret = send(confUrl("/forward"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                return packer.packForwardConf(appType, shareUserId, participants, language, oriStart, eventId, isRecurrent, false);
            }
        }, DATA_OBJECT_PARSER);
        // Forwarding one occurrence of a series makes it a conference of its own: the body is the
        // conference, with the id the server gave it.
        if (ret.isSuccess() && conf != null) {
            JSONObject data = ret.body instanceof JSONObject ? (JSONObject) ret.body : null;
            if (data != null) {
                conf.eventId = data.optLong("eventId", conf.eventId);
                conf.confId = data.optInt("conferenceId", conf.confId);
            }
            ret.body = conf;
            ret.data = conf;
        }
        if (!ret.isSuccess() && showErrorTips) {
            LogUtil.w(TAG, "forwardConference->failed: %d %s", ret.errorCode, ret.errorMessage);
        }
        return ret;
    }

    /** Conferences of shareUserId (0: the user) from startTime on, one page; body: List<Conference>. */
    public ReturnMessage queryConferenceList(final int shareUserId, final long startTime, final int offset, final int count) {
        return send(confUrl("/list"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                int page = count > 0 ? offset / count + 1 : 1;
                return packer.packConfListQuery(shareUserId, startTime, 0L, page, count, 0L, true);
            }
        }, conferenceListParser);
    }

    /** Conferences in a time range, or the one of eventId; body and data: List<Conference>. */
    public ReturnMessage queryConferences(final int shareUserId, final long startTime, final long endTime, final long eventId) {
        return send(confUrl("/query"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                return packer.packEventQuery(shareUserId, startTime, endTime, 0, eventId > 0 ? String.valueOf(eventId) : null);
            }
        }, conferenceListParser);
    }

    /** The conference of eventId; body and data: the Conference, null when the server has none. */
    public ReturnMessage queryConference(long eventId) {
        return queryConference(eventId, 0);
    }

    public ReturnMessage queryConference(final long eventId, final int confId) {
        ReturnMessage ret = send(confUrl("/query"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                return packer.packEventQuery(0, 0L, 0L, confId, eventId > 0 ? String.valueOf(eventId) : null);
            }
        }, conferenceListParser);
        if (ret.isSuccess()) {
            List<Conference> list = (List<Conference>) ret.body;
            Conference conf = list == null || list.isEmpty() ? null : list.get(0);
            ret.body = conf;
            ret.data = conf;
        }
        return ret;
    }

    /** Conferences found by a join key; body: List<Conference>. */
    public ReturnMessage queryConferenceByKey(final String searchToken, final String reqToken, final String keys) {
        return send(confUrl("/queryByKey"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                JSONObject body = session();
                body.put("searchToken", searchToken);
                body.put("reqToken", reqToken);
                body.put("keys", keys);
                return body;
            }
        }, conferenceListParser);
    }

    /** Calls the parties' phones into the conference of billingCode (searchToken). */
    public ReturnMessage saveConferenceParts(final String searchToken, final List<PartyInfo> parts, final String reqToken) {
        return send(confUrl("/party/add"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                return packer.packBillingParty(searchToken, parts, reqToken);
            }
        }, new DataParser() {
            // the popup's call-out reads the body as the party called
            @Override
            public Object parse(JSONObject response) throws JSONException {
                return new com.sellelor.uc.rest.ResponseParser().parseCallOutResponse(response);
            }
        });
    }

    /** Hangs up the given parties of the conference of billingCode (searchToken). */
    public ReturnMessage deleteConferences(final String searchToken, final String[] partyIds) {
        return send(confUrl("/party/delete"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                return packer.packBillingParties(searchToken, partyIds);
            }
        }, null);
    }

    /** {"data": [summary]} into ConfSummary items (minutes, recordings, documents). */
    static final DataParser SUMMARY_PARSER = new DataParser() {
        @Override
        public Object parse(JSONObject response) throws JSONException {
            JSONArray array = response.optJSONArray("data");
            List<ConfSummary> summaries = new ArrayList<ConfSummary>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    ConfSummary summary = new ConfSummary();
                    summary.summaryId = obj.getLong("summaryId");
                    summary.eventId = obj.optLong("eventId");
                    summary.confId = obj.optInt("conferenceId");
                    summary.confName = obj.optString("title");
                    summary.operatorId = obj.optInt("operatorId");
                    summary.startTime = obj.optLong("startTime");
                    summary.createTime = obj.optLong("createTime");
                    summary.updateTime = obj.optLong("updateTime");
                    summary.state = obj.optInt("state");
                    summary.flag = obj.optInt("flag");
                    summary.contentType = obj.optInt("contentType", ConfSummary.CONTENT_TYPE_NONE);
                    summary.remark = obj.optString("remark");
                    JSONObject content = obj.optJSONObject("content"); // a document's or record's file (opened from the minutes list)
                    if (content != null && (summary.isContentDocument() || summary.isContentRecord())) {
                        summary.document = new DocumentInfo();
                        summary.document.id = (int) summary.summaryId;
                        summary.document.title = content.optString("title");
                        summary.document.url = content.optString("file_url");
                        summary.document.size = content.optLong("size");
                        summary.document.format = content.optString("format");
                        summary.document.uploadUserId = summary.operatorId;
                    } else if (content != null && (summary.isContentVideo() || summary.isContentEnded())) { // a recording (played on its own screen)
                        summary.video = new ConfVideoInfo();
                        summary.video.url = content.optString("file_url");
                        summary.video.fileName = content.optString("title");
                        summary.video.thumbUrl = content.optString("thumb_url");
                        summary.video.duration = content.optInt("duration");
                        summary.video.operatorId = summary.operatorId;
                        summary.video.eventId = summary.eventId;
                        summary.video.confId = summary.confId;
                        summary.video.startTime = summary.startTime;
                    }
                    summaries.add(summary);
                }
            }
            return summaries;
        }
    };

    /** Minutes and recordings of a conference changed since lastAskTime; body: List<ConfSummary>. */
    public ReturnMessage queryConferenceSummary(final long eventId, final long lastAskTime) {
        return send(confUrl("/summary/list"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                return packer.packEventStartTime(eventId, lastAskTime);
            }
        }, SUMMARY_PARSER);
    }

    /** A conference document (minutes or upload); errorCode 4002 when it was deleted. */
    public ReturnMessage getConferenceInfo(final long summaryId) {
        return send(confUrl("/summary/info"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                return packer.packSummaryId(summaryId);
            }
        }, DATA_OBJECT_PARSER);
    }

    public ReturnMessage deleteSummary(final long eventId, final long summaryId, final int type) {
        return send(confUrl("/summary/delete"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                JSONObject body = packer.packSummaryId(summaryId);
                body.put("eventId", eventId);
                body.put("type", type);
                return body;
            }
        }, null);
    }

    public ReturnMessage deleteMeetingRecord(final long eventId, final long recordId, final int recordType) {
        return send(confUrl("/record/delete"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                JSONObject body = session();
                body.put("eventId", eventId);
                body.put("recordId", recordId);
                body.put("recordType", recordType);
                return body;
            }
        }, null);
    }

    /** The web address of a conference; body: String. */
    public ReturnMessage getConferenceUrl(final int userId, final long eventId, final int type, final int flag) {
        return send(confUrl("/url"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                JSONObject body = new JSONObject();
                body.put("userId", userId);
                body.put("eventId", eventId);
                body.put("type", type);
                body.put("flag", flag);
                return body;
            }
        }, STRING_PARSER);
    }

    /** Which client joins the user's conferences (2: the in-app SDK); body: Integer. */
    public ReturnMessage requestClientType() {
        return send(confUrl("/clientType"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                return session();
            }
        }, INT_PARSER);
    }

    // ------ busy times ------

    private static JSONObject busyQuery(int shareUserId, long eventId, long startTime, long endTime,
                                        List<Integer> userIds, List<Long> roomIds, List<String> emails) throws JSONException {
        JSONObject body = new JSONObject();
        if (shareUserId > 0) {
            body.put("shareUserId", shareUserId);
        }
        body.put("eventId", eventId);
        body.put("startTime", startTime);
        body.put("endTime", endTime);
        body.put("userIdList", new JSONArray(userIds == null ? new ArrayList<Integer>(0) : userIds));
        body.put("roomIdList", new JSONArray(roomIds == null ? new ArrayList<Long>(0) : roomIds));
        if (emails != null) {
            body.put("emailList", new JSONArray(emails));
        }
        return body;
    }

    /** Busy times in [startTime, endTime] that clash; body: {"user": Map<Integer, List<ConfItem>>, "room": Map<Long, List<ConfItem>>}. */
    public ReturnMessage queryBusyStatus(final int shareUserId, final long eventId, final long startTime, final long endTime,
                                         final List<Integer> userIds, final List<Long> roomIds, final List<String> emails) {
        return send(confUrl("/busy/status"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                return busyQuery(shareUserId, eventId, startTime, endTime, userIds, roomIds, emails);
            }
        }, BUSY_PARSER);
    }

    /** All busy times of the users and rooms in [startTime, endTime]; body as queryBusyStatus. */
    public ReturnMessage queryBusyFree(final int shareUserId, final long eventId, final long startTime, final long endTime,
                                       final List<Integer> userIds, final List<Long> roomIds, final List<String> emails) {
        return send(confUrl("/busy/list"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                return busyQuery(shareUserId, eventId, startTime, endTime, userIds, roomIds, emails);
            }
        }, BUSY_PARSER);
    }

    /** Bookings of rooms in [startTime, endTime]; body as queryBusyStatus. */
    public ReturnMessage queryRoomSchedules(final int shareUserId, final long eventId, final long startTime, final long endTime,
                                            final List<Integer> userIds, final List<Long> roomIds, final List<String> emails) {
        return send(roomUrl("/schedules"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                return busyQuery(shareUserId, eventId, startTime, endTime, userIds, roomIds, emails);
            }
        }, BUSY_PARSER);
    }

    // ------ rooms ------

    /** Rooms bookable in [startTime, endTime]; body: List<ConferenceRoomInfo>. */
    public ReturnMessage queryConfRoomList(final int shareUserId, final long startTime, final long endTime, final long eventId) {
        return send(roomUrl("/list"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                JSONObject body = packer.packTimeRangeQuery(shareUserId, startTime, endTime);
                body.put("eventId", eventId);
                return body;
            }
        }, ROOM_LIST_PARSER);
    }

    /** The rooms of a conference; data (and body): List<ConferenceRoomInfo>. */
    public ReturnMessage queryRooms(final int shareUserId, final long eventId, final int[] roomIds) {
        return send(roomUrl("/query"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                return packer.packRoomIds(shareUserId, eventId, roomIds);
            }
        }, ROOM_LIST_PARSER);
    }

    /** Books the rooms (a JSON array text, "" to free them) for a conference. */
    public ReturnMessage updateConfRoom(final int shareUserId, final int hostId, final long eventId, final String rooms) {
        return send(roomUrl("/update"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                return packer.packComposeRoomQuery(shareUserId, hostId, eventId, rooms);
            }
        }, null);
    }

    /** A document of a meeting room; errorCode 4002 when it was deleted. */
    public ReturnMessage queryConfRoom(final long docId) {
        return send(roomUrl("/document"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                JSONObject body = session();
                body.put("docId", docId);
                return body;
            }
        }, DATA_OBJECT_PARSER);
    }

    /** The room administrator's user id; body: Integer. */
    public ReturnMessage queryRoomAdmin() {
        return send(roomUrl("/admin"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                return session();
            }
        }, INT_PARSER);
    }

    /** One page (from 1) of room booking notices; body: List<ConferenceItem>, null when the page is empty. */
    public ReturnMessage requestRoomList(final int pageIndex) {
        return send(roomUrl("/notice/list"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                JSONObject body = session();
                body.put("page", pageIndex);
                return body;
            }
        }, ROOM_ITEMS_PARSER);
    }

    /** Marks the notices read. */
    public ReturnMessage setRoomsRead(final List<ConferenceItem> items) {
        return send(roomUrl("/notice/read"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                JSONObject body = session();
                JSONArray ids = new JSONArray();
                if (items != null) {
                    for (ConferenceItem item : items) {
                        ids.put(item.id);
                    }
                }
                body.put("idList", ids);
                return body;
            }
        }, null);
    }

    /** Standing video rooms of a department; body: List<VideoRoom>. */
    public ReturnMessage getRoomsByOrgId(final int orgId) {
        return send(roomUrl("/video/list"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                JSONObject body = session();
                body.put("orgId", orgId);
                return body;
            }
        }, VIDEO_ROOM_PARSER);
    }

    /** State of the room of a group's conference; body: int[] {state, password required}. */
    public ReturnMessage checkRoomStatus(final String discussionId) {
        return send(roomUrl("/check"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                JSONObject body = session();
                body.put("discussionId", discussionId);
                return body;
            }
        }, INT_ARRAY_PARSER);
    }

    /** Checks the room's password; body: Integer, 1 when it is right. */
    public ReturnMessage checkRoomStatus(final String discussionId, final String password) {
        return send(roomUrl("/checkPassword"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                JSONObject body = session();
                body.put("discussionId", discussionId);
                body.put("password", password);
                return body;
            }
        }, INT_PARSER);
    }

    // ------ trip reminders ------

    /** Sets a trip reminder; data (and body): the trip's duration in seconds (Long). */
    public ReturnMessage setTripRemind(final long eventId, final LocationInfo info) {
        return send(confUrl("/trip/set"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                JSONObject body = session();
                body.put("eventId", eventId);
                body.put("originAddress", info.originAddress);
                body.put("originLatitude", info.originLatitude);
                body.put("originLongitude", info.originLongitude);
                body.put("destAddress", info.destAddress);
                body.put("destLatitude", info.destLatitude);
                body.put("destLongitude", info.destLongitude);
                return body;
            }
        }, LONG_PARSER);
    }

    /** The trip reminder of a conference; data (and body): LocationInfo, null when none is set. */
    public ReturnMessage queryTripRemind(final long eventId) {
        return send(confUrl("/trip/query"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                JSONObject body = session();
                body.put("eventId", eventId);
                return body;
            }
        }, TRIP_PARSER);
    }

    public ReturnMessage cancelTripRemind(final long eventId) {
        return send(confUrl("/trip/cancel"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                JSONObject body = session();
                body.put("eventId", eventId);
                return body;
            }
        }, null);
    }

    // ------ calendar, links, documents ------

    /** Binds (or unbinds) the phone's calendar of the client clientId to the user's conferences. */
    public ReturnMessage requestCalendarBind(final boolean bind, final int userId, final String sessionId, final String bindingData,
                                             final String clientId) {
        return send(Constants.buildUniformExchangeUrl(bind ? "/bind" : "/unbind", true), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                return packer.packBindingStatus(bind, userId, sessionId, bindingData, clientId);
            }
        }, null);
    }

    /** The environment (base url) a conference short link belongs to; body: String. */
    public ReturnMessage queryCurrentEnvByShortLink(final String shortLinkUrl) {
        return send(confUrl("/shortLink/env"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                JSONObject body = new JSONObject();
                body.put("url", shortLinkUrl);
                return body;
            }
        }, STRING_PARSER);
    }

    /** The conference a signed client link opens, from the given environment; body: ConfJoinInfo. */
    public ReturnMessage obtainConfInfo(final String clientId, final long timeStamp, final String sign, final String env) {
        String base = TextUtils.isEmpty(env) ? Constants.getBaseUrl() : env;
        return send(base + "/uniform/rs/conference/obtain", new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                JSONObject body = new JSONObject();
                body.put("clientId", clientId);
                body.put("timeStamp", timeStamp);
                body.put("sign", sign);
                return body;
            }
        }, JOIN_INFO_PARSER);
    }

    /** Sends a cloud file to the chat of a conference (chatType of the chat). */
    public ReturnMessage sendCloudFile(final long targetId, final JSONObject content, final int chatType) {
        return send(confUrl("/document/cloudFile"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                JSONObject body = session();
                body.put("targetId", targetId);
                body.put("chatType", chatType);
                body.put("content", content);
                return body;
            }
        }, DATA_OBJECT_PARSER);
    }

    /** Uploads a document to the conference of a group (peerId). */
    public ReturnMessage sendDocument(final int peerId, final JSONObject content, final int type) {
        return send(confUrl("/document/send"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                JSONObject body = session();
                body.put("peerId", peerId);
                body.put("type", type);
                body.put("content", content);
                return body;
            }
        }, DATA_OBJECT_PARSER);
    }

    /**
     * Uploads a document to a conference by its event id (type as in sendDocument); the content
     * carries the same keys as a forwarded document.
     */
    public ReturnMessage sendDocumentToConf(final long eventId, final DocumentInfo doc, final int type) {
        return send(confUrl("/document/send"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                JSONObject content = new JSONObject();
                content.put("file_url", doc.url);
                content.put("title", doc.title);
                content.put("format", doc.format);
                content.put("total_lines", doc.lines);
                content.put("thumbnail", doc.contentThumb);
                content.put("description", doc.description);
                content.put("size", doc.size);
                content.put("cloud_type", doc.cloudType);
                content.put("detail_type", doc.contentType);
                content.put("detail_content", doc.detailContent);
                content.put("is_dir", doc.isDir);
                JSONObject body = session();
                body.put("eventId", eventId);
                body.put("type", type);
                body.put("content", content);
                return body;
            }
        }, DATA_OBJECT_PARSER);
    }

    /** Shares a document (type 2) or cloud file (type 3) with the conference of a group (peerId). */
    public ReturnMessage shareDocument(final int peerId, final JSONObject content, final int type) {
        return send(confUrl("/document/share"), new BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                JSONObject body = session();
                body.put("peerId", peerId);
                body.put("type", type);
                body.put("content", content);
                return body;
            }
        }, DATA_OBJECT_PARSER);
    }
}
