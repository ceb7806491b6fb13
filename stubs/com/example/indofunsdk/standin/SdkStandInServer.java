// Stand-in for the SDK's account and payment server (the game's backend behind BASE_URL): not the
// real service. It is plain and in memory, runs on this machine (127.0.0.1) with the JDK's
// HttpServer and Gson, and keeps devices, accounts, tokens, roles, orders, payment notifications
// and events only while it runs. Every request's "sign" is checked with the shared secret, using
// the same rule as SdkTools.generateSign. Used by the tests, by the app's start and, through main,
// as a program of its own.
package com.example.indofunsdk.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers the SDK's HTTP calls from memory on 127.0.0.1. exchange merges the query and form body
 * into one parameter map and records it. Under the instance lock it then serves an HTML page for
 * GET pages/... or passes the map to route, whose {status, message, data} map becomes JSON. route
 * gives null (a 404) for an unknown path, and status 0 when sign is missing or differs from MD5 of
 * the sorted key=urlencoded(value) pairs plus the secret. Otherwise it reads and changes the
 * shared accounts, tokens, devices, links, roles, orders and notifications. Each login issues a
 * fresh token. start must run before requests arrive, and payFeedback and addAccount lock the same
 * instance.
 */
public class SdkStandInServer {

    /** Event names sent in the devices answer; each token is derived from its name. */
    private static final List<String> EVENT_NAMES = Arrays.asList("tutorial_complete", "AchieveLevel_40", "purchase");
    private static final List<String> OAUTH_PROVIDERS = Arrays.asList("facebook", "google");

    /** One received request, as the server decoded it (path without the leading "/"). */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;

        Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = Collections.unmodifiableMap(new LinkedHashMap<>(params));
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    private static final class Account {
        String id, name, username, email, password;
        boolean playnow;
    }

    private final int port;
    private final String secret;
    private final int defaultLoginPlaynow;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, String> deviceIds = new HashMap<>();          // client device_id -> server id
    private final Map<String, Map<String, String>> devices = new HashMap<>(); // server id -> last fields
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Account> guests = new HashMap<>();            // server device id -> guest
    private final Map<String, Account> links = new HashMap<>();             // provider:open_id -> account
    private final Map<String, Map<String, String>> roles = new HashMap<>();
    private final Map<String, Map<String, String>> orders = new HashMap<>();
    private final Map<String, List<Map<String, String>>> notifications = new HashMap<>();
    private final List<Map<String, String>> events = new ArrayList<>();
    private final Map<String, Object[]> payFeedback = new HashMap<>();      // product -> {type, url}
    private int nextId = 1000;
    private HttpServer server;
    private ExecutorService executor;

