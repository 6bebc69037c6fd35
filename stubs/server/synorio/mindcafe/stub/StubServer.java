package synorio.mindcafe.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.ToLongFunction;

/**
 * Stand-in for the app's server (a test helper, not the real service): a small HTTP server on
 * 127.0.0.1 that answers the API of /work/shared/API.md from in-memory state. Seed data is read
 * from stubs/server/seed (or the directory named by -Dmindcafe.stub.seed); each area's routes
 * live in their own class (Accounts, Stories, Comments, Postits, People, Counselors, Diagnosis,
 * Notices).
 *
 * <pre>
 * StubServer server = StubServer.start();        // port chosen by the system
 * System.setProperty("mindcafe.api.url", server.url());
 * server.state().validationCode("1");             // read what requests left behind
 * server.stop();
 * </pre>
 */
public final class StubServer {
    /** One route: gets the parsed request, returns the reply object (a Map) or throws ApiError. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** An error reply: errors:[{clazz, message}]. */
    public static final class ApiError extends RuntimeException {
        final String clazz;

        ApiError(String clazz, String message) {
            super(message);
            this.clazz = clazz;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final State state;
    private final Map<String, Handler> exact = new HashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();

    private StubServer(Path seedDir) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        state = new State(seedDir, "http://127.0.0.1:" + http.getAddress().getPort());
        Accounts.routes(this);
        Stories.routes(this);
        Comments.routes(this);
        Postits.routes(this);
        People.routes(this);
        Counselors.routes(this);
        Diagnosis.routes(this);
        Notices.routes(this);
        http.createContext("/", this::serve);
    }

    /** Starts a server on a free loopback port with the default seed directory. */
    public static StubServer start() throws IOException {
        return start(Path.of(System.getProperty("mindcafe.stub.seed", "stubs/server/seed")));
    }

    public static StubServer start(Path seedDir) throws IOException {
        StubServer s = new StubServer(seedDir);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", the value for mindcafe.api.url. */
    public String url() {
        return state.base;
    }

    /** The live state; lock it (synchronized (state)) while reading from another thread. */
    public State state() {
        return state;
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers a route; a path ending in "/*" matches that prefix and leaves the rest in r.tail. */
    void on(String method, String path, Handler h) {
        if (path.endsWith("/*")) prefixes.put(method + " " + path.substring(0, path.length() - 1), h);
        else exact.put(method + " " + path, h);
    }

    // ---- dispatch ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (ex.getRequestMethod().equals("GET") && (path.startsWith("/files/") || path.startsWith("/pages/"))) {
                serveFile(ex, path);
                return;
            }
            Req r = new Req(this, ex);
            Handler h = exact.get(r.method + " " + path);
            if (h == null) {
                for (Map.Entry<String, Handler> e : prefixes.entrySet()) {
                    String p = e.getKey().substring(e.getKey().indexOf(' ') + 1);
                    if (e.getKey().startsWith(r.method + " ") && path.startsWith(p) && path.length() > p.length()) {
                        h = e.getValue();
                        r.tail = path.substring(p.length());
                    }
                }
            }
            Object out;
            synchronized (state) {
                try {
                    if (h == null) throw err("NotFoundException", "No such API: " + r.method + " " + path);
                    out = h.handle(r);
                } catch (ApiError e) {
                    out = o("errors", List.of(o("clazz", e.clazz, "message", e.getMessage())),
                            "err_yn", "Y", "err_msg", e.getMessage());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    out = o("errors", List.of(o("clazz", "InternalServerError", "message", String.valueOf(e))),
                            "err_yn", "Y", "err_msg", String.valueOf(e));
                }
            }
            @SuppressWarnings("unchecked") Map<String, Object> map = (Map<String, Object>) out;
            map.putIfAbsent("errors", List.of());
            if (r.newSession != null) ex.getResponseHeaders().add("Set-Cookie", "session=" + r.newSession + "; Path=/");
            send(ex, "application/json; charset=UTF-8", GSON.toJson(map).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        Path dir = state.seedDir.resolve(path.substring(1, path.indexOf('/', 1)));
        Path f = state.seedDir.resolve(path.substring(1)).normalize();
        if (!f.startsWith(dir) || !Files.isRegularFile(f)) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String name = f.getFileName().toString();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".wav") ? "audio/wav"
                : name.endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream";
        send(ex, type, Files.readAllBytes(f));
        ex.close();
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // ---- the parsed request ----

    /** Query and form parameters (keys may repeat), the session's user, and the path's tail. */
    public static final class Req {
        final State state;
        final String method;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final String session;
        String tail = "";
        String newSession;

        Req(StubServer server, HttpExchange ex) throws IOException {
            state = server.state;
            method = ex.getRequestMethod();
            parse(ex.getRequestURI().getRawQuery());
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String s = null;
            for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
                for (String part : header.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("session")) s = kv[1];
                }
            }
            session = s;
        }

