/*
 * Stand-in for outside services, not part of the app: the operator's service that the app calls at
 * http://{www.service,www.tvservice,api.tvservice,www.app-host,www.cardservice}.example:18009/, with its billing page (pay/order), its portal pages (program/...), the stream
 * and picture hosts, and the internal-network probe (GET/POST "/"); and the upload service at
 * http://upload.example:18010/fileservice/servlet/ReceiveFileServlet. The catalogue comes from
 * /seed.json on the classpath; what users do is kept in memory. Tests call startOnce(); main() runs it alone.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
    public static final int PORT = 18009;
    public static final int UPLOAD_PORT = 18010;
    private static final String IMG = "http://img.tvservice.example:18009/pic/";
    private static final String VOD = "http://vod.tvservice.example:18009/vod/";
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final String TEXT_TYPE = "text/plain; charset=utf-8";
    private static final String HTML_TYPE = "text/html; charset=utf-8";
    /** A 1x1 picture answered for every picture a loader asks for. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final String WEEKDAYS = "一二三四五六日";
    private static StandInServer instance;

    private final JSONObject seed;
    private final ZoneId zone = ZoneId.systemDefault();
    private final Map<String, JSONObject> users = new LinkedHashMap<>();      // by phone
    private final Map<String, Set<String>> clientIds = new HashMap<>();       // userid -> push client ids
    private final JSONArray cards = new JSONArray();
    private final JSONArray bookings = new JSONArray();
    private final JSONArray orders = new JSONArray();                         // newest first
    private final JSONArray faults = new JSONArray();
    private final JSONArray bugs = new JSONArray();
    private final JSONArray versions = new JSONArray();
    private final Set<String> failing = new HashSet<>();                     // paths answered with an error
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private int seq;

    private StandInServer() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/seed.json")) {
            if (in == null) {
                throw new IOException("seed.json is not on the classpath");
            }
            seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        reset();
    }

    /** Starts both ports once per JVM (daemon threads) and returns the server. */
    public static synchronized StandInServer startOnce() {
        if (instance == null) {
            try {
                final StandInServer s = new StandInServer();
                final IOException[] failure = new IOException[1];
                // Threads inherit daemon status: the server's dispatcher threads are started from this one.
                Thread starter = new Thread(new Runnable() {
                    public void run() {
                        try {
                            s.listen(PORT, false);
                            s.listen(UPLOAD_PORT, true);
                        } catch (IOException e) {
                            failure[0] = e;
                        }
                    }
                });
                starter.setDaemon(true);
                starter.start();
                starter.join();
                if (failure[0] != null) {
                    throw failure[0];
                }
                instance = s;
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("stand-in server did not start: " + e, e);
            }
        }
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        startOnce();
        System.out.println("stand-in server on 127.0.0.1:" + PORT + " and :" + UPLOAD_PORT);
        Thread.currentThread().join();
    }

    private void listen(int port, final boolean upload) throws IOException {
        // One listener answers every host name the app calls, so those names must resolve to this
        // address, which is the stub.ip property or else the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("stub.ip", "127.0.0.1")), port), 50);
        server.createContext("/", ex -> {
            try {
                if (upload) {
                    serveUpload(ex);
                } else {
                    serveService(ex);
                }
            } catch (RuntimeException e) {
                send(ex, 500, TEXT_TYPE, ("服务器内部错误：" + e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-" + port);
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    // ---------------------------------------------------------------- state for tests

    /** Clears what users did and restores the seed's versions. */
    public synchronized void reset() {
        users.clear();
        clientIds.clear();
        cards.clear();
        bookings.clear();
        orders.clear();
        faults.clear();
        bugs.clear();
        uploads.clear();
        versions.clear();
        versions.addAll(seed.getJSONArray("versions"));
        failing.clear();
        seq = 0;
    }

    /** Marks an order paid; its payment page then sends the browser on to pay/success. */
    public synchronized boolean markPaid(String orderId) {
        JSONObject o = order(orderId);
        if (o != null) {
            o.put("paid", true);
        }
        return o != null;
    }

    /** Makes the service answer this path (e.g. "ad/getadlist") with a server error until the next reset. */
    public synchronized void failPath(String path) {
        failing.add(path);
    }

    /** Adds a version entry; type "1" optional, "2" forced, "3" optional (as the app reads verstionType). */
    public synchronized void addVersion(int versionNumber, String desc, String type, String url) {
        versions.add(obj("versionNumber", versionNumber, "versionDesc", desc, "verstionType", type, "downloadurl", url));
    }

    public synchronized String userId(String phone) {
        JSONObject u = users.get(phone);
        return u == null ? null : u.getString("userid");
    }

    public synchronized JSONArray bookings(String clientId) {
        return select(bookings, "gtclientid", clientId);
    }

    public synchronized JSONArray orders(String userId) {
        return select(orders, "userid", userId);
    }

    public synchronized JSONArray cards(String userId) {
        return select(cards, "userid", userId);
    }

    public synchronized JSONArray faults() {
        return select(faults, null, null);
    }

    public synchronized JSONArray bugReports() {
        return select(bugs, null, null);
    }

    public synchronized List<String> uploadedNames() {
        return new ArrayList<>(uploads.keySet());
    }

    public synchronized byte[] uploaded(String name) {
        return uploads.get(name);
    }

    private static JSONArray select(JSONArray list, String key, String value) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            if (key == null || list.getJSONObject(i).getString(key).equals(value)) {
                out.add(JSON.parseObject(list.getJSONObject(i).toJSONString()));
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- transport

    private void serveService(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
        Map<String, Object> f = form(ex);
        if (path.equals("/")) {
            send(ex, 200, TEXT_TYPE, "ok".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject answer = api(path.substring(1), f);
        if (answer != null) {
            send(ex, 200, JSON_TYPE, JSON.toJSONString(answer, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/pay/order") || path.equals("/pay/success")) {
            payPage(ex, path, s(f, "orderid"));
        } else if (path.startsWith("/program/")) {
            portalPage(ex, path.substring("/program/".length()), s(f, "pid"));
        } else {
            media(ex, path);
        }
    }

    private void serveUpload(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
        if (!path.equals("/fileservice/servlet/ReceiveFileServlet")) {
            media(ex, path);
            return;
        }
        Map<String, Object> f = form(ex);
        Object file = f.get("file");
        String name = s(f, "msg");
        if (!(file instanceof byte[]) || name.isEmpty()) {
            send(ex, 400, TEXT_TYPE, "上传失败：缺少文件或文件名".getBytes(StandardCharsets.UTF_8));
            return;
        }
        synchronized (this) {
            uploads.put(name, (byte[]) file);
        }
        send(ex, 200, TEXT_TYPE, ("上传成功：" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Pictures (any loader's image request, proxied ones included) and stream playlists; else 404. */
    private void media(HttpExchange ex, String path) throws IOException {
        String p = path.toLowerCase();
        if (p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            send(ex, 200, "image/png", PNG);
        } else if (p.endsWith(".m3u8") && (p.startsWith("/live/") || p.startsWith("/vod/"))) {
            // The playlist lists no segments and ends at once, unlike a real live or on-demand
            // host, so a player gets a finished stream with nothing to play.
            send(ex, 200, "application/vnd.apple.mpegurl",
                    "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-ENDLIST\n".getBytes(StandardCharsets.UTF_8));
        } else {
            html(ex, 404, "页面不存在", "<p>" + esc(path) + " 不存在</p>");
        }
    }

    /** Form fields of the query and of a url-encoded or multipart body; file parts are byte[]. */
    private static Map<String, Object> form(HttpExchange ex) throws IOException {
        Map<String, Object> f = new LinkedHashMap<>();
        decode(ex.getRequestURI().getRawQuery(), f);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && b.find()) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
                if (!name.find()) {
                    continue;
                }
                String value = part.substring(split + 4);
                if (value.endsWith("\r\n")) {
                    value = value.substring(0, value.length() - 2);
                }
                byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
                boolean isFile = part.substring(0, split).contains("filename=");
                f.put(name.group(1), isFile ? bytes : new String(bytes, StandardCharsets.UTF_8));
            }
        } else {
            decode(new String(body, StandardCharsets.UTF_8), f);
        }
        f.remove("sign");
        return f;
    }

    private static void decode(String s, Map<String, Object> f) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            f.put(URLDecoder.decode(k, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static String s(Map<String, Object> f, String key) {
        Object v = f.get(key);
        return v instanceof String ? ((String) v).trim() : "";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void html(HttpExchange ex, int code, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>"
                + "<body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
        send(ex, code, HTML_TYPE, page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- pages

    /** The billing stand-in: an order stays unpaid until a test calls markPaid. */
    private void payPage(HttpExchange ex, String path, String orderId) throws IOException {
        JSONObject o;
        synchronized (this) {
            o = order(orderId);
            o = o == null ? null : JSON.parseObject(o.toJSONString());
        }
        if (o == null) {
            html(ex, 404, "订单不存在", "<p>未找到订单 " + esc(orderId) + "</p>");
            return;
        }
        String desc = "<p>订单号：" + esc(orderId) + "</p><p>商品：" + esc(o.getString("productName"))
                + "</p><p>金额：" + esc(o.getString("payPrice")) + " 元</p>";
        boolean paid = o.getBooleanValue("paid");
        if (path.equals("/pay/success")) {
            html(ex, 200, paid ? "支付成功" : "订单未支付", desc + "<p>状态：" + (paid ? "已支付" : "未支付") + "</p>");
        } else if (paid) {
            String host = ex.getRequestHeaders().getFirst("Host");
            String next = "http://" + (host == null ? "127.0.0.1:" + PORT : host) + "/pay/success?orderid=" + esc(orderId);
            ex.getResponseHeaders().set("Location", next);
            html(ex, 302, "支付完成", "<meta http-equiv=\"refresh\" content=\"0;url=" + next + "\">"
                    + "<script>location.href='" + next + "';</script><p>正在跳转……</p>");
        } else {
            html(ex, 200, "订单支付", desc + "<p>状态：未支付</p><p>请使用手机银行扫码完成支付。</p>");
        }
    }

    /** Portal pages: named pages of the seed, or a channel's description page (?pid=). */
    private void portalPage(HttpExchange ex, String name, String pid) throws IOException {
        JSONArray page = seed.getJSONObject("pages").getJSONArray(name);
        JSONObject ch = channel(pid);
        if (page != null) {
            html(ex, 200, page.getString(0), "<p>" + esc(page.getString(1)) + "</p>");
        } else if (ch != null) {
            StringBuilder list = new StringBuilder("<ul>");
            for (Object u : units(ch, LocalDate.now(zone), "")) {
                JSONObject unit = (JSONObject) u;
                list.append("<li>").append(unit.getString("stimestring")).append(' ').append(esc(unit.getString("title"))).append("</li>");
            }
            html(ex, 200, ch.getString("channelName"), "<p>" + esc(ch.getString("channelName")) + "（" + ch.getString("channelId")
                    + "频道）今日节目：</p>" + list + "</ul>");
        } else {
            html(ex, 404, "页面不存在", "<p>没有这个页面</p>");
        }
    }

    // ---------------------------------------------------------------- the service (api.md)

    private synchronized JSONObject api(String path, Map<String, Object> f) {
        if (failing.contains(path)) {
            throw new IllegalStateException("服务暂不可用：" + path);
        }
        switch (path) {
            case "version_manager/getLastedVersion": {
                JSONObject best = null;
                for (int i = 0; i < versions.size(); i++) {
                    JSONObject v = versions.getJSONObject(i);
                    if (best == null || v.getIntValue("versionNumber") > best.getIntValue("versionNumber")) {
                        best = v;
                    }
                }
                return best == null ? fail("暂无版本信息") : ok("获取成功", best);
            }
            case "ad/getadlist": {
                JSONArray out = new JSONArray();
                JSONArray ads = seed.getJSONObject("ads").getJSONArray(s(f, "type"));
                for (int i = 0; ads != null && i < ads.size(); i++) {
                    JSONObject ad = ads.getJSONObject(i);
                    JSONObject v = video(ad.getString("video"));
                    out.add(v == null ? ad : obj("imgurl", v.getString("id"), "title", v.getString("title") + "&" + IMG + "vod/" + v.getString("id") + ".png"));
                }
                return ok("获取成功", out);
            }
            case "program/querLiveTypeList":
                return ok("获取成功", seed.getJSONArray("liveTypes"));
            case "program/querLiveList":
            case "program/querBackLiveList": {
                boolean back = path.endsWith("querBackLiveList");
                JSONArray out = new JSONArray();
                for (JSONObject ch : channels()) {
                    JSONObject u = onAir(ch);
                    if (back && ch.getBooleanValue("replay")) {
                        out.add(obj("pid", ch.get("pid"), "tvname", ch.get("channelName"), "chanelnum", ch.get("channelId"), "programName", u.get("title"),
                                "micropic", u.get("micro_pic"), "surl", ch.get("surl"), "hurl", ch.get("hurl")));
                    } else if (!back && (s(f, "type").isEmpty() || s(f, "type").equals(ch.getString("type")))) {
                        out.add(obj("channelId", ch.get("channelId"), "channelName", ch.get("channelName"), "programId", ch.get("pid"), "programName", u.get("title"),
                                "startTime", u.get("stimestring"), "endTime", u.get("etimestring"), "microPic", u.get("micro_pic"), "surl", ch.get("surl"), "hurl", ch.get("hurl")));
                    }
                }
                return ok("获取成功", out);
            }
            case "program/querTodayCenterList": {
                List<JSONObject> out = new ArrayList<>();
                JSONArray rec = seed.getJSONObject("recommend").getJSONArray(s(f, "type"));
                for (int i = 0; rec != null && i < rec.size(); i++) {
                    String[] ref = rec.getString(i).split(" ");
                    JSONObject ch = channel(ref[0]);
                    for (Object o : units(ch, LocalDate.now(zone), s(f, "cid"))) {
                        JSONObject u = (JSONObject) o;
                        if (u.getString("stimestring").equals(ref[1])) {
                            out.add(obj("programId", ch.get("pid"), "programUid", u.get("program_id"), "programName", u.get("title"), "channelName", ch.get("channelName"),
                                    "startTime", ref[1], "microPic", u.get("micro_pic"), "surl", ch.get("surl"), "hurl", ch.get("hurl"), "predetermined", u.get("predetermined")));
                        }
                    }
                }
                out.sort((a, b) -> a.getString("startTime").compareTo(b.getString("startTime")));
                return ok("获取成功", new JSONArray(new ArrayList<Object>(out)));
            }
            case "program/queryProgramTable":
            case "program/queryProgramHistoryTable": {
                boolean history = path.endsWith("HistoryTable");
                JSONObject ch = channel(s(f, "pid"));
                if (ch == null) {
                    return fail("频道不存在");
                }
                LocalDate today = LocalDate.now(zone);
                long now = System.currentTimeMillis() / 1000;
                JSONArray out = new JSONArray();
                for (int k = 0; k < 7; k++) {
                    LocalDate d = history ? today.minusDays(k) : today.plusDays(k);
                    JSONArray day = new JSONArray();
                    boolean published = history || !ch.containsKey("scheduleDays") || k < ch.getIntValue("scheduleDays");
                    for (Object o : published ? units(ch, d, s(f, "cid")) : new JSONArray()) {
                        if (!history || ((JSONObject) o).getLongValue("startTime") <= now) {
                            day.add(o);
                        }
                    }
                    String week = history ? d.format(DateTimeFormatter.ofPattern("MM-dd"))
                            : k == 0 ? "今天" : "周" + WEEKDAYS.charAt(d.getDayOfWeek().getValue() - 1);
                    out.add(obj("week", week, "data", day));
                }
                return ok("获取成功", out);
            }
            case "program/predetermine": {
                if (s(f, "channelid").isEmpty()) {
                    return fail("预约失败：缺少节目");
                }
                if (!booked(s(f, "gtclientid"), s(f, "channelid"))) {
                    JSONObject b = new JSONObject(true);
                    for (String k : new String[]{"channelid", "seconds", "gtclientid", "pid", "tvname", "chanelname", "surl", "hurl", "osname"}) {
                        b.put(k, s(f, k));
                    }
                    b.put("time", LocalDateTime.now().format(STAMP));
                    bookings.add(b);
                }
                return ok("预约成功", null);
            }
            case "user/login": {
                String phone = s(f, "phone");
                String password = s(f, "password");
                if (phone.isEmpty() || password.isEmpty()) {
                    return fail("请输入手机号和密码");
                }
                JSONObject u = users.get(phone);
                if (u == null) {
                    u = obj("userid", String.valueOf(10001 + users.size()), "phone", phone, "password", password, "recphone", s(f, "recphone"),
                            "time", LocalDateTime.now().format(STAMP));
                    users.put(phone, u);
                    return ok("注册成功", obj("userid", u.get("userid")));
                }
                return u.getString("password").equals(password) ? ok("登录成功", obj("userid", u.get("userid"))) : fail("密码错误");
            }
            case "user/getmessagelist": {
                Set<String> cids = new HashSet<>(clientIds.getOrDefault(s(f, "userid"), new HashSet<String>()));
                if (f.containsKey("cid")) {
                    cids.add(s(f, "cid"));
                }
                JSONArray out = new JSONArray();
                for (int i = bookings.size() - 1; i >= 0; i--) {
                    JSONObject b = bookings.getJSONObject(i);
                    if (cids.contains(b.getString("gtclientid"))) {
                        String when = b.getString("seconds").matches("\\d+")
                                ? Instant.ofEpochSecond(Long.parseLong(b.getString("seconds"))).atZone(zone).format(MINUTE)
                                : b.getString("seconds");
                        out.add(obj("title", "节目预约提醒", "content", "您预约的《" + b.getString("tvname") + "》将于" + when + "在" + b.getString("chanelname") + "播出，请准时收看。",
                                "time", b.getString("time")));
                    }
                }
                out.addAll(seed.getJSONArray("notices"));
                return ok("获取成功", out);
            }
            case "user/reportbug": {
                if (s(f, "desc").isEmpty() && s(f, "images").isEmpty()) {
                    return fail("请填写问题描述");
                }
                bugs.add(obj("desc", s(f, "desc"), "images", s(f, "images"), "time", LocalDateTime.now().format(STAMP)));
                return ok("提交成功", null);
            }
            case "fault/getfaultlistbycustomer": {
                for (int i = faults.size() - 1; i >= 0; i--) {
                    JSONObject x = faults.getJSONObject(i);
                    if (x.getString("userid").equals(s(f, "userid")) && x.getString("state").equals("处理中")) {
                        return ok("获取成功", x);
                    }
                }
                return ok("暂无报修", null);
            }
            case "fault/addfault": {
                if (s(f, "desc").isEmpty()) {
                    return fail("请填写故障描述");
                }
                JSONObject x = obj("faultId", "F" + (++seq), "userid", s(f, "userid"), "cardnum", s(f, "cardnum"), "phone", s(f, "phone"),
                        "desc", s(f, "desc"), "state", "处理中", "time", LocalDateTime.now().format(STAMP));
                faults.add(x);
                return ok("报修成功", obj("faultId", x.get("faultId")));
            }
            case "tvcard/querycardinf": {
                JSONObject c = subscriber(s(f, "cardnum"), "");
                return c == null ? fail("未查询到该收视卡信息") : ok("查询成功",
                        obj("cardNum", c.get("cardNum"), "userName", c.get("userName"), "phoneNum", c.get("phoneNum"), "deviceAddress", c.get("deviceAddress")));
            }
            case "tvcard/bindcard": {
                JSONObject c = subscriber(s(f, "cardnum"), "");
                if (s(f, "userid").isEmpty()) {
                    return fail("请先登录");
                } else if (c == null) {
                    return fail("收视卡号不存在，请核对后重试");
                } else if (!select(cards, "cardNum", c.getString("cardNum")).isEmpty()) {
                    return fail("该卡已被绑定");
                }
                String type = cards(s(f, "userid")).isEmpty() ? "1" : "2";
                cards.add(obj("cardId", String.valueOf(++seq), "cardNum", c.get("cardNum"), "subscriberid", c.get("subscriberid"), "userName", c.get("userName"),
                        "phoneNum", c.get("phoneNum"), "deviceAddress", c.get("deviceAddress"), "cardType", type, "userid", s(f, "userid")));
                return ok("绑定成功", obj("subscriberid", c.get("subscriberid"), "cardType", type));
            }
            case "tvcard/unbindcard": {
                for (int i = 0; i < cards.size(); i++) {
                    JSONObject c = cards.getJSONObject(i);
                    if (c.getString("cardId").equals(s(f, "cardid"))) {
                        if (c.getString("cardType").equals("1")) {
                            return fail("主卡不能解除绑定");
                        }
                        cards.remove(i);
                        return ok("解除绑定成功", null);
                    }
                }
                return fail("未找到该绑定卡");
            }
            case "tvcard/queryCardListByUserid": {
                JSONArray mine = cards(s(f, "userid"));
                mine.sort((a, b) -> ((JSONObject) a).getString("cardType").compareTo(((JSONObject) b).getString("cardType")));
                return ok("获取成功", mine);
            }
            case "tvcard/getproductlist": {
                String type = s(f, "typename");
                JSONObject sub = subscriber("", s(f, "subscriberId"));
                if ((type.equals("标清") || type.equals("高清")) && sub != null) {
                    type = sub.getString("box");
                }
                JSONArray list = seed.getJSONObject("products").getJSONArray(type);
                return list == null ? fail("没有该类产品") : ok("获取成功", obj("type", type, "data", list));
            }
            case "tvcard/ifPromiseUser": {
                JSONObject sub = subscriber(s(f, "cardnum"), s(f, "subscriberId"));
                return ok("查询成功", sub != null && sub.getJSONArray("allow").contains(s(f, "type")) ? "true" : "false");
            }
            case "tvcard/renew_product": {
                JSONObject p = product(s(f, "productBossid"));
                if (p == null) {
                    return fail("产品不存在");
                }
                String remark = s(f, "remark");
                boolean appointment = remark.matches(".*\\d{4}-\\d{1,2}-\\d{1,2}.*\\d{1,2}:\\d{2}.*");
                if (!s(f, "pushid").isEmpty()) {
                    clientIds.computeIfAbsent(s(f, "userid"), k -> new HashSet<String>()).add(s(f, "pushid"));
                }
                String id = "GS" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", ++seq);
                orders.add(0, obj("orderId", id, "userid", s(f, "userid"), "subscriberId", s(f, "subscriberId"), "cardnum", s(f, "cardnum"),
                        "productId", p.get("productId"), "productName", p.get("productName"), "payPrice", p.get("productPrice"), "month", s(f, "month"),
                        "remark", remark, "phone", s(f, "phone"), "appointment", appointment, "paid", false, "orderTime", LocalDateTime.now().format(STAMP)));
                return ok(appointment ? "预约成功" : "下单成功", obj("orderId", id));
            }
            case "tvcard/getorderlist": {
                boolean appointments = s(f, "paytype").equals("2");
                int page = Math.max(1, number(s(f, "pageindex"), 1));
                int size = Math.max(1, number(s(f, "pagesize"), 10));
                JSONArray out = new JSONArray();
                int n = 0;
                for (int i = 0; i < orders.size(); i++) {
                    JSONObject o = orders.getJSONObject(i);
                    if (!o.getString("userid").equals(s(f, "userid")) || o.getBooleanValue("appointment") != appointments || n++ < (page - 1) * size || out.size() >= size) {
                        continue;
                    }
                    boolean paid = o.getBooleanValue("paid");
                    out.add(obj("orderNum", o.get("orderId"),
                            "orderDesc", o.getString("productName") + (appointments ? "（预约" + o.getString("remark") + "）" : ""),
                            "orderTime", o.get("orderTime"), "payPrice", o.get("payPrice"),
                            "payState", appointments ? "已预约" : paid ? "已支付" : "未支付",
                            "paychanneltype", appointments ? "预约安装" : paid ? "在线支付" : "",
                            "billkey", o.getString("cardnum").isEmpty() ? o.get("subscriberId") : o.get("cardnum")));
                }
                return ok("获取成功", out);
            }
            case "video/gettopcategory":
                return ok("获取成功", seed.getJSONArray("vodCategories"));
            case "video/gethomepage": {
                JSONObject cat = null;
                for (Object o : seed.getJSONArray("vodCategories")) {
                    JSONObject c = (JSONObject) o;
                    if (c.getString("id").equals(s(f, "id")) || (s(f, "id").isEmpty() && c.getString("epgcolumnid").equals(s(f, "epgcolumnid")))) {
                        cat = c;
                    }
                }
                if (cat == null) {
                    return fail("栏目不存在");
                }
                JSONArray out = new JSONArray();
                JSONArray sections = seed.getJSONObject("sections").getJSONArray(cat.getString("id"));
                for (int i = 0; sections != null && i < sections.size(); i++) {
                    JSONArray ids = sections.getJSONObject(i).getJSONArray("ids");
                    JSONArray list = new JSONArray();
                    for (int j = 0; j < ids.size() && list.size() < 7; j++) {
                        list.add(card(video(ids.getString(j))));
                    }
                    out.add(obj("name", sections.getJSONObject(i).get("name"), "list", list));
                }
                return ok("获取成功", out);
            }
            case "video/filtercenter": {
                String column = s(f, "epgcolumnid");
                boolean allColumns = !given(column) || column.equals(seed.getJSONArray("vodCategories").getJSONObject(0).getString("epgcolumnid"));
                List<JSONObject> found = new ArrayList<>();
                for (Object o : seed.getJSONArray("videos")) {
                    JSONObject v = (JSONObject) o;
                    if ((allColumns || column.equals(v.getString("columnId"))) && matches(f, v, "area") && matches(f, v, "category") && matches(f, v, "year")) {
                        found.add(v);
                    }
                }
                if (s(f, "sort").equals("popular")) {
                    found.sort((a, b) -> Long.compare(b.getLongValue("playCount"), a.getLongValue("playCount")));
                } else if (s(f, "sort").equals("score")) {
                    found.sort((a, b) -> Double.compare(b.getDoubleValue("score"), a.getDoubleValue("score")));
                }
                int page = Math.max(1, number(s(f, "pageindex"), 1));
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * 12; i < found.size() && i < page * 12; i++) {
                    list.add(card(found.get(i)));
                }
                return ok("获取成功", obj("list", list));
            }
            case "video/getvideodetail": {
                JSONObject v = video(s(f, "id"));
                if (v == null) {
                    return fail("影片不存在");
                }
                int episodes = v.getIntValue("episodes");
                StringBuilder urls = new StringBuilder();
                for (int i = 1; i <= episodes; i++) {
                    urls.append(i > 1 ? "," : "").append(VOD).append(v.getString("id")).append('/').append(i).append(".m3u8");
                }
                String area = seed.getJSONObject("areas").getString(v.getString("area"));
                return ok("获取成功", obj("title", v.get("title"), "totalSerial", Math.max(episodes, v.getIntValue("total")), "playCount", v.get("playCount"), "category", v.get("category"),
                        "area", area == null ? v.get("area") : area, "actor", v.get("actor"), "director", v.get("director"), "year", v.get("year"),
                        "screenwriter", v.get("screenwriter"), "description", v.get("description"), "image", IMG + "vod/" + v.getString("id") + "_big.png",
                        "urls", urls.toString(), "meta", episodes > 1 ? 2 : 1));
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- catalogue helpers

    private List<JSONObject> channels() {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : seed.getJSONArray("channels")) {
            out.add((JSONObject) o);
        }
        return out;
    }

    private JSONObject channel(String pid) {
        for (JSONObject ch : channels()) {
            if (ch.getString("pid").equals(pid)) {
                return ch;
            }
        }
        return null;
    }

    /** One day of a channel's schedule; each program ends when the next begins, the last at the next day's first. */
    private JSONArray units(JSONObject ch, LocalDate d, String cid) {
        JSONArray programs = ch.getJSONArray("programs");
        JSONArray out = new JSONArray();
        for (int i = 0; i < programs.size(); i++) {
            String p = programs.getString(i);
            String start = p.substring(0, 5);
            boolean last = i == programs.size() - 1;
            String end = programs.getString(last ? 0 : i + 1).substring(0, 5);
            String id = ch.getString("pid") + "-" + d.format(DAY) + "-" + i;
            out.add(obj("program_id", id, "title", p.substring(6), "chanelname", ch.get("channelName"),
                    "startTime", String.valueOf(seconds(d, start)), "endTime", String.valueOf(seconds(last ? d.plusDays(1) : d, end)),
                    "stimestring", start, "etimestring", end, "predetermined", booked(cid, id),
                    "micro_pic", IMG + ch.getString("pid") + "/" + d.format(DAY) + start.replace(":", "") + ".png"));
        }
        return out;
    }

    private JSONObject onAir(JSONObject ch) {
        long now = System.currentTimeMillis() / 1000;
        LocalDate today = LocalDate.now(zone);
        JSONArray all = units(ch, today.minusDays(1), "");
        all.addAll(units(ch, today, ""));
        for (Object o : all) {
            JSONObject u = (JSONObject) o;
            if (u.getLongValue("startTime") <= now && now < u.getLongValue("endTime")) {
                return u;
            }
        }
        return all.getJSONObject(all.size() - 1);
    }

    private long seconds(LocalDate d, String hm) {
        return d.atTime(LocalTime.parse(hm)).atZone(zone).toEpochSecond();
    }

    private boolean booked(String cid, String unitId) {
        for (int i = 0; i < bookings.size(); i++) {
            JSONObject b = bookings.getJSONObject(i);
            if (b.getString("gtclientid").equals(cid) && b.getString("channelid").equals(unitId)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject subscriber(String cardNum, String subscriberId) {
        for (Object o : seed.getJSONArray("subscribers")) {
            JSONObject c = (JSONObject) o;
            if ((!cardNum.isEmpty() && c.getString("cardNum").equals(cardNum)) || (!subscriberId.isEmpty() && c.getString("subscriberid").equals(subscriberId))) {
                return c;
            }
        }
        return null;
    }

    private JSONObject product(String id) {
        for (Object list : seed.getJSONObject("products").values()) {
            for (Object o : (JSONArray) list) {
                if (((JSONObject) o).getString("productId").equals(id)) {
                    return (JSONObject) o;
                }
            }
        }
        return null;
    }

    private JSONObject order(String id) {
        for (int i = 0; i < orders.size(); i++) {
            if (orders.getJSONObject(i).getString("orderId").equals(id)) {
                return orders.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject video(String id) {
        for (Object o : seed.getJSONArray("videos")) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static JSONObject card(JSONObject v) {
        return obj("id", v.get("id"), "title", v.get("title"), "title2", v.get("title2"), "thumbnail", IMG + "vod/" + v.getString("id") + ".png", "columnId", v.get("columnId"));
    }

    private static boolean given(String value) {
        return !value.isEmpty() && !value.equals("0");
    }

    private static boolean matches(Map<String, Object> f, JSONObject v, String key) {
        return !given(s(f, key)) || s(f, key).equals(v.getString(key));
    }

    private static int number(String s, int otherwise) {
        return s.matches("-?\\d{1,9}") ? Integer.parseInt(s) : otherwise;
    }

    private static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static JSONObject ok(String message, Object data) {
        return obj("status", "200", "messsage", message, "data", data);
    }

    private static JSONObject fail(String message) {
        return obj("status", "500", "messsage", message, "data", null);
    }
}
