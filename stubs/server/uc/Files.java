// Stands in for the UC file server /ucfserver: /chk (is a file of this MD5 stored, or how much of
// it), /up (stores the bytes: the raw body with the parameters in the query, as the file-transfer
// library sends them, or the form parameters up to "data=" followed by the bytes, as the chat's
// upload task does), /hddown (serves the bytes of a file id back) and /hddel (deletes a file of the
// user). A file id is the Base64 of "<user>/<file name>^^^<number>", as the app reads it. Answers go
// in the X-Tang-Result, X-Tang-File-Id, X-Tang-File-Offset and X-Tang-Error-Code headers; the user (u)
// must hold the session (k) this server gave.
package uc;

import com.sun.net.httpserver.HttpExchange;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Files implements Part {

    static final class Stored {
        final int owner;
        final String name;
        final byte[] bytes;
        final String md5;

        Stored(int owner, String name, byte[] bytes, String md5) {
            this.owner = owner;
            this.name = name;
            this.bytes = bytes;
            this.md5 = md5;
        }
    }

    private UcServer server;
    private final Map<String, Stored> files = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    @Override
    public void register(UcServer server) {
        this.server = server;
        server.on("/ucfserver/chk", this::check);
        server.on("/ucfserver/up", this::upload);
        server.on("/ucfserver/hddown", this::download);
        server.on("/ucfserver/hddel", this::delete);
    }

    /** The user of u and k, or 0 when k is not a session of u. */
    private int user(Map<String, String> p) {
        Integer id = p.get("k") == null ? null : server.sessions.get(p.get("k"));
        return id != null && String.valueOf(id).equals(p.get("u")) ? id : 0;
    }

    /** The file id asked for: an id holds no space, so a space is a '+' that a client put in its address unencoded. */
    private static String fid(Map<String, String> p) {
        return p.getOrDefault("fid", "").replace(' ', '+');
    }

    private void answer(HttpExchange ex, int result, int error, String fileId) throws Exception {
        ex.getResponseHeaders().set("X-Tang-Result", String.valueOf(result));
        ex.getResponseHeaders().set("X-Tang-Error-Code", String.valueOf(error));
        ex.getResponseHeaders().set("X-Tang-File-Offset", "0");
        if (fileId != null) {
            ex.getResponseHeaders().set("X-Tang-File-Id", fileId);
        }
        ex.sendResponseHeaders(200, -1);
    }

    /** GET a, u, k, md5: a stored file of the same MD5 is answered with its id (nothing to upload). */
    private void check(HttpExchange ex) throws Exception {
        Map<String, String> p = server.params(ex);
        if (user(p) == 0) {
            answer(ex, 1, 10101, null);
            return;
        }
        String found = null;
        for (Map.Entry<String, Stored> e : files.entrySet()) {
            if (e.getValue().md5.equalsIgnoreCase(p.getOrDefault("md5", ""))) {
                found = e.getKey();
            }
        }
        answer(ex, 0, 0, found);
    }

    /** POST: stores the bytes under a new file id. */
    private void upload(HttpExchange ex) throws Exception {
        byte[] body = UcServer.readAll(ex.getRequestBody());
        Map<String, String> p = new HashMap<>(server.params(ex));
        byte[] bytes = body;
        if (!p.containsKey("k")) {
            // the form's parameters, then the bytes after "data="
            byte[] marker = "data=".getBytes(StandardCharsets.US_ASCII);
            int at = indexOf(body, marker);
            if (at < 0) {
                answer(ex, 1, 101, null);
                return;
            }
            for (String pair : new String(body, 0, at, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            bytes = Arrays.copyOfRange(body, at + marker.length, body.length);
        }
        int user = user(p);
        if (user == 0) {
            answer(ex, 1, 10101, null);
            return;
        }
        int n = nextId.getAndIncrement();
        String name = p.getOrDefault("nam", "f" + n);
        String id = Base64.getEncoder().encodeToString((user + "/" + name + "^^^" + n).getBytes(StandardCharsets.UTF_8));
        files.put(id, new Stored(user, name, bytes, md5(bytes)));
        answer(ex, 0, 0, id);
    }

    /** GET fid[, u]: the bytes of the file. */
    private void download(HttpExchange ex) throws Exception {
        Stored file = files.get(fid(server.params(ex)));
        if (file == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + file.name + "\"");
        ex.sendResponseHeaders(200, file.bytes.length == 0 ? -1 : file.bytes.length);
        if (file.bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(file.bytes);
            }
        }
    }

    /** POST a, u, k, fid: deletes a file the user stored. */
    private void delete(HttpExchange ex) throws Exception {
        Map<String, String> p = server.params(ex);
        int user = user(p);
        Stored file = files.get(fid(p));
        if (user == 0) {
            answer(ex, 1, 10101, null);
        } else if (file == null || file.owner != user) {
            answer(ex, 1, 10404, null);
        } else {
            files.remove(fid(p));
            answer(ex, 0, 0, null);
        }
    }

    private static int indexOf(byte[] data, byte[] marker) {
        outer:
        for (int i = 0; i + marker.length <= data.length; i++) {
            for (int j = 0; j < marker.length; j++) {
                if (data[i + j] != marker[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