    public SdkStandInServer(int port, String secret, int defaultLoginPlaynow) {
        this.port = port;
        this.secret = secret;
        this.defaultLoginPlaynow = defaultLoginPlaynow;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sdk-standin");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        server.start();
        System.out.println("SdkStandInServer listening on http://127.0.0.1:" + port + "/");
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** How a pay order for productId is answered: type 1 web page, type 2 pay selection, "" url Google Play. */
    public synchronized SdkStandInServer payFeedback(String productId, int feedbackType, String feedbackUrl) {
        payFeedback.put(productId, new Object[]{feedbackType, feedbackUrl});
        return this;
    }

    /** For tests: creates an account and returns a valid access token for it. */
    public synchronized String addAccount(String name, String password, String email, boolean playnow) {
        Account a = newAccount(name, email, password, playnow);
        return newToken(a);
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    private void exchange(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        int code = 200;
        String type = "application/json; charset=utf-8";
        String body;
        synchronized (this) {
            requests.add(new Request(method, path, params));
            if (method.equals("GET") && path.startsWith("pages/")) {
                type = "text/html; charset=utf-8";
                String title = path.substring(6).replace("&", "&amp;").replace("<", "&lt;");
                body = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
            } else {
                Map<String, Object> answer;
                try {
                    answer = route(method, path, params);
                } catch (NullPointerException e) { // a field the path needs is missing
                    answer = answer(0, "bad request: a field is missing", null);
                }
                if (answer == null) {
                    code = 404;
                    body = "{\"status\":0,\"message\":\"not found\"}";
                } else {
                    body = gson.toJson(answer);
                }
            }
        }
        System.out.println(method + " /" + path + " " + params + " -> " + code + " " + body);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer for one API request, or null for an unknown path (404). */
    private Map<String, Object> route(String method, String path, Map<String, String> p) {
        String[] seg = path.split("/");
        String key = method + " " + path;
        boolean known = key.equals("POST devices") || key.startsWith("POST auth/") && seg.length == 2
                && Arrays.asList("guest-login", "refresh-token", "login", "login-3rd").contains(seg[1])
                || key.equals("POST users") || key.equals("POST users/forgot-password")
                || path.equals("users/me") && Arrays.asList("GET", "POST", "DELETE").contains(method)
                || key.equals("POST users/me/bind-official") || key.startsWith("POST users/me/connect/") && seg.length == 4
                || method.equals("POST") && (seg[0].equals("roles") || seg[0].equals("transactions")) && seg.length <= 2
                || key.equals("POST events");
        if (!known) {
            return null;
        }
        Map<String, String> signed = new TreeMap<>(p);
        String sign = signed.remove("sign");
        if (sign == null || !sign.equals(sign(signed))) {
            return answer(0, "invalid sign", null);
        }
        Account me = tokens.get(p.get("access_token"));
        switch (key) {
            case "POST devices": {
                String id = deviceIds.computeIfAbsent(p.get("device_id"), d -> String.valueOf(nextId++));
                devices.computeIfAbsent(id, d -> new LinkedHashMap<>()).putAll(p);
                String base = "http://127.0.0.1:" + port + "/pages/";
                List<Object> evs = new ArrayList<>();
                for (int i = 0; i < EVENT_NAMES.size(); i++) {
                    String name = EVENT_NAMES.get(i);
                    evs.add(map("id", String.valueOf(i + 1), "name", name, "token", md5(name).substring(0, 6)));
                }
                return answer(1, "ok", map("id", id,
                        "game", map("code", p.get("app_key"), "default_login_playnow", defaultLoginPlaynow,
                                "eula_url", base + "eula", "game_event_url", base + "events",
                                "game_support_url", base + "support"),
                        "in_app_events", evs, "oauth_providers", OAUTH_PROVIDERS));
            }
            case "POST auth/guest-login": {
                String device = p.get("device_id");
                if (!devices.containsKey(device)) {
                    return answer(0, "unknown device", null);
                }
                Account a = guests.get(device);
                if (a == null) {
                    String n = "guest" + nextId;
                    a = newAccount(n, "", "", true);
                    guests.put(device, a);
                }
                return login(a);
            }
            case "POST auth/refresh-token":
                if (me == null) {
                    return answer(0, "invalid token", null);
                }
                tokens.remove(p.get("access_token"));
                return login(me);
            case "POST auth/login": {
                Account a = find(p.get("name"));
                if (a == null || a.password.isEmpty() || !a.password.equals(p.get("password"))) {
                    return answer(0, "wrong account or password", null);
                }
                return login(a);
            }
            case "POST auth/login-3rd": {
                String link = p.get("provider") + ":" + p.get("open_id");
                Account a = links.get(link);
                if (a == null) {
                    a = newAccount(p.get("provider") + "_" + p.get("open_id"), "", "", false);
                    links.put(link, a);
                }
                return login(a);
            }
            case "POST users":
                if (find(p.get("name")) != null || find(p.get("email")) != null) {
                    return answer(0, "name or email already taken", null);
                }
                return login(newAccount(p.get("name"), p.get("email"), p.get("password"), false));
            case "POST users/forgot-password": {
                String email = p.get("email");
                if (email.isEmpty() || accounts.stream().noneMatch(a -> email.equals(a.email))) {
                    return answer(0, "no account with this email", null);
                }
                return answer(1, "a password reset mail has been sent to " + email, null);
            }
            case "POST events":
                events.add(p);
                return answer(1, "event recorded", null);
            case "POST transactions": {
                if (byId(p.get("user_id")) == null) {
                    return answer(0, "unknown user", null);
                }
                String order = p.get("game_order_id");
                orders.put(order, p);
                notifications.put(order, new ArrayList<>());
                Object[] fb = payFeedback.getOrDefault(p.get("product_id"), new Object[]{0, ""});
                String url = (String) fb[1];
                if (url.startsWith("/")) {
                    url = "http://127.0.0.1:" + port + url + (url.contains("?") ? "&" : "?") + "order=" + enc(order);
                }
                return answer(1, "order created", map("game_order_id", order, "feedback_url", url, "feedback_type", fb[0]));
            }
        }
        if (seg[0].equals("roles")) {
            String role = seg.length == 2 ? seg[1] : p.get("role_id");
            roles.computeIfAbsent(role, r -> new LinkedHashMap<>()).putAll(p);
            return answer(1, "role saved", null);
        }
        if (seg[0].equals("transactions")) {
            List<Map<String, String>> list = notifications.get(seg[1]);
            if (list == null) {
                return answer(0, "unknown order", null);
            }
            list.add(p);
            return answer(1, "payment status " + p.get("status") + " recorded", null);
        }
        // users/me and below: all need a known access token
        if (me == null) {
            return answer(0, "invalid token", null);
        }
        if (key.equals("GET users/me")) {
            return answer(1, "ok", map("user", map("id", me.id, "name", me.name, "username", me.username,
                    "email", me.email, "is_playnow", me.playnow ? 1 : 0)));
        }
        if (key.equals("DELETE users/me")) {
            accounts.remove(me);
            tokens.values().removeIf(a -> a == me);
            guests.values().removeIf(a -> a == me);
            links.values().removeIf(a -> a == me);
            return answer(1, "account deleted", null);
        }
        if (key.equals("POST users/me")) {
            if (p.containsKey("current_password")) {
                if (!me.password.equals(p.get("current_password"))) {
                    return answer(0, "current password is wrong", null);
                }
                me.password = p.get("password");
                return answer(1, "password changed", null);
            }
            me.name = p.get("name");
            me.email = p.get("email");
            return answer(1, "profile updated", null);
        }
        if (key.equals("POST users/me/bind-official")) {
            Account other = find(p.get("username"));
            if (other != null && other != me) {
                return answer(0, "username already taken", null);
            }
            me.username = p.get("username");
            me.password = p.get("password");
            me.playnow = false;
            return answer(1, "account bound", null);
        }
        // POST users/me/connect/{provider}
        String link = seg[3] + ":" + p.get("open_id");
        if (links.containsKey(link) && links.get(link) != me) {
            return answer(0, "this " + seg[3] + " account is linked to another account", null);
        }
        links.put(link, me);
        me.playnow = false;
        return answer(1, seg[3] + " account linked", null);
    }

    private Account newAccount(String name, String email, String password, boolean playnow) {
        Account a = new Account();
        a.id = String.valueOf(nextId++);
        a.name = name;
        a.username = name;
        a.email = email;
        a.password = password;
        a.playnow = playnow;
        accounts.add(a);
        return a;
    }

    private String newToken(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a);
        return token;
    }

    private Map<String, Object> login(Account a) {
        return answer(1, "login success", map("user_id", a.id, "access_token", newToken(a),
                "name", a.name, "username", a.username, "email", a.email));
    }

    /** The account whose username or email is s, or null. */
    private Account find(String s) {
        for (Account a : accounts) {
            if (s != null && (s.equals(a.username) || !s.isEmpty() && s.equals(a.email))) {
                return a;
            }
        }
        return null;
    }

    private Account byId(String id) {
        for (Account a : accounts) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** Same rule as the client's SdkTools.generateSign: sorted key=urlencoded(value) pairs, secret, MD5. */
    private String sign(Map<String, String> sorted) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            sb.append(e.getKey()).append('=').append(enc(e.getValue()));
        }
        return md5(sb.append(secret).toString());
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static Map<String, Object> answer(int status, String message, Object data) {
        // A refusal still carries an empty data object: the init answer's data is read whatever its status.
        return map("status", status, "message", message, "data", data == null ? new LinkedHashMap<>() : data);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Args: port secret default_login_playnow [product=TYPE,URL ...]. Runs until killed. */
    public static void main(String[] args) throws Exception {
        SdkStandInServer s = new SdkStandInServer(Integer.parseInt(args[0]), args[1], Integer.parseInt(args[2]));
        for (int i = 3; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            String[] tu = kv[1].split(",", 2);
            s.payFeedback(kv[0], Integer.parseInt(tu[0]), tu.length > 1 ? tu[1] : "");
        }
        s.start();
        Thread.currentThread().join();
    }
}
