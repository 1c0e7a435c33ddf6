/*
 * Stand-in for the app's servers (the study server, the update server, the stats host, the grading
 * and translation hosts): the real ones can't be had here. One program on the JDK's built-in
 * com.sun.net.httpserver, on loopback only, written from the requests the app sends and the
 * responses it parses (see ../shared/maps/hosts.md and UpdateService's KDoc). Accounts, backups and
 * pings live in memory for as long as the program runs.
 *
 * Start:  java stubs/com/example/verbtrainer/StandInServer.java 8080
 * then run the app with -Dverbtrainer.server=http://127.0.0.1:8080. Tests start it in-process
 * (new StandInServer(0)) and point ServerConfig at baseUrl().
 *
 * Sign-in: Google is not rebuilt. The stand-in sign-in service (StandInCredentialProvider) hands out
 * ID tokens made by mintIdToken; /api/auth/google accepts only those (signature and expiry checked)
 * and answers 401 to any other. Endpoints that need a language model (reader generate, translate,
 * check and restyle, cloud translation) answer as a plain stand-in; the rest do their work on what
 * they were sent. One handler per path: add a path with route(path, handler).
 */
package com.example.verbtrainer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class StandInServer {

    /** Key the stand-in sign-in service signs its ID tokens with (Google's keys stand in here). */
    private static final byte[] ID_TOKEN_KEY = "verbtrainer stand-in id token key".getBytes(StandardCharsets.UTF_8);

    /** A reply: HTTP status, content type and body. */
    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply empty(int status) {
            return new Reply(status, null, new byte[0]);
        }
    }

    /** A request as a handler sees it. */
    public static final class Request {
        public final String method;
        /** Path below the handler's own path ("" for the path itself). */
        public final String rest;
        /** The whole path. */
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;

        Request(HttpExchange ex, String route) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            rest = path.substring(route.length());
            query = form(ex.getRequestURI().getRawQuery());
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object, or null when it is not one. */
        @SuppressWarnings("unchecked")
        public Map<String, Object> jsonObject() {
            try {
                Object o = Json.parse(text());
                return o instanceof Map ? (Map<String, Object>) o : null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        public String bearer() {
            String a = headers.getOrDefault("authorization", "");
            return a.startsWith("Bearer ") ? a.substring(7).trim() : "";
        }
    }

    public interface Handler {
        Reply handle(Request r) throws IOException;
    }

    /** One account's backup as the last accepted push left it. */
    static final class Account {
        final String sub;
        final String email;
        int version;
        int quizVersion;
        final Map<String, Object> sections = new LinkedHashMap<>();
        final Map<String, Object> devices = new LinkedHashMap<>();
        final Map<String, Object> resetAt = new LinkedHashMap<>();

        Account(String sub, String email) {
            this.sub = sub;
            this.email = email;
            for (String s : BACKUP_SECTIONS) sections.put(s, new ArrayList<>());
        }
    }

    static final String[] BACKUP_SECTIONS = {"favorites", "grammar_studied", "word_stats", "hidden_words", "grammar_stats"};

    private final HttpServer server;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Stats pings, word suggestions and feedback messages received, in order. */
    public final List<Map<String, Object>> pings = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> suggestions = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> feedback = new CopyOnWriteArrayList<>();
    /** The developer's answer state of a feedback message by id ("work", "done"); "delivered" until set. */
    public final Map<String, String> feedbackStatus = new ConcurrentHashMap<>();

    /** Starts on 127.0.0.1:[port] (0 = any free port). */
    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        route("/api/auth/google", this::authGoogle);
        route("/api/favorites", this::putFavorites);
        route("/api/sync", this::sync);
        route("/api/reader", this::reader);
        route("/api/grammar/grade", this::gradeGrammar);
        route("/api/translate", this::cloudTranslate);
        route("/api/stats/ping", this::statsPing);
        route("/api/version", r -> Reply.json(200, Map.of("version", words.isEmpty() ? 0 : words.lastKey())));
        route("/api/words", this::words);
        route("/api/app", this::app);
        for (String path : new String[]{"/api/accepted-answers", "/api/word-notes", "/api/grammar-tasks", "/api/backdrops", "/api/widget-backdrops"})
            route(path, this::packageOrFile);
        route("/api/notice", r -> notice < 0 ? Reply.empty(204) : Reply.json(200, Map.of("id", notice)));
        route("/api/suggest", this::suggest);
        route("/api/feedback", this::feedback);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer s = new StandInServer(port);
        // A words CSV (WordImporter's format, "#version,N" first) to serve as the dictionary.
        if (args.length > 1) s.publishWords(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(args[1])), StandardCharsets.UTF_8));
        System.out.println("stand-in server on " + s.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves [path] and everything below it with [handler]. */
    public void route(String path, Handler handler) {
        server.createContext(path, ex -> {
            Reply reply;
            try {
                reply = handler.handle(new Request(ex, ex.getHttpContext().getPath()));
            } catch (RuntimeException | IOException e) {
                reply = Reply.json(500, Map.of("error", "server_error", "detail", String.valueOf(e)));
            }
            if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
            reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply.body);
            }
        });
    }

    // ── Sign-in ──────────────────────────────────────────────────────────

    /** An ID token as the stand-in sign-in service issues it: payload.signature, both base64url. */
    public static String mintIdToken(String sub, String email, String name, long expiresAtSeconds) {
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("iss", "stand-in");
        claims.put("sub", sub);
        claims.put("email", email);
        claims.put("name", name);
        claims.put("exp", expiresAtSeconds);
        String payload = b64(Json.write(claims).getBytes(StandardCharsets.UTF_8));
        return payload + "." + b64(hmac(payload));
    }

    /** The claims of a valid, unexpired stand-in ID token, else null. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> verifyIdToken(String token) {
        int dot = token.indexOf('.');
        if (dot <= 0) return null;
        String payload = token.substring(0, dot);
        if (!MessageDigestEquals.same(b64(hmac(payload)), token.substring(dot + 1))) return null;
        try {
            Object o = Json.parse(new String(Base64.getUrlDecoder().decode(payload), StandardCharsets.UTF_8));
            if (!(o instanceof Map)) return null;
            Map<String, Object> claims = (Map<String, Object>) o;
            Object exp = claims.get("exp");
            if (!(exp instanceof Number) || ((Number) exp).longValue() * 1000 < System.currentTimeMillis()) return null;
            if (str(claims.get("sub")).isEmpty()) return null;
            return claims;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Reply authGoogle(Request r) {
        if (!r.method.equals("POST")) return Reply.json(405, Map.of("error", "method"));
        Map<String, Object> body = r.jsonObject();
        Map<String, Object> claims = body == null ? null : verifyIdToken(str(body.get("idToken")));
        if (claims == null) return Reply.json(401, Map.of("error", "invalid_token"));
        String sub = str(claims.get("sub"));
        Account a = accounts.computeIfAbsent(sub, s -> new Account(s, str(claims.get("email"))));
        String session = UUID.randomUUID().toString();
        sessions.put(session, sub);
        Map<String, Object> out;
        synchronized (a) {
            out = backupJson(a);
        }
        out.put("token", session);
        out.put("email", a.email);
        out.put("sub", a.sub);
        return Reply.json(200, out);
    }

    private Account account(String session) {
        String sub = session.isEmpty() ? null : sessions.get(session);
        return sub == null ? null : accounts.get(sub);
    }

    // ── Sync ─────────────────────────────────────────────────────────────

    private static Map<String, Object> backupJson(Account a) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("version", a.version);
        out.putAll(a.sections);
        Map<String, Object> counters = new LinkedHashMap<>();
        counters.put("devices", new LinkedHashMap<>(a.devices));
        counters.put("resetAt", new LinkedHashMap<>(a.resetAt));
        out.put("quiz_counters", counters);
        return out;
    }

    /** PUT /api/favorites: the whole backup; a push based on an older version than the stored one gets 409. */
    @SuppressWarnings("unchecked")
    private Reply putFavorites(Request r) {
        if (!r.method.equals("PUT")) return Reply.json(405, Map.of("error", "method"));
        Account a = account(r.bearer());
        if (a == null) return Reply.json(401, Map.of("error", "session"));
        Map<String, Object> body = r.jsonObject();
        if (body == null) return Reply.json(400, Map.of("error", "bad_request"));
        synchronized (a) {
            Object base = body.get("baseVersion");
            if (base instanceof Number && ((Number) base).intValue() != a.version) {
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("error", "conflict");
                c.put("version", a.version);
                c.put("quiz_version", a.quizVersion);
                return Reply.json(409, c);
            }
            for (String s : BACKUP_SECTIONS) {
                Object v = body.get(s);
                a.sections.put(s, v instanceof List ? v : new ArrayList<>());
            }
            Object qc = body.get("quiz_counters");
            if (qc instanceof Map) {
                Map<String, Object> q = (Map<String, Object>) qc;
                String device = str(q.get("deviceId"));
                if (!device.isEmpty() && q.get("counters") instanceof Map) a.devices.put(device, q.get("counters"));
                if (q.get("resetAt") instanceof Map) {
                    // A section's reset time only moves forward.
                    ((Map<String, Object>) q.get("resetAt")).forEach((sec, t) -> {
                        if (t instanceof Number && ((Number) t).longValue() > num(a.resetAt.get(sec))) a.resetAt.put(sec, t);
                    });
                }
                a.quizVersion++;
            }
            a.version++;
            return Reply.json(200, Map.of("version", a.version));
        }
    }

    /** GET /api/sync (session in the Authorization header) and GET /api/sync/pull/{session}. */
    private Reply sync(Request r) {
        if (!r.method.equals("GET")) return Reply.json(405, Map.of("error", "method"));
        String session = r.rest.startsWith("/pull/")
            ? URLDecoder.decode(r.rest.substring("/pull/".length()), StandardCharsets.UTF_8)
            : r.bearer();
        Account a = account(session);
        if (a == null) return Reply.json(401, Map.of("error", "session"));
        synchronized (a) {
            return Reply.json(200, backupJson(a));
        }
    }

    // ── Language-model endpoints: plain stand-ins ────────────────────────

    /** POST /api/reader with an action field (generate, translate, check, restyle). */
    private Reply reader(Request r) {
        if (account(r.bearer()) == null) return Reply.json(401, Map.of("error", "session"));
        Map<String, Object> b = r.jsonObject();
        if (b == null) return Reply.json(400, Map.of("error", "bad_request"));
        String text = str(b.get("text"));
        Map<String, Object> out = new LinkedHashMap<>();
        switch (str(b.get("action"))) {
            case "generate": {
                StringBuilder t = new StringBuilder("これは" + str(b.get("level")) + "の練習文です。");
                if (b.get("targetWords") instanceof List) for (Object w : (List<?>) b.get("targetWords")) t.append(w).append("。");
                out.put("text", t.toString());
                out.put("translation", "[stand-in] " + t);
                break;
            }
            case "translate":
                out.put("translation", "[stand-in] " + text);
                break;
            case "check":
                // A text with no Japanese in it (or none at all) is refused as the model would.
                if (!text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN
                        || Character.UnicodeScript.of(c) == Character.UnicodeScript.HIRAGANA
                        || Character.UnicodeScript.of(c) == Character.UnicodeScript.KATAKANA))
                    return Reply.json(400, Map.of("error", "bad_request"));
                out.put("ok", true);
                out.put("level", str(b.get("level")));
                out.put("summary", "[stand-in] no model here: nothing checked");
                out.put("corrected", text);
                out.put("corrections", new ArrayList<>());
                break;
            case "restyle":
                out.put("text", text);
                out.put("note", "[stand-in] " + str(b.get("style")));
                break;
            default:
                return Reply.json(400, Map.of("error", "bad_request"));
        }
        return Reply.json(200, out);
    }

    /** POST /api/translate (token in the body). */
    private Reply cloudTranslate(Request r) {
        Map<String, Object> b = r.jsonObject();
        if (b == null || str(b.get("text")).isBlank()) return Reply.json(400, Map.of("detail", "empty text"));
        if (account(str(b.get("token"))) == null) return Reply.json(401, Map.of("detail", "session"));
        return Reply.json(200, Map.of("translation", "[stand-in " + str(b.get("src")) + "→" + str(b.get("dst")) + "] " + b.get("text")));
    }

    // ── Endpoints that do their work ─────────────────────────────────────

    /** POST /api/grammar/grade: the answer is correct when it matches the reference, ignoring
     * spacing, punctuation and width. */
    private Reply gradeGrammar(Request r) {
        Map<String, Object> b = r.jsonObject();
        if (b == null || str(b.get("answer_jp")).isBlank()) return Reply.json(400, Map.of("detail", "empty answer"));
        if (account(str(b.get("token"))) == null) return Reply.json(401, Map.of("detail", "session"));
        String answer = normalizeJp(str(b.get("answer_jp")));
        String reference = normalizeJp(str(b.get("reference_jp")));
        boolean correct = !reference.isEmpty() && answer.equals(reference);
        boolean ru = "ru".equals(str(b.get("lang")));
        String explanation = correct
            ? (ru ? "Совпадает с эталоном: " : "Matches the reference: ") + b.get("reference_jp")
            : (ru ? "Эталон: " : "Reference: ") + b.get("reference_jp");
        return Reply.json(200, Map.of("correct", correct, "explanation", explanation));
    }

    static String normalizeJp(String s) {
        String n = Normalizer.normalize(s, Normalizer.Form.NFKC);
        return n.replaceAll("[\\s\\p{Punct}、。！？「」『』・…]", "");
    }

    /** POST /api/stats/ping: kept in [pings]. */
    private Reply statsPing(Request r) {
        Map<String, Object> b = r.jsonObject();
        if (b == null || str(b.get("device_id")).isEmpty()) return Reply.json(400, Map.of("error", "bad_request"));
        pings.add(b);
        return Reply.json(200, Map.of("ok", true));
    }

    /** POST /api/suggest: form fields, kept in [suggestions]. */
    private Reply suggest(Request r) {
        if (!r.method.equals("POST")) return Reply.json(405, Map.of("error", "method"));
        Map<String, String> fields = form(r.text());
        if (fields.isEmpty()) return Reply.json(400, Map.of("error", "bad_request"));
        suggestions.add(fields);
        return Reply.json(200, Map.of("ok", true));
    }

    /** POST /api/feedback stores a message (multipart form: text fields, and the images as a list
     * of byte arrays under "images") and answers its id; GET /api/feedback/status?ids= answers the
     * status of each. */
    private Reply feedback(Request r) {
        if (r.rest.equals("/status")) {
            List<Object> items = new ArrayList<>();
            for (String id : r.query.getOrDefault("ids", "").split(",")) {
                for (Map<String, Object> f : feedback) {
                    if (id.equals(f.get("id"))) items.add(Map.of("id", id, "status", feedbackStatus.getOrDefault(id, "delivered")));
                }
            }
            return Reply.json(200, Map.of("items", items));
        }
        if (!r.method.equals("POST")) return Reply.json(405, Map.of("error", "method"));
        String type = r.headers.getOrDefault("content-type", "");
        int bi = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || bi < 0) return Reply.json(400, Map.of("error", "bad_request"));
        Map<String, Object> b = multipart(r.body, type.substring(bi + 9).trim());
        if (str(b.get("text")).isEmpty()) return Reply.json(400, Map.of("error", "bad_request"));
        String id = b.get("id") instanceof String ? (String) b.get("id") : UUID.randomUUID().toString();
        b.put("id", id);
        feedback.add(b);
        return Reply.json(200, Map.of("id", id));
    }

    // ── Updates ──────────────────────────────────────────────────────────

    /** Every dictionary version published, as its CSV text (WordImporter's format). */
    private final TreeMap<Integer, String> words = new TreeMap<>();
    /** Versioned JSON packages and files by path (accepted answers, word notes, grammar tasks, backdrops). */
    private final Map<String, String> packages = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private volatile Map<String, Object> appLatest;
    private volatile byte[] apk;
    private volatile int notice = -1;

    /** Publishes a dictionary version; its number is the text's "#version,N" line. */
    public synchronized void publishWords(String csv) {
        String first = csv.lines().findFirst().orElse("");
        if (!first.startsWith("#version,")) throw new IllegalArgumentException("no #version line");
        words.put(Integer.parseInt(first.substring(9).trim()), csv);
    }

    /** Publishes a JSON package (with its "version") at [path], e.g. "/api/word-notes". */
    public void publishPackage(String path, String json) {
        packages.put(path, json);
    }

    /** Publishes a file at [path], e.g. "/api/backdrops/b1_light.webp". */
    public void publishFile(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    /** Publishes an app release: `/api/app/latest` describes [bytes], `/api/app/apk` serves them. */
    public void publishApp(int versionCode, String versionName, String notes, byte[] bytes) {
        apk = bytes;
        appLatest = Map.of("versionCode", versionCode, "versionName", versionName, "date", "",
            "notes", notes, "size", bytes.length, "sha256", hex(sha256(bytes)));
    }

    public void publishNotice(int id) {
        notice = id;
    }

    /** The rows of a words CSV keyed by word, reading and type, in file order. */
    static LinkedHashMap<String, List<String>> rows(String csv) {
        LinkedHashMap<String, List<String>> out = new LinkedHashMap<>();
        for (String line : csv.split("\n")) {
            line = line.replace("\r", "");
            if (line.isBlank() || line.startsWith("#") || line.startsWith("word,")) continue;
            List<String> r = csvFields(line);
            while (r.size() < 17) r.add("");
            if (r.get(0).isBlank()) continue;
            out.put(r.get(0) + "\u0000" + r.get(1) + "\u0000" + r.get(4), r);
        }
        return out;
    }

    static List<String> csvFields(String line) {
        List<String> out = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        boolean q = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (q) {
                if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') { sb.append('"'); i++; }
                else if (c == '"') q = false;
                else sb.append(c);
            } else if (c == '"') q = true;
            else if (c == ',') { out.add(sb.toString()); sb.setLength(0); }
            else sb.append(c);
        }
        out.add(sb.toString());
        return out;
    }

    /** XOR of each row's SHA-256 over its first 14 columns joined by U+001F (the app's check). */
    static String stateHash(Iterable<List<String>> rows) {
        byte[] acc = new byte[32];
        for (List<String> r : rows) {
            byte[] h = sha256(String.join("\u001F", r.subList(0, 14)).getBytes(StandardCharsets.UTF_8));
            for (int i = 0; i < 32; i++) acc[i] ^= h[i];
        }
        return hex(acc);
    }

    /** GET /api/words: the newest CSV (ETag per version, 304 when unchanged); GET /api/words/delta?from=N[&max=M]. */
    private synchronized Reply words(Request r) {
        if (words.isEmpty()) return Reply.empty(404);
        int latest = words.lastKey();
        if (r.rest.equals("/delta")) {
            int from = (int) number(r.query.get("from"));
            LinkedHashMap<String, List<String>> now = rows(words.get(latest));
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("from", from);
            d.put("to", latest);
            d.put("row_count", now.size());
            d.put("state_hash", stateHash(now.values()));
            String base = words.get(from);
            List<Object> upserts = new ArrayList<>();
            List<Object> deletes = new ArrayList<>();
            if (base != null) {
                LinkedHashMap<String, List<String>> old = rows(base);
                now.forEach((k, row) -> { if (!row.equals(old.get(k))) upserts.add(row); });
                old.forEach((k, row) -> { if (!now.containsKey(k)) deletes.add(List.of(row.get(0), row.get(1), row.get(4))); });
            }
            d.put("upserts", upserts);
            d.put("deletes", deletes);
            long max = number(r.query.get("max"));
            // An unknown base, or a delta larger than asked for, is answered with "full".
            boolean full = base == null || (max > 0 && Json.write(d).length() > max);
            d.put("full", full);
            if (full) { d.put("upserts", List.of()); d.put("deletes", List.of()); }
            return Reply.json(200, d);
        }
        String etag = "\"words-" + latest + "\"";
        if (etag.equals(r.headers.get("if-none-match"))) return Reply.empty(304);
        Reply reply = new Reply(200, "text/csv; charset=utf-8", words.get(latest).getBytes(StandardCharsets.UTF_8));
        reply.headers.put("X-Words-Version", String.valueOf(latest));
        reply.headers.put("ETag", etag);
        return reply;
    }

    /** GET /api/app/latest and /api/app/apk: the published release, 404 before one is. */
    private Reply app(Request r) {
        if (appLatest == null) return Reply.empty(404);
        if (r.rest.equals("/latest")) return Reply.json(200, appLatest);
        if (r.rest.equals("/apk")) return new Reply(200, "application/vnd.android.package-archive", apk);
        return Reply.empty(404);
    }

    /** A published package (204 when its version is not above `since`/`from`) or file; 404 else. */
    private Reply packageOrFile(Request r) {
        String path = r.path;
        byte[] file = files.get(path);
        if (file != null) return new Reply(200, "application/octet-stream", file);
        String json = packages.get(path);
        if (json == null) return Reply.empty(404);
        Object o = Json.parse(json);
        long version = o instanceof Map ? num(((Map<?, ?>) o).get("version")) : 0;
        String since = r.query.containsKey("since") ? r.query.get("since") : r.query.get("from");
        if (since != null && number(since) >= version) return Reply.empty(204);
        return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static byte[] sha256(byte[] b) {
        try {
            return java.security.MessageDigest.getInstance("SHA-256").digest(b);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ── Helpers ──────────────────────────────────────────────────────────

    /** The parts of a multipart/form-data body: text fields by name, files (name "image") as byte
     * arrays in a list under "images". */
    static Map<String, Object> multipart(byte[] body, String boundary) {
        Map<String, Object> out = new LinkedHashMap<>();
        List<byte[]> images = new ArrayList<>();
        out.put("images", images);
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int from = headEnd + 4, to = next - 2; // the part ends with CRLF before the boundary
            byte[] value = java.util.Arrays.copyOfRange(body, from, Math.max(from, to));
            int ni = head.indexOf("name=\"");
            String name = ni < 0 ? "" : head.substring(ni + 6, head.indexOf('"', ni + 6));
            if (head.contains("filename=")) images.add(value);
            else out.put(name, new String(value, StandardCharsets.UTF_8));
            at = next;
        }
        return out;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    /** A query value as a number, 0 when absent or not one. */
    static long number(String s) {
        try {
            return Long.parseLong(s == null ? "0" : s.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    static long num(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : 0L;
    }

    static Map<String, String> form(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static byte[] hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(ID_TOKEN_KEY, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Compares two strings in constant time. */
    private static final class MessageDigestEquals {
        static boolean same(String a, String b) {
            return java.security.MessageDigest.isEqual(a.getBytes(StandardCharsets.UTF_8), b.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Just enough JSON: objects (LinkedHashMap), arrays (ArrayList), strings, numbers (Long or
     * Double), booleans and null. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            p.ws();
            Object v = p.value();
            p.ws();
            if (p.i != text.length()) throw new IllegalArgumentException("trailing text at " + p.i);
            return v;
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private char next() {
            if (i >= s.length()) throw new IllegalArgumentException("unexpected end");
            return s.charAt(i++);
        }

        private void expect(char c) {
            if (next() != c) throw new IllegalArgumentException("expected " + c + " at " + (i - 1));
        }

        private Object value() {
            if (i >= s.length()) throw new IllegalArgumentException("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                ws();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    ws();
                    m.put(k, value());
                    ws();
                    if (next() == '}') return m;
                    if (s.charAt(i - 1) != ',') throw new IllegalArgumentException("expected , at " + (i - 1));
                }
            }
            if (c == '[') {
                i++;
                List<Object> a = new ArrayList<>();
                ws();
                if (s.charAt(i) == ']') { i++; return a; }
                while (true) {
                    ws();
                    a.add(value());
                    ws();
                    if (next() == ']') return a;
                    if (s.charAt(i - 1) != ',') throw new IllegalArgumentException("expected , at " + (i - 1));
                }
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("unexpected " + c + " at " + start);
            if (n.matches("-?\\d+")) return Long.parseLong(n);
            return Double.parseDouble(n);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = next();
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = next();
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v == null) {
                b.append("null");
            } else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    quote(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                boolean first = true;
                for (Object o : (List<?>) v) {
                    if (!first) b.append(',');
                    first = false;
                    write(o, b);
                }
                b.append(']');
            } else if (v instanceof Number || v instanceof Boolean) {
                b.append(v);
            } else {
                quote(String.valueOf(v), b);
            }
        }

        private static void quote(String s, StringBuilder b) {
            b.append('"');
            for (int k = 0; k < s.length(); k++) {
                char c = s.charAt(k);
                switch (c) {
                    case '"': b.append("\\\""); break;
                    case '\\': b.append("\\\\"); break;
                    case '\n': b.append("\\n"); break;
                    case '\r': b.append("\\r"); break;
                    case '\t': b.append("\\t"); break;
                    default:
                        if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                        else b.append(c);
                }
            }
            b.append('"');
        }
    }
}
