/*
 * Stand-in for the BN SDK server (not the real service). A small in-process HTTP server on
 * 127.0.0.1 that speaks the protocol the SDK uses: form-encoded POSTs carrying app_id, game_id,
 * channel_id, time and an MD5 sign made with the app key; answers {"code","msg","data"}.
 * It serves SDK init data, account sign-in (password, guest, SMS code, one-key, stored token),
 * the login check for the game's center server and a small protocol page. Accounts, SMS codes
 * and every request received are kept in memory; answers come from the request and that state.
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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
    }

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
            if (h == null || get) {
                send(ex, 404, "text/plain", "no such endpoint: " + ex.getRequestMethod() + " " + path);
                return;
            }
            Map<String, Object> out = new LinkedHashMap<>();
            try {
                if (!sign(p).equals(p.get("sign"))) throw new Refusal(1, "签名错误");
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
    private String sign(Map<String, String> p) {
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

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String s) throws UnsupportedEncodingException {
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
    static String json(Object v) {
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
