// A STAND-IN for the app's servers, which can't be had: the main API, the dictionary and the PDF
// renderer (the three hosts of com.valtalia.net.ApiRequest) and WeChat's sign-in endpoints
// (ApiRequest.serviceWechat), in one small HTTP server on this
// machine. Every answer is computed from the request and the data files of stubs/data (set another
// folder with -Dstub.data=DIR). Billing always stays unpaid.
//   start: java -cp <classpath> stubserver.ApiServer [port]   (default 8090, ApiRequest's default)
//   tests: int port = ApiServer.start(0); System.setProperty(ApiRequest.KEY_API, "http://127.0.0.1:" + port + "/")
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.zip.Deflater;

import javax.imageio.ImageIO;

/**
 * Every route goes through handle, which merges query and urlencoded form parameters into one map,
 * dispatches on the path with its leading slashes removed, and turns any RuntimeException into a
 * 500 JSON message. Publishers, articles, words and app settings are read once from the data
 * folder when the server starts. Page views, sign-in days and orders live only in this instance's
 * concurrent maps, so each started server keeps its own counts and loses them when it stops.
 * Audio, images and PDFs are generated for each request. When a request carries a single
 * "bytes=from-[to]" Range header, send returns only that part of a 200 body, with status 206.
 */
public class ApiServer {
    /** Whether a user has paid. Always false here; only test code may replace it. */
    public static volatile Predicate<String> paid = userId -> false;

    private static final Map<Integer, HttpServer> RUNNING = new ConcurrentHashMap<>();
    private static final Gson GSON = new Gson();
    /** A CJK TrueType font for the Chinese lines of a PDF (-Dstub.pdf.font); without one they are left out. */
    private static final String CJK_FONT = System.getProperty("stub.pdf.font", "/usr/share/fonts/truetype/wqy/wqy-microhei.ttc,0");

    private final JsonArray publishers;
    private final JsonArray articles;
    private final JsonObject words;
    private final JsonObject app;
    private final Map<String, Integer> pageviews = new ConcurrentHashMap<>();
    private final Map<String, Set<LocalDate>> signIns = new ConcurrentHashMap<>();
    private final Map<String, String> orders = new ConcurrentHashMap<>();
    private final AtomicInteger orderCount = new AtomicInteger();

    ApiServer(Path data) throws IOException {
        publishers = read(data, "publishers.json").getAsJsonArray();
        articles = read(data, "articles.json").getAsJsonArray();
        words = read(data, "words.json").getAsJsonObject();
        app = read(data, "app.json").getAsJsonObject();
        for (JsonElement a : articles) {
            pageviews.put(str(a, "objectId"), a.getAsJsonObject().get("pageviews").getAsInt());
        }
    }

    private static JsonElement read(Path dir, String name) throws IOException {
        return JsonParser.parseString(Files.readString(dir.resolve(name)));
    }

    /** Starts a server on 127.0.0.1 (port 0: any free port) and returns its port. */
    public static synchronized int start(int port) throws IOException {
        ApiServer api = new ApiServer(Paths.get(System.getProperty("stub.data", "stubs/data")));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", api::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        int actual = server.getAddress().getPort();
        RUNNING.put(actual, server);
        return actual;
    }

    public static synchronized void stop(int port) {
        HttpServer server = RUNNING.remove(port);
        if (server != null) server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("stand-in server on http://127.0.0.1:" + port + "/");
    }

