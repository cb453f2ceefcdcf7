package uc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Stand-in for nothing outside: wires the paths of the contact, group and conference parts onto the
 * UC stand-in, each a job that gets the signed-in user and what was asked, and answers in the
 * {code, msg, data} envelope.
 */
final class Routes {
    private Routes() {
    }

    interface Job {
        /** The reply's data (a JSONArray, JSONObject, number, text or null), or a Reply. */
        Object run(int me, Asked asked) throws Exception;
    }

    /** A reply with keys beside data (e.g. "timestamp", "dept_name"). */
    static final class Reply {
        final Object data;
        final JSONObject extra = new JSONObject();

        Reply(Object data) {
            this.data = data;
        }

        Reply with(String key, Object value) throws JSONException {
            extra.put(key, value);
            return this;
        }
    }

    static void add(final UcServer server, String path, final Job job) {
        server.on(path, exchange -> {
            int me = server.userOf(exchange);
            Object result;
            try {
                result = job.run(me, Asked.of(server, exchange));
            } catch (Asked.Refused e) {
                server.reply(exchange, e.code, e.getMessage(), null);
                return;
            }
            if (result instanceof Reply) {
                Reply reply = (Reply) result;
                JSONObject json = merge(new JSONObject().put("code", 0).put("msg", "success")
                        .put("data", reply.data == null ? new JSONArray() : reply.data), reply.extra);
                server.text(exchange, 200, "application/json; charset=utf-8", json.toString());
            } else {
                server.reply(exchange, 0, result);
            }
        });
    }

    static JSONObject merge(JSONObject into, JSONObject from) throws JSONException {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String key = it.next();
            into.put(key, from.get(key));
        }
        return into;
    }
}
