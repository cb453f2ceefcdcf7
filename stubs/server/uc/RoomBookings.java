package uc;

import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.RoomApplyContent;
import com.sellelor.uc.thrift.RoomManagementMessageType;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the UC server's room bookings beside the conference service: an attendee's own room for a
 * conference (/uniform/room/update), the room administrator (/uniform/room/admin) and the booking notices
 * of a room's managers (/uniform/room/notice/list|read). A booking that asks for a room whose seed entry names
 * managers (managerList) is pushed to each of them (AppRoomManagement, RoomType) and listed as their notice;
 * a notice opens the managers' page of its booking (/uniform/room/manage, the login's meetingmanager.mobileUrl).
 */
public class RoomBookings implements Part {
    static final String ROOM = Conferences.ROOM;
    static final int PAGE = 20;

    private UcServer server;
    private Org org;
    private Conferences conferences;
    /** manager -> notices, newest last */
    private final Map<Integer, List<JSONObject>> notices = new LinkedHashMap<>();
    private long nextNotice = 1;

    /** The registered instance (the parts list is static). */
    static RoomBookings get() {
        for (Part part : UcServer.PARTS) {
            if (part instanceof RoomBookings) {
                return (RoomBookings) part;
            }
        }
        throw new IllegalStateException("RoomBookings is not in UcServer.PARTS");
    }

    @Override
    public void register(UcServer server) {
        this.server = server;
        org = Groups.org(server);
        for (Part part : UcServer.PARTS) {
            if (part instanceof Conferences) {
                conferences = (Conferences) part;
            }
        }
        notices.clear();
        nextNotice = 1;
        Routes.add(server, ROOM + "/update", this::update);
        Routes.add(server, ROOM + "/admin", (me, a) -> managed(me).isEmpty() ? -1 : me);
        Routes.add(server, ROOM + "/notice/list", this::noticeList);
        Routes.add(server, ROOM + "/notice/read", this::noticeRead);
        server.on(ROOM + "/manage", this::manage);
    }

