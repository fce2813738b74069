// Stand-in for the app's backend server (the real one cannot be had here): a small HTTP/HTTPS
// server on this machine that answers the endpoints the app calls, from the seed data in
// stubs/backend/seed.json and from what the app sends, kept in memory. Endpoints are in Api.java.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    /** Folder with seed.json and localhost.p12; override with -Dbackend.dir=... */
    static final String DIR = System.getProperty("backend.dir", "stubs/backend");
    static final String COOKIE = "MESESSID";

    /** One client session, keyed by its MESESSID cookie. */
    static class Session {
        final String id;
        int userId;          // 0 = not logged in
        String smsPhone, smsType, smsCode;
        Session(String id) { this.id = id; }
    }

    /** One request: its path, its merged query and form parameters, and its session (may be null). */
    static class Req {
        String path;
        final Map<String, String> p = new LinkedHashMap<String, String>();
        Session session;
        String setCookie;
        byte[] body;            // set by a handler that answers with raw bytes
        String contentType;

        String str(String k) { String v = p.get(k); return v == null ? "" : v; }
        int num(String k, int def) {
            try { return Integer.parseInt(p.get(k).trim()); } catch (Exception e) { return def; }
        }
    }

    final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    final Map<String, String> lastSms = new ConcurrentHashMap<String, String>();
    final Map<String, String> lastQuery = new ConcurrentHashMap<String, String>();   // by path
    final SecureRandom random = new SecureRandom();
    final Api api;
    HttpServer http;
    HttpsServer https;
    ExecutorService pool;

    BackendServer(JSONObject seed) { api = new Api(this, seed); }

    public static BackendServer start(int httpPort, int httpsPort) throws Exception {
        String text = new String(Files.readAllBytes(new File(DIR, "seed.json").toPath()), StandardCharsets.UTF_8);
        BackendServer s = new BackendServer(JSON.parseObject(text, Feature.OrderedField));
        s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
        InetAddress lo = InetAddress.getLoopbackAddress();
        HttpHandler h = s::handle;
        s.http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        s.http.createContext("/", h);
        s.http.setExecutor(s.pool);
        s.http.start();
        if (httpsPort > 0) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(new File(DIR, "localhost.p12"))) {
                ks.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            s.https = HttpsServer.create(new InetSocketAddress(lo, httpsPort), 0);
            s.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.https.createContext("/", h);
            s.https.setExecutor(s.pool);
            s.https.start();
        }
        return s;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    public int httpPort() { return http.getAddress().getPort(); }

    public int httpsPort() { return https == null ? 0 : https.getAddress().getPort(); }

    /** The last SMS code "sent" to this phone (SMS delivery can't be had), or null. */
    public String lastSmsCode(String phone) { return lastSms.get(phone); }

    /** The raw query of the last request to this path ("" when its URL had none), or null if none came. */
    public String lastQuery(String path) { return lastQuery.get(path); }

    /** The id of the user logged in by the session with this MESESSID, 0 if none. */
    public int loggedInUserId(String sessionId) {
        Session s = sessions.get(sessionId);
        return s == null ? 0 : s.userId;
    }

    /** A user record as kept now (seed plus changes), found by phone; null if none. */
    public JSONObject user(String phone) {
        synchronized (api) { return api.userByPhone(phone); }
    }

    Session newSession(Req r) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        Session s = new Session(sb.toString());
        sessions.put(s.id, s);
        r.session = s;
        r.setCookie = COOKIE + "=" + s.id + "; Path=/";
        return s;
    }

    void handle(HttpExchange ex) {
        try {
            Req r = new Req();
            r.path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            lastQuery.put(r.path, query == null ? "" : query);
            parseParams(query, r.p);
            byte[] in = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (in.length > 0 && (ct == null || ct.startsWith("application/x-www-form-urlencoded")))
                parseParams(new String(in, StandardCharsets.UTF_8), r.p);
            String cookies = ex.getRequestHeaders().getFirst("Cookie");
            if (cookies != null) {
                for (String c : cookies.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    // java.net.CookieManager sends version-1 cookies with quoted values
                    if (kv.length == 2 && kv[0].equals(COOKIE)) r.session = sessions.get(kv[1].replace("\"", ""));
                }
            }
            Object answer;
            synchronized (api) { answer = api.call(r); }
            byte[] out;
            if (r.body != null) {
                out = r.body;
                ex.getResponseHeaders().set("Content-Type", r.contentType);
            } else {
                out = JSON.toJSONBytes(answer);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            if (r.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", r.setCookie);
            ex.sendResponseHeaders(answer == null && r.body == null ? 404 : 200, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        } catch (Throwable t) {
            t.printStackTrace();
            try { ex.sendResponseHeaders(500, -1); } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    /** Adds a=b&c=d pairs; a repeated key (e.g. site_ids[]) keeps all values, comma-joined. */
    static void parseParams(String s, Map<String, String> into) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            String k = URLDecoder.decode(kv[0], "UTF-8");
            String v = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
            String old = into.get(k);
            into.put(k, old == null ? v : old + "," + v);
        }
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    /** Runs a server from the command line: java backend.BackendServer [httpPort] [httpsPort] */
    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080,
                args.length > 1 ? Integer.parseInt(args[1]) : 18443);
        System.out.println("backend on http " + s.httpPort() + ", https " + s.httpsPort());
        Thread.currentThread().join();
    }
}
