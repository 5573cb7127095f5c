/*
 * Stand-in for the BN SDK server (not the real service). A small in-process HTTP server on
 * 127.0.0.1 that speaks the protocol the SDK uses: form-encoded POSTs carrying app_id, game_id,
 * channel_id, time and an MD5 sign made with the app key; answers {"code","msg","data"}.
 * It serves SDK init data, account sign-in (password, guest, SMS code, one-key, stored token),
 * the login check for the game's center server, a small protocol page and SVIP page, and the
 * account services: orders (created unpaid; only test code marks one paid), real name (a plain
 * check of the ID number's form), user info and update, role reports (primary and backup address;
 * the line is Base64 of "userId|token|appId|line") and event reports. Accounts, SMS codes, orders,
 * reports and every request received are kept in memory; answers come from the request and that
 * state.
 * Run it alone with: java stub.bn.BnServer [port] [appKey]
 */
package stub.bn;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class BnServer {

    /** One endpoint: takes the request params, answers the `data` object (null for none). */
    interface Handler {
        Map<String, Object> handle(Map<String, String> p) throws Refusal;
    }

    /** A refusal answer {"code":code,"msg":msg}. */
    static final class Refusal extends Exception {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final class Account {
        String userId, username, password, phone = "", token;
        String realName = "", realId = "";
        final Map<String, String> profile = new LinkedHashMap<>();
        final List<String> roleLines = new ArrayList<>();

        Map<String, Object> answer() {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("user_id", userId);
            d.put("username", username);
            d.put("phone", phone);
            d.put("token", token);
            return d;
        }
    }

    private final String appKey;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Handler> handlers = new LinkedHashMap<>();
    private final Map<String, String> initData = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final Map<String, List<Map<String, String>>> received = new LinkedHashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String> smsCodes = new LinkedHashMap<>();
    private int nextUserId = 100001;
    /** order_id → the order's params plus user_id and state ("0" unpaid, "1" paid). */
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    private int nextOrder = 1;
    /** user_id ("" when none) → its event reports {event_name, event_data}. */
    private final Map<String, List<Map<String, String>>> events = new LinkedHashMap<>();
    private final Set<String> down = new HashSet<>();
    /** The WeChat mini program that takes the payments. */
    private final String wxAppId = "wx5bn0000000000001";
    private final String miniId = "gh_bn0000000001";
    private HttpServer server;

    public BnServer(String appKey) {
        this.appKey = appKey;
        initData.put("use_one_click_login", "0");
        initData.put("only_phone_login", "0");
        initData.put("show_game_spirit", "1");
        initData.put("show_svip", "1");

        handlers.put("/sdk/init", p -> new LinkedHashMap<String, Object>(initData));
        handlers.put("/user/login", p -> {
            Account a = find(p.get("username"));
            if (a == null || a.password == null || !a.password.equals(p.get("password"))) {
                throw new Refusal(1001, "账号或密码错误");
            }
            return login(a);
        });
        handlers.put("/user/fast", p -> {
            Account a = newAccount(null, String.format("%06d", random.nextInt(1000000)));
            a.username = "bn" + a.userId;
            Map<String, Object> d = login(a);
            d.remove("phone");
            d.put("password", a.password);
            return d;
        });
        handlers.put("/user/sms/send", p -> {
            String phone = p.get("phone");
            if (phone == null || !phone.matches("\\d{11}")) throw new Refusal(1002, "请输入正确的手机号码");
            smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
            return null;
        });
        handlers.put("/user/sms/login", p -> {
            String phone = p.get("phone");
            String code = smsCodes.get(phone);
            if (code == null || !code.equals(p.get("code"))) throw new Refusal(1003, "验证码错误");
            smsCodes.remove(phone);
            return login(byPhone(phone));
        });
        handlers.put("/user/onekey", p -> {
            String token = p.get("token");
            if (token == null || !token.matches("sy-\\d{11}")) throw new Refusal(1004, "一键登录失败");
            return login(byPhone(token.substring(3)));
        });
        handlers.put("/user/token_login", p -> {
            Account a = find(p.get("username"));
            if (a == null || a.token == null || !a.token.equals(p.get("token"))) {
                throw new Refusal(1005, "登录已失效，请重新登录");
            }
            return a.answer();
        });
        handlers.put("/user/check", p -> {
            String sid = p.get("sid");
            for (Account a : accounts) {
                if (a.token != null && a.token.equals(sid)) {
                    Map<String, Object> d = new LinkedHashMap<>();
                    d.put("user_id", a.userId);
                    d.put("username", a.username);
                    return d;
                }
            }
            throw new Refusal(1005, "登录已失效，请重新登录");
        });
        handlers.put("/user/info", p -> info(session(p)));
        handlers.put("/user/realname", p -> {
            Account a = session(p);
            if (!a.realId.isEmpty()) throw new Refusal(3001, "该账号已实名认证");
            String name = p.getOrDefault("real_name", "").trim();
            String id = p.getOrDefault("id_no", "").trim().toUpperCase();
            if (name.isEmpty()) throw new Refusal(3002, "请输入真实姓名");
            if (!id.matches("\\d{17}[\\dX]")) throw new Refusal(3003, "身份证号码格式错误");
            a.realName = name;
            a.realId = id;
            return info(a);
        });
        handlers.put("/user/update", p -> {
            Account a = session(p);
            for (Map.Entry<String, String> e : p.entrySet()) {
                if (!COMMON.contains(e.getKey())) a.profile.put(e.getKey(), e.getValue());
            }
            return new LinkedHashMap<String, Object>(a.profile);
        });
        handlers.put("/order/create", p -> {
            Account a = session(p);
            double amount;
            try {
                amount = Double.parseDouble(p.getOrDefault("amount", ""));
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (!(amount > 0)) throw new Refusal(2001, "订单金额错误");
            String orderId = String.format("BN%08d", nextOrder++);
            Map<String, String> order = new LinkedHashMap<>();
            for (Map.Entry<String, String> e : p.entrySet()) {
                if (!COMMON.contains(e.getKey())) order.put(e.getKey(), e.getValue());
            }
            order.put("order_id", orderId);
            order.put("user_id", a.userId);
            order.put("state", "0");
            orders.put(orderId, order);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("order_id", orderId);
            d.put("wx_app_id", wxAppId);
            d.put("mini_id", miniId);
            d.put("mini_path", "pages/pay/index?order_id=" + orderId + "&amount=" + p.get("amount"));
            return d;
        });
        handlers.put("/order/query", p -> {
            Account a = session(p);
            Map<String, String> order = orders.get(p.get("order_id"));
            if (order == null || !order.get("user_id").equals(a.userId)) throw new Refusal(2002, "订单不存在");
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("order_id", order.get("order_id"));
            d.put("status", order.get("state"));
            return d;
        });
        Handler role = p -> {
            String[] f;
            try {
                f = new String(Base64.getDecoder().decode(p.getOrDefault("data", "")), StandardCharsets.UTF_8).split("\\|", 4);
            } catch (IllegalArgumentException e) {
                f = new String[0];
            }
            if (f.length < 4 || !f[2].equals(p.get("app_id"))) throw new Refusal(4001, "上报数据错误");
            Account a = byId(f[0]);
            if (a == null || a.token == null || !a.token.equals(f[1])) throw new Refusal(1005, "登录已失效，请重新登录");
            a.roleLines.add(f[3]);
            return null;
        };
        handlers.put("/role/upload", role);
        handlers.put("/role/upload2", role);
        handlers.put("/event/upload", p -> {
            String name = p.getOrDefault("event_name", "");
            if (name.isEmpty()) throw new Refusal(4002, "缺少事件名");
            String userId = p.containsKey("user_id") ? session(p).userId : "";
            Map<String, String> e = new LinkedHashMap<>();
            e.put("event_name", name);
            e.put("event_data", p.getOrDefault("event_data", ""));
            List<Map<String, String>> list = events.get(userId);
            if (list == null) events.put(userId, list = new ArrayList<>());
            list.add(e);
            return null;
        });
    }

    private static final List<String> COMMON = Arrays.asList("app_id", "game_id", "channel_id", "time", "sign", "user_id", "token");

    public void start() throws IOException {
        start(0);
    }

    private void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        initData.putIfAbsent("svip_url", url() + "/svip");
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The init answer; tests may change it. */
    public Map<String, String> initData() {
        return initData;
    }

    /** The code last sent to this phone and not yet used, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Adds an account with a password; answers its user_id. */
    public synchronized String addAccount(String username, String password) {
        Account a = newAccount(username, password);
        return a.userId;
    }

    /** Params of every request that reached this path, oldest first. */
    public synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = received.get(path);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    /** Test-only: the order is paid (the payment itself happens outside, in the WeChat mini program). */
    public synchronized void markPaid(String orderId) {
        Map<String, String> order = orders.get(orderId);
        if (order == null) throw new IllegalArgumentException("no order " + orderId);
        order.put("state", "1");
    }

    /** The account's orders, oldest first: the game's params plus order_id, user_id, state. */
    public synchronized List<Map<String, String>> orders(String userId) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> o : orders.values()) {
            if (o.get("user_id").equals(userId)) list.add(new LinkedHashMap<>(o));
        }
        return list;
    }

    /** The decoded role lines ("rl,sid,server_time,rctime") the account reported, oldest first. */
    public synchronized List<String> roleLines(String userId) {
        Account a = byId(userId);
        return a == null ? new ArrayList<String>() : new ArrayList<>(a.roleLines);
    }

    /** What updateUserInfo sent for the account. */
    public synchronized Map<String, String> profile(String userId) {
        Account a = byId(userId);
        return a == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(a.profile);
    }

    /** The event reports {event_name, event_data} of the account ("" for none), oldest first. */
    public synchronized List<Map<String, String>> events(String userId) {
        List<Map<String, String>> list = events.get(userId);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    /** While down, the path answers HTTP 500 (its requests are still recorded). */
    public synchronized void setDown(String path, boolean isDown) {
        if (isDown) down.add(path);
        else down.remove(path);
    }

    public static void main(String[] args) throws IOException {
        BnServer s = new BnServer(args.length > 1 ? args[1] : "");
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("BN server stand-in at " + s.url());
    }

    private Account newAccount(String username, String password) {
        Account a = new Account();
        a.userId = String.valueOf(nextUserId++);
        a.username = username;
        a.password = password;
        accounts.add(a);
        return a;
    }

    private Account byId(String userId) {
        for (Account a : accounts) {
            if (a.userId.equals(userId)) return a;
        }
        return null;
    }

    /** The account whose user_id and token the request carries. */
    private Account session(Map<String, String> p) throws Refusal {
        Account a = byId(p.get("user_id"));
        if (a == null || a.token == null || !a.token.equals(p.get("token"))) {
            throw new Refusal(1005, "登录已失效，请重新登录");
        }
        return a;
    }

    private static Map<String, Object> info(Account a) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("user_id", a.userId);
        d.put("username", a.username);
        d.put("is_real_name", a.realId.isEmpty() ? 0 : 1);
        d.put("real_name", a.realName);
        d.put("real_id", a.realId);
        return d;
    }

    private Account find(String name) {
        if (name == null) return null;
        for (Account a : accounts) {
            if (name.equals(a.username) || name.equals(a.phone)) return a;
        }
        return null;
    }

    /** The account with this phone, made on first sign-in (username = phone, no password). */
    private Account byPhone(String phone) {
        for (Account a : accounts) {
            if (phone.equals(a.phone)) return a;
        }
        Account a = newAccount(phone, null);
        a.phone = phone;
        return a;
    }

    private Map<String, Object> login(Account a) {
        if (a.token == null) {
            byte[] b = new byte[16];
            random.nextBytes(b);
            a.token = hex(b);
        }
        return a.answer();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean get = "GET".equals(ex.getRequestMethod());
        Map<String, String> p = parseForm(get ? ex.getRequestURI().getRawQuery() : readBody(ex.getRequestBody()));
        Handler h = handlers.get(path);
        String answer;
        synchronized (this) {
            List<Map<String, String>> list = received.get(path);
            if (list == null) received.put(path, list = new ArrayList<>());
            list.add(p);
            if (get && path.equals("/protocol")) {
                send(ex, 200, "text/html", "<html><head><meta charset=\"utf-8\"><title>用户协议</title></head>"
                        + "<body><h1>用户协议</h1><p>BN SDK server stand-in.</p></body></html>");
                return;
            }
            if (get && path.equals("/svip")) {
                send(ex, 200, "text/html", "<html><head><meta charset=\"utf-8\"><title>SVIP</title></head>"
                        + "<body><h1>SVIP</h1><p>BN SDK server stand-in.</p></body></html>");
                return;
            }
            if (down.contains(path)) {
                send(ex, 500, "text/plain", "down: " + path);
                return;
            }
            if (h == null || get) {
                send(ex, 404, "text/plain", "no such endpoint: " + ex.getRequestMethod() + " " + path);
                return;
            }
            Map<String, Object> out = new LinkedHashMap<>();
            try {
                if (!sign(p, appKey).equals(p.get("sign"))) throw new Refusal(1, "签名错误");
                Map<String, Object> data = h.handle(p);
                out.put("code", 0);
                out.put("msg", "success");
                if (data != null) out.put("data", data);
            } catch (Refusal r) {
                out.put("code", r.code);
                out.put("msg", r.getMessage());
            }
            answer = json(out);
        }
        send(ex, 200, "application/json", answer);
    }

    /** MD5 of the params except sign, sorted by key, joined k=v&..., plus "&key=" + app key. */
    public static String sign(Map<String, String> p, String appKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (e.getKey().equals("sign")) continue;
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("key=").append(appKey);
        try {
            return hex(MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    public static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static Map<String, String> parseForm(String s) throws UnsupportedEncodingException {
        Map<String, String> p = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return p;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return p;
    }

    /** JSON for String, Number, Boolean, Map, List and null values. */
    public static String json(Object v) {
        if (v == null) return "null";
        if (v instanceof Number || v instanceof Boolean) return v.toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (v instanceof List) {
            sb.append('[');
            for (Object o : (List<?>) v) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(o));
            }
            return sb.append(']').toString();
        }
        sb.append('"');
        for (char c : v.toString().toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        OutputStream out = ex.getResponseBody();
        out.write(b);
        out.close();
    }
}
