// Stub server (stand-in for the app's servers, used by tests and local runs; not part of the app).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's servers, for tests and local runs (not part of the app): the API hosts
 * (login, service, api, app, gateway, dispatch, orders), the log intake (POST /{index}/_bulk), an
 * S3-like file store (PUT/GET /s3/{bucket}/{key}) and an NTP server on the UDP port with the same
 * number as the HTTP port. Data lives in memory, seeded from stubs/stubserver/seed.json. The app
 * is pointed at it with the system property tusker.server=http://127.0.0.1:{port}.
 * Start alone: java -cp {classes and gson, rhino, commons-lang3} stubserver.StubServer 8089
 */
public class StubServer {
    static final Gson GSON = new Gson();
    private static final Pattern SEED_TIME = Pattern.compile("@(now|today)((?:[+-]?\\d+[dhms])*)");
    private static final Pattern SEED_STEP = Pattern.compile("([+-]?)(\\d+)([dhms])");

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final DatagramSocket ntp;
    private final List<Object[]> routes = new ArrayList<>();
    private final Map<String, Map<String, JsonObject>> db = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** Token to {user id, expiry ms}. */
    final Map<String, Object[]> sessions = new HashMap<>();
    /** Seed values that are not collections: app_version, distances, session_hours, ... */
    final JsonObject settings = new JsonObject();
    private long clock;
    private int serial;

    /** A call to the stub: its path groups, query, JSON body, raw body and calling user. */
    static final class Call {
        String[] groups;
        Map<String, String> query = new HashMap<>();
        byte[] raw;
        JsonObject user;
        private JsonObject body;

        JsonObject body() {
            if (body == null) {
                body = json(raw);
            }
            return body;
        }

        JsonObject pl() {
            JsonObject pl = obj(body(), "pl");
            return pl == null ? new JsonObject() : pl;
        }
    }

    /** An error answer {msg, code} with its HTTP status. */
    static final class Failure extends RuntimeException {
        final int status;
        final String code;

