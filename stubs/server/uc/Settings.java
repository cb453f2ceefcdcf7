// Stands in for the UC server's account and settings side under /uccserver/uccapi/user: the profile
// fields a user changes (/user/update: mobile, avatar, signature, ...), kept for the run and given
// back at the next sign-in.
package uc;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.util.Iterator;

class Settings implements Part {

    private static final String USER = "/uccserver/uccapi/user";

    @Override
    public void register(UcServer server) {
        server.on(USER + "/update", ex -> update(server, ex));
    }

    /** data={"field":value,...}: the user's own profile fields. */
    private void update(UcServer server, HttpExchange ex) throws Exception {
        JSONObject user = server.user(server.userOf(ex));
        JSONObject data = new JSONObject(server.params(ex).getOrDefault("data", "{}"));
        synchronized (user) {
            for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                String field = it.next();
                user.put(field, data.get(field));
            }
            user.put("card_version", user.optLong("card_version", 1) + 1);
        }
        server.reply(ex, 0, null);
    }
}
