// Stand-in for the app's REST backend: an in-memory HTTP server on 127.0.0.1 (JDK HttpServer), seeded from seed.json.
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves every path of biz/dao/api (under {@link #url(String)} of "" for ApiConfig.baseUrl and of "iot/" for
 * iotBaseUrl), and the plain files: inapp/home.json, inapp/iot_list.json, h5/version.json (dynamic resource
 * manifest) with its h5/{version}.zip, files/** (ad, notice and apk files) and pages/*.html.
 * Replies use the envelope {code, msg, data}; calls with a token answer 11011 when the token is unknown.
 */
public class BackendServer {

    private interface Handler {
        Object run(String[] path, Map<String, String> p, String phone) throws Exception;
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final List<Object[]> routes = new ArrayList<>();
    private final Random random = new Random();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JsonObject> mobiles = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Set<String> hiddenNotices = new HashSet<>();
    private final List<JsonObject> proposals = new ArrayList<>();
    private HttpServer server;
    private String root;
    private String doorUrl;
    private int nextId;
    private boolean routeRefused;
    private JsonObject seed, accounts, community, shortLinks, scales, orders;
    private JsonArray rooms, residents, invites, cards, devices;

    public BackendServer() {
        // account
        on("GET", "api/v1/users/mobiles/([^/]+)/verifycode", false, (g, p, ph) -> sendCode(g[1]));
        on("POST", "api/v3/users/mobiles/([^/]*)/login", false, (g, p, ph) -> login(g[1], p));
        on("GET", "api/v3/mobiles/info", true, (g, p, ph) -> mobile(p.get("serial_no"), p));
        on("POST", "api/v3/mobiles/info", true, (g, p, ph) -> mobile(p.get("mobile_client_id"), p));
        on("PUT", "api/v1/mobiles/info/status/([^/]+)", false, (g, p, ph) -> mobile(g[1], p));
        on("POST", "api/v2/mobiles/updateVersion", true, (g, p, ph) -> ok(1, null));
        on("GET", "api/v1/app/([^/]+)/version/lastest", false, (g, p, ph) -> version(p.get("version")));
        on("GET", "api/v1/app/route", true, (g, p, ph) -> route());
        on("GET", "api/v1/app/turn/([^/]+)", false, (g, p, ph) -> turn(g[1])); // keyed by the client id: a logged-out start asks too
        // rooms, residents, invites
        on("GET", "api/v5/rooms", true, (g, p, ph) -> ok(1, houses(ph)));
        on("GET", "api/v3/rooms/([^/]+)/permissions", true, (g, p, ph) -> permissions(g[1], ph));
        on("GET", "api/v1/rooms/([^/]+)/invites", true, (g, p, ph) -> roomInvites(g[1]));
        on("POST", "api/v1/rooms/([^/]+)/invites", true, (g, p, ph) -> invite(g[1], ph, p));
        on("GET", "api/v1/rooms/([^/]+)/residents", true, (g, p, ph) -> households(g[1]));
        on("DELETE", "api/v1/rooms/([^/]+)/residents", true, (g, p, ph) -> deleteResidents(g[1], ph, p));
        on("PUT", "api/v1/rooms/([^/]+)/default-room", true, (g, p, ph) -> setDefault(g[1], ph));
        on("GET", "api/v1/mobiles/([^/]+)/delete-room/verifycode", true, (g, p, ph) -> sendCode(ph));
        on("DELETE", "api/v1/rooms/([^/]+)", true, (g, p, ph) -> leaveRoom(g[1], ph, p));
        on("GET", "api/v1/invites/untreated", true, (g, p, ph) -> untreated(ph));
        on("PUT", "api/v1/invites/([^/]+)", true, (g, p, ph) -> dealInvite(g[1], ph, p));
        on("POST", "api/v1/shortlink/([^/]+)", true, (g, p, ph) -> bindByLink(g[1], ph));
        on("GET", "api/v1/notices/residents", true, (g, p, ph) -> rightNotices(ph));
        on("DELETE", "api/v1/notice", true, (g, p, ph) -> hideRightNotices(ph, p));
        on("POST", "api/v1/proposal", true, (g, p, ph) -> proposal(ph, p));
        // doors: passwords, cards, gates
        on("GET", "api/v1/rooms/([^/]+)/password", true, (g, p, ph) -> getPassword(g[1], ph));
        on("PUT", "api/v1/rooms/([^/]+)/password", true, (g, p, ph) -> setPassword(g[1], ph, p));
        on("GET", "api/v2/rooms/([^/]+)/cards", true, (g, p, ph) -> cardList(g[1], ph));
        on("DELETE", "api/v[12]/rooms/([^/]+)/cards?", true, (g, p, ph) -> deleteCards(g[1], ph, p));
        on("GET", "api/v2/rooms/([^/]+)/device", true, (g, p, ph) -> gates(g[1], p));
        // property notices, ads
        on("GET", "api/v1/notices/estates/pages", true, (g, p, ph) -> noticePage(ph, p));
        on("GET", "api/v3/notices/propertys/pages/date", true, (g, p, ph) -> noticesByDate(ph, p));
        on("GET", "api/v1/ad/show", false, (g, p, ph) -> ok(1, null));
        on("GET", "api/v1/ad/([^/]+)/plans", false, (g, p, ph) -> adPlans(p));
        // orders
        on("POST", "api/v2/payments/payment", true, (g, p, ph) -> createOrder(p));
        on("GET", "api/v2/payments/([^/]+)", true, (g, p, ph) -> checkOrder(g[1]));
        // scale devices (iotBaseUrl)
        on("POST", "api/v1/iot/weight/lifesense/binding(?:/([^/?]+))?", true, (g, p, ph) -> bindDevice(ph, p, g[1]));
        on("POST", "api/v1/iot/weight/lifesense/unbinding", true, (g, p, ph) -> unbindDevice(ph, p));
        on("GET", "api/v1/iot/weight/lifesense/devices", true, (g, p, ph) -> ok(1, select(devices, "phone", ph)));
        on("GET", "api/v1/iot/weight/datas", true, (g, p, ph) -> weights(ph, p));
        // plain files
        on("GET", "inapp/home.json", false, (g, p, ph) -> seed.get("home"));
        on("GET", "inapp/iot_list.json", false, (g, p, ph) -> seed.get("iot_list"));
        on("GET", "h5/version.json", false, (g, p, ph) -> h5Manifest());
        on("GET", "h5/(\\d+)\\.zip", false, (g, p, ph) -> h5Zip(g[1]));
        on("GET", "h5/(.+)", false, (g, p, ph) -> text(seed.getAsJsonObject("h5").getAsJsonObject("files"), g[1]));
        on("GET", "(files/.+|pages/.+)", false, (g, p, ph) -> file(g[1]));
    }

    // ---- life cycle and the members runs use ----

    /** Starts on a free port of 127.0.0.1 and loads the seed. */
    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-standin");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        if (doorUrl == null) doorUrl = "ws://127.0.0.1:" + server.getAddress().getPort() + "/ws";
        reset();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Back to the seed data: codes, tokens, orders and put files are dropped too. */
    public synchronized void reset() throws IOException {
        String text;
        if (Files.exists(Paths.get("stubs/standin/backend/seed.json"))) {
            text = new String(Files.readAllBytes(Paths.get("stubs/standin/backend/seed.json")), StandardCharsets.UTF_8);
        } else {
            try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        seed = JsonParser.parseString(text.replace("{base}", root)).getAsJsonObject();
        community = seed.getAsJsonObject("community");
        shortLinks = seed.getAsJsonObject("short_links");
        scales = seed.getAsJsonObject("scales");
        rooms = seed.getAsJsonArray("rooms");
        residents = seed.getAsJsonArray("residents");
        invites = seed.getAsJsonArray("invites");
        cards = seed.getAsJsonArray("cards");
        devices = new JsonArray();
        orders = new JsonObject();
        accounts = new JsonObject();
        smsCodes.clear();
        tokens.clear();
        mobiles.clear();
        files.clear();
        hiddenNotices.clear();
        proposals.clear();
        nextId = 1000;
        routeRefused = false;
        for (JsonElement e : residents) e.getAsJsonObject().addProperty("id", String.valueOf(nextId++));
        for (JsonElement e : invites) e.getAsJsonObject().addProperty("id", "inv" + nextId++);
        JsonObject a = seed.getAsJsonObject("account");
        accounts.add(s(a, "phone"), a);
        tokens.put(s(a, "token"), s(a, "phone"));
        for (Map.Entry<String, JsonElement> f : seed.getAsJsonObject("files").entrySet()) {
            files.put(f.getKey(), f.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The address of a path on this server, e.g. url("") for ApiConfig.baseUrl, url("iot/") for iotBaseUrl. */
    public String url(String path) {
        return root + path;
    }

    /** The seeded community and its rooms with their gates (the door stand-in opens these). */
    public synchronized JsonObject community() {
        return community.deepCopy();
    }

    public synchronized JsonArray rooms() {
        return rooms.deepCopy();
    }

    /** The websocket URL the route call and the login reply hand out (the door stand-in's). */
    public synchronized void setDoorUrl(String url) {
        doorUrl = url;
    }

    /** The route call answers code 1, no address, until the next reset. */
    public synchronized void refuseRoute() {
        routeRefused = true;
    }

    /** The last SMS code sent to a phone (login or house removal), as the phone would receive it; null if none. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The only way an order becomes paid. */
    public synchronized void markOrderPaid(String orderNo) {
        orders.getAsJsonObject(orderNo).addProperty("status", 2);
    }

    /** Serves bytes at a path (e.g. "files/app-3.0.0.apk") until the next reset. */
    public synchronized void putFile(String path, byte[] data) {
        files.put(path, data);
    }

    /** Sets the newest app version the version check announces. */
    public synchronized void setLatestVersion(String version) {
        seed.getAsJsonObject("version").addProperty("latest", version);
    }

    /** Sets the version of the dynamic resource (H5) bundle the manifest announces. */
    public synchronized void setH5Version(int version) {
        seed.getAsJsonObject("h5").addProperty("version", version);
    }

    /** A card saved at the door (the door stand-in's save_ic_card). */
    public synchronized void addCard(String roomId, String cardNo, String desc, String residentId) {
        JsonObject c = new JsonObject();
        c.addProperty("room_id", roomId);
        c.addProperty("resident_id", residentId);
        c.addProperty("card_no", cardNo);
        c.addProperty("card_desc", desc);
        c.addProperty("created_at", now());
        cards.add(c);
    }

    /** Whether a gate serves a room (the door stand-in's open_door check). */
    public synchronized boolean knowsGate(String roomId, String gateId) {
        JsonObject room = find(rooms, "room_id", roomId);
        return room != null && find(room.getAsJsonArray("gates"), "gate_id", gateId) != null;
    }

    /** The phone a token was issued to, or null. */
    public synchronized String phoneOf(String token) {
        return tokens.get(token);
    }

    /** Proposals (feedback) received, oldest first: mobile, model, content. */
    public synchronized List<JsonObject> proposals() {
        return new ArrayList<>(proposals);
    }

    /** What a mobile client id last reported (getui_client_id, status, ...), or null. */
    public synchronized JsonObject mobileInfo(String clientId) {
        return mobiles.get(clientId);
    }

    // ---- account ----

    private Object sendCode(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) return reply(11001, "手机号码格式不正确");
        String code = String.format("%04d", random.nextInt(10000));
        // No SMS is sent. The code stays in this map for login, leaveRoom and lastSmsCode, and a
        // new request replaces the phone's earlier code.
        smsCodes.put(phone, code);
        return reply(18001, "验证码已发送");
    }

    private Object login(String phone, Map<String, String> p) {
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(p.get("verify_code"))) return reply(11003, "验证码错误");
        smsCodes.remove(phone);
        JsonObject a = accounts.getAsJsonObject(phone);
        if (a == null) {
            a = new JsonObject();
            a.addProperty("phone", phone);
            a.addProperty("account_id", nextId++);
            accounts.add(phone, a);
        }
        long clientId = parseLong(p.get("mobile_client_id"));
        if (clientId <= 0) clientId = a.has("client_id") ? a.get("client_id").getAsLong() : nextId++;
        a.addProperty("client_id", clientId);
        String token = "t" + Long.toHexString(random.nextLong());
        tokens.put(token, phone);
        JsonObject d = new JsonObject();
        d.addProperty("account_id", a.get("account_id").getAsLong());
        d.addProperty("client_id", clientId);
        d.addProperty("token", token);
        d.addProperty("refresh_token", "r" + Long.toHexString(random.nextLong()));
        d.addProperty("ws_url", doorUrl);
        return ok(1, d);
    }

    /** Registers, reads or updates a mobile client's record; a client id of 0 or none gets a new one. */
    private Object mobile(String clientId, Map<String, String> p) {
        if (parseLong(clientId) <= 0) clientId = String.valueOf(nextId++);
        JsonObject m = mobiles.computeIfAbsent(clientId, k -> new JsonObject());
        for (Map.Entry<String, String> e : p.entrySet()) m.addProperty(e.getKey(), e.getValue());
        m.addProperty("status", p.containsKey("getui_client_id") || p.containsKey("serial_no") ? 1 : 0);
        JsonObject r = ok(1, null);
        r.addProperty("mobile_device_id", Long.parseLong(clientId));
        return r;
    }

    private Object version(String current) {
        JsonObject v = seed.getAsJsonObject("version");
        JsonObject d = new JsonObject();
        d.addProperty("is_newversion", compareVersions(s(v, "latest"), current) > 0 ? "y" : "n");
        d.addProperty("upgrade_url", root + s(v, "apk"));
        d.addProperty("upgrade_policy", s(v, "policy"));
        d.addProperty("upgrade_title", s(v, "title"));
        d.addProperty("upgrade_msg", s(v, "msg"));
        return ok(1, d);
    }

    private Object route() {
        if (routeRefused) return ok(1, null);
        JsonObject d = new JsonObject();
        d.addProperty("url", doorUrl);
        JsonObject r = ok(0, d);
        r.addProperty("url", doorUrl);
        return r;
    }

    /** ICE servers for a client: a TURN entry on this machine with per-client credentials. */
    private Object turn(String clientId) {
        JsonObject server = new JsonObject();
        server.addProperty("urls", "turn:127.0.0.1:3478?transport=udp");
        server.addProperty("username", clientId);
        server.addProperty("credential", Long.toHexString(clientId.hashCode() * 2654435761L));
        JsonArray list = new JsonArray();
        list.add(server);
        JsonObject d = new JsonObject();
        d.add("iceServers", list);
        return ok(1, d);
    }

    // ---- rooms, residents, invites ----

    private JsonObject room(String roomId) {
        return find(rooms, "room_id", roomId);
    }

    private JsonObject resident(String roomId, String phone) {
        for (JsonObject r : select(residents, "room_id", roomId)) if (phone.equals(s(r, "phone"))) return r;
        return null;
    }

    /** A room as the resident sees it: community, room, counts, password and gates (DBMyHouse's fields). */
    private JsonObject house(JsonObject res) {
        String roomId = s(res, "room_id");
        JsonObject room = room(roomId);
        JsonObject h = community.deepCopy();
        for (Map.Entry<String, JsonElement> e : room.entrySet()) h.add(e.getKey(), e.getValue().deepCopy());
        h.addProperty("resident_id", s(res, "id"));
        h.addProperty("is_owner", res.get("is_owner").getAsInt());
        h.addProperty("is_default", res.get("is_default").getAsInt());
        h.addProperty("is_deleted", 0);
        h.addProperty("invitee_total", roomInviteList(roomId).size());
        h.addProperty("room_card_total", select(cards, "room_id", roomId).size());
        h.addProperty("card_confine", cardConfine(room));
        JsonArray gates = h.getAsJsonArray("gates");
        for (int i = 0; i < gates.size(); i++) {
            gates.get(i).getAsJsonObject().addProperty("room_id", roomId);
            gates.get(i).getAsJsonObject().addProperty("is_default", i == 0 ? 1 : 0);
        }
        h.addProperty("gate_count", gates.size());
        h.addProperty("gate_device_count", gates.size());
        return h;
    }

    private List<JsonObject> houses(String phone) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : select(residents, "phone", phone)) list.add(house(r));
        return list;
    }

    /** -1: the room's card limit is reached, 0: cards not allowed, else the cards still allowed. */
    private int cardConfine(JsonObject room) {
        int limit = room.get("card_limit").getAsInt();
        int left = limit - select(cards, "room_id", s(room, "room_id")).size();
        return limit == 0 ? 0 : left > 0 ? left : -1;
    }

    private Object permissions(String roomId, String phone) {
        JsonObject res = resident(roomId, phone);
        if (res == null) return reply(12023, "不存在该房屋的权限");
        JsonObject h = house(res);
        JsonObject d = new JsonObject();
        for (String k : new String[]{"room_pwd", "room_card_total", "invitee_total", "card_confine"}) d.add(k, h.get(k));
        return ok(1, d);
    }

    private List<JsonObject> roomInviteList(String roomId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject i : select(invites, "room_id", roomId)) if (i.get("status").getAsInt() != 2) list.add(i);
        return list;
    }

    /** An invite as InviteModel reads it. */
    private JsonObject inviteView(JsonObject invite) {
        JsonObject v = invite.deepCopy();
        JsonObject room = room(s(invite, "room_id"));
        v.addProperty("community_name", s(community, "community_name"));
        v.addProperty("building_name", s(room, "building_name"));
        v.addProperty("room_no", s(room, "room_no"));
        return v;
    }

    private Object roomInvites(String roomId) {
        JsonArray a = new JsonArray();
        for (JsonObject i : select(invites, "room_id", roomId)) a.add(inviteView(i));
        return a;
    }

    private Object invite(String roomId, String phone, Map<String, String> p) {
        JsonObject me = resident(roomId, phone);
        String mobile = p.get("mobile");
        if (me == null) return reply(12023, "不存在该房屋的权限");
        if (mobile == null || !mobile.matches("1\\d{10}")) return reply(11001, "手机号码格式不正确");
        if (resident(roomId, mobile) != null) return reply(12002, "该用户已是住户");
        for (JsonObject i : roomInviteList(roomId)) if (mobile.equals(s(i, "mobile"))) return reply(12003, "已邀请过该用户");
        JsonObject i = new JsonObject();
        i.addProperty("id", "inv" + nextId++);
        i.addProperty("room_id", roomId);
        i.addProperty("inviter", phone);
        i.addProperty("inviter_name", s(me, "alias"));
        i.addProperty("alias", first(p, "invitee_name", "name", "alias"));
        i.addProperty("mobile", mobile);
        i.addProperty("status", 3);
        i.addProperty("created_at", now());
        invites.add(i);
        return reply(12001, "邀请已发送");
    }

    private Object untreated(String phone) {
        JsonArray a = new JsonArray();
        for (JsonObject i : select(invites, "mobile", phone)) if (i.get("status").getAsInt() == 3) a.add(inviteView(i));
        return a;
    }

    /** is_accept "1" makes the invitee a resident, "2" refuses; an invite not waiting for this phone: 12011. */
    private Object dealInvite(String inviteId, String phone, Map<String, String> p) {
        JsonObject i = find(invites, "id", inviteId);
        if (i == null || !phone.equals(s(i, "mobile")) || i.get("status").getAsInt() != 3) return reply(12011, "邀请已失效");
        boolean accept = "1".equals(p.get("is_accept"));
        i.addProperty("status", accept ? 1 : 2);
        if (accept && resident(s(i, "room_id"), phone) == null) addResident(s(i, "room_id"), phone, 0).addProperty("alias", s(i, "alias"));
        return reply(12001, accept ? "已接受邀请" : "已拒绝邀请");
    }

    private JsonObject addResident(String roomId, String phone, int owner) {
        JsonObject acc = accounts.getAsJsonObject(phone);
        String alias = acc != null && acc.has("name") ? s(acc, "name") : phone;
        JsonObject r = new JsonObject();
        r.addProperty("id", String.valueOf(nextId++));
        r.addProperty("room_id", roomId);
        r.addProperty("phone", phone);
        r.addProperty("alias", alias);
        r.addProperty("is_owner", owner);
        r.addProperty("is_default", select(residents, "phone", phone).isEmpty() ? 1 : 0);
        r.addProperty("created_at", now());
        residents.add(r);
        return r;
    }

    private Object households(String roomId) {
        JsonArray a = new JsonArray();
        for (JsonObject r : select(residents, "room_id", roomId)) {
            JsonObject h = house(r);
            h.addProperty("id", s(r, "id"));
            h.addProperty("mobile", s(r, "phone"));
            h.addProperty("resident_alias", s(r, "alias"));
            h.addProperty("created_at", s(r, "created_at"));
            JsonObject acc = accounts.getAsJsonObject(s(r, "phone"));
            h.addProperty("account_id", acc == null ? 0 : acc.get("account_id").getAsLong());
            int n = 0;
            for (JsonObject c : select(cards, "room_id", roomId)) if (s(r, "id").equals(s(c, "resident_id"))) n++;
            h.addProperty("card_count", n);
            a.add(h);
        }
        return a;
    }

    /** The owner removes other residents of the room (resident ids joined by commas). */
    private Object deleteResidents(String roomId, String phone, Map<String, String> p) {
        JsonObject me = resident(roomId, phone);
        if (me == null || me.get("is_owner").getAsInt() != 1) return reply(12023, "不存在该房屋的权限");
        Set<String> ids = split(first(p, "resident_ids", "ids", "resident_id"));
        for (Iterator<JsonElement> it = residents.iterator(); it.hasNext(); ) {
            JsonObject r = it.next().getAsJsonObject();
            if (roomId.equals(s(r, "room_id")) && ids.contains(s(r, "id")) && r != me) it.remove();
        }
        return reply(12001, "删除成功");
    }

    private Object setDefault(String roomId, String phone) {
        if (resident(roomId, phone) == null) return reply(12023, "不存在该房屋的权限");
        for (JsonObject r : select(residents, "phone", phone)) r.addProperty("is_default", roomId.equals(s(r, "room_id")) ? 1 : 0);
        return reply(12001, "设置成功");
    }

    /** Unbinding a house by SMS code: 12023 not a resident, 12022 wrong code, 12024 the owner. */
    private Object leaveRoom(String roomId, String phone, Map<String, String> p) {
        JsonObject me = resident(roomId, phone);
        if (me == null) return reply(12023, "不存在该房屋的权限");
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(p.get("verify_code"))) return reply(12022, "验证码有误");
        if (me.get("is_owner").getAsInt() == 1) return reply(12024, "房主不能删除自己的房屋");
        smsCodes.remove(phone);
        residents.remove(me);
        List<JsonObject> left = select(residents, "phone", phone);
        if (me.get("is_default").getAsInt() == 1 && !left.isEmpty()) left.get(0).addProperty("is_default", 1);
        return reply(12001, "解除绑定成功");
    }

    /** Short links bind the user to their room: 13002 unknown, 13003 expired, 13004 already bound. */
    private Object bindByLink(String link, String phone) {
        if (!shortLinks.has(link)) return reply(13002, "房屋不存在");
        String roomId = shortLinks.get(link).getAsString();
        if (roomId.isEmpty()) return reply(13003, "二维码已失效");
        if (resident(roomId, phone) != null) return reply(13004, "您已绑定该房屋");
        boolean hasOwner = false;
        for (JsonObject r : select(residents, "room_id", roomId)) hasOwner |= r.get("is_owner").getAsInt() == 1;
        return ok(1, house(addResident(roomId, phone, hasOwner ? 0 : 1)));
    }

    /** House-right notices of a phone: one per invite it received, following the invite's state. */
    private Object rightNotices(String phone) {
        JsonArray a = new JsonArray();
        JsonObject acc = accounts.getAsJsonObject(phone);
        for (JsonObject i : select(invites, "mobile", phone)) {
            String id = "n" + s(i, "id");
            if (hiddenNotices.contains(phone + "/" + id)) continue;
            JsonObject room = room(s(i, "room_id"));
            JsonObject d = new JsonObject();
            d.addProperty("invite_id", s(i, "id"));
            d.addProperty("room_address", s(community, "community_name") + s(room, "building_name") + s(room, "unit_name") + s(room, "room_no"));
            d.addProperty("operator", s(i, "inviter_name"));
            d.addProperty("content", "邀请您成为该房屋的住户");
            d.addProperty("status", s(i, "status"));
            JsonObject n = new JsonObject();
            n.addProperty("id", id);
            n.addProperty("account_id", acc == null ? 0 : acc.get("account_id").getAsLong());
            n.addProperty("type", "1");
            n.addProperty("created_at", s(i, "created_at"));
            n.addProperty("date_time", s(i, "created_at"));
            n.add("data", d);
            a.add(n);
        }
        return a;
    }

    private Object hideRightNotices(String phone, Map<String, String> p) {
        for (String id : split(first(p, "ids", "id"))) hiddenNotices.add(phone + "/" + id);
        return reply(1, "删除成功");
    }

    private Object proposal(String phone, Map<String, String> p) {
        if (first(p, "content").trim().isEmpty()) return reply(12002, "内容不能为空");
        JsonObject f = new JsonObject();
        f.addProperty("mobile", first(p, "mobile").isEmpty() ? phone : p.get("mobile"));
        f.addProperty("model", first(p, "model"));
        f.addProperty("content", p.get("content"));
        proposals.add(f);
        return reply(12001, "感谢您的反馈");
    }

    // ---- passwords, cards, gates ----

    private Object getPassword(String roomId, String phone) {
        if (resident(roomId, phone) == null) return reply(14003, "不存在该房屋的权限");
        String pwd = s(room(roomId), "room_pwd");
        if (pwd.isEmpty()) return reply(14004, "尚未设置密码");
        JsonObject d = new JsonObject();
        d.addProperty("password", pwd);
        JsonObject r = ok(14001, d);
        r.addProperty("password", pwd);
        return r;
    }

    private Object setPassword(String roomId, String phone, Map<String, String> p) {
        if (resident(roomId, phone) == null) return reply(14003, "不存在该房屋的权限");
        String pwd = first(p, "password", "room_pwd");
        if (!pwd.matches("\\d{6}")) return reply(14002, "密码须为6位数字");
        room(roomId).addProperty("room_pwd", pwd);
        return reply(14001, "密码设置成功");
    }

    private Object cardList(String roomId, String phone) {
        if (resident(roomId, phone) == null) return reply(12023, "不存在该房屋的权限");
        List<JsonObject> list = select(cards, "room_id", roomId);
        return ok(list.isEmpty() ? 13007 : 1, list);
    }

    private Object deleteCards(String roomId, String phone, Map<String, String> p) {
        if (resident(roomId, phone) == null) return reply(12023, "不存在该房屋的权限");
        Set<String> nos = split(first(p, "card_nos", "card_no", "cards"));
        for (Iterator<JsonElement> it = cards.iterator(); it.hasNext(); ) {
            JsonObject c = it.next().getAsJsonObject();
            if (roomId.equals(s(c, "room_id")) && nos.contains(s(c, "card_no"))) it.remove();
        }
        return reply(1, "删除成功");
    }

    /** The gates of a room (the path's room, else the room_id parameter) as CommunityGates. */
    private Object gates(String roomId, Map<String, String> p) {
        JsonObject room = room(roomId);
        if (room == null) room = room(first(p, "room_id"));
        if (room == null) return reply(12023, "房屋不存在");
        JsonArray a = new JsonArray();
        for (JsonElement e : room.getAsJsonArray("gates")) {
            JsonObject gate = e.getAsJsonObject().deepCopy();
            gate.addProperty("building_name", s(room, "building_name"));
            gate.addProperty("unit_name", s(room, "unit_name"));
            a.add(gate);
        }
        return ok(1, a);
    }

    // ---- property notices, ads ----

    /** The community's notices, newest first (none for a phone with no house). */
    private List<JsonObject> notices(String phone) {
        List<JsonObject> list = new ArrayList<>();
        if (select(residents, "phone", phone).isEmpty()) return list;
        for (JsonElement e : seed.getAsJsonArray("notices")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            n.addProperty("community_id", s(community, "community_id"));
            n.addProperty("community_name", s(community, "community_name"));
            list.add(n);
        }
        list.sort((a, b) -> s(b, "date_time").compareTo(s(a, "date_time")));
        return list;
    }

    /** Notices newer than the date cursor ("1" or any non-date: all), at most num of them. */
    private Object noticesByDate(String phone, Map<String, String> p) {
        String date = first(p, "date");
        int num = (int) Math.max(1, parseLong(first(p, "num", "rows", "row")));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : notices(phone)) {
            if (list.size() < num && (!date.contains("-") || s(n, "date_time").compareTo(date) > 0)) list.add(n);
        }
        return ok(1, list);
    }

    private Object noticePage(String phone, Map<String, String> p) {
        List<JsonObject> all = notices(phone);
        int page = (int) Math.max(1, parseLong(first(p, "page")));
        int rows = (int) Math.max(1, parseLong(first(p, "row", "rows")));
        JsonObject d = new JsonObject();
        d.addProperty("total", String.valueOf(all.size()));
        d.addProperty("page", String.valueOf(page));
        d.add("rows", GSON.toJsonTree(all.subList(Math.min(all.size(), (page - 1) * rows), Math.min(all.size(), page * rows))));
        return ok(1, d);
    }

    /** Every plan of the asked position (2 splash, 3 banner); the app judges their times. */
    private Object adPlans(Map<String, String> p) throws Exception {
        JsonArray a = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject();
            if (!s(ad, "position").equals(first(p, "ad_position_type"))) continue;
            JsonObject f = new JsonObject();
            f.addProperty("file_url", root + s(ad, "file"));
            f.addProperty("link_url", s(ad, "link_url"));
            StringBuilder sha = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest((byte[]) file(s(ad, "file")))) sha.append(String.format("%02x", b));
            f.addProperty("sha1", sha.toString());
            JsonObject plan = new JsonObject();
            for (String k : new String[]{"plan_id", "plan_type", "begin_time", "end_time"}) plan.add(k, ad.get(k));
            JsonArray fl = new JsonArray();
            fl.add(f);
            plan.add("ad_files", fl);
            a.add(plan);
        }
        return ok(1, a);
    }

    // ---- orders ----

    /** Creates an unpaid order (status 1); data is the pay string handed to the pay SDK (WeChat, 2001: its pay parameters as JSON). */
    private Object createOrder(Map<String, String> p) {
        String no = first(p, "order_no");
        if (no.isEmpty()) no = "o" + nextId++;
        JsonObject o = new JsonObject();
        o.addProperty("order_no", no);
        o.addProperty("total_fee", first(p, "total_fee"));
        o.addProperty("subject", first(p, "subject"));
        o.addProperty("pay_channel", first(p, "pay_channel"));
        o.addProperty("status", 1);
        orders.add(no, o);
        if ("2001".equals(s(o, "pay_channel"))) {
            JsonObject wx = new JsonObject();
            // Each WeChat pay field holds its own key name and prepayid holds the order number, so
            // the sign is not a signature WeChat would accept, unlike real pay parameters built
            // from a WeChat prepay order.
            for (String k : new String[]{"appid", "partnerid", "package", "noncestr", "timestamp", "sign"}) wx.addProperty(k, k);
            wx.addProperty("prepayid", no);
            return ok(1, wx.toString());
        }
        return ok(1, "order_no=" + no + "&total_fee=" + s(o, "total_fee") + "&subject=" + s(o, "subject") + "&pay_channel=" + s(o, "pay_channel"));
    }

    /** status 1 unpaid, 2 paid (only by markOrderPaid). */
    private Object checkOrder(String orderNo) {
        JsonObject o = orders.getAsJsonObject(orderNo);
        return o == null ? reply(15001, "订单不存在") : ok(1, o);
    }

    // ---- scale devices ----

    /** The device serial comes from device_sn, else the bind URL's sn query or last path part. */
    private Object bindDevice(String phone, Map<String, String> p, String pathSn) {
        String sn = first(p, "device_sn", "sn");
        if (sn.isEmpty() && pathSn != null) sn = pathSn;
        if (sn.isEmpty()) return reply(2, "设备编号无效");
        JsonObject d = find(devices, "device_sn", sn);
        if (d != null && !phone.equals(s(d, "phone"))) return reply(3, "该设备已被其他用户绑定");
        if (d == null) {
            d = new JsonObject();
            d.addProperty("device_id", "d" + nextId++);
            d.addProperty("device_sn", sn);
            d.addProperty("device_type", first(p, "device_type").isEmpty() ? 1 : (int) parseLong(p.get("device_type")));
            d.addProperty("device_name", "体脂秤" + sn.substring(Math.max(0, sn.length() - 4)));
            d.addProperty("phone", phone);
            devices.add(d);
        }
        return env(1, "绑定成功", d);
    }

    private Object unbindDevice(String phone, Map<String, String> p) {
        JsonObject d = find(devices, "device_id", first(p, "device_id"));
        if (d == null || !phone.equals(s(d, "phone"))) return reply(2, "设备不存在");
        devices.remove(d);
        return reply(1, "解绑成功");
    }

    /** The device's readings newest first, a page ("0" or "1": the first) of rows. */
    private Object weights(String phone, Map<String, String> p) {
        JsonObject d = find(devices, "device_id", first(p, "device_id"));
        if (d == null || !phone.equals(s(d, "phone"))) return reply(2, "设备不存在");
        List<JsonObject> all = new ArrayList<>();
        JsonArray readings = scales.getAsJsonArray(s(d, "device_sn"));
        if (readings != null) for (JsonElement e : readings) all.add(e.getAsJsonObject().deepCopy());
        all.sort((a, b) -> s(b, "measurement_date").compareTo(s(a, "measurement_date")));
        int page = (int) Math.max(1, parseLong(first(p, "page")));
        int rows = (int) Math.max(1, parseLong(first(p, "rows", "row")));
        List<JsonObject> slice = all.subList(Math.min(all.size(), (page - 1) * rows), Math.min(all.size(), page * rows));
        for (JsonObject w : slice) {
            w.addProperty("bridge_id", s(d, "device_sn"));
            w.addProperty("user_no", 1);
            w.addProperty("page", page);
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", all.size());
        data.addProperty("page", page);
        data.add("rows", GSON.toJsonTree(slice));
        return ok(1, data);
    }

    // ---- files ----

    private Object h5Manifest() {
        JsonObject m = new JsonObject();
        int v = seed.getAsJsonObject("h5").get("version").getAsInt();
        m.addProperty("version", v);
        m.addProperty("download", root + "h5/" + v + ".zip");
        return m;
    }

    private Object h5Zip(String version) throws IOException {
        JsonObject h5 = seed.getAsJsonObject("h5");
        if (!version.equals(s(h5, "version"))) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, JsonElement> e : h5.getAsJsonObject("files").entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static Object text(JsonObject texts, String name) {
        return texts.has(name) ? texts.get(name).getAsString().getBytes(StandardCharsets.UTF_8) : null;
    }

    /** A put or seeded file; else a plain page for pages/*.html and a solid picture for images. */
    private Object file(String path) throws IOException {
        if (files.containsKey(path)) return files.get(path);
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("pages/") && name.endsWith(".html")) {
            return ("<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body>" + name + "</body></html>").getBytes(StandardCharsets.UTF_8);
        }
        // Pictures are made here, not stored: a one-colour 32x32 PNG whose colour comes from the
        // path's hash, with each channel at least 0x40. It is sent as PNG even under a .jpg name.
        if (name.matches(".*\\.(png|jpg|jpeg)")) return png(0x404040 | (path.hashCode() & 0xbfbfbf));
        if (name.endsWith(".apk")) {
            // This made-up apk holds only an empty AndroidManifest.xml entry, so Android's package
            // installer cannot install it, unlike a real release. putFile can serve real bytes at
            // the same path, since files is checked first.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.closeEntry();
            }
            return out.toByteArray();
        }
        return null;
    }

    /** A 32x32 PNG of one colour. */
    private static byte[] png(int rgb) throws IOException {
        int size = 32, line = 1 + size * 3;
        byte[] raw = new byte[size * line];
        for (int i = 0; i < raw.length; i++) {
            int x = i % line;
            if (x > 0) raw[i] = (byte) (rgb >> (16 - 8 * ((x - 1) % 3)));
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    // ---- HTTP ----

    private void on(String method, String pattern, boolean auth, Handler h) {
        routes.add(new Object[]{method, Pattern.compile(pattern), auth, h});
    }

    private void serve(HttpExchange ex) throws IOException {
        Object result;
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            if (path.startsWith("iot/")) path = path.substring(4);
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                    p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            } else {
                parse(text, p);
            }
            result = null;
            synchronized (this) {
                for (Object[] r : routes) {
                    Matcher m = ((Pattern) r[1]).matcher(path);
                    if (!r[0].equals(ex.getRequestMethod()) || !m.matches()) continue;
                    String phone = tokens.get(first(p, "token"));
                    if ((Boolean) r[2] && phone == null) {
                        result = reply(11011, "登录已过期，请重新登录");
                    } else {
                        String[] g = new String[m.groupCount() + 1];
                        for (int i = 0; i < g.length; i++) g[i] = m.group(i);
                        result = ((Handler) r[3]).run(g, p, phone);
                    }
                    break;
                }
            }
            if (result == null) {
                status = 404;
                result = reply(404, "not found");
            }
        } catch (Exception e) {
            status = 500;
            result = reply(500, String.valueOf(e));
        }
        byte[] out;
        String type;
        if (result instanceof byte[]) {
            out = (byte[]) result;
            String path = ex.getRequestURI().getPath();
            type = path.endsWith(".html") ? "text/html; charset=utf-8" : path.endsWith(".png") || path.endsWith(".jpg") ? "image/png" : "application/octet-stream";
        } else {
            out = GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parse(String query, Map<String, String> p) {
        if (query == null || query.isEmpty()) return;
        for (String kv : query.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    // ---- helpers ----

    private static JsonObject ok(int code, Object data) {
        return env(code, "操作成功", data);
    }

    private static JsonObject reply(int code, String msg) {
        return env(code, msg, null);
    }

    private static JsonObject env(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", GSON.toJsonTree(data));
        return o;
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject find(JsonArray a, String k, String v) {
        List<JsonObject> l = select(a, k, v);
        return l.isEmpty() ? null : l.get(0);
    }

    private static List<JsonObject> select(JsonArray a, String k, String v) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) if (s(e.getAsJsonObject(), k).equals(v)) l.add(e.getAsJsonObject());
        return l;
    }

    /** The first non-empty of the parameters, or "". */
    private static String first(Map<String, String> p, String... keys) {
        for (String k : keys) if (p.get(k) != null && !p.get(k).isEmpty()) return p.get(k);
        return "";
    }

    private static Set<String> split(String list) {
        Set<String> set = new HashSet<>();
        for (String s : list.split(",")) if (!s.trim().isEmpty()) set.add(s.trim());
        return set;
    }

    private static long parseLong(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long d = parseLong(i < x.length ? x[i] : "0") - parseLong(i < y.length ? y[i] : "0");
            if (d != 0) return d > 0 ? 1 : -1;
        }
        return 0;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
