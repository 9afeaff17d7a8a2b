/*
 * Stand-in for the app's server: a small HTTP server (the JDK's com.sun.net.httpserver and Gson) that
 * answers the app's form POSTs (config, modules-contents, ads, contents, contents/<id>, views/<id>,
 * reports/<reason id>, install, likes/<id>, unlikes/<id>) and its multipart upload (upload) with JSON in
 * the shapes of the app's model classes, and serves the files that folder_path + name point at
 * (files/<name>: a generated JPEG per thumbnail, deterministic bytes per video).
 * Its data comes from contents.json beside this file (the system property stub.server.data names another
 * one). It pages, sorts and filters the contents per request and counts likes, views, reports, installs
 * and uploads from the requests it gets; tests read that state and can make the next answer fail.
 */
package server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {
    /** An accepted report: reports/<reasonId> with main_id and message. */
    public record Report(int reasonId, String mainId, String message) {}
    /** One install call: unique_token and version. */
    public record Install(String uniqueToken, String version) {}
    /** One upload: its text parts, the file part's name, the file name and the file's bytes. */
    public record Upload(Map<String, String> fields, String partName, String fileName, byte[] bytes) {}

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final JsonObject doc;
    private final List<JsonObject> contents = new ArrayList<>();
    private final JsonArray promos = new JsonArray();
    private final JsonArray reasons = new JsonArray();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final Map<String, Map<String, String>> lastFields = new HashMap<>();
    private final List<Report> reports = new ArrayList<>();
    private final List<Install> installs = new ArrayList<>();
    private final List<Upload> uploads = new ArrayList<>();
    private final Map<String, Deque<Integer>> failures = new HashMap<>();

    /** Starts a server on 127.0.0.1:port (0 picks a free port). The app's setting is 8765. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Stub server at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8765).baseUrl());
    }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        doc = JsonParser.parseString(readData().replace("{base}", base)).getAsJsonObject();
        load();
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** http://127.0.0.1:PORT/ */
    public String baseUrl() { return base; }
    public int port() { return http.getAddress().getPort(); }

    /** Current likes of a content, -1 if there is none with this id. */
    public synchronized int likes(int id) { return number(id, "likes"); }
    public synchronized int views(int id) { return number(id, "views"); }
    public synchronized List<Report> reports() { return new ArrayList<>(reports); }
    public synchronized List<Install> installs() { return new ArrayList<>(installs); }
    public synchronized List<Upload> uploads() { return new ArrayList<>(uploads); }
    /** The paths asked for, in order, without the leading slash (e.g. "contents", "likes/101"). */
    public synchronized List<String> requests() { return new ArrayList<>(requests); }

    /** The form fields of the last request to this path, or null. */
    public synchronized Map<String, String> lastFields(String path) { return lastFields.get(path); }

    /**
     * The next request to path answers httpCode with {"status":false}. (For a network failure, the app's
     * code 1000, stop the server: OkHttp retries a dropped connection.)
     */
    public synchronized void failNext(String path, int httpCode) {
        failures.computeIfAbsent(path, k -> new ArrayDeque<>()).add(httpCode);
    }

    /** The live module answered by modules-contents (extras, updates, appshare, rateapp), e.g. to change app_ver. */
    public synchronized JsonObject module(String name) { return doc.getAsJsonObject("modules").getAsJsonObject(name); }

    private static String readData() throws IOException {
        Path path = Path.of(System.getProperty("stub.server.data", "stubs/server/contents.json"));
        if (Files.exists(path)) return Files.readString(path);
        try (InputStream in = StubServer.class.getResourceAsStream("contents.json")) {
            if (in == null) throw new FileNotFoundException(path.toAbsolutePath().toString());
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    /** Turns the data file's entries into the answers' items, with dates relative to now and their files. */
    private void load() throws IOException {
        LocalDateTime now = LocalDateTime.now();
        for (JsonElement e : doc.getAsJsonArray("contents")) {
            JsonObject c = item(e.getAsJsonObject());
            String name = c.get("name").getAsString();
            String date = now.minusHours(e.getAsJsonObject().get("age_hours").getAsLong()).format(DATE);
            with(with(c, "created_at", date), "updated_at", date);
            int w = e.getAsJsonObject().get("w").getAsInt(), h = e.getAsJsonObject().get("h").getAsInt();
            JsonObject thumb = image(name + ".jpg", jpeg(name, w / 8, h / 8), w / 8, h / 8, "image/jpeg");
            JsonObject video = image(name + ".mp4", video(name), w, h, "video/mp4");
            video.add("thumb", thumb.deepCopy());
            contents.add(with(with(c, "video_thumb", thumb), "video", video));
        }
        for (JsonElement e : doc.getAsJsonArray("promos")) {
            JsonObject p = item(e.getAsJsonObject());
            int w = e.getAsJsonObject().get("w").getAsInt() / 8, h = e.getAsJsonObject().get("h").getAsInt() / 8;
            String name = p.get("name").getAsString();
            p.add("image", image(name + ".jpg", jpeg(name, w, h), w, h, "image/jpeg"));
            promos.add(p);
        }
        for (JsonElement e : doc.getAsJsonArray("reports")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            reasons.add(with(r, "pivot", with(with(new JsonObject(), "application_id", 1), "report_id", r.get("id"))));
        }
        for (Map.Entry<String, JsonElement> page : doc.getAsJsonObject("pages").entrySet())
            files.put(page.getKey(), page.getValue().getAsString().getBytes(UTF_8));
    }

    /** A DataBean-shaped copy of a data entry, without the data file's own keys. */
    private static JsonObject item(JsonObject src) {
        JsonObject c = src.deepCopy();
        for (String k : List.of("age_hours", "w", "h")) c.remove(k);
        for (String k : List.of("category_id", "status", "paid", "lock", "views", "likes", "dislikes"))
            if (!c.has(k)) c.addProperty(k, k.equals("status") || k.equals("category_id") ? 1 : 0);
        c.add("subcategories", new JsonArray());
        return c;
    }

    /** An Image object for a served file; its folder_path is this server's files/ address. */
    private JsonObject image(String name, byte[] bytes, int w, int h, String mime) {
        files.put(name, bytes);
        JsonObject original = with(with(with(new JsonObject(), "width", w), "height", h), "size", bytes.length);
        JsonObject img = with(new JsonObject(), "files", with(new JsonObject(), "original", original));
        return with(with(with(with(img, "folder_path", base + "files/"), "mimetype", mime), "name", name), "size", bytes.length);
    }

    /** A thumbnail: a vertical gradient in a hue taken from the name. */
    private static byte[] jpeg(String name, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        float hue = (name.hashCode() & 0xffff) / 65536f;
        for (int y = 0; y < h; y++) {
            int rgb = Color.HSBtoRGB(hue, 0.6f, 0.95f - 0.5f * y / h);
            for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** A stand-in video: an MP4 ftyp box and then 4-8 KB of bytes seeded by the name. */
    private static byte[] video(String name) {
        Random random = new Random(name.hashCode());
        byte[] bytes = new byte[4096 + random.nextInt(4096)];
        random.nextBytes(bytes);
        byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        System.arraycopy(ftyp, 0, bytes, 0, ftyp.length);
        return bytes;
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> fields = new LinkedHashMap<>();
            form(ex.getRequestURI().getRawQuery(), fields);
            Upload upload = type.startsWith("multipart/") ? multipart(body, type, fields) : null;
            if (upload == null) form(new String(body, UTF_8), fields);
            Integer fail;
            synchronized (this) {
                requests.add(path);
                lastFields.put(path, fields);
                Deque<Integer> queue = failures.get(path);
                fail = queue == null ? null : queue.poll();
            }
            if (fail != null) {
                send(ex, fail, "application/json", "{\"status\":false}".getBytes(UTF_8));
                return;
            }
            if (path.startsWith("files/")) {
                byte[] file = files.get(path.substring(6));
                String mime = path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".jpg") ? "image/jpeg" : "text/html; charset=utf-8";
                send(ex, file == null ? 404 : 200, mime, file == null ? new byte[0] : file);
                return;
            }
            int code = 200;
            String json;
            synchronized (this) { // answers hold the live contents: written out before the next request changes them
                JsonObject answer;
                try {
                    answer = answer(path, fields, upload);
                } catch (RuntimeException e) { // a malformed field, e.g. where or limit
                    code = 400;
                    answer = with(status(false), "message", String.valueOf(e));
                }
                if (answer == null) code = 404;
                json = GSON.toJson(answer == null ? status(false) : answer);
            }
            send(ex, code, "application/json; charset=utf-8", json.getBytes(UTF_8));
        }
    }

    private JsonObject answer(String path, Map<String, String> fields, Upload upload) {
        String[] seg = path.split("/", 2);
        String id = seg.length > 1 ? seg[1] : null;
        switch (seg[0]) {
            case "config":
                return with(with(status(true), "analytics_id", doc.get("analytics_id")), "reports", reasons);
            case "modules-contents":
                JsonObject data = new JsonObject(), all = doc.getAsJsonObject("modules");
                for (String m : String.valueOf(fields.get("modules")).split("-"))
                    if (all.has(m)) data.add(m, all.get(m));
                return with(status(true), "data", data);
            case "ads":
                return with(with(status(true), "count", promos.size()), "data", promos);
            case "contents":
                if (id == null) return contents(fields);
                JsonObject c = find(id);
                return c == null ? status(false) : with(status(true), "data", c);
            case "views":
                return add(id, "views", 1);
            case "likes":
                return add(id, "likes", 1);
            case "unlikes":
                return add(id, "likes", -1);
            case "reports":
                boolean ok = false;
                for (JsonElement e : reasons) ok |= e.getAsJsonObject().get("id").getAsString().equals(id);
                ok &= find(fields.get("main_id")) != null;
                if (ok) reports.add(new Report(Integer.parseInt(id), fields.get("main_id"), fields.get("message")));
                return status(ok);
            case "install":
                ok = fields.get("unique_token") != null && !fields.get("unique_token").isEmpty();
                if (ok) installs.add(new Install(fields.get("unique_token"), fields.get("version")));
                return status(ok);
            case "upload":
                ok = upload != null && upload.bytes() != null && upload.bytes().length > 0;
                if (ok) uploads.add(upload);
                return status(ok);
            default:
                return null;
        }
    }

    /** The contents answer (AllContentResponse): filtered by day and where, sorted, one page, and the total count. */
    private JsonObject contents(Map<String, String> fields) {
        String since = fields.containsKey("day") ? LocalDateTime.now().minusDays(Long.parseLong(fields.get("day"))).format(DATE) : "";
        JsonArray where = fields.containsKey("where") ? JsonParser.parseString(fields.get("where")).getAsJsonArray() : new JsonArray();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : contents)
            if (c.get("created_at").getAsString().compareTo(since) >= 0 && matches(c, where)) list.add(c);
        String by = fields.getOrDefault("order_by", "created_at");
        if (by.equals("random")) {
            Collections.shuffle(list, new Random(requests.size()));
        } else {
            Comparator<JsonObject> order = (a, b) -> compare(a.get(by), b.get(by));
            list.sort("asc".equalsIgnoreCase(fields.get("order_by_type")) ? order : order.reversed());
        }
        int limit = Integer.parseInt(fields.getOrDefault("limit", "20"));
        int page = Math.max(1, Integer.parseInt(fields.getOrDefault("page", "1")));
        int from = (int) Math.min(list.size(), (long) (page - 1) * limit), to = Math.min(list.size(), from + limit);
        JsonArray data = new JsonArray();
        for (JsonObject c : list.subList(from, to)) data.add(c);
        return with(with(with(status(true), "data", data), "count", list.size()), "date", System.currentTimeMillis());
    }

    /** where: [{"key":..., "condition": = != > >= < <= like, "value":...}], all must hold. */
    private static boolean matches(JsonObject c, JsonArray where) {
        for (JsonElement e : where) {
            JsonObject w = e.getAsJsonObject();
            JsonElement v = c.get(w.get("key").getAsString()), want = w.get("value");
            int d = compare(v, want);
            boolean ok = switch (w.has("condition") ? w.get("condition").getAsString().toLowerCase() : "=") {
                case "=", "==" -> d == 0;
                case "!=", "<>" -> d != 0;
                case ">" -> d > 0;
                case ">=" -> d >= 0;
                case "<" -> d < 0;
                case "<=" -> d <= 0;
                case "like" -> text(v).toLowerCase().contains(text(want).toLowerCase().replace("%", ""));
                default -> throw new IllegalArgumentException("condition " + w.get("condition"));
            };
            if (!ok) return false;
        }
        return true;
    }

    /** Numbers compare as numbers, anything else as text. */
    private static int compare(JsonElement a, JsonElement b) {
        String x = text(a), y = text(b);
        try {
            return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
        } catch (NumberFormatException e) {
            return x.compareTo(y);
        }
    }

    private static String text(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private JsonObject find(String id) {
        for (JsonObject c : contents) if (c.get("id").getAsString().equals(id)) return c;
        return null;
    }

    private int number(int id, String field) {
        JsonObject c = find(String.valueOf(id));
        return c == null ? -1 : c.get(field).getAsInt();
    }

    /** Counts a like, unlike or view on a content; likes never go below 0. */
    private JsonObject add(String id, String field, int delta) {
        JsonObject c = find(id);
        if (c != null) c.addProperty(field, Math.max(0, c.get(field).getAsInt() + delta));
        return status(c != null);
    }

    private static JsonObject status(boolean ok) {
        return with(with(new JsonObject(), "status", ok), "server_time", System.currentTimeMillis() / 1000);
    }

    private static JsonObject with(JsonObject o, String key, Object value) {
        o.add(key, value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        return o;
    }

    private static void form(String raw, Map<String, String> fields) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    /** Splits a multipart/form-data body: text parts go into fields, the part with a filename is the file. */
    private static Upload multipart(byte[] body, String type, Map<String, String> fields) {
        String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String partName = null, fileName = null;
        byte[] bytes = null;
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            String name = attribute(head, "name"), file = attribute(head, "filename");
            if (file != null) {
                partName = name;
                fileName = file;
                bytes = value.getBytes(ISO_8859_1);
            } else if (name != null) {
                fields.put(name, new String(value.getBytes(ISO_8859_1), UTF_8));
            }
        }
        return new Upload(Collections.unmodifiableMap(fields), partName, fileName, bytes);
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || bytes.length == 0 ? -1 : bytes.length);
        if (!head) ex.getResponseBody().write(bytes);
    }
}
