/*
 * ThingSpeakStandIn: a small working replacement for the ThingSpeak-style IoT server the app talks
 * to (through ChannelManager), for tests and tries. It listens on 127.0.0.1 only and computes every
 * reply from a JSON data file that it re-reads on each request (no caching, no canned answers).
 *
 * Data file format (all keys optional unless noted; times are ISO-8601, e.g. "2026-12-17T10:00:00Z"):
 * {
 *   "now": "2026-12-17T12:00:00Z",        // clock used for days=N (default: the real clock)
 *   "channels": [{
 *     "id": 1,                              // required
 *     "name": "Weather", "description": "Roof sensors", "public": true,
 *     "read_api_key": "R1", "write_api_key": "W1",
 *     "field1": "Temperature", "field2": "Humidity",   // field1..field8 names; missing = unnamed
 *     "windows": [{
 *       "position": 1, "content_type": "chart",        // "chart" | "widget" | "matlab"
 *       "content_id": "1",                             // field number as text
 *       "options": "&results=60&type=column&color=%23ff0000&days=1",
 *       "html": "<iframe src=\"/channels/1/charts/1?timescale=10\"></iframe>",
 *       "visibility": "both",                 // "public" | "private" | "both" (default "both")
 *       "id": 7, "window_type": "chart"       // defaults: index+1, content_type
 *     }],
 *     "entries": [{"created_at": "2026-12-17T10:00:00Z", "entry_id": 1, "field1": "21.5"}]
 *   }],                                     // entry_id defaults to the 1-based place in the list
 *   "users": [{"api_key": "U1", "channels": [1, 2]}]
 * }
 *
 * Endpoints (GET): /channels/{id}/feeds.json, /channels/{id}/field/{n}.json, /channels.json,
 * /channels/{id}/windows.json (public+both windows), /channels/{id}/private_windows.json
 * (private+both windows; key = owner's user key or read key), /channels/{id}/widgets/{n},
 * /apps/matlab_visualizations/{n}. A private channel without its read key, an unknown channel or
 * user key: 404. Feeds: results/days/start/end bound the entries (newest first kept, 100 when
 * none bounds them, at most 8000), then average|median|sum|timescale (minutes, first one set wins
 * in that order) groups them into buckets aligned on the epoch, stamped with the bucket start.
 * The field feed only lists entries that have a value for that field (and within min/max).
 */
