// Stand-in for the app's backend server: a small HTTP server on a free loopback port, its data in memory.
// Each area of the API is a class of its own that registers its routes here; every answer is computed
// from the requests. Photos and files it keeps are served from its own base URL under /files/.
package com.example.uhou.backend;

import com.easemob.chat.ChatService;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    /** Error codes the app knows: a token that is unknown or expired. */
    public static final int TOKEN_INVALID = 3000001;

    public interface Handler {
        Object handle(Call call) throws IOException;
    }

    /** One request: its path groups, query and form fields, uploaded files and the user of its token. */
    public static class Call {
        public final String method;
        public final Matcher path;
        public final Map<String, String> query;
        public final Map<String, String> form = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final User user;

        Call(String method, Matcher path, Map<String, String> query, User user) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.user = user;
        }

        public String param(String name) {
            String value = form.get(name);
            return value != null ? value : query.get(name);
        }
    }

    /** A user of the app, with every field the app reads about one. */
    public static class User {
        public int uid;
        public String phone;
        public transient String password;
        public String hx_uid;
        public String hx_password;
        public String nick_name = "";
        public String gender = "m";
        public int age;
        public String district = "";
        public String motto = "";
        public String school = "";
        public String photo_url = "";
        public String uhou_name = "";
        /** The balance in fen (the login screen reads it as a whole number). */
        public long money;
        /** Withdrawal accounts, "" when unbound; bank_name is the holder's real name. */
        public transient String zfb = "", wx = "", bank_name = "", bank_number = "";
        public String token = "";
        public Space userSpace = new Space();
    }

    /** A user's album: its description and its photos' URLs in order. */
    public static class Space {
        public String content = "";
        public String[] image = {};
    }

    /** A circle: its chat group, invitation code, leader, members and the users who asked to join. */
    public static class Circle {
        public int group_id;
        public String hx_group_id;
        public String nick_name;
        public String group_code;
        public int leader_uid;
        public String announce = "";
        /** When the circle's last party ends (ms, 0 for none), and the heart taps made for it. */
        public transient long party_end_time;
        public transient int call_count;
        public final List<Integer> members = new ArrayList<>();
        public final List<Integer> applicants = new ArrayList<>();
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    public final Gson gson = new Gson();
    public final List<User> users = new ArrayList<>();
    public final Map<String, byte[]> files = new HashMap<>();
    public final List<Circle> circles = new ArrayList<>();
    /** Each user's friends: uid to (friend's uid to the alias the user gave that friend, or ""). */
    public final Map<Integer, Map<Integer, String>> friends = new HashMap<>();
    /** Friend applications: the asked user's uid to (the asking user's uid to the pass phrase), oldest first. */
    public final Map<Integer, Map<Integer, String>> applications = new HashMap<>();
    /** The rules for circle leaders that the rules page shows. */
    public String circleRule = "一、圈主审核每一位入圈的成员；二、圈内文明交流，不发广告；三、圈主可以踢出成员或转让圈主。";
    /** Feedback and reports, each as "uid: text". */
    public final List<String> feedback = new ArrayList<>();
    /** The ads, oldest first, with their comments. */
    public final List<AdApi.Ad> ads = new ArrayList<>();
    /** The SMS code last sent to each phone. */
    public final Map<String, String> codes = new HashMap<>();
    /** Red envelopes and withdrawals, oldest first (WalletApi); the balance each new user starts with, in fen. */
    public final List<WalletApi.Envelope> envelopes = new ArrayList<>();
    public final List<WalletApi.Withdrawal> withdrawals = new ArrayList<>();
    public long startingMoney = 10000;
    /** Whether registering needs an invitation code. */
    public boolean invitationRequired = false;
    /** The newest version the version check offers: flag 1 means an update exists. */
    public int versionFlag = 0;
    public int versionId = 1;
    /** Heart taps: how many the app sends in one request, and how many fill a circle's call. */
    public int callCommit = 10, callGoal = 1000;

    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;
    private int nextUid = 100;

    public Backend() {
        new AccountApi(this);
        new CircleApi(this);
        new FeedbackApi(this);
        new FriendApi(this);
        new ProfileApi(this);
        new AdApi(this);
        new WalletApi(this);
        new ChatApi(this);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void on(String method, String regex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(regex), handler));
    }

    /** Registers a route that only the user of a known token may call. */
    public void onUser(String method, String regex, Handler handler) {
        on(method, regex, call -> call.user == null ? tokenError() : handler.handle(call));
    }

    public synchronized User newUser(String phone, String password, String nick) {
        User user = new User();
        user.uid = nextUid++;
        user.phone = phone;
        user.password = password;
        user.nick_name = nick;
        user.money = startingMoney;
        user.uhou_name = String.valueOf(user.uid);
        user.hx_uid = "hx" + user.uid;
        user.hx_password = UUID.randomUUID().toString().substring(0, 8);
        user.token = newToken();
        users.add(user);
        ChatService.getInstance().registerUser(user.hx_uid, user.hx_password);
        return user;
    }

    public String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public synchronized User userByPhone(String phone) {
        for (User user : users) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User userByUid(int uid) {
        for (User user : users) {
            if (user.uid == uid) {
                return user;
            }
        }
        return null;
    }

    public synchronized User userByHx(String hxUid) {
        for (User user : users) {
            if (user.hx_uid.equals(hxUid)) {
                return user;
            }
        }
        return null;
    }

    public synchronized Map<Integer, String> friendsOf(User user) {
        return friends.computeIfAbsent(user.uid, uid -> new LinkedHashMap<>());
    }

    public synchronized void befriend(User a, User b) {
        friendsOf(a).put(b.uid, "");
        friendsOf(b).put(a.uid, "");
    }

    public synchronized Circle circleByCode(String code) {
        for (Circle circle : circles) {
            if (circle.group_code.equals(code)) {
                return circle;
            }
        }
        return null;
    }

    public synchronized User userByToken(String token) {
        for (User user : users) {
            if (!user.token.isEmpty() && user.token.equals(token)) {
                return user;
            }
        }
        return null;
    }

    /** Keeps a file and gives the URL it is served at. */
    public synchronized String keepFile(String name, byte[] data) {
        String key = UUID.randomUUID().toString().substring(0, 8) + "_" + name;
        files.put(key, data);
        return url() + "/files/" + key;
    }

    public JsonObject ok() {
        JsonObject json = new JsonObject();
        json.addProperty("result", 200);
        return json;
    }

    public JsonObject error(int errorCode, String errorMsg) {
        JsonObject json = new JsonObject();
        json.addProperty("result", 400);
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", errorCode);
        error.addProperty("errorMsg", errorMsg);
        json.add("error_msg", error);
        return json;
    }

    public JsonObject tokenError() {
        return error(TOKEN_INVALID, "token无效");
    }

    public JsonElement json(Object value) {
        return gson.toJsonTree(value);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        byte[] out;
        String type = "application/json; charset=UTF-8";
        int status = 200;
        try {
            if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                out = files.get(path.substring(7));
                type = "application/octet-stream";
            } else {
                Object answer = dispatch(exchange, path, query);
                if (answer == null) {
                    status = 404;
                    answer = error(404, "no such path: " + path);
                }
                out = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Object dispatch(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        for (Route route : routes) {
            Matcher matcher = route.pattern.matcher(path);
            if (!route.method.equals(exchange.getRequestMethod()) || !matcher.matches()) {
                continue;
            }
            Call call = new Call(exchange.getRequestMethod(), matcher, query, userByToken(query.get("token")));
            readBody(exchange, call);
            synchronized (this) {
                return route.handler.handle(call);
            }
        }
        return null;
    }

    private static void readBody(HttpExchange exchange, Call call) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        if (type == null || body.length == 0) {
            return;
        }
        if (!type.startsWith("multipart/form-data")) {
            call.form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            return;
        }
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        String sep = new String(boundary, StandardCharsets.ISO_8859_1);
        for (String part : raw.split(Pattern.quote(sep))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                call.files.put(name.group(1), bytes);
            } else {
                call.form.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
