package cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import static cloud.CloudServer.list;
import static cloud.CloudServer.map;
import static cloud.CloudServer.now;

/**
 * Stands in for the cloud drive's file side: the file paths of its API server (/1/file/*,
 * /2/file/*), its upload server (/up/upload_init|upload_req|upload_part|upload_finish|upload_abort),
 * the download urls it hands out (/dl/), thumbnails, avatars, library logos and the terms page.
 * Folders and files of each library with their versions (bytes kept by SHA-1), locks, favourites,
 * links and per-folder member permissions.
 */
final class DriveFiles {

    static final class Version {
        int no;
        String hid;
        String filehash;
        long size;
        int by;
        long at;
        String act;
    }

    static final class Node {
        String path;
        boolean dir;
        String hash;
        int createdBy;
        long created;
        int lockedBy;
        final List<Version> versions = new ArrayList<>();
        /** per-folder member permissions that replace the role's. */
        final Map<Integer, List<String>> memberPermissions = new HashMap<>();

        Version last() {
            return versions.isEmpty() ? null : versions.get(versions.size() - 1);
        }
    }

    static final class Upload {
        CloudServer.Library library;
        String path;
        String filehash;
        long size;
        int by;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        boolean finished;
    }

    private final CloudServer cloud;
    /** library mount id -> path -> node ("" is the root, never listed). */
    private final Map<Integer, TreeMap<String, Node>> trees = new HashMap<>();
    private final Map<String, byte[]> blobs = new ConcurrentHashMap<>();
    /** member id -> favourite type -> "mount_id:path". */
    private final Map<Integer, Map<Integer, Set<String>>> favorites = new HashMap<>();
    private final Map<String, Map<String, Object>> links = new ConcurrentHashMap<>();
    private final Map<String, Upload> pending = new ConcurrentHashMap<>();
    private final Map<String, Upload> sessions = new ConcurrentHashMap<>();
    private int nextVersion = 1;

    DriveFiles(CloudServer cloud) {
        this.cloud = cloud;
    }

    void register(Map<String, CloudServer.Route> routes) {
        routes.put("/1/file/ls", this::ls);
        routes.put("/2/file/create_folder", this::createFolder);
        routes.put("/2/file/create_file", this::createFile);
        routes.put("/1/file/create_offline", this::createOffline);
        routes.put("/2/file/info", this::info);
        routes.put("/2/file/attribute", this::attribute);
        routes.put("/2/file/exist", this::exist);
        routes.put("/2/file/open", this::open);
        routes.put("/1/file/get_url_by_filehash", this::urlByFilehash);
        routes.put("/2/file/history", this::history);
        routes.put("/2/file/revert", this::revert);
        routes.put("/2/file/search", this::search);
        routes.put("/1/file/rename", this::rename);
        routes.put("/1/file/del", this::delete);
        routes.put("/1/file/move", c -> moveOrCopy(c, true));
        routes.put("/1/file/copy", c -> moveOrCopy(c, false));
        routes.put("/1/file/lock", this::lock);
        routes.put("/1/file/favorites", this::favorites);
        routes.put("/1/file/favorites_add", c -> favorite(c, true));
        routes.put("/1/file/favorites_delete", c -> favorite(c, false));
        routes.put("/1/file/set_favorite_name", this::favoriteName);
        routes.put("/1/file/create_file_link", this::createLink);
        routes.put("/1/file/get_member_permissions", this::memberPermissions);
        routes.put("/1/file/get_group_permissions", c -> c.ok(map("list", list())));
        routes.put("/1/file/set_permission", this::setPermission);
        routes.put("/up/upload_init", this::uploadInit);
        routes.put("/up/upload_req", this::uploadReq);
        routes.put("/up/upload_part", this::uploadPart);
        routes.put("/up/upload_finish", this::uploadFinish);
        routes.put("/up/upload_abort", c -> {
            sessions.remove(String.valueOf(c.header("x-gk-upload-session")));
            c.ok(map());
        });
        routes.put("/1/file/thumbnail", this::thumbnail);
        routes.put("/1/account/avatar", c -> c.send(200, "image/png", png(48, 48, 0x3366cc + c.i("member_id"))));
        routes.put("/terms", c -> c.send(200, "text/html; charset=utf-8",
                "<html><body><h1>Terms of service</h1><p>Demo drive.</p></body></html>".getBytes(StandardCharsets.UTF_8)));
    }

