// Stand-in for the SDK's account and payment server; it is NOT the real server.
// It keeps everything in memory only: accounts (name, password, userId, bound phone),
// sessions, pending verification codes, phones verified per purpose, and orders.
// Verification codes are printed to this server's console instead of being sent by SMS.
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SdkServer {

    static final class Account {
        final String name;
        final int userId;
        String password;
        String phone;

        Account(String name, String password, int userId) {
            this.name = name;
            this.password = password;
            this.userId = userId;
        }
    }

    record Order(String orderNo, String payWay, String amount, String productId, String account, String state) {}

    record Reply(int errorCode, String msg, Map<String, Object> data) {}

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();      // sessionId -> account name
    private final Map<String, String> pendingCodes = new HashMap<>();  // purpose:phone -> code
    private final Map<String, String> lastCodes = new HashMap<>();     // phone -> last code sent
    private final Set<String> verified = new HashSet<>();              // purpose:phone
    private final Map<String, Order> orders = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 10001;
    private int orderCounter = 0;
    private HttpServer server;
    private ExecutorService executor;
    private int port;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18088;
        start(port);
        System.out.println("SDK server stand-in on http://127.0.0.1:" + port + "/");
        Thread.currentThread().join();
    }

    public static SdkServer start(int port) throws IOException {
        SdkServer s = new SdkServer();
        s.port = port;
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sdk-server");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            if (method.equals("mycard/trade")) {
                System.out.println("mycard/trade -> page");
                send(ex, "text/html; charset=utf-8", tradePage(p.getOrDefault("orderNo", "")));
                return;
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "127.0.0.1:" + port : host) + "/";
            Reply r;
            try {
                r = dispatch(method, p, base);
            } catch (RuntimeException e) {
                r = err("server error: " + e);
            }
            System.out.println(method + " -> errorCode " + r.errorCode() + " " + r.msg());
            Map<String, Object> out = map("errorCode", r.errorCode(), "msg", r.msg(), "data", r.data());
            send(ex, "application/json; charset=utf-8", json(out));
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // ---- methods ----

    private synchronized Reply dispatch(String method, Map<String, String> p, String base) {
        String account = p.getOrDefault("account", "");
        String password = p.getOrDefault("password", "");
        String code = p.getOrDefault("code", "");
        String session = sessions.get(p.getOrDefault("sessionId", ""));
        switch (method) {
            case "register": {
                if (account.isEmpty() || password.isEmpty()) return err("account and password are required");
                if (accounts.containsKey(account)) return err("account already exists");
                return ok(withSession(create(account, password), false));
            }
            case "login": {
                Account a = accounts.get(account);
                if ("2".equals(p.get("type"))) {
                    if (account.isEmpty()) return err("token is required");
                    if (a == null) a = create(account, password);
                } else if (a == null || !a.password.equals(password)) {
                    return err("wrong account or password");
                }
                return ok(withSession(a, a.phone != null));
            }
            case "getFastRegister": {
                String name;
                do name = "ix" + digits(6); while (accounts.containsKey(name));
                return ok(map("account", name));
            }
            case "mobileRegister": {
                if (account.isEmpty()) return err("phone is required");
                if (ownerOf(account) != null || accounts.containsKey(account)) return err("phone already registered");
                sendCode("register", account);
                return ok(map());
            }
            case "mobileCheckActiveNum":
                return checkCode("register", account, code);
            case "mobileRegist": {
                if (!verified.contains("register:" + account)) return err("phone not verified");
                if (password.isEmpty()) return err("password is required");
                if (accounts.containsKey(account) || ownerOf(account) != null) return err("phone already registered");
                verified.remove("register:" + account);
                Account a = create(account, password);
                a.phone = account;
                return ok(withSession(a, true));
            }
            case "getPhone": {
                Account a = accounts.get(account);
                if (a == null || a.phone == null) return err("no phone bound");
                return ok(map("phone", a.phone));
            }
            case "pwdSendActiveNum": {
                if (ownerOf(account) == null) return err("phone not bound to any account");
                sendCode("pwd", account);
                return ok(map());
            }
            case "pwdCheckActiveNum":
                return checkCode("pwd", account, code);
            case "findPassword": {
                String phone = p.getOrDefault("phone", "");
                Account a = ownerOf(phone);
                if (a == null) return err("phone not bound to any account");
                if (password.isEmpty()) return err("password is required");
                if (!verified.remove("pwd:" + phone) && !a.name.equals(session)) return err("phone not verified");
                a.password = password;
                return ok(map("account", a.name));
            }
            case "bindMobile": {
                if (session == null) return err("not logged in");
                if (account.isEmpty()) return err("phone is required");
                Account owner = ownerOf(account);
                if (owner != null && !owner.name.equals(session)) return err("phone bound to another account");
                sendCode("bind", account);
                return ok(map());
            }
            case "bindActiveNum": {
                if (session == null) return err("not logged in");
                Account owner = ownerOf(account);
                if (owner != null && !owner.name.equals(session)) return err("phone bound to another account");
                if (code.isEmpty() || !code.equals(pendingCodes.get("bind:" + account))) return err("wrong code");
                pendingCodes.remove("bind:" + account);
                accounts.get(session).phone = account;
                return ok(map("account", session, "phone", account));
            }
            case "logout": {
                String sid = p.getOrDefault("sessionId", "");
                if (session == null || !session.equals(account)) return err("no such session for this account");
                sessions.remove(sid);
                return ok(map());
            }
            case "pay":
                return pay(p, session, base);
            case "googlePayCheck":
                return err("unpaid: purchase not verified");
            case "doku/requestVaCode":
                return doku(p.get("data"));
            default:
                return err("unknown method");
        }
    }

    private Account create(String name, String password) {
        Account a = new Account(name, password, nextUserId++);
        accounts.put(name, a);
        return a;
    }

    private Map<String, Object> withSession(Account a, boolean withPhone) {
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, a.name);
        Map<String, Object> d = map("account", a.name, "userId", a.userId, "sessionId", sid);
        if (withPhone && a.phone != null) d.put("phone", a.phone);
        return d;
    }

    private Account ownerOf(String phone) {
        for (Account a : accounts.values()) if (phone.equals(a.phone)) return a;
        return null;
    }

    private void sendCode(String purpose, String phone) {
        String code = digits(6);
        pendingCodes.put(purpose + ":" + phone, code);
        lastCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": your code is " + code + " (" + purpose + ")");
    }

    private Reply checkCode(String purpose, String phone, String code) {
        String key = purpose + ":" + phone;
        if (code.isEmpty() || !code.equals(pendingCodes.get(key))) return err("wrong code");
        pendingCodes.remove(key);
        verified.add(key);
        return ok(map());
    }

    private Reply pay(Map<String, String> p, String session, String base) {
        String payWay = p.getOrDefault("payWay", ""), amount = p.getOrDefault("amount", "");
        double value;
        try {
            value = Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            value = 0;
        }
        if (payWay.isEmpty()) return err("payWay is required");
        if (!(value > 0) || Double.isInfinite(value)) return err("amount must be a positive number");
        String orderNo = "SO" + System.currentTimeMillis() + (++orderCounter);
        orders.put(orderNo, new Order(orderNo, payWay, amount, p.getOrDefault("productId", ""), session, "unpaid"));
        Map<String, Object> d = map("orderNo", orderNo, "payWay", payWay);
        if (payWay.equals("99")) {
            d.put("orderInfo", "");
        } else if (payWay.matches("100[123]")) {
            d.put("orderInfo", orderNo);
            d.put("mycardServiceId", "MC" + payWay);
            d.put("mycardPublicKey", "");
            d.put("mycardTradeUrl", base + "mycard/trade?orderNo=" + orderNo);
        } else {
            d.put("orderInfo", page("Order " + orderNo, "Unpaid order " + orderNo, "Bayar",
                    "Order " + orderNo + ": amount " + amount + ", pay way " + payWay + ".",
                    "This stand-in server takes no payment."));
        }
        return ok(d);
    }

    private synchronized String tradePage(String orderNo) {
        Order o = orders.get(orderNo);
        String fail = "MyCard order " + orderNo + " unpaid";
        if (o == null) return page("Unknown order", fail, "Back", "There is no order " + orderNo + ".");
        return page("MyCard order " + orderNo, fail, "Bayar", "MyCard order " + orderNo + ": amount "
                + o.amount() + ", product " + o.productId() + ", state " + o.state() + ".",
                "This stand-in server takes no payment.");
    }

    private static String page(String title, String failMsg, String link, String... paragraphs) {
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + html(title)
                + "</title></head><body>");
        for (String text : paragraphs) sb.append("<p>").append(html(text)).append("</p>");
        String href = "http://fail?msg=" + URLEncoder.encode(failMsg, StandardCharsets.UTF_8).replace("+", "%20");
        sb.append("<p><a href=\"").append(href).append("\">").append(link).append("</a></p>");
        return sb.append("</body></html>").toString();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Reply doku(String text) {
        Map<String, String> req = text == null ? null : parseObject(text);
        if (req == null) return err("data is not a JSON object");
        for (String f : new String[] {"req_device_id", "res_name", "res_data_mobile_phone", "res_data_email",
                "res_data_address", "req_transaction_id", "res_words"}) {
            String v = req.get(f);
            if (v == null || v.isEmpty()) {
                return ok(map("res_response_code", "5511", "res_response_msg", "missing " + f));
            }
        }
        String tx = req.get("req_transaction_id");
        long n = Math.floorMod(tx.hashCode() * 1_000_003L + req.get("res_words").hashCode(), 1_000_000_000_000L);
        return ok(map("res_response_code", "0000", "res_pay_code", "8856" + String.format("%012d", n),
                "res_transaction_id", tx));
    }

    // ---- helpers ----

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    private static Reply ok(Map<String, Object> data) {
        return new Reply(0, "ok", data);
    }

    private static Reply err(String msg) {
        return new Reply(1, msg, map());
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    static String json(Object v) {
        if (v instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (v instanceof Number || v instanceof Boolean) return String.valueOf(v);
        StringBuilder sb = new StringBuilder("\"");
        for (char c : String.valueOf(v).toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    // Reads a flat JSON object (string, number, true/false/null values) into strings; null if it is not one.
    static Map<String, String> parseObject(String s) {
        Map<String, String> m = new HashMap<>();
        int[] i = {skip(s, 0)};
        if (i[0] >= s.length() || s.charAt(i[0]++) != '{') return null;
        i[0] = skip(s, i[0]);
        if (i[0] < s.length() && s.charAt(i[0]) == '}') return skip(s, i[0] + 1) == s.length() ? m : null;
        while (true) {
            String key = readString(s, i);
            i[0] = skip(s, i[0]);
            if (key == null || i[0] >= s.length() || s.charAt(i[0]++) != ':') return null;
            i[0] = skip(s, i[0]);
            String value;
            if (i[0] < s.length() && s.charAt(i[0]) == '"') {
                value = readString(s, i);
                if (value == null) return null;
            } else {
                int start = i[0];
                while (i[0] < s.length() && ",} \t\r\n".indexOf(s.charAt(i[0])) < 0) i[0]++;
                String raw = s.substring(start, i[0]);
                if (!raw.matches("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?|true|false|null")) return null;
                value = raw.equals("null") ? null : raw;
            }
            if (value != null) m.put(key, value);
            i[0] = skip(s, i[0]);
            if (i[0] >= s.length()) return null;
            char c = s.charAt(i[0]++);
            if (c == '}') return skip(s, i[0]) == s.length() ? m : null;
            if (c != ',') return null;
            i[0] = skip(s, i[0]);
        }
    }

    private static int skip(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return i;
    }

    private static String readString(String s, int[] i) {
        if (i[0] >= s.length() || s.charAt(i[0]) != '"') return null;
        StringBuilder sb = new StringBuilder();
        for (int j = i[0] + 1; j < s.length(); j++) {
            char c = s.charAt(j);
            if (c == '"') {
                i[0] = j + 1;
                return sb.toString();
            }
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            if (++j >= s.length()) return null;
            char e = s.charAt(j);
            int k = "bfnrt".indexOf(e);
            if (k >= 0) {
                sb.append("\b\f\n\r\t".charAt(k));
            } else if (e != 'u') {
                sb.append(e);
            } else if (j + 4 < s.length() && s.substring(j + 1, j + 5).matches("[0-9a-fA-F]{4}")) {
                sb.append((char) Integer.parseInt(s.substring(j + 1, j + 5), 16));
                j += 4;
            } else {
                return null;
            }
        }
        return null;
    }
}
