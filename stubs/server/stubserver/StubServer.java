// Stand-in for the app's backend servers (API, device and IoT servers), for the tests and the
// README's start command. State is kept in memory; the catalogue comes from catalog.json beside
// this directory (stubs/server/catalog.json, relative to the working directory).
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {
    static final String CATALOG = "stubs/server/catalog.json";
    static final Path KEYSTORE = Path.of("target", "stub-server.p12");
    static final Path TRUSTSTORE = Path.of("target", "stub-server-trust.p12");
    static final String PASS = "stubserver";
    static final String JSON = "application/json; charset=utf-8";
    static final String TEXT = "text/plain; charset=utf-8";
    static final String BINARY = "application/octet-stream";
    static final String API = "https://api.example";
    static final String DEVICE = "http://www.device-server.example";
    static final String UPDATE_PATH = "/VideoWeb/download/minshi.apk";
    static final Set<String> UNSIGNED = Set.of("service_type", "time", "sign", "Account");
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final SecureRandom RANDOM = new SecureRandom();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    record Reply(int status, String type, byte[] body) {
    }

    static boolean started;
    static JsonObject catalog;
    static String guestPhone, guestAccount, guestKey;
    static final Map<Integer, List<Map<String, Object>>> lessons = new HashMap<>();
    static final Map<String, List<Map<String, Object>>> tabVideos = new HashMap<>();
    static final Map<Integer, Map<String, Object>> videos = new HashMap<>();
    static final Set<String> knownPhones = new HashSet<>();
    static final Map<String, String> smsCodes = new HashMap<>();
    static final Map<String, String> tokens = new HashMap<>();
    static final Map<String, String[]> accounts = new HashMap<>();
    static final Map<String, Object[]> members = new HashMap<>();
    static final Map<String, List<Map<String, Object>>> learn = new HashMap<>();
    static final Map<String, List<Map<String, Object>>> collections = new HashMap<>();
    static final Map<String, List<Map<String, Object>>> bindings = new HashMap<>();
    static final Map<String, String> reports = new HashMap<>();
    static final Map<String, byte[]> uploads = new HashMap<>();
    static int bindCount;
    static int updateVersion;
    static String updateMd5;
    static boolean updateMissing;
    static byte[] updateFile;

    private StubServer() {
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stub server listening on 127.0.0.1 ports 80, 443 and 8989");
        Thread.currentThread().join();
    }

    public static synchronized void start() {
        if (started) return;
        List<HttpServer> servers = new ArrayList<>();
        try {
            ensureLoaded();
            SSLContext ssl = sslContext();
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            servers.add(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50));
            servers.add(https);
            servers.add(HttpServer.create(new InetSocketAddress("127.0.0.1", 8989), 50));
            for (HttpServer s : servers) {
                s.createContext("/", StubServer::handle);
                s.setExecutor(pool);
            }
            Thread starter = new Thread(() -> servers.forEach(HttpServer::start));
            starter.setDaemon(true);
            starter.start();
            starter.join();
            started = true;
        } catch (Exception e) {
            servers.forEach(s -> s.stop(0));
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    public static synchronized void reset() {
        try {
            load();
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + CATALOG, e);
        }
    }

    public static synchronized String smsCode(String phone) {
        ensureLoaded();
        return smsCodes.get(phone);
    }

    public static synchronized void makeMember(String phone, int viptype, String viptime) {
        ensureLoaded();
        members.put(phone, new Object[]{viptype, viptime});
    }

    public static synchronized byte[] upload(String key) {
        ensureLoaded();
        return uploads.get(key);
    }

    public static synchronized String deviceReport(String sn, String serviceType) {
        ensureLoaded();
        return reports.get(sn + "\n" + serviceType);
    }

    public static synchronized void setUpdate(int version, String md5, boolean fileMissing) {
        ensureLoaded();
        updateVersion = version;
        updateMd5 = md5;
        updateMissing = fileMissing;
    }

    static void ensureLoaded() {
        if (catalog == null) reset();
    }

    static void load() throws IOException {
        catalog = JsonParser.parseString(Files.readString(Path.of(CATALOG), UTF_8)).getAsJsonObject();
        JsonObject guest = catalog.getAsJsonObject("guest");
        guestPhone = str(guest, "phone");
        guestAccount = str(guest, "account");
        guestKey = str(guest, "apikey");
        for (Map<?, ?> m : List.of(lessons, tabVideos, videos, smsCodes, tokens, accounts, members, learn,
                collections, bindings, reports, uploads)) {
            m.clear();
        }
        knownPhones.clear();
        knownPhones.add(guestPhone);
        bindCount = 0;
        JsonObject update = catalog.getAsJsonObject("update");
        updateVersion = update.get("version").getAsInt();
        updateFile = str(update, "content").getBytes(UTF_8);
        updateMd5 = null;
        updateMissing = false;

        for (JsonElement e : catalog.getAsJsonArray("books")) {
            JsonObject b = e.getAsJsonObject();
            lessons.put(b.get("id").getAsInt(), addVideos(b, b.get("count").getAsInt(), 1, "课", str(b, "id"), ""));
        }
        for (Map.Entry<String, JsonElement> type : catalog.getAsJsonObject("tabs").entrySet()) {
            for (JsonElement e : type.getValue().getAsJsonArray()) {
                JsonObject t = e.getAsJsonObject();
                tabVideos.put(str(t, "tid") + "/" + str(t, "mid"), addVideos(t, t.get("videos").getAsInt(),
                        t.get("tid").getAsInt(), "集", "", str(t, "zxtype")));
            }
        }
    }

    static List<Map<String, Object>> addVideos(JsonObject owner, int count, int tid, String unit, String mulu,
                                               String zhuanxiang) {
        JsonArray teachers = catalog.getAsJsonArray("teachers");
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int id = 1001 + videos.size();
            JsonObject t = teachers.get(i % teachers.size()).getAsJsonObject();
            String name = str(owner, "name") + " 第" + (i + 1) + unit;
            Map<String, Object> v = map("id", id, "name", name, "img", API + "/img/video_" + id + ".png",
                    "content", name + "：课程内容简介", "teacher_name", str(t, "name"),
                    "teacher_image", API + "/img/teacher_" + i % teachers.size() + ".png",
                    "teacher_content", str(t, "content"), "teacher_title", str(t, "title"),
                    "teacher_graduate_school", str(t, "school"), "size", (10 + id % 20) + "MB",
                    "time", String.format("%02d:%02d", 8 + id % 10, id % 60), "info", "", "tid", tid,
                    "zhishidian_id", "", "mulu_detail_id", mulu, "zhuanxiang_id", zhuanxiang,
                    "vkname", str(owner, "name"));
            for (String k : List.of("xueduan", "xueke", "nianji", "banben")) {
                v.put(k, owner.has(k) ? owner.get(k).getAsInt() : 0);
            }
            videos.put(id, v);
            list.add(v);
        }
        return list;
    }

    static SSLContext sslContext() throws Exception {
        Files.createDirectories(KEYSTORE.getParent());
        boolean made = false;
        if (!Files.exists(KEYSTORE)) {
            String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=api.example",
                    "-ext", "SAN=dns:api.example,dns:app-server.example", "-storetype", "PKCS12",
                    "-keystore", KEYSTORE.toString(), "-storepass", PASS, "-keypass", PASS)
                    .redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), UTF_8);
            if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
            made = true;
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(KEYSTORE)) {
            keys.load(in, PASS.toCharArray());
        }
        if (made || !Files.exists(TRUSTSTORE)) {
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("stub-server", keys.getCertificate(keys.aliases().nextElement()));
            try (OutputStream out = Files.newOutputStream(TRUSTSTORE)) {
                trust.store(out, PASS.toCharArray());
            }
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASS.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    static void handle(HttpExchange ex) {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
            String lower = type.toLowerCase(Locale.ROOT);
            if (lower.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, UTF_8), params);
            } else if (lower.startsWith("multipart/form-data")) {
                body = parseMultipart(body, type, params);
            }
            synchronized (StubServer.class) {
                ensureLoaded();
                reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), params, body);
            }
        } catch (Exception e) {
            reply = new Reply(500, TEXT, e.toString().getBytes(UTF_8));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            ex.getResponseBody().write(reply.body());
        } catch (IOException ignored) {
        } finally {
            ex.close();
        }
    }

    static Reply route(String method, String path, Map<String, String> p, byte[] body) {
        String service = p.containsKey("service_type") ? p.get("service_type") : p.get("guid");
        if (service != null) return service(service, p);
        if (path.startsWith("/img/")) return new Reply(200, "image/png", PNG);
        if (path.startsWith("/cos/") && path.length() > 5) {
            String key = path.substring(5);
            if (method.equals("POST") || method.equals("PUT")) {
                uploads.put(key, body == null ? new byte[0] : body);
                return json(map("result", "success"));
            }
            return uploads.containsKey(key) ? new Reply(200, BINARY, uploads.get(key)) : notFound();
        }
        if (path.equals("/WeChatCatWeb/scan") && p.containsKey("sn")) {
            int n = ++bindCount;
            bindings.computeIfAbsent(p.get("sn"), k -> new ArrayList<>()).add(map("imageid", 0,
                    "device_name", "学习机 " + p.get("sn"), "wechat_img", DEVICE + "/img/" + n + ".png",
                    "wechat_name", "家长" + n, "jieping", "1", "zhuapai", "1", "quanxian", "1", "host", "1",
                    "unionid", "u" + n));
            return text("ok");
        }
        if (path.equals(UPDATE_PATH)) return updateMissing ? notFound() : new Reply(200, BINARY, updateFile);
        if (path.startsWith("/VideoWeb/gldata/")) return tabs(path.substring("/VideoWeb/gldata/".length()));
        if (path.endsWith("/request_lazymingshisms")) return sms(decode64(p.get("para_serial")));
        return notFound();
    }

    static Reply service(String service, Map<String, String> p) {
        String para = p.getOrDefault("para_serial", "");
        String sn = p.getOrDefault("sn", "");
        return switch (service) {
            case "user_login_app" -> login(decode64(p.get("phone")), para, decode64(p.get("code")));
            case "user_info" -> userInfo(decode64(p.get("phone")));
            case "getuser_history" -> json(map("collection", collections.getOrDefault(p.get("phone"), List.of()),
                    "learn", learn.getOrDefault(p.get("phone"), List.of())));
            case "updateuser_learnhistory_mid" -> addLearn(JsonParser.parseString(para).getAsJsonObject());
            case "updateuser_collection_mid" -> collect(JsonParser.parseString(para).getAsJsonObject());
            case "delete_learnhistory" -> deleteLearn(para);
            case "user_checknum" -> checkNumber(para.startsWith("number=") ? para.substring(7) : para);
            case "get_appversion" -> json(map("version", updateVersion, "type", "apk", "url", API + UPDATE_PATH,
                    "md5", updateMd5 != null ? updateMd5 : md5(updateFile)));
            case "get_subjectlist" -> signed(p) ? subjects(p.getOrDefault("xueduan", "")) : code1();
            case "get_versionlist" -> signed(p) ? versions(p.getOrDefault("xueduan", "")) : code1();
            case "get_cataloglist" -> signed(p) ? books(p) : code1();
            case "get_videolist" -> signed(p) ? videoList(p) : code1();
            case "get_videourl" -> signed(p) ? videoUrl(videos.get(num(p, "id", -1))) : code1();
            case "getQrUrl" -> text(DEVICE + "/WeChatCatWeb/scan?sn=" + URLEncoder.encode(sn, UTF_8));
            case "getgzhOpenID" -> json(bindings.getOrDefault(sn, List.of()));
            case "reset" -> {
                bindings.remove(sn);
                yield text("success");
            }
            case "addDeviceToken", "addStatus", "setcrntime" -> {
                reports.put(sn + "\n" + service, para);
                yield text("success");
            }
            case "addWechatApp" -> addApps(sn, para);
            case "get_appstatus" -> appStatus(para);
            default -> notFound();
        };
    }

    static Reply sms(String phone) {
        if (phone == null || phone.isEmpty()) return json(map("result", "fail"));
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        smsCodes.put(phone, code);
        knownPhones.add(phone);
        System.out.println("SMS to " + phone + ": " + code);
        return json(map("result", "success"));
    }

    static Reply login(String phone, String token, String code) {
        if (phone == null || code == null || !code.equals(smsCodes.get(phone))) return json(map("result", "fail"));
        tokens.put(phone, token);
        knownPhones.add(phone);
        accounts.computeIfAbsent(phone, k -> {
            byte[] key = new byte[16];
            RANDOM.nextBytes(key);
            return new String[]{"acct_" + k, HexFormat.of().formatHex(key)};
        });
        return json(map("result", "success"));
    }

    static Reply userInfo(String phone) {
        if (phone == null || !knownPhones.contains(phone)) return json(Map.of());
        String[] account = accounts.getOrDefault(phone, new String[]{guestAccount, guestKey});
        Object[] member = members.getOrDefault(phone, new Object[]{0, null});
        List<Object> info = new ArrayList<>();
        if (tokens.containsKey(phone)) info.add(map("headimg", "", "phone", phone, "token", tokens.get(phone)));
        Map<String, Object> vip = map("apiaccount", account[0], "apikey", account[1], "kemu", "", "phone", phone,
                "starttime", "", "viptime", member[1], "viptype", member[0]);
        return json(map("cash", List.of(), "info", info, "vip", List.of(vip)));
    }

    static Reply addLearn(JsonObject o) {
        String bookId = str(o, "bookid");
        int classId = o.has("classid") ? o.get("classid").getAsInt() : 0;
        List<Map<String, Object>> list = learn.computeIfAbsent(str(o, "phone"), k -> new ArrayList<>());
        list.removeIf(m -> bookId.equals(m.get("bookid")) && m.get("classid").equals(classId));
        list.add(0, map("bookid", bookId, "bookimg", str(o, "bookimg"), "bookname", str(o, "bookname"),
                "classid", classId, "classimg", str(o, "classimg"), "classname", str(o, "classname"),
                "learntime", LocalDateTime.now().format(TIME), "phone", str(o, "phone"),
                "position", str(o, "position"),
                "totalclass", o.has("totalclass") ? o.get("totalclass").getAsInt() : 0));
        return json(map("result", "success"));
    }

    static Reply collect(JsonObject o) {
        String bookId = str(o, "bookid");
        List<Map<String, Object>> list = collections.computeIfAbsent(str(o, "phone"), k -> new ArrayList<>());
        list.removeIf(m -> bookId.equals(m.get("bookid")));
        if (o.has("collection") && o.get("collection").getAsBoolean()) {
            list.add(map("bookid", bookId, "bookimg", str(o, "bookimg"), "bookname", str(o, "bookname"),
                    "phone", str(o, "phone")));
        }
        return json(map("result", "success"));
    }

    static Reply deleteLearn(String para) {
        Map<String, String> fields = new HashMap<>();
        for (String part : para.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) fields.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
        }
        List<Map<String, Object>> list = learn.get(fields.get("phone"));
        String bookId = fields.get("bookid");
        boolean removed = list != null && list.removeIf(m -> m.get("bookid").equals(bookId));
        return json(map("result", removed ? "success" : "fail"));
    }

    static Reply checkNumber(String number) {
        for (JsonElement e : catalog.getAsJsonArray("codes")) {
            if (str(e.getAsJsonObject(), "number").equals(number)) return json(e);
        }
        return json(map("type", "", "number", number, "cash", "", "isused", ""));
    }

    static boolean signed(Map<String, String> p) {
        String account = p.get("Account");
        String key = guestAccount.equals(account) ? guestKey : null;
        for (String[] a : accounts.values()) {
            if (a[0].equals(account)) key = a[1];
        }
        if (key == null || p.get("sign") == null) return false;
        TreeMap<String, String> sorted = new TreeMap<>(p);
        sorted.keySet().removeAll(UNSIGNED);
        if (sorted.containsKey("jgcode")) {
            String plain = decode64(sorted.get("jgcode"));
            if (plain == null) return false;
            sorted.put("jgcode", plain);
        }
        String text = String.join("", sorted.values()) + p.getOrDefault("time", "") + key;
        return md5(text.getBytes(UTF_8)).equals(p.get("sign"));
    }

    static Reply subjects(String xueduan) {
        JsonArray result = new JsonArray();
        for (JsonElement e : catalog.getAsJsonArray("subjects")) {
            if (str(e.getAsJsonObject(), "parent_id").equals(xueduan)) result.add(e);
        }
        return json(map("code", 9, "result", result));
    }

    static Reply versions(String xueduan) {
        JsonArray result = new JsonArray();
        for (JsonElement e : catalog.getAsJsonArray("versions")) {
            if (List.of(str(e.getAsJsonObject(), "xueduan").split(",")).contains(xueduan)) result.add(e);
        }
        return json(map("code", 9, "result", result));
    }

    static Reply books(Map<String, String> p) {
        int xueke = num(p, "xueke", -1), nianji = num(p, "nianji", -1), banben = num(p, "banben", -1);
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement e : catalog.getAsJsonArray("books")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("xueke").getAsInt() == xueke && b.get("banben").getAsInt() == banben
                    && (nianji == 0 || b.get("nianji").getAsInt() == nianji)) found.add(b);
        }
        Map<String, Object> result = map("Count", found.size(), "Result", page(found, num(p, "page", 1), 5));
        return json(map("code", 9, "result", result));
    }

    static Reply videoList(Map<String, String> p) {
        boolean book = "1".equals(p.get("tid"));
        List<Map<String, Object>> list = book ? lessons.get(num(p, "mid", -1))
                : tabVideos.get(p.get("tid") + "/" + p.get("mid"));
        if (list == null) return code1();
        if (!book || !p.containsKey("num")) list = page(list, num(p, "page", 1), 4);
        return json(map("code", 9, "result", list));
    }

    static Reply videoUrl(Map<String, Object> v) {
        if (v == null) return code1();
        String base = API + "/video/" + v.get("id");
        return json(map("code", 9, "result", map("biaozhun", base + "_sd.mp4", "gaoqing", base + "_hd.mp4",
                "chaoqing", base + "_fhd.mp4", "img", v.get("img"), "logo_position", 0, "name", v.get("name"),
                "url", base + "_sd.mp4")));
    }

    static <T> List<T> page(List<T> list, int page, int size) {
        int from = (Math.max(page, 1) - 1) * size;
        return from >= list.size() ? List.of() : list.subList(from, Math.min(list.size(), from + size));
    }

    static Reply tabs(String type) {
        JsonElement list = catalog.getAsJsonObject("tabs").get(type);
        if (list == null) return json(Map.of());
        JsonArray data = new JsonArray();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject tab = e.getAsJsonObject().deepCopy();
            tab.remove("videos");
            data.add(tab);
        }
        return json(map("data", data));
    }

    static Reply addApps(String sn, String para) {
        String fixed = para.chars().allMatch(c -> c < 256) ? new String(para.getBytes(ISO_8859_1), UTF_8) : para;
        if (sn.isEmpty()) {
            JsonArray apps = JsonParser.parseString(fixed).getAsJsonArray();
            sn = apps.size() > 0 ? str(apps.get(0).getAsJsonObject(), "sn") : "";
        }
        reports.put(sn + "\naddWechatApp", fixed);
        return text("success");
    }

    static Reply appStatus(String sn) {
        List<Object> data = new ArrayList<>();
        String apps = reports.get(sn + "\naddWechatApp");
        if (apps != null) {
            for (JsonElement e : JsonParser.parseString(apps).getAsJsonArray()) {
                JsonObject a = e.getAsJsonObject();
                data.add(map("pkgname", str(a, "pkgname"), "pkgstatus", str(a, "pkgstatus")));
            }
        }
        return json(map("data", data));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(Map<String, String> p, String key, int fallback) {
        try {
            return Integer.parseInt(p.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String decode64(String value) {
        if (value == null) return null;
        try {
            return new String(Base64.getDecoder().decode(value.replaceAll("\\s", "")), UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static String md5(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    static Reply json(Object value) {
        return new Reply(200, JSON, GSON.toJson(value).getBytes(UTF_8));
    }

    static Reply code1() {
        return json(map("code", 1));
    }

    static Reply text(String value) {
        return new Reply(200, TEXT, value.getBytes(UTF_8));
    }

    static Reply notFound() {
        return new Reply(404, TEXT, "not found".getBytes(UTF_8));
    }

    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(key, UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    static byte[] parseMultipart(byte[] body, String type, Map<String, String> into) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!boundary.find()) return body;
        byte[] file = null;
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary.group(1)))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String headers = part.substring(0, end);
            byte[] data = part.substring(end + 4, Math.max(end + 4, part.length() - 2)).getBytes(ISO_8859_1);
            if (attribute(headers, "filename") != null) {
                if (file == null) file = data;
            } else if (attribute(headers, "name") != null) {
                into.put(attribute(headers, "name"), new String(data, UTF_8));
            }
        }
        return file;
    }

    static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }
}