    // ---------------------------------------------------------------------------------------
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) q.putAll(params(body));
            switch (path) {
                case "api/v1/publisher/info": json(ex, 200, publisherInfo(base, "1".equals(q.get("subtags")))); break;
                case "api/v2/publishertag": json(ex, 200, publisherTags(q.get("publisher"))); break;
                case "feed": text(ex, deflateBase64(GSON.toJson(feed(base, q, true)))); break;
                case "api/v2/feed": json(ex, 200, feed(base, q, false)); break;
                case "api/v2/increasepageview": json(ex, 200, increasePageview(q.get("objectId"))); break;
                case "api/v2/getdailyattendance": json(ex, 200, attendance(q, false)); break;
                case "api/v2/dailyattendance": json(ex, 200, attendance(q, true)); break;
                case "api/dictionary.php": json(ex, 200, dictionary(base, q.get("w"))); break;
                case "pdf": pdfFromBody(ex, body); break;
                case "api/v1/appVersionInfo": json(ex, 200, version(base)); break;
                case "api/v1/adcontrol": json(ex, 200, adcontrol(q.get("app"))); break;
                case "privilege/userPrivilege": privilege(ex, q); break;
                case "privilege/createOrder": createOrder(ex, q); break;
                case "privilege/queryOrderStatus": queryOrderStatus(ex, q); break;
                // WeChat's sign-in endpoints (used by the wxapi entry activity)
                case "sns/oauth2/access_token": json(ex, 200, wechatToken(q.get("code"))); break;
                case "sns/userinfo": json(ex, 200, wechatUser(base, q.get("access_token"), q.get("openid"))); break;
                default:
                    if (path.startsWith("audio/") && path.endsWith(".wav")) audio(ex, path);
                    else if (path.startsWith("lecture/") && path.endsWith(".pdf")) lecture(ex, path);
                    else if (path.startsWith("image/")) image(ex, path);
                    else if (path.equals(str(app.get("version"), "downloadUrl"))) appPackage(ex);
                    else json(ex, 404, message("no such path: " + path));
            }
        } catch (RuntimeException e) {
            json(ex, 500, message(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    // --- publishers and feeds ----------------------------------------------------------------
    private JsonArray publisherInfo(String base, boolean subtags) {
        JsonArray out = new JsonArray();
        for (JsonElement p : publishers) {
            JsonObject o = p.getAsJsonObject().deepCopy();
            o.addProperty("icon", base + "image/" + str(o, "name") + ".png");
            if (!subtags) o.remove("tags");
            out.add(o);
        }
        return out;
    }

    private JsonArray publisherTags(String publisher) {
        for (JsonElement p : publishers) {
            if (str(p, "name").equals(publisher)) return p.getAsJsonObject().getAsJsonArray("tags").deepCopy();
        }
        return new JsonArray();
    }

    /**
     * Newest first, "limit" of them. feed: all articles of publisher "s", paged by "maxId" (ids
     * below it). api/v2/feed: those of "publisher" and of tag "tagId" ("all" or none: every tag),
     * paged by "skip".
     */
    private JsonArray feed(String base, Map<String, String> q, boolean byMaxId) {
        String publisher = q.getOrDefault(byMaxId ? "s" : "publisher", "");
        String tag = byMaxId ? "" : q.getOrDefault("tagId", "");
        int maxId = byMaxId ? Integer.parseInt(q.getOrDefault("maxId", String.valueOf(Integer.MAX_VALUE))) : Integer.MAX_VALUE;
        int skip = byMaxId ? 0 : Integer.parseInt(q.getOrDefault("skip", "0"));
        int limit = Integer.parseInt(q.getOrDefault("limit", "10"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : articles) {
            JsonObject a = e.getAsJsonObject();
            if (!str(a, "publisher").equals(publisher) || a.get("id").getAsInt() >= maxId) continue;
            if (!tag.isEmpty() && !tag.equals("all") && !str(a, "tagId").equals(tag)) continue;
            found.add(a);
        }
        found.sort((x, y) -> y.get("id").getAsInt() - x.get("id").getAsInt());
        JsonArray out = new JsonArray();
        for (int i = skip; i < found.size() && out.size() < limit; i++) out.add(voaInfo(base, found.get(i)));
        return out;
    }

    /** An article as the app's VoaInfo: its sentences as AudioPresenter reads them, audio and lecture URLs. */
    private JsonObject voaInfo(String base, JsonObject a) {
        String id = str(a, "objectId");
        StringBuilder text = new StringBuilder();
        double t = 0;
        for (JsonElement s : a.getAsJsonArray("sentences")) {
            JsonArray sentence = s.getAsJsonArray();
            double end = t + sentence.get(2).getAsDouble();
            JsonObject line = new JsonObject();
            line.addProperty("start", clock(t));
            line.addProperty("end", clock(end));
            line.addProperty("english", sentence.get(0).getAsString());
            line.addProperty("chinese", sentence.get(1).getAsString());
            if (text.length() > 0) text.append("\r\n");
            text.append(GSON.toJson(line));
            t = end;
        }
        JsonObject image = new JsonObject();
        image.addProperty("url", base + "image/" + id + ".png");
        JsonObject post = new JsonObject();
        post.addProperty("objectId", id);
        post.addProperty("pageviews", pageviews.get(id));
        if (a.get("lecture").getAsBoolean()) post.addProperty("lectureUrl", base + "lecture/" + id + ".pdf");
        JsonObject data = new JsonObject();
        data.addProperty("title", str(a, "title"));
        data.addProperty("url", base + "audio/" + id + ".wav");
        data.addProperty("text", text.toString());
        data.add("image", image);
        data.add("post", post);
        JsonObject info = new JsonObject();
        info.addProperty("id", a.get("id").getAsInt());
        info.addProperty("updatedAt", str(a, "updatedAt"));
        info.add("data", data);
        return info;
    }

    private static String clock(double seconds) {
        int s = (int) seconds;
        return String.format(java.util.Locale.ROOT, "%d:%02d:%05.2f", s / 3600, s / 60 % 60, seconds % 60);
    }

    /** What MangoUtils.decodeWithBase64AndInflate undoes: zlib deflate, then base64. */
    static String deflateBase64(String text) {
        Deflater deflater = new Deflater();
        deflater.setInput(text.getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) out.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private JsonObject increasePageview(String objectId) {
        if (objectId == null || !pageviews.containsKey(objectId)) return message("no such article: " + objectId);
        JsonObject o = new JsonObject();
        o.addProperty("objectId", objectId);
        o.addProperty("pageviews", pageviews.merge(objectId, 1, Integer::sum));
        return o;
    }

    // --- daily sign-in ------------------------------------------------------------------------
    /** The SignBean of the user (userObjectId) or else the device (udid); sign adds today first. */
    private JsonObject attendance(Map<String, String> q, boolean sign) {
        String user = q.getOrDefault("userObjectId", "");
        String key = !user.isEmpty() ? "user:" + user : !q.getOrDefault("udid", "").isEmpty() ? "udid:" + q.get("udid") : null;
        JsonObject bean = new JsonObject();
        if (key == null) {
            bean.addProperty("status", 400);
            bean.addProperty("message", "userObjectId or udid is needed");
            return bean;
        }
        Set<LocalDate> days = signIns.computeIfAbsent(key, k -> new TreeSet<>());
        LocalDate today = LocalDate.now();
        int keep;
        synchronized (days) {
            if (sign) days.add(today);
            LocalDate d = days.contains(today) ? today : today.minusDays(1);
            for (keep = 0; days.contains(d); d = d.minusDays(1)) keep++;
        }
        JsonObject data = new JsonObject();
        data.addProperty("keepSignInTimes", keep);
        data.addProperty("totalSignInTimes", days.size());
        bean.add("data", data);
        bean.addProperty("status", 200);
        bean.addProperty("message", sign ? "签到成功" : "");
        return bean;
    }

    // --- dictionary ---------------------------------------------------------------------------
    /** The entry in the fields of TranslateInfo; an unknown word gives {} (no word_name: not found). */
    private JsonObject dictionary(String base, String w) {
        String word = w == null ? "" : w.trim().toLowerCase(java.util.Locale.ROOT);
        JsonObject entry = words.getAsJsonObject(word);
        JsonObject out = new JsonObject();
        if (entry == null) return out;
        JsonObject symbol = new JsonObject();
        symbol.add("ph_en", entry.get("ph_en"));
        symbol.addProperty("ph_en_mp3", base + "audio/word/" + word + ".wav");
        symbol.add("parts", entry.get("parts"));
        JsonArray symbols = new JsonArray();
        symbols.add(symbol);
        out.addProperty("word_name", word);
        out.add("symbols", symbols);
        return out;
    }

    // --- files: PDF, audio, images --------------------------------------------------------------
    /** The PDF of a posted {title, content (the article's sentence lines), shallKeepChinese}. */
    private void pdfFromBody(HttpExchange ex, String body) throws IOException {
        JsonObject req = JsonParser.parseString(body).getAsJsonObject();
        boolean chinese = req.has("shallKeepChinese") && req.get("shallKeepChinese").getAsBoolean();
        send(ex, 200, "application/pdf", pdf(str(req, "title"), req.has("content") ? str(req, "content") : "", chinese));
    }

    private void lecture(HttpExchange ex, String path) throws IOException {
        JsonObject a = article(path.substring("lecture/".length(), path.length() - 4));
        if (a == null || !a.get("lecture").getAsBoolean()) { json(ex, 404, message("no lecture: " + path)); return; }
        send(ex, 200, "application/pdf", pdf(str(a, "title"), str(voaInfo("", a).getAsJsonObject("data"), "text"), true));
    }

    private static byte[] pdf(String title, String content, boolean keepChinese) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document doc = new Document();
        PdfWriter.getInstance(doc, out);
        doc.open();
        doc.add(new Paragraph(title, new Font(Font.HELVETICA, 18, Font.BOLD)));
        Font cjk = keepChinese ? cjkFont() : null;
        for (String line : content.split("\r\n")) {
            if (line.isBlank()) continue;
            JsonObject sentence;
            try {
                sentence = JsonParser.parseString(line).getAsJsonObject();
            } catch (RuntimeException notJson) {
                doc.add(new Paragraph(line));
                continue;
            }
            doc.add(new Paragraph(str(sentence, "english")));
            if (cjk != null && sentence.has("chinese")) doc.add(new Paragraph(str(sentence, "chinese"), cjk));
        }
        doc.close();
        return out.toByteArray();
    }

    private static Font cjkFont() {
        if (!new File(CJK_FONT.replaceFirst(",\\d+$", "")).isFile()) return null;
        try {
            return new Font(BaseFont.createFont(CJK_FONT, BaseFont.IDENTITY_H, BaseFont.EMBEDDED), 12);
        } catch (IOException e) {
            return null;
        }
    }

    /** A tone as long as the article (audio/<objectId>.wav) or of one second (audio/word/<w>.wav). */
    private void audio(HttpExchange ex, String path) throws IOException {
        double seconds = 1;
        if (!path.startsWith("audio/word/")) {
            JsonObject a = article(path.substring("audio/".length(), path.length() - 4));
            if (a == null) { json(ex, 404, message("no audio: " + path)); return; }
            seconds = 0;
            for (JsonElement s : a.getAsJsonArray("sentences")) seconds += s.getAsJsonArray().get(2).getAsDouble();
        }
        int rate = 8000, n = (int) (seconds * rate);
        ByteBuffer wav = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        for (int i = 0; i < n; i++) wav.put((byte) (128 + 40 * Math.sin(2 * Math.PI * 440 * i / rate)));
        send(ex, 200, "audio/wav", wav.array());
    }

    /** The update offered: app.json's version, its package on this server. */
    private JsonObject version(String base) {
        JsonObject v = app.getAsJsonObject("version").deepCopy();
        v.addProperty("downloadUrl", base + str(v, "downloadUrl"));
        return v;
    }

    /** The offered version's package: the app's own build (-Dstub.apk, default the build's resource package). */
    private void appPackage(HttpExchange ex) throws IOException {
        send(ex, 200, "application/vnd.android.package-archive",
                Files.readAllBytes(Paths.get(System.getProperty("stub.apk", "target/android/resources.ap_"))));
    }

    private void image(HttpExchange ex, String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.4f, 0.85f));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    // --- app settings and billing -------------------------------------------------------------
    private JsonObject adcontrol(String appName) {
        JsonObject audit = app.getAsJsonObject("audit");
        JsonObject o = new JsonObject();
        o.addProperty("status", appName != null && audit.has(appName) ? audit.get(appName).getAsInt() : 1);
        return o;
    }

    private void privilege(HttpExchange ex, Map<String, String> q) throws IOException {
        String user = q.get("userid");
        if (user == null || user.isEmpty()) { json(ex, 400, message("userid is needed")); return; }
        JsonObject vip = app.getAsJsonObject("vip");
        boolean isPaid = paid.test(user);
        long now = System.currentTimeMillis();
        JsonObject data = new JsonObject();
        data.addProperty("userId", user);
        data.addProperty("isFirstTime", !isPaid);
        data.addProperty("serverTime", now);
        data.addProperty("vipEndDate", isPaid ? now + vip.get("days").getAsLong() * 86_400_000L : 0);
        data.add("price", vip.get("price"));
        data.add("origin_price", vip.get("origin_price"));
        json(ex, 200, wrap(data));
    }

    private void createOrder(HttpExchange ex, Map<String, String> q) throws IOException {
        String user = q.get("userid");
        if (user == null || user.isEmpty()) { json(ex, 400, message("userid is needed")); return; }
        String orderId = "order-" + System.currentTimeMillis() + "-" + orderCount.incrementAndGet();
        orders.put(orderId, user);
        JsonObject data = new JsonObject();
        data.addProperty("orderId", orderId);
        data.add("partnerid", app.getAsJsonObject("vip").get("partnerid"));
        data.addProperty("prepayid", "prepay-" + md5(orderId).substring(0, 16));
        data.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
        data.addProperty("timestamp", System.currentTimeMillis() / 1000);
        data.addProperty("sign", md5(orderId + user + data.get("noncestr").getAsString()));
        json(ex, 200, wrap(data));
    }

    /** A known order stays PROCESSING (payment never completes here); an unknown one is CANCELLED. */
    private void queryOrderStatus(HttpExchange ex, Map<String, String> q) throws IOException {
        String user = orders.get(q.getOrDefault("orderId", ""));
        JsonObject data = new JsonObject();
        data.addProperty("status", user == null ? "CANCELLED" : paid.test(user) ? "FINISHED" : "PROCESSING");
        json(ex, 200, wrap(data));
    }

    // --- WeChat sign-in ------------------------------------------------------------------------
    /** The token of an auth code: its user (openid) is the one the code names, as WeChat keeps one per user. */
    private JsonObject wechatToken(String code) {
        // Only code is read here, so any non-empty code succeeds and can be used again. WeChat's
        // endpoint also needs appid, secret and grant_type, and it accepts each code only once.
        if (code == null || code.isEmpty()) return wechatError(40029, "invalid code");
        // The openid is a hash of the code, so two different codes for the same person give two
        // different openids here. WeChat returns the same openid for the same user and app
        // whatever code is sent.
        String openid = "o" + md5("openid:" + code).substring(0, 27);
        JsonObject o = new JsonObject();
        // The token is a fixed hash of the openid and wechatUser checks nothing else, so it never
        // expires here even though expires_in says 7200 seconds. A WeChat token stops working
        // after that time.
        o.addProperty("access_token", md5("token:" + openid));
        o.addProperty("expires_in", 7200);
        // No sns/oauth2/refresh_token path is routed in handle, so using this refresh_token gets a
        // 404 here rather than a new token as from WeChat.
        o.addProperty("refresh_token", md5("refresh:" + openid));
        o.addProperty("openid", openid);
        o.addProperty("scope", "snsapi_userinfo");
        return o;
    }

    /** The profile of openid, for its token only. */
    private JsonObject wechatUser(String base, String token, String openid) {
        if (openid == null || token == null || !token.equals(md5("token:" + openid))) return wechatError(40001, "invalid credential, access_token is invalid");
        JsonObject o = new JsonObject();
        o.addProperty("openid", openid);
        // WeChat's userinfo also returns fields such as sex, province, city, country, privilege
        // and unionid. This answer has only openid, nickname and headimgurl, and the nickname is a
        // fixed prefix plus the last four characters of the openid.
        o.addProperty("nickname", "微信用户" + openid.substring(openid.length() - 4));
        o.addProperty("headimgurl", base + "image/" + openid + ".png");
        return o;
    }

    private static JsonObject wechatError(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", message);
        return o;
    }

    // --- helpers ------------------------------------------------------------------------------
    private JsonObject article(String objectId) {
        for (JsonElement a : articles) if (str(a, "objectId").equals(objectId)) return a.getAsJsonObject();
        return null;
    }

    private static String str(JsonElement o, String name) {
        JsonElement e = o.getAsJsonObject().get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject wrap(JsonObject data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (!name.isEmpty()) out.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void text(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A download that asks for a range (Aria's "bytes=from-[to]") gets that part of the file.
        String range = ex.getRequestHeaders().getFirst("Range");
        if (code == 200 && range != null && range.matches("bytes=\\d+-\\d*") && body.length > 0) {
            String[] r = range.substring(6).split("-", -1);
            int from = Math.min(Integer.parseInt(r[0]), body.length - 1);
            int to = r[1].isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(r[1]), body.length - 1);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            code = 206;
            body = Arrays.copyOfRange(body, from, to + 1);
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