        Failure(int status, String code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    interface Handler {
        Object handle(Call call);
    }

    private StubServer(HttpServer http, DatagramSocket ntp) {
        this.http = http;
        this.ntp = ntp;
        loadSeed();
        new StubApi(this).register();
        http.createContext("/", this::exchange);
        http.setExecutor(executor);
        http.start();
        Thread ntpThread = new Thread(this::serveNtp, "stub-ntp");
        ntpThread.setDaemon(true);
        ntpThread.start();
    }

    /** Starts on 127.0.0.1 (port 0 = a free port), with NTP on the UDP port of the same number. */
    public static StubServer start(int port) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        for (int attempt = 0; ; attempt++) {
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
            try {
                return new StubServer(http, new DatagramSocket(new InetSocketAddress(loopback, http.getAddress().getPort())));
            } catch (SocketException e) {
                http.stop(0);
                if (port != 0 || attempt == 20) {
                    throw e;
                }
            }
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int ntpPort() {
        return ntp.getLocalPort();
    }

    /** The value for the tusker.server property. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        ntp.close();
    }

    /** Copies of the stored records of a collection (users, orders, tasks, bids, ledgers, logs, ...). */
    public synchronized List<JsonObject> records(String collection) {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject record : all(collection)) {
            copies.add(record.deepCopy());
        }
        return copies;
    }

    public synchronized byte[] object(String bucket, String key) {
        return files.get(bucket + "/" + key);
    }

    public synchronized void putObject(String bucket, String key, byte[] data) {
        files.put(bucket + "/" + key, data);
    }

    /** Changes data as the servers' operators would: a stored record (a new one for an unused id), stamped as changed, or (collection "settings") the settings. */
    public synchronized void edit(String collection, String id, java.util.function.Consumer<JsonObject> change) {
        JsonObject record = collection.equals("settings") ? settings : get(collection, id);
        if (record == null) {
            record = put(collection, null, obj("id", id));
        }
        change.accept(record);
        if (record != settings) {
            record.addProperty("upd", tick());
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stub server on " + server.url() + " (NTP on UDP port " + server.ntpPort()
                + "); run the app with -Dtusker.server=" + server.url());
    }

    // ---- store ----

    List<JsonObject> all(String collection) {
        return new ArrayList<>(db.computeIfAbsent(collection, k -> new LinkedHashMap<>()).values());
    }

    JsonObject get(String collection, String id) {
        return id == null ? null : db.computeIfAbsent(collection, k -> new LinkedHashMap<>()).get(id);
    }

    /** Stores the record, giving it an id with the prefix when it has none, and stamps upd. */
    JsonObject put(String collection, String prefix, JsonObject record) {
        if (str(record, "id") == null) {
            record.addProperty("id", newId(prefix));
        }
        record.addProperty("upd", tick());
        db.computeIfAbsent(collection, k -> new LinkedHashMap<>()).put(str(record, "id"), record);
        return record;
    }

    /** A new id, unused in every collection: the prefix and a running number from 101. */
    String newId(String prefix) {
        String id;
        do {
            id = prefix + (++serial + 100);
        } while (taken(id));
        return id;
    }

    private boolean taken(String id) {
        for (Map<String, JsonObject> records : db.values()) {
            if (records.containsKey(id)) {
                return true;
            }
        }
        return false;
    }

    /** A write time: never earlier than the previous one, so every change sorts after the last. */
    long tick() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    void bytes(String key, byte[] data) {
        files.put(key, data);
    }

    byte[] bytes(String key) {
        return files.get(key);
    }

    // ---- routing ----

    void route(String method, String path, boolean token, Handler handler) {
        routes.add(new Object[]{method, Pattern.compile(path), token, handler});
    }

    private void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        long served = 0;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            Call call = new Call();
            call.raw = ex.getRequestBody().readAllBytes();
            String query = ex.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                call.query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            Object answer = null;
            boolean found = false;
            for (Object[] route : routes) {
                Matcher m = ((Pattern) route[1]).matcher(path);
                if (!m.matches() || !route[0].equals(ex.getRequestMethod())) {
                    continue;
                }
                found = true;
                call.groups = new String[m.groupCount() + 1];
                for (int i = 0; i <= m.groupCount(); i++) {
                    call.groups[i] = m.group(i);
                }
                synchronized (this) {
                    served = System.currentTimeMillis(); // changes after this are sent again from LM.SVC_IN on
                    if ((Boolean) route[2]) {
                        call.user = user(ex.getRequestHeaders().getFirst("LM_TOKEN"));
                    }
                    answer = ((Handler) route[3]).handle(call);
                    if (!(answer instanceof byte[])) {
                        answer = GSON.toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8);
                    } else {
                        type = "application/octet-stream";
                    }
                }
                break;
            }
            if (!found) {
                throw new Failure(404, "404", "No such resource: " + ex.getRequestMethod() + " " + path);
            }
            out = (byte[]) answer;
        } catch (Failure f) {
            status = f.status;
            out = error(f.code, f.getMessage());
        } catch (JsonParseException | IllegalStateException | ClassCastException | NumberFormatException e) {
            status = 400; // a body of the wrong shape
            out = error("400", String.valueOf(e));
        } catch (RuntimeException e) {
            status = 500;
            out = error("500", String.valueOf(e));
        }
        String reqId = ex.getRequestHeaders().getFirst("LM_REQ_ID");
        if (reqId != null) {
            ex.getResponseHeaders().set("LM_REQ_ID", reqId);
        }
        ex.getResponseHeaders().set("LM.SVC_IN", String.valueOf(served > 0 ? served : System.currentTimeMillis()));
        ex.getResponseHeaders().set("Content-Type", type);
        if ("PUT".equals(ex.getRequestMethod()) && ex.getRequestURI().getPath().startsWith("/s3/") && status == 200) {
            ex.getResponseHeaders().set("ETag", "\"" + md5(ex.getRequestURI().getPath()) + "\"");
        }
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** S3 answers an upload with the MD5 of what it stored; the AWS client checks it. */
    private String md5(String path) {
        try {
            byte[] data = bytes(path.substring("/s3/".length()));
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data == null ? new byte[0] : data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] error(String code, String msg) {
        JsonObject body = new JsonObject();
        body.addProperty("msg", msg);
        body.addProperty("code", code);
        return GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
    }

    /** The user of a live session token, or a 401 failure. */
    private JsonObject user(String token) {
        Object[] session = token == null ? null : sessions.get(token);
        if (session == null || (Long) session[1] < System.currentTimeMillis()) {
            throw new Failure(401, "401", "Missing, unknown or expired LM_TOKEN");
        }
        return get("users", (String) session[0]);
    }

    static JsonObject json(byte[] raw) {
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        JsonElement element = JsonParser.parseString(text);
        if (!element.isJsonObject()) {
            throw new Failure(400, "400", "The body must be a JSON object");
        }
        return element.getAsJsonObject();
    }

    // ---- seed ----

    private void loadSeed() {
        JsonObject seed;
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            byte[] raw = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/stubserver/seed.json"));
            seed = resolveTimes(JsonParser.parseString(new String(raw, StandardCharsets.UTF_8))).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        clock = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
            if (entry.getKey().equals("configs")) {
                for (Map.Entry<String, JsonElement> cfg : entry.getValue().getAsJsonObject().entrySet()) {
                    JsonObject record = new JsonObject();
                    record.addProperty("id", cfg.getKey());
                    record.addProperty("key", cfg.getKey());
                    JsonElement val = cfg.getValue();
                    record.addProperty("val", val.isJsonPrimitive() ? val.getAsString() : GSON.toJson(val));
                    put("configs", null, record);
                }
            } else if (entry.getValue().isJsonArray()) {
                Map<String, JsonObject> records = db.computeIfAbsent(entry.getKey(), k -> new LinkedHashMap<>());
                for (JsonElement record : entry.getValue().getAsJsonArray()) {
                    if (!record.getAsJsonObject().has("upd")) {
                        record.getAsJsonObject().addProperty("upd", clock);
                    }
                    records.put(str(record.getAsJsonObject(), "id"), record.getAsJsonObject());
                }
            } else {
                settings.add(entry.getKey(), entry.getValue());
            }
        }
    }

