// Stand-in for the app's own backend, which cannot be had: users, tokens and orders live in memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

/**
 * Data file: System property "pose.backend.data", else stubs/backend/backend-data.json under the
 * working directory, else backend-data.json next to this class on the classpath.
 * Keys: "version" (AppVersion fields), "price" (PriceBean), "splash" (flag string), "payKeySeed".
 */
public class BackendServer {
    static final long HOUR = 3600_000L, DAY = 24 * HOUR;
    static final int APK_SIZE = 4096;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    static class User {
        String userId, openId, token, refreshToken, key, androidId = "";
        long expiresTime, reExpiresTime, vipExpireDate;
        boolean vip1, isVip;
    }

    static class Order {
        String tradeNo, userId;
        long price, time;
        boolean paid, applied;
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Map<String, Object> data;
    private final Map<String, User> usersByOpenId = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final List<String> payKeys = new ArrayList<>();
    private final List<Map<String, Object>> failures = new ArrayList<>();
    private final Map<String, Map<String, Object>> lastRequests = new LinkedHashMap<>();
    private long counter, lastUserId = 10000;

    private BackendServer(int port) throws IOException {
        data = loadData();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in cannot listen on port " + port, e);
        }
    }

    public static void main(String[] args) throws Exception {
        String base = System.getProperty("pose.api.base");
        int port = base == null ? -1 : URI.create(base).getPort();
        BackendServer s = start(port < 0 ? 8090 : port);
        System.out.println("backend stand-in at " + s.base());
        new CountDownLatch(1).await();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String base() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The only way an order becomes paid. */
    public synchronized void markPaid(String tradeNo) {
        Order o = orders.get(tradeNo);
        if (o == null) throw new IllegalArgumentException("no order " + tradeNo);
        o.paid = true;
    }

    /** Pay-failure reports (PAY_FAIL, ALIPAY_REPORT_URL): their params plus "_path". */
    public synchronized List<Map<String, Object>> failures() {
        return new ArrayList<>(failures);
    }

    /**
     * Params of the last request whose path ends with pathSuffix (a full URL works too), with
     * "_method" and, when sent, the header as "_token"; null if none.
     */
    public synchronized Map<String, Object> lastRequest(String pathSuffix) {
        String suffix = pathSuffix.replaceFirst("^[a-zA-Z]+://[^/]+/", "");
        Map<String, Object> found = null;
        for (Map.Entry<String, Map<String, Object>> e : lastRequests.entrySet()) {
            if (e.getKey().endsWith(suffix)) found = e.getValue();
        }
        return found;
    }

    public synchronized void setSplashFlag(String flag) {
        data.put("splash", flag);
    }

    /** The loaded data file, live: tests may change "version", "price", "splash", "payKeySeed". */
    public Map<String, Object> data() {
        return data;
    }

    private static Map<String, Object> loadData() throws IOException {
        String path = System.getProperty("pose.backend.data", "stubs/backend/backend-data.json");
        String json;
        File f = new File(path);
        if (f.isFile()) {
            json = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } else {
            try (InputStream in = BackendServer.class.getResourceAsStream("backend-data.json")) {
                if (in == null) throw new IOException("backend-data.json not found (" + path + ")");
                json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return GSON.fromJson(json, new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (ex.getRequestMethod().equals("GET") && path.endsWith("files/pose.apk")) {
                sendApk(ex);
                return;
            }
            Map<String, Object> p = readParams(ex);
            Object answer;
            synchronized (this) {
                lastRequests.remove(path);
                lastRequests.put(path, p);
                answer = route(path, p);
            }
            send(ex, answer == null ? 404 : 200, answer == null ? reply(404, null) : answer);
        } catch (RuntimeException e) {
            send(ex, 500, reply(500, e.toString()));
        } finally {
            ex.close();
        }
    }

    private Object route(String path, Map<String, Object> p) {
        // The genuineness check refuses whatever session the request carries.
        if (path.endsWith("app/check")) {
            Map<String, Object> r = reply(403, "非正版");
            r.put("data", "");
            return r;
        }
        // A token header must be the current access token of a known user: one replaced by a
        // newer login or refresh, or of a deleted account, ends the session; so does an expired one.
        String token = str(p, "_token");
        if (!token.isEmpty()) {
            User owner = user(u -> token.equals(u.token));
            if (owner == null) return reply(2002, "登录已失效，请重新登录");
            if (owner.expiresTime <= System.currentTimeMillis()) return reply(2003, "登录已过期，请重新登录");
        }
        if (path.endsWith("user/login")) return login(p);
        if (path.endsWith("user/info")) return userInfo(p);
        if (path.endsWith("user/refreshToken")) return refreshToken(p);
        if (path.endsWith("user/cancel")) return cancel(p);
        if (path.endsWith("app/version")) return version(p);
        if (path.endsWith("pay/key")) {
            String k = newKey("pay");
            payKeys.add(k);
            return dataReply(k);
        }
        if (path.endsWith("pay/order")) return order(p);
        if (path.endsWith("pay/record") || path.endsWith("pay/callback")) return payRecord(p);
        if (path.endsWith("pay/fail") || path.endsWith("pay/alipayReport")) {
            Map<String, Object> report = new LinkedHashMap<>(p);
            report.put("_path", path);
            failures.add(report);
            return reply(200, "ok");
        }
        return null;
    }

    private Object login(Map<String, Object> p) {
        String code = str(p, "code"), type = str(p, "logintype");
        String openId;
        if (code.isEmpty()) {
            return reply(1001, "登录失败");
        } else if (type.equals("1")) {
            openId = "wx-" + hash(code).substring(0, 16);
        } else if (type.equals("2") && !str(p, "access_token").isEmpty()) {
            openId = code;
        } else {
            return reply(1001, "登录失败");
        }
        User u = usersByOpenId.get(openId);
        if (u == null) {
            u = new User();
            u.userId = String.valueOf(++lastUserId);
            u.openId = openId;
            u.key = newKey("user");
            usersByOpenId.put(openId, u);
        }
        if (!str(p, "androidId").isEmpty()) u.androidId = str(p, "androidId");
        issueTokens(u);
        return userReply(u);
    }

    private Object userInfo(Map<String, Object> p) {
        User u = userById(str(p, "userId"));
        return u == null ? reply(1002, "用户不存在") : userReply(u);
    }

    private Object refreshToken(Map<String, Object> p) {
        String rt = str(p, "refreshToken");
        User u = user(x -> !rt.isEmpty() && rt.equals(x.refreshToken) && x.reExpiresTime > System.currentTimeMillis());
        if (u != null) {
            issueTokens(u);
            return userReply(u);
        }
        return reply(2001, "登录已过期");
    }

    private Object cancel(Map<String, Object> p) {
        User u = userById(str(p, "userId"));
        if (u == null) return reply(1002, "用户不存在");
        usersByOpenId.remove(u.openId);
        return reply(200, "注销成功");
    }

    private Object version(Map<String, Object> p) {
        String channel = str(p, "channel");
        if (channel.equals("price")) return dataReply(GSON.toJson(data.get("price")));
        if (channel.equals("SplashActivity")) return dataReply(String.valueOf(data.getOrDefault("splash", "0")));
        Map<String, Object> v = new LinkedHashMap<>(asMap(data.get("version")));
        v.put("url", String.valueOf(v.getOrDefault("url", "")).replace("{base}", base()));
        return dataReply(GSON.toJson(v));
    }

    private Object order(Map<String, Object> p) {
        User u = userById(str(p, "userId"));
        if (u == null || !payKeys.remove(str(p, "secondKey"))) return reply(1003, "订单无效");
        Order o = new Order();
        o.tradeNo = "T" + System.currentTimeMillis() + (++counter);
        o.userId = u.userId;
        o.price = num(p, "price");
        o.time = num(p, "time");
        orders.put(o.tradeNo, o);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("tradeNo", o.tradeNo);
        String nonce = hash(o.tradeNo + "nonce").substring(0, 32);
        String stamp = String.valueOf(System.currentTimeMillis() / 1000);
        if (str(p, "isAlipay").equals("Y")) {
            info.put("sign", "out_trade_no=" + o.tradeNo + "&total_amount=" + o.price / 100.0
                    + "&subject=vip&sign=" + hash(o.tradeNo + data.get("payKeySeed")));
            info.put("prepayId", "");
        } else {
            String prepayId = "wx" + hash(o.tradeNo + "prepay").substring(0, 30);
            info.put("sign", hash(prepayId + nonce + stamp + data.get("payKeySeed")).toUpperCase());
            info.put("prepayId", prepayId);
        }
        info.put("nonceStr", nonce);
        info.put("timeStamp", stamp);
        return dataReply(GSON.toJson(info));
    }

    private Object payRecord(Map<String, Object> p) {
        Order o = orders.get(str(p, "tradeNo"));
        User u = userById(str(p, "userId"));
        if (o == null || u == null || !o.userId.equals(u.userId)) return reply(1003, "订单无效");
        if (!o.paid) return reply(1004, "订单未支付");
        if (!o.applied) {
            o.applied = true;
            long now = System.currentTimeMillis();
            if (o.time < 0 || o.time >= 36500) {
                u.isVip = true;
            } else {
                u.vip1 = true;
                u.vipExpireDate = Math.max(now, u.vipExpireDate) + o.time * DAY;
            }
        }
        return userReply(u);
    }

    private void issueTokens(User u) {
        long now = System.currentTimeMillis();
        u.token = newKey("token");
        u.refreshToken = newKey("refresh");
        u.expiresTime = now + 2 * HOUR;
        u.reExpiresTime = now + 30 * DAY;
    }

    private User userById(String id) {
        return user(u -> u.userId.equals(id));
    }

    private User user(Predicate<User> match) {
        for (User u : usersByOpenId.values()) {
            if (match.test(u)) return u;
        }
        return null;
    }

    private Map<String, Object> userReply(User u) {
        if (u.vip1 && u.vipExpireDate < System.currentTimeMillis()) u.vip1 = false;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("token", u.token);
        d.put("openId", u.openId);
        d.put("refreshToken", u.refreshToken);
        d.put("userName", "用户" + u.userId);
        d.put("userId", u.userId);
        d.put("avatarUrl", "");
        d.put("expiresTime", u.expiresTime);
        d.put("reExpiresTime", u.reExpiresTime);
        d.put("vip1", u.vip1);
        d.put("isVip", u.isVip);
        d.put("key", u.key);
        d.put("inviteCodes", "[]");
        d.put("vipBean", "[]");
        d.put("mineInviteCode", "");
        d.put("noticeInfo", "");
        d.put("vipExpireDate", u.vipExpireDate);
        d.put("androidId", u.androidId);
        d.put("isInvite", "N");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", 200);
        r.put("data", d);
        return r;
    }

    private static Map<String, Object> reply(int code, String errmsg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        if (errmsg != null) r.put("errmsg", errmsg);
        return r;
    }

    private static Map<String, Object> dataReply(String d) {
        Map<String, Object> r = reply(200, null);
        r.put("data", d);
        return r;
    }

    private String newKey(String kind) {
        return hash(data.get("payKeySeed") + ":" + kind + ":" + (++counter) + ":" + System.nanoTime()).substring(0, 32);
    }

    private static String hash(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new HashMap<>();
    }

    private static String str(Map<String, Object> p, String k) {
        Object v = p.get(k);
        return v == null ? "" : String.valueOf(v).trim();
    }

    private static long num(Map<String, Object> p, String k) {
        try {
            return (long) Double.parseDouble(str(p, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Query string, then the body: form, JSON object, or a raw value taken as the userId. */
    private static Map<String, Object> readParams(HttpExchange ex) throws IOException {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("_method", ex.getRequestMethod());
        String token = ex.getRequestHeaders().getFirst("token");
        if (token != null) p.put("_token", token);
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (body.isEmpty()) return p;
        if (type.contains("x-www-form-urlencoded") && body.contains("=")) {
            parseForm(body, p);
            return p;
        }
        JsonElement json = null;
        try {
            json = JsonParser.parseString(body);
        } catch (RuntimeException notJson) {
        }
        if (json != null && json.isJsonObject()) {
            json.getAsJsonObject().entrySet().forEach(e -> p.put(e.getKey(),
                    e.getValue().isJsonPrimitive() ? e.getValue().getAsString()
                            : e.getValue().isJsonNull() ? null : e.getValue().toString()));
        } else if (json != null && json.isJsonPrimitive()) {
            p.put("userId", json.getAsString());
        } else {
            p.put("userId", body);
        }
        return p;
    }

    private static void parseForm(String s, Map<String, Object> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, Object body) throws IOException {
        byte[] b = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    /** A generated stand-in file of APK_SIZE bytes for the update download. */
    private static void sendApk(HttpExchange ex) throws IOException {
        byte[] b = new byte[APK_SIZE];
        for (int i = 0; i < b.length; i++) b[i] = (byte) (i * 31 + 7);
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
