package uc;

import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.CloudFileContent;
import com.sellelor.uc.thrift.ConfCancelContent;
import com.sellelor.uc.thrift.ConfCancelMessageId;
import com.sellelor.uc.thrift.ConfChatContent;
import com.sellelor.uc.thrift.ConfChatMessageId;
import com.sellelor.uc.thrift.ConfInviteMessageId;
import com.sellelor.uc.thrift.ConfMessageType;
import com.sellelor.uc.thrift.ConfUploadContent;
import com.sellelor.uc.thrift.IQInviteContent;
import com.sellelor.uc.thrift.IQReceiveContent;
import com.sellelor.uc.thrift.IQRejectContent;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stands in for the UC server's conference service (/uniform/rs/conference/*: schedule, update,
 * cancel, reply, forward, the lists and queries the calendar syncs from, busy times, call-out
 * parties, minutes, trip reminders), its room service (/uniform/room/*) and its Exchange binding
 * (/uniform/exchange/*), the dial-in number (/uniform/conferencepc3/getPhoneAccessNum) and the
 * documents sent to a conference, listed as its minutes. A conference is answered as the iCalendar text the app parses; invitations,
 * updates, cancellations and answers are pushed to the attendees' and the host's streams (AppMeeting).
 * Each conference has a group (the groups part keeps it: host and attendees) for its chat, where a
 * shared cloud file is told. Rooms, video rooms and past conferences with their recordings come from seed.json.
 */
public class Conferences implements Part {
    static final String CONF = "/uniform/rs/conference", ROOM = "/uniform/room", EXCHANGE = "/uniform/exchange";

    static final class Attendee {
        final int userId;
        final String external;
        int status; // 0 none, 1 accepted, 2 declined

        Attendee(int userId, String external) {
            this.userId = userId;
            this.external = external;
        }
    }

    static final class Conf {
        long eventId;
        int confId, hostId, categories = 1, billingCode, groupId;
        String title = "", location = "", summary = "", timezone = "UTC", pcode1, pcode2, extras, externalId;
        long start, length, created, updated; // seconds; length in minutes
        boolean cancelled, gnet, whole, video, hardVideo, box, lync;
        JSONObject cycle; // {frequency, interval, byday, bymonthday}
        long repeatEnd;
        int repeatCount;
        final List<Long> excluded = new ArrayList<>();
        JSONArray rooms = new JSONArray();
        JSONArray phones = new JSONArray();
        final Map<String, Attendee> attendees = new LinkedHashMap<>();

        List<Integer> users() {
            List<Integer> ids = new ArrayList<>();
            for (Attendee a : attendees.values()) {
                if (a.userId > 0) {
                    ids.add(a.userId);
                }
            }
            return ids;
        }

        boolean sees(int userId) {
            return hostId == userId || users().contains(userId);
        }
    }

    private UcServer server;
    private Org org;
    final Map<Long, Conf> confs = new LinkedHashMap<>();
    /** user -> event -> trip reminder */
    private final Map<Integer, Map<Long, JSONObject>> trips = new LinkedHashMap<>();
    /** billing code -> called-out parties */
    private final Map<Integer, JSONArray> parties = new LinkedHashMap<>();
    /** user -> bound Exchange account; event -> its Exchange id */
    private final Map<Integer, JSONObject> bindings = new LinkedHashMap<>();
    private final Map<Long, String> externalIds = new LinkedHashMap<>();
    /** summary id -> a document sent to a conference (its minutes and uploads) */
    final Map<Long, JSONObject> summaries = new LinkedHashMap<>();
    private long nextEvent = 50001;
    private int nextConf = 800001;
    private long nextSummary = 90001;

    @Override
    public void register(UcServer server) {
        this.server = server;
        org = Groups.org(server);
        confs.clear();
        trips.clear();
        parties.clear();
        bindings.clear();
        externalIds.clear();
        summaries.clear();
        nextEvent = 50001;
        nextConf = 800001;
        nextSummary = 90001;
        Routes.add(server, CONF + "/create", this::create);
        Routes.add(server, CONF + "/update", this::update);
        Routes.add(server, CONF + "/cancel", this::cancel);
        Routes.add(server, CONF + "/reply", this::reply);
        Routes.add(server, CONF + "/forward", this::forward);
        Routes.add(server, CONF + "/list", (me, a) -> icals(mine(me, a, true)));
        Routes.add(server, CONF + "/query", this::query);
        Routes.add(server, CONF + "/recurrent/list", (me, a) -> {
            List<Conf> list = mine(me, a, false);
            list.removeIf(c -> c.cycle == null);
            return icals(list);
        });
        Routes.add(server, CONF + "/sync/list", (me, a) -> icals(mine(me, new Asked(), false)));
        Routes.add(server, CONF + "/brief/list", (me, a) -> brief(mine(me, a, false), 0));
        Routes.add(server, CONF + "/brief/changed", (me, a) -> brief(mine(me, new Asked(), false), a.num("startTime", 0)));
        Routes.add(server, CONF + "/busy/status", (me, a) -> busy(a, true));
        Routes.add(server, CONF + "/busy/list", (me, a) -> busy(a, false));
        Routes.add(server, CONF + "/party/add", this::callOut);
        Routes.add(server, CONF + "/party/delete", this::hangUp);
        Routes.add(server, CONF + "/document/send", this::sendDocument);
        Routes.add(server, CONF + "/summary/list", this::summaryList);
        Routes.add(server, CONF + "/summary/info", (me, a) -> summary(me, a.num("summaryId", 0)));
        Routes.add(server, ROOM + "/document", (me, a) -> summary(me, a.num("docId", 0)));
        Routes.add(server, CONF + "/record/delete", this::deleteRecord);
        Routes.add(server, CONF + "/document/cloudFile", (me, a) -> share(me, a.num("targetId", 0), a.json.optJSONObject("content"), 3));
        Routes.add(server, CONF + "/document/share", (me, a) -> share(me, a.num("peerId", 0), a.json.optJSONObject("content"), (int) a.num("type", 2)));
        Routes.add(server, ROOM + "/checkPassword", this::checkPassword);
        Routes.add(server, "/uniform/conferencepc3/getPhoneAccessNum", this::accessNumber);
        Routes.add(server, CONF + "/url", (me, a) -> "https://meet.example/conf/" + own(me, a.num("eventId", 0), false).confId);
        Routes.add(server, CONF + "/clientType", (me, a) -> 2);
        Routes.add(server, CONF + "/trip/set", this::tripSet);
        Routes.add(server, CONF + "/trip/query", (me, a) -> trips(me).get(a.num("eventId", 0)));
        Routes.add(server, CONF + "/trip/cancel", (me, a) -> trips(me).remove(a.num("eventId", 0)) == null ? null : null);
        Routes.add(server, ROOM + "/list", (me, a) -> rooms(a, false));
        Routes.add(server, ROOM + "/query", (me, a) -> rooms(a, true));
        Routes.add(server, ROOM + "/schedules", this::schedules);
        Routes.add(server, ROOM + "/video/list", this::videoRooms);
        Routes.add(server, ROOM + "/check", (me, a) -> new JSONArray().put(room(a.num("roomId", 0)) == null ? 0 : 1).put(0));
        Routes.add(server, EXCHANGE + "/bind", (me, a) -> {
            bindings.put(me, new JSONObject().put("accountId", me).put("accountName", a.str("resId", org.users.get(me).optString("email")))
                    .put("extraJson", a.str("bindingData", "{}")).put("version", System.currentTimeMillis() / 1000L));
            return null;
        });
        Routes.add(server, EXCHANGE + "/unbind", (me, a) -> bindings.remove(me) == null ? null : null);
        Routes.add(server, EXCHANGE + "/bindInfo", (me, a) -> bindings.getOrDefault(me, new JSONObject()));
        Routes.add(server, EXCHANGE + "/syncInfo/get", this::syncInfo);
        Routes.add(server, EXCHANGE + "/syncInfo/set", (me, a) -> { // externalSyncInfo: {"<eventId>": "<external id>", ...}
            JSONObject sync = a.json.getJSONObject("externalSyncInfo");
            for (java.util.Iterator<String> ids = sync.keys(); ids.hasNext(); ) {
                String id = ids.next();
                own(me, Long.parseLong(id), false);
                externalIds.put(Long.parseLong(id), sync.getString(id));
            }
            return null;
        });
        Routes.add(server, EXCHANGE + "/conference/byExternalIds", this::byExternalIds);
        try {
            seedConferences();
        } catch (JSONException e) {
            throw new IllegalStateException("seed.json: conferences", e);
        }
    }

    /** The groups part of this server, which keeps each conference's group. */
    private static Groups groups() {
        for (Part part : UcServer.PARTS) {
            if (part instanceof Groups) {
                return (Groups) part;
            }
        }
        throw new IllegalStateException("no groups part");
    }

    /** The seed's past conferences (held daysAgo at hour UTC, accepted by the attendees) and their recordings, listed as their minutes. */
    private void seedConferences() throws JSONException {
        JSONArray seeded = org.seed.optJSONArray("conferences");
        for (int i = 0; seeded != null && i < seeded.length(); i++) {
            JSONObject s = seeded.getJSONObject(i);
            Conf c = new Conf();
            number(c);
            c.hostId = s.getInt("hostId");
            c.title = s.getString("title");
            c.start = (System.currentTimeMillis() / 1000L / 86400L - s.getInt("daysAgo")) * 86400L + s.getInt("hour") * 3600L;
            c.length = s.getInt("length");
            c.created = c.updated = c.start - 86400L;
            JSONArray ids = s.getJSONArray("attendeeIds");
            for (int j = 0; j < ids.length(); j++) {
                Attendee at = new Attendee(ids.getInt(j), null);
                at.status = at.userId == c.hostId ? 0 : 1;
                c.attendees.put(key(at), at);
            }
            c.groupId = groups().conferenceGroup(c.hostId, c.title, c.users());
            confs.put(c.eventId, c);
            JSONObject recording = s.optJSONObject("recording");
            if (recording != null) {
                long id = nextSummary++, end = c.start + c.length * 60;
                summaries.put(id, new JSONObject().put("summaryId", id).put("eventId", c.eventId).put("conferenceId", c.confId)
                        .put("title", c.title).put("operatorId", c.hostId).put("startTime", c.start).put("createTime", end)
                        .put("updateTime", end).put("state", 1).put("contentType", 1).put("content", recording));
            }
        }
    }

    // ------ conferences ------

    private static String text(Asked a, String key) {
        try {
            return URLDecoder.decode(a.str(key, ""), "UTF-8");
        } catch (Exception e) {
            return a.str(key, "");
        }
    }

    /** Fields a create and an update share; refuses an end not after the start. */
    private void fill(Conf c, Asked a) throws Exception {
        long length = a.num("length", 0);
        if (length <= 0) {
            throw new Asked.Refused(1004, "the end is not after the start");
        }
        c.title = text(a, "title");
        if (c.title.trim().isEmpty()) {
            throw new Asked.Refused(1005, "no title");
        }
        c.location = text(a, "location");
        c.summary = text(a, "summary");
        c.start = a.num("startTime", 0);
        c.length = length;
        c.categories = (int) a.num("categories", 1);
        c.gnet = a.num("isGnet", 0) == 1;
        c.hardVideo = a.num("allowHardVideo", 0) == 1;
        c.box = a.num("allowBox", 0) == 1;
        c.lync = a.num("allowLync", 0) == 1;
        c.whole = a.num("wholeType", 0) == 1;
        c.video = a.num("VideoConferenceMode", 0) == 1;
        c.timezone = a.str("timezone", "UTC");
        c.extras = a.json.has("extrasInfo") ? text(a, "extrasInfo") : c.extras;
        c.cycle = a.json.optJSONObject("cycleRole");
        c.repeatEnd = a.num("repeatEndDate", 0);
        c.repeatCount = (int) a.num("repeatCount", 0);
        if (a.json.has("composeRoomList")) {
            c.rooms = a.list("composeRoomList");
            for (int i = 0; i < c.rooms.length(); i++) {
                if (room(c.rooms.getJSONObject(i).optLong("roomId")) == null) {
                    throw new Asked.Refused(1011, "no such room");
                }
            }
        }
        c.phones = a.json.optJSONArray("phoneAttendList") == null ? new JSONArray() : a.json.optJSONArray("phoneAttendList");
        c.updated = System.currentTimeMillis() / 1000L;
    }

    /** "1002;1003;x@mail" or [{"type":1,"user":"1002"}, ...] into attendees (the host stays). */
    private List<Attendee> attendees(Object list) throws JSONException {
        List<Attendee> result = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        if (list instanceof JSONArray) {
            JSONArray array = (JSONArray) list;
            for (int i = 0; i < array.length(); i++) {
                keys.add(array.getJSONObject(i).optString("user"));
            }
        } else if (list != null) {
            for (String key : String.valueOf(list).split(";")) {
                keys.add(key);
            }
        }
        for (String key : keys) {
            key = key.trim();
            if (key.isEmpty()) {
                continue;
            }
            int id = 0;
            try {
                id = Integer.parseInt(key);
            } catch (NumberFormatException e) {
                // an e-mail address
            }
            if (id > 0 && !org.users.containsKey(id)) {
                continue;
            }
            result.add(new Attendee(id, id > 0 ? null : key));
        }
        return result;
    }

    private static String key(Attendee a) {
        return a.userId > 0 ? String.valueOf(a.userId) : a.external;
    }

    /** A new conference's event id, conference id, billing code and passwords. */
    private void number(Conf c) {
        c.eventId = nextEvent++;
        c.confId = nextConf++;
        c.billingCode = 60000000 + c.confId % 1000000;
        c.pcode1 = String.valueOf(100000 + c.confId % 900000);
        c.pcode2 = String.valueOf(200000 + c.confId % 700000);
    }

    private Object create(int me, Asked a) throws Exception {
        Conf c = new Conf();
        fill(c, a);
        number(c);
        c.hostId = me;
        c.created = c.updated;
        Attendee host = new Attendee(me, null);
        c.attendees.put(key(host), host);
        for (Attendee at : attendees(a.json.opt("participantsLists"))) {
            c.attendees.putIfAbsent(key(at), at);
        }
        c.groupId = groups().conferenceGroup(me, c.title, c.users());
        confs.put(c.eventId, c);
        RoomBookings.get().booked(c, me, new JSONArray());
        invite(c, me, c.users(), ConfMessageType.ConfInviteMsg.getValue());
        return new JSONObject().put("eventId", c.eventId).put("conferenceId", c.confId).put("groupId", c.groupId);
    }

    Conf own(int me, long eventId, boolean host) throws Asked.Refused {
        Conf c = confs.get(eventId);
        if (c == null || !c.sees(me)) {
            throw new Asked.Refused(1001, "no such conference");
        }
        if (host && c.hostId != me) {
            throw new Asked.Refused(1003, "only the host may");
        }
        if (c.cancelled) {
            throw new Asked.Refused(1002, "conference cancelled");
        }
        return c;
    }

    /** A new version from the host; the attendees left out are told it was cancelled for them. */
    private Object update(int me, Asked a) throws Exception {
        Conf c = own(me, a.num("eventId", 0), true);
        JSONArray rooms = c.rooms;
        fill(c, a);
        List<Integer> before = c.users();
        Map<String, Attendee> kept = new LinkedHashMap<>();
        kept.put(String.valueOf(me), c.attendees.get(String.valueOf(me)));
        for (Attendee at : attendees(a.json.opt("participantsLists"))) {
            Attendee old = c.attendees.get(key(at));
            kept.putIfAbsent(key(at), old != null ? old : at);
        }
        c.attendees.clear();
        c.attendees.putAll(kept);
        groups().conferenceMembers(c.groupId, c.users());
        List<Integer> added = c.users(), removed = new ArrayList<>(before), stayed = c.users();
        added.removeAll(before);
        removed.removeAll(stayed);
        stayed.removeAll(added);
        invite(c, me, stayed, ConfMessageType.ConfUpdateMsg.getValue());
        invite(c, me, added, ConfMessageType.ConfInviteMsg.getValue());
        cancelled(c, me, removed, 0);
        RoomBookings.get().booked(c, me, rooms);
        return null;
    }

    /** The whole conference, or with ori_start one occurrence of a series. */
    private Object cancel(int me, Asked a) throws Exception {
        Conf c = own(me, a.num("eventId", 0), true);
        long occurrence = a.num("ori_start", 0);
        if (occurrence > 0 && c.cycle != null) {
            c.excluded.add(occurrence);
        } else {
            c.cancelled = true;
        }
        c.updated = System.currentTimeMillis() / 1000L;
        cancelled(c, me, c.users(), occurrence);
        return null;
    }

    /** An attendee accepts (1) or declines (0); the host and the attendee hear of it. */
    private Object reply(int me, Asked a) throws Exception {
        Conf c = own(me, a.num("eventId", 0), false);
        Attendee at = c.attendees.get(String.valueOf(me));
        if (at == null) {
            throw new Asked.Refused(1006, "not invited");
        }
        boolean accept = a.num("status", 0) == 1;
        at.status = accept ? 1 : 2;
        c.updated = System.currentTimeMillis() / 1000L;
        String ical = ical(c, "\r\n");
        UcMessageBody body = accept
                ? new UcMessageBody().setConfReceive(new IQReceiveContent(c.confId, c.eventId, c.hostId, (int) c.start, ical, 0, 0))
                : new UcMessageBody().setConfReject(new IQRejectContent(c.confId, c.eventId, c.hostId, (int) c.start, ical, 0, 0));
        List<Integer> to = new ArrayList<>();
        to.add(c.hostId);
        if (me != c.hostId) {
            to.add(me);
        }
        push(to, me, c, ConfMessageType.ConfInviteMsg.getValue(),
                accept ? ConfInviteMessageId.IQReceive.getValue() : ConfInviteMessageId.IQReject.getValue(), body);
        return null;
    }

    /** An attendee passes the conference on to more people; they are invited by the host's conference. */
    private Object forward(int me, Asked a) throws Exception {
        Conf c = own(me, a.num("eventId", 0), false);
        List<Integer> added = new ArrayList<>();
        for (Attendee at : attendees(a.json.opt("participantsLists"))) {
            if (c.attendees.putIfAbsent(key(at), at) == null && at.userId > 0) {
                added.add(at.userId);
            }
        }
        if (added.isEmpty() && a.json.optJSONArray("phoneAttendList") == null) {
            throw new Asked.Refused(1006, "nobody new to invite");
        }
        JSONArray phones = a.json.optJSONArray("phoneAttendList");
        for (int i = 0; phones != null && i < phones.length(); i++) {
            c.phones.put(phones.get(i));
        }
        c.updated = System.currentTimeMillis() / 1000L;
        groups().conferenceMembers(c.groupId, c.users());
        invite(c, me, added, ConfMessageType.ConfForwardMsg.getValue());
        return new JSONObject().put("eventId", c.eventId).put("conferenceId", c.confId);
    }

    private Object query(int me, Asked a) throws Exception {
        List<Conf> found = new ArrayList<>();
        String ids = a.str("eventIds", "");
        long confId = a.num("conferenceId", 0);
        if (!ids.isEmpty() || confId > 0) {
            for (Conf c : confs.values()) {
                boolean asked = confId > 0 && c.confId == confId;
                for (String id : ids.split("[;,]")) {
                    asked |= id.trim().equals(String.valueOf(c.eventId));
                }
                if (asked && c.sees(me)) {
                    found.add(c);
                }
            }
            return icals(found);
        }
        return icals(mine(me, a, false));
    }

    /** The user's conferences (or the sharer's) with an occurrence in [startTime, endTime], by start. */
    private List<Conf> mine(int me, Asked a, boolean paged) {
        int who = (int) a.num("shareUserId", 0);
        int user = who > 0 ? who : me;
        long from = a.num("startTime", 0), to = a.num("endTime", 0);
        List<Conf> list = new ArrayList<>();
        for (Conf c : confs.values()) {
            if (c.sees(user) && (from <= 0 && to <= 0 || !occurrences(c, from, to <= 0 ? Long.MAX_VALUE / 2 : to).isEmpty())) {
                list.add(c);
            }
        }
        list.sort((x, y) -> Long.compare(x.start, y.start));
        if (!a.json.optBoolean("filterAsc", true)) {
            java.util.Collections.reverse(list);
        }
        if (paged && a.num("limit", 0) > 0) {
            int limit = (int) a.num("limit", 0), page = (int) Math.max(1, a.num("page", 1));
            return new ArrayList<>(list.subList(Math.min(list.size(), (page - 1) * limit), Math.min(list.size(), page * limit)));
        }
        return list;
    }

    /** Starts (seconds) of the occurrences of c that overlap [from, to]. */
    static List<Long> occurrences(Conf c, long from, long to) {
        List<Long> starts = new ArrayList<>();
        long span = c.length * 60;
        if (c.cycle == null) {
            if (c.start < to && c.start + span > from) {
                starts.add(c.start);
            }
            return starts;
        }
        String freq = c.cycle.optString("frequency");
        int interval = Math.max(1, c.cycle.optInt("interval", 1));
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(c.timezone));
        cal.setTimeInMillis(c.start * 1000L);
        long until = c.repeatEnd > 0 ? c.repeatEnd : Long.MAX_VALUE;
        int count = 0;
        for (int step = 0; step < 3660 && cal.getTimeInMillis() / 1000L <= Math.min(until, to); step++) {
            long s = cal.getTimeInMillis() / 1000L;
            boolean on = true;
            if ("weekly".equals(freq) && c.cycle.has("byday")) {
                String day = new String[] {"SU", "MO", "TU", "WE", "TH", "FR", "SA"}[cal.get(Calendar.DAY_OF_WEEK) - 1];
                long week = (s - c.start) / (7 * 86400L);
                on = c.cycle.optString("byday").toUpperCase(Locale.ROOT).contains(day) && week % interval == 0;
            } else if ("monthly".equals(freq)) {
                on = ("," + c.cycle.optString("bymonthday") + ",").contains("," + cal.get(Calendar.DAY_OF_MONTH) + ",");
            } else if ("daily".equals(freq)) {
                on = step % interval == 0;
            }
            if (on && s >= c.start) {
                if (c.repeatCount > 0 && ++count > c.repeatCount) {
                    break;
                }
                if (s < to && s + span > from && !c.excluded.contains(s)) {
                    starts.add(s);
                }
            }
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return starts;
    }

    private JSONArray icals(List<Conf> list) throws JSONException {
        JSONArray array = new JSONArray();
        for (Conf c : list) {
            array.put(new JSONObject().put("eventId", c.eventId).put("content", ical(c, "\n")));
        }
        return array;
    }

    private JSONObject brief(List<Conf> list, long changedSince) throws JSONException {
        JSONArray array = new JSONArray();
        for (Conf c : list) {
            if (c.updated >= changedSince) {
                array.put(new JSONObject().put("eventId", c.eventId).put("createTime", c.created).put("startTime", c.start)
                        .put("endTime", c.start + c.length * 60).put("updateTime", c.updated));
            }
        }
        return new JSONObject().put("curServerTime", System.currentTimeMillis() / 1000L).put("list", array);
    }

    /** Busy times of users and rooms in the range (busy/status: only those clashing, less the event asked about). */
    private JSONObject busy(Asked a, boolean clashes) throws Exception {
        long from = a.num("startTime", 0), to = a.num("endTime", 0), except = a.num("eventId", 0);
        if (to <= from) {
            throw new Asked.Refused(1004, "the end is not after the start");
        }
        JSONObject users = new JSONObject(), rooms = new JSONObject();
        JSONArray userIds = a.list("userIdList"), roomIds = a.list("roomIdList");
        for (Conf c : confs.values()) {
            if (c.cancelled || clashes && c.eventId == except) {
                continue;
            }
            for (long s : occurrences(c, from, to)) {
                JSONObject item = new JSONObject().put("title", c.title).put("startTime", s).put("endTime", s + c.length * 60)
                        .put("hostId", c.hostId).put("creatorId", c.hostId);
                for (int i = 0; i < userIds.length(); i++) {
                    int id = Integer.parseInt(String.valueOf(userIds.get(i)));
                    Attendee at = c.attendees.get(String.valueOf(id));
                    if (at != null && at.status != 2) {
                        users.put(String.valueOf(id), users.optJSONArray(String.valueOf(id)) == null
                                ? new JSONArray().put(item) : users.getJSONArray(String.valueOf(id)).put(item));
                    }
                }
                for (int i = 0; i < roomIds.length(); i++) {
                    String id = String.valueOf(roomIds.get(i));
                    if (c.rooms.toString().contains("\"roomId\":" + id)) {
                        rooms.put(id, rooms.optJSONArray(id) == null ? new JSONArray().put(item) : rooms.getJSONArray(id).put(item));
                    }
                }
            }
        }
        return new JSONObject().put("user", users).put("room", rooms);
    }

    private Object callOut(int me, Asked a) throws Exception {
        int code = (int) a.num("billingCode", a.num("searchToken", 0));
        Conf conf = null;
        for (Conf c : confs.values()) {
            if (c.billingCode == code && c.sees(me) && !c.cancelled) {
                conf = c;
            }
        }
        if (conf == null) {
            throw new Asked.Refused(1001, "no such conference");
        }
        JSONArray list = parties.computeIfAbsent(code, k -> new JSONArray());
        JSONArray asked = a.json.optJSONArray("partyList");
        if (asked == null || asked.length() == 0) {
            throw new Asked.Refused(101, "nobody to call");
        }
        JSONArray called = new JSONArray();
        for (int i = 0; i < asked.length(); i++) {
            JSONObject party = new JSONObject(asked.getJSONObject(i).toString()).put("partyId", code + "-" + (list.length() + 1)).put("status", 1);
            list.put(party);
            called.put(party);
        }
        return new JSONObject().put("billingCode", code).put("status", 0).put("callSeq", code + "-" + list.length()).put("result", called);
    }

    private Object hangUp(int me, Asked a) throws Exception {
        int code = (int) a.num("billingCode", a.num("searchToken", 0));
        JSONArray list = parties.get(code);
        if (list == null) {
            throw new Asked.Refused(1001, "no call in this conference");
        }
        String ids = a.list("partyIds").toString();
        JSONArray left = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            if (!ids.contains("\"" + list.getJSONObject(i).optString("partyId") + "\"")) {
                left.put(list.get(i));
            }
        }
        parties.put(code, left);
        return null;
    }

    /** A document an attendee sends to a conference (by its event id, or as peerId from its chat): kept as one of its minutes; the attendees are told (ConfUploadMsg). */
    private Object sendDocument(int me, Asked a) throws Exception {
        return share(me, a.num("eventId", a.num("peerId", 0)), a.json.optJSONObject("content"), 2);
    }

    /** A document (type 2) or a cloud file (type 3, a cloud file has no file URL; told in the conference's chat, to its group and the sender) shared with a conference. */
    private Object share(int me, long eventId, JSONObject doc, int type) throws Exception {
        Conf c = own(me, eventId, false);
        if (doc == null || doc.optString("title").trim().isEmpty() || doc.optString("file_url").isEmpty() && type != 3) {
            throw new Asked.Refused(101, "no document");
        }
        long id = nextSummary++, now = System.currentTimeMillis() / 1000L;
        summaries.put(id, new JSONObject().put("summaryId", id).put("eventId", c.eventId).put("conferenceId", c.confId)
                .put("title", doc.optString("title")).put("operatorId", me).put("startTime", c.start).put("createTime", now)
                .put("updateTime", now).put("state", 1).put("contentType", 2).put("remark", doc.optString("description"))
                .put("content", doc));
        if (type == 3) {
            CloudFileContent file = new CloudFileContent((byte) doc.optInt("cloud_type"), (byte) doc.optInt("detail_type"),
                    doc.optString("title"), "", doc.optLong("size"), (byte) doc.optInt("is_dir"), 0, doc.optString("detail_content"),
                    (int) now, me, org.name(me), id);
            push(groups().membersOf(c.groupId), me, c, ConfMessageType.ConfChatMsg.getValue(), ConfChatMessageId.CloudFileCreate.getValue(),
                    new UcMessageBody().setConfChat(new ConfChatContent(c.eventId).setConfId(c.confId).setCloudFileContent(file)));
            return new JSONObject().put("summaryId", id);
        }
        List<Integer> to = c.users();
        to.remove(Integer.valueOf(me));
        push(to, me, c, ConfMessageType.ConfUploadMsg.getValue(), 1, new UcMessageBody().setConfUpload(
                new ConfUploadContent(c.eventId, me, id, doc.optString("title"), doc.optString("file_url"), doc.optLong("size"))));
        return new JSONObject().put("summaryId", id);
    }

    /** A document or recording of a conference the user sees; 4002 once it is deleted, or deleted from her minutes. */
    private JSONObject summary(int me, long id) throws Exception {
        JSONObject s = summaries.get(id);
        if (s == null || DeletedSummaries.get().deleted(me, id)) {
            throw new Asked.Refused(4002, "document deleted");
        }
        own(me, s.getLong("eventId"), false);
        return s;
    }

    /** Its sharer or the conference's host deletes a recording or document. */
    private Object deleteRecord(int me, Asked a) throws Exception {
        JSONObject s = summary(me, a.num("recordId", 0));
        if (s.getInt("operatorId") != me && confs.get(s.getLong("eventId")).hostId != me) {
            throw new Asked.Refused(1003, "only the sharer or the host may");
        }
        summaries.remove(s.getLong("summaryId"));
        return null;
    }

    /** 1 when the password is the video room's (found by its discussion id) host or attendee password, else 0. */
    private Object checkPassword(int me, Asked a) throws Exception {
        JSONArray rooms = org.seed.optJSONArray("video_rooms");
        String asked = a.str("discussionId", ""), password = a.str("password", "");
        for (int i = 0; rooms != null && i < rooms.length(); i++) {
            JSONObject r = rooms.getJSONObject(i);
            if (asked.equals(r.optString("discussionId", r.getString("roomId"))) && r.getJSONArray("attendeeIds").toString().matches(".*\\b" + me + "\\b.*")) {
                return password.equals("1" + r.getString("roomId")) || password.equals("2" + r.getString("roomId")) ? 1 : 0;
            }
        }
        throw new Asked.Refused(1001, "no such room");
    }

    /** A conference's minutes changed since startTime (seconds). */
    private Object summaryList(int me, Asked a) throws Exception {
        Conf c = own(me, a.num("eventId", 0), false);
        JSONArray list = new JSONArray();
        for (JSONObject s : summaries.values()) {
            if (s.getLong("eventId") == c.eventId && s.getLong("updateTime") >= a.num("startTime", 0)
                    && !DeletedSummaries.get().deleted(me, s.getLong("summaryId"))) {
                list.put(s);
            }
        }
        return list;
    }

    /** The site's dial-in number for the caller's phone: the first whose country prefix the phone has, else the first. */
    private Object accessNumber(int me, Asked a) throws Exception {
        String phone = a.str("phone", "").replaceFirst("^(\\+|00)", "");
        JSONArray numbers = org.seed.getJSONArray("dial_in");
        JSONObject found = numbers.getJSONObject(0);
        for (int i = numbers.length() - 1; i >= 0; i--) {
            if (!phone.isEmpty() && phone.startsWith(numbers.getJSONObject(i).getString("prefix"))) {
                found = numbers.getJSONObject(i);
            }
        }
        return new JSONArray().put(new JSONObject().put("accessno", found.getString("accessno")));
    }

    private Map<Long, JSONObject> trips(int me) {
        return trips.computeIfAbsent(me, k -> new LinkedHashMap<>());
    }

    private Object tripSet(int me, Asked a) throws Exception {
        Conf c = own(me, a.num("eventId", 0), false);
        JSONObject trip = new JSONObject(a.json.toString());
        trip.remove("userId");
        trip.remove("sessionId");
        if (!trip.has("destAddress")) {
            trip.put("destAddress", c.location);
        }
        trips(me).put(c.eventId, trip);
        return null;
    }

    // ------ rooms and Exchange ------

    JSONObject room(long roomId) throws JSONException {
        JSONArray rooms = org.seed.getJSONArray("rooms");
        for (int i = 0; i < rooms.length(); i++) {
            if (rooms.getJSONObject(i).getLong("roomId") == roomId) {
                return rooms.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The seeded rooms, status 1 where booked: by a conference's event id (query), only that conference's
     * rooms, booked for it; else each room, booked if another conference holds it in [startTime, endTime].
     */
    private JSONArray rooms(Asked a, boolean byEvent) throws JSONException {
        long only = a.num("roomId", 0), eventId = a.num("eventId", 0);
        Conf asked = confs.get(eventId);
        JSONArray result = new JSONArray();
        JSONArray rooms = org.seed.getJSONArray("rooms");
        for (int i = 0; i < rooms.length(); i++) {
            long id = rooms.getJSONObject(i).getLong("roomId");
            boolean booked = false;
            if (byEvent && eventId > 0) {
                if (asked == null || asked.cancelled || !asked.rooms.toString().contains("\"roomId\":" + id)) {
                    continue;
                }
                booked = true;
            } else {
                for (Conf c : confs.values()) {
                    booked |= !c.cancelled && c.eventId != eventId && c.rooms.toString().contains("\"roomId\":" + id)
                            && !occurrences(c, a.num("startTime", 0), a.num("endTime", Long.MAX_VALUE / 2)).isEmpty();
                }
            }
            if (only == 0 || id == only) {
                result.put(new JSONObject(rooms.getJSONObject(i).toString()).put("state", 1).put("status", booked ? 1 : 0)
                        .put("approveState", booked ? 1 : 0).put("userId", RoomBookings.holder(asked, id)));
            }
        }
        return result;
    }

    private Object schedules(int me, Asked a) throws Exception {
        long roomId = a.num("roomId", 0), from = a.num("startTime", 0), to = a.num("endTime", Long.MAX_VALUE / 2);
        JSONArray items = new JSONArray();
        for (Conf c : confs.values()) {
            if (!c.cancelled && (roomId == 0 || c.rooms.toString().contains("\"roomId\":" + roomId))) {
                for (long s : occurrences(c, from, to)) {
                    items.put(new JSONObject().put("id", items.length() + 1).put("roomId", roomId).put("eventId", c.eventId)
                            .put("title", c.title).put("userName", org.name(c.hostId)).put("startTime", s)
                            .put("endTime", s + c.length * 60).put("status", 1));
                }
            }
        }
        return items;
    }

    private Object videoRooms(int me, Asked a) throws Exception {
        JSONArray result = new JSONArray();
        JSONArray rooms = org.seed.optJSONArray("video_rooms");
        for (int i = 0; rooms != null && i < rooms.length(); i++) {
            JSONObject r = rooms.getJSONObject(i);
            if (r.getJSONArray("attendeeIds").toString().matches(".*\\b" + me + "\\b.*")) {
                result.put(new JSONObject(r.toString()).put("conferenceId", r.getString("roomId")).put("billingCode", "6" + r.getString("roomId"))
                        .put("hostPassword", "1" + r.getString("roomId")).put("attendeePassword", "2" + r.getString("roomId")).put("state", 1));
            }
        }
        return result;
    }

    private Object syncInfo(int me, Asked a) throws Exception {
        JSONArray ids = a.list("eventIds"), result = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            long id = Long.parseLong(String.valueOf(ids.get(i)));
            if (externalIds.containsKey(id)) {
                result.put(new JSONObject().put("eventId", id).put("externalId", externalIds.get(id)));
            }
        }
        return result;
    }

    private Object byExternalIds(int me, Asked a) throws Exception {
        JSONArray ids = a.list("externalIds");
        List<Conf> found = new ArrayList<>();
        for (Map.Entry<Long, String> e : externalIds.entrySet()) {
            Conf c = confs.get(e.getKey());
            if (c != null && c.sees(me) && ids.toString().contains("\"" + e.getValue() + "\"")) {
                found.add(c);
            }
        }
        return icals(found);
    }

    // ------ iCalendar and pushes ------

    private static String utc(long seconds) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(seconds * 1000L));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n");
    }

    /** The conference as the VCALENDAR text the app parses, lines ending with nl. */
    String ical(Conf c, String nl) {
        StringBuilder sb = new StringBuilder();
        sb.append("BEGIN:VCALENDAR").append(nl).append("VERSION:2.0").append(nl).append("PRODID:-//stand-in//uc//EN").append(nl);
        sb.append("BEGIN:VEVENT").append(nl);
        sb.append("UID:").append(c.eventId).append(nl);
        sb.append("DTSTAMP:").append(utc(c.updated)).append(nl);
        sb.append("DTSTART:").append(utc(c.start)).append(nl);
        sb.append("DTEND:").append(utc(c.start + c.length * 60)).append(nl);
        sb.append("SUMMARY:").append(esc(c.title)).append(nl);
        sb.append("DESCRIPTION:").append(esc(c.summary)).append(nl);
        sb.append("LOCATION:").append(esc(c.location)).append(nl);
        sb.append("STATUS:").append(c.cancelled ? "CANCELLED" : "CONFIRMED").append(nl);
        sb.append("LAST-MODIFIED:").append(utc(c.updated)).append(nl);
        sb.append("CATEGORIES:").append(c.categories).append(nl);
        sb.append("X-WR-EVENTID:").append(c.eventId).append(nl);
        sb.append("X-WR-CONFERENCEID:").append(c.confId).append(nl);
        sb.append("X-WR-HOSTID:").append(c.hostId).append(nl);
        sb.append("X-WR-HOSTNAME:").append(esc(org.name(c.hostId))).append(nl);
        sb.append("X-WR-GROUP-ID:").append(c.groupId).append(nl);
        sb.append("X-WR-BILLINGCODE:").append(c.billingCode).append(nl);
        sb.append("X-WR-PCODE1:").append(c.hostId > 0 ? c.pcode1 : "").append(nl);
        sb.append("X-WR-PCODE2:").append(c.pcode2).append(nl);
        sb.append("X-WR-ISGNET:").append(c.gnet ? 1 : 0).append(nl);
        sb.append("X-WR-ALLOWHARDVIDEO:").append(c.hardVideo ? 1 : 0).append(nl);
        sb.append("X-WR-ALLOWBOX:").append(c.box ? 1 : 0).append(nl);
        sb.append("X-WR-ALLOWLYNC:").append(c.lync ? 1 : 0).append(nl);
        sb.append("X-WR-WHOLETYPE:").append(c.whole ? 1 : 0).append(nl);
        sb.append("X-WR-VIDEOCONFERENCEMODE:").append(c.video ? 1 : 0).append(nl);
        if (!org.seed.optJSONObject("site").optString("webcast").isEmpty()) { // the site's webcast: a pull address a conference, watched with the attendee code
            sb.append("X-WR-LIVEPULLURL:").append(org.seed.optJSONObject("site").optString("webcast")).append(c.confId).append(nl);
            sb.append("X-WR-LIVEPULLPWD:").append(c.pcode2).append(nl);
        }
        if (c.rooms.length() > 0) {
            StringBuilder names = new StringBuilder(), ids = new StringBuilder();
            for (int i = 0; i < c.rooms.length(); i++) {
                long id = c.rooms.optJSONObject(i).optLong("roomId");
                JSONObject room;
                try {
                    room = room(id);
                } catch (JSONException e) {
                    room = null;
                }
                names.append(i > 0 ? "," : "").append(room == null ? "" : room.optString("name"));
                ids.append(i > 0 ? "," : "").append(id);
            }
            sb.append("X-WR-MEETINGROOM:").append(esc(names.toString())).append(nl);
            sb.append("X-WR-ROOMID:").append(ids).append(nl);
        }
        if (c.extras != null) {
            sb.append("X-WR-EXTRASINFO:").append(esc(c.extras)).append(nl);
        }
        if (externalIds.containsKey(c.eventId)) {
            sb.append("X-WR-EXCHANGE-EXTERNAL-ID:").append(esc(externalIds.get(c.eventId))).append(nl);
        }
        if (c.cycle != null) {
            String freq = c.cycle.optString("frequency").toUpperCase(Locale.ROOT);
            sb.append("RRULE:FREQ=").append(freq).append(";INTERVAL=").append(Math.max(1, c.cycle.optInt("interval", 1)));
            if (!c.cycle.optString("byday").isEmpty()) {
                sb.append(";BYDAY=").append(c.cycle.optString("byday").toUpperCase(Locale.ROOT));
            }
            if (!c.cycle.optString("bymonthday").isEmpty()) {
                sb.append(";BYMONTHDAY=").append(c.cycle.optString("bymonthday"));
            }
            if (c.repeatCount > 0) {
                sb.append(";COUNT=").append(c.repeatCount);
            } else if (c.repeatEnd > 0) {
                sb.append(";UNTIL=").append(utc(c.repeatEnd));
            }
            sb.append(nl);
            for (long ex : c.excluded) {
                sb.append("EXDATE:").append(utc(ex)).append(nl);
            }
        }
        for (Attendee at : c.attendees.values()) {
            String mail = at.userId > 0 && org.users.containsKey(at.userId) ? org.users.get(at.userId).optString("email", at.userId + "@example.com") : at.external;
            sb.append("ATTENDEE;CN=").append(key(at)).append(";ROLE=").append(at.userId == c.hostId ? "CHAIR" : "REQ-PARTICIPANT")
                    .append(";PARTSTAT=").append(at.status == 1 ? "ACCEPTED" : at.status == 2 ? "DECLINED" : "NEEDS-ACTION")
                    .append(":mailto:").append(mail).append(nl);
        }
        for (int i = 0; i < c.phones.length(); i++) {
            JSONObject p = c.phones.optJSONObject(i);
            sb.append("X-PHONE-ATTENDEE;CN=").append(p.optString("phone")).append(";X-NAME=").append(esc(p.optString("name")))
                    .append(";X-EMAIL=").append(p.optString("email")).append(";ROLE=REQ-PARTICIPANT;PARTSTAT=NEEDS-ACTION:tel:")
                    .append(p.optString("phone")).append(nl);
        }
        sb.append("END:VEVENT").append(nl).append("END:VCALENDAR").append(nl);
        return sb.toString();
    }

    private void invite(Conf c, int from, List<Integer> to, int type) {
        to = new ArrayList<>(to);
        to.remove(Integer.valueOf(from));
        IQInviteContent content = new IQInviteContent(c.confId, c.eventId, c.hostId, (int) c.start, ical(c, "\r\n"), 0,
                (byte) (c.cycle != null ? 1 : 0), c.groupId, type == ConfMessageType.ConfForwardMsg.getValue() ? from : 0);
        push(to, from, c, type, ConfInviteMessageId.IQInvite.getValue(), new UcMessageBody().setConfInvite(content));
    }

    private void cancelled(Conf c, int from, List<Integer> to, long occurrence) {
        to = new ArrayList<>(to);
        to.remove(Integer.valueOf(from));
        ConfCancelContent content = new ConfCancelContent(c.confId, c.eventId, (int) c.start, ical(c, "\r\n"), 0, (int) occurrence);
        push(to, from, c, ConfMessageType.ConfCancelMsg.getValue(),
                occurrence > 0 ? ConfCancelMessageId.RecurrentConfCancel.getValue() : ConfCancelMessageId.DefaultId.getValue(),
                new UcMessageBody().setConfCancel(content));
    }

    private void push(List<Integer> to, int from, Conf c, int type, int protocolId, UcMessageBody body) {
        for (int userId : to) {
            UcMessageHead head = new UcMessageHead();
            head.setAppid((short) AppId.AppMeeting.getValue());
            head.setProtocoltype((byte) type);
            head.setProtocolid((short) protocolId);
            head.setPri((byte) 1);
            head.setFrom(new JID(from, org.siteId, 0));
            head.setTo(new JID(userId, org.siteId, 0));
            head.setConversation((int) c.eventId);
            head.setTimestamp(System.currentTimeMillis());
            server.push(userId, head, body);
        }
    }
}