    /** Paths with a variable part: /dl/{filehash}, /blob/{filehash}, /logo/{n}.png, /link/{code}. */
    CloudServer.Route raw(String path) {
        if (path.startsWith("/dl/")) {
            return this::download;
        }
        if (path.startsWith("/blob/")) {
            return c -> {
                byte[] bytes = blobs.get(c.path.substring(6));
                if (bytes == null) {
                    c.error(404, 40402, "not found");
                } else {
                    c.send(200, "application/octet-stream", bytes);
                }
            };
        }
        if (path.startsWith("/logo/")) {
            return c -> c.send(200, "image/png", png(32, 32, c.path.contains("1") ? 0x2255dd : 0x22aa55));
        }
        if (path.startsWith("/link/")) {
            return this::link;
        }
        return null;
    }

    // ---- seed ----

    void addLibrary(CloudServer.Library library) {
        TreeMap<String, Node> tree = new TreeMap<>();
        Node root = new Node();
        root.path = "";
        root.dir = true;
        root.hash = CloudServer.md5(library.mountId + ":");
        tree.put("", root);
        trees.put(library.mountId, tree);
    }

    void removeLibrary(CloudServer.Library library) {
        trees.remove(library.mountId);
    }

    void seed(CloudServer.Library library, JsonObject file, CloudServer.User owner) {
        String path = file.get("path").getAsString();
        String text = file.has("text") ? file.get("text").getAsString() : null;
        String make = file.has("make") ? file.get("make").getAsString() : null;
        if (text == null && make == null) {
            folder(library, path, owner.id);
            return;
        }
        if (file.has("before")) {
            // earlier versions of the file, oldest first
            for (JsonElement before : file.getAsJsonArray("before")) {
                byte[] old = before.getAsString().getBytes(StandardCharsets.UTF_8);
                addVersion(library, path, putBlob(old), old.length, owner.id, "add");
            }
        }
        byte[] bytes = "png".equals(make) ? png(64, 48, 0xe07020)
                : "pdf".equals(make) ? pdf(text) : text.getBytes(StandardCharsets.UTF_8);
        addVersion(library, path, putBlob(bytes), bytes.length, owner.id, file.has("before") ? "update" : "add");
    }

    String putBlob(byte[] bytes) {
        String hash = CloudServer.sha1(bytes);
        blobs.put(hash, bytes);
        return hash;
    }

    long used(CloudServer.Library library) {
        long size = 0;
        TreeMap<String, Node> tree = trees.get(library.mountId);
        if (tree != null) {
            for (Node n : tree.values()) {
                size += n.dir ? 0 : n.last().size;
            }
        }
        return size;
    }

    // ---- the tree ----

