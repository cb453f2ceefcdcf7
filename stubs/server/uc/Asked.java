package uc;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for nothing outside: what one request to the contact, group and conference parts of the
 * UC stand-in asks, read once from the query string and the body (a urlencoded form or a JSON object).
 */
final class Asked {
    final Map<String, String> params = new HashMap<>();
    JSONObject json = new JSONObject();

    static Asked of(UcServer server, HttpExchange exchange) throws Exception {
        Asked asked = new Asked();
        asked.params.putAll(server.params(exchange));
        // a name sent twice (the app adds its own user_id to every form) counts with its first value
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        asked.first(exchange.getRequestURI().getRawQuery());
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod()) && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
            asked.first(server.body(exchange));
        }
        if (type != null && type.startsWith("application/json")) {
            asked.json = server.json(exchange);
        }
        return asked;
    }

    private void first(String form) throws IOException {
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = java.net.URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (seen.add(name)) {
                params.put(name, eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A form value, else the JSON body's value as text, else def. */
    String str(String key, String def) {
        String value = params.get(key);
        if (value != null) {
            return value;
        }
        return json.has(key) && !json.isNull(key) ? String.valueOf(json.opt(key)) : def;
    }

    long num(String key, long def) {
        String value = str(key, null);
        try {
            return value == null || value.isEmpty() ? def : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    int id(String key) {
        return (int) num(key, 0);
    }

    /** A form value holding a JSON object (e.g. "data"). */
    JSONObject obj(String key) throws Refused {
        try {
            Object value = json.opt(key);
            return value instanceof JSONObject ? (JSONObject) value : new JSONObject(str(key, "{}"));
        } catch (JSONException e) {
            throw new Refused(101, "bad " + key);
        }
    }

    /** A form value holding a JSON array, or "a,b,c" / "a;b;c". */
    JSONArray list(String key) throws Refused {
        Object value = json.opt(key);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        String text = str(key, "").trim();
        if (text.startsWith("[")) {
            try {
                return new JSONArray(text);
            } catch (JSONException e) {
                throw new Refused(101, "bad " + key);
            }
        }
        JSONArray array = new JSONArray();
        for (String part : text.split("[,;]")) {
            if (!part.trim().isEmpty()) {
                array.put(part.trim());
            }
        }
        return array;
    }

    /** A refusal with the server's code and message. */
    static final class Refused extends Exception {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