    /** The rooms of the seed the user manages. */
    List<JSONObject> managed(int userId) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        JSONArray rooms = org.seed.getJSONArray("rooms");
        for (int i = 0; i < rooms.length(); i++) {
            if (managers(rooms.getJSONObject(i)).contains(userId)) {
                result.add(rooms.getJSONObject(i));
            }
        }
        return result;
    }

    private static List<Integer> managers(JSONObject room) {
        List<Integer> ids = new ArrayList<>();
        JSONArray list = room.optJSONArray("managerList");
        for (int i = 0; list != null && i < list.length(); i++) {
            ids.add(list.optJSONObject(i).optInt("userId"));
        }
        return ids;
    }

    /** The login's "meetingmanager" of a user who manages a room (role 0, the page the notices open), else null. */
    static JSONObject manager(UcServer server, int userId) throws JSONException {
        return get().managed(userId).isEmpty() ? null
                : new JSONObject().put("role", 0).put("mobileUrl", server.url() + ROOM + "/manage");
    }

    /** Who holds the conference's room: the attendee who picked it, else the host; 0 when it holds no such room. */
    static int holder(Conferences.Conf c, long roomId) {
        JSONObject entry = c == null ? null : entry(c.rooms, roomId);
        return entry == null ? 0 : entry.optInt("userId", c.hostId);
    }

    private static JSONObject entry(JSONArray rooms, long roomId) {
        for (int i = 0; i < rooms.length(); i++) {
            JSONObject entry = rooms.optJSONObject(i);
            if (entry != null && entry.optLong("roomId") == roomId) {
                return entry;
            }
        }
        return null;
    }

    /** An attendee's own room for a conference: the rooms asked replace the ones the attendee held ("" frees them). */
    private Object update(int me, Asked a) throws Exception {
        Conferences.Conf c = conferences.own(me, a.num("eventId", 0), false);
        JSONArray asked = a.json.optJSONArray("composeRoomList"), kept = new JSONArray(), before = c.rooms;
        for (int i = 0; i < c.rooms.length(); i++) {
            if (holder(c, c.rooms.getJSONObject(i).getLong("roomId")) != me) {
                kept.put(c.rooms.getJSONObject(i));
            }
        }
        for (int i = 0; asked != null && i < asked.length(); i++) {
            long roomId = asked.getJSONObject(i).optLong("roomId");
            if (conferences.room(roomId) == null) {
                throw new Asked.Refused(1011, "no such room");
            }
            if (entry(kept, roomId) != null) {
                throw new Asked.Refused(6000, "the room is taken");
            }
            for (Conferences.Conf other : conferences.confs.values()) {
                if (other != c && !other.cancelled && entry(other.rooms, roomId) != null
                        && !Conferences.occurrences(other, c.start, c.start + c.length * 60).isEmpty()) {
                    throw new Asked.Refused(6000, "the room is taken");
                }
            }
            kept.put(new JSONObject(asked.getJSONObject(i).toString()).put("userId", me));
        }
        c.rooms = kept;
        c.updated = System.currentTimeMillis() / 1000L;
        booked(c, me, before);
        return null;
    }

    /** Tells the managers of each room that c holds and did not before that it was booked, by whom. */
    void booked(Conferences.Conf c, int by, JSONArray before) throws JSONException {
        for (int i = 0; i < c.rooms.length(); i++) {
            long roomId = c.rooms.getJSONObject(i).optLong("roomId");
            JSONObject room = conferences.room(roomId);
            if (room == null || entry(before, roomId) != null) {
                continue;
            }
            for (int manager : managers(room)) {
                JSONObject notice = new JSONObject().put("id", nextNotice++).put("roomId", roomId).put("eventId", c.eventId)
                        .put("roomName", room.optString("name")).put("title", c.title).put("userName", org.name(by))
                        .put("startTime", c.start).put("endTime", c.start + c.length * 60).put("status", 1).put("type", 1)
                        .put("readState", 0);
                notices.computeIfAbsent(manager, k -> new ArrayList<>()).add(notice);
                UcMessageHead head = new UcMessageHead();
                head.setSeq(Messages.running().nextSeq()); // kept by the client as a message of the server's (a seq), not as a draft
                head.setId((int) head.seq);
                head.setAppid((short) AppId.AppRoomManagement.getValue());
                head.setProtocoltype((byte) RoomManagementMessageType.RoomType.getValue());
                head.setProtocolid((short) 1);
                head.setPri((byte) 1);
                head.setFrom(new JID(by, org.siteId, 0));
                head.setTo(new JID(manager, org.siteId, 0));
                head.setConversation((int) notice.getLong("id"));
                head.setTimestamp(head.seq);
                server.push(manager, head, new UcMessageBody().setRoomApply(new RoomApplyContent(org.name(by), room.optString("name"))));
            }
        }
    }

    /** A page (from 1) of the manager's notices, newest first. */
    private Object noticeList(int me, Asked a) throws Exception {
        List<JSONObject> mine = new ArrayList<>(notices.getOrDefault(me, new ArrayList<>()));
        java.util.Collections.reverse(mine);
        int page = (int) Math.max(1, a.num("page", 1));
        JSONArray result = new JSONArray();
        for (int i = (page - 1) * PAGE; i < Math.min(mine.size(), page * PAGE); i++) {
            result.put(mine.get(i));
        }
        return result;
    }

    private Object noticeRead(int me, Asked a) throws Exception {
        JSONArray ids = a.list("idList");
        for (JSONObject notice : notices.getOrDefault(me, new ArrayList<>())) {
            for (int i = 0; i < ids.length(); i++) {
                if (notice.getLong("id") == ids.getLong(i)) {
                    notice.put("readState", 1);
                }
            }
        }
        return null;
    }

    /**
     * The managers' page of a booking: ?roomId&eventId&userId&sessionId (the session id as the app sends it, AES/CBC
     * with the app's key and IV, in hex); only a manager of the room with a notice of that booking sees it.
     */
    private void manage(com.sun.net.httpserver.HttpExchange ex) throws Exception {
        Map<String, String> p = server.params(ex);
        int userId = Integer.parseInt(p.getOrDefault("userId", "0"));
        String sid;
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec("REPLACE_WITH_16B".getBytes(), "AES"),
                    new javax.crypto.spec.IvParameterSpec("1234567890123456".getBytes()));
            byte[] hex = new java.math.BigInteger("10" + p.getOrDefault("sessionId", ""), 16).toByteArray();
            sid = new String(cipher.doFinal(java.util.Arrays.copyOfRange(hex, 1, hex.length)), "UTF-8");
        } catch (Exception e) {
            sid = "";
        }
        JSONObject found = null;
        for (JSONObject notice : Integer.valueOf(userId).equals(server.sessions.get(sid)) ? notices.getOrDefault(userId, new ArrayList<>()) : new ArrayList<JSONObject>()) {
            if (String.valueOf(notice.getLong("roomId")).equals(p.get("roomId")) && String.valueOf(notice.getLong("eventId")).equals(p.get("eventId"))) {
                found = notice;
            }
        }
        if (found == null) {
            server.text(ex, 403, "text/html; charset=utf-8", "<html><body>No such booking of a room you manage.</body></html>");
            return;
        }
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm 'UTC'", java.util.Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        server.text(ex, 200, "text/html; charset=utf-8", "<html><body><h3>" + esc(found.getString("roomName")) + "</h3><p>"
                + esc(found.getString("title")) + "</p><p>" + f.format(new java.util.Date(found.getLong("startTime") * 1000L)) + " - "
                + f.format(new java.util.Date(found.getLong("endTime") * 1000L)) + "</p><p>Booked by " + esc(found.getString("userName"))
                + "</p></body></html>");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
