/*
 * Stand-in for the app's own backend, which can't be had: the content API (AppConfig.baseUrl),
 * the statistics log server (AppConfig.logUrl), the self-update server (AppConfig.selfUpdateUrl)
 * and the files their answers point at. JDK and Gson, listens on 127.0.0.1, answers from
 * stubs/server/data/server.json and each request. Run by the tests and the start command, not
 * built into the app.
 */
package com.obtavan.auction.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

@SuppressWarnings ("unchecked")
public class AuctionServer {

    /** 数据文件和图片所在目录（相对工程根目录） */
    public static final File DATA_DIR = new File ("stubs/server/data");
    /** 与 Crypto.CIPHER_KEY 相同，DES 只用前 8 个字节 */
    private static final byte[] DES_KEY = "DES_KEY_PLACEHOLDER".getBytes (UTF_8);
    private static final Pattern PART_NAME = Pattern.compile ("[; ]name=\"([^\"]*)\"");
    /** 对象读成 LinkedHashMap，整数读成 Long */
    private static final Gson GSON = new GsonBuilder ().setObjectToNumberStrategy (ToNumberPolicy.LONG_OR_DOUBLE).create ();

    /** 收到的统计事件（Base64 解出的 model） */
    public final List<Map<String, Object>> logEvents = new CopyOnWriteArrayList<> ();
    /** 成功提交的晒单 */
    public final List<Show> shows = new CopyOnWriteArrayList<> ();
    /** Frame/loanFrame 收到的非空 deviceInfo 和 inviteCode */
    public final List<String> deviceInfos = new CopyOnWriteArrayList<> ();
    public final List<String> inviteCodes = new CopyOnWriteArrayList<> ();
    /** 升级检查请求里客户端的 versionCode */
    public final List<Integer> clientVersions = new CopyOnWriteArrayList<> ();
    /** 升级包下载请求的起始字节（Range 参数） */
    public final List<Long> packageRanges = new CopyOnWriteArrayList<> ();
    /** 日志接口收到的请求数（含失败的） */
    public volatile int logPosts;
    /** 为 true 时日志接口答 500 */
    public volatile boolean failLogs;
    /** 服务端的新版本号，高于客户端 versionCode 时下发升级信息 */
    public volatile int updateVersion;

    /** 生成的升级包及其 md5 */
    public final byte[] packageBytes;
    public final String packageMd5;

    private final Map<String, Object> data;
    private final HttpServer http;
    private int splashIndex;

    /** 一次晒单：文本字段和图片 */
    public static class Show {
        public final Map<String, String> fields = new LinkedHashMap<> ();
        public final List<byte[]> photos = new ArrayList<> ();
    }

    public AuctionServer (int port) throws IOException, GeneralSecurityException {
        data = parse (new String (Files.readAllBytes (new File (DATA_DIR, "server.json").toPath ()), UTF_8));
        Map<String, Object> update = (Map<String, Object>) data.get ("update");
        updateVersion = ((Number) update.get ("ver")).intValue ();
        packageBytes = new byte[((Number) update.get ("packageSize")).intValue ()];
        new Random (updateVersion).nextBytes (packageBytes);
        StringBuilder md5 = new StringBuilder ();
        for (byte b : MessageDigest.getInstance ("MD5").digest (packageBytes)) {
            md5.append (String.format ("%02x", b));
        }
        packageMd5 = md5.toString ();
        http = HttpServer.create (new InetSocketAddress ("127.0.0.1", port), 0);
        http.createContext ("/", this::handle);
    }

    public void start () {
        http.start ();
    }

    public int port () {
        return http.getAddress ().getPort ();
    }