package thingspeak.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ThingSpeakStandIn {

    // ---- data file model (Gson) ----
    static final class Data { String now; List<Channel> channels = new ArrayList<>(); List<User> users = new ArrayList<>(); }
    static final class User { String api_key; List<Long> channels = new ArrayList<>(); }
    static final class Channel {
        long id; String name = "", description = "";
        @SerializedName("public") boolean isPublic;
        String read_api_key, write_api_key;
        String field1, field2, field3, field4, field5, field6, field7, field8;
        List<Window> windows = new ArrayList<>();
        List<Entry> entries = new ArrayList<>();
        String fieldName(int n) { return new String[]{field1, field2, field3, field4, field5, field6, field7, field8}[n - 1]; }
    }
    static final class Window {
        Integer id; int position; String content_type = "chart", content_id = "", options = "", html = "";
        String visibility = "both", window_type;
    }
    static final class Entry {
        String created_at; Long entry_id;
        String field1, field2, field3, field4, field5, field6, field7, field8;
        transient Instant time;
        String field(int n) { return new String[]{field1, field2, field3, field4, field5, field6, field7, field8}[n - 1]; }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int DEFAULT_RESULTS = 100, MAX_RESULTS = 8000;
    private static final DateTimeFormatter OUT_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

    private final Path dataFile;
    private final HttpServer server;
    private final ExecutorService pool;

    private ThingSpeakStandIn(Path dataFile, int port) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "thingspeak-standin"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts serving dataFile on 127.0.0.1:port (0 = a free port). */
    public static ThingSpeakStandIn start(Path dataFile, int port) {
        try { return new ThingSpeakStandIn(dataFile, port); }
        catch (IOException e) { throw new IllegalStateException("cannot start the stand-in on port " + port, e); }
    }
    public int getPort() { return server.getAddress().getPort(); }
    public String getUrl() { return "http://127.0.0.1:" + getPort(); }
    public void stop() { server.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) {
        if (args.length < 1) { System.err.println("usage: ThingSpeakStandIn DATA_FILE [PORT]"); System.exit(2); }
        ThingSpeakStandIn s = start(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(s.getUrl());
        // the server's dispatcher thread keeps the JVM running
    }

    // ---- routing ----
    private static final Pattern FEEDS = Pattern.compile("/channels/([^/]+)/feeds\\.json");
    private static final Pattern FIELD = Pattern.compile("/channels/([^/]+)/field/(\\d+)\\.json");
    private static final Pattern WINDOWS = Pattern.compile("/channels/([^/]+)/(windows|private_windows)\\.json");
    private static final Pattern WIDGET = Pattern.compile("/channels/([^/]+)/widgets/(\\d+)");
    private static final Pattern MATLAB = Pattern.compile("/apps/matlab_visualizations/(\\d+)");

    /** Thrown to answer with an HTTP error status. */
    private static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        HttpError(int status, String msg) { super(msg); this.status = status; }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200; String type = "application/json; charset=utf-8", body;
        try {
            if (!"GET".equals(ex.getRequestMethod())) throw new HttpError(405, "method not allowed");
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            Data data = load();
            Matcher m;
            if (path.equals("/channels.json")) body = myChannels(data, q.get("api_key"));
            else if ((m = FEEDS.matcher(path)).matches()) body = feed(data, readable(data, m.group(1), q.get("key")), 0, q);
            else if ((m = FIELD.matcher(path)).matches()) {
                int n = Integer.parseInt(m.group(2));
                if (n < 1 || n > 8) throw new HttpError(404, "no such field");
                body = feed(data, readable(data, m.group(1), q.get("key")), n, q);
            } else if ((m = WINDOWS.matcher(path)).matches()) body = windows(data, m.group(1), m.group(2).startsWith("private"), q.get("key"));
            else if ((m = WIDGET.matcher(path)).matches()) {
                Channel c = readable(data, m.group(1), q.get("key"));
                int n = Integer.parseInt(m.group(2));
                String field = n >= 1 && n <= 8 && c.fieldName(n) != null ? c.fieldName(n) : "Field " + n;
                type = "text/html; charset=utf-8"; body = page(c, "Widget for field " + n + ": " + field);
            } else if ((m = MATLAB.matcher(path)).matches()) {
                type = "text/html; charset=utf-8"; body = matlab(data, m.group(1));
            } else throw new HttpError(404, "not found");
        } catch (HttpError e) {
            status = e.status; type = "text/plain; charset=utf-8"; body = e.getMessage();
        } catch (RuntimeException | IOException e) {
            status = 500; type = "text/plain; charset=utf-8"; body = "stand-in error: " + e;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    /** Splits a raw query robustly: empty parts ("?&a=1") are skipped, a repeated name keeps its last value. */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private Data load() throws IOException {
        Data d = GSON.fromJson(Files.readString(dataFile, StandardCharsets.UTF_8), Data.class);
        if (d == null) d = new Data();
        if (d.channels == null) d.channels = new ArrayList<>();
        if (d.users == null) d.users = new ArrayList<>();
        for (User u : d.users) if (u.channels == null) u.channels = new ArrayList<>();
        for (Channel c : d.channels) {
            if (c.windows == null) c.windows = new ArrayList<>();
            if (c.entries == null) c.entries = new ArrayList<>();
            for (int i = 0; i < c.entries.size(); i++) {
                Entry e = c.entries.get(i);
                try { e.time = parseTime(e.created_at); }
                catch (HttpError bad) { throw new IllegalStateException("data file, channel " + c.id + ": " + bad.getMessage()); }
                if (e.entry_id == null) e.entry_id = (long) i + 1;
            }
            c.entries.sort(Comparator.comparing(e -> e.time)); // stable: equal times keep file order
        }
        return d;
    }

    // ---- access ----
    private static Channel channel(Data d, String id) {
        for (Channel c : d.channels) if (String.valueOf(c.id).equals(id)) return c;
        throw new HttpError(404, "channel not found");
    }
    private static User user(Data d, String key) {
        for (User u : d.users) if (key != null && !key.isEmpty() && key.equals(u.api_key)) return u;
        return null;
    }
    private static boolean owns(Data d, String key, Channel c) {
        User u = user(d, key);
        return u != null && u.channels.contains(c.id);
    }
    /** The channel, if public or the key is its read key; else 404. */
    private static Channel readable(Data d, String id, String key) {
        Channel c = channel(d, id);
        if (c.isPublic || (key != null && !key.isEmpty() && key.equals(c.read_api_key))) return c;
        throw new HttpError(404, "channel not found");
    }

    // ---- /channels.json ----
    private static String myChannels(Data d, String apiKey) {
        User u = user(d, apiKey);
        if (u == null) throw new HttpError(404, "invalid user key");
        JsonArray arr = new JsonArray();
        for (Channel c : d.channels) {
            if (!u.channels.contains(c.id)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id); o.addProperty("name", c.name); o.addProperty("description", c.description);
            o.addProperty("public_flag", c.isPublic);
            JsonArray keys = new JsonArray();
            if (c.write_api_key != null) keys.add(key(c.write_api_key, true));
            if (c.read_api_key != null) keys.add(key(c.read_api_key, false));
            o.add("api_keys", keys);
            arr.add(o);
        }
        return GSON.toJson(arr);
    }
    private static JsonObject key(String k, boolean write) {
        JsonObject o = new JsonObject(); o.addProperty("api_key", k); o.addProperty("write_flag", write); return o;
    }

    // ---- feeds.json (field 0) and field/{n}.json ----
    private static String feed(Data d, Channel c, int field, Map<String, String> q) {
        Instant start = q.containsKey("start") && !q.get("start").isEmpty() ? parseTime(q.get("start")) : null;
        Instant end = q.containsKey("end") && !q.get("end").isEmpty() ? parseTime(q.get("end")) : null;
        Integer days = intParam(q, "days"), results = intParam(q, "results");
        if (days != null) {
            Instant now = d.now != null ? parseTime(d.now) : Instant.now();
            Instant from = now.minus(Duration.ofDays(days));
            if (start == null || from.isAfter(start)) start = from;
        }
        Double min = numParam(q, "min"), max = numParam(q, "max");
        List<Entry> picked = new ArrayList<>();
        for (Entry e : c.entries) {
            if ((start != null && e.time.isBefore(start)) || (end != null && e.time.isAfter(end))) continue;
            if (field > 0) {
                String v = e.field(field);
                if (v == null || v.isEmpty()) continue;
                if (min != null || max != null) {
                    Double x = num(v);
                    if (x == null || (min != null && x < min) || (max != null && x > max)) continue;
                }
            }
            picked.add(e);
        }
        boolean bounded = results != null || days != null || start != null || end != null;
        int limit = Math.max(0, Math.min(MAX_RESULTS, results != null ? results : bounded ? MAX_RESULTS : DEFAULT_RESULTS));
        if (picked.size() > limit) picked = picked.subList(picked.size() - limit, picked.size());

        JsonArray feeds = new JsonArray();
        String[] modes = {"average", "median", "sum", "timescale"};
        String mode = null; int minutes = 0;
        if (field > 0) for (String md : modes) {
            Integer v = "daily".equals(q.get(md)) ? Integer.valueOf(1440) : intParam(q, md);
            if (v != null && v > 0) { mode = md; minutes = v; break; }
        }
        if (mode == null) {
            for (Entry e : picked) {
                JsonObject o = new JsonObject();
                o.addProperty("created_at", OUT_TIME.format(e.time)); o.addProperty("entry_id", e.entry_id);
                for (int n = 1; n <= 8; n++)
                    if ((field == 0 || field == n) && e.field(n) != null) o.addProperty("field" + n, e.field(n));
                feeds.add(o);
            }
        } else {
            long size = minutes * 60L;
            Map<Long, List<Entry>> buckets = new LinkedHashMap<>();
            for (Entry e : picked) buckets.computeIfAbsent(Math.floorDiv(e.time.getEpochSecond(), size), k -> new ArrayList<>()).add(e);
            for (Map.Entry<Long, List<Entry>> b : buckets.entrySet()) {
                String value = aggregate(mode, b.getValue(), field);
                if (value == null) continue;
                JsonObject o = new JsonObject();
                o.addProperty("created_at", OUT_TIME.format(Instant.ofEpochSecond(b.getKey() * size)));
                o.addProperty("entry_id", b.getValue().get(0).entry_id);
                o.addProperty("field" + field, value);
                feeds.add(o);
            }
        }
        JsonObject out = new JsonObject();
        out.add("channel", channelJson(c));
        out.add("feeds", feeds);
        return GSON.toJson(out);
    }

    private static String aggregate(String mode, List<Entry> bucket, int field) {
        if (mode.equals("timescale")) return bucket.get(0).field(field);
        List<Double> xs = new ArrayList<>();
        for (Entry e : bucket) { Double x = num(e.field(field)); if (x != null) xs.add(x); }
        if (xs.isEmpty()) return null;
        double r;
        if (mode.equals("sum") || mode.equals("average")) {
            r = 0; for (double x : xs) r += x;
            if (mode.equals("average")) r /= xs.size();
        } else {
            xs.sort(null); int h = xs.size() / 2;
            r = xs.size() % 2 == 1 ? xs.get(h) : (xs.get(h - 1) + xs.get(h)) / 2;
        }
        return java.math.BigDecimal.valueOf(r).stripTrailingZeros().toPlainString();
    }

    private static JsonObject channelJson(Channel c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id); o.addProperty("name", c.name); o.addProperty("description", c.description);
        for (int n = 1; n <= 8; n++) if (c.fieldName(n) != null) o.addProperty("field" + n, c.fieldName(n));
        if (!c.entries.isEmpty()) {
            o.addProperty("created_at", OUT_TIME.format(c.entries.get(0).time));
            o.addProperty("updated_at", OUT_TIME.format(c.entries.get(c.entries.size() - 1).time));
        }
        o.addProperty("last_entry_id", c.entries.stream().mapToLong(e -> e.entry_id).max().orElse(0));
        return o;
    }

    // ---- windows.json / private_windows.json ----
    private static String windows(Data d, String id, boolean priv, String key) {
        Channel c;
        if (priv) {
            c = channel(d, id);
            boolean ok = key != null && !key.isEmpty() && (key.equals(c.read_api_key) || owns(d, key, c));
            if (!ok) throw new HttpError(404, "channel not found");
        } else c = readable(d, id, key);
        List<Window> ws = new ArrayList<>(c.windows);
        ws.sort(Comparator.comparingInt(w -> w.position));
        JsonArray arr = new JsonArray();
        for (int i = 0; i < ws.size(); i++) {
            Window w = ws.get(i);
            String vis = w.visibility == null ? "both" : w.visibility;
            if (!vis.equals("both") && !vis.equals(priv ? "private" : "public")) continue;
            // Field order matters: the app flattens {"window":{...}} by text replacement, which needs
            // the nested object to end with a string value (html), and Gson writes no spaces.
            JsonObject in = new JsonObject();
            in.addProperty("content_type", w.content_type);
            in.addProperty("content_id", w.content_id);
            in.addProperty("position", w.position);
            in.addProperty("window_type", w.window_type != null ? w.window_type : w.content_type);
            in.addProperty("options", w.options == null ? "" : w.options);
            in.addProperty("html", w.html == null ? "" : w.html);
            JsonObject o = new JsonObject();
            o.addProperty("id", w.id != null ? w.id : c.windows.indexOf(w) + 1);
            o.add("window", in);
            arr.add(o);
        }
        return quotesAsUnicode(GSON.toJson(arr));
    }

    /**
     * Writes each quote inside a string value as the escape backslash-u0022, so no text in options
     * or html can hold the "window":{ or "}} that the app's flattening replaces (same JSON value).
     */
    static String quotesAsUnicode(String json) {
        StringBuilder b = new StringBuilder(json.length());
        for (int i = 0; i < json.length(); i++) {
            char ch = json.charAt(i);
            if (ch == '\\' && i + 1 < json.length()) {
                char next = json.charAt(++i);
                b.append(next == '"' ? "\\u0022" : "\\" + next);
            } else b.append(ch);
        }
        return b.toString();
    }

    // ---- widget and MATLAB pages ----
    private static String page(Channel c, String what) {
        return "<!DOCTYPE html><html><head><title>" + esc(c.name) + " - " + esc(what) + "</title></head><body>"
                + "<h1>" + esc(c.name) + "</h1><p>" + esc(what) + " (channel " + c.id + ")</p></body></html>";
    }
    private static String matlab(Data d, String id) {
        for (Channel c : d.channels)
            for (Window w : c.windows)
                if ("matlab".equals(w.content_type) && id.equals(w.content_id)) return page(c, "MATLAB visualization " + id);
        throw new HttpError(404, "visualization not found");
    }
    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- parsing helpers ----
    /** Accepts ISO-8601 with zone ("...Z", "+01:00"), or without zone (taken as UTC), with 'T' or a space. */
    static Instant parseTime(String s) {
        if (s == null) throw new HttpError(400, "missing time");
        String t = s.trim().replace(' ', 'T');
        try { return OffsetDateTime.parse(t).toInstant(); } catch (RuntimeException ignored) { }
        try { return LocalDateTime.parse(t).toInstant(ZoneOffset.UTC); } catch (RuntimeException ignored) { }
        try { return java.time.LocalDate.parse(t).atStartOfDay().toInstant(ZoneOffset.UTC); } catch (RuntimeException ignored) { }
        throw new HttpError(400, "bad time: " + s);
    }
    private static Integer intParam(Map<String, String> q, String name) {
        try { return q.containsKey(name) && !q.get(name).isEmpty() ? Integer.valueOf(q.get(name).trim()) : null; }
        catch (NumberFormatException e) { return null; }
    }
    private static Double numParam(Map<String, String> q, String name) { return num(q.get(name)); }
    private static Double num(String s) {
        try { return s == null || s.isBlank() ? null : Double.valueOf(s.trim()); }
        catch (NumberFormatException e) { return null; }
    }
}
