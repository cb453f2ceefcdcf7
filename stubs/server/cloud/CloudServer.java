package cloud;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Stands in for the cloud drive's servers (com.velvovik.*): the API server (/oauth2/token2,
 * /1/account, /1/library, /1/member, /1/contact), with the file paths (/1/file, /2/file), the
 * upload server (/up/upload_*), downloads (/dl/), thumbnails, avatars and the terms page in
 * {@link DriveFiles}, and the preview server in {@link PreviewServer}. Its users, enterprise,
 * roles and libraries come from seed.json beside it; what the app sends is kept in memory for the
 * run. The UC app's single sign-on (grant exchange_token) is checked with tokenOwner, the UC
 * stand-in's record of its tokens.
 */
public final class CloudServer {

    interface Route {
        void handle(Call call) throws IOException;
    }

    /** One request: its parameters (query and form), headers, body and, once checked, the user. */
    static final class Call {
        final HttpExchange exchange;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final byte[] body;
        User user;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.path = exchange.getRequestURI().getPath();
            parse(exchange.getRequestURI().getRawQuery(), params);
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            body = out.toByteArray();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8), params);
            }
        }

        String p(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }

        int i(String key) {
            try {
                return Integer.parseInt(p(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        void json(int status, Object body) throws IOException {
            send(status, "application/json", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }

        void ok(Object body) throws IOException {
            json(200, body);
        }

        /** The API's error envelope. */
        void error(int status, int code, String message) throws IOException {
            json(status, map("error_code", code, "error_msg", message));
        }

        void send(int status, String type, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    static final class User {
        int id;
        String account;
        String passwordMd5;
        String name;
        String phone;
        String title;
        String avatar = "";
        int group;
        /** favourite list names by number, "1" upward. */
        final TreeMap<String, String> favoriteNames = new TreeMap<>();
        final List<Map<String, Object>> devices = new ArrayList<>();
        final List<Map<String, Object>> shortcuts = new ArrayList<>();
        boolean disableNewDevice;
    }

    static final class Library {
        int orgId;
        int mountId;
        int ownerId;
        String name;
        String description = "";
        String logo = "";
        String storagePoint = "";
        long created;
        /** member id -> role id. */
        final LinkedHashMap<Integer, Integer> roles = new LinkedHashMap<>();
        /** member id -> state (0 active, 1 disabled). */
        final Map<Integer, Integer> states = new HashMap<>();
    }

    static final Gson GSON = new Gson();

    final Function<String, String> tokenOwner;
    final Map<String, Route> routes = new HashMap<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Library> libraries = new LinkedHashMap<>();
    final Map<Integer, List<String>> rolePermissions = new LinkedHashMap<>();
    final List<Map<String, Object>> roleList = new ArrayList<>();
    final Map<Integer, String> groups = new LinkedHashMap<>();
    final Map<String, Integer> accessTokens = new ConcurrentHashMap<>();
    final Map<String, Integer> refreshTokens = new ConcurrentHashMap<>();
    int entId;
    String entName;
    int nextId = 1;
    final DriveFiles files;
    private HttpServer server;
    private PreviewServer preview;

    private CloudServer(Function<String, String> tokenOwner) {
        this.tokenOwner = tokenOwner;
        this.files = new DriveFiles(this);
    }

    /** Starts the drive's servers on a free port of 127.0.0.1 with a fresh state from the seed. */
    public static CloudServer start(Function<String, String> tokenOwner) {
        CloudServer cloud = new CloudServer(tokenOwner);
        try {
            cloud.seed();
            cloud.register();
            cloud.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            cloud.server.createContext("/", cloud::dispatch);
            cloud.server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
            cloud.server.start();
            cloud.preview = PreviewServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return cloud;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        preview.stop();
    }

    /**
     * Points the drive at this server: its cloud_config settings (API host, the test host the
     * debug mode uses, the web host), then the drive re-reads them as it does after a switch.
     */
    public void pointApp(Context context) {
        context.getSharedPreferences("cloud_config", Context.MODE_PRIVATE).edit()
                .putString("cloud.api.host", url())
                .putString("cloud.api.host.test", url())
                .putString("cloud.web.host", url())
                .commit();
        Context app = context.getApplicationContext();
        if (app instanceof com.velvovik.cloud.GKApplication) {
            com.velvovik.cloud.AppStarter.start((com.velvovik.cloud.GKApplication) app);
        }
    }

    // ---- seed ----

    private void seed() throws IOException {
        JsonObject seed;
        try (InputStream in = CloudServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        entId = seed.getAsJsonObject("ent").get("ent_id").getAsInt();
        entName = seed.getAsJsonObject("ent").get("ent_name").getAsString();
        for (JsonElement e : seed.getAsJsonArray("roles")) {
            JsonObject r = e.getAsJsonObject();
            List<String> permissions = strings(r.getAsJsonArray("permissions"));
            rolePermissions.put(r.get("id").getAsInt(), permissions);
            roleList.add(map("id", r.get("id").getAsInt(), "name", r.get("name").getAsString(),
                    "description", r.get("description").getAsString(),
                    "property", GSON.toJson(map("permissions", permissions))));
        }
        for (JsonElement e : seed.getAsJsonArray("groups")) {
            groups.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject().get("name").getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = new User();
            user.id = u.get("id").getAsInt();
            user.account = u.get("account").getAsString();
            user.passwordMd5 = md5(u.get("password").getAsString());
            user.name = u.get("name").getAsString();
            user.phone = u.get("phone").getAsString();
            user.title = u.get("title").getAsString();
            user.group = u.get("group").getAsInt();
            // the drive's six favourite lists (one a colour)
            String[] lists = {"Important", "Later", "Ideas", "Reading", "Team", "Archive"};
            for (int i = 0; i < lists.length; i++) {
                user.favoriteNames.put(String.valueOf(i + 1), lists[i]);
            }
            users.put(user.id, user);
        }
        for (JsonElement e : seed.getAsJsonArray("libraries")) {
            JsonObject l = e.getAsJsonObject();
            Library library = newLibrary(l.get("name").getAsString(), l.get("owner").getAsInt());
            if (l.has("description")) {
                library.description = l.get("description").getAsString();
            }
            for (Map.Entry<String, JsonElement> m : l.getAsJsonObject("members").entrySet()) {
                library.roles.put(Integer.parseInt(m.getKey()), m.getValue().getAsInt());
            }
            for (JsonElement f : l.getAsJsonArray("files")) {
                files.seed(library, f.getAsJsonObject(), users.get(library.ownerId));
            }
        }
    }

    Library newLibrary(String name, int ownerId) {
        Library library = new Library();
        library.orgId = nextId++;
        library.mountId = library.orgId;
        library.name = name;
        library.ownerId = ownerId;
        library.created = now();
        library.roles.put(ownerId, 1);
        libraries.put(library.mountId, library);
        files.addLibrary(library);
        return library;
    }

    // ---- dispatch and checks ----

    private void register() {
        routes.put("/oauth2/token2", this::token);
        routes.put("/1/account/info", this::accountInfo);
        routes.put("/1/account/mount", this::mounts);
        routes.put("/1/account/ent", c -> c.ok(map("list", list(ent(c.user)))));
        routes.put("/1/account/ent_info", c -> c.ok(ent(c.user)));
        routes.put("/1/account/roles", c -> c.ok(map("list", roleList)));
        routes.put("/1/account/setting", c -> c.ok(map("list", list(), "preview_format", "")));
        // the preview server of a file type (socket.io, in PreviewServer)
        routes.put("/1/account/servers", c -> c.json(200, list(map("host", "127.0.0.1",
                "port", String.valueOf(preview.port), "https", "", "sign", ""))));
        routes.put("/1/account/set_info", this::setInfo);
        routes.put("/1/account/changepassword", this::changePassword);
        routes.put("/1/account/device_list", c -> c.ok(map("devices", c.user.devices)));
        routes.put("/1/account/del_device", this::deleteDevice);
        routes.put("/1/account/toggle_device", this::toggleDevice);
        routes.put("/1/account/set_device", c -> c.ok(map()));
        routes.put("/1/account/disable_new_device", c -> {
            c.user.disableNewDevice = c.i("state") == 1;
            c.ok(map());
        });
        routes.put("/1/library/create", this::createLibrary);
        routes.put("/1/library/info", this::libraryInfo);
        routes.put("/1/library/update", this::updateLibrary);
        routes.put("/1/library/delete", this::deleteLibrary);
        routes.put("/1/library/quit", this::quitLibrary);
        routes.put("/1/library/members", this::libraryMembers);
        routes.put("/1/library/add_member", this::addMembers);
        routes.put("/1/library/remove_member", this::removeMembers);
        routes.put("/1/library/update_member", this::updateMembers);
        routes.put("/1/library/groups", c -> c.ok(map("list", list())));
        routes.put("/1/library/logos", c -> c.ok(map("list", list(
                map("url", url() + "/logo/1.png", "value", "1", "description", "blue"),
                map("url", url() + "/logo/2.png", "value", "2", "description", "green")))));
        routes.put("/1/library/servers", c -> c.ok(map("list", list(map("storage_point", "", "name", "default")))));
        routes.put("/1/member/get_shortcuts", c -> c.ok(map("list", c.user.shortcuts)));
        routes.put("/1/member/add_shortcut", this::addShortcut);
        routes.put("/1/member/del_shortcut", this::deleteShortcut);
        routes.put("/1/contact/top_member_list", c -> c.ok(map("list", contacts(""))));
        routes.put("/1/contact/ent_member_list", c -> {
            List<Object> found = contacts(c.p("keyword"));
            int from = Math.min(c.i("start"), found.size());
            c.ok(map("list", found.subList(from, Math.min(found.size(), from + c.i("size"))), "count", found.size()));
        });
        routes.put("/1/contact/member_info", this::memberInfo);
        routes.put("/1/contact/member_groups", this::memberGroups);
        routes.put("/1/contact/member_id_to_out_id", c -> c.ok(map("list", outIds(c.p("_member_ids")), "error_list", list())));
        routes.put("/1/contact/out_id_to_member_id", c -> c.ok(map("list", outIds(c.p("_out_ids")), "error_list", list())));
        files.register(routes);
    }

    private static final java.util.Set<String> OPEN = new java.util.HashSet<>(java.util.Arrays.asList(
            "/oauth2/token2", "/1/account/regist", "/1/account/findpassword",
            // image urls the app loads as they are (no token in them)
            "/1/file/thumbnail", "/1/account/avatar"));

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange);
            Route route = routes.get(call.path);
            if (route == null) {
                route = files.raw(call.path);
            }
            if (route == null) {
                call.error(404, 40400, "no such path");
                return;
            }
            if (call.path.startsWith("/1/") || call.path.startsWith("/2/")) {
                if (!OPEN.contains(call.path)) {
                    call.user = userOf(call.p("token"));
                    if (call.user == null) {
                        call.error(401, 40101, "token is invalid or has expired");
                        return;
                    }
                }
            }
            route.handle(call);
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] bytes = ("{\"error_code\":50000,\"error_msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        }
    }

    User userOf(String token) {
        Integer id = token == null ? null : accessTokens.get(token);
        return id == null ? null : users.get(id);
    }

    List<String> permissions(Library library, int memberId) {
        Integer role = library.roles.get(memberId);
        if (role == null || Integer.valueOf(1).equals(library.states.get(memberId))) {
            return new ArrayList<>();
        }
        return new ArrayList<>(rolePermissions.get(role));
    }

    // ---- sign-in ----

    private void token(Call c) throws IOException {
        String grant = c.p("grant_type");
        User user = null;
        if ("password".equals(grant)) {
            for (User u : users.values()) {
                if (u.account.equalsIgnoreCase(c.p("username")) && u.passwordMd5.equals(c.p("password"))) {
                    user = u;
                }
            }
            if (user == null) {
                c.json(400, map("error", "40101", "error_description", "wrong account or password"));
                return;
            }
        } else if ("refresh_token".equals(grant)) {
            Integer id = refreshTokens.remove(c.p("refresh_token"));
            if (id == null) {
                c.json(401, map("error", "40102", "error_description", "refresh token is invalid"));
                return;
            }
            user = users.get(id);
        } else if ("exchange_token".equals(grant) && c.p("exchange_token").isEmpty()) {
            // another app's sign-in handed over with the account's password (Base64 of it)
            String password = new String(java.util.Base64.getDecoder().decode(c.p("password")), StandardCharsets.UTF_8);
            for (User u : users.values()) {
                if (u.account.equalsIgnoreCase(c.p("username")) && u.passwordMd5.equals(md5(password))) {
                    user = u;
                }
            }
            if (user == null) {
                c.json(400, map("error", "40101", "error_description", "wrong account or password"));
                return;
            }
        } else if ("exchange_token".equals(grant)) {
            String owner = tokenOwner.apply(c.p("exchange_token"));
            if (owner == null || (!c.p("__userId").isEmpty() && !owner.equals(c.p("__userId")))) {
                c.json(401, map("error", "401143", "error_description", "the UC token is not valid"));
                return;
            }
            user = users.get(Integer.parseInt(owner));
            if (user == null) {
                c.json(403, map("error", "40310", "error_description", "no drive account for this user"));
                return;
            }
        } else {
            c.json(400, map("error", "invalid_request", "error_description", "unknown grant_type"));
            return;
        }
        if (!c.p("device").isEmpty() && !"refresh_token".equals(grant)) {
            addDevice(user, c.p("device"), c.p("info"));
        }
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(access, user.id);
        refreshTokens.put(refresh, user.id);
        c.ok(map("access_token", access, "refresh_token", refresh, "dateline", now() + 86400, "expires_in", 86400));
    }

    private void addDevice(User user, String device, String info) {
        for (Map<String, Object> d : user.devices) {
            if (device.equals(d.get("device"))) {
                d.put("last_activity", new java.util.Date().toString());
                return;
            }
        }
        user.devices.add(map("device_id", nextId++, "device", device, "device_name", device, "os_name", "Android",
                "os_version", info, "last_activity", new java.util.Date().toString(), "state", 1,
                "allow_edit", 1, "allow_delete", 1, "is_current_device", user.devices.isEmpty() ? 1 : 0));
    }

    // ---- account ----

    private void accountInfo(Call c) throws IOException {
        User u = c.user;
        Map<String, Object> favorites = new LinkedHashMap<>(u.favoriteNames);
        c.ok(map("member_id", u.id, "member_name", u.name, "member_email", u.account, "member_phone", u.phone,
                "avatar", u.avatar.isEmpty() ? url() + "/1/account/avatar?member_id=" + u.id : u.avatar,
                "favorite_names", favorites, "property", map("edit_password", 1),
                "product_id", 1, "product_name", "Drive", "yunku_count", libraryCount(u.id)));
    }

    private int libraryCount(int memberId) {
        int n = 0;
        for (Library l : libraries.values()) {
            n += l.roles.containsKey(memberId) ? 1 : 0;
        }
        return n;
    }

    private void setInfo(Call c) throws IOException {
        if (c.params.containsKey("member_name")) {
            if (c.p("member_name").trim().isEmpty()) {
                c.error(400, 40001, "name is empty");
                return;
            }
            c.user.name = c.p("member_name").trim();
        }
        if (c.params.containsKey("mobile")) {
            c.user.phone = c.p("mobile");
        }
        if (c.body.length > 0 && !c.params.containsKey("member_name") && !c.params.containsKey("mobile")) {
            files.putBlob(c.body);
            c.user.avatar = url() + "/blob/" + sha1(c.body);
        }
        c.ok(map("member_name", c.user.name, "avatar", c.user.avatar));
    }

    private void changePassword(Call c) throws IOException {
        if (!c.user.passwordMd5.equals(c.p("old_password"))) {
            c.error(400, 40003, "the old password is wrong");
            return;
        }
        if (c.p("new_password").isEmpty()) {
            c.error(400, 40001, "the new password is empty");
            return;
        }
        c.user.passwordMd5 = c.p("new_password");
        c.ok(map());
    }

    private Map<String, Object> device(Call c) {
        for (Map<String, Object> d : c.user.devices) {
            if (String.valueOf(d.get("device_id")).equals(c.p("device_id"))) {
                return d;
            }
        }
        return null;
    }

    private void deleteDevice(Call c) throws IOException {
        Map<String, Object> d = device(c);
        if (d == null) {
            c.error(404, 40402, "no such device");
            return;
        }
        c.user.devices.remove(d);
        c.ok(map());
    }

    private void toggleDevice(Call c) throws IOException {
        Map<String, Object> d = device(c);
        if (d == null) {
            c.error(404, 40402, "no such device");
            return;
        }
        d.put("state", c.i("state"));
        c.ok(map());
    }

    private Map<String, Object> ent(User u) {
        boolean admin = entAdmin(u.id);
        return map("ent_id", entId, "ent_name", entName, "member_name", u.name, "member_count", users.size(),
                "ent_admin", admin ? 1 : 0, "ent_super_admin", admin ? 1 : 0, "enable_create_org", 1,
                "enable_manage_member", admin ? 1 : 0, "enable_publish_notice", admin ? 1 : 0,
                "roles", roleList, "add_dateline", 0, "add_time", "", "property", "{}");
    }

    /** Alice administers the enterprise: she manages its libraries (ent_org) besides her role's rights. */
    static boolean entAdmin(int memberId) {
        return memberId == 1001;
    }

    // ---- libraries ----

    Map<String, Object> mount(Library l, int memberId) {
        Integer role = l.roles.get(memberId);
        int memberType = l.ownerId == memberId ? 0 : role != null && role == 1 ? 1 : role != null && role == 2 ? 2 : 4;
        User owner = users.get(l.ownerId);
        return map("mount_id", l.mountId, "org_id", l.orgId, "org_name", l.name, "ent_id", entId,
                "member_type", memberType, "member_id", memberId, "member_name", owner.name, "member_email", owner.account,
                "owner_member_id", l.ownerId, "org_description", l.description, "org_logo_url", l.logo,
                "member_count", l.roles.size(), "group_count", 0, "org_type", 0, "add_dateline", l.created,
                "size_org_use", files.used(l), "size_org_total", 10L << 30, "size_use", files.used(l), "size_total", 10L << 30,
                "role_ids", "[" + (role == null ? "" : role) + "]", "storage_point", l.storagePoint,
                "property", GSON.toJson(map("permissions", mountPermissions(l, memberId))));
    }

    private List<String> mountPermissions(Library l, int memberId) {
        List<String> permissions = permissions(l, memberId);
        if (entAdmin(memberId) && !permissions.isEmpty()) {
            permissions.add("ent_org");
        }
        return permissions;
    }

    private void mounts(Call c) throws IOException {
        List<Object> list = new ArrayList<>();
        for (Library l : libraries.values()) {
            if (l.roles.containsKey(c.user.id)) {
                list.add(mount(l, c.user.id));
            }
        }
        c.ok(map("list", list));
    }

    /** The library the call names by org_id or mount_id, or null after an error reply. */
    Library library(Call c, String permission) throws IOException {
        int id = c.i("org_id") != 0 ? c.i("org_id") : c.i("mount_id");
        Library l = libraries.get(id);
        if (l == null) {
            c.error(404, 40402, "the library does not exist");
            return null;
        }
        if (!l.roles.containsKey(c.user.id) || (permission != null && !permissions(l, c.user.id).contains(permission))) {
            c.error(403, 40310, "no permission");
            return null;
        }
        return l;
    }

    private void createLibrary(Call c) throws IOException {
        String name = c.p("name").trim();
        if (name.isEmpty()) {
            c.error(400, 40001, "the library name is empty");
            return;
        }
        for (Library l : libraries.values()) {
            if (l.name.equals(name) && l.roles.containsKey(c.user.id)) {
                c.error(409, 40901, "a library of this name exists");
                return;
            }
        }
        Library l = newLibrary(name, c.user.id);
        l.description = c.p("description");
        l.logo = c.p("logo");
        l.storagePoint = c.p("storage_point");
        c.ok(mount(l, c.user.id));
    }

    private void libraryInfo(Call c) throws IOException {
        Library l = library(c, null);
        if (l != null) {
            c.ok(mount(l, c.user.id));
        }
    }

    private void updateLibrary(Call c) throws IOException {
        Library l = library(c, "org_admin");
        if (l == null) {
            return;
        }
        if (c.params.containsKey("name")) {
            if (c.p("name").trim().isEmpty()) {
                c.error(400, 40001, "the library name is empty");
                return;
            }
            l.name = c.p("name").trim();
        }
        if (c.params.containsKey("logo")) {
            l.logo = c.p("logo");
        }
        c.ok(mount(l, c.user.id));
    }

    private void deleteLibrary(Call c) throws IOException {
        Library l = library(c, "org_delete");
        if (l == null) {
            return;
        }
        libraries.remove(l.mountId);
        files.removeLibrary(l);
        c.ok(map());
    }

    private void quitLibrary(Call c) throws IOException {
        Library l = library(c, null);
        if (l == null) {
            return;
        }
        if (l.ownerId == c.user.id) {
            c.error(403, 40311, "the owner cannot quit the library");
            return;
        }
        l.roles.remove(c.user.id);
        c.ok(map());
    }

    private Map<String, Object> member(Library l, int id) {
        User u = users.get(id);
        return map("org_id", l.orgId, "mount_id", l.mountId, "ent_id", entId, "member_id", id,
                "member_name", u.name, "member_email", u.account, "member_letter", u.name.substring(0, 1).toUpperCase(),
                "member_type", l.ownerId == id ? 0 : 1, "role_id", l.roles.get(id), "role_ids", "[" + l.roles.get(id) + "]",
                "state", l.states.getOrDefault(id, 0), "addtime", l.created, "out_id", String.valueOf(id));
    }

    private void libraryMembers(Call c) throws IOException {
        Library l = library(c, null);
        if (l == null) {
            return;
        }
        List<Object> list = new ArrayList<>();
        for (int id : l.roles.keySet()) {
            list.add(member(l, id));
        }
        c.ok(map("list", list, "error_list", list()));
    }

    private List<Integer> ids(String text) {
        List<Integer> ids = new ArrayList<>();
        for (String s : text.split(",")) {
            if (!s.trim().isEmpty()) {
                ids.add(Integer.parseInt(s.trim()));
            }
        }
        return ids;
    }

    private void addMembers(Call c) throws IOException {
        Library l = library(c, "org_member");
        if (l == null) {
            return;
        }
        if (!rolePermissions.containsKey(c.i("role_id"))) {
            c.error(400, 40002, "no such role");
            return;
        }
        List<Object> added = new ArrayList<>();
        List<Object> errors = new ArrayList<>();
        for (int id : ids(c.p("_member_ids"))) {
            if (!users.containsKey(id)) {
                errors.add(map("member_id", id, "error_code", 40402, "error_msg", "no such member"));
            } else if (l.roles.containsKey(id)) {
                errors.add(map("member_id", id, "error_code", 40901, "error_msg", "already a member"));
            } else {
                l.roles.put(id, c.i("role_id"));
                added.add(member(l, id));
            }
        }
        c.ok(map("list", added, "error_list", errors));
    }

    private void removeMembers(Call c) throws IOException {
        Library l = library(c, "org_member");
        if (l == null) {
            return;
        }
        for (int id : ids(c.p("_member_ids"))) {
            if (id != l.ownerId) {
                l.roles.remove(id);
            }
        }
        c.ok(map("list", list(), "error_list", list()));
    }

    private void updateMembers(Call c) throws IOException {
        Library l = library(c, "org_member");
        if (l == null) {
            return;
        }
        if (c.params.containsKey("role_id") && !rolePermissions.containsKey(c.i("role_id"))) {
            c.error(400, 40002, "no such role");
            return;
        }
        List<Object> list = new ArrayList<>();
        for (int id : ids(c.p("_member_ids"))) {
            if (l.roles.containsKey(id) && id != l.ownerId) {
                if (c.params.containsKey("role_id")) {
                    l.roles.put(id, c.i("role_id"));
                }
                if (c.params.containsKey("state")) {
                    l.states.put(id, c.i("state"));
                }
                list.add(member(l, id));
            }
        }
        c.ok(map("list", list, "error_list", list()));
    }

    private void addShortcut(Call c) throws IOException {
        for (Map<String, Object> s : c.user.shortcuts) {
            if (s.get("value").equals(c.i("value")) && s.get("type").equals(c.i("type"))) {
                c.error(409, 40901, "the shortcut exists");
                return;
            }
        }
        Map<String, Object> s = map("value", c.i("value"), "type", c.i("type"), "hash", "", "dateline", now());
        c.user.shortcuts.add(s);
        c.ok(s);
    }

    private void deleteShortcut(Call c) throws IOException {
        c.user.shortcuts.removeIf(s -> s.get("value").equals(c.i("value")) && s.get("type").equals(c.i("type")));
        c.ok(map());
    }

    // ---- contacts ----

    private Map<String, Object> contact(User u) {
        return map("member_id", u.id, "member_name", u.name, "member_email", u.account, "email", u.account,
                "member_phone", u.phone, "phone", u.phone, "member_letter", u.name.substring(0, 1).toUpperCase(),
                "member_title", u.title, "ent_id", entId, "group_id", u.group, "state", 1, "out_id", String.valueOf(u.id),
                "is_member", 1, "is_exist", 1);
    }

    private List<Object> contacts(String keyword) {
        List<Object> list = new ArrayList<>();
        for (User u : users.values()) {
            String k = keyword.toLowerCase();
            if (u.name.toLowerCase().contains(k) || u.account.toLowerCase().contains(k)) {
                list.add(contact(u));
            }
        }
        return list;
    }

    private void memberInfo(Call c) throws IOException {
        User u = users.get(c.i("_member_id"));
        if (u == null) {
            c.error(404, 40402, "no such member");
            return;
        }
        c.ok(contact(u));
    }

    private void memberGroups(Call c) throws IOException {
        User u = users.get(c.i("_member_id"));
        if (u == null) {
            c.error(404, 40402, "no such member");
            return;
        }
        c.ok(map("list", list(map("id", u.group, "group_id", u.group, "name", groups.get(u.group), "ent_id", entId,
                "parent_id", 0, "state", 0, "count", 2, "child", 0))));
    }

    private List<Object> outIds(String ids) {
        List<Object> list = new ArrayList<>();
        for (int id : ids(ids)) {
            User u = users.get(id);
            if (u != null) {
                list.add(map("member_id", u.id, "out_id", String.valueOf(u.id), "member_name", u.name, "ent_id", entId));
            }
        }
        return list;
    }

    // ---- helpers ----

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    static List<Object> list(Object... items) {
        return new ArrayList<>(java.util.Arrays.asList(items));
    }

    static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsString());
        }
        return list;
    }

    static String md5(String text) {
        return hex("MD5", text.getBytes(StandardCharsets.UTF_8));
    }

    static String sha1(byte[] bytes) {
        return hex("SHA-1", bytes);
    }

    static String hex(String algorithm, byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static void parse(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }
}
