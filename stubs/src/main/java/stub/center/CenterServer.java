/*
 * Stand-in for the Egret game's center server (not the real service). A small in-process HTTP
 * server on 127.0.0.1 that serves what the game app (004_bingniaozf LaunchActivity / MainActivity)
 * asks of it:
 * - POST hotPath (form: versionName, SKU, d_uid, game, pt_flag, gamever, bingniaoAppId):
 *   {"results":[{"game":<zip address>,"version":<version file address>,"gamelist":<"no" or set>}]}
 *   for the game it publishes; {"results":[]} for another game id or none.
 * - GET version.json?game=<id>: {"version":<published version>}; 404 while none is published.
 * - GET game.zip?game=<id>: a zip the server builds in memory from the files it holds.
 * - POST bingniao/logincheck (form from the SDK: sid, extra, gameId, channelId, appId, ... ):
 *   checks the sid with the BN server (POST <bn>/user/check, signed with the app key) and answers
 *   {"code":0,"msg":"success","data":{"user_id","username","extra"}}, or {"code":<non-zero>,"msg"}
 *   when the sid is missing, the BN server refuses it, or the BN server cannot be reached.
 * Version, files and the published game id are held in memory and settable;
 * every request received is kept. Answers come from the request and that state.
 * Run it alone with: java stub.center.CenterServer [port] [bnBaseUrl] [appKey]
 */
