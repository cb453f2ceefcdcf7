// Stands in for the UC server's group-call side, /uniform/rs/call: a call's temporary conference
// (createCallConference gives its id, reserve code and join token with the caller's temporary user id;
// joinCallConference lets a user in with the id; leaveCallConference lets the user out and ends the
// conference with its last user; changeCallType ties it to a group or discussion; checkConferenceId
// tells whether it still runs). The invitations themselves (AppAudio) are messages the clients send on
// /message/send; the messages part pushes them on to the callee's stream.
package uc;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Calls implements Part {
    /** No such conference (it ended, or never was), and a user not in it. */
    static final int NO_CONFERENCE = 10601, NOT_IN_CONFERENCE = 10602;

    /** One running call conference. */
    static final class Conference {
        final int id;
        final int owner;
        final String reserveCode;
        final String token;
        int groupId = -1;
        /** user id -> temporary user id, of the users in it */
        final Map<Integer, Integer> users = new LinkedHashMap<>();

        Conference(int id, int owner, String reserveCode, String token) {
            this.id = id;
            this.owner = owner;
            this.reserveCode = reserveCode;
            this.token = token;
        }
    }

    private UcServer server;
    private final Map<Integer, Conference> conferences = new ConcurrentHashMap<>();
    private int lastId = 30000, lastTempUser = 500;

    @Override
    public void register(UcServer server) {
        this.server = server;
        server.on("/uniform/rs/call/createCallConference", this::create);
        server.on("/uniform/rs/call/joinCallConference", this::join);
        server.on("/uniform/rs/call/leaveCallConference", this::leave);
        server.on("/uniform/rs/call/changeCallType", this::changeType);
        server.on("/uniform/rs/call/checkConferenceId", this::check);
    }

    private synchronized void create(HttpExchange ex) throws Exception {
        int user = server.userOf(ex);
        JSONObject body = server.json(ex);
        Conference conf = new Conference(++lastId, user, String.valueOf(100000 + lastId), server.newToken());
        conf.groupId = body.optInt("groupId", -1);
        conferences.put(conf.id, conf);
        server.reply(ex, 0, enter(conf, user));
    }

    private synchronized void join(HttpExchange ex) throws Exception {
        int user = server.userOf(ex);
        Conference conf = conferences.get(server.json(ex).optInt("tempConferenceId"));
        if (conf == null) {
            server.reply(ex, NO_CONFERENCE, null);
            return;
        }
        server.reply(ex, 0, enter(conf, user));
    }

    private synchronized void leave(HttpExchange ex) throws Exception {
        int user = server.userOf(ex);
        Conference conf = conferences.get(server.json(ex).optInt("tempConferenceId"));
        if (conf == null || conf.users.remove(user) == null) {
            server.reply(ex, conf == null ? NO_CONFERENCE : NOT_IN_CONFERENCE, null);
            return;
        }
        if (conf.users.isEmpty()) {
            conferences.remove(conf.id);
        }
        server.reply(ex, 0, new JSONObject().put("tempConferenceId", conf.id));
    }

    private synchronized void changeType(HttpExchange ex) throws Exception {
        int user = server.userOf(ex);
        JSONObject body = server.json(ex);
        Conference conf = conferences.get(body.optInt("tempConferenceId"));
        if (conf == null || !conf.users.containsKey(user)) {
            server.reply(ex, conf == null ? NO_CONFERENCE : NOT_IN_CONFERENCE, null);
            return;
        }
        conf.groupId = body.optInt("groupId", conf.groupId);
        server.reply(ex, 0, new JSONObject().put("tempConferenceId", conf.id).put("groupId", conf.groupId));
    }

    /** data 1 while the conference runs, else 0. */
    private void check(HttpExchange ex) throws Exception {
        server.userOf(ex);
        server.reply(ex, 0, conferences.containsKey(server.json(ex).optInt("tempConferenceId")) ? 1 : 0);
    }

    /** The user is in the conference (once); the answer the client reads. */
    private JSONObject enter(Conference conf, int user) throws Exception {
        Integer temp = conf.users.get(user);
        if (temp == null) {
            temp = ++lastTempUser;
            conf.users.put(user, temp);
        }
        return new JSONObject().put("tempConferenceId", conf.id).put("tempUserId", temp)
                .put("reserveCode", conf.reserveCode).put("token", conf.token);
    }
}
