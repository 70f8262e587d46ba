/*
 * Stand-in for the VPN service's REST backend, written from the app's callers (utils/Apis.kt,
 * utils/ApiUtils.kt and the screens and services that post to it and read its answers). It is
 * not the real service: accounts, sessions, support notes and orders live in memory, billing is
 * not rebuilt (nothing here ever marks an account paid; only test code may, via setPremium), and
 * the VPN servers it lists are further ports of this machine answered by the same handler, so
 * the app's HTTP routed through a chosen server (as a proxy, absolute URIs) arrives there.
 *
 * Run:  java stubs/server/backend/BackendStub.java [port]        (default 8585)
 * System properties: backend.host   host advertised for pages and servers (default localhost)
 *                    backend.locale English locale.json (default src/main/assets/locale.json)
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendStub implements HttpHandler {

    /** list, key, country code, country, port offset from the base port, Pos, live, fallback offset (0: none). */
    private static final Object[][] SERVER_TABLE = {
        {"SERVERS", "de-1", "DE", "Germany", 10, 1, true, 0},
        {"SERVERS", "de-2", "DE", "Germany", 20, 2, false, 11},
        {"SERVERS", "nl-1", "NL", "Netherlands", 12, 1, true, 0},
        {"SERVERS", "us-1", "US", "United States", 13, 1, true, 0},
        {"PREMIUMSERVERS", "us-p1", "US", "United States", 14, 1, true, 0},
        {"PREMIUMSERVERS", "gb-p1", "GB", "United Kingdom", 15, 1, true, 0},
        {"PREMIUMSERVERS", "jp-p1", "JP", "Japan", 16, 1, true, 0},
        {"PREMIUMSERVERS", "jp-p2", "JP", "Japan", 21, 3, false, 0},
        {"PREMIUMSERVERS", "sg-p1", "SG", "Singapore", 22, 1, false, 0},
    };

    /** key, description, url (posted at rest/ + url), enabled, logo colour. */
    private static final Object[][] PAY_METHODS = {
        {"card", "Credit card", "payment/card", "true", new Color(0x1565C0)},
        {"transfer", "Bank transfer", "payment/transfer", "true", new Color(0x2E7D32)},
        {"voucher", "Voucher", "payment/voucher", "false", new Color(0x9E9E9E)},
    };

    /** ID, Description, TimePeriod (days), Price. */
    private static final String[][] PRODUCTS = {
        {"p1m", "Premium 1 month", "30", "4.99"},
        {"p6m", "Premium 6 months", "180", "24.99"},
        {"p12m", "Premium 12 months", "365", "39.99"},
    };

    private static final String[][] GERMAN = {
        {"generic.ok", "OK"}, {"generic.cancel", "Abbrechen"}, {"generic.yes", "Ja"}, {"generic.no", "Nein"},
        {"generic.back", "Zur\u00fcck"}, {"generic.send", "Senden"}, {"generic.email", "E-Mail"},
        {"generic.password", "Passwort"}, {"button.signin", "Anmelden"}, {"button.register", "Registrieren"},
        {"button.connect", "Verbinden"}, {"button.disconnect", "Trennen"}, {"button.tryagain", "Erneut versuchen"},
        {"button.forgotpassword", "Passwort vergessen?"}, {"button.contactsupport", "Support kontaktieren"},
        {"logout.title", "Abmelden"}, {"login.title", "Anmeldung"}, {"register.title", "Registrierung"},
        {"selectlanguage.title", "Sprache w\u00e4hlen"}, {"changelanguage.title", "Sprache \u00e4ndern"},
        {"editprofile.title", "Profil bearbeiten"}, {"nointernet.title", "Keine Internetverbindung"},
        {"generic.servers.free", "Kostenlose Server"}, {"generic.servers.premium", "Premium-Server"},
    };

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern HASH = Pattern.compile("[0-9a-f]{128}");
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final class Account {
        final String email;
        final int uid;
        volatile String hash, status = "ACTIVE", notification = "Y";
        volatile long premium, statusdata;

        Account(String email, String hash, int uid) {
            this.email = email;
            this.hash = hash;
            this.uid = uid;
        }
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** token2 -> {email, token} of every login. */
    private final Map<String, String[]> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> persisted = new ConcurrentHashMap<>();
    private final Map<String, String> orders = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> locales = new LinkedHashMap<>();
    /** local port of each live VPN server -> the label returned by rest/vpn/auth. */
    private final Map<Integer, String> serverPorts = new LinkedHashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String host = System.getProperty("backend.host", "localhost");
    private int port;
    private String serverData;
    private Map<String, Object> payMethods;

    public static void main(String[] args) throws IOException {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8585);
        System.out.println("backend stand-in on port " + stub.port);
    }

    // ---- for tests only: start/stop in-process, and the account changes only tests may make ----

    public static BackendStub start(int port) throws IOException {
        BackendStub stub = new BackendStub();
        HttpServer main = HttpServer.create(new InetSocketAddress(port), 0);
        stub.port = main.getAddress().getPort();
        stub.servers.add(main);
        try {
            stub.init();
            for (int p : stub.serverPorts.keySet()) stub.servers.add(HttpServer.create(new InetSocketAddress(p), 0));
        } catch (IOException e) {
            stub.stop();
            throw e;
        }
        for (HttpServer s : stub.servers) {
            s.createContext("/", stub);
            s.setExecutor(stub.executor);
            s.start();
        }
        return stub;
    }

    public void stop() {
        for (HttpServer s : servers) s.stop(0);
        executor.shutdownNow();
    }

    public void setStatus(String email, String status, long statusdataEpochSeconds) {
        Account a = account(email);
        synchronized (a) {
            a.status = status;
            a.statusdata = statusdataEpochSeconds;
        }
    }

    public void setPremium(String email, long expiryEpochSeconds) {
        account(email).premium = expiryEpochSeconds;
    }

    public String baseUrl() {
        return "http://" + host + ":" + port + "/";
    }

    private Account account(String email) {
        Account a = accounts.get(email.trim().toLowerCase());
        if (a == null) throw new IllegalArgumentException("no account " + email);
        return a;
    }

    // ---- start-up: server list, payment methods, languages ----

    @SuppressWarnings("unchecked")
    private void init() throws IOException {
        Map<String, Object> data = new LinkedHashMap<>();
        for (Object[] s : SERVER_TABLE) {
            int p = port + (int) s[4], fallback = (int) s[7];
            String label = ((String) s[1]).toUpperCase();
            List<Object> fallbacks = new ArrayList<>();
            if (fallback != 0) {
                fallbacks.add(obj("Ip", host, "Host", host, "Port", String.valueOf(port + fallback), "Scheme", "ss"));
                serverPorts.put(port + fallback, label);
            }
            if ((boolean) s[6]) serverPorts.put(p, label);
            boolean free = s[0].equals("SERVERS");
            ((Map<String, Object>) data.computeIfAbsent((String) s[0], k -> new LinkedHashMap<>())).put((String) s[1],
                obj("Ip", host, "Label", label, "Host", host, "Port", String.valueOf(p), "CountryCode", s[2],
                    "Pos", s[5], "Color", free ? "#2E7D32" : "#F9A825", "Scheme", "ss", "Type", free ? "FREE" : "PREM",
                    "Country", s[3], "Fallbacks", json(fallbacks)));
        }
        serverData = json(data);

        payMethods = new LinkedHashMap<>();
        for (Object[] m : PAY_METHODS) {
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, ((Color) m[4]).getRGB());
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            payMethods.put((String) m[0], obj("desc", m[1], "url", m[2],
                "logofile", Base64.getEncoder().encodeToString(png.toByteArray()), "enabled", m[3]));
        }

        Map<String, String> en = new LinkedHashMap<>(), de = new LinkedHashMap<>();
        Path file = Path.of(System.getProperty("backend.locale", "src/main/assets/locale.json"));
        try {
            Map<String, Object> locale = (Map<String, Object>) ((Map<String, Object>) parse(Files.readString(file))).get("locale");
            for (Map.Entry<String, Object> e : locale.entrySet()) {
                Object v = e.getValue();
                en.put(e.getKey(), String.valueOf(v instanceof Map ? ((Map<String, Object>) v).get("content") : v));
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("backend stand-in: no English texts from " + file.toAbsolutePath() + ": " + e);
        }
        Map<String, String> german = new HashMap<>();
        for (String[] g : GERMAN) german.put(g[0], g[1]);
        for (Map.Entry<String, String> e : en.entrySet())
            de.put(e.getKey(), german.getOrDefault(e.getKey(), "DE: " + e.getValue()));
        locales.put("en", en);
        locales.put("de", de);
    }

    // ---- requests ----

    private record Reply(int code, String type, String body) {}

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try (ex) {
            Reply r;
            try {
                String path = ex.getRequestURI().getPath();
                r = route(ex, path.startsWith("/") ? path.substring(1) : path, form(ex));
            } catch (RuntimeException e) {
                r = json(500, obj("Message", "error: " + e));
            }
            byte[] body = r.body().getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", r.type() + "; charset=utf-8");
            ex.sendResponseHeaders(r.code(), body.length);
            ex.getResponseBody().write(body);
        }
    }

    private Reply route(HttpExchange ex, String path, Map<String, String> f) {
        switch (path) {
            case "rest/ping": return new Reply(200, "text/plain", "pong");
            case "rest/config/ss": return login(f);
            case "rest/user/register3": return register(f);
            case "rest/lang2/list": return languages();
            case "rest/lang2/get": return language(f.getOrDefault("lang", ""));
            case "rest/user/forgotpassword": return forgotPassword(f);
            case "rest/misc/persist": return persist(f);
            case "rest/user/profile": return profile(f);
            case "rest/user/profile/notification": return notification(f);
            case "rest/info/products": return products();
            case "rest/vpn/auth": return vpnAuth(f, ex.getLocalAddress().getPort());
            case "terms": return html("Terms of Service", "<p>Terms of service of the backend stand-in.</p>");
            case "privacy": return html("Privacy Policy", "<p>The stand-in keeps accounts in memory only.</p>");
            case "license": return html("License Agreement", "<p>License agreement of the backend stand-in.</p>");
            case "ip": {
                String via = serverPorts.get(ex.getLocalAddress().getPort());
                return html("Your IP address", "<p>" + esc(ex.getRemoteAddress().getAddress().getHostAddress()) + "</p>"
                    + (via == null ? "<p>Not through a VPN server.</p>" : "<p>Through VPN server " + esc(via) + "</p>"));
            }
            default:
        }
        if (path.startsWith("rest/vpn/ping/")) {
            return live(path.substring("rest/vpn/ping/".length())) != null
                ? ok(obj("Message", "pong")) : json(403, obj("Message", "invalid"));
        }
        if (path.startsWith("support/") && persisted.containsKey(path.substring(8))) {
            return html("Support request " + path.substring(8), "<p>We received these details:</p><pre>"
                + esc(persisted.get(path.substring(8))) + "</pre>");
        }
        if (path.startsWith("pay/") && orders.containsKey(path.substring(4))) {
            return html("Payment", "<p>" + esc(orders.get(path.substring(4))) + "</p>"
                + "<p>Payment is not available in this stand-in; the account stays unpaid.</p>");
        }
        for (Object[] m : PAY_METHODS) if (path.equals("rest/" + m[2])) return order(f, m);
        return json(404, obj("Message", "not found: " + path));
    }

    private Reply login(Map<String, String> f) {
        Account a = check(f.containsKey("u") ? f.get("u") : f.get("email"),
            f.containsKey("hpassword") ? f.get("hpassword") : f.get("pass"));
        if (a == null) return ok(obj("errorcode", "1", "error_msg", "Wrong email address or password."));
        long now = System.currentTimeMillis() / 1000;
        synchronized (a) {
            if (a.status.equals("BLOCKED") && a.statusdata <= now) {
                a.status = "ACTIVE";
                a.statusdata = 0;
            }
            if (a.status.equals("BANNED"))
                return ok(obj("errorcode", "2", "error_msg", "This account has been banned.", "status", a.status));
            if (a.status.equals("CLOSED"))
                return ok(obj("errorcode", "3", "error_msg", "This account has been closed.", "status", a.status));
            String token = random(16), token2 = random(16);
            sessions.put(token2, new String[] {a.email, token});
            return ok(obj("errorcode", "0", "status", a.status, "premium", String.valueOf(a.premium),
                "utctime", String.valueOf(now), "statusdata", String.valueOf(a.statusdata), "token", token,
                "token2", token2, "uid", String.valueOf(a.uid), "name", a.email.substring(0, a.email.indexOf('@')),
                "notificationstate", a.notification, "ipcheck_url", baseUrl() + "ip", "data", serverData));
        }
    }

    private Reply register(Map<String, String> f) {
        String email = f.getOrDefault("email", "").trim().toLowerCase(), hash = f.getOrDefault("hpassword", "");
        if (!EMAIL.matcher(email).matches()) return msg(List.of("Please enter a valid email address."));
        if (!HASH.matcher(hash).matches()) return msg(List.of("The password was not sent correctly."));
        synchronized (accounts) {
            if (accounts.containsKey(email)) return msg(List.of("This email address is already registered."));
            accounts.put(email, new Account(email, hash, 1000 + accounts.size()));
        }
        return msg("Your account has been created. You can sign in now.");
    }

    private Reply languages() {
        return ok(obj("languages", List.of(
            obj("self_name", "English", "is_rtl", "0", "iso_code", "en", "name", "English"),
            obj("self_name", "Deutsch", "is_rtl", "0", "iso_code", "de", "name", "German"))));
    }

    private Reply language(String lang) {
        Map<String, String> texts = locales.get(lang);
        if (texts == null) return json(404, obj("Message", "unknown language " + lang));
        String locale = json(texts);
        return ok(obj("locale", new RawJson(locale), "checksum", sha(locale).substring(0, 32)));
    }

    private Reply forgotPassword(Map<String, String> f) {
        String email = f.getOrDefault("email", "").trim().toLowerCase();
        if (!EMAIL.matcher(email).matches()) return msg(List.of("Please enter a valid email address."));
        if (!accounts.containsKey(email)) return msg(List.of("No account is registered with this email address."));
        return msg("Instructions to reset your password have been sent to " + email + ".");
    }

    private Reply persist(Map<String, String> f) {
        String text = f.getOrDefault("data", "");
        Object data;
        try {
            data = parse(text);
        } catch (RuntimeException e) {
            data = null;
        }
        if (!(data instanceof Map)) return msg(List.of("The support request could not be read."));
        String id = random(8);
        persisted.put(id, text);
        return ok(obj("Retcode", "200", "persistid", id));
    }

    private Reply profile(Map<String, String> f) {
        Account a = check(f.get("email"), f.get("hpassword"));
        if (a == null) return msg(List.of("The current password is wrong."));
        String hash = f.getOrDefault("newhpassword", "");
        if (!HASH.matcher(hash).matches()) return msg(List.of("The new password was not sent correctly."));
        a.hash = hash;
        return msg("Your password has been changed.");
    }

    private Reply notification(Map<String, String> f) {
        Account a = check(f.get("email"), f.get("hpassword"));
        if (a == null) return msg(List.of("Wrong email address or password."));
        String state = f.getOrDefault("state", "");
        if (!state.equals("Y") && !state.equals("N")) return msg(List.of("Unknown notification state."));
        a.notification = state;
        return msg("Updated");
    }

    private Reply products() {
        List<Object> list = new ArrayList<>();
        for (String[] p : PRODUCTS) list.add(obj("ID", p[0], "Description", p[1], "TimePeriod", p[2], "Price", p[3]));
        return ok(obj("payment-methods", payMethods, "products", list));
    }

    private Reply order(Map<String, String> f, Object[] method) {
        Account a = check(f.get("email"), f.get("hpassword"));
        if (a == null) return msg(List.of("Wrong email address or password."));
        if (!method[3].equals("true")) return msg(List.of(method[1] + " is not available."));
        for (String[] p : PRODUCTS) {
            if (p[0].equals(f.get("productid"))) {
                String id = random(8);
                orders.put(id, "Order " + id + ": " + p[1] + " (" + p[3] + ") by " + method[1] + " for " + a.email);
                return ok(obj("Message", "Success", "PayAt", baseUrl() + "pay/" + id));
            }
        }
        return msg(List.of("Unknown product."));
    }

    private Reply vpnAuth(Map<String, String> f, int localPort) {
        String[] session = live(f.getOrDefault("token", ""));
        if (session == null || !session[0].equalsIgnoreCase(f.getOrDefault("login", "").trim()))
            return ok(obj("Retcode", "30", "Message", "invalid token"));
        String label = serverPorts.get(localPort);
        if (label == null) return ok(obj("Retcode", "20", "Message", "not connected"));
        return ok(obj("Retcode", "10", "Message", "success", "Port", String.valueOf(localPort),
            "Password", sha(session[1] + ":" + localPort).substring(0, 16), "Data", label));
    }

    /** The session of a token2 whose account may still sign in, else null. */
    private String[] live(String token2) {
        String[] s = sessions.get(token2);
        if (s == null) return null;
        String status = accounts.get(s[0]).status;
        return status.equals("BANNED") || status.equals("CLOSED") ? null : s;
    }

    private Account check(String email, String hash) {
        Account a = email == null ? null : accounts.get(email.trim().toLowerCase());
        return a != null && hash != null && a.hash.equalsIgnoreCase(hash.trim()) ? a : null;
    }

    // ---- helpers ----

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> f = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String all = (query == null ? "" : query) + "&" + new String(ex.getRequestBody().readAllBytes(), UTF_8);
        for (String part : all.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            f.put(URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), UTF_8),
                eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), UTF_8));
        }
        return f;
    }

    private static Reply ok(Object o) {
        return json(200, o);
    }

    private static Reply json(int code, Object o) {
        return new Reply(code, "application/json", json(o));
    }

    /** A Message: a text, or a list of texts for a refusal. */
    private static Reply msg(Object message) {
        return ok(obj("Message", message));
    }

    private static Reply html(String title, String body) {
        return new Reply(200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
            + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String sha(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---- minimal JSON ----

    /** JSON text written as it is. */
    private record RawJson(String text) {}

    private static String json(Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return b.toString();
    }

    private static void write(StringBuilder b, Object o) {
        if (o instanceof Map<?, ?> m) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                b.append(sep);
                write(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (o instanceof List<?> l) {
            b.append('[');
            for (int i = 0; i < l.size(); i++) {
                if (i > 0) b.append(',');
                write(b, l.get(i));
            }
            b.append(']');
        } else if (o instanceof String s) {
            b.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        } else if (o instanceof RawJson r) {
            b.append(r.text());
        } else {
            b.append(o);
        }
    }

    private static Object parse(String s) {
        int[] at = {0};
        Object v = value(s, at);
        skip(s, at);
        if (at[0] != s.length()) throw new IllegalArgumentException("JSON: extra text at " + at[0]);
        return v;
    }

    private static void skip(String s, int[] at) {
        while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0]))) at[0]++;
    }

    private static boolean eat(String s, int[] at, char c) {
        skip(s, at);
        boolean hit = at[0] < s.length() && s.charAt(at[0]) == c;
        if (hit) at[0]++;
        return hit;
    }

    private static void expect(String s, int[] at, char c) {
        if (!eat(s, at, c)) throw new IllegalArgumentException("JSON: '" + c + "' expected at " + at[0]);
    }

    private static Object value(String s, int[] at) {
        skip(s, at);
        if (eat(s, at, '{')) {
            Map<String, Object> m = new LinkedHashMap<>();
            if (eat(s, at, '}')) return m;
            do {
                Object key = value(s, at);
                if (!(key instanceof String)) throw new IllegalArgumentException("JSON: key expected at " + at[0]);
                expect(s, at, ':');
                m.put((String) key, value(s, at));
            } while (eat(s, at, ','));
            expect(s, at, '}');
            return m;
        }
        if (eat(s, at, '[')) {
            List<Object> l = new ArrayList<>();
            if (eat(s, at, ']')) return l;
            do l.add(value(s, at)); while (eat(s, at, ','));
            expect(s, at, ']');
            return l;
        }
        if (eat(s, at, '"')) {
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(at[0]++)) != '"'; ) {
                if (c != '\\') b.append(c);
                else if ((c = s.charAt(at[0]++)) == 'u') b.append((char) Integer.parseInt(s.substring(at[0], at[0] += 4), 16));
                else b.append("bfnrt".indexOf(c) < 0 ? c : "\b\f\n\r\t".charAt("bfnrt".indexOf(c)));
            }
            return b.toString();
        }
        int start = at[0];
        while (at[0] < s.length() && "{}[],:\" \t\r\n".indexOf(s.charAt(at[0])) < 0) at[0]++;
        String word = s.substring(start, at[0]);
        if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
        if (word.equals("null")) return null;
        try {
            return Double.parseDouble(word);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("JSON: value expected at " + start);
        }
    }
}