    private void handle (HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI ().getPath ();
            Map<String, String> q = query (ex.getRequestURI ().getRawQuery ());
            String host = ex.getRequestHeaders ().getFirst ("Host");
            // 数据里以 "/" 开头的地址都指向本服务
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port ());
            switch (path) {
                case "/Frame/startbanner":
                    List<Object> splash = (List<Object>) data.get ("splash");
                    json (ex, splash.get (splashIndex++ % splash.size ()), base);
                    break;
                case "/Frame/loanFrame":
                    json (ex, home (q), base);
                    break;
                case "/Frame/getActArea":
                    json (ex, area (), base);
                    break;
                case "/Frame/hotGoods":
                    json (ex, Collections.singletonMap ("goods", goods ((List<Object>) data.get ("recommend"))), base);
                    break;
                case "/Ordershowlist/doShow":
                    json (ex, doShow (ex), base);
                    break;
                case "/log":
                    log (ex);
                    break;
                case "/selfUpdate":
                    update (ex, base);
                    break;
                default:
                    // 页面 /<名字>.html，标题来自数据里的 pages
                    Object title = ((Map<String, Object>) data.get ("pages")).get (path.replaceFirst ("^/(\\w+)\\.html$", "$1"));
                    if (path.startsWith ("/files/")) {
                        file (ex, path.substring (7), q);
                    } else if (title != null) {
                        send (ex, 200, "text/html;charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                                + "</title></head><body><h2>" + title + "</h2></body></html>").getBytes (UTF_8));
                    } else {
                        send (ex, 404, "text/plain", "not found".getBytes (UTF_8));
                    }
            }
        } catch (Exception e) {
            e.printStackTrace ();
            send (ex, 500, "text/plain", String.valueOf (e).getBytes (UTF_8));
        } finally {
            ex.close ();
        }
    }

    /** 首页：轮播、公告、按钮、弹层、页面地址；登录用户（openid 非空）才有中奖、收益和红点 */
    private Map<String, Object> home (Map<String, String> q) {
        if (!isEmpty (q.get ("deviceInfo"))) deviceInfos.add (q.get ("deviceInfo"));
        if (!isEmpty (q.get ("inviteCode"))) inviteCodes.add (q.get ("inviteCode"));
        boolean loggedIn = !isEmpty (q.get ("openid"));
        Map<String, Object> home = new LinkedHashMap<> ();
        for (String key : new String[] {"banner", "notice", "button", "activity", "urls"}) {
            home.put (key, data.get (key));
        }
        home.put ("isShowGuide", !loggedIn);
        home.put ("hasDot", false);
        home.put ("dotType", 0);
        if (loggedIn) {
            home.put ("win", data.get ("win"));
            home.put ("earn", data.get ("earn"));
            home.putAll ((Map<String, Object>) data.get ("dot"));
        }
        return home;
    }

    /** 专区：顺序和标题、各专区商品，限时专区带本轮剩余秒数 */
    private Map<String, Object> area () {
        Map<String, Object> area = new LinkedHashMap<> ();
        List<Object> sort = new ArrayList<> ();
        for (Object o : (List<Object>) data.get ("areas")) {
            Map<String, Object> a = (Map<String, Object>) o;
            String key = (String) a.get ("key");
            sort.add (Collections.singletonMap (key, a.get ("title")));
            List<Object> goods = goods ((List<Object>) a.get ("goods"));
            if ("LimitTime".equals (key)) {
                long round = ((Number) data.get ("roundSeconds")).longValue ();
                Map<String, Object> limit = new LinkedHashMap<> ();
                limit.put ("count", round - System.currentTimeMillis () / 1000 % round);
                limit.put ("content_list", goods);
                area.put (key, limit);
            } else {
                area.put (key, goods);
            }
        }
        area.put ("areaSort", sort);
        return area;
    }

    private List<Object> goods (List<Object> ids) {
        List<Object> list = new ArrayList<> ();
        for (Object id : ids) {
            for (Object g : (List<Object>) data.get ("goods")) {
                if (id.equals (((Map<String, Object>) g).get ("goodsId"))) list.add (g);
            }
        }
        return list;
    }

    /** 晒单：multipart，文本在 "content"，带文件名或 image/* 的部分是图片 */
    private Map<String, Object> doShow (HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders ().getFirst ("Content-Type");
        String body = new String (ex.getRequestBody ().readAllBytes (), ISO_8859_1);
        Show show = new Show ();
        for (String part : body.split (Pattern.quote ("--" + type.substring (type.indexOf ("boundary=") + 9)))) {
            int split = part.indexOf ("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring (0, split);
            byte[] content = part.substring (split + 4, part.length () - 2).getBytes (ISO_8859_1);
            Matcher name = PART_NAME.matcher (head);
            if (head.contains ("filename=") || head.toLowerCase ().contains ("content-type: image/")) {
                show.photos.add (content);
            } else if (name.find ()) {
                show.fields.put (name.group (1), new String (content, UTF_8));
            }
        }
        Map<String, Object> state = new LinkedHashMap<> ();
        if (isEmpty (show.fields.get ("content"))) {
            state.put ("state", 0);
            state.put ("msg", "请填写晒单内容");
        } else if (show.photos.isEmpty ()) {
            state.put ("state", 0);
            state.put ("msg", "请至少上传一张晒单图片");
        } else {
            shows.add (show);
            state.put ("state", 1);
            state.put ("msg", "晒单成功");
        }
        return state;
    }

    /** 统计日志：body 是 JSON 信封，"M" 是 Base64 编码的事件 */
    private void log (HttpExchange ex) throws IOException {
        logPosts++;
        InputStream in = ex.getRequestBody ();
        if ("gzip".equals (ex.getRequestHeaders ().getFirst ("Content-Encoding"))) in = new GZIPInputStream (in);
        Map<String, Object> envelope = parse (new String (in.readAllBytes (), UTF_8));
        if (failLogs) {
            send (ex, 500, "application/json", "{\"code\":500}".getBytes (UTF_8));
            return;
        }
        String model = new String (Base64.getDecoder ().decode ((String) envelope.get ("M")), UTF_8);
        logEvents.add (parse (model));
        System.out.println ("[log] Aid=" + envelope.get ("Aid") + " " + model);
        send (ex, 200, "application/json", "{\"code\":0}".getBytes (UTF_8));
    }

    /** 升级检查：DES 解出 {"head", "body": ClientInfo}，版本较新时 DES 加密答 {"body": SelfUpdateInfo}，否则空 */
    private void update (HttpExchange ex, String base) throws IOException, GeneralSecurityException {
        String plain = new String (des (Cipher.DECRYPT_MODE, ex.getRequestBody ().readAllBytes ()), UTF_8).trim ();
        Object body = parse (plain).get ("body");
        Map<String, Object> client = body instanceof String ? parse ((String) body) : (Map<String, Object>) body;
        int clientVersion = ((Number) client.get ("versionCode")).intValue ();
        clientVersions.add (clientVersion);
        byte[] answer = new byte[0];
        if (updateVersion > clientVersion) {
            Map<String, Object> update = (Map<String, Object>) data.get ("update");
            Map<String, Object> info = new LinkedHashMap<> ();
            info.put ("policy", update.get ("policy"));
            info.put ("title", update.get ("title"));
            info.put ("content", update.get ("content"));
            info.put ("ver", updateVersion);
            info.put ("fileUrl", "/files/update.apk");
            info.put ("md5", packageMd5);
            info.put ("totalSize", packageBytes.length);
            byte[] bytes = write (Collections.singletonMap ("body", write (info, base)), "").getBytes (UTF_8);
            // 与 Crypto 一样补 1 到 8 个 0 字节
            answer = des (Cipher.ENCRYPT_MODE, Arrays.copyOf (bytes, bytes.length + 8 - bytes.length % 8));
        }
        send (ex, 200, "application/octet-stream", answer);
    }

    /** 图片和升级包；升级包从 "Range" 查询参数（"bytes = N-"）的位置开始发送 */
    private void file (HttpExchange ex, String name, Map<String, String> q) throws IOException {
        if ("update.apk".equals (name)) {
            String range = q.get ("Range");
            long start = range == null ? 0 : Long.parseLong (range.replaceAll ("[^0-9-]", "").split ("-")[0]);
            packageRanges.add (start);
            send (ex, 200, "application/vnd.android.package-archive", Arrays.copyOfRange (packageBytes, (int) start, packageBytes.length));
            return;
        }
        File file = new File (DATA_DIR, new File (name).getName ());
        if (name.endsWith (".png") && file.isFile ()) {
            send (ex, 200, "image/png", Files.readAllBytes (file.toPath ()));
        } else {
            send (ex, 404, "text/plain", "not found".getBytes (UTF_8));
        }
    }

    private static byte[] des (int mode, byte[] bytes) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance ("DES/ECB/NoPadding");
        cipher.init (mode, SecretKeyFactory.getInstance ("DES").generateSecret (new DESKeySpec (DES_KEY)));
        return cipher.doFinal (bytes);
    }

    private static void json (HttpExchange ex, Object value, String base) throws IOException {
        send (ex, 200, "application/json;charset=utf-8", write (value, base).getBytes (UTF_8));
    }

    private static Map<String, Object> parse (String json) {
        return GSON.fromJson (json, LinkedHashMap.class);
    }

    /** 以 "/" 开头的字符串值前面加上 base */
    private static String write (Object value, String base) {
        return GSON.newBuilder ().serializeNulls ().disableHtmlEscaping ().registerTypeAdapter (String.class,
                (JsonSerializer<String>) (s, type, context) -> new JsonPrimitive (s.startsWith ("/") ? base + s : s)).create ().toJson (value);
    }

    private static void send (HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders ().set ("Content-Type", type);
        ex.sendResponseHeaders (code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody ().write (body);
    }

    private static Map<String, String> query (String raw) {
        Map<String, String> q = new LinkedHashMap<> ();
        if (raw == null) return q;
        for (String pair : raw.split ("&")) {
            int eq = pair.indexOf ('=');
            q.put (URLDecoder.decode (eq < 0 ? pair : pair.substring (0, eq), UTF_8),
                    eq < 0 ? "" : URLDecoder.decode (pair.substring (eq + 1), UTF_8));
        }
        return q;
    }

    private static boolean isEmpty (String s) {
        return s == null || s.isEmpty ();
    }
}
