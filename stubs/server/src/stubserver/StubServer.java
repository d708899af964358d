/*
 * The project's replacement for the app's backend server, which can't be had. It serves the one
 * endpoint /ydzf/invoke (the operation is the "service" parameter) from seed data under
 * /stubserver/ on the class path and from what the app sends, all held in memory.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class StubServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /** Keys of an inspection record (T_ZFPT_XCJC as the app sends it); list filters use only these. */
    private static final Set<String> RECORD_KEYS = new HashSet<>(Arrays.asList("XH", "WRYID", "WRYBH", "TYSHXYDM",
            "ZZJGDM", "WRYMC", "WRYDZ", "SSQX", "HYLB", "PWYZ", "SFFXWT", "WTLX", "XCQK", "CLFS", "WD", "JD", "CJR",
            "CJSJ", "XGR", "XGSJ", "YHID", "TR_ID", "KSSJ", "JSSJ", "ZFRY"));
    /** Polluter keys that prefill the inspection form. */
    private static final String[] FORM_KEYS = {"WRYID", "WRYBH", "WRYMC", "WRYDZ", "TYSHXYDM", "ZZJGDM", "HYLB",
            "PWYZ"};
    /** Statistic card types, understood by GET_XCJC_LIST's "type": {type, title}. */
    private static final String[][] TYPES = {{"all", "全部检查"}, {"normal", "检查正常"}, {"abnormal", "发现问题"}};
    private static final int[] AQI_BOUNDS = {50, 100, 150, 200, 300};
    private static final String[] AQI_LEVELS = {"优", "良", "轻度污染", "中度污染", "重度污染", "严重污染"};
    private static final String[] AQI_TIPS = {"空气质量令人满意，各类人群可正常活动。",
            "空气质量可接受，极少数异常敏感人群应减少户外活动。",
            "儿童、老年人及心脏病、呼吸系统疾病患者应减少长时间、高强度的户外锻炼。",
            "儿童、老年人及心脏病、呼吸系统疾病患者避免长时间、高强度的户外锻炼，一般人群适量减少户外运动。",
            "儿童、老年人和心脏病、肺病患者应停留在室内，停止户外运动，一般人群减少户外运动。",
            "儿童、老年人和病人应当留在室内，避免体力消耗，一般人群应避免户外活动。"};

    /** One server copy of a table: rows by key and each row's modification time in millis. */
    private static final class Table {
        final String key;
        final List<String> columns;
        final Map<String, JsonObject> rows = new LinkedHashMap<>();
        final Map<String, Long> modified = new HashMap<>();

        Table(String key, List<String> columns) {
            this.key = key;
            this.columns = columns;
        }

        void put(JsonObject row, long mod) {
            rows.put(str(row, key), row);
            modified.put(str(row, key), mod);
        }
    }

    /** What a service answers. */
    private record Reply(int status, String type, byte[] body) {
    }

    private final JsonObject config;
    private final List<JsonObject> users;
    private final List<JsonObject> aqi;
    private final Map<String, Table> tables = new LinkedHashMap<>();
    private final Map<String, JsonObject> polluters = new LinkedHashMap<>();
    private final Map<String, JsonObject> records = new LinkedHashMap<>();
    /** Photos by record XH. */
    private final Map<String, List<JsonObject>> evidences = new HashMap<>();
    /** Stored files served under /ydzf/files/, by id. */
    private final Map<String, Path> servedFiles = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;
    private Path fileDir;

    public StubServer() {
        JsonObject seed = seed("config.json").getAsJsonObject();
        config = seed.getAsJsonObject("config");
        users = rows(seed.getAsJsonObject("users"));
        aqi = rows(seed.getAsJsonObject("aqi"));
        for (Map.Entry<String, JsonElement> e : seed("tables.json").getAsJsonObject().entrySet()) {
            JsonObject def = e.getValue().getAsJsonObject();
            Table t = new Table(def.get("key").getAsString(), strings(def.getAsJsonArray("columns")));
            for (JsonObject row : rows(def)) {
                t.put(row, parseTime(row.has("XGSJ") ? str(row, "XGSJ") : str(row, "GXSJ")));
            }
            tables.put(e.getKey(), t);
        }
        for (JsonObject p : rows(seed("polluters.json").getAsJsonObject())) {
            polluters.put(str(p, "WRYID"), p);
        }
        for (JsonObject r : rows(seed("records.json").getAsJsonObject())) {
            records.put(str(r, "XH"), r);
        }
    }

    /** Starts listening on 127.0.0.1; port 0 picks a free port. */
    public void start(int port) throws IOException {
        fileDir = Files.createTempDirectory("stubserver");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ydzf/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public String getServiceUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ydzf/invoke";
    }

    /** A row of the server's copy of a table, by its key; null when it holds none. */
    public synchronized JsonObject row(String table, String key) {
        Table t = tables.get(table);
        return t == null ? null : t.rows.get(key);
    }

    public void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        executor.shutdownNow();
        server = null;
        try (var walk = Files.walk(fileDir)) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer();
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.getServiceUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Reply reply;
            if (path.equals("/ydzf/invoke")) {
                Request req = Request.parse(ex);
                synchronized (this) {
                    reply = invoke(req);
                }
            } else if (path.startsWith("/ydzf/files/")) {
                Path f;
                synchronized (this) {
                    f = servedFiles.get(path.substring("/ydzf/files/".length()));
                }
                reply = f == null ? notFound() : new Reply(200, contentType(f.toString()), Files.readAllBytes(f));
            } else {
                reply = notFound();
            }
            send(ex, reply);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, new Reply(500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8)));
        } finally {
            ex.close();
        }
    }

    /** Sends the reply, honouring "Range: bytes=n-" on successful replies. */
    private static void send(HttpExchange ex, Reply r) throws IOException {
        byte[] body = r.body();
        int status = r.status();
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range);
        if (status == 200 && m != null && m.find()) {
            int from = (int) Math.min(Long.parseLong(m.group(1)), body.length);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            body = Arrays.copyOfRange(body, from, body.length);
            status = 206;
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Reply invoke(Request req) throws IOException {
        // userid is the logged-in user, or the client account before any login.
        String userId = req.get("userid");
        if (!(str(config, "appUser").equals(userId) || users.stream().anyMatch(u -> str(u, "YHID").equals(userId)))
                || !str(config, "appPassword").equals(req.get("password"))) {
            return json(fail("应用认证失败，请检查客户端配置"));
        }
        String service = req.text("service");
        switch (service) {
            case "LOGIN": return json(login(req));
            case "DATASYNC_REQUEST": return xml(syncXml(req.text("table"), parseLong(req.text("responseTime"))));
            case "QUERY_MANUAL_DATA": return xml(syncXml(str(config, "manualTable"), 0));
            case "GET_HOME_DATA": return json(homeData(req));
            case "SUBMIT_TABLE_FILE": return json(submitTableFile(req));
            case "SUBMIT_XCJC": return json(submitRecord(req));
            case "QUERY_WRY_SITES_DATA": return json(nearbySites(req));
            case "QUERY_WRY_LIST_DATA": return json(polluterList(req));
            case "COMMIT_NEW_WRY_DATA": return json(commitPolluter(req));
            case "QUERY_ZFRY_DATA": return json(personList(req));
            case "DOWNLOAD_MANUAL_FILE": return manualFile(req.text("fileId"));
            case "GET_XCJC_LIST": return json(recordList(req));
            case "GET_XCJC_DETAIL": return json(recordDetail(req));
            case "DATA_STATISTICS":
                return new Reply(200, "text/html; charset=UTF-8", statisticPage(req.text("yhid")).getBytes(StandardCharsets.UTF_8));
            default: return json(fail("不支持的服务：" + service));
        }
    }

    // ---------------------------------------------------------------- services

    private JsonObject login(Request req) {
        for (JsonObject u : users) {
            if (str(u, "YHSJH").equals(req.text("phoneCode")) && str(u, "MM").equals(req.get("passwordCode"))) {
                return ok(copy(u, "YHID", "YHM", "YHSJH", "ZZJG"), null);
            }
        }
        return fail("手机号或密码错误");
    }

    /** The sync XML of one table with the rows modified after {@code since}; an unknown table has no rows. */
    private String syncXml(String name, long since) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<sync>\n");
        x.append("<table>").append(esc(name)).append("</table>\n");
        x.append("<response-time>").append(System.currentTimeMillis()).append("</response-time>\n");
        Table t = tables.get(name);
        if (t != null) {
            for (String c : t.columns) {
                x.append("<field name=\"").append(c).append("\" type=\"TEXT\"")
                        .append(c.equals(t.key) ? " primary_key=\"true\"" : "").append("/>\n");
            }
            for (Map.Entry<String, JsonObject> e : t.rows.entrySet()) {
                if (t.modified.get(e.getKey()) <= since) {
                    continue;
                }
                x.append("<data-item>\n");
                for (String c : t.columns) {
                    x.append("<data-field field=\"").append(c).append("\">").append(esc(str(e.getValue(), c)))
                            .append("</data-field>\n");
                }
                x.append("</data-item>\n");
            }
        }
        return x.append("</sync>\n").toString();
    }

    private JsonObject homeData(Request req) {
        JsonObject data = new JsonObject();
        String city = req.text("city").replaceAll("市$", "");
        if (city.isEmpty()) {
            city = str(config, "defaultCity");
        }
        for (JsonObject a : aqi) {
            if (str(a, "city_name").startsWith(city)) {
                int value = Integer.parseInt(str(a, "aqi"));
                int level = 0;
                while (level < AQI_BOUNDS.length && value > AQI_BOUNDS[level]) {
                    level++;
                }
                JsonObject air = copy(a, "city_name", "aqi", "primary_pollutant", "pm2_5");
                air.addProperty("LEVEL", AQI_LEVELS[level]);
                air.addProperty("tips", AQI_TIPS[level]);
                // Readings are published on the hour.
                air.addProperty("time_point", ZonedDateTime.now(ZONE).truncatedTo(ChronoUnit.HOURS).format(SECONDS));
                data.add("air", air);
                break;
            }
        }
        List<JsonObject> own = ownRecords(req.text("yhid"));
        JsonArray statistic = new JsonArray();
        for (String[] t : TYPES) {
            JsonObject s = new JsonObject();
            s.addProperty("title", t[1]);
            s.addProperty("count", String.valueOf(own.stream().filter(r -> ofType(r, t[0])).count()));
            s.addProperty("type", t[0]);
            statistic.add(s);
        }
        data.add("statistic", statistic);
        return ok(data, null);
    }

    /**
     * Parts named {@code <TABLE>.tabd} hold a JSON array of rows, upserted by the table's key;
     * any other file part is stored as it is.
     */
    private JsonObject submitTableFile(Request req) throws IOException {
        List<String> stored = new ArrayList<>();
        List<String> files = new ArrayList<>();
        for (Request.Part p : req.files) {
            String name = p.name().isEmpty() ? p.filename() : p.name();
            if (name.endsWith(".tabd")) {
                String tn = name.substring(name.lastIndexOf('/') + 1, name.length() - ".tabd".length());
                JsonArray rows;
                try {
                    rows = JsonParser.parseString(new String(p.data(), StandardCharsets.UTF_8)).getAsJsonArray();
                } catch (RuntimeException e) {
                    continue;
                }
                long now = System.currentTimeMillis();
                for (JsonElement el : rows) {
                    JsonObject row = el.getAsJsonObject();
                    Table t = tables.computeIfAbsent(tn, k -> new Table(row.has("XH") ? "XH" : row.has("ID") ? "ID"
                            : row.keySet().iterator().next(), new ArrayList<>(row.keySet())));
                    t.put(row, now);
                }
                stored.add(tn);
            } else {
                storeFile(p);
                files.add(name);
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("isSuccess", !stored.isEmpty() || !files.isEmpty());
        r.addProperty("tables", String.join(";", stored));
        r.addProperty("files", String.join(",", files));
        return r;
    }

    /** Upserts an inspection record by XH; its photos replace those of an earlier send. */
    private JsonObject submitRecord(Request req) throws IOException {
        JsonObject rec = req.get("data") != null ? JsonParser.parseString(req.get("data")).getAsJsonObject() : new JsonObject();
        if (req.get("data") == null) {
            req.params.forEach((k, v) -> {
                if (RECORD_KEYS.contains(k)) {
                    rec.addProperty(k, v);
                }
            });
        }
        rec.remove("isSubmitted");
        String xh = str(rec, "XH");
        if (xh.isEmpty()) {
            return fail("缺少记录编号XH");
        }
        String yhid = req.text("yhid");
        String now = LocalDateTime.now(ZONE).format(MINUTES);
        for (String k : new String[] {"YHID", "CJR", "XGR"}) {
            if (str(rec, k).isEmpty()) {
                rec.addProperty(k, yhid);
            }
        }
        for (String k : new String[] {"CJSJ", "XGSJ"}) {
            if (str(rec, k).length() < 10) {
                rec.addProperty(k, now);
            }
        }
        for (JsonObject old : evidences.getOrDefault(xh, List.of())) {
            Files.deleteIfExists(servedFiles.remove(str(old, "XH")));
        }
        List<JsonObject> photos = new ArrayList<>();
        for (Request.Part p : req.files) {
            JsonObject ev = new JsonObject();
            String id = storeFile(p);
            ev.addProperty("XH", id);
            ev.addProperty("RECORDID", xh);
            ev.addProperty("NAME", p.filename());
            ev.addProperty("REMOTEPATH", "http://" + (req.host == null ? "127.0.0.1:" + server.getAddress().getPort()
                    : req.host) + "/ydzf/files/" + id);
            ev.addProperty("CJR", str(rec, "YHID"));
            ev.addProperty("CJSJ", now);
            ev.addProperty("XGR", str(rec, "YHID"));
            ev.addProperty("XGSJ", now);
            photos.add(ev);
        }
        records.put(xh, rec);
        evidences.put(xh, photos);
        JsonObject data = new JsonObject();
        data.addProperty("XH", xh);
        data.addProperty("photos", photos.size());
        return ok(data, null);
    }

    /**
     * Polluters, and places of inspection records whose polluter is unknown, within the
     * configured radius of (jd, wd), nearest first.
     */
    private JsonObject nearbySites(Request req) {
        JsonArray data = new JsonArray();
        double jd = parseDouble(req.text("jd"));
        double wd = parseDouble(req.text("wd"));
        if (Double.isNaN(jd) || Double.isNaN(wd)) {
            return ok(data, 0);
        }
        double radius = config.get("nearbyRadiusKm").getAsDouble() * 1000;
        List<JsonObject> sites = new ArrayList<>(polluters.values());
        Set<String> names = sites.stream().map(p -> str(p, "WRYMC")).collect(Collectors.toSet());
        for (JsonObject r : sortedRecords(records.values())) {
            if (!polluters.containsKey(str(r, "WRYID")) && names.add(str(r, "WRYMC"))) {
                sites.add(r);
            }
        }
        List<JsonObject> near = new ArrayList<>();
        for (JsonObject s : sites) {
            double d = distance(jd, wd, s);
            if (d <= radius) {
                JsonObject item = copy(s, FORM_KEYS);
                String last = sortedRecords(records.values()).stream()
                        .filter(r -> str(r, "WRYMC").equals(str(s, "WRYMC"))).map(r -> str(r, "XGSJ"))
                        .findFirst().orElse(null);
                item.addProperty("title", str(s, "WRYMC"));
                item.addProperty("detail", "距离" + formatDistance(d)
                        + (last == null ? "，暂无检查记录" : "，最近检查 " + last.substring(0, 10)));
                item.addProperty("_d", d);
                near.add(item);
            }
        }
        near.sort(Comparator.comparingDouble(r -> r.get("_d").getAsDouble()));
        near.forEach(r -> {
            r.remove("_d");
            data.add(r);
        });
        return ok(data, data.size());
    }

    private JsonObject polluterList(Request req) {
        String name = req.text("wrymc");
        double jd = parseDouble(req.text("jd"));
        double wd = parseDouble(req.text("wd"));
        boolean located = !Double.isNaN(jd) && !Double.isNaN(wd);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : polluters.values()) {
            if (str(p, "WRYMC").contains(name)) {
                JsonObject row = p.deepCopy();
                double d = located ? distance(jd, wd, p) : Double.NaN;
                row.addProperty("DISTANCE", Double.isNaN(d) || Double.isInfinite(d) ? "" : formatDistance(d));
                row.addProperty("_d", Double.isNaN(d) ? 0 : d);
                found.add(row);
            }
        }
        if (located) {
            found.sort(Comparator.comparingDouble(r -> r.get("_d").getAsDouble()));
        }
        found.forEach(r -> r.remove("_d"));
        return page(found, req);
    }

    private JsonObject commitPolluter(Request req) {
        JsonObject p = JsonParser.parseString(req.get("data") == null ? "{}" : req.get("data")).getAsJsonObject();
        if (str(p, "WRYMC").isEmpty()) {
            return fail("污染源名称不能为空");
        }
        String id = str(p, "WRYID");
        if (id.isEmpty() || polluters.containsKey(id)) {
            return fail(id.isEmpty() ? "缺少污染源编号" : "污染源已存在");
        }
        String code = str(p, "TYSHXYDM");
        if (!code.isEmpty() && polluters.values().stream().anyMatch(o -> code.equals(str(o, "TYSHXYDM")))) {
            return fail("统一社会信用代码已登记");
        }
        p.addProperty("CJR", req.text("yhid"));
        p.addProperty("CJSJ", LocalDateTime.now(ZONE).format(SECONDS));
        polluters.put(id, p);
        return ok(copy(p, "WRYID", "WRYBH"), null);
    }

    /** Officers of org {@code ssjgid} and its sub-orgs (T_ZZJGB by BMFID) whose name contains {@code xm}. */
    private JsonObject personList(Request req) {
        Map<String, JsonObject> orgs = tables.get("T_ZZJGB").rows;
        Set<String> scope = new HashSet<>();
        String root = req.text("ssjgid");
        if (root.isEmpty()) {
            scope.addAll(orgs.keySet());
        } else {
            scope.add(root);
            for (int size = 0; size != scope.size(); ) {
                size = scope.size();
                orgs.values().stream().filter(o -> scope.contains(str(o, "BMFID"))).forEach(o -> scope.add(str(o, "SSJGID")));
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject z : tables.get("T_ZFRYXX").rows.values()) {
            if (scope.contains(str(z, "SSJGID")) && str(z, "XM").contains(req.text("xm"))) {
                JsonObject p = copy(z, "YHID", "XM", "SSJGID", "SJHM");
                p.addProperty("BMMC", orgs.containsKey(str(z, "SSJGID")) ? str(orgs.get(str(z, "SSJGID")), "BMMC") : "");
                found.add(p);
            }
        }
        return page(found, req);
    }

    /** The bytes of a manual file: /stubserver/manual/<fileId> for a file row of the manual table. */
    private Reply manualFile(String fileId) throws IOException {
        JsonObject row = tables.get(str(config, "manualTable")).rows.get(fileId);
        if (row == null || !"1".equals(str(row, "SFWJ"))) {
            return notFound();
        }
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/manual/" + fileId)) {
            return in == null ? notFound() : new Reply(200, contentType(str(row, "WJMC")), in.readAllBytes());
        }
    }

    private JsonObject recordList(Request req) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : ownRecords(req.text("yhid"))) {
            if (!ofType(r, req.text("type"))) {
                continue;
            }
            boolean match = true;
            for (Map.Entry<String, String> f : req.params.entrySet()) {
                String key = f.getKey().toUpperCase();
                if (RECORD_KEYS.contains(key) && !f.getValue().isEmpty() && !str(r, key).contains(f.getValue().trim())) {
                    match = false;
                }
            }
            if (match) {
                found.add(r);
            }
        }
        return page(found, req);
    }

    private JsonObject recordDetail(Request req) {
        JsonObject r = records.get(req.text("xh"));
        if (r == null) {
            return fail("未找到该检查记录");
        }
        JsonObject data = r.deepCopy();
        JsonArray photos = new JsonArray();
        evidences.getOrDefault(str(r, "XH"), List.of()).forEach(photos::add);
        data.add("evidences", photos);
        return ok(data, null);
    }

    /** An HTML page of the user's inspection counts by type, problem type and district. */
    private String statisticPage(String yhid) {
        List<JsonObject> own = ownRecords(yhid);
        String name = users.stream().filter(u -> str(u, "YHID").equals(yhid)).map(u -> str(u, "YHM")).findFirst().orElse(yhid);
        StringBuilder h = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>执法统计</title>"
                + "<style>body{font-family:sans-serif;margin:12px}table{width:100%;border-collapse:collapse;margin-bottom:16px}"
                + "th,td{border:1px solid #ccc;padding:6px;text-align:left}th{background:#1e88e5;color:#fff}</style>"
                + "</head><body>\n<h3>" + esc(name) + "的现场检查统计</h3>\n");
        Map<String, Integer> byType = new LinkedHashMap<>();
        for (String[] t : TYPES) {
            byType.put(t[1], (int) own.stream().filter(r -> ofType(r, t[0])).count());
        }
        Map<String, Integer> byProblem = new TreeMap<>();
        Map<String, Integer> byDistrict = new TreeMap<>();
        Map<String, JsonObject> codes = tables.get("T_ZFPT_GGDMZ").rows;
        Map<String, JsonObject> regions = tables.get(str(config, "regionTable")).rows;
        for (JsonObject r : own) {
            for (String code : str(r, "WTLX").trim().split("\\s*,\\s*")) {
                if (!code.isEmpty()) {
                    byProblem.merge(codes.containsKey(code) ? str(codes.get(code), "DMNR") : code, 1, Integer::sum);
                }
            }
            String q = str(r, "SSQX");
            String district = q.isEmpty() ? "未填写" : regions.containsKey(q) ? str(regions.get(q), "AREA_NAME") : q;
            byDistrict.merge(district, 1, Integer::sum);
        }
        appendTable(h, "检查情况", byType);
        appendTable(h, "问题类型", byProblem);
        appendTable(h, "所属区县", byDistrict);
        return h.append("</body></html>\n").toString();
    }

    // ---------------------------------------------------------------- helpers

    private static void appendTable(StringBuilder h, String title, Map<String, Integer> counts) {
        h.append("<table><tr><th>").append(title).append("</th><th>数量</th></tr>\n");
        if (counts.isEmpty()) {
            h.append("<tr><td colspan=\"2\">暂无数据</td></tr>\n");
        }
        counts.forEach((k, v) -> h.append("<tr><td>").append(esc(k)).append("</td><td>").append(v).append("</td></tr>\n"));
        h.append("</table>\n");
    }

    /** The user's records, newest first by XGSJ. */
    private List<JsonObject> ownRecords(String yhid) {
        return sortedRecords(records.values().stream().filter(r -> str(r, "YHID").equals(yhid)).collect(Collectors.toList()));
    }

    private static List<JsonObject> sortedRecords(Collection<JsonObject> rs) {
        List<JsonObject> list = new ArrayList<>(rs);
        list.sort(Comparator.comparing((JsonObject r) -> str(r, "XGSJ")).reversed());
        return list;
    }

    /** Statistic types: all (or none given), normal (SFFXWT "0") and abnormal (anything else). */
    private static boolean ofType(JsonObject r, String type) {
        switch (type == null ? "" : type) {
            case "":
            case "all": return true;
            case "normal": return "0".equals(str(r, "SFFXWT"));
            case "abnormal": return !"0".equals(str(r, "SFFXWT"));
            default: return false;
        }
    }

    /** One page of rows: fixed page size, 1-based P_CURRENT, a missing or non-positive one is page 1. */
    private JsonObject page(List<JsonObject> all, Request req) {
        int size = config.get("pageSize").getAsInt();
        int current = (int) Math.max(1, parseLong(req.text("P_CURRENT")));
        JsonArray data = new JsonArray();
        all.stream().skip((long) (current - 1) * size).limit(size).forEach(data::add);
        return ok(data, all.size());
    }

    /** Stores an uploaded part in the temp dir and returns the id it is served under. */
    private String storeFile(Request.Part p) throws IOException {
        String base = p.filename().replaceAll(".*[/\\\\]", "").replaceAll("[^\\w.\\-]", "_");
        String id = UUID.randomUUID().toString().replace("-", "") + "_" + base;
        Path f = fileDir.resolve(id);
        Files.write(f, p.data());
        servedFiles.put(id, f);
        return id;
    }

    /** Metres between (jd, wd) and the row's JD/WD; infinite when the row has no coordinates. */
    private static double distance(double jd, double wd, JsonObject row) {
        double jd2 = parseDouble(str(row, "JD"));
        double wd2 = parseDouble(str(row, "WD"));
        if (Double.isNaN(jd2) || Double.isNaN(wd2)) {
            return Double.POSITIVE_INFINITY;
        }
        double dLat = Math.toRadians(wd2 - wd);
        double dLon = Math.toRadians(jd2 - jd);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(wd)) * Math.cos(Math.toRadians(wd2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static String formatDistance(double metres) {
        return metres < 1000 ? Math.round(metres) + "m" : String.format("%.1fkm", metres / 1000);
    }

    private static JsonObject ok(JsonElement data, Integer total) {
        JsonObject r = new JsonObject();
        r.addProperty("result", "1");
        r.addProperty("message", "");
        r.add("data", data);
        if (total != null) {
            r.addProperty("total", total);
        }
        return r;
    }

    private static JsonObject fail(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("result", "0");
        r.addProperty("message", message);
        return r;
    }

    private static Reply json(JsonObject o) {
        return new Reply(200, "application/json; charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply xml(String x) {
        return new Reply(200, "text/xml; charset=UTF-8", x.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain; charset=UTF-8", "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "pdf": return "application/pdf";
            case "txt": return "text/plain; charset=UTF-8";
            case "jpg":
            case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "json": return "application/json";
            default: return "application/octet-stream";
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject copy(JsonObject o, String... keys) {
        JsonObject c = new JsonObject();
        for (String k : keys) {
            c.addProperty(k, str(o, k));
        }
        return c;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** Seed times are "yyyy-MM-dd HH:mm[:ss]" in China time; anything else counts as the epoch. */
    private static long parseTime(String s) {
        try {
            return LocalDateTime.parse(s, s.length() > 16 ? SECONDS : MINUTES).atZone(ZONE).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static List<String> strings(JsonArray a) {
        List<String> l = new ArrayList<>();
        a.forEach(e -> l.add(e.getAsString()));
        return l;
    }

    /** Seed rows: {"fields":[...], "rows":[[...]], "defaults":{...}}, or "rows" of objects. */
    private static List<JsonObject> rows(JsonObject def) {
        List<String> fields = def.has("fields") ? strings(def.getAsJsonArray("fields"))
                : def.has("columns") ? strings(def.getAsJsonArray("columns")) : List.of();
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement el : def.getAsJsonArray("rows")) {
            JsonObject row = new JsonObject();
            if (def.has("defaults")) {
                def.getAsJsonObject("defaults").entrySet().forEach(e -> row.add(e.getKey(), e.getValue()));
            }
            if (el.isJsonArray()) {
                for (int i = 0; i < fields.size(); i++) {
                    row.addProperty(fields.get(i), el.getAsJsonArray().get(i).getAsString());
                }
            } else {
                el.getAsJsonObject().entrySet().forEach(e -> row.add(e.getKey(), e.getValue()));
            }
            out.add(row);
        }
        return out;
    }

    /** Seed files are JSON with comments, read leniently. */
    private static JsonElement seed(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/" + name)) {
            if (in == null) {
                throw new IllegalStateException("seed file missing from the class path: /stubserver/" + name);
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
