package uc;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stands in for the UC server's answers to a conference's short link (the link /conference/url
 * gives, ending in the conference id): the environment (base URL) a link belongs to
 * (/uniform/rs/conference/shortLink/env) and what it opens (/uniform/rs/conference/obtain: the
 * conference id, its host and its codes, for the signed client id, the link's last segment).
 */
public class ShortLinks implements Part {

    @Override
    public void register(UcServer server) {
        server.on(Conferences.CONF + "/shortLink/env", ex -> env(server, ex));
        server.on(Conferences.CONF + "/obtain", ex -> obtain(server, ex));
    }

    /** The conference (not cancelled) of the conference id a link ends with, or null. */
    private static Conferences.Conf conference(String id) {
        for (Part part : UcServer.PARTS) {
            if (part instanceof Conferences) {
                for (Conferences.Conf c : ((Conferences) part).confs.values()) {
                    if (String.valueOf(c.confId).equals(id) && !c.cancelled) {
                        return c;
                    }
                }
            }
        }
        return null;
    }

    /** {url}: the base URL of the server the link's conference is on (this one). */
    private void env(UcServer server, HttpExchange ex) throws Exception {
        String path;
        try {
            path = URI.create(server.json(ex).optString("url")).getPath();
        } catch (IllegalArgumentException e) {
            path = null;
        }
        if (path == null || conference(path.substring(path.lastIndexOf('/') + 1)) == null) {
            server.reply(ex, 30002, "no such link", null);
            return;
        }
        server.reply(ex, 0, server.url());
    }

    /** {clientId, timeStamp, sign = md5("YOUR_SIGN_KEY-" + timeStamp)}: what the link of that client id opens. */
    private void obtain(UcServer server, HttpExchange ex) throws Exception {
        JSONObject asked = server.json(ex);
        String sign = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest(("YOUR_SIGN_KEY-" + asked.optLong("timeStamp")).getBytes(StandardCharsets.UTF_8))));
        Conferences.Conf c = conference(asked.optString("clientId"));
        if (!sign.equalsIgnoreCase(asked.optString("sign"))) {
            server.reply(ex, 10101, "bad sign", null);
        } else if (c == null) {
            server.reply(ex, 30002, "no such link", null);
        } else {
            server.reply(ex, 0, new JSONObject().put("conferenceId", String.valueOf(c.confId)).put("hostId", c.hostId)
                    .put("pcode", c.pcode2).put("pcode1", c.pcode1).put("pcode2", c.pcode2));
        }
    }
}