package stub.center;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stub.bn.BnServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CenterServer {

    private final String bnBaseUrl;
    private final String appKey;
    private final Map<String, String> files = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final Map<String, List<Map<String, String>>> received = new LinkedHashMap<>();
    private volatile String version = "1.0.1";
    private volatile String gameId;
    private volatile String gameList = "no";
    private HttpServer server;

    /** bnBaseUrl: the BN server's base address (as BnServer.url()); appKey: the key that signs requests to it. */
    public CenterServer(String bnBaseUrl, String appKey) {
        this.bnBaseUrl = bnBaseUrl;
        this.appKey = appKey;
        files.put("index.html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>game</title>"
                + "<script src=\"js/main.js\"></script></head><body></body></html>");
        files.put("js/main.js", "console.log('center server stand-in game');");
    }

    public void start() throws IOException {
        start(0);
    }

    private void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** "http://127.0.0.1:PORT/", the form LaunchActivity.baseCenter_Url takes (ends with "/"). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The hot-update address, the form LaunchActivity.center_URL takes. */
    public String hotPathUrl() {
        return url() + "hotPath";
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The published hot-update version (default "1.0.1"); null publishes none. */
    public void setVersion(String version) {
        this.version = version;
    }

    /** hotPath's "gamelist" answer (default "no"). */
    public void setGameList(String gameList) {
        this.gameList = gameList;
    }

    /** The game files the zip is built from, path in the zip → text; mutable. */
    public Map<String, String> files() {
        return files;
    }

    /** The only game id hotPath answers for; null (default) answers for any non-empty game id. */
    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    /** Params of every request that reached this path ("/hotPath", "/bingniao/logincheck", ...), oldest first. */
    public synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = received.get(path);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    public static void main(String[] args) throws IOException {
        CenterServer s = new CenterServer(args.length > 1 ? args[1] : "http://127.0.0.1:8080",
                args.length > 2 ? args[2] : "");
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Center server stand-in at " + s.url());
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        Map<String, String> p = BnServer.parseForm(ex.getRequestURI().getRawQuery());
        if ("POST".equals(method)) p.putAll(BnServer.parseForm(BnServer.readBody(ex.getRequestBody())));
        synchronized (this) {
            List<Map<String, String>> list = received.get(path);
            if (list == null) received.put(path, list = new ArrayList<>());
            list.add(p);
        }
        if ("POST".equals(method) && path.equals("/hotPath")) {
            send(ex, 200, "application/json", hotPath(p));
        } else if ("GET".equals(method) && path.equals("/version.json") && publishes(p.get("game")) && version != null) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("version", version);
            send(ex, 200, "application/json", BnServer.json(out));
        } else if ("GET".equals(method) && path.equals("/game.zip") && publishes(p.get("game"))) {
            send(ex, 200, "application/zip", zip());
        } else if ("POST".equals(method) && path.equals("/bingniao/logincheck")) {
            send(ex, 200, "application/json", loginCheck(p));
        } else {
            send(ex, 404, "text/plain", "no such endpoint: " + method + " " + path);
        }
    }

    private boolean publishes(String game) {
        if (game == null || game.isEmpty()) return false;
        String only = gameId;
        return only == null || only.equals(game);
    }

    private String hotPath(Map<String, String> p) throws UnsupportedEncodingException {
        String game = p.get("game");
        List<Object> results = new ArrayList<>();
        if (publishes(game)) {
            String q = "?game=" + URLEncoder.encode(game, "UTF-8");
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("game", url() + "game.zip" + q + "&version=" + URLEncoder.encode(String.valueOf(version), "UTF-8"));
            r.put("version", url() + "version.json" + q);
            r.put("gamelist", gameList);
            results.add(r);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("results", results);
        return BnServer.json(out);
    }

    private byte[] zip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(bytes);
        synchronized (files) {
            for (Map.Entry<String, String> e : files.entrySet()) {
                zos.putNextEntry(new ZipEntry(e.getKey()));
                zos.write(e.getValue().getBytes(StandardCharsets.UTF_8));
                zos.closeEntry();
            }
        }
        zos.close();
        return bytes.toByteArray();
    }

    /** Asks the BN server who the sid belongs to; answers the game's login check. */
    private String loginCheck(Map<String, String> p) {
        Map<String, Object> out = new LinkedHashMap<>();
        String sid = p.get("sid");
        if (sid == null || sid.isEmpty()) {
            out.put("code", 2);
            out.put("msg", "缺少sid");
            return BnServer.json(out);
        }
        Map<String, String> q = new TreeMap<>();
        q.put("app_id", value(p, "appId", "app_id"));
        q.put("game_id", value(p, "gameId", "game_id"));
        q.put("channel_id", value(p, "channelId", "channel_id"));
        q.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        q.put("sid", sid);
        q.put("sign", BnServer.sign(q, appKey));
        String answer = post(bnBaseUrl + "/user/check", q);
        if (answer == null) {
            out.put("code", 3);
            out.put("msg", "冰鸟服务器无应答");
            return BnServer.json(out);
        }
        String code = field(answer, "code");
        if (!"0".equals(code)) {
            out.put("code", code == null ? 3 : Integer.parseInt(code));
            String msg = field(answer, "msg");
            out.put("msg", msg == null ? "登录校验失败" : msg);
            return BnServer.json(out);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user_id", field(answer, "user_id"));
        data.put("username", field(answer, "username"));
        data.put("extra", p.get("extra") == null ? "" : p.get("extra"));
        out.put("code", 0);
        out.put("msg", "success");
        out.put("data", data);
        return BnServer.json(out);
    }

    private static String value(Map<String, String> p, String key, String other) {
        String v = p.get(key);
        if (v == null) v = p.get(other);
        return v == null ? "" : v;
    }

    /** Form POST; the answer text, or null when the server cannot be reached or answers non-200. */
    private static String post(String address, Map<String, String> params) {
        HttpURLConnection c = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            c = (HttpURLConnection) new URL(address).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = c.getOutputStream();
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            if (c.getResponseCode() != 200) return null;
            return BnServer.readBody(c.getInputStream());
        } catch (IOException e) {
            return null;
        } finally {
            if (c != null) c.disconnect();
        }
    }

    /**
     * The value of the first "key": in a flat JSON answer (a string's text, or a number's digits);
     * null when absent. The BN answers read here hold plain strings and numbers only.
     */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|-?\\d+)").matcher(json);
        if (!m.find()) return null;
        if (m.group(2) == null) return m.group(1);
        return unescape(m.group(2));
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 >= s.length()) {
                sb.append(c);
                continue;
            }
            char n = s.charAt(++i);
            switch (n) {
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u':
                    sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 4;
                    break;
                default: sb.append(n);
            }
        }
        return sb.toString();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type.startsWith("application/zip") ? type : type + "; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        OutputStream out = ex.getResponseBody();
        out.write(b);
        out.close();
    }
}
