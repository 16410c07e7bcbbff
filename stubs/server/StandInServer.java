// Stand-in for the app's outside servers (one program): account server (/v1/uc/*), clause pages, help page, upload token + upload store, weather, upgrade market, STUN address, log collector, FTP log store, NTP.
// Run: java -Dstubs.root=<repo> -Dstubs.run=<repo>/target/stubs stubs/server/StandInServer.java  (started by stubs/start)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    static Path root, run, data;
    static final String XMPP_DOMAIN = "talk.messaging.example";
    static final String FTP_HOST = "monitor.logs.example";
    static final String FTP_USER = "YOUR_FTP_USER", FTP_PASSWORD = "YOUR_FTP_PASSWORD";
    static final String STUN_SERVERS = "rdp.remote.example:19999";
    static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        root = Paths.get(System.getProperty("stubs.root", ".")).toAbsolutePath().normalize();
        run = Paths.get(System.getProperty("stubs.run", root.resolve("target/stubs").toString())).toAbsolutePath();
        data = root.resolve("stubs/server");
        Files.createDirectories(run);
        Account.load();

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        http.createContext("/", StandInServer::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(run.resolve("tls/server.p12"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", StandInServer::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();

        Ftp.start();
        Ntp.start();
        log("server", "listening: http 80, https 443, ftp 21, ntp udp 123");
    }

    // ---------------------------------------------------------------- logging

    static synchronized void log(String name, String msg) {
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + msg + "\n";
        try {
            Files.write(run.resolve(name + ".log"), line.getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.print(line);
        }
    }

    // ---------------------------------------------------------------- HTTP routing

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        log("http", ex.getRequestMethod() + " " + host + path);
        try {
            if (path.equals("/v1/uc/app/token")) {
                Upload.token(ex);
            } else if (path.equals("/upload") || path.startsWith("/v1/uc/app/upload")) {
                Upload.upload(ex);
            } else if (path.startsWith("/v1/uc/app/file/")) {
                Upload.download(ex, path.substring("/v1/uc/app/file/".length()));
            } else if (path.equals("/v1/uc/stun")) {
                log("rdp", "stun address asked by " + host + " -> " + STUN_SERVERS);
                send(ex, 200, "text/plain;charset=utf-8", STUN_SERVERS.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/data/logcollector.html")) {
                log("rdp", "log collector asked -> ftp host " + FTP_HOST);
                send(ex, 200, "text/html;charset=utf-8", URLEncoder.encode(FTP_HOST, "UTF-8").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/v1/uc/")) {
                Account.handle(ex, path.substring("/v1/uc/".length()));
            } else if (path.equals("/app/clause.html") || path.equals("/app/clause_s.html")) {
                Path page = data.resolve("pages").resolve(path.substring("/app/".length()));
                send(ex, 200, "text/html;charset=utf-8", Files.readAllBytes(page));
            } else if (path.equals("/help/index.html")) {
                send(ex, 200, "text/html;charset=utf-8", Files.readAllBytes(data.resolve("pages").resolve("help.html")));
            } else if (path.startsWith("/data/w/") && path.endsWith(".html")) {
                Weather.handle(ex, path.substring("/data/w/".length(), path.length() - ".html".length()));
            } else if (path.endsWith("/market/v1/caredearUpdate") || path.equals("/market/v1/caredearUpdate")) {
                Market.check(ex);
            } else if (path.startsWith("/market/apk/")) {
                Market.apk(ex, path.substring("/market/apk/".length()));
            } else {
                send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            log("server", "error on " + path + ": " + e);
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static void sendJson(HttpExchange ex, Object json) throws IOException {
        send(ex, 200, "application/json;charset=utf-8", Json.write(json).getBytes(StandardCharsets.UTF_8));
    }

    static byte[] readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    static String scheme(HttpExchange ex) {
        return ex instanceof com.sun.net.httpserver.HttpsExchange ? "https" : "http";
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    static String md5(byte[] b) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(b));
    }

    static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : v.toString();
    }

    // ---------------------------------------------------------------- account server

    static class User {
        int id;
        String mobile = "", email = "", password = "", nickname = "", headimage = "", birthday = "", sex = "";
        String ticket = "";
    }

    static class Account {
        static final List<User> users = new ArrayList<>();
        static final Map<String, String> codes = new HashMap<>();      // purpose|account -> code
        static final Map<String, User> passTokens = new HashMap<>();   // password-reset tokens
        static int nextId = 10001;

        static synchronized void handle(HttpExchange ex, String op) throws Exception {
            String text = new String(readBody(ex), StandardCharsets.UTF_8);
            Map<String, Object> req;
            try {
                req = Json.object(text);
            } catch (Exception e) {
                sendJson(ex, reply(1, "bad request: " + e.getMessage(), null));
                return;
            }
            Map<String, Object> shown = new LinkedHashMap<>(req);
            for (String secret : new String[] {"password", "ticket", "actcode"}) {
                if (shown.containsKey(secret)) shown.put(secret, "***");
            }
            log("account", op + " sysid=" + ex.getRequestHeaders().getFirst("sysid") + " devicetype="
                    + ex.getRequestHeaders().getFirst("devicetype") + " " + Json.write(shown));
            Map<String, Object> rep = answer(op, req);
            log("account", op + " -> code " + rep.get("code") + " " + rep.get("msg"));
            sendJson(ex, rep);
        }

        static Map<String, Object> reply(int code, String msg, Map<String, Object> body) {
            return map("code", code, "msg", msg, "body", body == null ? "{}" : Json.write(body));
        }

        static User byAccount(String account) {
            for (User u : users) {
                if (!account.isEmpty() && (account.equals(u.mobile) || account.equalsIgnoreCase(u.email))) return u;
            }
            return null;
        }

        static User byTicket(String ticket) {
            for (User u : users) {
                if (!ticket.isEmpty() && ticket.equals(u.ticket)) return u;
            }
            return null;
        }

        static void sendCode(String purpose, String account) {
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(purpose + "|" + account, code);
            log("account", (account.contains("@") ? "mail" : "sms") + " to " + account + " (" + purpose
                    + "): verification code " + code);
        }

        static boolean checkCode(String purpose, String account, String code) {
            String want = codes.get(purpose + "|" + account);
            if (want != null && want.equals(code)) {
                codes.remove(purpose + "|" + account);
                return true;
            }
            return false;
        }

        static Map<String, Object> answer(String op, Map<String, Object> req) throws Exception {
            String user = str(req, "user");
            switch (op) {
            case "userRegister": {
                if (user.isEmpty()) return reply(1, "user missing", null);
                if (byAccount(user) != null) return reply(14, "account exists", null);
                sendCode("register", user);
                return reply(0, "code sent", null);
            }
            case "userRegister2": {
                if (byAccount(user) != null) return reply(14, "account exists", null);
                if (!checkCode("register", user, str(req, "actcode"))) return reply(16, "wrong verification code", null);
                User u = new User();
                u.id = nextId++;
                if (user.contains("@")) u.email = user; else u.mobile = user;
                u.password = str(req, "password");
                users.add(u);
                issueTicket(u);
                return reply(0, "registered", map("ticket", u.ticket, "caredearid", u.id));
            }
            case "userLogin": {
                User u = byAccount(user);
                if (u == null) return reply(16, "account not registered", null);
                if (!u.password.equals(str(req, "password"))) return reply(17, "wrong password", null);
                issueTicket(u);
                return reply(0, "ok", map("ticket", u.ticket, "caredearid", u.id));
            }
            case "getForgetActCode": {
                if (byAccount(user) == null) return reply(90, "account not registered", null);
                sendCode("forget", user);
                return reply(0, "code sent", null);
            }
            case "checkForgetActCode": {
                User u = byAccount(user);
                if (u == null) return reply(16, "account not registered", null);
                if (!checkCode("forget", user, str(req, "actcode"))) return reply(16, "wrong verification code", null);
                String token = randomHex(16);
                passTokens.put(token, u);
                return reply(0, "ok", map("ticket", token));
            }
            case "forgetPW": {
                User u = passTokens.remove(str(req, "ticket"));
                if (u == null) return reply(4, "ticket invalid", null);
                u.password = str(req, "password");
                save();
                return reply(0, "password changed", null);
            }
            case "getActCode": {
                User u = byTicket(str(req, "ticket"));
                if (u == null) return reply(4, "ticket invalid", null);
                User other = byAccount(user);
                if (other != null && other != u) return reply(14, "mobile bound to another account", null);
                sendCode("bind" + u.id, user);
                return reply(0, "code sent", null);
            }
            case "updateLoginInfo": {
                User u = byTicket(str(req, "ticket"));
                if (u == null) return reply(4, "ticket invalid", null);
                User other = byAccount(user);
                if (other != null && other != u) return reply(14, "mobile bound to another account", null);
                if (!checkCode("bind" + u.id, user, str(req, "actcode"))) return reply(16, "wrong verification code", null);
                u.mobile = user;
                save();
                xmppAccount(u);
                return reply(0, "ok", null);
            }
            case "queryUserInfo": {
                User u = byTicket(str(req, "ticket"));
                if (u == null) return reply(4, "ticket invalid", null);
                return reply(0, "ok", profile(u));
            }
            case "changeUserAttribute": {
                User u = byTicket(str(req, "ticket"));
                if (u == null) return reply(4, "ticket invalid", null);
                if (req.containsKey("nickname")) u.nickname = str(req, "nickname");
                if (req.containsKey("headimage")) u.headimage = str(req, "headimage");
                if (req.containsKey("birthday")) u.birthday = str(req, "birthday");
                if (req.containsKey("sex")) u.sex = str(req, "sex");
                if (req.containsKey("email")) u.email = str(req, "email");
                save();
                return reply(0, "ok", profile(u));
            }
            default:
                return reply(1, "unknown operation " + op, null);
            }
        }

        static Map<String, Object> profile(User u) {
            return map("caredearid", u.id, "mobile", u.mobile, "email", u.email, "headimage", u.headimage,
                    "birthday", u.birthday, "nickname", u.nickname, "sex", u.sex);
        }

        static void issueTicket(User u) throws Exception {
            u.ticket = randomHex(16);
            save();
            xmppAccount(u);
        }

        // XMPP account: user = mobile number, password = the current ticket
        static void xmppAccount(User u) throws Exception {
            if (u.mobile.isEmpty() || u.ticket.isEmpty()) {
                log("account", "no xmpp account for id " + u.id + " (no mobile bound)");
                return;
            }
            ProcessBuilder pb = new ProcessBuilder("prosodyctl", "--config",
                    root.resolve("stubs/prosody/prosody.cfg.lua").toString(), "register", u.mobile, XMPP_DOMAIN, u.ticket);
            pb.environment().put("STUBS_RUN", run.toString());
            pb.redirectErrorStream(true);
            Process p = pb.start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            int rc = p.waitFor();
            log("account", "xmpp account " + u.mobile + "@" + XMPP_DOMAIN + " set (prosodyctl rc=" + rc + ")"
                    + (out.isEmpty() ? "" : ": " + out));
        }

        static void save() throws IOException {
            List<Object> list = new ArrayList<>();
            for (User u : users) {
                Map<String, Object> m = profile(u);
                m.put("password", u.password);
                m.put("ticket", u.ticket);
                list.add(m);
            }
            Files.write(run.resolve("accounts.json"), Json.write(map("nextId", nextId, "users", list))
                    .getBytes(StandardCharsets.UTF_8));
        }

        @SuppressWarnings("unchecked")
        static void load() throws IOException {
            Path f = run.resolve("accounts.json");
            if (!Files.exists(f)) return;
            Map<String, Object> state = Json.object(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
            nextId = ((Number) state.get("nextId")).intValue();
            for (Object o : (List<Object>) state.get("users")) {
                Map<String, Object> m = (Map<String, Object>) o;
                User u = new User();
                u.id = ((Number) m.get("caredearid")).intValue();
                u.mobile = str(m, "mobile");
                u.email = str(m, "email");
                u.password = str(m, "password");
                u.ticket = str(m, "ticket");
                u.nickname = str(m, "nickname");
                u.headimage = str(m, "headimage");
                u.birthday = str(m, "birthday");
                u.sex = str(m, "sex");
                users.add(u);
            }
        }
    }

    // ---------------------------------------------------------------- upload token + upload store

    static class Upload {
        static final Map<String, String> tokens = new HashMap<>();   // token -> key
        static int next = 1;

        static synchronized void token(HttpExchange ex) throws Exception {
            Map<String, Object> req = Json.object(new String(readBody(ex), StandardCharsets.UTF_8));
            String appname = str(req, "appname");
            User u = Account.byTicket(str(req, "ticket"));
            log("upload", "token asked: appname=" + appname + " sessionid=" + str(req, "sessionid") + " user="
                    + (u == null ? "?" : u.id));
            if (u == null) {
                sendJson(ex, map("code", 4, "msg", "ticket invalid", "body", "{}"));
                return;
            }
            if (appname.isEmpty()) {
                sendJson(ex, map("code", 1, "msg", "appname missing", "body", "{}"));
                return;
            }
            String key = u.id + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "_" + (next++);
            String base = scheme(ex) + "://" + ex.getRequestHeaders().getFirst("Host");
            String policy = Json.write(map("scope", appname + ":" + key,
                    "deadline", System.currentTimeMillis() / 1000 + 3600, "uploadurl", base + "/v1/uc/app/upload"));
            String token = randomHex(10) + ":" + randomHex(10) + ":"
                    + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
            tokens.put(token, key);
            String downloadUrl = base + "/v1/uc/app/file/" + key;
            log("upload", "token issued for key " + key);
            sendJson(ex, map("code", 0, "msg", "ok", "body",
                    Json.write(map("token", token, "key", key, "downloadurl", downloadUrl))));
        }

        static void upload(HttpExchange ex) throws Exception {
            byte[] body = readBody(ex);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String token, key, fileType = "application/octet-stream";
            byte[] file;
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                // form upload: fields token, key, file
                Map<String, byte[]> parts = new HashMap<>();
                Map<String, String> types = new HashMap<>();
                Multipart.parse(body, type, parts, types);
                token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
                key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : "";
                file = parts.get("file");
                if (types.get("file") != null) fileType = types.get("file");
            } else {
                // raw upload: PUT/POST /v1/uc/app/upload/<key>, header Authorization: UpToken <token>
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                token = auth == null ? "" : auth.replaceFirst("^UpToken\\s+", "");
                String path = ex.getRequestURI().getPath();
                key = path.startsWith("/v1/uc/app/upload/") ? path.substring("/v1/uc/app/upload/".length()) : "";
                file = body;
                if (type != null) fileType = type;
            }
            String want;
            synchronized (Upload.class) {
                want = tokens.get(token);
            }
            if (want == null || !want.equals(key)) {
                log("upload", "upload refused: token does not match key " + key);
                send(ex, 401, "application/json", Json.write(map("error", "invalid token")).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (file == null) {
                send(ex, 400, "application/json", Json.write(map("error", "file missing")).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (fileType.equals("application/octet-stream")) {
                String guessed = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(file));
                if (guessed != null) fileType = guessed;
            }
            Path dir = run.resolve("uploads");
            Files.createDirectories(dir);
            Files.write(dir.resolve(key), file);
            Files.write(dir.resolve(key + ".type"), fileType.getBytes(StandardCharsets.UTF_8));
            String hash = md5(file);
            log("upload", "stored " + key + " (" + file.length + " bytes, " + fileType + ", md5 " + hash + ")");
            sendJson(ex, map("hash", hash, "key", key));
        }

        static void download(HttpExchange ex, String key) throws Exception {
            Path f = run.resolve("uploads").resolve(Paths.get(key).getFileName().toString());
            if (key.isEmpty() || !Files.exists(f)) {
                send(ex, 404, "text/plain", ("no such file " + key).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Path t = run.resolve("uploads").resolve(f.getFileName() + ".type");
            String type = Files.exists(t) ? new String(Files.readAllBytes(t), StandardCharsets.UTF_8) : "application/octet-stream";
            log("upload", "download " + key);
            send(ex, 200, type, Files.readAllBytes(f));
        }
    }

    static class Multipart {
        static void parse(byte[] body, String contentType, Map<String, byte[]> parts, Map<String, String> types) {
            String boundary = contentType.replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2; // CRLF
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd < 0) break;
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int next = indexOf(body, delim, headerEnd + 4);
                if (next < 0) break;
                int end = next - 2; // CRLF before the delimiter
                java.util.regex.Matcher nm = java.util.regex.Pattern.compile("(?i)[\\s;]name=\"([^\"]*)\"").matcher(headers);
                String name = nm.find() ? nm.group(1) : "";
                parts.put(name, Arrays.copyOfRange(body, headerEnd + 4, Math.max(end, headerEnd + 4)));
                for (String h : headers.split("\r\n")) {
                    if (h.toLowerCase().startsWith("content-type:")) types.put(name, h.substring(13).trim());
                }
                pos = next;
            }
        }

        static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }

    // ---------------------------------------------------------------- weather

    static class Weather {
        // data file stubs/server/weather/<cityId>.properties: today's observation and five forecast days
        static void handle(HttpExchange ex, String cityId) throws Exception {
            Path f = data.resolve("weather").resolve(cityId + ".properties");
            if (!cityId.matches("[0-9A-Za-z]+") || !Files.exists(f)) {
                log("weather", "unknown city " + cityId + " -> 404");
                send(ex, 404, "text/html;charset=utf-8", ("no weather for city " + cityId).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Properties p = new Properties();
            try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
                p.load(r);
            }
            Date now = new Date();
            Map<String, Object> ob = map("r1", p.getProperty("temp"), "r2", p.getProperty("humidity"),
                    "r3", p.getProperty("windDir"), "r4", p.getProperty("windSpeed"),
                    "r5", new SimpleDateFormat("HH:mm").format(now));
            Map<String, Object> aq = map("b1", p.getProperty("aqi"), "b3", p.getProperty("no2"),
                    "b5", p.getProperty("pm10"), "b6", p.getProperty("pm25"), "b7", p.getProperty("so2"));
            Map<String, Object> fc = new LinkedHashMap<>();
            Calendar day = Calendar.getInstance();
            for (int i = 1; i <= 5; i++) {
                // day<i> = dayCode,nightCode,high,low,windDir,windLevel
                String[] d = p.getProperty("day" + i).split(",");
                fc.put("a" + i, map("d1", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), "d2", d[0],
                        "d3", d[2], "d4", d[4], "d5", d[5], "d6", d[1], "d7", d[3]));
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            log("weather", "city " + cityId + " (" + p.getProperty("city") + ")");
            send(ex, 200, "text/html;charset=utf-8",
                    Json.write(map("ob", ob, "aq", aq, "fc", fc)).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- upgrade market

    static class Market {
        static final Map<String, Map<String, Object>> apks = new HashMap<>();  // file name -> size/md5/path

        // catalogue stubs/server/market/catalogue.tsv: pkg curver vername minver istest appname title desp
        static List<String[]> catalogue() throws IOException {
            List<String[]> list = new ArrayList<>();
            for (String line : Files.readAllLines(data.resolve("market/catalogue.tsv"), StandardCharsets.UTF_8)) {
                if (line.startsWith("#") || line.trim().isEmpty()) continue;
                list.add(line.split("\t"));
            }
            return list;
        }

        // the package file served for a catalogue entry (a stubs/server/market/<pkg>-<curver>.apk if present, else built once)
        static synchronized Path apkFile(String[] c) throws Exception {
            String name = c[0] + "-" + c[1] + ".apk";
            Path given = data.resolve("market").resolve(name);
            if (Files.exists(given)) return given;
            Path f = run.resolve("market").resolve(name);
            if (!Files.exists(f)) {
                Files.createDirectories(f.getParent());
                try (ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(f))) {
                    z.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
                    z.write("Manifest-Version: 1.0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                    z.putNextEntry(new ZipEntry("assets/version.txt"));
                    z.write(("package=" + c[0] + "\nversionCode=" + c[1] + "\nversionName=" + c[2] + "\n")
                            .getBytes(StandardCharsets.UTF_8));
                }
            }
            return f;
        }

        @SuppressWarnings("unchecked")
        static void check(HttpExchange ex) throws Exception {
            String text = new String(readBody(ex), StandardCharsets.UTF_8);
            Map<String, Object> req;
            try {
                req = Json.object(text);
            } catch (Exception e) {
                sendJson(ex, map("code", 1, "msg", "bad request"));
                return;
            }
            log("market", "check brand=" + URLDecoder.decode(str(req, "brand"), "UTF-8") + " model="
                    + URLDecoder.decode(str(req, "model"), "UTF-8") + " sdk=" + str(req, "sdk") + " appinfos="
                    + Json.write(req.get("appinfos")));
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            List<Object> out = new ArrayList<>();
            Object infos = req.get("appinfos");
            if (infos instanceof List) {
                for (Object o : (List<Object>) infos) {
                    Map<String, Object> app = (Map<String, Object>) o;
                    String pkg = str(app, "pkg");
                    long client = app.get("clientVerCode") instanceof Number
                            ? ((Number) app.get("clientVerCode")).longValue() : 0;
                    for (String[] c : catalogue()) {
                        if (!c[0].equals(pkg) || Long.parseLong(c[1]) <= client) continue;
                        Path f = apkFile(c);
                        byte[] bytes = Files.readAllBytes(f);
                        String file = f.getFileName().toString();
                        synchronized (apks) {
                            apks.put(file, map("path", f.toString()));
                        }
                        out.add(map("istest", Integer.parseInt(c[4]), "pkg", c[0], "minver", Integer.parseInt(c[3]),
                                "curver", Integer.parseInt(c[1]), "vername", c[2], "desp", c[7],
                                "rlstime", String.valueOf(Files.getLastModifiedTime(f).toMillis()), "icon", "",
                                "pic", "", "title", c[6], "appname", c[5],
                                "downloadurl", base + "/market/apk/" + file, "appsize", (long) bytes.length,
                                "md5", md5(bytes), "diffdownloadurl", "", "patchsize", 0, "patchmd5", "", "oldmd5", ""));
                        log("market", pkg + " " + client + " -> " + c[1] + " (" + c[2] + ")");
                    }
                }
            }
            sendJson(ex, map("code", 0, "msg", out.isEmpty() ? "no new version" : "ok", "body", map("appinfos", out)));
        }

        static void apk(HttpExchange ex, String file) throws Exception {
            Map<String, Object> known;
            synchronized (apks) {
                known = apks.get(file);
            }
            if (known == null) {
                for (String[] c : catalogue()) {
                    if ((c[0] + "-" + c[1] + ".apk").equals(file)) known = map("path", apkFile(c).toString());
                }
            }
            if (known == null) {
                send(ex, 404, "text/plain", ("no such package file " + file).getBytes(StandardCharsets.UTF_8));
                return;
            }
            log("market", "download " + file);
            send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(Paths.get((String) known.get("path"))));
        }
    }

    // ---------------------------------------------------------------- FTP (log upload store)

    static class Ftp {
        static void start() throws IOException {
            ServerSocket ss = new ServerSocket(21, 50, InetAddress.getByName("127.0.0.1"));
            Thread t = new Thread(() -> {
                while (true) {
                    try {
                        Socket s = ss.accept();
                        new Thread(() -> session(s)).start();
                    } catch (IOException e) {
                        log("ftp", "accept failed: " + e);
                    }
                }
            }, "ftp");
            t.start();
        }

        static void session(Socket s) {
            String user = null;
            boolean loggedIn = false;
            ServerSocket pasv = null;
            try (Socket c = s;
                 BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
                 Writer out = new OutputStreamWriter(c.getOutputStream(), StandardCharsets.ISO_8859_1)) {
                reply(out, "220 log store ready");
                String line;
                while ((line = in.readLine()) != null) {
                    String cmd = line.split(" ", 2)[0].toUpperCase();
                    String arg = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
                    log("ftp", "< " + (cmd.equals("PASS") ? "PASS ***" : line));
                    switch (cmd) {
                    case "USER": user = arg; reply(out, "331 password please"); break;
                    case "PASS":
                        loggedIn = FTP_USER.equals(user) && FTP_PASSWORD.equals(arg);
                        reply(out, loggedIn ? "230 logged in" : "530 login incorrect");
                        break;
                    case "SYST": reply(out, "215 UNIX Type: L8"); break;
                    case "FEAT": reply(out, "211-Features:\r\n UTF8\r\n PASV\r\n211 End"); break;
                    case "OPTS": reply(out, "200 ok"); break;
                    case "NOOP": reply(out, "200 ok"); break;
                    case "PWD": reply(out, "257 \"/\""); break;
                    case "CWD": reply(out, loggedIn ? "250 ok" : "530 not logged in"); break;
                    case "TYPE": reply(out, "200 type set to " + arg); break;
                    case "MODE": case "STRU": reply(out, "200 ok"); break;
                    case "PASV": {
                        if (pasv != null) pasv.close();
                        pasv = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
                        int p = pasv.getLocalPort();
                        reply(out, "227 Entering Passive Mode (127,0,0,1," + (p >> 8) + "," + (p & 255) + ")");
                        break;
                    }
                    case "EPSV": {
                        if (pasv != null) pasv.close();
                        pasv = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
                        reply(out, "229 Entering Extended Passive Mode (|||" + pasv.getLocalPort() + "|)");
                        break;
                    }
                    case "STOR": {
                        if (!loggedIn) { reply(out, "530 not logged in"); break; }
                        if (pasv == null) { reply(out, "425 use PASV first"); break; }
                        String name = Paths.get(arg.replace('\\', '/')).getFileName().toString();
                        reply(out, "150 opening data connection for " + name);
                        Path dir = run.resolve("ftp");
                        Files.createDirectories(dir);
                        long n;
                        try (Socket d = pasv.accept(); InputStream din = d.getInputStream()) {
                            n = Files.copy(din, dir.resolve(name), StandardCopyOption.REPLACE_EXISTING);
                        }
                        pasv.close();
                        pasv = null;
                        log("ftp", "stored " + name + " (" + n + " bytes) from " + user);
                        reply(out, "226 transfer complete");
                        break;
                    }
                    case "QUIT": reply(out, "221 bye"); return;
                    default: reply(out, "502 command not implemented");
                    }
                }
            } catch (IOException e) {
                log("ftp", "session ended: " + e);
            } finally {
                try {
                    if (pasv != null) pasv.close();
                } catch (IOException ignored) {
                }
            }
        }

        static void reply(Writer out, String text) throws IOException {
            out.write(text + "\r\n");
            out.flush();
            log("ftp", "> " + text.replace("\r\n", " | "));
        }
    }

    // ---------------------------------------------------------------- NTP (the reachability check)

    static class Ntp {
        static final long OFFSET_1900 = 2208988800L;

        static void start() throws IOException {
            DatagramSocket sock = new DatagramSocket(new InetSocketAddress("127.0.0.1", 123));
            Thread t = new Thread(() -> {
                byte[] buf = new byte[512];
                while (true) {
                    try {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        sock.receive(p);
                        long received = System.currentTimeMillis();
                        if (p.getLength() < 48) continue;
                        byte[] r = new byte[48];
                        int version = (buf[0] >> 3) & 7;
                        r[0] = (byte) ((version << 3) | 4);   // no leap warning, server mode
                        r[1] = 2;                             // stratum
                        r[2] = buf[2];                        // poll
                        r[3] = (byte) -20;                    // precision
                        System.arraycopy("LOCL".getBytes(StandardCharsets.US_ASCII), 0, r, 12, 4);
                        stamp(r, 16, received);
                        System.arraycopy(buf, 40, r, 24, 8); // originate = client's transmit
                        stamp(r, 32, received);
                        stamp(r, 40, System.currentTimeMillis());
                        sock.send(new DatagramPacket(r, 48, p.getAddress(), p.getPort()));
                        log("ntp", "time to " + p.getAddress().getHostAddress() + ":" + p.getPort());
                    } catch (IOException e) {
                        log("ntp", "error: " + e);
                    }
                }
            }, "ntp");
            t.start();
        }

        static void stamp(byte[] b, int off, long millis) {
            long secs = millis / 1000 + OFFSET_1900;
            long frac = (millis % 1000) * 0x100000000L / 1000;
            for (int i = 0; i < 4; i++) {
                b[off + i] = (byte) (secs >> (24 - 8 * i));
                b[off + 4 + i] = (byte) (frac >> (24 - 8 * i));
            }
        }
    }

    // ---------------------------------------------------------------- minimal JSON

    static class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> object(String text) {
            Json j = new Json(text.trim());
            Object v = j.value();
            if (!(v instanceof Map)) throw new IllegalArgumentException("not a JSON object");
            return (Map<String, Object>) v;
        }

        void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                    if (s.charAt(i) == ',') { i++; continue; }
                    expect('}');
                    return m;
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') { i++; return l; }
                while (true) {
                    l.add(value());
                    ws();
                    if (s.charAt(i) == ',') { i++; continue; }
                    expect(']');
                    return l;
                }
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String num = s.substring(start, i);
            if (num.isEmpty()) throw new IllegalArgumentException("bad JSON at " + start);
            if (num.contains(".") || num.contains("e") || num.contains("E")) return Double.parseDouble(num);
            return Long.parseLong(num);
        }

        void expect(char c) {
            if (s.charAt(i) != c) throw new IllegalArgumentException("expected " + c + " at " + i);
            i++;
        }

        String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: sb.append(e);
                    }
                } else {
                    sb.append(c);
                }
            }
        }

        @SuppressWarnings("unchecked")
        static String write(Object v) {
            if (v == null) return "null";
            if (v instanceof Number || v instanceof Boolean) return v.toString();
            if (v instanceof Map) {
                StringBuilder sb = new StringBuilder("{");
                for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                    if (sb.length() > 1) sb.append(',');
                    sb.append(write(e.getKey())).append(':').append(write(e.getValue()));
                }
                return sb.append('}').toString();
            }
            if (v instanceof List) {
                StringBuilder sb = new StringBuilder("[");
                for (Object o : (List<Object>) v) {
                    if (sb.length() > 1) sb.append(',');
                    sb.append(write(o));
                }
                return sb.append(']').toString();
            }
            String str = v.toString();
            StringBuilder sb = new StringBuilder("\"");
            for (char c : str.toCharArray()) {
                switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c)); else sb.append(c);
                }
            }
            return sb.append('"').toString();
        }
    }
}