    static String clean(String path) {
        String p = path == null ? "" : path.trim();
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    static String parent(String path) {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? "" : path.substring(0, slash);
    }

    static String name(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private Node folder(CloudServer.Library library, String path, int by) {
        TreeMap<String, Node> tree = trees.get(library.mountId);
        Node n = tree.get(path);
        if (n == null) {
            if (!path.isEmpty()) {
                folder(library, parent(path), by);
            }
            n = new Node();
            n.path = path;
            n.dir = true;
            n.hash = CloudServer.md5(library.mountId + ":" + path + ":" + now() + ":" + nextVersion++);
            n.createdBy = by;
            n.created = now();
            tree.put(path, n);
        }
        return n;
    }

    private Node addVersion(CloudServer.Library library, String path, String filehash, long size, int by, String act) {
        TreeMap<String, Node> tree = trees.get(library.mountId);
        folder(library, parent(path), by);
        Node n = tree.get(path);
        if (n == null) {
            n = new Node();
            n.path = path;
            n.hash = CloudServer.md5(library.mountId + ":" + path + ":" + nextVersion);
            n.createdBy = by;
            n.created = now();
            tree.put(path, n);
        }
        Version v = new Version();
        v.no = n.versions.size() + 1;
        v.hid = CloudServer.md5("v" + nextVersion++ + filehash);
        v.filehash = filehash;
        v.size = size;
        v.by = by;
        v.at = now();
        v.act = act;
        n.versions.add(v);
        return n;
    }

    /** The permissions of the member on the path: the nearest folder's own setting, else the role's. */
    List<String> permissions(CloudServer.Library library, String path, int memberId) {
        TreeMap<String, Node> tree = trees.get(library.mountId);
        String p = path;
        while (true) {
            Node n = tree.get(p);
            if (n != null && n.memberPermissions.containsKey(memberId) && library.roles.containsKey(memberId)) {
                return n.memberPermissions.get(memberId);
            }
            if (p.isEmpty()) {
                return cloud.permissions(library, memberId);
            }
            p = parent(p);
        }
    }

    private Map<String, Object> item(CloudServer.Library library, Node n, int memberId) {
        Version v = n.last();
        CloudServer.User creator = cloud.users.get(n.createdBy);
        CloudServer.User last = v == null ? creator : cloud.users.get(v.by);
        List<Integer> favoriteTypes = new ArrayList<>();
        for (Map.Entry<Integer, Set<String>> e : favoritesOf(memberId).entrySet()) {
            if (e.getValue().contains(library.mountId + ":" + n.path)) {
                favoriteTypes.add(e.getKey());
            }
        }
        Map<String, Object> item = map("mount_id", library.mountId, "fullpath", n.path, "filename", name(n.path),
                "dir", n.dir ? 1 : 0, "hash", n.hash, "filehash", v == null ? "" : v.filehash,
                "filesize", v == null ? 0 : v.size, "version", v == null ? 0 : v.no,
                "lock", n.lockedBy == 0 ? 0 : n.lockedBy == memberId ? 2 : 1,
                "create_member_id", n.createdBy, "create_member_name", creator == null ? "" : creator.name,
                "create_dateline", n.created, "last_member_id", v == null ? n.createdBy : v.by,
                "last_member_name", last == null ? "" : last.name, "last_dateline", v == null ? n.created : v.at,
                "favorite", favoriteTypes,
                "property", CloudServer.GSON.toJson(map("permissions", permissions(library, n.path, memberId))));
        return item;
    }

    /**
     * The node the call names (mount_id with fullpath, or hash), or null after an error reply;
     * the member needs the permission on it (none: membership alone).
     */
    private Node node(CloudServer.Call c, CloudServer.Library library, String path, String permission) throws IOException {
        String hash = c.p("hash");
        Node n = path == null || (clean(path).isEmpty() && !hash.isEmpty()) ? null : trees.get(library.mountId).get(clean(path));
        if (n == null && !hash.isEmpty()) {
            for (Node each : trees.get(library.mountId).values()) {
                n = hash.equals(each.hash) ? each : n;
            }
        }
        if (n == null) {
            c.error(404, 40402, "the file or folder does not exist");
            return null;
        }
        if (permission != null && !permissions(library, n.path, c.user.id).contains(permission)) {
            c.error(403, 40310, "no permission");
            return null;
        }
        return n;
    }

    /** A name the tree takes: not empty, no slash or backslash. */
    private static boolean badName(String name) {
        return name.trim().isEmpty() || name.contains("/") || name.contains("\\");
    }

    // ---- listing and info ----

    private void ls(CloudServer.Call c) throws IOException {
        CloudServer.Library library = cloud.library(c, null);
        if (library == null) {
            return;
        }
        Node folder = node(c, library, c.p("fullpath"), "file_read");
        if (folder == null) {
            return;
        }
        List<Object> list = new ArrayList<>();
        List<Node> children = children(library, folder.path);
        children.sort((a, b) -> a.dir != b.dir ? (a.dir ? -1 : 1) : name(a.path).compareToIgnoreCase(name(b.path)));
        for (Node n : children) {
            list.add(item(library, n, c.user.id));
        }
        c.ok(map("count", list.size(), "list", list, "permisson", permissions(library, folder.path, c.user.id)));
    }

    private List<Node> children(CloudServer.Library library, String path) {
        List<Node> children = new ArrayList<>();
        for (Node n : trees.get(library.mountId).values()) {
            if (!n.path.isEmpty() && parent(n.path).equals(path)) {
                children.add(n);
            }
        }
        return children;
    }

    private List<Node> subtree(CloudServer.Library library, String path) {
        List<Node> nodes = new ArrayList<>();
        for (Node n : trees.get(library.mountId).values()) {
            if (n.path.equals(path) || n.path.startsWith(path + "/")) {
                nodes.add(n);
            }
        }
        return nodes;
    }

    private void info(CloudServer.Call c) throws IOException {
        CloudServer.Library library = cloud.library(c, null);
        Node n = library == null ? null : node(c, library, c.p("fullpath"), "file_read");
        if (n != null) {
            Map<String, Object> item = item(library, n, c.user.id);
            if (!n.dir) {
                item.put("uri", downloadUrl(c, n.last().filehash, name(n.path))); // the file's link (the member may read it)
                item.put("uris", list(item.get("uri")));
            }
            c.ok(item);
        }
    }

    private void attribute(CloudServer.Call c) throws IOException {
        CloudServer.Library library = cloud.library(c, null);
        Node n = library == null ? null : node(c, library, c.p("fullpath"), "file_read");
        if (n != null) {
            int files = 0;
            int folders = 0;
            long size = 0;
            for (Node each : subtree(library, n.path)) {
                if (each != n) {
                    files += each.dir ? 0 : 1;
                    folders += each.dir ? 1 : 0;
                }
                size += each.dir ? 0 : each.last().size;
            }
            Map<String, Object> item = item(library, n, c.user.id);
            item.put("file_count", files);
            item.put("folder_count", folders);
            item.put("filesize", size);
            c.ok(item);
        }
    }

    private void exist(CloudServer.Call c) throws IOException {
        CloudServer.Library library = cloud.library(c, null);
        Node n = library == null ? null : node(c, library, null, null);
        if (n != null) {
            c.ok(map("fullpath", n.path, "permisson", permissions(library, n.path, c.user.id)));
        }
    }

    private void search(CloudServer.Call c) throws IOException {
        String keyword = c.p("keyword").trim().toLowerCase();
        if (keyword.isEmpty()) {
            c.error(400, 40001, "the keyword is empty");
            return;
        }
        List<Object> list = new ArrayList<>();
        for (CloudServer.Library library : cloud.libraries.values()) {
            if ((c.i("mount_id") == 0 || c.i("mount_id") == library.mountId) && library.roles.containsKey(c.user.id)) {
                for (Node n : trees.get(library.mountId).values()) {
                    if (!n.path.isEmpty() && name(n.path).toLowerCase().contains(keyword)
                            && permissions(library, n.path, c.user.id).contains("file_read")) {
                        list.add(item(library, n, c.user.id));
                    }
                }
            }
        }
        c.ok(map("count", list.size(), "list", list));
    }

    // ---- create, upload, download ----

    private void createFolder(CloudServer.Call c) throws IOException {
        CloudServer.Library library = cloud.library(c, null);
        if (library == null) {
            return;
        }
        String path = clean(c.p("fullpath"));
        if (path.isEmpty() || badName(name(path))) {
            c.error(400, 40001, "the folder name is empty or not allowed");
            return;
        }
        if (!permissions(library, parent(path), c.user.id).contains("file_write")) {
            c.error(403, 40310, "no permission");
            return;
        }
        if (trees.get(library.mountId).containsKey(path)) {
            c.error(409, 40901, "a file or folder of this name exists");
            return;
        }
        Node n = folder(library, path, c.user.id);
        c.ok(map("hash", n.hash, "fullpath", n.path, "state", 0, "version", 0));
    }

    private void createFile(CloudServer.Call c) throws IOException {
        CloudServer.Library library = cloud.library(c, null);
        if (library == null) {
            return;
        }
        String path = clean(c.p("fullpath"));
        if (path.isEmpty() || badName(name(path))) {
            c.error(400, 40001, "the file name is empty or not allowed");
            return;
        }
        if (!permissions(library, parent(path), c.user.id).contains("file_upload")) {
            c.error(403, 40310, "no permission");
            return;
        }
        Node existing = trees.get(library.mountId).get(path);
        if (existing != null && existing.dir) {
            c.error(409, 40901, "a folder of this name exists");
            return;
        }
        if (existing != null && existing.lockedBy != 0 && existing.lockedBy != c.user.id) {
            c.error(403, 40312, "the file is locked by " + cloud.users.get(existing.lockedBy).name);
            return;
        }
        String filehash = c.p("filehash");
        long size = Long.parseLong(c.p("filesize").isEmpty() ? "0" : c.p("filesize"));
        byte[] known = blobs.get(filehash);
        if (known != null && known.length == size) {
            Node n = addVersion(library, path, filehash, size, c.user.id, existing == null ? "add" : "update");
            c.ok(map("hash", n.hash, "fullpath", n.path, "state", 1, "filehash", filehash, "filesize", size, "version", n.last().no));
            return;
        }
        Upload upload = new Upload();
        upload.library = library;
        upload.path = path;
        upload.filehash = filehash;
        upload.size = size;
        upload.by = c.user.id;
        String hash = existing != null ? existing.hash : CloudServer.md5(library.mountId + ":" + path);
        pending.put(hash, upload);
        c.ok(map("hash", hash, "fullpath", path, "state", 0, "filehash", filehash, "filesize", size,
                "server", cloud.url() + "/up"));
    }

    /** Save from a link: the server fetches the url and keeps its bytes as the file path + filename. */
    private void createOffline(CloudServer.Call c) throws IOException {
        CloudServer.Library library = cloud.library(c, null);
        if (library == null) {
            return;
        }
        String path = clean(clean(c.p("path")) + "/" + c.p("filename"));
        if (badName(c.p("filename"))) {
            c.error(400, 40001, "the file name is empty or not allowed");
            return;
        }
        if (!permissions(library, parent(path), c.user.id).contains("file_upload")) {
            c.error(403, 40310, "no permission");
            return;
        }
        Node existing = trees.get(library.mountId).get(path);
        if (existing != null && (existing.dir || existing.lockedBy != 0 && existing.lockedBy != c.user.id)) {
            c.error(409, 40901, "a folder or a locked file of this name exists");
            return;
        }
        byte[] bytes;
        try {
            bytes = fetch(c.p("url"));
        } catch (Exception e) {
            c.error(400, 40003, "the link could not be fetched");
            return;
        }
        String filehash = putBlob(bytes);
        Node n = addVersion(library, path, filehash, bytes.length, c.user.id, existing == null ? "add" : "update");
        c.ok(map("hash", n.hash, "fullpath", n.path, "state", 1, "filehash", filehash, "filesize", bytes.length, "version", n.last().no));
    }

    /** The bytes a link serves; https links of this machine are served with the stand-ins' own key, which is trusted. */
    private static byte[] fetch(String link) throws Exception {
        URLConnection conn = new URL(link).openConnection();
        if (conn instanceof HttpsURLConnection) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(new ByteArrayInputStream(uc.UcServer.keyStore()), uc.UcServer.KEY_PASS.toCharArray());
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keys);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(null, trust.getTrustManagers(), null);
            ((HttpsURLConnection) conn).setSSLSocketFactory(tls.getSocketFactory());
        }
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        try (InputStream in = conn.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private void uploadInit(CloudServer.Call c) throws IOException {
        Upload upload = pending.get(String.valueOf(c.header("x-gk-upload-pathhash")));
        CloudServer.User user = cloud.userOf(c.header("x-gk-token"));
        if (user == null) {
            c.error(401, 40101, "token is invalid");
            return;
        }
        if (upload == null || upload.by != user.id || !upload.filehash.equals(c.header("x-gk-upload-filehash"))) {
            c.error(400, 40002, "no such upload");
            return;
        }
        String session = CloudServer.md5(upload.filehash + ":" + System.nanoTime());
        sessions.put(session, upload);
        c.ok(map("session", session));
    }

    private Upload session(CloudServer.Call c) throws IOException {
        Upload upload = sessions.get(String.valueOf(c.header("x-gk-upload-session")));
        if (upload == null) {
            c.error(404, 40402, "no such upload session");
        }
        return upload;
    }

    private void uploadReq(CloudServer.Call c) throws IOException {
        Upload upload = session(c);
        if (upload != null) {
            c.send(200, "text/plain", String.valueOf(upload.data.size()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void uploadPart(CloudServer.Call c) throws IOException {
        Upload upload = session(c);
        if (upload == null) {
            return;
        }
        String[] range = String.valueOf(c.header("x-gk-upload-range")).split("-");
        long start = Long.parseLong(range[0]);
        CRC32 crc = new CRC32();
        crc.update(c.body);
        if (start != upload.data.size()) {
            c.json(409, map("expect", String.valueOf(upload.data.size())));
            return;
        }
        if (!String.valueOf(crc.getValue()).equals(c.header("x-gk-upload-crc"))
                || Long.parseLong(range[1]) - start + 1 != c.body.length) {
            c.error(400, 40004, "the part does not match its range or crc");
            return;
        }
        upload.data.write(c.body);
        c.ok(map());
    }

    private void uploadFinish(CloudServer.Call c) throws IOException {
        Upload upload = session(c);
        if (upload == null) {
            return;
        }
        byte[] bytes = upload.data.toByteArray();
        if (bytes.length != upload.size || !CloudServer.sha1(bytes).equals(upload.filehash)) {
            c.error(400, 40005, "the uploaded bytes do not match the file's size and hash");
            return;
        }
        if (!upload.finished) {
            upload.finished = true;
            putBlob(bytes);
            boolean update = trees.get(upload.library.mountId).containsKey(upload.path);
            addVersion(upload.library, upload.path, upload.filehash, upload.size, upload.by, update ? "update" : "add");
        }
        c.ok(map());
    }

    private String downloadUrl(CloudServer.Call c, String filehash, String name) throws IOException {
        return cloud.url() + "/dl/" + filehash + "?token=" + c.p("token") + "&name=" + URLEncoder.encode(name, "UTF-8");
    }

    private void open(CloudServer.Call c) throws IOException {
        CloudServer.Library library = cloud.library(c, null);
        Node n = library == null ? null : node(c, library, c.p("fullpath"), "file_read");
        if (n == null) {
            return;
        }
        Version v = n.last();
        for (Version each : n.versions) {
            v = each.hid.equals(c.p("hid")) ? each : v;
        }
        if (n.dir) {
            c.error(400, 40006, "a folder has no content");
            return;
        }
        c.ok(map("uris", list(downloadUrl(c, v.filehash, name(n.path)))));
    }

    private void urlByFilehash(CloudServer.Call c) throws IOException {
        CloudServer.Library library = cloud.library(c, "file_read");
        if (library == null) {
            return;
        }
        // the content of any version of a file of the library (an older one is looked at from its history)
        for (Node n : trees.get(library.mountId).values()) {
            for (Version v : n.versions) {
                if (v.filehash.equals(c.p("filehash"))) {
                    String url = downloadUrl(c, v.filehash, name(n.path));
                    c.ok(map("uris", list(url), "urls", list(url)));
                    return;
                }
            }
        }
        c.error(404, 40402, "no file has this content");
    }

    /** Bytes of a file by its SHA-1; the url carries the access token; a Range gives the rest. */
    private void download(CloudServer.Call c) throws IOException {
        if (cloud.userOf(c.p("token")) == null) {
            c.error(401, 40101, "token is invalid");
            return;
        }
        byte[] bytes = blobs.get(c.path.substring(4));
        if (bytes == null) {
            c.error(404, 40402, "not found");
            return;
        }
        String range = c.header("Range");
        if (range != null && range.startsWith("bytes=")) {
            int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            c.exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
            c.send(206, "application/octet-stream", java.util.Arrays.copyOfRange(bytes, from, bytes.length));
            return;
        }
        c.send(200, "application/octet-stream", bytes);
    }

    private void thumbnail(CloudServer.Call c) throws IOException {
        TreeMap<String, Node> tree = trees.get(c.i("mount_id"));
        if (tree != null) {
            for (Node n : tree.values()) {
                if (!n.dir && n.hash.equals(c.p("hash")) && n.last().filehash.equals(c.p("filehash"))) {
                    c.send(200, "image/png", blobs.get(n.last().filehash));
                    return;
                }
            }
        }
        c.error(404, 40402, "not found");
    }

    // ---- changes ----

    private boolean lockedByOther(CloudServer.Call c, CloudServer.Library library, String path) throws IOException {
        for (Node n : subtree(library, path)) {
            if (n.lockedBy != 0 && n.lockedBy != c.user.id) {
                c.error(403, 40312, "the file " + name(n.path) + " is locked by " + cloud.users.get(n.lockedBy).name);
                return true;
            }
        }
        return false;
    }

    private void rename(CloudServer.Call c) throws IOException {
        CloudServer.Library library = cloud.library(c, null);
        Node n = library == null ? null : node(c, library, c.p("fullpath"), "file_write");
        if (n == null) {
            return;
        }
        String newName = c.p("newname").trim();
        if (badName(newName)) {
            c.error(400, 40001, "the new name is empty or not allowed");
            return;
        }
        String target = parent(n.path).isEmpty() ? newName : parent(n.path) + "/" + newName;
        if (trees.get(library.mountId).containsKey(target)) {
            c.error(409, 40901, "a file or folder of this name exists");
            return;
        }
        if (lockedByOther(c, library, n.path)) {
            return;
        }
        relocate(library, n.path, library, target, true);
        c.ok(map("fullpath", target));
    }

    /** Moves (or copies, with new hashes) the subtree at from to the path to. */
    private void relocate(CloudServer.Library fromLib, String from, CloudServer.Library toLib, String to, boolean move) {
        TreeMap<String, Node> source = trees.get(fromLib.mountId);
        TreeMap<String, Node> target = trees.get(toLib.mountId);
        for (Node n : subtree(fromLib, from)) {
            Node m = n;
            if (move) {
                source.remove(n.path);
            } else {
                m = new Node();
                m.dir = n.dir;
                m.createdBy = n.createdBy;
                m.created = now();
                m.versions.addAll(n.versions);
                m.hash = CloudServer.md5(n.hash + ":" + nextVersion++);
            }
            m.path = to + n.path.substring(from.length());
            target.put(m.path, m);
        }
    }

    private List<String> paths(CloudServer.Call c, String key) {
        List<String> paths = new ArrayList<>();
        for (String p : c.p(key).split("\\|")) {
            if (!clean(p).isEmpty()) {
                paths.add(clean(p));
            }
        }
        return paths;
    }

    private void delete(CloudServer.Call c) throws IOException {
        CloudServer.Library library = cloud.library(c, null);
        if (library == null) {
            return;
        }
        List<String> paths = paths(c, "fullpaths");
        if (paths.isEmpty()) {
            c.error(400, 40001, "nothing to delete");
            return;
        }
        for (String p : paths) {
            if (node(c, library, p, "file_delete") == null || lockedByOther(c, library, p)) {
                return;
            }
        }
        for (String p : paths) {
            for (Node n : subtree(library, p)) {
                trees.get(library.mountId).remove(n.path);
            }
        }
        c.ok(map());
    }

    private void moveOrCopy(CloudServer.Call c, boolean move) throws IOException {
        CloudServer.Library library = cloud.library(c, null);
        CloudServer.Library target = library == null ? null : cloud.libraries.get(c.i("target_mount_id"));
        if (library == null) {
            return;
        }
        if (target == null) {
            c.error(404, 40402, "the target library does not exist");
            return;
        }
        String to = clean(c.p("target_fullpath"));
        Node folder = trees.get(target.mountId).get(to);
        if (folder == null || !folder.dir) {
            c.error(404, 40402, "the target folder does not exist");
            return;
        }
        if (!permissions(target, to, c.user.id).contains("file_write")) {
            c.error(403, 40310, "no permission");
            return;
        }
        List<String> paths = paths(c, "fullpaths");
        for (String p : paths) {
            String dest = to.isEmpty() ? name(p) : to + "/" + name(p);
            if (node(c, library, p, move ? "file_delete" : "file_read") == null
                    || (move && lockedByOther(c, library, p))) {
                return;
            }
            if (trees.get(target.mountId).containsKey(dest) || (library == target && (to + "/").startsWith(p + "/"))) {
                c.error(409, 40901, "a file or folder of this name exists at the target");
                return;
            }
        }
        for (String p : paths) {
            relocate(library, p, target, to.isEmpty() ? name(p) : to + "/" + name(p), move);
        }
        c.ok(map());
    }

    private void lock(CloudServer.Call c) throws IOException {
        CloudServer.Library library = cloud.library(c, null);
        Node n = library == null ? null : node(c, library, c.p("fullpath"), "file_write");
        if (n == null) {
            return;
        }
        if (n.lockedBy != 0 && n.lockedBy != c.user.id) {
            c.error(403, 40312, "the file is locked by " + cloud.users.get(n.lockedBy).name);
            return;
        }
        n.lockedBy = "lock".equals(c.p("lock")) ? c.user.id : 0;
        c.ok(map());
    }

    private void history(CloudServer.Call c) throws IOException {
        CloudServer.Library library = cloud.library(c, null);
        Node n = library == null ? null : node(c, library, c.p("fullpath"), "file_history");
        if (n == null) {
            return;
        }
        List<Object> list = new ArrayList<>();
        for (int i = n.versions.size() - 1; i >= 0; i--) {
            Version v = n.versions.get(i);
            CloudServer.User by = cloud.users.get(v.by);
            list.add(map("hid", v.hid, "version", v.no, "filehash", v.filehash, "filesize", v.size,
                    "member_id", v.by, "member_name", by.name, "member_photo", "", "dateline", v.at,
                    "act_name", v.act, "fullpath", n.path, "mount_id", library.mountId, "hash", n.hash));
        }
        c.ok(map("list", list));
    }

    private void revert(CloudServer.Call c) throws IOException {
        CloudServer.Library library = cloud.library(c, null);
        Node n = library == null ? null : node(c, library, c.p("fullpath"), "file_write");
        if (n == null || lockedByOther(c, library, n.path)) {
            return;
        }
        for (Version v : n.versions) {
            if (v.hid.equals(c.p("hid"))) {
                addVersion(library, n.path, v.filehash, v.size, c.user.id, "revert");
                c.ok(map());
                return;
            }
        }
        c.error(404, 40402, "no such version");
    }

    // ---- favourites ----

    private Map<Integer, Set<String>> favoritesOf(int memberId) {
        synchronized (favorites) {
            return favorites.computeIfAbsent(memberId, k -> new TreeMap<>());
        }
    }

    private void favorites(CloudServer.Call c) throws IOException {
        List<Object> list = new ArrayList<>();
        Set<String> keys = favoritesOf(c.user.id).getOrDefault(c.i("favorite_type"), new LinkedHashSet<>());
        for (String key : keys) {
            int colon = key.indexOf(':');
            CloudServer.Library library = cloud.libraries.get(Integer.parseInt(key.substring(0, colon)));
            Node n = library == null ? null : trees.get(library.mountId).get(key.substring(colon + 1));
            if (n != null && library.roles.containsKey(c.user.id)) {
                list.add(item(library, n, c.user.id));
            }
        }
        c.ok(map("count", list.size(), "list", list, "permisson", list("file_read", "file_preview")));
    }

    private void favorite(CloudServer.Call c, boolean add) throws IOException {
        CloudServer.Library library = cloud.library(c, null);
        Node n = library == null ? null : node(c, library, c.p("fullpath"), "file_read");
        if (n == null) {
            return;
        }
        if (!c.user.favoriteNames.containsKey(String.valueOf(c.i("favorite_type")))) {
            c.error(400, 40002, "no such favourite list");
            return;
        }
        Set<String> set = favoritesOf(c.user.id).computeIfAbsent(c.i("favorite_type"), k -> new LinkedHashSet<>());
        if (add) {
            set.add(library.mountId + ":" + n.path);
        } else {
            set.remove(library.mountId + ":" + n.path);
        }
        c.ok(map());
    }

    private void favoriteName(CloudServer.Call c) throws IOException {
        String type = String.valueOf(c.i("favorite_type"));
        if (!c.user.favoriteNames.containsKey(type)) {
            c.error(400, 40002, "no such favourite list");
            return;
        }
        if (c.p("favorite_name").trim().isEmpty()) {
            c.error(400, 40001, "the name is empty");
            return;
        }
        c.user.favoriteNames.put(type, c.p("favorite_name").trim());
        c.ok(map());
    }

    // ---- links ----

    private void createLink(CloudServer.Call c) throws IOException {
        CloudServer.Library library = cloud.library(c, null);
        Node n = library == null ? null : node(c, library, c.p("fullpath"), "file_link");
        if (n == null) {
            return;
        }
        String code = CloudServer.md5(library.mountId + ":" + n.path + ":" + System.nanoTime()).substring(0, 10);
        int days = c.i("day");
        links.put(code, map("mount_id", library.mountId, "fullpath", n.path, "auth", c.p("auth"),
                "password", c.p("password"), "deadline", days > 0 ? now() + days * 86400L : 0L));
        c.ok(map("link", cloud.url() + "/link/" + code));
    }

    /** A shared link: a file's bytes, or a folder's names as text; a password link needs ?password=. */
    private void link(CloudServer.Call c) throws IOException {
        Map<String, Object> link = links.get(c.path.substring(6));
        if (link == null || ((Long) link.get("deadline") > 0 && (Long) link.get("deadline") < now())) {
            c.error(404, 40402, "the link does not exist or has expired");
            return;
        }
        if (!((String) link.get("password")).isEmpty() && !link.get("password").equals(c.p("password"))) {
            c.error(403, 40313, "the link needs its password");
            return;
        }
        TreeMap<String, Node> tree = trees.get((Integer) link.get("mount_id"));
        Node n = tree == null ? null : tree.get((String) link.get("fullpath"));
        if (n == null) {
            c.error(404, 40402, "the file is gone");
        } else if (n.dir) {
            StringBuilder names = new StringBuilder();
            for (Node each : tree.values()) {
                names.append(parent(each.path).equals(n.path) && !each.path.isEmpty() ? name(each.path) + "\n" : "");
            }
            c.send(200, "text/plain; charset=utf-8", names.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            c.send(200, "application/octet-stream", blobs.get(n.last().filehash));
        }
    }

    // ---- permissions ----

    private void memberPermissions(CloudServer.Call c) throws IOException {
        CloudServer.Library library = cloud.library(c, null);
        Node n = library == null ? null : node(c, library, c.p("fullpath"), null);
        if (n == null) {
            return;
        }
        List<Object> list = new ArrayList<>();
        for (int id : library.roles.keySet()) {
            CloudServer.User u = cloud.users.get(id);
            list.add(map("member_id", id, "member_name", u.name, "member_email", u.account,
                    "permissions", permissions(library, n.path, id)));
        }
        c.ok(map("list", list));
    }

    private void setPermission(CloudServer.Call c) throws IOException {
        CloudServer.Library library = cloud.library(c, "org_admin");
        Node n = library == null ? null : node(c, library, c.p("fullpath"), null);
        if (n == null) {
            return;
        }
        if (!n.dir) {
            c.error(400, 40007, "permissions are set on folders");
            return;
        }
        if ("1".equals(c.p("is_group"))) {
            c.error(400, 40008, "the library has no groups");
            return;
        }
        JsonObject set;
        try {
            set = JsonParser.parseString(c.p("permission")).getAsJsonObject();
        } catch (RuntimeException e) {
            c.error(400, 40001, "the permission is not a JSON object");
            return;
        }
        for (Map.Entry<String, JsonElement> e : set.entrySet()) {
            int id = Integer.parseInt(e.getKey());
            if (!library.roles.containsKey(id)) {
                c.error(400, 40402, "member " + id + " is not in the library");
                return;
            }
            if (id == library.ownerId) {
                c.error(403, 40310, "the owner's permissions stay");
                return;
            }
            n.memberPermissions.put(id, CloudServer.strings(e.getValue().getAsJsonArray()));
        }
        c.ok(map());
    }

    // ---- seed files ----

    /** A small PNG of one colour, made here. */
    static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < height; y++) {
                raw.write(0);
                for (int x = 0; x < width; x++) {
                    int shade = (x + y) % 16 == 0 ? 0x202020 : rgb;
                    raw.write((shade >> 16) & 0xff);
                    raw.write((shade >> 8) & 0xff);
                    raw.write(shade & 0xff);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (!deflater.finished()) {
                z.write(buffer, 0, deflater.deflate(buffer));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(13).putInt(width).putInt(height)
                    .put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
            chunk(out, "IHDR", header.array());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A one-page PDF with a line of text, made here. */
    static byte[] pdf(String text) {
        String content = "BT /F1 18 Tf 40 100 Td (" + text.replace("(", "").replace(")", "") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
