/*
 * Stand-in for the scenic site's ticket server and the app's update server, which can't be had
 * here. It speaks the protocols the app sends (see http2.WebServiceImpl, http.WebServiceImpl):
 *  - http2: form field "p" = DES/ECB hex of {AppID, AppSecret, Method, Parameter}; answers
 *    {"errcode","errmsg","data"}. Requests sent with 国密 (SM4 under an SM2-wrapped key whose
 *    private half nobody holds) can't be read and get errcode 10001.
 *  - http (path ending /appinterface.aspx): form field "json" = AES/CBC Base64 of the request.
 *  - update service (/appserives/Services.aspx, /files/version.json, /files/jx_check_new.apk),
 *    on https: the app asks the host updates.example, so https.proxyHost/https.proxyPort send
 *    its CONNECT to tunnelPort(), which leads to an https side of the same handler. Its
 *    certificate for updates.example is made once per run with the JDK's keytool, and
 *    trustingSocketFactory() gives a client that trusts it.
 * It decrypts each request, answers from its own data (/ticketserver/tickets.json) and keeps the
 * state in memory: remaining counts go down on each entry and entries are kept for PadReport.
 * One instance per start(); JDK HttpServer on 127.0.0.1, free port.
 */
package ticketserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketServer {

    // Own copies of the app's keys (util.JingxinDesUtil, util.AESUtil).
    private static final String DES_KEY = "jxck2024";
    private static final String AES_KEY = "jxcheck@aes16key";
    private static final String AES_IV = "jxcheck@aes16_iv";
    private static final String APK_URL = "https://updates.example/files/jx_check_new.apk";
    private static final char[] KEY_PASS = "stand-in".toCharArray();
    private static KeyStore updateKey;

    private final HttpServer server;
    private final HttpsServer tls;
    private final ServerSocket tunnel;
    private final String park;
    private final Map<String, String> terminalIds = new HashMap<>();   // code -> rct_id
    private final Map<String, String> tokens = new HashMap<>();        // rct_id -> current token
    private final Map<String, JSONObject> tickets = new LinkedHashMap<>(); // code -> ticket
    private final Map<String, Integer> remaining = new HashMap<>();    // code -> remaining count
    private final List<Entry> entries = new ArrayList<>();
    private volatile String latestVersion;

    /** One recorded entry: which terminal let how many people in on which product, and when. */
    private record Entry(String terminal, LocalDate date, String product, int people) {
    }

    private TicketServer() throws IOException {
        try (InputStream in = TicketServer.class.getResourceAsStream("/ticketserver/tickets.json")) {
            if (in == null) {
                throw new IOException("/ticketserver/tickets.json not on the class path");
            }
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            park = data.getString("park");
            latestVersion = data.getString("latestVersion");
            JSONArray terminalList = data.getJSONArray("terminals");
            for (int i = 0; i < terminalList.length(); i++) {
                terminalIds.put(terminalList.getJSONObject(i).getString("code"), terminalList.getJSONObject(i).getString("id"));
            }
            JSONArray ticketList = data.getJSONArray("tickets");
            for (int i = 0; i < ticketList.length(); i++) {
                JSONObject t = ticketList.getJSONObject(i);
                tickets.put(t.getString("code"), t);
                remaining.put(t.getString("code"), t.getInt("remaining"));
            }
        } catch (JSONException e) {
            throw new IOException("tickets.json: " + e.getMessage(), e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext(true)));
        tls.createContext("/", this::handle);
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    public static TicketServer start() throws IOException {
        TicketServer s = new TicketServer();
        s.server.start();
        s.tls.start();
        Thread t = new Thread(s::tunnel, "TicketServer-tunnel");
        t.setDaemon(true);
        t.start();
        return s;
    }

    /** Sockets that trust the update host's certificate, for a client of this stand-in. */
    public static SSLSocketFactory trustingSocketFactory() throws IOException {
        return tlsContext(false).getSocketFactory();
    }

    public int tunnelPort() {
        return tunnel.getLocalPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String hostPort() {
        return "127.0.0.1:" + port();
    }

    public String url() {
        return "http://" + hostPort();
    }

    public void stop() {
        server.stop(0);
        tls.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
        }
    }

    // ---- https side of the update host ----

    private static synchronized KeyStore updateKey() throws IOException, GeneralSecurityException {
        if (updateKey == null) {
            Path file = Files.createTempDirectory("updates").resolve("updates.p12");
            file.toFile().deleteOnExit();
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "updates", "-keyalg", "RSA", "-dname", "CN=updates.example",
                    "-ext", "SAN=dns:updates.example", "-validity", "30", "-storetype", "PKCS12",
                    "-keystore", file.toString(), "-storepass", new String(KEY_PASS))
                    .redirectErrorStream(true).start();
            String out = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            try {
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool: " + out);
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(file)) {
                store.load(in, KEY_PASS);
            }
            updateKey = store;
        }
        return updateKey;
    }

    /** The server side holds the update host's key; the client side trusts its certificate. */
    private static SSLContext tlsContext(boolean server) throws IOException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            if (server) {
                KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keys.init(updateKey(), KEY_PASS);
                context.init(keys.getKeyManagers(), null, null);
            } else {
                TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trust.init(updateKey());
                context.init(null, trust.getTrustManagers(), null);
            }
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Answers each CONNECT with 200 and joins the connection to the https side. */
    private void tunnel() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                InputStream in = client.getInputStream();
                for (int endOfLine = 0; endOfLine < 4; ) {    // the CONNECT request ends in CR LF CR LF
                    int b = in.read();
                    if (b < 0) {
                        break;
                    }
                    endOfLine = b == '\r' || b == '\n' ? endOfLine + 1 : 0;
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Socket side = new Socket(InetAddress.getLoopbackAddress(), tls.getAddress().getPort());
                pipe(client, side);
                pipe(side, client);
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        Thread t = new Thread(() -> {
            try (from; to) {
                from.getInputStream().transferTo(to.getOutputStream());
            } catch (IOException ignored) {
            }
        }, "TicketServer-pipe");
        t.setDaemon(true);
        t.start();
    }

    public void setLatestVersion(String version) {
        latestVersion = version;
    }

    /** Remaining count of a ticket, -1 for an unknown code. */
    public synchronized int remaining(String ticketCode) {
        Integer n = remaining.get(ticketCode);
        return n == null ? -1 : n;
    }

    // ---- dispatch ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.equals("/files/jx_check_new.apk")) {
                send(ex, "application/vnd.android.package-archive", apkBytes());
            } else if (path.equals("/files/version.json")) {
                sendJson(ex, versionJson());
            } else if (path.endsWith("/appserives/Services.aspx")) {
                sendJson(ex, versionJson());
            } else if (path.endsWith("/appinterface.aspx")) {
                sendJson(ex, http(form(body)));
            } else {
                String token = ex.getRequestHeaders().getFirst("app-token");
                sendJson(ex, http2(form(body), token == null ? "" : token));
            }
        } catch (JSONException | RuntimeException e) {
            String msg = "请求参数错误：" + e.getMessage();
            send(ex, "application/json;charset=utf-8", ("{\"errcode\":\"10009\",\"errmsg\":"
                    + JSONObject.quote(msg) + ",\"data\":\"\"}").getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void sendJson(HttpExchange ex, JSONObject json) throws IOException {
        send(ex, "application/json;charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A JSON object from key, value, key, value, ... */
    private static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject answer(String code, String msg, Object data) throws JSONException {
        return obj("errcode", code, "errmsg", msg, "data", data);
    }

    /** Answer of the http (AES) interface: errcode and data only. */
    private static JSONObject reply(String code, Object data) throws JSONException {
        return obj("errcode", code, "data", data);
    }

    // ---- http2 (DES) ----

    private JSONObject http2(Map<String, String> form, String token) throws JSONException {
        JSONObject req;
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8), "DES"));
            req = new JSONObject(new String(c.doFinal(hex(form.get("p"))), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return answer("10001", "请求无法解密：国密密钥经SM2封装，服务端无法读取", "");
        }
        String method = req.optString("Method");
        JSONObject p = req.optJSONObject("Parameter");
        if (p == null) {
            p = new JSONObject();
        }
        if (method.equals("CTerminal")) {
            String id = terminalIds.get(p.optString("rct_code"));
            if (id == null) {
                return answer("10002", "终端未授权", "");
            }
            String t = UUID.randomUUID().toString().replace("-", "");
            tokens.put(id, t);
            return answer("00000", "授权成功", obj("rct_id", id, "token", t));
        }
        String id = p.has("rct_id") ? p.optString("rct_id") : p.optString("terminalid");
        if (!tokens.containsKey(id) || (!token.isEmpty() && !token.equals(tokens.get(id)))) {
            return answer("40001", "登录失效", "");
        }
        switch (method) {
            case "CheckTicket":
                return checkTicket(id, p);
            case "InRecord":
                return inRecord(p);
            case "PadCheckTicket":
                return padCheckTicket(id, p);
            case "PadInRecord":
                return padInRecord(id, p);
            case "PadReport":
                return padReport(id, p);
            default:
                return answer("10003", "不支持的方法：" + method, "");
        }
    }

    private JSONObject checkTicket(String id, JSONObject p) throws JSONException {
        String type = p.optString("rct_type");
        JSONObject t = find(type, p.optString("rct_code"));
        String[] no = refusal(t);
        if (no != null) {
            return answer(no[0], no[1], "");
        }
        String code = t.getString("code");
        int count = remaining.get(code);
        if (t.getString("inreturn").equals("0")) {
            enter(t, id, count);
        }
        JSONObject d = obj("intype", type, "ticketname", t.getString("name"), "ticketcode", code,
                "starttime", t.getString("start"), "endtime", t.getString("end"), "incount", String.valueOf(count),
                "inreturn", t.getString("inreturn"), "barcode", p.optString("rct_code"),
                "identity", t.optString("idNumber"), "medium", type.equals("IC") ? "IC" : "QR",
                "productid", t.getString("productid"), "projectid", t.getString("projectid"),
                "terminalid", id, "terminalip", "", "splitType", "0", "splitcode", "", "intwo", "0",
                "transaction", t.getString("transaction"));
        if (t.has("idNumber")) {
            d.put("ext_card_info", obj("idNumber", t.getString("idNumber"), "phone", t.optString("phone"),
                    "fullName", t.optString("fullName")));
        }
        return answer("00000", "有效票", d);
    }

    private JSONObject inRecord(JSONObject p) throws JSONException {
        JSONObject t = tickets.get(p.optString("ticketcode"));
        if (t == null) {
            return answer("20001", "无效票", "");
        }
        int num = Integer.parseInt(p.optString("num"));
        if (num <= 0 || num > remaining.get(t.getString("code"))) {
            return answer("20006", "剩余次数不足", "");
        }
        enter(t, p.optString("terminalid"), num);
        return answer("00000", "入园成功", "");
    }

    private JSONObject padCheckTicket(String id, JSONObject p) throws JSONException {
        JSONObject t = find(p.optString("rct_type"), p.optString("rct_code"));
        String[] no = refusal(t);
        if (no != null) {
            return answer(no[0], no[1], "");
        }
        String inreturn = t.getString("inreturn");
        // A package ticket answers one row per part (each a ticket of its own), any other one row.
        JSONArray parts = t.optJSONArray("parts");
        if (parts == null) {
            parts = new JSONArray().put(t.getString("code"));
        }
        JSONArray result = new JSONArray();
        for (int i = 0; i < parts.length(); i++) {
            JSONObject part = tickets.get(parts.getString(i));
            String code = part.getString("code");
            int before = remaining.get(code);
            if (inreturn.equals("0")) {
                enter(part, id, before);
            }
            // For a ticket consumed at check time the row shows what was consumed.
            result.put(obj("maincode", t.getString("code"), "code", code, "ticketnum", String.valueOf(part.getInt("count")),
                    "count", "1", "sycount", String.valueOf(inreturn.equals("0") ? before : remaining.get(code)),
                    "usecount", String.valueOf(part.getInt("count") - remaining.get(code)),
                    "productname", part.getString("name"), "state", before > 0 ? "1" : "0",
                    "validdate", part.getString("start") + "至" + part.getString("end"), "validtime", "",
                    "productid", part.getString("productid"), "pname", part.getString("pname"),
                    "transaction", part.getString("transaction"), "cardid", part.optString("idNumber"),
                    "splitcode", "", "message", ""));
        }
        return answer("00000", "有效票", obj("inreturn", inreturn, "result", result));
    }

    private JSONObject padInRecord(String id, JSONObject p) throws JSONException {
        JSONArray list = p.getJSONArray("checklist");
        Map<String, Integer> want = new LinkedHashMap<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject row = list.getJSONObject(i);
            String code = row.optString("code");
            if (!tickets.containsKey(code)) {
                return answer("20001", "无效票：" + code, "");
            }
            int n = Integer.parseInt(row.optString("checknum"));
            if (n <= 0) {
                return answer("20006", "剩余次数不足：" + code, "");
            }
            want.merge(code, n, Integer::sum);
            if (want.get(code) > remaining.get(code)) {
                return answer("20006", "剩余次数不足：" + code, "");
            }
        }
        for (Map.Entry<String, Integer> w : want.entrySet()) {
            enter(tickets.get(w.getKey()), id, w.getValue());
        }
        return answer("00000", "核销成功", "");
    }

    private JSONObject padReport(String id, JSONObject p) throws JSONException {
        LocalDate from = LocalDate.parse(p.getString("starttime"));
        LocalDate to = LocalDate.parse(p.getString("endtime"));
        Map<String, int[]> groups = new LinkedHashMap<>();
        int number = 0;
        int people = 0;
        for (Entry e : entries) {
            if (e.terminal().equals(id) && !e.date().isBefore(from) && !e.date().isAfter(to)) {
                int[] g = groups.computeIfAbsent(e.product(), k -> new int[2]);
                g[0]++;
                g[1] += e.people();
                number++;
                people += e.people();
            }
        }
        JSONArray data = new JSONArray();
        for (Map.Entry<String, int[]> g : groups.entrySet()) {
            data.put(obj("number", String.valueOf(g.getValue()[0]), "ticketNum", String.valueOf(g.getValue()[1]),
                    "p_name", g.getKey()));
        }
        return answer("00000", "查询成功", data).put("root", new JSONArray().put(
                obj("totalnumber", String.valueOf(number), "totalticketNum", String.valueOf(people))));
    }

    // ---- http (AES, LoginActivityIDMain) ----

    private JSONObject http(Map<String, String> form) throws JSONException {
        JSONObject req;
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(AES_IV.getBytes(StandardCharsets.UTF_8)));
            byte[] plain = c.doFinal(Base64.getDecoder().decode(form.get("json")));
            req = new JSONObject(new String(plain, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return reply("10001", "请求无法解密");
        }
        JSONObject p = req.optJSONObject("Parameter");
        if (p == null) {
            p = new JSONObject();
        }
        String method = req.optString("Method");
        if (method.equals("CheckTicket")) {
            if (p.optString("CTerminalIP").isEmpty()) {
                return reply("20005", "终端错误");
            }
            JSONObject t = find(p.optString("CType"), p.optString("CCode"));
            String[] no = refusal(t);
            if (no != null) {
                return reply(no[0], no[1]);
            }
            return reply("00000", obj("InType", p.optString("CType"), "TicketName", t.getString("name"),
                    "TicketCode", t.getString("code"), "StartDataTime", t.getString("start"),
                    "EndDataTime", t.getString("end"), "InCount", String.valueOf(remaining.get(t.getString("code")))));
        }
        if (method.equals("InRecord")) {
            String ip = p.optString("InTerminalIP");
            if (ip.isEmpty()) {
                return reply("20005", "终端错误");
            }
            JSONObject t = tickets.get(p.optString("InBarCode"));
            if (t == null) {
                return reply("20001", "无效票");
            }
            int n = Integer.parseInt(p.optString("InCount"));
            if (n <= 0 || n > remaining.get(t.getString("code"))) {
                return reply("20006", "剩余次数不足");
            }
            enter(t, ip, n);
            return reply("00000", "入园成功");
        }
        return reply("10003", "不支持的方法：" + method);
    }

    // ---- tickets ----

    /** TICKET: by ticket code; IC: by bound ID number; PASSPORT: by passport number. */
    private JSONObject find(String type, String code) throws JSONException {
        if (code.isEmpty()) {
            return null;
        }
        for (JSONObject t : tickets.values()) {
            String key = type.equals("IC") ? t.optString("idNumber")
                    : type.equals("PASSPORT") ? t.optString("passport") : t.getString("code");
            if (code.equalsIgnoreCase(key)) {
                return t;
            }
        }
        return null;
    }

    /** {errcode, text} when the ticket can't be used now, else null. */
    private String[] refusal(JSONObject t) throws JSONException {
        if (t == null) {
            return new String[]{"20001", "无效票"};
        }
        if (!park.equals(t.getString("park"))) {
            return new String[]{"20004", "园区错"};
        }
        LocalDate today = LocalDate.now();
        if (today.isBefore(LocalDate.parse(t.getString("start"))) || today.isAfter(LocalDate.parse(t.getString("end")))) {
            return new String[]{"20002", "日期错"};
        }
        if (remaining.get(t.getString("code")) <= 0) {
            return new String[]{"20003", "当日次数已满"};
        }
        return null;
    }

    private void enter(JSONObject t, String terminal, int people) throws JSONException {
        remaining.merge(t.getString("code"), -people, Integer::sum);
        entries.add(new Entry(terminal, LocalDate.now(), t.getString("name"), people));
    }

    // ---- update service ----

    private JSONObject versionJson() throws JSONException {
        return obj("version", latestVersion, "url", APK_URL,
                "AppUpdateInfo", "版本 " + latestVersion + "：修复已知问题，优化检票速度");
    }

    /**
     * The package served for the update is a repeated text line padded to at least 512 bytes, so
     * it cannot be installed, unlike the APK file a real update server returns for this path.
     */
    private byte[] apkBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] line = ("jx_check_new " + latestVersion + " (stand-in package, not a real APK)\n")
                .getBytes(StandardCharsets.UTF_8);
        while (out.size() < 512) {
            out.write(line, 0, line.length);
        }
        return out.toByteArray();
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