    /** Replaces "@now-2h", "@today+10h30m", "@today-1d+9h" (d, h, m, s steps; unsigned steps keep the sign) with epoch ms. */
    private static JsonElement resolveTimes(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                entry.setValue(resolveTimes(entry.getValue()));
            }
        } else if (e.isJsonArray()) {
            JsonArray array = e.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, resolveTimes(array.get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = SEED_TIME.matcher(e.getAsString());
            if (m.matches()) {
                Calendar cal = Calendar.getInstance();
                if (m.group(1).equals("today")) {
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                }
                long ms = cal.getTimeInMillis();
                int sign = 1;
                Matcher step = SEED_STEP.matcher(m.group(2));
                while (step.find()) {
                    sign = step.group(1).isEmpty() ? sign : step.group(1).equals("-") ? -1 : 1;
                    ms += sign * Long.parseLong(step.group(2)) * new long[]{86400000L, 3600000L, 60000L, 1000L}["dhms".indexOf(step.group(3))];
                }
                return new JsonPrimitive(ms);
            }
        }
        return e;
    }

    // ---- NTP (mode 4 replies to NTP client requests) ----

    private void serveNtp() {
        byte[] request = new byte[48];
        while (!ntp.isClosed()) {
            DatagramPacket packet = new DatagramPacket(request, request.length);
            try {
                ntp.receive(packet);
                if (packet.getLength() < 48) {
                    continue;
                }
                long now = System.currentTimeMillis();
                byte[] reply = new byte[48];
                reply[0] = 0x1C; // leap 0, version 3, mode 4 (server)
                reply[1] = 1; // stratum 1
                reply[2] = request[2];
                reply[3] = (byte) -20;
                System.arraycopy("LOCL".getBytes(StandardCharsets.US_ASCII), 0, reply, 12, 4);
                ntpTime(reply, 16, now);
                System.arraycopy(request, 40, reply, 24, 8); // originate = the client's transmit time
                ntpTime(reply, 32, now);
                ntpTime(reply, 40, now);
                ntp.send(new DatagramPacket(reply, 48, packet.getSocketAddress()));
            } catch (IOException e) {
                if (ntp.isClosed()) {
                    return;
                }
            }
        }
    }

    private static void ntpTime(byte[] b, int offset, long ms) {
        long seconds = ms / 1000 + 2208988800L;
        long fraction = (ms % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            b[offset + i] = (byte) (seconds >>> (24 - 8 * i));
            b[offset + 4 + i] = (byte) (fraction >>> (24 - 8 * i));
        }
    }

    // ---- JSON helpers (dotted paths such as "acc_usr.usr.usr_id") ----

    static JsonElement at(JsonObject o, String path) {
        JsonElement e = o;
        for (String part : path.split("\\.")) {
            if (e == null || !e.isJsonObject()) {
                return null;
            }
            e = e.getAsJsonObject().get(part);
        }
        return e == null || e.isJsonNull() ? null : e;
    }

    static String str(JsonObject o, String path) {
        JsonElement e = at(o, path);
        return e == null ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(JsonObject o, String path) {
        JsonElement e = at(o, path);
        return e == null ? 0 : e.getAsLong();
    }

    static double dbl(JsonObject o, String path) {
        JsonElement e = at(o, path);
        return e == null ? 0 : e.getAsDouble();
    }

    static JsonObject obj(JsonObject o, String path) {
        JsonElement e = at(o, path);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray arr(JsonObject o, String path) {
        JsonElement e = at(o, path);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static void set(JsonObject o, String path, JsonElement value) {
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(o.get(parts[i]) instanceof JsonObject)) {
                o.add(parts[i], new JsonObject());
            }
            o = o.getAsJsonObject(parts[i]);
        }
        o.add(parts[parts.length - 1], value);
    }

    /** Builds an object from key, value pairs; values are JsonElements, strings, numbers or booleans. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }
}