        private void parse(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                String[] kv = pair.split("=", 2);
                params.computeIfAbsent(dec(kv[0]), k -> new ArrayList<>()).add(kv.length > 1 ? dec(kv[1]) : "");
            }
        }

        private static String dec(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        /** The first value of a key, or null. */
        String p(String key) {
            List<String> v = params.get(key);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        String p(String key, String def) {
            String v = p(key);
            return v == null || v.isEmpty() ? def : v;
        }

        /** Every value of a repeated key; "a,b" values are split too. */
        List<String> all(String key) {
            List<String> out = new ArrayList<>();
            for (String v : params.getOrDefault(key, List.of())) {
                for (String part : v.split(",")) if (!part.isEmpty()) out.add(part);
            }
            return out;
        }

        int i(String key, int def) {
            try {
                return Integer.parseInt(p(key, String.valueOf(def)));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        long l(String key, long def) {
            try {
                return Long.parseLong(p(key, String.valueOf(def)));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** "true"/"y"/"1" (any case) is true; absent is null. */
        Boolean bool(String key) {
            String v = p(key);
            return v == null ? null : v.equalsIgnoreCase("true") || v.equalsIgnoreCase("y") || v.equals("1");
        }

        String need(String key) {
            String v = p(key);
            if (v == null || v.isEmpty()) throw err("InvalidParameterException", key + " is required");
            return v;
        }

        /** The session's user, or null without a session; a withdrawn user's session is refused. */
        State.User viewer() {
            State.User u = session == null ? null : state.users.get(state.sessions.get(session));
            if (u != null && u.withdrawn) throw err("WithdrawnUserException", "탈퇴한 회원입니다.");
            return u;
        }

        /** The session's user; without a valid session the app logs in again and retries. */
        State.User me() {
            State.User u = viewer();
            if (u == null) throw err("UserNotIdentifiedException", "로그인이 필요합니다.");
            return u;
        }

        /** Opens a session for the user; the reply carries its Set-Cookie. */
        void login(State.User u) {
            newSession = UUID.randomUUID().toString().replace("-", "");
            state.sessions.put(newSession, u.id);
        }
    }

    // ---- JSON and paging helpers ----

    static ApiError err(String clazz, String message) {
        return new ApiError(clazz, message);
    }

    /** An ordered JSON object from key, value pairs; null values are left out of the reply. */
    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Status {err_yn:"N"}. */
    static Map<String, Object> ok() {
        return o("err_yn", "N", "err_msg", "");
    }

    /** Status {err_yn:"Y", err_msg}: the request was understood but refused. */
    static Map<String, Object> no(String message) {
        return o("err_yn", "Y", "err_msg", message);
    }

    static String yn(boolean b) {
        return b ? "Y" : "N";
    }

    static List<String> split(String csv) {
        return csv == null || csv.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(csv.split(",")));
    }

    /**
     * Cursor paging: rt (a time, default now) keeps items newer than the first page out of later
     * pages, p is the offset, n the size. Puts next_p (offset after this page; equal to p at the
     * end) and the rt key into out, and returns this page.
     */
    static <T> List<T> page(Req r, List<T> sorted, ToLongFunction<T> time, int defSize, Map<String, Object> out, String rtKey) {
        long rt = r.l("rt", System.currentTimeMillis());
        List<T> kept = new ArrayList<>();
        for (T t : sorted) if (time == null || time.applyAsLong(t) <= rt) kept.add(t);
        int from = Math.max(0, Math.min(r.i("p", 0), kept.size()));
        int n = Math.max(1, r.i("n", defSize));
        List<T> pg = kept.subList(from, Math.min(kept.size(), from + n));
        out.put("next_p", String.valueOf(from + pg.size()));
        out.put(rtKey, rt);
        return new ArrayList<>(pg);
    }

    /** Legacy 1-based paging (page, display_num): next_page is "0" after the last page. */
    static <T> List<T> legacyPage(Req r, List<T> all, Map<String, Object> out) {
        int page = Math.max(1, r.i("page", 1));
        int n = Math.max(1, r.i("display_num", r.i("n", 20)));
        int from = Math.min(all.size(), (page - 1) * n);
        int to = Math.min(all.size(), from + n);
        out.put("next_page", to < all.size() ? String.valueOf(page + 1) : "0");
        return new ArrayList<>(all.subList(from, to));
    }

    static <T> List<T> reversed(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }
}
