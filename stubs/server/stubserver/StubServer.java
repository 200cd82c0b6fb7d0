// StubServer: a stand-in replacement for the app's PHP server (the back end reached through
// getDashboardClient), for tests and the start command. It answers the 31 endpoints of
// the app's calls (shared/API.md) from tables seeded from a data file (see data.txt) plus what the app posts,
// and serves the images in images/ and the uploaded gallery pictures at /images/<name>.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    static final int PAGE = 5;
    private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private Path imageDir;
    private HttpServer http;

    public static StubServer start(int port, Path dataFile) {
        try {
            StubServer s = new StubServer();
            s.load(dataFile);
            s.imageDir = dataFile.toAbsolutePath().getParent().resolve("images");
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.http.createContext("/", s::handle);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://localhost:" + port() + "/"; }

    public void stop() { http.stop(0); }

    public synchronized List<Map<String, String>> table(String name) {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> r : t(name)) copy.add(new LinkedHashMap<>(r));
        return copy;
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "stubs/server/data.txt"));
        System.out.println("StubServer running at " + s.baseUrl());
    }

    // ---- data ----

    private void load(Path dataFile) throws IOException {
        List<Map<String, String>> rows = null;
        String[] fields = null;
        for (String line : Files.readAllLines(dataFile, UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            if (line.startsWith("[")) {
                int e = line.indexOf(']');
                rows = t(line.substring(1, e).trim());
                fields = line.substring(e + 1).trim().split("\\|");
                continue;
            }
            String[] v = line.split("\\|", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < fields.length; i++) row.put(fields[i].trim(), i < v.length ? v[i] : "");
            rows.add(row);
        }
    }

    private List<Map<String, String>> t(String name) { return tables.computeIfAbsent(name, k -> new ArrayList<>()); }

    private String kv(String table, String key) {
        for (Map<String, String> r : t(table)) if (key.equals(r.get("key"))) return r.get("value");
        return "";
    }

    static long num(String s) {
        try { return Long.parseLong(s.trim()); } catch (Exception e) { return 0; }
    }

    static long ts(Map<String, String> r) { return num(r.get("timestamp")); }

    static String now() { return String.valueOf(System.currentTimeMillis() / 1000); }

    /** Rows newest first; rows with the same timestamp keep the later-added one first. */
    private List<Map<String, String>> newest(String name) {
        List<Map<String, String>> l = new ArrayList<>(t(name));
        Collections.reverse(l);
        l.sort((a, b) -> Long.compare(ts(b), ts(a)));
        return l;
    }

    private List<Map<String, String>> newer(List<Map<String, String>> l, String lasttime) {
        long lt = num(lasttime);
        return l.stream().filter(r -> ts(r) > lt).collect(Collectors.toList());
    }

    private List<Map<String, String>> olderPage(List<Map<String, String>> l, String lasttime) {
        long lt = num(lasttime);
        return l.stream().filter(r -> ts(r) < lt).limit(PAGE).collect(Collectors.toList());
    }

    /** A request is listed for as many days as its (numeric) title says, counted from its arrival. */
    private List<Map<String, String>> liveRequests() {
        long nowS = num(now());
        return newest("requests").stream().filter(r -> !r.get("title").trim().matches("\\d+")
                || ts(r) + num(r.get("title")) * 86400 > nowS).collect(Collectors.toList());
    }

    private Map<String, String> store(String table, Map<String, String> p, String... fields) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < fields.length; i += 2) row.put(fields[i], fields[i + 1]);
        row.put("uuid", p.getOrDefault("UUID", ""));
        row.put("agent", p.getOrDefault("Agent", ""));
        row.put("version", p.getOrDefault("Version", ""));
        row.put("timestamp", now());
        t(table).add(row);
        return row;
    }

    private String nextId(String table) {
        return String.valueOf(t(table).stream().mapToLong(r -> num(r.get("id"))).max().orElse(0) + 1);
    }

    private String img(String name) {
        if (name == null || name.isEmpty() || name.startsWith("http")) return name == null ? "" : name;
        return baseUrl() + "images/" + name;
    }

    static String first(List<Map<String, String>> l, String key) { return l.isEmpty() ? "" : l.get(0).get(key); }

    // ---- JSON ----

    static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : (s == null ? "" : s).toCharArray()) {
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default: if (c < 0x20) b.append(String.format("\\u%04x", (int) c)); else b.append(c);
            }
        }
        return b.append('"').toString();
    }

    static String obj(String... kv) {
        StringJoiner j = new StringJoiner(",", "{", "}");
        for (int i = 0; i < kv.length; i += 2) j.add(q(kv[i]) + ":" + q(kv[i + 1]));
        return j.toString();
    }

    static String list(String key, List<String> items) { return "{" + q(key) + ":[" + String.join(",", items) + "]}"; }

    static String result(String key, String result, String message) {
        return list(key, List.of(obj("result", result, "message", message)));
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/form-data")) multipart(body, ct, p, files);
            else form(new String(body, UTF_8), p);
            if (path.startsWith("images/")) {
                String name = path.substring(7);
                byte[] b = uploads.get(name);
                if (b == null && Files.isRegularFile(imageDir.resolve(name))) b = Files.readAllBytes(imageDir.resolve(name));
                if (b == null) send(ex, 404, "text/plain", "not found");
                else send(ex, 200, name.endsWith(".png") ? "image/png" : name.matches(".*\\.jpe?g") ? "image/jpeg"
                        : "application/octet-stream", b);
                return;
            }
            if (path.equals("newsdetail.php")) {
                for (Map<String, String> r : t("news"))
                    if (r.get("id").equals(p.getOrDefault("newsid", "").trim())) {
                        r.put("visits", String.valueOf(num(r.get("visits")) + 1));
                        send(ex, 200, "text/html; charset=utf-8", r.get("html").replace("{base}", baseUrl()));
                        return;
                    }
                send(ex, 404, "text/plain; charset=utf-8", "news not found");
                return;
            }
            if (path.equals("newuser.php")) {
                Map<String, String> row = new LinkedHashMap<>(new TreeMap<>(p));
                row.put("timestamp", now());
                t("devices").add(row);
                send(ex, 200, "text/plain; charset=utf-8", "registered");
                return;
            }
            String json = json(path, p, files);
            if (json == null) send(ex, 404, "text/plain", "not found");
            else send(ex, 200, "application/json; charset=utf-8", json);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private String json(String path, Map<String, String> p, Map<String, byte[]> files) {
        String lt = p.getOrDefault("lasttime", "0");
        switch (path) {
            case "dashboard.php": return dashboard();
            case "weather.php": {
                List<String> kv = new ArrayList<>();
                for (String k : List.of("temp", "minmax", "pray1", "pray2", "pray3", "pray4", "pray5", "pray6", "icon")) {
                    kv.add(k);
                    kv.add(kv("weather", k));
                }
                return list("weather", List.of(obj(kv.toArray(new String[0]))));
            }
            case "weather2.php": {
                List<String> kv = new ArrayList<>();
                for (Map<String, String> r : t("weather")) { kv.add(r.get("key")); kv.add(r.get("value")); }
                return list("weather", List.of(obj(kv.toArray(new String[0]))));
            }
            case "news.php": return news(newer(newest("news"), lt));
            case "news2.php": return news(olderPage(newest("news"), lt));
            case "mostnews.php":
            case "mostnews2.php": {
                List<Map<String, String>> l = newest("news");
                l.sort((a, b) -> Long.compare(num(b.get("visits")), num(a.get("visits"))));
                // mostnews2.php's lasttime is the list's item count, which counts its footer row
                int from = (int) Math.min(Math.max(num(lt) - (path.equals("mostnews2.php") ? 1 : 0), 0), l.size());
                return news(l.subList(from, Math.min(from + PAGE, l.size())));
            }
            case "media.php": return media(newer(newest("media"), lt));
            case "media2.php": return media(olderPage(newest("media"), lt));
            case "mediahits.php": {
                long hits = 0;
                for (Map<String, String> r : t("media"))
                    if (r.get("link").equals(p.getOrDefault("url", ""))) {
                        r.put("hits", String.valueOf(hits = num(r.get("hits")) + 1));
                    }
                return obj("url", p.getOrDefault("url", ""), "hits", String.valueOf(hits));
            }
            case "requests.php": return requests(newer(liveRequests(), lt));
            case "requests2.php": return requests(olderPage(liveRequests(), lt));
            case "posters.php": return posters(newer(newest("posters"), lt));
            case "dialogs.php": return posters(newer(newest("dialogs"), lt));
            case "newposter.php":
                store("posters", p, "title", p.getOrDefault("PosterTitle", ""), "message", p.getOrDefault("PosterDesc", ""),
                        "sender", p.getOrDefault("SenderName", ""));
                return result("newposter", "success", "اعلامیه شما ثبت شد");
            case "newrequest.php":
                store("requests", p, "title", p.getOrDefault("PosterTitle", ""), "message", p.getOrDefault("PosterDesc", ""),
                        "phone", p.getOrDefault("SenderName", ""));
                return result("newposter", "success", "نیازمندی شما ثبت شد");
            case "newdialog.php":
                store("dialogs", p, "title", p.getOrDefault("PosterTitle", ""), "message", p.getOrDefault("PosterDesc", ""),
                        "sender", p.getOrDefault("SenderName", ""));
                return result("newposter", "success", "پیام شما ثبت شد");
            case "newjob.php":
                store("jobs", p, "id", nextId("jobs"), "catid", "0", "groupid", "0", "name", p.getOrDefault("PosterTitle", ""),
                        "manager", p.getOrDefault("SenderName", ""), "address", p.getOrDefault("PosterDesc", ""), "icon", "jobimage");
                return result("newposter", "success", "اطلاعات شغل شما ثبت شد");
            case "gallery2.php":
                return list("gallery", newest("gallery").stream().map(r -> obj("imgurl", img(r.get("image")),
                        "sendername", r.get("sendername"), "location", r.get("location"))).collect(Collectors.toList()));
            case "newgallery.php": {
                byte[] file = files.get("file");
                if (file == null) return result("newgallery", "failed", "تصویری دریافت نشد");
                String fn = p.getOrDefault("file", "");
                String name = "upload" + (uploads.size() + 1) + (fn.contains(".") ? fn.substring(fn.lastIndexOf('.')) : ".jpg");
                uploads.put(name, file);
                store("gallery", p, "image", name, "sendername", p.getOrDefault("SenderName", ""),
                        "location", p.getOrDefault("location", ""), "file", fn);
                return result("newgallery", "success", "تصویر شما ارسال شد");
            }
            case "jonoob2.php":
                return list("pages", List.of(obj("links", t("jonoob").stream().map(r -> img(r.get("image")))
                        .collect(Collectors.joining(",")))));
            case "newchatuser.php": {
                String uuid = p.getOrDefault("UUID", ""), name = p.getOrDefault("SenderName", "");
                Map<String, String> mine = null;
                for (Map<String, String> r : t("chatusers")) {
                    if (r.get("name").equals(name) && !r.get("uuid").equals(uuid))
                        return result("newchatuser", "failed", "این نام قبلا انتخاب شده است. نام دیگری وارد کنید");
                    if (r.get("uuid").equals(uuid)) mine = r;
                }
                if (mine == null) store("chatusers", p, "name", name);
                else mine.put("name", name);
                return result("newchatuser", "success", "به پارسه گپ خوش آمدید");
            }
            case "newchat.php":
                store("chats", p, "id", nextId("chats"), "sender", p.getOrDefault("SenderName", ""),
                        "message", p.getOrDefault("Message", ""), "type", p.getOrDefault("MessageType", "0"));
                return result("newchatuser", "success", "پیام ارسال شد");
            case "getchatdata.php": {
                String user = p.getOrDefault("username", "");
                return list("chats", newer(t("chats"), lt).stream()
                        .sorted(Comparator.comparingLong(StubServer::ts).thenComparingLong(r -> num(r.get("id")))).map(r -> obj("newsid", r.get("id"), "username", r.get("sender"),
                        "message", r.get("message"), "self", r.get("sender").equals(user) ? "1" : "0",
                        "timestamp", r.get("timestamp"), "read", "0", "messagetype", r.get("type")))
                        .collect(Collectors.toList()));
            }
            case "geterror.php": {
                Map<String, String> row = new LinkedHashMap<>(new TreeMap<>(p));
                row.put("timestamp", now());
                t("errors").add(row);
                return obj("result", "success");
            }
            case "getjobcats.php":
                return list("catjobs", t("jobcats").stream().map(r -> obj("catname", r.get("catname"),
                        "catid", r.get("catid"), "icon", r.get("icon"), "id", r.get("catid"))).collect(Collectors.toList()));
            case "getjobgroups.php":
                return list("catjobs", t("jobgroups").stream().filter(r -> num(r.get("catid")) == num(p.getOrDefault("catid", "0")))
                        .map(r -> obj("catid", r.get("catid"), "catname", r.get("name"), "groupid", r.get("groupid"),
                                "icon", r.get("icon"), "id", r.get("groupid"))).collect(Collectors.toList()));
            case "getjobdetails.php":
                return list("catjobs", t("jobs").stream().filter(r -> num(r.get("catid")) == num(p.getOrDefault("catid", "0"))
                                && num(r.get("groupid")) == num(p.getOrDefault("groupid", "0")))
                        .map(r -> obj("catname", r.get("name"), "manager", r.get("manager"), "address", r.get("address"),
                                "icon", r.get("icon"), "id", r.get("id"))).collect(Collectors.toList()));
            case "sendads.php": {
                String jobId = p.getOrDefault("groupid", "");
                for (Map<String, String> r : t("jobs"))
                    if (num(r.get("id")) == num(jobId)) {
                        Map<String, String> ad = new LinkedHashMap<>();
                        ad.put("jobid", r.get("id"));
                        ad.put("catid", p.getOrDefault("catid", ""));
                        ad.put("name", r.get("name"));
                        ad.put("timestamp", now());
                        t("ads").add(ad);
                        return result("news", "success", "درخواست تبلیغ برای " + r.get("name") + " ثبت شد");
                    }
                return result("news", "failed", "این شغل پیدا نشد");
            }
            default: return null;
        }
    }

    private String dashboard() {
        List<Map<String, String>> news = newest("news"), media = newest("media"), gallery = newest("gallery"),
                posters = newest("posters"), requests = liveRequests();
        String version = kv("settings", "version");
        return list("dashboard", List.of(
                obj("id", "1", "ename", "news", "fname", first(news, "title"), "enabled", "true", "img", img(first(news, "image"))),
                obj("id", "2", "ename", "media", "fname", first(media, "title"), "enabled", "true", "img", img(first(media, "image"))),
                obj("id", "3", "ename", "gallery", "fname", "گالری تصاویر(" + gallery.size() + " تصویر)", "enabled", "true",
                        "img", gallery.stream().limit(3).map(r -> img(r.get("image"))).collect(Collectors.joining(","))),
                obj("id", "4", "ename", "jonoob", "fname", kv("settings", "jonoob_title"), "enabled", "true",
                        "img", img(first(t("jonoob"), "image"))),
                obj("id", "5", "ename", "ads", "fname", kv("settings", "ad_link"), "enabled", kv("settings", "ad_enabled"),
                        "img", img(kv("settings", "ad_image"))),
                obj("id", "6", "ename", "posters", "fname", first(posters, "title"), "enabled", "true", "img", ""),
                obj("id", "7", "ename", "requests", "fname", first(requests, "title"), "enabled", "true", "img", ""),
                obj("id", "8", "ename", version, "fname", "نسخه " + version, "enabled", "true", "img", kv("settings", "changelog"))));
    }

    private String news(List<Map<String, String>> l) {
        return list("news", l.stream().map(r -> obj("id", r.get("id"), "title", r.get("title"), "newstext", "",
                "timestamp", r.get("timestamp"), "source", r.get("source"), "img", img(r.get("image"))))
                .collect(Collectors.toList()));
    }

    private String media(List<Map<String, String>> l) {
        return list("news", l.stream().map(r -> obj("title", r.get("title"), "newstext", "", "timestamp", r.get("timestamp"),
                "source", r.get("source"), "img", img(r.get("image")), "link", r.get("link"))).collect(Collectors.toList()));
    }

    private String requests(List<Map<String, String>> l) {
        return list("requests", l.stream().map(r -> obj("message", r.get("message"), "sender", r.get("phone"),
                "timestamp", r.get("timestamp"), "title", r.get("title"), "phone", r.get("phone"))).collect(Collectors.toList()));
    }

    private String posters(List<Map<String, String>> l) {
        return list("posters", l.stream().map(r -> obj("message", r.get("message"), "sender", r.get("sender"),
                "timestamp", r.get("timestamp"), "title", r.get("title"))).collect(Collectors.toList()));
    }

    // ---- request bodies ----

    static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int e = pair.indexOf('=');
            if (e < 0) continue;
            p.put(URLDecoder.decode(pair.substring(0, e), UTF_8), URLDecoder.decode(pair.substring(e + 1), UTF_8));
        }
    }

    /** Splits a multipart/form-data body; a file part is kept in files, its file name in p. */
    static void multipart(byte[] body, String ct, Map<String, String> p, Map<String, byte[]> files) {
        String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\""), fname = Pattern.compile("filename=\"([^\"]*)\"");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), val = part.substring(h + 4);
            if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
            Matcher n = name.matcher(head), f = fname.matcher(head);
            if (!n.find()) continue;
            byte[] bytes = val.getBytes(ISO_8859_1);
            if (f.find()) {
                files.put(n.group(1), bytes);
                p.put(n.group(1), new String(f.group(1).getBytes(ISO_8859_1), UTF_8));
            } else p.put(n.group(1), new String(bytes, UTF_8));
        }
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
